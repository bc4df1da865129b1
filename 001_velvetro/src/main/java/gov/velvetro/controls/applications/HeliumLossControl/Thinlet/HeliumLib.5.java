package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

// Helium property routines: unit table setup and pressure, heat capacity, entropy and
// related state values from density and temperature.
public class HeliumLib {

    // constants 
    private static double UnivGasConst = 0.0083143 ;  // Universal Gas constant (kJ/mol/K)
    private static double HeIEoSGamma = -0.0033033259 ;  

    // Various working variables
    private double[]  HeIEoS = new double[32] ;
    private double[]  Kunits = new double[41] ;

    private static double GMWT =4.0026; // Molar Weight

    private static double Tcrit = 5.1953      ; // Critical Temperature (K)
    private static double DLamLf = 146.15; // Lambda point liq density
    private static double Tmax =1500.0; // Maximum valid temperature (K)
  
    private static double Tmin =0.8; // Minimum temperature (K)

    private static double Two3RD = 2.0/3.0;   // 2/3
    private static double Two7TH = 2.0/7.0;   // 2/7
    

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
    	  double[] r = this.returnSHAUG(rtn0,rtn1,rtn2,S1,S2,S3,S4,S5,Smal,Tmal,Hmal,Amal);
           return r;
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
    double[] r = this.returnSHAUG(rtn0,rtn1,rtn2,S1,S2,S3,S4,S5,Smal,Tmal,Hmal,Amal);
    return r;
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

 
}
