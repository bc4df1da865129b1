/*
 * Estimates the longitudinal emittance of a bunch from a sampled beam distribution and a matching
 * potential, and draws the intermediate and final results as JFreeChart panels. setData copies the
 * four input arrays. smoothDensity resamples density and potential onto a coarser grid with loess,
 * then re-expresses density against a uniform descending potential grid. calcLongEmittance solves
 * a triangular linear system for the distribution f, maps each grid potential to an action through
 * actionI, and integrates f over action. The data constructor and refreshData run these three
 * steps in that order, because each step reads arrays the previous one leaves in fields; the
 * get*Panel methods build charts from those fields and the update*Panel methods refill them.
 */
package gov.velvetro.controls.applications.ResistiveWallMonitor;

import Jama.Matrix;

import gov.velvetro.controls.daq.events.ThreadMonitor;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class RecyclerLongEmit {

  /**
   * Static debug switch: when true, smoothDensity and calcLongEmittance print intermediate values
   * to standard output.
   */
  static boolean classBugs = false;
  /**
   * Emittance results, each set by calcLongEmittance as 2π times an action; none is reset first,
   * so each keeps its previous value if no grid point meets its threshold.
   */
  public double evs68 = 0.;
  public double evs90 = 0.;
  public double evs95 = 0.;
  /**
   * Copies of the caller's arrays made by setData, each nPoints long, so later changes to the
   * caller's arrays do not reach the smoothing.
   */
  double[] timeSet = null;
  double[] rfFanback = null;
  double[] beamDist = null;
  int nPoints;
  /**
   * Length of the smoothed grid: smoothFactor times nPoints, truncated and capped at 1000.
   */
  int nSmoothPoints;
  // smoothFactor reconciles the length of arrays used for smoothing the density distribution.
  double smoothFactor = 0.5;
  // smFnLow and smFnHigh are the indecies in the smoothed potential for use in computing
  // the longitudinal emittance.  They are calculated in calcLongEmittance and used in several
  // other places.
  int smFnLow;
  int smFnHigh;
  /**
   * Returned by setData on success; it is never changed here, so success is 0.
   */
  int gSuccess = 0;
  private double[] vPotential = null;
  /**
   * Written by calcLongEmittance; only the window entries smFnLow to smFnHigh-1 are filled, and
   * the rest stay 0.
   */
  private double[] fDist = null;
  /**
   * smoothfDist, hamilB and actionB are filled from index 0 to N2-1 without the smFnLow offset, so
   * entry k pairs with linP[k+smFnLow].
   */
  private double[] smoothfDist = null;
  private double[] hamilB = null;
  private double[] actionB = null;
  /**
   * Integral of f over action below the separation potential; the density panels divide by it.
   */
  private double NFI = 0;
  private double[] smoothDist = null;
  private double[] smoothTime = null;
  private double[] smoothPotential = null;
  private double[] smDvsP = null;
  /**
   * Uniform potential grid, descending from the highest smoothed potential; smDvsP holds the
   * density read off at these potentials.
   */
  private double[] linP = null;
  private double[] y2beamDist = null;
  private double[] y2vPotential = null;
  private double[] y2fDist = null;
  /**
   * Running integral of smoothfDist over action built in calcLongEmittance; entry N2-2 serves as
   * the total for normalising.
   */
  private double[] sumfDist = null;
  /**
   * SeparationPotential is set to -1e-12 in smoothDensity. SeparationIndex is one past the last
   * smoothed point above that level, and it keeps its old value when no point is above it.
   */
  private double SeparationPotential;
  private int SeparationIndex;
  private ThreadMonitor threadMonitor = null;

  //  Now some machine parameters for Recycler
  double pi = 3.14159265359;
  double c = 29979.2;
  double p0 = 8900;
  double m0 = 938.;
  /**
   * With p0 = 8900 and m0 = 938, E0 ≈ 8949.3, gamma ≈ 9.541 and beta ≈ 0.99449. These are computed
   * once, when the object is built.
   */
  double E0 = Math.sqrt(p0*p0+m0*m0);
  double gamma = E0/m0;
  double beta = Math.sqrt(1.-Math.pow(gamma, -2.));
  double gammaT = 20.7;
  /**
   * eta ≈ 1/91.03 - 1/428.49 ≈ 0.00865. It is positive, which keeps the square root in actionI
   * real.
   */
  double eta = Math.pow(gamma, -2.)-Math.pow(gammaT, -2.);
  double C0= 331940.;
  /**
   * T0 = C0/(beta·c) ≈ 11.13 in the units of C0 and c.
   */
  double T0 = C0/beta/c;
  double VMAX = 0.00175;
  
  int nBunches = 1;
  /**
   * Each collection is handed to one chart by its get*Panel method. The matching update*Panel
   * method swaps fresh series into that same collection, so the chart already shown picks up the
   * new data.
   */
  XYSeriesCollection potential = new XYSeriesCollection();
  XYSeries potSeries = new XYSeries("Voltage potential");
  XYSeries distSeries = new XYSeries("Beam Distribution");
  XYSeries smoothSeries = new XYSeries("Smoothed Distribution");
  XYSeries smoothPSeries = new XYSeries("Smoothed Potential");
  XYSeriesCollection intermediate = new XYSeriesCollection();
  XYSeries fSeries = new XYSeries("f Distribution");
  XYSeries smISeries = new XYSeries("Smoothed Distribution");
  XYSeries smI2Series = new XYSeries("2nd smoothed distribution");
  XYSeriesCollection hamiltonian = new XYSeriesCollection();
  XYSeries hfSeries = new XYSeries("action ");
  XYSeries hf2Series = new XYSeries(" action using smoothed ");
  XYSeriesCollection density = new XYSeriesCollection();
  XYSeries dSeries = new XYSeries("density ");
  XYSeriesCollection integral = new XYSeriesCollection();
  XYSeries iSeries = new XYSeries("% inside ");

  
  /**
   * This creates threadMonitor but sets no data; refreshData must be called before any panel.
   */
  public RecyclerLongEmit()
  {
    threadMonitor = new ThreadMonitor("RecyclerLongEmit");
  }

  public RecyclerLongEmit(double tset[], double rf[], double bdist[], double vPot[])
  {
    threadMonitor = new ThreadMonitor("RecyclerLongEmit");
    // nLow 0 and nHigh tset.length put the emittance window over the whole smoothed grid.
    setData(tset, rf, bdist, vPot);
    threadMonitor.yieldCheck("after setData",null,null);
    smoothDensity();
    threadMonitor.yieldCheck("after smoothDensity",null,null);
    calcLongEmittance(0,tset.length,0);
    threadMonitor.yieldCheck("after calcLongEmittance",null,null);
  }

  /**
   * Recomputes everything from new arrays. Charts already built keep showing the old values until
   * the matching update*Panel methods are called.
   */
  public void refreshData(double tset[], double rf[], double bdist[], double vPot[])
  {
    setData(tset, rf, bdist, vPot);
    threadMonitor.yieldCheck("after refreshData setData",null,null);
    smoothDensity();
    threadMonitor.yieldCheck("after refreshData smoothDensity",null,null);
    calcLongEmittance(0,tset.length,0);
    threadMonitor.yieldCheck("after refreshData calcLongEmittance",null,null);
  }

  public int setData(double tset[], double rf[], double bdist[], double vPot[])
  {
    // Only rf and bdist are checked against tset, and vPot is read for its first nPoints entries.
    // On a mismatch nothing is copied, so the previous data stay in place.
    if (tset.length != rf.length)
      return -1;
    if (tset.length != bdist.length)
      return -1;
    nPoints = tset.length;
    // truncate to an integer number of smoothing points
    Double dP = new Double(smoothFactor*nPoints);
    // Example: 2000 points give 1000 smoothing points at factor 0.5. 4000 points give 2000, which
    // is capped to 1000, so the factor drops to 0.25.
    nSmoothPoints = dP.intValue();
    if(nSmoothPoints > 1000) nSmoothPoints = 1000;
    // smoothFactor is overwritten with the ratio actually used, so the next setData call starts
    // from this value rather than 0.5.
    smoothFactor = (double) nSmoothPoints/nPoints;
    timeSet = new double[nPoints];
    rfFanback = new double[nPoints];
    beamDist = new double[nPoints];
    vPotential = new double[nPoints];
    for(int i = 0; i < nPoints; i++) {
      timeSet[i] = tset[i];
      rfFanback[i] = rf[i];
      beamDist[i] = bdist[i];
      vPotential[i] = vPot[i];
    }
    return gSuccess;
  }

  //    Calculate potential from fanback and offset so boundary condition of no difference between max and min
  private void calculatePotential()
  {
    vPotential = new double[nPoints];
    double maxV = -100000000.;
    for(int i = 0; i < nPoints; i++)
      if (rfFanback[i] > maxV) maxV = rfFanback[i];
    double[] tPot = new double[nPoints];
    double dt = timeSet[1]-timeSet[0];
    tPot[0] = (dt/T0)*rfFanback[0]*VMAX/maxV;
    for(int i = 1; i < nPoints; i++)
      tPot[i] = tPot[i-1]+(dt/T0)*rfFanback[i]*VMAX/maxV;
    for(int i = 0; i < nPoints; i++)
      vPotential[i] = tPot[i]-(i+1)*tPot[nPoints-1]/nPoints;
  }

  /*  Lowess smoothing of beam distribution to remove hash
    beam distribution corresponds to actual points, potential is evaluated
    at smoothing points so its length should be smoothing number.
    The smoothing arrays are shorter than the data arrays by the smoothing factor. */

  private void smoothDensity()
  {
    smoothDist = new double[nSmoothPoints];
    smoothTime = new double[nSmoothPoints];
    smoothPotential = new double[nSmoothPoints];
    smDvsP = new double[nSmoothPoints];
    linP = new double[nSmoothPoints];
    // The same loess settings are used for density against time here, for potential against time
    // below, and for density against potential further down.
    loess loessDistribution = new loess(timeSet, beamDist);
    // smoothing fraction corresponding to 50 points
    double nFract = 50./nPoints;
    loessDistribution.setFraction(nFract);
    loessDistribution.setDelta(0.);
    loessDistribution.setNSteps(0);
    loessDistribution.calculate();
    loess loessPotential = new loess(timeSet, vPotential);
    loessPotential.setFraction(nFract);
    loessPotential.setDelta(0.);
    loessPotential.setNSteps(0);
    loessPotential.calculate();
    // Mean raw sample spacing. Dividing it by smoothFactor stretches the step so that
    // nSmoothPoints grid points span about the raw time range. With 4000 points at factor 0.25 the
    // step is 4·dt, and the last point sits at 3996·dt of a 3999·dt span.
    double dt = (timeSet[nPoints-1]-timeSet[0])/(nPoints-1);
    SeparationPotential = -.000000000001;
    double pMin = 1.e30;
    double pMax = -1.e30;
    for(int i = 0; i < nSmoothPoints; i++) {
    	smoothTime[i] = i*dt/smoothFactor+timeSet[0];
    	smoothDist[i] = loessDistribution.calculateX(smoothTime[i]);
    	smoothPotential[i] = loessPotential.calculateX(smoothTime[i]);
    	if(smoothPotential[i] < pMin) pMin = smoothPotential[i];
    	if(smoothPotential[i] > pMax) pMax = smoothPotential[i];
    	// The index ends up one past the last grid point above the separation level, whether or
    	// not the points above it are contiguous.
    	if(smoothPotential[i] > SeparationPotential) SeparationIndex = i+1;
    }
    if (classBugs)
    System.out.println("SeparationPotential = "+SeparationPotential + " Separation Index "+SeparationIndex);
	
    //	Now switch to ordinate as density and independent variable as potential
    loess loessDvsP = new loess(smoothPotential, smoothDist);
    loessDvsP.setFraction(nFract);
    loessDvsP.setDelta(0.);
    loessDvsP.setNSteps(0);
    loessDvsP.calculate();
    // Example: pMax 0 and pMin -0.001 over 1000 points give delP 1e-6, so linP runs 0, -1e-6, …
    // down to -0.000999, and pMin itself is never reached. If pMax equals pMin, every linP entry
    // is equal.
    double delP = (pMax-pMin)/nSmoothPoints;
    for(int i = 0; i < nSmoothPoints; i++) {
      // I am using pmax, pmin to line things up
      linP[i] = pMax-i*delP;
      //  Note interpolated values outside range are now NaN
      smDvsP[i] = loessDvsP.calculateX(linP[i]);
    }
  }

  // this must not be called until the data have been set and processed.
  public ChartPanel getPotentialPanel()
  {
    String xAxisLabel = new String("Time");
    String yAxisLabel = new String("Potential (kV)");
    String plotTitle = "Potential from fanback";
    // Points are appended to the field series, which the chart then shares. Potentials are
    // multiplied by 1000 to match the kV axis label.
    for(int i = 0; i < nPoints; i++) {
      potSeries.add(timeSet[i], vPotential[i]*1000.); 
      distSeries.add(timeSet[i], beamDist[i]);       
    }
    for(int i = 0; i < nSmoothPoints; i++) {
      smoothSeries.add(smoothTime[i], smoothDist[i]);
      smoothPSeries.add(smoothTime[i], smoothPotential[i]*1000.);
    }
    potential.addSeries(potSeries);
    potential.addSeries(distSeries);
    potential.addSeries(smoothSeries);
    potential.addSeries(smoothPSeries);
    NumberAxis timeAxis = new NumberAxis(xAxisLabel);
    NumberAxis rateAxis = new NumberAxis(yAxisLabel);
    XYPlot lossRatePlot = new XYPlot(potential, timeAxis, rateAxis, null);
    lossRatePlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, 
							 new StandardXYToolTipGenerator()));
    JFreeChart gpchart = new JFreeChart(plotTitle, JFreeChart.DEFAULT_TITLE_FONT, lossRatePlot, true);  
    // The five flags turn on the panel's properties, save, print, zoom and tooltip features.
    ChartPanel potPanel = new ChartPanel(gpchart, true, true, true, true, true);
    return potPanel;
  }

  public void updatePotentialPanel()
  {
    // Fresh series are built before removeAllSeries and re-added in the same order as in
    // getPotentialPanel. This keeps each series at the same index, and so with the same renderer
    // colour.
    potSeries  = new XYSeries("Voltage potential");
    distSeries = new XYSeries("Beam Distribution");
    smoothSeries = new XYSeries("Smoothed Distribution");
    smoothPSeries = new XYSeries("Smoothed Potential");
    for(int i = 0; i < nPoints; i++) {
      potSeries.add(timeSet[i], vPotential[i]*1000.); 
      distSeries.add(timeSet[i], beamDist[i]);       
    }
    for(int i = 0; i < nSmoothPoints; i++) {
      smoothSeries.add(smoothTime[i], smoothDist[i]);
      smoothPSeries.add(smoothTime[i], smoothPotential[i]*1000.);
    }
    potential.removeAllSeries();
    potential.addSeries(potSeries);
    potential.addSeries(distSeries);
    potential.addSeries(smoothSeries);
    potential.addSeries(smoothPSeries);
  }

  public ChartPanel getIntermediatePanel()
  {
    String xAxisLabel = new String("Potential");
    String yAxisLabel = new String("Distribution");
    String plotTitle = "Intermediate Results";
    for(int i = 0; i < nSmoothPoints; i++) {
      // The x axis is the negated potential scaled by 1000. NaN entries, which loess gives outside
      // its fitted range, are skipped. The two smoothed densities are scaled by 100, while fDist
      // is not.
      if(!Double.isNaN(fDist[i])) fSeries.add(-linP[i]*1000., fDist[i]); 
      if(!Double.isNaN(smDvsP[i])) smI2Series.add(-linP[i]*1000., smDvsP[i]*100.); 
      if(!Double.isNaN(smoothDist[i])) smISeries.add(-smoothPotential[i]*1000., smoothDist[i]*100.);
    }
    intermediate.addSeries(fSeries);
    intermediate.addSeries(smISeries);
    intermediate.addSeries(smI2Series);
    NumberAxis timeAxis = new NumberAxis(xAxisLabel);
    NumberAxis rateAxis = new NumberAxis(yAxisLabel);
    XYPlot lossRatePlot = new XYPlot(intermediate, timeAxis, rateAxis, null);
    lossRatePlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, 
							 new StandardXYToolTipGenerator()));
    JFreeChart gpchart = new JFreeChart(plotTitle, JFreeChart.DEFAULT_TITLE_FONT, lossRatePlot, true);  
    ChartPanel potPanel = new ChartPanel(gpchart, true, true, true, true, true);
    return potPanel;

  }

  public void updateIntermediatePanel()
  {
    // Clears the collection, then refills it from the current fDist, smDvsP and smoothDist,
    // skipping NaN entries as getIntermediatePanel does.
    intermediate.removeAllSeries();
    fSeries = new XYSeries("f Distribution");
    smISeries = new XYSeries("Smoothed Distribution");
    smI2Series = new XYSeries("2nd smoothed distribution");
    for(int i = 0; i < nSmoothPoints; i++) {
      if(!Double.isNaN(fDist[i])) fSeries.add(-linP[i]*1000., fDist[i]); 
      if(!Double.isNaN(smDvsP[i])) smI2Series.add(-linP[i]*1000., smDvsP[i]*100.); 
      if(!Double.isNaN(smoothDist[i])) smISeries.add(-smoothPotential[i]*1000., smoothDist[i]*100.);
    }
    intermediate.addSeries(fSeries);
    intermediate.addSeries(smISeries);
    intermediate.addSeries(smI2Series);
  }

  public ChartPanel getHamiltonianPanel()
  {
    String xAxisLabel = new String("Negative Hamiltonian");
    String yAxisLabel = new String("Action");
    String plotTitle = "action vs hamiltonian";
    // Each actionI call loops over the whole window, so this loop grows with the square of the
    // window size.
    for(int i = smFnLow; i < smFnHigh; i++) {
      hfSeries.add(-smoothPotential[i]*1000., actionI(smoothPotential[i], 0, timeSet.length,0));
      hf2Series.add(-linP[i]*1000., actionI(smDvsP[i], 0, timeSet.length,0));
    }
    hamiltonian.addSeries(hfSeries);
    NumberAxis timeAxis = new NumberAxis(xAxisLabel);
    NumberAxis rateAxis = new NumberAxis(yAxisLabel);
    XYPlot lossRatePlot = new XYPlot(hamiltonian, timeAxis, rateAxis, null);
    lossRatePlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, 
							 new StandardXYToolTipGenerator()));
    JFreeChart gpchart = new JFreeChart(plotTitle, JFreeChart.DEFAULT_TITLE_FONT, lossRatePlot, true);  
    ChartPanel potPanel = new ChartPanel(gpchart, true, true, true, true, true);
    return potPanel;
  }

  public void updateHamiltonianPanel()
  {
    hamiltonian.removeAllSeries();
    hfSeries = new XYSeries("action ");
    // Window bounds come from the last calcLongEmittance call, so this must follow it.
    for(int i = smFnLow; i < smFnHigh; i++) {
      hfSeries.add(-smoothPotential[i]*1000., actionI(smoothPotential[i], 0, timeSet.length,0));
      hf2Series.add(-linP[i]*1000., actionI(smDvsP[i], 0, timeSet.length,0));
    }
    hamiltonian.addSeries(hfSeries);
  }
    
  public ChartPanel getDensityPanel()
  {
    String xAxisLabel = new String("Action");
    String yAxisLabel = new String("Density");
    String plotTitle = "density vs action";
    // actionB and smoothfDist are filled from index 0. With smFnLow 0, which the constructor and
    // refreshData pass, index i is the i-th grid potential.
    for(int i = smFnLow; i < smFnHigh; i++) {
      // the minus sign is applied when NFI is computed
      dSeries.add(actionB[i], smoothfDist[i]/NFI);
    }
    density.addSeries(dSeries);
    NumberAxis timeAxis = new NumberAxis(xAxisLabel);
    NumberAxis rateAxis = new NumberAxis(yAxisLabel);
    XYPlot lossRatePlot = new XYPlot(density, timeAxis, rateAxis, null);
    lossRatePlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, 
							 new StandardXYToolTipGenerator()));
    JFreeChart gpchart = new JFreeChart(plotTitle, JFreeChart.DEFAULT_TITLE_FONT, lossRatePlot, true);  
    ChartPanel potPanel = new ChartPanel(gpchart, true, true, true, true, true);
    return potPanel;
  }

  public void updateDensityPanel()
  {
    density.removeAllSeries();
    dSeries = new XYSeries("density");
    // Rebuilds the density series from the latest actionB, smoothfDist and NFI.
    for(int i = smFnLow; i < smFnHigh; i++)
      dSeries.add(actionB[i], smoothfDist[i]/NFI);
    density.addSeries(dSeries);
  }

  public ChartPanel getIntegralPanel()
  {
    String xAxisLabel = new String("Longitudinal Emittance (eV sec)");
    String yAxisLabel = new String("% outside");
    String plotTitle = "Phase Space Integral";
    // x is 2π·action·nBunches, and y is the running integral as a percent of its value at index
    // N2-2, the same normaliser calcLongEmittance uses.
    for(int i = 0; i < smFnHigh-smFnLow-1; i++) {
      iSeries.add(actionB[i]*2.*pi*nBunches, 100.*(sumfDist[i]/sumfDist[smFnHigh-smFnLow-2]));
    }
    integral.addSeries(iSeries);
    NumberAxis timeAxis = new NumberAxis(xAxisLabel);
    NumberAxis rateAxis = new NumberAxis(yAxisLabel);
    // Fixing the upper bound at 200 also turns off auto-ranging for the emittance axis.
    timeAxis.setUpperBound(200.);
    XYPlot lossRatePlot = new XYPlot(integral, timeAxis, rateAxis, null);
    lossRatePlot.setRenderer(new StandardXYItemRenderer (StandardXYItemRenderer.LINES, 
							 new StandardXYToolTipGenerator()));
    JFreeChart gpchart = new JFreeChart(plotTitle, JFreeChart.DEFAULT_TITLE_FONT, lossRatePlot, true);  
    ChartPanel potPanel = new ChartPanel(gpchart, true, true, true, true, true);
    return potPanel;
  }
    
  public void updateIntegralPanel()
  {
    integral.removeAllSeries();
    iSeries = new XYSeries("% inside");
    // Same points as getIntegralPanel, built from the arrays left by the latest calcLongEmittance.
    for(int i = 0; i < smFnHigh-smFnLow-1; i++)
      iSeries.add(actionB[i]*2.*pi*nBunches, 100.*(sumfDist[i]/sumfDist[smFnHigh-smFnLow-2]));
    integral.addSeries(iSeries);
  }

  // This calculates the emittance
  public double calcLongEmittance(int nLow, int nHigh, int nOff)
  {
    threadMonitor.yieldCheck("calcLongEmittance 0",null,null);
    // Sample indices are scaled to the smoothed grid. Example: nLow 0 and nHigh 2000 at factor 0.5
    // give the window 0 to 1000, so N2 = 1000.
    Double dP = new Double(smoothFactor*nLow);
    smFnLow = dP.intValue();
    dP = new Double(smoothFactor*nHigh);
    smFnHigh = dP.intValue();
    if (classBugs)
      System.out.println("number of points "+ smFnLow + " " + smFnHigh);
    threadMonitor.yieldCheck("calcLongEmittance 1",null,null);
    int N2 = smFnHigh-smFnLow;
    // MM starts as the identity. The next loop overwrites every column but the last, so only
    // MM[N2-1][N2-1] keeps its 1.
    double[][] MM = new double[N2][N2];
    for(int i = 0; i < N2; i++){
      for(int j = 0; j < N2; j++){
        if(i == j)
          MM[i][j] = 1.;
        else
          MM[i][j] = 0.;
      }
    }
    threadMonitor.yieldCheck("calcLongEmittance 2",null,null);
    // With delP > 0, linP descends, so the test holds exactly when j <= i and MM is lower
    // triangular. Each entry weights the step linP[j]-linP[j+1] by 1/sqrt of the distance to row
    // i's potential. The added quarter step keeps the diagonal finite: with a step of 1e-6 the
    // diagonal is sqrt2·1e-6/sqrt(2.5e-7) ≈ 2.83e-3.
    for(int i = 0; i < N2; i++){
      for(int j = 0; j < N2-1; j++){
        //  index into M is rows from 0 to N2; columns from 0 to N2 but linP has an offset of smFnLow
        if(linP[j+smFnLow] >= linP[i+smFnLow])
          MM[i][j] = Math.sqrt(2.)*(linP[j+smFnLow]-linP[j+smFnLow+1])/
	    (Math.sqrt(linP[j+smFnLow]-linP[i+smFnLow]+0.25*Math.abs(linP[j+smFnLow]-linP[j+smFnLow+1])));
        else
          MM[i][j] = 0.;
      }
    }
    threadMonitor.yieldCheck("calcLongEmittance 3",null,null);
    //    Now solve equation to get F
    Matrix mm = new Matrix(MM);
    threadMonitor.yieldCheck("calcLongEmittance 4",null,null);
    long now = System.currentTimeMillis();
    // Jama inverts the full N2 by N2 matrix, about N2³ work, which dominates this method for a
    // 1000-point window.
    Matrix minv = mm.inverse();
    if (classBugs)
      System.out.println("mm.inverse, N2: "+N2+", in: "+(System.currentTimeMillis()-now));
    threadMonitor.yieldCheck("calcLongEmittance 5",null,null);
    double[][] M = minv.getArrayCopy();
    //    Now multiply by DoP
    //    This is for the actual space (At all points)
    fDist = new double[nSmoothPoints];
    // Computes fDist = inverse(MM)·smDvsP over the window and places the result back at the
    // window's own indices. A single NaN in smDvsP inside the window makes every window entry NaN,
    // because even a zero weight times NaN gives NaN.
    for(int i = 0; i < nSmoothPoints; i++)
      fDist[i] = 0.;
    for(int i = smFnLow; i < smFnLow+N2; i++) {
      for(int j = smFnLow; j < smFnLow+N2; j++) {
        //        Index into fDist is offset but index into M is not
        fDist[i] += M[i-smFnLow][j-smFnLow]*smDvsP[j]; 
      }
    }
    //    The remainder is on a grid determined by the F - M solution
    //    Set up the hamiltonian and f on a fixed grid
    smoothfDist = new double[nSmoothPoints];
    hamilB = new double[nSmoothPoints];
    actionB = new double[nSmoothPoints];
    // lvPot and lfDist copy the window out with the offset removed, so the arrays below are
    // indexed from 0.
    double[] lvPot = new double[N2];
    double[] lfDist = new double[N2];
    //    Now need to set up arrays to use the smooth core (+N2) indices
    for(int i = smFnLow; i < smFnLow+N2; i++) {
      lvPot[i-smFnLow] = linP[i];
      lfDist[i-smFnLow] = fDist[i];
    }
    threadMonitor.yieldCheck("calcLongEmittance 6",null,null);
    for(int i = 0; i < N2; i++) {
      hamilB[i] = lvPot[i];
      smoothfDist[i] = lfDist[i];
      // actionB[i] is the action of the contour at potential hamilB[i]. Each term of actionI's
      // first sum grows with hamil, so as hamilB descends, actionB falls.
      actionB[i] = actionI(hamilB[i], nLow, nHigh,nOff);
    }
    //    Now get the number of particles within the separatrix     
    threadMonitor.yieldCheck("calcLongEmittance 7",null,null);
    // Only grid points below the separation potential count. actionB[i+1]-actionB[i] is normally
    // negative as hamilB descends, so the leading minus makes each term positive for positive f.
    NFI = 0.0;
    for(int i = 0; i < N2-1; i++)
      if(hamilB[i] < SeparationPotential)
        NFI += -smoothfDist[i]*(actionB[i+1]-actionB[i]);
    if (classBugs)
      System.out.println("NFI  = "+ NFI);

    sumfDist = new double[N2];
    //    Integrate the density to give the interior
    if(hamilB[0] < -9.900000000000001e-05)
      sumfDist[0] = smoothfDist[0]*(actionB[1]-actionB[0]);
    else
      sumfDist[0] = 0.;
    for(int i = 1; i < N2-1; i++) {
      if(hamilB[i] < -9.9e-08)
        sumfDist[i] = sumfDist[i-1] + smoothfDist[i]*(actionB[i+1]-actionB[i]);
      else
        sumfDist[i] = 0.;
    }
    threadMonitor.yieldCheck("calcLongEmittance 8",null,null);
    double integral;
    for(int i = 0; i < N2-1; i++) {
      // The divisor is the last entry of sumfDist that the loop above fills.
      integral = 1.-sumfDist[i]/sumfDist[N2-2];
      if (classBugs)
        System.out.println(i + " integral "+ integral );
      // Each threshold keeps the last i at which the share still exceeds it. Example: if the share
      // is 0.69 at i = 300 and 0.67 at i = 301, evs68 = 2π·actionB[300]. Unlike the integral
      // panel, nBunches is not applied here.
      if(integral > 0.68) evs68 = actionB[i]*2.*pi;
      if(integral > 0.9 ) evs90 = actionB[i]*2.*pi;
      if(integral > 0.95) evs95 = actionB[i]*2.*pi;
    }
    threadMonitor.yieldCheck("calcLongEmittance 9",null,null);
    // Always returns 0; callers read the results from evs68, evs90 and evs95.
    return 0;
  }
  
  //     Action integral for the given Hamiltonian, summed over the smoothed potential;
  //     above the separation potential the points from the separation index on are
  //     counted a second time.
private double actionI(double hamil, int nLow, int nHigh, int nOff)
  {
    double action = 0.;
  	for(int i = smFnLow; i < smFnHigh; i++) {
  		if(hamil > smoothPotential[i]) action += Math.sqrt(hamil-smoothPotential[i]);
  	}
  	if(hamil > SeparationPotential) {
  		for(int i = SeparationIndex; i < smFnHigh; i++) {
  			action += Math.sqrt(hamil-smoothPotential[i]);
  		}
  	}
    // Scaling by the smoothed grid's time step turns the sum into a rectangle-rule integral over
    // time, and sqrt(2·beta·E0/eta)/pi sets the scale. The window needs at least two points from
    // smFnLow for the step to exist.
    action *= (1./pi)*Math.sqrt(2.*beta*E0/eta)*(smoothTime[smFnLow+1]-smoothTime[smFnLow]);
    return action;
  }
  
  /**
   * Stores the new value only; nothing computed earlier is recalculated.
   */
  public void setVMax(double vm)
  {
    VMAX = vm;
  }
  
  public double getVMax()
  {
    return VMAX;
  }
}
