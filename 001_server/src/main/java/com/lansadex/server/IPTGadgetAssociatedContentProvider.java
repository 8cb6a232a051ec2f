package com.lansadex.server;

/**
 * The two overloads differ only in naming the content by a String or an int content ID.
 */
public interface IPTGadgetAssociatedContentProvider
{
    IPTContent GetContent(int mode, String contentID, Object lpState, IPTSession lpSession, IPTGadgetInfo lpGadgetInfo, IPTAdminSettings lpAdminSettings, IPTUserInterface lpRequestInterface);
    IPTContent GetContent(int mode, int dwContentID, Object lpState, IPTSession lpSession, IPTGadgetInfo lpGadgetInfo, IPTAdminSettings lpAdminSettings, IPTUserInterface lpRequestInterface);
}
