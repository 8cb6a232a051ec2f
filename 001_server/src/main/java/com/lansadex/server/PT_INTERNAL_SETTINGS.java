package com.lansadex.server;

/** Types of internal settings that do not extend access to CelIB */
/** TODO note: for special meta-properties that correspond to a session, these should be replaced by properties that can be fed as PTPROP_SETTINGS 
 * (using something like PT_SETTINGS_SPRITEJOB (for current jobid) or PT_SETTINGS_SPRITE (for current pid) */
public final class PT_INTERNAL_SETTINGS
{
	/** If the option loging is enabled on the object, the filepath is the path of the logfile. PT_INTERNAL_IGNORE to ignore replacement **/
	public static final int PT_INTERNAL_LOG_FILEPATH = 101;

	/** If true, single file mode, else rolling **/
	public static final int PT_INTERNAL_LOG_SINGLEFILEMODE = 102;

	/** max filesize **/
	public static final int PT_INTERNAL_LOG_MAXFILESIZE = 103;

	/** max number of files (if in rolling file mode) **/
	public static final int PT_INTERNAL_LOG_MAXFILES = 104;

	/** Set current locale of logger... (0->8) for one PT_PROP_INTL_LOCALE, or 10000 for many tabular PT_INTERNAL_INTLPREGTABLE or an invalid locale value for default. returned value is always 0->8 */
	public static final int PT_INTERNAL_INTL_LOCALE = 105;

	/** set current language of logger... (0->79) for one PT_PROP_INTL_LANGUAGE, or 10000 for many tabular PT_INTERNAL_INTLPREGTABLE or an invalid language value for default. returned value is always 0->79 */
	public static final int PT_INTERNAL_INTL_LANGUAGE = 106;

	/** PT_INTERNAL_IGNORE to ignore replacement **/
	public static final int PT_INTERNAL_INTL_TIMEZONE = 107;

	/** PT_INTERNAL_IGNORE to ignore replacement **/
	public static final int PT_INTERNAL_INTL_CHARSET = 108;

	/** dscrid=this.jobinstanceid Send back the distinct jobinstanceid (for a runtime)... this is not jobid. jobid is persistent. jobinstanceid is not unless it is a job * */
	public static final int PT_INTERNAL_JOBINSTANCEID = 109;

	/** refers to the pid of the application invoking the object (that has the flush thread) **/
	public static final int PT_INTERNAL_JOBOPID = 110;

	/** the class of application invoking the object (that has the flush thread) **/
	public static final int PT_INTERNAL_JOBOPCLASSID = 111;

	/** job the current application is processing * */
	public static final int PT_INTERNAL_CURRENTJOBID = 112;
}
