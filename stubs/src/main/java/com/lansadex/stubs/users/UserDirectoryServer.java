// Stand-in for the remote user directory services the portal calls over SOAP: the authentication web
// service (AWService.Authenticate) and the profile web service (ProfileSourceProvider: Initialize,
// AttachToUser, GetUserSignature, GetUserProperties), on the JDK's HTTP server, answering from
// directory users held in memory.
package com.lansadex.stubs.users;

import com.lansadex.stubs.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UserDirectoryServer extends LoopbackServer {
    private final Map<String, String> m_passwords = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> m_attributes = new ConcurrentHashMap<>();
    /** Profile service callers by session cookie: the attributes asked for and the attached user. */
    private final Map<String, String[]> m_properties = new ConcurrentHashMap<>();
    private final Map<String, String> m_attached = new ConcurrentHashMap<>();
    private final AtomicInteger m_nextSession = new AtomicInteger();

    /** Starts the services on 127.0.0.1 at a free port; any path under GetURL() reaches both. */
    public static UserDirectoryServer Start() {
        return Listen(new UserDirectoryServer());
    }

    /** Adds or replaces a directory user: the name is both the login and the unique name. */
    public void AddUser(String name, String password, Map<String, String> attributes) {
        m_passwords.put(name, password);
        m_attributes.put(name, new TreeMap<>(attributes));
    }

    @Override
    protected void Handle(HttpExchange exchange) throws IOException {
        Element call = Call(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceAll(".*PWS=([0-9]+).*", "$1");
        String method = call.getLocalName(), result;
        switch (method) {
            case "Authenticate": // an empty answer signs the user in; fault -102 is a wrong name or password
                String password = m_passwords.get(Child(call, "Username").getTextContent());
                result = password != null && password.equals(Child(call, "Password").getTextContent()) ? "" : Escape("<Fault>-102</Fault>");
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
                String user = Child(call, "UniqueName").getTextContent();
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
                        sb.append(Named(name, attributes.get(name)));
                result = sb.toString();
                break;
            default:
                NotFound(exchange);
                return;
        }
        Reply(exchange, method, "<return>" + result + "</return>");
    }

    /** The attributes of the user attached in this profile service session. */
    private Map<String, String> Attributes(String session) throws IOException {
        String user = session == null ? null : m_attached.get(session);
        if (user == null)
            throw new IOException("No user attached");
        return m_attributes.get(user);
    }
}
