/*
 * Declares setting one IPTCardRefreshInfo on objects of a given type, named either by a single ID
 * or by an int array.
 */
package com.lansadex.server;

public abstract interface IPTCardRefreshAdmin
  extends IPTUnknown
{
  public abstract void SetRefreshInfo(int objectType, int[] objectIDs, IPTCardRefreshInfo refreshInfo);
  
  public abstract void SetRefreshInfo(int objectType, int objectID, IPTCardRefreshInfo refreshInfo);
}
