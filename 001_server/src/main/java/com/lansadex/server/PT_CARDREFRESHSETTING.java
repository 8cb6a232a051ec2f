package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that specifies the columns of a setting group for PT_CARDREFRESHSETTINGS.
 <p/>See PT_CARDREFRESHSETTINGPM
 */

public final class PT_CARDREFRESHSETTING
{
    /** See PT_CARDREFRESHSETTINGPM:  The refresh rate for a card.
	 */
    public final static int PT_CARDREFRESHSETTING_REFRESHRATE = 1;
    /** See PT_CARDREFRESHSETTINGPM:  The expiration delay for a card.
	 */
    public final static int PT_CARDREFRESHSETTING_EXIRATIONDELAY = 2;
    /** See PT_CARDREFRESHSETTINGPM:  The delete delay for a card.
	 */
    public final static int PT_CARDREFRESHSETTING_DELETIONDELAY = 3;
}
