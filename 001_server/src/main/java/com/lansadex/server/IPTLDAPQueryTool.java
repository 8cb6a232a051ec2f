package com.lansadex.server;

/**
 * LDAP searcher which will allow you to query an external 
 * source, copying users(s) and/or group(s) 
 * 
 * File:         IPTLDAPQueryTool.java
 * 
 */

public interface IPTLDAPQueryTool
{
/**
 * Executes an LDAP search.  
 * @param serverName String Server to authenticate against.  Usually not passed.
 * @param baseString String Base DN from which to begin search.
 * @param retAttribsArray String[] Array of String values indicating which attributes 
 * are to be returned. Passing Nothing will return all attributes.
 * @param filterString String  LDAP filter.
 * @param searchScope String
 * @param Info IPTUserInfo
 * @param strPassword String Password used to connect to host.
 */
 public void Search(String serverName, String baseString, String[] retAttribsArray, String filterString, String searchScope, IPTUserInfo Info, String strPassword);
 /**
 * Executes an LDAP search.  
 * @param serverName String Server to authenticate against.  Usually not passed.
 * @param baseString String Base DN from which to begin search.
 * @param pRetAttribs String of comma delimited array with attributes to return.
 * Passing a blank string will return all attributes.
 * @param filterString String  LDAP filter.
 * @param searchScope String
 * @param Info IPTUserInfo
 * @param strPassword String Password used to connect to host.
 */
 public void Search(String serverName, String baseString, String pRetAttribs, String filterString, String searchScope, IPTUserInfo Info, String strPassword);

   /**
    *Returns the encrypted password.
    * @return the encrypted password
    */
   public String GetEncryptedPassword();
}
