/*
 * Creates XUI service objects for web services. Initialize loads an XSL transform from the portal
 * product's transforms directory into a field. OpenXUIService later passes that shared transform
 * to each new XUIService, together with the session locale, the single service type URI and the
 * provider's SOAP encoding flag. If Initialize has not run, the transform passed is null. Both
 * methods log failures as warnings and rethrow them wrapped in XPException, with their arguments
 * described. Static helpers read a user preference and check the shape of a locale string.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.io.XPFileSystemObject;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.xml.xsl.XPXslTransform;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.xui.IServiceManager;
import com.lansadex.xpshared.config.ConfigPathResolver;

public class XUIServiceManager extends PTBase implements IServiceManager 
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.XUI,XUIServiceManager.class);
	public static final String LOCALE_SETTING_NAME = "strLocale";
	public static final String DEFAULT_LOCALE = "en-us";
	
	/**
	 * Set by Initialize and shared by every XUIService opened afterwards; null until Initialize
	 * has run.
	 */
	private XPXslTransform m_tTransform;


	public void Initialize(String sXSLTFile)
	{
		 try {
		    m_tTransform = new XPXslTransform();
		  	XPStringBuilder sFullPathToXSLTFile = new XPStringBuilder();
		  	
		    // The path is built as portal product path, separator, "transforms", separator, file
		    // name; for example "x.xsl" becomes <portal>/transforms/x.xsl with the platform
		    // separator.
		    sFullPathToXSLTFile.Append(ConfigPathResolver.GetProductPath("portal"));
		    sFullPathToXSLTFile.Append(XPFileSystemObject.GetPathSeparator());
		    sFullPathToXSLTFile.Append("transforms");
		    sFullPathToXSLTFile.Append(XPFileSystemObject.GetPathSeparator());
		    sFullPathToXSLTFile.Append(sXSLTFile);
		
		
		  	String path = sFullPathToXSLTFile.toString();
		    logger.Info("Loading file: {0} into XSL transformer", path);
		    try{
		        m_tTransform.Load(path);
		    }catch(Exception e){
		        ThrowException(e, "Initializing XUIServiceManager, unable to load file '" + path + "' into XSL transformer." , 0x80004005);    
		    }
		  
		  
		 } catch(Exception exc){
		     // Any exception that reaches here is described with the method name and its argument,
		     // logged, and rethrown as an XPException.
		     String message = Global.DescribeFuncForError(exc, new Object[]{"XUIServiceManager.Initialize", "sXSLTFile", sXSLTFile});
		     logger.Warn(exc, message);
		     throw XPException.GetInstance(message, exc);
		 }
	}

	public void Refresh(String bstrServiceURI)
	{
		// Refresh is not supported, and every call throws.
		throw ThrowException("Not implemented", 0x80004001);
	}
	
	public Object OpenXUIService( IPTSession                   spSession
	                                            , Object                      vAppData
	                                            , Object                     vsaServiceTypeURIs
	                                            , IXPPropertyBag               pPBagParent
	                                            , int                     nWebServiceID
	                                            , int                           nTimeoutSeconds)
    {
    	try{
        	XPAssert.AssertArgumentNotNull("Cannot pass a null session to XUIServiceManager::OpenXUIService", spSession);
        
        	XPArrayList arStrings = new XPArrayList();        
        
        	
        	// A null array of service type URIs is tolerated here; it ends up as an empty list.
        	if (vsaServiceTypeURIs != null)
        	{
    	        // The argument must be an Object[]; any other type fails this cast, and the catch
    	        // below reports it.
    	        Object[] l_vsaServiceTypeURIs = (Object[]) vsaServiceTypeURIs;        
    	        
    	        for(int i = 0; i < l_vsaServiceTypeURIs.length; i++){
    	            arStrings.Add(l_vsaServiceTypeURIs[i]);
    	        }
        	}
	
	        // Exactly one URI is accepted, so an empty list and a list of two or more both throw
	        // the same error code.
	        if( 0 == arStrings.GetSize()){
	            throw ThrowException("Error in XUIServiceManager::OpenXUIService, must specify a ServiceTypeURI.", 0x80070057);
	            
	        }else if( 1 < arStrings.GetSize()){
	            throw ThrowException("Error in XUIServiceManager::OpenXUIService, multiple ServiceTypeURIs not supported.", 0x80070057);            
	        }
	        
            // The single element must be a String, or this cast throws into the catch below.
            String sServiceURI = (String) arStrings.GetElement(0);
	
	        IPTObjectManager pWebServices = spSession.GetWebServices();
	        
	        logger.Debug("Opening XUI webservice with id: {0}", nWebServiceID);
	        IPTWebService pWebService = (IPTWebService)pWebServices.Open(nWebServiceID, false);
	
	
	        // If the provider has no XUI URL, the XUI service is initialized empty.
	        XUIService pXUIService = new XUIService();	        
	        IXPPropertyBag spBag = pWebService.GetProviderInfo();

	        String sRelativeURL = spBag.ReadAsString("PTC_HTTPGADGET_XUIURL");
	        
            // A null or empty XUI URL selects the empty service instead of a full initialisation.
            boolean bEmptyXUIService = (sRelativeURL == null || sRelativeURL.equals(""));
	

	        if (!bEmptyXUIService)
	        {
	        	boolean bRPCEncoded = false;
	        	// The provider stores the encoding as an int, and XPConvert turns it into a
	        	// boolean.
	        	bRPCEncoded = XPConvert.ToBoolean(spBag.ReadAsInt("PTC_HTTPSOAP_ENCODED"));

	        	String sLocale = GetUserSettingAsString(LOCALE_SETTING_NAME, spSession);
	        	
	        	// For example, "fr" and "en-gb" pass, while "english", "en_us" and the empty
	        	// string returned for a missing preference fall back to en-us.
	        	if (!IsValidLocale(sLocale))
	        	{
	        	// If locale valid -- use it; otherwise, default to en-us
	        	sLocale = DEFAULT_LOCALE;
	        	}

	        	// The caller gives seconds but SMInit takes milliseconds; for example, 30 becomes
	        	// 30000.
	        	int nTimeoutInMS = nTimeoutSeconds * 1000;
	        	pXUIService.SMInit(spSession, 
		                   pWebService, 
		                   vAppData, 
		                   m_tTransform,
		                   sLocale, 
		                   sServiceURI, 
		                   pPBagParent, 
		                   bRPCEncoded, 
		                   nTimeoutInMS);
	        }
	        else
	        {
	            pXUIService.SMInitEmpty();
	            logger.Info("XUIServiceManager::OpenXUIService, web service {0} does not specify an XUI URL, so XUI is disabled for this editor.", nWebServiceID );
	        }
	
	        return pXUIService;
    	}catch(Exception exc){
    		String message = Global.DescribeFuncForError(exc, new Object[]{"XUIServiceManager.OpenXUIService",
    				"spSession", spSession,
    				"vAppData", vAppData,
    				"vsaServiceTypeURIs", vsaServiceTypeURIs,
    				"pPBagParent", pPBagParent,
    				"nWebServiceID", new Integer(nWebServiceID),
    				"nTimeoutSeconds", new Integer(nTimeoutSeconds)});

    	    logger.Warn(exc, message);
		    throw XPException.GetInstance(message, exc);
    	}
    }

    public static String GetUserSettingAsString(String sSettingName,  IPTSession session)
    {
        // The lookup result is read as a two-row table, where the first row's length tells how
        // many matches were found and the second row holds the values.
        Object[][] result = session.GetSessionInfo().LookupPreference(sSettingName, 0);

        // Only a single match is used; a null result or any other count yields the empty string.
        if(result != null && result[0].length == 1) // we have a result
        {
            String sLocale = (String)result[1][0];

            if( (sLocale != null) && (sLocale.length() != 0 ) )
                return sLocale;
        }
        return "";
    }
    
    /**
     * Accepts either two letters, or two letters, a dash and two more letters, in any case; for
     * example "EN" and "en-US" pass, while "en-" fails the length check.
     */
    public static boolean IsValidLocale(String strLocale)
    {
        if (strLocale == null)
            return false;

        int nStrLen = strLocale.length();

        if (nStrLen != 2 && nStrLen != 5)
            return false;

        for (int i = 0; i < nStrLen; i++)
        {
            char lc = strLocale.charAt(i);

            if (i == 2)
            {
                  if (lc != '-') // Position 3 must have a dash
                      return false;
            }
            else if (!IsAlpha(lc))
            {
                  return false;
            }
        }

        return true;
    }

    /**
     * Only ASCII letters count, so accented letters and digits are rejected.
     */
    public static boolean IsAlpha(char c)
    {
        if (('A' <= c) && (c <= 'Z'))
            return true;
        if (('a' <= c) && (c <= 'z'))
            return true;

        return false;

    }

}
