/*
 * Paints a legend of the colors table into an off-screen image. Each index, from highest to
 * lowest, is drawn as a number beside a filled swatch of that color. display builds the image and
 * records size and insets. paint only copies that image to the screen, so display must run first;
 * until it has run, paint's failure is caught and printed.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JPanel;

public class ColorsPanel extends JPanel implements FTPConstants {
	private static final long serialVersionUID = -3165646245418068726L;
	Graphics ig, pg;	// Image Graphics and Plot Graphics
	Image image;
	FontMetrics fontMetrics;

	Dimension size;
	Insets insets;

	public ColorsPanel() {
		setFont(new Font("Courier New", Font.PLAIN, 12));
	}

	public void display() {
		fontMetrics = getFontMetrics(getFont());
		// The descent is added a second time to give extra spacing between rows.
		int lineHeight = fontMetrics.getHeight() + fontMetrics.getDescent();
		size = getSize();	// Panel size
		insets = getInsets();
		image = createImage((size.width - insets.left * 2), (size.height - insets.top * 2));
		ig = image.getGraphics();

		ig.setColor(getBackground());			// Set background
		ig.fillRect(0, 0, (size.width - insets.left * 2), (size.height - insets.top * 2));

		// The swatch column starts at seven widths of "W" plus 4 pixels each; for example, a
		// 7-pixel "W" gives (7 + 4) * 7 = 77.
		int colorStart = (fontMetrics.charWidth('W') + 4) * 7;
		int y = lineHeight / 2;

		ig.setColor(Color.white);
		ig.drawString("Sequence  Color", 10, y + 00);
		ig.drawLine(00, y + 5, size.width, y + 5);
		y += lineHeight;

		// The highest index is drawn first, so the list reads downward from the last color to
		// color 0.
		for (int color = colors.length - 1; color >= 0; color --) {
			ig.setColor(Color.white);
			ig.drawString(new String(" " + color ), 10, y + 5);
			ig.setColor(colors[color]);
			ig.fillRect(colorStart - 3, y - 3, 15, 10);
			y += lineHeight;
		}
	}

	public void paint(Graphics g) {
		if (g != null) {
			try {
				// The image is stretched to the full panel size, offset by the insets that were
				// recorded in display.
				g.drawImage(image, insets.left, insets.top, size.width, size.height, this);
				paintBorder(g);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
