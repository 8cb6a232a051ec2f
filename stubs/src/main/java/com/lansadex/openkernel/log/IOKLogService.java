// Stand-in for the maker's kernel log API: the log service of a context (the loggers themselves
// write through java.util.logging, see OpenLogService).
package com.lansadex.openkernel.log;

public interface IOKLogService {
    /** The name the log output goes under (the root of the java.util.logging logger names). */
    String GetName();

    /** Whether log output is kept on this host (always so here: java.util.logging handlers are local). */
    boolean IsRestrictedToLocalHost();
}
