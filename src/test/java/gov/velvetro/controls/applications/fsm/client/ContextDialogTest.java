/*
 * Drives ContextDialog on the event thread with a context of mode 1, data period 1000 and state
 * period 500. An Ok with the text "1x" throws NumberFormatException out of doClick. The context
 * keeps mode 1 and the action is not called. An Ok with "1500" then writes all the settings and
 * calls the action. The assertions after invokeAndWait run once the event thread has finished.
 */
package gov.velvetro.controls.applications.fsm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import gov.velvetro.controls.applications.fsm.builder.components.BasePanel;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ContextDialogTest {

	/**
	 * OK with a period that is not an integer leaves the whole context as it was, and the dialog
	 * stays open; OK with integers then writes all three settings and tells the caller.
	 */
	@Test
	public void okWritesAllSettingsOrNone() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		final FsmRuntimeContext context = new FsmRuntimeContext(1, 1000, 500);
		final List<Object> told = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ContextDialog dialog = new ContextDialog(null, context, new AbstractAction() {
					public void actionPerformed(ActionEvent e) {told.add(e.getSource());}
				});
				// The dialog's form is the first child of the content pane, and its map finds each
				// control by name.
				BasePanel panel = (BasePanel) dialog.getContentPane().getComponent(0);
				((JComboBox<?>) panel.map.get("RunMode")).setSelectedIndex(1);
				((JTextField) panel.map.get("DataPeriod")).setText("1x");
				try {
					((JButton) panel.map.get("Ok")).doClick();
				} catch (NumberFormatException expected) {
				}
				// Combo index 1 was already selected, yet the mode is still 1, which shows that
				// nothing was written before the parse failed.
				assertEquals(1, context.getMode());
				assertEquals(0, told.size());

				((JTextField) panel.map.get("DataPeriod")).setText("1500");
				((JButton) panel.map.get("Ok")).doClick();
				dialog.dispose();
			}
		});
		// Selected index 1 shows up as mode 2, the new data period is stored, and the state period
		// keeps its 500.
		assertEquals(2, context.getMode());
		assertEquals(1500, context.getDataPeriod());
		assertEquals(500, context.getStatePeriod());
		// The source of the action event is the string "Ok", not the button.
		assertEquals("Ok", told.get(0));
	}
}
