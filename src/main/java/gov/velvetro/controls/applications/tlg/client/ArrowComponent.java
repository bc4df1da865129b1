/*
 * Draws an up-arrow that snaps to the grid and can be moved or resized with the mouse. Its
 * starting width is one tick in pixels and its height is ten times the vertical scale. pressed
 * chooses between drag and resize from where the press lands. released then snaps the pointer
 * position to the grid and applies either the new location or the new size.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class ArrowComponent extends ComponentBase {

   public String elements = "";
   public int width = 0;
   public int height = 0;

   public ArrowComponent(String id, int x1, int y1, String elements,
                         int[] scaling, AbstractAction action) {
      super(id, x1, y1, scaling, action);
      this.elements = elements;
      // mapTickToPixel(1, 1)[0] adds the grid offset to one tick's width. With scaling {1, 1} that
      // is 3 + 3 = 6 pixels.
      this.width = mapTickToPixel(1, 1)[0];
      this.height = scaling[1] * 10;
      setBounds();
   }

   public void draw(Graphics gc, int x1, int y1) {
      // The base is placed at y1 + height so that the arrow rises from the bottom edge of the
      // bounds.
      drawUpArrow(gc, x1, y1 + height, hasFocus, color);
      isModified = false;
  }

   public void draw(Graphics gc) {
      if (gc == null) return;
      draw(gc, xStart, yStart);
   }

   public void entered(MouseEvent e) {
      hasFocus = true;
      action("Entered:" + id + ":" + elements + ":" + e.getX());
   }

   public void released(int x, int y) {
      if (isAnyDragged) {
         if (isDragged) {
            int j[] = align(xStart + x, yStart + y);
            xStart = j[0];
            yStart = j[1];
            setLocation(xStart, yStart);
      } else if (isResized) {
            int j[] = align(xStart + x, yStart + y);
            // If the snapped edge lands on the start edge, the old size is kept. Any new size is
            // floored at 2 pixels.
            width  = Math.max(((j[0] == xStart) ? width  : j[0] - xStart), 2);
            height = Math.max(((j[1] == yStart) ? height : j[1] - yStart), 2);
            setBounds(xStart, yStart, width, height);
         }
      }
   }

   public void pressed(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      if ( ! isDragged && ! isResized ) {
         // A press within the last 20 percent of the width or height, with a floor of 2 pixels,
         // starts a resize. With width 6, 0.2 * 6 = 1.2 becomes 2, so a press at x 5 resizes and a
         // press at x 3 drags.
         int xx = (int)Math.max(.20 * (float)width, 2);
         int yy = (int)Math.max(.20 * (float)height, 2);
         if ((width - x) < xx || (height - y) < yy) {
            isResized = true;
         } else isDragged = true;
      }
   }

   public void copy(RectangleComponent ra) {
      super.copy(ra);
      this.width = ra.width;
      this.height = ra.height;
   }

   public void setBounds() {
      setBounds(xStart, yStart, width, height);
      if ( ! "".equals(tip)) setToolTipText(tip);
      isModified = true;
   }
}
