// Stand-in for the maker's foundation library: a regular expression (java.util.regex).
package com.lansadex.openfoundation.util;

import java.util.regex.Pattern;

public class XPRegex {
    private final Pattern m_pattern;

    public XPRegex(String pattern) { m_pattern = Pattern.compile(pattern); }

    // True when the pattern is found anywhere in s.
    public boolean IsMatch(String s) { return m_pattern.matcher(s).find(); }
}
