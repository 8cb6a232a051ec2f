// Stand-in for the maker's kernel HTTP client: the IP address of a connection's remote end.
package com.lansadex.openkernel.http;

import java.net.InetAddress;

public class OKIPAddress {
    private final InetAddress m_address;

    public OKIPAddress(InetAddress address) {
        m_address = address;
    }

    public String toString() {
        return m_address.getHostAddress();
    }
}
