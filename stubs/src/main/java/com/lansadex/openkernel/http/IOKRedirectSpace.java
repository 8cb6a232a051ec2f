// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): a set of URLs that redirects (and the gateway) may go to.
package com.lansadex.openkernel.http;

public interface IOKRedirectSpace {
    /** Matches this URL (canonical forms compared without query). */
    void AddExact(IOKUrl url);

    /** Matches every URL whose canonical form starts with this one's. */
    void AddPrefix(IOKUrl url);

    boolean Match(IOKUrl url);
}
