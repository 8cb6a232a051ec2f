// Stand-in for the maker's kernel factory: the database service of a config context, built from
// its opendb settings (database = H2 file path, relative to the config folder; username; password).
// One service (and connection pool) per database.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.db.IOKDatabaseService;
import com.lansadex.openkernel.db.OKDatabaseService;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OKDBFactory {
    private static final Map<String, IOKDatabaseService> ms_services = new HashMap<>();

    public static synchronized IOKDatabaseService getInstance(IOKContext context) {
        IOKComponent comp = context.getComponentByType("http://www.lansadex.com/config/component/types/opendb");
        File file = new File(comp.getSetting("database-connection:database").getStringValue());
        if (!file.isAbsolute())
            file = new File(context.getConfigFolder(), file.getPath());
        String url = "jdbc:h2:file:" + file.toPath().normalize().toAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE;LOCK_TIMEOUT=10000";
        String user = comp.getSetting("database-connection:username").getStringValue();
        String password = comp.getSetting("database-connection:password").getStringValue();
        return ms_services.computeIfAbsent(url + "\n" + user, k -> new OKDatabaseService(url, user, password));
    }
}
