/*
 * Swing panel that wraps a single WSApplicationPanel and puts optional OK/Cancel confirmation
 * dialogs in front of starting and aborting a wire scan.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ApplicationPanel extends JPanel {
	
 	/**
 	 * Static, so every instance drives the scan panel of the most recently constructed one.
 	 */
 	public static WSApplicationPanel layeredPanel;
		
 	public ApplicationPanel() {
		layeredPanel = new WSApplicationPanel(); 
		add(layeredPanel);
	}
 	
 	public void applicationStart(boolean confirm) {
 		if (confirm) {
 			int select = JOptionPane.showConfirmDialog(null,  "Do you really wish to start a wire scan?",  "Confirm Operation",  JOptionPane.OK_CANCEL_OPTION,  JOptionPane.QUESTION_MESSAGE);
 			// Anything but OK stops here; closing the dialog returns CLOSED_OPTION and the scan does
 			// not start.
 			if (select != JOptionPane.OK_OPTION) return;
 		}
 		layeredPanel.startWireScan();
 	}
 	
 	public void applicationStop(boolean confirm) {
 		if (confirm) {
 			int select = JOptionPane.showConfirmDialog(null,  "Do you really wish to abort a wire scan?",  "Confirm Operation",  JOptionPane.OK_CANCEL_OPTION,  JOptionPane.QUESTION_MESSAGE);
 			// Only Cancel returns here; closing the dialog gives CLOSED_OPTION, which still
 			// reaches the abort.
 			if (select == JOptionPane.CANCEL_OPTION) return;
 		}
 		layeredPanel.abortWireScan();
 	}
}
