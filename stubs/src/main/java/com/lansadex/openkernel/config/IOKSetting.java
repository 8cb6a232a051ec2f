// Stand-in for the maker's kernel config library: one "name = value" line of a component.
package com.lansadex.openkernel.config;

public interface IOKSetting {
    String getStringValue();
}
