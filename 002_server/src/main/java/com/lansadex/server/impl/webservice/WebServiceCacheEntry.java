/*
 * Holds one cached, read-only copy of a web service for WebServiceCache and answers the
 * gadget-site queries a provider makes about it. Initialize must run once before anything else. It
 * opens the web service, copies it through a property bag into a separate PTWebService that
 * carries the original ACL, and stamps the time the copy was made. The cache compares that time
 * with a maximum age or a last-modified date to decide freshness. The gadget provider is built on
 * the first request under the entry's lock and then reused.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAsyncGadgetProvider;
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

public class WebServiceCacheEntry extends LansadexObjectCacheEntry implements IPTGadgetCacheSite {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, WebServiceCacheEntry.class);
	
	/**
	 * -1 marks an entry not yet initialized; once Initialize sets a real ID, further Initialize
	 * calls are refused.
	 */
	private int		m_iWebServiceID;
	private IPTWebService	m_WebService;	
	private IPTAsyncGadgetProvider 	m_Provider;
	/**
	 * System time in milliseconds when the copy finished loading; WebServiceCache compares it
	 * against a maximum age or a last-modified time.
	 */
	private long m_lEntryCreatedMilliSec;
	private XPDateTime m_dtObjectLastModified;
	
	public WebServiceCacheEntry() {
		m_iWebServiceID = -1;		
		m_Provider  = null;
	}
	
	/**
	 * Loads a read-only copy of the web service into this entry.
	 * @param iWebServiceID
	 * @param internalsession
	 * @return true
	 */
	public boolean Initialize(int iWebServiceID, InternalSession internalsession) {
		
		// The ID is assigned before loading starts, so even an entry whose load failed part-way
		// cannot be initialized a second time.
		if (-1 != m_iWebServiceID)
			throw ThrowException("Error initializing cache entry: entry already initialized", -2147418113);
		
		m_iWebServiceID = iWebServiceID;
		
		IPTSession session = internalsession.GetSession();
		IPTWebService ws =(IPTWebService) session.GetWebServices().Open(iWebServiceID, false);		
		// we need when the object was last modified, so the cache can decide if the entry is still fresh
		m_dtObjectLastModified = ws.GetLastModified();
		
		// copy the web service over into a local object
		
		IXPPropertyBag pbag = PortalObjectsFactory.CreatePropertyBag();
		IPTPersist persist = (IPTPersist) ws;
		// The source is saved into a bag and loaded into a new PTWebService, so the entry keeps
		// its own object instead of the one the session opened.
		persist.Save(pbag);		
		// The NullServerContext carries the source object's ACL, which GetACL later returns for
		// this copy.
		m_WebService = new PTWebService(new NullServerContext(((IPTServerContext) ws).GetACL()), internalsession);
		persist = (IPTPersist) m_WebService;		
		persist.Load(pbag);
		
		((PTWebService) m_WebService).SetReadOnly(true);
		
		// Stamped only after the copy is fully loaded and marked read-only.
		m_lEntryCreatedMilliSec = XPSystem.GetCurrentTimeMilliSec();
		
		return true;
	}
	
	/* 	--------------------------------------------------------------------------------------------
	 * 	LansadexObjectCacheEntry implementation	
	 */
	public int GetObjectID(){
		return m_iWebServiceID;
	}
	
	public String GetName(InternalSession internalsession) {		
		return PTLocalizable.GetLocalizedNameFromCacheStatic(47, m_iWebServiceID, m_WebService.GetIsLocalized(), internalsession, m_WebService.GetName());
	}
	
	public String GetDescription(InternalSession internalsession) {		
		return PTLocalizable.GetLocalizedDescriptionFromCacheStatic(47, m_iWebServiceID, m_WebService.GetIsLocalized(), internalsession, m_WebService.GetDescription());
	}
	
	/** gets the access list which determines which
	 * users will be able to view or use the webService
	 * @return access list for the webService
	 */
	public IPTAccessList GetACL(){
		return ((IPTServerContext) m_WebService).GetACL();
	}
	
	/*--------------------------------------------------------
	* 		IPTGadgetCacheSite implementation	 
	*-------------------------------------------------------*/
	public int GetSupportsPersonalization(){
		return m_WebService.GetSupportsPersonalization();
	}
	public boolean GetEnabled(){
		return m_WebService.GetEnabled();
	}
	
	public String GetDisabledMessage(){
		return m_WebService.GetDisabledMessage();
	}

	/**
	 * The entry stands for a web service, not a gadget; the object itself is returned by
	 * GetWebService.
	 */
	public Object GetGadget() {
		return null;
	}

	public Object GetWebService() {
		return m_WebService;
	}

	public long GetEntryCreatedMilliSec() {
		return m_lEntryCreatedMilliSec;
	}
	public XPDateTime GetGadgetLastModified(){
		return m_dtObjectLastModified;
	}
	/**
	 * The gadget ID and UUID reported here are the web service's own ID and UUID.
	 */
	public int GetGadgetID(){
		return m_iWebServiceID;
	}
	public String GetGadgetUUID(){
		return ((IPTMigratable)m_WebService).GetObjectUUID();
	}
	/**
	 * The lock ensures that concurrent first calls build only one provider. A remote server ID of
	 * 0 means no gadget content server, and null is passed; otherwise that server is opened with
	 * the lock flag false. On any failure the field is reset to null and the error is rethrown as
	 * an XPException, so the next call starts again from scratch.
	 */
	public IPTAsyncGadgetProvider GetGadgetProvider(InternalSession internalsession) {
		// the provider is created lazily on first use
		synchronized(GetSynchronizeLock()) {
		    if (null == m_Provider) {
			  try {
				m_Provider = ProvidersFactory.CreatePortletProvider("{61266621-F525-11D3-9BE3-0050DAC4C6FA}");
				
				int iRemoteServerID = m_WebService.GetRemoteServerID();
				IPTGadgetContentServer gcs;
				if (0 != iRemoteServerID)
					gcs = (IPTGadgetContentServer)internalsession.GetSession().GetGadgetContentServers().Open(iRemoteServerID, false);
				else
					gcs = null;
				
				m_Provider.Initialize(this, null, m_WebService.GetProviderInfo(), gcs);
			} catch (Throwable e) {
				m_Provider = null;
				throw XPException.GetInstance(e);
			}			
		}
			return m_Provider;
		}
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.IPTGadgetCacheSite#GetPrimaryName()
	 */
	public String GetPrimaryName() {
		return m_WebService.GetName();
	}
}
