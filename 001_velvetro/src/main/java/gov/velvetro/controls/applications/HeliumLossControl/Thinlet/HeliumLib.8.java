package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * Helium property routines built on the RootAZ search. Results come back as double arrays whose
 * slot 0 is a status code, negative on failure. JR and SubRT are state shared between a caller and
 * the functions it searches on, so calls on one instance must not overlap.
 */
public class HeliumLib
{
   /**
    * Mode selector read by SatS, SatD, SatD1, SatLY and SatVY; each caller sets it before
    * searching. SatLY and SatVY return SubRT[JR-1], so JR must be 1 to 12 there.
    */
   private int JR;
   private static double HeGasConst = 2077.23476;	//He gas const: Pv/T: J/(kg.K)
   private static double GMWT = 4.0026;			      //Gram Molecular Weight (g/g-mole)
   private static double Pcrit = 0.2274623E6; 			  //critical pressure
   private static double Tcrit = 5.1953; 					   //critical temperature
   private static double Dcrit = 69.6412374;	//critical density
   private static double Hcrit = 0.2193200E5;				//critical enthalpy
   private static double Ucrit = 0.18682E5;			   //critical internal energy
   private static double Scrit = 0.5768600E4;			//critical entropy
   private static double TLamL = 2.1768;			      //temperature of the lambda transition
   private static double Hmax2P = 0.3074400E5;			//max Enthalpy: 2-phase: enthalpy
   private static double Umax2P = 0.24724E5;		   //max internal energy: 2-phase
   private static double Pmax = 2.028E9;						//upper pressure limit
   private static double Tmax = 1.5000e03; 					 //upper temperature limit
   private static double Tmin = 0.8;               //lower temperature limit
	private double [] E = new double [16];							//work array passed to RootAZ
	private double [] SubRT = new double [13];				   //result array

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
}
