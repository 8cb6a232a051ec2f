// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): creates sessions, URLs, redirect spaces, proxies and waiters.
package com.lansadex.openkernel.http;

public interface IOKHttpService {
    IOKHttpSession CreateHttpSession();

    IOKProxyServer CreateProxyServer();

    IOKRedirectSpace CreateRedirectSpace();

    /** An absolute URL; OKInvalidParamException when it cannot be parsed. */
    IOKUrl CreateUrl(String url);

    /** url resolved against strBase. */
    IOKUrl CreateUrl(String strBase, String url);

    /** A new waiter for a group of requests. */
    IOKRequestWaiter GetWaiterObject();
}
