// Stand-in for the maker's kernel factory: the HTTP client service (java.net, see OKHttpService).
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.http.IOKHttpService;
import com.lansadex.openkernel.http.OKHttpService;

public class OKHttpFactory {
    public static IOKHttpService getInstance(IOKContext context) {
        return new OKHttpService();
    }
}
