// Stand-in for the maker's foundation library: a thread running an IXPRunnable (java.lang.Thread).
package com.lansadex.openfoundation.util;

public class XPThread {
    private final Thread m_thread;

    private XPThread(Thread t) { m_thread = t; }

    // Background threads do not keep the process alive.
    public XPThread(IXPRunnable task) {
        m_thread = new Thread(task);
        m_thread.setDaemon(true);
    }

    public static XPThread GetCurrentThread() { return new XPThread(Thread.currentThread()); }

    public static void Sleep(long ms) {
        try { Thread.sleep(ms); }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new XPException("Sleep interrupted", e);
        }
    }

    public void Start() { m_thread.start(); }
    public String GetName() { return m_thread.getName(); }
}
