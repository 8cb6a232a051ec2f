// Stand-in for the maker's kernel config library: one [component type] section of a context file.
package com.lansadex.openkernel.config;

public interface IOKComponent {
    /** The named setting; OKConfigItemNotFoundException when it is absent. */
    IOKSetting getSetting(String name);

    int getSettingValue(String name, int defaultValue);

    boolean getSettingValue(String name, boolean defaultValue);

    String getSettingValue(String name, String defaultValue);
}
