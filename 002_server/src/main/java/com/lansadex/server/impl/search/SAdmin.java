/*
 * Carries out search-server administration for a session. It reports status and cluster status,
 * counts card documents, lists the IDs of a class's portal objects within an ID range, waits for
 * pending index requests and creates best-bet maintenance. The status and query methods get the
 * search service through getOKSearch and read the index host and port from server config
 * parameters 79 and 80. They register that server with the service's cluster failover connection
 * factory and take a connection from it. Queries are AND queries of term and range clauses, run
 * through a request freed in a finally block, with search-service exceptions mapped to PTS
 * exception types.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.exceptions.OpenSearchException;
import com.lansadex.openkernel.exceptions.OpenSearchIOException;
import com.lansadex.openkernel.exceptions.OpenSearchSyntaxException;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchConnection;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchDocSet;
import com.lansadex.openkernel.search.ISearchPooledConnectionFactory;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchQueryRequest;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.admin.IPTSAdmin;
import com.lansadex.server.search.admin.IPTSearchBestBetMaintenance;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;
import com.lansadex.server.search.exceptions.PTSSearchServerConnectionException;
import com.lansadex.server.search.exceptions.PTSSyntaxException;

public class SAdmin implements IPTSAdmin
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SAdmin.class);
	/**
	 * Supplies server configuration parameters and is handed to PTIndexer and BestBetMaintenance.
	 */
	private InternalSession _session;
	private IPTSearchFactory _factory;
	
	public SAdmin(IPTSearchFactory factory, InternalSession session)
	{
		_factory = factory;
		_session = session;
	}
	
	/**
	 * Returns a bag holding an INDEXSTATUS sub-bag only when a host is set and the port is
	 * non-zero; otherwise the bag is empty. getOKSearch runs before that check and outside the
	 * try, so a failure to get the search service still propagates when no host is configured.
	 */
	public IXPPropertyBag retrieveStatus() 
	{
		// get current search server:
		String indexHost;
		int indexPort = 0;

		// is external indexing enabled?
		indexHost = (String) _session.GetServerConfigParameter(79);
		// 0 is the default port, and a port of 0 skips the status query below.
		indexPort = PTSearchHelper.GetServerConfigParameterAsInt(_session, 80, 0);
		
		IXPPropertyBag pIndexServerBag = PortalObjectsFactory.CreatePropertyBag();
		IXPPropertyBag pAllServerBag = PortalObjectsFactory.CreatePropertyBag();

		ISearchService search = getOKSearch();

		if( indexHost != null && indexHost.length() > 0 && indexPort != 0 )
		{
			try
			{
				ISearchPooledConnectionFactory conFactory = search.GetClusterFailoverConFactory();
				conFactory.AddServer(indexHost, indexPort);
				ISearchConnection conn = conFactory.GetConnection();
			    
				PTSearchHelper.InternalRetrieveStatus(pIndexServerBag, conn, search);				
	
				pIndexServerBag.Write("CONNECTSTATUS", "OK");
			}
			catch (XPException e)
			{
				// Connection and status failures are written into CONNECTSTATUS rather than
				// thrown. XPException uses its own message, and other exceptions are formatted by
				// MakeExceptionMessage.
				pIndexServerBag.Write("CONNECTSTATUS", "Error: " + e.GetMessage());
			}
			catch (Exception e)
			{
				pIndexServerBag.Write("CONNECTSTATUS", "Error: " + PTSearchHelper.MakeExceptionMessage(e));
			}
			
			pAllServerBag.Write("INDEXSTATUS", pIndexServerBag);
		}
		
		return pAllServerBag;
	}

	/**
	 * Same flow as retrieveStatus, but fills the sub-bag through InternalRetrieveClusterStatus and
	 * stores it under CLUSTERSTATUS.
	 */
	public IXPPropertyBag retrieveClusterStatus() 
	{
		// Retrieve the cluster status.
		
		// get current search server:
		String indexHost;
		int indexPort = 0;

		// is external indexing enabled?
		indexHost = (String) _session.GetServerConfigParameter(79);
		indexPort = PTSearchHelper.GetServerConfigParameterAsInt(_session, 80, 0);
		
		IXPPropertyBag pIndexServerBag = PortalObjectsFactory.CreatePropertyBag();
		IXPPropertyBag pAllServerBag = PortalObjectsFactory.CreatePropertyBag();

		ISearchService search = getOKSearch();

		if( indexHost != null && indexHost.length() > 0 && indexPort != 0 )
		{
			try
			{
				ISearchPooledConnectionFactory conFactory = search.GetClusterFailoverConFactory();
				conFactory.AddServer(indexHost, indexPort);
				ISearchConnection conn = conFactory.GetConnection();
			    
				PTSearchHelper.InternalRetrieveClusterStatus(pIndexServerBag, conn, search);				
	
				pIndexServerBag.Write("CONNECTSTATUS", "OK");
			}
			catch (XPException e)
			{
				pIndexServerBag.Write("CONNECTSTATUS", "Error: " + e.GetMessage());
			}
			catch (Exception e)
			{
				pIndexServerBag.Write("CONNECTSTATUS", "Error: " + PTSearchHelper.MakeExceptionMessage(e));
			}
			
			pAllServerBag.Write("CLUSTERSTATUS", pIndexServerBag);
		}
		
		return pAllServerBag;
	}

	
	/**
	 * Returns an empty string when PTIndexer has no last transaction ID, otherwise that ID's
	 * toString form.
	 */
	public String getLastSearchTransactionIDAsString() 
	{
		String id = ""; 
		if ( PTIndexer.getLastSearchTransactionID() != null)
		id = PTIndexer.getLastSearchTransactionID().toString();
		return id;
	}
	
	/**
	 * Both a thrown exception and a null service are reported as PTSException with the same
	 * message; callers use the returned service without another null check.
	 */
	private ISearchService getOKSearch()
	{
		ISearchService okSearch = null;

		try
		{
			okSearch = InternalSession.GetSearchService();
		}
		catch (Exception e)
		{
			PTSearchHelper.ThrowException(new PTSException(e, "Failed to initialize OpenKernelSearch", -2147467259), logger);
		}

		if (null == okSearch)
		{
			PTSearchHelper.ThrowException(new PTSException("Failed to initialize OpenKernelSearch", -2147467259), logger);
		}
		return okSearch;
	}

	/**
	 * Builds a new PTIndexer for this session and returns the string from
	 * waitForAllIndexRequestsToComplete unchanged.
	 */
	public String waitForDocsToBecomeSearchable(int timeout) {

		IPTIndexer indexer = new PTIndexer(_session);
		String result = indexer.waitForAllIndexRequestsToComplete(timeout);

		return result;
	}

	public int getCardCount(boolean fullTextOnly)
	{
		int cardCount = 0;
		ISearchService okSearch = getOKSearch();

		ISearchQueryResponse queryResponse = null;
		try
		{
			// Construct the query string
			ISearchBooleanQuery query = okSearch.CreateAndQuery();

			ISearchQuery pqSubtype = okSearch.CreateTermQuery("subtype", "PTCARD", "--");
			query.AddClause(pqSubtype);

			if (fullTextOnly)
			{
				ISearchQuery pqFulltext = okSearch.CreateNotQuery(okSearch.CreateTermQuery("@fields", "PT50", "--"));
				query.AddClause(pqFulltext);
			}

			// is external indexing enabled?
			String indexHost;
			int indexPort = 0;
			indexHost = (String) _session.GetServerConfigParameter(79);
			indexPort = PTSearchHelper.GetServerConfigParameterAsInt(_session, 80, 0);
			// ask the search service to give us a pooled connection factory
			ISearchPooledConnectionFactory conFactory = okSearch.GetClusterFailoverConFactory();
			
			// Host and port come from the same config parameters as the status methods and are
			// registered before a connection is requested.
			conFactory.AddServer(indexHost, indexPort);
			
			// get a connection
			ISearchConnection conn = conFactory.GetConnection();
			
			// now get a query request
			ISearchQueryRequest pQueryRequest = okSearch.CreateQueryRequest(conn, query);
			try
			{
			// An upper bound of 0 asks for no result documents; only GetMatches is read from the
			// response.
			pQueryRequest.SetResultUpperBound(0);
			
			// mark this query as card report query
			pQueryRequest.AddLogInfo("queryType", "cardreport");
			
			logger.Info("SAdmin.GetCardCount query string: \"" + query.GetQueryString() + "\"");

			queryResponse = pQueryRequest.Execute();
			
			cardCount = queryResponse.GetMatches();
			
			}
			finally
			{
				// Releases the request whether Execute succeeds or throws.
				pQueryRequest.Free();
			}
		}
		catch (OpenSearchIOException e)
		{
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSSearchServerConnectionException(e, errorMessage), logger);
		}
		catch (OpenSearchException e)
		{
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSInvalidSearchException(e, errorMessage), logger);
		}
		return cardCount;
	}
	
	
	/**
	 * Returns the object IDs of PTPORTAL documents whose PT56 term equals lClassID and whose PT51
	 * value is in the given range. When bOnlyApplyLowerBound is set, the upper bound and its flag
	 * are ignored. Example: class 3 with bounds 10 to 20 builds a PT56 term "3" plus a range
	 * clause on PT51.
	 */
	public int[] getSearchableObjectIDsInRange(int lClassID, int nLowerBound, boolean bLowerBoundExclusive, int nHigherBound, boolean bHigherBoundExclusive, boolean bOnlyApplyLowerBound) 
	{
		ISearchService okSearch = getOKSearch();

		ISearchQueryResponse queryResponse = null;
		String objectIDField = "PT51";
		String classIDField = "PT56";
		
		try
		{
			// Construct the query string
			ISearchBooleanQuery pQuery = okSearch.CreateAndQuery();

			// add a filter for portal objects:
			ISearchQuery pqCardType = okSearch.CreateTermQuery("@type", "PTPORTAL", "--");
			pQuery.AddClause(pqCardType);

			//..filter by class ID
			ISearchQuery pqClassID = okSearch.CreateTermQuery(classIDField, XPConvert.ToString(lClassID), "--");
			pQuery.AddClause(pqClassID);

			//..filter by object ID
			ISearchQuery pqRange = null;
			
			if (bOnlyApplyLowerBound)
			{
				// The exclusivity flag is negated before it is passed here, whereas
				// CreateRangeQuery below receives both exclusivity flags as given.
				pqRange = okSearch.CreateGreaterThanQuery(objectIDField, nLowerBound, !bLowerBoundExclusive);
			}
			else
			{
				pqRange = okSearch.CreateRangeQuery(objectIDField, nLowerBound, bLowerBoundExclusive, nHigherBound, bHigherBoundExclusive);
			}
			pQuery.AddClause(pqRange);
			
			// is external indexing enabled?
			String indexHost;
			int indexPort = 0;
			indexHost = (String) _session.GetServerConfigParameter(79);
			indexPort = PTSearchHelper.GetServerConfigParameterAsInt(_session, 80, 0);
			// ask the search service to give us a pooled connection factory
			ISearchPooledConnectionFactory conFactory = okSearch.GetClusterFailoverConFactory();
			
			conFactory.AddServer(indexHost, indexPort);
			
			// get a connection
			ISearchConnection conn = conFactory.GetConnection();
			
			// now get a query request
			ISearchQueryRequest pQueryRequest = okSearch.CreateQueryRequest(conn, pQuery);
			try
			{
			pQueryRequest.AddResultField(objectIDField);
			pQueryRequest.SetServerTimeout(0);
			
			// tag the query type for logging
			pQueryRequest.AddLogInfo("queryType", "wha");
			
			logger.Info("SAdmin.getSearchableObjectIDsInRange executing query: \"" + pQuery.GetQueryString() + "\"");
			
			queryResponse = pQueryRequest.Execute();
			ISearchDocSet docSet = queryResponse.GetDocSet();
			// A missing or empty document set yields an empty array rather than null.
			if (null == docSet || 0 == docSet.Size())
			{
				return new int[0];
			}
			
			int numResults = docSet.Size();
			
			int result[] = new int[numResults];
			
			IXPEnumerator dsEnum = docSet.GetEnumerator();
			// The loop is driven by Size() and advances the enumerator once per slot; an
			// enumerator that runs out early is reported as an internal-error PTSException.
			for (int j = 0; j < numResults; j++)
			{
				if (dsEnum.MoveNext())
				{
					ISearchDoc doc = (ISearchDoc)dsEnum.GetCurrent();

					// obj ID:
					String ssID = doc.GetField("@id");
					// The ID is the text after the first dot of "@id", as in PortalObjectIDField,
					// so "x.123" gives 123.
					int dot = ssID.indexOf('.');
					String objID = ssID.substring(dot+1);
					result[j] = XPConvert.ToInteger(objID);
				}
				else
				{
					PTSearchHelper.ThrowException(new PTSException("Internal error: query response had fewer results than indicated by Size()", -2147467259), logger);
				}
			}
			
			return result;
			}
			finally
			{
				// Runs before any of the catches below, including on the early empty-array return.
				pQueryRequest.Free();
			}
		}
		catch (OpenSearchIOException e)
		{
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSSearchServerConnectionException(e, errorMessage), logger);
		}
		catch (OpenSearchSyntaxException e)
		{
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSSyntaxException(e, errorMessage), logger);
		}
		catch (OpenSearchException e)
		{
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSInvalidSearchException(e, errorMessage), logger);
		}
		catch (XPException e)
		{
			// already alright, throw
			throw e;
		}
		catch (Exception e)
		{
			// Exceptions not matched above become PTSInvalidSearchException with a formatted
			// message; XPException instances were already rethrown unchanged by the catch before
			// this one.
			PTSearchHelper.ThrowException(new PTSInvalidSearchException(e, "Unknown exception in OpenKernelSearch: " + PTSearchHelper.MakeExceptionMessage(e)), logger);
		}
		
		return null;
	}

	/**
	 * Gets the search service the same way as getOKSearch, reporting a thrown exception or a null
	 * service as PTSException, and returns a new BestBetMaintenance bound to this session and
	 * service.
	 */
	public IPTSearchBestBetMaintenance createBestBetMaintenance() {
		ISearchService okSearch = null;
		try
		{
			okSearch = InternalSession.GetSearchService();
		}
		catch (Exception e)
		{
			PTSearchHelper.ThrowException(new PTSException(e, "Failed to initialize OpenKernelSearch", -2147467259), logger);
		}

		if (null == okSearch)
		{
			PTSearchHelper.ThrowException(new PTSException("Failed to initialize OpenKernelSearch", -2147467259), logger);
		}

		return new BestBetMaintenance(_session, okSearch);
	}
}
