/*
 * Declares the contract for a connected server session. A caller signs in through one of the
 * Connect forms, NumericConnect or Reconnect, and then reaches the server's objects through the
 * getters. Most getters hand back an IPTObjectManager for one kind of object, and
 * GetObjectManagers reaches a manager by class ID instead. Settings are keyed by an int and come
 * in int, String and XPDateTime forms. ImpersonateUser and CloneSession each return an IPTSession
 * of their own. The interface extends IPTUnknown, so GetInterfaces is available on every session.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.server.search.IPTSearchFactory;

public abstract interface IPTSession
  extends IPTUnknown
{
  /**
   * The int and String overloads differ only in how the user is named, by ID or by name; options
   * is typed Object, so the compiler checks nothing about its shape.
   */
  public abstract void Connect(int userID, String password, Object options);

  public abstract void Connect(String userName, String password, Object options);

  /**
   * Takes no user name or password, only the same untyped options as the other Connect forms.
   */
  public abstract void ConnectAsCurrentUser(Object options);

  public abstract IPTUser GetUser();

  public abstract IPTCatalog GetCatalog();

  public abstract IPTScheduler GetScheduler();

  public abstract IPTObjectManager GetDataSources();

  public abstract IPTObjectManager GetFilters();

  public abstract IPTObjectManager GetProperties();

  public abstract IPTObjectManager GetCrawlers();

  public abstract IPTObjectManager GetSavedSearches();

  public abstract IPTObjectManager GetDocumentTypes();

  public abstract IPTObjectManager GetUsers();

  public abstract IPTObjectManager GetUserGroups();

  public abstract IPTObjectManager GetAuthSources();

  public abstract IPTObjectManager GetTaxonomists();

  public abstract IPTObjectManager GetGadgets();

  public abstract IPTSearchRequest GetSearchRequest();

  public abstract IPTSearchFactory GetSearchFactory();

  /**
   * OpenRegistry, OpenGlobalObject and both CreateObject forms return Object, so callers must cast
   * the result to the interface they expect.
   */
  public abstract Object OpenRegistry(int registryType);

  public abstract Object OpenGlobalObject(int objectID, boolean lockForEdit);

  /**
   * Reaches a manager by an int class ID, next to the named getters such as GetUsers or GetPages.
   */
  public abstract IPTObjectManager GetObjectManagers(int classID);

  public abstract String GetServerName();

  public abstract void SetServerName(String serverName);

  /**
   * Each setting is an int key with three typed getters and three matching SetSettings overloads,
   * for int, String and XPDateTime.
   */
  public abstract int GetSettingsAsInt(int setting);

  public abstract String GetSettingsAsString(int setting);

  public abstract XPDateTime GetSettingsAsXPDateTime(int setting);

  public abstract void SetSettings(int setting, int value);

  public abstract void SetSettings(int setting, String value);

  public abstract void SetSettings(int setting, XPDateTime value);

  /**
   * Returns an IPTSession rather than void, so the impersonated user is reached through the
   * returned session, by user ID or by name.
   */
  public abstract IPTSession ImpersonateUser(int userID);

  public abstract IPTSession ImpersonateUser(String userName);

  public abstract IPTSessionInfo GetSessionInfo();

  public abstract IPTLogAnalysis GetLogAnalysis();

  public abstract IXPPropertyBag GetEmptyPropertyBag();

  public abstract String GetVersion();

  public abstract XPDateTime GetBuildDate();

  public abstract Object CreateObject(int classID);

  public abstract Object CreateObject(String className);

  public abstract void ChangePassword(String oldPassword, String newPassword);

  public abstract IPTObjectManager GetCommunities();

  public abstract IPTObjectManager GetInvitations();

  public abstract IPTObjectManager GetGadgetContentServers();

  public abstract IPTObjectManager GetFederatedPortals();

  public abstract IPTStates GetStates();

  public abstract IPTMyPages GetMyPages();

  /**
   * The numeric credential calls stand apart from Connect and ChangePassword, and only
   * ChangeNumericPassword and NumericConnect take an options object.
   */
  public abstract void ChangeNumericPassword(String oldPassword, String newPassword, Object options);

  public abstract void ChangeNumericUserName(String numericUserName);

  public abstract void NumericConnect(String numericUserName, String numericPassword, Object options);

  public abstract IPTObjectManager GetUserInterfaces();

  public abstract IPTUserInfo GetUserInfo();

  public abstract IPTAdminCatalog GetAdminCatalog();

  public abstract IPTObjectManager GetCommunityTemplates();

  public abstract IPTObjectManager GetGadgetBundles();

  public abstract IPTObjectManager GetPages();

  public abstract IPTObjectManager GetPageTemplates();

  public abstract IPTObjectManager GetGadgetTemplates();

  public abstract IPTObjectManager GetSiteMapFolders();

  /**
   * Takes a String token, the same type that GetToken returns for an int duration.
   */
  public abstract void Reconnect(String token);

  public abstract String GetToken(int duration);

  public abstract void MonitorSuspendResumeScheduleForJob(int jobID, boolean suspend);

  public abstract IPTObjectManager GetWebServices();

  public abstract IPTObjectManager GetExternalOperations();

  public abstract IPTObjectManager GetProfilePages();

  public abstract IPTObjectManager GetProfileSections();

  public abstract IPTObjectManager GetProfileSources();

  public abstract IPTObjectManager GetSubPortals();

  public abstract IPTObjectManager GetGuestLogins();

  /**
   * Bags are read by a String key plus an int index, and this method gives the count for a key.
   * CreateSerializedPropertyBag takes only the key, so the caller cannot choose the new bag's
   * index.
   */
  public abstract int GetNumberOfSerializedPropertyBags(String key);

  public abstract String GetSerializedPropertyBagName(String key, int index);

  public abstract IXPPropertyBag GetSerializedPropertyBag(String key, int index);

  public abstract void CreateSerializedPropertyBag(String key, IXPPropertyBag propertyBag);

  public abstract IPTObjectManager GetExpressions();

  public abstract IPTBulkSubscriber GetBulkSubscriber();

  public abstract IOKHttpSession GetHttpUserSession();

  /**
   * Returns an IPTSession, so the caller works with the returned object.
   */
  public abstract IPTSession CloneSession();
}
