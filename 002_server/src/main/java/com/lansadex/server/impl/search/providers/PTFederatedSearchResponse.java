/*
 * Wraps one federated search reply. Initialize reads the totals, error fields and result list from
 * a SOAP envelope, then rewrites each result's open-document URL so that URLs inside the
 * configured gateway space are routed through the portal gateway. The result grid is held as
 * m_saSearchResults[column][rank]. The Fields and KWICFields getters index it by rank and by a
 * property ID that maps onto one of four columns, and their typed variants convert the raw object.
 * Initialize must run before any getter, because m_lResultsReturned bounds every rank check and
 * stays zero until then.
 */
package com.lansadex.server.impl.search.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.http.IOKRedirectSpace;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.common.URIComparator;
import com.lansadex.server.impl.soap.ISOAPEnvelope;

public class PTFederatedSearchResponse extends PTBase implements IPTSearchResponse {
	/**
	 * One logger shared by all instances, filed under the search log component; every getter
	 * failure is written here as a warning before it is rethrown.
	 */
	static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTFederatedSearchResponse.class);

	// Private Member Variables
	private int m_lTotalMatches;
	/**
	 * Number of rows held in m_saSearchResults, taken from the length of its first column; it is
	 * the upper bound for every rank check and for the gatewaying loop.
	 */
	private int m_lResultsReturned;
	private int m_lSkipped;
	private int m_lErrorCode;
	private String m_bstrtErrorMessage;
	/**
	 * Indexed first by column and then by rank; column 2 holds the open-document URL that
	 * GatewayOpenDocumentURLs rewrites in place. Stays null if Initialize found no result list.
	 */
	private Object[][] m_saSearchResults;
	/**
	 * Kept by Initialize so GatewayOpenDocumentURLs can open the web service and gadget content
	 * server through it.
	 */
	private IPTSession m_spSession;
	
	public PTFederatedSearchResponse(){}
	
	public void Clear(){
		//not implemented
	}
	
	public String GetCorrectedToken(int nMisspellingIndex,int nCorrectionIndex) {
		//not implemented
		return null;
	}
	
	public int GetCorrectionFrequency(int nMisspellingIndex,int nCorrectionIndex) {
		//not implemented
		return 0;
	}
	
	/**
	 * Delegates to GetFieldsAsObject and converts with Global; a failure inside that call is
	 * already logged and wrapped there, so it is logged again and wrapped a second time here.
	 */
	public double GetFieldsAsDouble(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsDouble(GetFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetFieldsAsDouble","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	public int GetFieldsAsInt(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsInt(GetFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetFieldsAsInt","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	/**
	 * Maps property IDs 1, 2, 5 and 53 onto columns 0 to 3; for example GetFieldsAsObject(4, 5)
	 * returns m_saSearchResults[2][4] when at least five results were returned.
	 */
	public Object GetFieldsAsObject(int nRank,int nPropertyID){
		try{
			// Valid ranks run from 0 to m_lResultsReturned - 1; with zero results the upper bound
			// is -1, so every rank is rejected.
			if((0 > nRank) || (((m_lResultsReturned) - 1) < nRank))
			{
				ThrowException("PTFederatedSearchResponse::get_Fields INVALID Rank: " + nRank + ", for range 0 to " + (m_lResultsReturned - 1), -2147024809);
			}	
			switch (nPropertyID) {
				case 1:
					return m_saSearchResults[0][nRank];		
				case 2:
					return m_saSearchResults[1][nRank];		
				case 5:
					return m_saSearchResults[2][nRank];		
				case 53:
					return m_saSearchResults[3][nRank];		
				default:
					throw ThrowException("PTFederatedSearchResponse::get_Fields INVALID Property Requested: " + nPropertyID, -2147024809);
			}		
		}
		catch(Exception exc){
			// Any failure, including the rank and property errors raised above, is logged with the
			// arguments and rethrown as an XPException.
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetFieldsAsObject","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	public String GetFieldsAsString(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsString(GetFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetFieldsAsString","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}	
	}
	
	public XPDateTime GetFieldsAsXPDateTime(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsXPDateTime(GetFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetFieldsAsXPDateTime","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}		
	}
	
	public String GetGroupLabel(int nGroupIndex) {
		//not implemented
		return null;
	}
	
	/**
	 * Unsupported members like this one throw through ThrowException instead of returning a
	 * neutral value, so callers must not invoke them on a federated response.
	 */
	public boolean GetIsBestBet(int nRank){
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public double GetKWICFieldsAsDouble(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsDouble(GetKWICFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetKWICFieldsAsDouble","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}	
	}
	
	public int GetKWICFieldsAsInt(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsInt(GetKWICFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetKWICFieldsAsInt","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	/**
	 * Uses the same four columns, ID mapping and bounds as GetFieldsAsObject, and differs only in
	 * its error texts, so KWIC and plain field values are identical for a given rank.
	 */
	public Object GetKWICFieldsAsObject(int nRank,int nPropertyID){
		try{
			if((0 > nRank) || (((m_lResultsReturned) - 1) < nRank))
			{
				ThrowException("PTFederatedSearchResponse::get_KWICFields INVALID Rank: " + nRank + ", for range 0 to " + (m_lResultsReturned - 1), -2147024809);
			}	
			switch (nPropertyID) {
				case 1:
					return m_saSearchResults[0][nRank];		
				case 2:
					return m_saSearchResults[1][nRank];		
				case 5:
					return m_saSearchResults[2][nRank];		
				case 53:
					return m_saSearchResults[3][nRank];		
				default:
					throw ThrowException("PTFederatedSearchResponse::get_KWICFields INVALID Property Requested: " + nPropertyID, -2147024809);
			}		
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetKWICFieldsAsObject","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	public String GetKWICFieldsAsString(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsString(GetKWICFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetKWICFieldsAsString","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}
	}
	
	public XPDateTime GetKWICFieldsAsXPDateTime(int nRank,int nPropertyID){
		try{
			return Global.GetAPIMethodValueAsXPDateTime(GetKWICFieldsAsObject(nRank,nPropertyID));
		}
		catch(Exception exc){
			String msg = Global.DescribeFuncForError(exc,new Object[]{"PTFederatedSearchResponse.GetKWICFieldsAsXPDateTime","nRank",new Integer(nRank),"nPropertyID",new Integer(nPropertyID)});
			logger.Warn(exc,msg);
			throw XPException.GetInstance(msg,exc);
		}	
	}
	
	public String GetMisspelledToken(int nIndex) {
		//not implemented
		return null;
	}
	
	public int GetNumCorrections(int nIndex) {
		//not implemented
		return 0;
	}
	
	/**
	 * Reporting zero groups matches GetReturnedResultsNotInAnyGroup, which counts every returned
	 * row as ungrouped.
	 */
	public int GetNumGroups() {
		//not implemented
		return 0;
	}
	
	/**
	 * With zero misspelled tokens, a caller that loops up to this count never calls
	 * GetMisspelledToken or the correction getters.
	 */
	public int GetNumMisspelledTokens() {
		//not implemented
		return 0;
	}
	
	public IPTSearchQuery GetQueryForAllOthers() {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public IPTSearchQuery GetQueryForGroup(int nGroupIndex) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public int GetRank(int nGroup,int nRowWithinGroup) {
		// Grouping is not supported; always returns 0.
		return 0;
	}
	
	public int GetRankForUncategorizedDoc(int rankWithinAllOthers) {
		//Not implemented
		return 0;
	}
	
	public String GetResultACL(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public String GetResultAbsType(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public String GetResultApp(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public String GetResultFolderACL(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public String GetResultInternalField(int nRank,int nInternalFieldID) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public String GetResultPath(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public int GetResultSize(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public String GetResultSubType(int nRank) {
		throw this.ThrowException("Not implemented", -2147467263);
	}
	
	public int GetResultsReturned(){
		return m_lResultsReturned;
	}
	
	public int GetReturnedResultsInGroup(int nGroupIndex) {
		// Grouping is not supported; always returns 0.
		return 0;
	}
	
	public int GetReturnedResultsNotInAnyGroup(){
		// All results returned are not in any group
		return m_lResultsReturned;
	}
	
	public int GetSkipped(){
		return m_lSkipped;
	}
	
	public int GetTotalMatches(){
		return m_lTotalMatches;
	}
	
	public String GetTotalResultsInGroup(int nGroupIndex) {
		// Grouping is not supported; always returns null.
		return null;
	}
	
	public Object GetTotalResultsNotInAnyGroup() {
		return null;
	}
	
	public int GetWarning(){
		throw this.ThrowException("Not implemented", -2147467263);
	}

	public int GetErrorCode(){
		return m_lErrorCode;
	}
		
	public String GetErrorMessage(){
		return m_bstrtErrorMessage;
	}

	public void Initialize(ISOAPEnvelope spEnvelope, IXPPropertyBag spWebServiceSettings, int lWebServiceID, int lFederatedPortalID, IPTState vAppData, IPTSession spSession){
		spEnvelope.SelectNode(SearchProviderConstants.PT_SEARCH_WSDL_RETVAL);
		m_lTotalMatches = spEnvelope.ReadIntegerParameter(SearchProviderConstants.PT_SEARCH_WSDL_TOTALNUMBERHITS);
		m_lSkipped = spEnvelope.ReadIntegerParameter(SearchProviderConstants.PT_SEARCH_WSDL_SKIPPED);
		m_lErrorCode = spEnvelope.ReadIntegerParameter(SearchProviderConstants.PT_SEARCH_WSDL_ERRORCODE);
		m_bstrtErrorMessage = spEnvelope.ReadStringParameter(SearchProviderConstants.PT_SEARCH_WSDL_ERRORMESSAGE);
		// Reads the struct array using the basic-search field names, then inverts it so the first
		// index selects the field and the second the rank, as every getter expects.
		String[][] vtsaSearchResults = Global.InvertStringArray(spEnvelope.ReadArrayOfStruct(SearchProviderConstants.PT_SEARCH_WSDL_SEARCHRESULTLIST, PTFederatedSearchProvider.SEARCH_STRUCTS.m_vtBasicSearch));
	    // Must be set before GatewayOpenDocumentURLs runs below, because that method opens the web
	    // service through this session.
	    m_spSession = spSession;
	    int lResultArraySize = 0;
	    // Starts at zero, so a null result list leaves a response that rejects every rank.
	    m_lResultsReturned = lResultArraySize;
		if(null != vtsaSearchResults)
		{
			
			try
			{
				m_saSearchResults = vtsaSearchResults;
				if(m_saSearchResults.length > 0)
				{	
					// Three results, for example, give m_saSearchResults[0].length == 3; an empty
					// outer array leaves the count at 0.
					lResultArraySize = m_saSearchResults[0].length;
				}
				m_lResultsReturned = lResultArraySize;
				IPTState vtApplicationData = vAppData;
				// Rewrites column 2 in place; an exception from this call or from the sizing above
				// is rethrown by the catch with the dimensions message.
				GatewayOpenDocumentURLs(spWebServiceSettings, lWebServiceID, lFederatedPortalID, vtApplicationData);
			}
			catch(Exception e )
			{
				ThrowException(e, "PTFederatedSearchResponse::Initialize: Search result array was not empty, but could not read dimensions.", -2147467259);
			}
		}
	}
		
	/**
	 * Builds a redirect space from the configured gateway prefixes and resolves each result's
	 * open-document URL against the web service's search URL. URLs that fall inside that space are
	 * replaced with gateway URIs, secure or normal by scheme. Needs m_saSearchResults,
	 * m_lResultsReturned and m_spSession already set.
	 */
	private void GatewayOpenDocumentURLs(IXPPropertyBag spWebServiceSettings, int lWebServiceID, int lFederatedPortalID, IPTState vAppData){
		boolean bSuccess;
		String sGatewayURI;
		XPStringBuilder sAbsoluteURI = new XPStringBuilder();

		String strGCSBaseURL = new String("");

		IPTWebService spWebService = (IPTWebService)m_spSession.GetWebServices().Open(lWebServiceID, false);

		// get the gadget content server
		try
		{
			// A missing or failing content server is tolerated: the XPException is swallowed and
			// the base URL stays empty, which makes the loop below only canonicalize each prefix.
			int lGadgetServerID = spWebService.GetRemoteServerID();
			
			IPTGadgetContentServer spGCS = (IPTGadgetContentServer)(m_spSession.GetGadgetContentServers().Open(lGadgetServerID, false));
			if( null != spGCS)
			{
				strGCSBaseURL = spGCS.GetURL(); 
			}				
		} 
		catch(XPException comEx) 
		{
		    // ignore a potential exception; its fine to NOT have 
		    // a content server.
		}
		IPTState vtAppDataStateObject = vAppData;
		
		IPTState spAppInfo = vtAppDataStateObject;
		String[] asGatewaySpace;
		
		asGatewaySpace = new String[0];
		Object[] oGW = asGatewaySpace;
		// Gateway prefixes come from the PTC_HTTPGADGET_PROXYSPACE setting, with an empty array
		// supplied as the fallback, so the loop below may run zero times.
		asGatewaySpace = Global.ConvertObjectArrayToStringArray(PTBasePersist.PXARRAY1D_LOAD(spWebServiceSettings, "PTC_HTTPGADGET_PROXYSPACE", oGW));
		
		IOKRedirectSpace spRedirectSpace;
		spRedirectSpace = InternalSession.GetHttpService().CreateRedirectSpace();
		
		// Each prefix is made absolute against the content server URL when there is one, and
		// otherwise only canonicalized; a successful result is added to the redirect space and
		// written back into the array.
		for(int lGatewayURI = asGatewaySpace.length - 1; 0 <= lGatewayURI; lGatewayURI--)
		{
		    sGatewayURI = asGatewaySpace[lGatewayURI];
		    sAbsoluteURI = new XPStringBuilder();
		    
		    if((null != strGCSBaseURL) && (0 != strGCSBaseURL.length()))
		    {
		        bSuccess = URIComparator.CombineURIs(strGCSBaseURL, sGatewayURI, sAbsoluteURI);
		    }
		    else
		    {
		        bSuccess = URIComparator.CanonicalizeURI(sGatewayURI, sAbsoluteURI);
		    }	
		    
		    if(bSuccess)
		    {
		    	String uri = sAbsoluteURI.ToString();
				spRedirectSpace.AddPrefix(InternalSession.GetHttpService().CreateUrl(uri));
				asGatewaySpace[lGatewayURI] = uri;
			}
		    else
		    {
		    	/*
		         *  skip the gateway prefix
		         *  log something and continue if the URL could not be built.
		         */
		        logger.Warn("Warning: The gateway space contains an URL, '{0}', that could not be made into a standard URL. Remote Server URL: [{1}]; place in the gateway prefix array: " + (lGatewayURI + 1),
		                    sGatewayURI, strGCSBaseURL);
		    }
		}
		
		String sWebServiceID = XPConvert.ToString(lWebServiceID);
        XPConvert.ToString(47);

	    IPTState vtApplicationData = vAppData;
		IPTState spAppData = vtApplicationData;
		// Both prefixes come from the caller's application state: GATEWAY_URI is used for plain
		// URLs and SECURE_GATEWAY_URI for https ones.
		String bstrtNormalGatewayPrefix = spAppData.GetAsString("GATEWAY_URI");
		String bstrtSecureGatewayPrefix = spAppData.GetAsString("SECURE_GATEWAY_URI");
		String sAbsoluteWebServiceURL;
		// Base for resolving relative result URLs; the key is the same string as
		// SearchProviderConstants.PT_PROPBAG_HTTPSWS_SEARCHURL.
		sAbsoluteWebServiceURL = spWebService.GetAbsoluteURL("PTC_HTTPSWS_SEARCHURL");
		logger.Info("PTFederatedSearchProvider::GatewayOpenDocumentURLs: Read base URL from the web service (for relative URL resolution): '{0}'.", sAbsoluteWebServiceURL);

		for(int lRank = 0; lRank < m_lResultsReturned; lRank++)
		{
			String bstrtOriginalOpenDocumentURL = (String) m_saSearchResults[2][lRank];
			XPStringBuilder sFinalURL = new XPStringBuilder();
			
			// If combining fails, the original string is kept and still goes through the gateway
			// check.
			bSuccess =URIComparator.CombineURIs(sAbsoluteWebServiceURL, bstrtOriginalOpenDocumentURL, sFinalURL);
			
			String bstrtOpenDocumentURL = bSuccess ? sFinalURL.ToString() : bstrtOriginalOpenDocumentURL;
			
			String vtResolvedOpenDocumentURL = bstrtOpenDocumentURL;
			String vtTransformedDocumentURL;
			try // net URI can throw exceptions
			{
				// only URLs inside the gateway space are gatewayed
				if(spRedirectSpace.Match(InternalSession.GetHttpService().CreateUrl(bstrtOpenDocumentURL)))
				{
					String strOpenDocumentURL = bstrtOpenDocumentURL;
					if((int)strOpenDocumentURL.indexOf("https:")==0)
					{
						strOpenDocumentURL = Global.AssembleGatewayURI(bstrtSecureGatewayPrefix,lFederatedPortalID,46, 0, 0, strOpenDocumentURL);
					}
					else
					{
						strOpenDocumentURL =Global.AssembleGatewayURI(bstrtNormalGatewayPrefix,lFederatedPortalID,46, 0, 0, strOpenDocumentURL);		    
					}
					vtTransformedDocumentURL = strOpenDocumentURL;
					m_saSearchResults[2][lRank] = vtTransformedDocumentURL;
				}
				else
				{
					// URLs outside the gateway space still replace the original with the resolved
					// absolute form.
					m_saSearchResults[2][lRank]= vtResolvedOpenDocumentURL;
				}
			}
			catch(Exception e)
			{
				// An error while building or matching the URL leaves the resolved form in place,
				// so one bad result does not stop the loop.
				logger.Warn("Warning: Unable to gateway URL: " + vtResolvedOpenDocumentURL);
				m_saSearchResults[2][lRank]= vtResolvedOpenDocumentURL;
			}
		}
	}
}
