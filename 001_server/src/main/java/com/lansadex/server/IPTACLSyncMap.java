package com.lansadex.server;

/**
 * Maps portal item IDs to external domain and name pairs. Adding or removing one mapping needs
 * both the domain and the name.
 */
public abstract interface IPTACLSyncMap
  extends IPTUnknown
{
  public abstract IPTQueryResult QueryMappedItems(int itemID);
  
  public abstract IPTQueryResult QueryMappingsForItem(int itemID, String externalDomain);
  
  public abstract void AddMapping(int itemID, String externalDomain, String externalName);
  
  public abstract void RemoveMapping(int itemID, String externalDomain, String externalName);
  
  /**
   * externalACL is two-dimensional, the same shape that QueryUnmappedExternalDomains takes.
   */
  public abstract IPTAccessList GetACL(Object[][] externalACL);
  
  public abstract void Initialize(IPTSession session);
  
  public abstract void SetDataSourceID(int dataSourceID);
  
  public abstract int GetDataSourceID();
  
  public abstract IPTQueryResult QueryUnmappedExternalDomains(Object[][] externalACL);
  
  public abstract void ClearMappings(int itemID);
}
