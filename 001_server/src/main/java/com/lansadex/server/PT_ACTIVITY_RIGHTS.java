package com.lansadex.server;

/** 
 Constant container class containing values for actvity rights.
 This special meaning of "activity rights" has nothing to do
 with general concept of object rights in the portal system.
 These are the system activities that a user must have the right
 to perform to be able to perform them.
 <p/>See PTSession, PTUtility, PTPersonalizationPortletWrapper, PTAdministrationPortletWrapper and
 PTActivityWrapper
 */
public final class PT_ACTIVITY_RIGHTS
{
    /** The activity that indicates the user has no activity rights.
     */
    public final static int PT_ACTIVITY_RIGHT_NONE=0;
    /** The activity that indicates the user is allowed to create activities. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_ACTIVITIES = 1;
    /** The activity that indicates the user is allowed to create Admin p folders. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_ADMINFOLDERS = 2;
    /** The activity that indicates the user is allowed to create authentication sources. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_AUTHSOURCES = 3;
    /** The activity that indicates the user is allowed to create communities. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_COMMUNITIES = 4;
    /** The activity that indicates the user is allowed to create community infrastructure objects (place).
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_COMMUNITY_INFRASTRUCTURE = 5;
    /** The activity that indicates the user is allowed to create crawlers. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_CRAWLERS = 6;
    /** The activity that indicates the user is allowed to create data sources. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_DATASOURCES = 7;
    /** The activity that indicates the user is allowed to create document types. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_DOCTYPES = 8;
    /** The activity that indicates the user is allowed to create external operations. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_EXTOPERATIONS = 9;
    /** The activity that indicates the user is allowed to create filters. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_FILTERS = 10;
    /** The activity that indicates the user is allowed to create folders. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_FOLDERS = 11;
    /** The activity that indicates the user is allowed to create generics groups. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_GROUPS = 12;
    /** The activity that indicates the user is allowed to create Invitations. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_INVITATIONS = 13;
    /** The activity that indicates the user is allowed to create Jobs. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_JOBS = 14;
    /** The activity that indicates the user is allowed to create Network Searches. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_NETWORKSEARCHES = 15;
    /** The activity that indicates the user is allowed to create Portlets. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_PORTLETS = 16;
    /** The activity that indicates the user is allowed to create webservice infrastructure objects. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_WEBSERVICE_INFRASTRUCTURE = 17;
    /** The activity that indicates the user is allowed to create Profile Sources. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_PROFILESOURCES = 18;
    /** The activity that indicates the user is allowed to create Properties. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_PROPERTIES = 19;
    /** The activity that indicates the user is allowed to create Saved Searches. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_SAVEDSEARCHES = 20;
    /** The activity that indicates the user is allowed to create Sub Portals. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_SUBPORTALS = 21;
    /** The activity that indicates the user is allowed to create taxonomists. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_TAXONOMISTS = 22;
    /** The activity that indicates the user is allowed to create Users. 
     */
    public final static int PT_ACTIVITY_RIGHT_CREATE_USERS = 23;
    /** The activity that indicates the user is allowed to access the administration areas in the portal system. 
     */
    public final static int PT_ACTIVITY_RIGHT_ACCESS_ADMINISTRATION = 30;
    /** The activity that indicates the user is allowed to access the portal administration utilities. 
     */
    public final static int PT_ACTIVITY_RIGHT_ACCESS_UTILITIES = 31;
    /**
     * Activity right that allows edit access to document locations.
     */
    public final static int PT_ACTIVITY_RIGHT_EDIT_DOCUMENT_DIRECTORY = 33;

    /**
     * Activity right that allows users to delegate and revoke activity rights.
     */
    public final static int PT_ACTIVITY_RIGHT_DELEGATE_RIGHTS = 34;
    
    /**
     * Allows users to specify the expertise they are interested in so that BPEL notifications
     * can be generated and case assignment balancing occur automatically.
     */
    public final static int PT_ACTIVITY_RIGHT_SELFSELECTING_EXPERTS = 35;
    
    /**
     * Allows users to submit expert knowledge through the AKU form.
     */
    public final static int PT_ACTIVITY_RIGHT_USE_ADVANCEDDOCSUBMISSION = 37;
    
    /**
     * Values 24 to 29, 32 and 36 are skipped, and numbering resumes here at 38. A new right needs
     * a number not already listed in this class, because two rights with the same value could not
     * be told apart.
     */
    public final static int PT_ACTIVITY_RIGHT_EDIT_USERINFO_MAP = 38;
    
    /**
     * From 37 up to 44 the rights run in consecutive numbers, with no gaps.
     */
    public final static int PT_ACTIVITY_RIGHT_EDIT_PROFILE_LAYOUT = 39;

    /**
     * Each right is a plain number, not a bit flag, so rights cannot be combined with a bitwise
     * OR. For example, 1 | 2 gives 3, which is PT_ACTIVITY_RIGHT_CREATE_AUTHSOURCES.
     */
    public final static int PT_ACTIVITY_RIGHT_EDIT_OWN_PROFILE = 40;

    /**
     * This is a separate value from PT_ACTIVITY_RIGHT_ACCESS_ADMINISTRATION (30) and
     * PT_ACTIVITY_RIGHT_ACCESS_UTILITIES (31). Holding one of those does not add up to this
     * number.
     */
    public final static int PT_ACTIVITY_RIGHT_ACCESS_UNCLASSIFIED_FOLDER = 41;
    
    /**
     * This is one more than the unclassified folder right. The access rights are spread across 30,
     * 31 and 41 to 43, not kept in one block.
     */
    public final static int PT_ACTIVITY_RIGHT_ACCESS_SEARCH_SERVER_TUNING = 42;

	/**
	 * Values from 30 up are access, edit and delegation rights. The create rights use only 1 to
	 * 23.
	 */
	public final static int PT_ACTIVITY_RIGHT_ACCESS_SUBPORTAL_RULES_MANAGER = 43;

	/**
	 * This is the highest value in the class. Unlike several other constant classes here, no
	 * INVALID or MAX constant comes after it to mark the end of the range.
	 */
	public final static int PT_ACTIVITY_RIGHT_PROPAGATE_SECURITY = 44;
}
