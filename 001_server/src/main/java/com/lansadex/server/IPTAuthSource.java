/*
 * Declares an authentication source object that extends IPTObject. It is configured through paired
 * getters and setters for a provider CLSID, a sync type, group and profile IDs, folder IDs for new
 * and deleted users and groups, a web service ID and provider info. Several setters accept either
 * int arrays or Object arrays, while the matching getters return Object arrays.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTAuthSource
  extends IPTObject
{
  public abstract String GetProviderCLSID();
  
  public abstract void SetProviderCLSID(String providerCLSID);
  
  /**
   * GetPrefixString has no setter in this interface.
   */
  public abstract String GetPrefixString();
  
  public abstract int GetSyncType();
  
  public abstract void SetSyncType(int syncType);
  
  public abstract int GetEveryoneGroupID();
  
  /**
   * The setter for the everyone group ID is named Put, not Set.
   */
  public abstract void PutEveryoneGroupID(int groupID);
  
  public abstract Object[] GetFullSyncGroups();
  
  public abstract void SetFullSyncGroups(int[] groupIDs);
  
  public abstract void SetFullSyncGroups(Object[] groupIDs);
  
  public abstract int GetDefaultProfileForNewUsers();
  
  public abstract void SetDefaultProfileForNewUsers(int profileID);
  
  public abstract int GetBulkCopyNum();
  
  public abstract void SetBulkCopyNum(int bulkCopyNum);
  
  public abstract IXPPropertyBag GetProviderInfo();
  
  public abstract void SetProviderInfo(IXPPropertyBag providerInfo);
  
  /**
   * Provider info can be set from a property bag or from a String, but it is read back only as a
   * property bag.
   */
  public abstract void SetProviderInfo(String providerInfo);
  
  public abstract int GetAuthPartnerID();
  
  public abstract void SetAuthPartnerID(int authPartnerID);
  
  public abstract boolean GetUseDefaultProfilesMap();
  
  public abstract void SetUseDefaultProfilesMap(boolean useDefaultProfilesMap);
  
  /**
   * The default profiles map is set in one call with three arrays of group, user and folder IDs,
   * and it is read back through three separate getters.
   */
  public abstract void SetDefaultProfilesMap(int[] groupIDs, int[] userIDs, int[] folderIDs);
  
  public abstract void SetDefaultProfilesMap(Object[] groupIDs, Object[] userIDs, Object[] folderIDs);
  
  public abstract Object[] GetDefaultProfilesMap_GroupIDs();
  
  public abstract Object[] GetDefaultProfilesMap_UserIDs();
  
  public abstract Object[] GetDefaultProfilesMap_FolderIDs();
  
  public abstract int GetSupportsSync();
  
  public abstract void SetSupportsSync(int supportsSync);
  
  public abstract int GetNewUserFolderID();
  
  public abstract void SetNewUserFolderID(int folderID);
  
  public abstract int GetNewGroupFolderID();
  
  public abstract void SetNewGroupFolderID(int folderID);
  
  public abstract int GetDeletedUserFolderID();
  
  public abstract void SetDeletedUserFolderID(int folderID);
  
  public abstract int GetDeletedGroupFolderID();
  
  public abstract void SetDeletedGroupFolderID(int folderID);
  
  public abstract int GetWebServiceID();
  
  public abstract void SetWebServiceID(int webServiceID);
  
  /**
   * EnableAgentDisabledUsers takes no arguments and returns an int. GetAgentDisabledUsersCount
   * sits beside it.
   */
  public abstract int EnableAgentDisabledUsers();
  
  public abstract int GetAgentDisabledUsersCount();
  
  public abstract void SetImportCrossASMembers(boolean importCrossASMembers);
  
  public abstract boolean GetImportCrossASMembers();
  
  /**
   * Takes a folder ID, a name, a login name, an auth name, a description and an Object array of
   * group IDs, and returns an int.
   */
  public abstract int CreateRemoteUser(int folderID, String name, String loginName, String authName, String description, Object[] groupIDs);
}
