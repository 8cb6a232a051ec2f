package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that specifies the valid states of a discovered card.  
 <p/>See PTIN_DISCOVEREDCARDPM
 */

public final class PT_CARDREF_STATES
{
    /** See PTIN_DISCOVEREDCARDPM: The card is waiting for approval.  This is the default state used during crawling is the card is not immediately approved.
	 */
    public final static int PT_PENDING_APPROVAL = 1;
    /** See PTIN_DISCOVEREDCARDPM: The card has been approved.  The provider may decide to call PTNetworkSearchWrapper.usePendingCards which will automatically approve all pending cards for a search with this setting for a portlet's PTCardProviderPM.approveContainerCards.
	 */
    public final static int PT_APPROVED = 2;
}
