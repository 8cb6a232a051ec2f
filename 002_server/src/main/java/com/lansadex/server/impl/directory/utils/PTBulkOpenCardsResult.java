package com.lansadex.server.impl.directory.utils;

import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCardPropertyValues;

/**
 * This is the result delivered by opening cards in bulk.
 */
public class PTBulkOpenCardsResult
{
	/**
	 * Each result pairs a requested card ID with the opened card, its property values and both
	 * access lists.
	 */
	public int cardID;
	public IPTCard card;
	public IPTCardPropertyValues propertyValues;
	public IPTAccessList cardACL;
	public IPTAccessList catalogACL;
	public boolean approvedInAtLeastOneFolder;
}
