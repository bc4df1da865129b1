/*
 * Draws a two-dimensional numeric array, held as int, float or double rows, on an AWT component in
 * one of three modes: line plots with one polyline per row, a color-mapped image, or a projected
 * 3D mesh. Callers pass the array and inclusive row and column bounds through setData, which
 * stores one source, clears the other two and calls recount to find the value range. paint reads
 * that shared range, the color table, the palette and the mode on every repaint. Bounds of -1 mean
 * no data, and paint then draws only the background and grid.
 */
package gov.velvetro.controls.applications.thinlet.IntArrayGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.RepaintManager;

public class IntGraphics extends Component
{
   private static final long serialVersionUID = 1L;
	
   public IntGraphics()
   {
       setBackground(Color.BLACK);
   }
	
   /**
    * Palette for PLOT mode; row r uses entry (r - rs) % 8, so the ninth row reuses the first
    * color.
    */
   private Color[] colors = { Color.WHITE, Color.BLUE, Color.GREEN, Color.YELLOW, Color.ORANGE,
           Color.RED, Color.GRAY, Color.MAGENTA
   };
   /**
    * Drawing area with its origin at 0,0; paint replaces it when the component size changes, so
    * the initial 640 by 350 only matters until the first paint.
    */
   private Rectangle rec = new Rectangle(640, 350);
	
   public synchronized void paint(Graphics g)
   {
	   Graphics2D g2d=(Graphics2D)g;	   
       // getBounds returns a new Rectangle, so zeroing its x and y below leaves the component's
       // position untouched.
       Rectangle r1 = getBounds();
       if(r1.width != rec.width || r1.height != rec.height)
       {
           rec = r1;
           rec.y = rec.x = 0;
           // Clearing the flag makes the recount call below rescan the data range.
           recounted = false;
       }
       //Background
       g2d.setColor(getBackground());
       // A 5 pixel margin is left on every side; all later coordinates start at 5.
       g2d.fillRect(5, 5, rec.width - 10, rec.height - 10);
       //Grid
       g2d.setColor(Color.DARK_GRAY);
       Stroke defaultStroke=g2d.getStroke();
       g2d.setStroke(new BasicStroke(2f));
       for(int i = 1; i < 4; i++)
       {
           // Splits the area into quarters with three horizontal and three vertical lines at 1/4,
           // 2/4 and 3/4 of the inner size.
           g2d.drawLine(5, 5 + (i * (rec.height - 10)) / 4, rec.width - 5, 5 + (i * (rec.height - 10)) / 4);
           g2d.drawLine(5 + (i * (rec.width - 10)) / 4, 5, 5 + (i * (rec.width - 10)) / 4, rec.height - 10);
       }
       g2d.setStroke(defaultStroke);
       recount();
		 
       // With no data source or a -1 bound, nothing is plotted over the grid.
       if((theData == null && theFloatData == null && theDoubleData == null) || rs < 0 || rf < 0 || cs < 0 || cf < 0)
           return;
       switch(mode)
       {
       case PLOT:
       {
           // Horizontal step per column, so column cs lands at x=5 and each further column kx
           // pixels to the right.
           float kx = (rec.width - 10f) / (cf - cs + 1);
           for(int r = rs; r <= rf; r++)
           {
               // Maps ymax to y=5 and ymin to the bottom margin; with ymax 50, ymin 0 and height
               // 350, ky is 6.8 and a value of 25 lands at y=175. When all values are equal ky is
               // 0 and the line runs along the top.
               float ky = ymax > ymin ? (rec.height - 10f) / (ymax - ymin) : 0f;
               GeneralPath gp = new GeneralPath();
               boolean first = true;
               for(int c = cs; c <= cf; c++)
               {
                   float x = 5f + kx * (c - cs);
                   // Reads from whichever array is set, in the order int, float, double; setData
                   // keeps only one non-null.
                   float y = 5f + ky * (ymax - (theData != null ? theData[r][c] : theFloatData != null ? theFloatData[r][c] : (float)theDoubleData[r][c]));
                   if(first)
                   {
                       gp.moveTo(x, y);
                       first=false;
                   }
                   else
                       gp.lineTo(x, y);
               }
               g2d.setColor(colors[(r - rs) % 8]);
               g2d.draw(gp);
           }
           break;
       }
       case IMAGE:
       {
           if(cmap == null)
               return;
           // Scales a value's offset from ymin to an index into cmap.
           float k = cmap.length / (ymax - ymin);
           // Rows become image x and columns image y, one pixel per cell.
           BufferedImage bi = new BufferedImage(rf - rs + 1, cf - cs + 1, BufferedImage.TYPE_INT_RGB);
           if(theData != null)
           {
               for(int r = rs; r <= rf; r++)
                   for(int c = cs; c <= cf; c++)
                   {
                       // Math.min caps the index: a value equal to ymax rounds to cmap.length,
                       // which is pulled back to the last entry.
                       bi.setRGB(r - rs, c - cs, cmap[Math.min(Math.round((theData[r][c] - ymin) * k), cmap.length - 1)].getRGB());
                   }
           }
           else if(theFloatData != null)
           {
               for(int r = rs; r <= rf; r++)
                   for(int c = cs; c <= cf; c++)
                   {
                       bi.setRGB(r - rs, c - cs, cmap[Math.min(Math.round((theFloatData[r][c] - ymin) * k), cmap.length - 1)].getRGB());
                   }
           }
           else if(theDoubleData != null)
           {
               for(int r = rs; r <= rf; r++)
                   for(int c = cs; c <= cf; c++)
                   {
                       bi.setRGB(r - rs, c - cs, cmap[Math.min(Math.round(((float)theDoubleData[r][c] - ymin) * k), cmap.length - 1)].getRGB());
                   }
           }// End image drawing
           // Stretches the whole image over the inner area between the 5 pixel margins.
           g2d.drawImage(bi, 5, 5, rec.width - 5, rec.height - 5, 0, 0, rf - rs + 1, cf - cs + 1, Color.BLACK, null);
           break;
       }
       //3d graph
       case MESH:
       {
           if(cmap == null)
               return;
           // Column, row and value are each normalized into 0..1 so the mesh fits a unit cube.
           float yscale = 1f / (rf - rs + 1);
           float xscale = 1f / (cf - cs + 1);
           float zscale = ymax > ymin ? 1f / (ymax - ymin) : 0f;
           // Projection at 30 degrees: a point (x, y, z) maps to screen x (x - y)*cos and screen
           // height z + sin*(x + y), so rows with larger r sit higher and further back.
           float cos = (float)(Math.cos(Math.PI / 6));
           float sin = (float)(Math.sin(Math.PI / 6));
           // kx fits the horizontal span -cos..cos into the inner width, and ky fits the vertical
           // span 0..1+2*sin into the inner height, centered at width/2 and measured up from the
           // bottom margin.
           float kx = (rec.width - 10) / (2f * cos);
           float ky = (rec.height - 10) / (1f + 2f * sin);
           float k = cmap.length / (ymax - ymin);
           // V is the top and B the base of the vertical edge at the far corner (1, 1); it is
           // drawn first so the surface painted afterwards covers it.
           int[] V = { rec.width / 2, rec.height - 5 - (int)(ky * (1f + 2f * sin)) };
           int[] B = { V[0], rec.height - 5 - (int)(ky * 2f * sin) };
           g2d.setColor(Color.WHITE);
           g2d.drawLine(B[0], B[1], V[0], V[1]);
           //Filled surface, back rows first
           for(int r = rf; r >= rs; r--)
           {
               // Previous column's top and base points; the first column only seeds them, so each
               // row yields one quad fewer than it has columns.
               int[] oldV = null;
               int[] oldB = null;
               for(int c = cs; c <= cf; c++)
               {
                   // Float data is checked first here, then int, then double.
                   float data = theFloatData != null ? theFloatData[r][c] : (theData != null ? ((float)theData[r][c]) : (float)theDoubleData[r][c]);
                   float[] vec = { xscale * (c - cs), yscale * (r - rs), zscale * (data - ymin) };
                   float[] vecP = { (vec[0] - vec[1]) * cos, vec[2] + sin * (vec[0] + vec[1]) };
                   // The base point drops the height, giving where the cell sits on the floor
                   // plane.
                   float[] baseP = { vecP[0], vecP[1] - vec[2] };
                   int[] V1 = { rec.width / 2 + (int)(vecP[0] * kx), rec.height - 5 - (int)(vecP[1] * ky) };
                   int[] B1 = { V1[0], rec.height - 5 - (int)(baseP[1] * ky) };
                   Color col = cmap[Math.min(Math.round((data - ymin) * k), cmap.length - 1)];
                   if(oldV!=null)
                   {
	                   g2d.setColor(col);
	                   // Quad from the previous column's base and top to this column's top and
	                   // base, colored by this cell's value; painting back rows first lets nearer
	                   // rows cover them.
	                   g2d.fillPolygon(new int[]{oldB[0],oldV[0],V1[0],B1[0]},new int[]{oldB[1],oldV[1],V1[1],B1[1]}, 4);
                   }
                   oldB = B1;
                   oldV = V1;
               }
           }
           //Drawing grid
           int kr;
           kr = 0;
           g2d.setColor(Color.WHITE);
           for(int r = rs; r <= rf; r++, kr++)
           {
               int[] oldV = null;
               int[] oldB = null;
               // Draws a row line once more than a fifth of the depth has passed since the last
               // drawn one, plus the first and last rows; with 20 rows yscale is 0.05, so rows rs,
               // rs+5, rs+10, rs+15 and rs+19 are drawn.
               boolean flag=(kr*yscale>0.2) || r==rs || r==rf;
               if(flag)
               {
                   for(int c = cs; c <= cf; c++)
                   {
                       float data = theFloatData != null ? theFloatData[r][c] : (theData != null ? ((float)theData[r][c]) : (float)theDoubleData[r][c]);
                       float[] vec = { xscale * (c - cs), yscale * (r - rs), zscale * (data - ymin) };
                       float[] vecP = { (vec[0] - vec[1]) * cos, vec[2] + sin * (vec[0] + vec[1]) };
                       float[] baseP = { vecP[0], vecP[1] - vec[2] };
                       int[] V1 = { rec.width / 2 + (int)(vecP[0] * kx), rec.height - 5 - (int)(vecP[1] * ky) };
                       int[] B1 = { V1[0], rec.height - 5 - (int)(baseP[1] * ky) };
                       // The first point of each line draws the vertical edge from the floor up to
                       // the surface instead of a segment.
                       if(oldV != null)
                           g2d.drawLine(oldV[0], oldV[1], V1[0], V1[1]);
                       else
                           g2d.drawLine(B1[0], B1[1], V1[0], V1[1]);
                       oldB = B1;
                       oldV = V1;
                   }
               }
               // Reset before the loop's kr++, so the count restarts at 1 on the next row.
               if(flag)
                   kr = 0;
           }
           kr = 0;
           for(int c = cs; c <= cf; c++, kr++)
           {
               int[] oldV = null;
               int[] oldB = null;
               // Same spacing rule along columns, using xscale.
               boolean flag=(kr*xscale>0.2) || c==cs || c==cf;
               if(flag)
               {
                   for(int r = rs; r <= rf; r++)
                   {
                       float data = theFloatData != null ? theFloatData[r][c] : (theData != null ? ((float)theData[r][c]) : (float)theDoubleData[r][c]);
                       float[] vec = { xscale * (c - cs), yscale * (r - rs), zscale * (data - ymin) };
                       float[] vecP = { (vec[0] - vec[1]) * cos, vec[2] + sin * (vec[0] + vec[1]) };
                       float[] baseP = { vecP[0], vecP[1] - vec[2] };
                       int[] V1 = { rec.width / 2 + (int)(vecP[0] * kx), rec.height - 5 - (int)(vecP[1] * ky) };
                       int[] B1 = { V1[0], rec.height - 5 - (int)(baseP[1] * ky) };
                       if(oldV != null)
                           g2d.drawLine(oldV[0], oldV[1], V1[0], V1[1]);
                       else
                           g2d.drawLine(B1[0], B1[1], V1[0], V1[1]);
                       oldB = B1;
                       oldV = V1;
                   }
               }
               if(flag)
                   kr = 0;
           }
           //Base axes
           int[] V1 = { rec.width / 2 - (int)(cos * kx), rec.height - 5 - (int)(sin * ky) };
           int[] B1 = { rec.width / 2, rec.height - 5 };
           g2d.setColor(Color.WHITE);
           g2d.drawLine(B1[0], B1[1], V1[0], V1[1]);
           V1 = new int[] {
                   rec.width / 2 + (int)(cos * kx), rec.height - 5 - (int)(sin * ky)
           };
           g2d.drawLine(B1[0], B1[1], V1[0], V1[1]);
           break;
       }
       }
   }
// End Paint
	
   private int[][] theData = null;
   /**
    * After a setData call only one of the three arrays is non-null; paint and recount test which
    * one.
    */
   private float[][] theFloatData = null;
   private double[][] theDoubleData = null;
   /**
    * Inclusive row and column bounds into the array; -1 marks no data and stops both paint and
    * recount.
    */
   private int rs = -1, rf = -1;
   private int cs = -1, cf = -1;
   /**
    * While true, recount keeps the current ymin and ymax; setData and a size change in paint clear
    * it.
    */
   public boolean recounted = false;
   /**
    * Data range after outward rounding, shared by the scaling of every mode.
    */
   private float ymin, ymax;
   public final static int PLOT = 0, IMAGE = 1, MESH = 2; 
	   
	   
   /**
    * Resets the bounds to -1 and drops every array, so paint shows only background and grid until
    * setData is called again.
    */
   public void clear()
   {
       rs = rf = cs = cf = -1;
       theData = null;
       theFloatData = null;
       theDoubleData = null;
   }
	
   public void setData(int[][] nd, int nrs, int nrf, int ncs, int ncf)
   {
       // Compares the array by reference, so new contents in the same array with the same bounds
       // keep the old range.
       if(nd != theData || nrs != rs || nrf != rf || ncs != cs || ncf != cf)
       {
           theData = nd;
           rs = nrs;
           rf = nrf;
           cs = ncs;
           cf = ncf;
           recounted = false;
           theFloatData = null;
           theDoubleData = null;
           recount();
       }
   }
	
   public void setData(float[][] nd, int nrs, int nrf, int ncs, int ncf)
   {
       if(nd != theFloatData || nrs != rs || nrf != rf || ncs != cs || ncf != cf)
       {
           theFloatData = nd;
           rs = nrs;
           rf = nrf;
           cs = ncs;
           cf = ncf;
           recounted = false;
           theData = null;
           theDoubleData = null;
           recount();
       }
   }
   public void setData(double[][] nd, int nrs, int nrf, int ncs, int ncf)
   {
       if(nd != theDoubleData || nrs != rs || nrf != rf || ncs != cs || ncf != cf)
       {
           theDoubleData = nd;
           rs = nrs;
           rf = nrf;
           cs = ncs;
           cf = ncf;
           recounted = false;
           theData = null;
           theFloatData = null;
           recount();
       }
   }
	
   public final void recount()
   {
       if((theData == null && theFloatData == null && theDoubleData == null) || rs < 0 || rf < 0 || cs < 0 || cf < 0)
           return;
       if(recounted)
           return;
       // Starts at the infinities so the first cell sets both ends.
       ymin = Float.POSITIVE_INFINITY;
       ymax = Float.NEGATIVE_INFINITY;
       if(theData != null)
       {
           for(int r = rs; r <= rf; r++)
               for(int c = cs; c <= cf; c++)
               {
                   if(ymin > theData[r][c])
                       ymin = theData[r][c];
                   if(ymax < theData[r][c])
                       ymax = theData[r][c];
               }
       }
       else if(theFloatData != null)
       {
           for(int r = rs; r <= rf; r++)
               for(int c = cs; c <= cf; c++)
               {
                   if(ymin > theFloatData[r][c])
                       ymin = theFloatData[r][c];
                   if(ymax < theFloatData[r][c])
                       ymax = theFloatData[r][c];
               }
       }
       else if(theDoubleData != null)
       {
           for(int r = rs; r <= rf; r++)
               for(int c = cs; c <= cf; c++)
               {
                   // Comparisons run in double; only the stored ends are narrowed to float.
                   if(ymin > theDoubleData[r][c])
                       ymin = (float)theDoubleData[r][c];
                   if(ymax < theDoubleData[r][c])
                       ymax = (float)theDoubleData[r][c];
               }
       }
       // Round the range outward to the nearest power of ten
       float delta = ymax - ymin;
       // Skipped when all cells are equal, which leaves ymin equal to ymax, or when the range is
       // not finite.
       if(delta > Float.MIN_VALUE && !Float.isInfinite(delta) && !Float.isNaN(delta))
       {
           float k = 1;
           // k becomes the power of ten just below delta: delta 44 divides once to 4.4 with k 10,
           // so ymin 3 and ymax 47 round to 0 and 50; delta 0.023 multiplies once to 0.23 with k
           // 0.1.
           if(delta < 1)
           {
               while(delta * 10 < 1)
               {
                   delta *= 10;
                   k /= 10;
               }
           }
           else
           {
               while(delta / 10 > 1)
               {
                   delta /= 10;
                   k *= 10;
               }
           }
           // Floor and ceil widen the range to whole multiples of k, so every cell stays within
           // it.
           ymin = (float)Math.floor(ymin / k) * k;
           ymax = (float)Math.ceil(ymax / k) * k;
       }
   }
	
   public float getYMax()
   {
       return ymax;
   }
	
   public float getYMin()
   {
       return ymin;
   }
	
   public int getXMin()
   {
       return cs;
   }
	
   public int getXMax()
   {
       return cf;
   }
	
   public void print(Graphics g)
   {
       // Turns off double buffering in the current Swing RepaintManager while painting to the
       // print graphics, then turns it on again whatever its earlier state was.
       disableDoubleBuffering();
       paint(g);
       enableDoubleBuffering();
   }
	
   public void disableDoubleBuffering()
   {
       RepaintManager currentManager = RepaintManager.currentManager(this);
       currentManager.setDoubleBufferingEnabled(false);
   }
	
   public void enableDoubleBuffering()
   {
       RepaintManager currentManager = RepaintManager.currentManager(this);
       currentManager.setDoubleBufferingEnabled(true);
   }
   /**
    * Color table for IMAGE and MESH; without one those modes draw nothing beyond the grid.
    */
   private Color[] cmap = null;
   private int mode = PLOT;
	
   /**
    * Takes PLOT, IMAGE or MESH; any other value matches no case and only the background and grid
    * are drawn.
    */
   public void setMode(int nm)
   {
       mode = nm;
   }
	
   public int getMode()
   {
       return mode;
   }
   public void setCMap(Color[] cm)
   {
       cmap = cm;
   }
	
   /**
    * Replaces the PLOT palette, which is read on the next paint.
    */
   public void setColors(Color[] c)
   {
       colors = c;
   }
}
