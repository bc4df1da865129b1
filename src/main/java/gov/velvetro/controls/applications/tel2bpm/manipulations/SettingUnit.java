/*
 * A labelled text field that sends a setting to a GPIB device. Pressing Enter writes the fixed
 * command, a space and the typed text. Escape, or leaving the field, restores the last text sent,
 * which is kept in value and starts empty.
 */
package gov.velvetro.controls.applications.tel2bpm.manipulations;

import gov.velvetro.controls.applications.tel2bpm.ui.MessageLoggerDialog;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.sf.jgpib.GPIBException;
import net.sf.jgpib.IGPIBDevice;

public class SettingUnit extends JPanel {
	protected JTextField valueField;
	protected String command;
	protected String value = "";
	private IGPIBDevice device;

	public SettingUnit(IGPIBDevice device, String command, String caption) {
		super(new BorderLayout());
		this.command = command;
		this.device = device;

		valueField = new JTextField(8);
		JLabel label = new JLabel(caption);
		add(label, BorderLayout.WEST);
		add(valueField, BorderLayout.CENTER);

		valueField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					// value is updated before the write, so even when the device call fails, the
					// typed text counts as sent and losing focus will keep it.
					value = valueField.getText();
					applyCommand(valueField.getText());
				} else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
					valueField.setText(value);
				}
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		valueField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {

			}

			public void focusLost(FocusEvent e) {
				// Discards edits not confirmed with Enter: typing 7 after sending 5 and then
				// clicking elsewhere puts 5 back.
				valueField.setText(value);
			}
		});
	}

	/**
	 * Sends the command with the given value to the device
	 * @param value value appended to the command
	 */
	void applyCommand(String value) {
		try {
			// With command X and typed text 5, the device receives "X 5". A GPIBException only
			// logs a message.
			device.write(command + " " + value);
		} catch (GPIBException e) {
			MessageLoggerDialog.addMessage("GPIBException while sending command...\n");
		}
	}
}
