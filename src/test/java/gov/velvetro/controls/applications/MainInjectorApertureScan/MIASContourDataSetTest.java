package gov.velvetro.controls.applications.MainInjectorApertureScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.jdve.utils.DataRange;

import org.junit.Test;

public class MIASContourDataSetTest {

	/**
	 * The aperture grid covers the position ranges in cells of the index size (counts round up);
	 * a loss reading lands in the cell of its horizontal and vertical positions, a reading beyond
	 * the grid is dropped and leaves the last point as it was.
	 */
	@Test
	public void placesLossReadingsOnGrid() {
		MIASContourDataSet set = new MIASContourDataSet("losses", new DataRange(-40, 40), 3.0,
				new DataRange(-10, 10), 2.0, new DataRange(0, 100));
		assertEquals(27, set.getXDataCount());
		assertEquals(10, set.getYDataCount());
		assertEquals(38.0, set.getX(26), 0.0);
		assertTrue(Double.isNaN(set.getZ(0, 0)));

		set.set(-35.0, 1.0, 42.0);
		assertEquals(42.0, set.getZ(1, 5), 0.0);
		set.set(45.0, 1.0, 7.0);
		assertEquals(-35.0, set.getLastPoint()[0], 0.0);
		assertEquals(-35.0, set.getFirstPoint()[0], 0.0);
	}

	/**
	 * The color bar of a chart whose loss range starts above zero starts at that minimum.
	 */
	@Test
	public void legendStartsAtLossMinimum() {
		MIASContourChart chart = new MIASContourChart("", new DataRange(-40, 40), 1.0,
				new DataRange(-40, 40), 1.0, new DataRange(10, 110), 1.0);
		assertEquals(10.0, ((cern.jdve.Chart) chart.getComponent(1)).getRenderer(0).getDataSet().getY(0), 0.0);
	}
}
