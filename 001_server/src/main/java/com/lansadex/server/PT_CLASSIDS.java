package com.lansadex.server;

/** 
 Constant container class that defines the class IDs used in the system.
 <p/>See PTObjManager, PTClassBase
 */

public final class PT_CLASSIDS
{
    /** This is the class ID for core global objects.
	 */
    public final static int PT_GLOBALOBJECT_ID							= 0x00000000;
    /** This is the class ID for users.
	 */
    public final static int PT_USER_ID									= PT_GLOBALOBJECT_ID + 0x00000001;
    /** This is the class ID for user groups.
	 */
    public final static int PT_USERGROUP_ID								= PT_GLOBALOBJECT_ID + 0x00000002;
    /** This is the class ID for authentication sources.
	 */
    public final static int PT_AUTHSOURCE_ID							= PT_GLOBALOBJECT_ID + 0x00000003;
    /** This is the class ID for synchronization agents.
	 */
    public final static int PT_SYNCAGENT_ID								= PT_GLOBALOBJECT_ID + 0x00000005;
    /** This is the class ID for activities.
	 */
    public final static int PT_ACTIVITY_ID								= PT_GLOBALOBJECT_ID + 0x00000006;
    /** This is the class ID for profile sources.
	 */
    public final static int PT_PROFILESOURCE_ID							= PT_GLOBALOBJECT_ID + 0x00000007;
    /** This is the class ID used for a sub portal.
	 */
    public final static int PT_SUBPORTAL_ID								= PT_GLOBALOBJECT_ID + 0x00000008;
    /** This is the class ID used for global objects saved into the catalog registry.
	 */
    public final static int PT_CATALOG_ID								= PT_GLOBALOBJECT_ID + 0x00000010;
    /** This is the class ID used for a catalog folder.
	 */
    public final static int PT_CATALOGFOLDER_ID							= PT_GLOBALOBJECT_ID + 0x00000011;
    /** This is the class ID used for a catalog card.
	 */
    public final static int PT_CATALOGCARD_ID							= PT_GLOBALOBJECT_ID + 0x00000012;
    /** This is the ID used to load the global objects from the new category catalogs.  You cannot create this class, but you might need to use this if you query or load a category.
	 */
    public final static int PT_ADMIN_CATALOG_ID							= PT_GLOBALOBJECT_ID + 0x00000013;
    /** This is the ID used to load the global objects from the new category folders.  You cannot create this class, but you might need to use this if you query or load a category folder.
	 */
    public final static int PT_ADMIN_FOLDER_ID							= PT_GLOBALOBJECT_ID + 0x00000014;
    /** You cannot CREATE this class.  This is the class ID returned when you load a filter with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTFilter.
	 */
    public final static int PT_FILTER_ID								= PT_GLOBALOBJECT_ID + 0x00000020;
    /** You cannot CREATE this class.  This is the class ID returned when you load a saved search with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTSavedSearch.
	 */
    public final static int PT_SAVEDSEARCH_ID							= PT_GLOBALOBJECT_ID + 0x00000021;
    /** You cannot CREATE this class.  This is the class ID used for a network data source returned when you load a data source with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTDataSource.
	 */
    public final static int PT_DATASOURCE_ID							= PT_GLOBALOBJECT_ID + 0x00000023;
    /** You cannot CREATE this class.  This is the class ID returned when you load a property with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTProperty.
	 */
    public final static int PT_PROPERTY_ID								= PT_GLOBALOBJECT_ID + 0x00000024;
    /** You cannot CREATE this class.  This is the class ID returned when you load a document type with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTDocumentType.
	 */
    public final static int PT_DOCUMENTTYPE_ID							= PT_GLOBALOBJECT_ID + 0x00000025;
    /** You cannot CREATE this class.  This is the class ID returned when you load a crawler with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTCrawler.
	 */
    public final static int PT_CRAWLER_ID								= PT_GLOBALOBJECT_ID + 0x00000026;
    /** You cannot CREATE this class. This is the class ID returned when you load a document type map with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTDocTypeMap.
	 */
    public final static int PT_DOCUMENTTYPEMAP_ID						= PT_GLOBALOBJECT_ID + 0x00000027;
    /** Use this ID to load an object with PTObjManager.Load. You cannot create this class.  This is the class ID returned when you load a propertyMap with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTPropertyMapPM.
	 */
    public final static int PT_PROPERTYMAP_ID							= PT_GLOBALOBJECT_ID + 0x00000028;
    /** You cannot CREATE this class.  This is the class ID returned when you load a taxonomist data source with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTTaxonomist.
	 */
    public final static int PT_TAXONOMIST_ID							= PT_GLOBALOBJECT_ID + 0x0000002A;
    /** You cannot CREATE this class.  This is the class ID returned when you load a gadget with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTGadgetBasePM.
	 */
    public final static int PT_GADGET_ID								= PT_GLOBALOBJECT_ID + 0x0000002B;
    /** You cannot CREATE this class.  This is the class ID returned when you load an invitation with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTInvitationPM.
	 */
    public final static int PT_INVITATION_ID							= PT_GLOBALOBJECT_ID + 0x0000002C;
    /** You cannot CREATE this class.  This is the class ID returned when you load an ACL Sync Map with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTACLMappingSync.
	 */
    public final static int PT_ACLSYNCMAP_ID							= PT_GLOBALOBJECT_ID + 0x0000002D;
    /** You cannot CREATE this class.  This is the class ID returned when you load a federated portal with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTFederatedPortalPM.
	 */
    public final static int PT_FEDERATEDPORTAL_ID						= PT_GLOBALOBJECT_ID + 0x0000002E;
    /** You cannot CREATE this class.  This is the class ID returned when you load a web services with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTWebServicePM.
	 */
    public final static int PT_WEBSERVICE_ID							= PT_GLOBALOBJECT_ID + 0x0000002F;
    /** You cannot CREATE this class.  This is the class ID returned when you load a gadget server with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTGadgetContentServerPM.
	 */
    public final static int PT_GADGETCONTENTSERVER_ID					= PT_GLOBALOBJECT_ID + 0x00000030;
    /*
     * This is the class ID used for global objects saved about audit messages such as usage reports.
     */
    public final static int PT_AUDITMSGS_ID								= PT_GLOBALOBJECT_ID + 0x00000032;
    

    /** You cannot CREATE this class.  This is the class ID returned when you load a user interface configuration object with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTUserInterfacePM.
	 */
    public final static int PT_USERINTERFACE_ID							= PT_GLOBALOBJECT_ID + 0x00000035;
    /** You cannot CREATE this class.  This is the class ID returned when you load a community template configuration object with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the PTCommunityTemplatePM.
	 */
    public final static int PT_COMMUNITYTEMPLATE_ID						= PT_GLOBALOBJECT_ID + 0x00000036;
    
    /**
     * ID for gadget bundle objects. Always in the portal someplace, used to associate a
     * gadget bundle with a container. This concept is what previously was  offering group
     * packaging. Pages are no longer associated to gadget bundles, but instead to page templates.
     */
    public final static int PT_GADGETBUNDLE_ID							= PT_GLOBALOBJECT_ID + 0x00000037;
    /**
     * ID for page templates
     */
    public final static int PT_PAGETEMPLATE_ID							= PT_GLOBALOBJECT_ID + 0x00000038;
    /**
     * ID for Default page property matrices
     */
    public final static int PT_DEFAULTPAGE_ID							= PT_GLOBALOBJECT_ID + 0x00000039;
    /**
     * ID for external operations property matrices
     */
    public final static int PT_EXTOPERATION_ID							= PT_GLOBALOBJECT_ID + 0x0000003A;
    /**
     * ID for profile page templates
     */
    public final static int PT_PROFILEPAGE_ID							= PT_GLOBALOBJECT_ID + 0x0000003B;
    /**
     * ID for profile section templates (the sections on extended user info pages)
     */
    public final static int PT_PROFILESECTION_ID						= PT_GLOBALOBJECT_ID + 0x0000003C;
    /**
     * ID for gadget templates used to contain gadgets on an extended user info page.
     */
    public final static int PT_GADGETTEMPLATE_ID						= PT_GLOBALOBJECT_ID + 0x0000003D;
    
    /**
     * ID for jobs.
     */
    public final static int PT_JOB_ID									= 0x00000100;
    /**
     * ID for schedules.
     */
    public final static int PT_SCHEDULE_ID								= 0x00000101;
    
    
    /**
     * ID for communities.
     */
    public final static int PT_COMMUNITY_ID								= 0x00000200;
    /** You cannot CREATE this class.  This is the class ID returned when you load a personal page folder with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the folder returned by PTPage.getPagesFolder.
	 */
    public final static int PT_PERSONALPAGES_ID							= PT_USERGROUP_ID + 0x00000200;
    /** This is the class ID returned when you load a community pages folder with PTObjManager.load or PTObjManager.loadGroup using the PTClassBase.id() of the folder returned by PTCommunity.getPagesFolder.
	 */
    public final static int PT_COMMUNITYPAGES_ID						= PT_USERGROUP_ID + 0x00000200;
    
    /**
     * This is the class ID used for a single user page in the user interface for the portal.
     * This is used internally to get the CMS based property administration for a page at runtime, but will not appear in the user
     * interface.
     * You cannot CREATE this class.  This is the class ID used internally to manage the CMS and not for direct API use.
     */
    public final static int PT_PAGE_ID									= PT_USERGROUP_ID + 0x00000200;
    
    /** You cannot CREATE this class.  This is the class ID used internally to attach a folder to a page or community.  This is the class ID of the folder returned by PTPage.getPagesFolder() or PTCommunity.getPagesFolder() when the page or community is loaded.
	 */
    public final static int PT_SITEMAPFOLDER_ID							= PT_USERGROUP_ID + 0x00000201; 
    /** You cannot CREATE this class.  This is the class ID used internally to attach a portlet instance to the site map.  This is the class ID of objects return by methods such as PTPage or community.query(PTSiteMapQuery...).
	 */
    public final static int PT_SITEMAPLINK_ID							= PT_USERGROUP_ID + 0x00000202;
    /** You cannot CREATE this class.  This is used internally for portlets that are not installed into the server but still might appear on the site map.
	 */
    public final static int PT_SITEMAPWEBLINK_ID						= PT_USERGROUP_ID + 0x00000203;
    /** This is the class ID used internally in the screen planner and the organization tab
	 *@hidden
	 */
    public final static int PT_MYPAGESCONTAINER_ID						= PT_USERGROUP_ID + 0x00000204;
    /** You cannot CREATE this class.  This is used as the class ID of all expression classes such as PTSubAndExpression.
	 */
    public final static int PT_EXPRESSION_ID							= PT_USERGROUP_ID + 0x00000205;
    /** You cannot CREATE this class.  This is internal use only.
	 */
    public final static int PT_GUESTLOGIN_ID							= PT_USERGROUP_ID + 0x00000206;
    
    /**
	 * ID for search log reports.
	 */
    public final static int PT_SEARCHLOGREPORT_ID						= 0x00000258;
    
	/**
	 * ID for job log instances.
	 */
    public final static int PT_JOBLOGINSTANCE_ID						= PT_SEARCHLOGREPORT_ID + 0x00000001;
    /**
	 * ID for crawl engine instances.
	 */
    public final static int PT_CRAWLENGINEINSTANCE_ID					= PT_SEARCHLOGREPORT_ID + 0x00000002;
    
    /**
     * Card refresh groups hold the card refresh settings
     */
    public final static int PT_CARDREFRESHGROUP_ID						= 0x00010000 + 0x00000000;
    
    /**
     * Constant used to indicate that the class ID is the desired search update.
     */
    public final static int PT_SEARCHUPDATE_CLASSID						= 0x00001000;
    /**
     * Constant used to indicate that the class ID is a weekly housekeeping update.
     */
    public final static int PT_WEEKLYHOUSEKEEPING_CLASSID				= 0x00001001;
}
