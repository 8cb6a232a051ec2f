/*
 * Imports documents from a remote crawler web service by exchanging SOAP calls and downloading
 * each document over HTTP. Initialize stores the repository settings, web service and HTTP
 * session. AttachToDocument lazily sends the SOAP Initialize call, then attaches to one document
 * and records whether it changed. ProcessDocument fetches the remote metadata, downloads the file
 * into a temp file or memory, and may run a local accessor over it to merge fields and replace the
 * file. The getters share one lock and call ProcessDocument lazily, so AttachToDocument must run
 * before them.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.http.IOKHttpRequest;
import com.lansadex.openkernel.http.IOKHttpResponse;
import com.lansadex.openkernel.http.IOKRequestWaiter;
import com.lansadex.openkernel.http.IOKUrl;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.IPTContent;
import com.lansadex.server.IPTDataSourceACLSyncProvider;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTGenerateState;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.URIComparator;
import com.lansadex.server.impl.directory.accessors.PTAccessorRegistry;
import com.lansadex.server.impl.soap.SOAPEnvelope;
import com.lansadex.server.impl.webservice.PTWebService;

/**
 * Holds per-document state between calls: each AttachToDocument resets the signature and
 * not-modified flag, and each ProcessDocument run rebuilds the name, summary, URL, content type,
 * temp file and metadata.
 */
public class PTSoapProvider
  extends SOAPProviderCommon
  implements IPTDataSourceProvider, IPTDataSourceACLSyncProvider, IPTGenerateState, IPTContent
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTSoapProvider.class);
  /**
   * Set only after the SOAP Initialize call returns, and cleared by Initialize so that new
   * repository settings are sent before the next attach.
   */
  private boolean m_bSOAPInitialized = false;
  public static String SOAP_PROV_CLSID_IDENTIFIER = "{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}";
  
  private IPTSession m_spSession;
  
  private IXPPropertyBag m_spIPBagRepositoryInfo;
  
  private String m_sSOAPOpenModel;

  private IPTTempfile m_spTempFile;
  
  private String m_sSummary;
  
  private String m_sName;
  
  private String m_sURL;
  
  private String m_sFileName;
  
  private String m_sContentType;
  
  private String m_sImageUUID;
  
  private int m_lResponseCode;
  
  private String m_bstrtExtension;
  
  private String m_bstrtSignature;
  
  private String m_bstrtAccessorID;
  
  private Object[][] m_vtMetaData;
  
  private byte[] m_vtAttachment;
  
  private boolean m_bAttachToDocumentCalled;
  
  private boolean m_bUseLocal;
  
  private boolean m_bDocumentProcessed;
  
  private boolean m_bNotModified;
  
  /**
   * Download wait in seconds, multiplied by 1000 for the waiter, so 240 gives 240000 ms.
   */
  private int m_lFileTimeout = 240;
  
  /**
   * Limit passed with the ListGroups request in GetACL; the user limit below plays the same part
   * for ListUsers.
   */
  private int m_lMaxGroups = 50;
  
  private int m_lMaxUsers = 50;
  
  /**
   * Written only on the accessor path of ProcessDocument; it is false whenever the local accessor
   * threw during attach, which stops its fields, name, summary and indexing file from being used.
   */
  private boolean m_bAccessorSuccessfullyAttached;
  private static final String c_lpctstrPercent = "%";
  private static final String c_lpctstrURLEncodedPercent = "%25";
  
  public PTSoapProvider()
  {
    this.m_spEnvelope = new SOAPEnvelope();
    this.m_bAttachToDocumentCalled = false;
  }
  

  /**
   * Nothing is sent when the SOAP session was never initialized, and the temp file is deleted only
   * in that case too.
   */
  public void Shutdown()
  {
    if (this.m_bSOAPInitialized)
    {
      this.m_spEnvelope.Clear();
      this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
      this.m_spEnvelope.SetMethod("Shutdown");
      
      if (this.m_spService == null) {
        ThrowException("SOAP provider not initialized with repository info and web service class id", -2147205117);
      }
      
      ProviderUtilities.TryTryAgain(this.m_spService, this.m_spEnvelope, this.m_crawlURL, "urn:lansadex-com:DocumentProvider.Shutdown", this.m_pHttpSession);
      

      if (null != this.m_spTempFile) {
        this.m_spTempFile.Delete(true);
      }
    }
    
  }
  



  /**
   * A web service ID of 0 is rejected before the lock is taken, so a bad call leaves the earlier
   * state untouched.
   */
  public void Initialize(IXPPropertyBag pBagRepositoryInfo, IPTSession pSession, int lWebServiceID)
  {
    XPAssert.AssertArgumentNotNull("Error: Null parameter!", pBagRepositoryInfo);
    
    if (0 == lWebServiceID) {
      throw ThrowException("Error in CPTSOAPProvider::Initialize, lWebServiceID must be specified for remote data sources.", (int)-2147024809);
    }
    synchronized (GetSynchronizeLock()) {
      // Clearing the flag makes the next AttachToDocument resend Initialize with this new property
      // bag.
      this.m_bSOAPInitialized = false;
      this.m_spSession = pSession;
      this.m_spIPBagRepositoryInfo = pBagRepositoryInfo;
      this.m_sSOAPOpenModel = this.m_spIPBagRepositoryInfo.ReadAsString("PTC_SOAP_OPEN");
      
      String sUse = this.m_spIPBagRepositoryInfo.ReadAsString("PTC_SOAP_USE");
      // Local is the default: only a PTC_SOAP_USE value equal to "REMOTE", ignoring case, switches
      // it off, and a missing value counts as local.
      this.m_bUseLocal = ((sUse == null) || (sUse.compareToIgnoreCase("REMOTE") != 0));
      
      IPTObjectManager spServices = this.m_spSession.GetWebServices();
      this.m_spService = ((PTWebService)spServices.Open(lWebServiceID, false));
      
      // A fresh HTTP session is created on each Initialize and is used for every later SOAP call
      // and for the document download.
      this.m_pHttpSession = InternalSession.GetHttpService().CreateHttpSession(); }
  }
  

  /**
   * Called under the lock by AttachToDocument, either lazily or when the service reports status 4.
   * If TryTryAgain throws, the flag stays false and the next attach tries again.
   */
  void SOAPInitialize()
  {
    this.m_spEnvelope.Clear();
    
    IXPPropertyBag spBag = this.m_spService.GetProviderInfo();
    // A PTC_HTTPSOAP_ENCODED value of 0 selects encoding 3; any other value selects 0.
    int nEncoding; if (0 == spBag.ReadAsInt("PTC_HTTPSOAP_ENCODED")) {
      nEncoding = 3;
    } else {
      nEncoding = 0;
    }
    this.m_spEnvelope.SetRPCEncoded(nEncoding);
    
    this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
    this.m_spEnvelope.SetMethod("Initialize");
    // The whole repository property bag is sent as an array of NamedValue structs under
    // DataSourceInfo.
    String[][] vtsaNames = XUIClientMacros.PropertyBagToArray(this.m_spIPBagRepositoryInfo);
    this.m_spEnvelope.WriteArrayOfStruct("DataSourceInfo", "NamedValue", "http://www.lansadex.com/xmlschemas/xui/", PT_SOAP_STRUCTS.GetInstance().m_vtNamedValue, vtsaNames);
    


    if (this.m_spService == null) {
      ThrowException("SOAP provider not initialized with repository info and web service class id", -2147205117);
    }
    

    // Every later SOAP call in this class posts to this URL, so it must be set before any of them.
    this.m_crawlURL = this.m_spService.GetAbsoluteURL("PTC_HTTPCWS_DOCUMENTURL");
    
    ProviderUtilities.TryTryAgain(this.m_spService, this.m_spEnvelope, this.m_crawlURL, "urn:lansadex-com:DocumentProvider.Initialize", this.m_pHttpSession);
    
    this.m_bSOAPInitialized = true;
  }
  


  /**
   * Returns the integer status from the service's reply; AttachToDocument gives meaning to each
   * value.
   */
  private int SOAPAttach(String bstrtDocumentLocation, String bstrtLocale, String bstrtSignature)
  {
    this.m_spEnvelope.Clear();
    this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
    this.m_spEnvelope.SetMethod("AttachToDocument");
    

    this.m_spEnvelope.WriteStringParameter("DocumentLocation", bstrtDocumentLocation);
    this.m_spEnvelope.WriteStringParameter("Locale", bstrtLocale);
    this.m_spEnvelope.WriteStringParameter("Signature", bstrtSignature);
    

    if (this.m_spService == null) {
      ThrowException("SOAP provider not initialized with repository info and web service class id", -2147205117);
    }
    

    ProviderUtilities.TryTryAgain(this.m_spService, this.m_spEnvelope, this.m_crawlURL, "urn:lansadex-com:DocumentProvider.AttachToDocument", this.m_pHttpSession);
    
    return this.m_spEnvelope.ReadIntegerParameter("return");
  }
  

  /**
   * Runs under the shared lock. After a successful call, m_bNotModified and the signature describe
   * this document and m_bAttachToDocumentCalled is true.
   */
  public void AttachToDocument(IXPPropertyBag pBagDocumentLocation, String AccessorID)
  {
     
    XPAssert.AssertArgumentNotNull("Error: Null parameter!", pBagDocumentLocation);
    
    synchronized (GetSynchronizeLock()) {
      if (false == this.m_bSOAPInitialized)
      {
        SOAPInitialize();
      }
      

      IXPPropertyBag spIDocumentLocationPropBag = pBagDocumentLocation;
      String sDocumentLocation = spIDocumentLocationPropBag.ReadAsString("PTC_UNIQUE");
      String sSignature = "";
      String sLocale = spIDocumentLocationPropBag.ReadAsString("PTC_CDLANG");
      sSignature = spIDocumentLocationPropBag.ReadAsString("PTC_SIGNATURE");
      

      // Stored for ProcessDocument, which picks the click-through path or builds a local accessor
      // from it.
      this.m_bstrtAccessorID = AccessorID;
      

      String bstrtDocumentLocation = sDocumentLocation;
      String bstrtLocale = sLocale;
      


      String bstrtSignature = sSignature;
      

      int lStatus = SOAPAttach(bstrtDocumentLocation, bstrtLocale, bstrtSignature);
      

      // Status 4: the service lost its initialization state, so reinitialize once and retry
      if (4 == lStatus)
      {
        logger.Info("CPTSOAPProvider::AttachToDocument, service is not initialized, the session may have expired.  Reinit and retry...");
        

        SOAPInitialize();
        

        // Only one retry is made; a second status 4 ends the attach with an exception.
        lStatus = SOAPAttach(bstrtDocumentLocation, bstrtLocale, bstrtSignature);
        

        if (4 == lStatus) {
          throw ThrowException("CPTSOAPProvider::AttachToDocument, service is not initialized and reinit failed.", -2147205117);
        }
      }
      


      // Status 5 means not modified, which keeps the caller's signature so GetDocumentSignature
      // can skip the service. Any other status clears it, so the signature is fetched fresh.
      this.m_bNotModified = (5 == lStatus);
      
      if (this.m_bNotModified) {
        logger.Info("The document has not been modified.");
        this.m_bstrtSignature = sSignature;
      } else {
        this.m_bstrtSignature = "";
      }
      
      // Statuses 0 and 5 count as success. Status 1, 2 and 3 map to no longer exists, temporarily
      // unavailable and access denied, and any other value is treated as unrecognized. Each
      // message carries the service's log text.
      if ((0 != lStatus) && (5 != lStatus)) {
        String sLastError = LogMessages("urn:lansadex-com:DocumentProvider", "urn:lansadex-com:DocumentProvider.GetLogEntries", this.m_spSession);
        switch (lStatus) {
        case 1: 
          throw ThrowException("CPTSOAPProvider::AttachToDocument, the document no longer exists: " + sLastError, (int)-2147203840L);
        case 2: 
          throw ThrowException("CPTSOAPProvider::AttachToDocument, the document is temporarily unavailable: " + sLastError, (int)-2147467259L);
        case 3: 
          throw ThrowException("CPTSOAPProvider::AttachToDocument, access denied: " + sLastError, (int)-2147024891L);
        default: 
          throw ThrowException("Error in CPTSOAPProvider::AttachToDocument, the service returned an unrecognized status code: " + sLastError, (int)-2147467259L); }
      }
      // Click-through documents are processed at once so the body and content type exist for
      // GetBinaryBody and GetMIMEType. Other documents wait until a getter needs them, and the
      // flag is cleared so that getter processes this document, not the one before.
      boolean bClickThrough = 0 == "CLICK_THROUGH".compareToIgnoreCase(this.m_bstrtAccessorID);
      if ((bClickThrough) && (!this.m_bNotModified)) {
        ProcessDocument();
      } else {
        this.m_bDocumentProcessed = false;
      }
      // Reached only when no exception was thrown; after this the flag is never reset, so the
      // header and body getters stop refusing calls.
      this.m_bAttachToDocumentCalled = true;
    }
  }
  



  /**
   * Two SOAP calls and one HTTP download, in order: GetMetaData fills the name, summary, file
   * name, URL, content type and image UUID. GetDocument returns a relative URL, which is then
   * downloaded. On the non-click-through path a local accessor may then refine the fields and the
   * file.
   */
  void ProcessDocument()
  {
     
    if (this.m_bNotModified)
    {
      throw ThrowException("Error, this document returned Not Modified status code, further SOAP method calls are illegal.", (int)-2147467259L);
    }
    
    boolean bClickThrough = 0 == "CLICK_THROUGH".compareToIgnoreCase(this.m_bstrtAccessorID);
    

    // Click-through is refused unless the data source's open model is exactly "FILE"
    // (case-sensitive).
    if ((bClickThrough) && (0 != this.m_sSOAPOpenModel.compareTo("FILE")))
    {

      throw ThrowException("This data source uses the '%' click-through model, you must change to the FILE model to use this method.", (int)-2147024891L);
    }
    

    this.m_spEnvelope.Clear();
    this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
    this.m_spEnvelope.SetMethod("GetMetaData");
    // An empty NamesFilter is sent to request the metadata.
    String[] vtEmpty = new String[0];
    this.m_spEnvelope.WriteStringArrayParameter("NamesFilter", vtEmpty);
    
    if (this.m_spService == null) {
      ThrowException("SOAP provider not initialized with repository info and web service class id", -2147205117);
    }
    

    ProviderUtilities.TryTryAgain(this.m_spService, this.m_spEnvelope, this.m_crawlURL, "urn:lansadex-com:DocumentProvider.GetMetaData", this.m_pHttpSession);
    
    Object[][] vtMetaData = ProviderUtilities.FilterOutNullData(this.m_spEnvelope.ReadArrayOfStruct("return", PT_SOAP_STRUCTS.GetInstance().m_vtNamedValue));
    

    // The strings are reset before the lookup so a document with no metadata does not keep the
    // previous document's values, though a lookup that finds nothing can still store null.
    this.m_sName = "";
    this.m_sSummary = "";
    this.m_sFileName = "";
    this.m_sURL = "";
    this.m_sContentType = "";
    this.m_sImageUUID = "";
    
    if ((null != vtMetaData) && (vtMetaData.length > 0)) {
      this.m_vtMetaData = vtMetaData;
      IXPDictionary dict = MakeDictionaryFromMetaDataArray(vtMetaData);
      
      this.m_sName = ((String)dict.GetElement("Name"));
      

      this.m_sSummary = ((String)dict.GetElement("Description"));
      

      String sFileName = (String)dict.GetElement("File Name");
      if (null != sFileName) this.m_sFileName = sFileName;
      this.m_sImageUUID = ((String)dict.GetElement("Image UUID"));
      this.m_sURL = ((String)dict.GetElement("URL"));
      this.m_sContentType = ((String)dict.GetElement("Content Type"));
    }
    

    this.m_spEnvelope.Clear();
    this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
    this.m_spEnvelope.SetMethod("GetDocument");
    // Click-through requests format 1 and the file path requests format 0 in the GetDocument call.
    int lFormat; if (bClickThrough) {
      lFormat = 1;
    } else {
      lFormat = 0;
    }
    this.m_spEnvelope.WriteIntegerParameter("Format", lFormat);
    
    if (this.m_spService == null) {
      ThrowException("SOAP provider not initialized with repository info and web service class id", -2147205117);
    }
    
    ProviderUtilities.TryTryAgain(this.m_spService, this.m_spEnvelope, this.m_crawlURL, "urn:lansadex-com:DocumentProvider.GetDocument", this.m_pHttpSession);
    
    // Each run starts a new temp file and deletes any earlier one, so only the latest download
    // stays on disk.
    if (null == this.m_spTempFile) {
      this.m_spTempFile = PortalObjectsFactory.CreateTempfile();
    } else {
      this.m_spTempFile.Delete(true);
      this.m_spTempFile = PortalObjectsFactory.CreateTempfile();
    }
    

    // The temp file takes the extension of the metadata file name; with no extension it falls back
    // to "tmp".
    String sExtension = GetExtension(this.m_sFileName);
    if (null == sExtension) {
      sExtension = "tmp";
    }
    this.m_bstrtExtension = sExtension;
    this.m_spTempFile.SetFileExtension(this.m_bstrtExtension);
    String bstrtFullPath = this.m_spTempFile.GetFullPath();
    

    String bstrtRelativeURL = this.m_spEnvelope.ReadStringParameter("return");
    String sRelativeURL = bstrtRelativeURL;
    // Spaces in the returned relative URL are escaped as %20 before it is resolved against the
    // service document URL.
    sRelativeURL = Global.StringReplace(sRelativeURL, " ", "%20");
    

    String bstrtBaseURL = this.m_spService.GetAbsoluteURL("PTC_HTTPCWS_DOCUMENTURL");
    
    XPStringBuilder sIndexURL = new XPStringBuilder();
    URIComparator.CombineURIs(bstrtBaseURL, sRelativeURL, sIndexURL);
    
    String bstrtIndexURL = sIndexURL.ToString();
    
    IOKUrl spIndexUrl = InternalSession.GetHttpService().CreateUrl(bstrtIndexURL);
    

    IOKRequestWaiter waiter = InternalSession.GetHttpService().GetWaiterObject();
    IOKHttpRequest spHttpRequestParallel = (IOKHttpRequest)this.m_spService.CreateHTTPRequest(this.m_pHttpSession, spIndexUrl);
    waiter.AddRequest(spHttpRequestParallel);
    
    spHttpRequestParallel.GetRequestHeaders().SetHeader("User-Agent", "Lansadex Portal Directory Services");
    spHttpRequestParallel.GetRequestHeaders().SetHeader("Accept", "*/*");
    
    spHttpRequestParallel.EnableCookieManagement(true);
    this.m_spService.SetupHTTPRequest(spHttpRequestParallel, null);
    
    logger.Info("Using timeout in seconds to download the file: " + XPConvert.ToString(this.m_lFileTimeout));
    spHttpRequestParallel.Submit();
    // Blocks for up to m_lFileTimeout seconds; the response code is then read whether or not the
    // download finished.
    waiter.Wait(this.m_lFileTimeout * 1000);
    
    IOKHttpResponse spResponseParallel = spHttpRequestParallel.GetResponse();
    
    // Kept for GetStatusCode; it is 0 until a download has been attempted.
    this.m_lResponseCode = spResponseParallel.GetResponseCode();
    
    switch (this.m_lResponseCode)
    {
    case 301: 
    case 303: 
    case 407: 
      throw ThrowException("Unable to download the file: Authentication is required", (int)-2147467259L);
    

    case 401: 
      throw ThrowException("Unable to download the file: Access is denied", (int)-2147467259L);
    

    case 404: 
      throw ThrowException("Unable to download the file: File not found", (int)-2147467259L);
    
    case 503: 
      throw ThrowException("Unable to download the file: Service is unavailable", (int)-2147467259L);
    

    case 504: 
      throw ThrowException("Unable to download the file: Gateway timeout.", (int)-2147467259L);
    

    default: 
      throw ThrowException("Unable to download the file: HTTP response code " + XPConvert.ToString(this.m_lResponseCode), (int)-2147467259L);
    
    // Only these five 2xx codes continue. Every other code, including the redirect codes grouped
    // above, ends the run with an exception and leaves m_bDocumentProcessed false, so the next
    // getter tries again.
    case 200: 
    case 201: 
    case 203: 
    case 205: 
    case 206: 
      // Click-through keeps the body in memory and takes the content type from the response
      // header, overriding the metadata value. Otherwise the body is written to the temp file.
      if (bClickThrough) {
        this.m_vtAttachment = spResponseParallel.GetBodyAsBinary();
        this.m_sContentType = spResponseParallel.GetResponseHeaders().GetHeader("Content-Type");
      }
      else {
        logger.Debug("CPTSOAPProvider writes tempfile " + bstrtFullPath + " via WriteBodyToFile {crawl trace}");
        try {
          spResponseParallel.WriteBodyToFile(bstrtFullPath);
        }
        catch (XPException e) {
          logger.Warn("CPTSOAPProvider WriteBodyToFile failed {crawl trace} " + bstrtFullPath);
          
          throw ThrowException(e.GetStackTrace(), (int)-2147204598L);
        }
      }
      
      // The download URL serves as the document URL when the metadata gave none.
      if ((null == this.m_sURL) || (0 == this.m_sURL.length()))
      {
        this.m_sURL = sIndexURL.ToString();
      }
      

      if (!bClickThrough) {
        IPTAccessor spIAccessor = null;
        try {
          // If the stored accessor ID cannot be created, the fixed fallback ID below is stored and
          // used instead, so later image-UUID defaults use the fallback ID.
          spIAccessor = PTAccessorRegistry.CreateAccessor(this.m_bstrtAccessorID);
        }
        catch (XPException e) {
          this.m_bstrtAccessorID = "{F8F6B82F-53C6-11D2-88B7-006008168DE5}";
          spIAccessor = PTAccessorRegistry.CreateAccessor(this.m_bstrtAccessorID);
        }
        
        int lPBagFormat = spIAccessor.GetDocumentLocationFormatID();
        // Only accessors whose location format is 4000 get the downloaded file. Any other format
        // keeps the remote metadata unchanged.
        if (4000 == lPBagFormat)
        {
          IXPPropertyBag spILocalFileLocation = PortalObjectsFactory.CreatePropertyBag();
          spILocalFileLocation.Write("PTC_PBAGFORMAT", 4000);
          
          if (bstrtFullPath != null) spILocalFileLocation.Write("PTC_FILE", bstrtFullPath);
          if (this.m_sURL != null) spILocalFileLocation.Write("PTC_WEB_URL", this.m_sURL);
          String sCharset = spResponseParallel.GetCharset();
          if (sCharset != null) spILocalFileLocation.Write("PTC_WEB_CT", sCharset);
          try
          {
            // Set before the call so the catch below can clear it. A failing accessor is logged
            // and skipped rather than failing the document.
            this.m_bAccessorSuccessfullyAttached = true;
            
            spIAccessor.AttachToDocument(spILocalFileLocation, this.m_spSession);
          }
          catch (Exception e) {
            logger.Info("Accessor could not attach to document: " + e.getMessage());
            this.m_bAccessorSuccessfullyAttached = false;
          }
          
          Object[][] vtAccessorFields = (Object[][])null;
          if (this.m_bAccessorSuccessfullyAttached) {
            vtAccessorFields = ProviderUtilities.FilterOutNullData(spIAccessor.GetFields());
          }
          
          // The image UUID from metadata wins; when it is empty it comes from the accessor, or
          // from the accessor ID if attach failed.
          if ((null == this.m_sImageUUID) || (0 == this.m_sImageUUID.length())) {
            if (this.m_bAccessorSuccessfullyAttached) {
              this.m_sImageUUID = spIAccessor.GetDocumentImageUUID();
            } else {
              this.m_sImageUUID = this.m_bstrtAccessorID;
            }
          }
          
          // The accessor name is used when the local source is preferred or the remote name is
          // empty, and only if the accessor attached and supports capability 2.
          if (((this.m_bUseLocal) || (null == this.m_sName) || (0 == this.m_sName.length())) && (this.m_bAccessorSuccessfullyAttached) && (0 != spIAccessor.QueryCapability(2)))
          {
            String sAccessorName = spIAccessor.GetSuggestedCardName();
            if ((null != sAccessorName) && (sAccessorName.length() > 0))
            {
              int len = sAccessorName.length();
              // Takes at most 38 leading characters, but one fewer than the length for shorter
              // names. A 50-character name compares its first 38 characters, and a 10-character
              // name compares its first 9.
              len = len > 38 ? 38 : len - 1;
              String strTempUUID = sAccessorName.substring(0, len);
              // A prefix matching the temp file name means the accessor only echoed the temp file.
              // The remote name is then kept, or the metadata file name is used when it is empty.
              if (0 == strTempUUID.compareTo(this.m_spTempFile.GetFileName())) {
                if ((null == this.m_sName) || (0 == this.m_sName.length()))
                {

                  this.m_sName = this.m_sFileName;
                }
              }
              else
              {
                this.m_sName = sAccessorName;
              }
            }
          }
          

          // The summary follows the same rule, gated on capability 0, and an empty accessor
          // summary never replaces the current one.
          if (((this.m_bUseLocal) || (null == this.m_sSummary) || (0 == this.m_sSummary.length())) && (this.m_bAccessorSuccessfullyAttached) && (0 != spIAccessor.QueryCapability(0)))
          {
            String bstrtAccessorSummary = spIAccessor.DocumentSummary();
            if ((null != bstrtAccessorSummary) && (bstrtAccessorSummary.length() > 0))
            {
              this.m_sSummary = bstrtAccessorSummary;
            }
          }
          

          // With capability 1 the accessor writes its own indexing file into a new temp file. It
          // replaces the downloaded file and its extension, so WriteIndexingFile and
          // GetFileExtension return the accessor's output.
          if ((this.m_bAccessorSuccessfullyAttached) && (0 != spIAccessor.QueryCapability(1)))
          {
            IPTTempfile spTempFile = PortalObjectsFactory.CreateTempfile();
            this.m_bstrtExtension = spIAccessor.GetFileExtension();
            spTempFile.SetFileExtension(this.m_bstrtExtension);
            String FullPath = spTempFile.GetFullPath();
            logger.Debug("CPTSOAPProvider writes tempfile " + FullPath + " via WriteIndexingFile {crawl trace}");
            spIAccessor.WriteIndexingFile(FullPath);
            spIAccessor = null;
            logger.Debug("CPTSOAPProvider swaps tempfiles " + this.m_spTempFile.GetFullPath() + " --> " + FullPath + " {crawl trace}");
            this.m_spTempFile.Delete(true);
            


            this.m_spTempFile = spTempFile;
          }
          

          // Missing sources become empty arrays so the merge below works when either side is
          // absent.
          Object[][] accessorFields = new Object[0][0];
          Object[][] metaFields = new Object[0][0];
          
          if (null != vtAccessorFields) {
            accessorFields = vtAccessorFields;
          }
          if (null != vtMetaData) {
            metaFields = vtMetaData;
          }
          

          // The preferred source (local accessor or remote service) goes first in the merged metadata
          Object[][] saFirst;
          int lCountFirst;
          Object[][] saSecond;
          int lCountSecond;
          // Each input entry's elements 0 and 1 go to rows 0 and 1 of the merged array at the same
          // column. With local preferred, 3 accessor entries and 2 remote ones land in columns 0–2
          // and 3–4; with remote preferred the order is reversed.
          if (this.m_bUseLocal) {
            saFirst = accessorFields;
            lCountFirst = saFirst.length;
            saSecond = metaFields;
            lCountSecond = saSecond.length;
          } else {
            saFirst = metaFields;
            lCountFirst = saFirst.length;
            saSecond = accessorFields;
            lCountSecond = saSecond.length;
          }
          this.m_vtMetaData = new Object[2][lCountFirst + lCountSecond];
          for (int lRow = 0; lRow < lCountFirst; lRow++)
          {
            this.m_vtMetaData[0][lRow] = saFirst[lRow][0];
            this.m_vtMetaData[1][lRow] = saFirst[lRow][1];
          }
          for (int lRow2 = 0; lRow2 < lCountSecond; lRow2++)
          {
            this.m_vtMetaData[0][(lRow2 + lCountFirst)] = saSecond[lRow2][0];
            this.m_vtMetaData[1][(lRow2 + lCountFirst)] = saSecond[lRow2][1];
          }
        }
        else {
          // For accessors that do not take the file, an empty image UUID falls back to the
          // accessor ID and the fields are the remote metadata alone.
          if ((null == this.m_sImageUUID) || (0 == this.m_sImageUUID.length()))
          {
            this.m_sImageUUID = this.m_bstrtAccessorID;
          }
          
          this.m_vtMetaData = vtMetaData;
        }
      }
      

      // Reached only on success. Click-through runs also set it even though they skip the accessor
      // block.
      this.m_bDocumentProcessed = true; }
  }
  

  /**
   * Falls back to a fixed description when PTC_DESCRIPTION is missing or empty, then appends a
   * sentence chosen by the same REMOTE test that Initialize uses for m_bUseLocal.
   */
  public String SpecificDataSourceDescription(IXPPropertyBag spIPBagRepositoryInfo)
  {
    XPAssert.AssertArgumentNotNull("Error: Null parameter!", spIPBagRepositoryInfo);
    
    String sDescription = spIPBagRepositoryInfo.ReadAsString("PTC_DESCRIPTION");
    if ((null == sDescription) || (0 == sDescription.length()))
      sDescription = "This data source imports documents from a crawler web service.";
    String sUse = spIPBagRepositoryInfo.ReadAsString("PTC_SOAP_USE");
    if ((sUse != null) && (sUse.compareToIgnoreCase("REMOTE") == 0)) {
      sUse = "  Meta data fields from the CWS override fields of the same name found in the document.";
    } else {
      sUse = "  Meta data fields found in the document override fields of the same name from the CWS.";
    }
    sDescription = sDescription + sUse;
    return sDescription;
  }
  

  /**
   * Like the getters below, processes the document on first use and then returns the cached value.
   */
  public Object[][] GetFields()
  {
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      return this.m_vtMetaData;
    }
  }
  

  public String GetSuggestedCardName()
  {
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      return this.m_sName;
    }
  }
  

  public String DocumentSummary()
  {
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      return this.m_sSummary;
    }
  }
  

  public String GetDocumentSignature()
  {
    synchronized (GetSynchronizeLock()) {
      // A not-modified document keeps the signature given to AttachToDocument. Otherwise the
      // service is asked again on every call and the answer is cached.
      if (!this.m_bNotModified)
      {
        this.m_spEnvelope.Clear();
        this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
        this.m_spEnvelope.SetMethod("GetDocumentSignature");
        

        if (this.m_spService == null) {
          ThrowException("SOAP provider not initialized with repository info and web service class id", -2147205117);
        }
        

        ProviderUtilities.TryTryAgain(this.m_spService, this.m_spEnvelope, this.m_crawlURL, "urn:lansadex-com:DocumentProvider.GetDocumentSignature", this.m_pHttpSession);
        
        this.m_bstrtSignature = this.m_spEnvelope.ReadStringParameter("return");
      }
      return this.m_bstrtSignature;
    }
  }
  

  public String GetDocumentImageUUID()
  {
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      return this.m_sImageUUID;
    }
  }
  

  public String GetFileExtension()
  {
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      return this.m_bstrtExtension;
    }
  }
  

  /**
   * Copies the temp file, either the raw download or the accessor's indexing file, to the caller's
   * path.
   */
  public void WriteIndexingFile(String bstrFullFilePath)
  {
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      
      String bstrtTempPath = this.m_spTempFile.GetFullPath();
      logger.Debug("CPTSOAPProvider copies tempfile " + bstrtTempPath + " --> " + bstrFullFilePath + " {crawl trace}");
      ProviderUtilities.CopyFile(bstrtTempPath, bstrFullFilePath, 2);

    }
    
  }
  

  /**
   * Prefixes the file name with a fixed dummy URL, takes the canonical form and cuts off as many
   * characters as the prefix has. The result is the file name in canonical URL form, provided
   * canonicalization leaves the prefix the same length.
   */
  public String GetGatewayURL()
  {
    String strPrefix = "http://blah:80/";
    String strNormalizedFilename;
    
    synchronized (GetSynchronizeLock()) {
      if (!this.m_bDocumentProcessed)
      {
        ProcessDocument();
      }
      
      IOKUrl url = InternalSession.GetHttpService().CreateUrl(strPrefix + this.m_sFileName);
      strNormalizedFilename = XPStringUtility.Substring(url.GetCanonicalForm(), strPrefix.length());
    }
    
    return strNormalizedFilename;
  }
  

  /**
   * Only forces processing before returning the constant class ID.
   */
  public int GetGatewayClassID()
  {
    synchronized (GetSynchronizeLock())
    {
      if (!this.m_bDocumentProcessed) {
        ProcessDocument();
      }
    }
    return 18;
  }
  
  public String GetName()
  {
    return "Crawler Web Service";
  }
  
  public String GetDescription()
  {
    return "Uses SOAP over HTTP to import documents from a Crawler Web Service.";
  }
  
  public String GetDataSourceProviderCLSID()
  {
    return SOAP_PROV_CLSID_IDENTIFIER;
  }
  
  public String GetDataSourceBrowserCLSID()
  {
    return SOAP_PROV_CLSID_IDENTIFIER;
  }
  
  public String GetDataSourceCrawlProviderCLSID()
  {
    return SOAP_PROV_CLSID_IDENTIFIER;
  }
  
  /**
   * Reports capabilities 0 and 1, the summary and indexing-file checks that ProcessDocument
   * applies to accessors; capability 2 and all others give 0.
   */
  public int QueryCapability(int QueryCapability)
  {
    int lReturn;
    switch (QueryCapability) {
    case 1: 
      lReturn = 1;
      break;
    case 0: 
      lReturn = 1;
      break;
    default: 
      lReturn = 0;
    }
    
    return lReturn;
  }
  

  /**
   * The result has two rows and one column per field, with the same text in both rows.
   */
  public Object[][] GetCommonFields()
  {
    Object[][] saFields = new Object[2][5];
    saFields[0][0] = "Name";
    saFields[1][0] = "Name";
    saFields[0][1] = "Description";
    saFields[1][1] = "Description";
    saFields[0][2] = "File Name";
    saFields[1][2] = "File Name";
    saFields[0][3] = "Content Type";
    saFields[1][3] = "Content Type";
    saFields[0][4] = "URL";
    saFields[1][4] = "URL";
    return saFields;
  }
  

  public String GetImageUUID()
  {
    return SOAP_PROV_CLSID_IDENTIFIER;
  }
  

  /**
   * Turns each section record into a column of five rows: section, property bag format, name,
   * description and fixed identifier list.
   */
  public Object[][] GetDocumentTypeMapSections()
  {
    int lNumSections = FileDocTypeMapSections.length;
    Object[][] saResults = new Object[5][lNumSections];
    for (int lIndex = 0; lIndex < lNumSections; lIndex++) {
      saResults[0][lIndex] = new Integer(FileDocTypeMapSections[lIndex].lSection);
      saResults[1][lIndex] = new Integer(FileDocTypeMapSections[lIndex].lPropBagFormatID);
      
      saResults[2][lIndex] = FileDocTypeMapSections[lIndex].uiSectionName;
      saResults[3][lIndex] = FileDocTypeMapSections[lIndex].uiSectionDesc;
      
      saResults[4][lIndex] = new Integer(FileDocTypeMapSections[lIndex].lFixedDocumentIdentifierList);
    }
    
    return saResults;
  }
  
  public Object[][] GetSuggestedDocumentTypeMapEntries() {
    int lNumSuggestions = SOAPDocTypeMapEntries.length;
    Object[][] saResults = new Object[2][lNumSuggestions];
    for (int lIndex = 0; lIndex < lNumSuggestions; lIndex++) {
      saResults[0][lIndex] = new Integer(SOAPDocTypeMapEntries[lIndex].lSection);
      saResults[1][lIndex] = SOAPDocTypeMapEntries[lIndex].szEntry;
    }
    return saResults;
  }
  
  /**
   * Bit 2 requests groups and bit 1 requests users; when both are set, the groups list is passed
   * into the users call.
   */
  public Object[][] GetACL(int lAclImportType) {
    synchronized (GetSynchronizeLock())
    {
      Object[][] saList = (Object[][])null;
      

      if (2 == (lAclImportType & 0x2))
      {
        this.m_spEnvelope.Clear();
        this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
        saList = GetUsersOrGroups(saList, 2, "urn:lansadex-com:DocumentProvider.ListGroups", this.m_lMaxGroups);
      }
      


      if (1 == (lAclImportType & 0x1))
      {
        this.m_spEnvelope.Clear();
        this.m_spEnvelope.SetNamespace("urn:lansadex-com:DocumentProvider");
        saList = GetUsersOrGroups(saList, 1, "urn:lansadex-com:DocumentProvider.ListUsers", this.m_lMaxUsers);
      }
      return saList;
    }
  }
  
  /**
   * ACL capabilities 1 and 2 are reported as supported; all others give 0.
   */
  public int QueryACLCapabilityAsInt(int lAclCapabilities) {
    int iReturn;
    switch (lAclCapabilities)
    {
    case 1: 
      iReturn = 1;
      break;
    case 2: 
      iReturn = 1;
      break;
    
    default: 
      iReturn = 0;
    }
    
    return iReturn;
  }
  
  public Object QueryACLCapabilityAsObject(int lAclCapabilities) {
    return new Integer(QueryACLCapabilityAsInt(lAclCapabilities));
  }
  


  /**
   * Returns either the metadata "Content Type" or, for click-through, the download's header value.
   */
  public String GetMIMEType()
  {
    synchronized (GetSynchronizeLock())
    {
      if (!this.m_bAttachToDocumentCalled) {
        throw ThrowException("CPTSOAPProvider::get_MIMEType: the header does not exist yet. AttachToDocument must be called first", (int)-2147467259L);
      }
      
      logger.Info("CPTSOAPProvider::get_MIMEType returning " + this.m_sContentType);
      return this.m_sContentType;
    }
  }
  

  public Object[][] GetBody()
  {
    throw ThrowException("CPTSOAPProvider::GetBody: Not Implemented", (int)-2147467259L);
  }
  

  public byte[] GetBinaryBody()
  {
    synchronized (GetSynchronizeLock())
    {
      if (!this.m_bAttachToDocumentCalled) {
        throw ThrowException("CPTSOAPProvider::getBinaryBody: the binary body does not exist yet. AttachToDocument must be called first", (int)-2147467259L);
      }
      
      return this.m_vtAttachment;
    }
  }
  

  /**
   * Content-Type is added only when the content type is non-empty. Content-Disposition is added
   * only when the file name is non-empty and all ASCII, and it is logged as omitted otherwise.
   */
  public String GetHeaders()
  {
    synchronized (GetSynchronizeLock())
    {
      if (!this.m_bAttachToDocumentCalled) {
        throw ThrowException("CPTSOAPProvider::get_Headers: the binary body does not exist yet. AttachToDocument must be called first", (int)-2147467259L);
      }
      
      String sHeaders = "";
      

      if ((null != this.m_sContentType) && (this.m_sContentType.length() > 0))
      {
        sHeaders = "Content-Type: " + this.m_sContentType + "\r\n";
      }
      

      if ((null != this.m_sFileName) && (this.m_sFileName.length() > 0) && (IsAllAscii(this.m_sFileName)))
      {

        sHeaders = sHeaders + "Content-Disposition: inline; fileName=";
        sHeaders = sHeaders + this.m_sFileName;
        sHeaders = sHeaders + "\r\n";
      } else {
        logger.Info("CPTSOAPProvider::get_Headers: Omit Content-Disposition header");
      }
      
      logger.Info("CPTSOAPProvider::get_Headers returning : " + sHeaders);
      
      return sHeaders;
    }
  }
  
  /**
   * A character above 127 makes it false; an empty string gives true.
   */
  private boolean IsAllAscii(String sInput)
  {
    boolean bIsASCII = true;
    for (int ich = 0; ich < sInput.length(); ich++) {
      int nChar = sInput.charAt(ich);
      if (nChar > 127)
      {
        bIsASCII = false;
        break;
      }
    }
    return bIsASCII;
  }
  
  public byte[] GetBinaryHeaders()
  {
    throw ThrowException("CPTSOAPProvider::GetBinaryHeaders(): Not Implemented", (int)-2147467259L);
  }
  

  public int GetStatusCode()
  {
    logger.Info("CPTSOAPProvider::get_StatusCode returning : " + XPConvert.ToString(this.m_lResponseCode));
    return this.m_lResponseCode;
  }
  

  public boolean GetIsText()
  {
    return false;
  }
  


  public boolean IsHostedDisplayMode()
  {
    return false;
  }

  /**
   * A String argument is a unique ID: the doc ID becomes name.extension when
   * ProviderUtilities.ParseFilePath can split it, or the whole ID otherwise, with section 1000 and
   * bag format 2000. An Object[] must hold unique ID, doc ID and section name strings. Any cast or
   * index failure there becomes an invalid-argument exception.
   */
  public IXPPropertyBag GenerateState(Object varSourceDoc)
  {
    IXPPropertyBag spBagDocument = PortalObjectsFactory.CreatePropertyBag();
    String sUniqueID;
    String sDocID;
    int lDTMSectionID;

    if ((varSourceDoc instanceof String))
    {
      sUniqueID = (String)varSourceDoc;
      String[] arParsedPath = ProviderUtilities.ParseFilePath(sUniqueID);
      if (null == arParsedPath) {
        sDocID = sUniqueID;
      } else {
        String sFileName = arParsedPath[1];
        String sFileExtension = arParsedPath[2];
        // If parsing gives name "report" and extension "pdf", the doc ID is "report.pdf".
        sDocID = sFileName + "." + sFileExtension;
      }
      lDTMSectionID = 1000;
      
      int lFormat = 2000;
      spBagDocument.Write("PTC_PBAGFORMAT", lFormat);
    }
    else if ((varSourceDoc instanceof Object[])) {
      try { Object[] arSettings = (Object[])varSourceDoc;
        sUniqueID = (String)arSettings[0];
        sDocID = (String)arSettings[1];
        lDTMSectionID = GetDTMSectionID((String)arSettings[2]);
      } catch (Exception e) {
        throw ThrowException("PTSoapProvider.GenerateState() invalid argument type", (int)-2147024809L);
      }
    }
    else {
      throw ThrowException("PTSoapProvider.GenerateState() invalid argument type", (int)-2147024809L);
    }
    



    if (sUniqueID != null) {
      spBagDocument.Write("PTC_UNIQUE", sUniqueID);
    }
    if (sDocID != null) {
      spBagDocument.Write("PTC_DOC_ID", sDocID);
    }
    // The section ID is always written, while null IDs from an Object[] argument are left out.
    spBagDocument.Write("PTC_DTM_SECT", lDTMSectionID);
    
    return spBagDocument;
  }
}
