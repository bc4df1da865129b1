/*
 * Draws a seconds ruler into an offscreen image that paintComponent copies to the screen. init
 * must run first, because it sizes the component and creates the image that setTime draws on.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JTextArea;

public class SecondsScale extends JTextArea {
    private static final long serialVersionUID = 1L;

    Image       bufferedImage;
    Graphics    bufferedGraphics;
    Dimension   dimension;
    int         x, y;
    int         xspace = 0;
    int         rate;

    public SecondsScale() {
    }
    /**
     * The cast truncates xscale before multiplying, so xscale 2.7 with rate 10 gives a width of 2
     * * 270 = 540. Component.createImage returns null until the component is displayable, so init
     * must wait until then.
     */
    public void init(double xscale, int r) {
        rate = r;
        int width = (int)xscale * (27 * rate);
        setSize(width, 20);
        bufferedImage = createImage(width, 20);
        bufferedGraphics = bufferedImage.getGraphics();
        bufferedGraphics.setColor(new Color(100, 100, 255));
        bufferedGraphics.fillRect(0, 0, width, 20);
    }
    public void paintComponent(Graphics g) {
        if (g != null) {
            if (bufferedImage != null) {
                g.drawImage(bufferedImage, 0, 0, this);
            }
        }
    }
    /**
     * Labels each whole second from 0 to floor(s), each followed by ntics dashes 10 pixels apart.
     * At rate 10, seconds 0, 1 and 2 land at x = 0, 100 and 200. Any other rate draws labels only.
     * Nothing here clears the buffer or calls repaint.
     */
    public void setTime(double s) {
        bufferedGraphics.setColor(Color.white);
        int ntics = 0;
        if (rate == 15) ntics = 14;
        if (rate == 10) ntics = 9;
        xspace = 0;
        for (int i = 0; i <= s; i++) {
            bufferedGraphics.drawString(i + "", xspace, 10);
            // After the label 9 the gap is 8 pixels rather than 10, which shifts every later label
            // 2 pixels left.
            if (i == 9) xspace = xspace + 8; else xspace = xspace + 10;
            int j = 0;
            while (j < ntics) {
                bufferedGraphics.drawString("-", xspace, 10);
                xspace = xspace + 10;
                j++;
            }
        }
    }
}
