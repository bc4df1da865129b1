package gov.velvetro.controls.applications.PetriNetBuilder;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.applications.FsmBuilder.TabbedControl;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class PetriNetTabbedPanelTest {

	/** A place inserted before a copied one moves it on with its name, and a paste gives what was copied. */
	@Test
	public void insertMovesPlacesAndPasteGivesTheCopy() {
		PetriNetEmulator pn = new PetriNetEmulator();
		pn.init();
		pn.addPlaces(3 - pn.getNplaces());
		for (int i = 0; i < 3; i++) {
			pn.getPlace(i).setName("P" + (i + 1));
			pn.getPlace(i).setServer("s" + (i + 1));
		}
		PetriNetTabbedPanel panel = new PetriNetTabbedPanel(pn, new TabbedControl(new JTabbedPane()), null);

		pick(panel, "SelectPlace:1:2"); // copy P2
		pick(panel, "SelectPlace:1:0"); // insert before P2
		pick(panel, "SelectPlace:0:3"); // paste into P1

		assertEquals("P2", pn.getPlace(2).getName());
		assertEquals("s2", pn.getPlace(2).getServer());
		assertEquals("s2", pn.getPlace(0).getServer());
	}

	private static void pick(PetriNetTabbedPanel panel, String item) {
		JMenuItem menuItem = new JMenuItem();
		menuItem.setName(item);
		panel.action.actionPerformed(new ActionEvent(menuItem, 0, ""));
	}
}
