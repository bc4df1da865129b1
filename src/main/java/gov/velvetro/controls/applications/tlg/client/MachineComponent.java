/*
 * Draws a filled box for one timeline element with a type, an event and a state. An up arrow sits
 * at its bottom-left corner, and from type 3 upward the event is shown in hex. Its width is a
 * length converted to ticks and then pixels, less three tick widths, and its height is ten tick
 * heights. A press picks move or resize, draw previews that gesture, and released commits the
 * aligned position or size; focus tracks whether the pointer is near the arrow.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.RuleEngine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class MachineComponent extends ComponentBase {
  public MachineComponent(String id, int x, int y, int t, int e, int s, double l,
      int[] tickWidth,
      AbstractAction act) {
    super(id, x, y, tickWidth, act);
    type = t;
    event = e;
    state = s;
    width = mapTickToPixel(RuleEngine.times15hz(l), 1)[0] - tickWidth[0] * 3;
    height = tickWidth[1] * 10;
  }

  public int width = 0;
  public int height = 0;
  private int type = 0;
  private int event = 0;
  private int state = 0;
  private boolean hasArrowFocus = false;

  @Override
  public void draw(Graphics g) {
    if (g == null) {
      return;
    }
    draw(g, xStart, yStart);
  }

  @Override
  public void draw(Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    Color c = (isAnyDragged) ? Color.black : color;
    g2.setColor(c);
    if (isDragged) {
      g2.drawRect(x, y, width, height);
    } else if (isResized) {
      g2.drawRect(xStart, yStart, Math.max(x - xStart, 2), Math.max(y - yStart, 2));
    } else {
      drawElement(g, x, y);
    }
    // Focus adds a two-pixel green border, hidden while any shape is dragged.
    if (!isAnyDragged && hasFocus) {
      g2.setColor(Color.green);
      g2.drawRect(x + 0, y + 0, width - 0, height - 0);
      g2.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
    isModified = false;
  }

  private void drawElement(Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    g2.fillRect(x, y, width, height);
    drawUpArrow(g, x, y + height, hasArrowFocus, Color.black);
    // Event 26, for example, is shown as 1A.
    if (type >= 3) {
      drawText(
          g,
          x,
          y + (4 * height) / 5,
          Integer.toHexString(event).toUpperCase(),
          hasArrowFocus,
          Color.blue);
    }
  }

  @Override
  public void entered(MouseEvent e) {
    hasFocus = isFocusable;
  }

  @Override
  public void exited(MouseEvent e) {
    hasFocus = false;
    focus(-1);
  }

  @Override
  public void released(int x, int y) {
    if (isAnyDragged) {
      int pair[] = new int[] {0, 0};
      if ((isDraggable && isDragged)) {
        pair = align(xStart + x, yStart + y);
        xStart = pair[0];
        yStart = pair[1];
        setLocation(xStart, yStart);
      } else if ((isResizable && isResized)) {
        pair = align(xStart + x, yStart + y);
        // An aligned point equal to the start keeps the old size, and neither size drops below 2.
        width = Math.max(pair[0] == xStart ? width : pair[0] - xStart, 2);
        height = Math.max(pair[1] == yStart ? height : pair[1] - yStart, 2);
        setBounds(xStart, yStart, width, height);
      }
    }
  }

  @Override
  public void pressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();

    if (!isDragged && !isResized) {
      // A press in the right or bottom 20% band (at least 2 pixels) resizes, and anywhere else
      // moves: for a 100 by 50 box, a press at x 85 resizes because 15 < 20.
      int dx = (int) Math.max((float) width * 0.2, 2.0);
      int dy = (int) Math.max((float) height * 0.2, 2.0);
      isDragged = ((width - x) >= dx) && ((height - y) >= dy);
      isResized = !isDragged;
    }
  }

  public void copy(MachineComponent c) {
    copy((ComponentBase) c);
    width = c.width;
    height = c.height;
  }

  @Override
  public void setBounds() {
    setBounds(xStart, yStart, width, height);
    if (!"".equals(tip)) {
      setToolTipText(tip);
    }
    isModified = true;
  }

  @Override
  public String focus(int x) {
    // The arrow zone spans 1.5 tick widths on either side of xStart; for a tick width of 10 that
    // is xStart-15 up to, but not including, xStart+15.
    int d = (scaling[0] * 3) / 2;
    hasArrowFocus = (x >= (xStart - d)) && (x < (xStart + d));
    hasFocus = (x >= xStart) && (x <= (xStart + width)) && isFocusable;
    return (hasArrowFocus) ? (element()) : "";
  }

  /**
   * Type 2 with event 255 yields 3,ff,.
   */
  private String element() {
    return ((type + 1) + "," + Integer.toHexString(event) + "" + ",");
  }
}
