// Stand-in for the maker's foundation library: a DOM node, wrapping an org.w3c.dom.Node of the
// JDK's DOM. Wrap gives each DOM node one wrapper of the matching subclass.
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.*;

public class XPNode {
    static final String KEY = "XPNode";
    final Node m_node;

    XPNode(Node node) { m_node = node; }

    static XPNode Wrap(Node n) {
        if (n == null) return null;
        Object o = n.getUserData(KEY);
        if (o != null) return (XPNode) o;
        XPNode x = switch (n.getNodeType()) {
            case Node.ELEMENT_NODE -> new XPElement((Element) n);
            case Node.ATTRIBUTE_NODE -> new XPAttr((Attr) n);
            case Node.CDATA_SECTION_NODE -> new XPCDATASection((CDATASection) n);
            case Node.TEXT_NODE -> new XPText((Text) n);
            case Node.COMMENT_NODE -> new XPCharacterData((CharacterData) n);
            case Node.DOCUMENT_NODE -> new XPDocument((Document) n);
            default -> new XPNode(n);
        };
        n.setUserData(KEY, x, null);
        return x;
    }

    public Node GetUnderlyingObject() { return m_node; }

    public String GetNodeName() { return m_node.getNodeName(); }

    public String GetNodeValue() { return m_node.getNodeValue(); }

    public short GetNodeType() { return m_node.getNodeType(); }

    public boolean IsCDATASectionNode() { return m_node.getNodeType() == Node.CDATA_SECTION_NODE; }

    public XPNamedNodeMap GetAttributes() {
        NamedNodeMap m = m_node.getAttributes();
        return m == null ? null : new XPNamedNodeMap(m);
    }

    public boolean HasChildNodes() { return m_node.hasChildNodes(); }

    public XPNodeList GetChildNodes() { return new XPNodeList(m_node.getChildNodes()); }

    public XPNode GetFirstChild() { return Wrap(m_node.getFirstChild()); }

    public XPNode GetNextSibling() { return Wrap(m_node.getNextSibling()); }

    public XPNode GetParentNode() { return Wrap(m_node.getParentNode()); }

    public XPDocument GetOwnerDocument() { return (XPDocument) Wrap(m_node.getOwnerDocument()); }

    public XPNode AppendChild(XPNode child) { return Wrap(m_node.appendChild(child.m_node)); }

    public XPNode RemoveChild(XPNode child) { return Wrap(m_node.removeChild(child.m_node)); }
}
