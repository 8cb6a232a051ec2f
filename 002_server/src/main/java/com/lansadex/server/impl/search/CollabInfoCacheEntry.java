package com.lansadex.server.impl.search;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.PortalLogComponents;

public class CollabInfoCacheEntry extends ExternalInfoCacheEntry
{

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, CollabInfoCacheEntry.class);

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------
	public CollabInfoCacheEntry(int iClassID, int iID, String sName, String sDescription, IPTAccessList acl)
	{
		super(iClassID, iID, sName, sDescription, acl);
	}

	/**
	 * Collab ACLs are checked against the session's current Collab role memberships, not against
	 * user and group IDs.
	 */
	@Override
	public Object[] GetUsersAndGroupsForACLCheck(IPTSession session) {
		//get the IDs of the collab roles that the user is a member of
		Object[] iaCollabRoles = (Object[])(session.GetSessionInfo().GetCurrentCollabRoleMemberships());
		return iaCollabRoles;
	}

	@Override
	public int GetCurrentUserForACLCheck(IPTSession session) {
		return -1; //'current user' isn't needed for Collab ACLs
	}

}
