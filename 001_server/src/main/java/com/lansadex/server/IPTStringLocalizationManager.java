package com.lansadex.server;

/**
 * Both methods take the languages as String[], with the values as Object[][].
 */
public abstract interface IPTStringLocalizationManager
  extends IPTUnknown
{
  public abstract Object[][] GetLocalizedStrings(String[] languages);

  public abstract void SetLocalizedStrings(String[] languages, Object[][] values);
}
