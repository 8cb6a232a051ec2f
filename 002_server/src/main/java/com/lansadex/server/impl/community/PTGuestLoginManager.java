/*
 * Manages guest login objects and maps each subportal ID to the guest login that belongs to it.
 * The mapping lives in one static cache shared by all instances, created by the first constructor.
 * On a cache miss, GetGuestLoginIDFromSubPortalID queries the database, stores the answer as a
 * string with the default time to live, and returns it. A result of 0 means no guest login.
 * OpenBySubPortalID opens the object only for a nonzero ID, and OnStore evicts the per-object info
 * cache entry whenever an existing guest login is saved.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGuestLoginManager;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

/** Implementation class of the IPTGuestLoginManager for the server-side object model. */
public class PTGuestLoginManager extends PTBaseObjectManager implements IPTGuestLoginManager {
    
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTGuestLoginManager.class);
    
    private static final OMGuestLoginSchema OMSCHEMA = new OMGuestLoginSchema();
    
    private static final int DEFAULT_CACHE_SIZE = 500;
	private static final String DEFAULT_CACHE_NAME = "SubportalGuestLoginIDCache";
    
	// The subportal to guest login ID cache
    protected static volatile IOKCache m_SubportalGuestLoginIDCache = null;
    // default TTL for cache entries
    protected static long m_lDefaultTTL_MS;
       
    public PTGuestLoginManager(InternalSession internalSession){
        super(internalSession);
        SetCreationRight(21);

        // This unlocked null check on the volatile field skips locking once the cache exists.
        // InitSubportalGuestLoginIDCache repeats the check under the class lock, so only one cache
        // is ever created.
        if (null == m_SubportalGuestLoginIDCache)
			InitSubportalGuestLoginIDCache();
    }
    
    // Initializes the Subportal -> GuestLoginID cache.
	protected synchronized void InitSubportalGuestLoginIDCache() {
		// The synchronized method only excludes callers on the same instance, so this class lock
		// is what stops two managers from each creating a cache.
		synchronized (PTGuestLoginManager.class) {
		if (null == m_SubportalGuestLoginIDCache) {
			// Converts the timeout from seconds to milliseconds, for example 600 seconds gives
			// 600000 ms. It is written before the volatile cache field, so a thread that sees the
			// cache also sees this TTL.
			m_lDefaultTTL_MS = GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000;
			m_SubportalGuestLoginIDCache = InternalSession.GetCachingService().CreateCache(DEFAULT_CACHE_SIZE, DEFAULT_CACHE_NAME);
		}
		}
	}
    
    public OMSchema GetSchemaInfo() {
        return OMSCHEMA;
    }
    
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBag, PTServerContext ptServerContext, InternalSession ptSession) {
        return new PTGuestLogin(ptServerContext, ptSession);
    }
    
    protected void OnStore(int nObjectID, IXPPropertyBag spBag, IOKDBTransaction vTransContext, boolean bNewObject){
        // Only saves of existing objects evict their GuestLoginInfoCache entry. New objects skip
        // the eviction.
        if (false == bNewObject){
            //bust the cache
            GuestLoginInfoCache.CACHE_INSTANCE.RemoveObject(nObjectID);
        }
    }

    protected void VerifyObjectAccess(int lMinAccessLevel, int lObjectID){
        // access levels up to read are not checked
        if (1 >= lMinAccessLevel) return;
        super.VerifyObjectAccess(lMinAccessLevel, lObjectID);
    }
    
    public int GetGuestLoginIDFromSubPortalID(int nSubPortalID) {
		try {
			// check the cache first
			String strGuestLoginID = (String) m_SubportalGuestLoginIDCache
					.Find(nSubPortalID);

			// Values are cached as strings. A cached "0" records a subportal with no guest login
			// and returns 0 without querying the database.
			if (null != strGuestLoginID) {
				try {
					// If the cached string does not parse, the error is logged and the code falls
					// through to the database query below.
					int nGuestLoginID = XPConvert.ToInteger(strGuestLoginID);

					return nGuestLoginID;
				} catch (Exception e) {
					// just log it and fall through to the database
					logger.Error(e, "Invalid GuestLoginID retrieved from cache!");
				}
			}

			// try and grab from db
			IOKDBCursor spCursor = GetInternalSession()
					.CreateCursor(
							CommPkgSQL
									.GetQuery("GUESTLOGINSQL_QUERY_OBJECT_ID_FROM_SUBPORTAL_ID"));
			// The subportal ID is bound as the first query parameter, and only the first returned
			// row is read.
			spCursor.SetInt(0, nSubPortalID);

			IOKDBResultSet results = spCursor.Open(1);

			if (!results.IsEmpty()) {
				IOKDBRow spRow = results.GetRow(0);
				// A non-empty result without a first row returns 0 without caching anything, so
				// the next call queries again.
				if (null != spRow) {
					int nGuestLoginID = spRow.GetInt("ObjectID");

					// Caching the found ID with the default TTL lets later calls within that time
					// skip the query.
					m_SubportalGuestLoginIDCache.InsertNew(nSubPortalID, XPConvert
							.ToString(nGuestLoginID), m_lDefaultTTL_MS);

					return nGuestLoginID;
				}

				return 0;
			} else {
				// not found; set to 0 in cache
				m_SubportalGuestLoginIDCache.InsertNew(nSubPortalID, XPConvert
						.ToString(0), m_lDefaultTTL_MS);
				return 0;
			}
		} catch (Exception e) {
			// Any query or cache failure is logged and returns 0, which callers cannot tell apart
			// from a subportal with no guest login.
			logger.Error(e, "Error while query for GuestLogin ID from Subportal ID");
		}

		return 0;
	}
    
	
	
    public Object OpenBySubPortalID(int nSubPortalID, boolean bLockInitially) {
        int nGuestLoginID = GetGuestLoginIDFromSubPortalID(nSubPortalID);
        
        // Because 0 marks no guest login, null is returned here instead of opening object 0.
        if (0 != nGuestLoginID)
        	return Open(nGuestLoginID, bLockInitially); 

        return null;
	}
    
    public void UpdateSubportalGuestLoginIDCache(int nSubPortalID, int nGuestLoginID)
    {
        // Erasing first ensures the new mapping replaces any stale entry or cached "0". Without
        // this, readers could keep the old value until its TTL expired.
        m_SubportalGuestLoginIDCache.Erase(nSubPortalID);
        m_SubportalGuestLoginIDCache.InsertNew(nSubPortalID, XPConvert.ToString(
                nGuestLoginID), m_lDefaultTTL_MS);
    }
     
   /**
    * Guest login schema: the ten properties from OWNERID through UUID, followed by five
    * guest-specific fields. All property IDs are distinct powers of two.
    */
   private static class OMGuestLoginSchema extends OMSchema {
        public OMGuestLoginSchema(){
            OMCLASS_BEGIN(520, "PTGUESTLOGINS", "PTVGUESTLOGINS", "PTOBJECTSECURITY");
            OM_SCHEMAPROP_LONG(4, "OWNERID");      
            OM_SCHEMAPROP_STRING(16, "NAME");
            OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
            OM_SCHEMAPROP_DATE(64, "CREATED");    
            OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");   
            OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");           
            OM_SCHEMAPROP_LONG(2048, "FOLDERID");
            OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
            OM_SCHEMAPROP_STRING(512, "LANG");
            OM_SCHEMAPROP_STRING(1024, "UUID", 38);
            OM_SCHEMAPROP_LONG(65536, "GUESTUSERID");
            OM_SCHEMAPROP_LONG(131072, "SSOVENDOR");
            OM_SCHEMAPROP_LONG(262144, "GUESTREDIRECTTOLOGIN");
            OM_SCHEMAPROP_LONG(524288, "REDIRECTONLOGOUT");
            OM_SCHEMAPROP_LONG(1048576, "SUBPORTALID");
            OMCLASS_END(); 
        } 
    } 
}
