/*
 * A check box menu item that never shows an icon: every icon setter discards its argument and
 * passes null to the superclass, so only the text and check mark are drawn, whichever setter a
 * caller uses.
 */
package gov.velvetro.controls.framework.swing;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class JControlsCheckMenuItem extends JCheckBoxMenuItem {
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
