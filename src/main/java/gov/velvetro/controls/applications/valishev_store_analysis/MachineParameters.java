package gov.velvetro.controls.applications.valishev_store_analysis;

/**
 * This class contains the parameters of the machine, and stores some derived parameters 
 * such as revolution frequency etc.
 */
class MachineParameters {
	/// 2.718...
	public static final double E_NUMB=2.7182818284590452354;
	/// proton mass, eV
	public static final double MP_MEV=938.2796e6;
	/// electron charge, C
	public static final double E_SI=1.60210e-19;
	/// proton radius, cm
	public static final double R_P=1.535e-16;
	/// speed of light, cm/s
	public static final double C_SGS=2.99792458e10;

	/**
	 * Derived fields below are computed once, in declaration order, when the object is built.
	 * Changing E0, L, qx, q or similar later does not update them.
	 */
	public double E0=980.0e9; ///< eV

	public double L=628319; ///< m

	public double alpha=0.00290;

	public double betaXav=7147.3; ///< m

	public double betaYav=7168.7; ///< m

	public double qx=20.585;

	public double qy=20.575;

	public double dxAv=370.0; ///< m

	public double ax=19.0; ///< m

	public double betaIP=29; ///< m

	public double V0=1.05e6; ///< V

	/**
	 * lambdaRF = L/q, for example 628319/1113 ≈ 564.5 m.
	 */
	public int q=1113;

	/// Total relativistic energy = rest energy + kinetic energy, eV
	public double eTot=MP_MEV+E0;
	/// Particle momentum, eV
	public double p0=Math.sqrt((eTot*eTot)-(MP_MEV*MP_MEV));
	/// Relativistic gamma factor for protons
	public double gamma=eTot/MP_MEV;
	/// Relativistic beta factor for protons
	public double beta=Math.sqrt(1-(1/(gamma*gamma)));
	/**
	 * With the defaults, betaX = 628319/(2π·20.585) ≈ 4858 m.
	 */
	public double betaX=L/(2*Math.PI*qx);
	public double betaY=L/(2*Math.PI*qy);

	// Parameters
	public double etaS=((alpha*gamma*gamma)-1)/((gamma*gamma)-1);
	// RF
	/// Synchrotron tune
	public double qs=Math.sqrt((q*V0*Math.abs(etaS))/(2*Math.PI*MP_MEV*gamma));
	/// RF wavelength, m
	public double lambdaRF= L/q;
	/// Revolution frequency, Hz
	public double f0=beta*C_SGS/L;
	/// RF capacity, F
	public double capaS=lambdaRF/(2*Math.PI)*q/qs*(alpha-1/gamma/gamma);
	/// Parameter of bucket geometry
	public double dppsep=2*qs/q*gamma*gamma/((alpha*gamma*gamma)-1);

	/// Bunch-by-bunch coupling fraction
	public double coupl=0.30;

	public double pEff=1.114e-7;

	public double tauSS=2.23992e7;

	public double tauNucl=1.8792e6;

	public double pRFNoise=3.3422538049298018e-12;

	public double sigmaAbsorb=6.9e-26;

	public double lcg=Math.log(1313.868613138686);

	public double deltaT=600.0;

}
