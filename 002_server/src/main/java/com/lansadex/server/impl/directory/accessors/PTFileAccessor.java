/*
 * Describes plain files as a generic accessor that accepts any file name and extracts no metadata
 * from it. Attachment, file-name checks and copying come from PTFileAccessorBase. This class adds
 * a validity check that always passes and fixed answers for fields, image identifiers and document
 * type suggestions. Methods that report on a document need AttachToDocument to have succeeded
 * first, while the descriptive getters work at any time.
 */
package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * The windows file accessor; accepts any file and extracts no metadata from it.
 */
public class PTFileAccessor extends PTFileAccessorBase implements IPTAccessor {
	
	public static final String PTFILEACCESSOR_CLSID = "{F8F6B82F-53C6-11D2-88B7-006008168DE5}";
	public static final String FILEIMAGE_CLSID = "{47C7EA11-7B19-11d2-88CB-006008168DE5}"; 

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTFileAccessor.class);

	/**
	 * Accepts every file: the base class has already rejected a missing or blank file name before
	 * calling this, so there is nothing left to check here.
	 */
	@Override
	protected boolean CheckDocumentValidity() {
		// any file should be ok
		logger.Debug("PTFileAccessor.AttachToDocument : Successfully attached, read document location {0} from PropertyBag.", m_sFullFileName);
		return true;
	}
	
	public Object[][] GetFields() {
		String sValue;
		
		try {
			if (!m_bAttached)
				throw ThrowException("PTFileAccessor is not attached to a document", -2147205117);
			
			// Returns a single [name, value] row, and its name matches the only entry in
			// FILE_COMMON_FIELDS.
			Object[][] saFields = new Object[1][2];
			saFields[0][0] = "Lansadex Document Format";
			sValue = "Windows File";
			saFields[0][1] = sValue;
			return saFields;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessor.GetFields" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetDocumentImageUUID() {
		try {
			if (!m_bAttached)
				throw ThrowException("PTFileAccessor is not attached to a document", -2147205117);
			
			return FILEIMAGE_CLSID;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessor.GetDocumentImageUUID" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetName() {
		return "File Accessor";
	}
	
	public String GetDescription() {
		return "The File Accessor is used to generically access all Windows files.  It enables Lansadex to access file system properties (such as File Name), but does not attempt to extract metadata from the file.";
	}
	
	public String GetAccessorCLSID() {
		return PTFILEACCESSOR_CLSID;
	}
	
   /**
    * Column-oriented: row 0 holds field names and row 1 the matching descriptions, unlike the
    * row-per-field layout that GetFields returns.
    */
   protected static final Object[][] FILE_COMMON_FIELDS = {

				{ "Lansadex Document Format" },
				{ "The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes)" }
			   };

	public Object[][] GetCommonFields() {
		try {
			return FILE_COMMON_FIELDS;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessor.GetCommonFields" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
	
	public String GetImageUUID() {
		// return the accessor CLSID as the image
		return PTFILEACCESSOR_CLSID;
	}
	
	/**
	 * Row 0 and row 1 line up by column, pairing 1000 with *.txt, 1000 with *.log and 1001 with
	 * text/plain.
	 */
	protected static final Object[][] FILE_DTM_ENTRIES = {

		{ new Integer(1000), new Integer(1000), new Integer(1001) },
		{ "*.txt", "*.log", "text/plain" }
	};
	
	public Object[][] GetSuggestedDocumentTypeMapEntries() {
		try {
			// Returns the shared static array itself, so a caller that writes into it changes what
			// every later caller gets.
			return FILE_DTM_ENTRIES;
		} catch (Exception exc) {
			String sError = Global.DescribeFuncForError(exc, 
					new Object[]{ "PTFileAccessor.GetSuggestedDocumentTypeMapEntries" });
			logger.Warn(exc, sError);
			throw XPException.GetInstance(sError, exc);
		}
	}
}
