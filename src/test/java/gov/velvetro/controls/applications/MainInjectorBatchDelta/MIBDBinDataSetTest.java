package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MIBDBinDataSetTest {

	/**
	 * Scope readings are rounded to the nearest bin and counted; every bin from min to max is in
	 * the plotted set, and readings outside the range are dropped.
	 */
	@Test
	public void histogramsReadings() {
		MIBDBinDataSet set = new MIBDBinDataSet("e,29", -10.0, 10.0, 5.0);
		for (double reading : new double[] { 7.4, 7.6, 6.0, -1.0, 12.6, -14.0 }) set.add(reading);
		assertArrayEquals(new double[] { -10, -5, 0, 5, 10 }, set.getXValues(), 0.0);
		assertArrayEquals(new double[] { 0, 0, 1, 2, 1 }, set.getYValues(), 0.0);
		set.clear();
		set.add(-5.2);
		assertArrayEquals(new double[] { 0, 1, 0, 0, 0 }, set.getYValues(), 0.0);
	}
}
