package com.lansadex.server.impl.portlet;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.NullServerContext;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.webservice.PTWebService;

/**
 * This class is responsible for performing all of the initialization to a portlet.
 * Unlike a normal lansadex object, a portlet is composed of several lansadex objects: the portlet and its WebService.
 * 
 * The entry holds read-only, disconnected copies of both objects and lazily creates the portlet provider.
 */ 
public class GadgetCacheEntry extends LansadexObjectCacheEntry implements IPTGadgetCacheSite
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider,GadgetCacheEntry.class);
	
	// The identifier of the portlet being held
	private int m_iGadgetID = -1;
	
	private IPTGadget m_Gadget;
	
	//cache the associated web service object for performance. 
	private IPTWebService m_WebService;
	
	
	//the portlet provider object
	private IPTAsyncGadgetProvider m_Provider = null;
	
	//time at which this entry was created
	private long m_lEntryCreatedMilliSec;
	
	//the last modified date of the base object when it was crearted. 
	//all associated objects should be "less than or equal" to this time stamp
	private XPDateTime m_dtObjectLastModified;
	
	/**
	 * Must be called once per entry: -1 marks an unused entry, and a second call throws. The ID is
	 * stored before anything is opened, so if a later step throws, this entry cannot be
	 * initialized again.
	 */
	public boolean Initialize(int iGadgetID,InternalSession internalSession)
	{
		if(-1 != m_iGadgetID)
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);
		
		IPTGadget portlet;
		m_iGadgetID = iGadgetID;		
		IPTSession session = internalSession.GetSession();
		// The portlet is opened through the caller's session, while the web service below is
		// opened through the impersonated session.
		portlet = (IPTGadget)session.GetGadgets().Open(m_iGadgetID, false);
		
		// Captured from the live object before copying, and reapplied to the copy after Load.
		m_dtObjectLastModified = portlet.GetLastModified();
		
//		 Now we should use admin session
		IPTSession sessionAdmin = internalSession.DangerousImpersonateUserLight(1);		
				
		IPTWebService ws = null;
		//the portlet is only valid if we get the Web Service
		int iWebServiceID = portlet.GetWebServiceID();
		// Only a positive web service ID is opened.
		if(0 < iWebServiceID){
			ws = (IPTWebService)sessionAdmin.GetWebServices().Open(iWebServiceID, false);
		}
		else{
			logger.Warn("CPTGadgetCache::OpenGadgetProviderAndCacheSite, portlet {0} does not have an associated web service.  Unable to continue processing the portlet.",iGadgetID);
			ThrowException("Unable to process portlet without associated web service", -2147024809);
		}
		
		// One property bag carries both objects in turn. The portlet is saved and loaded into its
		// copy before the web service is saved into the same bag.
		IXPPropertyBag pbag = PortalObjectsFactory.CreatePropertyBag();
		IPTPersist persist = (IPTPersist)portlet;
		persist.Save(pbag);
		
		//create an object graph in memory with the new brain dead servers		
		m_Gadget = new PTGadget(new NullServerContext(((IPTServerContext)portlet).GetACL()) , internalSession);
		persist = (IPTPersist)m_Gadget;
		persist.Load(pbag);		
		//make sure the portlet object is in read only mode
		//since we don't support changing them in the cache. Their state is the flyweight of the last database call
		((PTGadget)m_Gadget).SetLastModified(m_dtObjectLastModified);
		((PTGadget)m_Gadget).SetReadOnly(true);
	
		//now create a web service disconnected object and store it as well.
		persist = (IPTPersist)ws;
		persist.Save(pbag);		
		m_WebService = new PTWebService(new NullServerContext(((IPTServerContext)ws).GetACL()) , internalSession);
		persist = (IPTPersist)m_WebService;
		persist.Load(pbag);		
		//make sure the web service object is in read only mode
		//since we don't support changing them in the cache. Their state is the flyweight of the last database call
		((PTWebService)m_WebService).SetReadOnly(true);
		
		// Stamped at the end of Initialize. FindOrCreateEntryNewerThan measures entry age from
		// this value.
		m_lEntryCreatedMilliSec = XPSystem.GetCurrentTimeMilliSec();
		return true; //portlet is initialized
	}
	
	//these come from LansadexObjectCacheEntry
	public int GetObjectID()
	{
		return m_iGadgetID;
	}
	public String GetName(InternalSession internalSession)
	{
		return PTLocalizable.GetLocalizedNameFromCacheStatic(43, m_iGadgetID, m_Gadget.GetIsLocalized(),
				internalSession, m_Gadget.GetName());
	}
	public String GetDescription(InternalSession internalSession)
	{
		return PTLocalizable.GetLocalizedDescriptionFromCacheStatic(43, m_iGadgetID, m_Gadget.GetIsLocalized(),
				internalSession, m_Gadget.GetDescription());
	}
	public IPTAccessList GetACL()
	{ 
		return ((IPTServerContext)m_Gadget).GetACL();
	}
	
	//return whether the web service supports personalization
	public int GetSupportsPersonalization()
	{
		// This getter and the two below read the detached web service copy, so they reflect its
		// state when the entry was built.
		return m_WebService.GetSupportsPersonalization();
	}	
	
	//return whether web service object is enabled
	public boolean GetEnabled()
	{
		return m_WebService.GetEnabled();
	}
	
	public String GetDisabledMessage()
	{
		return m_WebService.GetDisabledMessage();
	}
	
	//these are "alieses" to access the lansadex objects themselves
	public Object GetGadget()
	{
		return m_Gadget;
	}
	public Object GetWebService()
	{
		return m_WebService;
	}
	
	public long GetEntryCreatedMilliSec()
	{
		return m_lEntryCreatedMilliSec;
	}	
	
	public XPDateTime GetGadgetLastModified()
	{
		return m_dtObjectLastModified;
	}
	
	public int GetGadgetID(){

		return m_iGadgetID;
	}
	public String GetGadgetUUID(){

		return ((IPTMigratable)m_Gadget).GetObjectUUID();
	}
	
	/*
	 * Create the provider on first use, or throw an exception if that fails.
	 * Guarded by the entry's lock.
	 */
	public IPTAsyncGadgetProvider GetGadgetProvider(InternalSession internalSession)
	{
		IPTAsyncGadgetProvider provider;
		// The provider is created under the entry's lock so that concurrent callers share one
		// instance.
		synchronized(GetSynchronizeLock())
		{
			if(null == m_Provider)
			{
				//allocate a new portlet provider with the web service's CLSID
				try
				{
					m_Provider = ProvidersFactory.CreatePortletProvider(m_WebService.GetProviderCLSID());														

					//initialize the provider--we'll need the provider properties and the pbagWebService property bag
					//notice that we throw away the property bags used in the provider since we only initialize the provider once and so we afford
					//the memory traffice of allocating the property bags only the first time.
					
					int iRemoteServerID = m_WebService.GetRemoteServerID();
					IPTGadgetContentServer gcs = null;
					// A remote server ID of 0 means no content server, and the provider is
					// initialized with null.
					if(0 != iRemoteServerID){
						// Now we should use admin session
						IPTSession sessionAdmin = internalSession.DangerousImpersonateUserLight(1);								
						gcs = (IPTGadgetContentServer)sessionAdmin.GetGadgetContentServers().Open(iRemoteServerID, false);
					}
					// The provider receives this entry as its cache site, along with the portlet's
					// and the web service's provider-info bags.
					m_Provider.Initialize(this, m_Gadget.GetProviderInfo(), m_WebService.GetProviderInfo(),gcs);
				}
				catch (Throwable e)
				{
					// Cleared so a partly initialized provider is never handed out and the next
					// call retries creation. The failure is rethrown as an XPException.
					m_Provider = null;
					throw(XPException.GetInstance(e));
				}
			}
			provider = m_Provider;
		}
		return provider;
	}

	//get the primary name of the gadget and not any localized names
	public String GetPrimaryName(){
		return m_Gadget.GetName();
	}
}
