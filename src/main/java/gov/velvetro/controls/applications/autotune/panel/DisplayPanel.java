package gov.velvetro.controls.applications.autotune.panel;

import gov.velvetro.controls.applications.autotune.ControlFileServletListener;
import gov.velvetro.controls.applications.autotune.MessageServletEvent;
import gov.velvetro.controls.applications.autotune.ReadingData;
import gov.velvetro.controls.applications.autotune.ReadingDataServletListener;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <p>
 * DisplayPanel displays an error chart.  The display area of the error chart is composed of
 * an inner region and an outer region.  The inner region is the logical representation of the
 * chart, and the outer region represents the region into which features can partially overflow.
 * The size of the outer region is set as <code>overflowWidth</code>.<br>
 */
@SuppressWarnings("serial")
public class DisplayPanel extends JPanel
{

  /**
   * The grid is built from the default limits here, so getGridLocations and getGridFormat return
   * arrays as soon as the panel exists.
   */
  static final long serialVersionUID = -3219267824632801734L;
  
  private static final Color YELLOW = new Color(255, 240, 0);
  public static final Dimension MINIMUM_SIZE = new Dimension (10,10);
  public static final Dimension PREFERRED_SIZE = new Dimension (500, 200);
  public static final int DEFAULT_MAX = 100;
  public static final int DEFAULT_MIN = -100;// initial vertical scaling

  /**This property is used as the key in propertyChangeListener pair (value of new upperlimit)*/
  public final static String UpperLimitProperty = "upperLimitProperty ";
  /**This property is used as the key in propertyChangeListener pair (value of new lowerlimit)*/
  public final static String LowerLimitProperty = "lowerLimitProperty ";
  
  /**Width (in pixels) of the outer region available for overflowing features*/
  protected static final int overflowWidth = Integer.getInteger("autotune.DisplayPanel.overflowWidth", 10);
  /**Width (in pixels) of lines used to plot errors*/
  private static final float lineWidth = Float.parseFloat(System.getProperty("autotune.DisplayPanel.lineWidth", "2"));

  /**Vertical scaling limits in world units*/
  private double upperLimit = DEFAULT_MAX;
  private double lowerLimit = DEFAULT_MIN;

  /**Orientation of the readings plotted by this panel*/
  protected final Orientation orient;
  
  /**<p> This should ONLY be set from within the update method of this class.*/
  protected ReadingData readingData = null;
      
  /**<p> Restrict gridLabelFormat and gridLocations access to this class.  Provide Getters. */
  private double[] gridLocations = null;
  private String gridLabelFormat = null;

  /**Create the panel and listen to the servlet for reading data and control file updates
   * @param servlet <code>Servlet</code> delivering the updates
   * @param orient <code>Orientation</code> of the readings to plot*/
  public DisplayPanel (Servlet servlet, Orientation orient)
  {
    this.orient = orient;
    setMinimumSize (MINIMUM_SIZE);
    setPreferredSize (PREFERRED_SIZE);
    generateGrid (lowerLimit, upperLimit);
    setBorder (BorderFactory.createLineBorder(Color.BLACK));
    // Both listeners route into update, which decides whether a message is ignored.
    servlet.addServletListener (new ReadingDataServletListener()
    {
      @Override
      public void servletReceiveUpdate (MessageServletEvent event)
      {
        DisplayPanel.this.update (event);
      }
    });
    servlet.addServletListener (new ControlFileServletListener()
    {
      @Override
      public void servletReceiveUpdate (MessageServletEvent event)
      {
        DisplayPanel.this.update (event);
      }
    });
  }
  
  // getters -- for  HoriAxis and VertAxis to use
  
  /** @return <code>double[]</code> from previously generated grid*/
  public double[] getGridLocations() { return (gridLocations); }

  /** return a <code>String</code> from previously generated grid*/
  public String getGridFormat() { return (gridLabelFormat); }

  /**Transform y world units value into screen pixels value on ordinate (y) axis
   * 
   * @param y double in world coordinates (no margins)
   * @param h int for panel height to be mapped (for export to Getters)
   * @return double for screen coordinates (pixels)*/
  public double worldToY (double y, int h)
  {
    Insets insets = getInsets();
    int top = insets.top;
    int bottom = insets.bottom;

    // Screen y grows downward, so the world value is measured up from the bottom of the inner
    // region. With insets 1, overflowWidth 10 and h 200, the inner height is 178, lowerLimit maps
    // to 189 and upperLimit maps to 11.
    return (h - (bottom + overflowWidth + (y - lowerLimit) / (upperLimit - lowerLimit) *  (h - (top + bottom + 2 * overflowWidth))));
  }

  /** Transform a screen ordinate (pixels) to a value in the range [lowerLimit - upperLimit] 
   * @param y double ordinal value (pixels) in screen coordinates
   * @return world coordinate value (double)*/
  protected double yToWorld (double y)
  {
    Insets insets = getInsets();
    int top = insets.top;
    int bottom = insets.bottom;
    int h = getHeight();

    // This is the inverse of worldToY at the current height. With the numbers above, a pixel y of
    // 100 gives the middle of the limits.
    return (lowerLimit + (upperLimit - lowerLimit) * (h - y - (bottom + overflowWidth)) / (h - (top + bottom + 2 * overflowWidth)));
  }

  /**Transform world y value into screen pixels value on ordinate (y) axis
   * @param y <code>double</code> in world units
   * @return <code>double</code> in screen pixels*/
  protected double worldToY (double y)
  {
    return worldToY (y, getHeight());  
  }
     
  /**Transform world x value (= bpm index because uniformly distributed) onto abscissa
   * @param i <code>int</code> of bpm index
   * @return <code>double</code> in screen pixels*/
  protected double worldToX (int i)
  {
    Insets insets = getInsets();
    int w = getWidth() - (insets.left + insets.right + 2 * overflowWidth);
    int bpmCt = readingData.getBpmCt(orient);
    
    // Each BPM sits at the centre of its own slot of width w / bpmCt. The products are divided
    // last so rounding does not build up: with w 400 and four BPMs, the centres are 50, 150, 250
    // and 350 pixels past the inner left edge. This needs readingData and a non-zero BPM count, or
    // the integer division throws.
    return (insets.left + overflowWidth + w / (2 * bpmCt) + i * w / bpmCt);
  }

  /**
   * Picks the color for the segment between readings i1 and i2. A bad auxiliary value or low
   * intensity at either end wins over an out-of-tolerance end, which wins over green.
   */
  private Color getColor(int i1, int i2)
  {
      if (readingData.isAuxValueBad ())
        return (YELLOW);
      if (readingData.getIntensityLow(orient, i1))
        return (YELLOW);
      if (readingData.getIntensityLow(orient, i2))
        return (YELLOW);
      if (readingData.getBpmOutOfTolerances(orient, i1))
        return (Color.RED);
      if (readingData.getBpmOutOfTolerances(orient, i2))
        return (Color.RED);
      
      return (Color.GREEN);
  }

  /**Pick screen color to represent the single reading (BPM 0)*/
private Color getColor()
  {
    if (readingData.isAuxValueBad ())
      return (YELLOW);
    if (readingData.getIntensityLow(orient, 0))
      return (YELLOW);
    if (readingData.getBpmOutOfTolerances(orient, 0))
      return (Color.RED);
    
    return (Color.GREEN);
  }

  /**Draw a line segment on the errorplot's Graphic2D g<br>
   * At the end points (in screen coordinates), if the Y-axis (error) values exceed the
   * height of the plot, draw the line accordingly.
   * @param g <code>Graphics2D</code>
   * @param x1 <code>double</code> screen horizontal position of first end (pixels)
   * @param y1 <code>double</code> screen vertical position of first end (pixels)
   * @param x2 <code>double</code> screen horizontal position of second end (pixels)
   * @param y2 <code>double</code> screen vertical position of second end (pixels)
   **/
  private void plotLine(Graphics2D g, double x1, double y1, double x2, double y2)
  {
    
    // After this swap y1 is never below y2 on screen, so only y1 can cross the top edge and only
    // y2 the bottom edge.
    if (y1 > y2) // Make sure y1 is the upper end on screen
    {
      plotLine(g, x2, y2, x1, y1);
      return;
    }
    
    Insets insets = getInsets();
    int top = insets.top + overflowWidth;
    int bottom = getHeight() - insets.bottom - overflowWidth - 1;
    
    if (y1 < top) // clip the lower y value (y1)
    {
      // xx is where the segment meets the top edge. Limiting it to x2 keeps it on the segment when
      // both ends lie above the edge.
      double xx = x1 + (x2 - x1) * (top - y1) / (y2 - y1);
      double xe;
      if (x2 > x1)
        xe = Math.min(x2, xx);
      else
        xe = Math.max(x2, xx);
      // The off-scale part is drawn as a horizontal bar as thick as the outer region and centred
      // in it. The rest of the segment then starts from that bar.
      y1 = top - overflowWidth / 2.0f;
      g.setStroke (new BasicStroke(overflowWidth));
      g.draw (new Line2D.Double(x1, y1, xe, y1));
      x1 = xe;
    }
    if (y2 > bottom) // Clip the higher y value (y2)
    {
      double xx = x2 - (x2 - x1) * (y2 - bottom) / (y2 - y1);
      double xe;
      if (x2 > x1)
        xe = Math.max(x1, xx);
      else
        xe = Math.min(x1, xx);
      // bottom is the last pixel row of the inner region, hence the extra pixel to centre the bar
      // in the lower outer region.
      y2 = bottom + overflowWidth / 2.0f + 1;
      g.setStroke (new BasicStroke(overflowWidth));
      g.draw (new Line2D.Double(xe, y2, x2, y2));
      x2 = xe;
    }
    
    // When the whole segment went into the outer region, the two ends now meet and no inner line
    // is drawn.
    if (x1 != x2)
    {
      g.setStroke(new BasicStroke(lineWidth));
      g.draw (new Line2D.Double(x1, y1, x2, y2));
    }
  }


  @Override
  protected void paintComponent (Graphics g)
  {
    // Drawing goes to a copy so the strokes and paints set below do not carry over to the caller's
    // Graphics. The steps run in this order because each one paints over the ones before it.
    Graphics2D g2d = (Graphics2D) g.create();
    
    drawBackground (g2d);
    drawGrid (g2d);
    drawTicks (g2d);
    plotPoints (g2d);
  }

  private void drawBackground (Graphics2D g)
  {
    Insets insets = getInsets();
    Rectangle2D.Double rect = new Rectangle2D.Double();
    rect.setRect(insets.left,
      insets.top,
      getWidth() - (insets.left + insets.right),
      getHeight() - (insets.top + insets.bottom));
    g.setPaint(Color.WHITE);
    g.fill(rect);
    // The whole area was filled white; the inner region is now filled black on top, leaving a
    // white band overflowWidth wide as the outer region.
    rect.x += overflowWidth;
    rect.y += overflowWidth;
    rect.width -= 2 * overflowWidth;
    rect.height -= 2 * overflowWidth;
    g.setPaint(Color.BLACK);
    g.fill(rect);
  }

  private boolean yDisplayable(double y)
  {
    Insets insets = getInsets();

    // Uses the same inner bounds as the clipping in plotLine, with both edge rows included.
    return !(y < insets.top + overflowWidth || y > getHeight() - insets.bottom - overflowWidth - 1);

  }


  /**Compute grid spacing for a value.   Invoked by generateGrid.
   * @param value <code>double</code> half of the displayed range
   * @param ranges <code>double[]</code> significand thresholds
   * @param spacings <code>double[]</code> spacing per threshold interval   */
  private static double spacing(double value,
      double[] ranges,
      double[] spacings)
  {
      // The significand lies in [1, 10), and the first threshold above it picks the spacing. Past
      // the last threshold i equals ranges.length, so spacings must hold one more entry than
      // ranges.
      double spacing = significand(value);
      int i;
      for (i = 0; i < ranges.length; i++)
      {
          if (spacing < ranges[i])
              break;
      }
      return (spacings[i] * Math.pow(10.0, exponent(value)));
  }

  private void generateGrid(double y0, double y1)
  {
      // With the default limits, half the range is 100; its significand 1.0 is below 1.1, so the
      // spacing is 0.1 * 10^2 = 10. The limits must differ, since a zero range has no finite
      // exponent.
      double spacing = spacing(((y1 - y0) / 2.0), new double[] { 1.1D, 2.2D, 2.75D, 5.5D },
              new double[] { 0.10000000000000001D, 0.20000000000000001D, 0.25D, 0.5D, 1.0D });
      // Grid lines may lie up to a quarter spacing outside the limits; lines outside the inner
      // region are skipped when drawn.
      double opt = spacing / 4D;
      DoubleList fixed = new DoubleList();
      // Zero is added only here. The next loop starts at +1 spacing and the one after at -1
      // spacing, so no value is added twice; the defaults give 0, ±10 … ±100.
      if (y0 <= 0.0D && y1 >= 0.0D)
          fixed.add(0.0D);
      double a0 = Math.max(Math.ceil((y0 - opt) / spacing), 1.0D);
      for (double a = a0 * spacing; a <= y1 + opt; a += spacing)
          fixed.add(a);

      a0 = Math.min(Math.floor((y1 + opt) / spacing), -1D);
      for (double a = a0 * spacing; a >= y0 - opt; a -= spacing)
          fixed.add(a);

      // Positive and negative values were added in opposite directions, so this step sorts them.
      gridLocations = fixed.toArray();
      // One decimal place is added per decimal in the spacing, e.g. 0.25 gives "0.00" and 10 gives
      // "0".
      gridLabelFormat = "0";
      int precision = precision(spacing, 6);
      for (int i = 0; i < precision; i++)
          gridLabelFormat = gridLabelFormat + (i == 0 ? ".0" : "0");

  }
 
  /**Draw horizontal and vertical grid lines to be used when plotting reported errors.
   * @param g <code>Graphics2D</code>*/
  private void drawGrid(Graphics2D g)
  {
      Line2D.Double line = new Line2D.Double();
      Insets insets = getInsets();
      // The field is read once so the loop uses one array even if generateGrid replaces it.
      double gridLocations[] = this.gridLocations;
 
      g.setPaint(Color.DARK_GRAY);
 
      // horizontal grid lines
      line.x1 = insets.left + overflowWidth;
      line.x2 = getWidth() - insets.right - overflowWidth - 1;
      for (double gridLocation : gridLocations)
      {
        line.y1 = line.y2 = worldToY(gridLocation);
        if (yDisplayable (line.y1))
          g.draw (line);
      }
      
      line.y1 = insets.top + overflowWidth;
      line.y2 = getHeight() - insets.bottom - overflowWidth - 1;
      // Vertical lines are drawn, one per BPM, only once reading data has arrived.
      if (readingData != null)
      {
        int bpmCt = readingData.getBpmCt(orient);
        
        for (int i = 0; i < bpmCt; i++)
        {
          line.x1 = line.x2 = worldToX (i);
          g.draw (line);
        }
      }

      // zero line
      g.setPaint(Color.WHITE);
      // Drawn after the grid so it covers the gray line at zero.
      line.x1 = insets.left + overflowWidth;
      line.x2 = getWidth() - insets.right - overflowWidth - 1;
      line.y1 = line.y2 = worldToY(0);
      if (yDisplayable (line.y1))
        g.draw (line);
  }


  private void drawTicks(Graphics2D g)
  {
    if (readingData == null)
      return;
    
    Line2D.Double line = new Line2D.Double();
 
    g.setPaint(Color.WHITE);
    int bpmCt = readingData.getBpmCt(orient);
    for (int i = 0; i < bpmCt; i++)
    {
      double v = readingData.getBpmNominals(orient, i);
      double tol = readingData.getBpmTolerances(orient, i);
      double centralTol = readingData.getBpmInnerTols(orient, i);
      
      // Each tick is 6 pixels wide and centred on the BPM's column. The ticks are not limited to
      // the inner region.
      line.x1 = line.x2 = worldToX (i);
      line.x1 -= 3;
      line.x2 += 3;
      
      // 0 (main) tick
      line.y1 = line.y2 = worldToY (v);
      g.draw (line);

      // tolerance ticks (+ & -)
      line.y1 = line.y2 = worldToY(v + tol);
      g.draw (line);
      line.y1 = line.y2 = worldToY (v - tol);
      g.draw (line);

      // mini ticks (next to 0 (main) tick)
      line.y1 = line.y2 = worldToY (v + centralTol);
      g.draw (line);
      line.y1 = line.y2 = worldToY (v - centralTol);
      g.draw (line);
    }
  }


  /**Superimpose sequential error readings<br>
   * Readings are drawn in colors indicating their state (e.g., intensity too low,
   * out of tolerance).*/
  private void plotPoints (Graphics2D g)
  {
    Insets insets = getInsets();
    
    // With no data, a read error or no BPMs, a red diagonal crosses the inner region instead.
    // Returning here also keeps worldToX from dividing by a zero BPM count.
    if (readingData == null || readingData.isReadError() || readingData.getBpmCt(orient) == 0)
    {
      g.setPaint(Color.RED);
      g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.draw (new Line2D.Double (insets.left + overflowWidth,
                                 getHeight() - insets.bottom - overflowWidth - 1,
                                 getWidth() - insets.right - overflowWidth - 1,
                                 insets.top + overflowWidth));
      return;
    }
    
    // A single reading has no neighbour to join, so it is shown as a disk.
    if (readingData.getBpmCt(orient) == 1)
    {
      plotDisk (g, getColor(),  0, readingData.getBpmReadings(orient,  0));
    }
    else
    {
      int bpmCt = readingData.getBpmCt(orient);
      // Each reading without errors is joined to the nearest earlier reading without errors.
      // Readings with errors are bridged over rather than breaking the line.
      for (int i = 1; i < bpmCt; i++)
      {
        // Only readings without errors are connected
        if (readingData.getBpmErrors (orient, i) == null)
        {
          for (int j = i - 1; j >= 0; j--)
          {
            if (readingData.getBpmErrors (orient, j) == null)
            {
              g.setPaint (getColor (i, j));
              plotLine (g,
                        worldToX (j),
                        worldToY (readingData.getBpmReadings(orient, j)),
                        worldToX (i),
                        worldToY (readingData.getBpmReadings(orient, i)));
              
              // Mark out-of-spec readings
              if (readingData.getBpmOoSs(orient, j))
                plotDisk(g, YELLOW, j, readingData.getBpmReadings(orient, j));
              
              // The last reading is never the left end of a segment, so mark it here
              if (i == bpmCt - 1 && readingData.getBpmOoSs(orient, i))
                plotDisk(g, YELLOW, i, readingData.getBpmReadings(orient,i));
              
              // Only the nearest earlier good reading is joined.
              break;
            }
          }
        }
      }
    }
    
    // Drawn last so the yellow diagonal lies over the plotted readings.
    if (readingData.isAuxValueBad () || readingData.isIntensityLow())
    {
      g.setPaint(YELLOW);
      g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.draw (new Line2D.Double(insets.left + overflowWidth,
                                getHeight() - insets.bottom - overflowWidth - 1,
                                getWidth() - insets.right - overflowWidth - 1,
                                insets.top + overflowWidth));
    }
  }


  /** Plot error with circle
   * @param g 2Dgraphics panel for drawing
   * @param color <code>Color</code> for displayable object
   * @param i <code>int</code> index of reading
   * @param val <code>double</code> for reading  */
  private void plotDisk(Graphics2D g, Color color, int i, double val)
  {
    Insets insets = getInsets();
    
    g.setPaint(color);
    // The disk is 8 pixels across and centred on the reading. Its vertical centre is clamped into
    // the inner region, so off-scale readings still show at the edge.
    g.fillOval((int) worldToX(i) - 4,
      Math.min(Math.max((int) worldToY(val), insets.top + overflowWidth), getHeight() - insets.bottom - overflowWidth - 1) - 4,
      8,
      8);
  }
  

  /* setters */
  
  /**Vertical display maximum set by user
   * @param upperLimit <code>double</code> for new vertical maximum (greater than lowerLimit)
   */
  public void setUpperLimit (double upperLimit)
  {
    // Keeping upper above lower keeps the divisors in worldToY and yToWorld non-zero and the grid
    // range positive.
    if (upperLimit <= lowerLimit)
    {
      throw (new IllegalArgumentException ("Upper limit cannot be <= lower limit: " + upperLimit));
    }
    
    double oldUpperLimit = this.upperLimit;
    
    this.upperLimit = upperLimit;
    // The grid is rebuilt before the event fires, so listeners calling getGridLocations get the
    // new grid.
    generateGrid (lowerLimit, upperLimit);
    firePropertyChange(UpperLimitProperty, oldUpperLimit, upperLimit);
    
    repaint();
  }

  /**Vertical display minimum set by user
   * @param lowerLimit <code>double</code> for new vertical minimum (lower than upperLimit)
   */
  public void setLowerLimit (double lowerLimit)
  {
    if (lowerLimit >= upperLimit)
    {
      throw (new IllegalArgumentException ("Lower limit cannot be >= upper limit: " + lowerLimit));
    }
    
    double oldLowerLimit = this.lowerLimit;
    
    this.lowerLimit = lowerLimit;
    generateGrid (lowerLimit, upperLimit);
    firePropertyChange(LowerLimitProperty, oldLowerLimit, lowerLimit);
    
    repaint();
  }
  

  /*Getters*/
  
  /** @return <code>double</code> for current upper limit (maximum error reading displayable)*/
  public double getUpperLimit() { return (upperLimit); }
  
  /** @return <code>double</code> for current lower limit (minimum error reading displayable)*/
  public double getLowerLimit() { return (lowerLimit); }
  
  /**Take the reading data from a servlet message and repaint.
   * @param m <code>MessageServletEvent</code>*/
  private void update(MessageServletEvent m) {
      // A message is ignored only when it carries no reading and names the control file already
      // shown; before any data curID is 0. A new control file without a reading clears
      // readingData, so the red diagonal shows until data arrives.
      int newID = m.getControlFile().getFileId();
      int curID = readingData == null ? 0 : readingData.getFileId();
      if (m.getReadingData() == null && newID == curID)
          return;// no new data and same control file, so ignore message
      readingData = m.getReadingData();
      repaint();
  }


  /**Decimal exponent of a value
   * @param value double
   * @return int
   */
  private static int exponent (double value)
  {
    // Returns the floor of log10 of the magnitude, e.g. 250 gives 2 and 0.25 gives -1. Zero gives
    // Integer.MIN_VALUE, since its logarithm is negative infinity.
    return ((int) Math.floor (Math.log (Math.abs (value)) / log10));
  }
  /**
   * This is not a constant expression, so it is set in textual order during class initialization.
   * A static initializer above this line that calls exponent would see 0.0.
   */
  private static final double log10 = Math.log (10.0);

  /**Decimal significand of a value
   * @param value double
   * @return double
   */
  private static double significand (double value)
  {
    // Scales the value into [1, 10), e.g. 250 becomes 2.5.
    return (value / Math.pow (10.0, DisplayPanel.exponent(value)));
  }


  /**Number of decimal places in the fractional part of a value
   * @param value double
   * @return int
   */
  private static int precision (double value)
  {
    // Shifts the fraction one decimal left per pass until nothing remains, e.g. 0.25 gives 0.5 and
    // then 0, so the count is 2. Whole numbers give 0.
    double abs = Math.abs (value);
    double fp = abs - Math.floor (abs);
    int count = 0;
    
    while (fp != 0.0)
    {
      fp = fp * 10;
      fp = fp - Math.floor (fp);
      count++;
    }
    return (count);
  }


  /**Number of decimal places of a value truncated to at most max places
   * @param value double
   * @param max int
   * @return int
   */
  private static int precision (double value, int max)
  {
    double m = Math.pow (10.0, max);
    // Truncates to at most max decimals before counting, e.g. with max 6, 0.1234567 becomes
    // 0.123456.
    double v = Math.floor (Math.abs(value) * m) / m;
    return (DisplayPanel.precision (v));
  }




  /**
   * <p>A List of Doubles to which sort can be applied</p>
   *
   */
  private static class DoubleList
  {
    /**
     * Values are kept in insertion order and sorted only in toArray.
     */
    final List<Double> list = new LinkedList<>();
  
    /**Default constructor*/
    public DoubleList() { }
 
    /**@param v double to be added*/
    public void add (double v)
    {
      list.add (Double.valueOf(v));
    }
 
    /**Return a double array of sorted (in increasing order) Doubles
     * @return double[] which is fixed array (ascending order)*/
    public double[] toArray() {
        Double da[] = list.toArray(new Double[0]);
        Arrays.sort(da);
        double d[] = new double[da.length];
        for (int i = 0; i < d.length; i++)
            d[i] = da[i].doubleValue();

        return (d);
    }
  }
 }
