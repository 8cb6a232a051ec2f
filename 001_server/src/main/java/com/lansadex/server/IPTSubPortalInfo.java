/*
 * A read-only snapshot of sub-portal settings, naming its first page GetDefaultFirstPageID.
 */
package com.lansadex.server;

public abstract interface IPTSubPortalInfo
{
  public abstract int GetObjectID();

  public abstract String GetName();

  public abstract int GetHeaderID();

  public abstract int GetFooterID();

  public abstract int GetAccessType();

  public abstract int GetDefaultFirstPageType();

  public abstract int GetDefaultFirstPageID();

  public abstract int GetNavigationScheme();

  public abstract int GetMandatoryLinksID();

  public abstract int GetRelatedResourcesAccessType();

  public abstract String GetStyleSheet();

  public abstract boolean GetLayoutEnabled();

  public abstract String GetLayoutOptions();
}
