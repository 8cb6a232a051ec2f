// Stand-in for the maker's foundation library: a point in time as milliseconds since 1970 UTC (java.time.Instant).
package com.lansadex.openfoundation.util;

import java.time.Instant;

public class XPDateTime {
    private final long m_ms;

    public XPDateTime() { m_ms = System.currentTimeMillis(); }
    public XPDateTime(long msecs1970) { m_ms = msecs1970; }

    public long GetTimeInMilliSeconds() { return m_ms; }
    public boolean After(XPDateTime other) { return m_ms > other.m_ms; }
    public boolean Before(XPDateTime other) { return m_ms < other.m_ms; }
    public int CompareTo(XPDateTime other) { return Long.compare(m_ms, other.m_ms); }
    public String ToString() { return toString(); }
    @Override public String toString() { return Instant.ofEpochMilli(m_ms).toString(); }
    @Override public boolean equals(Object o) { return o instanceof XPDateTime && ((XPDateTime) o).m_ms == m_ms; }
    @Override public int hashCode() { return Long.hashCode(m_ms); }
}
