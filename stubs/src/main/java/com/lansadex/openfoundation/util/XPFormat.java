// Stand-in for the maker's foundation library: replaces {0}, {1} ... in a pattern with the string form of the arguments.
package com.lansadex.openfoundation.util;

public class XPFormat {
    public static String Format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int i = 0, n = pattern.length();
        while (i < n) {
            char c = pattern.charAt(i);
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            if (close > i + 1 && pattern.substring(i + 1, close).matches("\\d+")) {
                int k = Integer.parseInt(pattern.substring(i + 1, close));
                if (args == null || k >= args.length) throw new XPFormatException("No argument for {" + k + "} in: " + pattern);
                sb.append(XPConvert.ToString(args[k]));
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
