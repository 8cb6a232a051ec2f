package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.internationalization.XPTimeZone;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.exceptions.OpenSearchException;
import com.lansadex.openkernel.search.ISearchClusterStatusRequest;
import com.lansadex.openkernel.search.ISearchClusterStatusResponse;
import com.lansadex.openkernel.search.ISearchConnection;
import com.lansadex.openkernel.search.ISearchNode;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openkernel.search.ISearchStatusRequest;
import com.lansadex.openkernel.search.ISearchStatusResponse;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

public class PTSearchHelper
{
    // 946684800000 is the number of milliseconds from Jan 1 1970 to Jan 1 2000
    public static final long MSEC_1970_TO_2000_OFFSET = 946684800000L;
    
    // Range of property ids requiring validation
    public static final int MIN_PROPERTY_ID_REQUIRING_VALIDATION = 0x64;
    /**
     * 0x64 is 100 and 0x270f is 9999.
     */
    public static final int MAX_PROPERTY_ID_REQUIRING_VALIDATION = 0x270f;
    
    public static float XPDateTimeToMilleniumMinutes(XPDateTime dateInUTC, XPTimeZone timeZoneToStoreIn)
    {
        if (dateInUTC == null)
        {
            throw new XPException("XPDateTime was null");
        }   
        long msecs1970 = dateInUTC.GetTimeInMilliSeconds();
        long msecs2000 = msecs1970 - MSEC_1970_TO_2000_OFFSET;
        
        // Adjust result if caller wants it stored in a time zone other than UTC
        if (null != timeZoneToStoreIn)
        {
            long localTimezoneOffsetInMsec = timeZoneToStoreIn.GetUtcOffset(dateInUTC);
            // The local offset is added, so the stored minutes count local wall-clock time since
            // 2000, not UTC.
            msecs2000 = msecs2000 + localTimezoneOffsetInMsec;
        }        
        // Integer division drops leftover seconds and rounds toward the year 2000, not down. For
        // example, 01:30:30 UTC on Jan 1 2000 gives 5,430,000 ms, which becomes 90 minutes. The
        // whole-minute value is then widened to float.
        float milleniumMins = (float)(msecs2000/60000L);
        return milleniumMins;
    }
    
    public static XPDateTime MilleniumMinutesToXPDateTime(float inMilleniumMinutes, XPTimeZone timeZoneStoredIn)
    {
        // The cast to long comes before the multiplication, so any fractional minutes are dropped.
        // For example, 90.7 becomes 90, which is 5,400,000 ms.
        long msecs2000 = (long)inMilleniumMinutes * 60000L;  // 60,000 msecs in a minute
        long msecs1970 = msecs2000 + MSEC_1970_TO_2000_OFFSET;
        
        // Adjust result if caller had it stored in a time zone other than UTC
        if (null != timeZoneStoredIn)
        {
            // The offset is looked up at the instant read as if the stored value were UTC. This
            // reverses the addition made in XPDateTimeToMilleniumMinutes.
            long localTimezoneOffsetInMsec = timeZoneStoredIn.GetUtcOffset(new XPDateTime(msecs1970));
            msecs1970 = msecs1970 - localTimezoneOffsetInMsec;
        }        
        
        return new XPDateTime(msecs1970);
    }
    
    /**
     * The local date's milliseconds are treated as wall-clock time, and the zone offset is
     * subtracted to get UTC. A null date returns null rather than throwing.
     */
    public static XPDateTime ConvertToUTC(XPTimeZone localZone, XPDateTime localDate)
    {
        if (localDate == null)
        {
            return null;
        }

        if (localZone == null)
        {
            // A null zone falls back to a default-constructed XPTimeZone.
            localZone = new XPTimeZone();
        }
        
        long offset = localZone.GetUtcOffset(localDate);
        XPDateTime utcDate = new XPDateTime(localDate.GetTimeInMilliSeconds() - offset);
        return utcDate;
    }
    
    public static boolean HasDuplicates(int[] ary)
    {
        if (null == ary)
        {
            return false;
        }
        
        if (0 == ary.length)
        {
            return false;
        }        
        
        // The sort works on a copy so the caller's array keeps its order. A single-element array
        // never reaches the comparison and returns false.
        int sorted[] = new int[ary.length];
        
        for (int j = 0; j < sorted.length; j++)
        {
            sorted[j] = ary[j];
        }
        
        XPArray.Sort(sorted);
        
        // After sorting, equal values sit next to each other, so one pass over neighbouring pairs
        // finds any duplicate.
        for (int j = 1; j < sorted.length; j++)
        {
            if (sorted[j] == sorted[j - 1])
            {
                return true;
            }
        }
        return false;  // no duplicates
    }
    
    /**
     * Retrieve the status information from search and write it into the provided property bag.<br>
     * <br>
     * If the search engine reports errors, their messages are also written as an ERRORS property bag.<br>
     * <br>
     * 
     * @param statusBag out  Container for the returned status from search<br>
     * @param pConnection in  a valid connection to the search engine<br>
     * @param pSearch in  search interface 
     */
    public static void InternalRetrieveStatus(IXPPropertyBag statusBag,
                                      ISearchConnection pConnection,
                                      ISearchService    pSearch)
    {
        try
        {
            ISearchStatusRequest pRequest = pSearch.CreateStatusRequest(pConnection);
            ISearchStatusResponse pResponse = pRequest.Execute();
            // Retrieve information from search engine response
            int totalindexed = (int)pResponse.GetNumTotalDocuments();
            int totallivedocs = (int)pResponse.GetNumLiveDocuments();
            int totaldeaddocs = (int)pResponse.GetNumDeadDocuments();
            int staticarch = (int)pResponse.GetNumStaticArchives();
            int dynamicarch = (int)pResponse.GetNumDynamicArchives();
            int staticdynmrg = (int)pResponse.GetNumStaticDynamicMerges();
            int staticmrg = (int)pResponse.GetNumStaticStaticMerges();
            int totalerrors = pResponse.GetTotalErrors();
            int port = pConnection.GetPort();
            boolean bReadOnly = pResponse.GetReadOnlyFlag();

            // Write the information into the property bag to be returned
            statusBag.Write( "CURRENTDIRECTORY", pResponse.GetCurrentDirectory());
            statusBag.Write( "INDEXDIRECTORY", pResponse.GetIndexDirectory());
            statusBag.Write( "UPTIME", pResponse.GetUptime());
            statusBag.Write( "TOTALINDEXEDDOCS", totalindexed);
            statusBag.Write( "TOTALLIVEDOCS", totallivedocs);
            statusBag.Write( "TOTALDEADDOCS", totaldeaddocs);
            statusBag.Write( "STATICARCHIVES", staticarch);
            statusBag.Write( "DYNAMICARCHIVES", dynamicarch);
            statusBag.Write( "STATICDYNMERGES", staticdynmrg);
            statusBag.Write( "STATICMERGES", staticmrg);
            statusBag.Write( "TOTALERRORS", totalerrors);
            statusBag.Write( "HOSTNAME", pConnection.GetHostName());
            statusBag.Write( "PORTNUMBER", port);
            // The flag is stored as an int, 1 or 0, rather than a boolean.
            statusBag.Write( "READONLY", bReadOnly ? 1 : 0);

            // ERRORS is written only when errors were reported. Callers must handle its absence.
            if (totalerrors > 0)
            {
                // Write the error messages
                String[] msgs = pResponse.GetErrorMessages();

                IXPPropertyBag pErrorMsgs = PortalObjectsFactory.CreatePropertyBag();
                // Error messages are numbered from 1 as MSG_ID_1 to MSG_ID_n, matching the 0-based
                // message array shifted by one.
                for (int lNextError = 1; lNextError <= totalerrors; ++lNextError)
                {
                    pErrorMsgs.Write("MSG_ID_" + lNextError, msgs[lNextError - 1]);
                }
                statusBag.Write("ERRORS", pErrorMsgs);
            }
        }
        catch (OpenSearchException e)
        {            
            String errorMsg = e.GetMessage();
            
            // Only OpenSearchException is turned into a PTException with this fixed code. Any
            // other exception passes through unchanged.
            throw new PTException(errorMsg, -2147204351);
        }
    }

    /**
     * Retrieve the cluster status from search and write it into the provided property bag.
     * @param statusBag out  Container for the returned status from search<br>
     * @param pConnection in  a valid connection to the search engine<br>
     * @param pSearch in  search interface 
     */
    public static void InternalRetrieveClusterStatus(IXPPropertyBag statusBag,
                                                     ISearchConnection pConnection,
                                                     ISearchService    pSearch)
    {
        try
        {
            ISearchClusterStatusRequest pRequest = pSearch.CreateClusterStatusRequest(pConnection);
            ISearchClusterStatusResponse pResponse = pRequest.Execute();
            XPArrayList errors = new XPArrayList();
	        // Write the information into the property bag to be returned
	        statusBag.Write( "CLUSTER_HOME", pResponse.GetClusterHome());
	        statusBag.Write( "CLUSTER_DOCSET_TID", pResponse.GetClusterDocsetTID());
	        statusBag.Write( "CLUSTER_DOCSET_TID_STRING", pResponse.GetClusterDocsetTID().toString());
            
            // Cluster Search State
            int currentSearchState;  
            // The states are 0 Unavailable, 1 Partial, 2 Impaired and 3 Complete, so any value
            // below 2 adds two messages.
            if ( (currentSearchState = pResponse.GetClusterQueryState()) < 2)
            {   //  Cluster State must be Impaired(2) or Complete(3) to fulfill Query requests.
                errors.Add("Cluster cannot fulfill search requests");
                errors.Add("Cluster Search State is \"" + stateNumToString(currentSearchState) + "\"" );
            } //EndIf  Cluster State
  
            statusBag.Write( "CLUSTER_SEARCH_STATE", currentSearchState);
            statusBag.Write( "CLUSTER_SEARCH_STATE_STRING", stateNumToString(currentSearchState));  
              
            // Cluster Indexing State 
            int currentIndexState;                      
            if ( (currentIndexState=pResponse.GetClusterIndexState()  ) < 2)
            {   //  Cluster State must be Impaired(2) or Complete(3) to fulfill Indexing requests.
                errors.Add("Cluster cannot fulfill index requests");
                errors.Add("Cluster Indexing State is \"" + stateNumToString(currentIndexState) + "\"" );
            } //EndIf  Cluster State
    
            statusBag.Write( "CLUSTER_INDEX_STATE", currentIndexState);
            statusBag.Write( "CLUSTER_INDEX_STATE_STRING", stateNumToString(currentIndexState));
    
            statusBag.Write( "CLUSTER_LEXICON_TID", pResponse.GetClusterLexiconTID());
            statusBag.Write( "CLUSTER_LEXICON_TID_STRING", pResponse.GetClusterLexiconTID().toString());
    
            statusBag.Write( "NUMBER_OF_NODES", pResponse.GetNumNodes());
            statusBag.Write( "NUMBER_OF_PARTITIONS", pResponse.GetNumPartitions());
    
            // Free and used space are reported in kbytes; divide by 1024 to store the values in MB.
            statusBag.Write( "MB_FREE", pResponse.GetKbytesFree() / 1024);
            statusBag.Write( "MB_USED", pResponse.GetKbytesUsed() / 1024);
            ISearchNode pSearchNodes[] = pResponse.GetNodeInfo();
    
            XPArrayList nodeList = new XPArrayList();
            int count;
            // Each node becomes its own property bag, in the order the response returns them.
            for ( count  = 0; count < pSearchNodes.length ; count++)
            {
                IXPPropertyBag nodeBag = PortalObjectsFactory.CreatePropertyBag();
                nodeBag.Write( "ADDRESS", pSearchNodes[count].GetAddress());
                nodeBag.Write( "NAME", pSearchNodes[count].GetName());
                nodeBag.Write( "PARTITION", pSearchNodes[count].GetPartition());
                nodeBag.Write( "PORT", pSearchNodes[count].GetPort());
                nodeBag.Write( "STATE", pSearchNodes[count].GetState());
                nodeBag.Write( "DOCSET_TID", pSearchNodes[count].GetDocsetTID().toString());
                nodeBag.Write( "LEXICON_TID", pSearchNodes[count].GetLexiconTID().toString());
                nodeList.Add(nodeBag);
            } //EndForLoop
            statusBag.Write("NODES", nodeList.ToArray());        
            // ERRORS is always written here, possibly as an empty array, unlike in
            // InternalRetrieveStatus.
            statusBag.Write( "ERRORS", errors.ToArray());
	        statusBag.Write( "HOSTNAME", pConnection.GetHostName());
	        statusBag.Write( "PORTNUMBER", pConnection.GetPort());
   

        }
        catch (OpenSearchException e)
        {           
            String errorMsg = e.GetMessage();
            
            throw new PTException(errorMsg, -2147204351);
        }
    }

    /**
     * Values outside 0-3 fall back to a generic label rather than throwing.
     */
    public static String stateNumToString(int state)
    {
        String sState;
        switch (state)
        {
           case 0: sState = "Unavailable"; break;
           case 1: sState = "Partial";     break;
           case 2: sState = "Impaired";    break;
           case 3: sState = "Complete";    break;
           default:
                  sState = "Unknown Search State";  break;
        } //EndSwitch

        return sState;
    } //endStateNumToString
     
    /// <summary>Translates a numeric object class id to its type name.</summary>
    /// <param name="objectType">The numeric identification of an object type.</param>
    /// <returns>Returns the type name, or null if the class id is not known.</returns>
    public static String TypeStringFromClassID(int objectType)
    {
        String type = null;
        switch (objectType)
        {
            case 1:
                type = "PTUSER";	
                break;
            case 2:
                type = "PTGROUP";	
                break;
            case 3:
                type = "PTAUTHSOURCE";	
                break;
            case 7:
                type = "PTPROFILESOURCE";	
                break;
            case 8:
                type = "PTSUBPORTAL";	
                break;
            case 17:
                type = "PTFOLDER";	
                break;
            case 18:
                type = "PTCARD";	
                break;
            case 20:
                type = "PTADMINFOLDER";	
                break;
            case 32:
                type = "PTFILTER";	
                break;
            case 33:
                type = "PTSAVEDSEARCH";	
                break;
            case 35:
                type = "PTDATASOURCE";	
                break;
            case 36:
                type = "PTCARDPROPERTY";	
                break;
            case 37:
                type = "PTDOCUMENTTYPE";	
                break;
            case 38:
                type = "PTCRAWLER";	
                break;
            case 43:
                type = "PTGADGET";	
                break;
            case 44:
                type = "PTINVITATION";	
                break;
            case 46:
                type = "PTFEDPORTAL";	
                break;
            case 47:
                type = "PTWEBSERVICE";	
                break;
            case 48:
                type = "PTGADGETSERVER";	
                break;
            case 54:
                type = "PTCOMMTEMPLATE";	
                break;
            case 55:
                type = "PTGADGETBUNDLE";	
                break;
            case 56:
                type = "PTPAGETEMPLATE";	
                break;
            case 58:
                type = "PTEXTOPERATION";	
                break;
            case 61:
                type = "PTGADGETTEMPLATE";	
                break;
            case 256:
                type = "PTJOB";	
                break;
            case 512:
                type = "PTCOMMUNITY";	
                break;
            case 514:
                type = "PTPAGE";	
                break;
            default:
                break;
        }

        return type; 
    } //endTypeStringFromClassID
    /**
     * Returns nDefault both when the parameter is missing and when its value cannot be converted
     * to an int.
     */
    public static int GetServerConfigParameterAsInt(InternalSession session, int nParam, int nDefault)
    {
        //try to get requested config param value
        Object oo = session.GetServerConfigParameter(nParam);
        //if got something
        if (null != oo)
        {
            //assume invalid conversion= return default
            int result = nDefault;
            try
            {
                //try conversion
                result = XPConvert.ToInteger(oo);
            }
            catch (Exception e)
            {
                //empty catch- we'll already return default if this fails.
            }

            //return result
            return result;
        }
        //didn't get anything= return default
        return nDefault;
    }
    /**
     * Maps a name to a number from its first four characters that are digits or letters, read as
     * base-37 digits. Digits count 1-10 and letters 11-36, so 0 means "no character". The result
     * keeps the sort order of those lowercased prefixes, and a shorter prefix sorts before a
     * longer one that starts with it. For example, "Docs" becomes 14*50653 + 25*1369 + 12*37 + 29
     * = 743,840. The largest value is "zzzz" = 36*(50653+1369+37+1) = 1,874,160. Names that share
     * the same first four valid characters get the same value.
     */
    public static int ConvertNameToIntValue(String folderName)
    {
        int result = 0;

    // STEP 1: Convert the incoming name to lowercase
        XPStringBuilder sb = new XPStringBuilder(XPStringUtility.ToLowerCase(folderName));
        
    // STEP 2: Remove special internationalized characters
        // Characters with diacritic marks are replaced by their basic latin root character.
        XPStringBuilder newSB = new XPStringBuilder(sb.GetLength() * 2);  // shouldn't expand by more than factor of 2
        for (int j = 0; j < sb.GetLength(); j++)
        {
            char c = sb.CharAt(j);
            // Lowercasing in step 1 runs first, so capital forms of these letters arrive here in
            // lowercase.
            if ( c == 0x00FC)  // 252 = u umlaut
            {
                newSB.Append("u");
            }
            else if ( c == 0x00E4)  // 228 = a umlaut
            {
                newSB.Append("a");
            }
            else if ( c == 0x00F4)  // 244 = o caret
            {
                newSB.Append("o");
            }
            else if ( c == 0x00DF)  // 223 = double s
            {
                // This is the only replacement that adds a character, which is why the builder is
                // given twice the input length.
                newSB.Append("ss");
            }
            else if ( c == 0x00F1)  // 241 = n tilde
            {
                newSB.Append("n");
            }
            else if ( c == 0x00ED)  // 237 = i acute
            {
                newSB.Append("i");
            }
            else if ( c == 0x00E1)  // 225 = a acute
            {
                newSB.Append("a");
            }
            else if ( c == 0x00F3)  // 243 = o acute
            {
                newSB.Append("o");
            }
            else if ( c == 0x00FA)  // 250 = u acute
            {
                newSB.Append("u");
            }
            else if ( c == 0x00E9)  // 233 = e acute
            {
                newSB.Append("e");
            }
            else if ( c == 0x00E0)  // 224 = (french) a-grave
            {
                newSB.Append("a");
            }
            else if ( c == 0x00E8)  // 232 = (french) e-grave
            {
                newSB.Append("e");
            }
            else if (c == 0x00EA)   // 234 = (french) e-circumflex
            {
                newSB.Append("e");
            }
            else if (c == 0x00E7)   // 231 = (french) c-cedilla
            {
                newSB.Append("c");
            }
            else
            {
                newSB.Append(c);
            }
        }
        sb = newSB;
    // STEP 3: Calculate int value from folder name

        // Convert temp name to an int; only the first MAX_NUM_NAMECHARACTERS
        // valid characters contribute, as base NUM_NAMECHARACTERS_RANGE digits
        int nFactor = 1;

        // Build nFactor
        for (int i = MAX_NUM_NAMECHARACTERS - 1; i > 0; --i)
            nFactor *= NUM_NAMECHARACTERS_RANGE;

        // Generate value characters and update value
        for (int j = 0; j < sb.GetLength(); j++)
        {
            char ch = sb.CharAt(j);
            // Get value from character; digits map to 1-10, letters to 11-36,
            // any other character is skipped
            if (ch <= 'z' && ch >= '0' && (ch <= '9' || ch >= 'a'))
            {
                // Subtracting 47 gives '0' (48) the value 1 and '9' (57) the value 10. Subtracting
                // 86 gives 'a' (97) the value 11 and 'z' (122) the value 36.
                int assignedValue = ch - 47;
                if (ch >= 'a')
                {
                    assignedValue = ch - 86;
                }
                
                // Add character value as part of total
                result += nFactor * assignedValue;

                // If this was the last character that will fit into the
                // result, then stop processing
                if (1 == nFactor)
                {
                    break; // from FOR loop
                }

                // Decrement factor
                nFactor /= NUM_NAMECHARACTERS_RANGE;
            }
        }
        
        return result;
    }

    public static String MakeExceptionMessage(Exception e) {
        return e.getMessage();
    }
    
    
  
    
    
    /**
     * Unlike MilleniumMinutesToXPDateTime, this applies no time zone and keeps fractional minutes,
     * because it multiplies before casting. For example, 90.5 gives 5,430,000 ms after 2000.
     */
    public static XPDateTime ConvertSearchDateTimeToXPDateTime(double searchDate)
    {
        long msecs2000 = (long)(searchDate * 60000.0);  // 60,000 msecs in a minute
        long msecs1970 = msecs2000 + MSEC_1970_TO_2000_OFFSET;
        
        return new XPDateTime(msecs1970);
        
    }
    
    private static final int MAX_NUM_NAMECHARACTERS      = 4;
    private static final int NUM_NAMECHARACTERS_RANGE    = 37;   // 10 digits + 26 letters + 1
    
    /**
     * Never returns normally: it logs a warning when a logger is given, then rethrows the same
     * exception.
     */
    public  static void ThrowException(PTSException e, OpenLogger logger) 
    {
        if (null != logger)
        {
            logger.Warn(e, "*** PTSearchHelper.ThrowException *** ({0}) {1},", XPConvert.ToString(e.GetErrorCode()), e.GetMessage());
        }
        
        throw e;
    }
    
    /**
     * Like the other Throw helpers, this always throws, so code after the call does not run.
     */
    public static void ThrowNullArgument(String name, OpenLogger logger)
    {
        ThrowException(new PTSInvalidArgumentException("Argument " + name + " may not be null."), logger);
    }
    
    public static void ThrowNullArrayArgument(String name, OpenLogger logger)
    {
        ThrowException(new PTSInvalidArgumentException("Argument " + name + " may not be null or zero-length."), logger);
    }
    
    public static void ThrowTypeMismatch(IPTSField field, PTSFieldType properType, OpenLogger logger)
    {
        ThrowException(new PTSInvalidArgumentException("Could not perform this operation using field " + field.getName() + ", which has type " + nameForType(field.getType()) + ".  Required type is " + nameForType(properType) + "."), logger);
    }
    
    private static String nameForType(PTSFieldType type)
    {
        if (PTSFieldType.STRING == type)
        {
            return "STRING";
        }
        if (PTSFieldType.INT == type)
        {
            return "INT";
        }
        if (PTSFieldType.FLOAT == type)
        {
            return "FLOAT";
        }
        if (PTSFieldType.BOOLEAN == type)
        {
            return "BOOLEAN";
        }
        // Any type that matches none of the four above, including null, is reported as DATETIME.
        return "DATETIME";
    }
    
    
    
    

}
