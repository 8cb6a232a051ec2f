/*
 * Collects the constants shared by the federated search provider: SOAP namespaces and action URIs,
 * request argument names, the element names read back from a BasicSearch reply, and the HTTP
 * method and header values for posting the request.
 */
package com.lansadex.server.impl.search.providers;

public class SearchProviderConstants {
	/**
	 * Same key that PTFederatedSearchResponse passes as a literal to GetAbsoluteURL to get the
	 * base for resolving result URLs.
	 */
	public static final String PT_PROPBAG_HTTPSWS_SEARCHURL = "PTC_HTTPSWS_SEARCHURL";
	
	public static final int g_lTokenLifeTime = 10;
	
	public static final String PT_SOAP_NAMESPACE_SCHEMA = "http://www.vendor.example/xmlschemas/sws/";
	public static final String PT_SOAP_NAMESPACE_SEARCH = "urn:vendor-example:Search";
	public static final String PT_SOAP_ACTION = "urn:vendor-example:";
    /**
     * Equals PT_SOAP_ACTION followed by PT_SOAP_WSDL_METHODS_BASICSEARCH, so changing one without
     * the other makes them disagree.
     */
    public static final String PT_SOAP_ACTIONURIS_SEARCH_BASICSEARCH = "urn:vendor-example:Search.BasicSearch";

	public static final String PT_SOAP_WSDL_METHODS_BASICSEARCH = "BasicSearch"; 
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_SEARCHSTRING = "SearchString";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_REQUESTINGPORTAL = "RequestingPortal";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_REQUESTINGPORTALPASSWORD = "RequestingPortalPassword";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_REQUESTINGUSER = "RequestingUser";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_NUMBERTOSKIP = "NumberToSkip";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_MAXIMUMRETURN = "MaximumReturn";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_USERPREFS = "UserPreferences";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_USERINFO = "UserInfo";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_USERID = "UserID";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_FEDERATEDPORTALID = "FederatedPortalID";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_ADMINSETTINGS = "Settings";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_LOGINTOKEN = "LoginToken";
	
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_PORTALUUID = "PortalUUID";
	public static final String PT_SOAP_SEARCH_PROVIDER_WSDL_ARGS_SOAPAPIURL = "SoapApiUrl";

	// response element names
	public static final String PT_SEARCH_WSDL_RETVAL = "BasicSearchResult";
	/**
	 * These names must match the reply's elements, since PTFederatedSearchResponse.Initialize
	 * reads the hit count, skip count, result code and message by them.
	 */
	public static final String PT_SEARCH_WSDL_TOTALNUMBERHITS = "TotalNumberOfHits";
	public static final String PT_SEARCH_WSDL_SEARCHRESULTLIST = "SearchResultList";
	public static final String PT_SEARCH_WSDL_SKIPPED = "NumberSkipped";
	public static final String PT_SEARCH_WSDL_ERRORCODE = "ResultCode";
	public static final String PT_SEARCH_WSDL_ERRORMESSAGE = "ResultMessage";

	public static final String g_sURLPrefix = "http://";
	public static final String g_sSecureURLPrefix = "https://";
	public static final String g_sMethod = "POST";
	public static final String g_sContentTypeHeaderName = "Content-Type";
	public static final String g_sContentTypeHeaderValue = "text/xml; charset=\"UTF-8\"";
	public static final String g_sNoCacheHeaderName = "Cache-Control";
	public static final String g_sNoCacheHeaderValue = "no-cache\r\nPragma: no-cache";
	public static final String g_sActionHeaderName = "SOAPAction";

}
