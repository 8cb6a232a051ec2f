package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTPageContainer;
import com.lansadex.server.IPTPageInfo;
import com.lansadex.server.IPTPageManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Shared page logic for containers. Subclasses supply the folder, the page limit, the queries and
 * the access checks. Every method that changes pages or reads them for GetPage holds
 * GetSynchronizeLock().
 */
public abstract class PTBasePageContainer extends PTBasePreferencesContext implements IPTPageContainer
{
    // Static Variables
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTBasePageContainer.class);

    // Methods
    // Constructor
    public PTBasePageContainer(IInternalManagedObjectServerContext serverContext, InternalSession session)
    {
        super(serverContext, session);
    }

    // Abstract methods

    /**
	 * Retrieve the maximum number of pages allowed for this container
	 *
	 *@return max number of pages allowed
	 */
	protected abstract int GetMaxPages();

	/**
	 * Retrieves the folder ID for this community's pages
	 *
	 *@return folder ID
	 */
	protected abstract int GetPageFolderID();

	/**
	 * Query for a single pages with the given PageID. If no such pages exists, and empty resultset is returned.
	 * This query will return rows based on the user's privileges in the page container.
	 *
	 *@see com.lansadex.server.impl.core.InternalSession#CreateCursor
	 *@param nPageID PageID to query
	 *@return results of the PageID query
	 */
	protected abstract IOKDBResultSet QuerySinglePage(int nPageID);

	/**
	 * Query the pages in the page container.
	 * This query will return rows based on the user's privileges in the page container.
	 *
	 *@see com.lansadex.server.impl.core.InternalSession#CreateCursor
	 *@return all pages owned by the community
	 */
	protected abstract IOKDBResultSet QueryAllPages();

	/**
	 * Returns whether this user has edit access to the page container
	 *
	 *@see com.lansadex.server.common.PTAccess1Literals#PTACCESS_WRITE
	 *@return true if the current user has edit access to the page container
	 */
	protected abstract boolean HasEditAccess();

    /**
     * Check if the user has select access to page
     *
     *@param PageID to check select access
     * @return boolean
     */
    protected abstract boolean HasSelectAccessToPage(int nPageID);

	/**
	 * Throw an access denied exception for a page and return that exception
	 *
	 *@see com.lansadex.server.impl.core.Global#ThrowNoACLException
	 */
	protected abstract PTException ThrowNoACLToPageException(int nPageID);

	/**
	 * Perform a cache update of the page container's data
	 *
	 *@param spTC
	 *@see com.lansadex.server.impl.core.LansadexObjectCache
	 *@see com.lansadex.server.impl.core.InternalSession#CreateCommand
	 */
	protected abstract void UpdatePageContainerCache(IOKDBTransaction spTC);

	/**
	 * Creates a new page in the community/folder
	 *
	 *@param nFolderID FolderID of the page to create be created
	 *@param strPageName name of the page
	 *@param nPageType page type
	 *@param nPageTemplateID page template ID
	 *@param bInheritPageTemp nInherit page format from page template
	 *@param bNotDeletable make the page non-deletable
	 *@param spInternalSession InternalSession to use
	 *@return returns the ObjectID of the newly created page
	 */
	protected static int InternalCreatePage(int nFolderID, String strPageName, int nPageType,
								  int nPageTemplateID, boolean bInheritPageTemp,
								  boolean bNotDeletable, InternalSession spInternalSession)
	{
        // create the new page
        PTPageManager ptPages = new PTPageManager(spInternalSession);
		// The page template ID is set and its defaults applied before the name, type and flags are
		// set, so those arguments replace any values the template supplied.
		IPTPage ptPage = (IPTPage)ptPages.Create(nFolderID);
        // set the page template id
        ptPage.SetPageTemplateID(nPageTemplateID);
        ptPage.SetDefaultsFromPageTemplate(nPageTemplateID);
		// set the InheritPageTemplate flag
        ptPage.SetInheritPageTemplate(bInheritPageTemp);
		// set the page name
        ptPage.SetName(strPageName);
		// set the page type
        ptPage.SetPageType(nPageType);
        ptPage.SetNotDeletable(bNotDeletable);

        // Store runs before UnlockObject, and the ID is read afterwards so it belongs to the
        // stored page.
        ptPage.Store();
		ptPage.UnlockObject();

		int nPageID = ptPage.GetObjectID();
		return nPageID;
	}

    /**
     * Update the cache for the container object that the folder belongs to.
     *
     *@param nFolderID FolderID in container folder
     *@param spIS in InternalSession
     *@param spTC in IOKDBTransaction
     */
    public static void InternalUpdateContainerCache(int nFolderID, InternalSession spIS, IOKDBTransaction spTC)
    {
        // The sign of the folder ID selects the container kind. A positive ID updates a community
        // cache, a negative ID clears the session's my-pages cache, and 0 does nothing.
        if (0 < nFolderID)
        { // folderID > 0 (community folder)
            // grab the community ID of the community containing the folder
            IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("PAGECONTAINERSQL_GET_COMMUNITYID_FROM_FOLDER"));
  	    	spCursor.SetInt(0, nFolderID);
  		    // The lookup runs inside the caller's transaction, so it sees that transaction's
  		    // uncommitted changes.
  		    IOKDBResultSet spRS = spCursor.Open(spTC, 1);

            // If no community owns the folder, no cache is updated and no error is raised.
            if (!spRS.IsEmpty())
                PTCommunity.UpdateCommunityCache(512, spRS.GetRow(0).GetInt("ObjectID"), spIS, spTC);

        }
        else if (0 > nFolderID) // folderID < 0 (myportal folder)
        {
			spIS.GetSessionInfo().ClearCurrentMyPagesCache();
        }
    }

    /**
     * Find the class ID and object ID for the object owning the folder.
     *
     *@param nFolderID FolderID of the container folder
     *@return int[] int array of ClassID and ObjectID
     */
    public static int[] GetContainerFromFolder(int nFolderID, InternalSession spIS)
    {
        int nContainerClassID = PTPage.GetPageContainerClassID(nFolderID);
        int nObjectID;

        // For class 518, the object ID is the folder ID with its sign flipped, e.g. folder -7
        // gives object 7, and no query is run.
        if (nContainerClassID == 518)
            nObjectID = -nFolderID;
        else {
 			IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("PAGECONTAINERSQL_GET_COMMUNITYID_FROM_FOLDER"));
			spCursor.SetInt(0, nFolderID);

		    IOKDBResultSet spResult = spCursor.Open(1);
            // If no community owns the folder, the result is {0, 0}, not an exception.
            if (spResult.IsEmpty())
                return new int[] { 0, 0};

            nObjectID = spResult.GetRow(0).GetInt("ObjectID");
        }
        return new int[] { nContainerClassID, nObjectID };
    }
    /**
     * Check whether the container folder can accommodate 'impending' number of pages
     *
     *@param nFolderID FolderID to check
     *@param nMaxPages max pages
     * @return boolean
     */
    private static boolean PageContainerIsFull(int nFolderID, int nMaxPages, InternalSession internalSession){
		// A limit of -1 means unlimited and skips the count query.
		if (-1 != nMaxPages) {
			IOKDBCursor spCursor = internalSession.CreateCursor(CommPkgSQL.GetQuery("PAGECONTAINERSQL_QUERY_PAGE_COUNT"));
			spCursor.SetInt(0, nFolderID);
			IOKDBResultSet countPages = spCursor.Open(1);
			int lPageCount = countPages.GetRow(0).GetInt(0);

			// The container is full once the count reaches the limit. For example, a limit of 10
			// with 10 pages is full, and a limit of 0 is always full.
			if ( nMaxPages <= lPageCount)
				return true;
			else
				return false;
		}
     	else
        	return false;
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#AddPage(java.lang.String, int, int, int)
     */
    public int AddPage(String strPageName, int nPageType, int nPageTemplateID, int nFromCommunityTemplate)
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // Only the value 1 makes the page non-deletable; every other value leaves it
                // deletable.
                boolean bNotDeletable = 1 == nFromCommunityTemplate ? true : false;

                // Template ID 0 means no template, so no template access check runs. Otherwise an
                // access level below 3 is rejected.
                if (0 != nPageTemplateID) {
                        PTPageTemplateManager pobjmgr = new PTPageTemplateManager(GetInternalSession());
                        int lAccess = pobjmgr.CheckUserAccessToSingleObject(GetInternalSession(), nPageTemplateID);
                        if (lAccess < 3)
                            throw ThrowException("You do not have permission to select the page template that you are creating this page from.",
                                -2147205086);
                }

                // check if the page container is full
                if (PageContainerIsFull(GetPageFolderID(), GetMaxPages(), GetInternalSession()))
                    throw ThrowException("AddPage failed because this page container already has the maximum " +
                                          "allowed number of pages.", -2147467259);

                // check access
                if (!HasEditAccess())
                    throw ThrowException("You do not have permission to edit this page container.",-2147205086);

                // create the new page
                int nPageID = 0;
                // Pages added here always inherit the page template.
                nPageID = InternalCreatePage(GetPageFolderID(), strPageName, nPageType, nPageTemplateID,
                                             true, bNotDeletable, GetInternalSession());

                // update the parent's cache
                IOKDBTransaction vTransContext = null;
                try {
                    // The page is stored before this transaction begins, so rolling the
                    // transaction back undoes only the cache update, and the new page remains.
                    vTransContext = GetInternalSession().BeginTrans();
                    UpdatePageContainerCache(vTransContext);
                    GetInternalSession().CommitTrans(vTransContext);
                }
                catch (Throwable exc) {
                    GetInternalSession().RollbackTrans(vTransContext);
                    throw XPException.GetInstance(exc);
                }
                GetInternalSession().AuditMsg(GetClassID(),
                                              GetObjectID(),
                                              GetName(),
                                              1,
                                              "Page '" + nPageID + "' is being added to page container '" + GetName() + "'.");
                logger.Info("PTBasePageContainer::AddPage: Added page {0} to page container {1}.", nPageID,GetObjectID());

                return nPageID;
            }
        }
        catch (Exception exc) {
            // Every failure, including the permission and limit errors above, is logged and
            // rethrown wrapped with the call's arguments.
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] {"PTBasePageContainer.AddPage", "strPageName", strPageName,
                                                              "nPageType", new Integer(nPageType), "nPageTemplateID",
                                                              new Integer(nPageTemplateID), "nFromCommunityTemplate",
                                                              new Integer(nFromCommunityTemplate)});
            logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#AddPage(java.lang.String, int)
     */
    public int AddPage(String strPageName, int nPageType)
    {
        // pass on to the four argument function
        return AddPage(strPageName, nPageType, 0, 0);
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#RemovePage(int)
     */
    public void RemovePage(int nPageID)
    {
        try {
            synchronized (GetSynchronizeLock()) {
                // check access
                if (!HasEditAccess())
                    throw ThrowException("You do not have permission to edit this page container.", -2147205086);

                // verify that the page belongs to the community, and that the user has correct access
                if (HavePageOwnership(nPageID)) {
                    // delete the page
                    GetSession().GetPages().Delete(nPageID);

                    // refresh the cache
                    IOKDBTransaction vTransContext = null;
                    try {
                        vTransContext = GetInternalSession().BeginTrans();
                        UpdatePageContainerCache(vTransContext);
                        GetInternalSession().CommitTrans(vTransContext);
                    }
                    catch (XPException exc) {
                        GetInternalSession().RollbackTrans(vTransContext);
                        throw XPException.GetInstance(exc);
                    }
                    logger.Info("PTPageContainer::RemovePage: removed page {0} from page container {1}.",nPageID, GetObjectID());
                }
                else {
                    ThrowException("RemovePage failed because page " + nPageID + " is not owned by the current page " +
                                    "container or the user did not have sufficient access to the page.",
                                    -2147205086);
                }
            }
        }
        catch (Exception exc) {
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] {"PTBasePageContainer.RemovePage", "nPageID", new Integer(nPageID)});
            logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#AssignPages(int)
     */
    public void AssignPages(int nPageID)
    {
        try {
            // Wraps the single ID in an array so it follows the same ownership and ordering rules
            // as the array form.
            int arPageIDValue [] = { nPageID };
            AssignPages(arPageIDValue);
        }
        catch (Exception exc) {
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] {"PTBasePageContainer.AssignPages", "nPageID", new Integer(nPageID)});
            logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#AssignPages(int[])
     */
    public void AssignPages(int[] arPageIDs)
    {
        try {
            synchronized (GetSynchronizeLock()) {

                // make sure that the assigned list of pages is unique
                if (Global.HasDuplicates(arPageIDs))
                    ThrowException("Error: list of pages must be unique. Duplicates were found.", -2147467259);

                // update topics
                IOKDBTransaction vTransContext = null;
                try {
                    vTransContext = GetInternalSession().BeginTrans();
                    // All updates share one transaction, so one unowned page rolls back every
                    // position change. Pages not listed keep their old order, and an empty array
                    // commits without changes.
                    for (int ii = 0; ii < arPageIDs.length; ii++) {
                        int nPageID = arPageIDs[ii];

                        // verify that the page belongs to the container and that the user has correct access to the page
                        if (HavePageOwnership(nPageID)) {
                            // update the topic position to the current index
                            int lQueryParameter = 0;
                            IOKDBCommand spCommand =
                                GetInternalSession().CreateCommand(
                                    CommPkgSQL.GetQuery("PAGECONTAINERSQL_UPDATE_PAGE_ORDER"));
                            // Each page's order becomes its index in the array; for {12, 7}, page
                            // 12 gets 0 and page 7 gets 1.
                            spCommand.SetInt(lQueryParameter++, ii);
                            spCommand.SetInt(lQueryParameter++, nPageID);
                            spCommand.Execute(vTransContext);
                        }
                        else {
                            ThrowException("AssignPages failed because page " + nPageID + " is not owned by the current page " +
                                            "container or the user did not have sufficient access to the page.",
                                            -2147205086);
                        }
                    }
                    // commit the transactions
                    GetInternalSession().CommitTrans(vTransContext);
                }
                catch (Throwable exc) {
                    GetInternalSession().RollbackTrans(vTransContext);
                    throw XPException.GetInstance(exc);
                }
                logger.Info("PTPageContainer::AssignPages. Updated page topics for this page container.");
            }
        }
        catch (Exception exc) {
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] {"PTBasePageContainer.AssignPages", "arPageIDs", arPageIDs});
            logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#QueryPages(int)
     */
    public IPTQueryResult QueryPages(int nPageID)
    {
        try {
            IOKDBResultSet spResultSet;
			boolean bIsOrdered = false;

			// query for a single page or all pages (based on the argument)
			if (0 != nPageID) {
				spResultSet = QuerySinglePage(nPageID);
	            if (spResultSet.IsEmpty())
	                throw ThrowException("You do not have access to page " + nPageID + ".", -2147467259); 
			}
			else {
				spResultSet = QueryAllPages();
				// Only the all-pages result is marked as ordered.
				bIsOrdered = true;
			}

			// convert to portal result
            Object[][] arResult = Global.InvertToPortalResultSet(spResultSet);

            // property IDs of the result columns
            int[] PagePropTypes = new int[9];
            // Entry i is the property ID of result column i. This order must stay in step with the
            // columns returned by the subclass queries.
            PagePropTypes[0] = 1;
            PagePropTypes[1] = 16;
            PagePropTypes[2] = 67108864;
            PagePropTypes[3] = 134217728;
            PagePropTypes[4] = Integer.MIN_VALUE;
            PagePropTypes[5] = 536870912;
            PagePropTypes[6] = 268435456;
            PagePropTypes[7] = 32;
            PagePropTypes[8] = 8;

            // Localize the names for the page if applicable.
	        PTLocalizedStrings.LocalizeColumnInArray(arResult,
	        		514,
	        		0,
	        		8,
	        		1,
	        		7,
	        		GetInternalSession() );

	        
            // construct query result object to return to user
			return new PTQueryResult(PagePropTypes, 268435456, arResult, bIsOrdered);
        }
        catch (Exception exc) {
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] {"PTBasePageContainer.QueryPages", "nPageID", new Integer(nPageID)});
            logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }

    /* (non-Javadoc)
     * @see com.lansadex.server.IPTPageContainer#GetPage(int)
     */
    public IPTPageInfo GetPage(int nPageID)
    {
        try {
            synchronized (GetSynchronizeLock()) {
				// Cached path for the global page
				if (51 == nPageID) {
					GlobalPageInfo globalPageInfo = (GlobalPageInfo)((IPTPageManager)GetSession().GetPages()).CachedOpenPageInfo(nPageID,false,false);
					globalPageInfo.SetContainer(GetClassID(),GetObjectID());
					return globalPageInfo;
                }

				// Verify access to the page
                boolean bContainsPage = false;
                // Membership is checked against the full page list, which holds only pages the
                // user can see.
                IPTQueryResult qrPages = QueryPages(0);
				

				if (0 < qrPages.RowCount()) {
					// is this a specific page open or the default page?
					if (0 != nPageID) {
						// this is a specified page, so we must validate that container contains the specified page ID, and that the user has correct access to it
						int nNumPages = qrPages.RowCount();
						for (int ii = 0; ii < nNumPages; ii++) {
							// Column 1 of the page list holds the page ID.
							if (nPageID == qrPages.ItemAsInt(ii, 1)) {
								bContainsPage = true;
								break;
							}
						}
					}
					else {
						// this is the default page; grab the first page in the default collection
						nPageID = qrPages.ItemAsInt(0, 1);
						bContainsPage = true;
					}
				}
				else {
					// A container with no visible pages fails here, reported against page 0.
					ThrowNoACLToPageException(0);  // none specified
				}
                if (!bContainsPage)
                    ThrowNoACLToPageException(nPageID);


                // get the requested page from the cache
                IPTPageInfo pageInfo = ((IPTPageManager)GetSession().GetPages()).CachedOpenPageInfo(nPageID,518 == GetClassID(),true);
                return pageInfo;
            }
        }
        catch (Exception exc) {
            String errorMessage = Global.DescribeFuncForError(exc, new Object[] {"PTBasePageContainer.GetPage", "nPageID", new Integer(nPageID)});
            logger.Warn(exc, errorMessage);
            throw XPException.GetInstance(errorMessage, exc);
        }
    }


	// returns TRUE if the given page is owned by the container and the user has
	// select access to it, FALSE otherwise
	protected boolean HavePageOwnership(int nPageID)
	{
		// grab the page by specifying the page ID. If the user does not have ownership
		// of the page, no results will be retrieved
		IPTQueryResult qrPage = QueryPages(nPageID);
		// Zero rows are reached only when nPageID is 0 and no pages are visible; for a nonzero ID,
		// QueryPages throws instead of returning an empty result.
		if (0 == qrPage.RowCount())
		{
			return false;
		}

		return true;
	}

}
