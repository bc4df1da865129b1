package gov.velvetro.controls.daq.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignalerTest {

	/** A signal sent after a timed wait has expired is kept for the next wait. */
	@Test
	public void signalAfterTimedOutWaitIsKept() throws Exception {
		Signaler signaler = new Signaler();
		signaler.waitForSignal(10);
		assertTrue(signaler.isTimedOut());
		signaler.signal();
		signaler.waitForSignal(2000);
		assertFalse(signaler.isTimedOut());
	}
}
