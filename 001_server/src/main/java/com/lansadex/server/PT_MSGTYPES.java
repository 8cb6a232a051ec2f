package com.lansadex.server;

/*
//	PT_MSGTYPES
//	
//	Description
//	    Enum for Message types used when dispatching new message
*/

public final class PT_MSGTYPES 
{
    /**
     * Priority rises with value, the reverse of PT_MANDATORYORDERING, where 0 is highest.
     */
    public static final int PT_LOW_PRIORITY_MSG 		=0;
    public static final int PT_MEDIUM_PRIORITY_MSG 		=1;
    public static final int PT_HIGH_PRIORITY_MSG 		=2;

}
