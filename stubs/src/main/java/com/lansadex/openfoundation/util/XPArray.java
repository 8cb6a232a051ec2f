// Stand-in for the maker's foundation library: array helpers (java.util.Arrays, System.arraycopy).
package com.lansadex.openfoundation.util;

import java.util.Arrays;

public class XPArray {
    public static void Copy(Object src, int srcIndex, Object dest, int destIndex, int length) {
        System.arraycopy(src, srcIndex, dest, destIndex, length);
    }

    // Natural order of the elements.
    public static void Sort(Object[] a) { Arrays.sort(a); }
    public static void Sort(int[] a) { Arrays.sort(a); }
}
