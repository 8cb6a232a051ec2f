/*
 * Declares a community that extends IPTPageContainer. AddPage takes a page name, a type, a page
 * template ID and an int for the community template, and returns an int. Pages are opened as
 * IPTMyPortal. Existing pages are changed one field at a time through the Reset methods, each
 * keyed by page ID.
 */
package com.lansadex.server;

public abstract interface IPTCommunity
  extends IPTPageContainer
{
  public abstract int AddPage(String pageName, int pageType, int pageTemplateID, int fromCommunityTemplate);
  
  public abstract void RemovePage(int pageID);
  
  public abstract IPTMyPortal OpenPage(int pageID);
  
  public abstract IPTQueryResult QueryMembers(int memberType);
  
  public abstract IPTQueryResult QuerySubcommunities();
  
  /**
   * Mandatory group members are added with a member type but removed by group ID alone.
   */
  public abstract void AddMandatoryGroupMember(int groupID, int memberType);
  
  public abstract void RemoveMandatoryGroupMember(int groupID);
  
  public abstract String GetOwnerInfo();
  
  public abstract void SetOwnerInfo(String ownerInfo);
  
  public abstract int GetMandatoryTabOrder();
  
  public abstract void SetMandatoryTabOrder(int tabOrder);
  
  public abstract void ResetPageName(int pageID, String pageName);
  
  public abstract void ResetPageURL(int pageID, String pageURL);
  
  public abstract void ResetPageType(int pageID, int pageType);
  
  /**
   * The site map root is an IPTSiteMapFolder, and a separate boolean flag disables the site map.
   */
  public abstract IPTSiteMapFolder GetSiteMapRoot();
  
  public abstract void ResetPagePageTemplateID(int pageID, int pageTemplateID);
  
  public abstract int GetCommunityTemplateID();
  
  public abstract void SetCommunityTemplateID(int communityTemplateID);
  
  public abstract int GetHeaderID();
  
  public abstract void SetHeaderID(int headerID);
  
  public abstract int GetFooterID();
  
  public abstract void SetFooterID(int footerID);
  
  public abstract boolean GetSiteMapDisabled();
  
  public abstract void SetSiteMapDisabled(boolean siteMapDisabled);
  
  public abstract boolean GetInheritCommunityTemplate();
  
  public abstract void SetInheritCommunityTemplate(boolean inheritCommunityTemplate);
}
