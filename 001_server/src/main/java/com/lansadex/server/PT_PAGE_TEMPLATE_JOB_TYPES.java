package com.lansadex.server;

/*
//	PT_PAGE_TEMPLATE_JOB_TYPES 
//	
//	Description
//	    Enum for Page Template Job Types
*/

public final class PT_PAGE_TEMPLATE_JOB_TYPES
{
    /**
     * NONE is 0, so an unset int field means no template job.
     */
    public static final int  PT_PAGE_TEMPLATE_JOB_NONE			                = 0;
    public static final int PT_PAGE_TEMPLATE_JOB_PROPAGATE_PAGETYPE          	= 1;
	public static final int PT_PAGE_TEMPLATE_JOB_DELETE_PAGETEMPLATE			= 2;
}
