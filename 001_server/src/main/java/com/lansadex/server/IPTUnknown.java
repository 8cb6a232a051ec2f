/*
 * GetInterfaces takes an interface name and returns Object.
 */
package com.lansadex.server;

public abstract interface IPTUnknown
{
  public abstract Object GetInterfaces(String interfaceName);
}
