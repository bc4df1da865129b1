package gov.velvetro.controls.acnet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Rad50Test {

	/** Task and node names go to their 32-bit code and back, blank padded and upper cased. */
	@Test
	public void namesRoundTrip() {
		assertEquals("ACNAUX", Rad50.decode(Rad50.encode("ACNAUX")));
		assertEquals("DPM$  ", Rad50.decode(Rad50.encode("dpm$")));
		assertEquals("T1.?09", Rad50.decode(Rad50.encode("T1.?09")));
		// first three characters in the low half: "A  " = 1 * 40 * 40
		assertEquals(1600, Rad50.encode("A"));
		assertEquals(1600 << 16, Rad50.encode("   A"));
	}
}
