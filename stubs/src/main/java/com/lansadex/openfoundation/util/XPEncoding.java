// Stand-in for the maker's foundation library: converts between strings and bytes in a named charset.
package com.lansadex.openfoundation.util;

import java.nio.charset.Charset;

public class XPEncoding {
    private static Charset Cs(String name) {
        try { return Charset.forName(name); }
        catch (IllegalArgumentException e) { throw new XPUnsupportedEncodingException(name, e); }
    }

    public static byte[] GetBytes(String s, String charset) { return s.getBytes(Cs(charset)); }
    public static String GetString(byte[] b, String charset) { return new String(b, Cs(charset)); }
}
