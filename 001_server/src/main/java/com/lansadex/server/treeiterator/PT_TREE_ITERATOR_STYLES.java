/*
 * Output-style codes: plain text is 0 and HTML is 1, with INVALID at 2, just past them.
 */
package com.lansadex.server.treeiterator;

public final class PT_TREE_ITERATOR_STYLES
{
  public static final int PT_TREE_ITERATOR_STYLE_PLAIN_TEXT = 0;
  public static final int PT_TREE_ITERATOR_STYLE_HTML = 1;
  public static final int PT_TREE_ITERATOR_STYLE_INVALID = 2;
}
