package com.lansadex.server;

/**
 * Used to define an anonymous login for a user of the portal. 
 * 
 * File:         IPTGuestLogin.java
 */


public interface IPTGuestLogin extends IPTObject
{

/**
 * Returns the username for the guest login
 * @return String username for the guest login
 */
   public String GetGuestUserName();
   /**
    * Returns the ID of the user used for the guest login.
    * @return int user ID
    */
   public int GetGuestUserID();
   /**
    * Sets the ID of the user used for the guest login.
    * @param nID user ID
    */
   public void SetGuestUserID( int nID );
   /**
    * Returns the ID of the Single Sign-on vendor used for the guest login.
    * @return int vendor ID
    */
   public int GetSSOVendor();
   /**
    * Sets the ID of the Single Sign-on vendor used for the guest login.
    * @param vendorID new vendor ID
    */
   public void SetSSOVendor( int vendorID );
   /**
    * Returns the flag reflecting whether or not the user is redirected to the Login Page.
    * @return boolean true if redirected to the Login Page; otherwise, false
    */
   public boolean GetGuestRedirectToLogin();
   /**
    * Sets the flag reflecting whether or not the user is redirected to the Login Page.
    * @param fRedirect redirect to Login Page flag
    */
   public void SetGuestRedirectToLogin( boolean fRedirect );
   /**
    * Returns the flag that determines whether the user is redirected to the Login Page after logging out.
    * @return boolean true if redirected after logging out
    */
   public boolean GetRedirectOnLogout();
   /**
    * Set the flag that determines if the user is redirected to the Login Page after logging out.
    * @param fRedirect the flag
    */
   public void SetRedirectOnLogout( boolean fRedirect );
   /**
    * Returns the ID of the sub-portal associated with the guest login.
    * @return int sub-portal ID
    */
   public int GetSubPortalID();
   /**
    * Sets the ID of the sub-portal associated with the guest login.
    * @param nSubPortalID the new ID
    */
   public void SetSubPortalID( int nSubPortalID );
}
