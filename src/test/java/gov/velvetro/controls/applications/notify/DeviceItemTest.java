package gov.velvetro.controls.applications.notify;

import static org.junit.Assert.assertEquals;

import java.awt.Font;

import org.junit.Test;

public class DeviceItemTest {

	/** A reading in exponent form keeps its last mantissa digit: 1.5E-7 is not shown as 1.E-7. */
	@Test
	public void keepsMantissaDigitBeforeExponent() {
		DeviceItem item = new DeviceItem("Z:OACT01", "Vacuum", new Font("Dialog", Font.PLAIN, 12));
		assertEquals("1.5E-7", item.chopString("1.5E-7"));
		assertEquals("2.34E-9", item.chopString("2.3456E-9"));
	}
}
