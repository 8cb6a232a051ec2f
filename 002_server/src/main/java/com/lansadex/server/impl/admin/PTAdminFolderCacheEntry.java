/*
 * Holds a snapshot of one admin folder: its ACL, primary name, description and localized flag.
 * Initialize fills the snapshot once by opening the folder through the session's admin catalog,
 * and the getters then serve it. Name and description lookups go through PTLocalizable under the
 * fixed class ID 20, with the stored folder ID, localized flag and primary text.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTAdminFolderCacheEntry extends LansadexObjectCacheEntry 
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTAdminFolderCacheEntry.class);

	/**
	 * A value of -1 means uninitialized. It is set only after every load step succeeds, so a
	 * failed Initialize can be retried on the same entry.
	 */
	private int m_iObjectID = -1;
	private String m_sPrimaryName;
	private String m_sPrimaryDesc;
	private boolean m_bIsLocalized;
	private IPTAccessList m_ACL;

	/**
	 * Throws if the entry is already initialized. The opened folder must also implement
	 * IPTServerContext, otherwise the ACL cast throws ClassCastException.
	 */
	public boolean Initialize(int iObjectID, InternalSession internalSession)
	{
		if(-1 != m_iObjectID) {
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);
		}
		
		IPTAdminFolder adminFolder = internalSession.GetSession().GetAdminCatalog().OpenAdminFolder(iObjectID, false);
		m_ACL = ((IPTServerContext)adminFolder).GetACL();
		IPTLocalizable localizable = adminFolder;
		m_sPrimaryName = localizable.GetName();
		m_sPrimaryDesc = localizable.GetDescription();
		m_bIsLocalized = localizable.GetIsLocalized();
		m_iObjectID = iObjectID;
		return true;
	}
	
	
	public int GetObjectID()
	{
		return m_iObjectID;
	}
	
	public String GetName(InternalSession internalSession)
	{
		// Class ID 20 is hard-coded here and in GetDescription, because this entry does not store
		// a class ID of its own.
		return PTLocalizable.GetLocalizedNameFromCacheStatic(20, m_iObjectID, m_bIsLocalized, internalSession, m_sPrimaryName);
	}

	public String GetDescription(InternalSession internalSession)
	{
		return PTLocalizable.GetLocalizedDescriptionFromCacheStatic(20, m_iObjectID, m_bIsLocalized, internalSession, m_sPrimaryDesc);
	}
	
	public IPTAccessList GetACL()
	{
		return m_ACL;
	}
	
	public String GetPrimaryName()
	{
		return m_sPrimaryName;
	}
	
}
