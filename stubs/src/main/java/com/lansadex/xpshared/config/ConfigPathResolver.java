// Stand-in for the maker's shared config library: paths under the config folder that
// OKConfigFactory last read a context from.
package com.lansadex.xpshared.config;

import java.io.File;

public class ConfigPathResolver {
    private static volatile String ms_configPath;

    public static void SetOpenConfigPath(String path) {
        ms_configPath = path;
    }

    /** The config folder, or null before any context is read. */
    public static String GetOpenConfigPath() {
        return ms_configPath;
    }

    /** The folder of a product's own files: <config folder>/<product>. */
    public static String GetProductPath(String product) {
        return new File(ms_configPath, product).getPath();
    }
}
