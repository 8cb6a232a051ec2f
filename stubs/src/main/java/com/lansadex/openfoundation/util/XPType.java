// Stand-in for the maker's foundation library: a class looked up by name, able to create instances.
package com.lansadex.openfoundation.util;

public class XPType {
    private final Class<?> m_class;

    private XPType(Class<?> c) { m_class = c; }

    public static XPType GetType(String className) {
        try { return new XPType(Class.forName(className)); }
        catch (ClassNotFoundException e) { throw new XPException("Class not found: " + className, e); }
    }

    public Object CreateInstance() {
        try { return m_class.getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException e) { throw new XPException("Cannot create " + m_class.getName(), e); }
    }
}
