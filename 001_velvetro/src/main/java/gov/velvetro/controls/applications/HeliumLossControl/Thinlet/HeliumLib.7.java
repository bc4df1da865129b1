package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

public class HeliumLib { 

    // Tolerances and limits used by the iterations and root searches
    private double[] E = new double[16];
    private static double GMWT = 4.0026;
    private static double Tcrit = 5.1953;
    private static double Dcrit = 69.6412374;
    private static double TLamL = 2.1768;
    private static double DLamLf = 146.15;
    private static double Tmin = 0.8;
    private static double TNRC = 5.106;
    private static double Tlow = 4.804;
    /**
     * Static initializers run in textual order, so DelT must stay below TNRC and Tlow; placed
     * above them it would read 0.0 for both.
     */
    private static double DelT = TNRC - Tlow;
    private double TLam;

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

}
