/*
 * Adapts a pluggable custom file accessor to the portal's generic accessor interface. It validates
 * the accessor's identity methods and turns its results and failures into logged XPExceptions. A
 * caller first attaches the wrapper to a file with AttachToDocument, which resets state and asks
 * the accessor to parse the file. When the accessor extracts text, AttachToDocument also points it
 * at a fresh tempfile. The fields _currentFile, _extractedText and _parseException carry that
 * attachment to GetFields, GetFileExtension, WriteIndexingFile, DocumentSummary and
 * GetSuggestedCardName, which refuse to run after a failed or missing attach, while name,
 * description, GUID and capability calls go straight to the accessor.
 */
package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPDictionaryEntry;
import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.IPTCustomFileAccessor;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.providers.ProviderUtilities;

/**
 * Holds one accessor and at most one attached file at a time; attaching to a new file discards the
 * previous file's extracted-text tempfile.
 */
class PTCustomFileAccessorWrapper extends PTBase implements IPTAccessor {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTCustomFileAccessorWrapper.class);

	private IPTCustomFileAccessor _accessor = null;

	/**
	 * Path of the attached input file; null until AttachToDocument succeeds, and the
	 * document-dependent methods treat null as "not attached".
	 */
	private String _currentFile = null;

	/**
	 * Tempfile the accessor writes extracted text into; set only when the accessor can extract
	 * text, and cleared by WriteIndexingFile so the text is handed over once.
	 */
	private IPTTempfile _extractedText = null;

	/**
	 * Text of the last AttachToFile failure; while non-null, every document-dependent method
	 * throws with it instead of reading partial state.
	 */
	private String _parseException = null;

	/**
	 * Retry count passed to ProviderUtilities.CopyFile for both the original-file copy and the
	 * extracted-text copy.
	 */
	private static final int MAX_COPY_ATTEMPTS = 20;

	// verifies that a IPTCustomFileAccessor is usable
	public static void CheckCustomAccessor(IPTCustomFileAccessor accessor) {
		// Rejects a null accessor first; each later failure surfaces as an XPException wrapping
		// the accessor's own error.
		if (null == accessor) {
			throw new XPException("Error in PTCustomFileAccessorWrapper.CheckCustomAccessor: Accessor is null.");
		}
		// test that Create works
		IPTCustomFileAccessor newAccessor = null;
		try {
			// The remaining checks run against the instance Create() returns, not the one passed
			// in, and a null result is rejected.
			newAccessor = accessor.Create();
		} catch (Exception e) {
			throw XPException.GetInstance(e);
		}
		if (null == newAccessor) {
			throw new XPException("Error in PTCustomFileAccessorWrapper.CheckCustomAccessor: Accessor's Create() method returned null.");
		}
		accessor = newAccessor;

		// test that all the basic methods work
		String guid = null;
		String iconGuid = null;
		String name = null;
		String desc = null;
		try {
			guid = accessor.GetAccessorGUID();
		} catch (Exception e) {
			throw XPException.GetInstance(e);
		}
		// The accessor GUID must match the braced 38-character hex pattern enforced by CheckGUID.
		CheckGUID(guid);

		try {
			iconGuid = accessor.GetAccessorIconGUID();
			CheckGUID(iconGuid);
		} catch (Exception e) {
			throw XPException.GetInstance(e);
		}
		CheckGUID(iconGuid);

		try {
			name = accessor.GetAccessorName();
		} catch (Exception e) {
			throw XPException.GetInstance(e);
		}
		// The name must be non-empty, since it appears in the log lines and fills the first row of
		// GetFields.
		if ((null == name) || (0 == name.length())) {
			throw new XPException("External accessor had a name that was null or an empty string.");

		}
		try {
			desc = accessor.GetAccessorDescription();
		} catch (Exception e) {
			throw XPException.GetInstance(e);
		}

		// test a few optional methods
		try {
			// These calls are checked only for not throwing; their boolean results are ignored.
			accessor.CanSuggestCardName();
			accessor.CanSummarizeDocument();
			accessor.CanExtractTextContent();
		} catch (Exception e) {
			throw XPException.GetInstance(e);
		}
	}

	/**
	 * Stores the accessor after a null check only; CheckCustomAccessor is a separate static step.
	 * The wrapper starts unattached.
	 */
	public PTCustomFileAccessorWrapper(IPTCustomFileAccessor accessor) {
		if (null == accessor) {
			throw ThrowException("Error in PTCustomFileAccessorWrapper constructor: provided IPTCustomFileAccessor is null", 0x80070057);
		}
		_accessor = accessor;
		_currentFile = null;
		_extractedText = null;
		_parseException = null;
	}

	public void AttachToDocument(IXPPropertyBag pBagDocumentLocation,
			IPTSession pSession) {
		try {
			// State is cleared first so that if any check below throws, the wrapper is left
			// unattached instead of still pointing at the previous file.
			_currentFile = null;
			_parseException = null;
			// Discards the tempfile left from the previous file when its indexing file was never
			// written.
			if (null != _extractedText) {
				_extractedText.Delete(true);
				_extractedText = null;
			}
			if (pBagDocumentLocation == null) {
				throw ThrowException("PropertyBag with document location is null", 0x80070057);
			}
			// read the PropertyBag format ID
			int lPropBagFormat = pBagDocumentLocation.ReadAsInt("PTC_PBAGFORMAT");
			// Only property bags whose PTC_PBAGFORMAT is 4000 are accepted, the same value
			// GetDocumentLocationFormatID reports.
			if (4000 != lPropBagFormat) {
				throw ThrowException("Error in PTCustomFileAccessorWrapper.AttachToDocument: the PropertyBag is not in the File format.", 0x80044006);
			}
			// get file name
			String newFile = pBagDocumentLocation.ReadAsString("PTC_FILE");
			// A name made only of whitespace counts as missing; for example "   " trims to length
			// 0 and is rejected.
			if ((null == newFile) || (0 == newFile.trim().length())) {
				throw ThrowException("Error in PTCustomFileAccessorWrapper.AttachToDocument: the file name was not supplied.", 0x80044006);
			}
			XPFile newInputFile = new XPFile(newFile);
			if (!newInputFile.Exists()) {
				throw ThrowException("Error in PTCustomFileAccessorWrapper.AttachToDocument: input file " + newFile + " does not exist.", 0x80044006);
			}
			// if the accessor can extract text, attempt to create the
			// IPTTempfile
			IPTTempfile newExtractedText = null;
			XPFile newExtractedTextAsXPFile = null;
			try {
				// When the accessor does not extract text, both newExtractedText and its XPFile
				// stay null, and AttachToFile receives a null output file.
				if (_accessor.CanExtractTextContent()) {
					newExtractedText = PortalObjectsFactory.CreateTempfile();
					if (null == newExtractedText) {
						throw ThrowException("Error in PTCustomFileAccessorWrapper.AttachToDocument: unable to create tempfile for extracted text.", 0x80004005);
					}
					newExtractedTextAsXPFile = new XPFile(newExtractedText.GetFullPath());
				}
				if (null != newExtractedText) {
					logger.Debug("Calling AttachToFile() on external accessor: " + _accessor.GetAccessorName() + ", input file: " + newFile + ", output file: " + newExtractedText.GetFullPath());
				} else {
					logger.Debug("Calling AttachToFile() on external accessor: " + _accessor.GetAccessorName() + ", input file: " + newFile + ", no output file");
				}
				// The accessor receives the input file together with the output path it is to
				// write extracted text to.
				_accessor.AttachToFile(newInputFile, newExtractedTextAsXPFile);
				logger.Debug("AttachToFile() returned");
			} catch (Exception e) {
				// Only the failure's text is kept. The partially written output file is removed
				// below, and the new tempfile is never stored in _extractedText.
				XPException xpExc = XPException.GetInstance(e);
				_parseException = XPException.ExceptionToString(xpExc);
				if ((null != newExtractedTextAsXPFile) && (newExtractedTextAsXPFile.Exists())) {
					newExtractedTextAsXPFile.Delete();
				}
				logger.Warn("External accessor " + _accessor.GetAccessorName()
						+ ", parsing file: " + newFile
						+ " threw the following exception in AttachToFile(): "
						+ XPException.ExceptionToString(e));
				// the saved exception is reported by later calls on this
				// wrapper

				throw xpExc;
			}
			// Fields are committed only after AttachToFile returns, so a failure anywhere above
			// leaves _currentFile null.
			_currentFile = newFile;
			_extractedText = newExtractedText;
		} catch (Exception exc) {
			// Every failure, including those thrown above, is logged and rethrown with the method
			// name and arguments added by Global.DescribeFuncForError.
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".AttachToDocument",
							"pBagDocumentLocation", pBagDocumentLocation,
							"pSession", pSession });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public Object[][] GetFields() {
		try {
			// The parse-failure check comes before the attach check because a failed attach also
			// leaves _currentFile null; this order reports the real cause.
			if (null != _parseException) {
				throw ThrowException("Previous call to AttachToFile failed with this exception: " + _parseException, 0x80004005);
			}
			if (null == _currentFile) {
				throw ThrowException("Accessor is not attached to a document", 0x80044003);
			}
			IXPDictionary attributes = null;
			try {
				logger.Debug("Calling GetDocumentFields() on external accessor: " + _accessor.GetAccessorName() + ", input file: " + _currentFile);
				// If this call throws, the error is logged and an empty table is used instead, so
				// the result still holds the name row.
				attributes = _accessor.GetDocumentFields();
				logger.Debug("GetDocumentFields() returned");
			} catch (Exception e) {
				logger.Warn("External accessor "
						+ _accessor.GetAccessorName()
						+ ", parsing input file: "
						+ _currentFile
						+ " threw the following exception in GetDocumentFields(): "
						+ XPException.ExceptionToString(e));
			
			// not fatal: continue without any document attributes
				attributes = new XPHashtable();
			}
			// Row 0 is reserved for the accessor name, so there is one row per attribute plus one;
			// for example, 3 attributes give 4 rows. A null dictionary yields just the name row.
			int arrayDimension = 1;
			if (null != attributes) {
				arrayDimension += attributes.GetSize();
			}
			Object[][] result = new Object[arrayDimension][2];
			// there is one special one
			result[0][0] = "Lansadex Document Format";
			result[0][1] = _accessor.GetAccessorName();
			if (null != attributes) {
				IXPDictionaryEnumerator enumerator = attributes.GetEnumerator();
				int offset = 1;
				// Entries are copied in enumerator order into rows 1 onward. Any null, non-String
				// or empty key, or any null value, aborts the whole call instead of skipping that
				// entry.
				while (enumerator.MoveNext()) {
					IXPDictionaryEntry attribute = enumerator.GetCurrentDictionaryEntry();
					Object oKey = attribute.GetKey();
					Object oValue = attribute.GetValue();
					if (null == oKey) {
						throw ThrowException("External accessor returned null as an attribute key.", 0x80004005);
					}
					if (!(oKey instanceof String)) {
						throw ThrowException("External accessor returned an attribute key that was not a String.  Keys must be Strings.", 0x80004005);
					}
					String key = (String) oKey;
					if (0 == key.length()) {
						throw ThrowException("External accessor returned a zero-length attribute key.", 0x80004005);
					}
					if (null == oValue) {
						throw ThrowException("External accessor returned null as an attribute value.", 0x80004005);
					}
					result[offset][0] = key;
					result[offset][1] = oValue;
					offset++;
				}
			}
			return result;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".GetFields" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetDocumentImageUUID() {
		try {
			// Returns the accessor's icon GUID after the same format check used during validation,
			// so a malformed value throws here as well.
			String guid = _accessor.GetAccessorIconGUID();
			CheckGUID(guid);
			return guid;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".GetDocumentImageUUID" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetURLInfo() {
		return "";
	}

	public String GetFileExtension() {
		try {
			if (null != _parseException) {
				throw ThrowException("Previous call to AttachToFile failed with this exception: " + _parseException, 0x80004005);
			}
			if (null == _currentFile) {
				throw ThrowException("Accessor is not attached to a document", 0x80044003);
			}
			// The extension comes from the attached file's path, not from the accessor, and a null
			// result becomes the empty string.
			String sourceExt = ProviderUtilities.GetExtension(_currentFile);
			if (null == sourceExt) {
				sourceExt = "";
			}
			return sourceExt;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".GetFileExtension" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public void WriteIndexingFile(String sFullFilePath) {
		try {
			if (null != _parseException) {
				throw ThrowException("Previous call to AttachToFile failed with this exception: " + _parseException, 0x80004005);
			}
			if (null == _currentFile) {
				throw ThrowException("Accessor is not attached to a document", 0x80044003);
			}
			// For accessors that cannot extract text, the original file is copied as the indexing
			// file. This path consumes no tempfile, so it can be repeated.
			if (!_accessor.CanExtractTextContent()) {
				logger.Debug("External accessor does not extract text content, so copying original file: " + _currentFile + " to provider's requested location: " + sFullFilePath);
				ProviderUtilities.CopyFile(_currentFile, sFullFilePath,	MAX_COPY_ATTEMPTS);
				return;
			}
			// A null tempfile after a text-capable attach means an earlier call already consumed
			// it, so a second write is refused.
			if (null == _extractedText) {
				throw ThrowException("Error in PTCustomFileAccessorWrapper.WriteIndexingFile: indexing file corresponding to " + _currentFile + " has already been written; it may not be written again.", 0x80004005);
			}
			XPFile extractedTextAsXPFile = new XPFile(_extractedText.GetFullPath());
			try {
				logger.Debug("Calling WriteTextContent() on external accessor: " + _accessor.GetAccessorName() + ", input file: " + _currentFile);
				_accessor.WriteTextContent();
				logger.Debug("WriteTextContent() returned");
			} catch (Exception e) {
				// on exception, we need to get rid of the file we just created.
				// if this delete fails, we'll leave the file around, but we
				// will still
				// prevent this wrapper from being used again.
				try {
					extractedTextAsXPFile.Delete();
				} catch (Exception e2) {
					// a failed delete is ignored
				}
				// Clearing _extractedText sends the check below to the empty-file branch.
				_extractedText = null;
				/*
				 * we're not going to throw here, because we are going to write
				 * an empty indexing file for the provider
				 */
				logger.Warn("External accessor " + _accessor.GetAccessorName()
						+ ", parsing input file: " + _currentFile
						+ " threw the following exception in WriteTextContent(): "
						+ XPException.ExceptionToString(e));
			}
			// Copies only when extraction succeeded and the accessor actually produced the file; a
			// missing output file also falls through to the empty file.
			if ((null != _extractedText) && extractedTextAsXPFile.Exists()) {
				logger.Debug("Copying external accessor's output file: " + _extractedText.GetFullPath() + " to provider's requested location: " + sFullFilePath);
				ProviderUtilities.CopyFile(_extractedText.GetFullPath(), sFullFilePath, MAX_COPY_ATTEMPTS);
				// on success, we release this tempfile.
				_extractedText.Delete(true);
			} else {
				/*
				 * we will just create an empty file - the only other options
				 * are a) throw an exception, or b) point to the original file -
				 * we decided that it was better to not engage in either, at the
				 * pain of returning an empty file
				 */
				logger.Debug("External accessor extracted no text content.  Creating an empty file at provider's requested location: "	+ sFullFilePath);
				// An empty file is created so the provider always finds a file at the requested
				// path.
				new XPFile(sFullFilePath).CreateText();
			}
			/*
			 * whether or not the copy to the requested location succeeded, we
			 * still void the extracted text, so this function cannot be called
			 * a second time
			 */
			_extractedText = null;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".WriteIndexingFile",
							"sFullFilePath", sFullFilePath });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String DocumentSummary() {
		try {
			if (null != _parseException) {
				throw ThrowException("Previous call to AttachToFile failed with this exception: " + _parseException, 0x80004005);
			}
			if (null == _currentFile) {
				throw ThrowException("Accessor is not attached to a document", 0x80044003);
			}
			// Accessors that cannot summarize return the empty string without being called. An
			// exception or null from GetDocumentSummary also becomes empty, so only the attach
			// checks throw.
			if (!_accessor.CanSummarizeDocument()) {
				return "";
			}
			String summary = null;
			try {
				logger.Debug("Calling GetDocumentSummary() on external accessor: " + _accessor.GetAccessorName() + ", input file: " + _currentFile);
				summary = _accessor.GetDocumentSummary();
				logger.Debug("GetDocumentSummary() returned");
			} catch (Exception e) {
				logger.Warn("External accessor " + _accessor.GetAccessorName() + ", parsing input file: " + _currentFile
						+ " threw the following exception in GetDocumentSummary(): "
						+ XPException.ExceptionToString(e));
				summary = "";
			}
			if (null == summary) {
				summary = "";
			}
			return summary;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".DocumentSummary" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetSuggestedCardName() {
		try {
			if (null != _parseException) {
				throw ThrowException("Previous call to AttachToFile failed with this exception: " + _parseException, 0x80004005);
			}
			if (null == _currentFile) {
				throw ThrowException("Accessor is not attached to a document", 0x80044003);
			}
			// Starts as the empty string, so a name is returned as empty when the accessor cannot
			// suggest one, throws, or returns null.
			String name = "";
			if (_accessor.CanSuggestCardName()) {
				try {
					logger.Debug("Calling GetSuggestedCardName() on external accessor: " + _accessor.GetAccessorName()
							+ ", input file: " + _currentFile);
					name = _accessor.GetSuggestedCardName();
					logger.Debug("GetSuggestedCardName() returned");
				} catch (Exception e) {
					logger.Warn("External accessor " + _accessor.GetAccessorName() + ", parsing input file: "
						+ _currentFile+ " threw the following exception in GetSuggestedCardName(): "
						+ XPException.ExceptionToString(e));
					name = "";
				}
				if (null == name) {
					name = "";
				}
			}
			return name;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".GetSuggestedCardName" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetName() {
		try {
			String accessorName = _accessor.GetAccessorName();
			// A null name becomes the empty string here, whereas CheckCustomAccessor rejects it.
			if (null == accessorName) {
				accessorName = "";
			}
			return accessorName;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".GetName" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetDescription() {
		try {
			String accessorDesc = _accessor.GetAccessorDescription();
			if (null == accessorDesc) {
				accessorDesc = "";
			}
			return accessorDesc;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".GetDescription" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetAccessorCLSID() {
		try {
			// Returns the accessor GUID only if it passes CheckGUID; a malformed value throws.
			String guid = _accessor.GetAccessorGUID();
			CheckGUID(guid);
			return guid;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,new Object[] { ".GetAccessorCLSID" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public int QueryCapability(int capability) {
		try {
			// IDs 0, 1 and 2 ask whether the accessor can summarize, extract text, or suggest a
			// card name, answering 1 when supported and 0 otherwise. Any ID outside 0..2 throws.
			if ((0 > capability) || (2 < capability)) {
				throw ThrowException("Error in PTCustomFileAccessorWrapper.QueryCapability: invalid capability ID " + capability, 0x80044006);
			}
			int val = 0;
			switch (capability) {
			case 0:
				if (_accessor.CanSummarizeDocument()) {
					val = 1;
				}
				break;
			case 1:
				if (_accessor.CanExtractTextContent()) {
					val = 1;
				}
				break;
			case 2:
				if (_accessor.CanSuggestCardName()) {
					val = 1;
				}
				break;
			default:
				val = 0;
				break;
			}
			return val;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".QueryCapability",
							"capability",
							new Integer(capability) });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/**
	 * Two empty rows shared by GetCommonFields and GetSuggestedDocumentTypeMapEntries; every call
	 * returns this same array instance.
	 */
	private static final Object[][] EMPTY_2D_OBJECT_ARRAY = { new Object[0], new Object[0] };

	public Object[][] GetCommonFields() {
		try {
			return EMPTY_2D_OBJECT_ARRAY;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".GetCommonFields" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	public String GetImageUUID() {
		try {
			String guid = _accessor.GetAccessorIconGUID();
			CheckGUID(guid);
			return guid;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".GetImageUUID" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	/* returns the Format ID */
	public int GetDocumentLocationFormatID() {
		// Must match the 4000 format ID that AttachToDocument requires in PTC_PBAGFORMAT.
		return 4000;
	}

	public Object[][] GetSuggestedDocumentTypeMapEntries() {
		try {
			return EMPTY_2D_OBJECT_ARRAY;
		} catch (Exception exc) {
			String message = Global.DescribeFuncForError(exc,
					new Object[] { ".GetSuggestedDocumentTypeMapEntries" });
			logger.Warn(exc, message);
			throw XPException.GetInstance(message, exc);
		}
	}

	// verifies that a GUID has the form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}
	public static void CheckGUID(String guid) {
		try {
			final String HELP_MESSAGE = "  GUIDs must be of the form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}, where each X represents a hexadecimal digit, 0-9 or A-F.";
			if (null == guid) {
				throw new XPException(
						"External accessor returned a null GUID." + HELP_MESSAGE);
			}
			// The template's length, 38, fixes the expected length: 32 hex digits, 4 hyphens and 2
			// braces.
			final int GUID_LENGTH = "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}"
					.length();
			if (GUID_LENGTH != guid.length()) {
				throw new XPException(
						"External accessor returned an invalid GUID." + HELP_MESSAGE);
			}
			if ((XPStringUtility.CharAt(guid, 0) != '{') || (XPStringUtility.CharAt(guid, GUID_LENGTH - 1) != '}')) {
				throw new XPException(
						"External accessor returned an invalid GUID." + HELP_MESSAGE);
			}
			char c;
			// Scans the characters between the braces. Indices 9, 14, 19 and 24 must be hyphens,
			// which gives digit groups of 8, 4, 4, 4 and 12. Both uppercase and lowercase hex
			// digits pass.
			for (int j = 1; j <= GUID_LENGTH - 2; j++) {
				c = XPStringUtility.CharAt(guid, j);
				// Check for 4 locations, respectively, within the hex string
				// for
				// hyphen, else check for hex value
				if ((j == 9) || (j == 14) || (j == 19) || (j == 24)) {
					if (c != '-') {
						throw new XPException("External accessor returned an invalid GUID." + HELP_MESSAGE);
					}
				} else if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'F')) && ((c < 'a') || (c > 'f'))) {
					throw new XPException("External accessor returned an invalid GUID." + HELP_MESSAGE);
				}
			}
		} catch (Exception e) {
			// Every failure, including the XPExceptions built above, leaves through
			// XPException.GetInstance.
			throw XPException.GetInstance(e);
		}
	}
}
