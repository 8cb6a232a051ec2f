// Stand-in for the maker's kernel HTTP client: an ordered list of headers, names case-insensitive.
package com.lansadex.openkernel.http;

import java.util.ArrayList;
import java.util.List;

public class OKHttpHeaders implements IOKHttpHeaders {
    final List<String[]> m_headers = new ArrayList<>();
    int m_statusCode;

    public synchronized String GetHeader(String strName) {
        for (String[] header : m_headers)
            if (header[0].equalsIgnoreCase(strName))
                return header[1];
        return null;
    }

    synchronized List<String> GetHeaders(String strName) {
        List<String> values = new ArrayList<>();
        for (String[] header : m_headers)
            if (header[0].equalsIgnoreCase(strName))
                values.add(header[1]);
        return values;
    }

    public synchronized void SetHeader(String strName, String strValue) {
        // a value may go on with more raw "Name: value" lines after a line break ("no-cache\r\nPragma: no-cache")
        if (strValue != null && strValue.contains("\n")) {
            String[] lines = strValue.split("\r?\n", 2);
            SetHeader(strName, lines[0]);
            SetRawHeader(lines[1]);
            return;
        }
        RemoveHeader(strName);
        Add(strName, strValue);
    }

    synchronized void Add(String strName, String strValue) {
        m_headers.add(new String[] { strName, strValue == null ? "" : strValue });
    }

    public synchronized void RemoveHeader(String strName) {
        m_headers.removeIf(header -> header[0].equalsIgnoreCase(strName));
    }

    public void SetRawHeader(String strRaw) {
        if (strRaw == null)
            return;
        for (String line : strRaw.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0)
                SetHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    public int GetStatusCode() {
        return m_statusCode;
    }

    public int GetContentLength() {
        try {
            String value = GetHeader("Content-Length");
            return value == null ? -1 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    public String GetMimeType() {
        String value = GetHeader("Content-Type");
        return value == null ? null : value.split(";", 2)[0].trim();
    }

    /** A parameter of Content-Type (e.g. "charset"), or null. */
    String GetContentTypeParameter(String strName) {
        String value = GetHeader("Content-Type");
        if (value != null)
            for (String part : value.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(strName))
                    return pair[1].trim().replace("\"", "");
            }
        return null;
    }

    public synchronized String TOString() {
        StringBuilder sb = new StringBuilder();
        for (String[] header : m_headers)
            sb.append(header[0]).append(": ").append(header[1]).append("\r\n");
        return sb.toString();
    }
}
