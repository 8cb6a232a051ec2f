/*
 * Declares a document accessor. AttachToDocument takes a property bag for the document location
 * plus a session, while the field, summary, name and file methods take no document argument of
 * their own. Field sets come back as two-dimensional Object arrays, and capabilities are queried
 * by int through QueryCapability, which returns an int.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTAccessor
{
  public abstract void AttachToDocument(IXPPropertyBag documentLocation, IPTSession session);
  
  public abstract Object[][] GetFields();
  
  public abstract String GetDocumentImageUUID();
  
  public abstract String GetURLInfo();
  
  public abstract String GetFileExtension();
  
  public abstract void WriteIndexingFile(String filePath);
  
  public abstract String DocumentSummary();
  
  public abstract String GetSuggestedCardName();
  
  public abstract String GetName();
  
  public abstract String GetDescription();
  
  public abstract String GetAccessorCLSID();
  
  public abstract int QueryCapability(int capability);
  
  public abstract Object[][] GetCommonFields();
  
  public abstract String GetImageUUID();
  
  public abstract int GetDocumentLocationFormatID();
  
  public abstract Object[][] GetSuggestedDocumentTypeMapEntries();
}
