package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.CharsetConverter;
import com.lansadex.server.impl.users.LockBox;

/**
 * This object contains the configuration information entered for the Lansadex portlet.
 */
public class CSPPortletProviderConfig extends PTBase
{
	private static final int c_lMinCacheDefault = 0;            // no min cache
	/**
	 * In seconds: 60 * 60 * 24 * 30 = 2,592,000.
	 */
	private static final int c_lMaxCacheDefault = 60*60*24*30;  // 30 days max cache time
	private static final int c_lHideErrorsDefault = 1;          // 1 = true (BOOL)
	/**
	 * In minutes, matching m_lLoginTokenValid.
	 */
	private static final int c_lLoginTokenValidDefault = 5;     // 5 minutes

	
		// Defines
	public static final int LNG_MIN_TIMEOUT  = 1000;			// gadgets must have timeouts of at least 1000
	/**
	 * Milliseconds. Both this and the gadget default are at least LNG_MIN_TIMEOUT, so a fallback
	 * always passes the minimum check.
	 */
	private static final int LNG_DEFAULT_GATEWAY_TIMEOUT = 20000;	// default gateway timeout is 20 seconds.
	private static final int LNG_DEFAULT_GADGET_TIMEOUT = 5000;		// default gadget web service timeout is 5 seconds.

		// Static Members

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider, CSPPortletProviderConfig.class);

		// Members
	public int m_lGCSID;
	public String m_sPublicKey;
	
	public boolean m_blnSendUserBasicAuthentication;	// Should we send user name/password basic authentication
	public String[] m_vtUserPrefs;
	public String[] m_vtSessionPrefs;				  // must be sent when session type = 1
	public String[] m_vtUserInfoSettings;		// user information passed in SSO
	public String[] m_vtCommunityPrefs;                   // for passing community prefs to the portet.
    public String[] m_vtActivityRights;
    public IOKUrl m_spURL;
    public IOKUrl m_spSummaryURL;
	public IOKUrl m_spPrefsURL;
	public IOKUrl m_spCommunityPrefsURL;
	public IOKUrl m_spAdminPrefsURL;
	public IOKUrl m_spAdminTemplatePrefsURL;
	public IOKUrl m_spHelpURL;
	public IOKUrl m_spUserPluggablePagesURL;
	public IOKUrl m_spAdminPluggablePagesURL;
	public String m_strGCSBaseURL;					// base for relative urls
	public int m_lMinCacheTime;
	public int m_lMaxCacheTime;
	public boolean m_bHideErrors;
	public boolean m_blnSendPageID;							// Do we pass the page id on to the content server
	public boolean m_blnSendLoginToken;						// True if we want to pass a login token through to the gadget server
	public int m_lLoginTokenValid;                          // the number of minutes the login token is valid
	public boolean m_blnSendCommunityACL;
	public boolean m_blnSendTimezone;
	public int m_lGatewayTimeoutMilliseconds;
	public int m_lSessionType;				// is session persistent or not
	public boolean m_blnSendSubportalID;
    public boolean m_blnSendAlignment;

    public XPDateTime m_dtLastModified;
	
	public int m_lTimeoutMilliseconds;						// Gadget web service timeout

	public String m_strPortletID;


	public String m_strPortletUUID; // keep a copy here so we do not need to access it from the portlet cache site foreach newclientstate
	
	public IOKUrl [] m_apGatewaySpace;
	public IOKUrl [] m_apRefreshSpace;
	public boolean m_bUseHostedDisplayMode; // Should we hide the summary mode of portlets?
	public boolean m_bTransformJS; // Should we transform the JS in the portlet ? 
	public boolean m_bTransformCSS; // Should we transform the CSS in the portlet ? 
	
	//Form Login pattern
	public int m_nLockBoxID;
	/**
	 * Created on first use in GetLockBox. Load resets it so a new lock box ID takes effect.
	 */
	private LockBox m_LockBox = null;
	
	public String [] m_sArFormFieldNames;
	public String [] m_sArFormFieldValues;
    
	public String m_sFormLoginPattern;
    public IOKUrl m_urlFormLoginPostURL;
    
    public int m_nCredentialType;
    public String m_sCredUsernameField;
    public String m_sCredPasswordField;
	
	//Log HTTP Requests
	public boolean m_bTraceHTTPRequest;
	public boolean m_bTraceHTTPResponse;
	
	public long m_lTraceUserID;
	public long m_lTracePortletID;
	
	/* load the configuration from the property bags created by the admin wizard.
	 * 
	 * @param spPropBagConfigInfo The property bag stored in the connector definition
	 * @param spWebServicePropBagConfigInfo The property bag stored in the web service definition
	 * @param spGCServer The gadget content server (handler); may be null
	 * @param pCacheSite The web service caching handler
	 */
	public void Load(IXPPropertyBag spPropBagConfigInfo, IXPPropertyBag spWebServicePropBagConfigInfo,						
		IPTGadgetContentServer spGCServer, IPTGadgetCacheSite pCacheSite) throws XPException  
	{
		
			// Handle the GCS and get the information from it.
	    
        if(null != spGCServer) {
            // The base URL must be set before any LoadURLFromBag call below, because relative URLs
            // are resolved against it.
            m_strGCSBaseURL = spGCServer.GetURL();
            m_lGCSID = spGCServer.GetObjectID();
            m_sPublicKey = spGCServer.GetPublicKey();
        }
        else {
            m_strGCSBaseURL = null;
            m_lGCSID = 0;
            m_sPublicKey = null;
        }
        
        // pCacheSite is used without a null check. The ID is set early because the URL loaders log
        // with it.
        m_strPortletID = XPConvert.ToString(pCacheSite.GetGadgetID());

        // Now copy all the data from the property bag into propert storage members.
	    // Use default values when a specific property does not exist in the property bag.

		int lWebServicePropBagFormat = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_PBAGFORMAT", 0);
		// A bag without PTC_PBAGFORMAT loads as 0 and is rejected like any value other than 6001.
		// This happens before any other web service setting is read.
		if (6001 != lWebServicePropBagFormat) 
		{
			ThrowException("The configuration information for this web service is incorrect.  The property bag was in the wrong format.", -2147205116);
		}


		m_spURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_URL");
		m_spSummaryURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SUMMARYURL");

		m_lTimeoutMilliseconds = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_TIMEOUT", LNG_DEFAULT_GADGET_TIMEOUT);
        // Values below 1000 fall back to the 5000 default, not to 1000. For example, 500 becomes
        // 5000 and 0 becomes 5000.
        if (m_lTimeoutMilliseconds < LNG_MIN_TIMEOUT) {
            m_lTimeoutMilliseconds = LNG_DEFAULT_GADGET_TIMEOUT; // 5 seconds
        }

		m_lGatewayTimeoutMilliseconds = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_GATEWAYTIMEOUT", LNG_DEFAULT_GATEWAY_TIMEOUT);
        // Same rule as the gadget timeout: a stored 999 becomes 20000.
        if (m_lGatewayTimeoutMilliseconds < LNG_MIN_TIMEOUT) {
            m_lGatewayTimeoutMilliseconds = LNG_DEFAULT_GATEWAY_TIMEOUT; // 20 seconds
        }

		m_lMinCacheTime = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_MINC", c_lMinCacheDefault);
		m_lMaxCacheTime = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_MAXC", c_lMaxCacheDefault);
		int lHideErrors = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_HIDEERR", c_lHideErrorsDefault);
		// The default is 1, so errors are hidden unless the bag stores a value other than 1.
		m_bHideErrors = 1 == lHideErrors;
                        
		m_vtUserPrefs = LoadStringArrayFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_USERPREFS");
		// The user, user info, community and session arrays are never null after Load.
		// m_vtActivityRights, read below, stays null when its setting is absent.
		if (null == m_vtUserPrefs)
		{
			m_vtUserPrefs = new String[0];
		}

        m_vtUserInfoSettings = LoadStringArrayFromBag(spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_USERINFOSETTINGS");
        if (null == m_vtUserInfoSettings) {
            m_vtUserInfoSettings = new String[0];
        }

                            
		m_vtCommunityPrefs = LoadStringArrayFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_COMMUNITYPREFS");
		if (null == m_vtCommunityPrefs) 
		{
			m_vtCommunityPrefs = new String[0];
		}
                                
   		m_vtSessionPrefs = LoadStringArrayFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SESSIONPREFS");
		if (null == m_vtSessionPrefs) 
		{
			m_vtSessionPrefs = new String[0];
		}

   		int lSendUserBasicAuthentication = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION", 0);
		m_blnSendUserBasicAuthentication = 1 == lSendUserBasicAuthentication;

            	// Save the prefs url
		m_spPrefsURL = LoadURLFromBag (spWebServicePropBagConfigInfo,"PTC_HTTPGADGET_PREFSURL");


            // Read the community prefs URL.
		m_spCommunityPrefsURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_COMMUNITYPREFSURL");


   		m_spAdminPrefsURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_ADMINPREFSURL");
		m_spAdminTemplatePrefsURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT");
		        // Read the URL space for the gateway.
		m_apGatewaySpace = LoadURLArrayFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_PROXYSPACE");
            // Read the refresh URL space
		m_apRefreshSpace = LoadURLArrayFromBag (spWebServicePropBagConfigInfo, "PTC_GW_REFRESHSPACE");

		int lSendPageID = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDPAGEID", 0);
		m_blnSendPageID = 1 == lSendPageID;

		int lSendLoginToken = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDLOGINTOKEN", 0);
 		m_blnSendLoginToken = 1 == lSendLoginToken;
   		m_lLoginTokenValid = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_LOGINTOKENVALID", c_lLoginTokenValidDefault);

    			// Add a help URL.
		m_spHelpURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_HELPURL");

    			// Read whether we want to send our community ACL to the gadget server
		int lSendCommunityACL = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDCOMMUNITYACL", 0);
		m_blnSendCommunityACL = 1 == lSendCommunityACL;

            // Read Activity Rights for user applications
		m_vtActivityRights = LoadStringArrayFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_ACTIVITYRIGHTS");

        // get the sendTimeZone property
		int lSendTimezone = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDTIMEZONE", 1);
		// The default is 1, so the time zone is sent unless the bag explicitly stores another
		// value.
		m_blnSendTimezone= (1 == lSendTimezone);

        // pluggable namespace urls
		m_spUserPluggablePagesURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_CONFIGURL_USER");

		m_spAdminPluggablePagesURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_CONFIGURL_ADMIN");

        // whether the session type is application or directory based
		m_lSessionType = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTP_SESSION", 0);

		// Cached here so later per-request work avoids another cache site lookup.
		m_strPortletUUID = pCacheSite.GetGadgetUUID();

    
    	// Read whether we want to send our subportal ID to the gadget server
		int lSendSubportalID = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDSUBPORTALID", 0);
		m_blnSendSubportalID = 1 == lSendSubportalID;

    	// Read whether we want to send alignment to the GCS
		int lSendAlignment = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_HTTPGADGET_SENDALINGMENT", 0);
		m_blnSendAlignment = 1 == lSendAlignment;   // *NB* The setting name misspells alignment.

        // Series of flag settings - add more as necessary.
		int nGatewaySettings = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_GW_FLAGS", 0);
		// PTC_GW_FLAGS is a bit set: 1 = hosted display, 2 = transform JS, 4 = transform CSS. For
		// example, 6 turns on JS and CSS only.
		m_bUseHostedDisplayMode = (nGatewaySettings & 1) > 0;
        m_bTransformJS = (nGatewaySettings & 2) > 0;
        m_bTransformCSS = (nGatewaySettings & 4) > 0;
        
			m_nLockBoxID = PTBasePersist.PXINT_LOAD (spWebServicePropBagConfigInfo, "PTC_LOCKBOX_ID", 0);
        	// This discards any lock box built for a previous ID.
        	m_LockBox = null; // Lazy load property
        
        //now grab the form login parameters
			m_sFormLoginPattern = PTBasePersist.PXSTRING_LOAD(spWebServicePropBagConfigInfo, "PTC_FORM_LOGIN_URL", "");		
            // An empty pattern means no form login. All related fields are then set to null or 0,
            // so values from an earlier Load do not survive.
            if ( m_sFormLoginPattern.length() > 0 )
            {   
                m_urlFormLoginPostURL = LoadURLFromBag (spWebServicePropBagConfigInfo, "PTC_FORM_POST_URL");
                m_sArFormFieldNames = LoadStringArrayFromBag (spWebServicePropBagConfigInfo, "PTC_FORM_FIELD_NAMES_ARR");
				m_sArFormFieldValues = LoadStringArrayFromBag(spWebServicePropBagConfigInfo, "PTC_FORM_FIELD_VALUES_ARR");
                m_nCredentialType = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_FORM_CRED_TYPE", 0);
                // The credential field names are read only for a non-zero credential type.
                // Otherwise they are null.
                if ( m_nCredentialType != 0 )
                {
					m_sCredUsernameField = PTBasePersist.PXSTRING_LOAD(spWebServicePropBagConfigInfo, "PTC_FORM_CRED_USER_FIELD", "");
					m_sCredPasswordField = PTBasePersist.PXSTRING_LOAD(spWebServicePropBagConfigInfo, "PTC_FORM_CRED_PASSWORD_FIELD", "");
                }
                else
                {
                    m_sCredUsernameField = null;
                    m_sCredPasswordField = null;
                }    
            }                
            else
            {
                m_sFormLoginPattern = null;
                m_urlFormLoginPostURL = null;
                m_sArFormFieldNames = null;
                m_sArFormFieldValues = null;
                m_nCredentialType = 0;
                m_sCredUsernameField = null;
                m_sCredPasswordField = null;
            }
            
			//Trace Settings
			int iTraceHTTPRequest= PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_REQUEST_TRACE", 0);
			m_bTraceHTTPRequest = (1 == iTraceHTTPRequest);
			
            int iTraceHTTPResponse = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_RESPONSE_TRACE", 0);
            m_bTraceHTTPResponse = (1 == iTraceHTTPResponse) ;
            
            // PXINT_LOAD yields an int, widened to long here.
            m_lTraceUserID = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_DEBUG_USER_ID", 0);
            m_lTracePortletID = PTBasePersist.PXINT_LOAD(spWebServicePropBagConfigInfo, "PTC_PORTLET_USER_ID", 0);
            
            //Set the GCS last ModifiedTime
            m_dtLastModified = pCacheSite.GetGadgetLastModified();
            // After Load this field is never null.
            if ( null == m_dtLastModified )
                m_dtLastModified = new XPDateTime();
		return;
	}

	/**
	 * Returns null while m_nLockBoxID is 0. Once built, the same lock box is returned whatever
	 * session is passed later.
	 */
	public LockBox GetLockBox(IPTSession ptSession)
	{
			// If no LockBoxID exists, don't try to do anything, just bail from the function
		if ( m_LockBox == null && m_nLockBoxID != 0 )
			m_LockBox = new LockBox(m_nLockBoxID, ptSession);
	
		return m_LockBox;
	}

	// This method loads a URL that is part of the property bag.	
	private IOKUrl LoadURLFromBag (IXPPropertyBag spBag, String strSettingName)
	{
		String strURL;
		IOKUrl spURL = null;

		// A missing or empty setting leaves the result null, and no URL is created.
		strURL = PTBasePersist.PXSTRING_LOAD(spBag, strSettingName, "");
        
        try 
        {
    		if (null != strURL && 0 < strURL.length())
            {
                //if we have a null or zero lengthed base URL then just create from the URL string, which may be fully qualified or relative to
                if(null == m_strGCSBaseURL || 0 == m_strGCSBaseURL.length()) {
                    // With no GCS base, the string must parse on its own.
                    spURL = InternalSession.GetHttpService().CreateUrl(strURL);
                }else{
                    //create using the base url as the base since we may have a GCS relative path
                    spURL = InternalSession.GetHttpService().CreateUrl(m_strGCSBaseURL, strURL);
                }
            }

        } catch (XPException xpe) {
            // A bad URL is logged and the result stays null. The exception does not stop Load.
            logger.Warn(xpe, "Portlet ID {0} = URL '{1}' for Portlet Setting '{2}' could not be created.", m_strPortletID, strSettingName, strURL);
        }
		return spURL;
	}

	private IOKUrl [] LoadURLArrayFromBag (IXPPropertyBag spBag, String strSettingName)
	{
		return LoadURLArrayFromBag(spBag, strSettingName, m_strGCSBaseURL, m_strPortletID);
	}

	/**
	 * Returns null when the setting is absent. Otherwise the result has one slot per stored entry,
	 * and a URL that fails to parse leaves null in its slot so indices stay aligned.
	 */
	public static IOKUrl [] LoadURLArrayFromBag (IXPPropertyBag spBag, String strSettingName, String sBaseURL, String sPortletID)
	{
		Object[] arrTemp = PTBasePersist.PXARRAY1D_LOAD(spBag, strSettingName, null);
		IOKUrl [] arrReturn = null;
		
		if (null == arrTemp)
			return arrReturn;

		arrReturn = new IOKUrl[arrTemp.length];		
		for (int i = 0; i < arrTemp.length; i++)
		{
            String strUrl = XPConvert.ToString(arrTemp[i]);

            try {
                if (null != sBaseURL && 0 != sBaseURL.length()) {
                    arrReturn[i] = InternalSession.GetHttpService().CreateUrl(sBaseURL, strUrl);
                } else {
                    arrReturn[i] = InternalSession.GetHttpService().CreateUrl(strUrl);
                }
                logger.Debug("Portlet ID {0} = CSPPortletProviderConfig.Load, adding URL #{1} to gateway space. URL is {2}", 
                        sPortletID, XPConvert.ToString(i), strUrl);
            } catch (XPException xpe) {
                arrReturn[i] = null;
                logger.Warn(xpe, "Portlet ID {0} = CSPPortletProviderConfig.Load, could not add URL #{1} to gateway space.  URL was {2}.",
                        sPortletID, XPConvert.ToString(i), strUrl);
            }
		}

		return arrReturn;
	}

	/**
	 * Returns null when the setting is absent, which is why callers default to an empty array.
	 * Each element is converted with XPConvert.ToString.
	 */
	public static String [] LoadStringArrayFromBag (IXPPropertyBag spBag, String strSettingName)
	{
		Object[] arrTemp = PTBasePersist.PXARRAY1D_LOAD(spBag, strSettingName, null);
		String [] arrReturn = null;

		if (null == arrTemp)
			return arrReturn;

		arrReturn = new String[arrTemp.length];
		for (int i = 0; i < arrTemp.length; i++)
		{
			arrReturn[i] = XPConvert.ToString(arrTemp[i]);
		}

		return arrReturn;
	}
	
    // Convert the given string array into Plumtre CSP response pattern.
    // Convert non-ascii chars to percentU.
    public static String [] CSPEncodeStringArray(String [] arrPrefNames)
    {
        // if the input array null, just return;
        if ( arrPrefNames == null || arrPrefNames.length == 0 )
            return arrPrefNames;
        
        // A null or empty input is returned as the same reference. Otherwise a new array is built
        // and the input is left unchanged.
        String [] arrEncodedNames = new String[arrPrefNames.length];

        for (int i = 0; i < arrPrefNames.length; i++)
        {
            arrEncodedNames[i] = CharsetConverter.WSTR2PercentU(arrPrefNames[i]);
        }
        return arrEncodedNames;
    }

	}
