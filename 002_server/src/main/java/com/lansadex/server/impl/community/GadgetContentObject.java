/*
 * Holds a gadget's full data: the GadgetLite fields plus an error code and text, handles to the
 * gadget, its cache site, async provider, info and web service, a timestamp and a cached flag, all
 * public and with no behavior.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTWebService;

// ----------------------------------------------------------------------------
//
// CLASS:        GadgetContentObject
//
// DESCRIPTION:  Completes the representation of a gadget.
// ----------------------------------------------------------------------------

public class GadgetContentObject extends GadgetLite {
    public int hrError;
    public String strError;
    public IPTGadget ptGadget;
    public IPTGadgetCacheSite ptGadgetCacheSite;
    public IPTAsyncGadgetProvider ptAsyncGadgetProvider;
    public IPTGadgetInfo ptGadgetInfo;
    public IPTWebService ptWebService;
    public XPDateTime dtGoodEnoughForMe;
    /**
     * Only this field has an initializer, so it stays false until a caller sets it.
     */
    public boolean bCached = false;
}
