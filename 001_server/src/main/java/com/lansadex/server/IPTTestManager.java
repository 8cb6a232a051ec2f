/*
 * Test hooks: Setup with options, Test with input, then Teardown, all sharing a context.
 */
package com.lansadex.server;

public abstract interface IPTTestManager
  extends IPTUnknown
{
  public abstract void Setup(Object context, Object options);

  public abstract Object Test(Object context, Object input);

  public abstract void Teardown(Object context);
}
