/*
 * Holds one sample of two 48-strip beam profiles (X and Y) and fits each with a Gaussian plus a
 * constant. fitSample copies one profile and its mask into vprof/vmask and hands this object to
 * Minimizer, which evaluates func; the fitted parameters are then read back from varX or varY.
 * Width, area, mean, chi2, RMS and emittance are derived from them in mm, then the same steps
 * repeat for Y. Because func and getRMS read only vprof/vmask, those arrays must hold the right
 * plane before each fit.
 */
package gov.velvetro.controls.applications.ipm_viewer;

import java.text.DecimalFormat;

public class ipmSample implements InterfaceSample {

  private DecimalFormat decForm3 = new DecimalFormat("#.###");

  public int Npoints; // length of arrays below

  public int iscan; // sample number within a scan
  public boolean data_valid;
  public double tstamp;
  public double tstampG; // common timestamp within a scan

  public double time;

  public double pitch; // in mm

  public double sighX, sighY, sigsX, sigsY;
  public double hX0, hY0, sX0, sY0; // backgrounds

  public double areahX, areahY, areasX, areasY;
  public double rmsX, rmsY, meansX, meansY;
  public double emitsX, emitsY;
  public double chihX, chihY, chisX, chisY;

  public double[] xprof, yprof, vprof;
  public double[] xmask, ymask, vmask; // for fitting

  private double[] varX, varY; // parameters from strips fit
  /**
   * Emittance is 6·σ²/β; for example σ = 3 mm in X gives 6·9/8.5 ≈ 6.35.
   */
  public static final double betaX = 8.5; // lattice
  public static final double betaY = 7.3;

  public ipmSample() {
    Npoints = 48;
    xprof = new double[Npoints];
    yprof = new double[Npoints];
    vprof = new double[Npoints];
    xmask = new double[Npoints];
    ymask = new double[Npoints];
    vmask = new double[Npoints];
    for (int i=0; i<Npoints; i++) {
      // A mask weight of 1 makes every strip count fully in chi2; 0 would drop it.
      xmask[i] = 1.;
      ymask[i] = 1.;
    }

    data_valid = false;
    pitch = 1.5;
    time = -100.;

    sighX = 0.; sigsX = 0.;
    areahX = 0.; areasX = 0.;
    chihX = 0.; chisX = 0.;

    sighY = 0.; sigsY = 0.;
    areahY = 0.; areasY = 0.;
    chihY = 0.; chisY = 0.;

    rmsX = 0.; rmsY = 0.;
    meansX = 0.; meansY = 0.;
    emitsX = 0.; emitsY = 0.;
  }

  /**
   * vprof and vmask are allocated but left at zero, and if Npoints is 0 every array stays null.
   */
  public ipmSample(ipmSample rhs) {
    data_valid = rhs.data_valid;
    tstamp = rhs.tstamp;
    pitch = rhs.pitch;
    time = rhs.time;
    sighX = rhs.sighX;
    sigsX = rhs.sigsX;
    areahX = rhs.areahX;
    areasX = rhs.areasX;
    chihX = rhs.chihX;
    chisX = rhs.chisX;
    sighY = rhs.sighY;
    sigsY = rhs.sigsY;
    areahY = rhs.areahY;
    areasY = rhs.areasY;
    chihY = rhs.chihY;
    chisY = rhs.chisY;

    rmsX  = rhs.rmsX;
    rmsY  = rhs.rmsY;
    meansX  = rhs.meansX;
    meansY  = rhs.meansY;
    emitsX  = rhs.emitsX;
    emitsY  = rhs.emitsY;

    Npoints = rhs.Npoints;
    if (Npoints > 0) {
      xprof = new double[Npoints];
      yprof = new double[Npoints];
      vprof = new double[Npoints];
      xmask = new double[Npoints];
      ymask = new double[Npoints];
      vmask = new double[Npoints];
      for (int i=0; i<Npoints; i++) {
        xprof[i] = rhs.xprof[i];
        yprof[i] = rhs.yprof[i];
        xmask[i] = rhs.xmask[i];
        ymask[i] = rhs.ymask[i];
      }
    }
  }

  /**
   * Returns the sum of the two runFit return codes.
   */
  public int fitSample() {

    int iret = 0;
    varX = new double[4]; // p0...p3
    varY = new double[4]; // the same

    // observation  p0 - amplitude, p1 - center, p2 - sigma, p3 - constant
    // TODO: we should derive inital params from data !
    varX[0] = 1.0; varX[1] = 23.5; varX[2] = 3.0; varX[3] = 0.;
    // Y starts from the same guesses; 23.5 is the midpoint of strip indices 0 to 47.
    varY[0] = varX[0]; varY[1] = varX[1]; varY[2] = varX[2]; varY[3] = varX[3];

    double[] deltas = new double[4];
    deltas[0] = 1.;
    deltas[1] = 1.;
    deltas[2] = 2.; // TODO: assume 2 * bin size !!!!
    deltas[3] = 0.1;

    Minimizer minimizer = new Minimizer(4);

    // Strips fit: first for X, then for Y
    for (int i=0; i<Npoints; i++) {
      // Loading X here is what makes the next fit and getRMS work on the X profile.
      vprof[i] = xprof[i];
      vmask[i] = xmask[i];
    }
    iret = minimizer.runFit(varX, 0.001, deltas, this);
    // Fitted width is in strip units, so multiplying by pitch gives mm; for example 2 strips × 1.5
    // = 3 mm.
    sigsX = Math.abs(varX[2] * pitch);
    areasX = sigsX * (varX[0] - varX[3]);
    // Center relative to the middle strip, in mm: a fitted center of 25.5 gives (25.5 − 23.5)·1.5
    // = 3 mm.
    meansX = (varX[1] - 23.5) * pitch;
    chisX = func(varX);

    // calculate rms
    rmsX = pitch * getRMS(varX);
    // 95% emittance
    emitsX = (6.*sigsX*sigsX)/betaX;

    for (int i=0; i<Npoints; i++) {
      vprof[i] = yprof[i];
      vmask[i] = ymask[i];
    }
    iret += minimizer.runFit(varY, 0.001, deltas, this);
    sigsY = Math.abs(varY[2] * pitch);
    areasY = sigsY * (varY[0] - varY[3]);
    meansY = (varY[1] - 23.5) * pitch;
    chisY = func(varY);

    // calculate rms
    rmsY = pitch * getRMS(varY);
    // 95% emittance
    emitsY = (6.*sigsY*sigsY)/betaY;

    return iret;
  }
    
  // calculation of chi2 (only fitting) for minimizer
  @Override
  public double func(double[] x) {
    // Chi2 is the sum over strips of mask·(y − (p0·exp(−(i−p1)²/(2·p2²)) + p3))², so a zero mask
    // removes a strip.
    double fi, ki, fm, yi, dm;

    double chi2 = 0.;

    for (int i=0; i<Npoints; i++) {
      ki = -0.5*((double)i-x[1])*((double)i-x[1]);
      fi = Math.exp(ki/x[2]/x[2]);
      fm = x[0] * fi + x[3]; // x[3] - offset

      yi = vprof[i];
      dm = yi - fm;
      chi2 += (yi - fm) * (yi - fm) * vmask[i];
    }
    return chi2;
  }

  /**
   * Weighted RMS spread of strip index about the fitted center, in strip units; weights are
   * profile minus fitted constant, kept only when positive and within 4 fitted sigmas. With no
   * positive weight it returns 0.
   */
  private double getRMS(double[] var) {
    double ww, dx, diff;
    double sumW = 0.;
    double sumWX = 0.;
    for (int i=0; i<Npoints; i++) {
      dx = i - var[1];
      diff = vprof[i] - var[3];
      if (diff > 0. && Math.abs(dx) < 4. * Math.abs(var[2])) {
        ww = diff;
        sumW += ww;
        sumWX += ww * dx * dx;
      }
    }
    if (!
      ((Npoints < 2) || (sumWX < 0) || (sumW <= 0.))) {
        return Math.sqrt(sumWX / sumW);
    } else return 0.;
  }

  /**
   * Returns the array the fit filled, not a copy; it is null until fitSample has run.
   */
  public double[] getVarX() {
    return varX;
  }

  public double[] getVarY() {
    return varY;
  }

  /**
   * Both arrays must have exactly Npoints entries; otherwise a message is printed and the profiles
   * are left unchanged.
   */
  public void setProfiles(double[] xx, double[] yy) {
    if (xx.length != Npoints || yy.length != Npoints) {
      System.out.println("ipmSample::setProfiles:  invalid profiles!");
      return;
    }
    for (int i=0; i<Npoints; i++) {
      xprof[i] = xx[i];
      yprof[i] = yy[i];
    }
  }

  // swaps the Y strips 19 and 33
  public void fixStrips() {
    // Calling this twice restores the original order.
    double yTmp;
    yTmp = yprof[19];
    yprof[19] = yprof[33];
    yprof[33] = yTmp;
  }
}
