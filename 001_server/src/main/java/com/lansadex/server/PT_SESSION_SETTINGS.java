/*
 * Assigns integer ids to per-session settings, mostly in blocks that start at multiples of ten:
 * logging at 1, install settings at 20, the relative document URL prefix at 30, globalization at
 * 40, server time at 50, and numeric auth and jobs from 60.
 */
package com.lansadex.server;

public final class PT_SESSION_SETTINGS
{

/**
 * Logging Settings
 */
public static final int PT_SESSION_LOG_LEVEL = 1;
/**
 * The logging ids are declared out of numeric order, with file path 7 before single-file mode 6,
 * and 2 to 5 are unused, so a constant's place in the list says nothing about its value.
 */
public static final int PT_SESSION_LOG_FILEPATH = 7;
public static final int PT_SESSION_LOG_SINGLEFILEMODE = 6;
public static final int PT_SESSION_LOG_MAXFILESIZE = 8;
public static final int PT_SESSION_LOG_MAXFILES = 9;

/**
 * Lansadex Settings
 */
public static final int PT_SESSION_ROOTDATADIRECTORY = 20;
public static final int PT_SESSION_WEBSERVERURL = 21;
public static final int PT_SESSION_DISPLAYFILESDIRECTORYURL = 22;
public static final int PT_SESSION_OPENFEDERATEDSEARCHURL = 23;

/**
 * Session relative url prefix settings
 */
public static final int PT_SESSION_ENABLERELATIVEDOCURL = 30;
public static final int PT_SESSION_RELATIVEDOCURLPREFIX = 31;

/**
 * Server globalization settings
 */

public static final int PT_SESSION_LOCALE = 40;
public static final int PT_SESSION_LANGUAGE = 41;
public static final int PT_SESSION_TIMEZONE = 42;
public static final int PT_SESSION_CHARSET = 43;

/**
 * Date and time value
 */
public static final int PT_SESSION_CURRENTSERVERTIME = 50;

/** Numeric Auth.
 */
public static final int PT_SESSION_NUMERICAUTH = 60;
public static final int PT_SESSION_AUTOASSIGNNUMERICAUTH = 61;

public static final int PT_SESSION_CONTENTLANGUAGES = 62;

/** Jobs
 */
public static final int PT_SESSION_CURRENTJOBID = 63;
public static final int PT_SESSION_JOBINSTANCEID = 64;
public static final int PT_SESSION_JOBOPID = 65;
public static final int PT_SESSION_JOBOPCLASSID = 66;
}
