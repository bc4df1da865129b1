/*
 * Draws a rectangular table of numbers as a field of bars seen obliquely. Columns run left to
 * right, and rows recede up and to the right along the configured angle. Each bar's height is its
 * value minus the table minimum, scaled to the space left. paint calls paintTable after normal
 * panel painting; paintTable computes the range, sizes the grid to the panel, then draws guide
 * lines, bars from back to front, labels and the range text. Every setter stores its value and
 * calls repaint, so changes appear at the next paint.
 */
package gov.velvetro.controls.tools.plot3D;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/** Panel3D draws a 3D picture of a 2D table of data<br>
 * Usage:<br><pre>
 *      JFrame frame = new JFrame();
 *      // Define a test 2D double array
 *      int iRows = 10;
 *      int iCols = 10;
 *      dPlotData = new double[iRows][iCols];
 *      for (int i = 0; i < iRows; i++) {
 *          for (int j = 0; j < iCols; j++) {
 *              dPlotData[i][j] = 16. / ((double) (i + j + 1));
 *          }
 *      }
 *      // Define an array of X and Y labels
 *      String strX[] = new String[iCols];
 *      for (int i = 0; i < iCols; i++) {
 *           strX[i] = "" + (char) (i + 65);
 *      }
 *      String strY[] = new String[iRows];
 *      for (int i = 0; i < iRows; i++) {
 *           strY[i] = "" + i;
 *      }
 *
 *      Panel3D p3d = new Panel3D(dPlotData,strX,strY);
 *      frame.getContentPane().add(p3d);
 *      frame.pack();
 *      frame.setVisible(true);
 * </pre>
 * Optionally, the angle, colors, transparency and bar style can be adjusted.
 */
public class  Panel3D extends JPanel
{

   public Panel3D(){}
   /**
    * Creates a rows-by-columns table of zeros; paintTable reads table[0][0], so a painted table
    * needs at least one row and one column.
    */
   public Panel3D (int rows,int columns, String xStr[],  String yStr[])                     {this(rows, columns); this.xStr=xStr; this.yStr=yStr;}
   public Panel3D (int rows,int columns)                                                    {table = new double[rows][columns];}
   public Panel3D (double[][] doubleArray,  String xStr[],  String yStr[])                  {this(doubleArray); this.xStr=xStr; this.yStr=yStr;}
   public Panel3D (double[][] doubleArray)                                                  {table = doubleArray;     }
   public void paint (Graphics g){super.paint(g); paintTable(g);}

   Color     edgeColor        = Color.red;
   Color     fillColor        = Color.green;
   Color     backGroundColor  = Color.lightGray;
   Color     labelsColor      = Color.red;
   double    table[][]        = null;
   String    xStr[]           = null;
   String    yStr[]           = null;

   public void  setXStr         (String s[]) { xStr       = s;   repaint();}
   public String[]   getXStr    ()           { return xStr; }
   public void  setYStr         (String s[]) { yStr       = s;   repaint();}
   public String[]   getYStr    ()           { return yStr;}
   public void  setData         (double[][] doubleArray)  { table          = doubleArray;  repaint();}
   public double[][] getData    () { return table;  }
   public void  setEdgeColor    (Color c)         { edgeColor       = c; repaint();}
   public Color getEdgeColor    ()                { return edgeColor;}
   public void  setFillColor    (Color c)         { fillColor       = c; repaint();}
   public Color getFillColor    ()                { return fillColor;}
   public void  setLabelColor   (Color c)         { labelsColor     = c; repaint();}
   public Color getLabelColor   ()                { return labelsColor;}
   public void  setBackgroundColor(Color c)       { backGroundColor = c; setBackground(c); repaint();}
   public Color getBackgroundColor()              { return backGroundColor;}
   public void  draw3DRect       (Graphics g, int x, int y, int width, int height, int depth) 
                                                  { draw3DRect(g,x,y, width,  height,  depth,  edgeColor,  fillColor); }

   /**
    * The cosine and sine are cached from angle; changing the angle only through setAngle keeps the
    * three consistent.
    */
   double    angle         = Math.PI/6;
   double    cos_alpha     = Math.cos(angle);
   double    sin_alpha     = Math.sin(angle);

   public double getAngle()                     {return angle; }
   public void   setAngle(double d)             { angle = d;  cos_alpha = Math.cos(angle);  sin_alpha = Math.sin(angle);  repaint(); }
   /**
    * (x, y) is the bottom-left front corner and the bar rises height pixels. The method builds a
    * front face, a right side face and a top face, the last two shifted back by depth along the
    * angle. At the default angle, x=10, y=100, width 20, height 30 and depth 10 give a shift of 8
    * right and 5 up. That yields front (10,100)-(30,70), side (30,100),(30,70),(38,65),(38,95) and
    * top (10,70),(30,70),(38,65),(18,65).
    */
   public void   draw3DRect(Graphics g, 
                            int x,      int y, 
                            int width,  int height,  
                            int depth,  Color edge,  Color fill)                        
   {
        int  xpl1[] = new int[4],  ypl1[] = new int[4];
        int  xpl2[] = new int[4],  ypl2[] = new int[4];
        int  xpl3[] = new int[4],  ypl3[] = new int[4];
        xpl3[0] = xpl1[0] = xpl1[3] =  x;
        ypl2[0] = ypl1[1] = ypl1[0] =  y;
        xpl3[1] = xpl2[1] = xpl2[0] = xpl1[1] = xpl1[2] =  x+width ;
        ypl3[1] = ypl3[0] = ypl1[2] = ypl1[3] =  ypl2[1] =        y-height;
        ypl3[2] = ypl2[2] =                   ypl3[3] = y-height - (int)(depth*sin_alpha);
        xpl3[2] =  xpl2[2] =  xpl2[3] =  x + width + (int)(depth*cos_alpha);
        ypl2[3] =                             y                  - (int)(depth*sin_alpha);
        xpl3[3] =  x + (int) (depth*cos_alpha);
        // Filling all faces before outlining any keeps every edge visible; with transparentFill
        // set, only the outlines are drawn.
        if ( !transparentFill )
        {
             g.setColor(fill);
             g.fillPolygon(xpl1, ypl1, 4); 
             g.fillPolygon(xpl2, ypl2, 4); 
             g.fillPolygon(xpl3, ypl3, 4);
        }
        g.setColor(edge); 
        g.drawPolygon(xpl1, ypl1, 4);
        g.drawPolygon(xpl2, ypl2, 4);
        g.drawPolygon(xpl3, ypl3, 4);
   }
   void paintTable(Graphics g)
   {
      if (table == null) return;
      double maxZ = table[0][0],      minZ = table[0][0];
      for ( int i=table.length-1 ;  i>=0  ; i--)
      {
          for (int j=0 ; j<table[i].length ; j++)
          {
              if      (table[i][j] > maxZ) maxZ = table[i][j]; 
              else if (table[i][j] < minZ) minZ = table[i][j]; 
          }
      }
      Rectangle r  = new Rectangle(getSize());
      int yLabelSpace  = 0; 
      int zLabelSpace  = 0; 
      // Reserves a quarter of the height below the bars for the rotated yStr labels; the next
      // block reserves a quarter of the width at the right for xStr labels.
      if (yStr != null)
      { 
         yLabelSpace =  r.height/4;
         r.height = r.height - yLabelSpace;
      }
      if (xStr != null)
      { 
         zLabelSpace =  r.width/4;
         r.width  = r.width - zLabelSpace;
      }
      // The rows recede by xBarWidth in total, shifting the back row cos_alpha*xBarWidth to the
      // right, so front width plus shift fills r.width; 400 pixels at the default angle give about
      // 214.
      double xBarWidth = ((double) r.width)  / (1. + cos_alpha);
      double zBarWidth =  (xBarWidth / table[0].length);
      double yBarWidth =  (xBarWidth / table.length); 
      // Vertical room is what remains after the back row rises xBarWidth*sin_alpha; for example,
      // 300 - 107 leaves about 193 pixels spread over the value range.
      double yScale =     (r.height - xBarWidth*sin_alpha)/(maxZ - minZ);
      double x0     =     r.x;
      // The baseline is the bottom of the reduced area, which leaves the reserved label strip
      // below it.
      double y0     =     r.height;
      if (yScale < 0.)
      {
         g.drawString("Cannot plot 3D picture - array too big", r.height/2, r.width/2);
         return;
      }


      /*=============================================================*/
      /* Now display a few lines to represent bar columns area       */
      //          (x0,y0) here ..............                      //
      //                   / .   .   .   .  /                       //
      //                  /  .   .   .   . /                        //
      //                  .   .   .   .  /                         //
      //           .............        .                           //
      //                                .                           //
      //  _________________________________                          //
      /*==========================================================  */
      g.setColor(edgeColor);
      // Draws one line per row at that row's depth offset, maxCount bar widths long, then one
      // receding line across all rows at each of the columns + 1 bar boundaries.
      int maxCount  = table[0].length-1;
      for (int i=table.length-1 ;  i>=0 ; i--)
      {
          int ax0 = (int) (x0+cos_alpha*yBarWidth*i);
          int ay0 = (int) (y0-sin_alpha*yBarWidth*i);
          g.drawLine( ax0,  ay0,  
                      ax0+(int)(zBarWidth*maxCount), ay0);
      }
      for (int i=0 ;  i<=table[0].length ; i++)
          g.drawLine( (int)(x0+zBarWidth*i), (int)y0,  
                      (int)(x0+zBarWidth*i)+(int)(cos_alpha*yBarWidth*table.length),
                      (int)y0-(int)(sin_alpha*yBarWidth*table.length));


      /*==========================================*/
      /* Display all bars of the 2D table         */
      /* array of Y data is from BACK to FRONT    */
      /*==========================================*/
      for (int iy=table.length-1 ;  iy>=0 ; iy--)
      {
          // Position iy runs from back to front so nearer bars paint over farther ones; the data
          // row y mirrors it, so data row 0 sits at the back.
          int y = table.length-1-iy;
          for (int z=0 ; z<table[iy].length ; z++)
          {
              int x1 = (int) (x0+cos_alpha*yBarWidth*iy);
              int y1 = (int) (y0-sin_alpha*yBarWidth*iy);
              // Heights count from minZ, so the smallest value draws a zero-height bar. Without
              // flag3D each bar is a flat Graphics 3D rectangle placed by its top; with it,
              // draw3DRect takes the base y1 and a depth of one row.
              if ( !flag3D)
              {
                   g.setColor(fillColor);
                   g.fill3DRect((int)(x1+zBarWidth*z),
                                (int)(y1-yScale*(table[y][z]-minZ)),  
                                (int) zBarWidth,  
                                (int)(yScale*(table[y][z]-minZ)) , true);
                   g.setColor(edgeColor);
                   g.draw3DRect((int)(x1+zBarWidth*z),
                                (int)(y1-yScale*(table[y][z]-minZ)),  
                                (int) zBarWidth,  
                                (int)(yScale*(table[y][z]-minZ)) , true);
              }
              else
              {
                 draw3DRect(g,  (int)(x1+zBarWidth*z),
                                y1,
                                (int) zBarWidth,  
                                (int)(yScale*(table[y][z]-minZ)) , (int) yBarWidth );
              }
                             
          }
            
      }
      /*==========================*/
      /* Now display labels       */
      /*==========================*/
      /*==========================*/
      /* Start with Z labels      */
      /*==========================*/
      g.setColor(labelsColor);
      if (xStr != null)
      {
           // A last entry of "Units" is left out, and the rest are drawn in reverse, each to the
           // right of the grid and stepped back one row depth. For {"a","b","c","Units"} the front
           // label is "c" and "a" is furthest back.
           boolean bdir = xStr[xStr.length-1].equals("Units") ?  true : false;
           for (int z=0 ; z < xStr.length-(bdir?1:0) ; z++)
           {
               int x = (int) (x0+10 +  cos_alpha*yBarWidth*z + zBarWidth*table[0].length);
               int y = (int) (y0-sin_alpha*yBarWidth*z);
               g.drawString( xStr[xStr.length-1-(bdir?1:0)-z], x,y );
           }
      }
      if (yStr != null)
      {

         Font        f    = g.getFont();
         // Rotating the font a quarter turn anticlockwise makes these labels read upward under
         // their columns; the clip keeps them within a strip dlt pixels tall below the baseline.
         g.setFont  (f.deriveFont(AffineTransform.getRotateInstance(-Math.PI/2.)));
         Shape      sh   = g.getClip();
         int        dlt  = (int) (yLabelSpace-yScale*minZ);
         g.setClip  ((int)x0,(int)y0,r.width+dlt,dlt);
         for (int    xx = 0  ; xx < yStr.length    ; xx++)
         {
              int     ix = (int) (x0 +  zBarWidth*(xx+.9));
              int     iy = (int) (y0 + dlt);  
              String  st = yStr[xx];
              int     i  = -1;
              // With header set, shift cancels dlt and the baseline lands at y0 + text height + 5;
              // otherwise it sits 5 pixels above the strip bottom at y0 + dlt.
              int     shift = dlt - (int) g.getFontMetrics().getStringBounds(st,g).getHeight() - 5;
              if (header)
              {
                  iy -= shift;
              }
              else 
              {
                  iy -= 5;
              }
              g.drawString(st, ix, iy);
              
         }
         // Restoring the clip and font keeps the rotation and strip from affecting the range text
         // drawn next.
         g.setClip(sh);
         g.setFont(f);
     }
     g.setColor(labelsColor);
     g.drawString("Z minimum " + minZ, r.x+5,r.y+36);
     g.drawString("Z maximum " + maxZ, r.x+5,r.y+48);
   }
   public static void pln(String s) { System.out.println(s);}

   /**
    * Read by draw3DRect, so it affects the flag3D bars and any direct call; the flat bars always
    * fill.
    */
   boolean transparentFill = false;
   public boolean getTransparent    ()    { return transparentFill;}
   public boolean isTransparent     ()    { return transparentFill;}
   public void    setTransparent    (boolean b) {transparentFill = b; repaint();}

   boolean flag3D = true;
   public boolean is3DBars    ()       {return flag3D;}
   public void    set3DBars   (boolean b) { flag3D = b; repaint();  }
   public boolean get3DBars ()                    {return flag3D;}

   /**
    * Only changes the vertical placement of the rotated column labels.
    */
   boolean header = false;
   public boolean isHeader()              { return header;}
   public boolean getHeader()             { return header;}
   public void    setHeader(boolean b)    { header = b;repaint();}


}
