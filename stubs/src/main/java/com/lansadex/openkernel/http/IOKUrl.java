// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): an absolute URL.
package com.lansadex.openkernel.http;

public interface IOKUrl {
    /** scheme://authority */
    String GetProtocolAndAuthority();

    /** The folder part of the path, up to and including its last "/". */
    String GetPath();

    /** The whole path, without query. */
    String GetFullPath();

    /** Lower-case scheme and host, no default port, normalized path ("/" at least), query kept. */
    String GetCanonicalForm();
}
