/*
 * A single Store method for objects that can be saved.
 */
package com.lansadex.server;

public abstract interface IPTStorable
{
  public abstract void Store();
}
