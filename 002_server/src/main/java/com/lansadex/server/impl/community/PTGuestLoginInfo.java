/*
 * Exposes the settings of one guest login by reading them from a shared cache entry instead of
 * holding its own copies. Init must run first, because every getter except GetObjectID looks up
 * the entry in GuestLoginInfoCache.CACHE_INSTANCE using the stored ID and session. Each getter
 * reads while holding the lock from GetSynchronizeLock. Any failure is logged as a warning and
 * rethrown as an XPException that wraps the original exception and names the getter.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGuestLoginInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Encapsulates GL information so that the community classes don't need to
 * concern themselves with caching.
 */

public class PTGuestLoginInfo extends PTBase implements IPTGuestLoginInfo {
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Community, PTGuestLoginInfo.class);

	/**
	 * Guest login object ID. It stays 0 until Init sets it, and it is the key for every cache
	 * lookup made by the getters.
	 */
	private int m_nGuestLoginID = 0;
	private InternalSession m_ptInternalSession = null;

	/**
	 * Only stores the ID and session and does no validation or cache work, so a bad ID shows up
	 * only when the first cached getter runs.
	 */
	public void Init(int nGuestLoginID,
			com.lansadex.server.impl.core.InternalSession ptInternalSession) {
		m_nGuestLoginID = nGuestLoginID;
		m_ptInternalSession = ptInternalSession;
	}

	// IPTGuestLoginInfo
	public int GetObjectID() {
		try {
			synchronized (GetSynchronizeLock()) {
				// Returns the stored ID directly, so this getter needs no cache entry, unlike the
				// others.
				return m_nGuestLoginID;
			}
		} catch (Exception __exc) {
			// DescribeFuncForError combines the exception with the function name, so the warning
			// log and the thrown XPException both identify which getter failed.
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetObjectID");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public String GetGuestUserName() {
		try {
			synchronized (GetSynchronizeLock()) {
				// The cache entry is looked up again on each call rather than kept in a field, so
				// each read goes through the cache.
				return GetGuestLoginInfoCacheObj().GetGuestUserName();
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetGuestUserName");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetGuestUserID() {
		try {
			synchronized (GetSynchronizeLock()) {
				return GetGuestLoginInfoCacheObj().GetGuestUserID();
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetGuestUserID");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetSSOVendor() {
		try {
			synchronized (GetSynchronizeLock()) {
				return GetGuestLoginInfoCacheObj().GetSSOVendor();
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetSSOVendor");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public boolean GetGuestRedirectToLogin() {
		try {
			synchronized (GetSynchronizeLock()) {
				return GetGuestLoginInfoCacheObj().GetGuestRedirectToLogin();
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetGuestRedirectToLogin");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public boolean GetRedirectOnLogout() {
		try {
			synchronized (GetSynchronizeLock()) {
				return GetGuestLoginInfoCacheObj().GetRedirectOnLogout();
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetRedirectOnLogout");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int GetSubPortalID() {
		try {
			synchronized (GetSynchronizeLock()) {
				return GetGuestLoginInfoCacheObj().GetSubPortalID();
			}
		} catch (Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					"PTGuestLoginInfo.GetSubPortalID");
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	// Helpers
	private GuestLoginInfoCacheEntry GetGuestLoginInfoCacheObj() {
		// FindOrCreateObjectInsecure gets the cached entry for this guest login ID, or builds one,
		// using the stored session.
		GuestLoginInfoCacheEntry cacheObj = (GuestLoginInfoCacheEntry) GuestLoginInfoCache.CACHE_INSTANCE
				.FindOrCreateObjectInsecure(m_nGuestLoginID, m_ptInternalSession);
		// A null entry is reported through ThrowException with the access message and code shown.
		// If that throws, the calling getter's catch block logs it and rewraps it as XPException.
		if (null == cacheObj) {
			ThrowException(
					"Error in retrieving Lansadex object cache: user doesn't have sufficient access to the subportal.",
					-2147024891);
		}

		return cacheObj;
	}
}
