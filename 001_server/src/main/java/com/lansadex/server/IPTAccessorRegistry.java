/*
 * Declares a registry that takes whole IPTAccessor objects in Register but unregisters and looks
 * up by a CLSID string. Every lookup returns an IPTQueryResult.
 */
package com.lansadex.server;

public abstract interface IPTAccessorRegistry
{
  public abstract void Register(IPTAccessor accessor);
  
  public abstract void UnRegister(String accessorCLSID);
  
  public abstract IPTQueryResult GetCommonFields(String accessorCLSID);
  
  public abstract IPTQueryResult GetAccessorInfo(String accessorCLSID);
  
  public abstract IPTQueryResult GetRegisteredAccessors();
}
