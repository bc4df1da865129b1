/*
 * Paints a small corner label showing a marker's time in seconds, with an element name above it
 * when one is set. setMarker stores both values and repaints, and paintComponent draws them.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class CornerDisplay extends JPanel
{
    private static final long serialVersionUID = 1L;
    private String element = null;
    /**
     * A negative tick means there is no marker, and nothing is drawn.
     */
    private int xTick = -1;

//-----------------------------------------------------------------------------------
    public void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        drawCorner(graphics);
    }// end public void paintComponent()


//-----------------------------------------------------------------------------------
    private void drawCorner(Graphics graphics)
    {
        Graphics2D g2 = (Graphics2D)graphics;
        Rectangle rect = new Rectangle(getWidth(), getHeight());
        int font_size = graphics.getFont().getSize();

        if(xTick >= 0)
        {
            if(element == null)
            {
                int atX = 5;
                // Centres a single line: height 30 with font size 10 puts the baseline at 20.
                int atY = (font_size + rect.height) / 2;
                // Converts rows to seconds at 15 per tick and keeps at most five characters, so
                // xTick 100 shows "6.666 Sec".
                String time = String.valueOf((float)xTick / 15.0);
                int time_size = Math.min(time.length(), 5);
                g2.drawString(time.substring(0, time_size) + " Sec", atX, atY);
            }// end if

            else
            {
                int atX = 5;
                // Two lines: height 40 with font size 10 gives a base of 10, a first baseline at
                // 15 and a second at 35.
                int atYBase = (rect.height - (2 * font_size)) / 2;
                int atY = font_size + (atYBase / 2);
                int atY2 = (atY * 2) + (atYBase / 2);
                String time = String.valueOf((float)xTick / 15.0);
                int time_size = Math.min(time.length(), 5);
                g2.drawString(element, atX, atY);
                g2.drawString(time.substring(0, time_size) + " Sec", atX, atY2);
            }// end if-else
        }// end if
    }// end private void drawCorner()


//-----------------------------------------------------------------------------------
    public void setMarker(String element, int xTick)
    {
        this.element = element;
        this.xTick = xTick;
        repaint();
    }// end public void setMarker()

}// end public class CornerDisplay extends JPanel
