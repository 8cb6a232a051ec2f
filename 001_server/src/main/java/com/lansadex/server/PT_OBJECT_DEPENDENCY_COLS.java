package com.lansadex.server;

/*
//	PT_OBJECT_DEPENDENCY_COLS
//	
//	Description
//	    Enumeration of indicies valid on the PT_CONTAINER_OBJECT_DEPENDENCY object
*/

public final class PT_OBJECT_DEPENDENCY_COLS 
{
    /**
     * Columns 0 to 4 hold data. INVALID (5) is one past the last and equals the column count.
     */
    public static final int PT_ODC_DEPENDENCY_TYPE  =0;
    public static final int PT_ODC_UUID				=1;
    public static final int PT_ODC_NAME				=2;
    public static final int PT_ODC_CLASSID			=3;
    public static final int PT_ODC_ALTERNATEID		=4;
	public static final int PT_ODC_INVALID 			=5;
}
