// Stand-in for the maker's kernel factory: the (memberless) counter system of a context.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.counters.IOKCounterSystem;

public class OKCounterFactory {
    public static IOKCounterSystem getInstance(IOKContext context) {
        return new IOKCounterSystem() { };
    }
}
