package com.lansadex.server.impl.webservice;

/**
 * Holds only static constants for the web service package.
 */
public class WebServiceConstants {

	// dummy password. If edited, password field will be set to this. If PTC_HTTPGADGET_BASICAUTHPASSWORD
	// is set to this, it will not change the stored password
	public static final String DUMMY_PASSWORD = "********";
	public static final String PT_SOAP_WSDL_STRUCT_NAMEDVALUE = "NamedValue"; 
											  // this and the next constant should eventually be made parameterized
											  
	public static final String[] PT_SOAP_STRUCT_NAMEDVALUE = new String[] { "name", "value" };
	/**
	 * Name of the HTTP header carrying the SOAP action.
	 */
	public static final String PT_SOAPACTION_HEADER = "SOAPAction";	

	public static final String HTTP_VERB_POST = "POST";

	// http headers
	public static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_HEADER_PRAGMA = "Pragma";
	public static final String HTTP_HEADER_VALUE_NO_CACHE = "no-cache";
	/**
	 * The quotes around UTF-8 are part of the header value.
	 */
	public static final String HTTP_HEADER_VALUE_UTF8 = "text/xml; charset=\"UTF-8\"";

	//	 	SOAP properties	
	// a property to defer decoding the basic auth password, set this property on the 
	//		portlet site (or portal site) when getting the provider
	public static final String PT_PROPBAG_BASICAUTHPASSWORD_DECODED = "PTC_HTTPGADGET_BASICAUTHDECODED";   

	//Enumeration
	public static final int PT_WEBSTATE_USER_NAME = 1;
	/**
	 * The web state codes run consecutively from 1 to 7. Renumbering one changes its meaning for
	 * any code that compares against these ints.
	 */
	public static final int PT_WEBSTATE_STYLE_SHEET_URI = 2;
	public static final int PT_WEBSTATE_HOST_PAGE_URI = 3;
	public static final int PT_WEBSTATE_COMMUNITY_ID = 4;
	public static final int PT_WEBSTATE_GATEWAY_MAJOR_VERSION = 5;
	public static final int PT_WEBSTATE_GATEWAY_MINOR_VERSION = 6;
	public static final int PT_WEBSTATE_BANNER_URI = 7;
	
}
