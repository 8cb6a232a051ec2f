/*
 * Defines taxonomist options as bit flags: each value is a different power of two, so options can
 * be joined with bitwise OR and tested with AND, and each bit can be read back from the sum. For
 * example, removing cards (1) plus deleting rejected cards (8) gives 9.
 */
package com.lansadex.server;

public final class PT_TAXONOMIST_SETTINGS
{
	public static final int PT_TAXONOMIST_REMOVE_CARDS_FROM_PRESENT_LOCATION = 1;
	public static final int PT_TAXONOMIST_LEAVE_CARDS_IN_PRESENT_LOCATION = 2;
	public static final int PT_TAXONOMIST_LEAVE_REJECTED_CARDS = 4;
	public static final int PT_TAXONOMIST_DELETE_REJECTED_CARDS = 8;
	public static final int PT_TAXONOMIST_PUT_REJECTED_CARDS_IN_UNCLASSIFIED = 16;
	public static final int PT_TAXONOMIST_ONLY_APPLY_SUBFOLDER_FILTERS = 32;
	public static final int PT_TAXONOMIST_TAXONOMIZE_FOLDER_BRANCH = 256;
	public static final int PT_TAXONOMIST_ADD_CARDS_TO_FOLDERS_APPROVED = 4096;
	public static final int PT_TAXONOMIST_VERBOSE_RESULTS = 65536;
	public static final int PT_TAXONOMIST_DESTINATION_CONTENT_AREA = 524288;
}
