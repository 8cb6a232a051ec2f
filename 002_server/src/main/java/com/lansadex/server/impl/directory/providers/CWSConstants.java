/*
 * Groups integer codes and strings as static final fields with no behaviour: status codes,
 * child-request hints, document-format codes, metadata field labels and short document-type codes,
 * plus an ordered array of those codes and its length.
 */
package com.lansadex.server.impl.directory.providers;

public class CWSConstants
{

  /**
   * Status codes run in sequence from OK at 0 to NOT_MODIFIED at 5.
   */
  public static final int CWS_STATUS_OK = 0;

  public static final int CWS_STATUS_NO_LONGER_EXISTS = 1;

  public static final int CWS_STATUS_TEMP_UNAVAILABLE = 2;

  public static final int CWS_STATUS_ACCESS_DENIED = 3;

  public static final int CWS_STATUS_NOT_INITIALIZED = 4;

  public static final int CWS_STATUS_NOT_MODIFIED = 5;

  /**
   * Child-request values run 0 to 3, and the RESERVED entry takes the next number, 4. The document
   * formats below follow the same pattern, with RESERVED at 2.
   */
  public static final int CWS_CHILD_REQUEST_RANDOM_ACCESS = 0;

  public static final int CWS_CHILD_REQUEST_HINT_ALL_DOCUMENTS = 1;

  public static final int CWS_CHILD_REQUEST_HINT_ALL_CONTAINERS = 2;

  public static final int CWS_CHILD_REQUEST_HINT_ALL_CHILDREN = 3;

  public static final int CWS_CHILD_REQUEST_HINT_RESERVED = 4;

  public static final int CWS_DOCUMENT_FORMAT_INDEX = 0;

  public static final int CWS_DOCUMENT_FORMAT_DISPLAY = 1;

  public static final int CWS_DOCUMENT_FORMAT_RESERVED = 2;

  public static final String c_lpctstrMetaDataField_Name = "Name";

  public static final String c_lpctstrMetaDataField_Description = "Description";

  public static final String c_lpctstrMetaDataField_FileName = "File Name";

  public static final String c_lpctstrMetaDataField_ContentType = "Content Type";

  public static final String c_lpctstrMetaDataField_URL = "URL";

  public static final String c_lpctstrMetaDataField_ImageUUID = "Image UUID";

  public static final String c_lpctstrDocTypeURI_Base = "http://www.lansadex.com/dtm/";

  public static final String c_lpctstrDocTypeURI_File = "file";

  public static final String c_lpctstrDocTypeURI_MIME = "mime";

  public static final String c_lpctstrDocTypeURI_Exchange = "exch";

  public static final String c_lpctstrDocTypeURI_Notes = "note";

  public static final String c_lpctstrDocTypeURI_Documentum = "dctm";

  public static final String c_lpctstrDocTypeURI_URI = "uri";

  /**
   * The array order differs from the declaration order above (note comes before exch). It lines up
   * with PT_DOC_IDENTIFIER_TYPE_* in DirectoryProviderConstants as index = type - 1000, so NOTES
   * 1002 gives index 2, "note".
   */
  public static final String[] c_DTM_Map_ID_URI = { c_lpctstrDocTypeURI_File, c_lpctstrDocTypeURI_MIME, c_lpctstrDocTypeURI_Notes, c_lpctstrDocTypeURI_Exchange, c_lpctstrDocTypeURI_Documentum, c_lpctstrDocTypeURI_URI };

  /**
   * Taken from the array length, 6, so it stays in step when entries are added or removed.
   */
  public static final int c_lNumSections_DTM_Map = c_DTM_Map_ID_URI.length;
}
