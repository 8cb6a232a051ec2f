package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTScheduledOperation
	{
	int ScheduleImmediateJob ();
	/**
	 * Parameters arrive as an XML string, and the result comes back as a property bag.
	 */
	IXPPropertyBag PerformOperationEx (String xmlParams, IPTSession gadgRequestSession);
	}
