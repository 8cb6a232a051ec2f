/*
 * Turns an IPTFilter into a search query from its property-filter tree and its optional full-text
 * search string. getUnmodifiedOKQuery converts the tree through the recursive parseFilterItem and
 * builds a SEARCHBOX TextQuery from a non-empty search string. When both exist, it joins them in a
 * BooleanQuery under the filter's operator, then asks the result for its search-service form.
 * parseFilterItem maps each statement to an existence, text, numeric, boolean or date query by
 * field type and operator code, and maps each clause to a BooleanQuery of its non-null children.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTPropertyFilterClauses;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.IPTPropertyFilterStatement;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSModifiableQuery;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.PTSFieldType;
import com.lansadex.server.search.PTSTextQueryParseMode;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;

public class PropertyFilterQuery extends AModifiableQuery implements IPTSModifiableQuery, IInternalQuery
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PropertyFilterQuery.class);
	/**
	 * The filter whose property tree and search string are read again on each call to
	 * getUnmodifiedOKQuery.
	 */
	private IPTFilter _filter;
	
	public PropertyFilterQuery(InternalSession session, IPTFilter filter) {
		super(session);
		if (null == filter)
		{
			PTSearchHelper.ThrowNullArgument("filter", logger);
		}
		_filter = filter;
	}

	public ISearchQuery getUnmodifiedOKQuery(ISearchService searchService, String language, boolean isRelevanceRanked) 
	{
		IPTSQuery propQuery = null, fullTextQuery = null;
		IPTPropertyFilterItem filterItem = _filter.GetPropertyFilter();
		
		if (null != filterItem)
		{
			// A top-level clause with no items comes back null here, so it counts the same as
			// having no property filter.
			propQuery = parseFilterItem(filterItem);
		}
	
		String strFTSearch = _filter.GetSearchString(); 
		// An empty search string is treated like a missing one, so only non-empty text becomes a
		// full-text query.
		if (null != strFTSearch && 0 < strFTSearch.length())
		{
			fullTextQuery = new TextQuery(_session, new TextQueryDefaultField(), strFTSearch, PTSTextQueryParseMode.SEARCHBOX);
		}
		
		IPTSQuery finalQuery;
		if (null != propQuery && null != fullTextQuery)
		{
			// we have a text box string - glue it in as a subquery of a bool query with the filter's operator
			IPTSBooleanQuery boolQuery = new BooleanQuery(_session, _filter.GetOperator());
			boolQuery.addSubquery(fullTextQuery);
			boolQuery.addSubquery(propQuery);
			finalQuery = boolQuery;
		}
		else if (null != propQuery)
		{
			finalQuery = propQuery;
		}
		else if (null != fullTextQuery)
		{
			finalQuery = fullTextQuery;
		}
		else
		{		
			// Reached when the filter has neither a usable property tree nor a non-empty search
			// string, for example a filter whose top clause has no items and whose search string
			// is empty.
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Empty filter."), logger);
			//unreachable
			return null;
		}
		
		// The cast requires that every query built above, including each type parseFilterItem
		// returns, also implements IInternalQuery.
		IInternalQuery internalQuery = (IInternalQuery) finalQuery;
		return internalQuery.getOKQuery(searchService, language, isRelevanceRanked);
	}
	
	/**
	 * Recursively converts one filter item: type 1 is a statement, type 2 a clause, and any other
	 * type is reported as PTSInvalidSearchException. Returns null only for a clause with no items.
	 */
	private IPTSQuery parseFilterItem(IPTPropertyFilterItem filterItem) 
	{
		if (null == filterItem)
		{
			PTSearchHelper.ThrowException(new PTSInvalidSearchException("Null statement or clause within filter."), logger);
			//unreachable
		}
		
		IPTSQuery query = null;
		
		int itemType = filterItem.GetType();
		if (1 == itemType)
		{
			// statement
			IPTPropertyFilterStatement statement = (IPTPropertyFilterStatement) filterItem;
			
			int propID = statement.GetOperand();
			int op = statement.GetOperator();
			
	        IPTSField propertyField = new PortalCollection(_session).Property(propID); // TODO: find a way to re-use the collection for all conditions instead of regenerating all these collection objects.
			
	        // Operators 9 and 10 ignore the statement's value and both build a FieldExistsQuery,
	        // differing only in the flag passed: false for 9, true for 10.
	        if( 9 == op )
	        {
	        	query = new FieldExistsQuery( propertyField, false );
	        }
	        else if( 10 == op )
	        {
	        	query = new FieldExistsQuery( propertyField, true );
	        }
	        else
	        {
		        Object objValue = statement.GetValueAsObject();
		        
				// For string properties, operators 7 and 8 parse the value as search-box text and
				// 1 and 2 match it against the entire field. 8 and 2 build the same query as 7 and
				// 1, then wrap it with a NOT. Any other operator is reported as invalid for text
				// fields.
				if (PTSFieldType.STRING == propertyField.getType())	
				{
					PTSTextQueryParseMode parseMode = null;
					if ((7 == op) || (8 == op))
					{
						parseMode = PTSTextQueryParseMode.SEARCHBOX;
					}
					else if ((1 == op) || (2 == op))
					{
						parseMode = PTSTextQueryParseMode.ENTIRE_FIELD;
					}
					else
					{
						PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Operator " + op + " (from PT_FILTEROPS) is invalid or may not be used with text fields."), logger);
						//unreachable
					}
					TextQuery textQuery = new TextQuery(_session, propertyField, XPConvert.ToString(objValue), parseMode);
					if ((op == 8) || (op == 2))
					{
						textQuery.wrapWithNot();
					}
					query = textQuery;
				}
				else if ((PTSFieldType.INT == propertyField.getType()) || (PTSFieldType.FLOAT == propertyField.getType()))
				{
					// Integer and float properties pass the operator and raw value to
					// makeNumericComparison, which picks the comparison value's type.
					query = makeNumericComparison(propertyField, op, objValue);
				}
				else if (PTSFieldType.BOOLEAN == propertyField.getType())
				{
					boolean v = false;
					try
					{
						v = XPConvert.ToBoolean(objValue);
					}
					catch (Exception e)
					{
						PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Filter contained incompatible comparison value: \"" + XPConvert.ToString(objValue) + "\" could not be converted to Boolean."), logger);
						//unreachable
					}
					// This comparison takes no operator, so for boolean properties the statement's
					// operator does not change the query built here.
					query = new ComparisonQuery(propertyField, v);
				}
				else if (PTSFieldType.DATETIME == propertyField.getType())
				{
					// Date properties with operator 16, 17, 18 or 19 are compared numerically;
					// every other operator expects the value to already be an XPDateTime.
					if( (17 == op) || (19 == op) ||
						(16 == op) || (18 == op) ) 
					{
						query = makeNumericComparison(propertyField, op, objValue);				
					}
					else {
						XPDateTime dt = null;
						try
						{
							// A value of another type makes this cast throw ClassCastException,
							// which the catch turns into PTSInvalidArgumentException; a null value
							// casts without error and leaves dt null.
							dt = (XPDateTime) objValue;
						}
						catch (Exception e)
						{
							PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Filter contained incompatible comparison value: \"" + XPConvert.ToString(objValue) + "\" was not of type XPDateTime."), logger);
							//unreachable
						}
						query = new ComparisonQuery(propertyField, op, dt);
					}
				}
	        }
		}
		else if (2 == itemType)
		{
			// clause
			IPTPropertyFilterClauses clause = (IPTPropertyFilterClauses) filterItem;
			// An empty clause yields null, which an enclosing clause skips and the top level
			// treats as no property filter.
			if (0 == clause.GetCount())
			{
				return null;
			}
			// Children are combined with the clause's own operator. Null children from empty
			// nested clauses are left out, so a clause holding only empty clauses becomes a
			// BooleanQuery with no subqueries.
			IPTSBooleanQuery boolQuery = new BooleanQuery(_session, clause.GetOperator());
			for (int j = 0; j < clause.GetCount(); j++)
			{
				IPTSQuery clauseQuery = parseFilterItem(clause.GetItem(j));
				if (null != clauseQuery)
				{
					boolQuery.addSubquery(clauseQuery);
				}
			}
			query = boolQuery;
		}
		else
		{
			PTSearchHelper.ThrowException(new PTSInvalidSearchException("Error: unknown filter item type (" + itemType + ") within filter."), logger);
			//unreachable
		}
		return query;
	}

	/**
	 * Example: a Long 5 gives a long comparison and an Integer 5 an int comparison. A Double 2.5
	 * falls to the last branch and becomes 2.5f. A value XPConvert cannot read as float is
	 * reported as PTSInvalidArgumentException.
	 */
	private IPTSQuery makeNumericComparison(IPTSField field, int op, Object comparisonValue)
	{
		if (comparisonValue instanceof Float)
		{
			return new ComparisonQuery(field, op, XPConvert.ToFloat(comparisonValue));
		}
		else if (comparisonValue instanceof Long)
		{
			return new ComparisonQuery(field, op, XPConvert.ToLong(comparisonValue));
		}
		else if (comparisonValue instanceof Integer)
		{
			return new ComparisonQuery(field, op, XPConvert.ToInteger(comparisonValue));
		}
		else
		{
			// the object value is some other kind of numeric type.  Call ToFloat on it.
			float fValue = 0.0f;  // initialized so the compiler accepts the use after the try block
			try
			{
				fValue = XPConvert.ToFloat(comparisonValue);
			}
			catch (Exception e)
			{
				PTSearchHelper.ThrowException(new PTSInvalidArgumentException("Filter contained incompatible comparison value: \"" + XPConvert.ToString(comparisonValue) + "\" could not be converted to float or any other numeric type."), logger);
				//unreachable
			}
			return new ComparisonQuery(field, op, fValue);
		}
	}
	
	public boolean canReturnPortalObjects() 
	{
		return true; // no way of knowing from the filter whether it will omit portal objects.
	}

	public boolean canReturnCollabObjects() 
	{
		return true; // no way of knowing from the filter whether it will omit collab object types.
	}

	public boolean canReturnContentObjects() 
	{
		return true; // no way of knowing from the filter whether it will omit PT: objects of any type.
	}
	
	public boolean unmodifiedQueryUsesTaggedOr()
	{
		return false; // we couldn't have added the RL tags ourselves.
	}

}
