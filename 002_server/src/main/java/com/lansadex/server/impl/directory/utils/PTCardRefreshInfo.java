package com.lansadex.server.impl.directory.utils;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 * info about the refresh settings for this card
 */
public class PTCardRefreshInfo
{
	/**
	 * the date at which the next refresh should be done 
	 */
	public XPDateTime refreshDate = null;
	/**
	 * the date at which the card will expire
	 */
	public XPDateTime expirationDate = null;
	/**
	 * the units for the amount of time specified in refreshRateNum
	 */
	public int refreshRateUnits = 0;
	/**
	 * the refresh rate (i.e. how often the card is updated)
	 */
	public int refreshRateNum = 0;
	/**
	 * the units for the amount of time specified in deletionDelayNum
	 */
	public int deletionDelayUnits = 0;
	/**
	 * the amount of time since the doc was deleted.  After this time elapses, the card gets deleted.
	 */
	public int deletionDelayNum = 0;

	/**
	 * flag telling whether only the link is to be checked
	 */
	public boolean checkLinkOnly = false;
}
