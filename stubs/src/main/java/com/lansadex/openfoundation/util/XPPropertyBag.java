// Stand-in for the maker's foundation library: an ordered name->value map (names case-insensitive) kept in the
// project's PTBAG XML form: <?xml version="1.0" encoding="ucs-2"?><PTBAG V="1.1" xml:space="preserve">...</PTBAG>,
// one <T N="name">value</T> per value, T: I int, S string, D date (M/d/yyyy H:mm:ss, read as UTC), O nested bag,
// A array (<I N="DIMS">, <I N="MAXk"> = last index of dimension k, items named by index; missing items are null).
// Not shown in the project's data, chosen here: L long, R double (float too), B boolean (1/0), ".SSS" after a
// date's seconds when it has milliseconds, 2-D items named "i,j" (rows padded to the longest); a null value or
// array item is not written (it reads back as missing); any other value is saved as S by its string form.
package com.lansadex.openfoundation.util;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XPPropertyBag implements IXPPropertyBag {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/uuuu H:mm:ss[.SSS]");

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
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\">");
        SaveItems(sb);
        return sb.append("</PTBAG>").toString();
    }

    private void SaveItems(StringBuilder sb) {
        for (Object[] e : m_props.values()) SaveItem(sb, (String) e[0], e[1]);
    }

    private static void SaveItem(StringBuilder sb, String name, Object v) {
        if (v == null) return;
        String t, text = null;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) t = "I";
        else if (v instanceof Long) t = "L";
        else if (v instanceof Double || v instanceof Float) { t = "R"; text = Double.toString(((Number) v).doubleValue()); }
        else if (v instanceof Boolean) { t = "B"; text = (Boolean) v ? "1" : "0"; }
        else if (v instanceof XPDateTime) { t = "D"; text = FormatDate(((XPDateTime) v).GetTimeInMilliSeconds()); }
        else if (v instanceof XPPropertyBag) t = "O";
        else if (v instanceof Object[]) t = "A";
        else t = "S";
        sb.append('<').append(t).append(" N=\"").append(Esc(name)).append("\">");
        if (v instanceof XPPropertyBag) ((XPPropertyBag) v).SaveItems(sb);
        else if (v instanceof Object[]) SaveArray(sb, (Object[]) v);
        else sb.append(Esc(text != null ? text : v.toString()));
        sb.append("</").append(t).append('>');
    }

    private static void SaveArray(StringBuilder sb, Object[] a) {
        boolean twoD = a instanceof Object[][];
        SaveItem(sb, "DIMS", twoD ? 2 : 1);
        SaveItem(sb, "MAX0", a.length - 1);
        if (!twoD) {
            for (int i = 0; i < a.length; i++) SaveItem(sb, Integer.toString(i), a[i]);
            return;
        }
        int n1 = 0;
        for (Object[] row : (Object[][]) a) if (row != null) n1 = Math.max(n1, row.length);
        SaveItem(sb, "MAX1", n1 - 1);
        for (int i = 0; i < a.length; i++)
            for (int j = 0; a[i] != null && j < ((Object[]) a[i]).length; j++) SaveItem(sb, i + "," + j, ((Object[]) a[i])[j]);
    }

    private static String FormatDate(long ms) {
        String s = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("M/d/uuuu H:mm:ss"));
        long frac = Math.floorMod(ms, 1000L);
        return frac == 0 ? s : s + String.format(".%03d", frac);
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
            // Read from characters, so the declared encoding (the project's "ucs-2") is not applied.
            root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new XPException("Cannot parse property bag XML", e);
        }
        if (!"PTBAG".equals(root.getTagName())) throw new XPException("Not a property bag: <" + root.getTagName() + ">");
        XPPropertyBag b = new XPPropertyBag();
        b.Load(root);
        m_props.clear();
        m_props.putAll(b.m_props);
    }

    private void Load(Element bag) {
        for (Element p : Children(bag)) Write(p.getAttribute("N"), LoadValue(p));
    }

    private static Object LoadValue(Element e) {
        if (e == null) return null;
        String t = e.getTagName(), s = e.getTextContent();
        try {
            switch (t) {
                case "I": return Integer.valueOf(s.trim());
                case "L": return Long.valueOf(s.trim());
                case "R": return Double.valueOf(s.trim());
                case "B": return !"0".equals(s.trim());
                case "S": return s;
                case "D": return new XPDateTime(LocalDateTime.parse(s.trim(), DATE).toInstant(ZoneOffset.UTC).toEpochMilli());
                case "O": {
                    XPPropertyBag b = new XPPropertyBag();
                    b.Load(e);
                    return b;
                }
                case "A": return LoadArray(e);
                default: throw new XPException("Unknown property bag value <" + t + " N=\"" + e.getAttribute("N") + "\">");
            }
        } catch (RuntimeException x) {
            if (x instanceof XPException) throw x;
            throw new XPException("Bad property bag value <" + t + " N=\"" + e.getAttribute("N") + "\">", x);
        }
    }

    private static Object LoadArray(Element e) {
        Map<String, Element> items = new HashMap<>();
        for (Element c : Children(e)) items.put(c.getAttribute("N"), c);
        int dims = (Integer) LoadValue(items.get("DIMS")), n0 = (Integer) LoadValue(items.get("MAX0")) + 1;
        if (dims == 1) {
            Object[] a = new Object[n0];
            for (int i = 0; i < n0; i++) a[i] = LoadValue(items.get(Integer.toString(i)));
            return a;
        }
        if (dims != 2) throw new XPException("Unsupported property bag array of " + dims + " dimensions");
        int n1 = (Integer) LoadValue(items.get("MAX1")) + 1;
        Object[][] a = new Object[n0][n1];
        for (int i = 0; i < n0; i++)
            for (int j = 0; j < n1; j++) a[i][j] = LoadValue(items.get(i + "," + j));
        return a;
    }

    private static List<Element> Children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }

    // The file holds the SaveToXML text in UTF-16LE with a byte order mark ("ucs-2", as it declares).
    public void SaveToFile(String path) {
        try { Files.write(Paths.get(path), ("\uFEFF" + SaveToXML(0)).getBytes(StandardCharsets.UTF_16LE)); }
        catch (Exception e) { throw new XPException("Cannot write " + path, e); }
    }

    // Reads UTF-16 with a byte order mark, else UTF-8.
    public void LoadFromFile(String path) {
        String xml;
        try {
            byte[] b = Files.readAllBytes(new File(path).toPath());
            boolean utf16 = b.length > 1 && ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE || (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF);
            xml = new String(b, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
            if (xml.startsWith("\uFEFF")) xml = xml.substring(1);
        }
        catch (Exception e) { throw new XPException("Cannot read " + path, e); }
        LoadFromXML(xml);
    }

    @Override public String toString() { return SaveToXML(0); }
}
