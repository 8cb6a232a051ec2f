/*
 * Records each SQL statement the database service reports into a script file, with the parameter
 * values written inline so the file can be run later. StaticInit reads the log file path from the
 * portaldb configuration component, builds the static listener and registers it with the database
 * service. The constructor deletes any old file and writes a header fitted to the database type.
 * SetQueryInfo then appends each statement with a terminator and a commit, and CloseLog ends the
 * file. All three touch the shared file writer only while holding the lock from
 * GetSynchronizeLock.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileOutputStream;
import com.lansadex.openfoundation.io.XPFileWriter;
import com.lansadex.openfoundation.io.XPOutputStreamWriter;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.db.IOKSQLCallbackListener;
import com.lansadex.openkernel.exceptions.OKConfigItemNotFoundException;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;

/**
 * class to handle recording all SQL statements in the system
 *
 */
public class PTSQLCallbackListener
    extends PTBase
    implements IOKSQLCallbackListener
{
    public PTSQLCallbackListener(String sSQLLogFile)
    {
        synchronized(GetSynchronizeLock())
        {
            try
            {
            // get the database type
            int iDBType = InternalSession.GetDatabaseService().GetDatabaseType();
            
            // An existing file is deleted first, so each listener starts a new script rather than
            // appending to an old one.
            XPFile sqlLogFile = new XPFile(sSQLLogFile);
            
            if (sqlLogFile.Exists())
                sqlLogFile.Delete();

            // 1: Oracle script header
            if (1 == iDBType)
            {
                // The Oracle writer is built over an explicit UTF-8 stream. Its NLS_DATE_FORMAT
                // line matches the "dd/MM/yyyy hh:mm:ss a" pattern SetQueryInfo uses for dates,
                // and the WHENEVER lines make SQL*Plus exit on the first error.
                XPFileOutputStream fileStream = new XPFileOutputStream(sSQLLogFile);
                XPOutputStreamWriter streamWriter = new XPOutputStreamWriter(fileStream.GetUnderlyingObject(), "UTF-8");
                m_fileSQLLog = new XPFileWriter(streamWriter.GetUnderlyingObject());
                m_fileSQLLog.WriteLine("SET ECHO ON");
                m_fileSQLLog.WriteLine("SET DEFINE OFF");
                m_fileSQLLog.WriteLine("ALTER SESSION SET NLS_DATE_FORMAT = 'DD/MM/YYYY HH:MI:SS AM';");
                m_fileSQLLog.WriteLine("SPOOL UpgradeScript.log");
                m_fileSQLLog.WriteLine("WHENEVER oserror exit");
                m_fileSQLLog.WriteLine("WHENEVER sqlerror exit");
            }
            // 2: SQL Server script header
            else if (2 == iDBType)
            {
                m_fileSQLLog = sqlLogFile.CreateText();
                // DMY order here matches the day-first dates that SetQueryInfo writes into the
                // script.
                m_fileSQLLog.WriteLine("SET DATEFORMAT DMY");
            }
            else
                m_fileSQLLog = sqlLogFile.CreateText();

            m_fileSQLLog.WriteLine();
            
            m_fileSQLLog.Flush();
            }
            catch(XPException xpe)
            {
                // The writer field is cleared before rethrowing, so SetQueryInfo finds null and
                // writes nothing.
                m_fileSQLLog = null;
                throw ThrowException(
                        Global.ReplaceTokens(
                            "Error in PTSQLCallbackListener::PTSQLCallbackListener opening SQL log file {0}: {1}", 
                            sSQLLogFile, 
                            XPException.ExceptionToString(xpe)), 
                        -2147024809); 
            }
        }
    }

    public void CloseLog()
    {
        synchronized (GetSynchronizeLock())
        {
            XPFileWriter tempWriter = m_fileSQLLog;
            
            // Clearing the field inside the lock means any later SetQueryInfo sees null and skips
            // writing instead of using the closed writer.
            m_fileSQLLog = null;
    
            tempWriter.Flush();
            tempWriter.Close();
        }
    }
    
    public void SetQueryInfo(String sSQL, IXPList queryArgs)
    {
        //check if log not closed - diff thread might have closed it between check
        // for null and usage
        synchronized (GetSynchronizeLock())
        {
            if (null != m_fileSQLLog)
            {
                int iParameters = queryArgs.GetSize();
                int iParamIndex = 0;
                int iFindStartLoc = 0;

                // Each '?' in turn is replaced by the argument at the same index. The loop stops
                // when either the arguments or the placeholders run out, leaving extra
                // placeholders as they are and extra arguments unused.
                while (iParamIndex < iParameters && -1 != iFindStartLoc)
                {
                    iFindStartLoc = sSQL.indexOf('?', iFindStartLoc);

                    if (-1 != iFindStartLoc)
                    {
                        String sValue;

                        Object objElement = queryArgs.GetElement(iParamIndex);

                        // Strings are quoted with inner single quotes doubled, dates are quoted in
                        // day-first form, and everything else is written bare through
                        // XPConvert.ToString. Each value starts on a new tab-indented line.
                        if (objElement instanceof String)
                        	sValue = "\n\t'" + Global.StringReplace(XPConvert.ToString(objElement), "'", "''") + "'"; 
                        else if(objElement instanceof XPDateTime)
                        {
                            XPDateFormat sdf = XPDateFormat.GetDateInstance(3);
                            sdf.ApplyPattern("dd/MM/yyyy hh:mm:ss a");
                            sValue = "\n\t'" + sdf.Format((XPDateTime)objElement) + "'";
                        }
                        else
                        	sValue = "\n\t" + XPConvert.ToString(objElement); 

                        sSQL =
                            sSQL.substring(0, iFindStartLoc)  + sValue +  
                            sSQL.substring(iFindStartLoc + 1);

                        // The search resumes just past the inserted text, so a '?' inside a string
                        // value is never taken as a placeholder. Example: "SET a=? WHERE b=?" with
                        // args "x?y" and 5 becomes "SET a=\n\t'x?y' WHERE b=\n\t5".
                        iFindStartLoc += sValue.length();
                    }
                    iParamIndex++;
                }

                // Each statement is followed by the terminator and the commit statement from
                // AdminPkgSQL, each ending a line, and is flushed at once so the file on disk
                // keeps up with the statements logged.
                String sCommittedSQL = sSQL + AdminPkgSQL.GetQuery(
                		                      "SQL_COMMAND_TERMINATOR",
                		                      true ) + XPSystem.NewLine() +
                                        AdminPkgSQL.GetQuery(
                                        "SQL_COMMIT_STMT",
                                        true ) + XPSystem.NewLine();

                m_fileSQLLog.Write(sCommittedSQL);
                m_fileSQLLog.Flush();

            }
        }
    }
            
    public static void StaticInit()
    {
    	try
        {
            // A missing portaldb component or log file setting leaves SQL logging off. Any
            // XPException raised in the inner block is swallowed the same way, and then no
            // listener gets registered.
            IOKComponent Ipc =
            	InternalSession.GetConfigContext().getComponentByType(
                        PTSQLCallbackListener.PORTALDB_CONFIG_TYPE);
          
            try
            {
                String sSQLLogFile = 
                    Ipc.getSetting(PTSQLCallbackListener.SQL_LOG_FILE).getStringValue();
                m_statListener = new PTSQLCallbackListener(sSQLLogFile);
                InternalSession.GetDatabaseService().RegisterSQLCallbackListener(
                        m_statListener);
            }
            // ignore case where no setting defined
            catch(XPException eCfgLogFile)
            {
            }
        }
        // ignore case where the config component doesn't exist
        catch(OKConfigItemNotFoundException eCfgComp)
        {
        }
    }

    /**
     * Holds the listener that StaticInit creates; it stays null when logging is not configured.
     */
    private static PTSQLCallbackListener m_statListener = null;
    private XPFileWriter m_fileSQLLog = null;
    public static final String PORTALDB_CONFIG_TYPE="http://www.lansadex.com/config/component/types/portaldb";
    public static final String SQL_LOG_FILE="portaldb:sql_log_file";
}
