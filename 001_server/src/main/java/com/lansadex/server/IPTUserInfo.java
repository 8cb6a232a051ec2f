/*
 * Per-user info settings: a generic string lookup, typed adds, Merge with another IPTUserInfo, and
 * named getter and setter pairs for common fields. All named fields are Strings except
 * ProfileUserID, which is an int.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTUserInfo
{
  public abstract String GetSetting(String name);

  /**
   * There are three overloads: String[], String and Object. A null literal is ambiguous, since
   * String[] and String are each more specific than Object but not than each other.
   */
  public abstract Object[][] LookupUserInfoSettings(String[] names);

  public abstract Object[][] LookupUserInfoSettings(String name);

  public abstract Object[][] LookupUserInfoSettings(Object names);

  /**
   * The overloads take int, String, XPDateTime and double, with no float form, so a float argument
   * widens to double.
   */
  public abstract void AddUserInfoSetting(String name, int value);

  public abstract void AddUserInfoSetting(String name, String value);

  public abstract void AddUserInfoSetting(String name, XPDateTime value);

  public abstract void AddUserInfoSetting(String name, double value);

  /**
   * Takes another IPTUserInfo.
   */
  public abstract void Merge(IPTUserInfo other);

  public abstract void SetFullName(String fullName);

  public abstract String GetFullName();

  public abstract void SetEmail(String email);

  public abstract String GetEmail();

  public abstract void SetPhone(String phone);

  public abstract String GetPhone();

  public abstract void SetEmployeeID(String employeeID);

  public abstract String GetEmployeeID();

  public abstract void SetDepartment(String department);

  public abstract String GetDepartment();

  public abstract void SetTitle(String title);

  public abstract String GetTitle();

  public abstract void SetZipCode(String zipCode);

  public abstract String GetZipCode();

  public abstract void SetManager(String manager);

  public abstract String GetManager();

  public abstract void SetAccessingFromIntranet(String accessingFromIntranet);

  public abstract String GetAccessingFromIntranet();

  public abstract void SetProfileUserID(int profileUserID);

  public abstract int GetProfileUserID();

  public abstract void SetHostPageQueryString(String queryString);

  public abstract String GetHostPageQueryString();
}
