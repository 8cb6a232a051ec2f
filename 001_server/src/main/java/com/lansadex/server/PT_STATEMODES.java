/*
 * Numbers three state scopes from 1 to 3: application, session and request.
 */
package com.lansadex.server;

public final class PT_STATEMODES
{
	public static final int PT_STATEMODES_APPLICATION = 1;
	public static final int PT_STATEMODES_SESSION = 2;
	public static final int PT_STATEMODES_REQUEST = 3;
}
