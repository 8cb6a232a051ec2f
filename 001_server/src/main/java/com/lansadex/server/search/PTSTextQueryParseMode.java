/*
 * Fixed set of parse modes for text queries, passed to createTextQuery or addSubquery; the private
 * constructor limits instances to these four, compared by identity.
 */
package com.lansadex.server.search;

public class PTSTextQueryParseMode {

	private PTSTextQueryParseMode() {}
   public static final PTSTextQueryParseMode SIMPLE = new PTSTextQueryParseMode();
   public static final PTSTextQueryParseMode ENTIRE_FIELD = new PTSTextQueryParseMode();
   public static final PTSTextQueryParseMode SEARCHBOX = new PTSTextQueryParseMode();
   public static final PTSTextQueryParseMode PREFER_PROXIMITY = new PTSTextQueryParseMode();

}
