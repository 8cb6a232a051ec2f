// Stand-in for the maker's kernel HTTP client: a plain client on java.net (HttpURLConnection),
// requests run on daemon threads; URLs, redirect spaces, proxies and waiters live here.
package com.lansadex.openkernel.http;

import com.lansadex.openkernel.exceptions.OKInvalidParamException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OKHttpService implements IOKHttpService {

    public IOKHttpSession CreateHttpSession() {
        return new OKHttpSession();
    }

    public IOKProxyServer CreateProxyServer() {
        return new ProxyServer();
    }

    public IOKRedirectSpace CreateRedirectSpace() {
        return new RedirectSpace();
    }

    public IOKUrl CreateUrl(String url) {
        return new Url(url, null);
    }

    public IOKUrl CreateUrl(String strBase, String url) {
        return new Url(url, strBase);
    }

    public IOKRequestWaiter GetWaiterObject() {
        return new Waiter();
    }

    static class Url implements IOKUrl {
        final URI m_uri;

        Url(String url, String base) {
            try {
                URI uri = new URI(url.trim());
                if (base != null)
                    uri = new URI(base.trim()).resolve(uri);
                if (!uri.isAbsolute() || (!uri.isOpaque() && uri.getRawAuthority() == null))
                    throw new IllegalArgumentException("not an absolute URL");
                m_uri = uri;
            }
            catch (Exception e) {
                throw new OKInvalidParamException("Invalid URL '" + url + "'" + (base == null ? "" : " (base '" + base + "')"), e);
            }
        }

        public String GetProtocolAndAuthority() {
            return m_uri.getScheme() + "://" + m_uri.getRawAuthority();
        }

        public String GetFullPath() {
            String path = m_uri.getRawPath();
            return path == null || path.isEmpty() ? "/" : path;
        }

        public String GetPath() {
            String path = GetFullPath();
            return path.substring(0, path.lastIndexOf('/') + 1);
        }

        public String GetCanonicalForm() {
            if (m_uri.isOpaque())
                return m_uri.toString();
            String scheme = m_uri.getScheme().toLowerCase(Locale.ROOT);
            int port = m_uri.getPort();
            boolean defaultPort = port == -1 || (port == 80 && scheme.equals("http")) || (port == 443 && scheme.equals("https"));
            String host = m_uri.getHost() == null ? m_uri.getRawAuthority() : m_uri.getHost().toLowerCase(Locale.ROOT);
            String query = m_uri.getRawQuery();
            return scheme + "://" + host + (defaultPort ? "" : ":" + port) + URI.create(GetFullPath()).normalize()
                    + (query == null ? "" : "?" + query);
        }

        String CanonicalWithoutQuery() {
            String canonical = GetCanonicalForm();
            int q = canonical.indexOf('?');
            return q < 0 ? canonical : canonical.substring(0, q);
        }

        public String toString() {
            return m_uri.toString();
        }
    }

    static class RedirectSpace implements IOKRedirectSpace {
        private final List<String> m_exact = new ArrayList<>();
        private final List<String> m_prefixes = new ArrayList<>();

        public synchronized void AddExact(IOKUrl url) {
            m_exact.add(((Url) url).CanonicalWithoutQuery());
        }

        public synchronized void AddPrefix(IOKUrl url) {
            m_prefixes.add(url.GetCanonicalForm());
        }

        public synchronized boolean Match(IOKUrl url) {
            if (m_exact.contains(((Url) url).CanonicalWithoutQuery()))
                return true;
            String canonical = url.GetCanonicalForm();
            for (String prefix : m_prefixes)
                if (canonical.startsWith(prefix))
                    return true;
            return false;
        }
    }

    static class ProxyServer implements IOKProxyServer {
        private Url m_url;
        private String[] m_localAddresses = new String[0];
        private boolean m_bypassLocal;
        String m_login;
        String m_password;

        public void SetProxyServer(IOKUrl url) { m_url = (Url) url; }
        public void SetBypassProxyServerForLocalAddress(boolean bBypass) { m_bypassLocal = bBypass; }
        public void SetProxyLoginName(String strName) { m_login = strName; }
        public void SetProxyLoginPassword(String strPassword) { m_password = strPassword; }

        public void SetLocalAddresses(String strAddresses) {
            m_localAddresses = strAddresses == null ? new String[0] : strAddresses.trim().split("\\s*[;,]\\s*");
        }

        /** The proxy to reach host through (Proxy.NO_PROXY when bypassed or unset). */
        Proxy For(String host) {
            if (m_url == null)
                return Proxy.NO_PROXY;
            if (m_bypassLocal) {
                String h = host.toLowerCase(Locale.ROOT);
                if (h.equals("localhost") || h.startsWith("127.") || h.equals("[::1]") || !h.contains("."))
                    return Proxy.NO_PROXY;
                for (String pattern : m_localAddresses)
                    if (!pattern.isEmpty() && h.matches(pattern.toLowerCase(Locale.ROOT).replace(".", "\\.").replace("*", ".*")))
                        return Proxy.NO_PROXY;
            }
            int port = m_url.m_uri.getPort();
            return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(m_url.m_uri.getHost(), port == -1 ? 80 : port));
        }
    }

    static class Waiter implements IOKRequestWaiter {
        private final List<OKHttpRequest> m_requests = new ArrayList<>();

        public synchronized void AddRequest(IOKHttpRequest request) {
            m_requests.add((OKHttpRequest) request);
        }

        public void Wait(int iTimeoutMs) {
            long deadline = System.currentTimeMillis() + Math.max(0, iTimeoutMs);
            List<OKHttpRequest> requests;
            synchronized (this) {
                requests = new ArrayList<>(m_requests);
            }
            for (OKHttpRequest request : requests)
                request.AwaitFinished(deadline);
        }
    }
}
