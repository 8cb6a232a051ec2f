/*
 * A user object with an authentication source and name, an encrypted or plain password, and a lock
 * status. It also holds mapping and unique auth names, a default profile, a numeric user name and
 * password, a login name and a user type. It can query the user's groups directly, flattened, or
 * filtered to static or dynamic groups.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTUser
  extends IPTObject
{
  public abstract IXPPropertyBag GetPersonalInformation();

  public abstract IPTQueryResult QueryUserGroups();

  public abstract int GetAuthenticationSourceID();

  public abstract void SetAuthenticationSourceID(int authSourceID);

  public abstract String GetAuthenticationUser();

  public abstract void SetAuthenticationUser(String authUser);

  /**
   * The encrypted setter takes an already-encrypted String, while SetPassword takes a plain one
   * and has no getter.
   */
  public abstract String GetEncryptedPassword();

  public abstract void SetEncryptedPassword(String encryptedPassword);

  public abstract void SetPassword(String password);

  public abstract boolean GetLockedStatus();

  public abstract void SetLockedStatus(boolean locked);

  public abstract String GetMappingAuthName();

  public abstract void SetMappingAuthName(String mappingAuthName);

  public abstract String GetUniqueAuthName();

  public abstract void SetUniqueAuthName(String uniqueAuthName);

  public abstract int GetDefaultProfile();

  public abstract void SetDefaultProfile(int profileID);

  public abstract String GetNumericUserName();

  public abstract void SetNumericUserName(String numericUserName);

  /**
   * The numeric password follows the same split: a plain setter with no getter, plus an encrypted
   * getter and setter.
   */
  public abstract void SetNumericPassword(String numericPassword);

  public abstract String GetEncryptedNumericPassword();

  public abstract void SetEncryptedNumericPassword(String encryptedNumericPassword);

  public abstract IPTQueryResult QueryFlattenedGroups();

  public abstract IPTQueryResult QueryDirectGroups();

  /**
   * Takes static then dynamic, the reverse of the flag order in IPTUserGroup's QueryUsers and
   * QueryUsersCount.
   */
  public abstract IPTQueryResult QueryDirectGroups(boolean includeStatic, boolean includeDynamic);

  public abstract String GetLoginName();

  public abstract void SetLoginName(String loginName);

  public abstract int GetUserType();

  /**
   * Sits beside GetUserType and SetUserType, so guest status is read as a boolean rather than
   * compared against a type value.
   */
  public abstract boolean IsGuestUser();

  public abstract void SetUserType(int userType);
}
