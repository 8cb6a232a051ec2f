package com.lansadex.server;

/** session keys allowed to a federated portal provider **/
public final class PT_FEDERATEDPORTALPROVIDER_SESSIONKEYS
{
	/** A shared session key **/
	public static final int PT_FEDERATEDPORTALPROV_SHAREDSESSIONKEY = 0;

	/** The internal session key **/
	public static final int PT_FEDERATEDPORTALPROV_INTERNALSESSIONKEY = 1;
}
