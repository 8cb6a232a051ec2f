package com.lansadex.server;

/** 
 Some messages can be audited or logged.  These types are used by PTUtility.setAuditType to specify special audit events.  These have nothing to do with the audit event types in PTAudit.  They simplify the coding in the SDK.  These types are supported and valid in the SDK and TCS.
	<p/>See PTUtility, PTAudit
*/
public final class PT_AUDIT_TYPES
{
	/** Enable or disable tracking of object change based events from TCS
	*/
	public final static int PT_AUDIT_OBJECT_CHANGE = 1;
	/** Enable or disable tracking of global configuration change events from TCS
	*/
	public final static int PT_AUDIT_GLOBAL_CHANGE = 2;
	/** Enable or disable tracking of security change events such as user changes from TCS
	*/
	public final static int PT_AUDIT_SECURITY_CHANGE = 4;
	/** Enable or disable tracking of user login changes from TCS
	*/
	public final static int PT_AUDIT_LOGIN = 8;
	/** Enable or disable tracking of deletion of objects events from TCS
	*/
	public final static int PT_AUDIT_OBJECT_DELETION = 16;
	/** Enable or disable tracking of locked account events from TCS
	*/
	public final static int PT_AUDIT_LOCKED_ACCOUNT = 32;
}
