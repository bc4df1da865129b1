package gov.velvetro.controls.applications.tevmtn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JHexFieldTest {

	/** Register values are shown in upper-case hex and read back, all 32 bits included. */
	@Test
	public void convertsHexText() {
		JHexField f = new JHexField(8);
		f.setValue(-1);
		assertEquals("FFFFFFFF", f.getText());
		assertEquals(-1, f.getInt());
		f.setText("1a2b");
		assertEquals(0x1a2b, f.getInt());
	}
}
