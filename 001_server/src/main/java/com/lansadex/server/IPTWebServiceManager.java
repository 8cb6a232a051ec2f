/*
 * Looks up gadget info, and a provider given a last-modified time, by web service ID.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTWebServiceManager
{
  public abstract IPTGadgetInfo GetWebServiceInfo(int webServiceID);

  public abstract IPTAsyncGadgetProvider GetWebServiceProvider(int webServiceID, XPDateTime lastModified);
}
