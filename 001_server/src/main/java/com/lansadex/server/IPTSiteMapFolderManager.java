/*
 * Folder operations by ID: recursive delete returning Object[], cached info lookup and moving.
 */
package com.lansadex.server;

public abstract interface IPTSiteMapFolderManager
{
  public abstract Object[] RecursiveDelete(int folderID);

  public abstract IPTSiteMapFolderInfo CachedOpenSiteMapFolderInfo(int folderID);

  public abstract void MoveFolder(int folderID, int newParentFolderID);
}
