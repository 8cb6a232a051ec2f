package com.lansadex.server;

/////////////////////////////////////////////////////////////////////////////
//
//     Server Config Settings
//
/////////////////////////////////////////////////////////////////////////////

public final class PT_SERVER_CONFIG_SETTINGID
{
	/**
	 * Ids are powers of two (1, 2, 4, 8), so any combination of them, such as 6, stays distinct.
	 */
	public final static int PT_SERVERCONFIG_ID						= 1; //String
	// Boolean
	public final static int PT_SERVERCONFIG_ISCACHEABLEID 			= 2; 
	// Long (Corresponding to enum value for Type - PTTypeEnum)
	public final static int PT_SERVERCONFIG_VALUETYPEID				= 4; 
	// Value whose type is given by PT_SERVERCONFIG_VALUETYPEID (above)
	public final static int PT_SERVERCONFIG_VALUEID					= 8; 
}
