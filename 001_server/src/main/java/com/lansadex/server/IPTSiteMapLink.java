/*
 * A site-map link with a name, description and target, stored through Store and placed under a
 * parent folder by ID.
 */
package com.lansadex.server;

public abstract interface IPTSiteMapLink
{
  public abstract int GetObjectID();

  public abstract String GetName();

  public abstract void SetName(String name);

  public abstract String GetDescription();

  public abstract void SetDescription(String description);

  /**
   * A target can be given as a URL, as a class ID and object ID pair, or as a page ID. Each is a
   * separate property with its own getter and setter.
   */
  public abstract String GetLinkURL();

  public abstract void SetLinkURL(String url);

  public abstract int GetLinkClassID();

  public abstract void SetLinkClassID(int classID);

  public abstract int GetLinkObjectID();

  public abstract void SetLinkObjectID(int objectID);

  public abstract int GetLinkPageID();

  public abstract void SetLinkPageID(int pageID);

  /**
   * Store is declared next to the setters; what happens to setter changes without a call to Store
   * is not stated here.
   */
  public abstract void Store();

  public abstract int GetParentFolderID();

  public abstract void SetParentFolderID(int folderID);
}
