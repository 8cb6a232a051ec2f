/*
 * Implements the asynchronous gadget provider contract without keeping any state. Initialize
 * ignores every argument, both BeginProcessing overloads return 0, and the two GetHTMLText
 * overloads and GetCollapsedOrErrorContent all return FinishedMarkup. The descriptive getters
 * return fixed text or the provider CLSID. Each markup call builds a new array, so a caller that
 * changes one result does not change what later calls return.
 */
package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTAsyncGadgetProvider;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.PT_MARKUP_ARRAY_COLS;
import com.lansadex.server.PT_MARKUP_FRAGMENT_TYPES;
import com.lansadex.server.PT_PROVIDER_CLSIDS;

/**
 * Provider of the intrinsic portlets, which the portal's pages draw themselves. Nothing is fetched
 * from a remote server, so the markup handed back is one finished fragment with no text. The
 * provider CLSID also serves as browser CLSID and image UUID, as for the intrinsic web service.
 */
public class IntrinsicPortletProviderObject implements IPTAsyncGadgetProvider
{
	/**
	 * There are no fields to set up, so every instance behaves the same.
	 */
	public IntrinsicPortletProviderObject()
	{
	}

	/**
	 * The cache site, both property bags and the content server are dropped, so nothing later
	 * depends on this having been called.
	 */
	public void Initialize(IPTGadgetCacheSite pCacheSite, IXPPropertyBag pbagConfigurationInfo,
			IXPPropertyBag pbagWebServiceConfigurationInfo, IPTGadgetContentServer pGCServer)
	{
	}

	/**
	 * Returns 0 without reading any argument; the overload without nStateMode behaves identically.
	 */
	public int BeginProcessing(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface, int nStateMode)
	{
		return 0;
	}

	public int BeginProcessing(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface)
	{
		return 0;
	}

	/**
	 * Mode, session, states and state mode are all ignored, so every request gets the same empty
	 * fragment.
	 */
	public Object[][] GetHTMLText(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface, int nStateMode)
	{
		return FinishedMarkup();
	}

	public Object[][] GetHTMLText(int lMode, IPTSession pUserSession, IPTGadgetInfo pGadgetInfo,
			IPTStates pStates, IPTAdminSettings pAdminSettings, Object vAppDataStateObject,
			IPTUserInterface pUserInterface)
	{
		return FinishedMarkup();
	}

	/**
	 * bCollapsed is ignored: the collapsed view and the error view both get the empty finished
	 * fragment.
	 */
	public Object[][] GetCollapsedOrErrorContent(Object vAppDataStateObject,
			IPTGadgetInfo spGadgetInfo, boolean bCollapsed)
	{
		return FinishedMarkup();
	}

	/**
	 * Neither alignment nor personalization information is offered.
	 */
	public int GetCapabilitiesAsInt(int lGadgetCapability)
	{
		// The capability code is not examined, so any code, known or not, yields 0.
		return 0;
	}

	public Object GetCapabilitiesAsObject(int lGadgetCapability)
	{
		// Boxes the int answer, so the object form is always Integer 0.
		return Integer.valueOf(GetCapabilitiesAsInt(lGadgetCapability));
	}

	public String GetName()
	{
		return "Intrinsic Portlet Provider";
	}

	public String GetDescription()
	{
		return "The Intrinsic Portlet Provider serves the portlets that the portal draws itself.";
	}

	public String GetGadgetProviderCLSID()
	{
		return PT_PROVIDER_CLSIDS.PT_INTRINSICPORTLET_PROVIDER;
	}

	/**
	 * Same constant as the provider CLSID.
	 */
	public String GetGadgetBrowserCLSID()
	{
		return PT_PROVIDER_CLSIDS.PT_INTRINSICPORTLET_PROVIDER;
	}

	public String GetImageUUID()
	{
		return PT_PROVIDER_CLSIDS.PT_INTRINSICPORTLET_PROVIDER;
	}

	public String SpecificGadgetDescription(IXPPropertyBag pbagConfigurationInfo)
	{
		return "This is an intrinsic portlet.";
	}

	/**
	 * Row 0 holds the fragment type (1, finished) and row 1 its text, as PT_MARKUP_ARRAY_COLS lays
	 * out.
	 */
	private static Object[][] FinishedMarkup()
	{
		// The second dimension is 1, so there is exactly one fragment; any column beyond type and
		// fragment stays null.
		Object[][] arrObjMarkup = new Object[PT_MARKUP_ARRAY_COLS.PT_MARKUP_ARRAY_NUM_COLS][1];
		arrObjMarkup[PT_MARKUP_ARRAY_COLS.PT_MARKUP_ARRAY_COLS_TYPE][0] = Integer.valueOf(PT_MARKUP_FRAGMENT_TYPES.PT_MARKUP_FRAGMENT_TYPE_FINISHED);
		// An empty string rather than null, so the fragment is present but adds no text.
		arrObjMarkup[PT_MARKUP_ARRAY_COLS.PT_MARKUP_ARRAY_COLS_FRAGMENT][0] = "";
		return arrObjMarkup;
	}
}
