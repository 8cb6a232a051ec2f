package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openfoundation.xml.dom.XPCharacterData;
import com.lansadex.openfoundation.xml.dom.XPDocument;
import com.lansadex.openfoundation.xml.dom.XPElement;
import com.lansadex.openfoundation.xml.dom.XPNode;
import com.lansadex.openfoundation.xml.dom.XPNodeList;
import com.lansadex.openfoundation.xml.xsl.XPXslTransform;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.providers.PT_SOAP_STRUCTS;
import com.lansadex.server.impl.soap.ISOAPEnvelope;
import com.lansadex.server.impl.soap.SOAPEnvelope;
import com.lansadex.server.xui.IService;
import com.lansadex.server.xui.IServiceContent;

public class XUIService extends PTBase implements IService {
	public static final String HTML_PAGE_XML_TAG = "htmlpage";
	public static final String PAGE_XML_TAG = "page";
	public static final String RETURN_XML_TAG = "return";

	private String m_sServiceName = "Dummy XUI Service";
	private String m_sServiceDesc = "Dummy XUI Service Description";
	private String m_sServiceURI = "URI://dummy.xui.service";
	private String m_sLocale;
	private String m_sNamespace;
	private IPTSession m_spSession = null;
	private IOKHttpSession m_spHttpSession = null;
	private IPTWebService m_spWebService = null;
	private IPTState m_spAppData = null;
	private IXPPropertyBag m_spParentInfo = null;
	private XPXslTransform m_cTransform = null;
	private int m_nEncoding;
	private boolean m_bInitialized = false;
	private boolean m_bIsDummy = true;
	private int m_nPageCount = 0;
	private int m_nCurrentResponseCode = 0;
	private int m_nTimeoutInMS = 30000;
	private Object m_arPages[][];
	private final static OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.XUI, XUIServiceManager.class);
	
	public static final String PT_XUI_NAMESPACE_SCHEMA = "http://www.lansadex.com/xmlschemas/xui/";
	private final static String PT_XUI_NAMESPACE_SERVICE = "urn:lansadex-com:XUIService";
	private final static String PT_XUI_ACTIONURIS_SERVICE_INITIALIZE = "urn:lansadex-com:XUIService.Initialize";
	private final static String PT_XUI_ACTIONURIS_SERVICE_GETPAGECONTENT = "urn:lansadex-com:XUIService.GetPageContent";
	private final static String PT_XUI_ACTIONURIS_SERVICE_GETPAGES = "urn:lansadex-com:XUIService.GetPages";
	private final static String PT_XUI_ACTIONURIS_SERVICE_VALIDATE = "urn:lansadex-com:XUIService.Validate";
	private final static String PT_XUI_ACTIONURIS_SERVICE_FINALIZE = "urn:lansadex-com:XUIService.Finalize";
	private final static String PT_XUI_WSDL_METHODS_INITIALIZE = "Initialize";
	private final static String PT_XUI_WSDL_METHODS_GETPAGECONTENT = "GetPageContent";
	private final static String PT_XUI_WSDL_METHODS_GETPAGES = "GetPages";
	private final static String PT_XUI_WSDL_METHODS_VALIDATE = "Validate";
	private final static String PT_XUI_WSDL_METHODS_FINALIZE = "Finalize";
	private final static String PT_XUI_WSDL_ARGS_LOCALE = "Locale";
	private final static String PT_XUI_WSDL_ARGS_NAMESPACE = "Namespace";
	private final static String PT_XUI_WSDL_ARGS_PARENTINFO = "ParentInfo";
	private final static String PT_XUI_WSDL_ARGS_PAGENUMBER = "PageNumber";
	private final static String PT_XUI_WSDL_ARGS_SETTINGS = "Settings";
	private final static String PT_XUI_WSDL_ARGS_ERRORCODE = "ErrorCode";
	private final static String PT_XUI_WSDL_RESULT = "return";
	private final static int PT_XUI_RESPONSE_OK = 0;

	public void SMInit(IPTSession spSession, IPTWebService spWebService,
			Object vAppData, XPXslTransform cTransform, String bstrtLocale,
			String bstrtNamespace, IXPPropertyBag spParentInfo,
			boolean bRPCEncoded, int nTimeoutInMS) {
		// Until this runs the service is a dummy. Validate, Initialize and Finalize then skip
		// their requests, and the name, description and URI keep their placeholder values.
		m_spSession = spSession;
		m_spWebService = spWebService;
		m_cTransform = cTransform;
		m_sLocale = bstrtLocale;
		m_sNamespace = bstrtNamespace;
		m_spParentInfo = spParentInfo;
		m_nTimeoutInMS = nTimeoutInMS;
		// The chosen value is passed to SetRPCEncoded on every request envelope.
		if (bRPCEncoded) {
			m_nEncoding = 0;
		} else {
			m_nEncoding = 3;
		}
		m_spAppData = (IPTState) vAppData;
		// Overrides any URI set earlier with the web service's absolute URL for this key.
		m_sServiceURI = m_spWebService
				.GetAbsoluteURL("PTC_HTTPGADGET_XUIURL");
		m_bIsDummy = false;
	}

	/**
	 * SMInitEmpty.
	 */
	public void SMInitEmpty() {
		// The zero-row table and GetInitialized returning true mean a later Initialize call
		// returns without a request.
		m_nPageCount = 0;
		m_arPages = new Object[0][2];
		m_bInitialized = true;
	}

	/**
	 * GetName.
	 * 
	 * @return name of the XUI service.
	 */
	public String GetName() {
		try {
		return m_sServiceName;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetName" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * SetName.
	 * 
	 * @param Value
	 *            String value to set the name of the XUI service.
	 */
	public void SetName(String Value) {
		try {
			m_sServiceName = Value;
			return;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex, new Object[] { "XUIService.SetName", "Value",
					Value });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetDescription.
	 * 
	 * @return description of the XUI service.
	 */
	public String GetDescription() {
		try {
		return m_sServiceDesc;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetDescription" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * SetDescription.
	 * 
	 * @param Value
	 *            String value of the XUI service description
	 */
	public void SetDescription(String Value) {
		try {
			m_sServiceDesc = Value;
			return;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.SetDescription", "Value",
							Value });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetURI.
	 * 
	 * @return URI for the XUI service.
	 */
	public String GetURI() {
		try {
		return m_sServiceURI;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetURI" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * SetURI.
	 * 
	 * @param Value
	 *            URI for the XUI service.
	 */
	public void SetURI(String Value) {
		try {
			m_sServiceURI = Value;
			return;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.SetURI", "Value", Value });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetImageFile.
	 * 
	 * @return Image filename (ie: "TempImage.gif").
	 */
	public String GetImageFile() {
		return "TempImage.gif";
	}

	/**
	 * GetInitialized.
	 * 
	 * @return true if the XUI service has been initialized.
	 */
	public boolean GetInitialized() {
		try {
			return m_bInitialized;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetInitialized" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetPageCount.
	 * 
	 * @return m_nPageCount The total number of pages the XUI service exposes.
	 */
	public int GetPageCount() {
		try {
			return m_nPageCount;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex, new Object[] { "XUIService.GetPageCount" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetWizardPageTitle.
	 * 
	 * @param nPageNumber
	 *            integer that indicates the page number of the XUI page.
	 * @return title of page number passed in.
	 */
	public String GetWizardPageTitle(int nPageNumber) {
		try {
			return GetStringPageProp("XUIService::GetWizardPageTitle",
					nPageNumber, 0);
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(
					ex,
					new Object[] { "XUIService.GetWizardPageTitle",
							"nPageNumber", new Integer(nPageNumber) });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetWizardPageImageFile.
	 * 
	 * @param nPageNumber
	 *            integer to indicate the page number.
	 * @return image file name of the page number passed in.
	 */
	public String GetWizardPageImageFile(int nPageNumber) {
		try {
			return GetStringPageProp("XUIService::GetWizardPageImageFile",
					nPageNumber, 2);
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(
					ex,
					new Object[] { "XUIService.GetWizardPageImageFile",
							"nPageNumber", new Integer(nPageNumber) });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetContent.
	 * 
	 * @param nPageNumber
	 *            indicates the page number to retrieve content for
	 * @param pPBagSettings
	 *            the settings prop bag for the current provider instance
	 * @param vsaXSLParameters
	 *            Object[][] of values for the XSLT template
	 * @return returns the transformed content in an IServiceContent object
	 */
	public IServiceContent GetContent(int nPageNumber,
			IXPPropertyBag pPBagSettings, Object vsaXSLParameters) {
		// Builds a GetPageContent request for a 1-based page and turns the response into
		// displayable content. When the response holds any <htmlpage> element, pages are collected
		// one by one. Otherwise the whole response goes through the XSL template as a single
		// document.
		try {
			XPAssert.AssertArgumentNotNull(
					"Cannot pass XUIService::GetContent a null prop bag",
					pPBagSettings);
			CheckRange("XUIService::GetContent", nPageNumber);
			ISOAPEnvelope pEnvelope = InitSoapEnvelope(nPageNumber,
					PT_XUI_WSDL_ARGS_SETTINGS, pPBagSettings,
					PT_XUI_WSDL_METHODS_GETPAGECONTENT);
			// Sends the code stored by the last Validate call, 0 before any Validate, so the
			// service can render the page with that result in view.
			pEnvelope.WriteIntegerParameter(PT_XUI_WSDL_ARGS_ERRORCODE, m_nCurrentResponseCode);
			((PTWebService) m_spWebService).Invoke(pEnvelope, m_sServiceURI,
					PT_XUI_ACTIONURIS_SERVICE_GETPAGECONTENT, m_spHttpSession,
					m_nTimeoutInMS);
			// The envelope now holds the response, so it is serialized and parsed again to get a
			// DOM the transform can read.
			byte[] barXMLData = pEnvelope.Serialize();
			XPDocument pDocIn = XPBuilder.LoadDocumentFromByteArray(barXMLData);

			// check to see if we have any html page nodes anywhere
			if (DetectHTMLPageNode(pDocIn)) {
				logger.Debug("Content contains at least 1 <htmlpage> entry.");
				return SetupContentForTransformation(vsaXSLParameters, pDocIn);
			} else {
				logger.Debug("Content did not contain any <htmlpage> entries.");
				return TransformXUIContent(vsaXSLParameters, pDocIn);
			}
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetContent", "nPageNumber",
							new Integer(nPageNumber), "pPBagSettings",
							pPBagSettings, "vsaXSLParameters",
							vsaXSLParameters });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetElementsByTagName searches the whole subtree, so an <htmlpage> at any depth sends the
	 * response down the per-page path.
	 */
	private boolean DetectHTMLPageNode(XPDocument pDocIn) {
		XPElement docNode = pDocIn.GetDocumentElement();
		XPNodeList pageNodeList = docNode.GetElementsByTagName(HTML_PAGE_XML_TAG);
		return (pageNodeList.GetLength() != 0);
	}

	/**
	 * Walks the children of every <return> element in document order. <htmlpage> children add
	 * their CDATA markup as is, and each <page> child is transformed on its own. Tag names match
	 * without regard to case, and other children are logged and skipped.
	 */
	private IServiceContent SetupContentForTransformation(Object vsaXSLParameters,
			XPDocument pDocIn) {
		XPElement docNode = pDocIn.GetDocumentElement();
		XPNodeList returnNodeList = docNode.GetElementsByTagName(RETURN_XML_TAG);
		int nNodeLength = returnNodeList.GetLength();
		logger.Debug(
				"Found {0} total return nodes.  Will search each for <htmlpage> and <page> nodes.",
				nNodeLength);
		XUIContent pContent = null;

		for (int j = 0; j < nNodeLength; j++) {
			logger.Debug("Checking return node {0}.", j);
			// Content is created at the first <return> node only. With no <return> node it stays
			// null and the method throws below, even when <htmlpage> elements were found.
			if (null == pContent) {
				pContent = new XUIContent(m_sServiceURI, m_spSession,
						m_spWebService);
			}
			XPNode returnNode = returnNodeList.Item(j);
			XPNodeList pageNodeList = returnNode.GetChildNodes();
			logger.Debug(
					"Found {0} total sub-nodes under return node {1}.  Will check each for <htmlpage> and <page> nodes.",
					pageNodeList.GetLength(), j);

			new XPArrayList();
			for (int i = 0; i < pageNodeList.GetLength(); i++) {
				XPNode pageNode = pageNodeList.Item(i);
				String sNodeName = pageNode.GetNodeName();

				if (0 == XPStringUtility.CompareIgnoreCase(sNodeName,
						HTML_PAGE_XML_TAG)) {
					pContent.AddMarkupToTransform(GetHtmlPageData(pageNode));
				} else if (0 == XPStringUtility.CompareIgnoreCase(sNodeName,
						PAGE_XML_TAG)) {
					// The page is copied into a fresh document so the XSL template sees that
					// <page> as its root element.
					XPDocument pSubDoc = new XPDocument();
					XPNode pImportedNode = pSubDoc.ImportNode(pageNode, true);
					pSubDoc.AppendChild(pImportedNode);
					pContent.AddTransformedSCI(PerformXSLTransformation(
							vsaXSLParameters, pSubDoc));
				} else {
					logger.Info("Found unknown node type {0} at same node level as a <page> or <htmlpage> node.  Skipping node.", sNodeName);
				}
			}
		}

		// if we had return entries, return the IServiceContent, else throw
		// an error.
		if (null != pContent)
			return pContent;
		else
			throw ThrowException(
					"XUIService.SetupContentForTransformation was passed an XPDocument with no htmlpage elements.",
					-2147024809);
	}

	/**
	 * Only the first CDATA child is used, and plain text children are ignored. Returns null when
	 * the node has no CDATA child.
	 */
	private String GetHtmlPageData(XPNode pageResultNode) {
		XPNodeList pageResultChildNodes = pageResultNode.GetChildNodes();
		int nNumChildNodes = pageResultChildNodes.GetLength();

		for (int j = 0; j < nNumChildNodes; j++) {
			XPNode pageResultChildNode = pageResultChildNodes.Item(j);
			if (pageResultChildNode.IsCDATASectionNode()) {
				XPCharacterData dataNode = (XPCharacterData) (Object) pageResultChildNode;
				return dataNode.GetData();
			}
		}

		logger.Warn("GetHtmlPageData did not find a CDATA Section in the GetContent() response from the XUI Web Service.  Returning empty response.");
		return null;
	}

	/**
	 * TransformXUIContent.
	 * <p>
	 * Transform the XML content via the XSLTransformer using the template. This
	 * is the path for XML data without html pages.
	 * 
	 * @param vsaXSLParameters
	 *            XSL template parameters
	 * @param pDocIn
	 *            XML content to transform
	 */
	private IServiceContent TransformXUIContent(Object vsaXSLParameters,
			XPDocument pDocIn) {
		String sTransformedContent = PerformXSLTransformation(vsaXSLParameters,
				pDocIn);
		IServiceContent pContent = new XUIContent(sTransformedContent);
		return pContent;
	}

	/**
	 * XSL parameters arrive as Object[2][n], with names in row 0 and values in row 1, paired by
	 * column. For example {{"a","b"},{1,2}} gives a=1 and b=2. A null array or an empty row 0 runs
	 * the transform with no parameters.
	 */
	private String PerformXSLTransformation(Object vsaXSLParameters,
			XPDocument pDocIn) {
		Object[][] arXSLArgs = (Object[][]) vsaXSLParameters;
		XPHashtable htXSLArgs = new XPHashtable();

		if ((arXSLArgs != null) && (arXSLArgs[0].length != 0)) {
			for (int i = 0; i < arXSLArgs[0].length; i++) {
				String key = XPConvert.ToString(arXSLArgs[0][i]);
				Object value = arXSLArgs[1][i];
				htXSLArgs.PutElement(key, value);
			}
		}

		XPStringBuilder sbResult = new XPStringBuilder();
		m_cTransform.Transform(pDocIn, htXSLArgs, sbResult);
		return sbResult.toString();
	}

	/**
	 * Function that validates the elements in the property bag sent in and
	 * verifies that the content function and the other WebService functions
	 * should be able to execute successfully. Page number will be checked and
	 * this will throw an exception if it is outside of the range of available
	 * pages. Example: If a WebService returns 5 pages then page number must be
	 * within 1-5 and cannot be 0 or 6.
	 * 
	 * @param nPageNumber
	 *            Used to determine if the page is valid
	 * @param pPBagSettings
	 *            Property bag containing the data to validate.
	 * @return boolean If no problems were encountered in validation then return
	 *         true, else false.
	 */
	public boolean Validate(int nPageNumber, IXPPropertyBag pPBagSettings) {
		try {
			// Before SMInit the service counts as a dummy. Validate then skips every check and
			// request and reports success.
			if (!m_bIsDummy) {
				XPAssert
						.AssertArgumentNotNull(
								"Cannot pass XUIService::Validate a null property bag",
								pPBagSettings);
				CheckRange("XUIService::Validate", nPageNumber);

				ISOAPEnvelope pEnvelope = InitSoapEnvelope(nPageNumber,
						PT_XUI_WSDL_ARGS_SETTINGS, pPBagSettings,
						PT_XUI_WSDL_METHODS_VALIDATE);

				((PTWebService) m_spWebService).Invoke(pEnvelope, m_sServiceURI,
						PT_XUI_ACTIONURIS_SERVICE_VALIDATE, m_spHttpSession,
						m_nTimeoutInMS);

				// Kept in a field so the next GetContent or GetContentXML sends it as ErrorCode.
				// Any value other than 0 makes this method return false.
				m_nCurrentResponseCode = pEnvelope
						.ReadIntegerParameter(PT_XUI_WSDL_RESULT);

				// return based on the response
				if (PT_XUI_RESPONSE_OK == m_nCurrentResponseCode) {
					return true;
				} else {
					logger.Info(
							"XUIService::Validate: XUI Server failed to validate current settings. Response Code: <{0}>",
							m_nCurrentResponseCode);
					return false;
				}
			} else {
				logger.Debug("XUIService.Validate called for an empty provider - skipping request");
				return true;
			}
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.Validate", "nPageNumber",
							new Integer(nPageNumber), "pPBagSettings",
							pPBagSettings });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Initialize all parameters and setup the system for content.
	 * 
	 * @param pPBagSettings
	 *            The property bag with the key-value pairs that initialize this
	 *            service.
	 * @param nTimeoutSeconds
	 *            integer that indicates the time out.
	 */
	public void Initialize(IXPPropertyBag pPBagSettings, int nTimeoutSeconds) {
		// Calls the Initialize operation and then GetPages, which loads the page table used by
		// every page accessor. A dummy service does nothing here.
		try {
			if (!m_bIsDummy) {
				XPAssert
						.AssertArgumentNotNull(
								"Cannot pass XUIService::Initialize a null property bag",
								pPBagSettings);
				// Repeated calls return at once, so the HTTP session and page table are set up
				// only once.
				if (m_bInitialized) {
					return;
				}

				// This session is reused by every later request, and it is only created here.
				m_spHttpSession = InternalSession.GetHttpService()
						.CreateHttpSession();
				logger.Debug(
						"XUIService::InitSoapEnvelope creating soap envelope with namespace {0} and method {1}",
						PT_XUI_NAMESPACE_SERVICE,
						PT_XUI_WSDL_METHODS_INITIALIZE);
				ISOAPEnvelope pEnvelope = null;
				pEnvelope = new SOAPEnvelope();
				pEnvelope.Clear();
				pEnvelope.SetRPCEncoded(m_nEncoding);
				pEnvelope.SetNamespace(PT_XUI_NAMESPACE_SERVICE);
				pEnvelope.SetMethod(PT_XUI_WSDL_METHODS_INITIALIZE);

				pEnvelope.WriteStringParameter(PT_XUI_WSDL_ARGS_LOCALE,
						m_sLocale);
				pEnvelope.WriteStringParameter(PT_XUI_WSDL_ARGS_NAMESPACE,
						m_sNamespace);

				AddPropBagToEnvelope(pEnvelope, PT_XUI_WSDL_ARGS_PARENTINFO,
						m_spParentInfo);

				logger.Debug(
						"XUIService::Initialize - Submitting soap envelope to {0}, action {1}",
						m_sServiceURI, PT_XUI_ACTIONURIS_SERVICE_INITIALIZE);
				// The seconds argument applies to the Initialize request only, so 30 gives 30000
				// ms. GetPages and all other requests use m_nTimeoutInMS from SMInit.
				int nTimeoutInMS = nTimeoutSeconds * 1000;
				((PTWebService) m_spWebService).Invoke(pEnvelope, m_sServiceURI,
						PT_XUI_ACTIONURIS_SERVICE_INITIALIZE, m_spHttpSession,
						nTimeoutInMS);

				// Set before GetPages runs. If GetPages fails, the service stays marked
				// initialized and a repeated Initialize returns at once.
				m_bInitialized = true;

				// get the pages we can access and store them for use
				pEnvelope.Clear();
				pEnvelope.SetNamespace(PT_XUI_NAMESPACE_SERVICE);
				pEnvelope.SetMethod(PT_XUI_WSDL_METHODS_GETPAGES);

				((PTWebService) m_spWebService).Invoke(pEnvelope, m_sServiceURI,
						PT_XUI_ACTIONURIS_SERVICE_GETPAGES, m_spHttpSession,
						m_nTimeoutInMS);

				String[][] vtPages = pEnvelope.ReadArrayOfStruct(
						PT_XUI_WSDL_RESULT,
						PT_SOAP_STRUCTS.GetInstance().m_vtXUIPage);
				// Each row is one page, and page N is row N-1. Accessors read column 0 as title, 1
				// as instructions, 2 as image file and 3 as help. A null or empty result leaves
				// zero pages.
				if ((vtPages != null) && (vtPages.length != 0)) {
					m_arPages = vtPages;
					m_nPageCount = m_arPages.length;
				} else {
					// Leaves an empty page table and zero pages, so CheckRange rejects every page
					// number.
					SMInitEmpty();
				}
			} else {
				logger.Debug("XUIService::Initialize is being called against an empty provider - skipping request");
			}
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.Initialize", "pPBagSettings",
							pPBagSettings, "nTimeoutSeconds",
							new Integer(nTimeoutSeconds) });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetWizardPageInstructions.
	 * <p>
	 * Return the instructions for the given page
	 * 
	 * @param nPageNumber
	 *            The number of the particular page whose instructions has to be
	 *            retrieved. [1-N]
	 * @return The instructions for the page
	 */

	public String GetWizardPageInstructions(int nPageNumber) {
		try {
			CheckRange("XUIService::GetWizardPageInstructions", nPageNumber);
			String sInstructions = (String) m_arPages[nPageNumber - 1][1];
			if (sInstructions == null)
				sInstructions = "";
			return sInstructions;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(
					ex,
					new Object[] { "XUIService.GetWizardPageInstructions",
							"nPageNumber", new Integer(nPageNumber) });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Function that submits the settings in the property bag to the XUI
	 * service and replaces them with the settings it returns.
	 * 
	 * @param pPBagSettings
	 */
	public void Finalize(IXPPropertyBag pPBagSettings) {
		try {
			if (!m_bIsDummy) {
				XPAssert
						.AssertArgumentNotNull(
								"Cannot pass XUIService::Finalize a null property bag",
								pPBagSettings);
				// -1 keeps the PageNumber argument out of the request, because Finalize is not
				// tied to one page.
				ISOAPEnvelope pEnvelope = InitSoapEnvelope(-1,
						PT_XUI_WSDL_ARGS_SETTINGS, pPBagSettings,
						PT_XUI_WSDL_METHODS_FINALIZE);

				// then make the submit
				((PTWebService) m_spWebService).Invoke(pEnvelope, m_sServiceURI,
						PT_XUI_ACTIONURIS_SERVICE_FINALIZE, m_spHttpSession,
						m_nTimeoutInMS);

				// then ArrayToPropertyBag the return value
				String[][] arNewSettings = pEnvelope.ReadArrayOfStruct(
						PT_XUI_WSDL_RESULT,
						PT_SOAP_STRUCTS.GetInstance().m_vtNamedValue);
				logger.Debug(
						"XUIService::Finalize is updating the provider prop bag");
				// Replaces the caller's bag in place with the settings the service returned.
				ArrayToPropertyBag(arNewSettings, pPBagSettings);
			} else {
				logger.Debug("XUIService::Finalize is being called against a dummy provider, skipping request");
			}
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.Finalize", "pPBagSettings",
							pPBagSettings });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Function that returns the help for the page.
	 * 
	 * @param nPageNumber
	 * @return String containing the help for the current page.
	 */
	public String GetWizardPageHelp(int nPageNumber) {
		try {
			CheckRange("XUIService::GetWizardPageHelp", nPageNumber);
			String strHelpURI = (String) m_arPages[nPageNumber - 1][3];
			if (strHelpURI == null) {
				strHelpURI = "";
			}
			return strHelpURI;
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetWizardPageHelp",
							"nPageNumber", new Integer(nPageNumber) });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetContentXML
	 * 
	 * @param nPageNumber
	 * @param pPBagSettings
	 * @return the serialized SOAP response for the page content
	 */
	public Object GetContentXML(int nPageNumber,
			IXPPropertyBag pPBagSettings) {
		// Sends the same request as GetContent but returns the serialized response without any
		// transform.
		try {
			XPAssert
					.AssertArgumentNotNull(
							"Cannot pass XUIService::GetContentXML a null property bag",
							pPBagSettings);		
			CheckRange("XUIService::GetContentXML", nPageNumber);
			ISOAPEnvelope pEnvelope = InitSoapEnvelope(nPageNumber, PT_XUI_WSDL_ARGS_SETTINGS, pPBagSettings, PT_XUI_WSDL_METHODS_GETPAGECONTENT);
			pEnvelope.WriteIntegerParameter(PT_XUI_WSDL_ARGS_ERRORCODE, m_nCurrentResponseCode);
			((PTWebService) m_spWebService).Invoke(pEnvelope, m_sServiceURI,
					PT_XUI_ACTIONURIS_SERVICE_GETPAGECONTENT, m_spHttpSession,
					m_nTimeoutInMS);
			return pEnvelope.Serialize();
		} catch (java.lang.Exception ex) {
			String message = Global.DescribeFuncForError(ex,
					new Object[] { "XUIService.GetContentXML", "nPageNumber",
							new Integer(nPageNumber), "pPBagSettings",
							pPBagSettings });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * GetXSLPath
	 * 
	 * @return String The path to the XSL for the instance of this service
	 */
	public String GetXSLPath() {
		// m_cTransform is only set by SMInit, so it is null before that.
		return m_cTransform.GetXSLFilePath();
	}

	/**
	 * CheckRange.
	 * 
	 * @param sFunctionName
	 *            String of the function name that requires a page value to
	 *            check for validity.
	 * @param nPageNumber
	 *            integer to use to check for validity.
	 */
	private void CheckRange(String sFunctionName, int nPageNumber) {
		// The empty-table check comes first, so a service with no pages reports that instead of a
		// range error.
		if (0 == m_nPageCount)
			throw ThrowException("Error in " + sFunctionName
					+ ", service has no pages", -2147024809);

		// normal page validation path
		if (nPageNumber > 0 && nPageNumber <= m_nPageCount)
			return;

		throw ThrowException("Error in " + sFunctionName + ", requested page "
				+ nPageNumber + " is outside the available range of 1-"
				+ m_nPageCount, -2147024809);
	}

	/**
	 * GetStringPageProp.
	 * 
	 * @param sFunction
	 *            name of the function that requires a String property check
	 *            value.
	 * @param nPageNumber
	 *            integer to use to check validity.
	 * @param nSOAPPropID
	 *            index of the page property to read.
	 */
	private String GetStringPageProp(String sFunction, int nPageNumber,
			int nSOAPPropID) {
		CheckRange(sFunction, nPageNumber);
		// Columns follow the GetPages rows: 0 title, 1 instructions, 2 image file, 3 help. A null
		// cell comes back as "".
		String sPropValue = (String) m_arPages[nPageNumber - 1][nSOAPPropID];
		if (sPropValue == null)
			sPropValue = "";
		return sPropValue;
	}

	/**
	 * InitSoapEnvelope
	 * 
	 * @param nPageNumber
	 * @param pBagType
	 * @param pPBagSettings
	 * @param sAction
	 * @return the prepared SOAP envelope
	 */
	private ISOAPEnvelope InitSoapEnvelope(int nPageNumber, String pBagType,
			IXPPropertyBag pPBagSettings, String sAction) {
		logger.Debug(
				"XUIService::InitSoapEnvelope creating soap envelope with namespace {0} and method {1}",
				PT_XUI_NAMESPACE_SERVICE, sAction);
		ISOAPEnvelope pEnvelope = null;
		pEnvelope = new SOAPEnvelope();
		pEnvelope.Clear();
		pEnvelope.SetRPCEncoded(m_nEncoding);
		pEnvelope.SetNamespace(PT_XUI_NAMESPACE_SERVICE);
		pEnvelope.SetMethod(sAction);

		// -1 is the only value that leaves out PageNumber. Any other value is written as given.
		if (nPageNumber != -1) {
			logger.Debug(
					"XUIService::InitSoapEnvelope setting XUI page number to {0}",
					nPageNumber);
			pEnvelope.WriteIntegerParameter(PT_XUI_WSDL_ARGS_PAGENUMBER,
					nPageNumber);
		}

		AddPropBagToEnvelope(pEnvelope, pBagType, pPBagSettings);
		return pEnvelope;
	}

	/**
	 * AddPropBagToEnvelope
	 * 
	 * @param pEnvelope
	 * @param pBagType
	 * @param pPBagSettings
	 */
	private void AddPropBagToEnvelope(ISOAPEnvelope pEnvelope, String pBagType,
			IXPPropertyBag pPBagSettings) {
		// A null bag is sent as an empty array of NamedValue structs.
		IXPPropertyBag l_pPBagSettings = null;
		if (pPBagSettings == null)
			l_pPBagSettings = PortalObjectsFactory.CreatePropertyBag();
		else
			l_pPBagSettings = pPBagSettings;
		logger.Debug(
				"XUIService::AddPropBagToEnvelope setting XUI prop bag with {0} total elements",
				l_pPBagSettings.GetCount());
		// The array is sized from GetCount before enumerating, so the enumerator must yield
		// exactly that many keys.
		String[][] arSettings = new String[l_pPBagSettings.GetCount()][2];
		int i = 0;
		IXPEnumerator pSettingsEnum = l_pPBagSettings.GetEnumerator();
		while (pSettingsEnum.MoveNext()) {
			String key = (String) pSettingsEnum.GetCurrent();
			// Every value is sent as a string, so the original types are lost here.
			// ArrayToPropertyBag restores them from the values the bag held before.
			String val = XPConvert.ToString((Object) l_pPBagSettings.ReadAsObject(key));
			logger.Debug(
					"XUIService::AddPropBagToEnvelope setting key={0} to value={1}",
					key, val);
			arSettings[i][0] = key;
			arSettings[i][1] = val;
			i++;
		}
		pEnvelope.WriteArrayOfStruct(pBagType, "NamedValue",
				PT_XUI_NAMESPACE_SCHEMA,
				PT_SOAP_STRUCTS.GetInstance().m_vtNamedValue, arSettings);
	}

	/**
	 * ArrayToPropertyBag
	 * 
	 * @param arNameValue
	 * @param sPBag
	 */
	public void ArrayToPropertyBag(String[][] arNameValue, IXPPropertyBag sPBag) {
		// Replaces the bag's contents with the name/value rows. A null or empty array leaves the
		// bag untouched.
		if ((arNameValue != null) && (arNameValue.length != 0)) {
			// The clone keeps the old values so their types can guide conversion after RemoveAll.
			// Keys missing from the array end up removed.
			IXPPropertyBag spPBagTemp = sPBag.Clone();
			// The bag is cleared before the width check below, so a row width other than 2 throws
			// with the bag already empty.
			sPBag.RemoveAll();
			// Only the first row's width is checked, and the other rows are read at columns 0 and
			// 1.
			if (arNameValue[0].length == 2) {
				for (int nCurrentRow = 1; nCurrentRow <= arNameValue.length; nCurrentRow++) {
					String sKey = arNameValue[nCurrentRow - 1][0];
					String sVal = arNameValue[nCurrentRow - 1][1];

					logger.Debug(
							"XUIService::ArrayToPropertyBag setting key={0} to value={1}",
							sKey, sVal);
					Object oOldVal = spPBagTemp.ReadAsObject(sKey);
					try {
						// The type comes from the key's previous value. Dates are parsed with date
						// format style 2, and String, Integer and Double values are converted to
						// match. A key with no previous value is stored as a string.
						if (oOldVal instanceof XPDateTime) {
							if (sVal != null) {
								XPDateFormat df = XPDateFormat.GetDateInstance(2);
								XPDateTime dt = df.Parse(sVal);
								sPBag.Write(sKey, dt);
							} else {
								// A null value is stored as "" whatever the previous type.
								sPBag.Write(sKey, "");
							}
						} else if (oOldVal instanceof String) {
							if (sVal != null) {
								sPBag.Write(sKey, sVal);
							} else {
								sPBag.Write(sKey, "");
							}
						} else if (oOldVal instanceof Integer) {
							if (sVal != null) {
								sPBag.Write(sKey, XPConvert.ToInteger(sVal));
							} else {
								sPBag.Write(sKey, "");
							}
						} else if (oOldVal instanceof Double) {
							if (sVal != null) {
								sPBag.Write(sKey, XPConvert.ToDouble(sVal));
							} else {
								sPBag.Write(sKey, "");
							}
						} else if (null == oOldVal) {
							if (sVal != null) {
								sPBag.Write(sKey, XPConvert.ToString(sVal));
							} else {
								sPBag.Write(sKey, "");
							}
						} else {
							// A key whose old value has any other type is logged and not written,
							// so it drops out of the bag.
							logger.Error(
									"XUIService::ArraytoPropertyBag Unable to write key={0} to value={1} due to an unknown type",
									sKey, sVal != null ? sVal : "null");
						}
					} catch (XPException xpe) {
						// Only XPException from a conversion is caught. The key is then left out
						// of the bag and the next row is processed, while other exceptions
						// propagate.
						logger.Error(
								"XUIService::ArrayToPropertyBag caught exception: {0}\n was unable to set key={1} to value={2}",
								xpe, sKey, sVal != null ? sVal : "null");
					}
				}
			} else {
				String strErrorMessage = Global
						.ReplaceTokens(
								"XUIService::ArraytoPropertyBag Incorrect dimension for settings array. Expected a 2-dim array, but got a {0}-dim array.",
								arNameValue[0].length);
				throw ThrowException(strErrorMessage, -2147467259);
			}
		}
	}
}
