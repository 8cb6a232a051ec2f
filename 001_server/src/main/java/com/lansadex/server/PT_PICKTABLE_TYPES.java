/*
 * Integer codes for the kind of pick table a property uses: none at 0, a managed or unmanaged pick
 * list, or a pick tree.
 */
package com.lansadex.server;

/*
//	PT_PICKTABLE_TYPES 
//	
//	Description
//	    Enum for Pick Table Types
*/

public final class PT_PICKTABLE_TYPES
{
    public static final int PT_PICKTABLE_TYPE_NONE                  = 0;
    public static final int PT_PICKTABLE_TYPE_MANAGED_PICKLIST      =	1 ;
    public static final int PT_PICKTABLE_TYPE_UNMANAGED_PICKLIST    =	2 ;
    public static final int PT_PICKTABLE_TYPE_PICKTREE              =	3 ;
	/**
	 * INVALID, 4, is one above the highest real type.
	 */
	public static final int PT_PICKTABLE_TYPE_INVALID               =	4 ;
}
