package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

public class URIComparator
{
    private static final String STR_COLON = ":";
    private static final String STR_SLASH = "/";
    private static final String STR_POUND = "#";
    private static final String STR_QUESTIONMARK = "?";
    private static final String STR_SCHEME_HTTP = "http";
    private static final String STR_SCHEME_HTTP_PORT = "80";
    private static final String STR_SCHEME_HTTPS = "https";
    private static final String STR_SCHEME_HTTPS_PORT = "443";
    private static final char CHAR_PERCENT = '%';
    private static final char CHAR_SLASH = '/';
    private static final char CHAR_POUND = '#';
    private static final char CHAR_QUERYMARK = '?';
    private static final String STR_SAMEDIR = "./";
    private static final String STR_PERIOD = ".";
    private static final String STR_UPDIR = "../";
    private static final String STR_DOUBLEPERIOD = "..";
    private static final String STR_DOUBLESLASH = "//";
    private static final String STR_QUERYMARK = "?";
    private static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core,URIComparator.class);

    /**
     * Only static members, so the class is never instantiated.
     */
    private URIComparator()
    {
    }

    // takes a given URI and transforms it into a canonical machine
    // independent form: the scheme and network location are lowercased,
    // the default port is added for http and https, and the path is
    // canonicalized:
    // reserved and non-safe characters are escaped, other escape
    // sequences are decoded.
    // the "/./" and "/../" components are resolved
    // if the URI ends in "/.", it is replaced with "/"
    // if the URI ends in "/..", the last segment is removed
    // does NOT parse absolute URIs like news:msgId@site
    public static boolean CanonicalizeURI(String strURI, XPStringBuilder strResult)
    {
        // find the colon seperating the scheme from the rest of the URI
        int lngSchemeColon = strURI.indexOf(URIComparator.STR_COLON);
        if (-1 == lngSchemeColon)
            return false;
        String strScheme = strURI.substring(0, lngSchemeColon);
        // find the first single slash, after the //netloc/
        int lngPathStart = strURI.indexOf(URIComparator.STR_SLASH, lngSchemeColon + 3);
        String strNetLoc;
        String strPath;
        // if there isn't any path
        if (-1 == lngPathStart) {
            // check for a query string
            int lngQueryStart = strURI.indexOf(URIComparator.STR_QUESTIONMARK, lngSchemeColon + 3);
            // check for a fragment
            int lngFragmentStart = strURI.indexOf(URIComparator.STR_POUND, lngSchemeColon + 3);
            // if we are missing the query string && the fragment, return the
            // rest
            if (-1 == lngQueryStart && -1 == lngFragmentStart) {
                strNetLoc = strURI.substring(lngSchemeColon + 1);
                strPath = "/";
            } else {
                if ((-1 != lngQueryStart && -1 != lngFragmentStart && lngQueryStart < lngFragmentStart) || -1 == lngFragmentStart)
                    lngPathStart = lngQueryStart;
                else
                    lngPathStart = lngFragmentStart;
                strNetLoc = strURI.substring(lngSchemeColon + 1, lngPathStart);
                strPath = URIComparator.STR_SLASH + strURI.substring(lngPathStart);
            }
        } else {
            // copy the Network location
            strNetLoc = strURI.substring(lngSchemeColon + 1, lngPathStart);
            // copy the rest of the URI
            strPath = strURI.substring(lngPathStart);
        }
        // get the scheme and netloc
        strScheme = XPStringUtility.ToLowerCase(strScheme);
        strNetLoc = XPStringUtility.ToLowerCase(strNetLoc);
        // add the port, if there isn't one
        int lngPortColon = strNetLoc.indexOf(URIComparator.STR_COLON);
        // A network location ending in ':' gets the default port without a second colon. When a
        // port is present the scheme is not checked, so any scheme passes; with no port, only http
        // and https succeed and the rest return false.
        if (-1 == lngPortColon || strNetLoc.length() - 1 == lngPortColon) {
            if (-1 == lngPortColon) // if the net loc does not end in a colon
                // then add one to it
                strNetLoc = strNetLoc + URIComparator.STR_COLON;
            // append the appropriate port number
            if (XPStringUtility.EqualsIgnoreCase(strScheme, URIComparator.STR_SCHEME_HTTP))
                strNetLoc = strNetLoc + URIComparator.STR_SCHEME_HTTP_PORT;
            else if (XPStringUtility.EqualsIgnoreCase(strScheme, URIComparator.STR_SCHEME_HTTPS))
                strNetLoc = strNetLoc + URIComparator.STR_SCHEME_HTTPS_PORT;
            else
                return false;
        }
        // get the path
        XPStringBuilder strCanonicalPath = new XPStringBuilder();
        if (!CanonicalizeURIPath(strPath, strCanonicalPath))
            return false;
        strResult.Append(strScheme);
        strResult.Append(URIComparator.STR_COLON);
        strResult.Append(strNetLoc);
        strResult.Append(strCanonicalPath);
        return true;
    }

    // canonicalize the path of a URI
    public static boolean CanonicalizeURIPath(String l_strURIPath, XPStringBuilder strResult)
    {
        for (int i = 0; i < l_strURIPath.length();) {
            char curr = XPStringUtility.CharAt(l_strURIPath, i);
            switch (curr) {
                case CHAR_PERCENT:

                    // A '%' needs two more characters to be read as an escape; otherwise it is
                    // copied as is. The two characters are not checked to be hex digits, and
                    // GetCharHexCode maps any other character to 0.
                    if (i + 2 < l_strURIPath.length()) {
                        // get the two char string
                        String strHexValue = XPStringUtility.Substring(l_strURIPath, i + 1, i + 3);
                        // convert to character
                        char chEncodedChar = GetStrCode(strHexValue);
                        // if the character is reserved or non-safe, leave it
                        // encoded
                        if (IsCharReserved(chEncodedChar) || IsCharUnSafe(chEncodedChar)) {
                            // Kept escapes have their hex lowercased, so "%2F" and "%2f" give the
                            // same result, while "%41" is decoded to 'A'.
                            strResult.Append('%');
                            strResult.Append(XPStringUtility.ToLowerCase(strHexValue));
                        } else
                            // leave it decoded
                            strResult.Append(chEncodedChar);
                        i += 3;
                    } else {
                        strResult.Append(CHAR_PERCENT);
                        i++;
                    }
                    break;
                case CHAR_SLASH:
                    String toCheck;
                    // toCheck is the next two characters after this slash, or fewer at the end.
                    // For "/a/./b", a match moves i onto the second slash, which is handled on its
                    // own turn, giving "/a/b".
                    if (l_strURIPath.length() - i >= STR_SAMEDIR.length() + 1) {
                    	toCheck = XPStringUtility.Substring(l_strURIPath, i + 1, (i + STR_SAMEDIR.length()) + 1);
                    } else {
                    	toCheck = XPStringUtility.Substring(l_strURIPath, i + 1);
                    }
                    // toCheck2 is the whole rest of the path, so it equals "." or ".." only when
                    // the path ends in "/." or "/..".
                    String toCheck2 = XPStringUtility.Substring(l_strURIPath, i + 1);
                    String toCheck3;
                    if (l_strURIPath.length() - i >= STR_UPDIR.length() + 1) {
                    	toCheck3 = XPStringUtility.Substring(l_strURIPath, i + 1, (i + STR_UPDIR.length()) + 1);
                    } else {
                    	toCheck3 = XPStringUtility.Substring(l_strURIPath, i + 1);
                    }
                    // we need to get either STR_UPDIR.Length() characters from
                    // the path,
                    // or to the end of the path, which ever comes first.
                    // check for same dir
                    if (0 == XPStringUtility.Compare(toCheck, URIComparator.STR_SAMEDIR)) {
                        i += STR_SAMEDIR.length();
                    } else if (0 == XPStringUtility.Compare(toCheck2, URIComparator.STR_PERIOD)) {
                        strResult.Append(CHAR_SLASH);
                        i += 2;
                    } else if (0 == XPStringUtility.Compare(toCheck3, URIComparator.STR_UPDIR)) {
                        // get the index of the last slash in the result
                        String tempStr = strResult.ToString();
                        // Example: with result "/a/b" and "/../c" left, the last slash is at 2,
                        // the result becomes "/a", and i lands on the slash before "c", giving
                        // "/a/c".
                        int indexOfLastSlash = XPStringUtility.LastIndexOf(tempStr, CHAR_SLASH);
                        // With no slash in the result yet, as for a path starting "/../", only
                        // this slash is consumed and the ".." is then copied as ordinary
                        // characters.
                        if (indexOfLastSlash == -1) {
                            strResult.Append(CHAR_SLASH);
                            i++;
                        } else {
                            strResult.Remove(indexOfLastSlash, tempStr.length());// find the last slash in the result and
                            // remove upto there.
                            i += STR_UPDIR.length();
                        }
                    } else if (0 == XPStringUtility.Compare(toCheck2, URIComparator.STR_DOUBLEPERIOD)) {
                        String tempStr = strResult.ToString();
                        int indexOfLastSlash = XPStringUtility.LastIndexOf(tempStr, CHAR_SLASH);
                        if (indexOfLastSlash == -1) {
                            strResult.Append(CHAR_SLASH);
                            i++;
                        } else {
                            // The slash is kept here, so "/a/b/.." becomes "/a/"; adding 3 to i
                            // takes it past the end of the path.
                            strResult.Remove(indexOfLastSlash + 1, tempStr.length());
                            i += STR_DOUBLEPERIOD.length() + 1;
                        }
                    } else {
                        strResult.Append(CHAR_SLASH);
                        i++;
                    }
                    break;
                default:
                    // The query and fragment are canonicalized as part of the path, so a '?', '=',
                    // '&' or '#' written directly is percent-encoded too.
                    if (IsCharReserved(curr) || IsCharUnSafe(curr)) {
                        strResult.Append('%');
                        String strHexStr = XPConvert.ToHexString(curr);
                        if (strHexStr.length() < 2) {
                            strResult.Append('0');
                        }
                        strResult.Append(strHexStr);
                    } else
                        strResult.Append(curr);
                    i++;
                    break;
            }
        }
        return true;
    }

    /**
     * Resolves dot segments like CanonicalizeURIPath, but escaping follows ShouldEscape instead of
     * IsCharReserved and IsCharUnSafe. Reserved characters such as '?', '=' and '&' pass through,
     * and '#' is never escaped. With bShouldEscape false, plain characters are copied unchanged.
     */
    public static boolean CanonicalizeURIPathShouldEscape(String l_strURIPath, XPStringBuilder strResult, boolean bShouldEscape)
    {
        for (int i = 0; i < l_strURIPath.length();) {
            char curr = XPStringUtility.CharAt(l_strURIPath, i);
            switch (curr) {
                case CHAR_PERCENT:

                    if (i + 2 < l_strURIPath.length()) {
                        // get the two char string
                        String strHexValue = XPStringUtility.Substring(l_strURIPath, i + 1, i + 3);
                        // convert to character
                        char chEncodedChar = GetStrCode(strHexValue);
                        // if the character is unsafe, encode it
                        if (ShouldEscape(curr)) {
                            strResult.Append('%');
                            strResult.Append(XPStringUtility.ToLowerCase(strHexValue));
                        } else
                            // leave it decoded
                            strResult.Append(chEncodedChar);
                        i += 3;
                    } else {
                        strResult.Append(CHAR_PERCENT);
                        i++;
                    }
                    break;
                case CHAR_SLASH:
                    String toCheck;
                    if (l_strURIPath.length() - i >= STR_SAMEDIR.length() + 1) {
                        toCheck = XPStringUtility.Substring(l_strURIPath, i + 1, (i + STR_SAMEDIR.length()) + 1);
                    } else {
                        toCheck = XPStringUtility.Substring(l_strURIPath, i + 1);
                    }
                    String toCheck2 = XPStringUtility.Substring(l_strURIPath, i + 1);
                    String toCheck3;
                    if (l_strURIPath.length() - i >= STR_UPDIR.length() + 1) {
                        toCheck3 = XPStringUtility.Substring(l_strURIPath, i + 1, (i + STR_UPDIR.length()) + 1);
                    } else {
                        toCheck3 = XPStringUtility.Substring(l_strURIPath, i + 1);
                    }
                    // we need to get either STR_UPDIR.Length() characters from
                    // the path,
                    // or to the end of the path, which ever comes first.
                    // check for same dir
                    if (0 == XPStringUtility.Compare(toCheck, URIComparator.STR_SAMEDIR)) {
                        i += STR_SAMEDIR.length();
                    } else if (0 == XPStringUtility.Compare(toCheck2, URIComparator.STR_PERIOD)) {
                        strResult.Append(CHAR_SLASH);
                        i += 2;
                    } else if (0 == XPStringUtility.Compare(toCheck3, URIComparator.STR_UPDIR)) {
                        // get the index of the last slash in the result
                        String tempStr = strResult.ToString();
                        int indexOfLastSlash = XPStringUtility.LastIndexOf(tempStr, CHAR_SLASH);
                        if (indexOfLastSlash == -1) {
                            strResult.Append(CHAR_SLASH);
                            i++;
                        } else {
                            strResult.Remove(indexOfLastSlash, tempStr.length());// find the last slash in the result and
                            // remove upto there.
                            i += STR_UPDIR.length();
                        }
                    } else if (0 == XPStringUtility.Compare(toCheck2, URIComparator.STR_DOUBLEPERIOD)) {
                        String tempStr = strResult.ToString();
                        int indexOfLastSlash = XPStringUtility.LastIndexOf(tempStr, CHAR_SLASH);
                        if (indexOfLastSlash == -1) {
                            strResult.Append(CHAR_SLASH);
                            i++;
                        } else {
                            strResult.Remove(indexOfLastSlash + 1, tempStr.length());
                            i += STR_DOUBLEPERIOD.length() + 1;
                        }
                    } else {
                        strResult.Append(CHAR_SLASH);
                        i++;
                    }
                    break;

                default:
                    if (bShouldEscape && ShouldEscape(curr)) {
                        strResult.Append('%');
                        String strHexStr = XPConvert.ToHexString(curr);
                        // add a 0 before the string if the length of the hex code is less than 2. e.g. %0a instead of %a.
                        if (strHexStr.length() < 2) {
                            strResult.Append('0');
                        }
                        strResult.Append(strHexStr);
                    } else
                        strResult.Append(curr);
                    i++;
                    break;
            }
        }
        return true;
    }

    public static boolean CombineURIs(String lpctstrBaseURI, String lpctstrURIReference, XPStringBuilder strResult)
    {
        return CombineURIs(lpctstrBaseURI, lpctstrURIReference, strResult, true);
    }

    /**
     * A blank reference yields the base URI unchanged and uncanonicalized, and a reference with a
     * scheme is copied verbatim. Otherwise the base must have a scheme or false is returned. The
     * base query is never carried over; query and fragment come only from the reference.
     */
    public static boolean CombineURIs(String lpctstrBaseURI, String lpctstrURIReference, XPStringBuilder strResult, boolean bShouldEscape)
    {
        // an empty reference resolves to the base URI
		if (lpctstrURIReference == null || lpctstrURIReference.trim().length() == 0) {
			strResult.Append(lpctstrBaseURI);
			return true;
		}
        URIParser l_baseParsedURI = new URIParser(lpctstrBaseURI);
        l_baseParsedURI.FindURIReferenceEnd();
        if (-1 == l_baseParsedURI.getSchemeStart()) {
            logger.Warn("Error in URIComparator.CombineURIs() : The base URI " + lpctstrBaseURI + " was not an absolute URI.");
            return false;
        }
        URIParser l_refParsedURI = new URIParser(lpctstrURIReference);
        // get the end of the URI
        l_refParsedURI.FindURIReferenceEnd();
        // if this is a fragment in the same document, or
        // anchor
        if ((l_refParsedURI.getPathStart() == l_refParsedURI.getPathEnd()) && (-1 == l_refParsedURI.getAuthStart()) && (-1 == l_refParsedURI.getSchemeStart())
                && -1 == l_refParsedURI.getQueryStart()) {
            // Same-document reference such as "#top": the base scheme, authority and path are
            // reused, an empty base path becomes "/", and only the reference's fragment is added.
            String lpctstrBaseScheme = XPStringUtility.Substring(lpctstrBaseURI, l_baseParsedURI.getSchemeStart(), l_baseParsedURI.getSchemeEnd());
            String lpctstrBaseAuthority = XPStringUtility.Substring(lpctstrBaseURI, l_baseParsedURI.getAuthStart(), l_baseParsedURI.getAuthEnd());
            String lpctstrBasePath = GetURIPathFromParser(l_baseParsedURI, lpctstrBaseURI);
            if (lpctstrBasePath.equals("")) {
                lpctstrBasePath = "/";
            }
            String sRefQuery = null;
            if ((l_refParsedURI.getQueryStart() != -1) && (l_refParsedURI.getQueryEnd() != -1)) {
                sRefQuery = XPStringUtility.Substring(lpctstrURIReference, l_refParsedURI.getQueryStart(), l_refParsedURI.getQueryEnd());
            }
            String sRefFragment = null;
            if ((l_refParsedURI.getFragStart() != -1) && (l_refParsedURI.getFragEnd() != -1)) {
                sRefFragment = XPStringUtility.Substring(lpctstrURIReference, l_refParsedURI.getFragStart(), l_refParsedURI.getFragEnd());
            }
            CreateURI(lpctstrBaseScheme, lpctstrBaseAuthority, lpctstrBasePath, sRefQuery, sRefFragment, strResult);
            return true;
        }
        String lpctstrResultScheme = null;
        String lpctstrResultAuthority = null;
        XPStringBuilder strResultPath = new XPStringBuilder();
        // check if the reference has a scheme. If it has, it is an absolute
        // reference
        if (-1 != l_refParsedURI.getSchemeStart()) {
            // we are done. Just copy the reference to the result
            strResult.Append(lpctstrURIReference);
            return true;
        }
        lpctstrResultScheme = XPStringUtility.Substring(lpctstrBaseURI, l_baseParsedURI.getSchemeStart(), l_baseParsedURI.getSchemeEnd());
        // check if the ref has an authority
        if (-1 != l_refParsedURI.getAuthStart()) {
            // use the reference's authority and path
            lpctstrResultAuthority = XPStringUtility.Substring(lpctstrURIReference, l_refParsedURI.getAuthStart(), l_refParsedURI.getAuthEnd());
        } else {
            // A reference path starting with '/' is copied without dot-segment resolution or
            // escaping.
            lpctstrResultAuthority = XPStringUtility.Substring(lpctstrBaseURI, l_baseParsedURI.getAuthStart(), l_baseParsedURI.getAuthEnd());
            // the URI reference is path-absolute (no scheme & authority)
            if ('/' == lpctstrURIReference.charAt(l_refParsedURI.getPathStart()))
                // copy the path
                strResultPath.Append(XPStringUtility.Substring(lpctstrURIReference, l_refParsedURI.getPathStart(), l_refParsedURI.getPathEnd()));
            else {
                String strBasePath;
                String strRefPath;
                // Merge example: base path "/a/b/c" and reference "../d" give "/a/b/" + "../d" =
                // "/a/b/../d", which canonicalizes to "/a/d".
                strBasePath = GetURIPathFromParser(l_baseParsedURI, lpctstrBaseURI);
                strRefPath = GetURIPathFromParser(l_refParsedURI, lpctstrURIReference);
                // merge paths.
                // get the last slash in the base path
                int intLastSlashIndex = XPStringUtility.LastIndexOf(strBasePath, '/');
                // the base path did not have a slash
                // shouldn't normally happen unless path is erroneous
                if (-1 == intLastSlashIndex) {
                    logger.Warn("Error in URIComparator.CombineURIs() : the base path " + strBasePath + " did not have a slash");
                    // Falling back to the root makes a reference "x" resolve to "/x".
                    strBasePath = STR_SLASH;
                } else
                    // get up to the slash in the base path
                    strBasePath = XPStringUtility.Substring(strBasePath, 0, intLastSlashIndex + 1);
                XPStringBuilder strBaseAndRefPath = new XPStringBuilder(strBasePath);
                // append the ref's to the base path
                strBaseAndRefPath.Append(strRefPath);
                // canonicalize it and save it
                CanonicalizeURIPathShouldEscape(strBaseAndRefPath.ToString(), strResultPath, bShouldEscape);
            }
        }
        // add the query
        String lpctstrRefQuery = null;
        if ((l_refParsedURI.getQueryStart() != -1) && (l_refParsedURI.getQueryEnd() != -1)) {
            lpctstrRefQuery = XPStringUtility.Substring(lpctstrURIReference, l_refParsedURI.getQueryStart(), l_refParsedURI.getQueryEnd());
        }
        // add the fragment
        String lpctstrRefFragment = null;
        if ((l_refParsedURI.getFragStart() != -1) && (l_refParsedURI.getFragEnd() != -1)) {
            lpctstrRefFragment = XPStringUtility.Substring(lpctstrURIReference, l_refParsedURI.getFragStart(), l_refParsedURI.getFragEnd());
        }
        return CreateURI(lpctstrResultScheme, lpctstrResultAuthority, strResultPath.ToString(), lpctstrRefQuery, lpctstrRefFragment, strResult);
    }

    /**
     * Returns "" when the parser found no path or an empty one; never returns null.
     */
    private static String GetURIPathFromParser(URIParser pURIParser, String strURI)
    {
        String strPath = "";
        int nPathStart = pURIParser.getPathStart();
        int nPathEnd = pURIParser.getPathEnd();
        if (nPathStart == -1 || nPathStart == nPathEnd)
            return "";
        strPath = XPStringUtility.Substring(strURI, nPathStart, nPathEnd);
        return strPath;
    }

    // the following function does not check the argument
    private static boolean CreateURI(String lpctstrScheme, String lpctstrAuthority, String lpctstrPath, String lpctstrQuery, String lpctstrFragment,
            XPStringBuilder strResult)
    {
        // Null parts are left out. The authority is written after "//", so it must be passed
        // without those slashes, and the path is always appended.
        if (null != lpctstrScheme) {
            strResult.Append(lpctstrScheme);
            strResult.Append(URIComparator.STR_COLON);
        }
        if (null != lpctstrAuthority) {
            strResult.Append(URIComparator.STR_DOUBLESLASH);
            strResult.Append(lpctstrAuthority);
        }
        strResult.Append(lpctstrPath);
        if (null != lpctstrQuery) {
            strResult.Append(URIComparator.STR_QUESTIONMARK);
            strResult.Append(lpctstrQuery);
        }
        if (null != lpctstrFragment) {
            strResult.Append(URIComparator.STR_POUND);
            strResult.Append(lpctstrFragment);
        }
        return true;
    }

    /**
     * Decodes each valid escape once; decoded characters are not scanned again, so "%2541" becomes
     * "%41". An invalid sequence like "%zz" stays as is. Null is returned as null and blank
     * strings unchanged.
     */
    public static String RemoveEscapeSequences(String strString)
    {
        if (strString == null || strString.trim().length() == 0)
            return strString;
        int nStrLen = strString.length();
        // The result is never longer than the input, since each escape shrinks from three
        // characters to one.
        XPStringBuilder strbResult = new XPStringBuilder(nStrLen + 1);
        for (int i = 0; i < nStrLen; i++) {
            if (IsEscape(strString, i)) {
                strbResult.Append(GetStrCode(strString, i));
                // advance past the Escape sequence
                i += 2;
            } else
                strbResult.Append(XPStringUtility.CharAt(strString, i));
        }
        return strbResult.toString();
    }

    /**
     * In-place form of the method above. After an escape is replaced, i moves past the inserted
     * character, so here too "%2541" becomes "%41".
     */
    public static void RemoveEscapeSequences(XPStringBuilder strbString)
    {
        if (strbString == null || strbString.GetLength() == 0)
            return;
        for (int i = 0; i < strbString.GetLength(); i++) {
            if (IsEscape(strbString, i)) {
                char cSafeChar = GetStrCode(strbString, i);
                strbString.Replace(i, i + 3, "");
                strbString.Insert(i, cSafeChar);
            }
        }
    }

    /**
     * Differs from IsCharUnSafe: it escapes '*', '|' and '\\' but not '#', and reserved characters
     * are not considered. Control characters 0x00-0x1F and 0x7F are included.
     */
    public static boolean ShouldEscape(char ch)
    {
        if ((ch >= 0x0000 && ch <= 0x001F)/* control chars */|| (0x007F == ch) || (' ' == ch)/* space */|| ('\"' == ch)/* quote */
                || ('*' == ch)/* delims */|| ('%' == ch)/* perecent */|| ('<' == ch) || ('>' == ch)/* unwise */|| ('|' == ch) || ('\\' == ch)) {
            return true;
        } else
            return false;
    }

    /**
     * True only when the three characters from pos are '%' and two hex digits of either case. A
     * pos at or past the end fails the length test and gives false.
     */
    public static boolean IsEscape(String strTest, int pos)
    {
        if (strTest.length() - pos < 3)
            return false;
        if (XPStringUtility.CharAt(strTest, 0 + pos) != '%')
            return false;
        char cFirst = XPStringUtility.CharAt(strTest, 1 + pos);
        if ((cFirst >= '0' && cFirst <= '9') || (cFirst >= 'A' && cFirst <= 'F') || (cFirst >= 'a' && cFirst <= 'f')) {
            char cSecond = XPStringUtility.CharAt(strTest, 2 + pos);
            if ((cSecond >= '0' && cSecond <= '9') || (cSecond >= 'A' && cSecond <= 'F') || (cSecond >= 'a' && cSecond <= 'f'))
                return true;
            else
                return false;
        } else
            return false;
    }

    public static boolean IsEscape(XPStringBuilder strbTest, int pos)
    {
        if (strbTest.GetLength() - pos < 3)
            return false;
        if (strbTest.CharAt(0 + pos) != '%')
            return false;
        char cFirst = strbTest.CharAt(1 + pos);
        if ((cFirst >= '0' && cFirst <= '9') || (cFirst >= 'A' && cFirst <= 'F') || (cFirst >= 'a' && cFirst <= 'f')) {
            char cSecond = strbTest.CharAt(2 + pos);
            if ((cSecond >= '0' && cSecond <= '9') || (cSecond >= 'A' && cSecond <= 'F') || (cSecond >= 'a' && cSecond <= 'f'))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Reads the first two characters as hex digits without checking them, e.g. "4a" gives 4 * 16 +
     * 10 = 74, which is 'J'. Results always lie in 0 to 255.
     */
    public static char GetStrCode(String tstrHexString)
    {
        char result = GetCharHexCode(XPStringUtility.CharAt(tstrHexString, 0));
        result *= 16;
        result += GetCharHexCode(XPStringUtility.CharAt(tstrHexString, 1));
        return result;
    }

    /**
     * Expects the '%' at nPos but does not check it; the digits are read at nPos + 1 and nPos + 2.
     */
    public static char GetStrCode(String tstrHexString, int nPos)
    {
        // skips the % sign at nPos
        char result = GetCharHexCode(XPStringUtility.CharAt(tstrHexString, 1 + nPos));
        result *= 16;
        result += GetCharHexCode(XPStringUtility.CharAt(tstrHexString, 2 + nPos));
        return result;
    }

    public static char GetStrCode(XPStringBuilder strbHexString, int nPos)
    {
        char result = GetCharHexCode(strbHexString.CharAt(1 + nPos));
        result *= 16;
        result += GetCharHexCode(strbHexString.CharAt(2 + nPos));
        return result;
    }

    /**
     * Example: 'c' gives 10 + 'c' - 'a' = 12. An invalid digit decodes as 0 rather than failing.
     */
    public static char GetCharHexCode(char tchrHexChar)
    {
        // The hex code of the character is stored in the tchrHexChar.
        // There are only 4 cases:
        // case 1: 'a'<=tchrHexChar<='f'
        // case 2: 'A'<=tchrHexChar<='F'
        // case 3: '0'<=tchrHexChar<='9'
        // default: ERROR
        if (tchrHexChar >= 'a' && tchrHexChar <= 'f') {
            char result = 10;
            result += tchrHexChar;
            result -= 'a';
            return result;
        } else if (tchrHexChar >= 'A' && tchrHexChar <= 'F') {
            char result = 10;
            result += tchrHexChar;
            result -= 'A';
            return result;
        } else if (tchrHexChar >= '0' && tchrHexChar <= '9') {
            char result = tchrHexChar;
            result -= '0';
            return result;
        } else {
            return 0;
        }
    }

    /**
     * '#' is not reserved here but IsCharUnSafe covers it, so CanonicalizeURIPath escapes it
     * either way.
     */
    public static boolean IsCharReserved(char ch)
    {
        if ((';' == ch) || ('/' == ch) || ('?' == ch) || (':' == ch) || ('@' == ch) || ('&' == ch) || ('=' == ch) || ('+' == ch))
            return true;
        else
            return false;
    }

    public static boolean IsCharUnSafe(char ch)
    {
        if ((ch >= 0x0000 && ch <= 0x001F)/* control chars */|| (0x007F == ch) || (' ' == ch)/* space */|| ('\"' == ch)/* quote */|| ('#' == ch)/* delims */|| ('%' == ch)/* perecent */
                || ('<' == ch) || ('>' == ch)/* unwise */) {
            return true;
        } else
            return false;
    }

    /**
     * ASCII letters only; other Unicode letters give false.
     */
    public static boolean isalpha(char c)
    {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return true;
        } else
            return false;
    }

    public static boolean isdigit(char c)
    {
        if (c >= '0' && c <= '9') {
            return true;
        } else
            return false;
    }
}
