package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ControlsDeviceTest {

	/** A put setting is pending until its completion comes, and then no longer. */
	@Test
	public void pendingFromPutUntilComplete() {
		ControlsDevice device = new ControlsDevice("Z:OACT01");
		assertFalse(device.hasPendingDeviceSetting());
		device.putDeviceSetting(new Double(8.0));
		assertTrue(device.hasPendingDeviceSetting());
		device.setDeviceSetting(new Date(), 0);
		assertFalse(device.hasPendingDeviceSetting());
	}
}
