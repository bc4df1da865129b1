package gov.velvetro.controls.tools.PetriNetEmulator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PetriNetDisplayTest {

	/** delete() on a display with two places and one transition leaves it empty. */
	@Test
	public void deleteEmptiesDisplay() {
		PetriNetDisplay display = new PetriNetDisplay();
		display.init(2, 1);
		display.delete();
		assertEquals(0, display.getNplaces());
		assertEquals(0, display.getNtransitions());
		assertEquals(42, display.getLength());
	}
}
