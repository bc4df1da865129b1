package gov.velvetro.controls.applications.FsmBuilder;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

public class FsmPanelsTest {

	/** A panel built from a builder draws on the builder's display and grows it with the state count. */
	@Test
	public void builderPanelGrowsItsDisplay() {
		FsmBuilder builder = new FsmBuilder();
		builder.fsmEmulator = new FsmEmulator();
		builder.fsmEmulator.init();
		builder.fsmDisplay = new FsmDisplay();
		builder.fsmDisplay.init();
		FsmPanel panel = new FsmPanel(builder, builder.fsmEmulator, new int[10], true, 500, 400);
		panel.nStates_actionPerformed(new ActionEvent(new JTextField("3"), 0, ""));
		assertEquals(3, builder.fsmDisplay.getNstates());
	}

	/** Insert and Delete from a state's popup move the names with their states; a paste gives what was copied. */
	@Test
	public void popupKeepsStatesWithTheirNames() {
		FsmEmulator fsm = new FsmEmulator();
		fsm.init();
		fsm.addStates(2);
		fsm.getState(0).setName("A");
		fsm.getState(1).setName("B");
		fsm.getState(2).setName("C");
		fsm.getState(1).addTransitions(2);
		FsmTabbedPanel panel = new FsmTabbedPanel(fsm, new TabbedControl(new JTabbedPane()), null);

		pick(panel, "SelectState:0:0"); // Insert Before A
		assertEquals("State 1 A B C", names(fsm));
		pick(panel, "SelectState:0:4"); // Delete it again
		assertEquals("A B C", names(fsm));
		pick(panel, "SelectState:1:2"); // Copy B
		pick(panel, "SelectState:1:0"); // Insert Before B
		pick(panel, "SelectState:0:3"); // Paste into A
		assertEquals(3, fsm.getState(0).getNtransitions());
	}

	/** A transition copied from a state's popup pastes as it was copied, after an insert has moved it. */
	@Test
	public void statePopupPastesWhatWasCopied() {
		FsmEmulator fsm = new FsmEmulator();
		fsm.init();
		fsm.getState(0).addTransitions(1);
		fsm.getState(0).getTransition(0).getMultipleConditions().addConditions(2);
		TabbedControl control = new TabbedControl(new JTabbedPane());
		control.setDstKey("State:0");
		StateTabbedPanel panel = new StateTabbedPanel(fsm, fsm.getState(0), control, null);

		pick(panel, "SelectTransition:0:2"); // Copy the first
		pick(panel, "SelectTransition:0:0"); // Insert Before it
		pick(panel, "SelectTransition:2:3"); // Paste into the last
		assertEquals(3, fsm.getState(0).getTransition(2).getMultipleConditions().getNconditions());
	}

	private static void pick(GenericPanel panel, String item) {
		JMenuItem menuItem = new JMenuItem();
		menuItem.setName(item);
		panel.action.actionPerformed(new ActionEvent(menuItem, 0, ""));
	}

	private static String names(FsmEmulator fsm) {
		String names = "";
		for (int i = 0; i < fsm.getNstates(); i++) names += " " + fsm.getState(i).getName();
		return names.trim();
	}
}
