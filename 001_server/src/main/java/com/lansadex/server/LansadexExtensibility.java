package com.lansadex.server;

/**
 * Holds only shared key names and code values. Every member is static, so callers use them without
 * an instance.
 */
public final class LansadexExtensibility
{
  /** ID of the Lansadex Server */
  public static final String PT_SERVER_ID = "PTC_SID";
  /** ID of the service assigned by AdminService */
  public static final String PT_SERVICE_UUID = "PTC_SUUID";
  /** optional name of the service as assigned in UDDI */
  public static final String PT_UDDI_SERVICE_NAME = "PTC_UDDI_NAME";
  /** default language for crawlers to use */
  public static final String PT_CRAWLER_DEFAULT_LANGAUGE = "PTC_CDLANG";
  /** document type map section ID */
  public static final String PT_PROPBAG_DOC_TYPE_MAP_SECTION_ID = "PTC_DTM_SECT";
  /** document identifier */
  public static final String PT_PROPBAG_DOC_IDENTIFIER = "PTC_DOC_ID"; 
  /**
   * As with the other PTC_ keys, only the string value matters to readers of a bag. Renaming the
   * constant is harmless; changing the value is not.
   */
  public static final String PT_PROPBAG_UNIQUE_ID = "PTC_UNIQUE";
  public static final String PT_PROPBAG_SIGNATURE = "PTC_SIGNATURE"; 
  public static final String PT_PROPBAG_CONTAINER_NODE_FOLDER_NAME = "PTC_FOLDER_NAME"; 


  /** propbag format */
  public static final String PT_PROPBAG_FORMAT = "PTC_PBAGFORMAT";
  /**
   * Format numbers fall into blocks by thousand: 7000s for transformer init, 8000s for federated
   * search, 9000 for admin gadget settings. A new format must not reuse any of these values.
   */
  public static final int PT_PROPBAG_FORMAT_FEDSEARCH_SIMPLEREQUEST = 8000; 
  public static final int PT_PROPBAG_FORMAT_FEDSEARCH_SEARCHRESULT = 8001;
  public static final int PT_PROPBAG_FORMAT_FEDSEARCH_OPENDOCTOKEN = 8002;

  
  /** property bag schema information */
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_REQUESTINGPORTAL = "PTC_FEDSEARCH_REQUESTINGPORTAL";
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_ENCRYPTEDINNERBAG = "PTC_FEDSEARCH_ENCRYPTEDINNERBAG";
  /** inner bag property bag schema information */
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_INNERBAG_SKIP = "PTC_FEDSEARCH_SKIP";
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_INNERBAG_MAX = "PTC_FEDSEARCH_MAX";
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_INNERBAG_REQUESTSTRING = "PTC_FEDSEARCH_REQUESTSTRING";
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_INNERBAG_REQUESTINGUSER = "PTC_FEDSEARCH_REQUESTINGUSER";
  public static final String PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_INNERBAG_TIMESTAMP = "PTC_FEDSEARCH_TIMESTAMP";

  public static final String PT_PROPBAG_FEDSEARCH_RESULT_MATCHESRETURNED ="PTC_FEDSEARCH_MATCHESRETURNED";
  public static final String PT_PROPBAG_FEDSEARCH_RESULT_SKIPPED ="PTC_FEDSEARCH_SKIPPED";
  public static final String PT_PROPBAG_FEDSEARCH_RESULT_TOTALMATCHES ="PTC_FEDSEARCH_TOTALMATCHES";
  public static final String PT_PROPBAG_FEDSEARCH_RESULT_CARDPROPERTYIDS ="PTC_FEDSEARCH_CARDPROPERTYIDS";
  public static final String PT_PROPBAG_FEDSEARCH_RESULT_FAILEDMESSAGE ="PTC_FEDSEARCH_FAILEDMESSAGE";
  public static final String PT_PROPBAG_FEDSEARCH_RESULT_CARDPROPERTYVALUES = "PTC_FEDSEARCH_CARDPROPERTYVALUES";

  
  /**
   * Same key text as PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_REQUESTINGPORTAL, so reading a bag with
   * either constant gets the same entry. Changing one value without the other splits them apart.
   */
  public static final String PT_PROPBAG_FEDSEARCH_OPENDOC_REQUESTINGPORTAL = "PTC_FEDSEARCH_REQUESTINGPORTAL";

  public static final String PT_PROPBAG_FEDSEARCH_OPENDOC_INNERBAG = "PTC_FEDSEARCH_INNERBAG";
  public static final String PT_PROPBAG_FEDSEARCH_OPENDOC_INNERBAG_CARDID = "PTC_FEDSEARCH_CARDID";
  public static final String PT_PROPBAG_FEDSEARCH_OPENDOC_INNERBAG_EXPIRES = "PTC_FEDSEARCH_EXPIRES";
  /**
   * Unlike the outer requesting portal key, this value carries an INNERBAG part. It therefore
   * never collides with PTC_FEDSEARCH_REQUESTINGPORTAL when both sit in one bag.
   */
  public static final String PT_PROPBAG_FEDSEARCH_OPENDOC_INNERBAG_REQUESTINGPORTAL = "PTC_FEDSEARCH_INNERBAG_REQUESTINGPORTAL";
  /**
   * Same key text as PT_PROPBAG_FEDSEARCH_SIMPLEREQUEST_INNERBAG_REQUESTINGUSER, so the open-doc
   * and simple-request inner bags share this entry name.
   */
  public static final String PT_PROPBAG_FEDSEARCH_OPENDOC_INNERBAG_REQUESTINGUSER = "PTC_FEDSEARCH_REQUESTINGUSER";
  

  /**
   * A form variable name rather than a property bag key, so it has no PTC_ prefix.
   */
  public static final String PT_FEDERATEDSEARCH_SEARCHREQUEST_FORMVARIABLENAME = "SearchRequest";  

  /** federated search state data */
  public static final String PT_FEDSEARCH_STATE_DATA_USERID = "PTC_FEDSEARCH_STATE_DATA_USERID";
  public static final String PT_FEDSEARCH_STATE_DATA_PORTALAUTHPASSWORD = "PTC_FEDSEARCH_STATE_DATA_PORTALAUTHPASSWORD";
  public static final String PT_FEDSEARCH_STATE_DATA_FEDPORTALID = "PTC_FEDSEARCH_STATE_DATA_FEDPORTALID";
  public static final String PT_FEDSEARCH_STATE_DATA_GUESTPASSWORD = "PTC_FEDSEARCH_STATE_DATA_GUESTPASSWORD";

  /** admin gadget settings */
  public static final int  PT_PROPBAG_FORMAT_ADMINGADGETSETTINGS = 9000;
  public static final String PT_PROPBAG_ADMINGADGETSETTINGS_NUMPREFS = "PTC_ADMINGADGETSETTINGS_NUMPREFS"; 

  public static final int PT_PROPBAG_FORMAT_XML_TRANSFORMER_INIT = 7000;
  public static final int PT_PROPBAG_FORMAT_HTML_TRANSFORMER_INIT = 7001;
  /**
   * This key text has no PTC_ prefix. The value, not the constant name, is what appears in the
   * bag.
   */
  public static final String PT_PROPBAG_TRANSFORMER_CLASSID = "TRANSCLASSID";

  /** optional user to impersonate during syndicate transaction */
  public static final String PT_SYNDPUB_IMPERSONATINGUSER = "IMPERSONATEUSER";

  /** name of the property whose value in the admin gadget is added to the vertex label text in the GCS */
  public static final String PT_PROPBAG_GCS_GADGET_LIST = "GCS_GADGET_LIST";

  /**
   * Mixed-case values with no PTC_ prefix, so lookups must match the case exactly.
   */
  public static final String PT_GPAPPDATA_ON_STATE = "LansadexCSP";
  public static final String PT_SSOINFO_ON_STATE = "LansadexSSOInfo";

  public static final int PT_AUTHSOURCEPROV_CONFIG_CATEGORY = 0;
  public static final int PT_AUTHSOURCEPROV_CONFIG_NTDOMAIN = 1;

  /** if true, send all user prefs to HTTP gadget */
  public final static String PT_PROPBAG_HTTPGADGET_SENDALLUSERPREFS = "PTC_HTTPGADGET_SENDALLUSERPREFS";
  /** optional base authentication user */
  public final static String PT_PROPBAG_HTTPGADGET_BASICAUTHNAME = "PTC_HTTPGADGET_BASICAUTHNAME";
  /** optional base authentication password */
  public final static String PT_PROPBAG_HTTPGADGET_BASICAUTHPASSWORD = "PTC_HTTPGADGET_BASICAUTHPASSWORD";
  /** URL required for HTTP gadget */
  public final static String PT_PROPBAG_HTTPGADGET_URL = "PTC_HTTPGADGET_URL";
  /** URL of Summary page for HTTP Gadgets */
  public final static String PT_PROPBAG_HTTPGADGET_SUMMARYURL = "PTC_HTTPGADGET_SUMMARYURL";
  /** HTTP timeout for HTTP calls made from the gateway */
  public final static String PT_PROPBAG_HTTPGADGET_TIMEOUT = "PTC_HTTPGADGET_TIMEOUT";
  /** optional URL of the user preferences page */
  public final static String PT_PROPBAG_HTTPGADGET_PREFSURL = "PTC_HTTPGADGET_PREFSURL";
  /** optional URL of the admin preferences page */
  public final static String PT_PROPBAG_HTTPGADGET_ADMINPREFSURL = "PTC_HTTPGADGET_ADMINPREFSURL";
  /** optional URL of the community preferences page */
  public final static String PT_PROPBAG_HTTPGADGET_COMMUNITYPREFSURL = "PTC_HTTPGADGET_COMMUNITYPREFSURL";
  /** if true, the gadget is proxy-space aware */
  public final static String PT_PROPBAG_HTTPGADGET_PROXYSPACE = "PTC_HTTPGADGET_PROXYSPACE";
  /** if true, the gadget is prefs-aware in retrieving personal prefs */
  public final static String PT_PROPBAG_HTTPGADGET_USERPREFS = "PTC_HTTPGADGET_USERPREFS";
  /** if true, HTTPGADGET gadget will get XML document of all user info settings **/
  public final static String PT_PROPBAG_HTTPGADGET_SENDALLUSERINFOSETTINGS = "PTC_HTTPGADGET_SENDALLUSERINFOSETTINGS";
  /** if specified, this string is visible to the user in the Customize Portlet dialog **/
  public final static String PT_PROPBAG_HTTPGADGET_USERINFOSETTINGS = "PTC_HTTPGADGET_USERINFOSETTINGS";
  /** if true, HTTPGADGET gadget will get XML document of all community prefs settings **/
  public final static String PT_PROPBAG_HTTPGADGET_SENDALLCOMMUNITYPREFS = "PTC_HTTPGADGET_SENDALLCOMMUNITYPREFS";
  /** if true, HTTPGADGET gadget will have user base authentication information sent **/
  public final static String PT_PROPBAG_HTTPGADGET_SENDUSERBASICAUTHENTICATION = "PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION";
  /** if specified, this string is visible to the user in the Customize Community dialog **/
  public final static String PT_PROPBAG_HTTPGADGET_COMMUNITYPREFS = "PTC_HTTPGADGET_COMMUNITYPREFS";
  /** if specified, the gateway will transform using the embedded stylesheet **/
  public final static String PT_PROPBAG_HTTPGADGET_XSLFILEPATH = "PTC_HTTPGADGET_XSLFILEPATH";
  /** if true, HTTPGADGET gadget will receive gateway page id information **/
  public final static String PT_PROPPAG_HTTPGADGET_SENDPAGEID = "PTC_HTTPGADGET_SENDPAGEID";
  /** if true, HTTPGADGET gadget will receive user timezone id **/
  public final static String PT_PROPPAG_HTTPGADGET_SENDTIMEZONE = "PTC_HTTPGADGET_SENDTIMEZONE";
  /** if specified, this string is visible to the user in the dialogs as the help url **/
  public final static String PT_PROPBAG_HTTPGADGET_HELPURL = "PTC_HTTPGADGET_HELPURL";
  /** if true, the gadget requires the portlet class to initial a login session **/
  public final static String PT_PROPBAG_HTTPGADGET_SENDLOGINTOKEN = "PTC_HTTPGADGET_SENDLOGINTOKEN";
  /** the login session info if given **/
  public final static String PT_PROPBAG_HTTPGADGET_LOGINTOKENVALID = "PTC_HTTPGADGET_LOGINTOKENVALID";
  /** if true, the gadget requires the access control info of the portlet **/
  public final static String PT_PROPBAG_HTTPGADGET_SENDCOMMUNITYACL = "PTC_HTTPGADGET_SENDCOMMUNITYACL";
  /** if true, the gadget requires the activity rights of the current user **/
  public final static String PT_PROPBAG_HTTPGADGET_ACTIVITYRIGHTS = "PTC_HTTPGADGET_ACTIVITYRIGHTS";
  /** Template url for admin preference page */
  public final static String PT_PROPBAG_HTTPGADGET_ADMINTEMPLATEPREFSURL = "PTC_HTTPGADGET_ADMINPREFSURL_TEMPLT";
  /** Gateway timeout for http calls made from gateway */
  public final static String PT_PROPBAG_HTTPGADGET_GATEWAYTIMEOUT = "PTC_HTTPGADGET_GATEWAYTIMEOUT";
  /** Plug user page url */
  public final static String PT_PROPBAG_HTTPGADGET_PLUGUSERPAGEURL = "PTC_HTTPGADGET_CONFIGURL_USER";
  /** Plug admin page url */
  public final static String PT_PROPBAG_HTTPGADGET_PLUGADMINPAGEURL = "PTC_HTTPGADGET_CONFIGURL_ADMIN";
  /** Session preferences url.  What the guest/anonymous user sees when logged out or unauthorized instead of the prefs url */
  public final static String PT_PROPBAG_HTTPGADGET_SESSIONPREFS = "PTC_HTTPGADGET_SESSIONPREFS";   
  /** If true, then the subportal id will be sent to getsettings, save settings, and getadminsettings */
  public final static String PT_PROPBAG_HTTPGADGET_SENDSUBPORTALID = "PTC_HTTPGADGET_SENDSUBPORTALID";
  /** If true, then send the portlet alignment to all the wsdl calls of the portlet */
  public final static String PT_PROPBAG_HTTPGADGET_SENDALIGNMENT = "PTC_HTTPGADGET_SENDALINGMENT";

  /** basic authentication types */
  public final static int
    BASIC_AUTH_TYPE_NONE         = 0,
    BASIC_AUTH_TYPE_PORTAL_AUTH  = 1,
    BASIC_AUTH_TYPE_LOCKBOX_AUTH = 2;
  /**
   * These values are abbreviated (MINC, MAXC, HIDEERR). Stored settings carry the short forms, not
   * the constant names.
   */
  public final static String PT_PROPBAG_HTTPGADGET_MINCACHE  = "PTC_HTTPGADGET_MINC";
  public final static String PT_PROPBAG_HTTPGADGET_MAXCACHE  = "PTC_HTTPGADGET_MAXC";
  public final static String PT_PROPBAG_HTTPGADGET_HIDEERRORS  = "PTC_HTTPGADGET_HIDEERR";
  
  /** HTTP timeout for HTTPSOAP calls made from the gateway */
  public final static String PT_PROPBAG_HTTPSOAP_TIMEOUT = "PTC_HTTPSOAP_TIMEOUT";
  /** if true, wrap the rpc body in an element */
  public final static String PT_PROPBAG_HTTPSOAP_ENCODED = "PTC_HTTPSOAP_ENCODED";
  

  /** URL required for HTTPAWS gadget */
  public final static String PT_PROPBAG_HTTPAWS_AUTHURL = "PTC_HTTPAWS_AUTHURL";
  /** optional URL used for HTTPAWS gadget's syndication */
  public final static String PT_PROPBAG_HTTPAWS_SYNCURL = "PTC_HTTPAWS_SYNCURL";
  /** HTTP timeout for HTTPAWS gadget authorization calls */
  public final static String PT_PROPBAG_HTTPAWS_AUTH_TIMEOUT = "PTC_HTTPAWS_AUTH_TIMEOUT";
  

  /** optional URL used for HTTPPWS gadget's syndication */
  public final static String PT_PROPBAG_HTTPPWS_SYNCURL = "PTC_HTTPPWS_SYNCURL";
  
  /** optional URL used for HTTPCWS gadget's container browsing */
  public final static String PT_PROPBAG_HTTPCWS_CONTAINERURL = "PTC_HTTPCWS_CONTAINERURL";
  /** optional URL used for HTTPCWS gadget's document syndication */
  public final static String PT_PROPBAG_HTTPCWS_DOCUMENTURL = "PTC_HTTPCWS_DOCUMENTURL";
  
  /** url for search web service */
  public final static String PT_PROPBAG_HTTPSWS_SEARCHURL = "PTC_HTTPSWS_SEARCHURL";
  
  /** a URL to which the gadget wants to redirect the client */
  public final static String PT_PROPBAG_HTTPGADGET_XUIURL = "PTC_HTTPGADGET_XUIURL";
  
  /** page url for management web service */
  public final static String PT_PROPBAG_HTTPMWS_MWSURL = "PTC_HTTPMWS_MWSURL";

  public static final String PT_PROPBAG_HTTP_SESSION_TYPE = "PTC_HTTP_SESSION";
  /**
   * Values for the session type stored under PT_PROPBAG_HTTP_SESSION_TYPE: 0 per portlet, 1
   * shared.
   */
  public static final int HTTP_SESSION_TYPE_PER_PORTLET = 0;
  public static final int HTTP_SESSION_TYPE_SHARED      = 1;

/** the stylesheet/refresh space */
  public final static String PT_PROPBAG_GATEWAY_REFRESH_SPACE = "PTC_GW_REFRESHSPACE";
  
  public final static String PT_PROPBAG_GATEWAY_FLAGS = "PTC_GW_FLAGS";

  // flag values for the gateway flags property
  public final static int GATEWAY_FLAGS_HOSTED_DISPLAY_MODE  = 0x00000001;
  /**
   * Each gateway flag holds its own bit, so flags combine with bitwise OR and are tested with AND.
   * Hosted display mode plus CSS transform is 0x00000005. A new flag must take the next free bit,
   * 0x00000008.
   */
  public final static int GATEWAY_FLAGS_TRANSFORM_JAVASCRIPT = 0x00000002;
  public final static int GATEWAY_FLAGS_TRANSFORM_CSS        = 0x00000004;

  /** lockbox ID (displayed by PRC) used to retreive lockbox web service URL */
  public final static String PT_PROPBAG_LOCKBOX_ID = "PTC_LOCKBOX_ID";
  
  /** ON_STATE entry to used to determine whether the gateway should 
      include a request trace property value
  */
  public final static String PT_HTTP_REQUEST_TRACE_ENABLED = "PTC_REQUEST_TRACE";

  /** ON_STATE entry to used to determine whether the gateway should 
      include a response trace property value
  */
  public final static String PT_HTTP_RESPONSE_TRACE_ENABLED = "PTC_RESPONSE_TRACE";

  /** user id */
  public static final String PT_DEBUG_USER_ID = "PTC_DEBUG_USER_ID";
  /** portlet id */
  public static final String PT_DEBUG_PORTLET_ID = "PTC_PORTLET_USER_ID";
  /** form page url */
  public static final String PT_PROPBAG_FORM_LOGIN_URL = "PTC_FORM_LOGIN_URL";
  /** form post url */
  public static final String PT_PROPBAG_FORM_POST_URL = "PTC_FORM_POST_URL";
  /** user name form field */
  public static final String PT_PROPBAG_FORM_CREDENTIAL_USERNAME_FIELD = "PTC_FORM_CRED_USER_FIELD";
  /** password form field */
  public static final String PT_PROPBAG_FORM_CREDENTIAL_PASSWORD_FIELD = "PTC_FORM_CRED_PASSWORD_FIELD";
  /** credential type = no credentials, portal credentials or lockbox credentials */
  public static final String PT_PROPBAG_FORM_CREDENTIAL_TYPE = "PTC_FORM_CRED_TYPE"; 
  /** login fields array name */
  public static final String PT_PROPBAG_FORM_FIELD_NAMES_ARRAY = "PTC_FORM_FIELD_NAMES_ARR";
  /** login values array name */
  public static final String PT_PROPBAG_FORM_FIELD_VALUES_ARRAY = "PTC_FORM_FIELD_VALUES_ARR";
 
  /** Form credential type settings */
  public static final int FORM_LOGIN_TYPE_NONE = 0;
  /**
   * Form login types use the same numbers as the basic authentication types: none 0, portal 1,
   * lockbox 2. The two sets are separate constants, so a change to one does not carry over to the
   * other.
   */
  public static final int FORM_LOGIN_TYPE_PORTAL_AUTH = 1;
  public static final int FORM_LOGIN_TYPE_LOCKBOX_AUTH = 2;
  /*  GateWay defintion */

  public static final String PT_GATEWAY_URI_KEY                  = "GATEWAY_URI";
  /**
   * Gateway keys carry no PTC_ prefix, unlike the property bag keys above. The value is the exact
   * entry name, and Java string comparison is case-sensitive.
   */
  public static final String PT_SECURE_GATEWAY_URI_KEY           = "SECURE_GATEWAY_URI";
  public static final String PT_FRIENDLYGATEWAY_URI_KEY          = "FRIENDLY_GATEWAY_URI";
  public static final String PT_FRIENDLYSECURE_GATEWAY_URI_KEY   = "SECURE_FRIENDLY_GATEWAY_URI";
  public static final String PT_GATEWAYFRIENDLY_KEYWORD_KEY      = "FRIENDLY_GATEWAY_KEYWORD";
  public static final String PT_GATEWAY_TYPE_KEY                 = "GATEWAY_TYPE";
  public static final String PT_SOURCE_URI_KEY                   = "SOURCE_URI";
  public static final String PT_CAN_SET_ADMIN_KEY                = "CAN_SET_ADMIN";
  public static final String PT_VIA_SERVER_NAME_KEY              = "VIA_SERVER_NAME";
  public static final String PT_BINARY_HEADERS_KEY               = "BINARY_HEADERS";
  public static final String PT_HEADERS_KEY                      = "HEADERS";
  public static final String PT_CAN_SET_COMMUNITY_KEY            = "CAN_SET_COMMUNITY";
  public static final String PT_HTTP_METHOD_KEY                  = "HTTP_METHOD";
  public static final String PT_BINARY_BODY_KEY                  = "BINARY_BODY";
  public static final String PT_TIMEOUT_KEY                      = "TIMEOUT";
  public static final String PT_COMMUNITY_ID_KEY                 = "COMMUNITY_ID";
  public static final String PT_GATEWAY_VERSION_KEY              = "GATEWAY_VERSION";
  public static final String PT_STYLESHEET_URI_KEY               = "STYLESHEET_URI";
  public static final String PT_LEGACY_STYLESHEET_URI_KEY        = "LEGACY_STYLESHEET_URI";
  public static final String PT_HOST_PAGE_URI_KEY                = "HOST_PAGE_URI";
  public static final String PT_IMAGESERVER_URI_KEY              = "IMAGESERVER_URI";
  public static final String PT_RETURN_URI_KEY                   = "RETURN_URI";
  public static final String PT_USERNAME_KEY                     = "USERNAME";
  public static final String PT_PAGE_ID_KEY                      = "PAGE_ID";
  public static final String PT_CAN_SET_PERSONAL_KEY             = "CAN_SET_PERSONAL";
  public static final String PT_LOCALE_ID_KEY                    = "LOCALE_ID";
  public static final String PT_TIMEZONE_KEY                     = "TIMEZONE";
  public static final String PT_SESSION_KEY                      = "SESSION";
  public static final String PT_TOTAL_BYTES_KEY                  = "TOTAL_BYTES";
  public static final String PT_ADDITIONAL_COOKIE_KEY            = "ADDITIONAL_COOKIE";
  public static final String PT_CHARSET_KEY                      = "CHARSET";
  public static final String PT_GATEWAY_REQUEST_KEY              = "GATEWAY_REQUEST";
  public static final String PT_PORTLET_TIMEOUT_KEY              = "PORTLET_TIMEOUT";
  public static final String PT_CLASS_ID_KEY                     = "CLASS_ID";
  public static final String PT_OBJECT_ID_KEY                    = "OBJECT_ID";
  /**
   * Belongs with the gateway keys even though its name lacks the _KEY suffix.
   */
  public static final String PT_TRANSFORMERS_PAGE_ID             = "TRANSFORMERS_PAGE_ID";
  public static final String PT_FRIENDLYREFRESH_URL_KEY          = "FRIENDLYREFRESH_URL";
  public static final String PT_REFRESH_URL_KEY                  = "REFRESH_URL";
  public static final String PT_REFRESH_TYPE_KEY                 = "REFRESH_TYPE";
  public static final String PT_508_MODE_KEY                     = "508_MODE";

  public static final int PT_CAN_SET                = 1;
  public static final int PT_CAN_NOT_SET            = 0;
  /**
   * Zero marks a page ID as invalid, so no real page can have ID 0. It shares the value 0 with
   * PT_CAN_NOT_SET, but the two are unrelated.
   */
  public static final int PT_INVALID_PAGE_ID        = 0;
  /**
   * The version is a string, so string comparison does not order versions numerically: "2.10"
   * sorts before "2.5".
   */
  public static final String PT_GATEWAY_CURRENT_VERSION  = "2.5";
  public static final String PT_IMAGESERVER_BASE_URI     = "pt://images/";
  public static final String PT_RETURN_URI               = "pt://return";
  public static final String PT_STYLESHEET_URI           = "pt://styles";
  /**
   * Refresh type codes run from 0 to 3, with 0 meaning no refresh.
   */
  public static final int PT_REFRESH_NONE                = 0;
  public static final int PT_REFRESH_PORTLET             = 1;
  public static final int PT_REFRESH_CLIENT_SIDE         = 2;
  public static final int PT_REFRESH_TAG                 = 3;

  /**
   * The %u002d sequence is literal key text. Java only treats a backslash-u sequence as an escape,
   * so this string holds the percent sign and the characters exactly as written. Lookups must use
   * the same spelling.
   */
  public static final String PT_STYLESHEETPREFS_DISALLOWCOMMUNITYSTYLESHEETOVERRIDE = "Portal%u002dDisallowCommunityStyleSheetOverride";
  public static final String PT_STYLESHEETPREFS_STYLESHEET = "Portal%u002dStyle";

  /**
   * Ends with a hyphen, so an appended suffix needs no extra separator. For example, this prefix
   * plus 42 gives "pt-portlet-content-42".
   */
  public static final String STR_PT_PORTLET_CONTENT = "pt-portlet-content-";
  public static final String STR_NULL_PASSWORD = "********";

/**
* User information.  String name per entry in PTC's users.
* ie: full name has a 'name' of "FullName".
*/
  public static final String PT_USERINFO_FULLNAME      = "FullName";
  public static final String PT_USERINFO_EMAIL         = "Email";
  public static final String PT_USERINFO_IMUSER        = "IMUser";
  public static final String PT_USERINFO_PHONE         = "Phone";
  public static final String PT_USERINFO_EMPLOYEEID    = "EmployeeID";
  public static final String PT_USERINFO_DEPARTMENT    = "Department";
  public static final String PT_USERINFO_TITLE         = "Title";
  public static final String PT_USERINFO_ZIPCODE       = "ZipCode";
  public static final String PT_USERINFO_MANAGER       = "Manager";
  /**
   * The profile entries keep a leading underscore in their values, and lookups must match it
   * exactly.
   */
  public static final String PT_USERINFO_PROFILEUSERID      = "_ProfileUserID";
  public static final String PT_USERINFO_PROFILEUSERNAME      = "_ProfileUserName";
  public static final String PT_USERINFO_PROFILEDESCRIPTION      = "_ProfileDescription";
  public static final String PT_USERINFO_PROFILELOGINNAME      = "_ProfileLoginName";
  public static final String PT_USERINFO_PROFILEUNIQUENAME      = "_ProfileUniqueName";
  public static final String PT_USERINFO_PROFILEAUTHNAME      = "_ProfileAuthName";
  public static final String PT_USERINFO_ACCESSINGFROMINTRANET = "AccessingFromIntranet";
  /**
   * Every user information name must also appear in PT_USERINFO_ALL below. That array lists all 17
   * names in declaration order, and a name added here but left out of it is not part of the full
   * list.
   */
  public static final String PT_USERINFO_HOSTPAGEQUERYSTRING = "HostPageQueryString";

  /** all user information names */
  public static final String[] PT_USERINFO_ALL          = new String[] {
  PT_USERINFO_FULLNAME, PT_USERINFO_EMAIL, PT_USERINFO_IMUSER,
  PT_USERINFO_PHONE, PT_USERINFO_EMPLOYEEID, PT_USERINFO_DEPARTMENT,
  PT_USERINFO_TITLE, PT_USERINFO_ZIPCODE,
  PT_USERINFO_MANAGER, PT_USERINFO_PROFILEUSERID, PT_USERINFO_PROFILEUSERNAME,
  PT_USERINFO_PROFILEDESCRIPTION, PT_USERINFO_PROFILELOGINNAME, PT_USERINFO_PROFILEUNIQUENAME,
  PT_USERINFO_PROFILEAUTHNAME,PT_USERINFO_ACCESSINGFROMINTRANET,PT_USERINFO_HOSTPAGEQUERYSTRING };


}
