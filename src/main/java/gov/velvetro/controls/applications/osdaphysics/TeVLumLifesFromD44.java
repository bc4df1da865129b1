/*
 * Fits per-bunch lifetimes for one collider store from archived data and derives each beam's
 * luminous and non-luminous lifetimes. A constructor reads the store's case variable to fix a time
 * window. Each *Fit getter fills its per-bunch SimpleLifeTime array on first use: it calls
 * getLumDataOneBunch, which fetches and filters one device's samples into the shared
 * timeData/valData fields, and the fit is built from those fields right away. getLife combines the
 * luminosity, proton and pbar fits once, guarded by notCalculate, and the NL/L getters read its
 * cached arrays.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaarchive.D44VarArkvReader;

import java.util.Calendar;
import java.util.Date;

public class TeVLumLifesFromD44 {

   public String theStore;

   private Date startTime;
   private Date stopTime;
   /**
    * Only the first constructor uses these two offsets, in minutes, to place the fit window.
    */
   private int timeToStart = 5;    // default 5 minutes after the first set
   private int duration = 120;     // default 2 hours = 120 minutes

   private D44VarArkvReader D44VArkv = null;
   private Store myStore;
   private Variable zeCase;


   /**
    * Fit arrays hold one entry per bunch, indexed 0 to numBunch-1, and stay null until their
    * getter first runs; an entry stays null when its device gave fewer than 6 accepted samples.
    */
   private SimpleLifeTime[] lumLifeCDF = null;
   private SimpleLifeTime[] lumLifeD0 = null;
   private SimpleLifeTime[] pbarLife = null;
   private SimpleLifeTime[] protonLife = null;
   private SimpleLifeTime[] protonBLength = null;
   private SimpleLifeTime[] pbarBLength = null;
   private SimpleLifeTime[] protonSLH = null;
   private SimpleLifeTime[] protonSLV = null;
   private SimpleLifeTime[] pbarSLH = null;
   private SimpleLifeTime[] pbarSLV = null;
  
   /**
    * Filled only by getLife; entries are NaN where a needed fit was missing or threw.
    */
   private double[] protonNLLife = null;
   private double[] pbarNLLife = null;
   private double[] protonLLife = null;
   private double[] pbarLLife = null;

  /**
   * When true there are 36 bunches and devices are read with an index from 1 to 36; when false a
   * single entry is read from the unindexed device.
   */
  private boolean bunchBeam;
  private boolean notCalculate = true;
  private int numBunch = 0;
  private int numSets = 0;
  /**
   * Factor applied to the summed luminosity intercepts in getLife to form an interaction rate.
   */
  public static final double effCross = 70.0d;

  /**
   * Overwritten by every getLumDataOneBunch call that finds data, so these getters return whatever
   * the last fetch left, or null before any fetch.
   */
  private double[] timeData = null;
  private double[] valData = null;
  
  public double[] getTimeData() {
   return timeData;
  }
  
  public double[] getValData() {
   return valData;
  }

   /**
    * Window starts timeToStart minutes after the first set's date and lasts duration minutes,
    * clipped to the last set's date. Example: first set at 10:00 gives 10:05 to 12:05, and a last
    * set at 11:30 moves the stop to 11:30.
    */
   public TeVLumLifesFromD44(String aStore,  boolean isBunch) {
      theStore = aStore;
      myStore = new Store(theStore);
      Variable tt1 = new Variable(new Case("ColliderShot", "HEP"), "C:CASE");
      zeCase = myStore.getValueOfVariable(tt1);
      numSets = zeCase.numSets();
      // Returning here leaves startTime, stopTime and bunchBeam unset and numBunch at 0.
      if(numSets < 1) return;
      startTime = new Date(zeCase.getDateInASet(1));
 
//    time window: starts <timeToStart> minutes after the first set and lasts <duration> minutes
      Calendar aCal = Calendar.getInstance();
      aCal.setTime(startTime);
      aCal.add(Calendar.MINUTE,timeToStart);
      startTime = aCal.getTime();
      aCal.setTime(startTime);
      aCal.add(Calendar.MINUTE,duration);
      stopTime = aCal.getTime();

      Date earlyStop = new Date(zeCase.getDateInASet(numSets));
      if(earlyStop.before(stopTime)) stopTime = earlyStop;
      
      bunchBeam = isBunch;
      if(isBunch) numBunch = 36;
      if(!isBunch) numBunch = 1;
    }



    /**
     * The requested window must lie inside the case's first and last set dates. If it does not,
     * the constructor returns with the full case range as the window and numBunch still 0, so
     * every fit array is empty.
     */
    public TeVLumLifesFromD44(String aStore, Date start, Date stop, boolean isBunch) {
       theStore = aStore;
        
       myStore = new Store(theStore);
       Variable tt1 = new Variable(new Case("ColliderShot", "HEP"), "C:CASE");
       zeCase = myStore.getValueOfVariable(tt1);
       numSets = zeCase.numSets();
       if(numSets < 1) return;
       
       startTime = new Date(zeCase.getDateInASet(1));
       stopTime = new Date(zeCase.getDateInASet(numSets));
       if(start.before(startTime)) return;
       if(stop.after(stopTime)) return;
       if(start.after(startTime)) startTime = start;
       if(stop.before(stopTime)) stopTime = stop;
     
       bunchBeam = isBunch;
       if (isBunch) numBunch = 36;
       if (!isBunch) numBunch = 1;   
    }


       /**
        * Needs the four fits for all bunches, so they are built first. With a = 1/lumLife -
        * 1/life, the luminous lifetime is intensity over interaction rate, times the
        * window-average factor (e^(aΔt) - 1)/(aΔt). The non-luminous lifetime then follows from
        * 1/NL = 1/life - 1/L.
        */
       private void getLife() {

         protonNLLife = new double[numBunch];
         pbarNLLife = new double[numBunch];
         protonLLife = new double[numBunch];
         pbarLLife = new double[numBunch];

         if (lumLifeCDF == null) {
           getLumiLifeFit(0);
         }
         if (lumLifeD0 == null) {
           getLumiLifeFitD0(0);
         }
         if (protonLife == null) {
           getProtonLifeFit(0);
         }
         if (pbarLife == null) {
           getPbarLifeFit(0);
         }
         // Window length in hours, taken from the millisecond dates.
         double deltaT = (stopTime.getTime() - startTime.getTime())/3600000.0d;
         for (int jb = 0; jb < numBunch; jb++) {
          // luminosity bunch indices used for pbar bunch jb at D0 (da) and CDF (ia)
          int da = jb + 24;
          // Wraps modulo 36; for example jb = 20 gives da = 44 - 36 = 8 and ia = 32.
          if (da > 35) da = da - 36;
          int ia = jb + 12;
          if (ia > 35) ia = ia - 36;
          if (!bunchBeam) {
            ia = 0;
            da = 0;
          }
          // A null fit entry throws NullPointerException here, which is caught so the bunch gets
          // NaN instead of stopping the loop.
          try {
            double aInt = 1.0e9d*pbarLife[jb].getInt0();
            double aLife = pbarLife[jb].getLambda();
            double pbarLumCDF = lumLifeCDF[ia].getInt0();
            double pbarLumD0 = lumLifeD0[da].getInt0();
           
            // Uses the pbar bunch's offset CDF and D0 luminosity entries, scaled by 1000 and 3600.
            double interRate = effCross*(pbarLumCDF + pbarLumD0)*1000.0d*3600.0d;
            
            // Mean of the two luminosity lambdas stands for the luminosity lifetime.
            double lumLife = (lumLifeCDF[ia].getLambda() + 
                   lumLifeD0[da].getLambda())/2.0d;
            
            // Equals 1/lumLife - 1/aLife.
            double a = (aLife - lumLife)/(aLife*lumLife);
            
            // If a is exactly 0, this is 0/0 and gives NaN without an exception. Example: deltaT =
            // 2 and a = 0.05 give (e^0.1 - 1)/0.1 ≈ 1.0517.
            pbarLLife[jb] = aInt/interRate*(Math.exp(deltaT*a) - 1.0d)/(deltaT*a);
            // Solves 1/NL = 1/aLife - 1/L for NL.
            pbarNLLife[jb] = (pbarLLife[jb]*aLife)/(pbarLLife[jb] - aLife);
          }
          catch (Exception e) {
            System.out.println("Failed on calculate pbar non-lumi lifetime " + e.getMessage());
            pbarLLife[jb] = Double.NaN;
            pbarNLLife[jb] = Double.NaN;
          }
          try {
            double pInt = 1.0e9d*protonLife[jb].getInt0();
            double pLife = protonLife[jb].getLambda();
            // Protons use luminosity entry jb at both points, with no index offset.
            double LumCDF = lumLifeCDF[jb].getInt0();
            double LumD0 = lumLifeD0[jb].getInt0();
           
            double protRate = effCross*(LumCDF + LumD0)*1000.0d*3600.0d;
            
            double lumLife = (lumLifeCDF[jb].getLambda() + 
                   lumLifeD0[jb].getLambda())/2.0d;
            
            double a = (pLife - lumLife)/(pLife*lumLife);
            
            protonLLife[jb] = pInt/protRate*(Math.exp(deltaT*a) - 1.0d)/(deltaT*a);
            protonNLLife[jb] = (protonLLife[jb]*pLife)/(protonLLife[jb] - pLife);
          }
          catch (Exception e) {
            System.out.println("Failed on calculate proton non-lumi lifetime " + e.getMessage());
            protonLLife[jb] = Double.NaN;
            protonNLLife[jb] = Double.NaN;
          }
         }
         // Set even when some bunches came out NaN, so a later call does not recompute them.
         notCalculate = false;
         Runtime.getRuntime().gc();    
       }
      
       
     /**
      * When the array is empty, the first call fills all bunches and the second returns the cached
      * entry nb. A missing fit makes getLambda throw NullPointerException.
      */
     public double getLumiLife(int nb) {
       if (lumLifeCDF == null) {
          getLumiLifeFit(nb);
          return getLumiLifeFit(nb).getLambda();
       }
       return lumLifeCDF[nb].getLambda();
     }
     
     public double getLumiLifeD0(int nb) {
       if (lumLifeD0 == null) {
          getLumiLifeFitD0(nb);
          return getLumiLifeFitD0(nb).getLambda();
       }
       return lumLifeD0[nb].getLambda();
     }
     
    public double getProtonLife(int nb) {
       if (protonLife == null) {
          getProtonLifeFit(nb);
          return getProtonLifeFit(nb).getLambda();
       }
       return protonLife[nb].getLambda();
     }
    
    public double getPbarLife(int nb) {
       if (pbarLife == null) {
          getPbarLifeFit(nb);
          return getPbarLifeFit(nb).getLambda();
       }
       return pbarLife[nb].getLambda();
     }
    
    /**
     * Device indices run from 1 (jb1 = jb + 1), while array slots run from 0; in non-bunch mode
     * jb1 = 0 selects the unindexed device. The SimpleLifeTime must be built right after the
     * fetch, because the next fetch overwrites valData and timeData.
     */
    public SimpleLifeTime getLumiLifeFit(int nb) {
       if (lumLifeCDF == null) {
          lumLifeCDF = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1,"C:B0ILUM","Inst2");
             // Requires at least 6 accepted samples; otherwise the slot stays null.
             if(kgood > 5) 
               lumLifeCDF[jb] = new SimpleLifeTime(valData,timeData,0.02d,false);
          }
          Runtime.getRuntime().gc();
          
          return lumLifeCDF[nb];
       }
       else
          return lumLifeCDF[nb];
    }
    
    public SimpleLifeTime getLumiLifeFitD0(int nb) {
       if (lumLifeD0 == null) {
          lumLifeD0 = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
            int jb1 = jb+1;
            if(!bunchBeam) jb1 = 0;
            int kgood = getLumDataOneBunch(jb1,"C:D0ILUM","Inst2");
            if(kgood > 5)
               lumLifeD0[jb] = new SimpleLifeTime(valData,timeData,0.02d,false);
          }
          Runtime.getRuntime().gc();
          return lumLifeD0[nb];
       }
       else {
          return lumLifeD0[nb];
       }
    }
    
     public SimpleLifeTime getProtonLifeFit(int nb) {
       if (protonLife == null) {
          protonLife = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             // Same pattern as the luminosity fits, applied to the proton device.
             int kgood = getLumDataOneBunch(jb1,"T:SBDPIS","Inst2"); 
             if(kgood > 5)
                protonLife[jb] = new SimpleLifeTime(valData,timeData,0.02d,false);
          }
          Runtime.getRuntime().gc();
          return protonLife[nb];
       }
       else {
          return protonLife[nb];
       }
    }  
     
    public SimpleLifeTime getPbarLifeFit(int nb) {
       if (pbarLife == null) {
          pbarLife = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1,"T:SBDAIS","Inst2");
             if(kgood > 5)
                pbarLife[jb] = new SimpleLifeTime(valData,timeData,0.02d,false);
          }
          Runtime.getRuntime().gc();
          return pbarLife[nb];
       }
       else {
          return pbarLife[nb];
       }
    }
    
    /**
     * Same lazy per-bunch pattern, but the final SimpleLifeTime flag is true here and in the fits
     * below, and false in the luminosity and intensity fits.
     */
    public SimpleLifeTime getProtonBLengthFit(int nb) {
       if (protonBLength == null) {
          protonBLength = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1,"T:SBDPWS","Inst2");
             if(kgood > 5) 
                protonBLength[jb] = new SimpleLifeTime(valData,timeData,0.02d,true);
          }
          Runtime.getRuntime().gc();
          return protonBLength[nb];
       }
       else {
          return protonBLength[nb];
       }
    }
    
    public SimpleLifeTime getPbarBLengthFit(int nb) {
       if (pbarBLength == null) {
          pbarBLength = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1, "T:SBDAWS", "Inst2");
             if(kgood > 5)
                pbarBLength[jb] = new SimpleLifeTime(valData,timeData,0.02d,true);
          }
          Runtime.getRuntime().gc();
          return pbarBLength[nb];
       }
       else {
          return pbarBLength[nb];
       }
    }
    
    public SimpleLifeTime getProtonSLHFit(int nb) {
       if (protonSLH == null) {
          protonSLH = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             // These fits read from node "CDF" rather than "Inst2".
             int kgood = getLumDataOneBunch(jb1, "T:SLPEX", "CDF");
             if(kgood > 5)
                protonSLH[jb] = new SimpleLifeTime(valData, timeData, 0.02d, true);
          }
          Runtime.getRuntime().gc();
          return protonSLH[nb];
       }
       else {
          return protonSLH[nb];
       }
    }
    
    public SimpleLifeTime getProtonSLVFit(int nb) {
       if (protonSLV == null) {
          protonSLV = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1, "T:SLPEY", "CDF");
             if(kgood > 5)
                protonSLV[jb] = new SimpleLifeTime(valData, timeData, 0.02d, true);
          }
          Runtime.getRuntime().gc();
          return protonSLV[nb];
       }
       else {
          return protonSLV[nb];
       }
    }
    
    public SimpleLifeTime getPbarSLHFit(int nb) {
       if (pbarSLH == null) {
          pbarSLH = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1, "T:SLAEX", "CDF");
             if(kgood > 5)
                pbarSLH[jb] = new SimpleLifeTime(valData, timeData, 0.02d, true);
          }
          Runtime.getRuntime().gc();
          return pbarSLH[nb];
       }
       else {
          return pbarSLH[nb];
       }
    }
    
    public SimpleLifeTime getPbarSLVFit(int nb) {
       if (pbarSLV == null) {
          pbarSLV = new SimpleLifeTime[numBunch];
          for(int jb = 0; jb < numBunch; jb++) {
             int jb1 = jb+1;
             if(!bunchBeam) jb1 = 0;
             int kgood = getLumDataOneBunch(jb1, "T:SLAEY", "CDF");
             if(kgood > 5)
                pbarSLV[jb] = new SimpleLifeTime(valData, timeData, 0.02d, true);
          }
          Runtime.getRuntime().gc();
          return pbarSLV[nb];
       }
       else {
          return pbarSLV[nb];
       }
    }
    
    /**
     * The first call to any NL/L getter runs getLife for every bunch; later calls only index the
     * cached array.
     */
    public double getProtonNLLife(int nb) {
      if (notCalculate) {
        getLife();
      }
      return protonNLLife[nb];
    }
    
      
     public double getPbarNLLife(int nb) {
      if (notCalculate) {
        getLife();
      }
      return pbarNLLife[nb];
    }
     
   public double getProtonLLife(int nb) {
      if (notCalculate) {
        getLife();
      }
      return protonLLife[nb];
    }
    
      
     public double getPbarLLife(int nb) {
      if (notCalculate) {
        getLife();
      }
      return pbarLLife[nb];
    }
         
    /**
     * Returns the number of accepted samples and stores them in timeData/valData. A return of 0
     * leaves those fields as they were. If the given node yields nothing, it retries on node
     * "TevJA".
     */
    private int getLumDataOneBunch(int jb1, String dev, String node) {
      D44VArkv = new D44VarArkvReader();
      // Example: jb1 = 7 turns "T:SBDPIS" into "T:SBDPIS[7:7]".
      if(jb1  > 0) dev = dev+"["+jb1+":"+jb1+"]";
       try {
         D44VArkv.fetchDataLumberOrServer(startTime, stopTime, dev, node);
       }
       catch (Exception ee1) {
         System.out.println(" No data from D44 for device " + dev);
         System.out.println(" Message is " + ee1.getMessage());
       }
       
       if(D44VArkv.isEmpty())
          try {
            D44VArkv.fetchDataLumberOrServer(startTime, stopTime, dev, "TevJA");
          }
          catch (Exception eel) {
            System.out.println(" No data from D44 for device " + dev);
          }
       
       // Empty data or a reader error both count as no samples.
       if(D44VArkv.isEmpty()) return 0;

       if(D44VArkv.hasError()) return 0;
      
       long[] tt = D44VArkv.getAllTimes(jb1);
       double[] vv = D44VArkv.getAllValues(jb1);
       int nOK = 0;
       // A sample is kept when its value is at least 1e-3, its timestamp differs from the previous
       // raw sample, and, except at k = 0, it lies within 20% of the last kept value. Example:
       // 5.0, 5.2, 7.0, 5.1 keeps 5.0, 5.2 (4%), skips 7.0 (35%), and keeps 5.1 (about 2% from
       // 5.2), giving 3.
       double valPrev = 1.0e-4d;
       for(int k = 0; k < tt.length; k++) {
          if(vv[k] < 1.0e-3d) continue;
          if(k != 0 && (Math.abs(vv[k] - valPrev)/valPrev) > 0.20d) continue;
          if(k != 0 && tt[k] == tt[k-1]) continue;
          valPrev = vv[k];
          nOK = nOK + 1;
       }
        
       // Two passes are used because the arrays are sized by the count from the first pass.
       timeData = new double[nOK];
       valData = new double[nOK];
        
       int kk = 0;
       for(int k = 0; k < tt.length; k++) {
          if(vv[k] < 1.0e-3d) continue;
          if(k != 0 && (Math.abs(vv[k] - valPrev)/valPrev) > 0.20d) continue;
          if(k != 0 && tt[k] == tt[k-1]) continue;
          valPrev = vv[k];
          // Offset from the first raw sample, even if that sample was rejected, divided by 3600.
          timeData[kk] = (tt[k] - tt[0])/3600.0d;
          valData[kk] = vv[k];
          kk= kk + 1;
       }
       
       
      return nOK;
   }
      
   
   public Date getStartDate() {
     return startTime;
   }
   
   public Date getStopDate() {
    return stopTime;
   }
  
   /**
    * Runs the bunched analysis for each listed store number. It prints the window length and the
    * bunch-0 fits and lifetimes, then exits.
    */
   public static void main(String[] args) {
     Utilities.setInsideFireWall(true);
     int[] iGoodStores = new int[] {3997};
     for(int ist = 0; ist < iGoodStores.length; ist++) {
        System.out.println(" TeVLumLifesHEPFromD44 Analysis of store " +  iGoodStores[ist]);
        TeVLumLifesFromD44 t1 = new TeVLumLifesFromD44("" + iGoodStores[ist], true);
        double deltaT = (t1.getStopDate().getTime() - t1.getStartDate().getTime())/3600000.0d;
        System.out.println("Store: " + iGoodStores[ist]);
        System.out.println("duration: " + deltaT);
        System.out.println("CDF Luminosity: " + t1.getLumiLifeFit(0).getInt0());
        System.out.println("D0 Luminosity: " + t1.getLumiLifeFitD0(0).getInt0());
        System.out.println("CDF Luminosity Lifetime: " +  t1.getLumiLifeFit(0).getLambda());
        System.out.println("D0 Luminosity Lifetime: " + t1.getLumiLifeFitD0(0).getLambda());
        System.out.println("Proton Intensity: " + t1.getProtonLifeFit(0).getInt0());
        System.out.println("Pbar Intensity: " + t1.getPbarLifeFit(0).getInt0());
        System.out.println("Proton Lifetime: " + t1.getProtonLife(0));
        System.out.println("Proton NLL: " + t1.getProtonNLLife(0));        
        System.out.println("Pbar Lifetime: " + t1.getPbarLife(0));
        System.out.println("Pbar NLL: " + t1.getPbarNLLife(0));
       
     }
     System.exit(0);
   }
}
