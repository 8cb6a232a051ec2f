// Stand-in for the maker's foundation library: an element's attributes (org.w3c.dom.NamedNodeMap).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.NamedNodeMap;

public class XPNamedNodeMap {
    private final NamedNodeMap m_map;

    XPNamedNodeMap(NamedNodeMap map) { m_map = map; }

    public int GetLength() { return m_map.getLength(); }

    public XPNode Item(int i) { return XPNode.Wrap(m_map.item(i)); }

    public XPNode GetNamedItem(String strName) { return XPNode.Wrap(m_map.getNamedItem(strName)); }
}
