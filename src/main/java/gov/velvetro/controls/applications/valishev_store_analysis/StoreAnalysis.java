/*
 * Simulates how each bunch of one store evolves over time and sets the result beside the logged
 * data for comparison. getMyData fetches a fixed list of logged variables from a Store into a
 * cached matrix with one row per channel. calculations seeds 37 bunch states from that matrix and
 * steps each one with LuminosityEvolution once per gap between logged samples. It sums the model
 * totals and copies the matching logged series. The physics helpers depend only on their arguments
 * and a MachineParameters instance. Public getters run calculations the first time beam is null,
 * so the emittance setters only take effect if called before that first getter.
 */
package gov.velvetro.controls.applications.valishev_store_analysis;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

public class StoreAnalysis
{
  /**
   * Source of all logged values; it is built from the store number given to the constructor.
   */
  private Store myStore;

  public StoreAnalysis(int store)
  {
    this.myStore = new Store(store);
  }

  /**
   * Cache filled by the first getMyData call; calculations and main read it by fixed row and
   * column indices.
   */
  private double[][] data = null;
  private static final double cHorizontalEmittanceAntiproton = 11.0D;
  private static final double cVerticalEmittanceAntiproton = 11.0D;
  private static final double cHorizontalEmittanceProton = 18.0D;
  private static final double cVerticalEmittanceProton = 18.0D;

  /**
   * Builds the matrix only once and returns the same array afterwards. Rows are assigned in
   * variable order: a scalar variable takes one row and an array variable takes one row per
   * element. The fixed row indices used later therefore depend on each array's size. The width
   * comes from the first variable's set count, and logged set n goes to column n-1.
   */
  private double[][] getMyData()
  {
    if (this.data == null) {
      Case hep = new Case("ColliderShot", "HEP");

      Variable[] vars = { 
        new Variable(hep, "C:B0ILUM"), new Variable(hep, "C:D0ILUM"), new Variable(hep, "T:SBDAIS"), new Variable(hep, "T:SBDAWS"), new Variable(hep, "T:SBDPIS"), new Variable(hep, "T:SBDPWS"), new Variable(hep, "T:SLASH"), new Variable(hep, "T:SLASV"), new Variable(hep, "T:SLPSH"), new Variable(hep, "T:SLPSV"), 
        new Variable(hep, "T:IBEAM"), new Variable(hep, "T:E0LTOT"), new Variable(hep, "T:E0LABT"), new Variable(hep, "C:LOSTP") };

      // A false result aborts with a RuntimeException, so no partial matrix is ever cached.
      boolean success = this.myStore.getValueOfVariables(vars);
      if (!(success)) {
        throw new RuntimeException("Error getting data for store " + this.myStore.getName());
      }
      this.data = new double[386][vars[0].numSets()];
      int idx = 0;
      for (Variable v : vars) {
        if (v.isScalarInSets()) {
          try {
            for (int set = 1; set <= v.numSets(); ++set) {
              this.data[idx][(set - 1)] = v.getOneValueInSets(set);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          // The row index advances even when reading a scalar failed, so later variables keep
          // their rows and the failed row stays at 0.
          ++idx;
        } else if (v.isArrayInSets()) {
          try {
            // An exception for one element is only printed and its row still advances. An
            // exception from getSizeArray ends this variable without advancing, which shifts every
            // later row.
            for (int aIdx = 0; aIdx < v.getSizeArray(); ++aIdx) {
              try {
                for (int set = 1; set <= v.numSets(); ++set) {
                  this.data[idx][(set - 1)] = v.getOneValueArrayInSet(set, aIdx);
                }
              } catch (Exception elemEx) {
                elemEx.printStackTrace();
              }
              ++idx;
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        } else {
          System.err.println("problem with " + v.getName() + " - cannot determine type");
        }
      }

      // Missing samples come back as NaN, and here they become 0. Later checks such as
      // data[302][1] != 0 and the zero-bunch-length case in BunchSigmaP then see plain zeros.
      for (int row = 0; row < this.data.length; ++row) {
        for (int col = 0; col < this.data[row].length; ++col)
          if (Double.isNaN(this.data[row][col]))
            this.data[row][col] = 0.0D;
      }
    }
    if (this.data == null) {
      throw new RuntimeException("No data available for store " + this.myStore.getName());
    }
    return this.data;
  }

  /**
   * Returns 1 + (sqrt2/pi)·ln((x²+y²)/(2xy)) − 0.055·((x²−y²)/(x²+y²))². For x = y both
   * corrections vanish (ln 1 = 0 and r = 0), so the result is exactly 1. It grows as x and y move
   * apart. Either argument being zero makes the log infinite.
   */
  private double IBSfl(double x, double y)
  {
    double r = (x * x - y * y) / (x * x + y * y);
    r = 1.0D + Math.sqrt(2.0D) / 3.141592653589793D * Math.log((x * x + y * y) / (2.0D * x * y)) - 0.055D * r * r;
    return r;
  }

  /**
   * Converts a momentum spread into a length: capaS·σ·(1 + (0.25 + r/6)·r²) with r = 2σ/dppsep. At
   * σ = 0 the result is 0, and the correction term matters only as σ nears dppsep/2.
   */
  private double BunchLength(double sigmaP, MachineParameters p)
  {
    double r = 2.0D * sigmaP / p.dppsep;
    r = p.capaS * sigmaP * (1.0D + (0.25D + r / 6.0D) * r * r);
    return r;
  }

  /**
   * Fourth-order polynomial that maps a bunch length to a momentum spread. A length of 0 (for
   * example a missing sample) still yields 7.676E-7, not 0.
   */
  private double BunchSigmaP(double bunchLength)
  {
    double r = 7.676E-7D;
    r += 2.71E-6D * bunchLength;
    r += -8.931E-9D * bunchLength * bunchLength;
    r += 1.573E-11D * bunchLength * bunchLength * bunchLength;
    r += 1.049E-14D * bunchLength * bunchLength * bunchLength * bunchLength;

    return r;
  }

  /**
   * Returns {horizontal growth rate, vertical growth rate, combined lifetime}. The two rates share
   * the factor C and differ only by the average beta.
   */
  private double[] GasScattering(MachineParameters p)
  {
    double[] r = new double[3];
    double nEff = 3.52E+16D * p.pEff;
    double C = 6.283185307179586D * nEff * 29979245800.0D * 1.535E-16D * 1.535E-16D * p.lcg / (p.beta * p.beta * p.beta * p.gamma * p.gamma);
    r[0] = (C * p.betaXav);
    r[1] = (C * p.betaYav);
    // The two lifetimes combine like parallel resistors. With 22399200 and 1879200 this gives
    // about 1.73E6, shorter than either one.
    r[2] = (1.0D / (1.0D / p.tauSS + 1.0D / p.tauNucl));
    return r;
  }

  /**
   * Rate of change of the squared momentum spread for one beam, given its two emittances, its
   * spread and its particle count. It scales linearly with np and falls with the bunch length from
   * BunchLength.
   */
  private double IBSdSigmaP2dt(double ex, double ey, double sigmaP, double np, MachineParameters p)
  {
    double kapaL = 0.6D;
    double fl = IBSfl(Math.sqrt(ex / p.betaX), Math.sqrt(ey / p.betaY));
    double bl = BunchLength(sigmaP, p);
    double gb = p.gamma * p.beta;
    // Logarithmic factor; it is finite only while the emittance sum is positive, so zero
    // emittances give NaN or infinity here.
    double lc = Math.log(gb * gb * (ex + ey) * Math.sqrt(ex + ey) / (2.0D * 1.535E-16D * Math.sqrt(p.betaX + p.betaY)));
    double C = kapaL / 4.0D / Math.sqrt(2.0D) * 1.535E-16D * 1.535E-16D * 29979245800.0D * np * lc * fl;
    double dx = p.dxAv * sigmaP;
    double dSigmaP2dt = C / (gb * gb * gb * bl);
    // The dispersion term dx = dxAv·σ widens the horizontal size, so the rate depends on σ both
    // here and through bunch length.
    dSigmaP2dt /= Math.sqrt((ex * p.betaX + dx * dx) * (ey * p.betaY) * (ex / p.betaX + ey / p.betaY));

    return dSigmaP2dt;
  }

  /**
   * Returns {loss rate, growth of squared momentum spread}. Element 0 feeds the particle-count
   * decay in LuminosityEvolution and element 1 feeds the spread growth. Both combine the fixed
   * RF-noise phase diffusion dfidt with the IBSdSigmaP2dt rate.
   */
  private double[] LongLengthening(double ex, double ey, double sigmaP, double np, MachineParameters par)
  {
    double[] ll = new double[2];
    double lcIBS = 21.0D;
    double ws = 6.283185307179586D * par.f0 * par.qs;
    double dfidt = 3.141592653589793D * ws * ws * par.pRFNoise;
    double p = 2.0D * sigmaP / par.dppsep;
    double r = 6.283185307179586D * par.capaS / par.lambdaRF;

    // exp(n·log(p/0.784)) is (p/0.784)^n. p = 0 makes the log −infinity and these terms 0, and a
    // negative p yields NaN.
    ll[0] = ((0.25D / lcIBS * p / 0.784D + 1.5D * Math.exp(13.0D * Math.log(p / 0.784D)) - 0.712D * Math.exp(26.0D * Math.log(p / 0.784D))) * (dfidt + r * r * IBSdSigmaP2dt(ex, ey, sigmaP, np, par)));

    double a = 0.615D - p * p;
    // a vanishes when p² = 0.615. Beyond that a turns negative, and the (p/0.834)^5 factor also
    // changes sign once p passes 0.834.
    ll[1] = (a * (1.0D - Math.exp(5.0D * Math.log(p / 0.834D))) / Math.sqrt(Math.sqrt(0.004569760000000001D + a * a * a * a)));
    ll[1] *= (dfidt / (r * r) + IBSdSigmaP2dt(ex, ey, sigmaP, np, par));

    return ll;
  }

  /**
   * Returns (1 + 1.3x²)^(-1/3). H(0) = 1 and the value falls slowly, for example H(1) is about
   * 0.76. Luminosity uses it as a length-to-betaIP reduction factor.
   */
  private double H(double x)
  {
    return 1.0D / Math.exp(Math.log(1.0D + 1.3D * x * x) / 3.0D);
  }

  /**
   * Uses the RMS of the two bunch lengths against betaIP for the reduction, then divides by the
   * geometric mean of summed horizontal and vertical emittances. Zero counts in either beam give
   * zero luminosity.
   */
  private double Luminosity(BunchParameters b, MachineParameters p)
  {
    double l1 = BunchLength(b.sigmaP2p, p);
    double l2 = BunchLength(b.sigmaP2a, p);
    double lum = p.f0 * b.na * b.np * H(Math.sqrt(0.5D * (l1 * l1 + l2 * l2)) / p.betaIP) / (6.283185307179586D * p.betaIP);
    lum /= Math.sqrt((b.exa + b.exp) * (b.eya + b.eyp));
    return lum;
  }

  /**
   * One forward Euler step of length p.deltaT (600) that returns a new state and leaves b
   * untouched. All rates are evaluated from b, so the step uses the old luminosity for both the
   * losses and the stored value. Fields not set here, such as the bunch numbers, stay 0.
   */
  private BunchParameters LuminosityEvolution(BunchParameters b, MachineParameters p, FudgeFactors ff)
  {
    BunchParameters b1 = new BunchParameters();
    double dexdtGas = GasScattering(p)[0];
    double deydtGas = GasScattering(p)[1];
    double tauGas = GasScattering(p)[2];
    double dSigmaP2dtp = IBSdSigmaP2dt(b.exp, b.eyp, b.sigmaP2p, b.np, p);
    double dSigmaP2dta = IBSdSigmaP2dt(b.exa, b.eya, b.sigmaP2a, b.na, p);
    double lambdaLp = LongLengthening(b.exp, b.eyp, b.sigmaP2p, b.np, p)[0];
    double dSigmaP2dtTotp = LongLengthening(b.exp, b.eyp, b.sigmaP2p, b.np, p)[1];
    double lambdaLa = LongLengthening(b.exa, b.eya, b.sigmaP2a, b.na, p)[0];
    double dSigmaP2dtTota = LongLengthening(b.exa, b.eya, b.sigmaP2a, b.na, p)[1];
    double lum = Luminosity(b, p);
    b1.luminosity = lum;
    // coupl splits emittance growth, 70% horizontal and 30% vertical for coupl 0.3, while gas
    // scattering adds to each plane directly.
    b1.exp = (b.exp + p.deltaT * ((1.0D - p.coupl) * ff.kBBp * dSigmaP2dtp * p.ax + dexdtGas));
    b1.eyp = (b.eyp + p.deltaT * (p.coupl * ff.kBBp * dSigmaP2dtp * p.ax + deydtGas));
    b1.exa = (b.exa + p.deltaT * ((1.0D - p.coupl) * ff.kBBa * dSigmaP2dta * p.ax + dexdtGas));
    b1.eya = (b.eya + p.deltaT * (p.coupl * ff.kBBa * dSigmaP2dta * p.ax + deydtGas));
    // The squared spread grows linearly. Its square root is taken again, so a negative total rate
    // that drove the sum below zero would give NaN.
    b1.sigmaP2p = Math.sqrt(b.sigmaP2p * b.sigmaP2p + p.deltaT * dSigmaP2dtTotp * ff.kIBS);
    b1.sigmaP2a = Math.sqrt(b.sigmaP2a * b.sigmaP2a + p.deltaT * dSigmaP2dtTota * ff.kIBS);
    // Particles are lost through the gas lifetime, the first LongLengthening term, and twice the
    // luminosity times sigmaAbsorb.
    b1.np = (b.np - p.deltaT * (b.np * (1.0D / tauGas + lambdaLp) + 2.0D * lum * p.sigmaAbsorb));
    b1.na = (b.na - p.deltaT * (b.na * (1.0D / tauGas + lambdaLa) + 2.0D * lum * p.sigmaAbsorb));
    // Accumulates luminosity·deltaT scaled by 1E-36; realLumIntTot uses the same factor so the two
    // curves are comparable.
    b1.lumInt = (b.lumInt + lum * p.deltaT * 1.0E-36D);

    return b1;
  }

  /**
   * Returns {p horizontal, p vertical, a horizontal, a vertical} beam sizes at fixed lattice
   * values. Horizontal sizes add the dispersion term D·σ in quadrature. SyncLightEmittance inverts
   * this.
   */
  private double[] SyncLightSigma(BunchParameters b)
  {
    double[] sls = new double[4];
    double betaXp = 5135.0D;
    double betaYp = 11881.5D;
    double betaXa = 3509.4D;
    double betaYa = 11385.1D;
    double dXp = 222.8D;
    double dXa = 152.1D;

    sls[0] = Math.sqrt(betaXp * b.exp + dXp * dXp * b.sigmaP2p * b.sigmaP2p);
    sls[1] = Math.sqrt(betaYp * b.eyp);
    sls[2] = Math.sqrt(betaXa * b.exa + dXa * dXa * b.sigmaP2a * b.sigmaP2a);
    sls[3] = Math.sqrt(betaYa * b.eya);

    return sls;
  }

  /**
   * Inverse of SyncLightSigma, scaled by 10000·6·γβ. calculations undoes that scaling with
   * ·0.0001/6/γ/β. If the dispersion term exceeds the measured size, the horizontal result is
   * negative.
   */
  private double[] SyncLightEmittance(double sxp, double syp, double sxa, double sya, double dpp, double dpa, MachineParameters p)
  {
    double[] sle = new double[4];
    double betaXp = 5135.0D;
    double betaYp = 11881.5D;
    double betaXa = 3509.4D;
    double betaYa = 11385.1D;
    double dXp = 222.8D;
    double dXa = 152.1D;

    sle[0] = ((sxp * sxp - dXp * dXp * dpp * dpp) / betaXp * 10000.0D * 6.0D * p.gamma * p.beta);
    sle[1] = (syp * syp / betaYp * 10000.0D * 6.0D * p.gamma * p.beta);
    sle[2] = ((sxa * sxa - dXa * dXa * dpa * dpa) / betaXa * 10000.0D * 6.0D * p.gamma * p.beta);
    sle[3] = (sya * sya / betaYa * 10000.0D * 6.0D * p.gamma * p.beta);

    return sle;
  }

  /**
   * NaN means not yet chosen. calculations fills each one from data or a default, and a value set
   * earlier through a setter is kept instead.
   */
  private double horizontalEmittanceAntiproton = Double.NaN;
  private double verticalEmittanceAntiproton = Double.NaN;
  private double horizontalEmittanceProton = Double.NaN;
  private double verticalEmittanceProton = Double.NaN;

  public double getHorizontalEmittanceAntiproton()
  {
    return this.horizontalEmittanceAntiproton;
  }
  public void setHorizontalEmittanceAntiproton(double val) {
    this.horizontalEmittanceAntiproton = val;
  }
  public double getVerticalEmittanceAntiproton() {
    return this.verticalEmittanceAntiproton;
  }
  public void setVerticalEmittanceAntiproton(double val) {
    this.verticalEmittanceAntiproton = val;
  }
  public double getHorizontalEmittanceProton() {
    return this.horizontalEmittanceProton;
  }
  public void setHorizontalEmittanceProton(double val) {
    this.horizontalEmittanceProton = val;
  }
  public double getVerticalEmittanceProton() {
    return this.verticalEmittanceProton;
  }
  public void setVerticalEmittanceProton(double val) {
    this.verticalEmittanceProton = val;
  }
  /**
   * Per-sample series with model and logged versions side by side, allocated by calculations with
   * nIter entries. Index 0 of each stays 0 because the loop writes only i+1.
   */
  private double[] modelBla = null;
  private double[] modelBlp = null;
  private double[] modelLumTot = null;
  private double[] modelNaTot = null;
  private double[] modelNpTot = null;
  private double[] realBla = null;
  private double[] realBlp = null;
  private double[] realLumTot = null;
  private double[] realNaTot = null;
  private double[] realNpTot = null;
  private double[] modelLumIntTot = null;
  private double[] modelSizep = null;
  private double[] modelSizea = null;
  private double[] realLumIntTot = null;
  private double[] realSizep = null;
  private double[] realSizea = null;

  /**
   * Seeds the emittances from column 1 of the size rows, then seeds every bunch from column 0. It
   * advances all bunches together, and each step i fills column i+1 of beam and every series.
   */
  private void calculations()
  {
    if (this.data == null) {
      this.data = getMyData();
    }

    MachineParameters p = new MachineParameters();
    FudgeFactors ff = new FudgeFactors();
    int nIter = this.data[0].length;
    double[] emits = null;

    emits = new double[4];
    // The raw sizes are divided by 10 here, and modelSizep/modelSizea multiply by 10 to return to
    // the same units as the logged rows.
    emits = SyncLightEmittance(this.data[302][1] / 10.0D, this.data[342][1] / 10.0D, this.data[222][1] / 10.0D, this.data[262][1] / 10.0D, BunchSigmaP(this.data[185][1] * 30.0D), BunchSigmaP(this.data[111][1] * 30.0D), p);

    // The horizontal fallbacks test the raw row value, while the vertical ones test the computed
    // emittance. Either way a zero reading gives 18 for p and 11 for a.
    if (Double.isNaN(this.horizontalEmittanceProton)) if (this.data[302][1] != 0.0D)
       this.horizontalEmittanceProton = emits[0]; else {
        this.horizontalEmittanceProton = 18.0D;
      }
    if (Double.isNaN(this.verticalEmittanceProton)) if (emits[1] != 0.0D)
       this.verticalEmittanceProton = emits[1]; else {
        this.verticalEmittanceProton = 18.0D;
      }
    if (Double.isNaN(this.horizontalEmittanceAntiproton)) if (this.data[222][1] != 0.0D)
       this.horizontalEmittanceAntiproton = emits[2]; else {
        this.horizontalEmittanceAntiproton = 11.0D;
      }
    if (Double.isNaN(this.verticalEmittanceAntiproton)) if (emits[3] != 0.0D)
       this.verticalEmittanceAntiproton = emits[3]; else {
        this.verticalEmittanceAntiproton = 11.0D;
      }
    // Allocated before it is filled, so a getter that runs after this line sees beam as non-null.
    this.beam = new BunchParameters[37][nIter];
    for (int bunch = 0; bunch < 37; ++bunch) {
      for (int iter = 0; iter < nIter; ++iter) {
        this.beam[bunch][iter] = new BunchParameters();
      }
    }
    for (int bunch = 0; bunch < 37; ++bunch) {
      // Converts the emittance to the internal scale, the inverse of SyncLightEmittance's factor.
      // With the default 18, the result is 18·1E-4/6/(γβ), about 2.9E-7.
      this.beam[bunch][0].exa = (this.horizontalEmittanceAntiproton * 0.0001D / 6.0D / p.gamma / p.beta);
      this.beam[bunch][0].eya = (this.verticalEmittanceAntiproton * 0.0001D / 6.0D / p.gamma / p.beta);
      this.beam[bunch][0].sigmaP2a = BunchSigmaP(this.data[(111 + bunch)][0] * 30.0D);
      // Bunch 0 holds one thirty-sixth of row 74 and bunches 1 to 36 read their own rows. Row 74
      // also serves as the logged total for realNaTot, while row 148 plays the same part for p.
      if (bunch == 0)
        this.beam[bunch][0].na = (this.data[74][0] / 36.0D * 1000000000.0D);
      else {
        this.beam[bunch][0].na = (this.data[(74 + bunch)][0] * 1000000000.0D);
      }
      this.beam[bunch][0].exp = (this.horizontalEmittanceProton * 0.0001D / 6.0D / p.gamma / p.beta);
      this.beam[bunch][0].eyp = (this.verticalEmittanceProton * 0.0001D / 6.0D / p.gamma / p.beta);
      this.beam[bunch][0].sigmaP2p = BunchSigmaP(this.data[(185 + bunch)][0] * 30.0D);
      if (bunch == 0)
        this.beam[bunch][0].np = (this.data[148][0] / 36.0D * 1000000000.0D);
      else {
        this.beam[bunch][0].np = (this.data[(148 + bunch)][0] * 1000000000.0D);
      }
    }
    this.modelLumTot = new double[nIter];
    this.realLumTot = new double[nIter];
    this.modelNaTot = new double[nIter];
    this.realNaTot = new double[nIter];
    this.modelNpTot = new double[nIter];
    this.realNpTot = new double[nIter];
    this.modelBla = new double[nIter];
    this.realBla = new double[nIter];
    this.modelBlp = new double[nIter];
    this.realBlp = new double[nIter];
    this.modelLumIntTot = new double[nIter];
    this.realLumIntTot = new double[nIter];
    this.modelSizep = new double[nIter];
    this.realSizep = new double[nIter];
    this.modelSizea = new double[nIter];
    this.realSizea = new double[nIter];
    // nIter samples give nIter − 1 steps; with a single logged set the loop does not run and only
    // the seed states exist.
    for (int i = 0; i < nIter - 1; ++i) {
      this.beam[0][(i + 1)] = LuminosityEvolution(this.beam[0][i], p, ff);
      // Totals sum only bunches 1 to 36, while bunch 0 is stepped separately and drives the
      // bunch-length and size series.
      for (int bunch = 1; bunch < 37; ++bunch) {
        this.beam[bunch][(i + 1)] = LuminosityEvolution(this.beam[bunch][i], p, ff);
        this.modelLumTot[(i + 1)] += this.beam[bunch][(i + 1)].luminosity;
        this.modelLumIntTot[(i + 1)] += this.beam[bunch][(i + 1)].lumInt;
        this.modelNaTot[(i + 1)] += this.beam[bunch][(i + 1)].na;
        this.modelNpTot[(i + 1)] += this.beam[bunch][(i + 1)].np;
      }
      this.modelBla[(i + 1)] = BunchLength(this.beam[0][(i + 1)].sigmaP2a, p);
      this.modelBlp[(i + 1)] = BunchLength(this.beam[0][(i + 1)].sigmaP2p, p);
      this.modelSizep[(i + 1)] = (SyncLightSigma(this.beam[0][(i + 1)])[1] * 10.0D);
      this.modelSizea[(i + 1)] = (SyncLightSigma(this.beam[0][(i + 1)])[3] * 10.0D);

      // Logged luminosity is multiplied by 1E30 to compare with modelLumTot, and counts are
      // multiplied by 1E9 as in the seeding.
      this.realLumTot[(i + 1)] = (this.data[0][(i + 1)] * 1.0E+030D);
      this.realNaTot[(i + 1)] = (this.data[74][(i + 1)] * 1000000000.0D);
      this.realNpTot[(i + 1)] = (this.data[148][(i + 1)] * 1000000000.0D);
      this.realBla[(i + 1)] = (this.data[111][(i + 1)] * 30.0D);
      this.realBlp[(i + 1)] = (this.data[185][(i + 1)] * 30.0D);
      // Running sum of logged luminosity over the same deltaT, so realLumIntTot[k] covers samples
      // 1 to k.
      this.realLumIntTot[(i + 1)] = (this.realLumIntTot[i] + this.data[0][(i + 1)] * 1.0E+030D * p.deltaT * 1.0E-36D);
      this.realSizep[(i + 1)] = this.data[342][(i + 1)];
      this.realSizea[(i + 1)] = this.data[262][(i + 1)];
    }
  }

  /**
   * Indexed [bunch][sample]. Null until calculations runs, and it serves as the marker every
   * getter checks.
   */
  private BunchParameters[][] beam = null;

  /**
   * Returns the live array, so callers who change it also change what later getters report.
   */
  public BunchParameters[][] getBeamParameters()
  {
    if (this.beam == null) {
      calculations();
    }

    return this.beam;
  }

  public double[] getModelLum()
  {
    if (this.beam == null) {
      calculations();
    }
    return this.modelLumTot;
  }

  public double[] getRealLum() {
    if (this.beam == null) {
      calculations();
    }
    return this.realLumTot;
  }

  /**
   * Each paired getter returns {model, logged}; the same pattern holds for Na, Np, Bla, Blp,
   * Sizep, Sizea and LumInt.
   */
  public double[][] getLum() {
    return new double[][] { getModelLum(), getRealLum() };
  }

  public double[] getModelNa() {
    if (this.beam == null) {
      calculations();
    }
    return this.modelNaTot;
  }

  public double[] getRealNa() {
    if (this.beam == null) {
      calculations();
    }
    return this.realNaTot;
  }

  public double[][] getNa() {
    return new double[][] { getModelNa(), getRealNa() };
  }

  public double[] getModelNp() {
    if (this.beam == null) {
      calculations();
    }
    return this.modelNpTot;
  }

  public double[] getRealNp() {
    if (this.beam == null) {
      calculations();
    }
    return this.realNpTot;
  }

  public double[][] getNp() {
    return new double[][] { getModelNp(), getRealNp() };
  }

  public double[] getModelBla() {
    if (this.beam == null) {
      calculations();
    }
    return this.modelBla;
  }

  public double[] getRealBla() {
    if (this.beam == null) {
      calculations();
    }
    return this.realBla;
  }

  public double[][] getBla() {
    return new double[][] { getModelBla(), getRealBla() };
  }

  public double[] getModelBlp() {
    if (this.beam == null) {
      calculations();
    }
    return this.modelBlp;
  }

  public double[] getRealBlp() {
    if (this.beam == null) {
      calculations();
    }
    return this.realBlp;
  }

  public double[][] getBlp() {
    return new double[][] { getModelBlp(), getRealBlp() };
  }

  public double[] getModelSizep() {
    if (this.beam == null) {
      calculations();
    }
    return this.modelSizep;
  }

  public double[] getRealSizep() {
    if (this.beam == null) {
      calculations();
    }
    return this.realSizep;
  }

  public double[][] getSizep() {
    return new double[][] { getModelSizep(), getRealSizep() };
  }

  public double[] getModelSizea() {
    if (this.beam == null) {
      calculations();
    }
    return this.modelSizea;
  }

  public double[] getRealSizea() {
    if (this.beam == null) {
      calculations();
    }
    return this.realSizea;
  }

  public double[][] getSizea() {
    return new double[][] { getModelSizea(), getRealSizea() };
  }

  public double[] getModelLumInt()
  {
    if (this.beam == null) {
      calculations();
    }
    return this.modelLumIntTot;
  }

  public double[] getRealLumInt() {
    if (this.beam == null) {
      calculations();
    }
    return this.realLumIntTot;
  }

  public double[][] getLumInt() {
    return new double[][] { getModelLumInt(), getRealLumInt() };
  }

  /**
   * Sixteen series in fixed order: the five model series, then the matching five logged series,
   * then the sizes and integrated luminosity. main prints only the first ten.
   */
  public double[][] getStdOutput() {
    return new double[][] { getModelLum(), getModelNa(), getModelNp(), getModelBla(), getModelBlp(), getRealLum(), getRealNa(), getRealNp(), getRealBla(), getRealBlp(), getModelSizea(), getModelSizep(), getRealSizea(), getRealSizep(), getModelLumInt(), getRealLumInt() };
  }

  /**
   * Expects the store number as the first argument; a missing or non-numeric argument fails before
   * any data is fetched.
   */
  public static void main(String[] arg)
  {
    Utilities.setInsideFireWall(false);
    System.err.println("Analyzing store " + arg[0]);
    StoreAnalysis sa = new StoreAnalysis(Integer.parseInt(arg[0]));
    double[][] data = sa.getMyData();
    System.err.println("data is " + data.length + "x" + data[0].length);
    // Column 3 requires at least four logged sets, otherwise this throws
    // ArrayIndexOutOfBoundsException.
    System.err.format("T:SLASH= %10.3f  T:SLASV= %10.3f  ", new Object[] { Double.valueOf(data[222][3]), Double.valueOf(data[262][3]) });
    System.err.format("T:SLPSH= %10.3f  T:SLPSV= %10.3f %n", new Object[] { Double.valueOf(data[302][3]), Double.valueOf(data[342][3]) });

    double[][] out = sa.getStdOutput();
    // Skips column 0 because the series hold no model value there, so output row i shows sample
    // i+1.
    for (int i = 0; i < out[0].length - 1; ++i) {
      System.out.println(i + "\t" + out[0][(i + 1)] + "\t" + out[1][(i + 1)] + "\t" + out[2][(i + 1)] + "\t" + out[3][(i + 1)] + "\t" + out[4][(i + 1)] + "\t" + out[5][(i + 1)] + "\t" + out[6][(i + 1)] + "\t" + out[7][(i + 1)] + "\t" + out[8][(i + 1)] + "\t" + out[9][(i + 1)]);
    }

    System.exit(0);
  }

  /**
   * One bunch pair's state at one sample: the fields ending in a and p describe the two beams, and
   * luminosity and lumInt are shared.
   */
  public static class BunchParameters
  {
    public double exa;
    public double eya;
    public double sigmaP2a;
    public double na;
    public int aBunchNumber;
    public double exp;
    public double eyp;
    public double sigmaP2p;
    public double np;
    public int pBunchNumber;
    public double luminosity;
    public double lumInt;
  }

  static class MachineParameters
  {
    public static final double E_NUMB = 2.718281828459045D;
    public static final double MP_MEV = 9.382796E08D;
    public static final double E_SI = 1.6021E-019D;
    public static final double R_P = 1.535E-016D;
    public static final double C_SGS = 29979245800.0D;
    public double E0;
    public double L;
    public double alpha;
    public double betaXav;
    public double betaYav;
    public double qx;
    public double qy;
    public double dxAv;
    public double ax;
    public double betaIP;
    public double V0;
    public int q;
    public double eTot;
    public double p0;
    public double gamma;
    public double beta;
    public double betaX;
    public double betaY;
    public double etaS;
    public double qs;
    public double lambdaRF;
    public double f0;
    public double capaS;
    public double dppsep;
    public double coupl;
    public double pEff;
    public double tauSS;
    public double tauNucl;
    public double pRFNoise;
    public double sigmaAbsorb;
    public double lcg;
    public double deltaT;

    /**
     * The order of assignments matters: gamma and beta depend on eTot, f0 needs beta, and qs must
     * exist before capaS and dppsep. For instance, gamma = (9.382796E8 + 9.8E11)/9.382796E8, about
     * 1045.5.
     */
    MachineParameters()
    {
      this.E0 = 9.8E11D;

      this.L = 628319.0D;
      this.alpha = 0.0029000000000000002D;
      this.betaXav = 7147.3D;
      this.betaYav = 7168.7D;
      this.qx = 20.585D;
      this.qy = 20.574999999999999D;
      this.dxAv = 370.0D;
      this.ax = 19.0D;
      this.betaIP = 31.0D;
      this.V0 = 1050000.0D;
      this.q = 1113;
      this.eTot = 9.382796E08D + this.E0;
      // The subtracted constant equals MP_MEV squared, so p0 is the momentum from the energy-mass
      // relation.
      this.p0 = Math.sqrt(this.eTot * this.eTot - 880368607776160000.0D);
      this.gamma = (this.eTot / 9.382796E08D);
      this.beta = Math.sqrt(1.0D - 1.0D / (this.gamma * this.gamma));
      this.betaX = (this.L / (6.283185307179586D * this.qx));
      this.betaY = (this.L / (6.283185307179586D * this.qy));
      this.etaS = ((this.alpha * this.gamma * this.gamma - 1.0D) / (this.gamma * this.gamma - 1.0D));
      this.qs = Math.sqrt(this.q * this.V0 * Math.abs(this.etaS) / (5895384596.746339D * this.gamma));
      this.lambdaRF = (this.L / this.q);
      this.f0 = (29979245800.0D * this.beta / this.L);
      this.capaS = (this.lambdaRF / 6.283185307179586D * this.q / this.qs * (this.alpha - 1.0D / this.gamma / this.gamma));
      this.dppsep = (2.0D * this.qs / this.q * this.gamma * this.gamma / (this.alpha * this.gamma * this.gamma - 1.0D));

      this.coupl = 0.3D;

      this.pEff = 1.114E-007D;
      this.tauSS = 22399200.0D;
      this.tauNucl = 1879200.0D;
      this.pRFNoise = 3.3422538049298018E-012D;
      this.sigmaAbsorb = 6.9E-026D;
      this.lcg = Math.log(1313.868613138686D);
      this.deltaT = 600.0D;
    }
  }

  /**
   * Multipliers applied in LuminosityEvolution: kBBp and kBBa scale the emittance growth of each
   * beam, and kIBS scales the spread growth. All are fixed at 1.3.
   */
  static class FudgeFactors
  {
    public double kBBp;
    public double kBBa;
    public double kIBS;

    FudgeFactors()
    {
      this.kBBp = 1.3D;
      this.kBBa = 1.3D;
      this.kIBS = 1.3D;
    }
  }
}
