package com.lansadex.server;

/** 
 This class is not for use by developers.
	<p/>Constant container class that specifies the relationship type between a place or a folder and a page contained in the CMS.  
	<p/>See PT_ASSOCPAGE
*/
 
public final class PT_ASSOCIATEDCONTENT
{
	/**	See PT_ASSOCPAGE: The associated page is the files preference page. 
	*/
	public final static int PT_ASSOCIATEDCONTENT_PREFSPAGE = 0;
	/**	See PT_ASSOCPAGE: The associated page is the community preference editor page. 
	*/
	public final static int PT_ASSOCIATEDCONTENT_COMMUNITYPREFSPAGE = 1;
	/**	See PT_ASSOCPAGE: The associated page is a folder preference admin page. 
	*/
	public final static int PT_ASSOCIATEDCONTENT_ADMINPREFSPAGE = 2;
	/**	See PT_ASSOCPAGE: The associated page is a folder help page.
	*/
	public final static int PT_ASSOCIATEDCONTENT_HELPPAGE = 3;
	/**	See PT_ASSOCPAGE: The associated page is a folder personalization plug. 
	*/
	public final static int PT_ASSOCIATEDCONTENT_PERSONAL_PLUG = 4;
	/**	See PT_ASSOCPAGE: The associated page is folder portlet content.
	*/
	public final static int PT_ASSOCIATEDCONTENT_PORTLETCONTENT = 5;
	/**	See PT_ASSOCPAGE: The associated page is a folder administration plug.
	*/
	public final static int PT_ASSOCIATEDCONTENT_ADMIN_PLUG = 6;
}
