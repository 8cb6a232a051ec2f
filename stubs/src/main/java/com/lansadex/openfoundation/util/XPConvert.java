// Stand-in for the maker's foundation library: type conversions. Null converts to 0, false or null; text that does not parse throws XPFormatException.
package com.lansadex.openfoundation.util;

import java.nio.charset.Charset;

public class XPConvert {
    private static String Text(Object o) { return o.toString().trim(); }

    private static XPFormatException Bad(Object o, String type) {
        return new XPFormatException("Cannot convert '" + o + "' to " + type);
    }

    public static int ToInteger(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
        if (o instanceof Character) return (Character) o;
        try { return Integer.parseInt(Text(o)); } catch (NumberFormatException e) { throw Bad(o, "int"); }
    }

    public static long ToLong(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
        if (o instanceof XPDateTime) return ((XPDateTime) o).GetTimeInMilliSeconds();
        try { return Long.parseLong(Text(o)); } catch (NumberFormatException e) { throw Bad(o, "long"); }
    }

    public static short ToShort(Object o) { return (short) ToInteger(o); }

    public static byte ToByte(Object o) { return (byte) ToInteger(o); }

    public static char ToChar(int i) { return (char) i; }

    public static double ToDouble(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
        try { return Double.parseDouble(Text(o)); } catch (NumberFormatException e) { throw Bad(o, "double"); }
    }

    public static float ToFloat(Object o) { return (float) ToDouble(o); }

    // Numbers are true when not 0; text is "true"/"false" (any case) or a number.
    public static boolean ToBoolean(Object o) {
        if (o == null) return false;
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        String s = Text(o);
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        try { return Double.parseDouble(s) != 0; } catch (NumberFormatException e) { throw Bad(o, "boolean"); }
    }

    public static String ToString(Object o) { return o == null ? null : o.toString(); }

    public static String ToHexString(int i) { return Integer.toHexString(i); }

    public static byte[] ToByteArray(String s, String encoding) {
        try { return s.getBytes(Charset.forName(encoding)); }
        catch (IllegalArgumentException e) { throw new XPUnsupportedEncodingException(encoding, e); }
    }
}
