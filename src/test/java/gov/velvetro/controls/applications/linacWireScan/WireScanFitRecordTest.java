package gov.velvetro.controls.applications.linacWireScan;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class WireScanFitRecordTest {

	/** A record made while the test tables are chosen leaves writes on the test tables. */
	@Test
	public void newRecordKeepsTestTables() {
		WireScanFitRecord.setFitTestDataBase(true);
		try {
			new WireScanFitRecord("t", DataType.Test, 1, new Date(), "L:D03WPX", "L:D03WPX", "L:D03WPX",
					LinacSourceType.HMinus, 0, 1, 0, 0, 0, LinacBeamType.Normal, null);
			assertEquals("scanuserw.linacwirescantestv6", WireScanFitRecord.getLinacwirescandatabasename());
		} finally {
			WireScanFitRecord.setFitTestDataBase(false);
		}
	}
}
