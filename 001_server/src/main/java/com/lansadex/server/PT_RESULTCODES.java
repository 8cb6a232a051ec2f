/*
 * Holds int result codes split into successes and failures by value. Each success code is zero or
 * positive. Each failure literal has its top bit set, so Java stores it as a negative int, and a
 * sign test can separate failure from success before the exact code is compared. The groups below
 * are only loosely ordered, and some numeric ranges are shared between groups, so the whole class
 * has to be checked when a new value is picked.
 */
package com.lansadex.server;

/////////////////////////////////////////////////////////////////////////////
//
//     Result Codes
//
/////////////////////////////////////////////////////////////////////////////

/**
 * This class represents common failure and success return types.
 */
public final class PT_RESULTCODES
{
	// Successes
	public final static int PT_S_OK = 0;
	/**
	 * PT_S_FALSE is 1, which passes a sign test as success yet differs from PT_S_OK, so a check
	 * for exactly 0 and a sign check give different answers for it.
	 */
	public final static int PT_S_FALSE = 1;
	/**
	 * These values are positive and well above 1; 0x44FF1 is 282609, so a sign test counts all
	 * three as successes.
	 */
	public final static int PT_S_OP_SUCCESSFULLY_COMPLETED = 0x44FF1;
	public final static int PT_S_OP_COMPLETED_WITH_ERRORS = 0x44FF2;
	public final static int PT_S_OP_INTERRUPTED = 0x44FF3;
	
	// Common Failures
	public final static int PT_E_FAIL = 0x80004005;
	/**
	 * Hex literals above 0x7FFFFFFF are legal for int and wrap to negative values; 0x80070057
	 * becomes -2147024809, so comparing against the long literal 0x80070057L, which is positive,
	 * would never match.
	 */
	public final static int PT_E_INVALIDARG = 0x80070057;
	public final static int PT_E_ACCESSDENIED = 0x80070005;
	public final static int PT_E_NOTIMPL = 0x80004001;
	public final static int PT_E_OUTOFMEMORY = 0x8007000E;
	public final static int PT_E_UNEXPECTED = 0x8000FFFF;

	//this tells us when an object is not found
	public final static int PT_E_OBJECTNOTFOUND = 0x80044000;
	
	// Misc Errors
	public final static int PT_E_INVALIDPROPERTYVALUE = 0x80044001;
	/**
	 * No constant in this class uses 0x80044005, and PT_E_INVALIDARGUMENT at 0x80044006 is a
	 * separate value from PT_E_INVALIDARG above, so the two never compare equal.
	 */
	public final static int PT_E_CANNOTEDITREADONLY = 0x80044002;
	public final static int PT_E_NOTINITIALIZED = 0x80044003;
	public final static int PT_E_INVALIDFORMAT = 0x80044004;
	public final static int PT_E_INVALIDARGUMENT = 0x80044006;
	public final static int PT_E_OBJECTLOCKED = 0x80044007;
	public final static int PT_E_OBJECTNOTLOCKED = 0x80044008;
	public final static int PT_E_SESSIONNOTCONNECTED = 0x80044009;
	public final static int PT_E_SESSIONALREADYCONNECTED = 0x8004400A;
	public final static int PT_E_SESSIONNOTAVAILABLE = 0x8004400B;
	public final static int PT_E_NAMENOTUNIQUE = 0x8004400C;
	
	// Card related errors
	public final static int PT_E_CANTDELETEDATASOURCE = 0x80044020;
	/**
	 * This value lies in the 0x800457xx range, away from the rest of this group at 0x8004402x, so
	 * a numeric range check over the group would miss it.
	 */
	public final static int PT_E_CANTDELETEDATASOURCE_DOCS = 0x80045702;
	public final static int PT_E_CANTDELETEINTRINSICS = 0x80044021;
	public final static int PT_E_INSUFFICIENTROLEACCESS = 0x80044022;
	public final static int PT_E_CANTDELETEAUTHSOURCE = 0x80044023;
	
	/**
	 * These two continue the 0x8004402x numbering after PT_E_CANTDELETEAUTHSOURCE.
	 */
	public final static int PT_E_METHODDEPRECATED = 0x80044024;
	public final static int PT_E_CIRCULAR_GROUP_STRUCTURE = 0x80044025;
	
	// Database Errors
	public final static int PT_E_DBERROR = 0x80044100;
	/**
	 * Database codes skip 0x80044102 and 0x80044103.
	 */
	public final static int PT_E_CANNOTCONNECTTODB = 0x80044101;
	public final static int PT_E_DBEXECUTESQL = 0x80044104;
	
	// Filesystem Errors
	public final static int PT_E_FILESYS_CREATE = 0x8004420A;

	// Search Errors
	public final static int PT_E_SEARCH_FAIL = 0x80044301;
	/**
	 * Search codes are not contiguous, but all seven fall between 0x80044301 and 0x80044328.
	 */
	public final static int PT_E_SEARCH_INDEXFAILED = 0x80044303;
	public final static int PT_E_SEARCH_INVALIDSEARCH = 0x80044305;
	
	public final static int PT_E_SEARCH_EMPTY_QUERY = 0x80044320;
	public final static int PT_E_SEARCH_MIDSTRING_WILDCARD = 0x80044321;
	public final static int PT_E_SEARCH_SYNTAX_ERROR = 0x80044327;
	public final static int PT_E_SEARCH_SERVER_CONNECTION = 0x80044328;
	
	// Authentication Errors
	public final static int PT_E_USERNAMENOTFOUND = 0x80044401;
	/**
	 * Authentication codes run from 0x80044401 to 0x80044409 without gaps.
	 */
	public final static int PT_E_PASSWORDINVALID = 0x80044402;
	public final static int PT_E_BADSERVERCONFIG = 0x80044403;	// Improper configuration of auth source
	public final static int PT_E_AUTHSOURCENOTFOUND = 0x80044404;
	public final static int PT_E_ACCOUNTLOCKED = 0x80044405;
	public final static int PT_E_CANNOTLOCKGUESTACCOUNT = 0x80044406;
	public final static int PT_E_INVITATIONEXPIRED = 0x80044407;
	public final static int PT_E_INVITATIONEXHAUSTED = 0x80044408;
	public final static int PT_E_INVITATIONINVALID = 0x80044409;

	// Document Errors
	public final static int PT_E_DOCUMENTNOTFOUND = 0x80044500;
	/**
	 * Document and user codes together run from 0x80044500 to 0x80044504 without a gap.
	 */
	public final static int PT_E_UNKNOWNMODE = 0x80044501;
	public final static int PT_E_UNSUPPORTEDMODE = 0x80044502;
	
	// User Errors
	public final static int PT_E_USERNOTFOUND = 0x80044503;
	public final static int PT_E_USERUNAVAILABLE = 0x80044504;
	
	// Admin console / MyPortal errors
	public final static int PT_E_MYPORTAL_DUPLICATETOPIC = 0x80044630;
	/**
	 * 0x80044631 is unused here; the gadget codes run on to 0x80044636.
	 */
	public final static int PT_E_MYPORTAL_GADGETDISABLED = 0x80044632;
	public final static int PT_E_GADGET_RUNTIME_ERROR = 0x80044633;
	public final static int PT_E_GADGET_TIMEOUT = 0x80044634;
	public final static int PT_E_GADGET_HTTP_ERROR_CODE = 0x80044635;
	public final static int PT_E_GADGET_REDIRECT_OUTSIDE_GATEWAY = 0x80044636;
	/**
	 * These in-use codes run from 0x80045200 to 0x80045205, one value each.
	 */
	public final static int PT_E_REMOTESERVER_IN_USE_WEBSRVC = 0x80045200;
	public final static int PT_E_WEBSERVICE_IN_USE_PORTLET = 0x80045201;
	public final static int PT_E_WEBSERVICE_IN_USE_AUTHSRC = 0x80045202;
	public final static int PT_E_WEBSERVICE_IN_USE_FEDSRCH = 0x80045203;
	public final static int PT_E_WEBSERVICE_IN_USE_DATASOURCE = 0x80045204;
	public final static int PT_E_WEBSERVICE_IN_USE_PROFILESRC = 0x80045205;
	/**
	 * Numeric authentication codes run from 0x80045400 to 0x80045404.
	 */
	public final static int PT_E_NUM_AUTH_INVALID_USERNAME					= 0x80045400;
	public final static int PT_E_NUM_AUTH_INVALID_PASSWORD					= 0x80045401;
	public final static int PT_E_NUM_AUTH_NONNUMERIC_STRING					= 0x80045402;
	public final static int PT_E_NUM_AUTH_DISABLED							= 0x80045403;
	public final static int PT_E_NUM_AUTH_NONUNIQUE_USERNAME 				= 0x80045404;

	public final static int PT_E_COMM_DUPLICATE_PAGETEMPLATE		 		= 0x80045500;
	public final static int PT_E_COMM_DUPLICATE_GADGET_PAGETEMPLATE		 	= 0x80045501;
	public final static int PT_E_COMM_DUPLICATE_GADGET_GADGETBUNDLE		 	= 0x80045503;
	public final static int PT_E_COMM_IN_USE_COMMUNITYTEMPLATE		 	 	= 0x80045504;
	public final static int PT_E_COMM_PAGE_FROM_COMM_TEMP					= 0x80045506;
	/**
	 * This has the same value as PT_E_COMM_PAGE_FROM_COMM_TEMP, so a returned code equal to one
	 * equals the other, and the two cannot both be case labels in one switch.
	 */
	public final static int PT_E_PAGE_NOT_DELETABLE							= 0x80045506;
	public final static int PT_E_MYPAGES_PAGE_DOES_NOT_EXIST				= 0x80045507;
	public final static int PT_E_MYPAGES_NO_PAGES							= 0x80045508;
	public final static int PT_E_COMMUNITY_NO_ACL_ON_PAGE					= 0x80045509;
	public final static int PT_E_COMMUNITY_NO_ACL_ON_ALL_PAGES				= 0x8004550A;

	// Federated Search Errors
	public final static int PT_E_FED_BLANKPORTALNAME = 0x80045600;
	/**
	 * Federated search codes run from 0x80045600 to 0x80045609, and PT_E_USERGROUP_IS_REMOTE
	 * follows at 0x8004560A.
	 */
	public final static int PT_E_FED_BLANKUSERNAME = 0x80045601;
	public final static int PT_E_FED_BLANKSEARCHSTRING = 0x80045602;
	public final static int PT_E_FED_PORTALNOTRECOGNIZED = 0x80045603;
	public final static int PT_E_FED_USERNOTRECOGNIZED = 0x80045604;
	public final static int PT_E_FED_INVALIDPASSWORD = 0x80045605;
	public final static int PT_E_FED_BADADMINPREF = 0x80045606;
	public final static int PT_E_FED_BADUSERPREF = 0x80045607;
	public final static int PT_E_FED_BADUSERINFO = 0x80045608;
	public final static int PT_E_FED_BADHTTPRESPONSE = 0x80045609;
	public final static int PT_E_USERGROUP_IS_REMOTE = 0x8004560A;

	/**
	 * 0x8004560D sits between the first two dynamic rule codes, declared at the end of the class,
	 * and the login codes starting at 0x8004560E.
	 */
	public final static int PT_E_PROPERTY_IN_USE_DGROUP = 0x8004560D;

	// Login failure errors
	public final static int PT_E_LOGIN_FAILED_MUST_CHANGE_PASSWORD           = 0x8004560E;
	/**
	 * Login codes 0x8004560E to 0x80045612, AWS codes 0x80045613 to 0x80045616 and the later
	 * dynamic rule codes share one 0x800456xx range, so a new value there must be checked against
	 * all of these groups.
	 */
	public final static int PT_E_LOGIN_FAILED_ACCOUNT_EXPIRED                = 0x8004560F;
	public final static int PT_E_LOGIN_FAILED_ACCOUNT_LOCKED                 = 0x80045610;
	public final static int PT_E_LOGIN_FAILED_PASSWORD_EXPIRED               = 0x80045611;
	public final static int PT_E_LOGIN_FAILED                                = 0x80045612;

	// AWS authentication source errors
	public final static int PT_E_AWS_FAILED_INVALID_CONFIG                   = 0x80045613;
	public final static int PT_E_AWS_SERVICE_UNREACHABLE                     = 0x80045614;
	public final static int PT_E_AWS_SERVICE_UNAVAILABLE                     = 0x80045615;
	public final static int PT_E_AWS_FAILED                                  = 0x80045616;
	
	// Dynamic Rule validation errors
	public final static int PT_E_DYNAMICRULE_INVALID_OPERATOR = 0x8004560B;
	/**
	 * Dynamic rule codes are split: the first two use 0x8004560B and 0x8004560C, and the last
	 * three resume at 0x80045617 after the AWS codes.
	 */
	public final static int PT_E_DYNAMICRULE_INVALID_PROP_TYPE = 0x8004560C; 
	public final static int PT_E_DYNAMICRULE_INVALID_COMPARISON_VALUE = 0x80045617;
	public final static int PT_E_DYNAMICRULE_INVALID_FILTERITEM_TYPE = 0x80045618;
	public final static int PT_E_DYNAMICRULE_INVALID_PROPERTY = 0x80045619;
}
