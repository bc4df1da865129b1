package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.Utilities;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Loads four daily beam tuples (NuMI, MiniBooNE, stacking, Booster) from AIDA XML files, appends
 * any missing days up to today, saves them, and copies each into parallel arrays indexed by day.
 */
public class FixedTargetPlots {

    private int nDays;
    private  Date daysEntered[];
    private int nPulses[];
    private int nBeamPulses[];
    private double protons[];
    private double nbestHour[];
    private double beam7days[];

    private int mBnDays;
    private Date mBdaysEntered[];
    private int mBnPulses[];
    private int mBnBeamPulses[];
    private double mBprotons[];

    private int sDays;
    private Date sdaysEntered[];
    private int sPulses[];
    private int sBeamPulses[];
    private double sprotons[];
    private double sBestHour[];


    private int bdays;
    private Date bdaysEntered[];
    private double bBeamPulses[];
    private double bprotons[];
    private double bprotonsInj[];

    private static IAnalysisFactory af;
    private static ITree masterTree;
    private static SimpleDateFormat dFormat;
    private int colDate;
    private int colPulses;
    private int colBeamPulses;
    private int colProtons;
    private int colPeakIntensity;
    private int colProtInj;
    private int colBestHour;

    private int looperLimit = 60;

    private Date fy03Start = null;
    private Date fy03Stop = null;
    private Date fy04Start = null;
    private Date fy04Stop = null;
    private Date fy05Start = null;
    private Date fy05Stop = null;
    private Date fy06Start = null;
    private Date fy06Stop = null;
    private Date fy07Start = null;
    private Date fy07Stop = null;
    private Date fy08Start = null;
    private Date fy08Stop = null;
    private Date fy09Start = null;
    private Date fy09Stop = null;
    private Date fy10Start = null;
    private Date fy10Stop = null;
    private Date fy11Start = null;
    private Date fy11Stop = null;
    private Date fy12Start = null;
    private Date fy12Stop = null;
    private Date fy13Start = null;
    private Date fy13Stop = null;
    private Date fy14Start = null;
    private Date fy14Stop = null;
    private Date fy15Start = null;
    private Date fy15Stop = null;
    private Date fy16Start = null;
    private Date fy16Stop = null;
    private Date fy17Start = null;
    private Date fy17Stop = null;
    private Date fy18Start = null;
    private Date fy18Stop = null;
    private Date fy19Start = null;
    private Date fy19Stop = null;
    private Date fy20Start = null;
    private Date fy20Stop = null;
    private Date fy21Start = null;
    private Date fy21Stop = null;
    private Date fy22Start = null;
    private Date fy22Stop = null;
    private Date fy23Start = null;
    private Date fy23Stop = null;

    private Date NDOSStart = null;
    private Date BNBNDOSStart = null;
    private Date BNBMicroBooneStart = null;

    private static int whichYear = 18;

    public FixedTargetPlots(Date start, Date stop) {

            SimpleDateFormat fyFormat = new SimpleDateFormat("MM/dd/yyyy");
            try {
               // Each fiscal year runs from 1 Oct to the next 1 Oct, so every Stop equals the
               // following Start.
               fy03Start = fyFormat.parse("10/01/2002");
               fy03Stop = fyFormat.parse("10/01/2003");
               fy04Start = fyFormat.parse("10/01/2003");
               fy04Stop = fyFormat.parse("10/01/2004");
               fy05Start = fyFormat.parse("10/01/2004");
               fy05Stop = fyFormat.parse("10/01/2005");
               fy06Start = fyFormat.parse("10/01/2005");
               fy06Stop = fyFormat.parse("10/01/2006");
               fy07Start = fyFormat.parse("10/01/2006");
               fy07Stop = fyFormat.parse("10/01/2007");
               fy08Start = fyFormat.parse("10/01/2007");
               fy08Stop = fyFormat.parse("10/01/2008");
               fy09Start = fyFormat.parse("10/01/2008");
               fy09Stop = fyFormat.parse("10/01/2009");
               fy10Start = fyFormat.parse("10/01/2009");
               fy10Stop = fyFormat.parse("10/01/2010");
               fy11Start = fyFormat.parse("10/01/2010");
               fy11Stop = fyFormat.parse("10/01/2011");
               fy12Start = fyFormat.parse("10/01/2011");
               fy12Stop = fyFormat.parse("10/01/2012");
               fy13Start = fyFormat.parse("10/01/2012");
               fy13Stop= fyFormat.parse("10/01/2013");
               fy14Start = fyFormat.parse("10/01/2013");
               fy14Stop= fyFormat.parse("10/01/2014");
               fy15Start = fyFormat.parse("10/01/2014");
               fy15Stop= fyFormat.parse("10/01/2015");
               fy16Start = fyFormat.parse("10/01/2015");
               fy16Stop= fyFormat.parse("10/01/2016");
               fy17Start = fyFormat.parse("10/01/2016");
               fy17Stop= fyFormat.parse("10/01/2017");
               fy18Start = fyFormat.parse("10/01/2017");
               fy18Stop= fyFormat.parse("10/01/2018");
               fy19Start = fyFormat.parse("10/01/2018");
               fy19Stop= fyFormat.parse("10/01/2019");
               fy20Start = fyFormat.parse("10/01/2019");
               fy20Stop= fyFormat.parse("10/01/2020");
               fy21Start = fyFormat.parse("10/01/2020");
               fy21Stop= fyFormat.parse("10/01/2021");
               fy22Start = fyFormat.parse("10/01/2021");
               fy22Stop= fyFormat.parse("10/01/2022");
               fy23Start = fyFormat.parse("10/01/2022");
               fy23Stop= fyFormat.parse("10/01/2023");

               NDOSStart = fyFormat.parse("12/15/2010");
               BNBNDOSStart = fyFormat.parse("12/25/2010");
               BNBMicroBooneStart = fyFormat.parse("6/15/2015");
            }catch (Exception ex) {
               ex.printStackTrace();
            }

        new Utilities();
        try {
           af=IAnalysisFactory.create();
           // Opened with readOnly false so that commit can save the appended rows.
           masterTree = af.createTreeFactory().create("nuMIdata.aida", "xml", false, false);
           ITupleFactory tupleFactory = af.createTupleFactory(masterTree);

           //NuMI tuple
           ITuple numiTuple = null;
           String description = "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0., double bestHour = 0. ";
           try {
              numiTuple = (ITuple) masterTree.find("NuMIData");
           } catch (Exception ex) {
              ex.printStackTrace();
              numiTuple = null;
           }
           // When the tuple is not found, a new one is created from the description string, which
           // fixes the column names and types.
           if (numiTuple==null) numiTuple = tupleFactory.create("NuMIData","NuMIData",description,"");

           // Column indices are shared fields that are reassigned for each tuple below. The update
           // methods read them, so each update call must follow the findColumn block of the same
           // tuple.
           colDate = numiTuple.findColumn("Date");
           colPulses = numiTuple.findColumn("nPulses");
           colBeamPulses = numiTuple.findColumn("nBeamPulses");
           colProtons = numiTuple.findColumn("protons");
           colPeakIntensity = numiTuple.findColumn("peakIntensity");
           colBestHour = numiTuple.findColumn("bestHour");

           numiTuple.start();
           nDays = numiTuple.rows();
           System.out.println("Numituple "+nDays);
           // Seed row for an empty tuple. It gives the update method a last date to start from,
           // and its zero counts are stored like real data.
           if(nDays==0) {
              //day one of data
              String date = "03/02/2005";
              int np = 0;
              int nb = 0;
              double p = 0.;
              double pk = 0.;
              numiTuple.fill(colDate,date);
              numiTuple.fill(colPulses, np);
              numiTuple.fill(colBeamPulses, nb);
              numiTuple.fill(colProtons, p);
              numiTuple.fill(colPeakIntensity, pk);
              numiTuple.fill(colBestHour, pk);
              numiTuple.addRow();
           }
           // The update appends rows, then commit writes the file before the rows are read back
           // into the arrays.
           numiTuple = updateNumiTuple(numiTuple);

           masterTree.commit();

           numiTuple.start();
           nDays = numiTuple.rows();
           daysEntered = new Date[nDays];
           nPulses = new int[nDays];
           nBeamPulses = new int[nDays];
           protons = new double[nDays];
           nbestHour = new double[nDays];
           beam7days = new double[nDays];

           int counter = 0;
           while(numiTuple.next()) {
             // Dates are written with dFormat and read back with fyFormat (MM/dd/yyyy). Both must
             // agree, or parse throws and the process exits.
             daysEntered[counter] = fyFormat.parse(numiTuple.getString(colDate));
             nPulses[counter] = numiTuple.getInt(colPulses);
             nBeamPulses[counter] = numiTuple.getInt(colBeamPulses);
             protons[counter] = numiTuple.getDouble(colProtons);
             nbestHour[counter] = numiTuple.getDouble(colBestHour);
             ++counter;
           }/* end while */
           // running sum of protons over the last seven days
           beam7days[0] = protons[0];
           // The first seven sums are written out by hand, so at least seven rows are needed here.
           // With fewer, the array access throws and the outer catch ends the process.
           beam7days[1] = beam7days[0] + protons[1];
           beam7days[2] = beam7days[1] + protons[2];
           beam7days[3] = beam7days[2] + protons[3];
           beam7days[4] = beam7days[3] + protons[4];
           beam7days[5] = beam7days[4] + protons[5];
           beam7days[6] = beam7days[5] + protons[6];
           for(int i = 7; i < nDays; ++i) {
             // Sliding seven-day window: add the newest day and drop the day seven back. With
             // protons 1,2,...,8 per day, beam7days[6] is 28 and beam7days[7] is 28+8-1 = 35, the
             // sum of days 2 through 8.
             beam7days[i] = beam7days[i-1] + protons[i] - protons[i-7];
           }


           //MiniBooNE data
           ITree mBmasterTree = af.createTreeFactory().create("mBoondata.aida", "xml", false, false);
           ITupleFactory mBtupleFactory = af.createTupleFactory(mBmasterTree);
           // Same load, seed, update and read-back sequence as NuMI, but without a bestHour column
           // in the rows written.
           ITuple mBnumiTuple = null;
           String mBdescription = "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0., bestHour = 0. ";
           try {
              mBnumiTuple = (ITuple) mBmasterTree.find("mBoonData");
           } catch (Exception ex) {
              ex.printStackTrace();
              mBnumiTuple = null;
           }
           if (mBnumiTuple==null) mBnumiTuple = mBtupleFactory.create("mBoonData","mBoonData",mBdescription,"");

           // No bestHour lookup here: colBestHour keeps the NuMI index, and updateMBoonTuple never
           // fills it.
           colDate = mBnumiTuple.findColumn("Date");
           colPulses = mBnumiTuple.findColumn("nPulses");
           colBeamPulses = mBnumiTuple.findColumn("nBeamPulses");
           colProtons = mBnumiTuple.findColumn("protons");
           colPeakIntensity = mBnumiTuple.findColumn("peakIntensity");

           mBnumiTuple.start();
           mBnDays = mBnumiTuple.rows();
         if(mBnDays==0) {
              //day one of data
              String mBdate = "04/01/2003";
              int np = 0;
              int nb = 0;
              double p = 0.;
              double pk = 0.;
              mBnumiTuple.fill(colDate,mBdate);
              mBnumiTuple.fill(colPulses, np);
              mBnumiTuple.fill(colBeamPulses, nb);
              mBnumiTuple.fill(colProtons, p);
              mBnumiTuple.fill(colPeakIntensity, pk);
              mBnumiTuple.addRow();
           }
           mBnumiTuple = updateMBoonTuple(mBnumiTuple);
           mBmasterTree.commit();
           mBnumiTuple.start();
           mBnDays = mBnumiTuple.rows();

           mBdaysEntered = new Date[mBnDays];
           mBnPulses = new int[mBnDays];
           mBnBeamPulses = new int[mBnDays];
           mBprotons = new double[mBnDays];

           counter = 0;
           while(mBnumiTuple.next()) {
             mBdaysEntered[counter] = fyFormat.parse(mBnumiTuple.getString(colDate));
             mBnPulses[counter] = mBnumiTuple.getInt(colPulses);
             mBnBeamPulses[counter] = mBnumiTuple.getInt(colBeamPulses);
               // Readings of 1.0e8 or more are set to zero in the array, while the stored tuple
               // keeps the original value.
               if(mBnumiTuple.getDouble(colProtons)<1.0e8){
                   mBprotons[counter] = mBnumiTuple.getDouble(colProtons);
               }
               else{
                   mBprotons[counter]=0;
               }
             ++counter;
           }/* end while */

           //stackingdata
           ITree sMasterTree = af.createTreeFactory().create("stackingdata.aida", "xml", false, false);
           ITupleFactory sTupleFactory = af.createTupleFactory(sMasterTree);
           ITuple sNumiTuple = null;
           String sDescription = "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0. , double bestHour = 0.";

           try {
              sNumiTuple = (ITuple) sMasterTree.find("stackingData");
           } catch (Exception ex) {
              ex.printStackTrace();
              sNumiTuple = null;
           }
           if (sNumiTuple==null) sNumiTuple = sTupleFactory.create("stackingData","stackingData",sDescription,"");

           colDate = sNumiTuple.findColumn("Date");
           colPulses = sNumiTuple.findColumn("nPulses");
           colBeamPulses = sNumiTuple.findColumn("nBeamPulses");
           colProtons = sNumiTuple.findColumn("protons");
           colPeakIntensity = sNumiTuple.findColumn("peakIntensity");
           colBestHour = sNumiTuple.findColumn("bestHour");

           sNumiTuple.start();
           sDays = sNumiTuple.rows();
           if(sDays==0) {
              //day one of data
              String sdate = "11/06/2004";
              int np = 0;
              int nb = 0;
              double p = 0.;
              double pk = 0.;
              sNumiTuple.fill(colDate,sdate);
              sNumiTuple.fill(colPulses, np);
              sNumiTuple.fill(colBeamPulses, nb);
              sNumiTuple.fill(colProtons, p);
              sNumiTuple.fill(colPeakIntensity, pk);
              sNumiTuple.fill(colBestHour, pk);
              sNumiTuple.addRow();
           }
           sNumiTuple = updateStackTuple(sNumiTuple);
           sMasterTree.commit();
           sNumiTuple.start();
           sDays = sNumiTuple.rows();
           sdaysEntered = new Date[sDays];
           sPulses = new int[sDays];
           sBeamPulses = new int[sDays];
           sprotons = new double[sDays];
           sBestHour = new double[sDays];
           counter = 0;
           while(sNumiTuple.next()) {
             sdaysEntered[counter] = fyFormat.parse(sNumiTuple.getString(colDate));
             sPulses[counter] = sNumiTuple.getInt(colPulses);
             sBeamPulses[counter] = sNumiTuple.getInt(colBeamPulses);
             sprotons[counter] = sNumiTuple.getDouble(colProtons);
             sBestHour[counter] = sNumiTuple.getDouble(colBestHour);
             ++counter;
           }
           //Booster data
           ITree bMasterTree = af.createTreeFactory().create("Boosterdata.aida","xml",false,false);
           ITupleFactory bTupleFactory = af.createTupleFactory(bMasterTree);
           ITuple bNumiTuple = null;
           String bDescription = "java.lang.String Date = 10/01/04, double nBeamPulses = 0, double protonsExtracted = 0., double protonsInjected = 0.";
           try {
              bNumiTuple = (ITuple) bMasterTree.find("BoosterData");
           } catch (Exception ex) {
              ex.printStackTrace();
              bNumiTuple = null;
           }
           if (bNumiTuple==null) bNumiTuple = bTupleFactory.create("BoosterData","BoosterData",bDescription,"");
           // The Booster tuple has no peakIntensity or bestHour columns, so those index fields
           // keep their values from the stacking tuple.
           colDate = bNumiTuple.findColumn("Date");
           colProtInj = bNumiTuple.findColumn("protonsInjected");
           colBeamPulses = bNumiTuple.findColumn("nBeamPulses");
           colProtons = bNumiTuple.findColumn("protonsExtracted");
           bNumiTuple.start();
           bdays = bNumiTuple.rows();
           System.out.println(bdays);
           if(bdays==0) {
              //day one of data
              String bdate = "05/05/2003";
              int npn = 0;
              double p = 0.;
              double pInj = 0.;
              bNumiTuple.fill(colDate,bdate);
              bNumiTuple.fill(colBeamPulses, npn);
              bNumiTuple.fill(colProtons, p);
              bNumiTuple.fill(colProtInj, pInj);
              bNumiTuple.addRow();
           }
           bNumiTuple = updateBoosterTuple(bNumiTuple);
           bMasterTree.commit();
           bNumiTuple.start();
           bdays = bNumiTuple.rows();
           bdaysEntered = new Date[bdays];
           bBeamPulses = new double[bdays];
           bprotons = new double[bdays];
           bprotonsInj = new double[bdays];
           counter = 0;
           while(bNumiTuple.next()) {
             bdaysEntered[counter] = fyFormat.parse(bNumiTuple.getString(colDate));
             bBeamPulses[counter] = bNumiTuple.getDouble(colBeamPulses);
             bprotons[counter] = bNumiTuple.getDouble(colProtons);
             bprotonsInj[counter] = bNumiTuple.getDouble(colProtInj);
             ++counter;
           }
        } catch (Exception ex) {
           ex.printStackTrace();
           System.out.println("Failure in upacking ituple, exiting");
           System.exit(0);
        }

        fillDesignArrays(whichYear);

    }
    /**
     * Appends one row per missing day, from the last stored date up to today, using E:TR101D on
     * the Clock logger, and returns the same tuple.
     */
    ITuple updateNumiTuple(ITuple numiTuple) {
         int counter2 =0;
         int nn = numiTuple.rows();
         numiTuple.start();
         numiTuple.next();
         //print out the first and last dates
         System.out.println(numiTuple.getString(colDate));
         System.out.println("updateNumiTuple "+nn);
         // Resume from the newest row, whose date is the start of the next day to fetch. This
         // needs at least one row, which the constructor seeds when the tuple is empty.
         numiTuple.setRow(nn-1);
         String cD = numiTuple.getString(colDate);
         Date cDate;
         try {
            cDate = dFormat.parse(cD);
         } catch (Exception ex) {
            ex.printStackTrace();
            return numiTuple;
         }
         Calendar cal = Calendar.getInstance();
         /* create today's date object */
         Date todayDate = new Date(cal.get(Calendar.YEAR) - 1900,
                                   cal.get(Calendar.MONTH),
                                   cal.get(Calendar.DATE), 0, 0);
         System.out.println("updateNumiTuple "+cDate+" "+todayDate);
         // todayDate is local midnight, so the last window fetched ends at today's midnight and
         // the current partial day is never stored.
         while (cDate.compareTo(todayDate)<0) {
            counter2 += 1;
            // counter2 is bumped before the check, so at most looperLimit (60) days are appended
            // per call. The next run resumes from the last stored row, so a 90-day gap fills as 60
            // rows now and 30 on a later run.
            if (counter2 > looperLimit) return numiTuple;
            System.out.println("compareTo = "+(cDate.compareTo(todayDate))+" "+counter2+" "+cDate+" "+todayDate);
            //update by one day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(cDate);
            // Deprecated Date fields take the year minus 1900 and a month counted from zero. Day+1
            // past the month end rolls over, so 31 Jan gives 1 Feb.
            Date nextDate = new Date(calendar.get(Calendar.YEAR) - 1900,
                             calendar.get(Calendar.MONTH),
                             calendar.get(Calendar.DATE)+1, 0, 0);
            //get the data by one day
            MyD44Variable v = null;
              v = new MyD44Variable();
              try {
                 System.out.println("fetching Numi data E:TR101D "+cDate+" "+nextDate+" "+todayDate);
                 v.fetchOnLineData(cDate, nextDate, "E:TR101D","Clock");
                 double ar[] = v.getAllValues(0);
                 long arTime[] = v.getAllTimes(0);
                 int np = ar.length;
                 double threshold = 0.1;
                 double holder = 0.;
                 double sumRepeats=0;
                 long timeHolder=0;
                 int npls=0;
                 int nbpls = 0;
                 int nRepeat = 0;
                 int nBelow = 0;
                 double protons=0;
                 double pIntensity = 0;
                 for (int i=0; i<np; ++i) {
                   ++npls;
                 if( (ar[i]>threshold)&&(ar[i]==holder) ) {
                   ++nRepeat;
                   sumRepeats += ar[i];
                 }
                   // count a pulse only once per timestamp
                   if( (ar[i]>threshold)&&(arTime[i]!=timeHolder) ) {
                     if (ar[i]>pIntensity) pIntensity = ar[i];
                     holder = ar[i];
                     timeHolder = arTime[i];
                     protons += ar[i];
                     ++nbpls;
                   } else {
                     if (ar[i]<threshold) ++nBelow;
                   }
                 }
                 double nnBestHour = calcBestHour(v);
                 String dte = dFormat.format(nextDate);

                 // Each row is stamped with nextDate, the end of its one-day window. Data fetched
                 // from 03/02/2005 to 03/03/2005 is stored as 03/03/2005.
                 numiTuple.fill(colDate, dte);
                 numiTuple.fill(colPulses, npls);
                 numiTuple.fill(colBeamPulses, nbpls);
                 numiTuple.fill(colProtons, protons);
                 numiTuple.fill(colPeakIntensity, pIntensity);
                 numiTuple.fill(colBestHour, nnBestHour);
                 numiTuple.addRow();
              } catch (Exception ex) {
                 ex.printStackTrace();
                 System.out.println("Failure in getting data for "+cDate);
                 String cd = dFormat.format(nextDate);
                 numiTuple.fill(colDate, cd);
                 numiTuple.fill(colPulses, 0);
                 numiTuple.fill(colBeamPulses, 0);
                 numiTuple.fill(colProtons, 0.);
                 numiTuple.fill(colPeakIntensity, 0.);
                 numiTuple.fill(colBestHour, 0.);
                 numiTuple.addRow();
              }
            cDate = nextDate;
         }
       return numiTuple;
    }
    //MiniBooNE
    ITuple updateMBoonTuple(ITuple numiTuple) {
         int counter2 =0;
         int nn = numiTuple.rows();
         numiTuple.start();
         numiTuple.next();
         numiTuple.setRow(nn-1);
         String cD = numiTuple.getString(colDate);
         Date cDate;
         try {
            cDate = dFormat.parse(cD);
         } catch (Exception ex) {
            ex.printStackTrace();
            return numiTuple;
         }
         Calendar cal = Calendar.getInstance();
         /* create today's date object */
         Date todayDate = new Date(cal.get(Calendar.YEAR) - 1900,
                                   cal.get(Calendar.MONTH),
                                   cal.get(Calendar.DATE), 0, 0);
         while (cDate.compareTo(todayDate)<0) {
            counter2 += 1;
            if (counter2 > looperLimit) return numiTuple;
            System.out.println("compareTo = "+(cDate.compareTo(todayDate))+" "+counter2+" "+cDate+" "+todayDate);
            //update by one day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(cDate);
            Date nextDate = new Date(calendar.get(Calendar.YEAR) - 1900,
                             calendar.get(Calendar.MONTH),
                             calendar.get(Calendar.DATE)+1, 0, 0);
            //get the data by one day
            MyD44Variable v = null;
              v = new MyD44Variable();
              try {
                 System.out.println("fetching MiniBoone data E:TOR875 "+cDate+" "+nextDate+" "+todayDate);

                 //data before 15 Oct 2015 comes from the Backup logger
                 Date switchA = new Date(115,9,15,10,00);
                 //from 21 Oct 2015 on it comes from the MBoon logger
                 Date switchB = new Date(115,9,21,23,00);

                 // cDate is the window start at midnight, so the whole of 15 Oct 2015 still reads
                 // the Backup logger. Windows starting 16 through 21 Oct read BClk, since midnight
                 // on the 21st is before 23:00. MBoon applies from the 22nd on.
                 if( cDate.compareTo(switchA) < 0){
                     v.fetchOnLineData(cDate, nextDate, "E:TOR875","Backup","e,1d,e,0");
                     System.out.println("backup e,1d,e,0");
                 }else if( cDate.compareTo(switchB) < 0)
                 {
                     v.fetchOnLineData(cDate, nextDate, "E:TOR875","BClk");
                     System.out.println("bclk");
                 }else{
                     v.fetchOnLineData(cDate, nextDate, "E:TOR875","MBoon");
                     System.out.println("MBoon");
                 }
                 double ar[] = v.getAllValues(0);
                 int np = ar.length;
                 double threshold = 0.1;
                 double holder = 0.;
                 double sumRepeats=0;
                 int npls=0;
                 int nbpls = 0;
                 int nRepeat = 0;
                 int nBelow = 0;
                 double protons=0;
                 double pIntensity = 0;

                 System.out.println("updateMboon "+cDate+" "+np);

                 for (int i=0; i<np; ++i) {
                   ++npls;

                 if( (ar[i]>threshold)&&(ar[i]==holder) ) {
                   ++nRepeat;
                   sumRepeats += ar[i];
                 }

                   // repeated values are taken as the same pulse
                   if( (ar[i]>threshold)&&(ar[i]!=holder) ) {
                     if (ar[i]>pIntensity) pIntensity = ar[i];
                     holder = ar[i];
                     protons += ar[i];
                     ++nbpls;
                   } else {
                     if (ar[i]<threshold) ++nBelow;
                   }
                 }

                 System.out.println("updateMboon "+nRepeat+" "+nbpls+" "+protons);

                  String dte = dFormat.format(nextDate);
                 numiTuple.fill(colDate, dte);
                 numiTuple.fill(colPulses, npls);
                 numiTuple.fill(colBeamPulses, nbpls);
                 numiTuple.fill(colProtons, protons);
                 numiTuple.fill(colPeakIntensity, pIntensity);

                 numiTuple.addRow();
                 System.out.println("updateMboon row added"+dte+" "+nbpls+" "+protons+" "+pIntensity);

              } catch (Exception ex) {
                 ex.printStackTrace();
                 System.out.println("Failure in getting data for "+cDate);
                 String cd = dFormat.format(nextDate);
                 numiTuple.fill(colDate, cd);
                 numiTuple.fill(colPulses, 0);
                 numiTuple.fill(colBeamPulses, 0);
                 numiTuple.fill(colProtons, 0.);
                 numiTuple.fill(colPeakIntensity, 0.);
                 numiTuple.addRow();
              }
            cDate = nextDate;
         }
       return numiTuple;
    }
}
//FixedTargetPlots
