package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that specifies the columns of the group for PT_CARDREFRESHSETTINGPM.
 <p/>See PT_CARDREFRESHSETTING
 */

public final class PT_CARDREFRESHSETTINGCOLUMNS
{
    /** See PT_CARDREFRESHSETTING:  The time interval such as Seconds or Minutes for a card. 
	 */
    public final static int PT_CARDREFRESHSETTINGCOLUMN_TIMEUNITS = 0;
    /** See PT_CARDREFRESHSETTING:  A constant time interval length such as 1 for Seconds.
	 */
    public final static int PT_CARDREFRESHSETTINGCOLUMN_NUMBER = 1;
    /**  See PT_CARDREFRESHSETTING:  To indicate that the settings for a card are invalid.
     */
    public final static int PT_CARDREFRESHSETTINGCOLUMN_INVALID = 2;
}
