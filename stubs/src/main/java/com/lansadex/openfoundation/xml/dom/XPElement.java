// Stand-in for the maker's foundation library: a DOM element (org.w3c.dom.Element).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.Element;

public class XPElement extends XPNode {
    XPElement(Element e) { super(e); }

    private Element E() { return (Element) m_node; }

    public String GetTagName() { return E().getTagName(); }

    public String GetAttribute(String strName) { return E().getAttribute(strName); }

    public XPAttr GetAttributeNode(String strName) { return (XPAttr) Wrap(E().getAttributeNode(strName)); }

    public void SetAttribute(String strName, String strValue) { E().setAttribute(strName, strValue); }

    public XPNodeList GetElementsByTagName(String strName) { return new XPNodeList(E().getElementsByTagName(strName)); }
}
