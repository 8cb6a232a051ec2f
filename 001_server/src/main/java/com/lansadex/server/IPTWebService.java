/*
 * A web service object with an enabled flag and a disabled message, provider info, a remote server
 * ID, user interfaces, a card submit type, a provider CLSID and a personalization setting. It also
 * has helpers that prepare HTTP requests passed as untyped Objects and resolve URLs.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTWebService
  extends IPTObject
{
  public abstract boolean GetEnabled();

  public abstract void SetEnabled(boolean enabled);

  public abstract String GetDisabledMessage();

  public abstract void SetDisabledMessage(String message);

  public abstract IXPPropertyBag GetProviderInfo();

  /**
   * Provider info can be set as an IXPPropertyBag or a String, but is read only as a property bag.
   */
  public abstract void SetProviderInfo(IXPPropertyBag providerInfo);

  public abstract void SetProviderInfo(String providerInfo);

  public abstract int GetRemoteServerID();

  public abstract void SetRemoteServerID(int remoteServerID);

  /**
   * User interfaces are read as Object[] and set as String[] or Object[].
   */
  public abstract Object[] GetUserInterfaces();

  public abstract void SetUserInterfaces(String[] userInterfaces);

  public abstract void SetUserInterfaces(Object[] userInterfaces);

  public abstract int GetCardSubmitType();

  public abstract void SetCardSubmitType(int submitType);

  public abstract String GetProviderCLSID();

  public abstract void SetProviderCLSID(String clsid);

  /**
   * An int rather than a boolean, unlike GetEnabled.
   */
  public abstract int GetSupportsPersonalization();

  public abstract void SetSupportsPersonalization(int supportsPersonalization);

  /**
   * The request is an untyped Object, with SSO info passed alongside.
   */
  public abstract void SetupHTTPRequest(Object request, IPTSSOInfo ssoInfo);

  public abstract String GetAbsoluteURL(String url);

  public abstract boolean GetSupportsUserInterface(String userInterfaceID);

  public abstract Object CreateHTTPRequest(Object request, Object context);
}
