/*
 * Initialize takes a token and a session, and the getters return the card and data source.
 */
package com.lansadex.server;

public abstract interface IPTTokenAccess
  extends IPTUnknown
{
  public abstract void Initialize(String token, IPTSession session);

  public abstract IPTCard GetCard();

  public abstract int GetCardID();

  public abstract IPTDataSource GetDataSource();

  public abstract int GetDataSourceID();
}
