/*
 * A compact square push button for icons: the constructor fixes a 28 by 28 size with no margin and
 * takes it out of the focus cycle, any text set becomes only its tooltip, and mnemonic calls do
 * nothing.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class JControlsButton extends JButton {
	//--
	public static final Dimension	DEFAULT_DIM = new Dimension(28, 28);
	//--
	public JControlsButton() {
		super();
		setText(null);
		setMaximumSize(DEFAULT_DIM);
		setPreferredSize(DEFAULT_DIM);
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalAlignment(SwingConstants.CENTER);
		setFocusable(false);
		setOpaque(false);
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
