/*
 * Holds one page's cached details in one of two states. Initialize opens the page through the
 * session and fills every field, including the container found from the page's admin folder.
 * InitializeLite fills only the ID, name, description and ACL and marks the entry partial. Getters
 * that take a session upgrade a partial entry by running the full Initialize on first use. The
 * name, description, ACL and last modified getters never load more.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTPage;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PageInfoCacheEntry extends LansadexObjectCacheEntry 
{
    // data
    private boolean m_bIsPartialInit = false;
    /**
     * Stays -1 until one of the initializers runs.
     */
    private int m_nPageID = -1;	

	private String m_strPageName;
	private String m_strPageDesc;
    private IPTAccessList m_ptACL;
    /**
     * Neither initializer leaves this null: a missing date and every lite entry use
     * Global.INVALID_DATE.
     */
    private XPDateTime m_dtPageLastModified;
	
	private int m_nPageType;
	private int m_nPageTemplateID;
	private boolean m_bInheritPageTemplate;
	private boolean m_bIsNotDeletable;

    // container info
	private int m_nContainerClassID;
	private int m_nContainerObjectID;

	// topic info
	private boolean m_bIsFirstPageInContainer;
    
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPageInfo.class);

    public PageInfoCacheEntry() 
    {
        super();
    }

    public boolean Initialize(int nPageID, InternalSession internalsession)
    {
		// Opens the page with the given session; each call reopens it, including the lazy upgrades
		// triggered by the getters.
		IPTPage ptPage = (IPTPage)internalsession.GetSession().GetPages().Open(nPageID, false); 

	    m_dtPageLastModified = ptPage.GetLastModified();
        // A null date is logged and replaced with Global.INVALID_DATE, so the freshness checks in
        // PageInfoCache always get a value.
        if (null == m_dtPageLastModified)
        {
            logger.Warn("PageInfoCacheEntry.Initialize : Last modified date of Page " + nPageID + " is null. ");
            m_dtPageLastModified = Global.INVALID_DATE;
        }
		// Base Information
		m_nPageID   = nPageID;
		m_strPageName = ptPage.GetName();
		m_strPageDesc = ptPage.GetDescription();

        //Security
        m_ptACL = ptPage.GetACL();

		// the topic info
		m_bIsFirstPageInContainer = ( 0 == ptPage.GetTopicPos() );

		// page settings
		m_nPageType = ptPage.GetPageType();
		m_nPageTemplateID = ptPage.GetPageTemplateID();
		m_bInheritPageTemplate = ptPage.GetInheritPageTemplate();
		m_bIsNotDeletable = ptPage.GetNotDeletable();

		// container info
		int[] aContainerIDs = PTBasePageContainer.GetContainerFromFolder(ptPage.GetAdminFolderID(), internalsession);

		// The helper returns the container as a pair: index 0 holds the class ID and index 1 the
		// object ID.
		m_nContainerClassID = aContainerIDs[0];
		m_nContainerObjectID = aContainerIDs[1];

        //Now the object has been initialized completely
        m_bIsPartialInit = false;

		return true; 
    }

    /**
     * Builds a partial entry from values the caller already has, without opening the page. Its
     * last modified time stays INVALID_DATE until a getter triggers the full load.
     */
    public boolean InitializeLite(int nPageID, String strName, String strDesc, PTAccessList ptACL)
    {
	
		//Lite Initialization. only initialize page id, name, description and ACL
		//add more info only if needed.
		m_nPageID   = nPageID;
		m_strPageName	= strName;		
		m_strPageDesc	= strDesc;
    	m_ptACL = ptACL;
        m_dtPageLastModified = Global.INVALID_DATE;
        m_bIsPartialInit = true;
        return true;
    }

    public int GetObjectID()
    {
        return m_nPageID;
    }

    public String GetName(InternalSession internalsession)
    {
		String strLocalizedName = null;
    	// The name is localized for the session, and the stored primary name is passed along too;
    	// GetPrimaryName returns that stored name unchanged.
    	strLocalizedName = PTLocalizable.GetLocalizedNameFromCacheStatic(514, m_nPageID, true, internalsession, m_strPageName);
    	return strLocalizedName;
    }
	public String GetDescription(InternalSession internalsession)
    {
		String strLocalizedDesc = null;
		strLocalizedDesc = PTLocalizable.GetLocalizedDescriptionFromCacheStatic(514, m_nPageID, true, internalsession, m_strPageDesc);
    	return strLocalizedDesc;
    }

    public IPTAccessList GetACL()
    {
        return m_ptACL;
    }

    public XPDateTime GetPageLastModified()
    {
        return m_dtPageLastModified;
    }

    public int GetPageType(InternalSession ptIS)
    {

		// A partial entry is loaded in full on first use with the caller's session, which also
		// clears the partial flag, so later calls read the fields directly.
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}

        return m_nPageType;
    }

    public int GetPageTemplateID(InternalSession ptIS)
    {
		
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}
		
		return m_nPageTemplateID;
    }

    public boolean GetInheritPageTemplate(InternalSession ptIS)
    {
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}
        return m_bInheritPageTemplate;
    }

    public boolean GetIsNotDeletable(InternalSession ptIS)
    {
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}
        return m_bIsNotDeletable;
    }

    /**
     * The container fields come from the admin folder lookup in Initialize, and like the other
     * page settings they trigger the full load on a partial entry.
     */
    public int GetContainerClassID(InternalSession ptIS)
    {
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}
        return m_nContainerClassID;
    }

    public int GetContainerObjectID(InternalSession ptIS)
    {
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}
        return m_nContainerObjectID;
    }

    public boolean GetIsFirstPageInContainer(InternalSession ptIS)
    {
		if (m_bIsPartialInit) {
			Initialize(m_nPageID, ptIS);
		}
        return m_bIsFirstPageInContainer;
    }

    /**
     * Returns the name as stored, without the localization that GetName applies.
     */
    public String GetPrimaryName()
    {
		return m_strPageName;
    }	
}
