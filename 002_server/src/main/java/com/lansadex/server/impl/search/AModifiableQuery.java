/*
 * Layers optional query modifiers over a query that a subclass builds. Callers enable spell
 * correction, the thesaurus or best bets through the use methods. getOKQuery then wraps the
 * subclass query in each modifier that is both enabled and allowed by server configuration.
 * usesTaggedOr checks the same best-bet condition, so it reports a tagged OR exactly when
 * getOKQuery builds one.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openkernel.search.ISearchTaggedOrQuery;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.search.IPTSModifiableQuery;

public abstract class AModifiableQuery implements IPTSModifiableQuery
{
	protected InternalSession _session;

	protected AModifiableQuery(InternalSession internalSession)
	{
		_session = internalSession;
	}

	private boolean _useSpellCorrection = false;
	public void useSpellCorrection()
	{
		_useSpellCorrection = true;
	}

	private boolean _useThesaurus = false;
	public void useThesaurus()
	{
		_useThesaurus = true;
	}

	private String _bestBetTrigger = null;
	public void useBestBets(String trigger)
	{
		_bestBetTrigger = trigger;
		// An empty trigger is stored as null, so "" and null both mean no best bets in getOKQuery
		// and usesTaggedOr.
		if (null != _bestBetTrigger && 0 == _bestBetTrigger.length())
		{
			_bestBetTrigger = null;
		}
	}

	public abstract ISearchQuery getUnmodifiedOKQuery(ISearchService okSearch, String language, boolean isRelevanceRanked);

	public ISearchQuery getOKQuery(ISearchService okSearch, String language, boolean isRelevanceRanked)
	{
		// The thesaurus is off unless its configuration value is nonzero, while spell checking is
		// on unless its value is exactly 0.
		int iAllowThesaurus = PTSearchHelper.GetServerConfigParameterAsInt(_session, 31, 0);
		int iAllowSpellchecking = PTSearchHelper.GetServerConfigParameterAsInt(_session, 72, 1);

		boolean globalAllowThesaurus = false;
		if (iAllowThesaurus != 0)
		{
			globalAllowThesaurus = true;
		}
		boolean globalAllowSpellchecking = true;
		if (iAllowSpellchecking == 0)
		{
			globalAllowSpellchecking = false;
		}

		ISearchQuery query = getUnmodifiedOKQuery(okSearch, language, isRelevanceRanked);

		if (globalAllowSpellchecking && _useSpellCorrection)
		{
			// Spell correction wraps the base query first, so when both modifiers apply the
			// thesaurus query wraps the spell-corrected one.
			query = okSearch.CreateSpellCorrectedQuery(query);
		}

		if (globalAllowThesaurus && _useThesaurus)
		{
			query = okSearch.CreateThesaurusQuery(query);
		}

		// A trigger containing a wildcard is not used for the best-bet query.
		if (null != _bestBetTrigger && _bestBetTrigger.indexOf("*") < 0)
		{
			// The best-bet clause is tagged "bestbet" and the modified query is added untagged, so
			// results from each clause stay distinguishable.
			ISearchQuery bbQuery = new BestBetQuery(_session, _bestBetTrigger).getOKQuery(okSearch, language, isRelevanceRanked);
			ISearchTaggedOrQuery taggedQuery = okSearch.CreateTaggedOrQuery();
			taggedQuery.AddClause(bbQuery, "bestbet");
			taggedQuery.AddClause(query);
			query = taggedQuery;
		}

		return query;
	}

	public final boolean usesTaggedOr()
	{
		// Must match the condition in getOKQuery; for example, trigger "news*" fails here and the
		// answer comes from the subclass query instead.
		if (null != _bestBetTrigger && _bestBetTrigger.indexOf("*") < 0)
		{
			return true;
		}
		else
		{
			return unmodifiedQueryUsesTaggedOr();
		}
	}

	public abstract boolean unmodifiedQueryUsesTaggedOr();
}
