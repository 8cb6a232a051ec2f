// Stand-in for the maker's foundation library: URL encoding and HTML entity encoding/decoding
// on java.net.URLEncoder and plain string work.
package com.lansadex.openfoundation.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XPHttpUtility {
    public static String UrlEncode(String str, String strCharset) {
        try {
            return URLEncoder.encode(str, strCharset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String HtmlEncode(String str) {
        if (str == null) return null;
        StringBuilder sb = new StringBuilder(str.length());
        for (char c : str.toCharArray()) {
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Resolves the named entities HtmlEncode writes and numeric ones (&#NN; / &#xNN;). */
    public static String HtmlDecode(String str) {
        if (str == null || str.indexOf('&') < 0) return str;
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            int semi = c == '&' ? str.indexOf(';', i) : -1;
            String ent = semi > i && semi - i <= 10 ? str.substring(i + 1, semi) : null;
            String rep = ent == null ? null : switch (ent) {
                case "lt" -> "<"; case "gt" -> ">"; case "amp" -> "&"; case "quot" -> "\"";
                case "apos" -> "'"; case "nbsp" -> "\u00a0";
                default -> ent.matches("#[0-9]+|#[xX][0-9a-fA-F]+")
                        ? new String(Character.toChars(ent.charAt(1) == 'x' || ent.charAt(1) == 'X'
                                ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1))))
                        : null;
            };
            if (rep == null) { sb.append(c); i++; } else { sb.append(rep); i = semi + 1; }
        }
        return sb.toString();
    }
}
