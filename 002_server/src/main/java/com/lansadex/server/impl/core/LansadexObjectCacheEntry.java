/*
 * Decides whether a session may see a cached object and how much access it gets, by matching the
 * session's group IDs and user ID against the object's access list. Subclasses supply the object's
 * ID, names and access list. CheckACL and GetAccessLevel both get the caller's groups and user
 * through the two overridable lookup methods, then query the list for group entries first and the
 * user entry last. CheckACL stops at the first match, while GetAccessLevel scans every entry and
 * keeps the highest level.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSessionInfo;

public abstract class LansadexObjectCacheEntry extends PTBase
{
	/**
	 * Shared by all instances and tagged with the Core log component; in this class only the
	 * null-ACL case in InternalCheckACL writes to it.
	 */
	private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, LansadexObjectCacheEntry.class);

	public abstract int 				 GetObjectID();
	public abstract String 				 GetName(InternalSession poSession);
	public abstract String 				 GetDescription(InternalSession poSession);
    public abstract IPTAccessList		 GetACL();
    public abstract String GetPrimaryName();
    
    /**
     * Returns true when the ACL holds any entry for one of the session's groups or for its user,
     * whatever that entry's access level; a null ACL yields false.
     */
    public boolean CheckACL(IPTSession poSession)
    {
        Object [] arrUserGroupIDs                   = GetUsersAndGroupsForACLCheck(poSession);
        IPTAccessList poACL                         = GetACL();
        int iUserID                                 = GetCurrentUserForACLCheck(poSession);

        return InternalCheckACL(poACL, arrUserGroupIDs, iUserID);
    }

    protected static final boolean InternalCheckACL(IPTAccessList	poACL,
                                                    Object []  arrUserAndGroupIDs, 
                                                    int 			iUserID/*pass -1 if this is a Group entry*/)
    {
        if (null == poACL)
        {
            logger.Error("LansadexObjectCacheEntry::InternalCheckACL: ACL is NULL for User ID {0}.", iUserID );
            return false;
        }

        int               iNumUserGroups= arrUserAndGroupIDs.length;
        IPTAccessListEntry   poEntry      = null;

		// Groups are checked before the user, so a group match returns without looking at the user
		// entry.
		for (int iUserGroupIndex=0; iUserGroupIndex < iNumUserGroups; iUserGroupIndex++)
        {
            int iGroupID;
            

            iGroupID = XPConvert.ToInteger(arrUserAndGroupIDs[iUserGroupIndex]);

            // 2 = group entry
            poEntry = poACL.Find(2, iGroupID);
            if (null != poEntry)
            {
                // found
                return true;
            }
        }

        // A user ID of -1 skips the user lookup, so only group entries can grant access.
        if (-1 != iUserID)
        {
            // 1 = user entry
            poEntry = poACL.Find(1, iUserID);
            if (null != poEntry)
            {
                // found
                return true;
            }
        }

        // not found
        return false;
    }

    /**
     * Returns the highest access level among the matching group entries and the user entry, or 0
     * when none match; for example, group levels 3 and 5 with a user level of 4 give 5.
     */
    public int GetAccessLevel(IPTSession poSession)
    {
		int iAccessLevel                       = 0;
        int iNewAccessLevel                    = 0;
		IPTAccessListEntry poEntry;

        Object [] arrUserGroupIDs                   = GetUsersAndGroupsForACLCheck(poSession);
        IPTAccessList  poACL                         = GetACL();

        int iUserGroupIndex                    = 0;
        int iNumUserGroups                     = arrUserGroupIDs.length;
        int iGroupID;

        for ( ;iUserGroupIndex < iNumUserGroups;iUserGroupIndex++)
        {		        
            iGroupID = XPConvert.ToInteger(arrUserGroupIDs[iUserGroupIndex]);
            poEntry = poACL.Find(2, iGroupID);
            if (null != poEntry) 
            {
                // found

                iNewAccessLevel = poEntry.GetAccessLevel();
                if (iNewAccessLevel > iAccessLevel)
                {
                    iAccessLevel = iNewAccessLevel;
                }
            }
        }

        // The user is fetched only after the group loop, and its entry replaces the result only if
        // its level is strictly higher than the best group level.
        int iUserID = GetCurrentUserForACLCheck(poSession);

        if (-1 != iUserID)
        {
            poEntry = poACL.Find(1, iUserID);

            if (null != poEntry)
            {
                // found
                iNewAccessLevel = poEntry.GetAccessLevel();
                if (iNewAccessLevel > iAccessLevel)
                {
                    iAccessLevel = iNewAccessLevel;
                }
            }
        }		

        return iAccessLevel;
	}

	/**
	 * Reads the group IDs from the session info and casts them to Object[]; both ACL methods
	 * convert each element with XPConvert.ToInteger.
	 */
	public  Object[] GetUsersAndGroupsForACLCheck(IPTSession poSession )
    {
        IPTSessionInfo poSessionInfo        = poSession.GetSessionInfo();

        return (Object[])poSessionInfo.GetCurrentUserGroupIDs();
    }
	
	public int GetCurrentUserForACLCheck(IPTSession poSession )
    {
        IPTSessionInfo poSessionInfo = poSession.GetSessionInfo();

        return poSessionInfo.GetCurrentUserID();
    }
}
