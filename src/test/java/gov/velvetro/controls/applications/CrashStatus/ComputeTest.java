package gov.velvetro.controls.applications.CrashStatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComputeTest {

	/** A //GRAPH device spec splits into device, offset, length, index, logger, start, period and tolerance. */
	@Test
	public void parsesGraphDeviceSpec() {
		String[] dat = { "Z:DEVICE", "0", "0", "4", "1", "", "", "", "" };
		Compute.device("M_OUTTMP[3],O4,L8,DLOGGERLinac,START-1h,PERIOD30,TOL0.5", dat);
		assertArrayEquals(new String[] { "M:OUTTMP", "1", "4", "8", "-4", "Linac", "-1h", "30", "0.5" }, dat);
	}

	/** Display text gets its $n references replaced by the readings, cut to the given precision. */
	@Test
	public void fillsDisplayText() {
		assertEquals("T=1.23 P=-6.78", Compute.replace(2, "T=$0 P=$1", new double[] { 0, 1.2345, -6.789 }));
	}

	/** A small or large reading keeps its exponent when cut to the given precision. */
	@Test
	public void keepsTheExponentOfSmallAndLargeReadings() {
		assertEquals("2.5E-4", Compute.precision(2.5E-4, 3));
		assertEquals("1.234E8", Compute.precision(1.23456789E8, 3));
	}
}
