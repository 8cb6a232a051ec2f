package com.lansadex.server;

/*
//	PT_JOB_SETTINGS
//	
//	Description

//	    Enum for Column definitions in Job Settings PTVariant 
*/

public final class PT_JOB_SETTINGS 
{
    /**
     * These column numbers start at 1, whereas the column enums elsewhere in this package start at
     * 0.
     */
    public static final int PT_JOB_NEXTRUNTIME		=1;
    public static final int PT_JOB_LASTRUNTIME		=2;
    public static final int PT_JOB_LOGLEVEL			=3;
    /**
     * TIMEOUT holds the amount and TIMEOUT_UNITS its unit, so read them together.
     */
    public static final int PT_JOB_TIMEOUT			=4;
    public static final int PT_JOB_TIMEOUT_UNITS		=5;
    public static final int PT_JOB_CONTINUEONERRORS	=6;
}
