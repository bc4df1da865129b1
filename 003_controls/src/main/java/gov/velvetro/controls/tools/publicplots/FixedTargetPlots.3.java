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
 * Keeps one row per day for NuMI, MiniBooNE, stacking and Booster in AIDA XML tuple files. The
 * constructor back-fills each tuple up to today, commits it, then copies its rows into the arrays
 * below.
 */
public class FixedTargetPlots extends Object{

  private static IAnalysisFactory af;
  private static ITree masterTree;

  private int nDays;             // number of days of data stored
  private Date[] daysEntered;    // array of day for storage
  private int[] nPulses;         // array of number of lines in data from HP
  private int[] nBeamPulses;     // array of number of beam pulses
  private double[] protons;     // array of protons counted
  private double[] nbestHour;    // array of best hour values per day
  private double[] beam7days;

  private int mBnDays;             // number of days of MBooNE data stored
  private Date[] mBdaysEntered;    // array of days for MBooNE storage
  private int[] mBnPulses;         // array of number of lines in data from HP
  private int[] mBnBeamPulses;     // array of number of beam pulses
  private double[] mBprotons;     // array of protons counted

  private int sDays;             // number of days of stacking data stored
  private Date[] sdaysEntered;    // array of days for stacking storage
  private int[] sPulses;         // array of number of lines in data from HP
  private int[] sBeamPulses;     // array of number of beam pulses
  private double[] sprotons;     // array of protons counted
  private double[] sBestHour;  

  private int bdays;             // number of days of Booster data stored
  private Date[] bdaysEntered;    // array of dates for Booster storage
  private double[] bBeamPulses;     // array of number of beam pulses
  private double[] bprotons;     // array of protons counted
  private double[] bprotonsInj;  

  private static SimpleDateFormat dFormat; 

  private int colDate,colPulses,colBeamPulses,colProtons,colPeakIntensity,
              colProtInj, colBestHour;
  private Date fy03Start,fy03Stop,fy04Start,fy04Stop,fy05Start,fy05Stop,
               fy06Start,fy06Stop,fy07Start,fy07Stop,fy08Start,fy08Stop,fy09Start,fy09Stop,
               fy10Start,fy10Stop,fy11Start,fy11Stop,fy12Start,fy12Stop,
               fy13Start,fy13Stop,fy14Start,fy14Stop,fy15Start,fy15Stop,
               fy16Start,fy16Stop,fy17Start,fy17Stop,fy18Start,
               fy18Stop,fy19Start,fy19Stop,fy20Start,fy20Stop,fy21Start,fy21Stop,
               fy22Start,fy22Stop,fy23Start,fy23Stop,fy24Start,fy24Stop;
  private Date NDOSStart, BNBNDOSStart,BNBMicroBooneStart;



  /**
   * Passed to fillDesignArrays at the end of the constructor.
   */
  private static int whichYear = 19;

  /**
   * Caps the days one update call appends. With a 90-day gap, 60 rows are added now and the other
   * 30 on the next construction.
   */
  private int looperLimit = 60; // prevents time consuming looper if there is a lot of stuff to back fill

  public FixedTargetPlots(Date start, Date stop) {


    SimpleDateFormat sdf =new SimpleDateFormat("MM/dd/yyyy");

    // Each fiscal year runs from Oct 1 of the prior year to Oct 1. Each stop equals the next
    // start, so the ranges only join cleanly when treated as half-open.
    try{
      fy03Start = sdf.parse("10/01/2002");
      fy03Stop  = sdf.parse("10/01/2003");
      fy04Start = sdf.parse("10/01/2003");
      fy04Stop  = sdf.parse("10/01/2004");
      fy05Start = sdf.parse("10/01/2004");
      fy05Stop  = sdf.parse("10/01/2005");
      fy06Start = sdf.parse("10/01/2005");
      fy06Stop  = sdf.parse("10/01/2006");
      fy07Start = sdf.parse("10/01/2006");
      fy07Stop  = sdf.parse("10/01/2007");
      fy08Start = sdf.parse("10/01/2007");
      fy08Stop  = sdf.parse("10/01/2008");
      fy09Start = sdf.parse("10/01/2008");
      fy09Stop  = sdf.parse("10/01/2009");
      fy10Start = sdf.parse("10/01/2009");
      fy10Stop  = sdf.parse("10/01/2010");
      fy11Start = sdf.parse("10/01/2010");
      fy11Stop  = sdf.parse("10/01/2011");
      fy12Start = sdf.parse("10/01/2011");
      fy12Stop  = sdf.parse("10/01/2012");
      fy13Start = sdf.parse("10/01/2012");
      fy13Stop  = sdf.parse("10/01/2013");
      fy14Start = sdf.parse("10/01/2013");
      fy14Stop  = sdf.parse("10/01/2014");
      fy15Start = sdf.parse("10/01/2014");
      fy15Stop  = sdf.parse("10/01/2015");
      fy16Start = sdf.parse("10/01/2015");
      fy16Stop  = sdf.parse("10/01/2016");
      fy17Start = sdf.parse("10/01/2016");
      fy17Stop  = sdf.parse("10/01/2017");
      fy18Start = sdf.parse("10/01/2017");
      fy18Stop  = sdf.parse("10/01/2018");
      fy19Start = sdf.parse("10/01/2018");
      fy19Stop  = sdf.parse("10/01/2019");
      fy20Start = sdf.parse("10/01/2019");
      fy20Stop  = sdf.parse("10/01/2020");
      fy21Start = sdf.parse("10/01/2020");
      fy21Stop  = sdf.parse("10/01/2021");
      fy22Start = sdf.parse("10/01/2021");
      fy22Stop  = sdf.parse("10/01/2022");
      fy23Start = sdf.parse("10/01/2022");
      fy23Stop  = sdf.parse("10/01/2023");
      fy24Start = sdf.parse("10/01/2023");
      fy24Stop  = sdf.parse("10/01/2024");
      
      NDOSStart = sdf.parse("12/15/2010");
      BNBNDOSStart = sdf.parse("12/25/2010");
      BNBMicroBooneStart = sdf.parse("6/15/2015");
    }

    catch(Exception e){
       e.printStackTrace();
    }

    new Utilities();


    try {
    // open root tree file
       	af = IAnalysisFactory.create();
       	// The store is opened writable (readOnly false) without replacing what it already holds
       	// (createNew false).
       	masterTree = af.createTreeFactory().create("nuMIdata.aida","xml",false,false);

    ITupleFactory tFactoryNuMI = af.createTupleFactory(masterTree);
    String columnDescriptionNuMI =
      "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0., double bestHour = 0. ";

    ITuple tupleNuMI = null;
    try{
      // If the tuple is absent, find throws or returns null. Either way tupleNuMI stays null and a
      // fresh tuple is created below.
      tupleNuMI = (ITuple) masterTree.find("NuMIData");
    }
    catch (Exception e){
      e.printStackTrace();
    }
    
    if (tupleNuMI == null) {
      tupleNuMI = tFactoryNuMI.create("NuMIData", "NuMIData", columnDescriptionNuMI, "");
    }

    // The col* indices are shared by all four sections and reassigned before each section's update
    // call. The update methods read these fields, so this assignment must come first.
    colDate           = tupleNuMI.findColumn("Date");
    colPulses         = tupleNuMI.findColumn("nPulses");
    colBeamPulses     = tupleNuMI.findColumn("nBeamPulses");
    colProtons        = tupleNuMI.findColumn("protons");
    colPeakIntensity  = tupleNuMI.findColumn("peakIntensity");
    colBestHour        = tupleNuMI.findColumn("bestHour");

    tupleNuMI.start();
    nDays = tupleNuMI.rows();
    System.out.println("Numituple " + nDays);
    // An empty tuple gets one all-zero seed row. The update reads the last row's date, so
    // back-filling starts the day after the seed date.
    if(nDays == 0) {
          String aDate = "03/02/2005";
          int aPulse   = 0;
          int bPulse   = 0;
          double aProt = 0.;
          double aPeak = 0.;
          tupleNuMI.fill(colDate,aDate);
          tupleNuMI.fill(colPulses,aPulse);
          tupleNuMI.fill(colBeamPulses,bPulse);
          tupleNuMI.fill(colProtons,aProt);
          tupleNuMI.fill(colPeakIntensity,aPeak);
          tupleNuMI.fill(colBestHour,aPeak);
            tupleNuMI.addRow();
          
    }



    // Rows are appended and committed to the file before the read-back, so the arrays include the
    // newly fetched days.
    tupleNuMI = updateNumiTuple(tupleNuMI);
    masterTree.commit();

    tupleNuMI.start();
    // The row count is taken again because the update may have added up to looperLimit rows.
    nDays = tupleNuMI.rows();
    
    daysEntered = new Date[nDays];
    nPulses     = new int[nDays];
    nBeamPulses = new int[nDays];
    protons     = new double[nDays];
    nbestHour    = new double[nDays];
    beam7days   = new double[nDays];

    int i=0;
    while(tupleNuMI.next()){
      daysEntered[i] = sdf.parse(tupleNuMI.getString(colDate));
      nPulses[i]     = tupleNuMI.getInt(colPulses);
      nBeamPulses[i] = tupleNuMI.getInt(colBeamPulses);
      protons[i]     = tupleNuMI.getDouble(colProtons);
      nbestHour[i]    = tupleNuMI.getDouble(colBestHour);
      i++;
    }

         // running sum of protons over the last 7 days
         beam7days[0] = protons[0];
         beam7days[1] = beam7days[0] + protons[1];	
         beam7days[2] = beam7days[1] + protons[2];	
         beam7days[3] = beam7days[2] + protons[3];	
         beam7days[4] = beam7days[3] + protons[4];	
         beam7days[5] = beam7days[4] + protons[5];	
         beam7days[6] = beam7days[5] + protons[6];	
         for(int i7=7; i7<nDays; i7++){
            beam7days[i7] = beam7days[i7-1] + protons[i7] - protons[i7-7];	
	 }

        
// Here go through mini-boone data

    // retrieve data stored in tree




    // open root tree file
    ITree mBoonTree = af.createTreeFactory().create("mBoondata.aida","xml",false,false);

    ITupleFactory tFactoryMBoone = af.createTupleFactory(mBoonTree);
    String columnDescription =
      "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0., bestHour = 0. ";

    ITuple tupleMBoon = null;
    try{
      tupleMBoon = (ITuple) mBoonTree.find("mBoonData");
    }
    catch (Exception e){
      e.printStackTrace();
    }

    if (tupleMBoon == null) {
      tupleMBoon = tFactoryMBoone.create("mBoonData", "mBoonData", columnDescription, "");
    }

    colDate           = tupleMBoon.findColumn("Date");
    colPulses         = tupleMBoon.findColumn("nPulses");
    colBeamPulses     = tupleMBoon.findColumn("nBeamPulses");
    colProtons        = tupleMBoon.findColumn("protons");
    colPeakIntensity  = tupleMBoon.findColumn("peakIntensity");

    tupleMBoon.start();
    mBnDays = tupleMBoon.rows();

    if(mBnDays == 0) {
          String aDate = "04/01/2003";
          int aPulse   = 0;
          int bPulse   = 0;
          double aProt = 0.;
          double aPeak = 0.;
          tupleMBoon.fill(colDate,aDate);
          tupleMBoon.fill(colPulses,aPulse);
          tupleMBoon.fill(colBeamPulses,bPulse);
          tupleMBoon.fill(colProtons,aProt);
          tupleMBoon.fill(colPeakIntensity,aPeak);
          tupleMBoon.addRow();

    }

// updateMboon


    tupleMBoon = updateMBoonTuple(tupleMBoon);
    mBoonTree.commit();

    tupleMBoon.start();
    mBnDays = tupleMBoon.rows();

    mBdaysEntered = new Date[mBnDays];
    mBnPulses     = new int[mBnDays];
    mBnBeamPulses = new int[mBnDays];
    mBprotons     = new double[mBnDays];

    i=0;
    while(tupleMBoon.next()){
      mBdaysEntered[i] = sdf.parse(tupleMBoon.getString(colDate));
      mBnPulses[i]     = tupleMBoon.getInt(colPulses);
      mBnBeamPulses[i] = tupleMBoon.getInt(colBeamPulses);
      // A value at or above 1e8 is zeroed only in the array; the tuple keeps the stored value.
      if(tupleMBoon.getDouble(colProtons) < 1.e8) mBprotons[i]     = tupleMBoon.getDouble(colProtons);
      else mBprotons[i] = 0.;
      i++;
    }
// Here go through stacking data

    // retrieve data stored in tree




    // open root tree file
    ITree sTree = af.createTreeFactory().create("stackingdata.aida","xml",false,false);

    ITupleFactory tFactoryS= af.createTupleFactory(sTree);
    String stackingColumnDescription =
      "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0. , double bestHour = 0.";

    ITuple tupleS = null;
    try{
      tupleS = (ITuple) sTree.find("stackingData");
    }
    catch (Exception e){
      e.printStackTrace();
    }

    if (tupleS == null) {
      tupleS = tFactoryS.create("stackingData", "stackingData", stackingColumnDescription, "");
    }

    colDate           = tupleS.findColumn("Date");
    colPulses         = tupleS.findColumn("nPulses");
    colBeamPulses     = tupleS.findColumn("nBeamPulses");
    colProtons        = tupleS.findColumn("protons");
    colPeakIntensity  = tupleS.findColumn("peakIntensity");
    colBestHour       = tupleS.findColumn("bestHour");

    tupleS.start();
    sDays = tupleS.rows();
    if(sDays == 0) {
          String aDate = "11/06/2004";
          int aPulse   = 0;
          int bPulse   = 0;
          double aProt = 0.;
          double aPeak = 0.;
          tupleS.fill(colDate,aDate);
          tupleS.fill(colPulses,aPulse);
          tupleS.fill(colBeamPulses,bPulse);
          tupleS.fill(colProtons,aProt);
          tupleS.fill(colPeakIntensity,aPeak);
          tupleS.fill(colBestHour,aPeak);
          tupleS.addRow();

    }



    tupleS = updateStackTuple(tupleS);
    sTree.commit();

    tupleS.start();
    sDays = tupleS.rows();

    sdaysEntered = new Date[sDays];
    sPulses     = new int[sDays];
    sBeamPulses = new int[sDays];
    sprotons     = new double[sDays];
    sBestHour   = new double[sDays];

    i=0;
    while(tupleS.next()){
      sdaysEntered[i] = sdf.parse(tupleS.getString(colDate));
      sPulses[i]     = tupleS.getInt(colPulses);
      sBeamPulses[i] = tupleS.getInt(colBeamPulses);
      sprotons[i]     = tupleS.getDouble(colProtons);
      sBestHour[i]   = tupleS.getDouble(colBestHour);
      i++;
    }


// Here go through booster data

    // retrieve data stored in tree




    // open root tree file
    ITree BoosterTree = af.createTreeFactory().create("Boosterdata.aida","xml",false,false);

    ITupleFactory tFactoryBooster = af.createTupleFactory(BoosterTree);
    String BoosterColumnDescription =
      "java.lang.String Date = 10/01/04, double nBeamPulses = 0, double protonsExtracted = 0., double protonsInjected = 0.";

    ITuple tupleBooster = null;
    try{
      tupleBooster = (ITuple) BoosterTree.find("BoosterData");
    }
    catch (Exception e){
      e.printStackTrace();
    }

    if (tupleBooster == null) {
      tupleBooster = tFactoryBooster.create("BoosterData", "BoosterData", BoosterColumnDescription, "");
    }

    colDate           = tupleBooster.findColumn("Date");
    colProtInj        = tupleBooster.findColumn("protonsInjected");
    colBeamPulses     = tupleBooster.findColumn("nBeamPulses");
    colProtons        = tupleBooster.findColumn("protonsExtracted");

    tupleBooster.start();
    bdays = tupleBooster.rows();
    System.out.println(bdays);
    if(bdays == 0) {
          String aDate = "05/05/2003";
          int aPulse   = 0;
          double aProt = 0.;
          double bProt = 0.;
          tupleBooster.fill(colDate,aDate);
          tupleBooster.fill(colBeamPulses,aPulse);
          tupleBooster.fill(colProtons,aProt);
          tupleBooster.fill(colProtInj,bProt);
          tupleBooster.addRow();

    }



    tupleBooster = updateBoosterTuple(tupleBooster);
    BoosterTree.commit();

    tupleBooster.start();
    bdays = tupleBooster.rows();

    bdaysEntered = new Date[bdays];
    bBeamPulses     = new double[bdays];
    bprotons     = new double[bdays];
    bprotonsInj     = new double[bdays];

    i=0;
    while(tupleBooster.next()){
      bdaysEntered[i] = sdf.parse(tupleBooster.getString(colDate));
      // Read with getDouble because this tuple declares the column as double.
      bBeamPulses[i]     = tupleBooster.getDouble(colBeamPulses);
      bprotons[i]     = tupleBooster.getDouble(colProtons);
      bprotonsInj[i]     = tupleBooster.getDouble(colProtInj);
      i++;
    }


    }
    catch(Exception e1){
      e1.printStackTrace();
      System.out.println("Failure in upacking ituple, exiting");
      System.exit(0);
    }







   fillDesignArrays(whichYear);

  } //  FixedTargetPlots()

   /**
    * Appends one row per day after the last stored date, until the last row is dated today at
    * midnight. Each row is labelled with the end of its 24-hour window, so today's row holds
    * yesterday's data. Rows must already be in date order, because only the last row is inspected.
    */
   ITuple updateNumiTuple(ITuple tupleNuMI){
     int looper=0;
     int row = tupleNuMI.rows();
     tupleNuMI.start();
     tupleNuMI.next();
     System.out.println(tupleNuMI.getString(colDate));
     System.out.println("updateNumiTuple "+ row);

     Date lastDate = null;
     Date nextDate = null;
     Date today = null;

     Calendar calendar = null;

     // Moves to the last row to read the most recent stored date.
     tupleNuMI.setRow(row - 1);

     String lastDateStg = tupleNuMI.getString(colDate);

     try{
       lastDate = dFormat.parse(lastDateStg);
     }
     catch(Exception e){
       e.printStackTrace();
       // If the last date can't be parsed, the tuple is returned with no rows added.
       return tupleNuMI;
     }

     calendar = Calendar.getInstance();
     // Local midnight today; this Date constructor takes the year minus 1900.
     today = new Date(calendar.get(Calendar.YEAR)-1900,
                     calendar.get(Calendar.MONTH),
                     calendar.get(Calendar.DATE),
		     0,0);
    System.out.println("updateNumiTuple "+lastDate+ " "+today);
     while(lastDate.compareTo(today)<0){
       looper++;
       // Checked before fetching, so at most looperLimit days are added per call.
       if(looper > looperLimit){
            return tupleNuMI;
       }
System.out.println("compareTo = "+lastDate.compareTo(today) + " "+looper+ " "+lastDate+ " "+today);
        calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        // The Date constructor rolls an overflowing day into the next month. For example, Jan 31 +
        // 1 gives Feb 1.
        nextDate = new Date(calendar.get(Calendar.YEAR)-1900,
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)+1,
   		     0,0);



         int nPulse=0;
         int nBeamPulse=0;
         int nLowPulse=0;
         double peakProton=0.;
         double totProt=0.;

         int numberLines=0;
         int row1 = 0;

	 double bestHour = 0.;


                   MyD44Variable nuMIVar = null;

          nuMIVar = new MyD44Variable();


     // now fill data

         double[] valueArray = null;
         long[] timeArray = null;


	 try{
           System.out.println("fetching Numi data E:TR101D "+lastDate + " "+nextDate+ " "+today);
           nuMIVar.fetchOnLineData(lastDate,nextDate,"E:TR101D","Clock");
           valueArray = nuMIVar.getAllValues(0);
           timeArray = nuMIVar.getAllTimes(0);
           numberLines = valueArray.length;
	   double dropThreshold = .1;
	   double lastValue = 0.;
	   double secondVal = 0.;
	   long lastTime = 0;
           for(int iRow = 0; iRow < numberLines; iRow++){
             nPulse++;
	     if(valueArray[iRow] > dropThreshold && valueArray[iRow] == lastValue){
		     secondVal = secondVal + valueArray[iRow];
		     row1++;
	     }
             // A reading counts as a beam pulse only if it exceeds 0.1 and its timestamp differs
             // from the last counted one, so repeated timestamps add protons once. A reading of
             // exactly 0.1 counts as neither beam nor low.
             if(valueArray[iRow] > dropThreshold && timeArray[iRow] != lastTime){
                totProt = totProt + valueArray[iRow];
                lastValue = valueArray[iRow];
    		lastTime = timeArray[iRow];
		nBeamPulse++;
                if(valueArray[iRow] > peakProton) peakProton = valueArray[iRow];
             }
              else if(valueArray[iRow] < dropThreshold){
                nLowPulse++;
              }
           }
     
           bestHour = calcBestHour(nuMIVar);


	   String stgDate = dFormat.format(nextDate);
           tupleNuMI.fill(colDate,stgDate);
           tupleNuMI.fill(colPulses,nPulse);
           tupleNuMI.fill(colBeamPulses,nBeamPulse);
           tupleNuMI.fill(colProtons,totProt);
           tupleNuMI.fill(colPeakIntensity,peakProton);
           tupleNuMI.fill(colBestHour,bestHour);
           tupleNuMI.addRow();
     
	 } // try
         catch(Exception e){
           e.printStackTrace();
	   System.out.println("Failure in getting data for "+lastDate);

                 String stgDate = dFormat.format(nextDate);
                 tupleNuMI.fill(colDate,stgDate);
                 tupleNuMI.fill(colPulses,0);
                 tupleNuMI.fill(colBeamPulses,0);
                 tupleNuMI.fill(colProtons,0.);
                 tupleNuMI.fill(colPeakIntensity,0.);
                 tupleNuMI.fill(colBestHour,0.);
                 tupleNuMI.addRow();
	 }
         // The day just filled becomes the start of the next fetch window.
         lastDate = nextDate;

    } // while

	      

    return tupleNuMI;

   }

   /**
    * Same back-fill as updateNumiTuple, for E:TOR875 without a bestHour column. It uses the data
    * source that matches the window's start date.
    */
   ITuple updateMBoonTuple(ITuple tupleMBoon){
     int looper = 0;
     int row = tupleMBoon.rows();
     tupleMBoon.start();
     tupleMBoon.next();
     // Moves to the last row, whose date is where back-filling resumes.
     tupleMBoon.setRow(row - 1);

     Date lastDate = null;
     Date nextDate = null;
     Date today = null;

     Calendar calendar = null;
     String lastDateStg = tupleMBoon.getString(colDate);

     try{
       lastDate = dFormat.parse(lastDateStg);
     }
     catch(Exception e){
       e.printStackTrace();
       return tupleMBoon;
     }

     calendar = Calendar.getInstance();
     today = new Date(calendar.get(Calendar.YEAR)-1900,
                     calendar.get(Calendar.MONTH),
                     calendar.get(Calendar.DATE),
		     0,0);

     while(lastDate.compareTo(today)<0){
       looper++;
       if(looper > looperLimit){
            return tupleMBoon;
       }
System.out.println("compareTo = "+lastDate.compareTo(today) + " "+looper+ " "+lastDate+ " "+today);
        calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        nextDate = new Date(calendar.get(Calendar.YEAR)-1900,
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)+1,
   		     0,0);



         int nPulse=0;
         int nBeamPulse=0;
         int nLowPulse=0;
         double peakProton=0.;
         double totProt=0.;

         int numberLines=0;
         int row1 = 0;


                   MyD44Variable mBoonVar = null;

          mBoonVar = new MyD44Variable();


     // now fill data

         double[] valueArray = null;


	 try{
           System.out.println("fetching MiniBoone data E:TOR875 "+lastDate + " "+nextDate+ " "+today);
           // the data source for E:TOR875 changed over time
           Date bkOnCut  = new Date(115,9,15,10,00);
           Date backupCut  = new Date(115,9,21,23,00);
           if(lastDate.compareTo(bkOnCut)< 0 ) {
              mBoonVar.fetchOnLineData(lastDate,nextDate,"E:TOR875","Backup","e,1d,e,0");
              System.out.println("backup e,1d,e,0");
           }
           else if(lastDate.compareTo(backupCut)<0){
              mBoonVar.fetchOnLineData(lastDate,nextDate,"E:TOR875","BClk");
              System.out.println("bclk");
	   }
           else{
              mBoonVar.fetchOnLineData(lastDate,nextDate,"E:TOR875","MBoon");
              System.out.println("MBoon");
	   }
           valueArray = mBoonVar.getAllValues(0);
           numberLines = valueArray.length;
	   double dropThreshold = .1;
	   double lastValue = 0.;
	   double secondVal = 0.;
	   System.out.println("updateMboon "+lastDate+ " "+numberLines);
           for(int iRow = 0; iRow < numberLines; iRow++){
             nPulse++;
	     if(valueArray[iRow] > dropThreshold && valueArray[iRow] == lastValue){
		     secondVal = secondVal + valueArray[iRow];
		     row1++;
	     }
             // Unlike NuMI, duplicates are detected by value rather than timestamp. A reading
             // equal to the previous counted value is skipped. For example, 2.0, 2.0, 3.0 gives
             // totProt 5.0 and nBeamPulse 2.
             if(valueArray[iRow] > dropThreshold && valueArray[iRow] != lastValue){
                totProt = totProt + valueArray[iRow];
                lastValue = valueArray[iRow];
		nBeamPulse++;
                if(valueArray[iRow] > peakProton) peakProton = valueArray[iRow];
             }
              else if(valueArray[iRow] < dropThreshold){
                nLowPulse++;
              }
           }
     
	    System.out.println("updateMboon "+row1 +" "+nBeamPulse+ " "+ totProt  );



	   String stgDate = dFormat.format(nextDate);
           tupleMBoon.fill(colDate,stgDate);
           tupleMBoon.fill(colPulses,nPulse);
           tupleMBoon.fill(colBeamPulses,nBeamPulse);
           tupleMBoon.fill(colProtons,totProt);
           tupleMBoon.fill(colPeakIntensity,peakProton);
           tupleMBoon.addRow();
	   System.out.println("updateMboon row added"+stgDate + " " + nBeamPulse + " "+totProt + " "+peakProton);
     
	 } // try
         catch(Exception e){
           e.printStackTrace();
	   System.out.println("Failure in getting data for "+lastDate);

                 String stgDate = dFormat.format(nextDate);
                 tupleMBoon.fill(colDate,stgDate);
                 tupleMBoon.fill(colPulses,0);
                 tupleMBoon.fill(colBeamPulses,0);
                 tupleMBoon.fill(colProtons,0.);
                 tupleMBoon.fill(colPeakIntensity,0.);
                 tupleMBoon.addRow();
	 }
         lastDate = nextDate;

    } // while

	      

    return tupleMBoon;

   }

}
