/*
 * Wraps a single portal object, identified by class ID and object ID, as a query: the constructor
 * rejects non-positive IDs, and getOKQuery turns the pair into a key query against the PTPORTAL
 * store. The capability methods declare that it matches portal objects and not collab or content
 * objects.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSInvalidArgumentException;

class PortalItemQuery implements IPTSQuery, IInternalQuery
{
	private static final OpenLogger logger = OpenLogService.GetLogger( 
							PortalLogComponents.Search, PortalItemQuery.class );
	
	private int _classID;
	private int _objectID;
	
	public PortalItemQuery(int classID, int objectID)
	{
		//check for bad classID/objectID 
		if(classID <= 0 || objectID <= 0)
		{
			String msg = "Class ID and object ID must be positive.";
			PTSearchHelper.ThrowException(new PTSInvalidArgumentException(msg), logger);
		}
		_classID = classID;
		_objectID = objectID;
	}

	/**
	 * Example: class 18 and object 205 give the key 18.205.
	 */
	public ISearchQuery getOKQuery(ISearchService searchService, String language, boolean isRelevanceRanked)
	{
		//we always resolve against the PORTAL document store
		ISearchQuery q = searchService.CreateKeyQuery(XPConvert.ToString(_classID) + "." + XPConvert.ToString(_objectID), "PTPORTAL", "--");
		// The weight is set to 0.0 whatever isRelevanceRanked is, and language is not used.
		q.SetWeight((float) 0.0); 
		return q;
	}
	
	public boolean canReturnPortalObjects()
	{
		return true;
	}
	
	public boolean canReturnCollabObjects()
	{
		return false;
	}
	
	public boolean canReturnContentObjects()
	{
		return false;
	}
	
	public boolean usesTaggedOr()
	{
		return false; //base this on what getOKQuery does
	}

}
