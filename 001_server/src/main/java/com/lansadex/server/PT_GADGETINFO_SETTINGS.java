package com.lansadex.server;

/** Defines the sort of settings available to a specific gadget **/
public final class PT_GADGETINFO_SETTINGS
{
	/**  the base address of the Lansadex web application (excluding any trailing slash). */
	public static final int PT_GADGETINFO_WEBSERVERADDRESS = 0;

	/** The virtual (as in non-physical) directory of the web server path from which gadgets will be accessed. */
	// For example /portal
	// If you are running the application directly in the virtual root, leave it blank.
	// leave the trailing slash off of the directory
	public static final int PT_GADGETINFO_DIRECTORY = 1;

	/** The userID * */
	public static final int PT_GADGETINFO_USERID = 2;

	/**  the path of the virtual directory to the Lansadex web application (excluding any trailing slash). For example, /uiserver */
	public static final int PT_GADGETINFO_APPLICATIONURL = 3;

	/** The gadget ID, if it can be determined from the request * */
	public static final int PT_GADGETINFO_GADGETID = 4;

	/** The URL form of the gadget **/
	public static final int PT_GADGETINFO_GADGETURL = 5;

	/** This type of URL reprents a dynamic ASP gadget (like /gadget/gadget.asp). The XCH will morph this into a DynGadget type URL * */
	public static final int PT_GADGETINFO_GADGETASPDIRECTORY = 6;

	/** Should Basic Auth be sent with each call, via SetRequestSendBasicAuth() * */
	public static final int PT_GADGETINFO_SENDBASICAUTH = 7;
}
