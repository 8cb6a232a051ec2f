/*
 * Refresh info is read per card ID as IPTCardRefreshInfo but written as a String, for one card or
 * for an int array of cards.
 */
package com.lansadex.server;

public abstract interface IPTCardRefreshAgent
  extends IPTUnknown
{
  public abstract IPTCardRefreshInfo GetCardRefreshInfo(int cardID);
  
  public abstract void SetCardRefreshInfo(int cardID, String refreshInfo);
  
  public abstract void SetCardRefreshInfo(int[] cardIDs, String refreshInfo);
}
