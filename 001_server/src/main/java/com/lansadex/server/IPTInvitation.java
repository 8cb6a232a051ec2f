/*
 * Declares an invitation object that holds a default profile, user group IDs and a user folder,
 * and issues invitation codes that can be listed.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 * IPTInvitation holds the information for invitations to the 
 * portal
 * 
 * File:         IPTInvitation.java
 * 
 */
public interface IPTInvitation extends IPTObject
{
   public int GetDefaultProfileID();
   public void SetDefaultProfileID(int profileID);
   public Object[] GetUserGroupIDs();
   public void SetUserGroupIDs(int[] userGroupIDs);
   public void SetUserGroupIDs(Object[] userGroupIDs);
   public IPTQueryResult QueryInvitationCodes();
   /**
    * Takes a prefix for the generated code, an expiry and a use count, and returns the new code.
    */
   public String CreateNewInvitationCode(String prependToGeneratedGUID, XPDateTime expires, int numberOfTimesToUseThisInvite);
   public int GetUserFolderID();
   public void SetUserFolderID(int adminFolderID);
}
