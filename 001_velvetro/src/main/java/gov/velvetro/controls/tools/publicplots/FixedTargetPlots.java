package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
	
}
