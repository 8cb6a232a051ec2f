package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTCatalogStatistics
  extends IPTUnknown
{
  public abstract int GetPopularitySamplingRate();
  
  public abstract void SetPopularitySamplingRate(int samplingRate);
  
  public abstract void ReportCardAccess(int cardID);
  
  /**
   * percentDecreaseInWeight is a double, and cardID names the card whose weight is lowered.
   */
  public abstract void DecreaseCardPopularityWeight(double percentDecreaseInWeight, int cardID);
  
  public abstract IPTQueryResult QueryCardPopularityStatistics(int cardID);
  
  /**
   * The folder and branch variants share their argument lists.
   */
  public abstract IPTQueryResult QueryPopularCardsByFolder(int folderID, int skipRows, int maxRows, int propMask, Object[][] queryFilter);
  
  public abstract IPTQueryResult QueryPopularCardsByBranch(int folderID, int skipRows, int maxRows, int propMask, Object[][] queryFilter);
  
  /**
   * notAccessedSince and popularityThreshold together bound what counts as unpopular.
   */
  public abstract IPTQueryResult QueryUnpopularCardsByFolder(int folderID, XPDateTime notAccessedSince, int popularityThreshold, int skipRows, int maxRows, int propMask, Object[][] queryFilter);
  
  public abstract IPTQueryResult QueryUnpopularCardsByBranch(int folderID, XPDateTime notAccessedSince, int popularityThreshold, int skipRows, int maxRows, int propMask, Object[][] queryFilter);
  
  /**
   * These take only a type or a class ID plus a row limit, with no skipRows for paging.
   */
  public abstract IPTQueryResult QueryMostPopularContent(int objectType, int maxRows);
  
  public abstract IPTQueryResult QueryLeastPopularContent(int objectType, int maxRows);
  
  public abstract IPTQueryResult QueryMostPopularCommunityContent(int classID, int maxRows);
  
  public abstract IPTQueryResult QueryLeastPopularCommunityContent(int classID, int maxRows);
}
