/*
 * Turns a request for a gadget's associated content into a call on that gadget's content provider,
 * and builds gadget info objects for gadgets. The public GetContent overloads check their
 * arguments and then pass everything to GetContentInternal. Overloads that take a community ID
 * first turn it into a page container class (518 when the ID is 0, else 512) with the community ID
 * as the container object. GetContentInternal resolves three things: a cache site, a gadget info
 * and a provider. It takes them either from a passed gadget or by class ID, checks that the site
 * is enabled, then asks the provider for content by string or integer ID. Every public method logs
 * a warning on failure and rethrows the error wrapped in an XPException that lists its arguments.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTContent;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTFederatedPortal;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetAssociatedContentProvider;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetGateway;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTMyPortal;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.impl.community.PTMyPortalGadgetInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.portlet.GadgetCacheEntry;

/**
 * Gateway bound to one internal session, which sets the user identity for every cache lookup,
 * security check and provider call it makes.
 */
public class PTGadgetGateway extends PTBase implements IPTGadgetGateway
{
	/**
	 * Shared by all instances; it writes debug lines on the admin-settings path and a warning in
	 * every public method's catch block.
	 */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTGadgetGateway.class);
	
    /**
     * Set once in the constructor and never reassigned, so one gateway instance always acts for
     * the same session.
     */
    private InternalSession m_spInternalSession;

    public PTGadgetGateway(InternalSession session) 
    {
       m_spInternalSession = session;
    }
	
	/**
	 * 20 * 60 = 1200 seconds. Only the class 47 branch uses it, as the timeout passed to the
	 * secured web service cache lookup.
	 */
	private static final int g_nWebServiceCacheTimeoutSec = 20*60;
	
	/**
	 * Fetches the cache entry for a gadget from cache 43, with the session's rights applied. A
	 * null result is reported as the current user lacking access, with the user ID and gadget ID
	 * in the error text.
	 */
	private GadgetCacheEntry GetGadgetEntry(int nGadgetID)
	{
		// looks up the gadget with id nGadgetID, checking the user's rights
		final LansadexObjectCache cacheGadget = Global.GetCache(43);
		// The security-checking lookup is what enforces access here; no separate rights test is
		// made on the returned entry.
		GadgetCacheEntry gcEntry = (GadgetCacheEntry)cacheGadget.FindOrCreateObjectCheckSecurity(nGadgetID, m_spInternalSession);
		
    	// A null entry is taken to mean the lookup refused this user, so it is turned into an
    	// access error rather than returned.
    	if (null == gcEntry)
    		ThrowException("CPTGadgetGateway.GetGadgetEntry: user with ID " + m_spInternalSession.GetSessionInfo().GetCurrentUserID() + 
    				" doesn't have rights to access portlet with ID " + nGadgetID, -2147024891);
    	
    	return gcEntry;
	}
	
    
    /**
     * Works either from a gadget object (pGadget non-null, where nClassID is ignored) or from an
     * object ID with its class ID. Each path must set gcSite, spGadgetInfo and spACP before the
     * shared checks at the end. When sContentID is null the integer nContentID is used instead.
     * The card branch can overwrite sContentID and lMode, and the FILE case returns early.
     */
    private IPTContent GetContentInternal(Object vAppDataStateObject, String sContentID, int nContentID, 
      		IPTGadget pGadget, int nObjectID, int nClassID, int nPageID, int nPageContainerClassID, int nPageContainerObjectID,  String bstrUserInterface, 
      		int lMode, boolean bReturnAllGadgets)
    {    	
    	// need to validate these parameters:
    	if(nPageContainerObjectID < 0)    		
    		ThrowException("CPTGadgetGateway.GetContent: invalid page container object id < 0 passed in.", -2147024809);    	   	    	    	
    	
    	IPTSession spSession = m_spInternalSession.GetSession(); 
    	// Only the gadget path sets this, so providers receive admin settings only when a gadget
    	// object was passed in.
    	IPTAdminSettings spAdminSettings = null;

    	IPTGadgetCacheSite gcSite = null;
    	IPTGadgetInfo spGadgetInfo = null;    	  	
    	
        IPTGadgetAssociatedContentProvider spACP = null;
    	// A non-null gadget means admin preferences are being edited. The caller's nClassID plays
    	// no part in this branch.
    	if(null != pGadget)
		{			
			logger.Debug("Processing Portlet Object - that means we are in admin settings.");			
			spAdminSettings = (IPTAdminSettings)pGadget;
			
			IPTServerContext spSC = pGadget;
			// The caller's nObjectID is replaced by the gadget's own ID; the overloads that pass a
			// gadget supply 0 for it.
			nObjectID = spSC.GetObjectID();
			int iAccessLevel = spSC.GetAccessLevel();
			// Levels below 7 are refused. For example, level 6 throws, while 7 and above continue.
			if(iAccessLevel< 7)
				ThrowException("Access denied. You must have Edit rights to edit admin prefs on portlet ID " + nObjectID, -2147024891);
			
			final int nWebServiceID = pGadget.GetWebServiceID();
			
			// The web service entry is found by the gadget's web service ID, not the gadget ID,
			// and the gadget's last-modified value goes with the lookup.
			WebServiceCache wsc = (WebServiceCache)Global.GetCache(47);
			// this will force a sync
			WebServiceCacheEntry wscEntry = (WebServiceCacheEntry)wsc.FindOrCreateObjectInsecure(nWebServiceID, m_spInternalSession, pGadget.GetLastModified());						

			// The web service entry doubles as the site whose enabled flag is checked below.
			gcSite = wscEntry;
			spACP = (IPTGadgetAssociatedContentProvider)wscEntry.GetGadgetProvider(m_spInternalSession);
																						
			// Built from the gadget object itself, together with the page and container values
			// from the caller.
			spGadgetInfo = new PTMyPortalGadgetInfo(nObjectID, pGadget, m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID);
		
			logger.Debug("Finished processing Portlet Object - that means that the pointer was good.");
		}
    	else
    	{
	    	// The class ID picks how the object ID is read. Any value other than 18, 35, 43, 46 or
	    	// 47 falls to the default error.
	    	switch(nClassID)
	    	{
	    		case 18:
	    		{
	    			// Class 18: the object ID names a card. The card's data source then supplies
	    			// the repository info and the web service.
	    			IPTCard spCard = spSession.GetCatalog().OpenCard(nObjectID, false);
				    final int lDataSourceID = spCard.GetDataSourceID();
	    			IPTDataSource spDataSource = (IPTDataSource)spSession.GetDataSources().Open(lDataSourceID, false);		    			
	    			
	    			IXPPropertyBag spRepositoryInfo = spDataSource.GetRepositoryInfo();
	    			IXPPropertyBag spDocumentLocation = spCard.GetDocumentLocation();
	    			
	    			// When the repository info has PTC_SOAP_OPEN set to FILE, content is served
	    			// straight from a data source provider. This returns before the provider,
	    			// enabled and user interface steps at the end of the method.
	    			String sSOAPOpenModel = spRepositoryInfo.ReadAsString("PTC_SOAP_OPEN");
	                // compareTo returning 0 means an exact, case-sensitive match, so "file" would
	                // not take this path. A missing value is allowed through by the null test.
	                if (null != sSOAPOpenModel && 0 == sSOAPOpenModel.compareTo("FILE"))
	                {
	                    //PTC_SOAP_OPEN == FILE
	    				String sCLSID = spDataSource.GetDataSourceProviderCLSID();
	    				
	    				// A new provider is made from the data source's CLSID on each call. It
	    				// must be initialised with the repository info and session before it is
	    				// attached to the card's document location.
	    				IPTDataSourceProvider spProvider = ProvidersFactory.CreateDataSourceProvider(sCLSID);
	    				spProvider.Initialize(spRepositoryInfo, spSession, spDataSource.GetWebServiceID());
	    				spProvider.AttachToDocument(spDocumentLocation, "CLICK_THROUGH");
	    											
	    				// The cast needs the created provider object to also implement IPTContent.
	    				return (IPTContent)spProvider;
	                }
		    		    	
	    			//no SOAP_OPEN = FILE
	                IPTCardPropertyValues spCardProps = spCard.GetPropertyValues();
	    			// The string in card property 106 becomes the content ID. That makes the final
	    			// provider call use the string overload, whatever sContentID the caller
	    			// passed.
	    			IPTCardPropertyValue spPropVal = spCardProps.GetItem(106);
	    			sContentID = spPropVal.GetFieldValueAsString();						    			

	    			final int nWebServiceID = spDataSource.GetWebServiceID();
	                            
	                //for this provider CLSID the repository info needs to be cleared
	                if(0 == XPStringUtility.Compare("{C0DD5910-8ADA-11d2-A0C6-0060979C42D8}", spDataSource.GetDataSourceProviderCLSID()))
	                {
	                    // Empties the bag before PTC_UNIQUE is written below, so for this CLSID
	                    // the gadget info sees only PTC_UNIQUE.
	                    spRepositoryInfo.RemoveAll();
	                }

	                //Let the provider use the unique url						
	                String bstrURL = spDocumentLocation.ReadAsString("PTC_UNIQUE");
	                // Written after any clearing above, so the unique value is always kept in the
	                // bag handed to the gadget info.
	                spRepositoryInfo.Write("PTC_UNIQUE", bstrURL);

		    		WebServiceCache wsc = (WebServiceCache)Global.GetCache(47);		    			
		    		
		    		// this will force a sync
		    		WebServiceCacheEntry wscEntry = (WebServiceCacheEntry)wsc.FindOrCreateObjectInsecure(nWebServiceID, m_spInternalSession, spDataSource.GetLastModified());

		    		gcSite = wscEntry;    
					// Class 35 is passed, with the data source ID as the object, even though the
					// request came in as a card (18).
					spGadgetInfo = new WebServiceGadgetInfo(m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID, spRepositoryInfo, lDataSourceID, 35);					   
					
					// Overrides whatever mode the caller asked for, for card requests only.
					lMode = 6;
		    		spACP = (IPTGadgetAssociatedContentProvider)wscEntry.GetGadgetProvider(m_spInternalSession);
		    					
	    			break;
	    		}
			    case 35:
			    {
			    	// Class 35: the object ID is the data source ID itself.
			    	IPTDataSource spDataSource = (IPTDataSource)spSession.GetDataSources().Open(nObjectID, false);		    			
			    	
			    	final int nWebServiceID = spDataSource.GetWebServiceID();
			    	
	    			WebServiceCache wsc = (WebServiceCache)Global.GetCache(47);
	    			// this will force a sync
	    			WebServiceCacheEntry wscEntry = (WebServiceCacheEntry)wsc.FindOrCreateObjectInsecure(nWebServiceID, m_spInternalSession, spDataSource.GetLastModified());
		    		
					gcSite = wscEntry;
					// Uses the data source's own repository info, without the clearing or
					// PTC_UNIQUE step that the card branch applies.
					spGadgetInfo = new WebServiceGadgetInfo(m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID, spDataSource.GetRepositoryInfo(), nObjectID, 35);
					
					spACP = (IPTGadgetAssociatedContentProvider)wscEntry.GetGadgetProvider(m_spInternalSession);
					    		
	    			break;
	    		}
    			case 43:
	    		{	    			
	    			// Class 43: the object ID is a gadget ID, looked up with the session's rights,
	    			// so an unauthorised user fails here.
	    			GadgetCacheEntry gcEntry = GetGadgetEntry(nObjectID);	    			
	    			int nAlignment = 0;
	    			
	    			Object ptPortlet = gcEntry.GetGadget();
	    			// The alignment stays 0 when the entry holds no gadget object.
	    			if (null != ptPortlet)
	    			{
	    				nAlignment = ((IPTGadget)ptPortlet).GetAlignment();
	    			}

	    			gcSite = gcEntry;
    				// Here the gadget cache entry is itself the site, unlike the other branches,
    				// which use a web service cache entry.
    				spGadgetInfo = new PTMyPortalGadgetInfo(gcSite, m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID, nAlignment);									   	    			
    				spACP = (IPTGadgetAssociatedContentProvider)gcEntry.GetGadgetProvider(m_spInternalSession);
	    			break;
	    		}	    					    	
	    		case 46:
			    {
			    	// Class 46: the object ID names a federated portal, which supplies the web
			    	// service ID and the provider info.
			    	IPTFederatedPortal spFedPortal = (IPTFederatedPortal)spSession.GetFederatedPortals().Open(nObjectID, false);
			    	
			    	final int nWebServiceID = spFedPortal.GetWebServiceID();
			    	
	    			WebServiceCache wsc = (WebServiceCache)Global.GetCache(47);
	    			
	    			// this will force a sync -- note: must pass in spFedPortal when getting the last modified date.
	    			WebServiceCacheEntry wscEntry = (WebServiceCacheEntry)wsc.FindOrCreateObjectInsecure(nWebServiceID, m_spInternalSession, spFedPortal.GetLastModified());
		    		
					gcSite = wscEntry;
					// The portal's provider info stands where the repository info goes in the data
					// source branches.
					spGadgetInfo = new WebServiceGadgetInfo(m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID, spFedPortal.GetProviderInfo(), nObjectID, 46);
					
					spACP = (IPTGadgetAssociatedContentProvider)wscEntry.GetGadgetProvider(m_spInternalSession);					
	    			break;
	    		}
	    		case 47:
			    {
			    	// Class 47: the object ID is the web service ID itself.
			    	WebServiceCache wsc = (WebServiceCache)Global.GetCache(47);
			    	
			    	// This branch alone uses the security-checking lookup with the 1200 second
			    	// timeout; the other web service lookups pass a last-modified value to the
			    	// insecure variant.
			    	WebServiceCacheEntry wscEntry = (WebServiceCacheEntry)wsc.FindOrCreateObjectCheckSecurity(nObjectID, m_spInternalSession, g_nWebServiceCacheTimeoutSec);
		    		
	    			gcSite = wscEntry;    
					// No repository info is available for a bare web service, so null is passed.
					spGadgetInfo = new WebServiceGadgetInfo(m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID, null, nObjectID, 47);
	
					spACP = (IPTGadgetAssociatedContentProvider)wscEntry.GetGadgetProvider(m_spInternalSession);
					
	    			break;
			    }
	    		default:
	    		{
	    			ThrowException("Error in CPTGadgetGateway.GetContent, gateway does not support this object type, nClassID=" + nClassID, -2147024809);	    			    			
	    			break;
	    		}
	    	}
    	}
    	
    	//  need to get the user interface here:
        IPTUserInterface spUserInterface = null;
        // A null or empty name leaves the user interface null, and that null is passed on to the
        // provider.
        if (null != bstrUserInterface && bstrUserInterface.length() > 0)
        {
            spUserInterface = PTUserInterfaceCache.PT_USERINTERFACE_CACHE.GetObject(spSession, bstrUserInterface);    	    	    	    	    			
        }      		
		
		// A branch can reach this point with a null provider when the cache entry returns none;
		// that is reported as unsupported gateway access.
		if(null == spACP)
		{			
			ThrowException("Invalid request. The provider does not support gateway access to associated content.", -2147204093);
		}						
				
		// check to see whether gadget is banned:
		final boolean bEnabled = gcSite.GetEnabled();
		if(!bEnabled)
		{			
			String bstrDisabledMessage = gcSite.GetDisabledMessage();
			ThrowException(bstrDisabledMessage, -2147203534);
		}
    	
		IPTContent spContent;
		// For example, a card request always has a string here from property 106, while the
		// integer overloads pass null and use nContentID.
		if(null == sContentID)
		{
			//do the call with the itemstore item identifier
			spContent = spACP.GetContent(lMode, nContentID, vAppDataStateObject, spSession, spGadgetInfo, spAdminSettings, spUserInterface);
		}	
		else	// ignore the nContentID
		{
			//do the call with the string content identifier
			spContent = spACP.GetContent(lMode, sContentID, vAppDataStateObject, spSession, spGadgetInfo, spAdminSettings, spUserInterface);
		}		
		
    	return spContent;
    }           
    
    /**
     * Overload taking a string content ID and a gadget object. The object ID passed on is 0
     * because the gadget supplies its own. Community 0 maps to container class 518 and any other
     * ID, for example 12, to 512, with the community ID as the container object.
     */
    public IPTContent GetContent(Object vAppDataStateObject, String vContentID, IPTGadget vObject, int nClassID, int nPageID, int nCommunityID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	//check that we don't have a null pointer parameter
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vContentID is null", vContentID);
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vObject is null", vObject);
    	
    	return GetContentInternal(vAppDataStateObject, vContentID, 0, vObject, 0, nClassID, nPageID, 
    			(0 == nCommunityID ? 518 : 512), nCommunityID, bstrUserInterface, lMode, bReturnAllGadgets);
    	}
        catch (Exception exc)
        {
            // The description is the function name followed by name and value pairs for each
            // argument, with primitives boxed so they can go in the array.
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", vContentID, "vObject", vObject, "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nCommunityID", new Integer(nCommunityID),
                    "bstrUserInterface", bstrUserInterface, "lMode", new Integer(lMode),
                    "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            // The original exception is kept as the cause of the wrapped exception that reaches
            // the caller.
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Overload for a string content ID and an object ID. Passing a null gadget makes the class ID
     * choose the branch, and the community maps to 518 or 512 as above.
     */
    public IPTContent GetContent(Object vAppDataStateObject, String vContentID, int vObject, int nClassID, int nPageID, int nCommunityID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	//check that we don't have a null pointer parameter
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vContentID is null", vContentID);
   
    	
    	// The integer content ID is 0 here, and it is unused because the non-null string takes the
    	// string path.
    	return GetContentInternal(vAppDataStateObject, vContentID, 0, null, vObject, nClassID, nPageID, 
    			(0 == nCommunityID ? 518 : 512), nCommunityID, bstrUserInterface, lMode, bReturnAllGadgets);
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", vContentID, "vObject", new Integer(vObject), "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nCommunityID", new Integer(nCommunityID),
                    "bstrUserInterface", bstrUserInterface, "lMode", new Integer(lMode),
                    "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Overload for an integer content ID with a gadget object. A null string content ID selects
     * the integer provider call.
     */
    public IPTContent GetContent(Object vAppDataStateObject, int vContentID, IPTGadget vObject, int nClassID, int nPageID, int nCommunityID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	//check that we don't have a null pointer parameter
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vObject is null", vObject);
    	
    	// Both the object ID and the string content ID are left empty here, so the gadget and
    	// vContentID carry the request.
    	return GetContentInternal(vAppDataStateObject, null, vContentID, vObject, 0, nClassID, nPageID, 
    			(0 == nCommunityID ? 518 : 512), nCommunityID, bstrUserInterface, lMode, bReturnAllGadgets);
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", new Integer(vContentID), "vObject", vObject, "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nCommunityID", new Integer(nCommunityID),
                    "bstrUserInterface", bstrUserInterface, "lMode", new Integer(lMode),
                    "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Overload with integer content and object IDs. No null checks are needed, since neither
     * argument can be null.
     */
    public IPTContent GetContent(Object vAppDataStateObject, int vContentID, int vObject, int nClassID, int nPageID, int nCommunityID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	return GetContentInternal(vAppDataStateObject, null, vContentID, null, vObject, nClassID, nPageID, 
    			(0 == nCommunityID ? 518 : 512), nCommunityID, bstrUserInterface, lMode, bReturnAllGadgets);    	
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", new Integer(vContentID), "vObject", new Integer(vObject), "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nCommunityID", new Integer(nCommunityID),
                    "bstrUserInterface", bstrUserInterface, "lMode", new Integer(lMode),
                    "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Takes the page container class and object directly rather than deriving them from a
     * community ID. The rest matches the first overload.
     */
    public IPTContent GetContent(Object vAppDataStateObject, String vContentID, IPTGadget vObject, int nClassID, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	//check that we don't have a null pointer parameter
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vContentID is null", vContentID);
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vObject is null", vObject);
    	
    	return GetContentInternal(vAppDataStateObject, vContentID, 0, vObject, 0, nClassID, nPageID, nPageContainerClassID, nPageContainerObjectID, bstrUserInterface, lMode, bReturnAllGadgets);
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", vContentID, "vObject", vObject, "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nPageContainerClassID", new Integer(nPageContainerClassID),
                    "nPageContainerObjectID", new Integer(nPageContainerObjectID), "bstrUserInterface", bstrUserInterface,
                    "lMode", new Integer(lMode), "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * String content ID with an object ID and an explicit page container. The container object
     * still has to be non-negative.
     */
    public IPTContent GetContent(Object vAppDataStateObject, String vContentID, int vObject, int nClassID, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	//check that we don't have a null pointer parameter
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vContentID is null", vContentID);
   
    	
    	return GetContentInternal(vAppDataStateObject, vContentID, 0, null, vObject, nClassID, nPageID, nPageContainerClassID, nPageContainerObjectID, bstrUserInterface, lMode, bReturnAllGadgets);
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", vContentID, "vObject", new Integer(vObject), "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nPageContainerClassID", new Integer(nPageContainerClassID),
                    "nPageContainerObjectID", new Integer(nPageContainerObjectID), "bstrUserInterface", bstrUserInterface,
                    "lMode", new Integer(lMode), "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Integer content ID with a gadget object and an explicit page container.
     */
    public IPTContent GetContent(Object vAppDataStateObject, int vContentID, IPTGadget vObject, int nClassID, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets)
    {
    	try
        {
    	//check that we don't have a null pointer parameter
        XPAssert.AssertArgumentNotNull("PTGadgetGateway.GetContent, vObject is null", vObject);
    	
    	return GetContentInternal(vAppDataStateObject, null, vContentID, vObject, 0, nClassID, nPageID, nPageContainerClassID, nPageContainerObjectID, bstrUserInterface, lMode, bReturnAllGadgets);    	
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", new Integer(vContentID), "vObject", vObject, "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nPageContainerClassID", new Integer(nPageContainerClassID),
                    "nPageContainerObjectID", new Integer(nPageContainerObjectID), "bstrUserInterface", bstrUserInterface,
                    "lMode", new Integer(lMode), "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Fully integer form with an explicit page container; it is the thinnest of the overloads.
     */
    public IPTContent GetContent(Object vAppDataStateObject, int vContentID, int vObject, int nClassID, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, String bstrUserInterface, int lMode, boolean bReturnAllGadgets) {   
    	try
        {
    	return GetContentInternal(vAppDataStateObject, null, vContentID, null, vObject, nClassID, nPageID, nPageContainerClassID, nPageContainerObjectID, bstrUserInterface, lMode, bReturnAllGadgets);        	 
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.GetContent", "vAppDataStateObject", vAppDataStateObject, 
                    "vContentID", new Integer(vContentID), "vObject", new Integer(vObject), "nClassID", new Integer(nClassID),
                    "nPageID", new Integer(nPageID), "nPageContainerClassID", new Integer(nPageContainerClassID),
                    "nPageContainerObjectID", new Integer(nPageContainerObjectID), "bstrUserInterface", bstrUserInterface,
                    "lMode", new Integer(lMode), "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }           
    
    /**
     * Rejects a negative container object first, then fetches the gadget entry with the session's
     * rights, so an unauthorised user gets an access error. The info is built with alignment 0,
     * unlike the class 43 content path, which reads the gadget's alignment.
     */
    public IPTGadgetInfo OpenGadgetInfo(int nGadgetID, int nPageID, int nPageContainerClassID, int nPageContainerObjectID)
    {
    	try 
    	{
	    	// need to validate these parameters:
	    	if(nPageContainerObjectID < 0)    		
	    		ThrowException("Error: invalid page container object id < 0 passed in.", -2147024809);
	    	
	    	GadgetCacheEntry gcEntry = GetGadgetEntry(nGadgetID);
	    	
	    	IPTGadgetInfo spGadgetInfo = new PTMyPortalGadgetInfo(gcEntry, m_spInternalSession, nPageID, nPageContainerClassID, nPageContainerObjectID, 0);	    	
			    			
			return spGadgetInfo;
    	}
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.OpenGadgetInfo", 
            		"nGadgetID", new Integer(nGadgetID),
            		"nPageID", new Integer(nPageID),
            		"nPageContainerClassID", new Integer(nPageContainerClassID),
            		"nPageContainerObjectID", new Integer(nPageContainerObjectID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }        
    
    /**
     * Maps the community ID to container class 518 when it is 0, or 512 otherwise. For example,
     * community 5 gives (512, 5).
     */
    public IPTGadgetInfo OpenGadgetInfo(int nGadgetID, int nPageID, int nCommunityID)
    {
        try
        {
            // Any error from the inner overload is wrapped there first and then wrapped again here
            // with this overload's arguments.
            return OpenGadgetInfo(nGadgetID, nPageID,
                    (0 == nCommunityID ? 518 : 512), nCommunityID);                                                 
        }
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.OpenGadgetInfo", 
                    "nGadgetID", new Integer(nGadgetID),
                    "nPageID", new Integer(nPageID),
                    "nCommunityID", new Integer(nCommunityID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    /**
     * Reads the page ID and community ID from the given page, then applies the same community
     * mapping as the overload above.
     */
    public IPTGadgetInfo OpenGadgetInfoFromPage(int nGadgetID, IPTMyPortal pMyPortal)
    {
        try
        {            
            // The community ID is read twice, once to choose 518 or 512 and once as the container
            // object ID.
            return OpenGadgetInfo(nGadgetID, pMyPortal.GetPageID(), 
                    (0 == pMyPortal.GetCommunityID() ? 518 : 512), 
                    pMyPortal.GetCommunityID());                         
        }
        catch (Exception exc)
        {
            String description = Global.DescribeFuncForError
            (exc, new Object[]{"PTGadgetGateway.OpenGadgetInfoFromPage", 
                    "nGadgetID", new Integer(nGadgetID),
                    "pMyPortal", pMyPortal});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }

}
