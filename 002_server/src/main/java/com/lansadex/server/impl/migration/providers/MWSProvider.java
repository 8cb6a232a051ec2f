/*
 * Forwards migration export and import requests to a remote migration web service over SOAP.
 * Initialize opens the web service record, reads its encoding flag and resolves the endpoint URL
 * into fields. ExportPackage and ImportPackage both refuse to run until Initialize has completed,
 * so it must be called first. Each call flattens the migration-info property bag into name/value
 * string pairs and writes them, with the call's own arguments, into a fresh SOAP envelope. It then
 * invokes the service over a new HTTP session and reads the named return value back from the same
 * envelope.
 */
package com.lansadex.server.impl.migration.providers;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationProvider;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.soap.SOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;
import com.lansadex.server.impl.webservice.WebServiceConstants;

public class MWSProvider extends PTBase implements IPTMigrationProvider
{
	// Migration provider that calls the remote migration web service through the synchronous webservice layer.
	private boolean m_bMWSInitialized = false;
	/**
	 * Opened in Initialize and used by both calls for provider info, URL resolution and Invoke,
	 * which is why it is held as the concrete PTWebService.
	 */
	private PTWebService m_pWebService;
	/**
	 * Passed to SetRPCEncoded on every envelope: 3 when the provider info's PTC_HTTPSOAP_ENCODED
	 * reads 0, otherwise 0.
	 */
	private int m_nEncoding;
	/**
	 * Absolute endpoint resolved from the PTC_HTTPMWS_MWSURL setting; every Invoke targets it.
	 */
	private String m_sMWSURL;
	
	private static final String MWS_NAMESPACE = "urn:lansadex-com:MigrationProvider";
	private static final String MWS_XUI_NAMESPACE_SCHEMA = "http://www.lansadex.com/xmlschemas/api/MigrationWebServiceAPI.wsdl";
	
	private static final String MWS_METHOD_EXPORT = "ExportPackage";	
	private static final String MWS_METHODARG_MIGRATIONINFO = "MigrationInfo";
	private static final String MWS_METHODARG_CLASSIDS = "ClassIDs";
	private static final String MWS_METHODARG_OBJECTIDS = "ObjectIDs";
		
	private static final String MWS_METHOD_IMPORT = "ImportPackage";	
	private static final String MWS_METHODARG_PACKAGEDATA = "PackageData";
	
	/**
	 * Element names read from the response envelope after Invoke; they must match what the service
	 * returns.
	 */
	private static final String MWS_EXPORT_RETURN_ARG = "exportPackageReturn";
	private static final String MWS_IMPORT_RETURN_ARG = "importPackageReturn";
	
	/**
	 * SOAP action values passed to Invoke, each formed from the namespace plus the method name.
	 */
	private static final String MWS_ACTION_EXPORT = "urn:lansadex-com:MigrationProvider.ExportPackage";
	private static final String MWS_ACTION_IMPORT = "urn:lansadex-com:MigrationProvider.ImportPackage";
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core,MWSProvider.class);

	public void Initialize(IPTSession pSession, int nWebServiceID)
	{
		XPAssert.AssertArgumentNotNull("MWSProvider was passed a null session", pSession);
		// A repeated call only logs and returns, keeping the earlier state, so a different
		// nWebServiceID passed the second time is ignored.
		if (m_bMWSInitialized)
		{
			logger.Warn("*** WARNING *** MWSProvider::Initialize - Initialize is called more than once.");
			return;
		}		
		
        IPTSession spSession = pSession;                
  		m_pWebService = (PTWebService)spSession.GetWebServices().Open(nWebServiceID, false);
  		
        IXPPropertyBag pbagWS;                
		// Get the provider info
        pbagWS = m_pWebService.GetProviderInfo(); 
		
		// RPCEncoded?
		if (0 == pbagWS.ReadAsInt("PTC_HTTPSOAP_ENCODED"))
			m_nEncoding = 3;
		else
			m_nEncoding = 0;		

		// MWS URL
		m_sMWSURL = m_pWebService.GetAbsoluteURL("PTC_HTTPMWS_MWSURL");
		
		// Set last, so the flag is true only once the web service, encoding and URL are all in
		// place; if an earlier step throws, the provider stays uninitialized.
		m_bMWSInitialized = true;
	}
	
	public String ExportPackage(IXPPropertyBag pbagMigrationInfo, int[] classIDs, int[] objectIDs)
	{
		XPAssert.AssertArgumentNotNull("MWSProvider was passed a null migration info property bag", pbagMigrationInfo);
		// This check sits outside the try, so its exception is not rewrapped as the generic
		// call-failed error below.
		if (!m_bMWSInitialized)
			throw ThrowException("MWSProvider::ExportPackage() - The Remote Migration Provider is not initialized yet, the provider must be initialized before ExportPackage() can be called.", -2147205117);
	    		
		// Get the HTTP transport	
		IOKHttpSession pHttpSession = InternalSession.GetHttpService().CreateHttpSession();
	    
        // Get the enumerator
        IXPEnumerator it = pbagMigrationInfo.GetEnumerator();
        // Build the array for serialization of MigrationInfo
        String[][] aMigrationSettings = new String[pbagMigrationInfo.GetCount()][2];
        
        // The array is sized by GetCount and filled in enumeration order; a bag with entries a=1
        // and b=2 gives {{"a","1"},{"b","2"}}. Values go through XPConvert.ToString, so non-string
        // entries are sent as text.
        int indSetting = 0; // index into aMigrationSettings        
        while (it.MoveNext())
        {
        	String sName = XPConvert.ToString(it.GetCurrent());
        	String sValue = XPConvert.ToString(pbagMigrationInfo.ReadAsObject(sName));
            aMigrationSettings[indSetting][0] = sName;
            aMigrationSettings[indSetting][1] = sValue;
            indSetting += 1; 
        }			
        
		// Build the SOAP request
		String strPackageData = "";
		// The same envelope carries the request and, after Invoke, the response that the return
		// value is read from.
		ISOAPEnvelope pEnvelope = new SOAPEnvelope();	
		try
		{
	        pEnvelope.SetRPCEncoded(m_nEncoding);
			pEnvelope.SetNamespace(MWS_NAMESPACE);
			pEnvelope.SetMethod(MWS_METHOD_EXPORT);
	        
			// The migration settings are sent as an array of NamedValue structs typed against the
			// API schema namespace.
			pEnvelope.WriteArrayOfStruct(MWS_METHODARG_MIGRATIONINFO, "NamedValue", MWS_XUI_NAMESPACE_SCHEMA, WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE, aMigrationSettings);
	        pEnvelope.WriteIntArrayParameter(MWS_METHODARG_CLASSIDS, classIDs);
	        pEnvelope.WriteIntArrayParameter(MWS_METHODARG_OBJECTIDS, objectIDs);

			// Invoke the method			
	        m_pWebService.Invoke(pEnvelope, m_sMWSURL,MWS_ACTION_EXPORT, pHttpSession);	        	        

			// Get the result from the response SOAP
			strPackageData = pEnvelope.ReadStringParameter(MWS_EXPORT_RETURN_ARG);
			// A missing return element becomes an empty string, so callers never receive null from
			// a successful call.
			if (null == strPackageData)
			    strPackageData = "";
			return strPackageData;
		}
	    catch (Exception e)
	    {
	    	// Any exception from building the envelope, invoking or reading the response is passed
	    	// along inside one generic SOAP-failure exception.
	    	throw ThrowException(e, "MWSProvider::ExportPackage, MWS SOAP call failed.", -2147467259);
	    }
	}
	
	/**
	 * Follows the same steps as ExportPackage, but sends the package text and returns the integer
	 * read from importPackageReturn.
	 */
	public int ImportPackage(IXPPropertyBag pbagMigrationInfo, String strPackageData)
	{
		XPAssert.AssertArgumentNotNull("MWSProvider was passed a null migration info property bag", pbagMigrationInfo);		
	    if (!m_bMWSInitialized)
	    	throw ThrowException("MWSProvider::ImportPackage() - The Remote Migration Provider is not initialized yet, the provider must be initialized before ImportPackage() can be called.", -2147205117);
	    	
	    
		// Get the HTTP transport	
		IOKHttpSession pHttpSession = InternalSession.GetHttpService().CreateHttpSession();
	    
        // Get the enumerator
        IXPEnumerator it = pbagMigrationInfo.GetEnumerator();
        // Build the array for serialization of MigrationInfo
        String[][] aMigrationSettings = new String[pbagMigrationInfo.GetCount()][2];
        
        int indSetting = 0; // index into aMigrationSettings        
        while (it.MoveNext())
        {
        	String sName = XPConvert.ToString(it.GetCurrent());
        	String sValue = XPConvert.ToString(pbagMigrationInfo.ReadAsObject(sName));
            aMigrationSettings[indSetting][0] = sName;
            aMigrationSettings[indSetting][1] = sValue;
            indSetting += 1;
        }			
        
		// Build the SOAP request
		ISOAPEnvelope pEnvelope = new SOAPEnvelope();	
		try
		{
	        pEnvelope.SetRPCEncoded(m_nEncoding);
			pEnvelope.SetNamespace(MWS_NAMESPACE);
			pEnvelope.SetMethod(MWS_METHOD_IMPORT);
	        
			pEnvelope.WriteArrayOfStruct(MWS_METHODARG_MIGRATIONINFO, "NamedValue", MWS_XUI_NAMESPACE_SCHEMA, WebServiceConstants.PT_SOAP_STRUCT_NAMEDVALUE, aMigrationSettings);
	        // The package text goes as a single string parameter beside the migration settings.
	        pEnvelope.WriteStringParameter(MWS_METHODARG_PACKAGEDATA, strPackageData);

			// Invoke the method			
	        m_pWebService.Invoke(pEnvelope, m_sMWSURL,MWS_ACTION_IMPORT, pHttpSession);	        	        

			// Get the result from the response SOAP
	        int intNumResourcesImported = pEnvelope.ReadIntegerParameter(MWS_IMPORT_RETURN_ARG);
			// The count is returned as read from the response, with no default such as the one
			// ExportPackage applies.
			return intNumResourcesImported;
		}
	    catch (Exception e)
	    {
	    	throw ThrowException(e, "MWSProvider::ImportPackage, MWS SOAP call failed.", -2147467259);
	    }
	}	
}
