/*
 * Integer tags for markup fragments, numbered 1 to 21 with no gaps, so each fragment in a loop
 * carries exactly one type.
 */
package com.lansadex.server;

/*
//	PT_MARKUP_FRAGMENT_TYPES 
//	
//	Description
//	    Enum for Markup Fragments
*/

public final class PT_MARKUP_FRAGMENT_TYPES 
{
    public static final int PT_MARKUP_FRAGMENT_TYPE_FINISHED	           	 = 1 ;   // Fragment loops are completed
    // Fragments types coming back from portlet
    public static final int PT_MARKUP_FRAGMENT_TYPE_PT_XML                   = 2 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_IPP                      = 3 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_XUI                      = 4 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_TITLE                    = 5 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_GATEWAY_URL              = 6 ;
	public static final int PT_MARKUP_FRAGMENT_TYPE_FIX_FN                   =7	 ;
	public static final int PT_MARKUP_FRAGMENT_TYPE_SECURE_GATEWAY_URL       =8	 ;
	
    public static final int PT_MARKUP_FRAGMENT_TYPE_PT_URI                   = 9 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_REFRESH_URL              =10 ;
    // Internal common types used by MSP engine
    public static final int PT_MARKUP_FRAGMENT_TYPE_ERRORCODE				 =11 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_ERRORMESSAGE           	 =12 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_RESBODY					 =13 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_RESSTATUS                =14 ;
    public static final int PT_MARKUP_FRAGMENT_TYPE_EXCEPTIONSTACK           =15 ;
	/**
	 * The configured timeout (16) and the effective timeout (17) are separate tags, so each can be
	 * carried on its own.
	 */
	public static final int PT_MARKUP_FRAGMENT_TYPE_PORTLET_TIMEOUT          =16;
	public static final int PT_MARKUP_FRAGMENT_TYPE_EFFECTIVE_PORTLET_TIMEOUT=17;
	/**
	 * Values 18 to 20 do not follow page order: BEGIN_HTML is 18, END_HEAD is 19 and BEGIN_HEAD is
	 * 20. Code must not assume that a larger tag means a later position in the page.
	 */
	public static final int PT_MARKUP_FRAGMENT_TYPE_BEGIN_HTML               =18;
	public static final int PT_MARKUP_FRAGMENT_TYPE_END_HEAD                 =19;
	public static final int PT_MARKUP_FRAGMENT_TYPE_BEGIN_HEAD               =20;
	/**
	 * INVALID is 21, the highest value and one above every other tag, so any value of 21 or more
	 * is not a named fragment type.
	 */
	public static final int PT_MARKUP_FRAGMENT_TYPE_INVALID					 =21 ;
	
}
