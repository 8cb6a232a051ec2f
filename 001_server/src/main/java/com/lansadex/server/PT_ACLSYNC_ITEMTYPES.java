package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that defines the entry types for the column in the aclsynccol array used in PTACLENTRYSYNCDATA.
 <p/>See PTPortalSecurityManager, PTGroupWrapper
 */
public final class PT_ACLSYNC_ITEMTYPES
{
    /** See PTGroupWrapper: The external domain of the user/group to be synchronized.
     */
    public final static int PT_ACLSYNCITEM_EXTERNALDOMAIN = 0;
    /** See PTGroupWrapper: The category name of the authentication source provider containing the user/group to be synchronized. 
     */
    public final static int PT_ACLSYNCITEM_AUTHSOURCECATEGORY = 1;
    /** See PTGroupWrapper: The name of the group to be synchronized. 
     */
    public final static int PT_ACLSYNCITEM_EXTERNALGROUP = 2;
    /** See PTGroupWrapper: A String list of groups of which the user/group is to be a user group member.
     */
    public final static int PT_ACLSYNCITEM_USERGROUP = 3;
}
