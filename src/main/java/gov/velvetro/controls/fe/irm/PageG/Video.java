/*
 * Draws a 32-by-16 grid of characters into an off-screen image, with an inverse-video flag per
 * byte and a blinking block cursor, then paints that image inside a 15-pixel grey border. Mouse
 * presses are turned into cursor moves or an escape key and passed to the frame's getData object.
 * configGraphics must run once the panel has real bounds and before the first update, because
 * update draws through the buffer, sizes and font metrics it sets. After that, each update call
 * redraws the whole screen and asks Swing to repaint.
 */
package gov.velvetro.controls.fe.irm.PageG;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Character display panel with a blinking cursor
 * 
 */
public class Video extends JPanel {
	private static final long serialVersionUID = 1L;
	PageGFrame frame;
	Image bufferedImage;
	Graphics2D bufferedGraphics;
	Dimension d;
	Insets insets;
	Rectangle rec;
	Image image;
	int row, col;
	int space;
	int cw;
	int curX, curY, curW, curH;
	int startX, startY;

	int curPos;
	boolean draw = true;
	int blink = 6;
	int blinkCnt = 0;
	/**
	 * Scratch message for cursor moves: only index 1 (column) and index 3 (row) are written here,
	 * and the whole array is passed on.
	 */
	byte[] data = new byte[4];

	public Video(PageGFrame frame) {
		this.frame = frame;
		setBorder(new MatteBorder(15, 15, 15, 15, Color.gray));
		setBackground(Color.black);
		setDoubleBuffered(true);
		d = new Dimension(300, 300);
		setPreferredSize(d);
		addMouseListener(new MouseInputAdapter() {
			public void mousePressed(MouseEvent event) {
				if (event.getClickCount() > 1) {
					sendEscape();
				} else {
					Point point = event.getPoint();
					// Offset by 21 pixels, then divided by the cell size, so with cw = 8 a click
					// at x = 61 gives column 5.
					data[1] = (byte) ((point.x - 21) / Video.this.cw);
					data[3] = (byte) ((point.y - 21) / Video.this.space);
					moveCursor();
				}
			}
		});
	}

	/**
	 * The buffer is 20 pixels smaller than the bounds each way, and row height is the font height
	 * minus 2.
	 */
	public void configGraphics() {
		rec = getBounds();
		insets = getInsets();
		rec.width = rec.width - 20;
		rec.height = rec.height - 20;
		bufferedImage = createImage(rec.width, rec.height);
		bufferedGraphics = (Graphics2D) bufferedImage.getGraphics();
		Font font = new Font("Courier", Font.PLAIN, 13);
		bufferedGraphics.setFont(font);
		FontMetrics metrics = bufferedGraphics.getFontMetrics();
		space = metrics.getHeight() - 2;
		curH = space - 4;
		cw = metrics.charWidth('W');
		curW = cw;
		curX = 8;
		startX = curX;
		curY = 6;
		startY = curY;
	}

	public void paintComponent(Graphics graphics) {
		if (graphics != null) {
			super.paintComponent(graphics);
			try {
				graphics.drawImage(bufferedImage, 15, 15, this);
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Expects at least 512 bytes. Each byte's low 7 bits are the character and its high bit
	 * selects white-on-black, with a new row every 32 bytes.
	 */
	public void update(byte[] data) {
		int y = space;
		int x = cw;
		byte[] b = new byte[1];
		bufferedGraphics.setColor(Color.black);
		bufferedGraphics.fillRect(0, 0, rec.width, rec.height);
		bufferedGraphics.setColor(Color.white);
		for (int k = 0; k < 512; k++) {
			if (k > 0) {
				if ((k % 32) == 0) {
					y += space;
					x = cw;
				} else {
					x += cw;
				}
			}
			b[0] = (byte) (data[k] & 0x07f);
			if ((data[k] & 0x080) > 0) {
				bufferedGraphics.setColor(Color.white);
				// The fill starts 10 pixels above the text baseline so the white block sits behind
				// the glyph.
				bufferedGraphics.fillRect(x, y - 10, cw, space - 2);
				bufferedGraphics.setColor(Color.black);
				bufferedGraphics.drawString(new String(b), x, y);
				bufferedGraphics.setColor(Color.white);
			} else {
				bufferedGraphics.drawString(new String(b), x, y);
			}
		}
		// With blink = 6, the cursor block is drawn on every seventh call and then the count
		// resets, so it shows for one frame in seven.
		if ((++blinkCnt) > blink) {
			bufferedGraphics.setColor(Color.white);
			bufferedGraphics.fillRect(curX, curY, curW, curH);
			bufferedGraphics.setColor(Color.black);
			// The character under the cursor is redrawn in black, with its high bit kept.
			b[0] = data[curPos];
			bufferedGraphics.drawString(new String(b), curX, curY + 10);
			bufferedGraphics.setColor(Color.white);
			blinkCnt = 0;
		}
		repaint();
	}

	public void setCursor(int col, int row) {
		curX = col * cw + startX;
		curY = row * space + startY;
    // Same 32-column layout as update, so column 3 on row 2 gives index 67.
    curPos = row * 32 + col;
	}

	public void moveCursor() {
		frame.getData.setCursor(data);
	}

	public void sendEscape() {
		frame.getData.setKey(new KeyEvent(this, 1, 1L, 0, 27, ' '));
	}
}
