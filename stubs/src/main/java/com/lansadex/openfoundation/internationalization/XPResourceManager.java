// Stand-in for the maker's foundation library: message formatting. The callers pass the message
// text itself (the project ships no string resources), so {0}, {1}, ... are filled in place.
package com.lansadex.openfoundation.internationalization;

public class XPResourceManager {
    public static String FormatMessage(String strMessage, Object... args) {
        String s = strMessage;
        for (int i = 0; i < args.length; i++)
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        return s;
    }
}
