package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that defines the mapping types used when associating a user or group with an external domain.  These values identify the supported mapping types that indicate if a plum user or plum user group is mapped to another entity.
 <p/>See PTPortalSecurityManager, PTACLMappingeSync
 */
 
public final class PT_ACLSYNC_MAPPINGTYPES
{
    /** See PTACLMappingSync: Used to identify an entity from which the user name is to be used for the incoming user. 
     */
    public final static int PT_ACLSYNCMAPPING_DOMAIN = 0;
    /** See PTACLMappingSync: Used to identify that the entity is a group and its name will be used to sync the incoming user or group.  
     */
    public final static int PT_ACLSYNCMAPPING_GROUP = 1;
}
