package com.lansadex.server.impl.directory.providers;

import com.lansadex.openfoundation.io.XPFileInputStream;
import com.lansadex.openfoundation.io.XPFileOutputStream;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Provider that returns fixed values for almost every call. Only Initialize keeps state: the
 * repository bag, from which GetSuggestedCardName, GetFileExtension and WriteIndexingFile read
 * PTC_UNIQUE, PTC_INDEX_EXTENSION and PTC_INDEX_FILE. Calling those before Initialize makes the
 * null bag fail inside the try, and the caller sees an XPException.
 */
public class DummyProvider extends PTBase implements IPTDataSourceProvider {

    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Directory, DummyProvider.class);

    protected boolean m_bInitialized = false;

    protected boolean m_bAttached = false;

    protected IPTSession m_spSession = null;

    protected IXPPropertyBag m_spIPBagRepository;

    public static final String PT_PROPBAG_DUMMY_BREADTH_CONTAINERS = "PTC_DUMMY_CONTAINERS";

    public static final String PT_PROPBAG_DUMMY_BREADTH_DOCS = "PTC_DUMMY_DOCS";

    public static final String PT_PROPBAG_DUMMY_INDEX_FILE = "PTC_INDEX_FILE";

    public static final String PT_PROPBAG_DUMMY_INDEX_EXTENSION = "PTC_INDEX_EXTENSION";

    public static final String IDS_DUMMY_FIELD_NAME_1 = "Dummy Field Name 1";

    public static final String IDS_DUMMY_FIELD_NAME_2 = "Dummy Field Name 2";

    public static final String IDS_DUMMY_FIELD_DESC_1 = "Dummy Field Desc 1";

    public static final String IDS_DUMMY_FIELD_DESC_2 = "Dummy Field Desc 2";

    public static final String IDS_DOCTYPEMAP_SECTION_DUMMY_NAME = "File";

    public static final String IDS_DOCTYPEMAP_SECTION_DUMMY_DESC = "The File section is used to map documents by File Extension or Name.";

    /**
     * Stores the repository property bag for later reads.
     */

    public void Initialize(IXPPropertyBag pBagRepositoryInfo,
            IPTSession Session, int lWebServiceID)
    {
        try {

            // Keeps the caller's bag object itself, so later changes to it are seen by the read
            // methods. Session and lWebServiceID are not stored.
            m_spIPBagRepository = pBagRepositoryInfo;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.Initialize",
                            "pBagRepositoryInfo", pBagRepositoryInfo, "Session",
                            Session, "lWebServiceID",
                            new Integer(lWebServiceID) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Does nothing for the dummy provider.
     */
    public void AttachToDocument(IXPPropertyBag pBagDocumentLocation,
            String AccessorID)
    {
    }

    /**
     * Returns the data source description based on the information in the
     * property bag parameter.
     */
    public String SpecificDataSourceDescription(IXPPropertyBag pbagConfigurationInfo)
    {

        try {
            // A null bag fails here and is rethrown as an XPException; the contents of a non-null
            // bag are never read.
            XPAssert.AssertArgumentNotNull("Error: Null parameter!",
                    pbagConfigurationInfo);

            String sResult = "Dummy description of data source";

            return sResult;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.SpecificDataSourceDescription",
                            "pbagConfigurationInfo", pbagConfigurationInfo });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * A function for returning additional field names and values present in the
     * document.
     */
    public Object[][] GetFields()
    {
        try {

            // Row 0 holds field names and row 1 the matching values, one column per field.
            Object[][] saResults = new Object[2][1];
            saResults[0][0] = "Dummy Field Name";
            saResults[1][0] = "Dummy Field Value";

            return saResults;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.GetFields" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Get the suggested title for the card representing this document.
     */
    public String GetSuggestedCardName()
    {
        try {

            String sUnique = m_spIPBagRepository.ReadAsString("PTC_UNIQUE");

            return sUnique;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.GetSuggestedCardName" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns the document summary.
     */
    public String DocumentSummary()
    {
        String sReturn = "Dummy Document Summary";

        return sReturn;
    }

    /**
     * Returns the document signature.
     */
    public String GetDocumentSignature()
    {
        String sReturn = "Dummy Document Signature";

        return sReturn;
    }

    public String GetDocumentImageUUID()
    {
        // Braced GUID of 38 characters, matching GUIDLENGTH.
        String sReturn = "{47C7EA11-7B19-11D2-88CB-006008168DE5}";

        return sReturn;
    }

    /**
     * Returns the file extension configured in the repository property bag.
     */
    public String GetFileExtension()
    {

        try {

            // Literal key equal to PT_PROPBAG_DUMMY_INDEX_EXTENSION; the two must stay the same
            // text.
            String sExtension = m_spIPBagRepository.ReadAsString("PTC_INDEX_EXTENSION");

            return sExtension;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.GetFileExtension" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Copies the configured index file to the given path for the indexer.
     */
    public void WriteIndexingFile(String FullFilePath)
    {

        try {

            // Literal key equal to PT_PROPBAG_DUMMY_INDEX_FILE. The file it names is copied as the
            // indexing file, and a copy failure reaches the caller as an XPException wrapping the
            // PTException from CopyFile.
            String sSourceFile = m_spIPBagRepository.ReadAsString("PTC_INDEX_FILE");

            CopyFile(sSourceFile, FullFilePath);

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.WriteIndexingFile",
                            "FullFilePath", FullFilePath });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Retrieve information about this document.
     */
    public String GetURLInfo()
    {

        String sReturn = "123";

        return sReturn;
    }

    /**
     * Retrieve the Name of the Data Source Provider to display.
     */
    public String GetName()
    {
        String sReturn = "Dummy Provider";

        return sReturn;
    }

    /**
     * Retrieve the Description of the Data Source Provider to display.
     */
    public String GetDescription()
    {
        String sReturn = "Dummy Provider Description";

        return sReturn;
    }

    /**
     * Retrieve the CLSID of the Data Source Provider.
     */
    public String GetDataSourceProviderCLSID()
    {
        String sCLSID = "58CA6B64-9804-11D5-B0F3-0001023F6204";

        return sCLSID;
    }

    /**
     * Retrieve the GUID of the Data Source Browser ... if any.
     */
    public String GetDataSourceBrowserCLSID()
    {
        String sGUID = "NONE";

        return sGUID;
    }

    /**
     * Retrieve the GUID of the Data Source CrawlProvider ... if any.
     */
    public String GetDataSourceCrawlProviderCLSID()
    {
        return "{DUMMY}";
    }

    /**
     * Ask for specific capabilities of this data source provider. Only
     * capability IDs 0 and 1 are valid.
     */
    public int QueryCapability(int QueryCapability)
    {

        try {

            // Rejects anything outside 0 and 1 before the switch, so the default branch below is
            // never reached.
            if (0 > QueryCapability
                    || 2 <= QueryCapability) {
                throw ThrowException(
                        "Error in DummyProvider::QueryCapability, An invalid capability ID was passed in.",
                        -2147205114);
            }

            int lReturn = 0;

            switch (QueryCapability) {
            case 0:
                lReturn = 1;
                break;
            case 1:
                lReturn = 1;
                break;
            default:
                lReturn = 0;
                break;
            }

            return lReturn;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {
                    "DummyProvider.QueryCapability", "QueryCapability",
                    new Integer(QueryCapability) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns a 2d array of strings that describe the common fields.
     * 
     * [0]Name - The String name of this common field.
     * 
     * [1]Description - A String description of the field.
     */
    public Object[][] GetCommonFields()
    {
        try {

            int lNumFields = 2;
            // Row 0 holds names and row 1 descriptions, one column per field. Both source arrays
            // need at least lNumFields entries or the loop indexes past their end.
            Object[][] saFields = new Object[2][lNumFields];

            String[] auiNames = { IDS_DUMMY_FIELD_NAME_1, IDS_DUMMY_FIELD_NAME_2 };
            String[] auiDescriptions = { IDS_DUMMY_FIELD_DESC_1, IDS_DUMMY_FIELD_DESC_2 };

            for (int i = 0; i < lNumFields; i++) {
                saFields[0][i] = auiNames[i];
                saFields[1][i] = auiDescriptions[i];
            }

            return saFields;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.GetCommonFields" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns the image UUID.
     */
    public String GetImageUUID()
    {
        // Same string as GetDataSourceProviderCLSID, written without braces. That gives 36
        // characters, unlike the 38-character braced form counted by GUIDLENGTH.
        String sCLSID = "58CA6B64-9804-11D5-B0F3-0001023F6204";

        return sCLSID;
    }

    /**
     * Returns the document type map sections.
     */
    public Object[][] GetDocumentTypeMapSections()
    {

        try {

            int NUM_SECTIONS = 1;

            // One column per section. Row 0 is 1000, the same value as
            // PT_DOC_IDENTIFIER_TYPE_FILE, and rows 2 and 3 are the section name and description.
            Object[][] result = new Object[5][NUM_SECTIONS];

            for (int i = 0; i < NUM_SECTIONS; i++) {
                result[0][i] = new Integer(1000);
                result[1][i] = new Integer(4000);
                result[2][i] = IDS_DOCTYPEMAP_SECTION_DUMMY_NAME;
                result[3][i] = IDS_DOCTYPEMAP_SECTION_DUMMY_DESC;
                result[4][i] = new Integer(0);
            }

            return result;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc,
                    new Object[] { "DummyProvider.GetDocumentTypeMapSections" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns a suggested array of Document Type Map entries.
     */
    public Object[][] GetSuggestedDocumentTypeMapEntries()
    {

        try {

            int NUM_SUGGESTIONS = 2;

            // Only rows 0 and 1 are filled, each column pairing identifier type 1000 with a file
            // pattern; rows 2 to 4 stay null.
            Object[][] saResults = new Object[5][NUM_SUGGESTIONS];

            saResults[0][0] = new Integer(1000);
            saResults[1][0] = "*.txt";
            saResults[0][1] = new Integer(1000);
            saResults[1][1] = "*.log";

            return saResults;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(
                    __exc,
                    new Object[] { "DummyProvider.GetSuggestedDocumentTypeMapEntries" });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * This function returns the display file name....meaning the name of the
     * file in whatever human readable format is desired so that it can be
     * displayed to the user.
     */
    public String GetDisplayFileName()
    {
        String sReturn = "DummyDisplayFileName";

        return sReturn;
    }

    /**
     * Returns a fixed ACL with one group and one user entry.
     * 
     * @param lAclImportType -
     *            indicates the type of security for which import is required.
     * 
     * @return An array indexed as: 0 - Domain, 1 - Group or User Name,
     *         2 - Security type.
     */
    public Object GetACL(int lAclImportType)
    {

        try {

            // Column 0 is the group entry with security type 2 and column 1 the user entry with
            // type 1. lAclImportType does not change the result.
            Object[][] saACL = new Object[3][2];

            saACL[0][0] = "Dummy Domain";
            saACL[1][0] = "Dummy Group Name";
            saACL[2][0] = new Integer(2);

            saACL[0][1] = "Dummy Domain";
            saACL[1][1] = "Dummy User Name";
            saACL[2][1] = new Integer(1);

            return saACL;

        } catch (Exception __exc) {
            String __e = Global.DescribeFuncForError(__exc, new Object[] {
                    "DummyProvider.GetACL", "lAclImportType",
                    new Integer(lAclImportType) });
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Ask for capabilities for ACL import support.
     * 
     * @param lAclCapabilities -
     *            The bitfield of capabilities.
     * 
     * @return always 1.
     */
    public int QueryACLCapability(int lAclCapabilities)
    {
        // Returns 1 whatever bits are passed in.
        return 1;
    }

    public String GetGatewayURL()
    {
        return "c:\\test.txt";
    }

    public int GetGatewayClassID()
    {
        return 47;
    }

    public void Shutdown()
    {

    }

    public static void CopyFile(String inputFile, String outputFile)
    {
        XPFileInputStream instream = null;
        XPFileOutputStream outstream = null;
        try {
            instream = new XPFileInputStream(inputFile);
            outstream = new XPFileOutputStream(outputFile);

            // Reads and writes in chunks of up to 4096 bytes through the XP stream wrappers.
            byte[] buf = new byte[4096];
            int n;
            while ((n = instream.Read(buf)) >= 0) {
                outstream.Write(buf, 0, n);
            }

            instream.Close();
            outstream.Flush();
            outstream.Close();
        } catch (Exception e) {
            if (instream != null) {
                try { instream.Close(); } catch (Exception ce) { }
            }
            if (outstream != null) {
                try { outstream.Close(); } catch (Exception ce) { }
            }
            // Any failure, including opening either file, becomes a PTException whose message
            // includes the text of the cause.
            throw new PTException("CopyFile failed: " + e, -2147467259);
        }
    }
}
