/*
 * Builds a text search on one string field and turns it into a search-service query. The
 * constructor checks the field, the query text and the parse mode, and reports bad input through
 * PTSearchHelper. wrapWithNot may then be called to negate the result. getUnmodifiedOKQuery maps
 * the parse mode to a query on the field's language-specific text query field, then applies the
 * negation if it was requested.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.exceptions.OpenSearchSyntaxException;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchSearchBoxQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSModifiableQuery;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.PTSTextQueryParseMode;
import com.lansadex.server.search.exceptions.PTSEmptyQueryException;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

public class TextQuery extends AModifiableQuery implements IPTSModifiableQuery, IInternalQuery
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, TextQuery.class);
	
	private IPTSField _field;
	private String _queryString;
	private PTSTextQueryParseMode _parseMode;
	/**
	 * Set only by wrapWithNot; nothing clears it once it is set.
	 */
	private boolean _wrapWithNot;
	
	public TextQuery(InternalSession session, IPTSField field, String queryString)
	{
		// Defaults to SEARCHBOX parsing.
		this(session, field, queryString, PTSTextQueryParseMode.SEARCHBOX);
	}
	
	public TextQuery(InternalSession session, IPTSField field, String queryString, PTSTextQueryParseMode parseMode)
	{ 
		super(session);

		//Validation
		if(null == field)
		{
			PTSearchHelper.ThrowNullArgument("field", logger);
		}		
		if(PTSFieldType.STRING != field.getType())
		{
			PTSearchHelper.ThrowTypeMismatch(field, PTSFieldType.STRING, logger);
		}
		if(!field.isSearchable())
		{
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field " + field.getName() + " is not searchable."), logger);
		}
		if(null == queryString)
		{
			PTSearchHelper.ThrowNullArgument("queryString", logger);
		}
		// Whitespace-only text such as "   " is rejected as empty, not just the empty string.
		if(0 == queryString.trim().length())
		{
			PTSearchHelper.ThrowException(new PTSEmptyQueryException(null, "Empty query"), logger);
		}
		if(null == parseMode)
		{
			PTSearchHelper.ThrowNullArgument("parseMode", logger);
		}
		
		_field = field;
		_queryString = queryString;
		_parseMode = parseMode;
		//Default
		_wrapWithNot = false;
	}
	
	public ISearchQuery getUnmodifiedOKQuery(ISearchService okSearch, String language, boolean isRelevanceRanked)
	{
		// The cast requires the field to also be an IInternalField; any other IPTSField
		// implementation fails here with a ClassCastException.
		IInternalField internalField = (IInternalField)_field;
		// True for the TextQueryDefaultField alias. For the alias, a lone "*" is not turned into a
		// field-name query, and a negation is not ANDed with one.
		boolean isAlias = _field.getName().equals(TextQueryDefaultField.FIELD_NAME);
		String fieldName = internalField.getPrimaryTextQueryFieldName(language);
		if(null == fieldName)
		{
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Field " + _field.getName() + " is not searchable."), logger);
		}
		
		ISearchQuery okQuery = null;
		// Example: the text "  * " trims to "*", so on a non-alias field it becomes a field-name
		// query, whatever the parse mode.
		if(_queryString.trim().equals("*") && !isAlias)
		{
			okQuery = okSearch.CreateFieldNameQuery(fieldName);
		}
		else if(PTSTextQueryParseMode.SIMPLE == _parseMode)
		{
			okQuery = okSearch.CreateTermQuery(fieldName, _queryString, language);
		}
		else if(PTSTextQueryParseMode.ENTIRE_FIELD == _parseMode)
		{
			okQuery = okSearch.CreateEntireFieldQuery(fieldName, _queryString, language);
		}
		else if(PTSTextQueryParseMode.SEARCHBOX == _parseMode)
		{
			okQuery = okSearch.CreateSearchBoxQuery(_queryString, fieldName, language);
		}
		else if (PTSTextQueryParseMode.PREFER_PROXIMITY == _parseMode)
		{
			// With relevance ranking a fallback query is built. Without it, searchbox parsing is
			// used, and its parse mode changes to 2 only when reading the query string throws a
			// syntax error.
			if(isRelevanceRanked)
			{
			    okQuery = okSearch.CreateFallbackQuery(_queryString, fieldName, language);
			}
			else
			{
				//Use SearchBox parsing unless syntax error
				ISearchSearchBoxQuery sbQuery = okSearch.CreateSearchBoxQuery(_queryString, fieldName, language);
				okQuery = sbQuery;
				// Only parse modes 0 and 1 are checked; any other mode is kept as it is.
				int parseMode = sbQuery.GetParseMode();
				switch(parseMode)
				{				
					case 0:
					case 1:
						try
						{
							//Forces parsing so syntax errors surface here
							sbQuery.GetQueryString();
						}
						catch(OpenSearchSyntaxException e)
						{
							//Syntax error: change the parse mode
							sbQuery.SetParseMode(2);
						}
						break;
					default:
						break;
				}
			}
		}
		else
		{
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Unknown parse mode."), logger);
		}
		
		if(_wrapWithNot)
		{
			okQuery = okSearch.CreateNotQuery(okQuery);
			
			if(!isAlias)
			{	
				//We wrap a boolean query around the Not query and specify the field so that the field exists
				ISearchBooleanQuery bQuery = okSearch.CreateAndQuery();
				// Example: with field name f, the result is AND(field-name query on f,
				// NOT(original)). For the alias, the bare NOT query is returned instead.
				bQuery.AddClause(okSearch.CreateFieldNameQuery(fieldName));
				bQuery.AddClause(okQuery);
				okQuery = bQuery;
			}
		}		
			
		return okQuery;
	}
	
	public void wrapWithNot()
	{
		_wrapWithNot = true;
	}
	
	//IInternalQuery
	public boolean canReturnPortalObjects()
	{
		return true;
	}
	
	public boolean canReturnCollabObjects()
	{
		return true;
	}
	
	public boolean canReturnContentObjects()
	{
		return true;
	}
	
	public boolean unmodifiedQueryUsesTaggedOr()
	{
		// True for PREFER_PROXIMITY whether or not relevance ranking led to a fallback query.
		return (PTSTextQueryParseMode.PREFER_PROXIMITY == _parseMode);
	}
			
}
