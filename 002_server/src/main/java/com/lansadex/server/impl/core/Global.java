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

/**
 * Global constants, shared state and general-purpose helpers for arrays,
 * strings, query filters and parameter handling.
 */
public class Global
{
    private static final OpenLogger logger =
            OpenLogService.GetLogger(PortalLogComponents.Core, Global.class);

    /**
     * All members are static, so no instance is ever created.
     */
    private Global()
    {
    }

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
     * This is the same Class object as Integer.class.
     */
    public static final Class INTEGER_CLASS = new Integer(0).getClass();

    //Gateway argument prefixes
    public static final String GWARG_PORTLET_PREFIX = "pt";
    public static final String GWARG_WEBSRV_PREFIX = "ws";
    public static final String GWARG_COMMUNITY_PREFIX = "c";
    public static final String GWARG_PAGE_PREFIX = "p";
    public static final String GWARG_PREFTYPE_PREFIX = "r";
    public static final String GWARG_USER_PREFIX = "u";

    public static final String URL_SEPARATOR = "/";

    public static final int VARIANT_TYPE_INT = 3;
    public static final int VARIANT_TYPE_DOUBLE = 5;
    public static final int VARIANT_TYPE_XPDATETIME = 7;
    public static final int VARIANT_TYPE_STRING = 8;

    //Delimiters
    public static final String PT_ESCAPE_CHAR = "%";
    public static final String PT_DELIMITER_START = "<";
    public static final String PT_DELIMITER_END = ">";
    public static final String PT_ESCAPE_CHAR_ENCODED = "%37";
    public static final String PT_DELIMITER_START_ENCODED = "%60";
    public static final String PT_DELIMITER_END_ENCODED = "%62";

    public static final XPDateTime INVALID_DATE = XPCalendar.GetInstance(1899, 12, 30, 0, 0, 0).GetTime();

//////////////////////////////////////////////////////////////////////////
/////////////////////////// DATA //////////////////////////////////////////

    private static XPSynchronizedHashtable APPLICATION_SCOPE_DATA = new XPSynchronizedHashtable();
    /**
     * One synchronized table is shared by every caller in the process. Keys share a single
     * namespace, and setting an existing key replaces its value.
     */
    public static Object GetApplicationScopedData(String strKey)
    {
        return APPLICATION_SCOPE_DATA.GetElement(strKey);
    }

    public static void SetApplicationScopedData(String strKey, Object objData)
    {
        APPLICATION_SCOPE_DATA.PutElement(strKey, objData);
    }

    public static PTTimedObjectStore GATEWAY_STREAM_MANAGER = new PTTimedObjectStore();

    /**
     * volatile makes writes visible to other threads without locking, but a check followed by a
     * set is still not atomic.
     */
    public static volatile boolean PT_UPDATE_USERGROUPPROPMAP = true;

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
        int nIndex = str.ToString().indexOf(pszFindStr);
        while (nIndex != -1) {
            str.Replace(nIndex, nIndex + pszFindStr.length(), pszReplaceStr);
            // Searching resumes after the inserted text, so a replacement that contains the search
            // string, such as "~" to "~~", is not matched again and the loop ends.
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
        XPStringBuilder strb = new XPStringBuilder(str.length());
        while (-1 != (nFind = str.indexOf(strOld, nPos))) {
            strb.Append(str.substring(nPos, nFind));
            strb.Append(strNew);
            //continue searching after the replaced substring
            nPos = nFind + strOld.length();
        }
        strb.Append(str.substring(nPos));
        return strb.ToString();
    }

    /**
     * Returns the same instance when the characters match or oldChar does not occur. Otherwise the
     * prefix before the first match is copied unchanged and the rest is mapped.
     */
    public static String Replace(final String aString, final char oldChar,
                                 final char newChar) {
        if (oldChar == newChar) {
            return aString;
        }

        final int len = aString.length();
        int i = -1;

        // Stops at the first oldChar, or at len when there is none.
        while ((++i < len) && (aString.charAt(i) != oldChar)) {
        }

        if (i < len) {
            final char[] buf = new char[len];
            int j;

            for (j = 0; j < i; j++) {
                buf[j] = aString.charAt(j);
            }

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

        if ((null == spResults) || (spResults.GetNumRows() == 0)) {
            return null;
        }

        final int numberOfRows = spResults.GetNumRows();
        final int numberOfColumns = spResults.GetRow(0).GetNumColumns();

        returnValue = new Object[numberOfColumns][numberOfRows];

        for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                returnValue[columnIndex][rowIndex] = spResults.GetRow(rowIndex).GetColumn(columnIndex);
            }
        }
        return returnValue;
    }

    /**
     * Same transpose as for result sets, but an empty input gives an empty array rather than null.
     * Every row must be at least as long as the first, or indexing it throws
     * ArrayIndexOutOfBoundsException.
     */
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
        final int numberOfColumns = arVecJoins[0].length;

        String[][] returnValue = new String[numberOfColumns][numberOfRows];

        for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                returnValue[columnIndex][rowIndex] = arVecJoins[rowIndex][columnIndex];
            }
        }
        return returnValue;
    }

    /**
     * The array is sized from GetSize, so the enumerator must yield exactly that many elements.
     */
    public static int[] ConvertToIntArray(IXPList list) {
        final int[] intArray = new int[list.GetSize()];

        final IXPEnumerator enumer = list.GetEnumerator();
        int index = 0;

        while (enumer.MoveNext()) {
            intArray[index] = XPConvert.ToInteger(enumer.GetCurrent());
            index++;
        }

        return intArray;
    }

    public static XPArrayList ConvertToXPArrayList(int[] intArray) {
        final XPArrayList array = new XPArrayList(intArray.length);
        for (int index = 0; index < intArray.length; index++) {
            array.Add(new Integer(intArray[index]));
        }
        return array;

    }

    /**
     * The input is column-major. Each column keeps its own length, so ragged columns are carried
     * over as they are.
     */
    public static XPArrayList[] ConvertTo2DArrayWithDynamicRows(Object[][] aOriginalArray) {
        final int numColumns = aOriginalArray.length;

        XPArrayList[] dynamicArray = new XPArrayList[numColumns];

        for (int columnIndex = 0; columnIndex < numColumns; columnIndex++) {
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
        if (nArSource == null) {
            return null;
        }

        final int nLength = nArSource.length;
        final int[] nArDest = new int[nLength];

        for (int i = 0; i < nLength; i++) {
            nArDest[i] = nArSource[i];
        }
        return nArDest;
    }

    /**
     * The row count comes from column 0. At least one column is required, and every other column
     * needs at least that many elements.
     */
    public static Object[][] ConvertFrom2DArrayWithDynamicRows(XPArrayList[] aDynamicArray) {
        final int totalCols = aDynamicArray.length;
        final int totalRows = aDynamicArray[0].GetSize();
        final Object[][] returnArray = new Object[totalCols][totalRows];

        for (int columnIndex = 0; columnIndex < totalCols; columnIndex++) {
            for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
                returnArray[columnIndex][rowIndex] = aDynamicArray[columnIndex].GetElement(rowIndex);
            }
        }
        return returnArray;
    }

    public static String[][] ConvertObjectArrayToStringArray(Object[][] oaObjectArray) {
        //if this is already a string, just cast it
        if (oaObjectArray instanceof String[][]) {
            return (String[][]) (String[][]) oaObjectArray;
        }

        String[][] stringArray = null;

        if (oaObjectArray != null) {
            if (oaObjectArray.length == 0) {
                stringArray = new String[0][];
            } else {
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
            return (String[]) (String[]) oaObjectArray;
        }

        String[] stringArray = null;

        if (oaObjectArray != null) {
            if (oaObjectArray.length == 0) {
                stringArray = new String[0];
            } else {
                stringArray = new String[oaObjectArray.length];
                for (int index = 0; index < oaObjectArray.length; index++) {
                    stringArray[index] = XPConvert.ToString(oaObjectArray[index]);
                }
            }
        }

        return stringArray;
    }

    //will ascend up the list of primes in a roughly logarithmic function, giving appropriate prime bucket sizes
    public static int GetPrimeLargerThan(int i) {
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
            throw PTBase.ThrowExceptionStatic("ERROR in GetPrimeLargerThan- number is too large!", -2147467259);
        }

    }


    //adds primitively found property values to a cursor
    public static void AddParameterToCursor(IOKDBCursor spCursor, Object o, int iParam) {
        //if this is integer property
        if (o instanceof Integer) {
            spCursor.SetInt(iParam, XPConvert.ToInteger(o));
        }
        //if this is a datetime property
        else if (o instanceof XPDateTime) {
            spCursor.SetDate(iParam, (XPDateTime) o);
        }
        //this is a STRING
        else {
            spCursor.SetString(iParam, XPConvert.ToString(o));
        }
    }

    public static void AddParameterToCommand(IOKDBCommand spCommand, Object o, int iParam) {
        //if this is integer property
        if (o instanceof Integer) {
            spCommand.SetInt(iParam, XPConvert.ToInteger(o));

        } //if this is a datetime property
        else if (o instanceof XPDateTime) {
            spCommand.SetDate(iParam, (XPDateTime) o);
        } //if this is a string array
        else if (o instanceof String[]) {
            spCommand.SetString(iParam, ConvertStringArrayToString((String[]) (String[]) o));
        }
        //this is an object array
        else if (o instanceof Object[]) {
            spCommand.SetString(iParam, ConvertStringArrayToString((Object[]) (Object[]) o));
        }
        //this is a string
        else {
            spCommand.SetString(iParam, XPConvert.ToString(o));
        }
    }

    public static void HandleDelimitersAndEscapeCharacter(boolean bEscape, XPStringBuilder str) {
        // "%" is encoded first so the "%" inside the encoded delimiters is not encoded again.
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
            // Each element is wrapped in "<" and ">" after escaping, so no "<" or ">" is left
            // inside its content. Example: {"a<b", "c"} gives "<a%60b><c>". An empty array gives
            // "".
            final XPStringBuilder str = new XPStringBuilder(XPConvert.ToString(arStrings[i]));
            strResult.Append(PT_DELIMITER_START);
            HandleDelimitersAndEscapeCharacter(true, str);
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

        // Each element must begin exactly where the previous one ended. Because escaped content
        // holds no ">", the first ">" always closes the current element. An empty string gives an
        // empty array.
        while (-1 != (nStartDelimPos = XPStringUtility.IndexOf(str, PT_DELIMITER_START))) {
            // Text before a "<" cannot be part of any element, so it is rejected.
            if (0 != nStartDelimPos) {
                throw PTBase.ThrowExceptionStatic("ConvertStringToSAFEARRAYBSTR: Invalid string.", -2147467259);
            }
            nEndDelimPos = XPStringUtility.IndexOf(str, PT_DELIMITER_END);
            if (-1 == nEndDelimPos) {
                throw PTBase.ThrowExceptionStatic("ConvertStringToSAFEARRAYBSTR: Invalid string.", -2147467259);
            }
            final XPStringBuilder strTemp = new XPStringBuilder(XPStringUtility.Substring(str, 1, nEndDelimPos));
            HandleDelimitersAndEscapeCharacter(false, strTemp);
            arrResult.Add(strTemp.ToString());
            // Drops the element just read and its closing ">", so the next element starts at
            // position 0.
            str = XPStringUtility.Substring(str, nEndDelimPos + 1);
        }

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
        if (0 == n) {
            return ("");
        }

        final XPStringBuilder str = new XPStringBuilder(20);

        str.Append("?");

        for (int i = 1; i < n; i++) {
            str.Append(", ?");
        }

        return str.ToString();
    }
    ///////////////////////////////////////////////////////////////////////////

    public static String CommaSeparatedColumnList(IXPList arSQLColumnNames) {
        if (arSQLColumnNames.GetSize() == 0) {
            return ("");
        }

        XPStringBuilder columns = new XPStringBuilder(15 * arSQLColumnNames.GetSize());
        IXPEnumerator enumer = arSQLColumnNames.GetEnumerator();
        enumer.MoveNext();
        columns.Append((String) enumer.GetCurrent());

        while (enumer.MoveNext()) {
            columns.Append(", "); // Just gonna comma separate these variables
            columns.Append((String) enumer.GetCurrent());
        }

        return columns.ToString();
    }

    /**
     * Example: {"a", "b"} gives "a=?, b=?", with placeholders in list order for binding.
     */
    public static String CommaSeparatedSetParamList(IXPList arSQLColumnNames) {
        if (arSQLColumnNames.GetSize() == 0) {
            return ("");
        }

        XPStringBuilder columns = new XPStringBuilder(15 * arSQLColumnNames.GetSize());
        IXPEnumerator enumer = arSQLColumnNames.GetEnumerator();
        enumer.MoveNext();
        columns.Append((String) enumer.GetCurrent());
        columns.Append("=?");

        while (enumer.MoveNext()) {
            columns.Append(", "); // Just gonna comma separate these variables
            columns.Append((String) enumer.GetCurrent());
            columns.Append("=?");
        }

        return columns.ToString();
    }

    public static void VerifyValidName(String strName, int nMaxNameLen, String pszInvalidChars) {
        // Newline and tab are rejected only when no invalid-character set is given. A caller's set
        // replaces this default instead of adding to it.
        String slx_szForbiddenCharsForNames = "\n\t";
        int lLen;

        if (null == pszInvalidChars) {
            pszInvalidChars = slx_szForbiddenCharsForNames;
        }

        lLen = strName.length();
        // The length must be between 1 and nMaxNameLen inclusive.
        if ((0 == lLen) || (nMaxNameLen < lLen)) {
            throw PTBase.ThrowExceptionStatic("Invalid name: Name should be between 1 and " + nMaxNameLen + " characters long", -2147024809);
        }

        // Only the space character counts as blank here. A name made only of tabs gets past this
        // check and is caught by the invalid-character check only when tab is in that set.
        boolean allSpaces = true;
        for (int i = 0; i < strName.length(); i++) {
            if (strName.charAt(i) != ' ') {
                allSpaces = false;
                break;
            }
        }
        if (allSpaces) {
            throw PTBase.ThrowExceptionStatic("Invalid name: Name must have at least one non-space character", -2147024809);
        }


        for (int i = 0; i < pszInvalidChars.length(); i++) {
            if (strName.indexOf(pszInvalidChars.charAt(i)) != -1) {
                throw PTBase.ThrowExceptionStatic("Invalid name: Name cannot have any of these characters [" + pszInvalidChars + "]", -2147024809);
            }
        }
    }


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

            case 101:
                if (nValueType != java.lang.String.class) {
                    throw PTBase.ThrowExceptionStatic("Invalid value comparison in property filter (PT_FILTEROP_EQ_NOCASE). Not a VT_BSTR.", -2147204347);
                }
                return;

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
        // A null or empty input appends the literal NULL instead of a pattern and returns true, so
        // the caller can tell that no LIKE text was written.
        if ((strIn == null) || (strIn.length() == 0)) {
            builder.Append("NULL");
            return true;
        }

        final XPStringBuilder sbTemp = new XPStringBuilder(strIn);

        //Replace the ~ first because that one will escape all of the rest
        Replace(sbTemp, "~", "~~");
        //now replace all of the rest
        Replace(sbTemp, "_", "~_");
        Replace(sbTemp, "%", "~%");

        //If wild cards allowed
        if (bEnableWildCards) {
            Replace(sbTemp, "*", "%");
        }
        builder.Append(sbTemp);

        return false;
    }


    //Maps a filter operator to its SQL operator string
    public static String GetOperatorString(int lFilterOp) {
        String strOp;

        switch (lFilterOp) {
            case 1:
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
                strOp = "IS NULL";
                break;

            case 10:
                strOp = "IS NOT NULL";
                break;
            default:
                throw PTBase.ThrowExceptionStatic("GetOperatorString does not recognize filterop = " + lFilterOp, -2147024809);
        }

        return strOp;
    }

    //Determines if an int array has any duplicates in it
    public static boolean HasDuplicates(int[] ar) {
        //Compares every pair, n^2 in the worst case

        final int size = ar.length;

        for (int i = 0; i < size; i++) {
            final int test = ar[i];

            for (int j = i + 1; j < size; j++) {
                if (test == ar[j]) {
                    return true;
                }
            }
        }
        return false;
    }

}
