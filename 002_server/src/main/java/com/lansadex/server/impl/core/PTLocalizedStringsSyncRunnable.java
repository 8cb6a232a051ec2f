/*
 * Background worker that refreshes the shared localized-strings cache from the database at most
 * once per sync interval, 300 seconds by default. Callers use SyncCacheIfNeeded, which claims a
 * flag-based sync lock and wakes the thread blocked in run. That thread calls Sync, clears the
 * request and releases the lock. Sync holds the cache's update lock while it reads rows changed
 * since the most recent known change, including deleted ones, and records the sync time whether or
 * not it succeeded.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPRunnable;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;

public class PTLocalizedStringsSyncRunnable implements IXPRunnable {
	private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTLocalizedStringsSyncRunnable.class);
	private final static boolean SYNC_LOCK_LOCKED = true;
	private final static boolean SYNC_LOCK_UNLOCKED = false;
	private final static int PTLS_DEFAULT_SYNC_INTERVAL_SECS = 300;
	private PTLocalizedStrings m_localizedStrings;
	private InternalSession m_internalSession;
	private int m_syncIntervalSeconds;
	/**
	 * Starts at 0, so the first RequireSync check always asks for a sync.
	 */
	private long m_lastSyncMilliSeconds;
	private boolean m_runSync = false;
	private boolean m_syncState = false;
	private Object m_syncStateLock = new Object();

	public PTLocalizedStringsSyncRunnable() {
		m_syncIntervalSeconds = PTLS_DEFAULT_SYNC_INTERVAL_SECS;
	}

	/**
	 * forceSync bypasses the interval check. When the interval has not elapsed, the method skips
	 * the sync and still returns true.
	 */
	public boolean Sync(PTLocalizedStrings localizedStrings, InternalSession internalSession, boolean forceSync) {
		synchronized (localizedStrings.GetCacheUpdateLock()) {
			if (!forceSync && !RequireSync()) {
				return true;
			}
			boolean bSuccess = false;
			try {
				IOKDBCursor spCursor = internalSession.CreateCursor(CorePkgSQL.GetQuery("SELECT_LOCALIZATIONS_RECENT_INCL_DELETED"));
				spCursor.SetDate(0, localizedStrings.GetMostRecentDBChange());
				IOKDBResultSet results = spCursor.Open(-1);
				bSuccess = localizedStrings.InsertFromCursor(results);
			} catch (XPException e) {
				logger.Warn(e, "ERROR in LocalizedStrings::Sync while moving data from DB to cache");
				bSuccess = false;
			}
			// Recorded even after a failure, so a failed sync is not retried until the interval
			// elapses again.
			SetSyncTime();
			return bSuccess;
		}
	}

	/**
	 * Never returns. It waits on this object's monitor until m_runSync is set, and it releases the
	 * sync lock taken in SyncCacheIfNeeded, which is what allows the next request through.
	 */
	private void SleepUntilSync() {
		synchronized (this) {
			while (true) {
				try {
					while (!m_runSync) {
						this.wait();
					}
					try {
						Sync(m_localizedStrings, m_internalSession, false);
						
					} catch (Exception e) {
						logger.Error("Error in PTLocalizedStringsSyncRunnable::Sync, call to Sync failed catastrophically!");
					}
					m_runSync = false;
					try {
						ReleaseSyncLock();
					} catch (Exception e) {
						logger.Error("Error in PTLocalizedStringsSyncRunnable::Sync, unable to release lock");
					}
				} catch (Exception e) {
					logger.Debug("Error in PTLocalizedStringsSyncRunnable::Sync: " + e.getMessage());
				}
			}
		}
	}

	private void NotifySyncStart(PTLocalizedStrings localizedStrings, InternalSession internalSession) {
		synchronized (this) {
			m_localizedStrings = localizedStrings;
			m_internalSession = internalSession;
			m_runSync = true;
			this.notifyAll();
		}
	}

	public boolean SyncCacheIfNeeded(PTLocalizedStrings localizedStrings, InternalSession internalSession) {
		if ((null == localizedStrings) || (null == internalSession)) {
			logger.Error("Error in PTLocalizedStringsSyncRunnable::SyncCacheIfNeeded. Localized strings or internal session had null values.");
			return false;
		}
		if (!RequireSync()) {
			return true;
		}
		// Non-blocking: if another request already holds the lock, this call reports false instead
		// of waiting.
		if (!AcquireSyncLock()) {
			return false;
		}
		// Another thread may have synced while the lock was being acquired
		if (!RequireSync()) {
			ReleaseSyncLock();
			return true;
		}
		NotifySyncStart(localizedStrings, internalSession);
		return true;
	}

	public void SetSyncTime() {
		m_lastSyncMilliSeconds = XPSystem.GetCurrentTimeMilliSec();
	}

	private boolean RequireSync() {
		long currentTimeMilliSeconds = XPSystem.GetCurrentTimeMilliSec();
		// Example: an interval of 300 seconds requires at least 300000 ms since the last sync.
		return (currentTimeMilliSeconds - m_lastSyncMilliSeconds) >= 1000 * m_syncIntervalSeconds;
	}

	private boolean AcquireSyncLock() {
		synchronized (m_syncStateLock) {
			if (SYNC_LOCK_UNLOCKED == m_syncState) {
				m_syncState = SYNC_LOCK_LOCKED;
				return true;
			}
			return false;
		}
	}

	private void ReleaseSyncLock() {
		synchronized (m_syncStateLock) {
			if (SYNC_LOCK_UNLOCKED == m_syncState) {
				logger.Debug("Error in PTLocalizedStrings::ReleaseSyncLock, attempting to unlock a lock that is not currently locked.");
			}
			m_syncState = SYNC_LOCK_UNLOCKED;
		}
	}

	public void run() {
		SleepUntilSync();
	}
}
