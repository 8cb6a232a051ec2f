/*
 * Defines integer codes and string keys shared by providers and crawlers as literal static final
 * fields with no code. Property-bag format codes fall into three blocks by their thousands digit,
 * and document identifier types reuse the 1000 range. String keys name property-bag entries, in
 * the PTC_ form that DummyProvider reads with ReadAsString. Two -1 sentinels stand for an
 * unlimited depth and an unlimited thread count.
 */
package com.lansadex.server.impl.directory.providers;

public class DirectoryProviderConstants
{

  public static final int GUIDLENGTH = 38;

  /**
   * Format codes are grouped by thousands: the 1000s for provider init, the 2000s for provider
   * documents and the 3000s for crawler init. In each block the last digit follows one order: FILE
   * 0, NOTES 1, WEB 2, EXCHANGE 3, DOCS 4, NOTES _2 5, DOCUMENTUM 6, SOAP 7, DUMMY 8. So the DUMMY
   * document code is 2000 + 8 = 2008.
   */
  public static final int PT_PROPBAG_FORMAT_FILE_PROVIDER_INIT = 1000;

  public static final int PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT = 1001;

  public static final int PT_PROPBAG_FORMAT_WEB_PROVIDER_INIT = 1002;

  public static final int PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_INIT = 1003;

  public static final int PT_PROPBAG_FORMAT_DOCS_PROVIDER_INIT = 1004;

  /**
   * This is a NOTES code separate from 1001. The same _2 pairing recurs at 2005 and 3005.
   */
  public static final int PT_PROPBAG_FORMAT_NOTES_PROVIDER_INIT_2 = 1005;

  public static final int PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_INIT = 1006;

  public static final int PT_PROPBAG_FORMAT_SOAP_PROVIDER_INIT = 1007;

  public static final int PT_PROPBAG_FORMAT_DUMMY_PROVIDER_INIT = 1008;

  public static final int PT_PROPBAG_FORMAT_FILE_PROVIDER_DOC = 2000;

  public static final int PT_PROPBAG_FORMAT_NOTES_PROVIDER_DOC = 2001;

  public static final int PT_PROPBAG_FORMAT_WEB_PROVIDER_DOC = 2002;

  public static final int PT_PROPBAG_FORMAT_EXCHANGE_PROVIDER_DOC = 2003;

  public static final int PT_PROPBAG_FORMAT_DOCS_PROVIDER_DOC = 2004;

  public static final int PT_PROPBAG_FORMAT_NOTES_PROVIDER_DOC_2 = 2005;

  public static final int PT_PROPBAG_FORMAT_DOCUMENTUM_PROVIDER_DOC = 2006;

  public static final int PT_PROPBAG_FORMAT_SOAP_PROVIDER_DOC = 2007;

  public static final int PT_PROPBAG_FORMAT_DUMMY_PROVIDER_DOC = 2008;

  public static final int PT_PROPBAG_FORMAT_FILE_CRAWLER_INIT = 3000;

  public static final int PT_PROPBAG_FORMAT_NOTES_CRAWLER_INIT = 3001;

  public static final int PT_PROPBAG_FORMAT_WEB_CRAWLER_INIT = 3002;

  public static final int PT_PROPBAG_FORMAT_EXCHANGE_CRAWLER_INIT = 3003;

  public static final int PT_PROPBAG_FORMAT_DOCS_CRAWLER_INIT = 3004;

  public static final int PT_PROPBAG_FORMAT_NOTES_CRAWLER_INIT_2 = 3005;

  public static final int PT_PROPBAG_FORMAT_DOCUMENTUM_CRAWLER_INIT = 3006;

  public static final int PT_PROPBAG_FORMAT_SOAP_CRAWLER_INIT = 3007;

  public static final int PT_PROPBAG_FORMAT_DUMMY_CRAWLER_INIT = 3008;

  /**
   * Identifier types reuse the values 1000 to 1005 that the provider init format codes also take,
   * but in a different order: 1001 is MIME here and NOTES init above. An int alone therefore
   * cannot tell the two families apart.
   */
  public static final int PT_DOC_IDENTIFIER_TYPE_FILE = 1000;

  public static final int PT_DOC_IDENTIFIER_TYPE_MIME = 1001;

  public static final int PT_DOC_IDENTIFIER_TYPE_NOTES = 1002;

  public static final int PT_DOC_IDENTIFIER_TYPE_EXCHANGE = 1003;

  public static final int PT_DOC_IDENTIFIER_TYPE_DOCUMENTUM = 1004;

  public static final int PT_DOC_IDENTIFIER_TYPE_URI = 1005;

  /**
   * The stored key strings are shortened forms of the constant names with a PTC_ prefix; for
   * example, PT_PROPBAG_NOTES_PASSWORD holds "PTC_NOTES_PASS". The string value, not the field
   * name, is the key actually stored.
   */
  public static final String PT_PROPBAG_CONTAINER_NODE_FOLDER_DESCRIPTION = "PTC_FOLDER_DESC";

  public static final String PT_PROPBAG_PERFORM_MIRROR_CRAWL = "PTC_MIRROR";

  public static final String PT_PROPBAG_NOTES_SERVER_NAME = "PTC_NOTES_SERVER_NAME";

  public static final String PT_PROPBAG_NOTES_DATABASE_FILE = "PTC_NOTES_DB_FILE";

  public static final String PT_PROPBAG_NOTES_USERID = "PTC_NOTES_USER";

  public static final String PT_PROPBAG_NOTES_PASSWORD = "PTC_NOTES_PASS";

  public static final String PT_PROPBAG_NOTES_REMOTEMACHINENAME = "PTC_NOTES_MACH";

  public static final String PT_PROPBAG_NOTES_SHARED_FOLDER = "PTC_NOTES_SHARE";

  public static final String PT_PROPBAG_NOTES_NOTEID = "PTC_NOTES_NOTEID";

  public static final String PT_PROPBAG_NOTES_SUGGESTEDNAME = "PTC_NOTES_SUGGNAME";

  public static final String PT_PROPBAG_NOTES_ISATTACHMENT = "PTC_NOTES_ISATTACH";

  public static final String PT_PROPBAG_NOTES_ATTACHMENTNAME = "PTC_NOTES_ATTACHNAME";

  public static final String PT_PROPBAG_NOTES_DOMINOSERVERURL = "PTC_NOTES_DOMURL";

  public static final String PT_PROPBAG_NOTES_VIEWFOLDER_UNID = "PTC_NOTES_VF_UNID";

  public static final String PT_PROPBAG_NOTES_VIEWFOLDER_ID = "PTC_NOTES_VF_ID";
  
  public static final String PT_PROPBAG_NOTES_CRAWL_TEXTCONSTRAINT = "PTC_NOTES_SEARCH";
  
  public static final String PT_PROPBAG_NOTES_CRAWL_THROTTLE = "PTC_NOTES_THROTTLE";
  
  public static final String PT_PROPBAG_NOTES_CRAWL_CREATE_CARDS_FOR_NOTES = "PTC_NOTES_CRAWL_NOTES";
  
  public static final String PT_PROPBAG_NOTES_CRAWL_CREATE_CARDS_FOR_ATTACHMENTS = "PTC_NOTES_CRAWL_ATTACH";

  public static final String PT_PROPBAG_NOTES_CRAWL_STARTLOC_CONSTRAINED = "PTC_NOTES_START_CONSTRAINED";
  
  public static final String PT_PROPBAG_NOTES_CRAWL_STARTLOC = "PTC_NOTES_START";
  
  public static final String PT_PROPBAG_NOTES_CRAWL_STARTLOC_NAME = "PTC_NOTES_START_NAME";
  
  public static final String PT_PROPBAG_NOTES_VIEWFOLDER_NAME = "PTC_NOTES_VF_NAME";
  
  public static final String PT_PROPBAG_NOTES_DATABASE_NAME = "PTC_NOTES_DB_NAME";

  public static final String PT_PROPBAG_EXCHANGE_DOCUMENT_ID_ARRAY = "PTC_EXCHANGE_DOCUMENT_ID_ARRAY";

  /**
   * This key and the filter-mask key begin with PTC_PROPBAG_. The other keys, including the
   * document-ID array key just above, begin with PTC_ alone.
   */
  public static final String PT_PROPBAG_EXCHANGE_DISPLAY_PATH = "PTC_PROPBAG_EXCHANGE_DISPLAY_PATH";

  public static final String PT_PROPBAG_EXCHANGE_FILTER_MASK = "PTC_PROPBAG_EXCHANGE_FILTER_MASK";

  public static final String PT_PROPBAG_DOCUMENTUM_DOMAIN = "PTC_DOCUMENTUM_DOMAIN";

  public static final String PT_PROPBAG_DOCUMENTUM_DOCBASE = "PTC_DOCUMENTUM_DOCBASE";

  public static final String PT_PROPBAG_DOCUMENTUM_USER = "PTC_DOCUMENTUM_USER";

  public static final String PT_PROPBAG_DOCUMENTUM_PASSWORD = "PTC_DOCUMENTUM_PASS";

  public static final String PT_PROPBAG_DOCUMENTUM_DQL_CLAUSE = "PTC_DOCUMENTUM_DQL_CLAUSE";

  public static final String PT_PROPBAG_DOCUMENTUM_FOLDER_PATH = "PTC_DOCUMENTUM_FOLDER_PATH";

  public static final String PT_PROPBAG_THREADS = "PTC_NUM_THREADS";

  public static final String PT_PROPBAG_DEPTH = "PTC_CRAWL_DEPTH";

  /**
   * Both sentinels are -1, a value no real depth or thread count takes. A plain test such as depth
   * < limit would reject every depth when the limit holds this sentinel, so the sentinel has to be
   * checked first.
   */
  public static final int DSP_CAP_DEPTH_UNLIMITED  = -1;
  
  public static final int DSP_CAP_THREADS_UNLIMITED = -1;

  /**
   * Unlike the PTC_ keys, this string equals its field name and has no prefix.
   */
  public static final String CLICK_THROUGH = "CLICK_THROUGH";
}
