/*
 * Reads the metadata of Office files through the property extractor inherited from the base class
 * and turns it into a two-column table that holds a field name and its value.
 * ReadOfficeFieldsFromDoc clears the previous state and fills row 0 with a document format chosen
 * from the file extension. It then fills one row per extracted property, naming each row with
 * mapPropertyKey and then storing the value with assignPropertyValue, which also remembers the
 * title as the suggested card name. GetFields and GetDocumentImageUUID read that table only once
 * m_bAttached is set, and GetDocumentImageUUID turns the row 0 format into one of the image class
 * IDs. Static tables describe the common fields and the patterns suggested for the document type
 * map.
 */
package com.lansadex.server.impl.directory.accessors;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.search.OpenSearchFileProperty;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessor;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTOfficeAccessor  extends PTFileAccessorBase
  implements IPTAccessor
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTOfficeAccessor.class);
  /**
   * The methods below return string literals equal to these constants rather than the constants
   * themselves, so editing a value here does not change what GetAccessorCLSID, GetImageUUID or
   * GetDocumentImageUUID return. CLSID_UNKNOWN_IMAGE and CLSID_UNKNOWN_STORAGE hold the same
   * value.
   */
  public static final String PTOFFICEACCESSOR_CLSID = "{4A013C03-6394-11D2-88C2-006008168DE5}";
  public static final String CLSID_WORD_IMAGE = "{0C35DD71-6453-11D2-88C3-006008168DE5}";
  public static final String CLSID_EXCEL_IMAGE = "{0C35DD72-6453-11D2-88C3-006008168DE5}";
  public static final String CLSID_PPT_IMAGE = "{0C35DD73-6453-11D2-88C3-006008168DE5}";
  public static final String CLSID_UNKNOWN_IMAGE = "{0C35DD74-6453-11D2-88C3-006008168DE5}";
  public static final String CLSID_UNKNOWN_STORAGE = "{0C35DD74-6453-11D2-88C3-006008168DE5}";

  /**
   * Set only by assignPropertyValue when a non-null Title value is read, and reset to null at the
   * start of each read. While it is null, GetSuggestedCardName falls back to the base class.
   */
  private String m_sSuggestedCardName = null;

  /**
   * Row 0 holds "Lansadex Document Format" and the format string, and rows 1..n hold the extracted
   * properties in extractor order. Column 0 is the field name and column 1 is the value. The table
   * is null until a read succeeds.
   */
  private Object[][] m_arrFieldValues = (Object[][])null;

  /**
   * Overrides the base validity check by loading the field table. Any exception from the read
   * passes through unchanged, and the ThrowException branch is reached only if the read returns
   * false.
   */
  @Override
protected boolean CheckDocumentValidity()
  {
    if (!ReadOfficeFieldsFromDoc()) {
      throw ThrowException("Error in PTOfficeAccessor.AttachToDocument, field values could not be retrieved.", -2147467259);
    }

    return true;
  }

  /**
   * Returns the live table, not a copy, so a caller that changes it changes what later calls see.
   */
  public Object[][] GetFields() {
    try {
      if (!m_bAttached)
      {
        throw ThrowException("PTOfficeAccessor is not attached to a document", -2147205117);
      }

      return m_arrFieldValues;
    } catch (Exception ex) {
      String desc = Global.DescribeFuncForError(ex, new Object[] { "PTOfficeAccessor.GetFields" });
      logger.Warn(ex, desc);

      throw XPException.GetInstance(desc, ex);
    }
  }

  /**
   * Maps the row 0 format to an image ID using exact, case-sensitive matches against the strings
   * that ReadOfficeFieldsFromDoc writes. For example, "budget.XLSX" gives "Microsoft Excel" and so
   * the Excel image ID. A file with no extension gets "Microsoft Office" and falls through to the
   * unknown image ID.
   */
  public String GetDocumentImageUUID() {
    try {
      if (!m_bAttached)
      {
        throw ThrowException("PTOfficeAccessor is not attached to a document", -2147205117);
      }

      // The value is cast to String, so this depends on row 0 holding a format string, which the
      // read always writes before it fills any property row.
      String sPTDocType = (String)m_arrFieldValues[0][1];
      if (sPTDocType == null)
      {
        return "{0C35DD74-6453-11D2-88C3-006008168DE5}";
      }

      if (sPTDocType.equals("Microsoft Word"))
      {
        return "{0C35DD71-6453-11D2-88C3-006008168DE5}";
      }if (sPTDocType.equals("Microsoft Excel"))
      {
        return "{0C35DD72-6453-11D2-88C3-006008168DE5}";
      }if (sPTDocType.equals("Microsoft PowerPoint"))
      {
        return "{0C35DD73-6453-11D2-88C3-006008168DE5}";
      }

      return "{0C35DD74-6453-11D2-88C3-006008168DE5}";
    } catch (Exception ex) {
      String desc = Global.DescribeFuncForError(ex, new Object[] { "PTOfficeAccessor.GetDocumentImageUUID" });
      logger.Warn(ex, desc);

      throw XPException.GetInstance(desc, ex);
    }
  }

  public String GetName() {
    return "Microsoft Office Accessor";
  }

  public String GetDescription() {
    return "The Microsoft Office Accessor is used to retrieve information from files created using the Microsoft Office productivity suite.  It enables Lansadex to access properties (such as Author and Title) from Word, Excel, and PowerPoint files.";
  }

  /**
   * Returns the same value as PTOFFICEACCESSOR_CLSID and GetImageUUID.
   */
  public String GetAccessorCLSID() {
    return "{4A013C03-6394-11D2-88C2-006008168DE5}";
  }

  /**
   * Row 0 holds the field names and row 1 holds their descriptions at the same index, 33 of each.
   * The names must stay identical to the keys written by mapPropertyKey and to "Lansadex Document
   * Format", or extracted values will not line up with these fields.
   */
  protected static final Object[][] OFFICE_COMMON_FIELDS = { 
    { "Lansadex Document Format", 
    "Title", 
    "Subject", 
    "Author", 
    "Keywords", 
    "Comments", 
    "Last Author", 
    "Revision Number", 
    "Edit Time", 
    "Last Printed", 
    "Created Date", 
    "Last Saved", 
    "Pages", 
    "Words", 
    "Characters", 
    "Application Name", 
    "Document Security", 
    "Category", 
    "Presentation Target", 
    "Bytes", 
    "Lines", 
    "Paragraphs", 
    "Slides", 
    "Notes", 
    "Hidden Slides", 
    "MMClips", 
    "Scale Crop", 
    "Heading Pairs", 
    "Titles Of Parts", 
    "Manager", 
    "Company", 
    "Links Up To Date", 
    "Characters (with spaces)" }, 
    { "The Lansadex Document Format represents the format of the source document (e.g. Microsoft Word or Lotus Notes)", 
    "The title of the document.  This is often based on the first few lines of the document.", 
    "The subject of the document.", 
    "The author of the document.  This is often set automatically by Office.", 
    "Keywords for the document, as defined by the author.", 
    "All comments that have been added to the document.", 
    "The name of the last person who modified the document.", 
    "The revision number of the document.", 
    "The total time that users have spent editing the document, expressed in minutes.", 
    "The date and time at which the document was last printed.", 
    "The date and time at which the document was created.", 
    "The date and time at which the document was last saved to disk.", 
    "The number of pages in the document", 
    "The number of words in the document.", 
    "The number of characters in the document, excluding spaces.", 
    "The name of the application used to create the document, e.g. 'Microsoft Word 8.0.'", 
    "The security attributes of the document.", 
    "The category of the document, as defined by the author.", 
    "The presentation target of the document, e.g. 'On-screen Show.'", 
    "The number of bytes occupied by the file.", 
    "The number of lines in the document", 
    "The number of paragraphs in the document", 
    "The number of slides in the document", 
    "The number of notes in the document", 
    "The number of hidden slides  in the document", 
    "The number of multimedia clips in the document", 
    "A true/false value indicating if scale crop is in effect for this document.", 
    "A delimited list of heading types and counts for this document, e.g. 'Fonts Used; 5; Design Template; 1; Embedded OLE Servers; 1; Slide Titles; 7.'", 
    "A delimited list of the names of the items listed in Heading Pairs, e.g. 'Times New Roman; DINEngschrift Alternate; MrsEavesRoman; DINEngschrift; Arial'", 
    "The manager of the author of the document.", 
    "The company for which the author of the document works.", 
    "A true/false value indicating if the links in this document are up to date.", 
    "The number of characters in the document, including spaces." } };

  /**
   * Returns the shared static array itself, so a change made by any caller affects every accessor
   * instance.
   */
  public Object[][] GetCommonFields() {
    try {
      return OFFICE_COMMON_FIELDS;
    } catch (Exception ex) {
      String desc = Global.DescribeFuncForError(ex, new Object[] { "PTOfficeAccessor.GetCommonFields" });
      logger.Warn(ex, desc);

      throw XPException.GetInstance(desc, ex);
    }
  }

  /**
   * Returns the accessor's own class ID, the same value as GetAccessorCLSID, not a per-document
   * image ID.
   */
  public String GetImageUUID() {
    return "{4A013C03-6394-11D2-88C2-006008168DE5}";
  }

  /**
   * Prefers the title taken from the most recently read document. If that document had no non-null
   * Title property, the base class decides the name.
   */
  @Override
public String GetSuggestedCardName()
  {
    try
    {
      if (null == m_sSuggestedCardName) {
        return super.GetSuggestedCardName();
      }
      logger.Debug("Returning suggested card name '{0}' based on extracted document property. ", new Object[] { m_sSuggestedCardName });

      return m_sSuggestedCardName;
    } catch (Exception ex) {
      String desc = Global.DescribeFuncForError(ex, new Object[] { "PTOfficeAccessor.GetSuggestedCardName" });
      logger.Warn(ex, desc);

      throw XPException.GetInstance(desc, ex);
    }
  }

  /**
   * The two rows pair up by index across 28 columns. The first 25 columns are file-name patterns
   * paired with 1000, and the last three are MIME type strings paired with 1001. The "*.obd"
   * pattern has no branch in the extension checks below, so such files are given the format
   * "Microsoft Office".
   */
  protected static final Object[][] OFFICE_DTM_ENTRIES = { 
    { 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1000), 
    new Integer(1000), new Integer(1001), 
    new Integer(1001), new Integer(1001) }, 
    { 
    "*.doc", "*.xls", 
    "*.ppt", "*.pps", 
    "*.dot", "*.pot", 
    "*.xlt", "*.obd", 
    "*.docx", "*.docm", 
    "*.dotx", "*.dotm", 
    "*.xlsx", "*.xlsm", 
    "*.xltx", "*.xltm", 
    "*.xlsb", "*.xlam", 
    "*.pptx", "*.pptm", 
    "*.potx", "*.potm", 
    "*.ppam", "*.ppsx", 
    "*.ppsm", "application/msword", 
    "application/vnd.ms-excel", 
    "application/vnd.ms-powerpoint" } };

  /**
   * Returns the shared static array, with no copy made, just like GetCommonFields.
   */
  public Object[][] GetSuggestedDocumentTypeMapEntries() {
    try {
      return OFFICE_DTM_ENTRIES;
    } catch (Exception ex) {
      String desc = Global.DescribeFuncForError(ex, new Object[] { "PTOfficeAccessor.GetSuggestedDocumentTypeMapEntries" });
      logger.Warn(ex, desc);

      throw XPException.GetInstance(desc, ex);
    }
  }

  private boolean ReadOfficeFieldsFromDoc()
  {
    // Both fields are cleared first so that values from a previously read document cannot survive.
    // If the extractor fails or throws, they stay null.
    m_arrFieldValues = (Object[][])null;
    m_sSuggestedCardName = null;

    OpenSearchFileProperty[] props = null;
    logger.Debug("Extracting properties from file {0}.", new Object[] { m_sFullFileName });
    // The extractor comes from the base class and is expected to be bound to m_sFullFileName
    // already. This method only asks it for results.
    props = _extractor.GetProperties();

    if (props == null)
    {
      // Only a null result is treated as a failure. An empty array is accepted and yields a table
      // holding just row 0.
      throw ThrowException("PropertyExtractor unable to extract document metadata.", -2147204351);
    }

    logger.Debug("{0} properties extracted from file.", new Object[] { Integer.valueOf(props.length) });

    // One extra row is allocated because row 0 is reserved for the document format, so n
    // properties fill rows 1 through n.
    m_arrFieldValues = new Object[props.length + 1][2];
    m_arrFieldValues[0][0] = "Lansadex Document Format";

    XPFile xpFile = new XPFile(m_sFullFileName);
    String fileName = xpFile.GetName();

    String fileExt = null;

    int idx = XPStringUtility.LastIndexOf(fileName, '.');
    // Requiring idx > 0 means a name whose only dot is its first character is handled as having no
    // extension and gets the generic "Microsoft Office" format.
    if (idx > 0)
    {
      fileExt = XPStringUtility.Substring(fileName, idx + 1);
    }

    if (fileExt == null)
    {
      logger.Debug("File {0} does not have an extesion.  Assuming Office document format.", new Object[] { m_sFullFileName });
      m_arrFieldValues[0][1] = "Microsoft Office";
    } else {
      // The comparisons ignore case, so "Plan.DOCM" and "plan.docm" both give "Microsoft Word".
      // Any extension not listed in these three groups falls to the generic "Microsoft Office"
      // format.
      if ((XPStringUtility.CompareIgnoreCase(fileExt, "doc") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "dot") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "docx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "docm") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "dotx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "dotm") == 0))
      {
        m_arrFieldValues[0][1] = "Microsoft Word";
      }
      else if ((XPStringUtility.CompareIgnoreCase(fileExt, "xls") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xlt") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xlsx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xlsm") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xltx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xltm") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xlsb") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "xlam") == 0))
      {
        m_arrFieldValues[0][1] = "Microsoft Excel";
      }
      else if ((XPStringUtility.CompareIgnoreCase(fileExt, "ppt") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "pps") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "pot") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "pptx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "pptm") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "potx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "potm") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "ppam") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "ppsx") == 0) || 
        (XPStringUtility.CompareIgnoreCase(fileExt, "ppsm") == 0))
      {
        m_arrFieldValues[0][1] = "Microsoft PowerPoint";
      }
      else {
        m_arrFieldValues[0][1] = "Microsoft Office";
      }

      logger.Debug("Document format set to {0} based on file extension '{1}'", new Object[] { m_arrFieldValues[0][1], fileExt });
    }

    // The loop index is offset by one from the property array, so props[0] lands in row 1.
    // mapPropertyKey must run before assignPropertyValue, because the value step reads the field
    // name back from column 0 of the same row.
    for (int iRow = 1; iRow <= props.length; iRow++)
    {
      OpenSearchFileProperty prop = props[(iRow - 1)];

      mapPropertyKey(iRow, prop);
      logger.Debug("Mapped property extractor key '{0}' / '{1}' to property '{2}'.", new Object[] { XPConvert.ToString(prop.propId), prop.propName, m_arrFieldValues[iRow][0] });

      assignPropertyValue(iRow, m_arrFieldValues[iRow][0], prop);
      logger.Debug("Assigned value '{0}' for key '{1}'", m_arrFieldValues[iRow][1], m_arrFieldValues[iRow][0]);
    }

    return true;
  }

  /**
   * Uses the extractor's own property name when one is given. Otherwise it translates the numeric
   * ID into one of the names in OFFICE_COMMON_FIELDS, and an unknown ID becomes its decimal text,
   * so ID 99 becomes the field "99". Names are not deduplicated, so two properties can produce two
   * rows with the same field name.
   */
  private void mapPropertyKey(int row, OpenSearchFileProperty prop)
  {
    if (prop.propName != null)
    {
      m_arrFieldValues[row][0] = prop.propName;
    } else {
      switch (prop.propId) {
      case 1:
        m_arrFieldValues[row][0] = "Comments"; break;
      case 2:
        m_arrFieldValues[row][0] = "Keywords"; break;
      case 3:
        m_arrFieldValues[row][0] = "Last Author"; break;
      case 4:
        m_arrFieldValues[row][0] = "Author"; break;
      case 5:
        m_arrFieldValues[row][0] = "Subject"; break;
      case 6:
        m_arrFieldValues[row][0] = "Title"; break;
      case 16:
        m_arrFieldValues[row][0] = "Category"; break;
      case 20:
        m_arrFieldValues[row][0] = "Characters"; break;
      case 21:
        m_arrFieldValues[row][0] = "Pages"; break;
      case 22:
        m_arrFieldValues[row][0] = "Words"; break;
      case 23:
        m_arrFieldValues[row][0] = "Created Date"; break;
      case 28:
        m_arrFieldValues[row][0] = "Edit Time"; break;
      case 33:
        m_arrFieldValues[row][0] = "Last Printed"; break;
      case 48:
        m_arrFieldValues[row][0] = "Revision Number"; break;
      case 51:
        m_arrFieldValues[row][0] = "Document Security"; break;
      case 52:
        m_arrFieldValues[row][0] = "Application Name"; break;
      case 60:
        m_arrFieldValues[row][0] = "Manager"; break;
      case 61:
        m_arrFieldValues[row][0] = "Company"; break;
      case 62:
        m_arrFieldValues[row][0] = "Last Saved"; break;
      case 63:
        m_arrFieldValues[row][0] = "Presentation Target"; break;
      case 64:
        m_arrFieldValues[row][0] = "Bytes"; break;
      case 65:
        m_arrFieldValues[row][0] = "Lines"; break;
      case 66:
        m_arrFieldValues[row][0] = "Paragraphs"; break;
      case 67:
        m_arrFieldValues[row][0] = "Slides"; break;
      case 68:
        m_arrFieldValues[row][0] = "Hidden Slides"; break;
      case 69:
        m_arrFieldValues[row][0] = "Notes"; break;
      case 70:
        m_arrFieldValues[row][0] = "MMClips"; break;
      case 71:
        m_arrFieldValues[row][0] = "Characters (with spaces)"; break;
      case 72:
        m_arrFieldValues[row][0] = "Scale Crop"; break;
      case 73:
        m_arrFieldValues[row][0] = "Links Up To Date"; break;
      case 74:
        m_arrFieldValues[row][0] = "Titles Of Parts"; break;
      case 75:
        m_arrFieldValues[row][0] = "Heading Pairs"; break;
      default:
        m_arrFieldValues[row][0] = XPConvert.ToString(prop.propId);
      }
    }
  }

  /**
   * A null value is still stored in column 1, so the row keeps its name with an empty value. Only
   * a non-null value whose key exactly matches "Title" updates the suggested card name. When
   * several rows are named Title, the last one read wins.
   */
  private void assignPropertyValue(int iRow, Object key, OpenSearchFileProperty prop)
  {
    String strKey = XPConvert.ToString(key);

    Object val = prop.propValue;
    if (val == null) {
      logger.Debug("Got null value for key '{0}'.", new Object[] { strKey });
    }
    else if (strKey.equals("Title")) {
      logger.Debug("Found title property, setting suggested card name to '{0}'.", new Object[] { prop.propValue });
      m_sSuggestedCardName = prop.propValue;
    }

    m_arrFieldValues[iRow][1] = val;
  }
}
