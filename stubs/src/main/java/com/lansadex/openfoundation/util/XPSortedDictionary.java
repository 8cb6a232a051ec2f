// Stand-in for the maker's foundation library: a key/value map kept in key order (java.util.TreeMap).
package com.lansadex.openfoundation.util;

import java.util.TreeMap;

public class XPSortedDictionary extends XPHashtable {
    public XPSortedDictionary() { m_map = new TreeMap<>(); }
}
