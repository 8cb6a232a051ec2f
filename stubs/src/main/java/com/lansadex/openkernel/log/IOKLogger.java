// Stand-in for the maker's kernel log API: the level methods of a logger (OpenLogger implements it).
package com.lansadex.openkernel.log;

public interface IOKLogger {
    void Debug(String message, Object... args);
    void Debug(Throwable t, String message, Object... args);
    void Info(String message, Object... args);
    void Info(Throwable t, String message, Object... args);
    void Warn(String message, Object... args);
    void Warn(Throwable t, String message, Object... args);
    void Error(String message, Object... args);
    void Error(Throwable t, String message, Object... args);
}
