package com.lansadex.server;

/** 
 Constant container class that specifies synchronization modes that are used when calling specific methods of PTAuthenticationProviderCategory.
	<p/>See PTAuthenticationProviderCategory
*/
 
public final class PT_AUTHSOURCE_SUPPORTSSYNCMODES
{
	/** Use to indicate that the authentication source supports both authentication and synchronization.
	*/
	public final static int PT_AUTHSOURCESUPPORTSSYNCMODE_BOTH = 1;
	/** Use to indicate that the authentication source supports authentication only.
	*/
	public final static int PT_AUTHSOURCESUPPORTSSYNCMODE_AUTHONLY = 2;
	/** Use to indicate that the authentication source supports account linking only.
	*/
	public final static int PT_AUTHSOURCESUPPORTSSYNCMODE_SYNCONLY = 3;
}
