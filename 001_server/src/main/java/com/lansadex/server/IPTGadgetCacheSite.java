/*
 * Read-only cached view of one gadget: ID, UUID, last modified time, enabled state and disabled
 * message, personalization support, and the gadget and web service as Object.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IPTGadgetCacheSite extends IPTUnknown
{
    int GetGadgetID();

    Object GetGadget();

    boolean GetEnabled();

    String GetDisabledMessage();

    int GetSupportsPersonalization();

    Object GetWebService();

    String GetGadgetUUID();

    XPDateTime GetGadgetLastModified();
}
