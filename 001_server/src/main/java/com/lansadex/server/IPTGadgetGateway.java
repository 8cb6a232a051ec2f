package com.lansadex.server;

/**
 * Represents an IPTGadgetGateway in Java. Provides a means to a user to access gadget information for a specified objectID
 * 
 * File:         IPTGadgetGateway.java
 */
public interface IPTGadgetGateway extends IPTUnknown
{
   /**
    * Opens the gadget information for a gadget
    * @param gadgetID gadget ID to search for
    * @return IPTGadgetInfo The gadget information
    */
   public IPTGadgetInfo OpenGadgetInfo(int gadgetID, int pageID, int pageContainerClassID, int pageContainerObjectID);

   /**
    * Opens the gadget information for a gadget
    * @param gadgetID gadget ID to search for
    * @return IPTGadgetInfo The gadget information
    */
   public IPTGadgetInfo OpenGadgetInfo(int gadgetID, int pageID, int communityID);

   /**
    * Takes the page object itself rather than the int IDs the OpenGadgetInfo overloads take.
    */
   public IPTGadgetInfo OpenGadgetInfoFromPage(int gadgetID, IPTMyPortal myPortal);

   
   /**
    * Returns the rendered content of a gadget
    * @param appDataStateObject the application data and state to render with
    * @return rendered content
    */
   public IPTContent GetContent(Object appDataStateObject, int contentID, IPTGadget gadget, int classID, int pageID, int communityID, String userInterface, int mode, boolean returnAllGadgets);

   /**
    * This has the same arity as the overload above. Java picks between them by the third argument:
    * an IPTGadget there and an int here. A null third argument can only match the IPTGadget form.
    */
   public IPTContent GetContent(Object appDataStateObject, int contentID, int objectID, int classID, int pageID, int communityID, String userInterface, int mode, boolean returnAllGadgets);

   /**
    * Matches the first GetContent except that the second argument is a String instead of an int.
    */
   public IPTContent GetContent(Object appDataStateObject, String contentID, IPTGadget gadget, int classID, int pageID, int communityID, String userInterface, int mode, boolean returnAllGadgets);

   public IPTContent GetContent(Object appDataStateObject, String contentID, int objectID, int classID, int pageID, int communityID, String userInterface, int mode, boolean returnAllGadgets);

   /**
    * The ten-argument forms insert one more int just before the String argument, in both the
    * IPTGadget and the all-int shapes.
    */
   public IPTContent GetContent(Object appDataStateObject, int contentID, IPTGadget gadget, int classID, int pageID, int pageContainerClassID, int pageContainerObjectID, String userInterface, int mode, boolean returnAllGadgets);
   public IPTContent GetContent(Object appDataStateObject, int contentID, int objectID, int classID, int pageID, int pageContainerClassID, int pageContainerObjectID, String userInterface, int mode, boolean returnAllGadgets);
   public IPTContent GetContent(Object appDataStateObject, String contentID, IPTGadget gadget, int classID, int pageID, int pageContainerClassID, int pageContainerObjectID, String userInterface, int mode, boolean returnAllGadgets);
   public IPTContent GetContent(Object appDataStateObject, String contentID, int objectID, int classID, int pageID, int pageContainerClassID, int pageContainerObjectID, String userInterface, int mode, boolean returnAllGadgets);
}
