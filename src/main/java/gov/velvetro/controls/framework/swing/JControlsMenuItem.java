/*
 * A plain menu item that cannot take keyboard focus and never shows an icon: the constructor turns
 * focus off, and every icon setter replaces its argument with null before delegating to JMenuItem.
 */
package gov.velvetro.controls.framework.swing;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JControlsMenuItem extends JMenuItem {
	//--
	public JControlsMenuItem() {
		super();
		setFocusable(false);
	}
	//--
	public void setDisabledIcon(Icon icon) {
		super.setDisabledIcon(null);
	}
	//--
	public void setDisabledSelectedIcon(Icon icon) {
		super.setDisabledSelectedIcon(null);
	}
	//--
	public void setIcon(Icon icon) {
		super.setIcon(null);
	}
	//--
	public void setPressedIcon(Icon icon) {
		super.setPressedIcon(null);
	}
	//--
	public void setRolloverIcon(Icon icon) {
		super.setRolloverIcon(null);
	}
	//--
	public void setRolloverSelectedIcon(Icon icon) {
		super.setRolloverSelectedIcon(null);
	}
	//--
	public void setSelectedIcon(Icon icon) {
		super.setSelectedIcon(null);
	}
}
