/*
 * Integer ranks for mandatory ordering. They run from 0 for very high to 4 for very low, so an
 * ascending sort puts the very high items first.
 */
package com.lansadex.server;

/*
//	PT_MANDATORYORDERING
//	
//	Description
//	    
//	    Enum for Mandatory ordering values
*/

public final class PT_MANDATORYORDERING 
{
    public static final int PT_MANDATORYORDER_VERYHIGH 		=0;
    public static final int PT_MANDATORYORDER_HIGH 			=1;
    public static final int PT_MANDATORYORDER_MEDIUM 		=2;
    public static final int PT_MANDATORYORDER_LOW 			=3;
    public static final int PT_MANDATORYORDER_VERYLOW 		=4;
}
