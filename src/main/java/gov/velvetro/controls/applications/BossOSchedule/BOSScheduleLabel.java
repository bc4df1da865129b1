package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A centered heading cell of the schedule tables (day names, dates, shift names). The borders
 * array gives the width of the top, left, bottom and right lines in the border color; a
 * vertical label draws its text turned a quarter turn counter-clockwise.
 */
public class BOSScheduleLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final boolean vertical;

	public BOSScheduleLabel(int width, int height, int[] borders, String text, boolean vertical) {
		super(text, SwingConstants.CENTER);
		this.vertical = vertical;
		setOpaque(true);
		setBackground(Constants.COLOR_PRIMARY);
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
		setBorder(BorderFactory.createMatteBorder(borders[0], borders[1], borders[2], borders[3], Constants.COLOR_BORDERS));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!vertical) {
			super.paintComponent(g);
			return;
		}
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(getForeground());
		g2.setFont(getFont());
		final String text = getText() == null ? "" : getText();
		final int textWidth = g2.getFontMetrics().stringWidth(text);
		final int ascent = g2.getFontMetrics().getAscent();
		final int descent = g2.getFontMetrics().getDescent();
		g2.translate((getWidth() + ascent - descent) / 2, (getHeight() + textWidth) / 2);
		g2.rotate(-Math.PI / 2);
		g2.drawString(text, 0, 0);
		g2.dispose();
	}
}
