/*
 * Sizes and paints a tool tip whose text is split at newlines, one row per line. getPreferredSize
 * and paintComponent both use lines() and the same padding, so the painted rows fit the reported
 * size.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToolTip;

/**
 * Tool tip that shows each line of its text ('\n' separated) on a line of its own.
 */
public class MultiLineToolTip extends JToolTip {
	static final long serialVersionUID = 1L;

	private String[] lines() {
		final String text = getTipText();
		// Null text gives no lines, so the size is just insets plus padding. split drops trailing
		// empty strings, so "a\n" gives one line.
		return text == null ? new String[0] : text.split("\n");
	}

	@Override
	public Dimension getPreferredSize() {
		final FontMetrics fm = getFontMetrics(getFont());
		final Insets insets = getInsets();
		int width = 0;
		final String[] lines = lines();
		for (String line : lines)
			width = Math.max(width, fm.stringWidth(line));
		// With two lines, font height 15 and zero insets, the height is 15 * 2 + 2 = 32.
		return new Dimension(width + insets.left + insets.right + 6,
				fm.getHeight() * lines.length + insets.top + insets.bottom + 2);
	}

	@Override
	protected void paintComponent(Graphics g) {
		final FontMetrics fm = g.getFontMetrics(getFont());
		final Insets insets = getInsets();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(getForeground());
		g.setFont(getFont());
		// The first baseline sits the ascent plus one pixel below the top inset, matching the 2
		// extra height pixels in getPreferredSize.
		int y = insets.top + 1 + fm.getAscent();
		for (String line : lines()) {
			g.drawString(line, insets.left + 3, y);
			y += fm.getHeight();
		}
	}
}
