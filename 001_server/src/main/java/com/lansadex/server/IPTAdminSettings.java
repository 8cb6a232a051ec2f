/*
 * Declares a store of admin gadget settings. Settings are added under a name through one overload
 * per value type (String, int, double, XPDateTime, Object) and removed by name. Lookups take one
 * name, a String array or an Object, and each returns a two-dimensional Object array.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTAdminSettings
{
  public abstract void AddAdminGadgetSetting(String name, String value);
  
  public abstract void AddAdminGadgetSetting(String name, int value);
  
  public abstract void AddAdminGadgetSetting(String name, double value);
  
  public abstract void AddAdminGadgetSetting(String name, XPDateTime value);
  
  public abstract void AddAdminGadgetSetting(String name, Object value);
  
  public abstract void RemoveAdminGadgetSetting(String name);
  
  public abstract Object[][] LookupAdminGadgetSettings(String name);
  
  public abstract Object[][] LookupAdminGadgetSettings(String[] names);
  
  public abstract Object[][] LookupAdminGadgetSettings(Object names);
}
