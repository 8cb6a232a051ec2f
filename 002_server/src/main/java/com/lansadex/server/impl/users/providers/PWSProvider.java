/*
 * Acts as a profile source by sending each call as a SOAP request to a remote web service.
 * Initialize opens the web service, picks the SOAP encoding, reads the sync URL and creates one
 * HTTP session. It then flattens the profile and auth settings into name/value pairs and sends
 * them in a remote Initialize call. Every later call reuses that encoding, URL and HTTP session.
 * Two flags enforce call order: GetGlobalSignature and Shutdown need Initialize, GetUserSignature
 * and GetUserProperties also need a successful AttachToUser, and Shutdown clears both flags.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.soap.SOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;
import com.lansadex.server.impl.webservice.WebServiceConstants;

public class PWSProvider extends PTBase implements IProfileProvider {
    /**
     * Set only after the remote Initialize call returns and cleared by Shutdown; while it is set,
     * a second Initialize only logs a warning.
     */
    private boolean m_bPWSInitialized = false;
    /**
     * True only when the latest AttachToUser got status 0; it is cleared at the start of each
     * AttachToUser and by Shutdown, so a failed attach blocks the per-user calls.
     */
    private boolean m_bPWSAttached = false;
    /**
     * Created once in Initialize and passed to every Invoke, so all requests share one HTTP
     * session.
     */
    private IOKHttpSession m_pHttpSession;
    private PTWebService m_pWebService;
    /**
     * Passed to SetRPCEncoded on every envelope: 3 when the web service setting
     * PTC_HTTPSOAP_ENCODED reads 0, otherwise 0.
     */
    private int m_nEncoding;
    /*
     * ProviderSettings are the profile source settings, stored as name/value pairs.
     */
    private String[][] m_aProviderSettings;
    /*
     * AuthSettings are the auth source settings, stored as name/value pairs.  We send these
     * settings along to the SOAP PWS provider.
     */
    private String[][] m_aAuthSettings;
    /*
     * The URL to be used for Sync actions
     */
    private String m_sSyncURL;

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PWSProvider.class);
    private static final String PWS_NAMESPACE = "urn:lansadex-com:ProfileSourceProvider";
    /**
     * Schema namespace of the NamedValue structs that carry the settings arrays.
     */
    private static final String PWS_NAMESPACE_SCHEMA = "http://www.lansadex.com/xmlschemas/xui/";
    private static final String PWS_METHOD_INITIALIZE = "Initialize";
    private static final String PWS_METHODARG_PROPERTYLIST = "PropertyList";
    private static final String PWS_METHODARG_PROFILEINFO = "ProfileSourceInfo";
    private static final String PWS_METHODARG_AUTHINFO = "AuthSourceInfo";
    private static final String PWS_METHOD_GETGLOBALSIGNATURE = "GetGlobalSignature";
    private static final String PWS_METHOD_ATTACHTOUSER = "AttachToUser";
    private static final String PWS_METHODARG_USERID = "UserID";
    private static final String PWS_METHODARG_LOGINNAME = "LoginName";
    private static final String PWS_METHODARG_UNIQUENAME = "UniqueName";
    private static final String PWS_METHODARG_LASTSIGNATURE = "LastSignature";
    private static final String PWS_METHOD_GETUSERSIGNATURE = "GetUserSignature";
    private static final String PWS_METHOD_GETUSERPROPERTIES = "GetUserProperties";
    private static final String PWS_METHOD_SHUTDOWN = "Shutdown";
    /**
     * Element name from which every response's result is read.
     */
    private static final String PWS_RETURN_ARG = "return";

    /**
     * Each SOAP action joins this prefix, ProfileSourceProvider and the method name with a dot,
     * for example urn:lansadex-com:ProfileSourceProvider.Shutdown.
     */
    private static final String PWS_ACTION = "urn:lansadex-com:";
    private static final String PWS_ACTION_INITIALIZE = "urn:lansadex-com:ProfileSourceProvider.Initialize";
    private static final String PWS_ACTION_GETGLOBALSIGNATURE = "urn:lansadex-com:ProfileSourceProvider.GetGlobalSignature";
    private static final String PWS_ACTION_ATTACHTOUSER = "urn:lansadex-com:ProfileSourceProvider.AttachToUser";
    private static final String PWS_ACTION_GETUSERSIGNATURE = "urn:lansadex-com:ProfileSourceProvider.GetUserSignature";
    private static final String PWS_ACTION_GETUSERPROPERTIES = "urn:lansadex-com:ProfileSourceProvider.GetUserProperties";
    private static final String PWS_ACTION_SHUTDOWN = "urn:lansadex-com:ProfileSourceProvider.Shutdown";

    
    public void Initialize(IPTSession pSession, Object[] vsaPropertyList, IXPPropertyBag pbagProfileSourceInfo, IXPPropertyBag pbagAuthSourceInfo, int nWebServiceID)
    {
        // Only the session and the profile bag are required; a null pbagAuthSourceInfo is handled
        // further down.
        XPAssert.AssertArgumentNotNull("PWSProvider was passed a null session", pSession);
        XPAssert.AssertArgumentNotNull("PWSProvider was passed a null profile source info property bag", pbagProfileSourceInfo);
        
        // A repeated call keeps the existing web service, URL and HTTP session and sends no second
        // remote Initialize.
        if (m_bPWSInitialized)
        {
            logger.Warn("*** WARNING *** PWSProvider::Initialize - Initialize is called more than once.");
            return;
        }

        IPTSession spSession = (IPTSession)pSession;

        // If the opened object is not a PTWebService, the cast throws ClassCastException.
        m_pWebService = (PTWebService)spSession.GetWebServices().Open(nWebServiceID, false);

        IXPPropertyBag pbagWS = m_pWebService.GetProviderInfo();
        if (0 == pbagWS.ReadAsInt("PTC_HTTPSOAP_ENCODED"))
            m_nEncoding = 3;
        else
            m_nEncoding = 0;

        /*
         * Create the SyncURL
         */
        m_sSyncURL = m_pWebService.GetAbsoluteURL("PTC_HTTPPWS_SYNCURL");

        /*
         * Create a persistent Http Session that is reused for every call to the Web Service.
         */
        m_pHttpSession = InternalSession.GetHttpService().CreateHttpSession();

        /*
         * Convert our ProviderSettings into a String Array and store locally for later use
         */
        m_aProviderSettings = new String[pbagProfileSourceInfo.GetCount()][2];
        // The index i advances in the loop header, so row i holds the i-th name returned by the
        // enumerator. The array is sized from GetCount, so an enumerator that yields more names
        // throws ArrayIndexOutOfBoundsException, and one that yields fewer leaves rows of nulls at
        // the end. For example, a bag with two entries gives {{name1,value1},{name2,value2}}.
        int i = 0;
        for(IXPEnumerator it = pbagProfileSourceInfo.GetEnumerator(); it.MoveNext(); i++) {
	        // The enumerator yields property names; each value is read back by name and converted
	        // to text with XPConvert.ToString.
	        String sName = (String)it.GetCurrent();
	        Object value = pbagProfileSourceInfo.ReadAsObject(sName);
	        String sValue = XPConvert.ToString(value);
	        m_aProviderSettings[i][0] = sName;
	        m_aProviderSettings[i][1] = sValue;
        }
        /*
         * Convert our AuthSettings into a String Array and store locally for later use
         */
        if(pbagAuthSourceInfo != null) {
	        m_aAuthSettings = new String[pbagAuthSourceInfo.GetCount()][2];
	        int j = 0;
	        for(IXPEnumerator it = pbagAuthSourceInfo.GetEnumerator(); it.MoveNext(); j++)
	        {
	            String sName = (String)it.GetCurrent();
	            Object value = pbagAuthSourceInfo.ReadAsObject(sName);
	            String sValue = XPConvert.ToString(value);
	            m_aAuthSettings[j][0] = sName;
	            m_aAuthSettings[j][1] = sValue;
	        }
        } else {
        	m_aAuthSettings = null;
        }
        
        // The request carries the requested property names as a string array, plus one or both
        // settings arrays as NamedValue structs.
        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(m_nEncoding);
        pEnvelope.SetNamespace(PWS_NAMESPACE);
        pEnvelope.SetMethod(PWS_METHOD_INITIALIZE);
        // The cast needs vsaPropertyList to be a String[] at runtime; an Object[] that merely
        // holds strings throws ClassCastException.
        pEnvelope.WriteStringArrayParameter(PWS_METHODARG_PROPERTYLIST, (String[])vsaPropertyList); 
        pEnvelope.WriteArrayOfStruct(PWS_METHODARG_PROFILEINFO, "NamedValue", PWS_NAMESPACE_SCHEMA, WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE, m_aProviderSettings);
        if(m_aAuthSettings != null) {
        	pEnvelope.WriteArrayOfStruct(PWS_METHODARG_AUTHINFO, "NamedValue", PWS_NAMESPACE_SCHEMA, WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE, m_aAuthSettings);
        }
        // The flag is set only after Invoke returns. If the remote call throws, the provider stays
        // uninitialized, and a retry opens the web service and creates the HTTP session again.
        m_pWebService.Invoke(pEnvelope, m_sSyncURL, PWS_ACTION_INITIALIZE, m_pHttpSession);

        m_bPWSInitialized = true;
    }

    public String GetGlobalSignature()
    {
        if (!m_bPWSInitialized)
        	throw ThrowException( "PWSProvider::GetGlobalSignature() - The Remote Profile Provider is not initialized yet or shutdown has been called, the provider must be initialized before GetGlobalSignature() can be called." ,-2147205117);

        String bstrSignature = "";

        // The request has no arguments; the signature is the string read from the return element.
        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(m_nEncoding);
        pEnvelope.SetNamespace(PWS_NAMESPACE);
        pEnvelope.SetMethod(PWS_METHOD_GETGLOBALSIGNATURE);
        m_pWebService.Invoke(pEnvelope, m_sSyncURL, PWS_ACTION_GETGLOBALSIGNATURE, m_pHttpSession);
        bstrSignature = pEnvelope.ReadStringParameter(PWS_RETURN_ARG);

        return bstrSignature;
    }

    public String AttachToUser(int nUserID, String bstrLoginName, String bstrUniqueName, String bstrLastSignature)
    {
        if (!m_bPWSInitialized)
        	throw ThrowException("PWSProvider::AttachToUser() - The Remote Profile Provider is not initialized yet or shutdown has been called, the provider must be initialized before AttachToUser() can be called." ,-2147205117);
        
        // Cleared before the remote call, so an exception from Invoke or any non-zero status
        // leaves the provider detached.
        m_bPWSAttached = false;

        int nStatus = 100;
        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(m_nEncoding);
        pEnvelope.SetNamespace(PWS_NAMESPACE);
        pEnvelope.SetMethod(PWS_METHOD_ATTACHTOUSER);
        pEnvelope.WriteIntegerParameter(PWS_METHODARG_USERID, nUserID);
        pEnvelope.WriteStringParameter(PWS_METHODARG_LOGINNAME, bstrLoginName);
        pEnvelope.WriteStringParameter(PWS_METHODARG_UNIQUENAME, bstrUniqueName);
        pEnvelope.WriteStringParameter(PWS_METHODARG_LASTSIGNATURE,bstrLastSignature);
        m_pWebService.Invoke(pEnvelope, m_sSyncURL, PWS_ACTION_ATTACHTOUSER, m_pHttpSession);
        // Status 0 marks the provider attached, 1 and 2 are known failures, and any other value is
        // reported as unknown; only status 0 returns normally.
        nStatus = pEnvelope.ReadIntegerParameter(PWS_RETURN_ARG);

        String sMessage;
        // Stays 0 only on success; each failure case sets the code that is passed to
        // ThrowException below.
        int nResultCode = 0;
        switch(nStatus)
        {
            case 0: //attached successfully
                m_bPWSAttached = true;
                sMessage = Global.ReplaceTokens("PWSProvider::AttachToUser, SOAP PWS successfully attached to the user with unique name '{0}'.", bstrUniqueName);
                break;
            case 1: //user not found
                nResultCode = -2147203837;
                sMessage = Global.ReplaceTokens("PWSProvider::AttachToUser, SOAP PWS could not find the user with unique name '{0}'" , bstrUniqueName );
                break;
            case 2: //user could not be attached
                nResultCode = -2147203836;
                sMessage = Global.ReplaceTokens("PWSProvider::AttachToUser, SOAP PWS was unable to attach to the user with unique name '{0}'" , bstrUniqueName );
                break;
            default:
                nResultCode = -2147467259;
                sMessage = Global.ReplaceTokens("PWSProvider::AttachToUser, SOAP PWS returned a unknown status code: {0}, process user with unique name '{1}'" , nStatus, bstrUniqueName );
                break;
        }

        // On success the formatted message naming the user is returned rather than thrown.
        if (!m_bPWSAttached)
        	throw ThrowException(sMessage, nResultCode);

        return sMessage;
    }

    public String GetUserSignature()
    {
        if (!m_bPWSInitialized)
        	throw ThrowException( "PWSProvider::GetUserSignature() - The Remote Profile Provider is not initialized yet or shutdown has been called, the provider must be initialized before GetUserSignature() can be called." ,-2147205117);

        // Initialization is checked first, so a provider that was never initialized reports that
        // error rather than the attach error.
        if (!m_bPWSAttached)
        	throw ThrowException( "PWSProvider::GetUserSignature() - The Remote Profile Provider is not attached to a user currently.  You must call AttachToUser() before GetUserSignature()." ,-2147205117);

        String bstrSignature = "";

        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(m_nEncoding);
        pEnvelope.SetNamespace(PWS_NAMESPACE);
        pEnvelope.SetMethod(PWS_METHOD_GETUSERSIGNATURE);
        m_pWebService.Invoke(pEnvelope, m_sSyncURL, PWS_ACTION_GETUSERSIGNATURE, m_pHttpSession);
        bstrSignature = pEnvelope.ReadStringParameter(PWS_RETURN_ARG);

        return bstrSignature;
    }

    public Object[][] GetUserProperties() 
    {
        if (!m_bPWSInitialized)
        	throw ThrowException( "PWSProvider::GetUserProperties() - The Remote Profile Provider is not initialized yet or shutdown has been called, the provider must be initialized before GetUserProperties() can be called." ,-2147205117);

        if (!m_bPWSAttached)
        	throw ThrowException( "PWSProvider::GetUserProperties() - The Remote Profile Provider is not attached to a user currently.  You must call AttachToUser() before GetUserProperties()." ,-2147205117);

        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(m_nEncoding);
        pEnvelope.SetNamespace(PWS_NAMESPACE);
        pEnvelope.SetMethod(PWS_METHOD_GETUSERPROPERTIES);
        m_pWebService.Invoke(pEnvelope, m_sSyncURL, PWS_ACTION_GETUSERPROPERTIES, m_pHttpSession);
        // Invert2DArray swaps rows and columns of the struct array, so each struct becomes a
        // column; for example {{a,1},{b,2}} becomes {{a,b},{1,2}}.
        Object[][] vsaProperties = pEnvelope.ReadArrayOfStruct(PWS_RETURN_ARG, WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE);

        return Invert2DArray(vsaProperties);
    }

    public void Shutdown()
    {
        if (!m_bPWSInitialized)
        	throw ThrowException("PWSProvider::Shutdown() - The Remote Profile Provider is not initialized yet or shutdown has been previously called, the provider must be initialized before Shutdown() can be called." ,-2147205117);

        ISOAPEnvelope pEnvelope = new SOAPEnvelope();
        pEnvelope.SetRPCEncoded(m_nEncoding);
        pEnvelope.SetNamespace(PWS_NAMESPACE);
        pEnvelope.SetMethod(PWS_METHOD_SHUTDOWN);
        m_pWebService.Invoke(pEnvelope, m_sSyncURL, PWS_ACTION_SHUTDOWN, m_pHttpSession);

        // The flags are cleared only after the remote Shutdown returns, so a failed Invoke leaves
        // the provider initialized. The web service and HTTP session fields are kept until a later
        // Initialize replaces them.
        m_bPWSInitialized = false;
        m_bPWSAttached = false;
    }

    /**
     * Transposes the array, taking the column count from the first row, so any shorter row throws
     * ArrayIndexOutOfBoundsException. A 3x2 input gives a 2x3 output. Null gives null, and an
     * empty input gives two empty rows.
     */
    private static Object[][] Invert2DArray(Object[][] arIn) {
    	if(arIn == null)
    		return null;
    	if(arIn.length == 0)
    		return new Object[2][0];
    	Object[][] arOut = new Object[arIn[0].length][arIn.length];
    	for(int i = 0; i < arIn[0].length; i++)
    		for(int j = 0; j < arIn.length; j++)
    			arOut[i][j] = arIn[j][i];
    	return arOut;
    }
}
