package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTCatalogStatistics
  extends IPTUnknown
{
  public abstract int GetPopularitySamplingRate();
  
  public abstract void SetPopularitySamplingRate(int samplingRate);
  
  public abstract void ReportCardAccess(int cardID);
  
  /**
   * factor is a double, and a folder ID limits which cards are affected.
   */
  public abstract void DecreaseCardPopularityWeight(double factor, int folderID);
  
  public abstract IPTQueryResult QueryCardPopularityStatistics(int cardID);
  
  /**
   * The folder and branch variants share their argument lists.
   */
  public abstract IPTQueryResult QueryPopularCardsByFolder(int folderID, int propMask, int maxRows, int startRow, Object[][] orderBy);
  
  public abstract IPTQueryResult QueryPopularCardsByBranch(int folderID, int propMask, int maxRows, int startRow, Object[][] orderBy);
  
  /**
   * sinceDate and maxAccessCount together bound what counts as unpopular.
   */
  public abstract IPTQueryResult QueryUnpopularCardsByFolder(int folderID, XPDateTime sinceDate, int propMask, int maxAccessCount, int maxRows, int startRow, Object[][] orderBy);
  
  public abstract IPTQueryResult QueryUnpopularCardsByBranch(int folderID, XPDateTime sinceDate, int propMask, int maxAccessCount, int maxRows, int startRow, Object[][] orderBy);
  
  /**
   * These take only a type or a community ID plus a row limit, with no startRow for paging.
   */
  public abstract IPTQueryResult QueryMostPopularContent(int objectType, int maxRows);
  
  public abstract IPTQueryResult QueryLeastPopularContent(int objectType, int maxRows);
  
  public abstract IPTQueryResult QueryMostPopularCommunityContent(int communityID, int maxRows);
  
  public abstract IPTQueryResult QueryLeastPopularCommunityContent(int communityID, int maxRows);
}
