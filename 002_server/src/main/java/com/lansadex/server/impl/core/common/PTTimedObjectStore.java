package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;

/**
 * A fixed pool of 500 slots, each holding an object and its insertion time in milliseconds.
 */
public class PTTimedObjectStore 
{
	Object[] m_arrData;
	long[] m_arrTime;
	int m_iObjectsStored;
	
	public PTTimedObjectStore ()
	{
		this.m_arrData = new Object[500];
		this.m_arrTime = new long[500];
		this.m_iObjectsStored = 0;
	}
	
	//puts an Object in the first free slot and returns the slot position
	public synchronized int Put (Object obj) 
	{
		if (null == obj)
			return -1;
		for (int i = 0; i < this.m_arrData.length; i++) 
		{
			if (null == m_arrData[i])
			{
				m_arrData[i] = obj;
				m_arrTime[i] = XPSystem.GetCurrentTimeMilliSec();
				m_iObjectsStored++;
				return i;
			}
		}
		// Put scans for the first empty slot and throws once all 500 are taken.
		throw new XPException ("No free slots in the Gateway Channel Manager");
	}
	
	// returns the Object at the given index, and clear index from array and time
	public synchronized Object GetAndClear (int i) 
	{
		if (i < 0 || i > this.m_arrData.length - 1) 
			return null;
		Object objReturn = this.m_arrData[i];
		this.m_arrData[i] = null;
		this.m_arrTime[i] = 0;
		if (null != objReturn)
			this.m_iObjectsStored--;
		return objReturn;
	}
	
	//returns number of stored objects in the list
	public synchronized int GetNumberOfStoredObjects()
	{
		return this.m_iObjectsStored;
	}
	//returns the object stored at the given index
	public synchronized Object GetObject (int i) 
	{
		if (i < 0 || i > this.m_arrData.length - 1) 
			return null;
		return this.m_arrData[i];
	}
	
	// Returns the insertion time of the object at the given index
	public synchronized long GetInsertionTime (int i) 
	{
		if (i < 0 || i > this.m_arrData.length - 1) 
			return -1;
		return this.m_arrTime[i];
	}
	
	//returns the number of items in the array
	public int GetSize ()
	{
		// This is the slot capacity, not the count of stored objects.
		return this.m_arrData.length;
	}

	// Remove objects that are older than a certain length of time
	// This function returns the number of objects removed
	// Slots without an insertion time are ignored
	public synchronized int RemoveStaleObjects(int iTimeoutMs)
	{
		//a count to maintain how many objects we have removed
		int iObjectsRemoved = 0;
		//current time of this function call
		long lCurrentTime = XPSystem.GetCurrentTimeMilliSec();
		//iterate through the store
		for (int i = 0; i < this.m_arrData.length; i++)
		{
			//if there is an object stored in the index and
			// if the stored object was inserted before the
			// timeout period defined by current time minus timeout we must remove the object
			if (this.m_arrTime[i] > 0)
			{
				// Removal happens only when the age is strictly greater than the timeout. With a
				// 1000 ms timeout, an object inserted 1500 ms ago is removed, but one inserted
				// exactly 1000 ms ago stays.
				if (lCurrentTime - this.m_arrTime[i] > iTimeoutMs)
				{
					this.m_arrData[i] = null;
					this.m_arrTime[i] = 0;
					m_iObjectsStored--;
					iObjectsRemoved++;
				}
			}
		}
		//return number of objects removed
		return iObjectsRemoved;
	}
}
