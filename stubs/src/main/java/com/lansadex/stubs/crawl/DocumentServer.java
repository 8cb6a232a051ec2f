// Stand-in for a remote crawler web service, the document provider that SOAP data sources call
// (Initialize, AttachToDocument, GetDocumentSignature, GetMetaData, GetDocument, GetLogEntries,
// Shutdown), on the JDK's HTTP server, serving the files of one folder and their bytes under /files/.
package com.lansadex.stubs.crawl;

import com.lansadex.stubs.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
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
import org.w3c.dom.Element;

public class DocumentServer extends LoopbackServer {
    private static final Map<String, String> TYPES = Map.of("html", "text/html", "htm", "text/html", "txt", "text/plain",
            "pdf", "application/pdf", "xml", "text/xml");
    private final Path m_root;
    /** Per session cookie: the attached document and the log entries not yet fetched. */
    private final Map<String, Path> m_attached = new ConcurrentHashMap<>();
    private final Map<String, List<String>> m_logs = new ConcurrentHashMap<>();
    private final AtomicInteger m_nextSession = new AtomicInteger();

    private DocumentServer(Path root) {
        m_root = root.toAbsolutePath().normalize();
    }

    /** Starts the service on 127.0.0.1 at a free port; document locations are paths relative to root. */
    public static DocumentServer Start(Path root) {
        return Listen(new DocumentServer(root));
    }

    /** The SOAP endpoint, e.g. http://127.0.0.1:40123/documents (relative document URLs resolve against it). */
    @Override
    public String GetURL() {
        return super.GetURL() + "documents";
    }

    @Override
    protected void Handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            Path file = Resolve(URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            if (file == null || !Files.isRegularFile(file)) {
                NotFound(exchange);
                return;
            }
            Send(exchange, ContentType(file), Files.readAllBytes(file));
            return;
        }
        Element call = Call(exchange);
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
                NotFound(exchange);
                return;
        }
        Reply(exchange, method, "<return>" + result + "</return>");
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
}
