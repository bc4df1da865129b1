package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FixedTargetPlots 
{
	/**
	 * These fields are static, so every instance shares the same factory, tree and tuple.
	 */
	private static IAnalysisFactory af; 
	private static ITree masterTree;
	private static ITuple numiTuple;
	private static String tupleName;
	private static Date now;
	private static boolean  testing;
	private static String outputPath = "/Volumes/pbar.bd/internet/pbar/FixedTargetPlots/";
	final static private String inputURL = "http://plots.example/pbar/FixedTargetPlots/";
	
	private static int gSUCCESS=0;
	
	private int nDays;
	private Date [] daysEntered;
	private int [] nPulses ;
	private int [] nBeamPulses; 
	private double [] protons ;
	private double [] nbestHour;
	private double [] beam7days;
	// mB = MiniBooNE
	private int mBnDays;
	private Date [] mBdaysEntered;
	private int [] mBnPulses; 
	private int [] mBnBeamPulses; 
	private double [] mBprotons ;
	private double [] mBbestHour;
	// s = SeaQuest
	private int sDays;
	private Date [] sdaysEntered;
	private int [] sPulses; 
	private int [] sBeamPulses; 
	private double [] sprotons ;
	private double [] sBestHour;
	private int bdays;
	private Date [] bdaysEntered;
	private double [] bBeamPulses; 
	private double [] bprotons ;
	private double [] bprotonsInj ;
	
	/**
	 * Must stay declared above the tables below. Instance initializers run in textual order, so if
	 * it moved lower it would still be 0 when they are built, and every table would have no rows.
	 */
	int nYearsInArrays = 20;
	
	/**
	 * One row per year and 53 columns per row, enough for every week of a year: 365 or 366 days
	 * span up to 53 weeks, 52 full weeks plus one or two days. All five groups of tables below
	 * share this shape.
	 */
	private String [][] designDate = new String [nYearsInArrays][53];
	private double[][] desProtPerHour = new double [nYearsInArrays][53];
	private double[][] baseProtPerHour = new double [nYearsInArrays][53];
	private double[][] desIntWeekProt = new double [nYearsInArrays][53];
	private double[][] baseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] mBdesignDate = new String [nYearsInArrays][53];
	private double[][] mBdesProtPerHour = new double [nYearsInArrays][53];
	private double[][] mBbaseProtPerHour = new double [nYearsInArrays][53];
	private double[][] mBdesIntWeekProt = new double [nYearsInArrays][53];
	private double[][] mBbaseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] sdesignDate = new String [nYearsInArrays][53];
	private double[][] sdesProtPerHour = new double [nYearsInArrays][53];
	private double[][] sbaseProtPerHour = new double [nYearsInArrays][53];
	private double[][] sdesIntWeekProt = new double [nYearsInArrays][53];
	private double[][] sbaseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] bdesignDate = new String [nYearsInArrays][53];
	private double[][] bdesProtPerHour = new double [nYearsInArrays][53];
	private double[][] bbaseProtPerHour = new double [nYearsInArrays][53];
	private double[][] bdesIntWeekProt = new double [nYearsInArrays][53];
	private double[][] bbaseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] sydesignDate = new String [nYearsInArrays][53];
	private double[][] sydesCyclesPerHour = new double [nYearsInArrays][53];
	private double[][] sybaseCyclesPerHour = new double [nYearsInArrays][53];
	private double[][] sydesIntWeekCycles = new double [nYearsInArrays][53];
	private double[][] sybaseIntWeekCycles = new double [nYearsInArrays][53];

	/**
	 * There are 366 slots so that a leap year still gets one entry per day.
	 */
	private String [] utDate = new String [366];
	private int [] utMinutes = new int[366];
	private int [] utPossible =  new int[366];
	private double [] num21Time = new double[366];
	private double [] num20Time = new double[366];
	private double [] utnPulses = new double [366];
	private double [] utnBeamPulses = new double [366];
	
	private int uptimeDays =0;
	/**
	 * The formatter is also static, so all instances share one.
	 */
	private static SimpleDateFormat dFormat;
	/**
	 * The output always has three decimals and an explicit minus pattern, so 12.5 prints as
	 * "12.500" and -0.4 as "-0.400".
	 */
	private static DecimalFormat df = new DecimalFormat("####.000;-####.000");

	private int colDate;
	private int colPulses;
	private int colBeamPulses;
	private int colProtons;
	private int colPeakIntensity;
	private int colProtInj;
	private int colBestHour;
	
	// fiscal year boundaries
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
	private Date fy24Start;
	private Date fy24Stop;
	private Date NDOSStart;
	private Date BNBNDOSStart;
	private Date BNBMicroBooneStart;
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
	private Color fy22color = new Color(4, 4, 243);
	private Color fy23color = new Color(41, 123, 27);
	private Color fy24color = new Color(87, 87, 87);
	
	private static ArrayList dataList;
	private static int whichYear = 19;
	private int looperLimit = 60;
	
}
