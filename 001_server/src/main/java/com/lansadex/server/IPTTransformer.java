/*
 * A named text transformer that takes settings and returns Object[][].
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTTransformer
{
  public abstract void Initialize(IXPPropertyBag settings);

  public abstract Object[][] TransformText(String text, String contentType, IPTState state);

  /**
   * A null literal as the first argument fails to compile, because neither String nor byte[] is
   * more specific.
   */
  public abstract Object[][] TransformText(byte[] data, String contentType, IPTState state);

  public abstract String GetName();

  public abstract String GetDescription();
}
