/*
 * Starts the whole application once through TevClockInfo.main and exercises the one EventTextArea
 * it creates. Every test shares that instance, so state left by one test is seen by the next. The
 * setter tests check fields directly; testDrawEvents and testFindEvent only run the drawing paths
 * and make no assertions.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import junit.framework.JUnit4TestAdapter;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventTextAreaTest {

	static TevClockInfo tci;
	static EventTextArea ta;

	@BeforeClass
	public static void runOncePrior() throws Exception {
		TevClockInfo.main(new String[] {});
		tci = TevClockInfo.tci;
		ta = tci.eventTA;
		
	}
	
	@Test
	public void testGetColumns() {
		int value = 25;
		tci.eventTA.setColumns(value);
		// setColumns adds 3 to the requested count, so 25 reads back as 28.
		Assert.assertEquals(value+3, ta.getColumns());
	}

	@Test
	public void testSetColumns() {
		int value = 25;
		tci.eventTA.setColumns(value);
		Assert.assertEquals(value + 3, ta.getColumns());
	}

	@Test
	public void testEventTextArea() {
		Assert.assertNotNull("EventTextArea", ta);
	}

	@Test
	public void testInit() {
		Assert.assertNotNull("ContenPane", ta.bufferedImage);
	}

	@Test
	public void testSetXspace() {
		long xspace = 10;
		tci.eventTA.setXspace((int) xspace);
		Assert.assertEquals(xspace, ta.xspace);
	}

	@Test
	public void testSetTrigEvent() {
		// 0x1D is inside 20 to 29, so this also sets nonBeamTrig false and triggered false;
		// triggered is restored so later tests still draw.
		long trig = 0x1d;
		tci.eventTA.setTrigEvent((int)trig);
		Assert.assertEquals(trig, ta.trigEvent);
		ta.triggered = true;
	}

	@Test
	public void testSetMode() {
		int mode = EventTextArea.BEAM;
		tci.eventTA.setMode(mode);
		Assert.assertEquals(mode, ta.mode);
	}

	@Test
	public void testRangeSelect() {
		int mode = EventTextArea.RANGE;
		int min = 16, max = 32;
		ta.rangeSelect(min, max);
		Assert.assertEquals(mode, ta.mode);
		Assert.assertEquals(min, ta.minRange);
		Assert.assertEquals(max, ta.maxRange);

	}

	@Test
	public void testDrawEvents() {
		byte [] eventData = new byte [148];
		byte j = 0x0;
		// Places codes 0 to 9 at offsets 49 to 121 and a count of 10; the seconds, nanoseconds and
		// sequence fields stay zero.
		for (int i = ta.FIRSTEVENT; i < eventData.length-25; i += ta.NEXTEVENT)
			eventData[i] = j++;
		eventData[ta.NUMBEROFEVENTS] = j;
		ta.mode = EventTextArea.SHOWALL;
		ta.drawEvents(eventData);
	}

	@Test
	public void testFindEvent() {
		// "02" is searched as code 2, and then the thread blocks for 8 seconds.
		ta.findEvent("02");
		try {
			Thread.sleep(8000);
		} catch (Exception e) {}
	}

	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(EventTextAreaTest.class);
	}

}
