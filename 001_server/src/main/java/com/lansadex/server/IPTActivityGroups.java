/*
 * Declares group queries and changes keyed by a right ID. Groups are queried paged or all at once,
 * and are granted or revoked as an Object array of group IDs.
 */
package com.lansadex.server;

public abstract interface IPTActivityGroups
  extends IPTUnknown
{
  public abstract IPTQueryResult QueryGroups(int rightID, int propMask, int skipRows, int maxRows);
  
  public abstract IPTQueryResult QueryAllGroups(int rightID);
  
  public abstract void GrantRightToGroups(int rightID, Object[] groupIDs);
  
  public abstract void RevokeRightFromGroups(int rightID, Object[] groupIDs);
  
  public abstract IPTMigratable GetActivityRight(int rightID);
}
