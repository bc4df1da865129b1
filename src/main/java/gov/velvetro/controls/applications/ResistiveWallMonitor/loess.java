package gov.velvetro.controls.applications.ResistiveWallMonitor;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Locally weighted linear smoothing (Cleveland's LOWESS) of y against x. Each smoothed value is a
 * weighted straight-line fit over the nearest fraction of the points, with tricube distance
 * weights; nSteps robustness passes then down-weight points with large residuals (bisquare).
 * Points closer than delta to the last fitted point are interpolated instead of fitted.
 * calculateX interpolates the smoothed curve linearly, and gives NaN outside the data range.
 */
public class loess {

  private final double[] x;
  private final double[] y;
  private double[] ys;
  private double fraction = 2. / 3.;
  private double delta = 0.;
  private int nSteps = 2;

  /** The points are taken in order of x (the arrays given are not changed). */
  public loess(double[] xValues, double[] yValues) {
    int n = Math.min(xValues.length, yValues.length);
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++)
      order[i] = i;
    Arrays.sort(order, new Comparator<Integer>() {
      public int compare(Integer a, Integer b) {
        return Double.compare(xValues[a], xValues[b]);
      }
    });
    x = new double[n];
    y = new double[n];
    for (int i = 0; i < n; i++) {
      x[i] = xValues[order[i]];
      y[i] = yValues[order[i]];
    }
  }

  /** Share of the points in each local fit, 0 to 1. */
  public void setFraction(double fraction) {
    this.fraction = fraction;
  }

  public void setDelta(double delta) {
    this.delta = delta;
  }

  /** Number of robustness passes after the first fit. */
  public void setNSteps(int nSteps) {
    this.nSteps = nSteps;
  }

  /** Computes the smoothed value at every point. */
  public void calculate() {
    int n = x.length;
    ys = new double[n];
    if (n == 0)
      return;
    if (n == 1) {
      ys[0] = y[0];
      return;
    }
    int ns = Math.max(2, Math.min(n, (int) Math.round(fraction * n)));
    double[] rw = new double[n];
    Arrays.fill(rw, 1.);
    double[] res = new double[n];
    for (int iter = 0; iter <= nSteps; iter++) {
      boolean robust = iter > 0;
      int nleft = 0, nright = ns - 1;
      int last = -1;
      int i = 0;
      while (true) {
        // Move the window of ns points right while that brings it closer to x[i].
        while (nright < n - 1 && x[i] - x[nleft] > x[nright + 1] - x[i]) {
          nleft++;
          nright++;
        }
        Double fit = lowest(x[i], nleft, nright, rw, robust);
        ys[i] = fit == null ? y[i] : fit;
        // Points skipped since the last fit are interpolated between the two fits.
        if (last < i - 1) {
          double denom = x[i] - x[last];
          for (int j = last + 1; j < i; j++) {
            double alpha = denom == 0 ? 0 : (x[j] - x[last]) / denom;
            ys[j] = alpha * ys[i] + (1. - alpha) * ys[last];
          }
        }
        last = i;
        double cut = x[last] + delta;
        for (i = last + 1; i < n; i++) {
          if (x[i] > cut)
            break;
          if (x[i] == x[last]) {
            ys[i] = ys[last];
            last = i;
          }
        }
        i = Math.max(last + 1, i - 1);
        if (last >= n - 1)
          break;
      }
      if (iter == nSteps)
        break;
      for (int j = 0; j < n; j++)
        res[j] = y[j] - ys[j];
      double[] abs = new double[n];
      for (int j = 0; j < n; j++)
        abs[j] = Math.abs(res[j]);
      Arrays.sort(abs);
      double median = n % 2 == 1 ? abs[n / 2] : (abs[n / 2 - 1] + abs[n / 2]) / 2.;
      double cmad = 6. * median;
      if (cmad == 0)
        break;
      for (int j = 0; j < n; j++) {
        double r = Math.abs(res[j]);
        if (r <= .001 * cmad)
          rw[j] = 1.;
        else if (r > .999 * cmad)
          rw[j] = 0.;
        else {
          double u = r / cmad;
          rw[j] = (1. - u * u) * (1. - u * u);
        }
      }
    }
  }

  /** Weighted line fit at xs over points nleft..nright; null when no point has weight. */
  private Double lowest(double xs, int nleft, int nright, double[] rw, boolean robust) {
    int n = x.length;
    double range = x[n - 1] - x[0];
    double h = Math.max(xs - x[nleft], x[nright] - xs);
    double h9 = .999 * h, h1 = .001 * h;
    double[] w = new double[n];
    double a = 0.;
    int j = nleft;
    while (j < n) {
      double r = Math.abs(x[j] - xs);
      if (r <= h9) {
        if (r <= h1)
          w[j] = 1.;
        else {
          double q = r / h;
          q = 1. - q * q * q;
          w[j] = q * q * q;
        }
        if (robust)
          w[j] *= rw[j];
        a += w[j];
      } else if (x[j] > xs)
        break;
      j++;
    }
    int nrt = j - 1;
    if (a <= 0.)
      return null;
    for (j = nleft; j <= nrt; j++)
      w[j] /= a;
    if (h > 0.) {
      a = 0.;
      for (j = nleft; j <= nrt; j++)
        a += w[j] * x[j];
      double b = xs - a;
      double c = 0.;
      for (j = nleft; j <= nrt; j++)
        c += w[j] * (x[j] - a) * (x[j] - a);
      if (Math.sqrt(c) > .001 * range) {
        b /= c;
        for (j = nleft; j <= nrt; j++)
          w[j] *= (b * (x[j] - a) + 1.);
      }
    }
    double ys = 0.;
    for (j = nleft; j <= nrt; j++)
      ys += w[j] * y[j];
    return ys;
  }

  /** The smoothed curve at xValue (linear between points), NaN outside the data or before calculate. */
  public double calculateX(double xValue) {
    int n = x.length;
    if (ys == null || n == 0 || xValue < x[0] || xValue > x[n - 1] || Double.isNaN(xValue))
      return Double.NaN;
    int hi = Arrays.binarySearch(x, xValue);
    if (hi >= 0)
      return ys[hi];
    hi = -hi - 1;
    int lo = hi - 1;
    double dx = x[hi] - x[lo];
    if (dx == 0)
      return ys[lo];
    return ys[lo] + (ys[hi] - ys[lo]) * (xValue - x[lo]) / dx;
  }
}
