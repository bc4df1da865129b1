package gov.velvetro.controls.daq.oac.clients.miwirs;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * The record keeps the event delay as float seconds; reading it back gives the whole milliseconds
 * that were written.
 */
public class MIWIRSLatticeWireBackgroundsTest {

	@Test
	public void eventDelayReadsBackAsWritten() throws Exception {
		MIWIRSLatticeWireBackgrounds backgrounds = new MIWIRSLatticeWireBackgrounds();
		backgrounds.setDate(new Date(1600000000000L));
		backgrounds.setEventDelay(5L);

		byte[] record = MIWIRSLatticeWireBackgrounds.serialize(backgrounds);

		assertEquals(5L, MIWIRSLatticeWireBackgrounds.deserialize(record).getEventDelay());
	}
}
