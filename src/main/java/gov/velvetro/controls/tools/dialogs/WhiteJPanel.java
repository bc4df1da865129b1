/*
 * A JPanel whose every constructor hands its arguments to the matching JPanel constructor and then
 * sets a white background.
 */
package gov.velvetro.controls.tools.dialogs;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class WhiteJPanel extends JPanel {

	public WhiteJPanel() {
		super();
		this.setBackground(Color.white);
	}

	public WhiteJPanel(boolean doubleBuffered) {
		super(doubleBuffered);
		this.setBackground(Color.white);
	}

	public WhiteJPanel(LayoutManager layout) {
		super(layout);
		this.setBackground(Color.white);
	}

	public WhiteJPanel(LayoutManager layout, boolean doubleBuffered) {
		super(layout, doubleBuffered);
		this.setBackground(Color.white);
	}
}
