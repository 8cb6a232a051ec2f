/*
 * Keeps fourteen running long totals of portal page activity, one for each odd counter ID in
 * PORTALPAGESPERF_COUNTERS, and exposes them through getters alongside fixed category and instance
 * names. Callers use IncrementCounter and DecrementCounter from IPortalPagesReporter, and both
 * pass into the protected two-argument IncrementCounter. Its switch picks the field for the ID and
 * adds the signed delta. The getters read those fields directly, and each counter has a plain
 * getter and a PerSec getter that return the same value.
 */
package com.lansadex.server.portalpagesperf;

public class PortalPagesReporter implements IPortalPagesReporter
{
	/**
	 * Fixed strings naming the counter category; no state is read, so every instance returns the
	 * same name and description.
	 */
	public String GetCategoryName() { return "portalpages"; }
	public String GetCategoryDescription() { return "Portal Pages performance counters"; }

	/**
	 * Only one instance name is reported, whatever the number of PortalPagesReporter objects
	 * created.
	 */
	public String GetCategoryInstanceName() { return "instance0"; }
	public String GetCategoryInstanceDescription() { return "single instance"; }

	/**
	 * Adds 1 to the field for nCounter; for example, IncrementCounter(25) raises m_totalHits from
	 * 0 to 1.
	 */
	public void IncrementCounter(int nCounter)
	{
		IncrementCounter(nCounter, 1);
	}

	/**
	 * Reuses the two-argument form with -1 rather than a separate switch, so a field can drop
	 * below zero if decrements outnumber increments.
	 */
	public void DecrementCounter(int nCounter)
	{
		IncrementCounter(nCounter, -1);
	}

	/**
	 * Subclasses can pass any delta, including 0 or negatives. IDs with no case, such as the even
	 * PerSec IDs or anything outside 1 to 28, leave every field unchanged without an error.
	 */
	protected void IncrementCounter(int nCounter, int nIncrementBy)
	{
		switch (nCounter)
		{
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_CLICKTHROUGHS:
			m_clickThroughs += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_DIRECTORY_PAGES:
			m_directoryPages += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_COMMUNITY_PAGES:
			m_communityPages += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_MYPAGES:
			m_myPages += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_GATEWAY_PAGES:
			m_gatewayPages += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_ADVANCED_SEARCHES:
			m_advancedSearches += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_BANNER_SEARCHES:
			m_bannerSearches += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_SELECTION_SEARCHES:
			m_selectionSearches += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_ADMIN_SEARCHES:
			m_adminSearches += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_ERRORS:
			m_errors += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_LOGINS_SUCCESSFUL:
			m_loginsSuccessful += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_LOGINS_FAILURE:
			m_loginsFailure += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_TOTAL_HITS:
			m_totalHits += nIncrementBy;
			break;
		case PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_TOTAL_OPENSESSIONS:
			m_totalOpensessions += nIncrementBy;
			break;
		}
	}

	/**
	 * The PerSec getter reads the same field as its neighbour, so both return the running total;
	 * no division by time happens in this class.
	 */
	public long GetCounterClickthroughs() { return m_clickThroughs; }
	public long GetCounterClickthroughsPerSec() { return m_clickThroughs; }

	public long GetCounterDirectoryPages() { return m_directoryPages; }
	public long GetCounterDirectoryPagesPerSec()	{ return m_directoryPages; }

	public long GetCounterCommunityPages() { return m_communityPages; }
	public long GetCounterCommunityPagesPerSec() { return m_communityPages; }

	public long GetCounterMyPages() { return m_myPages; }
	public long GetCounterMyPagesPerSec()	{ return m_myPages; }

	public long GetCounterGatewayPages() { return m_gatewayPages; }
	public long GetCounterGatewayPagesPerSec() { return m_gatewayPages; }

	public long GetCounterAdvancedSearches() { return m_advancedSearches; }
	public long GetCounterAdvancedSearchesPerSec()	{ return m_advancedSearches; }

	public long GetCounterBannerSearches() { return m_bannerSearches; }
	public long GetCounterBannerSearchesPerSec()	{ return m_bannerSearches; }

	public long GetCounterSelectionSearches() { return m_selectionSearches; }
	public long GetCounterSelectionSearchesPerSec() { return m_selectionSearches; }

	public long GetCounterAdminSearches() { return m_adminSearches; }
	public long GetCounterAdminSearchesPerSec()	{ return m_adminSearches; }

	public long GetCounterErrors() { return m_errors; }
	public long GetCounterErrorsPerSec()	{ return m_errors; }

	public long GetCounterLoginsSuccessful() { return m_loginsSuccessful; }
	public long GetCounterLoginsSuccessfulPerSec() { return m_loginsSuccessful; }

	public long GetCounterLoginsFailure() { return m_loginsFailure; }
	public long GetCounterLoginsFailurePerSec()	{ return m_loginsFailure; }

	public long GetCounterTotalHits() { return m_totalHits; }
	public long GetCounterTotalHitsPerSec() { return m_totalHits; }

	public long GetCounterTotalOpensessions() { return m_totalOpensessions; }
	public long GetCounterTotalOpensessionsPerSec()	{ return m_totalOpensessions; }

	/**
	 * Every field starts at 0 and changes only through the protected IncrementCounter; int deltas
	 * are widened to long when added.
	 */
	private long m_clickThroughs = 0L;
	private long m_directoryPages = 0L;
	private long m_communityPages = 0L;
	private long m_myPages = 0L;
	private long m_gatewayPages	= 0L;
	private long m_advancedSearches = 0L;
	private long m_bannerSearches = 0L;
	private long m_selectionSearches = 0L;
	private long m_adminSearches = 0L;
	private long m_errors = 0L;
	private long m_loginsSuccessful	= 0L;
	private long m_loginsFailure = 0L;
	private long m_totalHits = 0L;
	private long m_totalOpensessions = 0L;
}
