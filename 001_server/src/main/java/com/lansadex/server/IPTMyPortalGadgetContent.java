/*
 * Declares an indexed set of gadget content. GetCount gives its size, and nearly every other
 * getter takes an int index. Find is the exception, taking an object ID instead.
 */
package com.lansadex.server;

/**
 * Set of gadget content for the current page.
 * 
 * File:         IPTMyPortalGadgetContent.java
 * 
 * 
 */
public interface IPTMyPortalGadgetContent extends IPTUnknown
{
   public int GetCount();
   public int Find(int objectID);
   public int GetGadgetID(int nIndex);
   public String GetGadgetName(int nIndex);
   public int GetGadgetAlignment(int nIndex);
   public IPTGadget GetGadget(int nIndex);
   public boolean GetEnabled(int nIndex);
   public int GetGadgetColumn(int nIndex);
   /**
    * Content comes back as Object[][]; GetCollapsedOrErrorContent returns the same type for the
    * collapsed or error case.
    */
   public Object[][] GetContent(int nIndex);
   public int GetTopicPos(int nIndex);
   public boolean GetSuppressTitleBar(int nIndex);
   public boolean GetHasHelpURL(int nIndex);
   public String GetDisabledMessage(int nIndex);
   public boolean GetSupportsUserInterface(int nIndex);
   /**
    * Returns an int, unlike the boolean flags next to it.
    */
   public int GetSupportsPersonalization(int nIndex);
   public boolean GetHasRefreshButton(int nIndex);
   public String GetGadgetUUID(int nIndex);
   public Object[][] GetCollapsedOrErrorContent(int nIndex);
}
