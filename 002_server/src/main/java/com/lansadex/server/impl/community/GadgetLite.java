/*
 * Plain record of a gadget's basic attributes, kept in public fields with no methods;
 * GadgetContentObject and MandatoryGadgetsObject extend it to add their own data.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPDateTime;

// ----------------------------------------------------------------------------
//
// CLASS:        GadgetLite
//
// DESCRIPTION:  Basic representation of a gadget.
//
// ----------------------------------------------------------------------------

public class GadgetLite {
	public int nGadgetID;
	public int nTopicPos;
	public String strGadgetName;
    public String strDisabledMessage;
    public XPDateTime dtLastModified;
    public String strUUID;
    public int nGadgetType;
    /**
     * Held as an int, unlike bEnabled, which is a boolean.
     */
    public int nSupportsPersonalization;
	public int nGadgetColumn;
	public int nGadgetAlignment;
	public boolean bEnabled;
}
