package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSQuery;

/**
 * Internal query implementation that matches a term on a container
 * field. Docs belonging to this kind get "0" value for weight.
 */
class GenericContainerQuery implements IPTSQuery, IInternalQuery
{
    private static final OpenLogger logger
    = OpenLogService.GetLogger(PortalLogComponents.Search,
                                GenericContainerQuery.class);
	private String _field;
	private String _value;
	private boolean _isPortalContainer;
	private boolean _isCollabContainer;
	private boolean _isContentContainer;
	private boolean _wrapWithNot;
	
	/**
	 * _wrapWithNot starts false. The three flags say which object kinds a match can return.
	 */
	public GenericContainerQuery(String field,
                                 String value,
                                 boolean isPortalContainer,
                                 boolean isCollabContainer,
                                 boolean isContentContainer)
	{
		_field = field;
		_value = value;
		_isPortalContainer = isPortalContainer;
		_isCollabContainer = isCollabContainer;
		_isContentContainer = isContentContainer;
	}

	/**
	 * Wrap the query with a not. This makes the query to behave
	 * as all object containers. 
	 */
	public void wrapWithNot()
	{
		// A negated match can hit objects of any kind, so all three flags are set. There is no way
		// to undo the wrap.
		_wrapWithNot = true;
		_isPortalContainer = true;
		_isCollabContainer = true;
		_isContentContainer = true;
	}
	
	/**
	 * Construct the OK query that implements this query. Refer to IInternalQuery
	 * interface for details.
	 * @param searchService search service to use to construct the query
	 * @param language language to execute this query in
	 * @param isRelevanceRanked ignored
	 * @return ISearchQuery
	 */
	public ISearchQuery getOKQuery(ISearchService searchService, String language, boolean isRelevanceRanked)
	{
		// The weight is set on the inner term before any NOT is added, so it applies whether or
		// not the query is wrapped.
		ISearchQuery q = searchService.CreateTermQuery(_field, _value, "--");
		q.SetWeight((float) 0);
		
		if(_wrapWithNot)
		{
			q = searchService.CreateNotQuery(q);
		}
		
		return (q);
	}

	/**
	 * @return whether this query can return portal objects.
	 */
	public boolean canReturnPortalObjects()
	{
		// Reflects the constructor flag. After wrapWithNot it is always true.
		return (_isPortalContainer);
	}

	/**
	 * @return whether this query can return collab objects.
	 */
	public boolean canReturnCollabObjects()
	{
		return (_isCollabContainer);
	}

	/**
	 * @return whether this query can return content objects.
	 */
	public boolean canReturnContentObjects()
	{
		return (_isContentContainer);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.search.IInternalQuery#usesTaggedOr()
	 */
	public boolean usesTaggedOr() {
	    return(false);
	}
}
