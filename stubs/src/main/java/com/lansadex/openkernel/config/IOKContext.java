// Stand-in for the maker's kernel config library: one named context read from <folder>/<name>.conf.
package com.lansadex.openkernel.config;

public interface IOKContext {
    /** The section with this component type; OKConfigItemNotFoundException when there is none. */
    IOKComponent getComponentByType(String typeUri);

    /** The config folder the context was read from (relative paths resolve against it). */
    String getConfigFolder();
}
