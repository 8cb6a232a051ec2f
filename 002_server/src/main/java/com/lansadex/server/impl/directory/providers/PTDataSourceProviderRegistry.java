/*
 * Answers read-only queries about data source providers for the directory. Provider details and
 * common fields come from fixed in-code tables keyed by provider CLSID, compared ignoring case,
 * while document-type map sections and suggested identifiers are read from the database through
 * the InternalSession given to the constructor. In the in-code tables the first array index picks
 * a property, matching the property-ID array passed to PTQueryResult, and the second picks a row.
 * Each public method catches any exception, logs a warning built by Global.DescribeFuncForError
 * from its name and arguments, and throws what XPException.GetInstance returns.
 */
package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPNotImplementedException;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTDataSourceProviderRegistry;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.DirPkgSQL;

public class PTDataSourceProviderRegistry implements IPTDataSourceProviderRegistry
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTDataSourceProviderRegistry.class);
   // the internal session we will use...
   private InternalSession m_InternalSession = null;

   // The CLSIDs of our providers...
   private static final String CLSID_PROVIDER_SOAP = "{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}";               
   private static final String CLSID_PROVIDER_WEB =  "{C0DD5910-8ADA-11D2-A0C6-0060979C42D8}";               
   private static final String CLSID_PROVIDER_DUMMY = "{DUMMY}";
   
   /**
    * The session may be null; only the two database-backed methods need it and then throw a
    * not-initialized error, while provider and common-field lookups still work.
    */
   public PTDataSourceProviderRegistry(InternalSession internalSession)
   {
      m_InternalSession = internalSession;
   }
   
   // This is read-only, so registering is not supported!
   public void Register(IPTDataSourceProvider pDataSourceProvider)
   {
       try {
           // Raising inside the try sends the refusal through the same catch as every other
           // method, so it is logged and the caller gets the wrapped exception.
           throw new XPNotImplementedException("PTDataSourceProviderRegistry is read-only, new providers cannot be registered.");
        }
       catch (Exception __exc)
       {
           String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.Register",  "pDataSourceProvider", pDataSourceProvider });
           logger.Warn(__exc, __e);
           throw XPException.GetInstance(__e, __exc);
       }
   }

   // This is read-only, so unregistering is not supported!
   public void UnRegister(String bstrDataSourceProviderCLSID)
   {
      try {
          throw new XPNotImplementedException("PTDataSourceProviderRegistry is read-only, providers cannot be unregistered." );
      }
      catch (Exception __exc)
      {
          String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.UnRegister",  "bstrDataSourceProviderCLSID", bstrDataSourceProviderCLSID });
          logger.Warn(__exc, __e);
          throw XPException.GetInstance(__e, __exc);
      }

   }

   /**
    * Returns two properties per field: names and, in the same row order, descriptions. The SOAP
    * table has six rows and repeats the names as descriptions; the Web table has eight. A CLSID
    * matching neither gives an empty result instead of an error, and a null CLSID makes
    * equalsIgnoreCase throw a NullPointerException, which the catch wraps.
    */
   public IPTQueryResult GetCommonFields(String bstrDataSourceProviderCLSID)
   {
      try {
          // stub...
          int[] arPropIDs =
          {
             0x10000000,
             0x20000000
          };
          Object[][] saCommonFields = null;
          if(bstrDataSourceProviderCLSID.equalsIgnoreCase(CLSID_PROVIDER_SOAP))
          {
             saCommonFields = new Object[][]
             {
                new Object[]{ "Name", "Description", "File Name", "Content Type", "URL", "Image UUID" },
                new Object[]{ "Name", "Description", "File Name", "Content Type", "URL", "Image UUID" }
             };
          }
          else if(bstrDataSourceProviderCLSID.equalsIgnoreCase(CLSID_PROVIDER_WEB))
          {
             saCommonFields = new Object[][]
             {
                new Object[]{
                   "Content Description",
                   "Content Transfer Encoding",
                   "Content Type",
                   "Expires",
                   "Frameset URL",
                   "Language",
                   "Last Modified",
                   "URL"
                },
                new Object[]{ 
                   "A description of the document.",
                   "Encodings (such as TAR or GZIP) applied to the document.",
                   "The MIME type of the document.",
                   "The Datetime and time after which the document is considered stale",
                   "The URL of the Frameset containing this document as a Frame",
                   "The natural language(s) of the intended audience for the document",
                   "The Datetime and time at which the document was last modified",
                   "The Uniform Resource Locator of the document"
                } 
             };
          }
          if(null == saCommonFields)
          {
             // Keeps the two-property shape with zero rows so callers can read it like any other
             // result.
             saCommonFields = new Object[2][0];
          }
          return new PTQueryResult(arPropIDs, saCommonFields);
    }
    catch (Exception __exc)
    {
        String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.GetCommonFields",  "bstrDataSourceProviderCLSID", bstrDataSourceProviderCLSID });
        logger.Warn(__exc, __e);
        throw XPException.GetInstance(__e, __exc);
    }
   }

   //    Used by GetProviderInfo, GetRegisteredProviders and GetRegisteredCrawlingProviders.
   private IPTQueryResult InternalGetProviderInfo(String bstrDataSourceProviderCLSID)
   {
      // stub...
      int[] arPropIDs =
      {
         0x00100000,  // Crawl CLSID
         0x00200000,  // Crawl Name
         0x00400000,  // Crawl Desc
         0x00800000,  // CoM Name
         0x01000000,  // CoM Properties CLSID
         0x04000000,  // CoM Rendering URL
         0x02000000,  // Removal Supported
         0x08000000   // Refresh Supported
      };
      // A null CLSID lists every provider, which is the two columns for SOAP and Web; a specific
      // CLSID needs room for only the one it names. The Dummy provider is filled in only when
      // requested by its own CLSID, so it never appears in the full list.
      Object[][] saProviders = null;
      // if we didn't get a bstrDataSourceProviderCLSID, we want to return 2 rows...
      // otherwise we want to return only 1 row...
      if(null == bstrDataSourceProviderCLSID) {
         saProviders = new Object[8][2];
      } else {
         saProviders = new Object[8][1];
      }
      // j is the next free row; with a null CLSID SOAP lands in row 0 and Web in row 1, and after
      // the three blocks j equals the number of providers found.
      int j = 0;
      // Each block writes one row across all eight properties in arPropIDs order, storing the
      // removal flag as the string "1" or "0" and the refresh value as a string too.
      if((null == bstrDataSourceProviderCLSID) || (bstrDataSourceProviderCLSID.equalsIgnoreCase(CLSID_PROVIDER_SOAP))) {
         // CLSID
         saProviders[0][j] = CLSID_PROVIDER_SOAP;
         // Crawl Name
         saProviders[1][j] = "SOAP Accessor";  
         // Crawl Description
         saProviders[2][j] = "Uses SOAP over HTTP to import documents from a remote Accessor";  
         // Com CLSID
         saProviders[3][j] = CLSID_PROVIDER_SOAP;  
         // Properties CLSID
         saProviders[4][j] = CLSID_PROVIDER_SOAP;  
         // RenderingURL
         saProviders[5][j] = "soapopen.asp";  
         // RemovalSupported
         saProviders[6][j] = "1"; 
         // RefreshPeriod
         saProviders[7][j] = "3"; 
         // increment the index...
         j++;
      }
      if((null == bstrDataSourceProviderCLSID) || (bstrDataSourceProviderCLSID.equalsIgnoreCase(CLSID_PROVIDER_WEB))) {
         // CLSID
         saProviders[0][j] = CLSID_PROVIDER_WEB;
         // Crawl Name
         saProviders[1][j] = "Web";  
         // Crawl Description
         saProviders[2][j] = "The Web Provider provides access to documents available on  the World Wide Web.";  
         // Com CLSID
         saProviders[3][j] = CLSID_PROVIDER_WEB;  
         // Properties CLSID
         saProviders[4][j] = CLSID_PROVIDER_SOAP;  
         // RenderingURL
         saProviders[5][j] = "WebOpen.asp";  
         // RemovalSupported
         saProviders[6][j] = "1"; 
         // RefreshPeriod
         saProviders[7][j] = "0"; 
         // increment the index...
         j++;
      }
      if((null != bstrDataSourceProviderCLSID) && (bstrDataSourceProviderCLSID.equalsIgnoreCase(CLSID_PROVIDER_DUMMY))) {
         // CLSID
         saProviders[0][j] = CLSID_PROVIDER_DUMMY; 
         // Crawl Name
         saProviders[1][j] = "Dummy"; 
         // Crawl Description
         saProviders[2][j] = "The Dummy Provider is a temporary hack.";  
         // Com CLSID
         saProviders[3][j] = CLSID_PROVIDER_DUMMY; 
         // Properties CLSID
         saProviders[4][j] = "NONE"; 
         // RenderingURL
         saProviders[5][j] = "DummyOpen.asp";  
         // RemovalSupported
         saProviders[6][j] = "0"; 
         // RefreshPeriod
         saProviders[7][j] = "0"; 
         // increment the index...
         j++;
      }
      // throw an exception if we didn't find the provider requested...
      if(0 == j) {
         // Reached only for a non-null CLSID that matches none of the three, such as "{abc}"; the
         // public callers wrap this exception again with their own description.
         throw PTBaseObject.ThrowExceptionStatic("The Data Source Provider specified does not exist in the system.", -2147205120);
      }
      return new PTQueryResult(arPropIDs, saProviders);
   }

   /**
    * Delegates and adds the logging and wrapping shared by the public methods; an unknown CLSID
    * surfaces as the wrapped not-found error.
    */
   public IPTQueryResult GetProviderInfo(String bstrDataSourceProviderCLSID)
   {
      try {
          return InternalGetProviderInfo(bstrDataSourceProviderCLSID);
      }
      catch (Exception __exc)
      {
          String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.GetProviderInfo",  "bstrDataSourceProviderCLSID", bstrDataSourceProviderCLSID });
          logger.Warn(__exc, __e);
          throw XPException.GetInstance(__e, __exc);
      }
    }
    
   /**
    * Passing null makes InternalGetProviderInfo return the SOAP and Web rows, without Dummy.
    */
   public IPTQueryResult GetRegisteredProviders()
   {
      try {
          return InternalGetProviderInfo(null);
      }
      catch (Exception __exc)
      {
          String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.GetRegisteredProviders" });
          logger.Warn(__exc, __e);
          throw XPException.GetInstance(__e, __exc);
      }
   }

   // This is identical to InternalGetProviderInfo(null)
   public IPTQueryResult GetRegisteredCrawlingProviders()
   {
      try {
          return InternalGetProviderInfo(null);
        }
      catch (Exception __exc)
      {
          String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.GetRegisteredCrawlingProviders" });
          logger.Warn(__exc, __e);
          throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Unlike the other lookups this returns the raw converted result set rather than a
    * PTQueryResult, so callers get no property IDs. The query text comes from DirPkgSQL under
    * "QUERY_SUGGESTED_IDENTIFIERS", with parameter 0 bound to lSectionID.
    */
   public Object[][] GetDocumentTypeMapSuggestedIdentifiers(int lSectionID)          
   {
       // this shouldn't every happen, but if it does,
       // we should complain!  I put in proper error reporting
       // anyway.
       try {
           if(null == m_InternalSession) {
              throw PTBaseObject.ThrowExceptionStatic("Error in CPTDataSourceProviderRegistry::get_DocumentTypeMapSuggestedIdentifiers, we have not been initialized yet, returning PT_E_NOTINITIALIZED", -2147205117);
           }
           // build the query...
           String strQuery = DirPkgSQL.GetQuery("QUERY_SUGGESTED_IDENTIFIERS");
           IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
           spCursor.SetInt(0, lSectionID);

           IOKDBResultSet results;
           results = spCursor.Open(-1);

           Object[][] saIdentifiers = Global.InvertToPortalResultSet(results);
           
           return saIdentifiers;
      }
      catch (Exception __exc)
      {
          // lSectionID is boxed so it can sit in the argument array used for the error
          // description.
          String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.GetDocumentTypeMapSuggestedIdentifiers",  "lSectionID", new Integer(lSectionID) });
          logger.Warn(__exc, __e);
          throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Reads all sections with the "QUERY_SECTIONS" query, which gets no bound parameters, and tags
    * the converted rows with five section property IDs; the order of those IDs has to line up with
    * the columns the query selects.
    */
   public IPTQueryResult GetDocumentTypeMapSections()
   {
       // this shouldn't every happen, but if it does,
       // we should complain!  I put in proper error reporting
       // anyway.
       try { 
           if(null == m_InternalSession) {
              throw PTBaseObject.ThrowExceptionStatic("Error in CPTDataSourceProviderRegistry::get_DocumentTypeMapSections, we have not been initialized yet, returning PT_E_NOTINITIALIZED", -2147205117);
           }
           // build the query...
           String strQuery = DirPkgSQL.GetQuery("QUERY_SECTIONS");
           IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
           IOKDBResultSet results;
           results = spCursor.Open(-1);
           Object[][] saSections = Global.InvertToPortalResultSet(results);
           int[] arPropIDs =
           {
              0x00010000,  // Section ID
              0x00020000,  // Section Name
              0x00040000,  // Section Description
              0x00080000,  // Format ID
              0x00100000   // Supports Multiple Identifiers
           };
           // return..
           return new PTQueryResult(arPropIDs, saSections);
       }
       catch (Exception __exc)
       {
           String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTDataSourceProviderRegistry.GetDocumentTypeMapSections" });
           logger.Warn(__exc, __e);
           throw XPException.GetInstance(__e, __exc);
       }
    }
   
}
