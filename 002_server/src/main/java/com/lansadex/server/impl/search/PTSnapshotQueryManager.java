/*
 * Manages saved-search objects of class 33 and serves their cached, per-user filtered responses
 * and subscriber lists. Storage goes through PTBaseObjectManager, using PTSnapshotQuery instances
 * and the schema below. GetCachedResponse, IsSubscribed and both subscription changes get the
 * shared PTSnapshotQueryCache entry for a search through FindOrCreateObjectInsecure. Adding and
 * removing write the change to the stored saved search first, under an impersonated session and an
 * object lock, and only then replace the entry's subscriber array. Follow-up searches and return
 * properties instead open the saved search in the caller's own session. Each public method logs a
 * failure and rethrows it wrapped in an XPException, with its arguments described.
 */
package com.lansadex.server.impl.search;

import java.util.Arrays;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTSavedSearch;
import com.lansadex.server.IPTSavedSearchManager;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTSnapshotQueryManager extends PTBaseObjectManager implements IPTSavedSearchManager {
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTSnapshotQueryManager.class);

    /**
     * A single static schema instance serves every manager, since its contents are fixed in its
     * constructor.
     */
    private static final OMSavedSearchSchema OMSCHEMA = new OMSavedSearchSchema();

    public PTSnapshotQueryManager(InternalSession internalSession) {
        super(internalSession);
        this.SetCreationRight(20);
    }

    @Override
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag, PTServerContext serverContext, InternalSession session) {
        // Every saved search this manager instantiates becomes a PTSnapshotQuery; the property bag
        // is not read here.
        return new PTSnapshotQuery(serverContext, session);
    }

    @Override
    protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject) {
        // Only stores of existing searches are logged; new objects pass through with no extra
        // work.
        if(!bNewObject){
        	logger.Info("Saved Search stored without result portlet");
        }
    }

    public IPTSearchResponse GetCachedResponse(int lSavedSearchID)
    {
        try
        {
	        InternalSession spIS = GetInternalSession();
	
	        // The cache lookup does no security check; filtering happens in GetSecuredResponse
	        // against this session, so one cached run serves every caller.
	        PTSnapshotQueryCacheEntry spObj = (PTSnapshotQueryCacheEntry)PTSnapshotQueryCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(lSavedSearchID, (InternalSession)spIS);
	        IPTSearchResponse spResponse = spObj.GetSecuredResponse((InternalSession)spIS);
	        return spResponse;
        }
        catch (Exception exc)
        {
        	// Any failure, including one from creating the cache entry, is described with the
        	// method name and saved-search ID, logged as a warning and rethrown.
        	String message = Global.DescribeFuncForError( exc, new Object[] {
        			"PTSnapshotQueryManager.GetCachedResponse",
        			"lSavedSearchID", new Integer( lSavedSearchID )
        	});
        	logger.Warn(exc,message);
            throw XPException.GetInstance( message, exc );
        }
    }

    public IPTSearchResponse GetFollowupResults(int _lSavedSearchID, int _lUserID, int _lPropID, int _lSkipResults, IPTFilter _filter)
    {
        try
        {
	        IPTSession spSession = GetInternalSession().GetSession();
	        // Unlike GetCachedResponse, this opens the saved search in the caller's session and
	        // runs a new search, without going through the cache.
	        IPTSavedSearch spSavedSearch = (IPTSavedSearch) spSession.GetSavedSearches().Open(_lSavedSearchID, false);
	        IPTSearchResponse spResponse = spSavedSearch.FollowupSearch(_lUserID, _lPropID, _lSkipResults, _filter);
	        return spResponse;
        }
        catch (Exception exc)
        {
        	String message = Global.DescribeFuncForError( exc, new Object[] {
        			"GetFollowupResults",
        			"_lSavedSearchID", new Integer( _lSavedSearchID ),
        			"_lUserID", new Integer( _lUserID ),
        			"_lPropID", new Integer( _lPropID ),
        			"_lSkipResults", new Integer( _lSkipResults ),
        			"_filter", _filter
        	});
        	logger.Warn(exc,message);
            throw XPException.GetInstance( message, exc );
        }
    }

    public Object[] GetReturnedPropertyIDs(int _lSavedSearchID)
    {
        try
        {
	        IPTSession spSession = GetInternalSession().GetSession();
	        IPTSavedSearch spSavedSearch = (IPTSavedSearch) spSession.GetSavedSearches().Open(_lSavedSearchID, false);
	        // Read from the stored saved search on every call, not from the cache entry.
	        Object[] props = spSavedSearch.GetReturnProps();
	        return props;
        }
        catch (Exception exc)
        {
        	String message = Global.DescribeFuncForError( exc, new Object[] {
        			"PTSnapshotQueryManager.GetReturnedPropertyIDs",
        			"_lSavedSearchID", new Integer( _lSavedSearchID )
        	});
        	logger.Warn(exc,message);
            throw XPException.GetInstance( message, exc );
        }
    }


    public void AddSubscription(int lSavedSearchID, int lUserID) {
        try
        {
	        InternalSession spIS = GetInternalSession();
	        // find the object in the cache
	        PTSnapshotQueryCacheEntry spObj = (PTSnapshotQueryCacheEntry)PTSnapshotQueryCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(lSavedSearchID, (InternalSession)spIS);
	        // if it's in the cache, add the user
	        if (spObj != null)
	        {
	            // The candidate list is built before anything is stored: the new user first, then
	            // every existing subscriber that does not match. Example: users [4,9], adding 7
	            // gives [7,4,9]; adding 4 instead sets bSubscriberFound, and the method returns
	            // with nothing stored.
	            boolean bSubscriberFound = false;
	            int nNumSubscribers = spObj.m_iaUsers.length;
	            int[] arNewSubscriberList = new int[nNumSubscribers + 1];
	            int nSubscriberPos = 0;
	            int nNewSubscriberPos = 0;
	            int nSubscriberID;
	            // the new subscriber takes the first slot
	            arNewSubscriberList[nNewSubscriberPos++] = lUserID;
	            for (; nSubscriberPos<nNumSubscribers; ++nSubscriberPos)
	            {
	                nSubscriberID = spObj.m_iaUsers[nSubscriberPos];
	                if (lUserID == nSubscriberID)
	                    bSubscriberFound = true;
	                else
	                    arNewSubscriberList[nNewSubscriberPos++] = nSubscriberID;
	            }
	            if (bSubscriberFound)
	                return;
	
	            // There is somewhat confusing logic regarding "ownership" of subscription objects --
	            // when this method is called, it is for a user to subscribe to a search which that
	            // user may not own, so we want to actually act as the system principal and
	            // "impersonate" that user so we can act on behalf of the requesting user.
	            VerifyObjectAccess(1, lSavedSearchID);
                // Access is verified on the current session first; the subscribe and store then
                // run on the impersonated session.
                IPTSession spSession = ((InternalSession)GetInternalSession()).DangerousImpersonateUserLight(1);
	            IPTSavedSearch spSavedSearch = (IPTSavedSearch) spSession.GetSavedSearches().Open(lSavedSearchID, false);
	            spSavedSearch.SubscribeUser(lUserID);
	            IPTServerContext spSC = (IPTServerContext) spSavedSearch;
	            try
	            {
	            	// Store runs only while the lock is held, and the lock is released even if
	            	// Store throws. Any failure here returns without an error and leaves the
	            	// cached list unchanged, since the change was not saved.
	            	spSC.LockObject();
	            	try
	            	{
	            		spSC.Store();
	            	}
	            	finally
	            	{
	            		spSC.UnlockObject();
	            	}
	            }
	            catch(Exception e){
	                // exception means the object is invalid or lock failed; don't update the cache
	            	return;
	            }
	            // The entry gets a new array rather than an edited one, so code already reading
	            // the old array is not disturbed.
	            spObj.m_iaUsers = arNewSubscriberList;
	        }
        }        
        catch (Exception exc)
        {
        	String message = Global.DescribeFuncForError( exc, new Object[] {
        		"PTSnapshotQueryManager.AddSubscription",
        		"lSavedSearchID", new Integer( lSavedSearchID ),
        		"lUserID", new Integer( lUserID )
        	});
        	logger.Warn(exc,message);
            throw XPException.GetInstance( message, exc );
        }
    }

    public boolean IsSubscribed(int lSavedSearchID, int lUserID) {
        try
        {
	        // User ID 0 asks whether the search allows subscriptions at all and is answered from
	        // m_bAllowsSubscription. Any other ID is looked up only in the cached subscriber list,
	        // with no database read.
	        boolean bSubscribed = false;
	        InternalSession spIS = GetInternalSession();
	        PTSnapshotQueryCacheEntry spObj = (PTSnapshotQueryCacheEntry)PTSnapshotQueryCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(lSavedSearchID, (InternalSession)spIS);
	        if (spObj != null)
	        {
	            //check the local cached userlist, otherwise, use the cached spObj.m_bAllowsSubscription
	            if(0 != lUserID)
	            {
	            	// A null list counts as no subscribers, which is the case when subscriptions
	            	// were disabled as the entry was loaded.
	            	int nNumSubscribers = (spObj.m_iaUsers == null) ? 0 : spObj.m_iaUsers.length;
	
	            	for( int i=0; i < nNumSubscribers; i++ )
	            	{
	            		if(lUserID == spObj.m_iaUsers[i])
	            		{
	            			bSubscribed = true;
	            			break;
	            		}
	            	}
	            }
	            else
	            	bSubscribed = spObj.m_bAllowsSubscription;
	        }
	        // Also false when the cache gave back no entry.
	        return bSubscribed;
        }
        catch (Exception exc)
        {
        	String message = Global.DescribeFuncForError( exc, new Object[] {
        			"PTSnapshotQueryManager.IsSubscribed",
        			"lSavedSearchID", new Integer( lSavedSearchID ),
        			"lUserID", new Integer( lUserID )
        	});
        	logger.Warn(exc,message);
            throw XPException.GetInstance( message, exc );
        }
    }

    public void RemoveSubscription(int lSavedSearchID, int lUserID) {
        try
        {
	        InternalSession spIS = GetInternalSession();
	        // find the object in the cache
	        PTSnapshotQueryCacheEntry spObj = (PTSnapshotQueryCacheEntry)PTSnapshotQueryCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(lSavedSearchID, (InternalSession)spIS);
	        // if it's in the cache, remove the user
	        if (spObj != null)
	        {
	            // Copies every subscriber except lUserID into an array of the same size, so all
	            // duplicates of that user are dropped. If the user is absent, nothing is stored.
	            boolean bSubscriberFound = false;
	            int nNumSubscribers = spObj.m_iaUsers.length;
	            int[] arNewSubscriberList = new int[nNumSubscribers];
	            int nSubscriberPos = 0;
	            int nNewSubscriberPos = 0;
	            int nSubscriberID;
	            for (; nSubscriberPos<nNumSubscribers; ++nSubscriberPos)
	            {
	                nSubscriberID = spObj.m_iaUsers[nSubscriberPos];
	                if (lUserID == nSubscriberID)
	                    bSubscriberFound = true;
	                else
	                    arNewSubscriberList[nNewSubscriberPos++] = nSubscriberID;
	            }
	            if (!bSubscriberFound)
	                return;
	
	            // There is somewhat confusing logic regarding "ownership" of subscription objects --
	            // when this method is called, it is for a user to subscribe to a search which that
	            // user may not own, so we want to actually act as the system principal and
	            // "impersonate" that user so we can act on behalf of the requesting user.
	            VerifyObjectAccess(3, lSavedSearchID);
	            // VerifyObjectAccess runs with 3 here, not the 1 used when adding; the
	            // impersonated session then unsubscribes the user and stores the search.
	            IPTSession spSession = spIS.DangerousImpersonateUserLight(1);
	        	IPTSavedSearch spSavedSearch = (IPTSavedSearch) spSession.GetSavedSearches().Open(lSavedSearchID, false);
	        	spSavedSearch.UnSubscribeUser(lUserID);
	            IPTServerContext spSC = (IPTServerContext) spSavedSearch;
	            try
	            {
	            	// Same lock-store-unlock order as in AddSubscription; a failure returns
	            	// without touching the cache.
	            	spSC.LockObject();
	            	try
	            	{
	            		spSC.Store();
	            	}
	            	finally
	            	{
	            		spSC.UnlockObject();
	            	}
	            }
	            catch(Exception e){
	                // exception means the object is invalid or lock failed; don't update the cache
	            	return;
	            }
	            // Trims the unused tail. Example: removing 4 from [4,9,4] leaves nNewSubscriberPos
	            // at 1, so the cached list becomes [9].
	            spObj.m_iaUsers = Arrays.copyOf(arNewSubscriberList, nNewSubscriberPos);
	        }
        }
        catch (Exception exc)
        {
        	String message = Global.DescribeFuncForError( exc, new Object[] {
        			"PTSnapshotQueryManager.RemoveSubscription",
        			"lSavedSearchID", new Integer( lSavedSearchID ),
        			"lUserID", new Integer( lUserID )
        	});
        	logger.Warn(exc,message);
            throw XPException.GetInstance( message, exc );
        }
    }



    public int[] GetContentPortletIDs()
    {
        try
        {
	        // Runs the named query and returns the first column of each row, in row order; an
	        // empty result gives an empty array.
	        String strQuery = SearchPkgSQL.GetQuery("QUERY_CONTENT_PORTLETS");
	        IOKDBCursor spCursor = ((InternalSession)GetInternalSession()).CreateCursor(strQuery);
	        IOKDBResultSet results = spCursor.Open(-1);
	        int length = results.GetNumRows();
	        int[] ids = new int[length];
	        for( int i = 0 ; i < length ; i++ )
	        {
	            int iJ = 0;
	            // iJ restarts at 0 for each row, so only column 0 is read.
	            int objid = results.GetRow(i).GetInt(iJ++);
	            ids[i] = objid;
	        }
	        return ids;
        }
        catch (Exception exc)
        {
        	String message = Global.DescribeFuncForError( exc, 
                				new Object[] { "PTSnapshotQueryManager.GetContentPortletIDs"});
        	logger.Warn(exc,message);
        	throw XPException.GetInstance( message, exc );
        }
    }

    @Override
    public OMSchema GetSchemaInfo() {
        return OMSCHEMA;
    }

    private static class OMSavedSearchSchema extends OMSchema {
        public OMSavedSearchSchema() {
            // Registers class 33 with its table, view and security-table names. Each property
            // below pairs a distinct power-of-two ID with its column.
            OMCLASS_BEGIN(33, "PTSAVEDSEARCHES", "PTVSAVEDSEARCHES", "PTOBJECTSECURITY");
            OM_SCHEMAPROP_LONG(4, "OWNERID");
            OM_SCHEMAPROP_STRING(16, "NAME");
            OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
            OM_SCHEMAPROP_DATE(64, "CREATED");
            OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
            OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
            OM_SCHEMAPROP_LONG(2048, "FOLDERID");
            OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
            OM_SCHEMAPROP_STRING(512, "LANG");
            // UUID is the only column given an explicit length, 38.
            OM_SCHEMAPROP_STRING(1024, "UUID", 38);
            OM_SCHEMAPROP_LONG(131072, "FILTERID");
            OMCLASS_END();
        }
    }
}
