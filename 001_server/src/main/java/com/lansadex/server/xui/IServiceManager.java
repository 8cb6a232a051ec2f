/*
 * Service manager contract: it is set up from an XSLT file, refreshes one service by URI, and
 * opens a XUI service for a session.
 */
package com.lansadex.server.xui;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.IPTSession;

public interface IServiceManager
{
  public abstract void Initialize(String xsltFile);
  
  public abstract void Refresh(String serviceURI);
  
  public abstract Object OpenXUIService(IPTSession session, Object appData, Object serviceTypeURIs, IXPPropertyBag parentSettings, int webServiceID, int timeoutSeconds);
}
