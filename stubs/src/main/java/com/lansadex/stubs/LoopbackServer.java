// The shared part of the stand-in providers in com.lansadex.stubs.*: the JDK's HTTP server on
// 127.0.0.1 at a free port, every request going to the provider's Handle, and the SOAP helpers they use.
package com.lansadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class LoopbackServer {
    private HttpServer m_server;

    /** Starts the provider on 127.0.0.1 at a free port. */
    protected static <T extends LoopbackServer> T Listen(T provider) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", provider::Handle);
        server.start();
        ((LoopbackServer) provider).m_server = server;
        return provider;
    }

    /** The base URL, e.g. http://127.0.0.1:40123/ */
    public String GetURL() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public void Stop() {
        m_server.stop(0);
    }

    protected abstract void Handle(HttpExchange exchange) throws IOException;

    protected static Document Parse(InputStream xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(xml);
    }

    /** The method element of a SOAP request: the first element under its Body. */
    protected static Element Call(HttpExchange exchange) throws IOException {
        try {
            Node body = Parse(exchange.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
            for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    return (Element) n;
            throw new IllegalArgumentException("no element under " + body.getNodeName());
        } catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
    }

    protected static Element Child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()))
                return (Element) n;
        throw new IllegalArgumentException("no " + name + " in " + parent.getLocalName());
    }

    /** The text of the call's parameter, or "" when it has none of that name. */
    protected static String Param(Element call, String name) {
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()))
                return n.getTextContent();
        return "";
    }

    protected static String Escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    protected static String Named(String name, String value) {
        return "<NamedValue><name>" + Escape(name) + "</name><value>" + Escape(value) + "</value></NamedValue>";
    }

    /** Answers the SOAP call method with the response element's content. */
    protected static void Reply(HttpExchange exchange, String method, String content) throws IOException {
        Send(exchange, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><" + method + "Response>" + content + "</" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
    }

    protected static void Send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected static void NotFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
