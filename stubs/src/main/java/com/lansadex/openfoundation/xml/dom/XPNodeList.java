// Stand-in for the maker's foundation library: a live DOM node list (org.w3c.dom.NodeList).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.NodeList;

public class XPNodeList {
    private final NodeList m_list;

    XPNodeList(NodeList list) { m_list = list; }

    public int GetLength() { return m_list.getLength(); }

    public XPNode Item(int i) { return XPNode.Wrap(m_list.item(i)); }
}
