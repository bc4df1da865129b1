package gov.velvetro.controls.daq.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DataEventFactoryTest {

	/** A clock event string comes back in its own form and asks for the event in the ftd word. */
	@Test
	public void clockEventParsedAndFormatted() throws Exception {
		DataEvent e = DataEventFactory.stringToEvent("E,0F,h,200");
		assertTrue(e instanceof ClockEvent);
		assertEquals("e,f,h,200", e.toString());
		assertEquals((short) 0x800f, e.getFTD());
		assertEquals("e,2,e,0", DataEventFactory.stringToEvent("e,02").toString());
		assertEquals("e,f,h,200", DataEventFactory.stringToEvent(e.toString()).toString());
	}

	/** Periodic events ask for 60 Hz ticks, at least 4. */
	@Test
	public void periodicEventRate() throws Exception {
		DataEvent e = DataEventFactory.stringToEvent("p,1000,true");
		assertEquals("p,1000,true", e.toString());
		assertEquals(60, e.getFTD());
		assertEquals(4, DataEventFactory.stringToEvent("p,10").getFTD());
	}

	/** A time range event keeps its start and stop through its own string. */
	@Test
	public void timeRangeRoundTrip() throws Exception {
		Date start = new Date(1262304000000L), stop = new Date(1262307600000L);
		DeltaTimeEvent e = (DeltaTimeEvent) DataEventFactory.stringToEvent("d," + start.getTime() + "," + stop.getTime() + ",500");
		assertEquals(start, e.getStartTime());
		assertEquals(stop, e.getStopTime());
		assertEquals(30, e.getFTD());
		DeltaTimeEvent back = (DeltaTimeEvent) DataEventFactory.stringToEvent(e.toString());
		assertEquals(start, back.getStartTime());
		assertEquals(stop, back.getStopTime());
	}

	@Test
	public void badStringsRefused() {
		for (String s : new String[] { "", "x,1", "e,zz", "e,1ff", "d,1000" }) {
			try {
				DataEventFactory.stringToEvent(s);
				fail("parsed " + s);
			} catch (ParseException expected) {
			}
		}
	}

	/** Events equal by their strings, in any case, are one key in a hash set. */
	@Test
	public void equalEventsHashAlike() throws Exception {
		DataEvent a = DataEventFactory.stringToEvent("p,1000,true");
		DataEvent b = DataEventFactory.stringToEvent("P,1000,TRUE");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		Set<DataEvent> set = new HashSet<DataEvent>();
		set.add(a);
		assertTrue(set.contains(b));
	}
}
