/*
 * Forwards the Get menu item's action events to the frame's nodeMenuItem_actionPerformed handler.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adapter for the Get menu item.
 *
 */
class GetMenuItemActionAdapter implements ActionListener {
	ADescFrame adaptee;
	GetMenuItemActionAdapter(ADescFrame adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.nodeMenuItem_actionPerformed(e);
	}
}
