/*
 * Checks the limits that NumericValues.numericValues gives for numeric code 3.
 */
package gov.velvetro.controls.daq.items.structures;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumericValuesTest {

	/** An unsigned 32-bit code (3) has the limits 0 and 4294967295. */
	@Test
	public void unsignedIntLimits() throws Exception {
		// Going by the expected values, a true third argument asks for the lower limit and a true
		// fourth argument for the upper one, 2^32 - 1.
		assertEquals(0.0, ((StructDoubleValueData) NumericValues.numericValues(3, false, true, false, 0)).getValue(), 0.0);
		assertEquals(4294967295.0, ((StructDoubleValueData) NumericValues.numericValues(3, false, false, true, 0)).getValue(), 0.0);
	}
}
