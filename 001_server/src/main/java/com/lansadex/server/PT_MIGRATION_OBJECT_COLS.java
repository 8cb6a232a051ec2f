package com.lansadex.server;

/*
//	PT_MIGRATION_OBJECT_COLS
//	
//	Description
//	    Enumeration of indicies valid on the PT_COLS_CONTAINER_OBJECTS
*/

public final class PT_MIGRATION_OBJECT_COLS 
{
    /**
     * INVALID (2) is one past the last column, so it equals the column count.
     */
    public static final int PT_MOC_CLASSID	=0;
    public static final int PT_MOC_OBJECTID =1;
    public static final int PT_MOC_INVALID   =2;
}
