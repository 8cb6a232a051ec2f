/*
 * Declares a gadget provider. Initialize gives it a cache site, provider and config property bags,
 * and a content server. BeginProcessing and GetHTMLText share one argument list: mode, session,
 * gadget info, states, admin settings, an app data state object and a user interface.
 * BeginProcessing returns an int and GetHTMLText returns a two-dimensional Object array.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public abstract interface IPTAsyncGadgetProvider
{
  public abstract void Initialize(IPTGadgetCacheSite cacheSite, IXPPropertyBag providerInfo, IXPPropertyBag configInfo, IPTGadgetContentServer contentServer);
  
  /**
   * BeginProcessing and GetHTMLText each come with and without a trailing stateMode int. Otherwise
   * the arguments match.
   */
  public abstract int BeginProcessing(int mode, IPTSession session, IPTGadgetInfo gadgetInfo, IPTStates states, IPTAdminSettings adminSettings, Object appDataStateObject, IPTUserInterface userInterface, int stateMode);
  
  public abstract int BeginProcessing(int mode, IPTSession session, IPTGadgetInfo gadgetInfo, IPTStates states, IPTAdminSettings adminSettings, Object appDataStateObject, IPTUserInterface userInterface);
  
  public abstract Object[][] GetHTMLText(int mode, IPTSession session, IPTGadgetInfo gadgetInfo, IPTStates states, IPTAdminSettings adminSettings, Object appDataStateObject, IPTUserInterface userInterface, int stateMode);
  
  public abstract Object[][] GetHTMLText(int mode, IPTSession session, IPTGadgetInfo gadgetInfo, IPTStates states, IPTAdminSettings adminSettings, Object appDataStateObject, IPTUserInterface userInterface);
  
  /**
   * collapsed is a separate boolean here. The return type matches GetHTMLText, and the app data
   * state object and gadget info are passed again.
   */
  public abstract Object[][] GetCollapsedOrErrorContent(Object appDataStateObject, IPTGadgetInfo gadgetInfo, boolean collapsed);
  
  /**
   * Capabilities are read by int key, either as an int or as an Object.
   */
  public abstract int GetCapabilitiesAsInt(int capability);
  
  public abstract Object GetCapabilitiesAsObject(int capability);
  
  public abstract String GetName();
  
  public abstract String GetDescription();
  
  public abstract String GetGadgetProviderCLSID();
  
  public abstract String GetGadgetBrowserCLSID();
  
  public abstract String GetImageUUID();
  
  /**
   * Unlike the other descriptive getters, this one takes a property bag of gadget info.
   */
  public abstract String SpecificGadgetDescription(IXPPropertyBag gadgetInfo);
}
