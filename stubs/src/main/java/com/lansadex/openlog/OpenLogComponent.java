// Stand-in for the maker's logging library: a named log component; the loggers bound to it are
// named "lansadex.<component>.<class>" in java.util.logging.
package com.lansadex.openlog;

public class OpenLogComponent {
    private final String m_name;

    OpenLogComponent(String name) {
        m_name = name;
    }

    public String GetName() {
        return m_name;
    }
}
