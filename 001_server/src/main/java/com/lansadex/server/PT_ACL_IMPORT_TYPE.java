package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Identifies the entity types 
 <p/>See PTACLENTRYSYNCDATA, PTAclSyncProviderPM
 */
 
public final class PT_ACL_IMPORT_TYPE
{
    /** See PTAclSyncProviderPM:  Identifies a list containing the users that can be added to an ACL.
     */
    public final static int PT_ACL_IMPORT_TYPE_USERS = 1;
    /** See PTAclSyncProviderPM:  identifies a list containing the groups that can be added to an ACL.
     */
    public final static int PT_ACL_IMPORT_TYPE_GROUPS = 2;
    /** See PTAclSyncProviderPM:  Invalid value use to designate an end of enum range checks. 
     */
    public final static int PT_ACL_IMPORT_TYPE_INVALID = 4;
}
