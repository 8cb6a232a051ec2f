package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTAuditManager
  extends IPTUnknown
{
  public abstract IPTQueryResult QueryAuditMsgs(int propMask, int filterType, int startRow, int maxRows, Object[][] orderBy, int flags);
  
  /**
   * Takes one audit type and a start and end date, and returns an int.
   */
  public abstract int DiscardOldAuditMsgs(int auditType, XPDateTime startDate, XPDateTime endDate);
  
  /**
   * Audit types are an int array here, while the TurnOn calls take them as one int.
   */
  public abstract IPTQueryResult QueryChangedHistory(int classID, int objectID, int propMask, int[] auditTypes, int maxRows, int startRow);
  
  /**
   * Auditing has a plain on/off pair and a global on/off pair.
   */
  public abstract void TurnOffAuditing();
  
  public abstract void TurnOnAuditing(int auditTypes);
  
  public abstract void TurnOffGlobalAuditing();
  
  public abstract void TurnOnGlobalAuditing(int auditTypes);
  
  public abstract int GetAuditingState();
  
  public abstract String GetArchivePath();
  
  /**
   * Retention is kept as two day counts: one for the database and one for the archive at
   * GetArchivePath.
   */
  public abstract int GetDaysInDB();
  
  public abstract int GetDaysInArchive();
  
  public abstract void SetArchivePath(String archivePath);
  
  public abstract void SetDaysInDB(int days);
  
  public abstract void SetDaysInArchive(int days);
}
