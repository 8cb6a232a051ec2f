/*
 * Persists and runs a saved search. It holds a search request and query taken from the session,
 * copies their settings into plain fields, and rebuilds the request and query from those fields
 * after loading. RefreshSettings pulls the live state into the fields before Serialize or Export
 * writes them. SetupSearchRequestAfterSerialization pushes the fields back and creates the query
 * after Serialize or Import reads them, and again whenever SearchAsUser or FollowupSearch run
 * under an impersonated session. Mutators and the search methods take the object's synchronize
 * lock, and public methods log failures and rethrow them wrapped in XPException.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetTemplate;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.IPTPropertyFilterClauses;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.IPTPropertyFilterStatement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSavedSearch;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.NullServerContext;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTFilter;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

/**
 * Object of class ID 33 that also supports migration export and import. The private fields below
 * are the persisted form of the search, while m_spSearchRequest and m_spSearchQuery are the live
 * form the search runs on; the two must be kept in step through RefreshSettings and
 * SetupSearchRequestAfterSerialization.
 */
public class PTSnapshotQuery extends PTBaseObject
	implements IPTSavedSearch, IPTMigratable
{
	/**
	 * Row holder used only by PerformUpgrade: one group ID and access level read from a
	 * publication's security rows. They are buffered so the ACL can be applied once the new saved
	 * search has been created.
	 */
	public static class ACLSet
	{

		public int UserGroupID;
		public int AccessLevel;

		public ACLSet()
		{
		}
	}

	/**
	 * Lazily takes a fresh request from the current session on first call and keeps it for later
	 * calls. If obtaining it throws, the inner catch logs a warning and returns null instead of
	 * throwing, so callers must handle a null result; the outer wrapping covers only failures
	 * outside that block, such as obtaining the lock.
	 */
	public IPTSearchRequest GetSearchRequest()
	{
		IPTSearchRequest ppSearchRequest = null;
		try
		{
			synchronized (GetSynchronizeLock())
			{
				try
				{
					if (null == m_spSearchRequest)
					{
						IPTSession spIPTSession = GetInternalSession().GetSession();
						m_spSearchRequest = (IPTSearchRequest)spIPTSession.GetSearchRequest();
					}
				}
				catch (Exception e)
				{
					s_LogSrv.Warn("*** Server exception: " + e.getMessage());
					return null;
				}
				ppSearchRequest = m_spSearchRequest;
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.GetSearchRequest"
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return ppSearchRequest;
	}

	/**
	 * RefreshSettings copies settings from the new request into the fields only when a query is
	 * already held. When the query is set afterwards, as PerformUpgrade does, the fields are
	 * filled later by the RefreshSettings call inside Serialize or Export.
	 */
	public void SetSearchRequest(IPTSearchRequest ppSearchRequest)
	{
		synchronized(GetSynchronizeLock())
		{
			m_spSearchRequest = ppSearchRequest;
			RefreshSettings();
			SetDirty(true);
		}
	}

	/**
	 * There is no lazy creation here: with no request or no query it raises error 0x80044000,
	 * which the catch below logs and rethrows wrapped. Queries come from a request's
	 * CreateBasicQuery or CreateAdvancedQuery, as SetupSearchRequestAfterSerialization does after
	 * loading.
	 */
	public IPTSearchQuery GetSearchQuery()
	{
		IPTSearchQuery ppSearchQuery = null;
		try
		{
			if(null == m_spSearchRequest || null == m_spSearchQuery)
			{
				ThrowException("An existing search query was not found for this object.  New search queries must be created through a Search Request object", 0x80044000);
			}
			ppSearchQuery = m_spSearchQuery;
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.GetSearchQuery"
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return ppSearchQuery;
	}

	/**
	 * Only stores the reference and marks the object dirty; settings are read from the query
	 * later, when RefreshSettings runs during store or export.
	 */
	public void SetSearchQuery(IPTSearchQuery ppSearchQuery)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				m_spSearchQuery = ppSearchQuery;
				SetDirty(true);
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.SetSearchQuery", "ppSearchQuery", ppSearchQuery
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Returns the held array itself without taking the lock. Entries are Integer IDs when set
	 * through SetReturnProps or Import, and whatever the property bag produced after Serialize
	 * loads them.
	 */
	public Object[] GetReturnProps()
	{
		Object returnPropsSet[] = null;
		try
		{
			returnPropsSet = m_vsaReturnProps;
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.GetReturnProps"
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return returnPropsSet;
	}

	/**
	 * Boxes the int IDs into Integer objects so they share the Object[] form of the other ID
	 * arrays. A null argument stores null, which lets RefreshSettings take return properties from
	 * the request on the next store.
	 */
	public void SetReturnProps(int _aReturnProps[])
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				m_vsaReturnProps = CopyToObjectArray(_aReturnProps);
				SetDirty(true);
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.SetReturnProps", "_aReturnProps", _aReturnProps
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Runs the stored search with another user's rights. Only callers whose current user is in
	 * group 1, checked through the group hierarchy, may do so; others get an error whose text asks
	 * for an administrator.
	 */
	public IPTSearchResponse SearchAsUser(int lUserID)
	{
		IPTSearchResponse ppResponse = null;
		try
		{
			if(PTUser.IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
			{
				IPTSearchRequest TempRequest = null;
				IPTSearchQuery TempQuery = null;
				// The live request and query are swapped for ones built under the impersonated
				// session and put back in the finally block. Holding the lock for the whole swap
				// keeps other threads from seeing or storing the temporary pair.
				synchronized(GetSynchronizeLock())
				{
				IPTSession spSession = GetInternalSession().DangerousImpersonateUserLight(lUserID);
				TempRequest = m_spSearchRequest;
				TempQuery = m_spSearchQuery;
				try
				{
				// A request from the impersonated session starts without this object's settings,
				// so SetupSearchRequestAfterSerialization re-applies the stored fields to it and
				// builds a query on it.
				m_spSearchRequest = spSession.GetSearchRequest();
				SetupSearchRequestAfterSerialization();
				// SetupSearchRequestAfterSerialization has already built m_spSearchQuery from the
				// filter or the simple string; when a filter object is held, the query is built
				// again from that filter against the new request.
				if(null != m_spFilter)
				{
					m_spSearchQuery = m_spSearchRequest.CreateAdvancedQuery(m_spFilter);
				}
				ppResponse = m_spSearchRequest.Search(m_spSearchQuery);
				}
				finally
				{
				// Restoring even on failure keeps the object's own request and query, which
				// Serialize and Export read, apart from the impersonated session.
				m_spSearchRequest = TempRequest;
				m_spSearchQuery = TempQuery;
				}
				}
			} else
			{
				ThrowException("IPTSearchResponse:SearchAsUser: Must be an administrator", 0x80070005);
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.SearchAsUser", "lUserID", new Integer(lUserID)
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return ppResponse;
	}

	/**
	 * Creates a gadget from template 1 in this object's admin folder to show the search results,
	 * named after this saved search, and returns the new gadget's object ID. It requires
	 * m_vsaReturnProps to be set: with a null array the display-field loop fails, and the
	 * exception is logged and rethrown as XPException.
	 */
	public int StoreResultPortlet(String bstrTitle, int type, boolean bSimple)
	{
		// Stays empty in this method, so PARAMETERICS is written as an empty string.
		String parametericString = "";
		int plPortletID = 0;
		try
		{
			IPTGadget spGadget = null;
			IPTServerContext spSCGadget = null;
			IPTSession spSession = GetInternalSession().GetSession();
			IPTGadgetTemplate spObjectToClone = (IPTGadgetTemplate)spSession.GetGadgetTemplates().Open(1, false);
			spGadget = spObjectToClone.CreateGadgetInstance(spSession, GetAdminFolderID(), 0);
			spGadget.SetName(GetName());
			spGadget.SetDescription("");
			spGadget.SetGadgetType(type);
			// bSimple selects alignment 1 and otherwise 2; the value is handed to the gadget
			// unchanged.
			spGadget.SetAlignment(bSimple ? 1 : 2);
			IPTAdminSettings ptAdminSettings = (IPTAdminSettings)spGadget;
			ptAdminSettings.AddAdminGadgetSetting("SRCHTITLE", bstrTitle);
			ptAdminSettings.AddAdminGadgetSetting("PARAMETERICS", parametericString);
			// Builds a comma list with the suffix c after each ID. Return props {1, 2, 4} give
			// "1c,2c,4c", and an empty array gives an empty string.
			XPStringBuilder sbDisplayFlds = new XPStringBuilder();
			for(int i = 0; i < m_vsaReturnProps.length; i++)
			{
				if(i > 0)
				{
					sbDisplayFlds.Append(",");
				}
				Object id = m_vsaReturnProps[i];
				sbDisplayFlds.Append(id).Append("c");
			}

			ptAdminSettings.AddAdminGadgetSetting("DISPLAYFLDS", sbDisplayFlds.ToString());
			spSCGadget = (IPTServerContext)spGadget;
			// The gadget's ACL is emptied first and then merged from this saved search's ACL, so
			// the gadget ends up with this object's entries instead of whatever it started with.
			IPTAccessList ptPortletAcls = spSCGadget.GetACL();
			ptPortletAcls.ClearCompletely();
			ptPortletAcls.AggressiveMerge(GetServerContext().GetACL());
			// Locks only when the gadget reports lock state 0, then stores it; the unlock runs in
			// both cases.
			if(0 == spSCGadget.GetLockState())
			{
				spSCGadget.LockObject();
			}
			spSCGadget.Store();
			spSCGadget.UnlockObject();
			// After storing, the pair 80 and this object's ID is set as the gadget's property
			// reference data, as a 2x1 array with 80 in row 0 and the ID in row 1.
			IPTObjectProperties properties = spGadget.GetObjectProperties();
			Object propdata[][] = new Object[2][1];
			propdata[0][0] = new Integer(80);
			propdata[1][0] = new Integer(GetServerContext().GetObjectID());
			properties.SetPropertyRefData(propdata);
			plPortletID = spSCGadget.GetObjectID();
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.StoreResultPortlet", "bstrTitle", bstrTitle, "type", new Integer(type), "bSimple", new Boolean(bSimple)
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return plPortletID;
	}

	/**
	 * Requires subscriptions to be enabled. An ID already in the list is not added again, so
	 * SubscribeUser alone never creates duplicates; the object is marked dirty either way.
	 */
	public void SubscribeUser(int lUserID)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				if(!m_bSubscribeEnabled)
				{
					ThrowException("Subscription not enabled", 0x80070005);
				}
				if(!m_listSubscribers.Contains(new Integer(lUserID)))
				{
					m_listSubscribers.Add(new Integer(lUserID));
				}
				SetDirty(true);
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.SubscribeUser", "lUserID", new Integer(lUserID)
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Removes the first matching entry if one exists. An ID that is not in the list is ignored,
	 * but the object is still marked dirty.
	 */
	public void UnSubscribeUser(int lUserID)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				if(!m_bSubscribeEnabled)
				{
					throw ThrowException("Subscription not enabled", 0x80070005);
				}
				int pos = m_listSubscribers.IndexOf(new Integer(lUserID));
				if(-1 != pos)
				{
					m_listSubscribers.RemoveAt(pos);
				}
				SetDirty(true);
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.UnSubscribeUser", "lUserID", new Integer(lUserID)
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Converts each stored entry with XPConvert.ToInteger before building the int array, so
	 * entries that Serialize loaded as other object types still come out as ints. The list is read
	 * without taking the lock.
	 */
	public int[] RetrieveSubscribedUsers()
	{
		int retVal[] = null;
		try
		{
			if(!m_bSubscribeEnabled)
			{
				throw ThrowException("Subscription not enabled", 0x80070005);
			}
			XPArrayList saSubscribers = new XPArrayList(m_listSubscribers.GetSize());
			for(int i = 0; i < m_listSubscribers.GetSize(); i++)
			{
				int nVal = XPConvert.ToInteger((Object)m_listSubscribers.GetElement(i));
				saSubscribers.Add(new Integer(nVal));
			}

			retVal = Global.ConvertToIntArray(saSubscribers);
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.RetrieveSubscribedUsers"
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return retVal;
	}

	/**
	 * Unlike the other subscription methods it does not check m_bSubscribeEnabled, so it answers
	 * from the list even while subscriptions are turned off.
	 */
	public boolean IsSubscribed(int lUserID)
	{
		boolean retVal = false;
		try
		{
			retVal = m_listSubscribers.Contains(new Integer(lUserID));
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.IsSubscribed", "lUserID", new Integer(lUserID)
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return retVal;
	}

	public boolean GetSubscriptionEnabled()
	{
		boolean retVal = false;
		try
		{
			retVal = m_bSubscribeEnabled;
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.GetSubscriptionEnabled"
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return retVal;
	}

	/**
	 * Disabling keeps the current subscriber list, which Serialize still stores. SubscribeUser,
	 * UnSubscribeUser and RetrieveSubscribedUsers throw until subscriptions are enabled again.
	 */
	public void SetSubscriptionEnabled(boolean bEnabled)
	{
		try
		{
			synchronized(GetSynchronizeLock())
			{
				m_bSubscribeEnabled = bEnabled;
				SetDirty(true);
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.SetSubscriptionEnabled", "bEnabled", new Boolean(bEnabled)
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Refines the stored search for a given user with an optional extra filter. It uses the same
	 * swap-and-restore of request and query under the lock as SearchAsUser, then passes the
	 * queries to the request's FollowupSearch.
	 */
	public IPTSearchResponse FollowupSearch(int _lUserID, int _lPropertyID, int _lSkipResults, IPTFilter _ptFollowupFilter)
	{
		IPTSearchResponse ptResponse = null;
		try
		{
			IPTSearchRequest spTempRequest = null;
			IPTSearchQuery spTempQuery = null;
			synchronized(GetSynchronizeLock())
			{
			spTempRequest = m_spSearchRequest;
			spTempQuery = m_spSearchQuery;
			try
			{
			IPTSession ptSession = GetInternalSession().DangerousImpersonateUserLight(_lUserID);
			m_spSearchRequest = ptSession.GetSearchRequest();
			SetupSearchRequestAfterSerialization();
			if(null != m_spFilter)
			{
				m_spSearchQuery = m_spSearchRequest.CreateAdvancedQuery(m_spFilter);
			}
			// The query array holds the stored query first and, when a follow-up filter is given,
			// the query built from that filter second; a null filter gives a one-element array.
			Object arrQueries[] = new Object[null == _ptFollowupFilter ? 1 : 2];
			arrQueries[0] = m_spSearchQuery;
			if(null != _ptFollowupFilter)
			{
				arrQueries[1] = m_spSearchRequest.CreateAdvancedQuery(_ptFollowupFilter);
			}
			// A property ID of 0 keeps the ordering from the stored settings. Any other value
			// replaces setting 35, the same setting that m_lOrderProp feeds.
			if(0 != _lPropertyID)
			{
				m_spSearchRequest.SetSettings(35, _lPropertyID);
			}
			// A negative skip count keeps the stored value of setting 10, which m_lSkipResults
			// feeds; 0 or more overrides it.
			if(_lSkipResults >= 0)
			{
				m_spSearchRequest.SetSettings(10, _lSkipResults);
			}
			ptResponse = (IPTSearchResponse)m_spSearchRequest.FollowupSearch(arrQueries);
			}
			finally
			{
			m_spSearchRequest = spTempRequest;
			m_spSearchQuery = spTempQuery;
			}
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.FollowupSearch", "_lUserID", new Integer(_lUserID), "_lPropertyID", new Integer(_lPropertyID), "_lSkipResults", new Integer(_lSkipResults), "_ptFollowupFilter", _ptFollowupFilter
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
		return ptResponse;
	}

	/**
	 * The defaults give a simple-string query (filter flag 0) with 10 results and KWIC on. No
	 * query timeout is sent, because -1 fails the > 0 test in
	 * SetupSearchRequestAfterSerialization, and the query type is "savedsearch". The ID arrays
	 * start null, so PassArrayToSearchRequest leaves their request settings untouched until the
	 * arrays are loaded or refreshed.
	 */
	public PTSnapshotQuery(IInternalManagedObjectServerContext serverContext, InternalSession session)
	{
		super(serverContext, session);
		m_spSearchRequest = null;
		m_spSearchQuery = null;
		m_spFilter = null;
		m_lbLimitByLocale = false;
		m_lSkipResults = 0;
		m_lMaxResults = 10;
		m_lMaxNumGroups = 0;
		m_lAbsTypeMask = 0;
		m_lAppTypeMask = 0;
		m_lFilterID = 0;
		m_vsaClassIDs = null;
		m_vsaDocFolders = null;
		m_vsaAdminFolders = null;
		m_vsaCollabProjects = null;
		m_vsaContentPortlets = null;
		m_vsaCommunityIDs = null;
		m_vsaReturnProps = null;
		m_lbIncludeSubFolders = false;
		m_lbKWIC = true;
		m_lbSpellCheck = false;
		m_lbBestBets = false;
		m_lQueryTimeOut = -1;
		m_strQueryType = "savedsearch";
		m_strLanguage = "";
		m_lOrderProp = 0;
		m_strGroupByProp = "";
		m_strSimpleStringQuery = "";
		m_bSubscribeEnabled = false;
		m_listSubscribers = null;
		m_listSubscribers = new XPArrayList();
	}

	/**
	 * 33 is the same class ID that PerformUpgrade passes when it loads and stores saved-search
	 * properties through the upgrade manager.
	 */
	@Override
	public int GetClassID()
	{
		return 33;
	}

	/**
	 * Runs the QUERY_PROPERTY_REF_LIST statement with this object's ID as its only parameter. The
	 * rows are wrapped in a query result with property columns 2 and 1. CheckForNewlyCreated and
	 * CheckSessionAvailable run before the object ID is read.
	 */
	public IPTQueryResult QueryPortletList()
	{
		IPTQueryResult ppResults = null;
		try
		{
			synchronized (GetSynchronizeLock()) {
				CheckForNewlyCreated();
				CheckSessionAvailable();
				int nSQID = GetObjectID();
				String strQuery = SearchPkgSQL.GetQuery("QUERY_PROPERTY_REF_LIST");
				IOKDBCursor spCursor = GetInternalSession().CreateCursor(strQuery);
				spCursor.SetInt(0, nSQID);
				IOKDBResultSet results = spCursor.Open(-1);
				int[] arPropIDs = { 2, 1 };
				ppResults = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));
				return ppResults;
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.QueryPorltetList"
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Writes the saved search into a migration element. RefreshSettings runs first so the exported
	 * fields match the live request and query, and export fails when there is no request or no
	 * query. ID lists are written as object references, each carrying a class ID and a dependency
	 * type, rather than as plain arrays; scalars are written as ints and strings.
	 */
	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		IPTMigrationElement spME = null; 
		try
		{
			synchronized (GetSynchronizeLock()) {
				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
				// bStoring is fixed to true here and only tells BeginComplexElement which
				// direction to use; Import passes false.
				boolean bStoring = true;
				ExportBasic(spME, pMigrationConfigBag);
				spME.BeginComplexElement("PTSAVEDSEARCH", bStoring);
				if (null == m_spSearchRequest)
					ThrowException("Cannot prepare a Saved Search without initializing it with a SearchRequest first.",
							0x80044003);
				if (bStoring && !RefreshSettings())
					ThrowException("Cannot store a Saved Search without initializing it with a SearchQuery first.",
							0x80044003);

				MigrationHelpers.PXINT_SAVE(spME, "LIMITBYLOCALE", m_lbLimitByLocale ? 1 : 0);
				MigrationHelpers.PXINT_SAVE(spME, "INCLUDESUBFOLDERS", m_lbIncludeSubFolders ? 1 : 0);
				MigrationHelpers.PXINT_SAVE(spME, "SKIPRESULTS", m_lSkipResults);
				MigrationHelpers.PXINT_SAVE(spME, "MAXNUMGROUPS", m_lMaxNumGroups);
				MigrationHelpers.PXINT_SAVE(spME, "FILTERID", m_lFilterID);
				MigrationHelpers.PXINT_SAVE(spME, "MAXRESULTS", m_lMaxResults);
				MigrationHelpers.PXINT_SAVE(spME, "SEARCHACROSS", m_lAppTypeMask);
				MigrationHelpers.PXINT_SAVE(spME, "ABSTRACTTYPES", m_lAbsTypeMask);
				// A null array is not written at all, and Import then sets the matching field to
				// an empty array.
				if (null != m_vsaClassIDs) {
					String asColumnNames[] = {
						"ELEMENT"
					};
					MigrationHelpers.PXARRAY1D_SAVE(spME, "CLASSIDS", "CLASSID", asColumnNames, m_vsaClassIDs);
				}
				if (null != m_vsaCommunityIDs) {
					int nRows = m_vsaCommunityIDs.length;
					MigrationReference arCommunityIDs[] = new MigrationReference[nRows];
					// Community, folder and portlet references use dependency type 5, each with
					// its own class ID. Return and order properties further down use dependency
					// type 1 with class ID 36.
					int nDependencyType = 5;
					for (int i = 0; i < nRows; i++) {
						arCommunityIDs[i] = new MigrationReference();
						arCommunityIDs[i].SetDependencyType(nDependencyType);
						arCommunityIDs[i].SetClassID(512);
						arCommunityIDs[i].SetObjectID(XPConvert.ToInteger(m_vsaCommunityIDs[i]));
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "COMMUNITIES", arCommunityIDs);
				}
				if (null != m_vsaDocFolders) {
					int nRows = m_vsaDocFolders.length;
					MigrationReference arDocFolders[] = new MigrationReference[nRows];
					int nDependencyType = 5;
					for (int i = 0; i < nRows; i++) {
						arDocFolders[i] = new MigrationReference();
						arDocFolders[i].SetDependencyType(nDependencyType);
						arDocFolders[i].SetClassID(17);
						arDocFolders[i].SetObjectID(XPConvert.ToInteger(m_vsaDocFolders[i]));
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "DOCFOLDERS", arDocFolders);
				}
				if (null != m_vsaAdminFolders) {
					int nRows = m_vsaAdminFolders.length;
					MigrationReference arAdminFolders[] = new MigrationReference[nRows];
					int nDependencyType = 5;
					for (int i = 0; i < nRows; i++) {
						arAdminFolders[i] = new MigrationReference();
						arAdminFolders[i].SetDependencyType(nDependencyType);
						arAdminFolders[i].SetClassID(20);
						arAdminFolders[i].SetObjectID(XPConvert.ToInteger(m_vsaAdminFolders[i]));
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "ADMINFOLDERS", arAdminFolders);
				}
				if (null != m_vsaContentPortlets) {
					int nRows = m_vsaContentPortlets.length;
					MigrationReference arContentPortlets[] = new MigrationReference[nRows];
					int nDependencyType = 5;
					for (int i = 0; i < nRows; i++) {
						arContentPortlets[i] = new MigrationReference();
						arContentPortlets[i].SetDependencyType(nDependencyType);
						arContentPortlets[i].SetClassID(43);
						arContentPortlets[i].SetObjectID(XPConvert.ToInteger(m_vsaContentPortlets[i]));
					}
					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "CONTENTPORTLETS", arContentPortlets);
				}
				MigrationHelpers.PXINT_SAVE(spME, "DOKWIC", m_lbKWIC ? 1 : 0);
				MigrationHelpers.PXINT_SAVE(spME, "DOSPELLCHECK", m_lbSpellCheck ? 1 : 0);
				MigrationHelpers.PXINT_SAVE(spME, "DOBESTBETS", m_lbBestBets ? 1 : 0);
				MigrationHelpers.PXINT_SAVE(spME, "ISSUBSCRIBABLE", m_bSubscribeEnabled ? 1 : 0);
				MigrationHelpers.PXINT_SAVE(spME, "QUERYTIMEOUT", m_lQueryTimeOut);
				MigrationHelpers.PXSTRING_SAVE(spME, "QUERYTYPE", m_strQueryType);
				MigrationHelpers.PXSTRING_SAVE(spME, "SEARCHLANGUAGE", m_strLanguage);
				// The sign of the order value is split out: ORDERBY holds a reference to the
				// absolute property ID, and ORDERBYDIR holds -1 or 1. For m_lOrderProp = -7 this
				// writes a reference to 7 with direction -1, and Import multiplies them back to
				// -7. A zero order is written as a plain int 0 with direction 1.
				if (m_lOrderProp == 0)
					MigrationHelpers.PXINT_SAVE(spME, "ORDERBY", m_lOrderProp);
				else {
					MigrationReference oOrderbyProp = new MigrationReference();
					oOrderbyProp.SetDependencyType(1);
					oOrderbyProp.SetClassID(36);
					oOrderbyProp.SetObjectID(0 > m_lOrderProp ? -m_lOrderProp : m_lOrderProp);
					MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "ORDERBY", oOrderbyProp);
				}
				MigrationHelpers.PXINT_SAVE(spME, "ORDERBYDIR", 0 > m_lOrderProp ? -1 : 1);
				if (null != m_vsaReturnProps) {
					int nRows = m_vsaReturnProps.length;
					MigrationReference arReturnProps[] = new MigrationReference[nRows];
					int nDependencyType = 1;
					for (int i = 0; i < nRows; i++) {
						arReturnProps[i] = new MigrationReference();
						arReturnProps[i].SetDependencyType(nDependencyType);
						arReturnProps[i].SetClassID(36);
						arReturnProps[i].SetObjectID(XPConvert.ToInteger(m_vsaReturnProps[i]));
					}

					MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "RETURNPROPS", arReturnProps);
				}
				MigrationHelpers.PXSTRING_SAVE(spME, "GROUPBYPROP", m_strGroupByProp);
				MigrationHelpers.PXSTRING_SAVE(spME, "SIMPLESTRINGQUERY", m_strSimpleStringQuery);
				// The filter section is written only for filter-based queries, where the flag is
				// non-zero. In that case RefreshSettings has just set m_spFilter from the query,
				// and the property filter item writes itself under PROPFILTER.
				if (0 != m_lFilterID) {
					spME.BeginComplexElement("SEARCHFILTER", bStoring);
					int lOperator = m_spFilter.GetOperator();
					int lSettings = m_spFilter.GetSettings(1);
					String bstrSearchString = m_spFilter.GetSearchString();
					String strSearchString = bstrSearchString;
					IPTPropertyFilterItem spFilterItem = m_spFilter.GetPropertyFilter();
					MigrationHelpers.PXINT_SAVE(spME, "OPERATOR", lOperator);
					MigrationHelpers.PXINT_SAVE(spME, "SETTINGS", lSettings);
					MigrationHelpers.PXSTRING_SAVE(spME, "SEARCHSTRING", strSearchString);
					spFilterItem.Export(spME, "PROPFILTER");
					spME.EndComplexElement("SEARCHFILTER");
				}
				spME.EndComplexElement("PTSAVEDSEARCH");
				return spME;
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.Export", "pMigrationConfigBag", pMigrationConfigBag
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Reads the element written by Export, in the same order, into the fields, then rebuilds the
	 * live request and query from them. A request is taken from the session if none is held.
	 * Missing ID lists become empty arrays. Missing scalars keep their current values, except the
	 * boolean flags, which default to off.
	 */
	@Override
	public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
	{
		try
		{
			synchronized (GetSynchronizeLock()) {
				boolean bStoring = false;
				ImportBasic(spME, pMigrationConfigBag);
				spME.BeginComplexElement("PTSAVEDSEARCH", bStoring);
				if (null == m_spSearchRequest) {
					IPTSession spSession = GetInternalSession().GetSession();
					m_spSearchRequest = (IPTSearchRequest) spSession.GetSearchRequest();
				}
				// Booleans are stored as 1 or 0. Here any value other than 1 reads as false, while
				// Serialize treats any non-zero value as true.
				m_lbLimitByLocale = 1 == MigrationHelpers.PXINT_LOAD(spME, "LIMITBYLOCALE", 0);
				m_lbIncludeSubFolders = 1 == MigrationHelpers.PXINT_LOAD(spME, "INCLUDESUBFOLDERS", 0);
				m_lSkipResults = MigrationHelpers.PXINT_LOAD(spME, "SKIPRESULTS", m_lSkipResults);
				m_lMaxNumGroups = MigrationHelpers.PXINT_LOAD(spME, "MAXNUMGROUPS", m_lMaxNumGroups);
				m_lFilterID = MigrationHelpers.PXINT_LOAD(spME, "FILTERID", m_lFilterID);
				m_lMaxResults = MigrationHelpers.PXINT_LOAD(spME, "MAXRESULTS", m_lMaxResults);
				m_lAppTypeMask = MigrationHelpers.PXINT_LOAD(spME, "SEARCHACROSS", m_lAppTypeMask);
				m_lAbsTypeMask = MigrationHelpers.PXINT_LOAD(spME, "ABSTRACTTYPES", m_lAbsTypeMask);
				if(spME.ChildElementExists("CLASSIDS")) {
					String asColumnNames[] = {
						"ELEMENT"
					};
					m_vsaClassIDs = MigrationHelpers.PXARRAY1D_LOAD(spME, "CLASSIDS", "CLASSID", asColumnNames);
				} else {
					m_vsaClassIDs = new Object[0];
				}
				if(spME.ChildElementExists("COMMUNITIES")) {
					MigrationReference arRefs[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "COMMUNITIES");
					int nSize = arRefs.length;
					m_vsaCommunityIDs = new Object[nSize];
					for (int i = 0; i < nSize; i++) {
						Integer iCommunityID = new Integer(arRefs[i].GetObjectID());
						m_vsaCommunityIDs[i] = iCommunityID;
					}

				} else {
					m_vsaCommunityIDs = new Object[0];
				}
				if(spME.ChildElementExists("DOCFOLDERS")) {
					MigrationReference arRefs[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "DOCFOLDERS");
					int nSize = arRefs.length;
					m_vsaDocFolders = new Object[nSize];
					for (int i = 0; i < nSize; i++) {
						Integer iDocFolderID = new Integer(arRefs[i].GetObjectID());
						m_vsaDocFolders[i] = iDocFolderID;
					}
				} else {
					m_vsaDocFolders = new Object[0];
				}
				if(spME.ChildElementExists("ADMINFOLDERS")) {
					MigrationReference arRefs[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "ADMINFOLDERS");
					int nSize = arRefs.length;
					m_vsaAdminFolders = new Object[nSize];
					for (int i = 0; i < nSize; i++) {
						Integer iAdminFolderID = new Integer(arRefs[i].GetObjectID());
						m_vsaAdminFolders[i] = iAdminFolderID;
					}
				} else {
					m_vsaAdminFolders = new Object[0];
				}
				if(spME.ChildElementExists("CONTENTPORTLETS")) {
					MigrationReference arRefs[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "CONTENTPORTLETS");
					int nSize = arRefs.length;
					m_vsaContentPortlets = new Object[nSize];
					for (int i = 0; i < nSize; i++) {
						Integer iContentPortletID = new Integer(arRefs[i].GetObjectID());
						m_vsaContentPortlets[i] = iContentPortletID;
					}
				} else {
					m_vsaContentPortlets = new Object[0];
				}
				m_lbKWIC = 1 == MigrationHelpers.PXINT_LOAD(spME, "DOKWIC", 0);
				m_lbSpellCheck = 1 == MigrationHelpers.PXINT_LOAD(spME, "DOSPELLCHECK", 0);
				m_lbBestBets = 1 == MigrationHelpers.PXINT_LOAD(spME, "DOBESTBETS", 0);
				m_bSubscribeEnabled = 1 == MigrationHelpers.PXINT_LOAD(spME, "ISSUBSCRIBABLE", 0);
				m_lQueryTimeOut = MigrationHelpers.PXINT_LOAD(spME, "QUERYTIMEOUT", m_lQueryTimeOut);
				m_strLanguage = MigrationHelpers.PXSTRING_LOAD(spME, "SEARCHLANGUAGE", m_strLanguage);
				m_strQueryType = MigrationHelpers.PXSTRING_LOAD(spME, "QUERYTYPE", m_strQueryType);
				// When ORDERBY is present it is read as an object reference. The direction factor
				// is applied only if ORDERBYDIR exists, so a reference without it stays positive.
				// Without ORDERBY the current order value is kept.
				if(spME.ChildElementExists("ORDERBY"))
				{
					MigrationReference oRef = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "ORDERBY");
					m_lOrderProp = oRef.GetObjectID();
					if(spME.ChildElementExists("ORDERBYDIR"))
						m_lOrderProp *= MigrationHelpers.PXINT_LOAD(spME, "ORDERBYDIR", 1);
				}
				if(spME.ChildElementExists("RETURNPROPS"))
				{
					MigrationReference arRefs[] = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "RETURNPROPS");
					int nSize = arRefs.length;
					m_vsaReturnProps = new Object[nSize];
					for(int i = 0; i < nSize; i++)
					{
						Integer iReturnPropsID = new Integer(arRefs[i].GetObjectID());
						m_vsaReturnProps[i] = iReturnPropsID;
					}
				} else
				{
					m_vsaReturnProps = new Object[0];
				}
				m_strGroupByProp = MigrationHelpers.PXSTRING_LOAD(spME, "GROUPBYPROP", m_strGroupByProp);
				m_strSimpleStringQuery = MigrationHelpers.PXSTRING_LOAD(spME, "SIMPLESTRINGQUERY", m_strSimpleStringQuery);
				// The filter is rebuilt only when the loaded flag is non-zero and a SEARCHFILTER
				// element exists. When the flag is set and there is no element, m_spFilter is left
				// as it was.
				if(0 != m_lFilterID)
				{
					if(spME.ChildElementExists("SEARCHFILTER"))
					{
						spME.BeginComplexElement("SEARCHFILTER", bStoring);
						int lOperator = 0;
						int lSettings = 0;
						lOperator = MigrationHelpers.PXINT_LOAD(spME, "OPERATOR", lOperator);
						lSettings = MigrationHelpers.PXINT_LOAD(spME, "SETTINGS", lSettings);
						String strSearchString = MigrationHelpers.PXSTRING_LOAD(spME, "SEARCHSTRING", "");
						m_spFilter = new PTFilter(GetServerContext(), GetInternalSession());
						m_spFilter.SetOperator(lOperator);
						m_spFilter.SetServerContextSettings(1, lSettings);
						m_spFilter.SetSearchString(strSearchString);
						// The item type must be known before the item can be created, so
						// PROPFILTER is entered only to read TYPE and then left. The new item then
						// imports the same element in full.
						int lItemType = 0;
						spME.BeginComplexElement("PROPFILTER", bStoring);
						lItemType = MigrationHelpers.PXINT_LOAD(spME, "TYPE", lItemType);
						spME.EndComplexElement("PROPFILTER");
						IPTPropertyFilterItem spFilterItem = m_spFilter.GetNewFilterItem(lItemType);
						spFilterItem.Import(spME, "PROPFILTER");
						m_spFilter.SetPropertyFilter(spFilterItem);
						spME.EndComplexElement("SEARCHFILTER");
					}
				}
				spME.EndComplexElement("PTSAVEDSEARCH");
				// Runs after the element is closed, so the request and query reflect all the
				// values just read.
				SetupSearchRequestAfterSerialization();
			}
		}
		catch(Exception exc) 
		{
			String sErr = Global.DescribeFuncForError(exc, new Object[] {
				"PTSnapshotQuery.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag
			});
			s_LogSrv.Warn(exc, sErr);
			throw XPException.GetInstance(sErr, exc);
		}
	}

	/**
	 * Saves or loads the persisted fields through a property bag, with bStoring choosing the
	 * direction. Storing needs a request and a query, and first refreshes the fields from them.
	 * Loading takes a request from the session when none is held and ends by rebuilding the query.
	 * Unlike Export, ID arrays are kept as plain arrays, the order value keeps its sign in one
	 * int, and the filter is nested as a property bag.
	 */
	@Override
	public void Serialize(IXPPropertyBag spBag, boolean bStoring)
	{
		synchronized (GetSynchronizeLock()) {
			super.Serialize(spBag, bStoring);
			if (null == m_spSearchRequest) {
				if (bStoring)
					ThrowException("Cannot prepare a Saved Search without initializing it with a SearchRequest first.",
							0x80044003);
				else {
					IPTSession spIPTSession = GetInternalSession().GetSession();
					m_spSearchRequest = (IPTSearchRequest) spIPTSession.GetSearchRequest();
				}
			}
			if (bStoring && !RefreshSettings())
				ThrowException("Cannot store a Saved Search without initializing it with a SearchQuery first.",
						0x80044003);
			if (bStoring) {
				PXINT_SAVE(spBag, "LIMITBYLOCALE", m_lbLimitByLocale ? 1 : 0);
				PXINT_SAVE(spBag, "INCLUDESUBFOLDERS", m_lbIncludeSubFolders ? 1 : 0);
				PXINT_SAVE(spBag, "SKIPRESULTS", m_lSkipResults);
				PXINT_SAVE(spBag, "MAXNUMGROUPS", m_lMaxNumGroups);
				PXINT_SAVE(spBag, "FILTERID", m_lFilterID);
				PXINT_SAVE(spBag, "MAXRESULTS", m_lMaxResults);
				PXINT_SAVE(spBag, "SEARCHACROSS", m_lAppTypeMask);
				PXINT_SAVE(spBag, "ABSTRACTTYPES", m_lAbsTypeMask);
				// COLLABPROJECTS appears only in this bag format; the migration element written by
				// Export has no such entry.
				PXARRAY1D_SAVE(spBag, "CLASSIDS", m_vsaClassIDs);
				PXARRAY1D_SAVE(spBag, "COMMUNITYIDS", m_vsaCommunityIDs);
				PXARRAY1D_SAVE(spBag, "DOCFOLDERS", m_vsaDocFolders);
				PXARRAY1D_SAVE(spBag, "ADMINFOLDERS", m_vsaAdminFolders);
				PXARRAY1D_SAVE(spBag, "COLLABPROJECTS", m_vsaCollabProjects);
				PXARRAY1D_SAVE(spBag, "CONTENTPORTLETS", m_vsaContentPortlets);
				PXARRAY1D_SAVE(spBag, "RETURNPROPS", m_vsaReturnProps);
			} else {
				m_lbLimitByLocale = 0 != PXINT_LOAD(spBag, "LIMITBYLOCALE", 0);
				m_lbIncludeSubFolders = 0 != PXINT_LOAD(spBag, "INCLUDESUBFOLDERS", 0);
				m_lSkipResults = PXINT_LOAD(spBag, "SKIPRESULTS", m_lSkipResults);
				m_lMaxNumGroups = PXINT_LOAD(spBag, "MAXNUMGROUPS", m_lMaxNumGroups);
				m_lFilterID = PXINT_LOAD(spBag, "FILTERID", m_lFilterID);
				m_lMaxResults = PXINT_LOAD(spBag, "MAXRESULTS", m_lMaxResults);
				m_lAppTypeMask = PXINT_LOAD(spBag, "SEARCHACROSS", m_lAppTypeMask);
				m_lAbsTypeMask = PXINT_LOAD(spBag, "ABSTRACTTYPES", m_lAbsTypeMask);
				// A missing entry loads as an empty array.
				m_vsaClassIDs = PXARRAY1D_LOAD(spBag, "CLASSIDS", new Object[0]);
				m_vsaCommunityIDs = PXARRAY1D_LOAD(spBag, "COMMUNITYIDS", new Object[0]);
				m_vsaDocFolders = PXARRAY1D_LOAD(spBag, "DOCFOLDERS", new Object[0]);
				m_vsaAdminFolders = PXARRAY1D_LOAD(spBag, "ADMINFOLDERS", new Object[0]);
				m_vsaCollabProjects = PXARRAY1D_LOAD(spBag, "COLLABPROJECTS", new Object[0]);
				m_vsaContentPortlets = PXARRAY1D_LOAD(spBag, "CONTENTPORTLETS", new Object[0]);
				m_vsaReturnProps = PXARRAY1D_LOAD(spBag, "RETURNPROPS", new Object[0]);
			}
			// The condition reduces to this: it always applies when loading, and when storing only
			// if there is at least one subscriber, so an empty list writes no SUBSCRIBERS entry.
			if (!bStoring || (bStoring && m_listSubscribers.GetSize() > 0))
				if (bStoring) {
					Object vsaSubscribers[] = new Object[m_listSubscribers.GetSize()];
					for (int i = 0; i < m_listSubscribers.GetSize(); i++) {
						vsaSubscribers[i] = m_listSubscribers.GetElement(i);
					}

					PXARRAY1D_SAVE(spBag, "SUBSCRIBERS", vsaSubscribers);
				} else {
					// Loaded entries are appended to the existing list as they are stored, without
					// conversion or a duplicate check; a missing entry leaves the list unchanged.
					Object vsaSubscribers[] = PXARRAY1D_LOAD(spBag, "SUBSCRIBERS", null);
					if (null != vsaSubscribers) {
						for (int i = 0; i < vsaSubscribers.length; i++)
							m_listSubscribers.Add(vsaSubscribers[i]);

					}
				}
			if (bStoring) {
				PXINT_SAVE(spBag, "DOKWIC", m_lbKWIC ? 1 : 0);
				PXINT_SAVE(spBag, "DOSPELLCHECK", m_lbSpellCheck ? 1 : 0);
				PXINT_SAVE(spBag, "DOBESTBETS", m_lbBestBets ? 1 : 0);
				PXINT_SAVE(spBag, "ISSUBSCRIBABLE", m_bSubscribeEnabled ? 1 : 0);
				PXINT_SAVE(spBag, "QUERYTIMEOUT", m_lQueryTimeOut);
				PXSTRING_SAVE(spBag, "QUERYTYPE", m_strQueryType);
				PXSTRING_SAVE(spBag, "SEARCHLANGUAGE", m_strLanguage);
				// ORDERBY stores the signed order value directly, unlike the split reference and
				// direction that Export uses.
				PXINT_SAVE(spBag, "ORDERBY", m_lOrderProp);
				PXSTRING_SAVE(spBag, "GROUPBYPROP", m_strGroupByProp);
				PXSTRING_SAVE(spBag, "SIMPLESTRINGQUERY", m_strSimpleStringQuery);
			} else {
				m_lbKWIC = 0 != PXINT_LOAD(spBag, "DOKWIC", 0);
				m_lbSpellCheck = 0 != PXINT_LOAD(spBag, "DOSPELLCHECK", 0);
				m_lbBestBets = 0 != PXINT_LOAD(spBag, "DOBESTBETS", 0);
				m_bSubscribeEnabled = 0 != PXINT_LOAD(spBag, "ISSUBSCRIBABLE", 0);
				m_lQueryTimeOut = PXINT_LOAD(spBag, "QUERYTIMEOUT", m_lQueryTimeOut);
				m_strQueryType = PXSTRING_LOAD(spBag, "QUERYTYPE", m_strQueryType);
				m_strLanguage = PXSTRING_LOAD(spBag, "SEARCHLANGUAGE", m_strLanguage);
				m_lOrderProp = PXINT_LOAD(spBag, "ORDERBY", m_lOrderProp);
				m_strGroupByProp = PXSTRING_LOAD(spBag, "GROUPBYPROP", m_strGroupByProp);
				m_strSimpleStringQuery = PXSTRING_LOAD(spBag, "SIMPLESTRINGQUERY", m_strSimpleStringQuery);
			}
			// Loading creates the filter with a NullServerContext and fills it from the nested
			// bag. Storing copies the filter into a fresh bag by a round trip through its XML
			// form.
			if (0 != m_lFilterID) {
				if (!bStoring) {
					m_spFilter = new PTFilter(new NullServerContext(null), GetInternalSession());
					IXPPropertyBag pbagFilter = (IXPPropertyBag) PXPROPERTYBAG_LOAD(spBag, "SEARCHFILTER", null);
					((IPTPersist) m_spFilter).Load(pbagFilter);
				} else {
					IXPPropertyBag pbagFilter = PortalObjectsFactory.CreatePropertyBag();
					pbagFilter.LoadFromXML(((IPTPersist) m_spFilter).SaveToXML(0));
					PXPROPERTYBAG_SAVE(spBag, "SEARCHFILTER", pbagFilter);
				}
			}
			// Only loading rebuilds the request settings and the query; storing leaves the live
			// objects as they are.
			if (!bStoring)
				SetupSearchRequestAfterSerialization();
		}

	}

	/**
	 * Pushes the persisted search fields into m_spSearchRequest and then builds m_spSearchQuery
	 * from it, so it requires a non-null request. The setting IDs pair with those read back in
	 * RefreshSettings, which keeps the two directions in step. A new field needs an entry in both
	 * methods, as well as in Serialize and in Export and Import.
	 */
	private void SetupSearchRequestAfterSerialization()
	{
		m_spSearchRequest.SetSettings(23, new Boolean(m_lbIncludeSubFolders));
		m_spSearchRequest.SetSettings(2, new Boolean(m_lbLimitByLocale));
		// An empty language, or "xx" in any case, sends no language setting and leaves the
		// request's own value in place.
		if (m_strLanguage.length() > 0 && 0 != XPStringUtility.CompareIgnoreCase(m_strLanguage, "xx"))
			m_spSearchRequest.SetSettings(1, m_strLanguage);
		m_spSearchRequest.SetSettings(10, m_lSkipResults);
		m_spSearchRequest.SetSettings(11, m_lMaxResults);
		m_spSearchRequest.SetSettings(52, m_lMaxNumGroups);
		m_spSearchRequest.SetSettings(15, m_lAppTypeMask);
		m_spSearchRequest.SetSettings(16, m_lAbsTypeMask);
		// Null arrays are skipped by PassArrayToSearchRequest, while empty arrays are sent as
		// empty int arrays.
		PassArrayToSearchRequest(17, m_vsaClassIDs);
		PassArrayToSearchRequest(25, m_vsaCommunityIDs);
		PassArrayToSearchRequest(20, m_vsaDocFolders);
		PassArrayToSearchRequest(21, m_vsaAdminFolders);
		PassArrayToSearchRequest(75, m_vsaCollabProjects);
		PassArrayToSearchRequest(73, m_vsaContentPortlets);
		
		// Only error 0x80044305 leads to a retry without the failing IDs. Any other PTException is
		// rethrown, and exceptions of other types pass through unchanged.
		try
		{
			PassArrayToSearchRequest(40, m_vsaReturnProps);
		} catch(PTException pte) {
			int icode = pte.GetErrorCode();
			if(icode == 0x80044305) {
				// Retry with the inaccessible and non-searchable return properties left out
				XPArrayList listTemp = new XPArrayList(m_vsaReturnProps.length);
				IPTObjectManager ptPropManager = GetInternalSession().GetSession().GetProperties();
				for(int i = 0; i < m_vsaReturnProps.length; i++) {
					try {
						// An ID is dropped when the current user fails the access check at level
						// 3, or when the opened property reports characteristic 2 as 0; otherwise
						// it is kept.
						if(!ptPropManager.IsObjectAccessible(XPConvert.ToInteger(m_vsaReturnProps[i]), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 3)) {
							s_LogSrv.Warn((new StringBuilder("Property with ID ")).append(m_vsaReturnProps[i]).append(" is not accessible.  Removing from list of Return Fields.").toString());
						} else {
							IPTProperty prop = (IPTProperty)ptPropManager.Open(XPConvert.ToInteger(m_vsaReturnProps[i]), false);
							int nSearchable = prop.GetCharacteristicsAsInt(2);
							if(0 == nSearchable) {
								s_LogSrv.Warn((new StringBuilder("Removing non-searchable Property with ID ")).append(m_vsaReturnProps[i]).append(" from Return Fields.").toString());
							} else {
								listTemp.Add(m_vsaReturnProps[i]);
							}
						}
					}
					catch(Exception e)
					{
						// If checking or opening the property raises 0x80044000, the ID is
						// dropped. Any other error keeps the ID, so the retry removes only IDs
						// already shown to fail.
						if(e instanceof PTException)
						{
							int icode2 = ((PTException)e).GetErrorCode();
							if(icode2 == 0x80044000)
							{
								s_LogSrv.Warn((new StringBuilder("Property with ID ")).append(m_vsaReturnProps[i]).append(" is not accessible.  Removing from Return Fields.").toString());
								continue;
							}
						}
						listTemp.Add(m_vsaReturnProps[i]);
					}
				}

				// Only the request gets the filtered list. m_vsaReturnProps keeps every original
				// ID, so the filtering runs again on each rebuild.
				PassArrayToSearchRequest(40, listTemp.ToArray());
			} else
			{
				throw pte;
			}
		}
		m_spSearchRequest.SetSettings(30, new Boolean(m_lbKWIC));
		m_spSearchRequest.SetSettings(31, new Boolean(m_lbSpellCheck));
		m_spSearchRequest.SetSettings(32, new Boolean(m_lbBestBets));
		// The default timeout of -1, or a timeout of 0, sends nothing.
		if (m_lQueryTimeOut > 0)
			m_spSearchRequest.SetSettings(33, m_lQueryTimeOut);
		m_spSearchRequest.SetSettings(34, m_strQueryType);
		m_spSearchRequest.SetSettings(35, m_lOrderProp);
		// An empty group-by string is still sent; only null is skipped.
		if (null != m_strGroupByProp)
			m_spSearchRequest.SetSettings(50, m_strGroupByProp);
		// The query kind follows the filter flag: non-zero builds an advanced query from
		// m_spFilter, and zero builds a basic query from the simple string with null as the second
		// argument.
		if (0 != m_lFilterID) {
			s_LogSrv.Info("Creating advanced query");
			m_spSearchQuery = m_spSearchRequest.CreateAdvancedQuery(m_spFilter);
		} else {
			s_LogSrv.Info("Creating simple query");
			m_spSearchQuery = m_spSearchRequest.CreateBasicQuery(m_strSimpleStringQuery, null);
		}

	}

	/**
	 * Copies the live query and request settings into the fields, so Serialize and Export write
	 * what the request currently holds. Returns false and changes nothing when the request or the
	 * query is missing. Each read is guarded on its own, so a setting the request cannot supply
	 * leaves that field at its previous value instead of aborting the refresh.
	 */
	private boolean RefreshSettings()
	{
		if (null != m_spSearchRequest && null != m_spSearchQuery) {
			boolean bSucceeded = false;
			try {
				// The query's kind is found by trial. If it yields its content as a string, it is
				// a simple query and the filter is cleared. If that throws, the content is read as
				// a filter and the flag is set to 1.
				m_lFilterID = 0;
				m_spFilter = null;
				m_strSimpleStringQuery = m_spSearchQuery.GetContentAsString();
				bSucceeded = true;
			} catch (Exception e) {
			}
			if (!bSucceeded) {
				m_spFilter = (IPTFilter) m_spSearchQuery.GetContentAsIPTFilter();
				m_lFilterID = 1;
			}
			try {
				m_lbIncludeSubFolders = 0 != m_spSearchRequest.GetSettingsAsInt(23);
			} catch (Exception e) {
			}
			try {
				m_lbLimitByLocale = 0 != m_spSearchRequest.GetSettingsAsInt(2);
			} catch (Exception e) {
			}
			try {
				m_lSkipResults = m_spSearchRequest.GetSettingsAsInt(10);
			} catch (Exception e) {
			}
			try {
				m_lMaxResults = m_spSearchRequest.GetSettingsAsInt(11);
			} catch (Exception e) {
			}
			try {
				m_lMaxNumGroups = m_spSearchRequest.GetSettingsAsInt(52);
			} catch (Exception e) {
			}
			try {
				m_lAbsTypeMask = m_spSearchRequest.GetSettingsAsInt(16);
			} catch (Exception e) {
			}
			try {
				m_vsaClassIDs = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(17);
			} catch (Exception e) {
			}
			try {
				m_lAppTypeMask = m_spSearchRequest.GetSettingsAsInt(15);
			} catch (Exception e) {
			}
			try {
				m_vsaDocFolders = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(20);
			} catch (Exception e) {
			}
			try {
				m_vsaAdminFolders = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(21);
			} catch (Exception e) {
			}
			try {
				m_vsaCollabProjects = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(75);
			} catch (Exception e) {
			}
			try {
				m_vsaContentPortlets = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(73);
			} catch (Exception e) {
			}
			try {
				m_vsaCommunityIDs = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(25);
			} catch (Exception e) {
			}
			try {
				m_lbKWIC = 0 != m_spSearchRequest.GetSettingsAsInt(30);
			} catch (Exception e) {
			}
			try {
				m_lbSpellCheck = 0 != m_spSearchRequest.GetSettingsAsInt(31);
			} catch (Exception e) {
			}
			try {
				m_lbBestBets = 0 != m_spSearchRequest.GetSettingsAsInt(32);
			} catch (Exception e) {
			}
			try {
				m_lQueryTimeOut = m_spSearchRequest.GetSettingsAsInt(33);
			} catch (Exception e) {
			}
			try {
				m_strQueryType = m_spSearchRequest.GetSettingsAsString(34);
			} catch (Exception e) {
			}
			try {
				m_strLanguage = m_spSearchRequest.GetSettingsAsString(1);
			} catch (Exception e) {
			}
			try {
				m_lOrderProp = m_spSearchRequest.GetSettingsAsInt(35);
			} catch (Exception e) {
			}
			// Return properties are read from the request only when none are held, so values given
			// through SetReturnProps or loaded earlier take precedence over the request.
			try {
				if (null == m_vsaReturnProps)
					m_vsaReturnProps = (Object[]) m_spSearchRequest.GetSettingsAsObject1DArray(40);
			} catch (Exception e) {
			}
			try {
				m_strGroupByProp = m_spSearchRequest.GetSettingsAsString(50);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * Converts an Object[] of IDs to int[] through XPConvert.ToInteger and sends it as the given
	 * setting. Null is skipped, so the request keeps its value, and an argument that is not an
	 * Object[] fails the cast with ClassCastException. For {Integer 3, Integer 9} the request
	 * receives int[] {3, 9}.
	 */
	private void PassArrayToSearchRequest(int set, Object v)
	{
		if (null == v)
			return;
		Object sa[] = (Object[]) v;
		int nRows = sa.length;
		int saClone[] = new int[nRows];
		for (int i = 0; i < nRows; i++) {
			Object vItem = sa[i];
			int n = XPConvert.ToInteger(vItem);
			saClone[i] = n;
		}

		m_spSearchRequest.SetSettings(set, saClone);
	}

	/**
	 * Reverses PassArrayToSearchRequest's conversion: boxes each int into an Integer, keeping
	 * order and length; null maps to null.
	 */
	private Object[] CopyToObjectArray(int v[])
	{
		if (null == v) {
			return null;
		} else {
			int nRows = v.length;
			Object arClone[] = new Object[nRows];
			for (int i = 0; i < nRows; i++)
				arClone[i] = new Integer(v[i]);

			return arClone;
		}
	}

	/**
	 * Empty, so this upgrade step asks the manager for no parameters.
	 */
	public static void QueryParametersRequiredForUpgrade(PTUpgradeManager um)
	{
	}

	/**
	 * Runs two independent steps chosen by the version being upgraded from. At or below 4.5, each
	 * stored publication is rebuilt as a saved search and the old publication data is deleted.
	 * Below 6, each saved search without return properties gets a default set. A per-item
	 * PTException is recorded and the loop goes on, while a PTException outside the per-item
	 * blocks ends that step; exceptions of other types are not caught here.
	 */
	public static void PerformUpgrade(PTUpgradeManager um)
	{
		if (um.GetVersionUpgradingFrom() <= 4.5000000000000002D) {
			s_LogSrv.Info("Beginning upgrade of publication objects");
			try {
				String strSQL = SearchPkgSQL.GetQuery("SELECT_PUBLICATION_INFO");
				InternalSession spIS = um.GetInternalSession();
				IOKDBCursor spCursor = spIS.CreateCursor(strSQL, 7200);
				IOKDBResultSet results = spCursor.Open(-1);
				int nRowCount = results.GetNumRows();
				for (int i = 0; i < nRowCount; i++) {
					IOKDBRow spRow = results.GetRow(i);
					String strName = "<Unknown Pub Name>";
					String strDescr = "";
					int lObjectID = 0;
					int lFolderID = 0;
					IPTServerContext spSC = null;
					try {
						strName = spRow.GetString("NAME");
						strDescr = spRow.GetString("DESCRIPTION");
						lObjectID = spRow.GetInt("OBJECTID");
						lFolderID = spRow.GetInt("FOLDERID");
						IPTAccessList spACL = null;
						IXPPropertyBag spBag = um.LoadObjectProperties(33, lObjectID);
						String strXML = spBag.SaveToXML(0);
						// The stored XML is scanned for operator values 11 and 12. A match is only
						// recorded as an error, and the conversion still continues.
						if (-1 != strXML.indexOf("<I N=\"OP\">11<") || -1 != strXML.indexOf("<I N=\"OP\">12<")) {
							String strMsg = new StringBuilder("Publication with ID ")
									.append(lObjectID)
									.append(", titled, ")
									.append(strName)
									.append(", appears to contain a regular expression operator ")
									.append("not supported in the 5.0 server.  Please reformat this filter to avoid ")
									.append("use of this operator.").toString();
							um.RecordErrorAndContinue(strMsg);
						}
						PTFilter spFilter = null;
						// A publication whose SEARCHFILTER cannot be read or deserialized is
						// skipped entirely, and no upgrade error is recorded for it.
						try {
							spFilter = (PTFilter) PortalObjectsFactory.CreateSearchFilter();
							spFilter.Serialize((IXPPropertyBag) spBag.ReadAsObject("SEARCHFILTER"), false);
						} catch (Exception e) {
							s_LogSrv.Info((new StringBuilder("Skipping publication ")).append(lObjectID)
									.append(" due to lack of search filter.").toString());
							continue;
						}
						String bstrSearchString = spFilter.GetSearchString();
						if (bstrSearchString.length() == 0)
							spFilter.SetSearchString("*");
						IPTPropertyFilterItem spItem = spFilter.GetPropertyFilter();
						int lType = 0;
						// A root that is a single statement (type 1) is wrapped in a new clauses
						// item (type 2) with the filter's operator, because
						// ConvertRelativePublication returns false for any root of another type.
						if (null != spItem && 1 == spItem.GetType()) {
							int op = spFilter.GetOperator();
							IPTPropertyFilterClauses clause = (IPTPropertyFilterClauses) spFilter.GetNewFilterItem(2);
							clause.AddItem(spItem, -1);
							clause.SetOperator(op);
							spFilter.ClearPropertyFilter();
							spFilter.SetPropertyFilter(clause);
						}
						// A failure here is recorded, but the publication is still converted
						// without the relative time clause.
						if (!ConvertRelativePublication(spFilter, spBag))
							um.RecordErrorAndContinue((new StringBuilder(
									"Unable to convert relative datetime settings for publication ")).append(strName)
									.append(".").toString());
						int lMaxItems = 0;
						// Keeps the result count within 1 to 10: a stored value of 0, a negative
						// value or 25 becomes 10, while 7 stays 7, and a missing entry also gives
						// 10.
						lMaxItems = PTBaseObject.PXINT_LOAD(spBag, "ISSUEMAXCARDS", 10);
						if (0 >= lMaxItems || 10 < lMaxItems)
							lMaxItems = 10;
						Object vsaPropValues[][] = PTBaseObject.PXARRAY2D_LOAD(spBag, "FOLDERS", (Object[][]) null);
						s_LogSrv.Info((new StringBuilder("Retrieved Publication, "))
								.append(strName).append(", creating a corresponding saved search").toString());
						IPTSearchRequest spSearchReq = spIS.GetSession().GetSearchRequest();
						IPTSearchQuery spQuery = spSearchReq.CreateAdvancedQuery(spFilter);
						spSearchReq.SetSettings(11, lMaxItems);
						// Only row 0 of the FOLDERS table is used; those IDs are sent as setting
						// 20, the same setting that m_vsaDocFolders feeds.
						if (null != vsaPropValues) {
						int lRows = vsaPropValues[0].length;
						int saCopy[] = new int[lRows];
						for (int j = 0; j < lRows; j++)
							saCopy[j] = XPConvert.ToInteger(vsaPropValues[0][j]);

						spSearchReq.SetSettings(20, saCopy);
						}
						// Setting 17, which m_vsaClassIDs feeds elsewhere, is fixed to the single
						// class 18.
						int saType[] = { 18 };
						spSearchReq.SetSettings(17, saType);
						Object vsaOrderPropIDs[][] = PTBaseObject.PXARRAY2D_LOAD(spBag, "ORDER", (Object[][]) null);
						// Ordering uses only the first ORDER column, with the property ID in row 0
						// and its direction in row 1. The property's value type comes from the
						// last row of the lookup, and a non-searchable flag on a row records an
						// error and clears the type.
						if (null != vsaOrderPropIDs && vsaOrderPropIDs.length > 0 && vsaOrderPropIDs[0].length > 0) {
							Object vPropID = vsaOrderPropIDs[0][0];
							Object vAscOrDes = vsaOrderPropIDs[1][0];
							int lPropID = XPConvert.ToInteger(vPropID);
							lType = 0;
							strSQL = SearchPkgSQL.GetQuery("SELECT_PUBLICATION_INFO_TYPE");
							IOKDBCursor spCursorProps = spIS.CreateCursor(strSQL, 7200);
							spCursorProps.SetInt(0, lPropID);
							IOKDBResultSet resultProps = spCursorProps.Open(-1);
							int nResultPropsCount = resultProps.GetNumRows();
							for (int j = 0; j < nResultPropsCount; j++) {
								IOKDBRow spRowProps = resultProps.GetRow(j);
								lType = spRowProps.GetInt("VALUETYPE");
								if (0 == spRowProps.GetInt("SEARCHABLE")) {
									um.RecordErrorAndContinue((new StringBuilder(
											"Order by property for publication "))
											.append(strName)
											.append(" cannot be converted as it is marked as non-searchable. Defaulting to card created descending order.")
											.toString());
									lType = 0;
								}
							}

							// Only value types 3, 5 and 7 keep the property ordering, which is
							// made negative unless the direction is 1: property 12 with direction
							// 1 gives 12, and with direction 0 gives -12. Any other type, a type
							// cleared above, or missing ORDER data falls back to -3.
							if (3 == lType || 5 == lType || 7 == lType) {
								lPropID = 1 == XPConvert.ToInteger(vAscOrDes) ? lPropID : -lPropID;
								spSearchReq.SetSettings(35, lPropID);
							} else {
								spSearchReq.SetSettings(35, -3);
							}
						} else {
							spSearchReq.SetSettings(35, -3);
						}
						// Security rows are read into ACLSet objects before the saved search
						// exists, then replayed onto its ACL after ClearCompletely.
						XPArrayList arACLs = new XPArrayList();
						strSQL = SearchPkgSQL.GetQuery("SELECT_PUBLICATION_SECURITY");
						IOKDBCursor spCursorSec = spIS.CreateCursor(strSQL, 7200);
						spCursorSec.SetInt(0, lObjectID);
						IOKDBResultSet resultSec = spCursorSec.Open(-1);
						int nResultSecCount = resultSec.GetNumRows();
						for (int j = 0; j < nResultSecCount; j++) {
							IOKDBRow spRowSec = resultSec.GetRow(j);
							ACLSet set = new ACLSet();
							set.UserGroupID = spRowSec.GetInt("GROUPID");
							set.AccessLevel = spRowSec.GetInt("ACCESSLEVEL");
							arACLs.Add(set);
						}

						// The request set here already carries the max items, folders, class and
						// order settings. The query is set afterwards, and RefreshSettings copies
						// both into the fields when the object is later serialized.
						IPTSavedSearch spSavSrch = (IPTSavedSearch) spIS.GetSession().GetSavedSearches()
								.Create(lFolderID);
						spSavSrch.SetSearchRequest(spSearchReq);
						spSavSrch.SetSearchQuery(spQuery);
						spSavSrch.SetName(strName);
						spSavSrch.SetDescription(strDescr);
						spSC = (IPTServerContext) spSavSrch;
						spACL = spSC.GetACL();
						spACL.ClearCompletely();
						for (int j = 0; j < arACLs.GetSize(); j++) {
							int lUserOrGroupID = ((ACLSet) arACLs.GetElement(j)).UserGroupID;
							int lClassID = 0;
							// Negative IDs denote users, positive IDs denote groups
							if (lUserOrGroupID < 0) {
								lClassID = 1;
								lUserOrGroupID = -lUserOrGroupID;
							} else {
								lClassID = 2;
							}
							// An ID that is 0 after sign removal is skipped: GROUPID -12 adds
							// class 1 with ID 12, 5 adds class 2 with ID 5, and 0 adds nothing.
							if (0 != lUserOrGroupID)
								spACL.Add(lClassID, lUserOrGroupID, ((ACLSet) arACLs.GetElement(j)).AccessLevel, "",
										-1, false);
						}

					} catch (PTException e) {
						// A PTException while building the saved search records an error and moves
						// on to the next publication before anything is stored.
						um.RecordErrorAndContinue(e, (new StringBuilder(
								"Error while storing new saved search information for name: ")).append(strName)
								.append(", ID: ").append(lObjectID).toString());
						continue;
					}
					int lSavSrchID = 0;
					s_LogSrv.Info("Successfully created saved search object, preparing to store");
					// Storing is handled separately so that a failure can report both the
					// publication ID and the saved-search ID. On success, the publication row gets
					// the new saved-search ID through STORE_SAVED_SEARCH_ID with its tokens
					// replaced.
					try {
						spSC.Store();
						lSavSrchID = spSC.GetObjectID();
						strSQL = SearchPkgSQL.GetQuery("STORE_SAVED_SEARCH_ID");
						String strUpdate = Global.ReplaceTokens(strSQL, lSavSrchID, lObjectID);
						s_LogSrv.Info((new StringBuilder(
								"Successfully stored saved search, updating publication table (pubID "))
								.append(lObjectID).append(" to saved search ID ").append(lSavSrchID).append(")")
								.toString());
						um.PerformSQLCommand(strUpdate);
					} catch (PTException e) {
						um.RecordErrorAndContinue(e, (new StringBuilder(
								"Error while storing new saved search information for name: ")).append(strName)
								.append(", Publication ID: ").append(lObjectID).append(", Saved Search ID: ")
								.append(lSavSrchID).toString());
					}
				}

				// After the loop, the three cleanup statements run once, however many publications
				// were converted.
				strSQL = SearchPkgSQL.GetQuery("REMOVE_OBJECT_PROPERTIES");
				um.PerformSQLCommand(strSQL);
				strSQL = SearchPkgSQL.GetQuery("REMOVE_OBJECT_SECURITY");
				um.PerformSQLCommand(strSQL);
				strSQL = SearchPkgSQL.GetQuery("REMOVE_ADMIN_FOLDER_OBJECTS");
				um.PerformSQLCommand(strSQL);
			} catch (PTException e) {
				um.RecordErrorAndContinue(
						e,
						"Unrecoverable Error while converting publications, abandoning all remaining publication conversions");
			}
		}
		// Saved searches stored without RETURNPROPS get property IDs 1, 2 and 4, which
		// StoreResultPortlet would turn into "1c,2c,4c".
		if (um.GetVersionUpgradingFrom() < 6D) {
			InternalSession spIS = um.GetInternalSession();
			s_LogSrv.Info("Beginning upgrade of Snapshot Queries");
			try {
				Object arReturnProps[] = { new Integer(1), new Integer(2), new Integer(4) };
				String strSQL = SearchPkgSQL.GetQuery("SELECT_ALL_SAVED_SEARCHES");
				IOKDBCursor spCursor = spIS.CreateCursor(strSQL, 7200);
				IOKDBResultSet qrAllSQs = spCursor.Open(-1);
				int nRowCount = qrAllSQs.GetNumRows();
				for (int i = 0; i < nRowCount; i++) {
					IOKDBRow spRow = qrAllSQs.GetRow(i);
					int lSQID = spRow.GetInt("OBJECTID");
					IXPPropertyBag spBag = um.LoadObjectProperties(33, lSQID);
					// Only bags that lack the entry are written back; a failure to store one is
					// recorded and the loop continues.
					if (null == PTBaseObject.PXARRAY1D_LOAD(spBag, "RETURNPROPS", null)) {
						PTBaseObject.PXARRAY1D_SAVE(spBag, "RETURNPROPS", arReturnProps);
						try {
							um.StoreObjectProperties(33, lSQID, spBag);
						} catch (PTException e) {
							um.RecordErrorAndContinue(e, (new StringBuilder("Unable to upgrade snapshot query "))
									.append(lSQID).append(".  Skipping to next snapshot query.").toString());
						}
					}
				}

			} catch (PTException e) {
				um.RecordErrorAndContinue(
						e,
						"Unrecoverable Error while upgrading snapshot queries, abandoning all remaining snapshot query upgrades");
			}
			s_LogSrv.Info("Successfully upgraded Snapshot Queries");
		}
	}

	/**
	 * Turns a publication's relative date filtering into a filter clause. Returns false when the
	 * root item is present but is not clauses (type 2), or when the unit code is unknown. Returns
	 * true without change when the filter operator is 2 and the root clause has items, or when the
	 * filtering type is neither 5 nor 6.
	 */
	public static boolean ConvertRelativePublication(IPTFilter _ptFilter, IXPPropertyBag _pbag45Publication)
	{
		if (null != _ptFilter.GetPropertyFilter()
				&& 2 != _ptFilter.GetPropertyFilter().GetType()) {
			s_LogSrv.Warn("Root Property Filter must be of type PT_FILTER_ITEM_CLAUSES.");
			return false;
		}
		IPTPropertyFilterClauses ptOrgClause = (IPTPropertyFilterClauses) _ptFilter.GetPropertyFilter();
		if (2 == _ptFilter.GetOperator() && null != ptOrgClause && 0 < ptOrgClause.GetCount()) {
			return true;
		}
		int nFilteringType = _pbag45Publication.ReadAsInt("LATESTCARDSFILTERING");
		s_LogSrv.Info((new StringBuilder("LATESTCARDSFILTERING == ")).append(nFilteringType).toString());
		if (nFilteringType != 5 && nFilteringType != 6) {
			s_LogSrv.Info((new StringBuilder("Not upgrading LATESTCARDSFILTERING value of ")).append(nFilteringType)
					.toString());
			return true;
		}
		int nRelativeValue = _pbag45Publication.ReadAsInt("FILTERINGXBEFORENOWVALUE");
		s_LogSrv.Info((new StringBuilder("FILTERINGXBEFORENOWVALUE == ")).append(nRelativeValue).toString());
		int nRelativeUnits = _pbag45Publication.ReadAsInt("FILTERINGXBEFORENOWUNITS");
		s_LogSrv.Info((new StringBuilder("FILTERINGXBEFORENOWUNITS == ")).append(nRelativeUnits).toString());
		// One minute in milliseconds, scaled up to the configured unit
		long nRelativeTimeValue = 60000L;
		// Units 2, 3, 4 and 5 scale one minute by 1, 60, 1440 and 10080, that is to one minute,
		// hour, day and week.
		switch (nRelativeUnits) {
		case 2:
			break;

		case 3:
			nRelativeTimeValue *= 60L;
			break;

		case 4:
			nRelativeTimeValue *= 1440L;
			break;

		case 5:
			nRelativeTimeValue *= 10080L;
			break;

		default:
			s_LogSrv.Warn((new StringBuilder("unexpected FILTERINGXBEFORENOWUNITS value of ")).append(nRelativeUnits)
					.toString());
			return false;
		}
		// For example, value 3 with unit 4 gives 60000 × 1440 × 3 = 259,200,000 ms. The product is
		// a long, so such counts do not overflow an int.
		nRelativeTimeValue *= nRelativeValue;
		s_LogSrv.Info((new StringBuilder("Relative time value == ")).append(nRelativeTimeValue).toString());
		// The statement uses operand 3 for filtering type 5 and operand 4 for type 6, with
		// operator 18 and the negated milliseconds as a string, which is "-259200000" in the
		// example above.
		IPTPropertyFilterStatement statement = (IPTPropertyFilterStatement) _ptFilter.GetNewFilterItem(1);
		statement
				.SetOperand(nFilteringType == 5 ? 3 : 4);
		statement.SetOperator(18);
		statement.SetValue(XPConvert.ToString(-nRelativeTimeValue));
		// The new root joins the statement with the original clause under operator 1 when that
		// clause has items, and the filter operator is set to 1 as well; an empty or absent
		// original clause is dropped.
		IPTPropertyFilterClauses newRootClause = (IPTPropertyFilterClauses) _ptFilter.GetNewFilterItem(2);
		newRootClause.SetOperator(1);
		newRootClause.AddItem(statement, -1);
		if (null != ptOrgClause && 0 < ptOrgClause.GetCount())
			newRootClause.AddItem(ptOrgClause, -1);
		_ptFilter.ClearPropertyFilter();
		_ptFilter.SetPropertyFilter(newRootClause);
		_ptFilter.SetOperator(1);
		s_LogSrv.Info("Updated filter with relative time clause.");
		return true;
	}

	/**
	 * Shared by all instances and by the static upgrade methods.
	 */
	private static final OpenLogger s_LogSrv = OpenLogService.GetLogger(PortalLogComponents.Search, PTSnapshotQuery.class);
	/**
	 * Null until GetSearchRequest, SetSearchRequest, Import or a loading Serialize supplies one;
	 * the search methods swap it only temporarily.
	 */
	private IPTSearchRequest m_spSearchRequest;
	private IPTSearchQuery m_spSearchQuery;
	/**
	 * Set by RefreshSettings only for filter-based queries, and by Import or a loading Serialize
	 * when the filter flag is non-zero.
	 */
	private IPTFilter m_spFilter;
	private boolean m_lbLimitByLocale;
	private int m_lSkipResults;
	private int m_lMaxResults;
	private int m_lMaxNumGroups;
	private int m_lAbsTypeMask;
	private int m_lAppTypeMask;
	/**
	 * Used as a flag: 0 means the query is the simple string in m_strSimpleStringQuery, and
	 * non-zero means it is built from m_spFilter; RefreshSettings sets it to 1.
	 */
	private int m_lFilterID;
	/**
	 * These ID arrays hold boxed IDs. Null means not set, and a null array is skipped when the
	 * fields are pushed to the request.
	 */
	private Object m_vsaClassIDs[];
	private Object m_vsaDocFolders[];
	private Object m_vsaAdminFolders[];
	private Object m_vsaCollabProjects[];
	private Object m_vsaContentPortlets[];
	private Object m_vsaCommunityIDs[];
	private Object m_vsaReturnProps[];
	private boolean m_lbIncludeSubFolders;
	private boolean m_lbKWIC;
	private boolean m_lbSpellCheck;
	private boolean m_lbBestBets;
	private int m_lQueryTimeOut;
	private String m_strQueryType;
	private String m_strLanguage;
	/**
	 * Signed: the magnitude is the order property ID and the sign is the direction, which Export
	 * splits into two entries.
	 */
	private int m_lOrderProp;
	private String m_strGroupByProp;
	private String m_strSimpleStringQuery;
	private boolean m_bSubscribeEnabled;
	/**
	 * Boxed user IDs of subscribers, created empty in the constructor and not reassigned
	 * afterwards.
	 */
	private XPArrayList m_listSubscribers;
	private static final int DEFAULT_SAVEDSEARCH_MAX_ITEMS = 10;
}
