/*
 * Issues random one-time tokens and accepts a token as authentication only while it is still in a
 * shared cache, removing it when it is used. GetSecureToken runs StaticInit when needed;
 * StaticInit creates the cache and the random generator once for all instances. GetSecureToken
 * then inserts a fresh token with timeout s_lTokenTimeout. Authenticate throws unless StaticInit
 * has already run, and ignores the user row and password entirely.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSecureRandom;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.authsource.sso.IPTSSOAuthTokenGenerator;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class SSOAuthProvider extends PTBase implements IAuthProvider, IPTSSOAuthTokenGenerator {
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.AuthProvider, SSOAuthProvider.class);
    public static final String STR_CLSID = "{0BBF2983-0825-4C6F-8D85-71681A7D2B1D}";
    /**
     * Passed to InsertNew as the timeout of each new token.
     */
    private static long s_lTokenTimeout = 15000L;
    /**
     * Capacity of the token cache, fixed when StaticInit creates it.
     */
    private static int s_nTokenCacheSize = 1000;
    private static XPSecureRandom s_r;
    private static IOKCache s_tokenCache;
    /**
     * Volatile so the unsynchronized checks in Authenticate and GetSecureToken see the write made
     * in StaticInit; StaticInit checks it again under the class lock, so the cache is created only
     * once.
     */
    private static volatile boolean s_bInitialized = false;

    public SSOAuthProvider() {
    }

    public boolean Authenticate(IOKDBRow userRow, String sPassword, Object oSecurityToken, IPTUserInfo ptUserInfo, InternalSession session) {
    	 if(!s_bInitialized) {
             throw this.ThrowException("SSOAuthProvider not initialized.", -2147205117);
         } else if(s_tokenCache.Erase(XPConvert.ToString(oSecurityToken))) {
             return true;
         } else {
             throw this.ThrowException("Invalid SSO security token", -2147467259);
         }
    }

    public void ChangePassword(int nUserID, String sOldPassword, String sNewPassword, InternalSession session) {
        this.ThrowException("SSOAuthProvider does not support changing passwords.", -2147467263);
    }

    public boolean SupportsChangePassword() {
        return false;
    }

    public void Initialize(IXPPropertyBag pbagConfigurationInfo, IPTWebService webService) {
    }

    public static synchronized void StaticInit() {
    	if(s_bInitialized) return;
        s_tokenCache = InternalSession.GetCachingService().CreateCache(s_nTokenCacheSize, "SSOSecureTokenCache");
        s_r = new XPSecureRandom();
        s_bInitialized = true;
    }

    public String GetSecureToken() {
    	String sToken;
        try {
            if(!s_bInitialized) {
                StaticInit();
            }

            // generate random tokens until one is found that is not already in the cache
            for(sToken = null; null == sToken || null != s_tokenCache.Find(sToken); sToken = s_r.NextHex()) {
                ;
            }

            s_tokenCache.InsertNew(sToken, sToken, s_lTokenTimeout);
        } catch (Exception exception) {
            // Any failure, including cache creation in StaticInit, is logged as a warning and
            // rethrown wrapped in an XPException.
            String description = Global.DescribeFuncForError(exception, new Object[]{"SSOAuthProvider.GetSecureToken"});
            logger.Warn(exception, description);
            throw XPException.GetInstance(description, exception);
        }

        return sToken;
    }

}
