/*
 * Opens one by unique ID, optionally locked for edit, and returns Object.
 */
package com.lansadex.server;

public abstract interface IPTUserInterfaceManager
{
  public abstract Object OpenByUniqueID(String uniqueID, boolean lockForEdit);
}
