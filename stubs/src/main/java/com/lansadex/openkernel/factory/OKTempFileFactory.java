// Stand-in for the maker's kernel factory: the temp file service of a config context, whose files
// go to <JDK temp dir>/lansadex-tmp.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.resource.IOKResourceMgmtService;
import com.lansadex.openkernel.resource.OKResourceMgmtService;
import java.io.File;

public class OKTempFileFactory {
    public static IOKResourceMgmtService getInstance(IOKContext context) {
        return new OKResourceMgmtService(new File(System.getProperty("java.io.tmpdir"), "lansadex-tmp"));
    }
}
