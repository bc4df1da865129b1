/*
 * Draws an arc inside its own Swing bounds and lets the mouse either move it or resize it. pressed
 * picks the mode from where the press lands, released snaps the new position or corner through
 * align and updates the bounds, and draw paints whichever mode is active, with a green outline
 * while the pointer is over the arc.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class ArcComponent extends ComponentBase {
  public int width = 0;
  public int height = 0;
  public int startAngle = 0;
  public int arcAngle = 90;

  public ArcComponent(String id, int xP, int yP, int width, int height, AbstractAction act) {
    super(id, xP, yP, act);
    this.width = width;
    this.height = height;
    setBounds();
  }

  public void draw(Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(isAnyDragged ? Color.black : color);
    // During a resize, the arc spans from the stored corner to the pointer, so its size comes from
    // x and y rather than from width and height.
    if (isDragged)
      g2.drawArc(x, y, width, height, startAngle, arcAngle);
    else if (isResized)
      g2.drawArc(xStart, yStart, x - xStart, y - yStart, startAngle, arcAngle);
    else if (isFilled)
      g2.fillArc(x, y, width, height, startAngle, arcAngle);
    else
      g2.drawArc(x, y, width, height, startAngle, arcAngle);
    if (!isAnyDragged && hasFocus) {
      g2.setColor(Color.green);
      g2.drawArc(x + 0 , y + 0 , width-0 , height-0 , startAngle, arcAngle);
      g2.drawArc(x + 1 , y + 1 , width-2 , height-2 , startAngle, arcAngle);
    }
    isModified = false;
  }

  public void draw(Graphics g) {
    if (g == null)
      return;
    draw(g, xStart, yStart);
  }

  public void released(int x, int y) {
    if (isAnyDragged) {
      if (isDragged) {
        // x and y are relative to the component, so xStart and yStart are added first to get
        // parent coordinates before snapping.
        int[] d = align(xStart + x, yStart + y);
        xStart = d[0];
        yStart = d[1];
        setLocation(xStart, yStart);
      } else if (isResized) {
        int[] d = align(xStart + x, yStart + y);
        // If the snapped corner lands on the start point, the old size is kept, so a resize here
        // never yields a zero width or height.
        width = d[0] == xStart ? width : d[0] - xStart;
        height = d[1] == yStart ? height : d[1] - yStart;
        setBounds(xStart, yStart, width, height);
      }
    }
  }

  public void pressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    if (!isDragged && !isResized) {
      // A press within the right or bottom band resizes, and any other press moves the arc. Each
      // band is 20 percent of the size but at least 2 pixels wide. For width 100 and height 50 the
      // bands are 20 and 10, so a press at (85, 20) leaves 15, under 20, and starts a resize.
      int w = (int) Math.max((float) width  * 0.2, 2);
      int h = (int) Math.max((float) height * 0.2, 2);
      if (width - x >= w && height - y >= h)
        isDragged = true;
      else
        isResized = true;
    }
  }

  public void copy(ArcComponent c) {
    copy((ComponentBase) c);
    width = c.width;
    height = c.height;
    startAngle = c.startAngle;
    arcAngle = c.arcAngle;
  }

  public void setBounds() {
    setBounds(xStart, yStart, width, height);
    if (!"".equals(tip))
      setToolTipText(tip);
    isModified = true;
  }

}
