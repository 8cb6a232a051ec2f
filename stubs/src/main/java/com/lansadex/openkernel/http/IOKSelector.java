// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): picks the network event processor of a connection.
package com.lansadex.openkernel.http;

public interface IOKSelector {
    /** The processor the connection traffic goes through: processor itself or one wrapping it. */
    IOKNetworkEventProcessor Select(IOKNetworkEventProcessor processor);
}
