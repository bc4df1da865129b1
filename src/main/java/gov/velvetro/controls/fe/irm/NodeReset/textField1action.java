/*
 * Pressing Enter in the node field only stores its text; no reset request is sent.
 */
package gov.velvetro.controls.fe.irm.NodeReset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class textField1action implements java.awt.event.ActionListener {
	ResetFrame adaptee;

	textField1action(ResetFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {

		adaptee.nodeType(e);

	}
}
