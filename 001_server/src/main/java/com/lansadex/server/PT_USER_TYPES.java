/*
 * User type codes: 0 for a regular user and 1 for a guest.
 */
package com.lansadex.server;

public final class PT_USER_TYPES
{
	public static final int PT_USER_TYPE_REGULAR = 0;

	public static final int PT_USER_TYPE_GUEST = 1;
}
