package com.lansadex.server;

/** types of folder search settings
 */
public final class PT_FOLDERSEARCH_SETTINGS
{
	/** parser To be updated from PT_PROP_INDEX_SETTINGS_PARSER or from default locale **/
	public static final int PT_FOLDERSEARCH_PARSER = 1;

	/** language to be needed ... but how do you change locale and timezone? **/
	public static final int PT_FOLDERSEARCH_LANGUAGE = 2;

	/** timeout the search after x seconds **/
	public static final int PT_FOLDERSEARCH_TIMEOUT = 3;

	/** key word in context **/
	public static final int PT_FOLDERSEARCH_KWIC = 4;

	/** if set to my locale, then all results that are not in my locale should be filtered out **/
	public static final int PT_FOLDERSEARCH_LIMITBYLOCALE = 5;

	/** WARNING for now, you can either set a simple search or a complex search. in the future i need to convert that to a set **/
	public static final int PT_FOLDERSEARCH_QUERYTYPE = 6;
}
