/*
 * Each constant is a distinct single bit, so several can be OR'ed into one int and read back with
 * &; communities plus portlets gives 5.
 */
package com.lansadex.server;

/*
 * Types of access that can appear in PT_RELATED_RESOURCES.PT_RRS_ACCESS
 */
public final class PT_RELATED_RESOURCES_ACCESS_TYPES 
{
	public static final int PT_RELATED_RESOURCES_COMMUNITIES_ACCESS = 1;
	public static final int PT_RELATED_RESOURCES_FOLDERS_ACCESS = 2;
	public static final int PT_RELATED_RESOURCES_PORTLETS_ACCESS = 4;
	public static final int PT_RELATED_RESOURCES_EXPERTS_ACCESS = 8;
	public static final int PT_RELATED_RESOURCES_CONTENTMANAGERS_ACCESS = 16;
}
