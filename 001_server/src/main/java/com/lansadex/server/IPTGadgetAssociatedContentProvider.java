package com.lansadex.server;

/**
 * The two overloads differ only in naming the content by URI string or by int ID.
 */
public interface IPTGadgetAssociatedContentProvider
{
    IPTContent GetContent(int dwGadgetID, String pstrURI, Object lpState, IPTSession lpSession, IPTGadgetInfo lpGadgetInfo, IPTAdminSettings lpAdminSettings, IPTUserInterface lpRequestInterface);
    IPTContent GetContent(int dwGadgetID, int dwContentID, Object lpState, IPTSession lpSession, IPTGadgetInfo lpGadgetInfo, IPTAdminSettings lpAdminSettings, IPTUserInterface lpRequestInterface);
}
