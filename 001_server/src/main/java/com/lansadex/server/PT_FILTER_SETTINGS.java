package com.lansadex.server;

/** filter options
 */
public final class PT_FILTER_SETTINGS
{
	/** pass unindexed cards **/
	public static final int PT_FILTER_PASSUNINDEXED = 1;
}
