/*
 * A fixed 22-pixel-high header label: centred text with a leading space, in white bold 11-point
 * sans-serif on an opaque slate background, with the width chosen by the caller.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class Black extends JLabel
{
	private static final long serialVersionUID = -8880245405718312689L;

	public Black(String string, int labelWidth)
	{
		super(" "+string, SwingConstants.CENTER);
		setPreferredSize(new Dimension(labelWidth, 22));
		setOpaque(true);
		setBackground(new Color(96,96,128));
		setForeground(Color.white);
		setFont(new Font("Sans Serif", Font.BOLD, 11));
	}
}
