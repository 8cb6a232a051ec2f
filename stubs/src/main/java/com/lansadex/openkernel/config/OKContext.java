// Stand-in for the maker's kernel config library: reads a plain settings file
// ("[component type]" sections, "name = value" lines split at the first "=", "#" comments).
package com.lansadex.openkernel.config;

import com.lansadex.openkernel.exceptions.OKConfigException;
import com.lansadex.openkernel.exceptions.OKConfigItemNotFoundException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OKContext implements IOKContext {
    private final String m_folder;
    private final Map<String, IOKComponent> m_components = new HashMap<>();

    public OKContext(String folder, String contextName) {
        File file = new File(folder, contextName + ".conf");
        m_folder = new File(folder).getAbsolutePath();
        Map<String, String> section = null;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new LinkedHashMap<>();
                    m_components.put(line.substring(1, line.length() - 1).trim(), new Component(section));
                    continue;
                }
                int eq = line.indexOf('=');
                if (section == null || eq < 0)
                    throw new OKConfigException("Bad line in " + file + ": " + line);
                section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        catch (IOException e) {
            throw new OKConfigException("Cannot read config context '" + contextName + "' from " + file, e);
        }
    }

    public IOKComponent getComponentByType(String typeUri) {
        IOKComponent comp = m_components.get(typeUri);
        if (comp == null)
            throw new OKConfigItemNotFoundException("Config component not found: " + typeUri);
        return comp;
    }

    public String getConfigFolder() {
        return m_folder;
    }

    private static class Component implements IOKComponent {
        private final Map<String, String> m_settings;

        Component(Map<String, String> settings) {
            m_settings = settings;
        }

        public IOKSetting getSetting(String name) {
            String value = m_settings.get(name);
            if (value == null)
                throw new OKConfigItemNotFoundException("Config setting not found: " + name);
            return new IOKSetting() {
                public String getStringValue() { return value; }
            };
        }

        public int getSettingValue(String name, int defaultValue) {
            String value = m_settings.get(name);
            try {
                return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public boolean getSettingValue(String name, boolean defaultValue) {
            String value = m_settings.get(name);
            return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
        }

        public String getSettingValue(String name, String defaultValue) {
            String value = m_settings.get(name);
            return value == null ? defaultValue : value;
        }
    }
}
