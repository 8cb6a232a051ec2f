package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openfoundation.util.IXPDictionaryEntry;
import com.lansadex.openfoundation.util.IXPDictionaryEnumerator;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.exceptions.OpenSearchException;
import com.lansadex.openkernel.exceptions.OpenSearchIOException;
import com.lansadex.openkernel.exceptions.OpenSearchSyntaxException;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchConnection;
import com.lansadex.openkernel.search.ISearchGroupingAnalysis;
import com.lansadex.openkernel.search.ISearchPooledConnectionFactory;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchQueryRequest;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.search.spi.PTSEventDispatcher;
import com.lansadex.server.impl.search.spi.PTSQueryEvent;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSModifiableQuery;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.IPTSQueryRequest;
import com.lansadex.server.search.IPTSQueryResponse;
import com.lansadex.server.search.IPTSWeightedFieldList;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.exceptions.PTSAdjacentOperatorsException;
import com.lansadex.server.search.exceptions.PTSEmptyQueryException;
import com.lansadex.server.search.exceptions.PTSEndsInOperatorException;
import com.lansadex.server.search.exceptions.PTSException;
import com.lansadex.server.search.exceptions.PTSInappropriateOperatorException;
import com.lansadex.server.search.exceptions.PTSIncompatibleRestrictionException;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;
import com.lansadex.server.search.exceptions.PTSSearchServerConnectionException;
import com.lansadex.server.search.exceptions.PTSSyntaxException;
import com.lansadex.server.search.exceptions.PTSUnbalancedParenthesesException;
import com.lansadex.server.search.exceptions.PTSUnsupportedWildcardException;
import com.lansadex.server.search.ptapps.IPTSPortalCollection;

public class SQueryRequest implements IPTSQueryRequest {
	private static final String LEX_SORT_TOKENS_CONFIG_SETTING = "search:lexicographic-sort-tokens";
	
	private static final String SEARCH_CONFIG_COMPONENT_TYPE = "http://www.lansadex.com/config/component/types/search";

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SQueryRequest.class);
	/**
	 * Lock used for synchronization of the Search server connection factory
	 * refresh and the DirtySearchServerConnectionParameters() method.
	 */
	private static Object _connectionLock = new Object();
	
	/**
	 * The single dispatcher object used for process query request/response events
	 */	
	private static final PTSEventDispatcher eventDispatcher = PTSEventDispatcher.getInstance();

	/**
	 * True if the OK Search connection factory needs to be refreshed/recreated.
	 */
	private static boolean _connectionFactoryDirty = true;

	private static String _queryHost = null;
	private static int _queryPort = 0;

	/**
	 * Set by useIndexServerForQueries(); not read by this class.
	 */
	private boolean _useIndexServer = false;
	/**
	 * The dictionary of log information.
	 */
	private IXPDictionary _logInfo = null;
	/**
	 * Did the constructor run without error?
	 */
	private boolean _successfullyInit = false;
	/**
	 * The session object that created this IPTSQueryRequest object; used
	 * primarily to validate requests against the session's security context
	 */
	private InternalSession _session;
	/**
	 * The factory object that created this IPTSQueryRequest object; used to
	 * generate other needed PTSearch objects
	 */
	private SearchFactory _factory;
	/**
	 * The index of the first result that should be returned (indexing from 1; same
	 * as OpenKernelSearch)
	 */
	private int _firstResult;
	/**
	 * The maximum number of results that should be returned
	 */
	private int _maxResults;
	/**
	 * The requested language
	 */
	private String _language;
	/**
	 * The field list to return in the SResult objects
	 */
	private IPTSField[] _fieldsToReturn;
	/**
	 * Should matching excerpts be returned with the search results?
	 */
	private boolean _returnMatchingExcerpts;
	/**
	 * The field that the results should be ordered by (defaults to relevance)
	 */
	private IPTSField _orderByField;
	/**
	 * Should order by be ascending or descending?
	 */
	private boolean _isAscending;
	/**
	 * The field that groups by should be organized by
	 */
	private IPTSField _groupByField;
	/**
	 * The maximum number of groups that group by should find.
	 */
	private int _maxGroups;
	/**
	 * The query to search for
	 */
	private IPTSQuery _query;
	/**
	 * The restrictions to apply to the search
	 */
	private IPTSQuery _restriction;
	/**
	 * The default fields, as an IPTSWeightedFieldList created by parsing the
	 * default field alias parameter in the PTSERVERCONFIG table
	 */
	private IPTSWeightedFieldList _textQueryDefaultFields;
	/**
	 * The minimum required access level (defaults to 1 = READ)
	 */
	private int _accessLevel;
	/**
	 * Should query requests have a short timeout at the moment?
	 */
	private boolean _useShortConnectionTimeout;
	/**
	 * The query timeout for this object.  Valid values are:
	 * <p>
	 * <li> -1: no timeout is set (i.e., use default from search server)
	 * <li> 0: there is no timeout
	 * <li> > 0: the length of the timeout in seconds
	 */
	private int _queryTimeout;
	/**
	 * Number of lexicographic sort tokens to return to the search client: set by
	 * the search:lexicographic-sort-tokens config setting (default 10).
	 */
	private int _numLexTokens;

	/**
	 * The Search server connection factory that we use to execute queries.
	 */
	private ISearchPooledConnectionFactory connectionFactory;
	/**
	 * The name for the default field alias (controlling the default search set of
	 * fields).  This may not be changed!
	 */
	public static final String DEFAULT_FIELD_ALIAS = "ptsearch";
	/**
	 * The field where all documents store their @type
	 */
	public static final String TYPE_FIELD = "@type";
	/**
	 * The field where all portal items store their read security information
	 */
	public static final String READ_ACL_FIELD = "ptacl";
	/**
	 * The field where all portal items store their select security information
	 */
	public static final String SELECT_ACL_FIELD = "ptselectacl";
	/**
	 * The field where all portal items store their edit security information
	 */
	public static final String EDIT_ACL_FIELD = "pteditacl";
	/**
	 * The field where all portal items store their admin security information
	 */
	public static final String ADMIN_ACL_FIELD = "ptadminacl";
	/**
	 * The field holding a second ACL that portal and content items must also match
	 */
	public static final String FACL_FIELD = "ptfacl";
	/**
	 * The field used to store a document's collab ACL information
	 */ 
	public static final String COLLAB_ACL_FIELD = "collab_acl";
	/**
	 * The field marking whether a collab document is a template
	 */ 
	public static final String COLLAB_IS_TEMPLATE_FIELD = "istemplate";
	
	/** Value for {@link #TYPE_FIELD} that indicates a document is a portal document */
	public static final String PORTAL_DOCTYPE 		= "PTPORTAL";
	/** Value for {@link #TYPE_FIELD} that indicates a document is a collab document */
	public static final String COLLAB_DOCTYPE 		= "PTCOLLAB";
	/** Value for {@link #TYPE_FIELD} that indicates a document is a content document */
	public static final String CONTENT_DOCTYPE 		= "PTCONTENT";
	/** Value for {@link #TYPE_FIELD} that indicates a document is a branding document */
	public static final String BRANDING_DOCTYPE 	= "PTCONTENTTEMPLATE";	
	
	/**
	 * Indicates that no language is offered by the index; used to return
	 * non-translated fields
	 */
	public static final String DEFAULT_LANGUAGE_CODE = "--";

	/**
	 * The number of terms to retrieve for each field if the configured
	 * limit is not positive
	 */
	private static final int DEFAULT_TERMS_RETURNED_PER_FIELD = 10000;
	/**
	 * The default maximum KWIC window size to use if the configured
	 * value is not positive
	 */
	private static final int DEFAULT_KWIC_WINDOW_SIZE = 15;
	/**
	 * The search request timeout if the developer does not set it:
	 * -1 means use the search server default
	 */
	private static final int DEFAULT_QUERY_TIMEOUT_CODE = -1;

	/**
	 * Create a new search request with default parameters (first result = 1, max
	 * results = 10, ...).
	 */
	public SQueryRequest(SearchFactory factory, InternalSession session) {
		_successfullyInit = false;
		_factory = factory;
		_session = session;
		_useIndexServer = false;
		_logInfo = null;
		_firstResult = 1;
		_maxResults = 10;
		_returnMatchingExcerpts = true;
		_orderByField = new RankField();
		_isAscending = false;
		_groupByField = null;
		_maxGroups = 10;
		_query = null;
		_restriction = null;
		_accessLevel = 1;
		_useShortConnectionTimeout = false;
		_queryTimeout = DEFAULT_QUERY_TIMEOUT_CODE;
		
		//Format the language tag ... 
		String lang= _session.GetIntlLanguage();
		// A missing language, or one shorter than 2 characters, falls back to the portal-wide
		// language in config parameter 39 instead of failing.
		if (null == lang || lang.length() < 2) {
			logger.Info("User's session language looks invalid; using portalwide default instead."); 
			lang = (String) _session.GetServerConfigParameter(39);
		}
		//trim the language before the default field alias is looked up
		_language = Global.TrimLanguage(lang);
		
		_textQueryDefaultFields = lookupDefaultFieldAlias();
		
		/* Get num lexicographic sort tokens config setting for this query */		
		IOKContext myConfigContext = InternalSession.GetConfigContext();
		IOKComponent searchComponent = 
			myConfigContext.getComponentByType(SEARCH_CONFIG_COMPONENT_TYPE);
		// Defaults to 10 tokens when the setting is absent.
		_numLexTokens = 
			searchComponent.getSettingValue(LEX_SORT_TOKENS_CONFIG_SETTING, 10);
    	
		/* Create connectionFactory for this query */
		connectionFactory = 
			InternalSession.GetSearchService()
			.GetClusterFailoverConFactory();
		ValidateConnectionFactory();
		// Set only after every constructor step has succeeded.
		_successfullyInit = true;
	}
	/**
	 * A shortcut to lookup the default field alias parameter in the PTSERVERCONFIG
	 * table, and turn it into an IPTSWeightedFieldList object.
	 * 
	 * @returns The default field list to use with this portal ... or null if no fields specified
	 * 			in the config table (or if they specified invalid fields)
	 */
	private IPTSWeightedFieldList lookupDefaultFieldAlias() {
		// Parses the comma-separated default field alias. Each entry is "PT<propertyID>" with an
		// optional "[weight]"; for example "PT5[2.0],PT12" gives property 5 at weight 2.0 and
		// property 12 at weight 1.0.
		final String defaultAlias = 
			(String) _session.GetServerConfigParameter(30);
		IPTSPortalCollection pc= _factory.PortalCollection();
		float weight;
		int startIdx, endIdx, propID, numFields = 0;
		String weightedField, fieldStr, weightStr;
		SWeightedFieldList fieldList = new SWeightedFieldList();

		if (logger.IsDebugEnabled())
			logger.Debug("SQueryRequest.lookupDefaultFieldAlias(): parsing string <" + defaultAlias + ">");
		final XPStringTokenizer cursor = new XPStringTokenizer(defaultAlias, ",", false);
		while (cursor.HasMoreTokens()) {
			weightedField = cursor.GetNextToken();
			if (logger.IsDebugEnabled())
				logger.Debug("SQueryRequest.lookupDefaultFieldAlias(): parsed weightedField <" + weightedField + ">");
			
			startIdx = weightedField.indexOf('[');
			endIdx= weightedField.lastIndexOf(']');
			fieldStr= weightedField;
			weight = 1f;
			boolean badWeight= false;
			if (-1 == startIdx) {
				fieldStr = weightedField; //user left out field weight
				//don't assume this is a warning!!
			} else if (-1 == endIdx) {
				logger.Warn("SQueryRequest.lookupDefaultFieldAlias(): malformed field weight <" + weightedField.substring(startIdx) + ">");
				badWeight= true;
			} else {
				fieldStr = weightedField.substring(0, startIdx);
				logger.Debug("SQueryRequest.lookupDefaultFieldAlias(): parsed field <" + fieldStr + ">");
				weightStr= weightedField.substring(startIdx + 1, endIdx);
				logger.Debug("SQueryRequest.lookupDefaultFieldAlias(): parsed weight <" + weightStr + ">");
				try {
					weight= XPConvert.ToFloat(weightStr);
				} catch (XPException e) {
					logger.Warn("SQueryRequest.lookupDefaultFieldAlias(): malformed field weight <" + weightStr + ">");
					badWeight= true;
				}
			}
			// Field names must be "PT" followed by at least one character. For "PT" alone or names
			// with another prefix, a warning is logged and nothing is added.
			if (!fieldStr.startsWith("PT") || fieldStr.length() < 3/* PT + at least 1 */) {
					logger.Warn("SQueryRequest.lookupDefaultFieldAlias(): malformed field name <" + fieldStr + ">");
			} else if (!badWeight) {
				propID= 0;
				try {
					propID= XPConvert.ToInteger(fieldStr.substring(2));
				} catch (XPException e) {
					logger.Warn("SQueryRequest.lookupDefaultFieldAlias(): malformed field name <" + fieldStr + ">");
				}
				// A non-numeric suffix leaves propID at 0, so that entry is skipped. An ID of 0 is
				// also never added.
				if (0 != propID) {
					fieldList.addField(pc.Property(propID), weight);
					numFields++;
				}
			}
		}
		
		// Returns null rather than an empty list when no entry was usable. execute() then sets no
		// field alias at all.
		if (0 == numFields)
			return null;
		
		return fieldList;
	}
	public void setQuery(String textQuery) {
		setQuery(textQuery, false, false, false);
	}
	public void setQuery(String textQuery, boolean useBestBets, boolean useSpellCorrection,
						 boolean useThesaurus) {
		IPTSModifiableQuery q= _factory.createTextQuery(new TextQueryDefaultField(), textQuery);
		if (useBestBets)
			q.useBestBets(textQuery);
		if (useSpellCorrection)
			q.useSpellCorrection();
		if (useThesaurus)
			q.useThesaurus();
		_query= q;
	}
	public void setQuery(IPTFilter propertyFilter) {
		_query= _factory.createPropertyFilterQuery(propertyFilter);		
	}
	public void setQuery(IPTSQuery query) {
		if (null == query)
			PTSearchHelper.ThrowNullArgument("query", logger);
		_query= query;
	}
	public IPTSQuery getQuery() {
		return _query;
	}
	public void restrictTo(IPTSQuery restriction) {
		if (null == restriction)
			PTSearchHelper.ThrowNullArgument("restriction", logger);
		
		_restriction = restriction;
	}
	/**
	 * Restrictions are gathered into one boolean query, and each call replaces any earlier
	 * restriction. An empty array is rejected like a null one, and a null element is rejected by
	 * its index.
	 */
	public void restrictToAnyOf(IPTSQuery[] restrictions) {
		if (null == restrictions || 0 == restrictions.length)
			PTSearchHelper.ThrowNullArrayArgument("restrictions", logger);
		
		IPTSBooleanQuery clause = _factory.createBooleanQuery (2);
		
		for (int j = 0; j < restrictions.length; j++) {
			if (null == restrictions[j]) {
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Argument " + j
						+ " of restrictions array is null."), logger);
			}
			clause.addSubquery (restrictions[j]);
		}
		
		_restriction = clause;
	}
	public IPTSQueryResponse execute() {
		if (!_successfullyInit)
			PTSearchHelper.ThrowException(new PTSException("This IPTSQueryRequest did not initialize correctly and " +
								"may not be used to run queries", -2147467259), logger);
		
		// At least a query or a restriction is required. getCompleteQuery would otherwise return
		// null.
		if (null == _query && null == _restriction)
			PTSearchHelper.ThrowException(new PTSEmptyQueryException(null, 
							"At least one of IPTSQueryRequest.setQuery, restrictTo, or restrictToAnyOf must be called before executing this query request."),
							logger);
	
		
		IPTSQueryResponse response = null;
		ISearchService okSearch = null;
		
		try {
			okSearch = InternalSession.GetSearchService();
		} catch(Exception e) {
			PTSearchHelper.ThrowException(new PTSException(e, "Failed to initialize OpenKernelSearch", -2147467259), logger);
		}
		if (null == okSearch)
			PTSearchHelper.ThrowException(new PTSException("Failed to initialize OpenKernelSearch", -2147467259), logger);
		
		try {
			ISearchConnection okConnection = null;
			okConnection = connectionFactory.GetConnection();
			// The short socket timeout applies only to this connection and only when
			// setUseShortConnectionTimeout(true) was called.
			if (_useShortConnectionTimeout) {
				okConnection.SetSoTimeout(30000);
			}
			
			//Create the Search Query
			ISearchQuery okQuery= makeSecuredQuery(okSearch);
			
			ISearchQueryRequest okQueryRequest= okSearch.CreateQueryRequest(okConnection, okQuery);
			
			// The "ptsearch" alias is set only for a non-empty list. Each field contributes its
			// primary and secondary text query names for the current language, both at the field's
			// weight, and a null name is skipped.
			if (null != _textQueryDefaultFields && 0 < _textQueryDefaultFields.getSize()) {
				okQueryRequest.SetFieldAlias(DEFAULT_FIELD_ALIAS);
				int j;
				IInternalField field;
				float weight;
				String primaryName, secondaryName;
				//for each field, pick the internal names for the requested language
				for (j= 0; j < _textQueryDefaultFields.getSize(); j++) {
					// Fields in the default list must implement IInternalField, or this cast
					// fails.
					field= (IInternalField) _textQueryDefaultFields.getFieldAt(j);
					weight= _textQueryDefaultFields.getWeightAt(j);
					primaryName= field.getPrimaryTextQueryFieldName(_language);
					if (null != primaryName)
						okQueryRequest.AddFieldAliasEntry(primaryName, weight);
					secondaryName= field.getSecondaryTextQueryFieldName(_language);
					if (null != secondaryName)
						okQueryRequest.AddFieldAliasEntry(secondaryName, weight);
				}
			}
			PTSFieldType fieldType;
			if (null != _fieldsToReturn) {
				for (int j = 0; j < _fieldsToReturn.length; j++) {
					// Rank and best-bet fields are not requested from the search server as result
					// fields. Null entries are skipped here as well.
					if (null == _fieldsToReturn[j] || _fieldsToReturn[j].getName().equals("com.lansadex.rank")
							|| _fieldsToReturn[j].getName().equals("com.lansadex.isBestBet"))
						continue;
					IInternalField internalField= (IInternalField) _fieldsToReturn[j];
					fieldType= _fieldsToReturn[j].getType();
					// String and boolean fields are fetched by their language-specific text names,
					// up to two per field. All other types use the single numeric field name.
					if(PTSFieldType.STRING == fieldType || PTSFieldType.BOOLEAN == fieldType) {
						String twoLetterLanguageCode= internalField.getPrimaryReturnedTextFieldName(_language);
						if (null != twoLetterLanguageCode)
							okQueryRequest.AddResultField(twoLetterLanguageCode);
						twoLetterLanguageCode= internalField.getSecondaryReturnedTextFieldName(_language);
						if (null != twoLetterLanguageCode)
							okQueryRequest.AddResultField(twoLetterLanguageCode);
					} else {
						okQueryRequest.AddResultField(internalField.getReturnedNumericFieldName());
					}
				}
			}
			okQueryRequest.SetResultLowerBound(_firstResult);
			// The search server's upper bound is inclusive, while _maxResults is a count. First
			// result 11 with max results 10 asks for items 11 through 20. Max results 0 gives an
			// upper bound one below the lower bound.
			okQueryRequest.SetResultUpperBound(_firstResult + _maxResults - 1/*ISearchQueryRequest.SetResultUpperBound is inclusive, Ptsearch is not*/);
			// -1 means the server default is used, so no timeout is sent. 0 and positive values
			// are sent as given.
			if (-1!= _queryTimeout ) {
				okQueryRequest.SetServerTimeout(_queryTimeout);
			}
			if (_returnMatchingExcerpts) {
				int kwicWindowSize= PTSearchHelper.GetServerConfigParameterAsInt(_session, 
								34, DEFAULT_KWIC_WINDOW_SIZE);
				// A non-positive KWIC window size in the config is replaced by 15.
				if (0 >= kwicWindowSize) {
					logger.Warn("KWIC window size listed in PTSERVERCONFIG table is not positive.  Using a default instead.");
					kwicWindowSize= DEFAULT_KWIC_WINDOW_SIZE;
				}
				if (logger.IsDebugEnabled())
					logger.Debug("KWIC window size = " + kwicWindowSize);
				
				okQueryRequest.ShowKWICs(kwicWindowSize);
				// Term limit defaults to 3 when the parameter is unset. A non-positive configured
				// value means 10000 terms per field.
				int termLimit= PTSearchHelper.GetServerConfigParameterAsInt(_session, 
								38, 3);
				if (0 < termLimit) {
					if (logger.IsDebugEnabled())
						logger.Debug("Maximum number of terms retrieved per document = " + termLimit);
				} else {
					termLimit= DEFAULT_TERMS_RETURNED_PER_FIELD;
				}
						
				okQueryRequest.SetMaxTermsPerField(termLimit);
			}
			// Log info entries are passed on only when key and value are both non-null,
			// convertible to strings, and non-empty. All other entries are dropped without error.
			if (null != _logInfo) {
				IXPDictionaryEnumerator logInfoEnum = _logInfo.GetEnumerator();
				IXPDictionaryEntry entry;
				Object oKey, oValue;
				String sKey, sValue;
				while (logInfoEnum.MoveNext()) {
					entry = logInfoEnum.GetCurrentDictionaryEntry();
					oKey = entry.GetKey();
					oValue = entry.GetValue();
					if (null != oKey && null != oValue) {
						sKey = null; sValue = null;
						try {
							sKey = XPConvert.ToString(oKey);
							sValue = XPConvert.ToString(oValue);
						} catch (Exception e) {
							sKey = null;
							sValue = null;
						}
						if (null != sKey && 0 < sKey.length() && null != sValue && 0 < sValue.length())
							okQueryRequest.AddLogInfo(sKey, sValue);
					}
				}
			}
			
			//user may want to do a group by
			IInternalField internalGroupByField= null;
			ISearchGroupingAnalysis analysis= null;
			// If the group-by field yields no analysis, none is added. The null analysis is still
			// handed to the response.
			if (null != _groupByField) {
				internalGroupByField= (IInternalField) _groupByField;
				if (null != internalGroupByField)
					analysis= internalGroupByField.getAnalysis(okSearch, _maxGroups);
				
				if (null != analysis)
					okQueryRequest.AddAnalysis(analysis);
			}
			
			// Relevance ranking uses scoring method 3. Otherwise, string fields get a
			// lexicographic order by the primary text name using _numLexTokens tokens. Date, int
			// and float fields are ordered by the numeric name, and other types get no order at
			// all.
			if (isRelevanceRanked()) {	
				okQuery.SetScoringMethod(3);
			} else {
				IInternalField internalField = (IInternalField)_orderByField;
				String numFieldName = internalField.getNumericQueryFieldName();
				String txtFieldName = internalField.getPrimaryReturnedTextFieldName(_language);
				fieldType = _orderByField.getType();
				// If the order-by field has neither a numeric nor a text name, no order is set.
				if (null != numFieldName || null != txtFieldName)
				{
					if (fieldType == PTSFieldType.STRING)
					{
						okQueryRequest.SetLexicographicalOrderBy(txtFieldName,
								 								 _language,
																 _numLexTokens,
																 _isAscending);
					}
					else if (fieldType == PTSFieldType.DATETIME || 
							 fieldType == PTSFieldType.INT	||
							 fieldType == PTSFieldType.FLOAT) 
					{
						okQuery.SetOrderBy(numFieldName, _isAscending);
					}					
				}				
			}			
			logger.Info("SQueryRequest.execute() executing query: \"" + okQuery.GetQueryString() + "\"");	
			
			//callback to listener before query execution
			eventDispatcher.onBeforeQuery(new PTSQueryEvent(this,okQueryRequest,null));
			ISearchQueryResponse okQueryResponse;
			try {
				okQueryResponse = okQueryRequest.Execute();
				//callback to listener after query execution
				eventDispatcher.onAfterQuery(new PTSQueryEvent(this,okQueryRequest,okQueryResponse));			
				logger.Info("SQueryRequest.execute() completed query execution");	
			} finally {
				okQueryRequest.Free();
			}
			response= new SQueryResponse(_session, okSearch, okQueryResponse, _language,
							internalGroupByField, analysis, this);
		} catch (OpenSearchIOException e) {
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSSearchServerConnectionException(e, errorMessage),
										logger);
		} catch (OpenSearchSyntaxException e) {
			// Syntax errors are mapped to specific PTS exceptions by matching substrings of the
			// server message. The first match in this chain wins, and any unmatched message
			// becomes a plain PTSSyntaxException.
			String errorMessage = e.GetMessage();
			if (-1 != errorMessage.indexOf("Empty query")) {
				PTSearchHelper.ThrowException(new PTSEmptyQueryException(e, errorMessage),
										logger);
			} else if (-1 != errorMessage.indexOf("Midstring wildcard")) {
				PTSearchHelper.ThrowException(new PTSUnsupportedWildcardException(e, errorMessage),
										logger);
			} else if (-1 != errorMessage.indexOf("Query ends with an operator")) {
				PTSearchHelper.ThrowException(new PTSEndsInOperatorException(e, errorMessage),
										logger);
			} else if (-1 != errorMessage.indexOf("inappropriate operator")) {
				PTSearchHelper.ThrowException(new PTSInappropriateOperatorException(e, errorMessage),
										logger);
			} else if (-1 != errorMessage.indexOf("too many right")) {
				PTSearchHelper.ThrowException(new PTSUnbalancedParenthesesException(e, errorMessage), logger);
			} else if (-1 != errorMessage.indexOf("Query contains two operators in a row")) {
				PTSearchHelper.ThrowException(new PTSAdjacentOperatorsException(e, errorMessage), logger);
			} else {
				PTSearchHelper.ThrowException(new PTSSyntaxException(e, errorMessage), logger);
			}
		} catch (OpenSearchException e) {
			String errorMessage = e.GetMessage();
			PTSearchHelper.ThrowException(new PTSInvalidSearchException(e, errorMessage),
									logger);
		} catch (XPException e) {
			throw e;
		} catch (Exception e) {
			PTSearchHelper.ThrowException(new PTSInvalidSearchException(e, "Unknown exception in OpenKernelSearch: " +
											PTSearchHelper.MakeExceptionMessage(e)), logger);
		}
		
		return response;
	}
	/**
	 * First result is 1-based and must be at least 1. Max results may be 0.
	 */
	public void setResultsCount(int firstResult, int maxResults) {
		if (firstResult <= 0) {
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
							"IPTSQueryResult.setResultsCount: first result requested must be > 0"
							+ " (was " + firstResult + ")"), logger);
		}
		if (maxResults < 0) {
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
					"IPTSQueryResult.setResultsCount: max results requested must be >= 0"
					+ " (was " + maxResults + ")"), logger);
		}
		_firstResult= firstResult;
		_maxResults= maxResults;
	}
	public int getReturnedCount() {
		return _maxResults;
	}
	public int getFirstResultIndex() {
		return _firstResult;
	}
	/**
	 * A null field or the rank field resets ordering to relevance, descending. The ascending flag
	 * passed in is ignored in that case.
	 */
	public void setResultsOrderBy(IPTSField field, boolean isAscending) {
		if (null == field || field.getName().equals("com.lansadex.rank")) {
			_orderByField = new RankField();
			_isAscending = false;
		} else {
			_orderByField = field;
			_isAscending = isAscending;
		}
	}
	public IPTSField getResultsOrderByField() {
		if (null == _orderByField) {
			return new RankField();
		}
		return _orderByField;
	}
	private boolean isRelevanceRanked() {
		return null == _orderByField || _orderByField.getName().equals("com.lansadex.rank");
	}
	public boolean getResultsOrderByAscending() {
		if (null == _orderByField | _orderByField.getName().equals("com.lansadex.rank")) {
			return false;
		}
		return _isAscending;
	}
	public void setResultsGroupBy(IPTSField field) {
		setResultsGroupBy(field, 10);
	}
	public void setResultsGroupBy(IPTSField field, int maxGroupCount) {
		if (null == field) {
			_groupByField = null;
			_maxGroups = 10;
		} else {
			// The group-by field must implement IInternalField and support analysis.
			IInternalField internalField= (IInternalField) field;
			if (!internalField.supportsAnalysis()) {
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
								"IPTSQueryResult.setResultsGroupBy: field " + field.getName()
								+ " does not support group-by"), logger);
			}
			// Accepts 2 through 20 inclusive. A null field resets the group count to 10.
			if (1 >= maxGroupCount || 21 <= maxGroupCount) {
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
						"IPTSQueryResult.setResultsGroupBy: maxGroupCount must be between 2"
						+ " and 20, inclusive (was " + maxGroupCount + ")"), logger);
			}
			_groupByField = field;
			_maxGroups = maxGroupCount;
		}
	}
	public IPTSField getResultsGroupByField() {
		return _groupByField;
	}
	public int getMaxGroupCount() {
		return _maxGroups;
	}
	public void setTextQueryDefaultFields(IPTSWeightedFieldList fieldList) {
		// Passing null restores the config-table default, which may itself be null. An empty list
		// is rejected, and every field must be searchable and of type STRING.
		if (null == fieldList) {
			_textQueryDefaultFields = lookupDefaultFieldAlias();
			return;
		}
		
		if (0 == fieldList.getSize()) {
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
					"IPTSQueryResult.setTextQueryDefaultFields: field list has zero length"
					+ " (to reset to the default, pass null)"), logger);
		}
		for (int j = 0; j < fieldList.getSize(); j++) {
			IPTSField field= fieldList.getFieldAt(j);
			if (null == field) {
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
						"IPTSQueryResult.setTextQueryDefaultFields: field at position " + j
						+ " on the field list is null"), logger);
			}
			if (!field.isSearchable() || PTSFieldType.STRING != field.getType()) {
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
						"IPTSQueryResult.setTextQueryDefaultFields: field at position " + j
						+ " on the field list (" + field.getName() + ") is not a searchable text"
								+ " field"), logger);
			}
		}
		_textQueryDefaultFields = fieldList;
	}
	/**
	 * The array must be non-empty with every element non-null and retrievable. It is stored as
	 * passed, not copied.
	 */
	public void setFieldsToReturn(IPTSField fields[]) {
		if (null == fields || 0 == fields.length) {
			PTSearchHelper.ThrowNullArrayArgument("fields", logger);
		}
		for (int j = 0; j < fields.length; j++) {
			if (null == fields[j]) {
				PTSearchHelper.ThrowException(
								new PTSInvalidArgumentException("Argument " + j
								+ " of fields array is null."), logger);
			}
			if (!fields[j].isRetrievable()) {
				PTSearchHelper.ThrowException(
								new PTSInvalidArgumentException("Field " + fields[j].getName() +
								" is not retrievable."), logger);
			}
		}
		_fieldsToReturn = fields;
	}
	public IPTSField[] getFieldsToReturn() {
		return _fieldsToReturn;
	}
	public void setLanguage(String language) {
		// Same 2-character minimum as the constructor, but an invalid value throws here instead of
		// falling back.
		if (null == language || language.length() < 2) {
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
							"IPTSQueryResult.setLanguage: invalid language; use"
							+ " a locale code of at least 2 characters"), logger);
		}
		_language= Global.TrimLanguage(language);
	}
	public String getLanguage() {
		return _language;
	}
	public void useIndexServerForQueries() {
		_useIndexServer = true;
	}
	public void setReturnMatchingExcerpts(boolean returnMatchingExcerpts) {
		_returnMatchingExcerpts = returnMatchingExcerpts;
	}
	public boolean getReturnMatchingExcerpts() {
		return _returnMatchingExcerpts;
	}
	public void setQueryTimeout(int timeoutInSecs) {
		// Accepts -1 (server default), 0 (no timeout) or any positive number of seconds.
		if ( (timeoutInSecs < 0) && (timeoutInSecs !=-1) ) {
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
					"IPTSQueryResult.setQueryTimeout: invalid timeout ("
					+ timeoutInSecs + "); must be > 0, equal to 0 to disable the timeout, or -1 to use the search server default"), logger);
		}
		_queryTimeout = timeoutInSecs;
	}

	public int getQueryTimeout() {
		return _queryTimeout;
	}
	public void setSearchServerLogInfo(IXPDictionary logInfo) {
		_logInfo = logInfo;
	}
	public void setUseShortConnectionTimeout(boolean shortConnectionTimeout) {
		_useShortConnectionTimeout = shortConnectionTimeout;
	}
	public boolean getUseShortConnectionTimeout() {
		return _useShortConnectionTimeout;
	}
	public void setRequiredAccessLevel(int accessLevel) {
		// Only 1, 3, 7 and 15 are accepted. makeSecuredQuery maps each one to an ACL field.
		if ((1 == accessLevel) 
					|| (3 == accessLevel)	
					|| (7 == accessLevel)			
					|| (15 == accessLevel)) {				  			
			_accessLevel = accessLevel;
		} else {
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(
							"IPTSQueryResult.setRequiredAccessLevel: unknown access level "
							+ accessLevel + "; use a value from PT_ACCESS_LEVELS"), logger);
		}
	}
	public int getRequiredAccessLevel() {
		return _accessLevel;
	}
	/**
	 * Query only returns the query; restriction only returns the restriction; both are combined as
	 * two subqueries of one boolean query. With neither set, the result is null.
	 */
	public IPTSQuery getCompleteQuery() {
		if (null == _query) {
			return _restriction;
		}
		IPTSQuery completeQuery = _query;
	
		if (null != _restriction) {
			IPTSBooleanQuery boolQuery= _factory.createBooleanQuery(1);
			boolQuery.addSubquery(_query);
			boolQuery.addSubquery(_restriction);
			completeQuery = boolQuery;
		}
	
		return completeQuery;
	}
	/**
	 * Sets the static flag shared by all requests. The connection parameters are reread when the
	 * next SQueryRequest is constructed, not on requests that already exist.
	 */
	public static void DirtySearchServerConnectionParameters() {

		synchronized (_connectionLock) {
			SQueryRequest._connectionFactoryDirty = true;
		}
	}
	
	/**
	 * Wraps the caller's query in the user's security filter. The result is AND(unsecured query,
	 * OR(portal/content security, collab security)). Only the branches for item kinds the query
	 * can return are added, so a query limited to collab items never gets the portal ACL terms.
	 */
	private ISearchQuery makeSecuredQuery(ISearchService okSearch) {
		IPTSQuery theQuery = getCompleteQuery();
		
		// The complete query must implement IInternalQuery, as factory-built queries do. Any other
		// IPTSQuery fails this cast.
		boolean needPortalSecurity = ((IInternalQuery) theQuery).canReturnPortalObjects();
		boolean needCollabSecurity = ((IInternalQuery) theQuery).canReturnCollabObjects();
		boolean needContentSecurity = ((IInternalQuery) theQuery).canReturnContentObjects();
		
		// If the query and restrictions together can return no portal, collab or content items, it
		// is rejected here rather than sent to the search server.
		if (!needPortalSecurity && !needCollabSecurity && !needContentSecurity) {
			PTSearchHelper.ThrowException(
						new PTSIncompatibleRestrictionException("Your query contained a set of restrictions that"
								+ " could never return any items (for example, searching for documents within"
								+ " an administrative folder."), logger);
		}
	
		//Construct the security query component
		ISearchBooleanQuery securityClause= okSearch.CreateOrQuery();
				
		// A portal or content item must match one of the allowed @type values, at least one term
		// in the access-level ACL field, and at least one term in ptfacl. All three clauses are
		// joined by AND.
		if (needPortalSecurity || needContentSecurity) {
			//a portal object must match on type = portal and have a matching acl
			ISearchBooleanQuery portalSecurity= okSearch.CreateAndQuery();
			securityClause.AddClause(portalSecurity);
			
			//subclause for matching against type
			ISearchBooleanQuery typeClause= okSearch.CreateOrQuery();
			portalSecurity.AddClause(typeClause);
			
			ISearchQuery oneType;
			if (needPortalSecurity) {
				oneType= okSearch.CreateTermQuery(TYPE_FIELD, PORTAL_DOCTYPE, DEFAULT_LANGUAGE_CODE);
				// Security terms get weight 0 so they add nothing to the weighting of results.
				// Only the caller's query terms count toward ranking.
				oneType.SetWeight(0);
				typeClause.AddClause(oneType);
				// Branding documents are allowed under portal security, not content security.
				oneType= okSearch.CreateTermQuery(TYPE_FIELD, BRANDING_DOCTYPE, DEFAULT_LANGUAGE_CODE);
				oneType.SetWeight(0);
				typeClause.AddClause(oneType);
			}
			if (needContentSecurity) {
				oneType= okSearch.CreateTermQuery(TYPE_FIELD, CONTENT_DOCTYPE, DEFAULT_LANGUAGE_CODE);
				oneType.SetWeight(0);
				typeClause.AddClause(oneType);
			}
	
			//subclause for matching against acl
			String aclFieldName= READ_ACL_FIELD;
			if (3 == _accessLevel) {
				aclFieldName= SELECT_ACL_FIELD;
			} else if (7 == _accessLevel) {
				aclFieldName= EDIT_ACL_FIELD;
			} else if (15 == _accessLevel) {
				aclFieldName= ADMIN_ACL_FIELD;
			}
			ISearchBooleanQuery aclClause= okSearch.CreateOrQuery();
			aclClause.SetWeight(0);
			portalSecurity.AddClause(aclClause);
			ISearchBooleanQuery faclClause= okSearch.CreateOrQuery();
			faclClause.SetWeight(0);
			portalSecurity.AddClause(faclClause);
			
			// The user is matched as "u" plus the numeric ID, so user 200 becomes the term "u200".
			// Group IDs are matched as their plain string form. With no groups (null array) only
			// the user term is added.
			int userID= _session.GetSessionInfo().GetCurrentUserID();
			aclClause.AddClause(okSearch.CreateTermQuery(aclFieldName, //field name
												"u" + XPConvert.ToString(userID), //document's value
												DEFAULT_LANGUAGE_CODE)); //document's language
			// remember: its: ptfacl, not ptsfacl!!!
			faclClause.AddClause(okSearch.CreateTermQuery("ptfacl", //field name
					"u" + XPConvert.ToString(userID), //document's value
					DEFAULT_LANGUAGE_CODE)); //document's language
			Object[] groupIDs = (Object[]) _session.GetSessionInfo().GetCurrentUserGroupIDs();
			if (null != groupIDs) {
				for (int j= 0; j < groupIDs.length; j++) {
					aclClause.AddClause(okSearch.CreateTermQuery(aclFieldName,
							XPConvert.ToString(groupIDs[j]), DEFAULT_LANGUAGE_CODE));
					faclClause.AddClause(okSearch.CreateTermQuery("ptfacl",
							XPConvert.ToString(groupIDs[j]), DEFAULT_LANGUAGE_CODE));					
				}
			}
		}
		
		// A collab item must be of type PTCOLLAB, have istemplate equal to "0", and match one of
		// the user's collab role memberships in collab_acl.
		if (needCollabSecurity) {
			ISearchBooleanQuery collabSecurity= okSearch.CreateAndQuery();
			securityClause.AddClause(collabSecurity);
			ISearchQuery typeQuery= okSearch.CreateTermQuery(TYPE_FIELD, COLLAB_DOCTYPE, DEFAULT_LANGUAGE_CODE);
			typeQuery.SetWeight(0);
			collabSecurity.AddClause(typeQuery);
			ISearchQuery isNotTemplateQuery = okSearch.CreateTermQuery(COLLAB_IS_TEMPLATE_FIELD, "0", DEFAULT_LANGUAGE_CODE);
			isNotTemplateQuery.SetWeight(0);
			collabSecurity.AddClause(isNotTemplateQuery);
			ISearchBooleanQuery aclClause= okSearch.CreateOrQuery();
			aclClause.SetWeight(0);
			collabSecurity.AddClause(aclClause);
			
			Object[] collabRoles = (Object[]) _session.GetSessionInfo().GetCurrentCollabRoleMemberships();
			if (null != collabRoles) {
				for (int j= 0; j < collabRoles.length; j++) {			
					aclClause.AddClause(okSearch.CreateTermQuery(COLLAB_ACL_FIELD,
							XPConvert.ToString(collabRoles[j]), DEFAULT_LANGUAGE_CODE));
				}
			}
		}
		
		//Combine the unsecured query with the security clause
		IInternalQuery internalQuery= (IInternalQuery) theQuery;
		internalQuery.usesTaggedOr();
		ISearchQuery unsecuredQuery= internalQuery.getOKQuery(okSearch, _language,
				isRelevanceRanked());
		ISearchBooleanQuery okQuery= okSearch.CreateAndQuery();
		okQuery.AddClause(unsecuredQuery);
		// The security clause is ANDed with the query, so every result must pass both.
		okQuery.AddClause(securityClause);
		return okQuery;
	}

	/**
	 * Rebuilds the shared connection factory from the configured host (parameter 79) and port
	 * (parameter 80, default 0) when the static dirty flag is set. The flag is checked again
	 * inside the lock so only one thread rebuilds after a dirty signal. When the flag is clear,
	 * the factory obtained in the constructor is kept as it is.
	 */
	private void ValidateConnectionFactory() {
		String indexHost;
		int indexPort;
		
		if (_connectionFactoryDirty) {
			synchronized (_connectionLock) {
				if (_connectionFactoryDirty) {
					connectionFactory = 
						InternalSession.GetSearchService().
						GetClusterFailoverConFactory();
					indexHost = (String) _session.GetServerConfigParameter(79);
					indexPort = PTSearchHelper.GetServerConfigParameterAsInt(
								_session,
								80,
								0);				
					connectionFactory.AddServer(indexHost, indexPort);
					// Cleared only after the server has been added. If AddServer throws, the next
					// request will try again.
					_connectionFactoryDirty = false;
				}
			}
		}
	}
}
