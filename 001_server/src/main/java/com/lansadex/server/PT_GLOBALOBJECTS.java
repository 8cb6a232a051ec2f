package com.lansadex.server;

/** Global object identifiers **/
public final class PT_GLOBALOBJECTS
{
	/** Document type mapping table, caching CardType and DocumentType CandelRefIDs * */
	public static final int PT_GLOBAL_DOCUMENTTYPEMAP = 1;

	/** Document property mapping table, caching Property and DocumentProperty CandelRefIDs * */
	public static final int PT_GLOBAL_PROPERTYMAP = 2;

	/** ACL synchronization provider mapping **/
	public static final int PT_GLOBAL_ACLSYNCMAP = 3;

	/** Shared ACL synchronization provider property mapping **/
	public static final int PT_GLOBAL_OBJECTPROPERTYMAP = 4;

	/** Card refresh agent * */
	public static final int PT_GLOBAL_CARD_REFRESH_AGENT = 10;

	/** Catalog search update agent * */
	public static final int PT_GLOBAL_CATALOG_SEARCH_UPDATE_AGENT = 11;

	/** Domain network synchronization agent **/
	public static final int PT_GLOBAL_SYNC_NTUSERS_AGENT = 20;

	/** File Upload agent **/
	public static final int PT_GLOBAL_FILE_UPLOAD_AGENT = 21;

	/** Weekly housekeeping agent for periodic maintenance of db tables * */
	public static final int PT_GLOBAL_WEEKLY_HOUSEKEEPING_AGENT = 22;

	/** Federated search server agent **/
	public static final int PT_GLOBAL_FEDERATED_SEARCH_AGENT = 23;

	/** This item holds the scheduler callback objects classes * */
	public static final int PT_GLOBAL_SCHEDULED_CLASSES = 51;

	/** This item holds the scheduled agents registered with the system * */
	public static final int PT_GLOBAL_SCHEDULED_AGENTS = 52;

	/** Admin Access Provider (global msp settings) * */
	public static final int PT_GLOBAL_SERVERCONFIGSETTINGS = 53;

	/** Activity security manager * */
	public static final int PT_GLOBAL_ACTIVITY_SECURITY_MANAGER = 55;

	/** Migration Manager (system settings) * */
	public static final int PT_GLOBAL_MIGRATION_MANAGER = 56;

	/** String localization manager **/
	public static final int PT_GLOBAL_STRING_LOCALIZATION_MANAGER = 57;

	/** Profile Manager (migration settings) * */
	public static final int PT_GLOBAL_PROFILE_MANAGER = 58;

	/** The my portal facility; this should never be used by name; use CELIBGetMyPortal() */
	public static final int PT_GLOBAL_MYPORTAL = 101;

	/** This item holds the syncronization object **/
	public static final int PT_GLOBAL_LOCKMANAGER = 102;

	/** This item holds the audit manager object **/
	public static final int PT_GLOBAL_AUDITMANAGER = 103;

	/** Holds the instance of the gadget gateway object * */
	public static final int PT_GLOBAL_GADGETGATEWAY = 104;

	/** Dynamic Membership Manager **/
	public static final int PT_GLOBAL_DYNAMIC_MEMBERSHIP_UPDATE_AGENT = 105;

	/** Web downloader session **/
	public static final int PT_GLOBAL_WEB_DOWNLOADER_SESSION = 250;

	/** Test manager **/
	public static final int PT_GLOBAL_TEST_MANAGER = 251;

	/** XUI Service manager **/
	public static final int PT_GLOBAL_XUI_SERVICE_MANAGER = 252;

	/** PTSubmitHelper object. The object is in CELIB because BJBS need to access it. However, the API is not public in any way. 
	 * Do not create your, use it, or use the functions directly. */
	public static final int PT_GLOBAL_SUBMIT_HELPER = 253;

	/** PTWebSubmitHelper object, used by web services that require document authorization without any data to pass in via the authreques object **/
	public static final int PT_GLOBAL_WEB_SUBMIT_HELPER = 254;
}
