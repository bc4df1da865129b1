/*
 * A panel pairing a button with a text field to query a GPIB device. Clicking the button sends the
 * fixed command string, and the device's reply is put into the field. A GPIBException is reported
 * to the message logger instead of being thrown.
 */
package gov.velvetro.controls.applications.tel2bpm.manipulations;

import gov.velvetro.controls.applications.tel2bpm.ui.MessageLoggerDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.sf.jgpib.GPIBException;
import net.sf.jgpib.IGPIBDevice;

public class QueyUnit extends JPanel {
	protected JTextField valueField;
	protected String command;
	protected String value = "";
	private IGPIBDevice device;

	public QueyUnit(IGPIBDevice device, String command, String caption) {
		super(new BorderLayout());
		this.command = command;
		this.device = device;

		valueField = new JTextField(8);
		JButton button = new JButton(caption);
		add(button, BorderLayout.WEST);
		add(valueField, BorderLayout.CENTER);

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyCommand();
			}
		});
	}

	/**
	 * Sends the query to the device and shows the answer in the value field
	 */
	void applyCommand() {
		// The answer is read only after the write succeeds. If either call throws, the field keeps
		// its previous text and only a log message is added.
		try {
			device.write(command);
			valueField.setText(device.readAnswer());
		} catch (GPIBException e) {
			MessageLoggerDialog.addMessage("GPIBException while treating query (send query or recieve answer)...\n");
		}
	}
}
