/*
 * Declares the card and folder catalog, which extends IPTUnknown. Folders are opened by ID or by
 * path and cards by ID, each with a lock flag, or a folder is taken as the root or the
 * unclassified cards folder. Cards are added to folders with an approval state, and WithRank
 * variants also take ranks. Bulk card methods mostly come as overloads taking one int ID or an int
 * array. Queries return IPTQueryResult and take a property mask, an int or Object orderBy,
 * skipRows and maxRows, and a two-dimensional Object array filter.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTCatalog
  extends IPTUnknown
{
  public abstract IPTFolder GetRootFolder();
  
  public abstract IPTFolder GetUnclassifiedCardsFolder();
  
  public abstract IPTCatalogStatistics GetStatistics();
  
  /**
   * Catalog settings are set and read by int key with Object values.
   */
  public abstract void SetSettings(int setting, Object value);
  
  public abstract Object GetSettings(int setting);
  
  public abstract IPTFolder OpenFolder(int folderID, boolean lockObject);
  
  public abstract IPTFolder OpenFolderByPath(String path, boolean lockObject);
  
  public abstract IPTCard OpenCard(int cardID, boolean lockObject);
  
  /**
   * Unapproved card counts come global, by folder branch, or by class ID and object ID, and each
   * form takes a showAll flag.
   */
  public abstract int QueryUnapprovedCardsCountGlobal(boolean showAll);
  
  public abstract int QueryUnapprovedCardsCountByBranch(int folderID, boolean showAll);
  
  /**
   * The overloads differ only in orderBy being int or Object. skipRows and maxRows select a
   * page of rows.
   */
  public abstract IPTQueryResult QueryUnapprovedCardsByBranch(int folderID, boolean showAll, int propMask, int orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  public abstract IPTQueryResult QueryUnapprovedCardsByBranch(int folderID, boolean showAll, int propMask, Object orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  public abstract int QueryUnapprovedCardsCount(int classID, int objectID, boolean showAll);
  
  public abstract IPTQueryResult QueryUnapprovedCards(int classID, int objectID, boolean showAll, int propMask, int orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  public abstract IPTQueryResult QueryUnapprovedCards(int classID, int objectID, boolean showAll, int propMask, Object orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  /**
   * Paths are queried for one ID or for an int array of IDs. Card paths also take two flags about
   * unapproved cards.
   */
  public abstract IPTQueryResult QueryCardPaths(int cardID, boolean showUnapproved, boolean showAllUnapproved);
  
  public abstract IPTQueryResult QueryCardPaths(int[] cardIDs, boolean showUnapproved, boolean showAllUnapproved);
  
  public abstract IPTQueryResult QueryFolderPaths(int folderID);
  
  public abstract IPTQueryResult QueryFolderPaths(int[] folderIDs);
  
  /**
   * A card's visibility comes back as a boolean and its access as an int.
   */
  public abstract boolean QueryCardIsVisible(int cardID);
  
  public abstract int QueryCardAccess(int cardID);
  
  public abstract void ApproveCardWhereUnapproved(int cardID);
  
  public abstract void DiscardCardWhereUnapproved(int cardID);
  
  /**
   * Approval state is set from one card against folder IDs or from one folder against card IDs. In
   * both the ID list is a plain Object and the result is an Object array.
   */
  public abstract Object[] SetApprovalStateByCard(int cardID, int approvalState, Object folderIDs);
  
  public abstract Object[] SetApprovalStateByFolder(int folderID, int approvalState, Object cardIDs);
  
  public abstract IPTFolder CreateFolder(int parentFolderID);
  
  public abstract void MoveFolder(int folderID, int newParentFolderID);
  
  /**
   * Copying takes separate flags for subfolders and cards, and deleting a folder takes a flag for
   * its cards.
   */
  public abstract void CopyFolder(int folderID, int destFolderID, boolean copySubfolders, boolean copyCards);
  
  public abstract void DeleteFolder(int folderID, boolean deleteCards);
  
  public abstract IPTCard CreateCard();
  
  /**
   * Each add or move overload ends with an approval state and an addOnlyAtSpecifiedApprovalState
   * flag, and returns an Object array.
   */
  public abstract Object[] AddMultipleCardsToFolder(int[] cardIDs, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddMultipleCardsToFolder(int cardID, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddCardToMultipleFolders(int cardID, int[] folderIDs, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddCardToMultipleFolders(int cardID, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] MoveCards(int sourceFolderID, int[] cardIDs, int destFolderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] MoveCards(int sourceFolderID, int cardID, int destFolderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] RemoveCards(int folderID, int[] cardIDs);
  
  public abstract Object[] RemoveCards(int folderID, int cardID);
  
  public abstract Object[] DeleteCards(int[] cardIDs);
  
  public abstract Object[] DeleteCards(int cardID);
  
  /**
   * The four overloads cover each mix of one card ID or an int array of card IDs with one rank or
   * an int array of ranks. The folder-side methods below do the same with folder IDs.
   */
  public abstract Object[] AddMultipleCardsToFolderWithRank(int[] cardIDs, int[] ranks, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddMultipleCardsToFolderWithRank(int cardID, int rank, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddMultipleCardsToFolderWithRank(int cardID, int[] ranks, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddMultipleCardsToFolderWithRank(int[] cardIDs, int rank, int folderID, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddCardToMultipleFoldersWithRank(int cardID, int[] folderIDs, int[] ranks, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddCardToMultipleFoldersWithRank(int cardID, int folderID, int rank, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddCardToMultipleFoldersWithRank(int cardID, int folderID, int[] ranks, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  public abstract Object[] AddCardToMultipleFoldersWithRank(int cardID, int[] folderIDs, int rank, int approvalState, boolean addOnlyAtSpecifiedApprovalState);
  
  /**
   * Rank is read and written per card and folder pair, and it can be cleared for all cards in one
   * folder.
   */
  public abstract int GetCardRank(int cardID, int folderID);
  
  public abstract void SetCardRank(int cardID, int folderID, int rank);
  
  public abstract void ClearRankFromAllCardsInFolder(int folderID);
  
  /**
   * QueryCards names its container by class ID and object ID rather than by folder ID, and it
   * takes the same two unapproved flags as QueryCardPaths.
   */
  public abstract IPTQueryResult QueryCards(int classID, int objectID, boolean showUnapproved, boolean showAllUnapproved, int propMask, int orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  public abstract IPTQueryResult QueryCards(int classID, int objectID, boolean showUnapproved, boolean showAllUnapproved, int propMask, Object orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  public abstract IPTQueryResult QueryFoldersByFilter(int filterID);
  
  public abstract IPTQueryResult QueryParentFolderIDs(int folderID);
  
  public abstract IXPPropertyBag GetSearchServerStatus();
  
  public abstract IXPPropertyBag GenerateCardStatusReport();
  
  public abstract IPTQueryResult GetOrderByProperties();
  
  /**
   * Takes a class ID, an object ID and an access level, and returns a boolean.
   */
  public abstract boolean IsCatalogObjectAccessible(int classID, int objectID, int accessLevel);
  
  public abstract IPTQueryResult GetCardSubmitDataSources(int cardSubmitType);
  
  /**
   * A name and class ID give back an int array of object IDs, while the reverse lookup returns one
   * String. FlushNameFromObjectIdLookupCache takes no arguments.
   */
  public abstract int[] LookupObjectIdFromName(String name, int classID);
  
  public abstract String LookupNameFromObjectId(int objectID, int classID);
  
  public abstract void FlushNameFromObjectIdLookupCache();
}
