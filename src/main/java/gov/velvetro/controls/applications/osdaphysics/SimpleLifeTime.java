/*
 * Fits values that decay in time to I(t) = I0*exp(-(t - tmin)/T0) and keeps the start value, the
 * lifetime, their errors, a reduced chi-square and the count of rejected points. The plain fit
 * takes logarithms and solves a weighted straight-line least-squares problem, then drops points
 * far from that line and refits. The Minuit variant first runs the plain fit on three time
 * intervals to seed a fit whose lifetime varies as tau0 + c1*t^c2. Each constructor runs one fit,
 * and the getters read what it left.
 */
package gov.velvetro.controls.applications.osdaphysics;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.ITree;

import java.text.DecimalFormat;
import java.util.Arrays;

/*  a class to find  intial value I and life time T0 
    trying to find best fronts for I(t) = I0*exp(-t/T0)
    
    By default,  
  1) points far from the first fit are rejected and the fit is redone
    
  2) fit does not allow negative T0 - replace by 1000 

*/

public class SimpleLifeTime {
  
  /**
   * lambda is the lifetime T0 and int0 the fitted value at the earliest counted time; if a fit
   * returns early they keep the defaults from setInitialValues.
   */
  private double lambda, sigLambda, int0, sigInt0;
  private double chisq, minValue;
  private int nReject, nAll;
  private boolean allowNegLabda;
  
  
  private SimpleLifeTime() {
    setInitialValues(false);
  }
  
  public SimpleLifeTime(double [] vals, double [] times, double errRel) {
  
   // note - doesn't allow negative life time
    setInitialValues(false);
    doFit( vals,  times,  errRel);
    
  }
  
  public SimpleLifeTime(double [] vals, double [] times, double errRel, boolean allowNegativeLabda) {
    setInitialValues(allowNegativeLabda);
    doFit( vals,  times,  errRel);
  }
  
  public SimpleLifeTime(double [] vals, double [] times, double errRel, String method) {
    setInitialValues(false);
    doFitMinuit( vals,  times,  errRel, method);
  }
  
  /**
   * Sets the lifetime, the errors and chi-square to Double.MAX_VALUE and the start value to 0.
   * minValue 1e-9 is the smallest value whose logarithm is taken.
   */
  private void setInitialValues(boolean allowNegativeLabda) {
    lambda = Double.MAX_VALUE;
    sigLambda = Double.MAX_VALUE;
    int0 = 0.0;
    sigInt0 = Double.MAX_VALUE;
    chisq = Double.MAX_VALUE;
    minValue = 1.e-09;
    nAll = 0;
    nReject = 0;
    allowNegLabda = allowNegativeLabda;
  }
  
  private void doFit(double [] vals, double [] times, double errRel) {
    int numTimes = vals.length;
    nAll = numTimes;
    if(times.length != numTimes) {
      System.out.println(" Values and Times must have the same dimensions ");
    }
    // Starts at -2 for the two fitted parameters, so nDGF ends as the number of values above 0.005
    // minus two; fewer than three such values ends the fit with the defaults. timeMin is taken
    // only over those values.
    int nDGF = -2;
    nReject = 0;
    double timeMin = Double.MAX_VALUE;
    int i;
    for(i = 0; i < numTimes; i++) {
      if(vals[i] > 0.005) {
        nDGF++;
        if(times[i] < timeMin) timeMin = times[i];
      }
    }
    if(nDGF < 1) return;
    
    // weighted linear fit of log(value) versus time
    double Weight = 1.0/(errRel*errRel);
    double lambda11 = 0.0;
    double lambda12 = 0.0;
    double lambda22 = 0.0;
    double g1 = 0.0;
    double g2 = 0.0;
    double [] logs = new double[numTimes];
    Arrays.fill(logs, Double.NEGATIVE_INFINITY);
    // Accumulates the normal-equation sums over values of at least minValue, with dt measured from
    // timeMin: lambda11 = sum w, lambda12 = sum w*dt, lambda22 = sum w*dt^2, g1 = sum w*log v, g2
    // = sum w*dt*log v.
    for(i = 0; i < numTimes; i++) {
      if(vals[i] >= minValue) {
        double dtt = times[i] - timeMin;
        double dttw = dtt*Weight;
        lambda12 += dttw;
        lambda22 += dtt*dttw;
        lambda11 += Weight;
        logs[i] = Math.log(vals[i]);
        g1 += logs[i]*Weight;
        g2 += logs[i]*dttw;
      }
    }
    // Solves the 2x2 system by Cramer's rule: the intercept gives int0 = exp(intercept) and the
    // slope b gives lambda = -1/b. Values 100, 50 and 25 at times 0, 10 and 20 give a slope of
    // -0.0693, so lambda is about 14.4 and int0 is 100.
    double det = lambda11*lambda22 - lambda12*lambda12;
    double int0Arg = (g1*lambda22 - g2*lambda12)/det;
    int0 = Math.exp(int0Arg);
    lambda = -1.0/((lambda11*g2 - g1*lambda12)/det);
    // The slope error is sqrt(lambda11/det), and since lambda = -1/b it scales by lambda^2; the
    // intercept error sqrt(lambda22/det) acts as a relative error on int0.
    double ss0 = Math.sqrt(Math.abs(lambda11/det));
    sigLambda = ss0*lambda*lambda;
    double ss1 = Math.sqrt(Math.abs(lambda22/det));
    sigInt0 = int0*ss1;
    chisq = 0.0;
    // A negative lifetime comes from rising values; unless allowed, it becomes 1000 with error
    // 1e6.
    if(lambda < 0.0 && !allowNegLabda) {
      lambda = 1000.0;
      sigLambda = 1.e+06;
    }
    
    // mark points which are far from the fit
    boolean [] acceptPts = new boolean[numTimes];
    Arrays.fill(acceptPts, false);
    boolean redo = false;
    int nPtsOK = 0;
    double [] weights = new double[numTimes];
    Arrays.fill(weights, 1.0);
    for(i = 0; i < numTimes; i++) {
      if(vals[i] >= minValue) {
        // weights[i]*(v - fit)^2 equals ((v - fit)/(errRel*v))^2, so a point is kept when it
        // deviates by less than sqrt(5), about 2.24 relative errors. chisq sums this over all
        // logged points, rejected ones included.
        weights[i] = Weight/(vals[i]*vals[i]);
        double vv = int0*Math.exp((timeMin - times[i])/lambda);
        double ww = weights[i]*(vals[i] - vv)*(vals[i] - vv);
        if(ww < 5.0) {
          acceptPts[i] = true;
          nPtsOK++;
        }
        else {
          nReject++;
          redo = true;
        }
        chisq += ww;
      }
    }
    chisq /= (double) nDGF;
    
    // redo the fit with the accepted points only
    if(redo && nPtsOK >= 3) {
      lambda11 = 0.0;
      lambda12 = 0.0;
      lambda22 = 0.0;
      g1 = 0.0;
      g2 = 0.0;
      for(i = 0; i < numTimes; i++) {
        if(acceptPts[i] && !(vals[i] < minValue)) {
          double dtt = times[i] - timeMin;
          double dttw = dtt*Weight;
          lambda12 += dttw;
          lambda22 += dtt*dttw;
          lambda11 += Weight;
          g1 += logs[i]*Weight;
          g2 += dttw*logs[i];
        }
      }
      det = lambda11*lambda22 - lambda12*lambda12;
      int0Arg = (g1*lambda22 - g2*lambda12)/det;
      int0 = Math.exp(int0Arg);
      lambda = -1.0/((lambda11*g2 - g1*lambda12)/det);
      ss0 = Math.sqrt(Math.abs(lambda11/det));
      sigLambda = ss0*lambda*lambda;
      ss1 = Math.sqrt(Math.abs(lambda22/det));
      sigInt0 = int0*ss1;
      chisq = 0.0;
      if(lambda < 0.0 && !allowNegLabda) {
        lambda = 1000.0;
        sigLambda = 1.e+06;
      }
      for(i = 0; i < numTimes; i++) {
        if(acceptPts[i] && !(vals[i] < minValue)) {
          double vv = int0*Math.exp((timeMin - times[i])/lambda);
          double ww = weights[i]*(vals[i] - vv)*(vals[i] - vv);
          chisq += ww;
        }
      }
      nDGF = nPtsOK - 2;
      chisq /= (double) nDGF;
    }
  }
  
  /**
   * Treats times as increasing, since each interval boundary is the first index that reaches a
   * time stamp. Each of the three doFit calls resets the fields, so afterwards nReject and nAll
   * describe the last interval's fit, and chisq is replaced by the Minuit fit quality.
   */
  private void doFitMinuit(double [] vals, double [] times, double errRel, String method) {
    if(times.length != vals.length) {
      System.out.println(" Values and Times must have the same dimensions ");
      return;
    }
    int [] iStamp = {0, 0, 0, 0};
    double [] timeStamp = {0.0, 0.0, 0.0, 0.0};
    double [] initial = {0.0, 0.0, 0.0, 0.0};
    double [] deltaTau = {0.0, 0.0};
    double [] deltaT = {0.0, 0.0};
    
    // time stamps splitting the data into intervals for the initial estimates
    if(times[times.length - 1] > 3.0) {
      timeStamp[0] = 1.0;
      timeStamp[1] = times[times.length - 1]/2.0 - 0.5;
      timeStamp[2] = times[times.length - 1]/2.0 + 0.5;
      timeStamp[3] = times[times.length - 1] - 1.0;
    }
    else {
      timeStamp[0] = times[times.length - 1]/3.0;
      timeStamp[1] = timeStamp[0];
      timeStamp[2] = times[times.length - 1]*2.0/3.0;
      timeStamp[3] = timeStamp[2];
    }
    for(int i = 0; i < times.length; i++) {
      if(!(times[i] < timeStamp[0])) {
        if(iStamp[0] == 0) iStamp[0] = i;
        if(!(times[i] < timeStamp[1])) {
          if(iStamp[1] == 0) iStamp[1] = i;
          if(!(times[i] < timeStamp[2])) {
            if(iStamp[2] == 0) iStamp[2] = i;
            if(!(times[i] < timeStamp[3]) && iStamp[3] == 0) iStamp[3] = i;
          }
        }
      }
    }
    
    // first interval
    double [] value = new double[iStamp[0]];
    double [] time = new double[iStamp[0]];
    for(int i = 0; i < iStamp[0]; i++) {
      value[i] = vals[i];
      time[i] = times[i];
    }
    setInitialValues(false);
    doFit(value, time, errRel);
    initial[0] = int0;
    initial[1] = lambda;
    
    // middle interval
    value = new double[iStamp[2] - iStamp[1]];
    time = new double[iStamp[2] - iStamp[1]];
    for(int i = iStamp[1]; i < iStamp[2]; i++) {
      value[i - iStamp[1]] = vals[i];
      time[i - iStamp[1]] = times[i] - times[iStamp[1]];
    }
    setInitialValues(false);
    doFit(value, time, errRel);
    deltaTau[0] = lambda - initial[1];
    deltaT[0] = times[(iStamp[2] + iStamp[1])/2];
    
    // last interval
    value = new double[times.length - iStamp[3]];
    time = new double[times.length - iStamp[3]];
    for(int i = iStamp[3]; i < times.length; i++) {
      value[i - iStamp[3]] = vals[i];
      time[i - iStamp[3]] = times[i] - times[iStamp[3]];
    }
    setInitialValues(false);
    doFit(value, time, errRel);
    deltaTau[1] = lambda - initial[1];
    deltaT[1] = times[(times.length + iStamp[3])/2];
    // Picks c2 and c1 so that tau0 + c1*t^c2 passes through both (deltaT, deltaTau) points:
    // deltaTau 2 at t = 2 and 8 at t = 4 give c2 = ln(0.25)/ln(0.5) = 2 and c1 = 2/4 = 0.5. Both
    // ratios must be positive for the logarithms to be finite.
    initial[3] = Math.log(deltaTau[0]/deltaTau[1])/Math.log(deltaT[0]/deltaT[1]);
    initial[2] = deltaTau[0]/Math.pow(deltaT[0], initial[3]);
    
    Runtime.getRuntime().gc();
    IAnalysisFactory af = IAnalysisFactory.create();
    ITree tree = af.createTreeFactory().create();
    IDataPointSetFactory dpsf = af.createDataPointSetFactory(tree);
    IFunctionFactory funcF = af.createFunctionFactory(tree);
    IFitFactory fitF = af.createFitFactory();
    IFitter fitter = fitF.createFitter("Chi2", "minuit");
    IDataPointSet dataPointSet = dpsf.create("dataPointSet", "two dimensional IDataPointSet", 2);
    
    // average the points over time bins
    int kk = 0;
    int np = 0;
    double x = 0.0;
    double y = 0.0;
    double preTime = 0.004;
    for(int i = 0; i < times.length; i++) {
      np++;
      x += times[i];
      y += vals[i];
      if(!(times[i] < preTime)) {
        dataPointSet.addPoint();
        IDataPoint dp = dataPointSet.point(kk);
        x /= (double) np;
        y /= (double) np;
        dp.coordinate(0).setValue(x);
        dp.coordinate(1).setValue(y);
        dp.coordinate(1).setErrorPlus(y*errRel);
        dp.coordinate(1).setErrorMinus(y*errRel);
        kk++;
        np = 0;
        x = 0.0;
        y = 0.0;
        preTime += 0.004;
      }
    }
    // Parameter order L0, tau0, c1, c2 matches the initial array, so fitted parameters 0 and 1 are
    // the amplitude and base lifetime stored below.
    IFunction func = funcF.createFunctionFromScript("test", 1, "L0*exp(-x[0]/(tau0+c1*pow(x[0],c2)))",
        "L0,tau0,c1,c2", "test");
    func.setParameters(initial);
    IFitResult result = fitter.fit(dataPointSet, func);
    int0 = result.fittedParameters()[0];
    sigInt0 = result.errors()[0];
    lambda = result.fittedParameters()[1];
    sigLambda = result.errors()[1];
    chisq = result.quality();
    Runtime.getRuntime().gc();
  }
  
  public double getLambda() {return lambda;}
  
  public double getSigLambda() {return sigLambda;}
  
  public double getInt0() {return int0;}
  
  public double getSigInt0() {return sigInt0;}
  
  public double getChiSq() {return chisq;}
  
  public double getNumberRejectedPts() {return nReject;}
  
  @Override
  public String toString() {
    DecimalFormat dFd = new DecimalFormat("####0.0000;-###0.0000");
    StringBuffer text = new StringBuffer(1000);
    text.append("\n");
    text.append("\nLife Time     " + dFd.format(lambda) + " +/- " + dFd.format(sigLambda));
    text.append("\nInitial Value " + dFd.format(int0) + " +/- " + dFd.format(sigInt0));
    text.append("\nAll points " + nAll + " ChiSq " + dFd.format(chisq) + " rejected points " + nReject);
    text.append("\nNegative Life Time allowed: " + allowNegLabda);
    text.append("\n");
    return text.toString();
  }
  
 }
