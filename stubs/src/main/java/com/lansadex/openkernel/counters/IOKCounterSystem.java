// Stand-in for the maker's kernel performance counters: the server only holds the counter
// system of its context and calls none of its members, so it has none here.
package com.lansadex.openkernel.counters;

public interface IOKCounterSystem {
}
