/*
 * Caches saved-search (snapshot query) entries by object id on top of LansadexObjectCache, and
 * remembers ids that failed to open so they are not retried for fifteen minutes. Lookups go
 * through FindOrCreateObjectInsecure, which checks the static failure map before handing off to
 * the base cache. Creation goes through InternalCreateObject, which records failures and, after a
 * creation that is not rethrown, starts a one-time background loader. That loader reads every
 * saved search from the database and pulls each one into the shared CACHE_INSTANCE, so
 * InitSingletons must run before any lookup or loader touches it.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPRunnable;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTCatalog;
import com.lansadex.server.marshalers.PTException;

/**
 *@exclude
 *implements the server cache for saved searches.
*/
public class PTSnapshotQueryCache extends LansadexObjectCache {
    public static final int CACHE_SIZE = 2500;

    /**
     * Maps Integer object ids to the XPDateTime of their last failed open; entries leave only
     * through the expiry check in FindOrCreateObjectInsecure.
     */
    private static XPHashtable g_mapBADOBJECTIDs;
    /**
     * 15*60*1000 = 900000 ms, which is fifteen minutes.
     */
    private static final int BADOBJECTID_TTL_MS = 15*60*1000;

    /**
     * Stays null until InitSingletons runs; the worker dereferences it directly.
     */
    public static PTSnapshotQueryCache CACHE_INSTANCE = null;
    
    public static void InitSingletons()
    {
        CACHE_INSTANCE = new PTSnapshotQueryCache();
    }
    
    /**
     * Read and set only under the synchronize lock and never reset, so at most one loader thread
     * is started per instance.
     */
    private boolean m_bCacheBeingBuiltOrAlreadyBuilt = false;

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTSnapshotQueryCache.class);
    
    private PTSnapshotQueryCache()
    {
        super(CACHE_SIZE, "Saved Searches Cache");
        // The map is static, so a second instance reuses the existing map and keeps its recorded
        // failures.
        if ( null == g_mapBADOBJECTIDs )
        {
            g_mapBADOBJECTIDs = new XPHashtable();
        }
    }

    @Override
    protected LansadexObjectCacheEntry InternalCreateObject(
        int iObjectID, InternalSession pSession  )
    {
        PTSnapshotQueryCacheEntry pEntry = null;
        try
        {
            pEntry = new PTSnapshotQueryCacheEntry();
            pEntry.Initialize( iObjectID, pSession );
        }
        catch ( PTException pte )
        {
            // Error code -2147024891 is not treated as a failure: the entry is dropped and null is
            // returned without recording the id. Any other code marks the id as bad and is
            // rethrown, which skips the loader check below.
            if ( -2147024891 != pte.GetErrorCode() )
            {
                // Remember the failure so the query is not reopened for a while
                logger.Warn("CPTSavedSearchCache::AddToCache, could not open snapshot query " + iObjectID + ": " + pte.GetMessage() + ".  Will wait 15 minutes before trying again.");
                g_mapBADOBJECTIDs.PutElement(new Integer(iObjectID), new XPDateTime());
                throw pte;
            }
            pEntry = null;
        }
        // Reached on success or on the ignored error code, so the first such creation starts the
        // background loader.
        CheckForLoadCacheLaunch(pSession);
        return pEntry;
    }

    @Override
    public LansadexObjectCacheEntry FindOrCreateObjectInsecure(int iObjectID, InternalSession pSession)
    {
        Integer oObjID = new Integer(iObjectID);

        // Example: a failure recorded at time T makes a lookup at T+600000 ms return null, while a
        // lookup at T+900001 ms removes the entry and retries the base cache.
        XPDateTime dtTimestamp = (XPDateTime)g_mapBADOBJECTIDs.GetElement(oObjID);
        if (null != dtTimestamp)
        {
            XPDateTime dtCurrent = new XPDateTime();
            if (dtCurrent.GetTimeInMilliSeconds() - dtTimestamp.GetTimeInMilliSeconds() > BADOBJECTID_TTL_MS)
            {
                // Removing the id before the retry lets InternalCreateObject record a fresh
                // timestamp if the open fails again.
                g_mapBADOBJECTIDs.RemoveElement(new Integer(iObjectID));
                logger.Debug("CPTSavedSearchCache::FindOrCreateObjectInsecure, removing snapshot query " + iObjectID + " from Bad Snapshot Queries Map.");

                return super.FindOrCreateObjectInsecure(iObjectID, pSession);
            }
            else
            {
                logger.Warn("CPTSavedSearchCache::FindOrCreateObjectInsecure, snapshot query " + iObjectID + " failed to open in a previous request.  Will wait 15 minutes before trying again.");
                return null;
            }
        }

        return super.FindOrCreateObjectInsecure(iObjectID, pSession);
    }

    /**
     * @exclude
    **/ 
    XPDateTime UpdateLastModified(int iObjectID,   
            InternalSession pSession)
    {
        // Serialized with the base cache's other operations on its shared lock.
        synchronized (GetSynchronizeLock())
        {
            if ( null == pSession )
            {
                throw ThrowException("Invalid session in PTSavedSearchCache.UpdateLastModified.", -2147024809);
            }

            IOKDBCommand pCommand = pSession.CreateCommand(SearchPkgSQL.GetQuery("UPDATE_SAVED_SEARCH_LAST_MOD"));

            XPDateTime dateCurrentTime = new XPDateTime();
            pCommand.SetDate( 0, dateCurrentTime );
            // Positions 0 and 1 bind the current date and the object id, in that order, into the
            // UPDATE_SAVED_SEARCH_LAST_MOD statement.
            pCommand.SetInt( 1, iObjectID );

            int nAffected = pCommand.Execute();
            // Both zero and several affected rows count as failure, and the cached entry is then
            // left in place.
            if ( 1 != nAffected )
            {
                throw ThrowException("Error in PTSavedSearchCache.UpdateLastModified- could not update the last modified date for this saved search.", -2147467259);
            }
            // Remove this saved search from the cache, so that we don't
            // return old information.
            RemoveObject(iObjectID);
            return dateCurrentTime;
        }
    }

    /**
     * @exclude
    **/
    void CheckForLoadCacheLaunch(InternalSession pSession)
    {
        synchronized (GetSynchronizeLock())
        {
            if (m_bCacheBeingBuiltOrAlreadyBuilt)
            {
                // loader thread already started, none to start
                return;
            }

            m_bCacheBeingBuiltOrAlreadyBuilt = true;

            // The worker keeps the caller's session and keeps using it for database work after
            // this method returns.
            XPThread runThread = new XPThread(new PTSavedSearchCacheWorker(pSession));
            runThread.Start();
        }
    }
    
 
    
    /**
     * Runs once per cache instance and fills CACHE_INSTANCE with every saved search listed by
     * SELECT_ALL_SAVED_SEARCHES.
     */
    public static class PTSavedSearchCacheWorker implements IXPRunnable
    {
        private InternalSession m_InternalSession;

       
        public PTSavedSearchCacheWorker(  InternalSession pSession )
        {
            m_InternalSession = pSession;
           
        }

        public void run()
        {
            try
            {
                // Change session to the system user (id 1)- this is a daemon task
                IPTSession pIntSession = m_InternalSession.ImpersonateUser(1);

                String strSQL = SearchPkgSQL.GetQuery("SELECT_ALL_SAVED_SEARCHES");

                // Check if the search catalog is available
                if ( ! PTCatalog.VerifyIndexServerStatusAndLogErrors(pIntSession) )
                {
                    return;
                }

                // The cursor uses the original session, while the impersonated session is used
                // only for the catalog status checks.
                IOKDBCursor pCursor = m_InternalSession.CreateCursor( strSQL );
                IOKDBResultSet pRS =
                    pCursor.Open(2500);
                int iNumRows = pRS.GetNumRows();
                for (int iRowIndex = 0; iRowIndex < iNumRows; ++ iRowIndex)
                {
                    IOKDBRow pRow = pRS.GetRow(iRowIndex);
                    int iObjectID = pRow.GetInt(0);
                    try
                    {
                        // this should just put items into the cache
                        PTSnapshotQueryCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(iObjectID, m_InternalSession); 
                    }
                    catch (PTException pe)
                    {
                        // After a PTException the catalog status is checked again, and the whole
                        // load stops if the index server is unavailable. Other exceptions are only
                        // logged, and the loop moves on to the next row.
                        logger.Warn("*** PTException in PTSavedSearchCache.run (loop): {0} ({1})", pe.GetMessage(), new Integer(pe.GetErrorCode()));
                        if ( ! PTCatalog.VerifyIndexServerStatusAndLogErrors(pIntSession) )
                        {  
                            return;
                        }
                    }
                    catch(Exception e)
                    {
                        logger.Warn("*** Exception in PTSavedSearchCache.run (loop): {0}", e.getMessage());
                    }
                }
            }
            catch(PTException pe)
            {
                logger.Warn("*** PTException in PTSavedSearchCache.run: {0} ({1})", pe.GetMessage(), new Integer(pe.GetErrorCode()));
            }
            catch(Throwable e)
            {
                // Catching Throwable keeps any error from escaping the loader thread; it is logged
                // and the load ends.
                logger.Warn("*** Exception in PTSavedSearchCache.run: {0}", e.getMessage());
            }
        }
    }
}
