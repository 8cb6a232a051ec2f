package com.lansadex.server;

/** Roles for personalization services **/
public final class PT_GADGETPERSONALIZATION_ROLES
{
	/** End User Personalization **/
	public static final int PT_GADGETPERSONALIZATION_ENDUSER = 0x00000001;

	/** Community Owner Personalization **/
	public static final int PT_GADGETPERSONALIZATION_COMMUNITYOWNER = 0x00000002;

	/** Portal Administrator Personalization **/
	public static final int PT_GADGETPERSONALIZATION_ADMINISTRATOR = 0x00000004;

	/** Help Page **/
	public static final int PT_GADGETPERSONALIZATION_HELPPAGE = 0x00000008;

	/** Administration Template **/
	public static final int PT_GADGETPERSONALIZATION_ADMINTEMPLATE = 0x00000010;

	/** Gadget migration **/
	public static final int PT_WEBSERVICEPERSONALIZATION_MIGRATION = 0x00000020;

	/** Profile Answers **/
	public static final int PT_WEBSERVICEPERSONALIZATION_PROFILE = 0x00000040;

	/** Gadget Refresh **/
	public static final int PT_GADGETPERSONALIZATION_REFRESH = 0x00000080;

	/** Portal administration web service **/
	public static final int PT_WEBSERVICEPERSONALIZATION_ADMIN = 0x00002000;

	/** Portal Community web service **/
	public static final int PT_WEBSERVICEPERSONALIZATION_COMMUNITY = 0x00004000;

	/** Portal Personal page web service *** */
	public static final int PT_WEBSERVICEPERSONALIZATION_PERSONAL = 0x00008000;
}
