/*
 * Manages web-service objects in the PTWEBSERVICES table and keeps their dependents and the shared
 * web-service cache consistent. Deletion is refused while any portlet, federated search, auth
 * source, profile source or datasource still refers to the web service. Storing an existing web
 * service updates the last-modified stamp of dependent portlets, federated searches and auth
 * sources, and evicts its cache entry so that later provider requests reload it. Provider requests
 * go through the cache returned by Global.GetCache(47), whose entries hold read-only copies and
 * build their gadget provider lazily.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTWebServiceManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.PTDataSource;
import com.lansadex.server.impl.portlet.PTGadget;
import com.lansadex.server.impl.search.PTFederatedPortal;
import com.lansadex.server.impl.users.PTAuthSource;
import com.lansadex.server.impl.users.PTProfileSource;

public class PTWebServiceManager extends PTBaseObjectManager implements
		IPTWebServiceManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTWebServiceManager.class);	
	private static final OMSchema OMSCHEMA = new OMWebServiceSchema();
	
	/**
	 * Constructor
	 * @param internalSession
	 */
	public PTWebServiceManager(InternalSession internalSession) {
		super(internalSession);		
		SetCreationRight(17);
	}
	
    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag spBagData, PTServerContext serverContext, InternalSession securityContext) 
    { 
        // Supplies the concrete object type that the base manager creates for rows of this table.
        return new PTWebService(serverContext, securityContext);
    }
	
	protected void OnCreateObject(int nObjID, PTBaseObject spSC) {		
	}
	
	/**
	 * Runs the five dependency checks in a fixed order, each with the delete's own transaction
	 * context. The first kind of dependent found decides the message and error code, so a web
	 * service used by both a portlet and an auth source reports only the portlet case.
	 */
	protected void OnDelete(int nWebServiceID, IOKDBTransaction vTransContext) {
		
		// check to see if something is using this webservice
		if (PTGadget.GadgetUsesWebService(nWebServiceID, GetInternalSession(), vTransContext))
			ThrowException("Can not delete this web service because it is used by existing portlets." +
					" Please delete all portlets that use this web service before deleting the web service.",
					-2147200511);

		// check to see if a fed portal is using this webservice
		if (PTFederatedPortal.FedPortalUsesWebService(nWebServiceID, GetInternalSession(), vTransContext))
			ThrowException("Can not delete this web service because it is used by existing federated searches." +
					" Please delete all federated searches that use this web service before deleting the web service.",
					-2147200509);

		// check to see if an auth source is using this webservice
		if (PTAuthSource.AuthSourceUsesWebService(nWebServiceID, GetInternalSession(), vTransContext))
			ThrowException("Can not delete this web service because it is used by existing auth sources." +
					" Please delete all auth sources that use this web service before deleting the web service.",
					-2147200510);
		
		// check to see if a profile source is using this webservice
		if (PTProfileSource.ProfileSourceUsesWebService(nWebServiceID, GetInternalSession(), vTransContext))
			ThrowException("Can not delete this web service because it is used by existing profile sources." +
					" Please delete all profile sources that use this web service before deleting the web service.",
					-2147200507);
		
		// check to see if a data source is using this webservice
		if (PTDataSource.DatasourceUsesWebService(nWebServiceID, GetInternalSession(), vTransContext))
			ThrowException("Can not delete this web service because it is used by existing datasources." +
					" Please delete all datasources that use this web service before deleting the web service.",
					-2147200508);

	}

	protected void OnStore(int nWebServiceID, IXPPropertyBag spBag,
			IOKDBTransaction vTransContext, boolean bCreating) {
		
		// Skipped on creation; on update, the dependents' last-modified stamps are touched inside
		// the same transaction as the store.
		if (!bCreating)
		{
		    PTGadget.UpdateLastModifiedForWebService(nWebServiceID, GetInternalSession(), vTransContext);
		    PTFederatedPortal.UpdateLastModifiedForWebService(nWebServiceID, GetInternalSession(), vTransContext);
		    PTAuthSource.UpdateLastModifiedForWebService(nWebServiceID, GetInternalSession(), vTransContext);
		    // The cache entry holds a read-only copy taken when it was loaded, so it is evicted
		    // here; the next GetWebServiceProvider call reloads from the database instead of
		    // serving the old settings.
		    WebServiceCache wsc = (WebServiceCache) Global.GetCache(47);
		    wsc.RemoveObject(nWebServiceID);
		}
	}

	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.PTBaseObjectManager#GetSchemaInfo()
	 */
	public OMSchema GetSchemaInfo() {
		return OMSCHEMA;
	}

	/*****************************************************************************************************
	 *
	 * Private nested class, provides information about the structure of the PTWebServices table
	 */
	private static class OMWebServiceSchema extends OMSchema {

		public OMWebServiceSchema() {
			// Uses 47 as its class ID, the same number this class passes to Global.GetCache and
			// that cache entries pass for localized names; property IDs are distinct single bits.
			OMCLASS_BEGIN(47,
							"PTWEBSERVICES",
							"PTVWEBSERVICES",
							"PTOBJECTSECURITY");
			OM_SCHEMAPROP_LONG		(4,	"OWNERID");
			OM_SCHEMAPROP_STRING	(16,	"NAME");
			OM_SCHEMAPROP_STRING	(32,	"DESCRIPTION");
			OM_SCHEMAPROP_DATE		(64,	"CREATED");
			OM_SCHEMAPROP_DATE		(128,	"LASTMODIFIED");
			OM_SCHEMAPROP_LONG		(32768,	"LASTMODIFIEDBY");
			OM_SCHEMAPROP_LONG		(2048,	"FOLDERID");
			OM_SCHEMAPROP_LONG		(8,	"ISLOCALIZED");
			OM_SCHEMAPROP_STRING	(512,	"LANG");
			OM_SCHEMAPROP_STRING	(1024,	"UUID", 38);
			OM_SCHEMAPROP_LONG		(1048576,	"ENABLED");
			OM_SCHEMAPROP_STRING	(2097152,	"DISABLEDMSG");			
			OM_SCHEMAPROP_LONG		(131072,	"GADGETSERVERID");
			OM_SCHEMAPROP_ARRAY_STRING(524288, "USERINTERFACES", 1020);			
			OM_SCHEMAPROP_LONG		(4194304,"CARDSUBMITTYPE");
			OM_SCHEMAPROP_STRING	(65536,	"PROVIDERCLSID", 38);
			OM_SCHEMAPROP_LONG	(262144, "PERSONALIZATION");
			OMCLASS_END();
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.lansadex.server.IPTWebServiceManager#GetWebServiceInfo(int)
	 */
	public IPTGadgetInfo GetWebServiceInfo(int nWebServiceId) {
		try	{			
			// A new info object is built on every call; apart from the web service ID and 47, the
			// constructor arguments are fixed zeros and null.
			return new WebServiceGadgetInfo(GetInternalSession(), 0, 0, 0, null, nWebServiceId, 47);
		}
		catch(Exception exc) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTWebServiceManager.GetWebServiceInfo", "nWebServiceId", new Integer(nWebServiceId)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lansadex.server.IPTWebServiceManager#GetWebServiceProvider(int, com.lansadex.openfoundation.util.XPDateTime)
	 */
	public IPTAsyncGadgetProvider GetWebServiceProvider(int nWebServiceId, XPDateTime dtLastModified) {
		try	{	
			
			// This is the same cache that OnStore evicts from after an update.
			WebServiceCache wsc = (WebServiceCache) Global.GetCache(47);
			WebServiceCacheEntry wsEntry;
			// Without a date, the cached entry is returned whatever its age. With a date,
			// WebServiceCache keeps the entry only if it was created strictly after that time, in
			// milliseconds. For example, an entry created at 5,000 ms with dtLastModified at 4,000
			// ms is reused, while dtLastModified at 5,000 ms or later makes the cache remove and
			// reload the entry.
			if (null == dtLastModified) {
				wsEntry = (WebServiceCacheEntry) wsc.FindOrCreateObjectInsecure(nWebServiceId, GetInternalSession());
			} else {
				wsEntry = (WebServiceCacheEntry) wsc.FindOrCreateObjectInsecure(nWebServiceId, GetInternalSession(), dtLastModified);
			}			
			// The provider belongs to the cache entry and is created on first use, so later
			// callers reaching the same entry share one instance.
			IPTAsyncGadgetProvider wsProvider = wsEntry.GetGadgetProvider(GetInternalSession());
			return wsProvider;		    
		}
		catch(Exception exc) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTWebServiceManager.GetWebServiceInfo", "nWebServiceId", new Integer(nWebServiceId), "dtLastModified", dtLastModified});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
		
}
