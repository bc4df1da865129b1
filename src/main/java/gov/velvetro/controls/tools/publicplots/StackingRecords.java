/*
 * Finds the best stacking interval in a time window. It fetches the A:IBEAM, V:APSMOD and V:TONY
 * logs, then turns each IBEAM sample into a rate: the IBEAM change since the sample nSeconds
 * earlier, scaled to nSeconds. A rate is kept only while the other two logs read the required
 * modes. All of this runs in the constructor, which ends by calling calculateMax; the two getters
 * then return the largest kept rate and its time. If a fetch comes back empty or an exception is
 * thrown, the constructor returns early, and the getters return 0.0 and null.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StackingRecords {

    private MyD44Variable IbeamVar = null;
    private MyD44Variable ApsmodVar = null;
    private MyD44Variable tonyVar = null;
    private double[] CalcStckrtValues;
    private double amountBestHour = 0.0;
    private Date timeBestHour = null;

    public static void main(String[] args) {


      Date start = new Date();
      Date stop = new Date();

      // Both command-line arguments, start then stop, are parsed with this pattern. If only one
      // argument is given, args[1] throws inside the try and ends in the same catch.
      SimpleDateFormat sdf = new SimpleDateFormat("MMddyyhhmmss");
      // set to false for standalone debugging

      new Utilities();

      Utilities.setInsideFireWall(false);

      if (args.length > 0) 
      {
       try {
       start = sdf.parse(args[0]);
       stop = sdf.parse(args[1]);

       StackingRecords checkSR = new StackingRecords(start, stop);

        System.out.println(checkSR.getTimeBestAmount() + " " + checkSR.getBestAmount());
       }
       catch (Exception ex ) {
               System.out.println("something wrong with date parsing");
               ex.printStackTrace();
       }
           
      }

      // Exits with status zero whether or not parsing and the calculation succeeded.
      System.exit(0);
    }

    /**
     * With no window given, the default of the last 25 hours is used with a one-hour (3600 s)
     * interval.
     */
    public StackingRecords() {
      this(null, null);
    }

    public StackingRecords(Date tStart, Date tStop) {
      this(tStart, tStop, 3600L);
    }

    public StackingRecords(long nSeconds) {
      this(null, null, nSeconds);
    }

    public StackingRecords(Date tStart, Date tStop, long nSeconds) {

        // Only tStop is checked. When it is null, any tStart passed in is replaced by 25 hours
        // (90,000,000 ms) before now.
        if ( ( tStop == null) ) {

             tStop = new Date();                          // default to the last 25 hours
             tStart = new Date(  tStop.getTime() - (  1000L * 60*60* 25 ) );
        }

      try {

        IbeamVar        = new MyD44Variable();
        ApsmodVar       = new MyD44Variable();
        tonyVar         = new MyD44Variable();
        Date stop       = tStop;
        Date start      = tStart;

        System.out.println("fetching IBEAM from " + start + " to " + stop);

        IbeamVar.fetchOnLineData(start, stop, "A:IBEAM", "RunCo");

        if (IbeamVar.isEmpty()) {
          System.out.println("Found no data for " + IbeamVar.getName());
          return;
        }


        System.out.println("fetching V:APSMOD from " + start + " to " + stop);

        ApsmodVar.fetchOnLineData(start, stop, "V:APSMOD", "RunCo");
        if (ApsmodVar.isEmpty()) {
          System.out.println("Found no data for " + ApsmodVar.getName());
          return;
        }

          System.out.println("fetching V:TONY from " + start + " to " + stop);

          tonyVar.fetchOnLineData(start, stop, "V:TONY", "Pbar4");
          if (tonyVar.isEmpty()) {
              System.out.println("Found no data for " + tonyVar.getName());
              return;
          }



        double[] IbeamValues = IbeamVar.getAllValues(0);

        int Iblen = IbeamValues.length;
        // The rate array has one entry per IBEAM sample, so index i lines up with
        // IbeamVar.getTime(i). Indices below 3600 keep Java's default 0.0, and with fewer than
        // 3600 samples no rate is ever computed.
        CalcStckrtValues = new double[Iblen];
          //set first 60 minutes to 0
        for (int i = 3600; i < Iblen; i++) {
          CalcStckrtValues[i] = 0.0; //initialize
          // Skips samples that are not yet more than nSeconds after the first sample, since there
          // is no earlier partner to compare them with.
          if ( (IbeamVar.getTime(i) - IbeamVar.getTime(0) ) > nSeconds) {
          //match up newest beam value with one nSeconds before
            double IbeamCur = IbeamValues[i];
            long CurTime = IbeamVar.getTime(i);

            // The target time is converted from seconds to milliseconds before the lookup,
            // matching how the other lookups in this loop pass time.
            int oldIndex = IbeamVar.getIndexNearTime(0, ( IbeamVar.getTime(i) - nSeconds )*1000L , i - 3000 );
            double IbeamOld = IbeamValues[oldIndex];
            long OldTime = IbeamVar.getTime(oldIndex);

//  get the stacking mode at the time of the latest time in the sample
  
            double stackingMode = ApsmodVar.getValueNearTime( IbeamVar.getTime(i) * 1000L );
            // Both modes are read at the same millisecond moment as the newest IBEAM sample.
            double tonyMode = tonyVar.getValueNearTime( IbeamVar.getTime(i) * 1000L );

             // The change is divided by the actual elapsed seconds and scaled to nSeconds. For
             // example, 100 to 130 over 4000 s with nSeconds 3600 gives 30/4000*3600 = 27.
             double stackrate = (IbeamCur - IbeamOld)/(CurTime - OldTime ) * nSeconds;

             
              // The rate is kept only if it is in the range (0, 45), the pair spans at least
              // nSeconds, APSMOD reads 7 and TONY reads 1. A zero span yields Infinity or NaN, and
              // both fail these comparisons.
              if ( (stackrate > 0.0) && (stackrate < 45.0) && ((CurTime - OldTime ) >= nSeconds) &&
                      (stackingMode == 7.0) && (tonyMode == 1.0) )
               {
                  CalcStckrtValues[i] = stackrate;
            }
          }

        }

        } catch( Exception ex ) {
            // Returning here skips calculateMax, so the best amount stays 0.0 and its time stays
            // null.
            System.out.println( "Failed in main routine." );
            ex.printStackTrace();
            return;
        }

        calculateMax();
    }

    private void calculateMax( ) {
        double srLen = CalcStckrtValues.length;
        // Starting at zero means only positive rates can win. Strict > keeps the earliest index
        // among ties. If no rate is positive, index 0 is used and the reported time is that of the
        // first sample.
        double maxVal = 0.0;
        int iMaxVal = 0;

        for (int i = 0; i < srLen; i++) {
          if (CalcStckrtValues[i] > maxVal) {
            maxVal = CalcStckrtValues[i];
            iMaxVal = i;
          }
        }

        amountBestHour = maxVal;
        // getTime returns seconds, so it is multiplied by 1000 for Date.
        timeBestHour = new Date( IbeamVar.getTime(iMaxVal) * 1000L);            // convert to millisec
    }


    public double getBestAmount() {
        return amountBestHour;
    }

    public Date getTimeBestAmount() {
        return timeBestHour;
    }

}
