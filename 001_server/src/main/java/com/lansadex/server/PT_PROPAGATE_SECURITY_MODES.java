package com.lansadex.server;

/*
//	PT_PROPAGATE_SECURITY_MODES 
//	
//	Description
//	    Enum for Security Propagation Modes
*/

public final class PT_PROPAGATE_SECURITY_MODES
{
    /**
     * Modes start at 1, and 0 is not a defined mode.
     */
    public static final int PT_PROPAGATE_SECURITY_REPLACE                    = 1;
    public static final int PT_PROPAGATE_SECURITY_ADMINS_ONLY                = 2;
}
