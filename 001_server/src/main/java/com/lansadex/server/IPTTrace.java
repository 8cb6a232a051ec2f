/*
 * Callers can check GetEnabled before building a message for Trace.
 */
package com.lansadex.server;

public abstract interface IPTTrace
{
  public abstract boolean GetEnabled();

  public abstract void Trace(String message);
}
