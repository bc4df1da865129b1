package gov.velvetro.controls.applications.correlation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CorrelatorTest {

	/**
	 * A Y reading gets the X of its time stamp, interpolated between the X readings around it; a Y
	 * reading newer than the last X waits until the next X reading arrives.
	 */
	@Test
	public void correlatesYWithInterpolatedX() {
		final List<double[]> points = new ArrayList<double[]>();
		Correlator correlator = new Correlator(new String[] { "M:X", "M:Y" }) {
			private static final long serialVersionUID = 1L;
			@Override
			public void process(String[] chnNames, double[] newPoint) {
				if (!Double.isNaN(newPoint[0]))
					points.add(newPoint);
			}
		};
		correlator.correlate("m:x", new double[] { 10, 2, 20, 4 });
		correlator.correlate("M:Y", new double[] { 15, 7 });
		correlator.correlate("M:Y", new double[] { 25, 8 });
		assertEquals(1, points.size());
		assertEquals(3.0, points.get(0)[0], 1e-12);
		assertEquals(7.0, points.get(0)[1], 1e-12);

		correlator.correlate("M:X", new double[] { 30, 6 });
		assertEquals(2, points.size());
		assertEquals(5.0, points.get(1)[0], 1e-12);
		assertEquals(8.0, points.get(1)[1], 1e-12);
	}

	/** After clear() the configured X device takes new readings again. */
	@Test
	public void correlatesAgainAfterClear() {
		Correlator correlator = new Correlator(new String[] { "M:X", "M:Y" });
		correlator.correlate("M:X", new double[] { 10, 2, 20, 4 });
		correlator.clear();
		correlator.correlate("M:X", new double[] { 30, 6, 40, 8 });
		assertEquals(7.0, correlator.getX4T("M:X", 35), 1e-12);
	}
}
