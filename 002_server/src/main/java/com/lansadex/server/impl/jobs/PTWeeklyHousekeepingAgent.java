/*
 * Keeps the internal session it is given at construction and adds no behavior beyond what PTBase
 * provides.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;

public class PTWeeklyHousekeepingAgent extends PTBase {
	private InternalSession m_InternalSession;

	public PTWeeklyHousekeepingAgent(InternalSession vInternalSession) {
		super();
		m_InternalSession = vInternalSession;
	}
}
