/*
 * Holds the shared attach-then-use lifecycle for accessors that read documents from the local file
 * system. AttachToDocument reads a property bag, requires the file format marker and a non-blank
 * PTC_FILE path, and points the search property extractor at that path. It then asks the
 * subclass's CheckDocumentValidity hook before marking the accessor attached. The other document
 * methods check m_bAttached and work from m_sFullFileName, for example copying the file for
 * indexing or deriving a card name from it. Most public methods log any failure with a description
 * built by Global.DescribeFuncForError and rethrow it as an XPException.
 */
package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.search.ISearchPropertyExtractor;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.providers.ProviderUtilities;

/**
 * 
 * Document accessor helper class - implementation helper for filesystem-based accessors only!
 */
public abstract class  PTFileAccessorBase extends PTBase implements IPTAccessor {
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTFileAccessorBase.class);

	/**
	 * Extraction entry point
	 */
	protected ISearchPropertyExtractor _extractor;

	/**
	 * Set true only at the end of a successful AttachToDocument; the document methods refuse to
	 * run while it is false.
	 */
	protected boolean m_bAttached;
	/**
	 * Path read from the PTC_FILE entry; subclasses may read the file from this path during
	 * CheckDocumentValidity.
	 */
	protected String m_sFullFileName;
	
	/**
	 * NUM_COPY_ATTEMPTS
	 * 
	 * try reading the source file and copying it the specified number of times 
	 * before giving up
	 * 
	 */
	protected static final int NUM_COPY_ATTEMPTS = 20; 
	
	/**
	 * Subclasses must implement this to perform any subclass-specific validity checks of the
	 * file name.
	 * 
	 * @return true if the document passes the check, false if not.
	 */
	protected abstract boolean CheckDocumentValidity();
	
	public PTFileAccessorBase() {
		m_bAttached = false;
		m_sFullFileName = null;
		
		// The extractor comes from the search service returned by InternalSession, so that service
		// has to exist before an accessor is built.
		ISearchService search = InternalSession.GetSearchService();
		if (search == null) {
			ThrowException("OpenKernelSearch service not initialized.", -2147204351);
		}
		logger.Debug("Creating OpenKernelSearch property extractor.");
		//create an entry point for extraction
		this._extractor = search.CreatePropertyExtractor();
		if (_extractor == null){
			ThrowException("OpenKernelSearch unable to create propery extractor.", -2147204351);
			
		}
	}
	
	public void AttachToDocument(IXPPropertyBag pBagDocumentLocation,
			IPTSession pSession) {
		try {
			if (pBagDocumentLocation == null)
				throw ThrowException("PropertyBag with document location is null", 
						-2147024809);

			// check the PropertyBag format
			
			int lPropBagFormat = pBagDocumentLocation.ReadAsInt("PTC_PBAGFORMAT");
			
			// 4000 is the same value that GetDocumentLocationFormatID reports, so only bags in
			// this accessor's own location format are accepted.
			if (4000 != lPropBagFormat)
				throw ThrowException("Error in PTFileAccessor.AttachToDocument, the PropertyBag is not in the File format.", 
						-2147205114);
			
			// get the file name
			
			m_sFullFileName = pBagDocumentLocation.ReadAsString("PTC_FILE");
			// A null, empty or whitespace-only name such as "   " is rejected before the extractor
			// or the subclass ever sees it.
			if ((m_sFullFileName == null) || (m_sFullFileName.trim().length() == 0))
				throw ThrowException("Error in PTFileAccessor.AttachToDocument, the file name was not supplied.", 
						-2147205114);
			
			_extractor.SetFilePath(m_sFullFileName);
			logger.Debug("Checking document validity for file {0}", m_sFullFileName);
			// Runs after m_sFullFileName is set, because subclasses such as PTHTMLAccessor read
			// the file here; a false result or any exception from the hook keeps this call from
			// setting m_bAttached.
			if (!CheckDocumentValidity()) {
				// the document is not valid, throw an exception
				throw ThrowException("Error in PTFileAccessorBase.AttachToDocument, document " + m_sFullFileName + " has the wrong type.", -2147467259);
			}
			// if we got here, the file is OK according to the subclass's check
			
			m_bAttached = true;
		} catch (Exception exc) {
			// Exceptions thrown inside the try, including the ones raised above, end up here and
			// leave as an XPException carrying the method name and both arguments.
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessorBase.AttachToDocument",
					               "pBagDocumentLocation", pBagDocumentLocation,
								   "pSession", pSession });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetURLInfo() {
		try {
			if (!m_bAttached)
				throw ThrowException("Accessor is not attached to a document", -2147205117);
			
			return "";  // this file accessor has no URL
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessorBase.GetURLInfo" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetFileExtension() {
		
		try {
			if (!m_bAttached)
				throw ThrowException("Accessor is not attached to a document", -2147205117);
			
			String sSourceExt = ProviderUtilities.GetExtension(m_sFullFileName);
	
			// A file with no extension yields an empty string rather than null.
			if (null == sSourceExt)
				sSourceExt = "";
			return sSourceExt;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessorBase.GetFileExtension" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public void WriteIndexingFile(String sFullFilePath) {
		
		try {
			if (!m_bAttached)
				throw ThrowException("Accessor is not attached to a document", -2147205117);
			
			logger.Debug("PTFileAccessorBase.WriteIndexingFile copying file {0}", m_sFullFileName);
			// NUM_COPY_ATTEMPTS (20) is passed to ProviderUtilities.CopyFile as the number of
			// attempts; a failure that still escapes is wrapped below.
			ProviderUtilities.CopyFile(m_sFullFileName, sFullFilePath, NUM_COPY_ATTEMPTS);
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessorBase.WriteIndexingFile",
								  "sFullFilePath", sFullFilePath });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String DocumentSummary() {
		
		try {
			// The base accessor offers no summary, so this always throws; PTHTMLAccessor overrides
			// it.
			String msg = "Not implemented";
			throw ThrowException(msg, -2147467263);
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessorBase.DocumentSummary" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetSuggestedCardName() {
		
		try {
			
			if (!m_bAttached)
				throw ThrowException("Accessor is not attached to a document", -2147205117);
			
			XPFile xpFile = new XPFile(m_sFullFileName);
			String fileName = xpFile.GetName();
			
			// make sure we're not going to return the file extension as the
			// suggested card name
			int idx = XPStringUtility.IndexOf(fileName, '.');
			// An index of 0 means the name starts with a dot, as in ".profile", and then the whole
			// name is kept; for "report.txt" idx is 6, and the substring is taken with bounds 0
			// and idx - 1 = 5.
			if (idx <= 0) {
				// just return the file name if there is no extension
				return fileName;
			} else {
				// return everything up to but not including the extension
				String result = XPStringUtility.Substring(fileName, 0, idx - 1);
				logger.Debug("Returning suggested card name {0} based on file name.", result);
				return result;
			}
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessorBase.GetSuggestedCardName" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public int GetDocumentLocationFormatID() {

		// Must stay equal to the format value that AttachToDocument checks.
		return (4000);
	}
	

	public int QueryCapability(int capability) {
		
		try {
			
			// Only IDs 0, 1 and 2 are valid; anything else is reported as an error rather than
			// answered with 0.
			if (0 > capability || 3 <= capability)
				throw ThrowException("Error in PTFileAccessor.QueryCapability, invalid capability ID " + capability, 
						-2147205114);
			
			int val;
			
			// This accessor answers 0 for capability 0 and 1 for capabilities 1 and 2.
			switch (capability) {
				case 0:
					val = 0;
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
					new Object[]{ "PTFileAccessorBase.QueryCapability",
								   "capability", new Integer(capability) });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
}
