package com.lansadex.server;

// the class to hold the server context settings
public final class PT_SERVERCONTEXT_SETTINGS 
{
	// Enables or disables automatic ACL name uniquifying on collab site. You will get the following
	// error if this is not enabled and you try to duplicate the name of an ACL: PT_E_ACLNAMENOTUNIQUE.
	
	public final static int PT_SERVERCONTEXT_AUTOUNIQUENAMING		= 1;  // Bool
	
	// this a RO option which can be checked to see if the ACLs have any duplicate stuff that needs cleaning up
	
	public final static int PT_SERVERCONTEXT_DIRTYACL				= 3;  // Bool
	
	// string RO. this is the recorded UUID of the Portal
	
	public final static int PT_SERVERCONTEXT_UUID                   = 4;  // string

	// string RO. this is the recorded VERSION.SPNUMBER.BUILDNUMBER
	
	public final static int PT_SERVERCONTEXT_VERSION				= 5;  // string

}
