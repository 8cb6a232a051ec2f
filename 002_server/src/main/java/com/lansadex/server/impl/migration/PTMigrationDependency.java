/*
 * Holds one migration dependency as a plain value object: its dependency type, UUID, name, class
 * ID and alternate ID, which are set through the full constructor and read through getters. The
 * no-argument constructor leaves the ints at 0 and the strings null.
 */
package com.lansadex.server.impl.migration;

public class PTMigrationDependency {
  // private data members
  
  private int    m_nDependencyType;
  
  private String m_strUUID;
  
  private String m_strName;
  
  /**
   * The only field without a setter, so it keeps the value given at construction.
   */
  private int    m_nClassID;
  
  private String m_strAlternateID;
  
  public PTMigrationDependency() {
  }
  
  public PTMigrationDependency(int    nDependencyType,
                               String strUUID,
                               String strName,
                               int    nClassID,
                               String strAlternateID) {
    m_nDependencyType = nDependencyType;
    m_strUUID         = strUUID;
    m_strName         = strName;
    m_nClassID        = nClassID;
    m_strAlternateID  = strAlternateID;
  }

  /**
   * Builds a new object from the same five values; strings are immutable, so changing the copy
   * through its setters never affects the original.
   */
  public PTMigrationDependency Clone() {
    return new PTMigrationDependency(m_nDependencyType,
                                     m_strUUID,
                                     m_strName,
                                     m_nClassID,
                                     m_strAlternateID);
  }
  
  public int GetDependencyType() {
    return m_nDependencyType;
  }
  
  public String GetUUID() {
    return m_strUUID;
  }
  
  public String GetName() {
    return m_strName;
  }
  
  public int GetClassID() {
    return m_nClassID;
  }
  
  public String GetAlternateID() {
    return m_strAlternateID;
  }
  
  public void SetUUID(String strUUID) {
    m_strUUID = strUUID;
  }
  
  public void SetDependencyType(int nDependencyType) {
    m_nDependencyType = nDependencyType;
  }
  
  public void SetName(String strName) {
    m_strName = strName;
  }
  
  public void SetAlternateID(String strAlternateID) {
    m_strAlternateID = strAlternateID;
  }
}
