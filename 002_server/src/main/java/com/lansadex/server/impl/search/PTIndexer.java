package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.internationalization.XPTimeZone;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPIllegalArgumentException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.exceptions.OpenSearchConvertException;
import com.lansadex.openkernel.exceptions.OpenSearchException;
import com.lansadex.openkernel.exceptions.OpenSearchTokenizerException;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchConnection;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchDocSet;
import com.lansadex.openkernel.search.ISearchIndexRequest;
import com.lansadex.openkernel.search.ISearchIndexResponse;
import com.lansadex.openkernel.search.ISearchPooledConnectionFactory;
import com.lansadex.openkernel.search.ISearchProfileQuery;
import com.lansadex.openkernel.search.ISearchProfileResponse;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchQueryRequest;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openkernel.search.ISearchTransactionID;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTAuthSource;
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTCrawler;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTFederatedPortal;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTProfileSource;
import com.lansadex.server.IPTPropertyFilterClauses;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.IPTPropertyFilterStatement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.search.spi.PTSEventDispatcher;
import com.lansadex.server.impl.search.spi.PTSIndexEvent;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.admin.IPTSAdmin;

/**
 * Builds search documents for admin objects, folders and cards into pending doc sets that
 * CommitAll sends. It also profiles queued cards against loaded queries. The doc sets, modified
 * portlets and profile results belong to one instance.
 */
public class PTIndexer extends PTBase implements IPTIndexer {

	public final static String ABSTRACT_TYPE_DOCUMENT = "DOCUMENT";
	public final static String ABSTRACT_TYPE_CONTAINER = "CONTAINER";
	public final static String ABSTRACT_TYPE_OTHER ="OTHER";

	// reference to the OK search service (service locator pattern)
	private ISearchService _search;

	// Local InternalSession for session object
	InternalSession m_InternalSession;

	private String m_strLanguage;

	/**
	 * Read from configuration parameter 33, and 0 when that is not set.
	 */
	private int m_numSummaryTokens;
	
	/**
	 * Documents wait here until CommitAll sends them. CommitAsProfiled consumes m_insertDocSet
	 * instead.
	 */
	private ISearchDocSet m_insertDocSet;
	private ISearchDocSet m_updateDocSet;
	private ISearchDocSet m_updateAddAllDocSet;
	private ISearchDocSet m_deleteDocSet;
	private ISearchProfileQuery m_profileQuery;
	private ISearchProfileResponse m_profileResults;

	/**
	 * The next query ID that LoadQuery hands out.
	 */
	private int m_profileQueryCounter;
	
	/**
	 * Keys are IDs of portlets whose content items need new ACLs and communities at commit. Values
	 * are always null.
	 */
	private IXPDictionary m_modifiedPortlets;

	// Current Time zone, used when we add Date fields to Docs
	XPTimeZone m_xpTimeZone;
	
	// Most recent transactionID
	protected static ISearchTransactionID lastSearchTransactionID = null;
	// Lock to control access to most recent transactionID
	private static Object transactionIDLock = new Object();
	
	/**
	 * A failover factory holding the single configured search server.
	 */
	ISearchPooledConnectionFactory connectionFactory;	
	
	/**
	 * Object IDs from this value upward are left out of the numeric PT51 field and its PT51t token
	 * copy, but they still get their "class.object" document ID. For example, 8388607 gets PT51
	 * and 8388608 does not.
	 */
	public final static int MAX_OBJECT_ID_TO_INDEX = 8388608;	
	
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTIndexer.class);
    
    
    private final static PTSEventDispatcher eventDispatcher = PTSEventDispatcher.getInstance();
    	
	public static ISearchTransactionID getLastSearchTransactionID(){
		return(lastSearchTransactionID);
	}
	
	/**
	 * The field and its lock are static, so every PTIndexer in the process feeds one shared
	 * maximum. waitForAllIndexRequestsToComplete waits on that value, not on this instance's own
	 * requests.
	 */
	private void setLastSearchTransactionID(ISearchTransactionID trID){
		//don't update unless trID is valid and 
		//is not older than the current maximum.
		synchronized (transactionIDLock) {
			if(trID != null){
				// A compareTo result below 1 means the stored ID is older than or equal to trID,
				// so the newest transaction ID always wins. A response that arrives late with an
				// older ID never moves the maximum back.
				if(lastSearchTransactionID == null || lastSearchTransactionID.compareTo(trID) < 1){
					lastSearchTransactionID = trID;
				}
			}
		}
	}

	/**
	 * Constructor: ALWAYS takes an InternalSession object 
	 * 
	 * @param internalSession
	 */
	public PTIndexer(InternalSession internalSession) {
		super();

		logger.Debug( "PTIndexer.ctor : Creating a PTIndexer object");

		_search = InternalSession.GetSearchService();

		if (_search == null) {
			ThrowException(
					"OpenKernelSearch service not initialized.",
					-2147204351);
		}
		if (null == internalSession) {
			throw ThrowException(
					"InternalSession needed to retrieve Search Server configuration info from database is null",
					-2147204351);
		}

		// Create the document sets we will be using for the requests
		m_InternalSession = internalSession;
		m_insertDocSet = _search.CreateDocSet();
		m_updateDocSet = _search.CreateDocSet();
		m_updateAddAllDocSet = _search.CreateDocSet();
		m_deleteDocSet = _search.CreateDocSet();
		m_modifiedPortlets = new XPHashtable();

		// Parameters 79 and 80 supply the host and port. A missing or blank host, or port 0,
		// aborts construction below.
		String indexHost = (String)internalSession.GetServerConfigParameter(79);
		int indexPort = PTSearchHelper.GetServerConfigParameterAsInt(internalSession, 80, 0);
		m_strLanguage = (String)internalSession.GetServerConfigParameter(39);
		m_strLanguage = Global.TrimLanguage(m_strLanguage);
		logger.Info( "PTIndexer.ctor() : Initially using server default language {0}, this may be overridden later",
				m_strLanguage);

		// Summary size
		m_numSummaryTokens = PTSearchHelper.GetServerConfigParameterAsInt(internalSession, 33, 0);

		// Get the maximum number of bytes of external content we'll index
		int maxNumEncodedBytes = PTSearchHelper.GetServerConfigParameterAsInt(internalSession, 37, 0);
		// Any non-positive configured limit falls back to 1000000 bytes with a job log warning
		// instead of failing.
		if ( 0 < maxNumEncodedBytes) {
			String msg = "PTIndexer.ctor : Indexing will extract at most " + maxNumEncodedBytes + " encoded bytes of text from each document.";
			logger.Info(msg);
			m_InternalSession.JobLogMsg(0, msg);
		} else {
			// Default to 1M encoded bytes
			maxNumEncodedBytes = 1000000;
			String msg = "PTIndexer.ctor : Unable to access the 'maximum number of bytes in an encoded document' value in the Server Configuration. Using default value of "
				         + maxNumEncodedBytes + " bytes.";
			logger.Warn(msg);
			m_InternalSession.JobLogMsg(1, msg);
		}
		_search.SetMaxExternalFieldBytes(maxNumEncodedBytes);

		// Establish connection
		if (indexPort != 0 && indexHost != null
				&& indexHost.trim().length() != 0) {

			logger.Debug("PTIndexer.ctor : indexHost = {0}", indexHost);
			logger.Debug("PTIndexer.ctor : indexPort = {0}", indexPort);

			try {
				// Only one server is added to the failover factory, and every later request takes
				// its connection from this factory.
				connectionFactory = _search.GetClusterFailoverConFactory();
				connectionFactory.AddServer(indexHost, indexPort);
				InitializeProfiler();
				logger.Info("PTIndexer.ctor created connection and initialized profiler");
			} catch (OpenSearchException ose) {
				// Errors are logged and rethrown unchanged, so construction fails.
				logger.Error("PTIndexer.ctor OpenSearchException while establishing connection {0}", ose.GetMessage());
				throw ose;
			} catch (XPException xpe) {
				logger.Error("PTIndexer.ctor XPException while establishing connection {0}", xpe.GetMessage());
				throw xpe;
			}
		} else {
			throw ThrowException(
					"Could not retrieve Search Server host and port information from database",
					-2147204351);
		}

		// Created once per indexer. It is used for date properties other than created and
		// modified.
		m_xpTimeZone = new XPTimeZone();
		
		logger.Debug("PTIndexer.ctor : Successfully created a PTIndexer object.");
	}

	private ISearchConnection getConnection(){
		return(connectionFactory.GetConnection());
	}
	
	public Object GetSettings(int lSettingID) {
		try {
			
			Object v = null;
	
			switch (lSettingID) {
			// Only setting 5, the indexing language, is readable. Any other ID returns null.
			case 5: // Assume single locale for now
				v = m_strLanguage;
				break;
			default:
				break;
			}
			return v;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.GetSettings", 
				"lSettingID", new Integer(lSettingID)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}

	}
	
	public void SetSettings(int lSettingID, Object vValue) {
		try {
		
			Object v = vValue;
	
			switch (lSettingID) {
	
			case 5:
				m_strLanguage = (String) v;
				m_strLanguage = Global.TrimLanguage(m_strLanguage);
				// A language that is empty after trimming is still stored and only logged. Objects
				// without their own language then fall back to it.
				if (m_strLanguage.length() > 0) {
					logger.Info("PTIndexer Locale Override set: {0}",
						m_strLanguage);
				} else {
					logger.Warn("PTIndexer::put_Settings Empty locale passed in");
				}
					
				break;
	
			case 7:
				// Setting 7 discards the cached property map and this session's searchable
				// property cache.
				PortalCollection.dirtyPropertyMap();
				m_InternalSession.GetSession().GetSessionInfo().ClearSearchablePropertyCache();
				break;
				
			case 8:
				// Setting 8 acts only for a non-zero value, and then just marks the query
				// connection parameters dirty.
				if (XPConvert.ToInteger(v) != 0){
					logger.Info("PTIndexer::put_Settings Connection parameters will be updated!");
				    SQueryRequest.DirtySearchServerConnectionParameters();
				}
			    break;

	
			default:
				logger.Warn("PTIndexer::put_Settings Unknown setting id passed in : "
						+ lSettingID);
				;
			}
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.SetSettings", 
				"lSettingID", new Integer(lSettingID),
				"vValue", vValue});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Retrieve status object from the search server. Connection errors are
	 * reported in the CONNECTSTATUS entry of the returned bag.
	 * 
	 * @return IXPPropertyBag
	 */
	public IXPPropertyBag RetrieveStatus() {
		try {
		
			IXPPropertyBag statusBag = PortalObjectsFactory
					.CreatePropertyBag();
	
			// Connection failures are written to CONNECTSTATUS instead of being thrown, so callers
			// normally get a bag back.
			try {
				PTSearchHelper.InternalRetrieveStatus(statusBag, getConnection(), _search);		
				statusBag.Write("CONNECTSTATUS", "OK");
			}
			catch (XPException ptE) {
				statusBag
						.Write("CONNECTSTATUS", "Error: " + ptE.GetMessage());
			} catch (Exception e) {
				statusBag
						.Write("CONNECTSTATUS", "Error: " + PTSearchHelper.MakeExceptionMessage(e));
			}
	
			return statusBag;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.RetrieveStatus"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		} 
	}
	
	/**
	 * Add a searchable field (recognized by query parser, convenience function).
	 * 
	 * @param doc
	 * @param fieldName
	 * @param fieldValue
	 * @param language
	 * @throws OpenSearchException
	 */
	protected void addSearchableField(ISearchDoc doc,
			String fieldName, String fieldValue, String language)  {
		// A null value adds nothing, while an empty string still adds the field.
		if (null == fieldValue) {
			return;
		}
		doc.AddTokens(fieldName, fieldValue, language);
	}
	
	protected void addSearchablePhrase(ISearchDoc doc,
			String fieldName, String fieldValue, String language) {
		if (fieldValue == null) {
			return;
		}
		// The first call creates the phrase field and later calls with the same name append to it,
		// so repeated values build one phrase field.
		if (!doc.FieldExists(fieldName)) {
			doc.AddPhrase(fieldName, fieldValue, language);
		} else {
			doc.AppendPhrase(fieldName, fieldValue);
		}
	}

	/**
	 * Add an externally stored text file as a field -- this is the only way to
	 * index "full-text" collections
	 * 
	 * @param doc
	 * @param fieldName
	 * @param pathName
	 * @throws OpenSearchException
	 */
	protected void addSearchableFulltext(ISearchDoc doc,
			String fieldName, String pathName, String language) {
		// A null path adds nothing, so no full text is extracted.
		if (pathName == null) {
			return;
		}
		doc.AddExternalTokens(fieldName, pathName, language);
	}

	/**
	 * Add a numeric field (float) to the document
	 * 
	 * @param doc
	 * @param fieldName
	 * @param fieldValue
	 * @throws OpenSearchException
	 */
	protected void addSearchableField(ISearchDoc doc,
			String fieldName, float fieldValue) {
		doc.SetFloatNumericField(fieldName, fieldValue);
	}

	/**
	 * Add an integer field (int32) to the document
	 * 
	 * @param doc
	 * @param fieldName
	 * @param fieldValue
	 * @throws OpenSearchException
	 */
	protected void addSearchableField(ISearchDoc doc,
			String fieldName, int fieldValue) {
		doc.SetInt32NumericField(fieldName, fieldValue);
		// also add the value as tokens, in a field named with a "t" suffix
		String val = XPConvert.ToString (fieldValue);
	    // Field PT51 with value 42 gets the numeric value 42 plus the token "42" in a field named
	    // PT51t.
	    doc.AddTokens(fieldName + "t", val);
	}

	/**
	 * Add a numeric field as a date
	 * 
	 * @param doc
	 * @param fieldName
	 * @param xpDate
	 * @param timeZone
	 * @throws OpenSearchException
	 */
	protected void addSearchableField(ISearchDoc doc,
			String fieldName, XPDateTime xpDate, XPTimeZone timeZone) {
		// dates are stored with minute granularity
		float searchDate = PTSearchHelper.XPDateTimeToMilleniumMinutes(xpDate, timeZone);
		doc.SetFloatNumericField(fieldName, searchDate);
	}

	/**
	 * Add administrative (user,user group,community,server entity, etc.) object
	 * to the index, including the canonical business logic of its type.
	 * 
	 * @param nClassID ID of the class this object represents
	 * @param nObjectID Object ID of the object to index
	 * @throws XPException
	 */
	public void IndexAdminObject(int nClassID, int nObjectID) {
    try {
      logger.Info( "PTIndexer.IndexAdminObject ****** ADDING object {0} classid {1} *******", nObjectID, nClassID);
      
      //Validate class ID, and determine its searchable type string (if the ID is bogus/unsearchable, this is null or empty) 
      String strTypeName = PTSearchHelper.TypeStringFromClassID(nClassID);
      if ( (null == strTypeName) || (0 == strTypeName.trim().length())) {
      	String msg = "PTIndexer.IndexAdminObject : Unsearchable CLASSID " + nClassID + " passed in";
        throw ThrowException(msg, -2147204351);
      }
            
      // Admin folders are opened in the class specific code below; every other object is opened
      // through its object manager afterwards.
      IPTObject ptObject = null;
      int nFolderID = 0;
      IPTAdminFolder ptFolder = null;      
      String strAbstractType = ABSTRACT_TYPE_OTHER;
      
      // Build whatever extra details we may want to add for various classes of object.
      XPStringBuilder sbLinkedCommunities = null;
      try {        
      // Do class specific (hand crafted) searchable property code
      switch (nClassID)
      {
      case 512:
        //Retrieve all communities linked to this community
        sbLinkedCommunities = GetLinkedCommunities(m_InternalSession, nClassID, nObjectID);
        logger.Info("PTIndexer::IndexAdminObject : Linked Communities for community {0} = <{1}>", nObjectID, sbLinkedCommunities.ToString());
        break;
      case 1:
        sbLinkedCommunities = GetLinkedCommunities(m_InternalSession, nClassID, nObjectID);
        logger.Debug( "PTIndexer.IndexAdminObject: LinkedCommunities for user " + nObjectID + " = <" + 
        	sbLinkedCommunities.ToString() + ">");
        //we need to add the linked communities, myCommunities to the same field, community
        sbLinkedCommunities.Append(GetMyCommunities(m_InternalSession, nObjectID));
        break;
      case 20:
        // Admin folders are indexed under their parent folder
    	ptObject = m_InternalSession.GetSession().GetAdminCatalog().OpenAdminFolder(nObjectID, false);
        if (null == ptObject) {
          throw ThrowException(
          		"PTIndexer.IndexAdminObject : Admin catalog returned null from attempt to open admin folder " + nObjectID,
          		-2147204351);
        }
        // For an admin folder, ptFolder is the folder itself, so its own path and ancestor list
        // are used below. nFolderID holds the parent, which goes into "parentids".
        ptFolder = (IPTAdminFolder) ptObject;
        nFolderID = ptFolder.GetParentFolderID();
        strAbstractType = ABSTRACT_TYPE_CONTAINER;
        break;
      case 43:
    	  // For portlets, look up the communities to which the portlet belongs
    	String communityList = LookupPortletCommunities(nObjectID, null);
    	if (null != communityList) {
    		sbLinkedCommunities = new XPStringBuilder();
    		sbLinkedCommunities.Append(communityList);
    	}
    	break;
        default:
    	        break;
        }
      } catch(XPException e) {
    	String msg = "PTIndexer.IndexAdminObject Exception getting folder and/or community data for object " + 
      			  nObjectID + " of class " + nClassID + " : " + e.GetStackTrace();
    	logger.Error(msg);
        ThrowException(msg, -2147467259);
      } catch(Exception e) {
    	String msg = "PTIndexer.IndexAdminObject Exception getting folder and/or community data for object " + 
    		  nObjectID + " of class " + nClassID + " : " + 
    		  PTSearchHelper.MakeExceptionMessage(e);
      	logger.Error(msg);
        ThrowException(msg, -2147467259);
      }
      
      // If we already opened the object, avoid re-opening it
      if (null == ptObject) {
        // Open the object
    	  IPTObjectManager ptObjectManager = m_InternalSession.GetSession().GetObjectManagers(nClassID);
    	  if(null == ptObjectManager) {
    		  String msg = "PTIndexer.IndexAdminObject Failed to get object manager for class " + nClassID;
      	      logger.Error(msg);
    		  ThrowException(msg, -2147467259);
    	  }
    	  ptObject = (IPTObject)ptObjectManager.Open(nObjectID, false);      
	    if (null == ptObject) {
	      throw ThrowException(
	      		"PTIndexer.IndexAdminObject : Object manager returned null from attempt to open object " + nObjectID,
	      		-2147204351);
	    }
	    
	    // Retrieve the object's folder so we can get its visible ACLs (so that the portal layer can check for browse permissions)
	    nFolderID = ptObject.GetAdminFolderID();
		// Objects of class 514 in a negative "folder" are MyPages and are not indexed
		if (0 > nFolderID && 514 == nClassID) {
			// Returning here happens before the document is created, so nothing is queued for this
			// object.
			logger.Debug( "PTIndexer.IndexAdminObject : Object appears to be a MyPage (in \"folder\" " + nFolderID + ").  Refusing to index this object.");
			return;
		}
	    ptFolder = m_InternalSession.GetSession().GetAdminCatalog().OpenAdminFolder(nFolderID, false);
	    if (null == ptFolder) {
	      throw ThrowException(
	      		"PTIndexer.IndexAdminObject : Object manager returned null from attempt to open folder " + nFolderID,
	      		-2147204351);
	    }
      }
      
      // Use the object's own language, if it has one
      String strLanguage = ptObject.GetPrimaryLang();
      strLanguage = Global.TrimLanguage(strLanguage);
      
      if (null == strLanguage || 0 == strLanguage.length()) {
        strLanguage = m_strLanguage;  // Use default locale if item does not have one
      }
      
      logger.Debug( "PTIndexer.IndexAdminObject() Searchable fields will be added using language {0}", strLanguage);
            
      // Set the identifier and type for the document
      String docID = nClassID + "." + nObjectID;
      String docType = "PTPORTAL";
      // Admin objects go to the update-or-add set, so a commit either replaces the existing index
      // entry or creates a new one.
      ISearchDoc submitDoc = m_updateAddAllDocSet.Add(docID, docType);
            
      // Add the properties common to all object types
      try
      {         
        String name = ptObject.GetName(); 
        addSearchableField(submitDoc, "PT1",              name,                     strLanguage);
        addSearchableField(submitDoc, "PT2",        ptObject.GetDescription(),  strLanguage);
      	
        // Handle localized names of the object, if it is localized
        if (true == ptObject.GetIsLocalized())
        {
          RetrieveAndAddLocalizedFields(ptObject, submitDoc, strLanguage);
        }
      	
        // Created and modified times are indexed without a time zone
        XPDateTime dUTCCreated           = ptObject.GetCreated(),
               dUTCLastModified      = ptObject.GetLastModified();     
        
        addSearchableField(submitDoc, "PT3",      dUTCCreated,           null);
        addSearchableField(submitDoc, "PT4",     dUTCLastModified,      null);
        
        String fieldName = "PT8";
          // The language code itself is indexed as a token in PT8, using that same language.
          addSearchableField(submitDoc, fieldName,  strLanguage, strLanguage);
          
        //these are really for the user interface behavior of the search front end
        //  so these should be tokens.
        addSearchableField(submitDoc, "subtype", strTypeName,  strLanguage);
      	
        fieldName = "PT56";
          String fieldValue = XPConvert.ToString (nClassID);
          addSearchableField(submitDoc, fieldName,  fieldValue, strLanguage);

        // Only object IDs below MAX_OBJECT_ID_TO_INDEX are put into the numeric field
        fieldName = "PT51";
        if (nObjectID < MAX_OBJECT_ID_TO_INDEX){
              addSearchableField(submitDoc, fieldName,  nObjectID);
        }
        
        // Add my readership ACL
        String strACLs = GenerateSearchACL(ptObject, 1);
        addSearchableField(submitDoc, "ptacl", strACLs, strLanguage);
        
        // The folder ACL field carries the folder's browse ACL
        String strFolderACLs = GenerateSearchACL(ptFolder, 1);
        addSearchableField(submitDoc, "ptfacl", strFolderACLs, strLanguage);

        // Now add the selectability ACL
        String strSelectACLs = GenerateSearchACL(ptObject, 3);
        addSearchableField(submitDoc, "ptselectacl", strSelectACLs, strLanguage);

        // Now add the editability ACL
        String strEditACLs = GenerateSearchACL(ptObject, 7);
        addSearchableField(submitDoc, "pteditacl", strEditACLs, strLanguage);

        // Now add the administrability ACL
        String strAdminACLs = GenerateSearchACL(ptObject, 15);
        addSearchableField(submitDoc, "ptadminacl", strAdminACLs, strLanguage);
        
        // Add the parent folder ID as a directly accessible field
        fieldName = "parentids";
        fieldValue = "od";  // od = object directory
        // Folder 12 gives the token "od12". Directory folders indexed by IndexFolder use the
        // prefix "dd" instead.
        fieldValue = fieldValue + XPConvert.ToString(nFolderID);
        addSearchableField(submitDoc, fieldName,  fieldValue, strLanguage);
        
        // Add all ancestors as tokenable fields
        XPStringBuilder sbAncestors = new XPStringBuilder();
        Object[] ancestorIDs = ptFolder.GetParentIDs();
        // For an admin folder, ptFolder is the folder itself, so the loop filters the folder's own
        // ID out of its ancestor list.
        boolean isAdminFolder = (20 == nClassID);
        for(int i = 0; i < ancestorIDs.length; i++) {
          if (isAdminFolder && (XPConvert.ToInteger(ancestorIDs[i]) == nObjectID))
          {
            // an admin folder is not its own ancestor, so ignore its own ID
          }
          else
          {
            // Ancestor IDs 1 and 5 give "od1 od5 ".
            sbAncestors.Append("od").Append(XPConvert.ToString(ancestorIDs[i])).Append(" ");
          }
        }
        addSearchableField(submitDoc, "ancestors", sbAncestors.ToString(), strLanguage);
              
        fieldName    = "PT58";
       	fieldValue = ptFolder.GetPath();
        addSearchableField(submitDoc, fieldName,  fieldValue,  strLanguage);
         
        // Add Folder Path names as an ancestorNames field        
        addPhraseEncodedAncestorNames(submitDoc, fieldValue, strLanguage);
        
        // Add the linked communities as a "community" field
        if (null != sbLinkedCommunities)
        {
          String strLinkedCommunities = sbLinkedCommunities.ToString();
          if (0 < strLinkedCommunities.length())
           addSearchableField(submitDoc, "community", strLinkedCommunities, strLanguage);
        }
        
        // Add abstract type (for general navigation to other applet views)
        addSearchableField(submitDoc, "abstracttype", strAbstractType, strLanguage);
        
        /* Add the provider registry CLSID for the object, if it has one */
        RetrieveAndAddProviderCLSID(ptObject, submitDoc);
       
        // Ok, now we handle any *additional* fields we'd like to index for this specific type of object
        switch (nClassID)
        {
        case 43:
        	
          IPTGadget ptGadget = (IPTGadget) ptObject;
          int  lGadgetType = ptGadget.GetGadgetType();
          addSearchableField(submitDoc, "gadgettype", XPConvert.ToString(lGadgetType), strLanguage);
            
          int lAlignment = ptGadget.GetAlignment();
          addSearchableField(submitDoc, "gadgetalignment", XPConvert.ToString(lAlignment), strLanguage);
          
          // Alignment 4 in a folder of type 1 gets no gadgetsearchtype at all. Alignment 1 in any
          // other folder type gets "bannersearch noncommunityfolder".
          boolean bIsBannerSearchable = (3 != lAlignment) &&
                                     (4 != lAlignment) &&
                                     (5 != lAlignment);        
        
          boolean bIsNonCommunityFolder = (1 != ptFolder.GetFolderType());        
                  
          // Portlets are "banner" searchable unless their alignment is 3, 4 or 5;
          // portlets outside community folders are marked "noncommunityfolder"
          if (bIsBannerSearchable)
          {
          	if (bIsNonCommunityFolder)
            	addSearchableField(submitDoc, "gadgetsearchtype", "bannersearch noncommunityfolder", strLanguage);
            else
                addSearchableField(submitDoc, "gadgetsearchtype", "bannersearch", strLanguage);
          }
          else if (bIsNonCommunityFolder)
          {
            addSearchableField(submitDoc, "gadgetsearchtype", "noncommunityfolder", strLanguage);
          }
        
          // Add any and all user interfaces implemented by the web service we are using
          int lWebServiceID = ptGadget.GetWebServiceID();
          if (0 < lWebServiceID)
          {
            IPTWebService ptWebService = null;
            Object[]     arrUIs       = null;
            IPTObjectManager ptWebServiceManager=null;
            
            ptWebServiceManager = m_InternalSession.GetSession().GetWebServices();
            if (null != ptWebServiceManager)
            {
              ptWebService = (IPTWebService)ptWebServiceManager.Open(lWebServiceID, false);
            }
          
            if (null != ptWebService)
            {
              arrUIs = ptWebService.GetUserInterfaces();
            }
          
            if ((null != arrUIs) && (0 < arrUIs.length))
            {
              XPStringBuilder sbAllUIs=new XPStringBuilder();
                
              for (int k = 0; k < arrUIs.length; k++)
              {
                sbAllUIs.Append((String)arrUIs[k]);
                sbAllUIs.Append(" ");
              }
                
              addSearchableField(submitDoc, "gadgetuserinterfaces", sbAllUIs.ToString(), strLanguage);
            }
          }
          
          // Remember the modified portlet so its content items get updated on commit
          m_modifiedPortlets.PutElement(new Integer(nObjectID), null);
          
          break;
        case 1:          
          IPTUser ptUser = (IPTUser)ptObject;          
          // Guest users get usertype "1" and all others get "0". The case then falls into default,
          // which only breaks.
          boolean isGuestUser = ptUser.IsGuestUser();
          if(isGuestUser){
	        addSearchableField(submitDoc, "usertype", "1", strLanguage);
          } else {
        	addSearchableField(submitDoc, "usertype", "0", strLanguage);
          }
        default:
        	break;
        }
          
        //Now construct the Searchable Profile
        RetrieveAndAddEODFields(ptObject, submitDoc, strLanguage);
       
      } catch(XPException e) {
    	String msg = "PTIndexer.IndexAdminObject Exception indexing object " + 
        		  nObjectID + " of class " + nClassID + " : " + e.GetStackTrace();
      	logger.Error(msg);
        ThrowException(msg, -2147467259);
      } catch(Exception e) {
      	String msg = "PTIndexer.IndexAdminObject Exception indexing object " + 
      		  nObjectID + " of class " + nClassID + " : " + 
      		  PTSearchHelper.MakeExceptionMessage(e);
    	logger.Error(msg);
      	ThrowException(msg, -2147467259);
      }
    
      logger.Debug( "PTIndexer.IndexAdminObject() Added all fields for object {0} of class {1}", nObjectID, nClassID);
    } catch (Exception exc) {
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.IndexAdminObject", 
			"nClassID", new Integer(nClassID),
			"nObjectID", new Integer(nObjectID)});
		logger.Warn(exc, message);
		throw XPException.GetInstance(message, exc);
    }
  }

	/**
	 * Add a (SKC) card property bag  object to the index.
	 * 
	 * @param nCardID
	 *            ID of the card to index
	 * @param pPropertyValues
	 *            card propertyBag
	 * @param pCardBrowseACL
	 *            list of ACEs (AccessLevel) that give users view permission on
	 *            the card
	 * @param pFolderBrowseACL
	 *            list of ACEs (AccessLevel) that give users view permission on
	 *            the folder containing the card
	 * @param vsaAncestors
	 *            int[] of ancestor folder IDs, or null
	 * @param bstrDocumentPath
	 *            path to the document contained in the card
	 * @param bstrProviderCLSID
	 *            provider CLSID for the card
	 * @param bSummarize
	 *            if true, the card's document text is summarized upon indexing
	 * @throws XPException
	 */
	public void IndexCard(int nCardID, IPTCardPropertyValues pPropertyValues,
			IPTAccessList pCardBrowseACL,
			IPTAccessList pFolderBrowseACL, Object vsaAncestors,
			String bstrDocumentPath, String bstrProviderCLSID, boolean bSummarize) {
		try{
		
			logger.Info( "PTIndexer.IndexCard ****** ADDING card {0} *******", nCardID);
	
			// Property 8 of the card wins, and the indexer's language is used when it is missing
			// or empty.
			String strLanguage = ChooseCardLanguage(pPropertyValues);
			
		    // Here we call a helper function that adds all the easy meta-data
		    //  This same code is also used by UpdateCard
	    
			ISearchDoc submitDoc = MakeCardPropertiesDoc(nCardID, m_insertDocSet, 
					strLanguage, pPropertyValues, pCardBrowseACL, pFolderBrowseACL, vsaAncestors);
		    String fieldName = null;

			if (bstrProviderCLSID != null && bstrProviderCLSID.length() > 0) {
				fieldName = "PT57";
				// strLanguage is not used here. This can be changed and shouldn't affect the search operations as this is a string field.
				addSearchableField(submitDoc, fieldName, bstrProviderCLSID, "en");
			}

			// Assign full text
			if (bstrDocumentPath != null && bstrDocumentPath.length() > 0) {
				// PT50 holds the extracted document text. The summary step, ExecuteRequest and
				// CommitAsProfiled all read summaries from this same field name.
				fieldName = "PT" + XPConvert.ToString(50);
				addSearchableFulltext(submitDoc, fieldName, bstrDocumentPath,
						strLanguage);
			} 
			else {
			  if (bSummarize) {
				// No document text, but a summary was requested: add an empty summary field
				// so that the front end can always request one.
				fieldName = "PT" + XPConvert.ToString(2);
				submitDoc.AddTokens(fieldName, "");
			  }
			  // Without document text there is nothing to summarize.
			  bSummarize = false;
			}

			// The flag only selects the log message below. The PT2 value from the property bag is
			// kept either way.
			boolean gotSummaryFromPropBag = false; // Flag only set true if we
													// successfully found a
													// summary in the property
													// bag.
			// Assign summary from card properties, if there is one
			if (null != pPropertyValues) {
				IPTCardPropertyValue cardProp = pPropertyValues
						.GetItem(2);
				if (null != cardProp) {
					String fieldValue = cardProp.GetValueAsString();
					fieldName = "PT" + XPConvert.ToString(2);
					addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);
					gotSummaryFromPropBag = true;
				}
			}

			// If we're still supposed to summarize, generate the summary from the document text.
			if (bSummarize) {
			  // If summarization fails for any reason, we log and continue, so that the other
			  // properties of the card are still indexed
				try {
				    String contentFieldName = "PT" + XPConvert.ToString(50);
				    submitDoc.Summarize(fieldName,
						contentFieldName,
						m_numSummaryTokens);
				} catch (OpenSearchTokenizerException oste) {
					if (gotSummaryFromPropBag) {
						logger.Info(
								"PTIndexer.IndexCard() : OpenSearchTokenizerException generating summary, card will receive summary provided in property bag. Message = {0}",
											oste.GetMessage());
					
					} else {
						logger.Info(
								"PTIndexer.IndexCard() : OpenSearchTokenizerException generating summary, card will not receive summary. Message = {0}",
										oste.GetMessage());					
					}
				} catch (OpenSearchException oste) {
					if (gotSummaryFromPropBag) {
						logger.Info(
								"PTIndexer.IndexCard() : OpenSearchException generating summary, card will receive summary provided in property bag. Message = {0}",
										oste.GetMessage());		
					} else {
						logger.Info(
								"PTIndexer.IndexCard() : OpenSearchException generating summary, card will not receive summary. Message = {0}",
										oste.GetMessage());	
					}
				} 
				catch (Exception e)
				{
					if (gotSummaryFromPropBag) {
						logger.Info(
							"Non-search-related error occurred attempting to generate a card summary: Card will recieve summary provided in property bag.  " +
							PTSearchHelper.MakeExceptionMessage(e));
					} else {
						logger.Info(
							"Non-search-related error occurred attempting to generate a card summary: Card will not recieve summary.  " +
							PTSearchHelper.MakeExceptionMessage(e));						
					}									  
				}
			}		
		
			logger.Debug( "PTIndexer.IndexCard() Added fields for card {0}", nCardID);
		}
		catch(Exception exc){
			String message = Global.DescribeFuncForError(exc, new Object[]{
					"PTIndexer.IndexCard", 
					"nCardID", new Integer(nCardID),
					"pPropertyValues", pPropertyValues,
					"pCardBrowseACL", pCardBrowseACL,
					"pFolderBrowseACL", pFolderBrowseACL,
					"vsaAncestors", vsaAncestors,
					"bstrDocumentPath", bstrDocumentPath,
					"bstrProviderCLSID",bstrProviderCLSID,
					"bSummarize", new Boolean(bSummarize)});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * BuildACLString helper method
	 * 
	 * @param aclList
	 * @return the ACL string, or "unapproved" for an empty ACL
	 */
	protected String BuildACLString(IPTAccessList aclList) {
		/***********************************************************************
		 * Write a string of the ACL eg, if there were three users or user groups
		 * with SEARCHIDs 1, 2, 3, then desired ACL string is "1 2 3" and search
		 * string could be "ptacl:\"1 2 3\""
		 * 
		 * We add a 'u' prefix if this is a user, because there are separate
		 * streams for user objects and for user group objects
		 **********************************************************************/

		if (aclList==null || aclList.GetCount() == 0) {
			logger
					.Info( "PTIndexer.BuildACLString : Empty ACL. 0 entries found. No one will be able to see this object.");
			// A null or empty list yields the single token "unapproved" instead of an empty field.
			return "unapproved";
		}

		XPStringBuilder sb = new XPStringBuilder();
		int nCount = aclList.GetCount();
		for (int i = 0; i < nCount; i++) {
			IPTAccessListEntry spEntry = aclList.GetItem(i);

			// User 5 and group 9 give "u5 9". Unlike GenerateSearchACL, there is no access level
			// filter and no trailing space, and entries of any other class are written as bare
			// IDs.
			if (spEntry.GetClassID() == 1) {
				sb.Append("u").Append(
						XPConvert.ToString (spEntry.GetObjectID()));
			} else {
				sb.Append(XPConvert.ToString (spEntry.GetObjectID()));
			}

			if (i != (nCount - 1)) {
				sb.Append(" ");
			}

		}

		return sb.ToString();
	}

	/**
	 * Build a string of " dd"+ID entries for the specified (array of) folder
	 * numbers. Parent folders are passed in as negative ints and are added
	 * first, with their sign removed. The bOnlyParents parameter indicates
	 * whether just parent folders should be added to the string.
	 * 
	 * @param arFolderIDs
	 *            ancestor folder IDs, parents negative
	 * @param bOnlyParents
	 *            whether just the parent folders should be added to the string
	 * @return folderIDsStr
	 */
	protected String BuildDirectoryAncestorsString (int[] arFolderIDs, boolean bOnlyParents) {
		/***********************************************************************
		 * Build a string of OIDs eg, if there were folders 45,46 with a parent
		 * container -101, then the string is " dd101 dd45 dd46"
		 **********************************************************************/

		if (null == arFolderIDs || arFolderIDs.length == 0) {
			// Unlike the overload below, this overload rejects a null or empty array instead of
			// returning "".
			ThrowException("Invalid folder ancestors list.  Null or 0 items found.", -2147024809);
		}

		String  prefix = " dd";
        XPStringBuilder sb     = new XPStringBuilder();
        int     len    = arFolderIDs.length;
        
        // Add the parent directories (passed in as negative IDs)
        for (int i=0;i<len;i++)
        {
          // {45, -101, 46} gives " dd101 dd45 dd46", and with bOnlyParents it gives only " dd101".
          // Zero IDs are dropped in both passes.
          if (arFolderIDs[i]<0) 
          {
        	  sb.Append(prefix).Append(XPConvert.ToString(-arFolderIDs[i]));
          }
        }
        
        if (!bOnlyParents)
        {
          for (int i=0;i<len;i++)          
          {
            if (0 < arFolderIDs[i])
            {
              sb.Append(prefix).Append(XPConvert.ToString(arFolderIDs[i]));
            }
          }
        }
        
		return sb.ToString();
	}

	/**
	 * Build a string of " dd"+ID entries for the specified (array of) folder
	 * numbers. Parent folders are passed in as negative ints and are added
	 * first, with their sign removed. The bOnlyParents parameter indicates
	 * whether just parent folders should be added to the string. This
	 * overloaded implementation excludes any self references from being added
	 * to the string.
	 * 
	 * @param currentFolderID
	 *            folder number whose ancestors we are building a string for.  This
	 *            function won't add the current folder number to its own string.
	 * @param arFolderIDs
	 *            ancestor folder IDs, parents negative
	 * @param bOnlyParents
	 *            whether just the parent folders should be added to the string
	 * @return folderIDsStr, or an empty string for a null or empty array
	 */
	protected String BuildDirectoryAncestorsString (int currentFolderID, int[] arFolderIDs, boolean bOnlyParents) {
		/***********************************************************************
		 * Build a string of OIDs eg, if there were folders 45,46 with a parent
		 * container -101, then the string is " dd101 dd45 dd46"
		 **********************************************************************/

		if (null == arFolderIDs) {
			logger.Warn("PTIndexer.BuildDirectoryAncestorsString : Null ancestor id array.");
			return "";
		}
		
		// A null or empty array gives "", so the folder still gets an "ancestors" field with no
		// tokens.
		if (0 == arFolderIDs.length) {
			logger.Warn("PTIndexer.BuildDirectoryAncestorsString : Empty ancestor id array.");
			return "";
		}

		String  prefix = " dd";
        XPStringBuilder sb  = new XPStringBuilder();
        int     len = arFolderIDs.length;
        
        // Add the parent directories (passed in as negative IDs)
        for (int i=0;i<len;i++)
        {
          // currentFolderID 46 with {45, 46, -101} gives " dd101 dd45".
          if ((arFolderIDs[i]<0) && (currentFolderID != -arFolderIDs[i])) 
          {
        	  sb.Append(prefix).Append(XPConvert.ToString(-arFolderIDs[i]));
          }
        }
        
        if (!bOnlyParents)
        {
          for (int i=0;i<len;i++)          
          {
            if ((0 < arFolderIDs[i]) && (currentFolderID != arFolderIDs[i]))
            {
              sb.Append(prefix).Append(XPConvert.ToString(arFolderIDs[i]));
            }
          }
        }        
              
		return sb.ToString();
	}

	
	/**
	 * Add a folder object to the index.
	 * 
	 * @param nFolderID
	 *            ID of the Folder to index
	 * @param pFolderProps
	 *            Property bag containing all Folder properties
	 * @param pBrowseACL
	 *            list of ACEs (AccessLevel) that give users browse permission on
	 *            the document
	 * @param vsaAncestors
	 *            int[] containing IDs of all ancestor folders, or null
	 */
	public void IndexFolder(int nFolderID, IXPPropertyBag pFolderProps,
			IPTAccessList pBrowseACL, Object vsaAncestors)  {
		try{
			// Sanity check: nFolderID > 0
			if (nFolderID <= 0) {
				throw ThrowException("Invalid folder ID passed in, must be greater than zero", -2147024809);
			}
			
			// Sanity check: pFolderProps must be valid
			if (null == pFolderProps) {
				throw ThrowException("Invalid folder IXPPropertyBag passed in, must not be null", -2147024809);
			}
		
			// Check arAncestors: it can be null or a valid int array
			int[] ancestorIDs = null;
			// null is allowed and means no PT11 level and no ancestors. Anything other than an
			// int[] is rejected.
			if (vsaAncestors != null) {
				if (false == (vsaAncestors instanceof int[])) {
					throw ThrowException("Invalid ancestor array passed in, should be int[]", -2147024809);
				} else {
					ancestorIDs = (int[])vsaAncestors;
				}
			}
			
			logger.Info( "PTIndexer.IndexFolder ****** ADDING folder {0} *******", nFolderID);
	
			// Set the identifier and type for the document
			String docID = "17." + nFolderID;
			String docType = "PTPORTAL";
			// Folders go to the insert set, unlike admin objects, which use the update-or-add set.
			ISearchDoc submitDoc = m_insertDocSet.Add(docID, docType);
	
			String strTypeName = PTSearchHelper.TypeStringFromClassID(17);
			
			// Folders don't have a language but we still need to assign one
			String strLanguage = m_strLanguage;

			logger.Debug( "PTIndexer.IndexFolder() Searchable fields will be added using language {0}", strLanguage);

			// Add locale field as usual
			String fieldName = "PT8";
			addSearchableField(submitDoc, fieldName, strLanguage, strLanguage);

			// these are really for the user interface behavior of the search
			// front end
			// so these should be tokens.
			addSearchableField(submitDoc, "subtype",
					strTypeName, strLanguage);
			
			// Abstract type
			addSearchableField(submitDoc, "abstracttype",
					ABSTRACT_TYPE_CONTAINER, strLanguage);		

			// PT56
			fieldName = "PT56";
			String fieldValue = XPConvert.ToString (17);
			addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);

			// Only IDs below MAX_OBJECT_ID_TO_INDEX are put into the numeric field
			fieldName = "PT51";
			if (nFolderID < MAX_OBJECT_ID_TO_INDEX) {
				addSearchableField(submitDoc, fieldName, nFolderID);
			}

			//Add linked communities as well for folders.
			XPStringBuilder sbCommunities = GetLinkedCommunities(m_InternalSession, 17, nFolderID);
			if (null != sbCommunities){
				String  strCommunities = sbCommunities.ToString();
				if ((null!=strCommunities) && (0 < strCommunities.length())){
					addSearchableField(submitDoc, "community", strCommunities, strLanguage);
				}
			}
			
			// add name searchable
			fieldName = "PT1";
			fieldValue = pFolderProps.ReadAsString("NAME");
			addSearchablePhrase(submitDoc, fieldName, fieldValue, strLanguage);
						
			// add description searchable
			fieldName = "PT2";
			fieldValue = pFolderProps.ReadAsString("DESCRIPTION");
			addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);
					
			// Created & Modified;
			fieldName = "PT3";
			XPDateTime xpLocalDate = pFolderProps.ReadAsXPDateTime("CREATED");
			addSearchableField(submitDoc, fieldName, xpLocalDate, null);
			
			fieldName = "PT4";
			xpLocalDate = pFolderProps.ReadAsXPDateTime("LASTMODIFIED");
			addSearchableField(submitDoc, fieldName, xpLocalDate, null);

			// Folder Level in hierarchy (1 representing the root)
			if (null!=ancestorIDs) {
				// Three ancestors put the folder at level 4. Without ancestors no PT11 is added.
				fieldName = "PT11";
				//nFolderLevel: +1 means we have to count myself to it
				int nFolderLevel = ancestorIDs.length + 1; 
				addSearchableField(submitDoc, fieldName, nFolderLevel);
			}		

			// At this point we actually open the object and use it 
			// to add its Searchable properties it to the index.
			//
			IPTFolder ptFolder = null;
			// The live folder is opened only after the property bag fields are in the document.
			// EOD fields, the path and the other ACLs come from it.
			ptFolder = m_InternalSession.GetSession()
				.GetCatalog().OpenFolder(nFolderID, false);
				
			if (null == ptFolder) {
				throw ThrowException(
						"PTIndexer.IndexFolder : Object manager returned null from attempt to open folder " + nFolderID,
						-2147204351);
			}
			
			RetrieveAndAddEODFields(ptFolder, submitDoc, strLanguage);

			// Container path
			fieldName = "PT58";
			fieldValue = ptFolder.GetPath();
			addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);
			
			// Add Folder Path names
			addPhraseEncodedAncestorNames(submitDoc, fieldValue, strLanguage);

			// Ancestor folders, excluding the folder itself
			String strAncestors = BuildDirectoryAncestorsString(nFolderID, ancestorIDs, false);
			// Folder ancestors use the "dd" prefix with a leading space before each ID, unlike the
			// "od" tokens of admin objects.
			submitDoc.AddTokens("ancestors", strAncestors);

			// Parent folder ID: the last ancestor, or 1 if there are no ancestors
			int parentFolderID = 1;
			if (null != ancestorIDs && ancestorIDs.length >= 1) {
				// Ancestors {1, 8, 23} give "dd23", and no ancestors give "dd1". The last entry is
				// used as is, with no sign handling.
				parentFolderID = ancestorIDs[ancestorIDs.length - 1];
			}
			submitDoc.AddTokens("parentids", "dd" + XPConvert.ToString(parentFolderID));

			// Here, we add the Folder browse ACL to the folder
			String strACL = BuildACLString(pBrowseACL);
			// Folders use the same browse ACL string for both ptacl and ptfacl.
			submitDoc.AddTokens("ptacl", strACL);
			// add a copy of the browse acl, this is optimized for per folder
			// searching.
			submitDoc.AddTokens("ptfacl", strACL);

			// Now add the selectability ACL
			String strSelectACLs = GenerateSearchACL(ptFolder, 3);
			if(null != strSelectACLs) {
				addSearchableField(submitDoc, "ptselectacl", strSelectACLs, strLanguage);
			}
			
			// Now add the editability ACL
			String strEditACLs = GenerateSearchACL(ptFolder, 7);
			if(null != strEditACLs ) {
				addSearchableField(submitDoc, "pteditacl", strEditACLs, strLanguage);
			}

			// Now add the administrability ACL
			String strAdminACLs = GenerateSearchACL(ptFolder, 15);
			if(null != strAdminACLs ) {
				addSearchableField(submitDoc, "ptadminacl", strAdminACLs, strLanguage);
			}

			logger.Debug( "PTIndexer.IndexFolder() Added fields for directory folder {0}", nFolderID);
		}
		catch(Exception exc){
			String message = Global.DescribeFuncForError(exc, new Object[]{
					"PTIndexer.IndexFolder", 
					"nFolderID", new Integer(nFolderID),
					"pFolderProps", pFolderProps,
					"pBrowseACL", pBrowseACL,
					"vsaAncestors", vsaAncestors});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}

	}

    /* Find out the most appropriate language for a card, using 
     * the following search in order
     *
     *   If there's a language included (property 8), use it
     *   Else, use the server default language
     */
	private String ChooseCardLanguage(IPTCardPropertyValues pPropertyValues) {
		String strLanguage = null;
		
		if (pPropertyValues != null){
			IPTCardPropertyValue propVal = pPropertyValues.GetItem(8);
			if ( null != propVal ) {
			  strLanguage = propVal.GetValueAsString();
			  strLanguage = Global.TrimLanguage(strLanguage);
			}
		}

		if (null == strLanguage || 0 == strLanguage.length()) {
			strLanguage = m_strLanguage;  // Use server default locale if card does not have one 
		}
		
		logger.Debug( "PTIndexer.ChooseCardLanguage() Searchable fields will be added using language {0}", strLanguage);
		return(strLanguage);
	}
	
    /* Add the 'easy' meta-data fields of a card to a search doc 
     */
	
	private ISearchDoc  MakeCardPropertiesDoc(int nCardID,
			ISearchDocSet docset,
			String strLanguage,
			IPTCardPropertyValues pPropertyValues, 
			IPTAccessList pCardBrowseACL,
			IPTAccessList pFolderBrowseACL, 
			Object   vsaAncestors) {
		
		// Check arAncestors: it can be null or a valid int array
		int[] ancestorIDs = null;
		
		if (null != vsaAncestors) {
			if (false == (vsaAncestors instanceof int[])) {
				throw ThrowException(
						"Invalid ancestor array passed in, should be int[], passed in type: " + vsaAncestors,
						-2147024809);
			}
			ancestorIDs = (int[])vsaAncestors;
		}
		
		// Set the identifier and type for the document
		String docID = "18." + nCardID;
		String docType = "PTPORTAL";
		// The document joins the given set before any field is added. An exception below leaves it
		// queued with only the fields added so far.
		ISearchDoc submitDoc = docset.Add(docID, docType);

		String strTypeName = PTSearchHelper.TypeStringFromClassID(18);

		String fieldName = "PT56";
		String fieldValue = XPConvert.ToString (18);
		addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);

		// Put the card ID into the numeric field PT51
		fieldName = "PT51";
		if (nCardID < MAX_OBJECT_ID_TO_INDEX) {
			  addSearchableField(submitDoc, fieldName, nCardID);
		}


		addSearchableField(submitDoc, "subtype",
				strTypeName, strLanguage);
		addSearchableField(submitDoc,
				"abstracttype", ABSTRACT_TYPE_DOCUMENT,
				strLanguage);
		//Add linked communities for cards.
		XPStringBuilder sbCommunities = GetLinkedCommunities(m_InternalSession, 18, nCardID);
		if (null != sbCommunities){
			String  strCommunities = sbCommunities.ToString();
			if ((null!=strCommunities) && (0 < strCommunities.length())){
				addSearchableField(submitDoc, "community", strCommunities, strLanguage);
			}
		}
				
		// First handle the passed in ACLs, namely the browse ACL of the
		// containing folder, and the browse ACL assigned to the card
		if (null != pFolderBrowseACL) {
			String strFolderACL = BuildACLString(pFolderBrowseACL);

			// Add the folder browse acl under the ptfacl field. This is
			// optimized for searching in a limited domain.
			submitDoc.AddTokens("ptfacl", strFolderACL);
		}

		if (null != pCardBrowseACL) {
			String strCardACL = BuildACLString(pCardBrowseACL);

			// Now Add the card browse acl, this is optimized for general browsing
			submitDoc.AddTokens("ptacl", strCardACL);
		}

		// Add ancestors, parents and the path of the first parent folder
		if ((null != ancestorIDs) && (ancestorIDs.length > 0)) {
			// {-101, 45} gives ancestors " dd101 dd45" and, below, parentids " dd101".
			String strAncestors = BuildDirectoryAncestorsString(ancestorIDs, false);
			submitDoc.AddTokens("ancestors", strAncestors);

			String strParents = BuildDirectoryAncestorsString (ancestorIDs, true);
			submitDoc.AddTokens("parentids", strParents);

			fieldName = "PT58";
			int firstParentID = -1;

			// The first negative entry is taken as the parent folder, and its path becomes PT58.
			// With no negative entry there is no PT58 or ancestorNames.
			for (int i = 0; i < ancestorIDs.length; i++) {
				if (ancestorIDs[i] < 0) {
					firstParentID = -ancestorIDs[i];
					break;
				}
			}
			if (firstParentID > 0) {
				IPTSession session = m_InternalSession.GetSession();
				IPTFolder ptFolder = session
						.GetCatalog().OpenFolder(firstParentID, false);
				fieldValue = ptFolder.GetPath();
				addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);
				// Add the folder names as phrase encoded tokens
				addPhraseEncodedAncestorNames(submitDoc, fieldValue, strLanguage);
			}
		}

		// Now add the passed in card properties
		if (null != pPropertyValues) {			
			Object[] cardPropIDs = pPropertyValues.GetPropertyIDs();
			// An empty list only warns. The document stays in the set with the structural fields
			// added above.
			if(0 == cardPropIDs.length) {
				logger.Warn("PTIndexer.MakeCardPropertiesDoc : Empty card properties list. This is not a valid card and should not be indexed.");
			}
			
			for (int j=0; j < cardPropIDs.length; j++) {

				int propertyID = XPConvert.ToInteger (cardPropIDs[j]);

				fieldName = "PT"
						+ XPConvert.ToString (propertyID);

				IPTCardPropertyValue cardProp = pPropertyValues
						.GetItem(propertyID);
				
				//handle name, summary and dates specially
				switch (propertyID) {
				// Property 2, the summary, is skipped because IndexCard and UpdateCard add it
				// themselves.
				case 2:
					break;
				case 1:
					// The name is tokenized here instead of being added as a phrase.
					fieldValue = cardProp.GetValueAsString();
					addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);
					break;
				case 3:
				case 4:
				// Properties 3, 4 and 104 are dated without a time zone. A value that cannot be
				// read as a date is dropped without a log.
				case 104:
					try {
						XPDateTime xpLocalDate = cardProp.GetValueAsXPDateTime();
						addSearchableField(submitDoc, fieldName, xpLocalDate, null);
					} catch (Exception ex1) {
						// dates that cannot be read are not indexed
					} 
					break;
				default: {
						int cardPropType = cardProp.GetPropertyType();
						// Type 3 is added as an int with its "t" token copy, 5 as a float, and 7
						// as a date in this indexer's time zone. Every other type becomes a
						// phrase.
						switch (cardPropType) {

						case 3:
							int intFieldValue = cardProp.GetValueAsInt();
							addSearchableField(submitDoc, fieldName,
									intFieldValue);
							break;
						case 5:
							float floatFieldValue = XPConvert.ToFloat(cardProp
									.GetValueAsDouble());
							addSearchableField(submitDoc, fieldName,
									floatFieldValue);
							break;
						case 7:
							XPDateTime xpdtFieldValue = cardProp.GetValueAsXPDateTime();	
							addSearchableField(submitDoc, fieldName, xpdtFieldValue, m_xpTimeZone);
							break;
						default:

							fieldValue = cardProp.GetValueAsString();
							addSearchablePhrase(submitDoc, fieldName, fieldValue,
									strLanguage);
							break;
						}
					}
					break;
				}
			}
		}
		else {
			logger.Warn("PTIndexer.MakeCardPropertiesDoc : Null card properties list. This is not a valid card and should not be indexed.");
		}
		
		return (submitDoc);		
	}
	
	
	/**
	 * Update the properties (other than full-text) of a card.
	 * 
	 * @param nCardID
	 *            ID of the card to index
	 * @param pPropertyValues
	 *            card propertyBag
	 * @param pCardBrowseACL
	 *            list of ACEs (AccessLevel) that give users view permission on
	 *            the card
	 * @param pFolderBrowseACL
	 *            list of ACEs (AccessLevel) that give users view permission on
	 *            the folder containing the card
	 * @param vsaAncestors
	 *            int[] of ancestor folder IDs, or null
	 * @throws XPException
	 */
	public void UpdateCard(int nCardID, IPTCardPropertyValues pPropertyValues,
		                   IPTAccessList pCardBrowseACL,
		                   IPTAccessList pFolderBrowseACL, Object vsaAncestors){
		try{
			logger.Info( "PTIndexer.UpdateCard ****** UPDATING card {0} *******", nCardID);
	
			String strLanguage = ChooseCardLanguage(pPropertyValues);
			
		    // Here we call a helper function that adds all the easy meta-data
		    //  This same code is also used by IndexCard
	    
			ISearchDoc submitDoc = MakeCardPropertiesDoc(nCardID, m_updateDocSet, 
					strLanguage, pPropertyValues, pCardBrowseACL, pFolderBrowseACL, vsaAncestors);
		
			if (null != pPropertyValues) {
				IPTCardPropertyValue cardProp = pPropertyValues.GetItem(2);
				if (null != cardProp) {
					String fieldValue = cardProp.GetValueAsString();
					String fieldName = "PT"
							+ XPConvert.ToString (2);
					addSearchableField(submitDoc, fieldName, fieldValue, strLanguage);
				}
			}

		} catch(Exception exc) {
        	String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.UpdateCard", 
        		"nCardID", new Integer(nCardID),
        		"pPropertyValues", pPropertyValues,
        		"pCardBrowseACL", pCardBrowseACL,
        		"pFolderBrowseACL", pFolderBrowseACL,
        		"vsaAncestors", vsaAncestors});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
	}

	/**
	 * Remove Card(s) from the index. This is a management function used by the
	 * application itself to call directly into the index in order to delete
	 * previously indexed doc. Caller must handle any XPExceptions.
	 * 
	 * @param arObjectIdsToDelete
	 *            Array of Object ID of the card to remove
	 * @throws XPException
	 */
	public void UnindexCards(Object arObjectIdsToDelete) {
		try {
			DeleteGenericObjects(18, arObjectIdsToDelete);
		}
		catch(Exception exc){
        	String message = Global
        			.DescribeFuncForError(exc, new Object[]{"PTIndexer.UnindexCards", 
        					"arObjectIdsToDelete", arObjectIdsToDelete});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
	}

	/**
	 * Remove Folder(s) from the index. This is a management function used by the
	 * application itself to call directly into the index in order to delete
	 * previously indexed doc. Caller must handle any XPExceptions.
	 * 
	 * @param arObjectIdsToDelete
	 *            Array of Object ID of the folder to remove
	 * @throws XPException
	 */
	public void UnindexFolders(Object arObjectIdsToDelete) {
		try {
			DeleteGenericObjects(17, arObjectIdsToDelete);
		}
		catch(Exception exc){
        	String message = Global
        			.DescribeFuncForError(exc, new Object[]{"PTIndexer.UnindexFolders", 
        					"arObjectIdsToDelete", arObjectIdsToDelete});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
	}

	/**
	 * Remove arbitrary Admin object(s) from the index. This is a management
	 * function used by the application itself to call directly into the index in
	 * order to delete previously indexed doc. Caller must handle any
	 * XPExceptions.
	 * 
	 * @param nClassID
	 *            ClassID of objects to remove
	 * @param arIdsToDelete
	 *            Array of Object ID of the object to remove
	 * @throws XPException
	 */
	public void RemoveAdminObjects(int nClassID, Object arIdsToDelete){
		
		try {
			DeleteGenericObjects(nClassID, arIdsToDelete);
			
	        if (43 == nClassID)
	        {
	          // Mark the deleted gadget(s) as modified, so their content items get updated on commit
	        	int[] arObjectIDs = (int[])arIdsToDelete;
	        	for (int j = 0; j<arObjectIDs.length; j++) {
	        	  m_modifiedPortlets.PutElement(new Integer(arObjectIDs[j]), null);
	        	}
	        }
		  }
	      catch(Exception exc){
	        	String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.RemoveAdminObjects", 
	        			"nClassID", new Integer(nClassID),
	        			"arIdsToDelete", arIdsToDelete});
	        	logger.Warn(exc, message);
	        	throw XPException.GetInstance(message, exc);
	       }
 	}

	protected void DeleteGenericObjects(int nClassID, Object arIdsToDelete) {
		// A null or empty array queues nothing and raises no error. Any other type than int[] is
		// rejected.
		if (null == arIdsToDelete) {
			return;
		}

		if (false == (arIdsToDelete instanceof int[])) {
			throw ThrowException("Invalid objectid array passed in; should be int[]",
					-2147024809);
		}

		int[] arObjectIDs = (int[]) arIdsToDelete;
		if (0 == arObjectIDs.length) {
			return;
		}

		// Loop over the items marking them for deletion
		try {
			for (int i=0; i<arObjectIDs.length;i++) {  
				String strKey = nClassID + "." +
					XPConvert.ToString (arObjectIDs[i]);
				logger.Info("PTIndexer.RemoveAdminObjects: Adding {0} to pending delete list",
						strKey);
				// Class 18 with ID 7 gives the key "18.7". Key and type must match the indexed
				// document to remove it.
				m_deleteDocSet.Add(strKey, "PTPORTAL");    //throws OpenSearchException
			}
		} catch (OpenSearchException ose) {
			throw ThrowException(ose.GetMessage(), -2147204349);
		}
	}


	/**
	 * Updates the unstored (but indexed) ptacl field of any content items in
	 * the collection that are stored in any of the portlets listed in the
	 * m_modifiedPortlets dictionary.
	 * 
	 */
	private void UpdateContentItems(){
	  
	  final String    PORTLET_ID_FIELD = "portletid";  // content items have an (unstored, indexed) field with the IDs of the portlets they belong to
	  final int       MAX_UPDATE_BATCH_SIZE = 100;
	  
	  // Nothing is queried when no portlet was queued. Otherwise one query covers all queued
	  // portlets.
	  if (0 != m_modifiedPortlets.GetSize())
	  {
	    int numUpdated = 0;
	    int numDeleted = 0;
	    
	    logger.Info( "PTIndexer.UpdateContentItems(): Building query");
	    
	    // Build a query for all content items whose OKSearch "portletid" field
	    //   matches the ID of any portlet in the list of modified portlets,
	    //
	    ISearchBooleanQuery ciQuery = _search.CreateAndQuery();
	  
	      // Content items have a "@type" field (an unstored, indexed field) whose
	      // value is either PTCONTENT or PTCONTENTTEMPLATE.
	      ISearchBooleanQuery typeQuery = _search.CreateOrQuery();
	      ciQuery.AddClause(typeQuery);
	      // Terms are built with language "--", which the content item updates below use as well.
	      ISearchQuery contentTypeQuery = _search.CreateTermQuery("@type", "PTCONTENT", "--");
	      typeQuery.AddClause(contentTypeQuery);
	      ISearchQuery templateTypeQuery = _search.CreateTermQuery("@type", "PTCONTENTTEMPLATE", "--");
	      typeQuery.AddClause(templateTypeQuery);
	    
	      // Put all of the modified portlets in a giant OR clause, so that we can
	      // find any content item that is in any one or more of them
	      ISearchBooleanQuery portletIDQuery = _search.CreateOrQuery();
	      ciQuery.AddClause(portletIDQuery);
	      // The query matches items whose @type is PTCONTENT or PTCONTENTTEMPLATE and whose
	      // portletid is any queued portlet ID.
	      IXPEnumerator portletIDEnum = m_modifiedPortlets.GetKeys();
	      while (portletIDEnum.MoveNext()) {
	        int portletID = XPConvert.ToInteger(portletIDEnum.GetCurrent());
	        ISearchQuery singlePortletQuery = _search.CreateTermQuery(
	           PORTLET_ID_FIELD, 
	           XPConvert.ToString (portletID), 
	           "--");    			
	        portletIDQuery.AddClause(singlePortletQuery);
	      }
	        
	    // Execute the request
	    ISearchQueryRequest ciQueryRequest = _search.CreateQueryRequest(getConnection(), ciQuery);
	    ciQueryRequest.SetServerTimeout(300);
	    ciQueryRequest.AddLogInfo("queryType", "UpdateContentItems");
	    // portletid must be requested as a result field, or GetField below has nothing to read.
	    ciQueryRequest.AddResultField(PORTLET_ID_FIELD);
	      
	    logger.Info( "PTIndexer.UpdateContentItems(): Executing query request.");
	    ISearchQueryResponse ciQueryResponse = ciQueryRequest.Execute();
	    ISearchDocSet ciQueryDocSet = ciQueryResponse.GetDocSet();
	    if (0 == ciQueryDocSet.Size())
	    {
	      // The query request is freed both on this early return and after the updates at the end.
	      ciQueryRequest.Free();
	      return;
	    }
	    ISearchDocSet ciUpdateDocSet = _search.CreateDocSet();
	    ISearchDocSet ciDeleteDocSet = _search.CreateDocSet();
	    // These caches live for this call only, so each portlet is opened at most once per commit,
	    // however many items it holds.
	    XPHashtable portletACLCache = new XPHashtable();
	    XPHashtable portletCommunityCache = new XPHashtable();

	    for (IXPEnumerator ciEnum = ciQueryDocSet.GetEnumerator(); ciEnum.MoveNext(); ) {
	    	ISearchDoc ciQueryDoc = (ISearchDoc) ciEnum.GetCurrent();
	        String ciID   = ciQueryDoc.GetId(), ciType = ciQueryDoc.GetType();
	        String portletList = ciQueryDoc.GetField(PORTLET_ID_FIELD); 
	        
	        XPStringBuilder aclSB = new XPStringBuilder();
	        XPStringBuilder communitySB = new XPStringBuilder();
	        
	      //The "portletid" field for these items is tokenized, so we have to parse
	      //  each token in turn, querying the portlet corresponding to the token
	      XPStringTokenizer tok = new XPStringTokenizer(portletList);
	      while (tok.HasMoreTokens()) {
	        String oneToken = (String) tok.GetNextToken();
	        // Convert that token to an int
	        int portletID = 0;	
	        try {
	        	portletID = XPConvert.ToInteger(oneToken);
	        }
	        catch (Exception e) {
	        	portletID = 0;
	        }
	        // Tokens that do not parse become 0 and are skipped, just like a literal 0.
	        if (0 == portletID) {
	          // The token is not a portlet ID; the content item has a corrupt "portletid" field
	          continue;
	        }
	        String portletACL = LookupPortletACL(portletID, portletACLCache);
	        
	        // If the item's current portlet was deleted, then portletACL will be null.
	        if (null != portletACL) {
	          // An item can be in multiple portlets - we maintain a growing list and apply
	          //   it to the content item in the update batch below
	          aclSB.Append(portletACL); aclSB.Append(" ");
	          logger.Info( "PTIndexer.UpdateContentItems(): Content item " + ciID + " is in portlet " + portletID);
	          
	          String communityList = LookupPortletCommunities(portletID, portletCommunityCache);
	          if (null != communityList){
	        	  communitySB.Append(communityList);
	        	  communitySB.Append(" ");
	        	  logger.Info("PTIndexer.UpdateContentItems(): Content item " + ciID + " is in" +
	        			  " communities " + communityList + " (and possibly others)");
	          }        
	        } else {
	          logger.Info( "PTIndexer.UpdateContentItems(): Content item " + ciID + " is in deleted portlet " + portletID);
	        }
	      }
	      
	      // An item with no live portlet left is deleted from the index. A live portlet whose ACL
	      // string is empty still appends a space, so such an item is updated rather than deleted.
	      if (0 < aclSB.GetLength()) {
	        ISearchDoc ciUpdateDoc = ciUpdateDocSet.Add(ciID, ciType);
	        // ptacl and ptfacl are rewritten together with the same string. "community" is written
	        // only when some live portlet has communities.
	        ciUpdateDoc.AddTokens("ptacl", aclSB.ToString(), "--");
	        ciUpdateDoc.AddTokens("ptfacl", aclSB.ToString(), "--");
	        if (0 < communitySB.GetLength()){
	        	ciUpdateDoc.AddTokens("community", communitySB.ToString(), "--");
	        }
	        logger.Info( "PTIndexer.UpdateContentItems(): Putting content item " + ciID + " into update queue");
	      } else {
	        ciDeleteDocSet.Add(ciID, ciType);
	        logger.Info( "PTIndexer.UpdateContentItems(): Putting content item " + ciID + " into delete queue");
	      }
	      
	      // If we reached the maximum batch size, process the batch now
	      if (ciUpdateDocSet.Size() >= MAX_UPDATE_BATCH_SIZE) {
	        numUpdated += ciUpdateDocSet.Size();
	        logger.Info( "PTIndexer.UpdateContentItems(): Updating a batch of " + ciUpdateDocSet.Size() + " content items in search index");
	        ISearchIndexRequest updateRequest = _search.CreateIndexRequest(getConnection());
		    eventDispatcher.onBeforeUpdate(new PTSIndexEvent(this, ciUpdateDocSet, updateRequest, null));
	        ISearchIndexResponse updateResponse = updateRequest.Update(ciUpdateDocSet);
		    eventDispatcher.onAfterUpdate(new PTSIndexEvent(this, ciUpdateDocSet, updateRequest, updateResponse));
	        ISearchTransactionID trID = updateResponse.GetTransactionID();
	        setLastSearchTransactionID(trID);
	        ciUpdateDocSet.Clear();
	      }
	      if (ciDeleteDocSet.Size() >= MAX_UPDATE_BATCH_SIZE) {
	        numDeleted += ciDeleteDocSet.Size();
	        logger.Info( "PTIndexer.UpdateContentItems(): Unindexing a batch of " + ciDeleteDocSet.Size() + " content items");
	        ISearchIndexRequest deleteRequest = _search.CreateIndexRequest(getConnection());
		    eventDispatcher.onBeforeDelete(new PTSIndexEvent(this, ciDeleteDocSet, deleteRequest, null));
	        ISearchIndexResponse deleteResponse = deleteRequest.Delete(ciDeleteDocSet);
		    eventDispatcher.onAfterDelete(new PTSIndexEvent(this, ciDeleteDocSet, deleteRequest, deleteResponse));
	        ISearchTransactionID trID = deleteResponse.GetTransactionID();
	        setLastSearchTransactionID(trID);
	        ciDeleteDocSet.Clear();        
	      }
	    }
	    
	    // Process the items collected since the last full batch
	    if (ciUpdateDocSet.Size() > 0) {
	      numUpdated += ciUpdateDocSet.Size();
	      logger.Info( "PTIndexer.UpdateContentItems(): Updating a batch of " + ciUpdateDocSet.Size() + " content items in search index");    	
	      ISearchIndexRequest updateRequest = _search.CreateIndexRequest(getConnection());
		  eventDispatcher.onBeforeUpdate(new PTSIndexEvent(this, ciUpdateDocSet, updateRequest, null));
	      ISearchIndexResponse updateResponse = updateRequest.Update(ciUpdateDocSet);
		  eventDispatcher.onAfterUpdate(new PTSIndexEvent(this, ciUpdateDocSet, updateRequest, updateResponse));
	      ISearchTransactionID trID = updateResponse.GetTransactionID();
	      setLastSearchTransactionID(trID);
	    }    
	    if (ciDeleteDocSet.Size() > 0) {
	      numDeleted += ciDeleteDocSet.Size();
	      logger.Info( "PTIndexer.UpdateContentItems(): Unindexing a batch of " + ciDeleteDocSet.Size() + " content items");
	      ISearchIndexRequest deleteRequest = _search.CreateIndexRequest(getConnection());
		  eventDispatcher.onBeforeDelete(new PTSIndexEvent(this, ciDeleteDocSet, deleteRequest, null));
	      ISearchIndexResponse deleteResponse = deleteRequest.Delete(ciDeleteDocSet);
		  eventDispatcher.onAfterDelete(new PTSIndexEvent(this, ciDeleteDocSet, deleteRequest, deleteResponse));
	      ISearchTransactionID trID = deleteResponse.GetTransactionID();
	      setLastSearchTransactionID(trID);    
	    }
	    
	    logger.Info( "PTIndexer.UpdateContentItems(): Finished; updated " + numUpdated + " content items and unindexed " + numDeleted);
	    ciQueryRequest.Free();
	  }
	}
		
	  /**
	   * Gets the browse ACL for the specified portlet objectID, and stores it in the given cache
	   * (to avoid repeated hits for the same object).  A return of null means that the portlet is deleted, which
	   * will then cause any content item formerly belonging to that portlet to be deleted.
	   * 
	   */
	  private String LookupPortletACL(int portletID, XPHashtable aclCache){
	    String portletACL = null;
	    IPTObjectManager ptPortletManager = null;
	    IPTObject ptObject = null;
	    
	    Integer cacheKey = new Integer(portletID);
	    // A cached null means the portlet was already found deleted. ContainsKey tells that apart
	    // from a portlet not yet looked up.
	    if (aclCache.ContainsKey(cacheKey)) {
	     Object cacheValue = aclCache.GetElement(cacheKey);
	     if (null == cacheValue) {
	      return(null);         
	     }
	     return((String)cacheValue);    
	    }
	    logger.Info( "PTIndexer.LookupPortletACL(): Looking up portlet " + portletID);
	    ptPortletManager = m_InternalSession.GetSession().GetGadgets();  	         
	    try {
	      // A deleted portlet may cause an exception here
	    	ptObject = (IPTObject)ptPortletManager.Open(portletID, false);
	    }
	    catch (Exception e) {
	      // Any exception while opening is treated as deletion, so content items lose this
	      // portlet's ACL.
	      ptObject = null;
	    }
	    if (null == ptObject) {
	      aclCache.PutElement(cacheKey, null);
	      logger.Info( "PTIndexer.LookupPortletACL(): Portlet " + portletID + " appears to have been deleted");
	      return(null);
	    }        
	    // The same level 1 ACL that IndexAdminObject writes to the portlet's own ptacl field.
	    portletACL = GenerateSearchACL(ptObject, 1);
	    aclCache.PutElement(cacheKey, portletACL);
	    
	    logger.Info( "PTIndexer.LookupPortletACL(): ACL for portlet " + portletID + " is \"" + portletACL + "\"");
	    return(portletACL);
	  }

	  /** 
	   * Look up (or read from cache) a list of communities in which the given
	   * portlet is used.
	   * @param portletID    Portlet ID to lookup
	   * @param portletCommunityCache    Optional cache dictionary to use (null if no cache) 
	   * @return             Concatenated string of community IDs eg. "45 46 47 " or null
	   */
	  private String  LookupPortletCommunities(int portletID, XPHashtable portletCommunityCache)
	  {
	    Integer     cacheKey        = new Integer(portletID);
	    IPTCommunityManager  ptCommunityManager;
	    IPTQueryResult       qr;
	    int         nCount;
	    int         nCommID;
	    String      communityList = null;

	    // Early exit if portlet exists in cache
	    if (null != portletCommunityCache)
	    {
	      if (portletCommunityCache.ContainsKey(cacheKey))
	      {
	        Object   cacheValue = portletCommunityCache.GetElement(cacheKey);
	        
	        if (null == cacheValue) {
	          return(null);        
	        } else {
	        	return((String)cacheValue);
	        }
	      }
	    }
	    
	    logger.Info("PTIndexer.LookupPortletCommunities(): Looking up portlet " + portletID);
	    ptCommunityManager = (IPTCommunityManager)m_InternalSession.GetSession().GetCommunities();
	    qr = ptCommunityManager.QueryCommunitiesForGadget(portletID);
	    
	    nCount = qr.RowCount();
	    if (nCount > 0)
	    {
	        XPStringBuilder    sbCommunities=new XPStringBuilder();
	      for(int i = 0; i < nCount; i++) {
	        // Column 1 holds the community ID, and each ID is followed by a space, for example "45
	        // 46 47 ". With no rows the result is null.
	        nCommID = qr.ItemAsInt(i, 1);
	    	sbCommunities.Append(nCommID).Append(" ");
	      }
	      communityList = sbCommunities.ToString();
	      logger.Info("PTIndexer.LookupPortletCommunities : Associated Communities for portlet {0} = <{1}>", 
	    		  portletID, communityList);            
	    }    
	    // A null result is cached too, so a portlet without communities is not queried again
	    // within the same cache.
	    if (null != portletCommunityCache)
	    {
	      portletCommunityCache.PutElement(cacheKey, communityList);
	    }    
	    return(communityList);
	}

  /**
   * Execute one of the possible request types (insert, delete, update, etc.) on
   * the search server with the appropriate docset of objects, and fill in the
   * results for each document.
   * 
   * @param request
   * @param requestType
   * @param docset
   * @param results
   * @param idxOffset
   */
protected void ExecuteRequest(ISearchIndexRequest request, int requestType,
			ISearchDocSet docset, Object[][] results, int idxOffset) {
		int numToAdd = docset.Size();
		IXPEnumerator docSetEnum = docset.GetEnumerator();
		logger.Debug( "Indexing {0} searchable items:", numToAdd);
		// Log all pending updates at debug level
		while (docSetEnum.MoveNext()) {
			ISearchDoc doc = (ISearchDoc) docSetEnum.GetCurrent();
			// Get the document ID, using empty String if not present
			String docId = doc.GetId();
			if (null == docId) {
				docId = "";
			}
			// Get document name, PT1, using empty String if not present
			String docName = doc.GetField("PT1");
			if (null == docName) {
				docName = "";
			}

			// Types are 0 add, 1 delete, 2 update and 4 update-or-add. Any other value sends
			// nothing, but the result rows are still filled.
			switch (requestType) {
			case 0:
				logger.Debug( "Inserting: " + docId + " " + docName);
				break;
			case 1:
				logger.Debug( "Deleting: " + docId + " " + docName);
				break;
			case 2:
				logger.Debug( "Updating: " + docId + " " + docName);
				break;
			case 4:
				logger.Debug( "Updating or adding, if new: " + docId + " " + docName);
				break;
			}
		}

		ISearchIndexResponse response = null;
		String[] failedDocIDs = null;

		try {
			switch (requestType) {
			case 0:
				eventDispatcher.onBeforeCreate(new PTSIndexEvent(this, docset, request, null));
				response = request.Add(docset);
				eventDispatcher.onAfterCreate(new PTSIndexEvent(this, docset, request, response));
				break;
			case 1:
				eventDispatcher.onBeforeDelete(new PTSIndexEvent(this, docset, request, null));
				response = request.Delete(docset);
				eventDispatcher.onAfterDelete(new PTSIndexEvent(this, docset, request, response));
				break;
			case 2:
				eventDispatcher.onBeforeUpdate(new PTSIndexEvent(this, docset, request, null));
				response = request.Update(docset);
				eventDispatcher.onAfterUpdate(new PTSIndexEvent(this, docset, request, response));
				break;
			case 4:
				eventDispatcher.onBeforeUpdate(new PTSIndexEvent(this, docset, request, null));
				response = request.UpdateAddAll(docset);
				eventDispatcher.onAfterUpdate(new PTSIndexEvent(this, docset, request, response));
				break;
			}
		} catch (OpenSearchConvertException osce) {
			response = osce.GetIndexResponse();
			PTSIndexEvent afterErrorEvent;
			switch (requestType) {
			case 0:
				afterErrorEvent = new PTSIndexEvent(this, docset, request, response);
				afterErrorEvent.addError(osce);
				eventDispatcher.onAfterCreate(afterErrorEvent);
				break;
			case 1:
				afterErrorEvent = new PTSIndexEvent(this, docset, request, response);
				afterErrorEvent.addError(osce);
				eventDispatcher.onAfterDelete(afterErrorEvent);
				break;
			case 2:
				afterErrorEvent = new PTSIndexEvent(this, docset, request, response);
				afterErrorEvent.addError(osce);
				eventDispatcher.onAfterUpdate(afterErrorEvent);
				break;
			case 4:
				afterErrorEvent = new PTSIndexEvent(this, docset, request, response);
				afterErrorEvent.addError(osce);
				eventDispatcher.onAfterUpdate(afterErrorEvent);
				break;
			}
			
			// Format conversion exceptions contain the documents that failed to convert.
			// Remember them so the caller can be told which docs failed.
			ISearchDoc[] failedDocs = osce.GetFailedDocs();
			// Documents listed here get status 1 in their result rows below.
			failedDocIDs = new String[failedDocs.length];
			for (int j = 0; j < failedDocs.length; j++) {
				failedDocIDs[j] = failedDocs[j].GetId();
				logger
						.Warn(
								"PTIndexer.ExecuteRequest() : Item failed to convert: {0}",
								failedDocs[j].GetId());
			}
			logger.Warn(
					"PTIndexer.ExecuteRequest() : DOCUMENT FORMAT CONVERSIONS FAILED: {0}",
					osce.GetMessage());
		}

		docSetEnum = docset.GetEnumerator();
		int k = 0;
		String contentFieldName = "PT" + XPConvert.ToString(50);
		while (docSetEnum.MoveNext()) {
			ISearchDoc doc = (ISearchDoc) docSetEnum.GetCurrent();
			// Rows start at idxOffset so several doc sets can share one results array. The array
			// must have at least idxOffset plus docset.Size() rows.
			results[k + idxOffset][0] = new Integer(0);

			// If we failed to convert the text (bogus attachment) we'll indicate this to the
			// caller on a per-docid basis
			if (null != failedDocIDs) {
				String docID = doc.GetId();
				for (int j = 0; j < failedDocIDs.length; j++) {
					if (failedDocIDs[j].equals(docID)) {
						results[k + idxOffset][0] = new Integer(1);
						break;
					}
				}
			}
			// Table 0 is status
			// 0 = SUCCESS, else fail

			// Table 1 is action (the request type)
			results[k + idxOffset][1] = new Integer(requestType);
			// Table 2 is string GUID,
			results[k + idxOffset][2] = doc.GetId();

			// Table3 is String of the summarized doc
			if (doc.FieldExists(contentFieldName)) {
				results[k + idxOffset][3] = (String)doc.GetSummary(contentFieldName);	
			} else {
				results[k + idxOffset][3] = "";
			}
			k++;
		}
		// A response taken from a conversion exception also advances the last transaction ID.
		if(response != null) {
			setLastSearchTransactionID(response.GetTransactionID());
		}
		else {
			logger.Warn("Search response was null");
		}

	}

	/**
	 * Process all of the pending requests (adds, deletes, updates, and
	 * updates that add the document if it doesn't exist) in one batch.
	 * 
	 * @return see CommitAll(int)
	 */
	public Object CommitAll() {
		// -1 is passed to the request unchanged as the time to wait for completion.
		return CommitAll(-1);
	}
	
/**
 * Process all of the pending requests (adds, deletes, updates, and
 * updates that add the document if it doesn't exist) in one batch.
 * 
 * @param completeTimeout
 *            Maximum amount of time in milliseconds to wait for the index
 *            request to complete once it has been processed.
 * @return null if nothing was pending, else a Java Object[][] with the following structure.
 * 
 * Table 0 is status 0 = SUCCESS, else fail
 * 
 * Table 1 is action (the request type)
 * 
 * Table 2 is string GUID,
 * 
 * Table3 is String of the summarized doc
 */
	public Object CommitAll(int completeTimeout) {
		try{
			logger.Info( "PTIndexer.CommitAll() using Locale: "	+ m_strLanguage);
	
			int totalDocsetSize = m_deleteDocSet.Size() + m_insertDocSet.Size()
					+ m_updateDocSet.Size() + m_updateAddAllDocSet.Size();
	
			// Returning null here also skips the portlet content item pass.
			if (totalDocsetSize == 0) {
				return null;
				}
			
    // 2 inserts, 1 delete, no updates and 3 update-or-adds give 6 rows: rows 0–1 are inserts, row
    // 2 the delete, and rows 3–5 the update-or-adds.
    Object[][]   results = new Object[totalDocsetSize][4];
    int     idxOffset = 0;
    
  
  	  // catch exceptions from OK API   
  	  try {
        int docsProcessed = 0;
        // One request and one connection serve all four sets.
        ISearchIndexRequest request = _search.CreateIndexRequest(getConnection());
        request.SetTimeToWaitUntilCompleted(completeTimeout);
        
        // process all adds, deletes, updates, then updates-or-adds
        if (m_insertDocSet.Size() > 0) {                    
          int numToAdd = m_insertDocSet.Size(); 
          // Each set is cleared only after its own request succeeds. If a later set fails, the
          // earlier ones are not resent, while the failing and remaining sets stay pending.
          ExecuteRequest(request, 0, m_insertDocSet, results, idxOffset);
          docsProcessed = docsProcessed + numToAdd;
          idxOffset = idxOffset + numToAdd;
          // Clear the doc set without disposing or nulling the pointer    
          m_insertDocSet.Clear();	
        }
        if (m_deleteDocSet.Size() > 0) {            
          int numToDelete = m_deleteDocSet.Size();
          logger.Debug( "Deleting {0} searchable items", numToDelete);
          ExecuteRequest(request, 1, m_deleteDocSet, results, idxOffset);
          docsProcessed = docsProcessed + numToDelete;
          idxOffset = idxOffset + numToDelete;
          // Clear the doc set without disposing or nulling the pointer    
          m_deleteDocSet.Clear();
        }
        if(m_updateDocSet.Size() > 0) {
          int numToUpdate = m_updateDocSet.Size();
          logger.Debug( "Updating {0} searchable items", numToUpdate);
          ExecuteRequest(request, 2, m_updateDocSet, results, idxOffset);
          docsProcessed = docsProcessed + numToUpdate;
          idxOffset = idxOffset + numToUpdate;
          // Clear the doc set without disposing or nulling the pointer    
          m_updateDocSet.Clear();
        }
        if(m_updateAddAllDocSet.Size() > 0) {
          int numToUpdate = m_updateAddAllDocSet.Size();
          logger.Debug( "Updating(adding if new) {0} searchable items", numToUpdate);
          ExecuteRequest(request, 4, m_updateAddAllDocSet, results, idxOffset);
          docsProcessed = docsProcessed + numToUpdate;
          idxOffset = idxOffset + numToUpdate;
          // Clear the doc set without disposing or nulling the pointer    
          m_updateAddAllDocSet.Clear();
        }
      
      logger.Debug( "Processed {0} searchable items (crawl trace)", docsProcessed);
      
      // Process the queue of modified portlets, if any
      UpdateContentItems();
      m_modifiedPortlets = new XPHashtable();
      	  }
    catch (OpenSearchException ose)
    {
    	logger.Debug("PTIndexer.CommitAll() threw OpenSearchException {0} (crawl trace)", ose.GetMessage());
    	// Only OpenSearchException is converted here. The outer catch wraps everything into an
    	// XPException.
    	throw ThrowException(ose.GetMessage(), -2147204349);
    }
  	  
    return(results);
	} catch(Exception exc){
        	String message = Global.
        			DescribeFuncForError(exc, new Object[]{"PTIndexer.CommitAll"});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
  }

	/**
	 * Initialize the profiler for subsequent calls to
	 * PTIndexer::LoadQuery/PTIndexer::CommitAsProfiled/PTIndexer::Matched in
	 * order to determine whether particular previously loaded queries would "hit"
	 * or match the document set currently contained in the profile document
	 * index when CommitAsProfiled is called.
	 * 
	 * @return void
	 * 
	 */
	private void InitializeProfiler() {
		// Reset the profiler state
		m_profileQuery = _search.CreateProfileQuery();
		// Query IDs restart at 0 and earlier profile results are dropped, so Matched throws until
		// CommitAsProfiled runs again.
		m_profileQueryCounter = 0;
		m_profileResults = null;
	}
	
	/**
	 * Reset the profiler for subsequent calls to
	 * PTIndexer::LoadQuery/PTIndexer::CommitAsProfiled/PTIndexer::Matched in
	 * order to determine whether particular previously loaded queries would "hit"
	 * or match the document set currently contained in the profile document
	 * index when CommitAsProfiled is called.
	 * 
	 * @return void
	 * 
	 */
	public void ClearProfile() {
		try {
			InitializeProfiler();
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.ClearProfile"});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Load a single query into the profiling engine. Any queries loaded into the
	 * profiling engine will be profiled as a batch when
	 * PTIndexer.CommitAsProfiled is called. The user of this function must later
	 * call PTIndexer.Matched to retrieve whether a particular query hit on a
	 * particular document, where the query and document are retrieved by their
	 * loading index and item identifiers respectively.
	 * 
	 * 
	 * @param searchFilter
	 *            IPTFilter object that contains search information
	 * 
	 * @return int query identifier for the query
	 */
	public int LoadQuery (Object searchFilter) {
		try {
		
			int queryID = 0;  
			try {
				// The query is restricted to portal cards
				ISearchBooleanQuery pQuery = _search.CreateAndQuery();
				// Every profile query is limited to card documents, meaning type PTPORTAL with
				// PT56 equal to "18".
				ISearchQuery pqCardType = _search.CreateTermQuery(
						"@type", "PTPORTAL",
						m_strLanguage);
				ISearchQuery pqCardTypeClassID = _search
						.CreateTermQuery("PT56",
								XPConvert.ToString (18),
								m_strLanguage);
				pQuery.AddClause(pqCardType);
				pQuery.AddClause(pqCardTypeClassID);
	
				// Add the clauses built from the filter
				IPTFilter ptFilter = (IPTFilter) searchFilter;
				// Rewrites the caller's filter in place: the search string is moved into the
				// property filter and then cleared.
				CreateSubQueryFromBasicFieldEntry(ptFilter);
				PropertyFilterQuery pfQuery = new PropertyFilterQuery(m_InternalSession,
						ptFilter);
				ISearchQuery filterQuery = pfQuery.getOKQuery(_search, m_strLanguage, true);
				pQuery.AddClause(filterQuery);
				// The ID is the query's position since the last ClearProfile, starting at 0, and
				// Matched must be called with this same number. It is taken only after the filter
				// has converted, so a filter that fails to convert does not use up a number.
				queryID = m_profileQueryCounter++;
				logger.Debug( "QUERY: {0} being stored as QUERYID {1}",
						pQuery.GetQueryString(), XPConvert.ToString (queryID));
				
				m_profileQuery.AddClause(pQuery);

			} catch (OpenSearchException e) {
				String errorMsg = e.GetMessage();
				throw ThrowException(errorMsg, -2147204347);
			}
			return queryID;

		} catch(Exception exc){
			String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.LoadQuery", 
					"searchFilter", searchFilter});
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}
	
	/**
	 * Convenience function to convert a portal quick-search string into a
	 * search expression we can use as a property filter.
	 * 
	 * 
	 * @param ptFilter
	 *            IPTFilter object that contains search information
	 * 
	 * @return void
	 */
	private void CreateSubQueryFromBasicFieldEntry(IPTFilter ptFilter) {
		
		String strBasicSearch = ptFilter.GetSearchString();
		// Does nothing for a null or empty search string. A filter already rewritten has its
		// string set to null, so it is never wrapped twice.
		if (null != strBasicSearch && strBasicSearch.length() > 0) {
			// we're doing basic search
			IPTPropertyFilterItem existingItems = ptFilter.GetPropertyFilter();

			IPTPropertyFilterClauses emulatorClause = (IPTPropertyFilterClauses) ptFilter.GetNewFilterItem(2);
			IPTPropertyFilterClauses topLevelClause = (IPTPropertyFilterClauses) ptFilter.GetNewFilterItem(2);
			IPTPropertyFilterStatement fullText = (IPTPropertyFilterStatement) ptFilter.GetNewFilterItem(1);
			IPTPropertyFilterStatement name = (IPTPropertyFilterStatement) ptFilter.GetNewFilterItem(1);
			IPTPropertyFilterStatement description = (IPTPropertyFilterStatement) ptFilter.GetNewFilterItem(1);
			
			// Match the search string against the full text, name or description
			emulatorClause.SetOperator(2);
			// Operands 50, 1 and 2 are the properties indexed as PT50, PT1 and PT2.
			fullText.SetOperand(50);
			fullText.SetOperator(7);
			fullText.SetValue(strBasicSearch);

			name.SetOperand(1);
			name.SetOperator(7);
			name.SetValue(strBasicSearch);
			
			description.SetOperand(2);
			description.SetOperator(7);
			description.SetValue(strBasicSearch);
			
			emulatorClause.AddItem(fullText,-1);
			emulatorClause.AddItem(name,-1);
			emulatorClause.AddItem(description,-1);

			// A filter with operator X and existing items E becomes a clause with operator X over
			// (full text or name or description) and E.
			topLevelClause.SetOperator(ptFilter.GetOperator());
			topLevelClause.AddItem(emulatorClause, -1);
			if (null != existingItems){
				// add the old stuff
				topLevelClause.AddItem(existingItems,-1);
			}
			// replace the filter's contents with the combined clause
			ptFilter.ClearPropertyFilter();
			ptFilter.SetPropertyFilter(topLevelClause);
			ptFilter.SetSearchString(null);
		}
	}

	/**
	 * Profile the pending insert docset against the queries already loaded into
	 * the profiler. The results for a particular query can then be retrieved
	 * using the Matched method.
	 *
     * @param profilerMode
     *       0 // profile all documents -- no longer supported
	 *       1 // only add docs that match at least one query -- no longer supported
     *       2 // only profile docs that already exist in the index
     *
	 * @return null if nothing is pending, else an Object[][] with the following information:
	 * 
     * Table 0 is status 
     *             0 = SUCCESS, else fail
     *             
     * Table 1 is action 
     *             3 = PROFILED 
     * 
     * Table 2 is string GUID, 
     * 
     * Table3 is String of the summarized doc or an empty string
	 */
	public Object CommitAsProfiled(int profilerMode) {
		
		try{
			logger.Info( "PTIndexer.CommitAsProfiled using Locale: " + m_strLanguage);
	
			// Validate argument
			if (profilerMode != 0
				&& profilerMode != 1
				&& profilerMode != 2)  {
				throw ThrowException("PTIndexer.CommitAsProfiled Invalid profiler mode " +
							XPConvert.ToString (profilerMode),
						-2147204351);
			}
			if (null == m_insertDocSet){
				return null;
			}
			
			int docsetSize = m_insertDocSet.Size();
			if(docsetSize <= 0){
				return null;
			}
	
	        Object[][] results = new Object[docsetSize][4];
	
	        try  {
		    		    ISearchIndexRequest    request = _search.CreateIndexRequest(getConnection());
		    		
		    		    logger.Info( "PTIndexer.CommitAsProfiled ************* PROFILING {0} DOCS *****************", XPConvert.ToString (docsetSize));
		    		
		    		    int    numMatchingDocuments = 0;
		    		    ISearchProfileResponse profileResponse = null;
		    		    
		    		    // Here are the results of the document conversion
		                String[] failedDocIDs = null;
		    		     
		                // Only profiling of existing documents is supported
                		switch (profilerMode) {
                		case 0:
	        				logger.Error("PTIndexer.CommitAsProfiled: Using mode ADD_ALL_DOCS, which is no longer supported");
                			throw new XPIllegalArgumentException(" The profiler mode ADD_ALL_DOCS is no longer supported");
                		case 1:
	        				logger.Error("PTIndexer.CommitAsProfiled: Using mode PT_ONLY_ADD_MATCHING_DOCS, which is no longer supported");
                			throw new XPIllegalArgumentException(" The profiler mode PT_ONLY_ADD_MATCHING_DOCS is no longer supported");
                		case 2:
                			// The pending documents are profiled against documents already in the
                			// index. They are not themselves added to it.
                			profileResponse = request.ProfileExisting(m_insertDocSet, m_profileQuery);
                			break;
                		}
	                  	    
                		// How many document,query mappings did we get ?
	    		    numMatchingDocuments = profileResponse.GetTotal();
	    		    IXPEnumerator docsetEnum = m_insertDocSet.GetEnumerator();
	    		    int docCount = 0;
	    		    
	                // field name where the document content is stored
	                String CONTENT_FIELD_NAME = "PT" + XPConvert.ToString(50);
	
	                // Loop over the documents, copying information into the response
	                while (docsetEnum.MoveNext()){
	    		    	ISearchDoc doc = (ISearchDoc)docsetEnum.GetCurrent();
	    		        String docSummary = "";
	    		        String docId = null;
	    		        try {
	    		           docId = doc.GetId();
	    		          // Mode 2 is the only mode that reaches this point, so summaries here
	    		          // always stay "".
	    		          if(profilerMode != 2) {
	    		            if( doc.FieldExists(CONTENT_FIELD_NAME)){
			                  docSummary = doc.GetSummary(CONTENT_FIELD_NAME);
			                }else {
			                  docSummary = "";
			                }
	    		          }
	    		        } catch (OpenSearchException e) {
		                throw ThrowException(e.GetMessage(),-2147204351);
		            }
			        // assume success unless the document is in the failure list
			        results[docCount][0] = new Integer(0);
			
				    // Now, if we've failed to convert this document, then mark the status accordingly
				    if (null != failedDocIDs) {
					    String docID = doc.GetId();
						for(int j=0;j<failedDocIDs.length;j++) {
						    if (failedDocIDs[j].equals(docID)) {
							    results[docCount][0] = new Integer(1);
							    break;
						    }
						}
			       }
			       // Table 1 is action: 3 = PROFILED 
				   results[docCount][1] = new Integer(3);
				   results[docCount][2] = docId;
				   results[docCount][3] = docSummary;
				   docCount++;		
			  	 } // end of doc enumeration
	    		     
			  	logger.Info( "PTIndexer.CommitAsProfiled : *********** Profiled {0} documents that matched the query *********"
					, numMatchingDocuments);
	                  
	            // Save off the profiler response for later queries via the Matched method
	              m_profileResults = profileResponse;
	    	      // The pending insert set is consumed here. Cards queued with IndexCard before
	    	      // this call are therefore not inserted by a later CommitAll.
	    	      m_insertDocSet.Clear();
          	} catch (OpenSearchException erf) {
			    throw ThrowException(erf.GetMessage(), -2147204349);
		  	}
	
			return results;
		} catch(Exception exc){
        	String message = Global.DescribeFuncForError(exc, new Object[]{
        			"PTIndexer.CommitAsProfiled",
        			"profilerMode", new Integer(profilerMode)});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
	}

	/**
	 * Return the document-query match status of a given card and query by querying
	 * the current profiled query response.
	 * 
	 * @param nCardID
	 *            Object ID of the card we'd like to know whether we matched
	 * @param nQueryID
	 *            ID of the query about which we'd like to know whether it
	 *            "matched" or "hit" on the card.
	 */
	public boolean Matched(int nCardID, int nQueryID) {
		try {
			if(null == m_profileResults) {
				throw ThrowException(
						"Call to PTIndexer.Matched() apparently did not follow a call to PTIndexer.CommitAsProfiled(), because m_profileResults is null.",
						-2147204351);
		   }
		   
		   // Same key MakeCardPropertiesDoc gives the card, for example card 7 gives "18.7".
		   String cardIDField = XPConvert.ToString (18) + "." + XPConvert.ToString (nCardID);
		   boolean bResult = m_profileResults.MatchedQuery(cardIDField, "PTPORTAL", nQueryID);
		   String strResult = (bResult ? "Passed" : "Failed");
		   logger.Debug( "Checking CardID {0} against Query # {1} result: {2}",
			   XPConvert.ToString (nCardID),
			   XPConvert.ToString (nQueryID),
			   strResult
			   );
		   return bResult;
	   } catch(Exception exc){
        	String message = Global
        	.DescribeFuncForError(exc, new Object[]{"PTIndexer.Matched", "nCardID", new Integer(nCardID),
        			"nQueryID", new Integer(nQueryID)});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
  }
	
  /**
   * Run the specified external document through the summarizer and return its summary.
   *  
   *  @param strPath  String containing the resource to summarize.
   *  
   *  @return  String containing the summary text
   */
  public String SummarizeDocument(String strPath)
  {
    try
    {
      String  summary = null;
      
      try 
      {
        // The doc set is local and never committed, so nothing reaches the index.
        ISearchDocSet dummyDocSet = _search.CreateDocSet();
        ISearchDoc  doc = dummyDocSet.Add("dummyDoc", "dummyType"); //throws OpenSearchException
        // Associate the path with the document, which indexes it as an external field
        doc.AddExternalTokens("externalField", strPath, m_strLanguage);
        // and summarize it
        doc.Summarize("summary", "externalField", m_numSummaryTokens);
        // finally, fetch the summary and return it
        summary = (String)doc.GetSummary("externalField");    
      }
      catch (OpenSearchException e)
      {
        String   errorMsg = e.GetMessage();
        logger.Info("Error in PTIndexer.SummarizeDocument: " + errorMsg);
        throw ThrowException(errorMsg, -2147204351);        
      }	
      return(summary);    
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.SummarizeDocument",
          "strPath", strPath});
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }
    
  /**
   * Create a new indexer that shares the current profile query. This
   *  behavior is needed so that we can call the Profile method from
   *  multiple threads without tromping on ourselves
   */
  public IPTIndexer Clone()
  {
    try
    {
      // The clone reads the configuration and connects again, with its own empty doc sets and no
      // profile results.
      PTIndexer newIndexer = new PTIndexer(m_InternalSession);
      // The profile query object itself is shared, so queries loaded through either indexer
      // afterwards are seen by both. The query counter is not copied.
      newIndexer.AdoptProfileQueryFromParentIndexer(m_profileQuery);    
      return(newIndexer);
    }
    catch (Exception exc)
    {
      String message = Global.DescribeFuncForError(exc, new Object[]{"PTIndexer.Clone"});
      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
    }
  }    
    
  /* Used by Clone to adopt the profile query of the parent indexer
   */
  protected void AdoptProfileQueryFromParentIndexer(ISearchProfileQuery pq)
  {
    m_profileQuery = pq;
  }

  /* Retrieve all of the localized names and descriptions of an object and add them
   * as searchable fields, using names such as "PT1_EN_US".
   */
  private void    RetrieveAndAddLocalizedFields(IPTObject ptObject, ISearchDoc submitDoc, String  strLanguage)
  {
    // Grab any and all localized names, and stash them on the field PT1_LOCALEID, eg PT1_EN_US
    Object[][]  localizedNames = ptObject.GetLocalizedNames();
    // Row 0 holds language codes and row 1 the matching texts, one column per language. Fewer than
    // two rows adds nothing.
    if ((null != localizedNames) && (2 <= localizedNames.length))
    {
      for(int iRow = 0; iRow<localizedNames[0].length; iRow++)
      {
        String lang = (String) localizedNames[0][iRow], name = (String) localizedNames[1][iRow];		
        lang = Global.TrimLanguage(lang);
        addSearchableField(submitDoc, "PT1_" + lang, name, lang);
      }    
    }
    
    // Grab any and all localized descriptions, and stash them on the field PT2_LOCALEID, eg PT2_EN_US
    Object[][]  localizedDescriptions = ptObject.GetLocalizedDescriptions();
    if ((null != localizedDescriptions) && (localizedDescriptions.length >= 2))
    {
      for (int iRow = 0; iRow<localizedDescriptions[0].length; iRow++)
      {
        String lang = (String) localizedDescriptions[0][iRow], description = (String) localizedDescriptions[1][iRow];
        lang = Global.TrimLanguage(lang);
        addSearchableField(submitDoc, "PT2_" + lang, description, lang);
      }    
    }
  }


  /**
   * Generate the ACEs string encoding the specified users and groups that have
   * at least the given AccessLevel. A user is prefaced with "u", a group with an
   * unprefaced ID. A search expression might look like this:
   * "ACLs: u344 8 3 29 u20 9".
   * 
   * @param ptObject --> is the server context of all objects
   * @param requiredAccessLevel --> is our filter: only users/groups with at least
   *        this AccessLevel are included in the result (string).
   * @exception XPException if the ACL contains anything but users and groups
   */
  private String GenerateSearchACL(IPTObject ptObject,
			int requiredAccessLevel) {
		int nClassID, nObjectID, nAccessLevel;

		// Write out into a string builder first
		XPStringBuilder sbACL = new XPStringBuilder();
		IPTServerContext scObject = ptObject;
		IPTAccessList acl = scObject.GetACL();
		int count = acl.GetCount();

		// loop over the ACEs of the specified ptObject
		for (int j = 0; j < count; j++) {

			IPTAccessListEntry entry = acl.GetItem(j);

			if (null == entry) {
				throw ThrowException("PTIndexer.GenerateSearchACL: Got a null IPTAccessListEntry",
						-2147467259);
			}

			nClassID = entry.GetClassID();
			nObjectID = (int) entry.GetObjectID();
			nAccessLevel = entry.GetAccessLevel();

			// User 5 at level 15 and group 9 at level 3, with a required level of 7, give "u5 ".
			// Every ID is followed by a space.
			if (nAccessLevel >= requiredAccessLevel) {
				if (nClassID == 2) {
					sbACL.Append(nObjectID).Append(" ");
				} else if (nClassID == 1) {
					sbACL.Append("u").Append(nObjectID).Append(" ");
				} else {
					// Only entries that meet the level are checked for class. Any other class
					// among them aborts indexing of the whole object.
					throw ThrowException("Error in PTIndexer.GenerateSearchACL: non-user or non-usergroup found in object ACL.", 
							-2147467259);
				}
			}
		} // endfor over all ACLEntries for the given object
		return sbACL.ToString();
	}

	
	/*
	 * Add folder path names to a special stream - to be indexed so that they can
	 * be added as folder names without being broken up by the tokenizer.
	 * 
	 * @param submitDoc
	 * 			The document to which the folder fields are to be added
	 * @param path
	 *        	folder path beginning with top level folder name
	 * @param lang
	 * 			to use for the search engine
	 */
	private void addPhraseEncodedAncestorNames(ISearchDoc submitDoc,
			String path, String lang) {
		try {
			boolean firstFolder = true;
			// "Root\Sales\EMEA" gives one ancestorNames phrase made from "Root", with "Sales" and
			// "EMEA" appended.
			XPStringTokenizer tok = new XPStringTokenizer(path, "\\");
			while (tok.HasMoreTokens()) {
				String folder = tok.GetNextToken();
				if (firstFolder) {
					submitDoc.AddPhrase("ancestorNames",
							folder, lang);
					firstFolder = false;
				} else {
					submitDoc.AppendPhrase(
							"ancestorNames", folder);
				}
			}
		} catch (OpenSearchException e) {
			// Failures never stop indexing. The document keeps any names added before the failure.
			logger.Warn("PTIndexer.addPhraseEncodedAncestorNames() : non-fatal Search API Exception :"
					+ PTSearchHelper.MakeExceptionMessage(e));
		} catch (Exception e) {
			// This is a non-fatal error, we log it and
			// continue with the crawl/add
			logger.Warn("PTIndexer.addPhraseEncodedAncestorNames() : a generic error has while adding fields to the doc (continuing): "
					+ PTSearchHelper.MakeExceptionMessage(e));
		}
	}
	
	/*
	 * Get the communities linked to an object, as a space separated list of IDs
	 * 
	 * @param internalSession
	 * 			session used to query the database
	 * @param nClassID
	 *          class of the object, eg. folder, card
	 * @param nObjectID
	 *			may be communityid, userid, folderid, cardid, etc
	 */
	private static XPStringBuilder GetLinkedCommunities(InternalSession internalSession, int nClassID, int nObjectID) {
		
		IOKDBCursor cursor = internalSession.CreateCursor(
	  			        SearchPkgSQL.GetQuery("QUERY_LINKED_COMMUNITIES"));

		// Class ID then object ID. The result is never null, may be empty, and has a space after
		// each ID.
		cursor.SetInt(0, nClassID);
		cursor.SetInt(1, nObjectID); 
		IOKDBResultSet dbResult  =  cursor.Open(-1);

	    XPStringBuilder sbCommunities = new XPStringBuilder();

		for(int j = 0; j < dbResult.GetNumRows(); j ++) {
			IOKDBRow row = dbResult.GetRow(j);
			int nCommunity = row.GetInt("objectid");
			sbCommunities.Append(nCommunity).Append(" ");
	    }
		
		return sbCommunities;
	}
	
	
	/*
	 * Get the communities of the given user, as a space separated list of IDs
	 */
	private static String GetMyCommunities(InternalSession internalSession, int nUserID) {
		
		IOKDBCursor cursor = internalSession.CreateCursor(
	  			        SearchPkgSQL.GetQuery("QUERY_COMMUNITIES_FOR_USER"));

		// The user ID fills both parameters of the query.
		cursor.SetInt(0, nUserID);
		cursor.SetInt(1, nUserID); 
		IOKDBResultSet dbResult  =  cursor.Open(-1);

	    XPStringBuilder sbCommunities = new XPStringBuilder();

		for(int j = 0; j < dbResult.GetNumRows(); j ++) {
			IOKDBRow row = dbResult.GetRow(j);
			int nObjectID = row.GetInt("OBJECTID");
			sbCommunities.Append(nObjectID).Append(" ");
	    }
		
		return sbCommunities.ToString();
	}
	

	
	
	/*
	 * Retrieve and add the provider registry CLSID for objects that have them (auth sources, profile sources, data sources,
	 * crawlers, federated portals and web services).   
	 */
	private void RetrieveAndAddProviderCLSID(IPTObject  ptObject, ISearchDoc submitDoc){
	  
	  String    fieldName;
	  int       nClassID = ptObject.GetClassID();
	  String    strProviderCLSID = null;
	  
	  fieldName = "PT57";
	  
	  // These classes all have a provider CLSID, but there is no common interface for it
	  try
	  {
	    switch (nClassID)
      {
      case 3:
		  IPTAuthSource ptAS = (IPTAuthSource)ptObject;
		  strProviderCLSID = ptAS.GetProviderCLSID();
		  break;
	    case 7:
		  IPTProfileSource ptPS = (IPTProfileSource)ptObject;
		  strProviderCLSID = ptPS.GetProviderCLSID();
		  break;
	    case 35:        
	      IPTDataSource ptDS = (IPTDataSource)ptObject;
	      strProviderCLSID = ptDS.GetDataSourceProviderCLSID();
	      break;
	    case 38:
		    IPTCrawler ptCrawler = (IPTCrawler)ptObject;
		    // For crawlers, the CLSID comes from the crawler's data source, which is opened here.
		    int nDataSourceID = ptCrawler.GetDataSourceID();
		    {
		    	IPTSession ptSession = m_InternalSession.GetSession();
		    	ptDS = (IPTDataSource)ptSession.GetDataSources().Open(nDataSourceID, false);
    	    	strProviderCLSID = ptDS.GetDataSourceProviderCLSID();
    	    	break;
		    }
    	case 46:
          IPTFederatedPortal ptFP = (IPTFederatedPortal)ptObject;
          strProviderCLSID = ptFP.GetSearchProviderCLSID();
        break;
    	case 47:
          IPTWebService ptWS = (IPTWebService)ptObject;
          strProviderCLSID = ptWS.GetProviderCLSID();
          break;
	      default:
	         break;
      }

	  }
	  catch (Exception e)
	  {
	    // Log and skip, indexing the provider CLSID is optional
	    logger.Warn("PTIndexer.RetrieveAndAddProviderCLSID() Unexpected exception trying to access provider CLSID for object " + 
	        ptObject.GetName() + " of class " + nClassID + ": " + 
	        PTSearchHelper.MakeExceptionMessage(e));
	    // A failure drops only the CLSID field. The rest of the document is kept.
	    return;
	  }
	  
	  // If we got the CLSID, then index it as a searchable field
	  if (strProviderCLSID != null  && strProviderCLSID.length() > 0){
		// strLanguage is not used here. This can be changed and shouldn't affect the search operations as this is a string field.
	    addSearchableField(submitDoc, fieldName, strProviderCLSID, "en");
	  }    
	}
	
  /**
   * Index all EOD Portal Property data associated with the given ptObject.
   * Errors are logged and not rethrown.
   *  
   */
  private void    RetrieveAndAddEODFields(IPTObject ptObject, ISearchDoc submitDoc, String strLanguage)
  {
	  IPTObjectProperties ptProperties;
	  IPTQueryResult      ptPropList;
	  int                 lTotalResults;
	  int                 lEODPropertyID, lEODPropertyIDLast, lEODPropertyType;
	  String              fieldName;
	  Object              fieldValue;
	  Object              oValue;
	  String              strValue;
	  int                 lPropMask;
	
	  XPStringBuilder     sbConcatenatedValues;  

	  try
	  {
	    ptProperties = ptObject.GetObjectProperties();
	    if (null == ptProperties) {
	       return;
	    }
	    
	    // Prepare to retrieve all EOD values stored for the specified object
	    lPropMask = 67174401;
	    ptPropList = ptProperties.GetPropertyData(lPropMask);	
	    lTotalResults = ptPropList.RowCount();
	    
	    // Process all top-level EOD properties
	    for (int i=0; i<lTotalResults; i++)
	    {
	      // Index the top-level EOD property by ID
	      lEODPropertyID   = ptPropList.ItemAsInt(i, 1);
	      // Columns are selected by key: 1 for the property ID, 65536 for its type and 67108864
	      // for its value.
	      lEODPropertyType = ptPropList.ItemAsInt(i, 65536);
	      
	      // Skip name and description (properties 1 and 2), which are indexed elsewhere
		  if ((1 == lEODPropertyID) || (2 == lEODPropertyID))
		  {
		    continue;
		  }
		  
		  // Construct a field name to identify the EOD property we are about to index
		  fieldName = "PT" + XPConvert.ToString(lEODPropertyID);
		  
		  // Retrieve its value
		  fieldValue = ptPropList.ItemAsObject(i, 67108864);
		  if (null == fieldValue)
		  {
		    continue;  // EOD property had no value, so we can skip it here
		  }
    	      
	      switch(lEODPropertyType)
	      {
	      // Type 3 is added as an int with its "t" token copy, 5 as a float, and 7 as a date.
	      // Created and modified dates are kept in UTC.
	      case 3:    
	          addSearchableField(submitDoc, fieldName, ptPropList.ItemAsInt(i, 67108864));
	        break;
	      case 5:
	        addSearchableField(submitDoc, fieldName, XPConvert.ToFloat(ptPropList.ItemAsDouble(i, 67108864)));
	        break;
	      case 7:
	          if ((3 == lEODPropertyID) || (4 == lEODPropertyID))
		      {
	          // Created and modified dates are indexed without a time zone
	          XPDateTime dt = ptPropList.ItemAsXPDateTime(i, 67108864);
	          addSearchableField(submitDoc, fieldName, dt, null);
		      }
	            else
		          {
	                // Other dates are indexed using the current time zone
	                addSearchableField(submitDoc, fieldName, ptPropList.ItemAsXPDateTime(i, 67108864), m_xpTimeZone);		          
		          }
	        break; 
	      default:  // index everything else as a phrase
	        addSearchablePhrase(submitDoc, fieldName, XPConvert.ToString(fieldValue), strLanguage); 
	        break;
	      }
	    }
	    
	    // Process all enumerated EOD property values; consecutive rows with the same
	    //    property ID are concatenated into one field
	    ptProperties = ptObject.GetObjectProperties();
	    // Grouping relies on rows with the same property ID being adjacent. A property split
	    // across non-adjacent runs is added once per run.
	    ptPropList = ptProperties.GetPropertyRefData(lPropMask);    
	    sbConcatenatedValues = new XPStringBuilder();
	    
	    lTotalResults = ptPropList.RowCount();
	    if (0 < lTotalResults)
	    {
	      // Rows (12, "a"), (12, "b"), (15, null), (15, "c") give PT12 "a b " and PT15 "c ".
	      lEODPropertyIDLast = ptPropList.ItemAsInt(0, 1);
	      for (int i = 0; i < lTotalResults; i++)
	      {        
	        lEODPropertyID = ptPropList.ItemAsInt(i, 1);
	        if (lEODPropertyID != lEODPropertyIDLast)
	        {
	          // We've just crossed from one property's set of values to the next, so store those values
	          //  and reset our concatenated list
	          addSearchableField(submitDoc, "PT" + XPConvert.ToString(lEODPropertyIDLast), 
	                              sbConcatenatedValues.ToString(), strLanguage);
	            
	          sbConcatenatedValues = new XPStringBuilder();
	          lEODPropertyIDLast = lEODPropertyID;        
	        }
              
	      oValue = ptPropList.ItemAsObject(i, 67108864);
	      if (null != oValue)
	      {
	        strValue = XPConvert.ToString(oValue);
	        sbConcatenatedValues.Append(strValue).Append(" ");
	      }
	    }
	  
	    // The last run has no following row to trigger it, so it is flushed here.
	    addSearchableField(submitDoc, "PT" + XPConvert.ToInteger(lEODPropertyIDLast), sbConcatenatedValues.ToString(), strLanguage); 
	    }	  
	  }
	  catch (Exception e)
	  {
	    // Errors are logged, not rethrown, so the document keeps the EOD fields added before the
	    // failure.
	    logger.Error("Caught exception in PTIndexer.RetrieveAndAddEODFields for object " + 
	      ((IPTServerContext) ptObject).GetObjectID() + ", class " + ptObject.GetClassID() + ": " + 
	      PTSearchHelper.MakeExceptionMessage(e));
	  }
  }
 
  public String waitForAllIndexRequestsToComplete(int timeout)throws PTException{
    
	//wait for approximately up to timeout milliseconds for all index requests to complete
    int totalTime = 0;
    //poll every 5 seconds
    int sleepTime = 5000;
    boolean allDocsAreSearchable = false;
    

    IXPPropertyBag clusterStatus = null;
    ISearchTransactionID currentTid = null;

	// Read from the static maximum, so this also covers index requests made by other PTIndexer
	// instances in the same process.
	ISearchTransactionID lastSubmittedTransactionID = PTIndexer.getLastSearchTransactionID();
	
	IPTSAdmin searchAdmin = m_InternalSession.GetSession().GetSearchFactory().createAdmin();
  	// With no transaction recorded in this process there is nothing to wait for, so the cluster's
  	// current docset ID is returned at once.
  	if(lastSubmittedTransactionID == null){
      logger.Info("No sucessful index requests have been made. Nothing to wait for.");
      clusterStatus = searchAdmin.retrieveClusterStatus().ReadAsIXPPropertyBag("CLUSTERSTATUS");
	  currentTid = (ISearchTransactionID)clusterStatus.ReadAsObject("CLUSTER_DOCSET_TID");
      return(currentTid.toString());
    }
	  
    logger.Info("Wait until all the documents this indexer attempted to index so far have been indexed");
    logger.Info("Last trasaction id that this indexer has made was {0}", PTIndexer.getLastSearchTransactionID());
	// Only the sleeps count toward totalTime. With a timeout of 12000 the status is checked at 0,
	// 5000 and 10000 ms of sleep, and the loop ends at 15000. A timeout of 0 or less skips the
	// loop and throws, unless no transaction was ever recorded.
	while(lastSubmittedTransactionID != null && !allDocsAreSearchable && totalTime < timeout){
		//retrieve status of cluster
		clusterStatus = searchAdmin.retrieveClusterStatus().ReadAsIXPPropertyBag("CLUSTERSTATUS");
		currentTid = (ISearchTransactionID)clusterStatus.ReadAsObject("CLUSTER_DOCSET_TID");
		
		if(currentTid != null){
		  // Done once the cluster's completed docset ID has reached or passed the last submitted
		  // one. A null cluster ID counts as not done.
		  allDocsAreSearchable = currentTid.compareTo(lastSubmittedTransactionID) >= 0;			  
		}
			
		if(!allDocsAreSearchable){
		  logger.Info("Completed request id is {0} ,last submitted request id(TID) {1}. Continue to wait", 
						currentTid, lastSubmittedTransactionID);
						XPThread.Sleep(sleepTime);
						totalTime += sleepTime;
		 }
		}
		if(allDocsAreSearchable){
	      logger.Info("Completed request id is {0} ,last submitted request id(TID) is {1}.. Everything has been indexed" 
					  , currentTid, lastSubmittedTransactionID);
		  return(currentTid.toString());
		}else{
	      //Throw time out exception
	      String msgError = Global.ReplaceTokens("Timed out after {0}ms while waiting for all index request to complete {Completed request id is {1} ,last submitted request id(TID) is {2}."
	    		              , timeout, currentTid, lastSubmittedTransactionID);
	      logger.Warn(msgError);
	      throw new PTException(msgError, -2147204351);
		}
	}
	
    /**
     * Not implemented.
     */
	public Object RunProfile(String parm1){
		try{
			// Always throws, so callers get an XPException wrapping the not-implemented error.
			throw ThrowException("Not implemented",
					-2147467263);
		} catch(Exception exc){
        	String message = Global
        			.DescribeFuncForError(exc, new Object[]{"PTIndexer.RunProfile", 
        					"parm1", parm1});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
	}
	
	/**
	 * Not implemented.
	 */
	public boolean RunSingleQueryProfile(String parm1, String parm2){
		try{
			// Always throws, so callers get an XPException wrapping the not-implemented error.
			throw ThrowException("Not implemented",
					-2147467263);
		} catch(Exception exc){
        	String message = Global
        			.DescribeFuncForError(exc, new Object[]{"PTIndexer.RunSingleQueryProfile", 
        					"parm1", parm1,
        					"parm2", parm2});
        	logger.Warn(exc, message);
        	throw XPException.GetInstance(message, exc);
        }
	}
}
