/*
 * Copies a sub-portal's name, description, ACL and display settings into fields once, when
 * Initialize opens it through a session impersonating user 1, and then serves every value from
 * those fields with no further lookups. Initialize must run before any getter and may succeed only
 * once per entry, because a stored ID other than -1 makes it throw. The values are never refreshed
 * here, so each getter returns what the sub-portal held when the entry was filled.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSubPortal;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Cache of a sub-portal's attributes
 */
public class SubPortalInfoCacheEntry extends LansadexObjectCacheEntry
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, SubPortalInfoCacheEntry.class);
    //
    // member variables
    //
    private int m_nSubPortalID = -1;                ///< ID of sub-portal
    private String m_strSubPortalName;                ///< Name of sub-portal
    private String m_strSubPortalDesc;                ///< Description of sub-portal
    /**
     * Kept as the reference returned by the sub-portal object during Initialize; GetACL hands out
     * this same reference.
     */
    private IPTAccessList m_ptACL;                    ///< The ACL
	private int m_nHeaderID = 0;					///< optional header for header/footer portlets
	private int m_nFooterID = 0;					///< optional footer for header/footer portlets
	private int m_nAccessType = 0;					///< sub-portal access type
	private int m_nDefaultFirstPageType = 0;				///< type of the default first page
	private int m_nFirstPageID = 0;	///< ID of default folder or portlet
	private int m_nNavigationScheme = 0;				///< navigation scheme
	private int m_nMandatoryLinksID = 0;				///< optional mandatory links ID
	private int m_nRRAccessType = 0;				///< Related resources access type
    private String m_strStyleSheet = null;  ///< Stylesheet for a subportal
	private boolean m_bLayoutEnabled = true;				// layout enabled
	/// layout options string
	private String m_strLayoutOptions = null;			

    /**
     * Returns true whenever it completes, since there is no false path; any failure from opening
     * the sub-portal propagates as an exception instead.
     */
    public boolean Initialize(int nSubPortalID, InternalSession internalsession)
    {
        // Guard against refilling: only a fresh entry, with ID still -1, may be initialized.
        if(-1 != m_nSubPortalID)
        {
            throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);
        }
        // Impersonate the administrator (user 1) so that every sub-portal can be opened
        IPTSession sessionAdmin = internalsession.DangerousImpersonateUserLight(1);
        IPTSubPortal ptSubPortal = (IPTSubPortal)sessionAdmin.GetSubPortals().Open(nSubPortalID, false);
        // The ID is stored only after Open has returned, so if opening throws, the entry keeps -1
        // and Initialize can be called on it again.
        m_nSubPortalID = nSubPortalID;
        m_strSubPortalName = ptSubPortal.GetName();
        m_strSubPortalDesc = ptSubPortal.GetDescription();
        m_ptACL = ptSubPortal.GetACL();

        // Get Sub-Portal parameter info
	    m_nHeaderID = ptSubPortal.GetHeaderID();
	    m_nFooterID = ptSubPortal.GetFooterID();
	    m_nAccessType = ptSubPortal.GetAccessType();
	    m_nDefaultFirstPageType = ptSubPortal.GetDefaultFirstPageType();
	    // The field is filled from GetDefaultFirstPage, so the getter name GetFirstPageID and the
	    // source method name differ.
	    m_nFirstPageID = ptSubPortal.GetDefaultFirstPage();
	    m_nNavigationScheme = ptSubPortal.GetNavigationScheme();
	    m_nMandatoryLinksID = ptSubPortal.GetMandatoryLinksID();
		// The short name RR corresponds to the value returned by GetRelatedResourcesAccessType.
		m_nRRAccessType = ptSubPortal.GetRelatedResourcesAccessType();
	    m_strStyleSheet = ptSubPortal.GetStyleSheet();

		m_bLayoutEnabled = ptSubPortal.GetLayoutEnabled();
		m_strLayoutOptions = ptSubPortal.GetLayoutOptions();

        return true;
    }
    
    public int GetObjectID()
    {
        return m_nSubPortalID;
    }

    /**
     * The session argument is ignored, so every caller gets the same name, captured at
     * initialization.
     */
    public String GetName(InternalSession internalsession)
    {
        return m_strSubPortalName;
    }
    
    /**
     * The session argument is ignored here as well, and the description is returned exactly as it
     * was cached.
     */
    public String GetDescription(InternalSession internalsession)
    {
        return m_strSubPortalDesc;
    }

	public IPTAccessList GetACL()
	{
		return m_ptACL;
	}

	public int GetAccessType()
	{
		return m_nAccessType;
	}

    public int GetDefaultFirstPageType()
    {
        return m_nDefaultFirstPageType;
    }

    public int GetFirstPageID()
    {
        return m_nFirstPageID;
    }

    public int GetFooterID()
    {
        return m_nFooterID;
    }

    public int GetHeaderID()
    {
        return m_nHeaderID;
    }

    public int GetMandatoryLinksID()
    {
        return m_nMandatoryLinksID;
    }

    public int GetNavigationScheme()
    {
        return m_nNavigationScheme;
    }

    public int GetRRAccessType()
    {
        return m_nRRAccessType;
    }

    public String GetStyleSheet()
	{
		return m_strStyleSheet;
	}

	public boolean GetLayoutEnabled()
	{
		return m_bLayoutEnabled;
	}

	public String GetLayoutOptions()
	{
		return m_strLayoutOptions;
	}

/**
 * Returns the same field as GetObjectID, including -1 before initialization.
 */
public int GetSubPortalID()
{
	return m_nSubPortalID;
}

/**
 * Returns the same cached name as GetName, without needing a session.
 */
public String GetPrimaryName()
{
	return m_strSubPortalName;
}

}
