/*
 * Column indexes for a property array row: the property ID is at 0 and the value is at 1.
 */
package com.lansadex.server;

/*
//	PT_PROPERTYARRAY_INDICES
//	
//	Description
//	    Internal representation for property array
*/

public final class PT_PROPERTYARRAY_INDICES
{
    public static final int PT_PROPERTYARRAY_ID                     = 0;
    public static final int PT_PROPERTYARRAY_VALUE                  = 1;

    /**
     * Column count; the valid indexes are 0 and 1.
     */
    public static final int PT_PROPERTYARRAY_MAX_NUM_COLUMNS        = 2;
}
