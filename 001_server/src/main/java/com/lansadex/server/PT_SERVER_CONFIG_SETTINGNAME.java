/*
 * Assigns fixed integer ids to the server configuration settings, grouped by area under the block
 * comments. Most ids are unique, but the query, indexing and failover host and port constants are
 * aliases of the search cluster ids 79 and 80, so they all name the same two settings. The values
 * 26 to 29, 51 and 52 belong to no constant.
 */
package com.lansadex.server;

public final class PT_SERVER_CONFIG_SETTINGNAME
{
/** 
 * Lansadex Settings 
 */
public static final int PT_SETTINGNAME_LANSADEX_INSTALL_PATH = 1;
public static final int PT_SETTINGNAME_LANSADEX_WEBSERVER_URL = 2;
public static final int PT_SETTINGNAME_LANSADEX_DISPLAYFILESDIRECTORY_URL = 3;
public static final int PT_SETTINGNAME_LANSADEX_OPENFEDERATEDSEARCH_URL = 4;

/** 
 * Search Settings 
 */
public static final int PT_SETTINGNAME_CARDS_FULLTEXT_COLLECTION_PATH = 5;
public static final int PT_SETTINGNAME_CARDS_PROPSRCH_COLLECTION_PATH = 6;
public static final int PT_SETTINGNAME_FOLDERS_PROPSRCH_COLLECTION_PATH = 7;
public static final int PT_SETTINGNAME_IMAGE_FILES_PATH = 8;
public static final int PT_SETTINGNAME_ISSUES_PATH = 9;

/** 
 * User Account Settings
 */
public static final int PT_SETTINGNAME_ALLOW_NEW_USER_CREATION_TO_ALL = 10;
public static final int PT_SETTINGNAME_USERACCOUNT_BADLOGONMINUTES = 11;
public static final int PT_SETTINGNAME_USERACCOUNT_BADLOGONATTEMPTS = 12;
public static final int PT_SETTINGNAME_USERACCOUNT_LOCKMINUTES = 13;
public static final int PT_SETTINGNAME_USERACCOUNT_ENABLELOCKING = 14;

/**
 * Job Settings
 */
public static final int PT_SETTINGNAME_JOB_LOG_EXPIRATION_PERIOD = 15;

/**
 * Auditing settings
 */
public static final int PT_SETTINGNAME_AUDIT_CONFIG = 16;
public static final int PT_SETTINGNAME_AUDIT_ARCHIVE_PATH = 17;
public static final int PT_SETTINGNAME_AUDIT_DAYS_IN_DB = 18;
public static final int PT_SETTINGNAME_AUDIT_DAYS_IN_ARCHIVE = 19;

/**
 * Legacy Compatibility Settings
 */
public static final int PT_SETTINGNAME_ENABLE_LEGACY_MYPORTAL_ACCESS = 20;

/** 
 * Indexing Settings
 */
public static final int PT_SETTINGNAME_ENABLE_CENTRALIZED_INDEXING = 21;
public static final int PT_SETTINGNAME_CENTRALIZED_INDEXING_UNC_TEMP_PATH = 22;
public static final int PT_SETTINGNAME_CENTRALIZED_INDEXING_LOCAL_TEMP_PATH = 23;
public static final int PT_SETTINGNAME_CENTRALIZED_INDEXING_INDEX_TIMEOUT = 24;
/**
 * The indexing ids end at 25, and numbering starts again at 30 with the search block, so 26 to 29
 * are left unassigned.
 */
public static final int PT_SETTINGNAME_CENTRALIZED_INDEXING_DELETE_TIMEOUT = 25;  

/*
 * Search related settings
 */
public static final int PT_SEARCH_CLUSTER_HOST_NAME = 79;
/**
 * 79 and 80 lie above the 30 to 78 range of the ids declared after them, so the cluster host name
 * and port hold the two highest real setting ids.
 */
public static final int PT_SEARCH_CLUSTER_HOST_PORT = 80;
/**
 * The query host name and port reuse the cluster ids instead of having their own, so reading or
 * writing PT_SEARCH_QUERY_HOST_NAME reaches setting 79, the same one as
 * PT_SEARCH_CLUSTER_HOST_NAME.
 */
public static final int PT_SEARCH_QUERY_HOST_NAME = PT_SEARCH_CLUSTER_HOST_NAME;
public static final int PT_SEARCH_QUERY_PORT_NUMBER = PT_SEARCH_CLUSTER_HOST_PORT;
/**
 * The indexing host and port are also aliases of 79 and 80, so a switch over these constants
 * cannot list cluster, query and indexing cases side by side, because Java rejects duplicate case
 * labels.
 */
public static final int PT_SEARCH_INDEXING_HOST_NAME = PT_SEARCH_CLUSTER_HOST_NAME;
public static final int PT_SEARCH_INDEXING_PORT_NUMBER = PT_SEARCH_CLUSTER_HOST_PORT;
/**
 * The other search ids run without gaps from 30 to 38.
 */
public static final int PT_SEARCH_DEFAULT_FIELD_ALIAS = 30;
public static final int PT_SEARCH_ALLOW_THESAURUS = 31;
public static final int PT_SEARCH_BULK_IMPORT_SIZE = 32;
public static final int PT_SEARCH_DOCUMENT_SUMMARY_SIZE = 33;
public static final int PT_SEARCH_KWIC_WINDOW_SIZE = 34;
public static final int PT_SEARCH_MAX_NUM_KWICS = 35;
public static final int PT_SEARCH_BULK_IMPORT_BYTE_LIMIT = 36;
public static final int PT_SEARCH_ENCODED_DOCUMENT_BYTE_LIMIT = 37;
public static final int PT_SEARCH_CONTENT_TERM_LIMIT = 38;

/*
 * Defaults
 */
public static final int PT_SETTINGNAME_DEFAULT_LOCALE = 39;
public static final int PT_SETTINGNAME_DEFAULT_TIMEZONE = 40;
public static final int PT_SETTINGNAME_DEFAULT_CHARSET = 41;

/*
 * Numeric Auth.
 */
public static final int PT_SETTINGNAME_NAMING_AUTHORITY = 42;
public static final int PT_SETTINGNAME_NUMERIC_AUTH = 43;
public static final int PT_SETTINGNAME_AUTOASSIGNNUMERICAUTH = 44;

/**
 * Portal Variables
 */
public static final int PT_SCHEMA_VERSION = 45;
public static final int PT_NODE_ID = 46;
public static final int PT_GLOBAL_DEPLOYMENT_NODE_TYPE = 47;
public static final int PT_DATABASE_TYPE = 48;

/* Prefix for Paths */
public static final int PT_STATE_FILES_PATH = 49;
public static final int PT_SETTINGNAME_PROPBAG_FILES_PATH = 50;

/* UI Settings*/
public static final int PT_SEARCH_FAILOVER_QUERY_HOST_NAME  = PT_SEARCH_CLUSTER_HOST_NAME;
public static final int PT_SEARCH_FAILOVER_QUERY_PORT_NUMBER = PT_SEARCH_CLUSTER_HOST_PORT;
public static final int PT_SEARCH_UPDATE_REQUEST_SIZE = 53;

/**
 * Directory ids 54 to 61 run in order, while PT_DIRECTORY_BROWSEBY, PT_DIRECTORY_PROP_COLUMNS and
 * PT_DIRECTORY_DEFAULT_DOCTYPE sit further down at 66, 68 and 71.
 */
public static final int PT_DIRECTORY_NUM_FOLDERS_PER_PAGE = 54;
public static final int PT_DIRECTORY_FOLD_DESC_TYPE = 55;
public static final int PT_DIRECTORY_NUM_SUB_SUB_FOLDERS = 56;
public static final int PT_DIRECTORY_NUM_FOLD_COLUMNS = 57;
public static final int PT_DIRECTORY_NUM_DOCS_PER_PAGE = 58;
public static final int PT_DIRECTORY_DOC_DESC_TYPE = 59;
public static final int PT_DIRECTORY_NUM_DOC_COLUMNS = 60;
public static final int PT_DIRECTORY_PLACE_RELATED_RESOURCE = 61;

public static final int PT_SETTINGNAME_PORTAL_UUID = 62;

/**
 * From 62 to 78 each id is exactly one above the one before it, each is declared once, and none is
 * an alias.
 */
public static final int PT_SETTINGNAME_LANSADEX_SOAPAPI_URL = 63;
public static final int PT_SETTINGNAME_LANSADEX_ENDUSEROBJECTCACHE_TIMEOUTSECONDS = 64;

public static final int PT_TOKEN_PASSWORD = 65;
public static final int PT_DIRECTORY_BROWSEBY = 66;
public static final int PT_SEARCH_INDEX_COMMUNITY_USER_MEMBERS = 67; 
public static final int PT_DIRECTORY_PROP_COLUMNS = 68; 
public static final int PT_SETTINGNAME_LANSADEX_COLLAB_SERVER_INSTALLED = 69;
public static final int PT_SETTINGNAME_LANSADEX_CONTENT_SERVER_INSTALLED = 70;
public static final int PT_DIRECTORY_DEFAULT_DOCTYPE = 71;

public static final int PT_SEARCH_ALLOW_SPELLCHECK = 72;

// Used for true synchronous indexing
public static final int PT_ADMIN_SYNCHRONOUS_INDEXING = 73;

public static final int PT_SETTINGNAME_INVITE_CIPHER_KEY = 74;

public static final int PT_SETTINGNAME_ENABLE_DEBUG_SUBPORTAL_RULES_MODE = 75;
public static final int PT_CONTENT_SNAPSHOT_PORTLET_MODE = 76;
public static final int PT_SNAPSHOT_QUERY_RESULTS_FACTOR = 77;
public static final int PT_SETTINGNAME_ENABLE_DEBUG_PORTLET_ERRORS_MODE = 78;

/**
 * 81 is one above the largest id, 80, so it matches no setting declared here.
 */
public static final int PT_SETTINGNAME_INVALID = 81;
}
