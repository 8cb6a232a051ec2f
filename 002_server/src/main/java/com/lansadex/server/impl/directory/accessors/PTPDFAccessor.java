package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.internationalization.XPTimeZone;
import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPIllegalArgumentException;
import com.lansadex.openkernel.search.OpenSearchFileProperty;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * 
 * The PTPDFAccessor makes a connection to a PDF file and collects the various properties of the file.
 * The PDF document information dictionary is a standard that specifies the property names for PDF files.
 * Lansadex refers to each of these properties as a field and matches this property name with a field 
 * in the configuration card of a PDF document. For example, the "Title" property has a corresponding 
 * field in the configuration card named "Title". The field is populated with the metadata that holds 
 * the value of title for the document in the PDF file.
 * For the purpose of the document information dictionary, a date field always conforms to the format
 * D:Year+Month+Date+Hour+Minute+Seconds+TZRelation+TZHour+"'"+TZMinute+"'". For example, the 
 * document information dictionary's date field has a value that looks like D:19980109140900-08'00'.
 * 
 */
public class PTPDFAccessor extends PTFileAccessorBase implements IPTAccessor
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory,
			PTPDFAccessor.class);
	public static final String PTPDFACCESSOR_CLSID    = "{64FED895-D031-11D2-8909-006008168DE5}";
	public static final String CLSID_PDF_IMAGE        = "{DAA2F4D1-D037-11D2-8909-006008168DE5}";

	private static final int INT_AS_STR_MAX_LEN = 32;

	/** Leading digits of a year written as "19" followed by a three-digit count, e.g. "19101" for 2001 */
	private static final String DATE_Y2K_LEADER = "191";

	private String m_sSuggestedCardName = null;

	// Document field values
	private Object[][] m_arrFieldValues = null;

	/**
	 * Reads property information from the PDF file and stores it in 
	 * private object variables.
	 * 
	 * @return boolean. Returns true to indicate no errors occurred.
	 */
	protected boolean CheckDocumentValidity()
	{
		// Read field values from file
		if (!ReadPDFFieldsFromDoc())
		{
			// Failure is reported by throwing, so this method never returns false.
			throw ThrowException("Error in PTPDFAccessor.AttachToDocument, field values could not be retrieved.",
					0x80004005);
		}

		return true;
	}

	/**
	 * Returns an array of properties and their respective values for the PDF file that the Accessor is 
	 * currently attached.
	 * 
	 * @return Object[][] contains the name and value of each property of the PDF file.
	 *
	 * @throws XPException if Accessor is not currently attached to a PDF file or an error occurred
	 * retrieving the properties.
	 */
	public Object[][] GetFields()
	{
		try
		{
			// Make sure we are attached
			if (!m_bAttached)
			{
				throw ThrowException("PTPDFAccessor is not attached to a document", 0x80044003);
			}

			// This returns the stored array itself, not a copy, so changes made by a caller show
			// up in later calls.
			return m_arrFieldValues;

		}
		catch (Exception ex)
		{
			// Log error and throw RuntimeException with additional information.
			String message = Global.DescribeFuncForError(ex, new Object[]
			{ "PTPDFAccessor.GetFields" });
			// Every failure, including the not-attached case thrown above, is logged and rethrown
			// as an XPException naming this method.
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}

	}

	/**
	 * Returns the ID string for PDF file's document image.
	 * The id string is {DAA2F4D1-D037-11D2-8909-006008168DE5}.
	 * 
	 * @return String representing the document image ID.
	 */
	public String GetDocumentImageUUID()
	{
		try
		{
			// Make sure we are attached
			if (!m_bAttached)
				throw ThrowException("PTPDFAccessor is not attached to a document", 0x80044003);

			return CLSID_PDF_IMAGE;
		}
		catch (Exception ex)
		{
			// Log error and throw RuntimeException with additional information.
			String message = Global.DescribeFuncForError(ex, new Object[]
			{ "PTPDFAccessor.GetDocumentImageUUID" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Returns the suggested object name for the configuration card.
	 * This is the title extracted from the document; if no title was extracted,
	 * the base class behavior is used.
	 * This can be used to set the document name when creating the configuration card.
	 * 
	 * @return String representing the card name.
	 */
	public String GetSuggestedCardName()
	{
		try
		{
			// If suggested name is not set, use default behavior.
			if (null == m_sSuggestedCardName)
			{
				// A value here is set only by a non-null Title property; otherwise the base class
				// decides.
				return super.GetSuggestedCardName();
			}
			else
			{
				logger.Debug("Returning suggested card name '{0}' based on extracted document property. ",
						m_sSuggestedCardName);
				return m_sSuggestedCardName;
			}
		}
		catch (Exception ex)
		{
			// Log error and throw RuntimeException with additional information.
			String message = Global.DescribeFuncForError(ex, new Object[]
			{ "PTPDFAccessor.GetSuggestedCardName" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Returns the name of this PDF Accessor instance so that it can be identified
	 * in diagnostic and error messages.
	 *
	 * @return String representing name of accessor. The String is <b>"Adobe PDF Accessor" </b>.
	 *
	 */
	public String GetName()
	{
		return "Adobe PDF Accessor";
	}

	/**
	 * Describes the general purpose of the PDF Accessor.
	 * 
	 * @return String of accessor.
	 */
	public String GetDescription()
	{
		return "The Adobe PDF Accessor enables Lansadex to incorporate information stored in files stored in the PDF format.";
	}

	/**
	 * Returns the CLSID of the accessor.
	 * The accessor CLSID is {64FED895-D031-11D2-8909-006008168DE5}.
	 * 
	 * @returns Represents the accessors CLSID in unregistry string format
	 * 
	 */
	public String GetAccessorCLSID()
	{
		return PTPDFACCESSOR_CLSID;
	}

	/**
	 * Table representing the properties of a PDF file. For example, the Keywords property stores
	 * the keywords associated with the PDF file.
	 */
	protected final static Object[][] PDF_COMMON_FIELDS =
	{
			// Names
			{ "Lansadex Document Format", "Version", "Author", "Creator", "Producer", "Creation Date",
					"Modified Date", "Title", "Subject", "Keywords" },
			// Descriptions
			{
					"The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes)",
					"The version of PDF in which this document is encoded",
					"The author of the document",
					"The name of the software used to create the document, e.g. PageMaker 6.0",
					"The name of the software used to produce the file, e.g. Acrobat Distiller 3.0 for Macintosh",
					"The date on which the document was created",
					"The date on which the document was last modified", "The title of the document",
					"The subject of the document", "The keywords stored with the document" }
	};

	/**
	 * Returns an array representing the properties of a PDF file. For example, the Keywords property stores
	 * the keywords associated with the PDF file. The first row of the array holds the property names
	 * and the second row holds the corresponding property descriptions.
	 * 
	 * @return Object[][] with the property names and descriptions.
	 */
	public Object[][] GetCommonFields()
	{
		try
		{
			// The names in row 0 and the descriptions in row 1 pair by column, and the names must
			// match the keys produced by mapPropertyKey.
			return PDF_COMMON_FIELDS;
		}
		catch (Exception ex)
		{
			// Log and throw.
			String message = Global.DescribeFuncForError(ex, new Object[]
			{ "PTPDFAccessor.GetCommonFields" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Returns the ID string that defines the icon in Lansadex to use for the metadata card that's 
	 * automatically generated for PDF files.
	 * 
	 * @return String representing the CLSID of the icon to use for the file (<i>{64FED895-D031-11D2-8909-006008168DE5}</i>).
	 *
	 */
	public String GetImageUUID()
	{
		return PTPDFACCESSOR_CLSID;
	}

	/**
	 * Suggested document type map entries for Adobe PDF documents.
	 */
	protected final static Object[][] PDF_DTM_ENTRIES =
	{
			{ new Integer(1000), new Integer(1001) },
			{ "application/pdf", "*.pdf" } };

	/**
	 * Returns an array of document types that are associated with the PDF Accessor.
	 *
	 * @return Object[][] representing document type name. The element contents are <b>application/pdf</b>.
	 * 
	 * @throws XPException if error occurred while retrieving the document types.
	 */
	public Object[][] GetSuggestedDocumentTypeMapEntries()
	{
		try
		{
			// The Integer values in row 0 and the strings in row 1 pair by column.
			return PDF_DTM_ENTRIES;
		}
		catch (Exception ex)
		{
			// Log and throw.
			String message = Global.DescribeFuncForError(ex, new Object[]
			{ "PTPDFAccessor.GetSuggestedDocumentTypeMapEntries" });
			logger.Warn(ex, message);
			throw XPException.GetInstance(message, ex);
		}
	}

	/**
	 * Extracts the document properties into the field value table.
	 * 
	 */
	private boolean ReadPDFFieldsFromDoc()
	{
		// Set up value holders.
		m_arrFieldValues = null;
		m_sSuggestedCardName = null;

		// Parse document and get field values.
		logger.Debug("Extracting properties from file {0}.", m_sFullFileName);
		// A null result aborts attachment, while an empty array yields a table holding only the
		// format row.
		OpenSearchFileProperty[] props = _extractor.GetProperties();
		if (props == null)
			throw this.ThrowException("PropertyExtractor unable to extract document metadata.", 0x80044301);
		logger.Debug("{0} properties extracted from file.", props.length);

		// Add all properties from the document.
		m_arrFieldValues = new Object[props.length + 1][2];
		logger.Debug("Setting document format type to PDF.");
		// Row 0 is always the format entry, so property i lands in row i + 1 and the table has
		// props.length + 1 rows.
		m_arrFieldValues[0][0] = "Lansadex Document Format";
		m_arrFieldValues[0][1] = "Adobe PDF file";
		for (int iRow = 1; iRow <= props.length; iRow++)
		{
			OpenSearchFileProperty prop = props[iRow - 1];

			// The key must be set first, because assignPropertyValue reads it from column 0 to
			// choose the date handling.
			mapPropertyKey(iRow, prop);
			logger.Debug("Mapped property extractor key '{0}' / '{1}' to property '{2}'.", XPConvert
					.ToString(prop.propId), prop.propName, m_arrFieldValues[iRow][0]);

			assignPropertyValue(iRow, m_arrFieldValues[iRow][0], prop);
			logger.Debug("Assigned value '{0}' for key '{1}'", m_arrFieldValues[iRow][1],
					m_arrFieldValues[iRow][0]);
		}

		return true;
	}

	private void mapPropertyKey(int row, OpenSearchFileProperty prop)
	{
		// A name from the extractor takes precedence over the id, so names outside
		// PDF_COMMON_FIELDS are stored as given.
		if (prop.propName != null)
		{
			// Property name was found
			m_arrFieldValues[row][0] = prop.propName;
		}
		else
		{
			// No property name found, do our best to map.
			switch (prop.propId)
			{
			// These names must match PDF_COMMON_FIELDS and the key checks in assignPropertyValue
			// exactly.
			case 4:
				m_arrFieldValues[row][0] = "Author";
				break;
			case 5:
				m_arrFieldValues[row][0] = "Subject";
				break;
			case 6:
				m_arrFieldValues[row][0] = "Title";
				break;
			case 2:
				m_arrFieldValues[row][0] = "Keywords";
				break;
			case 23:
				m_arrFieldValues[row][0] = "Creation Date";
				break;
			case 46:
				m_arrFieldValues[row][0] = "Modified Date";
				break;
			case 58:
				m_arrFieldValues[row][0] = "Version";
				break;
			case 38:
				m_arrFieldValues[row][0] = "Creator";
				break;
			case 40:
				m_arrFieldValues[row][0] = "Producer";
				break;
			default:
				// Unknown ids are stored under their number as a string, for example id 99 under
				// "99".
				m_arrFieldValues[row][0] = XPConvert.ToString(prop.propId);
				break;
			}
		}
	}

	/** Stores the value of a property, converting date strings to dates where possible */
	private void assignPropertyValue(int iRow, Object key, OpenSearchFileProperty prop)
	{
		String strKey = XPConvert.ToString(key);
		Object val = prop.propValue;

		if (val == null)
		{
			// A null value is stored as null in the table.
			logger.Debug("Got null value for key '{0}'.", strKey);
		}
		else if (strKey.equals("Title"))
		{
			// Use the title as the suggested card name.
			logger.Debug("Found title property, setting suggested card name to '{0}'.", prop.propValue);
			// The title is stored as text and never tried as a date. If several Title properties
			// arrive, the last one sets the card name.
			m_sSuggestedCardName = prop.propValue;
		}
		else if (strKey.equals("Creation Date") || strKey.equals("Modified Date"))
		{
			// Do standard conversion only for date values.
			logger.Debug("Processing extracted string '{0}' as a date for {1} property.", prop.propValue,
					strKey);
			val = convertStringToDate(prop.propValue);

			// If to convert date fails, use string
			if (val == null)
			{
				logger.Warn("Unable to parse date.  Defaulting property value to extracted string {0}.",
						prop.propValue);
				val = prop.propValue;
			}
		}
		else
		{
			// Otherwise try to convert the string to a date as well
			val = convertStringToDate(prop.propValue);
			// Keys other than Title and the two date keys also go through date parsing, so a
			// Subject of "19980109" is stored as a date rather than as text.
			if (val == null)
			{
				// Default to string.
				val = prop.propValue;
				logger.Debug("Treating extracted string '{0}' as a String property for key '{1}.",
						prop.propValue, strKey);
			}
			else
			{
				// Otherwise this was a date.
				logger.Debug("Converted extracted string '{0}' to date '{1}' for key '{2}'.", prop.propValue,
						val, strKey);
			}
		}
		m_arrFieldValues[iRow][1] = val;
	}

	// Converts a PDF date string (D:YYYYMMDDHHmmSSOHH'mm') or a standard date string
	// to a date; returns null if the string cannot be parsed.
	private XPDateTime convertStringToDate(String val)
	{
		// Too short to be a date
		if (val.length() < 4)
		{
			// Callers pass only non-null values. Under 4 characters there is no room for a year,
			// so such strings are never dates, not even in the fallback format.
			return null;
		}

		String sPDFDate = val;
		logger.Debug("In PTPDFAccessor::convertStringToDate, sPDFDate is '" + sPDFDate + "'");

		// Assume this is a PDF-formatted date for now...
		boolean bIsPDFDate = true;

		// Trim string (in case of leading/trailing whitespace)
		sPDFDate = sPDFDate.trim();

		// If we're PDF-formatted, check for leading 'D:'
		if (sPDFDate.length() >= 2 && sPDFDate.charAt(0) == 'D' && sPDFDate.charAt(1) == ':')
		{
			// Skip leading two characters
			sPDFDate = sPDFDate.substring(2);
		}

		// Look for a year written as "19" followed by a three-digit count, e.g. "19101" for 2001
		if (5 <= sPDFDate.length() && sPDFDate.substring(0, 3).equals(DATE_Y2K_LEADER)
				&& isDigit(sPDFDate.charAt(3)) && isDigit(sPDFDate.charAt(4)))
		{
			// Only reached when the first three characters are "191", so the value read is 191 and
			// subtracting 171 gives 20. For example, "19101..." becomes "2001...", which keeps
			// every later field at its usual offset.
			int iCentury = 0;
			iCentury = XPConvert.ToInteger((sPDFDate.substring(0, 3)));

			if (191 <= iCentury && 291 >= iCentury)
			{
				// Map '191' to '20', '192' to '21', and so forth
				iCentury -= 171;

				// Leading two digits of the year, e.g. "20"
				String century = XPConvert.ToString(iCentury);

				// Ok, restore leading two digits (not leading three digits) and get the rest...
				sPDFDate = century + sPDFDate.substring(3);
			}
		}

		// Count the leading digits (at most 14)
		int iNumDigits = 0;
		// Counting stops at 14, so in "20010203040506Z" the count is 14 and index 14 holds the
		// zone character. A longer run of digits still counts as 14.
		while (iNumDigits < 14 && iNumDigits < sPDFDate.length() && isDigit(sPDFDate.charAt(iNumDigits)))
		{
			iNumDigits++;
		}

		// Ensure that we've found ONLY an even number of digits
		// (YYYY, YYYYMM, YYYYMMDD, YYYYMMDDHH, YYYYMMDDHHMM, or YYYYMMDDHHMMSS)
		if ((4 != iNumDigits) && (6 != iNumDigits) && (8 != iNumDigits) && (10 != iNumDigits)
				&& (12 != iNumDigits) && (14 != iNumDigits))
		{
			// Any other count, such as 3 or 5, cannot be split into a four-digit year and whole
			// two-digit fields.
			bIsPDFDate = false;
		}

		// A string of up to 14 characters must consist of digits only
		if ((14 >= sPDFDate.length()) && (iNumDigits != sPDFDate.length()))
		{
			// "200101" passes because its length equals its digit count, while "2001x" fails.
			// Strings longer than 14 characters are left to the zone checks below.
			bIsPDFDate = false;
		}

		// Process the time zone information (if it's present...)
		int iHoursOffset = 0;
		int iMinOffset = 0;
		boolean bOffsetIncluded = false;

		// Don't bother if we already know it's not a PDF Date
		if (bIsPDFDate && 14 < sPDFDate.length())
		{
			// The zone character is always read at index 14. A 15-character string such as
			// "20010203040506Z" enters this block and keeps a zero offset.
			bOffsetIncluded = true;
			boolean bOffsetNotZero = true;
			boolean bOffsetPositive = true;

			// Get the character that defines the offset... "Z" indicates zero
			char chOffset = sPDFDate.charAt(14);

			if ((chOffset == 'Z'))
			{
				// Zero offset
				bOffsetNotZero = false;
			}
			else if (chOffset == '-')
			{
				// Negative offset
				bOffsetPositive = false;
			}
			else if (chOffset != '+')
			{
				// Has to be +, -, or Z
				bIsPDFDate = false;
			}

			// With Z, the 18- and 21-character tails are accepted and their digits checked, but no
			// offset is taken from them, so "Z05'00'" still means zero offset.
			if (bIsPDFDate && !bOffsetNotZero
					&& ((15 != sPDFDate.length()) && (18 != sPDFDate.length()) && (21 != sPDFDate.length())))
			{
				bIsPDFDate = false;
			}
			else if (bIsPDFDate && bOffsetNotZero && (18 != sPDFDate.length()) && (21 != sPDFDate.length()))
			{
				// With + or -, only the HH' form (length 18) and the HH'mm' form (length 21) pass;
				// lengths 16, 17, 19 and 20 fail.
				bIsPDFDate = false;
			}

			// This will ALWAYS be <= 2 digits since it's an hours offset
			if (bIsPDFDate && (18 <= sPDFDate.length()))
			{
				if (!isDigit(sPDFDate.charAt(15)) || !isDigit(sPDFDate.charAt(16))
						|| ('\'' != sPDFDate.charAt(17)))
				{
					bIsPDFDate = false;
				}

				if (bIsPDFDate && bOffsetNotZero)
				{
					String sHoursOffset = sPDFDate.substring(15, 17);
					iHoursOffset = XPConvert.ToInteger(sHoursOffset);

					if (!bOffsetPositive)
					{
						// Negative offset
						iHoursOffset = -iHoursOffset;
					}
				}
			}

			// This will ALWAYS be 2 digits since it's a minutes offset
			if (bIsPDFDate && (21 == sPDFDate.length()))
			{
				if (!isDigit(sPDFDate.charAt(18)) || !isDigit(sPDFDate.charAt(19))
						|| ('\'' != sPDFDate.charAt(20)))
				{
					bIsPDFDate = false;
				}

				if (bIsPDFDate && bOffsetNotZero)
				{
					String sMinOffset = sPDFDate.substring(18, 20);
					iMinOffset = XPConvert.ToInteger(sMinOffset);

					// Both parts carry the sign, so "-08'30'" gives -8 hours and -30 minutes,
					// which is -510 minutes in total.
					if (!bOffsetPositive)
					{
						// Negative offset
						iMinOffset = -iMinOffset;
					}
				}
			}
		}

		XPDateTime theDate = null;
		if (bIsPDFDate)
		{
			// Extract date elements (defaulting to 0)
			int iYear = 0;
			// Missing fields stay 0, so "1998" reaches XPCalendar as year 1998, month 0 and day 0.
			if (iNumDigits >= 4)
			{
				iYear = XPConvert.ToInteger((sPDFDate.substring(0, 4)));
			}
			int iMon = 0;
			if (iNumDigits >= 6)
			{
				iMon = XPConvert.ToInteger(sPDFDate.substring(4, 6));
			}
			int iDay = 0;
			if (iNumDigits >= 8)
			{
				iDay = XPConvert.ToInteger(sPDFDate.substring(6, 8));
			}
			int iHour = 0;
			if (iNumDigits >= 10)
			{
				iHour = XPConvert.ToInteger(sPDFDate.substring(8, 10));

			}
			int iMin = 0;
			if (iNumDigits >= 12)
			{
				iMin = XPConvert.ToInteger(sPDFDate.substring(10, 12));

			}
			int iSec = 0;
			if (iNumDigits >= 14)
			{
				iSec = XPConvert.ToInteger(sPDFDate.substring(12, 14));

			}

			// Create the date
			XPCalendar cal = null;
			logger.Debug("In PTPDFAccessor::convertStringToDate, calling XPCalendar.GetInstance with arguments: "
					+ iYear + ", " + iMon + ", " + iDay + ", " + iHour + ", " + iMin + ", " + iSec);
			try
			{
				// If XPCalendar rejects the elements, the whole string yields null; the
				// standard-format fallback below is not tried.
				cal = XPCalendar.GetInstance(iYear, iMon, iDay, iHour, iMin, iSec);
			}
			catch (XPIllegalArgumentException e)
			{
				// Invalid date elements, for example month set to 15
				return null;
			}

			// A zero offset, from Z, +00'00' or no zone part, sets no zone on the calendar.
			if (iHoursOffset != 0 || iMinOffset != 0)
			{
				// For "D:19980109140900-08'00'" this is (-8*60+0)*60*1000 = -28,800,000 ms. The
				// product is formed in int before widening, and two-digit fields keep it below
				// about 363,000,000.
				long offSet = (iHoursOffset * 60 + iMinOffset) * 60 * 1000;
				String[] timeZones = XPTimeZone.GetAvailableTimeZoneNames(offSet);
				XPTimeZone timeZone = null;
				if (timeZones.length > 0)
				{
					// The first name returned for this offset is used.
					String tzID = timeZones[0];
					timeZone = XPTimeZone.GetTimeZone(tzID);
				}
				cal.SetTimeZone(timeZone);
			}

			theDate = cal.GetTime();

		}
		else
		{
			// Not a PDF date; parse it in the standard date format
			XPDateFormat format = XPDateFormat.GetDateInstance(0);
			try
			{
				// This parses the trimmed string with any leading "D:" removed, not the raw value.
				// A failure returns null, so the caller keeps the text.
				theDate = format.Parse(sPDFDate);
			}
			catch (XPException e)
			{
				return null;
			}
		}
		return theDate;
	}

	/**
	 * Only ASCII 0-9 count, unlike Character.isDigit, so other Unicode digits never reach
	 * XPConvert.ToInteger.
	 */
	private boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}
}
