/*
 * Holds named values of mixed types in a map from item name to a private entry wrapper, and guards
 * that map with the lock returned by GetSynchronizeLock. Each typed Add overload boxes its value
 * where needed and hands it to AddInternal. Each typed getter reads the raw value through
 * GetAsObject, then converts or casts it. Entries can carry expiry data: reads can push the expiry
 * time forward, and CleanMap uses it to purge old items. Every public method catches any
 * exception, logs a description of the call and its arguments, and rethrows it wrapped in an
 * XPException.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTState;

public class PTState extends PTBase implements IPTState
{
	// Object which indicates how to expire an entry if necessary
	private static class CExpireInterval
	{
		// For expiration at a fixed date:
		public XPDateTime dateExpire = null;
		// For expiration by date span:
		public int dateSpanSeconds = 0;
		// Whether or not to refresh the expiration time on access.
		public boolean bRefreshOnAccess = true;

		public CExpireInterval()
		{
		}
	}

	// Object for an entry in the state map.
	private static class CPTStateEntry
	{
		/**
		 * Raw value as stored; primitives arrive already boxed by the Add overloads, and the
		 * getters cast or convert it on the way out.
		 */
		public Object  m_varValue;
		/**
		 * Only when this is true do reads refresh m_ExpiresAt and CleanMap consider the entry.
		 * While it is false, m_ExpiresAt may stay null, and every check of m_ExpiresAt is guarded
		 * by testing this flag first.
		 */
		public boolean m_bExpires = false;
		public CExpireInterval m_ExpiresAt;

		public CPTStateEntry(Object varValue)
		{
			m_varValue = varValue;
		}
	}

	//Members
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core,PTState.class);
	/**
	 * Maps item name to CPTStateEntry. Every read and write happens inside the GetSynchronizeLock
	 * monitor, and InternalCloneState replaces this reference in the new instance it builds.
	 */
	private XPHashtable				m_mapObjects = new XPHashtable();

	/**
	 * The typed Add overloads differ only in the declared value type: byte, double, float and int
	 * are boxed, the others pass through as objects, and all delegate to AddInternal. The catch
	 * block, as in every public method, builds a message from the method name plus each argument
	 * name and value, logs it as a warning and rethrows an XPException carrying the cause.
	 */
	public void Add(String strItemName, IPTState Item, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, (Object) Item, lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "Item", Item, "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, XPDateTime ptdtItem, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, (Object) ptdtItem, lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "ptdtItem", ptdtItem, "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, String strItem, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, (Object) strItem, lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "strItem", strItem, "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, byte Item, int lSecs, 
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, new Byte(Item), lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "Item", new Byte(Item), "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, byte Item[], int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		// The array reference itself ends up in the entry, so later changes to the caller's array
		// are visible through GetAsByte1DArray.
		AddInternal(strItemName, Item, lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "Item", Item, "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, double dItem, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, new Double(dItem), lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "dItem", new Double(dItem), "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, float fItem, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, new Float(fItem), lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "fItem", new Float(fItem), "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, int nItem, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, new Integer(nItem), lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "nItem", new Integer(nItem), "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Add(String strItemName, Object oItem, int lSecs,
			boolean bRefreshOnAccess)
	{
		try {
		AddInternal(strItemName, oItem, lSecs, bRefreshOnAccess);
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Add", "strItemName", strItemName, "oItem", oItem, "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Clear()
	{
		try {
		synchronized(GetSynchronizeLock())
		{
			m_mapObjects.Clear();
		}
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Clear"}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public boolean Exists(String strItemName)
	{
	  try {
	    final String cstrItemName = strItemName;
	    boolean pbExists = false;

	    // Lookup and refresh happen under one lock, so a concurrent Add, Remove or Clear cannot
	    // slip in between finding the entry and updating its expiry.
	    synchronized(GetSynchronizeLock()) {
	      CPTStateEntry eItem = (CPTStateEntry)m_mapObjects.GetElement((Object)cstrItemName);
	      if(eItem != null) {
	        // Asking whether an item exists counts as an access. For an expiring entry with
	        // refresh enabled, dateExpire moves to now plus dateSpanSeconds; for example, a span
	        // of 60 gives now + 60000 ms.
	        pbExists = true;

	        // Refresh on access.
	        if(eItem.m_bExpires && eItem.m_ExpiresAt.bRefreshOnAccess)
	          eItem.m_ExpiresAt.dateExpire = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() +(eItem.m_ExpiresAt.dateSpanSeconds*1000));
	      }
	    }
	    return pbExists;
	  } catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Exists", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public byte GetAsByte(String strItemName)
	{
		try {
		// Reading goes through GetAsObject, so it refreshes expiry just as Exists does; Global
		// then converts the raw object to the requested type.
		return(Global.GetAPIMethodValueAsByte(GetAsObject(strItemName)));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsByte", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public byte[] GetAsByte1DArray(String strItemName)
	{
		try {
		// Plain cast: if the stored value is not a byte array, the cast throws ClassCastException,
		// which the catch turns into a logged XPException.
		return((byte[])GetAsObject(strItemName));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsByte1DArray", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public double GetAsDouble(String strItemName)
	{
		try {
		return(Global.GetAPIMethodValueAsDouble(GetAsObject(strItemName)));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsDouble", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public float GetAsFloat(String strItemName)
	{
		try {
		return(Global.GetAPIMethodValueAsFloat(GetAsObject(strItemName)));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsFloat", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public IPTState GetAsIPTState(String strItemName)
	{
		try {
		// Plain cast as well: a stored value that is not an IPTState fails inside the catch and
		// comes back as an XPException.
		return((IPTState)GetAsObject(strItemName));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsIPTState", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public int GetAsInt(String strItemName)
	{
		try {
		return(Global.GetAPIMethodValueAsInt(GetAsObject(strItemName)));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsInt", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public Object GetAsObject(String strItemName)
	{
	  try {
  		final String cstrItemName = strItemName;
  		Object       vItem = null;
  		synchronized(GetSynchronizeLock())
      {
      	// The entry is looked up, refreshed and its value copied to vItem within a single locked
      	// block, so the returned value belongs to the entry whose expiry was just updated.
      	CPTStateEntry eItem = (CPTStateEntry)m_mapObjects.GetElement((Object)cstrItemName);
      	if(eItem != null)
        {
            // Refresh on access.
            if (eItem.m_bExpires && eItem.m_ExpiresAt.bRefreshOnAccess)
                eItem.m_ExpiresAt.dateExpire = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() +
                        (eItem.m_ExpiresAt.dateSpanSeconds*1000));
            vItem = eItem.m_varValue;
        }
      }
  	  // vItem stays null when no entry exists for the name, so a missing item yields null rather
  	  // than an exception.
  	  Object vtItem = vItem;
  	  return(vtItem);
	  } catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsObject", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public XPDateTime GetAsXPDateTime(String strItemName)
	{
		try {
		return(Global.GetAPIMethodValueAsXPDateTime(GetAsObject(strItemName)));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsXPDateTime", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public String GetAsString(String strItemName)
	{
		try {
		return(Global.GetAPIMethodValueAsString(GetAsObject(strItemName)));
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetAsString", "strItemName", strItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public int GetCount()
	{
		try {
		synchronized(GetSynchronizeLock())
		{
			// The size counts every stored entry, including any whose expiry time has passed but
			// which CleanMap has not yet removed.
			return(m_mapObjects.GetSize());
		}
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetCount"}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public IXPEnumerator GetEnumerator()
	{
		try {
		synchronized(GetSynchronizeLock())
		{
			// Only the creation of the key enumerator is locked; the caller walks it after the
			// lock has been released.
			return(m_mapObjects.GetKeys());
		}
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.GetEnumerator"}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	public void Remove(String bstrItemName)
	{
		try {
		final String cstrItemName = bstrItemName;
    synchronized(GetSynchronizeLock())
    {
      m_mapObjects.RemoveElement(cstrItemName);
    }
		} catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.Remove", "bstrItemName", bstrItemName}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	/**
	 * Removes entries whose expiry time is at or before the current time; for example, a
	 * dateExpire equal to now already counts as expired. Keys are collected first and removed only
	 * after the enumeration finishes, so the map is never modified while it is being walked.
	 */
	private void CleanMap()
	{
		synchronized(GetSynchronizeLock())
		{
			IXPEnumerator pos = m_mapObjects.GetKeys();
			XPArrayList deleteList = new XPArrayList();
			while(pos.MoveNext())
			{
				String key = (String)pos.GetCurrent();
				CPTStateEntry eItem = (CPTStateEntry)m_mapObjects.GetElement((Object)key);
				// Testing m_bExpires first keeps entries without expiry data, whose m_ExpiresAt is
				// null, from being dereferenced.
				if(eItem.m_bExpires &&
					(eItem.m_ExpiresAt.dateExpire.GetTimeInMilliSeconds() <= XPSystem.GetCurrentTimeMilliSec()))
				{
					deleteList.Add(key);
				}
			}
			for(int index=0; index<deleteList.GetSize(); index++)
			{
				m_mapObjects.RemoveElement(deleteList.GetElement(index));
			}
		}
	}

	private void AddInternal(String bstrItemName, Object vItem, int lSecs,
			boolean bRefreshOnAccess)
	{
	  try {
	    final String csItemName = bstrItemName;
	    final Object vtItem = vItem;

	    // Any non-zero lSecs, negative values included, only triggers this warning; the value is
	    // never stored.
	    if(0 != lSecs)
	      logger.Warn("The expiration feature of IPTState has been deprecated.  " +
	            "Your expiration argument (lSecs) to the Add function will be ignored.");

	    synchronized (GetSynchronizeLock())
	    {
	      // Each call builds a fresh wrapper with m_bExpires false and no CExpireInterval, so
	      // neither lSecs nor bRefreshOnAccess reaches the stored entry.
	      CPTStateEntry entry = new CPTStateEntry(vtItem);
	      m_mapObjects.PutElement((Object)csItemName, entry);
	    }
	  } catch(Exception __exc) { String __e=Global.DescribeFuncForError(__exc, new Object[]{"PTState.AddInternal", "bstrItemName", bstrItemName, "vItem", vItem, "lSecs", new Integer(lSecs), "bRefreshOnAccess", new Boolean(bRefreshOnAccess)}); logger.Warn(__exc,__e); throw XPException.GetInstance(__e, __exc); }
	}

	// Returns a new state object holding a clone of this object's map.
	public PTState InternalCloneState()
	{
		PTState ptClonedState = new PTState();
		synchronized(GetSynchronizeLock())
		{
			// The clone is taken under this object's lock so it reflects one consistent moment of
			// the map. The empty map created with the new PTState is simply discarded.
			ptClonedState.m_mapObjects = (XPHashtable)m_mapObjects.Clone();
		}
		return ptClonedState;
	}
}
