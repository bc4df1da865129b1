package gov.velvetro.controls.daq.oac.clients.mtnrng;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A scope that cannot be connected: every connect try fails with error code 1.
 */
public class Yokogawa7200Test {

	@Test
	public void aCommandToAnUnreachableScopeReturnsTheConnectError() {
		Yokogawa7200 scope = new Yokogawa7200("127.0.0.1");

		assertEquals(1, scope.setCommHeader(true));
	}
}
