/*
 * Provides the common base for server objects: an interface query that yields the object itself, a
 * lock object that subclasses may replace, and helpers that log an error code and message before
 * throwing a PTException.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUnknown;
import com.lansadex.server.marshalers.PTException;

public class PTBase implements IPTUnknown
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTBase.class);

    /*
     * Returns the object implementing the requested interface,
     * which is always this object.
     */
    public Object GetInterfaces(String strInterface)
    {
        return this;
    }

    /**
     * PTBaseContext overrides this to return its server context, so objects sharing that context
     * lock on the same monitor.
     */
    public Object GetSynchronizeLock()
    {
        return this;
    }

    /**
     * Never returns normally: the PTException is logged at warn level with its code and message
     * and then thrown.
     */
    public final PTException ThrowException(String message, int errorCode)
    {
        PTException e = new PTException(message, errorCode);
        logger.Warn(e, "*** PTBase.ThrowException *** ({0}) {1}", XPConvert.ToString(errorCode), message);
        throw e;
    }

    public final PTException ThrowException(Exception e, String message, int errorCode)
    {
        PTException pte = new PTException(e, message, errorCode); 
        logger.Warn(pte, "*** PTBase.ThrowException *** ({0}) {1}", XPConvert.ToString(errorCode), message);
        throw pte;
    }

    
    
    
    /**
     * Behaves like the instance forms but needs no instance; the log line names
     * ThrowExceptionStatic.
     */
    public static PTException ThrowExceptionStatic(String message, int errorCode)
    {
        PTException e = new PTException(message, errorCode);
        logger.Warn(e, "*** PTBase.ThrowExceptionStatic *** ({0}) {1}", XPConvert.ToString(errorCode), message);
        throw e;
    }

    public static PTException ThrowExceptionStatic(Exception e, String message, int errorCode)
    {
        PTException pte = new PTException(e, message, errorCode);
        logger.Warn(pte, "*** PTBase.ThrowExceptionStatic *** ({0}) {1}", XPConvert.ToString(errorCode), message);
        throw pte;
    }
}
