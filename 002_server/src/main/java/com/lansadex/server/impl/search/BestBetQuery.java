/*
 * Wraps a best-bet trigger as a search query. The constructor rejects a null or empty trigger and
 * lowercases it with the session's locale. getOKQuery hands that stored trigger to the search
 * service together with the best-bet namespace from BestBetMaintenance.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.internationalization.XPLocale;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSEmptyQueryException;

/**
 * A simple wrapper class around OpenKernel best-bet query.
 */
public class BestBetQuery implements IPTSQuery, IInternalQuery
{
	//
	// OPEN LOGGER
	//
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, BestBetQuery.class);

	private String _trigger;

	/**
	 * Creates an IPTSQuery which is based on an OpenKernel best-bet query with the given trigger string.
	 * The trigger is lower-cased using the session's locale.
	 */
	public BestBetQuery(InternalSession session, String trigger)
	{
		// Null and empty triggers are both reported through PTSearchHelper before any lowercasing
		// happens.
		if (null == trigger)
		{
			PTSearchHelper.ThrowNullArgument("trigger", logger);
		}
		if (0 == trigger.length())
		{
			PTSearchHelper.ThrowException(new PTSEmptyQueryException(null, "Empty query"), logger);
		}

		XPLocale locale = new XPLocale(session.GetIntlLocale());
		// Lowercasing with the session's locale means that, for example, "News" and "NEWS" produce
		// the same stored trigger.
		String normTrigger = XPStringUtility.ToLowerCase(trigger, locale);
		_trigger = normTrigger;
	}

	public ISearchQuery getOKQuery(ISearchService searchService, String language, boolean isRelevanceRanked)
	{
		// The language and ranking arguments are ignored; only the trigger and the fixed namespace
		// shape the query.
		return searchService.CreateBestBetQuery(_trigger, BestBetMaintenance.BEST_BET_NAMESPACE);
	}

	public boolean canReturnPortalObjects() { return true;}
	public boolean canReturnCollabObjects() { return true; }
	public boolean canReturnContentObjects() { return true; }
	public boolean usesTaggedOr()
	{
		// Returns false for this query itself; AModifiableQuery adds its own tagged OR around this
		// query when it uses one.
		return false;
	}
}
