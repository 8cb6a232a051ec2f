// Stand-in for the maker's kernel factory: the log service of a context; loggers write through
// java.util.logging under the name "lansadex", to this host only.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.log.IOKLogService;

public class OKLogFactory {
    public static IOKLogService getInstance(IOKContext context) {
        return new IOKLogService() {
            public String GetName() { return "lansadex"; }
            public boolean IsRestrictedToLocalHost() { return true; }
        };
    }
}
