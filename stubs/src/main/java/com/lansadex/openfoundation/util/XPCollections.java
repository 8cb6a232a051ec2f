// Stand-in for the maker's foundation library: collection helpers.
package com.lansadex.openfoundation.util;

import java.util.Arrays;

public class XPCollections {
    // An enumerator over a fixed array of values.
    static IXPEnumerator Enumerate(Object[] values) {
        return new IXPEnumerator() {
            int i = -1;
            public boolean MoveNext() { return ++i < values.length; }
            public Object GetCurrent() {
                if (i < 0 || i >= values.length) throw new XPException("Enumerator is not positioned on an element.");
                return values[i];
            }
        };
    }

    public static void Sort(IXPList list, IXPComparer comparer) {
        Object[] a = list.ToArray();
        Arrays.sort(a, comparer);
        for (int i = 0; i < a.length; i++) list.SetElement(i, a[i]);
    }
}
