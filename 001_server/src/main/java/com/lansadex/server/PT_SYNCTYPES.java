/*
 * Sync type codes 1 to 5, from full through partial and none to the partial group and partial
 * user-and-group variants.
 */
package com.lansadex.server;

public final class PT_SYNCTYPES
{
	public static final int PT_SYNCTYPE_FULL = 1;
	public static final int PT_SYNCTYPE_PARTIAL = 2;
	public static final int PT_SYNCTYPE_NONE = 3;
	public static final int PT_SYNCTYPE_PARTIALGROUPS = 4;
	public static final int PT_SYNCTYPE_PARTIALUSERSPARTIALGROUPS = 5;

}
