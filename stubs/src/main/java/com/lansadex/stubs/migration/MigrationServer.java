// Stand-in for a remote migration web service, the SOAP service a migration provider calls
// (ExportPackage, ImportPackage), on the JDK's HTTP server: it keeps its own resources in memory by
// class and object ID, exports those asked for as a package, and takes in a package's resources.
package com.lansadex.stubs.migration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrationServer {
    private final HttpServer m_server;
    private final Map<String, String> m_resources = new ConcurrentHashMap<>();

    private MigrationServer(HttpServer server) {
        m_server = server;
    }

    /** Starts the service on 127.0.0.1 at a free port. */
    public static MigrationServer Start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        MigrationServer service = new MigrationServer(server);
        server.createContext("/", service::Handle);
        server.start();
        return service;
    }

    /** The base URL, e.g. http://127.0.0.1:40123/ (any path under it reaches the service). */
    public String GetURL() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public void Stop() {
        m_server.stop(0);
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

    private void Handle(HttpExchange exchange) throws IOException {
        String method, result;
        try {
            Element call = FirstElement(Parse(exchange.getRequestBody().readAllBytes()).getElementsByTagNameNS("*", "Body").item(0));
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
                NodeList items = Parse(Child(call, "PackageData").getTextContent().getBytes(StandardCharsets.UTF_8)).getElementsByTagName("R");
                for (int i = 0; i < items.getLength(); i++) {
                    Element r = (Element) items.item(i);
                    m_resources.put(r.getAttribute("C") + "/" + r.getAttribute("O"), r.getTextContent());
                }
                result = String.valueOf(items.getLength());
            }
            else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        String tag = Character.toLowerCase(method.charAt(0)) + method.substring(1) + "Return";
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><" + method + "Response><" + tag + ">" + result + "</" + tag + "></" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static org.w3c.dom.Document Parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The texts of an array parameter's items. */
    private static List<String> Items(Element call, String name) {
        List<String> items = new ArrayList<>();
        for (Node n = Child(call, name).getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                items.add(n.getTextContent().trim());
        return items;
    }

    private static Element Child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()))
                return (Element) n;
        throw new IllegalArgumentException("no " + name + " in " + parent.getLocalName());
    }

    private static Element FirstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new IllegalArgumentException("no element under " + parent.getNodeName());
    }

    private static String Escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
