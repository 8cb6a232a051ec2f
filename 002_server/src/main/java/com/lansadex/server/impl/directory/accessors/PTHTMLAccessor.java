/*
 * Extracts metadata from HTML files on disk and serves it as document fields, a summary and a
 * suggested card name. AttachToDocument first stores the URL and content type from the property
 * bag. The base class's attach then calls CheckDocumentValidity, which reads the whole file and
 * has TurboParser turn it into a dictionary of properties. RetrieveData copies that dictionary
 * into two parallel arrays of names and values and appends a fixed document format entry at the
 * end. GetFields, DocumentSummary and GetSuggestedCardName read those arrays under a lock on the
 * accessor after confirming it is attached.
 */
package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileInputStream;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPUnsupportedEncodingException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.portlet.transformers.TurboParser;

/**
 * HTML accessor
 */
public class PTHTMLAccessor extends PTFileAccessorBase implements IPTAccessor {
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTHTMLAccessor.class);
	
	public static final String PTHTMLACCESSOR_CLSID = "{D2E2D5E0-84C9-11D2-A0C5-0060979C42D8}";
	public static final String HTMLDOCIMAGEID   = "{52A5A5A0-84C9-11d2-A0C5-0060979C42D8}";
	
	/**
	 * Parallel to m_saFieldValues: index i of each array holds one property's name and its trimmed
	 * value, and RetrieveData replaces both arrays together.
	 */
	private String[] m_saFieldNames;
	private String[] m_saFieldValues;
	/**
	 * Filled by AttachToDocument before the base attach runs, since RetrieveData passes them to
	 * the parser and logs them.
	 */
	private String   m_sURL;
	private String   m_sContentType;
	

	private static final char C_LT = '<';
	private static final char C_H = 'H';
	private static final char C_B = 'B';

	public Object[][] GetFields() {
		Object[][] saFields;
		
		try {
			// Takes the accessor's monitor while reading both arrays, the same lock that
			// DocumentSummary and GetSuggestedCardName take.
			synchronized(this) {
				HTMLCheckAttached();
				
				// Rows come out in the order the parser's key enumeration produced them, with the
				// document format row last.
				int nNumFields = m_saFieldNames.length;
				saFields = new Object[nNumFields][2];
				for (int nField = 0; nField < nNumFields; nField++) {
					saFields[nField][0] = m_saFieldNames[nField];
					saFields[nField][1] = m_saFieldValues[nField];
				}
			}
			return saFields; 
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.GetFields" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetDocumentImageUUID() {
		
		try {
			synchronized(this) {
				HTMLCheckAttached();
			}
			return HTMLDOCIMAGEID;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.GetDocumentImageUUID" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
 
	public String DocumentSummary() {
		String sFieldName, sFieldValue, sSummary;
		
		try {
			synchronized(this) {
				HTMLCheckAttached();
				
				int nNumFields = m_saFieldNames.length;
				sSummary = null;
				// Precedence: a non-empty Anchor Section wins outright and stops the loop,
				// Description replaces any earlier choice, and Summary is used only if nothing has
				// been chosen yet. With Summary "A" before Description "B" the result is "B", and
				// with Description "B" before Summary "A" it is also "B".
				for (int nField = 0; nField < nNumFields; nField++) {
					sFieldName = m_saFieldNames[nField];
					sFieldValue = XPStringUtility.Trim(m_saFieldValues[nField]);
	
					// Values that are empty after trimming never become the summary, so a blank
					// Anchor Section does not stop the search.
					if (null == sFieldValue || 0 == sFieldValue.length())
					{
						// ignore empty values
						continue;
					}
					else if (0 == XPStringUtility.CompareIgnoreCase("Anchor Section", sFieldName)) 
					{
						sSummary = sFieldValue;
						break;  // anchor section summary overrides all
					} else if (0 == XPStringUtility.CompareIgnoreCase("Description", sFieldName))
					{
						// a <META NAME="Description"> summary overrides a <META NAME="Summary">
						// summary, but not an anchor section summary
						sSummary = sFieldValue;
					}
					// use <META NAME="Summary"> summary only if no other is used
					else if (0 == XPStringUtility.CompareIgnoreCase("Summary", sFieldName)
							 && (null == sSummary || 0 == sSummary.length()))
					{
						sSummary = sFieldValue;
					}
				}  	
				// The chosen text, or null if no field qualified, is passed through
				// Global.FancyTrimString with a limit of 255.
				sSummary = Global.FancyTrimString(sSummary, 255);
				return sSummary;
			}
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.DocumentSummary" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetSuggestedCardName() 
	{
		String sTitle, sFieldName, sTitleField;
		
		try {
			synchronized(this) {
				HTMLCheckAttached();
				
				int nNumFields = m_saFieldNames.length;
				sTitle = "";
				sTitleField = "Title";
				// Field names are compared without case, so a parsed "TITLE" or "title" also
				// counts; only the first match is used.
				for (int nField = 0; nField < nNumFields; nField++) 
				{
					sFieldName = m_saFieldNames[nField];
					if (0 == XPStringUtility.CompareIgnoreCase(sTitleField, sFieldName)) 
					{
						sTitle = m_saFieldValues[nField];
						logger.Debug("PTHTMLAccessor::GetSuggestedCardName - using Title field '{0}' as suggested name, '{1}'", sTitleField, sTitle);
						break;
					}
				}
				// if we found no title embedded in the document, use the base class method...
				if (XPStringUtility.Compare(sTitle, "") == 0)
				{
					sTitle = super.GetSuggestedCardName();
					logger.Debug("PTHTMLAccessor::GetSuggestedCardName - using filename as suggested name, '{0}'", sTitle);
				}
				return XPStringUtility.Trim(sTitle);
			}
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.GetSuggestedCardName" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}

	 public String GetName() {
		 return "HTML Accessor";
	 }
	 
	public String GetDescription() {
		return "The HTML accessor is used to extract metadata from HTML files on the local file system." ;
	}
	
	public String GetAccessorCLSID() {
		return PTHTMLACCESSOR_CLSID;
	}
	
	/**
	 * Column-oriented like FILE_COMMON_FIELDS: row 0 names each common field and row 1 describes
	 * it at the same index.
	 */
	private static final Object[][] commonFields = {
														{"Anchor Section", "Author", "Copyright", "Description", "Keywords", "Subject", "Title", "Lansadex Document Format"},
														{
														 "The text between the anchor tag identified in the fragment portion of the URL and the subsequent anchor tag.",
														 "The name of the author of the document.",
														 "Indicates the copyright holder and date.",
														 "A brief description of the document, often used when search engines display results.",
														 "Keywords supplied by the author of the document.",
														 "The subject of the document.",
														 "The title of the document.",
														 "The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes)"
														 }
														};
	
	public Object[][] GetCommonFields() {
		try {
			return commonFields;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.GetCommonFields" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetImageUUID() {
		try {
			// return the accessor CLSID as the image
			return GetAccessorCLSID();
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.GetImageUUID" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	/**
	 * Column i of row 0 pairs with column i of row 1: 1000 with *.htm*, 1001 with text/html.
	 */
	private static final Object[][] HTMLDocTypeMapEntries = 
			{
				{ new Integer(1000), new Integer(1001) },
				{ "*.htm*", "text/html" }
			};
	
	public Object[][] GetSuggestedDocumentTypeMapEntries() {
		try {
			return HTMLDocTypeMapEntries;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.GetSuggestedDocumentTypeMapEntries" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public void AttachToDocument(IXPPropertyBag pBagDocumentLocation, IPTSession pSession) {
		try {
			
			// The URL and content type must be stored before the base attach, because it calls
			// CheckDocumentValidity, which hands them to the parser; a null bag skips this step
			// and is rejected by the base class.
			if (null != pBagDocumentLocation) {
				m_sURL = pBagDocumentLocation.ReadAsString("PTC_WEB_URL");
				m_sContentType = pBagDocumentLocation.ReadAsString("PTC_WEB_CT");
				logger.Info("PTHTMLAccessor::AttachToDocument - attaching to document at URL {0} with Content-Type {1}",m_sURL, m_sContentType);
			}
			super.AttachToDocument(pBagDocumentLocation, pSession);
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor.AttachToDocument",
								   "pBagDocumentLocation", pBagDocumentLocation,
								   "pSession", pSession });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public int QueryCapability(int capability) {
		
		try {
			// Only IDs 0, 1 and 2 are accepted, and this accessor answers 1 for all three, where
			// the plain file accessor answers 0 for ID 0.
			if (0 > capability || 3 <= capability)
				throw ThrowException("Error in PTHTMLAccessor.QueryCapability, invalid capability ID " + capability, 
						-2147205114);
			
			int val;
			switch (capability) {
				case 0:
					val = 1;
					break;
				case 1:
					val = 1;
					break;
				case 2:
					val = 1;
					break;
				
				default:
					val = 0;
					break;
			}
			return val;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTHTMLAccessor", "capability", new Integer(capability) });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	/**
	 * Validity means the file could be read and parsed: any failure in RetrieveData propagates as
	 * an exception, so this returns true whenever it returns at all.
	 */
	protected boolean CheckDocumentValidity() {
		RetrieveData( m_sURL, m_sContentType);		
		logger.Debug("PTHTMLAccessor::CheckDocumentValidity - Document at url {0} is valid.", m_sURL);
		return true;
	}
	
	//
	// Private methods
	//
	private void HTMLCheckAttached() {
		if (!m_bAttached)
		{
			logger.Error("PTHTMLAccessor::HTMLCheckAttached - not currently attached to a document");
			throw ThrowException("PTHTMLAccessor is not attached to a document", -2147205117);
		}
		else
		{
			logger.Debug("PTHTMLAccessor is attached to document URL: {0}", m_sURL);
		}
	}
	
	private void RetrieveData(String sURL, String sContentType) {
		
		XPFile fInput;
		XPFileInputStream fsInput;
		
		fInput = new XPFile(m_sFullFileName);
		// The whole file is read into one buffer sized from the file size converted to an int.
		int nFileSize = XPConvert.ToInteger(fInput.GetFileSize());
		fsInput = new XPFileInputStream(m_sFullFileName);
	    byte[] barHTMLFile = new byte[nFileSize];
		try {
			fsInput.Read(barHTMLFile, 0, nFileSize);
		} finally {
			// Closing in finally keeps a failed read from leaving the file open.
			fsInput.Close();
		}
	
		logger.Debug("PTHTMLAccessor::RetrieveData processing url {0} of size {1} bytes", sURL, XPConvert.ToString(nFileSize));
		
		IXPDictionary inputFileDict = null; 
	    // If the parser rejects the encoding it is given, parsing is retried once with UTF-8; any
	    // other exception, or a second encoding failure, leaves the method.
	    try
	    {
	    	inputFileDict = TurboParser.GetPropValues(barHTMLFile, sURL, sContentType);
	    }
	    catch (XPUnsupportedEncodingException ex)
	    {
	    	logger.Warn("PTHTMLAccessor::RetrieveData, charset '{0}' unsupported, using default charset '{1}'",
	    			sContentType, "UTF-8");		    	
	    	inputFileDict = TurboParser.GetPropValues(barHTMLFile, sURL, "UTF-8");
	    }

	       
	    // One extra slot holds the fixed format entry: a dictionary of 3 properties gives arrays
	    // of length 4, filled at indices 0 to 2 by the loop and at index 3 below.
	    int nArSize = inputFileDict.GetSize() + 1;
	    m_saFieldNames = new String[nArSize];
	    m_saFieldValues = new String[nArSize];
	    logger.Debug("PTHTMLAccessor::RetrieveData found {0} total properties and values", XPConvert.ToString(nArSize));
	    
	    int nArIndex = 0;

	    IXPEnumerator inputFileDictEnum = inputFileDict.GetKeys();
	    while (inputFileDictEnum.MoveNext())
	    {
	        String sName = (String) inputFileDictEnum.GetCurrent();
	        // Values are converted to strings and trimmed here, which DocumentSummary and
	        // GetSuggestedCardName depend on when they test for empty text.
	        String sValue = XPConvert.ToString(inputFileDict.GetElement(sName));
	        
	        m_saFieldNames[nArIndex] = sName;
	        m_saFieldValues[nArIndex] = XPStringUtility.Trim(sValue);
	        nArIndex++;
	    }

	    // After the loop nArIndex equals the dictionary size, which is the last slot of both
	    // arrays.
	    m_saFieldNames[nArIndex] = "Lansadex Document Format";
	    m_saFieldValues[nArIndex] = "HTML";
	}
}
