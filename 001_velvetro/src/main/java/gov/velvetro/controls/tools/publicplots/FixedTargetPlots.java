package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import gov.velvetro.controls.kerberos.protocol.Init;
import java.util.Calendar;
import gov.velvetro.controls.applications.osda.Utilities;
import hep.aida.ITupleFactory;
import java.io.File;
import java.io.FileOutputStream;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.chart.labels.XYToolTipGenerator;
import java.text.DateFormat;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Date;

/**
 * Keeps per-year production goals, daily data series and uptime totals for the fixed target plots.
 * The static fields are shared by every instance.
 */
public class FixedTargetPlots {

	/**
	 * Static, so every instance shares one factory, tree and tuple.
	 */
	private static IAnalysisFactory af;
	private static ITree masterTree;
	private static ITuple numiTuple;
	private static String tupleName;
	
	// set to today
	private static Date now;
	
	private static boolean testing = false;
	private static String outputPath = "/Volumes/pbar.bd/internet/pbar/FixedTargetPlots/";
	// URL to retrieve inputs from 
	private static final String inputURL = "http://plots.example/pbar/FixedTargetPlots/";
	
	// status codes overwrite catch codes
	private static int gSUCCESS 		= 0; // all is well
	
	private int nDays;
	private Date[] daysEntered;
	private int[] nPulses;
	private int[] nBeamPulses;
	private double[] protons;
	private double[] nbestHour;
	private double[] beam7days;

	private int mBnDays;
	private Date[] mBdaysEntered;
	private int[] mBnPulses;
	private int[] mBnBeamPulses;
	private double[] mBprotons;
	private double[] mBbestHour;

	private int sDays;
	private Date[] sdaysEntered;
	private int[] sPulses;
	private int[] sBeamPulses;
	private double[] sprotons;
	private double[] sBestHour;

	private int bdays;
	private Date[] bdaysEntered;
	private double[] bBeamPulses;
	private double[] bprotons;
	private double[] bprotonsInj;
	
	/**
	 * The 2-D goal arrays below are sized from this value when an instance is built, so it must be
	 * declared above them; changing it later does not resize them.
	 */
	int nYearsInArrays = 19;

	// ProdGoal Stuff
	private String[][] designDate = new String[nYearsInArrays][53]; // There are 52 full weeks in a year, plus a little overwraping into the next year
	/**
	 * These four arrays share designDate's [year][week] indexing, so one index pair names the same
	 * week in all five.
	 */
	private double[][] desProtPerHour = new double[nYearsInArrays][53];
	private double[][] baseProtPerHour = new double[nYearsInArrays][53];
	private double[][] desIntWeekProt = new double[nYearsInArrays][53];
	private double[][] baseIntWeekProt = new double[nYearsInArrays][53];

 	// Mini Boone specific Production Goal
	private String[][] mBdesignDate = new String[nYearsInArrays][53];
	private double[][] mBdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] mBbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] mBdesIntWeekProt = new double[nYearsInArrays][53];
	private double[][] mBbaseIntWeekProt = new double[nYearsInArrays][53];

	// SYNOPSIS Specific Production Goal
	private String[][] sdesignDate = new String[nYearsInArrays][53];
	private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] sdesIntWeekProt = new double[nYearsInArrays][53];
	private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];


	// bnbms Specific Production Goal
	private String[][] bdesignDate = new String[nYearsInArrays][53];
	private double[][] bdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] bbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] bdesIntWeekProt = new double[nYearsInArrays][53];
	private double[][] bbaseIntWeekProt = new double[nYearsInArrays][53];

	// Cycle based Production Goal
	private String[][] sydesignDate = new String[nYearsInArrays][53];
	private double[][] sydesCyclesPerHour = new double[nYearsInArrays][53];
	private double[][] sybaseCyclesPerHour = new double[nYearsInArrays][53];
	private double[][] sydesIntWeekCycles = new double[nYearsInArrays][53];
	private double[][] sybaseIntWeekCycles = new double[nYearsInArrays][53];

	
	// Integrated Uptimes
	private String[] utDate = new String[366]; // Maxumum 366 days per year
	/**
	 * These parallel arrays hold at most one entry per day of a year, so uptimeDays must never
	 * exceed 366.
	 */
	private int[] utMinutes = new int[366]; // Maximum 366 days per year
	private int[] utPossible = new int[366]; // Maximum 366 days per year
	private double[] num21Time = new double[366]; // Maximum 366 days per year
	private double[] num20Time = new double[366]; // Maximum 366 days per year
	private double[] utnPulses = new double[366];  // Maximum 366 days per year
	private double[] utnBeamPulses = new double[366]; // Maximum 366 days per year
	private int uptimeDays = 0; 

	// useful objects
	private static SimpleDateFormat dFormat;
	/**
	 * Prints three decimal places and no forced integer digit, e.g. 12.5 gives "12.500" and -0.25
	 * gives "-.250". Being static, it is shared by every instance, and DecimalFormat is not
	 * synchronized.
	 */
	private static DecimalFormat df = new DecimalFormat("####.000;-####.000");

	
	// Columns in the datafile
	private int colDate;
	private int colPulses;
	private int colBeamPulses;
	private int colProtons;
	private int colPeakIntensity;
	private int colProtInj;
	private int colBestHour;

	
	/**
	 * Fiscal year bounds stay null until assigned; compare them only after they are set.
	 */
	private Date fy03Start;
	private Date fy03Stop;

	private Date fy04Start;
	private Date fy04Stop;

	private Date fy05Start;
	private Date fy05Stop;

	private Date fy06Start;
	private Date fy06Stop;

	private Date fy07Start;
	private Date fy07Stop;

	private Date fy08Start;
	private Date fy08Stop;

	private Date fy09Start;
	private Date fy09Stop;

	private Date fy10Start;
	private Date fy10Stop;

	private Date fy11Start;
	private Date fy11Stop;

	private Date fy12Start;
	private Date fy12Stop;

	private Date fy13Start;
	private Date fy13Stop;

	private Date fy14Start;
	private Date fy14Stop;

	private Date fy15Start;
	private Date fy15Stop;

	private Date fy16Start;
	private Date fy16Stop;

	private Date fy17Start;
	private Date fy17Stop;

	private Date fy18Start;
	private Date fy18Stop;

	private Date fy19Start;
	private Date fy19Stop;

	private Date fy20Start;
	private Date fy20Stop;

	private Date fy21Start;
	private Date fy21Stop;


	private Date fy22Start;
	private Date fy22Stop;

	private Date fy23Start;
	private Date fy23Stop;

	private Date NDOSStart;
	private Date BNBNDOSStart;
	private Date BNBMicroBooneStart; 
	
	
	/**
	 * Each component must be 0 to 255, or the Color constructor throws IllegalArgumentException.
	 */
	private Color fy07color = new Color(150, 75, 75);
	private Color fy08color = new Color(230, 150, 15);
	private Color fy09color = new Color(126, 0, 252);  
	private Color fy10color = new Color(128, 0, 0);
	private Color fy11color = new Color(102, 102, 102);
	private Color fy12color = new Color(14, 254, 20);
	private Color fy13color = new Color(241, 41, 20);
	private Color fy14color = new Color(41, 21, 240);
	private Color fy15color = new Color(5, 144, 32);
	private Color fy16color = new Color(19, 19, 19);
	private Color fy17color = new Color(255, 133, 255);
	private Color fy18color = new Color(150, 81, 23);
	private Color fy19color = new Color(174, 174, 174);
	private Color fy20color = new Color(142, 250, 0);
	private Color fy21color = new Color(255, 0, 27);
	private Color fy22color = new Color(4,4,243);
	private Color fy23color = new Color(41,123, 27);
	
	
	// ArrayList to hold header strings
	private static ArrayList dataList; 
	// set to decide which year the plots use for the history if you started up the plots today
	private static int whichYear = 18; /* 3 = 07, 10 = 14 */
	
	
	private int looperLimit = 60; // limits the amount of forever while loops


    /*
     *   This is the main routine responsible for creating each chart and reporting
     *   whether it was created successfully.
     */
    public static void main(String[] args) {
        // Taken once, at the start of the run; it is the end of the range handed to the
        // constructor.
        Date current = new Date();
        dFormat = new SimpleDateFormat("MM/dd/yyyy");

        int nargs = args.length;
        if(nargs > 0) {
            // Only the exact string "false" turns testing off; any other first argument turns it
            // on. With no arguments testing keeps its default of false.
            if(args[0].equals("false")) testing = false;
            else testing = true;
        }
        if(nargs > 1) {
            // This value is joined directly to "today/" and "FY23/", so it must end with a path
            // separator.
            outputPath = new String(args[1]);
            System.out.println("change output path to " + outputPath);
        }

        System.out.println("testing = " + testing);
        // Kerberos authentication is enabled only in testing mode.
        if(testing) Init.enableKerberosAuthentication();
        
        Date start_time = new Date();
        try {
            // If the fixed date fails to parse, start_time keeps the moment it was created and the
            // run carries on.
            start_time = dFormat.parse("10/01/2004");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Every chart gets the same range, from the fixed start to the time main began, not to the
        // time that chart runs.
        FixedTargetPlots fCharts = new FixedTargetPlots(start_time, current);
        // Each block assigns errCode in both its try and its catch, so it is always set before it
        // is checked.
        int errCode;
        // The first of the pair of directories is always for the current day directory.
        // The second of these is going to be some place like 19Apr06 or something like that....
        String[] dirs = new String[2];
        // In testing mode both directories are the relative "testing/", so paths[0] and paths[1]
        // name the same file and the second write lands on the first.
        if(testing) {
            dirs[0] = new String("testing/");
            System.out.println("writing to testing/");
        } else {
            // Outside testing, the current-day copy goes under today/ in the output root.
            dirs[0] = new String(outputPath + "today/");
        }

        Date today = new Date();
        // Adds a fixed 86,400,000 ms, which still fits in an int, rather than a calendar day.
        // Across a daylight-saving change the wall-clock time therefore shifts by an hour.
        Date dayafter = new Date(today.getTime() + 24*60*60*1000);
        SimpleDateFormat dateFormatter2 = new SimpleDateFormat("ddMMMyy");
        String dateToPlot = dateFormatter2.format(dayafter);
        String today_str = dFormat.format(today);
        // Names the dated archive directory. For example, 19 April 2006 gives "19Apr06". The month
        // abbreviation follows the default locale.
        String aDay_str = dateFormatter2.format(today);

        long oneDaySec   = 24*60*60;
        // 91 days
        long oneYearSec  =  91L *oneDaySec;
        // In milliseconds this is 7,862,400,000, which is beyond the int range, so it has to stay
        // long.
        long thisYearSec = oneYearSec*1000L;
        // The day after today, moved back 91 days.
        Date last_year = new Date(dayafter.getTime()-thisYearSec);
        String yearToPlot = dFormat.format(last_year);

        String[] paths = new String[2];
        paths[0] = new String(dirs[0] + "FY05IntegratedBeamToNuMI.png");
        if(testing) {
            dirs[1] = new String("testing/");
        } else {
            // The archive copy goes under FY23/ in a folder named from today's date, not from
            // dayafter.
            dirs[1] = new String(outputPath + "FY23/" + aDay_str + "/");
        }
        System.out.println(today_str);

        paths[1] = new String(dirs[1] + "FY05IntegratedBeamToNuMI.png");

        paths[0] = new String(dirs[0] + "YearlyPercentBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "YearlyPercentBeamToNuMI.png");
        int kase = 0;//fix beam %
        // Each chart has its own try block, so a failure or exception in one does not stop the
        // charts after it.
        try {
            kase = 0;
            errCode = fCharts.createYearlyFractionalPulsesChart(paths, kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           // -1 marks a thrown exception. Any nonzero code returned by a chart method is reported
           // the same way.
           errCode = -1;
        }
        // Refreshed after each chart, so the logged time is when that chart finished.
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Yearly % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Yearly % Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "YearlyPercentBeamToNuMI_2.png");
        paths[1] = new String(dirs[1] + "YearlyPercentBeamToNuMI_2.png");
        kase = 1;//plot % beam
        try {
            errCode = fCharts.createYearlyFractionalPulsesChart(paths, kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Yearly % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Yearly % Beam to NuMI Chart with code = " + errCode + " at " + now);
        }


        paths[0] = new String(dirs[0] + "PercentBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "PercentBeamToNuMI.png");
        kase = 0;//fixed beam %

        try {
            errCode = fCharts.createFractionalPulsesChart(paths, kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating % Beam to NuMI Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "PercentBeamToNuMI_2.png");
        paths[1] = new String(dirs[1] + "PercentBeamToNuMI_2.png");
        kase = 1;//plot % beam
        try {
            errCode = fCharts.createFractionalPulsesChart(paths, kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating % Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23IntegratedBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "FY23IntegratedBeamToNuMI.png");
        kase = 0;//fix beam % small htr 
        try {
            errCode = fCharts.createFY05IntegratedBeamToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
            e.printStackTrace();
            errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FullFY23IntegratedBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "FullFY23IntegratedBeamToNuMI.png");
        kase = 1;//nova
        try {
            errCode = fCharts.createFY05IntegratedBeamToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
            e.printStackTrace();
            errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "TotalFY23IntegratedBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "TotalFY23IntegratedBeamToNuMI.png");
        kase = 2;
        try {
            errCode = fCharts.createFY05IntegratedBeamToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
            e.printStackTrace();
            errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Beam to NuMI Chart with code = " + errCode + " at " + now);
        }


        paths[0] = new String(dirs[0] + "IntegratedBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "IntegratedBeamToNuMI.png");
        try {
            errCode = fCharts.createIntegratedBeamToNuMIChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "IntegratedEnergyAndPowerToNuMI.png");
        paths[1] = new String(dirs[1] + "IntegratedEnergyAndPowerToNuMI.png");
        try {
            errCode = fCharts.createIntegratedEnergyAndPowerToNuMIChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Energy/Power to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Energy/Power to NuMI Chart with code = " + errCode + " at " + now);
        }
 
        paths[0] = new String(dirs[0] + "IntegratedEnergyAndPowerToNOvA.png");
        paths[1] = new String(dirs[1] + "IntegratedEnergyAndPowerToNOva.png");
        Date nova_start = null;

        try {
            // Parsed inside the try, so a bad date is reported as this chart's failure.
            nova_start = dFormat.parse("07/01/2013");
            // Same method as the previous chart, but with an explicit start date and an end of
            // now.
            errCode = fCharts.createIntegratedEnergyAndPowerToNuMIChart(paths,nova_start,new Date());
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Energy/Power to Nova Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Energy/Power to Nova Chart with code = " + errCode + " at " + now);
        }
       
        // Beam Charges for MicroBooNE
        paths[0] = new String(dirs[0] + "IntegratedBeamToBNBMicroBoone.png");
        paths[1] = new String(dirs[1] + "IntegratedBeamToBNBMicroBoone.png");
        try {
            errCode = fCharts.createIntegratedBeamToBNBMicroBooneChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to BNB MicroBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to BNB MicroBoone Chart with code = " + errCode + " at " + now);
        }


        //Yearly integrated beams
        paths[0] = new String(dirs[0] + "YearlyIntegratedBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "YearlyIntegratedBeamToNuMI.png");
        try {
            errCode = fCharts.createYearlyIntegratedBeamToNuMIChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to NuMI Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "YearlyIntegratedBeamToMiniBoone.png");
        paths[1] = new String(dirs[1] + "YearlyIntegratedBeamToMiniBoone.png");
        try {
            errCode = fCharts.createYearlyIntegratedBeamToMBoonChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to MBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to MBoone Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "YearlyIntegratedBeamToMuon.png");
        paths[1] = new String(dirs[1] + "YearlyIntegratedBeamToMuon.png");
        try {
            errCode = fCharts.createYearlyIntegratedBeamToMuonChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Muon Chart with code = " + errCode + " at " + now);
        }


        paths[0] = new String(dirs[0] + "YearlyIntegratedBeamToBooster.png");
        paths[1] = new String(dirs[1] + "YearlyIntegratedBeamToBooster.png");
        try {
            errCode = fCharts.createYearlyIntegratedBeamToBoosterChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Booster Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "DailyBeamToNuMI.png");
        try {
            errCode = fCharts.createDailyBeamToNuMIChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to NuMI Chart with code = " + errCode + " at " + now);
        }
        
        //daily NuMI pulses

        paths[0] = new String(dirs[0] + "DailyPulsesToNuMI.png");
        paths[1] = new String(dirs[1] + "DailyPulsesToNuMI.png");
        kase = 1;//numi
        try {
            errCode = fCharts.createFY05DailyPulsesToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Pulses to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Pulses to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "AvePulseIntToNuMI.png");
        paths[1] = new String(dirs[1] + "AvePulseIntToNuMI.png");
        kase = 1;//numi
        try {
            errCode = fCharts.createFY05AvePulsesToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Pulses to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Pulses to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "DailyPowerToNuMI.png");
        paths[1] = new String(dirs[1] + "DailyPowerToNuMI.png");
        try {
            errCode = fCharts.createDailyPowerToNuMIChart(paths,whichYear);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Power to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Power to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "IntegratedBeamToMBoone.png");
        paths[1] = new String(dirs[1] + "IntegratedBeamToMBoone.png");
        try {
            errCode = fCharts.createIntegratedBeamToMBooneChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to mBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to mBoone Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBeamToMBoone.png");
        paths[1] = new String(dirs[1] + "DailyBeamToMBoone.png");
        try {
            errCode = fCharts.createDailyBeamToMBooneChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to mBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to mBoone Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "IntegratedBeamToMuon.png");
        paths[1] = new String(dirs[1] + "IntegratedBeamToMuon.png");
        try {
            errCode = fCharts.createIntegratedBeamToMuonChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Muon Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBeamToMuon.png");
        paths[1] = new String(dirs[1] + "DailyBeamToMuon.png");
        try {
            errCode = fCharts.createDailyBeamToMuonChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Muon Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBestHourToNumI.png");
        paths[1] = new String(dirs[1] + "DailyBestHourToNumi.png");
        int chart = 1;
        try {
            errCode = fCharts.createDailyBestHourChart(chart,paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Best to Numi Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Best to Numi Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBestPowerHourToNumI.png");
        paths[1] = new String(dirs[1] + "DailyBestPowerHourToNumi.png");
        chart = 1;
        try {
            errCode = fCharts.createDailyBestPowerHourYearChart(chart,paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Best Power to Numi Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Best Power to Numi Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBestHourToMuon.png");
        paths[1] = new String(dirs[1] + "DailyBestHourToMuon.png");
        chart = 2;
        try {
            errCode = fCharts.createDailyBestHourChart(chart,paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Muon Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBestHourFYToNumI.png");
        paths[1] = new String(dirs[1] + "DailyBestHourFYToNumi.png");
        chart = 1;
        try {
            errCode = fCharts.createDailyBestHourYearChart(chart,paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Best to Numi Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Best to Numi Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBestHourFYToMuon.png");
        paths[1] = new String(dirs[1] + "DailyBestHourFYToMuon.png");
        chart = 2;//muon
        try {
            errCode = fCharts.createDailyBestHourYearChart(chart,paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Muon Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "IntegratedBoosterBeam.png");
        paths[1] = new String(dirs[1] + "IntegratedBoosterBeam.png");
        try {
            errCode = fCharts.createIntegratedBeamToBoosterChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Booster Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "DailyBoosterBeam.png");
        paths[1] = new String(dirs[1] + "DailyBoosterBeam.png");
        try {
            errCode = fCharts.createDailyBeamToBoosterChart(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Booster Chart with code = " + errCode + " at " + now);
        }

        Calendar CalendarNow = Calendar.getInstance();
        // Midnight today in local time. The deprecated constructor takes years since 1900 and a
        // zero-based month, and Calendar.MONTH is also zero-based, so it passes straight through.
        Date now2 = new Date(CalendarNow.get(Calendar.YEAR)-1900,CalendarNow.get(Calendar.MONTH),CalendarNow.get(Calendar.DAY_OF_MONTH),0,0);
        // The day of month can drop to zero or below. The deprecated Date constructor is lenient
        // and rolls back into the previous month, so on 3 March of a non-leap year this gives 24
        // February at midnight.
        Date week_ago = new Date(CalendarNow.get(Calendar.YEAR)-1900,CalendarNow.get(Calendar.MONTH),CalendarNow.get(Calendar.DAY_OF_MONTH)-7,0,0);
        paths[0] = new String(dirs[0] + "WeeklyBoosterBeam.png");
        paths[1] = new String(dirs[1] + "WeeklyBoosterBeam.png");
        try {
            errCode = fCharts.createWeeklyBoosterChart(paths,week_ago,now2);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Weekly Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Weekly Beam to Booster Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23DailyBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "FY23DailyBeamToNuMI.png");
        kase = 0;//small htr
        try {
            errCode = fCharts.createFY05DailyBeamToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Daily Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 daily Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23DailyBothToNuMI.png");
        paths[1] = new String(dirs[1] + "FY23DailyBothToNuMI.png");
        kase = 0;//small htr
        try {
            // Four-argument overload, called with the same year and kase as the chart before it.
            errCode = fCharts.createFY05DailyBeamToNuMIChart(paths,whichYear,kase,true);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Daily Both to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 daily Both to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FullFY23DailyBeamToNuMI.png");
        paths[1] = new String(dirs[1] + "FullFY23DailyBeamToNuMI.png");
        kase = 1;//NOvA
        try {
            errCode = fCharts.createFY05DailyBeamToNuMIChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Daily Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 daily Beam to NuMI Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23DailyBeamToMBoone.png");
        paths[1] = new String(dirs[1] + "FY23DailyBeamToMBoone.png");
        try {
            errCode = fCharts.createFY05DailyBeamToMBoonChart(paths,whichYear);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Daily Beam to MBoon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Daily Beam to MBoon Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23IntegratedBeamToMBoone.png");
        paths[1] = new String(dirs[1] + "FY23IntegratedBeamToMBoone.png");
        kase = 0;
        try {
            errCode = fCharts.createFY05IntegratedBeamToMBoonChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Beam to MBoon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Beam to MBoon Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FullFY23IntegratedBeamToMBoone.png");
        paths[1] = new String(dirs[1] + "FullFY23IntegratedBeamToMBoone.png");
        kase = 1;
        try {
            errCode = fCharts.createFY05IntegratedBeamToMBoonChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Beam to MBoon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Beam to MBoon Chart with code = " + errCode + " at " + now);
        }
        paths[0] = new String(dirs[0] + "FY23DailyBeamToMuon.png");
        paths[1] = new String(dirs[1] + "FY23DailyBeamToMuon.png");
        try {
            errCode = fCharts.createFY05DailyBeamToMuonChart(paths,whichYear);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Daily Beam to Muon Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23IntegratedBeamToMuon.png");
        paths[1] = new String(dirs[1] + "FY23IntegratedBeamToMuon.png");
        kase = 0;
        try {
            errCode = fCharts.createFY05IntegratedBeamToMuonChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Beam to Muon Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FullFY23IntegratedBeamToMuon.png");
        paths[1] = new String(dirs[1] + "FullFY23IntegratedBeamToMuon.png");
        kase = 1;
        try {
            errCode = fCharts.createFY05IntegratedBeamToMuonChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created Full FY23 Integrated Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Full FY23 Integrated Beam to Muon Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23DailyBoosterBeam.png");
        paths[1] = new String(dirs[1] + "FY23DailyBoosterBeam.png");
        try {
            errCode = fCharts.createFY05DailyBeamThroughBoosterChart(paths,whichYear);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Daily Booster Beam Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Daily Booster Beam Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23IntegratedBoosterBeam.png");
        paths[1] = new String(dirs[1] + "FY23IntegratedBoosterBeam.png");
        kase = 0;
        try {
            errCode = fCharts.createFY05IntegratedBeamThroughBoosterChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Booster Beam Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Booster Beam Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FullFY23IntegratedBoosterBeam.png");
        paths[1] = new String(dirs[1] + "FullFY23IntegratedBoosterBeam.png");
        kase = 1;
        try {
            errCode = fCharts.createFY05IntegratedBeamThroughBoosterChart(paths,whichYear,kase);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Integrated Booster Beam Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Integrated Booster Beam Chart with code = " + errCode + " at " + now);
        }

        paths[0] = new String(dirs[0] + "FY23BoosterRepEff.png");
        paths[1] = new String(dirs[1] + "FY23BoosterRepEff.png");
        try {
            errCode = fCharts.createFY05DailyBeamBoosterRepRateChart(paths,whichYear);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Booster Rep Rate & Efficiency Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Booster Rep Rate & Efficiency Chart with code = " + errCode + " at " + now);
        }
        
        paths[0] = new String(dirs[0] + "FY23UptimePower.png");
        paths[1] = new String(dirs[1] + "FY23UptimePower.png");
        try {
            Calendar CalendarNow3 = Calendar.getInstance();
            Date now3 = dFormat.parse("10/01/2015");
            // Midnight today, built the same way as the weekly range.
            Date now32 = new Date(CalendarNow3.get(Calendar.YEAR)-1900,CalendarNow3.get(Calendar.MONTH),CalendarNow3.get(Calendar.DAY_OF_MONTH),0,0);
            errCode = fCharts.createNumiPowerAndUptimeChart(paths,now3,now32);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Uptime and Power Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 Uptime and Power Chart with code = " + errCode + " at " + now);
        }

        //small HTR
        try {
            Calendar CalendarNow4 = Calendar.getInstance();
            // Both SY120 charts share this start date and the end computed below.
            Date now4 = dFormat.parse("10/01/2022");
            Date now42 = new Date(CalendarNow4.get(Calendar.YEAR)-1900,CalendarNow4.get(Calendar.MONTH),CalendarNow4.get(Calendar.DAY_OF_MONTH),0,0);
            paths[0] = new String(dirs[0] + "FY23SY120.png");
            paths[1] = new String(dirs[1] + "FY23SY120.png");
            // This return code is not kept. errCode and the report below reflect only the cycles
            // chart, unless this call throws. In that case the cycles chart is skipped and -1 is
            // reported.
            fCharts.createSYFractionaltimeChart(paths,now4,now42);
            paths[0] = new String(dirs[0] + "FY23SY120Cycles.png");
            paths[1] = new String(dirs[1] + "FY23SY120Cycles.png");
            errCode = fCharts.createSYCyclesChart(paths,now4,now42);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 SY120 %age Chart at " + now);
        } else {
            System.out.println("Failure in creating FY23 SY120 %age Chart with code = " + errCode + " at " + now);
        }

        // Passed without a file extension, unlike the chart paths.
        paths[0] = new String(dirs[0] + "FY23ProtonTables");
        paths[1] = new String(dirs[1] + "FY23ProtonTables");
        try {
            errCode = fCharts.createFY05ProtonSummaryTables(paths);
        }
        catch(Exception e) {
           e.printStackTrace();
           errCode = -1;
        }
        now = new Date();
        if(errCode == gSUCCESS) {
            System.out.println("Successfully created FY23 Proton Summary Tables at " + now);
        } else {
            System.out.println("Failure in creating FY23 Proton Summary Tables with code = " + errCode + " at " + now);
        }

        // Exits with status 0 whatever the charts returned, so failures show only in the printed
        // lines and never in the exit status. It also ends the JVM even if other threads are still
        // running.
        System.exit(0);
    }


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


    /**
     * Appends one row per whole day, from the last row's date up to today. Each row carries the
     * day's reading count, beam-pulse count, summed protons, peak and calcBestHour. Returns the
     * same tuple.
     */
    ITuple updateStackTuple(ITuple tuple) {
        int ii = 0, jj;
        int nn = tuple.rows();
        Date end = null, d = null, today = null;
        double scale = 1.0;
        String s = null;
        int pulsesOverThreshold = 0;
        int totalToroidData = 0;
        tuple.start(); // move to last row of tuple
        tuple.next();
        // Moves the cursor to the last row. Its date column is where fetching resumes, so the
        // tuple must already hold at least one row whose date parses with dFormat.
        tuple.setRow(nn - 1);
        String dayString = tuple.getString(colDate);
        try {
            d = dFormat.parse(dayString);

        } catch (Exception e) {
            e.printStackTrace();
            return tuple;
        }

        Calendar c1 = Calendar.getInstance();
        // today is local midnight, and the Date constructor takes years since 1900. Only whole
        // days that ended before today are fetched, so the current partial day is never written.
        today = new Date(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0,
            0);
        while (d.compareTo(today) < 0) {

            ii++;

            // At most looperLimit days are appended per call. A longer backlog is finished by
            // later calls, since each call resumes from the last row.
            if (ii > looperLimit) {
                return tuple;
            }

            System.out.println("compareTo = " + d.compareTo(today) + " " + ii + " " + d + " "
                    + today);

            Calendar c2 = Calendar.getInstance();

            c2.setTime(d);
            // Adding 1 to the day of month relies on Date normalizing overflow. For example, 01/31
            // becomes 02/01 and 12/31 becomes 01/01 of the next year.
            end = new Date(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH),
                    c2.get(Calendar.DATE) + 1, 0, 0);
            MyD44Variable tor = new MyD44Variable();

            double tmpDbl[];

            try {
                Date switchMovement = dFormat.parse("03/22/2018");
                Date endMovement = dFormat.parse("04/03/2018");
                // The device depends on the day. Before 03/22/2018 it is M:TOR109 at scale 1.0.
                // From then until before 04/03/2018 it is M:TOR107 scaled by 1.6. After that it is
                // D:G2POT[0] at scale 1.0. The trailing argument is passed through as given.
                if (d.compareTo(switchMovement) < 0) {
                    scale = 1.0;
                    System.out.println("fetching Muon data M:Tor109 " + d + " " + end + " " + today);
                    tor.fetchOnLineData(d, end, "M:TOR109", "Backup", "e,81,e,500");
                } else if ((d.compareTo(switchMovement) >= 0) && (d.compareTo(endMovement) < 0)) {
                    scale = 1.6;
                    System.out.println("fetching Muon data M:Tor107 " + d + " " + end + " " + today);
                    tor.fetchOnLineData(d, end, "M:TOR107", "Muon2", "e,F6,e,8");
                } else {
                    scale = 1.0;
                    System.out.println("fetching Muon data D:G2POT[0] " + d + " " + end + " " + today);
                    tor.fetchOnLineData(d, end, "D:G2POT[0]", "Muon4", "e,93,e,100");
                }

                tmpDbl = tor.getAllValues(0);
                double pulses[] = tmpDbl;
                int numPulses = pulses.length;
                double minCurrentPulse = 0.1;
                double lastCurrentPulse = 0;
                double sumAllPulses = 0, sumPulsesOverThreshold = 0;
                pulsesOverThreshold = 0;
                totalToroidData = 0;
                int x1 = 0;
                int x2 = 0;
                double prot = 0, peakInt = 0;
                // readings in this date range are zeroed
                Date dStart = dFormat.parse("08/21/2021");
                Date dStop = dFormat.parse("09/29/2021");
                for (jj = 0; jj < numPulses; jj++) {
                    totalToroidData++;
                    // Days from 08/21/2021 up to but not including 09/29/2021 are still fetched,
                    // but every reading is zeroed. Their rows keep the reading count in colPulses
                    // while protons, beam pulses and peak are 0.
                    if ((d.compareTo(dStart) >= 0) && (d.compareTo(dStop) < 0)) {
                        pulses[jj] = 0.0;
                    }
                    // A reading above 0.1 that equals the previous counted reading is a repeat. It
                    // goes only into x2 and sumPulsesOverThreshold, never into prot. A reading of
                    // exactly 0.1 falls into neither branch.
                    if ((pulses[jj] > minCurrentPulse) && (pulses[jj] == lastCurrentPulse)) {
                        x2++;
                        sumPulsesOverThreshold += (scale * pulses[jj]);
                    }

                    // Example with scale 1.0 and readings 0.0, 2.0, 2.0, 3.0: sumAllPulses is 5.0,
                    // pulsesOverThreshold is 2, totalToroidData is 4 and peakInt is 3.0.
                    if ((pulses[jj] > minCurrentPulse) && (pulses[jj] != lastCurrentPulse)) {
                        if (pulses[jj] > peakInt) {
                            peakInt = scale * pulses[jj];
                        }

                        lastCurrentPulse = pulses[jj];
                        sumAllPulses += (scale * pulses[jj]);
                        pulsesOverThreshold++;
                    }

                    else if (pulses[jj] < minCurrentPulse) {
                        x1++;
                    }
                }

                double yearHour = calcBestHour(tor);
                prot = sumAllPulses;

                // The row is stamped with end, the next midnight, not with d. The next call
                // resumes from the last row's date, so it starts exactly where this day's fetch
                // stopped, with no gap and no overlap.
                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colPulses, totalToroidData);
                tuple.fill(colBeamPulses, pulsesOverThreshold);
                tuple.fill(colProtons, prot);
                tuple.fill(colPeakIntensity, peakInt);
                tuple.fill(colBestHour, yearHour);
                tuple.addRow();
            }

            catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failure in getting data for " + d);
                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colPulses, 0);
                tuple.fill(colBeamPulses, 0);
                tuple.fill(colProtons, 0.0);
                tuple.fill(colPeakIntensity, 0.0);
                tuple.fill(colBestHour, 0.0);
                tuple.addRow();
            }
            // Advances to the next day. d must move forward every pass, or the loop would only end
            // through looperLimit.
            d = end;

        } //while

        return tuple;
    }


    /**
     * Appends one row per whole day from three Booster devices. No scale is applied. colPulses,
     * colPeakIntensity and colBestHour are not filled on either path.
     */
    ITuple updateBoosterTuple(ITuple tuple) {
        int ii = 0, jj;
        int nn = tuple.rows();
        Date end = null, d = null, today = null;
        String s = null;
        int nn1, nn2;
        int totalToroidData = 0;
        double nProtons = 0;
        double nProtonsInj = 0;
        double nBeamPulses = 0;
        double pkInt33 = 0, pkInt39 = 0;
        MyD44Variable lmcsum33 = null, lmcsum39 = null, lmcsce16 = null;
        tuple.start(); // move to last row of tuple
        tuple.next();
        tuple.setRow(nn - 1);
        String dayString = tuple.getString(colDate);
        try {
            d = dFormat.parse(dayString);

        } catch (Exception e) {
            e.printStackTrace();
            return tuple;
        }

        Calendar c1 = Calendar.getInstance();
        today = new Date(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0,
            0);
        while (d.compareTo(today) < 0) {

            ii++;

            if (ii > looperLimit) {
                return tuple;
            }

            System.out.println("compareTo = " + d.compareTo(today) + " " + ii + " " + d + " "
                    + today);

            Calendar c2 = Calendar.getInstance();

            c2.setTime(d);

            end = new Date(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH),
                    c2.get(Calendar.DATE) + 1, 0, 0);

            lmcsum33 = new MyD44Variable();
            lmcsum39 = new MyD44Variable();
            lmcsce16 = new MyD44Variable();

            double tmpDbl33[], tmpDbl39[], tmpDbl16[];

            try {
                System.out.println("fetching Booster data B:LMCSUM[33] " + d + " " + end + " " + today);
                lmcsum33.fetchOnLineData(d, end, "B:LMCSUM[33]", "BLM");
                tmpDbl33 = lmcsum33.getAllValues(0);
                pkInt33 = 0;
                nn1 = tmpDbl33.length;
                double minCurrentPulse = 0.1;
                double lastMaxCurrentPulse = 0;
                nProtons = 0;
                nProtonsInj = 0;
                nBeamPulses = 0;
                totalToroidData = 0;
                for (jj = 0; jj < nn1; jj++) {
                    totalToroidData++;
                    if ((tmpDbl33[jj] > minCurrentPulse)
                            && (tmpDbl33[jj] != lastMaxCurrentPulse)) {
                        if (tmpDbl33[jj] > pkInt33) {
                            pkInt33 = tmpDbl33[jj];
                        }
                        lastMaxCurrentPulse = tmpDbl33[jj];
                        nProtons += tmpDbl33[jj];
                    }

                }
                System.out.println("fetching Booster data B:LMCSUM[39] " + d + " " + end + " " + today);
                lmcsum39.fetchOnLineData(d, end, "B:LMCSUM[39]", "BLM");
                tmpDbl39 = lmcsum39.getAllValues(0);
                pkInt39 = 0;
                nn2 = tmpDbl39.length;
                for (jj = 0; jj < nn2; jj++) {
                    // lastMaxCurrentPulse is not reset after the B:LMCSUM[33] pass. A first [39]
                    // reading equal to the last kept [33] value is treated as a repeat and left
                    // out of nProtonsInj.
                    if ((tmpDbl39[jj] > minCurrentPulse)
                            && (tmpDbl39[jj] != lastMaxCurrentPulse)) {
                        if (tmpDbl39[jj] > pkInt39) {
                            pkInt39 = tmpDbl39[jj];
                        }
                        lastMaxCurrentPulse = tmpDbl39[jj];
                        nProtonsInj += tmpDbl39[jj];
                    }

                }
                System.out.println("fetching Booster data B:LMSCE[16] " + d + " " + end + " " + today);
                lmcsce16.fetchOnLineData(d, end, "B:LMSCE[16]", "BLM");
                tmpDbl16 = lmcsce16.getAllValues(0);

                // Every B:LMSCE[16] reading is added with no threshold or repeat check, so
                // nBeamPulses is a plain sum.
                for (double l : tmpDbl16) {
                    nBeamPulses += l;
                }

                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colBeamPulses, nBeamPulses);
                tuple.fill(colProtons, nProtons);
                tuple.fill(colProtInj, nProtonsInj);

                tuple.addRow();
                System.out.println(d + " " + end + " BeamPulses " + nBeamPulses + " nProtonsInj "
                        + nProtonsInj + " nProtons " + nProtons);
            }

            catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failure in getting data for " + d);
                s = dFormat.format(end);
                tuple.fill(colDate, s);
                tuple.fill(colBeamPulses, 0);
                tuple.fill(colProtons, 0.0);
                tuple.fill(colProtInj, 0.0);
                tuple.addRow();
            }
            d = end;

        } //while

        return tuple;
    }


    //---------------------------
    public int createFY05IntegratedBeamToNuMIChart(String fileNames[], int year, int fullYearMode) {
        // year 0 is fiscal year 05, from 10/01/2004 up to but not including 10/01/2005. year n
        // covers the year starting 10/01 of 2004+n, up to 18. Any other year keeps the year-0
        // dates, title and color. Returns -1 if the dates cannot be parsed or a file cannot be
        // written, and 0 otherwise.
        TimeSeries dataT;
        TimeSeries dataS;
        TimeSeries designT;
        Date start = null, end = null, now = null, then = null;

        SimpleDateFormat longFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortFormat = new SimpleDateFormat("MM/dd/yy");
        double integ = 0.0;
        int ii, jj;
        try {
            start = longFormat.parse("10/01/2004");
            end = longFormat.parse("10/01/2005");
            if (year == 1) {
                start = longFormat.parse("10/01/2005");
                end = longFormat.parse("10/01/2006");
            }
            if (year == 2) {
                start = longFormat.parse("10/01/2006");
                end = longFormat.parse("10/01/2007");
            }
            if (year == 3) {
                start = longFormat.parse("10/01/2007");
                end = longFormat.parse("10/01/2008");
            }
            if (year == 4) {
                start = longFormat.parse("10/01/2008");
                end = longFormat.parse("10/01/2009");
            }
            if (year == 5) {
                start = longFormat.parse("10/01/2009");
                end = longFormat.parse("10/01/2010");
            }
            if (year == 6) {
                start = longFormat.parse("10/01/2010");
                end = longFormat.parse("10/01/2011");
            }
            if (year == 7) {
                start = longFormat.parse("10/01/2011");
                end = longFormat.parse("10/01/2012");
            }
            if (year == 8) {
                start = longFormat.parse("10/01/2012");
                end = longFormat.parse("10/01/2013");
            }
            if (year == 9) {
                start = longFormat.parse("10/01/2013");
                end = longFormat.parse("10/01/2014");
            }
            if (year == 10) {
                start = longFormat.parse("10/01/2014");
                end = longFormat.parse("10/01/2015");
            }
            if (year == 11) {
                start = longFormat.parse("10/01/2015");
                end = longFormat.parse("10/01/2016");
            }
            if (year == 12) {
                start = longFormat.parse("10/01/2016");
                end = longFormat.parse("10/01/2017");
            }
            if (year == 13) {
                start = longFormat.parse("10/01/2017");
                end = longFormat.parse("10/01/2018");
            }
            if (year == 14) {
                start = longFormat.parse("10/01/2018");
                end = longFormat.parse("10/01/2019");
            }
            if (year == 15) {
                start = longFormat.parse("10/01/2019");
                end = longFormat.parse("10/01/2020");
            }
            if (year == 16) {
                start = longFormat.parse("10/01/2020");
                end = longFormat.parse("10/01/2021");
            }
            if (year == 17) {
                start = longFormat.parse("10/01/2021");
                end = longFormat.parse("10/01/2022");
            }
            if (year == 18) {
                start = longFormat.parse("10/01/2022");
                end = longFormat.parse("10/01/2023");
            }
        } //try
        catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }

        dataS = new TimeSeries("Fiscal Year 05 Integrated Beam to NuMI", Second.class);
        if (year == 1) {
            dataS = new TimeSeries("Fiscal Year 06 Integrated Beam to NuMI", Second.class);
        }
        if (year == 2) {
            dataS = new TimeSeries("Fiscal Year 07 Integrated Beam to NuMI", Second.class);
        }
        if (year == 3) {
            dataS = new TimeSeries("Fiscal Year 08 Integrated Beam to NuMI", Second.class);
        }
        if (year == 4) {
            dataS = new TimeSeries("Fiscal Year 09 Integrated Beam to NuMI", Second.class);
        }
        if (year == 5) {
            dataS = new TimeSeries("Fiscal Year 10 Integrated Beam to NuMI", Second.class);
        }
        if (year == 6) {
            dataS = new TimeSeries("Fiscal Year 11 Integrated Beam to NuMI", Second.class);
        }
        if (year == 7) {
            dataS = new TimeSeries("Fiscal Year 12 Integrated Beam to NuMI", Second.class);
        }
        if (year == 8) {
            dataS = new TimeSeries("Fiscal Year 13 Integrated Beam to NuMI", Second.class);
        }
        if (year == 9) {
            dataS = new TimeSeries("Fiscal Year 14 Integrated Beam to NuMI", Second.class);
        }
        if (year == 10) {
            dataS = new TimeSeries("Fiscal Year 15 Integrated Beam to NuMI", Second.class);
        }
        if (year == 11) {
            dataS = new TimeSeries("Fiscal Year 16 Integrated Beam to NuMI", Second.class);
        }
        if (year == 12) {
            dataS = new TimeSeries("Fiscal Year 17 Integrated Beam to NuMI", Second.class);
        }
        if (year == 13) {
            dataS = new TimeSeries("Fiscal Year 18 Integrated Beam to NuMI", Second.class);
        }
        if (year == 14) {
            dataS = new TimeSeries("Fiscal Year 19 Integrated Beam to NuMI", Second.class);
        }
        if (year == 15) {
            dataS = new TimeSeries("Fiscal Year 20 Integrated Beam to NuMI", Second.class);
        }
        if (year == 16) {
            dataS = new TimeSeries("Fiscal Year 21 Integrated Beam to NuMI", Second.class);
        }
        if (year == 17) {
            dataS = new TimeSeries("Fiscal Year 22 Integrated Beam to NuMI", Second.class);
        }
        if (year == 18) {
            dataS = new TimeSeries("Fiscal Year 23 Integrated Beam to NuMI", Second.class);
        }
        integ = 0.0;
        // Index 0 of daysEntered and protons is never summed. Only days inside [start, end) are
        // counted.
        for (ii = 1; ii < nDays; ++ii) {
            if ((daysEntered[ii].compareTo(start) >= 0) && (daysEntered[ii].compareTo(end) < 0)) {
                integ += protons[ii];
                try {
                    // Running total divided by 1e6 to match the 1e18 axis, so protons[] values are
                    // in units of 1e12. For example, daily values of 2e6 and 3e6 plot as 2 and
                    // then 5. TimeSeries.add rejects a second entry for the same Second. That
                    // exception is printed and the point skipped, but its protons stay in integ.
                    dataS.add(new Second(daysEntered[ii]), integ / 1000000L);
                } //try
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int ndes = baseIntWeekProt[year].length;

        designT = new TimeSeries("Design", Second.class);
        dataT = new TimeSeries("Base", Second.class);

        for (ii = 0; ii < ndes; ++ii) {
            System.out.println(designDate[year][ii] + " " + desIntWeekProt[year][ii] + " " + ii + " "
                    + ndes);
            try {
                // A slot whose designDate does not parse is printed and skipped. The remaining
                // slots are still plotted.
                Date d = shortFormat.parse(designDate[year][ii]);
                System.out.println("Design: " + d + " " + designDate[year][ii]);

                now = new Date();
                long fR = 7L;
                // Without full-year mode 1, design and base points are drawn only for dates
                // earlier than one week from now.
                then = new Date(now.getTime() + fR * 24 * 3600L * 1000L);
                // Full-year mode 2 draws only two points, at slots 0 and ndes-3, both at the
                // slot-51 totals. This gives flat design and base lines at the year-end values.
                if (fullYearMode == 2) // for the full year charts
                {
                    if ((ii == 0) || (ii == ndes - 3)) {
                        System.out.println("full year == 2 " + designDate[year][ii] + " "
                                + desIntWeekProt[year][51]);
                        designT.add(new Second(d), desIntWeekProt[year][51] / 1000000L);
                        dataT.add(new Second(d), baseIntWeekProt[year][51] / 1000000L);
                    }

                } else if ((d.compareTo(then) < 0) || (fullYearMode == 1)) {
                    System.out.println("FYnn Time " + designDate[year][ii] + " "
                            + desIntWeekProt[year][ii]);
                    designT.add(new Second(d), desIntWeekProt[year][ii] / 1000000L);

                    dataT.add(new Second(d), baseIntWeekProt[year][ii] / 1000000L);
                }
            } //try
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dataset 0 holds only the measured running total, drawn as shapes. Dataset 1 holds design
        // as series 0 (red) and base as series 1 (blue). The addSeries order fixes which color
        // each gets.
        TimeSeriesCollection dataSeries = new TimeSeriesCollection(dataS);
        TimeSeriesCollection designSeries = new TimeSeriesCollection(designT);
        designSeries.addSeries(dataT);

        DateAxis xAxis = new DateAxis(" ");

        NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");

        XYPlot plot = new XYPlot(dataSeries, xAxis, yAxis, null);

        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));

        XYItemRenderer lineAndPoints = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());

        // Years 0 and 1 use stock colors. Year n from 2 on uses the field named for fiscal year
        // 05+n.
        Color fullSeriesColor = Color.darkGray;
        if (year == 1) {
            fullSeriesColor = Color.magenta;
        }
        if (year == 2) {
            fullSeriesColor = fy07color;
        }
        if (year == 3) {
            fullSeriesColor = fy08color;
        }
        if (year == 4) {
            fullSeriesColor = fy09color;
        }
        if (year == 5) {
            fullSeriesColor = fy10color;
        }
        if (year == 6) {
            fullSeriesColor = fy11color;
        }
        if (year == 7) {
            fullSeriesColor = fy12color;
        }
        if (year == 8) {
            fullSeriesColor = fy13color;
        }
        if (year == 9) {
            fullSeriesColor = fy14color;
        }
        if (year == 10) {
            fullSeriesColor = fy15color;
        }
        if (year == 11) {
            fullSeriesColor = fy16color;
        }
        if (year == 12) {
            fullSeriesColor = fy17color;
        }
        if (year == 13) {
            fullSeriesColor = fy18color;
        }
        if (year == 14) {
            fullSeriesColor = fy19color;
        }
        if (year == 15) {
            fullSeriesColor = fy20color;
        }
        if (year == 16) {
            fullSeriesColor = fy21color;
        }
        if (year == 17) {
            fullSeriesColor = fy22color;
        }
        if (year == 18) {
            fullSeriesColor = fy23color;
        }

        plot.getRenderer().setSeriesPaint(0, fullSeriesColor);

        lineAndPoints.setSeriesPaint(0, Color.red);
        lineAndPoints.setSeriesPaint(1, Color.blue);

        plot.setDataset(1, designSeries);
        plot.setRenderer(1, lineAndPoints);

        JFreeChart chart = new JFreeChart("FY05 Integrated Beam to NuMI",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        if (year == 1) {
            chart = new JFreeChart("FY06 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 2) {
            chart = new JFreeChart("FY07 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 3) {
            chart = new JFreeChart("FY08 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 4) {
            chart = new JFreeChart("FY09 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 5) {
            chart = new JFreeChart("FY10 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 6) {
            chart = new JFreeChart("FY11 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 7) {
            chart = new JFreeChart("FY12 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 8) {
            chart = new JFreeChart("FY13 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 9) {
            chart = new JFreeChart("FY14 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 10) {
            chart = new JFreeChart("FY15 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 11) {
            chart = new JFreeChart("FY16 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 12) {
            chart = new JFreeChart("FY17 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 13) {
            chart = new JFreeChart("FY18 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 14) {
            chart = new JFreeChart("FY19 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 15) {
            chart = new JFreeChart("FY20 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 16) {
            chart = new JFreeChart("FY21 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 17) {
            chart = new JFreeChart("FY22 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }
        if (year == 18) {
            chart = new JFreeChart("FY23 Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot,
                    true);
        }

        try {
            FileOutputStream out = null;
            // The same 600x400 PNG is written to every name. The first write failure stops the
            // remaining files and returns -1.
            for (jj = 0; jj < fileNames.length; ++jj) {
                File f = new File(fileNames[jj]);
                out = new FileOutputStream(f);
                ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
            }
        }

        //try
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }


    /**
     *Create yearly pulses plot
     *This plot is the % of pulses with beam for each
     *day compared to other years.
     */
    public int createYearlyFractionalPulsesChart(String fileNames[], int zoom) {

        //create date formats for use
        SimpleDateFormat  sdfM = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat  sdfS = new SimpleDateFormat("MM/dd/yy");


        XYSeries s2005 = new XYSeries("Fiscal Year 05");
        XYSeries s2006 = new XYSeries("Fiscal Year 06");
        XYSeries s2007 = new XYSeries("Fiscal Year 07");
        XYSeries s2008 = new XYSeries("Fiscal Year 08");
        XYSeries s2009 = new XYSeries("Fiscal Year 09");
        XYSeries s2010 = new XYSeries("Fiscal Year 10");
        XYSeries s2011 = new XYSeries("Fiscal Year 11");
        XYSeries s2012 = new XYSeries("Fiscal Year 12");
        XYSeries s2013 = new XYSeries("Fiscal Year 13");
        XYSeries s2014 = new XYSeries("Fiscal Year 14");
        XYSeries s2015 = new XYSeries("Fiscal Year 15");
        XYSeries s2016 = new XYSeries("Fiscal Year 16");
        XYSeries s2017 = new XYSeries("Fiscal Year 17");
        XYSeries s2018 = new XYSeries("Fiscal Year 18");
        XYSeries s2019 = new XYSeries("Fiscal Year 19");
        XYSeries s2020 = new XYSeries("Fiscal Year 20");
        XYSeries s2021 = new XYSeries("Fiscal Year 21");
        XYSeries s2022 = new XYSeries("Fiscal Year 22");
        XYSeries s2023 = new XYSeries("Fiscal Year 23");


        XYSeries design = new XYSeries("Design");
        XYSeries base = new XYSeries("Base");

        double offset2005 = 0;
        double percent;
        //2005
        for(int i=1; i<nDays; i++) {
            // The window is half open, so a day equal to fy05Stop is excluded. If the next year
            // starts on that same date, the day is plotted once, in the next year. Each year is
            // tested on its own, so overlapping windows would plot a day in both.
            if((daysEntered[i].compareTo(fy05Start))>=0 && (daysEntered[i].compareTo(fy05Stop))< 0 ) {
                // Milliseconds between the two dates divided by 86,400,000 gives a day number. A
                // date 45 days after the start gives 45.0. If a daylight-saving change falls
                // between them, the gap is an hour short or long, giving about 44.958 or 45.042.
                offset2005 = (daysEntered[i].getTime() - fy05Start.getTime())/(double)(24*60*60*1000);
                // Done in double, so 950 beam pulses out of 1000 gives 95.0. With zero pulses this
                // gives NaN (0/0) or Infinity instead of throwing.
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2005.add(offset2005, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2006
        double offset2006= 0;
        // Same steps as 2005, using the 2006 bounds and series.
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy06Start))>=0 && (daysEntered[i].compareTo(fy06Stop))< 0) {
                offset2006 = (daysEntered[i].getTime() - fy06Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2006.add(offset2006, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2007
        double offset2007= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy07Start))>=0 && (daysEntered[i].compareTo(fy07Stop))< 0) {
                offset2007 = (daysEntered[i].getTime() - fy07Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2007.add(offset2007, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2008
        double offset2008= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy08Start))>=0 && (daysEntered[i].compareTo(fy08Stop))< 0) {
                offset2008 = (daysEntered[i].getTime() - fy08Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2008.add(offset2008, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2009
        double offset2009= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy09Start))>=0 && (daysEntered[i].compareTo(fy09Stop))< 0) {
                offset2009 = (daysEntered[i].getTime() - fy09Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2009.add(offset2009, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2010
        double offset2010= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy10Start))>=0 && (daysEntered[i].compareTo(fy10Stop))< 0) {
                offset2010 = (daysEntered[i].getTime() - fy10Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2010.add(offset2010, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2011
        double offset2011= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy11Start))>=0 && (daysEntered[i].compareTo(fy11Stop))< 0) {
                offset2011 = (daysEntered[i].getTime() - fy11Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2011.add(offset2011, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2012
        double offset2012= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy12Start))>=0 && (daysEntered[i].compareTo(fy12Stop))< 0) {
                offset2012 = (daysEntered[i].getTime() - fy12Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2012.add(offset2012, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2013
        double offset2013= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy13Start))>=0 && (daysEntered[i].compareTo(fy13Stop))< 0) {
                offset2013 = (daysEntered[i].getTime() - fy13Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2013.add(offset2013, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2014
        double offset2014= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy14Start))>=0 && (daysEntered[i].compareTo(fy14Stop))< 0) {
                offset2014 = (daysEntered[i].getTime() - fy14Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2014.add(offset2014, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2015
        double offset2015= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy15Start))>=0 && (daysEntered[i].compareTo(fy15Stop))< 0) {
                offset2015 = (daysEntered[i].getTime() - fy15Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2015.add(offset2015, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2016
        double offset2016= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy16Start))>=0 && (daysEntered[i].compareTo(fy16Stop))< 0) {
                offset2016 = (daysEntered[i].getTime() - fy16Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2016.add(offset2016, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2017
        double offset2017= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy17Start))>=0 && (daysEntered[i].compareTo(fy17Stop))< 0) {
                offset2017 = (daysEntered[i].getTime() - fy17Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2017.add(offset2017, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2018
        double offset2018= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy18Start))>=0 && (daysEntered[i].compareTo(fy18Stop))< 0) {
                offset2018 = (daysEntered[i].getTime() - fy18Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2018.add(offset2018, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2019
        double offset2019= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy19Start))>=0 && (daysEntered[i].compareTo(fy19Stop))< 0) {
                offset2019 = (daysEntered[i].getTime() - fy19Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2019.add(offset2019, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2020
        double offset2020= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy20Start))>=0 && (daysEntered[i].compareTo(fy20Stop))< 0) {
                offset2020 = (daysEntered[i].getTime() - fy20Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2020.add(offset2020, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2021
        double offset2021= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy21Start))>=0 && (daysEntered[i].compareTo(fy21Stop))< 0) {
                offset2021 = (daysEntered[i].getTime() - fy21Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2021.add(offset2021, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2022
        double offset2022= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy22Start))>=0 && (daysEntered[i].compareTo(fy22Stop))< 0) {
                offset2022 = (daysEntered[i].getTime() - fy22Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2022.add(offset2022, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2023
        double offset2023= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy23Start))>=0 && (daysEntered[i].compareTo(fy23Stop))< 0) {
                offset2023 = (daysEntered[i].getTime() - fy23Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2023.add(offset2023, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Series are added newest first, so 2023 is index 0 and 2005 is index 18. The
        // setSeriesPaint indices below depend on this order; adding a year at the front shifts
        // every index by one.
        XYSeriesCollection mySeries = new XYSeriesCollection(s2023);
        mySeries.addSeries(s2022);
        mySeries.addSeries(s2021);
        mySeries.addSeries(s2020);
        mySeries.addSeries(s2019);
        mySeries.addSeries(s2018);
        mySeries.addSeries(s2017);
        mySeries.addSeries(s2016);
        mySeries.addSeries(s2015);
        mySeries.addSeries(s2014);
        mySeries.addSeries(s2013);
        mySeries.addSeries(s2012);
        mySeries.addSeries(s2011);
        mySeries.addSeries(s2010);
        mySeries.addSeries(s2009);
        mySeries.addSeries(s2008);
        mySeries.addSeries(s2007);
        mySeries.addSeries(s2006);
        mySeries.addSeries(s2005);

        // This label holds only while each fiscal-year start date is October 1, since x is
        // measured from that start.
        NumberAxis xAxis=new NumberAxis("Days Since October 1st");
        NumberAxis yAxis=new NumberAxis("% Pulses with beam");
        XYPlot thePlot=new XYPlot(mySeries,xAxis,yAxis,null);

        // SHAPES draws a marker per day with no connecting lines. It replaces the null renderer
        // passed to the plot above.
        XYItemRenderer r = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        thePlot.setRenderer(r);
        // Index 18 is 2005 and 17 is 2006. These two use library colours, while 2007 onward use
        // the fields above.
        thePlot.getRenderer().setSeriesPaint(18, Color.darkGray);
        thePlot.getRenderer().setSeriesPaint(17, Color.magenta);

        thePlot.getRenderer().setSeriesPaint(16, fy07color);
        thePlot.getRenderer().setSeriesPaint(15, fy08color);
        thePlot.getRenderer().setSeriesPaint(14, fy09color);
        thePlot.getRenderer().setSeriesPaint(13, fy10color);

        thePlot.getRenderer().setSeriesPaint(12, fy11color);
        thePlot.getRenderer().setSeriesPaint(11, fy12color);
        thePlot.getRenderer().setSeriesPaint(10, fy13color);
        thePlot.getRenderer().setSeriesPaint(9, fy14color);

        thePlot.getRenderer().setSeriesPaint(8, fy15color);
        thePlot.getRenderer().setSeriesPaint(7, fy16color);
        thePlot.getRenderer().setSeriesPaint(6, fy17color);
        thePlot.getRenderer().setSeriesPaint(5, fy18color);


        thePlot.getRenderer().setSeriesPaint(4, fy19color);
        thePlot.getRenderer().setSeriesPaint(3, fy20color);
        thePlot.getRenderer().setSeriesPaint(2, fy21color);
        thePlot.getRenderer().setSeriesPaint(1, fy22color);
        thePlot.getRenderer().setSeriesPaint(0, fy23color);


        // Zoom 1 pins the y range to 85 to 105, so a day at 100% is not drawn on the edge. Any
        // other value leaves the axis on automatic range.
        if(zoom==1) {
            yAxis.setLowerBound(85);
            yAxis.setUpperBound(105);
        }

        // The legend is on, and it lists the series by their "Fiscal Year NN" names.
        JFreeChart chart = new JFreeChart("% Pulses with Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, thePlot, true);

        try {
            File aFile;

            // Each name gets the same 600 by 400 PNG. An empty array writes nothing and still
            // returns 0.
            for(int i=0; i<fileNames.length; i++){
                aFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(aFile),chart,600,400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

	
	
/**
 * Returns 0 once every path has been written, or -1 as soon as one write fails. An empty path
 * array writes nothing and returns 0. axisMode 1 fixes the y range to 85 to 105, and any other
 * value leaves the range automatic.
 */
public int createFractionalPulsesChart(String[] pngFilePaths,  int axisMode )
{
    SimpleDateFormat twoYearFormatter = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat oneYearFormatter = new SimpleDateFormat("MM/dd/yy");

    TimeSeries fy05TimeSeries = new TimeSeries( "Fiscal Year 05", org.jfree.data.time.Second.class );
    TimeSeries fy06TimeSeries = new TimeSeries( "Fiscal Year 06", org.jfree.data.time.Second.class );
    TimeSeries fy07TimeSeries = new TimeSeries( "Fiscal Year 07", org.jfree.data.time.Second.class );
    TimeSeries fy08TimeSeries = new TimeSeries( "Fiscal Year 08", org.jfree.data.time.Second.class );
    TimeSeries fy09TimeSeries = new TimeSeries( "Fiscal Year 09", org.jfree.data.time.Second.class );
    TimeSeries fy10TimeSeries = new TimeSeries( "Fiscal Year 10", org.jfree.data.time.Second.class );
    TimeSeries fy11TimeSeries = new TimeSeries( "Fiscal Year 11", org.jfree.data.time.Second.class );
    TimeSeries fy12TimeSeries = new TimeSeries( "Fiscal Year 12", org.jfree.data.time.Second.class );
    TimeSeries fy13TimeSeries = new TimeSeries( "Fiscal Year 13", org.jfree.data.time.Second.class );
    TimeSeries fy14TimeSeries = new TimeSeries( "Fiscal Year 14", org.jfree.data.time.Second.class );
    TimeSeries fy15TimeSeries = new TimeSeries( "Fiscal Year 15", org.jfree.data.time.Second.class );
    TimeSeries fy16TimeSeries = new TimeSeries( "Fiscal Year 16", org.jfree.data.time.Second.class );
    TimeSeries fy17TimeSeries = new TimeSeries( "Fiscal Year 17", org.jfree.data.time.Second.class );
    TimeSeries fy18TimeSeries = new TimeSeries( "Fiscal Year 18", org.jfree.data.time.Second.class );
    TimeSeries fy19TimeSeries = new TimeSeries( "Fiscal Year 19", org.jfree.data.time.Second.class );
    TimeSeries fy20TimeSeries = new TimeSeries( "Fiscal Year 20", org.jfree.data.time.Second.class );
    TimeSeries fy21TimeSeries = new TimeSeries( "Fiscal Year 21", org.jfree.data.time.Second.class );
    TimeSeries fy22TimeSeries = new TimeSeries( "Fiscal Year 22", org.jfree.data.time.Second.class );
    TimeSeries fy23TimeSeries = new TimeSeries( "Fiscal Year 23", org.jfree.data.time.Second.class );

double fy05Percent = 0;

    // Every year scans all days, so a day outside every window appears in no series.
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy05Start )>=0 &&
            daysEntered[iday].compareTo( fy05Stop )<0  ) 
           {
             // Both counts are cast to double, so 950 beam pulses out of 1000 gives 95.0. A zero
             // pulse count yields Infinity or NaN rather than an exception.
             fy05Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               // Points are keyed to the second. Adding a second point for the same second makes
               // TimeSeries throw, which is caught here, so only that day is dropped and the scan
               // goes on.
               fy05TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy05Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

// The blocks for the following years repeat the same scan, each with its own window and series.
double fy06Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy06Start )>=0 &&
            daysEntered[iday].compareTo( fy06Stop )<0  ) 
           {
             fy06Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy06TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy06Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy07Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy07Start )>=0 &&
            daysEntered[iday].compareTo( fy07Stop )<0  ) 
           {
             fy07Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy07TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy07Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy08Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy08Start )>=0 &&
            daysEntered[iday].compareTo( fy08Stop )<0  ) 
           {
             fy08Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy08TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy08Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy09Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy09Start )>=0 &&
            daysEntered[iday].compareTo( fy09Stop )<0  ) 
           {
             fy09Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy09TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy09Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy10Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy10Start )>=0 &&
            daysEntered[iday].compareTo( fy10Stop )<0  ) 
           {
             fy10Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy10TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy10Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy11Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy11Start )>=0 &&
            daysEntered[iday].compareTo( fy11Stop )<0  ) 
           {
             fy11Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy11TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy11Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy12Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy12Start )>=0 &&
            daysEntered[iday].compareTo( fy12Stop )<0  ) 
           {
             fy12Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy12TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy12Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy13Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy13Start )>=0 &&
            daysEntered[iday].compareTo( fy13Stop )<0  ) 
           {
             fy13Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy13TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy13Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy14Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy14Start )>=0 &&
            daysEntered[iday].compareTo( fy14Stop )<0  ) 
           {
             fy14Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy14TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy14Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy15Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy15Start )>=0 &&
            daysEntered[iday].compareTo( fy15Stop )<0  ) 
           {
             fy15Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy15TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy15Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy16Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy16Start )>=0 &&
            daysEntered[iday].compareTo( fy16Stop )<0  ) 
           {
             fy16Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy16TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy16Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy17Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy17Start )>=0 &&
            daysEntered[iday].compareTo( fy17Stop )<0  ) 
           {
             fy17Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy17TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy17Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy18Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy18Start )>=0 &&
            daysEntered[iday].compareTo( fy18Stop )<0  ) 
           {
             fy18Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy18TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy18Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy19Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy19Start )>=0 &&
            daysEntered[iday].compareTo( fy19Stop )<0  ) 
           {
             fy19Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy19TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy19Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy20Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy20Start )>=0 &&
            daysEntered[iday].compareTo( fy20Stop )<0  ) 
           {
             fy20Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy20TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy20Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy21Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy21Start )>=0 &&
            daysEntered[iday].compareTo( fy21Stop )<0  ) 
           {
             fy21Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy21TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy21Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

double fy22Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy22Start )>=0 &&
            daysEntered[iday].compareTo( fy22Stop )<0  ) 
           {
             fy22Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy22TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy22Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }
double fy23Percent = 0;
    for (int iday=1; iday<nDays; iday++ ) // index 0 is skipped
    {
     if (   daysEntered[iday].compareTo( fy23Start )>=0 &&
            daysEntered[iday].compareTo( fy23Stop )<0  ) 
           {
             fy23Percent = 100.0 * ( (double)(nBeamPulses[iday])  /  (double)(nPulses[iday]) );
            try { 
               fy23TimeSeries.add( new org.jfree.data.time.Second( daysEntered[iday] ), 
                       fy23Percent ); }
            catch  ( Exception sE ) { sE.printStackTrace();  }
           }
    }

  // Series order fixes each series' index: fy23 becomes index 0 and fy05 index 18. The
  // setSeriesPaint indices below depend on this order, so adding a year means renumbering every
  // one of them.
  TimeSeriesCollection targetYears =     new TimeSeriesCollection(fy23TimeSeries);

  targetYears.addSeries(fy22TimeSeries);
  targetYears.addSeries(fy21TimeSeries);
  targetYears.addSeries(fy20TimeSeries);
  targetYears.addSeries(fy19TimeSeries);
  targetYears.addSeries(fy18TimeSeries);
  targetYears.addSeries(fy17TimeSeries);
  targetYears.addSeries(fy16TimeSeries);
  targetYears.addSeries(fy15TimeSeries);
  targetYears.addSeries(fy14TimeSeries);
  targetYears.addSeries(fy13TimeSeries);
  targetYears.addSeries(fy12TimeSeries);
  targetYears.addSeries(fy11TimeSeries);
  targetYears.addSeries(fy10TimeSeries);
  targetYears.addSeries(fy09TimeSeries);
  targetYears.addSeries(fy08TimeSeries);
  targetYears.addSeries(fy07TimeSeries);
  targetYears.addSeries(fy06TimeSeries);
  targetYears.addSeries(fy05TimeSeries);

        DateAxis xAxis = new DateAxis();
        NumberAxis yAxis = new NumberAxis("% Pulses with beam");
        XYPlot pulsePlot =
                new XYPlot( targetYears, xAxis, yAxis, null );
        // Replaces the null renderer given to the plot. SHAPES draws each day as a marker, with no
        // lines joining the points.
        pulsePlot.setRenderer( new StandardXYItemRenderer( StandardXYItemRenderer.SHAPES , new StandardXYToolTipGenerator() ) );
  
        // Index 18 is fy05 and index 17 is fy06, following the collection order above.
        pulsePlot.getRenderer().setSeriesPaint( 18, Color.darkGray);
        pulsePlot.getRenderer().setSeriesPaint( 17, Color.magenta);
        pulsePlot.getRenderer().setSeriesPaint( 16, fy07color);
        pulsePlot.getRenderer().setSeriesPaint( 15, fy08color);
        pulsePlot.getRenderer().setSeriesPaint( 14, fy09color);
 
        pulsePlot.getRenderer().setSeriesPaint( 13, fy10color);
        pulsePlot.getRenderer().setSeriesPaint( 12, fy11color);
        pulsePlot.getRenderer().setSeriesPaint( 11, fy12color);
        pulsePlot.getRenderer().setSeriesPaint( 10, fy13color);
        pulsePlot.getRenderer().setSeriesPaint( 9, fy14color);
        
        pulsePlot.getRenderer().setSeriesPaint( 8, fy15color);
        pulsePlot.getRenderer().setSeriesPaint( 7, fy16color);
        pulsePlot.getRenderer().setSeriesPaint( 6, fy17color);
        pulsePlot.getRenderer().setSeriesPaint( 5, fy18color);
        pulsePlot.getRenderer().setSeriesPaint( 4, fy19color);

        pulsePlot.getRenderer().setSeriesPaint( 3, fy20color);
        pulsePlot.getRenderer().setSeriesPaint( 2, fy21color);
        pulsePlot.getRenderer().setSeriesPaint( 1, fy22color);
        pulsePlot.getRenderer().setSeriesPaint( 0, fy23color);
  

  if ( axisMode == 1 ) 
  {
        // The upper bound of 105 leaves room above 100 percent, so points at full beam sit below
        // the top edge of the plot.
        yAxis.setLowerBound( 85 );
        yAxis.setUpperBound( 105 );
  }
    
        // The true argument adds a legend with one entry per series.
        JFreeChart chart = new JFreeChart( "% Pulses with Beam to NuMI",  JFreeChart.DEFAULT_TITLE_FONT,
                pulsePlot, true); 
  
 try
  { 
   // A failure on any path ends the loop, and files written before it are kept.
   for ( int ipng=0; ipng< pngFilePaths.length; ipng++     )
    {
    File pngFile = new File( pngFilePaths[ipng]  );
    // Each PNG is 600 by 400 pixels.
    ChartUtilities.writeChartAsPNG( new FileOutputStream(  pngFile  ), chart, 600, 400 );
}
 }
 catch (Exception except)
  {
  except.printStackTrace();
  return -1;
  }



return 0;
}



    /**
     * Create the Yearly Integrated Beam To NuMI_A chart.
     * 
     * Generates a 2D chart and writes it as PNG images.
     * 
     * @param fileNames Names of the files storing the chart images.
     * @return 0 on success, -1 if writing the images failed.
     */
    public int createYearlyIntegratedBeamToNuMIChart(String[] fileNames) {
        
        SimpleDateFormat startFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat endFormat = new SimpleDateFormat("MM/dd/yy");
        XYSeries fy05 = new XYSeries("Fiscal Year 05");
        XYSeries fy06 = new XYSeries("Fiscal Year 06");
        XYSeries fy07 = new XYSeries("Fiscal Year 07");
        XYSeries fy08 = new XYSeries("Fiscal Year 08");
        XYSeries fy09 = new XYSeries("Fiscal Year 09");
        XYSeries fy10 = new XYSeries("Fiscal Year 10");
        XYSeries fy11 = new XYSeries("Fiscal Year 11");
        XYSeries fy12 = new XYSeries("Fiscal Year 12");
        XYSeries fy13 = new XYSeries("Fiscal Year 13");
        XYSeries fy14 = new XYSeries("Fiscal Year 14");
        XYSeries fy15 = new XYSeries("Fiscal Year 15");
        XYSeries fy16 = new XYSeries("Fiscal Year 16");
        XYSeries fy17 = new XYSeries("Fiscal Year 17");
        XYSeries fy18 = new XYSeries("Fiscal Year 18");
        XYSeries fy19 = new XYSeries("Fiscal Year 19");
        XYSeries fy20 = new XYSeries("Fiscal Year 20");
        XYSeries fy21 = new XYSeries("Fiscal Year 21");
        XYSeries fy22 = new XYSeries("Fiscal Year 22");
        XYSeries fy23 = new XYSeries("Fiscal Year 23");
        XYSeries designSeries = new XYSeries("Design");
        XYSeries baseSeries = new XYSeries("Base");
       
        double fy05IntProt = 0.0;

        // Starts at index 1, so daysEntered[0] and protons[0] are never counted in any year. The
        // two arrays are read in parallel and must both hold at least nDays entries; if nDays is 1
        // or less, no yearly points are added.
        for(int i=1;i<nDays;i++) {
            // The window is half-open, so a day equal to fy05Stop belongs to the next year and is
            // not counted twice. Every fyNNStart/fyNNStop field and every daysEntered entry read
            // here must be non-null before the call. A null throws outside any try and ends the
            // method without a return code.
            if(daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0) { 
            // Elapsed time in fractional days (milliseconds / 86,400,000). For example, 36 hours
            // after fy05Start gives 1.5. The 60.0 keeps the division in floating point, so partial
            // days are not truncated.
            double diffTime = (daysEntered[i].getTime()-fy05Start.getTime())/(24*60*60.0*1000);
                // Running total, so each point is cumulative from the start of the year. Days
                // outside the window add nothing.
                fy05IntProt+=protons[i];
                try {
                    // The y value is the running sum divided by 1e6. For example, a total of
                    // 2,500,000 plots as 2.5.
                    fy05.add(diffTime,fy05IntProt/1e6);
                }
                catch (Exception e) {
                    // A failed add is only printed. The running total already includes this day,
                    // and the loop goes on with the next one.
                    e.printStackTrace();
                }
            }
        }

        
        double fy06IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy06Start.getTime())/(24*60*60.0*1000);
                fy06IntProt+=protons[i];
                try {
                    fy06.add(diffTime,fy06IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy07IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy07Start.getTime())/(24*60*60.0*1000);
                fy07IntProt+=protons[i];
                try {
                    fy07.add(diffTime,fy07IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy08IntProt = 0.0; 

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy08Start.getTime())/(24*60*60.0*1000);
                fy08IntProt+=protons[i];
                try {
                    fy08.add(diffTime,fy08IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy09IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy09Start.getTime())/(24*60*60.0*1000);
                fy09IntProt+=protons[i];
                try {
                    fy09.add(diffTime,fy09IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy10IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy10Start.getTime())/(24*60*60.0*1000);
                fy10IntProt+=protons[i];
                try {
                    fy10.add(diffTime,fy10IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy11IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy11Start.getTime())/(24*60*60.0*1000);
                fy11IntProt+=protons[i];
                try {
                    fy11.add(diffTime,fy11IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }



        double fy12IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy12Start) >= 0 && daysEntered[i].compareTo(fy12Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy12Start.getTime())/(24*60*60.0*1000);
                fy12IntProt+=protons[i];
                try {
                    fy12.add(diffTime,fy12IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy13IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy13Start) >= 0 && daysEntered[i].compareTo(fy13Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy13Start.getTime())/(24*60*60.0*1000);
                fy13IntProt+=protons[i];
                try {
                    fy13.add(diffTime,fy13IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy14IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy14Start) >= 0 && daysEntered[i].compareTo(fy14Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy14Start.getTime())/(24*60*60.0*1000);
                fy14IntProt+=protons[i];
                try {
                    fy14.add(diffTime,fy14IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy15IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy15Start) >= 0 && daysEntered[i].compareTo(fy15Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy15Start.getTime())/(24*60*60.0*1000);
                fy15IntProt+=protons[i];
                try {
                    fy15.add(diffTime,fy15IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy16IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy16Start) >= 0 && daysEntered[i].compareTo(fy16Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy16Start.getTime())/(24*60*60.0*1000);
                fy16IntProt+=protons[i];
                try {
                    fy16.add(diffTime,fy16IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy17IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy17Start) >= 0 && daysEntered[i].compareTo(fy17Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy17Start.getTime())/(24*60*60.0*1000);
                fy17IntProt+=protons[i];
                try {
                    fy17.add(diffTime,fy17IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy18IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy18Start) >= 0 && daysEntered[i].compareTo(fy18Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy18Start.getTime())/(24*60*60.0*1000);
                fy18IntProt+=protons[i];
                try {
                    fy18.add(diffTime,fy18IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy19IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy19Start) >= 0 && daysEntered[i].compareTo(fy19Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy19Start.getTime())/(24*60*60.0*1000);
                fy19IntProt+=protons[i];
                try {
                    fy19.add(diffTime,fy19IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy20IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy20Start) >= 0 && daysEntered[i].compareTo(fy20Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy20Start.getTime())/(24*60*60.0*1000);
                fy20IntProt+=protons[i];
                try {
                    fy20.add(diffTime,fy20IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy21IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy21Start) >= 0 && daysEntered[i].compareTo(fy21Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy21Start.getTime())/(24*60*60.0*1000);
                fy21IntProt+=protons[i];
                try {
                    fy21.add(diffTime,fy21IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy22IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy22Start) >= 0 && daysEntered[i].compareTo(fy22Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy22Start.getTime())/(24*60*60.0*1000);
                fy22IntProt+=protons[i];
                try {
                    fy22.add(diffTime,fy22IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy23IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy23Start) >= 0 && daysEntered[i].compareTo(fy23Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy23Start.getTime())/(24*60*60.0*1000);
                fy23IntProt+=protons[i];
                try {
                    fy23.add(diffTime,fy23IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Row 4's length sets the loop bound, and rows of 53 are allocated for every year, so this
        // runs 53 times. Only row 18 is read.
        int nEntries = baseIntWeekProt[4].length;
        for(int i=0;i<nEntries;i++) {
            try {
                //Design Data
                Date designEntryDate = endFormat.parse(designDate[18][i]);
                Date currentDate = new Date();
                Date futureDate = new Date(currentDate.getTime() + (7*24*60*60*1000)); //1 week after current system time
                // Design and base x values are measured from fy23Start, so they line up only with
                // the fy23 series. This is the same days-since-start conversion used in the yearly
                // loops.
                double diffTime = (designEntryDate.getTime()-fy23Start.getTime())/(24*60*60.0*1000);
                designSeries.add(diffTime,desIntWeekProt[18][i]/1e6);

                //Base Data
                baseSeries.add(diffTime,baseIntWeekProt[18][i]/1e6);

            }
            catch (Exception e) {
                // One bad week is skipped without stopping the rest.
                e.printStackTrace();
            }
        }

        // The series order fixes each series' index: fy23 is 0, counting up to fy05 at 18. The
        // setSeriesPaint calls below depend on this order, so reordering these adds changes the
        // colours.
        XYSeriesCollection yearlyData = new XYSeriesCollection(fy23);
        yearlyData.addSeries(fy22);
        yearlyData.addSeries(fy21);
        yearlyData.addSeries(fy20);
        yearlyData.addSeries(fy19);
        yearlyData.addSeries(fy18);
        yearlyData.addSeries(fy17);
        yearlyData.addSeries(fy16);
        yearlyData.addSeries(fy15);
        yearlyData.addSeries(fy14);
        yearlyData.addSeries(fy13);
        yearlyData.addSeries(fy12);
        yearlyData.addSeries(fy11);
        yearlyData.addSeries(fy10);
        yearlyData.addSeries(fy09);
        yearlyData.addSeries(fy08);
        yearlyData.addSeries(fy07);
        yearlyData.addSeries(fy06);
        yearlyData.addSeries(fy05);

        // Design is series 0 and Base is series 1 in this second dataset. The red and blue paints
        // below are set by these indices.
        XYSeriesCollection designData = new XYSeriesCollection(designSeries);
        designData.addSeries(baseSeries);

        NumberAxis xAxis = new NumberAxis("Days Since October 1st");
        NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
        // The null renderer is replaced on the next line. The yearly data is dataset 0.
        XYPlot xyplot = new XYPlot(yearlyData,xAxis,yAxis,null);
        // SHAPES draws each yearly day as a marker with no connecting line.
        xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        // The collection holds fy23 at index 0 and fy05 at index 18, so index 18 paints fy05 and
        // index 17 paints fy06. Each fyNNcolor must stay paired with the index of its own year.
        xyplot.getRenderer().setSeriesPaint(18, Color.darkGray);
        xyplot.getRenderer().setSeriesPaint(17, Color.magenta);
        xyplot.getRenderer().setSeriesPaint(16, fy07color);
        xyplot.getRenderer().setSeriesPaint(15, fy08color);
        xyplot.getRenderer().setSeriesPaint(14, fy09color);
        xyplot.getRenderer().setSeriesPaint(13, fy10color);
        xyplot.getRenderer().setSeriesPaint(12, fy11color);
        xyplot.getRenderer().setSeriesPaint(11, fy12color);
        xyplot.getRenderer().setSeriesPaint(10, fy13color);
        xyplot.getRenderer().setSeriesPaint(9, fy14color);
        xyplot.getRenderer().setSeriesPaint(8, fy15color);
        xyplot.getRenderer().setSeriesPaint(7, fy16color);
        xyplot.getRenderer().setSeriesPaint(6, fy17color);
        xyplot.getRenderer().setSeriesPaint(5, fy18color);
        xyplot.getRenderer().setSeriesPaint(4, fy19color);
        xyplot.getRenderer().setSeriesPaint(3, fy20color);
        xyplot.getRenderer().setSeriesPaint(2, fy21color);
        xyplot.getRenderer().setSeriesPaint(1, fy22color);
        xyplot.getRenderer().setSeriesPaint(0, fy23color);
        
        // Design and base are drawn as lines only, on dataset 1 over the same axes, so they can be
        // told apart from the yearly markers.
        XYItemRenderer designDataRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
        designDataRenderer.setSeriesPaint(0,Color.red);
        designDataRenderer.setSeriesPaint(1,Color.blue);
        xyplot.setDataset(1, designData);
        xyplot.setRenderer(1, designDataRenderer);
        JFreeChart finalYearlyData = new JFreeChart("Integrated Beam to NuMI",JFreeChart.DEFAULT_TITLE_FONT,xyplot,true);

        try {
            // Every name gets the same 600x400 image. The first failure stops the loop, so files
            // already written stay and later names are not written.
            for(int i=0;i<fileNames.length;i++) {
                File outputFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile),finalYearlyData,600,400);
            }
            // Also returned when fileNames is empty, in which case nothing is written.
            return 0;
        }
        catch (Exception e) {
             e.printStackTrace();
             // A null fileNames array also ends up here, because its length is read inside the
             // try.
             return -1;
        }
    }

    
    /**
     * Builds the yearly integrated beam chart and writes it as PNG to each given file.
     * Returns 0 on success, -1 if writing failed.
     */
    public int createYearlyIntegratedBeamToMBoonChart (String[] fileNames)
    {
        // Date formatters
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy");
        
        // Declare series for data
        XYSeries fy05series = new XYSeries("Fiscal Year 05");
        XYSeries fy06series = new XYSeries("Fiscal Year 06");
        XYSeries fy07series = new XYSeries("Fiscal Year 07");
        XYSeries fy08series = new XYSeries("Fiscal Year 08");
        XYSeries fy09series = new XYSeries("Fiscal Year 09");
        XYSeries fy10series = new XYSeries("Fiscal Year 10");
        XYSeries fy11series = new XYSeries("Fiscal Year 11");
        XYSeries fy12series = new XYSeries("Fiscal Year 12");
        XYSeries fy13series = new XYSeries("Fiscal Year 13");
        XYSeries fy14series = new XYSeries("Fiscal Year 14");
        XYSeries fy15series = new XYSeries("Fiscal Year 15");
        XYSeries fy16series = new XYSeries("Fiscal Year 16");
        XYSeries fy17series = new XYSeries("Fiscal Year 17");
        XYSeries fy18series = new XYSeries("Fiscal Year 18");
        XYSeries fy19series = new XYSeries("Fiscal Year 19");
        XYSeries fy20series = new XYSeries("Fiscal Year 20");
        XYSeries fy21series = new XYSeries("Fiscal Year 21");
        XYSeries fy22series = new XYSeries("Fiscal Year 22");
        XYSeries fy23series = new XYSeries("Fiscal Year 23");
        XYSeries designseries = new XYSeries("Design");
        XYSeries baseseries = new XYSeries("Base");
        
        double nfy05 = 0.0;
        // Index 0 of the day arrays is never read, because the loop starts at 1. mBnDays must not
        // exceed the length of mBdaysEntered or mBprotons. Every fiscal-year Start and Stop date
        // must be set before this method runs, or compareTo throws.
        for (int i = 1; i < mBnDays; ++i) {
            // A day belongs to the window only if start <= day < stop. A day equal to the stop
            // date goes to the next year's window instead.
            if (mBdaysEntered[i].compareTo(fy05Start) >= 0 && mBdaysEntered[i].compareTo(fy05Stop) < 0) {
                // Converts the millisecond gap to days. For example, 172800000 ms / 86400000 gives
                // 2.0. A time of day other than the start's gives a fractional x value.
                double daydiff = (mBdaysEntered[i].getTime() - fy05Start.getTime())/(1000.0*60*60*24);
                // nfy05 is a running total, so each point is the cumulative count up to that day.
                // The first point is that day's own count, not zero. Days outside the window add
                // nothing and produce no point.
                nfy05 += mBprotons[i];
                try {
                    // Dividing by 1e6 matches the "1e18" axis label only if mBprotons holds units
                    // of 1e12. For example, a stored total of 2.5e6 plots as 2.5.
                    fy05series.add(daydiff, nfy05/1.e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        }        
        
        double nfy06 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy06Start) >= 0 && mBdaysEntered[i].compareTo(fy06Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy06Start.getTime())/(1000.0*60*60*24);
                nfy06 += mBprotons[i];
                try {
                    fy06series.add(daydiff, nfy06/1.e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        }
        
        double nfy07 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy07Start) >= 0 && mBdaysEntered[i].compareTo(fy07Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy07Start.getTime())/(1000.0*60*60*24);
                nfy07 += mBprotons[i];
                try {
                    fy07series.add(daydiff, nfy07/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy08 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy08Start) >= 0 && mBdaysEntered[i].compareTo(fy08Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy08Start.getTime())/(1000.0*60*60*24);
                nfy08 += mBprotons[i];
                try {
                    fy08series.add(daydiff, nfy08/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy09 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy09Start) >= 0 && mBdaysEntered[i].compareTo(fy09Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy09Start.getTime())/(1000.0*60*60*24);
                nfy09 += mBprotons[i];
                try {
                    fy09series.add(daydiff, nfy09/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy10 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy10Start) >= 0 && mBdaysEntered[i].compareTo(fy10Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy10Start.getTime())/(1000.0*60*60*24);
                nfy10 += mBprotons[i];
                try {
                    fy10series.add(daydiff, nfy10/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy11 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy11Start) >= 0 && mBdaysEntered[i].compareTo(fy11Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy11Start.getTime())/(1000.0*60*60*24);
                nfy11 += mBprotons[i];
                try {
                    fy11series.add(daydiff, nfy11/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        } 
        
        double nfy12 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy12Start) >= 0 && mBdaysEntered[i].compareTo(fy12Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy12Start.getTime())/(1000.0*60*60*24);
                nfy12 += mBprotons[i];
                try {
                    fy12series.add(daydiff, nfy12/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
   
        double nfy13 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy13Start) >= 0 && mBdaysEntered[i].compareTo(fy13Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy13Start.getTime())/(1000.0*60*60*24);
                nfy13 += mBprotons[i];
                try {
                    fy13series.add(daydiff, nfy13/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy14 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy14Start) >= 0 && mBdaysEntered[i].compareTo(fy14Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy14Start.getTime())/(1000.0*60*60*24);
                nfy14 += mBprotons[i];
                try {
                    fy14series.add(daydiff, nfy14/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        } 
        
        double nfy15 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy15Start) >= 0 && mBdaysEntered[i].compareTo(fy15Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy15Start.getTime())/(1000.0*60*60*24);
                nfy15 += mBprotons[i];
                try {
                    fy15series.add(daydiff, nfy15/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }  

  
        double nfy16 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy16Start) >= 0 && mBdaysEntered[i].compareTo(fy16Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy16Start.getTime())/(1000.0*60*60*24);
                nfy16 += mBprotons[i];
                try {
                    fy16series.add(daydiff, nfy16/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
   
        double nfy17 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy17Start) >= 0 && mBdaysEntered[i].compareTo(fy17Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy17Start.getTime())/(1000.0*60*60*24);
                nfy17 += mBprotons[i];
                try {
                    fy17series.add(daydiff, nfy17/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
  
        double nfy18 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy18Start) >= 0 && mBdaysEntered[i].compareTo(fy18Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy18Start.getTime())/(1000.0*60*60*24);
                nfy18 += mBprotons[i];
                try {
                    fy18series.add(daydiff, nfy18/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy19 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy19Start) >= 0 && mBdaysEntered[i].compareTo(fy19Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy19Start.getTime())/(1000.0*60*60*24);
                nfy19 += mBprotons[i];
                try {
                    fy19series.add(daydiff, nfy19/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy20 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy20Start) >= 0 && mBdaysEntered[i].compareTo(fy20Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy20Start.getTime())/(1000.0*60*60*24);
                nfy20 += mBprotons[i];
                try {
                    fy20series.add(daydiff, nfy20/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy21 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy21Start) >= 0 && mBdaysEntered[i].compareTo(fy21Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy21Start.getTime())/(1000.0*60*60*24);
                nfy21 += mBprotons[i];
                try {
                    fy21series.add(daydiff, nfy21/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy22 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy22Start) >= 0 && mBdaysEntered[i].compareTo(fy22Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy22Start.getTime())/(1000.0*60*60*24);
                nfy22 += mBprotons[i];
                try {
                    fy22series.add(daydiff, nfy22/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
  
        double nfy23 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy23Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy23Start.getTime())/(1000.0*60*60*24);
                nfy23 += mBprotons[i];
                try {
                    fy23series.add(daydiff, nfy23/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }

        int rc = 0;
        
        // Fill the design and base series
        int nweek = mBbaseIntWeekProt[1].length;
        // Each row of the weekly arrays is 53 wide, so nweek is 53. Only row 17 is plotted.
        for (int i = 0; i < nweek; i++) {
            try {
                // Design dates are parsed as MM/dd/yy. If a week's string is null or unparseable,
                // the exception skips both its design and base points, and the remaining weeks are
                // still plotted.
                Date dDate = dateFormat2.parse(mBdesignDate[17][i]);
                Date now = new Date();
                Date dNowPlus7 = new Date(now.getTime() + 604800 * 1000);            	
                // The design and base x values are measured from fy22Start.
                double daydiff = (dDate.getTime() - fy22Start.getTime())/(1000.0*60*60*24);
                designseries.add(daydiff, mBdesIntWeekProt[17][i]/1.e6);                                               
                baseseries.add(daydiff, mBbaseIntWeekProt[17][i]/1.e6); 
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
  
        
        // Build a dataset consisting of all series
        XYSeriesCollection  fyDataset = new XYSeriesCollection(fy23series);
        // The constructor placed fy23 at index 0, and each addSeries call appends. After the last
        // call, fy05 sits at index 18.
        fyDataset.addSeries(fy22series);
        fyDataset.addSeries(fy21series);
        fyDataset.addSeries(fy20series);
        fyDataset.addSeries(fy19series);
        fyDataset.addSeries(fy18series);
        fyDataset.addSeries(fy17series);
        fyDataset.addSeries(fy16series);
        fyDataset.addSeries(fy15series);
        fyDataset.addSeries(fy14series);
        fyDataset.addSeries(fy13series);
        fyDataset.addSeries(fy12series);
        fyDataset.addSeries(fy11series);
        fyDataset.addSeries(fy10series);
        fyDataset.addSeries(fy09series);
        fyDataset.addSeries(fy08series);
        fyDataset.addSeries(fy07series);
        fyDataset.addSeries(fy06series);
        fyDataset.addSeries(fy05series);
               
 
        XYSeriesCollection  designDataset = new XYSeriesCollection(designseries);
        designDataset.addSeries(baseseries);
                
        
        // Axis control
        NumberAxis domainAxis = new NumberAxis("Days Since October 1st");
        // The range label assumes the 1e6 scaling applied to every series value.
        NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
        
        // Passing null here is replaced at once by the LINES renderer on the next line. Every
        // fiscal year is therefore drawn as a line.
        XYPlot toMBplot = new XYPlot(fyDataset, domainAxis, rangeAxis, null);
        toMBplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        // Series indexes follow the order the series were added to fyDataset, so 0 is fy23 and 18
        // is fy05. Each paint index below must stay paired with that year. If a year is added or
        // the order changes, every index shifts.
        toMBplot.getRenderer().setSeriesPaint(18, Color.darkGray);
        // fy05 and fy06 have no color field, so they use darkGray (18) and magenta (17).
        toMBplot.getRenderer().setSeriesPaint(17, Color.magenta);
        toMBplot.getRenderer().setSeriesPaint(16, fy07color);
        toMBplot.getRenderer().setSeriesPaint(15, fy08color);
        toMBplot.getRenderer().setSeriesPaint(14, fy09color);
        toMBplot.getRenderer().setSeriesPaint(13, fy10color);
        toMBplot.getRenderer().setSeriesPaint(12, fy11color);
        toMBplot.getRenderer().setSeriesPaint(11, fy12color);
        toMBplot.getRenderer().setSeriesPaint(10, fy13color);
        toMBplot.getRenderer().setSeriesPaint(9, fy14color);
        toMBplot.getRenderer().setSeriesPaint(8, fy15color);
        toMBplot.getRenderer().setSeriesPaint(7, fy16color);
        toMBplot.getRenderer().setSeriesPaint(6, fy17color);
        toMBplot.getRenderer().setSeriesPaint(5, fy18color);
        toMBplot.getRenderer().setSeriesPaint(4, fy19color);
        toMBplot.getRenderer().setSeriesPaint(3, fy20color);
        toMBplot.getRenderer().setSeriesPaint(2, fy21color);
        toMBplot.getRenderer().setSeriesPaint(1, fy22color);
        toMBplot.getRenderer().setSeriesPaint(0, fy23color);
        
        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        // These indexes belong to designDataset, not fyDataset: 0 is the design series and 1 is
        // the base series. They are drawn as shapes only, with no connecting lines.
        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);
    
        
        // Dataset 1 gets its own renderer, so the fyDataset paint indexes above do not reach the
        // design and base points.
        toMBplot.setDataset(1, designDataset);
        toMBplot.setRenderer(1, renderer2);

        // Create chart
        JFreeChart toMBoonChart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, toMBplot, true);
        
        // Write the chart to each PNG file         
        try {  
            // All files get the same 600x400 image. Files are written in order. If one file fails,
            // the remaining files are skipped and -1 is returned, but files already written are
            // kept.
            for (int i = 0; i < fileNames.length; i++) {
                File yearlyIntegratedBeamChartFile = new File(fileNames[i]);  
                // try-with-resources closes each stream even when the write throws.
                try (FileOutputStream out = new FileOutputStream(yearlyIntegratedBeamChartFile)) {
                    ChartUtilities.writeChartAsPNG(out, toMBoonChart, 600, 400);
                }
            }            
        } catch (Exception e) {
        	rc = -1;
            e.printStackTrace();
        }
        // Failures while building points are only printed and never change rc. Only a failed file
        // write returns -1.
        return rc;   
    }

    
    /*****************************************************
     * 
     * This method creates the chart for yearly integrated beam experiments to pbar
     * @param fileNames (an array of file names)
     * @return 0 if successful, -1 otherwise
     */
    public int createYearlyIntegratedBeamToPbarChart(String[] fileNames) {
        SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
        
        XYSeries fy05Series = new XYSeries("Fiscal Year 05");
        XYSeries fy06Series = new XYSeries("Fiscal Year 06");
        XYSeries fy07Series = new XYSeries("Fiscal Year 07");
        XYSeries fy08Series = new XYSeries("Fiscal Year 08");
        XYSeries fy09Series = new XYSeries("Fiscal Year 09");
        XYSeries fy10Series = new XYSeries("Fiscal Year 10");
        XYSeries fy11Series = new XYSeries("Fiscal Year 11");
        
	XYSeries designSeries = new XYSeries("Design");
	XYSeries baseSeries = new XYSeries("Base");
	
        //FY05 Data
        double fy05protons = 0;
        // The sum is taken in array order while XYSeries sorts points by x, so sdaysEntered must
        // be ascending for the curve to rise steadily. The window is half-open: a day equal to
        // fy05Stop counts in the next year, not this one.
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy05Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy05Stop) < 0){
                // The 24.0 makes the division floating point. For example, an entry 36 hours after
                // fy05Start plots at x = 1.5.
                double plotdays = (sdaysEntered[i].getTime() - fy05Start.getTime())/(1000*60*60*24.0);
                // A null entry in sdaysEntered, or a null start or stop date, throws outside any
                // try block and ends the whole method.
                fy05protons = fy05protons + sprotons[i];
                try {
                    // Dividing by 1e6 matches the "1e18" axis label, so a running sum of 2,500,000
                    // plots as 2.5.
                    fy05Series.add(plotdays, fy05protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY06 Data
        double fy06protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy06Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy06Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy06Start.getTime())/(1000*60*60*24.0);
                fy06protons = fy06protons + sprotons[i];
                try {
                    fy06Series.add(plotdays, fy06protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY07 Data
        double fy07protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy07Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy07Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy07Start.getTime())/(1000*60*60*24.0);
                fy07protons = fy07protons + sprotons[i];
                try {
                    fy07Series.add(plotdays, fy07protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY08 Data
        double fy08protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy08Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy08Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy08Start.getTime())/(1000*60*60*24.0);
                fy08protons = fy08protons + sprotons[i];
                try {
                    fy08Series.add(plotdays, fy08protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY09 Data
        double fy09protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy09Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy09Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy09Start.getTime())/(1000*60*60*24.0);
                fy09protons = fy09protons + sprotons[i];
                try {
                    fy09Series.add(plotdays, fy09protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY10 Data
        double fy10protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy10Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy10Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy10Start.getTime())/(1000*60*60*24.0);
                fy10protons = fy10protons + sprotons[i];
                try {
                    fy10Series.add(plotdays, fy10protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY11 Data
        double fy11protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy11Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy11Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy11Start.getTime())/(1000*60*60*24.0);
                fy11protons = fy11protons + sprotons[i];
                try {
                    fy11Series.add(plotdays, fy11protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

	//Design Data
        int length = sbaseIntWeekProt[1].length;
        for (int i=0; i<length; i++) {
            try {
            	// With "yy", SimpleDateFormat places a two-digit year within 80 years before and
            	// 20 years after the current time. A parse failure or null entry is caught per
            	// iteration, so only that week is skipped.
            	Date designDate = shortDateFormat.parse(sdesignDate[6][i]);
		Date nextDate = new Date();
		Date twoWksDate = new Date(nextDate.getTime()+(1000*60*60*24*7));
		// Weeks are placed relative to fy11Start so the design curve lines up with the FY11
		// series. Dates before fy11Start give negative x.
		double plotdays = (designDate.getTime()-fy11Start.getTime())/(1000*60*60*24.0);
		// Design and base use the same x for each week, so their points stay paired.
		designSeries.add(plotdays, sdesIntWeekProt[6][i]/1000000.0);
        	baseSeries.add(plotdays, sbaseIntWeekProt[6][i]/1000000.0);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
	
        // Series indices follow insertion order (fy11 = 0 through fy05 = 6), and the
        // setSeriesPaint calls below depend on it. Reordering these lines changes which year gets
        // which colour.
        XYSeriesCollection fyDataCollection = new XYSeriesCollection(fy11Series);
        fyDataCollection.addSeries(fy10Series);
        fyDataCollection.addSeries(fy09Series);
        fyDataCollection.addSeries(fy08Series);
        fyDataCollection.addSeries(fy07Series);
        fyDataCollection.addSeries(fy06Series);
        fyDataCollection.addSeries(fy05Series);
	
	XYSeriesCollection designCollection = new XYSeriesCollection(designSeries);
	designCollection.addSeries(baseSeries);
	
        NumberAxis domain = new NumberAxis("Days Since "+"October 1st");
        NumberAxis range = new NumberAxis("Integrated Protons (1e18)");
        XYPlot plot = new XYPlot(fyDataCollection, domain, range,(XYItemRenderer)null);
        // SHAPES draws the yearly data as points only. The design and base curves get their own
        // LINES renderer on dataset 1.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));

        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
	plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4, fy07color);
        plot.getRenderer().setSeriesPaint(3, fy08color);
        plot.getRenderer().setSeriesPaint(2, fy09color);
        plot.getRenderer().setSeriesPaint(1, fy10color);
        plot.getRenderer().setSeriesPaint(0, fy11color);
	
	XYItemRenderer designRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                        new StandardXYToolTipGenerator());
	// These indices refer to designCollection, not fyDataCollection: 0 = design, 1 = base.
	designRenderer.setSeriesPaint(0, Color.red);
	designRenderer.setSeriesPaint(1, Color.blue);
	
	plot.setDataset(1, designCollection);
	plot.setRenderer(1, designRenderer);
	
        JFreeChart chart = new JFreeChart("Integrated Beam to Pbar",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // The same chart goes to every name at 600x400. The first failure returns -1, leaves
            // earlier files written and skips the rest. An empty array returns 0 without writing
            // anything. A null array is caught and returns -1.
            for (int i=0; i<fileNames.length; i++) {
                File plotFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(plotFile), chart, 600, 400);
            }
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace(); 
            return -1;
        }

    }

    
    /**************************************************************
     * 
     * This method creates the chart for yearly integrated beam experiments to muon
     * @param fileNames (an array of file names)
     * @return 0 if successful, -1 otherwise
     */
    public int createYearlyIntegratedBeamToMuonChart(String[] fileNames) {
        SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
        
        XYSeries fy18Series = new XYSeries("Fiscal Year 18");
        XYSeries fy19Series = new XYSeries("Fiscal Year 19");
        XYSeries fy20Series = new XYSeries("Fiscal Year 20");
        XYSeries fy21Series = new XYSeries("Fiscal Year 21");
        XYSeries fy22Series = new XYSeries("Fiscal Year 22");
        XYSeries fy23Series = new XYSeries("Fiscal Year 23");
        
        XYSeries designSeries = new XYSeries("Design");
        XYSeries baseSeries = new XYSeries("Base");
	
        //FY18 Data
        double fy18protons = 0.0;
        // Same rules as the FY05 loop: ascending dates, a window of [fy18Start, fy18Stop), and a
        // running sum scaled by 1e6.
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy18Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy18Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy18Start.getTime())/(1000*60*60*24.0);
                fy18protons = fy18protons + sprotons[i];
                try {
                    fy18Series.add(plotdays, fy18protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //FY19 Data
        double fy19protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy19Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy19Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy19Start.getTime())/(1000*60*60*24.0);
                fy19protons = fy19protons + sprotons[i];
                try {
                    fy19Series.add(plotdays, fy19protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY20 Data
        double fy20protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy20Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy20Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy20Start.getTime())/(1000*60*60*24.0);
                fy20protons = fy20protons + sprotons[i];
                try {
                    fy20Series.add(plotdays, fy20protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY21 Data
        double fy21protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy21Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy21Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy21Start.getTime())/(1000*60*60*24.0);
                fy21protons = fy21protons + sprotons[i];
                try {
                    fy21Series.add(plotdays, fy21protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY22 Data
        double fy22protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy22Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy22Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy22Start.getTime())/(1000*60*60*24.0);
                fy22protons = fy22protons + sprotons[i];
                try {
                    fy22Series.add(plotdays, fy22protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY23 Data
        double fy23protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy23Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy23Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy23Start.getTime())/(1000*60*60*24.0);
                fy23protons = fy23protons + sprotons[i];
                try {
                    fy23Series.add(plotdays, fy23protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //Design Data
        int length = sbaseIntWeekProt[1].length;
        // Row 1 sets the loop length, as in the Pbar chart. The printed rows are independent of
        // row 18, which is the one plotted.
        for (int i=0; i < length; i++) {
            System.out.println(sdesignDate[13][i] + " " + sdesIntWeekProt[14][i] + " " + sdesIntWeekProt[17][i]);
            try {
            	// Row 18 is plotted relative to fy23Start so the design curve lines up with the
            	// FY23 series. A bad or null date skips only that week.
            	Date designDate = shortDateFormat.parse(sdesignDate[18][i]);
		Date nextDate = new Date();
		Date twoWksDate = new Date(nextDate.getTime()+(1000*60*60*24*7));
		double plotdays = (designDate.getTime()-fy23Start.getTime())/(1000*60*60*24.0);
		designSeries.add(plotdays, sdesIntWeekProt[18][i]/1000000.0);
        	baseSeries.add(plotdays, sbaseIntWeekProt[18][i]/1000000.0);    
	    }
            catch(Exception e){
                e.printStackTrace();
        }
	}
	
        // Insertion order gives fy23 = 0 through fy18 = 5, and the paint calls below rely on this
        // order.
        XYSeriesCollection fyDataCollection = new XYSeriesCollection(fy23Series);
	fyDataCollection.addSeries(fy22Series);
        fyDataCollection.addSeries(fy21Series);
        fyDataCollection.addSeries(fy20Series);
        fyDataCollection.addSeries(fy19Series);
        fyDataCollection.addSeries(fy18Series);
	
	XYSeriesCollection designCollection = new XYSeriesCollection(designSeries);
	designCollection.addSeries(baseSeries);
	
        NumberAxis domain = new NumberAxis("Days Since "+"October 1st");
        NumberAxis range = new NumberAxis("Integrated Protons (1e18)");
        XYPlot plot = new XYPlot(fyDataCollection, domain, range,(XYItemRenderer)null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));

	
	 plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
	plot.getRenderer().setSeriesPaint(1, fy22color);
	plot.getRenderer().setSeriesPaint(0, fy23color);
	
	XYItemRenderer designRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                        new StandardXYToolTipGenerator());
	// Index 0 is the design series and 1 is base, within designCollection.
	designRenderer.setSeriesPaint(0, Color.red);
	designRenderer.setSeriesPaint(1, Color.blue);
	
	plot.setDataset(1, designCollection);
	plot.setRenderer(1, designRenderer);
	
        JFreeChart chart = new JFreeChart("Integrated Beam to Muon",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // Writes the same way as the Pbar chart: any exception returns -1 and stops the
            // remaining files.
            for (int i=0; i<fileNames.length; i++) {
                File plotFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(plotFile), chart, 600, 400);
            }
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace(); 
            return -1;
        }

    }


    /**
     * Builds one chart of cumulative protons per fiscal year, FY05 to FY23, plus design and base
     * plan lines for FY23, and writes it to each named file. Returns 0 when every file is written
     * and -1 otherwise.
     */
    public int createYearlyIntegratedBeamToBoosterChart(String[] fileNames) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yy");
        // Construct Integrated Fiscal Year series for Chart
        XYSeries fy05Series = new XYSeries("Fiscal Year 05");
        XYSeries fy06Series = new XYSeries("Fiscal Year 06");
        XYSeries fy07Series = new XYSeries("Fiscal Year 07");
        XYSeries fy08Series = new XYSeries("Fiscal Year 08");
        XYSeries fy09Series = new XYSeries("Fiscal Year 09");
        XYSeries fy10Series = new XYSeries("Fiscal Year 10");
        XYSeries fy11Series = new XYSeries("Fiscal Year 11");
        XYSeries fy12Series = new XYSeries("Fiscal Year 12");
        XYSeries fy13Series = new XYSeries("Fiscal Year 13");
        XYSeries fy14Series = new XYSeries("Fiscal Year 14");
        XYSeries fy15Series = new XYSeries("Fiscal Year 15");
        XYSeries fy16Series = new XYSeries("Fiscal Year 16");
        XYSeries fy17Series = new XYSeries("Fiscal Year 17");
        XYSeries fy18Series = new XYSeries("Fiscal Year 18");
        XYSeries fy19Series = new XYSeries("Fiscal Year 19");
        XYSeries fy20Series = new XYSeries("Fiscal Year 20");
        XYSeries fy21Series = new XYSeries("Fiscal Year 21");
        XYSeries fy22Series = new XYSeries("Fiscal Year 22");
        XYSeries fy23Series = new XYSeries("Fiscal Year 23");
        XYSeries bdesIntWeekProtXY = new XYSeries("Design");
        XYSeries bbaseIntWeekProtXY = new XYSeries("Base");
        double totalProtons = 0.0;
        // Fill in now
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            // Start is inclusive and stop is exclusive, so a reading exactly at a stop time counts
            // only toward the next year. A reading outside every window is dropped.
            if (bdaysEntered[ii].compareTo(fy05Start) >= 0 && bdaysEntered[ii].compareTo(fy05Stop) < 0) {
                // Elapsed milliseconds over 86,400,000 gives fractional days: a reading 10 days 12
                // hours after the start plots at x = 10.5.
                currentTime = (double) (bdaysEntered[ii].getTime() - fy05Start.getTime()) / (86400.0 * 1000.0);
                // The running total covers this year only. It is reset before each year's loop, so
                // every curve starts near 0 at its own year start.
                totalProtons += bprotons[ii];
                try {
                    // Dividing by 1e6 puts the values on the axis labeled in units of 1e18.
                    fy05Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reset so this year does not carry over the previous year's total.
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy06Start) >= 0 && bdaysEntered[ii].compareTo(fy06Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy06Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy06Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy07Start) >= 0 && bdaysEntered[ii].compareTo(fy07Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy07Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy07Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy08Start) >= 0 && bdaysEntered[ii].compareTo(fy08Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy08Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy08Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy09Start) >= 0 && bdaysEntered[ii].compareTo(fy09Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy09Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy09Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy10Start) >= 0 && bdaysEntered[ii].compareTo(fy10Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy10Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy10Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy11Start) >= 0 && bdaysEntered[ii].compareTo(fy11Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy11Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy11Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy12Start) >= 0 && bdaysEntered[ii].compareTo(fy12Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy12Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy12Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy13Start) >= 0 && bdaysEntered[ii].compareTo(fy13Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy13Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy13Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy14Start) >= 0 && bdaysEntered[ii].compareTo(fy14Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy14Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy14Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy15Start) >= 0 && bdaysEntered[ii].compareTo(fy15Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy15Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy15Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy16Start) >= 0 && bdaysEntered[ii].compareTo(fy16Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy16Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy16Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy17Start) >= 0 && bdaysEntered[ii].compareTo(fy17Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy17Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy17Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy18Start) >= 0 && bdaysEntered[ii].compareTo(fy18Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy18Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy18Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy19Start) >= 0 && bdaysEntered[ii].compareTo(fy19Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy19Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy19Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy20Start) >= 0 && bdaysEntered[ii].compareTo(fy20Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy20Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy20Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy21Start) >= 0 && bdaysEntered[ii].compareTo(fy21Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy21Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy21Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy22Start) >= 0 && bdaysEntered[ii].compareTo(fy22Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy22Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy22Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        totalProtons = 0.0;
        for (int ii = 1; ii < bdays; ii++) {
            double currentTime = 0.0;
            if (bdaysEntered[ii].compareTo(fy23Start) >= 0 && bdaysEntered[ii].compareTo(fy23Stop) < 0) {
                currentTime = (double) (bdaysEntered[ii].getTime() - fy23Start.getTime()) / (86400.0 * 1000.0);
                totalProtons += bprotons[ii];
                try {
                    fy23Series.add(currentTime, totalProtons / 1.0e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Now add week by week planned work to the FY23 plots
        int iCurrent = 18; // index from start to this year
        // Row 1 only supplies the width. Every row was allocated with 53 columns, one per week.
        int nEntries = bbaseIntWeekProt[1].length;
        for (int ii = 0; ii < nEntries; ii++) {
            try {
                // Dates here use a two-digit year. A week whose string is null or unparseable
                // throws, prints a stack trace and adds a point to neither line, so unfilled
                // columns are skipped.
                Date workDate = df2.parse(bdesignDate[iCurrent][ii]);
                Date now = new Date();
                Date nextWeek = new Date(now.getTime() + 7*86400*1000);
                // Planned points use the FY23 start as their x origin so they line up with the
                // FY23 measured series.
                double currentTime = (double) (workDate.getTime() - fy23Start.getTime());
                currentTime /= (86400.0 * 1000.0);
                // Planned values are plotted as stored, not summed here, and are scaled by 1e6
                // like the measured curves.
                bdesIntWeekProtXY.add(currentTime, bdesIntWeekProt[iCurrent][ii]/1e6);
                bbaseIntWeekProtXY.add(currentTime, bbaseIntWeekProt[iCurrent][ii]/1e6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // FY23 is added first so that it becomes series 0. The paint indices below depend on this
        // order.
        XYSeriesCollection boosterBeamDataCollection = new XYSeriesCollection(fy23Series);
        boosterBeamDataCollection.addSeries(fy22Series);
        boosterBeamDataCollection.addSeries(fy21Series);
        boosterBeamDataCollection.addSeries(fy20Series);
        boosterBeamDataCollection.addSeries(fy19Series);
        boosterBeamDataCollection.addSeries(fy18Series);
        boosterBeamDataCollection.addSeries(fy17Series);
        boosterBeamDataCollection.addSeries(fy16Series);
        boosterBeamDataCollection.addSeries(fy15Series);
        boosterBeamDataCollection.addSeries(fy14Series);
        boosterBeamDataCollection.addSeries(fy13Series);
        boosterBeamDataCollection.addSeries(fy12Series);
        boosterBeamDataCollection.addSeries(fy11Series);
        boosterBeamDataCollection.addSeries(fy10Series);
        boosterBeamDataCollection.addSeries(fy09Series);
        boosterBeamDataCollection.addSeries(fy08Series);
        boosterBeamDataCollection.addSeries(fy07Series);
        boosterBeamDataCollection.addSeries(fy06Series);
        boosterBeamDataCollection.addSeries(fy05Series);

        // Design and base go in a separate dataset so they can be drawn as lines on the same axes,
        // while the measured data is drawn as shapes.
        XYSeriesCollection designBaseCollection = new XYSeriesCollection(bdesIntWeekProtXY);
        designBaseCollection.addSeries(bbaseIntWeekProtXY);

        NumberAxis daysSinceOct1Axis = new NumberAxis("Days Since October 1st");
        NumberAxis integratedProtonsAxis = new NumberAxis("Integrated Protons (1e18)");
        XYPlot boosterBeamDataPlot = new XYPlot(boosterBeamDataCollection, daysSinceOct1Axis, integratedProtonsAxis,
                null);
        // The measured series are drawn as shapes only, with no connecting lines.
        StandardXYItemRenderer xyitemrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator());
        boosterBeamDataPlot.setRenderer(xyitemrenderer);
        // Series indices follow the order the series were added above, so index 0 is FY23 and
        // index 18 is FY05. Reordering the addSeries calls changes which year gets which color.
        boosterBeamDataPlot.getRenderer().setSeriesPaint(18, Color.darkGray);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(17, Color.magenta);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(16, fy07color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(15, fy08color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(14, fy09color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(13, fy10color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(12, fy11color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(11, fy12color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(10, fy13color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(9, fy14color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(8, fy15color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(7, fy16color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(6, fy17color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(5, fy18color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(4, fy19color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(3, fy20color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(2, fy21color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(1, fy22color);
        boosterBeamDataPlot.getRenderer().setSeriesPaint(0, fy23color);

        XYItemRenderer itemRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());
        itemRenderer.setSeriesPaint(0, Color.red);
        itemRenderer.setSeriesPaint(1, Color.blue);

        // Dataset index 1 pairs with renderer index 1. Series 0 is Design (red) and series 1 is
        // Base (blue), following the order they were added.
        boosterBeamDataPlot.setDataset(1, designBaseCollection);
        boosterBeamDataPlot.setRenderer(1, itemRenderer);

        // The true argument turns on the legend, which lists the series in dataset order.
        JFreeChart boosterBeamChart = new JFreeChart("Integrated Beam through Booster", JFreeChart.DEFAULT_TITLE_FONT,
                boosterBeamDataPlot, true);
        // try to save chart in file
        try {
            // Every name gets the same 600 x 400 PNG. On the first failure the method returns -1;
            // files already written stay, and later names are not attempted.
            for (int ii = 0; ii < fileNames.length; ii++) {
                File chartFile = new File(fileNames[ii]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(chartFile), boosterBeamChart, 600, 400);
            }
            return (0);
        } catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }
    }


    /**
     * Uses the range from 01/01/2001 to the current time.
     */
    public int createIntegratedBeamToNuMIChart(String[] fileNames) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Date startDate = new Date();
        try {
            startDate = df.parse("01/01/2001");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (createIntegratedBeamToNuMIChart(fileNames, startDate, new Date()));
    }


	/*
	 *  The following include:
	 *	
	 * 	createIntegratedBeamToNuMIChart : 		NuMI integrated protons chart
	 * 	createIntegratedEnergyAndPowerToNuMIChart : 		NuMI integrated energy and daily power chart
	 *  createIntegratedBeamToNuMINDOSChart :  	Integrated NuMI protons since the NDOS start
	 *  createIntegratedBeamToNeutrinosNDOSChart :   Integrated Neutrino CC events 
	 */
	public int createIntegratedBeamToNuMIChart (String[] FileNames, Date startDate, Date endDate) {
		    	
    	int rc = 0;
    	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");
      	
      	// FileNames must have at least one entry; an empty array throws here before any work is
      	// done.
      	System.out.println(FileNames[0] + " " + startDate + " " + endDate);

    	TimeSeries fy05MIBeam = new TimeSeries("Fiscal Year 05", Second.class);    
    	TimeSeries fy06MIBeam = new TimeSeries("Fiscal Year 06", Second.class);
    	TimeSeries fy07MIBeam = new TimeSeries("Fiscal Year 07", Second.class);
    	TimeSeries fy08MIBeam = new TimeSeries("Fiscal Year 08", Second.class);
    	TimeSeries fy09MIBeam = new TimeSeries("Fiscal Year 09", Second.class);
    	TimeSeries fy10MIBeam = new TimeSeries("Fiscal Year 10", Second.class);
    	TimeSeries fy11MIBeam = new TimeSeries("Fiscal Year 11", Second.class);
    	TimeSeries fy12MIBeam = new TimeSeries("Fiscal Year 12", Second.class);
    	TimeSeries fy13MIBeam = new TimeSeries("Fiscal Year 13", Second.class);
    	TimeSeries fy14MIBeam = new TimeSeries("Fiscal Year 14", Second.class);
    	TimeSeries fy15MIBeam = new TimeSeries("Fiscal Year 15", Second.class);   
    	TimeSeries fy16MIBeam = new TimeSeries("Fiscal Year 16", Second.class); 
    	TimeSeries fy17MIBeam = new TimeSeries("Fiscal Year 17", Second.class); 
    	TimeSeries fy18MIBeam = new TimeSeries("Fiscal Year 18", Second.class); 
    	TimeSeries fy19MIBeam = new TimeSeries("Fiscal Year 19", Second.class); 
    	TimeSeries fy20MIBeam = new TimeSeries("Fiscal Year 20", Second.class); 
    	TimeSeries fy21MIBeam = new TimeSeries("Fiscal Year 21", Second.class); 
    	TimeSeries fy22MIBeam = new TimeSeries("Fiscal Year 22", Second.class); 
    	TimeSeries fy23MIBeam = new TimeSeries("Fiscal Year 23", Second.class); 

    	// One running total serves every fiscal year and is never reset at a year boundary, so
    	// each year's series starts where the previous one ended. If two fiscal windows
    	// overlapped, a day falling in both would be added twice.
    	double integralMI = 0;
        
        // Index 0 is never read, so days start at index 1. nDays must not exceed the length of
        // daysEntered or protons, which are read in step. Dates must run in ascending order,
        // because each point carries the running total up to that day.
        for (int i=1; i < nDays; i++) {
        	// startDate is inclusive and endDate is exclusive. Every fiscal start and stop date
        	// used below must be set, since Date.compareTo throws on null.
        	if ((daysEntered[i].compareTo(startDate)>=0) && (daysEntered[i].compareTo(endDate) < 0))
        	{  
            	// Each fiscal window is half-open, so a day equal to fy05Stop falls into the next
            	// year's window.
            	if ((daysEntered[i].compareTo(fy05Start) >= 0) && (daysEntered[i].compareTo(fy05Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        // Dividing by 1e6 fits the 1e18 axis label when protons[i] is in units of
    	    	        // 1e12; a running total of 3.5e6 plots as 3.5. If add throws, for example
    	    	        // on a second entry for the same second, the point is dropped but its
    	    	        // protons stay in integralMI.
    	    	        fy05MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }

            	if ((daysEntered[i].compareTo(fy06Start) >= 0) && (daysEntered[i].compareTo(fy06Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy06MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);    	    	        
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy07Start) >= 0) && (daysEntered[i].compareTo(fy07Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy07MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy08Start) >= 0) && (daysEntered[i].compareTo(fy08Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy08MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy09Start) >= 0) && (daysEntered[i].compareTo(fy09Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy09MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy10Start) >= 0) && (daysEntered[i].compareTo(fy10Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy10MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy11MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy12Start) >= 0) && (daysEntered[i].compareTo(fy12Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy12MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy13Start) >= 0) && (daysEntered[i].compareTo(fy13Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy13MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }

             	if ((daysEntered[i].compareTo(fy14Start) >= 0) && (daysEntered[i].compareTo(fy14Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy14MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }

             	if ((daysEntered[i].compareTo(fy15Start) >= 0) && (daysEntered[i].compareTo(fy15Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy15MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }

             	if ((daysEntered[i].compareTo(fy16Start) >= 0) && (daysEntered[i].compareTo(fy16Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy16MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }
             	
             	if ((daysEntered[i].compareTo(fy17Start) >= 0) && (daysEntered[i].compareTo(fy17Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy17MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }             	
             	
             	if ((daysEntered[i].compareTo(fy18Start) >= 0) && (daysEntered[i].compareTo(fy18Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy18MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }  
             	
             	if ((daysEntered[i].compareTo(fy19Start) >= 0) && (daysEntered[i].compareTo(fy19Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy19MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }    
	             	
             	if ((daysEntered[i].compareTo(fy20Start) >= 0) && (daysEntered[i].compareTo(fy20Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy20MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }    
             	
             	if ((daysEntered[i].compareTo(fy21Start) >= 0) && (daysEntered[i].compareTo(fy21Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy21MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }    
              	
             	if ((daysEntered[i].compareTo(fy22Start) >= 0) && (daysEntered[i].compareTo(fy22Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy22MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }     
             	
             	if ((daysEntered[i].compareTo(fy23Start) >= 0) && (daysEntered[i].compareTo(fy23Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy23MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }  
             	
        	}     
        } 
        
        // Series are added newest first, so fy23 is index 0 and fy05 is index 18. The
        // setSeriesPaint indices below depend on this order, so adding or reordering a year means
        // shifting every index.
        final TimeSeriesCollection datasetMIbeam = new TimeSeriesCollection(fy23MIBeam);
        datasetMIbeam.addSeries(fy22MIBeam);
        datasetMIbeam.addSeries(fy21MIBeam);
        datasetMIbeam.addSeries(fy20MIBeam);
        datasetMIbeam.addSeries(fy19MIBeam);
        datasetMIbeam.addSeries(fy18MIBeam);
        datasetMIbeam.addSeries(fy17MIBeam);
        datasetMIbeam.addSeries(fy16MIBeam);
        datasetMIbeam.addSeries(fy15MIBeam);
        datasetMIbeam.addSeries(fy14MIBeam);
        datasetMIbeam.addSeries(fy13MIBeam);
        datasetMIbeam.addSeries(fy12MIBeam);
        datasetMIbeam.addSeries(fy11MIBeam);
        datasetMIbeam.addSeries(fy10MIBeam);
        datasetMIbeam.addSeries(fy09MIBeam);
        datasetMIbeam.addSeries(fy08MIBeam);    
        datasetMIbeam.addSeries(fy07MIBeam);      
        datasetMIbeam.addSeries(fy06MIBeam); 
        datasetMIbeam.addSeries(fy05MIBeam); 
        
        final DateAxis axis0 = new DateAxis(" ");
        // The label assumes the 1e6 divisor used in the loop; change both together.
        final NumberAxis axis1 = new NumberAxis("Integrated Protons (1e18)");
        
        final XYPlot subplot = new XYPlot(datasetMIbeam, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 18 is fy05 and index 17 is fy06; these two take library colors rather than color
        // fields.
        subplot.getRenderer().setSeriesPaint(18, Color.darkGray);        
        subplot.getRenderer().setSeriesPaint(17, Color.magenta);        
        subplot.getRenderer().setSeriesPaint(16, fy07color);
        subplot.getRenderer().setSeriesPaint(15, fy08color);
        subplot.getRenderer().setSeriesPaint(14, fy09color);        
        subplot.getRenderer().setSeriesPaint(13, fy10color);
        subplot.getRenderer().setSeriesPaint(12, fy11color);
        subplot.getRenderer().setSeriesPaint(11, fy12color);
        subplot.getRenderer().setSeriesPaint(10, fy13color);
        subplot.getRenderer().setSeriesPaint(9, fy14color); 
        subplot.getRenderer().setSeriesPaint(8, fy15color);
        subplot.getRenderer().setSeriesPaint(7, fy16color);        
        subplot.getRenderer().setSeriesPaint(6, fy17color);
        subplot.getRenderer().setSeriesPaint(5, fy18color);
        subplot.getRenderer().setSeriesPaint(4, fy19color);        
        subplot.getRenderer().setSeriesPaint(3, fy20color);
        subplot.getRenderer().setSeriesPaint(2, fy21color); 
        subplot.getRenderer().setSeriesPaint(1, fy22color);
        subplot.getRenderer().setSeriesPaint(0, fy23color);        

        final JFreeChart chart = new JFreeChart("Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
			
		// The first failed write sets rc to -1 and ends the loop, so later names in FileNames are
		// not written. Every file gets the same 600x400 image.
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}


	/**
	 * Charts every day from 01/01/2001 up to the current time.
	 */
	public int createIntegratedEnergyAndPowerToNuMIChart(String[] FileNames)
	{ 
 	    SimpleDateFormat sdf1;
    	sdf1 = new SimpleDateFormat("MM/dd/yyyy");	    	
    	// If parsing fails, startDate stays at the current time. The range is then empty and the
    	// chart has no points.
    	Date startDate = new Date();
    	try{
    		startDate = sdf1.parse("01/01/2001");
    	} catch (Exception e) {
			e.printStackTrace();				
    	}
    	
    	// endDate is the current time, so entries dated later than this moment are left out.
    	return (createIntegratedEnergyAndPowerToNuMIChart (FileNames, startDate, new Date()));
    	
	}

	
	/**
	 * Plots accumulated energy on the left axis and daily average power on a second axis, using
	 * only days in the half-open range from startDate to endDate.
	 */
	public int createIntegratedEnergyAndPowerToNuMIChart (String[] FileNames, Date startDate, Date endDate) {
		    	
    	int rc = 0;
      	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");
      	
      	// FileNames must be non-empty here as well, or this line throws before any series is
      	// built.
      	System.out.println(FileNames[0] + " " + startDate + " " + endDate);
    	    	    
    	TimeSeries fy05MIenergy = new TimeSeries("Accumulated Energy", Second.class);
    	TimeSeries fy05MIpower = new TimeSeries("Average Power", Second.class);
    	  	    
    	// Unlike the fiscal-year chart, every day in range is summed, with no fiscal window check.
    	double integralMI = 0;
        
        for (int i=1; i < nDays; i++) {
        	if ((daysEntered[i].compareTo(startDate)>=0) && (daysEntered[i].compareTo(endDate) < 0))
        	{  
        		// accumulated energy in MW hrs
        		integralMI = integralMI + (protons[i]*0.00533333)/1000.0;
    	        try {
    	        	fy05MIenergy.add(new Second(daysEntered[i]), integralMI);
    	        	// daily average power in kW
    	        	fy05MIpower.add(new Second(daysEntered[i]), (protons[i]/86400.0*1.6e-7*120*0.001*1e9));
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
       	}    
        } 
        
        // Each series gets its own collection so that it can be tied to its own range axis.
        final TimeSeriesCollection datasetMIenergy = new TimeSeriesCollection(fy05MIenergy);
        final TimeSeriesCollection datasetMIpower = new TimeSeriesCollection(fy05MIpower);
             	             
        final DateAxis axis0 = new DateAxis(" ");
        final NumberAxis axis1 = new NumberAxis("Accumulated Energy (MW Hrs)");
        final NumberAxis axis2 = new NumberAxis("Daily Power (kW)");
        
        final XYPlot subplot = new XYPlot(datasetMIenergy, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
               
        // Dataset 1 needs its own renderer, because the renderer set above covers only dataset 0.
        final StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());        
        
        // power goes on a second range axis
        subplot.setRangeAxis(1, axis2);        
        subplot.setDataset(1, datasetMIpower);      
        subplot.setRenderer(1,renderer);        
        // Without this mapping, the power dataset would be scaled against the energy axis.
        subplot.mapDatasetToRangeAxis(1, 1);

		// The power axis is fixed at 0 to 800 kW, so any day above 800 kW falls outside the plot.
		axis2.setLowerBound(0.0);
		axis2.setUpperBound(800.0);
        final JFreeChart chart = new JFreeChart("Energy and Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
			
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}

	

	/**
	 * Charts integrated protons from NDOSStart onward and writes the same image to every name in
	 * FileNames. It applies no start or end date of its own beyond the fiscal windows.
	 */
	public int createIntegratedBeamToNuMINDOSChart (String[] FileNames) {
		    	
    	int rc = 0;
      	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");

    	TimeSeries fy05MIBeam = new TimeSeries("Fiscal Year 05", Second.class);    
    	TimeSeries fy06MIBeam = new TimeSeries("Fiscal Year 06", Second.class);
    	TimeSeries fy07MIBeam = new TimeSeries("Fiscal Year 07", Second.class);
    	TimeSeries fy08MIBeam = new TimeSeries("Fiscal Year 08", Second.class);
    	TimeSeries fy09MIBeam = new TimeSeries("Fiscal Year 09", Second.class);
    	TimeSeries fy10MIBeam = new TimeSeries("Fiscal Year 10", Second.class);
    	TimeSeries fy11MIBeam = new TimeSeries("Fiscal Year 11", Second.class);

    	double integralMI = 0;
        
        for (int i=1; i < nDays; i++) {
        	// Days before NDOSStart are skipped. NDOSStart must be set, since compareTo throws on
        	// null.
        	if (daysEntered[i].compareTo(NDOSStart) >= 0) {
            	if ((daysEntered[i].compareTo(fy05Start) >= 0) && (daysEntered[i].compareTo(fy05Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy05MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
            	if ((daysEntered[i].compareTo(fy06Start) >= 0) && (daysEntered[i].compareTo(fy06Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy06MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);    	    	        
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy07Start) >= 0) && (daysEntered[i].compareTo(fy07Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy07MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy08Start) >= 0) && (daysEntered[i].compareTo(fy08Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy08MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy09Start) >= 0) && (daysEntered[i].compareTo(fy09Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy09MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy10Start) >= 0) && (daysEntered[i].compareTo(fy10Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy10MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy11MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
        	} 
    }    
        
        // Only the fy11 series is charted. Earlier windows still add to integralMI, so the fy11
        // curve starts from the total since NDOSStart rather than from zero.
        final TimeSeriesCollection datasetMIbeam = new TimeSeriesCollection(fy11MIBeam);
        
        final DateAxis axis0 = new DateAxis(" ");
        final NumberAxis axis1 = new NumberAxis("Integrated Protons (1e18)");
        
        final XYPlot subplot = new XYPlot(datasetMIbeam, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Only index 0 holds a series in this dataset, so fy11color is the color that shows.
        subplot.getRenderer().setSeriesPaint(6, Color.darkGray);        
        subplot.getRenderer().setSeriesPaint(5, Color.magenta);        
        subplot.getRenderer().setSeriesPaint(4, fy07color);
        subplot.getRenderer().setSeriesPaint(3, fy08color);
        subplot.getRenderer().setSeriesPaint(2, fy09color);        
        subplot.getRenderer().setSeriesPaint(1, fy10color);
        subplot.getRenderer().setSeriesPaint(0, fy11color);        

        final JFreeChart chart = new JFreeChart("Integrated Beam to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
			
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				// As in the other charts, a failed write stops the loop and later file names are
				// not written.
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}

	
	/**
	 * Charts integrated charged-current event counts from NDOSStart onward, converting the
	 * integrated protons with a fixed factor for each beam mode.
	 */
	public int createIntegratedBeamToNeutrinosNDOSChart (String[] FileNames) {
		    	
    	int rc = 0;
      	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");
    	
    	TimeSeries fy11AntiNuBeam = new TimeSeries("AntiNeutrino Mode", Second.class);
    	TimeSeries fy11NuBeam = new TimeSeries("Neutrino Mode", Second.class);
 
    	double integral = 0;
    	// CC events per unit of integrated protons
    	double numuConversion = 2.34e-5;
    	// For example, an integral of 1e6 gives 23.4 neutrino-mode events and 17.5
    	// antineutrino-mode events.
    	double antinumuConversion = 1.7500000000000002e-5;
    	
        for (int i=1; i < nDays; i++) {
        	if (daysEntered[i].compareTo(NDOSStart) >= 0) {
    			
             	// Only days inside the fy11 window count, so the totals start at zero on the later
             	// of NDOSStart and fy11Start.
             	if ((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0))    		
        		{
        			integral = integral + protons[i];     			
    	        	try {
    	        		fy11NuBeam.add(new Second(daysEntered[i]), integral * numuConversion);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
	    	       	// A separate try block means a failed add on the neutrino series does not skip
	    	       	// the antineutrino point for the same day.
	    	       	try {
	    	       		fy11AntiNuBeam.add(new Second(daysEntered[i]), integral * antinumuConversion);
	    	    	    } catch (Exception e) {
	    	    	        e.printStackTrace();
	    	    	    } 
        		 }
        	} 
    }    
        
        final TimeSeriesCollection dataset1AntiNuBeam = new TimeSeriesCollection(fy11AntiNuBeam);
        final DateAxis axis0 = new DateAxis(" ");
        final NumberAxis axis1 = new NumberAxis("Integrated CC events");
        
        final XYPlot subplot = new XYPlot(dataset1AntiNuBeam, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        subplot.getRenderer().setSeriesPaint(6, Color.darkGray);        
        subplot.getRenderer().setSeriesPaint(5, Color.magenta);        
        subplot.getRenderer().setSeriesPaint(4, fy07color);
        subplot.getRenderer().setSeriesPaint(3, fy08color);
        subplot.getRenderer().setSeriesPaint(2, fy09color);        
        subplot.getRenderer().setSeriesPaint(1, fy10color);
        subplot.getRenderer().setSeriesPaint(0, fy11color);        

        final JFreeChart chart = new JFreeChart("Neutrinos to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
    
 
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				// A failed write sets rc to -1 and leaves the remaining file names unwritten.
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}

	
	//.........................................................................
		public int createIntegratedBeamToBNBNDOSChart(String[] outFileNames)
		{
			SimpleDateFormat p327Format = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yy");
			
			TimeSeries fy05 = new TimeSeries("Fiscal Year 05",Second.class);
			TimeSeries fy06 = new TimeSeries("Fiscal Year 06",Second.class);
			TimeSeries fy07 = new TimeSeries("Fiscal Year 07",Second.class);
			TimeSeries fy08 = new TimeSeries("Fiscal Year 08",Second.class);
			TimeSeries fy09 = new TimeSeries("Fiscal Year 09",Second.class);
			TimeSeries fy10 = new TimeSeries("Fiscal Year 10",Second.class);
			TimeSeries fy11 = new TimeSeries("Fiscal Year 11",Second.class);

			double currentIntegral=0;
			// Index 0 never adds to the integral. Scanning starts at 1.
			for (int n = 1 ; n < mBnDays ; n++) 
			{
				// Don't start until the NDOS period
				if (mBdaysEntered[n].compareTo(BNBNDOSStart) >= 0)
				{
					// Fiscal Year 05
					if( (mBdaysEntered[n].compareTo(fy05Start) >= 0) && (mBdaysEntered[n].compareTo(fy05Stop) < 0))
					{
						// The total is not reset between fiscal years, so each year's series
						// starts where the previous one ended. Windows must not overlap, or a day
						// would be counted twice.
						currentIntegral = currentIntegral + mBprotons[n];
						// A second date mapping to the same Second makes add throw. That point is
						// dropped, but its protons are already in the running total.
						try { fy05.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 06
					if( (mBdaysEntered[n].compareTo(fy06Start) >= 0) && (mBdaysEntered[n].compareTo(fy06Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy06.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 07
					if( (mBdaysEntered[n].compareTo(fy07Start) >= 0) && (mBdaysEntered[n].compareTo(fy07Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy07.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 08.
					if( (mBdaysEntered[n].compareTo(fy08Start) >= 0) && (mBdaysEntered[n].compareTo(fy08Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy08.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 09.
					if( (mBdaysEntered[n].compareTo(fy09Start) >= 0) && (mBdaysEntered[n].compareTo(fy09Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy09.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 10.
					if( (mBdaysEntered[n].compareTo(fy10Start) >= 0) && (mBdaysEntered[n].compareTo(fy10Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy10.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
					// Fiscal Year 11
					if( (mBdaysEntered[n].compareTo(fy11Start) >= 0) && (mBdaysEntered[n].compareTo(fy11Stop) < 0))
					{
						currentIntegral = currentIntegral + mBprotons[n];
						try { fy11.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
						catch (Exception e) { e.printStackTrace(); }
					}
					
				}
			}
	
			TimeSeriesCollection dataset = new TimeSeriesCollection(fy11);
			DateAxis timeAxis = new DateAxis(" ");
	
			NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");
	
			XYPlot plot = new XYPlot(dataset, timeAxis, valueAxis, null);
			plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
			
			// Series indices follow the order series were added to the dataset, starting at 0.
			plot.getRenderer().setSeriesPaint(6, Color.darkGray);
			plot.getRenderer().setSeriesPaint(5, Color.magenta);
			plot.getRenderer().setSeriesPaint(4, fy07color);
			plot.getRenderer().setSeriesPaint(3,fy08color);
			plot.getRenderer().setSeriesPaint(2,fy09color);
			plot.getRenderer().setSeriesPaint(1,fy10color);
			plot.getRenderer().setSeriesPaint(0,fy11color);

			JFreeChart chart = new JFreeChart("Integrated Beam to BNB NDOS",JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			
			try {
				
				for(int i=0;i<outFileNames.length;i++)
				{
					File outFile = new File(outFileNames[i]);
					// Every name gets the same 600x400 image.
					ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, 600, 400);					
				}
			}
			catch (Exception e) { e.printStackTrace(); return -1; }
			
			return 0;
		}

		
		//.........................................................................
			public int createIntegratedBeamToBNBMicroBooneChart(String[] outFileNames)
			{
				SimpleDateFormat p327Format = new SimpleDateFormat("MM/dd/yyyy");
				SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yy");
				
				TimeSeries fy15 = new TimeSeries("Fiscal Year 15",Second.class);
				TimeSeries fy16 = new TimeSeries("Fiscal Year 16",Second.class);
				TimeSeries fy17 = new TimeSeries("Fiscal Year 17",Second.class);
				TimeSeries fy18 = new TimeSeries("Fiscal Year 18",Second.class);
				TimeSeries fy19 = new TimeSeries("Fiscal Year 19",Second.class);
				TimeSeries fy20 = new TimeSeries("Fiscal Year 20",Second.class);
				TimeSeries fy21 = new TimeSeries("Fiscal Year 21",Second.class);
				TimeSeries fy22 = new TimeSeries("Fiscal Year 22",Second.class);
				TimeSeries fy23 = new TimeSeries("Fiscal Year 23",Second.class);
				TimeSeries delivery = new TimeSeries("Delivery Goal",Second.class);
				double currentIntegral=0;
				
				// Entry 0 is only a fallback here. Both endpoints are replaced once a qualifying
				// day is found.
				Second deliveryStart = new Second(mBdaysEntered[0]);
				Second deliveryStop = new Second(mBdaysEntered[0]);
				boolean needDeliveryStart=true;
				for (int n = 1 ; n < mBnDays ; n++) 
				{
					// Don't start until the MicroBoone period
					if (mBdaysEntered[n].compareTo(BNBMicroBooneStart) >= 0)
					{
						if(needDeliveryStart)
						{
							// The goal line starts at the first day on or after
							// BNBMicroBooneStart, even if that day falls in no fiscal window.
							deliveryStart = new Second(mBdaysEntered[n]);
							needDeliveryStart = false;
						}
						
						// Fiscal Year 15
						if( (mBdaysEntered[n].compareTo(fy15Start) >= 0) && (mBdaysEntered[n].compareTo(fy15Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							// The goal line ends at the last day that was counted in any window.
							deliveryStop = new Second(mBdaysEntered[n]);
							// Dividing by 1e6 rescales to the axis unit. A running sum of 660e6
							// plots as 660, which is level with the goal line.
							try { fy15.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 16
						if( (mBdaysEntered[n].compareTo(fy16Start) >= 0) && (mBdaysEntered[n].compareTo(fy16Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy16.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 17
						if( (mBdaysEntered[n].compareTo(fy17Start) >= 0) && (mBdaysEntered[n].compareTo(fy17Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy17.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 18.
						if( (mBdaysEntered[n].compareTo(fy18Start) >= 0) && (mBdaysEntered[n].compareTo(fy18Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy18.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 19.
						if( (mBdaysEntered[n].compareTo(fy19Start) >= 0) && (mBdaysEntered[n].compareTo(fy19Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy19.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 20.
						if( (mBdaysEntered[n].compareTo(fy20Start) >= 0) && (mBdaysEntered[n].compareTo(fy20Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy20.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 21
						if( (mBdaysEntered[n].compareTo(fy21Start) >= 0) && (mBdaysEntered[n].compareTo(fy21Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy21.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 22
						if( (mBdaysEntered[n].compareTo(fy22Start) >= 0) && (mBdaysEntered[n].compareTo(fy22Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy22.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
						
						// Fiscal Year 23
						if( (mBdaysEntered[n].compareTo(fy23Start) >= 0) && (mBdaysEntered[n].compareTo(fy23Stop) < 0))
						{
							currentIntegral = currentIntegral + mBprotons[n];
							deliveryStop = new Second(mBdaysEntered[n]);
							try { fy23.add(new Second(mBdaysEntered[n]),currentIntegral/1e6); }
							catch (Exception e) { e.printStackTrace(); }
						}
					}
				}
				
				// Delivery goal of 6.6e20 protons
				delivery.add(deliveryStart, 660.0);
				// Both endpoints must fall in different seconds. Adding the same Second twice
				// throws, and nothing here catches it.
				delivery.add(deliveryStop, 660.0);
		
				// The add order fixes the series indices: fy23 is 0 and fy15 is 8. Reordering
				// these calls changes which colour each year gets below.
				TimeSeriesCollection dataset = new TimeSeriesCollection(fy23);
				dataset.addSeries(fy22);
				dataset.addSeries(fy21);
				dataset.addSeries(fy20);
				dataset.addSeries(fy19);
				dataset.addSeries(fy18);
				dataset.addSeries(fy17);
				dataset.addSeries(fy16);
				dataset.addSeries(fy15);
				DateAxis timeAxis = new DateAxis(" ");
		
				NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");
		
				XYPlot plot = new XYPlot(dataset, timeAxis, valueAxis, null);
				plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
				
				plot.getRenderer().setSeriesPaint(8, fy15color);
				plot.getRenderer().setSeriesPaint(7, fy16color);
				plot.getRenderer().setSeriesPaint(6, fy17color);
				plot.getRenderer().setSeriesPaint(5, fy18color);
				plot.getRenderer().setSeriesPaint(4, fy19color);
				plot.getRenderer().setSeriesPaint(3,fy20color);
				plot.getRenderer().setSeriesPaint(2,fy21color);
				plot.getRenderer().setSeriesPaint(1,fy22color);
				plot.getRenderer().setSeriesPaint(0,fy23color);
	
				// Add a second dataset for the delivery goal.
				TimeSeriesCollection deliveryDataset = new TimeSeriesCollection(delivery);
				XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
				renderer2.setSeriesPaint(0, Color.red);
				// The goal has its own dataset index and renderer, so it is drawn as a line while
				// the years are drawn as shapes. Its series 0 is painted separately from the
				// primary dataset's series 0.
				plot.setDataset(1, deliveryDataset);
				plot.setRenderer(1, renderer2);
				
				JFreeChart chart = new JFreeChart("Integrated Beam to BNB MicroBoone",JFreeChart.DEFAULT_TITLE_FONT, plot, true);
				
				try {
					
					for(int i=0;i<outFileNames.length;i++)
					{
						File outFile = new File(outFileNames[i]);
						ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, 600, 400);					
					}
				}
				catch (Exception e) { e.printStackTrace(); return -1; }
				
				return 0;
			}


    //=============================================================
    // Create chart of NuMI protons/hour
    //=============================================================
    public int createDailyBeamToNuMIChart(String[] filename) {

        // Overlays every fiscal year on one axis of days since its own October 1, with the design
        // curves for row 18. Returns 0 when all files are written and -1 if any write fails. A bad
        // point is printed and skipped, never returned as an error.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        // Two-digit years in designDate are resolved by SimpleDateFormat relative to when this
        // formatter is created, not to any fiscal year.
        SimpleDateFormat shortDateFormatter = new SimpleDateFormat("MM/dd/yy");
        double days;

        //---------------------------------------------------------
        // Create XY series for each fiscal year
        //-----------------------------------------------------------
        XYSeries fyData = new XYSeries("Fiscal Year 05");
        XYSeries fy06Data = new XYSeries("Fiscal Year 06");
        XYSeries fy07Data = new XYSeries("Fiscal Year 07");
        XYSeries fy08Data = new XYSeries("Fiscal Year 08");
        XYSeries fy09Data = new XYSeries("Fiscal Year 09");
        XYSeries fy10Data = new XYSeries("Fiscal Year 10");
        XYSeries fy11Data = new XYSeries("Fiscal Year 11");
        XYSeries fy12Data = new XYSeries("Fiscal Year 12");
        XYSeries fy13Data = new XYSeries("Fiscal Year 13");
        XYSeries fy14Data = new XYSeries("Fiscal Year 14");
        XYSeries fy15Data = new XYSeries("Fiscal Year 15");
        XYSeries fy16Data = new XYSeries("Fiscal Year 16");
        XYSeries fy17Data = new XYSeries("Fiscal Year 17");
        XYSeries fy18Data = new XYSeries("Fiscal Year 18");
        XYSeries fy19Data = new XYSeries("Fiscal Year 19");
        XYSeries fy20Data = new XYSeries("Fiscal Year 20");
        XYSeries fy21Data = new XYSeries("Fiscal Year 21");
        XYSeries fy22Data = new XYSeries("Fiscal Year 22");
        XYSeries fy23Data = new XYSeries("Fiscal Year 23");

        // Design and Base (used by fixed target) data series
        XYSeries designData = new XYSeries("Design");
        XYSeries baseData = new XYSeries("Base");

        // Fill each fiscal year's series with days since its start
        // and the average protons/hour of that day
        //*************** Fiscal Year 05
        for(int i=1;i<nDays;i++){
            // The window is half-open: an entry dated exactly at fyNNStop belongs to the next
            // fiscal year, never to both. Every fiscal-year loop below applies the same rule.
            if(daysEntered[i].compareTo(fy05Start)>=0 &&
                daysEntered[i].compareTo(fy05Stop)<0){
                // 86400e3 is milliseconds per day, and the division is floating point, so an entry
                // 36 hours after the start gives days = 1.5. Local daylight-saving shifts can
                // leave a day boundary an hour off the whole number.
                days = (daysEntered[i].getTime() - fy05Start.getTime())/
                        (86400e3);
                try{
                    // The stored value is divided by 1000 and by 24. For example, protons[i] =
                    // 2400 plots as 2400/1000/24 = 0.1. Index 0 of daysEntered and protons is
                    // never read; entries run from 1 to nDays-1.
                    fyData.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 06
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy06Start)>=0 &&
                daysEntered[i].compareTo(fy06Stop)<0){
                days = (daysEntered[i].getTime() - fy06Start.getTime())/
                        (86400e3);
                try{
                    fy06Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 07
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy07Start)>=0 &&
                daysEntered[i].compareTo(fy07Stop)<0){
                days = (daysEntered[i].getTime() - fy07Start.getTime())/
                        (86400e3);
                try{
                    fy07Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 08
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy08Start)>=0 &&
                daysEntered[i].compareTo(fy08Stop)<0){
                days = (daysEntered[i].getTime() - fy08Start.getTime())/
                        (86400e3);
                try{
                    fy08Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 09
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy09Start)>=0 &&
                daysEntered[i].compareTo(fy09Stop)<0){
                days = (daysEntered[i].getTime() - fy09Start.getTime())/
                        (86400e3);
                try{
                    fy09Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 10
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy10Start)>=0 &&
                daysEntered[i].compareTo(fy10Stop)<0){
                days = (daysEntered[i].getTime() - fy10Start.getTime())/
                        (86400e3);
                try{
                    fy10Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 11
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy11Start)>=0 &&
                daysEntered[i].compareTo(fy11Stop)<0){
                days = (daysEntered[i].getTime() - fy11Start.getTime())/
                        (86400e3);
                try{
                    fy11Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 12
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy12Start)>=0 &&
                daysEntered[i].compareTo(fy12Stop)<0){
                days = (daysEntered[i].getTime() - fy12Start.getTime())/
                        (86400e3);
                try{
                    fy12Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 13
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy13Start)>=0 &&
                daysEntered[i].compareTo(fy13Stop)<0){
                days = (daysEntered[i].getTime() - fy13Start.getTime())/
                        (86400e3);
                try{
                    fy13Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }


        //*************** Fiscal Year 14
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy14Start)>=0 &&
                daysEntered[i].compareTo(fy14Stop)<0){
                days = (daysEntered[i].getTime() - fy14Start.getTime())/
                        (86400e3);
                try{
                    fy14Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 15
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy15Start)>=0 &&
                daysEntered[i].compareTo(fy15Stop)<0){
                days = (daysEntered[i].getTime() - fy15Start.getTime())/
                        (86400e3);
                try{
                    fy15Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 16
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy16Start)>=0 &&
                daysEntered[i].compareTo(fy16Stop)<0){
                days = (daysEntered[i].getTime() - fy16Start.getTime())/
                        (86400e3);
                try{
                    fy16Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 17
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy17Start)>=0 &&
                daysEntered[i].compareTo(fy17Stop)<0){
                days = (daysEntered[i].getTime() - fy17Start.getTime())/
                        (86400e3);
                try{
                    fy17Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 18
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy18Start)>=0 &&
                daysEntered[i].compareTo(fy18Stop)<0){
                days = (daysEntered[i].getTime() - fy18Start.getTime())/
                        (86400e3);
                try{
                    fy18Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 19
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy19Start)>=0 &&
                daysEntered[i].compareTo(fy19Stop)<0){
                days = (daysEntered[i].getTime() - fy19Start.getTime())/
                        (86400e3);
                try{
                    fy19Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 20
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy20Start)>=0 &&
                daysEntered[i].compareTo(fy20Stop)<0){
                days = (daysEntered[i].getTime() - fy20Start.getTime())/
                        (86400e3);
                try{
                    fy20Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 21
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy21Start)>=0 &&
                daysEntered[i].compareTo(fy21Stop)<0){
                days = (daysEntered[i].getTime() - fy21Start.getTime())/
                        (86400e3);
                try{
                    fy21Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 22
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy22Start)>=0 &&
                daysEntered[i].compareTo(fy22Stop)<0){
                days = (daysEntered[i].getTime() - fy22Start.getTime())/
                        (86400e3);
                try{
                    fy22Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 23
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy23Start)>=0 &&
                daysEntered[i].compareTo(fy23Stop)<0){
                days = (daysEntered[i].getTime() - fy23Start.getTime())/
                        (86400e3);
                try{
                    fy23Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }
        // Add the Design and Base (used by the fixed target) data to
        // their series, measured in days since the start of fiscal year 23
        int maxWeeks;
        // All week arrays are 53 columns wide, so taking the length from row 1 gives the same
        // count as row 18.
        maxWeeks = (int)baseIntWeekProt[1].length;
        Date dd, today, oneWeekInFuture;
        for(int i=0;i<maxWeeks;i++){
            // A design date that fails to parse, including a null entry, drops that week from both
            // Design and Base. The other weeks are still added.
            try{
                // Design dates
                dd = shortDateFormatter.parse(designDate[18][i]);
                today = new Date();
                oneWeekInFuture = new Date(today.getTime()+604800000L);
                // Design and Base come from row 18, the row whose window in
                // createFY05DailyBeamToNuMIChart is 10/01/2022 to 10/01/2023. They are placed on
                // the same day axis as FY23 by measuring from fy23Start.
                days = (dd.getTime() - fy23Start.getTime())/
                 (86400e3);
                // Design data
                designData.add(days, desProtPerHour[18][i]/1000.);
                baseData.add(days, baseProtPerHour[18][i]/1000.);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //-------------------------------------------------------
        // Add series to XYSeriesCollection
        //-------------------------------------------------------
        // Design Series
        XYSeriesCollection designXYDataset = new XYSeriesCollection(designData);
        designXYDataset.addSeries(baseData);
        // Fiscal Year Series, newest first
        XYSeriesCollection fiscalYearDataSet = new XYSeriesCollection(fy23Data);
        // Series are added newest first, so FY23 is series 0 and FY05 is series 18. The
        // setSeriesPaint indices below depend on this order.
        fiscalYearDataSet.addSeries(fy22Data);
        fiscalYearDataSet.addSeries(fy21Data);
        fiscalYearDataSet.addSeries(fy20Data);
        fiscalYearDataSet.addSeries(fy19Data);
        fiscalYearDataSet.addSeries(fy18Data);
        fiscalYearDataSet.addSeries(fy17Data);
        fiscalYearDataSet.addSeries(fy16Data);
        fiscalYearDataSet.addSeries(fy15Data);
        fiscalYearDataSet.addSeries(fy14Data);
        fiscalYearDataSet.addSeries(fy13Data);
        fiscalYearDataSet.addSeries(fy12Data);
        fiscalYearDataSet.addSeries(fy11Data);
        fiscalYearDataSet.addSeries(fy10Data);
        fiscalYearDataSet.addSeries(fy09Data);
        fiscalYearDataSet.addSeries(fy08Data);
        fiscalYearDataSet.addSeries(fy07Data);
        fiscalYearDataSet.addSeries(fy06Data);
        fiscalYearDataSet.addSeries(fyData);

        //--------------------------------------------------------------
        // Create domain and range axis and then plot
        //--------------------------------------------------------------
        NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
        NumberAxis rangeAxis =
                new NumberAxis("Average Protons per Hour (1e15)");
        XYPlot plot = new XYPlot(fiscalYearDataSet, domainAxis, rangeAxis,
            null);
        XYToolTipGenerator tipGenerator  = new StandardXYToolTipGenerator();
        // Dataset 0 is drawn as shapes only, one marker per day, with no connecting lines.
        plot.setRenderer(new StandardXYItemRenderer(
           StandardXYItemRenderer.SHAPES, tipGenerator));
        // Specify colors for plotting each fiscal year
    plot.getRenderer().setSeriesPaint(18, Color.darkGray);
    plot.getRenderer().setSeriesPaint(17, Color.magenta);
    plot.getRenderer().setSeriesPaint(16, fy07color);
    plot.getRenderer().setSeriesPaint(15, fy08color);
    plot.getRenderer().setSeriesPaint(14, fy09color);
    plot.getRenderer().setSeriesPaint(13, fy10color);
    plot.getRenderer().setSeriesPaint(12, fy11color);
    plot.getRenderer().setSeriesPaint(11, fy12color);
    plot.getRenderer().setSeriesPaint(10, fy13color);
    plot.getRenderer().setSeriesPaint(9, fy14color);
    plot.getRenderer().setSeriesPaint(8, fy15color);
    plot.getRenderer().setSeriesPaint(7, fy16color);
    plot.getRenderer().setSeriesPaint(6, fy17color);
    plot.getRenderer().setSeriesPaint(5, fy18color);
    plot.getRenderer().setSeriesPaint(4, fy19color);
    plot.getRenderer().setSeriesPaint(3, fy20color);
    plot.getRenderer().setSeriesPaint(2, fy21color);
    plot.getRenderer().setSeriesPaint(1, fy22color);
    // These indices follow the newest-first order of fiscalYearDataSet: index 0 is FY23 and index
    // 18 is FY05. Adding, removing or reordering a series shifts every index here.
    plot.getRenderer().setSeriesPaint(0, fy23color);

        XYItemRenderer renderer = new StandardXYItemRenderer(
            StandardXYItemRenderer.LINES, tipGenerator);
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        // Dataset 1 holds Design and Base on the same day axis as the fiscal years. It is drawn as
        // lines, with Design (series 0) in red and Base (series 1) in blue, following the
        // addSeries order.
        plot.setDataset(1, designXYDataset);
        plot.setRenderer(1, renderer);

        JFreeChart chart = new JFreeChart("Average Protons/Hour to NuMI",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        try {
            // Every file gets the same 600x400 PNG. The first write that throws stops the loop and
            // returns -1, and files already written stay on disk.
            for(int i=0;i<filename.length;i++) {
                File plotFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(
                        new FileOutputStream(plotFile), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return(-1);
        }
        return(0);
    }



    /**
     * Same chart without the power axis.
     */
    public int createFY05DailyBeamToNuMIChart(String [] filename, int year,
                int showFutureDesign) {
        return(createFY05DailyBeamToNuMIChart(filename, year,
                        showFutureDesign, false));
    }


    /**
     * Plots one fiscal year against calendar dates, selected by year (0 is FY05 through 18 for
     * FY23). Returns 0 after all files are written and -1 if a window date fails to parse or a
     * file write fails.
     */
    public int createFY05DailyBeamToNuMIChart(String [] filename, int year,
                                 int showFutureDesign, boolean showPower) {
        Date startDate=null, stopDate;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        // Two-digit design years are resolved relative to when this formatter is created, as in
        // createDailyBeamToNuMIChart.
        SimpleDateFormat shortDateFormatter = new SimpleDateFormat("MM/dd/yy");

        try{
            // Any year not matched below, including 0, keeps this FY05 window. Each window runs
            // from October 1 to the next October 1, parsed as local midnight.
            startDate = dateFormatter.parse("10/01/2004");
            stopDate = dateFormatter.parse("10/01/2005");
            if(year==1){
                startDate = dateFormatter.parse("10/01/2005");
                stopDate =  dateFormatter.parse("10/01/2006");
            }
            if(year==2){
                startDate = dateFormatter.parse("10/01/2006");
                stopDate =  dateFormatter.parse("10/01/2007");
            }
            if(year==3){
                startDate = dateFormatter.parse("10/01/2007");
                stopDate =  dateFormatter.parse("10/01/2008");
            }
            if(year==4){
                startDate = dateFormatter.parse("10/01/2008");
                stopDate =  dateFormatter.parse("10/01/2009");
            }
            if(year==5){
                startDate = dateFormatter.parse("10/01/2009");
                stopDate =  dateFormatter.parse("10/01/2010");
            }
            if(year==6){
                startDate = dateFormatter.parse("10/01/2010");
                stopDate =  dateFormatter.parse("10/01/2011");
            }
            if(year==7){
                startDate = dateFormatter.parse("10/01/2011");
                stopDate =  dateFormatter.parse("10/01/2012");
            }
            if(year==8){
                startDate = dateFormatter.parse("10/01/2012");
                stopDate =  dateFormatter.parse("10/01/2013");
            }
            if(year==9){
                startDate = dateFormatter.parse("10/01/2013");
                stopDate =  dateFormatter.parse("10/01/2014");
            }
            if(year==10){
                startDate = dateFormatter.parse("10/01/2014");
                stopDate =  dateFormatter.parse("10/01/2015");
            }
            if(year==11){
                startDate = dateFormatter.parse("10/01/2015");
                stopDate =  dateFormatter.parse("10/01/2016");
            }
            if(year==12){
                startDate = dateFormatter.parse("10/01/2016");
                stopDate =  dateFormatter.parse("10/01/2017");
            }
            if(year==13){
                startDate = dateFormatter.parse("10/01/2017");
                stopDate =  dateFormatter.parse("10/01/2018");
            }
            if(year==14){
                startDate = dateFormatter.parse("10/01/2018");
                stopDate =  dateFormatter.parse("10/01/2019");
            }
            if(year==15){
                startDate = dateFormatter.parse("10/01/2019");
                stopDate =  dateFormatter.parse("10/01/2020");
            }
            if(year==16){
                startDate = dateFormatter.parse("10/01/2020");
                stopDate =  dateFormatter.parse("10/01/2021");
            }
            if(year==17){
                startDate = dateFormatter.parse("10/01/2021");
                stopDate =  dateFormatter.parse("10/01/2022");
            }
            if(year==18){
                startDate = dateFormatter.parse("10/01/2022");
                stopDate =  dateFormatter.parse("10/01/2023");
            }
        }catch(Exception e){
            // A parse failure ends the method with -1 before anything is plotted.
            e.printStackTrace();
            return(-1);
        }

        // TimeSeries for the protons/hour to NuMI
        TimeSeries plotSeries = new TimeSeries("Protons/hour to NuMI",
                Second.class);
        double days = 0;

        //--------------------------------------------------------------
        // Add protons/hour to plot series.
        // This is basically the fixed target number divided by 24 hours.
        // This doesn't take any "ups" into account.
        //--------------------------------------------------------------
        for(int i=1;i<nDays;i++){
            // Same half-open window as the fiscal-year loops: startDate is included and stopDate
            // is excluded. Index 0 is skipped here as well.
            if(daysEntered[i].compareTo(startDate)>=0 &&
                daysEntered[i].compareTo(stopDate)<0){
                try{
                    // The point sits at the entry's own timestamp truncated to the second. Two
                    // entries in the same second make add throw; the later one is printed and
                    // dropped.
                    plotSeries.add(new Second(daysEntered[i]),
                            protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // year must be a valid row of the week arrays. Any other value throws here, outside every
        // try, before the chart is built.
        int maxWeeks = (int)baseIntWeekProt[year].length;

        //-------------------------------------------
        // Add design and base to plot series.
        //--------------------------------------------
        TimeSeries designData = new TimeSeries("Design", Second.class);
        TimeSeries baseData = new TimeSeries("Base", Second.class);
        Date dd, today, oneWeekInFuture;
        for(int i=0;i<maxWeeks;i++){
            try{
                // Design dates
                dd = shortDateFormatter.parse(designDate[year][i]);
                today = new Date();
                oneWeekInFuture = new Date(today.getTime()+604800000L);
                // With showFutureDesign other than 1, only design weeks dated less than 604800000
                // ms (7 days) from now are shown. A week 6 days ahead appears; one 8 days ahead
                // does not. Only the exact value 1 shows every week.
                if(dd.compareTo(oneWeekInFuture)<0 || showFutureDesign==1){
                // TimeSeries.add throws when a series already holds the same Second. Design and
                // Base share one try, so if the Design add throws for a week, that week's Base
                // point is skipped too.
                designData.add(new Second(dd), desProtPerHour[year][i]/1000.);
                baseData.add(new Second(dd), baseProtPerHour[year][i]/1000.);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //-------------------------------------------------------
        // Add series to TimeSeriesCollection
        //-------------------------------------------------------
        // Actual number of protons/hour to NuMI
        TimeSeriesCollection xyDataset = new TimeSeriesCollection(plotSeries);
        // Design and Base series:
        TimeSeriesCollection designXYDataset = new
                TimeSeriesCollection(designData);
        designXYDataset.addSeries(baseData);

        //--------------------------------------------------------------
        // Create domain and range axis and then plot
        //--------------------------------------------------------------
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis rangeAxis = new NumberAxis("Protons Per Hour (1e15)");
        XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);
        XYToolTipGenerator tipGenerator  = new StandardXYToolTipGenerator();
        plot.setRenderer(new StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES, tipGenerator));

        XYItemRenderer renderer = new StandardXYItemRenderer(
                StandardXYItemRenderer.LINES, tipGenerator);
        // Year 0, and any year with no case below, keeps darkGray. Each year gets the color it has
        // in the combined fiscal-year chart.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if(year==1) plot.getRenderer().setSeriesPaint(0, Color.magenta);
        if(year==2) plot.getRenderer().setSeriesPaint(0, fy07color);
        if(year==3) plot.getRenderer().setSeriesPaint(0, fy08color);
        if(year==4) plot.getRenderer().setSeriesPaint(0, fy09color);
        if(year==5) plot.getRenderer().setSeriesPaint(0, fy10color);
        if(year==6) plot.getRenderer().setSeriesPaint(0, fy11color);
        if(year==7) plot.getRenderer().setSeriesPaint(0, fy12color);
        if(year==8) plot.getRenderer().setSeriesPaint(0, fy13color);
        if(year==9) plot.getRenderer().setSeriesPaint(0, fy14color);
        if(year==10) plot.getRenderer().setSeriesPaint(0, fy15color);
        if(year==11) plot.getRenderer().setSeriesPaint(0, fy16color);
        if(year==12) plot.getRenderer().setSeriesPaint(0, fy17color);
        if(year==13) plot.getRenderer().setSeriesPaint(0, fy18color);
        if(year==14) plot.getRenderer().setSeriesPaint(0, fy19color);
        if(year==15) plot.getRenderer().setSeriesPaint(0, fy20color);
        if(year==16) plot.getRenderer().setSeriesPaint(0, fy21color);
        if(year==17) plot.getRenderer().setSeriesPaint(0, fy22color);
        if(year==18) plot.getRenderer().setSeriesPaint(0, fy23color);

        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        plot.setDataset(1, designXYDataset);
        // Dataset 1 is drawn as lines over the shapes of dataset 0. Series 0 (Design) is red and
        // series 1 (Base) is blue, following the addSeries order of designXYDataset.
        plot.setRenderer(1, renderer);

        //----------------------------------------------
        // Plot the power:
        //----------------------------------------------
        if(showPower){
            TimeSeries powerSeries = new TimeSeries("Power", Second.class);
            TimeSeriesCollection xyDataset2 = new TimeSeriesCollection(powerSeries);
            NumberAxis rangeAxis2 = new NumberAxis("Average Power to NuMI (kW)");
            rangeAxis2.setUpperBound(805.333);
            rangeAxis.setUpperBound(151.0);
            plot.setDataset(2, xyDataset2);
            plot.setRangeAxis(2, rangeAxis2);
        }

        JFreeChart chart = new JFreeChart("Average Protons/Hour to NuMI",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        try {
            // As in createDailyBeamToNuMIChart, the first failed write returns -1 and skips the
            // remaining file names. An empty array writes nothing and returns 0.
            for(int i=0;i<filename.length;i++) {
                File plotFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(
                        new FileOutputStream(plotFile), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return(-1);
        }
        return(0);
    }


    /**
     * Writes the daily pulse chart to every path in fname. It returns 0 on success and -1 if the
     * window dates cannot be parsed or any write fails. Files written before a failure stay on
     * disk. Failures at single points are only printed.
     */
    public int createFY05DailyPulsesToNuMIChart(String[] fname, int fy,
                                                int includeAll) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat formatterW = new SimpleDateFormat("MM/dd/yy");
        Date date1;
        Date date2;
        try {
            // fy 0, and any fy outside 1..18, keeps the 10/01/2004 window. Each fy n moves the
            // window to 10/01/(2004+n).
            date1 = sourceFormat.parse("10/01/2004");
            date2 = sourceFormat.parse("10/01/2005");
            

            if (fy == 1) {
                date1 = sourceFormat.parse("10/01/2005");
                date2 = sourceFormat.parse("10/01/2006");
            }

            if (fy == 2) {
                date1 = sourceFormat.parse("10/01/2006");
                date2 = sourceFormat.parse("10/01/2007");
            }

            if (fy == 3) {
                date1 = sourceFormat.parse("10/01/2007");
                date2 = sourceFormat.parse("10/01/2008");
            }

            if (fy == 4) {
                date1 = sourceFormat.parse("10/01/2008");
                date2 = sourceFormat.parse("10/01/2009");
            }

            if (fy == 5) {
                date1 = sourceFormat.parse("10/01/2009");
                date2 = sourceFormat.parse("10/01/2010");
            }

            if (fy == 6) {
                date1 = sourceFormat.parse("10/01/2010");
                date2 = sourceFormat.parse("10/01/2011");
            }

            if (fy == 7) {
                date1 = sourceFormat.parse("10/01/2011");
                date2 = sourceFormat.parse("10/01/2012");
            }

            if (fy == 8) {
                date1 = sourceFormat.parse("10/01/2012");
                date2 = sourceFormat.parse("10/01/2013");
            }

            if (fy == 9) {
                date1 = sourceFormat.parse("10/01/2013");
                date2 = sourceFormat.parse("10/01/2014");
            }

            if (fy == 10) {
                date1 = sourceFormat.parse("10/01/2014");
                date2 = sourceFormat.parse("10/01/2015");
            }

            if (fy == 11) {
                date1 = sourceFormat.parse("10/01/2015");
                date2 = sourceFormat.parse("10/01/2016");
            }

            if (fy == 12) {
                date1 = sourceFormat.parse("10/01/2016");
                date2 = sourceFormat.parse("10/01/2017");
            }

            if (fy == 13) {
                date1 = sourceFormat.parse("10/01/2017");
                date2 = sourceFormat.parse("10/01/2018");
            }

            if (fy == 14) {
                date1 = sourceFormat.parse("10/01/2018");
                date2 = sourceFormat.parse("10/01/2019");
            }
            if (fy == 15) {
                date1 = sourceFormat.parse("10/01/2019");
                date2 = sourceFormat.parse("10/01/2020");
            }
            
            if (fy == 16) {
                date1 = sourceFormat.parse("10/01/2020");
                date2 = sourceFormat.parse("10/01/2021");
            }
            
            if (fy == 17) {
                date1 = sourceFormat.parse("10/01/2021");
                date2 = sourceFormat.parse("10/01/2022");
            }
            
            if (fy == 18) {
                date1 = sourceFormat.parse("10/01/2022");
                date2 = sourceFormat.parse("10/01/2023");
            }
 
        } catch (Exception ee) {
            ee.printStackTrace();
            return -1;
        }

        TimeSeries pulsesS = new TimeSeries("Pulses to NuMI", Second.class);
        TimeSeries pulsesSb = new TimeSeries("Beam Pulses to NuMI",
                                             Second.class);

        double lastComplete = 0;
        // Index 0 is never plotted, because the loop starts at 1.
        for (int i = 1; i < nDays; i++) {

            // The window is half-open, so a day exactly on date2 belongs to the next year.
            if ((daysEntered[i].compareTo(date1) >= 0)
                && (daysEntered[i].compareTo(date2) < 0)) {
                // TimeSeries.add throws on a second value for the same Second. The catch prints
                // it, drops that day, and keeps the loop going.
                try {
                    pulsesS.add(new Second(daysEntered[i]), nPulses[i]);
                    pulsesSb.add(new Second(daysEntered[i]), nBeamPulses[i]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        // All rows are allocated with 53 slots, so this always walks 53 weeks, including unfilled
        // trailing ones.
        int nWeeks = baseIntWeekProt[fy].length;
        TimeSeries d1 = new TimeSeries("Design", Second.class);
        TimeSeries d2 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < nWeeks; i++) {

            try {
                Date dd = formatterW.parse(designDate[fy][i]);

                Date t1 = new Date();
                // t2 is one week ahead of now: 3600 * 24 * 7 * 1000 = 604,800,000 ms.
                Date t2 = new Date(t1.getTime() + 3600L * 24L * 7L * 1000L);
                double desPulses = 44434.285714285725;

                // ramp-up over the first weeks of the year
                if (i <= 5)
                    desPulses = 0;
                // Each ramp step is a quarter of the full rate. For example, 44434.2857 * 0.25 =
                // 11108.57, and 0.5 and 0.75 give the other two values.
                if (i == 6)
                    desPulses = 11108.571428571431;
                if (i == 7)
                    desPulses = 22217.142857142862;
                if (i == 8)
                    desPulses = 33325.71428571429;

                // Weeks up to a week from now are always drawn. Later weeks are drawn only when
                // includeAll is 1.
                if ((dd.compareTo(t2) < 0) || (includeAll == 1)) {
                    d1.add(new Second(dd), desPulses);
                    // The Base line is fixed at 70% of Design. For example, 0.70 * 44434.29 =
                    // 31104.0.
                    d2.add(new Second(dd), 0.70 * desPulses);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // add the data to the time series...
        TimeSeriesCollection dataset = new TimeSeriesCollection(pulsesS);
        dataset.addSeries(pulsesSb);
        TimeSeriesCollection designDataset = new TimeSeriesCollection(d1);
        designDataset.addSeries(d2);

        DateAxis domain = new DateAxis(" ");
        NumberAxis range = new NumberAxis("Beam Pulses");
        // The renderer passed here is null, so plot.getRenderer() can only be used after
        // setRenderer on line 222.
        XYPlot plot = new XYPlot(dataset, domain, range, null);
        // setup the renderer...
        XYItemRenderer renderer1 = new StandardXYItemRenderer(
            StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        // Index 0 (measured data) is drawn as points only. Index 1 (design and base) uses the
        // LINES renderer created next.
        plot.setRenderer(renderer1);
        XYItemRenderer renderer = new StandardXYItemRenderer(
            StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        // Only series 0 gets a per-year color. Series 1, beam pulses, keeps the renderer's default
        // paint.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);

        if (fy == 1)
            plot.getRenderer().setSeriesPaint(0, Color.magenta);

        if (fy == 2)
            plot.getRenderer().setSeriesPaint(0, fy07color);

        if (fy == 3)
            plot.getRenderer().setSeriesPaint(0, fy08color);

        if (fy == 4)
            plot.getRenderer().setSeriesPaint(0, fy09color);

        if (fy == 5)
            plot.getRenderer().setSeriesPaint(0, fy10color);

        if (fy == 6)
            plot.getRenderer().setSeriesPaint(0, fy11color);

        if (fy == 7)
            plot.getRenderer().setSeriesPaint(0, fy12color);

        if (fy == 8)
            plot.getRenderer().setSeriesPaint(0, fy13color);

        if (fy == 9)
            plot.getRenderer().setSeriesPaint(0, fy14color);

        if (fy == 10)
            plot.getRenderer().setSeriesPaint(0, fy15color);

        if (fy == 11)
            plot.getRenderer().setSeriesPaint(0, fy16color);

        if (fy == 12)
            plot.getRenderer().setSeriesPaint(0, fy17color);

        if (fy == 13)
            plot.getRenderer().setSeriesPaint(0, fy18color);

        if (fy == 14)
            plot.getRenderer().setSeriesPaint(0, fy19color);
        if (fy == 15)
            plot.getRenderer().setSeriesPaint(0, fy20color);
        
        if (fy == 16)
            plot.getRenderer().setSeriesPaint(0, fy21color);
        
        if (fy == 17)
            plot.getRenderer().setSeriesPaint(0, fy22color);
        
        if (fy == 18)
            plot.getRenderer().setSeriesPaint(0, fy23color);
        
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        // The design dataset must be attached at index 1 so it pairs with the LINES renderer at
        // the same index.
        plot.setDataset(1, designDataset);
        plot.setRenderer(1, renderer);
        JFreeChart jfc = new JFreeChart("Daily Pulses to NuMI",
                                        JFreeChart.DEFAULT_TITLE_FONT,
                                        plot,
                                        true);
        try {
            // The same chart is written to every name at 600x400.
            for (int j = 0; j < fname.length; j++) {
                File timeChartFile = new File(fname[j]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(
                                                   timeChartFile),
                                               jfc, 600, 400);
            }

        } catch (Exception io) {
            io.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Writes the average protons-per-pulse chart to every path in fname. Its window, week table,
     * return codes and output follow the daily chart.
     */
    public int createFY05AvePulsesToNuMIChart(String[] fname, int fy,
                                              int includeAll) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat formatterW = new SimpleDateFormat("MM/dd/yy");
        Date date1;
        Date date2;
        try {
            date1 = sourceFormat.parse("10/01/2004");
            date2 = sourceFormat.parse("10/01/2005");
            

            if (fy == 1) {
                date1 = sourceFormat.parse("10/01/2005");
                date2 = sourceFormat.parse("10/01/2006");
            }

            if (fy == 2) {
                date1 = sourceFormat.parse("10/01/2006");
                date2 = sourceFormat.parse("10/01/2007");
            }

            if (fy == 3) {
                date1 = sourceFormat.parse("10/01/2007");
                date2 = sourceFormat.parse("10/01/2008");
            }

            if (fy == 4) {
                date1 = sourceFormat.parse("10/01/2008");
                date2 = sourceFormat.parse("10/01/2009");
            }

            if (fy == 5) {
                date1 = sourceFormat.parse("10/01/2009");
                date2 = sourceFormat.parse("10/01/2010");
            }

            if (fy == 6) {
                date1 = sourceFormat.parse("10/01/2010");
                date2 = sourceFormat.parse("10/01/2011");
            }

            if (fy == 7) {
                date1 = sourceFormat.parse("10/01/2011");
                date2 = sourceFormat.parse("10/01/2012");
            }

            if (fy == 8) {
                date1 = sourceFormat.parse("10/01/2012");
                date2 = sourceFormat.parse("10/01/2013");
            }

            if (fy == 9) {
                date1 = sourceFormat.parse("10/01/2013");
                date2 = sourceFormat.parse("10/01/2014");
            }

            if (fy == 10) {
                date1 = sourceFormat.parse("10/01/2014");
                date2 = sourceFormat.parse("10/01/2015");
            }

            if (fy == 11) {
                date1 = sourceFormat.parse("10/01/2015");
                date2 = sourceFormat.parse("10/01/2016");
            }

            if (fy == 12) {
                date1 = sourceFormat.parse("10/01/2016");
                date2 = sourceFormat.parse("10/01/2017");
            }

            if (fy == 13) {
                date1 = sourceFormat.parse("10/01/2017");
                date2 = sourceFormat.parse("10/01/2018");
            }

            if (fy == 14) {
                date1 = sourceFormat.parse("10/01/2018");
                date2 = sourceFormat.parse("10/01/2019");
            }
            
            if (fy == 15) {
                date1 = sourceFormat.parse("10/01/2019");
                date2 = sourceFormat.parse("10/01/2020");
            }
            
            if (fy == 16) {
                date1 = sourceFormat.parse("10/01/2020");
                date2 = sourceFormat.parse("10/01/2021");
            }
            
            if (fy == 17) {
                date1 = sourceFormat.parse("10/01/2021");
                date2 = sourceFormat.parse("10/01/2022");
            }
            
            if (fy == 18) {
                date1 = sourceFormat.parse("10/01/2022");
                date2 = sourceFormat.parse("10/01/2023");
            }
 
        } catch (Exception ee) {
            ee.printStackTrace();
            return -1;
        }

        TimeSeries pulsesS = new TimeSeries("Pulses to NuMI", Second.class);
        TimeSeries pulsesSb = new TimeSeries("Beam Pulses to NuMI",
                                             Second.class);

        double lastComplete = 0;
        // Index 0 is skipped here as well.
        for (int i = 1; i < nDays; i++) {

            if ((daysEntered[i].compareTo(date1) >= 0)
                && (daysEntered[i].compareTo(date2) < 0)) {
                // Days with no beam pulses are left out rather than divided by zero.
                if (nBeamPulses[i] > 0) {
                    try {
                        // Protons per beam pulse. For example, 3.0e13 protons over 1000 beam
                        // pulses plots 3.0e10.
                        pulsesS.add(new Second(daysEntered[i]),
                                    (protons[i] / nBeamPulses[i]));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        int nWeeks = baseIntWeekProt[fy].length;
        TimeSeries d1 = new TimeSeries("Design", Second.class);
        TimeSeries d2 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < nWeeks; i++) {

            try {
                Date dd = formatterW.parse(designDate[fy][i]);

                Date t1 = new Date();
                Date t2 = new Date(t1.getTime() + 3600L * 24L * 7L * 1000L);
                // This uses the same full rate and quarter-step ramp as the daily chart.
                double desPulses = 44434.285714285725;

                // ramp-up over the first weeks of the year
                if (i <= 5)
                    desPulses = 0;
                if (i == 6)
                    desPulses = 11108.571428571431;
                if (i == 7)
                    desPulses = 22217.142857142862;
                if (i == 8)
                    desPulses = 33325.71428571429;

                // Under includeAll, weeks with a design rate of 0 (weeks 0 to 5) are kept out of
                // the future part.
                if ((dd.compareTo(t2) < 0)
                    || ((includeAll == 1) && (desPulses > 0))) {
                    // An hourly rate times 24 gives a daily total, which is then divided by the
                    // day's design pulses. For example, 1.0e12 * 24 / 44434.29 is about 5.4e8 per
                    // pulse.
                    d1.add(new Second(dd),
                           (desProtPerHour[fy][i] / desPulses) * 24.0);
                    d2.add(new Second(dd),
                           (baseProtPerHour[fy][i] / desPulses) * 24.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // add the data to the time series...
        TimeSeriesCollection dataset = new TimeSeriesCollection(pulsesS);

        // Only pulsesS is in the measured dataset. Series 0 is the average intensity.
        TimeSeriesCollection designDataset = new TimeSeriesCollection(d1);
        designDataset.addSeries(d2);

        DateAxis domain = new DateAxis(" ");
        NumberAxis range = new NumberAxis("Beam Pulses");
        XYPlot plot = new XYPlot(dataset, domain, range, null);
        // setup the renderer...
        XYItemRenderer renderer1 = new StandardXYItemRenderer(
            StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        // The plot was built with a null renderer, so this must come before any getRenderer()
        // call.
        plot.setRenderer(renderer1);
        XYItemRenderer renderer = new StandardXYItemRenderer(
            StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        // fy 0 and any fy without a case below keep dark gray.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);

        if (fy == 1)
            plot.getRenderer().setSeriesPaint(0, Color.magenta);


        if (fy == 2)
            plot.getRenderer().setSeriesPaint(0, fy07color);

        if (fy == 3)
            plot.getRenderer().setSeriesPaint(0, fy08color);

        if (fy == 4)
            plot.getRenderer().setSeriesPaint(0, fy09color);

        if (fy == 5)
            plot.getRenderer().setSeriesPaint(0, fy10color);

        if (fy == 6)
            plot.getRenderer().setSeriesPaint(0, fy11color);

        if (fy == 7)
            plot.getRenderer().setSeriesPaint(0, fy12color);

        if (fy == 8)
            plot.getRenderer().setSeriesPaint(0, fy13color);

        if (fy == 9)
            plot.getRenderer().setSeriesPaint(0, fy14color);

        if (fy == 10)
            plot.getRenderer().setSeriesPaint(0, fy15color);

        if (fy == 11)
            plot.getRenderer().setSeriesPaint(0, fy16color);

        if (fy == 12)
            plot.getRenderer().setSeriesPaint(0, fy17color);

        if (fy == 13)
            plot.getRenderer().setSeriesPaint(0, fy18color);

        if (fy == 14)
            plot.getRenderer().setSeriesPaint(0, fy19color);
        if (fy == 15)
            plot.getRenderer().setSeriesPaint(0, fy20color);
        
        if (fy == 16)
            plot.getRenderer().setSeriesPaint(0, fy21color);
        
        if (fy == 17)
            plot.getRenderer().setSeriesPaint(0, fy22color);
        
        if (fy == 18)
            plot.getRenderer().setSeriesPaint(0, fy23color);
        
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);

        JFreeChart jfc = new JFreeChart("Average Pulse Intensity to NuMI",
                                        JFreeChart.DEFAULT_TITLE_FONT,
                                        plot,
                                        true);
        try {
            // Each path gets an identical 600x400 PNG. The first failure stops the loop and
            // returns -1.
            for (int j = 0; j < fname.length; j++) {
                File timeChartFile = new File(fname[j]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(
                                                   timeChartFile),
                                               jfc, 600, 400);
            }

        } catch (Exception io) {
            io.printStackTrace();
            return -1;
        }
        return 0;
    }



    /**
     * Writes the same NuMI power chart to every path given. Returns 0 on success, or -1 if a date
     * fails to parse or any image write fails.
     */
    public int createDailyPowerToNuMIChart(String[] imageFilePaths, int yearInTenYearCycle) {
        int errorCode = 0;

        SimpleDateFormat dayHrsFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat weekFormat = new SimpleDateFormat("MM/dd/yy");
        Date axisBegDate;
        Date axisEndDate;

        try {
            // dates for actual data to be plotted depending on which FY
            // (yearInTenYearCycle 0 is FY05, 1 is FY06 ... 18 is FY23)
            axisBegDate = dayHrsFormat.parse("10/01/2004");
            axisEndDate = dayHrsFormat.parse("10/01/2005");
            if (yearInTenYearCycle == 1) {
                axisBegDate = dayHrsFormat.parse("10/01/2005");
                axisEndDate = dayHrsFormat.parse("10/01/2006");
            }
            if (yearInTenYearCycle == 2) {
                axisBegDate = dayHrsFormat.parse("10/01/2006");
                axisEndDate = dayHrsFormat.parse("10/01/2007");
            }
            if (yearInTenYearCycle == 3) {
                axisBegDate = dayHrsFormat.parse("10/01/2007");
                axisEndDate = dayHrsFormat.parse("10/01/2008");
            }
            if (yearInTenYearCycle == 4) {
                axisBegDate = dayHrsFormat.parse("10/01/2008");
                axisEndDate = dayHrsFormat.parse("10/01/2009");
            }
            if (yearInTenYearCycle == 5) {
                axisBegDate = dayHrsFormat.parse("10/01/2009");
                axisEndDate = dayHrsFormat.parse("10/01/2010");
            }
            if (yearInTenYearCycle == 6) {
                axisBegDate = dayHrsFormat.parse("10/01/2010");
                axisEndDate = dayHrsFormat.parse("10/01/2011");
            }
            if (yearInTenYearCycle == 7) {
                axisBegDate = dayHrsFormat.parse("10/01/2011");
                axisEndDate = dayHrsFormat.parse("10/01/2012");
            }
            if (yearInTenYearCycle == 8) {
                axisBegDate = dayHrsFormat.parse("10/01/2012");
                axisEndDate = dayHrsFormat.parse("10/01/2013");
            }
            if (yearInTenYearCycle == 9) {
                axisBegDate = dayHrsFormat.parse("10/01/2013");
                axisEndDate = dayHrsFormat.parse("10/01/2014");
            }
            if (yearInTenYearCycle == 10) {
                axisBegDate = dayHrsFormat.parse("10/01/2014");
                axisEndDate = dayHrsFormat.parse("10/01/2015");
            }
            if (yearInTenYearCycle == 11) {
                axisBegDate = dayHrsFormat.parse("10/01/2015");
                axisEndDate = dayHrsFormat.parse("10/01/2016");
            }
            if (yearInTenYearCycle == 12) {
                axisBegDate = dayHrsFormat.parse("10/01/2016");
                axisEndDate = dayHrsFormat.parse("10/01/2017");
            }
            if (yearInTenYearCycle == 13) {
                axisBegDate = dayHrsFormat.parse("10/01/2017");
                axisEndDate = dayHrsFormat.parse("10/01/2018");
            }
            if (yearInTenYearCycle == 14) {
                axisBegDate = dayHrsFormat.parse("10/01/2018");
                axisEndDate = dayHrsFormat.parse("10/01/2019");
            }
            if (yearInTenYearCycle == 15) {
                axisBegDate = dayHrsFormat.parse("10/01/2019");
                axisEndDate = dayHrsFormat.parse("10/01/2020");
            }
            if (yearInTenYearCycle == 16) {
                axisBegDate = dayHrsFormat.parse("10/01/2020");
                axisEndDate = dayHrsFormat.parse("10/01/2021");
            }
            if (yearInTenYearCycle == 17) {
                axisBegDate = dayHrsFormat.parse("10/01/2021");
                axisEndDate = dayHrsFormat.parse("10/01/2022");
            }
            if (yearInTenYearCycle == 18) {
                axisBegDate = dayHrsFormat.parse("10/01/2022");
                axisEndDate = dayHrsFormat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns before any file is written.
            errorCode = -1;
            return errorCode;
        }

        TimeSeries seriesDaily = new TimeSeries("Ave Power (kW) to NuMI", Second.class);
        double protonsToSyst = 0.0;
        // Index 0 is skipped.
        for (int in = 1; in < this.nDays; in++) {
            // The window is half open: the begin date is included and the end date is excluded.
            if (daysEntered[in].compareTo(axisBegDate) >= 0) {
                if (daysEntered[in].compareTo(axisEndDate) < 0) {
                    try {
                        // Converts a daily total to average kW. /86400 gives a rate per second,
                        // and the remaining factors multiply to 19.2. Example: 86400 for a day
                        // gives 1 per second, which plots as 19.2 kW.
                        seriesDaily.add(new Second(daysEntered[in]), (protons[in] / 86400.0) * 1.6e-7 * 120. * .001 *
                                1000000000.0);
                    } catch (Exception e) {
                        // TimeSeries.add throws on a second entry for the same Second, so a
                        // duplicate day is logged and dropped while the loop continues.
                        e.printStackTrace();
                    }
                }
            }
        }

        /* series for the base and design presets, plotted up to one week from now
        */
        int length = baseIntWeekProt[yearInTenYearCycle].length;
        TimeSeries seriesMI_design = new TimeSeries("Design", Second.class);
        TimeSeries seriesMI_base = new TimeSeries("Base", Second.class);
        for (int ilen = 0; ilen < length; ilen++) {
            Date plotPoint;
            try {
                // A null or malformed date string throws, and only that slot is skipped. The
                // two-digit year is resolved by SimpleDateFormat's default century window.
                plotPoint = weekFormat.parse(designDate[yearInTenYearCycle][ilen]);
                Date rightnow = new Date();
                // 7 * 86400000 = 604,800,000 still fits in an int. Past 24 days the int product
                // would overflow before widening, for example 25 days gives 2,160,000,000.
                Date week = new Date(rightnow.getTime() + 7 * 86400000);
                // Presets dated a week or more ahead of now are left out, so the lines stop short
                // of the future.
                if (plotPoint.compareTo(week) < 0) {
                    // Same factor as the daily data, but per hour. Example: 3600 per hour plots as
                    // 19.2 kW.
                    seriesMI_design.add(new Second(plotPoint), (desProtPerHour[yearInTenYearCycle][ilen] / 3600.0) * 1.6e-7 * 120. * .001 * 1000000000.0);
                    seriesMI_base.add(new Second(plotPoint), (baseProtPerHour[yearInTenYearCycle][ilen] / 3600.0) * 1.6e-7 * 120. * .001 * 1000000000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Now build the datasets and add the series objects from above.
        * The actual data is plotted on index 0, the design and base presets on index 1.
        */

        TimeSeriesCollection collectionActualData = new TimeSeriesCollection(seriesDaily);
        // Series order fixes the colors: design is series 0 (red) and base is series 1 (blue).
        TimeSeriesCollection collectionMainInjectorDesignBase = new TimeSeriesCollection(seriesMI_design);
        collectionMainInjectorDesignBase.addSeries(seriesMI_base);

        /* Setup the time axis.
        */
        String axisLabel = " ";
        DateAxis timeAxis = new DateAxis(axisLabel);

        /* We have gathered and organized all the data and generated axis.  Now we generate the chart using the data
        * and then generate the png graphics files.
        */
        NumberAxis rangeAxis1 = new NumberAxis("Average Power (kW)");
        // The renderer is left null here and set on the next line.
        XYPlot tempplot1 = new XYPlot(collectionActualData, timeAxis, rangeAxis1, null);

        tempplot1.setRenderer(new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // renderer for the design and base presets
        XYItemRenderer r2 = new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());
        // Dark gray stays for index 0 and any value not matched below; index 1 uses magenta.
        tempplot1.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (yearInTenYearCycle == 1) {
            tempplot1.getRenderer().setSeriesPaint(0, Color.magenta);
        }
        if (yearInTenYearCycle == 2) {
            tempplot1.getRenderer().setSeriesPaint(0, fy07color);
        }
        if (yearInTenYearCycle == 3) {
            tempplot1.getRenderer().setSeriesPaint(0, fy08color);
        }
        if (yearInTenYearCycle == 4) {
            tempplot1.getRenderer().setSeriesPaint(0, fy09color);
        }
        if (yearInTenYearCycle == 5) {
            tempplot1.getRenderer().setSeriesPaint(0, fy10color);
        }

        if (yearInTenYearCycle == 6) {
            tempplot1.getRenderer().setSeriesPaint(0, fy11color);
        }
        if (yearInTenYearCycle == 7) {
            tempplot1.getRenderer().setSeriesPaint(0, fy12color);
        }
        if (yearInTenYearCycle == 8) {
            tempplot1.getRenderer().setSeriesPaint(0, fy13color);
        }
        if (yearInTenYearCycle == 9) {
            tempplot1.getRenderer().setSeriesPaint(0, fy14color);
        }
        if (yearInTenYearCycle == 10) {
            tempplot1.getRenderer().setSeriesPaint(0, fy15color);
        }
        if (yearInTenYearCycle == 11) {
            tempplot1.getRenderer().setSeriesPaint(0, fy16color);
        }
        if (yearInTenYearCycle == 12) {
            tempplot1.getRenderer().setSeriesPaint(0, fy17color);
        }
        if (yearInTenYearCycle == 13) {
            tempplot1.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (yearInTenYearCycle == 14) {
            tempplot1.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (yearInTenYearCycle == 15) {
            tempplot1.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (yearInTenYearCycle == 16) {
            tempplot1.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (yearInTenYearCycle == 17) {
            tempplot1.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (yearInTenYearCycle == 18) {
            tempplot1.getRenderer().setSeriesPaint(0, fy23color);
        }
        r2.setSeriesPaint(0, Color.red);
        r2.setSeriesPaint(1, Color.blue);

        // Dataset 1 has no axis of its own, so the presets share the time axis and the kW axis of
        // the actual data.
        tempplot1.setDataset(1, collectionMainInjectorDesignBase);
        tempplot1.setRenderer(1, r2);

        // The final true turns on the legend, which lists the actual, design and base series.
        JFreeChart tempBigChart = new JFreeChart("Average Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, tempplot1, true);

        try {
            // A failure on one path stops the remaining paths, but files already written stay. An
            // empty array writes nothing and returns 0. A null array is caught here and returns
            // -1.
            for (int ii = 0; ii < imageFilePaths.length; ii++) {
                File imageFile = new File(imageFilePaths[ii]);
                // try-with-resources closes the stream even when the PNG write throws.
                try (FileOutputStream imageOut = new FileOutputStream(imageFile)) {
                    // Every copy is 600 by 400 pixels.
                    ChartUtilities.writeChartAsPNG(imageOut, tempBigChart, 600, 400);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
        }
        return errorCode;
    }



    /* set up the begin and end dates for the actual data to be plotted.  The design and base
     * presets are taken care of in the generation of the chart
     */
    public int createFY05DailyBeamToMBoonChart(String[] imageFilePaths, int yearInTenYearCycle) {
        // Same flow as the NuMI chart, with the mB arrays and protons per hour instead of power.
        // Returns 0, or -1 on a date-parse or write failure.
        int errorCode = 0;

        SimpleDateFormat dayHrsFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat weekFormat = new SimpleDateFormat("MM/dd/yy");
        Date axisBegDate;
        Date axisEndDate;
        try {
            // dates for actual data to be plotted depending on which FY
            // (yearInTenYearCycle 0 is FY05, 1 is FY06 ... 18 is FY23)
            axisBegDate = dayHrsFormat.parse("10/01/2004");
            // Any yearInTenYearCycle other than 1 to 18 keeps the FY05 window.
            axisEndDate = dayHrsFormat.parse("10/01/2005");

            if (yearInTenYearCycle == 1) {
                axisBegDate = dayHrsFormat.parse("10/01/2005");
                axisEndDate = dayHrsFormat.parse("10/01/2006");
            }
            if (yearInTenYearCycle == 2) {
                axisBegDate = dayHrsFormat.parse("10/01/2006");
                axisEndDate = dayHrsFormat.parse("10/01/2007");
            }
            if (yearInTenYearCycle == 3) {
                axisBegDate = dayHrsFormat.parse("10/01/2007");
                axisEndDate = dayHrsFormat.parse("10/01/2008");
            }
            if (yearInTenYearCycle == 4) {
                axisBegDate = dayHrsFormat.parse("10/01/2008");
                axisEndDate = dayHrsFormat.parse("10/01/2009");
            }
            if (yearInTenYearCycle == 5) {
                axisBegDate = dayHrsFormat.parse("10/01/2009");
                axisEndDate = dayHrsFormat.parse("10/01/2010");
            }
            if (yearInTenYearCycle == 6) {
                axisBegDate = dayHrsFormat.parse("10/01/2010");
                axisEndDate = dayHrsFormat.parse("10/01/2011");
            }
            if (yearInTenYearCycle == 7) {
                axisBegDate = dayHrsFormat.parse("10/01/2011");
                axisEndDate = dayHrsFormat.parse("10/01/2012");
            }
            if (yearInTenYearCycle == 8) {
                axisBegDate = dayHrsFormat.parse("10/01/2012");
                axisEndDate = dayHrsFormat.parse("10/01/2013");
            }
            if (yearInTenYearCycle == 9) {
                axisBegDate = dayHrsFormat.parse("10/01/2013");
                axisEndDate = dayHrsFormat.parse("10/01/2014");
            }
            if (yearInTenYearCycle == 10) {
                axisBegDate = dayHrsFormat.parse("10/01/2014");
                axisEndDate = dayHrsFormat.parse("10/01/2015");
            }
            if (yearInTenYearCycle == 11) {
                axisBegDate = dayHrsFormat.parse("10/01/2015");
                axisEndDate = dayHrsFormat.parse("10/01/2016");
            }
            if (yearInTenYearCycle == 12) {
                axisBegDate = dayHrsFormat.parse("10/01/2016");
                axisEndDate = dayHrsFormat.parse("10/01/2017");
            }
            if (yearInTenYearCycle == 13) {
                axisBegDate = dayHrsFormat.parse("10/01/2017");
                axisEndDate = dayHrsFormat.parse("10/01/2018");
            }
            if (yearInTenYearCycle == 14) {
                axisBegDate = dayHrsFormat.parse("10/01/2018");
                axisEndDate = dayHrsFormat.parse("10/01/2019");
            }
            if (yearInTenYearCycle == 15) {
                axisBegDate = dayHrsFormat.parse("10/01/2019");
                axisEndDate = dayHrsFormat.parse("10/01/2020");
            }
            if (yearInTenYearCycle == 16) {
                axisBegDate = dayHrsFormat.parse("10/01/2020");
                axisEndDate = dayHrsFormat.parse("10/01/2021");
            }
            if (yearInTenYearCycle == 17) {
                axisBegDate = dayHrsFormat.parse("10/01/2021");
                axisEndDate = dayHrsFormat.parse("10/01/2022");
            }
            if (yearInTenYearCycle == 18) {
                axisBegDate = dayHrsFormat.parse("10/01/2022");
                axisEndDate = dayHrsFormat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns before any file is written.
            errorCode = -1;
            return errorCode;
        }

        TimeSeries seriesDaily =
                new TimeSeries("Protons/hour to Booster Neutrino Beam", Second.class);
        double protonsToSyst = 0.0;
        // Index 0 is skipped and only indexes below mBnDays are read, within the half-open date
        // window.
        for (int in = 1; in < this.mBnDays; in++) {
            if (mBdaysEntered[in].compareTo(axisBegDate) >= 0) {
                if (mBdaysEntered[in].compareTo(axisEndDate) < 0) {
                    try {
                        seriesDaily.add(new Second(mBdaysEntered[in]),
                                (mBprotons[in] / 1000.0) / 24.0);
                    } catch (Exception e) {
                        // A duplicate Second makes add throw; that day is logged and dropped.
                        e.printStackTrace();
                    }
                }
            }
        }

		/* series for the base and design presets, plotted up to one week from now */
        int length = mBbaseIntWeekProt[yearInTenYearCycle].length;
        TimeSeries seriesMI_design = new TimeSeries("Design", Second.class);
        TimeSeries seriesMI_base = new TimeSeries("Base", Second.class);
        for (int ilen = 0; ilen < length; ilen++) {
            Date plotPoint;
            try {
                // A null or malformed string skips only that slot.
                plotPoint = weekFormat.parse(mBdesignDate[yearInTenYearCycle][ilen]);
                Date rightnow = new Date();
                // 604,800,000 ms still fits in an int.
                Date week = new Date(rightnow.getTime() + 7 * 86400000);
                if (plotPoint.compareTo(week) < 0) {
                    // Preset values are already per hour, so they are only divided by 1000 to
                    // match the daily series.
                    seriesMI_design.add(new Second(plotPoint), mBdesProtPerHour[yearInTenYearCycle][ilen] / 1000.0);
                    seriesMI_base.add(new Second(plotPoint), mBbaseProtPerHour[yearInTenYearCycle][ilen] / 1000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Now build the datasets and add the series objects from above.
        * The actual data is plotted on index 0, the design and base presets on index 1.
        */


        TimeSeriesCollection collectionActualData = new TimeSeriesCollection(seriesDaily);
        TimeSeriesCollection collectionMainInjectorDesignBase = new TimeSeriesCollection(seriesMI_design);
        collectionMainInjectorDesignBase.addSeries(seriesMI_base);

        /* Setup the time axis.
        */
        String axisLabel = " ";
        DateAxis timeAxis = new DateAxis(axisLabel);

        /* We have gathered and organized all the data and generated axis.  Now we generate the chart using the data
        * and then generate the png graphics files.
        */
        NumberAxis rangeAxis1 = new NumberAxis("Protons Per Hour (1e15)");
        XYPlot tempplot1 = new XYPlot(collectionActualData, timeAxis, rangeAxis1, null);

        tempplot1.setRenderer(new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer r2 = new org.jfree.chart.renderer.xy.StandardXYItemRenderer(org.jfree.chart.renderer.xy.StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        // Dark gray stays for index 0 and any unmatched value.
        tempplot1.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (yearInTenYearCycle == 1) {
            tempplot1.getRenderer().setSeriesPaint(0, Color.magenta);
        }
        if (yearInTenYearCycle == 2) {
            tempplot1.getRenderer().setSeriesPaint(0, fy07color);
        }
        if (yearInTenYearCycle == 3) {
            tempplot1.getRenderer().setSeriesPaint(0, fy08color);
        }
        if (yearInTenYearCycle == 4) {
            tempplot1.getRenderer().setSeriesPaint(0, fy09color);
        }
        if (yearInTenYearCycle == 5) {
            tempplot1.getRenderer().setSeriesPaint(0, fy10color);
        }

        if (yearInTenYearCycle == 6) {
            tempplot1.getRenderer().setSeriesPaint(0, fy11color);
        }
        if (yearInTenYearCycle == 7) {
            tempplot1.getRenderer().setSeriesPaint(0, fy12color);
        }
        if (yearInTenYearCycle == 8) {
            tempplot1.getRenderer().setSeriesPaint(0, fy13color);
        }
        if (yearInTenYearCycle == 9) {
            tempplot1.getRenderer().setSeriesPaint(0, fy14color);
        }
        if (yearInTenYearCycle == 10) {
            tempplot1.getRenderer().setSeriesPaint(0, fy15color);
        }
        if (yearInTenYearCycle == 11) {
            tempplot1.getRenderer().setSeriesPaint(0, fy16color);
        }
        if (yearInTenYearCycle == 12) {
            tempplot1.getRenderer().setSeriesPaint(0, fy17color);
        }
        if (yearInTenYearCycle == 13) {
            tempplot1.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (yearInTenYearCycle == 14) {
            tempplot1.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (yearInTenYearCycle == 15) {
            tempplot1.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (yearInTenYearCycle == 16) {
            tempplot1.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (yearInTenYearCycle == 17) {
            tempplot1.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (yearInTenYearCycle == 18) {
            tempplot1.getRenderer().setSeriesPaint(0, fy23color);
        }


        r2.setSeriesPaint(0, Color.red);
        r2.setSeriesPaint(1, Color.blue);
        // The presets share the protons-per-hour axis of the actual data.
        tempplot1.setDataset(1, collectionMainInjectorDesignBase);
        tempplot1.setRenderer(1, r2);
        JFreeChart tempBigChart = new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
                JFreeChart.DEFAULT_TITLE_FONT, tempplot1, true);

        try {
            // One failing path stops the rest and returns -1; files already written remain.
            for (int ii = 0; ii < imageFilePaths.length; ii++) {
                File imageFile = new File(imageFilePaths[ii]);
                try (FileOutputStream imageOut = new FileOutputStream(imageFile)) {
                    ChartUtilities.writeChartAsPNG(imageOut, tempBigChart, 600, 400);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
        }
        return errorCode;
    }

  
  
  /**
   * Writes a cumulative-protons chart for one fiscal year, with weekly design and base curves, to
   * every path in fullPathNames. Returns 0 on success, or -1 if the dates cannot be parsed or a
   * file cannot be written. Bad individual points are only printed and skipped.
   */
  public int createFY05IntegratedBeamToMBoonChart(String[] fullPathNames, int fiscalYearNumber, int showAll9999) {
    SimpleDateFormat iSDF1 = new SimpleDateFormat("MM/dd/yyyy");   //useful for starting the fiscal year
    SimpleDateFormat iSDF  = new SimpleDateFormat("MM/dd/yy");     //date format of the design dates
    Date startDate;     
    Date endDate;     
       
    try {
      // get first and last date based on the fiscal year selected
      startDate = iSDF1.parse("10/01/2004");      
      endDate   = iSDF1.parse("10/01/2005");

      // Number n selects fiscal year 2005+n, e.g. 1 gives 10/01/2005 to 10/01/2006. Zero, and any
      // value outside 1..18, keep the FY05 range. The series name, colour and title ladders below
      // use the same mapping and must be extended together.
      if (fiscalYearNumber == 1) { startDate = iSDF1.parse("10/01/2005");
                                   endDate = iSDF1.parse("10/01/2006"); }
      if (fiscalYearNumber == 2) { startDate = iSDF1.parse("10/01/2006");
                                   endDate = iSDF1.parse("10/01/2007"); }  
      if (fiscalYearNumber == 3) { startDate = iSDF1.parse("10/01/2007");
                                   endDate = iSDF1.parse("10/01/2008"); }
      if (fiscalYearNumber == 4) { startDate = iSDF1.parse("10/01/2008");
                                   endDate = iSDF1.parse("10/01/2009"); }
      if (fiscalYearNumber == 5) { startDate = iSDF1.parse("10/01/2009");
                                   endDate = iSDF1.parse("10/01/2010"); } 
      if (fiscalYearNumber == 6) { startDate = iSDF1.parse("10/01/2010");
                                   endDate = iSDF1.parse("10/01/2011"); }
      if (fiscalYearNumber == 7) { startDate = iSDF1.parse("10/01/2011");
                                   endDate = iSDF1.parse("10/01/2012"); }
      if (fiscalYearNumber == 8) { startDate = iSDF1.parse("10/01/2012");
                                   endDate = iSDF1.parse("10/01/2013"); }
      if (fiscalYearNumber == 9) { startDate = iSDF1.parse("10/01/2013");
                                   endDate = iSDF1.parse("10/01/2014"); }
      if (fiscalYearNumber == 10) { startDate = iSDF1.parse("10/01/2014");
                                    endDate = iSDF1.parse("10/01/2015"); }
      if (fiscalYearNumber == 11) { startDate = iSDF1.parse("10/01/2015");
                                    endDate = iSDF1.parse("10/01/2016"); }
      if (fiscalYearNumber == 12) { startDate = iSDF1.parse("10/01/2016");
                                    endDate = iSDF1.parse("10/01/2017"); }
      if (fiscalYearNumber == 13) { startDate = iSDF1.parse("10/01/2017");
                                    endDate = iSDF1.parse("10/01/2018"); }
      if (fiscalYearNumber == 14) { startDate = iSDF1.parse("10/01/2018");
                                    endDate = iSDF1.parse("10/01/2019"); }
      if (fiscalYearNumber == 15) { startDate = iSDF1.parse("10/01/2019");
                                    endDate = iSDF1.parse("10/01/2020"); }
      if (fiscalYearNumber == 16) { startDate = iSDF1.parse("10/01/2020");
                                    endDate = iSDF1.parse("10/01/2021"); }
      if (fiscalYearNumber == 17) { startDate = iSDF1.parse("10/01/2021");
                                    endDate = iSDF1.parse("10/01/2022"); }
      if (fiscalYearNumber == 18) { startDate = iSDF1.parse("10/01/2022");
                                    endDate = iSDF1.parse("10/01/2023"); }
    } catch (Exception ex) {
      ex.printStackTrace(); 
      return -1;
    }  // get dates
    
    TimeSeries timeSeries;
    // Default name for fiscal year number 0; the lines below replace it for 1..18.
    timeSeries = new TimeSeries("Fiscal Year 05 Integrated Beam to Booster Neutrino Beam", Second.class);
    if (fiscalYearNumber == 1) { timeSeries = new TimeSeries("Fiscal Year 06 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 2) { timeSeries = new TimeSeries("Fiscal Year 07 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 3) { timeSeries = new TimeSeries("Fiscal Year 08 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 4) { timeSeries = new TimeSeries("Fiscal Year 09 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 5) { timeSeries = new TimeSeries("Fiscal Year 10 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 6) { timeSeries = new TimeSeries("Fiscal Year 11 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 7) { timeSeries = new TimeSeries("Fiscal Year 12 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 8) { timeSeries = new TimeSeries("Fiscal Year 13 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 9) { timeSeries = new TimeSeries("Fiscal Year 14 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 10) {timeSeries = new TimeSeries("Fiscal Year 15 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 11) {timeSeries = new TimeSeries("Fiscal Year 16 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 12) {timeSeries = new TimeSeries("Fiscal Year 17 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 13) {timeSeries = new TimeSeries("Fiscal Year 18 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 14) {timeSeries = new TimeSeries("Fiscal Year 19 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 15) {timeSeries = new TimeSeries("Fiscal Year 20 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 16) {timeSeries = new TimeSeries("Fiscal Year 21 Integrated Beam to Booster Neutrino Beam", Second.class); }      
    if (fiscalYearNumber == 17) {timeSeries = new TimeSeries("Fiscal Year 22 Integrated Beam to Booster Neutrino Beam", Second.class); }      
    if (fiscalYearNumber == 18) {timeSeries = new TimeSeries("Fiscal Year 23 Integrated Beam to Booster Neutrino Beam", Second.class); }      
    double integrated_beam=0.0;
    // Index 0 is never read; only entries 1..mBnDays-1 count. Each of those must be a non-null
    // Date, because the comparison is outside the try.
    for (int i=1; i<mBnDays; i++) {
      // Start is inclusive and end exclusive, so a point stamped exactly 10/01 at midnight falls
      // in the new fiscal year.
      if (mBdaysEntered[i].compareTo(startDate) >= 0 && (mBdaysEntered[i].compareTo(endDate) < 0)) {   
        integrated_beam = integrated_beam + mBprotons[i];
        // TimeSeries.add rejects a second point in the same second, and the catch drops it. Its
        // protons are still in integrated_beam, so later points include them.
        try {  timeSeries.add(new Second(mBdaysEntered[i]), integrated_beam/1000000.);   }
        catch (Exception ex) { ex.printStackTrace(); } 
      }
    }
    // fiscalYearNumber indexes the design tables here, outside any try. It must lie in
    // 0..nYearsInArrays-1, or the method throws instead of returning -1. Every row has 53 slots,
    // so the loop below always visits 53 weeks.
    int weeksInRun = mBbaseIntWeekProt[fiscalYearNumber].length;

    TimeSeries designSeries = new TimeSeries("Design", Second.class); 
    TimeSeries baselineSeries = new TimeSeries("Base", Second.class); 
        
    // design and base points up to one week ahead, or all of them when requested
    for (int i=0; i<weeksInRun; i++) {
      try {
        // Unfilled slots are null, so parse throws. The catch prints it and skips that week, which
        // means a short row just plots fewer points. "MM/dd/yy" places two-digit years relative to
        // the current date, as SimpleDateFormat does.
        Date tempDate=iSDF.parse(mBdesignDate[fiscalYearNumber][i]);  
        Date now = new Date();
        Date nowPlusOneWeek = new Date(now.getTime()+604800000); // 1000*60*60*24*7
        // A week is drawn only if it is dated before one week from now, unless showAll9999 is
        // exactly 1. Future design points therefore appear as the year advances. The cutoff is
        // recomputed for every week.
        if ((tempDate.compareTo(nowPlusOneWeek) < 0) || (showAll9999 == 1)) {     
          // Dividing by 1e6 under an axis labelled 1e18 reads the stored values as units of 1e12.
          // For example, a running total of 3,400,000 plots as 3.4.
          designSeries.add(new Second(tempDate), mBdesIntWeekProt[fiscalYearNumber][i]/1000000.);     
          baselineSeries.add(new Second(tempDate), mBbaseIntWeekProt[fiscalYearNumber][i]/1000000.);     
        }
      } catch (Exception e) { e.printStackTrace(); }
    }

    TimeSeriesCollection dataCollection = new TimeSeriesCollection(timeSeries);
        
    //This [Design/Base] collection goes at the bottom, data goes on top
    TimeSeriesCollection dbCollection = new TimeSeriesCollection(designSeries);
    // Base must be added after design so it gets index 1 and the blue paint.
    dbCollection.addSeries(baselineSeries);
        
    //Integrated beam 
    DateAxis domainAxis = new DateAxis(" ");
    NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");

    XYPlot plot = new XYPlot(dataCollection, domainAxis, rangeAxis, null);
    // Dataset 0 holds the measured data and is drawn as shapes with tooltips. The design and base
    // lines go into dataset 1 with their own renderer.
    plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()) );
               
    plot.getRenderer().setSeriesPaint(0,Color.darkGray); 
    if (fiscalYearNumber == 1) { plot.getRenderer().setSeriesPaint(0,Color.magenta); }        //fy06 
    // Number n uses the colour of fiscal year n+5, e.g. 2 uses fy07color.
    if (fiscalYearNumber == 2) { plot.getRenderer().setSeriesPaint(0, fy07color); } 
    if (fiscalYearNumber == 3) { plot.getRenderer().setSeriesPaint(0, fy08color); } 
    if (fiscalYearNumber == 4) { plot.getRenderer().setSeriesPaint(0, fy09color); } 
    if (fiscalYearNumber == 5) { plot.getRenderer().setSeriesPaint(0, fy10color); } 
    if (fiscalYearNumber == 6) { plot.getRenderer().setSeriesPaint(0, fy11color); } 
    if (fiscalYearNumber == 7) { plot.getRenderer().setSeriesPaint(0, fy12color); } 
    if (fiscalYearNumber == 8) { plot.getRenderer().setSeriesPaint(0, fy13color); } 
    if (fiscalYearNumber == 9) { plot.getRenderer().setSeriesPaint(0, fy14color); }  
    if (fiscalYearNumber == 10) {plot.getRenderer().setSeriesPaint(0, fy15color); } 
    if (fiscalYearNumber == 11) {plot.getRenderer().setSeriesPaint(0, fy16color); } 
    if (fiscalYearNumber == 12) {plot.getRenderer().setSeriesPaint(0, fy17color); } 
    if (fiscalYearNumber == 13) {plot.getRenderer().setSeriesPaint(0, fy18color); } 
    if (fiscalYearNumber == 14) {plot.getRenderer().setSeriesPaint(0, fy19color); } 
    if (fiscalYearNumber == 15) {plot.getRenderer().setSeriesPaint(0, fy20color); } 
    if (fiscalYearNumber == 16) {plot.getRenderer().setSeriesPaint(0, fy21color); } 
    if (fiscalYearNumber == 17) {plot.getRenderer().setSeriesPaint(0, fy22color); } 
    if (fiscalYearNumber == 18) {plot.getRenderer().setSeriesPaint(0, fy23color); } 
    
    XYItemRenderer dbRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    // Paint indexes follow insertion order in dbCollection: design was added first (red) and base
    // second (blue).
    dbRenderer.setSeriesPaint(0, Color.red);   
    dbRenderer.setSeriesPaint(1, Color.blue);   
            
    plot.setDataset(1, dbCollection);
    plot.setRenderer(1, dbRenderer);
       
    // Default title for number 0. Each branch below builds a new chart on the same plot.
    JFreeChart chart = new JFreeChart("FY05 Integrated Beam to Booster Neutrino Beam",
                                          JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    if (fiscalYearNumber == 1) { chart = new JFreeChart("FY06 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 2) { chart = new JFreeChart("FY07 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 3) { chart = new JFreeChart("FY08 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 4) { chart = new JFreeChart("FY09 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 5) { chart = new JFreeChart("FY10 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 6) { chart = new JFreeChart("FY11 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 7) { chart = new JFreeChart("FY12 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 8) { chart = new JFreeChart("FY13 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 9) { chart = new JFreeChart("FY14 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 10) {chart = new JFreeChart("FY15 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 11) {chart = new JFreeChart("FY16 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 12) {chart = new JFreeChart("FY17 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 13) {chart = new JFreeChart("FY18 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 14) {chart = new JFreeChart("FY19 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 15) {chart = new JFreeChart("FY20 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 16) {chart = new JFreeChart("FY21 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 17) {chart = new JFreeChart("FY22 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 18) {chart = new JFreeChart("FY23 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
 
    try {
      // Every path receives the same 600x400 PNG. A failure stops at that path and returns -1,
      // leaving earlier files written and later ones untouched.
      for (int i=0; i<fullPathNames.length; i++){
        File imageFile = new File(fullPathNames[i]);     
        ChartUtilities.writeChartAsPNG(new FileOutputStream(imageFile), 
                                         chart, 600, 400);
      }
    }
    catch (Exception e) { e.printStackTrace(); return -1; }
 
    return 0;
  }

 //create FY05IntegralBeamToMBoon jfreechart
   
  /**
   * Writes an average-protons-per-hour chart for one fiscal year, with weekly design and base
   * curves, to every path. Returns 0 on success, or -1 on a date parse or write failure. Bad
   * points are printed and skipped.
   */
  public int createFY05DailyBeamToPbarChart(String[] fullPathNames, int fiscalYearNumber) {
    SimpleDateFormat iSDF1 = new SimpleDateFormat("MM/dd/yyyy");   //useful for starting the fiscal year
    SimpleDateFormat iSDF  = new SimpleDateFormat("MM/dd/yy");     //date format of the design dates
    Date startDate;     
    Date endDate;     
       
    try {
      // get first and last date based on the fiscal year selected
      startDate = iSDF1.parse("10/01/2004");      
      endDate   = iSDF1.parse("10/01/2005");

      // Only 1..9 move the window here; 0 and any other number keep the FY05 range. The design
      // tables are still indexed by the raw number.
      if (fiscalYearNumber == 1) { startDate = iSDF1.parse("10/01/2005");
                                   endDate = iSDF1.parse("10/01/2006"); }
      if (fiscalYearNumber == 2) { startDate = iSDF1.parse("10/01/2006");
                                   endDate = iSDF1.parse("10/01/2007"); }  
      if (fiscalYearNumber == 3) { startDate = iSDF1.parse("10/01/2007");
                                   endDate = iSDF1.parse("10/01/2008"); }
      if (fiscalYearNumber == 4) { startDate = iSDF1.parse("10/01/2008");
                                   endDate = iSDF1.parse("10/01/2009"); }
      if (fiscalYearNumber == 5) { startDate = iSDF1.parse("10/01/2009");
                                   endDate = iSDF1.parse("10/01/2010"); } 
      if (fiscalYearNumber == 6) { startDate = iSDF1.parse("10/01/2010");
                                   endDate = iSDF1.parse("10/01/2011"); }
      if (fiscalYearNumber == 7) { startDate = iSDF1.parse("10/01/2011");
                                   endDate = iSDF1.parse("10/01/2012"); }
      if (fiscalYearNumber == 8) { startDate = iSDF1.parse("10/01/2012");
                                   endDate = iSDF1.parse("10/01/2013"); }
      if (fiscalYearNumber == 9) { startDate = iSDF1.parse("10/01/2013");
                                   endDate = iSDF1.parse("10/01/2014"); }
    } catch (Exception ex) { ex.printStackTrace(); return -1; }  // get dates
    
    TimeSeries timeSeries = new TimeSeries("Protons/hour to Pbar", Second.class);
    double integrated_beam=0.0;
    // Only entries 1..sDays-1 are read, and each must be a non-null Date because the comparison is
    // outside the try.
    for (int i=1; i<sDays; i++) {
      if (sdaysEntered[i].compareTo(startDate) >= 0 && (sdaysEntered[i].compareTo(endDate) < 0)) {   
        // Divides a daily value by 1000 for the 1e15 axis and by 24 for a per-hour average, so
        // 48,000 plots as 2.0. No running sum is kept in this chart.
        try {  timeSeries.add(new Second(sdaysEntered[i]), sprotons[i]/1000./24.);   }
        catch (Exception ex) { ex.printStackTrace(); } 
      }
    }
    // Same precondition as the booster chart: fiscalYearNumber must be a valid row of the design
    // tables.
    int weeksInRun = sbaseIntWeekProt[fiscalYearNumber].length;

    TimeSeries designSeries = new TimeSeries("Design", Second.class); 
    TimeSeries baselineSeries = new TimeSeries("Base", Second.class); 
        
    // design and base points up to one week ahead
    for (int i=0; i<weeksInRun; i++) {
      try {
        Date tempDate=iSDF.parse(sdesignDate[fiscalYearNumber][i]);     
        Date now = new Date();
        Date nowPlusOneWeek = new Date(now.getTime()+604800000); 
        // There is no show-all switch here, so weeks more than a week ahead are always hidden.
        if (tempDate.compareTo(nowPlusOneWeek) < 0) {                  
          // Design and base values are already per hour, so only the factor of 1000 applies.
          designSeries.add(new Second(tempDate), sdesProtPerHour[fiscalYearNumber][i]/1000.);     
          baselineSeries.add(new Second(tempDate), sbaseProtPerHour[fiscalYearNumber][i]/1000.);     
        }
      } catch (Exception e) { e.printStackTrace(); }
    }

    TimeSeriesCollection dataCollection = new TimeSeriesCollection(timeSeries);
        
    //This [Design/Base] collection goes at the bottom, data goes on top
    TimeSeriesCollection dbCollection = new TimeSeriesCollection(designSeries);
    dbCollection.addSeries(baselineSeries);
        
    DateAxis domainAxis = new DateAxis(" ");
    NumberAxis rangeAxis = new NumberAxis("Protons Per Hour (1e15)");

    XYPlot plot = new XYPlot(dataCollection, domainAxis, rangeAxis, null);
    plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()) );
               
    plot.getRenderer().setSeriesPaint(0,Color.darkGray); 
    // Colours exist here only for 1..8; other numbers draw the data in dark gray.
    if (fiscalYearNumber == 1) { plot.getRenderer().setSeriesPaint(0,Color.magenta); }        //fy06 
    if (fiscalYearNumber == 2) { plot.getRenderer().setSeriesPaint(0, fy07color); } 
    if (fiscalYearNumber == 3) { plot.getRenderer().setSeriesPaint(0, fy08color); } 
    if (fiscalYearNumber == 4) { plot.getRenderer().setSeriesPaint(0, fy09color); } 
    if (fiscalYearNumber == 5) { plot.getRenderer().setSeriesPaint(0, fy10color); } 
    if (fiscalYearNumber == 6) { plot.getRenderer().setSeriesPaint(0, fy11color); } 
    if (fiscalYearNumber == 7) { plot.getRenderer().setSeriesPaint(0, fy12color); } 
    if (fiscalYearNumber == 8) { plot.getRenderer().setSeriesPaint(0, fy13color); } 
    
    XYItemRenderer dbRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    dbRenderer.setSeriesPaint(0, Color.red);   
    dbRenderer.setSeriesPaint(1, Color.blue);   
            
    plot.setDataset(1, dbCollection);
    plot.setRenderer(1, dbRenderer);
       
    JFreeChart chart = new JFreeChart("Average Protons/Hour to Pbar",
                                          JFreeChart.DEFAULT_TITLE_FONT, plot, true);
 
    try {
      for (int i=0; i<fullPathNames.length; i++){
        File imageFile = new File(fullPathNames[i]);     
        ChartUtilities.writeChartAsPNG(new FileOutputStream(imageFile), 
                                         chart, 600, 400);
      }
    }
    catch (Exception e) { e.printStackTrace(); return -1; }
 
    return 0;
  }


    //*****************************************************************************************************************
    // Integrated protons to Pbar for one fiscal year, with design and base curves.
    //*****************************************************************************************************************
    public int createFY05IntegratedBeamToPbarChart(String[] fullFileName, int FY, int gimmeSeven) {
        XYPlot plot;
        TimeSeriesCollection xydataset1;
        TimeSeriesCollection xydataset2;
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM/dd/yy");
        // 86400000 * 7 = 604,800,000 is computed in int and fits. A span of 25 days or more would
        // overflow before widening to long.
        long weeksMilliseconds = 86400000 * 7;
        Date nowInMillisecondsDate;
        Date nowWeeksInMillisecondsDate;
        Date designDate2 = null;

        Date startDate;
        Date endDate;
        try {
            startDate = dateformat.parse("10/01/2004");
            endDate = dateformat.parse("10/01/2005");
            if (FY == 1) {
                startDate = dateformat.parse("10/01/2005");
                endDate = dateformat.parse("10/01/2006");
            }
            if (FY == 2) {
                startDate = dateformat.parse("10/01/2006");
                endDate = dateformat.parse("10/01/2007");
            }
            if (FY == 3) {
                startDate = dateformat.parse("10/01/2007");
                endDate = dateformat.parse("10/01/2008");
            }
            if (FY == 4) {
                startDate = dateformat.parse("10/01/2008");
                endDate = dateformat.parse("10/01/2009");
            }
            if (FY == 5) {
                startDate = dateformat.parse("10/01/2009");
                endDate = dateformat.parse("10/01/2010");
            }
            if (FY == 6) {
                startDate = dateformat.parse("10/01/2010");
                endDate = dateformat.parse("10/01/2011");
            }
            if (FY == 7) {
                startDate = dateformat.parse("10/01/2011");
                endDate = dateformat.parse("10/01/2012");
            }
            if (FY == 8) {
                startDate = dateformat.parse("10/01/2012");
                endDate = dateformat.parse("10/01/2013");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries series2 = new TimeSeries("Fiscal Year 05 Integrated Beam to Pbar", Second.class);
        if (FY == 1) {
            series2 = new TimeSeries("Fiscal Year 06 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 2) {
            series2 = new TimeSeries("Fiscal Year 07 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 3) {
            series2 = new TimeSeries("Fiscal Year 08 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 4) {
            series2 = new TimeSeries("Fiscal Year 09 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 5) {
            series2 = new TimeSeries("Fiscal Year 10 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 6) {
            series2 = new TimeSeries("Fiscal Year 11 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 7) {
            series2 = new TimeSeries("Fiscal Year 12 Integrated Beam to Pbar", Second.class);
        }
        if (FY == 8) {
            series2 = new TimeSeries("Fiscal Year 13 Integrated Beam to Pbar", Second.class);
        }

        // The running total is kept in the same units as sprotons. Dividing by 1e6 matches the
        // 1e18 axis, so a total of 2,500,000 plots as 2.5.
        double runningTotal = 0;
        // Index 0 is never read. The date window is half-open, so a day stamped exactly at endDate
        // goes to the next year.
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo(startDate) >= 0) && (sdaysEntered[i].compareTo(endDate) < 0)) {
                runningTotal += sprotons[i];
                // TimeSeries.add throws on a second entry for the same Second. That point is
                // dropped, but its protons stay in runningTotal and appear in the next point.
                try {
                    series2.add(new Second(sdaysEntered[i]), runningTotal / 1000000.);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int sbaseIntWeekProtLength = sbaseIntWeekProt[FY].length;
        TimeSeries series4 = new TimeSeries("Design", Second.class);
        TimeSeries series5 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < sbaseIntWeekProtLength; i++) {
            try {
                // The two-digit year is resolved by SimpleDateFormat's century rule. A null or
                // unparsable entry throws here, is printed, and only that week is skipped.
                designDate2 = dateformat2.parse(sdesignDate[FY][i]);
                nowInMillisecondsDate = new Date();
                // The cutoff is now plus seven days, recomputed on each pass.
                nowWeeksInMillisecondsDate = new Date(nowInMillisecondsDate.getTime() + weeksMilliseconds);
                // only points up to a week ahead, unless the whole year is requested
                if (designDate2.compareTo(nowWeeksInMillisecondsDate) < 0 || gimmeSeven == 1) {
                    // Design and base use the same date and the same 1e6 scaling as the measured
                    // total, so all three curves share one axis.
                    series4.add(new Second(designDate2), (double) sdesIntWeekProt[FY][i] / 1000000.0);
                    series5.add(new Second(designDate2), (double) sbaseIntWeekProt[FY][i] / 1000000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        xydataset1 = new TimeSeriesCollection(series2);
        xydataset2 = new TimeSeriesCollection(series4);
        // Design is added first, so it is series 0 (red) and Base is series 1 (blue).
        xydataset2.addSeries(series5);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis numberAxis = new NumberAxis("Integrated Protons (1e18)");
        // The null renderer is replaced on the next line. Dataset 0 draws measured points as
        // shapes, and dataset 1 draws design/base as lines.
        plot = new XYPlot(xydataset1, domainAxis, numberAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (FY == 1) {
            plot.getRenderer().setSeriesPaint(0, Color.magenta);
        }
        if (FY == 2) {
            plot.getRenderer().setSeriesPaint(0, fy07color);
        }
        if (FY == 3) {
            plot.getRenderer().setSeriesPaint(0, fy08color);
        }
        if (FY == 4) {
            plot.getRenderer().setSeriesPaint(0, fy09color);
        }
        if (FY == 5) {
            plot.getRenderer().setSeriesPaint(0, fy10color);
        }
        if (FY == 6) {
            plot.getRenderer().setSeriesPaint(0, fy11color);
        }
        if (FY == 7) {
            plot.getRenderer().setSeriesPaint(0, fy12color);
        }
        if (FY == 8) {
            plot.getRenderer().setSeriesPaint(0, fy13color);
        }
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        // Putting design/base on a second dataset lets them use line rendering while sharing the
        // date and number axes.
        plot.setDataset(1, xydataset2);
        plot.setRenderer(1, renderer);

        // create and write the chart
        JFreeChart chart = new JFreeChart("FY05 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (FY == 1) {
            chart = new JFreeChart("FY06 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 2) {
            chart = new JFreeChart("FY07 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 3) {
            chart = new JFreeChart("FY08 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 4) {
            chart = new JFreeChart("FY09 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 5) {
            chart = new JFreeChart("FY10 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 6) {
            chart = new JFreeChart("FY11 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 7) {
            chart = new JFreeChart("FY12 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 8) {
            chart = new JFreeChart("FY13 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }

        // Files are written in order. On the first failure the method returns -1; earlier files
        // stay written and later ones are not attempted. An empty name array writes nothing and
        // returns 0.
        try {
            // write chart as png for each file name
            for (int i = 0; i < fullFileName.length; i++) {
                File file1 = new File(fullFileName[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file1), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }


    //*****************************************************************************************************************
    // Muon Campus daily protons per hour.
    //*****************************************************************************************************************
    public int createFY05DailyBeamToMuonChart(String[] fullFileName, int FY) {
        XYPlot plot;
        TimeSeriesCollection xydataset1;
        TimeSeriesCollection xydataset2;
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM/dd/yy");
        long weeksMilliseconds = 86400000 * 7;
        Date nowInMillisecondsDate;
        Date nowWeeksInMillisecondsDate;
        Date designDate2 = null;

        Date startDate;
        Date endDate;
        try {
            startDate = dateformat.parse("10/01/2017");
            endDate = dateformat.parse("10/01/2018");
            if (FY == 13) {
                startDate = dateformat.parse("10/01/2017");
                endDate = dateformat.parse("10/01/2018");
            }
            if (FY == 14) {
                startDate = dateformat.parse("10/01/2018");
                endDate = dateformat.parse("10/01/2019");
            }
            if (FY == 15) {
                startDate = dateformat.parse("10/01/2019");
                endDate = dateformat.parse("10/01/2020");
            }
            if (FY == 16) {
                startDate = dateformat.parse("10/01/2020");
                endDate = dateformat.parse("10/01/2021");
            }
            if (FY == 17) {
                startDate = dateformat.parse("10/01/2021");
                endDate = dateformat.parse("10/01/2022");
            }
            if (FY == 18) {
                startDate = dateformat.parse("10/01/2022");
                endDate = dateformat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries series2 = new TimeSeries("Protons/hour to Muon", Second.class);

        double runningTotal = 0;
        // Each day is plotted separately, with no running sum.
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo(startDate) >= 0) && (sdaysEntered[i].compareTo(endDate) < 0)) {
                try {
                    // The daily total is divided by 1000 for the 1e15 axis and then by 24 for a
                    // per-hour rate. For example, 48000 plots as 2.0.
                    double newProtonsPerHour = ((double) sprotons[i] / 1000.) / 24.;
                    series2.add(new Second(sdaysEntered[i]), newProtonsPerHour);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int sbaseIntWeekProtLength = sbaseIntWeekProt[FY].length;
        TimeSeries series4 = new TimeSeries("Design", Second.class);
        TimeSeries series5 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < sbaseIntWeekProtLength; i++) {
            try {
                designDate2 = dateformat2.parse(sdesignDate[FY][i]);
                nowInMillisecondsDate = new Date();
                nowWeeksInMillisecondsDate = new Date(nowInMillisecondsDate.getTime() + weeksMilliseconds);
                // only points up to a week ahead
                if (designDate2.compareTo(nowWeeksInMillisecondsDate) < 0) {
                    // Uses the per-hour tables, not the integrated ones, with the same /1000
                    // scaling as the measured points.
                    series4.add(new Second(designDate2), (double) sdesProtPerHour[FY][i] / 1000.);
                    series5.add(new Second(designDate2), (double) sbaseProtPerHour[FY][i] / 1000.);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        xydataset1 = new TimeSeriesCollection(series2);
        xydataset2 = new TimeSeriesCollection(series4);
        xydataset2.addSeries(series5);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis numberAxis = new NumberAxis("Protons Per Hour (1e15)");

        plot = new XYPlot(xydataset1, domainAxis, numberAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (FY == 13) {
            plot.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (FY == 14) {
            plot.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (FY == 15) {
            plot.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (FY == 16) {
            plot.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (FY == 17) {
            plot.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (FY == 18) {
            plot.getRenderer().setSeriesPaint(0, fy23color);
        }
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        plot.setDataset(1, xydataset2);
        plot.setRenderer(1, renderer);

        // create and write the chart
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // write chart as png for each file name
            for (int i = 0; i < fullFileName.length; i++) {
                File file1 = new File(fullFileName[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file1), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }


    //*****************************************************************************************************************
    // Integrated protons to Muon for one fiscal year, with design and base curves.
    //*****************************************************************************************************************
    public int createFY05IntegratedBeamToMuonChart(String[] fullFileName, int FY, int gimmeSeven) {
        XYPlot plot;
        TimeSeriesCollection xydataset1;
        TimeSeriesCollection xydataset2;
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM/dd/yy");
        long weeksMilliseconds = 86400000 * 7;
        Date nowInMillisecondsDate;
        Date nowWeeksInMillisecondsDate;
        Date designDate2 = null;

        Date startDate;
        Date endDate;
        try {
            startDate = dateformat.parse("10/01/2017");
            endDate = dateformat.parse("10/01/2018");
            if (FY == 13) {
                startDate = dateformat.parse("10/01/2017");
                endDate = dateformat.parse("10/01/2018");
            }
            if (FY == 14) {
                startDate = dateformat.parse("10/01/2018");
                endDate = dateformat.parse("10/01/2019");
            }
            if (FY == 15) {
                startDate = dateformat.parse("10/01/2019");
                endDate = dateformat.parse("10/01/2020");
            }
            if (FY == 16) {
                startDate = dateformat.parse("10/01/2020");
                endDate = dateformat.parse("10/01/2021");
            }
            if (FY == 17) {
                startDate = dateformat.parse("10/01/2021");
                endDate = dateformat.parse("10/01/2022");
            }
            if (FY == 18) {
                startDate = dateformat.parse("10/01/2022");
                endDate = dateformat.parse("10/01/2023");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries series2 = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);
        if (FY == 13) {
            series2 = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);
        }
        if (FY == 14) {
            series2 = new TimeSeries("Fiscal Year 19 Integrated Beam to Muon", Second.class);
        }
        if (FY == 15) {
            series2 = new TimeSeries("Fiscal Year 20 Integrated Beam to Muon", Second.class);
        }
        if (FY == 16) {
            series2 = new TimeSeries("Fiscal Year 21 Integrated Beam to Muon", Second.class);
        }
        if (FY == 17) {
            series2 = new TimeSeries("Fiscal Year 22 Integrated Beam to Muon", Second.class);
        }
        if (FY == 18) {
            series2 = new TimeSeries("Fiscal Year 23 Integrated Beam to Muon", Second.class);
        }


        // The sum and scaling match the Pbar chart: daily sprotons add up, and dividing by 1e6
        // gives the 1e18 axis value.
        double runningTotal = 0;
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo(startDate) >= 0) && (sdaysEntered[i].compareTo(endDate) < 0)) {
                runningTotal += sprotons[i];
                // A duplicate timestamp drops the point, but its protons are still carried in
                // runningTotal.
                try {
                    series2.add(new Second(sdaysEntered[i]), runningTotal / 1000000.);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int sbaseIntWeekProtLength = sbaseIntWeekProt[FY].length;
        TimeSeries series4 = new TimeSeries("Design", Second.class);
        TimeSeries series5 = new TimeSeries("Base", Second.class);
        for (int i = 0; i < sbaseIntWeekProtLength; i++) {
            try {
                // A null or unparsable design date skips only that week.
                designDate2 = dateformat2.parse(sdesignDate[FY][i]);
                nowInMillisecondsDate = new Date();
                nowWeeksInMillisecondsDate = new Date(nowInMillisecondsDate.getTime() + weeksMilliseconds);
                // only points up to a week ahead, unless the whole year is requested
                if (designDate2.compareTo(nowWeeksInMillisecondsDate) < 0 || gimmeSeven == 1) {
                    series4.add(new Second(designDate2), (double) sdesIntWeekProt[FY][i] / 1000000.0);
                    series5.add(new Second(designDate2), (double) sbaseIntWeekProt[FY][i] / 1000000.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        xydataset1 = new TimeSeriesCollection(series2);
        // Design is series 0 (red) and Base is series 1 (blue) in the line renderer.
        xydataset2 = new TimeSeriesCollection(series4);
        xydataset2.addSeries(series5);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis numberAxis = new NumberAxis("Integrated Protons (1e18)");
        plot = new XYPlot(xydataset1, domainAxis, numberAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (FY == 13) {
            plot.getRenderer().setSeriesPaint(0, fy18color);
        }
        if (FY == 14) {
            plot.getRenderer().setSeriesPaint(0, fy19color);
        }
        if (FY == 15) {
            plot.getRenderer().setSeriesPaint(0, fy20color);
        }
        if (FY == 16) {
            plot.getRenderer().setSeriesPaint(0, fy21color);
        }
        if (FY == 17) {
            plot.getRenderer().setSeriesPaint(0, fy22color);
        }
        if (FY == 18) {
            plot.getRenderer().setSeriesPaint(0, fy23color);
        }
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        plot.setDataset(1, xydataset2);
        plot.setRenderer(1, renderer);

        // create and write the chart
        JFreeChart chart = new JFreeChart("FY18 Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (FY == 13) {
            chart = new JFreeChart("FY18 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 14) {
            chart = new JFreeChart("FY19 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 15) {
            chart = new JFreeChart("FY20 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 16) {
            chart = new JFreeChart("FY21 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 17) {
            chart = new JFreeChart("FY22 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        if (FY == 18) {
            chart = new JFreeChart("FY23 Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        }
        // Stops at the first failed write and returns -1. Files already written are left in place.
        try {
            // write chart as png for each file name
            for (int i = 0; i < fullFileName.length; i++) {
                File file1 = new File(fullFileName[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file1), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Draws cumulative protons through the Booster for one fiscal year, over the design and base
     * weekly curves, and writes it as a 600 × 400 PNG to each path in fn. Returns 0 once all files
     * are written and -1 on a failure. A single bad point or week is printed and skipped and does
     * not change the result.
     */
    public int createFY05IntegratedBeamThroughBoosterChart(String fn[], int year, int futureWeeksFlag){
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");

        Date beginTime = null;
        Date endTime = null;
        try{
            // Year 0, and any value other than 1 to 18, gives FY05, from Oct 1 2004 to Oct 1 2005.
            // Year n runs from Oct 1 of 2004 + n to Oct 1 of 2005 + n. The start is inclusive and
            // the end exclusive. Dates are parsed as midnight in the default time zone.
            beginTime = sdf.parse("10/01/2004");
            endTime = sdf.parse("10/01/2005");
            if (year == 1){
                beginTime = sdf.parse("10/01/2005");
                endTime = sdf.parse("10/01/2006");
            }
            if (year == 2){
                beginTime = sdf.parse("10/01/2006");
                endTime = sdf.parse("10/01/2007");
            }
            if (year == 3){
                beginTime = sdf.parse("10/01/2007");
                endTime = sdf.parse("10/01/2008");
            }
            if (year == 4){
                beginTime = sdf.parse("10/01/2008");
                endTime = sdf.parse("10/01/2009");
            }
            if (year == 5){
                beginTime = sdf.parse("10/01/2009");
                endTime = sdf.parse("10/01/2010");
            }
            if (year == 6){
                beginTime = sdf.parse("10/01/2010");
                endTime = sdf.parse("10/01/2011");
            }
            if (year == 7){
                beginTime = sdf.parse("10/01/2011");
                endTime = sdf.parse("10/01/2012");
            }
            if (year == 8){
                beginTime = sdf.parse("10/01/2012");
                endTime = sdf.parse("10/01/2013");
            }
            if (year == 9){
                beginTime = sdf.parse("10/01/2013");
                endTime = sdf.parse("10/01/2014");
            }
            if (year == 10){
                beginTime = sdf.parse("10/01/2014");
                endTime = sdf.parse("10/01/2015");
            }
            if (year == 11){
                beginTime = sdf.parse("10/01/2015");
                endTime = sdf.parse("10/01/2016");
            }
            if (year == 12){
                beginTime = sdf.parse("10/01/2016");
                endTime = sdf.parse("10/01/2017");
            }
            if (year == 13){
                beginTime = sdf.parse("10/01/2017");
                endTime = sdf.parse("10/01/2018");
            }
            if (year == 14){
                beginTime = sdf.parse("10/01/2018");
                endTime = sdf.parse("10/01/2019");
            }
            if (year == 15){
                beginTime = sdf.parse("10/01/2019");
                endTime = sdf.parse("10/01/2020");
            }
            if (year == 16){
                beginTime = sdf.parse("10/01/2020");
                endTime = sdf.parse("10/01/2021");
            }
            if (year == 17){
                beginTime = sdf.parse("10/01/2021");
                endTime = sdf.parse("10/01/2022");
            }
            if (year == 18){
                beginTime = sdf.parse("10/01/2022");
                endTime = sdf.parse("10/01/2023");
            }
        }catch(Exception e){
            e.printStackTrace();
            // The date strings are fixed literals, so this path is reached only if parsing those
            // literals fails.
            return -1;
        }

        // Year n is labelled FY(05 + n). The dates above, the colors and the chart title below
        // must map each year the same way.
        TimeSeries h = new TimeSeries("Fiscal Year 05 Integrated Booster Beam", Second.class);
        if (year == 1)h = new TimeSeries("Fiscal Year 06 Integrated Booster Beam", Second.class);
        if (year == 2)h = new TimeSeries("Fiscal Year 07 Integrated Booster Beam", Second.class);
        if (year == 3)h = new TimeSeries("Fiscal Year 08 Integrated Booster Beam", Second.class);
        if (year == 4)h = new TimeSeries("Fiscal Year 09 Integrated Booster Beam", Second.class);
        if (year == 5)h = new TimeSeries("Fiscal Year 10 Integrated Booster Beam", Second.class);
        if (year == 6)h = new TimeSeries("Fiscal Year 11 Integrated Booster Beam", Second.class);
        if (year == 7)h = new TimeSeries("Fiscal Year 12 Integrated Booster Beam", Second.class);
        if (year == 8)h = new TimeSeries("Fiscal Year 13 Integrated Booster Beam", Second.class);
        if (year == 9)h = new TimeSeries("Fiscal Year 14 Integrated Booster Beam", Second.class);
        if (year == 10)h = new TimeSeries("Fiscal Year 15 Integrated Booster Beam", Second.class);
        if (year == 11)h = new TimeSeries("Fiscal Year 16 Integrated Booster Beam", Second.class);
        if (year == 12)h = new TimeSeries("Fiscal Year 17 Integrated Booster Beam", Second.class);
        if (year == 13)h = new TimeSeries("Fiscal Year 18 Integrated Booster Beam", Second.class);
        if (year == 14)h = new TimeSeries("Fiscal Year 19 Integrated Booster Beam", Second.class);
        if (year == 15)h = new TimeSeries("Fiscal Year 20 Integrated Booster Beam", Second.class);
        if (year == 16)h = new TimeSeries("Fiscal Year 21 Integrated Booster Beam", Second.class);
        if (year == 17)h = new TimeSeries("Fiscal Year 22 Integrated Booster Beam", Second.class);
        if (year == 18)h = new TimeSeries("Fiscal Year 23 Integrated Booster Beam", Second.class);

        double runningTotal = 0.0;
        // Index 0 is never read. Entries 1 to bdays - 1 are scanned, so both arrays must hold at
        // least bdays elements.
        for(int i=1; i<bdays; i++){
            if((bdaysEntered[i].compareTo(beginTime) >= 0) && (bdaysEntered[i].compareTo(endTime) < 0)){
                // The total starts at zero on each call and sums only entries inside the chosen
                // fiscal year, in array order.
                runningTotal = runningTotal + bprotons[i];
                try{
                    // Adding a second timestamp already in the series throws, so that point is
                    // dropped and its stack trace printed. Its protons still stay in runningTotal,
                    // so every later point includes them.
                    h.add(new Second(bdaysEntered[i]),runningTotal/1.0E6);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        // Every row is allocated with 53 columns, so this is 53 for any year. A year outside 0 to
        // nYearsInArrays - 1 throws ArrayIndexOutOfBoundsException here, and it leaves the method
        // uncaught.
        int intendedLength = bbaseIntWeekProt[year].length;

        TimeSeries g = new TimeSeries("Design", Second.class);
        TimeSeries baseTS = new TimeSeries("Base", Second.class);
        for(int i=0; i<intendedLength; i++){
            try{
                // Week dates are parsed as MM/dd/yy. SimpleDateFormat places a two-digit year
                // within 80 years before and 20 years after the moment the format was created. A
                // null or unparseable entry throws; the catch below skips only that week.
                Date curWeek = sdf2.parse(bdesignDate[year][i]);
                // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Design and base weeks are drawn
                // only up to one week past now, unless futureWeeksFlag is 1, which draws every
                // week of the year.
                Date today = new Date();
                // curWeek.compareTo(today+1WeekInMilliSeconds) produces a value which is:
                // negative if curWeek occurs before today+1Week
                // positive if curWeek occurs after today+1Week
                // zero if curWeek is exactly equal to today+1Week
                if((curWeek.compareTo(new Date(today.getTime()+604800000L))<0)||(futureWeeksFlag==1)){
                    g.add(new Second(curWeek),bdesIntWeekProt[year][i]/1.0E6);
                    baseTS.add(new Second(curWeek),bbaseIntWeekProt[year][i]/1.0E6);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        TimeSeriesCollection ts = new TimeSeriesCollection(h);
        TimeSeriesCollection tsWeek = new TimeSeriesCollection(g);
        tsWeek.addSeries(baseTS);

        final DateAxis xAxis = new DateAxis(" ");
        // Plotted values are divided by 1.0E6 so this axis reads in 1e18. A stored running total
        // of 3.5E6 plots as 3.5.
        final NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
        final XYPlot plot = new XYPlot(ts,xAxis,yAxis,null);

        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
               new StandardXYToolTipGenerator()));

        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        // Year 0 is dark gray and year 1 magenta. Year n from 2 up uses fy(05 + n)color, so a
        // fiscal year has the same color on both charts.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (year == 1)plot.getRenderer().setSeriesPaint(0, Color.magenta);
        if (year == 2)plot.getRenderer().setSeriesPaint(0, fy07color);
        if (year == 3)plot.getRenderer().setSeriesPaint(0, fy08color);
        if (year == 4)plot.getRenderer().setSeriesPaint(0, fy09color);
        if (year == 5)plot.getRenderer().setSeriesPaint(0, fy10color);
        if (year == 6)plot.getRenderer().setSeriesPaint(0, fy11color);
        if (year == 7)plot.getRenderer().setSeriesPaint(0, fy12color);
        if (year == 8)plot.getRenderer().setSeriesPaint(0, fy13color);
        if (year == 9)plot.getRenderer().setSeriesPaint(0, fy14color);
        if (year == 10)plot.getRenderer().setSeriesPaint(0, fy15color);
        if (year == 11)plot.getRenderer().setSeriesPaint(0, fy16color);
        if (year == 12)plot.getRenderer().setSeriesPaint(0, fy17color);
        if (year == 13)plot.getRenderer().setSeriesPaint(0, fy18color);
        if (year == 14)plot.getRenderer().setSeriesPaint(0, fy19color);
        if (year == 15)plot.getRenderer().setSeriesPaint(0, fy20color);
        if (year == 16)plot.getRenderer().setSeriesPaint(0, fy21color);
        if (year == 17)plot.getRenderer().setSeriesPaint(0, fy22color);
        if (year == 18)plot.getRenderer().setSeriesPaint(0, fy23color);
        // Series indexes follow the order they were added to tsWeek: 0 is Design (red) and 1 is
        // Base (blue).
        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);

        // Dataset 0, the per-entry data, is drawn as markers only. Dataset 1, the weekly design
        // and base curves, is drawn as lines with its own renderer.
        plot.setDataset(1,tsWeek);
        plot.setRenderer(1,renderer2);

        JFreeChart chart = new JFreeChart("FY05 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 1)chart = new JFreeChart("FY06 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 2)chart = new JFreeChart("FY07 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 3)chart = new JFreeChart("FY08 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 4)chart = new JFreeChart("FY09 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 5)chart = new JFreeChart("FY10 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 6)chart = new JFreeChart("FY11 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 7)chart = new JFreeChart("FY12 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 8)chart = new JFreeChart("FY13 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 9)chart = new JFreeChart("FY14 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 10)chart = new JFreeChart("FY15 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 11)chart = new JFreeChart("FY16 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 12)chart = new JFreeChart("FY17 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 13)chart = new JFreeChart("FY18 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 14)chart = new JFreeChart("FY19 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 15)chart = new JFreeChart("FY20 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 16)chart = new JFreeChart("FY21 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 17)chart = new JFreeChart("FY22 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        if (year == 18)chart = new JFreeChart("FY23 Integrated Booster Beam ", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // The same chart is written to every path in fn, and an empty array writes nothing and
            // returns 0. The first failing write returns -1; files before it are already written
            // and later ones are not tried.
            for(int i=0; i<fn.length; i++) {
                final File fb = new File(fn[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(fb), chart, 600, 400);
            }
            return 0;
        }catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Draws average protons per hour through the Booster for each entry in one fiscal year, over
     * the design and base weekly per-hour curves. Output, return values and the year mapping are
     * the same as for the integrated chart. Design and base weeks are always limited to one week
     * past now.
     */
    public int createFY05DailyBeamThroughBoosterChart(String fn[], int year){
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");

        Date beginTime = null;
        Date endTime = null;
        try{
            beginTime = sdf.parse("10/01/2004");
            endTime = sdf.parse("10/01/2005");
            if (year == 1){
                beginTime = sdf.parse("10/01/2005");
                endTime = sdf.parse("10/01/2006");
            }
            if (year == 2){
                beginTime = sdf.parse("10/01/2006");
                endTime = sdf.parse("10/01/2007");
            }
            if (year == 3){
                beginTime = sdf.parse("10/01/2007");
                endTime = sdf.parse("10/01/2008");
            }
            if (year == 4){
                beginTime = sdf.parse("10/01/2008");
                endTime = sdf.parse("10/01/2009");
            }
            if (year == 5){
                beginTime = sdf.parse("10/01/2009");
                endTime = sdf.parse("10/01/2010");
            }
            if (year == 6){
                beginTime = sdf.parse("10/01/2010");
                endTime = sdf.parse("10/01/2011");
            }
            if (year == 7){
                beginTime = sdf.parse("10/01/2011");
                endTime = sdf.parse("10/01/2012");
            }
            if (year == 8){
                beginTime = sdf.parse("10/01/2012");
                endTime = sdf.parse("10/01/2013");
            }
            if (year == 9){
                beginTime = sdf.parse("10/01/2013");
                endTime = sdf.parse("10/01/2014");
            }
            if (year == 10){
                beginTime = sdf.parse("10/01/2014");
                endTime = sdf.parse("10/01/2015");
            }
            if (year == 11){
                beginTime = sdf.parse("10/01/2015");
                endTime = sdf.parse("10/01/2016");
            }
            if (year == 12){
                beginTime = sdf.parse("10/01/2016");
                endTime = sdf.parse("10/01/2017");
            }
            if (year == 13){
                beginTime = sdf.parse("10/01/2017");
                endTime = sdf.parse("10/01/2018");
            }
            if (year == 14){
                beginTime = sdf.parse("10/01/2018");
                endTime = sdf.parse("10/01/2019");
            }
            if (year == 15){
                beginTime = sdf.parse("10/01/2019");
                endTime = sdf.parse("10/01/2020");
            }
            if (year == 16){
                beginTime = sdf.parse("10/01/2020");
                endTime = sdf.parse("10/01/2021");
            }
            if (year == 17){
                beginTime = sdf.parse("10/01/2021");
                endTime = sdf.parse("10/01/2022");
            }
            if (year == 18){
                beginTime = sdf.parse("10/01/2022");
                endTime = sdf.parse("10/01/2023");
            }
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

        // Each entry gives one point at its own timestamp. Values are not accumulated here, unlike
        // the integrated chart.
        TimeSeries h = new TimeSeries("Protons/hour through Booster", Second.class);
        for(int i=1; i<bdays; i++){
            if((bdaysEntered[i].compareTo(beginTime) >= 0) && (bdaysEntered[i].compareTo(endTime) < 0)){
                try{
                    // Each entry is divided by 24 and then by 1000 to suit the 1e15 axis. A stored
                    // 48000 plots as 48000 / 1000 / 24 = 2.0.
                    h.add(new Second(bdaysEntered[i]),bprotons[i]/1000.0/24.0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        int intendedLength = bbaseIntWeekProt[year].length;

        TimeSeries g = new TimeSeries("Design", Second.class);
        TimeSeries baseTS = new TimeSeries("Base", Second.class);
        for(int i=0; i<intendedLength; i++){
            try{
                Date curWeek = sdf2.parse(bdesignDate[year][i]);
                // Unlike the integrated chart, there is no flag here: weeks more than one week
                // past now are always left off.
                Date today = new Date();
                // curWeek.compareTo(today+1WeekInMilliSeconds) produces a value which is:
                // negative if curWeek occurs before today+1Week
                // positive if curWeek occurs after today+1Week
                // zero if curWeek is exactly equal to today+1Week
                if(curWeek.compareTo(new Date(today.getTime()+604800000L))<0){
                    // The per-hour design and base values take only the 1000 divisor, with no
                    // division by 24.
                    g.add(new Second(curWeek),bdesProtPerHour[year][i]/1000.0);
                    baseTS.add(new Second(curWeek),bbaseProtPerHour[year][i]/1000.0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        TimeSeriesCollection ts = new TimeSeriesCollection(h);
        TimeSeriesCollection tsWeek = new TimeSeriesCollection(g);
        tsWeek.addSeries(baseTS);

        final DateAxis xAxis = new DateAxis(" ");
        final NumberAxis yAxis = new NumberAxis("Protons Per Hour (1e15)");
        final XYPlot plot = new XYPlot(ts,xAxis,yAxis,null);

        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
               new StandardXYToolTipGenerator()));

        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (year == 1)plot.getRenderer().setSeriesPaint(0, Color.magenta);
        if (year == 2)plot.getRenderer().setSeriesPaint(0, fy07color);
        if (year == 3)plot.getRenderer().setSeriesPaint(0, fy08color);
        if (year == 4)plot.getRenderer().setSeriesPaint(0, fy09color);
        if (year == 5)plot.getRenderer().setSeriesPaint(0, fy10color);
        if (year == 6)plot.getRenderer().setSeriesPaint(0, fy11color);
        if (year == 7)plot.getRenderer().setSeriesPaint(0, fy12color);
        if (year == 8)plot.getRenderer().setSeriesPaint(0, fy13color);
        if (year == 9)plot.getRenderer().setSeriesPaint(0, fy14color);
        if (year == 10)plot.getRenderer().setSeriesPaint(0, fy15color);
        if (year == 11)plot.getRenderer().setSeriesPaint(0, fy16color);
        if (year == 12)plot.getRenderer().setSeriesPaint(0, fy17color);
        if (year == 13)plot.getRenderer().setSeriesPaint(0, fy18color);
        if (year == 14)plot.getRenderer().setSeriesPaint(0, fy19color);
        if (year == 15)plot.getRenderer().setSeriesPaint(0, fy20color);
        if (year == 16)plot.getRenderer().setSeriesPaint(0, fy21color);
        if (year == 17)plot.getRenderer().setSeriesPaint(0, fy22color);
        if (year == 18)plot.getRenderer().setSeriesPaint(0, fy23color);

        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);

        plot.setDataset(1,tsWeek);
        plot.setRenderer(1,renderer2);

        // The title is the same for every year, and only the series color tells fiscal years
        // apart.
        JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            for(int i=0; i<fn.length; i++) {
                final File fb = new File(fn[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(fb), chart, 600, 400);
            }
            return 0;
        }catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


  /**
   * Creates a daily performance chart showing average booster pulse rate (Hz) and
   * efficiency (percentage) for one fiscal year.
   * 
   * @param fileNames
   *            an array of file names in which the chart will be saved.
   * @param fyear
   *            the fiscal year offset: 0 for fiscal year 2005 (from October 1, 2004),
   *            1 for the next one, and so on up to 18.
   * 
   * @return 0 upon success, -1 otherwise.
   */
  public int createFY05DailyBeamBoosterRepRateChart(String[] fileNames, int fyear) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    new SimpleDateFormat("MM/dd/yy");
    Date fyStart = null;
    Date fyStop = null;
    // Any fyear outside 1 to 18 keeps the 2004 to 2005 range assigned first, so 0, negative and
    // too-large values all plot fiscal year 2005. A parse failure returns -1 before any file is
    // written.
    try {
      // Set the days for given fiscal year
      fyStart = sdf.parse("10/01/2004");
      fyStop = sdf.parse("10/01/2005");
      if (fyear == 1) {
        fyStart = sdf.parse("10/01/2005");
        fyStop = sdf.parse("10/01/2006");
      }
      if (fyear == 2) {
        fyStart = sdf.parse("10/01/2006");
        fyStop = sdf.parse("10/01/2007");
      }
      if (fyear == 3) {
        fyStart = sdf.parse("10/01/2007");
        fyStop = sdf.parse("10/01/2008");
      }
      if (fyear == 4) {
        fyStart = sdf.parse("10/01/2008");
        fyStop = sdf.parse("10/01/2009");
      }
      if (fyear == 5) {
        fyStart = sdf.parse("10/01/2009");
        fyStop = sdf.parse("10/01/2010");
      }
      if (fyear == 6) {
        fyStart = sdf.parse("10/01/2010");
        fyStop = sdf.parse("10/01/2011");
      }
      if (fyear == 7) {
        fyStart = sdf.parse("10/01/2011");
        fyStop = sdf.parse("10/01/2012");
      }
      if (fyear == 8) {
        fyStart = sdf.parse("10/01/2012");
        fyStop = sdf.parse("10/01/2013");
      }
      if (fyear == 9) {
        fyStart = sdf.parse("10/01/2013");
        fyStop = sdf.parse("10/01/2014");
      }
      if (fyear == 10) {
        fyStart = sdf.parse("10/01/2014");
        fyStop = sdf.parse("10/01/2015");
      }
      if (fyear == 11) {
        fyStart = sdf.parse("10/01/2015");
        fyStop = sdf.parse("10/01/2016");
      }
      if (fyear == 12) {
        fyStart = sdf.parse("10/01/2016");
        fyStop = sdf.parse("10/01/2017");
      }
      if (fyear == 13) {
        fyStart = sdf.parse("10/01/2017");
        fyStop = sdf.parse("10/01/2018");
      }
      if (fyear == 14) {
        fyStart = sdf.parse("10/01/2018");
        fyStop = sdf.parse("10/01/2019");
      }
      if (fyear == 15) {
        fyStart = sdf.parse("10/01/2019");
        fyStop = sdf.parse("10/01/2020");
      }
      if (fyear == 16) {
        fyStart = sdf.parse("10/01/2020");
        fyStop = sdf.parse("10/01/2021");
      }
      if (fyear == 17) {
        fyStart = sdf.parse("10/01/2021");
        fyStop = sdf.parse("10/01/2022");
      }
      if (fyear == 18) {
        fyStart = sdf.parse("10/01/2022");
        fyStop = sdf.parse("10/01/2023");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    TimeSeries beamPulseTS = new TimeSeries("Average Booster Rep Rate", Second.class);
    TimeSeries efficiencyTS = new TimeSeries("Average Booster Efficiency", Second.class);
    // Iteration starts at 1, so entry 0 is never plotted.
    for (int i = 1; i < bdays; i++) {
      // The start is inclusive and the stop exclusive, so October 1 belongs only to the fiscal
      // year it opens.
      if (bdaysEntered[i].compareTo(fyStart) >= 0 && bdaysEntered[i].compareTo(fyStop) < 0) {
        // bBeamPulses is divided by 86,400 seconds to give a mean rate per second, e.g. 432,000
        // gives 5 Hz. If an add throws, for example on a repeated timestamp, the error is printed
        // and the rest of that day is skipped, including its efficiency point. The loop then
        // continues with the next day.
        try {
          // Add the average booster pulse rate per second
          beamPulseTS.add(new Second(bdaysEntered[i]), bBeamPulses[i] / 24.0 / 3600.0);
          // Add the booster efficiency on some days, it is a NAN, so add it when it is
          // not
          double efficiency = bprotons[i] / bprotonsInj[i] * 100.0;
          // The value is bprotons divided by bprotonsInj times 100, e.g. 4.5 over 5.0 gives 90.
          // Zero over zero gives NaN, which is left out so the efficiency series may have fewer
          // points than the rate series.
          if (!Double.isNaN(efficiency)) {
            efficiencyTS.add(new Second(bdaysEntered[i]), efficiency);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    TimeSeriesCollection tsc = new TimeSeriesCollection(beamPulseTS);
    TimeSeriesCollection tsc2 = new TimeSeriesCollection(efficiencyTS);
    DateAxis xAxis = new DateAxis(" ");

    NumberAxis yAxis = new NumberAxis("Average Booster Rep Rate (Hz)");
    NumberAxis yAxis2 = new NumberAxis("Average Booster Efficiency (%)");
    XYPlot xyp = new XYPlot(tsc, xAxis, yAxis, null);

    // Renderer type 1 is StandardXYItemRenderer.SHAPES, so each day is drawn as a separate marker
    // rather than a connected line.
    xyp.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

    StandardXYItemRenderer renderer = new StandardXYItemRenderer(1, new StandardXYToolTipGenerator());

    // These upper bounds are fixed, so rates above 15 Hz or efficiencies above 100 % fall outside
    // the visible plot.
    yAxis2.setUpperBound(100.0);
    yAxis.setUpperBound(15.0);
    xyp.setRangeAxis(1, yAxis2);
    xyp.setDataset(1, tsc2);
    xyp.setRenderer(1, renderer);
    // This binds dataset 1 to the second range axis. Without it, the efficiency values would be
    // scaled against the Hz axis.
    xyp.mapDatasetToRangeAxis(1, 1);

    JFreeChart chart = new JFreeChart("Daily Average Booster Performance", JFreeChart.DEFAULT_TITLE_FONT, xyp,
        true);

    try {

      // The same chart is written to every name in turn. The first failure returns -1; files
      // already written stay on disk and later names are not attempted.
      for (int i = 0; i < fileNames.length; i++) {
        File gf = new File(fileNames[i]);
        ChartUtilities.writeChartAsPNG(new FileOutputStream(gf), chart, 600, 400);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Creates a chart showing the integrated protons to the Booster Neutrino Beam
   * for each fiscal year from 2003 to 2023.
   * 
   * @param fileNames
   *            an array of file names where the chart will be saved.
   * 
   * @return 0 upon success, -1 otherwise.
   */
  public int createIntegratedBeamToMBooneChart(String[] fileNames) {
    new SimpleDateFormat("MM/dd/yyyy");
    new SimpleDateFormat("MM/dd/yy");

    TimeSeries fiscalYear2003 = new TimeSeries("Fiscal Year 03", Second.class);
    TimeSeries fiscalYear2004 = new TimeSeries("Fiscal Year 04", Second.class);
    TimeSeries fiscalYear2005 = new TimeSeries("Fiscal Year 05", Second.class);
    TimeSeries fiscalYear2006 = new TimeSeries("Fiscal Year 06", Second.class);
    TimeSeries fiscalYear2007 = new TimeSeries("Fiscal Year 07", Second.class);
    TimeSeries fiscalYear2008 = new TimeSeries("Fiscal Year 08", Second.class);
    TimeSeries fiscalYear2009 = new TimeSeries("Fiscal Year 09", Second.class);
    TimeSeries fiscalYear2010 = new TimeSeries("Fiscal Year 10", Second.class);
    TimeSeries fiscalYear2011 = new TimeSeries("Fiscal Year 11", Second.class);
    TimeSeries fiscalYear2012 = new TimeSeries("Fiscal Year 12", Second.class);
    TimeSeries fiscalYear2013 = new TimeSeries("Fiscal Year 13", Second.class);
    TimeSeries fiscalYear2014 = new TimeSeries("Fiscal Year 14", Second.class);
    TimeSeries fiscalYear2015 = new TimeSeries("Fiscal Year 15", Second.class);
    TimeSeries fiscalYear2016 = new TimeSeries("Fiscal Year 16", Second.class);
    TimeSeries fiscalYear2017 = new TimeSeries("Fiscal Year 17", Second.class);
    TimeSeries fiscalYear2018 = new TimeSeries("Fiscal Year 18", Second.class);
    TimeSeries fiscalYear2019 = new TimeSeries("Fiscal Year 19", Second.class);
    TimeSeries fiscalYear2020 = new TimeSeries("Fiscal Year 20", Second.class);
    TimeSeries fiscalYear2021 = new TimeSeries("Fiscal Year 21", Second.class);
    TimeSeries fiscalYear2022 = new TimeSeries("Fiscal Year 22", Second.class);
    TimeSeries fiscalYear2023 = new TimeSeries("Fiscal Year 23", Second.class);

    double ab = 0.0;
    // Entry 0 is skipped. ab is a running sum taken in array order, so the plotted curve rises
    // only in the order the entries are stored.
    for (int i = 1; i < mBnDays; i++) {
      // For each fiscal year, add the running total of the days in that fiscal year
      if (mBdaysEntered[i].compareTo(fy03Start) >= 0 && mBdaysEntered[i].compareTo(fy03Stop) < 0) {
        // ab is increased before the add. If the add throws, for example on a repeated timestamp,
        // that day's protons still count in every later point.
        ab = ab + mBprotons[i];
        try {
          // Dividing by 1,000,000 sets the plotted scale, e.g. a running total of 2,500,000 plots
          // as 2.5.
          fiscalYear2003.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy04Start) >= 0 && mBdaysEntered[i].compareTo(fy04Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2004.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy05Start) >= 0 && mBdaysEntered[i].compareTo(fy05Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2005.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy06Start) >= 0 && mBdaysEntered[i].compareTo(fy06Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2006.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy07Start) >= 0 && mBdaysEntered[i].compareTo(fy07Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2007.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy08Start) >= 0 && mBdaysEntered[i].compareTo(fy08Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2008.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy09Start) >= 0 && mBdaysEntered[i].compareTo(fy09Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2009.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy10Start) >= 0 && mBdaysEntered[i].compareTo(fy10Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2010.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy11Start) >= 0 && mBdaysEntered[i].compareTo(fy11Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2011.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy12Start) >= 0 && mBdaysEntered[i].compareTo(fy12Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2012.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy13Start) >= 0 && mBdaysEntered[i].compareTo(fy13Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2013.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy14Start) >= 0 && mBdaysEntered[i].compareTo(fy14Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2014.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy15Start) >= 0 && mBdaysEntered[i].compareTo(fy15Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2015.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy16Start) >= 0 && mBdaysEntered[i].compareTo(fy16Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2016.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy17Start) >= 0 && mBdaysEntered[i].compareTo(fy17Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2017.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy18Start) >= 0 && mBdaysEntered[i].compareTo(fy18Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2018.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy19Start) >= 0 && mBdaysEntered[i].compareTo(fy19Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2019.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy20Start) >= 0 && mBdaysEntered[i].compareTo(fy20Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2020.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy21Start) >= 0 && mBdaysEntered[i].compareTo(fy21Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2021.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy22Start) >= 0 && mBdaysEntered[i].compareTo(fy22Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2022.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy23Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2023.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // FY23 goes in first, so series indexes run from 0 for FY23 to 20 for FY03. The setSeriesPaint
    // indexes below depend on this order, and adding or reordering a year shifts every color.
    TimeSeriesCollection tsc = new TimeSeriesCollection(fiscalYear2023);
    tsc.addSeries(fiscalYear2022);
    tsc.addSeries(fiscalYear2021);
    tsc.addSeries(fiscalYear2020);
    tsc.addSeries(fiscalYear2019);
    tsc.addSeries(fiscalYear2018);
    tsc.addSeries(fiscalYear2017);
    tsc.addSeries(fiscalYear2016);
    tsc.addSeries(fiscalYear2015);
    tsc.addSeries(fiscalYear2014);
    tsc.addSeries(fiscalYear2013);
    tsc.addSeries(fiscalYear2012);
    tsc.addSeries(fiscalYear2011);
    tsc.addSeries(fiscalYear2010);
    tsc.addSeries(fiscalYear2009);
    tsc.addSeries(fiscalYear2008);
    tsc.addSeries(fiscalYear2007);
    tsc.addSeries(fiscalYear2006);
    tsc.addSeries(fiscalYear2005);
    tsc.addSeries(fiscalYear2004);
    tsc.addSeries(fiscalYear2003);

    DateAxis xAxis = new DateAxis(" ");

    NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
    XYPlot xyp = new XYPlot(tsc, xAxis, yAxis, null);

    xyp.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

    // Set the color for each fiscal year
    xyp.getRenderer().setSeriesPaint(20, Color.blue);
    // Indexes 20 down to 17 (FY03 to FY06) use AWT constant colors. Indexes 16 down to 0 use the
    // fy07color through fy23color fields in year order.
    xyp.getRenderer().setSeriesPaint(19, Color.red);
    xyp.getRenderer().setSeriesPaint(18, Color.darkGray);
    xyp.getRenderer().setSeriesPaint(17, Color.magenta);
    xyp.getRenderer().setSeriesPaint(16, fy07color);
    xyp.getRenderer().setSeriesPaint(15, fy08color);
    xyp.getRenderer().setSeriesPaint(14, fy09color);
    xyp.getRenderer().setSeriesPaint(13, fy10color);
    xyp.getRenderer().setSeriesPaint(12, fy11color);
    xyp.getRenderer().setSeriesPaint(11, fy12color);
    xyp.getRenderer().setSeriesPaint(10, fy13color);
    xyp.getRenderer().setSeriesPaint(9, fy14color);
    xyp.getRenderer().setSeriesPaint(8, fy15color);
    xyp.getRenderer().setSeriesPaint(7, fy16color);
    xyp.getRenderer().setSeriesPaint(6, fy17color);
    xyp.getRenderer().setSeriesPaint(5, fy18color);
    xyp.getRenderer().setSeriesPaint(4, fy19color);
    xyp.getRenderer().setSeriesPaint(3, fy20color);
    xyp.getRenderer().setSeriesPaint(2, fy21color);
    xyp.getRenderer().setSeriesPaint(1, fy22color);
    xyp.getRenderer().setSeriesPaint(0, fy23color);

    JFreeChart chart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, xyp,
        true);

    try {

      // The same chart is written to every name in turn. The first failure returns -1; files
      // already written stay on disk and later names are not attempted.
      for (int i = 0; i < fileNames.length; i++) {
        File gf = new File(fileNames[i]);
        ChartUtilities.writeChartAsPNG(new FileOutputStream(gf), chart, 600, 400);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }



	/**
	* 
	* create chart from MiniBooNE Beam Delivery
    *
    * @param signs : String[] - contains paths of files to write image
	* @return int  : status code
    */
    public int createDailyBeamToMBooneChart(String[] signs) {

    	// local variables
    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // With the two-digit "yy" pattern, SimpleDateFormat places the year within 80 years before
        // and 20 years after the moment this formatter was created.
        SimpleDateFormat shortSdf = new SimpleDateFormat("MM/dd/yy");
               	
    	// create a series per fiscal year to hold beam day data       
		XYSeries fy03Series  	= new XYSeries("Fiscal Year 03");
		XYSeries fy04Series  	= new XYSeries("Fiscal Year 04");
    	XYSeries fy05Series  	= new XYSeries("Fiscal Year 05");
    	XYSeries fy06Series  	= new XYSeries("Fiscal Year 06");
		XYSeries fy07Series  	= new XYSeries("Fiscal Year 07");
		XYSeries fy08Series  	= new XYSeries("Fiscal Year 08");
		XYSeries fy09Series  	= new XYSeries("Fiscal Year 09");
		XYSeries fy10Series  	= new XYSeries("Fiscal Year 10");
		XYSeries fy11Series  	= new XYSeries("Fiscal Year 11");
		XYSeries fy12Series  	= new XYSeries("Fiscal Year 12");
		XYSeries fy13Series  	= new XYSeries("Fiscal Year 13");
		XYSeries fy14Series  	= new XYSeries("Fiscal Year 14");
		XYSeries fy15Series  	= new XYSeries("Fiscal Year 15");
		XYSeries fy16Series  	= new XYSeries("Fiscal Year 16");
		XYSeries fy17Series  	= new XYSeries("Fiscal Year 17");
		XYSeries fy18Series  	= new XYSeries("Fiscal Year 18");
		XYSeries fy19Series  	= new XYSeries("Fiscal Year 19");
		XYSeries fy20Series  	= new XYSeries("Fiscal Year 20");
		XYSeries fy21Series  	= new XYSeries("Fiscal Year 21");
		XYSeries fy22Series  	= new XYSeries("Fiscal Year 22");
		XYSeries fy23Series  	= new XYSeries("Fiscal Year 23");
		XYSeries designSeries	= new XYSeries("Design");
		XYSeries baseSeries		= new XYSeries("Base");
		
		Date beamDayEntered;
		Date designDay;
		Date now;
		Date nowPlusWeek;
		double beamUsage;
		double beamHours;
        
        // cycle through each day entered and add data to the plot
        // x values are days since the start of the fiscal year (8.64e7 ms per day),
        // y values are average protons per hour
        for (int day=1; day < mBnDays; day++) {

        	// The loop starts at 1, so index 0 is never plotted. mBnDays must not exceed the
        	// length of mBdaysEntered or mBprotons.
        	beamDayEntered = mBdaysEntered[day];

			// Each year range is [start, stop): a date equal to the stop date is not in this year.
			// The ifs are independent, so a date inside overlapping ranges would be added to every
			// matching series.
			if (beamDayEntered.compareTo(fy03Start) >= 0 &&
			    beamDayEntered.compareTo(fy03Stop)  <  0) {
			    
				// Elapsed milliseconds divided by 8.64e7 give days. For example, noon ten days
				// after the start gives 8.64e8 + 4.32e7 ms, which is 10.5.
				beamHours = (beamDayEntered.getTime() - fy03Start.getTime()) / 8.64e7;
				// The file values are in units of 1E12, so dividing by 1e3 gives units of 1E15.
				// For example, 2400.0 becomes 2.4, and the /24 below plots 0.1 per hour.
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				// A failure adding one day is printed and the loop moves on to the next day.
				try {
					fy03Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy04Start) >= 0 &&
			    beamDayEntered.compareTo(fy04Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy04Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy04Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy05Start) >= 0 &&
			    beamDayEntered.compareTo(fy05Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime()-fy05Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy05Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy06Start) >= 0 &&
			    beamDayEntered.compareTo(fy06Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy06Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy06Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy07Start) >= 0 &&
			    beamDayEntered.compareTo(fy07Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy07Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy07Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy08Start) >= 0 &&
			    beamDayEntered.compareTo(fy08Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime()- fy08Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy08Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy09Start) >= 0 &&
			    beamDayEntered.compareTo(fy09Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy09Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy09Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy10Start) >= 0 &&
			    beamDayEntered.compareTo(fy10Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime()- fy10Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy10Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy11Start) >= 0 &&
			    beamDayEntered.compareTo(fy11Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy11Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy11Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy12Start) >= 0 &&
			    beamDayEntered.compareTo(fy12Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy12Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy12Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy13Start) >= 0 &&
			    beamDayEntered.compareTo(fy13Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy13Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy13Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy14Start) >= 0 &&
			    beamDayEntered.compareTo(fy14Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy14Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy14Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy15Start) >= 0 &&
			    beamDayEntered.compareTo(fy15Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy15Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy15Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy16Start) >= 0 &&
			    beamDayEntered.compareTo(fy16Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy16Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy16Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy17Start) >= 0 &&
			    beamDayEntered.compareTo(fy17Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy17Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy17Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy18Start) >= 0 &&
			    beamDayEntered.compareTo(fy18Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy18Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy18Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy19Start) >= 0 &&
			    beamDayEntered.compareTo(fy19Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy19Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy19Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy20Start) >= 0 &&
			    beamDayEntered.compareTo(fy20Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy20Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy20Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy21Start) >= 0 &&
			    beamDayEntered.compareTo(fy21Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy21Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy21Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy22Start) >= 0 &&
			    beamDayEntered.compareTo(fy22Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy22Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy22Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy23Start) >= 0 &&
			    beamDayEntered.compareTo(fy23Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy23Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy23Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        
		// plot design and base values for this year week by week at their expected times
		int weeksPerYear = baseIntWeekProt[1].length;
		for (int i = 0; i < weeksPerYear; i++) {
										
			try {
				// Each entry must parse as MM/dd/yy. A null or unparsable entry throws, and that
				// week gets neither a design nor a base point.
				designDay = shortSdf.parse(mBdesignDate[18][i]);
				now = new Date();
				nowPlusWeek = new Date(now.getTime() + 604800000L);	// one week later
				
				// Design and base x values are measured from fy23Start, so they line up with the
				// FY23 curve. Row 18 of each per-week array is the one paired with that origin.
				beamHours = (designDay.getTime()-fy23Start.getTime()) / 8.64e7;
				// Divided by 1e3 but not by 24, unlike the daily points, so these values are
				// plotted directly as protons per hour in units of 1e15.
				designSeries.add(beamHours, (mBdesProtPerHour[18][i]/1.0e3));
				baseSeries.add(beamHours, (mBbaseProtPerHour[18][i]/1.0e3));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
            
        // add series to collection for plot
		XYSeriesCollection xySeriesCollection = new XYSeriesCollection(fy23Series);	
		XYSeriesCollection xyDesignCollection = new XYSeriesCollection(designSeries);	
		xyDesignCollection.addSeries(baseSeries);
		
		xySeriesCollection.addSeries(fy22Series);
		xySeriesCollection.addSeries(fy21Series);
		xySeriesCollection.addSeries(fy20Series);
		xySeriesCollection.addSeries(fy19Series);
		xySeriesCollection.addSeries(fy18Series);
		xySeriesCollection.addSeries(fy17Series);
		xySeriesCollection.addSeries(fy16Series);
		xySeriesCollection.addSeries(fy15Series);
		xySeriesCollection.addSeries(fy14Series);
		xySeriesCollection.addSeries(fy13Series);
		xySeriesCollection.addSeries(fy12Series);
		xySeriesCollection.addSeries(fy11Series);
		xySeriesCollection.addSeries(fy10Series);
		xySeriesCollection.addSeries(fy09Series);
		xySeriesCollection.addSeries(fy08Series);
		xySeriesCollection.addSeries(fy07Series);
		xySeriesCollection.addSeries(fy06Series);
		xySeriesCollection.addSeries(fy05Series);
		xySeriesCollection.addSeries(fy04Series);
		xySeriesCollection.addSeries(fy03Series);
		
        // create axes for plot
        NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
        NumberAxis valueAxis  = new NumberAxis("Average Protons per Hour (1e15)");

        // create renderer
        XYPlot xyPlot = new XYPlot(xySeriesCollection, domainAxis, valueAxis, null);
        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
           
		// Series indices follow the order the years were added: fy23 is 0 and fy03 is 20. So 20
		// colours FY03, 19 colours FY04, 18 colours FY05 and 17 colours FY06. Reordering the
		// addSeries calls changes which year gets which colour.
		xyPlot.getRenderer().setSeriesPaint(20, Color.blue);       
		xyPlot.getRenderer().setSeriesPaint(19, Color.red);       
		xyPlot.getRenderer().setSeriesPaint(18, Color.darkGray);       
		xyPlot.getRenderer().setSeriesPaint(17, Color.magenta);
		
		xyPlot.getRenderer().setSeriesPaint(16, fy07color);       
		xyPlot.getRenderer().setSeriesPaint(15, fy08color);       
		xyPlot.getRenderer().setSeriesPaint(14, fy09color);       
		xyPlot.getRenderer().setSeriesPaint(13, fy10color);       
		xyPlot.getRenderer().setSeriesPaint(12, fy11color);       
		xyPlot.getRenderer().setSeriesPaint(11, fy12color);       
		xyPlot.getRenderer().setSeriesPaint(10, fy13color);       
		xyPlot.getRenderer().setSeriesPaint( 9, fy14color);       
		xyPlot.getRenderer().setSeriesPaint( 8, fy15color);       
		xyPlot.getRenderer().setSeriesPaint( 7, fy16color);       
		xyPlot.getRenderer().setSeriesPaint( 6, fy17color);       
		xyPlot.getRenderer().setSeriesPaint( 5, fy18color);       
		xyPlot.getRenderer().setSeriesPaint( 4, fy19color);       
		xyPlot.getRenderer().setSeriesPaint( 3, fy20color);       
		xyPlot.getRenderer().setSeriesPaint( 2, fy21color);       
		xyPlot.getRenderer().setSeriesPaint( 1, fy22color);       
		xyPlot.getRenderer().setSeriesPaint( 0, fy23color);       

		XYItemRenderer ren = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());

        Color c;
		c = Color.red;
		// Within the design collection, series 0 is "Design" (red) and series 1 is "Base" (blue),
		// because of the order they were put in the collection.
		ren.setSeriesPaint(0, c);
		
		c = Color.blue;
		
		ren.setSeriesPaint(1, c);
		// Dataset 1 is drawn by renderer 1. The design and base points get shape markers, while
		// the fiscal-year lines in dataset 0 keep the line renderer.
		xyPlot.setDataset(1, xyDesignCollection);
		xyPlot.setRenderer(1, ren);	
   
           
        // The final argument turns on the legend that lists each fiscal year and the design and
        // base series.
        JFreeChart b2nBeamDelivery =
            new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
                           JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);  
               
        // write the data plot to a file in PNG format           
        try {
        
        	File plotFile;        	
        	// Each path gets its own PNG. The first failure returns -1 and skips the remaining
        	// paths, while files already written are left in place. An empty array writes nothing
        	// and returns 0.
        	for (int iSign=0; iSign < signs.length; iSign++) {
                plotFile = new File(signs[iSign]);
                // Closed in the finally block so the stream is released even when writing the
                // chart throws.
                FileOutputStream fos = new FileOutputStream(plotFile);	
                try {
                	// The image is written at 600 by 400 pixels.
                	ChartUtilities.writeChartAsPNG(fos, b2nBeamDelivery, 600, 400);	
                } finally {
                	fos.close();
                }
        	}
			// 0 means every path was written.
			return 0;
        } catch (Exception e) {
			e.printStackTrace();
			return -1;
        }
    }

    
	
	/**
	* 
	* create chart of integrated beam to Pbar
    *
    * @param signs : String[] - contains paths of files to write image
	* @return int  : status code
    */
    public int createIntegratedBeamToPbarChart(String[] signs) {

    	// local variables
    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortSdf = new SimpleDateFormat("MM/dd/yy");  	

    	// create a time-series to hold accumulated data       
		TimeSeries fy05Series  = new TimeSeries("Fiscal Year 05", Second.class);
    	TimeSeries fy06Series  = new TimeSeries("Fiscal Year 06",  Second.class);
		TimeSeries fy07Series  = new TimeSeries("Fiscal Year 07",  Second.class);
		TimeSeries fy08Series  = new TimeSeries("Fiscal Year 08",  Second.class);
		TimeSeries fy09Series  = new TimeSeries("Fiscal Year 09",  Second.class);
		TimeSeries fy10Series  = new TimeSeries("Fiscal Year 10",  Second.class);
		TimeSeries fy11Series  = new TimeSeries("Fiscal Year 11",  Second.class);
		TimeSeries fy12Series  = new TimeSeries("Fiscal Year 12",  Second.class);
		Date date;
		
		// Because the total is never reset, each fiscal-year curve starts where the previous one
		// ended. For example, if FY05 ends at 2.0 (2.0e18), FY06's first point is 2.0 plus that
		// day's protons.
		double runningTotal = 0.;
		
              	
        // cycle through each day entered and add data to time series plot;
        // the running total is carried across fiscal years
        
        for (int day=1; day < sDays; day++) {

			// The loop starts at 1, so index 0 of sdaysEntered and sprotons is never read. sDays
			// must not exceed either array's length.
			date = sdaysEntered[day];

			if (date.compareTo(fy05Start) >= 0 &&
			    date.compareTo(fy05Stop)  <  0) {
			    
				// Only dates inside one of the year ranges add to the total. Entries outside every
				// range are skipped entirely.
				runningTotal += sprotons[day];
	
				try {
					// Second(date) truncates to the second. A second entry in the same second
					// makes TimeSeries.add throw. That exception is caught and printed, but
					// runningTotal has already counted the day.
					fy05Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy06Start) >= 0 &&
			    date.compareTo(fy06Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy06Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy07Start) >= 0 &&
			    date.compareTo(fy07Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy07Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy08Start) >= 0 &&
			    date.compareTo(fy08Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy08Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy09Start) >= 0 &&
			    date.compareTo(fy09Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy09Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy10Start) >= 0 &&
			    date.compareTo(fy10Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy10Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy11Start) >= 0 &&
			    date.compareTo(fy11Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy11Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy12Start) >= 0 &&
			    date.compareTo(fy12Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy11Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
            
        // add TimeSeries to collection for plot
		TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection(fy11Series);	
		timeSeriesCollection.addSeries(fy10Series);	
		timeSeriesCollection.addSeries(fy09Series);	
		timeSeriesCollection.addSeries(fy08Series);	
		timeSeriesCollection.addSeries(fy07Series);	
		timeSeriesCollection.addSeries(fy06Series);	
		timeSeriesCollection.addSeries(fy05Series);	
		
        // create axes for plot
	    DateAxis dateAxis = new DateAxis(" ");

        NumberAxis valueAxis  = new NumberAxis("Integrated Protons (1e18)");

        // create renderer
        XYPlot xyPlot = new XYPlot(timeSeriesCollection, dateAxis, valueAxis, null);
        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
  		
		// With fy11Series at index 0 and fy05Series at index 6, these paints colour FY05 dark
		// gray, FY06 magenta, and FY07 to FY11 with their shared per-year colours.
		xyPlot.getRenderer().setSeriesPaint( 6, Color.darkGray);       
		xyPlot.getRenderer().setSeriesPaint( 5, Color.magenta);       
		xyPlot.getRenderer().setSeriesPaint( 4, fy07color);       

		xyPlot.getRenderer().setSeriesPaint( 3, fy08color);       
		xyPlot.getRenderer().setSeriesPaint( 2, fy09color);       
		xyPlot.getRenderer().setSeriesPaint( 1, fy10color);       
		xyPlot.getRenderer().setSeriesPaint( 0, fy11color);       
           
        JFreeChart chart =
            new JFreeChart("Integrated Beam to Pbar",
                           JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);  
               
        // write the data plot to a file in PNG format     
 
        try {
        	File plotFile;        	
        	// Same contract as the daily chart: one PNG per path, -1 on the first failure, and
        	// earlier files remain.
        	for (int iSign=0; iSign < signs.length; iSign++) {
        		plotFile = new File(signs[iSign]);
            	FileOutputStream fos = new FileOutputStream(plotFile);	
            	try {
            		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            	} finally {
            		fos.close();
            	}
        	}
			return 0;
        } catch (Exception e) {
			e.printStackTrace();
			return -1;
        }
    }



    /**
     * Writes the Integrated Beam to Muon chart as a PNG image to each of the given files.
     *
     * @param outputFiles paths of the files to write
     * @return 0 on success, -1 on failure
     */
    public int createIntegratedBeamToMuonChart(String[] outputFiles) {
        // create some formatting objects for getting the date right
        SimpleDateFormat df0 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

        // create the time series objects
        TimeSeries s6 = new TimeSeries("Fiscal Year 18", Second.class);
        TimeSeries s7 = new TimeSeries("Fiscal Year 19", Second.class);
        TimeSeries s8 = new TimeSeries("Fiscal Year 20", Second.class);
        TimeSeries s9 = new TimeSeries("Fiscal Year 21", Second.class);
        TimeSeries s10 = new TimeSeries("Fiscal Year 22", Second.class);
        TimeSeries s11 = new TimeSeries("Fiscal Year 23", Second.class);


        // go through the beam entry data and add it to the appropriate series
        double muonIntProt = 0.0;
        // Index 0 is never read; only entries 1 through sDays-1 are used. So sdaysEntered and
        // sprotons need at least sDays elements, with no null dates in that range.
        for (int i = 1; i < sDays; i++) {

            // Each range is half-open, start inclusive and stop exclusive, so an entry stamped
            // exactly at a stop date falls only into the following range. The year tests are not
            // chained with else, so an entry inside two overlapping ranges is added to both.
            if ((sdaysEntered[i].compareTo( fy18Start) >= 0) && (sdaysEntered[i].compareTo( fy18Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    // Because the series uses Second.class, two entries in the same second make
                    // add throw. The exception is printed and that point is dropped, but its
                    // protons were already added to muonIntProt. Dividing by 1.0E6 means a running
                    // total of 3,500,000 is plotted at 3.5.
                    s6.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy19Start) >= 0) && (sdaysEntered[i].compareTo( fy19Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s7.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy20Start) >= 0) && (sdaysEntered[i].compareTo( fy20Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s8.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy21Start) >= 0) && (sdaysEntered[i].compareTo( fy21Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s9.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy22Start) >= 0) && (sdaysEntered[i].compareTo( fy22Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s10.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((sdaysEntered[i].compareTo( fy23Start) >= 0) && (sdaysEntered[i].compareTo( fy23Stop) < 0)) {
                muonIntProt = muonIntProt + sprotons[i];
                try {
                    s11.add(new Second(sdaysEntered[i]), ((muonIntProt ) / 1.0E6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // map all of the series onto a collection of the series
        TimeSeriesCollection collectedSeriesFY06Muon = new TimeSeriesCollection(s11);
        collectedSeriesFY06Muon.addSeries(s10);
        collectedSeriesFY06Muon.addSeries(s9);
        collectedSeriesFY06Muon.addSeries(s8);
        collectedSeriesFY06Muon.addSeries(s7);
        collectedSeriesFY06Muon.addSeries(s6);

        // create axis
        DateAxis xAxis = new DateAxis(" ");
        NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");

        // create the plot
        XYPlot plot = new XYPlot(collectedSeriesFY06Muon, xAxis, yAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // set series colors
        plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
        plot.getRenderer().setSeriesPaint(1, fy22color);
        plot.getRenderer().setSeriesPaint(0, fy23color);

        // create the chart
        JFreeChart chart = new JFreeChart("Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        // Every file receives the same 600 by 400 image. The first failure stops the loop and
        // returns -1; files already written stay, and later ones are not written.
        try {
            for (int i = 0; i < outputFiles.length; i++) {
                File fOut = new File(outputFiles[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(fOut), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return ( -1);
        }

        return 0;
    }

  //  end of method createIntegratedBeamToMuonChart


    /**
     * Writes the Average Protons per Hour to Pbar chart as a PNG image to each of the given files.
     *
     * @param outputFiles paths of the files to write
     * @return 0 on success, -1 on failure
     */
    public int createDailyBeamToPbarChart(String[] outputFiles) {
        // create some formatting objects for getting the date right
        SimpleDateFormat df0 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

        // XYSeries built this way keeps its points sorted by x and accepts repeated x values, so
        // these adds do not throw for duplicate days.
        XYSeries s1 = new XYSeries("Fiscal Year 05");
        XYSeries s2 = new XYSeries("Fiscal Year 06");
        XYSeries s3 = new XYSeries("Fiscal Year 07");
        XYSeries s4 = new XYSeries("Fiscal Year 08");
        XYSeries s5 = new XYSeries("Fiscal Year 09");
	XYSeries s6 = new XYSeries("Fiscal Year 10");
	XYSeries s7 = new XYSeries("Fiscal Year 11");
        XYSeries sDesign = new XYSeries("Design");
        XYSeries sBase = new XYSeries("Base");

        for (int i = 1; i < sDays; i++) {

            if ((sdaysEntered[i].compareTo( fy05Start) >= 0) && (sdaysEntered[i].compareTo( fy05Stop) < 0)) {

                // The millisecond difference is divided by 86,400,000 per day. An entry
                // 1,296,000,000 ms after fy05Start is plotted at x = 15.0. The value stays
                // fractional when the entry's time of day differs from the start's.
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy05Start.getTime()) / (1000.0 * 60 * 60 * 24));

                try {

                    // The daily total is spread over 24 hours and scaled down by 1000, so sprotons
                    // of 48,000 gives 2.0. sprotons is double, so neither division truncates.
                    s1.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy06Start) >= 0) && (sdaysEntered[i].compareTo( fy06Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy06Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s2.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if ((sdaysEntered[i].compareTo( fy07Start) >= 0) && (sdaysEntered[i].compareTo( fy07Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy07Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s3.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if ((sdaysEntered[i].compareTo( fy08Start) >= 0) && (sdaysEntered[i].compareTo( fy08Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy08Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s4.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if ((sdaysEntered[i].compareTo( fy09Start) >= 0) && (sdaysEntered[i].compareTo( fy09Stop) < 0)) {

                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy09Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s5.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

	    if ((sdaysEntered[i].compareTo( fy10Start) >= 0) && (sdaysEntered[i].compareTo( fy10Stop) < 0)) {

	        double daysSinceStart = ( (sdaysEntered[i].getTime() - fy10Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s6.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
	    
	    if ((sdaysEntered[i].compareTo( fy11Start) >= 0) && (sdaysEntered[i].compareTo( fy11Stop) < 0)) {

	        double daysSinceStart = ( (sdaysEntered[i].getTime() - fy11Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {

                    s7.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }	    
	    
        }  //end for every data point we found

	// add design data

	int baseWeeks = sbaseIntWeekProt[1].length;

	for (int i=0; i<baseWeeks; i++) {

	    try {
		// A null or unparseable string throws here; the exception is printed and only that week is
		// skipped. With "MM/dd/yy", the two-digit year is placed within 80 years before and 20
		// years after the moment the format was created.
		Date desDate = df1.parse(sdesignDate[6][i] );
		
		Date thisMonday = new Date();
		Date nextMonday = new Date(thisMonday.getTime() + 604800000L);
		// x is measured from fy11Start, the same origin as s7, so the design and base lines align
		// with the Fiscal Year 11 points. A date 1,209,600,000 ms after fy11Start gives 14.0.
		double daysPastOct1 = ( desDate.getTime() - fy11Start.getTime()) /
		    (1000.0 * 60 * 60 * 24);
		
		// Dividing by 1000 puts these values on the same axis scale as the daily points.
		sDesign.add((double)daysPastOct1, sdesProtPerHour[6][i] / 1000.0 );
		sBase.add((double)daysPastOct1, sbaseProtPerHour[6][i] / 1000.0 );

		
	    } catch (Exception e2) {e2.printStackTrace();}

	}

        // create the datasets and add the fiscal year data to them
        XYSeriesCollection collectedSeriesFY06Pbar = new XYSeriesCollection(s7);
        XYSeriesCollection collectedSeriesDesign = new XYSeriesCollection(sDesign);
        collectedSeriesDesign.addSeries( sBase);
        collectedSeriesFY06Pbar.addSeries(s6);
        collectedSeriesFY06Pbar.addSeries(s5);
        collectedSeriesFY06Pbar.addSeries(s4);
	collectedSeriesFY06Pbar.addSeries(s3);
        collectedSeriesFY06Pbar.addSeries(s2);
	collectedSeriesFY06Pbar.addSeries(s1);

        // create axis
        NumberAxis xAxis = new NumberAxis("Days since October 1 ");
        NumberAxis yAxis = new NumberAxis("Average Protons per Hour (1e15)");

        // create the plot
        XYPlot plot = new XYPlot(collectedSeriesFY06Pbar, xAxis, yAxis, null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // set series colors
        plot.getRenderer().setSeriesPaint(6, Color.darkGray);   // for 05 pbar
	plot.getRenderer().setSeriesPaint(5, Color.magenta);   // for 06 pbar
	plot.getRenderer().setSeriesPaint(4, fy07color);   // for 07 pbar
	plot.getRenderer().setSeriesPaint(3, fy08color);   // for 08 pbar
	plot.getRenderer().setSeriesPaint(2, fy09color);   // for 09 pbar
	plot.getRenderer().setSeriesPaint(1, fy10color);   // for 10 pbar
	plot.getRenderer().setSeriesPaint(0, fy11color);   // for 11 pbar

        // create new line renderer and tooltip generator for the design and base series
        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        renderer2.setSeriesPaint(0, Color.red); //design
	renderer2.setSeriesPaint(1, Color.blue); //base

        // Design and base go in dataset 1 with their own line renderer and share the plot's axes.
        // In renderer2, index 0 is sDesign and index 1 is sBase, following the order they were
        // added.
        plot.setDataset(1, collectedSeriesDesign);
        plot.setRenderer(1, renderer2);

        // create the chart
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

	//create output files
        try {
	    for (int i = 0; i < outputFiles.length; i++) {
		File fOut = new File(outputFiles[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(fOut), chart, 600, 400);
	    }
        } catch (Exception e) {
            e.printStackTrace();

            return ( -1);
        }

        return 0;
    }

 // end of createDailyBeamToPbarChart


    /**
     * Writes the Average Protons per Hour to Muon chart as a PNG image to each of the given files.
     *
     * @param outputFiles paths of the files to write
     * @return 0 on success, -1 on failure
     */
    public int createDailyBeamToMuonChart(String[] outputFiles) {
        // create some formatting objects for getting the date right
        SimpleDateFormat df0 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

        XYSeries s6 = new XYSeries("Fiscal Year 18");
        XYSeries s7 = new XYSeries("Fiscal Year 19");
	XYSeries s8 = new XYSeries("Fiscal Year 20");
	XYSeries s9 = new XYSeries("Fiscal Year 21");
	XYSeries s10 = new XYSeries("Fiscal Year 22");
	XYSeries s11 = new XYSeries("Fiscal Year 23"); 
        XYSeries sDesign = new XYSeries("Design");
        XYSeries sBase = new XYSeries("Base");

        // As in the other charts, entries start at index 1 and each year range is start inclusive,
        // stop exclusive.
        for (int i = 1; i < sDays; i++) {
            if ((sdaysEntered[i].compareTo( fy18Start) >= 0) && (sdaysEntered[i].compareTo( fy18Stop) < 0)) {
                // An entry 604,800,000 ms after fy18Start lands at x = 7.0.
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s6.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy19Start) >= 0) && (sdaysEntered[i].compareTo( fy19Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s7.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy20Start) >= 0) && (sdaysEntered[i].compareTo( fy20Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s8.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy21Start) >= 0) && (sdaysEntered[i].compareTo( fy21Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s9.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy22Start) >= 0) && (sdaysEntered[i].compareTo( fy22Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s10.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ((sdaysEntered[i].compareTo( fy23Start) >= 0) && (sdaysEntered[i].compareTo( fy23Stop) < 0)) {
                double daysSinceStart = ( (sdaysEntered[i].getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24));
                try {
                    s11.add( (double) daysSinceStart,
                            ( (double) (sprotons[i] / 1000) / 24));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

	// add design data
	int baseWeeks = sbaseIntWeekProt[1].length;

	// Covers all 53 week columns of the design rows.
	for (int i=0; i<baseWeeks; i++) {

	    try {
		// The design arrays need at least 18 rows here: dates are read from row 17 and rates from
		// row 15.
		Date desDate = df1.parse(sdesignDate[17][i] );

		Date thisMonday = new Date();
		Date nextMonday = new Date(thisMonday.getTime() + 604800000L);
		// x is measured from fy22Start, so the design and base lines share the origin of the
		// Fiscal Year 22 points.
		double daysPastOct1 = ( desDate.getTime() - fy22Start.getTime()) /
		    (1000.0 * 60 * 60 * 24);

		sDesign.add((double)daysPastOct1, sdesProtPerHour[15][i] / 1000.0 );
		sBase.add((double)daysPastOct1, sbaseProtPerHour[15][i] / 1000.0 );

	    } catch (Exception e2) {e2.printStackTrace();}

	}


        // create the datasets and add the fiscal year data to them
        XYSeriesCollection collectedSeriesFY06Muon = new XYSeriesCollection(s11);
	collectedSeriesFY06Muon.addSeries(s10);
        collectedSeriesFY06Muon.addSeries(s9);
	collectedSeriesFY06Muon.addSeries(s8);
	collectedSeriesFY06Muon.addSeries(s7);
        collectedSeriesFY06Muon.addSeries(s6);

        XYSeriesCollection collectedSeriesDesign = new XYSeriesCollection(sDesign);
        collectedSeriesDesign.addSeries( sBase);

        // create axis
        NumberAxis xAxis = new NumberAxis("Days since October 1 ");
        NumberAxis yAxis = new NumberAxis("Average Protons per Hour (1e15)");

        // create the plot
        XYPlot plot = new XYPlot(collectedSeriesFY06Muon, xAxis, yAxis, null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // set series colors
        plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
        plot.getRenderer().setSeriesPaint(1, fy22color);
        plot.getRenderer().setSeriesPaint(0, fy23color);

        // create new line renderer and tooltip generator for the design and base series
        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        renderer2.setSeriesPaint(0, Color.red); //design
	renderer2.setSeriesPaint(1, Color.blue); //base

        // Dataset 1 is drawn as lines over the same axes. Series 0 is sDesign and series 1 is
        // sBase, in the order they were added to collectedSeriesDesign.
        plot.setDataset(1, collectedSeriesDesign);
        plot.setRenderer(1, renderer2);

        // create the chart
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        //create output files
        try {
	    // Each output file gets the same 600 by 400 image. A failure returns -1 and leaves earlier
	    // files in place.
	    for (int i = 0; i < outputFiles.length; i++) {
		File fOut = new File(outputFiles[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(fOut), chart, 600, 400);
	    }
        } catch (Exception e) {
            e.printStackTrace();

            return ( -1);
        }

        return 0;
    }

		
		/*
		 * Function used to create the daily best hour chart with one series per fiscal year
		 */
		public int createDailyBestHourYearChart(int chartType, String[] fileNames){
			
			//create the formatting objects
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat localformatter = new SimpleDateFormat("MM/dd/yy");
	
			//create the collection used to store all the series
			XYSeriesCollection collection;
		
			//creates the series objects, starting at fy05.
			XYSeries fy05Series = new XYSeries("Fiscal Year 05");
			XYSeries fy06Series = new XYSeries("Fiscal Year 06");
			XYSeries fy07Series = new XYSeries("Fiscal Year 07");
			XYSeries fy08Series = new XYSeries("Fiscal Year 08");
			XYSeries fy09Series = new XYSeries("Fiscal Year 09");
			XYSeries fy10Series = new XYSeries("Fiscal Year 10");
			XYSeries fy11Series = new XYSeries("Fiscal Year 11");
			XYSeries fy12Series = new XYSeries("Fiscal Year 12");
			XYSeries fy13Series = new XYSeries("Fiscal Year 13");
			XYSeries fy14Series = new XYSeries("Fiscal Year 14");
			XYSeries fy15Series = new XYSeries("Fiscal Year 15");
			XYSeries fy16Series = new XYSeries("Fiscal Year 16");
			XYSeries fy17Series = new XYSeries("Fiscal Year 17");
			XYSeries fy18Series = new XYSeries("Fiscal Year 18");
			XYSeries fy19Series = new XYSeries("Fiscal Year 19");
			XYSeries fy20Series = new XYSeries("Fiscal Year 20");
			XYSeries fy21Series = new XYSeries("Fiscal Year 21");
			XYSeries fy22Series = new XYSeries("Fiscal Year 22");
			XYSeries fy23Series = new XYSeries("Fiscal Year 23");

			// temporary container for the max day
			int maxDay = sDays;
			
			/*
			 * The user can select NuMI or Pbar to plot so pick the correct max
			 * that we need to plot
			 */
			if(1 == chartType)
				maxDay = nDays;
			
		
			//loop over the days entered, starting at index 1.
			for(int i = 1; i < maxDay; i++){

				//temporary container for the days intensity
				double di = 0.0;
				
				//temporary container for the day entered
				Date day = new Date();
				
				/*
				 * The user can select Pbar or NuMI to plot so choose the correct
				 * arrays from which to get the data
				 */
				if(1 == chartType){
					// Entries i of daysEntered and nbestHour describe the same day, and both
					// arrays must hold at least nDays entries. Entry 0 is never plotted because
					// the loop starts at 1.
					di = nbestHour[i];
					day = daysEntered[i];
				}
				else if(2 == chartType){
					// The Pbar arrays must likewise hold at least sDays entries, pairing by index.
					// For any chartType other than 1 or 2, day stays the current time and di stays
					// 0.0, and the loop runs sDays - 1 times.
					di = sBestHour[i];
					day = sdaysEntered[i];
				}
				
				
				//add to FY05
				if(day.compareTo(fy05Start) >= 0 && day.compareTo(fy05Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy05Start.getTime()) / (1000.0*60.0*60.0*24);
					
					// A failure here is only printed, and the loop goes on to the next year's
					// range and the next day.
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy05Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}
				
				//add to FY06
				if(day.compareTo(fy06Start) >= 0 && day.compareTo(fy06Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy06Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy06Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}
				
				//add to FY07
				if(day.compareTo(fy07Start) >= 0 && day.compareTo(fy07Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy07Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy07Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}
				
				//add to FY08
				if(day.compareTo(fy08Start) >= 0 && day.compareTo(fy08Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy08Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy08Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY09
				if(day.compareTo(fy09Start) >= 0 && day.compareTo(fy09Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy09Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy09Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY10
				if(day.compareTo(fy10Start) >= 0 && day.compareTo(fy10Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy10Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy10Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY11
				if(day.compareTo(fy11Start) >= 0 && day.compareTo(fy11Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy11Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy11Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY12
				if(day.compareTo(fy12Start) >= 0 && day.compareTo(fy12Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy12Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy12Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY13
				if(day.compareTo(fy13Start) >= 0 && day.compareTo(fy13Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy13Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy13Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY14
				if(day.compareTo(fy14Start) >= 0 && day.compareTo(fy14Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy14Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy14Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY15
				if(day.compareTo(fy15Start) >= 0 && day.compareTo(fy15Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy15Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy15Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY16
				if(day.compareTo(fy16Start) >= 0 && day.compareTo(fy16Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy16Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy16Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY17
				if(day.compareTo(fy17Start) >= 0 && day.compareTo(fy17Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy17Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy17Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY18
				if(day.compareTo(fy18Start) >= 0 && day.compareTo(fy18Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy18Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy18Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY19
				if(day.compareTo(fy19Start) >= 0 && day.compareTo(fy19Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy19Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy19Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY20
				if(day.compareTo(fy20Start) >= 0 && day.compareTo(fy20Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy20Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy20Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY21
				if(day.compareTo(fy21Start) >= 0 && day.compareTo(fy21Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy21Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy21Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY22
				if(day.compareTo(fy22Start) >= 0 && day.compareTo(fy22Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy22Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy22Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}


				//add to FY23
				if(day.compareTo(fy23Start) >= 0 && day.compareTo(fy23Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy23Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy23Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

			}
					
			//create the collection that holds all the series
			collection = new XYSeriesCollection(fy23Series);
			// The order of these calls sets each series index: Fiscal Year 23 is index 0 and each
			// older year is one higher, up to Fiscal Year 05 at 18. The paint indices below rely
			// on this order, so adding a year means shifting every one of them.
			collection.addSeries(fy22Series);
			collection.addSeries(fy21Series);
			collection.addSeries(fy20Series);
			collection.addSeries(fy19Series);
			collection.addSeries(fy18Series);
			collection.addSeries(fy17Series);
			collection.addSeries(fy16Series);
			collection.addSeries(fy15Series);
			collection.addSeries(fy14Series);
			collection.addSeries(fy13Series);
			collection.addSeries(fy12Series);
			collection.addSeries(fy11Series);
			collection.addSeries(fy10Series);
			collection.addSeries(fy09Series);
			collection.addSeries(fy08Series);
			collection.addSeries(fy07Series);
			collection.addSeries(fy06Series);
			collection.addSeries(fy05Series);
						
			//create the axis
			NumberAxis xAxis = new NumberAxis("Days since October 1 ");
			// The y values are the stored best-hour values divided by 1000.
			NumberAxis yAxis = new NumberAxis("Best Protons in an Hour (1e15)");
			
			//create the plot
			XYPlot plot = new XYPlot(collection, xAxis, yAxis, null);
			
			//create a shapes only renderer
			XYItemRenderer xyItemRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());

			// The collection holds the series in reverse year order, so index 18 is Fiscal Year 05
			// and index 17 is Fiscal Year 06; these two take fixed colors because no color fields
			// exist for them.
			xyItemRenderer.setSeriesPaint(18, Color.darkGray);
			
	        plot.setRenderer(xyItemRenderer);
	        // Index n here is Fiscal Year (23 - n), so index 16 is Fiscal Year 07 and index 0 is
	        // Fiscal Year 23.
	        plot.getRenderer().setSeriesPaint(17, Color.magenta);
	        plot.getRenderer().setSeriesPaint(16, fy07color);
	        plot.getRenderer().setSeriesPaint(15, fy08color);
	        plot.getRenderer().setSeriesPaint(14, fy09color);
	        plot.getRenderer().setSeriesPaint(13, fy10color);
	        plot.getRenderer().setSeriesPaint(12, fy11color);
	        plot.getRenderer().setSeriesPaint(11, fy12color);
	        plot.getRenderer().setSeriesPaint(10, fy13color);
	        plot.getRenderer().setSeriesPaint(9, fy14color);
	        plot.getRenderer().setSeriesPaint(8, fy15color);
	        plot.getRenderer().setSeriesPaint(7, fy16color);
	        plot.getRenderer().setSeriesPaint(6, fy17color);
	        plot.getRenderer().setSeriesPaint(5, fy18color);
	        plot.getRenderer().setSeriesPaint(4, fy19color);
	        plot.getRenderer().setSeriesPaint(3, fy20color);
	        plot.getRenderer().setSeriesPaint(2, fy21color);
	        plot.getRenderer().setSeriesPaint(1, fy22color);
	        plot.getRenderer().setSeriesPaint(0, fy23color);
	        
	        
	        
	        
			// Fixed bounds keep the scale the same from one run to the next. Values above the
			// upper bound fall outside the visible plot.
			yAxis.setLowerBound(0.0);

			String title = "Best Protons in an Hour to ";
			if(1 == chartType){
				title += "NuMI";
				// NuMI values are shown from 0 to 200, in units of 1e15.
				yAxis.setUpperBound(200.0);
			}
			else if(2 == chartType){
				title += "Pbar";
				// Pbar values are shown from 0 to 30. For any other chartType the title has no
				// target name and only the lower bound is fixed.
				yAxis.setUpperBound(30.0);
			}
			
			//create the chart - set it to true for a legend
	        JFreeChart chart = new JFreeChart(title,  JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			try {
				
				//create a File for the image
				for(int i = 0; i < fileNames.length; i++){
					// The same chart goes to every name in the list, and an existing file with
					// that name is overwritten. An empty list writes nothing and still returns 0.
					File imageFile = new File(fileNames[i]);

					//create the output stream
					FileOutputStream fos = new FileOutputStream(imageFile);
					
					//write the plot as a PNG 
					try {
						// Every image is 600 by 400 pixels.
						ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
					}
					finally {
						// The stream is closed even when the write throws, and the exception then
						// reaches the outer catch.
						fos.close();
					}
				}
			}
			catch(Exception e){
				// The first failed file stops the loop, so the remaining names are not written.
				// Files written before it stay on disk.
				e.printStackTrace();
				return -1;
			}
					
			// 0 means every file was written, and -1 means a file could not be opened or written.
			return 0;
		}

	

	/*
	 * Create chart of the best power in the hour for 
	 * each day, one series per fiscal year.
	 * 
	 * Make chart appropriate for type 1=NuMI/NoVA plot
	 *                                  2=Pbar plot
	 * Write the chart as PNG to each file named in sName.
	 * Returns 0 on success, -1 on error.
	 */
	public int createDailyBestPowerHourYearChart(int chartType, String sName[]){
		
		SimpleDateFormat formatter    =  new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dateParser   =  new SimpleDateFormat("MM/dd/yy");
	
		XYSeries fy05List     =  new XYSeries("Fiscal Year 05");
		XYSeries fy06List     =  new XYSeries("Fiscal Year 06");
		XYSeries fy07List     =  new XYSeries("Fiscal Year 07");
		XYSeries fy08List     =  new XYSeries("Fiscal Year 08");
		XYSeries fy09List     =  new XYSeries("Fiscal Year 09");
		XYSeries fy10List     =  new XYSeries("Fiscal Year 10");
		XYSeries fy11List     =  new XYSeries("Fiscal Year 11");
		XYSeries fy12List     =  new XYSeries("Fiscal Year 12");
		XYSeries fy13List     =  new XYSeries("Fiscal Year 13");
		XYSeries fy14List     =  new XYSeries("Fiscal Year 14");
		XYSeries fy15List     =  new XYSeries("Fiscal Year 15");
		XYSeries fy16List     =  new XYSeries("Fiscal Year 16");
		XYSeries fy17List     =  new XYSeries("Fiscal Year 17");
		XYSeries fy18List     =  new XYSeries("Fiscal Year 18");
		XYSeries fy19List     =  new XYSeries("Fiscal Year 19");
		XYSeries fy20List     =  new XYSeries("Fiscal Year 20");
		XYSeries fy21List     =  new XYSeries("Fiscal Year 21");
		XYSeries fy22List     =  new XYSeries("Fiscal Year 22");
		XYSeries fy23List     =  new XYSeries("Fiscal Year 23");
		String chartTitle = "";

		/* Loop over all the days and put each
		 * day's best hour into the series of its
		 * fiscal year.
		 */
		
		// Check amount of data we have to plot
		int nAntiP = sDays;
		// Only type 1 reads the nDays arrays. Every other type uses the sDays count, even though
		// it reads no arrays.
		if (1 == chartType) 
			nAntiP = nDays;

		double maxHour  = -1.0;
		// The loop starts at index 1, so element 0 is never plotted and never counts toward
		// maxHour. When the count is 0 or 1 the loop does not run, and maxHour stays at -1.0.
		for (int i=1; i < nAntiP; i++) {
			double testHour  =  0.0;
			double datm2     =  0.0;
			// This is only a placeholder. If chartType is neither 1 nor 2, the current time is
			// used with testHour 0.0, and that adds a zero point to whichever year contains today.
			Date   dayStamp  =  new Date();
			
			if (1 == chartType) {    // For NuMI/NOvA Plot
				// The stored value is scaled by 192 * 100 / 3600, so 36000 becomes 192000. It is
				// divided by 1000 when plotted, so that point appears as 192.0 on the kW axis.
				testHour  =  nbestHour[i] * 192.0 * 100.0 / 3600.0;
				dayStamp  =  daysEntered[i];
			} else if (2 == chartType) {  // For Pbar Stack Plot
				testHour   =  sBestHour[i] * 192.0 * 100.0 / 3600.0;
			
				dayStamp  =  sdaysEntered[i];
			} 
			
			
			if (testHour > maxHour)
				maxHour = testHour;
		
			// Check if in FY05; x value is days since the start of the fiscal year
			if (dayStamp.compareTo(fy05Start) >= 0  &&  dayStamp.compareTo(fy05Stop) < 0) {
				// 8.64E07 is the number of milliseconds in a day, so x is a fractional day count.
				// For example, a stamp 36 hours after the start gives 1.5.
				datm2  = ((dayStamp.getTime() - fy05Start.getTime()))/(8.64E07);
				
				// If adding a point fails, only that point is dropped. The stack trace is printed
				// and the loop goes on to the next year and day.
				try {
					fy05List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
				
			// Check if in FY06
			if (dayStamp.compareTo(fy06Start) >= 0  &&  dayStamp.compareTo(fy06Stop) < 0) {
				datm2  = ((dayStamp.getTime() - fy06Start.getTime()))/(8.64E07);
					
				try {
					fy06List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY07
			if (dayStamp.compareTo(fy07Start) >= 0  &&  dayStamp.compareTo(fy07Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy07Start.getTime()))/(8.64E07);
					
				try {
					fy07List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Check if in FY08
			if (dayStamp.compareTo(fy08Start) >= 0  &&  dayStamp.compareTo(fy08Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy08Start.getTime()))/(8.64E07);
					
				try {
					fy08List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY09
			if (dayStamp.compareTo(fy09Start) >= 0  &&  dayStamp.compareTo(fy09Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy09Start.getTime()))/(8.64E07);
					
				try {
					fy09List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY10
			if (dayStamp.compareTo(fy10Start) >= 0  &&  dayStamp.compareTo(fy10Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy10Start.getTime()))/(8.64E07);
					
				try {
					fy10List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY11
			if (dayStamp.compareTo(fy11Start) >= 0  &&  dayStamp.compareTo(fy11Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy11Start.getTime()))/(8.64E07);
					
				try {
					fy11List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Check if in FY12
			if (dayStamp.compareTo(fy12Start) >= 0  &&  dayStamp.compareTo(fy12Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy12Start.getTime()))/(8.64E07);
					
				try {
					fy12List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY13
			if (dayStamp.compareTo(fy13Start) >= 0  &&  dayStamp.compareTo(fy13Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy13Start.getTime()))/(8.64E07);
					
				try {
					fy13List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY14
			if (dayStamp.compareTo(fy14Start) >= 0  &&  dayStamp.compareTo(fy14Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy14Start.getTime()))/(8.64E07);
					
				try {
					fy14List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY15
			if (dayStamp.compareTo(fy15Start) >= 0  &&  dayStamp.compareTo(fy15Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy15Start.getTime()))/(8.64E07);
					
				try {
					fy15List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY16
			if (dayStamp.compareTo(fy16Start) >= 0  &&  dayStamp.compareTo(fy16Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy16Start.getTime()))/(8.64E07);
					
				try {
					fy16List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY17
			if (dayStamp.compareTo(fy17Start) >= 0  &&  dayStamp.compareTo(fy17Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy17Start.getTime()))/(8.64E07);
					
				try {
					fy17List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY18
			if (dayStamp.compareTo(fy18Start) >= 0  &&  dayStamp.compareTo(fy18Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy18Start.getTime()))/(8.64E07);
					
				try {
					fy18List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY19
			if (dayStamp.compareTo(fy19Start) >= 0  &&  dayStamp.compareTo(fy19Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy19Start.getTime()))/(8.64E07);
					
				try {
					fy19List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY20
			if (dayStamp.compareTo(fy20Start) >= 0  &&  dayStamp.compareTo(fy20Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy20Start.getTime()))/(8.64E07);
					
				try {
					fy20List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY21
			if (dayStamp.compareTo(fy21Start) >= 0  &&  dayStamp.compareTo(fy21Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy21Start.getTime()))/(8.64E07);
					
				try {
					fy21List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Check if in FY22
			if (dayStamp.compareTo(fy22Start) >= 0  &&  dayStamp.compareTo(fy22Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy22Start.getTime()))/(8.64E07);
					
				try {
					fy22List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY23
			if (dayStamp.compareTo(fy23Start) >= 0  &&  dayStamp.compareTo(fy23Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy23Start.getTime()))/(8.64E07);
					
				try {
					fy23List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		
		// The order of addition sets the series indices: FY23 is index 0 and FY05 is index 18. The
		// setSeriesPaint indices below depend on this order, so a new year must shift every one of
		// them.
		XYSeriesCollection dataSet = new XYSeriesCollection(fy23List);
		dataSet.addSeries(fy22List);
		dataSet.addSeries(fy21List);
		dataSet.addSeries(fy20List);
		dataSet.addSeries(fy19List);
		dataSet.addSeries(fy18List);
		dataSet.addSeries(fy17List); 
		dataSet.addSeries(fy16List); 
		dataSet.addSeries(fy15List);
		dataSet.addSeries(fy14List); 
		dataSet.addSeries(fy13List); 
		dataSet.addSeries(fy12List);
		dataSet.addSeries(fy11List); 
		dataSet.addSeries(fy10List); 
		dataSet.addSeries(fy09List);
		dataSet.addSeries(fy08List); 
		dataSet.addSeries(fy07List);  
		dataSet.addSeries(fy06List); 
		dataSet.addSeries(fy05List); 

		

		// The label is only correct if each fyXXStart is set to October 1 of that year.
		NumberAxis timeAxis = new NumberAxis("Days since October 1 ");
		NumberAxis hourAxis = new NumberAxis("Peak Hour (kW)");

		XYPlot dailyPlot = new XYPlot(dataSet,timeAxis,hourAxis,null);
		
		dailyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		// Index 18 is FY05 and index 17 is FY06. These two use stock colours because the class has
		// no fields for them.
		dailyPlot.getRenderer().setSeriesPaint(18, Color.darkGray);
		dailyPlot.getRenderer().setSeriesPaint(17, Color.magenta);
		dailyPlot.getRenderer().setSeriesPaint(16, fy07color);
		dailyPlot.getRenderer().setSeriesPaint(15, fy08color);
		dailyPlot.getRenderer().setSeriesPaint(14, fy09color);
		dailyPlot.getRenderer().setSeriesPaint(13, fy10color);
		dailyPlot.getRenderer().setSeriesPaint(12, fy11color);
		dailyPlot.getRenderer().setSeriesPaint(11, fy12color);
		dailyPlot.getRenderer().setSeriesPaint(10, fy13color);
		dailyPlot.getRenderer().setSeriesPaint(9, fy14color);
		dailyPlot.getRenderer().setSeriesPaint(8, fy15color);
		dailyPlot.getRenderer().setSeriesPaint(7, fy16color);
		dailyPlot.getRenderer().setSeriesPaint(6, fy17color);
		dailyPlot.getRenderer().setSeriesPaint(5, fy18color);
		dailyPlot.getRenderer().setSeriesPaint(4, fy19color);
		dailyPlot.getRenderer().setSeriesPaint(3, fy20color);
		dailyPlot.getRenderer().setSeriesPaint(2, fy21color);
		dailyPlot.getRenderer().setSeriesPaint(1, fy22color);
		dailyPlot.getRenderer().setSeriesPaint(0, fy23color);

		// Both chart types start the y axis at zero.
		hourAxis.setLowerBound(0.0);

		DecimalFormat df = new DecimalFormat("####.0;-####.0");
		
		// Create title string 
		chartTitle = "Peak Power (Hour) to ";
		if (1 == chartType) {    // For NuMI/NOvA Plot
			// maxHour uses the same scale as the plotted points. If nothing was plotted, this
			// shows -1.0/1000 rounded to one decimal.
			String intensity = df.format((maxHour/1000.0));
			chartTitle = chartTitle + "NuMI " + intensity + " kW";	
		} else if (2 == chartType) {   // Antiprotons
			chartTitle = chartTitle + "Pbar";
			// Only the Pbar plot gets a fixed ceiling. The NuMI plot's upper bound is left to
			// automatic range.
			hourAxis.setUpperBound(20.0);
		}
		

		// The final true turns on the legend, which lists the years in series index order, newest
		// first.
		JFreeChart pHrChart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT, dailyPlot, true);

		try {
			//Open and write graph to each file
			for (int j=0; j < sName.length; j++) {
				File gc = new File(sName[j]);
				// Each file gets the same 600 by 400 image of the same chart.
				ChartUtilities.writeChartAsPNG(new FileOutputStream(gc), pHrChart, 600, 400);
			}
		} catch (Exception e){
			e.printStackTrace();    
			return -1;
		}
		// 0 is returned even when no day fell in any range.
		return 0;
	}

	
	/**
	 * Plots per-day best-hour values, one series per fiscal year, and writes the 600 by 400 chart
	 * to each file in fileName. Returns 0 when every file is written and -1 after the first
	 * failure.
	 */
	public int createDailyBestHourChart( int numiPbar, String fileName[] ) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");	
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yy");

		TimeSeries s05 = new TimeSeries("Fiscal Year 05", Second.class);
		TimeSeries s06 = new TimeSeries("Fiscal Year 06", Second.class);
		TimeSeries s07 = new TimeSeries("Fiscal Year 07", Second.class);
		TimeSeries s08 = new TimeSeries("Fiscal Year 08", Second.class);
		TimeSeries s09 = new TimeSeries("Fiscal Year 09", Second.class);
		TimeSeries s10 = new TimeSeries("Fiscal Year 10", Second.class);
		TimeSeries s11 = new TimeSeries("Fiscal Year 11", Second.class);
		TimeSeries s12 = new TimeSeries("Fiscal Year 12", Second.class);
		TimeSeries s13 = new TimeSeries("Fiscal Year 13", Second.class);
		TimeSeries s14 = new TimeSeries("Fiscal Year 14", Second.class);
		TimeSeries s15 = new TimeSeries("Fiscal Year 15", Second.class);
		TimeSeries s16 = new TimeSeries("Fiscal Year 16", Second.class);
		TimeSeries s17 = new TimeSeries("Fiscal Year 17", Second.class);
		TimeSeries s18 = new TimeSeries("Fiscal Year 18", Second.class);
		TimeSeries s19 = new TimeSeries("Fiscal Year 19", Second.class);
		TimeSeries s20 = new TimeSeries("Fiscal Year 20", Second.class);
		TimeSeries s21 = new TimeSeries("Fiscal Year 21", Second.class);
		TimeSeries s22 = new TimeSeries("Fiscal Year 22", Second.class);
		TimeSeries s23 = new TimeSeries("Fiscal Year 23", Second.class);

		// numiPbar 1 reads the nDays arrays and 2 reads the sDays arrays. Any other value still
		// loops over sDays entries but plots 0 at the current time, and gives the title no beam
		// name and the axis no upper bound.
		int limit = sDays;
		if ( 1 == numiPbar ) limit = nDays;

		// Index 0 of each array is never plotted. The count must not exceed the array length, or
		// the read throws ArrayIndexOutOfBoundsException.
		for ( int i = 1; i < limit; i++) {
			double bhProtons = 0;
			Date bhDate = new Date();
			if ( 1 == numiPbar ) {
				bhProtons = nbestHour[i];
				bhDate = daysEntered[i];
			} else if ( 2 == numiPbar ) {
				bhProtons = sBestHour[i];
				bhDate = sdaysEntered[i];
			}
		
			// Each range includes its start and excludes its stop, so a date equal to a stop lands
			// in the next year only if that year starts at the same instant. Every start and stop
			// compared here must be set before this runs, because Date.compareTo throws
			// NullPointerException on a null argument.
			if ( ( bhDate.compareTo(fy05Start) >= 0) && (bhDate.compareTo(fy05Stop) < 0)) {
				try {
					// A Second-based series holds one value per second. A second entry with the
					// same timestamp makes add throw, and the catch drops that point and carries
					// on. Dividing by 1000 matches the 1e15 axis label when stored values are in
					// units of 1e12, so 150000 plots as 150.
					s05.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy06Start) >= 0) && (bhDate.compareTo(fy06Stop) < 0)) {
				try {
					s06.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy08Start) >= 0) && (bhDate.compareTo(fy08Stop) < 0)) {
				try {
					s08.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy09Start) >= 0) && (bhDate.compareTo(fy09Stop) < 0)) {
				try {
					s09.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy10Start) >= 0) && (bhDate.compareTo(fy10Stop) < 0)) {
				try {
					s10.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy11Start) >= 0) && (bhDate.compareTo(fy11Stop) < 0)) {
				try {
					s11.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy12Start) >= 0) && (bhDate.compareTo(fy12Stop) < 0)) {
				try {
					s12.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy13Start) >= 0) && (bhDate.compareTo(fy13Stop) < 0)) {
				try {
					s13.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy14Start) >= 0) && (bhDate.compareTo(fy14Stop) < 0)) {
				try {
					s14.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy15Start) >= 0) && (bhDate.compareTo(fy15Stop) < 0)) {
				try {
					s15.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy16Start) >= 0) && (bhDate.compareTo(fy16Stop) < 0)) {
				try {
					s16.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy17Start) >= 0) && (bhDate.compareTo(fy17Stop) < 0)) {
				try {
					s17.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy18Start) >= 0) && (bhDate.compareTo(fy18Stop) < 0)) {
				try {
					s18.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy19Start) >= 0) && (bhDate.compareTo(fy19Stop) < 0)) {
				try {
					s19.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy20Start) >= 0) && (bhDate.compareTo(fy20Stop) < 0)) {
				try {
					s20.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if ( ( bhDate.compareTo(fy21Start) >= 0) && (bhDate.compareTo(fy21Stop) < 0)) {
				try {
					s21.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}			
			
			if ( ( bhDate.compareTo(fy22Start) >= 0) && (bhDate.compareTo(fy22Stop) < 0)) {
				try {
					s22.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			
			if ( ( bhDate.compareTo(fy23Start) >= 0) && (bhDate.compareTo(fy23Stop) < 0)) {
				try {
					s23.add(new Second (bhDate), bhProtons/1000.);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
		
		// Series are added newest first, so series index 0 is FY23 and index 18 is FY05. The paint
		// indices below and the legend order depend on this, and inserting a year shifts every
		// index.
		TimeSeriesCollection lSeries = new TimeSeriesCollection(s23);
		
		lSeries.addSeries(s22);
		lSeries.addSeries(s21);
		lSeries.addSeries(s20);
		lSeries.addSeries(s19);
		lSeries.addSeries(s18);
		lSeries.addSeries(s17);
		lSeries.addSeries(s16);
		lSeries.addSeries(s15);
		lSeries.addSeries(s14);
		lSeries.addSeries(s13);
		lSeries.addSeries(s12);
		lSeries.addSeries(s11);
		lSeries.addSeries(s10);
		lSeries.addSeries(s09);
		lSeries.addSeries(s08);
		lSeries.addSeries(s07);
		lSeries.addSeries(s06);
		lSeries.addSeries(s05);

		DateAxis dateAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Best Protons in an Hour (1e15)");
		
		XYPlot xyplot = new XYPlot(lSeries, dateAxis, valueAxis, null);
		// Renderer type 1 draws shapes only, with no connecting lines, and gives each point a
		// tooltip with its date and value.
		xyplot.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

		// Indices 18 and 17 are FY05 and FY06, which use library colors. The rest map to the
		// fyNNcolor fields in reverse year order.
		xyplot.getRenderer().setSeriesPaint(18, Color.darkGray);
		xyplot.getRenderer().setSeriesPaint(17, Color.magenta);
		xyplot.getRenderer().setSeriesPaint(16, fy07color);
		xyplot.getRenderer().setSeriesPaint(15, fy08color);
		xyplot.getRenderer().setSeriesPaint(14, fy09color);
		xyplot.getRenderer().setSeriesPaint(13, fy10color);
		xyplot.getRenderer().setSeriesPaint(12, fy11color);
		xyplot.getRenderer().setSeriesPaint(11, fy12color);
		xyplot.getRenderer().setSeriesPaint(10, fy13color);
		xyplot.getRenderer().setSeriesPaint( 9, fy14color);
		xyplot.getRenderer().setSeriesPaint( 8, fy15color);
		xyplot.getRenderer().setSeriesPaint( 7, fy16color);
		xyplot.getRenderer().setSeriesPaint( 6, fy17color);
		xyplot.getRenderer().setSeriesPaint( 5, fy18color);
		xyplot.getRenderer().setSeriesPaint( 4, fy19color);
		xyplot.getRenderer().setSeriesPaint( 3, fy20color);
		xyplot.getRenderer().setSeriesPaint( 2, fy21color);
		xyplot.getRenderer().setSeriesPaint( 1, fy22color);
		xyplot.getRenderer().setSeriesPaint( 0, fy23color);
		
		// The axis runs from 0 to a fixed top per beam, so points above that top fall outside the
		// visible range.
		valueAxis.setLowerBound(0);

		String titleString = "Best Protons in an Hour to "; 
		if ( 1 == numiPbar ) {
			titleString += "NuMI";
			valueAxis.setUpperBound(200);
		} else if ( 2 == numiPbar ) {
			titleString += "Pbar";
			valueAxis.setUpperBound(30);
		}
		
		JFreeChart lChart = new JFreeChart(titleString, JFreeChart.DEFAULT_TITLE_FONT,xyplot, true);

		try {
			// The same chart is written to every name in order. The first failure stops the loop
			// and returns -1, leaving files already written in place. An empty array writes
			// nothing and returns 0.
			for (int i=0; i<fileName.length; i++) {
				File outfile = new File(fileName[i]);
				FileOutputStream out = new FileOutputStream(outfile);
				try {
					ChartUtilities.writeChartAsPNG(out, lChart, 600, 400);
				} finally {
					// Closing in finally releases the file handle even when PNG encoding throws.
					out.close();
				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
			return (-1);
		}
		return(0);
	}

	
	/**
	 * Plots a running sum of bprotons, one series per fiscal year, and writes the 600 by 400 chart
	 * to each file in fileName. Returns 0 when every file is written and -1 after the first
	 * failure.
	 */
	public int createIntegratedBeamToBoosterChart( String fileName[] ) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");	
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yy");

		TimeSeries s05 = new TimeSeries("Fiscal Year 05", Second.class);
		TimeSeries s06 = new TimeSeries("Fiscal Year 06", Second.class);
		TimeSeries s07 = new TimeSeries("Fiscal Year 07", Second.class);
		TimeSeries s08 = new TimeSeries("Fiscal Year 08", Second.class);
		TimeSeries s09 = new TimeSeries("Fiscal Year 09", Second.class);
		TimeSeries s10 = new TimeSeries("Fiscal Year 10", Second.class);
		TimeSeries s11 = new TimeSeries("Fiscal Year 11", Second.class);
		TimeSeries s12 = new TimeSeries("Fiscal Year 12", Second.class);
		TimeSeries s13 = new TimeSeries("Fiscal Year 13", Second.class);
		TimeSeries s14 = new TimeSeries("Fiscal Year 14", Second.class);
		TimeSeries s15 = new TimeSeries("Fiscal Year 15", Second.class);
		TimeSeries s16 = new TimeSeries("Fiscal Year 16", Second.class);
		TimeSeries s17 = new TimeSeries("Fiscal Year 17", Second.class);
		TimeSeries s18 = new TimeSeries("Fiscal Year 18", Second.class);
		TimeSeries s19 = new TimeSeries("Fiscal Year 19", Second.class);
		TimeSeries s20 = new TimeSeries("Fiscal Year 20", Second.class);
		TimeSeries s21 = new TimeSeries("Fiscal Year 21", Second.class);
		TimeSeries s22 = new TimeSeries("Fiscal Year 22", Second.class);
		TimeSeries s23 = new TimeSeries("Fiscal Year 23", Second.class);

		// The running total is never reset at a fiscal-year boundary, so each year's curve starts
		// from the total reached by the earlier years. A date inside two overlapping year ranges
		// has its protons added twice.
		double integratedProtons = 0;
		// Index 0 is never summed. bdays must not exceed the length of bdaysEntered or bprotons.
		for ( int i = 1; i < bdays; i++) {
			if (( bdaysEntered[i].compareTo(fy05Start) >= 0) && (bdaysEntered[i].compareTo(fy05Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					// Totals are divided by 1e6 for the 1e18 axis label, so stored values are in
					// units of 1e12 when the label holds; a total of 2.5e6 plots as 2.5.
					s05.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy06Start) >= 0) && (bdaysEntered[i].compareTo(fy06Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s06.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy07Start) >= 0) && (bdaysEntered[i].compareTo(fy07Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s07.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy08Start) >= 0) && (bdaysEntered[i].compareTo(fy08Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s08.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy09Start) >= 0) && (bdaysEntered[i].compareTo(fy09Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s09.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy10Start) >= 0) && (bdaysEntered[i].compareTo(fy10Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s10.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy11Start) >= 0) && (bdaysEntered[i].compareTo(fy11Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s11.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy12Start) >= 0) && (bdaysEntered[i].compareTo(fy12Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s12.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy13Start) >= 0) && (bdaysEntered[i].compareTo(fy13Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s13.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy14Start) >= 0) && (bdaysEntered[i].compareTo(fy14Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s14.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy15Start) >= 0) && (bdaysEntered[i].compareTo(fy15Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s15.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy16Start) >= 0) && (bdaysEntered[i].compareTo(fy16Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s16.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy17Start) >= 0) && (bdaysEntered[i].compareTo(fy17Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s17.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy18Start) >= 0) && (bdaysEntered[i].compareTo(fy18Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s18.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy19Start) >= 0) && (bdaysEntered[i].compareTo(fy19Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s19.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy20Start) >= 0) && (bdaysEntered[i].compareTo(fy20Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s20.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy21Start) >= 0) && (bdaysEntered[i].compareTo(fy21Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s21.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy22Start) >= 0) && (bdaysEntered[i].compareTo(fy22Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s22.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			if (( bdaysEntered[i].compareTo(fy23Start) >= 0) && (bdaysEntered[i].compareTo(fy23Stop) < 0)) {
				integratedProtons += bprotons[i];
				try {
					s23.add(new Second (bdaysEntered[i]), integratedProtons /1e6); 
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}

		TimeSeriesCollection lSeries = new TimeSeriesCollection(s23);
		
		lSeries.addSeries(s22);
		lSeries.addSeries(s21);
		lSeries.addSeries(s20);
		lSeries.addSeries(s19);
		lSeries.addSeries(s18);
		lSeries.addSeries(s17);
		lSeries.addSeries(s16);
		lSeries.addSeries(s15);
		lSeries.addSeries(s14);
		lSeries.addSeries(s13);
		lSeries.addSeries(s12);
		lSeries.addSeries(s11);
		lSeries.addSeries(s10);
		lSeries.addSeries(s09);
		lSeries.addSeries(s08);
		lSeries.addSeries(s07);
		lSeries.addSeries(s06);
		lSeries.addSeries(s05);

		DateAxis dateAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");
		
		XYPlot xyplot = new XYPlot(lSeries, dateAxis, valueAxis, null);
		xyplot.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

		xyplot.getRenderer().setSeriesPaint(18, Color.darkGray);
		xyplot.getRenderer().setSeriesPaint(17, Color.magenta);
		xyplot.getRenderer().setSeriesPaint(16, fy07color);
		xyplot.getRenderer().setSeriesPaint(15, fy08color);
		xyplot.getRenderer().setSeriesPaint(14, fy09color);
		xyplot.getRenderer().setSeriesPaint(13, fy10color);
		xyplot.getRenderer().setSeriesPaint(12, fy11color);
		xyplot.getRenderer().setSeriesPaint(11, fy12color);
		xyplot.getRenderer().setSeriesPaint(10, fy13color);
		xyplot.getRenderer().setSeriesPaint( 9, fy14color);
		xyplot.getRenderer().setSeriesPaint( 8, fy15color);
		xyplot.getRenderer().setSeriesPaint( 7, fy16color);
		xyplot.getRenderer().setSeriesPaint( 6, fy17color);
		xyplot.getRenderer().setSeriesPaint( 5, fy18color);
		xyplot.getRenderer().setSeriesPaint( 4, fy19color);
		xyplot.getRenderer().setSeriesPaint( 3, fy20color);
		xyplot.getRenderer().setSeriesPaint( 2, fy21color);
		xyplot.getRenderer().setSeriesPaint( 1, fy22color);
		xyplot.getRenderer().setSeriesPaint( 0, fy23color);
		
		String titleString = "Integrated Beam through Booster"; 

		JFreeChart lChart = new JFreeChart(titleString, JFreeChart.DEFAULT_TITLE_FONT,xyplot, true);

		try {
			for (int i=0; i<fileName.length; i++) {
				File outfile = new File(fileName[i]);
				FileOutputStream out = new FileOutputStream(outfile);
				try {
					ChartUtilities.writeChartAsPNG(out, lChart, 600, 400);
				} finally {
					out.close();
				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
			return (-1);
		}
		return(0);
	}


    /**
     * Writes the same 900x600 PNG to every name in output_filenames. Returns 0 on success,
     * including when the array is empty. Returns -1 if any write fails or the array is null, and
     * the remaining files are then not written.
     */
    public int createDailyBeamToBoosterChart(String[] output_filenames)
    {
        XYSeries fy05Series;
        XYSeries fy06Series;
        XYSeries fy07Series;
        XYSeries fy08Series;
        XYSeries fy09Series;
        XYSeries fy10Series;
        XYSeries fy11Series;
        XYSeries fy12Series;
        XYSeries fy13Series;
        XYSeries fy14Series;
        XYSeries fy15Series;
        XYSeries fy16Series;
        XYSeries fy17Series;
        XYSeries fy18Series;
        XYSeries fy19Series;
        XYSeries fy20Series;
        XYSeries fy21Series;
        XYSeries fy22Series;
        XYSeries fy23Series;
        
        XYSeries designSeries;
        XYSeries baseSeries;

        DateFormat formatter;
        // This formatter is not used for parsing in this method.
        formatter = new SimpleDateFormat("MM/dd/yyyy");
        
        DateFormat designFormatter;
        // A two-digit year is resolved by SimpleDateFormat to fall within 80 years before and 20
        // years after the moment this formatter was created.
        designFormatter = new SimpleDateFormat("MM/dd/yy");

        double daysSinceOct1;
        
        fy05Series = new XYSeries("Fiscal Year 05");
        fy06Series = new XYSeries("Fiscal Year 06");
        fy07Series = new XYSeries("Fiscal Year 07");
        fy08Series = new XYSeries("Fiscal Year 08");
        fy09Series = new XYSeries("Fiscal Year 09");
        fy10Series = new XYSeries("Fiscal Year 10");
        fy11Series = new XYSeries("Fiscal Year 11");
        fy12Series = new XYSeries("Fiscal Year 12");
        fy13Series = new XYSeries("Fiscal Year 13");
        fy14Series = new XYSeries("Fiscal Year 14");
        fy15Series = new XYSeries("Fiscal Year 15");
        fy16Series = new XYSeries("Fiscal Year 16");
        fy17Series = new XYSeries("Fiscal Year 17");
        fy18Series = new XYSeries("Fiscal Year 18");
        fy19Series = new XYSeries("Fiscal Year 19");
        fy20Series = new XYSeries("Fiscal Year 20");
        fy21Series = new XYSeries("Fiscal Year 21");
        fy22Series = new XYSeries("Fiscal Year 22");
        fy23Series = new XYSeries("Fiscal Year 23");
        
        designSeries = new XYSeries("Design");
        baseSeries = new XYSeries("Base");
        
        /* Sort each daily entry into the series of its fiscal year */
        for(int i=1;i<bdays;i++)
        {
            if((bdaysEntered[i].compareTo(fy05Start) >= 0) && (bdaysEntered[i].compareTo(fy05Stop) < 0))
            {
                // Fractional days since the fiscal-year start, dividing by 86,400,000 ms per day.
                // A date at noon on the year's second day gives 1.5.
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy05Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    // Scales the daily value to a per-hour figure in the axis units. For example,
                    // 48,000 becomes 48,000 / 1000 / 24 = 2.0. A failed add is printed and only
                    // that day is skipped.
                    fy05Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy06Start) >= 0) && (bdaysEntered[i].compareTo(fy06Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy06Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy06Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }    

            if((bdaysEntered[i].compareTo(fy07Start) >= 0) && (bdaysEntered[i].compareTo(fy07Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy07Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy07Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy08Start) >= 0) && (bdaysEntered[i].compareTo(fy08Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy08Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy08Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy09Start) >= 0) && (bdaysEntered[i].compareTo(fy09Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy09Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy09Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy10Start) >= 0) && (bdaysEntered[i].compareTo(fy10Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy10Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy10Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy11Start) >= 0) && (bdaysEntered[i].compareTo(fy11Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy11Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy11Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy12Start) >= 0) && (bdaysEntered[i].compareTo(fy12Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy12Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy12Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy13Start) >= 0) && (bdaysEntered[i].compareTo(fy13Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy13Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy13Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy14Start) >= 0) && (bdaysEntered[i].compareTo(fy14Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy14Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy14Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy15Start) >= 0) && (bdaysEntered[i].compareTo(fy15Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy15Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                { 
                    fy15Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy16Start) >= 0) && (bdaysEntered[i].compareTo(fy16Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy16Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy16Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy17Start) >= 0) && (bdaysEntered[i].compareTo(fy17Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy17Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy17Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy18Start) >= 0) && (bdaysEntered[i].compareTo(fy18Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy18Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy19Start) >= 0) && (bdaysEntered[i].compareTo(fy19Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy19Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy20Start) >= 0) && (bdaysEntered[i].compareTo(fy20Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy20Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy21Start) >= 0) && (bdaysEntered[i].compareTo(fy21Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy21Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));                    
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy22Start) >= 0) && (bdaysEntered[i].compareTo(fy22Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy22Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));  
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy23Start) >= 0) && (bdaysEntered[i].compareTo(fy23Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy23Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));                    
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
                        
        }

        // Every row has 53 columns, so this loops over 53 weeks.
        int j = bbaseIntWeekProt[1].length;        
        for (int i=0;i<j;i++)
        {
            try
            {
                // Row 18 is the row plotted against fy23Start below, so this row and that date
                // must be moved together when a year is added. An empty, null or unparsable date
                // throws and skips only that week.
                Date designStartDate = designFormatter.parse(bdesignDate[18][i]);
             
                Date curDate;
                curDate = new Date();
                Date tmpDate;
                /* 1 week in the future */
                tmpDate = new Date(curDate.getTime() + 1000 * 60 * 60 * 24 * 7);
                
                double daysToNextDataPoint;
                // Design and base points are placed on the same day axis as the fy23 series. A
                // design date falling before fy23Start gives a negative x value.
                daysToNextDataPoint = (designStartDate.getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24);
                
                // Only divided by 1000, unlike the daily values, which are also divided by 24.
                designSeries.add(daysToNextDataPoint, (bdesProtPerHour[18][i] / (double)1000.0));                
                baseSeries.add(daysToNextDataPoint, (bbaseProtPerHour[18][i] / (double)1000.0));
                
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }        

        // Dataset 0 holds fy23 at index 0 and then the years in descending order, so fy05 ends up
        // at index 18. The setSeriesPaint indices below depend on this order.
        XYSeriesCollection rs = new XYSeriesCollection(fy23Series);
        XYSeriesCollection rs2 = new XYSeriesCollection(designSeries);
        
        // Dataset 1 holds Design at index 0 and Base at index 1.
        rs2.addSeries(baseSeries);
        
        rs.addSeries(fy22Series);
        rs.addSeries(fy21Series);
        rs.addSeries(fy20Series);
        rs.addSeries(fy19Series);
        rs.addSeries(fy18Series);
        rs.addSeries(fy17Series);
        rs.addSeries(fy16Series);
        rs.addSeries(fy15Series);
        rs.addSeries(fy14Series);
        rs.addSeries(fy13Series);
        rs.addSeries(fy12Series);
        rs.addSeries(fy11Series);
        rs.addSeries(fy10Series);
        rs.addSeries(fy09Series);
        rs.addSeries(fy08Series);
        rs.addSeries(fy07Series);
        rs.addSeries(fy06Series);
        rs.addSeries(fy05Series);

        NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
        NumberAxis rangeAxis = new NumberAxis("Average Protons per Hour (1e15)");
        
        
        XYPlot plot = new XYPlot(rs, domainAxis, rangeAxis, null);
        // Daily points are drawn as shapes only, without connecting lines.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // Index 18 is fy05 and index 17 is fy06. Those two years use library colors, and the rest
        // use the class fields.
        plot.getRenderer().setSeriesPaint(18, Color.darkGray);
        plot.getRenderer().setSeriesPaint(17, Color.magenta);
        plot.getRenderer().setSeriesPaint(16, fy07color);
        plot.getRenderer().setSeriesPaint(15, fy08color);
        plot.getRenderer().setSeriesPaint(14, fy09color);
        plot.getRenderer().setSeriesPaint(13, fy10color);
        plot.getRenderer().setSeriesPaint(12, fy11color);
        plot.getRenderer().setSeriesPaint(11, fy12color);
        plot.getRenderer().setSeriesPaint(10, fy13color);
        plot.getRenderer().setSeriesPaint(9, fy14color);
        plot.getRenderer().setSeriesPaint(8, fy15color);
        plot.getRenderer().setSeriesPaint(7, fy16color);
        plot.getRenderer().setSeriesPaint(6, fy17color);
        plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
        plot.getRenderer().setSeriesPaint(1, fy22color);
        plot.getRenderer().setSeriesPaint(0, fy23color);
             
        // A second renderer draws dataset 1 as lines, so the design and base curves do not take
        // the shape style or the year colors.
        XYItemRenderer sxyir2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        
        sxyir2.setSeriesPaint(0, Color.red);
        sxyir2.setSeriesPaint(1, Color.blue); 

        // Dataset 1 shares the plot's domain and range axes, so the design and base values must be
        // in the same units as the daily series.
        plot.setDataset(1, rs2);
        plot.setRenderer(1, sxyir2);
       
        // The final argument shows a legend, which lists every series, including any year with no
        // points.
        JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try
        {
            // A failure on any file jumps to the catch, so later names are skipped.
            for (int i=0;i<output_filenames.length;i++)
            {
                File outputChartFile = new File(output_filenames[i]);

                /* Write the chart as a PNG file */
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputChartFile), chart, 900, 600);
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return( -1 );
        }
        
        return( 0 );
    }



    // Reads the stored daily uptime and pulse counts, adds the days still missing up to stop,
    // rewrites the file and plots the 7 day running uptime together with the NuMI beam power.
    public int createNumiPowerAndUptimeChart(String[] diskFileName,
                                                   Date start, Date stop) {
        SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy");

        Date downTime = new Date();
        Date upTime = new Date();
        Date done = new Date();

        // Going to determine what days are already in the flat file for uptime.
        dataList = new ArrayList();
        uptimeDays = 0;
        try {
            File upTime_countsFile = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

            if(testing) upTime_countsFile  = new File("upTimeSY_counts.txt");

            FileReader dataFile = new FileReader(upTime_countsFile);
            char[] number7 = new char[1];
            String data = "";
            String delimiter = " ";
            int token = 0;
            int index =0;
            int index2 = 0;
            String numStr = new String("0");
            String numMins= new String("0");
            String num20Str= new String("0");
            String num21Str= new String("0");
            String utnPulsesStr= new String("0");
            String utnBeamPulsesStr= new String("0");
            String readinIn;
            String upTimeStr = new String();

            // The file is read one character at a time. Each row holds seven tab-separated fields,
            // and the last field ends at "\n", "\r" or "\0". The writer below ends rows with "\n"
            // only, which matches this reader.
            while ((token = dataFile.read(number7)) != -1) {
                index++;
                readinIn = new String(number7);

                switch(index2) {
                    case 0 : if(readinIn.equals("\t")) {
                        upTimeStr = data;
                        index2 = 1;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 1 : if(readinIn.equals("\t")) {
                        numStr = data;
                        index2 = 2;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 2 : if(readinIn.equals("\t")) {
                        numMins = data;
                        index2 = 3;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 3 : if(readinIn.equals("\t")) {
                        num20Str = data;
                        index2 = 4;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 4 : if(readinIn.equals("\t")) {
                        num21Str = data;
                        index2 = 5;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;
                    case 5 : if(readinIn.equals("\t")) {
                        utnPulsesStr = data;
                        index2 = 6;
                        data = new String("");
                    } else {
                        data = data + readinIn;
                    };
                    break;

                    // Only a complete seventh field adds the row to dataList. The list therefore
                    // always grows by seven strings per row, which both iterators below rely on.
                    case 6 : if(readinIn.equals("\n") || readinIn.equals("\0")
                            || readinIn.equals("\r")) {
                        utnBeamPulsesStr = data;
                        dataList.add(upTimeStr);
                        dataList.add(numStr);
                        dataList.add(numMins);
                        dataList.add(num20Str);
                        dataList.add(num21Str);
                        dataList.add(utnPulsesStr);
                        dataList.add(utnBeamPulsesStr);
                        System.out.println("next list element" + upTimeStr + " " +
                                numStr + " " + numMins + " " + num20Str + " " + num21Str + " " +
                                utnPulsesStr + " " + utnBeamPulsesStr);
                        // downTime ends as the date of the last row. A date that fails to parse
                        // throws, and the rest of the file is not read.
                        downTime = sdf.parse(upTimeStr);
                        uptimeDays++;
                        data = new String("");
                        index2 = 0;
                    } else {
                        data = data + readinIn;
                    };
                    break;


                }
            };
            dataFile.close();
        }
        catch(Exception e) {
            System.out.println("Unable to read upTimeSY_counts, check file");
            e.printStackTrace();
        };


        Calendar kpiTime = Calendar.getInstance();
        kpiTime.setTime(downTime);
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. This is midnight of the
        // last stored date, or of today if no row was read. Rows are dated by the end of the day
        // they cover, so fetching resumes with the next day and no day is repeated.
        done = new Date(kpiTime.get(1)-1900,
                kpiTime.get(2), kpiTime.get(5), 0, 0);

        try {
            // Now I need to collect data starting with done time
            while (done.compareTo(stop) < 0) {
                kpiTime.setTime(done);

                String kpiStr = " ";
                String upTimes = "https://downtime.example/cgi-mcr/dtx.pl?up_only=yes&from=" +
                        (kpiTime.get(2)+1) + "%2F" + kpiTime.get(5) +
                        "%2F" + kpiTime.get(1) + "+00%3A00%3A00";

                kpiStr = upTimes + "&DBquery=DBread&query=downtime&to=";
                kpiTime.add(Calendar.DATE, 1);

                upTimes = kpiStr + (kpiTime.get(2)+1) + "%2F" +
                        kpiTime.get(5) + "%2F" + kpiTime.get(1) + "+00%3A00%3A00";

                System.out.println(upTimes);

                Date endTime = new Date(kpiTime.get(1)-1900,
                        kpiTime.get(2), kpiTime.get(5), 0, 0);

                String webDat = new String();
                URL myURL = new URL(upTimes);

                URLConnection myURLConnection = myURL.openConnection();
                if(myURLConnection instanceof HttpURLConnection) {
                    HttpURLConnection myHttpURLConnection = (HttpURLConnection)myURLConnection;
                    myHttpURLConnection.connect();
                    int res = myHttpURLConnection.getResponseCode();
                    System.out.println("Response: " + res);
                    System.out.println(myHttpURLConnection.toString());
                    InputStream in = myHttpURLConnection.getInputStream();
                    int it;
                    while ((it = in.read()) != -1) {
                        webDat = webDat + (char)it;
                    }
                    System.out.println(webDat);
                    in.close();
                    // "uptime = " is 9 characters, so the number starts at upTimeStarts + 9. The
                    // minutes value starts 8 characters after " out of".
                    int upTimeStarts = webDat.indexOf("uptime = ");
                    int outOf = webDat.indexOf(" out of");
                    int theRest = webDat.indexOf(" minutes <br>");

                    double tormt0 = 0.0;
                    double tormt1 = 0.0;

                    double SY120Pulses = 0.0;
                    double upTimeOnePulse = 0.0;

                    // Each fetch has its own try block, so a failed fetch leaves that count at 0.0
                    // and the day is still stored.
                    try {
                        MyD44Variable myd44 = new MyD44Variable();
                        myd44.fetchOnLineData(done, endTime, "G:E20TOT", "EventC");
                        double tor0[] = myd44.getAllValues(0);
                        int tor0Len = tor0.length;
                        System.out.println("tor0Len = " + tor0Len + " " + done + " " + endTime);
                        // This is the change in a running total over the day, counting both ends.
                        // For example, first 100 and last 149 give 50.
                        if (tor0Len > 0) tormt0 += (tor0[tor0Len-1] - tor0[0] +1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    };

                    try {
                        MyD44Variable myd44 = new MyD44Variable();
                        myd44.fetchOnLineData(done, endTime, "G:E21TOT", "EventC");
                        double tor1[] = myd44.getAllValues(0);
                        int tor1Len = tor1.length;
                        System.out.println("tor1Len = " + tor1Len + " " + done + " " + endTime);
                        if (tor1Len > 0) tormt1 += (tor1[tor1Len-1] - tor1[0] +1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    };

                    try {
                        MyD44Variable myd44 = new MyD44Variable();
                        myd44.fetchOnLineData(done, endTime, "I:BEAMSY", "Swyd");
                        double tor1[] = myd44.getAllValues(0);
                        int tor1Len = tor1.length;
                        System.out.println("tor0Len = " + tor1Len + " " + done + " " + endTime);
                        // The number of samples counts every pulse. upTimeOnePulse counts only
                        // samples above 0.01.
                        SY120Pulses = tor1Len;
                        for(int i=0; i<tor1Len; i++) {
                            if(tor1[i] > 0.01) upTimeOnePulse++;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    };

                    // If the page has no "uptime = ", the day is still stored, with "0" in both
                    // uptime fields.
                    if(upTimeStarts < 0) {
                        dataList.add(sdf.format(endTime));
                        dataList.add("0");
                        dataList.add("0");
                        dataList.add(Double.toString(tormt0));
                        dataList.add(Double.toString(tormt1));
                        dataList.add(Double.toString(SY120Pulses));
                        dataList.add(Double.toString(upTimeOnePulse));
                        done = endTime;
                    }
                    else {
                        char[] numChars = new char[outOf - upTimeStarts - 9];
                        webDat.getChars(upTimeStarts + 9, outOf, numChars, 0);
                        System.out.println(webDat + " " + theRest +" "
                                + outOf );
                        char[] numMinsChars = new char[theRest - outOf - 8];
                        webDat.getChars(outOf + 8, theRest, numMinsChars, 0);
                        dataList.add(sdf.format(endTime));
                        String numStr = new String("0");
                        // The uptime text is kept only if it is at most 4 characters. For "uptime
                        // = 1234 out of", outOf - upTimeStarts is 13, which gives length 4.
                        // Anything longer is stored as "0".
                        if ((outOf - upTimeStarts) < 14) {
                            numStr = new String(numChars, 0, outOf - upTimeStarts - 9);
                        } else {
                            numStr = new String("0");
                        };
                        dataList.add(numStr);
                        String numMinsStr = new String(numMinsChars, 0, theRest - outOf - 8);
                        dataList.add(numMinsStr);
                        dataList.add(Double.toString(tormt0));
                        dataList.add(Double.toString(tormt1));
                        dataList.add(Double.toString(SY120Pulses));
                        dataList.add(Double.toString(upTimeOnePulse));
                        done = endTime;
                        uptimeDays++;
                    }
                };
                // Now I need to write to file upTimeSY_counts.txt
                File upTime_countsFile = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

                if(testing) upTime_countsFile  = new File("upTimeSY_counts.txt");

                FileWriter upTimeFile = new FileWriter(upTime_countsFile);
                System.out.println("writing out upTime_counts.txt");
                for (Iterator iter = dataList.iterator(); iter.hasNext();) {
                    String upTimeStr = (String)iter.next();
                    upTimeFile.write(upTimeStr, 0, upTimeStr.length());
                    upTimeFile.write("\t", 0, 1);
                    String numStr = (String)iter.next();
                    upTimeFile.write(numStr, 0, numStr.length());
                    upTimeFile.write("\t", 0, 1);
                    String numMins = (String)iter.next();
                    upTimeFile.write(numMins, 0, numMins.length());
                    upTimeFile.write("\t", 0, 1);
                    String num20Str = (String)iter.next();
                    upTimeFile.write(num20Str, 0, num20Str.length());
                    upTimeFile.write("\t", 0, 1);
                    String num21Str = (String)iter.next();
                    upTimeFile.write(num21Str, 0, num21Str.length());
                    upTimeFile.write("\t", 0, 1);
                    String utnPulsesStr = (String)iter.next();
                    upTimeFile.write(utnPulsesStr, 0, utnPulsesStr.length());
                    upTimeFile.write("\t", 0, 1);
                    String utnBeamPulsesStr = (String)iter.next();
                    upTimeFile.write(utnBeamPulsesStr, 0, utnBeamPulsesStr.length());
                    upTimeFile.write("\n", 0, 1);
                }
                upTimeFile.flush();
                upTimeFile.close();
             }
        } catch (Exception e) {
            e.printStackTrace();
        };

        // Sized by uptimeDays, while the loop below runs over every row in dataList.
        int[] t = new int[uptimeDays];
        int[] v = new int[uptimeDays];
        // seconds per $20 and $21 event, used to turn event counts into hours
        double factor21 = (352.0/60.);
        double factor20 = (332.0/60.);
        int nEntries = 0;

        System.out.println("uptimeDays = " + uptimeDays);
        for (Iterator iter = dataList.iterator(); iter.hasNext(); ){
            // The second field goes into t and drives the uptime sums. The third goes into v.
            // utDate and the day arrays hold at most 366 rows.
            utDate[nEntries] = (String)iter.next();
            System.out.println(utDate[nEntries]);
            String upTimeDays = (String)iter.next();
            t[nEntries] = new Integer(upTimeDays).intValue();
            String numStr = (String)iter.next();
            int totalMinutes = new Integer(numStr).intValue();
            String num20Str = (String)iter.next();
            double kom = new Double(num20Str).doubleValue();
            num20Time[nEntries] = (factor20/3600.0)*kom;
            String num21Str = (String)iter.next();
            kom = new Double(num21Str).doubleValue();
            num21Time[nEntries] = (factor21/3600.0)*kom;
            String utnPulsesStr = (String)iter.next();
            kom = new Double(utnPulsesStr).doubleValue();
            utnPulses[nEntries] = kom;
            String utnBeamPulsesStr = (String)iter.next();
            kom = new Double(utnBeamPulsesStr).doubleValue();
            utnBeamPulses[nEntries] = kom;
            v[nEntries] = totalMinutes;
            nEntries++;

        }
        // Now gotta get the 7 day running uptime
        int[] summ = new int[nEntries];
        double[] spill7Data = new double[nEntries];
        double[] spillOne7Data = new double[nEntries];
        // The first seven entries are plain cumulative sums, which needs at least seven rows. From
        // row 7 on, the oldest day is subtracted to keep a 7-day window.
        spill7Data[0] = num20Time[0];
        spill7Data[1] = spill7Data[0] + num20Time[1];
        spill7Data[2] = spill7Data[1] + num20Time[2];
        spill7Data[3] = spill7Data[2] + num20Time[3];
        spill7Data[4] = spill7Data[3] + num20Time[4];
        spill7Data[5] = spill7Data[4] + num20Time[5];
        spill7Data[6] = spill7Data[5] + num20Time[6];

        spillOne7Data[0] = num21Time[0];
        spillOne7Data[1] = spillOne7Data[0] + num21Time[1];
        spillOne7Data[2] = spillOne7Data[1] + num21Time[2];
        spillOne7Data[3] = spillOne7Data[2] + num21Time[3];
        spillOne7Data[4] = spillOne7Data[3] + num21Time[4];
        spillOne7Data[5] = spillOne7Data[4] + num21Time[5];
        spillOne7Data[6] = spillOne7Data[5] + num21Time[6];

        summ[0] = t[0];
        summ[1] = t[1] + summ[0];
        summ[2] = t[2] + summ[1];
        summ[3] = t[3] + summ[2];
        summ[4] = t[4] + summ[3];
        summ[5] = t[5] + summ[4];
        summ[6] = t[6] + summ[5];
        for(int i=7; i<uptimeDays; i++) {
            // This is a sliding window: add day i, drop day i-7. For example, summ[7] = summ[6] +
            // t[7] - t[0].
            summ[i] = summ[i-1] + t[i] - t[i-7];
            spill7Data[i] = spill7Data[i-1] + num20Time[i] - num20Time[i-7];
            spillOne7Data[i] = spillOne7Data[i-1] + num21Time[i] -
                    num21Time[i-7];
        };
        TimeSeries uptimeServer = new TimeSeries("Uptime (hours)", Second.class);
        TimeSeries upTimeSyData = new TimeSeries("$20 Time (hours)", Second.class);
        TimeSeries upTimeSy120Data = new TimeSeries("$21 Time (hours)", Second.class);
        TimeSeries numiPower = new TimeSeries("Power (kW)", Second.class);
        for(int i=0; i<uptimeDays; i++) {
            try {
                System.out.println(utDate[i] + " " + summ[i] + " " + (double)(summ[i])/60.0);
                // summ is in minutes, so dividing by 60 gives hours. The left axis tops out at 7 ×
                // 24 = 168 hours, a full week.
                uptimeServer.add(new Second(sdf.parse(utDate[i])),(double)(summ[i])/60.0);
                upTimeSyData.add(new Second(sdf.parse(utDate[i])),spill7Data[i]);
                upTimeSy120Data.add(new Second(sdf.parse(utDate[i])),spillOne7Data[i]);
            }
            catch (Exception e)
            {e.printStackTrace();};
        };
        for(int day=0; day<nDays; day++) {

            // Only days in [fy21Start, fy21Stop) that exactly match a stored date are plotted.
            // Both sides are midnight dates parsed as MM/dd/yyyy.
            if(daysEntered[day].compareTo(fy21Start) >= 0 &&
                    daysEntered[day].compareTo(fy21Stop) < 0) {
                for(int j=0; j< uptimeDays; j++) {
                    try {
                        if(daysEntered[day].compareTo(sdf.parse(utDate[j])) == 0) {
                            double power = 0.0;
                            // With zero uptime in the window, the power is plotted as 0 instead of
                            // being divided by zero. summ[j] × 60 turns minutes into seconds.
                            if(summ[j] > 0 ) {
                                power = (double)(beam7days[day]*120.0*1.6/10.0/(((double)(summ[j]*60))));
                            };
                            numiPower.add(new Second(daysEntered[day]), power);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        TimeSeriesCollection dataSet = new TimeSeriesCollection(uptimeServer);
        dataSet.addSeries(upTimeSyData);
        dataSet.addSeries(upTimeSy120Data);
        TimeSeriesCollection dataSet3 = new TimeSeriesCollection(numiPower);
        DateAxis graphX = new DateAxis(" ");
        NumberAxis graphY2 = new NumberAxis("7 Day Running Uptime (Hours)");
        NumberAxis graphY3 = new NumberAxis("7 Day Average Power (kW)");
        XYPlot thePlot = new XYPlot( dataSet, graphX, graphY2, null);
        thePlot.setRenderer(
                new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                        new StandardXYToolTipGenerator()));
        graphY2.setLowerBound(0);
        graphY2.setUpperBound(7*24.0);
        graphY3.setLowerBound(0);
        // The right axis spans 0 to 7 × 24 × 4.5 = 756 kW.
        graphY3.setUpperBound(7*24*4.5);
        XYItemRenderer renderer1 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator());
        thePlot.setRangeAxis(1, graphY3);
        thePlot.setDataset(1,(dataSet3));
        thePlot.setRenderer(1, renderer1);
        renderer1.setSeriesPaint(0, fy23color);
        // Dataset 1 (power) is drawn against range axis 1 and keeps its own scale.
        thePlot.mapDatasetToRangeAxis(1, 1);
        JFreeChart thePlotChart =  new JFreeChart("NuMI Performance Metric",
                JFreeChart.DEFAULT_TITLE_FONT, thePlot, true );

        // The same chart is written to every path. The first failure returns -1, and the remaining
        // paths are skipped.
        for (int index = 0; index < diskFileName.length; index++) {
            try {
                File outFile = new File(diskFileName[index]);
                FileOutputStream fileOut = new FileOutputStream(outFile);
                ChartUtilities.writeChartAsPNG(fileOut, thePlotChart, 600, 400);
            }
            catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }






    // Calculate and write fractional live time for each day.
    public int createSYFractionaltimeChart(String[] diskFileName,
                                                 Date start, Date stop) {
        SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy");

        Date downTime = new Date();
        Date upTime = new Date();
        Date done = new Date();
        double sumHours = 0.0;
        double sumPulses = 0.0;
        double sumBeamPulses = 0.0;
        TimeSeries upTimeSy120 = new TimeSeries("SY120 %age", Second.class);
        TimeSeries upTimeSy120IntegralSum = new TimeSeries("Integral SY120 %age", Second.class);
        TimeSeries pulsesData = new TimeSeries("%Pulses with Beam", Second.class);
        TimeSeries pulsesIntegralData = new TimeSeries("Integral %Pulses with Beam", Second.class);


        for(int i=0; i<uptimeDays; i++) {
            try {
                sumHours += num20Time[i] + num21Time[i];
                sumPulses += utnPulses[i];
                sumBeamPulses += utnBeamPulses[i];
                // This is the share of a 24-hour day with $20 or $21 time. For example, 12 h gives
                // 50%.
                upTimeSy120.add(new Second(sdf.parse(utDate[i])),100.0*(num20Time[i] + num21Time[i])/24.0);
                // This is the running average over the first i+1 days. For example, 30 h over 2
                // days gives 62.5%.
                upTimeSy120IntegralSum.add(new Second(sdf.parse(utDate[i])),100.0*sumHours/(24.0*(i+1)));

                // A day with zero pulses gives NaN or infinity here, not an exception.
                pulsesData.add(new Second(sdf.parse(utDate[i])),100.0*utnBeamPulses[i]/utnPulses[i]);
                pulsesIntegralData.add(new Second(sdf.parse(utDate[i])),100.0*sumBeamPulses/sumPulses);
            }
            catch (Exception e) {
                e.printStackTrace();
            };
        };
        TimeSeriesCollection sy120Data = new TimeSeriesCollection(upTimeSy120);
        TimeSeriesCollection sy120IntegralData = new TimeSeriesCollection(upTimeSy120IntegralSum);

        sy120Data.addSeries(pulsesData);

        sy120IntegralData.addSeries(pulsesIntegralData);

        DateAxis graphX = new DateAxis(" ");
        NumberAxis graphY2 = new NumberAxis("Percentage");

        XYPlot thePlot = new XYPlot(sy120Data, graphX, graphY2, null);

        thePlot.setRenderer(
                new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                        new StandardXYToolTipGenerator()));
        graphY2.setLowerBound(0);
        graphY2.setUpperBound(100);

        XYItemRenderer renderer1 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());

        // Dataset 1 holds the cumulative series. It is drawn as lines on the same 0 to 100 axis,
        // red for the uptime integral and blue for the pulse integral.
        thePlot.setDataset(1,(sy120IntegralData));
        thePlot.setRenderer(1, renderer1);
        renderer1.setSeriesPaint(0, Color.red);
        renderer1.setSeriesPaint(1, Color.blue);
        JFreeChart thePlotChart =  new JFreeChart("Switchyard 120 Percentage Measures",
                JFreeChart.DEFAULT_TITLE_FONT, thePlot, true );

        for (int index = 0; index < diskFileName.length; index++) {
            try {
                File outFile = new File(diskFileName[index]);
                FileOutputStream fileOut = new FileOutputStream(outFile);
                ChartUtilities.writeChartAsPNG(fileOut, thePlotChart, 600, 400);
            }
            catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

		
    public int createSYCyclesChart(String[] fNames, Date beginDate, Date endDate) {
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
    	Date date = new Date();
    	Date b = new Date();
    	Date end = new Date();
    	double t = 0;
    	double tt = 0;
    	double tb = 0;
    	double design = 0;
    	double base = 0;

    	TimeSeries t0  = new TimeSeries( "SY120 Cycles", Second.class );
    	TimeSeries t1  = new TimeSeries( "SY120 Cycles with Beam", Second.class );
    	TimeSeries d0  = new TimeSeries( "Design", Second.class );
    	TimeSeries b0  = new TimeSeries( "Base", Second.class );

    	for (int i = 0;  i < uptimeDays;  i ++) {
    		try {
        	System.out.println("j = " + i + " utDate = " + utDate[i] + " num20Time " + num20Time[i] + " utnPulses " +
    				          utnPulses[i] + " utnBeamPulses " + utnBeamPulses[i]);
    			// Totals are added before the date is parsed, so a day with a bad date still
    			// counts toward later points even though it gets no point of its own.
    			t = t + utnPulses[i];
    			tt = tt + utnBeamPulses[i];
    		
    			// Design and base grow only for day indices 68 through 242, by 767 and 537 per
    			// day, so index 70 ends with design 3 × 767 = 2301 and base 1611.
    			if (i > 67 && i < 243) {
    				design = design + 767;
    				base = base + 537;
    			}

    			// TimeSeries rejects a second already in the series, so a repeated date string
    			// throws here and that day's remaining adds are skipped.
    			t0.add(new Second(s.parse(utDate[i])),t);
    			t1.add(new Second(s.parse(utDate[i])),tt);
    			d0.add(new Second(s.parse(utDate[i])),design);
    			b0.add(new Second(s.parse(utDate[i])),base);
    		}
    		catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
        
        // Row 18 is read from every per-year array, so nYearsInArrays must be at least 19.
        int year = 18;

        int length = sybaseIntWeekCycles[year].length;
        int full = 1;
        
    	TimeSeries d1  = new TimeSeries( "Design", Second.class );
    	TimeSeries b1  = new TimeSeries( "Base", Second.class );

        SimpleDateFormat s1 = new SimpleDateFormat("MM/dd/yy");
        
        for (int j = 0;  j < length;  j++) {
        	System.out.println(sydesignDate[year][j] + " " + sydesIntWeekCycles[year][j] + " " + j + " " + length);
        	try {
        		date = s1.parse(sydesignDate[year][j]);	
        		System.out.println("Design: " + date + " " + sydesignDate[year][j]);
        		
        		Date d = new Date();
        		long dmsec = d.getTime();
        		// 7*24*3600*1000 is 604,800,000, which fits in an int without overflow.
        		long msec = 7*24*3600*1000;
        		Date dp = new Date(dmsec + msec);
        		
        		if (full == 2) {
        			// Only the first and third-to-last weeks get points here, both with the
        			// week-51 values, giving a flat line.
        			if (j == 0 || j == length-3) {
        				System.out.println("full year == 2 " + sydesignDate[year][j] + " " + sydesIntWeekCycles[year][51]);
        				d1.add(new Second(date), sydesIntWeekCycles[year][51]);
        				b1.add(new Second(date), sybaseIntWeekCycles[year][51]);
        			}
        		}
        		else if (date.compareTo(dp) < 0 || full == 1) {
        			System.out.println("FY23 Time " + sydesignDate[year][j] + " " + sydesIntWeekCycles[year][j]);
        			d1.add(new Second(date), sydesIntWeekCycles[year][j]);
        			b1.add(new Second(date), sybaseIntWeekCycles[year][j]);
        		}	
        	}
        	catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
               
        TimeSeriesCollection dataset = new TimeSeriesCollection(t1);
        dataset.addSeries(d1);
        dataset.addSeries(b1);
        
        DateAxis dateAxis = new DateAxis(" ");

        NumberAxis numberAxis1 = new NumberAxis ("SY120 Cycles");
       	XYPlot xyplot = new XYPlot(dataset, dateAxis, numberAxis1, null);
     	
    	xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        xyplot.getRenderer().setSeriesPaint(0, fy23color);
        xyplot.getRenderer().setSeriesPaint(1, Color.red);
        xyplot.getRenderer().setSeriesPaint(2, Color.blue);

        JFreeChart chart = new JFreeChart("Switchyard 120 Cycles", JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

        try{

        	for (int fIndex = 0; fIndex < fNames.length; fIndex++){

        		File chartFile = new File(fNames[fIndex]);
        		FileOutputStream fout = new FileOutputStream(chartFile);
        		ChartUtilities.writeChartAsPNG(fout,chart,600,400);

        	}
        }catch (Exception e) {
        	e.printStackTrace();
        	return -1;
        }

        return 0;
    }

      	
    
    public int createWeeklyBoosterChart(String [] fNames, Date beginDate, Date endDate){
 
    	System.out.println("Making weekly booster chart");
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
    	
        SimpleDateFormat s1 = new SimpleDateFormat("MM/dd/yy");
    	Date date = null;

    	TimeSeries b18Series  = new TimeSeries( "Injected Beam", Second.class );
    	TimeSeries b8Series   = new TimeSeries( "8 GeV Beam", Second.class );
     	TimeSeries effSeries  = new TimeSeries( "Efficiency", Second.class );
    	 	
    	MyD44Variable b33       = new MyD44Variable();
    	MyD44Variable b39       = new MyD44Variable();
    	MyD44Variable ext120       = new MyD44Variable();
    	
    	double noiseThresh = 1e-1;
    	
    	double b33SecMax = 0;
    	double b39SecMax = 0;
    	int notInt18 = 0;
    	double b8Max = 0;
    	int booster40sec = 0;
    	double b18Int = 0;
    	double b39Int = 0;
    	
    	try{
    		
        	System.out.println("fetching Booster data B:LMCSUM[33] " + beginDate + " " + endDate);
        	b33.fetchOnLineData(beginDate, endDate, "B:LMCSUM[33]", "BLM");
        	System.out.println("fetching Booster data B:LMCSUM[39] " + beginDate + " " + endDate);
        	b39.fetchOnLineData(beginDate, endDate, "B:LMCSUM[39]", "BLM");
     	
    		double y33[] = b33.getAllValues(0);
    		double y39[] = b39.getAllValues(0);
    		int n = y33.length;
    		for (int i = 0; i < n; i++){
    			
    			// A reading counts only if it is above 0.1 and differs from the last counted
    			// value, so repeats are summed once: 0.5, 0.5, 0.7 gives 1.2.
    			if(y33[i] > noiseThresh && y33[i] != b33SecMax){
    					b33SecMax = y33[i];
    					b18Int = b18Int + b33SecMax;
    			}

             
    			// y39 is indexed with the length of y33; if it is shorter, the outer catch ends
    			// the loop and the chart uses the points gathered so far.
    			if(y39[i] > noiseThresh && y39[i] != b39SecMax) {
    					b39SecMax = y39[i];
    					b39Int = b39Int + b39SecMax;
    			}
    			
    			double effic = 0;
    			if (b39Int > 0) {
    				// Efficiency stays 0 until the B:LMCSUM[39] total is positive, which avoids
    				// dividing by zero.
    				effic = b18Int/b39Int;
    			}

    			date = new Date(b33.getTime(i) * 1000L);
    			
    			// points falling into an already used second are skipped
    			try{
    				b18Series.add(new Second(date), b39Int/1e7);
    			}catch(Exception e){
    			}
    			try{
    				b8Series.add(new Second(date), b18Int/1e7);
    			}catch(Exception e){
    			}
    			try{
    				effSeries.add(new Second(date), effic*100);
    			}catch(Exception e){
        		}                
    		}
                
    	}catch(Exception e) {
       		e.printStackTrace();
    	}
    	
    	// Building time series chart
    	TimeSeriesCollection b18Data = new TimeSeriesCollection(b18Series);
    	b18Data.addSeries(b8Series);
    
    	TimeSeriesCollection effData = new TimeSeriesCollection(effSeries);

    	String yAxisText = "Booster Beam (1e19)";
    	DateAxis dateAxis = new DateAxis(" ");
    	NumberAxis numberAxis = new NumberAxis (yAxisText);
    	NumberAxis numberAxis2 = new NumberAxis("Integrated Efficiency");
    	// The efficiency axis is fixed at 75 to 95 percent; values outside it fall off the plot.
    	numberAxis2.setUpperBound(95);
    	numberAxis2.setLowerBound(75);

    	
    	XYPlot xyplot = new XYPlot(b18Data, dateAxis, numberAxis, null);
    	xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        StandardXYItemRenderer barRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        xyplot.setRangeAxis(1, numberAxis2);
        xyplot.setDataset(1, effData);
        xyplot.setRenderer(1, barRenderer);
        xyplot.mapDatasetToRangeAxis(1, 1);
        double siTout = b18Int/1e7;
        // The title total uses df, so 2.5 prints as "2.500".
        String chartTitle = "Booster Performance " + s1.format(beginDate) + " to " + s1.format(endDate) + " " + df.format(siTout) + " e19 protons";
		JFreeChart chart = new JFreeChart (chartTitle, JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

 
		try{
			// The first file that fails to write returns -1; files written before it stay on disk.
			for (int fIndex = 0; fIndex < fNames.length; fIndex++){
				File chartFile = new File(fNames[fIndex]);
				FileOutputStream fout = new FileOutputStream(chartFile);
				ChartUtilities.writeChartAsPNG(fout,chart,600,400);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

    	return 0;
	}

   

    // Largest beam sum over any one-hour window of the variable's data
    private double calcBestHour(MyD44Variable variable) {
    	double values[] = variable.getAllValues(0);
    	int n = values.length;
    	double integral[] = new double[n];
    	double hourSum[] = new double[n];
    	long times[] = variable.getAllTimes(0);
    	double noiseThresh = 1e-1;

    	// The first sample is taken without the noise check, and an empty variable throws here.
    	integral[0] = values[0];
    	for (int i = 1; i < n; i++) {
    		// Samples at or below 0.1 or sharing the previous timestamp add nothing, so each
    		// second is counted once.
    		if (values[i] > noiseThresh && times[i] != times[i-1]) {
    			integral[i] = integral[i-1] + values[i];
    		}
    		else {
    			integral[i] = integral[i-1];
    		}
    	}

    	double best = -100000;
    	for (int i = 1; i < n; i++) {
    		hourSum[i] = 0;
    		// Only samples more than an hour after the first get a sum; with none, the result is
    		// 0, and with one sample it is -100000.
    		if (variable.getTime(i) - variable.getTime(0) > 3600.) {
    			int start = variable.getIndexNearTime(0, (variable.getTime(i) - 3600L) * 1000L, i);
    			// The sum is a difference of running totals, e.g. 50 - 20 = 30 over the hour.
    			hourSum[i] = integral[i] - integral[start];
    		}
    		if (hourSum[i] > best) {
    			best = hourSum[i];
    		}
    	}
    	return best;
    }


	/**
	 * @method fillDesignArrays
	 *
	 * @desc Read and set the Fermilab program goals
	 *
	 */
	private int fillDesignArrays(int designYear) {

		// Read NUMI Targetd data
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return
			String carrreturn = new String("\r");

			// This default is used when designYear matches none of the checks below, so designYear
			// 0 and any value above 18 read the FY05 file. Parsed rows go into designYear's slot,
			// which must lie within the tables' first dimension or the copy loop throws on its
			// first row.
			File aFile = new File ("FY05_Numi_Goals.txt");
			// Set File Name based on Design Year
			if ( designYear == 1 ) { aFile = new File("FY06_Numi_Goals.txt"); }
			if ( designYear == 2 ) { aFile = new File("FY07_Numi_Goals.txt"); }
			if ( designYear == 3 ) { aFile = new File("FY08_Numi_Goals.txt"); }
			if ( designYear == 4 ) { aFile = new File("FY09_Numi_Goals.txt"); }
			if ( designYear == 5 ) { aFile = new File("FY10_Numi_Goals.txt"); }
			if ( designYear == 6 ) { aFile = new File("FY11_Numi_Goals.txt"); }
			if ( designYear == 7 ) { aFile = new File("FY12_Numi_Goals.txt"); }
			// Year 8 reads the same FY12 file as year 7.
			if ( designYear == 8 ) { aFile = new File("FY12_Numi_Goals.txt"); }
			if ( designYear == 9 ) { aFile = new File("FY14_Numi_Goals.txt"); }
			if ( designYear == 10 ) { aFile = new File("FY15_Numi_Goals.txt"); }
			if ( designYear == 11 ) { aFile = new File("FY16_Numi_Goals.txt"); }

			if ( designYear == 12 ) { aFile = new File("FY17_Numi_Goals.txt"); }
			if ( designYear == 13 ) { aFile = new File("FY18_Numi_Goals.txt"); }
			if ( designYear == 14 ) { aFile = new File("FY19_Numi_Goals.txt"); }
			if ( designYear == 15 ) { aFile = new File("FY20_Numi_Goals.txt"); }
			if ( designYear == 16 ) { aFile = new File("FY21_Numi_Goals.txt"); } 
			if ( designYear == 17 ) { aFile = new File("FY22_Numi_Goals.txt"); } 
			if ( designYear == 18 ) { aFile = new File("FY23_Numi_Goals.txt"); } 

			//Opening file for reading
			FileReader AFileRead = new FileReader(aFile);

			// With a one-character buffer each read yields a single char, and the loop ends only
			// when read returns -1 at end of stream.
			char chInput[] = new char[1]; // specifies a character input of one value;
			// Field buffers restart as a single space, so every stored date keeps a leading space:
			// a field "10/01" is stored as " 10/01". Numeric fields go through Double, which trims
			// that space.
			String strRead= new String(" ");
			String strtmp = new String(" ");
			String strCheckRead=new String(" ");
			int i = 0;
			int j = 0;
			int data = 0;
			int n = 0;
			Double d=new Double(0);
			double designVal = 0.0;
			// Rows are staged here and copied to the tables only after the whole file has parsed.
			// An exception anywhere in the file therefore leaves this year's tables as they were.
			String tmpdesDate[] = new String[53];
			double tmpdesWeek[] = new double[53];
			double tmpbaseWeek[] = new double[53];
			double tmpdesProtPerHour[] = new double[53];
			double tmpbaseProtPerHour[] = new double[53];
			// Parser states are 0 header, 1 date, 2 weekly design total, 3 weekly baseline total,
			// 4 skipped column then design per hour, and 5 baseline per hour up to end of line.
			int reading = 0;
			// This is the count of complete rows, and also the slot the row being parsed is
			// written to.
			int iArrayLoc = 0;

			// Read the file one character at a time
			while ( (data = AFileRead.read(chInput)) != -1 ) {
				i++;
				// Each character is wrapped in a one-character string so it can be compared with
				// the terminator strings.
				strCheckRead= new String(chInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of design file
					// Each \n, \r or \0 counts as one terminator, so a CRLF line end counts twice
					// toward the three that end the header.
					if ( strCheckRead.equals(eolcheck) || strCheckRead.equals(eofcheck) || strCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						j++;

						// Reset string
						strRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (j == 3) { reading = 1; }

					} // If end of line
					else {
						strRead = strRead + strCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					// Only a tab ends the date. Any other character, including a \n left over
					// after a \r, is appended to the date.
					if ( strCheckRead.equals("\t") ) {
						// Desing date
						tmpdesDate[iArrayLoc] = strRead;
						// reset string
						strRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly design proton total
				else if ( reading == 2 ) {
					if ( strCheckRead.equals("\t") ) {
						// A blank or non-numeric field throws NumberFormatException, which
						// abandons the whole file through the catch below.
						tmpdesWeek[iArrayLoc] = new Double(strRead).doubleValue();	
						// reset string
						strRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( strCheckRead.equals("\t") ) {
						tmpbaseWeek[iArrayLoc] = new Double(strRead).doubleValue();
						// reset string
						strRead = new String(" ");
						reading = 4;
						// reset counter for units
						n = 0;
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading 3
				// design protons per hour
				else if ( reading == 4 ) {
					// The first tab in this state ends an extra column between the baseline weekly
					// total and the design per-hour rate; its text is dropped, and n records that
					// it has passed. The row layout is date, design week, baseline week, skipped
					// column, design per hour, baseline per hour.
					if ( strCheckRead.equals("\t") ) {
						// If first unit value  during weekly design protons, Increment counter
						if ( n != 0 ) {
							// Assign string to tmp variable
							tmpdesProtPerHour[iArrayLoc] = new Double(strRead).doubleValue();
							// reset string
							strRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							n = 1;
							// The skipped column's text is discarded so it does not end up in
							// front of the design rate.
							strRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					// A row is stored and counted only when its terminator is seen. A last row
					// with no trailing newline is therefore lost when the loop reaches end of
					// stream.
					if ( strCheckRead.equals(eolcheck) || strCheckRead.equals(eofcheck) || strCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						tmpbaseProtPerHour[iArrayLoc] = new Double(strRead).doubleValue();

						// Reset the string
						strRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement design variables
						iArrayLoc++;
					} // If end of line
					else {
						strRead = strRead + strCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( strCheckRead.equals(eolcheck) || strCheckRead.equals(eofcheck) || strCheckRead.equals(carrreturn) ) {
						iArrayLoc++;  // go to next data storage location
						// reset string
						strRead = new String(" ");
					}
				} // if reading 6
			}// while

			// Totals restart at zero on each call, so the stored sums cover only this file's rows.
			double desValue = 0.0;
			double baseValue = 0.0;

			// Only rows 0..iArrayLoc-1 are written. Slots beyond that keep whatever an earlier
			// call stored for this year, or null and 0.0 if none did.
			for ( i=0; i<iArrayLoc; i++ ) {

				// The sum is accumulated before storing, so entry i includes week i itself.
				desValue = desValue + tmpdesWeek[i];
				baseValue = baseValue + tmpbaseWeek[i];

				designDate[designYear][i] = tmpdesDate[i];
				desProtPerHour[designYear][i] = tmpdesProtPerHour[i];
				baseProtPerHour[designYear][i] = tmpbaseProtPerHour[i];
				desIntWeekProt[designYear][i] = desValue;
				baseIntWeekProt[designYear][i] = baseValue;
				// Prints a trace line to stdout for every NUMI row.
				System.out.println(designYear +" "+ designDate[designYear][i] +" "+ tmpdesDate[i] +" "+ tmpdesProtPerHour[i] +" "+ tmpbaseProtPerHour[i] +" "+ tmpdesWeek[i] +" "+ tmpbaseWeek[i]);
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			// Each beam has its own try, so a failure here still lets the following files load.
			// For a missing file the stack trace names the path.
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read MiniBoone Targetd data
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Years 12 to 18 read BNB files instead of MiniBoone ones, and any value not listed
			// falls back to the FY05 file.
			File mBaFile = new File ("FY05_MiniBoone_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 1 ) { mBaFile = new File("FY06_MiniBoone_Goals.txt"); }
			if ( designYear == 2 ) { mBaFile = new File("FY07_MiniBoone_Goals.txt"); }
			if ( designYear == 3 ) { mBaFile = new File("FY08_MiniBoone_Goals.txt"); }
			if ( designYear == 4 ) { mBaFile = new File("FY09_MiniBoone_Goals.txt"); }
			if ( designYear == 5 ) { mBaFile = new File("FY10_MiniBoone_Goals.txt"); }
			if ( designYear == 6 ) { mBaFile = new File("FY11_MiniBoone_Goals.txt"); }
			if ( designYear == 7 ) { mBaFile = new File("FY12_MiniBoone_Goals.txt"); }
			// Year 8 reads the same FY12 file as year 7.
			if ( designYear == 8 ) { mBaFile = new File("FY12_MiniBoone_Goals.txt"); }
			if ( designYear == 9 ) { mBaFile = new File("FY14_MiniBoone_Goals.txt"); }
			if ( designYear == 10 ) { mBaFile = new File("FY15_MiniBoone_Goals.txt"); }
			if ( designYear == 11 ) { mBaFile = new File("FY16_MiniBoone_Goals.txt"); }

			if ( designYear == 12 ) { mBaFile = new File("FY17_BNB_Goals.txt"); }
			if ( designYear == 13 ) { mBaFile = new File("FY18_BNB_Goals.txt"); }
			if ( designYear == 14 ) { mBaFile = new File("FY19_BNB_Goals.txt"); }
			if ( designYear == 15 ) { mBaFile = new File("FY20_BNB_Goals.txt"); }
			if ( designYear == 16 ) { mBaFile = new File("FY21_BNB_Goals.txt"); }
			if ( designYear == 17 ) { mBaFile = new File("FY22_BNB_Goals.txt"); }
			if ( designYear == 18 ) { mBaFile = new File("FY23_BNB_Goals.txt"); }

			//Opening file for reading
			FileReader mBFileRead = new FileReader(mBaFile);

			char mBchInput[] = new char[1]; // specifies a character input of one value;
			String mBstrRead= new String(" ");
			String mBstrtmp = new String(" ");
			String mBstrCheckRead=new String(" ");
			int mBi = 0;
			int mBj = 0;
			int mBdata = 0;
			int mBn = 0;
			Double mBd=new Double(0);
			double mBdesignVal = 0.0;
			String mBtmpdesDate[] = new String[53];
			double mBtmpdesWeek[] = new double[53];
			double mBtmpbaseWeek[] = new double[53];
			double mBtmpdesProtPerHour[] = new double[53];
			double mBtmpbaseProtPerHour[] = new double[53];
			int reading = 0;
			int mBiArrayLoc = 0;

			// Read the file one character at a time
			while ( (mBdata = mBFileRead.read(mBchInput)) != -1 ) {
				mBi++;
				mBstrCheckRead= new String(mBchInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of mBdesign file
					if ( mBstrCheckRead.equals(eolcheck) || mBstrCheckRead.equals(eofcheck) || mBstrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						mBj++;

						// Reset string
						mBstrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (mBj == 3) { reading = 1; }

					} // If end of line
					else {
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						// Desing date
						mBtmpdesDate[mBiArrayLoc] = mBstrRead;
						// reset string
						mBstrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly mBdesign proton total
				else if ( reading == 2 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						mBtmpdesWeek[mBiArrayLoc] = new Double(mBstrRead).doubleValue();	
						// reset string
						mBstrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						mBtmpbaseWeek[mBiArrayLoc] = new Double(mBstrRead).doubleValue();
						// reset string
						mBstrRead = new String(" ");
						reading = 4;
						// reset counter for units
						mBn = 0;
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// mBdesign protons per hour
				else if ( reading == 4 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						// If first unit value  during weekly mBdesign protons, Increment counter
						if ( mBn != 0 ) {
							// Assign string to tmp variable
							mBtmpdesProtPerHour[mBiArrayLoc] = new Double(mBstrRead).doubleValue();
							// reset string
							mBstrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							mBn = 1;
							mBstrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					if ( mBstrCheckRead.equals(eolcheck) || mBstrCheckRead.equals(eofcheck) || mBstrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						mBtmpbaseProtPerHour[mBiArrayLoc] = new Double(mBstrRead).doubleValue();

						// Reset the string
						mBstrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement mBdesign variables
						mBiArrayLoc++;
					} // If end of line
					else {
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( mBstrCheckRead.equals(eolcheck) || mBstrCheckRead.equals(eofcheck) || mBstrCheckRead.equals(carrreturn) ) {
						mBiArrayLoc++;  // go to next data storage location
						// reset string
						mBstrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double mBdesValue = 0.0;
			double mBbaseValue = 0.0;

			// Same cumulative copy as for NUMI, without the trace output.
			for ( mBi=0; mBi<mBiArrayLoc; mBi++ ) {

				mBdesValue = mBdesValue + mBtmpdesWeek[mBi];
				mBbaseValue = mBbaseValue + mBtmpbaseWeek[mBi];

				mBdesignDate[designYear][mBi] = mBtmpdesDate[mBi];
				mBdesProtPerHour[designYear][mBi] = mBtmpdesProtPerHour[mBi];
				mBbaseProtPerHour[designYear][mBi] = mBtmpbaseProtPerHour[mBi];
				mBdesIntWeekProt[designYear][mBi] = mBdesValue;
				mBbaseIntWeekProt[designYear][mBi] = mBbaseValue;
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			// Same message in every section; only the stack trace tells the files apart.
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read sdesign slip stacking targets
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Only designYear 1 to 7 and 13 to 18 have their own file here. Every other value,
			// including 8 to 12, reads the FY05 stacking file.
			File sdFile = new File ("FY05_Stacking_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 1 ) { sdFile = new File("FY06_Stacking_Goals.txt"); }
			if ( designYear == 2 ) { sdFile = new File("FY07_Stacking_Goals.txt"); }
			if ( designYear == 3 ) { sdFile = new File("FY08_Stacking_Goals.txt"); }
			if ( designYear == 4 ) { sdFile = new File("FY09_Stacking_Goals.txt"); }
			if ( designYear == 5 ) { sdFile = new File("FY10_Stacking_Goals.txt"); }
			if ( designYear == 6 ) { sdFile = new File("FY11_Stacking_Goals.txt"); }
			if ( designYear == 7 ) { sdFile = new File("FY12_Stacking_Goals.txt"); }

			// From year 13 on, Muon goal files fill the same stacking tables.
			if ( designYear == 13 ) { sdFile = new File("FY18_Muon_Goals_v2.txt"); }
			if ( designYear == 14 ) { sdFile = new File("FY19_Muon_Goals.txt"); }
			if ( designYear == 15 ) { sdFile = new File("FY20_Muon_Goals.txt"); }
			if ( designYear == 16 ) { sdFile = new File("FY21_Muon_Goals.txt"); }
			if ( designYear == 17 ) { sdFile = new File("FY22_Muon_Goals.txt"); }
			if ( designYear == 18 ) { sdFile = new File("FY23_Muon_Goals.txt"); }

			//Opening file for reading
			FileReader sdFileRead = new FileReader(sdFile);

			char sdchInput[] = new char[1]; // specifies a character input of one value;
			String sdstrRead= new String(" ");
			String sdstrtmp = new String(" ");
			String sdstrCheckRead=new String(" ");
			int sdi = 0;
			int sdj = 0;
			int sddata = 0;
			int sdn = 0;
			Double sdd=new Double(0);
			double sddesignVal = 0.0;
			String sdtmpdesDate[] = new String[53];
			double sdtmpdesWeek[] = new double[53];
			double sdtmpbaseWeek[] = new double[53];
			double sdtmpdesProtPerHour[] = new double[53];
			double sdtmpbaseProtPerHour[] = new double[53];
			int reading = 0;
			int sdiArrayLoc = 0;

			// Read the file one character at a time
			while ( (sddata = sdFileRead.read(sdchInput)) != -1 ) {
				sdi++;
				sdstrCheckRead= new String(sdchInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of sddesign file
					if ( sdstrCheckRead.equals(eolcheck) || sdstrCheckRead.equals(eofcheck) || sdstrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						sdj++;

						// Reset string
						sdstrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (sdj == 3) { reading = 1; }

					} // If end of line
					else {
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						// Desing date
						sdtmpdesDate[sdiArrayLoc] = sdstrRead;
						// reset string
						sdstrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly sddesign proton total
				else if ( reading == 2 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						sdtmpdesWeek[sdiArrayLoc] = new Double(sdstrRead).doubleValue();	
						// reset string
						sdstrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						sdtmpbaseWeek[sdiArrayLoc] = new Double(sdstrRead).doubleValue();
						// reset string
						sdstrRead = new String(" ");
						reading = 4;
						// reset counter for units
						sdn = 0;
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// sddesign protons per hour
				else if ( reading == 4 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						// If first unit value  during weekly sddesign protons, Increment counter
						if ( sdn != 0 ) {
							// Assign string to tmp variable
							sdtmpdesProtPerHour[sdiArrayLoc] = new Double(sdstrRead).doubleValue();
							// reset string
							sdstrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							sdn = 1;
							sdstrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					if ( sdstrCheckRead.equals(eolcheck) || sdstrCheckRead.equals(eofcheck) || sdstrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						sdtmpbaseProtPerHour[sdiArrayLoc] = new Double(sdstrRead).doubleValue();

						// Reset the string
						sdstrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement sddesign variables
						sdiArrayLoc++;
					} // If end of line
					else {
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( sdstrCheckRead.equals(eolcheck) || sdstrCheckRead.equals(eofcheck) || sdstrCheckRead.equals(carrreturn) ) {
						sdiArrayLoc++;  // go to next data storage location
						// reset string
						sdstrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double sddesValue = 0.0;
			double sdbaseValue = 0.0;

			// Same cumulative copy as for NUMI, written to the stacking tables.
			for ( sdi=0; sdi<sdiArrayLoc; sdi++ ) {

				sddesValue = sddesValue + sdtmpdesWeek[sdi];
				sdbaseValue = sdbaseValue + sdtmpbaseWeek[sdi];

				sdesignDate[designYear][sdi] = sdtmpdesDate[sdi];
				sdesProtPerHour[designYear][sdi] = sdtmpdesProtPerHour[sdi];
				sbaseProtPerHour[designYear][sdi] = sdtmpbaseProtPerHour[sdi];
				sdesIntWeekProt[designYear][sdi] = sddesValue;
				sbaseIntWeekProt[designYear][sdi] = sdbaseValue;
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read BOOSTER targetd data
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Every designYear from 1 to 18 has an entry, with year 8 repeating FY12; other values
			// read the FY05 file.
			File bFile = new File ("FY05_Booster_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 1 ) { bFile = new File("FY06_Booster_Goals.txt"); }
			if ( designYear == 2 ) { bFile = new File("FY07_Booster_Goals.txt"); }
			if ( designYear == 3 ) { bFile = new File("FY08_Booster_Goals.txt"); }
			if ( designYear == 4 ) { bFile = new File("FY09_Booster_Goals.txt"); }
			if ( designYear == 5 ) { bFile = new File("FY10_Booster_Goals.txt"); }
			if ( designYear == 6 ) { bFile = new File("FY11_Booster_Goals.txt"); }
			if ( designYear == 7 ) { bFile = new File("FY12_Booster_Goals.txt"); }
			if ( designYear == 8 ) { bFile = new File("FY12_Booster_Goals.txt"); }
			if ( designYear == 9 ) { bFile = new File("FY14_Booster_Goals.txt"); }
			if ( designYear == 10 ) { bFile = new File("FY15_Booster_Goals.txt"); }
			if ( designYear == 11 ) { bFile = new File("FY16_Booster_Goals.txt"); }
			if ( designYear == 12 ) { bFile = new File("FY17_Booster_Goals.txt"); }
			if ( designYear == 13 ) { bFile = new File("FY18_Booster_Goals.txt"); }
			if ( designYear == 14 ) { bFile = new File("FY19_Booster_Goals.txt"); }
			if ( designYear == 15 ) { bFile = new File("FY20_Booster_Goals.txt"); }
			if ( designYear == 16 ) { bFile = new File("FY21_Booster_Goals.txt"); }
			if ( designYear == 17 ) { bFile = new File("FY22_Booster_Goals.txt"); }
			if ( designYear == 18 ) { bFile = new File("FY23_Booster_Goals.txt"); } 

			//Opening file for reading
			FileReader bFileRead = new FileReader(bFile);

			char bchInput[] = new char[1]; // specifies a character input of one value;
			String bstrRead= new String(" ");
			String bstrtmp = new String(" ");
			String bstrCheckRead=new String(" ");
			int bi = 0;
			int bj = 0;
			int bdata = 0;
			int bn = 0;
			Double bd=new Double(0);
			double designVal = 0.0;
			String btmpdesDate[] = new String[53];
			double btmpdesWeek[] = new double[53];
			double btmpbaseWeek[] = new double[53];
			double btmpdesProtPerHour[] = new double[53];
			double btmpbaseProtPerHour[] = new double[53];
			int reading = 0;
			int biArrayLoc = 0;

			// Read the file one character at a time
			while ( (bdata = bFileRead.read(bchInput)) != -1 ) {
				bi++;
				bstrCheckRead= new String(bchInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of design file
					if ( bstrCheckRead.equals(eolcheck) || bstrCheckRead.equals(eofcheck) || bstrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						bj++;

						// Reset string
						bstrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (bj == 3) { reading = 1; }

					} // If end of line
					else {
						bstrRead = bstrRead + bstrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( bstrCheckRead.equals("\t") ) {
						// Desing date
						btmpdesDate[biArrayLoc] = bstrRead;
						// reset string
						bstrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly design proton total
				else if ( reading == 2 ) {
					if ( bstrCheckRead.equals("\t") ) {
						btmpdesWeek[biArrayLoc] = new Double(bstrRead).doubleValue();	
						// reset string
						bstrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( bstrCheckRead.equals("\t") ) {
						btmpbaseWeek[biArrayLoc] = new Double(bstrRead).doubleValue();
						// reset string
						bstrRead = new String(" ");
						reading = 4;
						// reset counter for units
						bn = 0;
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// design protons per hour
				else if ( reading == 4 ) {
					if ( bstrCheckRead.equals("\t") ) {
						// If first unit value  during weekly design protons, Increment counter
						if ( bn != 0 ) {
							// Assign string to tmp variable
							btmpdesProtPerHour[biArrayLoc] = new Double(bstrRead).doubleValue();
							// reset string
							bstrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							bn = 1;
							bstrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					if ( bstrCheckRead.equals(eolcheck) || bstrCheckRead.equals(eofcheck) || bstrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						btmpbaseProtPerHour[biArrayLoc] = new Double(bstrRead).doubleValue();

						// Reset the string
						bstrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement design variables
						biArrayLoc++;
					} // If end of line
					else {
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( bstrCheckRead.equals(eolcheck) || bstrCheckRead.equals(eofcheck) || bstrCheckRead.equals(carrreturn) ) {
						biArrayLoc++;  // go to next data storage location
						// reset string
						bstrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double desValue = 0.0;
			double baseValue = 0.0;

			// Same cumulative copy as for NUMI, written to the Booster tables.
			for ( bi=0; bi<biArrayLoc; bi++ ) {

				desValue = desValue + btmpdesWeek[bi];
				baseValue = baseValue + btmpbaseWeek[bi];

				bdesignDate[designYear][bi] = btmpdesDate[bi];
				bdesProtPerHour[designYear][bi] = btmpdesProtPerHour[bi];
				bbaseProtPerHour[designYear][bi] = btmpbaseProtPerHour[bi];
				bdesIntWeekProt[designYear][bi] = desValue;
				bbaseIntWeekProt[designYear][bi] = baseValue;
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read sysytem y delivery targets
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Only 17 and 18 override this default, so every other designYear, including 0, reads
			// the FY21 SY120 file.
			File syFile = new File ("FY21_SY120_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 17 ) { syFile = new File("FY22_SY120_Goals.txt"); }
			if ( designYear == 18 ) { syFile = new File("FY23_SY120_Goals.txt"); }

			//Opening file for reading
			FileReader syFileRead = new FileReader(syFile);

			char sychInput[] = new char[1]; // specifies a character input of one value;
			String systrRead= new String(" ");
			String systrtmp = new String(" ");
			String systrCheckRead=new String(" ");
			int syi = 0;
			int syj = 0;
			int sydata = 0;
			int syn = 0;
			Double syd=new Double(0);
			double sydesignVal = 0.0;
			String sytmpdesDate[] = new String[53];
			double sytmpdesWeek[] = new double[53];
			double sytmpbaseWeek[] = new double[53];
			// The column layout is the same as in the proton files, but the two rate columns are
			// cycles per hour.
			double sytmpdesCyclesPerHour[] = new double[53];
			double sytmpbaseCyclesPerHour[] = new double[53];
			int reading = 0;
			int syiArrayLoc = 0;

			// Read the file one character at a time
			while ( (sydata = syFileRead.read(sychInput)) != -1 ) {
				syi++;
				systrCheckRead= new String(sychInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of sydesign file
					if ( systrCheckRead.equals(eolcheck) || systrCheckRead.equals(eofcheck) || systrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						syj++;

						// Reset string
						systrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (syj == 3) { reading = 1; }

					} // If end of line
					else {
						systrRead = systrRead + systrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( systrCheckRead.equals("\t") ) {
						// Desing date
						sytmpdesDate[syiArrayLoc] = systrRead;
						// reset string
						systrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly sydesign total
				else if ( reading == 2 ) {
					if ( systrCheckRead.equals("\t") ) {
						sytmpdesWeek[syiArrayLoc] = new Double(systrRead).doubleValue();	
						// reset string
						systrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline total
				else if ( reading == 3 ) {
					if ( systrCheckRead.equals("\t") ) {
						sytmpbaseWeek[syiArrayLoc] = new Double(systrRead).doubleValue();
						// reset string
						systrRead = new String(" ");
						reading = 4;
						// reset counter for units
						syn = 0;
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// sydesign cycles per hour
				else if ( reading == 4 ) {
					// The same extra column is skipped here as in the proton files.
					if ( systrCheckRead.equals("\t") ) {
						// If first unit value  during weekly sydesign cycles, Increment counter
						if ( syn != 0 ) {
							// Assign string to tmp variable
							sytmpdesCyclesPerHour[syiArrayLoc] = new Double(systrRead).doubleValue();
							// reset string
							systrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							syn = 1;
							systrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline cycles per hour
				else if ( reading == 5 ) {
					if ( systrCheckRead.equals(eolcheck) || systrCheckRead.equals(eofcheck) || systrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						sytmpbaseCyclesPerHour[syiArrayLoc] = new Double(systrRead).doubleValue();

						// Reset the string
						systrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement sydesign variables
						syiArrayLoc++;
					} // If end of line
					else {
						systrRead = systrRead + systrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( systrCheckRead.equals(eolcheck) || systrCheckRead.equals(eofcheck) || systrCheckRead.equals(carrreturn) ) {
						syiArrayLoc++;  // go to next data storage location
						// reset string
						systrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double sydesValue = 0.0;
			double sybaseValue = 0.0;

			// These totals are cumulative cycles, stored in the sy tables under designYear.
			for ( syi=0; syi<syiArrayLoc; syi++ ) {

				sydesValue = sydesValue + sytmpdesWeek[syi];
				sybaseValue = sybaseValue + sytmpbaseWeek[syi];

				sydesignDate[designYear][syi] = sytmpdesDate[syi];
				sydesCyclesPerHour[designYear][syi] = sytmpdesCyclesPerHour[syi];
				sybaseCyclesPerHour[designYear][syi] = sytmpbaseCyclesPerHour[syi];
				sydesIntWeekCycles[designYear][syi] = sydesValue;
				sybaseIntWeekCycles[designYear][syi] = sybaseValue;
				// Traces each SY120 row, first as parsed and then as stored in the table.
				System.out.println("SY120 " + sytmpdesDate[syi] + " " + sytmpdesCyclesPerHour[syi] + " " + sytmpbaseCyclesPerHour[syi] + " " + sytmpdesWeek[syi] + " " + sytmpbaseWeek[syi]);
				System.out.println("SY120 " + sydesignDate[designYear][syi]);
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// This is reached even if every file failed, so callers cannot tell from the return value
		// which tables were filled.
		return gSUCCESS;

	}


	public int createFY05ProtonSummaryTables(String outputFileName[]) {
		String fileName;
		File xlsFileOut;
		FileWriter xlsOut;
		Date npFY05Start = new Date();
		Date mbFY05Start = new Date();
		Date sFY05Start = new Date();
		Date bFY05Start = new Date();
		Date bFY05Stop = new Date();
		try {
			// dFormat must be set before this call. A parse failure returns -1 before any file is
			// written.
			npFY05Start = dFormat.parse("10/01/2003");
			mbFY05Start = dFormat.parse("10/01/2004");
			sFY05Start = dFormat.parse("10/01/2005");
		} catch (Exception ex ) {
			ex.printStackTrace();
			return -1;
		}

		// initialize summary matrices
		double protonsFY05[] = new double[22];
		double protonsFY06[] = new double[22];

		try {
			DecimalFormat protonFormat = new DecimalFormat("####.0000;-####.0000");
			DecimalFormat avgFormat = new DecimalFormat("####.00;-####.00");
			SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy");			
			String outstring;
			// generate formatted files for NP, Minboone and Booster
			for (int nFiles = 0; nFiles < outputFileName.length; nFiles++) {
				fileName = outputFileName[nFiles] + ".xls";
				xlsFileOut = new File(fileName);
				xlsOut = new FileWriter(xlsFileOut);
				outstring = "\t \t \t Proton Parameters \n";
				xlsOut.write(outstring, 0, outstring.length());
				outstring = "\t NuMI Data \t \t \t \t MiniBoone Data \t \t \t \t Pbar Data \t \t \t \t Booster Data \n";
				xlsOut.write(outstring, 0, outstring.length());
				outstring = "Date \t Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses \t "
						+ "Protons(e15)/hr \t Total Protons(e18) \t Pulses \t Beam Pulses \t "
						+ "Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses \t "
						+ "Protons(e15)/Hr \t Total Protons(e18) \t Beam Pulses \t Ave Rep Rate(Hz) \t Ave Efficiency (%) \n";
				xlsOut.write(outstring, 0, outstring.length());
				// Running totals restart for every output file, so each file holds the same
				// cumulative columns.
				double protonTotal=0;
				double mBprotonTotal=0;
				double sprotonTotal=0;
				double bprotonTotal=0;
				double ave_eff=0;			
				// end formatting the header
				for (int ndays = 0; ndays < bdays-1 ; ndays++) {				    
					mBprotonTotal+=mBprotons[ndays];
					sprotonTotal+=sprotons[ndays];
					bprotonTotal+=bprotons[ndays];
					// A day with zero injected and zero extracted protons gives 0/0, which is NaN
					// and is written as 0.
					ave_eff=bprotons[ndays]/bprotonsInj[ndays];
					if(java.lang.Double.isNaN(ave_eff)) {
						ave_eff=0;
					}	
					// the first 116 days have no NuMI data
					if(ndays<116) {
						// The five leading tabs leave the NuMI columns empty so the other columns
						// stay aligned.
						outstring=format2.format(bdaysEntered[ndays])+"\t \t \t \t \t "
						+protonFormat.format(mBprotons[ndays]/1000./24.)+" \t "
						+protonFormat.format(mBprotonTotal)+" \t "
						+protonFormat.format(mBnPulses[ndays])+" \t "
						+protonFormat.format(mBnBeamPulses[ndays])+" \t "
						+protonFormat.format(sprotons[ndays]/1000./24.)+" \t "
						+protonFormat.format(sprotonTotal)+" \t "
						+protonFormat.format(sPulses[ndays])+" \t "
						+protonFormat.format(sBeamPulses[ndays])+" \t "	
						+protonFormat.format(bprotons[ndays]/1000./24.)+" \t "
						+protonFormat.format(bprotonTotal)+" \t "
						+protonFormat.format(bBeamPulses[ndays])+" \t "
						+protonFormat.format(bBeamPulses[ndays]/24./3600.)+" \t "						
						+protonFormat.format(ave_eff)+"\n";	
					} else {
					// NuMI arrays start 116 rows later than the others, so row 116 reads
					// protons[0] and row 200 reads protons[84]. They need at least bdays-117
					// entries.
					protonTotal+=protons[ndays-116];
					outstring=format2.format(bdaysEntered[ndays])+"\t "+protonFormat.format(protons[ndays-116]/1000./24.)+" \t "
					+protonFormat.format(protonTotal)+" \t "
					+protonFormat.format(nPulses[ndays-116])+" \t "
					+protonFormat.format(nBeamPulses[ndays-116])+" \t "
					+protonFormat.format(mBprotons[ndays]/1000./24.)+" \t "
					+protonFormat.format(mBprotonTotal)+" \t "
					+protonFormat.format(mBnPulses[ndays])+" \t "
					+protonFormat.format(mBnBeamPulses[ndays])+" \t "
					+protonFormat.format(sprotons[ndays]/1000./24.)+" \t "
					+protonFormat.format(sprotonTotal)+" \t "
					+protonFormat.format(sPulses[ndays])+" \t "
					+protonFormat.format(sBeamPulses[ndays])+" \t "	
					+protonFormat.format(bprotons[ndays]/1000./24.)+" \t "
					+protonFormat.format(bprotonTotal)+" \t "
					+protonFormat.format(bBeamPulses[ndays])+" \t "
					+protonFormat.format(bBeamPulses[ndays]/24./3600.)+" \t "	
					+protonFormat.format(ave_eff)+"\n";	
					// Diagnostic output for two fixed rows. It needs daysEntered to reach index
					// 408.
					if(124==ndays)System.out.println("dumping data "+bdaysEntered[ndays]+" "+daysEntered[ndays-116]+" "+mBdaysEntered[ndays]);
					if(524==ndays)System.out.println("dumping data "+bdaysEntered[ndays]+" "+daysEntered[ndays-116]+" "+mBdaysEntered[ndays]);
					}
					xlsOut.write(outstring, 0, outstring.length());					
				}
				xlsOut.flush();
			xlsOut.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// Files finished before the failure stay on disk.
			return (-1);
		}
		return gSUCCESS;
	}

	

	public static File fetchOnlineFile(String outputFileName) {
		int  serverResponse = -1;
		URL                url = null;
		URLConnection      urlConnection = null;
		String             urlString = "http://www-plots.example/pbar/FixedTargetPlots/";	
		int character;
		
		FileOutputStream out;
		File xlsFileout = null;
		
		urlString += outputFileName;
		try {
			url = new URL( urlString );			
			urlConnection = url.openConnection(); 		
			// Only HTTP connections are read; any other scheme returns null.
			if( urlConnection instanceof HttpURLConnection ) { 			
				((HttpURLConnection)urlConnection).connect();
			} else {
				return null;
			}			
		
			serverResponse= ((HttpURLConnection)urlConnection).getResponseCode();
			System.out.println( "url "+urlString + "\r\n\t response " + serverResponse  );
			
			// For an HTTP error status this throws, so the method returns null after printing the
			// code.
			InputStream in = urlConnection.getInputStream();
			// The download overwrites any file of the same name in the working directory.
			xlsFileout = new File(outputFileName);
			out = new FileOutputStream(xlsFileout);
			// read returns 0 to 255, and write keeps the low 8 bits, so bytes copy unchanged.
			while((character = in.read()) != -1){
				out.write((char)character);
			}
			in.close();
			out.close();
			System.out.println("finish download "+outputFileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return xlsFileout;		     	
	}
}
