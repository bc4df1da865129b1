package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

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
   private static int     NIV     = 10 ;
   private static int     NIP     = 15 ;

   /**
    * This is static, so a precision set through one instance applies to all of them. initialize
    * passes it to Prcis as its last step.
    */
   private static int     gintPrecis = 3 ;    // current number of digits
   private double E[] = new double[16] ;
   private double SubRT[] = new double[13] ;
   private int JR ;
   private static double UnivGasConst = .0083143 ;   // kj / mol K
   private static double HeIEoSGamma = -.0033033259 ;
   private double HeIEoS[] = new double[32] ;
   private double HeIIEoS[][] = new double[41][2] ;
   private double Prop[][] = new double[42][3] ;
   private double Kunits[] = new double[41] ;
   public String gstrPairs ;          // Legal input pairs
   private String Units[]  = new String[NCF] ;
   private double ConvF[]  = new double[NCF] ;
   /**
    * NOV + 6 gives 45 label slots (0 to 44), and NOV + 7 gives 46 input slots (0 to 45).
    * initialize fills every slot, so changing NOV without adding entries leaves gaps.
    */
   private String gstrLabels[] = new String[NOV + 6] ;
   private int gintPropToInput[] = new int[NOV + 7] ;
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
   private static int In1S;
   private static double Valu1S;
   private static int In2S;
   private static double Valu2S;
   private static int JUnits ;
   private static int IDIDS ;
   private static double WaveSv ;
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

}
