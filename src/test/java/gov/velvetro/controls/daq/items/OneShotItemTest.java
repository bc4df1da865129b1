package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OneShotItemTest {

	/** A read that delivered no status, as main then calls isOn each loop: off, not a crash. */
	@Test
	public void isOnWithoutStatus() {
		OneShotItem item = new OneShotItem("Z:NOSUCH");
		assertTrue(item.isTroubled());
		assertFalse(item.isOn());
	}
}
