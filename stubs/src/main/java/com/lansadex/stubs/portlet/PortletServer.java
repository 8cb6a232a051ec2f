// Stand-in for a remote portlet provider (the CSP portlet server the gateway calls over HTTP, and its
// XUI settings service over SOAP): a small portlet on the JDK's HTTP server that greets the portal
// user and counts visits in a portlet setting, and a one-page XUI editor for its greeting.
package com.lansadex.stubs.portlet;

import com.lansadex.stubs.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortletServer extends LoopbackServer {
    /** Starts the provider on 127.0.0.1 at a free port. */
    public static PortletServer Start() {
        return Listen(new PortletServer());
    }

    /**
     * /portlet: markup greeting (admin setting "Greeting") the user named in the gateway config and
     * counting visits in the portlet setting "visits", sent back as a new setting; /detail.html: a
     * page reached through the gateway; /xui: the XUI service. The pages echo the forwarded cookies,
     * basic-auth credentials and X- headers. Anything else is 404.
     */
    @Override
    protected void Handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/xui")) {
            Xui(exchange);
            return;
        }
        String sso = "<p class=\"sso\">cookies=" + Value(exchange.getRequestHeaders().getFirst("Cookie"))
                + " auth=" + BasicAuth(exchange.getRequestHeaders().getFirst("Authorization"))
                + " headers=" + new TreeSet<>(exchange.getRequestHeaders().keySet().stream().filter(h -> h.startsWith("X-")).toList()) + "</p>";
        String body;
        if (path.equals("/portlet")) {
            Map<String, String> config = GatewayConfig(exchange.getRequestHeaders().getFirst("CSP-Gateway-Specific-Config"));
            Map<String, String> settings = Settings(exchange.getRequestHeaders().getFirst("CSP-Gadget-Realm-User-Pref"));
            int visits = Integer.parseInt(settings.getOrDefault("visits", "0")) + 1;
            exchange.getResponseHeaders().add("CSP-Set-Gadget-Realm-User-Pref", "visits=" + visits);
            String greeting = Settings(exchange.getRequestHeaders().getFirst("CSP-Global-Gadget-Pref")).getOrDefault("Greeting", "Hello");
            body = "<div class=\"greeting\">" + Value(greeting) + " " + Value(config.get("PT-User-Name"))
                    + ", visit " + visits + " of portlet " + Value(config.get("PT-Gadget-ID")) + " ui=" + Value(config.get("PT-UI-Type"))
                    + "</div>" + sso + "<a href=\"detail.html\">Details</a>";
        }
        else if (path.equals("/detail.html"))
            body = "<div class=\"detail\">Details for " + Value(exchange.getRequestURI().getQuery()) + "</div>" + sso;
        else {
            NotFound(exchange);
            return;
        }
        Send(exchange, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String Value(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** "PT-User-Name=Jo%u0020Ann,PT-User-ID=7,..." with values in %uXXXX escapes. */
    private static Map<String, String> GatewayConfig(String header) {
        Map<String, String> config = new HashMap<>();
        if (header != null)
            for (String pair : header.split(",(?=PT-)")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2)
                    config.put(nameValue[0], DecodePercentU(nameValue[1]));
            }
        return config;
    }

    private static String DecodePercentU(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
            if (s.startsWith("%u", i) && i + 6 <= s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            }
            else
                sb.append(s.charAt(i));
        return sb.toString();
    }

    /** A settings header: URL-encoded name=value pairs joined by '&'. */
    private static Map<String, String> Settings(String header) {
        Map<String, String> settings = new HashMap<>();
        if (header != null)
            for (String pair : header.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2)
                    settings.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        return settings;
    }

    /** "user:password" of a Basic Authorization header, or "". */
    private static String BasicAuth(String header) {
        if (header == null || !header.startsWith("Basic "))
            return "";
        return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
    }

    /**
     * The XUI service (SOAP, one method element under Body): Initialize; GetPages (one page);
     * GetPageContent (an HTML form for the Greeting setting); Validate (0 when Greeting is set, else
     * 1); Finalize (the settings back, Greeting trimmed).
     */
    private void Xui(HttpExchange exchange) throws IOException {
        String method, result;
        Map<String, String> settings = new LinkedHashMap<>();
        try {
            Element call = Call(exchange);
            method = call.getLocalName();
            NodeList values = call.getElementsByTagNameNS("*", "NamedValue");
            for (int i = 0; i < values.getLength(); i++) {
                Element value = (Element) values.item(i);
                settings.put(value.getElementsByTagNameNS("*", "name").item(0).getTextContent(),
                        value.getElementsByTagNameNS("*", "value").item(0).getTextContent());
            }
        }
        catch (Exception e) {
            throw new IOException("Bad SOAP request", e);
        }
        String greeting = settings.getOrDefault("Greeting", "").trim();
        switch (method) {
            case "GetPages":
                result = "<return><XUIPage><title>Greeting</title><instructions>Choose the greeting</instructions>"
                        + "<imageURI></imageURI><helpURI></helpURI></XUIPage></return>";
                break;
            case "GetPageContent":
                result = "<return><htmlpage><![CDATA[<input name=\"Greeting\" value=\"" + Value(greeting).replace("\"", "&quot;") + "\"/>]]></htmlpage></return>";
                break;
            case "Validate":
                result = "<return>" + (greeting.isEmpty() ? 1 : 0) + "</return>";
                break;
            case "Finalize":
                settings.put("Greeting", greeting);
                StringBuilder sb = new StringBuilder("<return>");
                settings.forEach((name, value) -> sb.append(Named(name, value)));
                result = sb.append("</return>").toString();
                break;
            default:
                result = "";
        }
        Reply(exchange, method, result);
    }
}
