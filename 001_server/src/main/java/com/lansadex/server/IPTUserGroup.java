/*
 * A user group with an authentication source, mapping and unique auth names, user members and
 * child groups. It grants and revokes activity rights and queries them, directly or inherited.
 * Membership can be static or set by an IPTFilter rule, which can be previewed and then applied
 * with UpdateDynamicMembers.
 */
package com.lansadex.server;

public abstract interface IPTUserGroup
  extends IPTObject
{
  public abstract int GetAuthenticationSourceID();

  public abstract void SetAuthenticationSourceID(int authSourceID);

  public abstract String GetAuthenticationGroup();

  public abstract void SetAuthenticationGroup(String authGroup);

  /**
   * Users and child groups each have an int[] form and a single-int form for both adding and
   * removing.
   */
  public abstract void AddUsers(int[] userIDs);

  public abstract void AddUsers(int userID);

  public abstract void RemoveUsers(int[] userIDs);

  public abstract void RemoveUsers(int userID);

  public abstract void RemoveAllUsers();

  public abstract IPTQueryResult QueryUsers();

  public abstract String GetMappingAuthName();

  public abstract void SetMappingAuthName(String mappingAuthName);

  public abstract String GetUniqueAuthName();

  public abstract void SetUniqueAuthName(String uniqueAuthName);

  public abstract void AddChildGroups(int[] groupIDs);

  public abstract void AddChildGroups(int groupID);

  public abstract void RemoveChildGroups(int[] groupIDs);

  public abstract void RemoveChildGroups(int groupID);

  public abstract IPTQueryResult QueryDirectChildGroups();

  /**
   * Rights are passed as Object[], unlike the int[] taken for users and groups.
   */
  public abstract void GrantActivityRights(Object[] rightIDs);

  public abstract void RevokeActivityRights(Object[] rightIDs);

  /**
   * The QueryActivityRights forms take propMask, skipRows and maxRows. The QueryAll forms take no
   * arguments.
   */
  public abstract IPTQueryResult QueryActivityRights(int propMask, int skipRows, int maxRows);

  public abstract IPTQueryResult QueryAllActivityRights();

  public abstract IPTQueryResult QueryInheritedActivityRights(int propMask, int skipRows, int maxRows);

  public abstract IPTQueryResult QueryAllInheritedActivityRights();

  public abstract int QueryDirectChildGroupsCount();

  public abstract int QueryUsersCount();

  /**
   * Flags run includeDynamic then includeStatic.
   */
  public abstract int QueryUsersCount(boolean includeDynamic, boolean includeStatic);

  public abstract IPTQueryResult QueryDirectParentGroups();

  public abstract IPTQueryResult QueryFlattenedParentGroups();

  public abstract void SetDynamicMembershipRule(IPTFilter rule);

  public abstract IPTFilter GetDynamicMembershipRule();

  /**
   * includeDynamic and includeStatic choose which kinds of members are returned. A paged form adds
   * maxRows and skipRows.
   */
  public abstract IPTQueryResult QueryUsers(boolean includeDynamic, boolean includeStatic);

  /**
   * This paged form takes maxRows before skipRows, while QueryActivityRights takes skipRows before
   * maxRows. Both are ints, so swapping them still compiles.
   */
  public abstract IPTQueryResult QueryUsers(boolean includeDynamic, boolean includeStatic, int maxRows, int skipRows);

  /**
   * Takes a rule without setting it, so a rule can be checked before SetDynamicMembershipRule.
   */
  public abstract IPTQueryResult PreviewDynamicMembershipRule(IPTFilter rule);

  public abstract void UpdateDynamicMembers();
}
