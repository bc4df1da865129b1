/*
 * Base Swing component for timeline elements: it keeps an element's id, start position, scaling
 * and interaction flags, turns mouse events into command strings sent to an optional
 * AbstractAction, and leaves draw, pressed, released(x,y), setBounds and update to subclasses,
 * whose base versions only print a notice. Static helpers convert between tick/row grid positions
 * and pixels and snap points to a grid, and the drawing helpers paint an upward arrow with a label
 * beside it, restoring the caller's Graphics color afterwards.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class ComponentBase extends JComponent{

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

   protected String      id     = "";
   protected int         xStart = 0;
   protected int         yStart = 0;
   protected AbstractAction action = null;
   protected boolean     hasFocus   = false;
   protected boolean     isFilled   = false;
   protected boolean     isAnyDragged  = false;
   protected boolean     isDragged  = false;
   protected boolean     isResized  = false;
   protected boolean     isClickable= false;
   protected boolean     isModified = false;
   protected boolean     isEditable = false;
   protected boolean     isDraggable= true;
   protected boolean     isResizable= true;
   protected boolean     isFocusable= true;
   /**
    * Shared by reference with the array passed to the constructor; index 0 scales x and index 1
    * scales y in every pixel calculation here.
    */
   protected int[]       scaling = { 1, 1 };
   protected Color       color = Color.blue;
   protected String      tip = "";
   protected int[]       num = { 0, 0 };

   public ComponentBase( String id0, int x0, int y0, int[] scaling0, AbstractAction action0 ) {
      id = id0; xStart = x0; yStart = y0;
      scaling = scaling0; action = action0;
      if ( !"".equals(tip) ) { this.setToolTipText(tip); }
   }
   public void pln( String s ) { System.out.println(s); }

   public void entered ( MouseEvent M ) { hasFocus = true; }
   public void exited ( MouseEvent M ) { hasFocus = false; }
   /**
    * released(x,y) runs only for editable components, but the drag and resize flags are cleared on
    * every release.
    */
   public void released ( MouseEvent M ) {
      if ( isEditable ) released( M.getX(), M.getY() );
      isAnyDragged = false; isDragged = false; isResized = false;
      if ( isEditable ) action( "Released :"+id );
   }
   public void released( int x, int y ) { pln(id+" released should be overloaded"); }
   public void clicked ( MouseEvent M ) { 
      isAnyDragged = false;
      // A left click fires only when isClickable; any other button, middle included, always fires
      // and is reported as a right click.
      if ( isClickable || M.getButton() != M.BUTTON1 ) {
         action( (M.getButton() == M.BUTTON1)? "Left Clicked:"+id:"Right Clicked:"+id );
      }
   }
   public void pressed ( MouseEvent M ) { pln(id+" pressed should be overloaded"); }
   public void draw( Graphics g, int x, int y ) { pln(id+" draw should be overloaded"); }
   public void draw( Graphics g ) { pln(id+" draw should be overloaded"); }
   public String focus( int x ) { return ""; }
   /**
    * The command string rides as the event source, with id 0 and a null command, so listeners read
    * it through getSource; with no action set nothing happens.
    */
   public void action( String cmd ) {
      if ( action != null ) {
         action.actionPerformed( new ActionEvent( cmd, 0, null ) );
      }
   }
   /**
    * Only the fill flag and color are copied; id and position stay as they are.
    */
   public void copy( ComponentBase e ) {
      isFilled = e.isFilled;
      color      = e.color;
   }
   public int[] align( int x, int y ) {
      return align( x, y, new int[] { Y_SEPARATION_PIXELS, Y_SEPARATION_PIXELS },
                            new int[] { Y_SEPARATION_PIXELS, Y_SEPARATION_PIXELS }, num );
   }
   // Snaps each coordinate to the nearer of the two grid lines around it
   public static int[] align( int x, int y, int[] start, int[] sep, int[] num ) {
      // With start 4, sep 4 and num 5, x = 9 falls in cell [8, 12] at distances 1 and 3 and snaps
      // to 8, x = 11 snaps to 12, and a tie such as x = 10 goes to the lower line; a value in no
      // cell leaves that axis at 4.
      int[] xy = { Y_SEPARATION_PIXELS, Y_SEPARATION_PIXELS };
      int[] dxy= { num[0]*sep[0], num[1]*sep[1] };
      for ( int m = 0; m < 2; m++ ) {
         int t = (m == 0)? x : y;
         int n0 = 0;
         for ( int n = 0; n0 == 0 && n < num[m]; n++ ) {
            int[] tt = { t - ( start[m] + sep[m]*n ),
                         start[m] + sep[m]*(n+1) - t };
            if ( tt[0] >= 0 && tt[1] >= 0 && tt[0] <= tt[1] ) {
               n0 = 1; dxy[m] = tt[0]; xy[m] = start[m] + sep[m]*n;
            }
            else if ( tt[0] >= 0 && tt[1] >= 0 ) {
               n0 = 1; dxy[m] = tt[1]; xy[m] = start[m] + sep[m]*(n+1);
            }
         }
      }

      return xy;
   }
   public void setBounds() { pln(id+" setBounds should be overloaded"); }
   public void update( String s ) { pln(id+" update should be overloaded"); }

   public void drawUpArrow( Graphics g, int x, int y, boolean isFilled0, Color color0 ) {
      Graphics2D G = (Graphics2D) g;
      // Integer division halves the widths, so with scaling {2, 3} w = 2, h = 6, W = 1 and H = 18:
      // the tail is 2 pixels wide up to y - 18, the head 6 pixels wide, and the tip at y - 24.
      int w = scaling[0]*ARROW_HEAD_WIDTH_PIXELS   / 2;
      int h = scaling[1]*ARROW_HEAD_HEIGHT_PIXELS;
      int W = scaling[0]*ARROW_TAIL_WIDTH_PIXELS   / 2;
      int H = scaling[1]*ARROW_TAIL_HEIGHT_PIXELS ;
      int[] xx = { x, x-W, x-W, x-W-w, x, x+W+w, x+W, x+W, x };
      int[] yy = { y, y,   y-H, y-H, y-H-h, y-H, y-H, y,   y };

      Color c = G.getColor();
      G.setColor( (isFilled0)?Color.green:color0 );
          G.fillPolygon( xx, yy, xx.length );
      G.setColor( c );
   }
   public void drawText( Graphics g, int x, int y, String text, boolean isRedish, Color color ) {
      Graphics2D G = (Graphics2D) g;
      Color c0 = G.getColor();
      Color c  = (isRedish)? Color.green : color;
      G.setColor( c );
         // With scaling[0] = 2 the text starts at x + 8, clear of the arrow head, whose right edge
         // is then at x + 3.
         G.drawString( text, x + scaling[0]*ARROW_HEAD_WIDTH_PIXELS + 4, y );
      G.setColor( c0 );
   }
   public int[] mapTickToPixel( int tick, int row ) { return mapTickToPixel( tick, row, scaling[0], scaling[1] ); }
   public static int[] mapTickToPixel( int tick, int row, int scaleX, int scaleY ) {
      int[] scaling = { scaleX, scaleY };
      int xStart = scaling[0] * X_GRID_OFFSET_PIXELS;
      int yStart = Y_PIXELS_PER_TICK * scaling[1] * Y_GRID_OFFSET_PIXELS;
      // pixel height of one row
      int row_height_pixels = 14;
          row_height_pixels = row * row_height_pixels;
      // The grid offset adds one tick's width, so x = 3*scaleX*(tick + 1) and y = 14*scaleY*row;
      // scaling {2, 1}, tick 5 and row 2 give (36, 28).
      int x = xStart + X_PIXELS_PER_TICK * scaling[0] * tick;
      int y = yStart + Y_PIXELS_PER_TICK * scaling[1] * row_height_pixels;
      int[] xy = { x, y };
      return xy;
   }
   public static int[] mapPixelToTick( int x, int y, int scaleX, int scaleY ) {
      int xStart = scaleX * X_GRID_OFFSET_PIXELS;
      int yStart = Y_PIXELS_PER_TICK * scaleY * Y_GRID_OFFSET_PIXELS;
      // pixel height of one row
      int row_height_pixels = 14;
          // Inverts mapTickToPixel, so (36, 28) at scaling {2, 1} gives tick 5 and row 2; any
          // pixel inside a tick's or row's span maps to it, division truncates toward zero so
          // pixels just left of xStart also give tick 0, and a zero scale throws
          // ArithmeticException.
          int tick = ( x - xStart )/( X_PIXELS_PER_TICK * scaleX );
          int row  = ( y - yStart )/( Y_PIXELS_PER_TICK * scaleY * row_height_pixels );
      int[] xy = { tick, row };
      return xy;
   }
}
