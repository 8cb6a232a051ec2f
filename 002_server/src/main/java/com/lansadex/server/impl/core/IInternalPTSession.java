/*
 * Session that also exposes the internal session behind it.
 */
package com.lansadex.server.impl.core;

import com.lansadex.server.IPTSession;

public interface IInternalPTSession extends IPTSession
{
	public InternalSession GetInternalSession();
}
