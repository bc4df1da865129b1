package gov.velvetro.controls.tools.dialogs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PositiveNumberFieldTest {

	/** A small value, printed by Java with a negative exponent, keeps its size in the field. */
	@Test
	public void smallValueKeepsItsSize() {
		PositiveNumberField f = new PositiveNumberField();
		f.setValue(2.5E-5);
		assertEquals(2.5E-5, f.doubleValue(), 0);
	}
}
