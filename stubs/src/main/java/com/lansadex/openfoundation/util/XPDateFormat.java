// Stand-in for the maker's foundation library: formats and parses dates with java.text.DateFormat; styles 0 full, 1 long, 2 medium, 3 short.
package com.lansadex.openfoundation.util;

import com.lansadex.openfoundation.internationalization.XPLocale;
import com.lansadex.openfoundation.internationalization.XPTimeZone;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XPDateFormat {
    public static final int MEDIUM = DateFormat.MEDIUM;
    public static final int SHORT = DateFormat.SHORT;

    private final DateFormat m_df;

    private XPDateFormat(DateFormat df, XPTimeZone tz) {
        m_df = df;
        if (tz != null) m_df.setTimeZone(tz.GetJavaTimeZone());
    }

    private static Locale Loc(XPLocale locale) { return locale == null ? Locale.getDefault() : locale.GetJavaLocale(); }

    public static XPDateFormat GetDateInstance(int style) { return GetDateInstance(style, null, null); }
    public static XPDateFormat GetDateInstance(int style, XPLocale locale, XPTimeZone tz) {
        return new XPDateFormat(DateFormat.getDateInstance(style, Loc(locale)), tz);
    }
    public static XPDateFormat GetTimeInstance(int style) { return GetTimeInstance(style, null, null); }
    public static XPDateFormat GetTimeInstance(int style, XPLocale locale, XPTimeZone tz) {
        return new XPDateFormat(DateFormat.getTimeInstance(style, Loc(locale)), tz);
    }
    public static XPDateFormat GetDateTimeInstance(int dateStyle, int timeStyle) { return GetDateTimeInstance(dateStyle, timeStyle, null, null); }
    public static XPDateFormat GetDateTimeInstance(int dateStyle, int timeStyle, XPLocale locale, XPTimeZone tz) {
        return new XPDateFormat(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Loc(locale)), tz);
    }

    // A java.text.SimpleDateFormat pattern, e.g. "MM/dd/yyyy hh:mm:ss a".
    public void ApplyPattern(String pattern) { ((SimpleDateFormat) m_df).applyPattern(pattern); }

    public synchronized String Format(XPDateTime dt) { return m_df.format(new Date(dt.GetTimeInMilliSeconds())); }

    public synchronized XPDateTime Parse(String s) {
        try { return new XPDateTime(m_df.parse(s).getTime()); }
        catch (ParseException | NullPointerException e) { throw new XPFormatException("Cannot parse date '" + s + "'", e); }
    }
}
