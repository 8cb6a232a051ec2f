package com.lansadex.server;

/**
 * Maps from-strings to to-strings, by mapping type. Adding or removing one mapping needs both the
 * from-string and the to-string.
 */
public abstract interface IPTACLSyncMap
  extends IPTUnknown
{
  public abstract IPTQueryResult QueryMappedItems(int itemType);
  
  public abstract IPTQueryResult QueryMappingsForItem(int itemType, String itemString);
  
  public abstract void AddMapping(int mappingType, String fromString, String toString);
  
  public abstract void RemoveMapping(int mappingType, String fromString, String toString);
  
  /**
   * externalACL is two-dimensional, the same shape that QueryUnmappedExternalDomains takes.
   */
  public abstract IPTAccessList GetACL(Object[][] externalACL);
  
  public abstract void Initialize(IPTSession session);
  
  public abstract void SetDataSourceID(int dataSourceID);
  
  public abstract int GetDataSourceID();
  
  public abstract IPTQueryResult QueryUnmappedExternalDomains(Object[][] queryFilter);
  
  public abstract void ClearMappings(int mappingType);
}
