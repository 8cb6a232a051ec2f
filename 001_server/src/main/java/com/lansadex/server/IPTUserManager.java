/*
 * Declares locked-account paging, invitation acceptance and admin folder shortcuts.
 */
package com.lansadex.server;

public abstract interface IPTUserManager
{
  /**
   * Pages with startRow and maxRows after a String filter.
   */
  public abstract IPTQueryResult GetLockedAccounts(String filter, int startRow, int maxRows);

  /**
   * Returns an IPTSession for the accepted invitation.
   */
  public abstract IPTSession AcceptInvitation(String invitationID, String userName, String password);

  public abstract void AddAdminFolderShortcut(int folderID);

  public abstract void RemoveAdminFolderShortcut(int folderID);

  public abstract IPTQueryResult QueryAdminFolderShortcuts();
}
