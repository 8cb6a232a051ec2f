/*
 * Declares card refresh info made of a last refreshed date, a next refresh date, an expiration
 * date, a refresh rate, a missing document deletion delay and a check-link-only flag. The next
 * refresh and expiration dates are read and written as XPDateTime or as Object.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTCardRefreshInfo
  extends IPTUnknown
{
  public abstract XPDateTime GetCardLastRefreshedDate();
  
  public abstract void SetCardLastRefreshedDate(XPDateTime date);
  
  public abstract XPDateTime GetCardNextRefreshDateAsXPDateTime();
  
  public abstract Object GetCardNextRefreshDateAsObject();
  
  public abstract void SetCardNextRefreshDate(XPDateTime date);
  
  public abstract void SetCardNextRefreshDate(Object date);
  
  /**
   * The Get forms of rate and delay return void and take two Object arguments. The separate Units
   * and Value getters below return the two ints directly, matching the int pair each setter takes.
   */
  public abstract void GetCardRefreshRate(Object units, Object value);
  
  public abstract void SetCardRefreshRate(int units, int value);
  
  public abstract void GetCardMissingDocumentDeletionDelay(Object units, Object value);
  
  public abstract void SetCardMissingDocumentDeletionDelay(int units, int value);
  
  public abstract Object GetCardRefreshSetting(int setting);
  
  public abstract XPDateTime GetCardExpirationDateAsXPDateTime();
  
  public abstract Object GetCardExpirationDateAsObject();
  
  public abstract void SetCardExpirationDate(XPDateTime date);
  
  public abstract void SetCardExpirationDate(Object date);
  
  public abstract boolean GetCheckLinkOnly();
  
  public abstract void SetCheckLinkOnly(boolean checkLinkOnly);
  
  public abstract int GetCardRefreshRateUnits();
  
  public abstract int GetCardRefreshRateValue();
  
  public abstract int GetCardMissingDocumentDeletionDelayUnits();
  
  public abstract int GetCardMissingDocumentDeletionDelayValue();
}
