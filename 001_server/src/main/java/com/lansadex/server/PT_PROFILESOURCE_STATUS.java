package com.lansadex.server;

/*
//	PT_PROFILESOURCE_STATUS
//	
//	Description
//	    To determine the status of a profile source (ie, an RDBMS table)
*/

public final class PT_PROFILESOURCE_STATUS 
{
    /**
     * OK is 0, so any nonzero status is some kind of failure.
     */
    public static final int PT_PROFILESOURCESTATUS_OK            =0;
    public static final int PT_PROFILESOURCESTATUS_UNAVAILABLE   =1;
    public static final int PT_PROFILESOURCESTATUS_USERNOTFOUND  =2;
}
