/*
 * Fits a straight line of tune against RF frequency offset and keeps it only when its chi-square
 * falls below maxChi. Outliers are rejected one at a time, each time dropping the point whose
 * residual is largest compared with its error. The constructor does all the work and fills okPt
 * and linFit. The getters turn the kept fit into tune and chromaticity, and return NaN when no fit
 * was kept. viewChart draws accepted points, rejected points and the fitted line in one chart.
 */
package gov.velvetro.controls.applications.tevchromaticity;

import gov.velvetro.controls.applications.osdaphysics.LinearFit;

import java.awt.Color;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
* Handles the Linear fit of the data from (rf,tunes)
* Forces the fit to be chisq < 3
*/
public class TeVChromLinearFit {
 
  private double[] rofs;
  /**
   * Tunes and tunesErr are parallel to rofs. These are the caller's arrays, held as given and not
   * copied.
   */
  private double[] tunes;
  private double[] tunesErr;
  /**
   * Parallel to rofs; true while the point is still used in the fit and false once it has been
   * rejected.
   */
  private boolean[] okPt;
  /**
   * getChrom divides the fitted slope by this constant, so its sign reverses the slope's sign. For
   * example, slope -7.0E-5 gives chromaticity 10. getChromErr divides by its magnitude so the
   * error stays positive.
   */
  private static double rofTodPoP = -7.0E-6;
  /**
   * A fit is accepted only when its chi-square is strictly below this value.
   */
  private final static double maxChi = 3.0;
  
 // The fit 
  private LinearFit linFit;
  private int numIteration;
 
 // Good one chart 
  protected ChartFrame theFrame = null;
  protected JFreeChart theChart = null;
  protected XYPlot dataPlot = null;
  protected XYPlot crvPlot = null;

     
 /* The constructor does an initial fit().
 * Then rejects points till it meets the specification.
 */
 
 public TeVChromLinearFit(double[] rofsIn, double[] tunesIn, double[] tunesErrIn) {
  // On any early return below, linFit stays null and the arrays stay unset, so getNumGoodPts gives
  // 0, getNumBadPts gives 99999 and the tune and chromaticity getters give NaN.
  linFit = null;
  if (rofsIn.length != tunesIn.length) {
   System.out.println(" Length of rof and tunes must be equal. \n Length rof = " + rofsIn.length + " Tunes " +
    tunesIn.length);
   return;
  }
  if (tunesErrIn.length != tunesIn.length) {
   System.out.println(" Length of tunes Errors and tunes must be equal. \n Length of errors  = " + tunesErrIn.length +
    " Tunes " + tunesIn.length);
   return;
  }
  if (rofsIn.length < 3) {
   return;
  }

 // Set Arguments
 
  rofs = rofsIn;
  tunes = tunesIn;
  tunesErr = tunesErrIn;
  okPt = new boolean[rofs.length];

  // Starts above maxChi so that the rejection loop runs at least once.
  double chiTmp = 999.0;

  numIteration = 0;
  double[] r = new double[rofs.length];
  double[] t = new double[rofs.length];
  double[] e = new double[rofs.length];
  for (int i = 0; i < rofs.length; i++) {
   r[i] = rofs[i];
   t[i] = tunes[i];
   e[i] = Math.abs(tunesErr[i]);
   okPt[i] = true;
  }

  LinearFit linFitTmp = null;
  int nPts = rofs.length;
  // The loop ends when a fit meets maxChi or when only two good points remain. In the second case
  // chiTmp is still too high and no fit is kept.
  while ((chiTmp > maxChi) && (getNumGoodPts() > 2)) {
   linFitTmp = new LinearFit(t, r, e);
   if (linFitTmp == null) {
    return;
   }
   chiTmp = linFitTmp.getChiSq();
   if (chiTmp < maxChi) { // we are done!
    break;
   }

   // Reject a point, which one ??? The one with the biggest number of errors (delta/Error)
   double worseDelta = -1.0;
   int iWorse = -1;
   for (int i = 0; i < rofs.length; i++) {
    if (okPt[i]) {
     // The prediction uses the fit made from the reduced arrays, but it is scored against every
     // point still marked good, using the original arrays.
     double tPred = linFitTmp.getInt0() + (rofs[i] * linFitTmp.getSlope());
     // For example, a prediction of 0.5830 against a tune of 0.5840 with error 0.0005 gives delta
     // 2.0. Because the comparison is strict, the lowest index wins a tie.
     double delta = Math.abs(tPred - tunes[i]) / Math.abs(tunesErr[i]);
     if (delta > worseDelta) {
      worseDelta = delta;
      iWorse = i;
     }
    }
   }

   // This should not happen ...
   if (iWorse == -1) {
    // iWorse stays -1 only when no delta compares greater than -1, for example when every delta is
    // NaN. The constructor then gives up with no fit.
    return;
   }

   // reject this point. Redo the arrays
   okPt[iWorse] = false;
   // nPts tracks the number of good points so the compacted arrays can be sized exactly. The copy
   // below keeps the original order of the surviving points.
   nPts--;

   r = new double[nPts];
   t = new double[nPts];
   e = new double[nPts];
   int j = 0;
   for (int i = 0; i < rofs.length; i++) {
    if (okPt[i]) {
     r[j] = rofs[i];
     t[j] = tunes[i];
     e[j] = tunesErr[i];
     j++;
    }
   }
   // Loop back here
  }

  // OK, fit Ok
  if (chiTmp < maxChi) {
   // Only a fit below maxChi is published. A fit that was still too high when points ran out is
   // discarded.
   linFit = linFitTmp;
  }
 }

 public LinearFit getFit() {
  return linFit;
 }
 public int getNumGoodPts() {
  if (okPt == null) {
   return 0;
  }
  int count = 0;
  for (int i = 0; i < okPt.length; i++) {
   if (okPt[i]) {
    count++;
   }
  }
  return count;
 }
 public int getNumBadPts() {
  if ((okPt == null) || (rofs == null)) {
   // Sentinel count used when the constructor returned before storing the data.
   return 99999;
  }
  int count = 0;
  for (int i = 0; i < okPt.length; i++) {
   if (!okPt[i]) {
    count++;
   }
  }
  return count;
 }
 public double getChrom() {
  if (linFit == null) {
   return Double.NaN;
  }
  return (linFit.getSlope() / rofTodPoP);
 }

 public double getChromErr() {
  if (linFit == null) {
   return Double.NaN;
  }
  return (linFit.getSigSlope() / Math.abs(rofTodPoP));
 }

 public double getTune() {
  if (linFit == null) {
   return Double.NaN;
  }
  // The intercept is the tune predicted at zero RF offset.
  return linFit.getInt0();
 }

 public double getTuneErr() {
  if (linFit == null) {
   return Double.NaN;
  }
  return linFit.getSigInt0();
 }

 public void viewChart(String chan) {
  // The frame is built only once, so later calls show the same chart again without rebuilding it.
  if (theFrame == null) {
   // The data

   XYZSeries goodPts = new XYZSeries("Valid Tunes");
   XYZSeries badPts = new XYZSeries("Rejected Tunes");
 
  // Create Axes

   double minRofs = 5000.0;
   double maxRofs = -5000.0;
   double minTune = 2.0;
   double maxTune = -2.0;

   // The rofs null check skips the loop when the constructor returned early, leaving both series
   // empty.
   for (int i = 0; (rofs != null) && (i < rofs.length); i++) {
    if (rofs[i] > maxRofs) {
     maxRofs = rofs[i];
    }
    if (rofs[i] < minRofs) {
     minRofs = rofs[i];
    }
    if ((tunes[i] + tunesErr[i]) > maxTune) {
     maxTune = tunes[i] + tunesErr[i];
    }
    // The lower tune bound uses the absolute value of tune minus error.
    if (Math.abs(tunes[i] - tunesErr[i]) < minTune) {
     minTune = Math.abs(tunes[i] - tunesErr[i]);
    }
 
    XYZDataTriplet dataT = new XYZDataTriplet(rofs[i], tunes[i], tunesErr[i]);
 
    if (okPt[i]) {
     goodPts.add(dataT);
    } else {
     badPts.add(dataT);
    }
   }
  // Data 
 
   XYZSeriesCollection dataAll = new XYZSeriesCollection();
   dataAll.addSeries(goodPts);
   // Rejected points are added only if there are any, so series index 1 (red) exists only in that
   // case.
   if (badPts.getItemCount() > 0) {
    dataAll.addSeries(badPts);
   }
 
   ScientificXYItemRenderer dataRenderer = new ScientificXYItemRenderer(1);
   dataRenderer.setSeriesPaint(0, Color.green);
   dataRenderer.setSeriesPaint(1, Color.red);

   dataPlot = new XYPlot(dataAll,null,null, dataRenderer);
   dataPlot.setDomainCrosshairVisible(true);
   dataPlot.setRangeCrosshairVisible(true);

  // Curve (just a line, but it could be elaborate ) ...
 
   StandardXYItemRenderer crvRenderer = null;
   XYSeriesCollection crvAll = null;

   if (linFit != null) {
    crvAll = new XYSeriesCollection();
    XYSeries crv1Pts = new XYSeries("Fitted line");
    // The line runs through just two points, the fitted tune at the smallest and at the largest
    // rof.
    crv1Pts.add(minRofs, linFit.getInt0() + (minRofs * linFit.getSlope()));
    crv1Pts.add(maxRofs, linFit.getInt0() + (maxRofs * linFit.getSlope()));
    crvAll.addSeries(crv1Pts);
 
    crvRenderer = new StandardXYItemRenderer(2); // Lines....
    crvRenderer.setSeriesPaint(0, Color.BLACK);
   }

  // Assemble the plot ...

   ValueAxis domainAxis = new NumberAxis("Delta Frequency");
   ValueAxis rangeAxis = new NumberAxis("Tunes");
 
   // Scaling by 1.1 widens the range only when minRofs is negative and maxRofs is positive; for
   // example, -40 and 40 become -44 and 44.
   domainAxis.setLowerBound(1.1 * minRofs);
   domainAxis.setUpperBound(1.1 * maxRofs);
   // Pads by 15% of the tune span on each side. For example, tunes from 0.565 to 0.587 span 0.022,
   // so each side gets 0.0033.
   rangeAxis.setLowerBound(minTune - (0.15 * (maxTune - minTune)));
   rangeAxis.setUpperBound(maxTune + (0.15 * (maxTune - minTune)));

   XYPlot myPlot = new XYPlot(dataAll,domainAxis,rangeAxis, dataRenderer);
   myPlot.setDomainCrosshairVisible(true);
   myPlot.setRangeCrosshairVisible(true);

   if (linFit != null) {
    // The fitted line is drawn as dataset 1 with its own line renderer, on top of the data drawn
    // by renderer 0.
    myPlot.setDataset(1, crvAll);
    myPlot.setRenderer(1, crvRenderer);
   }
 
   // The final true argument turns on the legend, which lists the valid, rejected and fitted
   // series.
   theChart = new JFreeChart("Chromaticity Plot for Channel " + chan, JFreeChart.DEFAULT_TITLE_FONT, myPlot,
    true);
   theFrame = new ChartFrame("Tevatron Tunes",  theChart);
  }
  theFrame.pack();
  theFrame.setVisible(true);
 }

 public static void main(String[] args) {

  // Built-in sample run: fits these offsets, tunes and errors, prints the results and the point
  // counts, then opens the chart.
  double[] rr =  {
   0.0, 4.18114, 8.31646, 12.36067, 16.26945, 19.99998, 23.51139, 26.76521, 29.72577, 32.36066, 34.641, 36.5418,
    38.04225, 39.12589, 39.78087, 40.0, 39.78088, 39.12592, 38.04228, 36.54185, 34.64105, 32.36072, 29.72585,
    26.76528, 23.51148, 20.00008, 16.26955, 12.36077, 8.31656, 4.18124, 0.000106144, -4.18103, -8.31636,
    -12.36057, -16.26936, -19.99989, -23.51131, -26.76513, -29.7257, -32.3606, -34.64095, -36.54176, -38.04221,
    -39.12587, -39.78086, -40.0, -39.78089, -39.12594, -38.04231, -36.54189, -34.6411, -32.36079, -29.72592,
    -26.76536, -23.51156, -20.00017, -16.26965, -12.36087, -8.31667};

  double[] tt =  {
   0.58324, 0.58324, 0.58305, 0.58305, 0.58215, 0.58215, 0.5817, 0.5817, 0.58129, 0.58129, 0.58096, 0.58096, 0.58072,
    0.58072, 0.58064, 0.58064, 0.58057, 0.58057, 0.58078, 0.58078, 0.58091, 0.58091, 0.58135, 0.58135, 0.58159,
    0.58159, 0.58204, 0.58204, 0.58287, 0.58287, 0.58363, 0.565,0.5656,0.58386, 0.58454, 0.58454, 0.58507, 0.58507,
    0.58564, 0.58564, 0.58614, 0.58614, 0.58642, 0.565, 0.5866, 0.5866, 0.58658, 0.58658, 0.58638, 0.58638, 0.58599,
    0.58599, 0.5857, 0.5857, 0.58533, 0.58533, 0.58472, 0.58472, 0.58386};

  double[] ee =  {
   0.00044, 0.00044, 0.00045, 0.00045, 0.000443, 0.000443, 0.000455, 0.000455, 0.00048, 0.00048, 0.000461, 0.000461,
    0.000447, 0.000447, 0.000446, 0.000446, 0.000449, 0.000449, 0.000437, 0.000437, 0.000461, 0.000461, 0.000445,
    0.000445, 0.000462, 0.000462, 0.000447, 0.000447, 0.000488, 0.000488, 0.000441, 0.000441, 0.000465, 0.000465,
    0.000465, 0.000465, 0.000498, 0.000498, 0.000461, 0.000461, 0.000454, 0.000454, 0.000444, 0.000444, 0.000454,
    0.000454, 0.000452, 0.000452, 0.000452, 0.000452, 0.00045, 0.00045, 0.000485, 0.000485, 0.000483, 0.000483,
    0.000444, 0.000444, 0.000439};

 
  TeVChromLinearFit t1 = new TeVChromLinearFit(rr, tt, ee);
 
  System.out.println(" The Chromaticity is " + t1.getChrom() + " +- " + t1.getChromErr());
  System.out.println(" Number of Good data Pts = " + t1.getNumGoodPts());
  System.out.println(" Number of Bad data Pts = " + t1.getNumBadPts());
 
  t1.viewChart("XX");

 }
}
