// Stand-in for the maker's foundation library: null-tolerant string helpers on java.lang.String (indexes as in String).
package com.lansadex.openfoundation.util;

public class XPStringUtility {
    public static int Length(String s) { return s == null ? 0 : s.length(); }
    public static char CharAt(String s, int i) { return s.charAt(i); }
    public static char[] GetChars(String s) { return s.toCharArray(); }
    public static String Substring(String s, int begin) { return s.substring(begin); }
    public static String Substring(String s, int begin, int end) { return s.substring(begin, end); }
    public static int IndexOf(String s, String sub) { return s.indexOf(sub); }
    public static int IndexOf(String s, char c) { return s.indexOf(c); }
    public static int IndexOf(String s, String sub, int from) { return s.indexOf(sub, from); }
    public static int IndexOf(String s, char c, int from) { return s.indexOf(c, from); }
    public static int LastIndexOf(String s, String sub) { return s.lastIndexOf(sub); }
    public static int LastIndexOf(String s, char c) { return s.lastIndexOf(c); }
    public static boolean StartsWith(String s, String prefix) { return s != null && s.startsWith(prefix); }
    public static boolean EndsWith(String s, String suffix) { return s != null && s.endsWith(suffix); }
    public static String ToLowerCase(String s) { return s == null ? null : s.toLowerCase(); }
    public static String ToLowerCase(String s, com.lansadex.openfoundation.internationalization.XPLocale locale) {
        return s == null ? null : s.toLowerCase(locale == null ? java.util.Locale.getDefault() : locale.GetJavaLocale());
    }
    public static String ToUpperCase(String s) { return s == null ? null : s.toUpperCase(); }
    public static String Trim(String s) { return s == null ? null : s.trim(); }
    // Ordinal comparison; null sorts before any string.
    public static int Compare(String a, String b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        return a.compareTo(b);
    }
    public static int CompareIgnoreCase(String a, String b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        return a.compareToIgnoreCase(b);
    }
    public static boolean EqualsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
    // Appends suffix unless s already ends with it.
    public static String ForceEndsWith(String s, String suffix) {
        if (s == null) return suffix;
        return s.endsWith(suffix) ? s : s + suffix;
    }
}
