// Stand-in for the maker's kernel factory: reads a config context (see OKContext) and remembers
// it as the current one, for the kernel services that are handed no context.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.config.OKContext;
import com.lansadex.xpshared.config.ConfigPathResolver;

public class OKConfigFactory {
    private static volatile IOKContext ms_current;

    public static IOKContext createInstance(String configFolder, String contextName) {
        IOKContext context = new OKContext(configFolder, contextName);
        ConfigPathResolver.SetOpenConfigPath(context.getConfigFolder());
        ms_current = context;
        return context;
    }

    /** The context last read by createInstance, or null. */
    public static IOKContext getCurrentInstance() {
        return ms_current;
    }
}
