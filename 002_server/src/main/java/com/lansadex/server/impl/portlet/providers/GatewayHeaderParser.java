package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Utility class that parses HTTP headers and transforms them as appropriate,
 *    i.e. for posting to gateways, display client, etc.
 *     Note that the static methods contained in this object do not hold any state
 *         and can be safely called concurrently.
 */
@SuppressWarnings("all")
public class GatewayHeaderParser 
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider, GatewayHeaderParser.class); 
	//Headers that are removed when sending a request to a remote gateway
    //User Defined Headers are also removed when sending a request
    private static final String[] g_arrRequestHeaderDeletes = 
    { "Accept-Encoding","Accept-Language","Cache-Control","Connection",
    "Content-Length","Content-Range","Cookie","CSP-Activity-Rights",
    "CSP-Aggregation-Mode","CSP-Can-Set","CSP-Gadget-Realm-Pref",
    "CSP-Gadget-Realm-User-Pref","CSP-Gateway-Specific-Config",
    "CSP-Gateway-Type","CSP-Global-Gadget-Pref","CSP-Protocol-Version",
    "CSP-Realm-Pref","CSP-Session-Token","CSP-User-Info","CSP-User-Pref", "CSP-Session-Pref",
    "Host","If-Range","Keep-Alive","Max-Forwards","Pragma",
    "Proxy-Authorization","Proxy-Connection","PTCacheKey","Range",
    "TE","Trailer","Transfer-Encoding","Upgrade", "Authorization"};
    
    // Headers that are removed for subrequests/aggregate requests to a portlet
    private static final String[] g_arrAggregateRequestHeaderDeletes = 
    { "Accept-Encoding","Accept-Language","Authorization","Cache-Control", "Connection",
    "Content-Length","Content-MD5","Content-Range","Cookie","CSP-Activity-Rights",
    "CSP-Aggregation-Mode","CSP-Can-Set","CSP-Gadget-Realm-Pref",
    "CSP-Gadget-Realm-User-Pref","CSP-Gateway-Specific-Config",
    "CSP-Gateway-Type","CSP-Global-Gadget-Pref","CSP-Protocol-Version",
    "CSP-Realm-Pref","CSP-Session-Token","CSP-User-Info","CSP-User-Pref", "CSP-Session-Pref",
    "ETag", "Expect", "Host","If-Match","If-Modified-Since", "If-None-Match",
    "If-Range", "If-Unmodified-Since", "Keep-Alive","Max-Forwards","Pragma",
    "Proxy-Authorization","Proxy-Connection","PTCacheKey","Range","TE",
    "Trailer","Transfer-Encoding","Upgrade"};

    //Headers that are removed from a response from a  gateway.
    //Note that User Defined Headers are not removed for Responses
    private static final String[] g_arrResponseHeaderDeletes =
    { "Accept-Ranges","Connection","Content-Length","Content-MD5",
    "Content-Range","CSP-Gadget-Realm-Pref","CSP-Gadget-Realm-User-Pref",
    "CSP-Global-Gadget-Pref","CSP-Set-Gadget-Realm-Pref",
    "CSP-Set-Gadget-Realm-User-Pref","CSP-Set-Global-Gadget-Pref",
    "CSP-Set-Realm-Pref", "CSP-Set-User-Pref", "CSP-Set-Session-Pref", "Date","Max-Forwards","Proxy-Authenticate","Proxy-Connection",
    "Server", "Set-Cookie","Trailer","Transfer-Encoding","Upgrade"};
    
    //Headers deleted for responses to refreshAction calls.
    //Note that User Defined Headers are not removed for refresh Responses
    private static final String[] g_arrPortletRefreshResponseHeaderDeletes =
    { "Accept-Ranges","Connection","Content-Length","Content-MD5",
    "Content-Range","CSP-Gadget-Realm-Pref","CSP-Gadget-Realm-User-Pref",
    "CSP-Global-Gadget-Pref","CSP-Set-Gadget-Realm-Pref",
    "CSP-Set-Gadget-Realm-User-Pref","CSP-Set-Global-Gadget-Pref",
    "CSP-Set-Realm-Pref", "CSP-Set-User-Pref", "CSP-Set-Session-Pref", "Date", "Expires", "Max-Forwards", "Proxy-Authenticate", "Proxy-Connection",
    "Server", "Set-Cookie","Trailer","Transfer-Encoding","Upgrade"};
    
    private static final String CRLF = "\r\n";
    private static final String HTTP_VERSION = "1.1";
    //Via Header to add serverName
    private static final String VIA_HEADER = "Via";
    private static final char HEADER_SPLIT_CHAR = ':';


	public GatewayHeaderParser()
	{

	}

	//====================SUBREQUESTS===================================
	
	//called by subrequest to remote portlets
	public static void AddOutgoingAggregateRequestHeaders(String sIncomingHeaders, String[] arrUserDefinedHeaderPrefixDeletes, String sServerName, IOKHttpRequest pRequest)
	{
		// Subrequests always strip the whole aggregate list, Authorization included. They never
		// get redirect or Expires handling.
		AddOutgoingHeaders(sIncomingHeaders, arrUserDefinedHeaderPrefixDeletes, sServerName, pRequest, g_arrAggregateRequestHeaderDeletes, g_arrAggregateRequestHeaderDeletes.length, null, null);
	}
	
	//===================Portlet Provider================================
	public static void AddOutgoingRequestHeaders(String sIncomingHeaders, String[] arrUserDefinedHeaderPrefixDeletes, String sServerName, boolean bBlockAuthorization, IOKHttpRequest pRequest)
	{
		// This count relies on Authorization being the last entry of g_arrRequestHeaderDeletes. A
		// name appended after it would be passed through when bBlockAuthorization is false, while
		// Authorization would still be stripped.
		int nHeaderDeletesCount;
		if(bBlockAuthorization == true)
		{
			//remove all stripped headers, including the Authorization header
			nHeaderDeletesCount =  g_arrRequestHeaderDeletes.length;
		}
		else
		{
			//remove all stripped headers except the Authorization header (last in the list)
			nHeaderDeletesCount =  g_arrRequestHeaderDeletes.length -1;
		}

		AddOutgoingHeaders(sIncomingHeaders, arrUserDefinedHeaderPrefixDeletes, sServerName, pRequest, g_arrRequestHeaderDeletes, nHeaderDeletesCount, null, null);
	}
	
	//Formats a list of headers, first removes out any headers that should not be passed on. Then will add the VIA header with the HTTP_VERSION
	private static String AddOutgoingHeaders(String sIncomingHeaders, String[] arrUserDefinedHeaderPrefixDeletes, String sServerName, IOKHttpRequest pRequest, String[] arrPTDefinedHeaderPrefixDeletes, int nHeaderDeletesCount, String sRedirectURL, String sExpiresOverride)
	{
		// Keys are upper-cased, so a name repeated in the input, in any case, ends up as a single
		// entry. Output order follows the table's enumeration rather than the input order.
		XPHashtable l_headers = new XPHashtable();
		XPStringTokenizer l_st =  new XPStringTokenizer(sIncomingHeaders,CRLF, false);
		
		//Process the incoming headers.  This step will filter out the undesired headers yet preserve them in an easily accessed collection.
		while(l_st.HasMoreTokens())
		{
			String l_header = l_st.GetNextToken();
			// Lines without a colon, such as a status line "HTTP/1.1 200 OK", are dropped here.
			String[] l_headerSplit = parseHeader(l_header);
			
			if (l_headerSplit==null)
			{
				continue;
			}
			String l_headerName = l_headerSplit[0];
			
			// The fixed list needs an exact, case-insensitive name match within its first
			// nHeaderDeletesCount entries. The user list matches by prefix, so "X-Debug" also
			// removes "x-debug-id".
			boolean l_bHeaderDeleteMatch = IsHeaderNameInList(arrPTDefinedHeaderPrefixDeletes, nHeaderDeletesCount, l_headerName);
			boolean l_bHeaderDeleteMatch2 = DoesHeaderNameMatchInPrefixList(arrUserDefinedHeaderPrefixDeletes, l_headerName);
			
			if (l_bHeaderDeleteMatch || l_bHeaderDeleteMatch2)
			{
				//skip header
			}
			else
			{
				//add header to list to be passed on
				l_headers.PutElement(XPStringUtility.ToUpperCase(l_headerSplit[0]), l_headerSplit[1]);  
			}
		}	
		
		XPStringBuilder l_sb = new XPStringBuilder();
		IXPEnumerator l_headerKeysEnumerator = l_headers.GetKeys();
		
		//Rebuild the collection of headers into pRequest if it is non-null, otherwise into a string.
		//If sServerName is non-null, add a VIA Header.
		while(l_headerKeysEnumerator.MoveNext())
		{
			String l_key = (String)l_headerKeysEnumerator.GetCurrent();
			// When a request is given, headers are set on it and the returned string carries none
			// of them. The request callers ignore the result.
			if (pRequest!=null)
			{
				pRequest.GetRequestHeaders().SetHeader(l_key, (String)l_headers.GetElement(l_key));
			}
			else
			{
				// Only an existing Location header is rewritten. If the response has none,
				// sRedirectURL is not added at all.
				if (sRedirectURL!=null && XPStringUtility.Length(sRedirectURL)>0 && XPStringUtility.CompareIgnoreCase(l_key, "location")==0)
				{
					l_sb.Append(l_key + HEADER_SPLIT_CHAR + " " + sRedirectURL + CRLF);	
				}
				else
				{
					l_sb.Append(l_key + HEADER_SPLIT_CHAR + " " + l_headers.GetElement(l_key) + CRLF);
				}
			}
		}
		// Via is appended after filtering, so a server name "portal1" gives "Via: 1.1 portal1".
		if (sServerName != null)
		{
			if (pRequest!=null)
			{
				pRequest.GetRequestHeaders().SetHeader(VIA_HEADER, HTTP_VERSION +" " + sServerName);
			}
			else
			{
			    l_sb.Append("Via: " + HTTP_VERSION + " " + sServerName + CRLF);
			}
		}
		
		//Add the expires header override when one is given.
		if (sExpiresOverride != null)
		{
			// On this path the refresh list has already stripped any incoming Expires, so only the
			// override value is sent.
			l_sb.Append("Expires: " + sExpiresOverride + CRLF);
		}
		
		return l_sb.ToString();
	}

	/**
	 * Splits a header at the first colon into the trimmed header name and value.
	 * Returns null if the header has no colon.
	 */
	private static String[] parseHeader(String header)
	{
		int l_pos = XPStringUtility.IndexOf( header, HEADER_SPLIT_CHAR);
	
		if( l_pos == -1 )
				return null;
	
		String[] parsedHeader = new String[2];
		// Only the first colon splits, so "Host: a:80" gives name "Host" and value "a:80".
		parsedHeader[0] = XPStringUtility.Trim(XPStringUtility.Substring(header, 0, l_pos));

		if ( l_pos >= (XPStringUtility.Length(header) - 1) )
				parsedHeader[1] = "";
		else
				parsedHeader[1] = XPStringUtility.Trim(XPStringUtility.Substring(header, l_pos+1));

		return parsedHeader;
	}
	
	/**
	 * Returns true if a given header name is in the first nHeaderNameListLen entries of the provided list of header names (case insensitive).
	 */
	private static boolean IsHeaderNameInList(String[] arrHeaderNameList, int nHeaderNameListLen, String sHeaderName)
	{
		for(int l_iCurHeaderName = 0; l_iCurHeaderName < nHeaderNameListLen; l_iCurHeaderName++)
		{
			if(XPStringUtility.EqualsIgnoreCase(arrHeaderNameList[l_iCurHeaderName], sHeaderName))
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * Returns true if a given header name begins with any prefix in a given list of prefixes.  Used for removing headers by prefix.
	 * <p>
	 * Note that this function will perform a case insensitive comparison.
	 * </p>
	 */
	private static boolean DoesHeaderNameMatchInPrefixList(String[] arrHeaderNameList, String sHeaderName)
	{
		// A null prefix list removes nothing.
		if(arrHeaderNameList == null)
		{
			return false;
		}

		for(int l_iCurHeaderName = 0; l_iCurHeaderName < arrHeaderNameList.length; l_iCurHeaderName++)
		{
			// An empty prefix matches every header name.
			if(XPStringUtility.StartsWith(XPStringUtility.ToUpperCase(sHeaderName), XPStringUtility.ToUpperCase(arrHeaderNameList[l_iCurHeaderName])) )
			{
				return true;
			}
		}

		return false;
	}
	
   // Creates a set of HTTP headers to be sent as output from this
   // content node.  Runs through the headers of the response, filters
   // out ones not to be included.
	public static String CreateOutgoingResponseHeaders(IOKHttpResponse pResponse, String sServerName, String sRedirectURL, String sExpiresOverride)
	{
		// A non-null override selects the refresh list, which differs from the normal response
		// list by also stripping Expires.
		if (sExpiresOverride == null)
		{
			return AddOutgoingHeaders(pResponse.GetResponseHeaders().TOString(), null, sServerName, null, g_arrResponseHeaderDeletes, g_arrResponseHeaderDeletes.length, sRedirectURL, sExpiresOverride);
		}
		else
		{
			return AddOutgoingHeaders(pResponse.GetResponseHeaders().TOString(), null, sServerName, null, g_arrPortletRefreshResponseHeaderDeletes, g_arrPortletRefreshResponseHeaderDeletes.length, sRedirectURL, sExpiresOverride);
		}
	}	
}
