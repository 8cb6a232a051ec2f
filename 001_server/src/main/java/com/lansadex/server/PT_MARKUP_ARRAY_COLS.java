package com.lansadex.server;

/*
//	PT_MARKUP_ARRAY_COLS
//	
//	Description
//	    Include file for stored format for Input/Output Markup fragments
//	    The property value is the index, the row indexed by the property value is returned.
*/

public final class PT_MARKUP_ARRAY_COLS 
{
    /**
     * Each row holds a fragment type in column 0 and that fragment's data in column 1.
     */
    public static final int PT_MARKUP_ARRAY_COLS_TYPE	 			 =0;  	// Output Fragment Type PT_MARKUP_OUT_FRAGMENTS
    public static final int PT_MARKUP_ARRAY_COLS_FRAGMENT			 =1;  	// Output Fragment data

    /**
     * Keep this one past the highest index. FRAGMENT is 1, so the count is 2.
     */
    public static final int PT_MARKUP_ARRAY_NUM_COLS		 		 = 2;	// total number of columns within the array
}
