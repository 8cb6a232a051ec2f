package com.lansadex.server;

/*
//	PT_PAGE_TYPES 
//	
//	Description
//	    Enum for Page Types
*/

public final class PT_PAGE_TYPES
{
    /**
     * The only type starts at 1, so 0 matches no page type.
     */
    public static final int PT_PAGETYPE_REGULAR                    = 1;
}
