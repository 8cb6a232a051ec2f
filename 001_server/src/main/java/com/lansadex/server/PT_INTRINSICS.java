package com.lansadex.server;

/**
 * Fixed ids for built-in portal objects. The same number is reused across groups, so an id only
 * has meaning alongside the kind of object it names. For example, 1 is the sysadmins group, the
 * sysadmin user and the root folder. These are compile-time constants, so other classes copy the
 * value in when they compile. Changing one means recompiling every class that uses it.
 */
public final class PT_INTRINSICS
{

/** objectID null constant */
public static final int PT_NULL_OBJECTID                      = 0;

/** Portal user group sys admins*/
public static final int PT_USERGROUP_SYSADMINS                =1;
/** Portal user group everyone*/
public static final int PT_USERGROUP_EVERYONE                 =51;
/** Portal user sysadmin*/
public static final int PT_USER_SYSADMIN                      =1;
/** Portal user guest and anonymous user context*/
public static final int PT_USER_GUEST                         =2;
/** Default profile object of a user.
 *  This is also used in the user context for the user session
 */
public static final int PT_USER_DEFAULTPROFILE                =3;

/** Lansadex authentication source. All internal users of the portal belong to this authentication source.
 */
public static final int PT_AUTHSOURCE_LANSADEX               = 1;
/** Legacy Windows NT authentication source. Groups and users of this authentication source are
 *  read from NT Domains.
 */
public static final int PT_AUTHSOURCE_LEGACYNT                = 2;
/** Intra-portal Single sign on authentication source. This authentication source marks users
 *  created from Single sign-on relationships.
 */
public static final int PT_AUTHSOURCE_SSO                      = 3;

 /* Folder object property names. */
 
/** Property name id for the object name property*/ 
public static final int PT_PROPERTY_OBJECTNAME                =1         ;
/** Property name id for the object summary property*/ 
public static final int PT_PROPERTY_OBJECTSUMMARY             =2     ;
/** Property name id for the object created property in GMT*/ 
public static final int PT_PROPERTY_OBJECTCREATED             =3     ;
/** Property name id for the object created property in local time*/ 
public static final int PT_PROPERTY_OBJECTCREATED1            =104   ;
/** Property name id for the last modified property in GMT */ 	
public static final int PT_PROPERTY_OBJECTLASTMODIFIED        =4  ;
/** Property name id for the object document URL property*/ 
public static final int PT_PROPERTY_DOCUMENTURL               =5          ;
/** Property name id for the document type property*/
public static final int PT_PROPERTY_DOCUMENTTYPEID            =6   ;
/** Property name id for the object image REF property*/    
public static final int PT_PROPERTY_OBJECTIMAGEUUID           =7    ;
/** Property name id for the content language property*/    
public static final int PT_PROPERTY_CONTENTLANGUAGE           =8   ;
/** Property name id for the crawler tag property*/    

public static final int PT_PROPERTY_CRAWLERTAG                =9             ;
/** Property name id for the name index property*/    
public static final int PT_PROPERTY_NAMEINDEX                 =     10  ;
/** Property name id for the folder level property*/    
public static final int PT_PROPERTY_FOLDERLEVEL               =    11   ;
/** Property name id for the e-mail property of a user object. */
public static final int PT_PROPERTY_EMAIL                = 26;
/** Property name id for the text content property of the uploaded file in bytes*/    
public static final int PT_PROPERTY_TEXTCONTENT               = 50           ;
/** Property name id for the object ID property*/    
public static final int PT_PROPERTY_OBJECTID                  =    51      ;
/** Property name id for the search score property*/    
public static final int PT_PROPERTY_SEARCHSCORE               =    52      ;
/** Property name id for the object image URL property*/    
public static final int PT_PROPERTY_OBJECTIMAGEURL            =   53        ;
/** Property name id for the object result type property*/    
public static final int PT_PROPERTY_OBJECTRESULTTYPE         =    54      ;



/** Property name id for the class ID property*/    
public static final int PT_PROPERTY_CLASSID                  =       56    ;
/** Property name id for the provider clsid  property*/    
public static final int PT_PROPERTY_PROVIDERCLSID             =      57   ;
/** Property name id for the folder path property*/    
public static final int PT_PROPERTY_FOLDERPATH                 =     58    ;
/** Property name id for the default data source property*/    
public static final int PT_PROPERTY_DEFAULTDATASOURCE         =       60  ;
/** Property name id for the upload Document Server property*/    
public static final int PT_PROPERTY_UPLOAD_DUSERVER            =      61   ;
/** Property name id for the upload DUID property*/    
public static final int PT_PROPERTY_UPLOAD_DUID               =        62    ;

/* Related-resource relationship names. */
public static final int PT_RELATED_RESOURCE_COMMUNITIES       =   71       ;
/**
 * Related-resource ids run from 71 to 75 with no gaps. A new one should take a value that no other
 * id in this class already uses.
 */
public static final int PT_RELATED_RESOURCE_FOLDERS            =  72;
public static final int PT_RELATED_RESOURCE_GADGETS           =   73;
public static final int PT_RELATED_RESOURCE_EXPERTS            =  74;
public static final int PT_RELATED_RESOURCE_CONTENT_MANAGERS   =  75;

/* Snapshot relationship names */
public static final int PT_SNAPSHOT_QUERY_REFERENCE            =  80;

/* Gadgets */
public static final int PT_GADGET_SAVEDSEARCHES                =   1;
/**
 * Gadget ids 1 to 5 overlap many other ids in this class. Only the gadget context tells them
 * apart.
 */
public static final int PT_GADGET_FOLDERS                      =   2;
public static final int PT_GADGET_LOGIN                        =   3;
public static final int PT_GADGET_SEARCH                       =   4;
public static final int PT_GADGET_COMMUNITYLINKS               =   5;

/** Portal special folder object IDs*/
public static final int PT_FOLDER_ROOTFOLDER                 =     1   ;
/** Unclassified cards folder */
public static final int PT_FOLDER_UNCLASSIFIEDCARDS          =     2   ;


/** Portal admin folders. */
public static final int PT_ADMIN_FOLDER_ROOTFOLDER                 =  1  ;
/**
 * Admin folder ids are grouped by meaning, not declared in numeric order. Check the whole list for
 * a clash before adding an id.
 */
public static final int PT_ADMIN_FOLDER_UNCLASSIFIEDOBJECTS        =  2  ;
public static final int PT_ADMIN_FOLDER_DEFAULTPROFILES            =  3  ;
public static final int PT_ADMIN_FOLDER_PROFILELAYOUT              =  4  ;
public static final int PT_ADMIN_FOLDER_SUBPORTALOBJECTS           =  5  ;
public static final int PT_ADMIN_FOLDER_INTRINSICOPS               =  6  ;
public static final int PT_ADMIN_FOLDER_PROFILECOMMUNITY           =  7  ;
public static final int PT_ADMIN_FOLDER_DEFAULTSUBPORTAL           =  8  ;
public static final int PT_ADMIN_FOLDER_PAGE_LAYOUTS               =  9  ;
public static final int PT_ADMIN_FOLDER_BASE_PAGE_LAYOUTS          =  10  ;
/**
 * 15 is declared between 10 and 11. 16 comes after 11, and 24, 25 and 29 follow 14. Ids 17 to 23
 * and 26 to 28 are not used by this group.
 */
public static final int PT_ADMIN_FOLDER_PROFILE_PAGE_LAYOUTS       =  15  ;
public static final int PT_ADMIN_FOLDER_PORTLET_LAYOUTS            =  11 ;
public static final int PT_ADMIN_FOLDER_COMMUNITY_SELECTION_LAYOUTS=  16 ;
public static final int PT_ADMIN_FOLDER_KNOWLEDGE_DIRECTORY_LAYOUTS=  12 ;
public static final int PT_ADMIN_FOLDER_SEARCH_RESULTS_LAYOUTS     =  13 ;
public static final int PT_ADMIN_FOLDER_PORTLET_SELECTION_LAYOUTS  =  14 ;
public static final int PT_ADMIN_FOLDER_LOGIN_PAGE_LAYOUTS        =  24 ;
public static final int PT_ADMIN_FOLDER_MYACCOUNT_PAGE_LAYOUTS    =  25 ;
public static final int PT_ADMIN_FOLDER_ERROR_PAGE_LAYOUTS        =  29 ;


/* Server objects IDs */
public static final int PT_SYSTEMMAINTENANCE_JOBID            =   1;
/**
 * Job ids are 1, 2, 3 and 8. Ids 4 to 7 are unused here.
 */
public static final int PT_WEEKLYHOUSEKEEPING_JOBID           =   2;
public static final int PT_AUDITLOGMANAGEMENT_JOBID           =   3;
public static final int PT_BULKSUBSCRIBE_JOBID                =   8;


/* Command IDs */
public static final int PT_EXTOP_BULKSUBSCRIBE                = 102;


/* Template object IDs */
public static final int PT_BLANK_COMMUNITYTEMPLATEID          =  1;
/**
 * The blank community template, the blank page template and the sysadmin user all share the value
 * 1. They differ only by object kind.
 */
public static final int PT_PROFILE_COMMUNITY               =  2;
public static final int PT_BLANK_PAGETEMPLATEID               =  1;

/* Page object instances */
public static final int PT_PAGE_GENERALINFORMATION           = 1;
/**
 * Page ids are sparse: 1, 51 and 52.
 */
public static final int PT_PAGE_GLOBAL                       = 51;
public static final int PT_PAGE_DIAGNOSTIC                   = 52;

/* Fixed Page sections objects */
public static final int PT_PROFILE_PAGE_CREDENTIAL_VAULT = 1;

/* management settings properties' IDs */
public static final int PT_OWNER_ID = 109;

/** Webservice user Context page base layout ID */
public static final int PT_WEBSERVICE_BASE_PAGE_LAYOUT        = 40;
/** Webservice user Context page portlet default layout ID */
public static final int PT_WEBSERVICE_DEFAULT_PORTLET_LAYOUT  = 41;
/** Webservice user Context page knowledge directory layout ID */
public static final int PT_WEBSERVICE_KNOWLEDGE_DIRECTORY_LAYOUT = 42;
/** Webservice user Context page search results layout ID */
public static final int PT_WEBSERVICE_SEARCH_RESULTS_LAYOUT      = 43;
/** Webservice user Context page portlet selection layout ID */
public static final int PT_WEBSERVICE_PORTLET_SELECTION_LAYOUT   = 44;
/** Webservice user Context page profile layout ID */
public static final int PT_WEBSERVICE_PROFILE_PAGE_LAYOUT        = 45;
/** Webservice user Context page login page layout ID */
public static final int PT_WEBSERVICE_LOGIN_PAGE_LAYOUT          = 46;
/** Webservice user Context page my account page layout ID */
public static final int PT_WEBSERVICE_MYACCOUNT_PAGE_LAYOUT      = 48;
/** Webservice user Context page error page layout ID */
public static final int PT_WEBSERVICE_ERROR_PAGE_LAYOUT      	= 49;
/** Webservice user Context page community selection layout ID */
public static final int PT_WEBSERVICE_COMMUNITY_SELECTION_LAYOUT = 28;

/** Webservice remote server object ID*/
public static final int PT_REMOTE_SERVER_IMAGESERVER = 30;

}
