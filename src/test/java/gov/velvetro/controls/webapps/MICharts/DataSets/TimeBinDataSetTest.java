package gov.velvetro.controls.webapps.MICharts.DataSets;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import cern.jdve.utils.DataRange;

/**
 * The binned line of the MICharts time charts.
 */
public class TimeBinDataSetTest {

	@Test
	public void binMeanCountsEqualValuesInTheBinFromTheRangeStart() {
		// Bins of 2500 ms from 1000: the points at 6100 to 6300 fall in bin 2, [6000, 8500).
		TimeBinDataSet dataSet = new TimeBinDataSet("mean", 2500d, 1d, new DataRange(1000, 11000), TimeBinDataSet.DISPLAY_MEAN);
		dataSet.add(new Date(6100), 2d);
		dataSet.add(new Date(6200), 2d);
		dataSet.add(new Date(6300), 5d);
		// A point of the next bin closes bin 2.
		dataSet.add(new Date(9000), 1d);
		assertEquals(3d, dataSet.getYValues()[2], 0d);
	}
}
