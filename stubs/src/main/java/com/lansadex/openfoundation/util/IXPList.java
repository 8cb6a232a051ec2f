// Stand-in for the maker's foundation library: an indexed collection.
package com.lansadex.openfoundation.util;

public interface IXPList extends IXPCollection {
    Object GetElement(int index);
    Object SetElement(int index, Object value);
    void Insert(int index, Object value);
    Object RemoveAt(int index);
}
