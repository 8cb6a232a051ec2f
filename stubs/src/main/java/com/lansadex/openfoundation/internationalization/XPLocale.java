// Stand-in for the maker's foundation library: a locale named by a tag such as "en" or "en-us",
// held as a java.util.Locale.
package com.lansadex.openfoundation.internationalization;

import java.util.Locale;

public class XPLocale {
    private final Locale m_locale;

    public XPLocale(String strLocale) {
        m_locale = strLocale == null || strLocale.isEmpty() ? Locale.getDefault()
                : Locale.forLanguageTag(strLocale.replace('_', '-'));
    }

    public XPLocale(Locale locale) { m_locale = locale; }

    public static XPLocale GetDefault() { return new XPLocale(Locale.getDefault()); }

    public String GetLanguage() { return m_locale.getLanguage(); }

    public Locale GetJavaLocale() { return m_locale; }
}
