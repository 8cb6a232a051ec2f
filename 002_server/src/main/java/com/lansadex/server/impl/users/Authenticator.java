/*
 * Verifies a user's password or security token against the providers of the user's auth source.
 * Providers are built once per auth source and kept in a shared cache, which is rebuilt when the
 * user row's LastModified is newer than the cached one. Failed logins can be recorded in a second
 * cache of failure times per user, and too many recent failures lock the account. Both caches are
 * created lazily on the first Authenticate call, so the bad-login methods rely on that call having
 * happened at least once.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.users.providers.IAuthProvider;
import com.lansadex.server.impl.users.providers.IntrinsicAuthProvider;
import com.lansadex.server.impl.users.providers.SSOAuthProvider;

public final class Authenticator extends PTBase
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, Authenticator.class);

    /**
     * Volatile so that a thread seeing true also sees the caches StaticInit assigned before
     * setting it.
     */
    private static volatile boolean s_bInitialized = false;
    private static int s_nAuthCacheSize = 1000;
    private static IOKCache s_authCache = null;
    private static int s_nBadLoginCacheSize = 1000;
    private static IOKCache s_badLoginCache;

    /**
     * Holds the provider pair for one auth source; secondary is filled only when a partner
     * provider takes over as primary.
     */
    private static class CacheEntry
    {
        IAuthProvider primary;
        IAuthProvider secondary;
        /**
         * Time of the auth source's last change, used by RetrieveEntry to decide whether the entry
         * is stale; it stays 0 when the source could not be opened.
         */
        long lLastModified;
    }

    public static boolean Authenticate(IOKDBRow userRow, String sPassword, Object oSecurityToken, InternalSession session, boolean bAddToBadLoginListOnFailure)
    {
        if (!s_bInitialized)
        {
            // The unsynchronized check keeps the common path cheap, and StaticInit checks the flag
            // again under its lock.
            StaticInit(session);
        }

        // lookup the provider for this user's auth source
        int nAuthSourceID = userRow.GetInt("AuthSourceID");
        int nUserID = userRow.GetInt("ObjectID");
        long lLastModified = userRow.GetDate("LastModified").GetTimeInMilliSeconds();
        // The user row's LastModified serves as the freshness limit: an entry stored with 1000 is
        // rebuilt when this row reads 1500.
        CacheEntry entry = RetrieveEntry(nAuthSourceID, lLastModified, session);
        // Returns false without touching the bad-login list, since no credential was actually
        // checked.
        if (entry.primary == null)
        {
            logger.Error("Authenticator: no primary auth provider found for user id {0}, auth source id {1}.", nUserID, nAuthSourceID);
            return false;
        }

        IAuthProvider pAuth = entry.primary;
        // An SSO primary needs a token, so a plain password login falls back to the secondary
        // provider, which exists only when AddEntry swapped in a partner.
        if (pAuth instanceof SSOAuthProvider && oSecurityToken == null)
        {
            // if SSO is using the primary auth provider but no security token was provided, then switch to the secondary provider
            logger.Info("Authenticator: skipping SSO authentication with primary auth provider because no security token was provided.");
            if (entry.secondary == null)
            {
                logger.Error("Authenticator: no secondary auth provider found for user id {0}, auth source id {1}.", nUserID, nAuthSourceID);
                return false;
            }
            pAuth = entry.secondary;
        }

        // authenticate
        if (pAuth.Authenticate(userRow, sPassword, oSecurityToken, session.GetUserInfo(), session))
        {
            logger.Info("Authenticator: authentication succeeded for user id {0}, auth source id {1}.", nUserID, nAuthSourceID);
            return true;
        }

        logger.Warn("Authenticator: authentication failed for user id {0}, auth source id {1}.", nUserID, nAuthSourceID);
        // Callers decide whether a failure counts toward locking; a failure only reaches this
        // point after a provider was actually asked.
        if (bAddToBadLoginListOnFailure)
        {
            AddToBadLoginList(nUserID, session);
        }
        return false;
    }

    private static CacheEntry RetrieveEntry(int nAuthSourceID, long lLastModified, InternalSession session)
    {
        CacheEntry entry = (CacheEntry) s_authCache.Find(nAuthSourceID);
        // A failed earlier load leaves lLastModified at 0, so that entry is rebuilt on every later
        // call until the source opens.
        if (entry == null || entry.lLastModified < lLastModified)
        {
            entry = AddEntry(nAuthSourceID, lLastModified, session);
        }

        return entry;
    }

    private static CacheEntry AddEntry(int nAuthSourceID, long lLastModified, InternalSession isession)
    {
        CacheEntry entry = new CacheEntry();

        try
        {
            // Opens the auth source while impersonating user 1 rather than the caller, so opening
            // it does not depend on the caller's own access.
            IPTSession session = isession.ImpersonateUser(1);
            IPTObjectManager manager = session.GetAuthSources();
            PTAuthSource authsource = (PTAuthSource) manager.Open(nAuthSourceID, false);
            int nSyncMode = authsource.GetSupportsSync();

            try
            {
                // Failing to build the primary only logs; the entry is still cached, and a null
                // primary makes Authenticate return false.
                entry.primary = authsource.GetProvider();
            }
            catch (Exception e)
            {
                logger.Error(e, "Authenticator is unable to create a provider for auth source id {0}.", XPConvert.ToString(nAuthSourceID));
            }

            // Sync mode 3 or auth source 1 lets a partner provider do the authenticating; partner
            // ID 0 means there is none.
            if (nSyncMode == 3 ||
                    nAuthSourceID == 1)
            {
                int nPartnerID = authsource.GetAuthPartnerID();
                if (0 != nPartnerID)
                {
                    logger.Info("Auth source id {0} is in sync-only mode, loading auth partner id {1}", nAuthSourceID, nPartnerID);
                    IAuthProvider pAuthPartner = null;
                    if (3 == nPartnerID)
                    {
                        pAuthPartner = ProvidersFactory.CreateAuthSourceProvider("{0BBF2983-0825-4C6F-8D85-71681A7D2B1D}");
                    }
                    else
                    {
                        try
                        {
                            pAuthPartner = ((PTAuthSource) manager.Open(nPartnerID, false)).GetProvider();
                        }
                        catch (Exception e)
                        {
                            logger.Error(e, "Authenticator is unable to open auth partner id {0} for auth source id {1}.",
                                    XPConvert.ToString(nPartnerID), XPConvert.ToString(nAuthSourceID));
                        }
                    }

                    // When the partner loads it becomes primary and the source's own provider
                    // moves to secondary, which Authenticate uses for SSO logins without a token.
                    if (null != pAuthPartner)
                    {
                        entry.secondary = entry.primary;
                        entry.primary = pAuthPartner;
                    }
                }
            }

            entry.lLastModified = authsource.GetLastModified().GetTimeInMilliSeconds();
        }
        catch (Exception e)
        {
            logger.Error(e, "Authenticator is unable to open auth source id {0}.", XPConvert.ToString(nAuthSourceID));
        }

        // if we were not able to get ANY provider for intrinsic, then just
        // build a new intrinsic provider.
        if (nAuthSourceID == 1 && entry.primary == null)
        {
            entry.primary = new IntrinsicAuthProvider();
            entry.lLastModified = lLastModified;
        }

        // Cached even when empty or partly built, replacing any older entry for the same source.
        s_authCache.InsertNew(nAuthSourceID, entry, true);
        return entry;
    }

    /**
     * Synchronized so that two failures for the same user cannot both read the list and each write
     * back a copy missing the other's time.
     */
    public synchronized static void AddToBadLoginList(int nUserID, InternalSession session)
    {
        boolean bEnableLocking = 0 != XPConvert.ToInteger(session.GetServerConfigParameter(14));
        if (!bEnableLocking)
        {
            // not in the business of keeping track of bad logins.
            return;
        }

        // Parameter 11 is scaled by 60000 to give milliseconds, so 1.5 gives a window of 90000 ms.
        int nBadLoginTimeout = ((int) (60000.0 * XPConvert.ToDouble(session.GetServerConfigParameter(11))));
        int nMaxBadLogins = XPConvert.ToInteger(session.GetServerConfigParameter(12));

        // get list of bad login attempts
        XPArrayList alAttempts = (XPArrayList) s_badLoginCache.Find(nUserID);
        if (alAttempts == null)
        {
            alAttempts = new XPArrayList();
        }

        XPDateTime currentTime = new XPDateTime();

        // remove any old bad logins from the list, so we don't have to keep storing them in cache
        for (int i = 0; i < alAttempts.GetSize(); i--, i++)
        {
            // The loop update decrements and then increments, so i stays 0 and each pass looks at
            // the oldest remaining time; attempts are appended in time order, so expired ones are
            // dropped from the front until one inside the window is found.
            XPDateTime time = (XPDateTime) alAttempts.GetElement(i);
            if (currentTime.GetTimeInMilliSeconds() - time.GetTimeInMilliSeconds() < nBadLoginTimeout)
            {
                break;
            }
            alAttempts.RemoveAt(i);
        }

        // log bad login attempt
        if (logger.IsInfoEnabled())
        {
            XPStringBuilder sb = new XPStringBuilder("Recording failed login attempt for user id {0}.");
            if (alAttempts.GetSize() > 0)
            {
                sb.Append("  Previous attempts at ");
            }
            for (int i = 0; i < alAttempts.GetSize(); i++)
            {
                if (i > 0)
                {
                    sb.Append(", ");
                }
                sb.Append(((XPDateTime) alAttempts.GetElement(i)).ToString());
            }
            if (alAttempts.GetSize() > 0)
            {
                sb.Append('.');
            }

            // The built text keeps the {0} placeholder, which the logger fills with the user ID.
            logger.Info(sb.ToString(), nUserID);
        }
        alAttempts.Add(currentTime);

        // The check comes after the new time is added, so with a maximum of 3 the fourth failure
        // inside the window locks the account.
        if (alAttempts.GetSize() > nMaxBadLogins)
        {
            // we hit our limit, so lock user account.
            PTUser.LockUserAccount(nUserID, "This user has had too many bad logon attempts.", true, session);
        }

        // update our cache
        s_badLoginCache.InsertNew(nUserID, alAttempts, nBadLoginTimeout, true);
    }

    public static void ClearFromBadLoginList(int nUserID)
    {
        // Drops the user's whole failure history; it relies on the cache already having been
        // created by an earlier Authenticate call.
        s_badLoginCache.Erase(nUserID);
    }

    private synchronized static void StaticInit(InternalSession session)
    {
        // A second thread that waited on the lock returns here instead of replacing caches the
        // first thread already built.
        if (s_bInitialized)
        {
            // someone beat us to it.
            return;
        }

        s_authCache = InternalSession.GetCachingService().CreateCache(s_nAuthCacheSize, "AuthSourceCache");
        s_badLoginCache = InternalSession.GetCachingService().CreateCache(s_nBadLoginCacheSize, "BadLoginCache");
        // Set last so other threads never see the flag true before both caches exist.
        s_bInitialized = true;
    }
}
