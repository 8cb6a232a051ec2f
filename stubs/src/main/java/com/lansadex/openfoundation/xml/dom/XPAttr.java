// Stand-in for the maker's foundation library: a DOM attribute (org.w3c.dom.Attr).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.Attr;

public class XPAttr extends XPNode {
    XPAttr(Attr a) { super(a); }

    public String GetValue() { return ((Attr) m_node).getValue(); }
}
