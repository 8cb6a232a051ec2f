package com.lansadex.server;

/*
//	PT_ORDERBY_SETTINGS
//	
//	Description
//	    Order by used in various places of the object model.
*/

public final class PT_ORDERBY_SETTINGS 
{
    /**
     * DESCENDING is 0, so a setting left at its default sorts descending.
     */
    public static final int PT_ORDERBY_DESCENDING        =0;
    public static final int PT_ORDERBY_ASCENDING         =1;
}
