/*
 * Holds the tag name and attribute names for the autojstransform tag as public string constants,
 * with no state or methods.
 */
package com.lansadex.server.impl.portlet.providers;

/**
*  AutoJSTransformTagConstants
*/
public class AutoJSTransformTagConstants 
{
	//Tag Name
	public static final String TAG_NAME = "autojstransform";
	/**
	 * The full name is TAG_NAME prefixed with "standard.", so the two values must be changed
	 * together.
	 */
	public static final String TAG_FULL_NAME = "standard.autojstransform"; 
	// Attribute names
	public static final String ATTR_OBJECT_ID = "objectid";
	/**
	 * Attribute names are all-lowercase literals, and each constant's value matches its suffix
	 * with underscores removed.
	 */
	public static final String ATTR_PORTLET_UUID = "portletuuid";
	public static final String ATTR_PORTLET_NAME = "portletname";
	public static final String ATTR_PORTLET_CONTAINER = "portletcontainer";
	public static final String ATTR_SERVER_SOURCE_URL = "serversourceurl";
	public static final String ATTR_SOURCE_URL = "sourceurl";
	public static final String ATTR_GATEWAY_URI = "gatewayuri";
	public static final String ATTR_SECURE_GATEWAY_URI = "securegatewayuri";
	public static final String ATTR_COLLAPSED = "collapsed";
	public static final String ATTR_REFRESH_URL = "refreshurl";
	public static final String ATTR_MAIN_PAGE = "mainpage";
}
