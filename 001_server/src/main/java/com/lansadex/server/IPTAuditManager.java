package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTAuditManager
  extends IPTUnknown
{
  public abstract IPTQueryResult QueryAuditMsgs(int propMask, int auditTypeMask, int skipRows, int maxRows, Object[][] queryFilter, int sortOrder);
  
  /**
   * Takes an audit type mask and two cutoff times, one for the database and one for the archive
   * files, and returns an int.
   */
  public abstract int DiscardOldAuditMsgs(int auditTypeMask, XPDateTime cutoffMsgTime, XPDateTime cutoffMsgTimeLog);
  
  /**
   * Object IDs are an int array here. Audit types are one int mask, as in the TurnOn calls.
   */
  public abstract IPTQueryResult QueryChangedHistory(int propMask, int auditTypeMask, int classID, int[] objectIDs, int skipRows, int maxRows);
  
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
