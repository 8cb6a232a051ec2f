/*
 * Integer codes for property data types. The values are not consecutive (0, 3, 5, 7, 8, 9, 72,
 * 73), so they cannot be used as array indexes or checked as a single range.
 */
package com.lansadex.server;

/*
//	PT_PROPERTY_TYPES 
//	
//	Description
//	    Enum for property Types
*/

public final class PT_PROPERTY_TYPES
{
    /**
     * Zero marks an invalid type, so an int field that was never set reads as invalid.
     */
    public static final int  PT_PROPTYPE_INVALID                     	 = 0;
    public static final int PT_PROPTYPE_LONG                             =	3;
    public static final int PT_PROPTYPE_DOUBLE								=	5;
    public static final int PT_PROPTYPE_DATE                   		=	7;
    public static final int PT_PROPTYPE_STRING                   			=	8;
    public static final int PT_PROPTYPE_ENCRYPTED                   		=	9;
    public static final int PT_PROPTYPE_REF                       		=	72;
    public static final int PT_PROPTYPE_MEMBERSHIP                      		=	73;

}
