// Stand-in for the maker's foundation library: a mutable string on java.lang.StringBuilder.
package com.lansadex.openfoundation.util;

public class XPStringBuilder {
    private final StringBuilder m_sb;

    public XPStringBuilder() { m_sb = new StringBuilder(); }
    public XPStringBuilder(String s) { m_sb = new StringBuilder(s == null ? "" : s); }
    public XPStringBuilder(int capacity) { m_sb = new StringBuilder(Math.max(0, capacity)); }

    public XPStringBuilder Append(Object o) { m_sb.append(o); return this; }
    public XPStringBuilder Append(String s) { m_sb.append(s); return this; }
    public XPStringBuilder Append(char c) { m_sb.append(c); return this; }
    // Appends length characters of s (or c) from start.
    public XPStringBuilder Append(String s, int start, int length) { m_sb.append(s, start, start + length); return this; }
    public XPStringBuilder Append(char[] c, int start, int length) { m_sb.append(c, start, length); return this; }
    public XPStringBuilder Append(int i) { m_sb.append(i); return this; }
    public XPStringBuilder Append(boolean b) { m_sb.append(b); return this; }
    public XPStringBuilder Insert(int index, String s) { m_sb.insert(index, s); return this; }
    public XPStringBuilder Insert(int index, char c) { m_sb.insert(index, c); return this; }
    public int GetLength() { return m_sb.length(); }
    public void SetLength(int length) { m_sb.setLength(length); }
    public char CharAt(int index) { return m_sb.charAt(index); }
    // Removes the characters from start up to end (clamped to the length).
    public XPStringBuilder Remove(int start, int end) { m_sb.delete(start, end); return this; }
    public XPStringBuilder RemoveCharAt(int index) { m_sb.deleteCharAt(index); return this; }
    // Replaces the characters from start up to end with s.
    public XPStringBuilder Replace(int start, int end, String s) { m_sb.replace(start, end, s); return this; }
    public String Substring(int start, int end) { return m_sb.substring(start, end); }
    public String ToString() { return m_sb.toString(); }
    @Override public String toString() { return m_sb.toString(); }
}
