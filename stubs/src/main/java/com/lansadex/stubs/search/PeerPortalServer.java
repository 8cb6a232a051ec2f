// Stand-in for a federated portal: the search web service (Search.BasicSearch over SOAP) that
// federated search calls, on the JDK's HTTP server, searching documents held in memory for the one
// portal it trusts.
package com.lansadex.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PeerPortalServer {
    private final HttpServer m_server;
    private final String m_trustedPortal, m_password;
    /** Each document: title, description, URL relative to the search service. */
    private final List<String[]> m_documents = new CopyOnWriteArrayList<>();

    private PeerPortalServer(HttpServer server, String trustedPortal, String password) {
        m_server = server;
        m_trustedPortal = trustedPortal;
        m_password = password;
    }

    /** Starts the service on 127.0.0.1 at a free port; it answers the portal of that identity (any case) and password. */
    public static PeerPortalServer Start(String trustedPortal, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PeerPortalServer peer = new PeerPortalServer(server, trustedPortal, password);
        server.createContext("/", peer::Handle);
        server.start();
        return peer;
    }

    /** The search service URL, e.g. http://127.0.0.1:40123/search. */
    public String GetURL() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/search";
    }

    public void Stop() {
        m_server.stop(0);
    }

    public void AddDocument(String title, String description, String url) {
        m_documents.add(new String[] { title, description, url });
    }

    private void Handle(HttpExchange exchange) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            call = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "BasicSearch").item(0);
        } catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        if (call == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // result codes as the portal reads them: 3 no search string, 4 unknown portal, 6 wrong password
        String[] words = Param(call, "SearchString").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int code = words[0].isEmpty() ? 3 : !m_trustedPortal.equalsIgnoreCase(Param(call, "RequestingPortal")) ? 4
                : !m_password.equals(Param(call, "RequestingPortalPassword")) ? 6 : 0;
        List<String[]> hits = new ArrayList<>();
        if (code == 0)
            for (String[] doc : m_documents) {
                String text = (doc[0] + " " + doc[1]).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words)
                    all &= text.contains(word);
                if (all)
                    hits.add(doc);
            }
        int skip = Math.min(Integer.parseInt(Param(call, "NumberToSkip")), hits.size());
        int max = Integer.parseInt(Param(call, "MaximumReturn"));
        StringBuilder list = new StringBuilder();
        for (String[] doc : hits.subList(skip, Math.min(hits.size(), skip + max)))
            list.append("<SearchResult><title>").append(Escape(doc[0])).append("</title><description>").append(Escape(doc[1]))
                    .append("</description><openDocumentURL>").append(Escape(doc[2])).append("</openDocumentURL><imageURL/></SearchResult>");
        String result = "<TotalNumberOfHits>" + hits.size() + "</TotalNumberOfHits><NumberSkipped>" + skip
                + "</NumberSkipped><ResultCode>" + code + "</ResultCode><ResultMessage>"
                + (code == 0 ? "" : "Search refused with code " + code) + "</ResultMessage><SearchResultList>" + list + "</SearchResultList>";
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><BasicSearchResponse><BasicSearchResult>" + result
                + "</BasicSearchResult></BasicSearchResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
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

    private static String Escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
