/*
 * Keeps IPTState objects under int IDs, with add, remove and get.
 */
package com.lansadex.server;

public abstract interface IPTStates
{
  public abstract void Add(int id, IPTState state);

  public abstract void Remove(int id);

  public abstract IPTState Get(int id);
}
