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
    * @param objectID obj ID to search for
    * @return IPTGadgetInfo The gadget information
    */
   public IPTGadgetInfo OpenGadgetInfo(int objectID, int pPTClassColleciton, int intMyPortalID, int nCommunityID);

   /**
    * Opens the gadget information for a gadget
    * @param objectID obj ID to search for
    * @return IPTGadgetInfo The gadget information
    */
   public IPTGadgetInfo OpenGadgetInfo(int objectID, int pPTClassColleciton, int intMyPortalID);

   /**
    * Takes the page object itself rather than the int IDs the OpenGadgetInfo overloads take.
    */
   public IPTGadgetInfo OpenGadgetInfoFromPage(int objectID, IPTMyPortal colesPTMyPortal);

   
   /**
    * Returns the rendered content of a gadget
    * @param renderContext the context to render in
    * @return rendered content
    */
   public IPTContent GetContent(Object renderContext, int pGadget, IPTGadget intClassID, int pageID, int subTabID, int parentClassID, String classID, int pageName, boolean communityID);

   /**
    * This has the same arity as the overload above. Java picks between them by the third argument:
    * an IPTGadget there and an int here. A null third argument can only match the IPTGadget form.
    */
   public IPTContent GetContent(Object renderContext, int pGadget, int intMyPortalID, int nCommunityID, int editMode, int strLocale, String pageName, int nDisplayMode, boolean fRefresh);

   /**
    * Matches the first GetContent except that the second argument is a String instead of an int.
    */
   public IPTContent GetContent(Object renderContext, String pGadget, IPTGadget intClassID, int pageID, int subTabID, int parentClassID, String classID, int pageName, boolean communityID);

   public IPTContent GetContent(Object renderContext, String pGadget, int intMyPortalID, int nCommunityID, int editMode, int strLocale, String pageName, int nDisplayMode, boolean fRefresh);

   /**
    * The ten-argument forms insert one more int just before the String argument, in both the
    * IPTGadget and the all-int shapes.
    */
   public IPTContent GetContent(Object renderContext, int pGadget, IPTGadget intClassID, int pageID, int subTabID, int parentClassID, int nObjectID, String classID, int pageName, boolean communityID);
   public IPTContent GetContent(Object renderContext, int pGadget, int intMyPortalID, int nCommunityID, int editMode, int strLocale, int pageName, String nDisplayMode, int fRefresh, boolean extraID);
   public IPTContent GetContent(Object renderContext, String pGadget, IPTGadget intClassID, int pageID, int subTabID, int parentClassID, int nObjectID, String classID, int pageName, boolean communityID);
   public IPTContent GetContent(Object renderContext, String pGadget, int intMyPortalID, int nCommunityID, int editMode, int strLocale, int pageName, String nDisplayMode, int fRefresh, boolean extraID);
}
