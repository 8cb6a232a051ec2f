// Stand-in for the maker's foundation library: CRC values on java.util.zip.CRC32. A 64-bit CRC here is two CRC32 values of the UTF-8 bytes: m_crcA over the bytes in order, m_crcB over them in reverse order.
package com.lansadex.openfoundation.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

public class XPCRC {
    public static class XPCRCValue {
        public int m_crcA;
        public int m_crcB;
    }

    public static int GenerateCRC32(String s) { return Crc(s.getBytes(StandardCharsets.UTF_8), false); }

    public static XPCRCValue GenerateCRC64(String s) { return Crc64(s.getBytes(StandardCharsets.UTF_8)); }

    public static XPCRCValue GenerateFileCRC64(String path) {
        try { return Crc64(Files.readAllBytes(Paths.get(path))); }
        catch (IOException e) { throw new XPException("Cannot read " + path, e); }
    }

    private static XPCRCValue Crc64(byte[] b) {
        XPCRCValue v = new XPCRCValue();
        v.m_crcA = Crc(b, false);
        v.m_crcB = Crc(b, true);
        return v;
    }

    private static int Crc(byte[] b, boolean reverse) {
        CRC32 crc = new CRC32();
        if (reverse) for (int i = b.length - 1; i >= 0; i--) crc.update(b[i]);
        else crc.update(b);
        return (int) crc.getValue();
    }
}
