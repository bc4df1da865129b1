package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * Instances keep their working property table in Prop. The saved last-call inputs, IDIDS and
 * gintPrecis are static and shared by all instances.
 */
public class HeliumLib {

    //********************************************************
    private static int gintPrecis =  3;      // number of significant figures
    /**
     * Rows are property indexes 0 to 41. Columns are chosen by JPCalc (0 to 2). Row 40 column 0
     * holds the refractive reference value. Row 41 column 2 is set only while the refractive index
     * is being recalculated.
     */
    private double[][]        Prop = new double[42][3]; // working property values
    /**
     * Entries 0 to 39 are per-property unit indexes into Units. Entry 40 is compared against the
     * requested units set in HeUnit.
     */
    private double[]  Kunits = new double[41];   // units specification
    private String[] Units  = new String[NCF];      // unit designations

    private String[]   gstrLabels    = new String[NOV + 6];      // mnemonic labels
    /**
     * This is indexed directly by user property numbers. HeValidate accepts numbers up to 45.
     */
    private int[]      gintPropToInput = new int[NOV + 7];         // property to input translation table
    private int[]      gintLabelToProp = new int[NOV + 6];         // mnemonic string to property translation
    //--------------------------------------------------------
    // Program constants and private variables...
    //........................................................
    private static double HeGasConst  =   2077.23476;     // Ideal Gas Constant
    private static double GMWT        =      4.0026;      // Molecular Weight

    private static double Pcrit       =      227462.3 ;   // Pa, critical pressure
    private static double Tcrit       =         5.1953;   // K, critical temperature
    private static double Dcrit       =       69.6412374; // Kg / m3,  critical density

    private static double PLamL       =      5041.6  ;    // Pa, lambda-temp. saturation pressure
    private static double TLamL       =         2.1768 ;  // K, lambda-temp. saturation temperature
    private static double DLamLf      =       146.15  ;  // Kg / m3, lambda-temp. saturation-liquid density
    private static double DLamLg      =         1.1923727;  // Kg / m3, lambda-temp. saturation-vapor density

    private static double Pmax        =         2.028e9 ; // Pa, maximum supported pressure
    private static double Tmax        =      1500.   ; // K, maximum supported temperature
    private static double Tmin        =         0.8  ;    // K, minimum supported temperature
    private static double Pref        =         0.101325 ;// MPa; ref. state pressure for entropy

    private static String gdblVersion = "3.4";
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
               // The previous Calc result is reused only when both values, the first input code
               // and the units match the saved ones, the last IDID was positive, and the first row
               // of Prop does not sum to a negative number. A cache hit skips Calc entirely.
               if (adblValu2 == Valu2S && adblValu1==  Valu1S && intIn1 == In1S &&
                   intUnits == JUnits  && (Prop[1][0] + Prop[1][1] + Prop[1][2]) >= 0 &&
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
                   robj = (Object) rval;
                   }
                   else {
                       rstr  = "N/A";
                       robj  = (Object) rstr;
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
                   robj = (Object) rval;
               } else if (IDIDS >= 0 && intJmp < 0) {
                   // -15 is the code HeMsg maps to "state point was not in specified fluid phase".
                   // It is returned as a number, not a string.
                   dblVal = -15.0;
                   rval = new Double(dblVal);
                   robj = (Object) rval;
               } else if (IDIDS < 0) {
                   rstr  = "NUM";
                   robj  = (Object) rstr;
               } else if(intJmp == -42) {  //invalid phase
                   rstr = "N/A";
                   robj =  (Object) rstr;
               } else {  //returns a valid number
                   intJmp = JPCalc(aintPhase,IDIDS);
                   dblVal = Prop[intProp][intJmp];
                   rval =   new Double(dblVal);
                   robj =   (Object) rval;
               }
           } else {
               //invalid property, phase, or units
               IDIDS    = -13;     //invalid entry
               // -13 matches HeMsg's "Invalid property or units or phase index in HeCalc". Because
               // IDIDS is now negative, the next call cannot reuse the cache.
               Valu2S   = -71.42857142857143;
               rstr     = "NUM";
               robj     =  (Object) rstr;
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
        rObj = HeCalc(31,aintProp, a, adblValu1, b, adblValu2, aintUnits);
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
            return JM((int) gintPropToInput[aintProp1], (int) gintPropToInput[aintProp2]);

    }
    //********************************************************
    private int UserToIn(int aint1) {
            return (int) gintPropToInput[aint1];
    }
    //********************************************************
    private int UserToIn(double adbl1) {
            int s = (int) adbl1;
            return (int) gintPropToInput[s];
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
}
