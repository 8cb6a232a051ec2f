/*
 * Declares an access list that extends IPTUnknown. Entries are reached by int index through
 * GetItem, GetCount and Remove, or by a class ID and object ID pair through Find. Add takes the
 * entry's fields, including a read-only flag, and returns an IPTAccessListEntry.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPEnumerator;

public abstract interface IPTAccessList
  extends IPTUnknown
{
  public abstract IPTAccessListEntry GetItem(int index);
  
  public abstract IXPEnumerator GetEnumerator();
  
  public abstract int GetCount();
  
  public abstract void Remove(int index);
  
  public abstract IPTAccessListEntry Add(int classID, int objectID, int accessLevel, String name, int entryType, boolean readOnly);
  
  public abstract void Clear();
  
  public abstract IPTAccessList Clone();
  
  public abstract IPTAccessListEntry Find(int classID, int objectID);
  
  public abstract void Merge(IPTAccessList other);
  
  public abstract void AggressiveMerge(IPTAccessList other);
  
  public abstract void ClearCompletely();
  
  public abstract boolean IsDifferent(IPTAccessList other);
  
  public abstract boolean IsAdminModified(IPTAccessList other);
  
  public abstract IPTAccessList GetAdminACLs();
}
