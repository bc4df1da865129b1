package gov.velvetro.controls.applications.LookupVac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IPDataTest {

	/**
	 * Logged ion pump readings (times in microseconds) get a straight line fitted against seconds
	 * since the first reading; a failed retrieval keeps the previous slope.
	 */
	@Test
	public void fitsSlopeOfLoggedReadings() {
		IPData data = new IPData();
		long t0 = 1700000000000000L;
		long[] times = new long[6];
		double[] values = new double[6];
		for (int i = 0; i < 6; i++) {
			times[i] = t0 + i * 10000000L;
			values[i] = 2.0 + 0.5 * (10 * i);
		}
		data.plotData(null, null, null, 0, 6, times, new short[6], values);
		assertEquals(0.5, data.getFitCoeff(), 1e-5);

		data.plotData(null, null, null, -1, 6, times, new short[6], new double[6]);
		assertEquals(0.5, data.getFitCoeff(), 1e-5);
	}

	/**
	 * Every unit offered for an Injector PLC page has a code; "Current" (index 4) reads current.
	 */
	@Test
	public void injectorPlcCurrentUnitHasCode() {
		assertEquals(PageFormat.CURRENT_DATA, PageFormat.kbdCodeUnit[11][4]);
	}
}
