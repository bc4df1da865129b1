/*
 * A 28 by 28 radio button with no margin whose text becomes only its tooltip; unlike the other
 * compact buttons it paints both its focus indicator and its border, and mnemonics are ignored.
 */
package gov.velvetro.controls.framework.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class JControlsRadioButton extends JRadioButton {
	//--
	public static final Dimension DEFAULT_DIM = new Dimension(28, 28);
	//--
	public JControlsRadioButton() {
		super();
		setText(null);
		setMaximumSize(DEFAULT_DIM);
		setPreferredSize(DEFAULT_DIM);
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalAlignment(SwingConstants.CENTER);
		setFocusPainted(true);
		setBorderPainted(true);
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
