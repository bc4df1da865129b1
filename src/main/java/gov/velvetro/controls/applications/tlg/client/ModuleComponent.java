/*
 * Draws a box for a module on the timeline; its width follows the module width in ticks, and up
 * arrows mark each element and each of its repeats. setupComponents turns the element table into
 * one string array per element, whose last entry is a colon list of flag and pixel-offset pairs.
 * drawModule reads those pairs, and focus rewrites the flags from the pointer position so the next
 * draw shows which arrows lie under it. Mouse enter, exit and move are reported to the action as
 * Entered, Exited and Moved messages, and refresh rebuilds the arrows.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;

public class ModuleComponent extends ComponentBase {
  public ModuleComponent(String id, int x, int y, ModuleDisplay m, int[] tickWidth,
      AbstractAction act) {
    super(id, x, y, tickWidth, act);
    width = mapTickToPixel(RuleEngine.times15hz(RuleEngine.getModuleWidth(m)), 1)[0]
        - tickWidth[0] * 3;
    height = tickWidth[1] * 10;
    module = m;
    setBounds();
    setupComponents();
    addMouseMotionListener(
        new MouseMotionAdapter() {
          @Override
          public void mouseMoved(MouseEvent e) {
            moved(e);
          }
        });
  }

  public int width = 0;
  public int height = 0;
  private ModuleDisplay module = null;
  /**
   * Each entry holds, as text, events[6t+0], events[6t+1], events[6t+3] and the flag:offset list.
   */
  private List<String[]> arrows = new LinkedList<String[]>();

  private void setupComponents() {
    double[] times = RuleEngine.getModuleTimes(module.getElement());
    double[] events = RuleEngine.getModuleElements(module.getElement());
    // Element values are read six apart: index 4 is the repeat period and index 5 the repeat
    // count.
    for (int t = 0; t < times.length; t++) {
      double period = events[6 * t + 4];
      int repeats = (int) events[6 * t + 5];
      String repeatsIndex = "";
      for (int p = 0; p < repeats; p++) {
        // Each repeat sits at times[t] plus p periods in ticks, converted to pixels and shifted
        // back three tick widths. Three repeats give false:a:false:b:false:c, and zero repeats
        // give an empty list.
        int[] xa = mapTickToPixel((int) times[t] + RuleEngine.times15hz(p * period), 1);
        repeatsIndex += p == 0
            ? ("false:" + (xa[0] - scaling[0] * 3))
            : (":false:" + (xa[0] - scaling[0] * 3));
      }
      String[] a =
          new String[] {
              "" + (int) events[6 * t + 0],
              "" + (int) events[6 * t + 1],
              "" + (int) events[6 * t + 3],
              repeatsIndex
          };
      arrows.add(a);
    }
  }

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
    } else if (isFilled) {
      drawModule(g, x, y);
    } else {
      drawModule(g, x, y);
    }
    if (!isAnyDragged && hasFocus) {
      g2.setColor(Color.green);
      g2.drawRect(x + 0, y + 0, width - 0, height - 0);
      g2.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
    isModified = false;
  }

  private void drawModule(Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    int len = arrows.size();
    // Records offsets already drawn, so a later arrow at the same x is drawn white and the overlap
    // stands out.
    HashMap<String, String> done = new HashMap<String, String>();
    g2.fillRect(x, y, width, height);
    for (int a = 0; a < len; a++) {
      String[] arrow = arrows.get(a);
      String[] val = arrow[3].split(":");
      // An empty list splits into one empty string, so k is 0 and nothing is drawn for that
      // element.
      int k = val.length / 2;
      for (int t = 0; t < k; t++) {
        int value = x + Integer.parseInt(val[2 * t + 1]);
        drawUpArrow(
            g,
            value,
            y + height,
            Boolean.parseBoolean(val[2 * t + 0]),
            done.containsKey("" + value) ? Color.white : Color.black);
        done.put("" + value, "found");
      }
    }
  }

  @Override
  public void entered(MouseEvent e) {
    hasFocus = true;
    action("Entered:" + id + ":" + focus(xStart + e.getX()) + ":" + (xStart + e.getX()));
  }

  @Override
  public void exited(MouseEvent e) {
    hasFocus = false;
    focus(-1);
    action("Exited:" + id);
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
      int dx = (int) Math.max((float) width * 0.2, 2.0);
      int dy = (int) Math.max((float) height * 0.2, 2.0);
      isDragged = ((width - x) >= dx) && ((height - y) >= dy);
      isResized = !isDragged;
    }
  }

  public void moved(MouseEvent e) {
    // Every move reruns focus, which also updates the arrow flags used by the next draw.
    action("Moved:" + focus(xStart + e.getX()) + ":" + (xStart + e.getX()));
  }

  public void copy(RectangleComponent c) {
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

  public void refresh() {
    // Cleared first, so the rebuild does not add a second copy of every arrow.
    arrows.clear();
    setupComponents();
  }

  @Override
  public String focus(int x) {
    String element = "";
    int len = arrows.size();
    for (int a = 0; a < len; a++) {
      String[] arrow = arrows.get(a);
      String[] val = arrow[3].split(":");
      String settings = "";
      int k = val.length / 2;
      for (int t = 0; t < k; t++) {
        int value = Integer.parseInt(val[2 * t + 1]);
        int d = (scaling[0] * 3) / 2;
        // For d 15, xStart 100 and offset 40, x from 125 to 154 is a hit; each hit appends one
        // element string.
        boolean test = (x >= (value + xStart - d)) && (x < (value + xStart + d));
        settings += t == 0 ? ("" + test + ":" + value) : (":" + test + ":" + value);
        element += test ? element(arrow) : "";
      }
      // The rewritten flags feed the next drawModule call.
      arrow[3] = settings;
    }
    hasFocus = (x >= xStart) && (x <= (xStart + width));
    return element;
  }

  /**
   * An element with type 2 and event 255 gives 3,ff,.
   */
  private String element(String[] arrow) {
    int t = Integer.parseInt(arrow[0]);
    int e = Integer.parseInt(arrow[1]);
    int p = Integer.parseInt(arrow[2]);
    return ("" + (t + 1) + "," + Integer.toHexString(e) + "" + ",");
  }
}
