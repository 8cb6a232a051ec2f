// Stand-in for the maker's foundation library: DOM character data (text, CDATA, comments).
package com.lansadex.openfoundation.xml.dom;

import org.w3c.dom.CharacterData;

public class XPCharacterData extends XPNode {
    XPCharacterData(CharacterData c) { super(c); }

    public String GetData() { return ((CharacterData) m_node).getData(); }
}
