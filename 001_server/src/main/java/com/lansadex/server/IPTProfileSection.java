/*
 * A profile section object listing its child properties, which GetProperties also returns as a
 * query result.
 */
package com.lansadex.server;

public interface IPTProfileSection extends com.lansadex.server.IPTObject
	{
	Object[] GetChildProperties ();
	void SetChildProperties (Object[] values);
	com.lansadex.server.IPTQueryResult GetProperties();
	}
