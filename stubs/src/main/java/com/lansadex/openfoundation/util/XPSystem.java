// Stand-in for the maker's foundation library: console output, time and host information from the JDK.
package com.lansadex.openfoundation.util;

import java.io.PrintStream;
import java.io.File;
import java.net.InetAddress;

public class XPSystem {
    public static class Writer {
        private final PrintStream m_out;
        Writer(PrintStream out) { m_out = out; }
        public void Write(String s) { m_out.print(s); m_out.flush(); }
        public void WriteLine(String s) { m_out.println(s); }
    }

    public static final Writer Out = new Writer(System.out);
    public static final Writer Error = new Writer(System.err);

    public static void Exit(int code) { System.exit(code); }
    public static long GetCurrentTimeMilliSec() { return System.currentTimeMillis(); }
    public static String NewLine() { return System.lineSeparator(); }
    public static String GetDirectorySeparator() { return File.separator; }
    public static String GetLocalHostName() {
        try { return InetAddress.getLocalHost().getHostName(); }
        catch (Exception e) { throw new XPException("Cannot get the local host name", e); }
    }
}
