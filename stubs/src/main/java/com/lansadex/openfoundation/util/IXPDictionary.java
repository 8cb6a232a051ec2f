// Stand-in for the maker's foundation library: a key/value map.
package com.lansadex.openfoundation.util;

public interface IXPDictionary {
    Object GetElement(Object key);
    Object PutElement(Object key, Object value);
    Object RemoveElement(Object key);
    boolean ContainsKey(Object key);
    int GetSize();
    IXPEnumerator GetKeys();
    IXPEnumerator GetElements();
    IXPDictionaryEnumerator GetEnumerator();
}
