/*
 * JUnit 4 tests that build the single frame once through main in @BeforeClass and share it, so
 * later tests see state left by earlier ones; the frame is disposed after all tests, and suite()
 * adapts the class for JUnit 3 runners.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import junit.framework.JUnit4TestAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TevClockInfoTest {
	static TevClockInfo tci;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		TevClockInfo.main(new String[0]);
		tci = TevClockInfo.tci; // there is a only a single instance
		assertNotNull (tci);
	}

	@Test
	public void testSetSampleTime() {
		// "60.0" sets totalTime to 60, and "junk" fails to parse, so false is returned.
		assertTrue (tci.setSampleTime("60.0"));
		assertEquals(60, (int) tci.totalTime);
		assertFalse (tci.setSampleTime("junk"));
	}

	@Test
	public void testChangeBackground() {
		tci.changeBackground();
		assertTrue (tci.eventTA.changeBackground);
		tci.changeBackground();
		assertFalse (tci.eventTA.changeBackground);
	}

	@Test
	public void testSetRange() {
		// 0x10 and 0x20 are stored as 16 and 32, and Show All ends up unselected.
		tci.setRange(0x10, 0x20);
		assertEquals (16, tci.eventTA.minRange);
		assertEquals (32, tci.eventTA.maxRange);
		assertFalse (tci.showAllBox.isSelected());
	}

	@Test
	public void testSetTrigEvent() {
		assertTrue (tci.setTrigEvent("12"));
		// "100" is hex 256, which is not below 0xff, so it is rejected.
		assertFalse (tci.setTrigEvent("100"));
		assertFalse (tci.setTrigEvent("junk"));
	}

	@Test
	public void testSetBeamAction() {
		tci.setBeamAction();
		assertEquals (3, tci.eventTA.mode);
	}

	@Test
	public void testSetAutoScroll() {
		// autoScroll starts false, so one toggle makes it true.
		tci.setAutoScroll();
		assertTrue (tci.autoScroll);
	}

	@Test
	public void testDrawEvents() {
		byte b0 = 0;
		byte[] data = new byte[148]; //shorter bytes for data
		// Writes 0 to 9 at offsets 49, 57, …, 121, and data[32] ends at 10; the test passes if
		// drawing throws nothing.
		for(int i = 49 ; i < data.length - 25 ; i+=8){
			data[i] = b0++;
			data[32] = b0;  //didn't matter
		}
		tci.eventTA.mode = 1;
		tci.eventTA.triggered = true;
		tci.eventTA.drawEvents(data);
	}

	@Test
	public void testShowEventCount() {
		assertNotNull (tci.showEventCount());
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		tci.dispose();
	}

	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(TevClockInfoTest.class);
	}
}
