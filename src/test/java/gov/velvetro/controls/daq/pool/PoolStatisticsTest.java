/*
 * Takes a transaction from the statistics and clears them. It then runs the transaction through
 * add, start, back and end, and checks that the report still builds with zero elapsed time.
 */
package gov.velvetro.controls.daq.pool;

import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.daq.items.WhatDaq;

import org.junit.Test;

public class PoolStatisticsTest {

	/** A transaction made before clear() is started and answered ok afterwards; the report is built. */
	@Test
	public void reportAfterClearWithTransactionInFlight() {
		PoolStatistics stats = new PoolStatistics("FE", 0x0921, "info", false);
		PoolStatistics.PoolStatisticsTransaction transaction = stats.getTransaction();
		// Clearing between getting the transaction and starting it is the order under test.
		stats.clear();
		WhatDaq device = new WhatDaq(12345, 12, "M:OUTTMP", 9, 0x21, 0, 4, 0, 4, 64, 0,
				new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 0, 0, 1, null, null, null);
		transaction.add(device);
		transaction.start();
		transaction.back(device, 0);
		transaction.end(0);
		assertTrue(stats.getReport(true).contains("elapsed time (secs): 0"));
	}
}
