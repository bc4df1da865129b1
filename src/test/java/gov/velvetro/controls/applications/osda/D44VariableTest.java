package gov.velvetro.controls.applications.osda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class D44VariableTest {

	@BeforeClass
	public static void noFastData() {
		Utilities.setInsideFireWall(false); // the logger servlet path only, no DAE data logger jobs
	}

	private static D44Variable fetch(String values) throws Exception {
		File f = File.createTempFile("d44", ".xml");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			w.write("<?xml version=\"1.0\"?>\n<reply><device name=\"A:STCKRT\">" + values + "</device></reply>\n");
		}
		D44Variable v = new D44Variable();
		v.setOffline(true);
		v.setOffLineFile(f.getPath());
		v.fetchOnLineData(new Date(0), new Date(2000000), "A:STCKRT", "Arkiv");
		return v;
	}

	/**
	 * A data logger reply (read from a file, as in offline mode) fills the time/value table; the
	 * value nearest a time is found as pbarPerformancePlots pairs stack rate with beam samples.
	 */
	@Test
	public void readsLoggerReplyAndFindsValueNearTime() throws Exception {
		D44Variable v = fetch("<value ts=\"1000000\">10.5</value><value ts=\"1060000.7\">11.0</value>"
				+ "<value ts=\"1120000\">12.5</value>");
		assertEquals(3, v.getNumberOfValues());
		assertArrayEquals(new double[] { 10.5, 11.0, 12.5 }, v.getAllValues(0), 0.0);
		assertEquals(1060000L, v.getTime(1));
		assertEquals(11.0, v.getValueNearTime(1065000L * 1000L), 0.0);
	}

	/** A value that is no number is an error of the fetch: OsdaD44Exception. */
	@Test
	public void badValueFailsFetch() throws Exception {
		try {
			fetch("<value ts=\"1000000\">oops</value>");
			fail("no exception");
		} catch (OsdaD44Exception e) {
			assertTrue(e.getMessage(), e.getMessage() != null);
		}
	}

	/** A value equal to a condition's bound passes the single check, as it passes checkAllConditions. */
	@Test
	public void conditionBoundsAreInclusive() {
		Variable v = new Variable(null, "C:FBIPNG");
		v.isDefined = true;
		ValidStores stores = new ValidStores(1172, 1183);
		stores.addCondition(v, 3000, 8000, 1, 0);
		assertTrue(stores.checkAllConditions(new double[] { 3000 }));
		assertTrue(stores.checkCondition(0, 3000));
		assertTrue(stores.checkCondition(0, 8000));
		assertFalse(stores.checkCondition(0, 8000.5));
	}
}
