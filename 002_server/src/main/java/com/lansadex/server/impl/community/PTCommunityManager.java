package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCommunity;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSiteMapFolder;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.admin.PTAdminFolder;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.ObjectIdFromNameCache;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

public class PTCommunityManager extends PTBaseObjectManager implements IPTCommunityManager
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTCommunityManager.class);

	
	private static final OMCommunitySchema OMSCHEMA = new OMCommunitySchema();
	
	private int m_nCommunityTemplateID;
	
	private int m_nAdminFolderID;
	
	private boolean m_bCommTempIDChanged;
	
	private boolean m_bInheritCommunityTemplate;
	
	private int m_nSiteMapRootID;
	
	private boolean m_bNewlyCreatedByCloning = false;
	
	private XPHashtable m_htPortlets;				
	
	private XPHashtable m_htGroups;				
	
	private XPHashtable m_htSiteMapFolders;			
	
	private static XPArrayList s_arrGroupsWithMandatoryTabs = new XPArrayList();

	/**
	 * Ten days in milliseconds: 1000*60*60*24*10 = 864000000. The initial last-updated time is set
	 * this far back so that the first call rebuilds the list, provided the cache timeout is
	 * shorter than ten days.
	 */
	private static long lTenDays = (long)1000*(long)60*(long)60*(long)24*(long)10;
	/**
	 * Taken once, when the class loads, so it only seeds the initial timestamp.
	 */
	private static long lNow = XPSystem.GetCurrentTimeMilliSec();
	private static XPDateTime s_xpdtMandatoryTabsLastUpdated = new XPDateTime(lNow - lTenDays);
	private static Object s_objMandatoryTabsCache = new Object();

	private static boolean s_bIsTabsMapBeingUpdated = false;
	private static Object s_objMandatoryTabsBeingUpdated = new Object();

    public PTCommunityManager(InternalSession internalSession)
    {
		super(internalSession);
		SetCreationRight(4);
    }
    
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext spSC, InternalSession internalSession) 
	{
		return new PTCommunity(spSC, internalSession);
	}
    
    public void Delete(int nObjectID)
    {
    	IOKDBCursor spCmd = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("COMMUNITYMANSQL_QUERY_DELETING_FOLDER"));
		
		// Set the parameters
		spCmd.SetInt( 0, nObjectID );
		
		IOKDBResultSet spRS = spCmd.Open(1);

		// If we do not have a row, or if we have a row where the DeletingFolder property is not 0,
		// then delete normally; otherwise delete the community's admin folder.
		if (spRS.IsEmpty() || 0 != spRS.GetRow(0).GetInt("DeletingFolder"))
		{
			super.Delete(nObjectID);
		}
		else
		{
			PTAdminCatalog spAdminCat = new PTAdminCatalog(GetInternalSession());

			spAdminCat.DeleteAdminFolder(spRS.GetRow(0).GetInt("FolderID"));
		}
    }
    
    /**
     * Runs inside the delete transaction, so the page, membership and preference changes commit or
     * roll back together. The caches are cleared after that.
     */
    protected void OnDelete(int nCommunityID, IOKDBTransaction hTransContext)
    {
    	// Mark the pages that refer to this community as deletable.
		IOKDBCommand spCmd = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("COMMUNITYSQL_SET_PAGES_TO_DELETABLE"));
		
		spCmd.SetInt(0, nCommunityID);
		spCmd.Execute(hTransContext);
		
	    // Delete the community memberships of this community.
		DeleteAllConceptOfCommunity(nCommunityID, GetInternalSession(), hTransContext);
		
	    // Delete the preferences stored for this community object.
		PTBasePreferencesContext.DeleteAllConceptOfObject(512 /*PT_COMMUNITYMANAGER*/, nCommunityID, GetInternalSession(), hTransContext);
		
		GetInternalSession().GetSessionInfo().ClearCurrentCommunityMembershipCache();

        CommunityInfoCache.CACHE_INSTANCE.RemoveObject(nCommunityID);
    }
    
    protected void OnValidateStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
    {
    	// The state saved in member fields here is read later by OnStore and OnAfterStore. A store
    	// on this manager therefore relies on these fields staying untouched until OnAfterStore
    	// has run.
    	int lFolderID = 0;
		int lNewlyCreatedByMigration = 0;
		String bstrCommunityName = null;
		String bstrCommunityDesc = null;
		IPTAdminCatalog spCat = GetInternalSession().GetSession().GetAdminCatalog();

		lFolderID = spBag.ReadAsInt("FOLDERID");
		
		bstrCommunityName = spBag.ReadAsString("NAME");
		
		bstrCommunityDesc = spBag.ReadAsString("DESCRIPTION");
		
		if( null == bstrCommunityDesc ) {
		    bstrCommunityDesc = "";
		}
		
		// Save off whether the community template ID has changed; if so, the pages are
		// reset to the new template in OnAfterStore().
		m_nCommunityTemplateID = spBag.ReadAsInt("COMMTEMPID");
		
		// Read before removal, because COMMTEMPCHANGED and NEWLYCREATEDBYMIGRATION are not schema
		// properties and must not reach the store.
		m_bCommTempIDChanged = (0 != spBag.ReadAsInt("COMMTEMPCHANGED"));
		spBag.Remove("COMMTEMPCHANGED");
		
		m_bInheritCommunityTemplate = (0 != spBag.ReadAsInt("INHERITCOMMTEMP"));
        
		m_nAdminFolderID = lFolderID;

		// If this property is set, we're not supposed to create a folder, or create a root site map folder
		lNewlyCreatedByMigration = spBag.ReadAsInt("NEWLYCREATEDBYMIGRATION");
		spBag.Remove("NEWLYCREATEDBYMIGRATION");
		
		if (bNewObject) // create a new object
		{
			m_nCommunityTemplateID = spBag.ReadAsInt("COMMTEMPID");
			
			if (0 == lNewlyCreatedByMigration)
			{
				// Make a folder to house this community
				
				IPTAdminFolder spFolder = spCat.CreateAdminFolder(lFolderID, 1);
				
				spFolder.SetName(bstrCommunityName);
				
				spFolder.SetDescription(bstrCommunityDesc);
				
				// SetFolderType is called last
				spFolder.SetFolderType( 1 );

				IPTServerContext spFldSC = (IPTServerContext)spFolder;

				spFldSC.Store();
				spFldSC.UnlockObject();
				
				// Set the name for the community to the name given to the folder
				spBag.Write("NAME", spFolder.GetName());
				
				m_nAdminFolderID = spFldSC.GetObjectID();
				spBag.Write("FOLDERID", m_nAdminFolderID);
			}
			
			// A clone gets its site map root through copying, so no new root folder is created for
			// it. m_bNewlyCreatedByCloning is set in OnClone before this store runs.
			if (0 == lNewlyCreatedByMigration && !m_bNewlyCreatedByCloning)
			{
				// Create a site map folder to be the root of this community
				
				IPTObjectManager spOM = GetInternalSession().GetSession().GetSiteMapFolders();
				
				IPTSiteMapFolder spFolder = (IPTSiteMapFolder)spOM.Create(m_nAdminFolderID);
				
				spFolder.SetName("Community Knowledge Directory");
				spFolder.SetDescription("The root of this community's knowledge directory.");
				
				IPTServerContext spPTSC = (IPTServerContext)spFolder;
				
				spPTSC.Store();
				spPTSC.UnlockObject();
				
				int lSiteMapRootID = spFolder.GetObjectID();
				spBag.Write("SITEMAPROOTID", lSiteMapRootID);
				
				m_nSiteMapRootID = lSiteMapRootID;
			}
			else
			{
				m_nSiteMapRootID = spBag.ReadAsInt("SITEMAPROOTID");
			}
		}
		else	// We are updating the object
		{
			// Check to see whether the user is renaming the community
			
			// Determine whether we need to modify the folder
			
			IPTAdminFolder spFolder = spCat.OpenAdminFolder(lFolderID, false);
			OpenCode.Assert(1 == spFolder.GetFolderType());

			// Query the folder's name
			
			String bstrFolderName = spFolder.GetName();
			String strFolderName = (String)bstrFolderName;

			// Query the folder's description
			
			String bstrFolderDesc = spFolder.GetDescription();
			String strFolderDesc = (String)bstrFolderDesc;
			
			if( null == strFolderDesc ) {
			    strFolderDesc = "";
			}

			if( null == bstrCommunityDesc ) {
			    bstrCommunityDesc = "";
			}

			// The comparison ignores case, so a rename that only changes case does not update the
			// folder.
			boolean bModifyFolder = (!XPStringUtility.EqualsIgnoreCase(strFolderName, bstrCommunityName) || !XPStringUtility.EqualsIgnoreCase(strFolderDesc, bstrCommunityDesc));
			
			// Update the folder, if necessary
			
			if (bModifyFolder)
			{
				spFolder.SetName(bstrCommunityName);
				
				spFolder.SetDescription(bstrCommunityDesc);

				IPTServerContext spFldSC = (IPTServerContext)spFolder;

				spFldSC.LockObject();
				try
				{
					spFldSC.Store();
				}
				finally
				{
					spFldSC.UnlockObject();
				}

				// Update the community to use the name the folder ended up with.
				spBag.Write("NAME", spFolder.GetName());
			}
			
			int lSiteMapRootID = spBag.ReadAsInt("SITEMAPROOTID");
			
			// If the bag has no site map root but this manager already holds one, the held value
			// is written back, so a 0 never overwrites a known root.
			if (0 == lSiteMapRootID && 0 != m_nSiteMapRootID)
			{
				spBag.Write("SITEMAPROOTID", m_nSiteMapRootID);
			}
			else
			{
				m_nSiteMapRootID = lSiteMapRootID;
			}
		}
		
		super.OnValidateStore(nObjectID, spBag, bNewObject);
    }
    
    protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction hTransContext, boolean bNewObject)
    {
    	if (bNewObject)
		{
			// Insure that a valid community template was specified
			if (0 == m_nCommunityTemplateID)
			{
				// New communities need a template, because OnAfterStore builds their pages from
				// it.
				ThrowException("PTCommunityManager::OnStore: Community Template ID cannot be 0.", -2147205114);
			}
			
			// Add the current user to the community
			PTCommunity.InternalJoinCommunity(-GetInternalSession().GetSessionInfo().GetCurrentUserID(), nObjectID, 1, GetInternalSession());
		}
		
		GetInternalSession().GetSessionInfo().ClearCurrentCommunityMembershipCache();
    }
    
    protected void OnAfterStore(int nObjectID, IXPPropertyBag spBag, boolean bNewObject)
    {
		// On a clone that does not inherit the template, no pages are built here; its pages come
		// from copying the original's folder.
		if (bNewObject && 0 != m_nCommunityTemplateID)
		{
		    // Create the Community's Pages, unless we were created by the Clone() code path
            // and do not inherit from the community template
		    if (!m_bNewlyCreatedByCloning || m_bInheritCommunityTemplate)
		    {
	            PTCommunity.CreatePagesFromCommTempPageTemps(nObjectID, m_nCommunityTemplateID, m_nAdminFolderID,
	                    		    							      m_bInheritCommunityTemplate, GetInternalSession());
		    }
		}

		if (!bNewObject && m_bCommTempIDChanged)
		{
		    // Reset the Pages to use the new community template
		    PTCommunity.ResetCommunityTemplateID(nObjectID, m_nCommunityTemplateID, m_nAdminFolderID,
								     							m_bInheritCommunityTemplate, GetInternalSession());
		}

		// The Header of this Community may have changed
		if (!bNewObject)
		{
            // Drops the cached info on every update, so the next reader rebuilds it with the new
            // header.
            CommunityInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
		}
    }
    
    protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj)
    {
    	IOKDBCommand spCommand = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("COMMUNITYSQL_COPY_PREFS_FROM_COMM1_TO_COMM2"));

		spCommand.SetInt(0, nNewObjID);
		spCommand.SetDate(1, new XPDateTime()); 
		spCommand.SetInt(2, nObjectID);

		// Copies the preferences from the original (index 2) to the new community (index 0),
		// stamped with the current time.
		spCommand.Execute();

		// Make a note of the fact that we were recently created by Cloning code
		// We set this back to false in OnCloneAfterStore
		m_bNewlyCreatedByCloning = true;
    }
    
    protected void OnCloneAfterStore(int nObjectID, int nNewObjID, PTBaseObject spObj)
    {
		IPTCommunity ptCommunityOriginal = (IPTCommunity)GetSession().GetCommunities().Open(nObjectID, false);

		int nCommunityFolderIDOriginal = ptCommunityOriginal.GetAdminFolderID();

		IPTAdminFolder pAdminFolderOriginal =
							(IPTAdminFolder)GetSession().GetAdminCatalog().OpenAdminFolder(nCommunityFolderIDOriginal, false);
		
		int nCommunityFolderIDCopy = spObj.GetAdminFolderID();

        // Recreated on each clone. They map original object IDs to new IDs and are filled by
        // OnAfterClone while the objects are copied.
        m_htPortlets = new XPHashtable();
        m_htGroups = new XPHashtable();
        m_htSiteMapFolders = new XPHashtable();

		// First copy all objects directly in the community folder
		
		IPTQueryResult ptObjects = pAdminFolderOriginal.QueryObjects(false);
		int nCount = ptObjects.RowCount();
		
		if (nCount > 0)
		{
			int lPrevClassID = 0;
			IPTObjectManager spOM = null;
			
			for (int i = 0; i < nCount; ++i)
			{
				int nClassToCopyID = ptObjects.ItemAsInt(i, 2);
				
				// Objects of class 1 and communities (512) are not copied here
				if ((1 != nClassToCopyID) &&
					(512 != nClassToCopyID))
				{
					int nObjectToCopyID = 0;
					
					try {
						// Look up the object manager only when the class changes
						if (lPrevClassID != nClassToCopyID)
						{
							// Get an object manager for that type of object
							
							lPrevClassID = nClassToCopyID;						
							spOM = GetSession().GetObjectManagers(nClassToCopyID);
						}

						nObjectToCopyID = ptObjects.ItemAsInt(i, 1);
						
						if (!SkipClone(nClassToCopyID, nObjectToCopyID, nCommunityFolderIDCopy))
						{
							// Copy the object, placing the copy in the new community folder
							
							int nNewObjectID = spOM.Clone(nObjectToCopyID, new Integer(nCommunityFolderIDCopy));
							
							OnAfterClone(nClassToCopyID, nObjectToCopyID, nNewObjectID);
						}
					} catch (Exception exc) {
						logger.Warn("PTCommunityManager::OnCloneAfterStore: Cannot copy object of classid = {0} and objectid = {1}.  User may not have sufficient access.", nClassToCopyID, nObjectToCopyID);
					}
				}
			}
		}

		// Now handle the subfolders of the community folder, cloning any
		// miscellaneous folders and subcommunities
		
		IPTQueryResult ptSubfolders = pAdminFolderOriginal.QuerySubfolders(1, 0, null, 0, -1, (Object[][])null);
		
		int nCount1 = ptSubfolders.RowCount();
		
		for (int i = 0; i < nCount1; ++i)
		{
			int lFolderID = ptSubfolders.ItemAsInt(i, 1);

			try {
				PTAdminFolder spSubfolder = (PTAdminFolder)GetSession().GetAdminCatalog().OpenAdminFolder(lFolderID, false);

				// Admin folders are copied as folders. Community folders (type 1) are copied by
				// cloning the community they contain into the new folder.
				if (spSubfolder.GetFolderType() != 1)
				{
					PTAdminCatalog pAdminCat = (PTAdminCatalog)GetSession().GetAdminCatalog();
					pAdminCat.InternalCopyAdminFolder(nCommunityFolderIDCopy, spSubfolder);
				} else {
					IPTObjectManager om = GetSession().GetCommunities();
					IPTQueryResult result = om.Query(1, lFolderID, 1, 0, 1, (Object[][]) null);

					// Takes the first community found in that folder. An empty result throws and
					// is logged by the catch below.
					GetSession().GetCommunities().Clone(result.ItemAsInt(0, 1), nCommunityFolderIDCopy);
				}
			} catch (Exception exc) {
				logger.Warn("PTCommunityManager::OnCloneAfterStore: Cannot copy folder of id={0}. User may not have sufficient access. ", lFolderID);
			}
		}
    
		// Replace all the copied portlets on the copied pages with the new copies
		   
		// update page prefs for portlets
		// Pages pick up copies of portlets. So instead of the original
		// portlet. Those now are in m_htPortlets
		
		PTCommunity.ReplacePortletsOnCommunityPages(m_htPortlets, nCommunityFolderIDCopy, GetInternalSession());		   
		PTCommunity.ReplaceGroupsOnSecurity(m_htGroups, (IPTAdminFolder)GetSession().GetAdminCatalog().OpenAdminFolder(nCommunityFolderIDCopy, false));
		PTSiteMapFolderManager.ReplaceOriginalSMFolderIDsInGIDs(m_htSiteMapFolders, GetInternalSession());
		
		super.OnCloneAfterStore(nObjectID, nNewObjID, spObj);
		
		// Now that we have done the Clone, reset this member
		m_bNewlyCreatedByCloning = false;;

    }

    private boolean SkipClone(int nClassID, int nObjectToCopyID, int nFolderID)
    {
        // Pages marked not deletable already exist in the copy, because the template created them.
        // Their settings go to the copy's page that has the same page template, and the page
        // itself is not cloned again.
        if (514 == nClassID)
        {
            // check if the page needs to get copied
            IPTObjectManager om = GetSession().GetObjectManagers(nClassID);
            IPTPage page = (IPTPage)om.Open(nObjectToCopyID, false);

            if (page.GetNotDeletable())
            {
                // this page is not deletable, so it was copied early on
                // any page settings need to get copied from the original to the clone
                IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("COMMUNITYSQL_GET_COMM_TEMP_PAGE_FROM_PAGE_TEMP"));
                cursor.SetInt(0, nFolderID);
                cursor.SetInt(1, page.GetPageTemplateID());

                IOKDBResultSet result = cursor.Open(1);

                PTPage.CopySettingsFromPage1ToPage2(page, result.GetRow(0).GetInt("ObjectID"), GetInternalSession());
                
                return true;
            }
        }

        return false;
    }

    private void OnAfterClone(int nClassID, int nObjectToCopyID, int nNewObjectID) 
    {
		// Records old-to-new IDs only for classes 43, 2 and 515; other classes need no remapping.
		if (43 == nClassID)
		{
		    // So that we can clone the Page Prefs in all of the Portlet's Pages
		    m_htPortlets.PutElement(new Integer(nObjectToCopyID), new Integer(nNewObjectID));
		}
		else if (2 == nClassID)
		{
		    // copy userrights over for the community security
		    m_htGroups.PutElement(new Integer(nObjectToCopyID), new Integer(nNewObjectID));
		}
		else if (515 == nClassID)
		{
		    // copy the new sitemapfolder id over for globalized prefs
		    m_htSiteMapFolders.PutElement(new Integer(nObjectToCopyID), new Integer(nNewObjectID));
		}
    }
    
	// This method assumes the caller has the right to read Community mapped to nCommunityID
    public IPTCommunityInfo CachedOpenCommunityInfo(int nCommunityID, boolean bCheckLastModified)
    {
		try
		{
			XPDateTime dateLastModified = null;

			// When false, the info is built with INVALID_DATE in place of the stored LASTMODIFIED
			// (property 128).
			if (bCheckLastModified)
			{
				IPTQueryResult ptqr = GetInternalSession().GetSession().GetCommunities().QuerySingleObject(nCommunityID);
			
				// A null or empty result means the caller cannot read the community, or it does
				// not exist.
				if (null == ptqr || ptqr.RowCount() < 1)
				{
					ThrowException("*** ERROR *** Could not access the community.", -2147467259);
				}
				
				dateLastModified = ptqr.ItemAsXPDateTime(0, 128);
			}
			else
			{
				dateLastModified = Global.INVALID_DATE;
			}
			
			IPTCommunityInfo p = new PTCommunityInfo(nCommunityID, GetInternalSession(), dateLastModified);
			
			return p;
		}
		catch (Exception exc)
		{
		    String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.CachedOpenCommunityInfo",				 
	                                                                             "nCommunityID", nCommunityID,
	                                                                             "bCheckLastModified", bCheckLastModified });
		    logger.Warn(exc, described);
		    
			throw XPException.GetInstance(described, exc);
		}
    }

    public int LookupPageIdFromCommunityPageName(int commId, String pageName) 
    {
        if (pageName == null || "".equals(pageName))
            ThrowException("Invalid page name argument provided, null or empty.", -2147205114);
        
        IPTCommunityInfo commInfo = CachedOpenCommunityInfo(commId, true);
        IPTQueryResult pages = commInfo.GetPages();
        int pageId = 0;
        
        // The loop does not stop at a match, so when names repeat the last matching page wins.
        // Names are compared ignoring case, after denormalizing.
        for (int i = 0; i < pages.RowCount(); i++) 
        {
            String curPageName = pages.ItemAsString(i, 16);
            if (pageName.equalsIgnoreCase(ObjectIdFromNameCache.DeNormalizeObjectName(curPageName)))
            {
                pageId = pages.ItemAsInt(i, 1);
                PageInfoCache.CACHE_INSTANCE.FindPageSecured(pageId, GetInternalSession(), new XPDateTime());
            }
        }
        
        // Page ID 0 means no page matched.
        if (pageId == 0)
            ThrowException("No page with the specified name was found.", -2147205120);
        
        return pageId;
    }

    public void FlushObjectIdLookupCache() 
    {
        ObjectIdFromNameCache.ClearCacheForAutomatedTestingOnly();    
    }

    public IPTQueryResult QueryCommunitiesForGadget(int lGadgetID)
    {
		try
		{
			int lUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
			
			// Does the user have permission to read this portlet? If not we throw access denied.
			boolean bIsAccessible = GetInternalSession().GetSession().GetGadgets().IsObjectAccessible(lGadgetID, lUserID, 1);
			if( !bIsAccessible )
			{
			    ThrowException( "User does not have read access on gadget " + lGadgetID, -2147205086 );
			}
			
			IOKDBCursor spCursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_GADGET"));
			
			// The gadget ID fills six parameters and the user ID the seventh. The order must
			// follow the parameter markers in the query.
			spCursor.SetInt(0, lGadgetID);
			spCursor.SetInt(1, lGadgetID);
			spCursor.SetInt(2, lGadgetID);
			spCursor.SetInt(3, lGadgetID);
			spCursor.SetInt(4, lGadgetID);
			spCursor.SetInt(5, lGadgetID);
			spCursor.SetInt(6, lUserID);
			
			IOKDBResultSet results = spCursor.Open(-1);
			int[] arPropIDs = new int[2];
			arPropIDs[0] = 1;
			arPropIDs[1] = 16;   
			// Property IDs 1 and 16 label the two result columns in the order the query selects
			// them.
			IPTQueryResult spqrCommunities = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));
			return spqrCommunities;    
		}
		catch (Exception exc)
		{
			String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.QueryCommunitiesForGadget",
	                "lGadgetID", lGadgetID });
			logger.Warn(exc, described);
			throw XPException.GetInstance(described, exc);
		}
    }
    
    public int GetCommunityIDGivenPageID(int nPageID)
    {
		try
		{
			String strSQL = CommPkgSQL.GetQuery("COMMUNITYMANSQL_QUERY_COMMUNITY_ID_FROM_PAGE_ID");
			
			// Execute the query
			IOKDBCursor dbCursor = GetInternalSession().CreateCursor(strSQL);
			dbCursor.SetInt(0, nPageID);
			
			IOKDBResultSet result = dbCursor.Open(1);
			IOKDBRow dbRow;
			int nCommunityID = 0;
			
			if (result.IsEmpty())
			{
				ThrowException("Invalid Page ID.  Page does not exist or has been deleted.",
										  -2147467259);
			}
			else
			{
				dbRow = result.GetRow(0);
				nCommunityID = dbRow.GetInt("ObjectID");
			}
			
			return nCommunityID;
		}
		catch (Exception exc)
		{
			String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.GetCommunityIDGivenPageID",
	                "nPageID", nPageID });
			logger.Warn(exc, described);

			throw XPException.GetInstance(described, exc);
		}
    }

    public IPTQueryResult QueryMemberships()
    {
	    try
	    {
            String strSQL = CommPkgSQL.GetQuery("MYPAGES_COMMUNITY_QUERY_MEMBERSHIPS");
    
              synchronized (GetSynchronizeLock())
              {
            	  IOKDBCursor cursor = GetInternalSession().CreateCursor(strSQL);
		
            	  cursor.SetInt(0, GetInternalSession().GetSessionInfo().GetCurrentUserID());
                 cursor.SetInt(1, GetInternalSession().GetSessionInfo().GetCurrentUserID());
        
                 IOKDBResultSet result = cursor.Open(-1);
        
                 Object[][] portalResults = Global.InvertToPortalResultSet(result);
                 // The five property IDs label the columns in the order the query selects them: 16
                 // is NAME, 32 DESCRIPTION, 8 ISLOCALIZED and 1048576 SITEMAPROOTID.
                 int[] arPropIDs = new int[]{ 1, 16, 32, 8, 1048576 };
                 
                 PTLocalizedStrings.LocalizeColumnInArray(portalResults, 512, 0, 3, 1, 2, GetInternalSession());
    
                 return new PTQueryResult( arPropIDs, portalResults );
             }  
	    }
	    catch (Exception exc)
	    {
	        String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.QueryMemberships" });
	        logger.Warn(exc, described);
	  
	        throw XPException.GetInstance(described, exc);
	    }
    }

    public IPTQueryResult QueryAvailableCommunities() 
    {
	    try
	    {
            String strSQL = CommPkgSQL.GetQuery("MYPAGES_COMMUNITY_QUERY_AVAILABLE");
    
            synchronized (GetSynchronizeLock())
            {
            	InternalSession internalSession = GetInternalSession();
                int nUserID = internalSession.GetSessionInfo().GetCurrentUserID();
                IOKDBCursor cursor = internalSession.CreateCursor(strSQL);
		
                // The query takes both the negated and the plain user ID
                cursor.SetInt(0, -nUserID);
                cursor.SetInt(1, nUserID);
                cursor.SetInt(2, -nUserID);
                cursor.SetInt(3, nUserID);
    
                IOKDBResultSet result = cursor.Open(-1);
                // Format the query result
                Object[][] portalResults = Global.InvertToPortalResultSet(result);
                // Column order here is NAME, ISLOCALIZED, then property 1, in the order of the
                // query's select list.
                int[] arPropIDs = new int[] { 16, 8, 1 };
    
                PTLocalizedStrings.LocalizeColumnInArray(portalResults, 512, 2, 1, 0, internalSession);
                
                return new PTQueryResult(arPropIDs, portalResults);
            }   
	    }
	    catch (Exception exc)
	    {
			String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.QueryAvailableCommunities" });
			logger.Warn(exc, described);
			
			throw XPException.GetInstance(described, exc);
	    }
    }

    public void JoinCommunity(int communityID, int membershipType)
    {
	    try
	    {
            synchronized (GetSynchronizeLock())
            {
         	   PTCommunity.CheckIndividualCanJoinCommunity(communityID, GetInternalSession());
         	   // Joins with the negated current user ID and membership type 1.
         	   PTCommunity.InternalJoinCommunity(-GetInternalSession().GetSessionInfo().GetCurrentUserID(), communityID, 1, GetInternalSession());
            }
	    }
	    catch (Exception exc)
	    {
	        String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.JoinCommunity", 
	                                                                           "communityID", communityID, 
	                                                                           "membershipType", membershipType });
	        logger.Warn(exc, described);
	        
	        throw XPException.GetInstance(described, exc);
	    }
    }

    public void QuitCommunity(int communityID) 
    {
	    try
	    {
            synchronized (GetSynchronizeLock())
            {
            	PTCommunity.CheckIndividualCanQuitCommunity(communityID, GetInternalSession());
            	// Quits with the negated current user ID, the same key that joining uses.
            	PTCommunity.InternalQuitCommunity(-GetInternalSession().GetSessionInfo().GetCurrentUserID(), communityID, GetInternalSession());
            }
	    }
	    catch (Exception exc)
	    {
	        String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.QuitCommunity",
                    "communityID", communityID });
	        logger.Warn(exc, described);

	        throw XPException.GetInstance(described, exc);
	    }
    }

    public IPTQueryResult QueryMandatoryTabs()
    {
	    	try
	    	{
	    		XPDateTime xpdtTimeSinceUpdate = null;
	    		
	    		synchronized(s_objMandatoryTabsCache)
	    		{
	    			xpdtTimeSinceUpdate = new XPDateTime(XPSystem.GetCurrentTimeMilliSec()-s_xpdtMandatoryTabsLastUpdated.GetTimeInMilliSeconds());
	    		}
	    			
	    		// Rebuilds when the list is older than the end-user object cache timeout; with a
	    		// 300 second timeout the limit is 300000 ms. Threads that lose the race in
	    		// BuildMandatoryTabsMap return at once and keep using the current list.
	    		if (xpdtTimeSinceUpdate.GetTimeInMilliSeconds() > 1000*GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds)
			{
	    			BuildMandatoryTabsMap();
			}

			// Get this user's group IDs; the merge below expects them in ascending order
	    		Object[] arrGroups = (Object[])GetInternalSession().GetSessionInfo().GetCurrentUserGroupIDs();
	    		
			int nGroupCount = arrGroups.length;
			
			// Take a reference to the current list under the lock
			XPArrayList arrGroupsWithMandatoryTabs = null;
			
			synchronized(s_objMandatoryTabsCache)
			{
				// The list is replaced whole by BuildMandatoryTabsMap and never changed after it
				// is published. Holding this reference lets the walk below run without the lock.
				arrGroupsWithMandatoryTabs = s_arrGroupsWithMandatoryTabs;
			}
			
			IXPEnumerator groupEnumerator = arrGroupsWithMandatoryTabs.GetEnumerator();
			int nIndex = 0;
			MandatoryTabsObject objNewTab;
			int nCurrentGroupID;
			
			XPArrayList listMyMandatoryTabs = new XPArrayList();
			
			XPHashtable tablePreviouslyEncounteredCommunityIDs = new XPHashtable();
			
			boolean bMoveNext = groupEnumerator.MoveNext();
			
			// A merge walk that never steps back, so both lists must be sorted by ascending group
			// ID: the user's group IDs and s_arrGroupsWithMandatoryTabs. It stops once either list
			// runs out.
			while (bMoveNext && nIndex < nGroupCount)
			{
				objNewTab = (MandatoryTabsObject)groupEnumerator.GetCurrent();
				
				nCurrentGroupID = XPConvert.ToInteger(arrGroups[nIndex]);
				
				/*** Walk the mandatory tabs list and the user's groups side by side, ***/
				/*** advancing whichever has the lower group ID until they match.     ***/
				if (objNewTab.m_nGroupID > nCurrentGroupID)
				{
					bMoveNext = groupEnumerator.MoveNext();
				}
				else if (nCurrentGroupID > objNewTab.m_nGroupID)
				{
					// advance to the user's next group
					bMoveNext = true;
					
					nIndex = nIndex + 1;
				}
				else
				{
					// The group IDs match, so we need to output the record
					// (if we have not previously encountered a matching record)
					if (!tablePreviouslyEncounteredCommunityIDs.ContainsKey(new Integer(objNewTab.m_nCommunityID)))
					{
                        /*** The following code inserts the record into the arraylist, sorted by order ***/
                        /***  in which the mandatory tabs are to be returned                          ***/
						IXPEnumerator myMandTabsEnumerator = listMyMandatoryTabs.GetEnumerator();
						MandatoryTabsObject objCurrentTab = null;
						
						// Finds the first tab whose order is equal to or higher than the new one.
						// For orders [1,3,5], a new 3 stops at index 1 and gives [1,3new,3,5]. A
						// new 6 runs off the end, and the check below appends it.
						int nCurrIndex = -1;
						
						while (myMandTabsEnumerator.MoveNext())
						{
							nCurrIndex = nCurrIndex + 1;
							objCurrentTab = (MandatoryTabsObject)myMandTabsEnumerator.GetCurrent();
							
							if (objCurrentTab.m_nMandatoryTabOrder >= objNewTab.m_nMandatoryTabOrder)
								break;
						}
						
						// Only true when the list is still empty.
						if (null == objCurrentTab)	// add to end of list
						{
							listMyMandatoryTabs.Add(objNewTab);
						}
						else if (objCurrentTab.m_nMandatoryTabOrder < objNewTab.m_nMandatoryTabOrder)
						{
							// We need to insert after the last element in the list
							listMyMandatoryTabs.Add(objNewTab);
						}
						else	// insert before the first tab with an equal or higher order
						{
							listMyMandatoryTabs.Insert(nCurrIndex, objNewTab);
						}
						
						tablePreviouslyEncounteredCommunityIDs.PutElement(new Integer(objNewTab.m_nCommunityID), "");
					}
					
					// Only the tab cursor advances on a match, so every tab of the same group is
					// still compared with this group. A community reached through several groups
					// is output once, thanks to the hashtable.
					bMoveNext = groupEnumerator.MoveNext();
				}
			}
	    		    		
	    		// Now that we have the correct data set, let's put together a result set to return
			int nNumMandatoryTabs = listMyMandatoryTabs.GetSize();
			// Three columns, one row per tab: community ID, name, IsLocalized. They pair in order
			// with the property IDs below; 16 and 8 are NAME and ISLOCALIZED in the schema.
			Object[][] arrCommunityNames = new Object[3][];
			arrCommunityNames[0] = new Object[nNumMandatoryTabs];
			arrCommunityNames[1] = new Object[nNumMandatoryTabs];
			arrCommunityNames[2] = new Object[nNumMandatoryTabs];
			IXPEnumerator myMandTabsEnumerator2 = listMyMandatoryTabs.GetEnumerator();
			int i = 0;
			
			while (myMandTabsEnumerator2.MoveNext())
			{
				MandatoryTabsObject objTabs = (MandatoryTabsObject)myMandTabsEnumerator2.GetCurrent();
				arrCommunityNames[0][i] = new Integer(objTabs.m_nCommunityID);
				arrCommunityNames[1][i] = objTabs.m_strCommunityName;
				arrCommunityNames[2][i] = new Integer(objTabs.m_nIsLocalized);
				
				i += 1;
			}
			
			int[] arPropIDs;
			PTQueryResult qr;
			
			arPropIDs = new int[] { 1, 16, 8 };
			PTLocalizedStrings.LocalizeColumnInArray(arrCommunityNames, 512, 0, 2, 1, GetInternalSession());
			qr = new PTQueryResult(arPropIDs, arrCommunityNames);
			
	    		return qr;
	    	}
	    	catch (Exception exc)
	    	{
	    		String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.QueryMandatoryTabs" });
	    		logger.Warn(exc, described);
	    		
	    		throw XPException.GetInstance(described, exc);
	    	}
    }

    public void FlushMandatoryTabsCache()
    {
	    try
	    {
			// Checked hierarchically, so members of groups nested in group 1 pass as well.
			if (!PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
			{
				ThrowException("PTCommunityManager.FlushMandatoryTabsCache: FlushMandatoryTabsCache is restricted to members of the Administrators Group.", -2147024891);
			}
	    		
			// Only resets the timestamp. The rebuild happens on the next QueryMandatoryTabs call,
			// measured against INVALID_DATE.
			synchronized(s_objMandatoryTabsCache)
			{
				s_xpdtMandatoryTabsLastUpdated = Global.INVALID_DATE;
			}
	    }
	    catch (Exception exc)
	    {
	        String described = Global.DescribeFuncForError(exc, new Object[] { "PTCommunityManager.FlushMandatoryTabsCache" });
	        logger.Warn(exc, described);
	    
	        throw XPException.GetInstance(described, exc);
	    }
    }
    
    private void BuildMandatoryTabsMap()
    {
    	// Only one thread builds at a time. Any other caller returns without waiting and keeps
    	// reading the previous list.
    	synchronized(s_objMandatoryTabsBeingUpdated)
    	{
    		if (s_bIsTabsMapBeingUpdated)
    			return;
    			
    		s_bIsTabsMapBeingUpdated = true;
    	}
    	
    	try
    	{
    	XPArrayList arrNewList = new XPArrayList();
    	
    	/*** Build Mandatory Tabs Map Here ***/
		String strSQL = CommPkgSQL.GetQuery("MYPAGES_QUERY_GROUPS_WITH_MANDATORY_TABS");
    		
    	IOKDBCursor cursor = GetInternalSession().CreateCursor(strSQL);
			
		cursor.SetInt(0, 3);
		
		IOKDBResultSet resultSet = cursor.Open(-1);
		
		int i = 0;
		// Reads rows until GetRow returns null. An empty result publishes an empty list, and every
		// user then gets no mandatory tabs.
		IOKDBRow row = resultSet.GetRow(0);
		while (null != row)
		{
			int nGroupID = row.GetInt("GroupID");
			int nCommunityID = row.GetInt("ObjectID");
			int nMandatoryTabOrder = row.GetInt("MandatoryTabOrder");
			int nIsLocalized = row.GetInt("IsLocalized");
			String strName = row.GetString("Name");
			
			MandatoryTabsObject objTabs = new MandatoryTabsObject();
			objTabs.m_strCommunityName = strName;
			objTabs.m_nGroupID = nGroupID;
			objTabs.m_nCommunityID = nCommunityID;
			objTabs.m_nMandatoryTabOrder = nMandatoryTabOrder;
			objTabs.m_nIsLocalized = nIsLocalized;
			
			arrNewList.Add(objTabs);
			i = i + 1;
			row = resultSet.GetRow(i);
		}
		
		// The timestamp and the list are swapped together under the same lock the readers use, so
		// a reader never sees a new time paired with an old list.
		synchronized(s_objMandatoryTabsCache)
		{
			s_xpdtMandatoryTabsLastUpdated = new XPDateTime();
			s_arrGroupsWithMandatoryTabs = arrNewList;
		}
    	
    	}
    	finally
    	{
		synchronized(s_objMandatoryTabsBeingUpdated)
		{
			s_bIsTabsMapBeingUpdated = false;
		}
    	}
		
		logger.Info("Updated Mandatory Tabs Map");
    }
    
    private static class MandatoryTabsObject
    {
    	/**
    	 Here we create a private inner class to hold each of the mandatory tabs data elements, so that we don't need to 
    	 perform an expensive query on every Homepage
    	 */
    	public int m_nGroupID;
    	public int m_nCommunityID;
    	public int m_nMandatoryTabOrder;
    	public int m_nIsLocalized;
    	public String m_strCommunityName;
    }
    
	public OMSchema GetSchemaInfo()
	{
		return OMSCHEMA;
	}
	
    /**
     * Property IDs are single bits, so they can be combined into masks. Queries elsewhere in this
     * class use them as column IDs: 16 NAME, 8 ISLOCALIZED, 128 LASTMODIFIED, 1048576
     * SITEMAPROOTID.
     */
    private static class OMCommunitySchema extends OMSchema 
	{
		public OMCommunitySchema() 
		{
			OMCLASS_BEGIN(512, "PTCOMMUNITIES", "PTVCOMMUNITIES", "PTCOMMSECURITY");
			OM_SCHEMAPROP_LONG(4, "OWNERID");
			OM_SCHEMAPROP_STRING(16, "NAME"); 
			OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
			OM_SCHEMAPROP_DATE(64, "CREATED");
			OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
			OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
			OM_SCHEMAPROP_LONG(2048, "FOLDERID");
			OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
			OM_SCHEMAPROP_STRING(512, "LANG");
			// UUID is limited to 38 characters.
			OM_SCHEMAPROP_STRING(1024, "UUID", 38);
			OM_SCHEMAPROP_STRING(65536, "OWNERINFO");
			OM_SCHEMAPROP_LONG(524288, "COMMTEMPID");
			OM_SCHEMAPROP_LONG(8388608, "INHERITCOMMTEMP");
			OM_SCHEMAPROP_LONG(16777216, "DELETINGFOLDER");
			OM_SCHEMAPROP_LONG(131072, "MANDATORYTABORDER");
			OM_SCHEMAPROP_LONG(1048576, "SITEMAPROOTID");
			OM_SCHEMAPROP_LONG(4194304, "FOOTERID");
			OM_SCHEMAPROP_LONG(2097152, "HEADERID");
			OMCLASS_END();
		}
	}
    
  	// Static functions
	
    
    /**
	  * Delete all concept of community registered for a given user.
	  * nUserID	:	User whose info is to be deleted
	 */
	public static void DeleteAllConceptOfUser(int nUserID, InternalSession spIS, IOKDBTransaction vTransContext)
	{
		// Delete the user's community memberships
		IOKDBCommand spCommand = (spIS.CreateCommand(CommPkgSQL.GetQuery("MYPAGES_DEL_MY_COMMUNITIES_BY_USER")));
			
		// Memberships are keyed by the negated user ID
		spCommand.SetInt(0, -nUserID);		
		
		// Returns the number of deleted membership rows, which is only logged.
		int nAffected = spCommand.Execute(vTransContext);
		logger.Info("PTCommunityManager::DeleteAllConceptOfUser removed {0} community memberships for user {1}.", nAffected, nUserID);
	}
	
	
	/**
	  * Delete all concept of user registered for a given community.
	  * nCommID 	:	Community whose info is to be deleted
	 */
	public static void DeleteAllConceptOfCommunity(int nCommID, InternalSession spIS, IOKDBTransaction vTransContext)
	{
		// Delete community membership data for a community
        IOKDBCommand spCommand = (spIS.CreateCommand(CommPkgSQL.GetQuery("MYPAGES_DEL_MY_COMMUNITIES_BY_COMM")));

        // update the delete command with the parameters
        spCommand.SetInt(0, nCommID);
        
        int nAffected = spCommand.Execute(vTransContext);
		logger.Info("PTCommunityManager::DeleteAllConceptOfCommunity removed {0} community memberships for community {1}.", nAffected, nCommID);

	}
	
	public static void UpdatePortletAdminPreference(IPTGadget ptPortlet, String strPreferenceName, InternalSession spIS)
	{
		// Only these two preference names affect community styling, and only on gadgets with
		// alignment 3. Any other change leaves the caches alone.
		if ("Portal%u002dStyle".equals(strPreferenceName) || "Portal%u002dDisallowCommunityStyleSheetOverride".equals(strPreferenceName))
		{
			if (3 == ptPortlet.GetAlignment())
			{
	            // The gadget ID fills both parameters of the query.
	            IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_HEADER_GADGET"));
	            spCursor.SetInt(0, ptPortlet.GetObjectID());
	            spCursor.SetInt(1, ptPortlet.GetObjectID());
	            
	            IOKDBResultSet results = spCursor.Open(-1);
                
                for( int i = 0; i < results.GetNumRows(); i++ )
                {
                    // Drop the cached info of each community that uses this header gadget
                    CommunityInfoCache.CACHE_INSTANCE.RemoveObject( results.GetRow(i).GetInt("ObjectID") );
                }
			}
		}
	} 
}
