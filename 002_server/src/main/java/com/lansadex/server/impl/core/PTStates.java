/*
 * Keeps one IPTState per integer mode in a map keyed by a boxed Integer, and Add, Remove and Get
 * each do their work under the lock from GetSynchronizeLock. As in PTState, each method logs any
 * failure together with its arguments and rethrows it as an XPException.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTStates;

public class PTStates extends PTBase implements IPTStates
{
	//Members
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core,PTStates.class);
	private XPHashtable  m_mapObjects = new XPHashtable();

	public void Add(int lMode, IPTState pState)
	{
		try {
		synchronized(GetSynchronizeLock())
	    {
	      // Add, Remove and Get all box lMode the same way, so the same int value always produces
	      // matching keys across the three calls.
	      m_mapObjects.PutElement((Object)new Integer(lMode), (Object)pState);
	    }
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTStates.Add", "lMode", new Integer(lMode), "pState", pState}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Remove(int lMode)
	{
		try {
		synchronized(GetSynchronizeLock())
	    {
	      m_mapObjects.RemoveElement((Object)new Integer(lMode));
	    }
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTStates.Remove", "lMode", new Integer(lMode)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public IPTState Get(int lMode)
	{
		try {
		synchronized(GetSynchronizeLock())
		{
		  // The lookup and the cast to IPTState both happen inside the lock, and the caller gets
		  // whatever GetElement returned for that mode.
		  IPTState ptState = (IPTState)m_mapObjects.GetElement((Object)new Integer(lMode));
		      return(ptState);
		}
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTStates.Get", "lMode", new Integer(lMode)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}
}
