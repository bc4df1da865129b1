/*
 * Builds a Swing panel holding a device name text field above two status labels. Pressing Enter in
 * the field fires its action listener, which calls applyDevice, and that shows the cleaned-up name
 * in the first label. The second label is laid out here but gets no text from this class. The
 * inner panel is held at 400 by 100 pixels and placed in this panel's grid so it stretches only
 * vertically.
 */
package gov.velvetro.controls.applications.paint_ap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DaqConfig extends JPanel {
	private static final long		serialVersionUID	= 1L;
	/**
	 * Starts with "Z:CACHE" as text, but that text reaches the status label only after the user
	 * presses Enter in the field.
	 */
	private JTextField				device				= new JTextField("Z:CACHE");
	private JLabel					device1				= new JLabel();
	private JLabel					device2				= new JLabel();

	public DaqConfig() {
		super(new GridBagLayout());

		JPanel panel = new JPanel(new GridBagLayout());

		JLabel deviceLabel = new JLabel("Device:");

		// apply the device name when it is entered
		ActionListener deviceListener = new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				DaqConfig.this.applyDevice();
			}
		};

		device.addActionListener(deviceListener);

		panel.setMinimumSize(new Dimension(400, 100));
		panel.setPreferredSize(new Dimension(400, 100));
		// add the Device Name widgets
		panel.add(deviceLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
		panel.add(device, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 0), 0, 0));
		// add the device Name status labels
		panel.add(device1, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 6), 0, 0));
		// Grid rows 4, 6 and 8 leave empty rows between them, and empty rows take no height in
		// GridBagLayout, so the three widgets stack directly.
		panel.add(device2, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 6), 0, 0));

		this.add(panel, new GridBagConstraints(1, 0, GridBagConstraints.REMAINDER, 2, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	// handle a change to the device name
	private void applyDevice() {
		// Example: typing "  z:cache " shows "Z:CACHE" in the first label.
		String deviceName = device.getText().trim().toUpperCase();
		device1.setText(deviceName);
	}
}
