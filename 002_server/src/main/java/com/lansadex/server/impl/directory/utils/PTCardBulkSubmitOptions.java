package com.lansadex.server.impl.directory.utils;

/**
 * Options for bulk card submit and related functions.  One could think of these 
 * as "up-front hints" that explain to lower levels what the deal is with the cards being passed in.
 */
public class PTCardBulkSubmitOptions
{
	/**
	 * item is one that wasn't seen before in our search index
	 */
	public static final int ITEM_NEW_CARD = 0x0001;

	/**
	 * item is unclassified
	 */
	public static final int ITEM_UNCLASSIFIED_CARD = 0x0002;

	/**
	  * item is the result of a (re)import
	  */
	public static final int ITEM_REIMPORTED_CARD = 0x0004;

	/**
	 * item is the result of taxonomizing again.
	 */
	public static final int ITEM_RETAXONONIMIZED_CARD = 0x0008;

	 /**
	 * item is a mirrored item that hasn't been seen before.
	 */
	public static final int ITEM_NEWMIRRORED_CARD = 0x0010;

	/**
	 * item only needs a property update.
	 */
	public static final int ITEM_PROPERTYUPDATE_CARD = 0x0020;

	 /**
	 * item was taxonomized in advance.
	 */
	public static final int ITEM_PRETAXONOMIZED_CARD = 0x0040;
}
