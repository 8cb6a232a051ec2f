/*
 * Numbers schedule recurrences consecutively, from PT_SCHEDULETYPE_NEVER at 0 up to
 * PT_SCHEDULETYPE_ANNUALY at 7, with no gaps.
 */
package com.lansadex.server;

public final class PT_SCHEDULETYPES
{
	public final static int PT_SCHEDULETYPE_NEVER  = 0;
	public final static int PT_SCHEDULETYPE_ONCE  = 1;
	public final static int PT_SCHEDULETYPE_MINUTELY  = 2;
	public final static int PT_SCHEDULETYPE_HOURLY  = 3;
	public final static int PT_SCHEDULETYPE_DAILY  = 4;
	public final static int PT_SCHEDULETYPE_WEEKLY  = 5;
	public final static int PT_SCHEDULETYPE_MONTHLY  = 6;
	public final static int PT_SCHEDULETYPE_ANNUALY  = 7;
}
