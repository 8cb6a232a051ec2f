// Stand-in for the remote user directory services the portal calls over SOAP: the authentication web
// service (AWService.Authenticate) and the profile web service (ProfileSourceProvider: Initialize,
// AttachToUser, GetUserSignature, GetUserProperties), on the JDK's HTTP server, answering from
// directory users held in memory.
package com.lansadex.stubs.users;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UserDirectoryServer {
    private final HttpServer m_server;
    private final Map<String, String> m_passwords = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> m_attributes = new ConcurrentHashMap<>();
    /** Profile service callers by session cookie: the attributes asked for and the attached user. */
    private final Map<String, String[]> m_properties = new ConcurrentHashMap<>();
    private final Map<String, String> m_attached = new ConcurrentHashMap<>();
    private final AtomicInteger m_nextSession = new AtomicInteger();

    private UserDirectoryServer(HttpServer server) {
        m_server = server;
    }

    /** Starts the services on 127.0.0.1 at a free port. */
    public static UserDirectoryServer Start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UserDirectoryServer directory = new UserDirectoryServer(server);
        server.createContext("/", directory::Handle);
        server.start();
        return directory;
    }

    /** The base URL, e.g. http://127.0.0.1:40123/ (any path under it reaches both services). */
    public String GetURL() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public void Stop() {
        m_server.stop(0);
    }

    /** Adds or replaces a directory user: the name is both the login and the unique name. */
    public void AddUser(String name, String password, Map<String, String> attributes) {
        m_passwords.put(name, password);
        m_attributes.put(name, new TreeMap<>(attributes));
    }

    private void Handle(HttpExchange exchange) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            call = FirstElement(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0));
        }
        catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceAll(".*PWS=([0-9]+).*", "$1");
        String method = call.getLocalName(), result;
        switch (method) {
            case "Authenticate": // an empty answer signs the user in; fault -102 is a wrong name or password
                String password = m_passwords.get(Param(call, "Username"));
                result = password != null && password.equals(Param(call, "Password")) ? "" : Escape("<Fault>-102</Fault>");
                break;
            case "Initialize":
                session = String.valueOf(m_nextSession.incrementAndGet());
                exchange.getResponseHeaders().add("Set-Cookie", "PWS=" + session + "; Path=/");
                List<String> names = new ArrayList<>();
                for (Node n = Child(call, "PropertyList").getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        names.add(n.getTextContent());
                m_properties.put(session, names.toArray(new String[0]));
                result = "";
                break;
            case "AttachToUser": // 0 attached, 1 no such user
                String user = Param(call, "UniqueName");
                if (session == null || !m_attributes.containsKey(user))
                    result = "1";
                else {
                    m_attached.put(session, user);
                    result = "0";
                }
                break;
            case "GetUserSignature":
                result = Integer.toHexString(Attributes(session).hashCode());
                break;
            case "GetUserProperties":
                StringBuilder sb = new StringBuilder();
                Map<String, String> attributes = Attributes(session);
                for (String name : m_properties.get(session))
                    if (attributes.containsKey(name))
                        sb.append("<NamedValue><name>").append(Escape(name)).append("</name><value>")
                                .append(Escape(attributes.get(name))).append("</value></NamedValue>");
                result = sb.toString();
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><" + method + "Response><return>" + result + "</return></" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The attributes of the user attached in this profile service session. */
    private Map<String, String> Attributes(String session) throws IOException {
        String user = session == null ? null : m_attached.get(session);
        if (user == null)
            throw new IOException("No user attached");
        return m_attributes.get(user);
    }

    private static String Param(Element call, String name) {
        return Child(call, name).getTextContent();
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
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
