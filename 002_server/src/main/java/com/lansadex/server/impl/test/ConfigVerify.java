/*
 * Checks a server installation from the command line in a fixed order: it loads a settings context
 * from a config folder, prints the database settings, connects a guest session, prints the search
 * host and port, asks the search server for its status, and finally runs one search. The context
 * and session are kept in static fields, so each step relies on the ones before it having
 * succeeded. A failed status check ends the process with exit code 1. Other failures print a hint
 * to the error stream and rethrow the exception. "SUCCESS!" and exit code 0 come only after every
 * step passes.
 */
package com.lansadex.server.impl.test;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTServerConfigSettings;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.admin.IPTSAdmin;

/**
 *  Command-line utility that checks the database settings, a guest session login
 *  and the search server, then runs a simple search.
 */
public class ConfigVerify 
{
    final static String COMMON_CONFIG_SETTINGS = "config.lansadex.database.common.";
    /**
     * Set by sessionConnect and used by every later step, so it must not be read before the
     * session has connected.
     */
    static IPTSession m_session;
    /**
     * Set by getSettingsContext and used by logDBSettings and PortalObjectsFactory.Init, so
     * getSettingsContext has to run first.
     */
    static IOKContext m_context;
    
    /**
     * Expects exactly two arguments, the config folder and the context name, and logs in as
     * "Guest" with an empty password.
     */
    public static void main(String[] args) 
    {
        try {
            String sUsername = "Guest";
            String sPassword = "";
            String sConfigFolder = "";
            String sContextName = "";
            
            // Any other argument count, including none, prints the usage line and returns without
            // touching the configuration.
            if (2 != args.length) {
                PrintHelpMessage();
                return;
            }

            sConfigFolder = args[0];
            sContextName = args[1];
            
            // The order of these calls matters: the context feeds the factory, the session feeds
            // the search calls, and the search test runs only after the status check passes.
            getSettingsContext(sConfigFolder, sContextName);
            logDBSettings();
            sessionConnect(sUsername, sPassword);
            logSearchSettings();
            // Only this check ends the run with a non-zero exit code; the other steps report
            // failure by throwing.
            if (!checkSearchStatus())
                XPSystem.Exit(1);

            testSimpleSearch();
            
            XPSystem.Out.WriteLine("SUCCESS!");
            XPSystem.Exit(0);
        }
        catch (XPException e) {
            throw e;
        }
    }

    private static void PrintHelpMessage() 
    {
        XPSystem.Out.WriteLine("usage: ptverify.sh configfolder contextname");
    }
    
    private static void getSettingsContext(String sConfigFolder, String sContextName)
    {
        XPSystem.Out.WriteLine("Attempting to get a settings context using config folder: " + sConfigFolder);
        // The result is not checked here; a bad folder or context surfaces when logDBSettings
        // first uses m_context.
        m_context = OKConfigFactory.createInstance(sConfigFolder, sContextName);
        XPSystem.Out.WriteLine("");
    }
    
    private static void logDBSettings()
    {
        XPException initException = null;
        try {
            String sDBType;
            String sDBUser;
            String sDBHost;

            XPSystem.Out.WriteLine("Retrieving DB settings...");
            
            // Reads three values from the component found by this type URI; a missing setting
            // surfaces as an exception caught below, which adds a message and rethrows it.
            IOKComponent comp = m_context.getComponentByType("http://www.lansadex.com/config/component/types/opendb");
            sDBType = comp.getSetting("database-connection:dbtype").getStringValue();
            sDBUser = comp.getSetting("database-connection:username").getStringValue();
            sDBHost = comp.getSetting("database-connection:dbhost").getStringValue();            
                    
            XPSystem.Out.WriteLine("DATABASE CONFIGURATION SETTINGS");
            XPSystem.Out.WriteLine("");
            XPSystem.Out.WriteLine("Database Type: " + sDBType);
            XPSystem.Out.WriteLine("Database Username: " + sDBUser);
            XPSystem.Out.WriteLine("Database Hostname: " + sDBHost);
            XPSystem.Out.WriteLine("");
        }
        catch (XPException e) {
            XPSystem.Error.WriteLine("Couldn't read database configuration parameters!");
            throw e;
        }
        
        if (null != initException)
            throw initException;
    }
    
    private static void sessionConnect(String sUsername, String sPassword)
    {
        try {
            XPSystem.Out.WriteLine("Attempting to initialize session...");
            // The factory must be initialised with the context before CreateSession, or no session
            // can be built.
            PortalObjectsFactory.Init(m_context);
            m_session = PortalObjectsFactory.CreateSession();
            m_session.Connect(sUsername, sPassword, null);
            XPSystem.Out.WriteLine("Session connected!");
        }
        catch (OKSQLException ose) {
            XPSystem.Error.WriteLine("Error creating session!");
            XPSystem.Error.WriteLine("Error accessing database!  Check your config files and verify that your database is correctly scripted.");
            throw ose;            
        }
        catch (PTException pte) {
            XPSystem.Error.WriteLine("Error creating session!");
            // Only the four codes below get a specific message; any other code prints just the
            // generic line before the exception is rethrown.
            int err = pte.GetErrorCode();
            if (err == -2147204095) {
                XPSystem.Error.WriteLine ("Couldn't find Lansadex username " + sUsername);
            }
            else if (err == -2147204091) {
                XPSystem.Error.WriteLine ("Account was locked!");
            }
            else if (err == -2147204094) {
                XPSystem.Error.WriteLine("Password was invalid!");
            }
            else if (err == -2147467259) {
                XPSystem.Error.WriteLine("Session connect failed - auth source may be inaccessible");
            }
            throw pte;
        }
    }

    private static void logSearchSettings()
    {
        try {
            // Opens the server settings object and reads setting 79 as a string and setting 80 as
            // an int; the lines below print them as the search query host and port.
            IPTServerConfigSettings settings = (IPTServerConfigSettings) m_session.OpenGlobalObject(53, false);
            String sSearchHost = settings.GetSettingAsString(79);
            int iSearchPort = settings.GetSettingAsInt(80);
            XPSystem.Out.WriteLine("");
            XPSystem.Out.WriteLine("SEARCH CONFIGURATION SETTINGS");
            XPSystem.Out.WriteLine("");
            XPSystem.Out.WriteLine("Search Query Hostname: " + sSearchHost);
            XPSystem.Out.WriteLine("Search Query Port: " + iSearchPort);
            XPSystem.Out.WriteLine("");

            // This only warns and does not stop the run: a host of "localhost" still goes on to
            // the status check.
            if ("localhost".equals(sSearchHost)) {
                XPSystem.Out.WriteLine("WARNING: Hostname is localhost!  Did you remember to run postinst.sql?");
            }
        }
        catch (XPException e) {
            XPSystem.Error.WriteLine("Couldn't read search settings from the database!");
            throw e;
        }
    }
    
    private static boolean checkSearchStatus()
    {
        try {
            IPTSearchFactory searchFactory = m_session.GetSearchFactory();
            IPTSAdmin searchAdmin = searchFactory.createAdmin();
            // The status comes back as a property bag, and the connection state is nested in its
            // "INDEXSTATUS" sub-bag under "CONNECTSTATUS".
            IXPPropertyBag pBag = searchAdmin.retrieveStatus();
            
            IXPPropertyBag subBag = pBag.ReadAsIXPPropertyBag("INDEXSTATUS");
            // A missing sub-bag or a missing string counts as the search server not running and
            // returns false, so main exits with code 1.
            if (null == subBag) 
            {
                XPSystem.Error.WriteLine("Failed to retrieve INDEXSTATUS propertybag. Search server does not appear to be running.");
                return false;
            }

            String connectStatus = subBag.ReadAsString("CONNECTSTATUS");
            if (null == connectStatus)
            {
                XPSystem.Error.WriteLine("Failed to retrieve CONNECTSTATUS string from INDEXSTATUS propertybag. Search server does not appear to be running.");
                return false;
            }
            else if (!connectStatus.equals("OK")) 
            {
                XPSystem.Error.WriteLine("Expected CONNECTSTATUS of OK, got " + connectStatus);
                // The two Winsock checks look for the code anywhere in the text, while the two
                // Unix checks only match at its end, and none of them stops the others, so a
                // status can print more than one hint.
                if (XPStringUtility.IndexOf(connectStatus, "Winsock error code 10061") != -1) {
                    XPSystem.Error.WriteLine("Winsock error code 10061 is WSAECONNREFUSED -- The target machine actively refused the attempt to connect to it.\n  (Did you run postinst.sql?  Is your search server running?  Are you using the correct port?)");
                }
                if (XPStringUtility.IndexOf(connectStatus, "Winsock error code 11001") != -1) {
                    XPSystem.Error.WriteLine("Winsock error code 11001 is WSAHOST_NOT_FOUND -- No network host matching the hostname or address was found.\n  (Did you run postinst.sql?  Is your query server hostname set correctly in the PTSERVERCONFIG table?  Is your DNS configured correctly?)");
                }
                if (XPStringUtility.EndsWith(connectStatus, "Unix errno 2")) {
                    XPSystem.Error.WriteLine("Unix errno 2 means no network host matching the hostname or address was found.\n  (Did you run postinst.sql?  Is your query server hostname set correctly in the PTSERVERCONFIG table?  Is your DNS configured correctly?)");
                }
                if (XPStringUtility.EndsWith(connectStatus, "Unix errno 146")) {
                    XPSystem.Error.WriteLine("Unix errno 146 means the target machine actively refused the attempt to connect to it.\n  (Did you run postinst.sql?  Is your search server running?  Are you using the correct port?)");
                }
                XPSystem.Error.WriteLine("Search query server appears to be running with errors!");
                return false;
            }
            else 
            {
                XPSystem.Out.WriteLine("Search query server is running!");
                return true;
            }                    
        }
        catch (XPException e) {
            XPSystem.Error.WriteLine("There was a problem while checking on the search server!");
            throw e;
        }
    }
    
    private static void testSimpleSearch()
    {
        try {
            IPTSearchRequest searchRequest = m_session.GetSearchRequest();
            // Runs a basic "*" query over "content"; any result count, including zero, is reported
            // as success because only an exception means failure.
            IPTSearchQuery searchQuery = searchRequest.CreateBasicQuery("*", "content");
            IPTSearchResponse searchResponse = searchRequest.Search(searchQuery);
            int results = searchResponse.GetTotalMatches();
            XPSystem.Out.WriteLine("Search was successful, got " + results + " matches");
        }
        catch (PTException pte) {
            XPSystem.Error.WriteLine("Search failed!");
            // Only this error code gets the extra connection message; the exception is rethrown
            // either way, so main never prints "SUCCESS!".
            if (pte.GetErrorCode() == -2147204312)
                XPSystem.Error.WriteLine("Search Server connection error!");
            throw pte;
        }
    }
}
