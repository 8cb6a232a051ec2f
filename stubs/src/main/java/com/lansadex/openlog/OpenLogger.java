// Stand-in for the maker's logging library: level methods over a java.util.logging Logger;
// messages take {0}-style arguments (java.text.MessageFormat).
package com.lansadex.openlog;

import com.lansadex.openkernel.log.IOKLogger;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class OpenLogger implements IOKLogger {
    private final Logger m_logger;

    OpenLogger(Logger logger) {
        m_logger = logger;
    }

    private void Log(Level level, Throwable t, String message, Object[] args) {
        if (!m_logger.isLoggable(level))
            return;
        String text = String.valueOf(message);
        if (args != null && args.length > 0) {
            try {
                text = MessageFormat.format(text, args);
            }
            catch (IllegalArgumentException e) {
                // not a valid pattern: log the message as it is
            }
        }
        LogRecord record = new LogRecord(level, text);
        record.setLoggerName(m_logger.getName());
        record.setSourceClassName(m_logger.getName());
        record.setThrown(t);
        m_logger.log(record);
    }

    public void Debug(String message, Object... args) { Log(Level.FINE, null, message, args); }
    public void Debug(Throwable t, String message, Object... args) { Log(Level.FINE, t, message, args); }
    public void Info(String message, Object... args) { Log(Level.INFO, null, message, args); }
    public void Info(Throwable t, String message, Object... args) { Log(Level.INFO, t, message, args); }
    public void Warn(String message, Object... args) { Log(Level.WARNING, null, message, args); }
    public void Warn(Throwable t, String message, Object... args) { Log(Level.WARNING, t, message, args); }
    public void Error(String message, Object... args) { Log(Level.SEVERE, null, message, args); }
    public void Error(Throwable t, String message, Object... args) { Log(Level.SEVERE, t, message, args); }
    public void Fatal(String message, Object... args) { Log(Level.SEVERE, null, message, args); }

    public boolean IsDebugEnabled() { return m_logger.isLoggable(Level.FINE); }
    public boolean IsInfoEnabled() { return m_logger.isLoggable(Level.INFO); }
    public boolean IsWarnEnabled() { return m_logger.isLoggable(Level.WARNING); }

    /** Start time (ms) of a timed section. */
    public long PerformanceBegin() {
        return System.currentTimeMillis();
    }

    /** Logs (at debug level) how long the named section took since PerformanceBegin. */
    public void PerformanceEnd(String name, long beginMillis) {
        Log(Level.FINE, null, "{0}: {1} ms", new Object[] { name, System.currentTimeMillis() - beginMillis });
    }
}
