/*
 * Captures a property's type, encryption key, characteristics and pick table settings once, when
 * Initialize opens the property through the session. The getters then return that snapshot without
 * further lookups. Initialize passes the property's ACL, name, description and localization flag
 * to the base entry, together with the constant 36, and returns the base result.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTProperty;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.admin.ObjectManagedObjectCacheEntry;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTPropertyCacheEntry
  extends ObjectManagedObjectCacheEntry
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Property, PTPropertyCacheEntry.class);
  private int m_propType;
  /**
   * Empty until Initialize replaces it with the property's key.
   */
  private String m_strEncryptionKey = "";
  private int m_visible;
  private int m_isHref;
  private int m_multiValued;
  private int m_readOnlyValue;
  private int m_referenceClass;
  private int m_mandatory;
  private int m_pickTableType;
  private String m_pickTable = "";
  private IPTProperty m_property;
  
  public boolean Initialize(int iObjectID, InternalSession internalsession)
  {
    // The opened object must be a PTProperty, or the cast fails. Each value below is copied once
    // here, so later changes to the property do not show in the getters.
    PTProperty property = (PTProperty)internalsession.GetSession().GetProperties().Open(iObjectID, false);
    
    this.m_property = property;
    this.m_propType = property.GetType();
    this.m_strEncryptionKey = property.GetEncryptionKey();
    this.m_visible = property.GetCharacteristicsAsInt(6);
    this.m_isHref = property.GetCharacteristicsAsInt(1);
    this.m_multiValued = property.GetCharacteristicsAsInt(5);
    this.m_readOnlyValue = property.GetCharacteristicsAsInt(3);
    this.m_referenceClass = property.GetCharacteristicsAsInt(4);
    this.m_mandatory = property.GetCharacteristicsAsInt(7);
    this.m_pickTableType = property.GetCharacteristicsAsInt(8);
    this.m_pickTable = property.GetCharacteristicsAsString(9);
    
    // The same object is cast to IPTServerContext and to IPTLocalizable, so it must implement
    // both.
    IPTAccessList ACL = ((IPTServerContext)property).GetACL();
    
    IPTLocalizable loc = (IPTLocalizable)property;
    return super.Initialize(iObjectID, 36, ACL, loc.GetName(), loc.GetDescription(), loc.GetIsLocalized());
  }
  
  public String GetEncryptionKey()
  {
    return this.m_strEncryptionKey;
  }
  
  public int GetType()
  {
    return this.m_propType;
  }
  
  public int GetPickType()
  {
    return this.m_pickTableType;
  }
  
  public int GetIsHref()
  {
    return this.m_isHref;
  }
  
  public int GetMandatory()
  {
    return this.m_mandatory;
  }
  
  public int GetMultiValued()
  {
    return this.m_multiValued;
  }
  
  public int GetReadOnlyValue()
  {
    return this.m_readOnlyValue;
  }
  
  public int GetVisible()
  {
    return this.m_visible;
  }
  
  public String GetPickTable()
  {
    return this.m_pickTable;
  }
  
  public int GetRefClass()
  {
    return this.m_referenceClass;
  }
  
  /**
   * Returns the property object opened during Initialize, not the snapshot fields.
   */
  public IPTProperty getUnderlyingObject()
  {
    return this.m_property;
  }
}
