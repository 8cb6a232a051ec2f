package com.lansadex.server;

/*
//	PT_LOCALIZED_STRINGS_INDICES
//	
//	Description
//	    Include file for stored format for localized strings
//	    The property value is the index, the row indexed by the property value is returned.
*/

public final class PT_LOCALIZED_STRINGS_INDICES 
{
    public static final int PT_LSINDEX_LANG             =0;
    public static final int PT_LSINDEX_STRING           =1;

    /**
     * This must stay one past the highest index. STRING is 1, so the count is 2. Raise it if a
     * column is added.
     */
    public static final int PT_LSINDEX_MAX_NUM_COLUMNS  =2;             // total number of columns within the instance
}
