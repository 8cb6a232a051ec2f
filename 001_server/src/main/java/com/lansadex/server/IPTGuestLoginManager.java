package com.lansadex.server;

/**
 * Used to retrieve a default guest login for a given 
 * sub-portal or install.  A default guest login is one defined 
 * at install time or by a portal administrator.
 * If a specific guest login cannot be found for a sub-portal, 
 * then the settings for the default guest user are used.
 * 
 * File:         IPTGuestLoginManager.java
 * 
 */

public interface IPTGuestLoginManager
{

   /**
    * Retrieves the default guest login associated with a given 
    * sub-portal.  To retrieve the default guest login for a global
    * sub-portal (NULL), pass 0 as the SubPortalID.
    * @param nSubPortalID Sub-portal ID
    * @return int Guest login ID
    */

   public int GetGuestLoginIDFromSubPortalID(int nSubPortalID);
   /**
    * Retrieves the default guest login associated with a given 
    * sub-portal.  To retrieve the default guest login for a global
    * sub-portal (NULL), pass 0 as the SubPortalID.
    * To create the guest login even if it does not exist, pass TRUE.
    * Otherwise, pass FALSE to not create a new record.
    * @param nSubPortalID Sub-portal ID
    * @param create create if doesn't exist
    * @return Object Guest login
    */
   public Object OpenBySubPortalID(int nSubPortalID, boolean create);
}
