package gov.velvetro.controls.daq.oac.clients.novaps;

import org.junit.Test;

/**
 * A Timer thread dies when a task throws, so run() must keep every failure to itself.
 */
public class PeriodicUpdaterTest {

	@Test
	public void runWithoutAServerKeyOnlyLogsTheFailure() {
		new PeriodicUpdater().run();
	}
}
