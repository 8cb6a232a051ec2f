// Stand-in for a remote crawler web service, the document provider that SOAP data sources call
// (Initialize, AttachToDocument, GetDocumentSignature, GetMetaData, GetDocument, GetLogEntries,
// Shutdown), on the JDK's HTTP server, serving the files of one folder and their bytes under /files/.
package com.lansadex.stubs.crawl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentServer {
    private static final Map<String, String> TYPES = Map.of("html", "text/html", "htm", "text/html", "txt", "text/plain",
            "pdf", "application/pdf", "xml", "text/xml");
    private final HttpServer m_server;
    private final Path m_root;
    /** Per session cookie: the attached document and the log entries not yet fetched. */
    private final Map<String, Path> m_attached = new ConcurrentHashMap<>();
    private final Map<String, List<String>> m_logs = new ConcurrentHashMap<>();
    private final AtomicInteger m_nextSession = new AtomicInteger();

    private DocumentServer(HttpServer server, Path root) {
        m_server = server;
        m_root = root.toAbsolutePath().normalize();
    }

    /** Starts the service on 127.0.0.1 at a free port; document locations are paths relative to root. */
    public static DocumentServer Start(Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        DocumentServer documents = new DocumentServer(server, root);
        server.createContext("/", documents::Handle);
        server.start();
        return documents;
    }

    /** The SOAP endpoint, e.g. http://127.0.0.1:40123/documents (relative document URLs resolve against it). */
    public String GetURL() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/documents";
    }

    public void Stop() {
        m_server.stop(0);
    }

    private void Handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            Path file = Resolve(URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            if (file == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Send(exchange, ContentType(file), Files.readAllBytes(file));
            return;
        }
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            call = FirstElement(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0));
        } catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null || !cookie.contains("CWS=") ? null : cookie.replaceAll(".*CWS=([0-9]+).*", "$1");
        List<String> log = session == null ? null : m_logs.get(session);
        Path file = session == null ? null : m_attached.get(session);
        String method = call.getLocalName(), result;
        switch (method) {
            case "Initialize":
                session = String.valueOf(m_nextSession.incrementAndGet());
                m_logs.put(session, new ArrayList<>());
                exchange.getResponseHeaders().add("Set-Cookie", "CWS=" + session + "; Path=/");
                result = "";
                break;
            case "AttachToDocument": // 0 attached, 1 no such document, 3 outside the folder, 4 not initialized, 5 not modified
                String location = Param(call, "DocumentLocation");
                Path target = Resolve(location);
                if (log == null)
                    result = "4";
                else if (target == null) {
                    log.add("Access denied: " + location);
                    result = "3";
                } else if (!Files.isRegularFile(target)) {
                    log.add("Document not found: " + location);
                    result = "1";
                } else {
                    m_attached.put(session, target);
                    result = Signature(target).equals(Param(call, "Signature")) ? "5" : "0";
                }
                break;
            case "GetDocumentSignature":
                result = Signature(Attached(file));
                break;
            case "GetMetaData":
                String name = Attached(file).getFileName().toString();
                result = Named("Name", name.replaceFirst("\\.[^.]*$", "")) + Named("File Name", name)
                        + Named("Content Type", ContentType(file));
                break;
            case "GetDocument":
                result = Escape("files/" + URLEncoder.encode(m_root.relativize(Attached(file)).toString(), StandardCharsets.UTF_8).replace("%2F", "/"));
                break;
            case "GetLogEntries":
                StringBuilder entries = new StringBuilder();
                if (log != null) {
                    for (String entry : log)
                        entries.append("<entry>").append(Escape(entry)).append("</entry>");
                    log.clear();
                }
                result = entries.toString();
                break;
            case "Shutdown":
                if (session != null) {
                    m_attached.remove(session);
                    m_logs.remove(session);
                }
                result = "";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        Send(exchange, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><" + method + "Response><return>" + result + "</return></" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The file at a location relative to the folder, or null when the location leaves it. */
    private Path Resolve(String location) {
        Path file = m_root.resolve(location).normalize();
        return file.startsWith(m_root) ? file : null;
    }

    private static Path Attached(Path file) throws IOException {
        if (file == null)
            throw new IOException("No document attached");
        return file;
    }

    private static String Signature(Path file) throws IOException {
        return Files.size(file) + "-" + Files.getLastModifiedTime(file).toMillis();
    }

    private static String ContentType(Path file) throws IOException {
        String name = file.getFileName().toString();
        String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        if (type == null)
            type = Files.probeContentType(file);
        return type == null ? "application/octet-stream" : type;
    }

    private static String Named(String name, String value) {
        return "<NamedValue><name>" + Escape(name) + "</name><value>" + Escape(value) + "</value></NamedValue>";
    }

    private static void Send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String Param(Element call, String name) {
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName()))
                return n.getTextContent();
        return "";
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
