package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.search.ISearchBooleanQuery;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.PTSTextQueryParseMode;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;

/**
 * Combines subqueries under one AND or OR operator, which is fixed when the object is constructed.
 */
public class BooleanQuery extends AModifiableQuery implements IPTSBooleanQuery, IInternalQuery
{
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, BooleanQuery.class);
	
	private boolean _isAnd;
	private IXPList _subqueries;
	
	public BooleanQuery(InternalSession session, int boolOperator)
	{
		super(session);
		// 1 selects AND and 2 selects OR. Any other value is passed to ThrowException with a
		// message naming the PT_BOOLOPS constants.
		if(1 == boolOperator)
		{
			_isAnd = true;
		}
		else if(2 == boolOperator)
		{
			_isAnd = false;
		}
		else
		{
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException("boolOperator must be PT_BOOLOPS.PT_BOOLOP_AND or PT_BOOLOPS.PT_BOOLOP_OR."), logger);
		}
		_subqueries = new XPArrayList(10);
	}

	/**
	 * Only the overloads below build internal query objects. An IPTSQuery passed here must also
	 * implement IInternalQuery, because every loop below casts list elements to it and would throw
	 * ClassCastException otherwise.
	 */
	public void addSubquery(IPTSQuery subQuery)
	{
		if(null==subQuery)
		{
			PTSearchHelper.ThrowNullArgument("subQuery", logger);
		}
		
		_subqueries.Add(subQuery);
	}

	public void addSubquery(IPTFilter childFilter)
	{
		_subqueries.Add(new PropertyFilterQuery(_session, childFilter));
	}

	public void addSubquery(IPTSField stringField, String queryString, PTSTextQueryParseMode parseMode)
	{
		_subqueries.Add(new TextQuery(_session, stringField, queryString, parseMode));
	}

	public void addSubquery(IPTSField numericField, int comparisonOperator, int comparisonValue)
	{
		_subqueries.Add(new ComparisonQuery(numericField, comparisonOperator, comparisonValue));
	}

	public void addSubquery(IPTSField numericField, int comparisonOperator, long relativeValue)
	{
		_subqueries.Add(new ComparisonQuery(numericField, comparisonOperator, relativeValue));
	}

	public void addSubquery(IPTSField numericField, int comparisonOperator, float comparisonValue)
	{
		_subqueries.Add(new ComparisonQuery(numericField, comparisonOperator, comparisonValue));
	}

	public void addSubquery(IPTSField booleanField, boolean comparisonValue)
	{
		_subqueries.Add(new ComparisonQuery(booleanField, comparisonValue));
	}

	public void addSubquery(IPTSField dateField, int comparisonOperator, XPDateTime comparisonValue)
	{
		_subqueries.Add(new ComparisonQuery(dateField, comparisonOperator, comparisonValue));
	}

	/**
	 * Subqueries become clauses in insertion order. With none added, the result is an AND or OR
	 * query with no clauses.
	 */
	public ISearchQuery getUnmodifiedOKQuery(ISearchService searchService, String language, boolean isRelevanceRanked)
	{
		ISearchBooleanQuery boolQuery = null;
		if(_isAnd)
		{
			boolQuery = searchService.CreateAndQuery();
		}
		else
		{
			boolQuery = searchService.CreateOrQuery();
		}
		
		IInternalQuery q=null;
		for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
		{
			q = (IInternalQuery)enumerator.GetCurrent();
			boolQuery.AddClause(q.getOKQuery(searchService, language, isRelevanceRanked));
		}
		
		return boolQuery;
	}

	/**
	 * An AND query can return portal objects only if every subquery can, and an OR query can if
	 * any one can. With no subqueries, the AND form returns true and the OR form returns false.
	 */
	public boolean canReturnPortalObjects()
	{
		IInternalQuery q = null;
		if(_isAnd)
		{
			for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
			{
				q = (IInternalQuery)enumerator.GetCurrent();
				if(!q.canReturnPortalObjects())
				{
					return false; //we return false if *any* clause says that we cannot return portal objects
				}
			}
			//if we reach this point, all clauses are fine with returning portal objects...so we can
			return true;
		}
		else
		{
			for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
			{
				q = (IInternalQuery)enumerator.GetCurrent();
				if(q.canReturnPortalObjects())
				{
					return true; //we return true if *any* clause says that we can return portal objects
				}
			}
			//if we reach this point, all clauses are *not* fine with returning portal objects, so we cannot
			return false;
		}
	}

	/**
	 * Same AND/OR rule and empty-list results as canReturnPortalObjects, applied to collab
	 * objects.
	 */
	public boolean canReturnCollabObjects()
	{
		IInternalQuery q = null;
		if(_isAnd)
		{
			for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
			{
				q = (IInternalQuery)enumerator.GetCurrent();
				if(!q.canReturnCollabObjects())
				{
					return false; //we return false if *any* clause says that we cannot return collab objects
				}
			}
			//if we reach this point, all clauses are fine with returning collab objects...so we can
			return true;
		}
		else
		{
			for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
			{
				q = (IInternalQuery)enumerator.GetCurrent();
				if(q.canReturnCollabObjects())
				{
					return true; //we return true if *any* clause says that we can return collab objects
				}
			}
			//if we reach this point, all clauses are *not* fine with returning collab objects, so we cannot
			return false;
		}
	}

	/**
	 * Same AND/OR rule and empty-list results as canReturnPortalObjects, applied to content
	 * objects.
	 */
	public boolean canReturnContentObjects()
	{
		IInternalQuery q = null;
		if(_isAnd)
		{
			for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
			{
				q = (IInternalQuery)enumerator.GetCurrent();
				if(!q.canReturnContentObjects())
				{
					return false; //we return false if *any* clause says that we cannot return content objects
				}
			}
			//if we reach this point, all clauses are fine with returning content objects...so we can
			return true;
		}
		else
		{
			for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
			{
				q = (IInternalQuery)enumerator.GetCurrent();
				if(q.canReturnContentObjects())
				{
					return true; //we return true if *any* clause says that we can return content objects
				}
			}
			//if we reach this point, all clauses are *not* fine with returning content objects, so we cannot
			return false;
		}
	}

	/**
	 * Only the direct subqueries are checked. The first one reporting usesTaggedOr sets the flag,
	 * and a second one goes to ThrowException. With children true, false, true, the third child
	 * fails. The result is true when exactly one child uses a tagged OR.
	 */
	public boolean unmodifiedQueryUsesTaggedOr()
	{
		boolean foundTaggedOr = false;
		IInternalQuery q = null;
		for(IXPEnumerator enumerator = _subqueries.GetEnumerator(); enumerator.MoveNext();)
		{
			q = (IInternalQuery)enumerator.GetCurrent();
			if(q.usesTaggedOr())
			{
				if(foundTaggedOr)
				{
					//throw an exception
					PTSearchHelper.ThrowException(new PTSInvalidSearchException("This IPTSQuery tree uses an invalid combination of elements.  For example, you may have used more than one Best Bet, or used the PREFER_PROXIMITY text query mode more than once.  These search features affect the global ranking of results, and only one may be used per query tree."), logger);
				}
				foundTaggedOr = true;
			}
		}
		return foundTaggedOr;
	}
}
