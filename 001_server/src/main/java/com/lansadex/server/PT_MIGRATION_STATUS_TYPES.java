/*
 * Integer codes for a user's migration login status: none at 0, then approval requested, approved
 * or denied, and migrated at 4.
 */
package com.lansadex.server;

/*
//	PT_MIGRATION_STATUS_TYPES
//	
//	Description
//	    Types identifying migration login status for a user
*/

public final class PT_MIGRATION_STATUS_TYPES 
{
    public static final int PT_MIGRATION_STATUS_NONE                 =0;
    public static final int PT_MIGRATION_STATUS_APPROVAL_REQUESTED   	 =1;
    /**
     * Approved (2) and denied (3) are alternative results of a request (1).
     */
    public static final int PT_MIGRATION_STATUS_APPROVED             	 =2;
    public static final int PT_MIGRATION_STATUS_DENIED               	 =3;
    public static final int PT_MIGRATION_STATUS_MIGRATED             	 =4;
}
