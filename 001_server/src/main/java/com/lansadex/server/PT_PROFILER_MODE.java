/*
 * Integer profiling modes that choose whether all documents are added, only matching ones, or
 * existing ones.
 */
package com.lansadex.server;

/*
//	PT_PROFILER_MODE
//	
//	Description
//	    MODEs of profiling.
*/

public final class PT_PROFILER_MODE 
{
    public static final int PT_ADD_ALL_DOCS 			=0;
    public static final int PT_ONLY_ADD_MATCHING_DOCS 	=1;
    public static final int PT_PROFILE_EXISTING_DOCS	=2;
}
