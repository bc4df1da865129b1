/*
 * Loads per-bunch readings for one store and runs a step-by-step model of 37 bunches in the p beam
 * and 37 in the a beam. It then writes model and measured histories as text tables. mainMethod
 * drives the run: getMyData fetches and caches a matrix whose rows are channels and whose columns
 * are time sets. Emittances are derived from profile widths, and the model is seeded from column
 * i0. Its horizontal emittances are rescaled to match measured luminosity, then
 * LuminosityEvolution advances every bunch by one deltaT per column. The static base directory and
 * firewall flag are read at the start of mainMethod, so set them before calling it.
 */
package gov.velvetro.controls.applications.valishev_store_analysis;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.File;
import java.io.FileOutputStream;

public class StoreAnalysis2 {
    
    /**
     * Built once in the constructor from the store number; it is the only data source and also
     * supplies the name used in error messages.
     */
    private Store myStore;
    
    public StoreAnalysis2(final int store) {
	myStore = new Store(store);
    }
    
    /**
     * Cache for getMyData: null until the first successful load, then returned as is. Rows are
     * channels and columns are sets.
     */
    private double[][] data = null;
    private double[][] getMyData() {
	if (data == null) {
	    Case hep = new Case("ColliderShot", "HEP");
	    Variable[] vars = {new Variable(hep, "C:B0ILUM"), new Variable(hep, "C:D0ILUM"),
	    		       new Variable(hep, "T:SBDAIS"), new Variable(hep, "T:SBDAWS"),
	    		       new Variable(hep, "T:SBDPIS"), new Variable(hep, "T:SBDPWS"),
	    		       new Variable(hep, "T:SLASH"), new Variable(hep, "T:SLASV"),
	    		       new Variable(hep, "T:SLPSH"), new Variable(hep, "T:SLPSV"),
	    		       new Variable(hep, "T:IBEAM"), new Variable(hep, "T:E0LTOT"), new Variable(hep, "T:E0LABT"),
	    		       new Variable(hep, "C:LOSTP"),
	    		       new Variable(hep, "T:FWEASG"), new Variable(hep, "T:FWEPSG"),
	    		       new Variable(hep, "T:FWHASG"), new Variable(hep, "T:FWHPSG"),
	    		       new Variable(hep, "T:FWVASG"), new Variable(hep, "T:FWVPSG")
	    };
	    // A failed fetch throws before data is assigned, so the cache stays null and a later call
	    // tries the fetch again.
	    boolean success = myStore.getValueOfVariables(vars);
	    if (!success) throw new RuntimeException("Error getting data for store " + myStore.getName());
	    // The row count is fixed and the column count comes from the first variable alone.
	    // mainMethod reads fixed row offsets (0, 74, 111, 148, 185, 222, 262, 302, 342, 385, 457,
	    // 529, 601, 673, 745), so reordering vars or a change in an array's size shifts what every
	    // later row means.
	    data = new double[818][vars[0].numSets()];
	    int idx = 0;
	    // A variable that is neither scalar nor array is reported but takes no row, so every
	    // variable after it moves up.
	    for (Variable v : vars) {
		if (v.isScalarInSets()) {
		    // Sets are numbered from 1, so set s fills column s-1.
		    for (int set = 1; set <= v.numSets(); set++)
			data[idx][set - 1] = v.getOneValueInSets(set);
		    idx++;
		}
		else if (v.isArrayInSets()) {
		    // Each array element gets its own row, so a 37-element array fills 37 consecutive rows
		    // with one column per set.
		    for (int aIdx = 0; aIdx < v.getSizeArray(); aIdx++) {
			for (int set = 1; set <= v.numSets(); set++)
			    data[idx][set-1] = v.getOneValueArrayInSet(set, aIdx);
			idx++;
		    }
		}
		else System.err.println("problem with " + v.getName() + " - cannot determine type");
	    }
	    // Missing readings become 0, which is why mainMethod tests for zero to pick its default
	    // emittances.
	    for (int row = 0; row < data.length; row++)
		for (int col = 0; col < data[row].length; col++)
		    if (Double.isNaN(data[row][col])) data[row][col] = 0; 
	}
	if (data == null) throw new RuntimeException("No data available for store " + myStore.getName());
	return data;
    }
    
    
    
    /**
     * Requires positive x and y for the log. With x == y, r is 0 and the log term is ln(1) = 0, so
     * the result is exactly 1.
     */
    private double IBSfl(double x, double y) {
	double r = (x * x - y * y)/(x * x + y * y);
	r = 1 + Math.sqrt(2)/Math.PI * Math.log((x * x + y * y)/(2 * x * y)) - 0.055 * r * r;
	return r;
    }
    
    /**
     * The spread is scaled by 2/dppsep before the cubic correction. If sigmaP is dppsep/2, r is 1
     * and the result is capaS*sigmaP*(1+0.25+1/6), about 1.417*capaS*sigmaP. A spread of zero
     * gives zero length.
     */
    private double BunchLength(final double sigmaP, final MachineParameters p) {
	double r = 2.0 * sigmaP/p.dppsep;
	r = p.capaS * sigmaP * (1.0 + (1.0/4.0 + r/6.0) * r * r);     
	return r;
    }
    
    /**
     * Quartic fit from bunch length to momentum spread; callers pass the raw reading times 30. A
     * length of 0 still returns 7.676e-7, so a zero reading never yields a zero spread.
     */
    private double BunchSigmaP(final double bunchLength) {
	double r = 7.676e-7;
	r = r + 2.710e-6 * bunchLength;
	r = r - 8.931e-9 * bunchLength * bunchLength;
	r = r + 1.573e-11 * bunchLength * bunchLength * bunchLength;
	r = r + 1.049e-14 * bunchLength * bunchLength * bunchLength * bunchLength;
	return r;
    }

    /**
     * Returns {x growth rate, y growth rate, lifetime}. Both rates share factor C, which scales
     * linearly with pEff. The lifetime combines tauSS and tauNucl like parallel resistors, so two
     * equal lifetimes T give T/2.
     */
    private double[] GasScattering(final MachineParameters p) {
	double[] r = new double[3];
	double nEff = 3.52e16 * p.pEff;
	double C = 2.0 * Math.PI * nEff * 2.99792458e10 * 1.535e-16 * 1.535e-16 * p.lcg/
	    (p.beta * p.beta * p.beta * p.gamma * p.gamma);
	r[0] = C * p.betaXav;
	r[1] = C * p.betaYav;
	r[2] = 1/(1/p.tauSS + 1/p.tauNucl);
	return r;
    }
    
    /**
     * The rate scales linearly with np and falls as 1/bunch length. A sigmaP of zero gives zero
     * bunch length and so an infinite result. The log argument must be positive, which needs
     * positive emittances.
     */
    private double IBSdSigmaP2dt(final double ex, final double ey, final double sigmaP, final double np,
				 final MachineParameters p) {
	double kapaL = 0.6;
	double fl = IBSfl(Math.sqrt(ex/p.betaX), Math.sqrt(ey/p.betaY));
	double bl = BunchLength(sigmaP, p);
	double gb = p.gamma * p.beta;
	double lc = Math.log(gb * gb * (ex + ey) * Math.sqrt(ex + ey)/(2 * 1.535e-16 * Math.sqrt(p.betaX + p.betaY)));
	double C = kapaL/4 / Math.sqrt(2) * 1.535e-16 * 1.535e-16 * 2.99792458e10 * np * lc * fl;
	double dx = p.dxAv * sigmaP;
	double dSigmaP2dt = C/(gb * gb * gb * bl);
	dSigmaP2dt = dSigmaP2dt/Math.sqrt((ex * p.betaX + dx * dx) * (ey * p.betaY) * (ex/p.betaX + ey/p.betaY));
	return dSigmaP2dt;
    }
    
    /**
     * Returns {loss rate, total growth rate of sigmaP2}. Both add a noise term dfidt to the rate
     * from IBSdSigmaP2dt, with r converting between the two scales. LuminosityEvolution uses [0]
     * as a particle loss rate and [1] to grow sigmaP2.
     */
    private double[] LongLengthening(final double ex, final double ey, final double sigmaP, final double np,
				     final MachineParameters par) {
	double[] ll = new double[2];
	double lcIBS = 21;
	double ws = 2 * Math.PI * par.f0 * par.qs;
	double dfidt = Math.PI * ws * ws * par.pRFNoise;
	double p = 2.0 * sigmaP/par.dppsep;
	double r = 2 * Math.PI * par.capaS/par.lambdaRF;
	// exp(k*log(x)) computes x to the power k. For p of zero the log is negative infinity and
	// these terms become 0; a negative p gives NaN.
	ll[0] = (1/(4 * lcIBS) * p/0.784 + 1.5 * Math.exp(13 * Math.log(p/0.784)) -
		 0.712 * Math.exp(26 * Math.log(p/0.784))) * (dfidt + r * r * IBSdSigmaP2dt(ex, ey, sigmaP, np, par));
	double a = 0.615 - p * p;
	ll[1] = a * (1 - Math.exp(5 * Math.log(p/0.834)))/(Math.sqrt(Math.sqrt(0.004569760000000001 + a * a * a * a))); 
	ll[1] = ll[1] * (dfidt/(r * r) + IBSdSigmaP2dt(ex, ey, sigmaP, np, par));
	return ll;
    }
    
    /**
     * Computes (1 + 1.3x^2)^(-1/3): 1 at x = 0 and about 0.76 at x = 1, so longer bunches lower
     * the luminosity factor.
     */
    private double H (final double x) {
	double r = 1/Math.exp(Math.log(1 + 1.3 * x * x)/3.0);
	return r;
    }

    /**
     * Both values use the n and emittances of the bunch passed in. Callers pass the opposing bunch
     * to get the value for the bunch it collides with.
     */
    private double[] xi(final BunchParameters b, final MachineParameters p) {
	double[] xi = new double[2];
	xi[0] = (1.0/(4.0 * Math.PI) / p.gamma / p.beta * 1.535e-16 * b.n) / b.ex;
	xi[1] = (1.0/(4.0 * Math.PI) / p.gamma / p.beta * 1.535e-16 * b.n) / b.ey;
	return xi;
    }
    
    /**
     * The sigmaP2 fields are passed to BunchLength as the spread itself. Luminosity scales as
     * 1/sqrt of the summed x emittances times the summed y emittances. So multiplying both x
     * emittances by k^2 divides the result by k, which mainMethod relies on for its rescaling.
     */
    private double Luminosity(final BunchParameters bp, final BunchParameters ba, final MachineParameters p) {
	double l1 = BunchLength(bp.sigmaP2, p);
	double l2 = BunchLength(ba.sigmaP2, p);
	double lum = p.f0 * ba.n * bp.n * H(Math.sqrt(0.5 * (l1 * l1 + l2 * l2))/p.betaIP) / (2 * Math.PI * p.betaIP);
	lum = lum/(Math.sqrt((ba.ex + bp.ex) * (ba.ey + bp.ey)));
	return lum;
    }
    
    /**
     * One explicit Euler step of length deltaT. b1[0] is the next state of bp and b1[1] the next
     * state of baB0. baD0 enters only through lumD0, which adds to bp's losses. The a bunch's
     * emittance and spread are grown from baB0 alone.
     */
    private BunchParameters[] LuminosityEvolution(final BunchParameters bp, final BunchParameters baB0, final BunchParameters baD0, final MachineParameters p, final FudgeFactors ff) {
	BunchParameters[] b1 = new BunchParameters[2]; b1[0] = new BunchParameters(); b1[1] = new BunchParameters();
	double dexdtGas = GasScattering(p)[0];
	double deydtGas = GasScattering(p)[1];
	double tauGas = GasScattering(p)[2];
	double dSigmaP2dtp = IBSdSigmaP2dt(bp.ex, bp.ey, bp.sigmaP2, bp.n, p);
	double dSigmaP2dta = IBSdSigmaP2dt(baB0.ex, baB0.ey, baB0.sigmaP2, baB0.n, p);
	double lambdaLp = LongLengthening(bp.ex, bp.ey, bp.sigmaP2, bp.n, p)[0];
	double dSigmaP2dtTotp = LongLengthening(bp.ex, bp.ey, bp.sigmaP2, bp.n, p)[1];
	double lambdaLa = LongLengthening(baB0.ex, baB0.ey, baB0.sigmaP2, baB0.n, p)[0];
	double dSigmaP2dtTota = LongLengthening(baB0.ex, baB0.ey, baB0.sigmaP2, baB0.n, p)[1];
	double lumB0 = Luminosity(bp, baB0, p);
	double lumD0 = Luminosity(bp, baD0, p);
     	b1[0].luminosity = lumB0;
	// A coupl share of the growth goes to ey and the rest to ex; the gas rates add to each plane
	// unchanged.
	b1[0].ex = bp.ex + p.deltaT * ( (1 - p.coupl) * ff.kBBp * dSigmaP2dtp * p.ax + dexdtGas);
	b1[0].ey = bp.ey + p.deltaT * (p.coupl * ff.kBBp * dSigmaP2dtp * p.ax + deydtGas);
	b1[1].ex = baB0.ex + p.deltaT * ((1 - p.coupl) * ff.kBBa * dSigmaP2dta * p.ax + dexdtGas);
	b1[1].ey = baB0.ey + p.deltaT * (p.coupl * ff.kBBa * dSigmaP2dta * p.ax + deydtGas);
	// The spread grows in quadrature, sqrt(s^2 + dt*rate*kIBS), so the sigmaP2 fields hold the
	// spread and not its square.
	b1[0].sigmaP2 = Math.sqrt(bp.sigmaP2 * bp.sigmaP2 + p.deltaT * dSigmaP2dtTotp * ff.kIBS);
	b1[1].sigmaP2 = Math.sqrt(baB0.sigmaP2 * baB0.sigmaP2 + p.deltaT * dSigmaP2dtTota * ff.kIBS);
	// Losses combine the gas lifetime, the lengthening loss rate, and burn-off from luminosity
	// times sigmaAbsorb. The p bunch uses lumB0+lumD0 and the a bunch uses 2*lumB0.
	b1[0].n = bp.n - p.deltaT * (bp.n * (1/tauGas + lambdaLp) + (lumB0 + lumD0) * p.sigmaAbsorb);
	b1[1].n = baB0.n - p.deltaT * ( baB0.n * (1/tauGas + lambdaLa) + 2 * lumB0 * p.sigmaAbsorb);
	// Only b1[0] is given luminosity and lumInt; the 1e-36 factor sets the scale of the running
	// integral.
	b1[0].lumInt = bp.lumInt + lumB0*p.deltaT*1e-36;
	return b1;
    }
    
    /**
     * Beam size is sqrt(beta*emittance + D^2*spread^2) for x and sqrt(beta*emittance) for y, using
     * fixed optics. The result is ordered {p x, p y, a x, a y}.
     */
    private double[] SyncLightSigma(final BunchParameters bp, final  BunchParameters ba) {
	double[] sls = new double[4];
    	double betaXp = 5240.0;
	double betaYp = 10925.0;
	double betaXa = 3620.0;
	double betaYa = 10229.0;
	double dXp = 166;
	double dXa = 128;
	sls[0] = Math.sqrt(betaXp * bp.ex + dXp * dXp * bp.sigmaP2 * bp.sigmaP2);
	sls[1] = Math.sqrt(betaYp * bp.ey);
     	sls[2] = Math.sqrt(betaXa * ba.ex + dXa * dXa * ba.sigmaP2 * ba.sigmaP2);
	sls[3] = Math.sqrt(betaYa * ba.ey);
	return sls;
    }
    
    /**
     * Inverse of SyncLightSigma, converted by 6e4*gamma*beta. mainMethod divides by the same
     * factor when seeding ex and ey, so the two unit systems meet. Output order is {p x, p y, a x,
     * a y}.
     */
    private double[] SyncLightEmittance(final double sxp, final double syp,
					final double sxa, final double sya,
					final double dpp, final double dpa, final MachineParameters p) {
	double[] sle = new double[4];
    	double betaXp = 5240.0;
	double betaYp = 10925.0;
	double betaXa = 3620.0;
	double betaYa = 10229.0;
	double dXp = 166;
	double dXa = 128;
	// The dispersion part is subtracted before dividing by beta. A width smaller than dX*dpp gives
	// a negative emittance.
	sle[0] = (sxp * sxp - dXp * dXp * dpp * dpp)/betaXp * 1e4 * 6 * p.gamma * p.beta;
	sle[1] = syp * syp/betaYp * 1e4 * 6 * p.gamma * p.beta;
     	sle[2] = (sxa * sxa - dXa * dXa * dpa * dpa)/betaXa * 1e4 * 6 * p.gamma * p.beta;
	sle[3] = sya * sya/betaYa * 1e4 * 6 * p.gamma * p.beta;
	return sle;
    }
    
    /**
     * Same size formula as SyncLightSigma with one set of x optics for both beams; returns {p, a}.
     */
    private double[] FWE17HSigma (final BunchParameters bp, final  BunchParameters ba) {
	double[] fws = new double[2];
    	double betaX = 8189.6;
	double betaY = 4788.8;
	double dX = 580.7;
	fws[0] = Math.sqrt(betaX * bp.ex + dX * dX * bp.sigmaP2 * bp.sigmaP2);
     	fws[1] = Math.sqrt(betaX * ba.ex + dX * dX * ba.sigmaP2 * ba.sigmaP2);
	return fws;
    }
    
    /**
     * Inverse of FWE17HSigma, with only betaX and dX entering; returns {from sxp, from sxa}.
     */
    private double[] FWE17HEmittance (final double sxp, final double sxa,
				      final double dpp, final double dpa, final MachineParameters p) {
	double[] fwe = new double[2];
    	double betaX = 8189.6;
	double betaY = 4788.8;
	double dX = 580.7;
     	fwe[0] = (sxp * sxp - dX * dX * dpp * dpp)/betaX * 1e4 * 6 * p.gamma * p.beta;
	fwe[1] = (sxa * sxa - dX * dX * dpa * dpa)/betaX * 1e4 * 6 * p.gamma * p.beta;
	return fwe;
    }

    /**
     * Same as FWE17HSigma with different optics; returns {p, a}.
     */
    private double[] FWE11HSigma (final BunchParameters bp, final  BunchParameters ba) {
	double[] fws = new double[2];
    	double betaX = 8323.6;
	double betaY = 9476.9;
	double dX = 125.8;
	fws[0] = Math.sqrt(betaX * bp.ex + dX * dX * bp.sigmaP2 * bp.sigmaP2);
     	fws[1] = Math.sqrt(betaX * ba.ex + dX * dX * ba.sigmaP2 * ba.sigmaP2);
	return fws;
    }
    
    /**
     * Inverse of FWE11HSigma; returns {from sxp, from sxa}.
     */
    private double[] FWE11HEmittance (final double sxp, final double sxa,
				      final double dpp, final double dpa, final MachineParameters p) {
	double[] fwe = new double[2];
    	double betaX = 8323.6;
	double betaY = 9476.9;
	double dX = 125.8;
     	fwe[0] = (sxp * sxp - dX * dX * dpp * dpp)/betaX * 1e4 * 6 * p.gamma * p.beta;
	fwe[1] = (sxa * sxa - dX * dX * dpa * dpa)/betaX * 1e4 * 6 * p.gamma * p.beta;
	return fwe;
    }
    
    /**
     * Vertical only: sqrt(betaY*ey) per beam with no dispersion term.
     */
    private double[] FWE11VSigma (final BunchParameters bp, final  BunchParameters ba) {
	double[] fws = new double[2];
    	double betaX = 8135.4;
	double betaY = 9683.8;
	double dX = 124.2;
	fws[0] = Math.sqrt(betaY * bp.ey);
     	fws[1] = Math.sqrt(betaY * ba.ey);
	return fws;
    }
    
    /**
     * Inverse of FWE11VSigma: width squared over betaY, times 6e4*gamma*beta.
     */
    private double[] FWE11VEmittance (final double syp, final double sya,
				      final MachineParameters p) {
	double[] fwe = new double[2];
    	double betaX = 8135.4;
	double betaY = 9683.8;
	double dX = 124.2;
     	fwe[0] = syp * syp/betaY * 1e4 * 6 * p.gamma * p.beta;
	fwe[1] = sya * sya/betaY * 1e4 * 6 * p.gamma * p.beta;
	return fwe;
    }
    
    
    
    /**
     * Root under which mainMethod creates stores/<store>/; defaults to the working directory.
     */
    private static String globalBaseDir = ".";
    public static void setBaseDir(final String dir) {globalBaseDir = dir;}
    public static String getBaseDir() {return globalBaseDir;}
    
    /**
     * Passed to Utilities.setInsideFireWall at the start of each mainMethod run; later changes
     * take effect only on the next run.
     */
    public static boolean firewall = false;
    
    public static void setFirewall(final boolean f) {firewall = f;}
    public static boolean getFirewall() {return firewall;}
    
    
    /**
     * arg[0] must be an integer store number, or parseInt throws. The data needs at least two sets
     * for column i0, and at least eight for deltas.dat, which reads index id+1 = 7.
     */
    public static void mainMethod(String[] arg) {
	
	// Set before the store is built or any data is fetched.
	Utilities.setInsideFireWall(firewall);
	
	System.err.println("Analyzing store " + arg[0]);
	
	StoreAnalysis2 sa = new StoreAnalysis2(Integer.parseInt(arg[0]));
	
	double[][] data = sa.getMyData();
	
	System.err.println("data is " + data.length + "x" + data[0].length);
	
	MachineParameters p = new MachineParameters();
	FudgeFactors ff = new FudgeFactors();
	
	String baseDir = globalBaseDir + File.separator + "stores";
	
	File fDir = new File(baseDir + File.separator + arg[0] + File.separator);
	if (!fDir.exists()) {
	    fDir.mkdirs();
	}
	
	
	// Per-bunch default-or-measured emittances in display units; they stay 0 for any bunch not
	// reached if emit.dat writing fails.
	double[] emits=new double[4];
	
	double[] epx=new double[37];
	double[] epy=new double[37];
	double[] eax=new double[37];
	double[] eay=new double[37];
	// Column used as the starting snapshot; model step i is paired with data column i+i0.
	int i0=1;
	try {
		FileOutputStream fosem = new FileOutputStream(baseDir + File.separator + arg[0] + File.separator + "emit.dat" );
		String toWrite = ( "#    1    2      3      4      5   \n" );
		fosem.write(toWrite.getBytes());
		toWrite = ( "# BUNCH  EP_V   EA_V   EP_H   EA_V \n" );
		fosem.write(toWrite.getBytes());

		// Widths are divided by 10 and lengths multiplied by 30 before conversion. The file lists
		// columns in the order emits[1], [3], [0], [2].
		for (int bunch = 0; bunch < 37; bunch++) {
			emits = sa.SyncLightEmittance(data[302+bunch][i0]/10, data[342+bunch][i0]/10, data[222+bunch][i0]/10, data[262+bunch][i0]/10,
			sa.BunchSigmaP(data[185+bunch][i0]*30), sa.BunchSigmaP(data[111+bunch][i0]*30), p);
			toWrite = String.format(" %5d %6.2f %6.2f %6.2f %6.2f \n", bunch, emits[1], emits[3], emits[0], emits[2]);
			fosem.write(toWrite.getBytes());
			// fall back to default emittances when no measurement is available
	   		if (emits[1] != 0.0 ) {
          			epy[bunch] = emits[1];
			} else {
  	  			epy[bunch] = 18.0;
	  		}
  	  		if (emits[3] != 0.0 ) {
				eay[bunch] = emits[3];
			} else {
  	  			eay[bunch] = 13.0;
	  		}
  	  		// The horizontal fallbacks test the raw width instead of the computed emittance, so a
  	  		// negative or zero result from a nonzero width is kept.
  	  		if (data[302+bunch][i0] != 0.0 ) {
				epx[bunch] = emits[0];
			} else {
  	  			epx[bunch] = 18.0;
	  		}
	  		if (data[222+bunch][i0] != 0.0 ) {
				eax[bunch] = emits[2];
			} else {
  	  			eax[bunch] = 13.0;
	  		}
		}
		fosem.close();
	}
	catch (Exception exc) {
  	  exc.printStackTrace();
 	}
	
	// One model slot per data column; slot 0 holds the seed from column i0.
	int nIter = data[0].length;
	BunchParameters[][] beamp = new BunchParameters[37][nIter];
	BunchParameters[][] beama = new BunchParameters[37][nIter];
	

	for (int bunch = 0; bunch < 37; bunch++) {
	    for (int iter = 0; iter < nIter; iter++) {
		beamp[bunch][iter] = new BunchParameters();
		beama[bunch][iter] = new BunchParameters();
	    }
	}
	
	// Seeds slot 0 by converting display emittances back with 1/(6e4)/gamma/beta and spreads via
	// BunchSigmaP. Counts are taken from rows 74 and 148 times 1e9.
	for (int bunch = 0; bunch < 37; bunch++) {
	    
		beama[bunch][0].ex = 1.0/(6 * 1e4) / p.gamma / p.beta * eax[bunch];
	    	beama[bunch][0].ey = 1.0/(6 * 1e4) / p.gamma / p.beta * eay[bunch];
		beama[bunch][0].sigmaP2 = sa.BunchSigmaP(data[111+bunch][i0] * 30);
		// Bunch 0 takes one thirty-sixth of rows 74 and 148, and of row 0 for luminosity below.
		if (bunch == 0) beama[bunch][0].n = data[74][i0]/36 * 1e9;
		else  beama[bunch][0].n = data[74+bunch][i0] * 1e9;
		
		beamp[bunch][0].ex = 1.0/(6 * 1e4) / p.gamma / p.beta * epx[bunch];
		beamp[bunch][0].ey = 1.0/(6 * 1e4) / p.gamma / p.beta * epy[bunch];
		beamp[bunch][0].sigmaP2 = sa.BunchSigmaP(data[185+bunch][i0] * 30);
		if (bunch == 0) beamp[bunch][0].n = data[148][i0]/36 * 1e9;
		else beamp[bunch][0].n = data[148+bunch][i0] * 1e9;
		

	}
	// scale horizontal emittances so the initial luminosity matches the measured one
	for (int bunch = 0; bunch < 37; bunch ++) {
		double l2lTarget;
		if (bunch == 0) {
			// The ratio is computed over measured luminosity, and both x emittances are scaled by
			// its square. For example, if the model gives twice the measurement, ex is multiplied
			// by 4 and the luminosity halves to match. Only ex is changed.
			l2lTarget = sa.Luminosity(beamp[bunch][0], beama[bunch][0], p) / (data[bunch][i0]*1e30/36);
			beama[bunch][0].ex = beama[bunch][0].ex * l2lTarget * l2lTarget;
			beamp[bunch][0].ex = beamp[bunch][0].ex * l2lTarget * l2lTarget;
		} else if (bunch < 13){
			// Pairing for the B0 collision: p bunch b meets a bunch b+24 for b in 1..12, and b-12
			// for b in 13..36. Every a index 1..36 is rescaled exactly once.
			l2lTarget = sa.Luminosity(beamp[bunch][0], beama[bunch+24][0], p) / (data[bunch][i0]*1e30);
			beama[bunch+24][0].ex = beama[bunch+24][0].ex * l2lTarget * l2lTarget;
			beamp[bunch][0].ex = beamp[bunch][0].ex * l2lTarget * l2lTarget;
		} else {
			l2lTarget = sa.Luminosity(beamp[bunch][0], beama[bunch-12][0], p) / (data[bunch][i0]*1e30);
	  		beama[bunch-12][0].ex = beama[bunch-12][0].ex * l2lTarget * l2lTarget;
			beamp[bunch][0].ex = beamp[bunch][0].ex * l2lTarget * l2lTarget;
		}
	}
	
	double[][] xipInitB0 = new double[37][2];
	double[][] xiaInitB0 = new double[37][2];
	double[][] xipInitD0 = new double[37][2];
	double[][] xiaInitD0 = new double[37][2];
	
	// xip uses the a partner's parameters and xia the p partner's. The D0 partner is b+12 for b in
	// 1..24 and b-24 for b in 25..36. Together the branches fill every a index once per table.
	for (int bunch = 0; bunch < 37; bunch++) {
		if (bunch == 0) {
			xipInitB0[bunch] = sa.xi(beama[bunch][0], p);
			xiaInitB0[bunch] = sa.xi(beamp[bunch][0], p);
			xipInitD0[bunch] = sa.xi(beama[bunch][0], p);
			xiaInitD0[bunch] = sa.xi(beamp[bunch][0], p);
		} else {
			if (bunch < 13) {
				xipInitB0[bunch] = sa.xi(beama[bunch+24][0], p);
				xiaInitB0[bunch+24] = sa.xi(beamp[bunch][0], p);
				xipInitD0[bunch] = sa.xi(beama[bunch+12][0], p);
				xiaInitD0[bunch+12] = sa.xi(beamp[bunch][0], p);
			}
			if (bunch > 12 && bunch < 25) {
				xipInitB0[bunch] = sa.xi(beama[bunch-12][0], p);
				xiaInitB0[bunch-12] = sa.xi(beamp[bunch][0], p);
				xipInitD0[bunch] = sa.xi(beama[bunch+12][0], p);
				xiaInitD0[bunch+12] = sa.xi(beamp[bunch][0], p);
			}
			if (bunch > 24) {
				xipInitB0[bunch] = sa.xi(beama[bunch-12][0], p);
				xiaInitB0[bunch-12] = sa.xi(beamp[bunch][0], p);
				xipInitD0[bunch] = sa.xi(beama[bunch-24][0], p);
				xiaInitD0[bunch-24] = sa.xi(beamp[bunch][0], p);
			}
		}
	}

	BunchParameters[] b1 = new BunchParameters[2];
	b1[0] = new BunchParameters();
	b1[1] = new BunchParameters();

	double[] lumTot = new double[nIter];
	double[] lumIntTot = new double[nIter];
	double[] naTot = new double[nIter];
	double[] npTot = new double[nIter];
	double[][] lumIntSDA = new double[37][nIter];
	
 	// Each pass reads slot i and writes slot i+1 for all bunches. Every a index is written once
 	// per pass, so the order of the three groups does not change the result.
 	for (int i = 0; i < (nIter-i0); i++) { 
		b1 = sa.LuminosityEvolution(beamp[0][i], beama[0][i], beama[0][i], p, ff);
		beamp[0][i+1] = b1[0];
		beama[0][i+1] = b1[1];
		// Totals cover bunches 1..36 only; bunch 0 is stepped but not summed, and slot 0 of each
		// total stays 0.
		for (int bunch = 1; bunch < 13; bunch ++) {
			b1 = sa.LuminosityEvolution(beamp[bunch][i], beama[bunch+24][i], beama[bunch+12][i], p, ff);
			beamp[bunch][i+1] = b1[0];
			beama[bunch+24][i+1] = b1[1];
			lumTot[i+1] += beamp[bunch][i+1].luminosity;
			lumIntTot[i+1] += beamp[bunch][i+1].lumInt;
			naTot[i+1] += beama[bunch+24][i+1].n;
			npTot[i+1] += beamp[bunch][i+1].n;
			// Integrates measured luminosity with the same deltaT*1e-36 scale as lumInt. At i = 0
			// it adds column i0, so slot k holds the sum of columns i0..i0+k-1.
			lumIntSDA[bunch][i+1] = lumIntSDA[bunch][i] + data[bunch][i+i0]*1e30*p.deltaT*1e-36;
		}
		for (int bunch = 13; bunch < 25; bunch ++) {
			b1 = sa.LuminosityEvolution(beamp[bunch][i], beama[bunch-12][i], beama[bunch+12][i], p, ff);
			beamp[bunch][i+1] = b1[0];
			beama[bunch-12][i+1] = b1[1];
			lumTot[i+1] += beamp[bunch][i+1].luminosity;
			lumIntTot[i+1] += beamp[bunch][i+1].lumInt;
			naTot[i+1] += beama[bunch-12][i+1].n;
			npTot[i+1] += beamp[bunch][i+1].n;
			lumIntSDA[bunch][i+1] = lumIntSDA[bunch][i] + data[bunch][i+i0]*1e30*p.deltaT*1e-36;
		}
		for (int bunch = 25; bunch < 37; bunch ++) {
			b1 = sa.LuminosityEvolution(beamp[bunch][i], beama[bunch-12][i], beama[bunch-24][i], p, ff);
			beamp[bunch][i+1] = b1[0];
			beama[bunch-12][i+1] = b1[1];
			lumTot[i+1] += beamp[bunch][i+1].luminosity;
			lumIntTot[i+1] += beamp[bunch][i+1].lumInt;
			naTot[i+1] += beama[bunch-12][i+1].n;
			npTot[i+1] += beamp[bunch][i+1].n;
			lumIntSDA[bunch][i+1] = lumIntSDA[bunch][i] + data[bunch][i+i0]*1e30*p.deltaT*1e-36;
		}
		lumIntSDA[0][i+1] = lumIntSDA[0][i] + data[0][i+i0]*1e30*p.deltaT*1e-36;
	}

	try {
		FileOutputStream fosxi = new FileOutputStream(baseDir + File.separator + arg[0] + File.separator + "xi.dat" );
		String toWrite = ( "#  1      2       3       4       5       6       7       8       9     \n" );
		fosxi.write(toWrite.getBytes());
		toWrite = ( "# BUNCH PX_B0   PY_B0   PX_D0   PY_D0   AX_B0   AY_B0   AX_D0   AY_D0  \n" );
		fosxi.write(toWrite.getBytes());
		
		// Fixed step whose state is compared with slot 1 in deltas.dat, as fractional changes 1 -
		// X[id+1]/X[1].
		int id=6;
		
		FileOutputStream fosdeltas = new FileOutputStream(baseDir + File.separator + arg[0] + File.separator + "deltas.dat" );
		toWrite = ( "#  1        2         3         4         5         6         7         8         9       \n" );
		fosdeltas.write(toWrite.getBytes());
		toWrite = ( "# BUNCH   dNa       dNp       dL        dLInt     dNaSDA    dNpSDA    dLSDA     dLIntSDA \n" );
		fosdeltas.write(toWrite.getBytes());

		for (int bunch = 0; bunch <= 36; bunch++) {
			toWrite = String.format(" %5d  %6.4f  %6.4f  %6.4f  %6.4f  %6.4f  %6.4f  %6.4f  %6.4f %n", bunch,
	  					xipInitB0[bunch][0], xipInitB0[bunch][1], xipInitD0[bunch][0], xipInitD0[bunch][1],
  					xiaInitB0[bunch][0], xiaInitB0[bunch][1], xiaInitD0[bunch][0], xiaInitD0[bunch][1]);
			fosxi.write(toWrite.getBytes());
			// Bunch 0's row reports beam totals from the model but bunch 0's own rows from the
			// data.
			if (bunch == 0) {
				toWrite = String.format(" %5d  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f %n", bunch,
  					((1 - naTot[id+1]/naTot[1])),
					((1 - npTot[id+1]/npTot[1])),
					((1 - lumTot[id+1]/lumTot[1])),
  					lumIntTot[id+1],
  					((1 - data[74][id+i0]/data[74][i0])),
  					((1 - data[148][id+i0]/data[148][i0])),
  					((1 - data[0][id+i0]/data[0][i0])),
  					lumIntSDA[0][id+1]);
				fosdeltas.write(toWrite.getBytes());
			} else {
				toWrite = String.format(" %5d  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f  %8.4f %n", bunch,
  					((1 - beama[bunch][id+1].n/beama[bunch][1].n)),
					((1 - beamp[bunch][id+1].n/beamp[bunch][1].n)),
					((1 - beamp[bunch][id+1].luminosity/beamp[bunch][1].luminosity)),
  					beamp[bunch][id+1].lumInt,
  					((1 - data[74+bunch][id+i0]/data[74+bunch][i0])),
  					((1 - data[148+bunch][id+i0]/data[148+bunch][i0])),
  					((1 - data[bunch][id+i0]/data[bunch][i0])),
  					lumIntSDA[bunch][id+1]);
				fosdeltas.write(toWrite.getBytes());
			}

			// One file per bunch. The a columns use beama at the same index as the p bunch, not
			// its collision partner.
			FileOutputStream fos = new FileOutputStream(baseDir + File.separator + arg[0] + File.separator + "bunch_"+bunch+".dat" );

			toWrite = ( "#  1       2         3          4          5          6          7          8          9          10         11         12         13         14         15         16         17         18         19         20         21         22         23         24         25         26         27    \n" );
			fos.write(toWrite.getBytes());
			toWrite = ( "# SLOT     L         NA         NP      LENGTHA    LENGTHP       EYA        EYP        EXA        EXP       LINT       L_SDA      NA_SDA     NP_SDA  LENGA_SDA  LENGP_SDA    EYA_SDA    EYP_SDA    EXA_SDA    EXP_SDA    LINT_SDA  EXA_FWE17  EXP_FWE17  EXA_FWE11  EXP_FWE11  EYA_FWE11  EYP_FWE11\n" );
			fos.write(toWrite.getBytes());
			for (int i = 0; i < (nIter-i0); i++) {
				// Bunch 0 writes 21 columns, omitting the six profile-monitor columns the header
				// lists. Its model L, NA, NP and LINT are the totals over bunches 1..36.
				if (bunch==0){
					toWrite = String.format("%4d %10.3e %10.3e %10.3e %10.2f %10.2f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3e %10.3e %10.3e %10.2f %10.2f %10.3f %10.3f %10.3f %10.3f %10.3f %n", i, lumTot[i+1], naTot[i+1], 
					npTot[i+1], sa.BunchLength(beama[0][i+1].sigmaP2, p), 
					sa.BunchLength(beamp[0][i+1].sigmaP2, p), 
					beama[0][i+1].ey * 1e4 * 6 * p.gamma * p.beta,
  					beamp[0][i+1].ey * 1e4 * 6 * p.gamma * p.beta,
					beama[0][i+1].ex * 1e4 * 6 * p.gamma * p.beta,
  					beamp[0][i+1].ex * 1e4 * 6 * p.gamma * p.beta,
					lumIntTot[i+1],
					data[0][i+i0]*1e30,
					data[74][i+i0]*1e9,
					data[148][i+i0]*1e9,
					data[111][i+i0]*30,
					data[185][i+i0]*30,
					sa.SyncLightEmittance(data[302][i+i0]/10, data[342][i+i0]/10, data[222][i+i0]/10, data[262][i+i0]/10,
					    sa.BunchSigmaP(data[185][i+i0]*30), sa.BunchSigmaP(data[111][i+i0]*30), p)[3],
					sa.SyncLightEmittance(data[302][i+i0]/10, data[342][i+i0]/10, data[222][i+i0]/10, data[262][i+i0]/10,
	 				    sa.BunchSigmaP(data[185][i+i0]*30), sa.BunchSigmaP(data[111][i+i0]*30), p)[1],
					sa.SyncLightEmittance(data[302][i+i0]/10, data[342][i+i0]/10, data[222][i+i0]/10, data[262][i+i0]/10,
	 				    sa.BunchSigmaP(data[185][i+i0]*30), sa.BunchSigmaP(data[111][i+i0]*30), p)[2],
					sa.SyncLightEmittance(data[302][i+i0]/10, data[342][i+i0]/10, data[222][i+i0]/10, data[262][i+i0]/10,
					    sa.BunchSigmaP(data[185][i+i0]*30), sa.BunchSigmaP(data[111][i+i0]*30), p)[0],
					lumIntSDA[0][i+1]);
				fos.write(toWrite.getBytes());
				} else {
					// 27 values matching the header. Each data-derived emittance recomputes the
					// full conversion for every index it reads.
					toWrite = String.format("%4d %10.3e %10.3e %10.3e %10.2f %10.2f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3e %10.3e %10.3e %10.2f %10.2f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3f %10.3f %n", i, beamp[bunch][i+1].luminosity, beama[bunch][i+1].n, 
	  				beamp[bunch][i+1].n, sa.BunchLength(beama[bunch][i+1].sigmaP2, p), 
					sa.BunchLength(beamp[bunch][i+1].sigmaP2, p), 
					beama[bunch][i+1].ey * 1e4 * 6 * p.gamma * p.beta,
  					beamp[bunch][i+1].ey * 1e4 * 6 * p.gamma * p.beta,
					beama[bunch][i+1].ex * 1e4 * 6 * p.gamma * p.beta,
  					beamp[bunch][i+1].ex * 1e4 * 6 * p.gamma * p.beta,
					beamp[bunch][i+1].lumInt,
					data[bunch][i+i0]*1e30,
					data[74+bunch][i+i0]*1e9,
					data[148+bunch][i+i0]*1e9,
					data[111+bunch][i+i0]*30,
					data[185+bunch][i+i0]*30,
					sa.SyncLightEmittance(data[302+bunch][i+i0]/10, data[342+bunch][i+i0]/10, data[222+bunch][i+i0]/10, data[262+bunch][i+i0]/10,
			 	   	    sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[3],
					sa.SyncLightEmittance(data[302+bunch][i+i0]/10, data[342+bunch][i+i0]/10, data[222+bunch][i+i0]/10, data[262+bunch][i+i0]/10,
	 					sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[1],
					sa.SyncLightEmittance(data[302+bunch][i+i0]/10, data[342+bunch][i+i0]/10, data[222+bunch][i+i0]/10, data[262+bunch][i+i0]/10,
					    sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[2],
					sa.SyncLightEmittance(data[302+bunch][i+i0]/10, data[342+bunch][i+i0]/10, data[222+bunch][i+i0]/10, data[262+bunch][i+i0]/10,
			 	   	    sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[0],
					lumIntSDA[bunch][i+1],
					sa.FWE17HEmittance(data[457+bunch][i+i0]/10, data[385+bunch][i+i0]/10, sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[1],
			 	   	    sa.FWE17HEmittance(data[457+bunch][i+i0]/10, data[385+bunch][i+i0]/10, sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[0],
					sa.FWE11HEmittance(data[601+bunch][i+i0]/10, data[529+bunch][i+i0]/10, sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[1],
			 	   	    sa.FWE11HEmittance(data[601+bunch][i+i0]/10, data[529+bunch][i+i0]/10, sa.BunchSigmaP(data[185+bunch][i+i0]*30), sa.BunchSigmaP(data[111+bunch][i+i0]*30), p)[0],
					sa.FWE11VEmittance(data[745+bunch][i+i0]/10, data[673+bunch][i+i0]/10, p)[1],
			 	   	    sa.FWE11VEmittance(data[745+bunch][i+i0]/10, data[529+bunch][i+i0]/10, p)[0]);
				fos.write(toWrite.getBytes());
				}
			}
			// Closed only on the normal path; an exception skips this and the closes below.
			fos.close();
		}
		fosxi.close();
		fosdeltas.close();
	}
  	catch (Exception exc) {
	  // Any failure while writing stops all remaining output; files opened so far are left
	  // unclosed.
	  exc.printStackTrace();
	}
    }
    
    public static void main(String[] args) {
	mainMethod(args);	
	// Reached only when mainMethod returns; a RuntimeException from getMyData propagates out of
	// main before this line.
	System.exit(0);
    }
}
