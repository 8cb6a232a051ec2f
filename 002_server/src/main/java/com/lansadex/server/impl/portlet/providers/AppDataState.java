package com.lansadex.server.impl.portlet.providers;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.server.IPTSSOInfo;
import com.lansadex.server.IPTState;
import com.lansadex.server.impl.core.PTBase;

/**
 // AppDataState
 //...............................................................................
 //	A class used to simplify access to objects entered by the web applications
 //  in their AppData Collection.
 //...............................................................................
*/
public class AppDataState 
{
	
	/**
	 * Every getter reads from this state object. Required entries go through GetRequiredValue;
	 * optional entries are read directly and may come back null.
	 */
	private IPTState m_spState;

		// This constructor wraps the given application state object.


	public AppDataState (IPTState spState)
	{
		// verify the state object
		if ( null == spState )
		{
			// This is the same code GetRequiredValue raises for a missing entry, so both failures
			// look alike to callers.
			PTBase.ThrowExceptionStatic("AppDataState: the AppDataObject is null", -2147024809);
		}

		m_spState = spState;
	}

		// This method returns the CAN_SET_PERSONAL setting from the application
		// collection.  CAN_SET_PERSONAL is required.


	public boolean GetCanSetPersonal ()
	{
		Object vtCanSetPersonal;

		// Look for the CAN_SET_PERSONAL entry
		vtCanSetPersonal = GetRequiredValue ("CAN_SET_PERSONAL");

		return XPConvert.ToBoolean(vtCanSetPersonal);
	}


		// This method returns the PORTLET_TIMEOUT setting from the application
		// collection.  PORTLET_TIMEOUT is optional and if it is not found, the
		// default timeout value is used.


	public int GetPageTimeout()
	{
		Object vtUserTimeout;
		// The value is in milliseconds: 1000 * 60 * 60 = 3,600,000.
		int iTimeout = 1000*60*60;              // default to 1 hour

		// Look for the PORTLET_TIMEOUT entry

		vtUserTimeout = m_spState.GetAsObject("PORTLET_TIMEOUT");

		// Remember the timeout value if one exists

		if (null != vtUserTimeout )
			iTimeout = XPConvert.ToInteger(vtUserTimeout);

		// A stored PORTLET_TIMEOUT replaces the default as it is. Zero and negative values are not
		// checked here.
		return iTimeout;
	}

		// This method returns the HEADERS setting from the application
		// collection.


	public String GetHeaders ()
	{
		Object vtHeaders;

		// Look for the HEADERS entry
		vtHeaders = GetRequiredValue ("HEADERS");

		return XPConvert.ToString(vtHeaders);
	}

		// This method returns the STYLESHEET_URI setting from the application
		// collection.


	public String GetStyleSheetURI ()
	{
		Object vtStyleSheet;

		// Look for the STYLESHEET_URI entry
		vtStyleSheet = GetRequiredValue ("STYLESHEET_URI");

		return XPConvert.ToString(vtStyleSheet);
	}


		// This method returns the LEGACY_STYLESHEET_URI setting from the application
		// collection.


	public String GetLegacyStyleSheetURI ()
	{
		Object vtStyleSheet;

		// Look for the LEGACY_STYLESHEET_URI entry
		vtStyleSheet = GetRequiredValue ("LEGACY_STYLESHEET_URI");

		return XPConvert.ToString(vtStyleSheet);
	}


		// This method returns the HOST_PAGE_URI setting from the application
		// collection.


	public String GetHostPageURI ()
	{
		Object vtHostPage;

		// Look for the HOST_PAGE_URI entry
		vtHostPage = GetRequiredValue ("HOST_PAGE_URI");

		return XPConvert.ToString(vtHostPage);
	}

	// This method returns the GATEWAY_VERSION setting from the application
	// collection. GATEWAY_VERSION is a required field.
	public String GetGatewayVersion() 
	{
		Object gatewayVersion = GetRequiredValue("GATEWAY_VERSION");

		return XPConvert.ToString(gatewayVersion);
	}

		// This method returns the GATEWAY_URI setting from the application
		// collection.


	public String GetGatewayURI ()
	{
		Object vtGatewayURI;

		// Look for the GATEWAY_URI entry
		vtGatewayURI = GetRequiredValue ("GATEWAY_URI");

		return XPConvert.ToString(vtGatewayURI);
	}


		// This method returns the SECURE_GATEWAY_URI setting from the application
		// collection.


	public String GetSecureGatewayURI ()
	{
		Object vtSecureGatewayURI;


		// Look for the SECURE_GATEWAY_URI entry
		vtSecureGatewayURI = GetRequiredValue ("SECURE_GATEWAY_URI");

		return XPConvert.ToString(vtSecureGatewayURI);
	}

		// This method returns the REFRESH_URL setting from the application
		// collection.


	public String GetRefreshURI ()
	{
		Object vtRefreshURI;


		// Look for the REFRESH_URL entry
		vtRefreshURI = GetRequiredValue ("REFRESH_URL");

		return XPConvert.ToString(vtRefreshURI);
	}


		// This method returns the friendlyURI setting from the application
		// collection.  This is an optional setting.

	public String GetFriendlyGatewayURI()
	{
		String sFriendlyGatewayURI;

		// This entry is optional, so it is read directly rather than through GetRequiredValue, and
		// a missing entry raises no exception.
		sFriendlyGatewayURI = m_spState.GetAsString("FRIENDLY_GATEWAY_URI");

		return sFriendlyGatewayURI;
	}

	/**
	 * Optional, like the plain friendly URI. Note the key's word order: SECURE_FRIENDLY_, not
	 * FRIENDLY_SECURE_.
	 */
	public String GetFriendlySecureGatewayURI()
	{
		String sFriendlyGatewayURI;

		sFriendlyGatewayURI = m_spState.GetAsString("SECURE_FRIENDLY_GATEWAY_URI");

		return sFriendlyGatewayURI;
	}

	/**
	 * Optional. The key FRIENDLYREFRESH_URL has no underscore after FRIENDLY and must be matched
	 * exactly.
	 */
	public String GetFriendlyGetRefreshURI()
	{
		String sFriendlyGatewayURI;

		sFriendlyGatewayURI = m_spState.GetAsString("FRIENDLYREFRESH_URL");
		return sFriendlyGatewayURI;
	}


		// This method returns the RETURN_URI setting from the application
		// collection.


	public String GetReturnURI ()
	{
		Object vtReturnURI;


		// Look for the RETURN_URI entry
		vtReturnURI = GetRequiredValue ("RETURN_URI");

		return XPConvert.ToString(vtReturnURI);
	}


		// This method returns the TIMEZONE setting from the application
		// collection.


	public String GetTimeZone ()
	{
		Object vtTimeZone;

		// Look for the TIMEZONE entry
		vtTimeZone = GetRequiredValue ("TIMEZONE");

		return XPConvert.ToString(vtTimeZone);
	}


		// This method returns the IMAGESERVER_URI setting from the application
		// collection.


	public String GetImageServerURI ()
	{
		Object vtImageServerURI;


		// Look for the IMAGESERVER_URI entry
		vtImageServerURI = GetRequiredValue ("IMAGESERVER_URI");

		return XPConvert.ToString(vtImageServerURI);
	}


		// This method returns the CHARSET setting from the application
		// collection


	public String GetCharset ()
	{
		Object vtCharset;


		// Look for the CHARSET entry
		vtCharset = GetRequiredValue ("CHARSET");

		return XPConvert.ToString(vtCharset);
	}


		// This method retrieves the hostname of the Gateway server

	public String GetViaServerName ()
	{
		// Look for the VIA_SERVER_NAME entry
		return m_spState.GetAsString("VIA_SERVER_NAME");
	}


		// This method retrieves the Locale ID from the application collection

	public String GetLocaleID()
	{
		Object vtLocaleID;

		// Look for the LOCALE_ID entry
		vtLocaleID =  GetRequiredValue ("LOCALE_ID");

		return XPConvert.ToString(vtLocaleID);
	}


		// This method retrieves the HTTP method from the application collection

	public String GetHttpMethod()
	{
		// Look for the HTTP_METHOD entry (this is an optional parameter)
		return m_spState.GetAsString("HTTP_METHOD");     // intentionally non-required
	}

		// This method retrieves the contents of the HTTP body for this request from the
		// application collection.

	public byte[] GetBinaryBody()
	{
		// A missing entry yields null. An entry stored as anything other than byte[] fails the
		// cast with ClassCastException.
		byte [] byteBody;

		// Look for the BINARY_BODY entry
		byteBody = (byte[])m_spState.GetAsObject("BINARY_BODY");

		// could be null at this point if body is empty
		return byteBody;
	}

		// This method retrieves the SSO information from the application collection
		// for the user.  It doesn't test the verification code to see if
		// the information is legitimate.

	public IPTSSOInfo GetSSOInfo()
	{
		Object vtSSO;
		IPTSSOInfo spSSO = null;

		// Look for the LansadexSSOInfo entry
		vtSSO = m_spState.GetAsObject("LansadexSSOInfo");     // intentionally non-required

		// A missing entry passes through the cast as null. Any other non-IPTSSOInfo value throws
		// ClassCastException.
		spSSO = (IPTSSOInfo)vtSSO;

		return spSSO;
	}

		// This method retrieves a value from the application collection and if it is
		// not present throws an exception

	private Object GetRequiredValue (String strItemName)
	{
		Object objValue;

		// Only null counts as missing. An empty string or zero is returned as a present value.
		objValue = m_spState.GetAsObject(strItemName);

		if (null == objValue)
		{
			PTBase.ThrowExceptionStatic("AppDataState: missing required value " + strItemName, -2147024809);
		}

		return objValue;
	}


		// This method retrieves the REFRESH_TYPE setting from the application
		// collection.  The refresh mode is used by gateway to determine if the system is being refreshed or not.


	public int GetRefreshMode ()
	{
		int iRefreshMode = 0;
		Object vtRefreshMode;


			// Look for the REFRESH_TYPE entry
		vtRefreshMode = m_spState.GetAsObject("REFRESH_TYPE");   // optional

			// Default to NORMAL if none is specified
		if (null != vtRefreshMode)
			iRefreshMode = XPConvert.ToInteger(vtRefreshMode);

		return iRefreshMode;
	}

	 //   GetIs508Mode
	 //
	 //...............................................................................
	 // Description:  Returns true if the 508_MODE entry is 1, otherwise false.
	 //...............................................................................

	public boolean GetIs508Mode()
	{
		boolean bIs508Mode = false;
		Object vt508Mode;

		// Look for the 508_MODE entry to determine if the page is currently in lowBandwidth display mode
		// If the 508 mode entry is found in the state collection, retrieve its value
		vt508Mode = m_spState.GetAsObject("508_MODE");   // optional

		if (null != vt508Mode)
		{
			int iLowBandwidthMode = (XPConvert.ToInteger(vt508Mode));
			// Only exactly 1 turns the mode on. 0, 2 and any other number leave it false.
			if (iLowBandwidthMode == 1)	// are we in 508 mode
				bIs508Mode = true ;
		}

		return bIs508Mode;
	}

	// This method retrieves the FRIENDLY_GATEWAY_KEYWORD setting from the application collection.
	// This is an optional setting.
	
	public String GetFriendlyGatewayURLKeyword() 
	{
		String sSentinelValue;
		
		// Optional. Whatever GetAsString gives for a missing key is returned unchanged.
		sSentinelValue = m_spState.GetAsString("FRIENDLY_GATEWAY_KEYWORD");
		
		return sSentinelValue;		
	}	

}
