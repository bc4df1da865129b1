/*
 * A JLabel styled as a raised button with a fixed 50 by 20 pixel size, placed on a grid whose
 * columns are half a button wide and whose rows are one button high.
 */
package gov.velvetro.controls.fe.irm.NodeMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

class MapButton extends JLabel {

	private static final long serialVersionUID = 1L;

	int blobX = 50, blobY = 20;

	ActionListener actionListener = null;

	public MapButton(String buttonText) {
		super();
		setForeground(new Color(10, 10, 180));
		setBackground(new Color(150, 120, 80));
		setFont(new Font("CourierNew", Font.PLAIN, 10));
		setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED),
				new EtchedBorder(EtchedBorder.RAISED)));

		setText(buttonText);
	}

	/**
	 * Reports the fixed blob size instead of the laid-out size; ButtonPanel.getPosition relies on
	 * this.
	 */
	public Dimension getSize() {
		return new java.awt.Dimension(blobX, blobY);
	}

	/**
	 * Grid positions start at 1, so (3, 2) gives bounds x = 2 * 25 = 50 and y = 1 * 20 = 20.
	 */
	public void setPosition(int x, int y) {
		setBounds((x - 1) * (blobX / 2), (y - 1) * blobY, blobX, blobY);
	}
}
