package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openkernel.http.IOKNetworkEventProcessor;
import com.lansadex.openkernel.http.IOKSelector;

/**
 * This class wraps an IOKSelector so that the traffic of each connection it selects goes through
 * an HTTPTraceNetworkEventProcessor, which logs requests and/or responses for the given user and
 * portlet.
 */
public class HTTPTraceSelector implements IOKSelector
{
	//The underlying selector
	private IOKSelector m_selector;

	private boolean m_bTraceHTTPRequest;
	private boolean m_bTraceHTTPResponse;
	private int m_iUserID;
	private int m_iPortletID;

	//Accepts the selector, booleans indicating which HTTP Trace flags are set, and the IDs used for traces.
	public HTTPTraceSelector(IOKSelector selector, boolean bTraceHTTPRequest, boolean bTraceHTTPResponse, int iUserID, int iPortletID)
	{
		m_selector = selector;
		m_bTraceHTTPRequest = bTraceHTTPRequest;
		m_bTraceHTTPResponse = bTraceHTTPResponse;
		m_iUserID = iUserID;
		m_iPortletID = iPortletID;
	}

	public IOKNetworkEventProcessor Select(IOKNetworkEventProcessor processor)
	{
		return new HTTPTraceNetworkEventProcessor(m_selector.Select(processor), m_bTraceHTTPRequest, m_bTraceHTTPResponse, m_iUserID, m_iPortletID);
	}
}
