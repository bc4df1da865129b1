/*
 * Forwards each action event it receives to the adaptee's textField1_actionPerformed method, so
 * the handling logic stays on the adaptee.
 */
package gov.velvetro.controls.fe.irm.LocalApps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LocalAppsApplet_textField1_actionAdapter implements ActionListener {

	LocalAppsApplet adaptee;

	LocalAppsApplet_textField1_actionAdapter(LocalAppsApplet adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.textField1_actionPerformed(e);
	}
}
