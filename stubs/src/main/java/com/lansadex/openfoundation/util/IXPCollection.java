// Stand-in for the maker's foundation library: a collection of objects.
package com.lansadex.openfoundation.util;

public interface IXPCollection {
    int Add(Object value);
    void Clear();
    IXPEnumerator GetEnumerator();
    int GetSize();
    Object[] ToArray();
    Object[] ToArray(Object[] array);
}
