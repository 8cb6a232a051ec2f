// Stand-in for the maker's foundation library: a key/value map on java.util.LinkedHashMap (insertion order).
package com.lansadex.openfoundation.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class XPHashtable implements IXPDictionary {
    Map<Object, Object> m_map;

    public XPHashtable() { m_map = new LinkedHashMap<>(); }
    public XPHashtable(int capacity) { m_map = new LinkedHashMap<>(Math.max(1, capacity)); }

    // A synchronized view of the same table.
    public static XPSynchronizedHashtable GetSynchronized(XPHashtable table) {
        XPSynchronizedHashtable s = new XPSynchronizedHashtable();
        s.m_map = Collections.synchronizedMap(table.m_map);
        return s;
    }

    public Object GetElement(Object key) { return m_map.get(key); }
    public Object PutElement(Object key, Object value) { return m_map.put(key, value); }
    public Object RemoveElement(Object key) { return m_map.remove(key); }
    public boolean ContainsKey(Object key) { return m_map.containsKey(key); }
    public boolean Contains(Object key) { return m_map.containsKey(key); }
    public boolean ContainsValue(Object value) { return m_map.containsValue(value); }
    public int GetSize() { return m_map.size(); }
    public boolean IsEmpty() { return m_map.isEmpty(); }
    public void Clear() { m_map.clear(); }
    // Enumerators work on a copy taken when they are made.
    public IXPEnumerator GetKeys() { return XPCollections.Enumerate(m_map.keySet().toArray()); }
    public IXPEnumerator GetElements() { return XPCollections.Enumerate(m_map.values().toArray()); }

    // 0 gives the keys, any other value the elements.
    public Object[] GetArray(int what) { return what == 0 ? m_map.keySet().toArray() : m_map.values().toArray(); }

    public IXPDictionaryEnumerator GetEnumerator() {
        Object[] entries = m_map.entrySet().toArray();
        return new IXPDictionaryEnumerator() {
            int i = -1;
            public boolean MoveNext() { return ++i < entries.length; }
            public IXPDictionaryEntry GetCurrentDictionaryEntry() {
                if (i < 0 || i >= entries.length) throw new XPException("Enumerator is not positioned on an element.");
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entries[i];
                Object k = e.getKey(), v = e.getValue();
                return new IXPDictionaryEntry() {
                    public Object GetKey() { return k; }
                    public Object GetValue() { return v; }
                };
            }
            public Object GetCurrent() { return GetCurrentDictionaryEntry(); }
        };
    }

    public Object Clone() {
        XPHashtable c = new XPHashtable();
        synchronized (m_map) { c.m_map.putAll(m_map); }
        return c;
    }
}
