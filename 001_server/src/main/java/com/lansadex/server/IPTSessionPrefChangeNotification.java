/*
 * Callback with one method for an added session preference and one for a removed one.
 */
package com.lansadex.server;

public abstract interface IPTSessionPrefChangeNotification
{
  public abstract void OnSessionPrefAdd(String name, String value);

  public abstract void OnSessionPrefRemove(String name);
}
