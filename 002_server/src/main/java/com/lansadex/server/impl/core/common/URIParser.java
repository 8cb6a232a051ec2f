/*
 * Finds where each part of a URI string begins and ends, without copying any substrings.
 * FindURIReferenceEnd reads the string once, one character at a time, using a state machine. It
 * stores the start and end offsets of the scheme, authority, path, query and fragment in int
 * fields. Any part that is not found keeps -1. The getters return these fields, so they only hold
 * offsets after FindURIReferenceEnd has run.
 */
package com.lansadex.server.impl.core.common;

import com.lansadex.openfoundation.util.XPCharacterUtility;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;

public class URIParser {

	private String m_strURI = null; 
	
	/**
	 * Parser states. Begin and HierPartBegin look ahead for "//" or "/". Scheme, Authority, Path
	 * and Query scan until they meet their closing delimiter. Fragment takes the rest of the
	 * string.
	 */
	static private final int FAUEState_Begin = 1;
	static private final int FAUEState_Scheme = 2;
	static private final int FAUEState_HierPartBegin = 3;
	static private final int FAUEState_Authority = 4;
	static private final int FAUEState_Path = 5;
	static private final int FAUEState_Query = 6;
	static private final int FAUEState_Fragment = 7;

	/**
	 * Start offsets skip the delimiters "//", "?" and "#". Path start keeps its leading '/'. End
	 * offsets point at the delimiter that closed the part. Absent parts stay -1.
	 */
	private int m_intSchemeStart = -1;
	private int m_intSchemeEnd = -1;
	private int m_intAuthStart = -1;
	private int m_intAuthEnd = -1;
	private int m_intPathStart = -1;
	private int m_intPathEnd = -1;
	private int m_intQueryStart = -1;
	private int m_intQueryEnd = -1;
	private int m_intFragStart = -1;
	private int m_intFragEnd = -1;

	private static OpenLogger logger =  OpenLogService.GetLogger(PortalLogComponents.Core, URIParser.class);
	
	private static final String STR_COLON = ":";
	private static final String STR_SLASH = "/";
	
	public URIParser(String uri)
	{
		m_strURI = uri;
		
	}
	
	// Walks the URI with a state machine and records the start/end offsets
	// of the scheme, authority, path, query and fragment parts.
	public void FindURIReferenceEnd()
    {
        // Fails fast here, because every later step reads m_strURI.length() and would otherwise
        // fail on null.
        if (m_strURI == null)
        {
            throw new XPException("OKUriParser.FindURIReferenceEnd() called with a null URL.");
        }

        int fsState = FAUEState_Begin;
        int nCursorPosition = 0;

        // Some transitions change state without moving the cursor (Begin to Scheme, relative
        // Scheme to Path, opaque HierPartBegin to Path). The same character is then read again in
        // the new state. Every state after those advances, so the loop ends.
        while (nCursorPosition < m_strURI.length())
        {
            switch(fsState)
            {
            case FAUEState_Begin:
                {
                	String toCheck;
                	// Takes at most two characters, so the substring never runs past the end. With
                	// one character left, toCheck cannot equal "//".
                	if (m_strURI.length() - nCursorPosition >= 2){
                		toCheck = XPStringUtility.Substring(m_strURI,nCursorPosition,nCursorPosition + 2);
                	}
                	else{
                		toCheck = XPStringUtility.Substring(m_strURI,nCursorPosition);
                	}
	                    if (0 == XPStringUtility.Compare(toCheck,"//"))
                    {
	                        // we have an authority
	                        nCursorPosition = nCursorPosition + 2;
	                        m_intAuthStart = nCursorPosition;
	                        fsState = FAUEState_Authority;
                    }
                    else if (STR_SLASH.charAt(0) == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                    {
                        // we have a path
                        m_intPathStart = nCursorPosition;
                        nCursorPosition = nCursorPosition + 1;
                        fsState = FAUEState_Path;
                    }
                    else if ("#".charAt(0) == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                    {
                        // we have a fragment
                        m_intFragStart = nCursorPosition + 1;
                        nCursorPosition = nCursorPosition + 1;
                        fsState = FAUEState_Fragment;
                    }
                    else
                    {
                        // Loop back
                        fsState = FAUEState_Scheme;
                    }
                    
                break;
                }
            // Any character other than ':', '/', '#' or '?' counts as part of the scheme. A ':'
            // fixes the scheme as 0..colon and then steps past the colon.
            case FAUEState_Scheme:
                if (STR_COLON.charAt(0) == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                {
                    m_intSchemeStart = 0;
                    m_intSchemeEnd = nCursorPosition;
                    fsState = FAUEState_HierPartBegin;
                }
                else if ('/' == XPStringUtility.CharAt(m_strURI,nCursorPosition) || '#' == XPStringUtility.CharAt(m_strURI,nCursorPosition) || '?' == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                {
                    // Relative URI
                    m_intPathStart = 0;
                    // The cursor is not advanced. Path then reads the same '/', '#' or '?'. For
                    // "a?x" this gives path 0..1 and query 2..3.
                    fsState = FAUEState_Path;
                    break;
                }
                nCursorPosition = nCursorPosition + 1;
                break;

            case FAUEState_HierPartBegin:
                {
                	String toCheck2;
                	if (m_strURI.length() - nCursorPosition >= 2) {
                		toCheck2 = XPStringUtility.Substring(m_strURI,nCursorPosition,nCursorPosition + 2);
                	}
                	else{
                		toCheck2 = XPStringUtility.Substring(m_strURI,nCursorPosition);
                	}
                    
	                    // Runs right after the scheme colon. For "mailto:x" neither "//" nor "/"
	                    // follows, so the path is opaque and starts at 7.
	                    if (0 == XPStringUtility.Compare(toCheck2,STR_SLASH+STR_SLASH))
                    {
                        // we have an authority
                        nCursorPosition = nCursorPosition + 2;
                        m_intAuthStart = nCursorPosition;
                        fsState = FAUEState_Authority;
                    }
                    else if (STR_SLASH.charAt(0) == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                    {
                        // we have a path
                        m_intPathStart = nCursorPosition;
                        nCursorPosition = nCursorPosition + 1;
                        fsState = FAUEState_Path;
                    }
                    else
                    {
                        // OPAQUE path
                        m_intPathStart = nCursorPosition;
                        fsState = FAUEState_Path;
                        logger.Debug("URIParser.FindURIReferenceEnd : Looks like we are in an opaque path");
                    }
                break;
                }
            case FAUEState_Authority:
                // The port stays inside the authority span, so "host:80" is one unit. Only a '/'
                // sets a path start. If the authority ends with '?' or '#', the path start stays
                // -1.
                if (STR_SLASH.charAt(0) == XPStringUtility.CharAt(m_strURI,nCursorPosition) )
                {
                    m_intAuthEnd = nCursorPosition;
                    m_intPathStart = nCursorPosition;
                    fsState = FAUEState_Path;
                }
                else if ('?' == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                {
                    m_intAuthEnd = nCursorPosition;
                    m_intQueryStart = nCursorPosition + 1;
                    fsState = FAUEState_Query;
                }
                else if ('#' == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                {
                    m_intAuthEnd = nCursorPosition;
                    m_intFragStart = nCursorPosition + 1;
                    fsState = FAUEState_Fragment;
                }
                // The cursor advances even on the delimiter that closed the part, so the next
                // state starts after it.
                nCursorPosition = nCursorPosition + 1;
                break;

            case FAUEState_Path:
                if ('?' == XPStringUtility.CharAt(m_strURI,nCursorPosition) )
                {
                    m_intPathEnd = nCursorPosition;
                    m_intQueryStart = nCursorPosition + 1;
                    fsState = FAUEState_Query;
                }
                else if ('#' == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                {
                    m_intPathEnd = nCursorPosition;
                    m_intFragStart = nCursorPosition + 1;
                    fsState = FAUEState_Fragment;
                }
                nCursorPosition = nCursorPosition + 1;
                break;

            case FAUEState_Query:
                if ('#' == XPStringUtility.CharAt(m_strURI,nCursorPosition))
                {
                    m_intQueryEnd = nCursorPosition;
                    m_intFragStart = nCursorPosition + 1;
                    fsState = FAUEState_Fragment;
                }
                nCursorPosition = nCursorPosition + 1;
                break;

            // After '#' no other delimiter is recognised. A later '?' or '#' belongs to the
            // fragment.
            case FAUEState_Fragment:
                nCursorPosition = nCursorPosition + 1;
                break;
            }
        }

        // close whichever part was open when the end of the string was reached
        switch(fsState)
        {
        // With no scheme or delimiter, the whole string is a relative path; for example, "abc"
        // gives path 0..3. Begin only remains at this point for an empty string, which gives the
        // empty path 0..0.
        case FAUEState_Begin:
        case FAUEState_Scheme:
            m_intPathStart = 0;
            m_intPathEnd = nCursorPosition;
            break;
        case FAUEState_Authority:
            m_intAuthEnd = nCursorPosition;
            m_intPathStart = nCursorPosition;
            m_intPathEnd = nCursorPosition;
            break;
        case FAUEState_Path:
            m_intPathEnd = nCursorPosition;
            break;
        // Only the part that was open is closed here. Parts closed earlier in the loop keep the
        // end offsets set there.
        case FAUEState_Query:
            m_intQueryEnd = nCursorPosition;
            break;
        case FAUEState_Fragment:
            m_intFragEnd = nCursorPosition;
            break;
        }

        return;
    }
	private boolean IsURIChar(char c)
    {
        return IsUnreservedChar(c) || IsReservedChar(c) || '%' == c || '#' == c;
    }

    private boolean IsUnreservedChar(char c)
    {
        return XPCharacterUtility.IsLetterOrDigit(c)
            || '-' == c || '_' == c || '.' == c || '!' == c || '~' == c || '*' == c || '\'' == c || '(' == c
            || ')' == c;
    }
    private boolean IsReservedChar(char c)
    {
        return ';' == c || '/' == c || '?' == c || ':' == c ||
            '@' == c || '&' == c || '=' == c || '+' == c ||
            '$' == c || ',' == c;
    }
	/**
	 * Offsets index into getM_strURI(). The start is inclusive and the end is exclusive, so they
	 * can be passed to a substring call as they are.
	 */
	public int getAuthEnd() {
		return m_intAuthEnd;
	}
	public int getAuthStart() {
		return m_intAuthStart;
	}
	public int getFragEnd() {
		return m_intFragEnd;
	}
	public int getFragStart() {
		return m_intFragStart;
	}
	public int getPathEnd() {
		return m_intPathEnd;
	}
	public int getPathStart() {
		return m_intPathStart;
	}
	public int getQueryEnd() {
		return m_intQueryEnd;
	}
	public int getQueryStart() {
		return m_intQueryStart;
	}
	public int getSchemeEnd() {
		return m_intSchemeEnd;
	}
	public int getSchemeStart() {
		return m_intSchemeStart;
	}
	
	public String getM_strURI() {
		return m_strURI;
	}
}
