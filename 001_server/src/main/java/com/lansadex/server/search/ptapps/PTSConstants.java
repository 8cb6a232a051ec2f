package com.lansadex.server.search.ptapps;

/**
 * Constants used by Lansadex search applications.
 */
public class PTSConstants {
    /** Prefix for all Lansadex ObjectTypes */
    public static final String LANSADEX_PREFIX = "com.lansadex";

    /**
     * Prefix reserved for use by the Portal.
     */
    public static final String PORTAL_PREFIX ="com.lansadex.portal";
	
    // KnowledgeDirector
    public static final String PORTAL_KD_PREFIX = PORTAL_PREFIX+".kd";
    /**
     * Derived, e.g. "com.lansadex.portal.kd.18". Changing PORTAL_PREFIX changes every type string
     * built from it.
     */
    public static final String TYPE_KD_DOCUMENTS = PORTAL_KD_PREFIX+".18";
    public static final String TYPE_KD_FOLDERS = PORTAL_KD_PREFIX+".17";

    // Pre-collection-per-type fields for adminrelationships
    public static final String PORTAL_AD_PREFIX = PORTAL_PREFIX + ".ad";
    /**
     * Each admin type is PORTAL_AD_PREFIX plus a dot and a number, e.g. TYPE_USERS is
     * "com.lansadex.portal.ad.1".
     */
    public static final String TYPE_ADMIN_FOLDERS = PORTAL_AD_PREFIX + ".20";
    public static final String TYPE_COMMUNITIES = PORTAL_AD_PREFIX + ".512";
	public static final String TYPE_PAGES = PORTAL_AD_PREFIX + ".514";
    public static final String TYPE_USERS = PORTAL_AD_PREFIX + ".1";
    public static final String TYPE_PORTLETS = PORTAL_AD_PREFIX + ".43";
    /**
     * Compare type strings whole, not with startsWith. "com.lansadex.portal.ad.2" is a string
     * prefix of TYPE_ADMIN_FOLDERS (".20") and TYPE_JOBS (".256").
     */
    public static final String TYPE_GROUPS = PORTAL_AD_PREFIX + ".2";
    public static final String TYPE_AUTHSOURCES = PORTAL_AD_PREFIX + ".3";
    public static final String TYPE_PROFILESOURCES = PORTAL_AD_PREFIX + ".7";
    public static final String TYPE_FILTERS = PORTAL_AD_PREFIX + ".32";
    public static final String TYPE_SNAPSHOT_QUERIES = PORTAL_AD_PREFIX + ".33";
    public static final String TYPE_DATASOURCES = PORTAL_AD_PREFIX + ".35";
    public static final String TYPE_PROPERTIES = PORTAL_AD_PREFIX + ".36";
    public static final String TYPE_DOCUMENT_TYPES = PORTAL_AD_PREFIX + ".37";
    public static final String TYPE_CRAWLERS = PORTAL_AD_PREFIX + ".38";
    public static final String TYPE_INVITATIONS = PORTAL_AD_PREFIX + ".44";
    public static final String TYPE_FEDERATED_PORTALS = PORTAL_AD_PREFIX + ".46";
    public static final String TYPE_REMOTE_SERVERS = PORTAL_AD_PREFIX + ".48";
    public static final String TYPE_COMMUNITY_TEMPLATES = PORTAL_AD_PREFIX + ".54";
    public static final String TYPE_PORTLET_BUNDLES = PORTAL_AD_PREFIX + ".55";
    public static final String TYPE_PAGE_TEMPLATES = PORTAL_AD_PREFIX + ".56";
    public static final String TYPE_WEB_SERVICES = PORTAL_AD_PREFIX + ".47";
    public static final String TYPE_EXTERNAL_OPERATIONS = PORTAL_AD_PREFIX + ".58";
	public static final String TYPE_PORTLET_TEMPLATES = PORTAL_AD_PREFIX + ".61";
    public static final String TYPE_JOBS = PORTAL_AD_PREFIX + ".256"; // TSINFO_CLS_SCHEDULED_TASK_JOBS
    public static final String TYPE_SUBPORTALS = PORTAL_AD_PREFIX + ".8"; // Classically "E_CLS_TSINFO_LINKED_SERVERS"

    /** PropertyIDs below this are considered "intrinsic" and documents with those
     * properties set will not be marked \PropertyManaged -- conversely, documents
     * with propertyIDs equal to/greater than this will be \PropertyManaged in the index.
     */
    public static final int MIN_PROPERTY_ID_FOR_NONINTRINSIC_PROPERTIES = 100;
    /**
     * This is a literal, not built from PORTAL_PREFIX. It equals PORTAL_PREFIX + ".property", and
     * the two must be kept in step by hand.
     */
    public static final String PORTAL_PROPERTY_PREFIX = "com.lansadex.portal.property";

    /**
     * Also a literal beginning with "com.lansadex", so editing LANSADEX_PREFIX does not move it.
     * The same holds for CONTENT_PREFIX.
     */
    public static final String COLLAB_PREFIX = "com.lansadex.collab";
    /**
     * Collab numbering is separate from the admin numbering. TYPE_COLLAB_PROJECTS ("...collab.2")
     * and TYPE_GROUPS ("...ad.2") share a suffix but differ by prefix.
     */
    public static final String TYPE_COLLAB_PROJECTS = COLLAB_PREFIX+".2";
    public static final String TYPE_COLLAB_DOCUMENTS = COLLAB_PREFIX+".3";
    public static final String TYPE_COLLAB_FOLDERS = COLLAB_PREFIX+".4";
    public static final String TYPE_COLLAB_ANNOUNCEMENTS = COLLAB_PREFIX+".5";
    public static final String TYPE_COLLAB_DISCUSSIONS = COLLAB_PREFIX+".6";
    public static final String TYPE_COLLAB_DISCUSSION_MESSAGES = COLLAB_PREFIX+".7";
    public static final String TYPE_COLLAB_TASK_LISTS = COLLAB_PREFIX+".8";
    public static final String TYPE_COLLAB_TASKS = COLLAB_PREFIX+".9";
    public static final String TYPE_COLLAB_EVENTS = COLLAB_PREFIX+".10";
    public static final String TYPE_COLLAB_MILESTONES = COLLAB_PREFIX+".11";

    public static final String CONTENT_PREFIX = "com.lansadex.content";
	/**
	 * The suffix is a word, not a number, giving "com.lansadex.content.item".
	 */
	public static final String TYPE_CONTENT_ITEMS = CONTENT_PREFIX+".item";
    
}
