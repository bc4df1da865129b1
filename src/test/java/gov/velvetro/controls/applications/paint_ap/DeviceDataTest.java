package gov.velvetro.controls.applications.paint_ap;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DeviceDataTest {

	private static DeviceData monitor(double... samples) {
		DeviceData d = new DeviceData("LM100");
		d.value = samples;
		d.size = samples.length;
		return d;
	}

	/** Loss monitor data are scaled so that the mean of the lowest third is 1; samples below 1 count as 1. */
	@Test
	public void normalizesToLowestThird() {
		DeviceData d = monitor(1, 4, 2, 8, 3, 5);
		d.normData();
		assertArrayEquals(new double[] { 2.0 / 3, 8.0 / 3, 4.0 / 3, 16.0 / 3, 2, 10.0 / 3 }, d.value, 1e-12);
		d = monitor(0.2, 2, 4);
		d.normData();
		assertArrayEquals(new double[] { 1, 2, 4 }, d.value, 1e-12);
		d = monitor(3, 5); // too few samples for a lowest third: left as they are
		d.normData();
		assertArrayEquals(new double[] { 3, 5 }, d.value, 0.0);
	}

	/** Accumulated losses become losses per sample; a sample below its predecessor (a counter reset) stays. */
	@Test
	public void differentiatesAccumulatedLosses() {
		DeviceData d = monitor(2, 5, 9, 1, 4);
		d.Differentiate();
		assertArrayEquals(new double[] { 0, 3, 4, 1, 3 }, d.value, 0.0);
	}
}
