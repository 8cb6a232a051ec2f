// Stand-in for a federated portal: the search web service (Search.BasicSearch over SOAP) that
// federated search calls, on the JDK's HTTP server, searching documents held in memory for the one
// portal it trusts.
package com.lansadex.stubs.search;

import com.lansadex.stubs.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import org.w3c.dom.Element;

public class PeerPortalServer extends LoopbackServer {
    private final String m_trustedPortal, m_password;
    /** Each document: title, description, URL relative to the search service. */
    private final List<String[]> m_documents = new CopyOnWriteArrayList<>();

    private PeerPortalServer(String trustedPortal, String password) {
        m_trustedPortal = trustedPortal;
        m_password = password;
    }

    /** Starts the service on 127.0.0.1 at a free port; it answers the portal of that identity (any case) and password. */
    public static PeerPortalServer Start(String trustedPortal, String password) {
        return Listen(new PeerPortalServer(trustedPortal, password));
    }

    /** The search service URL, e.g. http://127.0.0.1:40123/search. */
    @Override
    public String GetURL() {
        return super.GetURL() + "search";
    }

    public void AddDocument(String title, String description, String url) {
        m_documents.add(new String[] { title, description, url });
    }

    @Override
    protected void Handle(HttpExchange exchange) throws IOException {
        Element call;
        try {
            call = (Element) Parse(exchange.getRequestBody()).getElementsByTagNameNS("*", "BasicSearch").item(0);
        } catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        if (call == null) {
            NotFound(exchange);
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
        Reply(exchange, "BasicSearch", "<BasicSearchResult>" + result + "</BasicSearchResult>");
    }
}
