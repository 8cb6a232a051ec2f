/*
 * Holds constants and shared process-wide state, plus static helpers that the rest of the server
 * calls directly. The helpers fall into these groups: reshaping arrays and result sets, replacing
 * and escaping strings, building SQL fragments for query filters and parameter binding, assembling
 * and encoding gateway URLs, decoding HTML entities and encoding XML, boxing arguments through the
 * Arr overloads that feed ReplaceTokens, and looking up caches, join tables and key columns by
 * class id. Shared objects live in static fields: the application-scope map, the gateway stream
 * store, two volatile flags, the entity table read by PTHTMLDecode, and INVALID_DATE.
 * SetApplicationScopedData is the only method that writes shared state, so the other helpers keep
 * nothing between calls and need no call order.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSynchronizedHashtable;
import com.lansadex.openfoundation.util.XPUUID;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.common.PTTimedObjectStore;
import com.lansadex.openfoundation.internationalization.XPResourceManager;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.server.impl.admin.ObjectManagedObjectCache;
import com.lansadex.server.impl.admin.PTAdminFolderCache;
import com.lansadex.server.impl.community.CommunityInfoCache;
import com.lansadex.server.impl.community.GuestLoginInfoCache;
import com.lansadex.server.impl.community.PageInfoCache;
import com.lansadex.server.impl.community.SiteMapFolderInfoCache;
import com.lansadex.server.impl.directory.PTCardCache;
import com.lansadex.server.impl.directory.PTDocumentTypeCache;
import com.lansadex.server.impl.directory.PTFolderCache;
import com.lansadex.server.impl.portlet.GadgetCache;
import com.lansadex.server.impl.properties.PTPropertyCache;
import com.lansadex.server.impl.search.CollabInfoCache;
import com.lansadex.server.impl.search.ExternalInfoCache;
import com.lansadex.server.impl.search.FederatedPortalCache;
import com.lansadex.server.impl.search.PTSnapshotQueryCache;
import com.lansadex.server.impl.webservice.WebServiceCache;

/**
 * Global constants, shared state and general-purpose helpers for arrays,
 * strings, query filters and parameter handling.
 */
public class Global
{
    /**
     * Logger for the Core log component. In this class only ProcessAPIException writes to it, at
     * debug level, before rethrowing.
     */
    private static final OpenLogger logger =
            OpenLogService.GetLogger(PortalLogComponents.Core, Global.class);

    /**
     * The private constructor means Global is never instantiated, so every member is reached
     * statically as Global.X.
     */
    private Global()
    {
    }

	/**
	 * Entity-name table for the symbolic branch of PTHTMLDecode. Its Lookup returns 0 for a name
	 * it does not hold, and the decoder treats 0 as no match and keeps shortening the candidate.
	 */
	private static final ReferenceTable g_mapReferenceTable = new ReferenceTable();

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////// CONSTANTS /////////////////////////////////////
    public static final String PT_PRODUCT_NAME = "portal";

    public static final int ALL_DB_ROWS = -1;

    public static final int PT_MAX_UUID_CHARS = 38;

    public static final int gx_lDbVarchar_MaxLength = 255;
    public static final int gx_lServerLog_MaxColumns = 2;

    public static final int gx_lDbMaxInInList = 255;

    public static final String PT_PROPBAG_HTTPGADGET_SENDUSERBASICAUTHENTICATION = "PTC_HTTPGADGET_SENDUSERBASICAUTHENTICATION";
    public static final String PT_PROPBAG_HTTPGADGET_BASICAUTHNAME = "PTC_HTTPGADGET_BASICAUTHNAME";
    public static final String PT_PROPBAG_HTTPGADGET_BASICAUTHPASSWORD = "PTC_HTTPGADGET_BASICAUTHPASSWORD";

    //Information related to the administration gadget settings
    public static final String PT_PROPBAG_FORMAT = "PTC_PBAGFORMAT";    //format of the property bag
    public static final int INFINITE = 3600000;

    //The property bag format for admin gadget settings
    public static final int PT_PROPBAG_FORMAT_ADMINGADGETSETTINGS = 9000;

    //The number of preferences
    public static final String PT_PROPBAG_ADMINGADGETSETTINGS_NUMPREFS = "PTC_ADMINGADGETSETTINGS_NUMPREFS";

    //Several keys for cache bag sections
    public static final String PT_PROPBAG_DOC_TYPE_MAP_SECTION_ID = "PTC_DTM_SECT";
    public static final String PT_PROPBAG_DOC_IDENTIFIER = "PTC_DOC_ID";
    public static final String PT_PROPBAG_UNIQUE_ID = "PTC_UNIQUE";
    public static final String PT_PROPBAG_SIGNATURE = "PTC_SIGNATURE";

    public static final int PT_COMMUNITY_QUERY_USER_MEMBERS = 0;
    public static final int PT_COMMUNITY_QUERY_GROUP_MEMBERS = 1;

    //Localized string kinds
    public static final int PT_OBJECTMANAGER_LOCALIZED_STRINGS_NAME = 0;
    public static final int PT_OBJECTMANAGER_LOCALIZED_STRINGS_DESCRIPTION = 1;

    public static final int MAX_DOCUMENTURL_LENGTH = 1020;

    /**
     * Taken from a throwaway Integer instance. The value is the same Class object as
     * Integer.class, so identity comparisons against it work.
     */
    public static final Class INTEGER_CLASS = new Integer(0).getClass();

    //Gateway argument prefixes
    public static final String GWARG_PORTLET_PREFIX = "pt";
    /**
     * These prefixes label the parts of a friendly gateway URL. AssembleFriendlyGatewayURI and
     * ConstructFriendlyGatewayURI write the same letters as string literals instead of reading
     * these constants, so editing a constant here does not change the URLs those methods build.
     */
    public static final String GWARG_WEBSRV_PREFIX = "ws";
    public static final String GWARG_COMMUNITY_PREFIX = "c";
    public static final String GWARG_PAGE_PREFIX = "p";
    public static final String GWARG_PREFTYPE_PREFIX = "r";
    public static final String GWARG_USER_PREFIX = "u";

    public static final String URL_SEPARATOR = "/";

    /**
     * ConvertToObjectType switches on these same numbers and GetVariantObjectType returns them,
     * but both write them as literals. Changing a value here must be mirrored in both methods.
     */
    public static final int VARIANT_TYPE_INT = 3;
    public static final int VARIANT_TYPE_DOUBLE = 5;
    public static final int VARIANT_TYPE_XPDATETIME = 7;
    public static final int VARIANT_TYPE_STRING = 8;

    //Delimiters
    public static final String PT_ESCAPE_CHAR = "%";
    /**
     * HandleDelimitersAndEscapeCharacter rewrites each raw escape or delimiter character into the
     * matching encoded form below. After that, an element stored between '<' and '>' never
     * contains a raw delimiter.
     */
    public static final String PT_DELIMITER_START = "<";
    public static final String PT_DELIMITER_END = ">";
    /**
     * Each encoded form begins with the escape character '%'. That shared first character is why
     * escaping must process '%' before the delimiters, and why unescaping must restore '%' last.
     */
    public static final String PT_ESCAPE_CHAR_ENCODED = "%37";
    public static final String PT_DELIMITER_START_ENCODED = "%60";
    public static final String PT_DELIMITER_END_ENCODED = "%62";

    /**
     * Built once when the class loads, so every caller shares this single XPDateTime object.
     */
    public static final XPDateTime INVALID_DATE = XPCalendar.GetInstance(1899, 12, 30, 0, 0, 0).GetTime();

//////////////////////////////////////////////////////////////////////////
/////////////////////////// DATA //////////////////////////////////////////

    private static XPSynchronizedHashtable APPLICATION_SCOPE_DATA = new XPSynchronizedHashtable();
    /**
     * Reads from one map shared by the whole process. Keys are the only separation between
     * callers, so unrelated features must choose distinct key strings.
     */
    public static Object GetApplicationScopedData(String strKey)
    {
        return APPLICATION_SCOPE_DATA.GetElement(strKey);
    }

    /**
     * Stores into the same process-wide map that GetApplicationScopedData reads. A value put under
     * an existing key is what later reads of that key see.
     */
    public static void SetApplicationScopedData(String strKey, Object objData)
    {
        APPLICATION_SCOPE_DATA.PutElement(strKey, objData);
    }

    /**
     * One store shared by the whole process. The field is not final, so any code can replace the
     * instance that every other caller then sees.
     */
    public static PTTimedObjectStore GATEWAY_STREAM_MANAGER = new PTTimedObjectStore();

    /**
     * Starts true. Because the field is volatile, a write by one thread is visible to reads on
     * other threads without locking, but a read followed by a write is still two separate,
     * non-atomic steps.
     */
    public static volatile boolean PT_UPDATE_USERGROUPPROPMAP = true;

    /**
     * Same visibility rule as the flag above. It also starts true, and any thread can clear or set
     * it.
     */
    public static volatile boolean PT_CLEAR_GROUP_SIGNATURE = true;

    private static final String c_lpctstrPercent = "%";
    private static final String c_lpctstrURLEncodedPercent = "%25";
    private static final String c_lpctstrColon = ":";
    private static final String c_lpctstrSemicolon = ";";
    private static final String c_lpctstrURLEncodedSemicolon = "%3B";
    private static final String c_lpctstrURLProtocol = "://";
    private static final String c_lpctstrSemicolonSlash = c_lpctstrSemicolon + URL_SEPARATOR;
    private static final String c_lpctstrEncodedSemicolonSlash = c_lpctstrURLEncodedSemicolon + URL_SEPARATOR;

    ////////////////////////////////////////////////////////////////////////////////
    // UTILITIES
    ////////////////////////////////////////////////////////////////////////////////

    //Replaces every occurrence of pszFindStr in the builder, continuing after each inserted replacement
    private static void Replace(XPStringBuilder str, String pszFindStr, String pszReplaceStr) {
        // Calls ToString() on every search because each replacement shifts the positions of
        // everything after it. Each pass therefore searches a fresh copy of the whole current
        // text.
        int nIndex = str.ToString().indexOf(pszFindStr);
        while (nIndex != -1) {
            str.Replace(nIndex, nIndex + pszFindStr.length(), pszReplaceStr);
            // Starting the next search at nIndex plus the replacement length stops a replacement
            // that contains the search string from matching again. PrepareLIKEStringParam relies
            // on this for '~' to '~~': in 'a~b' the match at 1 becomes 'a~~b' and the search
            // resumes at 3, so the loop ends instead of growing the text forever.
            nIndex = str.ToString().indexOf(pszFindStr, nIndex + pszReplaceStr.length());
        }
    }

    /**
     * Replaces one substring with another substring inside a larger string, for each
     * occurrence of the substring
     *
     * @param  str the string to be converted.
     * @param  strOld The substring to be replaced.
     * @param  strNew is the new substring content to be injected.
     * @return the replaced string.
     */
    public static String StringReplace(final String str, final String strOld, final String strNew) {
        int nFind;
        int nPos = 0;
        // Works on an immutable String and returns a new one. This differs from the private
        // Replace above, which edits a builder in place. The capacity here is only a starting size
        // based on the input length.
        XPStringBuilder strb = new XPStringBuilder(str.length());
        // Each pass copies the text between the previous match end and this match, then the
        // replacement. For 'a.b.c' with '.' replaced by '::', the pieces are 'a', '::', 'b', '::'.
        // Matches never overlap, because nPos skips past the whole matched text.
        while (-1 != (nFind = str.indexOf(strOld, nPos))) {
            strb.Append(str.substring(nPos, nFind));
            strb.Append(strNew);
            //continue searching after the replaced substring
            nPos = nFind + strOld.length();
        }
        // Appends the tail after the last match. When there was no match at all, this is the whole
        // input.
        strb.Append(str.substring(nPos));
        return strb.ToString();
    }

    /**
     * Returns the very same String object when the two characters are equal or oldChar never
     * occurs. A new string is allocated only when at least one character really changes.
     */
    public static String Replace(final String aString, final char oldChar,
                                 final char newChar) {
        if (oldChar == newChar) {
            return aString;
        }

        final int len = aString.length();
        int i = -1;

        // The empty loop body only advances i to the first oldChar, or to len when there is none.
        while ((++i < len) && (aString.charAt(i) != oldChar)) {
        }

        if (i < len) {
            final char[] buf = new char[len];
            int j;

            // Characters before the first match are copied unchanged. Only the rest of the string
            // needs the per-character test.
            for (j = 0; j < i; j++) {
                buf[j] = aString.charAt(j);
            }

            // From the first match onward, every character is tested. For 'zh-tw' with '-'
            // replaced by '_', i stops at 2 and the result is 'zh_tw', which is the form
            // TrimLanguage compares against.
            while (i < len) {
                final char c = aString.charAt(i);

                buf[i] = (c == oldChar) ? newChar : c;
                i++;
            }

            return new String(buf);
        } else {
            return aString;
        }
    }

    //Transposes a result set into column-major order
    public static Object[][] InvertToPortalResultSet(IOKDBResultSet spResults) {
        Object[][] returnValue;

        // A null result set or one with zero rows returns null, not an empty array, so callers
        // must check for null before indexing.
        if ((null == spResults) || (spResults.GetNumRows() == 0)) {
            return null;
        }

        final int numberOfRows = spResults.GetNumRows();
        // The column count comes from the first row, and every other row is read for that many
        // columns.
        final int numberOfColumns = spResults.GetRow(0).GetNumColumns();

        // The outer index is the column. A result of 2 rows by 3 columns becomes a 3 by 2 array,
        // and the value at row 1, column 2 is stored at returnValue[2][1].
        returnValue = new Object[numberOfColumns][numberOfRows];

        for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                // GetRow is called once per cell rather than once per row, so the row lookup is
                // repeated for each column.
                returnValue[columnIndex][rowIndex] = spResults.GetRow(rowIndex).GetColumn(columnIndex);
            }
        }
        return returnValue;
    }

    public static String[][] InvertStringArray(String[][] arVecJoins) {
        //if there are no joins, return null
        if (null == arVecJoins) {
            return null;
        }

        //an empty array or empty first row gives an empty array
        if ((arVecJoins.length == 0) || (arVecJoins[0].length == 0)) {
            return new String[0][];
        }

        final int numberOfRows = arVecJoins.length;
        // The width is taken from the first row, the same as in InvertToPortalResultSet.
        final int numberOfColumns = arVecJoins[0].length;

        // Same transpose applied to strings. The rows ['a','b'] and ['c','d'] become ['a','c'] and
        // ['b','d'].
        String[][] returnValue = new String[numberOfColumns][numberOfRows];

        for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                returnValue[columnIndex][rowIndex] = arVecJoins[rowIndex][columnIndex];
            }
        }
        return returnValue;
    }

    /**
     * The array is sized from GetSize before enumerating, so the list must not change size during
     * the call. Each element is converted through XPConvert.ToInteger.
     */
    public static int[] ConvertToIntArray(IXPList list) {
        final int[] intArray = new int[list.GetSize()];

        final IXPEnumerator enumer = list.GetEnumerator();
        int index = 0;

        while (enumer.MoveNext()) {
            // Elements are written in enumeration order. Position i of the result matches the i-th
            // element that the enumerator yields.
            intArray[index] = XPConvert.ToInteger(enumer.GetCurrent());
            index++;
        }

        return intArray;
    }

    /**
     * Inverse of ConvertToIntArray. Each int is boxed into a new Integer and added in order, and
     * the list capacity is preset to the array length.
     */
    public static XPArrayList ConvertToXPArrayList(int[] intArray) {
        final XPArrayList array = new XPArrayList(intArray.length);
        for (int index = 0; index < intArray.length; index++) {
            array.Add(new Integer(intArray[index]));
        }
        return array;

    }

    /**
     * Keeps the column-major layout produced by InvertToPortalResultSet. Each column becomes its
     * own XPArrayList of row values, so rows can then be added or removed one column at a time.
     */
    public static XPArrayList[] ConvertTo2DArrayWithDynamicRows(Object[][] aOriginalArray) {
        final int numColumns = aOriginalArray.length;

        XPArrayList[] dynamicArray = new XPArrayList[numColumns];

        for (int columnIndex = 0; columnIndex < numColumns; columnIndex++) {
            // Each list is sized by its own column's length, so columns of different lengths keep
            // those lengths here.
            final int numRows = aOriginalArray[columnIndex].length;
            dynamicArray[columnIndex] = new XPArrayList(numRows);
            for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
                dynamicArray[columnIndex].Add(aOriginalArray[columnIndex][rowIndex]);
            }
        }

        return dynamicArray;
    }

    //copies an int array and returns the newly created copy
    public static int[] DuplicateIntArray(int[] nArSource) {
        // Null in gives null out, matching how InvertStringArray treats null.
        if (nArSource == null) {
            return null;
        }

        final int nLength = nArSource.length;
        final int[] nArDest = new int[nLength];

        for (int i = 0; i < nLength; i++) {
            // The copy is element by element. Since ints are primitives, the result shares nothing
            // with the source.
            nArDest[i] = nArSource[i];
        }
        return nArDest;
    }

    /**
     * Reverses ConvertTo2DArrayWithDynamicRows. An argument with no lists fails at
     * aDynamicArray[0] with ArrayIndexOutOfBoundsException.
     */
    public static Object[][] ConvertFrom2DArrayWithDynamicRows(XPArrayList[] aDynamicArray) {
        final int totalCols = aDynamicArray.length;
        // The row count comes from the first list only, and every list is read for that many rows.
        final int totalRows = aDynamicArray[0].GetSize();
        final Object[][] returnArray = new Object[totalCols][totalRows];

        for (int columnIndex = 0; columnIndex < totalCols; columnIndex++) {
            for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
                returnArray[columnIndex][rowIndex] = aDynamicArray[columnIndex].GetElement(rowIndex);
            }
        }
        return returnArray;
    }

    /**
     * A String[][] argument is returned as the same object, not a copy, so the caller and the
     * result share its rows. Null fails the instanceof test and falls through to return null.
     */
    public static String[][] ConvertObjectArrayToStringArray(Object[][] oaObjectArray) {
        //if this is already a string, just cast it
        if (oaObjectArray instanceof String[][]) {
            return (String[][]) oaObjectArray;
        }

        String[][] stringArray = null;

        if (oaObjectArray != null) {
            // A zero-length input gives a new empty array rather than null, so only a null input
            // produces null.
            if (oaObjectArray.length == 0) {
                stringArray = new String[0][];
            } else {
                // Each row gets its own new String array of the same length, so ragged rows keep
                // their lengths. Every cell goes through XPConvert.ToString.
                stringArray = new String[oaObjectArray.length][];
                for (int index = 0; index < oaObjectArray.length; index++) {
                    stringArray[index] = new String[oaObjectArray[index].length];
                    for (int innerIndex = 0; innerIndex < oaObjectArray[index].length; innerIndex++) {
                        stringArray[index][innerIndex] = XPConvert.ToString(oaObjectArray[index][innerIndex]);
                    }
                }
            }
        }

        return stringArray;
    }

    //only converts if it has to
    public static String[] ConvertObjectArrayToStringArray(Object[] oaObjectArray) {
        //if this is already a string, just cast it
        if (oaObjectArray instanceof String[]) {
            // Same rule as the two-dimensional form. A String[] comes back as the same object, and
            // null returns null.
            return (String[]) oaObjectArray;
        }

        String[] stringArray = null;

        if (oaObjectArray != null) {
            if (oaObjectArray.length == 0) {
                stringArray = new String[0];
            } else {
                stringArray = new String[oaObjectArray.length];
                for (int index = 0; index < oaObjectArray.length; index++) {
                    // Every element, whatever its type, is converted through XPConvert.ToString
                    // into the new array.
                    stringArray[index] = XPConvert.ToString(oaObjectArray[index]);
                }
            }
        }

        return stringArray;
    }

    //will ascend up the list of primes in a roughly logarithmic function, giving appropriate prime bucket sizes
    public static int GetPrimeLargerThan(int i) {
        // Returns the first value in a fixed ascending list that is greater than i. A value equal
        // to a bound moves on to the next bound: 101 gives 199, 150 gives 199, and any negative
        // input gives 101.
        if (i < 101) {
            return 101;
        }
        if (i < 199) {
            return 199;
        }
        if (i < 499) {
            return 499;
        }
        if (i < 991) {
            return 991;
        }
        if (i < 1999) {
            return 1999;
        }
        if (i < 1999) {
            return 1999;
        }
        if (i < 4999) {
            return 4999;
        }
        if (i < 10111) {
            return 10111;
        }
        if (i < 19001) {
            return 19001;
        }
        if (i < 30011) {
            return 30011;
        }
        if (i < 50111) {
            return 50111;
        }
        if (i < 70001) {
            return 70001;
        }
        if (i < 81001) {
            return 81001;
        }
        if (i < 99991) {
            return 99991;
        }
        if (i < 99991) {
            return 99991;
        }
        if (i < 111119) {
            return 111119;
        } else {
            // Inputs of 111119 or more have no entry in the list, and the method throws.
            throw PTBase.ThrowExceptionStatic("ERROR in GetPrimeLargerThan- number is too large!", -2147467259);
        }

    }


    //adds primitively found property values to a cursor
    public static void AddParameterToCursor(IOKDBCursor spCursor, Object o, int iParam) {
        //if this is integer property
        if (o instanceof Integer) {
            // Only an actual Integer instance is bound as an int. Other numbers, such as Double or
            // Long, reach the last branch and are bound as their XPConvert.ToString text.
            spCursor.SetInt(iParam, XPConvert.ToInteger(o));
        }
        //if this is a datetime property
        else if (o instanceof XPDateTime) {
            spCursor.SetDate(iParam, (XPDateTime) o);
        }
        //this is a STRING
        else {
            // This catch-all branch also receives arrays and null. Unlike AddParameterToCommand,
            // this method has no array handling, so an array is bound as whatever
            // XPConvert.ToString makes of it.
            spCursor.SetString(iParam, XPConvert.ToString(o));
        }
    }

    /**
     * Uses the same dispatch as AddParameterToCursor, plus arrays. A String[] or any other
     * Object[] is flattened into one delimited string by ConvertStringArrayToString, so a whole
     * list travels as a single parameter and can be split again with ConvertStringToStringArray.
     */
    public static void AddParameterToCommand(IOKDBCommand spCommand, Object o, int iParam) {
        //if this is integer property
        if (o instanceof Integer) {
            spCommand.SetInt(iParam, XPConvert.ToInteger(o));

        } //if this is a datetime property
        else if (o instanceof XPDateTime) {
            spCommand.SetDate(iParam, (XPDateTime) o);
        } //if this is a string array
        else if (o instanceof String[]) {
            // A String[] is also an Object[], so both array branches reach the same conversion.
            // The String[] test merely runs first.
            spCommand.SetString(iParam, ConvertStringArrayToString((String[]) o));
        }
        //this is an object array
        else if (o instanceof Object[]) {
            spCommand.SetString(iParam, ConvertStringArrayToString((Object[]) o));
        }
        //this is a string
        else {
            spCommand.SetString(iParam, XPConvert.ToString(o));
        }
    }

    /**
     * Escaping rewrites '%' before '<' and '>', because the encoded delimiters begin with '%' and
     * would otherwise be escaped twice. Unescaping runs in reverse order so that escaped percent
     * signs become '%' last. For example, the element '%60' escapes to '%3760'. Decoding the '%62'
     * form, then the '%60' form, then '%37' finds no delimiter form and returns '%60', not '<'.
     */
    public static void HandleDelimitersAndEscapeCharacter(boolean bEscape, XPStringBuilder str) {
        if (bEscape) {
            Replace(str, PT_ESCAPE_CHAR, PT_ESCAPE_CHAR_ENCODED);
            Replace(str, PT_DELIMITER_START, PT_DELIMITER_START_ENCODED);
            Replace(str, PT_DELIMITER_END, PT_DELIMITER_END_ENCODED);
        } else {
            Replace(str, PT_DELIMITER_END_ENCODED, PT_DELIMITER_END);
            Replace(str, PT_DELIMITER_START_ENCODED, PT_DELIMITER_START);
            Replace(str, PT_ESCAPE_CHAR_ENCODED, PT_ESCAPE_CHAR);
        }
    }


    //Converts an array of strings to a delimited string.  Useful when passing multiple
//strings such as usernames, through the database cursor interfaces.
    public static String ConvertStringArrayToString(Object[] arStrings) {
        // arStrings must not be null. A zero-length array yields an empty string, which
        // ConvertStringToStringArray turns back into an empty array.
        final int nCount = arStrings.length;

        //strResult will hold all of the elements
        //each enclosed in delimiters
        final XPStringBuilder strResult = new XPStringBuilder(64 * nCount);

        //We have to escape the delimiters if necessary
        //'<' and '>' are converted to '%60' '%62' respectively (similar to '&lt;' etc)
        //'%' is converted to '%37'
        //Example: bla%bla => bla%37bla
        //	   bl<a => bl%60a
        for (int i = 0; i < nCount; i++) {
            // Each element goes through XPConvert.ToString before escaping, so non-string elements
            // are stored as their text.
            final XPStringBuilder str = new XPStringBuilder(XPConvert.ToString(arStrings[i]));
            strResult.Append(PT_DELIMITER_START);
            HandleDelimitersAndEscapeCharacter(true, str);
            // The escaped text sits between the delimiters. For example, ['a<b', 'c'] becomes
            // '<a%60b><c>'.
            strResult.Append(str);
            strResult.Append(PT_DELIMITER_END);
        }

        return strResult.ToString();
    }

    //Converts a delimited string back to an array of strings,
    //removing the delimiters and unescaping the special characters
    public static Object[] ConvertStringToStringArray(String str) {
        final XPArrayList arrResult = new XPArrayList();

        int nStartDelimPos;
        int nEndDelimPos;

        // Each pass consumes one '<...>' element from the front of str. The string must start with
        // '<' on every pass, so any text before an element throws. Text after the last element
        // that contains no '<' simply ends the loop and is dropped: '<a><b>' gives ['a','b'],
        // while '<a>zz' gives ['a'].
        while (-1 != (nStartDelimPos = XPStringUtility.IndexOf(str, PT_DELIMITER_START))) {
            if (0 != nStartDelimPos) {
                throw PTBase.ThrowExceptionStatic("ConvertStringToSAFEARRAYBSTR: Invalid string.", -2147467259);
            }
            // The first '>' closes the element. Escaping guarantees the element text holds no raw
            // '>', so this is always the element's own terminator.
            nEndDelimPos = XPStringUtility.IndexOf(str, PT_DELIMITER_END);
            if (-1 == nEndDelimPos) {
                throw PTBase.ThrowExceptionStatic("ConvertStringToSAFEARRAYBSTR: Invalid string.", -2147467259);
            }
            // The substring from 1 up to the '>' position skips the opening '<' and excludes the
            // '>'. The inner text is then unescaped.
            final XPStringBuilder strTemp = new XPStringBuilder(XPStringUtility.Substring(str, 1, nEndDelimPos));
            HandleDelimitersAndEscapeCharacter(false, strTemp);
            arrResult.Add(strTemp.ToString());
            // str is cut just past the '>', so the next pass again expects '<' at position 0.
            str = XPStringUtility.Substring(str, nEndDelimPos + 1);
        }

        // An input with no '<', including the empty string, yields an empty array.
        return arrResult.ToArray();
    }

    /**
     * Generates a unique object ID.
     *
     * @return the unique object ID
     */
    public static String PTGenerateObjectUUID() {
        return XPUUID.GenerateUUID();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Builds a comma separated list of n '?' parameter placeholders
    public static String CommaSeparatedParamList(int n) {
        // 0 gives an empty string and 3 gives '?, ?, ?'. A negative n is not rejected and, like 1,
        // produces a single '?'.
        if (0 == n) {
            return ("");
        }

        final XPStringBuilder str = new XPStringBuilder(20);

        str.Append("?");

        // Counting starts at 1 because the first placeholder was written above without a leading
        // separator.
        for (int i = 1; i < n; i++) {
            str.Append(", ?");
        }

        return str.ToString();
    }
    ///////////////////////////////////////////////////////////////////////////

    public static String CommaSeparatedColumnList(IXPList arSQLColumnNames) {
        // An empty list gives an empty string before the enumerator is touched.
        if (arSQLColumnNames.GetSize() == 0) {
            return ("");
        }

        XPStringBuilder columns = new XPStringBuilder(15 * arSQLColumnNames.GetSize());
        IXPEnumerator enumer = arSQLColumnNames.GetEnumerator();
        enumer.MoveNext();
        // Elements are cast to String, so a non-String element throws ClassCastException. The
        // first name is written without a separator, so ['A','B'] gives 'A, B'.
        columns.Append((String) enumer.GetCurrent());

        while (enumer.MoveNext()) {
            columns.Append(", "); // Just gonna comma separate these variables
            columns.Append((String) enumer.GetCurrent());
        }

        return columns.ToString();
    }

    /**
     * Builds the body of an SQL SET clause: ['A','B'] gives 'A=?, B=?'. There is one placeholder
     * per column in list order, and parameters must be bound in that same order.
     */
    public static String CommaSeparatedSetParamList(IXPList arSQLColumnNames) {
        if (arSQLColumnNames.GetSize() == 0) {
            return ("");
        }

        XPStringBuilder columns = new XPStringBuilder(15 * arSQLColumnNames.GetSize());
        IXPEnumerator enumer = arSQLColumnNames.GetEnumerator();
        enumer.MoveNext();
        columns.Append((String) enumer.GetCurrent());
        // Every column, including the first, gets its own '=?' suffix.
        columns.Append("=?");

        while (enumer.MoveNext()) {
            columns.Append(", "); // Just gonna comma separate these variables
            columns.Append((String) enumer.GetCurrent());
            columns.Append("=?");
        }

        return columns.ToString();
    }

    /**
     * Throws on the first rule that fails: a length outside 1..nMaxNameLen, a name of only ' '
     * characters, or any character from the forbidden set. A null pszInvalidChars selects newline
     * and tab, while an empty string disables the character check. With a maximum of 5, 'abcdef'
     * fails on length and ' a ' passes.
     */
    public static void VerifyValidName(String strName, int nMaxNameLen, String pszInvalidChars) {
        String slx_szForbiddenCharsForNames = "\n\t";
        int lLen;

        if (null == pszInvalidChars) {
            pszInvalidChars = slx_szForbiddenCharsForNames;
        }

        // A null strName throws NullPointerException here, before any named error is built.
        lLen = strName.length();
        if ((0 == lLen) || (nMaxNameLen < lLen)) {
            throw PTBase.ThrowExceptionStatic("Invalid name: Name should be between 1 and " + nMaxNameLen + " characters long", -2147024809);
        }

        boolean allSpaces = true;
        // Only the space character counts as blank. A name made entirely of tabs passes this test
        // but fails the default forbidden set.
        for (int i = 0; i < strName.length(); i++) {
            if (strName.charAt(i) != ' ') {
                allSpaces = false;
                break;
            }
        }
        if (allSpaces) {
            throw PTBase.ThrowExceptionStatic("Invalid name: Name must have at least one non-space character", -2147024809);
        }


        // Checks each forbidden character in turn. The error message lists the whole forbidden
        // set, not the character that was actually found.
        for (int i = 0; i < pszInvalidChars.length(); i++) {
            if (strName.indexOf(pszInvalidChars.charAt(i)) != -1) {
                throw PTBase.ThrowExceptionStatic("Invalid name: Name cannot have any of these characters [" + pszInvalidChars + "]", -2147024809);
            }
        }
    }


    /**
     * Compares nValueType by identity against String.class. Operators 1, 2, 9, 10 and 13 accept
     * any type. Any code not listed in the switch throws. A null type passes the ordering checks
     * and fails the string-only ones.
     */
    public static void ValidateQueryFilterOp(java.lang.Class nValueType,
                                             int Op) {
        switch (Op) {
            case 1:
            case 2:
            case 9:
            case 10:
            case 13:
                // These operators support any value type
                return;

            // Cases 3 to 6 are the ordering operators their messages name as LT, GT, LTE and GTE.
            // Each rejects String values.
            case 3:
                if (nValueType == java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_LT). Cannot be empty or a VT_BSTR.", -2147024809);
                }
                return;

            case 4:
                if (nValueType == java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_GT). Cannot be empty or a VT_BSTR.", -2147024809);
                }
                return;

            case 5:
                if (nValueType == java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_LTE). Cannot be empty or a VT_BSTR.", -2147024809);
                }
                return;

            case 6:
                if (nValueType == java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_GTE). Cannot be empty or a VT_BSTR.", -2147024809);
                }
                return;

            // Cases 7 and 8, the CONTAINS and DOESNOTCONTAIN operators in the messages, accept
            // only String values.
            case 7:
                if (nValueType != java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_CONTAINS). Not a VT_BSTR.", -2147024809);
                }
                return;

            case 8:
                if (nValueType != java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_DOESNOTCONTAIN). Not a VT_BSTR.", -2147024809);
                }
                return;

            // Also string-only, but it raises a different error code from the other cases.
            // GetOperatorString writes this operator as '='.
            case 101:
                if (nValueType != java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_EQ_NOCASE). Not a VT_BSTR.", -2147204347);
                }
                return;

            // Operator 13 passes the check above, but GetOperatorString has no case for it and
            // throws there.
            default:
                throw PTBase.ThrowExceptionStatic("QueryFilter Error: unsupported filter operator found (" + Op + ")", -2147024809);
        }
    }



    /**
     * This method takes a string to be converted to a LIKE condition for DB.
     * Translation Scheme
     * "~" -> "~~"
     * "_" -> "~_"
     * "%" -> "~%"
     * "*" -> "%" if bEnableWildCards
     * An empty or null input appends "NULL" and returns true; otherwise returns false.
     */
    public static boolean PrepareLIKEStringParam(final String strIn, final boolean bEnableWildCards, final XPStringBuilder builder) {
        if ((strIn == null) || (strIn.length() == 0)) {
            builder.Append("NULL");
            return true;
        }

        final XPStringBuilder sbTemp = new XPStringBuilder(strIn);

        //Replace the ~ first because that one will escape all of the rest
        Replace(sbTemp, "~", "~~");
        //now replace all of the rest
        Replace(sbTemp, "_", "~_");
        // '%' is escaped before '*' is translated, so the '%' produced from '*' stays a wildcard.
        // With wildcards on, 'a_b*' becomes 'a~_b*' after escaping and then 'a~_b%'.
        Replace(sbTemp, "%", "~%");

        //If wild cards allowed
        if (bEnableWildCards) {
            // With wildcards off, '*' is left as a literal asterisk in the pattern.
            Replace(sbTemp, "*", "%");
        }
        // Only the escaped text is appended. No quotes and no escape clause are added here.
        builder.Append(sbTemp);

        // False tells the caller that a pattern, not the keyword NULL, was appended.
        return false;
    }


    //Maps a filter operator to its SQL operator string
    public static String GetOperatorString(int lFilterOp) {
        // Returns the SQL operator text for a filter code. For codes 9 and 10, the text is a
        // complete predicate suffix that takes no operand.
        String strOp;

        switch (lFilterOp) {
            case 1:
            // Operator 101 gets the same '=' as operator 1, so the returned text alone does not
            // distinguish the two.
            case 101:
                strOp = "=";
                break;

            case 2:
                strOp = "<>";
                break;

            case 3:
                strOp = "<";
                break;

            case 4:
                strOp = ">";

                break;

            case 5:
                strOp = "<=";
                break;

            case 6:
                strOp = ">=";
                break;

            case 7:
                strOp = "LIKE";
                break;

            case 8:
                strOp = "NOT LIKE";
                break;

            case 9:
                // The NULL tests need no bound value, which matches ValidateQueryFilterOp
                // accepting any value type for 9 and 10.
                strOp = "IS NULL";
                break;

            case 10:
                strOp = "IS NOT NULL";
                break;
            default:
                // Unknown codes throw, and this includes 13, which ValidateQueryFilterOp accepts.
                throw PTBase.ThrowExceptionStatic("GetOperatorString does not recognize filterop = " + lFilterOp, -2147024809);
        }

        return strOp;
    }

    //Determines if an int array has any duplicates in it
    public static boolean HasDuplicates(int[] ar) {
        //Compares every pair, n^2 in the worst case

        final int size = ar.length;

        // Stops at the first repeated pair. For [3, 1, 3], it compares 3 with 1, then 3 with 3,
        // and returns true. An empty or one-element array returns false, and a null array throws
        // NullPointerException when its length is read.
        for (int i = 0; i < size; i++) {
            final int test = ar[i];

            for (int j = i + 1; j < size; j++) {
                // j starts after i, so each unordered pair is compared only once.
                if (test == ar[j]) {
                    return true;
                }
            }
        }
        return false;
    }


	
	/**
	 * Reduces a language tag to its first two characters, except for tags beginning with zh, which
	 * become one of two region forms. 'de-at' gives 'de'. 'zh-tw' becomes 'zh_tw' and matches
	 * zh_TW ignoring case, giving 'zh_TW'. Any other zh tag, such as 'zh-HK' or 'zh', gives
	 * 'zh_CN'. Input shorter than two characters throws StringIndexOutOfBoundsException.
	 */
	public static String TrimLanguage(String bstrLang)
    {
        String strLang = bstrLang;
        // The prefix is compared ignoring case, so 'ZH-tw' also takes the zh branch.
        if (!strLang.substring(0, 2).equalsIgnoreCase("zh"))
        {
            // XPStringUtility.ToLowerCase is applied to the whole tag before it is cut to two
            // characters.
            strLang = XPStringUtility.ToLowerCase(strLang);
            strLang = strLang.substring(0, 2);
        }
        else
        {
            // Replacing '-' with '_' lets 'zh-TW' and 'zh_TW' be treated alike in the comparison
            // below.
            strLang = Replace(strLang, '-', '_');
            if (strLang.equalsIgnoreCase("zh_TW"))
                strLang = "zh_TW";
            else
                strLang = "zh_CN";
        }
        return strLang;
    }
	
	/**
	 * Selects each PropInfo whose prop id shares at least one bit with the mask. Its boxed id is
	 * appended to the caller's arPropIDs, and its column name joins the returned list, both in
	 * array order. Only the first nNumPropInfo entries are examined. For ids 1, 2 and 4 with
	 * columns A, B and C, mask 6 returns 'B, C' and adds 2 and 4.
	 */
	public static String ParsePropertyPropIDMask(int nPropIDMask, PropInfo[] arPropInfo, int nNumPropInfo, IXPList arPropIDs)
	{
		// Walk through the list of propinfo's looking for props that are under the mask
		IXPList arSQLColumnNames = new XPArrayList();
		for (int i=0; i<nNumPropInfo; i++)
		{
			// If this masks includes this prop
			if ((arPropInfo[i].GetPropID() & nPropIDMask) != 0)
			{
				// Add the column info
				arSQLColumnNames.Add(arPropInfo[i].GetColumnName());
				// Add the propid too
				arPropIDs.Add(new Integer(arPropInfo[i].GetPropID()));
			}
		}

		// Asserts that arPropIDs is non-empty, because the first column is read below without its
		// own check.
		OpenCode.Assert(0<arPropIDs.GetSize());
		
		XPStringBuilder strSQLSelectColumns = new XPStringBuilder(100);
		IXPEnumerator enumer = arSQLColumnNames.GetEnumerator();
		enumer.MoveNext();
		// The cast to Object selects the Append(Object) overload for each column name.
		strSQLSelectColumns.Append((Object)enumer.GetCurrent());
		while (enumer.MoveNext())
		{
			strSQLSelectColumns.Append(", ");
			strSQLSelectColumns.Append((Object)enumer.GetCurrent());
		}

		// Columns are joined with ', ', which is the same separator CommaSeparatedColumnList uses.
		return strSQLSelectColumns.ToString();
	}
	
	/**
	 * Never returns normally. It logs the exception and then throws the XPException that
	 * XPException.GetInstance builds from it, so the declared XPException result is never
	 * produced.
	 */
	public static XPException ProcessAPIException(Exception e)
	{
		// Logs at debug level only, so this trace appears only when debug logging is enabled for
		// the Core component.
		logger.Debug(e, "Exception is being passed outside of server.");
		throw XPException.GetInstance(e);
	}
	
	/**
	 * This static method is used to calculate the next datetime, given an existing, previous date and more items to add. 
	 * @param nUnits unit code of the interval
	 * @param nNum number of units to add
	 * @param date the date to start from
	 * @return the resulting date and time
	 */
	public static XPDateTime CalculateNextTime(int nUnits, int nNum, XPDateTime date)
	{
		// A fresh calendar is created per call and set from date. Each call therefore works on its
		// own calendar object.
		XPCalendar xpCal = XPCalendar.GetInstance();
		xpCal.SetTime(date);
		// Each unit code from 2 to 7 adds to one calendar field through XPCalendar.Add. Any other
		// code falls to the default branch and returns the time as set from date.
		switch(nUnits) {
			case 2:
				xpCal.Add(12,nNum);
				break;
			case 3:
				xpCal.Add(10, nNum);
				break;
			case 4:
				xpCal.Add(5, nNum);
				break;
			case 5:
				// Unit 5 adds seven times nNum to the same field that unit 4 uses. nUnits 5 with
				// nNum 2 therefore adds 14 to that field.
				xpCal.Add(5, 7*nNum);
				break;
			case 6:
				xpCal.Add(2, nNum);
				break;
			case 7:
				xpCal.Add(1, nNum);
				break;
			// Unknown unit codes return the starting time instead of throwing.
			default:
				break;
			
		}
		return xpCal.GetTime();
	}
	
	/**
	 * Parses strValue into the kind of object named by nValueType, using the same codes as the
	 * VARIANT_TYPE constants: 3 gives an Integer, 5 a Double, 7 an XPDateTime, and 8 the string
	 * itself. Null input returns null before the type code is even checked.
	 */
	public static Object ConvertToObjectType(int nValueType, String strValue)
    {
        Object oValue = null;

        if (null == strValue)
            return null;
        
        try {
            
            switch( nValueType)
            {
                case 3:
                {
                        // If string passed in is empty set value to 0
                        strValue = strValue.trim();
                        // Blank or all-whitespace text becomes 0 instead of an error, so ' ' gives
                        // Integer 0.
                        if (strValue.equals(""))
                            return new Integer(0);

                        int iValue = XPConvert.ToInteger(strValue.trim());
                        oValue = new Integer(iValue);
                    
                    break;                    
                }
                case 5:
                {
                    // If string passed in is empty set value to 0
                    strValue = strValue.trim();
                    // Doubles follow the same rule: blank text is replaced with '0' and parsed,
                    // giving 0.0.
                    if (0 >= strValue.length())
                        strValue = "0";        

                    double dValue = XPConvert.ToDouble(strValue.trim());
                    oValue = new Double(dValue);
                    
                    break;                    
                }
                case 7:
                {                        
                    // Date text is parsed with XPDateFormat.GetDateTimeInstance(1, 1). Unlike the
                    // numeric cases, the text is not trimmed first.
                    XPDateFormat xpdf = XPDateFormat.GetDateTimeInstance(1, 1);
                    XPDateTime xpdt = xpdf.Parse(strValue);
                    oValue = xpdt;                    
                    
                    break;
                }
                case 8:
                {
                    // Strings are returned exactly as given, surrounding whitespace included.
                    oValue = strValue;                                           
                    break;
                }
            
                default:
                    PTBase.ThrowExceptionStatic("ConvertToObjectType(): unsupported value type " + nValueType,
                        -2147205116);
                    break;
            } //switch
        }     
        catch (XPException e)
        {
        	// A failed conversion surfaces as a new error that wraps e, with a message naming the
        	// input text and type code. Only XPException is caught here; other exceptions
        	// propagate unchanged.
        	PTBase.ThrowExceptionStatic(e,
                    XPResourceManager.FormatMessage("ConvertToObjectType(): internal conversion error. Could not convert '{0}' to type {1}.", strValue, new Integer(nValueType)),
                    -2147205116);
        }
        return oValue;
    }
	
	/**
	 * Inverse of ConvertToObjectType's mapping: Integer gives 3, Double 5, XPDateTime 7 and String
	 * 8. Other boxed numbers, such as Long or Float, are not recognized and reach the error
	 * branch.
	 */
	public static int GetVariantObjectType(Object obj)
    {
        if (null == obj)
            PTBase.ThrowExceptionStatic("GetVariantObjectType(): cannot convert null object.",
                -2147205116);

        // The tests use instanceof, so the order of the checks matters only for types that would
        // match more than one branch.
        if (obj instanceof java.lang.Integer)
            return 3;
        else if (obj instanceof java.lang.Double)
            return 5;
        else if (obj instanceof com.lansadex.openfoundation.util.XPDateTime)
            return 7;
        else if (obj instanceof String)
            return 8;
        else
        {
        	PTBase.ThrowExceptionStatic("GetVariantObjectType(): invalid conversion type.",
                    -2147205116);

            return 0;
        }
    }
	
	/**
	 * Appends the ids in the order object, community, page, class, which is not the parameter
	 * order. With object 20, class 9, community 2 and page 58, the segment is '20_2_58_9'. No
	 * separator is added after partialGWUrl, so it must already end with one.
	 */
	public static String AssembleGatewayURI(String partialGWUrl,int nObjectID,int nClassID,int nCommunityID,int nPageID,String sTargetURI)
    {
        // for instance http://localhost:1000/GatewayToPortal/20_2_58_0/something%2Eproc
        XPStringBuilder strFullGatewayURI = new XPStringBuilder();
        strFullGatewayURI.Append(partialGWUrl);
        // Ids are written as plain numbers, zeros included. Unlike the friendly forms, this format
        // has no prefixes and skips no parts.
        strFullGatewayURI.Append(nObjectID);
        strFullGatewayURI.Append("_");
        strFullGatewayURI.Append(nCommunityID);
        strFullGatewayURI.Append("_");    
        strFullGatewayURI.Append(nPageID);
        strFullGatewayURI.Append("_");    
        strFullGatewayURI.Append(nClassID);
        strFullGatewayURI.Append("/");
        // The target goes through PTGatewayEncode, so colons in its scheme and host part are
        // encoded and its path is left alone.
        strFullGatewayURI.Append(PTGatewayEncode(sTargetURI));

        return strFullGatewayURI.ToString();
    }
	
	/**
     * Constructs the friendly gateway links.
     *
     * @param partialGWUrl	the partial gateway URL
     * @param objId Object ID
     * @param classId Class ID
     * @param commId Community ID
     * @param pageId Page ID
     * @param targetUri target URI
     *
     * @return String
     */
    public static String AssembleFriendlyGatewayURI(String partialGWUrl,
                                                    int objId,
                                                    int classId,
                                                    int commId,
                                                    int pageId,
                                                    String targetUri)
    {
        // Unlike ConstructFriendlyGatewayURI, this method adds no keyword and no user or
        // preference parts. It writes only the object, community and page parts.
        XPStringBuilder buf = new XPStringBuilder();
        buf.Append(partialGWUrl);
        if (!partialGWUrl.endsWith("/")) {
            buf.Append("_");
        }
        boolean firstArg = true;
        // Only class ids 43 and 47 contribute a prefixed object id. For any other class, objId is
        // left out entirely.
        switch (classId) {
            case 43:
                buf.Append("pt").Append(objId);
                firstArg = false;
                break;
            case 47:
                buf.Append("ws").Append(objId);
                firstArg = false;
                break;
        }
        // Community and page parts appear only for ids greater than 0. A '_' goes before 'c' only
        // when an object part was already written.
        if (commId > 0) {
            if (!firstArg) {
                buf.Append("_");
            }
            buf.Append("c").Append(commId);
        }
        if (pageId > 0) {
            // The page part is preceded by '_' when either a community or an object part came
            // before it. With a base ending in '/', class 43, object 5, community 7, page 3 and
            // target 'x', the result ends 'pt5_c7_p3/x'.
            if (commId > 0) {
                buf.Append("_");
            }
            else if (!firstArg) {
                buf.Append("_");
            }
            buf.Append("p").Append(pageId);
        }
        // Always appends '/' and the encoded target. A null target encodes to an empty string, so
        // the URL then ends with '/'.
        buf.Append("/").Append(PTGatewayEncode(targetUri));
        return buf.ToString();
    }
	
    /**
     * Constructs the friendly URL For pages, communities, portal urls and desktops
     *
     * This method does not validate its arguments. It is up to the caller not to
     * call it with invalid arguments.
     *
     * @param urlKeyword	  the keyword to be used for desktop
     * @param appBaseUrl      application base URL
     * @param objId           object ID
     * @param commId          community ID
     * @param pageId          page ID
     * @param prefType        preference type
     * @param classId         class ID
     * @param userId          user id
     * @param gatewayPath     target url or path
     * @return String         assembled friendly url
     */
    public static String ConstructFriendlyGatewayURI(String urlKeyword,
                                                     String appBaseUrl,
                                                     int objId,
                                                     int commId,
                                                     int pageId,
                                                     int prefType,
                                                     int classId,
                                                     int userId,
                                                     String gatewayPath)
    {
        // for instance http://localhost:1000/portal/Order%20My%20Library/pt58_r0/gatewaypath
        
    	if (null == urlKeyword)
            return null;

        // appBaseUrl is used as given and followed by '/', the keyword and '/'. A base that
        // already ends in '/' therefore produces a double slash.
        XPStringBuilder buf = new XPStringBuilder();
        buf.Append(appBaseUrl);
        buf.Append("/").Append(urlKeyword).Append("/");

        // appendUnderscore records whether the id segment already has a part. Each later part is
        // preceded by '_' exactly when some part precedes it.
        boolean appendUnderscore = true;
        switch (classId)
        {
            case 43:
                buf.Append("pt").Append(objId);
                break;
            case 47:
                buf.Append("ws").Append(objId);
                break;
            default:
                appendUnderscore = false;
                break;
        }
        if (commId > 0) {
            // With a class other than 43 or 47, a community part becomes the first part and gets
            // no leading '_'. For example, community 3 alone gives 'c3'.
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("c").Append(commId);
            appendUnderscore = true;
        }
        if (pageId > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("p").Append(pageId);
            appendUnderscore = true;
        }
        if (prefType > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("r").Append(prefType);
            appendUnderscore = true;
        }
        if (userId > 0) {
            buf.Append((appendUnderscore)?"_":"");
            buf.Append("u").Append(userId);
            appendUnderscore = true;
        }

        // A null or empty gatewayPath adds nothing. When no id part applies either, the URL ends
        // with the keyword and '/'.
        if (null != gatewayPath && !"".equals(gatewayPath)) {
            buf.Append("/").Append(PTGatewayEncode(gatewayPath));
            appendUnderscore = true;
        }
        
        return buf.ToString();
    }
    
    public static String PTGatewayEncode( String sArg )
    {
        if(sArg == null)
            return("");

        // The split point is the first '/' after '://'. If '://' is followed by no '/', lPos
        // becomes -1 and the next fallback applies.
        int lPos = sArg.indexOf("://");
        if(lPos != -1)
            lPos = sArg.indexOf("/", lPos+"://".length());
        // Without a path, the split falls back to the first '?', so a query keeps its colons.
        // 'a:b?c:d' gives 'a%3Bb?c:d'.
        if(-1 == lPos)
            lPos = sArg.indexOf('?');
        // if full url is not found and no directory, encode/escape it.
        if(-1 == lPos)
        {
            // With no split point, the whole argument is encoded. '://' is rewritten first so its
            // colon turns into '%3B/' together with one slash. The second step then catches any
            // remaining colons, so 'h:80' gives 'h%3B80'.
            sArg = StringReplace(sArg, "://", "%3B/");
            sArg = StringReplace(sArg, ":", "%3B");
            return(sArg);
        }
        else
        { // partial url, encode just the url portion
            // Only the head before the split point is rewritten, using the same two steps as
            // above.
            String sURLPath = sArg.substring(0, lPos);
            sURLPath = StringReplace(sURLPath, "://", "%3B/");
            sURLPath = StringReplace(sURLPath, ":", "%3B");
            // The tail, starting at the split character, is appended untouched.
            return sURLPath + sArg.substring(lPos);
        }
    }
       
    /**
     * Turns '%3B' back into ';' and then restores ';' to ':' only in the part before the second
     * '/'. Later parts keep their ';'. 'a%3Bb' gives 'a;b' and then 'a:b'. A null argument gives
     * an empty string.
     */
    public static String PTGatewayDecode( String sArg )
    {
        if(sArg == null)
            return("");

        // turn escaped semicolons back into ';'
        sArg = StringReplace(sArg, "%3B", ";");
        // Both letter cases of the encoded form are accepted, so 'a%3bb' decodes the same as
        // 'a%3Bb'.
        sArg = StringReplace(sArg, "%3b", ";");

        // decodes escaped parts of a url(also works for whole url)
        //This works because encoder will
        // encode a path if there, separately from the protocol.
        int lPos = sArg.indexOf('/');
        // The split is at the second '/' counted from the start of the string, not at a '/' found
        // after '://' as in PTGatewayEncode.
        if(-1 != lPos)
            lPos = sArg.indexOf('/', lPos+1);
        if(-1 == lPos)
        { // whole partial/full path(includes no dir)
            sArg = StringReplace(sArg, ";/", "://");
            sArg = StringReplace(sArg, ";", ":");
            return(sArg);
        }
        else
        { // partial url
            // Only the head before the second '/' is restored. The rest, including any ';' it
            // contains, is appended unchanged.
            String sURLPath = sArg.substring(0, lPos);
            sURLPath = StringReplace(sURLPath, ";/", "://");
            sURLPath = StringReplace(sURLPath, ";", ":");
            return sURLPath + sArg.substring(lPos);
        }
    }
    
    /**
     * Returns 0 to 15 for a hex digit of either case, and 255 for any other character.
     * PTHTMLDecode's hex loop stops when it sees 255.
     */
    private static int GetHexValue(char chDigit)
    {
    	if (chDigit >= '0' && chDigit <= '9')
    		return chDigit-'0';
    	if (chDigit >= 'a' && chDigit <= 'f')
    		return chDigit-'a'+10;
    	if (chDigit >= 'A' && chDigit <= 'F')
    		return chDigit-'A'+10;
    	return 255;
    }
    
    /**
     * Decodes non-unicode HTML-encoded string into pure unicode string.
     * <b>Beware of using it with unicode strings!</b> Always check that the string
     * does not contain unicode sequences before calling this function.
     * @param sArg encoded string
     * @return unicode string
     */
    public static String PTHTMLDecode(String sArg)
    {
        // A null argument returns an empty string rather than null.
        if(sArg == null)
            return("");

        int iLength = sArg.length();
        XPStringBuilder xpBuffer = new XPStringBuilder(iLength);
        for(int iSourcePos = 0; iSourcePos < iLength; iSourcePos++)
        {
            char chUnicodeChar = XPStringUtility.CharAt(sArg, iSourcePos);
            // if not found a potential placeholder start or the remainder of the string is too small, leave unchanged
            if('&' != chUnicodeChar || iLength - iSourcePos <= 2)
            {
                // An '&' with only two characters left from it, such as '&a' at the very end, is
                // copied literally and is never treated as an entity.
                xpBuffer.Append(chUnicodeChar);
                continue;
            }

			// iEntitySize counts from the '&' up to but not including the ';', e.g. 4 for "&#65;",
			// or runs to the end of the string when there is no ';'. The scans below stop at the
			// first character that does not fit, so a distant ';' only sets an upper bound.
			int iSemicolonPos = XPStringUtility.IndexOf(sArg, ';', iSourcePos+1);
			int iEntitySize;
			if (-1 == iSemicolonPos) {
				// if no semicolon found, assume that entity is rest of the string
				iEntitySize = iLength - iSourcePos;
			}
			else {
				// if semicolon found, prepare to scan from '&' to ';'
				iEntitySize = iSemicolonPos - iSourcePos;
			}

			// process numeric references
			if('#' == XPStringUtility.CharAt(sArg, iSourcePos+1))
        	{
				// we treat no-semicolon case identically
                // if too many digits specified (not more than 5 digits for a 16-bit character),
                // just process first five
                chUnicodeChar = XPConvert.ToChar(0);

                // Capping at 7 limits a reference to "&#" plus five decimal digits or "&#x" plus
                // four hex digits. In "&#1234567;" only 12345 is read, and "67;" is then copied
                // literally.
                if(7 < iEntitySize)
                	iEntitySize = 7;
                // check if we've got a hex or decimal
            	char chNextChar = XPStringUtility.CharAt(sArg, iSourcePos+2);
                if('x' == chNextChar || 'X' == chNextChar)
                {
                    int iPos;
                    for(iPos = 3; iPos < iEntitySize; iPos++)
                    {
                    	int iValue = GetHexValue(XPStringUtility.CharAt(sArg, iSourcePos+iPos));
                    	if(255 == iValue)
                    		break;
                    	chUnicodeChar = XPConvert.ToChar((chUnicodeChar << 4) + iValue);
                    }
                    // iPos ends on the first character not consumed, so iSourcePos lands on the
                    // last consumed one and the loop increment moves past it. For "&#x41;" iPos
                    // stops at 5, iSourcePos advances by 4 to the '1', and 0x41 gives 65.
                    iSourcePos += iPos-1;
                }
            	else
                {
            		int iPos = 2;
            		while(iPos < iEntitySize)
            		{
            			char chDigit = XPStringUtility.CharAt(sArg, iSourcePos+iPos);
            			if(chDigit < '0' || chDigit > '9')
            				break;
            			chUnicodeChar = XPConvert.ToChar(chUnicodeChar*10 + chDigit - '0');
            			iPos++;
            		}
            		// For "&#65;" iPos stops at 4 and the value is 65. With no digits at all, as
            		// in "&#;", character 0 is appended.
            		iSourcePos += iPos-1;
                }
	        }
            // process symbolic references
	    	else
            {
	    		// search for the longest matching reference name, up to 8 characters
                if(8 < --iEntitySize)
                	iEntitySize = 8;
                // Candidates shrink one character at a time, from the capped length down to 2, so
                // the longest name the table knows wins. For '&lt;' the only candidate is 'lt'.
                int iReferenceLength = iEntitySize;
                while(iReferenceLength >= 2)
                {
                	String sReferenceCandidate = XPStringUtility.Substring(sArg, iSourcePos+1, iSourcePos+1+iReferenceLength);
                	int iUnicode = g_mapReferenceTable.Lookup(sReferenceCandidate);
                	// On a match, iSourcePos moves onto the last character of the name. The ';'
                	// check below and the loop increment then step past it.
                	if(0 != iUnicode)
                	{
                		chUnicodeChar = XPConvert.ToChar(iUnicode);
                        iSourcePos += iReferenceLength;
                        break;
                	}
                    iReferenceLength--;
                } //while
            }

            // skip the semicolon that terminates the entity
            if(iSourcePos+1 < iLength && ';' == XPStringUtility.CharAt(sArg, iSourcePos+1))
            	iSourcePos++;

            // If no name matched, chUnicodeChar still holds '&', so only '&' is appended and the
            // following iterations copy the name and ';' one by one. An '&' followed by a name the
            // table does not hold therefore passes through unchanged.
            xpBuffer.Append(chUnicodeChar);
        } // for
        return xpBuffer.ToString();
    }

    /***********************************************************************
        Helper functions that box their arguments into an Object array.
    ***********************************************************************/    
    public static Object[] Arr(Object x1)
    {
        // Each Arr overload returns a new array in which index i holds the i-th argument. Object
        // arguments are stored as passed, null included. ReplaceTokens hands these arrays to
        // XPFormat.Format, which reads them by position.
        Object[] args = { x1 };
        return args;
    }
    
    /**
     * Each int is wrapped in a new Integer object, so two calls with the same int give elements
     * that are equal but not identical. Compare the elements with equals, not ==.
     */
    public static Object[] Arr(int x1)
    {
    	Object[] args = { new Integer(x1) };
        return args;
    }
    
    /**
     * An Object argument is stored by reference, not copied. Passing a mutable object or an array
     * shares it with the returned array, so later changes made through either one are visible in
     * both.
     */
    public static Object[] Arr(Object x1, Object x2)
    {
        Object[] args = { x1, x2 };
        return args;
    }
    
    /**
     * Java prefers overloads that need no boxing. An int expression picks an int slot, while an
     * Integer variable fits an Object slot as it is, so that exact instance is stored instead of a
     * new Integer.
     */
    public static Object[] Arr(Object x1, int x2)
    {
        Object[] args = { x1, new Integer(x2) };
        return args;
    }
    
    public static Object[] Arr(int x1, Object x2)
    {
        Object[] args = { new Integer(x1), x2 };
        return args;
    }
    
    public static Object[] Arr(int x1, int x2)
    {
        Object[] args = { new Integer(x1), new Integer(x2) };
        return args;
    }
    
    /**
     * A char, byte or short argument widens to int without boxing, so it resolves to an int slot
     * and is stored as an Integer. Arr('a', x, y) stores Integer 97, not a Character.
     */
    public static Object[] Arr(Object x1, Object x2, Object x3)
    {
        Object[] args = { x1, x2,
                          x3 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3)
    {
        Object[] args = { x1,
                          x2, new Integer(x3) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3)
    {
        Object[] args = { x1, new Integer(x2),
                          x3 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3)
    {
        Object[] args = { x1, new Integer(x2),
                          new Integer(x3) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3) };
        return args;
    }

    public static Object[] Arr(int x1, int x2, Object x3)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          x3 };
        return args;
    }

    public static Object[] Arr(int x1, int x2, int x3)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          new Integer(x3) };
        return args;
    }

    /**
     * There are no long parameters, and a long cannot narrow to int. A long argument is therefore
     * boxed to Long and placed in an Object slot, so Arr(5L, x, y, z) stores a Long first.
     */
    public static Object[] Arr(Object x1, Object x2, Object x3, Object x4)
    {
        Object[] args = { x1, x2,
                          x3,
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, int x4)
    {
        Object[] args = { x1,
                          x2,
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, Object x4)
    {
        Object[] args = { x1,
                          x2, new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, int x4)
    {
        Object[] args = { x1,
                          x2, new Integer(x3), new Integer(x4) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, Object x4)
    {
        Object[] args = { x1, new Integer(x2),
                          x3,
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, int x4)
    {
        Object[] args = { x1, new Integer(x2),
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, Object x4)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, int x4)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3), new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, Object x4)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3,
                          x4 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, int x4)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, Object x4)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, int x4)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3), new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, int x2, Object x3, Object x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          x3,
                          x4 };
        return args;
    }
    
    public static Object[] Arr(int x1, int x2, Object x3, int x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2),
                          x3, new Integer(x4) };
        return args;
    }

    public static Object[] Arr(int x1, int x2, int x3, Object x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2), new Integer(x3),
                          x4 };
        return args;
    }

    public static Object[] Arr(int x1, int x2, int x3, int x4)
    {
        Object[] args = { new Integer(x1), new Integer(x2), new Integer(x3), new Integer(x4) };
        return args;
    }
    
    /**
     * A null literal fits only an Object parameter. A call with null in some position resolves to
     * the overload whose parameter at that position is Object, for example Arr(null, 1) uses
     * Arr(Object, int).
     */
    public static Object[] Arr(Object x1, Object x2, Object x3, Object x4, Object x5)
    {
        Object[] args = { x1, x2,
                          x3,
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, Object x4, int x5)
    {
        Object[] args = { x1, x2,
                          x3,
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, int x4, Object x5)
    {
        Object[] args = { x1, x2,
                          x3, new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, Object x3, int x4, int x5)
    {
        Object[] args = { x1, x2,
                          x3, new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, Object x4, Object x5)
    {
        Object[] args = { x1, x2, new Integer(x3),
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, Object x4, int x5)
    {
        Object[] args = { x1, x2, new Integer(x3),
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, int x4, Object x5)
    {
        Object[] args = { x1, x2, new Integer(x3), new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, Object x2, int x3, int x4, int x5)
    {
        Object[] args = { x1, x2, new Integer(x3), new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, Object x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3,
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, Object x4, int x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3,
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, int x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3, new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, Object x3, int x4, int x5)
    {
        Object[] args = { x1, new Integer(x2),
                          x3, new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, Object x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3),
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, Object x4, int x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3),
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, int x4, Object x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3), new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(Object x1, int x2, int x3, int x4, int x5)
    {
        Object[] args = { x1, new Integer(x2), new Integer(x3), new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, Object x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3,
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, Object x4, int x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3,
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, int x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3, new Integer(x4),
                          x5 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, Object x3, int x4, int x5)
    {
        Object[] args = { new Integer(x1),
                          x2,
                          x3, new Integer(x4), new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, Object x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3),
                          x4,
                          x5 };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, Object x4, int x5)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3),
                          x4, new Integer(x5) };
        return args;
    }

    public static Object[] Arr(int x1, Object x2, int x3, int x4, Object x5)
    {
        Object[] args = { new Integer(x1),
                          x2, new Integer(x3), new Integer(x4),
                          x5 };
        return args;
    }



	/**
	 * Every call builds a new array, so a caller may change the returned elements without
	 * affecting later calls.
	 */
	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4)};
		return objects;
	}

	/**
	 * For six arguments, the resolution rules are the same as for the shorter forms. Each int
	 * position is boxed into a new Integer and each Object position keeps its reference.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, value1, value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	/**
	 * The seven-argument overloads store their values at indexes 0 to 6 in argument order. Their
	 * parameter names vary between groups, but the layout does not.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, value4, value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, value4, new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, value4, new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, int value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, int value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, Object value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, int value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, int value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, value5, new Integer(value6)};
		return objects;
	}

	
	/**
	 * Returning the array creation expression directly gives the same result as the overloads that
	 * first assign the array to a local variable.
	 */
	public static Object[] Arr(Object a0,
							   Object a1, 
							   int b2,
							   int b3,
							   Object a4,
							   int b5,
							   Object a6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),a5,a6
		};
	}

	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	public static Object[] Arr(int b0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),new Integer(b2),a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),new Integer(b2),a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),new Integer(b2),a3,a4,new Integer(b5),a6
		};
	}
	

/**
 * Overloaded static helpers that pack their arguments into an Object array,
 * wrapping primitive ints in new Integer instances.
 */

	public static Object[] Arr(int p1,int p2,int p3,Object p4,Object p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,p5,new Integer(p6),new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,Object p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),p6,p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,Object p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),p6,new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,int p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),new Integer(p6),p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),new Integer(p6),new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,Object p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,p6,p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,Object p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,p6,new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,int p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,new Integer(p6),p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,new Integer(p6),new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,Object p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),p6,p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,Object p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),p6,new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,int p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7)};
	}

	/**
	 * The overloads from here on take eight arguments. An all-Object call such as this one stores
	 * every value, including Integer instances, without creating new objects.
	 */
	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,new Integer(p6),p7,new Integer(p8)};
	}



	/**
	 * Assigning element by element into a new eight-slot array produces the same layout as the
	 * array initializers used by the neighbouring overloads.
	 */
	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}



	// Overloads that pack their eight arguments into an Object array, boxing the int ones.
	public static Object[] Arr(int value0, Object value1, Object value2, int value3, Object value4, int value5, int value6, int value7) {
		// These eight-argument forms begin with an int and then mix int and Object positions. They
		// follow the same boxing rule as every other Arr overload.
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}


	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3, value4,
				new Integer(value5), new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), value5, new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2), value3,
				new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, value5, new Integer(value6), new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5,
			Object value6, Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5,
			Object value6, int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), value4, new Integer(value5), new Integer(value6),
				new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, Object value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, Object value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5, int value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), value5, new Integer(value6),
				new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, Object value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, Object value6,
			int value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), value6,
				new Integer(value7) };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, int value6,
			Object value7) {
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6),
				value7 };
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5, int value6,
			int value7) {
		// All-int form: all eight slots hold new Integer objects, in argument order.
		return new Object[] { new Integer(value0), new Integer(value1), new Integer(value2),
				new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6),
				new Integer(value7) };
	}

	/**
	 * Every ReplaceTokens overload ends here. XPFormat.Format does the substitution, so the token
	 * syntax and how a missing argument is handled are defined by XPFormat.
	 */
	public static String ReplaceTokens(String baseString, Object[] formatArgs) {
		return XPFormat.Format(baseString, formatArgs);
	}

	/**
	 * A single Object[] argument resolves to the array overload above, because that overload is
	 * more specific, so its elements become separate arguments. Only a value whose static type is
	 * Object reaches this overload and is wrapped as one argument.
	 */
	public static String ReplaceTokens(String baseString, Object formatArg) {
		return ReplaceTokens(baseString, Arr(formatArg));
	}

	/**
	 * The int is boxed through Arr(int), so the formatter receives a new Integer.
	 */
	public static String ReplaceTokens(String baseString, int formatArg) {
		return ReplaceTokens(baseString, Arr(formatArg));
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2) {
		return ReplaceTokens(baseString, Arr(formatArg, formatArg2));
	}

	public static String ReplaceTokens(String baseString, Object formatArg, int formatArg2) {
		// Builds the array inline rather than through Arr, giving the same position-by-position
		// layout.
		return ReplaceTokens(baseString, new Object[] { formatArg, new Integer(formatArg2) });
	}

	public static String ReplaceTokens(String baseString, int formatArg, Object formatArg2) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), formatArg2 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, int formatArg2) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), new Integer(formatArg2) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, formatArg2, formatArg3 });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2, int formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, formatArg2, new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, int formatArg2, int formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, new Integer(formatArg2), new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, Object formatArg, int formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { formatArg, new Integer(formatArg2), formatArg3 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, Object formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), formatArg2, formatArg3 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, int formatArg2, Object formatArg3) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), new Integer(formatArg2), formatArg3 });
	}

	public static String ReplaceTokens(String baseString, int formatArg, Object formatArg2, int formatArg3) {
		return ReplaceTokens(baseString, new Object[] { new Integer(formatArg), formatArg2, new Integer(formatArg3) });
	}

	public static String ReplaceTokens(String baseString, int formatArg, int formatArg2, int formatArg3) {
		return ReplaceTokens(baseString,
				new Object[] { new Integer(formatArg), new Integer(formatArg2), new Integer(formatArg3) });
	}

	/**
	 * This four-Object form is the largest fixed overload. Longer or mixed argument lists are
	 * built with Arr and passed to the array overload.
	 */
	public static String ReplaceTokens(String baseString, Object formatArg, Object formatArg2, Object formatArg3,
			Object formatArg4) {
		return ReplaceTokens(baseString, new Object[] { formatArg, formatArg2, formatArg3, formatArg4 });
	}

	/**
	 * Returns the static cache instance of the class that owns objects of the given class id.
	 * Several ids map to separate fields of ObjectManagedObjectCache. Unknown ids return null
	 * here, whereas GetJoinTable throws for an id it does not know.
	 */
	public static LansadexObjectCache GetCache(int iClassID) {
		switch (iClassID) {
		case 1:
			return ObjectManagedObjectCache.USER_CACHE;

		case 2:
			return ObjectManagedObjectCache.USERGROUP_CACHE;

		case 3:
			return ObjectManagedObjectCache.AUTHSOURCE_CACHE;

		case 7:
			return ObjectManagedObjectCache.PROFILESOURCE_CACHE;

		case 8:
			return ObjectManagedObjectCache.SUBPORTAL_CACHE;

		case 17:
			return PTFolderCache.CACHE_INSTANCE;

		case 18:
			return PTCardCache.CACHE_INSTANCE;

		case 6000:
			return ExternalInfoCache.CONTENT_CACHE;

		case 7000:
			return ExternalInfoCache.CONTENTTEMPLATE_CACHE;

		case 38:
			return ObjectManagedObjectCache.CRAWLER_CACHE;

		case 20:
			return PTAdminFolderCache.CACHE_INSTANCE;

		case 36:
			return PTPropertyCache.CACHE_INSTANCE;

		case 37:
			return PTDocumentTypeCache.CACHE_INSTANCE;

		case 42:
			return ObjectManagedObjectCache.TAXONOMIST_CACHE;

		case 33:
			return PTSnapshotQueryCache.CACHE_INSTANCE;

		case 35:
			return ObjectManagedObjectCache.DATASOURCE_CACHE;

		case 32:
			return ObjectManagedObjectCache.FILTER_CACHE;

		case 48:
			return ObjectManagedObjectCache.GADGETCONTENTSERVER_CACHE;

		case 55:
			return ObjectManagedObjectCache.GADGETBUNDLE_CACHE;

		case 61:
			return ObjectManagedObjectCache.GADGETTEMPLATE_CACHE;

		case 44:
			return ObjectManagedObjectCache.INVITATION_CACHE;

		case 54:
			return ObjectManagedObjectCache.COMMUNITYTEMPLATE_CACHE;

		case 56:
			return ObjectManagedObjectCache.PAGETEMPLATE_CACHE;

		case 43:
			return GadgetCache.CACHE_INSTANCE;

		case 58:
			return ObjectManagedObjectCache.EXTOPERATION_CACHE;

		case 46:
			return FederatedPortalCache.CACHE_INSTANCE;

		case 47:
			return WebServiceCache.CACHE_INSTANCE;

		case 5000:
			return CollabInfoCache.CACHE_INSTANCE;

		case 520:
			return GuestLoginInfoCache.CACHE_INSTANCE;

		case 512:
			return CommunityInfoCache.CACHE_INSTANCE;

		case 514:
			return PageInfoCache.CACHE_INSTANCE;

		case 515:
			return SiteMapFolderInfoCache.CACHE_INSTANCE;

		default:
			// Callers must check for null. Ids such as 519 and 256 have a table in GetJoinTable
			// but no cache here.
			return null;
		}

	}

	/**
	 * Always escapes '<', '>' and '&', and escapes the double and single quote only when
	 * bForAttribute is true. Other allowed characters pass through, and disallowed ones vanish. In
	 * text mode 'a<"b' gives 'a&lt;"b', while attribute mode gives 'a&lt;&quot;b'.
	 */
	public static String XMLEncode(String strToEncode, boolean bForAttribute) {
		final String s_strXMLquot = "&quot;";
		final String s_strXMLapos = "&apos;";
		final String s_strXMLamp = "&amp;";
		final String s_strXMLlt = "&lt;";
		final String s_strXMLgt = "&gt;";

		int nWorstCaseFactor;
		// The capacity is sized for the longest entity this mode can emit: "&quot;" is 6
		// characters for attributes, and "&amp;" is 5 for text. For example, a 10-character
		// attribute value reserves 60 characters, so even a string made entirely of quotes needs
		// no regrowth.
		if (bForAttribute) {
			nWorstCaseFactor = s_strXMLquot.length();
		} else {
			nWorstCaseFactor = s_strXMLamp.length();
		}

		// A null strToEncode throws NullPointerException here.
		int nStringLen = strToEncode.length();
		XPStringBuilder sbReturn = new XPStringBuilder(nWorstCaseFactor * nStringLen);
		for (int nIndex = 0; nIndex < nStringLen; nIndex++) {
			char chItem = strToEncode.charAt(nIndex);
			// A valid high and low surrogate pair is copied as two code units. The ++nIndex
			// consumes the low unit so the loop never tests it on its own.
			if (Character.isHighSurrogate(chItem) && nIndex + 1 < nStringLen
					&& Character.isLowSurrogate(strToEncode.charAt(nIndex + 1))) {
				sbReturn.Append(chItem);
				sbReturn.Append(strToEncode.charAt(++nIndex));
				continue;
			}
			// make sure it is one of the acceptable XML characters
			// acceptable ranges are 0x9, 0xA, 0xD, [0x20-0xD7FF], [0xE000-0xFFFD]
			// and [0x10000-0x10FFFF]
			// A single char never reaches the last range, so the last range is
			// handled above as a surrogate pair; lone surrogate code units are dropped.
			if (0x9 == chItem || 0xA == chItem || 0xD == chItem || (0x20 <= chItem && 0xD7FF >= chItem)
					|| (0xE000 <= chItem && 0xFFFD >= chItem) || (0x10000 <= chItem && 0x10FFFF >= chItem)) {

				String strXMLEntity = null;
				// Any character not listed in the switch leaves strXMLEntity null and is appended
				// unchanged. A control character such as U+0001 fails the range test above, so
				// nothing at all is appended for it.
				switch (chItem) {
				case '<':
					strXMLEntity = s_strXMLlt;
					break;

				case '>':
					strXMLEntity = s_strXMLgt;
					break;

				case '&':
					strXMLEntity = s_strXMLamp;
					break;

				case '"':
					if (bForAttribute) {
						strXMLEntity = s_strXMLquot;
					}
					break;

				case '\'':
					if (bForAttribute) {
						strXMLEntity = s_strXMLapos;
					}
					break;
				}

				// The output grows only by the entity text or the single character, so the
				// capacity reserved above is never exceeded.
				if (null == strXMLEntity) {
					sbReturn.Append(chItem);
				} else {
					sbReturn.Append(strXMLEntity);
				}
			}
		}

		String strReturn = sbReturn.ToString();

		return strReturn;
	}

	/**
	 * Returns the database table name for a class id. Unknown ids throw, unlike GetCache, which
	 * returns null.
	 */
	public static String GetJoinTable(int classID) {
		switch (classID) {
		case 20:
			return "PTAdminFolders";

		case 3:
			return "PTAuthSources";

		case 18:
			return "PTCards";

		case 54:
			return "PTCommTemplates";

		case 512:
			return "PTCommunities";

		case 38:
			return "PTCrawlers";

		case 35:
			return "PTDataSources";

		case 37:
			return "PTDocumentTypes";

		case 519:
			return "PTExpressions";

		case 58:
			return "PTExtOperations";

		case 46:
			return "PTFedPortals";

		case 32:
			return "PTFilters";

		case 17:
			return "PTFolders";

		case 55:
			return "PTGadgetBundles";

		// Class ids 43 and 61 share the 'PTGadgets' table. GetCache, however, gives them different
		// caches.
		case 43:
		case 61:
			return "PTGadgets";

		case 520:
			return "PTGuestLogins";

		case 44:
			return "PTInvitations";

		case 256:
			return "PTJobs";

		case 48:
			return "PTGCServers";

		case 514:
			return "PTPages";

		case 56:
			return "PTPageTemplates";

		case 59:
			return "PTProfilePages";

		case 60:
			return "PTProfileSections";

		case 7:
			return "PTProfileSources";

		case 36:
			return "PTProperties";

		case 33:
			return "PTSavedSearches";

		case 515:
			return "PTSitemapFolders";

		case 8:
			return "PTSubPortals";

		case 42:
			return "PTTaxonomists";

		case 53:
			return "PTUserInterfaces";

		case 1:
			return "PTUsers";

		case 2:
			return "PTUserGroups";

		case 47:
			return "PTWebServices";

		default:
			// The thrown error message names the rejected class id.
			throw PTBase.ThrowExceptionStatic("Global::GetJoinTable(): unknown ClassID " + classID + ".",
					-2147467259);
		}
	}

	/**
	 * Only class 20, whose table in GetJoinTable is 'PTAdminFolders', keys by 'FOLDERID'. Every
	 * other id gets 'OBJECTID' without error, including ids that GetJoinTable rejects.
	 */
	public static String GetObjectIDColumn(int classID) {
		String strObjectIDColumn = null;
		switch (classID) {
		case 20:
			strObjectIDColumn = "FOLDERID";
			break;

		default:
			strObjectIDColumn = "OBJECTID";
			break;
		}

		return strObjectIDColumn;
	}

	/**
	 * Performs no conversion. Anything that is not a String, numbers included, gives null.
	 */
	public static String GetAPIMethodValueAsString(Object methodValue) {
		if (methodValue instanceof String) {
			return (String) methodValue;
		}

		return null;
	}

	public static byte GetAPIMethodValueAsByte(Object methodValue) {
		// The byte, short, int, boolean, float and double readers all delegate to XPConvert. Their
		// handling of null and of text input is therefore XPConvert's own.
		return XPConvert.ToByte(methodValue);
	}

	public static short GetAPIMethodValueAsShort(Object methodValue) {
		return XPConvert.ToShort(methodValue);
	}

	public static int GetAPIMethodValueAsInt(Object methodValue) {
		return XPConvert.ToInteger(methodValue);
	}

	public static boolean GetAPIMethodValueAsBoolean(Object methodValue) {
		return XPConvert.ToBoolean(methodValue);
	}

	public static float GetAPIMethodValueAsFloat(Object methodValue) {
		return XPConvert.ToFloat(methodValue);
	}

	public static double GetAPIMethodValueAsDouble(Object methodValue) {
		return XPConvert.ToDouble(methodValue);
	}

	public static XPDateTime GetAPIMethodValueAsXPDateTime(Object methodValue) {
		// A plain cast: a value of another type throws ClassCastException, and null returns null.
		return (XPDateTime) methodValue;
	}

	/**
	 * arrFunctionInfo holds the function name followed by name/value pairs. An empty list fails at
	 * index 0, and a trailing name without a value makes the iIndex + 1 read throw
	 * ArrayIndexOutOfBoundsException. DescribeFuncForError(e, "Save", "name", "x") gives "Error in
	 * function Save (name == 'x')", followed by ': ' and e's message when it has one.
	 */
	public static String DescribeFuncForError(Exception err, Object... arrFunctionInfo) {
		XPStringBuilder sbReturn = new XPStringBuilder();

		sbReturn.Append("Error in function ");
		sbReturn.Append(XPConvert.ToString(arrFunctionInfo[0]));
		sbReturn.Append(" (");

		// the remaining entries are name/value pairs
		for (int iIndex = 1; iIndex < arrFunctionInfo.length; iIndex += 2) {
			// Each name is cast to String, so a non-String in a name position throws
			// ClassCastException.
			String sName = (String) arrFunctionInfo[iIndex];
			Object objValue = arrFunctionInfo[iIndex + 1];
			XPStringBuilder sbValue = new XPStringBuilder();
			// Two-dimensional values are tested before one-dimensional ones because an Object[][]
			// is also an Object[]. Each row prints in brackets inside an outer '[ ... ]'.
			if (objValue instanceof Object[][]) {
				sbValue.Append("[ ");
				Object[][] arrValue = (Object[][]) objValue;
				for (int iRowIndex = 0; iRowIndex < arrValue.length; iRowIndex++) {
					if (0 != iRowIndex) {
						sbValue.Append(", ");
					}

					sbValue.Append("[");
					for (int iColIndex = 0; iColIndex < arrValue[0].length; iColIndex++) {
						if (0 != iColIndex) {
							sbValue.Append(", ");
						}

						sbValue.Append(ConvertToStringWithQuotes(arrValue[iRowIndex][iColIndex]));
					}
					sbValue.Append("]");
				}
				sbValue.Append(" ]");
			} else if (objValue instanceof Object[]) {
				// One-dimensional arrays print as '[a, b]', with each element quoted by
				// ConvertToStringWithQuotes.
				sbValue.Append("[");
				Object[] arrValue = (Object[]) objValue;
				for (int iArrIndex = 0; iArrIndex < arrValue.length; iArrIndex++) {
					if (0 != iArrIndex) {
						sbValue.Append(", ");
					}

					sbValue.Append(ConvertToStringWithQuotes(arrValue[iArrIndex]));
				}
				sbValue.Append("]");
			} else {
				sbValue.Append(ConvertToStringWithQuotes(objValue));
			}

			// iIndex 1 is the first pair, so the separator is placed before every later pair only.
			if (1 != iIndex) {
				sbReturn.Append(", ");
			}

			sbReturn.Append(sName);
			sbReturn.Append(" == ");
			sbReturn.Append(sbValue);
		}

		sbReturn.Append(")");

		// When the exception carries no message, the output ends at ')' with no colon.
		String sOriginalErr = err.getMessage();
		if (null != sOriginalErr) {
			sbReturn.Append(": ");
			sbReturn.Append(sOriginalErr);
		}

		return sbReturn.toString();
	}

	/**
	 * Wraps strings in single quotes without escaping, so the string it's comes out as 'it's'.
	 * Other values, null and arrays included, go through XPConvert.ToString.
	 */
	public static String ConvertToStringWithQuotes(Object obj) {
		if (obj instanceof String)
			return "'" + (String) obj + "'";
		else
			return XPConvert.ToString(obj);
	}

	/**
	 * Leaves null input, and any nDesiredLength of 3 or less, untouched. Longer text is trimmed
	 * first. If it is still too long, it is cut to nDesiredLength - 3 characters and '...' is
	 * appended, so the result never exceeds nDesiredLength.
	 */
	public static String FancyTrimString(String strToTrim, int nDesiredLength) {
		if (strToTrim != null && nDesiredLength > 3) {
			if (strToTrim.length() > nDesiredLength) {

				// The trim happens only when the input exceeds the limit, so a short string keeps
				// its outer whitespace.
				strToTrim = strToTrim.trim();
				if (strToTrim.length() > nDesiredLength) {
					strToTrim = strToTrim.substring(0, nDesiredLength - 3);
					// cut back to the last space if it lies within the final 16 characters
					int iLastSpacePos = strToTrim.lastIndexOf(' ');
					// For cut text shorter than 16 characters, the threshold is clamped to 0, so
					// any space after position 0 qualifies.
					int iStrLen = strToTrim.length() - 16;
					if (iStrLen < 0)
						iStrLen = 0;
					// 'hello world foo' with a limit of 10 is cut to 'hello w'. Its last space is
					// at 5, which is above 0, so the text becomes 'hello'.
					if (iLastSpacePos > iStrLen)
						strToTrim = strToTrim.substring(0, iLastSpacePos);
					// The suffix is appended after any cut back to a space, so 'hello' becomes
					// 'hello...', which is 8 characters.
					strToTrim += "...";
				}
			}
		}

		return strToTrim;
	}
}
