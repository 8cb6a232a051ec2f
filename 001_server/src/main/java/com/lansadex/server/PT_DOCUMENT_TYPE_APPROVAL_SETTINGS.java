package com.lansadex.server;

/** Document Type Approval Settings Constants **/
public final class PT_DOCUMENT_TYPE_APPROVAL_SETTINGS
{
	/** Invalid Setting **/
	public static final int PT_DTAS_INVALID = 0;

	/** Never **/
	public static final int PT_DTAS_NEVER = 1;

	/** If Missing Required Properties **/
	public static final int PT_DTAS_IF_MISSING_REQPROPS = 2;

	/** Always **/
	public static final int PT_DTAS_ALWAYS = 3;
}
