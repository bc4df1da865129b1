/*
 * A 28 by 28 toggle button with no margin that keeps its selected state between clicks; text is
 * routed to the tooltip instead of a label, mnemonics are ignored, and the focus ring is not
 * painted.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class JControlsCheckButton extends JToggleButton {
	//--
	public static final Dimension	DEFAULT_DIM = new Dimension(28, 28);
	//--
	public JControlsCheckButton() {
		super();
		setText(null);
		setMaximumSize(DEFAULT_DIM);
		setPreferredSize(DEFAULT_DIM);
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalAlignment(SwingConstants.CENTER);
		setFocusPainted(false);
	}
	//--
	public void setText(String text) {
		super.setToolTipText(text);
	}
	//--
	public void setMnemonic(int mnemonic) {}
	//--
	public void setMnemonic(char mnemonic) {}
}
