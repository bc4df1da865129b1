/*
 * Swing window for reading and setting one device at a time through one of two sources chosen in a
 * combo box. global reads a label and a value from each event's source text. It then changes the
 * selected source, reloads the reading and setting after a new name, or sends a typed value. Index
 * 0 uses OneShot and Settings with the name as typed. The other index uses DmqOneShot and
 * DmqSettings, adding an "@I" suffix for reads and replacing ':' with '_' for settings. Results
 * and error texts go back into the panel's fields through update.
 */
package gov.velvetro.controls.applications.settingstester;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class SettingsTester extends JControlsFrame {
	private int source = 0;
	private String name = "Z:CACHE";
	private SettingPanel panel = null;

	public SettingsTester() {
		super();
		setupFrame();
	}

	private void setupFrame() {
		AbstractAction global = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				global(e);
			}
		};
		panel = new SettingPanel(global);
		panel.setPreferredSize(new Dimension(850, 100));
		getContentPane().add(panel);
		pack();
		validate();
		repaint();
	}

	private void global(ActionEvent e) {
		// Expects the source's string form to be a label and a value separated by a comma, such as
		// "Name,z:cache".
		String[] event = ("" + e.getSource()).split(",");
		if (event[0].startsWith("Source")) {
			source = Integer.parseInt(event[1].trim());
		}
		else if (event[0].startsWith("Name")) {
			// Names are upper-cased before use, and every update writes this value back into the
			// Name field.
			name = event[1].trim().toUpperCase();
			setStatusText("Processing .....");
			reloadReadings();
			reloadSettings();
			setStatusText(" ");
		}
		else if (event[0].startsWith("Setting")) {
			setStatusText("Processing .....");
			String res = setting(Double.parseDouble(event[1].trim()));
			// A result of "0" or an empty string leaves the typed value in the Setting field; any
			// other text, such as "Locked Settings", replaces it.
			if (!"".equals(res) && !"0".equals(res))
				panel.update("Setting," + res);
			setStatusText(" ");
		}
	}

	private void reloadReadings() {
		try {
			// For the second source the reading name only gets the suffix, while reloadSettings
			// also replaces ':' with '_'.
			Object[] res = source == 0 ? OneShot.readDevice(name, 0) : DmqOneShot.readDevice(new String[] { name + "@I" });
			double[] reading = (double[]) res[0];
			int[] errors = (int[]) res[1];
			// Error 0 shows the value, error -3 shows the first string in res[2], and any other
			// code is shown as its number.
			panel.update("Reading," + (errors[0] == 0 ? (Object) (new Double(reading[0])) : (errors[0] == -3 ? ((String[]) res[2])[0] : new Integer(errors[0]))));
		}
		catch (Exception e) {
			panel.update("Reading," + e.getMessage());
		}

	}

	private void reloadSettings() {
		try {
			Object[] res = source == 0 ? OneShot.readDevice(name, 1) : DmqOneShot.readDevice(new String[] { name.replace(":", "_") + "@I" });
			double[] setting = (double[]) res[0];
			int[] errors = (int[]) res[1];
			panel.update("Setting," + (errors[0] == 0 ? (Object) (new Double(setting[0])) : (errors[0] == -3 ? ((String[]) res[2])[0] : new Integer(errors[0]))));
		}
		catch (Exception e) {
			panel.update("Setting," + e.getMessage());
		}
	}

	private String setting(double value) {
		try {
			int res = source == 0 ? Settings.setting(name, new Double(value)) : new DmqSettings(name.replace(":", "_")).setting(name.replace(":", "_"), value);
			// Maps -1 to "Invalid Device" and -2 to "Locked Settings"; any other code, 0 included,
			// is returned as its number in text.
			return res == -1 ? "Invalid Device" : (res == -2 ? "Locked Settings" : "" + res);
		}
		catch (Exception e) {
			return "" + e.getMessage();
		}
	}

	public static void main(String[] args) throws Exception {
		ApplicationManager.init(args);
		new SettingsTester().setVisible(true);
	}

	protected void jbInit() throws Exception {
		// Binds ExitAllAction to ending the whole JVM.
		getActionMap().put("ExitAllAction", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
	}

	private void setStatusText(String str) {
		ControlsWidget widget = getWidget("Status");
		if (widget != null) {
			widget.setText(str);
		}
		repaint();

	}

	public class SettingPanel extends GenericPanel {

		public SettingPanel(AbstractAction global) {
			super();
			this.global = global;
			this.action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					action(e);
				}
			};
			setupPanel();
		}

		private void setupPanel() {
			map = new HashMap();
			// Combo index 0 is "RMI Source" and index 1 is "DMQ Source"; the chosen index becomes
			// the outer source field.
			add(box("Source", "RMI Source", new String[] { "RMI Source", "DMQ Source" }, "", 200, 20));
			add(field("Name", SettingsTester.this.name, "", 200, 20));
			add(field("Reading", " ", "", 200, 20));
			add(field("Setting", " ", "", 200, 20));
		}

		private void action(ActionEvent e) {
			Object target = e.getSource();
			if (target instanceof JTextField) {
				JTextField txt = (JTextField) target;
				// Builds "Label,value" from the component's name and its text or selected index,
				// for global to split on the comma.
				global(txt.getName() + "," + txt.getText());
			}
			else if (target instanceof JComboBox) {
				JComboBox box = (JComboBox) target;
				global(box.getName() + "," + box.getSelectedIndex());
			}
		}

		public void update(String str) {
			// Only event[1] is shown, so any text after a second comma is dropped.
			String[] event = str.split(",");
			((JTextField) get("Name")).setText(SettingsTester.this.name);
			((JTextField) get(event[0])).setText(event[1].trim());

		}
	}
}
