/*
 * A line shape runs between a start point kept by ComponentBase and the end point xEnd, yEnd. A
 * press decides whether the gesture moves the whole line or drags its end, and draw previews that
 * gesture at the pointer. released commits the aligned coordinates and refits the component bounds
 * around both points.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class LineComponent extends ComponentBase {

  public LineComponent(String id, int x, int y, int xe, int ye, int[] Tick, AbstractAction act) {
    super(id, x, y, Tick, act);
    xEnd = xe;
    yEnd = ye;
    setBounds();
  }

  public int xEnd = 0;
  public int yEnd = 0;
  public float lWidth = new BasicStroke().getLineWidth();
  public int width = 0;
  public int height = 0;

  @Override
  public void draw(Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    BasicStroke original = (BasicStroke) g2.getStroke();
    // Black while any shape is dragged, its own color when not focused, green when focused.
    Color c =
        (isAnyDragged || !hasFocus)
            ? (isAnyDragged ? Color.black : color)
            : ((isDraggable || isResizable) ? Color.green : Color.green);
    g2.setColor(c);
    // The caller's stroke is restored after drawing, so other shapes keep their own width.
    g2.setStroke(new BasicStroke(lWidth));
    if (isDragged) {
      g2.drawLine(x, y, xEnd + x - xStart, yEnd + y - yStart);
    } else if (isResized) {
      g2.drawLine(xStart, yStart, x, y);
    } else {
      g2.drawLine(x, y, xEnd, yEnd);
    }
    g2.setStroke(original);
    isModified = false;
  }

  @Override
  public void draw(Graphics g) {
    if (g == null) {
      return;
    }
    draw(g, xStart, yStart);
  }

  @Override
  public void entered(MouseEvent e) {
    hasFocus = true;
    action(
        "Entered:" + id + ":" + focus(xStart + e.getX()) + ":" + (xStart + e.getX()));
  }

  @Override
  public void released(int x, int y) {
    int pair[] = new int[] {0, 0};
    if (isAnyDragged) {
      if (isDragged) {
        pair = align(xStart + x, yStart + y);
        xEnd = xEnd + pair[0] - xStart;
        yEnd = yEnd + pair[1] - yStart;
        xStart = pair[0];
        yStart = pair[1];
      } else if (isResized) {
        pair = align(xStart + x, yStart + y);
        xEnd = pair[0];
        yEnd = pair[1];
      }
    }
    // The two-pixel pad keeps a flat line visible: (10,10) to (50,10) gets bounds (9,9,42,2).
    width = Math.abs(xEnd - xStart) + 2;
    height = Math.abs(yEnd - yStart) + 2;
    setBounds(Math.min(xStart, xEnd) - 1, Math.min(yStart, yEnd) - 1, width, height);
  }

  @Override
  public void pressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();

    if (!isDragged && !isResized) {
      isDragged = isDragged(x, y);
      isResized = !isDragged;
    }
  }

  /**
   * Compares the press distance from the component origin with the line length: half or less moves
   * the line, more moves the end. For length 100, a press at (30,40) gives 0.5 and moves, while
   * (60,80) gives 1 and resizes; a zero length always moves.
   */
  private boolean isDragged(int x, int y) {
    double L0 = Math.sqrt((yEnd - yStart) * (yEnd - yStart) + (xEnd - xStart) * (xEnd - xStart));
    double L1 = Math.sqrt((y * y) + (x * x));
    return (L1 == 0) || (L0 == 0) ? true : ((L1 / L0) > 0.5 ? false : true);
  }

  public void copy(LineComponent c) {
    copy((ComponentBase) c);
    // Keeps the source's offset from start to end, placed at this component's own start.
    xEnd = c.xEnd + xStart - c.xStart;
    yEnd = c.yEnd + yStart - c.yStart;
    lWidth = c.lWidth;
  }

  @Override
  public void setBounds() {
    width = Math.abs(xEnd - xStart) + 2;
    height = Math.abs(yEnd - yStart) + 2;
    setBounds(Math.min(xStart, xEnd) - 1, Math.min(yStart, yEnd) - 1, width, height);
    if (!"".equals(tip)) {
      setToolTipText(tip);
    }
    isModified = true;
  }
}
