/*
 * A button that opens a popup menu just below itself when clicked, by listening to its own action
 * events; add puts menu items into that popup instead of the button, and for any other component
 * it adds nothing and returns null.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JControlsPopupButton extends JControlsButton implements ActionListener {
	//--
	// Private Data
	private JPopupMenu	popupMenu = new JPopupMenu();
	//--
	public JControlsPopupButton() {
		super();
		addActionListener(this);
	}
	//--
	public Component add(Component c) {
		if (!(c instanceof JMenuItem)) return null;
		popupMenu.add((JMenuItem) c);
		return c;		
	}
	//--
	public void actionPerformed(ActionEvent e) {
		popupMenu.show(this, 0, getHeight());
	}
	//--		
}
