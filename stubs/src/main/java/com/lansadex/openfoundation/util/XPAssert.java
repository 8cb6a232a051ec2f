// Stand-in for the maker's foundation library: argument checks that throw XPIllegalArgumentException.
package com.lansadex.openfoundation.util;

public class XPAssert {
    public static void AssertArgumentNotNull(String message, Object value) {
        if (value == null) throw new XPIllegalArgumentException(message);
    }

    // Throws unless min <= value < max.
    public static void AssertArgumentOutOfRange(String message, int min, int max, int value) {
        if (value < min || value >= max) throw new XPIllegalArgumentException(message + " (" + value + " not in [" + min + ", " + max + "))");
    }
}
