/*
 * Integer selectors passed to IPTSearchProxy.GetFields to pick which part of one search result is
 * read.
 */
package com.lansadex.server.federatedsearchserver;

/** Result data fields for search results
 *
 */
public final class PT_SEARCH_RESULT_FIELDS
{

	public final static int PT_SEARCH_TITLE             = 0;
	public final static int PT_SEARCH_DESCRIPTION       = 1;
	public final static int PT_SEARCH_DOCUMENT_URL      = 2;
	public final static int PT_SEARCH_IMAGE_URL         = 3;

	/**
	 * One past the last field index, so valid selectors run from 0 to 3.
	 */
	public final static int PT_SEARCH_MAX_INDEX         = 4;

}
