/*
 * Creates the portal's internal API objects behind their interfaces and gates session access on
 * one-time static setup. Init or InitLight must run first: under m_objInitLock, both start
 * InternalSession with the given context, build every cache singleton, register the SQL callback
 * listener and then set m_bIsFullyInitialized. CreateSession and GetGuestReadOnlySession check
 * that flag and throw XPException while it is false. The other Create methods construct their
 * objects directly and do not check the flag.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPPropertyBag;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.server.authsource.sso.IPTSSOAuthTokenGenerator;
import com.lansadex.server.condition.IExpressionEngine;
import com.lansadex.server.impl.admin.ObjectManagedObjectCache;
import com.lansadex.server.impl.admin.PTAdminFolderCache;
import com.lansadex.server.impl.admin.PTSQLCallbackListener;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.community.CommunityInfoCache;
import com.lansadex.server.impl.community.GuestLoginInfoCache;
import com.lansadex.server.impl.community.PTGuestLoginInfo;
import com.lansadex.server.impl.community.PTGuestLoginManager;
import com.lansadex.server.impl.community.PageInfoCache;
import com.lansadex.server.impl.community.PrefsCache;
import com.lansadex.server.impl.community.SiteMapFolderInfoCache;
import com.lansadex.server.impl.community.SubPortalInfoCache;
import com.lansadex.server.impl.condition.ExpressionEngine;
import com.lansadex.server.impl.condition.ExpressionInfoCache;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.NullServerContext;
import com.lansadex.server.impl.core.ObjectIdFromNameCache;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PTState;
import com.lansadex.server.impl.directory.PTCardCache;
import com.lansadex.server.impl.directory.PTCardRefreshInfo;
import com.lansadex.server.impl.directory.PTDocumentTypeCache;
import com.lansadex.server.impl.directory.PTFilter;
import com.lansadex.server.impl.directory.PTFolderCache;
import com.lansadex.server.impl.directory.PTTempfile;
import com.lansadex.server.impl.migration.PTMigrationElement;
import com.lansadex.server.impl.portlet.GadgetCache;
import com.lansadex.server.impl.properties.PTPropertyCache;
import com.lansadex.server.impl.search.CollabInfoCache;
import com.lansadex.server.impl.search.ExternalInfoCache;
import com.lansadex.server.impl.search.FederatedPortalCache;
import com.lansadex.server.impl.search.PTBestBetTarget;
import com.lansadex.server.impl.search.PTFederatedSearchAgent;
import com.lansadex.server.impl.search.PTSnapshotQueryCache;
import com.lansadex.server.impl.users.PTUserInfo;
import com.lansadex.server.impl.users.providers.SSOAuthProvider;
import com.lansadex.server.impl.webservice.PTSSOInfo;
import com.lansadex.server.impl.webservice.PTUserInterfaceCache;
import com.lansadex.server.impl.webservice.WebServiceCache;
import com.lansadex.server.search.admin.IPTBestBetTarget;

/**
 * Portal objects factory.  Creates internal API objects.
 * 
 * Init() (or InitLight()) must be called before sessions can be created.
 *
 */
public class PortalObjectsFactory
{
	/**
	 * Every member is static, so no instance is ever needed.
	 */
	private PortalObjectsFactory(){}
	
	/**
	 * Runs the setup once per process. Later calls find the flag set and do nothing, whichever of
	 * Init or InitLight ran first. Besides the shared steps, this also runs
	 * SSOAuthProvider.StaticInit and sets up the ExpressionEngine singleton.
	 */
	public static void Init(IOKContext spOKContext)
	{
		synchronized (m_objInitLock)
		{
			// The flag is checked and set under the same lock, so two threads calling at once
			// cannot both run the setup.
			if(false == m_bIsFullyInitialized)
			{
				InternalSession.Init(spOKContext);
				
				InitCaches();
				
				SSOAuthProvider.StaticInit();
				PTSQLCallbackListener.StaticInit();
				ExpressionEngine.GetInstance().InitSingleton();
				
				// The flag is set only after every step has returned. If a step throws, it stays
				// false and a later call repeats the whole setup.
				m_bIsFullyInitialized = true;
			}
		}
	}
	
	/**
	 * Same as Init but without SSOAuthProvider.StaticInit and the ExpressionEngine singleton.
	 * Because it sets the same flag, a later Init call is skipped and those two steps do not run
	 * in this process.
	 */
	public static void InitLight(IOKContext spOKContext)
	{
		synchronized (m_objInitLock)
		{
			if(false == m_bIsFullyInitialized)
			{
				InternalSession.Init(spOKContext);
				
				InitCaches();
				
				PTSQLCallbackListener.StaticInit();
				
				m_bIsFullyInitialized = true;
			}
		}
	}
	
	/**
	 * Builds each cache class's singletons in a fixed order. It is called only from Init and
	 * InitLight while they hold m_objInitLock and before the flag is set.
	 */
	private static void InitCaches()
	{
		ObjectManagedObjectCache.InitSingletons();
		GadgetCache.InitSingletons();
		WebServiceCache.InitSingletons();
		PTUserInterfaceCache.InitSingletons();
		PTAdminFolderCache.InitSingletons();
		PTPropertyCache.InitSingletons();
		CommunityInfoCache.InitSingletons();
		PageInfoCache.InitSingletons();
		PrefsCache.InitSingletons();
		PTCardCache.InitSingletons();
		PTFolderCache.InitSingletons();
		PTDocumentTypeCache.InitSingletons();
		CollabInfoCache.InitSingletons();
		PTSnapshotQueryCache.InitSingletons();
		ExternalInfoCache.InitSingletons();
		SubPortalInfoCache.InitSingletons();
		GuestLoginInfoCache.InitSingletons();
		FederatedPortalCache.InitSingletons();
		SiteMapFolderInfoCache.InitSingletons();
		ExpressionInfoCache.InitSingletons();
        ObjectIdFromNameCache.InitSingletons();
	}
	
	/**
	 * Only the flag check is locked. The PTSession is built outside the lock, so sessions can be
	 * created concurrently once setup is done.
	 */
	public static IPTSession CreateSession()
	{
		synchronized (m_objInitLock)
		{
			if(false == m_bIsFullyInitialized)
			{
				throw new XPException("Error in PortalObjectsFactory.CreateSession: Init has not been called.  " +
						"You must successfully call Init before calling CreateSession");
			}
		}
		
		return new PTSession();
	}
	
	public static IXPPropertyBag CreatePropertyBag()
	{
		return new XPPropertyBag();
	}
	
	public static IPTAccessList CreateAccessList()
	{
		return new PTAccessList();
	}
	
	public static final IPTBestBetTarget CreateBestBetTarget()
	{
		return new PTBestBetTarget();
	}
	
	public static final IPTCardRefreshInfo CreateCardRefreshInfo()
	{
		return new PTCardRefreshInfo();
	}
	
	public static final IPTFederatedSearchAgent CreateFederatedSearchAgent()
	{
		return new PTFederatedSearchAgent();
	}
	
	public static final IPTMigrationElement CreateMigrationElement()
	{
		return new PTMigrationElement();
	}
	
	public static final IPTSSOInfo CreateSSOInfo()
	{
		return new PTSSOInfo();
	}
	
	/**
	 * Returns null when the guest login manager reports ID 0 for the subportal; otherwise it
	 * returns a PTGuestLoginInfo initialised with that ID. For example, if subportal 5 maps to
	 * guest login 12, the info is initialised with 12. Unlike CreateSession, it does not check the
	 * init flag, and it reads PTSession's guest read-only session twice.
	 */
	public static final IPTGuestLoginInfo CreateGuestLoginInfo(int nSubPortalID)
	{
    	IPTGuestLoginManager ptGuestLoginMgr = new PTGuestLoginManager(PTSession.GetGuestReadOnlySession().GetInternalSession());
    	int nGuestLoginID = ptGuestLoginMgr.GetGuestLoginIDFromSubPortalID(nSubPortalID);
    	if (0 != nGuestLoginID)
    	{
            PTGuestLoginInfo guestLoginInfo = new PTGuestLoginInfo();
            guestLoginInfo.Init(nGuestLoginID,PTSession.GetGuestReadOnlySession().GetInternalSession());
            return guestLoginInfo;
    	}
    	else
    	{
    		return null;
    	}
	}
	
	public static IPTState CreateState()
	{
	    return new PTState();
	}
	
	public static final IPTUserInfo CreateUserInfo()
	{
		return new PTUserInfo();
	}
	
	/**
	 * The filter is built on a NullServerContext constructed with null, and its second constructor
	 * argument is null, rather than on a live session.
	 */
	public static final IPTFilter CreateSearchFilter()
	{
		PTFilter filter = new PTFilter(new NullServerContext(null), null);
		return filter;
	}
	
	public static final IPTTempfile CreateTempfile()
	{
		return new PTTempfile();
	}
	
	public static final IPTUpgradeManager CreateUpgradeManager()
	{
		return new PTUpgradeManager();
	}
	
	public static final IPTSSOAuthTokenGenerator CreateSSOAuthTokenGenerator()
	{
		return new SSOAuthProvider();
	}
	
	/**
	 * Only Init, not InitLight, calls InitSingleton on this instance.
	 */
	public static final IExpressionEngine GetExpressionEngineInstance()
	{
		return ExpressionEngine.GetInstance();
	}
	
	/**
	 * Uses the same gate as CreateSession and then hands back PTSession's guest read-only session.
	 */
	public static IPTSession GetGuestReadOnlySession()
    {
		synchronized (m_objInitLock)
		{
			if(false == m_bIsFullyInitialized)
			{
				throw new XPException("Error in PortalObjectsFactory.GetGuestReadOnlySession: Init has not been called.  " +
						"You must successfully call Init before calling GetGuestReadOnlySession");
			}
		}
		
		return PTSession.GetGuestReadOnlySession();
    }

	
	/**
	 * Read and written only while holding m_objInitLock.
	 */
	private static boolean m_bIsFullyInitialized = false;
	private static Object m_objInitLock = new Object();
}
