/*
 * A JLabel whose minimum, preferred and maximum sizes are one fixed box, so layouts cannot stretch
 * or shrink it; updateExactWidth recomputes that box from a font.
 */
package gov.velvetro.controls.applications.notify;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

public class MyFixedWidthLabel extends JLabel {

	private static final long	serialVersionUID	= 1L;
	private int					exactWidth			= 100;		// fixed width
	private int					height				= 25;

	public MyFixedWidthLabel(String s) {
		super(s);
	}

	public Dimension getMinimumSize() {
		return new Dimension(exactWidth, height);
	}

	public Dimension getPreferredSize() {
		return new Dimension(exactWidth, height);
	}

	public Dimension getMaximumSize() {
		return new Dimension(exactWidth, height);
	}

	public String toString() {
		return getText();
	}

	public void updateExactWidth(Font font) {
		FontMetrics fontMetrics = getFontMetrics(font);
		// Room for eight digit widths: if "0" measures 7 pixels, the width becomes 56. The label's
		// own font is not changed here.
		exactWidth = 8 * fontMetrics.stringWidth("0");
		height = font.getSize();
	}
}
