// Stand-in for the maker's foundation library: a DOM document (org.w3c.dom.Document); the
// no-argument form is a new empty document.
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.Document;

public class XPDocument extends XPNode {
    XPDocument(Document d) { super(d); }

    public XPDocument() { this(XPBuilder.NewBuilder().newDocument()); m_node.setUserData(KEY, this, null); }

    private Document D() { return (Document) m_node; }

    public XPElement GetDocumentElement() { return (XPElement) Wrap(D().getDocumentElement()); }

    public XPElement CreateElement(String strName) { return (XPElement) Wrap(D().createElement(strName)); }

    public XPText CreateTextNode(String strData) { return (XPText) Wrap(D().createTextNode(strData)); }

    public XPNode ImportNode(XPNode node, boolean bDeep) { return Wrap(D().importNode(node.m_node, bDeep)); }

    public XPNodeList GetElementsByTagName(String strName) { return new XPNodeList(D().getElementsByTagName(strName)); }
}
