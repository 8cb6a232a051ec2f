// Stand-in for the maker's foundation library: a hashtable safe for use by several threads
// (java.util.Collections.synchronizedMap).
package com.lansadex.openfoundation.util;

import java.util.Collections;
import java.util.LinkedHashMap;

public class XPSynchronizedHashtable extends XPHashtable {
    public XPSynchronizedHashtable() { m_map = Collections.synchronizedMap(new LinkedHashMap<>()); }
}
