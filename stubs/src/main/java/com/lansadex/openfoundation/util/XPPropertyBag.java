// Stand-in for the maker's foundation library: an ordered name->value map (names case-insensitive) with an XML form of its own:
// <PropertyBag><P n="NAME" t="TYPE">value</P>...</PropertyBag>, TYPE one of i l d f b s dt(ms since 1970)
// bag (a nested <PropertyBag>) a1 (<V t=..> items) a2 (<R> rows of <V> items) null; other values are saved as s.
package com.lansadex.openfoundation.util;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XPPropertyBag implements IXPPropertyBag {
    // Keyed by the upper-cased name; each entry holds { original name, value }.
    private final Map<String, Object[]> m_props = new LinkedHashMap<>();

    private static String Key(String name) { return name.toUpperCase(); }

    public void Write(String name, Object value) { m_props.put(Key(name), new Object[] { name, value }); }

    public Object ReadAsObject(String name) {
        Object[] e = m_props.get(Key(name));
        return e == null ? null : e[1];
    }

    // A missing property reads as 0.
    public int ReadAsInt(String name) { return XPConvert.ToInteger(ReadAsObject(name)); }

    public String ReadAsString(String name) {
        Object v = ReadAsObject(name);
        return v == null ? null : XPConvert.ToString(v);
    }

    public XPDateTime ReadAsXPDateTime(String name) {
        Object v = ReadAsObject(name);
        return v == null || v instanceof XPDateTime ? (XPDateTime) v : new XPDateTime(XPConvert.ToLong(v));
    }

    public IXPPropertyBag ReadAsIXPPropertyBag(String name) { return (IXPPropertyBag) ReadAsObject(name); }
    public Object[] ReadAsObject1DArray(String name) { return (Object[]) ReadAsObject(name); }
    public Object[][] ReadAsObject2DArray(String name) { return (Object[][]) ReadAsObject(name); }
    public void Remove(String name) { m_props.remove(Key(name)); }
    public void RemoveAll() { m_props.clear(); }
    public int GetCount() { return m_props.size(); }

    public IXPEnumerator GetEnumerator() {
        List<Object> names = new ArrayList<>();
        for (Object[] e : m_props.values()) names.add(e[0]);
        return XPCollections.Enumerate(names.toArray());
    }

    // Nested bags and arrays are copied too.
    public IXPPropertyBag Clone() {
        XPPropertyBag c = new XPPropertyBag();
        for (Object[] e : m_props.values()) c.Write((String) e[0], Copy(e[1]));
        return c;
    }

    private static Object Copy(Object v) {
        if (v instanceof IXPPropertyBag) return ((IXPPropertyBag) v).Clone();
        if (v instanceof Object[]) {
            Object[] a = ((Object[]) v).clone();
            for (int i = 0; i < a.length; i++) a[i] = Copy(a[i]);
            return a;
        }
        return v;
    }

    public String SaveToXML(int format) {
        StringBuilder sb = new StringBuilder();
        Save(sb);
        return sb.toString();
    }

    private void Save(StringBuilder sb) {
        sb.append("<PropertyBag>");
        for (Object[] e : m_props.values()) {
            sb.append("<P n=\"").append(Esc((String) e[0])).append('"');
            SaveValue(sb, e[1]);
            sb.append("</P>");
        }
        sb.append("</PropertyBag>");
    }

    // Writes ' t="type">content' of a value; the caller closes the element.
    private static void SaveValue(StringBuilder sb, Object v) {
        String t;
        if (v == null) t = "null";
        else if (v instanceof Integer || v instanceof Short || v instanceof Byte) t = "i";
        else if (v instanceof Long) t = "l";
        else if (v instanceof Double) t = "d";
        else if (v instanceof Float) t = "f";
        else if (v instanceof Boolean) t = "b";
        else if (v instanceof XPDateTime) t = "dt";
        else if (v instanceof XPPropertyBag) t = "bag";
        else if (v instanceof Object[][]) t = "a2";
        else if (v instanceof Object[]) t = "a1";
        else t = "s"; // strings, and any other value by its string form
        sb.append(" t=\"").append(t).append("\">");
        switch (t) {
            case "null": break;
            case "dt": sb.append(((XPDateTime) v).GetTimeInMilliSeconds()); break;
            case "bag": ((XPPropertyBag) v).Save(sb); break;
            case "a2":
                for (Object[] row : (Object[][]) v) {
                    sb.append("<R>");
                    SaveArray(sb, row);
                    sb.append("</R>");
                }
                break;
            case "a1": SaveArray(sb, (Object[]) v); break;
            default: sb.append(Esc(v.toString()));
        }
    }

    private static void SaveArray(StringBuilder sb, Object[] a) {
        for (Object o : a) {
            sb.append("<V");
            SaveValue(sb, o);
            sb.append("</V>");
        }
    }

    private static String Esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: if (c < ' ') sb.append("&#").append((int) c).append(';'); else sb.append(c);
            }
        }
        return sb.toString();
    }

    // Replaces the contents with the bag in xml; throws XPException if xml is not a property bag.
    public void LoadFromXML(String xml) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new XPException("Cannot parse property bag XML", e);
        }
        if (!"PropertyBag".equals(root.getTagName())) throw new XPException("Not a property bag: <" + root.getTagName() + ">");
        m_props.clear();
        Load(root);
    }

    private void Load(Element bag) {
        for (Element p : Children(bag)) Write(p.getAttribute("n"), LoadValue(p));
    }

    private static Object LoadValue(Element e) {
        String t = e.getAttribute("t"), s = e.getTextContent();
        try {
            switch (t) {
                case "null": return null;
                case "i": return Integer.valueOf(s);
                case "l": return Long.valueOf(s);
                case "d": return Double.valueOf(s);
                case "f": return Float.valueOf(s);
                case "b": return Boolean.valueOf(s);
                case "s": return s;
                case "dt": return new XPDateTime(Long.parseLong(s));
                case "bag": {
                    XPPropertyBag b = new XPPropertyBag();
                    b.Load(Children(e).get(0));
                    return b;
                }
                case "a1": return LoadArray(e);
                case "a2": {
                    List<Element> rows = Children(e);
                    Object[][] a = new Object[rows.size()][];
                    for (int i = 0; i < a.length; i++) a[i] = LoadArray(rows.get(i));
                    return a;
                }
                default: throw new XPException("Unknown property bag value type '" + t + "'");
            }
        } catch (NumberFormatException | IndexOutOfBoundsException x) {
            throw new XPException("Bad property bag value of type '" + t + "'", x);
        }
    }

    private static Object[] LoadArray(Element e) {
        List<Element> items = Children(e);
        Object[] a = new Object[items.size()];
        for (int i = 0; i < a.length; i++) a[i] = LoadValue(items.get(i));
        return a;
    }

    private static List<Element> Children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }

    public void SaveToFile(String path) {
        try { Files.write(Paths.get(path), SaveToXML(0).getBytes(StandardCharsets.UTF_8)); }
        catch (Exception e) { throw new XPException("Cannot write " + path, e); }
    }

    public void LoadFromFile(String path) {
        String xml;
        try { xml = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8); }
        catch (Exception e) { throw new XPException("Cannot read " + path, e); }
        LoadFromXML(xml);
    }

    @Override public String toString() { return SaveToXML(0); }
}
