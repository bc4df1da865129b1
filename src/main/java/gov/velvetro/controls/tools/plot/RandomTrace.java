/*
 * Draws a trace of unordered points by keeping point indices in two tree sets that are ordered by
 * screen position, x then y. The sets hold even offsets into newData rather than coordinates:
 * pointSet holds points already drawn and newPointSet holds points waiting to be drawn. The
 * private compare method reads the current newData, so the sets must be rebuilt whenever scaling
 * or clustering changes. Incremental drawing paints the pending set and then merges it into
 * pointSet. Interval redraws and clipping do range searches with double[] probe points. Points
 * outside the clip area get small marks along the plot edges.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class RandomTrace extends Trace
  implements DataListener, PlotListener {

  /**
   * Indices of points already drawn. When clustering is on, a point that compares equal to one
   * already present is not added, so only the first point of each cluster is kept.
   */
  private final SortedSet<Object> pointSet;
  /**
   * Indices at or above newDrawNext, added by doRawData or redoCluster and not yet drawn.
   */
  private final SortedSet<Object> newPointSet;

  public RandomTrace() {
    super();
    // The comparator delegates to the instance method, so ordering always reflects the current
    // newData and scalingInfo.
    final Comparator<Object> comp =
      new Comparator<Object>() {
	public int compare(final Object o1, final Object o2) {
	   return  RandomTrace.this.compare(o1, o2);
	}
      };
    pointSet    = new TreeSet<Object>(comp);
    newPointSet = new TreeSet<Object>(comp);
    setAllowSetConnect(false);
    setAllowSetLineWidth(false);
    setAllowSetMarkerLine(false);
    setAllowSetMarkerWidth(false);
    setAllowSetUseJava2D(false);
  }

  /**
   * Tolerance changes what compare treats as equal, and a TreeSet keeps the order it had at
   * insertion, so both sets are rebuilt.
   */
  public void setClusterTolerance(final double t) {
    super.setClusterTolerance(t);
    redoCluster();
  }
  public void setCluster(final boolean b) {
    super.setCluster(b);
    redoCluster();
  }
  protected void rescaleImpl(final BufferedImage image, final int ow) {
    final ScalingInfo si =
      new ScalingInfo(image, ow, minX, maxX, minY, maxY);
    // Existing raw points are re-projected only once an earlier scaling exists; the count is
    // newTop / 2 because each point takes an x slot and a y slot.
    if (scalingInfo != null)
      si.transform.transform(newDataRaw, 0, newData, 0, newTop / 2);
    scalingInfo = si;
    redoCluster();
  }
  /**
   * Rebuilds both sets from scratch: indices below newDrawNext count as drawn and the rest as
   * pending. It does nothing before the first rescale, because compare reads scalingInfo when
   * clustering is on.
   */
  private synchronized void redoCluster() {
    if (scalingInfo == null) return;
    pointSet.clear();
    newPointSet.clear();
    for (int i = 0; i < newDrawNext; i += 2)
      pointSet.add(new Integer(i));
    for (int i = newDrawNext; i < newTop; i += 2)
      newPointSet.add(new Integer(i));
  }

  // used both as a comparator for inserting in a sorted set,
  // and as a comparator for a range search
  // works because key at insertion time is an Integer, an index
  // at search time it is double[2] a point
  private int compare(final Object o1, final Object o2) {
    double x1, y1;
    if (o1 instanceof Integer) {
      final int i = ((Integer)o1).intValue();
      x1 = newData[i]; y1 = newData[i + 1];
    } else {
      x1 = ((double[])o1)[0];
      y1 = ((double[])o1)[1];
    }
    double x2, y2;
    if (o2 instanceof Integer) {
      final int i = ((Integer)o2).intValue();
      x2 = newData[i]; y2 = newData[i + 1];
    } else {
      x2 = ((double[])o2)[0];
      y2 = ((double[])o2)[1];
    }
    // With clustering, two points compare equal only if both lie inside the clip rectangle or both
    // lie outside it, and they differ by less than the tolerance in each axis. For example, with
    // tolerance 2, (10,10) and (11,11.5) both inside the clip give 0.
    if (cluster) {
      final ScalingInfo si = scalingInfo;
      final int left   = si.clipLeft,  top    = si.clipTop;
      final int right  = si.clipRight, bottom = si.clipBottom;
      final boolean in1 =
        (x1 >= left  && x1 < right && y1 >= top && y1 < bottom);
      final boolean in2 =
        (x2 >= left  && x2 < right && y2 >= top && y2 < bottom);
      if (in1 == in2 &&
	  Math.abs(x1 - x2) < clusterTolerance &&
	  Math.abs(y1 - y2) < clusterTolerance) return 0;
    }
    // Otherwise the order is x first, then y: (3,5) against (3,7) gives -1.
    return (x1 < x2 ?
      -1 : x1 > x2 ?
       1 : y1 < y2 ?
      -1 : y1 > y2 ?
       1 : 0);
  }

  // don't do this - we don't keep this information
  public double[] getPriorData() {
    return new double[]{};
  }
  /**
   * The first and last indices in pointSet are the leftmost and rightmost drawn points, so their x
   * values bound the region that must be repainted.
   */
  protected void doClear(Collection<Interval> updates) {
    if (! pointSet.isEmpty())
      updates.add(new Interval((newData[((Integer)pointSet.first()).intValue()]),
                               (newData[((Integer)pointSet.last()).intValue()])));
    newDrawNext = 0;
    newTop = 0;	
    pointSet.clear();
    newPointSet.clear();
  }
  protected void doReset(Collection<Interval> updates) {
    // since we can't keep this information - do the same as Clear
    doClear(updates);
  }
  /**
   * The new raw points are expected to already occupy the last rawData.length slots below newTop.
   * With newTop 10 and four raw values, indices 6 and 8 are added.
   */
  protected void doRawData(Collection<Interval> updates, double[] rawData) {
    for (int i = 0; i < rawData.length; i += 2)
      newPointSet.add(new Integer(newTop + i - rawData.length));
  }
  public synchronized void drawAllIntervals(List<Interval> updates) {
    for (Interval interval : updates) {
      // A y of negative infinity sorts the low probe before every point at x = lower. A y of
      // positive infinity puts the high probe after every point at x = upper, so the half-open
      // subSet still includes points on both edges.
      final double[] low  = new double[]{interval.lower, Double.NEGATIVE_INFINITY};
      final double[] high = new double[]{interval.upper, Double.POSITIVE_INFINITY};
      final SortedSet<Object> ss = pointSet.subSet(low, high);
      drawPoints(ss);
    }
  }
  public synchronized void drawAllPoints() {
    // Everything pending becomes drawn, and newDrawNext = newTop records that, so a later
    // redoCluster puts all points in pointSet.
    pointSet.addAll(newPointSet);
    newPointSet.clear();
    newDrawNext = newTop;
    drawPoints(pointSet);
  }
  public synchronized Rectangle drawPointsIncr() {
    drawPoints(newPointSet);
    pointSet.addAll(newPointSet);
    // The returned rectangle spans from the floor of the leftmost drawn x to the ceiling of the
    // rightmost, at full image height. It is null when nothing has been drawn.
    final Rectangle r =
      pointSet.isEmpty() ? null :
      new Rectangle(
	(int)Math.floor(newData[((Integer)pointSet.first()).intValue()]), 0, 0, 0);
    if (r != null) {
      r.add((int)Math.ceil(newData[((Integer)pointSet.last()).intValue()]),
	scalingInfo.image.getHeight());
    }
    newPointSet.clear();
    newDrawNext = newTop;
    return r;
  }

  /**
   * A reusable probe for the clip range searches.
   */
  private final double[] testPoint = new double[2];
  private void drawPoints(SortedSet<Object> ss) {
    if (ss.isEmpty()) return;
    if (clipLeft) {
      testPoint[0] = scalingInfo.clipLeft;
      testPoint[1] = Double.NEGATIVE_INFINITY;
      if (compare(testPoint, ss.first()) > 0)
	ss = ss.tailSet(testPoint.clone());
      if (ss.isEmpty()) return;
    }
    if (clipRight) {
      testPoint[0] = scalingInfo.clipRight;
      testPoint[1] = Double.POSITIVE_INFINITY;
      if (compare(testPoint, ss.last()) < 0)
	ss = ss.headSet(testPoint);
      if (ss.isEmpty()) return;
    }
    final int clipLeft   = scalingInfo.clipLeft;
    final int clipTop    = scalingInfo.clipTop;
    final int clipRight  = scalingInfo.clipRight;
    final int clipBottom = scalingInfo.clipBottom;
    // Stamps the icon's pixel offsets around each point and writes only pixels inside the clip
    // rectangle.
    if (plotIcon != null) {
      final int[] indices = plotIcon.getIndices();
      final int rgbcol = color.getRGB();
      final BufferedImage image = scalingInfo.image;
      for (final int i : (SortedSet<Integer>)(SortedSet)ss) {
	for (int j = 0; j < indices.length; j += 2) {
	  final int x = (int)newData[i]     + indices[j];
	  final int y = (int)newData[i + 1] + indices[j + 1];
	  if (x >= clipLeft && x < clipRight &&
	      y >= clipTop  && y < clipBottom)
	    image.setRGB(x, y, rgbcol);
	}
      }
    }
    // for speed
    final int cserv = scalingInfo.image.getWidth();
    final int rserv = scalingInfo.image.getHeight();
    final int ow  = scalingInfo.overflowWidth;
    final Graphics2D pointGC = scalingInfo.pointGC;
    pointGC.setPaint(color);
    // Points beyond an edge get a small square on that edge, with the other coordinate clamped to
    // the image size. Top and bottom marks are drawn only when that side is not clipped.
    for (final int i : (SortedSet<Integer>)(SortedSet)ss) {
      if (! this.clipTop   && (int)newData[i+1] < clipTop)
	pointGC.fillRect(Math.max(Math.min((int)newData[i],cserv),0)-ow/2,0,ow-1,ow-1);
      if (! this.clipBottom&& (int)newData[i+1] >= clipBottom)
	pointGC.fillRect(Math.max(Math.min((int)newData[i],cserv),0)-ow/2,clipBottom+1,ow-1,ow-1);
      if ((int)newData[i] < clipLeft)
	pointGC.fillRect(0,Math.max(Math.min((int)newData[i+1],rserv),0)+ow/2,ow-1,ow-1);
      if ((int)newData[i] >= clipRight)
	pointGC.fillRect(clipRight+1,Math.max(Math.min((int)newData[i+1],rserv),0)+ow/2,ow-1,ow-1);
    }
  }
}
