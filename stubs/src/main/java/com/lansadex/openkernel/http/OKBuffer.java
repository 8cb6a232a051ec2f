// Stand-in for the maker's kernel HTTP client: a slice of a byte array handed to network event processors.
package com.lansadex.openkernel.http;

public class OKBuffer {
    private final byte[] m_data;
    private final int m_start;
    private final int m_length;

    public OKBuffer(byte[] data, int iStart, int iLength) {
        m_data = data;
        m_start = iStart;
        m_length = iLength;
    }

    public byte[] GetData() { return m_data; }
    public int GetStartIndex() { return m_start; }
    public int GetLength() { return m_length; }
}
