// Stand-in for a remote migration web service, the SOAP service a migration provider calls
// (ExportPackage, ImportPackage), on the JDK's HTTP server: it keeps its own resources in memory by
// class and object ID, exports those asked for as a package, and takes in a package's resources.
package com.lansadex.stubs.migration;

import com.lansadex.stubs.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrationServer extends LoopbackServer {
    private final Map<String, String> m_resources = new ConcurrentHashMap<>();

    /** Starts the service on 127.0.0.1 at a free port; any path under GetURL() reaches it. */
    public static MigrationServer Start() {
        return Listen(new MigrationServer());
    }

    public void Put(int classID, int objectID, String content) {
        m_resources.put(classID + "/" + objectID, content);
    }

    /** The resource's content, or null. */
    public String Get(int classID, int objectID) {
        return m_resources.get(classID + "/" + objectID);
    }

    public void Clear() {
        m_resources.clear();
    }

    @Override
    protected void Handle(HttpExchange exchange) throws IOException {
        String method, result;
        try {
            Element call = Call(exchange);
            method = call.getLocalName();
            if (method.equals("ExportPackage")) {
                List<String> classIDs = Items(call, "ClassIDs"), objectIDs = Items(call, "ObjectIDs");
                StringBuilder pkg = new StringBuilder("<RESOURCES>");
                for (int i = 0; i < classIDs.size(); i++) {
                    String content = m_resources.get(classIDs.get(i) + "/" + objectIDs.get(i));
                    if (content != null)
                        pkg.append("<R C=\"").append(classIDs.get(i)).append("\" O=\"").append(objectIDs.get(i)).append("\">")
                            .append(Escape(content)).append("</R>");
                }
                result = Escape(pkg.append("</RESOURCES>").toString());
            }
            else if (method.equals("ImportPackage")) {
                NodeList items = Parse(new ByteArrayInputStream(Child(call, "PackageData").getTextContent().getBytes(StandardCharsets.UTF_8)))
                        .getElementsByTagName("R");
                for (int i = 0; i < items.getLength(); i++) {
                    Element r = (Element) items.item(i);
                    m_resources.put(r.getAttribute("C") + "/" + r.getAttribute("O"), r.getTextContent());
                }
                result = String.valueOf(items.getLength());
            }
            else {
                NotFound(exchange);
                return;
            }
        }
        catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        String tag = Character.toLowerCase(method.charAt(0)) + method.substring(1) + "Return";
        Reply(exchange, method, "<" + tag + ">" + result + "</" + tag + ">");
    }

    /** The texts of an array parameter's items. */
    private static List<String> Items(Element call, String name) {
        List<String> items = new ArrayList<>();
        for (Node n = Child(call, name).getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                items.add(n.getTextContent().trim());
        return items;
    }
}
