/*
 * Declares a collection of card property values keyed by property ID rather than by position.
 * GetItem, Add and Remove all take a property ID, and GetPropertyIDs returns the keys as an Object
 * array.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPEnumerator;

public abstract interface IPTCardPropertyValues
  extends IPTUnknown
{
  public abstract IPTCardPropertyValue GetItem(int propertyID);
  
  public abstract IXPEnumerator GetEnumerator();
  
  public abstract IPTCardPropertyValue Add(int propertyID);
  
  public abstract void Remove(int propertyID);
  
  public abstract void Clear();
  
  public abstract void ClearFieldValues();
  
  public abstract IPTCardPropertyValues Clone();
  
  public abstract Object[] GetPropertyIDs();
}
