/*
 * A user interface with a unique ID, URL, MIME types and DTD URL.
 */
package com.lansadex.server;

public abstract interface IPTUserInterface
  extends IPTObject
{
  public abstract String GetUniqueID();

  public abstract void SetUniqueID(String uniqueID);

  public abstract String GetURL();

  public abstract void SetURL(String url);

  /**
   * Returns Object[] while the setters accept String[] or Object[]. A null literal picks String[]
   * as the more specific type.
   */
  public abstract Object[] GetMIMETypes();

  public abstract void SetMIMETypes(String[] mimeTypes);

  public abstract void SetMIMETypes(Object[] mimeTypes);

  public abstract String GetDTDURL();

  public abstract void SetDTDURL(String dtdURL);
}
