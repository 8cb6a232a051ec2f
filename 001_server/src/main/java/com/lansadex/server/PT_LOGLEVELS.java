package com.lansadex.server;

/*
//	PT_LOGLEVELS
//	
//	Description
//	    Enum for Log levels
*/

public final class PT_LOGLEVELS 
{
    /**
     * Values rise with verbosity, so comparing the numbers orders the levels.
     */
    public static final int PT_LOG_SILENT  			=0;
    public static final int PT_LOG_LOW 				=1;
    public static final int PT_LOG_NORMAL  			=2;
    public static final int PT_LOG_VERBOSE 			=3;
}
