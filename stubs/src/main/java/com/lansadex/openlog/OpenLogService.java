// Stand-in for the maker's logging library: hands out components and loggers that write through
// java.util.logging (logger name "lansadex.<component>.<class>").
package com.lansadex.openlog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class OpenLogService {
    private static final ConcurrentHashMap<String, OpenLogComponent> ms_components = new ConcurrentHashMap<>();

    public static OpenLogComponent GetComponent(String name) {
        return ms_components.computeIfAbsent(name, OpenLogComponent::new);
    }

    public static OpenLogger GetLogger(OpenLogComponent component, Class<?> cls) {
        return new OpenLogger(Logger.getLogger("lansadex." + component.GetName() + "." + cls.getName()));
    }
}
