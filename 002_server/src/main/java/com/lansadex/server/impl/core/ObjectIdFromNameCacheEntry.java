/*
 * Holds the result of one name lookup: a key name and the object ids found for it. Initialize must
 * succeed before any getter is used. It returns false and leaves the fields unset for a null or
 * empty name or a null or empty id array, and the getters then throw XPIllegalArgumentException.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPIllegalArgumentException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;

/**
 * Actual payload of a cached item in the ObjectId name Cache.
 *
 */
public class ObjectIdFromNameCacheEntry extends ObjectIdLookupCacheEntry
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, ObjectIdFromNameCacheEntry.class);

	private int[] m_objectIds = null;

    public boolean Initialize(String objectName, int []objectIds)
	{
		if(objectName == null || "".equals(objectName))
		{
            return false;
		}
		if(objectIds == null || objectIds.length == 0)
		{
            return false;
		}
		m_objectName = objectName;
		m_objectIds = objectIds;
		return true;
	}

	@Override
	public String GetName()
	{
		if(m_objectName == null)
		{
			throw new XPIllegalArgumentException("Attempted to use an uninitialized cache entry.");
		}
		return m_objectName;
	}


	/**
	 * Whether the entry holds exactly one id.
	 *
	 * @return Returns true if single id.
	 */
	public boolean IsSingleId()
	{
		if(m_objectIds == null)
		{
			throw new XPIllegalArgumentException("Attempted to use an uninitialized cache entry.");
		}
		return m_objectIds.length == 1;
	}

	public int[] GetObjectIds()
	{
		if(m_objectIds == null)
		{
			throw new XPIllegalArgumentException("Attempted to use an uninitialized cache entry.");
		}
		// Returns the stored array itself, so changes made by a caller alter the entry.
		return m_objectIds;
	}
}
