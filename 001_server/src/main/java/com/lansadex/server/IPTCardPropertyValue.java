/*
 * Declares one card property value, identified by a property ID and a property type, that exposes
 * a plain value, a field value and an override value. Each is read as int, String, XPDateTime,
 * float or double, and the override can also be read as Object. Field and override values have
 * setter overloads for those types plus Object, while the plain value has no setter.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTCardPropertyValue
  extends IPTUnknown
{
  public abstract int GetPropertyID();
  
  public abstract int GetValueAsInt();
  
  public abstract String GetValueAsString();
  
  public abstract XPDateTime GetValueAsXPDateTime();
  
  public abstract float GetValueAsFloat();
  
  public abstract double GetValueAsDouble();
  
  public abstract int GetFieldValueAsInt();
  
  public abstract String GetFieldValueAsString();
  
  public abstract XPDateTime GetFieldValueAsXPDateTime();
  
  public abstract float GetFieldValueAsFloat();
  
  public abstract double GetFieldValueAsDouble();
  
  public abstract void SetFieldValue(int value);
  
  public abstract void SetFieldValue(String value);
  
  public abstract void SetFieldValue(XPDateTime value);
  
  public abstract void SetFieldValue(float value);
  
  public abstract void SetFieldValue(double value);
  
  public abstract void SetFieldValue(Object value);
  
  public abstract int GetOverrideValueAsInt();
  
  public abstract String GetOverrideValueAsString();
  
  public abstract XPDateTime GetOverrideValueAsXPDateTime();
  
  public abstract float GetOverrideValueAsFloat();
  
  public abstract double GetOverrideValueAsDouble();
  
  public abstract Object GetOverrideValueAsObject();
  
  public abstract void SetOverrideValue(int value);
  
  public abstract void SetOverrideValue(String value);
  
  public abstract void SetOverrideValue(XPDateTime value);
  
  public abstract void SetOverrideValue(float value);
  
  public abstract void SetOverrideValue(double value);
  
  public abstract void SetOverrideValue(Object value);
  
  /**
   * GetOverrideEnabled has no matching setter in this interface.
   */
  public abstract boolean GetOverrideEnabled();
  
  public abstract int GetPropertyType();
}
