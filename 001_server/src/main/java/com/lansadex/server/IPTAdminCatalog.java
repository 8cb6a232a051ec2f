/*
 * Declares an admin catalog that extends IPTUnknown. Admin folders are reached as the root, as the
 * unclassified objects folder, or by ID, and are created, moved, copied and deleted by folder ID.
 * Object managers are fetched per class ID.
 */
package com.lansadex.server;

public abstract interface IPTAdminCatalog
  extends IPTUnknown
{
  public abstract IPTAdminFolder GetRootAdminFolder();
  
  public abstract IPTAdminFolder GetUnclassifiedObjectsAdminFolder();
  
  public abstract IPTObjectManager GetObjectManager(int classID);
  
  public abstract IPTAdminFolder OpenAdminFolder(int folderID, boolean lockObject);
  
  public abstract IPTAdminFolder CreateAdminFolder(int parentFolderID, int folderType);
  
  public abstract void MoveAdminFolder(int folderID, int newParentFolderID);
  
  public abstract void CopyAdminFolder(int folderID, int destFolderID);
  
  public abstract void DeleteAdminFolder(int folderID);
  
  /**
   * Objects come in as a two-dimensional Object array with source and destination folder IDs, and
   * the result is a one-dimensional Object array.
   */
  public abstract Object[] MoveObjectsBetweenAdminFolders(Object[][] objects, int sourceFolderID, int destFolderID);
  
  public abstract void PropagateAdminFoldersSecurity(int folderID, int mode, boolean includeObjects);
  
  public abstract boolean IsAdminFolderAccessible(int folderID, int accessLevel);
}
