/*
 * Shows a device's virtual machine as three stacked labels. Each setter rewrites one label behind
 * a fixed prefix. setPropText and setNoProp share the properties label, so the text from whichever
 * runs last is shown.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a device's virtual machine: its name, description and the properties it has.
 */
public class VMInfoPane extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel vm = new JLabel();
	private final JLabel description = new JLabel();
	private final JLabel properties = new JLabel();

	public VMInfoPane() {
		// Three rows in one column with 2-pixel gaps; the add order sets the row order.
		super(new GridLayout(3, 1, 2, 2));
		add(vm);
		add(description);
		add(properties);
	}

	public void setVM(String name) {
		vm.setText("Virtual machine: " + name);
	}

	public void setVMDescription(String text) {
		description.setText("Description: " + text);
	}

	public void setPropText(String text) {
		properties.setText("Properties: " + text);
	}

	public void setNoProp() {
		properties.setText("Properties: none");
	}
}
