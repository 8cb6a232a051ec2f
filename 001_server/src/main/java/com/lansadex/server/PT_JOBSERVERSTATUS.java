/*
 * Integer codes for the state a job server reports: offline, online, or unknown.
 */
package com.lansadex.server;

public final class PT_JOBSERVERSTATUS {

public static final int PT_JOBSERVERSTATUS_OFFLINE = 0;
public static final int PT_JOBSERVERSTATUS_ONLINE = 1;
public static final int PT_JOBSERVERSTATUS_UNKNOWN = 2;
}
