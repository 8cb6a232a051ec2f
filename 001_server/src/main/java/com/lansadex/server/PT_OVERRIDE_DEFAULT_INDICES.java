package com.lansadex.server;

/*
//	PT_OVERRIDE_DEFAULT_INDICES
// 
//	Description
//	    Include file for stored format for override values of data.
//	    The property value is the access name of the literal property to override.
*/

public final class PT_OVERRIDE_DEFAULT_INDICES 
{
    /**
     * Each row pairs a property id with its override value.
     */
    public static final int PT_ORDFINDEX_PROPID    =0;
    public static final int PT_ORDFINDEX_PROPVAL    =1;

    /**
     * Keep this one past the highest index. PROPVAL is 1, so the count is 2.
     */
    public static final int PT_ORDFINDEX_MAX_NUM_COLUMNS   =2;              // total number of columns within the instance
}
