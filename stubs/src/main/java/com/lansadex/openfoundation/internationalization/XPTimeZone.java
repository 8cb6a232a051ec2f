// Stand-in for the maker's foundation library: a time zone on java.util.TimeZone; the
// no-argument form is the server's local zone.
package com.lansadex.openfoundation.internationalization;

import com.lansadex.openfoundation.util.XPDateTime;
import java.util.TimeZone;

public class XPTimeZone {
    private final TimeZone m_tz;

    public XPTimeZone() { this(TimeZone.getDefault()); }

    public XPTimeZone(TimeZone tz) { m_tz = tz; }

    public static XPTimeZone GetCurrentTimeZone() { return new XPTimeZone(); }

    public static XPTimeZone GetTimeZone(String strID) { return new XPTimeZone(TimeZone.getTimeZone(strID)); }

    /** IDs of the zones whose raw offset from UTC is lOffset milliseconds. */
    public static String[] GetAvailableTimeZoneNames(long lOffset) { return TimeZone.getAvailableIDs((int) lOffset); }

    /** Offset from UTC in milliseconds at the given instant, daylight saving included. */
    public long GetUtcOffset(XPDateTime dt) { return m_tz.getOffset(dt.GetTimeInMilliSeconds()); }

    public TimeZone GetJavaTimeZone() { return m_tz; }
}
