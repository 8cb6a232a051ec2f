/*
 * Shared base for the SOAP crawler providers: it holds the web service, HTTP session, SOAP
 * envelope and crawl URL that both request methods use, together with tables of SOAP action URIs,
 * WSDL method and argument names, configuration keys, display text and document-type map entries.
 * GetUsersOrGroups and LogMessages each build a request on the one shared envelope, send it to
 * m_crawlURL through ProviderUtilities.TryTryAgain, and read the reply's "return" element. Because
 * both methods rewrite that envelope in place, one instance cannot run two requests at the same
 * time. The remaining helpers use no instance state: GetDTMSectionID maps a namespace URI to a
 * section ID, GetExtension pulls a file extension from a path, and MakeDictionaryFromMetaDataArray
 * turns key/value rows into a dictionary.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.IInternalPTSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;

/**
 * Common code and constants for the SOAP providers.
 *
 */
public class SOAPProviderCommon extends PTBase
{
    /**
     * Web service passed to every TryTryAgain call. This class never assigns it or the three
     * fields below, so all four must be set before GetUsersOrGroups or LogMessages runs.
     */
    protected PTWebService m_spService;
    /**
     * HTTP session passed with each request through TryTryAgain.
     */
    protected IOKHttpSession m_pHttpSession;
    /**
     * Single envelope reused for every request and reply. GetUsersOrGroups snapshots and restores
     * it, and LogMessages clears it, so any state left from an earlier call is not kept.
     */
    protected ISOAPEnvelope m_spEnvelope;
    /**
     * Endpoint that every request in this class is sent to.
     */
    protected String m_crawlURL;
    
    /**
     * One static logger shared by all instances and subclasses, filed under the Directory log
     * component.
     */
    protected static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, SOAPProviderCommon.class);

    public static final String CRAWLERS = "Crawlers.";

    public static final String c_lpctstrContentType = "Content-Type";
    public static final String c_lpctstrCRLF = "\r\n";
    /**
     * Evaluates to 2, the length of CR plus LF.
     */
    public static final int c_lCRLFLength = c_lpctstrCRLF.length();
    public static final String c_lpctstrContentDispositionHeader = "Content-Disposition: inline; fileName=";
    /**
     * The two dashes that MIME multipart bodies put in front of each boundary string.
     */
    public static final String c_lpctstrMultipartMessageBoundary = "--";

    public static final String PT_PROPBAG_SOAP_OPEN = "PTC_SOAP_OPEN";
    public static final String PT_PROPBAG_SOAP_OPEN_FILE = "FILE";

    /**
     * Property-bag key whose values are REMOTE or LOCAL. The IDS_SOAP_DS_USE_REMOTE and
     * IDS_SOAP_DS_USE_LOCAL texts say REMOTE lets web-service metadata override same-named fields
     * in the document, and LOCAL does the reverse.
     */
    public static final String PT_PROPBAG_SOAP_USE = "PTC_SOAP_USE";
    public static final String PT_SOAP_USE_REMOTE = "REMOTE";
    public static final String PT_SOAP_USE_LOCAL = "LOCAL";

    public static final String PT_PROPBAG_SOAP_DESC = "PTC_DESCRIPTION";

    public static final String PT_SOAP_NAMESPACE_SCHEMA = "http://www.lansadex.com/xmlschemas/xui/";
    public static final String PT_SOAP_NAMESPACE_CONTAINER = "urn:lansadex-com:ContainerProvider";
    public static final String PT_SOAP_NAMESPACE_DOCUMENT = "urn:lansadex-com:DocumentProvider";

    /**
     * Common prefix of every action URI in this class; for example, this prefix plus
     * "DocumentProvider.Initialize" equals PT_SOAP_ACTIONURIS_DOCUMENT_INITIALIZE.
     */
    public static final String PT_SOAP_ACTION = "urn:lansadex-com:";

    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_INITIALIZE = "urn:lansadex-com:DocumentProvider.Initialize";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_GETMETADATA = "urn:lansadex-com:DocumentProvider.GetMetaData";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_GETLOGENTRIES = "urn:lansadex-com:DocumentProvider.GetLogEntries";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_ATTACHTODOCUMENT = "urn:lansadex-com:DocumentProvider.AttachToDocument";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_GETDOCUMENTSIGNATURE = "urn:lansadex-com:DocumentProvider.GetDocumentSignature";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_GETDOCUMENT = "urn:lansadex-com:DocumentProvider.GetDocument";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_LISTGROUPS = "urn:lansadex-com:DocumentProvider.ListGroups"; 
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_LISTUSERS = "urn:lansadex-com:DocumentProvider.ListUsers";
    public static final String PT_SOAP_ACTIONURIS_DOCUMENT_SHUTDOWN = "urn:lansadex-com:DocumentProvider.Shutdown";

    /**
     * Bare method names handed to SetMethod. The matching action URIs above and below add the
     * namespace and provider name.
     */
    public static final String PT_SOAP_WSDL_METHODS_INITIALIZE = "Initialize";
    public static final String PT_SOAP_WSDL_METHODS_ATTACHTOCONTAINER = "AttachToContainer";
    public static final String PT_SOAP_WSDL_METHODS_GETCHILDCONTAINERS = "GetChildContainers";
    public static final String PT_SOAP_WSDL_METHODS_GETCHILDDOCUMENTS = "GetChildDocuments";
    public static final String PT_SOAP_WSDL_METHODS_GETACCESSLIST = "GetAccessList";
    public static final String PT_SOAP_WSDL_METHODS_SHUTDOWN = "Shutdown";
    public static final String PT_SOAP_WSDL_METHODS_ATTACHTODOCUMENT = "AttachToDocument";
    public static final String PT_SOAP_WSDL_METHODS_GETMETADATA = "GetMetaData";
    public static final String PT_SOAP_WSDL_METHODS_GETLOGENTRIES = "GetLogEntries";
    public static final String PT_SOAP_WSDL_METHODS_GETDOCUMENTSIGNATURE = "GetDocumentSignature";
    public static final String PT_SOAP_WSDL_METHODS_GETDOCUMENT = "GetDocument";
    public static final String PT_SOAP_WSDL_METHODS_LISTGROUPS = "ListGroups";
    public static final String PT_SOAP_WSDL_METHODS_LISTUSERS = "ListUsers";

    // input parameter strings
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_DOCUMENTLOCATION = "DocumentLocation";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_LOCALE = "Locale";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_NAMESFILTER = "NamesFilter";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_NAME = "Name";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_SUMMARY = "Summary";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_SIGNATURE = "Signature";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_DOCUMENTFORMAT = "Format";
    /**
     * Argument GetUsersOrGroups writes when it lists users (type 1); MaxGroups below is the one it
     * writes for groups (type 2).
     */
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_MAXUSERS = "MaxUsers";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_MAXGROUPS = "MaxGroups";
    // output parameter strings
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_GROUPS = "Groups";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_NAMES = "Names";
    public static final String PT_SOAP_DS_PROVIDER_WSDL_ARGS_DONE = "Done";

    /**
     * Configuration keys for the per-request limits on users, groups, documents and containers.
     */
    public static final String PT_SOAP_DS_PROVIDER_MAXUSERS_CONFIG = "crawlers:maximum-users";
    public static final String PT_SOAP_DS_PROVIDER_MAXGROUPS_CONFIG = "crawlers:maximum-groups";
    public static final String PT_SOAP_DS_PROVIDER_MAXDOCUMENTS_CONFIG = "crawlers:maximum-documents";
    public static final String PT_SOAP_DS_PROVIDER_MAXCONTAINERS_CONFIG = "crawlers:maximum-containers";

    public static final String PT_SOAP_WSDL_ARGS_DATASOURCEINFO = "DataSourceInfo";
    public static final String PT_SOAP_WSDL_ARGS_CRAWLINFO = "CrawlInfo";
    public static final String PT_SOAP_WSDL_ARGS_CONTAINERLOCATION = "ContainerLocation";
    public static final String PT_SOAP_WSDL_ARGS_CHILDREQUESTHINT = "ChildRequestHint";
    public static final String PT_SOAP_WSDL_ARGS_MAXCONTAINERS = "MaxContainers";
    public static final String PT_SOAP_WSDL_ARGS_STARTATINDEX = "StartAtIndex";
    public static final String PT_SOAP_WSDL_ARGS_MAXDOCUMENTS = "MaxDocuments";
    public static final String PT_SOAP_WSDL_ARGS_ACCESSLISTTYPE = "AccessListType";

    public static final String PT_PROPBAG_SOAP_CRAWLER_INFO_THREADCOUNT = "PTC_SOAP_C_NUM_THREADS";
    public static final String PT_PROPBAG_SOAP_CRAWLER_INFO_DEPTH = "PTC_SOAP_C_CRAWL_DEPTH";
    public static final String PT_PROPBAG_SOAP_CRAWLER_INFO_DESCRIPTION = "PTC_SOAP_C_DESCRIPTION";

    public static final String PT_SOAP_ACTIONURIS_CONTAINER_INITIALIZE = "urn:lansadex-com:ContainerProvider.Initialize";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_ATTACHTOCONTAINER = "urn:lansadex-com:ContainerProvider.AttachToContainer";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_GETCHILDDOCUMENTS = "urn:lansadex-com:ContainerProvider.GetChildDocuments";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_GETCHILDCONTAINERS = "urn:lansadex-com:ContainerProvider.GetChildContainers";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_GETLOGENTRIES = "urn:lansadex-com:ContainerProvider.GetLogEntries";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_SHUTDOWN = "urn:lansadex-com:ContainerProvider.Shutdown";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_GETMETADATA = "urn:lansadex-com:ContainerProvider.GetMetaData";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_LISTGROUPS = "urn:lansadex-com:ContainerProvider.ListGroups";
    public static final String PT_SOAP_ACTIONURIS_CONTAINER_LISTUSERS = "urn:lansadex-com:ContainerProvider.ListUsers";

    /**
     * Name of the reply element that both GetUsersOrGroups and LogMessages read their results
     * from.
     */
    public static final String PT_SOAP_WSDL_RETVAL = "return";

    // Running Parameters
    public static final String c_StringSettingsKey = "SOFTWARE\\Lansadex\\5.0\\SOAPCrawler";
    public static final String c_StringNumThreads = "Threads";
    public static final String c_StringFileTimeout = "FileTimeout";
    public static final String WEB_FILE_TIMEOUT = "crawlers:web-file-timeout";

    public static final int START_INDEX = 0;
    public static final int c_lNumThreads = 2;
    public static final int c_lFileTimeout = 240;
    /**
     * Batch-size threshold in GetUsersOrGroups: another request is sent only while the last reply
     * held at least this many entries.
     */
    public static final int c_lMaxReturns = 50;
    public static final int c_lPctIncrease = 50;
    public static final int c_lRetryCount = 1;
    
    // Crawler-Web-specific Property Bag values
    public static final String PT_PROPBAG_WEB_URL = "PTC_WEB_URL";
    public static final String PT_PROPBAG_WEB_CONTENT_TYPE = "PTC_WEB_CT";

    public static final String IDS_PROJNAME = "SOAPProvider";
    public static final String IDS_SOAP_PROVIDER_NAME = "Crawler Web Service";
    public static final String IDS_SOAP_PROVIDER_DESCRIPTION = "Uses SOAP over HTTP to import documents from a Crawler Web Service.";
    public static final String IDS_SOAP_PROVIDER_ASP_PAGE= "soapopen.asp";

    public static final String IDS_DOCTYPEMAP_SECTION_FILE_NAME = "File";
    public static final String IDS_DOCTYPEMAP_SECTION_FILE_DESC = "The File section is used to map documents by File Extension or Name.";
    public static final String IDS_DOCTYPEMAP_SECTION_EXCHANGE_NAME = "Exchange";
    public static final String IDS_DOCTYPEMAP_SECTION_EXCHANGE_DESC = "This Exchange section is used to map documents by IPM type.";
    public static final String IDS_DOCTYPEMAP_SECTION_MIME_NAME = "MIME";
    public static final String IDS_DOCTYPEMAP_SECTION_MIME_DESC = "The MIME section is used to map documents by Multipart Internet Mail Extension type.";
    public static final String IDS_DOCTYPEMAP_SECTION_NOTES_NAME = "Lotus Notes";
    public static final String IDS_DOCTYPEMAP_SECTION_NOTES_DESC = "The Lotus Notes section is used to map documents to Lotus Notes Document Types.";
    public static final String IDS_DOCTYPEMAP_SECTION_DOCUMENTUM_NAME = "Documentum";
    public static final String IDS_DOCTYPEMAP_SECTION_DOCUMENTUM_DESC = "The Documentum section is used to map documents by a_content_type property in Documentum.";

    public static final String IDS_LOTUS_NOTE_DOC_ID = "Lotus Notes";

	public static final String IDS_SOAP_PROVIDER_JSP_PAGE = "soapopen.jsp";

	/**
	 * Crawl-depth descriptions. MANY1 ends just before a level count and MANY2 begins just after
	 * it, so the two are halves of one sentence around that number.
	 */
	public static final String IDS_SOAP_CRAWL_DEPTH_DESC_ALL = "  It will import documents from all child containers.\r\n";
	public static final String IDS_SOAP_CRAWL_DEPTH_DESC_0 = "  It will import only the starting container.\r\n";
	public static final String IDS_SOAP_CRAWL_DEPTH_DESC_1 = "  It will import documents from 1 level of child containers.\r\n";
	public static final String IDS_SOAP_CRAWL_DEPTH_DESC_MANY1 = "  It will import documents from ";
	public static final String IDS_SOAP_CRAWL_DEPTH_DESC_MANY2 = " levels of child containers.\r\n";
	public static final String IDS_SOAP_CRAWL_DESC = "This crawler uses a remote data source.";

	public static final String IDS_DOCTYPEMAP_SECTION_OTHER_NAME = "Other";
	public static final String IDS_SOAP_DS_DESC = "This data source imports documents from a crawler web service.";

	public static final String IDS_DOCTYPEMAP_SECTION_OTHER_DESC = "The Other section is used to map documents by Uniform Resource Identifiers.";
	public static final String IDS_SOAP_DS_USE_REMOTE = "  Meta data fields from the CWS override fields of the same name found in the document.";
	public static final String IDS_SOAP_DS_USE_LOCAL = "  Meta data fields found in the document override fields of the same name from the CWS.";
    
    // DTM section names
    public static final FileDocTypeMapSection[] FileDocTypeMapSections = {
    	new FileDocTypeMapSection(1000, 4000, IDS_DOCTYPEMAP_SECTION_FILE_NAME,
                IDS_DOCTYPEMAP_SECTION_FILE_DESC, 0),
    	new FileDocTypeMapSection(1001, 4000, IDS_DOCTYPEMAP_SECTION_MIME_NAME,
                IDS_DOCTYPEMAP_SECTION_MIME_DESC, 0),
    	new FileDocTypeMapSection(1002, 4001, IDS_DOCTYPEMAP_SECTION_NOTES_NAME,
                IDS_DOCTYPEMAP_SECTION_NOTES_DESC, 1),
    	new FileDocTypeMapSection(1003, 4002, IDS_DOCTYPEMAP_SECTION_EXCHANGE_NAME,
                IDS_DOCTYPEMAP_SECTION_EXCHANGE_DESC, 0),
    	new FileDocTypeMapSection(1004, 4000, IDS_DOCTYPEMAP_SECTION_DOCUMENTUM_NAME,
                IDS_DOCTYPEMAP_SECTION_DOCUMENTUM_DESC, 0),
    	new FileDocTypeMapSection(1005, 4000, IDS_DOCTYPEMAP_SECTION_OTHER_NAME,
                IDS_DOCTYPEMAP_SECTION_OTHER_DESC, 0),
    };

    /**
     * Each entry pairs a section ID from FileDocTypeMapSections with a match pattern. By the names
     * that table gives the IDs: 1000 holds file-name globs, 1001 MIME types, 1002 the Lotus Notes
     * ID, 1003 IPM message classes and 1004 Documentum content types. Some patterns, such as
     * application/msword and application/pdf, appear more than once, so code reading this list
     * should not assume the entries are unique.
     */
    public static final SOAPDocTypeMapEntry[] SOAPDocTypeMapEntries = {
    	new SOAPDocTypeMapEntry(1003, "IPM.Activity"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Attach"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Appointment"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Calendar"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Contact"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Note"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Post"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Schedule"),
    	new SOAPDocTypeMapEntry(1003, "IPM.StickyNote"),
    	new SOAPDocTypeMapEntry(1003, "IPM.Task"),
    	new SOAPDocTypeMapEntry(1004, "vsd*"),
    	new SOAPDocTypeMapEntry(1004, "excel*"),
    	new SOAPDocTypeMapEntry(1004, "ppt*"),
    	new SOAPDocTypeMapEntry(1004, "powerpoint"),
    	new SOAPDocTypeMapEntry(1004, "msproject*"),
    	new SOAPDocTypeMapEntry(1004, "msw*"),
    	new SOAPDocTypeMapEntry(1004, "rtf"),
    	new SOAPDocTypeMapEntry(1004, "pdf*"),
    	new SOAPDocTypeMapEntry(1004, "crtext"),
    	new SOAPDocTypeMapEntry(1004, "mactext"),
    	new SOAPDocTypeMapEntry(1004, "text"),
    	new SOAPDocTypeMapEntry(1004, "html"),
    	new SOAPDocTypeMapEntry(1004, "*"),
    	new SOAPDocTypeMapEntry(1001, "application/msword"),
        new SOAPDocTypeMapEntry(1001, "application/octet-stream"),
    	new SOAPDocTypeMapEntry(1001, "application/pdf"),
    	new SOAPDocTypeMapEntry(1001, "application/postscript"),
    	new SOAPDocTypeMapEntry(1001, "application/rtf"),
    	new SOAPDocTypeMapEntry(1001, "application/vnd.ms-excel"),
    	new SOAPDocTypeMapEntry(1001, "application/vnd.ms-powerpoint"),
    	new SOAPDocTypeMapEntry(1001, "application/vnd.ms-project"),
    	new SOAPDocTypeMapEntry(1001, "application/x-gzip"),
    	new SOAPDocTypeMapEntry(1001, "application/x-tar"),
    	new SOAPDocTypeMapEntry(1001, "application/zip"),
    	new SOAPDocTypeMapEntry(1001, "audio/basic"),
    	new SOAPDocTypeMapEntry(1001, "audio/x-midi"),
    	new SOAPDocTypeMapEntry(1001, "audio/x-wav"),
    	new SOAPDocTypeMapEntry(1001, "image/bmp"),
    	new SOAPDocTypeMapEntry(1001, "image/gif"),
    	new SOAPDocTypeMapEntry(1001, "image/jpeg"),
    	new SOAPDocTypeMapEntry(1001, "image/tiff"),
    	new SOAPDocTypeMapEntry(1001, "text/html"),
    	new SOAPDocTypeMapEntry(1001, "text/plain"),
    	new SOAPDocTypeMapEntry(1001, "text/richtext"),
    	new SOAPDocTypeMapEntry(1001, "text/xml"),
    	new SOAPDocTypeMapEntry(1001, "video/mpeg"),
    	new SOAPDocTypeMapEntry(1001, "video/quicktime"),
    	new SOAPDocTypeMapEntry(1001, "video/x-msvideo"),
    	new SOAPDocTypeMapEntry(1000, "*.txt"),
    	new SOAPDocTypeMapEntry(1000, "*.log"),
    	new SOAPDocTypeMapEntry(1000, "*.doc"),
    	new SOAPDocTypeMapEntry(1000, "*.xls"),
    	new SOAPDocTypeMapEntry(1000, "*.ppt"),
    	new SOAPDocTypeMapEntry(1000, "*.pps"),
    	new SOAPDocTypeMapEntry(1000, "*.dot"),
    	new SOAPDocTypeMapEntry(1000, "*.pot"),
    	new SOAPDocTypeMapEntry(1000, "*.xlt"),
    	new SOAPDocTypeMapEntry(1000, "*.obd"),
    	new SOAPDocTypeMapEntry(1000, "*.docx"), // Office 2007 file types
    	new SOAPDocTypeMapEntry(1000, "*.docm"),
    	new SOAPDocTypeMapEntry(1000, "*.dotx"),
    	new SOAPDocTypeMapEntry(1000, "*.dotm"),
    	new SOAPDocTypeMapEntry(1000, "*.xlsx"),
    	new SOAPDocTypeMapEntry(1000, "*.xlsm"),
    	new SOAPDocTypeMapEntry(1000, "*.xltx"),
    	new SOAPDocTypeMapEntry(1000, "*.xltm"),
    	new SOAPDocTypeMapEntry(1000, "*.xlsb"),
    	new SOAPDocTypeMapEntry(1000, "*.xlam"),
    	new SOAPDocTypeMapEntry(1000, "*.pptx"),
    	new SOAPDocTypeMapEntry(1000, "*.pptm"),
    	new SOAPDocTypeMapEntry(1000, "*.potx"),
    	new SOAPDocTypeMapEntry(1000, "*.potm"),
    	new SOAPDocTypeMapEntry(1000, "*.ppam"),
    	new SOAPDocTypeMapEntry(1000, "*.ppsx"),
    	new SOAPDocTypeMapEntry(1000, "*.ppsm"),
    	new SOAPDocTypeMapEntry(1001, "application/msword"),
    	new SOAPDocTypeMapEntry(1001, "application/vnd.ms-excel"),
    	new SOAPDocTypeMapEntry(1001, "application/vnd.ms-powerpoint"),
    	new SOAPDocTypeMapEntry(1000, "*.pdf"),
    	new SOAPDocTypeMapEntry(1001, "application/pdf"),
    	new SOAPDocTypeMapEntry(1002, IDS_LOTUS_NOTE_DOC_ID),
    };
    
    /**
     * Generic method to get the list of groups or users.  The array of arrays is returned and
     * contains the access list information.  
     * 
     * @param arExisting
     * @param lAclImportType
     * @param bstrtAction
     * @param lMax
     * @return
     */
    public Object[][] GetUsersOrGroups(Object[][] arExisting, int lAclImportType,
    		String bstrtAction, int lMax)
    {
    	// Returns a 3-row array with domains in row 0, names in row 1 and the import type in row
    	// 2. The caller's existing columns come first, followed by every entry fetched. This
    	// single boxed Integer is stored in row 2 of every new column.
    	Object vtType = new Integer(lAclImportType);
    	Object[][] retArray = (Object[][]) null;
    	Object[][] result = (Object[][]) null;
    	String bstrtMethod, bstrtArg;
    	
        // Find the correct method and argument name
    	switch (lAclImportType)
    	{
			// Type 1 calls ListUsers with a MaxUsers limit, and type 2 calls ListGroups with a
			// MaxGroups limit. Any other value throws before the envelope is touched.
			case 1: // user
				bstrtMethod = PT_SOAP_WSDL_METHODS_LISTUSERS;
				bstrtArg = PT_SOAP_DS_PROVIDER_WSDL_ARGS_MAXUSERS;
				break;
			case 2: // group
				bstrtMethod = PT_SOAP_WSDL_METHODS_LISTGROUPS;
				bstrtArg = PT_SOAP_DS_PROVIDER_WSDL_ARGS_MAXGROUPS;
				break;
			default:
				throw ThrowExceptionStatic("Error in GetUsersOrGroups, invalid lAclImportType" + XPConvert.ToString(lAclImportType), 0x80070057);
    	}

    	int lEntriesReturned = 0;

    	// The method and the limit are written once, before the loop, so every pass sends the same
    	// request. lMax is only sent to the service; the stop test in the loop uses c_lMaxReturns
    	// instead.
    	m_spEnvelope.SetMethod(bstrtMethod);
    	m_spEnvelope.WriteIntegerParameter(bstrtArg , lMax);
		// Snapshot of the request as just built. It is handed to Restore at the end of every pass
		// so that each new pass starts from this state.
		byte[] envelopeCopy = m_spEnvelope.Serialize();
		// keep requesting while a full batch of entries comes back
		do
		{
			// try to execute.  If this excepts, XPException thrown.
			ProviderUtilities.TryTryAgain(m_spService, m_spEnvelope, m_crawlURL, bstrtAction, m_pHttpSession );
			// Each reply row is read as a pair: column 0 is the domain and column 1 is the user or
			// group name.
			String[][] Entries = m_spEnvelope.ReadArrayOfStruct(PT_SOAP_WSDL_RETVAL, PT_SOAP_STRUCTS.GetInstance().m_vtACLEntry);
			
			if (null != Entries)
			{
				int OffSet = 0;
				
				// A non-null but empty reply gives 0 here. The old columns are still copied into a
				// new array, and the loop then ends.
				lEntriesReturned = Entries.length;
	
				// Copy the Old data to the New Array
				// First we have to determine how big the old data is.
				if (null != arExisting && arExisting.length > 0)
				{
					// The old width is taken from row 0. If arExisting is not empty, it must have
					// at least three rows, each at least this long, or the copy below goes out of
					// bounds.
					OffSet = arExisting[0].length;
				}
				// redim our 2D array
				retArray = new Object[3][lEntriesReturned+OffSet];
				// copy the old data to the new
				for (int j = 0; j < OffSet; j++)
				{
					// The old columns are copied into the same positions, so new entries always
					// land after them.
					retArray[0][j] = arExisting[0][j];		// Domain
					retArray[1][j] = arExisting[1][j];		// Name
					retArray[2][j] = arExisting[2][j];		// ACL Type
				}
	
				// Add the New Entries to the end.
				for (int i = 0; i < lEntriesReturned; i++)
				{
					// Only the first two fields of each reply row are used; the type comes from
					// the caller's argument.
					String vtDomain = Entries[i][0];
					Object vtEntry = Entries[i][1];
					
					retArray[0][i+OffSet] = vtDomain;
					retArray[1][i+OffSet] = vtEntry;
					retArray[2][i+OffSet] = vtType;
				}
				// The grown array becomes the base for the next pass, so each pass appends after
				// everything gathered so far. For example, with 10 existing columns, replies of 50
				// and then 12 produce 72 columns.
				arExisting = retArray;				
			}
			else
			{
				// No return value
				lEntriesReturned = 0;
			}
			// The loop repeats only while a reply returns at least c_lMaxReturns (50) entries.
			// With replies of 50 and then 12, two requests are sent; a null reply, an empty reply
			// or a short reply ends the loop.
			m_spEnvelope.Restore(envelopeCopy);
		}
		while (lEntriesReturned >= c_lMaxReturns);
		
        // If no ACLs are returned, and we have an incoming group, return the incoming
        // group instead.
		if (null == arExisting)
		{
			// Reached only when the caller passed null and no pass returned entries. Three empty
			// rows are returned so callers can still index rows 0 to 2.
			logger.Debug("No current ACLs and no old ACL array, returning empty array.");
			result = new Object[3][0];
		}
		else
		{
			// The accumulated array is returned. When every pass returned null, this is the
			// caller's own array, unchanged and not copied.
			logger.Debug("No current ACLs, returning old ACL array.");
			result = arExisting;
		}
		return result;
    }

    /**
     * Given a namespace, an action, and a session, attempt to get log messages out
     * of a Crawler Web Service, and log them through the Job Log interface.
     * @param NameSpace The SOAP namespace for the request.
     * @param Action    The SOAP action to send.
     * @param session   Session used for the job logger.
     * @return          Returns the log entries, one per line.
     */
    protected String LogMessages( String NameSpace, String Action, IPTSession session)
    {
    	// Collects each entry followed by a line break, so the result holds one entry per line and
    	// ends with a break when it is not empty.
    	XPStringBuilder sRetVal = new XPStringBuilder();
    	
        // Clearing the envelope drops any method and parameters left by an earlier request, such
        // as GetUsersOrGroups. The namespace must be set after the clear, or it would be wiped.
        m_spEnvelope.Clear();
        m_spEnvelope.SetNamespace(NameSpace);

        try
        {
            m_spEnvelope.SetMethod( PT_SOAP_WSDL_METHODS_GETLOGENTRIES );
            // Action is sent as the SOAP action, while the method name stays GetLogEntries for
            // both providers.
            ProviderUtilities.TryTryAgain(m_spService, m_spEnvelope, m_crawlURL, Action, m_pHttpSession );
            // A null or empty reply leaves the result empty and logs nothing.
            String[] Entries = m_spEnvelope.ReadStringArrayParameter(PT_SOAP_WSDL_RETVAL);
            if( null != Entries && Entries.length > 0 )
            {
                long lNumEntries = Entries.length;
                for( int i = 0; i < lNumEntries; i++ )
                {
                    sRetVal.Append(Entries[i]);
                    sRetVal.Append(XPSystem.NewLine());
                    // Without a session, entries go to this class's logger. With a session, they
                    // go to the job log, and the session must then be an IInternalPTSession or the
                    // cast fails.
                    if (null == session)
            		{
                		 logger.Info("CWS Log: "+Entries[i]);
            		}
            		else
            		{
            			((IInternalPTSession)session).GetInternalSession().JobLogMsg(1, Entries[i]);

            		}
                }
            }
        }
        catch( XPException e )
        {
            // Only XPException is caught here. The text appended before the failure is still
            // returned; if sending or reading failed, that text is empty.
            logger.Error("Error getting log messages: " + e.GetMessage());
        }

        return sRetVal.ToString();
    }
    
    /**
     * Given a namespace URI, return DTM section ID
     * If none is found, return 0.
     * @param sNamespace
     * @return
     */
    public static int GetDTMSectionID(String sNamespace)
    {
    	// A namespace matches when it equals this base plus one of the CWSConstants ID URIs,
    	// ignoring case.
    	String sTypeURIBase = "http://www.lansadex.com/dtm/";
    	
    	// A null namespace throws NullPointerException at the comparison, because
    	// compareToIgnoreCase is called on it.
    	for (int lSection=0; lSection<CWSConstants.c_lNumSections_DTM_Map; lSection++)
    	{
    		// The first match wins. A match at index 3, for example, returns 1003, which uses the
    		// same numbering as the section IDs in FileDocTypeMapSections.
    		if (0 == sNamespace.compareToIgnoreCase(sTypeURIBase + CWSConstants.c_DTM_Map_ID_URI[lSection]))
    				return 1000 + lSection;
    	}
    	// Zero means no section matched; it never collides with a real ID, since real IDs start at
    	// 1000.
    	return 0;
    }
    

    /**
     * This method extracts the file extension out of a URL of the form smb://fileserver/shareName/fileName.doc.  If
     * this format in not adhered to, null is returned.
     * @param sFullPath 	The URL that has an extension on the end.
     * @return				The ext portion of the URL. ie: txt, html, doc
     */
    protected String GetExtension( String sFullPath )
    {
    	// The lastIndexOf calls start at the string's full length, so each searches the whole
    	// path; a null path throws NullPointerException here.
    	int length = sFullPath.length();
        int iWindowsIndex = sFullPath.lastIndexOf("\\",length);
        int iUnixIndex = sFullPath.lastIndexOf("/",length);
        // Whichever separator, slash or backslash, occurs later marks the start of the file name.
        // This lets mixed Windows and Unix paths work.
        int iPathSeparatorIndex = iWindowsIndex > iUnixIndex ? iWindowsIndex : iUnixIndex;
        int iExtSeparatorIndex = sFullPath.lastIndexOf(".",length);

        // check for a valid file format or none at all
        if( -1 != iPathSeparatorIndex && -1 != iExtSeparatorIndex && iPathSeparatorIndex >= iExtSeparatorIndex )
        {
            // The last dot sits in a directory name rather than the file name, as in
            // "dir.v2/file", so there is no extension.
            return null;
        }
        else if( -1 != iExtSeparatorIndex )
        {
            return sFullPath.substring(iExtSeparatorIndex + 1);
        }
        else
        {
            // There is no dot at all, as in "a/b".
            return null;
        }
    }

    /**
     * Given a 2D array of metadata, it will place all into a dictionary.
     * 
     * @param objArray    Meta Data in a 2D array.  Each Row represents one metadata element.
     *                                  The first column in the row is the key, and the second
     *                                  is the value.
     *
     * @return                  The metadata returned from the 2D array, Dictionary Form
     */
    protected IXPDictionary MakeDictionaryFromMetaDataArray( Object[][] objArray)
    {
    	// A new dictionary is built on each call, so the caller owns the result.
    	IXPDictionary dict = new XPHashtable();
    	
        // A null or zero-row input gives an empty dictionary rather than null.
        if( null == objArray || objArray.length < 1 )
        {
            return dict;
        }
        else
        {
                    for( int i = 0; i < objArray.length; i++ )
                    {
                            // Column 0 is the key and column 1 the value. A null row or a row with
                            // fewer than two cells throws, and any later columns are ignored.
                            dict.PutElement(objArray[i][0], objArray[i][1]);
                    }
            }

        return dict;
    }
}
