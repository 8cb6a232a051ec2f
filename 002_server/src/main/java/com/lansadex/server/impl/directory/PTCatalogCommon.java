package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Static helpers for directory objects: picking free name suffixes, splitting folder paths,
 * mapping and checking filter operators, and locking.
 */
public class PTCatalogCommon {

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTCatalogCommon.class);

    /**
     * Expects the suffixes in ascending order, as GetNameSuffixes returns them. Returns 2 when the
     * list is empty or starts above 2. Otherwise it returns the first missing value, or the last
     * value + 1. Examples: [] gives 2, [5,6] gives 2, [2,3,5] gives 4, [2,3] gives 4.
     */
    public static int FindGap(XPArrayList/*IXPArray<Integer>*/ qiaExts) {
        int nExts = qiaExts.GetSize();
        int lGap = 0;
        if ((0 == nExts) || (2 < XPConvert.ToInteger(qiaExts.GetElement(0)))) {
            // We can use suffix 2 and above for this
            lGap = 2;
        } else {

            // Algorithm follows:
            //
            // We find the first gap (more than 1) in between existing
            // folders (sorted as ints). If there are e.g Fol1, Fol2 ,Fol4, Fol5,
            // then use Fol3. Then we here return 3.

            int iExt = 1;
            for (; iExt < nExts; iExt++) {
                int thisValue = XPConvert.ToInteger(qiaExts.GetElement(iExt));
                int previousValue = XPConvert.ToInteger(qiaExts.GetElement(iExt - 1));
                // Only a step above 1 counts as a gap, so duplicates (step 0) are passed over:
                // [2,2,3] gives 4.
                if ((thisValue - previousValue) > 1) {
                    // Here, we found a gap between iExt and iExt - 1
                    lGap = previousValue + 1;
                    break;
                }
            }
            // The loop ended without a break, so the numbers run unbroken to the end.
            if (iExt == nExts) {
                // If we reached here, then there is no gap in the numbers
                lGap = XPConvert.ToInteger(qiaExts.GetElement(iExt - 1)) + 1;
            }
        }
        return lGap;
    }

    /**
     * A trimmed result is lMaxLength + 3 characters long. For example, a 10-character name with a
     * maximum of 8 becomes 8 characters plus "...", 11 in all. A name no longer than the maximum
     * is returned as it is.
     */
    public static String TrimName(String strName, int lMaxLength) {
        int lLen = strName.length();
        int lCut = lLen - lMaxLength;
        if (lCut > 0) {
            logger.Info("TrimName: Name {0} is too int and will be trimmed", strName);
            return strName.substring(0, lMaxLength) + "...";
        } else {
            return strName;
        }
    }

    /**
     * Appends to cSuffixes, in ascending order, every suffix of 2 or more found on names like
     * "<name> (N)" within the same scope. The scope is the admin folder, the card level when the
     * parent is 0, or the parent folder. Entries already in cSuffixes stay ahead of the new ones.
     */
    public static void GetNameSuffixes(/*in*/InternalSession spInternalSession,
            /*in*/IOKDBTransaction vTransContext,
            /*in*/int lParentFolderID, /*in*/int lObjectID, /*in*/String szName,
            /*in,out*/XPArrayList/*IXPArray<Integer>*/ cSuffixes,
            /*in*/int lLimitSearch,
            /*in*/boolean bAdminFolder
            ) {

        // The search is done on the lower-case version of the name
        String strGivenName = XPStringUtility.ToLowerCase(szName);

        XPStringBuilder strDBReadyName = new XPStringBuilder();
        boolean bEsc = Global.PrepareLIKEStringParam(strGivenName, false, strDBReadyName);
        // The parameters below are bound only when no escaping was reported, and this assertion
        // expects that case.
        OpenCode.Assert(!bEsc);
        // Matches names such as "report (3)". The name was lower-cased first, and the space before
        // "(" is part of the pattern.
        strDBReadyName.Append(" (%)");

        String strSQL;
        // The admin flag is tested first, so it wins even when lParentFolderID is 0.
        if (true == bAdminFolder) {
            strSQL = DirPkgSQL.GetQuery("GET_ADMIN_FOLDER_NAME_LIKE");
        } else if (0 == lParentFolderID) {
            // If 0: card.
            strSQL = DirPkgSQL.GetQuery("GET_CARD_NAME_LIKE");
        } else {
            strSQL = DirPkgSQL.GetQuery("GET_FOLDER_NAME_LIKE");
        }
        IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
        if (false == bEsc) {
            spCursor.SetInt(0, lObjectID);
            spCursor.SetString(1, strDBReadyName.ToString());
            // Only the admin and folder queries take the parent ID; the card query binds two
            // parameters.
            if (bAdminFolder || (0 != lParentFolderID)) {
                spCursor.SetInt(2, lParentFolderID);
            }
        }

        // Here's where we contact database and get the result set
        IOKDBResultSet results = spCursor.Open(vTransContext, -1 /* iTimeOut*/);

        // From this result set, we get all the names that start
        // with szName. From these names, we picked off the numbers
        // after the last occurence of the character '('

        // Problem: Disaster if this query returns too many rows. Cap it at some
        // value lLimitSearch.
        // If lLimitSearch is zero, then don't limit the search.
        XPArrayList/*IXPArray<Integer>*/ carSuffixes = new XPArrayList();

        // This is the length of the name before lower-casing. It is used only by the assertion
        // below.
        int lNameLen = szName.length();
        int lFetchedSoFar = 0;
        int nRowCount = results.GetNumRows();
        for (int i = 0; i < nRowCount; i++) {
            IOKDBRow spRow = results.GetRow(i);
            String strNameInDB = spRow.GetString(0);
            logger.Info("GetSuffixesForName: " + strNameInDB);
            // We need to get the number between last occurance of '('
            // and last occurrence of ')' and add it to carSuffixes
            int lNameInDBLen = strNameInDB.length();
            OpenCode.Assert(lNameLen <= lNameInDBLen);
            int lSuffix = 0;
            // The last "(" and the last ")" are used, so "Plan (2) (7)" yields 7.
            int n = strNameInDB.lastIndexOf('(');
            int k = strNameInDB.lastIndexOf(')');
            OpenCode.Assert(n > 1);
            OpenCode.Assert(k > n);
            String numberString = strNameInDB.substring(n + 1, k);
            lSuffix = XPConvert.ToInteger(numberString);
            // Suffixes below 2 are dropped, because 2 is the lowest value FindGap hands out.
            if (lSuffix >= 2) {
                carSuffixes.Add(Integer.valueOf(lSuffix));
            }
            lFetchedSoFar++;
            // The check comes after counting, so lLimitSearch rows are accepted and row
            // lLimitSearch + 1 throws. When it throws, nothing has been added to cSuffixes. A
            // limit of 0 or less means no cap.
            if ((lLimitSearch > 0) && (lFetchedSoFar > lLimitSearch)) {
                throw new PTException("GetSuffixesForName: Non-fatal error: Too many matches found, limiting the search at " + lLimitSearch + ".",
                        -2147467259);
            }
        }


        // Now we have all the suffixes(Numbers!!) in an array
        Object[] objects = carSuffixes.ToArray();
        // Now we sort that array 
        XPArray.Sort(objects);

        // Appends without clearing the list first.
        for (int index = 0; index < objects.length; index++) {
            cSuffixes.Add(objects[index]);
        }
    }

    // Splits the given path at every '\' after its first character.
    // Each piece keeps its leading '\'.
    public static void ParseFolderPath(String bstrPath, XPArrayList/*IXPArray<String>*/ arPathNames)
    {
        // Just rip out substrings and put in the list without separating '\\'-s
        String strPath = bstrPath;
        int left = 0;
        int n = strPath.length();
        // Starts at index 1, so a leading "\" stays with the first piece. "\a\b" gives "\a", "\b",
        // and "a\b" gives "a", "\b". Two "\" in a row give a piece of just "\".
        for (int i = 1; i < n; i++) {
            if (strPath.charAt(i) == '\\') {
                arPathNames.Add(strPath.substring(left, i));
                left = i; // left starts at i-th character now. 
            }
        }

        // The last piece is always added, so an empty path yields one empty entry.
        arPathNames.Add(strPath.substring(left));
    }

    /**
     * Maps a filter operator code to its SQL text. Codes 1 and 101 both give "=". Any code without
     * a case here throws, including 13, which ValidateQueryFilterOp accepts.
     */
    public static String GetOperatorString(/*in*/int lFilterOp) {


        String strOp = null;
        switch (lFilterOp) {
            case 101:
            case 1:
                strOp = "=";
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

            case 2:
                strOp = "<>";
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
                throw new PTException("GetOperatorString does not recognize filterop = " + lFilterOp, -2147024809);
        }
        return strOp;
    }

    public static void ValidateQueryFilterOp(/*in*/ /*PT_PROPERTY_TYPE*/ int nValueType, /*in*/int Op) {
        // Only value types 8, 7, 5 and 3 are allowed; 8 is the string type
        OpenCode.Assert((nValueType == 8) || (nValueType == 7) || (nValueType == 5) || (nValueType == 3));

        // True for any type outside the four listed. Because of it, the ordering operators 3 to 6
        // still throw for such types when the assertion does not stop execution.
        boolean bInvalidType = (8 != nValueType) && (5 != nValueType) && (7 != nValueType) && (3 != nValueType);

        // Operators 1, 2, 9, 10 and 13 accept any value type. Operators 3 to 6 reject the string
        // type 8. Operators 7, 8 and 101 require type 8.
        switch (Op) {
            case 1:
            case 2:
            case 9:
            case 10:
            case 13:
                break;

            case 3:
                if ((nValueType != 8) && (bInvalidType != true)) {
                    break;
                }
                throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_LT). Cannot be empty or a PT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                        -2147204347);

            case 4:
                if ((nValueType != 8) && (bInvalidType != true)) {
                    break;
                }
                throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_GT). Cannot be empty or a PT_PROPERTY_TYPES.PT_PROPTYPE_STRINGPT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                        -2147204347);

            case 5:
                if ((nValueType != 8) && (bInvalidType != true)) {
                    break;
                }
                throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_LTE). Cannot be empty or a PT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                        -2147204347);

            case 6:
                if ((nValueType != 8) && (bInvalidType != true)) {
                    break;
                }
                throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_GTE). Cannot be empty or a PT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                        -2147204347);

            case 7:
                if (nValueType != 8) {
                    throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_CONTAINS). Not a PT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                            -2147204347);
                }
                break;

            case 8:
                if (nValueType != 8) {
                    throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_DOESNOTCONTAIN). Not a PT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                            -2147204347);
                }
                break;

            case 101:
                if (nValueType != 8) {
                    throw new PTException("Invalid value comparison in property filter (PT_FILTEROP_EQ_NOCASE). Not a PT_PROPERTY_TYPES.PT_PROPTYPE_STRING.",
                            -2147204347);
                }
                break;

            default:
                throw new PTException("QueryFilter Error: unsupported filter operator found (" + Op + ")", -2147204347);
        }
    }

    //
    // Locks the given object and throws an exception
    //	if the object could not be locked
    //
    public static void LockAndVerify(IPTServerContext spSCObj) {
        // first do the validation
        OpenCode.Assert(null != spSCObj);

        spSCObj.LockObject();

        // A lock state of 0 after LockObject is taken to mean the lock was not obtained.
        int lLockState = spSCObj.GetLockState();
        if (lLockState == 0) {
            // The cast requires the context object to also implement IPTObject; otherwise it
            // throws ClassCastException.
            throw new PTException("Error: object " + ((IPTObject) spSCObj).GetName() + " could not be locked, possibly because its locked by another user.", -2147205113);
        }
    }

    /**
     * Returns a new PTAccessList on each call. No entries are added here.
     */
    public static PTAccessList CreateBlankACL() {
        PTAccessList pACL = new PTAccessList();
        return pACL;
    }
}
