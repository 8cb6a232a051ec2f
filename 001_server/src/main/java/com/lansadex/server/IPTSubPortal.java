/*
 * A sub-portal object with int settings for header, footer, access type, first page, navigation
 * scheme, mandatory links and related-resources access. It also carries a style sheet, a layout
 * switch with options, and a query for admin folders.
 */
package com.lansadex.server;

public abstract interface IPTSubPortal
  extends IPTObject
{
  public abstract int GetHeaderID();

  public abstract void SetHeaderID(int headerID);

  public abstract int GetFooterID();

  public abstract void SetFooterID(int footerID);

  public abstract int GetAccessType();

  public abstract void SetAccessType(int accessType);

  /**
   * The first-page type and the first page are separate ints, set independently through their own
   * setters.
   */
  public abstract int GetDefaultFirstPageType();

  public abstract void SetDefaultFirstPageType(int firstPageType);

  public abstract int GetDefaultFirstPage();

  public abstract void SetDefaultFirstPage(int firstPage);

  public abstract int GetNavigationScheme();

  public abstract void SetNavigationScheme(int navigationScheme);

  public abstract int GetMandatoryLinksID();

  public abstract void SetMandatoryLinksID(int mandatoryLinksID);

  /**
   * Has its own access type, separate from GetAccessType.
   */
  public abstract int GetRelatedResourcesAccessType();

  public abstract void SetRelatedResourcesAccessType(int accessType);

  public abstract String GetStyleSheet();

  public abstract void SetStyleSheet(String styleSheet);

  public abstract IPTQueryResult QueryAdminFolders();

  /**
   * Enabled is a boolean, while the options are a String.
   */
  public abstract boolean GetLayoutEnabled();

  public abstract void SetLayoutEnabled(boolean enabled);

  public abstract String GetLayoutOptions();

  public abstract void SetLayoutOptions(String layoutOptions);
}
