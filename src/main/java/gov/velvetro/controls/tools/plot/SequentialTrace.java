/*
 * Draws a trace whose points arrive in nondecreasing x, as in a repeating sweep, using two buffer
 * pairs. The new buffers hold the current sweep and the old buffers hold the previous one, which
 * stays visible until new points overtake it. Each point takes two slots (x then y): scaled floats
 * in the data arrays and raw doubles in the Raw arrays. doRawData trims old points left of the
 * newest new x and reports their span for repainting. Reset swaps the pairs so the finished sweep
 * becomes the old one. The drawNext cursors make drawing incremental, and binary searches over the
 * sorted x slots limit redraws and clipping.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

public class SequentialTrace extends Trace
  implements DataListener, PlotListener {

  // we need two copies of the raw and scaled data,
  // the old data being drawn and the new data to draw
  private float[]     oldData = new float[2];
  private double[] oldDataRaw = new double[2];
  /**
   * First old index still shown; old points before it have been passed by the new sweep.
   */
  private int    oldBottom = 0;
  private int    oldTop    = 0;
  /**
   * First old index not yet drawn; it is kept within oldBottom..oldTop.
   */
  private int    oldDrawNext = 0;

  public SequentialTrace() {
    super();
  }

  protected void rescaleImpl(final BufferedImage image, final int ow) {
    final ScalingInfo si =
      new ScalingInfo(image, ow, minX, maxX, minY, maxY);
    if (scalingInfo != null) {
      // New data is re-projected in full, while old data is re-projected only from oldBottom,
      // since earlier slots are no longer used.
      si.transform.transform(newDataRaw, 0, newData, 0, newTop / 2);
      si.transform.transform(oldDataRaw, oldBottom, oldData, oldBottom,
			     (oldTop - oldBottom) / 2);
    }
    scalingInfo = si;
  }
  public synchronized double[] getPriorData() {
    if (scalingInfo == null)
      return new double[]{};
    // Copies only the live raw slice of the old sweep, oldBottom up to oldTop; this is empty
    // before the first scaling.
    final double[] tmp = new double[oldTop - oldBottom];
    System.arraycopy(oldDataRaw, oldBottom, tmp, 0, oldTop - oldBottom);
    return tmp;
  }
  protected void doClear(Collection<Interval> updates) {
    doReset(updates);
    // The second call moves the now empty new buffer into old, so oldTop becomes 0. Its interval
    // reports the span of what had been the new data.
    doReset(updates);	// repeat, because we undo reset's swap operation
  }
  protected void doReset(Collection<Interval> updates) {
    // oldData[oldTop-2] is the x of the last old point, so this interval covers the old sweep that
    // is being replaced.
    if (oldBottom < oldTop)
      updates.add(new Interval(oldData[oldBottom],oldData[oldTop-2]));
    final float[] temp = oldData; oldData = newData; newData = temp;
    final double[] temp2 = oldDataRaw; oldDataRaw = newDataRaw; newDataRaw = temp2;
    oldBottom   = 0;
    oldTop      = newTop;
    oldDrawNext = newDrawNext;
    newTop      = 0;
    newDrawNext = 0;
  }
  protected void doRawData(Collection<Interval> updates, double[] rawData)	{
    final int old = oldBottom;
    // Needs at least one new point, because newData[newTop-2] is the newest x. For example, old x
    // values 0,1,2,3 and a newest x of 1.5 move oldBottom to 4, and [0,1] is reported.
    while (oldBottom < oldTop && oldData[oldBottom] < newData[newTop - 2])
      oldBottom+= 2;
    // Keeps the draw cursor from pointing at old points that were just dropped.
    oldDrawNext=Math.max(oldDrawNext, oldBottom);
    if (old < oldBottom)
      updates.add(new Interval(oldData[old], oldData[oldBottom - 2]));
  }
  public synchronized void drawAllIntervals(List<Interval> updates) {
    for (Interval interval : updates) {
      // redraw old data
      int i = findPointGT(oldData, oldBottom, oldDrawNext, interval.lower);
      int j = findPointLT(oldData, oldBottom, oldDrawNext, interval.upper);
      if (i < j)
	drawPoints(oldData, Math.max(i - 2, oldBottom), Math.min(j + 2, oldTop));
      // draw new data
      i = findPointGT(newData, 0, newDrawNext, interval.lower);
      j = findPointLT(newData, 0, newDrawNext, interval.upper);
      if (i < j)
	drawPoints(newData, Math.max(i - 2, 0), Math.min(j + 2, newTop));
    }
  }
  public synchronized void drawAllPoints() {
    // Rewinding both cursors makes drawPointsIncr redraw everything still kept.
    oldDrawNext = oldBottom;
    newDrawNext = 0;
    drawPointsIncr();
  }
  public synchronized Rectangle drawPointsIncr() {
    Rectangle r = null;
    // draw old data
    if (oldDrawNext < oldTop) {
      // Starting one point back redraws the segment that joins the last drawn point to the first
      // undrawn one.
      final int drawFrom = Math.max(oldDrawNext - 2, oldBottom);
      oldDrawNext = oldTop;
      drawPoints(oldData, drawFrom, oldTop);
      // The rectangle spans the x range just drawn at full image height, and covers both buffers
      // when both drew.
      r = new Rectangle((int)Math.floor(oldData[drawFrom]), 0, 0, 0);
      r.add((int)Math.ceil(oldData[oldTop - 2]), scalingInfo.image.getHeight());
    }
    // draw new data
    if (newDrawNext < newTop) {
      final int drawFrom = Math.max(newDrawNext - 2, 0);
      newDrawNext = newTop;
      drawPoints(newData, drawFrom, newTop);
      if (r == null)
	r = new Rectangle((int)Math.floor(newData[drawFrom]), 0, 0, 0);
      else
	r.add(Math.floor(newData[drawFrom]), 0);
      r.add((int)Math.ceil(newData[newTop - 2]), scalingInfo.image.getHeight());
    }
    return r;
  }
  private void drawPoints(float[] data, int start, int end) {
    // clip
    if (clipLeft)  start = findPointGE(data, start, end, scalingInfo.clipLeft);
    if (clipRight) end   = findPointLE(data, start, end, scalingInfo.clipRight);
    if (start >= end) return;
    final double clusterTolerance = this.clusterTolerance;  // speed up
    final boolean cluster = this.cluster;  // speed up
    if (connect) {
      int lineWidth = (int)this.lineWidth;  // speed up
      if (useJava2D) {
        // draw with Java2D
        final Line2D line = this.line;
        final GeneralPath path = new GeneralPath();
        // Consecutive points whose x stays within the tolerance of the anchor are merged; the last
        // point always closes a group. If the group's y spread is under the tolerance, one line
        // joins the anchor to i. Otherwise a line joins the min-y and max-y points in x order,
        // plus the segment from the point before i to i.
        if (cluster) {
          int anchor = start;
          for (int i = start + 2; i < end; i += 2) {
            if (i != end - 2 &&
		(Math.abs(data[i]     - data[anchor]) < clusterTolerance))
              continue;
            // cluster anchor to i
            int max = anchor;
            int min = anchor;
            for (int j = anchor + 2; j < i; j += 2) {
              if (data[j + 1] > data[max + 1]) max = j;
              if (data[j + 1] < data[min + 1]) min = j;
            }
            if (!(Math.abs(data[max + 1] - data[min + 1]) >=
		          clusterTolerance)) {
              line.setLine(data[anchor], data[anchor + 1], data[i], data[i + 1]);
              path.append(line, true);
            } else {
              if (max < min)
		line.setLine(data[max], data[max + 1], data[min], data[min + 1]);
              else
		line.setLine(data[min], data[min + 1], data[max], data[max + 1]);
              path.append(line, true);
              line.setLine(data[i - 2], data[i - 1], data[i], data[i + 1]);
              path.append(line, true);
            }
            anchor = i;
          }
        } else {
          for (int i = start + 2; i < end; i += 2) {
            line.setLine(data[i - 2], data[i - 1], data[i], data[i + 1]);
            path.append(line, true);
          }
        }
        scalingInfo.lineGC.setPaint(color);
        scalingInfo.lineGC.setStroke(stroke);
        scalingInfo.lineGC.draw(path);
      } else {
        // draw with Java1
        final int[] xpoints = new int[(end - start) / 2];
        final int[] ypoints = new int[(end - start) / 2];
        int i = 1;
        xpoints[0] = (int)data[start]     - lineWidth / 2;
        ypoints[0] = (int)data[start + 1] - lineWidth / 2;
        int anchor = start;
        for (int j = anchor + 2; j < end; j += 2) {
          if (cluster &&
		  withinTolerance(data, anchor, j, clusterTolerance))
	    continue;
          xpoints[i] = (int)data[j]     - lineWidth / 2;
          ypoints[i] = (int)data[j + 1] - lineWidth / 2;
          ++i;
          anchor = j;
        }
        // Draws only when at least two points were kept. Width is simulated by redrawing the
        // polyline lineWidth-1 more times, each shifted one pixel down and right.
        if (anchor > start) {
          scalingInfo.lineGC.setPaint(color);
          scalingInfo.lineGC.drawPolyline(xpoints, ypoints, i);
          for (int j = 1; j < lineWidth; j++) {
            for (int k = 0; k < i; k++) {
              ++xpoints[k];
              ++ypoints[k];
            }
            scalingInfo.lineGC.drawPolyline(xpoints, ypoints, i);
          }
        }
      }
    }
    final int clipLeft   = scalingInfo.clipLeft;
    final int clipTop    = scalingInfo.clipTop;
    final int clipRight  = scalingInfo.clipRight;
    final int clipBottom = scalingInfo.clipBottom;
    if (plotIcon != null) {
      final int[] indices = plotIcon.getIndices();
      final int rgbcol = color.getRGB();
      final BufferedImage image = scalingInfo.image;
      // The first point's icon is always stamped. A later point is skipped when it lies within the
      // tolerance of the last stamped point.
      int i = start;
      for (int j = 0; j < indices.length; j += 2) {
        final int x = (int)data[i]     + indices[j];
        final int y = (int)data[i + 1] + indices[j + 1];
        if (x >= clipLeft && x < clipRight &&
	    y >= clipTop  && y < clipBottom)
          image.setRGB(x, y, rgbcol);
      }
      for (int k = i + 2; k < end; k += 2) {
        if (cluster &&
            withinTolerance(data, i, k, clusterTolerance))
          continue;
        for (int j = 0; j < indices.length; j += 2) {
          final int x = (int)data[k]     + indices[j];
          final int y = (int)data[k + 1] + indices[j + 1];
          if (x >= clipLeft && x < clipRight &&
              y >= clipTop && y < clipBottom)
            image.setRGB(x, y, rgbcol);
        }
        i = k;
      }
    }
    // for speed
    int cserv = scalingInfo.image.getWidth();
    int rserv = scalingInfo.image.getHeight();
    int ow    = scalingInfo.overflowWidth;
    Graphics2D pointGC = scalingInfo.pointGC;
    pointGC.setPaint(color);
    // Points beyond an edge get a small square on that edge, with the other coordinate clamped to
    // the image size. Top and bottom marks are drawn only when that side is not clipped.
    for (int i = start; i < end; i += 2) {
      if (! this.clipTop   && (int)data[i+1] < clipTop)
	pointGC.fillRect(Math.max(Math.min((int)data[i],cserv),0)-ow/2,0,ow-1,ow-1);
      if (! this.clipBottom&& (int)data[i+1] >= clipBottom)
	pointGC.fillRect(Math.max(Math.min((int)data[i],cserv),0)-ow/2,clipBottom+1,ow-1,ow-1);
      if ((int)data[i] < clipLeft)
	pointGC.fillRect(0,Math.max(Math.min((int)data[i+1],rserv),0)+ow/2,ow-1,ow-1);
      if ((int)data[i] >= clipRight)
	pointGC.fillRect(clipRight+1,Math.max(Math.min((int)data[i+1],rserv),0)+ow/2,ow-1,ow-1);
    }
  }
  /**
   * True only when both the x and the y differences are strictly under the tolerance.
   */
  private final boolean withinTolerance(float[] data, int i1, int i2,
					double tol) {
    if (Math.abs(data[i1]     - data[i2])     < tol &&
        Math.abs(data[i1 + 1] - data[i2 + 1]) < tol)
      return true;
    return false;
  }
  /**
   * Binary search over even x slots in [t, b) for the first point with x > key, returning b when
   * there is none. Masking with ~1 keeps the probe on an x slot. With x values 1,3,5 at slots
   * 0,2,4 and key 3, the result is 4.
   */
  private int findPointGT(float[] data, int t, int b, double key) {
    if (t == b) return t;
    if (data[b-2] > key)  {
      if (data[t] > key) return t;
      while(t<b) {
	final int index = ((t + b) / 2) & ~1;
	if (data[index] > key)
          b = index;
	else
	  t = index + 2;
      }
      return t;
    }
    return b;
  }
  /**
   * Same search as findPointGT, but for x >= key.
   */
  private int findPointGE(float[] data, int t, int b, double key) {
    if (t == b) return t;
    if (data[b-2] >= key) {
      if (data[t] >= key) return t;
      while(t<b) {
        final int index = ((t + b) / 2) & ~1;
        if (data[index] >= key)
          b = index;
        else
          t = index + 2;
      }
      return t;
    }
    return b;
  }
  /**
   * Returns the end (exclusive) of the points with x < key, or t when there are none. With x
   * values 1,3,5 at slots 0,2,4 and key 4, the result is 4, which covers x 1 and 3.
   */
  private int findPointLT(float[] data, int t, int b, double key) {
    if (t == b) return b;
    if (data[b-2] < key) return b;
    if (data[t] < key) {
      while(t<b) {
	final int index = (((t + b) / 2) + 1) & ~1;
	if (data[index - 2] < key)
	  t = index;
	else
	  b = index - 2;
      }
      return b;
    }
    return t;
  }
  /**
   * Same search as findPointLT, but for x <= key.
   */
  private int findPointLE(float[] data, int t, int b, double key) {
    if (t == b) return b;
    if (data[b-2] <= key) return b;
    if (data[t] <= key) {
      while(t<b) {
        final int index = (((t + b) / 2) + 1) & ~1;
        if (data[index - 2] <= key)
          t = index;
        else
          b = index - 2;
      }
      return b;
    }
    return t;
  }
}
