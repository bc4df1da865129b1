/*
 * Swing panel that shows an offscreen image drawn into by registered plot listeners. When painted,
 * it overlays a border, grid lines and each listener's bead. Once the panel is added to a
 * displayable hierarchy, a Swing timer wakes a daemon thread every timer interval. Holding the
 * panel's lock, that thread asks listeners for new points, blanks and redraws merged intervals in
 * sweep mode, draws incremental points, and repaints only the touched area. Resizing, border
 * changes and background changes rebuild or blank the image and ask listeners to redraw
 * everything. These also run under the panel lock, so a draw cycle never overlaps an image swap.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

public class PlotPanel
       extends	JPanel
{
  static final   long             serialVersionUID = -7968681937262963594L;

  private final  EventListenerList	listenerList = new EventListenerList();
  /**
   * Wakeup period in milliseconds; the default of 166 gives about six draw cycles per second.
   */
  private	 int	timerInterval = 1000/6;
  /**
   * Margin in pixels inside the image edge; the border and grid lines are inset by it, and
   * listeners receive it through rescale.
   */
  private	 int	overflowWidth = 4;
  private	 boolean	sweep = false;
  /**
   * Padding in pixels around sweep intervals and incremental redraw rectangles; listener applies
   * multiples of it.
   */
  private	 double			redrawDelta = 10;
  /**
   * Grid positions as fractions of the plot area; only values strictly between 0 and 1 are drawn.
   */
  private	 double []		xGrid = null;
  private	 double []		yGrid = null;

  /**
   * Rebuilt at runtime rather than serialized: the image by addNotify and reshape, the thread and
   * timer by startTimer.
   */
  private transient BufferedImage	image = null;
  /**
   * Set by the timer tick and cleared by the listener thread, both while holding listenerThread's
   * monitor.
   */
  private transient boolean		listenerWakeup = false;
  private transient Thread		listenerThread = null;
  private transient Timer               timer = null;


  @Override
  public void paintComponent(Graphics g)
  {
    // Works on a copy of the graphics context so the translation below does not leak to other
    // painters.
    Graphics2D  g2d = (Graphics2D )g.create();

    Insets      ins = getInsets();

    // Interior size minus one, so the border's right and bottom edges fall on the last pixel
    // inside the insets.
    int      width = getWidth()  - (ins.left + ins.right)  -1;
    int     height = getHeight() - (ins.top  + ins.bottom) -1;

    g2d.translate(ins.left, ins.top);
    // Read under the panel lock because reshape may replace the image while the listener thread
    // draws.
    synchronized (this)
    {
      g2d.drawImage(image, 0, 0, null);
    }
    g2d.setPaint(getFgColor(getBackground()));
    // The border sits overflowWidth-1 pixels in from each edge; a width of zero draws no border.
    if (overflowWidth > 0)
    {
      g2d.drawRect
        (overflowWidth-1, overflowWidth-1,
         width - 2 *(overflowWidth-1), height - 2 *(overflowWidth-1));
    }

    if (yGrid != null)
    {
      for (int n = 0; n < yGrid.length; n++)
      {
        // Rows are measured up from the bottom border line. Example: height 100 and overflowWidth
        // 4 give a span of 94, so 0.5 lands at y = 97 - 47 = 50.
        if (yGrid[n] <= 0 || yGrid[n] >= 1) continue;
        g2d.drawLine
          (
            overflowWidth -1,
            height -(overflowWidth -1)
            -(int )((height - 2 * (overflowWidth-1)) * yGrid[n]),
            width -overflowWidth,
            height -(overflowWidth-1)
            -(int )((height - 2 * (overflowWidth-1)) * yGrid[n])
          );
      }
    }

    if (xGrid != null)
    {
      for (int n = 0; n < xGrid.length; n++)
      {
        // Columns are measured from the left border line with the same span rule, and values at or
        // beyond either end are skipped.
        if (xGrid[n] <= 0 || xGrid[n] >= 1) continue;
        g2d.drawLine
          (
            (overflowWidth-1) +(int )((width - 2 * (overflowWidth-1)) * xGrid[n]),
            (overflowWidth-1),
            (overflowWidth-1) +(int )((width - 2 * (overflowWidth-1)) * xGrid[n]),
            height -overflowWidth
          );
      }
    }

    // Beads go on last, above image and grid, while no draw cycle can run on the listener thread.
    synchronized (this)
    {
      fireDrawBead(g2d);
    }
  }


  // Black or white, whichever contrasts with the given background
  private static Color  getFgColor(Color bg)
  {
    // Returns black when brightness exceeds 0.66 and either saturation is below 0.6 or the hue is
    // far enough from 0.667. The allowed hue distance grows with saturation above 0.6 and reaches
    // 0.111 at full saturation. Otherwise it returns white.
    float []  bgHSB = Color.RGBtoHSB
      (bg.getRed(), bg.getGreen(), bg.getBlue(), null);
    return bgHSB[2] > 0.66F
      && (bgHSB[1] < 0.6F || Math.abs(bgHSB[0] -0.667F) > (bgHSB[1] -0.6F) * 0.111F / 0.4F)
      ? Color.BLACK : Color.WHITE;
  }


  @Override
  public void addNotify()
  {
    super.addNotify();
    Insets ins = getInsets();
    // Created after super.addNotify because createImage returns null until the component is
    // displayable; the 1x1 minimum keeps a zero-sized panel valid.
    image = (BufferedImage )createImage
      (Math.max(getWidth()  -ins.left -ins.right,  1),
       Math.max(getHeight() -ins.top  -ins.bottom, 1));
    blankImage(image);
    // Listeners receive the image before the timer starts, so the first draw cycle already has a
    // target.
    fireRescale(image, overflowWidth);
    startTimer();
  }


  @Override
  public void setBackground(Color bg)
  {
    super.setBackground(bg);
    // redrawAll repaints the image in the new color, and does nothing while no image exists.
    redrawAll();
  }


  private void startTimer()
  {
    // Guarded so repeated addNotify calls do not start a second thread or timer.
    if (listenerThread != null) return;

    listenerThread =
	new Thread("PlotPanel Listener")
	    {
		@Override
		public void run()
		{
		    listener();
		    System.out.println("Exit PlotPanel Listener");
		}
	    };

    // The tick runs on the event dispatch thread and only signals the listener thread, which keeps
    // drawing off the event thread. The 250 given here is replaced by timerInterval below.
    timer = new Timer(250, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        watcher();
      }
    });

    // Daemon so this thread alone does not keep the JVM running.
    listenerThread.setDaemon(true);
    listenerThread.start();

    timer.setInitialDelay(timerInterval);
    timer.setDelay(timerInterval);
    timer.setRepeats(true);
    // With coalescing off, every tick is delivered; ticks arriving before the thread wakes only
    // leave the flag set, so they still merge into one cycle.
    timer.setCoalesce(false);
    timer.start();
  }


  @Override
  @Deprecated
  public void reshape(int x, int y, int width, int height)
  {
    super.reshape(x, y, width, height);
    synchronized (this)
    {
    // Before addNotify there is no image to resize. Afterwards the image is replaced at the new
    // interior size, and listeners rescale and redraw everything into it.
    if (image != null)
    {
      Insets ins = getInsets();
      image = (BufferedImage )createImage
        (Math.max(width -ins.left -ins.right, 1),
         Math.max(height -ins.top -ins.bottom, 1));
      blankImage(image);
      fireRescale(image, overflowWidth);
      fireDrawAllPoints();
      repaint();
    }
    }
  }


  public void	dispose()
  {
      // The timer is stopped first so no further wakeups are posted, then the thread is
      // interrupted so its wait ends and its loop exits.
      if (timer != null) timer.stop();
      timer = null;
      if (listenerThread != null) listenerThread.interrupt();
      listenerThread = null;
  }


  @Override
  protected void  finalize()
  {
    dispose();
  }


  private void  watcher()
  {
      synchronized (listenerThread)
      {
	  // Because the flag is set before notifyAll, a tick arriving while the thread is busy is not
	  // lost; the thread sees it at its next check.
	  listenerWakeup = true;
	  listenerThread.notifyAll();
      }
  }


  private void  listener()
  {
      do
      {
          try
          {
              synchronized (listenerThread)
              {
                  while (!listenerWakeup) listenerThread.wait();
                  // Clearing inside the same monitor pairs each group of pending ticks with
                  // exactly one pass.
                  listenerWakeup = false;
              }

              // The whole cycle holds the panel lock, so reshape, redrawAll and painting cannot
              // swap or read the image partway through.
              synchronized (this)
              {
              Rectangle	incame = null, outgoing = null;
              Collection<Trace.Interval>    drawLimits = new LinkedList<Trace.Interval>();
              // Every listener adds its changed intervals to drawLimits, and their update flags
              // are combined.
              boolean	update = fireGetPoints(drawLimits);
              // In sweep mode the reported intervals are widened and merged before blanking.
              // Example with redrawDelta 10: [100,110] and [130,140] widen to [80,130] and
              // [110,160], and since 130 is not below 110 they merge into [80,160].
              if (sweep && !drawLimits.isEmpty())
              {
                  Trace.Interval [] intervals =
                      drawLimits.toArray(new Trace.Interval[0]);
                  // The intervals are sorted in their natural order before merging; p indexes the
                  // interval currently absorbing its neighbours.
                  Arrays.sort(intervals);
                  // The first interval is widened here because the loop below starts at index 1.
                  intervals[0].lower -= 2 * redrawDelta;
                  intervals[0].upper += 2 * redrawDelta;
                  List<Trace.Interval>	reAllocMap = new LinkedList<Trace.Interval>();
                  int p = 0;
                  for (int i = p +1; i < intervals.length; i++)
                  {
                      intervals[i].lower -= 2 * redrawDelta;
                      intervals[i].upper += 2 * redrawDelta;
                      if (intervals[p].upper < intervals[i].lower)
                      {
                          // A gap closes the current merged interval, and a new one starts at i.
                          reAllocMap.add(intervals[p]);
                          p = i;
                      }
                      else
                      {
                          if (intervals[p].upper < intervals[i].upper)
                              intervals[p].upper = intervals[i].upper;
                      }
                  }
                  reAllocMap.add(intervals[p]);
                  // blankImage shrinks each merged interval by redrawDelta again, so [80,160]
                  // clears columns 90 to 150; listeners then redraw those intervals.
                  outgoing = blankImage(image, reAllocMap);
                  fireDrawAllIntervals(reAllocMap);
              }
              if (update)
              {
                  Rectangle	r = fireDrawPointsIncr();
                  if (r != null)
                  {
                      // Incremental areas are widened horizontally by three times redrawDelta on
                      // each side, then joined with any blanked area into one repaint rectangle.
                      r.x -= 3 * redrawDelta;
                      r.width += 6 * redrawDelta;
                      incame = outgoing == null ? r : r.union(outgoing);
                  }
                  else  incame = outgoing;
              }
              else  incame = outgoing;
              if ((sweep && !drawLimits.isEmpty()) || update)
                  if (incame != null)
                  {
                      // Image coordinates are shifted by the insets because paintComponent draws
                      // the image translated by them.
                      Insets ins = getInsets();
                      incame.x += ins.left;
                      incame.y += ins.top;
                      repaint(incame);
                  }
              }
          }
          catch (InterruptedException ie)
          {
              // Restores the interrupt status so the loop condition sees it and the thread ends.
              Thread.currentThread().interrupt();
          }
      }
      while (!Thread.currentThread().interrupted());
  }


  private Rectangle  blankImage(BufferedImage img, Collection<Trace.Interval> areas)
  {
    // Fills full-height strips in the background color and returns their union, or null when areas
    // is empty; left edges below 0 are clamped to 0.
    Graphics2D  g2d = img.createGraphics();
    g2d.setPaint(getBackground());
    Rectangle	allArea = null;
    for (Trace.Interval a : areas)
    {
	int     right = (int )Math.floor(a.upper -redrawDelta),
		left  = (int )Math.ceil (a.lower +redrawDelta);
	Rectangle  r = new Rectangle
            (Math.max(left, 0), 0,
             Math.min(right -Math.max(left, 0) +1, img.getWidth()), img.getHeight());
        g2d.fillRect(r.x, r.y, r.width, r.height);
	allArea = allArea == null ? r : r.union(allArea);
    }
    return allArea;
  }


  private void  blankImage(BufferedImage img)
  {
    // Clears the whole image to the current background color.
    Graphics2D  g2d = img.createGraphics();
    g2d.setPaint(getBackground());
    g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
  }


  public void	setTimerInterval(int interval)
  {
      // Periods below one millisecond are rejected; a running timer takes the new delay without a
      // restart.
      if (interval < 1) throw new IllegalArgumentException("Bad timer interval");

      timerInterval = interval;
      if (timer != null) timer.setDelay(timerInterval);
  }


  public void   setOverflowWidth(int sz)
  {
    if (sz < 0) throw new IllegalArgumentException("Bad overflow size");
    overflowWidth = sz;
    // Once an image exists, it is cleared and rescale receives null in its place, so listeners get
    // only the new width. They then redraw everything, and revalidate lets the layout respond.
    if (image != null)
    {
      blankImage(image);
      fireRescale(null, overflowWidth);
      fireDrawAllPoints();
      revalidate();
    }
  }


  public void   setSweep(boolean b)
  {
    sweep = b;
    redrawAll();
  }


  /**
   * Synchronized on the panel like the draw cycle, so a full redraw never interleaves with an
   * incremental one.
   */
  private synchronized void  redrawAll()
  {
    if (image != null)
    {
      blankImage(image);
      fireDrawAllPoints();
      repaint();
    }
  }


  public void   setRedrawDelta(double pix)
  {
    if (pix < 0) throw new IllegalArgumentException("Bad redraw delta");

    redrawDelta = pix;
  }


  /**
   * The array is kept by reference, so the caller's later changes to it show at the next paint.
   */
  public void   setXGrid(double [] data) { xGrid = data; }


  /**
   * Writes into the array given to setXGrid(double[]), so that array must be set first; the same
   * holds for setYGrid below.
   */
  public void   setXGrid(int index, double value) { xGrid[index] = value; }


  public void   setYGrid(double [] data) { yGrid = data; }


  public void   setYGrid(int index, double value) { yGrid[index] = value; }


  public int    getTimerInterval() { return timerInterval; }


  public int    getOverflowWidth() { return overflowWidth; }


  public boolean	getSweep() { return sweep; }


  public boolean        isSweep() { return sweep; }


  public double	getRedrawDelta() { return redrawDelta; }


  public double [] getXGrid() { return xGrid; }


  public double getXGrid(int col) { return xGrid[col]; }


  public double [] getYGrid() { return yGrid; }


  public double getYGrid(int row) { return yGrid[row]; }


  protected Point2D	getRelativeLocation(double x, double y)
  {
      // Converts a point in the parent's coordinates into fractions of the plot area, with y
      // counted up from the bottom. Example: overflowWidth 4 and an image 109 wide give a span of
      // 100, so a point 54 pixels right of the left inset edge maps to 0.5.
      if (image == null)
          throw new IllegalComponentStateException("Image not yet displayed");
      Insets insets = getInsets();
      Point2D		plotLoc = getLocation();
      double	loc_x = x -(plotLoc.getX() +insets.left  +overflowWidth);
      double	loc_y = y -(plotLoc.getY() +insets.top  +overflowWidth);
      return new Point2D.Double
	  (loc_x/ (image.getWidth()  -2 * overflowWidth -1),
           1 -loc_y/(image.getHeight() -2 * overflowWidth -1));
  }


  public void   addPlotListener(PlotListener l)
  {
    // A listener added after the image exists gets it at once, because the rescale in addNotify
    // has already run.
    if (image != null)  l.rescale(image, overflowWidth);
    listenerList.add(PlotListener.class, l);
  }


  public void   removePlotListener(PlotListener l)
  {
    listenerList.remove(PlotListener.class, l);
  }


  private boolean fireGetPoints(Collection<Trace.Interval> drawLimits)
  {
    boolean  result = false;
    Object [] listeners = listenerList.getListenerList();
    // Pairs are walked from the end, the usual EventListenerList order, so the most recently added
    // listener is called first.
    for (int n = listeners.length -2; n >= 0; n -= 2)
    {
      if (listeners[n] == PlotListener.class)
        result |= ((PlotListener )listeners[n+1]).getPoints(drawLimits);
    }
    return result;
  }


  private void fireDrawAllIntervals(List<Trace.Interval> areas)
  {
    Object [] listeners = listenerList.getListenerList();
    for (int n = listeners.length -2; n >= 0; n -= 2)
    {
      if (listeners[n] == PlotListener.class)
        ((PlotListener )listeners[n+1]).drawAllIntervals(areas);
    }
  }


  private void fireDrawAllPoints()
  {
    Object [] listeners = listenerList.getListenerList();
    for (int n = listeners.length -2; n >= 0; n -= 2)
    {
      if (listeners[n] == PlotListener.class)
        ((PlotListener )listeners[n+1]).drawAllPoints();
    }
  }


  private Rectangle fireDrawPointsIncr()
  {
    Rectangle  r = null;
    Object [] listeners = listenerList.getListenerList();
    for (int n = listeners.length -2; n >= 0; n -= 2)
    {
      if (listeners[n] == PlotListener.class)
      {
	Rectangle rr = ((PlotListener )listeners[n+1]).drawPointsIncr();
	// Listener dirty rectangles are united into one; the result is null only if no listener
	// returned a rectangle.
	if (rr != null) r = (r == null ? rr : rr.union(r));
      }
    }
    return r;
  }


  private void  fireRescale(BufferedImage image, int ovf)
  {
    Object [] listeners = listenerList.getListenerList();
    for (int n = listeners.length -2; n >= 0; n -= 2)
    {
      if (listeners[n] == PlotListener.class)
        ((PlotListener )listeners[n+1]).rescale(image, ovf);
    }
  }


  private void  fireDrawBead(Graphics2D g)
  {
    Object [] listeners = listenerList.getListenerList();
    for (int n = listeners.length -2; n >= 0; n -= 2)
    {
      if (listeners[n] == PlotListener.class)
        ((PlotListener )listeners[n+1]).drawBead(g);
    }
  }


  private void  writeObject(ObjectOutputStream os)
    throws IOException
  {
    os.defaultWriteObject();
  }


  private void  readObject(ObjectInputStream is)
    throws IOException, ClassNotFoundException
  {
    is.defaultReadObject();
    // Thread, timer and image are cleared so startTimer and addNotify build fresh ones once the
    // panel is displayed again.
    listenerThread = null;
    timer = null;
    image = null;
  }
}
