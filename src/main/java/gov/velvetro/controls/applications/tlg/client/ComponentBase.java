/*
 * Provides the shared base for drawable canvas elements: position, scale, state flags and mouse
 * hooks that subclasses override. The default hooks only print a note. Mouse handlers update the
 * focus and drag flags and report what happened by calling action, which sends the registered
 * AbstractAction an event whose source is a text message. Static helpers snap coordinates to grid
 * lines and convert between tick and pixel coordinates. The drawing helpers paint in green while
 * the element has focus.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class ComponentBase extends JComponent {

   public static final int ARROW_HEAD_SEPARATION_PIXELS = 2;
   public static final int ARROW_HEAD_HEIGHT_PIXELS = 2;
   public static final int ARROW_HEAD_WIDTH_PIXELS = 2;
   public static final int ARROW_TAIL_HEIGHT_PIXELS = 6;
   public static final int ARROW_TAIL_WIDTH_PIXELS = 1;
   public static final int X_GRID_OFFSET_PIXELS = 3;
   public static final int Y_GRID_OFFSET_PIXELS = 0;
   public static final int Y_SEPARATION_PIXELS = 4;
   public static final int X_PIXELS_PER_TICK = 3;
   public static final int Y_PIXELS_PER_TICK = 1;
   protected String    id = "";
   protected int       xStart = 0;
   protected int       yStart = 0;
   protected AbstractAction action = null;
   protected boolean hasFocus = false;
   protected boolean isFilled = false;
   protected boolean isAnyDragged = false;
   protected boolean isDragged = false;
   protected boolean isResized = false;
   protected boolean isClickable = false;
   protected boolean isModified = false;
   protected boolean isEditable = false;
   protected boolean isDraggable = true;
   protected boolean isResizable = true;
   protected boolean isFocusable = true;
   /**
    * Scale factors per axis ({x, y}). Every pixel size in the drawing and mapping helpers is
    * multiplied by these.
    */
   protected int[] scaling = {1, 1};
   protected Color color = Color.blue;
   protected String tip = "";
   /**
    * Grid cell counts per axis used by the instance align. At {0, 0} no cell is tested, so align
    * returns 4 on both axes.
    */
   protected int[] num = {0, 0};


   public ComponentBase(String id, int x1, int y1, int[] scaling,
                        AbstractAction action) {
      this.id = id;
      this.xStart = x1;
      this.yStart = y1;
      this.scaling = scaling;
      this.action = action;
      if ( ! "".equals(tip)) setToolTipText(tip);
   }

   public void pln(String s) {
      System.out.println(s);
   }

   public void entered(MouseEvent e) {
      hasFocus = true;
   }

   public void exited(MouseEvent e) {
      hasFocus = false;
   }

   /**
    * The subclass hook runs before the drag flags are cleared, because it reads isDragged and
    * isResized to decide what to apply.
    */
   public void released(MouseEvent e) {
      if (isEditable) released(e.getX(), e.getY());
      isAnyDragged = false;
      isDragged = false;
      isResized = false;
      if (isEditable) action("Released :" + id);
   }

   public void released(int x, int y) {
      pln(id + " released should be overloaded");
   }

   public void clicked(MouseEvent e) {
      isAnyDragged = false;
      // A left click fires only on clickable elements. Any other button always fires and is
      // reported as a right click.
      if (isClickable || e.getButton() != MouseEvent.BUTTON1) {
         String s = (e.getButton() == MouseEvent.BUTTON1) ? "Left Clicked:" + id :
                     "Right Clicked:" + id;
         action(s);
      }
   }

   public void pressed(MouseEvent e) {
      pln(id + " pressed should be overloaded");
   }

   public void draw(Graphics gc, int x, int y) {
      pln(id + " draw should be overloaded");
   }

   public void draw(Graphics gc) {
      pln(id + " draw should be overloaded");
   }

   public String focus(int x) {
      return "";
   }

   /**
    * The message string becomes the event source, with id 0 and a null command, so listeners read
    * the message from getSource().
    */
   public void action(String s) {
      if (action != null) {
         action.actionPerformed(new ActionEvent(s, 0, null));
      }
   }

   public void copy(ComponentBase r) {
      this.isFilled = r.isFilled;
      this.color = r.color;;
   }

   public int[] align(int x, int y) {
      return align(x, y, new int[] {Y_SEPARATION_PIXELS, Y_SEPARATION_PIXELS},
                         new int[] {Y_SEPARATION_PIXELS, Y_SEPARATION_PIXELS},
                   num);
   }

   /**
    * For each axis, align walks n cells that start at z and are s wide, finds the cell that holds
    * the coordinate and snaps to its nearer edge, with ties going to the lower edge. For example,
    * with z 4, s 4 and n 3, x 9 snaps to 8 and x 11 snaps to 12. A coordinate outside every cell
    * keeps the default of 4.
    */
   public static int[] align(int x, int y, int[] z, int[] s, int[] n) {
      int j[] = new int[] {Y_SEPARATION_PIXELS, Y_SEPARATION_PIXELS};
      int m[] = new int[] {n[0] * s[0], n[1] * s[1]};
      for (int k=0; k < 2; k++) {
         int xy = (k == 0) ? x : y;
         boolean found = false;
         for (int jj=0; ! found && jj < n[k]; jj++) {
            int l[] = new int[] {xy - (z[k] + s[k] * jj),
                                 z[k] + s[k] * (jj + 1) - xy};
            if (l[0] >= 0 && l[1] >= 0 && l[0] <= l[1]) {
               found = true;
               m[k] = l[0];
               j[k] = z[k] + s[k] * jj;
            } else if (l[0] >= 0 && l[1] >= 0) {
               found = true;
               m[k] = l[1];
               j[k] = z[k] + s[k] * (jj + 1);
            }
         }
      }
      return j;
   }

   public void setBounds() {
      pln(id + " setBounds should be overloaded");
   }

   public void update(String s) {
      pln(id + " update should be overloaded");
   }

   public void drawUpArrow(Graphics gc, int x, int y , boolean h, Color c) {
      Graphics2D g2d = (Graphics2D)gc;
      // Integer division applies after the multiply. With scaling {1, 1}, hw is 1, hh is 2, th is
      // 6 and tw is 1/2 = 0, so the tail has zero width.
      int hw = scaling[0] * ARROW_HEAD_WIDTH_PIXELS/2;
      int hh = scaling[1] * ARROW_HEAD_HEIGHT_PIXELS;
      int tw = scaling[0] * ARROW_TAIL_WIDTH_PIXELS/2;
      int th = scaling[1] * ARROW_TAIL_HEIGHT_PIXELS;
      // The nine points trace base, tail, head tip and back. The last point repeats the first,
      // which closes the outline.
      int xx[] = {x,    x - tw, x - tw,   x - tw - hw,
                  x,    x + tw + hw, x + tw, x + tw, x};
      int yy[] = {y, y, y - th, y - th,  y - th - hh,
                  y - th,   y - th, y, y};
      Color c1 = g2d.getColor();
      g2d.setColor((h) ? Color.green : c);
      g2d.fillPolygon(xx, yy, 9);
      // The caller's colour is restored so later painting on the same Graphics is unaffected.
      g2d.setColor(c1);
   }

   public void drawText(Graphics gc, int x, int y , String text, boolean h, Color c) {
      Graphics2D g2d = (Graphics2D)gc;
      Color c1 = g2d.getColor();
      g2d.setColor((h) ? Color.green : c);
      g2d.drawString(text, x + scaling[0] * ARROW_HEAD_WIDTH_PIXELS + 4 , y);
      g2d.setColor(c1);
   }

   public int[] mapTickToPixel(int x, int y) {
      return mapTickToPixel(x, y, scaling[0], scaling[1]);
   }

   /**
    * The pixel value is offset plus ticks times pixels per tick, and one vertical tick is 14 rows.
    * With scale {1, 1}, tick (2, 1) maps to (3 + 6, 14) = (9, 14).
    */
   public static int[] mapTickToPixel(int x, int y, int scale_x, int scale_y) {
      int scaling[] = new int[] {scale_x, scale_y};
      int       x0 = scaling[0] * X_GRID_OFFSET_PIXELS;
      int       y0 = scaling[1] * Y_GRID_OFFSET_PIXELS;
      int        h = 14 * y;
      int      xx0 = x0 + scaling[0] * X_PIXELS_PER_TICK * x;
      int      yy0 = y0 + scaling[1] * Y_PIXELS_PER_TICK * h;
      return      new int[] {xx0, yy0};
   }

   /**
    * This reverses mapTickToPixel using integer division, so (9, 14) gives back (2, 1). Pixels
    * inside a tick drop to that tick's start, and values just below the offset also give 0 because
    * division truncates toward zero.
    */
   public static int[] mapPixelToTick(int x, int y, int scale_x, int scale_y) {
      int scaling[] = new int[] {scale_x, scale_y};
      int      x0 = scaling[0] * X_GRID_OFFSET_PIXELS;
      int      y0 = scaling[1] * Y_GRID_OFFSET_PIXELS;
      int       h = 14;
      int      xx = ((x - x0) / (scaling[0] * X_PIXELS_PER_TICK));
      int      yy = ((y - y0) / (scaling[1] * Y_PIXELS_PER_TICK * h));
      return      new int[] {xx, yy};
   }
}
