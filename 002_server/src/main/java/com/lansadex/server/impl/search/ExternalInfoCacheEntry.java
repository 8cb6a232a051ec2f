package com.lansadex.server.impl.search;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Holds only the ID, name, description and ACL that the caller passes in. Nothing is loaded or
 * refreshed later.
 */
public class ExternalInfoCacheEntry extends LansadexObjectCacheEntry {
    private static final OpenLogger logger
    = OpenLogService.GetLogger(PortalLogComponents.Search,
                                ExternalInfoCacheEntry.class);
	private int m_iObjectID;
	private int m_iClassID;
	private String m_sName;
	private String m_sDescription;
	private IPTAccessList m_ACL;
	/**
	 * Construct a cache entry from the given object data.
         * @param iClassID Lansadex portal class ID
         * @param iID The object ID associated with this object.
         * @param sName The object name associated with this object.
         * @param sDescription The object description associated with this object
	 * @param acl The object ACL associated with this object
	 */
	public ExternalInfoCacheEntry( int iClassID, int iID, String sName, String sDescription, IPTAccessList acl )
	{
	    
		// Values are stored without null checks, so a null name comes back as null from GetName
		// and GetPrimaryName.
		m_iClassID = iClassID;
		m_iObjectID = iID;
		m_sName = sName;
		m_sDescription = sDescription;
		m_ACL = acl;
	}

	//here all we support are ID, Name, Description and ACL
	/**
	 * Get the Lansadex object ID.  Every Lansadex object has one.
	 */
	public int GetObjectID()
	{
	    return ( m_iObjectID );
	}

	/**
	 * Get the stored name of the object.
	 */
	public String GetName(InternalSession session )
	{
	    // The session is not used. Every caller gets the same stored name, which is not localized.
	    return(m_sName);
	}

	/**
	 * Get the stored description of the object.
	 */
	public String GetDescription(InternalSession session )
	{
	    return(m_sDescription);
	}

	/**
	 * Get the ACL.
	 */
	public IPTAccessList GetACL()
	{
	    return(m_ACL);
	}
	@Override
	public String GetPrimaryName() {
	    return(m_sName);
	}
}
