/*
 * Presents a filtered view of an existing search response. Result-level accessors take a rank
 * within a shorter index list, look up the matching position in the wrapped response, and forward
 * the call with that position. Response-level accessors forward unchanged: skipped count, warning,
 * spelling corrections, groups and the queries for groups. The returned-results count comes from
 * the index list, and ranks at or past its end get a neutral default (0, 0.0, false or null)
 * without reaching the wrapped response. Each accessor logs any failure as a warning with its name
 * and arguments, then rethrows it wrapped; GetTotalMatches always fails and Clear does nothing.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTSnapshotQueryWrapper implements IPTSearchResponse
{
   /**
    * One logger is shared by all instances and tagged with the search log component, so the
    * warnings from every catch block below land under that component.
    */
   private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTSnapshotQueryWrapper.class);

   /**
    * The wrapped response, which answers every call. Result positions passed to it are its own
    * positions, never ranks in the filtered list.
    */
   IPTSearchResponse m_spUnsecuredResponse;
   /**
    * Maps a rank in this view to a position in the wrapped response. Element n holds the wrapped
    * position of the n-th visible result, and its size is the number of results this view exposes.
    */
   XPArrayList       m_arSecuredResultIndex;

   /**
    * Stores both references as given, without checks. A null list makes the first rank-based call
    * throw inside its try, so the caller gets the wrapped exception rather than a bare
    * NullPointerException.
    */
   public PTSnapshotQueryWrapper(IPTSearchResponse spResponse, XPArrayList arSecured)
   {
      m_spUnsecuredResponse = spResponse;
      m_arSecuredResultIndex = arSecured;
   }

   /**
    * The count comes from the index list, not the wrapped response. For example, if the wrapped
    * response returned 10 results and the list holds 7 positions, this returns 7, and ranks 0 to 6
    * are the valid arguments for the per-result methods.
    */
   public int GetResultsReturned()
   {
	   try
	   {
		    return m_arSecuredResultIndex.GetSize();
	   }
	   catch(Exception exc)
	   {
		   // The description is built from the method name plus any name/value argument pairs. It
		   // is logged once at warning level here and then carried as the message of the rethrown
		   // XPException, so callers see the same text as the log.
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultsReturned"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Forwarded untouched, so this is the wrapped response's skipped count and takes no account of
    * results left out of the index list.
    */
   public int GetSkipped()
   {
	   try
	   {
		   return m_spUnsecuredResponse.GetSkipped();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetSkipped"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The throw sits inside the try on purpose. The catch below logs it and rewraps it like any
    * other failure, so every call ends in an XPException whose description names this method.
    */
   public int GetTotalMatches()
   {
	   try
	   {
		    // The numeric code is passed along with the message to the base object's static
		    // helper, which builds the exception thrown here.
		    throw PTBaseObject.ThrowExceptionStatic("Not implemented", 0x80004001);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetTotalMatches"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The warning value describes the whole search, so it passes through without any rank mapping.
    */
   public int GetWarning()
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetWarning();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetWarning"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Spelling data describes the query rather than individual results, so this and the next four
    * methods forward their indexes unchanged to the wrapped response.
    */
   public int GetNumMisspelledTokens()
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetNumMisspelledTokens();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetNumMisspelledTokens"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * nIndex is a misspelling index in the wrapped response's numbering, not a result rank, so it
    * is not looked up in the index list.
    */
   public String GetMisspelledToken(int nIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetMisspelledToken(nIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetMisspelledToken","nIndex",new Integer(nIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Returns how many corrections the wrapped response holds for the misspelling at nIndex. The
    * valid range of nIndex is whatever that response accepts.
    */
   public int GetNumCorrections(int nIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetNumCorrections(nIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetNumCorrections","nIndex",new Integer(nIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Both indexes go straight through: the first selects a misspelling, the second one of its
    * corrections.
    */
   public String GetCorrectedToken(int nMisspellingIndex, int nCorrectionIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetCorrectedToken(nMisspellingIndex, nCorrectionIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetCorrectedToken","nMisspellingIndex",new Integer(nMisspellingIndex),"nCorrectionIndex",new Integer(nCorrectionIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   public int GetCorrectionFrequency(int nMisspellingIndex, int nCorrectionIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetCorrectionFrequency(nMisspellingIndex, nCorrectionIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetCorrectionFrequency","nMisspellingIndex",new Integer(nMisspellingIndex),"nCorrectionIndex",new Integer(nCorrectionIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Group figures from here on come straight from the wrapped response. They are computed without
    * the index list, so a group count can include rows this view does not expose.
    */
   public int GetNumGroups()
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetNumGroups();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetNumGroups"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * nGroupIndex is passed as is; the label is the wrapped response's own.
    */
   public String GetGroupLabel(int nGroupIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetGroupLabel(nGroupIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetGroupLabel","nGroupIndex",new Integer(nGroupIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Returns a String, as the interface declares, and passes the wrapped value through without
    * conversion.
    */
   public String GetTotalResultsInGroup(int nGroupIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetTotalResultsInGroup(nGroupIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetTotalResultsInGroup","nGroupIndex",new Integer(nGroupIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * This count is taken from the wrapped response, not derived from the index list.
    */
   public int GetReturnedResultsInGroup(int nGroupIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetReturnedResultsInGroup(nGroupIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetReturnedResultsInGroup","nGroupIndex",new Integer(nGroupIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The returned query object is the wrapped response's. Running it searches again, with no
    * filtering from this wrapper.
    */
   public IPTSearchQuery GetQueryForGroup(int nGroupIndex)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetQueryForGroup(nGroupIndex);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetQueryForGroup","nGroupIndex",new Integer(nGroupIndex)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Neither argument is remapped, so the rank returned is in the wrapped response's numbering.
    * Feeding it to the rank-based methods of this class, which expect ranks within the index list,
    * would pick a different result.
    */
   public int GetRank(int nGroup, int nRowWithinGroup)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetRank(nGroup, nRowWithinGroup);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetRank","nGroup",new Integer(nGroup),"nRowWithinGroup",new Integer(nRowWithinGroup)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Like the group counts, this figure ignores the index list.
    */
   public int GetReturnedResultsNotInAnyGroup()
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetReturnedResultsNotInAnyGroup();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetReturnedResultsNotInAnyGroup"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The query for ungrouped results is handed back as the wrapped response built it.
    */
   public IPTSearchQuery GetQueryForAllOthers()
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetQueryForAllOthers();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetQueryForAllOthers"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * rankWithinAllOthers is forwarded as is, and the result is a rank in the wrapped response's
    * numbering.
    */
   public int GetRankForUncategorizedDoc(int rankWithinAllOthers)
   {
   	   try
	   {
		   return m_spUnsecuredResponse.GetRankForUncategorizedDoc(rankWithinAllOthers);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetRankForUncategorizedDoc", "rankWithinAllOthers", new Integer(rankWithinAllOthers)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }


   /**
    * Returned as an Object, exactly as the wrapped response supplies it.
    */
   public Object GetTotalResultsNotInAnyGroup()
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetTotalResultsNotInAnyGroup();
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetTotalResultsNotInAnyGroup"});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Maps the rank, then reads the field. With an index list of [0, 3, 4], nRank 1 reads element 3
    * and asks the wrapped response for GetFieldsAsInt(3, nPropertyID). nRank 3 equals the size, so
    * 0 is returned without calling it.
    */
   public int GetFieldsAsInt(int nRank, int nPropertyID)
   {
	   try
	   {
		    // Only the upper bound is tested. A negative rank goes on to GetElement, and whatever
		    // that throws is logged and wrapped by the catch.
		    if( nRank >= m_arSecuredResultIndex.GetSize()){
			    return 0;
		    }
	   	    else{
			    // The list elements are converted with XPConvert.ToInteger before use, so the list
			    // may hold boxed or other convertible values rather than plain ints.
			    return m_spUnsecuredResponse.GetFieldsAsInt(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetFieldsAsInt","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Same mapping as the int variant; a rank past the end yields null rather than an empty string.
    */
   public String GetFieldsAsString(int nRank, int nPropertyID)
   {
	   try
	   {
		    if( nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
	   	    else{
			    return m_spUnsecuredResponse.GetFieldsAsString(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetFieldsAsString","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }
   
   /**
    * Same mapping; a rank past the end yields null rather than a date value.
    */
   public XPDateTime GetFieldsAsXPDateTime(int nRank, int nPropertyID) 
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize() ){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetFieldsAsXPDateTime(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetFieldsAsXPDateTime","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Same mapping; a rank past the end yields 0.0, which a caller cannot tell apart from a real
    * zero field.
    */
   public double GetFieldsAsDouble(int nRank, int nPropertyID)
   {
	   try
	   {
		    if( nRank >= m_arSecuredResultIndex.GetSize()){
			    return 0.0;
		    }
	   	    else {
			    return m_spUnsecuredResponse.GetFieldsAsDouble(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetFieldsAsDouble","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Same mapping; a rank past the end yields null.
    */
   public Object GetFieldsAsObject(int nRank, int nPropertyID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetFieldsAsObject(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetFieldsAsObject","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The KWIC variants mirror the plain field getters: the rank is checked against the list size,
    * mapped through the list, and forwarded with nPropertyID unchanged.
    */
   public int GetKWICFieldsAsInt(int nRank, int nPropertyID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return 0;
		    }
		    else {
			    return m_spUnsecuredResponse.GetKWICFieldsAsInt(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetKWICFieldsAsInt","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * A rank past the end yields null.
    */
   public String GetKWICFieldsAsString(int nRank, int nPropertyID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetKWICFieldsAsString(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetKWICFieldsAsString","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * A rank past the end yields null.
    */
   public XPDateTime GetKWICFieldsAsXPDateTime(int nRank, int nPropertyID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetKWICFieldsAsXPDateTime(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetKWICFieldsAsXPDateTime","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }   

   /**
    * A rank past the end yields 0.0.
    */
   public double GetKWICFieldsAsDouble(int nRank, int nPropertyID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return 0.0;
		    }
		    else {
		        return m_spUnsecuredResponse.GetKWICFieldsAsDouble(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetKWICFieldsAsDouble","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * A rank past the end yields null.
    */
   public Object GetKWICFieldsAsObject(int nRank, int nPropertyID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetKWICFieldsAsObject(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)), nPropertyID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetKWICFieldsAsObject","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The per-result metadata getters below use the same check-then-map pattern, so a rank past the
    * end yields null here without calling the wrapped response.
    */
   public String GetResultPath (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetResultPath(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultPath","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The rank is mapped through the index list before being passed on; a rank past the end yields
    * null.
    */
   public String GetResultApp (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetResultApp(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultApp","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Same check-then-map as the other result getters; a rank past the end yields null.
    */
   public String GetResultSubType (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
			    return m_spUnsecuredResponse.GetResultSubType(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultSubType","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * A rank past the end yields null; otherwise the mapped position is passed on.
    */
   public String GetResultAbsType (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
	   	    else {
			    return m_spUnsecuredResponse.GetResultAbsType(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultAbsType","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * A rank past the end yields 0, the same value a zero-size result would give.
    */
   public int GetResultSize (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return 0;
		    }
		    else{
			    return m_spUnsecuredResponse.GetResultSize(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultSize","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * A rank past the end yields false, so an out-of-range rank reads as not a best bet.
    */
   public boolean GetIsBestBet (int nRank){
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return false;
		    }
		    else{
			    return m_spUnsecuredResponse.GetIsBestBet(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
   	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetIsBestBet","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * The ACL is fetched for the mapped position, so it belongs to the result that the rank selects
    * in this view.
    */
   public String GetResultACL (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetResultACL(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultACL","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }  
   
   /**
    * Same mapping as GetResultACL; a rank past the end yields null.
    */
   public String GetResultFolderACL (int nRank)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetResultFolderACL(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)));
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultFolderACL","nRank",new Integer(nRank)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }

   /**
    * Only the rank is mapped; nInternalFieldID goes through unchanged.
    */
   public String GetResultInternalField(int nRank,int nInternalFieldID)
   {
	   try
	   {
		    if(nRank >= m_arSecuredResultIndex.GetSize()){
			    return null;
		    }
		    else {
		        return m_spUnsecuredResponse.GetResultInternalField(XPConvert.ToInteger(m_arSecuredResultIndex.GetElement(nRank)),nInternalFieldID);
		    }
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetResultInternalField","nRank",new Integer(nRank),"nInternalFieldID",new Integer(nInternalFieldID)});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   

   }
   
   /**
    * Does nothing: both fields keep their references and the wrapped response is not cleared, so
    * calls made after this one still return the same data.
    */
   public void Clear()
   {
   }
   
   /**
    * Forwarded without mapping, so any object returned comes from the wrapped response and applies
    * none of this wrapper's rank translation.
    */
   public Object GetInterfaces(String bstrInterface)
   {
	   try
	   {
		    return m_spUnsecuredResponse.GetInterfaces(bstrInterface);
	   }
	   catch(Exception exc)
	   {
		   String strErrDesc = Global.DescribeFuncForError(exc, new Object[] {"PTSnapshotQueryWrapper.GetInterfaces","bstrInterface",bstrInterface});	
		   logger.Warn(exc, strErrDesc);
		   throw XPException.GetInstance(strErrDesc, exc);
	   }	   
   }   
}
