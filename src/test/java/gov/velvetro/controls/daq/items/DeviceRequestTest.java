package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceRequestTest {

	/** A raw request for one element, written back with toString and parsed again. */
	@Test
	public void rawSingleElementRoundTrip() {
		DeviceRequest again = new DeviceRequest(new DeviceRequest("Z:OACT01{4:1}").toString());
		assertEquals(4, again.getFirstArrayIndex());
		assertEquals(1, again.getArraySize());
	}
}
