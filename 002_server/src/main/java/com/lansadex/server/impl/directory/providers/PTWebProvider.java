package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTGenerateState;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.accessors.PTAccessorRegistry;

public class PTWebProvider extends PTBase implements IPTDataSourceProvider, IPTGenerateState
{
	protected static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTWebProvider.class);
	public final static String STR_CLSID = "{C0DD5910-8ADA-11d2-A0C6-0060979C42D8}";

	public final static String c_lpctstrSettingsKey = "SOFTWARE\\Lansadex\\5.0\\WebCrawler";
	public final static String c_lpctstrRefreshTimeout = "Refresh";
	public final static String c_lpctstrSubmitTimeout = "Submit";
	
	boolean						m_bInitialized	= false;    // tracks initialization state of Web Provider
	boolean						m_bAttached	= false;    // tracks attachment state of Web Provider
	IPTSession					m_spSession;
	IPTAccessor 				m_spIAccessor;
	// Web Provider fields
	Object[][]					m_saFields;
	IXPPropertyBag				m_spIPBagRepositoryInfo;
	WebAgent					m_webAgent = new WebAgent();
	IPTTempfile					m_spTempFile;
	int							m_lSubmitTimeout = 20; //sec
	String						m_sURL;
	
	public void Initialize(IXPPropertyBag pBagRepositoryInfo, IPTSession pSession, int lWebServiceID) 
	{
		XPAssert.AssertArgumentNotNull("Error: Null parameter!", pBagRepositoryInfo);
		synchronized(GetSynchronizeLock()) {
			// Set false first so that a throw anywhere below leaves the provider uninitialized.
			m_bInitialized = false;    // if this call fails, it must remain so
			m_spIPBagRepositoryInfo = pBagRepositoryInfo;

			// get the config values from the PropBag
			int lPropBagFormat = XPConvert.ToInteger(m_spIPBagRepositoryInfo.ReadAsObject("PTC_PBAGFORMAT"));
			// Only format 1002 bags are accepted.
			if (1002 != lPropBagFormat) throw ThrowException("Error in CPTWebProvider::Initialize, the PropertyBag is not in the PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT format", -2147205114);

			// The refresh timeout is fixed at 90 seconds. Only the submit timeout comes from
			// configuration, defaulting to 20 seconds.
			int lTimeout = 90;

			IOKComponent comp = InternalSession.GetConfigContext().getComponentByType("http://www.lansadex.com/config/component/types/crawlers");
			m_lSubmitTimeout = comp.getSettingValue("crawlers:web-file-timeout", 20);
			
			logger.Info("Using refresh timeout of {0} seconds.", lTimeout);

			m_webAgent.Initialize(lTimeout, m_spIPBagRepositoryInfo);

			// set the session
			m_spSession = pSession;
			m_bInitialized = true;
		}
	}

	public void AttachToDocument(IXPPropertyBag spIPBagDocumentLocation, String AccessorID)
	{
		XPAssert.AssertArgumentNotNull("Error: Null parameter!", spIPBagDocumentLocation);
		XPAssert.AssertArgumentNotNull("Error: Null parameter!", AccessorID);
		synchronized(GetSynchronizeLock()) {
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			// Every getter throws until this becomes true, so a failure anywhere below leaves the
			// provider unusable rather than exposing fields from a half-finished attach.
			m_bAttached = false; // this flag must be set to true only when the final ResolveFields method is invoked
			// get the info from the PropBag
			int lPropBagFormat = spIPBagDocumentLocation.ReadAsInt("PTC_PBAGFORMAT");
			// Only format 2002 bags are accepted, which is the format GenerateState produces.
			if (2002 != lPropBagFormat) throw ThrowException("Error in CPTWebProvider::AttachToDocument, the PropertyBag is not in the PT_PROPBAG_FORMAT_WEB_PROVIDER_DOC format, returning PT_E_INVALIDARG", -2147205114);
			String bstrURL = spIPBagDocumentLocation.ReadAsString("PTC_UNIQUE");
			m_sURL = bstrURL;

			// Check for Posturl
			bstrURL = spIPBagDocumentLocation.ReadAsString("PTC_WEB_PURL");
			String sParentURL = bstrURL;

			// Check for Timeout
			Object timeout = spIPBagDocumentLocation.ReadAsObject("PTC_WEB_TIME");
			// PTC_WEB_TIME is optional; when present it overrides the timeout set in Initialize.
			if(timeout != null)
				m_webAgent.setTimeout(XPConvert.ToInteger(timeout));
				
			// use WebAgent to save the file
			m_webAgent.OpenHttpFile(m_sURL, false, null);

			// Only one temp file is kept per provider. The previous document's file is deleted
			// before a new one is created.
			if (null == m_spTempFile) {
				m_spTempFile = PortalObjectsFactory.CreateTempfile();
			} else {
				// delete any files from the temp file being used previously
				m_spTempFile.Delete(true);
				m_spTempFile = PortalObjectsFactory.CreateTempfile();
			}
			m_webAgent.SaveToTempFile(m_spTempFile);
			String bstrtFullPath = m_spTempFile.GetFullPath();

			logger.Info("CPTWebProvider::AttachToDocument: document saved to local file: " + bstrtFullPath);

			// Gather the Provider Resolved Fields
			ObjectHolder ohProvFields = new ObjectHolder();
			// A failed header read is only logged. The merge still runs, and fails there if no
			// "URL" field came back.
			boolean bResult = m_webAgent.GetHeaderFields(ohProvFields, m_sURL, sParentURL);
			Object[][] saProviderFields = (Object[][])ohProvFields.value;
			if (!bResult) logger.Warn("CPTWebProvider::AttachToDocument, GetHeaderFields failed.");

			// Use ResolveFields to create m_saFields
			// the Accessor is the one that must be initialized and attached to the downloaded file
			// create and attach to the Accessor
			m_spIAccessor = null;
			m_spIAccessor = PTAccessorRegistry.CreateAccessor(AccessorID);

			IXPPropertyBag spILocalFileLocation = PortalObjectsFactory.CreatePropertyBag();
			// The accessor reads the downloaded local copy, not the web address. The URL and
			// character set are passed so it can still resolve links and decode text.
			int varAccessorFormat = 4000;
			spILocalFileLocation.Write("PTC_PBAGFORMAT", varAccessorFormat);
			spILocalFileLocation.Write("PTC_FILE", bstrtFullPath);
			spILocalFileLocation.Write("PTC_WEB_URL", m_sURL);
			spILocalFileLocation.Write("PTC_WEB_CT", m_webAgent.GetCharSet());

			m_spIAccessor.AttachToDocument(spILocalFileLocation, m_spSession);

			Object[][] saAccessorFields = ProviderUtilities.FilterOutNullData(m_spIAccessor.GetFields());

			ohProvFields.value = saProviderFields;
			ObjectHolder ohAccFields = new ObjectHolder();
			ohAccFields.value = saAccessorFields;

			// now that we have both sets of fields, merge them
			ResolveFields(ohProvFields, ohAccFields);

			m_bAttached = true;
		}
	}

    public String SpecificDataSourceDescription(IXPPropertyBag spIPBagRepositoryInfo)
    {
    	XPAssert.AssertArgumentNotNull("Error: Null parameter!", spIPBagRepositoryInfo);
        
        int lPropBagFormat = spIPBagRepositoryInfo.ReadAsInt("PTC_PBAGFORMAT");
        if ( 1002 != lPropBagFormat )
        	throw ThrowException("Error in CPTWebProvider::Initialize, the PropertyBag is not in the PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT format", -2147205114);

        // return Web Provider specific description: Does it login?
        String sDescription = "Use this data source to include documents from Web sites.";

        String sLogin = spIPBagRepositoryInfo.ReadAsString("PTC_WEB_LOGIN");
        if (null != sLogin && sLogin.length() > 0) {
        	String sLoginDesc = Global.ReplaceTokens("  It will act as user '{0}' when accessing servers using Basic Authentication.", sLogin);
        	sDescription = sDescription + sLoginDesc;
        }

        String sProxy = spIPBagRepositoryInfo.ReadAsString("PTC_WEB_PR_LOGIN");
        if (null != sProxy && sProxy.length() > 0) {
        	String sProxyDesc = Global.ReplaceTokens("  It uses the login '{0}' when connecting to the Internet proxy server configured for this computer.", sProxy);
        	sDescription = sDescription + sProxyDesc;
        }

        String sPostURL = spIPBagRepositoryInfo.ReadAsString("PTC_WEB_PURL");
        if (null != sPostURL && sPostURL.length() > 0) {
        	String sPostDesc = Global.ReplaceTokens("  It will submit a form to '{0}' when denied access to a site.", sPostURL);
        	sDescription = sDescription + sPostDesc;
        }
        
        return sDescription;
    }
	
	public Object[][] GetFields()
	{
		synchronized(GetSynchronizeLock()) {  // this method implicitly locks for access only
			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			return m_saFields;
		}
	}
	
	public String GetSuggestedCardName()
	{
		synchronized(GetSynchronizeLock()) {
			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			String sSuggestedName = null;
			// Capability 2 is asked of the accessor before its suggested name is used.
			if (0 != m_spIAccessor.QueryCapability(2)) {
				sSuggestedName = m_spIAccessor.GetSuggestedCardName();
				// A name longer than 38 characters whose first 38 match the temp file name is
				// taken from the downloaded copy, not from the document, and is discarded.
				if (sSuggestedName.length() > 38){
					String sSuggestedNameLeft = sSuggestedName.substring(0,38);
					if ( 0 == XPStringUtility.Compare(sSuggestedNameLeft, m_spTempFile.GetFileName()))
						// this is not a real name!
						sSuggestedName = null;
				}
			}
			// Fallback order: accessor name, then the web agent's suggested file name, then "Web
			// Card".
			if (null == sSuggestedName || sSuggestedName.length() == 0) {
				sSuggestedName = m_webAgent.GetSuggestedFileName();
				if (null == sSuggestedName || sSuggestedName.length() == 0)
					sSuggestedName = "Web Card";
			}
			return sSuggestedName;
		}
	}
	
	public String DocumentSummary()
	{
		synchronized(GetSynchronizeLock()) {	// this method is only locked for access
			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			String pbstrDocumentSummary = null;
			// Without accessor capability 0 the summary is an empty string, not null.
			if ( 0 != m_spIAccessor.QueryCapability(0) ) {
				pbstrDocumentSummary = m_spIAccessor.DocumentSummary();
			} else {
				pbstrDocumentSummary = "";
			}
			return pbstrDocumentSummary;
		}
	}

	public String GetDocumentSignature()
	{
		return "";
	}
	
	public String GetDocumentImageUUID()
	{
		synchronized(GetSynchronizeLock()) {
			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			return m_spIAccessor.GetDocumentImageUUID();
		}
	}

	/**
	 * Retrieves the file extension of the document associated
	 * with the provider.
	 * 
	 * @return Returns the file extension reported by the accessor
	 * for the document being opened by the provider.
	 */	
	public String GetFileExtension()
	{
		synchronized(GetSynchronizeLock()) {
			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			return m_spIAccessor.GetFileExtension();
		}
	}	

	public void WriteIndexingFile(String bstrFullFilePath)
	{
		XPAssert.AssertArgumentNotNull("Error: Null parameter!", bstrFullFilePath);
		synchronized(GetSynchronizeLock()) {

			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			m_spIAccessor.WriteIndexingFile(bstrFullFilePath);
		}
	}
	
	public String GetGatewayURL()
	{
		synchronized(GetSynchronizeLock()) {

			// check the initialized and attached flags:
			if (!m_bAttached) throw ThrowException("Web Provider Not Attached", -2147205117);
			if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

			String sFileName = m_webAgent.GetSuggestedFileName();
			// An unescaped "#" would be read as the start of a URL fragment, so it is encoded as
			// "%23" to stay part of the address.
			return Global.StringReplace(sFileName, "#", "%23");
		}
	}

	public int GetGatewayClassID()
	{
		return 18;
	}

	private static WebDocTypeMapSection	WebDocTypeMapSections[] = {
		new WebDocTypeMapSection(1001, 4000, "MIME", "The MIME section is used to map documents by Multipart Internet Mail Extension type.", false)
	};

	public Object[][]  GetDocumentTypeMapSections()
	{
		// build the Section Array
		int lNumSections = WebDocTypeMapSections.length;
		// One row per attribute (section ID, bag format, name, description, fixed-list flag) and
		// one column per section.
		Object[][] saResults = new Object[5][lNumSections];
		for (int lIndex = 0; lIndex < lNumSections; lIndex++) {
			saResults[0][lIndex] = new Integer(WebDocTypeMapSections[lIndex].lSection);
			saResults[1][lIndex] = new Integer(WebDocTypeMapSections[lIndex].lPropBagFormatID);
			saResults[2][lIndex] = WebDocTypeMapSections[lIndex].uiSectionName;
			saResults[3][lIndex] = WebDocTypeMapSections[lIndex].uiSectionDesc;
			saResults[4][lIndex] = new Boolean(WebDocTypeMapSections[lIndex].bFixedDocumentIdentifierList);
		}
		return saResults;
	}

	public Object[][] GetSuggestedDocumentTypeMapEntries()
	{
		// build the DocType Type Array, using the MIME_Mappings in WebAgent
		int lNumSuggestions = WebAgent.MIME_Mappings.length;
		// Every suggested MIME type is paired with section 1001, the only section this provider
		// declares.
		Object[][] saResults = new Object[2][lNumSuggestions];
		for (int lIndex = 0; lIndex < lNumSuggestions; lIndex++) {
			saResults[0][lIndex] = new Integer(1001);
			saResults[1][lIndex] = WebAgent.MIME_Mappings[lIndex].sType;
		}
		return saResults;
	}
	
	public String GetName()
	{
		return "World Wide Web";
	}

	public String GetDescription()
	{
		return "This data source provides access to documents available on the World Wide Web.";
	}

	public String GetDataSourceProviderCLSID()
	{
		return STR_CLSID;
	}

	public String GetDataSourceBrowserCLSID()
	{
		return "";
	}

	public String GetDataSourceCrawlProviderCLSID()
	{
		return STR_CLSID;
	}
	
	public int QueryCapability(int QueryCapability)
	{
		int lReturn;

		switch (QueryCapability)
		{
			// Only capability 0 reports support; every other query returns 0.
			case 0:
				// browsing is supported
				lReturn = 1;
				break;
			default:
				lReturn = 0;
		}

		return lReturn;
	}

	public Object[][] GetCommonFields()
	{
		// create field names array string from the array of structs
		int lNumFields = WebAgent.HeaderFields.length;
		// Row 0 holds field names and row 1 their descriptions, one column per header field.
		Object[][] saFields = new Object[2][lNumFields];
		for (int l = 0; l < lNumFields; l++) {
			saFields[0][l] = WebAgent.HeaderFields[l].uiName;
			saFields[1][l] = WebAgent.HeaderFields[l].uiDescription;
		}
		return saFields;
	}
	
	public String GetImageUUID() {
		return STR_CLSID;
	}
	
	//A helper function to add the values for each each field and then if there
	//is a name conflict to resolve it
	private boolean ResolveFields(ObjectHolder ohProviderFields, ObjectHolder ohAccessorFields){
		
		int lCurrentResultRow = 0;
		String sURLName = "URL";
		String sSkipName = "SKIP_THIS_FIELD_WHEN_RESOLVING";
		Object varSkipName = sSkipName;

		Object[][] saAccessorFields = (Object[][])ohAccessorFields.value;
		Object[][] saProviderFields =  (Object[][]) ohProviderFields.value;
		int lProviderRows = (null == saProviderFields) ? 0 : saProviderFields[0].length;
		int lAccessorRows = saAccessorFields.length;
		
		// release the old content of m_saFields, it (or a part of it) will be reallocated later
		m_saFields = (Object[][])null;
		// Capacity covers every input row; the URL row comes out of the provider rows, so at most
		// that many are filled. With 5 provider and 3 accessor rows this holds 8 slots, and the
		// unused ones are trimmed at the end.
		m_saFields = new Object[2][lProviderRows + lAccessorRows];

		ObjectHolder varValue = new ObjectHolder();
		
		//update the relabled fields in mapProviderFields and mapAccessorFields
		IXPDictionary mapProviderFields = new XPHashtable();
		PutNamesInMap(saProviderFields, mapProviderFields, sSkipName);
		IXPDictionary mapAccessorFields = new XPHashtable();
		PutNamesInMap(saAccessorFields, mapAccessorFields, sSkipName);

		// set the value of the URL
		if(!GetFieldValueAndMarkSkip(saProviderFields,  mapProviderFields, sURLName, varValue, sSkipName)){
				throw ThrowException("Error in CPTWebProvider::ResolveFields, the Provider URL could not be found", -2147467259);
		}
		
		PutFieldNameAndValue(m_saFields, lCurrentResultRow, sURLName, varValue.value);
		lCurrentResultRow++;

		int lIndex = 0;
		
		// Step 1: If the Accessor has a field named "URL", rename that field by prefixing "Accessor " to its name.
		for(lIndex = 0; lIndex < lAccessorRows; lIndex++){
			
			Object varName = saAccessorFields[lIndex][0];
			String sFieldName = (String)varName;
			// An accessor field named exactly "URL" (case-sensitive) is renamed to "Accessor URL",
			// or "Accessor URL 1", "Accessor URL 2" and so on if taken, so it never shadows the
			// provider URL.
			if( (0 == sFieldName.compareTo(sURLName))){
				ObjectHolder ohFieldName = new ObjectHolder();
				ohFieldName.value = sFieldName;
				CreateUnusedName(mapAccessorFields,ohFieldName);
				sFieldName = (String)ohFieldName.value;
				
				mapAccessorFields.PutElement(sFieldName, new Integer(lIndex));
				mapAccessorFields.RemoveElement(sURLName);
				
				varName = sFieldName;
				saAccessorFields[lIndex][0] = varName;
			}
			// On a name clash the accessor value wins: the provider row with the same name is
			// marked skip and dropped in step 2.
			if(mapProviderFields.ContainsKey(sFieldName)){
				int lProviderRow = XPConvert.ToInteger(mapProviderFields.GetElement(sFieldName));
				saProviderFields[0][lProviderRow] = varSkipName;
			}
			
			// Skip markers are matched ignoring case, while field names are matched
			// case-sensitively.
			if( 0 != sFieldName.compareToIgnoreCase(sSkipName)){ //if we did not hit a skip field, then add to results
				varValue.value = saAccessorFields[lIndex][1];
				PutFieldNameAndValue(m_saFields, lCurrentResultRow, sFieldName, varValue.value);
				lCurrentResultRow++;
			} 
		}
		
		// Step 2: Merge the Provider Field Names with the Accessor Field Names, skipping fields marked as skip
		for(lIndex = 0; lIndex < lProviderRows; lIndex++){
			Object varName = saProviderFields[0][lIndex];
			String sFieldName = (String)varName;
			if( 0 != sFieldName.compareToIgnoreCase(sSkipName)){ //if we did not hit a skip field, then add to results
				varValue.value = saProviderFields[1][lIndex];
				PutFieldNameAndValue(m_saFields, lCurrentResultRow, varName, varValue.value);
				lCurrentResultRow++;
			}
		}
		
		// lop off the unused elements in m_saFields:
		if (lCurrentResultRow < m_saFields[0].length) {
			// first create a smaller array of Objects
			Object[][] ReDim = new Object[2][lCurrentResultRow];
			// now copy the present values
			for (int cntr = 0; cntr < lCurrentResultRow; cntr++) {
				ReDim[0][cntr] = m_saFields[0][cntr];
				ReDim[1][cntr] = m_saFields[1][cntr];
			}
			// now release the original array
			m_saFields = (Object[][])null;
			// now use the trimmed array
			m_saFields = ReDim;
		}		
		return true;
	}
	
	// A help function that will put the names of each field into a map. If two fields have the
	//  same name, their values are merged into the first one and the duplicate is marked skip.	
	private boolean PutNamesInMap(Object[][] psaFields, IXPDictionary pmapResults, String sSkipString){
		
		if(null == pmapResults) {
			pmapResults = new XPHashtable();
		}
		
		int lRows = psaFields[0].length;
		for(int lIndex = 0; lIndex< lRows; lIndex++){
			String varName = (String)psaFields[0][lIndex];
			String sFieldName = varName;
			// The map keeps the index of the first occurrence only. A later duplicate merges into
			// that row and is renamed to the skip marker.
			if( pmapResults.ContainsKey(sFieldName)){
				int lExisting = XPConvert.ToInteger(pmapResults.GetElement(sFieldName));
				String sDelimiter = ", ";
				// Values are cast to String, so a non-String value here throws ClassCastException.
				String sFieldValue = (String)psaFields[1][lIndex];
				// merge the values (if the value of lIndex is not empty)
				if (null != sFieldValue && sFieldValue.length() > 0) {
					String sExistingValue = (String)psaFields[1][lExisting];
					Object varValue;
					if (null != sExistingValue && sExistingValue.length() > 0) {
						// The newer value goes first. Values "a" then "b" under one name leave "b,
						// a" in the first row.
						sFieldValue = sFieldValue + sDelimiter + sExistingValue;
						varValue = sFieldValue;
					} else {
						// replace the existing value with the new one
						varValue = psaFields[1][lIndex];
					}
					psaFields[1][lExisting] = varValue;
				}
				// mark this field "skip" (effectively removing it from consideration)
				Object varValue = sSkipString;
				psaFields[0][lIndex] = varValue;
			} else {
				// add this to the dictionary!
				pmapResults.PutElement(sFieldName, new Integer(lIndex));
			}
		}
		return true;
	}
	
	//A help function that will get the value of a field from the array and then mark that field skip so
	// it doesn't get duplicated later
	private boolean GetFieldValueAndMarkSkip(Object[][] psaFields, IXPDictionary pmapFields, String sFieldName, ObjectHolder pvarValue, String sSkipString){
		
		if(null == pmapFields) {
			pmapFields = new XPHashtable();
		}
		
		// When the name is absent, false is returned and pvarValue is left unchanged.
		if(!pmapFields.ContainsKey(sFieldName)) {
			return false;
		}
		int lIndex = XPConvert.ToInteger(pmapFields.GetElement(sFieldName));
		
		pvarValue.value = psaFields[1][lIndex];
		//mark the skip field type
		psaFields[0][lIndex] = sSkipString;
		return true;
	}
	
	// A helper function that sets the name and value in the current field.
	private boolean PutFieldNameAndValue(Object[][] psaFields, int lRow, Object pvarName, Object pvarValue){
		psaFields[0][lRow] = pvarName;
		psaFields[1][lRow] = pvarValue;
		return true;
	}
	
	
	// A helper function that will update the name to a unique one relative to the input
	// mapping
	private boolean CreateUnusedName(IXPDictionary pmapFields, ObjectHolder ohName){
		
		String sName = (String)ohName.value;
		String sBaseName = Global.ReplaceTokens("Accessor {0}", sName);
		String sFinalName = sBaseName;
		int lTryNumber = 1;
		// Candidates up to "Accessor <name> 999" are tested. After that the method gives up,
		// returns false and leaves ohName holding the input name.
		while(pmapFields.ContainsKey(sFinalName)){
			sFinalName = sBaseName + " " + XPConvert.ToString(lTryNumber);
			if((++lTryNumber) > 1000){
				logger.Warn("Error in CPTWebProvider::CreateUnusedName, infinite loop detected, returning false");
				return false;
			}
		}
		ohName.value = sFinalName;
		return true;
	}

	/* 
	 * Class IPTGenerateState:
	 * Interface used to generate state from class object 
	 *		(e.g., to generate persistent properties from a unique document immutable property).
	 */
	public IXPPropertyBag GenerateState(Object varSourceDoc)
	{
		synchronized(GetSynchronizeLock()) {
		// Check for proper initialization
		if (!m_bInitialized) throw ThrowException("Web Provider Not Initialized", -2147205117);

		// Check for proper input: input should be a String
		if (!(varSourceDoc instanceof String)) throw ThrowException("input must be of type String", -2147024809);

		String bstrURL = (String)varSourceDoc;
		if (null == bstrURL)
			throw ThrowException("Error in CPTWebProvider::GenerateState, varSourceDoc must contain the URL as a String!", -2147024809);

		String sURL = bstrURL;
		boolean bValid = m_webAgent.IsHttpURL(sURL);

		if ( !bValid && sURL.length() > 0 ) sURL = "http://" + sURL;
		
		int timeout = m_lSubmitTimeout;
		logger.Info("Using submit timeout (seconds) : {0}", XPConvert.ToString(timeout));
		// Seconds to milliseconds: the default 20 becomes 20000.
		m_webAgent.m_lTimeoutMS = m_lSubmitTimeout * 1000;
		
		// The document is fetched only to learn its content type.
		m_webAgent.OpenHttpFile(sURL, false, "");

		// Use the content type (MIME Type) column
		String sMIME = m_webAgent.GetContentType(false);
		//If we didn't find a valid MimeType for this URL, just take it as Html
		if( null == sMIME || sMIME.length() == 0){
			// A missing content type is treated as HTML.
			sMIME = "text/html";
		}

		IXPPropertyBag spIPropBag = PortalObjectsFactory.CreatePropertyBag();
		// The returned bag is in the 2002 format that AttachToDocument expects. Section 1001
		// matches the single MIME section from GetDocumentTypeMapSections, and PTC_DOC_ID carries
		// the MIME type.
		spIPropBag.Write("PTC_PBAGFORMAT", 2002);
		spIPropBag.Write("PTC_DTM_SECT", 1001 /* ID from collection */);

		spIPropBag.Write("PTC_UNIQUE", sURL);
		spIPropBag.Write("PTC_DOC_ID", sMIME);

		return spIPropBag;
		}
	}
	
	//Cleans up after itself.  Just deletes the temp file.
	public void Shutdown()
	{
		if (null != m_spTempFile) {
			// The reference is kept after deletion, so a later attach deletes this file again
			// before replacing it.
			m_spTempFile.Delete(true);
		}
	}
}
