/*
 * A profile page object holding its child sections, a private flag and a position.
 */
package com.lansadex.server;

public interface IPTProfilePage extends com.lansadex.server.IPTObject
	{
	Object[] GetChildSections ();
	void SetChildSections (Object[] values);
	boolean GetIsPrivate();
	void SetIsPrivate(boolean bDefaultVal);
	int GetPosition();
	void SetPosition(int value);
	}
