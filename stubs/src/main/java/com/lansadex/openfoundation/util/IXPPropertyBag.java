// Stand-in for the maker's foundation library: a named set of typed values that serializes to XML.
package com.lansadex.openfoundation.util;

public interface IXPPropertyBag {
    void Write(String name, Object value);
    Object ReadAsObject(String name);
    int ReadAsInt(String name);
    String ReadAsString(String name);
    XPDateTime ReadAsXPDateTime(String name);
    IXPPropertyBag ReadAsIXPPropertyBag(String name);
    Object[] ReadAsObject1DArray(String name);
    Object[][] ReadAsObject2DArray(String name);
    void Remove(String name);
    void RemoveAll();
    int GetCount();
    // Enumerates the property names.
    IXPEnumerator GetEnumerator();
    IXPPropertyBag Clone();
    String SaveToXML(int format);
    void LoadFromXML(String xml);
    void SaveToFile(String path);
    void LoadFromFile(String path);
}
