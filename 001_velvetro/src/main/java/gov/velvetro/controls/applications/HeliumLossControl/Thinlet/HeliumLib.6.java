package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * HeIIEoS has one column per Region, indexed Region-1. Rows 0..4 feed LogFun, rows 5..34 form the
 * dv-by-tau² grid, and rows 35..40 hold terms in tau alone.
 */
public class HeliumLib {

  // Helium Constants

  private static double UnivGasConst=0.0083143;
  private static double HeIEoSGamma=-0.0033033259;

  // Helium-I EoS Coefficients

  private double HeIEoS[] = new double[32];   // 0 to 31

  // Helium-II EoS Coefficients

  private double HeIIEoS[][] = new double[41][2];  // 0 to 40

  // Lambda Line Constants

  private static double TLamL=2.1768;
  /**
   * The A methods compute Vol as 1000/rho, so dv is zero when rho equals DLamLf.
   */
  private static double VLamLf=(1./HeliumLib.DLamLf)*1000.;

  private static double Pref = 0.101325;

  private double TLam;
  private double dTLdV;
  private double d2TLdV2;
  private double Vsave;

  // Constants

  private static double Zero=0.0;
  private static double Two3RD=2./3.;
  private static double Two7TH=2./7.;

  // Logarithm Functions and Corresponding Potentials

  static double AP;
  static double AD;
  static double AT;
  static double AC;
  static double AR;
  static double AA;
  static double Tsave;
  static double DTsave;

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
}
