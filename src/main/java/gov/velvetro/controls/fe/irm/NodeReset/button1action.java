/*
 * Handles the RESET press; nodeType runs first so SendReset checks the current field text.
 */
package gov.velvetro.controls.fe.irm.NodeReset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class button1action implements ActionListener {

	ResetFrame adaptee;

	button1action(ResetFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.nodeType(e);
		adaptee.SendReset(e);

  }
}
