/*
 * Contract for a service driven as a multi-page wizard. Methods that take a page index supply that
 * page's title, image, instructions, help and content, and Validate checks a page against a
 * property bag of settings. Initialize takes the same kind of settings plus a timeout in seconds,
 * and Finalize receives the settings again.
 */
package com.lansadex.server.xui;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IService
{
  public abstract String GetName();
  
  public abstract void SetName(String name);
  
  public abstract String GetDescription();
  
  public abstract void SetDescription(String description);
  
  public abstract String GetURI();
  
  public abstract void SetURI(String uri);
  
  public abstract String GetImageFile();
  
  public abstract boolean GetInitialized();
  
  public abstract int GetPageCount();
  
  public abstract String GetWizardPageTitle(int page);
  
  public abstract String GetWizardPageImageFile(int page);
  
  /**
   * Content comes back as an IServiceContent object, and the xslParameters argument is untyped.
   */
  public abstract IServiceContent GetContent(int page, IXPPropertyBag settings, Object xslParameters);
  
  public abstract boolean Validate(int page, IXPPropertyBag settings);
  
  public abstract void Initialize(IXPPropertyBag settings, int timeoutSeconds);
  
  public abstract String GetWizardPageInstructions(int page);
  
  public abstract void Finalize(IXPPropertyBag settings);
  
  public abstract String GetWizardPageHelp(int page);
  
  public abstract Object GetContentXML(int page, IXPPropertyBag settings);
  
  public abstract String GetXSLPath();
}
