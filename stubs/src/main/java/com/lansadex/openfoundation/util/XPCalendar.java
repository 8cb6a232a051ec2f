// Stand-in for the maker's foundation library: a Gregorian calendar in the local zone (java.util.Calendar field numbers) with months 1-12 and day of week 0 (Sunday) to 6.
package com.lansadex.openfoundation.util;

import com.lansadex.openfoundation.internationalization.XPTimeZone;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class XPCalendar {
    private final Calendar m_cal = new GregorianCalendar();

    public static XPCalendar GetInstance() { return new XPCalendar(); }

    public static XPCalendar GetInstance(int year, int month, int day) { return GetInstance(year, month, day, 0, 0, 0); }

    // Throws XPIllegalArgumentException for fields out of range, e.g. month 15.
    public static XPCalendar GetInstance(int year, int month, int day, int hour, int minute, int second) {
        XPCalendar c = new XPCalendar();
        c.m_cal.setLenient(false);
        c.m_cal.clear();
        c.m_cal.set(year, month - 1, day, hour, minute, second);
        try { c.m_cal.getTimeInMillis(); }
        catch (IllegalArgumentException e) { throw new XPIllegalArgumentException("Invalid date field: " + e.getMessage(), e); }
        c.m_cal.setLenient(true);
        return c;
    }

    public int Get(int field) {
        int v = m_cal.get(field);
        if (field == Calendar.MONTH) return v + 1;
        if (field == Calendar.DAY_OF_WEEK) return v - 1;
        return v;
    }

    public void Set(int field, int value) { m_cal.set(field, field == Calendar.MONTH ? value - 1 : value); }

    public void Set(int year, int month, int day, int hour, int minute) { m_cal.set(year, month - 1, day, hour, minute); }

    public void Add(int field, int amount) { m_cal.add(field, amount); }

    public XPDateTime GetTime() { return new XPDateTime(m_cal.getTimeInMillis()); }

    public void SetTime(XPDateTime dt) { m_cal.setTimeInMillis(dt.GetTimeInMilliSeconds()); }

    // Keeps the calendar fields and reads them in the given zone (null keeps the current zone).
    public void SetTimeZone(XPTimeZone tz) {
        if (tz == null) return;
        int[] f = { m_cal.get(Calendar.YEAR), m_cal.get(Calendar.MONTH), m_cal.get(Calendar.DATE),
                m_cal.get(Calendar.HOUR_OF_DAY), m_cal.get(Calendar.MINUTE), m_cal.get(Calendar.SECOND), m_cal.get(Calendar.MILLISECOND) };
        m_cal.setTimeZone(tz.GetJavaTimeZone());
        m_cal.set(f[0], f[1], f[2], f[3], f[4], f[5]);
        m_cal.set(Calendar.MILLISECOND, f[6]);
    }
}
