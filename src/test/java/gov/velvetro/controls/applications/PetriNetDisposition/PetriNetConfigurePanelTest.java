package gov.velvetro.controls.applications.PetriNetDisposition;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;

import java.awt.Component;

import javax.swing.JComboBox;

import org.junit.Test;

public class PetriNetConfigurePanelTest {

	/**
	 * A place's justification (0 left, 1 centre, 2 right, as the model panel draws it) is shown
	 * and stored by the same index of the Left/Center/Right box.
	 */
	@Test
	public void placeJustificationShownAndStoredByItsIndex() {
		PetriNetModelDisplay display = new PetriNetModelDisplay();
		display.init(1, 1);
		PetriNetConfigurePanel panel =
			new PetriNetConfigurePanel(PetriNetConfigurePanel.TYPE_IS_PLACE, display, 0, null);
		JComboBox justify = null;
		for (Component c : panel.getComponents())
			if (c instanceof JComboBox && "0".equals(c.getName())) justify = (JComboBox) c;
		assertEquals("Center", justify.getSelectedItem());
		justify.setSelectedItem("Left");
		assertEquals(0, display.getPlaceDisplay(0).getJustify());
	}
}
