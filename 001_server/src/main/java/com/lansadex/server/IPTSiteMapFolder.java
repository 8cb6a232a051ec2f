/*
 * A site-map folder object that makes subfolders and links, opens and deletes links by ID, and can
 * be re-parented. It also reports its path, depth and parent ID.
 */
package com.lansadex.server;

public abstract interface IPTSiteMapFolder
  extends IPTObject
{
  public abstract String GetPath();

  public abstract IPTSiteMapFolder CreateSubfolder(String name, String description);

  public abstract IPTSiteMapLink CreateLink();

  public abstract IPTSiteMapLink OpenLink(int linkID);

  public abstract void DeleteLink(int linkID);

  public abstract IPTQueryResult QueryLinks();

  /**
   * Only the direct form takes checkAccess; QuerySubfoldersRecursive takes no arguments.
   */
  public abstract IPTQueryResult QuerySubfolders(boolean checkAccess);

  public abstract IPTQueryResult QuerySubfoldersRecursive();

  public abstract void SetParent(IPTSiteMapFolder parent);

  public abstract String GetGID();

  public abstract int GetFolderDepth();

  public abstract int GetParentFolderID();
}
