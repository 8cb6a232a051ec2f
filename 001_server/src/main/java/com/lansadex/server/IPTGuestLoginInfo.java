package com.lansadex.server;

/**
 * Defines the guest login properties for a given user.
 * 
 * File:         IPTGuestLoginInfo.java
 */
public interface IPTGuestLoginInfo
{

  /**
  *Retrieves the ID for the object.
  * @return int object ID
  */
   public int GetObjectID();
   /**
    * Returns the ID of the user used for the guest login.
    * @return int user ID
    */
   public int GetGuestUserID();
   /**
    * Returns the username for the guest login.
    * @return String username for guest login
    */
   public String GetGuestUserName();
   /**
    * Returns the ID of the Single Sign-on vendor used for the guest login.
    * @return int vendor ID
    */
   public int GetSSOVendor();
   /**
    * Returns the flag reflecting whether the user is redirected to the Login Page.
    * @return boolean true if the user is redirected to the Login Page; otherwise, false
    */
   public boolean GetGuestRedirectToLogin();
   /**
    * Returns the flag that determines whether the user is redirected to the Login Page after logging out.
    * @return boolean true if redirected after logging out
    */
   public boolean GetRedirectOnLogout();
   /**
    * Returns the ID of the sub-portal associated with the guest login.
    * @return int
    */
   public int GetSubPortalID();
}
