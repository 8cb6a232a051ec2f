package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileReader;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.util.XPUnsupportedEncodingException;
import com.lansadex.openkernel.exceptions.OKHttpException;
import com.lansadex.openkernel.http.IOKHttpCookie;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openkernel.http.IOKHttpService;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.http.IOKProxyServer;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openkernel.http.OKHttpRequestState;
import com.lansadex.openkernel.resource.IOKTempFile;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.URIInfo;
import com.lansadex.server.impl.portlet.transformers.HtmlFilterLinks;
import com.lansadex.server.impl.portlet.transformers.TurboParser;
import com.lansadex.server.marshalers.PTException;

/**
 * This fetches one web resource per OpenURL call, through a session set up by Initialize. The
 * accessors read the most recent response, so they need a successful OpenURL first. The response
 * cache is static and shared by all instances.
 */
public class WebAgent
{
	
	//constants		
	protected static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory,WebAgent.class);

	/**
	 * This is the number of leading HeaderFields entries (URL and Parent URL) that are not read
	 * from response headers. GetHeaderFields starts its header loop at this index, so those two
	 * entries must stay first.
	 */
	public static final int g_lSpecialHeaderFields = 2;
	
	public static final int HTTP_QUERY_MIME_VERSION                = 0;
	public static final int HTTP_QUERY_CONTENT_TYPE                = 1;
	public static final int HTTP_QUERY_CONTENT_TRANSFER_ENCODING   = 2;
	public static final int HTTP_QUERY_CONTENT_ID                  = 3;
	public static final int HTTP_QUERY_CONTENT_DESCRIPTION         = 4;
	public static final int HTTP_QUERY_CONTENT_LENGTH              = 5;
	public static final int HTTP_QUERY_CONTENT_LANGUAGE            = 6;
	public static final int HTTP_QUERY_ALLOW                       = 7;
	public static final int HTTP_QUERY_PUBLIC                      = 8;
	public static final int HTTP_QUERY_DATE                        = 9;
	public static final int HTTP_QUERY_EXPIRES                     = 10;
	public static final int HTTP_QUERY_LAST_MODIFIED               = 11;
	public static final int HTTP_QUERY_MESSAGE_ID                  = 12;
	public static final int HTTP_QUERY_URI                         = 13;
	public static final int HTTP_QUERY_DERIVED_FROM                = 14;
	public static final int HTTP_QUERY_COST                        = 15;
	public static final int HTTP_QUERY_LINK                        = 16;
	public static final int HTTP_QUERY_PRAGMA                      = 17;
	public static final int HTTP_QUERY_VERSION                     = 18;
	public static final int HTTP_QUERY_STATUS_CODE                 = 19;
	public static final int HTTP_QUERY_STATUS_TEXT                 = 20;
	public static final int HTTP_QUERY_RAW_HEADERS                 = 21;
	public static final int HTTP_QUERY_RAW_HEADERS_CRLF            = 22;
	public static final int HTTP_QUERY_CONNECTION                  = 23;
	public static final int HTTP_QUERY_ACCEPT                      = 24;
	public static final int HTTP_QUERY_ACCEPT_CHARSET              = 25;
	public static final int HTTP_QUERY_ACCEPT_ENCODING             = 26;
	public static final int HTTP_QUERY_ACCEPT_LANGUAGE             = 27;
	public static final int HTTP_QUERY_AUTHORIZATION               = 28;
	public static final int HTTP_QUERY_CONTENT_ENCODING            = 29;
	public static final int HTTP_QUERY_FORWARDED                   = 30;
	public static final int HTTP_QUERY_FROM                        = 31;
	public static final int HTTP_QUERY_IF_MODIFIED_SINCE           = 32;
	public static final int HTTP_QUERY_LOCATION                    = 33;
	public static final int HTTP_QUERY_ORIG_URI                    = 34;
	public static final int HTTP_QUERY_REFERER                     = 35;
	public static final int HTTP_QUERY_RETRY_AFTER                 = 36;
	public static final int HTTP_QUERY_SERVER                      = 37;
	public static final int HTTP_QUERY_TITLE                       = 38;
	public static final int HTTP_QUERY_USER_AGENT                  = 39;
	public static final int HTTP_QUERY_WWW_AUTHENTICATE            = 40;
	public static final int HTTP_QUERY_PROXY_AUTHENTICATE          = 41;
	public static final int HTTP_QUERY_ACCEPT_RANGES               = 42;
	public static final int HTTP_QUERY_SET_COOKIE                  = 43;
	public static final int HTTP_QUERY_COOKIE                      = 44;
	public static final int HTTP_QUERY_REQUEST_METHOD              = 45;
	public static final int HTTP_QUERY_REFRESH                     = 46;
	public static final int HTTP_QUERY_CONTENT_DISPOSITION         = 47;
	
	public static final String FILENAME_SEPARATOR_TCHAR	                          = XPSystem.GetDirectorySeparator();
	public static final String IDS_PROJNAME                                       = "WebProvider";
	public static final String IDS_HTML_ACCESSOR_NAME                             = "HTML Accessor";
	public static final String IDS_HTML_ACCESSOR_DESCRIPTION                      = "The HTML accessor is used to extract metadata from HTML files on the local file system.";
	public static final String IDS_DELIMITER                                      = ", ";
	public static final String IDS_DEFAULT_EXTENSION                              = "html";
	public static final String IDS_NAME_SUMMARY                                   = "Summary";
	public static final String IDS_DESCRIPTION_SUMMARY                            = "A summary of the contents of the document, generated by the accessor.";
	public static final String IDS_NAME_ANCHOR                                    = "Anchor Section";
	public static final String IDS_DESCRIPTION_ANCHOR                             = "The text between the anchor tag identified in the fragment portion of the URL and the subsequent anchor tag.";
	public static final String IDS_IF_PID_AUTHOR                                  = "AUTHOR";
	public static final String IDS_WEB_PROVIDER_NAME                              = "World Wide Web";
	public static final String IDS_WEB_PROVIDER_DESCRIPTION                       = "This data source provides access to documents available on the World Wide Web.";
	public static final String IDS_DEFAULT_CARD_NAME                              = "Web Card";
	public static final String IDS_FIELD_NAME_MODIFIER                            = "Accessor {0}";
	public static final String IDS_NAME_URL                                       = "URL";
	public static final String IDS_NAME_SKIP                                      = "SKIP_THIS_FIELD_WHEN_RESOLVING";
	public static final String IDS_NAME_CONTENT_DESCRIPTION                       = "Content Description";
	public static final String IDS_NAME_CONTENT_TYPE                              = "Content Type";
	public static final String IDS_NAME_EXPIRES                                   = "Expires";
	public static final String IDS_NAME_LAST_MODIFIED                             = "Last Modified";
	public static final String IDS_NAME_CONTENT_TRANSFER_ENCODING                 = "Content Transfer Encoding";
	public static final String IDS_NAME_LANGUAGE                                  = "Language";
	public static final String IDS_DESCRIPTION_EXPIRES                            = "The date and time after which the document is considered stale.";
	public static final String IDS_DESCRIPTION_LAST_MODIFIED                      = "The date and time at which the document was last modified.";
	public static final String IDS_DESCRIPTION_URL                                = "The Uniform Resource Locator of the document.";
	public static final String IDS_DESCRIPTION_CONTENT_DESCRIPTION                = "A description of the document.";
	public static final String IDS_DESCRIPTION_CONTENT_TYPE                       = "The MIME type of the document.";
	public static final String IDS_DESCRIPTION_LANGUAGE                           = "The natural language(s) of the intended audience for the document.";
	public static final String IDS_DESCRIPTION_CONTENT_TRANSFER_ENCODING          = "Encodings (such as TAR or GZIP) applied to the document.";

	public static final String IDS_DOCTYPEMAP_SECTION_MIME_NAME                  = "MIME";
	public static final String IDS_DOCTYPEMAP_SECTION_MIME_DESC                   = "The MIME section is used to map documents by Multipart Internet Mail Extension type.";

	public static final String IDS_WEB_DS_USER_DESC                               = "  It will act as user '{0}' when accessing servers using Basic Authentication."; 
	public static final String IDS_WEB_DS_PROXY_DESC                              = "  It uses the login '{0}' when connecting to the Internet proxy server configured for this computer.";
	public static final String IDS_WEB_DS_GENERIC_DESC                            = "Use this data source to include documents from Web sites.";
	public static final String IDS_WEB_CRAWL_DEPTH_DESC                           = "This crawl starts at '{0}' and crawls {1} level";
	public static final String IDS_WEB_DS_POST_DESC                               = "  It will submit a form to '{0}' when denied access to a site.";
	public static final String IDS_WEB_CRAWL_THREADS_DESC                         = " deep using {0} thread";
	public static final String IDS_WEB_CRAWL_SCRIPT_DESC                          = "  It uses the '{0}' script.";
	public static final String IDS_WEB_CRAWL_NOINDEX_DESC                         = "  It does not index the top-level page of the crawl.";
	public static final String IDS_NOERROR                                        = "NO ERROR";
	public static final String IDS_PASSWORD_MISMATCH                              = "Password and Confirm Password do no match.";
	public static final String IDS_WEB_CRAWL_TIMEOUT_DESC                         = " and a timeout of {0}";
	public static final String IDS_TIMEOUT_UNITS_MIN                              = "minute";
	public static final String IDS_TIMEOUT_UNITS_SEC                              = "second";
	public static final String IDS_WEB_CRAWL_ROBOTS_DESC                          = "  It automatically excludes pages based on recommendations from Internet servers.";
	public static final String IDS_WEB_CRAWL_EXCLUDED_TRUE_DESC                   = "It crawls excluded pages for links, but does not index them.";
	public static final String IDS_WEB_CRAWL_EXCLUDED_FALSE_DESC                  = "It does not crawl or index pages with excluded URLs.";
	public static final String IDS_FORMAT_HTML                                    = "HTML";
	public static final String IDS_NAME_BFD_0                                     = "Select Web Page";	
	public static final String IDS_INVALID_URL                                    = "The URL is invalid.";
	public static final String IDS_ACCESS_DENIED                                  = "Access to the URL specified has been denied.";
	public static final String IDP_SOCKETS_INIT_FAILED                            = "Windows sockets initialization failed.";
	public static final String IDS_GENERAL_ERROR                                  = "The specified URL is invalid or the document is not available.";
	public static final String IDS_NAME_DS_0                                      = "Web Settings";
	public static final String IDS_NAME_CC_0                                      = "Select First Page";
	public static final String IDS_ERROR_CREATING_BROWSER                         = "A serious error occured while launching the Lansadex Web Browser.";
	public static final String IDS_UNKNOWN_BROWSER_ERROR                          = "An unknown error occured in the Lansadex Web Browser.";
	public static final String IDS_NAME_CC_1                                      = "Exclude Specific Pages";
	public static final String AFX_IDS_APP_TITLE                                  = "LansadexWebBrowser";
	public static final String AFX_IDS_IDLEMESSAGE                                = "Ready";
	public static final String ID_FILE_OPEN                                       = "Opens a document in this window.";
	public static final String ID_FILE_CLOSE                                      = "Closes the window.";
	public static final String ID_FILE_PRINT                                      = "Prints this document.\nPrint";
	public static final String ID_APP_EXIT                                        = "Closes the window.";
	public static final String ID_VIEW_TOOLBAR                                    = "Show or hide the toolbar";
	public static final String ID_VIEW_STATUS_BAR                                 = "Show or hide the status bar";
	public static final String AFX_IDS_SCSIZE                                     = "Change the window size";
	public static final String AFX_IDS_SCMOVE                                     = "Change the window position";
	public static final String AFX_IDS_SCMINIMIZE                                 = "Reduce the window to an icon";
	public static final String AFX_IDS_SCMAXIMIZE                                 = "Enlarge the window to full size";
	public static final String AFX_IDS_SCNEXTWINDOW                               = "Switch to the next document window";
	public static final String AFX_IDS_SCPREVWINDOW                               = "Switch to the previous document window";
	public static final String AFX_IDS_SCCLOSE                                    = "Close the active window and prompts to save the documents";
	public static final String AFX_IDS_SCRESTORE                                  = "Restore the window to normal size";
	public static final String AFX_IDS_SCTASKLIST                                 = "Activate Task List";
	public static final String IDS_WEB_PROVIDER_ASP_PAGE                          = "WebOpen.asp";
	public static final String IDS_WEB_PROVIDER_JSP_PAGE                          = "webopen.jsp";
	public static final String IDS_BACK                                           = "Back";
	public static final String IDS_FORWARD                                        = "Forward";
	public static final String IDS_STOP                                           = "Stop";
	public static final String IDS_REFRESH                                        = "Refresh";
	public static final String IDS_FILETYPES                                      = "HTML Files|*.htm;*.html|Text Files|*.txt|GIF Files|*.gif|JPEG Files|*.jpg;*.jpeg|AU Files|*.au|AIFF Files|*.aif;*.aiff|XBM Files|*.xbm|All Files|*.*||";
	public static final String ID_VIEW_STOP                                       = "Stops opening a file.\nStop";
	public static final String ID_VIEW_REFRESH                                    = "Refreshes the contents of the current page.\nRefresh";
	public static final String ID_VIEW_FONTS_LARGEST                              = "Selects largest font size.";
	public static final String ID_VIEW_FONTS_LARGE                                = "Selects large font size.";
	public static final String ID_VIEW_FONTS_MEDIUM                               = "Selects medium font size.";
	public static final String ID_VIEW_FONTS_SMALL                                = "Selects small font size.";
	public static final String ID_VIEW_FONTS_SMALLEST                             = "Selects smallest font size.";
	public static final String ID_GO_BACK                                         = "Goes back one step.\nBack";
	public static final String ID_GO_FORWARD                                      = "Goes forward one step.\nForward";
	public static final String ID_GO_START_PAGE                                   = "Opens your start page.\nStart Page";
	public static final String ID_GO_SEARCH_THE_WEB                               = "Opens your search page.\nSearch the Internet";
	public static final String ID_FAVORITES_DROPDOWN                              = "View list of your personal favorites.\nFavorites";
	public static final String ID_FONT_DROPDOWN                                   = "Change font size.\nFonts";
	public static final String IDS_HOME                                           = "Home";
	public static final String IDS_SEARCH                                         = "Search";
	public static final String IDS_FAVORITES                                      = "Favorites";
	public static final String IDS_PRINT                                          = "Print";
	public static final String IDS_FONT                                           = "Font";
	public static final String IDS_ADDRESS                                        = "Address";
	public static final String IDS_OUT_OF_RANGE                                   = "Please enter a value between {0} and {1}.";
	public static final String IDS_CAPTURED_HEADERS                               = "Configured to send form to:\r\n{0}";
	public static final String IDS_EXCLUSION_HEADER                               = "It does not crawl URLs that contain:\r\n";
	public static final String IDS_INCLUSION_HEADER                               = "It ONLY crawls URLs that contain:\r\n";
	public static final String IDS_NAME_PARENT                                    = "Parent URL";
	public static final String IDS_DESCRIPTION_PARENT                             = "The URL of the page that linked to this document.";
	public static final String IDS_NO_CRAWL_SCRIPT                                = "<none>";
	public static final String IDS_UNSUPPORTED_SERVICE                            = "The Lansadex Web Provider only supports HTTP and HTTPS services.";
	public static final String IDS_BROWSER_TITLE                                  = "Lansadex Web Browser";
	public static final String IDS_NAME_AUTHOR                                    = "Author";
	public static final String IDS_DESCRIPTION_AUTHOR                             = "The name of the author of the document.";
	public static final String IDS_NAME_COPYRIGHT                                 = "Copyright";
	public static final String IDS_DESCRIPTION_COPYRIGHT                          = "Indicates the copyright holder and date.";
	public static final String IDS_NAME_DESCRIPTION                               = "Description";
	public static final String IDS_DESCRIPTION_DESCRIPTION                        = "A brief description of the document, often used when search engines display results.";
	public static final String IDS_NAME_KEYWORDS                                  = "Keywords";
	public static final String IDS_DESCRIPTION_KEYWORDS                           = "Keywords supplied by the author of the document.";
	public static final String IDS_NAME_SUBJECT                                   = "Subject";
	public static final String IDS_DESCRIPTION_SUBJECT                            = "The subject of the document.";
	public static final String IDS_NAME_TITLE                                     = "Title";
	public static final String IDS_DESCRIPTION_TITLE                              = "The title of the document.";
	public static final String IDS_PASSWORD_ERROR                                 = "Password and confirm do not match.";
	public static final String IDS_NO_CAPTURED_HEADERS                            = "Not configured to send a form.";
	// Items that are sent in the HeaderFields array:
	static	HeaderField HeaderFields[] = new HeaderField[] 
	  { new HeaderField(IDS_NAME_URL, IDS_DESCRIPTION_URL,
	                     0, false),
	    new HeaderField(IDS_NAME_PARENT, IDS_DESCRIPTION_PARENT,
	                     0, false),
	    new HeaderField(IDS_NAME_CONTENT_DESCRIPTION, IDS_DESCRIPTION_CONTENT_DESCRIPTION,
	                     HTTP_QUERY_CONTENT_DESCRIPTION, false),
	    new HeaderField(IDS_NAME_CONTENT_TYPE, IDS_DESCRIPTION_CONTENT_TYPE,
	                     HTTP_QUERY_CONTENT_TYPE, false),
	    new HeaderField(IDS_NAME_CONTENT_TRANSFER_ENCODING, IDS_DESCRIPTION_CONTENT_TRANSFER_ENCODING,
	                     HTTP_QUERY_CONTENT_TRANSFER_ENCODING, false),
	    new HeaderField(IDS_NAME_EXPIRES, IDS_DESCRIPTION_EXPIRES,
	                     HTTP_QUERY_EXPIRES, true),
	    new HeaderField(IDS_NAME_LAST_MODIFIED, IDS_DESCRIPTION_LAST_MODIFIED,
	                     HTTP_QUERY_LAST_MODIFIED, true),
	    new HeaderField(IDS_NAME_LANGUAGE, IDS_DESCRIPTION_LANGUAGE,
	                     HTTP_QUERY_CONTENT_LANGUAGE, false)
	  };	
	// The HTTP header each HeaderFields entry is read from, in the same order. URL and Parent URL are not headers.
	static final String g_saHeaderNames[] = { null, null, "Content-Description", "Content-Type", "Content-Transfer-Encoding", "Expires", "Last-Modified", "Content-Language" };
	/**
	 * This is in milliseconds, set only through setTimeout. The same value bounds both the request
	 * and the waiter.
	 */
	public int m_lTimeoutMS;
	public static final String g_sSecureHttp = "https://";
	public static final String g_sHttp = "http://";
	public static final String g_sPostHeader = "Content-Type:application/x-www-form-urlencoded\r\n";
	
	public static final String g_sCookieHeaderSeparator = "; ";
	public static final int STANDARD_PORT				   = 80;
	public static final int STANDARD_SECURE_PORT		   = 443;
	
	public static final String PT_PROPBAG_WEB_USER_LOGIN         = "PTC_WEB_LOGIN";
	public static final String PT_PROPBAG_WEB_PASSWORD           = "PTC_WEB_PASS";
	public static final String PT_PROPBAG_WEB_PROXY              = "PTC_WEB_PROXY";
	public static final String PT_PROPBAG_WEB_BYPASS_PROXY       = "PTC_WEB_BYPASS";
	public static final String PT_PROPBAG_WEB_ADDRESSES          = "PTC_WEB_ADDR";
	public static final String PT_PROPBAG_WEB_PROXY_USER_LOGIN   = "PTC_WEB_PR_LOGIN";
	public static final String PT_PROPBAG_WEB_PROXY_PASSWORD     = "PTC_WEB_PR_PASS";
	public static final String PT_PROPBAG_WEB_POST_URL           = "PTC_WEB_PURL";
	public static final String PT_PROPBAG_WEB_POST_DATA          = "PTC_WEB_PDATA";
	public static final String PT_PROPBAG_WEB_LOGIN_URL          = "PTC_WEB_LURL";
	public static final String PT_PROPBAG_WEB_HEADERS            = "PTC_WEB_HDRS";
	public static final String PT_PROPBAG_WEB_COOKIES            = "PTC_WEB_COOK";
	
	/**
	 * These are the row indexes of the cookie table read in Initialize.
	 */
	public static final int PT_WEB_COOKIE_NAME = 0;
	public static final int PT_WEB_COOKIE_VALUE = 1;
	public static final int PT_WEB_COOKIE_URL = 2;
	public static final int PT_WEB_COOKIE_NUM_COLUMNS = 3;
	
	/**
	 * This key has the same string as PT_PROPBAG_WEB_POST_URL, so both constants address one
	 * property-bag entry.
	 */
	public static final String PT_PROPBAG_WEB_PARENT_URL         = "PTC_WEB_PURL";
	
	public static final String PT_PROPBAG_WEB_URL                = "PTC_WEB_URL";
	public static final String PT_PROPBAG_WEB_CONTENT_TYPE       = "PTC_WEB_CT";
	public static final String PT_PROPBAG_WEB_TIMEOUT            = "PTC_WEB_TIME";
	public static final String PT_PROPBAG_WEB_EXCLUSION_LIST     = "PTC_WEB_LIST";
	public static final String PT_PROPBAG_WEB_INCLUSION_LIST     = "PTC_WEB_ILIST";
	public static final String PT_PROPBAG_WEB_CRAWL_SCRIPT       = "PTC_WEB_CSCRIPT";
	public static final String PT_PROPBAG_WEB_CRAWL_FLAGS        = "PTC_WEB_CFLAGS";
	public static final String PT_PROPBAG_WEB_LOWER_CASE_URLS    = "PTC_WEB_LCASE";
	
	public static final int IGNORE_ROBOT_EXCLUSIONS          = 0x0001;
	public static final int CRAWL_EXCLUDED_URL               = 0x0002;
	public static final int DO_NOT_INDEX_TOPLEVEL            = 0x0008;

	public static final int MAX_STRING_LEN				   = 255;
	public static final int MAX_ERR_MESSAGE				   = 128;
	public static final int SAFE_URL_LEN				   = 64;
	public static final int MAX_LIST_LEN					= 2048;
	public static final int SERVER_TIMEOUT				   = 90;
	public static final int UI_TIMEOUT					   = 20;
	public static final int SCRIPT_EXEC_TIMEOUT			   = 15000;
	public static final String WEB_URL_MRU_KEY				= "Software\\Lansadex\\3.0\\URL MRU";
	public static final String g_sAgentName				   = "lansadex";
	/**
	 * GetDefaultHeaders runs during static initialization, at this point in declaration order. It
	 * works here because FILENAME_SEPARATOR_TCHAR is declared above it, and g_sEndHeader, though
	 * declared below, is a compile-time constant that is inlined. A non-constant field it used
	 * that was declared later would still be null when this runs.
	 */
	public static final String g_sDefaultHeaders			   = GetDefaultHeaders();
	public static final String g_sWebProviderPath			  = "WebProvider" + FILENAME_SEPARATOR_TCHAR;
	public static final String g_sScriptMask				   = "*.sed";
	public static final int  BUFFER_SIZE						  = 1024;
	public static final String MIME_TYPE_HTML				   = "text/html";
	public static final String MIME_TYPE_RSS				   = "application/rss+xml";
	public static final String MIME_TYPE_ATOM                   = "application/atom+xml";
	public static final String MIME_TYPE_APP_XML				= "application/xml";
	public static final String MIME_TYPE_TXT_XML				= "text/xml";
	public static final String MIME_TYPE_UNKNOWN				= "unknown";
	public static final String g_sDefaultExtension			  = "tmp";
	public static final String g_sUserAgent                     = "user-agent:";
	public static final String g_sDisallow                      = "disallow:";
	public boolean IsHttpURL(String sURL)
	{
		if (sURL.length() > g_sHttp.length() &&
			0 == (sURL.substring(0, g_sHttp.length())).compareToIgnoreCase(g_sHttp))
			return true;
		if (sURL.length() > g_sSecureHttp.length() &&
			0 == (sURL.substring(0, g_sSecureHttp.length())).compareToIgnoreCase(g_sSecureHttp))
			return true;
		return false;
	}
	/**
	 *GetServerFromURL
	 *	This function parses the authority from an HTTP URL.  An absolute
	 *	URL is received, and the "//" is ignored.  It returns the string
	 *	up to the next "/" after "//".
	 *@param sURL is the URL string received
	 *@return the server string that was parsed from the URL.
	 */
	public String GetServerFromURL(String sURL)
	{
		int lSearchForSlashStart, lSlashLoc;
		//
		//  search for the "//" before the authority info
		//
		lSearchForSlashStart = sURL.indexOf("//");
		if (-1 != lSearchForSlashStart)
			//  move past the "//"
			lSearchForSlashStart += 2;
		lSlashLoc = sURL.indexOf('/', lSearchForSlashStart + 1);
		if (-1 != lSlashLoc)
		{
			//  return only the part up to the slash
			return sURL.substring(0, lSlashLoc);
		}
		//  end-case.  If no slash follows the server part, the received
		//    string contains the original and only server string.
		return sURL;
	}
	/**
	 * The prefix lengths are cached: "user-agent:" is 11 and "disallow:" is 9.
	 */
	private static final int UserAgentLength = g_sUserAgent.length();
	private static final int DisallowLength = g_sDisallow.length();
	public static final String g_sProxyBypass = ";<local>";
	public static final String g_sProxyFormatString = "Proxy-authorization: Basic {0}\r\n";
	public static final String g_sLocationHeader = "Location:";
	public static final String g_sEndHeader = "\r\n";
	public static final int g_lWebAgentCacheSize = 10;
	private static WebAgentCache s_webAgentCache;
	
	/*
	 * variables from the WebAgent class
	 */
	protected IOKHttpSession m_spWDPUserSession;
    protected IOKHttpService m_spWDPManager;
	protected IOKHttpResponse m_spResponseParallel;
	protected IOKProxyServer m_ProxyServer;
	protected IXPDictionary m_mapMIMEtoExt = null;
	protected String m_sContentType;
	protected String m_sCharSet;
	/**
	 * This holds the status of the last response, whether fetched or taken from the cache.
	 */
	protected int m_dwStatus;	
	protected String m_sUserLogin;
	protected String m_sPassword;
	protected String m_sDataSourceHeaders;
	
	static 
	{
	    s_webAgentCache = new WebAgentCache();
	}	
	
	private static String GetDefaultHeaders() 
	{
		String strHeaders;
		// The User-Agent platform text is chosen from the directory separator, so a backslash
		// selects the Windows string.
		if(0 == WebAgent.FILENAME_SEPARATOR_TCHAR.compareTo("\\")) {
			strHeaders =
				new StringBuffer("User-Agent:")
					.append(" Mozilla/4.0 (compatible; MSIE 5.5 compatible; Lansadex 6.0; Windows NT)")
					.append(g_sEndHeader)
					.append("Accept: */*\r\n")
					.append("Accept-Language: en-us\r\n")
					.toString();
		}
		else {
			strHeaders = 
				new StringBuffer("User-Agent:")
					.append(" Mozilla/4.0 (compatible; MSIE 5.5 compatible; Lansadex 6.0; Solaris)")
					.append(g_sEndHeader)
					.append("Accept: */*\r\n")
					.append("Accept-Language: en-us\r\n")
					.toString();
		}
		return strHeaders;		
	}

    /**
     * The keys are bare lower-case MIME types without parameters. Two types may share an
     * extension, as both rtf entries do, but each type appears once.
     */
    public static final MIME_Mapping MIME_Mappings[] = {	new MIME_Mapping("application/msword","doc"),
    		            								    new MIME_Mapping("application/octet-stream","bin"),
    		            								    new MIME_Mapping("application/pdf","pdf"),
    		            								    new MIME_Mapping("application/postscript","ps"),
    		            								    new MIME_Mapping("application/rtf","rtf"),
    		            								    new MIME_Mapping("application/vnd.ms-excel","xls"),
    		            								    new MIME_Mapping("application/vnd.ms-powerpoint","ppt"),
    		            								    new MIME_Mapping("application/vnd.ms-project","mpp"),
    		            								    new MIME_Mapping("application/x-gzip","gz"),
    		            								    new MIME_Mapping("application/x-tar","tar"),
    		            								    new MIME_Mapping("application/zip","zip"),
    		            								    new MIME_Mapping("audio/basic","au"),
    		            								    new MIME_Mapping("audio/x-midi","mid"),
    		            								    new MIME_Mapping("audio/x-wav","wav"),
    		            								    new MIME_Mapping("image/bmp","bmp"),
    		            								    new MIME_Mapping("image/gif","gif"),
    		            								    new MIME_Mapping("image/jpeg","jpg"),
    		            								    new MIME_Mapping("image/tiff","tif"),
    		            								    new MIME_Mapping("text/html","htm"),
    		            								    new MIME_Mapping("text/plain","txt"),
    		            								    new MIME_Mapping("text/richtext","rtf"),
    		            								    new MIME_Mapping("text/xml","xml"),
    		            								    new MIME_Mapping("video/mpeg","mpg"),
    		            								    new MIME_Mapping("video/quicktime","qt"),
    		            								    new MIME_Mapping("video/x-msvideo","avi")};    

    public WebAgent(){
    	    	    	
    	// Each instance builds its own MIME-to-extension map from MIME_Mappings. A duplicate type
    	// would keep only its last extension.
    	m_mapMIMEtoExt = new XPHashtable();
        int lNumFields = MIME_Mappings.length;
        // map the MIME type (the key) to the associated extension (the value)
        for (int lField = 0; lField < lNumFields; lField++){
        	m_mapMIMEtoExt.PutElement(MIME_Mappings[lField].sType, MIME_Mappings[lField].sExtension);
        }
    	
    }
	
	public String GetCharSet()
	{		
		return m_sCharSet;
	}
	
	/**
	 * This requires a prior OpenURL. Without the charset, "text/html; charset=utf-8" becomes
	 * "text/html", and a value with no ';' is returned as stored.
	 */
	public String GetContentType(boolean bIncludeCharset)
	{
		if (! bIncludeCharset)
		{
			//
			//  look for the semi-colon that may be separating charset from the type
			//
			int nSemiColon = m_sContentType.indexOf(';');
			if (-1 != nSemiColon)
			{
				String sContentType = m_sContentType.substring(0, nSemiColon);
				sContentType = sContentType.trim(); //strip whitespace
				return sContentType;
			}
		}
		return m_sContentType;
	}
	
	/**
	 * Sets up the HTTP session, proxy, credentials, form login, headers and cookies
	 * from the repository settings.
	 * @param lTimeout the request timeout in seconds
	 * @param spIPBagRepositoryInfo the data source settings
	 */
	public void Initialize(int lTimeout, IXPPropertyBag spIPBagRepositoryInfo)
	{
		// Create the HTTP service and a session from it if not done yet.
		if (null == m_spWDPUserSession)
	    {
			// The manager and session are created only on the first call. Later calls reuse the
			// session and apply proxy, form-login and cookie settings onto it again.
			if (null == m_spWDPManager)
			{
				m_spWDPManager = InternalSession.GetHttpService();            
			}    	
			m_spWDPUserSession = m_spWDPManager.CreateHttpSession();
	    }
		//check to see if we're using a proxy server
		String sProxy = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_PROXY);
    	if (null != sProxy && sProxy.length() > 0) {
    		m_ProxyServer = m_spWDPManager.CreateProxyServer();
    		IOKUrl spProxyUrl = InternalSession.GetHttpService().CreateUrl(sProxy);
			m_ProxyServer.SetProxyServer(spProxyUrl);
			String sAddresses = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_ADDRESSES);
			int lBypass = spIPBagRepositoryInfo.ReadAsInt(PT_PROPBAG_WEB_BYPASS_PROXY);
			m_ProxyServer.SetLocalAddresses(sAddresses);
			m_ProxyServer.SetBypassProxyServerForLocalAddress(0 != lBypass);
			//OK, we're using a proxy server, so configure it.
			m_spWDPUserSession.SetProxyServer(m_ProxyServer);
    	}
		//Set current timeout value for the session object
		setTimeout(lTimeout);		
		// Read the login used for the requests
		String bstrLogin = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_USER_LOGIN);
	    m_sUserLogin = bstrLogin;
	    String bstrPassword = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_PASSWORD);
	    String sEncryptedPassword = bstrPassword;
	    // The password is cleared first, so a repeated Initialize does not keep a password from
	    // earlier settings.
	    m_sPassword = null;
	    // The stored password is decrypted with the login as the key. Both must be non-empty,
	    // otherwise m_sPassword stays null and requests go without authentication.
	    if (null != sEncryptedPassword && sEncryptedPassword.length() > 0 &&
    		null != m_sUserLogin && m_sUserLogin.length() > 0)
	    {
		    //Decrypt the password so it can be used with the current session.
	    	m_sPassword = XPCrypto.Decrypt(sEncryptedPassword, m_sUserLogin);
	    }
	    //Get proxy server login, password and set it
	    bstrLogin = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_PROXY_USER_LOGIN);
		final String sProxyUser = bstrLogin;
		bstrPassword = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_PROXY_PASSWORD);
		sEncryptedPassword = bstrPassword;
		// Without a proxy address there is no proxy server, so the proxy login is not used.
		if (null != m_ProxyServer && (null != sEncryptedPassword) && (sEncryptedPassword.length() > 0) && 
				(null != sProxyUser) && sProxyUser.length() > 0) {
			final String sProxyPassword = XPCrypto.Decrypt(sEncryptedPassword, sProxyUser);
			m_ProxyServer.SetProxyLoginName(bstrLogin);
			m_ProxyServer.SetProxyLoginPassword(sProxyPassword);
		}
		//See if we're using a "forms login". If so, configure it.
		String bstrLoginURL = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_LOGIN_URL);
		String sPostCompareURL = bstrLoginURL;
		if (null != sPostCompareURL && sPostCompareURL.length() > 0) 
		{			
			int nEndPosition = sPostCompareURL.indexOf('?');
			if (nEndPosition > -1)
			{
				// trim question mark and all following parameters
				sPostCompareURL = sPostCompareURL.substring(0, nEndPosition);
			}
			bstrLoginURL = sPostCompareURL;			
            String bstrPostURL = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_POST_URL);            
            IOKUrl spLoginUrl = InternalSession.GetHttpService().CreateUrl(bstrLoginURL);
            IOKUrl spPostUrl = InternalSession.GetHttpService().CreateUrl(bstrPostURL);
			m_spWDPUserSession.SetFormLoginUrl(spLoginUrl, spPostUrl);			
			String bstrPostData = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_POST_DATA);			
			//Now convert the bstrPostData into the appropriate series of parameter name/values
			String sPostData = bstrPostData;
			// replace the string broken up with ampersand markup with ampersand
			if (sPostData != null) {
				// Post data is stored with "&amp;" in place of "&". Unescaping must happen before
				// splitting, or every pair would be split at the markup.
				sPostData = Global.StringReplace(sPostData, "&amp;", "&");
			}
			int lEqualPos = 0;
			int lAmpPos = 0;
			while (( null != sPostData) && (-1 != (lEqualPos = sPostData.indexOf('='))))
			{
				String sValue = "";
				String sName = sPostData.substring(0, lEqualPos);				
				// The '&' search starts at the '=', so a value may itself contain '='. "a=x=y&b=1"
				// gives ("a","x=y") and ("b","1"). Trailing text with no '=' is dropped when the
				// loop ends.
				lAmpPos = sPostData.indexOf('&', lEqualPos);
				if (-1 == lAmpPos)
				{
					// this is the last name/value pair, so break out of loop
					sValue = sPostData.substring(lEqualPos + 1);
					sPostData = null;
				}
				else
				{
					sValue = sPostData.substring(lEqualPos + 1, lAmpPos);
					sPostData = sPostData.substring(lAmpPos + 1);
				}
				m_spWDPUserSession.AddFormLoginVariable(sName, sValue, false);
			}
		}
		String bstrHeaders = spIPBagRepositoryInfo.ReadAsString(PT_PROPBAG_WEB_HEADERS);
		m_sDataSourceHeaders = bstrHeaders;
	    //assign default headers from bstrHeaders or directly if none present
	    if (null != m_sDataSourceHeaders &&  0 != m_sDataSourceHeaders.length())  
	    {
	        // the strings must be trimmed so that the crlf can be added correctly, and
	        // then the feature Request.RequestHeaders.SetRawHeader() will work 
	    	m_sDataSourceHeaders = m_sDataSourceHeaders.trim();
	    	m_sDataSourceHeaders = m_sDataSourceHeaders + g_sEndHeader;
	    } 
	    else 
	    {// if nothing is present use default headers   	
	    	m_sDataSourceHeaders = g_sDefaultHeaders;
	    }
	    
	    // Add cookies
	    Object[][] saCookies = spIPBagRepositoryInfo.ReadAsObject2DArray(PT_PROPBAG_WEB_COOKIES);
	    if (null != saCookies)
	    {
	    	// loop through the list of cookies
	    	for (int lCookie = 0; lCookie < saCookies[0].length; lCookie++)
	    	{	    		
	    		// arrange the structure of the list
	    		Object vValue = saCookies[0][lCookie];	    		
	    		String bstrtCookieName = (String)vValue;
	    		vValue = saCookies[1][lCookie];	    		
	    		String bstrtCookieValue = (String)vValue;
	    		vValue = saCookies[2][lCookie];
	    		String bstrtCookieURL = (String)vValue;	    		
	    		// Each cookie's domain, path and secure flag come from parsing its URL.
	    		URIInfo pCookieURLInfo = new URIInfo(bstrtCookieURL);
	    		// store the cookie in the session
	    		IOKHttpCookie httpCookie = m_spWDPUserSession.CreateCookie(bstrtCookieName, bstrtCookieValue, pCookieURLInfo.Authority(), pCookieURLInfo.Path(), pCookieURLInfo.IsSecure(), null);	    		
	    		m_spWDPUserSession.SetCookie(httpCookie);
	    	}
	    }	    
	}
	
	/*
	 * Opens the HTTP resource indicated by sURL. Sends a POST request if post data is given,
	 * otherwise a HEAD request if bHeadersOnly is true, else a GET request. See OpenHttpFile()
	 */	
	public void OpenURL(String sURL, boolean bHeadersOnly, String sPostData)
	{
		if (null == m_spWDPUserSession)
		{
			throw PTBase.ThrowExceptionStatic("Error in CWebAgent, m_spWDPUserSession is NULL", -2147467259);
		}
		// Only spaces are escaped here. Other characters go to CreateUrl as given.
		sURL = Global.StringReplace(sURL, " ", "%20");
		// Strip the # portion of the URL, since it's really just a fragment.
		int lFragPos = sURL.indexOf('#');
		if (lFragPos != -1)
			sURL = sURL.substring(0, lFragPos);
		// The cache is only used for GET requests without post data and without a login
		m_spResponseParallel = null;
		// The shared static cache is read only for anonymous GET requests without post data. A
		// response fetched with this data source's login, or produced by a POST, is therefore
		// never handed to another caller or another WebAgent.
		if (!bHeadersOnly && (null == sPostData || 0 == sPostData.length()) && 
				(null == m_sUserLogin || 0 == m_sUserLogin.length())) 	
			m_spResponseParallel = s_webAgentCache.Lookup(sURL);
		if (null == m_spResponseParallel)		
		{
			//If the URL given isn't already in cache, set up a new connection to the server
			IOKUrl spUrl = InternalSession.GetHttpService().CreateUrl(sURL);	     	
			IOKRequestWaiter waiter = InternalSession.GetHttpService().GetWaiterObject();
			IOKHttpRequest spHttpRequestParallel =  m_spWDPUserSession.CreateRequest(spUrl);
			// enable cookie management using the WebAgent cookie jar
			spHttpRequestParallel.SetCookieJarID("WebAgent");
			spHttpRequestParallel.EnableCookieManagement(true);
		    // add this request to the waiter, to be called on wait
		    waiter.AddRequest(spHttpRequestParallel);
			// Initiate the POST or GET request, if post data is passed in, use that, else use the bools.
			if (null != sPostData && sPostData.length() > 0) 
			{
			   	//replace the string broken up with ampersand markup with ampersand
			   	sPostData = Global.StringReplace(sPostData, "&amp;", "&");				
				// The body is sent as UTF-8 bytes of the unescaped post data.
				spHttpRequestParallel.SetBody(XPConvert.ToByteArray(sPostData, "utf-8"));
				spHttpRequestParallel.SetHttpMethod("POST");
			}
			else if (bHeadersOnly)
			{
				spHttpRequestParallel.SetHttpMethod("HEAD");
			}
			else
			{
				spHttpRequestParallel.SetHttpMethod("GET");
			}
			//If the user has entered authentication information,
			//prepopulate the request object with the login info
		    if (null != m_sUserLogin && m_sUserLogin.length() > 0){
		    	spHttpRequestParallel.SetHttpAuthentication(m_sUserLogin, m_sPassword);
		    }
			//Set headers
			spHttpRequestParallel.GetRequestHeaders().SetRawHeader(m_sDataSourceHeaders);
			//Disable the gateway
			spHttpRequestParallel.EnableGateway(false);
			//Set the timeout	
			spHttpRequestParallel.SetTimeout(m_lTimeoutMS);			
			//Send the request to the server
			spHttpRequestParallel.Submit();			
			// blocks until the request finishes or the timeout expires
		    waiter.Wait(m_lTimeoutMS);			
			// Any final state other than DONE counts as failure, including a request still open or
			// pending when the wait timed out.
			OKHttpRequestState resultState = spHttpRequestParallel.GetRequestState();            
			// Check to see if the request state is done
			if (OKHttpRequestState.DONE != resultState)
			{
			    // Throw an exception if the state of the request is error OR open OR pending            
				if (OKHttpRequestState.ERROR == resultState && null != spHttpRequestParallel.GetErrorInfo())
				{
					OKHttpException pOpenHttpException = spHttpRequestParallel.GetErrorInfo();
			        PTBase.ThrowExceptionStatic(pOpenHttpException, ("Web request failed due to an error: " + pOpenHttpException.GetMessage()), -2147467259);
				}
			    PTBase.ThrowExceptionStatic(("Web request failed due to a network timeout error. The final state of the request was: " + resultState.GetStatusDescription()), -2147467259);
			}						
			//Extract the response object and check to see if there is any abnormal server response
			IOKHttpResponse pResp = spHttpRequestParallel.GetResponse();
			if(null == pResp)
			    PTBase.ThrowExceptionStatic("Web request failed, GetResponse returned a null pointer.", -2147467259);		
		    m_spResponseParallel = pResp;		    
		    				
			m_dwStatus = m_spResponseParallel.GetResponseCode();
		 	int ResultCode = 0, hr = 0;
		    switch(m_dwStatus)
			{
		    // A status of 0 is treated as success, the same as 200.
		    case 0:		//if GetResponseCode failed somehow
		    case 200:	// OK
		    case 201:	// Created
		    case 203:	// Non-Authoritative Information
		    case 205:	// Reset Content
		    case 206:	// Partial Content
		        ResultCode=0; //S_OK
		        break;
		    case 301:	// Moved Permanently
		    case 303:	// See Other
		    case 410:	// Gone
		    case 503:	// Service Unavailable
		    case 504:	// Gateway Timeout
		        hr = -2147467259;			// E_FAIL
		        ResultCode= hr;
				break;
		    case 401:	// Unauthorized
		    case 407:	// Proxy Authentication Required
		        hr = -2147024891;			// E_ACCESSDENIED
		        ResultCode= hr;
				break;
		    // Every code not listed above fails with this result code. That includes 202, 204,
		    // 302, 304, 404 and 500.
		    default:
		        hr = -2147203840;
		        ResultCode= hr;
				break;
			}
		   	// Only a non-zero ResultCode throws. The status stays in m_dwStatus either way.
		   	if (0 != ResultCode)
		   		throw PTBase.ThrowExceptionStatic("HTTP status code " + XPConvert.ToString(m_dwStatus) + 
		   				" downloading " + sURL, ResultCode);		       
			// Responses are cached only after the status check above has passed, so failed
			// responses never reach the shared cache. The condition must stay the same as the
			// lookup condition.
			if (!bHeadersOnly && (null == sPostData || sPostData.length() == 0) && (null == m_sUserLogin || m_sUserLogin.length() == 0))
				s_webAgentCache.Add(sURL, m_spResponseParallel);
		}
		else
		{
			// On a cache hit no request is sent. The status, content type and charset below are
			// all read from the cached response.
			m_dwStatus = m_spResponseParallel.GetResponseCode();
		}    			    
	    //Peel out the content type of the document we were sent
	    m_sContentType = m_spResponseParallel.GetResponseHeaders().GetHeader("Content-Type");
	    m_sCharSet = m_spResponseParallel.GetCharset();
	    // if no character set was identified in the response, just make it an empty string
	    if(null == m_sCharSet)
	    	m_sCharSet = "";
	    // If we can't identify the content type, we will assume 
	    //    that it is an html page.
	    if (null == m_sContentType || m_sContentType.length() == 0)
	    {
	    	// An empty or missing Content-Type is treated as HTML, so link parsing still runs on
	    	// it.
	    	m_sContentType = MIME_TYPE_HTML;
	    }
	    else
	    {
	        // be sure to strip leading and trailing blanks
	    	m_sContentType = m_sContentType.trim();
	    }
	}
	
	/**
	 * Parses the links out of the body of the last response.
	 * @param strStartURL the URL the links are resolved against
	 * @return the parsed links
	 */
	public  HtmlFilterLinks ParseLinks(String strStartURL)
	{	
		
		// Links come from the most recent response body. If its charset is rejected, parsing is
		// retried once as UTF-8, and any other XPException is rethrown with code -2147204598.
		HtmlFilterLinks links = null;		
		
		try {
		byte[] bstream;		
		    bstream = m_spResponseParallel.GetBodyAsBinary();		          
			// fall back to UTF-8 if the response charset is not supported
			try{
				links = TurboParser.GetLinks(bstream, strStartURL, m_sCharSet);
			}catch(XPUnsupportedEncodingException ex){
				logger.Warn("WebAgent::ParseLinks, charset '{0}' unsupported, using default charset '{1}'", m_sCharSet, "UTF-8");
				links = TurboParser.GetLinks(bstream, strStartURL, "UTF-8");
			}
			return links;			
		}
		catch (XPException e)
		{
			logger.Warn("WebAgent::ParseLinks Could not parse links for starting URL:" + strStartURL);
			throw PTBase.ThrowExceptionStatic((e.GetStackTrace()),(-2147204598));
		}	
	}
	
	/**
	 * Saves the content body of the web resource to the specified tempfile.
	 * @param spTempFile The reference to the temp file where the content body will be saved.
	 */
	public void SaveToTempFile(IPTTempfile spTempFile)
	{				
		// The lookup uses the full content type, including any parameters. "text/html;
		// charset=utf-8" does not match the "text/html" key, so the temp file keeps its existing
		// extension.
		if (m_mapMIMEtoExt.ContainsKey(m_sContentType))
		{
			spTempFile.SetFileExtension( (String) m_mapMIMEtoExt.GetElement(m_sContentType));
		}		
		
		String bstrtFullPath = spTempFile.GetFullPath();        
	    try
	    {
	    	m_spResponseParallel.WriteBodyToFile(bstrtFullPath);
	    }
	    catch(XPException e)
	    {
	        logger.Warn("WebAgent.WriteBodyToFile failed {crawl trace} " + bstrtFullPath);
	        throw PTBase.ThrowExceptionStatic( (e.GetStackTrace()),(-2147204598));
	    }
	}
	
	/**
	 * This function returns a suggested file name based on the downloaded file's URL
	 * @return the suggested file name
	 */	
	public String GetSuggestedFileName()
	{
		if (null == m_spResponseParallel)
		{
			throw PTBase.ThrowExceptionStatic("Error in CWebAgent, m_spResponseParallel is NULL", -2147467259);
		}
		String sFileName = m_spResponseParallel.GetUrl().toString();
		//Find first '?' and truncate the string there if it exists
		int lSlash = sFileName.indexOf('?');
		if (-1 != lSlash)
			sFileName = sFileName.substring(0, lSlash);
		
		//Skip any trailing '/' characters.
        for (lSlash = sFileName.length()-1; '/' == sFileName.charAt(lSlash) && lSlash > 0; lSlash--)
            ;

        sFileName = sFileName.substring(0, lSlash + 1);
		lSlash = sFileName.lastIndexOf('/');
        //  Copy from the last '/' to the end of the file name.
        sFileName = sFileName.substring(lSlash + 1);
        //  Replace any %20s with spaces.
		sFileName = Global.StringReplace(sFileName, "%20", " ");
		return sFileName;
	}	
	
	/**
	 * This function captures the header information for the file
	 * @param Fields receives the array of Field-Value pairs 
	 * @param sURL the URL of the document
	 * @param sParentURL the URL of the page that linked to the document
	 * @return true
	 */
	public boolean GetHeaderFields(ObjectHolder Fields, String sURL, String sParentURL)
	{
		if (null == m_spResponseParallel)
		{
			throw PTBase.ThrowExceptionStatic("Error in CWebAgent, m_spResponseParallel is NULL", -2147467259);
		}
	    int lNumFields = HeaderFields.length;	    
	    // The count starts at 1 for the URL entry added just below.
	    int lActualFields = 1;	 
	    XPArrayList saFieldNames = new XPArrayList();
	    XPArrayList svFieldValues = new XPArrayList();
	    String sName = HeaderFields[0].uiName;
	    saFieldNames.Add(sName);
    	svFieldValues.Add(sURL);
    	// get the suggested file name from the URL of the HTTP response
	    String suggestedFileName = GetSuggestedFileName();  	
	    if (suggestedFileName != null) 
	    {
	    	 saFieldNames.Add("File Name");
		     svFieldValues.Add(suggestedFileName);
		     lActualFields++;
	    }
	    
	    //The Parent URL is not a response header, so it is only added
	    // here when one was given.
	    if (null != sParentURL && sParentURL.length() > 0)
	    {
	    	saFieldNames.Add(HeaderFields[1].uiName);
	    	svFieldValues.Add(sParentURL);
	    	lActualFields++;
	    }
	    // Only headers with a non-empty value add a column, read from each entry's HTTP header and named by its uiName.
	    for (int l = g_lSpecialHeaderFields; l < lNumFields; l++)
	    {	    		      
	    	sName = HeaderFields[l].uiName;
	    	String bstrtValue = m_spResponseParallel.GetResponseHeaders().GetHeader(g_saHeaderNames[l]);
	    	if(null != bstrtValue && bstrtValue.length() > 0)
	    	{
	    		saFieldNames.Add(sName);
	    		svFieldValues.Add(bstrtValue);
	    		lActualFields++;
	    	}
	    }
	    // Row 0 holds field names and row 1 the matching values, in the order added. That order is
	    // URL, File Name, Parent URL when given, then the header fields.
	    Object[][] psaFields = new String[2][lActualFields];
	    for (int l = 0; l < lActualFields; l++)
	    {
	    	psaFields[0][l] = saFieldNames.GetElement(l);	
	    	psaFields[1][l] = svFieldValues.GetElement(l);
	    }
	    Fields.value = psaFields; 
	    return true;
	}	
	public String GetURL()
	{		
		if (null == m_spResponseParallel)
		{
			throw PTBase.ThrowExceptionStatic("Error in CWebAgent, m_spResponseParallel is NULL", -2147467259);
		}		
        return m_spResponseParallel.GetUrl().toString();
	}
	
	/**
	 * This function sets the connection timeout value, stored in msec.
	 * @param timeout the connection timeout value to set, in seconds
	 */
	public void setTimeout(int timeout)
	{
		// Seconds are converted to milliseconds, so 90 gives 90000. Values above 2147483 seconds
		// overflow int.
		this.m_lTimeoutMS = timeout * 1000;
	}

	/**
	 * Opens specified http resources using the given post data.
	 * A failed HEAD request is retried as a GET request.
	 * @param sURL the URL to open
	 * @param bHeadersOnly whether only the headers are requested
	 * @param sPostObject Data to post with the request (url escaped)
	 */
	public void OpenHttpFile(String sURL, boolean bHeadersOnly, String sPostObject)
	{		
		// A failed GET or POST is rethrown with context. A failed HEAD is retried once as a GET,
		// and that retry's exception propagates from here uncaught.
		try
		{
			OpenURL(sURL, bHeadersOnly, sPostObject);
		}
		catch (PTException e)
		{
			// try getting the content anyway
			if (!bHeadersOnly)
			{
				String reqType = (null != sPostObject && sPostObject.length() > 0) ? "POST" : "GET";
				// A PTException keeps its own error code. Other XPExceptions below are reported as
				// -2147467259, the code the status switch labels E_FAIL.
				throw PTBase.ThrowExceptionStatic(e, "Warning in CWebAgent::OpenHttpFile, " + reqType + " request failed for " + sURL, 
												e.GetErrorCode());
			}                           
            logger.Warn("Warning in CWebAgent::OpenHttpFile, HEAD request failed for " + sURL + ", retrying...");
            OpenURL(sURL, false, sPostObject);
		}
		catch (XPException e)
		{
			// try getting the content anyway
			if (!bHeadersOnly)
			{
				String reqType = (null != sPostObject && sPostObject.length() > 0) ? "POST" : "GET";
				throw PTBase.ThrowExceptionStatic(e, "Warning in CWebAgent::OpenHttpFile, " + reqType + " request failed for " + sURL,
						-2147467259);
			}			 
            logger.Warn("Warning in CWebAgent::OpenHttpFile, HEAD request failed for " + sURL + ", retrying...");
            OpenURL(sURL, false, sPostObject);
		}
	}
	
	/**
	 * this method parses the file robots.txt for the Disallow directive for the Lansadex UserAgent
	 * @param items, the array of strings which will hold the disallowed entries
	 * @return boolean returns true if it manages to open the file correctly
	 */
	public boolean ParseRobotsTxt(XPArrayList items)
	{
		if (null == m_spResponseParallel)
			throw PTBase.ThrowExceptionStatic("Error in CWebAgent, m_spResponseParallel is NULL", -2147467259);
		//Wipe contents of the list
		items.Clear();

	    //  we don't know what kind of file it is, so let's pipe it back to a temp file
		IPTTempfile spTempFile = PortalObjectsFactory.CreateTempfile();
	    // The body goes through a temp file so it can be read as text. It is deleted once parsing
	    // completes.
	    SaveToTempFile(spTempFile);

	    XPFile file = ((IOKTempFile)spTempFile).GetFile();

	    XPFileReader reader = file.OpenText();
	    //  get the file line by line
	    ObjectHolder oFileLine = new ObjectHolder();
	    ObjectHolder oFragment = new ObjectHolder();	    
	    boolean bAgentIsMe = false;
	    boolean bFoundLansadex = false;
	    
	    // Each line has its '#' comment removed, is lower-cased and trimmed, and is then matched
	    // as either a user-agent line or a disallow line.
	    while (PTReadNextLine(reader, oFileLine, oFragment))
	    {
	        //  read each line in, and if it is a user-agent tag
	        String sFileLine = (String) oFileLine.value;
	        //  first strip out the comment part of the line
	        int nComment = sFileLine.indexOf('#');
	        if (-1 != nComment)
	        	sFileLine = sFileLine.substring(0, nComment);

	        //  make the whole line lower-case
	        sFileLine = XPStringUtility.ToLowerCase(sFileLine);
	        
	        //  next, whitespace should be stripped
	        sFileLine = sFileLine.trim();

	        if(sFileLine == null)
	        	sFileLine = "";
	        
	        //This is an optimization to cache the length of the most frequently used string.
	        int FileLineLength = sFileLine.length();
	        
	        //Only process the line if there is something in it.
	        if (null != sFileLine && sFileLine.length() != 0)
	        {
	            //  by now, the line should be clear of whitespace and lower-cased.
	        	 if (FileLineLength >= UserAgentLength && sFileLine.substring(0, g_sUserAgent.length()).equalsIgnoreCase(g_sUserAgent))
	            {
	                //  take out the header info so that only the agent text follows.
	                 int posRight = sFileLine.length() -  (sFileLine.length() - g_sUserAgent.length());
	                sFileLine = sFileLine.substring(posRight);
	                //  strip off the new whitespace.
	                sFileLine = sFileLine.trim();
	                //  this is redundant
	                sFileLine = XPStringUtility.ToLowerCase(sFileLine);
	                // A "*" record applies only until a record naming lansadex has been seen.
	                // After that, later "*" records no longer switch collection on.
	                if (0 == sFileLine.compareTo("*") && !bFoundLansadex)
	                    bAgentIsMe = true;
	                else 
	                {
	                    if (-1 != sFileLine.indexOf("lansadex"))
	                    {
	                        //  expect each line to only have one user-agent tag.
	                        bAgentIsMe = true;
	                        bFoundLansadex = true;
	                        //  we don't collect information if the disallow is for someone else.
	                        items.Clear();
	                    }
	                }	            	
	            }
	            else
	            {
	                if ( FileLineLength >= DisallowLength && sFileLine.substring(0, g_sDisallow.length()).equalsIgnoreCase(g_sDisallow) )
	                {
	                    //  this line is a Disallow line.
	                    if (bAgentIsMe)
	                    {
	                        //  take out the header info so that only the url is left
	                    	int RightPos = sFileLine.length() -  (sFileLine.length() - g_sDisallow.length());
	                    	sFileLine = sFileLine.substring(RightPos);
	                        //  strip off the new whitespace.
	                    	sFileLine = sFileLine.trim();
	                        //  add the url to the array
	                        if (sFileLine.length() > 0)
	                            items.Add(sFileLine);
	                    }
	                }
	            }
	        }
	        else
	        {
	            //  a blank line
	            bAgentIsMe = false;
	        }
	    }
	    spTempFile.Delete(true);
		return true;
	}
	
	/**
	 * helper function for ParseRobotsTxt that reads the next line of text.
	 * @param reader the file reader that will read the lines
	 * @param strLine will hold the line that was read
	 * @param strFragment will temp hold the string in between file line breaks
	 * @return true if a line was read, including a last line without a line feed
	 */
	private boolean PTReadNextLine(XPFileReader reader, ObjectHolder strLine, ObjectHolder strFragment)
	{
		// Lines left over from an earlier chunk are served from the fragment first, one per call,
		// before any new characters are read.
		String ExistingFragment = "";
		if(null != strFragment.value)
		{
			ExistingFragment = (String)strFragment.value;
		}
		
		if(null != ExistingFragment && ExistingFragment.length() > 0)
		{
			// Lines are split on '\n' only. A trailing '\r' stays on the line, and ParseRobotsTxt
			// removes it with trim().
			int cr = ExistingFragment.indexOf('\n');
			if(-1 != cr)
			{
				// If fragment contains a line feed...
				strLine.value = ExistingFragment.substring(0, cr);  
				strFragment.value = ExistingFragment.substring(cr + 1);
				return true;
			}
		}
		
		boolean bEndOfLine 		= false;
		boolean bEndOfFile 		= false;
		
		XPStringBuilder nextline = new XPStringBuilder();
		XPStringBuilder remainder = new XPStringBuilder();
		int uiBytesRead 		= 0;
		
		do
		{
			// get the next line
			int ChunkSize 			= 128; 
		    char[] cbaTemp 		= new char[ChunkSize];
			// check for end of line in it
			uiBytesRead 			= reader.Read(cbaTemp, 0 , ChunkSize); 
			
			// A read returning fewer than ChunkSize characters is treated as end of file. The line
			// being built from that read is still returned.
			if(uiBytesRead < ChunkSize || -1 == uiBytesRead)
				bEndOfFile = true;
			for(int i = 0; i < uiBytesRead; i++)
			{
				if(cbaTemp[i] == '\n')
				{
					// if so, append to first string and store remainder for later
					nextline.Append(cbaTemp,0, i);
					// Characters after the first '\n' in the chunk are kept for later calls,
					// without the line feed itself. They may hold several more lines.
					remainder.Append(cbaTemp,i + 1,uiBytesRead - (i + 1)); // filter out line feed when storing
					bEndOfLine = true;
					break;
				}
			}
			// A chunk without a line feed belongs wholly to the line
			if (!bEndOfLine && uiBytesRead > 0)
				nextline.Append(cbaTemp, 0, uiBytesRead);
			// loop until end of file or end of line
		} while(!bEndOfLine && !bEndOfFile);
		
		
		String strRemainder = remainder.ToString();
		// If fragment isn't empty, save it for later
		if(null != strRemainder && 0 < strRemainder.length())
		{
			 strFragment.value = strRemainder;
		}
		else
		{
			// the fragment read above is used up
			strFragment.value = null;
		}
		strLine.value = ExistingFragment + nextline.ToString();
		
		// At end of file, with no last line left to return?		
		if (bEndOfFile && uiBytesRead <= 0 && 0 == ((String) strLine.value).length())
		{		
			return false;
		}	
		else
		{
			return true;
		}
	}
}/*namespace com.lansadex.server.impl.directory.providers*/
