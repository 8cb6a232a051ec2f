package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTFederatedPortal;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.NullServerContext;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * A cache entry associated with a federated portal. 
 */

public class FederatedPortalCacheEntry extends LansadexObjectCacheEntry {   
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search,
                                FederatedPortalCacheEntry.class);
    /**
     * ID of this object in the database
     */
    private int m_iFedPortalID = -1;
    
    /**
     * The actual object
     */
    private PTFederatedPortal m_FedPortal;
    
    /**
     * Last modified date of the object when it was loaded
     */
    private XPDateTime m_dtObjectLastModified;
    
    /**
     * Initialize the cache entry from the federated portal with the given ID.
     * Call once after construction.
     */
    public boolean Initialize(int iFedPortalID, InternalSession session) {
        // -1 marks an entry that is not yet set up, so Initialize may run once. An entry created
        // with ID -1 still looks unset.
        if(-1 != m_iFedPortalID) {
            //that call is illegal, we're already initialized
            throw (ThrowException("Error initializing cache entry: entry already initialized", -2147418113));                                                   
        }
        // The ID is recorded before any loading. If a later step throws, the entry counts as
        // initialized and cannot be initialized again.
        m_iFedPortalID = iFedPortalID;
        
        IPTSession iptsession = session.GetSession();
        
        IPTFederatedPortal fp = (IPTFederatedPortal) iptsession.GetFederatedPortals().Open(m_iFedPortalID, false);
        
        // IsUpToDate compares the database's last-modified date against this value, taken when the
        // portal was opened.
        m_dtObjectLastModified = fp.GetLastModified();
        
        // get the property bag and extract the web service ID so that I can load up a WS
        IXPPropertyBag pbag =  PortalObjectsFactory.CreatePropertyBag();
        
        IPTPersist persist = (IPTPersist) fp;
        
        // Saving the opened portal into the bag copies its settings. The same bag is loaded into
        // the private copy further down.
        persist.Save(pbag);        
        
        // -1 when the bag has no WEBSERVICEID. That value also appears in the error message below.
        int lWebServiceID = PTBasePersist.PXINT_LOAD(pbag, "WEBSERVICEID", -1);
        // The private copy gets a context that carries only the source's ACL. GetACL later returns
        // that ACL.
        m_FedPortal = new PTFederatedPortal(new NullServerContext(((IPTServerContext) fp).GetACL()), session);
        
        persist = (IPTPersist) m_FedPortal;
        
        try {
	        // Only open the associated web service if the search provider CLSID is not the built-in one.
	        String sSearchProviderCLSID = PTBasePersist.PXSTRING_LOAD(pbag, "SEARCHPROVCLSID", "");
	        // The match ignores case. An empty or missing provider CLSID does not match, so the
	        // web service is opened.
	        if(0 != sSearchProviderCLSID.compareToIgnoreCase("{16153543-D12F-460F-9331-E7F1595F3A1E}"))
	        {
		        IPTWebService spWebService = (IPTWebService) iptsession.GetWebServices().Open(lWebServiceID, false);
		
		        m_FedPortal.SetWebServiceFromCache(spWebService);
		    }
        } catch (Exception e) {         
            // Any failure while opening the web service stops initialization, and the message
            // includes the web service ID.
            ThrowException(e, "Federated Portal was not able to open its associated web service. ID: " + lWebServiceID, -2147467259);
        }
        
        persist.Load(pbag);
        
        // GetFederatedPortal hands this cached copy to callers, so it is locked against edits.
        m_FedPortal.SetReadOnly(true);
        m_FedPortal.AllowOpenDocKeyToBeReturned();         
        
        return(true);
    }
    
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetObjectID()
	 */
	public int GetObjectID()
	{
		return ( m_iFedPortalID );
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetName(com.lansadex.server.impl.core.InternalSession)
	 */
	public String GetName(InternalSession session)
   	{
      return(PTLocalizable.GetLocalizedNameFromCacheStatic (46, m_iFedPortalID,
                                                m_FedPortal.GetIsLocalized(), session, m_FedPortal.GetName() ));	
   	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetDescription(com.lansadex.server.impl.core.InternalSession)
	 */
	public String GetDescription(InternalSession session)
	{
		return ( PTLocalizable.GetLocalizedDescriptionFromCacheStatic (46, m_iFedPortalID,
                                                m_FedPortal.GetIsLocalized(), session, m_FedPortal.GetDescription() ));		
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCacheEntry#GetACL()
	 */
	public IPTAccessList GetACL() 
	{
		return ( ((IPTServerContext) m_FedPortal).GetACL() );
	}
	
	/**
	 * Return the contained fed portal object.
	 */
	public IPTFederatedPortal GetFederatedPortal()
	{
	    return(m_FedPortal);
	}
    
    /**
     * Verify that the federated portal is still there
     * (it might have been removed, in which case the entry is not up to date)
     * and check that it is up to date by looking at its last modified date
     */
    public boolean IsUpToDate( InternalSession session )
    {
        IPTSession iptsession = session.GetSession();
        
        // Query filter of three rows with one column each. The third row holds this portal's ID.
        Object[][] pcol = new Object[3][1];
        pcol[0][0]=new Integer(1);
        pcol[1][0]=new Integer(1);
        pcol[2][0]=new Integer(m_iFedPortalID);  
        
        IPTQueryResult res= iptsession.GetFederatedPortals().Query(128, -1, 128, 0, -1, pcol); 
        
        //if the query did not return exactly one row, the federated portal is gone
        if(1 != res.RowCount())
        {
            return(false);
        }
        
        //check last modified
        XPDateTime dtCorrectLastMod = (XPDateTime) res.ItemAsObject(0, 128);
        
        // Only a strictly later database date makes the entry stale. An equal timestamp keeps it.
        if(dtCorrectLastMod.After(m_dtObjectLastModified))
        {
            return(false);
        }
        
        return(true);
    }

	@Override
	public String GetPrimaryName() {
	    return(m_FedPortal.GetName());
	}
    
}
