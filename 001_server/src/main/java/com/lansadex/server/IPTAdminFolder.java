package com.lansadex.server;

public abstract interface IPTAdminFolder
  extends IPTObject
{
  public abstract String GetPath();
  
  public abstract Object[] GetParentIDs();
  
  public abstract int GetFolderLevel();
  
  public abstract Object[][] GetDefaultOrderBy();
  
  public abstract void SetDefaultOrderBy(Object[][] orderBy);
  
  public abstract IPTAdminCatalog GetAdminCatalog();
  
  public abstract int GetParentFolderID();
  
  public abstract int QuerySubfoldersCount();
  
  /**
   * The two overloads differ only in filterValue: int here, Object below. maxRows and startRow
   * select a page of rows.
   */
  public abstract IPTQueryResult QuerySubfolders(int propMask, int filterOperator, int filterValue, int maxRows, int startRow, Object[][] orderBy);
  
  public abstract IPTQueryResult QuerySubfolders(int propMask, int filterOperator, Object filterValue, int maxRows, int startRow, Object[][] orderBy);
  
  /**
   * Returns a query result rather than an int, unlike QuerySubfoldersCount.
   */
  public abstract IPTQueryResult QueryObjectsCount(boolean includeSubfolders);
  
  public abstract IPTQueryResult QueryObjects(boolean includeSubfolders);
  
  public abstract int GetJobType();
  
  public abstract void SetJobType(int jobType);
  
  public abstract int GetFolderType();
  
  public abstract void SetFolderType(int folderType);
  
  public abstract IPTQueryResult GetPathAsQueryResult();
}
