/*
 * Holds a snapshot of one administered object: its ACL, its primary name and description, and
 * whether it is localized. Either overload of Initialize fills the snapshot, after which the
 * getters serve it without reopening the object. Name and description lookups go through
 * PTLocalizable using the stored class ID, object ID, localized flag and primary text.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class ObjectManagedObjectCacheEntry extends LansadexObjectCacheEntry 
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, ObjectManagedObjectCacheEntry.class);

	/**
	 * A value of -1 marks an uninitialized entry. It is assigned last in the session-based
	 * Initialize, so if loading fails partway the entry still counts as uninitialized.
	 */
	private int m_iObjectID = -1;
	private int m_iClassID;
	private String m_sPrimaryName;
	private String m_sPrimaryDesc;
	private boolean m_bIsLocalized;
	private IPTAccessList m_ACL;

	/**
	 * Opens the object read-side through the session's object manager for iClassID and copies its
	 * ACL and localizable fields. Calling it a second time on the same entry throws.
	 */
	public boolean Initialize(int iObjectID, int iClassID, InternalSession internalSession) 
	{
		if(-1 != m_iObjectID) {
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);
		}
		
		IPTObjectManager om = internalSession.GetSession().GetObjectManagers(iClassID);
		IPTObject obj = (IPTObject)om.Open(iObjectID, false);
		
		// The opened object must also implement IPTServerContext, otherwise this cast throws
		// ClassCastException.
		m_ACL = ((IPTServerContext)obj).GetACL();
		
		IPTLocalizable localizable = obj;
		m_sPrimaryName = localizable.GetName();
		m_sPrimaryDesc = localizable.GetDescription();
		m_bIsLocalized = localizable.GetIsLocalized();
		
		m_iObjectID = iObjectID;
		m_iClassID = iClassID;
		return true;
	}
	
	/**
	 * Fills the entry from values the caller already has, without opening anything. Unlike the
	 * other overload it has no already-initialized check, so it overwrites whatever the entry
	 * held.
	 */
	public boolean Initialize(int iObjectID, int iClassID, IPTAccessList ACL, String strPrimaryName, String strPrimaryDesc, boolean bIsLocalized) 
	{
		m_ACL = ACL;
		m_sPrimaryName = strPrimaryName;
		m_sPrimaryDesc = strPrimaryDesc;
		m_bIsLocalized = bIsLocalized;
		m_iObjectID = iObjectID;
		m_iClassID = iClassID;
		return true;
	}
	
	
	public int GetObjectID()
	{
		return m_iObjectID;
	}
	
	/**
	 * The localized flag and stored primary name are passed along so PTLocalizable can resolve the
	 * text for this session's context.
	 */
	public String GetName(InternalSession internalSession)
	{
		return PTLocalizable.GetLocalizedNameFromCacheStatic(m_iClassID, m_iObjectID, 
				m_bIsLocalized, internalSession, m_sPrimaryName);
	}

	public String GetDescription(InternalSession internalSession)
	{
		return PTLocalizable.GetLocalizedDescriptionFromCacheStatic(m_iClassID, m_iObjectID, 
				m_bIsLocalized, internalSession, m_sPrimaryDesc);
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
