/*
 * Checks that PortalPagesReporter counters move by one for each increment or decrement through the
 * IPortalPagesReporter interface, and reads them back through the reporter's getters. It also
 * shows that per-second IDs and ID 0 leave the errors count alone, and that decrements can go
 * below zero.
 */
package com.lansadex.server.portalpagesperf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PortalPagesReporterTest
{
	@Test
	void countsThroughTheInterface()
	{
		PortalPagesReporter reporter = new PortalPagesReporter();
		// Counting goes through the interface reference while reading goes through the class, so
		// both views act on the same object.
		IPortalPagesReporter counters = reporter;
		counters.IncrementCounter(PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_LOGINS_SUCCESSFUL);
		counters.IncrementCounter(PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_LOGINS_SUCCESSFUL);
		counters.IncrementCounter(PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_TOTAL_HITS);
		counters.DecrementCounter(PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_LOGINS_SUCCESSFUL);

		assertEquals(1, reporter.GetCounterLoginsSuccessful());
		// The per-second getter also reads 1 here, the same as the running total after two
		// increments and one decrement.
		assertEquals(1, reporter.GetCounterLoginsSuccessfulPerSec());
		assertEquals(1, reporter.GetCounterTotalHits());
		assertEquals(0, reporter.GetCounterLoginsFailure());
	}

	@Test
	void perSecondIdsAndDecrementsBelowZeroAreNotClamped()
	{
		PortalPagesReporter reporter = new PortalPagesReporter();
		reporter.IncrementCounter(PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_ERRORS_PER_SEC);
		// ID 0 and the per-second errors ID both leave the plain errors counter untouched.
		reporter.IncrementCounter(0);
		assertEquals(0, reporter.GetCounterErrors());

		reporter.DecrementCounter(PORTALPAGESPERF_COUNTERS.PORTALPAGESPERF_ERRORS);
		// Decrementing below zero is not clamped, so the count goes from 0 to -1.
		assertEquals(-1, reporter.GetCounterErrors());
	}
}
