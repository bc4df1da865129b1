package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * Instances keep their working property table in Prop. The saved last-call inputs, IDIDS and
 * gintPrecis are static and shared by all instances.
 */
/**
 * An instance keeps the loaded fluid data in E and the unit tables in Kunits and ConvF between
 * calls.
 */
/**
 * One instance keeps shared working state in Prop, E, Kunits, ConvF and TLam. Calls on the same
 * instance see each other's results.
 */
// Helium property routines: unit table setup and pressure, heat capacity, entropy and
// related state values from density and temperature.
/**
 * HeIIEoS has one column per Region, indexed Region-1. Rows 0..4 feed LogFun, rows 5..34 form the
 * dv-by-tau² grid, and rows 35..40 hold terms in tau alone.
 */
/**
 * Helium property routines built on the RootAZ search. Results come back as double arrays whose
 * slot 0 is a status code, negative on failure. JR and SubRT are state shared between a caller and
 * the functions it searches on, so calls on one instance must not overlap.
 */
/**
 * Class returns liquid and gas He properties at given temperature and pressure.
 */
/**
 * Helium viscosity correlations plus a general root finder. Every method returns plain doubles,
 * and there is no error signalling except RootAZ's status value.
 */

public class HeliumLib {
   /**
    * Every new instance rebuilds its own tables through initialize.
    */
   public HeliumLib() {
      initialize();
   }

   // debug output, only printed while classBugs is set
   private static void p(String s) {
      if (classBugs) {
         System.out.println(s);
      }
   }

   /**
    * This is set true here, so every call to p prints unless it is changed. Because it is static,
    * one switch covers all instances.
    */
   private static boolean classBugs = true;

   // class constants
   private static int     NCF     = 76 ;  // max: length(Units)
   private static int     NOV     = 39 ;
   /**
    * NIV is the number of statuses that carry a numeric input. NIP is the highest valid status.
    */
   private static int     NIV     = 10 ;
   private static int     NIP     = 15 ;

   /**
    * This is static, so a precision set through one instance applies to all of them. initialize
    * passes it to Prcis as its last step.
    */
   private static int     gintPrecis = 3 ;    // current number of digits
   private double E[] = new double[16] ;
   /**
    * Slots shared by the root-finder callbacks. TDP reads density from [0]. YJfDT reads density
    * from [2], and DTG reads temperature from [1] and overwrites [0]..[11]. YJfDT leaves the
    * phase code in [6] and the two-phase values in [0], [3], [4], [5] and [7]. Since these slots
    * and JR are instance fields, one instance should run one search at a time.
    */
   private double SubRT[] = new double[13] ;
   /**
    * Mode selector read by SatS, SatD, SatD1, SatLY and SatVY; each caller sets it before
    * searching. SatLY and SatVY return SubRT[JR-1], so JR must be 1 to 12 there.
    */
   private int JR ;
   private static double UnivGasConst = .0083143 ;   // kj / mol K
   private static double HeIEoSGamma = -.0033033259 ;
   private double HeIEoS[] = new double[32] ;
   private double HeIIEoS[][] = new double[41][2] ;
   public String gstrPairs ;          // Legal input pairs
   private String Units[]  = new String[NCF] ;
   private double ConvF[]  = new double[NCF] ;
   /**
    * NOV + 6 gives 45 label slots (0 to 44), and NOV + 7 gives 46 input slots (0 to 45).
    * initialize fills every slot, so changing NOV without adding entries leaves gaps.
    */
   private String gstrLabels[] = new String[NOV + 6] ;
   private int gintLabelToProp[] = new int[NOV + 6] ;

   
   /**
    * This equals UnivGasConst / GMWT: 8.3143 J/mol K / 4.0026 g/mol ≈ 2.0772 J/g K, or 2077.2 J/Kg
    * K. Keep the two consistent when either changes.
    */
   private static double HeGasConst = 2077.23476 ;    // J / Kg K
   private static double GMWT  = 4.0026 ;             // Kg/Kgmol
   private static double Pcrit =  227462.3 ;
   private static double Tcrit =  5.1953 ;
   private static double Dcrit =  69.6412374 ;
   private static double Hcrit =  21932. ;
   private static double Ucrit =  18682. ;
   private static double Scrit =  5768.6 ;
   private static double PLamL =  5041.6 ;            // Pascals
   private static double TLamL =  2.1768 ;
   private static double DLamLf =  146.15 ;
   private static double DLamLg =  1.1923727 ;
   private static double THI   =  300 ;
   private static double DHI   =  0.1604 ;
   private static double HHI   =  1573500 ;
   private static double UHI   =  950100 ;
   private static double SHI   =  31612 ;
   private static double CpHI  =  5193 ;
   private static double CvHI  =  3117 ;
   private static double Hmax2P = 30744 ;
   private static double Umax2P = 24724 ;
   private static double Pmax  =  2028000000. ;
   private static double Tmax  =  1500 ;
   private static double Tmin  =  .8 ;
   /**
    * Static initializers run in textual order, so DLamLf must stay declared above this line. The
    * value is 1 / 146.15 * 1000 ≈ 6.842.
    */
   /**
    * The A methods compute Vol as 1000/rho, so dv is zero when rho equals DLamLf.
    */
   private static double VLamLf =  1 / DLamLf * 1000 ;
   /**
    * Pref is in MPa while PLamL is in Pascals, so these pressure constants do not share one unit.
    * 0.101325 MPa is the same atmosphere as ConvF[4].
    */
   private static double Pref  =  .101325 ;              // MPa
   private static double TNRC  =  5.106 ;
   private static double Tlow  =  4.804 ;
   /**
    * DelT = 5.106 - 4.804 = 0.302. TNRC and Tlow must stay declared above this line.
    */
   private static double DelT  =  TNRC - Tlow ;

   private double TLam; 
   private double dTLdV, d2TLdV2;
   private double Vsave; 
   private static double Zero = 0 ;
   private static final double One3RD = 1./3. ;
   private static double Two3RD = 2./3. ;
   private static double Two7TH = 2./7. ;
   private static String gdblVersion = "3.4" ;

   /**
    * These fields are static, so every HeliumLib instance reads and writes the same copies. Fields
    * such as JR, TLam and Vsave belong to each instance.
    */
   static double AP, AD, AT, AC, AR, AA;
   static double Tsave;
   static double DTsave;


	/**
	 * Fills the equation-of-state coefficients, the unit names and factors, and the label and
	 * input maps, then calls Prcis last. Calling it again rewrites the same values.
	 */
	public void initialize() {
		// HeIEoS holds 32 coefficients (indexes 0 to 31) and HeIIEoS holds 41 rows of two. Every
		// slot is set here, so the sizes at the declarations must match these lists.
		HeIEoS[0] = 4.558980227431e-05;
		HeIEoS[1] = 0.001260692007853;
		HeIEoS[2] = -0.007139657549318;
		HeIEoS[3] = 0.009728903861441;
		HeIEoS[4] = -0.01589302471562;
		HeIEoS[5] = 0.000001454229259623;
		HeIEoS[6] = -0.00004708238429298;
		HeIEoS[7] = 0.001132915223587;
		HeIEoS[8] = 0.002410763742104;
		HeIEoS[9] = -5.093547838381e-09;
		HeIEoS[10] = 2.6997269279e-06;
		HeIEoS[11] = -0.00003954146691114;
		HeIEoS[12] = 1.551961438127e-09;
		HeIEoS[13] = 1.050712335785e-08;
		HeIEoS[14] = -5.50115836675e-08;
		HeIEoS[15] = -1.037673478521e-10;
		HeIEoS[16] = 6.446881346448e-13;
		HeIEoS[17] = 3.298960057071e-11;
		HeIEoS[18] = -3.555585738784e-13;
		HeIEoS[19] = -.006885401367690;
		HeIEoS[20] = 0.009166109232806;
		HeIEoS[21] = -.000006544314242937;
		HeIEoS[22] = -.00003315398880031;
		HeIEoS[23] = -.00000002067693644676;
		HeIEoS[24] = 0.00000003850153114958;
		HeIEoS[25] = -1.399040626999e-11;
		HeIEoS[26] = -1.888462892389e-12;
		HeIEoS[27] = -.000000000000004595138561035;
		HeIEoS[28] = 0.000000000000006872567403738;
		HeIEoS[29] = -6.097223119177e-19;
		HeIEoS[30] = -7.636186157005e-18;
		HeIEoS[31] = 3.848665703556e-18;
		HeIIEoS[0][0] = -0.55524231;
		HeIIEoS[0][1] = -1.4629809;
		HeIIEoS[1][0] = 0.18333872;
		HeIIEoS[1][1] = 0.76365652;
		HeIIEoS[2][0] = -0.042819388;
		HeIIEoS[2][1] = -0.11943389;
		HeIIEoS[3][0] = -0.049962336;
		HeIIEoS[3][1] = 0.0030525707;
		HeIIEoS[4][0] = -0.083818656;
		HeIIEoS[4][1] = -0.10405828;
		HeIIEoS[5][0] = -0.14081863;
		HeIIEoS[5][1] = -0.14748127;
		HeIIEoS[6][0] = 0.899013;
		HeIIEoS[6][1] = -0.96308013;
		HeIIEoS[7][0] = 6.6841845;
		HeIIEoS[7][1] = 0.67943869;
		HeIIEoS[8][0] = 9.8899347;
		HeIIEoS[8][1] = -0.5527632;
		HeIIEoS[9][0] = 7.3876336;
		HeIIEoS[9][1] = 0.019535989;
		HeIIEoS[10][0] = 2.0130513;
		HeIIEoS[10][1] = -0.04792884;
		HeIIEoS[11][0] = -0.025251119;
		HeIIEoS[11][1] = 0.075410775;
		HeIIEoS[12][0] = -1.0649342;
		HeIIEoS[12][1] = -0.08060907;
		HeIIEoS[13][0] = -3.5520547;
		HeIIEoS[13][1] = -0.766418;
		HeIIEoS[14][0] = -5.846516;
		HeIIEoS[14][1] = -3.5260824;
		HeIIEoS[15][0] = -4.2352097;
		HeIIEoS[15][1] = -5.1006607;
		HeIIEoS[16][0] = -1.2206228;
		HeIIEoS[16][1] = -2.0845765;
		HeIIEoS[17][0] = 0.016905918;
		HeIIEoS[17][1] = -0.012991643;
		HeIIEoS[18][0] = 0.21835833;
		HeIIEoS[18][1] = -0.014392344;
		HeIIEoS[19][0] = 0.74548499;
		HeIIEoS[19][1] = 0.72407645;
		HeIIEoS[20][0] = 1.1932777;
		HeIIEoS[20][1] = 3.5487925;
		HeIIEoS[21][0] = 0.86121784;
		HeIIEoS[21][1] = 4.9508203;
		HeIIEoS[22][0] = 0.25519882;
		HeIIEoS[22][1] = 2.0014366;
		HeIIEoS[23][0] = -0.0013224602;
		HeIIEoS[23][1] = 0.0012086022;
		HeIIEoS[24][0] = -0.020161157;
		HeIIEoS[24][1] = 0.01089437;
		HeIIEoS[25][0] = -0.065799115;
		HeIIEoS[25][1] = -0.21841979;
		HeIIEoS[26][0] = -0.10330654;
		HeIIEoS[26][1] = -1.0697343;
		HeIIEoS[27][0] = -0.075388298;
		HeIIEoS[27][1] = -1.454107;
		HeIIEoS[28][0] = -0.023788871;
		HeIIEoS[28][1] = -0.56844527;
		HeIIEoS[29][0] = 0.000052810077;
		HeIIEoS[29][1] = -0.0000827012290;
		HeIIEoS[30][0] = 0.00066823412;
		HeIIEoS[30][1] = -0.0010295381;
		HeIIEoS[31][0] = 0.0021297216;
		HeIIEoS[31][1] = 0.02077704;
		HeIIEoS[32][0] = 0.0032541554;
		HeIIEoS[32][1] = 0.10085164;
		HeIIEoS[33][0] = 0.002442111;
		HeIIEoS[33][1] = 0.13267276;
		HeIIEoS[34][0] = 0.00082971274;
		HeIIEoS[34][1] = 0.04970154;
		HeIIEoS[35][0] = -1.9221178;
		HeIIEoS[35][1] = 0.95829687;
		HeIIEoS[36][0] = 1.1203003;
		HeIIEoS[36][1] = -1.4025436;
		HeIIEoS[37][0] = -0.16430199;
		HeIIEoS[37][1] = 0.63551829;
		HeIIEoS[38][0] = -0.0034805651;
		HeIIEoS[38][1] = -0.055978553;
		HeIIEoS[39][0] = 3.633450;
		HeIIEoS[39][1] = -0.044009;
		HeIIEoS[40][0] = -4.32500;
		HeIIEoS[40][1] = -0.78777;
		// Each ConvF entry is the size of one listed unit in base units, e.g. 1 psi = 6894.757 Pa
		// and 1 atmos = 101325 Pa. F and C carry only the degree size, since the table holds no
		// offset. Indexes 0 to 75 are all filled, so adding a unit needs NCF raised first.
		Units[0] = " [-] ";
		ConvF[0] = 1.0;
		Units[1] = " [KPa] ";
		ConvF[1] = 1000.0;
		Units[2] = " [MPa] ";
		ConvF[2] = 1.E+6;
		Units[3] = " [bar] ";
		ConvF[3] = 1.E+5;
		Units[4] = " [atmos] ";
		ConvF[4] = 1.01325E+5;
		Units[5] = " [psi] ";
		ConvF[5] = 6894.757;
		Units[6] = " [1/KPa] ";
		ConvF[6] = 1. / 1000.0;
		Units[7] = " [1/MPa] ";
		ConvF[7] = 1. / 1.E+6;
		Units[8] = " [1/bar] ";
		ConvF[8] = 1. / 1.E+5;
		Units[9] = " [1/atmos] ";
		ConvF[9] = 9.86923e-06;
		Units[10] = " [1/psi] ";
		ConvF[10] = 0.000145037;
		Units[11] = " [K] ";
		ConvF[11] = 1.0;
		Units[12] = " [R] ";
		ConvF[12] = 0.555555556;
		Units[13] = " [1/K] ";
		ConvF[13] = 1.0;
		Units[14] = " [1/F] ";
		ConvF[14] = 1.8;
		Units[15] = " [Kg/m3] ";
		ConvF[15] = 1.0;
		Units[16] = " [g/cm3] ";
		ConvF[16] = 1000.0;
		Units[17] = " [mol/L] ";
		ConvF[17] = GMWT;
		Units[18] = " [lb/ft3] ";
		ConvF[18] = 16.01846;
		Units[19] = " [m3/Kg] ";
		ConvF[19] = 1.0;
		Units[20] = " [cm3/g] ";
		ConvF[20] = .001;
		Units[21] = " [L/mol] ";
		// 1 / GMWT = 1 / 4.0026 = 0.2498376. The J/mol-K, J/mol and KPaL/mol entries use 1000
		// times this ratio, 249.8376, to turn per-mole values into per-kilogram ones.
		ConvF[21] = 0.2498376;
		Units[22] = " [ft3/lb] ";
		ConvF[22] = 0.0624279;
		Units[23] = " [J/Kg-K] ";
		ConvF[23] = 1.0;
		Units[24] = " [J/g-K] ";
		ConvF[24] = 1000.0;
		Units[25] = " [J/mol-K] ";
		ConvF[25] = 249.8376;
		Units[26] = " [BTU/lb-R] ";
		ConvF[26] = 4186.8;
		Units[27] = " [J/Kg] ";
		ConvF[27] = 1.0;
		Units[28] = " [J/g] ";
		ConvF[28] = 1000.0;
		Units[29] = " [J/mol] ";
		ConvF[29] = 249.8376;
		Units[30] = " [BTU/lb] ";
		ConvF[30] = 2326.0;
		Units[31] = " [m/s] ";
		ConvF[31] = 1.0;
		Units[32] = " [ft/s] ";
		ConvF[32] = 0.3048;
		Units[33] = " [K/KPa] ";
		ConvF[33] = .001;
		Units[34] = " [K/bar] ";
		ConvF[34] = .00001;
		Units[35] = " [K/Pa] ";
		ConvF[35] = 1.0;
		Units[36] = " [R/psi] ";
		ConvF[36] = 8.05765e-05;
		Units[37] = " [W/m-K] ";
		ConvF[37] = 1.0;
		Units[38] = " BTU/hrftR ";
		ConvF[38] = 1.730735;
		Units[39] = " [uPa-s] ";
		ConvF[39] = 1E-6;
		Units[40] = " [upoise] ";
		ConvF[40] = .1E-6;
		Units[41] = " [lbm/ft-s] ";
		ConvF[41] = 1.488164;
		Units[42] = " [m2/s] ";
		ConvF[42] = 1.0;
		Units[43] = " [cm2/s] ";
		ConvF[43] = 1.E-4;
		Units[44] = " [ft2/s] ";
		ConvF[44] = 9.290304E-2;
		Units[45] = " [N/m] ";
		ConvF[45] = 1.0;
		Units[46] = " [dyne/cm] ";
		ConvF[46] = 1.E-3;
		Units[47] = " [lbF/ft] ";
		ConvF[47] = 14.5939;
		Units[48] = " [m-s/Kg] ";
		ConvF[48] = 1.0;
		Units[49] = " [W3/m5-K] ";
		ConvF[49] = 1.0;
		Units[50] = " [cm-s/g] ";
		ConvF[50] = 1000.0 / 100;
		Units[51] = " [W3/cm5-K] ";
		ConvF[51] = 1E10;
		Units[52] = " [1/Pa] ";
		ConvF[52] = 1.0;
		Units[53] = " [V/Vc] ";
		ConvF[53] = 1. / Dcrit;
		Units[54] = " [F] ";
		ConvF[54] = 0.555555556;
		Units[55] = " [C] ";
		ConvF[55] = 1.0;
		Units[56] = " [Pa] ";
		ConvF[56] = 1.0;
		Units[57] = " [Pa-s] ";
		ConvF[57] = 1.0;
		Units[58] = " [P/Pc] ";
		// This is the same number as Pcrit, written out as a literal, so the two must change
		// together.
		ConvF[58] = 227462.3;
		Units[59] = " [T/Tc] ";
		ConvF[59] = Tcrit;
		Units[60] = " [D/Dc] ";
		ConvF[60] = Dcrit;
		Units[61] = " [TdP/PdT] ";
		ConvF[61] = 1.0;
		Units[62] = " [../R] ";
		ConvF[62] = HeGasConst;
		Units[63] = " [../RTc] ";
		// HeGasConst * Tcrit = 2077.23476 * 5.1953 ≈ 10792 J/Kg. This is the scale for energies
		// reduced by R times Tc.
		ConvF[63] = HeGasConst * Tcrit;
		Units[64] = " [TdV/VdT] ";
		ConvF[64] = 1.0;
		Units[65] = " [PdD/DdP] ";
		ConvF[65] = 1.0;
		Units[66] = " [PdT/TdP] ";
		ConvF[66] = 1.0;
		Units[67] = " [psi/R] ";
		ConvF[67] = 12410.56;
		Units[68] = " [Pa/K] ";
		ConvF[68] = 1.0;
		Units[69] = " [KPa/K] ";
		ConvF[69] = 1000.0;
		Units[70] = " [MPa/K] ";
		ConvF[70] = 1e6;
		Units[71] = " [bar/K] ";
		ConvF[71] = 100000.0;
		Units[72] = " [Pa-m3/Kg] ";
		ConvF[72] = 1.0;
		Units[73] = " [KPaL/mol] ";
		ConvF[73] = 249.8376;
		Units[74] = " [KPam3/Kg] ";
		ConvF[74] = 1000.0;
		Units[75] = " PSI-ft3/lb ";
		ConvF[75] = 430.4257;
		gstrLabels[0] = " Pressure ";
		// Maps a display row to a property code, and the rows are not in code order. Enthalpy is
		// label 4 but code 9, while Entropy is label 5 but code 8. Labels 7 and 44 both map to
		// code 0.
		gintLabelToProp[0] = 1;
		gstrLabels[1] = " Temperature ";
		gintLabelToProp[1] = 2;
		gstrLabels[2] = " Density ";
		gintLabelToProp[2] = 3;
		gstrLabels[3] = " Specific Volume ";
		gintLabelToProp[3] = 4;
		gstrLabels[4] = " Enthalpy ";
		gintLabelToProp[4] = 9;
		gstrLabels[5] = " Entropy ";
		gintLabelToProp[5] = 8;
		gstrLabels[6] = " Internal Energy ";
		gintLabelToProp[6] = 11;
		gstrLabels[7] = " Quality ";
		gintLabelToProp[7] = 0;
		gstrLabels[8] = " Latent Heat ";
		gintLabelToProp[8] = 7;
		gstrLabels[9] = " DPTSat ";
		gintLabelToProp[9] = 6;
		gstrLabels[10] = " Z = PV/RT ";
		gintLabelToProp[10] = 5;
		gstrLabels[11] = " Cp ";
		gintLabelToProp[11] = 14;
		gstrLabels[12] = " Cv ";
		gintLabelToProp[12] = 15;
		gstrLabels[13] = " Gamma ";
		gintLabelToProp[13] = 16;
		gstrLabels[14] = " Expansivity ";
		gintLabelToProp[14] = 17;
		gstrLabels[15] = " Gruneisen ";
		gintLabelToProp[15] = 18;
		gstrLabels[16] = " Compressibility ";
		gintLabelToProp[16] = 19;
		gstrLabels[17] = " Sound Velocity ";
		gintLabelToProp[17] = 20;
		gstrLabels[18] = " JT Coefficient ";
		gintLabelToProp[18] = 21;
		gstrLabels[19] = " V*dHdV|P ";
		gintLabelToProp[19] = 24;
		gstrLabels[20] = " dPdD|T ";
		gintLabelToProp[20] = 22;
		gstrLabels[21] = " dPdT|D ";
		gintLabelToProp[21] = 23;
		gstrLabels[22] = " Conductivity ";
		gintLabelToProp[22] = 26;
		gstrLabels[23] = " Viscosity ";
		gintLabelToProp[23] = 25;
		gstrLabels[24] = " Prandtl # ";
		gintLabelToProp[24] = 27;
		gstrLabels[25] = " Thermal Diff ";
		gintLabelToProp[25] = 28;
		gstrLabels[26] = " Surface Tension ";
		gintLabelToProp[26] = 29;
		gstrLabels[27] = " Dielectric - 1 ";
		gintLabelToProp[27] = 30;
		gstrLabels[28] = " Refraction - 1 ";
		gintLabelToProp[28] = 31;
		gstrLabels[29] = " RhoS/Rho ";
		gintLabelToProp[29] = 34;
		gstrLabels[30] = " 2nd Sound Vel. ";
		gintLabelToProp[30] = 35;
		gstrLabels[31] = " 4th Sound Vel. ";
		gintLabelToProp[31] = 36;
		gstrLabels[32] = " Gorter-Mellink ";
		gintLabelToProp[32] = 37;
		gstrLabels[33] = " SFTC ";
		gintLabelToProp[33] = 38;
		gstrLabels[34] = " Fugacity ";
		gintLabelToProp[34] = 13;
		gstrLabels[35] = " Gibbs Energy ";
		gintLabelToProp[35] = 12;
		gstrLabels[36] = " dT(V) ";
		gintLabelToProp[36] = 32;
		gstrLabels[37] = " dT(P) ";
		gintLabelToProp[37] = 33;
		gstrLabels[38] = " Helmholtz ";
		gintLabelToProp[38] = 10;
		gstrLabels[39] = " (T-Tlambda) ";
		gintLabelToProp[39] = 39;
		gstrLabels[40] = " Lambda line ";
		gintLabelToProp[40] = 41;
		gstrLabels[41] = " Melting line ";
		gintLabelToProp[41] = 42;
		gstrLabels[42] = " Saturated liquid ";
		gintLabelToProp[42] = 43;
		gstrLabels[43] = " Saturated vapor ";
		gintLabelToProp[43] = 44;
		gstrLabels[44] = " Liquid and Vapor ";
		gintLabelToProp[44] = 0;
		// Maps a property code to its input column, and -2 marks a property that cannot be given
		// as an input. For example, Pressure (code 1) maps to input 1 and Quality (code 0) maps to
		// input 9. Codes 32, 33 and 39 all map to input 10.
		gintPropToInput[0] = 9;
		gintPropToInput[1] = 1;
		gintPropToInput[2] = 2;
		gintPropToInput[3] = 3;
		gintPropToInput[4] = 4;
		gintPropToInput[5] = -2;
		gintPropToInput[6] = -2;
		gintPropToInput[7] = -2;
		gintPropToInput[8] = 5;
		gintPropToInput[9] = 6;
		gintPropToInput[10] = -2;
		gintPropToInput[11] = 7;
		gintPropToInput[12] = 8;
		gintPropToInput[13] = -2;
		gintPropToInput[14] = -2;
		gintPropToInput[15] = -2;
		gintPropToInput[16] = -2;
		gintPropToInput[17] = -2;
		gintPropToInput[18] = -2;
		gintPropToInput[19] = -2;
		gintPropToInput[20] = -2;
		gintPropToInput[21] = -2;
		gintPropToInput[22] = -2;
		gintPropToInput[23] = -2;
		gintPropToInput[24] = -2;
		gintPropToInput[25] = -2;
		gintPropToInput[26] = -2;
		gintPropToInput[27] = -2;
		gintPropToInput[28] = -2;
		gintPropToInput[29] = -2;
		gintPropToInput[30] = -2;
		gintPropToInput[31] = -2;
		gintPropToInput[32] = 10;
		gintPropToInput[33] = 10;
		gintPropToInput[34] = -2;
		gintPropToInput[35] = -2;
		gintPropToInput[36] = -2;
		gintPropToInput[37] = -2;
		gintPropToInput[38] = -2;
		gintPropToInput[39] = 10;
		gintPropToInput[40] = -2;
		gintPropToInput[41] = 15;
		gintPropToInput[42] = 11;
		gintPropToInput[43] = 13;
		gintPropToInput[44] = 14;
		gintPropToInput[45] = -2;
		// Each row lists the inputs that may be paired with the row's input. The header's second
		// row gives each column's property code, the same codes used as indexes into
		// gintPropToInput. Lines end in CRLF.
		gstrPairs = "Array of valid pairs of input parameters (marked x)\r\n     P  T  D  V  S  H  U  G  X dT  M SL SV  L\r\n     1  2  3  4  8  9 11 12  0 39 42 43 44 41\r\n     ----------------------------------------\r\n P|     x  x  x  x  x  x  x  x  x  x  x  x  x\r\n T|  x     x  x  x        x  x     x  x  x  x\r\n D|  x  x        x  x  x        x     x  x  x\r\n V|  x  x        x  x  x        x     x  x  x\r\n S|  x  x  x  x     x                 x  x   \r\n H|  x     x  x  x                    x      \r\n U|  x     x  x                       x      \r\n G|  x  x                             x      \r\n X|  x  x                                    \r\ndT|  x     x  x                       x      \r\n M|  x  x                                   x\r\nSL|  x  x  x  x  x  x  x  x     x           x\r\nSV|  x  x  x  x  x                           \r\n L|  x  x  x  x                    x  x      \r\n";
		Prcis(gintPrecis);
	}

      // number of significant figures
    /**
     * Rows are property indexes 0 to 41. Columns are chosen by JPCalc (0 to 2). Row 40 column 0
     * holds the refractive reference value. Row 41 column 2 is set only while the refractive index
     * is being recalculated.
     */
    private double[][]        Prop = new double[42][3];

 // working property values
    /**
     * Entries 0 to 39 are per-property unit indexes into Units. Entry 40 is compared against the
     * requested units set in HeUnit.
     */
    private double[]  Kunits = new double[41];

   // units specification

      // unit designations


      // mnemonic labels
    /**
     * This is indexed directly by user property numbers. HeValidate accepts numbers up to 45.
     */
    private int[]      gintPropToInput = new int[NOV + 7];

         // property to input translation table

    //........................................................
    private static int In1S, In2S, JUnits, IDIDS;

    /**
     * These saved inputs, and In1S, In2S, JUnits and IDIDS above, are static and shared by every
     * HeliumLib instance. Prop is per instance. The reuse test in HeCalc therefore compares shared
     * inputs against this instance's Prop.
     */
    private static double Valu1S, Valu2S, WaveSv;


    /**
     * Helper root function for the math routines.
     * @param fn index of the function to evaluate
     * @param x argument of the function
     * @return the function value, or -1.0 for an unknown index
     */
    public double RootFunc(int fn, double x) {
        double ret;
        // Indexes 1 to 16 select a function of one argument. The mapping is positional, so
        // renumbering a case changes which function callers evaluate.
        switch(fn) {
            case  1: ret = TLfD(x); break;
            case  2: ret = PLfT(x); break;
            case  3: ret = DMfT(x); break;
            case  4: ret = PMfT(x); break;
            case  5: ret = Psat(x); break;
            case  6: ret = SatS(x); break;
            case  7: ret = SatD1(x); break;
            case  8: ret = SatD(x); break;
            case  9: ret = SatLY(x); break;
            case 10: ret = SatVY(x); break;
            case 11: ret = DPT(x); break;
            case 12: ret = DST(x); break;
            case 13: ret = DTHS(x); break;
            case 14: ret = TDP(x); break;
            case 15: ret = YJfDT(x); break;
            case 16: ret = DTG(x); break;
            default: ret = -1.0;
        }
        return ret;
    }

    //********************************************************
    // Primitive math routines
    //..........................
    private double Min(double x1, double x2) {
        double r;
        // On a tie x1 is returned. A NaN is returned only when it is x1, since every comparison
        // with NaN is false.
        if (x1 > x2) r = x2; else r = x1;
        return r;
    }

    //..........................
    private double Max(double x1, double x2) {
        double r;
        if (x1 < x2) r = x2; else r = x1;
        return r;
    }

    //..........................
    private int IMin (int i1, int i2){
        int r;
        if (i1 > i2) r = i2; else r = i1;
        return r;
    }

    //..........................
    private int IMax (int i1, int i2){
        int r;
        if (i1 < i2) r = i2; else r = i1;
        return r;
    }


    //..........................
    private double Sign(double x, double s) {
        double r;
        // The result has the magnitude of x and the sign of s. A zero s counts as positive,
        // including -0.0, because -0.0 >= 0 is true. For example, Sign(-2, 5) = 2 and Sign(3, -1)
        // = -3.
        if (s >= 0) r = Math.abs (x);
        else        r = -Math.abs (x);
        return r;
    }

    //********************************************************

    public double HeConst(int kc) {
        double ret;

        //--------------------------------------
        // returns the value of an internal HePak constant
        /*
        ---
        ITEM|index|  DEFINITION
        ----|-----| -----------------------------------------------------------------
        0   | 0   | not used
        1   | 1   | PMax, max. pressure of internal supported range (Pa)
        2   | 2   | TMax, max. temperature of internal supported range (K)
        3   | 3   | TMin, min. temperature of internal supported range (K)
        4   | 4   | gas constant (J / Kg-K)
        5   | 5   | Pcrit, the critical pressure (Pa)
        6   | 6   | Tcrit, the critical temperature (K)
        7   | 7   | Dcrit, the critical density (Kg / m3)
        8   | 8   | PLamL, the lambda-temp. liquid saturation pressure (Pa)
        9   | 9   | TLamL, the lambda-temp. liquid saturation temperature (K)
        10  | 10  | DLamLv, the lambda-temp. vapor saturation density (Kg / m3)
        11  | 11  | DLamLf, the lambda-temp. liquid saturation density (Kg / m3)
        12  | 12  | molecular weight (g / mol)
        13  | 13  | reference state pressure for entropy (MPa)
        14  | 14  | not used
        15  | 15  | Code version number.  This function returns the Code Version
        |     |     | of HePak.
        ----|-----| -----------------------------------------------------------------
                                                                    */

        switch (kc) {
       case 0:
           ret = 0.0; break;
       case 1:
           ret = Pmax; break;
       case 2:
           ret = Tmax; break;
       case 3:
           ret = Tmin; break;
       case 4:
           ret = HeGasConst; break;
       case 5:
           ret = Pcrit; break;
       case 6:
           ret = Tcrit; break;
       case 7:
           ret = Dcrit; break;
       case 8:
           ret = PLamL; break;
       case 9:
           ret = TLamL; break;
       case 10:
           ret = DLamLg; break;
       case 11:
           ret = DLamLf; break;
       case 12:
           ret = GMWT; break;
       case 13:
           ret = Pref; break;
       case 14:
           ret = 0.0; break;
       case 15:
           // The version string is parsed as a number, so "3.4" returns 3.4.
           ret = Double.parseDouble(gdblVersion); break;
       default:
           ret = 0.0;
       }
       return(ret);
    }

    //********************************************************
//  gintPrecis:  = number of significant figures for property calculations.
//.................................................................
    public Object HeCalc(int aintProp, int aintPhase, int aintIn1, double adblValu1,
                                               int aintIn2, double adblValu2, int aintUnits)
  //--------------------------------------
  // returns a value of a property for a specified set of conditions
    {
           int intIDID, intIn1, intIn2, intUnits, intFlag, intProp, intJmp;
           double  dblVal, dblRef;
           Double   rval;
           Object   robj;
           Object[] rObj;
           String   rstr;
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
           intProp = UserToIndex(aintProp);
           intIn1  = UserToIn   (aintIn1);
           intIn2  = UserToIn   (aintIn2);
           // The check below accepts property indexes -1 to 39, units 1 to 4 and phase 0 to 5.
           // Each range test uses a product of two factors. For example, intProp = 40 gives 41 * 1
           // = 41 > 0, so it is rejected. intUnits = 5 gives 5 * 0 = 0, which fails the strict "<
           // 0" test.
           intUnits = aintUnits;
    //
           if ((intProp+1)*(intProp - 39) <= 0 && intUnits*(intUnits - 5) < 0 &&
               aintPhase*(aintPhase - 5) <= 0   ) {
               //intProp,aintPhase,intUnits in range
               intFlag = 0;
               // The previous Calc result is reused only when both values, both input codes
               // and the units match the saved ones, the last IDID was positive, and the first row
               // of Prop does not sum to a negative number. A cache hit skips Calc entirely.
               if (adblValu2 == Valu2S && adblValu1==  Valu1S && intIn1 == In1S &&
                   intIn2 == In2S && intUnits == JUnits  && (Prop[1][0] + Prop[1][1] + Prop[1][2]) >= 0 &&
                   IDIDS > 0)  intFlag = 1;
               //
               if (Prop[40][0] <= 0.0)  {
                   // A non-positive or unset reference falls back to 0.55, so WaveSv is always
                   // compared against a positive value.
                   Prop[40][0] = 0.55;       // default reference value
               }
               dblRef  = Prop[40][0];
    //
               if (intFlag !=0 && intProp == 31 && dblRef!=WaveSv) {
                   //only the refractive index needs to be recalculated
                   WaveSv = dblRef;
                   // This flag value is written only around the Calc call below and is reset to
                   // 0.0 right after it. Keep the set and the reset paired.
                   Prop[41][2] = -262144.0;
                   // Calc returns an Object array. Slots 0, 1 and 3 to 8 are unpacked in this
                   // fixed order and type (Integer, double[][], Integer, Double, ...). Changing
                   // Calc's result layout breaks every cast here.
                   rObj = Calc(IDIDS, Prop, 10, In1S, Valu1S, In2S, Valu2S, gintPrecis, JUnits);
                   IDIDS = ((Integer) rObj[0]).intValue();
                   Prop  = (double[][]) rObj[1];
                   In1S  = ((Integer) rObj[3]).intValue();
                   Valu1S = ((Double)  rObj[4]).doubleValue();
                   In2S   = ((Integer) rObj[5]).intValue();
                   Valu2S = ((Double)  rObj[6]).doubleValue();
                   gintPrecis  = ((Integer) rObj[7]).intValue();
                   JUnits      = ((Integer) rObj[8]).intValue();
                   Prop[41][2] = 0.0;
                   intJmp = JPCalc(aintPhase, IDIDS);
                   if(intJmp != -42) {
                       dblVal = Prop[intProp][intJmp];
                   rval = new Double(dblVal);
                   robj = rval;
                   }
                   else {
                       rstr  = "N/A";
                       robj  = rstr;
                   }
                   return(robj);
               } else if (intFlag == 0) {
                   // A fresh calculation starts from an IDID of 0 with the caller's translated
                   // inputs.
                   rObj = Calc(0, Prop, 11111, intIn1, adblValu1, intIn2, adblValu2,
                               gintPrecis, intUnits);
                   intIDID     = ((Integer) rObj[0]).intValue();
                   Prop        =  (double[][]) rObj[1];
                   intIn1      =   ((Integer) rObj[3]).intValue();
                   adblValu1  =  ((Double)  rObj[4]).doubleValue();
                   intIn2      =   ((Integer) rObj[5]).intValue();
                   adblValu2   =  ((Double)  rObj[6]).doubleValue();
                   gintPrecis  = ((Integer) rObj[7]).intValue();
                   intUnits    = ((Integer) rObj[8]).intValue();
                   // now reset private variables
                   In1S   = intIn1;
                   // The saved inputs are the values as returned by Calc, not as passed in, so the
                   // next reuse test compares against Calc's values.
                   In2S   = intIn2;
                   Valu1S = adblValu1;
                   Valu2S = adblValu2;
                   JUnits = intUnits;
                   WaveSv = dblRef;
                   IDIDS  = intIDID;
               }
               // From here on, the result is the IDID itself when property -1 is requested, -15.0
               // when the phase does not fit the result, "NUM" on a failed calculation, or
               // Prop[property][column].
               intJmp = JPCalc(aintPhase, IDIDS);
               if (intProp == -1) {
                   rval = new Double(IDIDS);
                   robj = rval;
               } else if (IDIDS >= 0 && intJmp < 0) {
                   // -15 is the code HeMsg maps to "state point was not in specified fluid phase".
                   // It is returned as a number, not a string.
                   dblVal = -15.0;
                   rval = new Double(dblVal);
                   robj = rval;
               } else if (IDIDS < 0) {
                   rstr  = "NUM";
                   robj  = rstr;
               } else if(intJmp == -42) {  //invalid phase
                   rstr = "N/A";
                   robj = rstr;
               } else {  //returns a valid number
                   intJmp = JPCalc(aintPhase,IDIDS);
                   dblVal = Prop[intProp][intJmp];
                   rval =   new Double(dblVal);
                   robj = rval;
               }
           } else {
               //invalid property, phase, or units
               IDIDS    = -13;     //invalid entry
               // -13 matches HeMsg's "Invalid property or units or phase index in HeCalc". Because
               // IDIDS is now negative, the next call cannot reuse the cache.
               Valu2S   = -71.42857142857143;
               rstr     = "NUM";
               robj     = rstr;
           }

           return(robj);
    //
    }

    //********************************************************

	public double HeRefrac(double adblRefrac, int aintProp, int aintIn1,
                           double adblValu1, int aintIn2, double adblValu2,
                           int aintUnits) {
        double dblVal;
        Object  rObj;
        Double  rVal;
        int a, b;
    //
        a = UserToIn(aintIn1);
        b = UserToIn(aintIn2);
        // HeCalc reads this reference from Prop[40][0]. A value of 0 or less is replaced there by
        // 0.55.
        Prop[40][0] = adblRefrac;
        // Property 31 is always requested. The caller's aintProp goes into HeCalc's phase slot.
        rObj = HeCalc(31,aintProp, aintIn1, adblValu1, aintIn2, adblValu2, aintUnits);
        // HeCalc may return the strings "N/A" or "NUM". Any non-Double result becomes 0.0 here,
        // which cannot be told apart from a real zero.
        if (rObj instanceof Double) {
                rVal = (Double) rObj;
                dblVal = rVal.doubleValue();
        } else dblVal = 0.0;

        return dblVal;
    }

    //********************************************************

    public String HeUnit(int aintProp, int aintUnits) {
        String rstr;
        int iProp;
    //............................................
        if ((aintUnits <= 4 && aintUnits >= 0) && (aintProp <= 44 && aintProp >= 0)) {
            // Kunits[40] is compared with the requested units. On a mismatch, UniLib rebuilds
            // Kunits and Units before the lookup.
            if (aintUnits != Kunits[40]) {
                UniLib(aintUnits);
            }
            // Properties 40 to 44 pass the range check but take the unit of entry 0.
            if (aintProp > 39) iProp = 0; else iProp = aintProp;
            // Kunits entries are one-based indexes into Units, hence the -1.
            rstr = Units[(int) Kunits[iProp] - 1];
        }
        else {
            rstr = "[error]";
        }

        return rstr;

    }

    //********************************************************
    public String HeProperty(int aintProp) {
        String rVal;
        int iProp;
      //............................................
        iProp = 0;
        while (iProp < 45 && gintLabelToProp[iProp] != aintProp - 1) iProp++;
        // User property numbers are one higher than the values in gintLabelToProp, so the search
        // looks for aintProp - 1. No match leaves iProp past 43 and gives an empty string.
        if (iProp > 43) rVal = "";
        else rVal = gstrLabels[iProp];

        return rVal;
    }

    //********************************************************

    public String HeMsg (int antIDID) {
	    String[] astrTemp = new String[55];
	    int[] intTemp = new int[54];
        String rVal ="";
	//Quick Index to the Error Messages
        astrTemp[0] = " Invalid input parameter(s).                                ";
        astrTemp[1] = " Invalid combination of input parameters.                   ";
	    astrTemp[2] = " Input Pressure <= zero.                                    ";
	    astrTemp[3] = " Input Pressure too high; out of range.                     ";
	    astrTemp[4] = " Input Temperature < 0.8 K; out of range.                   ";
	    astrTemp[5] = " Input Temperature > 1500 K; out of range.                  ";
	    astrTemp[6] = " Input Density <= zero.                                     ";
	    astrTemp[7] = " Input Density is outside of valid range.                   ";
	    astrTemp[8] = " Solid phase encountered.                                   ";
	    astrTemp[9] = " Entropy out of range.                                      ";
	    astrTemp[10]= " Enthalpy out of range.                                     ";
	    astrTemp[11]= " Internal Energy out of range.                              ";
	    astrTemp[12]= " Input Gibbs energy must be in liquid between 0.8 and 3.0 K.";
	    astrTemp[13]= " Gibbs energy iteration requires 0.8 <= Temperature <=3.0 K.";
	    astrTemp[14]= " Pressure out of range for Gibbs energy iteration.          ";
	    astrTemp[15]= " Saturation pressure out of range (1.48 to 226463 Pa).      ";
	    astrTemp[16]= " Saturation temperature out of range (0.8 to 5.1953 K).     ";
	    astrTemp[17]= " Saturation density out of range (0.000888 to 146.16 Kg/m3).";
	    astrTemp[18]= " Saturation entropy out of range (0.00471 to 23.936 J/g-K). ";
	    astrTemp[19]= " Saturation enthalpy out of range (0.00187 to 30.744 J/g).  ";
	    astrTemp[20]= " Saturation Helmholz E out of range (-.00191 to -11.287 J/g)";
	    astrTemp[21]= " Saturation energy out of range (0.00186 to 24.724 J/g).    ";
	    astrTemp[22]= " Saturation Gibbs E out of range (-0.00189 to -8.0212 J/g). ";
	    astrTemp[23]= " Saturation quality must be between 0 and 1 (inclusive).    ";
	    astrTemp[24]= " Melting pressure out of range (25.328 to 1013.25 bars)     ";
	    astrTemp[25]= " Melting temperature > 14.0 K, pressure exceeds valid range.";
	    astrTemp[26]= " Lambda pressure out of range (.050418 to 30.134 bars).     ";
	    astrTemp[27]= " Lambda temperature out of range (2.1768 to 1.7673 K).      ";
	    astrTemp[28]= " Lambda density out of range (146.15 to 179.83 Kg/m3).      ";
	    astrTemp[29]= " On input, absolute value of delta-T must be < 0.5 K        ";
	    astrTemp[30]= " Liquid-vapor mixture state point.                          ";
	    astrTemp[31]= " Calculated temperature < 0.8 K                             ";
	    astrTemp[32]= " Calculated temperature > 1500. K                           ";
	    astrTemp[33]= " Calculated pressure > maximum valid pressure.              ";
	    astrTemp[34]= " Calculated density <= zero.                                ";
	    astrTemp[35]= " Input specific volume <= zero.                             ";
	    astrTemp[36]= " Indeterminant function in compressed liquid.               ";
	    astrTemp[37]= " Iteration failure with (P,T) input.  Out of range?         ";
	    astrTemp[38]= " Iteration failure with (H,S) input.  Out of range?         ";
	    astrTemp[39]= " Iteration failure with (P,G) input.  Out of range?         ";
	    astrTemp[40]= " Iteration failure with (D,P) input; compressed liquid?     ";
	    astrTemp[41]= " Failure with (D,S), (D,H) or (D,U) input.  Out of range?   ";
	    astrTemp[42]= " Failure with (P,S), (P,H) or (P,U) input.  Out of range?   ";
	    astrTemp[43]= " Unexpected iteration failure near the lambda line.         ";
	    astrTemp[44]= " (C) Copyright (1992), Sampleco, Inc.; all rights reserved. ";
	    astrTemp[45]= " Successful calculation: single phase fluid.                ";
	    astrTemp[46]= " Successful calculation: sat. liquid and vapor.             ";
	    astrTemp[47]= " Successful calculation: liquid-vapor mixture.              ";
	    astrTemp[48]= " Successful calculation: sat. liquid only.                  ";
	    astrTemp[49]= " Successful calculation: sat. vapor only.                   ";
	    astrTemp[50]= " Invalid property or units or phase index in HeCalc.        ";
	    astrTemp[51]= " HePak has not performed any calculations.                  ";
	    astrTemp[52]= " Calculated state point was not in specified fluid phase.   ";
	    astrTemp[53]= " Phase and IDID are inconsistent.                           ";
	    astrTemp[54]= " Sampleco program error: invalid ErrorID index.             ";
	//        //- - - - - - - - - - - - - - -
	    intTemp[0] = -11;       // Invalid input parameters
	    intTemp[1] = -21;       // invalid combination of input parameters
	    intTemp[2] = -101;      // pressure <= zero
	    intTemp[3] = -102;      // pressure too high; out of range
	    intTemp[4] = -103;      // temperature < 0.8 K; out of range
	    intTemp[5] = -104;      // temperature > 1500 K; out of range
	    intTemp[6] = -105;      // density <= zero
	    intTemp[7] = -106;      // density is outside of valid range
	    intTemp[8] = -107;      // solid phase encountered
	    intTemp[9] = -108;      // entropy out of range
	    intTemp[10] = -109;     // enthalpy out of range
	    intTemp[11] = -110;     // internal Energy out of range
	    intTemp[12] = -111;     // Gibbs energy must be in liquid between 0.8 and 3.0 K; out of range
	    intTemp[13] = -112;     // Gibbs energy iteration requires 0.8<= T <=3.0 K; out of range
	    intTemp[14] = -113;     // pressure out of range for Gibbs energy iteration; out of range
	    intTemp[15] = -121;     // saturation pressure out of range
	    intTemp[16] = -122;     // saturation temperature out of range
	    intTemp[17] = -123;     // saturation density out of range
	    intTemp[18] = -124;     // saturation entropy out of range
	    intTemp[19] = -125;     // saturation enthalpy out of range
	    intTemp[20] = -126;     // saturation Helmholtz energy out of range
	    intTemp[21] = -127;     // saturation energy out of range
	    intTemp[22] = -128;     // saturation Gibbs energy out of range
	    intTemp[23] = -129;     // saturation quality out of range
	    intTemp[24] = -131;     // melting pressure out of range
	    intTemp[25] = -132;     // melting temperature > 14.0 K
	    intTemp[26] = -141;     // lambda pressure out of range
	    intTemp[27] = -142;     // lambda temperature out of range
	    intTemp[28] = -143;     // lambda density out of range
	    intTemp[29] = -144;     // absolute value of delta-T must be < 0.5 K
	    intTemp[30] = -145;     // liquid-vapor mixture state point
	    intTemp[31] = -161;     // temperature < 0.8 K; out of range
	    intTemp[32] = -162;     // temperature > 1500 K; out of range
	    intTemp[33] = -163;     // pressure > maximum valid pressure
	    intTemp[34] = -164;     // density <= zero
	    intTemp[35] = -170;     // specific volume <= zero
	    intTemp[36] = -180;     // indeterminant function in compressed liquid
	    intTemp[37] = -201;     // (P,T) input failure.  Out of range?
	    intTemp[38] = -202;     // (H,S) iteration failure. Out of range?
	    intTemp[39] = -203;     // (P,G) iteration failure.  Out of range?
	    intTemp[40] = -204;     // (D,P) input failure; compressed liquid?
	    intTemp[41] = -205;     // (D,S), (D,H), (D,U) iteration failure.  Out of range?
	    intTemp[42] = -206;     // (P,S), (P,H), (P,U) iteration failure.  Out of range?
	    intTemp[43] = -207;     // unexpected iteration failure near lambda line
	    intTemp[44] = 0;        // valid return
	    intTemp[45] = 1;        // single phase fluid
	    intTemp[46] = 2;        // saturated liquid and vapor
	    intTemp[47] = 3;        // liquid-vapor mixture
	    intTemp[48] = 4;        // saturated liquid only
	    intTemp[49] = 5;        // saturated vapor only
	    intTemp[50] = -13;       // invalid property, units, or phase for HeCalc
	    intTemp[51] = -20;      // HePak has not performed any calculations
	    intTemp[52] = -15;      // the state point is not in the phase specified
	    intTemp[53] = -301;     // Phase and IDID do not match
	//
	    for (int k = 0; k < 54; k++) {
	        // intTemp and astrTemp are parallel. A code found at position k returns message k. For
	        // example, 0 returns entry 44 and -15 returns entry 52. Any code not in the table
	        // returns entry 54.
	        if(intTemp[k] == antIDID) {
	            rVal = astrTemp[k];
	            break;
	        } else rVal = astrTemp[54];
	    }
	    return rVal;
    }

//********************************************************

    public int HeValidate (int aintProp1, int aintProp2) {

        // Property numbers outside 0..45 return 0 without calling JM. Valid numbers are translated
        // through gintPropToInput first.
        if (aintProp1 < 0 || aintProp1 > 45 || aintProp2 < 0 || aintProp2 > 45)
            return 0;
        else
            return JM(gintPropToInput[aintProp1], gintPropToInput[aintProp2]);

    }

    //********************************************************
    private int UserToIn(int aint1) {
            return gintPropToInput[aint1];
    }

    //********************************************************
    private int UserToIn(double adbl1) {
            int s = (int) adbl1;
            return gintPropToInput[s];
    }

    //********************************************************
    private int UserToIn(String astr1) {
        int temp, baseproplist;
        final String PropList = "XPTDV222SH2UG222222222222222222222222222";

        String s = astr1.substring(0,2).toUpperCase();

        // Two-letter codes are tested before the one-letter fallback. Otherwise "SL" and "SV"
        // would resolve through their first letter "S". The input must have at least two
        // characters, or substring throws StringIndexOutOfBoundsException.
        if (s.equals("LV")) temp = -2;
        else if (s.equals("SL")) temp = 13;
        else if (s.equals("SV")) temp = 14;
        else if (s.equals("DT")) temp = 10;
        else {
            s = s.substring(0,1);
            if (s.equals("M")) temp = 11;
            else if (s.equals("L")) temp = 15;
            else {
                // Position in PropList is the user property number. For example, "S" is found at
                // index 8 and translated through gintPropToInput[8]. indexOf returns the first
                // match, so the repeated '2' characters resolve to index 5.
                baseproplist = PropList.indexOf(s);
                if (baseproplist == -1) temp = -2;
                else
                    temp = gintPropToInput[baseproplist];
            }
        }
        return temp;
     }

    //********************************************************

    private int UserToIndex(int aintProp) {

        return aintProp;
    }


    //********************************************************

    private int UserToIndex(double ad1) {

        return (int) ad1;
    }


    //********************************************************

    private int UserToIndex(String astr1) {
        int temp;
        final String PropList = "XPTDV222SH2UG222222222222222222222222222";

        // Only the first letter counts. "P" gives 1 and "D" gives 3. An unknown letter gives -2,
        // which HeCalc's range check then rejects as invalid.
        temp = PropList.indexOf(astr1.substring(0,1).toUpperCase());

        if (temp == -1) return -2;
        else return temp;
    }


    //********************************************************
    public int JPCalc(int aintPhase, int aintIDID)
    //.......................................
  {
	int  intJPCalc;
	int[][] intJPTab = new int[5][6];
  //-----------------------------------------------
  // rows: IDID 1..5, columns: phase 0..5; -42 means not applicable
         intJPTab[0][0] =  0;    intJPTab[0][1] = 0;	 intJPTab[0][2] = 0;	intJPTab[0][3] = -42;
		 intJPTab[0][4] = -42;	 intJPTab[0][5] = -42;
	 intJPTab[1][0] =  1;    intJPTab[1][1] = -42;	 intJPTab[1][2] = -42;	intJPTab[1][3] = -42;
		 intJPTab[1][4] =  1;	 intJPTab[1][5] =  2;
	 intJPTab[2][0] =  0;    intJPTab[2][1] = 0;	 intJPTab[2][2] = -42;	intJPTab[2][3] = 0;
		 intJPTab[2][4] =  1;	 intJPTab[2][5] =  2;
	 intJPTab[3][0] =  1;    intJPTab[3][1] = -42;	 intJPTab[3][2] = -42;	intJPTab[3][3] = -42;
		 intJPTab[3][4] =  1;	 intJPTab[3][5] = -42;
	 intJPTab[4][0] =  2;    intJPTab[4][1] = -42;	 intJPTab[4][2] = -42;	intJPTab[4][3] = -42;
		 intJPTab[4][4] = -42;	 intJPTab[4][5] =  2;
      // The range test must come before the lookup. Without it, phases outside 0..5 or IDIDs
      // outside 1..5 would index past the 5 by 6 table.
      if((aintPhase < 0) || (aintPhase > 5) || (aintIDID < 1) || (aintIDID >5)) {
        intJPCalc = -42;                 // N/A
      }
      else {
        // The table row is IDID - 1. The result is a column of Prop's second dimension. For
        // example, IDID 2 with phase 5 gives column 2, and IDID 4 with phase 1 gives -42.
        intJPCalc = intJPTab[aintIDID-1][aintPhase];
      }

      return intJPCalc;

    }

  //********************************************************

  public int  ITrans (int int1) {

      return (int1);

      }

  public int  ITrans (double int1) {

      return (int) (int1);

      }

  public int  ITrans (String int1) {
      int t;
      final String PropList = "PTDVSHUGXtM245L";

      // Like UserToIn(String), this needs at least two characters. Two-letter codes are checked
      // first for the same reason.
      String s = int1.substring(0,2).toUpperCase();

      if (s.equals("LV")) t = 12;
      else if (s.equals("SL")) t = 13;
      else if (s.equals("SV")) t = 14;
      else if (s.equals("DT")) t = 10;
      else {
        // The index is shifted to one-based. "P" gives 1, "T" gives 2, and a miss stays -2.
        t = PropList.indexOf(s.substring(0,1));
        if (t == -1) t = -2;
        else t = t + 1;
        }
    return (t);
    }


    //********************************************************

    public double He (int aintProp, double adblIn1, double adblIn2)
//        Computes a single property selected by index.
{
    // Java passes these by value, so the callees cannot write results back into them. Every result
    // here comes from the returned array or value.
    int iVo = 0;
    double dum1 = 0.0, dum2 = 0.0, dum3 = 0.0, dum5 = 0.0;
    double pStart = 0.0, rho = 0.0, intBlim = 0.0, tK = 0.0;
    double dPdT = 0.0, dPdV = 0.0, dPdS = 0.0, d2PdT2 = 0.0, d2PdV2 = 0.0;
    double drv1 = 0.0, drv2 = 0.0;
    double rhof = 0.0, rhofh = 0.0, rhofs = 0.0, svol = 0.0;
    double drv3 = 0.0, drv4 = 0.0, drv5 = 0.0, drv6 = 0.0, drv7 = 0.0,
     drv8 = 0.0, drv9 = 0.0, drv10 = 0.0, drv11 = 0.0;

          // Indexes 0 to 40 select one property. Any other index returns -1.0.
          switch (aintProp) {
                case 0:
                  return DfPT(iVo, pStart, intBlim, adblIn1, adblIn2)[1];
                case 1:
                  return DTfPX(iVo, pStart, tK, intBlim, rhof, rhofh, drv10, adblIn1, adblIn2, "PS")[2];
                case 2:
                  return DTfPX(iVo, pStart, tK, intBlim, rhof, rhofh, drv10, adblIn1, adblIn2, "PH")[2];
                case 3:
                  return DTfPX(iVo, pStart, tK, intBlim, rhof, rhofh, drv10, adblIn1, adblIn2, "PU")[2];
                case 4:
                  {
                      double[] pt = DfPT(iVo, pStart, intBlim, adblIn1, adblIn2);
                      double dens = pt[1];
                      return SHAUG(pt[3], pt[4], dens, dum1, dum2, dum3, dum5, dPdT, dPdV, dPdS,
                          d2PdT2, d2PdV2)[8];
                  }
                case 5:
                  return Entrop(adblIn1, adblIn2);
                case 6:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[0];
                case 7:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[1];
                case 8:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[2];
                case 9:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[3];
                case 10:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[4];
                case 11:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[5];
                case 12:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[6];
                case 13:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[7];
                case 14:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[8];
                case 15:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[9];
                case 16:
                  return Viscos(adblIn1, adblIn2);
                case 17:
                  return TCon(adblIn1, adblIn2);
                case 18:
                  return TsatfP(adblIn1);
                case 19:
                  return Psat(adblIn1);
                case 20:
                  return DFsat(adblIn1);
                case 21:
                  return DGsat(adblIn1);
                case 22:
                  return Press(adblIn1, adblIn2);
                case 23:
                  return RSRfPT(adblIn1, adblIn2);
                case 24:
                  return VisLam(adblIn1, adblIn2);
                case 25:
                  return TfDP(iVo, tK, intBlim, rhof, rhofh, adblIn1, adblIn2)[2];
                case 26:
                  {
                      double[] pt = DfPT(iVo, pStart, intBlim, adblIn1, adblIn2);
                      double first = pt[3];
                      double dens = pt[1];
                      return SHAUG(first, pt[4], dens, dum1, dum2, dum3, dum5, dPdT, dPdV, dPdS,
                          d2PdT2, d2PdV2)[8];
                  }
                case 27:
                  {
                      double[] pt = DfPT(iVo, pStart, intBlim, adblIn1, adblIn2);
                      double dens = pt[1];
                      return SHAUG(pt[3], pt[4], dens, dum1, dum2, dum3, dum5, dPdT, dPdV, dPdS,
                          d2PdT2, d2PdV2)[7];
                  }
                case 28:
                  {
                      double[] pt = DfPT(iVo, pStart, intBlim, adblIn1, adblIn2);
                      double dens = pt[1];
                      return SHAUG(pt[3], pt[4], dens, dum1, dum2, dum3, dum5, dPdT, dPdV, dPdS,
                          d2PdT2, d2PdV2)[8];
                  }
                case 29:
                  return DFsat(adblIn1);
                case 30:
                  return TfDP(iVo, tK, intBlim, rhof, rhofh, adblIn1, adblIn2)[2];
                case 31:
                  return TfDP(iVo, tK, intBlim, rhof, rhofh, adblIn1, adblIn2)[1];
                case 32:
                  return DTfPX(iVo, pStart, tK, intBlim, rhof, rhofh, drv10, adblIn1, adblIn2, "PS")[3];
                case 33:
                  return DTfPX(iVo, pStart, tK, intBlim, rhof, rhofh, drv10, adblIn1, adblIn2, "PH")[3];
                case 34:
                  return DTfPX(iVo, pStart, tK, intBlim, rhof, rhofh, drv10, adblIn1, adblIn2, "PU")[3];
                case 35:
                  {
                      double[] pt = DfPT(iVo, pStart, intBlim, adblIn1, adblIn2);
                      double dens = pt[1];
                      return SHAUG(pt[3], pt[4], dens, dum1, dum2, dum3, dum5, dPdT, dPdV, dPdS,
                          d2PdT2, d2PdV2)[10];
                  }
                case 36:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[10];
                case 37:
                  {
                      double[] pt = DfPT(iVo, pStart, intBlim, adblIn1, adblIn2);
                      double dens = pt[1];
                      double third = pt[3];
                      // Case 37 first solves density from the two inputs. It then passes that
                      // density and pt[4] to Deriv instead of the raw inputs.
                      return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, dens, pt[4])[0];
                  }
                case 38:
                  return Deriv(drv1, drv2, drv3, drv4, drv5, drv6, drv7, drv8, drv9, drv10, drv11, adblIn1, adblIn2)[0];
                case 39:
                  return STen(adblIn1);
              //difference between the saturated vapor and liquid values (below Tcrit only)
                case 40:
                  {
                      // Case 40 is evaluated only below Tcrit. At or above it, 0.0 is returned.
                      double dblVal = 0.0;
                      if (adblIn1 < Tcrit) {
                          double pSat = Psat(adblIn1);
                          double dFsat = DFsat(adblIn1);
                          double dGsat = DGsat(adblIn1);
                          // The liquid state is evaluated first. Its result slots feed the second
                          // call, which uses the saturated vapor density in place of the liquid
                          // one. Element 8 of the vapor result minus element 8 of the liquid
                          // result gives the returned difference.
                          double[] liq = SHAUG(pSat, adblIn1, dFsat, dum1, dum2, dum3, dum5, dPdT, rhofs,
                              dPdS, d2PdT2, d2PdV2);
                          double liq0 = liq[0];
                          double liq1 = liq[1];
                          double liq2 = liq[2];
                          double liq3 = liq[3];
                          double liq4 = liq[4];
                          double liq5 = liq[5];
                          double liq6 = liq[6];
                          double liq7 = liq[7];
                          double liq8 = liq[8];
                          dblVal = SHAUG(liq0, liq1, dGsat, liq3, liq4, liq5, liq6, liq7, svol,
                              liq[9], liq[10], liq[11])[8] - liq8;
                      }
                      return dblVal;
                  }
              default:
                  return -1.0;
            }
}







    /**
     * setValues is modified in place. Row 0 holds quality, row 1 pressure, row 2 temperature, and
     * row 3 density with liquid and vapor density in columns 1 and 2. The result comes from
     * calcBreak.
     */
    public Object[] Calc(int errCode, double[][] setValues, int mode, int setStat1, double setVal1,
                         int setStat2, double setVal2, int fluid, int units) {

        double[] temp2 = new double[NIV];
        int[] temp1 = new int[NIV];

        // b is scratch that solvers read and return. Its value is never stored in setValues.
        double a, b = 0.0;
        int c, d;
        int i;

        // Maps input status 1..NIV to the Kunits slot holding that input's unit, so status 5 uses
        // Kunits[8] and status 10 uses Kunits[33].
        temp1[0] = 1;
        temp1[1] = 2;
        temp1[2] = 3;
        temp1[3] = 4;
        temp1[4] = 8;
        temp1[5] = 9;
        temp1[6] = 11;
        temp1[7] = 12;
        temp1[8] = 5;
        temp1[9] = 33;

        // A status outside 1..NIP makes this product positive, so it yields -11. For example, 0
        // gives (-1)(-15) = 15 and 16 gives 15*1 = 15, while 1 and 15 give 0 and pass.
        if (((setStat1 - 1) * (setStat1 - NIP) > 0)
                || ((setStat2 - 1) * (setStat2 - NIP) > 0)) {
            errCode = -11;
            return returnCalc(errCode, setValues, mode, setStat1, setVal1, setStat2,
                    setVal2, fluid, units);
        }

        /* Find what variables have been set via JM */
        d = JM(setStat1, setStat2);

        // A status pair that JM does not accept (d <= 0) gives -21.
        if (d <= 0) {
            errCode = -21;
            return returnCalc(errCode, setValues, mode, setStat1, setVal1, setStat2,
                    setVal2, fluid, units);
        }

		/*Load Library*/
        if (fluid != (int) E[0]) {
            Prcis(fluid);
        }

        if (units != (int) Kunits[40]) {
            UniLib(units);
        }

        if (setStat1 <= NIV) {
            // Only statuses up to NIV carry a number. Status s lands in temp2[s-1]: 0 pressure, 1
            // temperature, 2 density, 4 S, 5 H, 6 U, 7 G, 8 quality, 9 temperature difference.
            temp2[setStat1 - 1] = setVal1 * ConvF[(int) Kunits[temp1[setStat1 - 1]] - 1];
        }
        if (setStat2 <= NIV) {
            temp2[setStat2 - 1] = setVal2 * ConvF[(int) Kunits[temp1[setStat2 - 1]] - 1];
        }

        // A value of -262144 here ends the call after unit conversion and before any solving.
        // setValues must therefore have at least 42 rows.
        if (setValues[41][2] == -262144) {
            return (calcBreak(errCode, setValues, mode, setStat1, setVal1, setStat2,
                    setVal2, fluid, units, d));
        }

        /* Input 4 is given as the reciprocal of the density */
        if (setStat1 == 4) {
            if (setVal1 <= 0) {
                return returnCalc(-170, setValues, mode, setStat1, setVal1, setStat2,
                        setVal2, fluid, units);
            }
            // A status-4 value is the reciprocal of density, so 0.005 becomes a density of 200.
            // Values of zero or below give -170 instead of a division by zero.
            temp2[2] = 1 / temp2[3];
        } else if (setStat2 == 4) {
            if (setVal2 <= 0) {
                return returnCalc(-170, setValues, mode, setStat1, setVal1, setStat2,
                        setVal2, fluid, units);
            }
            temp2[2] = 1 / temp2[3];
        }
		
		/*Solve for Properties*/
        int stage = 0;
        // Only rows 0..39 are cleared, so the flag in setValues[41][2] and rows 40 and up keep
        // their values across calls.
        for (i = 0; i <= 39; i++) {
            setValues[i][0] = 0;
            setValues[i][1] = 0;
            setValues[i][2] = 0;
        }

        switch (d) {

            case 1: {
			/*temp2[0]=Pressure;
			temp2[1]=Temperature;
			setValues[3][0]=delta;
			setValues[0][0]=quality;*/
                double[] ret = DfPT(stage, setValues[3][0], setValues[0][0], temp2[0], temp2[1]);
                // Each solver returns its updated arguments in a double array in the same order
                // they were passed, with the stage in ret[0]. The indices here must follow that
                // order.
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[0][0] = ret[2];
                temp2[0] = ret[3];
                temp2[1] = ret[4];
                setValues[1][0] = temp2[0];        //Need to update the inputs
                setValues[2][0] = temp2[1];        //Need to update the inputs
                break;
            }

            case 2: {
			/*Density, Temperature */
                double[] ret = FDT(stage, setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[3][1], setValues[3][2], temp2[2], temp2[1]);
                stage = (int) ret[0];
                setValues[0][0] = ret[1];
                setValues[1][0] = ret[2];
                setValues[6][1] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                temp2[2] = ret[6];
                temp2[1] = ret[7];
                setValues[2][0] = temp2[1];
                setValues[3][0] = temp2[2];
                break;
            }
            case 3: {
			/*Density, Pressure*/
                double[] ret = TfDP(stage, setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], temp2[2], temp2[0]);
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[3][1] = ret[3];
                setValues[3][2] = ret[4];
                temp2[2] = ret[5];
                temp2[0] = ret[6];
                // When the solver reports stage 3, pressure and setValues[6][1] are replaced by
                // the saturation values at the solved temperature.
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                setValues[3][0] = temp2[2];

                break;
            }
            case 4: {
                double[] ret = DTfPX(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], 0.0, temp2[0], temp2[5], "PH");
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                b = ret[6];
                temp2[0] = ret[7];
                temp2[5] = ret[8];
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                break;
            }
            case 5: {
                double[] ret = TfDY(stage, setValues[2][0], setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[3][1], setValues[3][2], temp2[2], temp2[5], "H");
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[1][0] = ret[3];
                setValues[6][1] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                temp2[5] = ret[8];
                setValues[3][0] = temp2[2];
                break;
            }

            case 6: {
                double[] ret = DTfPX(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], 0.0, temp2[0], temp2[4], "PS");
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                b = ret[6];
                temp2[0] = ret[7];
                temp2[4] = ret[8];
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                break;
            }
            case 7: {
                double[] ret = DfST(stage, setValues[3][0], setValues[0][0], setValues[3][1],
                        setValues[3][2], setValues[1][0], setValues[6][1], temp2[4], temp2[1]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[3][1] = ret[3];
                setValues[3][2] = ret[4];
                setValues[1][0] = ret[5];
                setValues[6][1] = ret[6];
                temp2[4] = ret[7];
                temp2[1] = ret[8];
                setValues[2][0] = temp2[1];
                break;
            }
            case 8: {
                double[] ret = TfDY(stage, setValues[2][0], setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[3][1], setValues[3][2], temp2[2], temp2[4], "S");
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[1][0] = ret[3];
                setValues[6][1] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                temp2[4] = ret[8];
                setValues[3][0] = temp2[2];
                break;
            }

            case 9: {
                double[] ret = DTfHS(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], setValues[1][0], setValues[6][1],
                        temp2[5], temp2[4]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                setValues[1][0] = ret[6];
                setValues[6][1] = ret[7];
                temp2[5] = ret[8];
                temp2[4] = ret[9];
                break;
            }
            case 10: {
                double[] ret = DTfPX(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], 0.0, temp2[0], temp2[6], "PU");
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                b = ret[6];
                temp2[0] = ret[7];
                temp2[6] = ret[8];
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                break;
            }
            case 11: {
                double[] ret = TfDY(stage, setValues[2][0], setValues[0][0], setValues[1][0],
                        setValues[12][0], setValues[3][1], setValues[3][2], temp2[2], temp2[6], "U");
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[1][0] = ret[3];
                setValues[12][0] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                temp2[6] = ret[8];
                setValues[3][0] = temp2[2];
                break;
            }
            case 12: {
			/* Pressure, Quality */
                temp2[1] = TsatfP(temp2[0]);
                if (temp2[1] < 0) {
                    return (calcBreak(-121, setValues, mode, setStat1, setVal1, setStat2,
                            setVal2, fluid, units, d));
                }
                {
                    Object[] o = calc1135(stage, setValues, temp2, setStat1, setStat2);
                    stage = (Integer) o[0];
                    setValues = (double[][]) o[1];
                    temp2 = (double[]) o[2];
                    if (stage == -129) {
                        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2,
                                setVal2, fluid, units, d));
                    }
                }
                break;
            }
            case 13: {
			/* Temperature, Quality */
                if (((temp2[1] - 0.7999) * (temp2[1] - Tcrit)) > 0.0) {
                    return (calcBreak(-122, setValues, mode, setStat1, setVal1, setStat2,
                            setVal2, fluid, units, d));
                }
                {
                    Object[] o = calc1135(stage, setValues, temp2, setStat1, setStat2);
                    stage = (Integer) o[0];
                    setValues = (double[][]) o[1];
                    temp2 = (double[]) o[2];
                    if (stage == -129) {
                        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2,
                                setVal2, fluid, units, d));
                    }
                }
                break;
            }
            case 14: {
                String Xt = "X";
                b = 0.0;
                // When several of these inputs are set, S wins over H, H over U, and G is used
                // only when none of them is. Xt names the property that b holds.
                if ((setStat1 == 5) || (setStat2 == 5)) {
                    Xt = "S";
                    b = temp2[4];
                } else {
                    if ((setStat1 == 6) || (setStat2 == 6)) {
                        Xt = "H";
                        b = temp2[5];
                    } else {
                        if ((setStat1 == 7) || (setStat2 == 7)) {
                            Xt = "U";
                            b = temp2[6];
                        } else {
                            Xt = "G";
                            b = temp2[7];
                        }
                    }
                }

                double[] ret = SatfY(stage, setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[2][0], setValues[3][1], setValues[3][2], b, Xt);
                stage = (int) ret[0];
                setValues[0][0] = ret[1];
                setValues[1][0] = ret[2];
                setValues[6][1] = ret[3];
                setValues[2][0] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                b = ret[7];
                break;
            }

            case 15: {
			/* Density, Quality */
                double[] ret = SatfD(stage, setValues[0][0], setValues[1][0], setValues[6][1],
                        setValues[2][0], setValues[3][1], setValues[3][2], temp2[2]);
                stage = (int) ret[0];
                setValues[0][0] = ret[1];
                setValues[1][0] = ret[2];
                setValues[6][1] = ret[3];
                setValues[2][0] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                setValues[3][0] = temp2[2];
                // Any successful result from SatfD is reported as stage 2.
                if (stage > 0) {
                    stage = 2;
                }
                break;
            }

            case 16: {
			/*Pressure*/
                setValues[2][0] = TMfP(temp2[0]);

                // A result of zero or below from TMfP gives -131.
                if (setValues[2][0] <= 0) {
                    stage = -131;
                    break;
                }
			/*Pressure, Temperature*/
			/*Set quality to -1 after the call*/

                double[] ret = DfPT(stage, setValues[3][0], b, temp2[0], setValues[2][0]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                b = ret[2];
                temp2[0] = ret[3];
                setValues[2][0] = ret[4];
                // -1 here, and -2 in cases 23, 24 and 26, fill the quality slot with values
                // outside 0..1, which a real quality never has.
                setValues[0][0] = -1;
                break;
            }

            case 17: {
                // Temperatures outside 0.8..14.05 give -132 before PMfT is called.
                if (((temp2[1] - 0.8) * (temp2[1] - 14.05)) > 0.0) {
                    stage = -132;
                    break;
                }
                temp2[0] = PMfT(temp2[1]);

			/*Pressure, Temperature*/
			/*Set quality to -1 after the call*/
                double[] ret = DfPT(stage, setValues[3][0], b, temp2[0], temp2[1]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                b = ret[2];
                temp2[0] = ret[3];
                temp2[1] = ret[4];
                setValues[1][0] = temp2[0];        //Need to update the inputs
                setValues[2][0] = temp2[1];        //Need to update the inputs
                setValues[0][0] = -1;
                break;
            }

            case 18: {

			/*Pressure, G*/
			/*Set quality to -1 after the call*/

                double[] ret = DTfPG(stage, setValues[3][0], setValues[2][0], temp2[0], temp2[7]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                temp2[0] = ret[3];
                temp2[7] = ret[4];
                setValues[0][0] = -1;
                break;
            }

            case 19: {
			/*Temperature, G*/
			/*Set quality to -1 after the call*/

                double[] ret = DfTG(stage, setValues[3][0], temp2[1], temp2[7]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                temp2[1] = ret[2];
                temp2[7] = ret[3];
                setValues[2][0] = temp2[1];
                setValues[0][0] = -1;
                break;
            }

            case 20: {
			/*Delta, Temperature*/

                if (Math.abs(temp2[9]) >= 0.5) {
                    stage = -144;
                    break;
                }

                // Density must lie in 145.56..179.83, otherwise -143.
                if ((temp2[2] > 179.83) || (temp2[2] < 145.56)) {
                    stage = -143;
                    break;
                }

                setValues[1][0] = PressA(temp2[2], temp2[9]);
                setValues[2][0] = TLam + temp2[9];
                setValues[3][0] = temp2[2];
                setValues[0][0] = -1;
                stage = 1;

                /* Check for two-phase */
                a = 0;
                b = 0;
                double[] ret = PsatfT(a, b, setValues[2][0]);
                a = ret[0];
                b = ret[1];
                setValues[2][0] = ret[2];
                // A pressure below the saturation pressure a at this temperature gives -145.
                if (setValues[1][0] < a) {
                    stage = -145;
                }
                break;

            }

            case 21: {
			/*Pressure, Temperature Difference*/
                if (temp2[9] >= 1.0 / 2) {
                    stage = -144;
                    break;
                }

                // Pressure must lie in 0..3013400, otherwise -141.
                if ((temp2[0] < 0) || (temp2[0] > 3013400)) {
                    stage = -141;
                    break;
                }
                c = 1;

			/*Note, a reference temperature is used*/
                setValues[2][0] = TLfP(temp2[0]) + temp2[9];

                double[] ret = Df2PT(c, setValues[3][0], temp2[0], setValues[2][0]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                temp2[0] = ret[2];
                setValues[2][0] = ret[3];
                setValues[1][0] = temp2[0];        //Need to update the inputs
                setValues[0][0] = -1;
                break;
            }

            case 22: {
			/* Pressure */
                if ((temp2[0] < PLamL - 2.0) || (temp2[0] > 3.01370134e6)) {
                    stage = -141;
                    break;
                }

                setValues[1][0] = temp2[0];
                setValues[2][0] = TLfP(temp2[0]);
                setValues[3][0] = DLfT(setValues[2][0]);
                setValues[0][0] = -2.0;
                stage = 1;
                break;

            }

            case 23: {
			/*Temperature*/
                if (temp2[1] > TLamL + 1.0e-4) {
                    stage = -142;
                    break;
                }

                if (temp2[1] < 1.7663000000000002) {
                    stage = -142;
                    break;
                }

                setValues[1][0] = PLfT(temp2[1]);
                setValues[2][0] = temp2[1];
                setValues[3][0] = DLfT(temp2[1]);
                setValues[0][0] = -2.0;
                stage = 1;
                break;
            }

            case 24: {
			/*Density*/
                if ((temp2[2] < DLamLf - .1) || temp2[2] > 179.93) {
                    stage = -143;
                    break;
                }

                setValues[2][0] = TLfD(temp2[2]);
                setValues[1][0] = PLfT(setValues[2][0]);
                setValues[3][0] = temp2[2];
                setValues[0][0] = -2.0;
                stage = 1;
                break;
            }

            case 25: {
			/* clear saturation */

                setValues[1][0] = PLamL;
                setValues[2][0] = TLamL;
			/*Set quality to zero*/
                setValues[0][0] = 0.0;
                stage = 2;
			/* fill in known values */
                setValues[3][1] = DLamLf;
                setValues[3][2] = 1.192378;
                setValues[12][0] = 12407.9;
                break;
            }

            case 26: {
			/* clear saturation */
                setValues[1][0] = 3.0134e6;
                setValues[2][0] = 1.7673;
			/* fill in known density */
                setValues[3][0] = 179.83;
                setValues[0][0] = -2.0;
                stage = 1;
                break;
            }

            case 27: {
			/*Radial Temperature Difference*/

                temp2[1] = temp2[9] + TLamL;

                if (((temp2[1] - 0.7999) * (temp2[1] - Tcrit)) > 0.0) {
                    return (calcBreak(-122, setValues, mode, setStat1, setVal1, setStat2,
                            setVal2, fluid, units, d));
                }
                {
                    Object[] o = calc1135(stage, setValues, temp2, setStat1, setStat2);
                    stage = (Integer) o[0];
                    setValues = (double[][]) o[1];
                    temp2 = (double[]) o[2];
                    if (stage == -129) {
                        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2,
                                setVal2, fluid, units, d));
                    }
                }
                break;
            }
        }

        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2, setVal2,
                fluid, units, d));
    }


    /**
     * Takes the temperature in temp2[1] and an optional quality in temp2[8], and fills pressure,
     * liquid and vapor density, mixture density and quality in place. o[0] is 2 when no quality
     * was given, 3 when status 9 supplied one, and -129 when that quality is outside 0..1.
     */
    public Object[] calc1135(int stage, double[][] setValues, double[] temp2,
                             int setStat1, int setStat2) {
        double[] ret = null;
        int c;
		
		/*Set the temperature first to fix problems with saturation*/
        setValues[2][0] = temp2[1];
        /*Now get actual pressure, liquid and vapor density*/
        ret = PsatfT(setValues[1][0], setValues[6][1], temp2[1]);
        setValues[1][0] = ret[0];
        setValues[6][1] = ret[1];
        temp2[1] = ret[2];

        Object[] o = new Object[3];
        o[1] = setValues;
        o[2] = temp2;

        /*       Fill in vapor and liquid density*/
        setValues[3][1] = D2LfPT(setValues[1][0], temp2[1]);
        setValues[3][2] = D2VfPT(setValues[1][0], temp2[1]);

        c = 2;

        if ((setStat1 == 9) || (setStat2 == 9)) {

            // On -129 the pressure, temperature and phase densities above have already been
            // written into the caller's arrays.
            if ((temp2[8] < 0) || (temp2[8] > 1)) {
                o[0] = new Integer(-129);
                return (o);
            }
            c = 3;
        } else {    //Insure that delta and quality are consistent...
            // Without a given quality the point is taken as x = 0, so the density below equals the
            // liquid density.
            temp2[8] = 0.0;
        }

        // Mixture density is 1 / ((1-x)/liquid + x/vapor). For example, x = 0.5 with liquid 125
        // and vapor 25 gives 1/(0.004 + 0.02) = 41.67, and x = 0 gives the liquid density.
        setValues[3][0] = 1.0 / ((1.0 - temp2[8]) / setValues[3][1] + temp2[8] / setValues[3][2]);
        setValues[0][0] = temp2[8];

        o[0] = new Integer(c);
        return (o);
    }


    /**
     * Fills alpha in place. Row index selects the property, and columns 0, 1 and 2 are the single
     * or blended state and the two sides. alpha needs at least 42 rows of 3 columns, and row 40
     * column 0 is read as Lamda.
     */
    public Object[] calcBreak(int status, double[][] alpha, int ICB, int ICB2, double Edge2, int ICB3, double Edge3, int ICB4, int ICB5, int jter) {
        // Range checks run only on a positive status. The density checks apply only while jter is
        // 11 or less. The first failing check sets the code.
        if(status >= 1) {
            if(alpha[2][0] < 0.7999D) {
                status = -161;
            } else if(alpha[2][0] > 1500.1D) {
                status = -162;
            } else if(jter <= 11) {
                if(alpha[3][0] > this.DenMax(alpha[2][0])) {
                    status = -163;
                } else if(this.Max(alpha[3][0], alpha[3][1]) <= 0.0D) {
                    status = -164;
                }
            }
        }

        // A status of 0 becomes -300. Every non-positive status returns at once with alpha as it
        // was.
        if(status == 0) {
            status = -300;
        }

        int ijk;
        if(status <= 0) {
            return this.returnCalc(status, alpha, ICB, ICB2, Edge2, ICB3, Edge3, ICB4, ICB5);
        } else {
            if(status == 1) {
                // From jter 20 on, row 1 keeps its incoming value instead of being recomputed.
                if(jter < 20) {
                    alpha[1][0] = this.Press(alpha[3][0], alpha[2][0]);
                }
            } else {
                // Both sides start from the column-0 values of rows 1, 2 and 6. Row 0 of columns 1
                // and 2 becomes the 0 and 1 ends of the EdgeR weight.
                alpha[1][1] = alpha[1][0];
                alpha[1][2] = alpha[1][0];
                alpha[2][1] = alpha[2][0];
                alpha[2][2] = alpha[2][0];
                alpha[6][0] = alpha[6][1];
                alpha[6][2] = alpha[6][1];
                alpha[0][1] = 0.0D;
                alpha[0][2] = 1.0D;
            }

            // This is tested before status 2 is narrowed to 4 or 5, so only an incoming 2 skips
            // it. Statuses 3, 4 and 5 passed in still fill column 0.
            if(status != 2) {
                alpha[4][0] = 1.0D / alpha[3][0];
                // Row 5 is row 1 over HeGasConst*T*density, with row 1 coming from Press for
                // status 1.
                alpha[5][0] = alpha[1][0] / (HeliumLib.HeGasConst * alpha[2][0] * alpha[3][0]);
            }

            double[] ResVar = new double[13];
            double[] DiffVar = new double[13];
            if(status >= 2) {
                alpha[5][1] = alpha[1][1] / (HeliumLib.HeGasConst * alpha[2][1] * alpha[3][1]);
                alpha[5][2] = alpha[1][2] / (HeliumLib.HeGasConst * alpha[2][2] * alpha[3][2]);
                alpha[4][1] = 1.0D / alpha[3][1];
                alpha[4][2] = 1.0D / alpha[3][2];
                // Row 7 is row 6 times T times the change in reciprocal density between the two
                // columns. All three columns get the same value.
                alpha[7][1] = alpha[6][1] * alpha[2][0] * (alpha[4][2] - alpha[4][1]);
                alpha[7][2] = alpha[7][1];
                alpha[7][0] = alpha[7][1];
            }

            double EdgeR = alpha[0][0];
            double EdgeL = 1.0D - EdgeR;
            // Status 2 narrows to one column from here on: 4 computes only column 1 and 5 only
            // column 2. Code 13 in ICB2 or ICB3 wins over 14, so ICB2=14 with ICB3=13 gives 4.
            if(status == 2) {
                if(ICB2 != 13 && ICB3 != 13) {
                    if(ICB2 == 14 || ICB3 == 14) {
                        status = 5;
                    }
                } else {
                    status = 4;
                }
            }

            // each decimal digit of ICB switches one group of properties on
            int i1L = ICB / 10000;
            int i2L = ICB % 10000 / 1000;
            int i3L = ICB % 1000 / 100;
            int i4L = ICB % 100 / 10;
            int i5L = ICB % 10;
            // Section 5 reads rows 8 and 14 to 24, so it forces SHAUG and Deriv on. For example,
            // ICB=1 runs groups 1, 2 and 5. ICB=10110 runs groups 1, 3 and 4.
            if(i5L >= 1) {
                i1L = 1;
                i2L = 1;
            }

            if(i1L > 0) {
                if(status >= 2) {
                    double[] scratch;
                    if(status != 5) {
                        scratch = this.SHAUG(alpha[1][1], alpha[2][1], alpha[3][1], alpha[4][1], alpha[5][1], alpha[6][1], alpha[7][1], alpha[8][1], alpha[9][1], alpha[10][1], alpha[11][1], alpha[12][1]);
                        alpha[1][1] = scratch[0];
                        alpha[2][1] = scratch[1];
                        alpha[3][1] = scratch[2];
                        alpha[4][1] = scratch[3];
                        alpha[5][1] = scratch[4];
                        alpha[6][1] = scratch[5];
                        alpha[7][1] = scratch[6];
                        alpha[8][1] = scratch[7];
                        alpha[9][1] = scratch[8];
                        alpha[10][1] = scratch[9];
                        alpha[11][1] = scratch[10];
                        alpha[12][1] = scratch[11];
                    }

                    if(status != 4) {
                        scratch = this.SHAUG(alpha[1][2], alpha[2][2], alpha[3][2], alpha[4][2], alpha[5][2], alpha[6][2], alpha[7][2], alpha[8][2], alpha[9][2], alpha[10][2], alpha[11][2], alpha[12][2]);
                        alpha[1][2] = scratch[0];
                        alpha[2][2] = scratch[1];
                        alpha[3][2] = scratch[2];
                        alpha[4][2] = scratch[3];
                        alpha[5][2] = scratch[4];
                        alpha[6][2] = scratch[5];
                        alpha[7][2] = scratch[6];
                        alpha[8][2] = scratch[7];
                        alpha[9][2] = scratch[8];
                        alpha[10][2] = scratch[9];
                        alpha[11][2] = scratch[10];
                        alpha[12][2] = scratch[11];
                    }

                    if(status <= 3) {
                        // With i1L set and status 2 or 3, this difference of row 9 overwrites the
                        // row-7 value set above. For statuses 4 and 5 the earlier product is kept.
                        alpha[7][0] = alpha[9][2] - alpha[9][1];
                        alpha[7][2] = alpha[7][0];
                    }

                    // Column 0 is the EdgeR-weighted blend of the two sides. With EdgeR=0.25,
                    // col2=100 and col1=20: 0.25*100 + 0.75*20 = 40.
                    alpha[8][0] = EdgeR * alpha[8][2] + EdgeL * alpha[8][1];
                    alpha[9][0] = EdgeR * alpha[9][2] + EdgeL * alpha[9][1];
                    alpha[10][0] = EdgeR * alpha[10][2] + EdgeL * alpha[10][1];
                    alpha[11][0] = EdgeR * alpha[11][2] + EdgeL * alpha[11][1];
                    alpha[12][0] = EdgeR * alpha[12][2] + EdgeL * alpha[12][1];
                } else {
                    double[] scratch = this.SHAUG(alpha[1][0], alpha[2][0], alpha[3][0], alpha[4][0], alpha[5][0], alpha[6][0], alpha[7][0], alpha[8][0], alpha[9][0], alpha[10][0], alpha[11][0], alpha[12][0]);
                    alpha[1][0] = scratch[0];
                    alpha[2][0] = scratch[1];
                    alpha[3][0] = scratch[2];
                    alpha[4][0] = scratch[3];
                    alpha[5][0] = scratch[4];
                    alpha[6][0] = scratch[5];
                    alpha[7][0] = scratch[6];
                    alpha[8][0] = scratch[7];
                    alpha[9][0] = scratch[8];
                    alpha[10][0] = scratch[9];
                    alpha[11][0] = scratch[10];
                    alpha[12][0] = scratch[11];
                }
            }

            if(i2L > 0) {
                if(status >= 2) {
                    double[] scratch;
                    if(status != 5) {
                        scratch = this.Deriv(alpha[14][1], alpha[15][1], alpha[16][1], alpha[17][1], alpha[18][1], alpha[19][1], alpha[20][1], alpha[21][1], alpha[22][1], alpha[23][1], alpha[24][1], alpha[3][1], alpha[2][1]);
                        alpha[14][1] = scratch[0];
                        alpha[15][1] = scratch[1];
                        alpha[16][1] = scratch[2];
                        alpha[17][1] = scratch[3];
                        alpha[18][1] = scratch[4];
                        alpha[19][1] = scratch[5];
                        alpha[20][1] = scratch[6];
                        alpha[21][1] = scratch[7];
                        alpha[22][1] = scratch[8];
                        alpha[23][1] = scratch[9];
                        alpha[24][1] = scratch[10];
                        alpha[3][1] = scratch[11];
                        alpha[2][1] = scratch[12];
                    }

                    if(status != 4) {
                        scratch = this.Deriv(alpha[14][2], alpha[15][2], alpha[16][2], alpha[17][2], alpha[18][2], alpha[19][2], alpha[20][2], alpha[21][2], alpha[22][2], alpha[23][2], alpha[24][2], alpha[3][2], alpha[2][2]);
                        alpha[14][2] = scratch[0];
                        alpha[15][2] = scratch[1];
                        alpha[16][2] = scratch[2];
                        alpha[17][2] = scratch[3];
                        alpha[18][2] = scratch[4];
                        alpha[19][2] = scratch[5];
                        alpha[20][2] = scratch[6];
                        alpha[21][2] = scratch[7];
                        alpha[22][2] = scratch[8];
                        alpha[23][2] = scratch[9];
                        alpha[24][2] = scratch[10];
                        alpha[3][2] = scratch[11];
                        alpha[2][2] = scratch[12];
                    }
                } else {
                    double[] scratch = this.Deriv(alpha[14][0], alpha[15][0], alpha[16][0], alpha[17][0], alpha[18][0], alpha[19][0], alpha[20][0], alpha[21][0], alpha[22][0], alpha[23][0], alpha[24][0], alpha[3][0], alpha[2][0]);
                    alpha[14][0] = scratch[0];
                    alpha[15][0] = scratch[1];
                    alpha[16][0] = scratch[2];
                    alpha[17][0] = scratch[3];
                    alpha[18][0] = scratch[4];
                    alpha[19][0] = scratch[5];
                    alpha[20][0] = scratch[6];
                    alpha[21][0] = scratch[7];
                    alpha[22][0] = scratch[8];
                    alpha[23][0] = scratch[9];
                    alpha[24][0] = scratch[10];
                    alpha[3][0] = scratch[11];
                    alpha[2][0] = scratch[12];
                }
            }

            if(i3L > 0) {
                if(status >= 2) {
                    // Columns 1 and 2 share the copied temperature, so the value computed for
                    // column 1 is reused for column 2.
                    alpha[29][1] = this.STen(alpha[2][1]);
                    alpha[29][2] = alpha[29][1];
                    if(status != 5) {
                        alpha[25][1] = this.Viscos(alpha[3][1], alpha[2][1]);
                        alpha[26][1] = this.TCon(alpha[3][1], alpha[2][1]);
                        // Each ratio is skipped when its divisor is not positive, so the row keeps
                        // whatever the caller passed. Row 14 is only fresh when i2L was on.
                        if(alpha[26][1] > 0.0D) {
                            alpha[27][1] = alpha[25][1] * alpha[14][1] / alpha[26][1];
                        }

                        if(alpha[14][1] > 0.0D) {
                            alpha[28][1] = alpha[26][1] / (alpha[3][1] * alpha[14][1]);
                        }
                    }

                    if(status != 4) {
                        alpha[25][2] = this.Viscos(alpha[3][2], alpha[2][2]);
                        alpha[26][2] = this.TCon(alpha[3][2], alpha[2][2]);
                        if(alpha[26][2] > 0.0D) {
                            alpha[27][2] = alpha[25][2] * alpha[14][2] / alpha[26][2];
                        }

                        if(alpha[14][2] > 0.0D) {
                            alpha[28][2] = alpha[26][2] / (alpha[3][2] * alpha[14][2]);
                        }
                    }
                } else if(alpha[1][0] < 1.01E8D) {
                    alpha[25][0] = this.Viscos(alpha[3][0], alpha[2][0]);
                    alpha[26][0] = this.TCon(alpha[3][0], alpha[2][0]);
                    if(alpha[26][0] > 0.0D) {
                        alpha[27][0] = alpha[25][0] * alpha[14][0] / alpha[26][0];
                    }

                    if(alpha[14][0] > 0.0D) {
                        alpha[28][0] = alpha[26][0] / (alpha[3][0] * alpha[14][0]);
                    }
                }
            }

            if(i4L > 0) {
                double Lamda = alpha[40][0];
                // i4L columns by status: column 0 for 1 or 3, column 1 for 2 through 4, column 2
                // for 2, 3 or 5. The products are zero or negative only for those values.
                if((status - 1) * (status - 3) == 0) {
                    alpha[30][0] = this.DielHe(alpha[3][0]);
                    alpha[31][0] = this.Refr(alpha[3][0], Lamda);
                }

                if((status - 2) * (status - 4) <= 0) {
                    alpha[30][1] = this.DielHe(alpha[3][1]);
                    alpha[31][1] = this.Refr(alpha[3][1], Lamda);
                }

                if((status - 2) * (status - 3) * (status - 5) == 0) {
                    alpha[30][2] = this.DielHe(alpha[3][2]);
                    alpha[31][2] = this.Refr(alpha[3][2], Lamda);
                }
            }

            double A = 0.0D;
            double B = 0.0D;
            if(i5L > 0 && status < 5) {
                // min(1, status-1) sends status 1 to column 0 and statuses 2 to 4 to column 1.
                // Column 2 never gets the section-5 treatment.
                ijk = (int)this.Min(1.0D, (double)(status - 1));
                double[] ResVar2 = new double[3];
                double[] scratch = this.AMLap(A, B, alpha[3][ijk]);
                A = scratch[0];
                B = scratch[1];
                alpha[3][ijk] = scratch[2];
                // B comes from AMLap and may also change the density row. Section 5 applies only
                // when the temperature is below B.
                if(alpha[2][ijk] < B) {
                    alpha[39][ijk] = this.TLam;
                    // Differences within 1e-6 of zero snap to exactly 0, so the test below treats
                    // near-equal as not below.
                    alpha[33][ijk] = alpha[2][ijk] - this.TLam;
                    if(Math.abs(alpha[33][ijk]) < 1.0E-6D) {
                        alpha[33][ijk] = 0.0D;
                    }

                    alpha[32][ijk] = alpha[2][ijk] - this.TLfP(alpha[1][ijk]);
                    if(Math.abs(alpha[32][ijk]) < 1.0E-6D) {
                        alpha[32][ijk] = 0.0D;
                    }

                    // Only a difference below -1e-6 marks row 0 with -2 and hands the state to
                    // SuperF. SuperF rewrites density, temperature and rows 14 to 24.
                    if(alpha[33][ijk] <= -1.0E-6D) {
                        alpha[0][ijk] = -2.0D;
                        double[] scratch2 = new double[21];
                        double[] scratch3 = this.SuperF(alpha[34][ijk], alpha[35][ijk], alpha[36][ijk], alpha[37][ijk], alpha[38][ijk], alpha[1][ijk], alpha[3][ijk], alpha[2][ijk], alpha[33][ijk], alpha[8][ijk], alpha[14][ijk], alpha[15][ijk], alpha[16][ijk], alpha[17][ijk], alpha[18][ijk], alpha[19][ijk], alpha[20][ijk], alpha[21][ijk], alpha[22][ijk], alpha[23][ijk], alpha[24][ijk]);
                        alpha[34][ijk] = scratch3[0];
                        alpha[35][ijk] = scratch3[1];
                        alpha[36][ijk] = scratch3[2];
                        alpha[37][ijk] = scratch3[3];
                        alpha[38][ijk] = scratch3[4];
                        alpha[1][ijk] = scratch3[5];
                        alpha[3][ijk] = scratch3[6];
                        alpha[2][ijk] = scratch3[7];
                        alpha[33][ijk] = scratch3[8];
                        alpha[8][ijk] = scratch3[9];
                        alpha[14][ijk] = scratch3[10];
                        alpha[15][ijk] = scratch3[11];
                        alpha[16][ijk] = scratch3[12];
                        alpha[17][ijk] = scratch3[13];
                        alpha[18][ijk] = scratch3[14];
                        alpha[19][ijk] = scratch3[15];
                        alpha[20][ijk] = scratch3[16];
                        alpha[21][ijk] = scratch3[17];
                        alpha[22][ijk] = scratch3[18];
                        alpha[23][ijk] = scratch3[19];
                        alpha[24][ijk] = scratch3[20];
                    }
                }
            }

            // Unit conversion runs only after every property is computed, so all the math above
            // works in the base units. Rows 39 to 41 are never converted.
            if(this.Kunits[40] > 1.0D) {
                for(ijk = 1; ijk <= 38; ++ijk) {
                    // Kunits holds 1-based indices into ConvF. Every Kunits entry from 1 to 38
                    // must be at least 1, or the index goes negative and throws.
                    double convFLL = this.ConvF[(int)this.Kunits[ijk] - 1];
                    alpha[ijk][0] /= convFLL;
                    alpha[ijk][1] /= convFLL;
                    alpha[ijk][2] /= convFLL;
                }
            }

            // Prop gets rows 1 to 41 after conversion, so it keeps the converted values. Row 0 is
            // left out.
            for(ijk = 1; ijk <= 41; ++ijk) {
                this.Prop[ijk][0] = alpha[ijk][0];
                this.Prop[ijk][1] = alpha[ijk][1];
                this.Prop[ijk][2] = alpha[ijk][2];
            }

            return this.returnCalc(status, alpha, ICB, ICB2, Edge2, ICB3, Edge3, ICB4, ICB5);
        }
    }


    /**
     * Packs the status or error code, the same alpha array (not a copy), and the pass-through
     * control values into a 9-slot array in that order.
     */
    public Object[] returnCalc(int jter, double[][] alpha, int il, int ictest2, double edge2, int ictest3, double edge3, int ictest4, int ictest5) {
        Object[] ReturnResults = new Object[9];
        ReturnResults[0] = new Integer(jter);
        ReturnResults[1] = alpha;
        ReturnResults[2] = new Integer(il);
        ReturnResults[3] = new Integer(ictest2);
        ReturnResults[4] = new Double(edge2);
        ReturnResults[5] = new Integer(ictest3);
        ReturnResults[6] = new Double(edge3);
        ReturnResults[7] = new Integer(ictest4);
        ReturnResults[8] = new Integer(ictest5);
        return ReturnResults;
    }


    /**
     * Lookup with 1-based arguments from 1 to 15. Anything outside that range gives 0. The table
     * is symmetric, so JM(1,3) and JM(3,1) both give 3.
     */
    public int JM(int jm_var1, int jm_var2) {
        int[][] JMMatrix = new int[15][15];
        if(jm_var1 < 1 | jm_var1 > 15 | jm_var2 < 1 | jm_var2 > 15) {
            return 0;
        } else {
            // Arguments 3 and 4 map identically. Argument 12 always yields 0, and a zero entry
            // means no pairing. The table is rebuilt on every call.
            JMMatrix[0][0] = 0;
            JMMatrix[1][0] = 1;
            JMMatrix[2][0] = 3;
            JMMatrix[3][0] = 3;
            JMMatrix[4][0] = 6;
            JMMatrix[5][0] = 4;
            JMMatrix[6][0] = 10;
            JMMatrix[7][0] = 18;
            JMMatrix[8][0] = 12;
            JMMatrix[9][0] = 21;
            JMMatrix[10][0] = 16;
            JMMatrix[11][0] = 0;
            JMMatrix[12][0] = 12;
            JMMatrix[13][0] = 12;
            JMMatrix[14][0] = 22;
            JMMatrix[0][1] = 1;
            JMMatrix[1][1] = 0;
            JMMatrix[2][1] = 2;
            JMMatrix[3][1] = 2;
            JMMatrix[4][1] = 7;
            JMMatrix[5][1] = 0;
            JMMatrix[6][1] = 0;
            JMMatrix[7][1] = 19;
            JMMatrix[8][1] = 13;
            JMMatrix[9][1] = 0;
            JMMatrix[10][1] = 17;
            JMMatrix[11][1] = 0;
            JMMatrix[12][1] = 13;
            JMMatrix[13][1] = 13;
            JMMatrix[14][1] = 23;
            JMMatrix[0][2] = 3;
            JMMatrix[1][2] = 2;
            JMMatrix[2][2] = 0;
            JMMatrix[3][2] = 0;
            JMMatrix[4][2] = 8;
            JMMatrix[5][2] = 5;
            JMMatrix[6][2] = 11;
            JMMatrix[7][2] = 0;
            JMMatrix[8][2] = 0;
            JMMatrix[9][2] = 20;
            JMMatrix[10][2] = 0;
            JMMatrix[11][2] = 0;
            JMMatrix[12][2] = 15;
            JMMatrix[13][2] = 15;
            JMMatrix[14][2] = 24;
            JMMatrix[0][3] = 3;
            JMMatrix[1][3] = 2;
            JMMatrix[2][3] = 0;
            JMMatrix[3][3] = 0;
            JMMatrix[4][3] = 8;
            JMMatrix[5][3] = 5;
            JMMatrix[6][3] = 11;
            JMMatrix[7][3] = 0;
            JMMatrix[8][3] = 0;
            JMMatrix[9][3] = 20;
            JMMatrix[10][3] = 0;
            JMMatrix[11][3] = 0;
            JMMatrix[12][3] = 15;
            JMMatrix[13][3] = 15;
            JMMatrix[14][3] = 24;
            JMMatrix[0][4] = 6;
            JMMatrix[1][4] = 7;
            JMMatrix[2][4] = 8;
            JMMatrix[3][4] = 8;
            JMMatrix[4][4] = 0;
            JMMatrix[5][4] = 9;
            JMMatrix[6][4] = 0;
            JMMatrix[7][4] = 0;
            JMMatrix[8][4] = 0;
            JMMatrix[9][4] = 0;
            JMMatrix[10][4] = 0;
            JMMatrix[11][4] = 0;
            JMMatrix[12][4] = 14;
            JMMatrix[13][4] = 14;
            JMMatrix[14][4] = 0;
            JMMatrix[0][5] = 4;
            JMMatrix[1][5] = 0;
            JMMatrix[2][5] = 5;
            JMMatrix[3][5] = 5;
            JMMatrix[4][5] = 9;
            JMMatrix[5][5] = 0;
            JMMatrix[6][5] = 0;
            JMMatrix[7][5] = 0;
            JMMatrix[8][5] = 0;
            JMMatrix[9][5] = 0;
            JMMatrix[10][5] = 0;
            JMMatrix[11][5] = 0;
            JMMatrix[12][5] = 14;
            JMMatrix[13][5] = 14;
            JMMatrix[14][5] = 0;
            JMMatrix[0][6] = 10;
            JMMatrix[1][6] = 0;
            JMMatrix[2][6] = 11;
            JMMatrix[3][6] = 11;
            JMMatrix[4][6] = 0;
            JMMatrix[5][6] = 0;
            JMMatrix[6][6] = 0;
            JMMatrix[7][6] = 0;
            JMMatrix[8][6] = 0;
            JMMatrix[9][6] = 0;
            JMMatrix[10][6] = 0;
            JMMatrix[11][6] = 0;
            JMMatrix[12][6] = 14;
            JMMatrix[13][6] = 14;
            JMMatrix[14][6] = 0;
            JMMatrix[0][7] = 18;
            JMMatrix[1][7] = 19;
            JMMatrix[2][7] = 0;
            JMMatrix[3][7] = 0;
            JMMatrix[4][7] = 0;
            JMMatrix[5][7] = 0;
            JMMatrix[6][7] = 0;
            JMMatrix[7][7] = 0;
            JMMatrix[8][7] = 0;
            JMMatrix[9][7] = 0;
            JMMatrix[10][7] = 0;
            JMMatrix[11][7] = 0;
            JMMatrix[12][7] = 14;
            JMMatrix[13][7] = 14;
            JMMatrix[14][7] = 0;
            JMMatrix[0][8] = 12;
            JMMatrix[1][8] = 13;
            JMMatrix[2][8] = 0;
            JMMatrix[3][8] = 0;
            JMMatrix[4][8] = 0;
            JMMatrix[5][8] = 0;
            JMMatrix[6][8] = 0;
            JMMatrix[7][8] = 0;
            JMMatrix[8][8] = 0;
            JMMatrix[9][8] = 0;
            JMMatrix[10][8] = 0;
            JMMatrix[11][8] = 0;
            JMMatrix[12][8] = 0;
            JMMatrix[13][8] = 0;
            JMMatrix[14][8] = 0;
            JMMatrix[0][9] = 21;
            JMMatrix[1][9] = 0;
            JMMatrix[2][9] = 20;
            JMMatrix[3][9] = 20;
            JMMatrix[4][9] = 0;
            JMMatrix[5][9] = 0;
            JMMatrix[6][9] = 0;
            JMMatrix[7][9] = 0;
            JMMatrix[8][9] = 0;
            JMMatrix[9][9] = 0;
            JMMatrix[10][9] = 0;
            JMMatrix[11][9] = 0;
            JMMatrix[12][9] = 27;
            JMMatrix[13][9] = 0;
            JMMatrix[14][9] = 0;
            JMMatrix[0][10] = 16;
            JMMatrix[1][10] = 17;
            JMMatrix[2][10] = 0;
            JMMatrix[3][10] = 0;
            JMMatrix[4][10] = 0;
            JMMatrix[5][10] = 0;
            JMMatrix[6][10] = 0;
            JMMatrix[7][10] = 0;
            JMMatrix[8][10] = 0;
            JMMatrix[9][10] = 0;
            JMMatrix[10][10] = 0;
            JMMatrix[11][10] = 0;
            JMMatrix[12][10] = 0;
            JMMatrix[13][10] = 0;
            JMMatrix[14][10] = 26;
            JMMatrix[0][11] = 0;
            JMMatrix[1][11] = 0;
            JMMatrix[2][11] = 0;
            JMMatrix[3][11] = 0;
            JMMatrix[4][11] = 0;
            JMMatrix[5][11] = 0;
            JMMatrix[6][11] = 0;
            JMMatrix[7][11] = 0;
            JMMatrix[8][11] = 0;
            JMMatrix[9][11] = 0;
            JMMatrix[10][11] = 0;
            JMMatrix[11][11] = 0;
            JMMatrix[12][11] = 0;
            JMMatrix[13][11] = 0;
            JMMatrix[14][11] = 0;
            JMMatrix[0][12] = 12;
            JMMatrix[1][12] = 13;
            JMMatrix[2][12] = 15;
            JMMatrix[3][12] = 15;
            JMMatrix[4][12] = 14;
            JMMatrix[5][12] = 14;
            JMMatrix[6][12] = 14;
            JMMatrix[7][12] = 14;
            JMMatrix[8][12] = 0;
            JMMatrix[9][12] = 27;
            JMMatrix[10][12] = 0;
            JMMatrix[11][12] = 0;
            JMMatrix[12][12] = 0;
            JMMatrix[13][12] = 0;
            JMMatrix[14][12] = 25;
            JMMatrix[0][13] = 12;
            JMMatrix[1][13] = 13;
            JMMatrix[2][13] = 15;
            JMMatrix[3][13] = 15;
            JMMatrix[4][13] = 14;
            JMMatrix[5][13] = 14;
            JMMatrix[6][13] = 14;
            JMMatrix[7][13] = 14;
            JMMatrix[8][13] = 0;
            JMMatrix[9][13] = 0;
            JMMatrix[10][13] = 0;
            JMMatrix[11][13] = 0;
            JMMatrix[12][13] = 0;
            JMMatrix[13][13] = 0;
            JMMatrix[14][13] = 0;
            JMMatrix[0][14] = 22;
            JMMatrix[1][14] = 23;
            JMMatrix[2][14] = 24;
            JMMatrix[3][14] = 24;
            JMMatrix[4][14] = 0;
            JMMatrix[5][14] = 0;
            JMMatrix[6][14] = 0;
            JMMatrix[7][14] = 0;
            JMMatrix[8][14] = 0;
            JMMatrix[9][14] = 0;
            JMMatrix[10][14] = 26;
            JMMatrix[11][14] = 0;
            JMMatrix[12][14] = 25;
            JMMatrix[13][14] = 0;
            JMMatrix[14][14] = 0;
            return JMMatrix[jm_var1 - 1][jm_var2 - 1];
        }
    }


    public double Roun01(double lx) {
        // Snaps near the ends of 0..1. For example, 2e-5 gives 0 and 0.99995 gives 1. Negative
        // input also gives 0.
        return lx < 3.0E-5D?0.0D:(lx > 0.9999D?1.0D:lx);
    }


    public void Prcis(int iprec) {
        double[] TestMSet = new double[]{0.0D, 0.03D, 0.01D, 0.003D, 0.001D, 3.0E-4D, 1.0E-4D, 3.0E-5D, 1.0E-5D, 3.0E-6D, 1.0E-6D, 3.0E-7D, 1.0E-7D, 3.0E-8D, 1.0E-8D, 3.0E-9D};
        double[] TestMlev = new double[]{20.0D, 0.5D, 0.002D};
        // Out-of-range precision levels clamp to 1 through 3 rather than failing.
        if(iprec > 3) {
            iprec = 3;
        } else if(iprec < 1) {
            iprec = 1;
        }

        // E[k] = TestMlev[level-1] * TestMSet[k] for k from 1 to 15. Level 2 gives E[1] = 0.5*0.03
        // = 0.015. TestMSet[0] is never used, and E[0] records the clamped level.
        double TestMin = TestMlev[iprec - 1];
        this.E[0] = (double)iprec;

        for(int jcf = 1; jcf <= 15; ++jcf) {
            this.E[jcf] = TestMin * TestMSet[jcf];
        }

    }

  

    // Various working variables

   // 2/7
    

  public void UniLib(int i) {

    int n = 4;
    int[][] K = new int[41][n] ;

    K[0][0] = 1;
    K[1][0] = 57;
    K[2][0] = 12;
    K[3][0] = 16;
    K[4][0] = 20;
    K[5][0] = 1;
    K[6][0] = 69;
    K[7][0] = 28;
    K[8][0] = 24;
    K[9][0] = 28;
    K[10][0] = 28;
    K[11][0] = 28;
    K[12][0] = 28;
    K[13][0] = 60;
    K[14][0] = 24;
    K[15][0] = 24;
    K[16][0] = 1;
    K[17][0] = 65;
    K[18][0] = 1;
    K[19][0] = 53;
    K[20][0] = 32;
    K[21][0] = 36;
    K[22][0] = 73;
    K[23][0] = 69;
    K[24][0] = 28;
    K[25][0] = 58;
    K[26][0] = 38;
    K[27][0] = 1;
    K[28][0] = 43;
    K[29][0] = 46;
    K[30][0] = 1;
    K[31][0] = 1;
    K[32][0] = 12;
    K[33][0] = 12;
    K[34][0] = 1;
    K[35][0] = 32;
    K[36][0] = 32;
    K[37][0] = 49;
    K[38][0] = 50;
    K[39][0] = 12;
    K[40][0] = 1;
    K[0][1] = 1;
    K[1][1] = 2;
    K[2][1] = 12;
    K[3][1] = 16;
    K[4][1] = 21;
    K[5][1] = 1;
    K[6][1] = 70;
    K[7][1] = 29;
    K[8][1] = 25;
    K[9][1] = 29;
    K[10][1] = 29;
    K[11][1] = 29;
    K[12][1] = 29;
    K[13][1] = 4;
    K[14][1] = 25;
    K[15][1] = 25;
    K[16][1] = 1;
    K[17][1] = 65;
    K[18][1] = 1;
    K[19][1] = 7;
    K[20][1] = 32;
    K[21][1] = 34;
    K[22][1] = 75;
    K[23][1] = 70;
    K[24][1] = 29;
    K[25][1] = 40;
    K[26][1] = 38;
    K[27][1] = 1;
    K[28][1] = 44;
    K[29][1] = 47;
    K[30][1] = 1;
    K[31][1] = 1;
    K[32][1] = 12;
    K[33][1] = 12;
    K[34][1] = 1;
    K[35][1] = 32;
    K[36][1] = 32;
    K[37][1] = 51;
    K[38][1] = 52;
    K[39][1] = 12;
    K[40][1] = 2;
    K[0][2] = 1;
    K[1][2] = 2;
    K[2][2] = 12;
    K[3][2] = 18;
    K[4][2] = 22;
    K[5][2] = 1;
    K[6][2] = 70;
    K[7][2] = 30;
    K[8][2] = 26;
    K[9][2] = 30;
    K[10][2] = 30;
    K[11][2] = 30;
    K[12][2] = 30;
    K[13][2] = 2;
    K[14][2] = 26;
    K[15][2] = 26;
    K[16][2] = 1;
    K[17][2] = 65;
    K[18][2] = 1;
    K[19][2] = 7;
    K[20][2] = 32;
    K[21][2] = 34;
    K[22][2] = 74;
    K[23][2] = 70;
    K[24][2] = 30;
    K[25][2] = 40;
    K[26][2] = 38;
    K[27][2] = 1;
    K[28][2] = 43;
    K[29][2] = 47;
    K[30][2] = 1;
    K[31][2] = 1;
    K[32][2] = 12;
    K[33][2] = 12;
    K[34][2] = 1;
    K[35][2] = 32;
    K[36][2] = 32;
    K[37][2] = 51;
    K[38][2] = 52;
    K[39][2] = 12;
    K[40][2] = 3;
    K[0][3] = 1;
    K[1][3] = 6;
    K[2][3] = 13;
    K[3][3] = 19;
    K[4][3] = 23;
    K[5][3] = 1;
    K[6][3] = 68;
    K[7][3] = 31;
    K[8][3] = 27;
    K[9][3] = 31;
    K[10][3] = 31;
    K[11][3] = 31;
    K[12][3] = 31;
    K[13][3] = 6;
    K[14][3] = 27;
    K[15][3] = 27;
    K[16][3] = 1;
    K[17][3] = 65;
    K[18][3] = 1;
    K[19][3] = 11;
    K[20][3] = 33;
    K[21][3] = 37;
    K[22][3] = 76;
    K[23][3] = 68;
    K[24][3] = 31;
    K[25][3] = 42;
    K[26][3] = 39;
    K[27][3] = 1;
    K[28][3] = 45;
    K[29][3] = 48;
    K[30][3] = 1;
    K[31][3] = 1;
    K[32][3] = 13;
    K[33][3] = 13;
    K[34][3] = 1;
    K[35][3] = 33;
    K[36][3] = 33;
    K[37][3] = 49;
    K[38][3] = 50;
    K[39][3] = 12;
    K[40][3] = 4;
   
    
    
    // exit if trying to use a fluid not coded yet
    if (i > n ) {
      return;
    }

    // Only values of i up to n reach this point, and IU-1 picks the column of K copied into
    // Kunits.
    int IU = this.IMax(1, i) ;

    // The bound 28+12 = 40 must match the 41 rows of K and the length of Kunits.
    for (int j=0; j <= (28+12); j++) {
        Kunits[j] = K[j][IU-1];
    }

  }

  
  public double[] FDT(int index, double value, double tarr, double parr, double irhoLiq, double irhoVap, double irho, double itemp) {

    int F = 1;
    double[] rtn;

    // Parameter Errors Checks
    if (itemp < Tmin) {
      F = -103;
    } else if (itemp > Tmax) {
       F = -104 ;
    } else if (irho <= 0.0) {
       F = -105 ;
    } else if (irho > this.DenMax(itemp)) {
       F = -106 ; 
    }
    
    if ( F < 0 ) {
       rtn = this.return_8(F, value, tarr, parr, irhoLiq, irhoVap, irho, itemp) ;
       return rtn ;
    }

    double rho    = irho;
    double temp   = itemp;
    // -1.0 in the liquid region; replaced by the quality inside the two-phase region
    double result;
    // Inside the two-phase region this placeholder is replaced by the quality.
    if (rho > 69.64) {
      result = -1.0;
    } else {
      result = 2.0;
    }

    // Only states below Tcrit and below DLamLf can be two-phase; the 5% margins on the saturation
    // densities keep states near the boundary from being skipped before the exact densities are
    // known.
    if ((temp < Tcrit) && (rho < DLamLf)) {
      if (rho < (1.05*this.DFsat(temp))) { 
    	if (rho > (0.95*this.DGsat(temp))) {
    	  // PsatfT replaces tarr, parr and temp, and the saturation densities below are taken from
    	  // those new values.
    	  rtn = PsatfT(tarr, parr, temp);
    	  tarr = rtn[0];
    	  parr = rtn[1];
    	  temp = rtn[2];
    	  irhoLiq = this.D2LfPT(tarr, temp);
    	  if (rho < irhoLiq) {
    		irhoVap = this.D2VfPT(tarr, temp);
    		if (rho > irhoVap) {
   			  F = 3;
   			  // Equal densities would divide by zero, so a quality of 0.5 is returned instead.
   			  if (irhoLiq == irhoVap) {
   				result = 0.5;
   			  } else {
   				// Quality from the liquid and vapour densities, e.g. liquid 120, vapour 20, rho 40
   				// gives (3-1)/(6-1) = 0.4.
   				result = (irhoLiq / rho - 1.0)/(irhoLiq /irhoVap - 1.0);
   			  }
    		}
          }
    	} 
      }           
    }

    // The original irho and itemp are returned, with the updated saturation values when they were
    // reached.
    rtn = return_8(F,result, tarr, parr, irhoLiq, irhoVap, irho, itemp);


	return rtn;
  }

  
  
  // Pressure from T (K) & Density 
  public double Press(double rho, double temp) {
    double rtn;
    double TI = 0.0;
    double TA = 0.0;
    double tHbig = 0.0;
    // get weights 
    double[] res  = this.AMLap(TA, TI,rho);
    double tLamda = res[0];
    double tHsmal = res[1];
    double rhoS = res[2];
    
    // At or above tHsmal only the PressM value is used, and at or below tLamda only PressA.
    if (temp > tLamda) {
      // Density is divided by GMWT before calling PressM, and the result is multiplied by 1.0E+6.
      tHbig = 1.0E+6 * PressM(rhoS/GMWT , temp);
      if (temp >= tHsmal) {
        return tHbig;
      }
    }
    double PSmal = this.PressA(rhoS,temp);
    if (temp <= tLamda) {
      rtn = PSmal;
    } else {
      // This line is reached only when tLamda < temp < tHsmal, so the divisor is positive; e.g.
      // tLamda 2, tHsmal 3, temp 2.25 gives x = 0.25, a 25% weight on the PressM value.
      double x = (temp - tLamda)/(tHsmal - tLamda);
    
      rtn = x * tHbig + (1.0 - x) * PSmal;
    }
    return rtn;
  }


  // dPdT from T (K) & Density 
  public double dPdT(double rho, double temp) {
    double rtn;
    double TI = 0.0;
    double TA = 0.0;
    double tHbig = 0.0;
    // get weights 
    double[] res  = this.AMLap(TA, TI,rho);
    double tLamda = res[0];
    double tHsmal = res[1];
    double rhoS = res[2];
    
    // Same blend as Press, but with the dPdTM and dPdTA routines.
    if (temp > tLamda) {
      tHbig = 1.0E+6 * dPdTM(rhoS/GMWT , temp);
      if (temp >= tHsmal) {
        return tHbig;
      }
    }
    double PSmal = this.dPdTA(rhoS,temp);
    if (temp <= tLamda) {
      rtn = PSmal;
    } else {
      double x = (temp - tLamda)/(tHsmal - tLamda);
    
      rtn = x * tHbig + (1.0 - x) * PSmal;
    }
    return rtn;
  }

  
  // dPdD from T (K) & Density 
  public double dPdD(double rho, double temp) {
    double rtn;
    double TI = 0.0;
    double TA = 0.0;
    double tHbig = 0.0;
    // get weights 
    double[] res  = this.AMLap(TA, TI,rho);
    double tLamda = res[0];
    double tHsmal = res[1];
    double rhoS = res[2];
    
    if (temp > tLamda) {
      // The dPdDM result is multiplied by 249837.6 instead of the 1.0E+6 used for pressure.
      tHbig = dPdDM(rhoS/GMWT , temp) * 249837.6;
      if (temp >= tHsmal) {
        return tHbig;
      } 
    }
    if (temp >= tHsmal) {
        return tHbig;
    }
    double PSmal = this.dPdDA(rhoS,temp);
    if (temp <= tLamda) {
      rtn = PSmal;
    } else {
      double x = (temp - tLamda)/(tHsmal - tLamda);
    
      rtn = x * tHbig + (1.0 - x) * PSmal;
    }
    return rtn;
  }

  
  
  
  
    
   //Cv from T (K) & Density 
   public double Cv(double rho, double temp) {
    double rtn;
    double TI = 0.0;
    double TA = 0.0;
    double tHbig = 0.0;
    // get weights 
    double[] res  = this.AMLap(TA, TI,rho);
    double tLamda = res[0];
    double tHsmal = res[1];
    double rhoS = res[2];

    if (temp > tLamda) {
      // The CvM value is divided by GMWT and multiplied by 1.0E+3 before blending with CvA.
      tHbig = 1.0E+3 * this.CvM(rhoS/GMWT , temp)/GMWT ;
      if (temp >= tHsmal) {
        return tHbig;
      }
    }
    double CvSmal = this.CvA(rhoS,temp);
    if (temp <= tLamda) {
      rtn = CvSmal;
    } else {
      double x = (temp - tLamda)/(tHsmal - tLamda);
      rtn = x * tHbig + (1.0 - x) * CvSmal;
    }
    return rtn;
  }

  
  // Entropy from T (K) & Density 
  public double Entrop(double rho, double temp) {
    double rtn;
    double TI = 0.0;
    double TA = 0.0;
    double tHbig = 0.0;
    // get weights 
    double[] res  = this.AMLap(TA, TI,rho);
    double tLamda = res[0];
    double tHsmal = res[1];
    double rhoS = res[2];


    if (temp > tLamda) {
      // Same scaling as Cv, applied to EntrM.
      tHbig = 1.0E+3 * this.EntrM(rhoS/GMWT , temp)/GMWT ;
      if (temp >= tHsmal) {
        return tHbig;
      }
    }
    double tHsmall = this.EntrA(rhoS,temp);
    if (temp <= tLamda) {
      rtn = tHsmall;
    } else {
      double x = (temp - tLamda)/(tHsmal - tLamda);
      rtn = x * tHbig + (1.0 - x) * tHsmall;
    }
    return rtn;
  }

  
  
  /**
   * Packs the twelve SHAUG outputs in the order they are passed.
   */
  public double[] returnSHAUG(double rtn0,double rtn1, double rtn2,double rtn3,double rtn4,double rtn5,double rtn6,double rtn7,double rtn8,double rtn9,double rtn10,double rtn11) {
     double[] rtn = new double[12];
	
     rtn[0] = rtn0;
	 rtn[1] = rtn1;
	 rtn[2] = rtn2;
	 rtn[3] = rtn3;
	 rtn[4] = rtn4;
	 rtn[5] = rtn5;
	 rtn[6] = rtn6;
	 rtn[7] = rtn7;
	 rtn[8] = rtn8;
	 rtn[9] = rtn9;
	 rtn[10] = rtn10;
	 rtn[11] = rtn11;
	 return rtn;
}


  /**
   * Returns q, temp, rhoS, S1 to S4 unchanged, then entropy, Smal, Tmal, Hmal and Amal. Incoming
   * S5, Smal, Tmal, Hmal and Amal are always overwritten.
   */
  public double[] SHAUG(double q, double temp, double rho, double S1, double S2, double S3,double S4, double S5,double Smal, double Tmal, double Hmal, double Amal) { 
	double rtn0 = q;
	double rtn1 = temp;
	
	
    // get weights 
    double[] res  = this.AMLap(0.0, 0.0,rho);
    double tLamda = res[0];
    double tHsmal = res[1];
    double rhoS = res[2];
	double rtn2 = rhoS;
    // Smal and Amal are Hmal and Tmal shifted by q/rhoS.
    double OverDens = q/rhoS;
		
    if (temp > tLamda) {
      S5 = 1.0E+3 * this.EntrM(rhoS/GMWT , temp)/GMWT ;
      Hmal = 1.0E+3 * this.EnerM(rhoS/GMWT , temp)/GMWT;
      Smal = Hmal + OverDens; 
      // Tmal = Hmal - temp*S5, the same relation used for THspl on the EntrA/HelmA side below.
      Tmal = Hmal - temp*S5;
      Amal = Tmal + OverDens;
      if (temp >= tHsmal) {
    	  return this.returnSHAUG(rtn0,rtn1,rtn2,S1,S2,S3,S4,S5,Smal,Tmal,Hmal,Amal);
      }
    }
    // Use Canonical result we take the canonical value and multiply by weights
    double TnSmal = this.EntrA(rhoS,temp);
    double THspl  = this.HelmA(rhoS,temp); 
    double TEnspl = THspl + temp * TnSmal;
    
    double AHma = TEnspl + OverDens;
    double THma  = THspl + OverDens;
    
    
    if (temp <= tLamda) { 
    	S5 = TnSmal;
    	Smal = AHma;
    	Tmal = THspl;
    	Hmal = TEnspl;
    	Amal = THma;
    } else {
        // Here temp > tLamda, so S5, Smal, Tmal, Hmal and Amal still hold the EntrM/EnerM values
        // set above, and the blend relies on that.
        double x = (temp - tLamda)/(tHsmal - tLamda);
    	double mx   = 1.0-x;
    	S5 = x * S5 + mx * TnSmal;
    	Smal = x * Smal + mx * AHma;
    	Tmal = x * Tmal + mx * THspl;
    	Hmal = x * Hmal + mx * TEnspl;
    	Amal = x * Amal + mx * THma;
    }
    return this.returnSHAUG(rtn0,rtn1,rtn2,S1,S2,S3,S4,S5,Smal,Tmal,Hmal,Amal);
  }

  
  
  
    
  
 /* thermodynamic equations of state for D & T   */
  
  // Cv from density & temperature
  public double CvM(double dRho, double dT){
    double  t = dT;
    double  r = dRho; 

    double r2 = r*r;
    double r4 = r2*r2;
    double oT = 1.0/t;
    double o2T = oT*oT;
    double rothR = Math.exp(HeIEoSGamma*r2);

    // recursive terms of the exponential integrals
    double rH = 0.5/HeIEoSGamma;
    double k1 = -2.0*rH*rH;
    double k2 = -4.0*k1*rH;
    double k3 = -6.0*k2*rH;
    double k4 = -8.0*k3*rH;
    double k5 = -10.0*k4*rH;
    double e1 = rothR*rH;
    double e2 = (rothR*r2 - 2.0*e1)*rH;
    double e3 = (rothR*r4 - 4.0*e2)*rH;
    double e4 = (rothR*r4*r2 - 6.0*e3)*rH;
    double e5 = (rothR*r4*r4 - 8.0*e4)*rH;

    // The sixth recursion step is written inline and offset by k5.
    double t29 = ((rothR*r4*r4*r2 - 10.0*e5)*rH - k5)
        * (HeIEoS[29] + oT*(2.0*HeIEoS[30] + 3.3333333333333335*oT*HeIEoS[31]));
    double t27 = (e5 - k4)*(HeIEoS[27] + 2.0*oT*HeIEoS[28]);
    double t25 = (e4 - k3)*(HeIEoS[25] + 3.3333333333333335*o2T*HeIEoS[26]);
    double t23 = (e3 - k2)*(HeIEoS[23] + 2.0*oT*HeIEoS[24]);
    double t21 = (e2 - k1)*(HeIEoS[21] + 3.3333333333333335*o2T*HeIEoS[22]);
    double t19 = (e1 - rH)*(HeIEoS[19] + 2.0*oT*HeIEoS[20]);

    double Hug = (((0.75*HeIEoS[18]*r + 0.8571428571428571*HeIEoS[17])*oT + Two7TH*HeIEoS[16])*r
        + 0.3333333333333333*HeIEoS[15])*r + 1.2*oT*HeIEoS[14] + 0.4*HeIEoS[13];
    double sum = r*(-0.25*HeIEoS[1]/Math.sqrt(t) + o2T*(2.0*HeIEoS[3] + 6.0*HeIEoS[4]*oT
        + r*(HeIEoS[7] + 3.0*HeIEoS[8]*oT + Two3RD*HeIEoS[11]*r)) + r4*o2T*Hug)
        + 6.0*o2T*oT*(t19 + t21 + t23 + t25 + t27 + t29);

       
    double[] y=new double[1]; 
    y[0] = 1000.0*(0.02078575 - (UnivGasConst + sum))   ;
    return y[0];
  }

  
  // derivative of pressure with respect to density
  public double dPdDM(double dRho, double dT)
  {
    double r = dRho;
    double t = dT;

    // Del = r^2; the s terms below nest from s29 down to s21, each term multiplying the next by
    // Del.
    double Del = r*r;
    double oT = 1.0/dT;
    double o2T = oT*oT;
    double oTerm = Math.exp(HeIEoSGamma*Del);
    double roha = 2.0*oTerm*HeIEoSGamma*r*Del*r;
    double Teh =  3.0 * oTerm * Del;
    double s29 = (4.333333333333333*Teh+roha)*(HeIEoS[29]+oT*HeIEoS[30]+o2T*HeIEoS[31]);
    double s27 = (3.6666666666666665*Teh+roha)*(HeIEoS[27]+oT*HeIEoS[28])+Del*s29;
    double s25 = (3.0*Teh+roha)*(HeIEoS[25]+o2T*HeIEoS[26])+Del*s27;
    double s23 = (2.3333333333333335*Teh+roha)*(HeIEoS[23]+oT*HeIEoS[24])+Del*s25;
    double s21 = (1.6666666666666667*Teh+roha)*(HeIEoS[21]+o2T*HeIEoS[22])+Del*s23;
    
    double s16 = 8.0*(HeIEoS[16]+oT*HeIEoS[17])+9.0*oT*r*HeIEoS[18];
    double s13 = 6.0*(HeIEoS[13]+oT*HeIEoS[14])+r*7.0*HeIEoS[15]+Del*s16;
    double s9 = 4.0*(t*HeIEoS[9]+HeIEoS[10]+oT*HeIEoS[11]+r*1.25*HeIEoS[12])+Del*oT*s13;
    double s5 = t*HeIEoS[5]+HeIEoS[6]+oT*(HeIEoS[7]+oT*HeIEoS[8]);

    double Tmoth = r*(2.0*(HeIEoS[2]+HeIEoS[1]*Math.sqrt(t)+HeIEoS[0]*t+oT*(HeIEoS[3]+oT*HeIEoS[4]))
        + r*(3.0*s5+r*s9)) + o2T*((Teh+roha)*(HeIEoS[19]+oT*HeIEoS[20])+Del*s21)
        + UnivGasConst*t;
    double[] y=new double[1]; 
    y[0]  = Tmoth   ;
    return y[0];
  }


  // derivative of pressure with respect to temperature
  public double dPdTM(double dRho, double dT) {  
    double r = dRho;
    double t = dT;

     // The h terms nest from h29 down to h19 by Del, and the exponential enters once through h8.
     double Del = r*r;
     double oT = 1.0/(t);
     double o2T = oT*oT;
     double h29 = 2.0*HeIEoS[29]+3.0*oT*HeIEoS[30]+4.0*o2T*HeIEoS[31];
     double h27 = 2.0*HeIEoS[27]+3.0*oT*HeIEoS[28]+Del*h29;
     double h25 = 2.0*HeIEoS[25]+4.0*o2T*HeIEoS[26]+Del*h27;
     double h23 = 2.0*HeIEoS[23]+3.0*oT*HeIEoS[24]+Del*h25;
     double h21 = 2.0*HeIEoS[21]+4.0*o2T*HeIEoS[22]+Del*h23;
     double h19 = 2.0*HeIEoS[19]+3.0*oT*HeIEoS[20]+Del*h21;
     double h8 = 2.0*HeIEoS[8]+Math.exp(HeIEoSGamma*Del)*h19;
     double h16 = HeIEoS[16]+2.0*oT*(HeIEoS[17]+r*HeIEoS[18]);
     double h13 = HeIEoS[13]+2.0*oT*HeIEoS[14]+r*HeIEoS[15]+Del*h16;
     double h9 = HeIEoS[9]-o2T*HeIEoS[11]-Del*o2T*h13;
    double[] y=new double[1]; 
    y[0]  = Del*(HeIEoS[0]+0.5*HeIEoS[1]/Math.sqrt(t)-o2T*(HeIEoS[3]+2.0*oT*HeIEoS[4])
        +r*(HeIEoS[5]-o2T*(HeIEoS[7]+oT*h8)+r*h9))+UnivGasConst*r   ;
    return y[0];
  }




  // Logarithm Functions and Corresponding Potentials








  //-----------------------------------------------------------------------------------------

  public double EnerM(double rho, double t) {

    double offset=0.0611315;

    double EnrM;
    double W;

    double rn;
    double rn2;
    double rn4;
    double a;
    double a2;
    double a3;
    double a4;
    double a5;
    double a6;
    double beta;
    double b;
    double b2;
    double b3;
    double b4;
    double b5;
    double b6;
    double c1;
    double c2;
    double c3;
    double c4;
    double c5;
    double c6;
    double p1;
    double p2;
    double q2;
    double invt;
    double invt2;

    invt=1./t;
    invt2=invt*invt;

    rn=rho;
    rn2=rn*rn;
    rn4=rn2*rn*rn;

    beta=rn2*HeIEoSGamma;

    a=0.5/HeIEoSGamma;
    a2=-2.*a*a;
    a3=-4.*a2*a;
    a4=-6.*a3*a;
    a5=-8.*a4*a;
    a6=-10.*a5*a;

    // With a = 1/(2γ), b - a is the integral of r·exp(γr²) from 0 to rho, and each later b_k
    // follows from the previous one by parts. a_k is the same recurrence at rho = 0, so every (b_k
    // - a_k) vanishes at zero density.
    b=Math.exp(beta)*a;
    b2=(Math.exp(beta)*rn2-2.*b)*a;
    b3=(Math.exp(beta)*rn4-4.*b2)*a;
    b4=(Math.exp(beta)*rn4*rn2-6.*b3)*a;
    b5=(Math.exp(beta)*rn4*rn4-8.*b4)*a;
    b6=(Math.exp(beta)*rn4*rn4*rn2-10.*b5)*a;

    p2=HeIEoS[16]*Two7TH+invt*(HeIEoS[17]*0.42857142857142855+rn*HeIEoS[18]*0.375);
    q2=HeIEoS[13]*0.4+invt*HeIEoS[14]*0.6+rn*(HeIEoS[15]*0.3333333333333333+rn*p2);

    p1=HeIEoS[10]*0.3333333333333333+invt*HeIEoS[11]*Two3RD+rn*(HeIEoS[12]*0.25+rn*invt*q2);

    c1=(b-a)*(3*HeIEoS[19]+invt*4*HeIEoS[20]);
    c2=(b2-a2)*(3*HeIEoS[21]+invt2*5*HeIEoS[22]);
    c3=(b3-a3)*(3*HeIEoS[23]+invt*4*HeIEoS[24]);
    c4=(b4-a4)*(3*HeIEoS[25]+invt2*5*HeIEoS[26]);
    c5=(b5-a5)*(3*HeIEoS[27]+invt*4*HeIEoS[28]);
    c6=(b6-a6)*(3*HeIEoS[29]+invt*(4*HeIEoS[30]+invt*5*HeIEoS[31]));

    W=HeIEoS[6]*0.5+invt*(HeIEoS[7]+invt*HeIEoS[8]*1.5)+rn*p1;
    // 2.5·R·t minus R·t leaves a 1.5·R·t ideal-gas part, and the whole sum is scaled by 1000.
    EnrM=(2.5*UnivGasConst*t+rn*(HeIEoS[1]*0.5*Math.sqrt(t)+HeIEoS[2]+invt*(HeIEoS[3]*2.0+invt*HeIEoS[4]*3.0)+rn*W)+
            invt2*(c1+c2+c3+c4+c5+c6)-UnivGasConst*t+offset)*1000.;

    return EnrM;
  }


  //-----------------------------------------------------------------------------------------

  public double EntrM(double rho, double t) {

    double offset=.0078616;

    double EntrM;

    double rn;
    double rn2;
    double rn4;
    double pe;
    double pe2;
    double pe4;
    double pe5;
    double pe6;

    double alpha;
    double a;
    double a2;
    double a3;
    double a4;
    double a5;
    double a6;
    double b;
    double b2;
    double b3;
    double b4;
    double b5;
    double c1;
    double c2;
    double c3;
    double c4;
    double c5;
    double c6;
    double invt;
    double invt2;

    invt=1./t;
    invt2=invt*invt;

    rn=rho;
    rn2=rn*rn;
    rn4=rn2*rn2;

    alpha=rn2*HeIEoSGamma;

    a=0.5/HeIEoSGamma;
    a2=-2.*a*a;
    a3=-4.*a2*a;
    a4=-6.*a3*a;
    a5=-8.*a4*a;
    a6=-10.*a5*a;

    // This b is EnerM's b2, shifted down one step, so b_k pairs with a_{k+1} below and the first
    // term is written directly as (exp(alpha) - 1)*a.
    b=(Math.exp(alpha)*rn2-2.*(Math.exp(alpha)*a))*a;
    b2=(Math.exp(alpha)*rn4-4.*b)*a;
    b3=(Math.exp(alpha)*rn4*rn2-6.*b2)*a;
    b4=(Math.exp(alpha)*rn4*rn4-8.*b3)*a;
    b5=(Math.exp(alpha)*rn4*rn4*rn2-10.*b4)*a;

    pe=0.4*HeIEoS[14]+rn2*(Two7TH*HeIEoS[17]+rn*0.25*HeIEoS[18]);
    pe5=2.0*HeIEoS[4]+rn*(HeIEoS[8]+rn2*rn*pe);
    pe2=0.2*HeIEoS[13]+rn*(0.16666666666666666*HeIEoS[15]+rn*0.14285714285714285*HeIEoS[16]);
    pe4=0.5*HeIEoS[7]+rn*(0.3333333333333333*HeIEoS[11]+rn2*pe2);
    pe6=-HeIEoS[0]-0.5*HeIEoS[1]/Math.sqrt(t)-rn*(0.5*HeIEoS[5]+0.3333333333333333*rn*HeIEoS[9])+invt2*(HeIEoS[3]+rn*pe4+invt*pe5);

    c6=(b5-a6)*(HeIEoS[29]+HeIEoS[30]*invt*1.5+HeIEoS[31]*invt2*2.0);
    c5=(b4-a5)*(HeIEoS[27]+HeIEoS[28]*invt*1.5);
    c4=(b3-a4)*(HeIEoS[25]+HeIEoS[26]*invt2*2.0);
    c3=(b2-a3)*(HeIEoS[23]+HeIEoS[24]*invt*1.5);
    c2=(b-a2)*(HeIEoS[21]+HeIEoS[22]*invt2*2.0);
    c1=(Math.exp(alpha)-1.0)*a*(HeIEoS[19]+HeIEoS[20]*invt*1.5);

    // The last logarithm needs rho and t both positive.
    EntrM=2.5*UnivGasConst*Math.log(t)+rn*pe6+2.0*invt2*invt*(c1+c2+c3+c4+c5+c6)+offset-UnivGasConst*Math.log(rn*UnivGasConst*t/Pref);

    return EntrM*1000.;
  }


  //-----------------------------------------------------------------------------------------

  public double PressM(double rho, double t) {

    double PressM;

    double rn;
    double rn2;

    double C;
    double D;
    double invt;
    double invt2;

    rn=rho;
    rn2=rn*rn;

    invt=1./t;
    invt2=invt*invt;

    D=((((((((invt*HeIEoS[31]+HeIEoS[30])*invt+HeIEoS[29])*rn2+HeIEoS[28]*invt+HeIEoS[27])*rn2
        +HeIEoS[26]*invt2+HeIEoS[25])*rn2+HeIEoS[24]*invt+HeIEoS[23])*rn2+HeIEoS[22]*invt2+HeIEoS[21])
        *rn2+HeIEoS[20]*invt+HeIEoS[19])*Math.exp(HeIEoSGamma*rn2)+HeIEoS[8])*invt+HeIEoS[7];
    C=(((((rn*HeIEoS[18]+HeIEoS[17])*invt+HeIEoS[16])*rn+HeIEoS[15])*rn+invt*HeIEoS[14]
        +HeIEoS[13])*rn2+HeIEoS[11])*invt+rn*HeIEoS[12]+HeIEoS[10];

    // The last term, R·rho·t, is the ideal-gas part. t must be nonzero because 1/t is used
    // throughout.
    PressM=((D*invt+HeIEoS[6])*rn+C*rn2+(invt*HeIEoS[4]+HeIEoS[3])*invt+Math.sqrt(t)*HeIEoS[1]
        +((rn*HeIEoS[9]+HeIEoS[5])*rn+HeIEoS[0])*t+HeIEoS[2])*rn2+UnivGasConst*rn*t;

    return PressM;
  }


  //-----------------------------------------------------------------------------------------

  public double PressA(double rho, double T){

    double PresA;
    double dt;
    double tau;
    double dv;
    double Rhub=1000.;
    int Region=1;
    double[] f=new double[6];
    double Vol;

    Vol=Rhub/rho;

    dv=Vol-VLamLf;
    // LamDer sets TLam, dTLdV and d2TLdV2, which the tau/dt split below and LogFun both read.
    if (Vol != Vsave) {
      LamDer(Vol);
    }
    // T above 0.7999 is an absolute temperature, otherwise an offset from the lambda temperature
    if (T>0.7999) {
      tau=T;
      dt=tau-TLam;
    } else {
      dt=T;
      tau=TLam+dt;
    }
    // A dt of exactly zero falls in Region 2.
    if (dt>0.) {
      Region=1;
    } else {
      Region=2;
    }

    // LogFun fills f[0..5] with AP, AD, AT, AC, AR and AA, and pressure uses f[0].
    LogFun(f, tau, dt, Region);
    PresA=(f[0]+PresA2(dv, tau, Region))*1E06;
    return PresA;
  }


  //-----------------------------------------------------------------------------------------

  public double PresA2(double dv, double tau, int Region){

    double t2;
    double PresA2;

    double[] PreB = new double[7];
    double[] PresArr = new double[5];

    t2=tau*tau;

    PreB[0]= 1.0;

    for (int i = 0; i < 5; i++) {
      PresArr[i] = 0.0;
    }
    for (int i = 0; i <= 5; i++) {
     for (int j = 0; j < 5; j++) {
       // PreB[i] is dv^i and the index runs 5..34, so rows 5..34 form a grid of six dv powers by
       // five tau² powers. PreB needs 7 slots because the last pass writes PreB[6].
       PresArr[j] = PresArr[j] + PreB[i]*HeIIEoS[6*(j+1)+i-1][Region-1];
     }
     PreB[i+1] = PreB[i] * dv;
    }
    PresA2=PresArr[0]+t2*(PresArr[1]+ t2 * (PresArr[2]+t2* (PresArr[3] + t2 * (PresArr[4] ))));

    return PresA2;
  }


  //-----------------------------------------------------------------------------------------

  public double dPdTA(double rho, double T){

    int Region=1;
    double dPdTA;
    double Vol;
    double t2;
    double dt;
    double dv;
    double Rhub=1000.;

    double[] PreB = new double[7];
    double[] PresArr = new double[4];
    double[] f=new double[6];
    double tau;

    Vol=Rhub/rho;

    dv=Vol-VLamLf;
    if (Vol != Vsave) {
      LamDer(Vol);
    }
    if (T>0.7999) {
      tau=T;
      dt=tau-TLam;
    } else {
      dt=T;
      tau=TLam+dt;
    }
    if (dt>0.) {
      Region=1;
    } else {
      Region=2;
    }

    LogFun(f, tau, dt, Region);
    t2=tau*tau;

    PreB[0]= 1.0;

    for (int i = 0; i < 4; i++) {
      PresArr[i] = 0.0;
    }
    for (int i = 0; i < 6; i++) {
     for (int j = 0; j < 4; j++) {
       // Index 11+6j+i is PresA2's grid shifted up one tau² power. The factors 2, 4, 6, 8 below
       // are d/dtau of tau², tau⁴, tau⁶, tau⁸, so this is the tau-derivative of that polynomial.
       PresArr[j] = PresArr[j] + PreB[i]*HeIIEoS[6*(j+1)+i+5][Region-1];
     }
     PreB[i+1] = PreB[i] * dv;
    }

    dPdTA=(f[2]+tau*(2.0 * PresArr[0] +t2*(4.0*PresArr[1]+ t2 * (6.0*PresArr[2]+t2*8.0*PresArr[3]))))*1E06;
    return dPdTA;
  }


  //-----------------------------------------------------------------------------------------

  public double dPdDA(double rho, double T){

    double Rhub=1000.;
    double tau;
    double t2;
    double dv;
    double dt;
    double dPdDA;
    double Vol;
    int Region=1;

    double[] PreB = new double[6];
    double[] PresArr = new double[5];

    double[] f=new double[6];

    Vol=Rhub/rho;

    dv=Vol-VLamLf;
    if (Vol != Vsave) {
      LamDer(Vol);
    }
    if (T>0.7999) {
      tau=T;
      dt=tau - TLam;
    } else {
      dt=T;
      tau=TLam + dt;
    }
    if (dt>0.) {
      Region=1;
    } else {
      Region=2;
    }

    LogFun(f, tau, dt, Region);
   t2=tau*tau;

    PreB[0]= 1.0;

    for (int i = 0; i < 5; i++) {
      PresArr[i] = 0.0;
    }

    for (int i =0; i <5 ; i++) {
      for (int j = 0; j < 5; j++) {
        // Each term is d/d(dv) of dv^(i+1) times PresA2's coefficient, so the constant dv column
        // drops out.
        PresArr[j] = PresArr[j] + (PreB[i]*(i+1))*HeIIEoS[6*(j+1) + i][Region-1];
      }
      PreB[i+1] = PreB[i] * dv;
    }
    // Vol = 1000/rho gives dVol/drho = -1000/rho², and with the 1E06 pressure scale that gives the
    // -1E09 factor.
    dPdDA=-1E09*(f[1]+PresArr[0]+t2*(PresArr[1]+ t2 * (PresArr[2]+t2* (PresArr[3] + t2 * (PresArr[4])))))/(rho*rho);
    return dPdDA;
  }


  //-----------------------------------------------------------------------------------------

  public double CvA(double rho, double T){

    double Cv;

    double Rhub=1000.;
    double tau;
    double t2;
    double Vol;
    double dv;
    double dt;
    int Region=1;

    double[] PreB = new double[7];
    double[] PresArr = new double[4];

    double[] f=new double[6];

    Vol=Rhub/rho;

    dv=Vol-VLamLf;
    if (Vol != Vsave) {
      LamDer(Vol);
    }
    if (T>0.7999) {
      tau=T;
      dt=tau-TLam;
    } else {
      dt=T;
      tau=TLam+dt;
    }
    if (dt>0.) {
      Region=1;
    } else {
      Region=2;
    }

    LogFun(f, tau, dt, Region);

    t2=tau*tau;

    PreB[0]= dv;

    for (int i = 0; i < 4; i++) {
      PresArr[i] = 0.0;
    }
    for (int i = 0; i < 6; i++) {
     for (int j = 0; j < 4; j++) {
       // PreB starts at dv, so PreB[i]/(i+1) is dv^(i+1)/(i+1), the dv-integral of each grid
       // coefficient. The factors 2, 12, 30, 56 below are 2k(2k-1) for k = 1..4.
       PresArr[j] = PresArr[j] + (PreB[i]/(i+1))*HeIIEoS[6*(j+1)+i+5][Region-1];
     }
     PreB[i+1] = PreB[i] * dv;
    }

    Cv=(f[3]+tau*(2.0 * PresArr[0] +t2*(12.0*PresArr[1]+ t2 * (30.0*PresArr[2]+t2*56.0*PresArr[3])))+
           tau*(HeIIEoS[35][Region-1] + t2 * (HeIIEoS[36][Region-1] + t2 * (HeIIEoS[37][Region-1] + t2 * HeIIEoS[38][Region-1]))))*1000.0;
    return Cv;
  }


  //-----------------------------------------------------------------------------------------

  public double EntrA(double rho, double T){

    double EntrA;
    double dv;
    double Rhub=1000.;
    double dt;
    double Vol;
    double tau;
    int Region=1;

    double[] f=new double[6];

    Vol=Rhub/rho;

    dv=Vol-VLamLf;
    if (Vol != Vsave) {
      LamDer(Vol);
    }
    if (T>0.7999) {
      tau=T;
      dt=tau-TLam;
    } else {
      dt=T;
      tau=TLam+dt;
    }
    if (dt>0.) {
      Region=1;
    } else {
      Region=2;
    }

    LogFun(f, tau, dt, Region);

    EntrA=(f[4]+EntrA2(dv,tau,Region))*1000.0;
    return EntrA;
  }


  //-----------------------------------------------------------------------------------------

  public double EntrA2(double dv, double tau, int Region){

    double EntrA2;
    double[] PreB = new double[7];
    double[] PresArr = new double[4];

    double t2 = tau*tau;
    double t5 = t2*t2*tau ;

    PreB[0]=dv;

    for (int i=1; i<=4; i++) {
      PresArr[i-1]=0.0;
    }
    for (int i =1; i<=6; i++) {
      for (int j =1; j<=4; j++) {
        PresArr[j-1]=PresArr[j-1]+(PreB[i-1]/i)*HeIIEoS[6*j + i + 4][Region-1];
      }
      PreB[i]=PreB[i-1]*dv;
    }

    EntrA2=tau*(2.0*PresArr[0]+t2*(4.0*PresArr[1]+ t2*(6.0*PresArr[2]+t2*8.0*PresArr[3])))+
        HeIIEoS[35][Region-1]*tau + HeIIEoS[36][Region-1]*t2*tau/3.0 + HeIIEoS[37][Region-1]*t5/5.0 +
        HeIIEoS[38][Region-1]*t5*t2/7.0 + HeIIEoS[39][Region-1] ;

    return EntrA2;
  }


  //-----------------------------------------------------------------------------------------

  public double HelmA(double rho, double T){

    double HelmA;

    double Vol;
    double Rhub=1000.;
    double dv;
    double tau;
    double dt;
    int Region=1;
    double[] f=new double[6];

    Vol=Rhub/rho;

    dv=Vol-VLamLf;
    if (Vol != Vsave) {
      LamDer(Vol);
    }
    if (T>0.7999) {
      tau=T ;
      dt=tau-TLam;
    } else {
      dt=T ;
      tau=TLam + dt;
    }
    if (dt>0.) {
      Region=1;
    } else {
      Region=2;
    }

    LogFun(f, tau, dt, Region);

   HelmA=-1000.0*(f[5]+HelmA2(dv, tau, Region));
    return HelmA;
  }


  //-----------------------------------------------------------------------------------------

  public double HelmA2(double dv, double tau, int Region){

    double HelmA2;

    double[] PreB = new double[7];
    double[] PresArr = new double[5];

    double t2 = tau*tau;
    double t4 = t2*t2;

    PreB[0] = dv;

    for (int i=1;i<=5;i++) {
      PresArr[i-1] = 0.0;
    }
    for (int i=1;i<=6;i++) {
      for (int j=1;j<=5;j++) {
        // These are the same grid rows 5..34 as in PresA2, but integrated over dv. Row 40 is used
        // only here.
        PresArr[j-1] = PresArr[j-1] + (PreB[i-1]/i)*HeIIEoS[6*j+i-2][Region-1];
      }
      PreB[i]=PreB[i-1]*dv;
    }
    HelmA2=PresArr[0]+t2*(PresArr[1]+ t2*(PresArr[2]+ t2*(PresArr[3]+
        PresArr[4]*t2)))+HeIIEoS[35][Region-1]*t2/2. +
        HeIIEoS[36][Region-1]*t4/12.  +
        HeIIEoS[37][Region-1]*t4*t2/30.  +
        HeIIEoS[38][Region-1]*t4*t4/56.  +
        HeIIEoS[39][Region-1]*tau  +
        HeIIEoS[40][Region-1];

    return HelmA2;
  }


  //-----------------------------------------------------------------------------------------

  public void LamDer(double Vol){

    double dv;
    double c2;
    double c3;
    double q3;
    double c[] = new double[6];    // 1-5 used.

    c[1]=0.091672438;
    c[2]=-0.082840336;
    c[3]=0.071832749;
    c[4]=0.048395170;
    c[5]=0.039159012;

    dv=Vol-VLamLf;
    c2=c[3]+dv*(c[4]+dv*c[5]);
    c3=3.*c[3]+dv*(4.*c[4]+dv*5.*c[5]);
    q3=c[2]+dv*c2;

    // At dv = 0, TLam is TLamL and the slope is c[1]. The next two lines are the first and second
    // dv-derivatives of this polynomial.
    TLam=TLamL+dv*(c[1]+dv*q3);
    dTLdV=c[1]+dv*(2.*c[2]+dv*c3);
    d2TLdV2=2.*c[2]+dv*(6.*c[3]+dv*(12.*c[4]+dv*20.*c[5]));

  }


  //-----------------------------------------------------------------------------------------

  public  void LogFun(double f[], double tau, double dt, int Region){

    double c3;
    double c4;
    double fc;
    double coef;

    double pz;
    double z;
    double w;
    double wk;
    double dz;
    double zk;
    double t2;
    double t4;
    double t8;
    double v;

    double[] f1 = new double[10];
    double[] a = new double[6];

    a[1] = 1.0;
    a[2] = -4.0;
    a[3] = 12.0;
    a[4] = -24.0;
    a[5] = 24.0;
    z = tau;
    w=dt;

    // The potentials are cached and only recomputed when tau or dt changes
    if (w != DTsave || z!=Tsave) {
      // The cache lives in static fields, so every HeliumLib instance shares one set of potentials
      // and one tau/dt key.
      DTsave = w ;
      Tsave = z ;
      // At dt exactly zero the logarithm is undefined, so -100 stands in for ln|w| and all higher
      // terms are zero.
      if (w==Zero) {
        f1[1] = -100.0 ;
        for (int i=2; i<=9; i++) {
          f1[i] = Zero ;
        }
      } else {
        f1[1]=Math.log(Math.abs(w)) ;
        fc=1.0;
        for (int i = 2; i<=9; i++) {
          // From i=3 on, once a term falls below 1e-25 every later term is zero too. f1[2] is
          // always computed, so a tiny ln|w| near |w|=1 is not cut off.
          if ((Math.abs(f1[i-1])<1e-25) &&(i>2)) {
            f1[i] = Zero ;
          } else {
            // fc holds (i-1)! here, so this is f1[i] = (w*f1[i-1] - w^(i-1)/(i-1)!)/(i-1). For i=2
            // it gives w*ln|w| - w, and for i=3 it gives w²(ln|w| - 1.5)/2.
            f1[i]=(w*f1[i-1]-Math.pow(w, i-1)/fc)/(i-1) ;
          }
          fc*=(double) i;
        }
      }
      t2=z*z;
      t4=t2*t2;
      AP=HeIIEoS[0][Region-1]*f1[2]+HeIIEoS[1][Region-1]*(t2*f1[2]-4.0*z*f1[3]+6.0*f1[4]);
      AT=HeIIEoS[0][Region-1]*f1[1]+HeIIEoS[1][Region-1]*(t2*f1[1]-2.0*z*f1[2]+2.0*f1[3]);
      AD=HeIIEoS[0][Region-1]*f1[1]+HeIIEoS[1][Region-1]*(t2*f1[1]-4.0*z*f1[2]+6.0*f1[3]);
      AC=HeIIEoS[0][Region-1]*z*f1[1]+HeIIEoS[1][Region-1]*t2*z*f1[1];
      AR=HeIIEoS[0][Region-1]*f1[2]+HeIIEoS[1][Region-1]*(t2*f1[2]-2.0*z*f1[3]+2.0*f1[4]);
      AA=HeIIEoS[0][Region-1]*f1[3]+HeIIEoS[1][Region-1]*(t2*f1[3]-4.0*z*f1[4]+6.0*f1[5]);

      for (int i=1 ; i<=3; i++) {
        coef=HeIIEoS[i+1][Region-1];
        v=t4*f1[i+1];
        zk=t4*f1[i];
        wk=t4*f1[i];
        pz=t4*f1[i+1];
        dz=t4*f1[i+2];
        // Over j=2..5, t8 runs z³, z², z, 1. The deepest read is f1[i+j+1] = f1[9] at i=3, j=5,
        // which is why f1 has 10 slots.
        t8=t4/z;

        for (int j=2;j<=5;j++) {
          c4=a[j]*t8;
          c3=j*c4;
          v+=c3*f1[i+j];
          zk+=c4*f1[i+j-1];
          wk+=c3*f1[i+j-1];
          pz+=c4*f1[i+j];
          dz+=c3*f1[i+j+1];
          t8/=z;
        }
        AP+=coef*v;
        AT+=coef*zk;
        AD+=coef*wk;
        AC+=coef*z*t4*f1[i];
        AR+=coef*pz;
        AA+=coef*dz;
      }

      // AD must be finished before AP is rescaled on the next line, because it reads the unscaled
      // AP. These three lines turn tau-derivatives into volume-derivatives through dTLdV and
      // d2TLdV2, so LamDer must already have set them.
      AD =dTLdV*dTLdV*AD-d2TLdV2*AP;
      AP =-dTLdV*AP;
      AT =-dTLdV*AT;
    }

    f[0]=AP;
    f[1]=AD;
    f[2]=AT;
    f[3]=AC;
    f[4]=AR;
    f[5]=AA;
  }


    public double[] Deriv(double Press, double gamma, double gammaPx, double gammaPy,double gammaTx,
				  double gammaTy,double gammaDx,double gammaDy,double spVol, double dspvol,
				  double dvisc,double T,double D) {
	// Computes some thermodynamic derivatives and the velocity of sound.
	double DPDT=dPdT(T,D);
	double DPDD=dPdD(T,D);
	double Cv=Cv(T,D);
	double Gamma=1.0/(DPDD*T);
	double Beta=D*DPDT*Gamma;
	double Alpha=DPDT/(T*Cv);
	double A=1.0+Beta*Alpha;
	// Cs2 is floored at 1.0, so the square root is real and csound is at least 1.
	double Cs2=Max(A*DPDD,1.0);
	double Tcond=Cs2/Alpha;
	double csound=Math.sqrt(Cs2);
	double GammaP=A*Cv;
	double VisNum=(Beta-1.0)/(T*GammaP);
	double[] result=new double[13];
	result[0]=GammaP;
	result[1]=Cv;
	result[2]=A;
	result[3]=Beta;
	result[4]=Alpha;
	result[5]=Gamma;
	result[6]=csound;
	result[7]=VisNum;
	result[8]=DPDD;
	result[9]=DPDT;
	result[10]=Tcond;
	result[11]=T;
	result[12]=D;
	return result;
    }


    public double[] SuperF(double fracIn,double c2In,double c4In,double viscIn,double lossIn,double pressure,
				   double density,double temp,double dTLam,double entropy,double cv,
				   double extra11,double cp,double coefA,double coefB,double extra15,
				   double csound,double extra17,double extra18,double extra19,
				   double extra20) {
	double PsidavT=0.0;
	double Gamma=0.0;
	double GammaStar=0.0;
	double TDEs=0.0;
	double Sie=0.0;
	// Only below this threshold are the first five outputs computed; otherwise they stay 0 and the
	// rest echo the inputs.
	if (dTLam < -0.0009) {
	    double CNTHES = RSRfPT(pressure,temp) ;
	    double XHES2 = density * CNTHES ;
	    double XHEN2 = density - XHES2 ;
	    double XE0HN2 = csound * csound ;
	    double XROE2   = (density / XHEN2 - 1.E0) * temp * entropy * entropy / cv ;
	    double XWeb2   = XROE2 * (1.E0 + coefA * coefB * XROE2 / (XE0HN2 - XROE2)) ;
	    double XVSE2   = XE0HN2 * (1.E0 - XHEN2 / density * (1.E0 - XWeb2 / XE0HN2 * (1.E0 - 2.E0 * coefA * XE0HN2 / (cp * entropy * temp)))) ;
	    double DifPHep = Math.sqrt(XWeb2) ;
	    double PSTAR   = Math.sqrt(XVSE2) ;
	    double RHOsus  = 383.7E0 + 10.649E0 * XHEN2 ;
	    if (RHOsus > 1413.0E0 + 12.4E0 * (density - 160.0E0)) RHOsus = 558.9E0 / CNTHES ;
	    double LamVis = entropy * Math.pow(XHES2 * entropy * temp ,3) / (RHOsus * XHEN2)  ;
	    PsidavT   = CNTHES ; // Fraction of superfluid
	    Gamma     = DifPHep ;
	    GammaStar = PSTAR ;
	    TDEs      = RHOsus ;
	    Sie       = LamVis ;
	}
	double[] result=new double[21];
	result[0]=PsidavT;
	result[1]=Gamma;
	result[2]=GammaStar;
	result[3]=TDEs;
	result[4]=Sie;
	result[5]=pressure;
	result[6]=density;
	result[7]=temp;
	result[8]=dTLam;
	result[9]=entropy;
	result[10]=cv;
	result[11]=extra11;
	result[12]=cp;
	result[13]=coefA;
	result[14]=coefB;
	result[15]=extra15;
	result[16]=csound;
	result[17]=extra17;
	result[18]=extra18;
	result[19]=extra19;
	result[20]=extra20;
	return result;
    }


    public double RSRfPT(double pressure,double temp) {
	// Returns the superfluid fraction at low temperatures.
	double ANSR[]=new double[4];
	ANSR[1] = -2.0840356900E+00 ;
	ANSR[2] = 1.7602353120E+00 ;
	ANSR[3] = -1.4697646270E+00 ;
	double XNSR = 1.E0 - temp / TLfP(pressure) ;
	double result;
	// XNSR <= 0 means temp is at or above the lambda temperature for this pressure. The two fits
	// meet at XNSR = 0.45, where both give about 0.9714.
	if (XNSR <= 0.E0) result = 0;
	else if (XNSR <= 0.45E0) result = ANSR[1] * XNSR * Math.log(XNSR) + XNSR * XNSR*(ANSR[2]+ANSR[3]*XNSR) ;
	else if (XNSR < 1.E0)  result = 1.E0 - 0.028630E0 * Math.pow((1.E0 - XNSR) / 0.55E0,6) ;
	else result=1;
	return result;
    }


    public double[] AMLap(double pressure,double deni,double Temp) {
	// Returns a lower and an upper limit as a function of the third argument.
	double AMwmin,AMwmax;
	// Outside 140..190 a fixed band of 0 to 0.1 is returned. Inside, the band is always 0.45 wide,
	// e.g. 1.9 to 2.35 at 190.
	if (Temp < 140.E0 || Temp > 190.E0){
	    AMwmin = 0.E0 ;
	    AMwmax = 0.1E0 ;
	}
	else {
	    AMwmin = 2.53E0 - 0.0056E0 * (Temp - 140.E0) ;
	    AMwmax = 2.98E0 - 0.0056E0 * (Temp - 140.E0) ;
	    if (Temp > 180.E0) {
		AMwmin = AMwmin - 0.035E0 * (Temp-180.E0) ;
		AMwmax = AMwmax - 0.035E0 * (Temp-180.E0) ;
	    }
	}
	double[] result=new double[3];
	result[0]=AMwmin;
	result[1]=AMwmax;
	result[2]=Temp;
	return result;
    }


    public double D2LfPT(double pressure,double temp) {
	// Returns liquid density from pressure and temperature, blended toward
	// the saturated value between Tlow and TNRC.
	double D2LfP;
	double DSLUKS=DFsat(temp);
	if (temp < TNRC) {
	    double XDLfPT=DSLUKS;
	    // Newton steps reuse the slope at the starting density, for at most 8 iterations; adding
	    // 5000 keeps the relative error finite near zero pressure.
	    double DPDD=dPdD(XDLfPT,temp);
	    for(int ITER=1;ITER<=8;ITER++){
		double ERROR=Press(XDLfPT,temp)-pressure;
		XDLfPT=XDLfPT-ERROR/DPDD;
		if (Math.abs(ERROR/(pressure+5000.)) < E[12]) break;
	    }
	    // Linear blend over DelT = 0.302: at Tlow the iterated density is used, at TNRC the
	    // saturated one, and at 4.955 each weighs 0.5.
	    if (temp > Tlow) D2LfP=(XDLfPT*(TNRC-temp)+DSLUKS*(temp-Tlow))/DelT;
	    else D2LfP=XDLfPT;
	}
	else D2LfP= DSLUKS;
	return D2LfP;
    }


    public double D2VfPT(double pressure,double temp) {
	// Returns vapor density from pressure and temperature, blended toward
	// the saturated value between Tlow and TNRC.
	double D2VfP;
	double DSLUKS=DGsat(temp);
	if (temp < TNRC) {
	    double XDVfPT=DSLUKS;
	    double DPDD=dPdD(XDVfPT,temp);
	    for(int ITER=1;ITER<=8;ITER++){
		double ERROR=Press(XDVfPT,temp)-pressure;
		XDVfPT=XDVfPT-ERROR/DPDD;
		if (Math.abs(ERROR/(pressure+5.E03)) <  E[12]) break; 
	    }
	    if (temp > Tlow) D2VfP=(XDVfPT*(TNRC-temp)+DSLUKS*(temp-Tlow))/DelT;
	    else D2VfP=XDVfPT;
	}
	else D2VfP=DSLUKS;
	return D2VfP;
    }


    public double PLfT(double temp) {
	// Lambda-line pressure in pascals from temperature in kelvin.
	double C_band[]= new double[8];
	C_band[1]=0.42774167E0 ;
	C_band[2]=-94.820469E0 ;
	C_band[3]=-85.817089E0 ;
	C_band[4]=-102.39597E0 ;
	C_band[5]=-76.735240E0 ;
	C_band[6]=-0.37798315E0 ;
	C_band[7]=42.148155E0 ;
	double TE=temp-TLamL;
	double Prssre=C_band[1]+TE*(C_band[2]+TE*(C_band[3]+TE*(C_band[4]+TE*C_band[5])));
	Prssre=Prssre+C_band[6]*Math.exp(C_band[7]*TE);
	// The fit yields standard atmospheres; 101325 converts to pascals.
	Prssre=Prssre*101325.0;
	return Prssre;
    }


    public double PMfT(double temp) {
	// Melting pressure, blending neighbouring fits across each range boundary; -1 below Tmin.
	if (temp > 14.0104D) return 1.01325E8;
	else if (temp >= Tcrit + .005D) return F1PMfT(temp);
	else if (temp > Tcrit - .005D){
	    // s1 runs from 0 at Tcrit-0.005 to 1 at Tcrit+0.005 (0.5 at Tcrit), so each blend matches
	    // the neighbouring fit at its window edge. The tests must stay in falling temperature
	    // order because each assumes the earlier ones failed.
	    double s1=(temp-Tcrit)/.01D+.5D;
	    return s1*F1PMfT(temp)+(1.D-s1)*F2PMfT(temp);
	}
	else if (temp >= 2.0094D) return F2PMfT(temp);
	else if (temp > 1.9994D) {
	    double s2=(temp-2.0044D)/.01D+.5D;
	    return s2*F2PMfT(temp)+(1.D-s2)*F3PMfT(temp);
	}
	else if (temp >= 1.7710D) return F3PMfT(temp);
	else if (temp > 1.7610000000000001D){
	    double s3=(temp-1.766D)/.01D+.5D;
	    return s3*F3PMfT(temp)+(1.D-s3)*F4PMfT(temp);
	}
	else if (temp >= 1.4726D) return F4PMfT(temp);
	else if (temp > 1.4626000000000001D) {
	    double s4=(temp-1.4676D)/.01D+.5D;
	    return s4*F4PMfT(temp)+(1.D-s4)*F5PMfT(temp);
	}
	else if (temp >= Tmin) return F5PMfT(temp);
	else return -1;
    }


    public double F1PMfT(double temp) {
	return (-17.8D+17.31457D*Math.pow(temp,1.555414D))*98066.5D;
    }


    public double F2PMfT(double temp) {
	// Melting pressure in pascals, second temperature range
	double C_bandS1_21[]=new double[6];
	C_bandS1_21[1]=3.42097E+01 ;
	C_bandS1_21[2]=-4.531231E+01 ;
	C_bandS1_21[3]=3.226926E+01 ;
	C_bandS1_21[4]=-4.91282E+00 ;
	C_bandS1_21[5]=3.10795E-01 ;
	// This range is scaled by 9.80665E4 like F1PMfT, not by the 101325 used in F3PMfT through
	// F5PMfT.
	return  (C_bandS1_21[1]+temp*(C_bandS1_21[2]+temp*(C_bandS1_21[3]+temp*(C_bandS1_21[4]+temp*C_bandS1_21[5])))) 
	    * 9.80665E4 ;
    }


    public double F3PMfT(double temp) {
	// Melting pressure in pascals, third temperature range
	double  AB_band[]=new double[4];
	AB_band[1]=17.8537E+00 ;
	AB_band[2]=-15.49444E+00 ;
	AB_band[3]=12.57562E+00 ;
	return (AB_band[1]+temp*(AB_band[2]+temp*AB_band[3]))*101325. ;
    }


    public double F4PMfT(double temp) {
	// Melting pressure in pascals, fourth temperature range
	double C_band[]=new double[4];
	C_band[1]=99.3328E+00 ;
	C_band[2]=-101.4497E+00 ;
	C_band[3]=35.1175E+00 ;
	return (C_band[1]+temp*(C_band[2]+temp*C_band[3]))*101325.0 ;
    }


    public double F5PMfT(double temp) {
	// Melting pressure in pascals, fifth temperature range
	return (24.997E+00+3.3693E+00*Math.pow((temp-7.25E-01),4))*101325.0 ;
    }


    public double[] PsatfT(double dim1,double dim2,double temp) {
	    // Vapor pressure and its derivative with temperature
        double coeff[][] = {{0.D,0.D,0.D},
			    {0.D,-30.93285D,-7.41816D},
			    {0.D,392.47361D,5.42128D},
			    {0.D,-2328.04587D,9.903203D},
			    {0.D,8111.30347D,-9.617095D},
			    {0.D,-17809.80901D,6.804602D},
			    {0.D,25766.52747D,-3.0154606D},
			    {0.D,-24601.4D,0.7461357D},
			    {0.D,14944.65142D,-0.0791791D},
			    {0.D,-5240.36518D,0.D},
			    {0.D,807.93168,0.D},
			    {0.D,14.53333D,0.D}};
	    double Tx,TT,MMN,T8;
	    double[] result=new double[3];
	    // Out-of-range temperatures give -1 for both pressure and slope, with temp still echoed in
	    // the last slot.
	    if((temp > Tcrit+1E-05) || (temp < Tmin)) {
		result[0]=-1.;
		result[1]=-1.;
		result[2]=temp;
		return result;
	    }
	    if(temp > TLamL) {
		TT=1;
		MMN=10;
		// Capping Tx at 1 makes temperatures within the 1E-05 slack above Tcrit return the value
		// at Tcrit.
		Tx=Min(temp/Tcrit,1.D);
	    }
	    else {
		TT=2;
		MMN=8;
		Tx=temp;
	    }
	    double PS=coeff[1][(int)TT]/Tx+coeff[2][(int)TT];
	    double DPS=-coeff[1][(int)TT]/(Tx*Tx);
	    T8=1.D;
	    for (int T3=3 ;T3<=MMN; T3++) {
		// T8 still holds Tx^(T3-3) here, so this adds the derivative of coeff*Tx^(T3-2) before T8
		// is advanced for PS.
		DPS=DPS+coeff[T3][(int)TT]*T8*(double)(T3-2);
		T8=T8*Tx;
		PS=PS+coeff[T3][(int)TT]*T8;
	    }
	    if((TT == 1.)&& ((1.-Tx)>0.)) {
		T8=Math.pow((1.-Tx),0.9);
		PS=PS+(1.-Tx)*coeff[11][(int)TT]*T8;
		// The derivative of (1-Tx)^1.9 is -1.9*(1-Tx)^0.9; the guard skips the term once Tx is
		// capped at 1, where it is zero.
		DPS=DPS-1.9*coeff[11][(int)TT]*T8;
	    }
	    PS=Math.exp(PS);
	    DPS=PS*DPS;
	    // Above the lambda point Tx is temp/Tcrit, so the chain rule divides by Tcrit to give a
	    // slope per kelvin.
	    if(TT == 1.) DPS=DPS/Tcrit;
	    result[0]=PS;
	    result[1]=DPS;
	    result[2]=temp;
	    return result;
	}


    public double Psat(double temp) {
	return PsatfT(0,0,temp)[0];
    }


    public double DLfT(double Temp) {
	// Liquid density from temperature; -1 if the root search fails.
	double[] ds = RootAZ(0.e0,146.14e0,147.e0,155.e0,182.e0,
			       E[8],E[9],E[11],E[13],1,Temp,0);
	int IErr=(int)ds[1];
	if (IErr <= 0) return -1.D;
	return ds[0];
    }


    public double DLfP(double pressure) {
	return DLfT(TLfP(pressure));
    }


    public double DMfP(double pressure) {
	// calculates melting density for a given pressure
	return DMfT(TMfP(pressure));
    }


    public double DMfT(double temperature) {
	// Melting density from temperature.
	double C_rho[]=new double[4];
	C_rho[1] = 167.9361577E+00 ;
	C_rho[2] = 6.728283584E+00 ;
	C_rho[3] = -10.18218341E+00 ;
	double D_rho[]=new double[4];
	D_rho[1] = 146.9940814E+00 ;
	D_rho[2] = 1.858136626E+01 ;
	D_rho[3] = -1.497696476E+00 ;
	double E_rho[]=new double[5];
	E_rho[1] = 154.2809083E+00 ;
	E_rho[2] = 1.890207406E+01 ;
	E_rho[3] = -8.746341757E-01 ;
	E_rho[4] = 2.235656147E-02 ;
	double DMfT=0.0;
	if(temperature > 3.53D) DMfT=E_rho[1]+temperature*(E_rho[2]+temperature*(E_rho[3]+temperature*(E_rho[4])));
	else {
	    double TLx=temperature-1.7673D;
	    double TLL;
	    // Near 1.7673 TLL is set to 0 rather than taking the log of a value near zero; the fit
	    // switches from C_rho to D_rho at that temperature.
	    if (Math.abs(TLx) < 1.E-4) 	TLL=0.D;
	    else TLL=TLx*Math.log(Math.abs(TLx));
	    if (TLx >= 0.D) DMfT=D_rho[1]+D_rho[3]*TLL+D_rho[2]*temperature;
	    else DMfT=C_rho[1]+C_rho[3]*TLL+C_rho[2]*temperature;
	}
	return DMfT;
    }


    public double TLfD(double D) {
	// Lambda temperature from density.
	double V=1000./D;
	// TLam is the field read back below, so LamDer(V) must run first; V = 1000/D, e.g. D = 125
	// gives 8.
	LamDer(V);
	return TLam;
    }


    public double TLfP(double pressure) {
	// Returns the temperature of the lambda line, given the pressure.
	return RootAZ(0.E0,2.17725E0,2.1768E0,2.E0,1.7672E0,
		      E[9],0.0E0,E[2],E[11],2,pressure,0)[0];
    }


    public double TMfD(double D) {
	// Melting temperature from melting density; 0.8 if the root search fails.
	int IErr=0;
	// The inner term is clamped to 1..12, so Pmax lies in 3..14; D = 171.2 gives 0.8, clamped to
	// 1, so Pmax = 3.
	double Pmax=2.E0+Min(Max(1.E0,0.8E0+13.2E0*((D-171.2E0)/136.E0)),12.E0);
	double ts[]=RootAZ(0.E0,0.8E0,Pmax-2.E0,Pmax,14.011E0,E[9],0.E0,E[5],E[10],3,D,IErr);
	IErr=(int)ts[1];
	double TMD=ts[0];
	// Only a negative error code triggers the 0.8 fallback, whereas TMfP returns -1 on zero as
	// well.
	if (IErr < 0) TMD=0.8E0 ;
	return TMD;
    }


    public double TMfP(double pressure) {
	// Returns the temperature of the melting line, given the pressure.
	double Tmmax=14.0104E0;
	double Tmmin=0.8000E0;
	double PMfT;
	int IErr=0;
	double eolpar=2.0000E0;
	double eohpar=8.0000E0;
	double ts[]=RootAZ(0.E0,Tmmin,eolpar,eohpar,Tmmax,E[8],E[10],E[2],E[10],4,pressure,IErr);
	IErr=(int)ts[1];
	PMfT=ts[0];
	if (IErr <= 0) return -1.D;
	return PMfT;
    }


    public double DenMax(double temp) {
	// Returns the maximum density, given the temperature.
	double DmaxBand[]=new double[5];
	double Tx;
	DmaxBand[1]=-16.70040531E+00 ;
	DmaxBand[2]=485.7565167E+00 ;
	DmaxBand[3]=-258.5274317E+00 ;
	DmaxBand[4]=51.61716546E+00 ;
	double DmaxBand2[]=new double[5];
	DmaxBand2[1]=292.4157352E+00 ;
	DmaxBand2[2]=1202.25329E+00 ;
	DmaxBand2[3]=-1859.861872E+00 ;
	DmaxBand2[4]=1060.045153E+00 ;
	double DmaxBand3[]=new double[4];
	DmaxBand3[1]=0.9714767056E+00 ;
	DmaxBand3[2]=474.5050407E+00;
	DmaxBand3[3]=-302.8968312E+00;
	double DenMax;
	// The same 0.5 margin is added to every branch on return; at temp 50, Tx is 1.
	if (temp < 14.05D) DenMax=DMfT(temp);
	else {
	    Tx=100.D/(temp+50.D);
	    if (temp < 74.99D) DenMax=DmaxBand[1]+Tx*(DmaxBand[2]+Tx*(DmaxBand[3]+Tx*DmaxBand[4]));
	    else if (temp < 300.01D) DenMax=DmaxBand2[1]+Tx*(DmaxBand2[2]+Tx*(DmaxBand2[3]+Tx*DmaxBand2[4]));
	    else DenMax=DmaxBand3[1]+Tx*(DmaxBand3[2]+Tx*DmaxBand3[3]);
	}
	return DenMax+0.5D;
    }


    public double H3K(double D) {
	// Enthalpy from density; -1 for a density that is not positive.
	double C_1K[]=new double[5];
	C_1K[1] = 4954.376389E0 ;
	C_1K[2] = -130.2167945E0 ;
	C_1K[3]=657.1877607E0;
	C_1K[4] = -13.82310121E0 ;
	// Checked before the square root, so a zero or negative density never reaches it; D = 100000
	// gives DR = 1.
	if(D <= 0) return -1.E0;
	double DR=Math.sqrt(1.E-5*D);
	return C_1K[1]+DR*(C_1K[2]+DR*(C_1K[3]+DR*C_1K[4]));
    }


    public double S3K(double D) {
	// Entropy from density; -1 for a density that is not positive.
	double C_2K[]=new double[6];
	C_2K[1] = 2365.990305E0 ;
	C_2K[2] = -30.12076857E0 ;
	C_2K[3] = -34.92403215E0 ;
	C_2K[4] = 5.141720002E0 ;
	C_2K[5] = -.261267804E0 ;
	if(D <= 0) return -1.E0;
	double DR=Math.sqrt(1.E-5*D);
	return (C_2K[1]+DR*(C_2K[2]+DR*(C_2K[3]+DR*(C_2K[4]+DR*C_2K[5]))));
    }


    public double U3K(double D) {
	// Internal energy from density; -1 for a density that is not positive.
	double C_3K[]= new double[6];
	C_3K[1] = 4947.998498E0 ;
	C_3K[2] = -100.8309679E0 ;
	C_3K[3] = -106.6139445E0 ;
	C_3K[4] = 29.95380841E0 ;
	C_3K[5] = -1.536198940E0 ;
	if(D <= 0) return -1.E0;
	double DR=Math.sqrt(1.E-5*D);
	return (C_3K[1]+DR*(C_3K[2]+DR*(C_3K[3]+DR*(C_3K[4]+DR*C_3K[5]))));
    }


    public double D3K(double D) {
	// Density fit as a function of density; -1 for a density that is not positive.
	double C_4K[] = new double[6];
	C_4K[1] = 1.398535389E+02 ;
	C_4K[2] = 1.496220385E+00 ;
	C_4K[3] = 2.334289084E+00 ;
	C_4K[4] = -0.3419086874E+00 ;
	C_4K[5] = 1.716145720E-02 ;
	if(D <= 0) return -1.E0;
	double DR=Math.sqrt(1.E-5*D);
	return (C_4K[1]+DR*(C_4K[2]+DR*(C_4K[3]+DR*(C_4K[4]+DR*C_4K[5]))));
    }


    public double DFsat(double T) {
	// Saturated liquid density from temperature.
	double C_Dn[]=new double[7];
	C_Dn[1]=-34.34500882E0 ; 
	C_Dn[2]=+.4501470666E0 ; 
	C_Dn[3]=-6.89546017E0 ; 
	C_Dn[4]=54.42223002E0 ; 
	C_Dn[5]=-97.16273774E0 ; 
	C_Dn[6]=17.85061367E0 ;
	double C_DLam[]=new double[5];
	C_DLam[1]=-1.29782247E0 ;
	C_DLam[2]=-4.911239491E0 ;
	C_DLam[3]=1.021276082E0 ;
	C_DLam[4]=-2.626058542E0 ;
	double C_DxL[]=new double[6];
	C_DxL[1]=-2.433560558E+02 ;
	C_DxL[2]=1.814476908E+03 ;
	C_DxL[3]=2.425346403E+03 ;
	C_DxL[4]=-4.604869802E+02 ;
	C_DxL[5]=2.453561962E+02 ;
	double SlumpN,SKSD,SKSLUMP,REDFAC,TDX,FLam,TSq;
	double DFsat=0.0;
	REDFAC=Dcrit/GMWT;
	if (T >= 3.1853E+00)  {
	    if (T <= 5.1060E+00) {
		TDX=(T-Tcrit)/(TLamL-Tcrit);
		FLam=Math.pow(TDX,0.33333333333333333E00);
		SlumpN=1.E0/TDX;
		SKSLUMP=C_Dn[1]*Math.log(TDX);
		for(int T3=2;T3<=6; T3++){
		    SKSLUMP=SKSLUMP+C_Dn[T3]*(1.E0-SlumpN);
		    // Resetting at T3 == 4 skips the zero power, whose 1-1 term would vanish, so the
		    // exponents of TDX run -1, -2/3, -1/3, 1/3, 2/3.
		    if (T3 == 4) SlumpN=FLam;
		    else SlumpN=SlumpN*FLam;
		}
		SKSD=REDFAC+Math.exp(SKSLUMP)*(36.514E0-REDFAC);
	    }
	    else SKSD=REDFAC+Math.pow(Max(1.E-20,(Tcrit-T)/(Tcrit-5.1060E+00)),0.33333333333333333E00)*(93.32750E0/GMWT-REDFAC);
	    DFsat=SKSD*GMWT;
	}
	else {
	    FLam=T-TLamL;
	    if (FLam >= 0.E0) {
		DFsat=DLamLf+FLam*(C_DLam[2]+FLam*(C_DLam[3]+FLam*C_DLam[4]));
		// 0*log(0) would be NaN, so the term is skipped exactly at TLamL, where DFsat equals
		// DLamLf.
		if(FLam != 0.e0)DFsat+=C_DLam[1]*FLam*Math.log(FLam);
	    }
	    else  {
		// FLam is strictly negative here, so log(-FLam) is finite.
		SlumpN=FLam*(Math.log(-FLam)-1.E0);
		TSq=T*T;
		DFsat=((TSq*TSq*(C_DxL[1]*SlumpN+C_DxL[2]*FLam+C_DxL[3]+C_DxL[4]*TSq)+C_DxL[5]*TSq)*1.E-6+1.E0)*145.188E0;
	    }
	}
	return DFsat;
    }


    public double DGsat(double T) {
	// Saturated gas density from temperature; -1 at or below 0.799 K.
	double C_Dxv[]=new double[9];
	double C_Dv[]=new double[9];
	double SKDV;
	C_Dxv[1]=-5.618978079E+02 ;
	C_Dxv[2]=3.300736785E+00 ;
	C_Dxv[3]=-6.031200561E+01 ;
	C_Dxv[4]=6.129901560E+02 ;
	C_Dxv[5]=-2.718577178E+03 ;
	C_Dxv[6]=1.285185020E+03 ;
	C_Dxv[7]=-4.406873907E+02 ;
	C_Dxv[8]=7.163145577E+01  ;
	C_Dv[1]=-7.41816E+00 ;
	C_Dv[2]=5.42128E+00 ;
	C_Dv[3]=9.903203E+00 ;
	C_Dv[4]=-9.617095E+00 ;
	C_Dv[5]=6.804602E+00 ;
	C_Dv[6]=-3.0154606E+00 ;
	C_Dv[7]=0.7461357E+00 ;
	C_Dv[8]=-0.0791791E+00 ;
	double REDFAC=Dcrit/GMWT;
	double DGsat=0.D;
	if (T > TLamL) {
	    if (T > 5.1060E+00) SKDV=REDFAC+Math.pow(Max(1.E-20,(Tcrit-T)/(Tcrit-5.1060E+00)),0.33333333333333333)*(46.508700E0/GMWT-REDFAC);
	    else {
		double TDG=(T-Tcrit)/(TLamL-Tcrit);
		double VFLAM=Math.pow(TDG,0.33333333333333333E0);
		double VSlump=1.E0/TDG;
		double SDL=C_Dxv[1]*Math.log(TDG);
		for(int T3=2; T3<=8; T3++){
		    SDL=SDL+C_Dxv[T3]*(1.E0-VSlump);
		    // Same exponent sequence as DFsat, carried on to 1 and 4/3 for T3 = 7 and 8.
		    if (T3 == 4) VSlump=VFLAM;
		    else VSlump=VSlump*VFLAM;
		}
		SKDV=REDFAC+Math.exp(SDL)*(0.294058864E0 - REDFAC);
	    }
	    DGsat=SKDV*GMWT;
	}
	else {
	    // The limit is 0.799, just under Tmin = 0.8; at or below it -1 is returned.
	    if (T > 0.799E0) {
		// C_Dv repeats the below-lambda column of PsatfT, so after Math.exp VFLAM equals Psat(T)
		// before the division.
		double VFLAM=C_Dv[1]/T+C_Dv[2];
		double VSlump=1.E0;
		for(int T3=3 ; T3<=8; T3++){
		    VSlump=VSlump*T;
		    VFLAM=VFLAM+C_Dv[T3]*VSlump;
		}
		VFLAM=Math.exp(VFLAM)/(2077.2258E0*T);
		DGsat=VFLAM/(1.E0+(0.0537E0-0.514E0/T)/4.0026E0*VFLAM)+.00164E0 *Math.pow(VFLAM,3);
	    }
	    else DGsat= -1;
	}
	return DGsat;
    }

							//work array passed to RootAZ

				   //result array

	/**
	 * Lambda-line fit in R = T - TLamL, returning {pressure Pa, dP/dT, enthalpy, dH/dT, T}. Slots
	 * 1 and 3 are the exact R-derivatives of slots 0 and 2. At T = TLamL, R = 0, so pressure is
	 * 101325*(A[1]+A[6]).
	 */
	public double[] Kierst(double cT0,double cP0,double cU0, double cS0, double T)
	{
		double A[] = new double[8];double B[] = new double[8];
		A[1]=0.42774167;A[2]=-94.820469;A[3]=-85.817089;A[4]=-102.39597;A[5]=-76.735240;
		A[6]=-0.37798315;A[7]=42.148155;B[1]=0.14841216;B[2]=-0.15036724;B[3]=-0.32811465;
		B[4]=-0.52635312;B[5]=-0.37937084;B[6]=-0.00226216;B[7]=36.64523;

		double R=T-TLamL;
		double EE=Math.exp(A[7]*R);
		double F=A[3]+R*(A[4]+R*A[5]);
		double G=B[3]+R*(B[4]+R*B[5]);
		double Pres=101325*(A[1]+R*(A[2]+R*F)+A[6]*EE);
		double DPDT=101325*(A[2]+R*(2*A[3]+R*(3*A[4]+R*4*A[5]))+A[6]*A[7]*EE);
		EE=Math.exp(B[7]*R);
		double Ent=1000*(B[1]+R*(B[2]+R*G)+B[6]*EE);
		double HT=1000*(B[2]+R*(2*B[3]+R*(3*B[4]+R*4*B[5]))+B[6]*B[7]*EE);

		double []answer = new double [5];
		answer[0]=Pres;answer[1]=DPDT;answer[2]=Ent;
		answer[3]=HT;answer[4]=T;
		return answer;
	}


   public double D175K(double P)
      {
          double A[] = new double [7];
             A[1]=-0.8129582813;
             A[2]=18.5990126;
             A[3]=-6.344068036;
             A[4]=2.844939685;
             A[5]=-0.8216755033;
             A[6]=0.1044392629;

   	// The fit is in MPa: 2e6 Pa gives p = 2.
   	double p=1e-6*P;
       double pRtn=146.081+A[1]+p*(A[2]+p*(A[3]+p*(A[4]+p*(A[5]+p*A[6]))));

       return pRtn;
      }


   public double TsatfP(double pPa)
   {
       double hInt=0;
       double pRtn=0;
       // The lower clamp keeps the log finite for zero or negative input.
       double Px=Max(pPa,1.475154);

       // Approximate Tsat to bracket the root search
       double sL=Math.log(Px);
       // The bracket starts 0.04 K below the fitted estimate and spans 0.08 K, clipped to [Tmin,
       // Tcrit].
       double Ta=Max(Tmin,0.6985201046+sL*(0.2654401757+sL*(-0.05434555937+sL*0.005045477179))-0.04);
       double Tb=Min(Tcrit,Ta+0.08);

       double hReturn[]=RootAZ(hInt,Tmin,Ta,Tb,Tcrit,E[10],E[13],E[3],E[10],5,Px,(int) pRtn);
       // Any non-positive search flag means no root; -1 is the failure value.
       if((int) hReturn[1]<= 0){return -1;} else {return hReturn[0];}
   }


   /**
    * Output is {status, x, p, z, T, DF, DG, S}, with status -124 on failure and 2 on success. Only
    * a negative flag counts as failure here.
    */
   public double[] SatfS(int iVrfY,double xVrfY,double pVrfY,double zVrfY, double TVrfY,double DFVrfY,double DGVrfY,double SVrfY)
   {
       double aRtn=0;int mTYP=0;
       double TRtn=0;
       double DFRtn=DFVrfY;
       double DGRtn=DGVrfY;

       // Entropy at or above Scrit is taken as vapor (JR=2, x=1); below it, liquid (JR=1, x=0).
       if(SVrfY>=Scrit){JR=2;
           TRtn=TsatSv(SVrfY);}
           else{
           JR=1;
           TRtn=TsatSL(SVrfY);}

       double Ta=Min(Max(TRtn,0.81),5.12);
       double Tb=Ta+0.06;
       double point_8[]=RootAZ(aRtn,Tmin,Ta,Tb,Tcrit,E[9],aRtn,E[5],E[8],6,SVrfY,mTYP);
		 int iVal=(int) point_8[1];
       if(iVal<0){iVrfY=-124;} else
           {iVrfY=2;TVrfY=point_8[0];pVrfY=SubRT[0];zVrfY=SubRT[1];
           if(JR==2){DGRtn=SubRT[2];DFRtn=D2LfPT(pVrfY,TVrfY);
               xVrfY=1;} else
               {
               DFRtn=SubRT[2];DGRtn=D2VfPT(pVrfY,TVrfY);
                 xVrfY=0;
               }
           }
       double prtn[]=new double[8];
       prtn[0]=iVrfY;prtn[1]=xVrfY;prtn[2]=pVrfY;
       prtn[3]=zVrfY;prtn[4]=TVrfY;prtn[5]=DFRtn;
       prtn[6]=DGRtn;prtn[7]=SVrfY;
       return prtn;
   }


  public double SatS(double SVrfY)
  {
      int aRtn=0;double bRtn=0;

      double point_8[]=PsatfT(aRtn,bRtn,SVrfY);
      double pSat=point_8[0];double qSat=point_8[1];double TSat=point_8[2];
      double dF=0;
      // JR==1 is the liquid side here, matching SatfS; SatD uses JR==0 for liquid, matching SatfD.
      if(JR==1){dF=D2LfPT(pSat,TSat);}else {dF=D2VfPT(pSat,TSat);}
      SubRT[0]=pSat;SubRT[1]=qSat;SubRT[2]=dF;
      return Entrop(dF,TSat);
  }


   public double TsatSL(double SL)
   {
   	double A[] = new double [7];
             A[1]=2.017414715;
             A[2]=-1.192464994;
             A[3]=2.441002711;
             A[4]=-1.804761829;
             A[5]=0.580036035;
             A[6]=-0.06892288428;

   	//saturated liquid branch
   	double Px=Max(SL*0.001, 0.0047);
   	double P5=Math.sqrt(Px);
   	double TEMP=A[1]*Math.pow(Px,0.1736)+Math.pow(Px,4.0)*(A[2]+(P5)*
   		(A[3]+P5*(A[4]+P5*(A[5]+P5*A[6])))  );

   	return TEMP;
   }


  public double TsatSv(double SV)
  {
   	double A[] = new double [7];
             A[1]=-26.21235672;
             A[2]=24.31127551;
             A[3]=-13.7770157;
             A[4]=3.157246354;
             A[5]=-0.3331317936;
             A[6]=0.01342914271;

   	//Saturated Vapor branch
   	double P25=Math.pow((SV*0.001),0.6);
   	double TEMP=A[1]+P25*P25*(A[2]+P25*(A[3]+P25*(A[4]+P25*(A[5]+P25*A[6])))  );
  	return TEMP;
  }


   /**
    * Status travels as a double; callers cast slot 0 back to int.
    */
   public double[] return_8(int ret1,double ret2,double ret3,double ret4, double ret5,double ret6,double ret7,double ret8)
  {
      double []answer = new double [8];
      answer[0]=ret1;answer[1]=ret2;answer[2]=ret3;
      answer[3]=ret4;answer[4]=ret5;answer[5]=ret6;
      answer[6]=ret7;answer[7]=ret8;
      return answer;
  }

   public double[] SatfD(int iErr,double x,double p,double z,double T,double DF,double DG,double D)
   {
       double aRtn=0;
       double hReturn=0;
       double Ts1=0;double Ts2=0;double x_v=0;double Wrk=0;
       int itry=0;
    	double []point_8;
   	// Densities above 146.1603 or below 0.000888 are rejected before any search.
   	if(D>146.1603|| D<0.000888){return return_8(-123,x,p,z,T,DF,DG,D);}

         //------ Saturated Liquid Branch -------------------------------------
   	if(D>93.3275){JR=0;Ts1=2.1852;Ts2=4.5;}else
   	if(D>46.5087){
   		// near the critical point: Tsat from the density distance to Dcrit
   		if(D>=Dcrit){
   			Wrk=93.3275;
   			x_v=0;
   			// Wrk is the fractional distance from Dcrit toward the band edge. D=Dcrit gives 0,
   			// clamped to 1e-8. D=93.3275 gives 1, so T = 5.1953 - 0.0893 = 5.106.
   			Wrk=Math.abs((D-Dcrit)/(Wrk-Dcrit));
   			Wrk=Max(Wrk,1E-8);
   			hReturn=Tcrit-0.0893*Math.pow(Wrk,3);
   			point_8=PsatfT(p,z,hReturn);
   			p=point_8[0];z=point_8[1];T=point_8[2];
   			// The other phase's density mirrors D about Dcrit with slope 0.9766194; the lower half
   			// uses 1.0239403.
   			hReturn=Dcrit-0.9766194*(D-Dcrit);
   			DF=D;
   			DG=hReturn;
   		} else
   		{
   			Wrk=46.5087;
   			x_v=1;
   			Wrk=Math.abs((D-Dcrit)/(Wrk-Dcrit));
   			Wrk=Max(Wrk,1E-8);
   			hReturn=Tcrit-0.0893*Math.pow(Wrk,3);
   			point_8=PsatfT(p,z,hReturn);
   			p=point_8[0];z=point_8[1];T=point_8[2];
   			hReturn=1.0239403;hReturn=Dcrit-hReturn*(D-Dcrit);
   			DG=D;
   			DF=hReturn;
   		}

   		// This band is closed-form only, with no search. x_v is 0 on the dense side of Dcrit and 1
   		// below it.
   		point_8=return_8(2,x_v,p,z,T,DF,DG,D);return point_8;
   	}
   	else{JR=1;Ts1=Tmin+0.06*D;
           Ts2=0.5*(Ts1+Tcrit);}

		//Tsat range is: Tmin to Tcrit
       double point1_4[] = RootAZ(aRtn, Tmin, Ts1, Ts2,
				Tcrit, 0.03, 0.0, 1E-8, 0.0003,
				7, D, itry);
		Wrk=point1_4[0];itry=(int) point1_4[1];
		// The first pass only brackets the root; a non-positive flag aborts with -123.
		if(itry<=0){return return_8(-123,x,p,z,T,DF,DG,D);}
		//refine Tsat, starting from the first estimate Wrk

		aRtn=Min(Wrk,Tcrit-0.005);
		// The second search narrows to a 0.005 K window above the first estimate, never past
		// Tcrit; a negative flag returns -180.
		double bRtn=Min(Wrk+0.005,Tcrit);
		double point_2[] = RootAZ(Wrk, Tmin, aRtn, bRtn, Tcrit,
				E[8], E[10], E[15], E[9], 8, D, itry);
		Wrk = point_2[0];
		itry = (int) point_2[1];
		if (itry < 0) {
			return return_8(-180, x, p, z, T, DF, DG, D);
		}
    		// Pressure and z are read from SubRT as left by the refining search.
    		iErr=2;p=SubRT[0];z=SubRT[1];T=Wrk;
       if(JR==0){DF=D;
           DG=D2VfPT(p,T);
           x=0;
       } else
           {DG=D;DF=D2LfPT(p,T);
           x=1;}
   	return return_8(iErr,x,p,z,T,DF,DG,D);
	}


   public double SatD(double T) {
       // Uses SubRT[0..1] as scratch shared with the caller and overwrites them with the new
       // saturation state.
       double point2[]=PsatfT(SubRT[0],SubRT[1],T);
     	SubRT[0]=point2[0];SubRT[1]=point2[1];T=point2[2];
      if(JR==0){return D2LfPT(SubRT[0],T);}
      else {return D2VfPT(SubRT[0],T);}
   }


     public double SatD1(double T) {
      if(JR==0){return DFsat(T);}
      else {return DGsat(T);}
   }

   /**
    * Y selects the property: "S", "H", "U" or "G", matched exactly and case-sensitively. Anything
    * else returns -299, and a null Y throws.
    */
   public double[] SatfY(int iVrfY,double xVrfY,double pVrfY,double zVrfY, double TVrfY,double DFVrfY,double DGVrfY,double YVrfY, String Y)
   {	//root finder for all 2-D saturation properties
       double aRtn=0;
       int mTYP=0;
       double TRtn=0;

       double opt=0;
       double YV=YVrfY;
	 int iDSE=0;
       double UGRtn=0;
       String chk="S";
       double point_8[];
       double hReturn=0;
       if(Y.equals(chk)) {
           point_8=SatfS(iVrfY,xVrfY,pVrfY,zVrfY,TVrfY,DFVrfY,DGVrfY,YVrfY);return point_8;}

       // for all other properties
       chk="H";
       // iDSE holds the error status returned unchanged if neither range below yields a root.
       if(Y.equals(chk)){opt=Hcrit;UGRtn=1.8766;hReturn=Hmax2P;iDSE=-125;
           TRtn=4.18;JR=9;
           } else
           {
           chk="U";
           if(Y.equals(chk)){opt=Ucrit;UGRtn=1.8665;hReturn=Umax2P;iDSE=-127;
               TRtn=4.21;JR=11;
           } else
           {
           chk="G";
           if(!Y.equals(chk)){return return_8(-299,xVrfY,pVrfY,zVrfY,TVrfY,DFVrfY,DGVrfY,YVrfY);}
           hReturn=-8021.2;UGRtn=-1.8963;opt=hReturn;iDSE=-128;JR=12;
           }}
       // coordinates in two-phase regime
     	if((YV-opt)*(YV-UGRtn)<=0)
     	{
           // YV between opt and UGRtn (inclusive) searches 2 to 4.5 K with x=0. The next test
           // covers opt to hReturn from 4.5 to 5 K with x=1, and is skipped for "G".
           double point_9[]=RootAZ(aRtn,Tmin,2.,4.5,Tcrit,E[8],aRtn,E[11],E[9],9,YV,mTYP);
           hReturn=point_9[0];if((int) point_9[1]>0){iDSE=2;pVrfY=SubRT[0];zVrfY=SubRT[5];
           TVrfY=hReturn;DFVrfY=SubRT[2];DGVrfY=D2VfPT(pVrfY,hReturn);xVrfY=0;
           point_8=return_8(iDSE,xVrfY,pVrfY,zVrfY,TVrfY,DFVrfY,DGVrfY,YV);return point_8;}
           }
		else if (((YV-opt)*(YV-hReturn)<=0)&&(JR!=12))
       {
           double point_9[]=RootAZ(aRtn,TRtn,4.5,5.,Tcrit,E[8],aRtn,E[11],E[9],10,YV,mTYP);
           hReturn=point_9[0];if((int) point_9[1]>0){iDSE=2;pVrfY=SubRT[0];zVrfY=SubRT[5];
           TVrfY=hReturn;DGVrfY=SubRT[2];DFVrfY=D2LfPT(pVrfY,hReturn);xVrfY=1;
            point_8=return_8(iDSE,xVrfY,pVrfY,zVrfY,TVrfY,DFVrfY,DGVrfY,YV);
            return point_8;}
           }

       point_8=return_8(iDSE,xVrfY,pVrfY,zVrfY,TVrfY,DFVrfY,DGVrfY,YV);
       return point_8;
   }

   public double SatLY(double TE)
   {
       // SubRT[5] carries z between calls; SubRT[1] is overwritten with temperature before SHAUG.
       double point_21[]=PsatfT(SubRT[0],SubRT[5],TE);
       SubRT[5]=point_21[1];
       SubRT[0]=point_21[0];TE=point_21[2];
       SubRT[2]=D2LfPT(SubRT[0],TE);
       SubRT[1]=TE;
       double point_9[]=SHAUG(SubRT[0],SubRT[1],SubRT[2],SubRT[3],SubRT[4],SubRT[5],SubRT[6],
               SubRT[7],SubRT[8],SubRT[9],SubRT[10],SubRT[11]);
       SubRT[0]=point_9[0];SubRT[1]=point_9[1];SubRT[2]=point_9[2];
       SubRT[3]=point_9[3];SubRT[4]=point_9[4];SubRT[5]=point_9[5];
       SubRT[6]=point_9[6];SubRT[7]=point_9[7];
       SubRT[8]=point_9[8];SubRT[9]=point_9[9];
       SubRT[10]=point_9[10];SubRT[11]=point_9[11];
       // JR picks the slot: JR=9 returns SubRT[8].
       return SubRT[JR-1];
   }

       public double SatVY(double TE)
       {
           double point_21[]=PsatfT(SubRT[0],SubRT[5],TE);
           SubRT[5]=point_21[1];
       SubRT[0]=point_21[0];TE=point_21[2];
       SubRT[2]=D2VfPT(SubRT[0],TE);
       SubRT[1]=TE;
           double point_9[]= SHAUG(SubRT[0],SubRT[1],SubRT[2],SubRT[3],SubRT[4],SubRT[5],SubRT[6],
           SubRT[7],SubRT[8],SubRT[9],SubRT[10],SubRT[11]);
    	SubRT[0]=point_9[0];SubRT[1]=point_9[1];SubRT[2]=point_9[2];
        SubRT[3]=point_9[3];SubRT[4]=point_9[4];SubRT[5]=point_9[5];
           SubRT[6]=point_9[6];SubRT[7]=point_9[7];
    	SubRT[8]=point_9[8];SubRT[9]=point_9[9];
       SubRT[10]=point_9[10];SubRT[11]=point_9[11];
      return SubRT[JR-1];}

   	/**
   	 * Piecewise correction defined only up to 5.19 K; above that it returns -1, which callers must
   	 * test for.
   	 */
   	public double T7658(double T)
   	{
   	double a[] = new double [5];
       a[1]=-0.0018912609930;
       a[2]=0.00850893784;
       a[3]=-0.0048364285960;
       a[4]=0.0010760754190;
    	double b[] = new double [4];
    	b[1]=0.007530201452;
    	b[2]=-0.0026812594640;
    	b[3]=0.0009784628670;
    	double c[] = new double [4];
    	c[1]=0.006115602751;
    	c[2]=0.001146742367;
    	c[3]=-0.000276784046;

    	if (T<=2.172)
    	{
    		return T+a[1]+T*(a[2]+T*(a[3]+T*a[4]));
    	}
    	else {if(T<=4.082)
    	{
    	    double TI=1/(T-1.7);
    		return T+b[1]+TI*TI*(b[2]+TI*b[3]);
    	} else {if(T<=4.619)
    	    {return T+0.00713;} else
    		{if(T<=5.19)
    	{
    	    double TI=1/(5.4-T);
    		return T+c[1]+TI*(c[2]+TI*c[3]);
    	}}}}

         return -1;

   	}


   	public double RhoBB(double P,double T)
   	{
           // RT/P in litres per mole, using 0.08206 L·atm/(mol·K) with P converted to atm. GMWT
           // over that volume gives kg/m^3. At T=10 and P=101325, ZOmEGA=0.8206.
           double ZOmEGA=0.08206*T*101325/P;
           double CC=40.0/ZOmEGA*Math.pow(T,-3.0);
   		return GMWT/( (ZOmEGA+0.014*(1-0.0/ZOmEGA))*(1-CC)
   		-0.0216*(1-0.05984/ZOmEGA)/(0.08206*T));
   	}



   	/**
   	 * Newton iteration on PressA for at most 5 steps, stopping once a step is below 1e-3. Returns
   	 * {status, D, P, T}: 1 when converged, -207 on a flat slope or no convergence.
   	 */
   	public double[] Df2PT(int IERR, double DO, double P, double T)
   	{
    	double [] point_4 = new double[4];
       double D=D175K(T);
       double F,DGX;point_4[2]=P;point_4[3]=T;
       for(int iter=1;iter<=5;iter++)
       {
           F=P-PressA(D,T);DGX=dPdDA(D,T);
           if(Math.abs(DGX)<1.0e-8){point_4[0]=-207;point_4[1]=D;return point_4;}
           DGX=F/DGX;D=D+DGX;
           if(Math.abs(DGX)<1.0e-3){point_4[0]=1;point_4[1]=D;return point_4;}
       }
       point_4[0]=-207;point_4[1]=D;
       return point_4;
   	}


    public double[] return_5(double ret1,double ret2,double ret3,double ret4, double ret5)
    {
        double []answer = new double [5];
        answer[0]=ret1;answer[1]=ret2;answer[2]=ret3;
        answer[3]=ret4;answer[4]=ret5;
        return answer;
    }


    /**
     * Returns {status, D, x, P, T}. Rejects P above Pmax (-102), P<=0 (-101), T<Tmin (-103) and,
     * on the dense branch, T>Tmax (-104). x is 2 for a found root, -1 when that density exceeds
     * Dcrit.
     */
    public double[] DfPT(int iErr,double D,double x,double P, double T)
   {
       int mTYP=0;

      // correlates densities and pressure
      // P : pressure, Pa(n/m^2)
      // T : temperature, K
      // D : density,  kg/m^3

           double Din1=0;double Din2=0;double Din3=0;
      double Din4=0;double Tin5=0;


      double DNZ=0;
      double DBB=0;
   	// DPT reads T from SubRT[0], so it must be set before RootAZ searches on density.
   	SubRT[0]=T;
   	if( P> Pmax){return return_5(-102,D,x,P,T);}
   	if( P<=0){return return_5(-101,D,x,P,T);}
   	if( T<Tmin){return return_5(-103,D,x,P,T);}

   	//dense branch
   	if(T>(11+1e-6*P)) //T>11 and T>11+0.1P(Mpa)
   	 {if( T>Tmax){return return_5(-104,D,x,P,T);}
   	 DBB=RhoBB(P,T);
   	 Din1=DenMax(T);
        Din2=1e-8;
   	 Din3=Min(DBB,Din1);
   	 Din4=0.9* Din3;}else
   	{
   	 if(T<Tcrit)
   	 {
   	 if( P>=2e6){Tin5=DMfT(T);
   	 Din1=Tin5+ 0.3;
   	 Din3=170;
   	 Din4=0.5*(Din3+ Din1);
   	 Din2=150;
   	 }
   	 else{
   	 if( P<Psat(T))
   	 {
   	 Din3=P/(2200.*T);
   	 Din4=DGsat(T);
   	 Din2=1e-8;
   	 Din1=Din4*1.03;
   	 }
   	 else{Din2=0.97*DFsat(T);
   	 Din4= D175K(P)+1 ;
   	 Din3=0.5*(Din4+ Din2);
   	 Din1=180;}
   	 }
   	 }
   	 else{
           if( P<Pcrit)
   	 {
   	 Din3=P/(HeGasConst*T);
   	 Din2= 1e-08;
           Din1= 70;
   	 Din4=Min( 70,2*Din3);
  	 }
   	 else{Din2= 5;
   	 Din1=DenMax(T);
   	 if( P< 2e+06)
   	 {Din3=320/T+P*0.00002;
   	 Din4=1.5*Din3;}
   	 else{Din3=Min( (80+P*0.0000004),0.7*Din1);
   	 Din4=0.5*(Din3+Din1);
   	 }
          }}}

           double inReturn[]=   RootAZ(DBB,Din2,
           Din3,Din4,Din1,
                E[15],E[10],
           E[15],E[10],11,
           P,mTYP);
           DNZ=inReturn[0];
           if((int) inReturn[1]<= 0)
           {iErr=-201;
               // Below 14.05 K a failed search reports -107 instead of -201.
               if( T<14.05){iErr=-107;}
           } else
           {
               D=DNZ;iErr=1;
               x= 2;
               if(DNZ>Dcrit){x=-1;}
           }
           return return_5(iErr,D,x,P,T);
   }


   public double DPT(double D){return Press(D,SubRT[0]);}


   public void pt(String str)
   {
       System.out.println(str);
   }



   public double[] return_9(double ret1,double ret2,double ret3,double ret4, double ret5,double ret6,double ret7,double ret8,double ret9)
   {
         double []answer = new double [9];
         answer[0]=ret1;answer[1]=ret2;answer[2]=ret3;
         answer[3]=ret4;answer[4]=ret5;answer[5]=ret6;
         answer[6]=ret7;answer[7]=ret8;answer[8]=ret9;
         return answer;
	}


    public double[] DfST(int code, double Di, double Qual, double Dliq, double Dvap, double Pr, double Dlg, double S, double T) {
        double PsatAux = 0.0;
        double Psat = 0.0;
        int rootFlag = 0;

        // S*(S - 64000) >= 0 rejects S <= 0 and S >= 64000 with one test, so only entropies
        // strictly inside (0, 64000) go on. The H and U checks below follow the same pattern.
        if (S * (S - 64000.0) >= 0.0)
            return return_9(-108, Di, Qual, Dliq, Dvap, Pr, Dlg, S, T);
        if (T < Tmin)
            return return_9(-103, Di, Qual, Dliq, Dvap, Pr, Dlg, S, T);
        if (T > Tmax)
            return return_9(-104, Di, Qual, Dliq, Dvap, Pr, Dlg, S, T);

        double quality = 2.0;
        // DST reads the temperature from SubRT[0], so it must be stored before RootAZ runs the
        // density search.
        SubRT[0] = T;
        double Dtop = DenMax(T);
        double Dguess;
        double Dmid;
        double Dbot;

        if (T < Tcrit) {
            double[] sat = PsatfT(Psat, PsatAux, T);
            double Ps = sat[0];
            double PsAux = sat[1];
            T = sat[2];
            Dvap = D2VfPT(Ps, T);
            double Svap = Entrop(Dvap, T);
            if (S >= Svap) {
                Dtop = 1.01 * Dvap;
                // Ideal-gas isotherm: S falls by R*ln(D/Dvap), so D = Dvap*exp((Svap - S)/R). If S
                // - Svap = R, Dguess = Dvap/e, about 0.368*Dvap.
                Dguess = Dvap * Math.exp((Svap - S) / HeGasConst);
                Dmid = Math.sqrt(Dguess * Dtop);
                Dbot = 1e-08;
            }
            else {
                Dliq = D2LfPT(Ps, T);
                double Sliq = Entrop(Dliq, T);
                if (S > Sliq) {
                    // Two-phase mixture: density from the quality
                    double x = (S - Sliq) / (Svap - Sliq);
                    // Specific volume mixes linearly: 1/D = (1-x)/Dliq + x/Dvap. With Dliq=125,
                    // Dvap=25 and x=0.5, D = 125/(1+0.5*4) = 41.67.
                    return return_9(3, Dliq / (1.0 + x * (Dliq / Dvap - 1.0)), x, Dliq, Dvap, Ps, PsAux, S, T);
                }
                Dbot = 0.99 * Dliq;
                Dguess = 0.75 * Dbot + 0.25 * Dtop;
                Dmid = 0.25 * Dbot + 0.75 * Dtop;
            }
        }
        else {
            // Above Tcrit, start from the ideal-gas density relative to the THI reference state.
            // It is scaled by 1.2 and capped at DenMax(T).
            Dguess = Min(1.2 * DHI * Math.exp((SHI - S + CvHI * Math.log(T / THI)) / HeGasConst), Dtop);
            Dbot = 1e-08;
            Dmid = Max(0.67 * Dguess, Dbot);
        }

        double var01 = CvHI * E[10];

        double[] vt3 = RootAZ(Di, Dbot, Dguess, Dmid, Dtop, E[15], E[10], var01, E[10], 12, S, rootFlag);

        double s34 = vt3[0];
        int j;
        if ((int) vt3[1] <= 0) j = -108;
        else {
            // Quality -1 marks a liquid-like single-phase density above Dcrit. It stays 2.0
            // otherwise.
            if (s34 > Dcrit) quality = -1.0;
            j = 1;
        }
        return return_9(j, s34, quality, Dliq, Dvap, Pr, Dlg, S, T);
    }


    public double DST(double D) {
        return Entrop(D, SubRT[0]);
    }


    /**
     * The status code goes first. Negative values are errors, 1 is single phase and 3 is
     * two-phase.
     */
    public double[] return_10(double v0, double v1, double v2, double v3, double v4, double v5, double v6, double v7, double v8, double v9) {
        double[] ds = new double[10];
        ds[0] = v0;
        ds[1] = v1;
        ds[2] = v2;
        ds[3] = v3;
        ds[4] = v4;
        ds[5] = v5;
        ds[6] = v6;
        ds[7] = v7;
        ds[8] = v8;
        ds[9] = v9;
        return ds;
    }


    public double[] DTfHS(int code, double Di, double T, double Qual, double Dliq, double Dvap, double Pr, double Dlg, double H, double S) {
        double Tguess = 0.0;
        int rootFlag = 0;
        int iterFlag = 0;

        // DTHS reads S from SubRT[3] and H from SubRT[4], so both must be set before RootAZ
        // searches for the saturation temperature.
        SubRT[3] = S;
        SubRT[4] = H;
        double quality = 2.0;

        if ((S*(S - 64000.)) >= 0.0) return return_10(-108, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);

        if ((H*(H - 8.1E06)) >= 0.0) return return_10(-109, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);

        double s01;
        double s56;
        if ( H  < Hmax2P ) {
            double[] vt3 = RootAZ(Tguess, Tmin, 1.2, 3.6, Tcrit, E[8], 0.0, E[9], E[10], 13, Zero, rootFlag);
            double s34 = vt3[0];
            if ((int) vt3[1] > 0) {
                // Two-phase solution at the found temperature
                T = s34;
                double[] sat = PsatfT(Pr, Dlg, s34);
                Pr = sat[0];
                Dlg = sat[1];
                s01 = sat[2];
                Dliq = D2LfPT(Pr, s01);
                Dvap = D2VfPT(Pr, s01);
                double Sliq = Entrop(Dliq, s01);
                double Svap = Entrop(Dvap, s01);
                // At the critical point Svap equals Sliq. Quality 0.5 and Dcrit then avoid a
                // division by zero.
                if (Svap != Sliq) {
                    quality = (S - Sliq)/(Svap - Sliq);
                    Di = 1.0/(1.0/Dliq*(1.0 - quality) + 1.0/Dvap*quality);
                } else {
                    quality = 0.5;
                    Di = Dcrit;
                }
                // Outside [0,1] the state is not two-phase. The search starts from the liquid
                // density when the quality is below 0 and from the vapor density when it is above
                // 1.
                if (quality < Zero) s56 = Dliq;
                else {
                    if (!(quality > 1.0))
                        return return_10(3, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
                    s56 = Dvap;
                }
            } else {
                if (S <= Zero) return return_10(-108, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
                if (S < Scrit) {
                    // Temperature is interpolated linearly from Tmin to Tcrit by S/Scrit. For S =
                    // Scrit/2, s01 = 0.8 + 0.5*4.3953 = 2.998 K.
                    s01 = Tmin + S/Scrit*(Tcrit - Tmin);
                    s56  = 1.005*DFsat(s01);
                } else if (S < 8545.) {
                    double frac = (S - Scrit)/(8545. - Scrit);
                    s01 = Tcrit*(1.0 - frac) + 4.17*frac;
                    s56  = 0.95*DGsat(s01);
                } else {
                    if (H <= Zero) return return_10(-109, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
                    s01 = Max(Tmin, (H - 21000.0)*4.17/Hmax2P);
                    // Keeps s01 strictly below Tcrit before DGsat is evaluated.
                    if (s01 >= Tcrit) s01 = Tcrit - 0.04;
                    s56 = DGsat(s01);
                }
            }
        } else {
            // Constant-Cp extrapolation from THI, clamped to [Tcrit+2, Tmax]. For H = HHI -
            // 100*CpHI this gives 200 K.
            s01 = Min(Max(THI + (H - HHI)/CpHI, Tcrit + 2.), Tmax);
            // Density guess is floored at 1e-5 and capped at DenMax for the guessed temperature.
            s56 = Max(Min(DHI*Math.exp((SHI - S - CvHI*Math.log(THI/s01))/HeGasConst), DenMax(s01)), 1.e-5);
        }
        double[] resBuf = new double[3];
        double[] var0f = DTILXY(s56, s01, iterFlag, "HS", H, S);
        double Dnew = var0f[0];
        double Tnew = var0f[1];
        int j;
        if ((int) var0f[2] <= 0) j = -202;
        else {
            Di = Dnew;
            T = Tnew;
            // A single-phase result carries no saturation densities.
            Dliq = Zero;
            Dvap = Zero;
            if (Di > Dcrit) quality = -1.;
            j = 1;
        }
        return return_10(j, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
    }


    public double DTHS(double T) {
        SubRT[1] = T;
        // G = H - T*S at the trial T. The return value is zero when SHAUG's SubRT[11] at the
        // saturated liquid point matches it.
        double G = SubRT[4] - SubRT[1]*SubRT[3];
        double[] sat = PsatfT(SubRT[0], SubRT[5], SubRT[1]);
        SubRT[0] = sat[0];
        SubRT[5] = sat[1];
        SubRT[1] = sat[2];
        SubRT[2] = D2LfPT(SubRT[0], SubRT[1]);
        double[] ctsBuf = new double[12];
        double[] cts = SHAUG(SubRT[0], SubRT[1], SubRT[2], SubRT[3], SubRT[4], SubRT[5], SubRT[6], SubRT[7], SubRT[8], SubRT[9], SubRT[10], SubRT[11]);
        SubRT[0] = cts[0];
        SubRT[1] = cts[1];
        SubRT[2] = cts[2];
        SubRT[3] = cts[3];
        SubRT[4] = cts[4];
        SubRT[5] = cts[5];
        SubRT[6] = cts[6];
        SubRT[7] = cts[7];
        SubRT[8] = cts[8];
        SubRT[9] = cts[9];
        SubRT[10] = cts[10];
        SubRT[11] = cts[11];
        return G - SubRT[11];
    }


    public double[] DTfPX(int code, double Di, double T, double quality, double Dliq, double Dvap, double Dlg, double P, double Y, String s) {
        double[] NewVars = new double[14];
        double[] OldVars = new double[14];
        double[] Derivs = new double[12];
        double[] GradVari = new double[12];
        double[] OriVari = new double[12];
        double X = 0.0;
        double Tguess = 0.0;
        double Dguess = 0.0;
        double Psat = 0.0;
        int i8 = 0;
        int iterFlag = 0;

        // Bounds on Y for P > 1e8, indexed by i8 (8 entropy, 9 enthalpy, 11 internal energy). Y
        // must lie between GradVari[i8] and OriVari[i8].
        GradVari[8] = 2900.;
        GradVari[9] = 712000.;
        GradVari[10] = 0.;
        GradVari[11] = 270000.;
        OriVari[8] = 17400.;
        OriVari[9] = 5.45E06;
        OriVari[10] = 0.;
        OriVari[11] = 1.51E06;

        if (P <= 0.0) return return_9(-101, Di, T, quality, Dliq, Dvap, Dlg, P, Y);

        if (P > Pmax) return return_9(-102, Di, T, quality, Dliq, Dvap, Dlg, P, Y);

        if (s.equals("PS")) {
            code = -108;
            if (Y*(Y - 64000.) >= 0.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
            X = CpHI;
            i8 = 8;
            // Ideal gas with constant Cp from the reference point THI at 1e5 Pa: T = THI*exp((S -
            // SHI + R*ln(P/1e5))/Cp).
            Tguess = THI*Math.exp((Y - SHI + HeGasConst*Math.log(1.E-5*P))/CpHI);
        } else if (s.equals("PH")) {
            code = -109;
            if (Y*(Y - 8.1E06) >= 0.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
            X = CpHI;
            i8 = 9;
            Tguess = THI + (Y - HHI)/CpHI;
        } else if (s.equals("PU")) {
            code = -110;
            if (Y*(Y - 4.73E06) >= 0.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
            X = CvHI;
            i8 = 11;
            Tguess = THI + (Y - UHI)/CvHI;
        }
        if (Y < 1.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
        // A negative aR means no starting temperature has been chosen yet.
        double aR = -1.;
        if (Tguess > 15.0 && P < 1.02E8) {
            Dguess = RhoBB(P, Tguess);
            // The RhoBB guess is kept only at low pressure or when it gives a density below Dcrit.
            if ((P < 2E6) || Dguess < Dcrit) aR = Tguess;
        }
        if (aR < 0.0) {
            if (P < Pcrit) {
                if (P < 1.47) {
                    aR = Max(Tmin, Tguess);
                    // Ideal-gas density. For P = 1 Pa and T = 1 K, D = 1/2077 = 4.8e-4 kg/m**3.
                    Dguess = P/(HeGasConst*aR);
                } else {
                    double Tsat = TsatfP(P);
                    Dvap = D2VfPT(P, Tsat);

                    // OldVars holds saturated-vapor values and NewVars saturated-liquid values.
                    // Slot i8 holds the quantity that Y specifies.
                    if (i8 == 8) {
                        OldVars[8] = Entrop(Dvap, Tsat);
                        if (Y > OldVars[8]) aR = Tsat*Math.exp((Y - OldVars[8])/X);
                    } else {
                        OldVars[1] = P;
                        OldVars[2] = Tsat;
                        OldVars[3] = Dvap;
                        double[] ctsBuf = new double[12];
                        double[] cts = SHAUG(OldVars[1], OldVars[2], OldVars[3], OldVars[4], OldVars[5],
                                OldVars[6], OldVars[7], OldVars[8], OldVars[9], OldVars[10], OldVars[11], OldVars[12]);
                        OldVars[1] = cts[0];
                        OldVars[2] = cts[1];
                        OldVars[3] = cts[2];
                        OldVars[4] = cts[3];
                        OldVars[5] = cts[4];
                        OldVars[6] = cts[5];
                        OldVars[7] = cts[6];
                        OldVars[8] = cts[7];
                        OldVars[9] = cts[8];
                        OldVars[10] = cts[9];
                        OldVars[11] = cts[10];
                        OldVars[12] = cts[11];
                        if (Y > OldVars[i8])
                            aR = Tsat + (Y - OldVars[i8])/X;
                    }

                    // Superheated start: at constant P an ideal gas has D*T fixed, so the vapor
                    // density is scaled by Tsat/aR.
                    if (aR > 0.0) Dguess = Dvap*Tsat/aR;
                    else {
                        Dliq = D2LfPT(P, Tsat);
                        if (i8 == 8) {
                            NewVars[8] = Entrop(Dliq, Tsat);
                        } else {
                            NewVars[1] = P;
                            NewVars[2] = Tsat;
                            NewVars[3] = Dliq;
                            double[] ctsBuf = new double[12];
                            double[] cts = SHAUG(NewVars[1], NewVars[2], NewVars[3], NewVars[4], NewVars[5],
                                    NewVars[6], NewVars[7], NewVars[8], NewVars[9], NewVars[10], NewVars[11], NewVars[12]);
                            NewVars[1] = cts[0];
                            NewVars[2] = cts[1];
                            NewVars[3] = cts[2];
                            NewVars[4] = cts[3];
                            NewVars[5] = cts[4];
                            NewVars[6] = cts[5];
                            NewVars[7] = cts[6];
                            NewVars[8] = cts[7];
                            NewVars[9] = cts[8];
                            NewVars[10] = cts[9];
                            NewVars[11] = cts[10];
                            NewVars[12] = cts[11];
                        }

                        // Y lies between the liquid and vapor values, so the state is two-phase at
                        // Tsat and returns with code 3.
                        if (Y > NewVars[i8]) {
                            // Two-phase mixture between liquid and vapor values
                            double x;
                            if (NewVars[i8] == OldVars[i8])
                                x = .5;
                            else
                                x = Roun01((Y - NewVars[i8])/(OldVars[i8] - NewVars[i8]));
                            double[] satBuf = new double[3];
                            double[] sat = PsatfT(Psat, Dlg, Tsat);
                            double Ps = sat[0];
                            double PsAux = sat[1];
                            return return_9(3, Dliq/(1.0 + x*(Dliq/Dvap - 1.)), sat[2], x, Dliq, Dvap, PsAux, P, Y);
                        }
                        double[] derivBuf = new double[13];
                        double[] der = Deriv(Derivs[1], Derivs[2], Derivs[3], Derivs[4], Derivs[5], Derivs[6], Derivs[7],
                                Derivs[8], Derivs[9], Derivs[10], Derivs[11], Dliq, Tsat);
                        Derivs[1] = der[0];
                        Derivs[2] = der[1];
                        Derivs[3] = der[2];
                        Derivs[4] = der[3];
                        Derivs[5] = der[4];
                        Derivs[6] = der[5];
                        Derivs[7] = der[6];
                        Derivs[8] = der[7];
                        Derivs[9] = der[8];
                        Derivs[10] = der[9];
                        Derivs[11] = der[10];
                        double dT = (Y - NewVars[i8])/Derivs[1];
                        if (i8 == 8) dT *= aR;
                        aR = Tsat + dT;
                        if (aR < Tmin) aR = Tmin;
                        Dguess = Max(D3K(P), Dliq);
                    }
                }
            } else if (P < 2.54E6) {
                // From Pcrit up to 2.54e6 Pa, the start is the 3 K reference state, shifted by Y's
                // distance from its 3 K value.
                Dguess = D3K(P);
                if (i8 == 8) {
                    double S3 = S3K(P);
                    if (Y > S3) {
                        aR = 3.*Math.exp((Y - S3)/X);
                        Dguess = Dguess*3./aR;
                    }
                    else aR = Max(Tmin, 3. + (Y - S3)/X);
                } else {
                    double Y3;
                    if (i8 == 9) Y3 = H3K(P);
                    else
                        Y3 = U3K(P);

                    aR = Max(Tmin, 3. + (Y - Y3)/X);
                    if (Y > Y3) Dguess = Dguess*3./aR;
                }
            } else if (P > 1.E8) {
                if ((Y - GradVari[i8])*(Y - OriVari[i8]) > 0.)
                    return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
                // Fixed start above 1e8 Pa. At P = 1e9 this gives D = 150 + 180 = 330 kg/m**3.
                Dguess = 1.5E2 + 1.8E-7*P;
                aR = 180.;
            } else {
                double Tm = TMfP(P);
                double Dm = DMfP(P);

                NewVars[1] = P;
                NewVars[2] = Tm;
                NewVars[3] = Dm;
                double[] ctsBuf = new double[12];
                double[] cts = SHAUG(NewVars[1], NewVars[2], NewVars[3], NewVars[4], NewVars[5], NewVars[6], NewVars[7],
                        NewVars[8], NewVars[9], NewVars[10], NewVars[11], NewVars[12]);
                NewVars[1] = cts[0];
                NewVars[2] = cts[1];
                NewVars[3] = cts[2];
                NewVars[4] = cts[3];
                NewVars[5] = cts[4];
                NewVars[6] = cts[5];
                NewVars[7] = cts[6];
                NewVars[8] = cts[7];
                NewVars[9] = cts[8];
                NewVars[10] = cts[9];
                NewVars[11] = cts[10];
                NewVars[12] = cts[11];

                // Values more than 0.1% below the melting-line value are rejected with -107.
                if (Y < NewVars[i8]*0.999)
                    return return_9(-107, Di, T, quality, Dliq, Dvap, Dlg, P, Y);

                // Entropy uses an exponential temperature step, the others a linear one. Density
                // is then scaled by sqrt(Tm/aR).
                aR = Tm + (Y - NewVars[i8])/X;
                if (i8 == 8) aR = Tm*Math.exp((Y - NewVars[i8])/X);

                Dguess = Dm*Math.sqrt(Tm/aR);
            }
        }

        double[] varf1 = DTILXY(Dguess, aR, iterFlag, s, P, Y);
        double Dnew = varf1[0];
        double Tnew = varf1[1];
        int j;
        // Only a negative DTILXY flag counts as failure here (-206).
        if ((int) varf1[2] < 0) j = -206;
        else {
            j = 1;
            Dliq = 0.0;
            Dvap = 0.0;
            if (Dnew > Dcrit) quality = -1.;
            else quality = 2.0;
            Di = Dnew;
            T = Tnew;
        }
        return return_9(j, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
    }



    public double[] DTfPG(int code, double Di, double T, double P, double G) {
        double[] OldVars = new double[14];
        int i7 = 0;

        // Only pressures from 1.46 to 3.02e6 Pa are accepted.
        if ((P < 1.46) || (P > 3.02E6))
            return return_5(-113, Di, T, P, G);
        double Pc = P;
        double a9 = H3K(Pc) - 3.*S3K(Pc);
        double a8 = D175K(Pc);
        double a7 = 0.8;
        OldVars[1] = Pc;
        OldVars[2] = a7;
        OldVars[3] = a8;
        double aL = SHAUG(OldVars[1], OldVars[2], OldVars[3], OldVars[4], OldVars[5], OldVars[6], OldVars[7],
                OldVars[8], OldVars[9], OldVars[10], OldVars[11], OldVars[12])[11];
        // G must lie between aL, taken at 0.8 K with the D175K density, and a9 = H - 3*S at 3 K.
        if ((G - aL)*(G - a9) > 0.)
            return return_5(-111, Di, T, P, G);

        // The start temperature is interpolated linearly from 0.8 to 3.0 K by G's position between
        // aL and a9. A G halfway between gives 1.9 K.
        double[] varf2 = DTILXY(a8, 0.8 + (G - aL)/(a9 - aL)*2.2, i7, "PG", P, G);
        double Dnew = varf2[0];
        double Tnew = varf2[1];
        int j;
        if ((int) varf2[2] <= 0) j = -203;
        else {
            j = 1;
            Di = Dnew;
            T = Tnew;
        }
        return return_5(j, Di, T, P, G);
    }



    public double[] return_3(double v0, double v1, double v2) {
        double[] ds = new double[3];
        ds[0] = v0;
        ds[1] = v1;
        ds[2] = v2;
        return ds;
    }


    /**
     * Iterates density and temperature until the property pair named by s
     * (PH, PS, PU, PG or HS) reaches the target values.
     *
     * @param t density guess
     * @param y temperature guess
     * @param mode not used
     * @param s name of the property pair
     * @param tar1 target value of the first property
     * @param tar2 target value of the second property
     * @return density, temperature and convergence flag
     */
    public double[] DTILXY(double t, double y, int mode, String s, double tar1, double tar2) {
        double[] dtil = new double[12];
        double[] propar = new double[14];
        double adet = 1.0;
        double dd = 0.0;
        double dt = 0.0;
        int iflag = 0;
        double xl = 0.3;
        int ll = 1;

        for (int loop = 1; loop <= 30; loop++) {
            double pp = Press(t, y);
            propar[1] = pp;
            propar[2] = y;
            propar[3] = t;
            double[] rdl = SHAUG(propar[1], propar[2], propar[3], propar[4], propar[5], propar[6], propar[7], propar[8], propar[9], propar[10], propar[11], propar[12]);
            propar[1] = rdl[0];
            propar[2] = rdl[1];
            propar[3] = rdl[2];
            propar[4] = rdl[3];
            propar[5] = rdl[4];
            propar[6] = rdl[5];
            propar[7] = rdl[6];
            propar[8] = rdl[7];
            propar[9] = rdl[8];
            propar[10] = rdl[9];
            propar[11] = rdl[10];
            propar[12] = rdl[11];
            // On the first pass dtil is all zeros, so Deriv always runs at least once before adet
            // is used.
            if (ll != 0) {
                double[] ddl1 = Deriv(dtil[1], dtil[2], dtil[3], dtil[4], dtil[5], dtil[6], dtil[7], dtil[8], dtil[9], dtil[10], dtil[11], t, y);
                dtil[1] = ddl1[0];
                dtil[2] = ddl1[1];
                dtil[3] = ddl1[2];
                dtil[4] = ddl1[3];
                dtil[5] = ddl1[4];
                dtil[6] = ddl1[5];
                dtil[7] = ddl1[6];
                dtil[8] = ddl1[7];
                dtil[9] = ddl1[8];
                dtil[10] = ddl1[9];
                dtil[11] = ddl1[10];
                adet = dtil[7] * dtil[7];
            }
            // Any other s leaves dt and dd unchanged from the previous pass.
            if (s.equals("PH")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[9];
                if (Math.abs(deltaHang) < E[9] * tar1 + E[1] && Math.abs(deltaTang) < E[9] * tar2 + E[1]) {
                    iflag = loop;
                }
                dt = ((1.0 + dtil[5]) * deltaHang - t * dtil[5] * deltaTang) / adet;
                dd = dtil[8] * deltaHang + deltaTang / dtil[1];
            } else if (s.equals("PS")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[8];
                // A tar1 of zero makes this relative test Infinity or NaN, so it never passes. The
                // same applies to the PG test.
                if (Math.abs(deltaHang / tar1) < E[9] && Math.abs(y * deltaTang) < E[8] * dtil[1]) {
                    iflag = loop;
                }
                dt = (deltaHang - dtil[5] * t * y * deltaTang) / adet;
                dd = (dtil[4] * deltaHang / t + y * deltaTang) / dtil[1];
            } else if (s.equals("PU")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[11];
                if (Math.abs(deltaHang) < E[9] * tar1 + E[1] && Math.abs(deltaTang) < E[9] * tar2 + E[2]) {
                    iflag = loop;
                }
                double rffv = pp * dtil[6];
                double alph = 1.0 - dtil[5] * rffv / dtil[3];
                dt = (deltaHang - dtil[5] * t * deltaTang) / (adet * alph);
                dd = ((dtil[4] - rffv) * deltaHang / t + deltaTang) / (dtil[1] * alph);
            } else if (s.equals("PG")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[12];
                if ((Math.abs(deltaHang / tar1) < E[10] || Math.abs(deltaHang) < E[1]) && Math.abs(deltaTang / propar[8]) < E[6]) {
                    iflag = loop;
                }
                dt = dtil[4] / (propar[8] * y) * (propar[8] / dtil[5] * dtil[2] - 1.0) * deltaHang + t * deltaTang;
                dd = (deltaHang / t - deltaTang) / propar[8];
            } else if (s.equals("HS")) {
                double deltaHang = tar1 - propar[9];
                double deltaTang = tar2 - propar[8];
                if (Math.abs(deltaHang) < E[10] * Math.abs(tar1) + E[2] && Math.abs(y * deltaTang) < E[10] * Math.abs(tar2) + E[2]) {
                    iflag = loop;
                }
                dt = (deltaHang - (1.0 + dtil[5]) * y * deltaTang) * t / adet;
                dd = (dtil[5] * deltaHang / adet - t * dtil[8] * deltaTang) * y;
            }
            // Once the combined relative step falls below 4e-4 (and only after loop 3), the
            // derivatives stop being recomputed. adet stays frozen and xl = 0 turns off step
            // limiting, so later passes take full steps.
            if (Math.abs(dt / t) + Math.abs(dd / y) < 4e-4 && loop > 3) {
                ll = 0;
                xl = 0.0;
            }
            if (xl > 0.0) {
                // Halve the step on every fourth iteration after the seventh
                if (loop > 7) {
                    if (loop % 4 == 0) {
                        dt *= 0.5;
                        dd *= 0.5;
                    }
                }
                // Each step is limited to xl times the current value, 30% at first, keeping its
                // sign.
                dt = Sign(Min(Math.abs(dt), Math.abs(xl * t)), dt);
                dd = Sign(Min(Math.abs(dd), Math.abs(xl * y)), dd);
            }
            t += dt;
            y += dd;
            if (Math.abs(dt) < E[12] * t && Math.abs(dd) < E[12] * y) {
                iflag = loop;
            }
            if (iflag > 0) {
                return return_3(t, y, iflag);
            }
        }

        // No convergence within 30 passes. Flag 61 means the unlimited phase was reached, and the
        // point returned backs off half of the last step. Flag -200 means it was never reached.
        if (xl < 0.01) {
            return return_3(t - 0.5 * dt, y - 0.5 * dd, 61);
        } else {
            return return_3(t, y, -200);
        }
    }


    public double[] return_7(double a, double b, double c, double d, double e, double f, double g) {
        double[] returnflags = new double[7];

        returnflags[0] = a;
        returnflags[1] = b;
        returnflags[2] = c;
        returnflags[3] = d;
        returnflags[4] = e;
        returnflags[5] = f;
        returnflags[6] = g;

        return returnflags;
    }


    /**
     *
     * Computes temperature from density and pressure.
     *
     */
    public double[] TfDP(int il, double t, double dl, double rholf, double rhovf, double rho, double p) {
        // Returns status, temperature, quality, rholf, rhovf, rho and p. Status 1 means single
        // phase, 3 means two-phase, and a negative status returns the input t unchanged.
        double tl = 0.0;
        double tl1 = 0.0;
        double th1 = 0.0;
        double th = 0.0;
        double rholiq = 0.0;
        double rhovap = 0.0;
        double dtdp = 0.0;
        double delt0 = 0.0;
        int iphase = 0;
        double qual = -1.0;
        int il0 = 1;
        double tg = 0.0;

        if (rho <= 0.0) {
            return return_7(-105, t, qual, rholf, rhovf, rho, p);
        }
        if (p <= 0.0) {
            return return_7(-101, t, qual, rholf, rhovf, rho, p);
        }
        if (p > 1.0133e8)  // Pressure limit
        {
            return return_7(-102, t, qual, rholf, rhovf, rho, p);
        }
        if (p < 1.6e6 || rho < Dcrit) {
            // Ideal-gas starting temperature, capped at 1400. For p = 1e5 and rho = 10 it is about
            // 4.81, which sets no bracket and leads on to the saturation check.
            tl1 = Min(p / (HeGasConst * rho), 1400.0);
            tl = Tmin;
            if (tl1 > 30.0) {
                th1 = 1.05 * tl1;
                tg = Tmax;
            } else {
                if (tl1 > 6.0 || p < 1.48) {
                    th1 = tl1 + 3.0;
                    tg = Tmax;
                }
            }
        }
        double am;
        // tg is still zero when the ideal-gas estimate set no bracket. That happens for dense
        // states, and for gas whose estimate is 6 K or less with p at least 1.48.
        if (tg == 0.0) {
            //		Density is above Dcrit: below the lambda-line liquid density the state may be two-phase
            if (rho < DLamLf) {
                double[] SatfDarray = SatfD(iphase, rholiq, rhovap, dtdp, delt0, rholf, rhovf, rho);
                iphase = (int)SatfDarray[0];
                double psat = SatfDarray[2];
                am = SatfDarray[4];
                rholf = SatfDarray[5];
                rhovf = SatfDarray[6];
                rho = SatfDarray[7];
                if (iphase < 0) {
                    return return_7(-203, t, qual, rholf, rhovf, rho, p);
                }
                if (p < psat) // p is less than vapor pressure of input liquid density
                {
                    tl = TsatfP(p);
                    rholiq = D2LfPT(p, tl);
                    rhovap = D2VfPT(p, tl);
                    // Equal densities would make the lever rule divide by zero, so the quality is
                    // set to 0.5.
                    if (rholiq == rhovap) {
                        qual = 0.5;
                    } else {
                        // Lever rule on specific volumes. For rholiq 125, rhovap 17 and rho 50:
                        // (2.5 - 1) / (7.353 - 1) gives about 0.236.
                        qual = Roun01((rholiq / rho - 1.0) / (rholiq / rhovap - 1.0));
                    }
                    return return_7(3, tl, qual, rholiq, rhovap, rho, p);
                }
                // Quality marks single-phase states: 2.0 below Dcrit, -1.0 otherwise. TfDY uses
                // the same convention.
                if (rho < Dcrit) {
                    qual = 2.0;
                }
                tl = am - 0.001;
                tg = Tmax;
                tl1 = Min(am + .75 * (p - psat) / (rho * 2078.0), 1400.0); //defines initial guess
                th1 = Min(tl1 * 1.25, tg);
            } else {
                //			Density is at or above the lambda-line liquid density: liquid or solid phase
                if (rho < 179.84) {
                    tl = TLfD(rho) + 0.2;
                    iphase = -1;
                } else {
                    tl = TMfD(rho);
                    iphase = 0;
                }
                am = 0.75 * (p - Press(rho, tl)) / (rho * 2078.0);

                // A negative am means p is below the pressure at the lower bound tl, so no
                // temperature in the bracket can match.
                if (am < 0.0) {
                    if (iphase < 0) {
                        return return_7(-180, t, qual, rholf, rhovf, rho, p);
                    } else {
                        return return_7(-107, t, qual, rholf, rhovf, rho, p);
                    }
                }
                tl1 = am + tl;
                th1 = 1.25 * tl1;
                tg = 400.0;
            }
        }
        // TDP reads the density from SubRT[0], so it must be set before the search.
        SubRT[0] = rho;
        double[] Rootarray = RootAZ(th, tl, tl1, th1, tg, E[8], E[11], E[2], E[11], 14, p, iphase);
        tl1 = Rootarray[0]; //find temperature solution for given pressure
        int icnv = (int)Rootarray[1];

        if (icnv < 0) {
            return return_7(-106, t, qual, rholf, rhovf, rho, p);
        } else {
            t = tl1;
        }
        return return_7(il0, t, qual, rholf, rhovf, rho, p);
    }


    /**
     *
     * Function that returns pressure at the density held in SubRT[0].
     *
     * @param x temperature
     */
    public double TDP(double x) {
        return Press(SubRT[0], x);
    }


    /**
     *
     * Computes temperature from density and entropy, enthalpy or internal energy.
     *
     *
     */
    public double[] TfDY(int il, double t1, double dl, double p, double u, double rholf, double rhovf, double rho, double y, String sh) {
        int il0 = 0;
        int il00;
        double tg;
        double Y1 = y;
        // Product form of a range test: it accepts only 0 < rho < 599. The Y1 checks below use the
        // same form with their own upper limits.
        if (rho * (rho - 599.0) >= 0.0) {
            return return_9(-105, t1, dl, p, u, rholf, rhovf, rho, y);
        }
        if (rho > 171.7) {
            tg = TMfD(rho);
        } else {
            tg = Tmin;
        }

        double tl1, th1;
        if (sh.equals("S")) {
            il00 = -108;
            if (Y1 * (Y1 - 6.4e4) >= 0.0) {
                return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
            }
            tl1 = Math.exp(((0.001 * Y1 - 10.037) / 2.07723 + Math.log(rho)) / 1.5);
            tl1 = Max(tg, tl1);
            // JR picks the SHAUG slot that YJfDT returns. Slots 8, 9 and 11 are the same ones
            // DTILXY compares for PS, PH and PU.
            JR = 8;
        } else if (sh.equals("H")) {
            il00 = -109;
            if (Y1 * (Y1 - 8.1e6) >= 0.0) {
                return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
            }
            tl1 = Y1 / CpHI;
            tl1 = Max(tl1, tg);
            JR = 9;
        } else if (sh.equals("U")) {
            il00 = -110;
            if (Y1 * (Y1 - 4.73e6) >= 0.0) {
                return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
            }
            tl1 = Y1 / CvHI;
            tl1 = Max(tl1, tg);
            JR = 11;
        } else {
            return return_9(-299, t1, dl, p, u, rholf, rhovf, rho, y);
        }

        tl1 = Max(tl1, 1.0);
        if (tl1 > 1200.0) {
            tl1 = 1200.0;
            th1 = 1.4e3;
        } else {
            // Upper guess is the smaller of double the guess and the guess plus 50. For example,
            // 10 gives 20 and 80 gives 130.
            th1 = Min(2.0 * tl1, tl1 + 50.0);
        }

        // YJfDT reads the density from SubRT[2].
        SubRT[2] = rho;
        double[] Rootarray = RootAZ(t1, tg, tl1, th1, Tmax, E[9], E[11], E[3], E[10], 15, Y1, il0);
        t1 = Rootarray[0];
        int ll0 = (int)Rootarray[1];

        if (ll0 < 0) {
            return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
        }

        // SubRT[6] is the phase code from the last YJfDT call, stored before negative codes were
        // mapped to 1. A negative FDT code therefore comes back as the status, and code 3 means
        // the two-phase values in SubRT are valid.
        il00 = (int)SubRT[6];
        double qtls1;
        if (il00 == 3) {
            qtls1 = SubRT[7];
            p = SubRT[0];
            rholf = SubRT[3];
            rhovf = SubRT[4];
            u = SubRT[5];
        } else {
            if (rho < Dcrit) {
                qtls1 = 2.0;
            } else {
                qtls1 = -1.0;
            }
        }
        return return_9(il00, t1, qtls1, p, u, rholf, rhovf, rho, y);
    }


    /**
     *
     * Function that returns entropy, enthalpy or internal energy (selected by JR)
     * at the density held in SubRT[2].
     *
     * @param temp input temperature
     * @return calculated quantity
     */
    public double YJfDT(double temp) {
        double YJH;
        double[] propair = new double[14];

        double[] FDTarray = FDT(0, 0.0, 0.0, 0.0, 0.0, 0.0, SubRT[2], temp);
        int il = (int)FDTarray[0];
        double qual = FDTarray[1];
        double h2p = FDTarray[2];
        double h3p = FDTarray[3];
        double rholiq = FDTarray[4];
        double rhovap = FDTarray[5];
        double tls1 = FDTarray[6];
        double t = FDTarray[7];

        SubRT[6] = il;
        // Negative FDT codes are evaluated as single phase here. Only code 3 mixes liquid and
        // vapor.
        if (il < 0) {
            il = 1;
        }
        if (il == 1) {
            rholiq = tls1;
            h2p = Press(tls1, t);
        }
        if (JR == 8) {
            YJH = Entrop(rholiq, t);
        } else {
            propair[1] = h2p;
            propair[2] = t;
            propair[3] = rholiq;

            double[] rdl = SHAUG(propair[1], propair[2], propair[3], propair[4], propair[5], propair[6], propair[7], propair[8], propair[9], propair[10], propair[11], propair[12]);
            propair[1] = rdl[0];
            propair[2] = rdl[1];
            propair[3] = rdl[2];
            propair[4] = rdl[3];
            propair[5] = rdl[4];
            propair[6] = rdl[5];
            propair[7] = rdl[6];
            propair[8] = rdl[7];
            propair[9] = rdl[8];
            propair[10] = rdl[9];
            propair[11] = rdl[10];
            propair[12] = rdl[11];

            YJH = propair[JR];
        }

        if (il == 3) {
            if (JR == 8) {
                // Quality weights the vapor value. With qual 0.25, a liquid value of 10 and a
                // vapor value of 30 give 15.
                YJH = qual * Entrop(rhovap, t) + (1.0 - qual) * YJH;
            } else {
                propair[3] = rhovap;

                double[] rdl = SHAUG(propair[1], propair[2], propair[3], propair[4], propair[5], propair[6], propair[7], propair[8], propair[9], propair[10], propair[11], propair[12]);
                propair[1] = rdl[0];
                propair[2] = rdl[1];
                propair[3] = rdl[2];
                propair[4] = rdl[3];
                propair[5] = rdl[4];
                propair[6] = rdl[5];
                propair[7] = rdl[6];
                propair[8] = rdl[7];
                propair[9] = rdl[8];
                propair[10] = rdl[9];
                propair[11] = rdl[10];
                propair[12] = rdl[11];
                YJH = qual * propair[JR] + (1.0 - qual) * YJH;
            }
            SubRT[7] = qual;
            SubRT[0] = h2p;
            SubRT[3] = rholiq;
            SubRT[4] = rhovap;
            SubRT[5] = h3p;
        }
        return YJH;
    }


    public double[] return_4(double a, double b, double c, double d) {
        double[] returnflags = new double[4];

        returnflags[0] = a;
        returnflags[1] = b;
        returnflags[2] = c;
        returnflags[3] = d;

        return returnflags;
    }


    /**
     *
     * Function that calculates density.
     *
     * @param t1 density guess, replaced by the solution
     * @param dl input temperature
     * @param u target value
     * @return array of properties
     */
    public double[] DfTG(int il, double t1, double dl, double u) {
        int il0 = 0;

        if (dl < 0.8) {
            return return_4(-103, t1, dl, u);
        }
        if (dl > 3.0) {
            return return_4(-112, t1, dl, u);
        }
        // DTG reads the temperature from SubRT[1] on every evaluation.
        SubRT[1] = dl;
        // The density search runs from just under DFsat(dl) up to DMfT(dl). The two inner guesses
        // are a 90/10 mix and the midpoint.
        double rmx = 0.995 * DFsat(dl); // lower bound of the density search
        double rMAX = DMfT(dl);

        double[] Rootarray = RootAZ(t1, rmx, 0.9 * rmx + 0.1 * rMAX, 0.5 * (rmx + rMAX), rMAX, E[7], E[11], E[6], E[11], 16, u, il0);
        il0 = (int)Rootarray[1];

        int ll0;
        if (il0 < 0) {
            ll0 = -111;
        } else {
            ll0 = 1;
            t1 = Rootarray[0];
        }
        return return_4(ll0, t1, dl, u);
    }


    /**
     *
     * Function that sets the density and returns the root-finder target property.
     *
     * @param p input density
     * @return calculated property
     */
    public double DTG(double p) {
        SubRT[2] = p;
        SubRT[0] = PressA(SubRT[2], SubRT[1]);
        // SHAUG's results overwrite SubRT[0]..[11], including [1], which the next DTG call reads
        // as the temperature. The slot returned, [11], is the one TfDY uses for sh "U".
        double[] rdl = SHAUG(SubRT[0], SubRT[1], SubRT[2], SubRT[3], SubRT[4], SubRT[5], SubRT[6], SubRT[7], SubRT[8], SubRT[9], SubRT[10], SubRT[11]);
        SubRT[0] = rdl[0];
        SubRT[1] = rdl[1];
        SubRT[2] = rdl[2];
        SubRT[3] = rdl[3];
        SubRT[4] = rdl[4];
        SubRT[5] = rdl[5];
        SubRT[6] = rdl[6];
        SubRT[7] = rdl[7];
        SubRT[8] = rdl[8];
        SubRT[9] = rdl[9];
        SubRT[10] = rdl[10];
        SubRT[11] = rdl[11];

        return SubRT[11];
    }


    // Dielectric constant minus one as a function of density
    public double DielHe(double rho) {

        double xee = .123493;
        double sl = -5.86e-06;
        double xecor = 1.046516792;

        double xeer = (xee + sl * rho) * xecor;

        // Clausius–Mossotti form. For rho = 145, xeer is about 0.12835 and eps - 1 is about
        // 0.0569.
        double eps = (2. * xeer * rho + 1000.0) / (1000.0 - xeer * rho);

        return eps -= 1.0;
    }


    public double Refr(double rho, double wl) {
        double xx;
        double x;

        if (wl <= 0.0) {
            xx = 1.0;
        } else {
            xx = 1.0 / (wl * wl);
        }
        double eps = DielHe(rho);
        double refra = Math.sqrt(1.0 + eps);

        // Both branches give 2.936e-6 at xx = 0.25, so the correction is continuous. A wl of zero
        // or less is treated as xx = 1.
        if (xx < .25) {
            x = xx * 2.9360000000000003e-06 / .25;
        } else {
            x = 7.3123e-6 + .0092797 / (339.82 - xx) - 3.1704e-5;
        }
        refra += x;
        return refra -= 1.0;
    }


    // Surface tension below the critical temperature
    public double STen(double t) {
        double esten = 0.0;
        if (t >= Tcrit) {
            return 0.0;
        }

        // Zero at and above Tcrit, continuous at Tcrit. At t = 2 it gives about 3.02e-4.
        double tere = (Tcrit - t) / Tcrit;
        esten = tere * (3.89057e-4 + tere * (5.2141e-4 + tere * (-5.79737e-4)));
        return esten;
    }


    // Thermal conductivity
    public double TCon(double rho, double temp) {
        double datcon[] = new double[13];
        double b[] = new double[6];

        datcon[1] = 3.726229668;
        datcon[2] = 0.000186297053;
        datcon[3] = -7.275964435e-07;
        datcon[4] = -0.0001427549651;
        datcon[5] = 3.290833592e-05;
        datcon[6] = -5.213335363e-08;
        datcon[7] = 4.492659933e-08;
        datcon[8] = -5.924416513e-09;
        datcon[9] = 7.087321137e-06;
        datcon[10] = -6.013335678e-06;
        datcon[11] = 8.067145814e-07;
        datcon[12] = 3.995125013e-07;
        b[1] = 0.7034007057;
        b[2] = 3.739232544;
        b[3] = -26.20316969;
        b[4] = 59.82252246;
        b[5] = -49.26397634;

        double rho2 = rho;

        // Below 3.5 K only densities under 69.58 get a value from ConLPT. Denser states return 0.
        if (temp < 3.5) {
            if (rho2 < 69.58) {
                return ConLPT(rho, temp);
            } else {
                return 0.0;
            }
        }

        double t1 = Math.pow(temp, 1.0 / 3.0);
        double t2 = t1 * t1;
        double x = rho * rho;
        double y = rho * x;
        double z;
        if (rho < 1.0e-8) {
            z = 0.0;
        } else {
            z = x * Math.log(rho / 69.64);
        }

        double c = 0.0;

        double lambda_term;
        if (temp > 12.0 || temp < 3.5) {
            c = 0.0;
        } else {
            lambda_term = 1.0 / dPdD(rho, temp) / rho;
            double chi1 = Math.abs((rho - 69.58) / 69.58);
            double chi2 = Math.abs((temp - 5.18992) / 5.18992);
            // r < 1 inside an ellipse around the critical point. At r = 1 the plain term gets full
            // weight, so the blend meets it at the edge.
            double r = Math.pow(chi2 / 0.20, 2.0) + Math.pow(chi1 / 0.25, 2.0);

            // Near the critical point blend in the scaled-equation term
            if (r < 1.0) {
                double y1 = chi2 / Math.pow(chi1, 2.8137310073157007);
                double y2 = (y1 + 0.392) / 0.392;
                double y3 = Math.pow(y2, 0.7108);
                double y4 = Math.pow(1.0 + 0.27156 * y3, 0.24521665728756317);
                lambda_term = r * lambda_term + (1.0 - r) * (4841.3764 / x / ((4.304 * (2.8461 * y2 * y4) - y1 * (2.8461 * y4 / 0.392
                        + 1.9716502959183673 * y3 * y4 / (1.0 + 0.27156 * y3) * 0.1742999999999999) / 0.3554)
                        * Math.pow(chi1, 3.3040000000000003)) / 227460.0);
            }
            double d = dPdT(rho, temp);
            double f = temp * temp * Math.sqrt(lambda_term) / rho / Viscos(rho, temp) * d * d * Math.exp(-18.66 * Math.pow(chi2, 2.0) - 4.25 * Math.pow(chi1, 4.0));
            c = .00000000000000003468523300000000 * f;
        }

        double tmx1 = temp;
        double ll = 0.0;
        double kk;
        // Sums b[2]/T + b[3]/T^2 + b[4]/T^3 + b[5]/T^4, with tmx1 holding T to the power k-1.
        for (kk = 2.0; kk <= 5.0; kk += 1.0) {
            ll += b[(int) kk] / tmx1;
            tmx1 *= temp;
        }
        lambda_term = Math.pow(temp, b[1]) * Math.exp(ll - 5.882788298);

        double q = x * Math.log(rho / 68.0);
        double a = lambda_term + datcon[1] * c + rho * (datcon[2] + datcon[3] * temp + datcon[4] * t1 + datcon[5] * t2) + y * (datcon[6] + datcon[7] * t1 + datcon[8] * t2)
                + q * (datcon[9] + datcon[10] * t1 + datcon[11] * t2 + datcon[12] / temp);
        return a;
    }


    public double ConLPT(double rho, double temp) {
        double ConHigh;
        // Zero at or below about 1.2 K, linear in temperature and density above.
        if (temp > 1.19999990) {
            ConHigh = 0.001916377113 * temp + 4.654575892e-05 * rho;
        } else {
            ConHigh = 0.0;
        }
        return ConHigh;
    }


    // Viscosity, blended between the low- and high-temperature routines from 3.5 K to 3.75 K
    public double Viscos(double rho, double temp) {
        double a = 0.0, b = 0.0, c;
        double rho2 = rho;
        double temp2 = temp;

        if (temp > 3.50) {
            a = ViscHI(rho2, temp2);
            if (temp >= 3.75) {
                return a;
            }
        }
        if (rho > Dcrit) {
            b = VisLam(rho2, temp2);
        } else {
            b = VisLPT(rho2, temp2);
        }

        if (temp <= 3.50) {
            return b;
        } else {
            // Linear weight over 3.5 to 3.75 K. At 3.6 K, c = 0.4, so the result is 0.4 of ViscHI
            // plus 0.6 of the low-temperature value.
            c = (temp2 - 3.50) / 0.25;
            a = c * a + (1.0 - c) * b;
            return a;
        }
    }

           // [K] temperature used for the fit above 300 K

    public double ViscHI (double Dens, double T) {

        double X, Y, S;
        double S1, S1H, S1L;
        double[] XX = new double[3];

        // Above 300 K the low-temperature fit is held at ln(1500) rather than extrapolated in T.
        if (T <= 300.0) {
         X = Math.log(T);
        } else {
         X = Math.log(Tmax);
        }

        Y = -0.135311743 / X + 1.00347841 + X * ( 1.20654649 + X * (-0.149564551 + X * (0.0125208416)));

        S1L = Math.exp(Y);

        S1 = S1L;

        // At or below 100 K only the low-temperature fit is used. Above 110 K only the
        // high-temperature formula is used.
        if (T > 100.0) {
            S1H = 196.0 * Math.pow(T,0.71938) * Math.exp((12.451 - 295.67 / T) / T - 4.1249);

            // blend the low- and high-temperature fits between 100 K and 110 K
            if (T < 110.0) {
                // The weight is linear in T. For example, T = 105 gives S1 = (S1L + S1H) / 2.
                S1  = S1L + (S1H - S1L) * (T - 100.0) / 10.0;
            }
            else {
                S1 = S1H;
            }
        }

        // Y is Dens / 1000, so Dens = 150 gives Y = 0.15.
        Y = 0.001 * Dens;
        XX[0] = -47.5295259 / X + 87.6799309 + X * (-42.0741589 + X * ( 8.33128289 - 0.589252385 * X));
        XX[1] = 547.309267 / X - 904.870586 + X * (431.404928 + X * (-81.4504854 + X * 5.37008433));
        XX[2] = -1684.39324 / X + 3331.0863 + X * (-1632.19172 + X * (308.804413 - 20.2936367 * X));

        // density series
        X = Y * (XX[0] + Y * (XX[1] + Y * XX[2]));

        // At Dens = 0 the exponent is 0 and exp(0) - 1 = 0, so the result is just 1.0e-7 * S1.
        S = 1.0e-7 * (S1 + S1L * (Math.exp(X) - 1.0));

        return S;
    }



    public double VisLam (double Dens, double T) {

        int i;
        double D1, T00, X, S, Tr, DLhalf;
        double[] DM = new double[4];
        double[] AL = new double[9];
        double[] BL = new double[9];
        double[] CI = new double[3];

        CI[1] = 1.8;
        CI[2] = -4.79;

        DM[1] = 2.505885162;
        DM[2] = 0.5230553382;
        DM[3] = 0.5607799718;

        AL[1] = -112.7424846;  // fA
        AL[2] = 209.5894826;
        AL[3] = -128.6503418;

        AL[4] = -79.51538104;
        AL[5] = 201.5521019;
        AL[6] = -123.1199069;

        AL[7] = -64.60724357;
        AL[8] = 54.24829902;

        BL[1] = 877.2148954;    // fB
        BL[2] = -2515.234338;
        BL[3] = 2679.676294;

        BL[4] = 346.9587682;
        BL[5] = -1509.946785;
        BL[6] = 2056.348276;

        BL[7] = 288.6724375;
        BL[8] = -383.1832082;

        D1 = Dens;
        T00 = TLfD(D1);

        // At or below about 1.2 K the lambda-region fit is not used and 0 is returned.
        if (T < 1.1999999) {
            return 0;
        }

        // relative distance from the lambda temperature
        Tr  = Math.abs( 1.0 - T / T00 );
        // DLhalf is 0 at Dens = DLamLf and 1.0 at 10 percent above it.
        DLhalf = 10.0 * ( D1 / DLamLf - 1.0 );

        // The index i selects CI: 2 at or below the lambda temperature T00, 1 above it.
        if (T <= T00) {
            i = 2;
            S  =  BL[4] + Tr * (BL[5] + Tr*BL[6]) + DLhalf * Tr * (BL[7] + Tr*BL[8]);
            X = Tr * Tr * (BL[1] + Tr * (BL[2] + Tr*BL[3]) + DLhalf * S);
        } else {
            i = 1;
            S = AL[4] + Tr * (AL[5] + Tr*AL[6]) + DLhalf * (AL[7] + Tr * AL[8]);
            X = Tr * Tr * (AL[1] + Tr * (AL[2] + Tr*AL[3]) + DLhalf * S);
        }

        return (X + 10.0 * (1.0 + CI[i] * Math.pow(Tr + 1.0e-8, .84))
                * (DM[1] + DLhalf * (DM[2] + DLhalf * DM[3]))) * 1.0e-7;
    }



    public double VisLPT (double Dens, double T){

        double[] AL = new double[3];
        double S;

        // The result is linear in T and density. At or below about 1.2 K it returns 0.
        if (T > 1.1999999) {
            AL[1] = 0.2539133848;
            AL[2] = 0.01024277783 * Dens;

            S = 1e-6 * (AL[1] * T + AL[2]);

            return S;
        }

        return 0.0;
    }



    // Finds X in [Xa, Xb] with RootFunc(Ifunc, X) == Fval, starting from X1 and X2.
    // Returns {root, status}; a negative status means failure.
    public double[] RootAZ (double X, double Xa, double X1, double X2, double Xb, double EpsX, double RelX,
            double EpsF, double RelF, int Ifunc, double Fval, int Istat) {

        double[] XS = new double[5];   // abscissas, used from index 1
        double[] FS = new double[5];   // RootFunc - Fval at XS, used from index 1
        double Xlim = 0.0;
        double[] Res = new double[2];

        Res[0] = X;
        Res[1] = Istat;

        // invalid interval or starting points
        if (Xa == Xb || X1 == X2 || (X1 - Xa) * (X1 - Xb) > 0.0 || (X2 - Xa) * (X2 - Xb) > 0.0) {
            Res[1] = -1;
            return Res;
        }

        // invalid tolerances
        if (EpsX <= 0.0 || RelX < 0.0 || EpsF <= 0.0 || RelF < 0.0) {
            Res[1] = -2;
            return Res;
        }

        int AtLim = 0;
        // Ftol is the residual accepted as a root. For example, EpsF = 1e-6, RelF = 0 and Fval =
        // 100 give 1e-6 + 1e-8 * 100 = 2e-6.
        double Ftol = EpsF + (1e-08 + RelF) * Math.abs(Fval);

        FS[1] = RootFunc(Ifunc, X1) - Fval;
        if (Math.abs(FS[1]) < Ftol) {
            Res[1] = 1.0;
            Res[0] = X1;
            return Res;
        }

        FS[2] = RootFunc(Ifunc, X2) - Fval;
        if (Math.abs(FS[2]) < Ftol) {
            Res[1] = 2.0;
            Res[0] = X2;
            return Res;
        }

        double Ratio = FS[2] / FS[1];
        // Only the sign of Ratio is used after this, and swapping the points does not change its
        // sign. Equal residuals, and a NaN ratio, fall through to status -3.
        if (Math.abs(Ratio) > 1.00000001) {
            // order the points so that the second one has the smaller residual
            double Tmp = FS[2];
            FS[2] = FS[1];
            FS[1] = Tmp;
            XS[1] = X2;
            XS[2] = X1;
        } else {
            if (!(Ratio < 0.99999999)) {
                Res[1] = -3.0;
                return Res;
            }
            XS[1] = X1;
            XS[2] = X2;
        }

        double DX = XS[2] - XS[1];
        // For example, XS = 1 and 2 with FS = 4 and 2 give 2 * 1 / 2 + 2 = 3.
        XS[3] = FS[2] * DX / (FS[1] - FS[2]) + XS[2];   // secant step

        if (Ratio > 0.0) {
            // no sign change yet: the step heads for one end of the interval
            if ((Xa - XS[2]) / DX >= 0.0) {
                Xlim = Xa;
            } else {
                Xlim = Xb;
            }
            // Status -4 means the search is already at the limit with no sign change found.
            if (Math.abs(XS[2] - Xlim)
                    < 0.5 * (EpsX + (RelX + 1e-08) * Math.abs(XS[2]) + (RelX + 1e-08) * Math.abs(XS[2]))) {
                Res[1] = -4.0;
                return Res;
            }
            // A step past Xlim is clamped to it. AtLim then makes a second unbracketed step fail
            // with -4.
            if ((XS[3] - Xlim) * (XS[3] - XS[1]) >= 0.0) {
                XS[3] = Xlim;
                AtLim = 1;
            }
        } else if (Math.abs(DX) <= EpsX + (RelX + 1e-08) * Math.abs(XS[1]) + (RelX + 1e-08) * Math.abs(XS[2])) {
            Res[1] = 0.0;
            Res[0] = XS[3];
            return Res;
        }

        FS[3] = RootFunc(Ifunc, XS[3]) - Fval;
        if (Math.abs(FS[3]) < Ftol) {
            Res[0] = XS[3];
            Res[1] = 3.0;
            return Res;
        }

        int Nslow = 0;   // consecutive steps without a new sign change
        int Nneg = 0;    // consecutive steps with both ratios negative
        // This allows at most 51 iterations. Success statuses are It + 3 or It + 4, and running
        // out returns the last point with status 54.
        for (int It = 0; It <= 50; It++) {
            double R1 = FS[2] / FS[1];
            double R2 = FS[3] / FS[2];
            int Iold;

            if (R2 > 0.0 && R1 > 0.0) {
                // root not bracketed: extrapolate
                if (AtLim != 0) {
                    Res[1] = -4.0;
                    return Res;
                }
                if (R2 >= 0.99999999) {
                    Res[1] = -5.0;
                    return Res;
                }
                double Step = FS[3] * (XS[3] - XS[2]) / (FS[2] - FS[3]);
                if (R1 > R2) {
                    double Step1 = FS[3] * (XS[3] - XS[1]) / (FS[1] - FS[3]);
                    double W = FS[1] / (FS[1] - FS[2]);
                    Step = W * Step + (1.0 - W) * Step1;
                }
                XS[4] = Step + XS[3];
                // When the residual shrinks by less than a factor of 10, the step is lengthened so
                // the search reaches a sign change sooner.
                if (R2 > 0.1) {
                    if (It >= 2) {
                        XS[4] += (It - 1) * DX;
                    } else {
                        XS[4] += (It + 1) * (XS[3] - XS[2]);
                    }
                }
                if ((XS[4] - Xlim) * (XS[4] - XS[1]) > 0.0) {
                    XS[4] = Xlim;
                    AtLim = 1;
                }
                Nslow = 0;
                Iold = 2;
            } else {
                // root bracketed: interpolate
                int Ifar;
                int Inear;
                if (R2 < 0.0) {
                    Ifar = 1;
                    Nslow = 0;
                    if (R1 < 0.0) {
                        Iold = 2;
                        Inear = 3;
                        Nneg++;
                    } else {
                        Iold = 3;
                        Inear = 2;
                        Nneg = 0;
                    }
                } else {
                    Iold = 1;
                    Inear = 3;
                    Ifar = 2;
                    Nslow++;
                    Nneg = 0;
                }

                double Xn = XS[Inear];
                double Xo = XS[Iold];
                double Xf = XS[Ifar];
                double Fn = FS[Inear];

                if (Math.abs(Xo - Xn) <= EpsX + (RelX + 1e-08) * Math.abs(Xo) + (RelX + 1e-08) * Math.abs(Xn)) {
                    Res[1] = It + 3;
                    Res[0] = XS[3];
                    return Res;
                }

                // The method bisects when R2 is near magnitude 1, or when repeated sign flips
                // overshoot strongly (R2 < -0.7 after two or more).
                if (!(Math.abs(R2) >= 0.99999999) && (Nneg < 2 || !(R2 < -0.7))) {
                    double Xs1 = Fn * (Xn - Xo) / (FS[Iold] - Fn) + Xn;
                    double Xs2;
                    if (Math.abs(FS[Ifar] - Fn) < Ftol) {
                        Xs2 = Xo;
                    } else {
                        Xs2 = Fn * (Xn - Xf) / (FS[Ifar] - Fn) + Xn;
                        // Xs2 is kept only if it lies between Xo and Xn.
                        if ((Xs2 - Xo) * (Xs2 - Xn) > 0.0) {
                            Xs2 = Xo;
                        }
                    }
                    double W = (Xn - Xf) / (Xo - Xf);
                    if (Nslow >= 2 && W < 0.3 && R2 > 0.25) {
                        XS[4] = XS[3] + (XS[1] - XS[3]) * Math.sqrt(W);
                    } else {
                        XS[4] = W * Xs1 + (1.0 - W) * Xs2;
                    }
                } else {
                    // bisection
                    XS[4] = 0.5 * (Xo + Xn);
                    Nslow = 0;
                }
            }

            FS[4] = RootFunc(Ifunc, XS[4]) - Fval;
            if (Math.abs(FS[4]) < Ftol) {
                Res[1] = It + 4;
                Res[0] = XS[4];
                return Res;
            }

            // When Iold is 1, XS[1] still brackets the root and is kept, so XS[2] is dropped
            // instead.
            if (Iold >= 2) {
                XS[1] = XS[2];
                FS[1] = FS[2];
            }
            XS[2] = XS[3];
            XS[3] = XS[4];
            FS[2] = FS[3];
            FS[3] = FS[4];
        }

        Res[0] = XS[4];
        Res[1] = 54;
        return Res;
    }


    public static float he2vis() {
        return 0.0F;
    }


    public static float heliumErrorCode() {
        return 0.0F;
    }


    public static float heliumErrorText() {
        return 0.0F;
    }


    public static float prcalc() {
        return 0.0F;
    }


    public static float prdata() {
        return 0.0F;
    }


    public static float satlfx() {
        return 0.0F;
    }


    public static float tfdx() {
        return 0.0F;
    }
}
