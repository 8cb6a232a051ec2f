/*
 * Declares an admin folder object that extends IPTObject and links back to its IPTAdminCatalog. It
 * reports its place in the tree as a path string, an Object array of parent IDs, a parent folder
 * ID, a folder level and a path query result.
 */
package com.lansadex.server;

public abstract interface IPTAdminFolder
  extends IPTObject
{
  public abstract String GetPath();
  
  public abstract Object[] GetParentIDs();
  
  public abstract int GetFolderLevel();
  
  /**
   * The default ordering is read and written as a two-dimensional Object array, unlike the single
   * int or Object orderBy taken by QuerySubfolders.
   */
  public abstract Object[][] GetDefaultOrderBy();
  
  public abstract void SetDefaultOrderBy(Object[][] orderBy);
  
  public abstract IPTAdminCatalog GetAdminCatalog();
  
  public abstract int GetParentFolderID();
  
  public abstract int QuerySubfoldersCount();
  
  /**
   * The two overloads differ only in orderBy: int here, Object below. skipRows and maxRows
   * select a page of rows.
   */
  public abstract IPTQueryResult QuerySubfolders(int propMask, int depth, int orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  public abstract IPTQueryResult QuerySubfolders(int propMask, int depth, Object orderBy, int skipRows, int maxRows, Object[][] queryFilter);
  
  /**
   * QueryObjectsCount and QueryObjects take the same single secureCountOnly flag, and both return
   * IPTQueryResult.
   */
  public abstract IPTQueryResult QueryObjectsCount(boolean secureCountOnly);
  
  public abstract IPTQueryResult QueryObjects(boolean secureCountOnly);
  
  public abstract int GetJobType();
  
  public abstract void SetJobType(int jobType);
  
  public abstract int GetFolderType();
  
  public abstract void SetFolderType(int folderType);
  
  public abstract IPTQueryResult GetPathAsQueryResult();
}
