/*
 * Declares connect, querying parameters, SQL log file and perform upgrade steps.
 */
package com.lansadex.server;

public abstract interface IPTUpgradeManager
{
  public abstract void Connect(String userName, String password);

  public abstract Object[][] QueryParametersRequiredForUpgrade();

  public abstract void SetSQLLoggingFile(String fileName);

  public abstract void PerformUpgrade(Object[][] parameters, String logFile);
}
