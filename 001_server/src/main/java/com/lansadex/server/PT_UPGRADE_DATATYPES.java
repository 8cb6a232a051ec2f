/*
 * Upgrade parameter data types, string 0 and file path 1, with INVALID at 2 just past them.
 */
package com.lansadex.server;

public final class PT_UPGRADE_DATATYPES
{   
	public final static int PT_UPGRADE_DATATYPES_STRING = 0;
	public final static int PT_UPGRADE_DATATYPES_FILEPATH = 1;
	public final static int PT_UPGRADE_DATATYPES_INVALID = 2;
}
