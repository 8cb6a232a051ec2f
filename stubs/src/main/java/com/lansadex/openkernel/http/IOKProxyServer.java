// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): the HTTP proxy a session goes through.
package com.lansadex.openkernel.http;

public interface IOKProxyServer {
    void SetProxyServer(IOKUrl url);

    /** Hosts (";" or "," separated, "*" wildcards) reached without the proxy when bypassing. */
    void SetLocalAddresses(String strAddresses);

    /** Loopback, dotless and listed local hosts skip the proxy. */
    void SetBypassProxyServerForLocalAddress(boolean bBypass);

    void SetProxyLoginName(String strName);

    void SetProxyLoginPassword(String strPassword);
}
