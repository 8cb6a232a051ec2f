package com.lansadex.server.impl.users.providers;

/**
 * Holds only constant keys; instances carry no state.
 */
public class UserProviderConstants
{

	public UserProviderConstants()
	{
	}
	// property bag keys for LDAP settings
	public static final String PT_PROPBAG_LDAP_SIGNATURE_ATTR = "PTC_SIG_ATTR";
	public static final String PT_PROPBAG_LDAP_DELIMITER = "PTC_DELIMITER";
}
