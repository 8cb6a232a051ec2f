/*
 * Names one domain to sync and whether everything in it is synchronized.
 */
package com.lansadex.server;

public abstract interface IPTSyncSingleNTDomain
{
  public abstract String GetDomainName();

  public abstract void SetDomainName(String domainName);

  public abstract boolean GetSynchronizeAll();

  public abstract void SetSynchronizeAll(boolean synchronizeAll);
}
