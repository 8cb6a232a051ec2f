// Stand-in for the maker's foundation library: splits a string into tokens (java.util.StringTokenizer; default delimiters are whitespace).
package com.lansadex.openfoundation.util;

import java.util.StringTokenizer;

public class XPStringTokenizer {
    private final StringTokenizer m_tok;

    public XPStringTokenizer(String s) { m_tok = new StringTokenizer(s); }
    public XPStringTokenizer(String s, String delims) { m_tok = new StringTokenizer(s, delims); }
    public XPStringTokenizer(String s, String delims, boolean returnDelims) { m_tok = new StringTokenizer(s, delims, returnDelims); }

    public boolean HasMoreTokens() { return m_tok.hasMoreTokens(); }
    public boolean HasMoreElements() { return m_tok.hasMoreTokens(); }
    public int GetTokenCount() { return m_tok.countTokens(); }
    public String GetNextToken() {
        if (!m_tok.hasMoreTokens()) throw new XPException("No more tokens");
        return m_tok.nextToken();
    }
}
