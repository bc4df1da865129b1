package gov.velvetro.controls.daq.scaling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Settings through ReadSetScaling: the common value a user sets is turned back into the primary
 * value and raw data its reading scales from.
 */
public class ReadSetScalingTest {

	private static ReadSetScaling scaling(int pIndex, int cIndex, int length, double... constants) {
		ReadSetScaling s = new ReadSetScaling();
		s.pIndex = pIndex;
		s.cIndex = cIndex;
		s.scalingLength = length;
		s.constants = constants;
		return s;
	}

	/** Common transform 32 is c1 ln(c0 x + c3) + c2; setting the value read gives x back. */
	@Test
	public void settingThroughCommon32InvertsTheReading() throws Exception {
		ReadSetScaling s = scaling(0, 32, 2, 2.0, 3.0, 0.5, 1.0);
		double common = s.pdpucu(1.5);
		assertEquals(3.0 * Math.log(4.0) + 0.5, common, 1e-12);
		assertEquals(1.5, s.pdcupu(common), 1e-6);
	}

	/** Primary transform 82 is a 12-bit word over 0 to 10 V: 5 V is set as 2047. */
	@Test
	public void primary82DeviceCanBeSet() throws Exception {
		ReadSetScaling s = scaling(82, 0, 2, 1.0, 1.0, 0.0);
		assertEquals(2047, s.unscale(Double.valueOf(5.0)));
		assertEquals(5.0, ((Double) s.scale(2047)).doubleValue(), 0.01);
	}
}
