package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaarchive.D44VarArkvReader;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/** This class obtains lifetimes from D44 and makes them available for later use.
  * It applies to HEP collider stores.
*/
public class TeVLumLifesHEPFromD44 {
  public String theStore;
  private Date startStore; // store startup
  private Date earlyStop; // store: end of "early" interval
  private Date lateStart; // store: start of "late" interval
  private Date lateStop; // store: absolute stop date
  SimpleLifeTime[] lumLifeEarly = null; // CDF luminosity lifetime
  SimpleLifeTime[] lumLifeEarlyD0 = null; // D0 luminosity lifetime
  LifeTimeFromD44[] pbarLifeEarly = null; // pbar intensity lifetime
  LifeTimeFromD44[] protonLifeEarly = null; // proton intensity lifetime
  SimpleLifeTime[] lumLifeLate = null; // CDF luminosity lifetime
  SimpleLifeTime[] lumLifeLateD0 = null;  // D0 luminosity lifetime
  LifeTimeFromD44[] pbarLifeLate = null; // pbar intensity lifetime
  LifeTimeFromD44[] protonLifeLate = null; // proton intensity lifetime
  // ....................
  private int numBunch = 36; // number of bunches in a store
  private int  numSets = 0;  // num of sets
  /**
   * These arrays are sized when the field is initialised, so numBunch must stay declared above
   * them.
   */
  double protonNLLife[] = new double[numBunch]; // proton non-luminosity lifetime
  double pbarNLLife[] = new double[numBunch]; // pbar non-luminosity lifetime
  double protonLLife[] = new double[numBunch]; // proton luminosity lifetime
  double pbarLLife[] = new double[numBunch]; // pbar luminosity lifetime
  // .................... temp for lumi fetch from D44
  private double[] timeLumData = null; // temporary for lumberman for CDF luminosity
  private double[] valLumData = null; // temporary for lumberman for CDF luminosity
  private double[] timeLumDataD0 = null; // temporary for lumberman for D0 luminosity
  private double[] valLumDataD0 = null; // temporary for lumberman for D0 luminosity
  // ....................
  private D44VarArkvReader D44VArkv = null;
  // ....................
  private Store myStore;
  public static final double effCross = 70.;
  //----------------------------------------------------------
  public TeVLumLifesHEPFromD44(String aStore, boolean getLateLife) {
    // Builds all early fits for the 36 bunches, then the per-bunch luminosity and non-luminosity
    // lifetimes, and builds the late fits only when getLateLife is true and enough sets exist.
    theStore = aStore;
    //.......... get data from store
    myStore = new Store(theStore);
    Variable tt1 = new Variable(new Case("ColliderShot","HEP"),"C:CASE");
    Variable zeCase = myStore.getValueOfVariable(tt1);
    numSets = zeCase.numSets();
    // With no sets, all fit arrays stay null and the getters return NaN or null. The four *LLife
    // arrays stay zero-filled, so their getters return 0.0.
    if(numSets < 1) return;
    // Sets are addressed from 1 to numSets. The first set gives the store start.
    startStore = new Date(zeCase.getDateInASet(1));
    // stop date is 2 hours after start date or end of data which ever come first
    Calendar aCal = Calendar.getInstance();
    aCal.setTime(startStore);
    aCal.add(aCal.HOUR, 2);
    Date stoptime = aCal.getTime();
    earlyStop = new Date(zeCase.getDateInASet(numSets));
    // The early window ends at the earlier of start plus 2 hours and the last set's date.
    if(earlyStop.after(stoptime)) earlyStop = stoptime;
    // .................
    //.......... get data from lumberjack
    D44VArkv = new D44VarArkvReader();
    lumLifeEarly = new SimpleLifeTime[numBunch];
    lumLifeEarlyD0 = new SimpleLifeTime[numBunch];
    pbarLifeEarly = new LifeTimeFromD44[numBunch];
    protonLifeEarly = new LifeTimeFromD44[numBunch];
    for(int jb=0; jb<numBunch; jb++) {
      //.........    Luminosity
      if( getLumDataOneBunch(jb,true) > 5) {
        // timeLumData and valLumData are scratch arrays that the next fetch replaces, so they must
        // be used before the next call. A fit is made only when more than 5 points survive the
        // filter.
        lumLifeEarly[jb] = new SimpleLifeTime(valLumData,timeLumData,0.02);
      }
      if( getLumDataOneBunchD0(jb,true) > 5) { // true=early part
        lumLifeEarlyD0[jb] = new SimpleLifeTime(valLumDataD0,timeLumDataD0,0.02);
      }
      //.........    Intensity  pbar
      try {
        // A failure is caught for each bunch, and the entry is left null. Every getter checks for
        // that null.
        pbarLifeEarly[jb] = new LifeTimeFromD44(startStore,earlyStop,false,'D',jb,false);
        // free the raw data arrays
        pbarLifeEarly[jb].deleteRawData();
      } catch (Exception ee1) {
        System.out.println(" No Data for pbar lifetime HEP early, message "+ee1.getMessage());
        pbarLifeEarly[jb] = null;
      }
      //.........   Intensity proton
      try {
        protonLifeEarly[jb] = new LifeTimeFromD44(startStore,earlyStop,true,'D',jb,false);
        // free the raw data arrays
        protonLifeEarly[jb].deleteRawData();
      } catch (Exception ee2) {
        System.out.println(" No Data for proton lifetime HEP early, message "+ee2.getMessage());
        protonLifeEarly[jb] = null;
      }
      // Collecting garbage after each bunch releases the raw data dropped by deleteRawData before
      // the next fetch.
      Runtime.getRuntime().gc();
    }
    //.....................................
    //  calculate non-lumi lifetime
    //.......  mean difference of times
    double deltaT = (earlyStop.getTime()-startStore.getTime())/(3600.*1000.);
    for(int jb=0; jb<numBunch; jb++) {
      // There is a need to convert bunch numbering to integer between 0-35
      int da = jb+24;
      if(da > 35) da -= 36;
      int ia = jb+12;
      if(ia > 35) ia -= 36;
      try {
        double aInt = 1e9*pbarLifeEarly[jb].getInt0();
        double aLife = pbarLifeEarly[jb].getLambda(); // in hours
        double pbarLumCDF = lumLifeEarly[ia].getInt0();
        double pbarLumD0 = lumLifeEarlyD0[da].getInt0();
        // Multiplying by 3600 turns the rate into a per-hour value, to match lifetimes in hours.
        // The loss-rate methods leave it out and work per second.
        double interRate = effCross*(pbarLumCDF+pbarLumD0) *1000. *3600.;
        // lifetime for avr of two experiments
        double lumLife = (lumLifeEarly[ia].getLambda()+lumLifeEarlyD0[da].getLambda())/2.;
        // Function F(t) = q*(a(t)-a(t0)) /i(t)
        //  a(t) = exp(-lamb*delT)
        //  i(t) = I0*exp(-t*(lamb+a))  // I0=1
        // integral(F(t)) = expermental value
        // Experimental value E= I0*(a(t0)-a(t1))/(lamb+a)
        //  For lamb*delT = x
        //   I0/(lamb+a) = E*Q
        //   Q= (1-exp(-x))/(x*exp(-a*deltaT))
        //  Define K = a = (lamb-lumLife)/(lamb*lumLife)
        //   For lamb*delT = x
        //    Q = (exp(K*t)-1)/(K*t)
        double a = ( aLife - lumLife) / (aLife*lumLife);
        // Initial pbars divided by the hourly interaction rate, times the factor (exp(x)-1)/x with
        // x=a*deltaT; for example deltaT=2 and a=0.05 give x=0.1 and a factor of about 1.0517. The
        // result is in hours.
        pbarLLife[jb] = aInt/interRate* (Math.exp(deltaT*a) -1.)/(deltaT*a);
        // This solves 1/aLife = 1/LLife + 1/NLLife for NLLife, so NL = LL*aLife/(LL-aLife); for
        // example LL=40 and aLife=20 give NL=40. If LL equals aLife this divides by zero and gives
        // an infinite value, not an exception.
        pbarNLLife[jb] = pbarLLife[jb]*aLife/(pbarLLife[jb]-aLife);
      } catch (Exception e) {
        System.out.println("Failed on calculate pbar non-lumi lifetime "+e.getMessage());
        pbarLLife[jb] = Double.NaN;
        pbarNLLife[jb] = Double.NaN;
      }
      try {
        double pInt = 1e9 * protonLifeEarly[jb].getInt0();
        double pLife = protonLifeEarly[jb].getLambda();
        double LumCDF = lumLifeEarly[jb].getInt0();
        double LumD0 = lumLifeEarlyD0[jb].getInt0();
        double protRate = effCross * (LumCDF + LumD0) *1000. *3600.;
        double lumLife = (lumLifeEarly[jb].getLambda()+lumLifeEarlyD0[jb].getLambda())/2.;
        double a = (pLife-lumLife) / (pLife*lumLife);
        protonLLife[jb] = pInt/protRate*(Math.exp(deltaT*a) - 1.)/(deltaT*a);
        protonNLLife[jb] = protonLLife[jb]*pLife/(protonLLife[jb]-pLife);
      } catch (Exception a) {
        System.out.println("Failed on calculate proton non-lumi lifetime "+a.getMessage());
        protonLLife[jb] = Double.NaN;
        protonNLLife[jb] = Double.NaN;
      }
    }

    Runtime.getRuntime().gc();
    //.................. late part of the store
    // if "late" part is requested, at least lastEarly + 10 sets are needed
    if(!getLateLife) return;
    int lastEarly = 12;
    // The late part needs at least 22 sets. Otherwise the late arrays stay null and the late
    // getters return NaN or null.
    if(zeCase.numSets() < lastEarly + 10) return;
    // The late window always ends at the last set's date.
    lateStop = new Date(zeCase.getDateInASet(zeCase.numSets()));
    // start date, 12 sets before the end, but not earlier then early part
    int iSetLateStart = zeCase.numSets()-12;
    if(iSetLateStart < lastEarly) iSetLateStart = lastEarly;
    lateStart = new Date(zeCase.getDateInASet(iSetLateStart));

    lumLifeLate = new SimpleLifeTime[numBunch];
    lumLifeLateD0 = new SimpleLifeTime[numBunch];
    pbarLifeLate = new LifeTimeFromD44[numBunch];
    protonLifeLate = new LifeTimeFromD44[numBunch];
    for(int jb=0; jb<numBunch; jb++) {
      //.........    Luminosity
      if( getLumDataOneBunch(jb,false) > 5) {
        lumLifeLate[jb] = new SimpleLifeTime(valLumData,timeLumData,0.02);
      }
      if( getLumDataOneBunchD0(jb,false) > 5) { // false=late part
        lumLifeLateD0[jb] = new SimpleLifeTime(valLumDataD0,timeLumDataD0,0.02);
      }
      //.........    Intensity  pbar
      try {
        pbarLifeLate[jb] = new LifeTimeFromD44(lateStart,lateStop,false,'D',jb,false);
        // free the raw data arrays
        pbarLifeLate[jb].deleteRawData();
      } catch (Exception ee3) {
        System.out.println(" No data for pbar lifetime, late part of HEP, message is "+ee3.getMessage());
        pbarLifeLate[jb] = null;
      }
      //.........   Intensity proton
      try {
        protonLifeLate[jb] = new LifeTimeFromD44(lateStart,lateStop,true,'D',jb,false);
        // free the raw data arrays
        protonLifeLate[jb].deleteRawData();
      } catch (Exception ee4) {
        System.out.println(" No data for proton lifetime, late part of HEP, message is "+ee4.getMessage());
        protonLifeLate[jb] = null;
      }
    }
  }
  //----------------------------------------------------------
  public int numSets() {return numSets;}
  //----------------------------------------------------------
  /** Get proton Loss dependent on Luminosity lifetime per bunch in hours */
  public double getProtonLLife(int jb) {
    // Index jb must be in 0..35. The value is NaN if the calculation failed and 0.0 if the
    // constructor returned before computing it.
    return protonLLife[jb];
  }
  //----------------------------------------------------------
  /** Get proton Loss Not-dependent on Luminosity  lifetime per bunch in hours */
  public double getProtonNLLife(int jb) {
    return protonNLLife[jb];
  }
  //----------------------------------------------------------
  /** Get pbar Loss dependent on Luminosity lifetime per bunch in hours */
  public double getPbarLLife(int jb) {
    return pbarLLife[jb];
  }
  //----------------------------------------------------------
  /** Get pbar Loss Not-dependent on Luminosity  lifetime per bunch in hours */
  public double getPbarNLLife(int jb) {
    return pbarNLLife[jb];
  }
  //----------------------------------------------------------
  /** Get proton lifetime per bunch */
  public double getProtonLife(int jb) {
    // Same value as getProtonEarlyLife: the early fit.
    if(protonLifeEarly == null) return Double.NaN;
    if(protonLifeEarly[jb] == null) return Double.NaN;
    return protonLifeEarly[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get early proton lifetime fit per bunch */
  public SimpleLifeTime getProtonEarlyLifeFit(int jb) {
    if(protonLifeEarly == null) return null;
    if(protonLifeEarly[jb] == null) return null;
    return protonLifeEarly[jb].getLife();
  }
  //----------------------------------------------------------
  /** Get early proton lifetime per bunch */
  public double getProtonEarlyLife(int jb) {
    if(protonLifeEarly == null) return Double.NaN;
    if(protonLifeEarly[jb] == null) return Double.NaN;
    return protonLifeEarly[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get early proton lifetime error per bunch */
  public double getProtonEarlyLifeError(int jb) {
    if(protonLifeEarly == null) return Double.NaN;
    if(protonLifeEarly[jb] == null) return Double.NaN;
    return protonLifeEarly[jb].getSigLambda();
  }
  //----------------------------------------------------------
  /** Get late proton lifetime fit per bunch */
  public SimpleLifeTime getProtonLateLifeFit(int jb) {
    if(protonLifeLate == null) return null;
    if(protonLifeLate[jb] == null) return null;
    return protonLifeLate[jb].getLife();
  }
  //----------------------------------------------------------
  /** Get late  proton lifetime per bunch */
  public double getProtonLateLife(int jb) {
    if(protonLifeLate == null) return Double.NaN;
    if(protonLifeLate[jb] == null) return Double.NaN;
    return protonLifeLate[jb].getLambda();
  }
 //----------------------------------------------------------
  /** Get pbar lifetime per bunch */
  public double getPbarLife(int jb) {
    if(pbarLifeEarly == null) return Double.NaN;
    if(pbarLifeEarly[jb] == null) return Double.NaN;
    return pbarLifeEarly[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get early pbar  lifetime per bunch */
  public double getPbarEarlyLife(int jb) {
    if(pbarLifeEarly == null) return Double.NaN;
    if(pbarLifeEarly[jb] == null) return Double.NaN;
    return pbarLifeEarly[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get early pbar  lifetime Fit per bunch */
  public SimpleLifeTime getPbarEarlyLifeFit(int jb) {
    if(pbarLifeEarly == null) return null;
    if(pbarLifeEarly[jb] == null) return null;
    return pbarLifeEarly[jb].getLife();
  }
 //----------------------------------------------------------
  /** Get early pbar lifetime error per bunch */
  public double getPbarEarlyLifeError(int jb) {
    if(pbarLifeEarly == null) return Double.NaN;
    if(pbarLifeEarly[jb] == null) return Double.NaN;
    return pbarLifeEarly[jb].getSigLambda();
  }
   //----------------------------------------------------------
  /** Get late pbar lifetime fit per bunch */
  public SimpleLifeTime getPbarLateLifeFit(int jb) {
    if(pbarLifeLate == null) return null;
    if(pbarLifeLate[jb] == null) return null;
    return pbarLifeLate[jb].getLife();
  }
 //----------------------------------------------------------
  /** Get late pbar lifetime per bunch */
  public double getPbarLateLife(int jb) {
    if(pbarLifeLate == null) return Double.NaN;
    if(pbarLifeLate[jb] == null) return Double.NaN;
    return pbarLifeLate[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get early luminosity lifetime per bunch for CDF*/
  public double getLuminosityEarlyLife(int jb) {
    if(lumLifeEarly == null) return Double.NaN;
    if(lumLifeEarly[jb] == null) return Double.NaN;
    return lumLifeEarly[jb].getLambda();
  }
 //----------------------------------------------------------
  /** Get early luminosity lifetime per bunch for D0*/
  public double getLuminosityEarlyLifeD0(int jb) {
    if(lumLifeEarlyD0 == null) return Double.NaN;
    if(lumLifeEarlyD0[jb] == null) return Double.NaN;
    return lumLifeEarlyD0[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get early luminosity lifetime fit per bunch for CDF*/
  public SimpleLifeTime getLuminosityEarlyLifeFit(int jb) {
    if(lumLifeEarly == null) return null;
    // This may return null for a bunch whose fit had 5 or fewer points.
    return lumLifeEarly[jb];
  }
  //----------------------------------------------------------
  /** Get early luminosity lifetime fit per bunch for D0*/
  public SimpleLifeTime getLuminosityEarlyLifeFitD0(int jb) {
    if(lumLifeEarlyD0 == null) return null;
    return lumLifeEarlyD0[jb];
  }
  //----------------------------------------------------------
  /** Get early luminosity lifetime error per bunch CDF*/
  public double getLuminosityEarlyLifeError(int jb) {
    if(lumLifeEarly == null) return Double.NaN;
    if(lumLifeEarly[jb] == null) return Double.NaN;
    return lumLifeEarly[jb].getSigLambda();
  }
  //----------------------------------------------------------
  /** Get early luminosity lifetime error per bunch for D0*/
  public double getLuminosityEarlyLifeErrorD0(int jb) {
    if(lumLifeEarlyD0 == null) return Double.NaN;
    if(lumLifeEarlyD0[jb] == null) return Double.NaN;
    return lumLifeEarlyD0[jb].getSigLambda();
  }
  //----------------------------------------------------------
  /** Get late luminosity lifetime per bunch for CDF*/
  public double getLuminosityLateLife(int jb) {
    if(lumLifeLate == null) return Double.NaN;
    if(lumLifeLate[jb] == null) return Double.NaN;
    return lumLifeLate[jb].getLambda();
  }
 //----------------------------------------------------------
  /** Get late luminosity lifetime per bunch for D0*/
  public double getLuminosityLateLifeD0(int jb) {
    if(lumLifeLateD0 == null) return Double.NaN;
    if(lumLifeLateD0[jb] == null) return Double.NaN;
    return lumLifeLateD0[jb].getLambda();
  }
  //----------------------------------------------------------
  /** Get late  luminosity lifetime fit per bunch for CDF*/
  public SimpleLifeTime getLuminosityLateLifeFit(int jb) {
    if(lumLifeLate == null) return null;
    return lumLifeLate[jb];
  }
  //----------------------------------------------------------
  /** Get late  luminosity lifetime fit per bunch for D0*/
  public SimpleLifeTime getLuminosityLateLifeFitD0(int jb) {
    if(lumLifeLateD0 == null) return null;
    return lumLifeLateD0[jb];
  }
  //----------------------------------------------------------
  /** Get early pbar loss rate not caused by luminosity */
  public double getPbarEarlyLossRate(int jb) {
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(true,jb);
    if(pbarLifeEarly == null) return Double.NaN;
    if(pbarLifeEarly[ia] == null) return Double.NaN;
    if(lumLifeEarly == null) return Double.NaN;
    if(lumLifeEarly[ia] == null) return Double.NaN;
    if(lumLifeEarlyD0 == null) return Double.NaN;
    if(lumLifeEarlyD0[ia] == null) return Double.NaN;
    double i0 = pbarLifeEarly[ia].getInt0(); // in 1e9
    //****  LossAll = dN/dt(all)= N(1e9)/(3600*tauPbar)
    double LossAll = i0*1.e9/(pbarLifeEarly[ia].getLambda()*3600.);
    double LumCDF = lumLifeEarly[jb].getInt0();
    double LumD0 = lumLifeEarlyD0[ia].getInt0();
    // This is a per-second interaction rate, kept without the 3600 factor so it can be subtracted
    // from LossAll.
    double interRate = effCross*(LumCDF+LumD0)*1000.;
    return LossAll - interRate;
  }
  //----------------------------------------------------------
  /** Get early proton loss rate not caused by luminosity */
  public double getProtonEarlyLossRate(int jb) {
    if(protonLifeEarly == null) return Double.NaN;
    if(protonLifeEarly[jb] == null) return Double.NaN;
    if(lumLifeEarly == null) return Double.NaN;
    if(lumLifeEarly[jb] == null) return Double.NaN;
    if(lumLifeEarlyD0 == null) return Double.NaN;
    if(lumLifeEarlyD0[jb] == null) return Double.NaN;
    double i0 = protonLifeEarly[jb].getInt0(); // in 1e9
    //****  LossAll = dN/dt(all)= N(1e9)/(3600*tauProt)
    double LossAll = i0*1.e9/(protonLifeEarly[jb].getLambda()*3600.);
    double LumCDF = lumLifeEarly[jb].getInt0();
    double LumD0 = lumLifeEarlyD0[jb].getInt0();
    double interRate = effCross*(LumCDF+LumD0)*1000.;
    return LossAll - interRate;
  }
  //----------------------------------------------------------
  /** Get early pbar lifetime due to losses that depend on
    * intensity and not on luminosity */
  public double getPbarEarlyLifeLosses(int jb) {
    double lR = getPbarEarlyLossRate(jb);
    if(Double.isNaN(lR)) return Double.NaN;
    int ia = OSDAVariable36BunchData.getPBarBunchNumber(true,jb);
    double i0 = 1.e9*pbarLifeEarly[ia].getInt0();
    // Lifetime in hours from the non-luminosity loss rate. A zero rate gives an infinite value,
    // and a negative rate gives a negative lifetime.
    return i0/(3600.*lR);
  }
  //----------------------------------------------------------
  /** Get early proton lifetime due to losses that depend on
    * intensity and not on luminosity */
  public double getProtonEarlyLifeLosses(int jb) {
    // NaN from the loss rate means a needed fit is missing, so returning early keeps the null fit
    // below from being dereferenced.
    double lR = getProtonEarlyLossRate(jb);
    if(Double.isNaN(lR)) return Double.NaN;
    double i0 = 1.e9*protonLifeEarly[jb].getInt0();
    return i0/(3600.*lR);
  }

  //----------------------------------------------------------
  public void outResD44Lifes() {
    String text = "Bunch ";
    text += "\t Prot-early  \t Prot-late \t Pbar-early \t Pbar-late  ";
    text += "\t Lum-early \t Lum-late ";
    text += " \t BunchFl ";
    text += " \t Store \n";
    java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(3);
    java.text.NumberFormat nf5 = java.text.NumberFormat.getNumberInstance();
    nf5.setMaximumFractionDigits(5);

    for(int jb=0; jb<numBunch; jb++) {
      text += " "+jb;
      text+= "\t"+nf.format(getProtonEarlyLife(jb));
      if(protonLifeLate != null && protonLifeLate[jb] != null) {
        text+= "\t"+nf.format(getProtonLateLife(jb));
      }
      else {
        text += "\t - ";
      }
      text+= "\t"+nf.format(getPbarEarlyLife(jb));
      if(pbarLifeLate != null && pbarLifeLate[jb] != null) {
        text+= "\t"+nf.format(getPbarLateLife(jb));
      }
      else {
        text += "\t - ";
      }
      text+= "\t"+nf.format(getLuminosityEarlyLife(jb));
      if(lumLifeLate == null || lumLifeLate[jb] == null) {
        text += "\t - ";
      }
      else {
        text+= "\t"+nf.format(getLuminosityLateLife(jb));
      }
      // The flag is 1 for the first bunch of each group of 12 (0, 12, 24), 3 for the last (11, 23,
      // 35) and 2 otherwise.
      if(jb==0 || jb==12 || jb==24) {
        text += "\t 1.";
      }
      else if(jb==11 || jb==23 || jb==35) {
        text += "\t 3.";
      }
      else {
        text += "\t 2.";
      }
      text += "\t "+theStore;
      text += "\n";
    }
    // Output goes to a fixed Windows directory that has to exist, with one file per store.
    String dirPath = "C:\\SDA\\data3\\Lum8\\";
    String fileOO ="L-Life-"+theStore+".txt";
    Util1 utilTmp = new Util1();
    utilTmp.spitItOut(dirPath, fileOO, text);
  }
    //----------------------------------------------------------
  public void outResD44EarlyLossRate() {
    if(protonLifeEarly == null) return;
    if(pbarLifeEarly == null) return;
    if(lumLifeEarly == null) return;
    // The burn-rate lifetimes come from a separate TeVLuminosityCmp1 built for the same store.
    TeVLuminosityCmp1 tLum1 = new TeVLuminosityCmp1(theStore);
    tLum1.outRes2();

    String text = "Bunch-Prot ";
    text += "\t SumProton \t SumPbar";
    text += "\t Prot-LossRate  \t Prot-LifeLoss \t Pbar-LossRate \t Pbar-LifeLoss  ";
    text += "\t ProtLife \t errProtLife \t ProtLifeBurnRate \t PbarLife \t errPbarLife  \t PbarLifeBurnRate ";
    text += " \t BunchFl ";
    text += " \t Store \n";
    java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(3);
    java.text.NumberFormat nf5 = java.text.NumberFormat.getNumberInstance();
    nf5.setMaximumFractionDigits(5);

    double SumProton = 0.;
    for(int jb=0; jb<numBunch; jb++) {
      // An intensity fit may be null if its fetch failed, so null entries are skipped.
      if(protonLifeEarly[jb] == null) continue;
      double aa = protonLifeEarly[jb].getInt0(); // protons in 1e9
      // Only intensities strictly between 1 and 500 (in 1e9) are summed, which leaves out empty or
      // bad bunches. The non-short-circuit & gives the same result here as &&.
      if(aa> 1. & aa<500.) SumProton += aa;
    }

    double SumPbar = 0.;
    for(int jb=0; jb<numBunch; jb++) {
      if(pbarLifeEarly[jb] == null) continue;
      double aa = pbarLifeEarly[jb].getInt0(); // pbars in 1e9
      if(aa> 1. & aa<500.) SumPbar += aa;
    }

    for(int jb=0; jb<numBunch; jb++) {
      int ia = OSDAVariable36BunchData.getPBarBunchNumber(true,jb); // get pbar bunch number
      if(protonLifeEarly[jb]== null) continue;
      if(pbarLifeEarly[ia]== null) continue;
      if(lumLifeEarly[jb]== null) continue;
      text += " "+jb;
      text+= " \t "+nf.format(SumProton);
      text+= " \t "+nf.format(SumPbar);
      text+= "\t"+nf.format(getProtonEarlyLossRate(jb));
      text+= "\t"+nf.format(getProtonEarlyLifeLosses(jb));
      text+= "\t"+nf.format(getPbarEarlyLossRate(jb));
      text+= "\t"+nf.format(getPbarEarlyLifeLosses(jb));
      text+= "\t"+nf.format(getProtonEarlyLife(jb));
      text+= "\t"+nf.format(getProtonEarlyLifeError(jb));
      text+= "\t"+nf.format(tLum1.getProtonLifeFromBurnRate(jb));

      text+= "\t"+nf.format(getPbarEarlyLife(jb));
      text+= "\t"+nf.format(getPbarEarlyLifeError(jb));
      text+= "\t"+nf.format(tLum1.getPbarLifeFromBurnRate(jb));

      if(jb==0 || jb==12 || jb==24) {
        text += "\t 1.";
      }
      else if(jb==11 || jb==23 || jb==35) {
        text += "\t 3.";
      }
      else {
        text += "\t 2.";
      }
      text += "\t "+theStore;
      text += "\n";
    }
    String dirPath = "C:\\SDA\\data8\\LifeLossHep\\";
    String fileOO ="L-v3-"+theStore+".txt";
    Util1 utilTmp = new Util1();
    utilTmp.spitItOut(dirPath, fileOO, text);
  }
  //----------------------------------------------------------
  private int getLumDataOneBunch(int jb, boolean earlyLife) {
    // lumberfetch makes it for one bunch
    int jb1 = jb+1;
    // The device index is 1-based, so bunch 0 reads "C:B0ILUM[1:1]" and values are taken with
    // index jb1.
    String dev = "C:B0ILUM["+jb1+":"+jb1+"]";
    // fetch data
    try {
      if(earlyLife) {
        D44VArkv.fetchDataLumberOrServer(startStore,earlyStop,dev,"Inst2");
      }
      else {
        D44VArkv.fetchDataLumberOrServer(lateStart,lateStop,dev,"Inst2");
      }
    } catch (Exception ee1) {
      if(earlyLife) {
        System.out.println(" No Luminosity data from D44, early part of Hep");
      }
      else {
        System.out.println(" No Luminosity data from D44, late part of Hep");
      }
      System.out.println(" Message is "+ee1.getMessage());
    }

    // A failed fetch is only logged. The empty and error checks on the reader then decide, and a
    // return of 0 means no fit is built for the bunch.
    if(D44VArkv.isEmpty()) return 0;
    if(D44VArkv.hasError()) return 0;
    long[] tt = D44VArkv.getAllTimes(jb1);
    double[] vv = D44VArkv.getAllValues(jb1);
    //......... and clean up
    int nOK = 0;
    // Points are kept only within [0.001, 50] and within 20% of the last accepted value; for
    // example, after 10 a value of 12.5 (25%) is dropped and the reference stays 10. The first
    // sample skips the jump test, and the 0.0001 seed only matters from k=1 on.
    double valPrev = 0.0001;
    for(int k=0; k<tt.length; k++) {
      if(vv[k] < 0.001) continue;
      if(vv[k] > 50.) continue;
      if(k != 0) {
        if(Math.abs(vv[k]-valPrev)/valPrev > 0.2) continue;
      }
      // This compares against the raw previous sample, not the last accepted one.
      if(k!=0 && tt[k]==tt[k-1]) continue; // make sure that times are unique
      valPrev = vv[k];
      nOK++;
    }
    // This is the second pass, which fills arrays sized by the first. Both passes must keep
    // identical filters, or kk overruns the arrays or leaves trailing zeros.
    timeLumData = new double[nOK];
    valLumData = new double[nOK];
    int kk = 0;
    valPrev = 0.0001;
    for(int k=0; k<tt.length; k++) {
      if(vv[k] < 0.001) continue;
      if(vv[k] > 50.) continue;
      if(k != 0) {
        if(Math.abs(vv[k]-valPrev)/valPrev > 0.2) continue;
      }
      if(k!=0 && tt[k]==tt[k-1]) continue; // make sure that times are unique
      valPrev = vv[k];
      // The time origin is the raw first sample tt[0], even when that sample was rejected, so the
      // first stored time may be nonzero.
      timeLumData[kk] = (tt[k]-tt[0])/(3600.);
      valLumData[kk] = vv[k];
      kk++;
    }
    return nOK;
  }
  //----------------------------------------------------------
  private int getLumDataOneBunchD0(int jb, boolean earlyLife) {
    // lumberfetch makes it for one bunch
    int jb1 = jb+1;
    String dev = "C:D0ILUM["+jb1+":"+jb1+"]";
    // fetch data
    try {
      if(earlyLife) {
        D44VArkv.fetchDataLumberOrServer(startStore,earlyStop,dev,"Inst2");
      }
      else {
        D44VArkv.fetchDataLumberOrServer(lateStart,lateStop,dev,"Inst2");
      }
    } catch (Exception ee1) {
      if(earlyLife) {
        System.out.println(" No Luminosity data from D44, early part of Hep");
      }
      else {
        System.out.println(" No Luminosity data from D44, late part of Hep");
      }
      System.out.println(" Message is "+ee1.getMessage());
    }

    if(D44VArkv.isEmpty()) return 0;
    if(D44VArkv.hasError()) return 0;
    long[] tt = D44VArkv.getAllTimes(jb1);
    double[] vv = D44VArkv.getAllValues(jb1);
    //......... and clean up
    int nOK = 0;
    double valPrev = 0.0001;
    for(int k=0; k<tt.length; k++) {
      if(vv[k] < 0.001) continue;
      if(vv[k] > 50.) continue;
      if(k != 0) {
        if(Math.abs(vv[k]-valPrev)/valPrev > 0.2) continue;
      }
      if(k!=0 && tt[k]==tt[k-1]) continue; // make sure that times are unique
      valPrev = vv[k];
      nOK++;
    }
    timeLumDataD0 = new double[nOK];
    valLumDataD0 = new double[nOK];
    int kk = 0;
    valPrev = 0.0001;
    for(int k=0; k<tt.length; k++) {
      if(vv[k] < 0.001) continue;
      if(vv[k] > 50.) continue;
      if(k != 0) {
        if(Math.abs(vv[k]-valPrev)/valPrev > 0.2) continue;
      }
      if(k!=0 && tt[k]==tt[k-1]) continue; // make sure that times are unique
      valPrev = vv[k];
      timeLumDataD0[kk] = (tt[k]-tt[0])/(3600.);
      valLumDataD0[kk] = vv[k];
      kk++;
    }
    return nOK;
  }
  //----------------------------------------------------------
  /** gets start date */
  public Date getStartDate() {
    return startStore;
  }
  //----------------------------------------------------------
  public static void main (String[] args) {
    // args[0] is a store number
    if(args.length == 1) {
      System.out.println(" TeVLumLifesHEPFromD44 Analysis of store "+args[0]);
      TeVLumLifesHEPFromD44 t1 = new TeVLumLifesHEPFromD44(args[0],true);
      t1.outResD44Lifes();
      t1.outResD44EarlyLossRate();
      System.out.println(" Proton Life time intensity for bunch 2 "+t1.getProtonEarlyLife(2));
      return;
    }
    // Store list used when exactly one store number is not given on the command line.
    int[] iGoodStores = {3745};

    int nStB = iGoodStores.length;

    for(int ist=0; ist<iGoodStores.length; ist++) {
      System.out.println(" TeVLumLifesHEPFromD44 Analysis of store "+iGoodStores[ist]);
      TeVLumLifesHEPFromD44 t1 = new TeVLumLifesHEPFromD44(""+iGoodStores[ist],true);
      t1.outResD44Lifes();
      t1.outResD44EarlyLossRate();
    }
  }
}
