/*
 * Represents one portal page, either a user's own page or a page inside a community, and carries
 * out gadget placement and preference reads and writes for it. Init must run first: it records the
 * user, page and community IDs, picks the page type from whether the community ID is -1, and
 * checks the requested page against the session's page list or the community's page list, loading
 * the page name, type and ID from the matching row. Later calls read those fields under the lock
 * from GetSynchronizeLock, fetch SQL by query name from CommPkgSQL, bind positional parameters,
 * and write through database transactions or through the shared PrefsCache. The community-only
 * methods refuse My Page instances through NotImplementedFor. Every public method catches
 * exceptions, logs a description built by Global.DescribeFuncForError and rethrows through
 * XPException.GetInstance.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTMyPortal;
import com.lansadex.server.IPTMyPortalGadgetContent;
import com.lansadex.server.IPTPageInfo;
import com.lansadex.server.IPTPageManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.portlet.PTGadgetManager;

public class  PTMyPortal extends PTBase implements IPTMyPortal {
	/**
	 * Type codes for the two kinds of instance; Init sets m_nMyPortalType to exactly one of them,
	 * and the community-only methods compare against PT_MYPORTAL_TYPE_MYPAGE to refuse work.
	 */
	public static final int PT_MYPORTAL_TYPE_MYPAGE = 0x1;
	public static final int PT_MYPORTAL_TYPE_COMMUNITY = 0x2;

	/**
	 * Chosen once in Init from nCommunityID; it decides which SQL query, which preference scope
	 * and which error text each later method uses.
	 */
	protected int m_nMyPortalType;
	protected InternalSession m_InternalSession;
	protected int m_nUserID;
	/**
	 * Set directly by Init only for a non-zero request, then overwritten by GetSpecificPage with
	 * the ID found in the matched row, so after Init it holds the ID the page list reports.
	 */
	protected int m_nPageID;
	/**
	 * Kept as passed, including -1 for My Pages; GetCommunityID hides that value by returning 0
	 * outside community mode.
	 */
	protected int m_nCommunityID;
	protected XPDateTime m_dateCommunityPrefsLastModified;
	/**
	 * Set only by GetSpecificPage during Init, together with m_nPageType; both keep their defaults
	 * if no row was read.
	 */
	protected java.lang.String m_strPageName;
	protected int m_nPageType;
    /**
     * Shared by all instances and by the static ClearGadgetTopics; every public method logs its
     * failures here at warning level before rethrowing.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTMyPortal.class);

	/**
	 * Binds this object to a user, page and community and checks that the page is reachable,
	 * returning true when a row was loaded. A community ID of -1 selects My Page mode and any
	 * other value community mode; a page ID of 0 means take row 0 of the list. For example Init(7,
	 * 0, -1, s, null) reads the session's My Pages and loads row 0, while Init(7, 42, 5, s, info)
	 * scans info.QueryPages() for rows whose property 1 equals 42 and raises an error if none
	 * does.
	 */
	public boolean Init(
			int nUserID, int nPageID, int nCommunityID, InternalSession internalSession, IPTCommunityInfo communityInfo
	) 
	{
		try {
			// ------------------------------------------------------------------
			//Check assertions
			XPAssert.AssertArgumentNotNull("Cannot use a null internal session.", internalSession);

			// ------------------------------------------------------------------
			//Get MyPortal information	
			IPTQueryResult qrPages;

			// ------------------------------------------------------------------
			//Store values
			m_nUserID = nUserID;
			
			// A zero page ID is not stored here; GetSpecificPage fills m_nPageID from row 0
			// instead.
			if (0 != nPageID) {
				m_nPageID = nPageID;
			}
			m_nCommunityID = nCommunityID;
			// -1 is the only value that selects My Page mode, so a community ID of 0 still
			// produces a community instance.
			if (m_nCommunityID != -1) {
				m_nMyPortalType = PT_MYPORTAL_TYPE_COMMUNITY;
			}else {
				m_nMyPortalType = PT_MYPORTAL_TYPE_MYPAGE;
			}
			m_InternalSession = internalSession;
			
			// ------------------------------------------------------------------
			//Determine what kind o'result set to use
			boolean bIsValidPage = false;
			if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
				// My Page mode takes its page list from the session info rather than querying the
				// database here; community mode needs the caller's communityInfo instead.
				qrPages = m_InternalSession.GetSessionInfo().GetCurrentMyPages();
				//Make sure we could access the list o' pages
				if (null == qrPages) {
					ThrowException("*** ERROR *** Could not access the user's list of MyPages.", -2147467259);
				}
			}else {
				if (null == communityInfo) {
					ThrowException("*** ERROR *** Could not access the community.", -2147467259);
				}
				qrPages = communityInfo.QueryPages();
				
			}
			// ------------------------------------------------------------------
			//Determine whether this person has
			//access to the page he's being instantiated with.

			//If there aren't any pages in the list, make a decision
			if (0 < qrPages.RowCount()) {
				// -------------------------------------------------------
				//Check the list
				if (0 == nPageID) {
					//If we didn't specify a page, we're OK
					bIsValidPage = GetSpecificPage(qrPages, 0);
				}else {
					//We have to match it
					
					int nIndex;
					// Every row is visited and the loop does not stop at a match; each row whose
					// property 1 equals nPageID is loaded by GetSpecificPage, so if several rows
					// matched, the last one's name and type would remain.
					for (nIndex=0; nIndex < qrPages.RowCount(); nIndex++)
					{
						if (qrPages.ItemAsInt(nIndex, 1)==nPageID) {
							bIsValidPage = GetSpecificPage(qrPages, nIndex);
						}
					}

					// No match raises a mode-specific message and code, separating a missing My
					// Page from a community page the user cannot reach or that belongs to another
					// community.
					if (!(bIsValidPage)) {
						if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
							ThrowException("*** ERROR *** This User does not have a My Page with the ID " + nPageID, -2147199737);
						}else {
							ThrowException("*** ERROR *** The User does not have access to the Page with the ID " + nPageID + ", or this Page is not in this Community.", -2147199735);
						}
					}
				}

				
			}else {
				if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
					ThrowException("*** ERROR *** This User does not have any My Pages.", -2147199736);
				}else {
					ThrowException("*** ERROR *** The User does not have access to any of the Pages in the Community, or there are no Pages in this Community.", -2147199734);
				}
			}

			// With nPageID 0, a failure inside GetSpecificPage surfaces here as false rather than
			// as an exception, since that helper catches everything.
			return bIsValidPage;
		}catch(Exception exc)
		{
			// Arguments are passed as name and value pairs so the logged description shows what
			// the call was made with; the same pattern closes every public method below.
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.Init", "nUserID", nUserID, "nPageID", nPageID, "nCommunityID", nCommunityID, "internalSession", internalSession, "communityInfo", communityInfo});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Returns the stored community ID only in community mode; a My Page instance reports 0 even
	 * though Init stored -1 in m_nCommunityID.
	 */
	public int GetCommunityID() 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				if(m_nMyPortalType == PT_MYPORTAL_TYPE_COMMUNITY){
					return m_nCommunityID;
				}else return 0;
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.GetCommunityID"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Resolves the name through CommunityInfoCache on each call rather than from a field; a My
	 * Page instance gets the empty string without touching the cache.
	 */
	public java.lang.String GetCommunityName() 
	{
		try
		{
			
			String strCommName = "";
			// ------------------------------------------------------------------
			//Validate my page / community
			if (m_nMyPortalType == PT_MYPORTAL_TYPE_COMMUNITY) {
				LansadexObjectCacheEntry pDEntry = CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(
							m_nCommunityID, m_InternalSession);
				
				// A null cache entry is reported as an error before GetName is called on it.
				if (pDEntry == null) {
					ThrowException("*** Error *** Count not access community name", -2147467259);
				}
				strCommName = pDEntry.GetName(m_InternalSession); 
			}
			
			return strCommName; 
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.GetCommunityName"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Lists the gadgets on this page as a PTQueryResult. Community pages use the query named for
	 * page and template gadgets, which binds page ID and user ID twice in the order page, user,
	 * page, user; My Pages bind page and user once. The rows are turned into a portal result array
	 * by Global.InvertToPortalResultSet, name and description columns are localized through
	 * PTLocalizedStrings, and the array is wrapped with twelve property IDs.
	 */
	public IPTQueryResult QueryGadgets() 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				// ------------------------------------------------------------------
				//Build properties table
				int[] arPropIDs = new int[12];
				// Twelve property IDs handed to PTQueryResult together with the row array; the
				// second of them, 67108864, is also passed separately as that result's second
				// argument.
				arPropIDs[0]=1;
				arPropIDs[1]=67108864;
				arPropIDs[2]=16777216;
				arPropIDs[3]=16;
				arPropIDs[4]=32;
				arPropIDs[5]=8;
				arPropIDs[6]=2048;
				arPropIDs[7]=262144;
				arPropIDs[8]=524288;
				arPropIDs[9]=4194304;
				arPropIDs[10]=8388608;
				arPropIDs[11]=1073741824;
				// ------------------------------------------------------------------
				//Query
				
				String strSQL;
				// Bind positions count up from 0 so the community branch can append its second
				// page and user pair after the first.
				int nQueryParameter = 0;
				if (PT_MYPORTAL_TYPE_COMMUNITY == m_nMyPortalType) {
					strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGETS");
				}else {
					strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGETS");
				}
				IOKDBCursor pCursor = m_InternalSession.CreateCursor(strSQL);
				pCursor.SetInt(nQueryParameter++, m_nPageID);
				pCursor.SetInt(nQueryParameter++, m_nUserID);
				if (PT_MYPORTAL_TYPE_COMMUNITY == m_nMyPortalType) {
					pCursor.SetInt(nQueryParameter++, m_nPageID);
					pCursor.SetInt(nQueryParameter++, m_nUserID);
				}
				IOKDBResultSet resultSet = pCursor.Open(-1);
				Object arObjects[][] = Global.InvertToPortalResultSet(resultSet);
				// ------------------------------------------------------------------
				//Localize name and description
				PTLocalizedStrings.LocalizeColumnInArray(arObjects, 43, 0, 5,
						3, 4, m_InternalSession);
				// ------------------------------------------------------------------
				//Create result set across array
				return new PTQueryResult(arPropIDs, 67108864, arObjects, true);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.QueryGadgets"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Older entry point that places a gadget without a column argument. It refuses to run unless
	 * server config parameter 20 converts to true, then reads the gadget's property 524288 into
	 * customizability and adds it to column 0 when that value is 1, otherwise to column 1. For
	 * example a value of 2 sends the gadget to column 1. If the gadget query returns no rows,
	 * nothing is added and no error is raised.
	 */
	public void AddGadget(int nGadgetID)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
		                boolean bEnableLegacyMyPortalAccess = XPConvert.ToBoolean(
                                m_InternalSession.GetServerConfigParameter(20));
                
                    // The refusal message names AddGadgetEx as the replacement and the config
                    // value to set to 1 to allow this path.
                    if(!bEnableLegacyMyPortalAccess)
                    {
                        ThrowException("Attempted to access a no-longer-supported method for adding gadgets to " +
                                "the MyPage (AddGadget).  In 4.0, you must use the AddGadgetEx method.  " +
                                "To enable the legacy method for accessing the MyPortal, please set the server config " +
                                "value 'enable legacy MyPortal access' to true (1).", 
                                -2147467263);
                        
                    }
                
				// ------------------------------------------------------------------
				try {
					// QuerySingleObject returns a result set rather than an object, so the check
					// below covers both a null result and one with no rows.
					IPTQueryResult dResult = m_InternalSession.GetSession().GetGadgets().QuerySingleObject(nGadgetID );
					if (dResult != null && dResult.RowCount() > 0) {
						int customizability = dResult.ItemAsInt(0,524288);
                        if( customizability == 1 ) {
                        	AddGadgetEx(nGadgetID, 0 );
                        }
                        else  {
                        	AddGadgetEx(nGadgetID, 1);
                        }
						
					}
				}catch (Exception e) {
					// Any failure in the lookup or in AddGadgetEx, including an existing
					// subscription, reaches the caller as this generic could-not-open message.
					ThrowException("Add Gadget failed:  could not open gadget " + nGadgetID, -2147467259);
				}
                
                
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddGadget", "nGadgetID", nGadgetID});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Deletes one gadget from this page with a standalone command outside any transaction.
	 * Anything other than exactly one affected row, including zero when the gadget was not on the
	 * page, raises an error.
	 */
	public void RemoveGadget(int nGadgetID) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				// ------------------------------------------------------------------
				//Make sqls and run
				int nQueryParameter = 0;
				IOKDBCommand pCommand = m_InternalSession.CreateCommand(
						CommPkgSQL.GetQuery("PAGESQL_REMOVE_SINGLE_GADGET"));
				pCommand.SetInt(nQueryParameter++, nGadgetID);
				pCommand.SetInt(nQueryParameter++, m_nPageID);
				int nAffected =pCommand.Execute();
				if (nAffected != 1) {
					throw PTBase.ThrowExceptionStatic("Error executing SQL command.", -2147204860);
				}
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.RemoveGadget", "nGadgetID", nGadgetID});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Fetches the page info for this page from the page manager's cache, telling it whether this
	 * is a My Page, and returns that object's portlet content for the given app data, user
	 * interface ID and mode. Unlike most methods here it takes no lock.
	 */
	public IPTMyPortalGadgetContent QueryGadgetContent(
			Object objAppDataStateObject, java.lang.String strUserInterfaceID, 
			int nMode, boolean bReturnAllGadgets

    ) 
	{
		try
		{
            //Get an existing page info object
            IPTPageInfo pageInfo = ((IPTPageManager)m_InternalSession.GetSession().GetPages())
                .CachedOpenPageInfo(m_nPageID, (PT_MYPORTAL_TYPE_MYPAGE == m_nMyPortalType),
                                    true);
            
            //Forward to the pageInfo method
            return pageInfo.QueryPortletContent(objAppDataStateObject, strUserInterfaceID, nMode, 
                                                bReturnAllGadgets);
            
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.QueryGadgetContent", "objAppDataStateObject", objAppDataStateObject, "strUserInterfaceID",
				strUserInterfaceID, "nMode", nMode, "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Returns the ID loaded during Init, which for a request with page ID 0 is the first row's ID.
	 */
	public int GetPageID() 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				return m_nPageID;
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.GetPageID"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Holds the name read from the page row by GetSpecificPage; null until Init has loaded a row.
	 */
	public java.lang.String GetPageName() {
		try
		{
			synchronized(GetSynchronizeLock())
			{
				return m_strPageName;
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.GetPageName"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Fails on every call: the not-implemented exception raised inside the try is logged and
	 * rethrown like any other failure.
	 */
	public java.lang.String GetURL() 
	{
		try
		{
			throw ThrowException("Not implemented.", -2147467263);
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.GetURL"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}

	/**
	 * Returns the type read from the page row's property 67108864 during Init.
	 */
	public int GetPageType() {
		try
		{
			synchronized(GetSynchronizeLock())
			{
				return m_nPageType;
			}

		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.GetPageType"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Replaces the contents of one column of this page with the given gadgets in array order.
	 * Duplicate IDs are rejected before any database work. Inside one transaction the column is
	 * emptied, then each gadget with access level 3 or more is inserted with its array index as
	 * sort position; gadgets below that level are skipped and only logged. For example [10, 11,
	 * 12] with 11 inaccessible stores 10 at position 0 and 12 at position 2, leaving a gap. Any
	 * failure rolls back both the clear and the inserts.
	 */
	public void AssignGadgetsEx(int arrGadgetIDs[],
			int nGadgetColumn
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				// Checked before the transaction starts, so a rejected list never clears the
				// column.
				if(Global.HasDuplicates(arrGadgetIDs)){
					ThrowException("Error: list of gadgets must be unique.  Duplicates were found.", -2147467259);
				}
				
				// ------------------------------------------------------------------
				//Allocate transaction
				IOKDBTransaction objTransContext = null;
				try
				{
					// Clear and inserts share this transaction; committing only after the loop
					// means a failed insert cannot leave the column emptied.
					objTransContext = m_InternalSession.BeginTrans();
					//STEP I:  CLEAR ALL OF THE OLD GADGETS FROM THIS COLUMN

					ClearGadgetTopics(m_nPageID, nGadgetColumn, m_InternalSession, objTransContext);

					// ------------------------------------------------------------------
					//STEP II:  ADD NEW GADGETS TO THIS COLUMN

					int nSort;
					// One gadget manager serves every access check in the loop.
					PTGadgetManager objGadgetManager = new PTGadgetManager(m_InternalSession);
					for (nSort = 0; nSort < arrGadgetIDs.length; nSort++)
					{
						int nGadgetID = arrGadgetIDs[nSort];
						int nAccessLevel = objGadgetManager.CheckUserAccessToSingleObject(m_InternalSession, nGadgetID);
						// Same threshold as AddGadgetEx, but here a lower level skips the gadget
						// instead of failing the whole call.
						if (nAccessLevel >=  3 ) {
							int nQueryParameter = 0;
							// Parameter order of PAGESQL_INSERT_GADGET is sort position, column,
							// gadget ID, page ID, the same order AddGadgetEx binds.
							IOKDBCommand pCommand = m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_INSERT_GADGET"));
							pCommand.SetInt(nQueryParameter++, nSort);
							pCommand.SetInt(nQueryParameter++, nGadgetColumn);
							pCommand.SetInt(nQueryParameter++, nGadgetID);
							pCommand.SetInt(nQueryParameter++, m_nPageID);
							pCommand.Execute(objTransContext);
						}else if (logger.IsInfoEnabled()) {
							logger.Info("PTMyPortal.AssignGadgetsEx: skipping gadget {0} because this user does not have select access to the gadget.", nGadgetID);
						}
					}

					m_InternalSession.CommitTrans(objTransContext);
				}catch(Throwable exc)
				{
                    // Throwable is caught so errors as well as exceptions roll back; if BeginTrans
                    // itself failed, objTransContext is still null when passed here.
                    m_InternalSession.RollbackTrans(objTransContext);
					throw XPException.GetInstance(exc);
				}
				
				// Logs the length of the input array, which also counts gadgets the loop skipped.
				logger.Info("PTMyPortal.AddGadgetsEx.  Added {0} gadget topics for page {1} column {2}", arrGadgetIDs.length, m_nPageID, nGadgetColumn);
				// ------------------------------------------------------------------
				
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AssignGadgetsEx", "arrGadgetIDs", arrGadgetIDs, "nGadgetColumn", nGadgetColumn});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}		
	}
	
	/**
	 * Wraps one ID in a one-element array, so assigning a single gadget also clears every other
	 * gadget from that column.
	 */
	public void AssignGadgetsEx(
			int nGadgetID,
			int nGadgetColumn
    ) 
	{
		try
		{
			int[] arrGadgetIDs = new int[1];
			arrGadgetIDs[0] = nGadgetID;
			AssignGadgetsEx(arrGadgetIDs,  nGadgetColumn);
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AssignGadgetsEx", "nGadgetID", nGadgetID, "nGadgetColumn", nGadgetColumn});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}		
	}
	
	/**
	 * Appends one gadget at the end of a column of this page. It opens the gadget to confirm it
	 * exists, requires access level 3 or more, then in one transaction reads the highest sort
	 * position in that column and inserts the gadget one past it. For example positions 0, 1 and 4
	 * give 5; an empty result or a null maximum leaves -1 and the gadget gets position 0.
	 */
	public void AddGadgetEx(
			int nGadgetID,
			int nGadgetColumn
    ) 
	{
		try
		{
			// ------------------------------------------------------------------
			synchronized(GetSynchronizeLock())
			{
				// ------------------------------------------------------------------
				IPTGadget objGadget = (IPTGadget)m_InternalSession.GetSession().GetGadgets().Open(nGadgetID, false);
				// A null from Open means the gadget ID is unknown and is reported as an invalid
				// request before any access check.
				if ( null ==objGadget ) {
					ThrowException("Invalid request.  Gadget" + nGadgetID + " does not exist in the Lansadex system.", -2147024809);
				}
				
				// ------------------------------------------------------------------
				//Check for access
				PTGadgetManager objGadgetManager = new PTGadgetManager(m_InternalSession);
				
				int nAccessLevel = objGadgetManager.CheckUserAccessToSingleObject(m_InternalSession, nGadgetID);
				// Unlike AssignGadgetsEx, a lower access level fails the call instead of skipping
				// the gadget.
				if( nAccessLevel < 3 ) {
					ThrowException("PTMyPortal.AddGadgetEx: cannot add gadget " + nGadgetID	+ " because this user does not have select access to the gadget.", -2147024891);
				}
				// ------------------------------------------------------------------
				//Build transaction for adding new gadgets to this page
				IOKDBTransaction pTrans = null;
				try
				{
					pTrans = m_InternalSession.BeginTrans();
					// ------------------------------------------------------------------
					//Determine where to place new gadget
					IOKDBCursor pCursor = m_InternalSession.CreateCursor(CommPkgSQL.GetQuery("PAGESQL_QUERY_MAX_GADGET_TOPIC_POS"));
					pCursor.SetInt(0, m_nPageID);
					pCursor.SetInt(1, nGadgetColumn);
					IOKDBResultSet resultSet = pCursor.Open(pTrans, -1);
					Object v;
					// Starts at -1 so that 1 + nMaxTopicPos yields 0 for a column with no gadgets.
					int nMaxTopicPos = -1;
					if (!(resultSet.IsEmpty())) {
						v = resultSet.GetRow(0).GetColumn(0);
						if (null != v) {
							nMaxTopicPos = XPConvert.ToInteger(v);
						}
					}
					// ------------------------------------------------------------------
					//Add new gadget
					int nAffected =1;
					try {
						// ------------------------------------------------------------------
						int nQueryParameter = 0;
						IOKDBCommand pCommand = m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_INSERT_GADGET"));
						pCommand.SetInt(nQueryParameter++, 1+nMaxTopicPos);
						pCommand.SetInt(nQueryParameter++, nGadgetColumn);
						pCommand.SetInt(nQueryParameter++, nGadgetID);
						pCommand.SetInt(nQueryParameter++, m_nPageID);
						nAffected = pCommand.Execute(pTrans);
						if (nAffected != 1) {
							ThrowException("PTMyPortal.AddGadgetEx: Error executing SQL command.", -2147204860);
						}
					}catch(XPException exc)
					{
						// A changed count rethrows the SQL error unchanged; otherwise the insert
						// itself failed and is reported as an existing subscription, using the
						// gadget's name from the object opened above.
						if (nAffected != 1) {
							throw exc;
						}else {
							String strName=objGadget.GetName();
							ThrowException("Invalid request.  Already subscribed to gadget " + strName + ".", -2147203536);
						}
					}
					// ------------------------------------------------------------------
					m_InternalSession.CommitTrans(pTrans);
				}catch(Throwable exc){
                    // Rolls back the position read and the insert together, then rethrows through
                    // XPException.GetInstance for the outer handler to log.
                    m_InternalSession.RollbackTrans(pTrans);
					throw XPException.GetInstance(exc);
				}
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddGadgetEx", "nGadgetID", nGadgetID, "nGadgetColumn", nGadgetColumn});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Returns the requested gadget preferences for this user from PrefsCache: the user's own prefs
	 * for the gadget on a My Page, the user's prefs for the gadget within this community
	 * otherwise. GetSelectedPrefsFromArray picks the named entries out of the cached array.
	 */
	public Object[][] LookupGadgetSettings(
			int nGadgetID, String arrSettings[]

    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.PrefsCacheObj UC;
				if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
					UC = PrefsCache.INSTANCE.FindUserGadgetPrefs(m_nUserID, nGadgetID, m_InternalSession);
				}else {
					UC = PrefsCache.INSTANCE.FindUserGadgetCommPrefs(m_nUserID, nGadgetID, m_nCommunityID, m_InternalSession);
				}
				return PrefsCache.GetSelectedPrefsFromArray(UC.arrPrefs, arrSettings);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupGadgetSettings", "nGadgetID", nGadgetID, "arrSettings", arrSettings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * The single name is turned into a name array by PrefsCache.GetStringArrayFromObject and
	 * passed to the array overload, which takes the lock.
	 */
	public Object[][] LookupGadgetSettings(
			int nGadgetID, String strSetting 
    ) 
	{
		try
		{
			return LookupGadgetSettings(nGadgetID, PrefsCache.GetStringArrayFromObject(strSetting));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupGadgetSettings", "nGadgetID", nGadgetID, "strSetting", strSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Accepts any object PrefsCache.GetStringArrayFromObject can turn into a name array, then
	 * follows the same path as the other overloads.
	 */
	public Object[][] LookupGadgetSettings(int nGadgetID, Object settings)
	{
		try
		{
			return LookupGadgetSettings(nGadgetID, PrefsCache.GetStringArrayFromObject(settings));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupGadgetSettings", "nGadgetID", nGadgetID, "settings", settings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}	
	
	/**
	 * Same as AssignGadgetSettingsEx with bDeleteOldPrefs true, so every earlier pref of this user
	 * for the gadget in this scope is removed before the new ones are written.
	 */
	public void AssignGadgetSettings(
			int nGadgetID, Object arrSettings[][] 
    )
	{
		try
		{
			AssignGadgetSettingsEx(nGadgetID, arrSettings, true);
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AssignGadgetSettings", "nGadgetID", nGadgetID});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Writes a set of user preferences for one gadget. arrSettings holds two rows indexed by
	 * position: row 0 names, row 1 values, so arrSettings[0][2] and arrSettings[1][2] form one
	 * pair. Names are checked for empty and duplicate entries before any database work. In one
	 * transaction it then either deletes all of the user's prefs for the gadget in this scope, or,
	 * with bDeleteOldPrefs false, deletes each named pref just before re-adding it and leaves
	 * other names alone.
	 */
	public void AssignGadgetSettingsEx(
			int nGadgetID, Object arrSettings[][], boolean bDeleteOldPrefs 
         ) 
	{
		try
		{
			boolean bEmpty = false;
			//Check the args for empty parameters
			if (arrSettings==null || arrSettings[0].length == 0) {
				bEmpty = true;
			}
			// ------------------------------------------------------------------
			//If it's NOT empty, check the args for duplicates and non-string names
			XPArrayList arrNames = new XPArrayList();
			XPArrayList arrValues = new XPArrayList();
			if (!bEmpty) {
				XPHashtable tableCheckForDups = new XPHashtable();
				int nIndex;
				for (nIndex = 0; nIndex < arrSettings[0].length; nIndex++) {
					// Row 0 must hold Strings; the cast fails for any other type and the outer
					// catch wraps that failure.
					String strName = (String)arrSettings[0][nIndex];
					if ( null == strName  ||  strName.length() == 0 ) {
						ThrowException("Invalid empty name in array at column " + nIndex, -2147467259);
					}
					if (tableCheckForDups.ContainsKey(strName)) {
						// Duplicates are rejected rather than merged, so one name cannot be
						// written twice in the same call.
						ThrowException("Invalid duplicate preference name at column " + nIndex, -2147467259);
					}
					Object objValue = arrSettings[1][nIndex];
					arrNames.Add(strName);
					arrValues.Add(objValue);
					// Only the key matters here; the empty value simply marks the name as seen.
					tableCheckForDups.PutElement(strName, "");
				}
			}
			// ------------------------------------------------------------------
			//For the duration of this method, make the my page / my comm thread-safe
				synchronized(GetSynchronizeLock())
				{
				// ------------------------------------------------------------------
				//Start the transaction
				IOKDBTransaction pTrans = null;
				try
				{
					pTrans = m_InternalSession.BeginTrans();
					// ------------------------------------------------------------------
					// Delete all Preferences matching gadgetID
					int nQueryParameter = 0;
					// Bulk delete keyed on user and gadget; the last two parameters select the
					// scope, 512 with the community ID on community pages and 0 with 0 on My
					// Pages.
					if (bDeleteOldPrefs){
						IOKDBCommand pCommand = m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_GADGETID"));
						pCommand.SetInt(nQueryParameter++, m_nUserID);
						pCommand.SetInt(nQueryParameter++, nGadgetID);
						
						if (m_nMyPortalType == PT_MYPORTAL_TYPE_COMMUNITY) {
							pCommand.SetInt(nQueryParameter++, 512);
							pCommand.SetInt(nQueryParameter++, m_nCommunityID);
						}else {
							pCommand.SetInt(nQueryParameter++, 0);
							pCommand.SetInt(nQueryParameter++, 0);
						}
						pCommand.Execute(pTrans);
					}
					// ------------------------------------------------------------------
					//Now, execute a for loop which runs through the settings and sets them
					//After! Wiping all of the old extraneous settings away.
					int nIndex;
					// Each value is stored as a string with its type code from
					// Global.GetVariantObjectType, so the recorded type follows the runtime class
					// of the value.
					for (nIndex = 0; nIndex < arrNames.GetSize(); nIndex++) {
						// Without the bulk delete, each name is removed just before it is
						// re-added, so an existing pref of the same name is replaced rather than
						// left beside the new one.
						if (!bDeleteOldPrefs) {
							if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
								PrefsCache.INSTANCE.DeleteUserGadgetPref(m_nUserID, nGadgetID, (String)arrNames.GetElement(nIndex), m_InternalSession, pTrans);
							}else {
								PrefsCache.INSTANCE.DeleteUserGadgetCommPref(m_nUserID, nGadgetID, m_nCommunityID, (String)arrNames.GetElement(nIndex), m_InternalSession, pTrans);
							}
						}
						if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
							PrefsCache.INSTANCE.AddUserGadgetPref(m_nUserID, nGadgetID, (String)arrNames.GetElement(nIndex), XPConvert.ToString(arrValues.GetElement(nIndex)), Global.GetVariantObjectType(arrValues.GetElement(nIndex)), false, m_InternalSession, pTrans);
						}else {
							PrefsCache.INSTANCE.AddUserGadgetCommPref(m_nUserID, nGadgetID, m_nCommunityID, (String)arrNames.GetElement(nIndex), XPConvert.ToString(arrValues.GetElement(nIndex)), Global.GetVariantObjectType(arrValues.GetElement(nIndex)), false, m_InternalSession, pTrans);
						}
					}
					// ------------------------------------------------------------------
					//Commit changes
					m_InternalSession.CommitTrans(pTrans);
				}catch(Throwable exc)
				{
                    // The failure is logged here and again by the outer catch, so one failure
                    // appears twice in the log.
                    m_InternalSession.RollbackTrans(pTrans);
                    logger.Warn("Caught exception in PTMyPortal.AssignGadgetSettingsEx: " + 
                        XPException.ExceptionToString(exc));
					throw XPException.GetInstance(exc);
				}
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AssignGadgetSettingsEx", "nGadgetID", nGadgetID, "bDeleteOldPrefs", new Boolean(bDeleteOldPrefs)});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Deletes one named gadget pref through PrefsCache with no transaction, in the user scope on a
	 * My Page or the user-in-community scope otherwise.
	 */
	public void RemoveGadgetSetting(
			int nGadgetID, java.lang.String strSettingName 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				if (m_nMyPortalType == PT_MYPORTAL_TYPE_MYPAGE) {
					PrefsCache.INSTANCE.DeleteUserGadgetPref(m_nUserID, nGadgetID, strSettingName, m_InternalSession, null);
				}else {
					PrefsCache.INSTANCE.DeleteUserGadgetCommPref(m_nUserID, nGadgetID, m_nCommunityID, strSettingName, m_InternalSession, null);
				}
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.RemoveGadgetSetting", "nGadgetID", nGadgetID, "strSettingName", strSettingName});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	/**
	 * Personal prefs are looked up by user ID only, so the same values come back on a My Page and
	 * on a community page.
	 */
	public Object[][] LookupPersonalSettings(
			String arrSettings[] 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.PrefsCacheObj UC = PrefsCache.INSTANCE.FindUserPrefs(m_nUserID, m_InternalSession);
				return PrefsCache.GetSelectedPrefsFromArray(UC.arrPrefs, arrSettings);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupPersonalSettings", "arrSettings", arrSettings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}

	/**
	 * Converts the single name with PrefsCache.GetStringArrayFromObject and reuses the array
	 * overload, which takes the lock.
	 */
	public Object[][] LookupPersonalSettings(String strSetting) 
	{
		try
		{
			return LookupPersonalSettings(PrefsCache.GetStringArrayFromObject(strSetting));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupPersonalSettings", "strSetting", strSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public Object[][] LookupPersonalSettings(Object settings) 
	{
		try
		{
			return LookupPersonalSettings(PrefsCache.GetStringArrayFromObject(settings));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupPersonalSettings", "settings", settings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Each typed overload stores the value as a string along with a type code: 3 for int, 8 for
	 * String, 7 for XPDateTime and 5 for double; all pass true and no transaction.
	 */
	public void AddPersonalSetting(
			String strPersonalSetting, int nValue  
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting, XPConvert.ToString(nValue), 3, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddPersonalSetting", "strPersonalSetting", strPersonalSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public void AddPersonalSetting(
			String strPersonalSetting, String strValue 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting,strValue, 8, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddPersonalSetting", "strPersonalSetting", strPersonalSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public void AddPersonalSetting(
			String strPersonalSetting, XPDateTime dtValue 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting, XPConvert.ToString(dtValue), 7, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddPersonalSetting", "strPersonalSetting", strPersonalSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	public void AddPersonalSetting(
			String strPersonalSetting, double dblValue 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.INSTANCE.AddUserPref(m_nUserID, strPersonalSetting, XPConvert.ToString(dblValue), 5, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddPersonalSetting", "strPersonalSetting", strPersonalSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	//Dispatches to the typed overload matching the runtime type of the value
	public void AddPersonalSetting(String strPersonalSetting, Object objValue)
	{
		try
		{
			// Integer, Double, String and XPDateTime are accepted; null goes to the String
			// overload through XPConvert.ToString, and other classes such as Long or Float are
			// rejected with an invalid-argument error.
			if (    objValue instanceof Integer ) {
				AddPersonalSetting(strPersonalSetting, XPConvert.ToInteger(objValue));
			}else if(  objValue instanceof Double)  {	
				AddPersonalSetting(strPersonalSetting, XPConvert.ToDouble(objValue) );
			}else if(   objValue == null || objValue instanceof String) {
                AddPersonalSetting(strPersonalSetting, XPConvert.ToString(objValue) );
			}else if( objValue instanceof XPDateTime ) {	
				AddPersonalSetting(strPersonalSetting,  (XPDateTime) objValue );
			}else {
				ThrowException("PTMyPortal.AddPersonalSetting: Invalid argument type.", -2147024809);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddPersonalSetting", "strPersonalSetting", strPersonalSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	/**
	 * Deletes by user and name with no transaction, so the delete is not grouped with any other
	 * change.
	 */
	public void RemovePersonalSetting(java.lang.String strPersonalSetting) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				PrefsCache.INSTANCE.DeleteUserPref(m_nUserID, strPersonalSetting, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.RemovePersonalSetting", "strPersonalSetting", strPersonalSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Community-wide prefs are looked up by community ID only; NotImplementedFor rejects My Page
	 * instances before the cache is touched.
	 */
	public Object[][] LookupCommunitySettings(
			String arrSettings[] 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);
				// ------------------------------------------------------------------
				PrefsCache.PrefsCacheObj UC = PrefsCache.INSTANCE.FindCommPrefs(m_nCommunityID, m_InternalSession);
				return PrefsCache.GetSelectedPrefsFromArray(UC.arrPrefs, arrSettings);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupCommunitySettings", "arrSettings", arrSettings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public Object[][] LookupCommunitySettings(java.lang.String strSetting) 
	{
		try
		{
			// Checked here as well as in the array overload, so a My Page call fails before its
			// argument is converted.
			NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);
			return LookupCommunitySettings(PrefsCache.GetStringArrayFromObject(strSetting));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupCommunitySettings", "strSetting", strSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public Object[][] LookupCommunitySettings(java.lang.Object settings) 
	{
		try
		{
			NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);
			return LookupCommunitySettings(PrefsCache.GetStringArrayFromObject(settings));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupCommunitySettings", "settings", settings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Uses the same type codes as the personal overloads, 3, 8, 7 and 5, keyed by community
	 * instead of user; the logged description puts a placeholder in place of the value.
	 */
	public void AddCommunitySetting(
			String strCommunitySetting, int nValue 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.INSTANCE.AddCommPref(m_nCommunityID, strCommunitySetting, XPConvert.ToString(nValue), 3, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "nValue", "[NOT TRACED]"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}

	public void AddCommunitySetting(String strCommunitySetting, String strValue)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.INSTANCE.AddCommPref(m_nCommunityID, strCommunitySetting, XPConvert.ToString(strValue), 8, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "strValue", "[NOT TRACED]"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	public void AddCommunitySetting(
			String strCommunitySetting, XPDateTime dtValue 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.INSTANCE.AddCommPref(m_nCommunityID, strCommunitySetting, XPConvert.ToString(dtValue), 7, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "dtValue", "[NOT TRACED]"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	public void AddCommunitySetting(String strCommunitySetting, double dblValue) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.INSTANCE.AddCommPref(m_nCommunityID, strCommunitySetting, XPConvert.ToString(dblValue), 5, true, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "dblValue", "[NOT TRACED]"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	
	/**
	 * Same type dispatch as AddPersonalSetting with an Object value, but the page type is checked
	 * first so a My Page call fails before the value is inspected.
	 */
	public void AddCommunitySetting(String strCommunitySetting, Object objValue) 
	{
		try
		{
			NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);
			if (objValue instanceof Integer) {
				AddCommunitySetting(strCommunitySetting, XPConvert.ToInteger(objValue));
			}else if( objValue instanceof Double) {	
				AddCommunitySetting(strCommunitySetting, XPConvert.ToDouble(objValue));
			}else if( objValue== null || objValue instanceof String) {
				AddCommunitySetting(strCommunitySetting, XPConvert.ToString(objValue));
			}else if( objValue instanceof XPDateTime ) {	
				AddCommunitySetting(strCommunitySetting, (XPDateTime)objValue);
			}else {
				ThrowException("PTMyPortal.AddCommunitySetting: Invalid argument type.", -2147024809);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "objValue", "[NOT TRACED]"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}	
	
	/**
	 * Deletes by community and name with no transaction, after the same page type check as the
	 * other community methods.
	 */
	public void RemoveCommunitySetting(java.lang.String strCommunitySetting) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.INSTANCE.DeleteCommPref(m_nCommunityID, strCommunitySetting, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.RemoveCommunitySetting", "strCommunitySetting", strCommunitySetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Reads the shared prefs for a gadget in this community, looked up by gadget and community but
	 * not by the current user, unlike LookupGadgetSettings.
	 */
	public Object[][] LookupCommunityGadgetSettings(
			int nGadgetID, java.lang.String arrSettings[] 
	) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.PrefsCacheObj UC = PrefsCache.INSTANCE.FindCommGadgetPrefs(nGadgetID, m_nCommunityID, m_InternalSession);
				// ------------------------------------------------------------------
				return PrefsCache.GetSelectedPrefsFromArray(UC.arrPrefs, arrSettings);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupCommunityGadgetSettings", "nGadgetID", nGadgetID, "arrSettings", arrSettings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public Object[][] LookupCommunityGadgetSettings(
			int nGadgetID, java.lang.String strSetting 
	)
	{
		try
		{
			NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
			// Converts the name and reuses the array overload, which repeats the page type check
			// under the lock.
			return LookupCommunityGadgetSettings(nGadgetID, PrefsCache.GetStringArrayFromObject(strSetting));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupCommunityGadgetSettings", "nGadgetID", nGadgetID, "strSetting", strSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	public Object[][] LookupCommunityGadgetSettings(
			int nGadgetID, java.lang.Object settings 
    ) 
	{
		try
		{
			NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
			return LookupCommunityGadgetSettings(nGadgetID, PrefsCache.GetStringArrayFromObject(settings));
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.LookupCommunityGadgetSettings", "nGadgetID", nGadgetID, "settings", settings});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Same as AssignCommunityGadgetSettingsEx with bDeleteOldPrefs true, replacing all shared
	 * prefs for the gadget in this community.
	 */
	public void AssignCommunityGadgetSettings(
			int nGadgetID, Object arrSettings[][] 
    ) 
	{
		try
		{
			AssignCommunityGadgetSettingsEx(nGadgetID, arrSettings, true);
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AssignCommunityGadgetSettings", "nGadgetID", nGadgetID, "arrSettings", "[NOT TRACED]"});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	
	/**
	 * Community-wide counterpart of AssignGadgetSettingsEx: same two-row array layout and
	 * validation, same choice between deleting all prefs or one name at a time, but the prefs are
	 * written through the community gadget methods of PrefsCache with no user ID. The gadget is
	 * opened first, and its result is not kept.
	 */
	public void AssignCommunityGadgetSettingsEx(int nGadgetID, Object arrSettings[][], boolean bDeleteOldPrefs) 
	{
		try
		{
			// ------------------------------------------------------------------
			//STEP I:  validate the gadget
			NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
			m_InternalSession.GetSession().GetGadgets().Open(nGadgetID, false);
			// ------------------------------------------------------------------
			boolean bEmpty = false;
			//Check the args for empty parameters
			if (arrSettings==null || arrSettings[0].length ==0) {
				bEmpty = true;
			}
			// ------------------------------------------------------------------
			//If it's NOT empty, check the args for duplicates and non-string names
			XPArrayList arrNames = new XPArrayList();
			XPArrayList arrValues = new XPArrayList();
			if( !bEmpty ) {
				XPHashtable tableCheckForDups = new XPHashtable();
				int nIndex;
				for (nIndex = 0; nIndex < arrSettings[0].length; nIndex++) {
					String strName = (String) arrSettings[0][nIndex];
					if ( null == strName  ||  strName.length() == 0 ) {
						ThrowException("Invalid empty name in array at column " + nIndex, -2147467259);
					}
					if (tableCheckForDups.ContainsKey(strName) ) {
						ThrowException("Invalid duplicate preference name at column " + nIndex, -2147467259);
					}
					Object objValue = arrSettings[1][nIndex];
					arrNames.Add(strName);
					arrValues.Add(objValue);			
					tableCheckForDups.PutElement(strName, "");
				}
			}			// ------------------------------------------------------------------
						//For the duration of this method, make the my page / my comm thread-safe
			synchronized(GetSynchronizeLock()){
				// ------------------------------------------------------------------
				//Start the transaction
				IOKDBTransaction pTrans = null;
				try
				{
					pTrans = m_InternalSession.BeginTrans();
					// ------------------------------------------------------------------
						// Delete all Preferences matching gadgetID
					int nQueryParameter = 0;
					if (bDeleteOldPrefs){
						IOKDBCommand pCommand = m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_GADGETID"));			
						// Community (shared) settings are stored with user ID 0 for this community.
						pCommand.SetInt(nQueryParameter++, PrefsCache.EMPTY_USER_ID);
						pCommand.SetInt(nQueryParameter++, nGadgetID);
						// Scope parameters take the same community form AssignGadgetSettingsEx
						// uses on community pages, 512 plus the community ID.
						pCommand.SetInt(nQueryParameter++, 512);
						pCommand.SetInt(nQueryParameter++, m_nCommunityID);
						pCommand.Execute(pTrans);
					}
					// ------------------------------------------------------------------
						//Now, execute a for loop which runs through the settings and sets them
						//After! Wiping all of the old extraneous settings away.
					int nIndex;
					// With bDeleteOldPrefs false only the names in the array are replaced; other
					// shared prefs for the gadget survive.
					for(nIndex =0 ; nIndex < arrNames.GetSize(); nIndex++){
						if (!bDeleteOldPrefs)
							PrefsCache.INSTANCE.DeleteCommGadgetPref(nGadgetID, m_nCommunityID, (String) arrNames.GetElement(nIndex), m_InternalSession, pTrans);
						PrefsCache.INSTANCE.AddCommGadgetPref(nGadgetID, m_nCommunityID, (String) arrNames.GetElement(nIndex),
								XPConvert.ToString(arrValues.GetElement(nIndex)), Global.GetVariantObjectType(arrValues.GetElement(nIndex)), false, m_InternalSession, pTrans);
					}
					// ------------------------------------------------------------------
						//Commit changes
					m_InternalSession.CommitTrans(pTrans);
				}catch(Throwable exc)
				{
					// Rolls back the bulk delete and every add together, so a failed add leaves
					// the earlier shared prefs in place.
					m_InternalSession.RollbackTrans(pTrans);
					throw XPException.GetInstance(exc);
				}
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.AssignCommunityGadgetSettingsEx", "nGadgetID", nGadgetID, "arrSettings", "[NOT TRACED]", "bDeleteOldPrefs", new Boolean(bDeleteOldPrefs)});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}	
	}
	

	/**
	 * Removes one shared pref for the gadget in this community with no transaction; My Page
	 * instances are refused first.
	 */
	public void RemoveCommunityGadgetSetting(
			int nGadgetID, String strCommunityGadgetSetting 
    ) 
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				NotImplementedFor(PT_MYPORTAL_TYPE_MYPAGE);	
				PrefsCache.INSTANCE.DeleteCommGadgetPref(nGadgetID, m_nCommunityID, strCommunityGadgetSetting, m_InternalSession, null);
			}
		}catch(Exception exc)
		{
			String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortal.RemoveCommunityGadgetSetting", "nGadgetID", nGadgetID, "strCommunityGadgetSetting", strCommunityGadgetSetting});
			logger.Warn(exc,description);
			throw XPException.GetInstance(description,exc);
		}
	}
	
	/**
	 * Copies name from property 16, type from property 67108864 and ID from property 1 of row
	 * nIndex into the fields. Any Throwable is caught and turned into false, and fields already
	 * assigned before the failure keep their new values.
	 */
	private boolean GetSpecificPage(IPTQueryResult qrPages, int nIndex) {
		try
		{
			m_strPageName = qrPages.ItemAsString(nIndex, 16);
			m_nPageType = qrPages.ItemAsInt(nIndex, 67108864);
			m_nPageID = qrPages.ItemAsInt(nIndex, 1);
			return true;
		}catch(Throwable exc)
		{
			return false;
		}
	}
	
	/**
	 * Raises a not-implemented error when this instance is of the given type; the community
	 * methods pass PT_MYPORTAL_TYPE_MYPAGE so only community instances get through.
	 */
	private void NotImplementedFor(int myPortalType) {
		if (m_nMyPortalType == myPortalType) {
			throw ThrowException("Not implemented for this my portal type: " + myPortalType, -2147467263);
		}
	}

	/**
	 * Builds the gadget list for this page, optionally narrowed to gadgets tied to one user
	 * interface ID. With bReturnAllGadgets or an empty ID the plain ID queries are chosen;
	 * otherwise the user interface variants take an extra LIKE pattern. Parameters bind as page,
	 * user and optional pattern, and community mode repeats that group. strUserInterfaceID must
	 * not be null, since equals is called on it before anything else.
	 */
	private  IPTQueryResult QueryGadgetContentHelper(java.lang.String strUserInterfaceID, boolean bReturnAllGadgets ) 
	{
		String strSQL;
		int nQueryParameter = 0;
		XPStringBuilder sbUserInterfaceArg = new XPStringBuilder();
		if (bReturnAllGadgets || strUserInterfaceID.equals("") ) {
			if (PT_MYPORTAL_TYPE_COMMUNITY == m_nMyPortalType) {
				strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS");
			}else {
				strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGET_IDS");
			}
		}else {
			if (PT_MYPORTAL_TYPE_COMMUNITY == m_nMyPortalType) {
				strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE");
			}else {
				strSQL = CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE");
			}
			XPStringBuilder xpsbUserInterfaceID = new XPStringBuilder();
			// The ID is escaped for LIKE first and then wrapped as %<id>%, so the pattern matches
			// stored text that contains the escaped ID between angle brackets anywhere in it.
			Global.PrepareLIKEStringParam(strUserInterfaceID,  false,xpsbUserInterfaceID);
			sbUserInterfaceArg.Append("%");
			sbUserInterfaceArg.Append("<");
			sbUserInterfaceArg.Append(xpsbUserInterfaceID.ToString());
			sbUserInterfaceArg.Append(">");
			sbUserInterfaceArg.Append("%");
		}
		IOKDBCursor pCursor = m_InternalSession.CreateCursor(strSQL);
		pCursor.SetInt(nQueryParameter++, m_nPageID);
		pCursor.SetInt(nQueryParameter++, m_nUserID);
		// The negation of the branch condition above, so a pattern is bound only when a user
		// interface query was chosen.
		if (!bReturnAllGadgets && !strUserInterfaceID.equals("")) {
			pCursor.SetString(nQueryParameter++, sbUserInterfaceArg.ToString());
		}
		if (PT_MYPORTAL_TYPE_COMMUNITY == m_nMyPortalType) {
			pCursor.SetInt(nQueryParameter++, m_nPageID);
			pCursor.SetInt(nQueryParameter++, m_nUserID);
			if( !bReturnAllGadgets && !strUserInterfaceID.equals("") ) {
				pCursor.SetString(nQueryParameter++, sbUserInterfaceArg.ToString());
			}
		}
		IOKDBResultSet rsMyPortalGadgetIDs = pCursor.Open(-1);
		// ------------------------------------------------------------------
		Object arGadgetIDs[][] = Global.InvertToPortalResultSet(rsMyPortalGadgetIDs);
		// ------------------------------------------------------------------


		int[] arPropIDs = new int[10];
		// Ten IDs; compared with QueryGadgets this list includes 128 and omits 32, 2048 and
		// 262144, and 67108864 is again passed separately to PTQueryResult.
		arPropIDs[0] = 1;
		arPropIDs[1] = 67108864;
		arPropIDs[2] = 16777216;
		arPropIDs[3] = 128;
		arPropIDs[4] = 16;
		arPropIDs[5] = 8;
		arPropIDs[6] = 524288;
		arPropIDs[7] = 4194304;
		arPropIDs[8] = 8388608;
		arPropIDs[9] = 1073741824;
		PTLocalizedStrings.LocalizeColumnInArray(arGadgetIDs, 43,
				0, 5, 4, 
				m_InternalSession);
		return new PTQueryResult(arPropIDs, 67108864, arGadgetIDs, true);
	}	
	
	/**
	 * Session preferences go to the session info object rather than to PrefsCache, so they are
	 * keyed by neither page nor community, and this method takes no lock.
	 */
	public void AddSessionPreference( java.lang.String strSessionPreference, java.lang.String strValue)
	{
        try
        {
            m_InternalSession.GetSessionInfo().AddSessionPreference(strSessionPreference, strValue);
        }catch(Exception exc)
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortalGadgetInfo.AddSessionPreference", "strSessionPreference", strSessionPreference});
            logger.Warn(exc,description);
            throw XPException.GetInstance(description,exc);
        }
	}

	/**
	 * Removes from the same session info store that AddSessionPreference writes to.
	 */
	public void RemoveSessionPreference( java.lang.String strSessionPreference)//Short name of the preference (no whitespace).
    {
        try
        {
            m_InternalSession.GetSessionInfo().RemoveSessionPreference(strSessionPreference);
        }catch(Exception exc)
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortalGadgetInfo.RemoveSessionPreference", "strSessionPreference", strSessionPreference});
            logger.Warn(exc,description);
            throw XPException.GetInstance(description,exc);
        }
	}
	
	/**
	 * Returns the two-dimensional String array from the session info as is, with no page or
	 * community filtering.
	 */
	public java.lang.String[][] LookupSessionPreferences(java.lang.String[] astrPreferenceNames)
    {
        try
        {
            return m_InternalSession.GetSessionInfo().LookupSessionPreferences(astrPreferenceNames);
        }catch(Exception exc)
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortalGadgetInfo.LookupSessionPreferences", "astrPreferenceNames", astrPreferenceNames});
            logger.Warn(exc,description);
            throw XPException.GetInstance(description,exc);
        }
        
    }
    
	/**
	 * Single-name form that returns the same two-dimensional shape as the array form.
	 */
	public java.lang.String[][] LookupSessionPreference( java.lang.String strSessionPreferenceName)//Short name of the preference (no whitespace).
    {
        try
        {
            return m_InternalSession.GetSessionInfo().LookupSessionPreference(strSessionPreferenceName);
        }catch(Exception exc)
        {
            String description = Global.DescribeFuncForError(exc, new Object[]{"PTMyPortalGadgetInfo.LookupSessionPreference", "strSessionPreferenceName", strSessionPreferenceName});
            logger.Warn(exc,description);
            throw XPException.GetInstance(description,exc);
        }
    }
    
	/**
	 * Deletes every gadget in one column of one page. It is static and depends only on its
	 * arguments; AssignGadgetsEx passes its open transaction so the delete rolls back with the
	 * inserts. The query text goes through Global.ReplaceTokens with an empty replacement before
	 * use, and the count of removed rows is logged at info level.
	 */
	private static void ClearGadgetTopics(int nPageID, int nGadgetColumn, InternalSession IS, IOKDBTransaction trans) {
		int nQueryParameter = 0;
		IOKDBCommand pCommand = IS.CreateCommand(Global.ReplaceTokens(CommPkgSQL.GetQuery("PAGESQL_DEL_GADGETS_FROM_COLUMN"), ""));
		pCommand.SetInt(nQueryParameter++, nPageID);
		pCommand.SetInt(nQueryParameter++, nGadgetColumn);
		int nAffected = pCommand.Execute(trans);
		logger.Info("PTMyPortal.ClearGadgetTopics removed {0} gadgets for page {1} column {2}.", nAffected, nPageID, nGadgetColumn);
	}
	
}
