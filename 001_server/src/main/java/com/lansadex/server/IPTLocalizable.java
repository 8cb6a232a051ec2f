/*
 * Declares name and description accessors in three forms: plain Get/Set for the primary text,
 * Object[][] arrays covering all locales, and single-String GetLocalized readers.
 */
package com.lansadex.server;

/**
 * IPTLocalizable provides a set of methods that support name and 
 * description localization.
 * 
 * File:         IPTLocalizable.java
 * 
 */

public interface IPTLocalizable extends IPTUnknown
{
   public String GetName();
   public void SetName(String name);
   public String GetDescription();
   public void SetDescription(String description);
   public Object[][] GetLocalizedNames();
   public void SetLocalizedNames(Object[][] localeNameArray);
   /**
    * GetLocalizedName and GetLocalizedDescription return one String each and have no matching
    * setter.
    */
   public  String GetLocalizedName();
   public Object[][] GetLocalizedDescriptions();
   public void SetLocalizedDescriptions(Object[][] localeDescriptionsArray);
   public String GetLocalizedDescription();
   public boolean GetIsLocalized();
   public void SetIsLocalized(boolean fIsLocalized);
   public String GetPrimaryLang();
   public void SetPrimaryLang(String langID);
   public boolean GetSupportsLocalization();
}
