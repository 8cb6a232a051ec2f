package com.lansadex.server;

/*
//	PT_PROFILE_UNIQUE_KEYS
//	
//	Description
//	    Identifier uniqueness keys for propagation
*/
public final class PT_PROFILE_UNIQUE_KEYS {
/**
 * These keys are negative, so they stay apart from the positive property ids in PT_INTRINSICS.
 */
public static final int USER_UNIQUE_NAME = -1;
public static final int USER_AUTHENTICATION_NAME = -2;
}
