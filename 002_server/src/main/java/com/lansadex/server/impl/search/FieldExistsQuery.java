package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

/**
 * Implements a query for a field which exists, or conversely,
 * one that does not exist. 
 *
 */
public class FieldExistsQuery implements IPTSQuery, IInternalQuery
{
    private static final OpenLogger logger
    = OpenLogService.GetLogger(PortalLogComponents.Search,
                                FieldExistsQuery.class);
	private IPTSField _field;
	private boolean _isExists;
	
	/**
	 * With isExists false the query matches documents that lack the field.
	 */
	public FieldExistsQuery(IPTSField field, boolean isExists)
	{
		_field = field;
		_isExists = isExists;
	}

	/**
	 * Construct the OK query that implements this query. Refer to IInternalQuery
	 * interface for details.
	 * @param searchService search service to use to construct the query
	 * @param language language to execute this query in
	 * @param isRelevanceRanked ignored
	 * @return ISearchQuery
	 */
	public ISearchQuery getOKQuery(ISearchService searchService,
                                   String language,
                                   boolean isRelevanceRanked)
	{
		// The field must also implement IInternalField. Any other IPTSField fails here with
		// ClassCastException.
		IInternalField internalField = (IInternalField) _field;

		// We must get fully qualified field name. Try the numeric query field
		// name first. If it turns out to be null, then get the text query field name. 
		String fieldName = null;
		// A lookup that throws counts the same as a null name. The code then tries the text field
		// name, and if that also fails, the field is rejected.
		try { fieldName = internalField.getNumericQueryFieldName(); } catch(Exception e) { fieldName = null; }
		if(null == fieldName)
		{
			try { fieldName = internalField.getPrimaryTextQueryFieldName(language); } catch(Exception e) { fieldName = null; }
		}

		// Reaching this point means neither the numeric nor the text name could be found for this
		// language.
		if(null == fieldName)
		{
			// If we do not have a string supporting “_text” field for numeric field then
			// we can not support the existence operator since "_text" fields are not stored
			PTSInvalidArgumentException exception = new PTSInvalidArgumentException("Field " + internalField.getName() + " may not be used for this operation.");
			PTSearchHelper.ThrowException(exception, logger);
		}
		
		// construct the query 
		ISearchQuery query = searchService.CreateFieldNameQuery(fieldName);

		// If interested in non-existence, then wrap around a not query
		if(!_isExists)
		{
			// The NOT wraps the field-name query, so it matches documents where the field is
			// absent.
			query = searchService.CreateNotQuery(query);
		}
		
		return (query);
	}

	/**
	 * For exists/not exists query we let the complex query take care
	 * of global classing. We do not have to do some of it locally.
	 * @return whether this query can return portal objects
	 */
	public boolean canReturnPortalObjects()
	{
		// All three flags are true. The enclosing complex query decides which object classes
		// apply, so no limit is set here.
		return (true);
	}

	/**
	 * @return whether this query can return collab objects.
	 */
	public boolean canReturnCollabObjects()
	{
		return (true);
	}

	/**
	 * @return whether this query can return content objects.
	 */
	public boolean canReturnContentObjects()
	{
		return (true);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.search.IInternalQuery#usesTaggedOr()
	 */
	public boolean usesTaggedOr() {
	    return false;
	}
}
