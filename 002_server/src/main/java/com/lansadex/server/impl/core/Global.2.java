package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.internationalization.XPResourceManager;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;

public class Global {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, Global.class);
	/**
	 * One table serves every PTHTMLDecode call, which treats a Lookup result of 0 as an unknown
	 * name.
	 */
	private static final ReferenceTable g_mapReferenceTable = new ReferenceTable();
	
	public static String TrimLanguage(String bstrLang)
    {
        String strLang = bstrLang;
        // The tag needs at least two characters; a null or one-character tag throws. Tags not
        // starting with "zh" are cut to a lower-case two-letter code, e.g. "en-US" gives "en".
        if (!strLang.substring(0, 2).equalsIgnoreCase("zh"))
        {
            strLang = XPStringUtility.ToLowerCase(strLang);
            strLang = strLang.substring(0, 2);
        }
        else
        {
            strLang = Replace(strLang, '-', '_');
            // Only a tag equal to zh_TW, ignoring case, yields "zh_TW"; any other zh tag, bare
            // "zh" included, becomes "zh_CN".
            if (strLang.equalsIgnoreCase("zh_TW"))
                strLang = "zh_TW";
            else
                strLang = "zh_CN";
        }
        return strLang;
    }
	
	public static String ParsePropertyPropIDMask(int nPropIDMask, PropInfo[] arPropInfo, int nNumPropInfo, IXPList arPropIDs)
	{
		// Walk through the list of propinfo's looking for props that are under the mask
		IXPList arSQLColumnNames = new XPArrayList();
		// Only the first nNumPropInfo entries are examined. A property is picked when its ID
		// shares any bit with the mask, e.g. mask 6 selects IDs 2 and 4 but not 1. arPropIDs is
		// appended to, not cleared, and receives IDs in the same order as the returned columns.
		for (int i=0; i<nNumPropInfo; i++)
		{
			// If this masks includes this prop
			if ((arPropInfo[i].GetPropID() & nPropIDMask) != 0)
			{
				// Add the column info
				arSQLColumnNames.Add(arPropInfo[i].GetColumnName());
				// Add the propid too
				arPropIDs.Add(new Integer(arPropInfo[i].GetPropID()));
			}
		}

		// The assertion also counts any entries the caller's list already held.
		OpenCode.Assert(0<arPropIDs.GetSize());
		
		XPStringBuilder strSQLSelectColumns = new XPStringBuilder(100);
		IXPEnumerator enumer = arSQLColumnNames.GetEnumerator();
		// The first column is written without a leading ", " and each later one with it, giving
		// e.g. "a, b, c".
		enumer.MoveNext();
		strSQLSelectColumns.Append((Object)enumer.GetCurrent());
		while (enumer.MoveNext())
		{
			strSQLSelectColumns.Append(", ");
			strSQLSelectColumns.Append((Object)enumer.GetCurrent());
		}

		return strSQLSelectColumns.ToString();
	}
	
	public static XPException ProcessAPIException(Exception e)
	{
		logger.Debug(e, "Exception is being passed outside of server.");
		// This never returns normally. Declaring XPException as the return type lets callers write
		// "throw Global.ProcessAPIException(e)", so the compiler sees the path end. Because it is
		// thrown without a throws clause, XPException is unchecked.
		throw XPException.GetInstance(e);
	}
	
	/**
	 * This static method is used to calculate the next datetime, given an existing, previous date and more items to add. 
	 * @param nUnits unit code of the interval
	 * @param nNum number of units to add
	 * @param date the date to start from
	 * @return the resulting date and time
	 */
	public static XPDateTime CalculateNextTime(int nUnits, int nNum, XPDateTime date)
	{
		XPCalendar xpCal = XPCalendar.GetInstance();
		xpCal.SetTime(date);
		// Unit codes 2 to 7 are handled; any other code returns the start date unchanged. Code 5
		// adds seven times nNum of the field used by code 4, so one unit of 5 equals seven units
		// of 4.
		switch(nUnits) {
			case 2:
				xpCal.Add(12,nNum);
				break;
			case 3:
				xpCal.Add(10, nNum);
				break;
			case 4:
				xpCal.Add(5, nNum);
				break;
			case 5:
				xpCal.Add(5, 7*nNum);
				break;
			case 6:
				xpCal.Add(2, nNum);
				break;
			case 7:
				xpCal.Add(1, nNum);
				break;
			default:
				break;
			
		}
		return xpCal.GetTime();
	}
	
	public static Object ConvertToObjectType(int nValueType, String strValue)
    {
        Object oValue = null;

        // Null input yields null before the type code is checked, so an unsupported code with null
        // input is not reported.
        if (null == strValue)
            return null;
        
        try {
            
            // The type codes match GetVariantObjectType: 3 Integer, 5 Double, 7 XPDateTime, 8
            // String. Keep both in step so that a value's type code converts back to the same
            // class.
            switch( nValueType)
            {
                case 3:
                {
                        // If string passed in is empty set value to 0
                        strValue = strValue.trim();
                        // After trimming, whitespace-only input also counts as empty and gives 0
                        // rather than a conversion error; type 5 does the same with 0.0.
                        if (strValue.equals(""))
                            return new Integer(0);

                        int iValue = XPConvert.ToInteger(strValue.trim());
                        oValue = new Integer(iValue);
                    
                    break;                    
                }
                case 5:
                {
                    // If string passed in is empty set value to 0
                    strValue = strValue.trim();
                    if (0 >= strValue.length())
                        strValue = "0";        

                    double dValue = XPConvert.ToDouble(strValue.trim());
                    oValue = new Double(dValue);
                    
                    break;                    
                }
                case 7:
                {                        
                    // Types 7 and 8 are not trimmed; type 8 returns the string exactly as given.
                    XPDateFormat xpdf = XPDateFormat.GetDateTimeInstance(1, 1);
                    XPDateTime xpdt = xpdf.Parse(strValue);
                    oValue = xpdt;                    
                    
                    break;
                }
                case 8:
                {
                    oValue = strValue;                                           
                    break;
                }
            
                default:
                    PTBase.ThrowExceptionStatic("ConvertToObjectType(): unsupported value type " + nValueType,
                        -2147205116);
                    break;
            } //switch
        }     
        catch (XPException e)
        {
        	// Only XPException is wrapped here; other runtime exceptions from the conversions pass
        	// through unchanged. For codes 3 and 5 the message shows the trimmed text.
        	PTBase.ThrowExceptionStatic(e,
                    XPResourceManager.FormatMessage("ConvertToObjectType(): internal conversion error. Could not convert '{0}' to type {1}.", strValue, new Integer(nValueType)),
                    -2147205116);
        }
        return oValue;
    }
	
	public static int GetVariantObjectType(Object obj)
    {
        if (null == obj)
            PTBase.ThrowExceptionStatic("GetVariantObjectType(): cannot convert null object.",
                -2147205116);

        // Only these exact wrapper classes are accepted; Long, Float and other numeric types fall
        // to the invalid branch rather than being widened.
        if (obj instanceof java.lang.Integer)
            return 3;
        else if (obj instanceof java.lang.Double)
            return 5;
        else if (obj instanceof com.lansadex.openfoundation.util.XPDateTime)
            return 7;
        else if (obj instanceof String)
            return 8;
        else
        {
        	PTBase.ThrowExceptionStatic("GetVariantObjectType(): invalid conversion type.",
                    -2147205116);

            // This satisfies the compiler, which does not treat the ThrowExceptionStatic call as
            // ending the method.
            return 0;
        }
    }
	
	public static String AssembleGatewayURI(String partialGWUrl,int nObjectID,int nClassID,int nCommunityID,int nPageID,String sTargetURI)
    {
        // for instance http://localhost:1000/GatewayToPortal/20_2_58_0/something%2Eproc
        XPStringBuilder strFullGatewayURI = new XPStringBuilder();
        // Nothing is inserted between partialGWUrl and the IDs, so it must already end with the
        // separator. Segment order is object, community, page, class, unlike the parameter order:
        // in the example above, 20, 2, 58 and 0 are objectID, communityID, pageID and classID. IDs
        // are written even when zero or negative.
        strFullGatewayURI.Append(partialGWUrl);
        strFullGatewayURI.Append(nObjectID);
        strFullGatewayURI.Append("_");
        strFullGatewayURI.Append(nCommunityID);
        strFullGatewayURI.Append("_");    
        strFullGatewayURI.Append(nPageID);
        strFullGatewayURI.Append("_");    
        strFullGatewayURI.Append(nClassID);
        strFullGatewayURI.Append("/");
        strFullGatewayURI.Append(PTGatewayEncode(sTargetURI));

        return strFullGatewayURI.ToString();
    }
	
	/**
     * Constructs the friendly gateway links.
     *
     * @param partialGWUrl	the partial gateway URL
     * @param objId Object ID
     * @param classId Class ID
     * @param commId Community ID
     * @param pageId Page ID
     * @param targetUri target URI
     *
     * @return String
     */
    public static String AssembleFriendlyGatewayURI(String partialGWUrl,
                                                    int objId,
                                                    int classId,
                                                    int commId,
                                                    int pageId,
                                                    String targetUri)
    {
        XPStringBuilder buf = new XPStringBuilder();
        buf.Append(partialGWUrl);
        // A base not ending in '/' is followed by '_', so the segments are joined to its last
        // part. With no segments at all, this leaves "_/" before the target.
        if (!partialGWUrl.endsWith("/")) {
            buf.Append("_");
        }
        boolean firstArg = true;
        // Only class IDs 43 ("pt") and 47 ("ws") add objId; for other classes it is dropped from
        // the link.
        switch (classId) {
            case 43:
                buf.Append("pt").Append(objId);
                firstArg = false;
                break;
            case 47:
                buf.Append("ws").Append(objId);
                firstArg = false;
                break;
        }
        if (commId > 0) {
            if (!firstArg) {
                buf.Append("_");
            }
            buf.Append("c").Append(commId);
        }
        // The page segment needs a '_' when a community or object segment precedes it. Example:
        // class 43, objId 58, commId 0, pageId 7 gives "pt58_p7".
        if (pageId > 0) {
            if (commId > 0) {
                buf.Append("_");
            }
            else if (!firstArg) {
                buf.Append("_");
            }
            buf.Append("p").Append(pageId);
        }
        buf.Append("/").Append(PTGatewayEncode(targetUri));
        return buf.ToString();
    }
	
    /**
     * Constructs the friendly URL For pages, communities, portal urls and desktops
     *
     * This method does not validate its arguments. It is up to the caller not to
     * call it with invalid arguments.
     *
     * @param urlKeyword	  the keyword to be used for desktop
     * @param appBaseUrl      application base URL
     * @param objId           object ID
     * @param commId          community ID
     * @param pageId          page ID
     * @param prefType        preference type
     * @param classId         class ID
     * @param userId          user id
     * @param gatewayPath     target url or path
     * @return String         assembled friendly url
     */
    public static String ConstructFriendlyGatewayURI(String urlKeyword,
                                                     String appBaseUrl,
                                                     int objId,
                                                     int commId,
                                                     int pageId,
                                                     int prefType,
                                                     int classId,
                                                     int userId,
                                                     String gatewayPath)
    {
        // for instance http://localhost:1000/portal/Order%20My%20Library/pt58_r0/gatewaypath
        
    	if (null == urlKeyword)
            return null;

        XPStringBuilder buf = new XPStringBuilder();
        buf.Append(appBaseUrl);
        // urlKeyword is appended without encoding. A '/' is added after appBaseUrl, so a base
        // ending in '/' produces "//".
        buf.Append("/").Append(urlKeyword).Append("/");

        // Segments follow in the order pt/ws, c, p, r, u. Each appears only when present and is
        // joined by '_' once an earlier segment exists; IDs of zero or less are left out. Example:
        // class 47, objId 5, commId 0, pageId 3, prefType 1, userId 0 gives "ws5_p3_r1".
        boolean appendUnderscore = true;
        switch (classId)
        {
            case 43:
                buf.Append("pt").Append(objId);
                break;
            case 47:
                buf.Append("ws").Append(objId);
                break;
            default:
                appendUnderscore = false;
                break;
        }
        if (commId > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("c").Append(commId);
            appendUnderscore = true;
        }
        if (pageId > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("p").Append(pageId);
            appendUnderscore = true;
        }
        if (prefType > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("r").Append(prefType);
            appendUnderscore = true;
        }
        if (userId > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("u").Append(userId);
            appendUnderscore = true;
        }

        if (null != gatewayPath || !"".equals(gatewayPath)) {
            buf.Append("/").Append(PTGatewayEncode(gatewayPath));
            appendUnderscore = true;
        }
        
        return buf.ToString();
    }
    
    public static String PTGatewayEncode( String sArg )
    {
        if(sArg == null)
            return("");

        // Only the part before the path is encoded: up to the first '/' after "://", or, failing
        // that, up to the first '?'. With neither, the whole string is encoded.
        int lPos = sArg.indexOf("://");
        if(lPos != -1)
            lPos = sArg.indexOf("/", lPos+"://".length());
        if(-1 == lPos)
            lPos = sArg.indexOf('?');
        // if full url is not found and no directory, encode/escape it.
        if(-1 == lPos)
        {
            sArg = StringReplace(sArg, "://", "%3B/");
            sArg = StringReplace(sArg, ":", "%3B");
            return(sArg);
        }
        else
        { // partial url, encode just the url portion
            String sURLPath = sArg.substring(0, lPos);
            sURLPath = StringReplace(sURLPath, "://", "%3B/");
            sURLPath = StringReplace(sURLPath, ":", "%3B");
            return sURLPath + sArg.substring(lPos);
        }
    }
       
    public static String PTGatewayDecode( String sArg )
    {
        if(sArg == null)
            return("");

        // turn escaped semicolons back into ';'
        sArg = StringReplace(sArg, "%3B", ";");
        // Both letter cases of the escape are accepted, though PTGatewayEncode only emits "%3B".
        sArg = StringReplace(sArg, "%3b", ";");

        // decodes escaped parts of a url(also works for whole url)
        //This works because encoder will
        // encode a path if there, separately from the protocol.
        int lPos = sArg.indexOf('/');
        if(-1 != lPos)
            lPos = sArg.indexOf('/', lPos+1);
        if(-1 == lPos)
        { // whole partial/full path(includes no dir)
            sArg = StringReplace(sArg, ";/", "://");
            sArg = StringReplace(sArg, ";", ":");
            return(sArg);
        }
        else
        { // partial url
            String sURLPath = sArg.substring(0, lPos);
            sURLPath = StringReplace(sURLPath, ";/", "://");
            sURLPath = StringReplace(sURLPath, ";", ":");
            return sURLPath + sArg.substring(lPos);
        }
    }
    
    private static int GetHexValue(char chDigit)
    {
    	if (chDigit >= '0' && chDigit <= '9')
    		return chDigit-'0';
    	if (chDigit >= 'a' && chDigit <= 'f')
    		return chDigit-'a'+10;
    	if (chDigit >= 'A' && chDigit <= 'F')
    		return chDigit-'A'+10;
    	// 255 marks a non-hex character, and PTHTMLDecode stops a hex reference on it. Valid
    	// results are 0 to 15, so the marker cannot clash with a digit.
    	return 255;
    }
    
    /**
     * Decodes non-unicode HTML-encoded string into pure unicode string.
     * <b>Beware of using it with unicode strings!</b> Always check that the string
     * does not contain unicode sequences before calling this function.
     * @param sArg encoded string
     * @return unicode string
     */
    public static String PTHTMLDecode(String sArg)
    {
        if(sArg == null)
            return("");

        int iLength = sArg.length();
        XPStringBuilder xpBuffer = new XPStringBuilder(iLength);
        for(int iSourcePos = 0; iSourcePos < iLength; iSourcePos++)
        {
            char chUnicodeChar = XPStringUtility.CharAt(sArg, iSourcePos);
            // if not found a potential placeholder start or the remainder of the string is too small, leave unchanged
            if('&' != chUnicodeChar || iLength - iSourcePos <= 2)
            {
                xpBuffer.Append(chUnicodeChar);
                continue;
            }

			// iEntitySize counts from the '&' up to but not including the ';', e.g. 4 for "&#65;",
			// or runs to the end of the string when there is no ';'. The scans below stop at the
			// first character that does not fit, so a distant ';' only sets an upper bound.
			int iSemicolonPos = XPStringUtility.IndexOf(sArg, ';', iSourcePos+1);
			int iEntitySize;
			if (-1 == iSemicolonPos) {
				// if no semicolon found, assume that entity is rest of the string
				iEntitySize = iLength - iSourcePos;
			}
			else {
				// if semicolon found, prepare to scan from '&' to ';'
				iEntitySize = iSemicolonPos - iSourcePos;
			}

			// process numeric references
			if('#' == XPStringUtility.CharAt(sArg, iSourcePos+1))
        	{
				// we treat no-semicolon case identically
                // if too many digits specified (not more than 5 digits for a 16-bit character),
                // just process first five
                chUnicodeChar = XPConvert.ToChar(0);

                // Capping at 7 limits a reference to "&#" plus five decimal digits or "&#x" plus
                // four hex digits. In "&#1234567;" only 12345 is read, and "67;" is then copied
                // literally.
                if(7 < iEntitySize)
                	iEntitySize = 7;
                // check if we've got a hex or decimal
            	char chNextChar = XPStringUtility.CharAt(sArg, iSourcePos+2);
                if('x' == chNextChar || 'X' == chNextChar)
                {
                    int iPos;
                    for(iPos = 3; iPos < iEntitySize; iPos++)
                    {
                    	int iValue = GetHexValue(XPStringUtility.CharAt(sArg, iSourcePos+iPos));
                    	if(255 == iValue)
                    		break;
                    	chUnicodeChar = XPConvert.ToChar((chUnicodeChar << 4) + iValue);
                    }
                    // iPos ends on the first character not consumed, so iSourcePos lands on the
                    // last consumed one and the loop increment moves past it. For "&#x41;" iPos
                    // stops at 5, iSourcePos advances by 4 to the '1', and 0x41 gives 65.
                    iSourcePos += iPos-1;
                }
            	else
                {
            		int iPos = 2;
            		while(iPos < iEntitySize)
            		{
            			char chDigit = XPStringUtility.CharAt(sArg, iSourcePos+iPos);
            			if(chDigit < '0' || chDigit > '9')
            				break;
            			chUnicodeChar = XPConvert.ToChar(chUnicodeChar*10 + chDigit - '0');
            			iPos++;
            		}
            		// For "&#65;" iPos stops at 4 and the value is 65. With no digits at all, as
            		// in "&#;", character 0 is appended.
            		iSourcePos += iPos-1;
                }
	        }
            // process symbolic references
	    	else
            {
	    		// search for the longest matching reference name, up to 8 characters
                if(8 < --iEntitySize)
                	iEntitySize = 8;
                int iReferenceLength = iEntitySize;
                while(iReferenceLength >= 2)
                {
                	String sReferenceCandidate = XPStringUtility.Substring(sArg, iSourcePos+1, iSourcePos+1+iReferenceLength);
                	int iUnicode = g_mapReferenceTable.Lookup(sReferenceCandidate);
                	// A Lookup result of 0 means no match. If no length matches, chUnicodeChar is
                	// still '&' and iSourcePos is unchanged, so the '&' is emitted and the name is
                	// copied by later iterations.
                	if(0 != iUnicode)
                	{
                		chUnicodeChar = XPConvert.ToChar(iUnicode);
                        iSourcePos += iReferenceLength;
                        break;
                	}
                    iReferenceLength--;
                } //while
            }

            // skip the semicolon that terminates the entity
            if(iSourcePos+1 < iLength && ';' == XPStringUtility.CharAt(sArg, iSourcePos+1))
            	iSourcePos++;

            xpBuffer.Append(chUnicodeChar);
        } // for
        return xpBuffer.ToString();
    }

    /***********************************************************************
        Helper functions that box their arguments into an Object array.
    ***********************************************************************/    
    public static Object[] Arr(Object x1)
    {
        Object[] args = { x1 };
        return args;
    }
    
    public static Object[] Arr(int x1)
    {
    	// Each int is boxed at its own position, so argument order and count carry over to the
    	// array unchanged.
    	Object[] args = { new Integer(x1) };
        return args;
    }
    
    public static Object[] Arr(Object x1, Object x2)
    {
        Object[] args = { x1, x2 };
        return args;
    }
    
    public static Object[] Arr(Object x1, int x2)
    {
        Object[] args = { x1, new Integer(x2) };
        return args;
    }
    
    public static Object[] Arr(int x1, Object x2)
    {
        Object[] args = { new Integer(x1), x2 };
        return args;
    }
    
    public static Object[] Arr(int x1, int x2)
    {
        Object[] args = { new Integer(x1), new Integer(x2) };
        return args;
    }
    
    public static Object[] Arr(Object x1, Object x2, Object x3)
    {
        Object[] args = { x1, x2,
                          x3 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3)
    {
        Object[] args = { x1,
                          x2, new Integer(x3) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3)
    {
        Object[] args = { x1, new Integer(x2),
                          x3 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3)
    {
        Object[] args = { x1, new Integer(x2),
                          new Integer(x3) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3) };
        return args;
    }

    public static Object[] Arr(int x1, int x2, Object x3)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          x3 };
        return args;
    }

    public static Object[] Arr(int x1, int x2, int x3)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          new Integer(x3) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, Object x4)
    {
        Object[] args = { x1, x2,
                          x3,
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, int x4)
    {
        Object[] args = { x1,
                          x2,
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, Object x4)
    {
        Object[] args = { x1,
                          x2, new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, int x4)
    {
        Object[] args = { x1,
                          x2, new Integer(x3), new Integer(x4) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, Object x4)
    {
        Object[] args = { x1, new Integer(x2),
                          x3,
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, int x4)
    {
        Object[] args = { x1, new Integer(x2),
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, Object x4)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, int x4)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3), new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, Object x4)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3,
                          x4 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, int x4)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, Object x4)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, int x4)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3), new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, int x2, Object x3, Object x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          x3,
                          x4 };
        return args;
    }
    
    public static Object[] Arr(int x1, int x2, Object x3, int x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, int x2, int x3, Object x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2), new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(int x1, int x2, int x3, int x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2), new Integer(x3), new Integer(x4) };
        return args;
    }
    
    public static Object[] Arr(Object x1, Object x2, Object x3, Object x4, Object x5)
    {
        Object[] args = { x1, x2,
                          x3,
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, Object x4, int x5)
    {
        Object[] args = { x1, x2,
                          x3,
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, int x4, Object x5)
    {
        Object[] args = { x1, x2,
                          x3, new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, int x4, int x5)
    {
        Object[] args = { x1, x2,
                          x3, new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, Object x4, Object x5)
    {
        Object[] args = { x1, x2, new Integer(x3),
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, Object x4, int x5)
    {
        Object[] args = { x1, x2, new Integer(x3),
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, int x4, Object x5)
    {
        Object[] args = { x1, x2, new Integer(x3), new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, int x4, int x5)
    {
        Object[] args = { x1, x2, new Integer(x3), new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, Object x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3,
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, Object x4, int x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3,
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, int x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3, new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, int x4, int x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3, new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, Object x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3),
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, Object x4, int x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3),
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, int x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3), new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, int x4, int x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3), new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, Object x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3,
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, Object x4, int x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3,
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, int x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3, new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, int x4, int x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3, new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, Object x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3),
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, Object x4, int x5)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3),
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, int x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3), new Integer(x4),
                          x5 };
        return args;
    }

}
