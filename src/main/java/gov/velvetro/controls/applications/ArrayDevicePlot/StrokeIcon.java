/*
 * Draws a 12-pixel-high sample of one plot line style chosen by id, using the same strokes that
 * PlotToolPane's stroke menu sends to the surface for ids 0 to 7. Width is 40 unless set by the
 * constructor or setWid. paintIcon swaps its stroke into the Graphics2D, draws, and puts the old
 * stroke back so later painting with the same Graphics is not changed. An id outside 0 to 7 paints
 * nothing.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.Icon;

public class StrokeIcon implements Icon {

  public StrokeIcon(int id) {
    this.id = id;
  }
  public StrokeIcon(int id,int wid){
     this.id = id;
     this.wid  =wid;
  }

  public int getIconWidth() {
    return wid;
  }

  /**
   * Lines start at a fixed left offset of 0 to 4 pixels and sit 5 to 7 pixels below y; of the
   * caller's coordinates only y moves the drawing.
   */
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2d = (Graphics2D)g;
    Stroke oldStroke = ( (Graphics2D) g).getStroke();
    switch (id) {
      case 0:
        newStroke = new BasicStroke(1.3f);
        g2d.setStroke(newStroke);
        g2d.drawLine(0, y + 5, getIconWidth(), y + 5);
        g2d.setStroke(oldStroke);
        break;
      case 1:
        newStroke = new BasicStroke(2.6f);
        g2d.setStroke(newStroke);
        g2d.drawLine(0, y + 6, getIconWidth(), y + 6);
        g2d.setStroke(oldStroke);
        break;
      case 2:
        newStroke = new BasicStroke(3.5f);
        g2d.setStroke(newStroke);
        g2d.drawLine(0, y + 7, getIconWidth(), y + 7);
        g2d.setStroke(oldStroke);
        break;
      case 3:
        newStroke = new BasicStroke(2.0f, 1, 1, 0,
                                    new float[] {0, 6, 6, 6, 0, 6, 6, 6}, 0);
        g2d.setStroke(newStroke);
        g2d.drawLine(3, y + 6, getIconWidth(), y + 6);
        g2d.setStroke(oldStroke);
        break;
      case 4:
        newStroke = new BasicStroke(2.0f, 1, 1, 0, new float[] {0, 6, 0, 6}, 0);
        g2d.setStroke(newStroke);
        g2d.drawLine(3, y + 6, getIconWidth(), y + 6);
        g2d.setStroke(oldStroke);
        break;
      case 5:
        newStroke = new BasicStroke(4f, 1, 1, 0, new float[] {0, 6, 0, 6}, 0);
        g2d.setStroke(newStroke);
        g2d.drawLine(4, y + 6, getIconWidth(), y + 6);
        g2d.setStroke(oldStroke);
        break;
      case 6:
        newStroke = new BasicStroke(6f, 1, 1, 0, new float[] {0, 8, 0, 8}, 0);
        g2d.setStroke(newStroke);
        g2d.drawLine(3, y + 6, getIconWidth(), y + 6);
        g2d.setStroke(oldStroke);
        break;
        // Draws up to five 7-pixel circles 10 pixels apart, keeping those whose left edge 3+10i is
        // less than the width: width 40 gives four, at 3, 13, 23 and 33, and width 12 just one.
        case 7://points
          for(int i =0 ;i < 5;i++){  
              if(3+10*i < getIconWidth()) {
                  g2d.drawOval(3+(10*i),y+3,7,7);
              }
           }
          break;
    }

  }

  public int getIconHeight() {
    return 12;
  }

   public void setWid(int wid){
      this.wid  = wid;
   }
   public void setString(String ss){
      this.ss = ss;
        
   }
   /**
    * Returns the stroke from the latest paint of ids 0 to 6, or null if none has been painted yet.
    */
   public BasicStroke  getNewStroke(){
       return newStroke;
   }

  int wid = 40;
  int id;
  private BasicStroke newStroke;
  String ss;
}
