package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.daq.events.DataEventFactory;

import org.junit.Test;

public class WhatDaqTest {

	/** A reading of a 2-element array device on a clock event: element, count and ftd follow. */
	@Test
	public void requestFromNameAndEvent() throws Exception {
		WhatDaq w = new WhatDaq(12345, 12, "M:OUTTMP", 9, 0x21, 0, 8, 0, 4, 64, 0,
				new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 0, 0, 1, null, null, null);
		w.setEvent(DataEventFactory.stringToEvent("e,2,e,0"));
		assertEquals((short) 0x8002, w.getFTD());
		assertEquals((12 << 24) | 12345, w.getDiPi());
		assertTrue(w.isArray());
		assertEquals(2, w.getNumberElements());

		w.setLengthOffset(4, 12);
		assertEquals(3, w.getArrayElement());
		assertFalse(w.isArray());

		w.setEvent(DataEventFactory.stringToEvent("p,500"));
		assertEquals(30, w.getFTD());

		// a single element of the array: the offset names it
		WhatDaq element = new WhatDaq(12345, 12, "M:OUTTMP", 9, 0x21, 0, 4, 8, 4, 64, 0, null, 0, 0, 2, null, null, null);
		assertEquals(2, element.getArrayElement());
	}
}
