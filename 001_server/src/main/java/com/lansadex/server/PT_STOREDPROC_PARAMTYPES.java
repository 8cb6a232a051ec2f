/*
 * Codes 1 to 4 give a stored procedure parameter's direction: in, out, in-out or return value.
 */
package com.lansadex.server;

public final class PT_STOREDPROC_PARAMTYPES
{
	public static final int PT_STOREDPROC_IN_PARAM = 1;
	public static final int PT_STOREDPROC_OUT_PARAM = 2;
	public static final int PT_STOREDPROC_INOUT_PARAM = 3;
	public static final int PT_STOREDPROC_RETVAL_PARAM = 4;
}
