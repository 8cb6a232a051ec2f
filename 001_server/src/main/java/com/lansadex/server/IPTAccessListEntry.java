/*
 * Declares one access list entry. Class ID, object ID and the read-only flag have getters only,
 * while the name and the access level also have setters.
 */
package com.lansadex.server;

public abstract interface IPTAccessListEntry
  extends IPTUnknown
{
  public abstract String GetName();
  
  public abstract void SetName(String name);
  
  public abstract int GetClassID();
  
  public abstract int GetObjectID();
  
  public abstract int GetAccessLevel();
  
  public abstract void SetAccessLevel(int accessLevel);
  
  public abstract boolean GetReadOnly();
}
