package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * Receives the logged data of one device (through a DelegatingCallbackDisposition) for the data
 * logger servlets, in one of two modes:
 * <ul>
 * <li>SVG: the points become the "d" attribute of an SVG path, 800 wide and 600 high, spanning
 * t0..t1 and extr[0]..extr[1] (the given limits, or the data's own when a limit is NaN). With a
 * step, the points are reduced to one per step: the average, or the minimum and the maximum when
 * how2plot is "minmax".</li>
 * <li>text: each point is added to the list as "seconds since t0" + delimiter + value, under the
 * notifier's monitor, and the notifier is notified.</li>
 * </ul>
 * Values outside min2Test..max2Test are dropped; NaN values are dropped unless NaNisZero. The job
 * completion marks the disposition finished and notifies sema (SVG) or the notifier (text).
 */
public class DLPServletDisposition implements PlotCallback, DaqJobCompletion
{
  private static final int WIDTH = 800;
  private static final int HEIGHT = 600;

  /** SVG mode: the path element, the value range (set when finished) and the point count. */
  public Element path;
  public double[] extr;
  public int dots = 0;
  public final Object sema = new Object();

  private final boolean textMode;
  private long t0;
  private long t1;
  private long step;
  private String how2plot;
  private float lineWidth = 1.0f;
  private final List<long[]> times = new ArrayList<long[]>();
  private final List<double[]> values = new ArrayList<double[]>();

  /** Text mode */
  private List lst;
  private String delim;
  private Object notifier;
  private int skipNext = 0;
  private int toSkip = 0;
  private final DecimalFormat timeFormat = new DecimalFormat("0.###");

  private double max2Test = Double.POSITIVE_INFINITY;
  private double min2Test = Double.NEGATIVE_INFINITY;
  private boolean naNisZero = false;
  private volatile boolean finished = false;

  public DLPServletDisposition(Element path, long t0, long t1, long step, String how2plot, double min, double max)
  {
    this.textMode = false;
    this.path = path;
    this.t0 = t0;
    this.t1 = t1;
    this.step = step;
    this.how2plot = how2plot;
    this.extr = new double[] { min, max };
  }

  public DLPServletDisposition(List lst, String delim, Object notifier, long t0)
  {
    this.textMode = true;
    this.lst = lst;
    this.delim = delim;
    this.notifier = notifier;
    this.t0 = t0;
  }

  public void setLineWidth(float lineWidth)
  {
    this.lineWidth = lineWidth;
  }

  /** Text mode: after each point written, the next skipNext points are left out. */
  public void setSkipNext(int skipNext)
  {
    this.skipNext = skipNext;
  }

  public void setMax2Test(double max2Test)
  {
    this.max2Test = max2Test;
  }

  public void setMin2Test(double min2Test)
  {
    this.min2Test = min2Test;
  }

  public void setNaNisZero(boolean naNisZero)
  {
    this.naNisZero = naNisZero;
  }

  public boolean isFinished()
  {
    return finished;
  }

  public int getDots()
  {
    return dots;
  }

  /**
   * The time stamps come in microseconds.
   */
  public void plotData(Object request, Date jobDate, CollectionContext cctx,
                       int xStatus, int fmtSize, long[] microSecs, short[] statuses, double[] data)
  {
    if (xStatus != 0 || data == null || microSecs == null)
      return;

    int n = Math.min(fmtSize, Math.min(data.length, microSecs.length));
    if (textMode) {
      synchronized (notifier) {
        for (int i = 0; i < n; i++) {
          double v = data[i];
          if (!accept(v))
            continue;
          if (Double.isNaN(v))
            v = 0.0;
          if (toSkip > 0) {
            --toSkip;
            continue;
          }
          toSkip = skipNext;
          lst.add(timeFormat.format(0.001 * (microSecs[i] / 1000L - t0)) + delim + v);
        }
        notifier.notifyAll();
      }
    } else {
      long[] t = new long[n];
      double[] d = new double[n];
      int k = 0;
      for (int i = 0; i < n; i++) {
        double v = data[i];
        if (!accept(v))
          continue;
        t[k] = microSecs[i] / 1000L;
        d[k++] = Double.isNaN(v) ? 0.0 : v;
      }
      synchronized (sema) {
        times.add(java.util.Arrays.copyOf(t, k));
        values.add(java.util.Arrays.copyOf(d, k));
      }
    }
  }

  private boolean accept(double v)
  {
    if (Double.isNaN(v))
      return naNisZero;
    return v >= min2Test && v <= max2Test;
  }

  public void jobCompleted(DaqJob daqJob, int reason)
  {
    if (textMode) {
      synchronized (notifier) {
        finished = true;
        notifier.notifyAll();
      }
    } else {
      synchronized (sema) {
        drawPath();
        finished = true;
        sema.notifyAll();
      }
    }
  }

  /**
   * Reduces the points to one (or two, for minmax) per step and writes the path.
   */
  private void drawPath()
  {
    List<long[]> pts = new ArrayList<long[]>();     // {time}
    List<Double> vals = new ArrayList<Double>();
    boolean minmax = "minmax".equalsIgnoreCase(how2plot);
    long bucket = Long.MIN_VALUE;
    double sum = 0, bMin = 0, bMax = 0;
    long bMinT = 0, bMaxT = 0;
    int count = 0;

    for (int c = 0; c < times.size(); c++) {
      long[] t = times.get(c);
      double[] d = values.get(c);
      for (int i = 0; i < t.length; i++) {
        if (step <= 0) {
          pts.add(new long[] { t[i] });
          vals.add(d[i]);
          continue;
        }
        long b = (t[i] - t0) / step;
        if (b != bucket && count > 0) {
          flush(pts, vals, minmax, bucket, sum, count, bMin, bMinT, bMax, bMaxT);
          count = 0;
        }
        if (count == 0) {
          bucket = b;
          sum = 0;
          bMin = bMax = d[i];
          bMinT = bMaxT = t[i];
        }
        sum += d[i];
        if (d[i] < bMin) { bMin = d[i]; bMinT = t[i]; }
        if (d[i] > bMax) { bMax = d[i]; bMaxT = t[i]; }
        ++count;
      }
    }
    if (count > 0)
      flush(pts, vals, minmax, bucket, sum, count, bMin, bMinT, bMax, bMaxT);

    double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
    for (double v : vals) {
      lo = Math.min(lo, v);
      hi = Math.max(hi, v);
    }
    if (Double.isNaN(extr[0]))
      extr[0] = lo;
    if (Double.isNaN(extr[1]))
      extr[1] = hi;

    dots = vals.size();
    StringBuilder sb = new StringBuilder();
    double span = extr[1] - extr[0];
    long tSpan = Math.max(1L, t1 - t0);
    for (int i = 0; i < vals.size(); i++) {
      double x = (double) WIDTH * (pts.get(i)[0] - t0) / tSpan;
      double y = span > 0 ? HEIGHT - HEIGHT * (vals.get(i) - extr[0]) / span : HEIGHT / 2.0;
      sb.append(i == 0 ? "M" : " L").append(Math.round(x * 10) / 10.0).append(' ').append(Math.round(y * 10) / 10.0);
    }
    if (path != null) {
      if (sb.length() > 0)
        path.setAttribute("d", sb.toString());
      String style = path.getAttributeValue("style");
      if (style != null)
        path.setAttribute("style", style.replaceAll("stroke-width:[^;]*", "stroke-width:" + lineWidth));
    }
    times.clear();
    values.clear();
  }

  private void flush(List<long[]> pts, List<Double> vals, boolean minmax, long bucket,
                     double sum, int count, double bMin, long bMinT, double bMax, long bMaxT)
  {
    if (minmax) {
      boolean minFirst = bMinT <= bMaxT;
      pts.add(new long[] { minFirst ? bMinT : bMaxT });
      vals.add(minFirst ? bMin : bMax);
      if (count > 1) {
        pts.add(new long[] { minFirst ? bMaxT : bMinT });
        vals.add(minFirst ? bMax : bMin);
      }
    } else {
      pts.add(new long[] { t0 + bucket * step + step / 2 });
      vals.add(sum / count);
    }
  }
}
