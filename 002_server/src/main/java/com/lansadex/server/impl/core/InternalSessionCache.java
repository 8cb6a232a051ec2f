/*
 * Caches guest sessions in two caches of up to 500 entries each, one keyed by user ID and one by
 * user name, held by a single instance created when the class loads. CacheSessionIfAppropriate
 * stores a primed clone only when the session's current user is a guest. LookupSession hands back
 * a fresh clone of a cached entry, or null on a miss. As a result, callers never hold the cached
 * object itself.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSessionInfo;

public class InternalSessionCache {
	
	private static final OpenLogger log = OpenLogService.GetLogger(PortalLogComponents.Core, InternalSessionCache.class);
	
	private static final int GUEST_SESSION_CACHE_SIZE = 500; 
	
	private static final String GUEST_SESSION_CACHE_BY_ID = "GuestSessionCacheById";
	private static final String GUEST_SESSION_CACHE_BY_NAME = "GuestSessionCacheByName";
	
	private static InternalSessionCache s_CacheInstance = new InternalSessionCache();
	
	protected IOKCache m_InternalGuestSessionCacheByID;
	protected IOKCache m_InternalGuestSessionCacheByName;;
	
	/**
	 * Computed once when the instance is built, so whatever timeout is set at that moment applies
	 * to every entry; the default of 900 seconds gives 900000 ms.
	 */
	protected long m_lGuestSessionCacheTTL_MS = GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000;
	
	// Singleton holding the two guest session caches
	private InternalSessionCache() {
		m_InternalGuestSessionCacheByID = InternalSession.GetCachingService().CreateCache(GUEST_SESSION_CACHE_SIZE,GUEST_SESSION_CACHE_BY_ID);
		m_InternalGuestSessionCacheByName = InternalSession.GetCachingService().CreateCache(GUEST_SESSION_CACHE_SIZE,GUEST_SESSION_CACHE_BY_NAME);
	}
	
	public static InternalSessionCache GetInstance() {
		return s_CacheInstance;
	}
	
	public InternalSession LookupSession(int iUserID) {
		
		// A hit is cloned again, so each caller gets its own session rather than the shared cached
		// one.
		InternalSession pIs = (InternalSession)m_InternalGuestSessionCacheByID.Find(iUserID);
		if(pIs != null)
			return pIs.CloneInternalSession();
		
		return null;
	}
	
	public InternalSession LookupSession(String sUserName) {
		
		InternalSession pIs = (InternalSession)m_InternalGuestSessionCacheByName.Find(sUserName);
		if(pIs != null)
			return pIs.CloneInternalSession();
		
		return null;
	}
	
	public void CacheSessionIfAppropriate(String sUserName, InternalSession sessionToCache) {
		
		if(sessionToCache.GetSessionInfo().CheckCurrentUserIsGuest()) {
			// Only guest sessions are cached
	
			InternalSession cloneSession = sessionToCache.CloneInternalSession();
		
			// Prime the clone before caching it
			PrimeClonedSession(cloneSession);
			
			// Only the name-keyed cache is filled here; the ID-keyed cache is filled separately by
			// the int overload.
			m_InternalGuestSessionCacheByName.InsertNew(sUserName, cloneSession, m_lGuestSessionCacheTTL_MS);
		}
	}
	
	public void CacheSessionIfAppropriate(int iUserID, InternalSession sessionToCache) {
		if(sessionToCache.GetSessionInfo().CheckCurrentUserIsGuest()) {
			// Only guest sessions are cached
			InternalSession cloneSession = sessionToCache.CloneInternalSession();
			PrimeClonedSession(cloneSession);
			m_InternalGuestSessionCacheByID.InsertNew(iUserID, cloneSession, m_lGuestSessionCacheTTL_MS);
		}
	}
	
	private void PrimeClonedSession(InternalSession cloneSession) {
		//Prime the user info and session info of the cloned session so that later calls on the cached session are served from memory
		cloneSession.GetUserInfo(); //prime the user info
		
		IPTSessionInfo pSessionInfo = cloneSession.GetSessionInfo();
		// Results are discarded; each call runs only so the clone has already done these lookups
		// before it is shared.
		pSessionInfo.CheckPropertySearchRight(26);
		pSessionInfo.GetCurrentUserAdminFolderID();
		pSessionInfo.GetCurrentMyPages();
		pSessionInfo.GetCurrentCommunityMembership();
		pSessionInfo.CheckForActivityRight(30);
		pSessionInfo.GetCurrentUserGroupIDs();

	}
}
