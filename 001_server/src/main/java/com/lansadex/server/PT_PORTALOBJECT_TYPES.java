package com.lansadex.server;

/*
//	PT_PORTALOBJECT_TYPES 
//	
//	Description
//	    Kinds of portal objects (pages or communities) which
//		can inherit a given portlet published under a user
//		context for the portlet
*/

public final class PT_PORTALOBJECT_TYPES 
{
    /**
     * Kinds start at 1, and 0 has no constant here.
     */
    public static final int PT_PORTALOBJECT_MYPAGES			=1;
    public static final int PT_PORTALOBJECT_COMMUNITY  		=2;
    public static final int PT_PORTALOBJECT_MYCOMMUNITY  	=3;
}
