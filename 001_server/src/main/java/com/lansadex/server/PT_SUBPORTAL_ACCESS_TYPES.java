/*
 * Access types are the single bits 1, 2 and 4, so several can be ORed together; for example my
 * pages plus directory gives 5.
 */
package com.lansadex.server;

/**
 * The sub portal access types.
 */
public final class PT_SUBPORTAL_ACCESS_TYPES
{
	public static final int PT_SUBPORTAL_MYPAGES_ACCESS = 1;
	public static final int PT_SUBPORTAL_COMMUNITIES_ACCESS = 2;
	public static final int PT_SUBPORTAL_DIRECTORY_ACCESS = 4;
}
