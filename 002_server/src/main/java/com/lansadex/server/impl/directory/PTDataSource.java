/*
 * Holds a data source's settings and uses a provider built from them to import documents into
 * cards. The settings are a provider CLSID, a repository-info property bag, a web service ID and
 * URL options. The import entry points reach InternalImportDocument, RefreshCard or
 * RefreshCardInMemory, which attach the provider to a document location and call ImportCard.
 * ImportCard weighs the document signature and the full-text flag to decide whether to download an
 * indexing file, and PutCardProperties then fills the card's name, description, property values
 * and gateway URL. Most operations need m_bInitialized, which only Initialize, Serialize loading
 * and Import set. Static upgrade methods rewrite stored data source, card and crawler records.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPDictionaryEntry;
import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTDataSourceProviderRegistry;
import com.lansadex.server.IPTDocumentType;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTPropertyMap;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.directory.utils.PTProfiler;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.marshalers.PTException;

/**
 * The instance state below is read and written under GetSynchronizeLock() in Serialize,
 * Initialize, SetRepositoryInfo, Export and Import. The plain getters and setters read and write
 * it without the lock.
 */
public class PTDataSource extends PTBaseObject implements IPTDataSource {
	/**
	 * Name given to every new instance by the constructor until a caller or a load replaces it.
	 */
	private static final String IDS_PTDATASOURCE_DEFNAME = "New Data Source";
	// indexer used to pre-generate document summaries
	private IPTIndexer m_spIndexer;

	/**
	 * Browser CLSID; Initialize copies it from the provider registry row, and the persistence
	 * methods store and restore it.
	 */
	private String m_bstrDSBrowserCLSID;
	/**
	 * CLSID that CreateProvider hands to ProvidersFactory. Serialize trims it on load, so stray
	 * whitespace in a stored value does not break provider creation.
	 */
	private String m_bstrDSProviderCLSID;
	private String m_bstrImageUUID;
	/**
	 * Stays 0 until set or loaded. CreateProvider passes it to the provider, gateway class 47
	 * builds URLs from it, and Export writes it as a class-47 object reference.
	 */
	private int m_lWebServiceID;
	/**
	 * Only the value 1 makes PutCardProperties rewrite the card's gateway URL settings. The
	 * constructor and both loads default it to 1.
	 */
	private int m_URLType;
	/**
	 * Initialize sets this to "/" plus the registry's display file name; Serialize and the
	 * migration methods persist it.
	 */
	private String m_bstrURLPrefix;
	
	/**
	 * Bag passed to every initialized provider. Serialize loading and GetRepositoryInfo replace
	 * null with an empty bag, while Import can leave it null.
	 */
	private IXPPropertyBag m_spRepositoryInfo;
	private XPCRC m_spCRC;

	/**
	 * False after construction. Storing, the CLSID and repository getters and the import and
	 * refresh methods all check it.
	 */
	private boolean m_bInitialized;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTDataSource.class);

	//////////////////////////////////////////////////////////////////////////
	//	private
	//	constants
	//////////////////////////////////////////////////////////////////////////
	private static final int PT_PROPBAG_FORMAT_FILE_PROVIDER_INIT = 1000;
	private static final int PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT = 1001;
	private static final int PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT = 1002;
	private static final int PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT = 1003;
	private static final int PT_PROPBAG_FORMAT_DOCS_PROVIDER_INIT = 1004;
	private static final int PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2 = 1005;
	private static final int PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT = 1006;
	private static final int PT_PROPBAG_FORMAT_SOAP_PROVIDER_INIT = 1007;
	private static final int PT_PROPBAG_FORMAT_DUMMY_PROVIDER_INIT = 1008;
	/**
	 * Keys read from Notes card-location and crawler bags by UpgradeNotesDocumentLocation and
	 * UpgradeNotesContainerLocation, which join the values into one "|"-delimited string.
	 */
	private static final String PT_PROPBAG_NOTES_SERVER_NAME = "PTC_NOTES_SERVER_NAME";
	private static final String PT_PROPBAG_NOTES_DATABASE_FILE = "PTC_NOTES_DB_FILE";
	private static final String PT_PROPBAG_NOTES_USERID = "PTC_NOTES_USER";
	private static final String PT_PROPBAG_NOTES_PASSWORD = "PTC_NOTES_PASS";
	private static final String PT_PROPBAG_NOTES_REMOTEMACHINENAME = "PTC_NOTES_MACH";
	private static final String PT_PROPBAG_NOTES_SHARED_FOLDER = "PTC_NOTES_SHARE";
	private static final String PT_PROPBAG_NOTES_NOTEID = "PTC_NOTES_NOTEID";
	private static final String PT_PROPBAG_NOTES_SUGGESTEDNAME = "PTC_NOTES_SUGGNAME";
	private static final String PT_PROPBAG_NOTES_ISATTACHMENT = "PTC_NOTES_ISATTACH";
	private static final String PT_PROPBAG_NOTES_ATTACHMENTNAME = "PTC_NOTES_ATTACHNAME";
	private static final String PT_PROPBAG_NOTES_VIEWFOLDER_UNID = "PTC_NOTES_VF_UNID";
	private static final String PT_PROPBAG_NOTES_VIEWFOLDER_ID = "PTC_NOTES_VF_ID";
	private static final String PT_PROPBAG_NOTES_CRAWL_TEXTCONSTRAINT = "PTC_NOTES_SEARCH";
	private static final String PT_PROPBAG_NOTES_CRAWL_THROTTLE = "PTC_NOTES_THROTTLE";
	private static final String PT_PROPBAG_NOTES_CRAWL_CREATE_CARDS_FOR_NOTES = "PTC_NOTES_CRAWL_NOTES";
	private static final String PT_PROPBAG_NOTES_CRAWL_CREATE_CARDS_FOR_ATTACHMENTS = "PTC_NOTES_CRAWL_ATTACH";
	private static final String PT_PROPBAG_NOTES_CRAWL_STARTLOC_CONSTRAINED = "PTC_NOTES_START_CONSTRAINED";
	private static final String PT_PROPBAG_NOTES_CRAWL_STARTLOC = "PTC_NOTES_START";
	private static final String PT_PROPBAG_NOTES_CRAWL_STARTLOC_NAME = "PTC_NOTES_START_NAME";
	private static final String PT_PROPBAG_NOTES_VIEWFOLDER_NAME = "PTC_NOTES_VF_NAME";
	private static final String PT_PROPBAG_NOTES_DATABASE_NAME = "PTC_NOTES_DB_NAME";
	/**
	 * Prefix PerformUpgrade adds to the PTC_UNIQUE location of cards whose data source is in
	 * PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT format, unless the location already starts with it.
	 */
	private static final String c_lpctstrFileAttachment = "FA:";

/**
 * A new data source is writable and uninitialized: Serialize refuses to store it until Initialize
 * (or a load) has chosen a provider.
 */
public PTDataSource(IInternalManagedObjectServerContext sc,InternalSession internalSession)
	{
		super(sc, internalSession);
		SetName(IDS_PTDATASOURCE_DEFNAME);
		SetDescription("");

		// One indexer per data source; PutCardProperties reuses it for every summary it
		// pre-generates, setting its language each time.
		m_spIndexer = internalSession.GetSession().GetSearchFactory().createIndexer();

		m_lWebServiceID = 0;
		m_spRepositoryInfo = null;
		m_bInitialized = false;
		m_bstrImageUUID = "";
		// Same default that Serialize and Import use when URLTYPE is absent, so a fresh object and
		// a loaded one without the key behave alike.
		m_URLType = 1;
		SetReadOnly(false);	// Initially, set this Data Source as Writable
	}

	/**
	 * Saves or loads this object's fields after the base class has handled its own, all under the
	 * object lock. Storing writes six scalar keys, plus DSREPOSITORYINFO when the bag exists;
	 * loading reads the same keys back.
	 */
	@Override
	public void Serialize(IXPPropertyBag spBag,boolean bStoring)
	{
		synchronized(GetSynchronizeLock()){
			super.Serialize(spBag, bStoring);

			if(bStoring)
			{
				// An object that has never chosen a provider has no CLSIDs worth saving, so
				// storing fails before anything of this class is written.
				if(!m_bInitialized)
					ThrowException("Can not store a Data Source without initializing it with a Data Source Provider first.", -2147205117);

				PXINT_SAVE(spBag, "URLTYPE", m_URLType);
				PXINT_SAVE(spBag, "WEBSERVICEID", m_lWebServiceID);
				PXSTRING_SAVE(spBag, "DSBROWSERCLSID", m_bstrDSBrowserCLSID);
				PXSTRING_SAVE(spBag, "DSPROVIDERCLSID", m_bstrDSProviderCLSID);
				PXSTRING_SAVE(spBag, "IMAGEUUID", m_bstrImageUUID);
				PXSTRING_SAVE(spBag, "URLPREFIX", m_bstrURLPrefix);
				if(null != m_spRepositoryInfo)
					PXPROPERTYBAG_SAVE(spBag, "DSREPOSITORYINFO", m_spRepositoryInfo);
			}
			else
			{
				m_URLType = PXINT_LOAD(spBag, "URLTYPE", 1);
				// Falls back to the current field (0 after construction) rather than a constant
				// when the bag has no WEBSERVICEID.
				m_lWebServiceID = PXINT_LOAD(spBag, "WEBSERVICEID", m_lWebServiceID);
				m_bstrDSBrowserCLSID = PXSTRING_LOAD(spBag, "DSBROWSERCLSID", "");
				m_bstrDSProviderCLSID = PXSTRING_LOAD(spBag, "DSPROVIDERCLSID", "");
				// Trim so a CLSID stored with surrounding spaces still matches in
				// ProvidersFactory.
				m_bstrDSProviderCLSID = m_bstrDSProviderCLSID.trim();
				m_bstrImageUUID = PXSTRING_LOAD(spBag, "IMAGEUUID", "");
				m_bstrURLPrefix = PXSTRING_LOAD(spBag, "URLPREFIX", "");

				m_spRepositoryInfo = PXPROPERTYBAG_LOAD(spBag, "DSREPOSITORYINFO",null);
				// Guarantees a non-null bag after load, which CreateProvider asserts before
				// initializing a provider.
				if(null == m_spRepositoryInfo)
					m_spRepositoryInfo = PortalObjectsFactory.CreatePropertyBag();

				// A loaded object counts as initialized even if the provider keys were missing and
				// defaulted to "".
				m_bInitialized = true;
			}
		}
	}

	/**
	 * 35 is the same class ID that PerformUpgrade loads data source properties with and that
	 * PutCardProperties matches in its gateway case 35.
	 */
	@Override
	public int GetClassID()
	{
		return 35;
	}

	/**
	 *  The GUID representing the data source image
	 */	
	@Override
	public String GetImageUUID(){
		String m_bstrImageUUID = null;
		try
		{
			synchronized(GetSynchronizeLock()){
				m_bstrImageUUID = this.m_bstrImageUUID;
				return m_bstrImageUUID;
			}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetImageUUID" });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	
	/**
	 *  value should contain a GUID contained in a String
	 */
	@Override
	public void SetImageUUID(String value){

		try
		{
			// Changes the image under the lock and marks the object dirty; any string is accepted
			// without validation.
			synchronized(GetSynchronizeLock()){
				m_bstrImageUUID = value;
				SetDirty(true);
			}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.SetImageUUID", "value", value });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Finds the accessor CLSID through the card's document type and attaches the given provider to
	 * the card's stored location bag. The provider must already be created by the caller.
	 */
	public void AttachDataSourceProvider(IPTCard pCard,IPTDataSourceProvider pProvider)
	{
		try {
			IXPPropertyBag spBagDocumentLocation = pCard.GetDocumentLocation();
	
			int nDocumentTypeID = pCard.GetDocumentTypeID();
			// Uses the Insecure lookup, unlike ImportCard, which resolves document types with
			// FindOrCreateObjectCheckSecurity.
			PTDocumentTypeCacheEntry spDocType = (PTDocumentTypeCacheEntry) Global.GetCache(37).FindOrCreateObjectInsecure(nDocumentTypeID, GetInternalSession());
			String strAccessorCLSID = spDocType.GetAccessorCLSID();
			pProvider.AttachToDocument(spBagDocumentLocation, strAccessorCLSID);
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.AttachDataSourceProvider", "pCard", pCard, "pProvider", pProvider });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		} 
	}

	/**
	 * Has the provider write the card's indexing file into the card's temp file, named with the
	 * provider's extension. Document types without full-text indexing get an error instead of a
	 * download.
	 */
	public void DownloadDocument(IPTDocumentType pDocumentType,IPTCard pCard,IPTDataSourceProvider pProvider)
	{	
		try {
		    // The same steps as WriteIndexingFile, but the path is not returned and the full-text
		    // flag is checked first.
		    if(pDocumentType.GetFullTextIndex()) {
			    // Ask the provider which extension the indexing file needs and
			    // configure the tempfile to write it correctly locally.
			    IPTTempfile tempFile = pCard.GetIndexFile();
			    String bstrExt = pProvider.GetFileExtension();
			    logger.Info("CPTDataSource::DownloadCard, Provider wants to use extension: " + bstrExt + " for the Indexing File." );
			    tempFile.SetFileExtension(bstrExt);

			    // Get full file path of the downloaded objects locally
			    String strFilePath = tempFile.GetFullPath();
			    logger.Info("CPTDataSource::DownloadCard, Provider will Write Indexing File to: "+strFilePath);

			    // Have the connector download it
			    pProvider.WriteIndexingFile(strFilePath);
		    }
		    else {
			    ThrowException("Error in CPTDataSource::DownloadDocument, no need to download document since we're not doing full-text indexing.", -2147467259);
		    }
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.DownloadDocument", "pDocumentType", pDocumentType, "pCard", pCard, "pProvider", pProvider });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Fails through the shared catch block, which logs and rethrows as XPException, when the
	 * object is not yet initialized.
	 */
	public String GetDataSourceBrowserCLSID()
	{
		try {
			if(!m_bInitialized)
				ThrowException("Data Source has not yet been initialized.", -2147205117);

			return m_bstrDSBrowserCLSID;
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetDataSourceBrowserCLSID" });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Always returns a provider initialized with the repository bag, session and web service ID,
	 * because CreateProvider is called with true.
	 */
	public IPTDataSourceProvider GetDataSourceProvider()
	{
		IPTDataSourceProvider spProvider;
		try {
			spProvider = CreateProvider(true);
			return spProvider;
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetDataSourceProvider" });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	public String GetDataSourceProviderCLSID()
	{
		try {
			if(!m_bInitialized)
				ThrowException("Data Source has not yet been initialized.", -2147205117);

			return m_bstrDSProviderCLSID;
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetDataSourceProviderCLSID" });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	 }
	
	/**
	 * Unlike the CLSID getters, this one does not check m_bInitialized and can return null before
	 * Initialize or a load.
	 */
	public String GetGeneratedURLPrefix()
	{
		try {
			return m_bstrURLPrefix;
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetGeneratedURLPrefix" });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Creates an empty bag on demand and returns the live field, not a copy. Edits the caller
	 * makes later change this object's state directly.
	 */
	public IXPPropertyBag GetRepositoryInfo()
	{
		try {
			if(!m_bInitialized)
				ThrowException("Data Source has not yet been initialized.", -2147205117);

			// Covers an object restored by Import whose migration element had no DSREPOSITORYINFO
			// bag.
			if(null == m_spRepositoryInfo)
				m_spRepositoryInfo = PortalObjectsFactory.CreatePropertyBag();

			// The caller may modify the returned bag, so mark the object dirty.
			SetDirty(true);
			return m_spRepositoryInfo;
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetRepositoryInfo" });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

/**
 * No lock or initialization check; the value is 1 unless set or loaded otherwise.
 */
public int GetURLType()
{
	try {
		return m_URLType;
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetURLType" });

      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
	}
}

public int GetWebServiceID()
{
	try {
		return m_lWebServiceID;
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.GetWebServiceID" });

      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
	}
}

/**
 * Imports by document type ID. Passing null as the type object makes InternalImportDocument query
 * the type and fail if it no longer exists.
 */
public void ImportDocument(IXPPropertyBag vDocumentLocationBagAsXML,int lDocumentTypeID,IPTCard pCard,boolean bSummarize,IPTDataSourceProvider pProvider)
{
	try {
		InternalImportDocument(vDocumentLocationBagAsXML, lDocumentTypeID, pCard, bSummarize, pProvider, null);
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.ImportDocument", "vDocumentLocationBagAsXML", vDocumentLocationBagAsXML, "lDocumentTypeID", new Integer(lDocumentTypeID), "pCard", pCard, "bSummarize", new Boolean(bSummarize), "pProvider", pProvider });

      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
	}
}

/**
 * Parses the XML into a fresh bag and delegates to the bag overload, so parse errors and import
 * errors get the same wrapping.
 */
public void ImportDocument(String vDocumentLocationBagAsXML,int lDocumentTypeID,IPTCard pCard,boolean bSummarize,IPTDataSourceProvider pProvider)
{
	try {
		IXPPropertyBag spDocumentLocationBag = PortalObjectsFactory.CreatePropertyBag();
		spDocumentLocationBag.LoadFromXML(vDocumentLocationBagAsXML);
	
		ImportDocument(spDocumentLocationBag, lDocumentTypeID, pCard, bSummarize, pProvider);
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.ImportDocument", "vDocumentLocationBagAsXML", vDocumentLocationBagAsXML, "lDocumentTypeID", new Integer(lDocumentTypeID), "pCard", pCard, "bSummarize", new Boolean(bSummarize), "pProvider", pProvider });

      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
	}
}

/**
 * Uses the caller's document type object directly, skipping the database lookup; its ID is read
 * through IPTServerContext.
 */
public void ImportDocumentEx(IXPPropertyBag vDocumentLocationBagAsXML,IPTDocumentType pDocumentType,IPTCard pCard,boolean bSummarize,IPTDataSourceProvider pProvider)
{
	try {
		// The cast requires the document type object to implement IPTServerContext as well; a
		// plain IPTDocumentType fails here with a ClassCastException.
		InternalImportDocument(vDocumentLocationBagAsXML, ((IPTServerContext)pDocumentType).GetObjectID(), pCard, bSummarize, pProvider, pDocumentType);
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.ImportDocumentEx", "vDocumentLocationBagAsXML", vDocumentLocationBagAsXML, "pDocumentType", pDocumentType, "pCard", pCard, "bSummarize", new Boolean(bSummarize), "pProvider", pProvider });

      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
	}
}

/**
 * XML variant of ImportDocumentEx; the parsed bag becomes the card's document location after
 * import.
 */
public void ImportDocumentEx(String vDocumentLocationBagAsXML,IPTDocumentType pDocumentType,IPTCard pCard,boolean bSummarize,IPTDataSourceProvider pProvider)
{
	try {
		IXPPropertyBag spDocumentLocationBag = PortalObjectsFactory.CreatePropertyBag();
		spDocumentLocationBag.LoadFromXML(vDocumentLocationBagAsXML);

		ImportDocumentEx(spDocumentLocationBag, pDocumentType, pCard, bSummarize, pProvider);
    }
    catch (Exception exc) {
      String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.ImportDocumentEx", "vDocumentLocationBagAsXML", vDocumentLocationBagAsXML, "pDocumentType", pDocumentType, "pCard", pCard, "bSummarize", new Boolean(bSummarize), "pProvider", pProvider });

      logger.Warn(exc, message);
      throw XPException.GetInstance(message, exc);
	}
}

/**
 * Binds this data source to a provider: reads the provider's registry row and copies its CLSIDs,
 * image and URL prefix. It then marks the object initialized and dirty.
 */
public void Initialize(String dataSourceProviderCLSID)
{
	try {
		synchronized(GetSynchronizeLock()){
			// The registry object from OpenRegistry(2) is cast to the provider registry interface;
			// only row 0 of the query result is read below.
			IPTDataSourceProviderRegistry spProviderReg = (IPTDataSourceProviderRegistry)GetSession().OpenRegistry(2);
			
		    IPTQueryResult spQueryResult = spProviderReg.GetProviderInfo(dataSourceProviderCLSID);

			String vBrowserCLSID = spQueryResult.ItemAsString(0, 16777216);
			String bstrDSBrowserCLSID = vBrowserCLSID;
			String vImageUUID =spQueryResult.ItemAsString(0, 8388608);
			String bstrImageUUID =vImageUUID;

			m_bstrDSProviderCLSID = dataSourceProviderCLSID;
			m_bstrDSBrowserCLSID =bstrDSBrowserCLSID;
			m_bstrImageUUID = bstrImageUUID;

			String vDisplayFileName = spQueryResult.ItemAsString(0, 67108864);
			// Example: a display file name "view" gives the prefix "/view".
			String bstrDisplayFileName = "/" + vDisplayFileName;
			SetGeneratedURLPrefix(bstrDisplayFileName);

			m_bInitialized = true;
			SetDirty(true);
		}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.Initialize", "dataSourceProviderCLSID", dataSourceProviderCLSID });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

/**
 * Reloads a stored card from its source: it restores the card, attaches a provider, imports under
 * the card's object lock and stores the card. Summaries are never pre-generated here because
 * ImportCard gets bSummarize=false.
 */
public void RefreshCard(int lCardID,boolean bForceRefresh,IPTDataSourceProvider pProvider)
{
	try {
		if(!m_bInitialized)
			ThrowException("Data Source has not yet been initialized.", -2147205117);

		CheckSessionAvailable();
		
		IPTSession spSession = GetServerContext().GetSession();

		IPTCatalog spCatalog = spSession.GetCatalog();

		// Attempt to restore the Card object
		IPTCard spCard = spCatalog.OpenCard(lCardID, false);

		// OpenCard returning null is reported as an invalid argument, since the card ID no longer
		// resolves.
		if(null == spCard)
		{
			logger.Warn("Error in CPTDataSource::RefreshCard, unable to restore the Card to refresh; probably a bad lCardID (" + lCardID + "), returning PT_E_INVALIDARG");
			ThrowException("Not able to restore the card to be refreshed, the card may have been deleted.", -2147024809);
		}

		// A caller may reuse one provider across many refreshes; otherwise a fresh initialized one
		// is built.
		if(null == pProvider)
			pProvider = CreateProvider(true);

		IXPPropertyBag spBagDocumentLocation = spCard.GetDocumentLocation();

		int lDocumentTypeID = spCard.GetDocumentTypeID();
		PTDocumentTypeCacheEntry spDocType = (PTDocumentTypeCacheEntry) Global.GetCache(37).FindOrCreateObjectInsecure(lDocumentTypeID, GetInternalSession());
		String bstrAccessorCLSID = spDocType.GetAccessorCLSID();

		pProvider.AttachToDocument(spBagDocumentLocation, bstrAccessorCLSID);

		// Lock the card while it is imported and stored; always release the lock.
		IPTServerContext spCardSC = spCard;

		// LockObject reports failure as false rather than waiting; a locked card ends in the
		// object-locked error below.
		boolean bLocked = spCardSC.LockObject();

		if(bLocked)
		{
			try
			{
				// bForceRefresh=true skips the signature comparison and always rewrites properties
				// and the signature.
				ImportCard(spCard, lDocumentTypeID, pProvider, false, bForceRefresh, null);
				spCardSC.Store();
			}
	     	catch(XPException e)
	     	{
	 	    	logger.Warn("Error in CPTDataSource::RefreshCard, failed either in importing the card or in storing the Card.");
	 	    	logger.Warn("*** Server exception: "+e.GetMessage());
	     		spCardSC.UnlockObject();
	     		throw e;
	     	}
	     	catch(RuntimeException e)
	     	{
	     		spCardSC.UnlockObject();
	     		throw e;
	     	}
	     	// Normal-path unlock. Each exception path above unlocks before rethrowing, so the lock
	     	// is released on both XPException and RuntimeException.
	     	spCardSC.UnlockObject();
		}
		else
		{
			logger.Warn("Error in CPTDataSource::RefreshCard, Card cannot be Refreshed because it is Locked, returning PT_E_OBJECTLOCKED.");
			ThrowException("Error in CPTDataSource::RefreshCard, Card cannot be Refreshed because it is Locked, returning PT_E_OBJECTLOCKED.", -2147205113);
		}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.RefreshCard", "lCardID", new Integer(lCardID), "bForceRefresh", new Boolean(bForceRefresh), "pProvider", pProvider });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Same import as RefreshCard on a card object the caller already holds and has locked. The
	 * card is not stored here, so the caller must persist the updated card.
	 */
	public void RefreshCardInMemory(IPTCard pCard,boolean bSummarize,boolean bForceRefresh,IPTDataSourceProvider pProvider)
	{
		try {
			if(!m_bInitialized)
				ThrowException("Data Source has not yet been initialized.", -2147205117);

			if(null == pCard)
			{
				logger.Warn("Error in CPTDataSource::RefreshCardInMemory, null Card object, returning PT_E_INVALIDARG");
				ThrowException("DataSource cannot refresh a null card.", -2147024809);
			}

			// the card must already be write-locked by the caller
			IPTServerContext spCardSC = pCard;
			// Lock states 1 and 2 are both accepted as locked; any other value is rejected with
			// the invalid-argument code.
			if (1 != spCardSC.GetLockState() && 2 != spCardSC.GetLockState())
			{
				logger.Warn("Error in CPTDataSource::RefreshCardInMemory, Card was not locked, returning PT_E_INVALIDARG");
				ThrowException("DataSource can not refresh an unlocked card.", -2147024809);
			}

			if(null == pProvider)
				pProvider = CreateProvider(true);
	
			IXPPropertyBag spBagDocumentLocation = pCard.GetDocumentLocation();
			String bstrSignature = pCard.GetDocumentSignature();
			// Writes the card's current signature into the location bag before attaching, so the
			// provider receives the last known signature with the location.
			spBagDocumentLocation.Write("PTC_SIGNATURE", bstrSignature);
	
			int lDocumentTypeID = pCard.GetDocumentTypeID();
			PTDocumentTypeCacheEntry spDocType = (PTDocumentTypeCacheEntry) Global.GetCache(37).FindOrCreateObjectInsecure(lDocumentTypeID, GetInternalSession());
			String bstrAccessorCLSID = spDocType.GetAccessorCLSID();
			pProvider.AttachToDocument(spBagDocumentLocation, bstrAccessorCLSID);
	
			ImportCard(pCard, lDocumentTypeID, pProvider, bSummarize, bForceRefresh, null);
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.RefreshCardInMemory", "pCard", pCard, "bSummarize", new Boolean(bSummarize), "bForceRefresh", new Boolean(bForceRefresh), "pProvider", pProvider });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * No check on the value; Initialize goes through this setter so the dirty flag is raised there
	 * too.
	 */
	public void SetGeneratedURLPrefix(String bstrURLPrefix)
	{
		try {
			m_bstrURLPrefix = bstrURLPrefix;
			SetDirty(true);
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.SetGeneratedURLPrefix", "bstrURLPrefix", bstrURLPrefix });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Normalizes the caller's bag, then stores a clone of it, so later edits by the caller do not
	 * reach this object.
	 */
	public void SetRepositoryInfo(IXPPropertyBag Value)
	{
		try {
				synchronized(GetSynchronizeLock()){
				// This runs before the initialization check, so the caller's own bag is normalized
				// even when the call then fails.
				NormalizeBagFormat(Value);
				if(!m_bInitialized)
				 ThrowException("Data Source has not yet been initialized.", -2147205117);

				IXPPropertyBag spBag = Value;
				IXPPropertyBag spClonedBag = spBag.Clone();

				m_spRepositoryInfo = spClonedBag;

				SetDirty(true);
			}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.SetRepositoryInfo", "Value", Value });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Parses XML into a new bag owned by this object, so no clone is needed, unlike the bag
	 * overload.
	 */
	public void SetRepositoryInfo(String strRepositoryInfoBagAsXML)
	{
		try {
			
			synchronized(GetSynchronizeLock()){
				// Here the initialization check comes before parsing, so nothing is parsed for an
				// uninitialized object.
				if(!m_bInitialized)
	        		ThrowException("Data Source has not yet been initialized.", -2147205117);

				IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
				spBag.LoadFromXML(strRepositoryInfoBagAsXML);

				NormalizeBagFormat(spBag);
				m_spRepositoryInfo = spBag;

				SetDirty(true);
			}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.SetRepositoryInfo", "strRepositoryInfoBagAsXML", strRepositoryInfoBagAsXML });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	// Make sure the bag carries an integer format tag; a missing tag gets the default format.
	private void NormalizeBagFormat(IXPPropertyBag PropBag)
	{
		// Example: "12" stored as a string becomes Integer 12; a bag without the key receives
		// Integer 3007.
		Object obj = PropBag.ReadAsObject("PTC_PBAGFORMAT");
		Object BagFormat = null;
		if(null==obj)
		 BagFormat = new Integer(3007);
		else BagFormat = new Integer(XPConvert.ToInteger(obj));
		
		//need to remove and write in order to correctly update value
		PropBag.Remove("PTC_PBAGFORMAT");
		PropBag.Write("PTC_PBAGFORMAT", BagFormat);
	}

	/**
	 * No range check; values other than 1 switch off the gateway URL rewrite in PutCardProperties.
	 */
	public void SetURLType(int lURLType)
	{
		try {
			m_URLType = lURLType;
			SetDirty(true);
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.SetURLType", "lURLType", new Integer(lURLType) });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Feeds both CreateProvider and the gateway class 47 URL. Nothing here checks that the ID
	 * names an existing web service.
	 */
	public void SetWebServiceID(int lWebServiceID)
	{
		try {
			m_lWebServiceID = lWebServiceID;
		
			SetDirty(true);
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.SetWebServiceID", "lWebServiceID", new Integer(lWebServiceID) });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Instantiates the provider named by m_bstrDSProviderCLSID. With bInitialize it also requires
	 * an available session and a non-null repository bag before initializing the provider.
	 */
	public IPTDataSourceProvider CreateProvider(boolean bInitialize)
	{
		IPTDataSourceProvider spProvider = null;
		
		logger.Info("Entering CPTDataSource::CreateProvider, creating Provider whose CLSID is: {0}", m_bstrDSProviderCLSID);

		spProvider = ProvidersFactory.CreateDataSourceProvider(m_bstrDSProviderCLSID);

		if(null == spProvider)
			ThrowException("Data Source not able to instantiate the Provider "+m_bstrDSProviderCLSID+".", -2147467259);

		// Passing false yields an uninitialized provider, for callers that need only its class,
		// not a connection.
		if(bInitialize)
		{
			CheckSessionAvailable();

			// Holds after Serialize loads or GetRepositoryInfo, but Import can leave the bag null.
			OpenCode.Assert(null != m_spRepositoryInfo);
			spProvider.Initialize(m_spRepositoryInfo, GetSession(),m_lWebServiceID);
		}

		return spProvider;
	}

	/**
	 * Core import step, called with a provider already attached. It downloads the indexing file
	 * only when needed, compares signatures unless forced, and rewrites properties and the
	 * signature when the document changed or the import is forced. Example: a forced import whose
	 * provider gives a signature and whose type is full-text skips the first download and
	 * downloads in step three.
	 */
	private void ImportCard(IPTCard spCard,int lDocumentTypeID,IPTDataSourceProvider spProvider,boolean bSummarize,boolean bForceRefresh,IPTDocumentType spDocumentType)
	{
		try {
			PTProfiler.Block.Begin("PTDataSource.ImportCard");
			InternalSession isn = GetInternalSession();

			if(null == spDocumentType)
			{
				// Resolves the type through the security-checking cache when the caller passed no
				// type object.
				PTDocumentTypeCacheEntry spDocType =(PTDocumentTypeCacheEntry)PTDocumentTypeCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(lDocumentTypeID, GetInternalSession());
	
				spDocumentType = spDocType.GetObject();
			}

			if(null ==spDocumentType)
			{
				ThrowException("Error in CPTDataSource::ImportCard, unable to restore the Card's Document Type.", -2147467259);
			}

			boolean bCopiedFile = false;
			boolean bDocumentChanged = false;

			String strFilePath ="";

			// Without a provider signature a CRC of the file is needed, so the file is fetched
			// first. This happens unless the import is forced for a type that is not full-text, in
			// which case SetSignature writes the file later only if it must.
			if(!IsProviderSignatureValid(spProvider) && (!bForceRefresh || spDocumentType.GetFullTextIndex()))
			{
				isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP TWO : Downloading local copy of file", XPThread.GetCurrentThread().GetName()));

				//Let provider decide what extension the document should have 
				strFilePath = WriteIndexingFile(spCard, spProvider);
				bCopiedFile = true;
			}
			else
			{
				//Job Log Entry

				isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP TWO : Successfully examined the document's signature.", XPThread.GetCurrentThread().GetName()));
			}

			// Forced imports skip the comparison; bDocumentChanged stays false, and the force flag
			// alone drives the rewrite below.
			if(!bForceRefresh)
			{
				bDocumentChanged = CheckAndUpdateSignature(spCard, spProvider,strFilePath);
			}

			// A full-text type needs the file for summarizing and indexing, so it is downloaded
			// here if the signature check did not already fetch it.
			if(spDocumentType.GetFullTextIndex() && !bCopiedFile)
			{
				if(bDocumentChanged || bForceRefresh)
				{
					//Job Log Entry
	
					isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP THREE : Downloading local copy of file", XPThread.GetCurrentThread().GetName()));
	
	
					//Let provider decide what extension the document should have 
	
					strFilePath = WriteIndexingFile(spCard, spProvider);
					bCopiedFile = true;
				}
			}
			else
			{
				if(bCopiedFile)
				{
					//Job Log Entry
					isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP THREE : Preparing for document property collection.", XPThread.GetCurrentThread().GetName()));
				}
				else
				{
					//Job Log Entry
					isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP THREE : Avoid fulltext indexing in accordance with document type.", XPThread.GetCurrentThread().GetName()));
				}
			}
	
			// An unchanged, unforced document keeps its old properties and signature; only the
			// download steps above may have run.
			if(bDocumentChanged || bForceRefresh)
			{
				PutCardProperties(spCard, spDocumentType, spProvider, bSummarize, strFilePath);
				SetSignature(spCard, spProvider, strFilePath);
			}
		}finally{
			PTProfiler.Block.End("PTDataSource.ImportCard");
		}
	}

	/**
	 * Fills the card from the provider and document type in a fixed order: name, description,
	 * optional summary, merged fields, then overrides, mapped values and defaults. It ends with
	 * the gateway URL and image. Earlier sources win: a property set by an override is never
	 * replaced by a mapped value or default.
	 */
	private void PutCardProperties(
		IPTCard spCard,
		IPTDocumentType spDocumentType,
		IPTDataSourceProvider spProvider,
		boolean bSummarize,
		String bstrFilePath)
	{
		InternalSession isn = GetInternalSession();
		// Card setting 14 equal to 1 lets the provider's suggested name replace the card name.
		boolean bOverwriteName = (1 == spCard.GetCardSettingsAsInt(14));

		if(bOverwriteName)
		{
			String bstrName =spProvider.GetSuggestedCardName();

		//Job Log Entry
		isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP FOUR : Generated the name, '{1}' from the document", XPThread.GetCurrentThread().GetName(), bstrName));

			spCard.SetName(bstrName);
			spCard.SetCardSettings(14, 1);
		}

		// A summary from the provider replaces the description only when it is non-empty and card
		// setting 8 is 1. A provider error leaves the summary empty and falls through to the
		// generated-description branch.
		String bstrProvSummary ="";

		try
		{
			bstrProvSummary = spProvider.DocumentSummary();
		}
		catch(Exception e)
		{
			logger.Warn("CPTDataSource::PutCardProperties, not able to retrieve a document summary from the provider.");
		}

		logger.Info("CPTDataSource::PutCardProperties, description '" +bstrProvSummary+ "' returned by the provider.");

		// If the Provider returned to us a description from its import connection,
		// previously set as to be overwritten in the Card
		if(0 !=(bstrProvSummary != null? bstrProvSummary.length()	:0) && 1 == spCard.GetCardSettingsAsInt(8))
		{
			//Job Log Entry
			isn.JobLogMsg(0, Global.ReplaceTokens("Card Import : STEP FIVE : Retrieved a description from the document connection: '{0}' from the document", bstrProvSummary));

			logger.Info("CPTDataSource::PutCardProperties, setting description from the provider on the Card: " +bstrProvSummary);
			spCard.SetDescription(bstrProvSummary);

			spCard.SetCardSettings(8, 1);

			// A valid summary from the provider bypasses the summary generation for the card.
			spCard.SetCardSettings(15, 1);
		}
		else
		{
			//Job Log Entry
			isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP FIVE : Determined description for document needs to be generated from other fields or indexing.", XPThread.GetCurrentThread().GetName()));
		}

		// Card setting 6 is raised for full-text types only; non-full-text types never reach the
		// summarizer below.
		if(spDocumentType.GetFullTextIndex())
		{
			spCard.SetCardSettings(6, 1);
		}
		else
		{
			logger.Info("This card won't be full text indexed or summarized because its document type \"" +spDocumentType.GetName()+ "\" doesn't want it to be.");
		}

		// Pre-generation needs four things: a full-text type, no provider summary (setting 15
		// still 0), a caller that asked for it, and a description that may be overwritten.
		if(spDocumentType.GetFullTextIndex() &&
			0 == spCard.GetCardSettingsAsInt(15) &&
			bSummarize &&
			1 == spCard.GetCardSettingsAsInt(8))
		{
			logger.Info("CPTDataSource::PutCardProperties, attempting to pre-generate a summary for this Card's document.");
			try
			{
				// Indexer setting 5 is set to the card's content language before each summary,
				// since one indexer serves all cards.
				m_spIndexer.SetSettings(5, spCard.GetContentLanguage());
				spCard.SetDescription(m_spIndexer.SummarizeDocument(bstrFilePath));
				spCard.SetCardSettings(8, 1);
			}
			catch(PTException e)
			{
				logger.Info("*** Server exception, "+e.GetMessage() +" ("+e.GetErrorCode()+")");
			
				logger.Info("CPTDataSource::PutCardProperties, caught Server exception while summarizing indexing file.  This document will not be full text indexed.");

				// A summarizer failure is logged and recorded on the card as setting 7; the import
				// continues.
				spCard.SetCardSettings(7, 1);
			}
		}

		//Job Log Entry
		isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP SIX : Retrieving metadata from connected document", XPThread.GetCurrentThread().GetName()));


		// GetFields returns two parallel rows: row 0 holds field names and row 1 holds values at
		// the same index.
		Object[][] vsaFields = spProvider.GetFields();

		// We've just read the "fields" exposed by the provider.
		// Now read any that were added by the user in an Import Data Connector.
		// These need to be appended to the list of fields, and then passed to
		// the property map.
	        int numFields = vsaFields[0].length;
	        // Example: 3 provider fields and 2 user entries give a 2-by-5 array, with provider
	        // fields at indexes 0-2 and user entries at 3-4.
	        XPHashtable userMetadata = spCard.getUserAssignedMetadata();
	        Object[][] mergedObjects = new Object[2][numFields+userMetadata.GetSize()];
	        int lastIndex;
	        for(lastIndex=0;lastIndex<numFields;lastIndex++){
	        	mergedObjects[0][lastIndex]=vsaFields[0][lastIndex];
	        	mergedObjects[1][lastIndex]=vsaFields[1][lastIndex];
	        }
	        IXPDictionaryEnumerator metaEnum = userMetadata.GetEnumerator();
	        IXPDictionaryEntry tmpKVP = null;
	        while(metaEnum.MoveNext()){
	        	tmpKVP = metaEnum.GetCurrentDictionaryEntry();
	        	mergedObjects[0][lastIndex]=tmpKVP.GetKey();
	        	mergedObjects[1][lastIndex]=tmpKVP.GetValue();
	        	lastIndex++;
	        }
	        // Set vsaFields to the merged value set (provider + import connector entered)
	        vsaFields = mergedObjects;
		    // The property map of the document type turns the merged field rows into rows of
		    // property IDs and values.
		    IPTPropertyMap spPropMap = spDocumentType.GetPropertyMap();
			IPTCardPropertyValues spCardPropValues = spCard.GetPropertyValues();
	
			// Delete all the old property values first
			spCardPropValues.ClearFieldValues();
	

			// Set of the properties already assigned to this Card, from overrides
			// or from mapped document fields.
			XPHashtable mapCardProps = new XPHashtable();
			// Only the keys of mapCardProps matter; every value stored is this 0.
			int dummy = 0;

			IPTCardPropertyValue spPropValue = null;
			Object vPropertyValue = null;

			//
			// a - set Overrides.
			//
			Object[][] saOverridesList = spDocumentType.GetOverridesList();
                
			int  lNumOverrides = saOverridesList[0].length;

			// Only do this check if there are Overrides to process.
			if (0 < lNumOverrides)
			{
				//Must contain both properties and values for this to work.
				//
				OpenCode.Assert(2 == saOverridesList.length);
			}

			// Overrides are applied first and recorded in mapCardProps, so mapped fields and
			// defaults for the same property are skipped later.
			for(int lIndex = 0; lIndex < lNumOverrides; lIndex++)
			{
				int lProperty = XPConvert.ToInteger(saOverridesList[0][lIndex]);

				spPropValue = spCardPropValues.GetItem(lProperty);

				if(null == spPropValue)
					spPropValue = spCardPropValues.Add(lProperty);

				vPropertyValue = saOverridesList[1][lIndex];
				spPropValue.SetFieldValue(vPropertyValue);

				mapCardProps.PutElement(new Integer(lProperty),new Integer(dummy));
				logger.Info("CPTDataSource::PutCardProperties, value for Property "+lProperty+" provided by an Override from the Document Type.");
			}

			//
			// b - map the document fields to card properties.
			//
			Object[][] saMappedProperties = (Object[][])spPropMap.MapFields(vsaFields);

			// MapFields must return two parallel rows like the overrides; the assertion only runs
			// when the list is non-empty.
			int lNumMappedProps = saMappedProperties[0].length;

			// Only do this check if there are Mapped Properties to process.
			if (0 < lNumMappedProps)
			{
				//Must contain both properties and values for this to work.
				//
				OpenCode.Assert(2 == saMappedProperties.length);
			}

			//Job Log Entry
			isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP SEVEN : Mapping document metadata to card properties", XPThread.GetCurrentThread().GetName()));

			for (int lCardPropIndex = 0;
				 lCardPropIndex < lNumMappedProps;
				 lCardPropIndex++)
			{
				int lProperty =
					XPConvert.ToInteger(saMappedProperties[0][lCardPropIndex]);

				// A property already set by an override or an earlier mapped field keeps its first
				// value.
				boolean bAlreadyInCard =	mapCardProps.ContainsKey(new Integer(lProperty));

				if (!bAlreadyInCard)
				{

					vPropertyValue = saMappedProperties[1][lCardPropIndex];

					// A null mapped value is logged as an error and not recorded, so a default for
					// that property can still fill it.
					if (vPropertyValue != null) {
						spPropValue = spCardPropValues.GetItem(lProperty);
	
						if (null == spPropValue)
							spPropValue = spCardPropValues.Add(lProperty);
						spPropValue.SetFieldValue(vPropertyValue);
	
						// property 2 assigned while the description may be overwritten:
						// skip the auto-generated description
						if (2 == lProperty && 1 == spCard.GetCardSettingsAsInt(8))
							spCard.SetCardSettings(15, 1);
                            
						mapCardProps.PutElement(new Integer(lProperty), new Integer(dummy));
						logger.Info("CPTDataSource::PutCardProperties, value for Property "+lProperty+" provided by mapping to a field in the source document.");
					}
                    else {
                        String msg = Global.ReplaceTokens("Document Import Worker '{0}' : STEP SEVEN : MAPPING : Card with id '{1}' had \"null\" value for property ID {2}.", XPThread.GetCurrentThread().GetName(), spCard.GetObjectID(), lProperty);
                        isn.JobLogMsg(2, msg);
                        logger.Error(msg);
                    }
				}
            }
	
			//
			// c - set all remaining values that weren't mapped using defaults.
			//
			Object[][] saDefaultsList = spDocumentType.GetDefaultsList();
			// Defaults fill only properties that no override and no non-null mapped value set.
			// They are not added to mapCardProps, so a repeated ID in the defaults list is applied
			// again.
			int lNumDefaults = saDefaultsList[0].length;

			// Only do this check if there are Defaults to process.
			if(0 < lNumDefaults)
			{
				//Must contain both properties and values for this to work.
				//
				OpenCode.Assert(2 == saDefaultsList.length);
			}

			for(int lIndex = 0; lIndex < lNumDefaults; lIndex++)
			{
				int lProperty = XPConvert.ToInteger(saDefaultsList[0][lIndex]);

				// Same membership test as the mapping loop, against properties collected from
				// overrides and non-null mapped values.
				boolean bAlreadyInCard = (mapCardProps.ContainsKey(new Integer(lProperty)));

				// Set all remaining values that weren't
				// mapped or set via overrides using defaults.
				if (!bAlreadyInCard)
				{
					vPropertyValue = saDefaultsList[1][lIndex];

					spPropValue = spCardPropValues.GetItem(lProperty);
	
					if(null == spPropValue)
						spPropValue =spCardPropValues.Add(lProperty);

					spPropValue.SetFieldValue(vPropertyValue);

					if (2 == lProperty && 1 == spCard.GetCardSettingsAsInt(8))
						spCard.SetCardSettings(15, 1);
                    
					logger.Info("CPTDataSource::PutCardProperties, value for Property "+lProperty+" provided by a Default from the Document Type.");
				}
			}

			// Escape '#' so it isn't taken as a URL fragment
			if(1 == m_URLType)
			{
				String bstrtGatewayURL = Global.StringReplace(spProvider.GetGatewayURL(),"#","%23");

				// Example: a gateway URL "a#b" is passed on as "a%23b". The provider's class ID
				// then selects how the card stores it.
				int lClassID = spProvider.GetGatewayClassID();

				switch(lClassID)
				{
					// Class 18 keeps the escaped URL as card setting 10 and raises card setting 9,
					// leaving the document URL untouched.
					case 18:
						spCard.SetCardSettings(9, 1);
						spCard.SetCardSettings(10, bstrtGatewayURL);
						break;

					// Class 35 matches GetClassID of this class, so the gateway URI is built from
					// this data source's own object ID.
					case 35:
						{
							int lDataSourceID = GetServerContext().GetObjectID();
							String bstrtDocumentURL = Global.AssembleGatewayURI("_", lDataSourceID, lClassID, 0, 0, bstrtGatewayURL);
							spCard.SetDocumentURL(bstrtDocumentURL);
							spCard.SetCardSettings(9, 0);
						}
						break;

					// Class 47 is the class used for the web service reference in Export, so the
					// URI is built from m_lWebServiceID.
					case 47:
						{
							String bstrtDocumentURL = Global.AssembleGatewayURI("_", m_lWebServiceID, lClassID, 0, 0, bstrtGatewayURL);
							spCard.SetDocumentURL(bstrtDocumentURL);
							spCard.SetCardSettings(9, 0);
						}
						break;

					// Any other class ID fails the whole property update after the property values
					// have already been written to the card.
					default:
                        ThrowException("Error in CPTDataSource::PutCardProperties, GetGatewayClassID returned unsupported class id "+lClassID, -2147024809);
						break;
				}
			}

			// Set the optional custom image UUID from the document type.
			String bstrOverrideImageUUID = spDocumentType.GetCardOverrideImageUUID();
			// An empty override keeps whatever image the card already has.
			if(bstrOverrideImageUUID.length() > 0) spCard.SetImageUUID(bstrOverrideImageUUID);

			//Job Log Entry
			isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP EIGHT : Finished! Open document URL and image completed", XPThread.GetCurrentThread().GetName()));
	}

	/**
	 * Sets the card's temp file extension from the provider, has the provider write the document
	 * there and returns the full path. That path feeds the CRC signature and the summarizer.
	 */
	private String WriteIndexingFile(IPTCard spCard,
											 IPTDataSourceProvider spProvider)
                                                 {
		try {
			PTProfiler.Block.Begin("PTDataSource.WriteIndexingFile");

                    // Ask the provider which extension the indexing file needs and
                    // configure the tempfile to write it correctly locally.
                    IPTTempfile tempFile = spCard.GetIndexFile();
                    String strFileExtension = spProvider.GetFileExtension();
                    tempFile.SetFileExtension(strFileExtension);
                    logger.Info("CPTDataSource::WriteIndexingFile, Provider wants to use extension: " + strFileExtension + " for the Indexing File.");

                    // Get full file path of the downloaded objects locally
                    String strFilePath = tempFile.GetFullPath();
                    logger.Info("CPTDataSource::WriteIndexingFile, Provider will Write Indexing File to: "+strFilePath);
                    spProvider.WriteIndexingFile(strFilePath);

                    return strFilePath;
        }finally{
			PTProfiler.Block.End("PTDataSource.WriteIndexingFile");
		}
                }

	/**
	 * Helper function to update a signature on a card.
	 * This function can either use signature provided by DataSource Provider or
	 * use a CRC calculation if the Data Source Provider was unable to provide
	 * a signature
	 *
	 * If the Data Source Provider fails to provide valid signature AND fails to
	 * write Indexing File, this function will throw an exception
	 */
    private void SetSignature(IPTCard spCard,
                                IPTDataSourceProvider spProvider,
                                String strFilePath //call this function with "" if there is no file path
                )
	{
		// Starts empty; the value written to the card comes from one of the two GenerateSignature
		// calls below.
		String strSig ="";

		try {
			// Fails when the provider gives no signature and the path cannot be read for a CRC;
			// the catch then retries with a freshly written file if no path was given.
			strSig = GenerateSignature(spProvider, strFilePath);
		} catch(Exception e) {
			// No file yet: write the indexing file and compute its CRC.
			if (null == strFilePath || 0 == strFilePath.length()) {
				strFilePath = WriteIndexingFile(spCard, spProvider);
				strSig = GenerateSignature(spProvider, strFilePath);
			}
			else {
				throw XPException.GetInstance("Unable to generate the document signature.", e);
			}
		}

		// Overwrites the card's signature unconditionally, unlike CheckAndUpdateSignature, which
		// writes only on change.
		spCard.SetDocumentSignature(strSig);
	}

	/**
	 * Helper function to check and update a signature on a card.
	 * This function can either use signature provided by DataSource Provider or
	 * use a CRC calculation if the Data Source Provider was unable to provide
	 * a signature.  The function will change the signature if the signature has
	 * changed.
	 *
	 * If generating the signature fails and bstrFilePath is empty, the indexing
	 * file is written by the provider and its CRC is used.
	 */
    private boolean CheckAndUpdateSignature(IPTCard spCard,
                                                IPTDataSourceProvider spProvider,
                                                String bstrFilePath)
	{
		// Compares the card's stored signature with a freshly generated one. It writes the new
		// value and returns true only when they differ. Example: stored "X" and generated "Y"
		// return true and leave "Y" on the card.
		String bstrNewSig ="";
		String bstrOldSig =spCard.GetDocumentSignature();
		
		try{
			bstrNewSig = GenerateSignature(spProvider, bstrFilePath);
		}catch(Exception e){
			if (null == bstrFilePath || 0 == bstrFilePath.length()) {
				String strPath =WriteIndexingFile(spCard, spProvider);

				bstrNewSig = GenerateSignature(spProvider, strPath);
			}
		}


		boolean bChanged;

		// Plain case-sensitive string equality; a signature that differs only in case counts as a
		// change.
		if (bstrOldSig.equals(bstrNewSig)) {
			// Signatures match
			bChanged = false;
			logger.Info("CPTDataSource::CheckAndUpdateSignature, the document signature for card \""+spCard.GetName()+"\" ("+bstrOldSig+") has not changed.");
		}
		else {
			// File has changed
			bChanged = true;
			spCard.SetDocumentSignature(bstrNewSig);
			logger.Info("CPTDataSource::CheckAndUpdateSignature, the document signature for card \""+spCard.GetName()+"\" has changed from \""+bstrOldSig+"\" to \""+bstrNewSig+"\".");
		}

		return bChanged;
	}

	/**
	 * Prefers the provider's signature; only an empty or null one falls back to a CRC64 of the
	 * local file at bstrFilePath.
	 */
	private String GenerateSignature(IPTDataSourceProvider spProvider,
										String bstrFilePath)
	{
        String bstrSig = spProvider.GetDocumentSignature();

    // If the data source provider didn't supply a valid signature then
    // use a CRC64 of the file instead.
        if ((null == bstrSig) || 0 == bstrSig.length()) {
            XPCRC.XPCRCValue crcValue=XPCRC.GenerateFileCRC64(bstrFilePath);
            // Example: halves 12 and 34 produce the prefix followed by "12B:34", so CRC-based
            // signatures stay distinct from provider ones of other shapes.
            String bstrCRC ="LansadexCRCSigA:" + crcValue.m_crcA + "B:" + crcValue.m_crcB;

            bstrSig = bstrCRC;
        }

        return bstrSig;
	}

	/**
	 * Asks  the provider for a signature.  If one is not
	 * provided returns false
	 */
	private boolean IsProviderSignatureValid(IPTDataSourceProvider spProvider)
	{
        // Asks the provider again each time; GenerateSignature makes its own call, so a provider
        // is asked at least twice per ImportCard.
        String strSig = spProvider.GetDocumentSignature();
	    if (null == strSig || 0 == strSig.length())
		    return false;

	    return true;
	}

	/**
	 * Common path of all ImportDocument overloads. It checks initialization, resolves the document
	 * type and its accessor CLSID, attaches the provider and runs a forced ImportCard. It then
	 * records the data source, type and location on the card.
	 */
	private void InternalImportDocument(
		IXPPropertyBag vDocumentLocationBagAsXML,
		int lDocumentTypeID,
		IPTCard pCard,
		boolean bSummarize,
		IPTDataSourceProvider pProvider,
		IPTDocumentType spDocumentType)
	{
		try {
			PTProfiler.Block.Begin("PTDataSource.InternalImportDocument");
			if(!m_bInitialized)
				ThrowException("Data Source has not yet been initialized.", -2147205117);
	
			IPTQueryResult spDocTypeQuery = null;
			// With no type object the ID is checked against the database; a missing row means the
			// type was deleted.
			if(null == spDocumentType)
			{
				CheckSessionAvailable();

				spDocTypeQuery = GetServerContext().GetSession().GetDocumentTypes().QuerySingleObject(lDocumentTypeID);

				if(null == spDocTypeQuery || spDocTypeQuery.RowCount() == 0)
				{
					logger.Warn("Error in CPTDataSource::ImportDocument, invalid Document Type ID ("+lDocumentTypeID+"), returning PT_E_INVALIDARG");
					ThrowException("Document Type suggested for importing this document has been deleted.", -2147024809);
				}
			}

			if(null == pProvider)
				pProvider = CreateProvider(true);

			String bstrAccessorCLSID;
			// The accessor CLSID comes from the query row or from the type object, whichever
			// source resolved the type.
			if(null == spDocumentType)
				bstrAccessorCLSID = spDocTypeQuery.ItemAsString(0, 65536);
			else
				bstrAccessorCLSID = spDocumentType.GetAccessorCLSID();

			InternalSession isn = GetInternalSession();
                    

    // Job Log Entry
        String strURL = vDocumentLocationBagAsXML.ReadAsString("PTC_UNIQUE");
        String strDocType = "UNDEFINED";
        // The job log names the type from the query row or the type object, and shows "UNDEFINED"
        // only if neither is set.
        if (null != spDocTypeQuery) {
            strDocType = spDocTypeQuery.ItemAsString(0, 16);
        } else {
            if (null != spDocumentType)
            strDocType = spDocumentType.GetName();
        }
        isn.JobLogMsg(0, Global.ReplaceTokens("Document Import Worker '{0}' : STEP ONE : Attaching to {1}. (Will use document type, '{2}' for mapping values)", XPThread.GetCurrentThread().GetName(), strURL, strDocType));

			pProvider.AttachToDocument(vDocumentLocationBagAsXML, bstrAccessorCLSID);
			// Forced import: signatures are not compared, and properties and the signature are
			// always written.
			ImportCard(pCard, lDocumentTypeID, pProvider, bSummarize, true, spDocumentType);
	
			//Only assign the image if not already set
			if("".equals(pCard.GetImageUUID()))
			{
				// The provider's image is used only when the card's image UUID is exactly "", so a
				// value set by a document type override survives.
				String bstrImageUUID = pProvider.GetDocumentImageUUID();
				pCard.SetImageUUID(bstrImageUUID);
			}
	
			// Assigned after the import so that a failed import leaves these card fields
			// unchanged.
			pCard.SetDataSourceID(GetServerContext().GetObjectID());

			pCard.SetDocumentTypeID(lDocumentTypeID);
	
			// set the doc bag value after going through the provider
			pCard.SetDocumentLocation(vDocumentLocationBagAsXML);
			
        }finally{
			PTProfiler.Block.End("PTDataSource.InternalImportDocument");
		}
        }

	/**
	 * Runs the WEB_SERVICE_IS_USED query for the given ID and reports true when it returns any
	 * row. The result is used to block deleting a web service that a data source still references.
	 */
	public static boolean DatasourceUsesWebService(int nWebServiceID,InternalSession spIS,IOKDBTransaction vTransContext)
	{
		String strSQL = DirPkgSQL.GetQuery("WEB_SERVICE_IS_USED");

		IOKDBCursor spCursor = spIS.CreateCursor(strSQL);
		spCursor.SetInt(0, nWebServiceID);

		IOKDBResultSet results = spCursor.Open(1);

		// Any row means at least one data source references the web service.
		if(!results.IsEmpty())
		{
			logger.Warn("CPTDatasource::DatasourceUsesWebService- web service {0} can't be deleted. It is used by existing datasources.", nWebServiceID);

			return true;
		}

		return false;
		
	}

	/**
	 * Export
	 */
	@Override
	public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
	{
		// Writes the base fields, then a PTDATASOURCE element with the URL type, CLSIDs, image,
		// prefix, web service reference and repository bag. Import reads back the same names.
		try {
			IPTMigrationElement spME;
			synchronized (GetSynchronizeLock()) {
				spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

				final boolean bStoring = true;

				// Baseclass
				ExportBasic(spME, pMigrationConfigBag);

				spME.BeginComplexElement("PTDATASOURCE", bStoring);
				{
					MigrationHelpers.PXINT_SAVE(spME, "URLTYPE", m_URLType);
					spME.WriteSimpleElement("DSPROVIDERCLSID", m_bstrDSProviderCLSID);
					spME.WriteSimpleElement("DSBROWSERCLSID", m_bstrDSBrowserCLSID);
					spME.WriteSimpleElement("IMAGEUUID", m_bstrImageUUID);
					spME.WriteSimpleElement("URLPREFIX", m_bstrURLPrefix);

					// reference to the web service
					MigrationReference mRef = new MigrationReference();
					// The web service is exported as a reference (dependency type 1, class 47),
					// not as a raw ID, so Import gets the ID back from the reference.
					mRef.SetDependencyType(1);
					mRef.SetClassID(47);
					mRef.SetObjectID(m_lWebServiceID);
					MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "WEBSERVICEID", mRef);

					// Guarantees DSREPOSITORYINFO is always present in the export; this also
					// assigns the empty bag to the live object.
					if (m_spRepositoryInfo == null) m_spRepositoryInfo = PortalObjectsFactory.CreatePropertyBag();
					MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "DSREPOSITORYINFO", m_spRepositoryInfo);
				}
				spME.EndComplexElement("PTDATASOURCE");
			}

			return spME;
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.Export", "pMigrationConfigBag", pMigrationConfigBag });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	//	Import
	//	  - spME (Input)
	//	  - pMigrationConfigBag (Input or Output)
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
	{
		// Mirror of Export under the object lock: base fields first, then the PTDATASOURCE
		// element, and finally the object is marked initialized.
		try {
			synchronized (GetSynchronizeLock()) {
				final boolean bStoring = false;

				// Baseclass
				ImportBasic(spME, pMigrationConfigBag);

				spME.BeginComplexElement("PTDATASOURCE", bStoring);
				{
					m_URLType = MigrationHelpers.PXINT_LOAD(spME, "URLTYPE", 1);
					m_bstrDSProviderCLSID = spME.ReadSimpleElementAsString("DSPROVIDERCLSID");
					m_bstrDSBrowserCLSID = spME.ReadSimpleElementAsString("DSBROWSERCLSID");
					m_bstrImageUUID = spME.ReadSimpleElementAsString("IMAGEUUID");
					m_bstrURLPrefix = spME.ReadSimpleElementAsString("URLPREFIX");

					// reference to the web service
					MigrationReference mrefWebService = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "WEBSERVICEID");
					// Takes the object ID from the migration reference for the web service.
					m_lWebServiceID = mrefWebService.GetObjectID();

					// Defaults to null, so an element without DSREPOSITORYINFO leaves the field
					// null until GetRepositoryInfo or Export creates one.
					m_spRepositoryInfo = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "DSREPOSITORYINFO", null);
				}
				spME.EndComplexElement("PTDATASOURCE");

				// Set even when the provider CLSID elements were empty.
				m_bInitialized = true;
			}
        }
        catch (Exception exc) {
          String message = Global.DescribeFuncForError(exc, new Object[] { "PTDataSource.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag });

          logger.Warn(exc, message);
          throw XPException.GetInstance(message, exc);
		}
	}
	//////////////////////////////////////////////////////////////////////////
	// Upgrade methods are used to convert objects from old version to current version
	//////////////////////////////////////////////////////////////////////////
	
	static public class infoProvider {
		/**
		 * lFormat and arrchGUID are the lookup keys: the upgrade code finds an entry by
		 * case-insensitive GUID match or by equal format.
		 */
		public int lFormat;         //Key!
		public String arrchGUID;    //Key!
		public String arrchPackageName;
		public String arrchFriendlyName;
		public String arrchPTEFileName;

		public infoProvider(int _lFormat, String _arrchGUID, String _arrchPackageName,
				  String _arrchFriendlyName, String _arrchPTEFileName) {
			lFormat = _lFormat;
			arrchGUID = _arrchGUID;
			arrchPackageName = _arrchPackageName;
			arrchFriendlyName = _arrchFriendlyName;
			arrchPTEFileName = _arrchPTEFileName;
		}
	}

	/**
	 * Index i of this table is shared with the parallel arrays bFoundIt and arrlWebServiceIDs in
	 * the upgrade methods, so entries must keep one position each. Entries with package "invalid"
	 * are never prompted for, because their formats are not marked found.
	 */
	protected static final infoProvider[]Providers = {
		new infoProvider(PT_PROPBAG_FORMAT_SOAP_PROVIDER_INIT, "{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}", "invalid", "", "invalid"),
		new infoProvider(PT_PROPBAG_FORMAT_FILE_PROVIDER_INIT, "{59794FD6-58A4-11D2-88BA-006008168DE5}", "fileCWSPackage", "Lansadex Content Service for Windows Files", "WindowsFileCS_WS_RemoteServer.pte"),
		new infoProvider(PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2, "{CB604E62-80A6-11D2-88D2-006008168DE5}", "noteCWSPackage", "CWS for Lotus Notes", "LotusNotesCWS_WS_RemoteServer.pte"),
		new infoProvider(PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT, "{66CEEB6C-78C5-11D2-84EC-00609778ECE5}", "exchCWSPackage", "CWS for Microsoft Exchange", "ExchangeWSOAndRemoteServer.pte"),
		new infoProvider(PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT, "{62E808DF-5F52-11D4-BB66-00105ACE365C}", "dctmCWSPackage", "Lansadex Content Service for Documentum", "DocumentumCS.pte"),
		new infoProvider(PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT, "{C0DD5910-8ADA-11d2-A0C6-0060979C42D8}", "invalid", "", "invalid"),
		new infoProvider(PT_PROPBAG_FORMAT_DOCS_PROVIDER_INIT, "{8A9C71A0-A9BB-11D3-870C-005004D656D4}", "invalid", "", "invalid"), 
	};

	/**
	 * Keys whose presence in a PT_PROPBAG_FORMAT_SOAP_PROVIDER_INIT data source's repository bag
	 * decides which provider format the upgrade treats it as.
	 */
	private static final String PT_PROPBAG_DOCUMENTUM_DOCBASE = "PTC_DOCUMENTUM_DOCBASE";
	private static final String PT_PROPBAG_DOCUMENTUM_DOCBASE_52x = "DOCBASE";
	private static final String PT_PROPBAG_LOTUS_NOTES_DOMINOURL = "DOMINOURL";
	private static final String PT_PROPBAG_LOTUS_NOTES_PASSWORDENCRYPTED = "PASSWORDENCRYPTED";

/**
 * First upgrade pass. It classifies every stored data source by provider CLSID, or by repository
 * bag contents for the SOAP format, and asks the manager for one package path per provider
 * actually in use.
 */
public static void QueryParametersRequiredForUpgrade(PTUpgradeManager pUpgradeManager)
{
	// Only upgrades from version 4.5 or earlier are handled here.
	if (pUpgradeManager.GetVersionUpgradingFrom() <= 4.5) {
		logger.Info("Checking to see which types of CWS will be required for upgrade.");

		// First, search to see what providers are used.
		// For each used provider, find its GUID and then
		//  set bFoundIt to true.
		int nNumProviders = Providers.length;
		// bFoundIt[i] is true when at least one data source needs the package of Providers[i].
		boolean[] bFoundIt = new boolean[nNumProviders];
		for(int i = 0; i < nNumProviders; i++) {
			bFoundIt[i] = false;
		}

		// Locate all of the datasources that exist in the repository.
		String strQuery = DirPkgSQL.GetQuery("SELECT_DATASOURCES");
		InternalSession spIS = pUpgradeManager.GetInternalSession();
		IOKDBCursor spDSCursor = spIS.CreateCursor(strQuery, 7200);
		// Open(-1) with the 7200 argument on the cursor; the whole result set is then walked row
		// by row.
		IOKDBResultSet results = spDSCursor.Open(-1);

		// For each datasource, examine the format of the repository info bag
		//  to determine which provider is being used.
		int nNumRows = results.GetNumRows();
		for (int nDSRowID = 0; nDSRowID < nNumRows; nDSRowID++) {
			IOKDBRow spDSRow = results.GetRow(nDSRowID);

			int lDataSourceID = spDSRow.GetInt("OBJECTID");

			String sProviderCLSID = spDSRow.GetString("DSPROVIDERCLSID");
			int lFormat = 0;

			// If we can't find the CLSID, then skip this datasource completely.
			int nProviderIndex = 0;
			// When no GUID matches, lFormat stays 0 and the switch below treats the data source as
			// unknown.
			for (nProviderIndex = 0; nProviderIndex < nNumProviders; nProviderIndex++) {
				infoProvider pProvInfo = Providers[nProviderIndex];
				if (0 == XPStringUtility.CompareIgnoreCase(sProviderCLSID, pProvInfo.arrchGUID)) {
					lFormat = pProvInfo.lFormat;
					break;
				}
			}

			// Format cases: file-type formats mark their package as needed; web is skipped
			// silently; DOCS is skipped with a warning; SOAP bags are inspected.
			switch (lFormat) {
				case  PT_PROPBAG_FORMAT_FILE_PROVIDER_INIT:
				case  PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2:
				case  PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT:
				case  PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT:
					// nProviderIndex still holds the position where the CLSID loop broke, so it
					// marks the matching table entry.
					bFoundIt[nProviderIndex] = true;
				break;

			case  PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT:
				String sMessage = ( "Data Source ID " +  lDataSourceID
						+ " uses the web provider, no upgrade needed.");
				logger.Info(sMessage);
				break;

			case  PT_PROPBAG_FORMAT_DOCS_PROVIDER_INIT:
				// The DOCS provider is no longer supported.
				// Therefore, don't upgrade anything for it.	Only log an error.
				sMessage = ( "Data Source ID " +  lDataSourceID
						+ " uses the DOCS Open provider.  This provider is not supported in 6.0, so upgrade will skip this data source.");
				logger.Warn(sMessage);
			break;

			case  PT_PROPBAG_FORMAT_SOAP_PROVIDER_INIT:
				// SOAP data sources carry their real repository type only inside the stored bag,
				// so properties of class 35 are loaded for this ID.
				IXPPropertyBag spDSBag = pUpgradeManager.LoadObjectProperties(35, lDataSourceID);

				IXPPropertyBag spRepositoryInfo = null;

				spRepositoryInfo = PXPROPERTYBAG_LOAD(spDSBag, "DSREPOSITORYINFO", spRepositoryInfo);

				// The stored format tag is only a starting point; the docbase and Notes keys below
				// override it.
				int lDSFormat = PXINT_LOAD(spRepositoryInfo, "PTC_PBAGFORMAT", 0);

				// Determine the repository type from the bag contents.
				String sDocumentumDocbase = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_DOCUMENTUM_DOCBASE, null);
				if (null != sDocumentumDocbase) {
					sMessage = ( "Data Source ID " +  lDataSourceID
							+ " uses the 5.1.x Documentum CWS.  You must migrate this data source source to the latest Lansadex Content Service for Documentum (5.2.x) before upgrading to portal 6.0");
					logger.Warn(sMessage);
					pUpgradeManager.RecordErrorAndContinue(sMessage);
					break;
				}

				// Example: a bag with DOCBASE set is treated as
				// PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT; a bag with only DOMINOURL or
				// PASSWORDENCRYPTED is treated as PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2.
				sDocumentumDocbase = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_DOCUMENTUM_DOCBASE_52x, null);
				if (null != sDocumentumDocbase) {
					lDSFormat = PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT;
				}
				else {
					String sLotusNotesDominoURL = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_LOTUS_NOTES_DOMINOURL, null);
					String sLotusNotesPasswordEncrypted = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_LOTUS_NOTES_PASSWORDENCRYPTED, null);
					if (null != sLotusNotesDominoURL || null != sLotusNotesPasswordEncrypted) {
						lDSFormat = PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2;
					}
				}

				// Unrecognized formats are only logged in this pass; PerformUpgrade records them
				// as errors.
				boolean bRecognizedIt = false;
				for (int i = 0; i < nNumProviders; i++) {
					infoProvider pProvInfo = Providers[i];
					if (lDSFormat == pProvInfo.lFormat) {
						bFoundIt[i] = true;
						bRecognizedIt = true;
						break;
					}
				}
				if (!bRecognizedIt) {
					sMessage = ( "Data Source ID " +  lDataSourceID
							+ " uses an unrecognized Crawler Web Service.  Upgrade will skip this data source.");
					logger.Warn(sMessage);
				}
			break;

			default:
				// Oops, skip this datasource, an unknown provider exists.
				sMessage = ( "Data Source ID " +  lDataSourceID
						+ " uses an unknown provider with CLSID: " +  sProviderCLSID
						+ ".  Upgrade will skip this data source.");
				logger.Warn(sMessage);
			break;
			}
		}

		// Examine which CWS providers will actually need
		//  to be imported and then ask the user for the
		//  locations.
		for (int i = 0; i < nNumProviders; i++) {
			// Each needed package is requested once, however many data sources use it.
			if (bFoundIt[i]) {
				infoProvider pProvInfo = Providers[i];
				String sPrompt = XPFormat.Format("Full path to the XML package for the {0}. This file is usually called {1}.", new String[]{pProvInfo.arrchFriendlyName, pProvInfo.arrchPTEFileName});

				// The package name is the key PerformUpgrade later passes to
				// RetrieveParameterRequiredForUpgrade to get the supplied path back.
				pUpgradeManager.AddToParametersRequiredForUpgrade(pProvInfo.arrchPackageName, sPrompt, 1);
			}
		}
	}
}

/**
 * Second upgrade pass. It repeats the classification of QueryParametersRequiredForUpgrade, so both
 * passes must agree on which data sources are handled. For each handled data source it imports the
 * provider's package once, rewrites the repository bag and data source row, and updates the data
 * source's cards and crawlers.
 */
public static void PerformUpgrade(PTUpgradeManager pUpgradeManager)
{
	// Only upgrades from version 4.5 or earlier are handled here.
	if (pUpgradeManager.GetVersionUpgradingFrom() <= 4.5) {
		// Web service IDs imported per provider; 0 until imported.
		int nNumProviders = Providers.length;
		// Web service ID imported for each Providers entry; 0 means that provider's package has
		// not yet produced a web service.
		int[] arrlWebServiceIDs = new int[nNumProviders]; 
		for(int i = 0; i < nNumProviders; i++){
			 arrlWebServiceIDs[i] = 0;
		}

		logger.Info("Upgrading Data Sources, examine each data source.");

		InternalSession spIS = pUpgradeManager.GetInternalSession();

		// Locate all of the datasources that exist in the repository.
		String strQuery = DirPkgSQL.GetQuery("SELECT_DATASOURCES");
		IOKDBCursor spDSCursor = spIS.CreateCursor(strQuery, 7200);
		IOKDBResultSet results = spDSCursor.Open(-1);

		// For each datasource, examine the format of the repository info bag
		//  to determine which provider is being used.	For each provider,
		//  import the remote server and the web service from the package
		//  the user supplied.
		int nNumDSRows = results.GetNumRows();
		
		// Marker written as PTC_SOAP_OPEN into repository bags of formats other than Documentum
		// and Notes.
		String sFileModel = "FILE";
		
		for (int nDSRowID = 0; nDSRowID < nNumDSRows; nDSRowID++) {
			IOKDBRow spDSRow = results.GetRow(nDSRowID);

			int lDataSourceID = spDSRow.GetInt("OBJECTID");

			String sProviderCLSID = spDSRow.GetString("DSPROVIDERCLSID");
			int lFormat = 0;

			// If we can't find the CLSID, then skip this datasource completely.
			infoProvider pProvInfo = null;
			int i;

			// The loop variable i stays set after a match and becomes the index into
			// arrlWebServiceIDs below.
			for (i = 0; i < nNumProviders; i++) {
				pProvInfo = Providers[i];
				if (0 == XPStringUtility.CompareIgnoreCase(sProviderCLSID, pProvInfo.arrchGUID)) {
					lFormat = pProvInfo.lFormat;
					break;
				}
			}

			IXPPropertyBag spRepositoryInfo = null;
			IXPPropertyBag spDSBag = null;

			// Handled formats fall through to the import code; every skip case uses continue to
			// move to the next data source.
			switch (lFormat) {
				case  PT_PROPBAG_FORMAT_FILE_PROVIDER_INIT:
				case  PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2:
				case  PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT:
				case  PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT:
					break;

				case  PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT:
					String sMessage = "Data Source ID " +  lDataSourceID
							+ " uses the web provider, no upgrade needed.";
					logger.Info(sMessage);
				// The continue here applies to the enclosing for loop, not the switch, so nothing
				// further is done for this row.
				continue;

				case  PT_PROPBAG_FORMAT_DOCS_PROVIDER_INIT:
					// The DOCS provider is no longer supported.
					// Therefore, the datasource shouldn't be upgraded.	Just
					// log an error and don't let upgrade fail.
					sMessage = "Data Source ID " +  lDataSourceID
							+ " uses the DOCS Open provider.  This provider is not supported in 6.0, so upgrade will skip this data source.";
					logger.Warn(sMessage);

					// Log the error to the repair file.
					pUpgradeManager.RecordErrorAndContinue(sMessage);
				continue;

				case  PT_PROPBAG_FORMAT_SOAP_PROVIDER_INIT:
					spDSBag = pUpgradeManager.LoadObjectProperties(35, lDataSourceID);
					spRepositoryInfo = PXPROPERTYBAG_LOAD(spDSBag, "DSREPOSITORYINFO", null);

					// lFormat is replaced by the bag's tag and possibly by the key checks below,
					// which also decides the Notes and Exchange handling of the cards.
					lFormat = PXINT_LOAD(spRepositoryInfo, "PTC_PBAGFORMAT", 0);

					// Determine the repository type from the bag contents.
					String sDocumentumDocbase = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_DOCUMENTUM_DOCBASE, null);
					if (null != sDocumentumDocbase) {
						sMessage = "Data Source ID " +  lDataSourceID
								+ " uses the 5.1.x Documentum CWS.  You must migrate this data source source to the latest Lansadex Content Service for Documentum (5.2.x) before upgrading to portal 6.0";
						logger.Warn(sMessage);

						// Log the error to the repair file.
						pUpgradeManager.RecordErrorAndContinue(sMessage);
					continue;
					}

					sDocumentumDocbase = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_DOCUMENTUM_DOCBASE_52x, null);
					if (null != sDocumentumDocbase) {
						lFormat = PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT;
					}
					else {
						String sLotusNotesDominoURL = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_LOTUS_NOTES_DOMINOURL, null);
						String sLotusNotesPasswordEncrypted = PXSTRING_LOAD(spRepositoryInfo, PT_PROPBAG_LOTUS_NOTES_PASSWORDENCRYPTED, null);
						if (null != sLotusNotesDominoURL || null != sLotusNotesPasswordEncrypted) {
							lFormat = PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2;
						}
					}

					// Find the provider entry for the detected format.
					boolean bRecognizedIt = false;
					// Re-points i to the table entry for the detected format; spDSBag stays
					// loaded, so the reload below is skipped.
					for (i = 0; i < nNumProviders; i++) {
						pProvInfo = Providers[i];
						if (lFormat == pProvInfo.lFormat) {
							bRecognizedIt = true;
							break;
						}
					}
					if (!bRecognizedIt) {
						sMessage = "Data Source ID " +  lDataSourceID
							+ " uses an unrecognized Crawler Web Service.  Upgrade will skip this data source.";
						logger.Warn(sMessage);

						// Log the error to the repair file.
						pUpgradeManager.RecordErrorAndContinue(sMessage);
					continue;
					}
				break;

				default:
					// Oops, skip this datasource, an unknown provider exists.
					sMessage = "Data Source ID " +  lDataSourceID
							+ " uses an unknown provider with CLSID: " +  sProviderCLSID
							+ ".  Upgrade will skip this data source.";
					logger.Warn(sMessage);

					// Log the error to the repair file.
					pUpgradeManager.RecordErrorAndContinue(sMessage);
			continue;
			}

			// Import the CWS package once per provider.
			if (0 == arrlWebServiceIDs[i]) {
				// Path to the package for this provider
				String sPathToPackage = pUpgradeManager.RetrieveParameterRequiredForUpgrade(pProvInfo.arrchPackageName);

				// Runs only the first time this provider is seen, because the slot is still 0.
				logger.Info("Upgrading Data Sources, import the {0} from {1}.", pProvInfo.arrchFriendlyName, sPathToPackage);

				// Initialize the import manager with the package file.
				IPTMigrationManager spMigrationManager = null;
				// Global object 56 is cast to the migration manager that reads the package at the
				// supplied path.
				spMigrationManager = (IPTMigrationManager) spIS.GetSession().OpenGlobalObject(56,false);
				spMigrationManager.InitializeForImport(sPathToPackage);

				// Import the remote server from the package.
				XPArrayList arrObjectIDs = new XPArrayList();
				// Class 48 objects are imported first; a count other than one is recorded as an
				// error but does not stop the upgrade.
				pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager, 48, arrObjectIDs);
				if (1 != arrObjectIDs.GetSize()) {
					String sMessage = "Warning: upgrading Data Sources, expected 1 remote server but found " +  arrObjectIDs.GetSize() + " in package: "
							+ sPathToPackage;
					logger.Warn(sMessage);

					// Log the error to the repair file.
					pUpgradeManager.RecordErrorAndContinue(sMessage);
				}

				// Import the web service from the package.
				pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager, 47, arrObjectIDs);
				if (1 != arrObjectIDs.GetSize()) {
					String sMessage = "Warning: upgrading Data Sources, expected 1 web service but found" +  arrObjectIDs.GetSize() + " in package: "
							+ sPathToPackage;
					logger.Warn(sMessage);

					// Log the error to the repair file.
					pUpgradeManager.RecordErrorAndContinue(sMessage);
				}
				else{
					// The ID is cached only when exactly one web service was imported; otherwise
					// the slot stays 0 and the next data source of this provider imports the
					// package again.
					arrlWebServiceIDs[i] = XPConvert.ToInteger(arrObjectIDs.GetElement(0));

				}

				// Closes the import on both the success and warning paths of this block.
				spMigrationManager.EndImport();
			}

			// Update the repository info bag to conform to
			//  the new format.
			if (null == spDSBag) {
				// Non-SOAP formats did not load the bag during classification, so it is loaded
				// here before the rewrite.
				spDSBag = pUpgradeManager.LoadObjectProperties(35, lDataSourceID);

				spRepositoryInfo = PXPROPERTYBAG_LOAD(spDSBag, "DSREPOSITORYINFO", spRepositoryInfo);
			}

			// All but Documentum and Notes bags are marked as using the file model.
			if ((PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT != lFormat) && (PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2 != lFormat)) {
				// Documentum and Notes bags are left without the file-model marker.
				PXSTRING_SAVE(spRepositoryInfo, "PTC_SOAP_OPEN", sFileModel);
			}
			PXPROPERTYBAG_SAVE(spDSBag, "DSREPOSITORYINFO", spRepositoryInfo);
			pUpgradeManager.StoreObjectProperties(35, lDataSourceID, spDSBag);

			// Point the datasource at the imported web service.
			strQuery = DirPkgSQL.GetQuery("UPDATE_DATASOURCES");
			// Tokens are replaced in order with the date string, the cached web service ID
			// (possibly 0) and the data source ID.
			String sSQL = Global.ReplaceTokens(strQuery, pUpgradeManager.GetDateNowString(), arrlWebServiceIDs[i], lDataSourceID);
			pUpgradeManager.PerformSQLCommand(sSQL);


			// Update the card records of this datasource.
			strQuery = DirPkgSQL.GetQuery("SELECT_CARDS");
			sSQL = Global.ReplaceTokens(strQuery, lDataSourceID);
			IOKDBCursor spCardsCursor = spIS.CreateCursor(sSQL, 7200);
			IOKDBResultSet resultsCards = spCardsCursor.Open(-1);

			int nNumCardRows = resultsCards.GetNumRows();
			logger.Info("Upgrading Data Sources, updating all cards for data source "+ lDataSourceID);

			for (int nCardRowID = 0; nCardRowID < nNumCardRows; nCardRowID++) {
				IOKDBRow spCardRow = resultsCards.GetRow(nCardRowID);

				int lCardID = spCardRow.GetInt("OBJECTID");

				// Each card is read as XML and parsed; after an edit, UpdateCardXML gets both the
				// new bag and the original XML.
				String bstrtOrigXML = pUpgradeManager.ReadCardXML(lCardID);
				IXPPropertyBag spCardBag = PortalObjectsFactory.CreatePropertyBag();
				spCardBag.LoadFromXML(bstrtOrigXML);
				
				IXPPropertyBag spDocLoc = PortalObjectsFactory.CreatePropertyBag();
				spDocLoc = PXPROPERTYBAG_LOAD(spCardBag, "DOCLOCATIONBAG", spDocLoc);
				String sFileName = "";

				// Only locations whose PTC_DTM_SECT equals the file-provider format get their
				// PTC_DOC_ID used as the gateway file name; other cards use "".
				int lDTMSection = PXINT_LOAD(spDocLoc, "PTC_DTM_SECT", 0);
				if (PT_PROPBAG_FORMAT_FILE_PROVIDER_INIT == lDTMSection) {
					sFileName = PXSTRING_LOAD(spDocLoc, "PTC_DOC_ID", "");

					if (PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT == lFormat) {
						String sDocumentLocation = PXSTRING_LOAD(spDocLoc, "PTC_UNIQUE", "");

						// The document location should start with the
						//  file attachment prefix, FA:.
						int lPrefixLen = c_lpctstrFileAttachment.length();
						// Example: "doc1" becomes "FA:doc1" and the card XML is updated, while
						// "FA:doc1" is left as it is.
						String strLeftDocLocation = sDocumentLocation.substring(0, lPrefixLen );

						if (0 != XPStringUtility.Compare(strLeftDocLocation, c_lpctstrFileAttachment)) {
							sDocumentLocation = c_lpctstrFileAttachment + sDocumentLocation;

							PXSTRING_SAVE(spDocLoc, "PTC_UNIQUE", sDocumentLocation);
							PXPROPERTYBAG_SAVE(spCardBag, "DOCLOCATIONBAG", spDocLoc);

							PTCatalog.UpdateCardXML(spIS, lCardID, spCardBag, bstrtOrigXML, null);
						}
					}
				}

				// Notes cards get their document location combined into a delimited string.
				if (PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2 == lFormat) {
					// Notes cards get a combined location string added and the card XML rewritten,
					// whatever their section.
					UpgradeNotesDocumentLocation(spDocLoc);
					PXPROPERTYBAG_SAVE(spCardBag, "DOCLOCATIONBAG", spDocLoc);

					PTCatalog.UpdateCardXML(spIS, lCardID, spCardBag, bstrtOrigXML, null);
				}

				// Escape single quotes for the SQL string
				String sCardURL = Global.StringReplace(Global.AssembleGatewayURI("_", lCardID, 18, 0, 0, sFileName), "'", "''");
				// Holds the SET fragments for URL1..URL4, each beginning with ", ", so they can be
				// spliced into the UPDATE_CARDS query after other assignments.
				String sURLProps = "";

				// Split the URL over the URL1..URL4 columns, 255 characters each.
				int columnsize = sCardURL.length();

				OpenCode.Assert(columnsize <= 1020);
				int j;
				// Example: a 600-character URL runs j over 1 to 3, giving chunks 0-255, 255-510
				// and 510-600, and URL4 is then set to NULL. An empty URL gives URL1 = '' and NULL
				// for the other three.
				for (j = 1; j <= 1 + (columnsize - 1) / 255; j++) {
					int nBegin = (j - 1) * 255;
					int nEnd = nBegin + 255;

					if (nEnd > columnsize) {
						nEnd = columnsize;
					}

					String sColumn = ", URL" +  j + " = '"
							+ sCardURL.substring(nBegin, nEnd)
							+ "'";
					sURLProps =sURLProps+ sColumn;
				}

				// Pad the rest so that we can set them all to null.
				for (; j <= 4; j++) {
					// Clears every URL column not filled above, so values left from a longer
					// earlier URL do not remain.
					String sColumn = ", URL" +  j + " = NULL";
					sURLProps =sURLProps+  sColumn;
				}

				strQuery = DirPkgSQL.GetQuery("UPDATE_CARDS");
				// Tokens are replaced in order with the date string, the assembled URL column
				// fragments and the card ID.
				sSQL = Global.ReplaceTokens(strQuery, pUpgradeManager.GetDateNowString(), sURLProps, lCardID);
				pUpgradeManager.PerformSQLCommand(sSQL);
			}

			// Update the crawlers of this datasource.
			strQuery = DirPkgSQL.GetQuery("SELECT_CRAWLERS");
			sSQL = Global.ReplaceTokens(strQuery, lDataSourceID);
			IOKDBCursor spCrawlerCursor = spIS.CreateCursor(sSQL, 7200);
			IOKDBResultSet resultsCrawlers = spCrawlerCursor.Open(-1);

			int nNumCrawlerResults = resultsCrawlers.GetNumRows();
			logger.Info("Upgrading Data Sources, updating all crawlers for data source "+ lDataSourceID);

			for (int nCrawlerRowID = 0; nCrawlerRowID < nNumCrawlerResults; nCrawlerRowID++) {
				IOKDBRow spCrawlerRow = resultsCrawlers.GetRow(nCrawlerRowID);

				int lCrawlerID = spCrawlerRow.GetInt("OBJECTID");

				// Crawler properties are loaded with class ID 38; spDSBag is reused to hold them.
				spDSBag = pUpgradeManager.LoadObjectProperties(38, lCrawlerID);

				// Notes crawlers store their start location as a delimited string.
				if (PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2 == lFormat) {
					spRepositoryInfo = PXPROPERTYBAG_LOAD(spDSBag, "STARTLOCATION", spRepositoryInfo);
					UpgradeNotesContainerLocation(spRepositoryInfo);
					PXPROPERTYBAG_SAVE(spDSBag, "STARTLOCATION", spRepositoryInfo);
				}

				// Every crawler of a handled data source gets this fixed crawl-provider CLSID,
				// whatever its format.
				String sCLSID = "{F8C6B034-44D4-11D5-A61B-00105AC8B6C3}";
				PXSTRING_SAVE(spDSBag, "DSCRAWLPROVIDERCLSID", sCLSID);

				pUpgradeManager.StoreObjectProperties(38, lCrawlerID, spDSBag);
			}
		}

		return;
	}
}

//	=====================================================================================
//	UpgradeNotesDocumentLocation
//	-------------------------------------------------------------------------------------
//	Combines the separate Notes fields of a card's document location into one
//	delimited string and stores it in the same bag.
//	=====================================================================================
private static void UpgradeNotesDocumentLocation(IXPPropertyBag spPBagCard)
{
	// Example: file "a.nsf", UNID "U1", note "N1", attachment flag "0", name "Doc" and no
	// attachment name produce "a.nsf|U1|N1|0|Doc| ".
	String sDocumentLocation = "";
	String delim = "|";

	// A bag without the database file key is left unchanged, so cards that are not Notes cards
	// pass through.
	if (null == spPBagCard.ReadAsString(PT_PROPBAG_NOTES_DATABASE_FILE))
		return;

	// Database File
	sDocumentLocation =sDocumentLocation+  spPBagCard.ReadAsString(PT_PROPBAG_NOTES_DATABASE_FILE);
	sDocumentLocation =sDocumentLocation+ delim;

	// View/Folder UNID
	String sNoteId = spPBagCard.ReadAsString(PT_PROPBAG_NOTES_VIEWFOLDER_UNID);

	sDocumentLocation =sDocumentLocation+ sNoteId;
	sDocumentLocation =sDocumentLocation+ delim;

	// NoteId
	sDocumentLocation =sDocumentLocation+ spPBagCard.ReadAsString(PT_PROPBAG_NOTES_NOTEID);
	sDocumentLocation =sDocumentLocation+ delim;

	// Is Attachment
	sDocumentLocation =sDocumentLocation+ spPBagCard.ReadAsString(PT_PROPBAG_NOTES_ISATTACHMENT);
	sDocumentLocation =sDocumentLocation+ delim;

	// Suggested Name
	sDocumentLocation =sDocumentLocation+ spPBagCard.ReadAsString(PT_PROPBAG_NOTES_SUGGESTEDNAME);
	sDocumentLocation =sDocumentLocation+ delim;

	// Attachment Name
	String bstrtAttach = spPBagCard.ReadAsString(PT_PROPBAG_NOTES_ATTACHMENTNAME);
	String sAttachmentName = bstrtAttach;

	// An empty or missing attachment name becomes a single space, so the last field is still
	// present when the string is split.
	if (null != sAttachmentName && 0 != sAttachmentName.length()) {
		sDocumentLocation =sDocumentLocation+ sAttachmentName;
	}
	else {
		// Drop in a space so that this thing saves properly and
		//  we can see the existence of a value later.
		sDocumentLocation =sDocumentLocation+ " ";
	}

	// The combined value is written under "PT_PROPBAG_UNIQUE_ID"; the original separate keys
	// remain in the bag.
	PXSTRING_SAVE(spPBagCard, "PT_PROPBAG_UNIQUE_ID", sDocumentLocation);
}

/**
 * Joins a Notes crawler's start-location fields into one "|"-delimited string with ten or more
 * fields and saves it in the same bag. Empty database and view names become a single space.
 */
private static void UpgradeNotesContainerLocation(IXPPropertyBag spPBagCrawlInfo)
{
	String sContainerLocation = "";
	String delim = "|";
	String space = " ";

	// Crawler bags without the database file key are left as they are.
	if (null == spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_DATABASE_FILE))
		return;

	// Database File
	sContainerLocation =sContainerLocation+ spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_DATABASE_FILE);
	sContainerLocation =sContainerLocation+  delim;

	// Database Name
	String sDatabaseName = spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_DATABASE_NAME);

	if (null != sDatabaseName && 0 != sDatabaseName.length()) {
		sContainerLocation =sContainerLocation+ sDatabaseName;
	}
	else {
		// Drop in a space so that this thing saves properly and
		//  we can see the existence of a value later.
		sContainerLocation =sContainerLocation+  space;
		}
	sContainerLocation =sContainerLocation+  delim;

	// View Id
	String sViewId = spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_VIEWFOLDER_ID);

	sContainerLocation =sContainerLocation+ sViewId;
	sContainerLocation =sContainerLocation+ delim;

	// View Name
	String sViewName = spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_VIEWFOLDER_NAME);

	if (null != sViewName && 0 != sViewName.length()) {
		sContainerLocation =sContainerLocation+ sViewName;
	}
	else {
		// Drop in a space so that this thing saves properly and
		//  we can see the existence of a value later.
		sContainerLocation =sContainerLocation+  space;
	}
	sContainerLocation =sContainerLocation+  delim;

	// Throttle
	sContainerLocation =sContainerLocation+ spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_CRAWL_THROTTLE);
	sContainerLocation =sContainerLocation+ delim;

	// Create Notes Cards
	sContainerLocation =sContainerLocation+ spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_CRAWL_CREATE_CARDS_FOR_NOTES);
	sContainerLocation =sContainerLocation+ delim;

	// Create Attachment Cards
	sContainerLocation =sContainerLocation+ spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_CRAWL_CREATE_CARDS_FOR_ATTACHMENTS);
	sContainerLocation =sContainerLocation+ delim;

	// Start Location Token
	String sStartLoc = spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_CRAWL_STARTLOC);

	// A present start location is written as "0|<location>|"; an empty or missing one is written
	// as "-1|" followed by the read value and "|".
	if (null != sStartLoc && 0 != sStartLoc.length()) {
		sContainerLocation =sContainerLocation+ "0";
		sContainerLocation =sContainerLocation+ delim;
		sContainerLocation =sContainerLocation+ sStartLoc;
		sContainerLocation =sContainerLocation+ delim;
	}
	else {
		sContainerLocation =sContainerLocation+ "-1";
		sContainerLocation =sContainerLocation+ delim;
		sContainerLocation =sContainerLocation+ sStartLoc;
		sContainerLocation =sContainerLocation+ delim;
	}

	// Start Location Name
	sContainerLocation =sContainerLocation+ spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_CRAWL_STARTLOC_NAME);
	sContainerLocation =sContainerLocation+  delim;

	// Text-Constraint
	sContainerLocation =sContainerLocation+ spPBagCrawlInfo.ReadAsString(PT_PROPBAG_NOTES_CRAWL_TEXTCONSTRAINT);
	sContainerLocation =sContainerLocation+ delim;

	// Like the card helper, this adds the combined string alongside the original keys instead of
	// replacing them.
	PXSTRING_SAVE(spPBagCrawlInfo, "PT_PROPBAG_UNIQUE_ID", sContainerLocation);
}

}
