/*
 * Integer IDs for property characteristics, numbered 1 to 11, with 12 as INVALID. These are
 * consecutive codes, not bit flags. ORing two of them gives another valid code: 1|2 = 3 is
 * READONLYVALUE. So each value names exactly one characteristic.
 */
package com.lansadex.server;

/*
//	PT_PROPERTY_CHARACTERISTICS 
//	
//	Description
//	    Enum for Property Characteristics
*/

public final class PT_PROPERTY_CHARACTERISTICS
{
    public static final int  PT_PROPCHAR_HREF                     	 =1;
    public static final int PT_PROPCHAR_SEARCHABLE                          =	2;
    public static final int PT_PROPCHAR_READONLYVALUE						=	3;
    public static final int PT_PROPCHAR_REFCLASS                   			=	4;
    public static final int PT_PROPCHAR_MULTIVALUED                   		=	5;
    public static final int PT_PROPCHAR_VISIBLE                       		=	6;
    public static final int PT_PROPCHAR_MANDATORY                      		=	7;
    public static final int PT_PROPCHAR_PICKTYPE                      		=	8;
    public static final int PT_PROPCHAR_PICKTABLE                      		=	9;
    public static final int PT_PROPCHAR_PICKTABLECOLS                      	=	10;
    public static final int PT_PROPCHAR_ISCARDPROP                      	=	11;
	/**
	 * INVALID, 12, is one above the highest real characteristic, so valid IDs satisfy 1 <= id <
	 * 12.
	 */
	public static final int PT_PROPCHAR_INVALID						  		=	12;
}
