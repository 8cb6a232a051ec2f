/*
 * Declares a card object that extends IPTObject. It holds an IPTCardPropertyValues collection,
 * data source and crawler IDs, a document location, URL, type ID and signature, a content
 * language, a crawler tag, and user assigned metadata in an XPHashtable. Card settings are keyed
 * by int and read as int, String, Object array or Object, but are written only as int, String or
 * int array.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPHashtable;

public abstract interface IPTCard
  extends IPTObject
{
  public abstract IPTCardPropertyValues GetPropertyValues();
  
  public abstract int GetDataSourceID();
  
  public abstract void SetDataSourceID(int dataSourceID);
  
  public abstract int GetCrawlerID();
  
  public abstract void SetCrawlerID(int crawlerID);
  
  /**
   * The document location can be set from a String or from a property bag, but it is read back
   * only as a property bag.
   */
  public abstract IXPPropertyBag GetDocumentLocation();
  
  public abstract void SetDocumentLocation(String documentLocation);
  
  public abstract void SetDocumentLocation(IXPPropertyBag documentLocation);
  
  public abstract String GetDocumentURL();
  
  public abstract void SetDocumentURL(String documentURL);
  
  public abstract int GetDocumentTypeID();
  
  public abstract void SetDocumentTypeID(int documentTypeID);
  
  /**
   * summarize and forceRefresh are separate flags.
   */
  public abstract void Refresh(boolean summarize, boolean forceRefresh);
  
  public abstract String GetDocumentSignature();
  
  public abstract void SetDocumentSignature(String documentSignature);
  
  public abstract IPTTempfile GetIndexFile();
  
  public abstract int GetCardSettingsAsInt(int setting);
  
  public abstract String GetCardSettingsAsString(int setting);
  
  public abstract Object[] GetCardSettingsAsObject1DArray(int setting);
  
  public abstract Object GetCardSettingsAsObject(int setting);
  
  public abstract void SetCardSettings(int setting, int value);
  
  public abstract void SetCardSettings(int setting, String value);
  
  public abstract void SetCardSettings(int setting, int[] values);
  
  public abstract String GetContentLanguage();
  
  public abstract void SetContentLanguage(String contentLanguage);
  
  public abstract String GetCrawlerTag();
  
  public abstract void SetCrawlerTag(String crawlerTag);
  
  /**
   * These two accessors start with a lowercase letter, unlike every other method in this
   * interface.
   */
  public abstract XPHashtable getUserAssignedMetadata();
  
  public abstract void setUserAssignedMetadata(XPHashtable userAssignedMetadata);
}
