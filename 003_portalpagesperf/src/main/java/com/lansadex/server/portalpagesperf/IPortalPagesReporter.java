/*
 * Contract through which callers raise or lower a counter chosen by integer ID.
 */
package com.lansadex.server.portalpagesperf;

public interface IPortalPagesReporter
{
	void IncrementCounter(int nCounter);
	void DecrementCounter(int nCounter);
}
