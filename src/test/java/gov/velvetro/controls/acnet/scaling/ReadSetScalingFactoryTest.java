package gov.velvetro.controls.acnet.scaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ReadSetScalingFactoryTest {

	@SuppressWarnings("unchecked")
	private static <T> Scaler<Object> any(Scaler<T> s) {
		return (Scaler<Object>) s;
	}

	/**
	 * A 16-bit raw reading goes to volts through primary transform 0 (20 V over 64000 counts, signed)
	 * and on to engineering units through common transform 2 (c0/c1 * x + c2), and back.
	 */
	@Test
	public void rawToEngineeringUnitsAndBack() throws Exception {
		Scaler<Object> primary = any(new ReadSetPrimaryScalingFactory().createScaler(0, RawDataLength.LEN_16));
		Scaler<Object> common = any(new ReadSetCommonScalingFactory().createScaler(2, new double[] { 10, 4, 1 }, 2));

		double volts = ((Number) primary.scale(3200)).doubleValue();
		assertEquals(1.0, volts, 1e-12);
		assertEquals(-1.0, ((Number) primary.scale(0xF380)).doubleValue(), 1e-12);
		double units = ((Number) common.scale(volts)).doubleValue();
		assertEquals(3.5, units, 1e-12);

		double back = common.unscale(units).doubleValue();
		assertEquals(1.0, back, 1e-12);
		assertEquals(3200, primary.unscale(back).intValue());
	}

	/** Lengths a primary transform does not take, and missing or zero constants, are refused. */
	@Test
	public void refusesWhatATransformCannotTake() {
		try {
			new ReadSetPrimaryScalingFactory().createScaler(6, RawDataLength.LEN_32);
			fail();
		} catch (ScalingNotSupportedException e) {
		} catch (ScalingException e) {
			fail(e.toString());
		}
		for (double[] constants : new double[][] { { 10, 4 }, { 10, 0, 1 } }) {
			try {
				new ReadSetCommonScalingFactory().createScaler(2, constants, 2);
				fail();
			} catch (ScalingException e) {
			}
		}
	}

	/** Primary transform 64 takes a signed 8-bit reading over its full range: 64 of 128 is 0.5. */
	@Test
	public void signedByteIsAFractionOfFullScale() throws Exception {
		Scaler<Object> primary = any(new ReadSetPrimaryScalingFactory().createScaler(64, RawDataLength.LEN_8));
		assertEquals(0.5, ((Number) primary.scale(64)).doubleValue(), 1e-12);
	}

	/** x^2 + 1 never reaches 0, so unscaling 0 fails instead of giving a raw value. */
	@Test
	public void unscaleWithoutARootFails() {
		try {
			new PolynomialScaler(new double[] { 1, 0, 1 }, 0).unscale(0.0);
			fail();
		} catch (ScalingException e) {
		}
	}
}
