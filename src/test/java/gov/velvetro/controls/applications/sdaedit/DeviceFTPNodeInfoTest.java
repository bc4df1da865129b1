package gov.velvetro.controls.applications.sdaedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.daq.events.FastTimePlotSpecificationEvent;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;

import org.junit.Test;

public class DeviceFTPNodeInfoTest {

	/**
	 * A fast time plot row of the SDA tables: its stored specification (720 Hz for 1.5 s from
	 * clock event $02) is read back as a duration in milliseconds, a rate in Hz and the start event.
	 */
	@Test
	public void readsTheStoredSpecification() {
		String spec = new FastTimePlotSpecificationEvent(new FTPScope(720, FTPScope.NO_EVENT, false, 1.5),
				new ClockTrigger((byte) 0x02, 0), null).toString();
		DeviceFTPNodeInfo node = new DeviceFTPNodeInfo(1, "T:IBEAM", "Tev beam", "READING", 1234, 12, 2, 2, 2,
				7, 0, 0, spec, 1, "me", "", "me", "");
		assertEquals(1500, node.duration);
		assertEquals(720.0, node.rate_hz, 1e-9);
		assertTrue(node.startEvent, node.startEvent.toLowerCase().startsWith("e,2"));
		assertEquals("T:IBEAM.READING", node.getUserObject());
	}
}
