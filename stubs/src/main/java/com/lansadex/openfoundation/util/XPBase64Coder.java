// Stand-in for the maker's foundation library: Base64 (java.util.Base64).
package com.lansadex.openfoundation.util;

import java.util.Base64;

public class XPBase64Coder {
    public static String Encode(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    // Throws XPFormatException for text that is not Base64.
    public static byte[] Decode(String s) {
        try { return Base64.getMimeDecoder().decode(s); }
        catch (IllegalArgumentException e) { throw new XPFormatException("Not Base64 text", e); }
    }
}
