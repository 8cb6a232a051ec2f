package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Constant container class that specifies the various authorization types in the system.
 <p/>See PTPortalSecurityManager, PTAuthSource
 */

public final class PT_AUTHTYPES
{
    /** Use to indicate that the authentication source supports the plum tree method for authentication.  This authentication provider is used when users are managed locally (in the LDAP directory) and when the user is authenticated against the Plum Tree provided LDAP server (or proxy) for authentication, which is just an extension of the authentication type PT_AUTHTYPE_EXTENSIBLE.
	 */
    public final static int PT_AUTHTYPE_LANSADEX = 1;
    /** Use to indicate that the authentication source supports the legacy Windows authentication method.Windows only
	 */
    public final static int PT_AUTHTYPE_LEGACYNT = 2;
    /** Use to indicate that the authentication source supports and extensible Plum Tree or MSFT method supported by the extensible provider interface.
	 */
    public final static int PT_AUTHTYPE_EXTENSIBLE = 3;
}
