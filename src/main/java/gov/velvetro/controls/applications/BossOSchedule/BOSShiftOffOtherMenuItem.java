/*
 * A one-line text field that sits in the schedule popup and takes a free-text reason for an
 * absence. A click on the field moves focus to the popup's root pane and then to the field. The
 * key handlers cut the text to maxOffOtherText characters. Pressing Enter with non-blank text
 * marks the popup's schedule button as off shift with the trimmed text, records it, and hides the
 * popup.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BOSShiftOffOtherMenuItem extends JPanel {
	private BOSShiftSchedulePopup popup;
	private MouseListen mouseListen = new MouseListen();
	private KeyListen keyListen = new KeyListen();
	private JTextField offOtherTextField;
	/**
	 * Both key handlers enforce this limit: any text of 25 or more characters is cut back to its
	 * first 25.
	 */
	private int maxOffOtherText = 25;
	
	public BOSShiftOffOtherMenuItem(BOSShiftSchedulePopup p) {
		popup = p;
		setPreferredSize(new Dimension(175,25));
		setLayout(new BorderLayout(0, 0));
		offOtherTextField = new JTextField();
		offOtherTextField.addMouseListener(mouseListen);
		offOtherTextField.setBorder(null);
		offOtherTextField.addKeyListener(keyListen);
		add(offOtherTextField, BorderLayout.CENTER);
		setVisible(true);
	}
	
	private class MouseListen extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// This runs later on the event thread. Focus goes to the popup's root pane
					// first and then to the field.
					popup.getRootPane().requestFocus();
					offOtherTextField.requestFocus();
				}
			});
		}
	}
	private class KeyListen extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (offOtherTextField.getText().length() >= maxOffOtherText) {
				offOtherTextField.setText(offOtherTextField.getText().substring(0, maxOffOtherText));
			}
			// Blank or all-space text is ignored on Enter. Passing true as the third argument
			// makes setOffShift write the absence and a log entry.
			if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (offOtherTextField.getText().trim().length() > 0)) {
				popup.getScheduleButton().setOffShift(true, offOtherTextField.getText().trim(), true);
				popup.setVisible(false);
			}
		}
		public void keyReleased(KeyEvent e) {
			// keyPressed fires before the typed character is inserted, so the limit is checked
			// again here after insertion.
			if (offOtherTextField.getText().length() >= maxOffOtherText) {
			    offOtherTextField.setText(offOtherTextField.getText().substring(0, maxOffOtherText));
			}
		}	
	}
}
