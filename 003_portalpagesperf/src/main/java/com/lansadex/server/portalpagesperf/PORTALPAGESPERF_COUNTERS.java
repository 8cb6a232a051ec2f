/*
 * Assigns integer IDs to the portal page counters in pairs: each odd ID names a running count, and
 * the even ID just after it names that count's per-second form.
 */
package com.lansadex.server.portalpagesperf;

public final class PORTALPAGESPERF_COUNTERS
{
	/**
	 * IDs start at 1 and run without gaps to 28; PortalPagesReporter switches on these values, so
	 * renumbering one changes which field it updates.
	 */
	public final static int PORTALPAGESPERF_CLICKTHROUGHS = 1;
	/**
	 * Even IDs such as this one match no case in PortalPagesReporter.IncrementCounter, so passing
	 * one there changes nothing.
	 */
	public final static int PORTALPAGESPERF_CLICKTHROUGHS_PER_SEC = 2;
	public final static int PORTALPAGESPERF_DIRECTORY_PAGES = 3;
	public final static int PORTALPAGESPERF_DIRECTORY_PAGES_PER_SEC = 4;
	public final static int PORTALPAGESPERF_COMMUNITY_PAGES = 5;
	public final static int PORTALPAGESPERF_COMMUNITY_PAGES_PER_SEC = 6;
	public final static int PORTALPAGESPERF_MYPAGES = 7;
	public final static int PORTALPAGESPERF_MYPAGES_PER_SEC = 8;
	public final static int PORTALPAGESPERF_GATEWAY_PAGES = 9;
	public final static int PORTALPAGESPERF_GATEWAY_PAGES_PER_SEC = 10;
	public final static int PORTALPAGESPERF_ADVANCED_SEARCHES = 11;
	public final static int PORTALPAGESPERF_ADVANCED_SEARCHES_PER_SEC = 12;
	public final static int PORTALPAGESPERF_BANNER_SEARCHES = 13;
	public final static int PORTALPAGESPERF_BANNER_SEARCHES_PER_SEC = 14;
	public final static int PORTALPAGESPERF_SELECTION_SEARCHES	= 15;
	public final static int PORTALPAGESPERF_SELECTION_SEARCHES_PER_SEC = 16;
	public final static int PORTALPAGESPERF_ADMIN_SEARCHES = 17;
	public final static int PORTALPAGESPERF_ADMIN_SEARCHES_PER_SEC	= 18;
	public final static int PORTALPAGESPERF_ERRORS = 19;
	public final static int PORTALPAGESPERF_ERRORS_PER_SEC = 20;
	public final static int PORTALPAGESPERF_LOGINS_SUCCESSFUL	= 21;
	public final static int PORTALPAGESPERF_LOGINS_SUCCESSFUL_PER_SEC = 22;
	public final static int PORTALPAGESPERF_LOGINS_FAILURE	= 23;
	public final static int PORTALPAGESPERF_LOGINS_FAILURE_PER_SEC	= 24;
	public final static int PORTALPAGESPERF_TOTAL_HITS = 25;
	public final static int PORTALPAGESPERF_TOTAL_HITS_PER_SEC = 26;
	/**
	 * Open sessions can go down as well as up, through DecrementCounter, which adds -1.
	 */
	public final static int PORTALPAGESPERF_TOTAL_OPENSESSIONS = 27;
	public final static int PORTALPAGESPERF_TOTAL_OPENSESSIONS_PER_SEC = 28;
}
