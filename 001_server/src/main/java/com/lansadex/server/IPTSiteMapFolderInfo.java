/*
 * A read-only view of one site-map folder: its name, ID, description, access level, links and
 * subfolders.
 */
package com.lansadex.server;

public abstract interface IPTSiteMapFolderInfo
{
  public abstract IPTQueryResult QueryLinks();

  public abstract String GetName();

  public abstract int GetObjectID();

  public abstract String GetDescription();

  public abstract IPTQueryResult QuerySubfolders();

  public abstract int GetAccessLevel();
}
