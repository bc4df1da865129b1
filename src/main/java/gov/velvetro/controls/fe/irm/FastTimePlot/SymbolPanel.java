package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel listing each device with its plot symbol.
 */
public class SymbolPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
     Graphics2D imageGraphics; // The off-screen graphics
	 Graphics2D gfx;
	 Image image;
	 FontMetrics fm;
	 Dimension d;
	 Insets insets;

	/**
	 * Creates a new SymbolPanel object.
	 */
	public SymbolPanel() {
		Font font = new Font("Courier New", Font.PLAIN, 12);
		setFont(font);
	}// END of SymbolPanel

	/**
	 * Draws the device names and their symbols into the off-screen image.
	 * 
	 * @param names
	 *            the device names
	 * @param chans
	 *            the number of channels
	 * @param sy
	 *            the symbol colors
	 */
	public void display(Vector<String> names, int chans, Color sy[]) {
		// The panel must already be shown with a nonzero size. Otherwise createImage gives null
		// and getGraphics fails. names and sy need at least chans entries.
		fm = getFontMetrics(getFont());
		int fontheight = fm.getHeight() + fm.getDescent();
		d = getSize();
		insets = getInsets();
		// Insets are trimmed by twice the left and top values, which assumes equal opposite
		// insets.
		image = createImage(d.width - insets.left * 2, d.height - insets.top
				* 2);
		imageGraphics = (Graphics2D) image.getGraphics();
		imageGraphics.setColor(getBackground());
		imageGraphics.fillRect(0, 0, d.width - insets.left * 2, d.height
				- insets.top * 2);
		// The symbol column sits seven widened 'W' widths in: with 'W' 7 pixels wide, shift is 77.
		int y = fontheight / 2, shift = (fm.charWidth('W') + 4) * 7;
		int link = 0;
		float saveWidth = 1.5f;
		imageGraphics.setStroke(new BasicStroke(saveWidth));
		imageGraphics.setColor(Color.white);
		imageGraphics.drawString("Device   Symbol", 10, y);
		imageGraphics.drawLine(0, y + 5, d.width, y + 5);
		y += fontheight;
		for (int c = 0; c < chans; c++) {
			imageGraphics.setColor(Color.white);
			imageGraphics.drawString(names.elementAt(c), 10, y + 5);
			imageGraphics.setColor(sy[c]);
			// Six shapes repeat in turn, so the seventh channel gets the oval again.
			switch (link) {
			case 0:
				imageGraphics.drawOval(shift - 3, y - 3, 6, 6);
				link = 1;
				break;

			case 1:
				imageGraphics.drawRect(shift - 3, y - 3, 6, 6);
				link = 2;
				break;

			case 2:
				imageGraphics.drawLine(shift - 3, y, shift + 3, y);
				imageGraphics.drawLine(shift, y - 6, shift, y);
				link = 3;
				break;

			case 3:
				imageGraphics.drawLine(shift - 3, y - 3, shift + 3, y + 3);
				imageGraphics.drawLine(shift + 3, y - 3, shift - 3, y + 3);
				link = 4;
				break;

			case 4:
				imageGraphics.drawLine(shift - 3, y - 3, shift + 3, y - 3);
				imageGraphics.drawLine(shift, y - 3, shift, y + 3);
				link = 5;
				break;

			case 5:
				imageGraphics.drawLine(shift - 3, y, shift + 3, y);
				imageGraphics.drawLine(shift, y - 3, shift, y + 3);
				link = 0;
				break;
			}// END of switch

			y += fontheight;
		}// END of for
	}// END of display

	public void paint(Graphics g) {
		// Before display has run, image and insets are null. The resulting exception is caught and
		// printed, so nothing is drawn.
		if (g != null) {
			try {
				g.drawImage(image, insets.left, insets.top, d.width, d.height,
						this);
				paintBorder(g);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}// END of paint
}// END of SYmbolPanel
