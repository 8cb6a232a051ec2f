/*
 * Caches a folder's access list, primary name, primary description and localized flag, filled
 * either by opening the folder through a session or from values supplied by the caller. Name and
 * description lookups pass the cached primary text and flag to PTLocalizable, so localized text
 * can be found without reopening the folder.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTFolderCacheEntry extends LansadexObjectCacheEntry
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTFolderCacheEntry.class);

	private int m_iObjectID;
	private String m_sPrimaryName;
	private String m_sPrimaryDesc;
	private boolean m_bIsLocalized;
	private IPTAccessList m_ACL;

	public PTFolderCacheEntry()
	{
		// An object id of -1 marks the entry as not yet initialized.
		this.m_iObjectID = -1;
	}

	public boolean Initialize(int iObjectID, InternalSession internalsession)
	{
		// Only this overload refuses to initialize an entry a second time; the other overload
		// overwrites the fields without checking.
		if (-1 != this.m_iObjectID)
		{
			throw ThrowException(
					"Error initializing cache entry: entry already initialized",
					-2147418113);
		}

		IPTFolder folder = internalsession.GetSession()
				.GetCatalog().OpenFolder(iObjectID, false);

		this.m_ACL = ((IPTServerContext) folder).GetACL();

		IPTLocalizable loc = folder;

		this.m_sPrimaryName = loc.GetName();
		this.m_sPrimaryDesc = loc.GetDescription();
		this.m_bIsLocalized = loc.GetIsLocalized();
		// The id is set last, so if opening the folder or reading it throws, the entry stays at -1
		// and can be initialized again.
		this.m_iObjectID = iObjectID;

		return true;
	}

	public boolean Initialize(int iObjectID, IPTAccessList ACL,
			String strPrimaryName, String strPrimaryDesc, boolean bIsLocalized)
	{
		this.m_ACL = ACL;
		this.m_sPrimaryName = strPrimaryName;
		this.m_sPrimaryDesc = strPrimaryDesc;
		this.m_bIsLocalized = bIsLocalized;
		this.m_iObjectID = iObjectID;

		return true;
	}

	public int GetObjectID()
	{
		return this.m_iObjectID;
	}

	public String GetName(InternalSession internalsession)
	{
		// Uses class id 17 with this folder's id and localized flag, passing the cached primary
		// name to the lookup.
		return PTLocalizable.GetLocalizedNameFromCacheStatic(17,
				this.m_iObjectID, this.m_bIsLocalized, internalsession,
				this.m_sPrimaryName);
	}

	public String GetDescription(InternalSession internalsession)
	{
		return PTLocalizable.GetLocalizedDescriptionFromCacheStatic(17,
				this.m_iObjectID, this.m_bIsLocalized, internalsession,
				this.m_sPrimaryDesc);
	}

	public IPTAccessList GetACL()
	{
		return this.m_ACL;
	}

	/**
	 * Returns the unlocalized name exactly as cached, with no session lookup.
	 */
	public String GetPrimaryName()
	{
		return this.m_sPrimaryName;
	}
}
