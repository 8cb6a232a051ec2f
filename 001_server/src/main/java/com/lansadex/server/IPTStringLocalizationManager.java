package com.lansadex.server;

/**
 * Both methods take the keys as String[], with the values as Object[][].
 */
public abstract interface IPTStringLocalizationManager
  extends IPTUnknown
{
  public abstract Object[][] GetLocalizedStrings(String[] keys);

  public abstract void SetLocalizedStrings(String[] keys, Object[][] values);
}
