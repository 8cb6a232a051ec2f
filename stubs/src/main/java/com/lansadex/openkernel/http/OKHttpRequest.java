// Stand-in for the maker's kernel HTTP client: one request, sent by Submit on a daemon thread
// through java.net.HttpURLConnection. Redirects are followed only into the request's redirect
// space, the session's form login is answered once, cookies go through the session's jars, and
// GET responses with a cache key are kept in a process-wide LRU cache for their lifetime
// (Cache-Control max-age bounded by the request's min/max cache times).
package com.lansadex.openkernel.http;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.exceptions.OKHttpException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OKHttpRequest implements IOKHttpRequest {
    private static final ExecutorService ms_executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "OKHttpRequest");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, Object[]> ms_cache = new LinkedHashMap<String, Object[]>(64, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > 1000;
        }
    };

    private final OKHttpSession m_session;
    private final OKHttpService.Url m_url;
    private final IOKSelector m_selector;
    private final OKHttpHeaders m_headers = new OKHttpHeaders();
    private final Map<String, String> m_setHeaderNames = new HashMap<>();
    private String m_method = "GET";
    private byte[] m_body;
    private UploadStream m_upload;
    private int m_timeout = 60000;
    private boolean m_authSet, m_cookies, m_caching, m_useCacheOnError;
    private String m_jarID, m_publicKey, m_privateKey;
    private int m_maxAgeSecs, m_minAgeSecs;
    private IOKRedirectSpace m_redirectSpace;
    private IOKHttpEventProcessor m_streamer;
    private OKHttpRequestState m_state = OKHttpRequestState.INITIALIZING;
    private Response m_response;
    private OKHttpException m_error;
    private long m_start, m_end;

    OKHttpRequest(OKHttpSession session, OKHttpService.Url url, IOKSelector selector) {
        m_session = session;
        m_url = url;
        m_selector = selector;
    }

    public IOKUrl GetRequestUrl() { return m_url; }
    public IOKHttpHeaders GetRequestHeaders() { return m_headers; }
    public String GetHttpMethod() { return m_method; }
    public void SetHttpMethod(String strMethod) { m_method = strMethod.toUpperCase(Locale.ROOT).intern(); }
    public void SetBody(byte[] body) { m_body = body; }
    public void SetTimeout(int iTimeoutMs) { m_timeout = iTimeoutMs; }
    public int GetTimeout() { return m_timeout; }
    public boolean WereAuthCredentialsSet() { return m_authSet; }
    public void EnableCookieManagement(boolean bEnable) { m_cookies = bEnable; }
    public void SetCookieJarID(String strJarID) { m_jarID = strJarID; }
    public void SetRedirectSpace(IOKRedirectSpace space) { m_redirectSpace = space; }
    public void EnableGateway(boolean bEnable) { }
    public void EnableStreaming(IOKHttpEventProcessor processor) { m_streamer = processor; }
    public void EnableCaching(boolean bEnable) { m_caching = bEnable; }
    public void SetPublicCacheKey(String strKey) { m_publicKey = strKey; }
    public void SetPrivateCacheKey(String strKey) { m_privateKey = strKey; }
    public void SetCacheMaxAgeSecs(int iSecs) { m_maxAgeSecs = iSecs; }
    public void SetCacheMaxStaleSecs(int iSecs) { m_minAgeSecs = iSecs; }
    public void SetUseCacheOnError(boolean bUse) { m_useCacheOnError = bUse; }

    public void SetHttpAuthentication(String strUser, String strPassword) {
        String credentials = strUser + ":" + (strPassword == null ? "" : strPassword);
        m_headers.SetHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        m_authSet = true;
    }

    public synchronized IOKHttpOutputStream GetRequestStream() {
        if (m_upload == null)
            m_upload = new UploadStream();
        return m_upload;
    }

    public void AddSettingsCollection(String strName, String strSetName, IXPDictionary settings) {
        if (strSetName != null && !strSetName.isEmpty())
            m_setHeaderNames.put(strName, strSetName);
        StringBuilder sb = new StringBuilder();
        for (IXPEnumerator keys = settings.GetKeys(); keys.MoveNext();) {
            Object key = keys.GetCurrent();
            Object value = settings.GetElement(key);
            sb.append(sb.length() == 0 ? "" : "&").append(OKHttpSession.Encode(String.valueOf(key)))
              .append('=').append(OKHttpSession.Encode(value == null ? "" : String.valueOf(value)));
        }
        if (sb.length() > 0)
            m_headers.SetHeader(strName, sb.toString());
    }

    public IXPDictionary GetNewSettings(String strName) {
        String setName = m_setHeaderNames.get(strName);
        Response response = (Response) GetResponse();
        if (setName == null || response == null)
            return null;
        List<String> values = response.m_headers.GetHeaders(setName);
        if (values.isEmpty())
            return null;
        XPHashtable settings = new XPHashtable();
        for (String value : values)
            for (String pair : value.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (!nameValue[0].trim().isEmpty())
                    settings.PutElement(URLDecoder.decode(nameValue[0].trim(), StandardCharsets.UTF_8),
                            nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1].trim(), StandardCharsets.UTF_8));
            }
        return settings;
    }

    public synchronized void Submit() {
        if (m_state != OKHttpRequestState.INITIALIZING)
            return;
        m_state = OKHttpRequestState.PENDING;
        m_start = System.currentTimeMillis();
        ms_executor.execute(this::Run);
    }

    public synchronized OKHttpRequestState GetRequestState() { return m_state; }
    public synchronized IOKHttpResponse GetResponse() { return m_response; }
    public synchronized OKHttpException GetErrorInfo() { return m_error; }

    public synchronized IOKHttpRequestTimingInfo GetTimings() {
        if (m_start == 0)
            return null;
        return () -> { synchronized (this) { return (m_end == 0 ? System.currentTimeMillis() : m_end) - m_start; } };
    }

    /** Waits until the request is finished or streaming (not submitted: no wait), or the deadline passes. */
    synchronized void AwaitFinished(long deadline) {
        while (m_state == OKHttpRequestState.PENDING || m_state == OKHttpRequestState.OPEN) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0)
                return;
            try {
                wait(remaining);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private synchronized void Finish(OKHttpRequestState state, Response response, OKHttpException error) {
        m_state = state;
        m_response = response;
        m_error = error;
        m_end = System.currentTimeMillis();
        notifyAll();
    }

    private void Run() {
        Response cached = FromCache(false);
        if (cached != null) {
            Finish(OKHttpRequestState.DONE, cached, null);
            return;
        }
        synchronized (this) {
            m_state = OKHttpRequestState.OPEN;
        }
        try {
            Response response = Execute();
            if (response.m_stream != null) {
                Finish(OKHttpRequestState.STREAMING, response, null);
                return;
            }
            if (response.m_code >= 500 && m_useCacheOnError && FromCache(true) != null)
                response = FromCache(true);
            else
                ToCache(response);
            Finish(OKHttpRequestState.DONE, response, null);
        }
        catch (SocketTimeoutException e) {
            Finish(OKHttpRequestState.CANCELED, null, new OKHttpException("HTTP request to " + m_url + " timed out after " + m_timeout + " ms", e));
        }
        catch (Exception e) {
            Response stale = m_useCacheOnError ? FromCache(true) : null;
            OKHttpException error = new OKHttpException("HTTP request to " + m_url + " failed: " + e, e);
            Finish(stale != null ? OKHttpRequestState.DONE : OKHttpRequestState.ERROR, stale, stale != null ? null : error);
        }
    }

    /** Sends the request, following redirects into the redirect space and answering a form login once. */
    private Response Execute() throws Exception {
        OKHttpService.Url url = m_url;
        String method = m_method;
        boolean withBody = true, loggedIn = false;
        for (int hop = 0;; hop++) {
            Response response = Exchange(url, method, withBody ? m_body : null, withBody ? m_upload : null, null);
            withBody = withBody && m_upload == null;
            if (response.m_stream != null)
                return response;
            String location = response.m_headers.GetHeader("Location");
            if (response.m_code >= 300 && response.m_code < 400 && location != null && m_redirectSpace != null && hop < 10) {
                OKHttpService.Url next;
                try {
                    next = new OKHttpService.Url(location, url.toString());
                }
                catch (XPException e) {
                    return response;
                }
                if (m_redirectSpace.Match(next)) {
                    if (response.m_code != 307 && response.m_code != 308) {
                        method = "GET";
                        withBody = false;
                    }
                    url = next;
                    continue;
                }
            }
            Object[] login = loggedIn ? null : m_session.FormLoginFor(response.m_url);
            if (login == null)
                return response;
            loggedIn = true;
            Exchange((OKHttpService.Url) login[0], "POST", ((String) login[1]).getBytes(StandardCharsets.UTF_8), null, "application/x-www-form-urlencoded");
            url = m_url;
            method = m_method;
            withBody = m_upload == null;
        }
    }

    private Response Exchange(OKHttpService.Url url, String method, byte[] body, UploadStream upload, String contentType) throws Exception {
        URI uri = url.m_uri;
        OKHttpService.ProxyServer proxy = m_session.m_proxy;
        Proxy via = proxy == null ? Proxy.NO_PROXY : proxy.For(uri.getHost());
        HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection(via);
        conn.setInstanceFollowRedirects(false);
        conn.setUseCaches(false);
        conn.setConnectTimeout(m_timeout);
        conn.setReadTimeout(m_timeout);
        conn.setRequestMethod(method);
        String cookieHeader = null;
        synchronized (m_headers) {
            for (String[] header : m_headers.m_headers) {
                if (header[0].equalsIgnoreCase("Content-Length") || (contentType != null && header[0].equalsIgnoreCase("Content-Type")))
                    continue;
                if (header[0].equalsIgnoreCase("Cookie"))
                    cookieHeader = header[1];
                else
                    conn.addRequestProperty(header[0], header[1]);
            }
        }
        if (contentType != null)
            conn.setRequestProperty("Content-Type", contentType);
        if (via != Proxy.NO_PROXY && proxy.m_login != null)
            conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (proxy.m_login + ":" + (proxy.m_password == null ? "" : proxy.m_password)).getBytes(StandardCharsets.UTF_8)));
        if (m_cookies) {
            String jarCookies = m_session.CookieHeader(m_jarID, uri);
            if (jarCookies != null)
                cookieHeader = cookieHeader == null ? jarCookies : cookieHeader + "; " + jarCookies;
        }
        if (cookieHeader != null)
            conn.setRequestProperty("Cookie", cookieHeader);
        IOKNetworkEventProcessor processor = m_selector == null ? null : m_selector.Select(new Connection(uri));
        if (processor != null)
            processor.OnConnect(true);
        if (body != null || upload != null) {
            long length = body != null ? body.length : Math.max(0, m_headers.GetContentLength());
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            try (OutputStream out = conn.getOutputStream()) {
                if (body != null)
                    out.write(body);
                else
                    upload.CopyTo(out, length, m_timeout);
            }
        }
        if (processor != null) {
            byte[] sent = (method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " HTTP/1.1\r\n"
                    + m_headers.TOString() + "\r\n" + (body == null ? "" : new String(body, StandardCharsets.ISO_8859_1))).getBytes(StandardCharsets.ISO_8859_1);
            processor.OnDataWritten(new OKBuffer(sent, 0, sent.length), sent.length);
        }
        int code = conn.getResponseCode();
        Response response = new Response(url, code);
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet())
            if (field.getKey() != null)
                for (String value : field.getValue())
                    response.m_headers.Add(field.getKey(), value);
        if (m_cookies)
            m_session.StoreCookies(m_jarID, uri, conn.getHeaderFields());
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (m_streamer != null && in != null && m_streamer.ShouldStream(response.m_headers, m_headers)) {
            response.m_stream = in;
            return response;
        }
        try {
            response.m_body = in == null || method.equals("HEAD") ? new byte[0] : in.readAllBytes();
        }
        finally {
            if (in != null)
                in.close();
        }
        if (processor != null) {
            byte[] head = ("HTTP/1.1 " + code + "\r\n" + response.m_headers.TOString() + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            byte[] received = Arrays.copyOf(head, head.length + response.m_body.length);
            System.arraycopy(response.m_body, 0, received, head.length, response.m_body.length);
            processor.OnReadData(new OKBuffer(received, 0, received.length));
            processor.OnClose();
        }
        return response;
    }

    private Response FromCache(boolean bAnyAge) {
        if (!m_caching || !"GET".equals(m_method))
            return null;
        synchronized (ms_cache) {
            for (String key : new String[] { m_privateKey, m_publicKey }) {
                Object[] entry = key == null ? null : ms_cache.get(key);
                if (entry != null && (bAnyAge || (Long) entry[1] > System.currentTimeMillis()))
                    return (Response) entry[0];
            }
        }
        return null;
    }

    private void ToCache(Response response) {
        if (!m_caching || !"GET".equals(m_method) || response.m_code != 200)
            return;
        String control = String.valueOf(response.m_headers.GetHeader("Cache-Control")).toLowerCase(Locale.ROOT);
        if (control.contains("no-store") || control.contains("no-cache"))
            return;
        long secs = 0;
        java.util.regex.Matcher maxAge = java.util.regex.Pattern.compile("max-age\\s*=\\s*(\\d+)").matcher(control);
        if (maxAge.find())
            secs = Long.parseLong(maxAge.group(1));
        secs = Math.min(Math.max(secs, m_minAgeSecs), m_maxAgeSecs);
        String key = control.contains("private") ? m_privateKey : m_publicKey;
        if (secs > 0 && key != null)
            synchronized (ms_cache) {
                ms_cache.put(key, new Object[] { response, System.currentTimeMillis() + secs * 1000 });
            }
    }

    static class Response implements IOKHttpResponse {
        final OKHttpService.Url m_url;
        final int m_code;
        final OKHttpHeaders m_headers = new OKHttpHeaders();
        final Map<String, Object> m_attachments = new ConcurrentHashMap<>();
        byte[] m_body;
        InputStream m_stream;

        Response(OKHttpService.Url url, int code) {
            m_url = url;
            m_code = code;
            m_headers.m_statusCode = code;
        }

        public int GetResponseCode() { return m_code; }
        public IOKHttpHeaders GetResponseHeaders() { return m_headers; }
        public IOKUrl GetUrl() { return m_url; }
        public String GetCharset() { return m_headers.GetContentTypeParameter("charset"); }
        public byte[] GetBodyAsBinary() { return m_body; }
        public Object GetAttachment(String strKey) { return m_attachments.get(strKey); }

        public void SetAttachment(String strKey, Object value) {
            if (value == null)
                m_attachments.remove(strKey);
            else
                m_attachments.put(strKey, value);
        }

        public String GetBodyAsString() {
            if (m_body == null)
                return null;
            Charset charset = StandardCharsets.UTF_8;
            try {
                if (GetCharset() != null)
                    charset = Charset.forName(GetCharset());
            }
            catch (IllegalArgumentException e) {
                // unknown charset: UTF-8
            }
            return new String(m_body, charset);
        }

        public void WriteBodyToFile(String strPath) {
            try {
                Files.write(Paths.get(strPath), m_body == null ? new byte[0] : m_body);
            }
            catch (IOException e) {
                throw new OKHttpException("Cannot write the response body to " + strPath, e);
            }
        }

        public IOKHttpInputStream GetResponseStream() {
            InputStream in = m_stream != null ? m_stream : new ByteArrayInputStream(m_body == null ? new byte[0] : m_body);
            return new IOKHttpInputStream() {
                public int Read(byte[] buffer, int iOffset, int iLength) {
                    try {
                        return in.read(buffer, iOffset, iLength);
                    }
                    catch (IOException e) {
                        throw new OKHttpException("Reading the response of " + m_url + " failed", e);
                    }
                }

                public void Close() {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        // closed anyway
                    }
                }
            };
        }
    }

    /** The request body written after Submit, handed on as it comes. */
    private static class UploadStream implements IOKHttpOutputStream {
        private final ArrayDeque<byte[]> m_chunks = new ArrayDeque<>();
        private int m_buffered;

        public synchronized void Write(byte[] buffer, int iOffset, int iLength) {
            m_chunks.add(Arrays.copyOfRange(buffer, iOffset, iOffset + iLength));
            m_buffered += iLength;
            notifyAll();
        }

        public synchronized int GetStreamBytesBuffered() {
            return m_buffered;
        }

        private synchronized byte[] Take(int iTimeoutMs) throws IOException, InterruptedException {
            long deadline = System.currentTimeMillis() + iTimeoutMs;
            while (m_chunks.isEmpty()) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0)
                    throw new SocketTimeoutException("no request body data within " + iTimeoutMs + " ms");
                wait(remaining);
            }
            byte[] chunk = m_chunks.poll();
            m_buffered -= chunk.length;
            return chunk;
        }

        void CopyTo(OutputStream out, long length, int iTimeoutMs) throws IOException, InterruptedException {
            while (length > 0) {
                byte[] chunk = Take(iTimeoutMs);
                int n = (int) Math.min(length, chunk.length);
                out.write(chunk, 0, n);
                length -= n;
            }
        }
    }

    /** The connection side of the network events a selector's processor sees. */
    private static class Connection implements IOKNetworkEventProcessor {
        private final URI m_uri;
        private final Map<Object, Object> m_attachments = new ConcurrentHashMap<>();
        private Object m_tunnelData;

        Connection(URI uri) {
            m_uri = uri;
        }

        public int OnConnect(boolean bSuccessful) { return 0; }
        public boolean OnReadData(OKBuffer buffer) { return true; }
        public OKBuffer OnWriteData() { return null; }
        public int OnDataWritten(OKBuffer buffer, int iBytesWritten) { return iBytesWritten; }
        public OKBuffer GetByteBuffer(boolean bForReading) { return null; }
        public String GetRemoteHostName() { return m_uri.getHost(); }
        public int GetURLPort() { return m_uri.getPort(); }
        public int GetRemotePort() { return m_uri.getPort() != -1 ? m_uri.getPort() : IsSecure() ? 443 : 80; }
        public void SetAttachment(Object key, Object value) { m_attachments.put(key, value); }
        public Object GetAttachment(Object key) { return m_attachments.get(key); }
        public boolean IsSecure() { return "https".equalsIgnoreCase(m_uri.getScheme()); }
        public boolean IsSettingUpTunnel() { return false; }
        public void OnError(XPException e) { }
        public void OnClose() { }
        public boolean ShouldBeTunnelled() { return false; }
        public Object GetTunnelData() { return m_tunnelData; }
        public void SetTunnelData(Object data) { m_tunnelData = data; }

        public OKIPAddress GetRemoteIPAddress() {
            try {
                return new OKIPAddress(InetAddress.getByName(m_uri.getHost()));
            }
            catch (IOException e) {
                return null;
            }
        }
    }
}
