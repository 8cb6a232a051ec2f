package com.lansadex.server;

/**
* Represents an IPTGadgetTemplate in Java. Provides a template for gadget and communities
* 
* File:         IPTGadgetTemplate.java
*/
public interface IPTGadgetTemplate extends IPTGadget
{
  /**
  * Create a new gadget instance from this template
  * @return IPTGadget the new gadget
  */
  IPTGadget CreateGadgetInstance(IPTSession session, int folderID, int communityID);
}
