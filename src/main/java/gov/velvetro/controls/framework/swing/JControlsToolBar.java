/*
 * A toolbar that cannot float, with rollover buttons, whose separators are 11 pixel square gaps.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JToolBar;

public class JControlsToolBar extends JToolBar {
	//--
	public JControlsToolBar() {
		super();
		setMargin(new Insets(1, 1, 0, 0));
		setRollover(true);
		setFloatable(false);
	}
	//--
	public void addSeparator() {
		super.add(Box.createRigidArea(new Dimension( 11, 11)));
	}
	//--		
	public Component add(Component c) {
		int count = getComponentCount();
		// Puts a 2 pixel gap between adjacent buttons only when rollover is off, which the
		// constructor's setting rules out until a caller turns rollover off.
		if (!isRollover() && (count != 0) && getComponent(count - 1) instanceof AbstractButton)
			super.add(Box.createRigidArea(new Dimension(2, 2)));
		return super.add(c);
	}		
}
