package com.lansadex.server;

/*
//	PT_LOCKSTATES
//	
//	Description
//	    Locking states
*/

public final class PT_LOCKSTATES 
{
    /**
     * NOLOCKINGREQUIRED is 0x10 (16), set well apart from the states 0 to 2.
     */
    public static final int PT_UNLOCKED               	=0x0;
    public static final int PT_LOCKED                 	=0x1;
    public static final int PT_NEWLYCREATED           	=0x2;
    public static final int PT_NOLOCKINGREQUIRED      	=0x10;        // for writing to objects not checked out

	public PT_LOCKSTATES(){}
}
