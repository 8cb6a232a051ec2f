package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTScheduledOperation
	{
	int ScheduleImmediateJob ();
	/**
	 * The operation is named by its UUID string, and the result comes back as a property bag.
	 */
	IXPPropertyBag PerformOperationEx (String operationUUID, IPTSession session);
	}
