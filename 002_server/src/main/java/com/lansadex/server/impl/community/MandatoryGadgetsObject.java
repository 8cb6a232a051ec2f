package com.lansadex.server.impl.community;

// ----------------------------------------------------------------------------
//
// CLASS:        MandatoryGadgetsObject
//
// DESCRIPTION:  Representation of a record of a mandatory gadget
//               which should be added to the page when it is created.
//
// ----------------------------------------------------------------------------

public class MandatoryGadgetsObject extends GadgetLite {
	/**
	 * Adds group and ordering data to GadgetLite; all three fields default to 0. nIsLocalized is
	 * an int, not a boolean.
	 */
	public int nGroupID;
	public int nMandatoryGadgetOrder;
	public int nIsLocalized;
}
