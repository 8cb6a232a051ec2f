/*
 * Acts as the connected session object of the portal server: it holds one InternalSession and
 * hands out object managers, catalogs, registries, settings and user operations that are all built
 * on it. A caller first connects through Connect, NumericConnect or Reconnect; each of these
 * builds or reuses an InternalSession and then runs InternalInit, which stores it and loads
 * localized strings. Until that happens, almost every other member fails through
 * CheckSessionConnected. The serialized property bag methods share one directory, read from server
 * config parameter 50, with the same suffix matching, so counts, indices and names agree while the
 * directory is unchanged. Every public method wraps failures the same way: it builds a message
 * from its name and traced arguments, logs it as a warning and rethrows it as an XPException.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.io.XPDirectory;
import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileSystemObject;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTBulkSubscriber;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTLogAnalysis;
import com.lansadex.server.IPTMyPages;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTScheduler;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.GlobalObjectManager;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.community.PTBulkSubscriber;
import com.lansadex.server.impl.community.PTCommunityManager;
import com.lansadex.server.impl.community.PTCommunityTemplateManager;
import com.lansadex.server.impl.community.PTGuestLoginManager;
import com.lansadex.server.impl.community.PTInvitationManager;
import com.lansadex.server.impl.community.PTMyPagesManager;
import com.lansadex.server.impl.community.PTPageManager;
import com.lansadex.server.impl.community.PTPageTemplateManager;
import com.lansadex.server.impl.community.PTSiteMapFolderManager;
import com.lansadex.server.impl.community.PTSubPortalManager;
import com.lansadex.server.impl.condition.PTExpressionManager;
import com.lansadex.server.impl.directory.PTCatalog;
import com.lansadex.server.impl.directory.PTCrawlerManager;
import com.lansadex.server.impl.directory.PTDataSourceManager;
import com.lansadex.server.impl.directory.PTDocumentTypeManager;
import com.lansadex.server.impl.directory.PTFilterManager;
import com.lansadex.server.impl.directory.PTTaxonomistManager;
import com.lansadex.server.impl.directory.accessors.PTAccessorRegistry;
import com.lansadex.server.impl.directory.providers.PTDataSourceProviderRegistry;
import com.lansadex.server.impl.jobs.PTExternalOperationManager;
import com.lansadex.server.impl.jobs.PTScheduler;
import com.lansadex.server.impl.portlet.PTGadgetBundleManager;
import com.lansadex.server.impl.portlet.PTGadgetManager;
import com.lansadex.server.impl.portlet.PTGadgetTemplateManager;
import com.lansadex.server.impl.properties.PTPropertyManager;
import com.lansadex.server.impl.search.PTFederatedPortalManager;
import com.lansadex.server.impl.search.PTSnapshotQueryManager;
import com.lansadex.server.impl.search.SearchFactory;
import com.lansadex.server.impl.search.legacy.LegacySearchRequest;
import com.lansadex.server.impl.search.providers.PTFederatedSearchProviderRegistry;
import com.lansadex.server.impl.users.PTAuthSourceManager;
import com.lansadex.server.impl.users.PTProfilePageManager;
import com.lansadex.server.impl.users.PTProfileSectionManager;
import com.lansadex.server.impl.users.PTProfileSourceManager;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.impl.users.PTUserGroupManager;
import com.lansadex.server.impl.users.PTUserManager;
import com.lansadex.server.impl.webservice.PTGadgetContentServerManager;
import com.lansadex.server.impl.webservice.PTUserInterfaceManager;
import com.lansadex.server.impl.webservice.PTWebServiceManager;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.IPTSearchFactory;

/**
 * Implements the session contract by delegating to the InternalSession it holds. The object is
 * unconnected when created and is connected at most once: the connect methods refuse to run when
 * the InternalSession field is already set.
 */
public class PTSession extends PTBase implements IInternalPTSession
{
    
	/**
	 * The one piece of per-session state. Every manager, catalog and setting read or written here
	 * goes through it. It is non-null exactly when IsConnected reports true. Connected sessions
	 * can share the same InternalSession, because Connect may take it from InternalSessionCache
	 * and CloneSession asks it for its own session object.
	 */
	private InternalSession m_InternalSession = null;
	
	/**
	 * Lazily created, process-wide session for user ID 2. It is built and read only inside the
	 * synchronized GetGuestReadOnlySession, and no code here ever resets it.
	 */
	private static PTSession GUEST_READONLY_SESSION = null;
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core,PTSession.class);
	
	/* IPTSession properties and methods */
	
	public void CreateSerializedPropertyBag(String strFileName, IXPPropertyBag bag)
    {
		try
		{
            // The target path is the directory from server config parameter 50, then the platform
            // path separator, then the caller's file name. GetSerializedPropertyBag and the
            // related readers scan this same directory, so a file written here under a name ending
            // in ".xml" is found by their default pattern. No connection check is made first; with
            // no InternalSession, the parameter read fails and the failure lands in the catch
            // below.
            final XPStringBuilder sbPath = new XPStringBuilder();
            // prepare the directory for the path string
            sbPath.Append((String)(m_InternalSession.GetServerConfigParameter(50)));
            sbPath.Append(XPFile.GetPathSeparator());
            
            // now append the filename
            sbPath.Append(strFileName);
            
            // now save the data to the file
            bag.SaveToFile(sbPath.ToString());
		}
		catch(Exception exc)
		{
	    	// Diagnostic text follows the same pattern in every method: the method name, then
	    	// name/value pairs for its arguments. The bag goes in as an object, and the file name
	    	// is passed through as given.
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.CreateSerializedPropertyBag","strFileName",strFileName,"bag",bag});

	    	logger.Warn(exc,message);
	    	
			// The original exception is kept as the cause, so whoever catches the XPException can
			// still reach the underlying I/O or save failure. This is the wrapping used by every
			// method in the class.
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Returns the nIndex-th file (counting from zero) in the serialized bag directory whose name
     * matches the pattern, loaded into a fresh property bag. It returns null if the directory is
     * missing, is not a directory, or has fewer matches than nIndex + 1. A negative nIndex never
     * equals the counter, so it also yields null.
     */
    public IXPPropertyBag GetSerializedPropertyBag(String strFileNamePattern, int nIndex)
    {
		try
		{
            // prepare the directory for the path string
            String strPath = (String)(m_InternalSession.GetServerConfigParameter(50));
            // The directory path is kept as a plain string because the matching file is later
            // loaded by joining this same string with a separator and the child's name.
            XPDirectory file = new XPDirectory(strPath);

            // The counter advances only for matching names, so the index is a position among
            // matches, not among all children.
            int nCount = 0;
            IXPPropertyBag pbagResult = null;
            // make sure that the file is really a directory
            if (file.Exists() && file.IsDirectory())
            {
                // default the filename pattern check if it hasn't been passed in
                if (null == strFileNamePattern || 0 == strFileNamePattern.length())
                    strFileNamePattern = "*.xml";

                // Indices follow the order in which GetChildren returns entries. The three readers
                // depend on that order staying the same between calls.
                XPFileSystemObject[] fileList = file.GetChildren();

                // match on the suffix after the last wildcard, e.g. '*abc*.xml'
                if (strFileNamePattern.indexOf('*') != -1)
                    strFileNamePattern = strFileNamePattern.substring(strFileNamePattern.lastIndexOf('*') + 1);
                // Example: the pattern "*abc*.xml" is cut to ".xml" after the last '*'. With
                // children a.xml, b.txt, c.xml and nIndex 1, a.xml sets the counter to 1, b.txt is
                // skipped, and c.xml is loaded. A pattern without '*', such as "r.xml", is used
                // whole, so "ar.xml" matches it as well.
                for (int i=0; i< fileList.length; i++)
                {
                    // Only the child's name is used; the full path is rebuilt below from strPath.
                    String strFilename = fileList[i].GetName();

                    // check if this is one of the files we should worry about
                    if (strFilename.endsWith(strFileNamePattern))
                    {
                        // check if this file is at the right index
                        if (nCount == nIndex)
                        {
                            // create a new property bag and return it
                            pbagResult = PortalObjectsFactory.CreatePropertyBag();
                            // The full path is built the same way as in
                            // CreateSerializedPropertyBag, so a bag saved under a given name can
                            // be read back here at its matching index.
                            pbagResult.LoadFromFile(strPath + XPFile.GetPathSeparator() + strFilename);
                            return pbagResult;
                        }

                        // Incrementing after the index test makes the first match index 0.
                        ++nCount;
                    }
                }
            }

            // Reached only when no match sat at nIndex, so pbagResult is still null here.
            return pbagResult;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSerializedPropertyBag","strFileNamePattern",strFileNamePattern, "nIndex", new Integer(nIndex)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Uses the same directory, default pattern, suffix cut and counting as
     * GetSerializedPropertyBag, but returns the matching file's bare name instead of loading it.
     * Callers can therefore look up a name and then load it by the same index. The result is null
     * for a missing directory or an index out of range.
     */
    public String GetSerializedPropertyBagName(String strFileNamePattern, int nIndex)
    {
		try
		{
            // prepare the directory for the path string
            String strPath = (String)(m_InternalSession.GetServerConfigParameter(50));
            XPDirectory file = new XPDirectory(strPath);

            int nCount = 0;
            String strResult = null;
            // make sure that the file is really a directory
            if (file.Exists() && file.IsDirectory())
            {
                // default the filename pattern check if it hasn't been passed in
                if (null == strFileNamePattern || strFileNamePattern.equals(""))
                    strFileNamePattern = "*.xml";

                XPFileSystemObject[] fileList = file.GetChildren();

                // match on the suffix after the last wildcard, e.g. '*abc*.xml'
                if (strFileNamePattern.indexOf('*') != -1)
                    strFileNamePattern = strFileNamePattern.substring(strFileNamePattern.lastIndexOf('*') + 1);
                for (int i= 0; i < fileList.length; i++)
                {
                    String strFilename = fileList[i].GetName();

                    // check if this is one of the files we should worry about
                    if (strFilename.endsWith(strFileNamePattern))
                    {
                        // check if this file is at the right index
                        if (nCount == nIndex)
                        {
                            // Only the child's name is returned, without the directory, so callers
                            // must not expect a usable full path from this.
                            strResult = strFilename;
                            return strResult;
                        }

                        ++nCount;
                    }
                }
            }

            // Still null here. The loop either returned early or found no match at nIndex.
            return strResult;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSerializedPropertyBagName","strFileNamePattern",strFileNamePattern, "nIndex", new Integer(nIndex)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Counts the names that the index-based readers above can reach. Any nIndex from 0 to this
     * count minus one selects a file, as long as the directory does not change between calls. A
     * missing directory gives 0, and a null or empty pattern counts names ending in ".xml".
     */
    public int GetNumberOfSerializedPropertyBags(String strFileNamePattern)
    {
		try
		{
            // prepare the directory for the path string
            String strPath = (String)(m_InternalSession.GetServerConfigParameter(50));
            XPDirectory file = new XPDirectory(strPath);

            int count = 0;
            // make sure that the file is really a directory
            if (file.Exists() && file.IsDirectory())
            {
                // default the filename pattern check if it hasn't been passed in
                if (null == strFileNamePattern || strFileNamePattern.equals(""))
                    strFileNamePattern = "*.xml";

                XPFileSystemObject[] fileList = file.GetChildren();

                // match on the suffix after the last wildcard, e.g. '*abc*.xml'
                if (strFileNamePattern.indexOf('*') != -1)
                    strFileNamePattern = strFileNamePattern.substring(strFileNamePattern.lastIndexOf('*') + 1);
                for (int i = 0; i < fileList.length; i++)
                {
                    // Same endsWith test on the suffix after the last '*' as in the two readers.
                    // Changing the matching here without changing them would make the count
                    // disagree with the indices they accept.
                    if (fileList[i].GetName().endsWith(strFileNamePattern))
                        count++;
                }
            }

            // With no matches, or when the path is not an existing directory, the count stays at
            // its initial 0.
            return count;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetNumberOfSerializedPropertyBags","strFileNamePattern",strFileNamePattern});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Needs no connected session; the bag comes straight from PortalObjectsFactory and starts with
     * no content loaded.
     */
    public IXPPropertyBag GetEmptyPropertyBag()
    {
		try
		{
            return PortalObjectsFactory.CreatePropertyBag();
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetEmptyPropertyBag"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Every call fails. The error from ThrowException is caught just below and wrapped like any
     * other failure.
     */
    public IPTLogAnalysis GetLogAnalysis()
    {
		try
		{
            // not supported
            throw ThrowException("Not implemented", -2147467263);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetLogAnalysis"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Connects by login name. It fails at once if this object already holds an InternalSession.
     * Otherwise it reuses a cached InternalSession for the same name, or builds and connects a new
     * one and offers it to the cache. Either way, InternalInit finishes the work, so after a
     * normal return the session is connected and localized strings are loaded.
     */
    public void Connect(String strUserName, String strPassword, Object SecurityProviderInfo)
    {
		try
		{
            // Fail if we are connected
            if (true == this.IsConnected())
            {
                throw ThrowException("Session is already connected as " + m_InternalSession.GetSessionInfo().GetCurrentUserName(), -2147205110);
            }

            // try & pick up this session
            InternalSession spIS = InternalSessionCache.GetInstance().LookupSession(strUserName);
            
            // A cache hit skips both the new InternalSession and its Connect call; the cached
            // instance goes straight to InternalInit.
            if (null == spIS)
            {
                spIS = new InternalSession();

                try {
                    // The name, password and security provider info are passed through unchanged;
                    // the remaining arguments are fixed for this path.
                    spIS.Connect(strUserName, strPassword, SecurityProviderInfo, null, true, true);
                 } catch (XPException e) {
                    // Only PTException instances carry the error code being checked. Any other
                    // XPException skips the fatal log but is still rethrown.
                    if (e instanceof PTException) {
                        PTException pte = (PTException) e;
                        // database errors
                        if (pte.GetErrorCode() == -2147204864 || pte.GetErrorCode() == -2147204863)
                           logger.Fatal("Cannot connect to the database!  Check your DSN settings and configuration files.");
                    }
                    // Rethrowing means a failed connection is never offered to the cache and
                    // InternalInit never runs. The outer catch then wraps this exception a second
                    // time.
                    throw e;
                 }

                // push this session into the session cache
                InternalSessionCache.GetInstance().CacheSessionIfAppropriate(strUserName, spIS);
            }


            // now finish initializing this PTSession object
            InternalInit(spIS); 	    	
	   }
	   catch(Exception exc)
	   {
	       	// The password is left out of the traced arguments; only the user name and the
	       	// security provider info appear in the logged message.
	       	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.Connect","strUserName",strUserName,"SecurityProviderInfo",SecurityProviderInfo});
	       	logger.Warn(exc,message);
	       	
		   throw XPException.GetInstance(message,exc);
	   } 
    }
    
    /**
     * Same flow as the name-based Connect, but the cache lookup and the caching are keyed by
     * numeric user ID rather than by name. GetGuestReadOnlySession uses this overload with ID 2
     * and no password or provider info.
     */
    public void Connect(int iUserID, String strPassword, Object SecurityProviderInfo)
    {
		try
		{
            // Fail if we are connected
            if (true == this.IsConnected())
            {
                // Unlike the name-based overload, this message goes through Global.ReplaceTokens.
                // The already-connected refusal uses the same error code in both overloads.
                throw ThrowException(Global.ReplaceTokens("Session is already connected as ", m_InternalSession.GetSessionInfo().GetCurrentUserName()), -2147205110);
            }

            // try & pick up this session
            InternalSession spIS = InternalSessionCache.GetInstance().LookupSession(iUserID);
            // On a miss, a new InternalSession is connected by ID. Only after that succeeds is it
            // handed to CacheSessionIfAppropriate, which decides whether to keep it.
            if (null == spIS)
            {
                spIS = new InternalSession();
                
                try {
                    spIS.Connect(iUserID, strPassword, SecurityProviderInfo, null, true, true);
                 } catch (XPException e) {
                    if (e instanceof PTException) {
                        PTException pte = (PTException) e;
                        // database errors
                        if (pte.GetErrorCode() == -2147204864 || pte.GetErrorCode() == -2147204863)
                           logger.Fatal("Cannot connect to the database!  Check your DSN settings and configuration files.");
                    }
                    throw e;
                 }

                // push this session into the session cache
                InternalSessionCache.GetInstance().CacheSessionIfAppropriate(iUserID, spIS);
            }
            
   	
            // now finish initializing this PTSession object
            InternalInit(spIS);  	    	
	   }
	   catch(Exception exc)
	   {
	       	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.Connect","iUserID",new Integer(iUserID),"SecurityProviderInfo",SecurityProviderInfo});
	       	logger.Warn(exc,message);
	       	
		   throw XPException.GetInstance(message,exc);
	   } 
    }
    
    /**
     * Every call fails. The error is reported as not implemented, and the security provider info
     * is traced.
     */
    public void ConnectAsCurrentUser(Object SecurityProviderInfo)
    {
		try
		{
            // not supported
            throw ThrowException("Not implemented", -2147467263);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.ConnectAsCurrentUser","SecurityProviderInfo",SecurityProviderInfo});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Opens the current user's own object through a new user manager. The ID comes from the
     * session info of the held InternalSession, and false is passed as the second argument to
     * Open.
     */
    public IPTUser GetUser()
    {
		try
		{
            this.CheckSessionConnected();

	        // GetUsers performs its own connection check, which repeats the one above. The cast to
	        // IPTUser relies on what the user manager returns for this ID.
	        IPTUser user = (IPTUser)this.GetUsers().Open(m_InternalSession.GetSessionInfo().GetCurrentUserID(), false);
        	return user;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetUser"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Like the other accessors below, this builds a new object over the shared InternalSession on
     * every call. Two calls give two independent catalogs that share the same underlying session.
     */
    public IPTCatalog GetCatalog()
    {
		try
		{
            this.CheckSessionConnected();

            PTCatalog pCat = new PTCatalog(m_InternalSession);
            
            return pCat;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetCatalog"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Each call returns a new scheduler. GetObjectManagers also uses this for class 256, reaching
     * the scheduled jobs through the scheduler's GetScheduledJobs.
     */
    public IPTScheduler GetScheduler()
    {
		try
		{
            this.CheckSessionConnected();

            IPTScheduler iSched = new PTScheduler(m_InternalSession);
            
            return iSched;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetScheduler"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * The manager getters from here on all follow the same rule: check the connection, construct a
     * manager over m_InternalSession, and return it without caching. GetObjectManagers routes
     * numeric class IDs to them.
     */
    public IPTObjectManager GetDataSources()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTDataSourceManager pPTObjMgr = new PTDataSourceManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetDataSources"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTObjectManager GetFilters()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTFilterManager pPTObjMgr = new PTFilterManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetFilters"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetProperties()
    {
		try
		{
            this.CheckSessionConnected();

            PTPropertyManager pPTObjMgr = new PTPropertyManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetProperties"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetCrawlers()
    {
		try
		{
            this.CheckSessionConnected();

            PTCrawlerManager pPTObjMgr = new PTCrawlerManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetCrawlers"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTObjectManager GetSavedSearches()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTSnapshotQueryManager pom = new PTSnapshotQueryManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSavedSearches"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTObjectManager GetDocumentTypes()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTDocumentTypeManager pom = new PTDocumentTypeManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetDocumentTypes"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetUsers()
    {
		try
		{
             this.CheckSessionConnected();

            PTUserManager pom = new PTUserManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetUsers"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetUserGroups()
    {
		try
		{
            this.CheckSessionConnected();

            PTUserGroupManager pom = new PTUserGroupManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetUserGroups"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTObjectManager GetAuthSources()
    {
		try
		{
            this.CheckSessionConnected();

            PTAuthSourceManager pom = new PTAuthSourceManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetAuthSources"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTObjectManager GetTaxonomists()
    {
		try
		{
             this.CheckSessionConnected();

            PTTaxonomistManager pPTObjMgr = new PTTaxonomistManager(m_InternalSession);         
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetTaxonomists"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetGadgets()
    {
		try
		{
             this.CheckSessionConnected();

            PTGadgetManager pPTObjMgr = new PTGadgetManager(m_InternalSession);            
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetGadgets"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Returns a search request of the legacy kind. Use GetSearchFactory to get the factory-based
     * entry point instead.
     */
    public IPTSearchRequest GetSearchRequest()
    {
		try
		{
             this.CheckSessionConnected();

             LegacySearchRequest pSearchRequest = new LegacySearchRequest(m_InternalSession);
            return pSearchRequest;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSearchRequest"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTSearchFactory GetSearchFactory()
    {
		try
		{
             this.CheckSessionConnected();

             SearchFactory pSearcher = new SearchFactory(m_InternalSession);
             return pSearcher;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSearchRequest"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Builds a fresh registry object for a known ID. IDs 5 and 6 are accepted but give null, so
     * callers must check for null. Any other unlisted ID is reported through ThrowException.
     */
    public Object OpenRegistry(int iRegistryID)
    {
		try
		{
            this.CheckSessionConnected();

            Object spRegistry = null;
            switch (iRegistryID)
            {
                case 2:
                    spRegistry = new PTDataSourceProviderRegistry(m_InternalSession);
                    break;
                case 3:
                    spRegistry = new PTAccessorRegistry(m_InternalSession);
                    break;
                case 5:
                // These IDs do not count as invalid. They leave spRegistry null, and null is what
                // the caller receives.
                case 6:
                    // no registry for these IDs
                    break;
                case 7:
                    // Unlike the other two registries, this one is built without the
                    // InternalSession.
                    spRegistry = new PTFederatedSearchProviderRegistry();
                    break;
                default:
                    // The default case is the only path that reports an invalid argument; cases 2,
                    // 3, 5, 6 and 7 all reach the return below.
                    ThrowException("PTSession.OpenRegistry(): Invalid registry ID.",-2147024809);
            }

            return spRegistry;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.OpenRegistry","iRegistryID",new Integer(iRegistryID)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * A new GlobalObjectManager is made for each call. The ID and the lock flag go straight to its
     * OpenGlobalObject, and its result is returned as is.
     */
    public Object OpenGlobalObject(int iObjectID, boolean bLockInitially)
    {
		try
		{
            this.CheckSessionConnected();

            GlobalObjectManager pOM = new GlobalObjectManager(m_InternalSession);
            return pOM.OpenGlobalObject(iObjectID, bLockInitially);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.OpenGlobalObject","iObjectID",new Integer(iObjectID),
	    		"bLockInitially",new Boolean(bLockInitially)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Dispatches a numeric object class to the matching typed getter above. Example: 35 gives
     * GetDataSources, which returns a new PTDataSourceManager. Each getter checks the connection
     * again and builds a fresh manager. To add a class, add a case here that calls its getter;
     * otherwise it falls to the default and fails.
     */
    public IPTObjectManager GetObjectManagers(int iObjectClass)
    {
		try
		{
             this.CheckSessionConnected();

             IPTObjectManager pManager;
             
            switch (iObjectClass)
            {
                case 35:
                    pManager = GetDataSources();
                    break;
                case 32:
                    pManager = GetFilters();
                    break;
                case 36:
                    pManager = GetProperties();
                    break;
                case 38:
                    pManager = GetCrawlers();
                    break;
                case 33:
                    pManager = GetSavedSearches();
                    break;
                case 256:
                    // Class 256 is the only one served indirectly: a scheduler is built first, and
                    // its scheduled jobs manager is returned.
                    pManager = GetScheduler().GetScheduledJobs();
                    break;
                case 37:
                    pManager = GetDocumentTypes();
                    break;
                case 1:
                    pManager = GetUsers();
                    break;
                case 2:
                    pManager = GetUserGroups();
                    break;
                case 3:
                    pManager = GetAuthSources();
                    break;
                case 42:
                    pManager = GetTaxonomists();
                    break;
                case 43:
                    pManager = GetGadgets();
                    break;
                case 8:
                    pManager = GetSubPortals();
                    break; 
                case 44:
                    pManager = GetInvitations();
                    break; 
                case 46:
                    pManager = GetFederatedPortals();
                    break; 
                case 512:
                    pManager = GetCommunities();
                    break;
                case 54:
                    pManager = GetCommunityTemplates();
                    break;
                case 53:
                    pManager = GetUserInterfaces();
                    break;
                case 514:
                    pManager = GetPages();
                    break;
                case 55:
                    pManager = GetGadgetBundles();
                    break;
                case 48:
                    pManager = GetGadgetContentServers();
                    break;
                case 47:
                    pManager = GetWebServices();
                    break;
                case 58:
                    pManager = GetExternalOperations();
                    break;
                case 59:
                    pManager = GetProfilePages();
                    break;
                case 60:
                    pManager = GetProfileSections();
                    break;  
                case 7:
                    pManager = GetProfileSources();
                    break; 
                case 515:
                    pManager = GetSiteMapFolders();
                    break; 
                case 56:
                    pManager = GetPageTemplates();
                    break; 
                case 61:
                    pManager = GetGadgetTemplates();
                    break; 
                case 519:
                    pManager = GetExpressions();
                    break; 
                case 520:
                    pManager = GetGuestLogins();
                    break; 
                default:
                    // The unsupported class number is written into the message, so the wrapped
                    // error names the value that was rejected.
                    throw ThrowException("PTSession.GetObjectManagers(): No object manager for this class (" + iObjectClass + ").", -2147024809);
            }

            return pManager;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetObjectManagers","iObjectClass",new Integer(iObjectClass)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Returns the machine name from GlobalSysInfo. The session's configuration is not read; the
     * name is only returned once the connection check passes.
     */
    public String GetServerName()
    {
		try
		{
            this.CheckSessionConnected();

            return GlobalSysInfo.GetMachineName();
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetServerName"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Every call fails; any server name passed in is only traced.
     */
    public void SetServerName(String strServerName)
    {
		try
		{
            // Deprecated
            throw ThrowException("Deprecated method. IPTSession.SetServerName is no longer supported.", -2147467263);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.SetServerName","strServerName",strServerName});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Settings 60 and 61 read server config parameters 43 and 44, converted with
     * XPConvert.ToInteger. SetSettings(int,int) writes those same parameters, so a value set there
     * reads back here. Setting 43 maps to the session's character set instead. Any other ID, for
     * example 44, falls through the switch to the error below.
     */
    public int GetSettingsAsInt(int iSetting)
    {
		try
		{
            switch (iSetting)
            {
                case 43:
                {
                    this.CheckSessionConnected();

                    return m_InternalSession.GetIntlCharSet();
                }

                case 60:
                {
                    this.CheckSessionConnected();

                    // The stored parameter is an Object. XPConvert.ToInteger converts it, and
                    // SetSettings stores it as an Integer.
                    return XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(43));
                }

                case 61:
                {
                    this.CheckSessionConnected();

                    return XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(44));
                }
            }
            
            // Reached only for IDs that no case handles, because every handled case returns from
            // inside its block.
            throw ThrowException("PTSession.GetSettingsAsInt(): Unknown session setting '" + XPConvert.ToString(iSetting) + "'.", -2147024809);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSettingsAsInt","iSetting",new Integer(iSetting)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Only setting 50 is served, and it needs no connection because nothing is read from the
     * session. Every other ID fails below.
     */
    public XPDateTime GetSettingsAsXPDateTime(int iSetting)
    {
		try
		{
            switch (iSetting)
            {
                case 50:
                {
                    // the current date and time
                    return new XPDateTime();
                }
            }
            
            throw ThrowException("PTSession.GetSettingsAsXPDateTime(): Unknown session setting'" + XPConvert.ToString(iSetting) + "'.", -2147024809);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSettingsAsXPDateTime","iSetting",new Integer(iSetting)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Settings 20 to 23 map one-to-one to server config parameters 1 to 4; for example, 22 returns
     * parameter 3. Setting 31 reads the relative document URL prefix, and 40 and 41 read the
     * session's locale and language. Settings 31, 40 and 41 can be changed through
     * SetSettings(int, String).
     */
    public String GetSettingsAsString(int iSetting)
    {
		try
		{
            switch (iSetting)
            {
                case 20:
                {
                    this.CheckSessionConnected();

                    // The parameter is cast to String. A value stored as another type fails here,
                    // and that failure is wrapped by the catch below.
                    return (String)m_InternalSession.GetServerConfigParameter(1);
                }
                
                case 21:
                {
                    this.CheckSessionConnected();

                    return (String)m_InternalSession.GetServerConfigParameter(2);
                }

                case 22:
                {
                    this.CheckSessionConnected();

                    return (String)m_InternalSession.GetServerConfigParameter(3);
                }

                case 23:
                {
                    this.CheckSessionConnected();

                    return (String)m_InternalSession.GetServerConfigParameter(4);
                }

                case 40:
                {
                    return m_InternalSession.GetIntlLocale();
                }
                
                case 41:
                {
                    return m_InternalSession.GetIntlLanguage();
                }

                case 31:
                {
                    this.CheckSessionConnected();

                    // Reads back whatever the last SetSettings(31, value) stored on the
                    // InternalSession.
                    return m_InternalSession.GetRelativeDocURLPrefix();
                }
            }
            
            throw ThrowException("PTSession.GetSettingsAsString(): Unknown session setting'" + XPConvert.ToString(iSetting) + "'.", -2147024809);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSettingsAsString","iSetting",new Integer(iSetting)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    

    /**
     * The switch has only a default, so every call fails whatever the ID. The date value is never
     * written into the trace.
     */
    public void SetSettings(int iSetting,XPDateTime dtValue)
    {
		try
		{
            switch (iSetting)
            {
                           
                default:
                    throw ThrowException("PTSession.SetSettings(): Setting not implemented", -2147467263);
            }
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.SetSettings","iSetting",new Integer(iSetting),"dtValue","[NOT TRACED]"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Writes setting 31 (document URL prefix), 40 (locale) or 41 (language) to the
     * InternalSession, after the connection check. Any other ID fails as not implemented. The
     * value is traced as "[NOT TRACED]" in the error message, although the debug lines for 40 and
     * 41 do log it.
     */
    public void SetSettings(int iSetting, String strValue)
    {
		try
		{
            switch (iSetting)
            {
                case 31:
                {
                    this.CheckSessionConnected();
                    // This change is made on the InternalSession, so every PTSession sharing that
                    // InternalSession sees the new prefix.
                    m_InternalSession.SetRelativeDocURLPrefix(strValue);
                }
                break;
                case 40:
                {
                    this.CheckSessionConnected();
                    logger.Debug("In PTSession::SetSettings, setting locale to {0}",strValue);
                    m_InternalSession.SetIntlLocale(strValue);
                }
                break;
                case 41:
                {
                    this.CheckSessionConnected();
                    logger.Debug("In PTSession::SetSettings, setting lang to {0}",strValue);
                    m_InternalSession.SetIntlLanguage(strValue);
                }
                break;                
                default:
                    throw ThrowException("PTSession.SetSettings(): Setting not implemented", -2147467263);
            }
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.SetSettings","iSetting",new Integer(iSetting),"strValue","[NOT TRACED]"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * The integer counterpart of GetSettingsAsInt. Setting 43 sets the character set, and 60 and
     * 61 store the value as an Integer in server config parameters 43 and 44. Any other ID fails.
     * Because the change is made on the shared InternalSession, later readers of those parameters
     * on it see the new value.
     */
    public void SetSettings(int iSetting,int iValue)
    {
		try
		{
            switch (iSetting)
            {
                case 43:
                {
                    this.CheckSessionConnected();
                    m_InternalSession.SetIntlCharSet(iValue);

                }
                break;
                case 60:
                {
                    this.CheckSessionConnected();
                    // Boxing the value as an Integer keeps it in the form that GetSettingsAsInt's
                    // XPConvert.ToInteger reads back.
                    m_InternalSession.SetServerConfigParameter(43, new Integer(iValue));
                }
                break;
                case 61:
                {
                    this.CheckSessionConnected();
                    m_InternalSession.SetServerConfigParameter(44, new Integer(iValue));
                }
                break;
                default:
                    throw ThrowException("PTSession.SetSettings(): Setting not implemented", -2147467263);
            }
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.SetSettings","iSetting",new Integer(iSetting),"iValue","[NOT TRACED]"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Members of group 1, checked through the group hierarchy, may impersonate anyone by name. Any
     * other caller must resolve the name to a user ID and hold an access level of at least 15 on
     * that user. Example: a level of 10 is below 15 and is denied. Once the checks pass, the
     * InternalSession performs the impersonation and returns the new session.
     */
    public IPTSession ImpersonateUser(String strUsername)
    {
		try
		{
            IPTSession pRetVal = null;

            this.CheckSessionConnected();

            // First check to see if the current user is an admin, if not
            // check that this user has admin access on the user being impersonated
            if (false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
            {
                // The name lookup ignores case, so "Bob" and "bob" resolve to the same row.
                IPTQueryResult spQuery = PTUser.CaseInsensitiveNameQuery(strUsername, this);
                if (spQuery.RowCount() < 1)
                    ThrowException("PTSession.ImpersonateUser(): Invalid user name.", -2147024809);

                // The user ID is read from row 0, column 1 of the query result. If several rows
                // match, only the first one is used.
                int nUserID = spQuery.ItemAsInt(0, 1);

                PTUserManager userManager = new PTUserManager(m_InternalSession);
                // The access level is checked against the target user's object, not against the
                // target's group membership.
                int nAccessLevel = userManager.CheckUserAccessToSingleObject(m_InternalSession, nUserID);
                // The check is a strict less-than, so exactly 15 is enough to continue.
                if (nAccessLevel < 15)
                    ThrowException("PTSession.ImpersonateUser(): Access denied- The current user does not have admin access on the user to impersonate the user.", -2147024891);
            }

            // Ok, the user can impersonate
            pRetVal = m_InternalSession.ImpersonateUser(strUsername);

            // The result is whatever InternalSession.ImpersonateUser returned for the name. This
            // PTSession keeps its own InternalSession unchanged.
            return pRetVal;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.ImpersonateUser","strUsername",strUsername});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Same rules as the name-based overload, except that the ID is checked directly, with no name
     * query. An ID that does not exist is left for the access check and
     * InternalSession.ImpersonateUser to handle.
     */
    public IPTSession ImpersonateUser(int iUserID)
    {
		try
		{
            IPTSession pRetVal = null;

            this.CheckSessionConnected();

            // First check to see if the current user is an admin, if not
            // check that this user has admin access on the user being impersonated
            if (false == PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
            {
                PTUserManager userManager = new PTUserManager(m_InternalSession);
                int nAccessLevel = userManager.CheckUserAccessToSingleObject(m_InternalSession, iUserID);
                if (nAccessLevel < 15)
                    ThrowException("PTSession.ImpersonateUser(): Access denied- The current user does not have admin access on the user to impersonate the user.", -2147024891);
            }

            // Ok, the user can impersonate
            pRetVal = m_InternalSession.ImpersonateUser(iUserID);

            return pRetVal;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.ImpersonateUser","iUserID",new Integer(iUserID)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Returns the session info object held by the InternalSession. Other members here read the
     * current user's ID and name from it.
     */
    public IPTSessionInfo GetSessionInfo()
    {
		try
		{
            this.CheckSessionConnected();

            return m_InternalSession.GetSessionInfo();
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSessionInfo"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * A session counts as connected exactly when the InternalSession field is set. The connect
     * methods test this to refuse a second connect, and CheckSessionConnected tests it to guard
     * the accessors.
     */
    private boolean IsConnected()
    {
        return (null != m_InternalSession);
    }
    
    public String GetVersion()
    {
        return "6.50.000";
    }
        
    /**
     * Needs no connection; the date comes from GlobalSysInfo and is returned as given.
     */
    public XPDateTime GetBuildDate()
    {
		try
		{
            XPDateTime xpdt = GlobalSysInfo.GetBuildDate();
            
            return xpdt;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetBuildDate"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    /**
     * Neither CreateObject overload creates anything: each fails on every call, and the class
     * identifier is only traced.
     */
    public Object CreateObject(String strClassID)
    {
		try
		{
             // don't support this for now
            throw ThrowException("Not implemented", -2147467263);

		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.CreateObject","strClassID",strClassID});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public Object CreateObject(int iClassID)
    {
		try
		{
             // don't support this for now
            throw ThrowException("Not implemented", -2147467263);

		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.CreateObject","iClassID",new Integer(iClassID)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Both passwords go to PTUser.ChangePassword together with the held InternalSession. The trace
     * array below leaves both of them out.
     */
    public void ChangePassword(String strOldPassword, String strNewPassword)
    {
		try
		{
            this.CheckSessionConnected();
            
            PTUser.ChangePassword(m_InternalSession, strOldPassword, strNewPassword);

		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.ChangePassword"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetCommunities() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTCommunityManager pPTObjMgr = new PTCommunityManager(m_InternalSession);            
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetCommunities"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetInvitations() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTInvitationManager pPTObjMgr = new PTInvitationManager(m_InternalSession);            
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetInvitations"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetGadgetContentServers()
    {
		try
		{
            this.CheckSessionConnected();

            PTGadgetContentServerManager pPTObjMgr = new PTGadgetContentServerManager(m_InternalSession);            
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetGadgetContentServers"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetFederatedPortals()
    {
		try
		{
            this.CheckSessionConnected();

            PTFederatedPortalManager om = new PTFederatedPortalManager(m_InternalSession);
            return om;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetFederatedPortals"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }
    
    public IPTStates GetStates()
    {
		try
		{
            this.CheckSessionConnected();

            return (m_InternalSession.GetStates());
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetStates"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    /**
     * Opens the current user's personal pages object by user ID through a new PTMyPagesManager. It
     * uses this.GetSessionInfo(), which repeats the connection check, and casts the result to
     * IPTMyPages.
     */
    public IPTMyPages GetMyPages()
    {
		try
		{
            this.CheckSessionConnected();

            return ((IPTMyPages)(new PTMyPagesManager(m_InternalSession).Open(this.GetSessionInfo().GetCurrentUserID(), false)));
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetMyPages"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

	/**
	 * Delegates to PTUser. Only the security provider info is traced; the real password and the
	 * new numeric password are left out of the error message.
	 */
	public void ChangeNumericPassword(String strRealPassword, String strNewNumericPassword, Object SecurityProviderInfo)
    {
		try
		{
		    this.CheckSessionConnected();

            PTUser.ChangeNumericPassword(m_InternalSession, strRealPassword, strNewNumericPassword, SecurityProviderInfo);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.ChangeNumericPassword","SecurityProviderInfo",SecurityProviderInfo});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public void ChangeNumericUserName(String strNewNumericUserName)
    {
		try
		{
            this.CheckSessionConnected();

            PTUser.ChangeNumericUserName(m_InternalSession, strNewNumericUserName);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.ChangeNumericUserName","strNewNumericUserName",strNewNumericUserName});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    /**
     * Connects using a numeric name and a numeric password. Both are checked by
     * PTUser.ValidateNumericString before any InternalSession exists, so a bad value fails without
     * touching the connection. Unlike Connect, this path neither reads nor fills
     * InternalSessionCache.
     */
    public void NumericConnect(String strNumericUserName, String strNumericPassword, Object SecurityProviderInfo)
    {
		try
		{
            if (IsConnected()) // can't call this twice
                ThrowException("PTSession.NumericConnect(): Session already connected.", -2147205110);

            // See if the passed in name and password could be valid numeric ID and password
            PTUser.ValidateNumericString(strNumericUserName);
            PTUser.ValidateNumericString(strNumericPassword);

            // A new InternalSession is always built here; it is never shared through the cache.
            InternalSession pIS = new InternalSession();
            pIS.NumericConnect(strNumericUserName, strNumericPassword, SecurityProviderInfo); // connect as usual

           
            // Reached only after NumericConnect on the InternalSession succeeds, so a failed login
            // leaves this object unconnected and able to try again.
            InternalInit(pIS);

		}
		catch(Exception exc)
		{
	    	// The numeric password is left out of the trace; only the numeric name and the
	    	// provider info appear.
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.NumericConnect","strNumericUserName",strNumericUserName,"SecurityProviderInfo",SecurityProviderInfo});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetUserInterfaces() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTUserInterfaceManager pPTObjMgr = new PTUserInterfaceManager(m_InternalSession);            
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetUserInterfaces"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTUserInfo GetUserInfo()
    {
		try
		{
             this.CheckSessionConnected();

            return (m_InternalSession.GetUserInfo());
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetUserInfo"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTAdminCatalog GetAdminCatalog()
    {
		try
		{
            this.CheckSessionConnected();
            return new PTAdminCatalog(m_InternalSession);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetAdminCatalog"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetCommunityTemplates() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTCommunityTemplateManager pPTObjMgr = new PTCommunityTemplateManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetCommunityTemplates"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetGadgetBundles()
    {
		try
		{
             this.CheckSessionConnected();

            PTGadgetBundleManager pPTObjMgr = new PTGadgetBundleManager(m_InternalSession);   
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetGadgetBundles"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetPages() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTPageManager pPTObjMgr = new PTPageManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetPages"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetPageTemplates() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTPageTemplateManager pPTObjMgr = new PTPageTemplateManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetPageTemplates"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetGadgetTemplates() 
    {
		try
		{
            this.CheckSessionConnected();
          
            PTGadgetTemplateManager pPTObjMgr = new PTGadgetTemplateManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetGadgetTemplates"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }
    
    public IPTObjectManager GetSiteMapFolders() 
    {
		try
		{
            this.CheckSessionConnected();

            PTSiteMapFolderManager pPTObjMgr = new PTSiteMapFolderManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSiteMapFolders"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

	/**
	 * Connects a fresh object from a token string instead of credentials. Like NumericConnect, it
	 * always builds a new InternalSession and bypasses the cache. It refuses to run on an already
	 * connected object.
	 */
	public void Reconnect(String strToken)
    {
		try
		{
            if (IsConnected()) // can't call this twice
                ThrowException("PTSession.Reconnect(): Session already connected.", -2147205110);

            InternalSession pIS = new InternalSession();
            // If InternalSession.Reconnect fails, InternalInit is skipped and this object stays
            // unconnected.
            pIS.Reconnect(strToken);

            InternalInit(pIS);

		}
		catch(Exception exc)
		{
	    	// The token is traced as "[NOT TRACED]", so it never reaches the warning log.
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.Reconnect","strToken","[NOT TRACED]"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }
    
    /**
     * Passes the lifetime in minutes straight to the InternalSession, which produces the token
     * string returned to the caller.
     */
    public  String GetToken(int iLifeTimeMinutes)
    {
		try
		{
            this.CheckSessionConnected();

            return m_InternalSession.GetToken(iLifeTimeMinutes);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetToken","iLifeTimeMinutes",new Integer(iLifeTimeMinutes)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    /**
     * Every call fails; the job ID and the flag are only traced.
     */
    public void MonitorSuspendResumeScheduleForJob(int JobID, boolean bStartMonitor)
    {
		try
		{
            throw ThrowException("Not implemented", -2147467263);
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.MonitorSuspendResumeScheduleForJob","JobID",new Integer(JobID),"bStartMonitor",new Boolean(bStartMonitor)});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetWebServices() 
    {
		try
		{
            this.CheckSessionConnected();
            
            PTWebServiceManager pPTObjMgr = new PTWebServiceManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetWebServices"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetExternalOperations()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTExternalOperationManager pPTObjMgr = new PTExternalOperationManager(m_InternalSession);
            return pPTObjMgr;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetExternalOperations"});
	    	logger.Warn(exc,message);	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetProfilePages()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTProfilePageManager pom = new PTProfilePageManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetProfilePages"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		} 
    }

    public IPTObjectManager GetProfileSections()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTProfileSectionManager pom = new PTProfileSectionManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetProfileSections"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetProfileSources()
    {
		try
		{
            this.CheckSessionConnected();

            PTProfileSourceManager pom = new PTProfileSourceManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetProfileSources"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetSubPortals()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTSubPortalManager pom = new PTSubPortalManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSubPortals"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }
    
    public IPTObjectManager GetExpressions()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTExpressionManager pom = new PTExpressionManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetExpressions"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    /**
     * Each call returns a new bulk subscriber bound to the shared InternalSession.
     */
    public IPTBulkSubscriber GetBulkSubscriber()
    {
		try
		{
            this.CheckSessionConnected();
            
            PTBulkSubscriber pBS = new PTBulkSubscriber(m_InternalSession);
            return pBS;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetBulkSubscriber"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }
    
    /**
     * Returns the HTTP user session that the InternalSession holds, after the connection check.
     */
    public IOKHttpSession GetHttpUserSession() 
    {
		try
		{
            this.CheckSessionConnected();
            
            return m_InternalSession.GetHttpUserSession();
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetHttpUserSession"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    public IPTObjectManager GetGuestLogins()
    {
		try
		{
            this.CheckSessionConnected();

            PTGuestLoginManager pom = new PTGuestLoginManager(m_InternalSession);
            return pom;
		}
		catch(Exception exc)
		{
	    	String message = Global.DescribeFuncForError(exc,new Object[]{"PTSession.GetSubPortals"});
	    	logger.Warn(exc,message);
	    	
			throw com.lansadex.openfoundation.util.XPException.GetInstance(message,exc);
		}
    }

    /**
     * Returns one guest session shared by every caller in the process. Because the method is
     * static and synchronized, only one thread can build it. If Connect throws, the field stays
     * null and the next call tries again.
     */
    public static synchronized PTSession GetGuestReadOnlySession()
    {
        if (null == GUEST_READONLY_SESSION)
        {
            PTSession session = new  PTSession();
            // connect as the guest user (ID 2)
            session.Connect(2, null, null);
            // The field is assigned only after Connect returns, so other callers never receive an
            // unconnected session.
            GUEST_READONLY_SESSION = session;
        }
        
        return GUEST_READONLY_SESSION;
    }
    
    /**
     * For a connected object, asks the InternalSession for a clone and returns the session object
     * of that clone. For an unconnected object, it returns a new unconnected PTSession instead, so
     * the caller must still connect it.
     */
    public IPTSession CloneSession()
    {
        // Use the actual internal session if we have one
        if (GetInternalSession() != null)
        {
            InternalSession pInternalSessionClone = GetInternalSession().CloneInternalSession();
            return pInternalSessionClone.GetSession();
        }
        
        // Nothing is copied in this branch; the result is a new PTSession whose InternalSession
        // field is null.
        return new PTSession();
    }
    
    /**
     * Guard used by almost every accessor. A null InternalSession is reported through
     * ThrowException with the "not connected" code, and the caller's catch then wraps it.
     */
    private void CheckSessionConnected()
    {
        if (!IsConnected())
            this.ThrowException("Session not connected.", -2147205111);

    }    
    
    /**
     * Binds this object to the given InternalSession and loads the localized strings for it if
     * they are not loaded yet. Every connect path reaches this method through InternalInit. Since
     * it is public, code outside this class can also attach an InternalSession directly.
     */
    public void Init(InternalSession internalSession)
    {
    	m_InternalSession = internalSession;
    	
    	// Load localized strings for this broker.
    	PTLocalizedStrings.g_cacheLocalizedStrings.LoadIfNeeded(m_InternalSession);
    }  
    
    /**
     * Shared last step of Connect, NumericConnect and Reconnect. It attaches the session through
     * Init, then logs the login name of the current user at info level.
     */
    private void InternalInit(InternalSession spInternalSession)
	{
        Init(spInternalSession);

        logger.Info("Connected as user \"{0}\"", spInternalSession.GetSessionInfo().GetCurrentUserLoginName());
    }

    /**
     * Returns the held InternalSession, or null before any connect. CloneSession uses this to
     * decide which branch to take.
     */
    public InternalSession GetInternalSession()
    {
    	return m_InternalSession;
    }
	
	
		
}
