/*
 * Exposes one check, IsShutdownRequested, for asking whether a shutdown was requested.
 */
package com.lansadex.server.impl.directory;

public abstract interface IPTJobKilled
{
	public abstract boolean IsShutdownRequested();
}
