package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import java.awt.Color;
import java.text.SimpleDateFormat;
import gov.velvetro.controls.applications.osda.Utilities;
import java.text.DecimalFormat;
import java.io.File;
import java.io.FileWriter;
import java.io.FileOutputStream;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.data.Range;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.statistics.StatisticalCategoryDataset;
import java.awt.Shape;
import java.awt.BasicStroke;
import hep.aida.ICloud1D;
import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;
import java.io.FileReader;
import java.util.Random;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import hep.aida.ITreeFactory;
import hep.aida.ITupleFactory;
import java.util.Date;

/**
 * All tree, tuple, table and date-format handles below are static, so every AEMPlots instance
 * shares them; per-store arrays are per instance.
 */
public class AEMPlots {
	static private IAnalysisFactory af;
	static private ITree masterTree;
	static private ITree acc2recTree;
	static private ITree stackAveTree;
	static private ITuple superTuple;
	static private ITuple acc2recTuple;
	static private ITuple stackAveTuple;
	static private String tupleName;
	static private String acc2recName;
	static private Date now;
	// SUCCESS = 0
	static private int gSUCCESS = 0;
	/**
	 * Row count and cursor are static, so two instances walking tables at once would share one
	 * position.
	 */
	static private int nRows, iRow;
	static private boolean testing = true;
	static private boolean doStackingFits = false;
	static private boolean fetchSupertable = true;
	static private boolean checkStackingRecord = true;
	/**
	 * Public, static and mutable, so any class can change this flag for all instances.
	 */
	public static boolean classBugs = true;
	
	static private String outputPath = "/export/engines/files/pplot/";
	
	private Date[] storeStart, storeEnd, shotSetupStart, pbarLoad;
	private String[] endReason;
	private double[] storeHours, storeAveLum, storeCDFLum, avePeakLum, aveLumLifetime;
	private double[] protLifetime, pbarLifetime, pbarEff, pbarMIEff, protonEff, pbarBunch, protonBunch, shotSetupTime;
	private double[] hourGlass, effEmittance, startStack, startPbars, endStack, endPbars;
	private double[] accHEmit, accVEmit, accBLen, recHEmit, recVEmit, recMICoalEff, recMIEff, startStash;
	private double[] recUnstEff, unStashed, recLongE, recMI8LongE, recEff, d0ploss, mitotevpbars, mitorrpbars;
	private double[] rrStorageEff, transferHoldOff, stackAtTransfer;
	private double[] sumPbarEff, sumProtonEff, totStoreHours, sumIntLum, sumPeakLum, sumStoreHours  ;
	private double[] sumShotSetupTime, sumpbarBunch, sumprotonBunch, sumHourGlass;
	private double[] sumEffEmittance, sumStartPbars, sumEndPbars;
	private int[] storeNumber, goodData, dataRow, rankedStores;
	static private StackingParameters[] stackParams;
	private boolean[] haveParams;
	static private StackingParameters todaysParams;
	static private stackingEfficiency[] stackEffs;
	private boolean[] haveEffs;
	static private stackingEfficiency todaysEff;
	private double bestHour;
	private Date bestTime;
	private double bestStackHour;
	private Date bestStackTime;
	/**
	 * Both best-parameter arrays hold four entries; keep their lengths equal when changing either.
	 */
	private double bestParams[] = new double[4];
	private String bestParamsStore[] = new String[4];
	/**
	 * SimpleDateFormat keeps mutable parsing state and this one is shared by all instances, so use
	 * from more than one thread needs outside locking.
	 */
	static private SimpleDateFormat dFormat;
	private SimpleDateFormat dFormat2, dFormat3;
	static private int whichTable;
	
	private int gotLast;
	
	private int gotFirst;
	
	// fiscal year designations and colors
	private Color fy07color = new Color(150, 75, 75);
	/**
	 * Fiscal-year start and stop dates stay null until assigned, so any comparison against them
	 * must handle null.
	 */
	private static Date fy07Start = null, fy07Stop = null;
	private Color fy08color = new Color(230, 150, 15);
	private static Date fy08Start = null, fy08Stop = null;
	private Color fy09color = new Color(126, 0, 252);
	private static Date fy09Start = null, fy09Stop = null;
	private Color fy10color = new Color(128, 0, 0);
	private static Date fy10Start = null, fy10Stop = null;
	private Color fy11color = new Color(102, 102, 102);
	private static Date fy11Start = null, fy11Stop = null;

	// design goals and historical performance
	private String[] designDate;
	private double[] desPeakLum, desInvestPeakLum, basePeakLum, baseInvestPeakLum;
	private double[] desIntWeekLum, desInvestIntWeekLum, baseIntWeekLum, baseInvestIntWeekLum;
	private String[] designDate06;
	private double[] desPeakLum06, basePeakLum06, desIntWeekLum06, baseIntWeekLum06;
	private String[] designDate07;
	private double[] desPeakLum07, basePeakLum07, desIntWeekLum07, baseIntWeekLum07;
	private String[] designDate08;
	private double[] desPeakLum08, basePeakLum08, desIntWeekLum08, baseIntWeekLum08;
	private String[] designDate09;
	private double[] desPeakLum09, basePeakLum09, desIntWeekLum09, baseIntWeekLum09;
	private String[] designDate10;
	private double[] desPeakLum10, basePeakLum10, desIntWeekLum10, baseIntWeekLum10;
	private String[] designDate11;
	private double[] desPeakLum11, basePeakLum11, desIntWeekLum11, baseIntWeekLum11;
	private String[] histDate;
	private double[] histPeakLum;

	
	
	public static void main(String args[]) 
	{
	 	int 	status=0;
	 	String	dateNow;	// Today's date as MM/dd/yyyy
	 	String  dNow;		// Today's date as ddMMMyy
	 	
	 	String[] filePath;	// Path to output file(s)
	 	String[] fileName;	// Name of output file(s)
	 	
		int					i;
		long   	monthsAgo;
		long   	nowTime;
		long   	oldTime;
		Date    today;
		Date 	threeMonthsAgo;	// Date of three months ago.
		Date    dPath;
		String	date3MonthsAgo;	// 3 months ago as MM/dd/yyyy	 
		Date	fyStart = new Date();
		Date	fyStop = new Date();

		dFormat = new SimpleDateFormat("MM/dd/yyyy");
		
		// Arguments are positional. To set a later one, every earlier one must be given too.
		int aLength = args.length;
		
		// Optional arguments: testing, doStackingFits, fetchSupertable, checkStackingRecord, table, output path.
		if (aLength > 0)
		{
			// The match is exact and case-sensitive. Any value other than "false", including
			// "False", turns the flag on. The same applies to the next three flags.
			if (args[0].equals("false"))
			{
				testing = false;
			}
			else
			{
				testing = true;
			}
		}
		if (aLength > 1)
		{
			if (args[1].equals("false"))
			{
				doStackingFits = false;
			}
			else
			{
				doStackingFits = true;
			}
		}
		if (aLength > 2)
		{
			if (args[2].equals("false"))
			{
				fetchSupertable = false;
			}
			else
			{
				fetchSupertable = true;
			}
		}
		if (aLength > 3)
		{
			if (args[3].equals("false"))
			{
				checkStackingRecord = false;
			}
			else
			{
				checkStackingRecord = true;
			}
		}
		// The table index ends up as 2 unless the fifth argument overrides it below.
		whichTable = 0;
		whichTable = 1;
		whichTable = 2;
		// Argument value "2" selects index 1 and "4" selects index 2. Any other value keeps the
		// default.
		if (aLength > 4)
		{
			if (args[4].equals("2"))
			{
				whichTable = 1;
			}
			else if (args[4].equals("4"))
			{
				whichTable = 2;
			}
		}
		if (aLength > 5)
		{
			// user gave path for output files
			outputPath = args[5];
			// pt prints only while classBugs is set, which is true by default.
			pt("change output path to " + outputPath);
		}
		// These lines echo the effective settings after the arguments are applied. Without a first
		// argument, testing stays true and nothing goes to outputPath.
		System.out.println("testing = " + testing + " doStackingFits = " + doStackingFits + " fetchSupertable = " + fetchSupertable);
		System.out.println("checkStackingRecord = " + checkStackingRecord + " whichTable = " + whichTable);
		System.out.println("outputPath = " + outputPath);
		
		try
		{
			// Start and end dates of fiscal years.
			fyStart = dFormat.parse("10/01/2000");
			// Each stop date is the same instant as the next year's start date. Both are midnight
			// on October 1 in the default time zone.
			fy07Start = dFormat.parse("10/01/2006");
			fy07Stop = dFormat.parse("10/01/2007");
			fy08Start = dFormat.parse("10/01/2007");
			fy08Stop = dFormat.parse("10/01/2008");
			fy09Start = dFormat.parse("10/01/2008");
			fy09Stop = dFormat.parse("10/01/2009");
			fy10Start = dFormat.parse("10/01/2009");
			fy10Stop = dFormat.parse("10/01/2010");
			fy11Start = dFormat.parse("10/01/2010");
			fy11Stop = dFormat.parse("10/01/2011");
		}
		catch (Exception e)
		{
			// If any parse fails, the dates after it keep their previous values: null for the
			// static fields, and the current time for fyStart.
			e.printStackTrace();
		}
		
		// The dates must be parsed before this, because fyStart is passed in. fyStop is never
		// reparsed, so it holds the time main started, and the range runs from 10/01/2000 to now.
		AEMPlots makePlots = new AEMPlots(fyStart, fyStop);

		today = new Date();
		// dPath is exactly 24 hours after now. 1000*24*3600 = 86,400,000 fits in an int, so the
		// cast to long is not needed for the product itself.
		dPath  = new Date(today.getTime() + (long)(1000*24*3600));
		// Set up the Date formats.
		SimpleDateFormat dPathFormat = new SimpleDateFormat("ddMMMyy");
		dPathFormat.format(dPath);
		// dateNow uses MM/dd/yyyy and is the end date for every dated chart below.
		dateNow = dFormat.format(today);
		// dNow names the daily archive directory. The month abbreviation comes from the default
		// locale, and every run on the same day writes into the same directory.
		dNow = dPathFormat.format(today);
		
		// Calculate amount of time for three months and its equivalent in Java time (millisec)
		nowTime = dPath.getTime();
		// Three months is taken as 91 days: 24*3600*91 = 7,862,400 seconds, which still fits in an
		// int.
		monthsAgo = (long) (24*3600*91);
		// Widen to long before scaling to milliseconds. 7,862,400 * 1000 = 7,862,400,000 is above
		// the int limit of 2,147,483,647, so doing this in int arithmetic would overflow.
		monthsAgo *= 1000L;
		// The count runs back from tomorrow (dPath), not today, so the window starts 90 days
		// before today. Daylight-saving shifts are ignored because whole milliseconds are
		// subtracted.
		oldTime = nowTime - monthsAgo;
		
		// Date of 3 months ago, as MM/dd/yyyy
		threeMonthsAgo = new Date(oldTime);
		// Formatted the same way as dateNow, so the pair can be passed as start and end strings.
		date3MonthsAgo = dFormat.format(threeMonthsAgo);
			
		// Dates initialized
    	filePath = new String[2];
    	// In testing mode the outputs go to a relative "testing/" directory under the working
    	// directory, and outputPath is ignored.
    	if (testing)
    	{
    		filePath[0] = "testing/";
    		System.out.println("writing to testing/");
    	}
    	else
    	{
    		// outputPath is joined by plain concatenation, so it must end with a separator. The
    		// default does; a path given as the sixth argument is used exactly as typed.
    		filePath[0] = outputPath + "today/";
    	}
    	fileName = new String[2];
    	fileName[0] = filePath[0] + "FY08IntegratedLuminosity.png";
    	if (testing)
    	{
    		// In testing mode both entries point to the same directory, so each chart is written
    		// to the same file twice.
    		filePath[1] = "testing/";
    	}
    	else
    	{
    		// The second copy is archived per day under FY11/<ddMMMyy>/, while the first copy in
    		// today/ is replaced on each run.
    		filePath[1] = outputPath + "FY11/" + dNow + "/";
    	}
    	System.out.println(dateNow);
    	fileName[1] = filePath[1] + "FY08IntegratedLuminosity.png";
    	
    // Specific-to-Xfer-# Acc 2 Rec Efficiency chart
    	 for (i=0; i<2; i++)
    	 {
    		 // Both entries get the same file name in the two output directories. fileName is
    		 // shared by every block and must be refilled before each call, or a chart would
    		 // overwrite the previous chart's file.
    		 fileName[i] = filePath[i] + "Acc2RecEffvsTransfer.png";
    	 }
    	 try 
    	 {
    		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency vs Transfer #", 0, 19, date3MonthsAgo, dateNow, false);
    	 }
    	 catch (Exception e)
    	 {
    		  // Every exception, runtime ones included, becomes status -1. This way one failing
    		  // chart never stops the charts after it, and each later block follows the same
    		  // pattern.
    		  e.printStackTrace();
    		  status=-1;
    	 }
    	 now = new Date();
    	 // gSUCCESS is 0. Any other return value is logged with its code, and status is reassigned
    	 // by every block, so this reflects only the call just above.
    	 if (status==gSUCCESS)
    	 {
    		  System.out.println("Successfully created Acc2Rec Efficiency vs Transfer # Chart at "+now);
    	 }
    	 else
    	 {
    		  System.out.println("Failure in creating Acc2Rec Efficiency vs Transfer # with code = "+status+" at "+now);
    	 }
    	 
    // Specific-to-Stack Size Acc 2 Rec Efficiency chart
    	 for (i=0; i<2; i++)
    	 {
    		fileName[i] = filePath[i] + "Acc2RecEffvsStackSize.png";
    	 }
    	 try 
    	 {
    		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency vs Stack Size", 20, 19, date3MonthsAgo, dateNow, false);
    	 }
    	 catch (Exception e)
    	 {
    		  e.printStackTrace();
    		  status=-1;
    	 }
    	 now = new Date();
    	 if (status==gSUCCESS)
    	 {
    		  System.out.println("Successfully created Acc2Rec Efficiency vs Stack # Chart at "+now);
    	 }
    	 else
    	 {
    		  System.out.println("Failure in creating Acc2Rec Efficiency vs Stack # with code = "+status+" at "+now);
    	 }
    	 
    // Specific-to-Stash Size Acc 2 Rec Efficiency chart
    	 for (i=0; i<2; i++)
    	 {
    		fileName[i] = filePath[i] + "Acc2RecEffvsStashSize.png";
    	 }
    	 try 
    	 {
    		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency vs Stash Size", 22, 19, date3MonthsAgo, dateNow, false);
    	 }
    	 catch (Exception e)
    	 {
    		  e.printStackTrace();
    		  status=-1;
    	 }
    	 now = new Date();
    	 if (status==gSUCCESS)
    	 {
    		  System.out.println("Successfully created Acc2Rec Efficiency vs Stash # Chart at "+now);
    	 }
    	 else
    	 {
    		  System.out.println("Failure in creating Acc2Rec Efficiency vs Stash # with code = "+status+" at "+now);
    	 }
    	 
    // Acc 2 Rec Efficiency vs #Transfers chart
    	 for (i=0; i<2; i++)
    	 {
    		fileName[i] = filePath[i] + "Acc2RecEffvsNumTransfers.png";
    	 }
    	 try 
    	 {
    		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency vs Num Transfers", 2, 19, date3MonthsAgo, dateNow, false);
    	 }
    	 catch (Exception e)
    	 {
    		  e.printStackTrace();
    		  status=-1;
    	 }
    	 now = new Date();
    	 if (status==gSUCCESS)
    	 {
    		  System.out.println("Successfully created Acc2Rec Efficiency vs # Transfers Chart at "+now);
    	 }
    	 else
    	 {
    		  System.out.println("Failure in creating Acc2Rec Efficiency vs # Transfers with code = "+status+" at "+now);
    	 }
    	 
    // Acc 2 Rec Efficiency (by parcel) vs Stash Size chart
    	 for (i=0; i<2; i++)
    	 {
    		fileName[i] = filePath[i] + "Acc2RecEffParcelvsStashSize.png";
    	 }
    	 try 
    	 {
    		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency by Parcel vs Stash Size", 22, 19, date3MonthsAgo, dateNow, true);
    	 }
    	 catch (Exception e)
    	 {
    		  e.printStackTrace();
    		  status=-1;
    	 }
    	 now = new Date();
    	 if (status==gSUCCESS)
    	 {
    		  System.out.println("Successfully created Acc2Rec Efficiency Parcel vs Stash Size Chart at "+now);
    	 }
    	 else
    	 {
    		  System.out.println("Failure in creating Acc2Rec Efficiency Parcel vs Stash Size with code = "+status+" at "+now);
    	 }	 
    	 
	// Acc 2 Rec Efficiency (by parcel) vs Acc T emit chart
   	 for (i=0; i<2; i++)
   	 {
   		fileName[i] = filePath[i] + "Acc2RecEffParcelvsAccTEmit.png";
   	 }
   	 try 
   	 {
   		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency by Parcel vs Acc T emit", 6, 19, date3MonthsAgo, dateNow, true);
   	 }
   	 catch (Exception e)
   	 {
   		  e.printStackTrace();
   		  status=-1;
   	 }
   	 now = new Date();
   	 if (status==gSUCCESS)
   	 {
   		  System.out.println("Successfully created Acc2Rec Efficiency vs # Transfers Chart at "+now);
   	 }
   	 else
   	 {
   		  System.out.println("Failure in creating Acc2Rec Efficiency vs # Transfers with code = "+status+" at "+now);
   	 }
   	 
   // Acc 2 Rec Efficiency (by parcel) vs Acc L emit chart
 	 for (i=0; i<2; i++)
 	 {
 		fileName[i] = filePath[i] + "Acc2RecEffParcelvsAccLEmit.png";
 	 }
 	 try 
 	 {
 		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency by Parcel vs Acc L emit", 7, 19, date3MonthsAgo, dateNow, true);
 	 }
 	 catch (Exception e)
 	 {
 		  e.printStackTrace();
 		  status=-1;
 	 }
 	 now = new Date();
 	 if (status==gSUCCESS)
 	 {
 		  System.out.println("Successfully created Acc2Rec Efficiency vs # Transfers Chart at "+now);
 	 }
 	 else
 	 {
 		  System.out.println("Failure in creating Acc2Rec Efficiency vs # Transfers with code = "+status+" at "+now);
 	 }

// Acc 2 Rec Efficiency (by parcel) vs Pbars Unstacked chart
	 for (i=0; i<2; i++)
	 {
	fileName[i] = filePath[i] + "Acc2RecEffParcelvsPbarsUnstacked.png";
	 }
	 try 
	 {
		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc to Rec Efficiency by Parcel vs Pbars Unstacked", 24, 19, date3MonthsAgo, dateNow, true);
	 }
	 catch (Exception e)
	 {
		  e.printStackTrace();
		  status=-1;
	 }
	 now = new Date();
	 if (status==gSUCCESS)
	 {
		  System.out.println("Successfully created Acc2Rec Efficiency vs # Transfers Chart at "+now);
	 }
	 else
	 {
		  System.out.println("Failure in creating Acc2Rec Efficiency vs # Transfers with code = "+status+" at "+now);
	 }

    	 
    // Acc to Rec transverse emittance chart
    	for (i=0; i<2; i++)
    	{
    		fileName[i] = filePath[i] + "Acc2RecTEmitvsStackSize.png";
    	}
    	try 
    	{
    		  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Acc Trans Emittance vs Stack Size", 20, 6, date3MonthsAgo, dateNow, true);
    	}
    	catch (Exception e)
    	{
    		  e.printStackTrace();
    		  status=-1;
    	}
    	now = new Date();
    	if (status==gSUCCESS)
    	{
    		  System.out.println("Successfully created Acc2Rec Trans Emit vs Stack Size Chart at "+now);
    	}
    	else
    	{
    		  System.out.println("Failure in creating Acc2Rec Trans Emit vs Stack Size with code = "+status+" at "+now);
    	}	
    	
	// Acc 2 Rec Pbars in/out per week
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "Acc2RecPbarsInOutPerWeek.png";
		}
		try 
		{
			  status=makePlots.createAcc2RecPbarsTransferredChart(fileName, "Acc In/Out per Week", date3MonthsAgo, dateNow);
		}
		catch (Exception e)
		{
			  e.printStackTrace();
			  status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			  System.out.println("Successfully created Acc2Rec Pbars Transferred per week Chart at "+now);
		}
		else
		{
			  System.out.println("Failure in creating Acc2Rec Pbars Transferred per week with code = "+status+" at "+now);
		}
		
	// MI H emit vs Acc T emit
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "Acc2RecMIHEmitvsAccTEmit.png";
		}
		try 
		{
			  status=makePlots.createAcc2RecEfficiencyChart(fileName, "MI H Emittance vs Acc Trans Emittance", 6, 14, date3MonthsAgo, dateNow, true);
		}
		catch (Exception e)
		{
			  e.printStackTrace();
			  status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			  System.out.println("Successfully created Acc2Rec Trans Emit vs Stack Size Chart at "+now);
		}
		else
		{
			  System.out.println("Failure in creating Acc2Rec Trans Emit vs Stack Size with code = "+status+" at "+now);
		}
	
	// Acc 2 Rec H Emit vs Acc T Emit
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "Acc2RecRecHEmitvsAccTEmit.png";
		}
		try 
		{
			  status=makePlots.createAcc2RecEfficiencyChart(fileName, "Rec H Emittance vs Acc Trans Emittance", 6, 11, date3MonthsAgo, dateNow, true);
		}
		catch (Exception e)
		{
			  e.printStackTrace();
			  status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			  System.out.println("Successfully created Acc2Rec Trans Emit vs Stack Size Chart at "+now);
		}
		else
		{
			  System.out.println("Failure in creating Acc2Rec Trans Emit vs Stack Size with code = "+status+" at "+now);
		}	
    	
	// FY11 Integrated luminosity plot.
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "FY11IntegratedLuminosity.png";
		}
		try 
		{
			 status=makePlots.createFY11IntegratedLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created FY11 Integrated Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating FY11 Integrated Luminosity Chart with code = "+status+" at "+now);
		}
		
		
    // Previous year integrated luminosity plot.
    	 for (i=0; i<2; i++)
    	 {
    		  fileName[i] = filePath[i] + "LastYearIntegratedLuminosity.png";
    	 }
    	 try 
    	 {
    		 status=makePlots.createIntLuminosityInYearChart(fileName);
    	 }
    	 catch (Exception e)
    	 {
    		  e.printStackTrace();
    		  status=-1;
    	 }
    	 now = new Date();
    	 if (status==gSUCCESS)
    	 {
    		  System.out.println("Successfully created Luminosity in Year Chart at "+now);
    	 }
    	 else
    	 {
    		  System.out.println("Failure in creating Luminosity in Year  Chart with code = "+status+" at "+now);
    	 } 
		
			  
	// Integrated Luminosity by Fiscal Year plot
		for (i=0; i<2; i++)
		{
			 fileName[i] = filePath[i] + "FYIntegratedLuminosity.png";
		}
		try 
		{
			 status=makePlots.createFYIntegratedLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created FY Integrated Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating FY Integrated Luminosity Chart with code = "+status+" at "+now);
		}
		
	// Integrated Luminosity plot.
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "IntegratedLuminosity.png";
		}
		try 
		{
			 status=makePlots.createIntegratedLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created Integrated Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating Integrated Luminosity Chart with code = "+status+" at "+now);
		}	
										
	// Integrated luminosity by week plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "WeekIntegratedLuminosity.png";
		}
		try 
		{
			 status=makePlots.createWeekIntegratedLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created Week Integrated Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating Week Integrated Luminosity Chart with code = "+status+" at "+now);
		}
		
	// CDF Integrated luminosity by week plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "WeekCDFIntegratedLuminosity.png";
		}
		try 
		{
			 status=makePlots.createWeekCDFIntegratedLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created Week CDF Integrated Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating Week CDF Integrated Luminosity Chart with code = "+status+" at "+now);
		}										
			
	// Peak luminosity running plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "PeakLuminosity.png";
		}
		try 
		{
			 status=makePlots.createPeakLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created Peak Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating Peak Luminosity Chart with code = "+status+" at "+now);
		}			
			
	// Historical Peak luminosity plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "HistoricalPeakLuminosity.png";
		}
			try 
			{
				 status=makePlots.createHistoricalPeakLuminosityChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Historical Peak Luminosity Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Historical Peak Luminosity Chart with code = "+status+" at "+now);
			}		
	
	// FY Peak luminosity plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "FYPeakLuminosity.png";
		}
		try 
		{
			 status=makePlots.createFYPeakLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created FY Peak Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating FY Peak Luminosity Chart with code = "+status+" at "+now);
		}																	
			
	// ZSSR chart
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "ZSSR.png";
		}
		try 
		{
			 status=makePlots.createZSSRChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created  ZSSR Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating ZSSR Chart with code = "+status+" at "+now);
		}		
			
	// Average PoT chart
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "AvePoT.png";
		}
		try 
		{
			 status=makePlots.createAvePoTChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created  POT Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating POT Chart with code = "+status+" at "+now);
		}
		
	// Average Stacking rate
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "AveRate.png";
			}
			try 
			{
				 status=makePlots.createAveStackingChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created  Average Stacking Rate Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Average Stacking Rate Chart with code = "+status+" at "+now);
			}	
			
	// Corrected average Stacking rate
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "CorrAveRate.png";
			}
			try 
			{
				 status=makePlots.createCorrAveStackingChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Corrected Average Stacking Rate Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Corrected Average Stacking Rate Chart with code = "+status+" at "+now);
			}						
			

	// Available pbars in stash versus time
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "AvailablePbars.png";
			}
			try 
			{
				 status=makePlots.createAvailablePbarsChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created  Available Pbars Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Available Pbars Chart with code = "+status+" at "+now);
			}	
			
	// FY Integrated luminosity per week plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "FYWeeklyIntegratedLuminosity.png";
		}
		try 
		{
			 status=makePlots.createFYIntLuminosityPerWeekChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created FY Int Luminosity per week Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating FY Int Luminosity per week Chart with code = "+status+" at "+now);
		}
		
	// Integrated luminosity per week plot
		for (i=0; i<2; i++)
		{
			fileName[i] = filePath[i] + "IntLumperWeek.png";
		}
		try 
		{
			 status=makePlots.createIntLuminosityPerWeekChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created Integrated Luminosity per week Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating Integrated Luminosity per week Chart with code = "+status+" at "+now);
		}
		
    // FY11 Peak luminosity data
		for (i=0; i<2; i++)
		{
			 fileName[i] = filePath[i] + "FY11PeakLuminosity.png";
		}
		try 
		{
			 status=makePlots.createFY11PeakLuminosityChart(fileName);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 status=-1;
		}
		now = new Date();
		if (status==gSUCCESS)
		{
			 System.out.println("Successfully created FY 11 Peak Luminosity Chart at "+now);
		}
		else
		{
			 System.out.println("Failure in creating FY Peak Luminosity Chart with code = "+status+" at "+now);
		}		
		
	// Integrated luminosity and store hours per week plot
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "IntLum_StoreHours_perweek.png";
			}
			try 
			{
				 status=makePlots.createIntegratedLuminosityAndStoreHoursPerWeekChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Integrated Luminosity and Store Hours per week Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Integrated Luminosity and Store Hours per week  Chart with code = "+status+" at "+now);
			}
			
	// FY Average store hours per week plot
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "AverageStoreHours_perweek.png";
			}
			try 
			{
				 // The fixed start "10/01/2010" is the same value as fy11Start. Both must change
				 // together at a year rollover.
				 status=makePlots.createFYAverageStoreHoursPerWeekChart(fileName, "10/01/2010", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created FY Average Store Hours per week Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating FY Average Store Hours per week  Chart with code = "+status+" at "+now);
			}
			
	// Average production rate chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "AveragePbarAccumulationRate.png";
			}
			try 
			{
				 status=makePlots.createAveragePbarAccumulationRateChart(fileName, "10/01/2001", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Average Accumulation Rate Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Average Accumulation Rate Chart with code = "+status+" at "+now);
			}	
			
	// FY11 Average production rate chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "FY11AveragePbarAccumulationRate.png";
			}
			try 
			{
				 // The start matches fy11Start. Only the start differs from the all-years call
				 // above.
				 status=makePlots.createAveragePbarAccumulationRateChart(fileName, "10/01/2010", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created FY11 Average Accumulation Rate Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating FY11 Average Accumulation Rate Chart with code = "+status+" at "+now);
			}
			
	// Best stacking hour data chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "BestStackingHour.png";
			}
			try 
			{
				  status=makePlots.updateBestStackingData(fileName);
			}
			catch (Exception e)
			{
				  e.printStackTrace();
				  status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				  System.out.println("Successfully created Best Stacking Hour Chart at "+now);
			}
			else
			{
				  System.out.println("Failure in creating Best Stacking Hour Chart with code = "+status+" at "+now);
			}	
			
	// Recent Average production rate chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecentAveragePbarAccumulationRate.png";
			}
			try 
			{
				 // The same rate chart drawn over the 90-day window used by the other recent
				 // charts.
				 status=makePlots.createAveragePbarAccumulationRateChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Recent Average Accumulation Rate Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Recent Average Accumulation Rate Chart with code = "+status+" at "+now);
			}	
	
	// Peak Luminosity and Pbar Efficiency Chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "PeakLum_PbarEfficiency.png";
			}
			try 
			{
				 status=makePlots.createPeakLuminosityPbarEffChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Peak Luminosity and Pbar Efficiency Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Peak Luminosity and Pbar Efficiency Chart with code = "+status+" at "+now);
			}
	
	// Collider-run Pbar Efficiency vs time chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "PBarEfficiency.png";
			}
			try 
			{
				 status=makePlots.createPbarColliderEffChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Pbar Efficiency Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Pbar Efficiency Chart with code = "+status+" at "+now);
			}
			
	// Collider-run Pbar Emittances chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "PBarEmittances.png";
			}
			try 
			{
				 status=makePlots.createPbarColliderEmittanceChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Pbar Emittance Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Pbar Emittance Chart with code = "+status+" at "+now);
			}
			
	// Collider-run Proton Efficiency vs time chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "ProtonEfficiency.png";
			}
			try 
			{
				 status=makePlots.createProtonColliderEffChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Proton Efficiency Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Proton Efficiency Chart with code = "+status+" at "+now);
			}
			
	// Collider-run Proton Emittances chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "ProtonEmittances.png";
			}
			try 
			{
				 status=makePlots.createProtonColliderEmittanceChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Proton Emittance Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Proton Emittance Chart with code = "+status+" at "+now);
			}
			
    // Luminosity Density Chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "LuminosityDensity.png";
			}
			// datePotential is also passed to the model and model-ratio charts below. Changing it
			// here moves the start of all four charts.
			String datePotential = "10/01/2004";
			try 
			{
				 status=makePlots.createLuminosityDensityChart(fileName, datePotential, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Luminosity Density Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Luminosity Density Chart with code = "+status+" at "+now);
			}
			

	// Luminosity Density by Source chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "LuminosityDensityBySource.png";
			}
			datePotential = "10/01/2004";

			try 
			{
				 status=makePlots.createLuminosityDensityBySourceChart(fileName, datePotential, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Luminosity Density by Source Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Luminosity Density by Source Chart with code = "+status+" at "+now);
			}			
			
	// Luminosity Model Chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "LuminosityModel.png";
			}
			try 
			{
				 status=makePlots.createLuminosityModelChart(fileName, datePotential, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Luminosity Model Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Luminosity Model Chart with code = "+status+" at "+now);
			}	
			
	// Luminosity Model Ratio
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "LuminosityModelRatio.png";
			}
			try 
			{
				 status=makePlots.createLuminosityModelRatioChart(fileName, datePotential, dateNow, 15);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Luminosity Model Ratio Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Luminosity Model Ratio Chart with code = "+status+" at "+now);
			}	

	// Stack size potential chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "LumensvsPbars.png";
			}
			try 
			{
				 status=makePlots.createLuminosityvsPbarsChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Stack Size Potential Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Stack Size Potential Chart with code = "+status+" at "+now);
			}
			
	// Data Summary tables
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "DataSummaryTables";
			}
			try 
			{
				 // The summary tables use a fixed start rather than the rolling 90-day window.
				 // fileName has no extension here, so the method receives only the base name.
				 status=makePlots.createDataSummaryTables(fileName, "10/01/2009", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Data Summary Tables at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Data Summary Tables with code = "+status+" at "+now);
			}	
			
	// Pbar Stack Rate chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "PbarStackRate.png";
			}
			try 
			{
				 status=makePlots.createPbarStackRateChart(fileName, "09/01/2006", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Pbar Stack Rate chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Pbar Stack Rate chart with code = "+status+" at "+now);
			}
			
	// Pbar Stack Profile for the last store
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "PbarStackProfileStore.png";
			}
			try
			{
				// stackParams is read directly at index 0. If it is null or empty, the runtime
				// exception is caught below and reported as code -1, and the run goes on.
				status = makePlots.createPbarStackXYChart(fileName, stackParams[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				status = -1;
			}
			now = new Date();
			if (status == gSUCCESS)
			{
				System.out.println("Successfully created Pbar Stack Profile chart at " + now);
			}
			else
			{
				System.out.println("Failure in creating Pbar Stack Profile chart with code = " + status + " at " + now);
			}
			
	// Pbar Stack Profile for the last 24 hours
			for(i=0; i<2; i++)
			{
			    fileName[i] = filePath[i] + "PbarStackProfile24Hrs.png";
			}
			try
			{
				// todaysParams is passed unchanged, whatever value it holds; any exception from it
				// is caught below.
				status = makePlots.createPbarStackXYChart(fileName, todaysParams);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				status = -1;
			}
			now = new Date();
			if (status == gSUCCESS)
			{
				System.out.println("Successfully created Pbar Stack Profile chart at " + now);
			}
			else
			{
				System.out.println("Failure in creating Pbar Stack Profile chart with code = " + status + " at " + now);
			}
			
	// Pbar Summary Tables
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "PbarSummaryTables";
			}
			try 
			{
				 status=makePlots.createPbarSummaryTables(fileName, "10/01/2009", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Pbar Summary Tables at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Pbar Summary Tables with code = "+status+" at "+now);
			}
			
			
	// Effective Emittances vs time
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "EffEmitHourGlassvsTime.png";
			}
			try 
			{
				 status=makePlots.createEffEmitHourGlassvsTimeChart(fileName, date3MonthsAgo, dateNow, 10);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Effective Emittance Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Effective Emittance Chart with code = "+status+" at "+now);
			}

			
	// Tevatron Proton Inefficiencies vs time
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "TevProtonIneffvsTime.png";
			}
			try 
			{
				 status=makePlots.createTevProtonInEffvsTimeChart(fileName, date3MonthsAgo, dateNow, 10);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Tev Proton Inefficiencies Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Tev Proton Inefficiencies Chart with code = "+status+" at "+now);
			}
						
	// Tevatron Pbar Inefficiencies vs time
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "TevPbarIneffvsTime.png";
			}
			try 
			{
				 status=makePlots.createTevPbarInEffvsTimeChart(fileName, date3MonthsAgo, dateNow, 10);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Tev Pbar Inefficiencies Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Tev Pbar Inefficiencies Chart with code = "+status+" at "+now);
			}
			
			
	// Luminosity lifetime vs initial Luminosity
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "LumLifetimevsInitLum.png";
			}
			try 
			{
				 status=makePlots.createLumLifetimevsInitLumChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Lum Lifetime vs Luminosity Chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Lum Lifetime vs Luminosity Chart with code = "+status+" at "+now);
			}
			
	// Tevatron Summary Tables
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "TevSummaryTables";
			}
			try 
			{
				 status=makePlots.createTevSummaryTables(fileName, "10/01/2009", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Tev Summary Tables at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Tev Summary Tables with code = "+status+" at "+now);
			}							
			

	// Recycler transfer hold-off and storage efficiency plots
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecTransferHoldOff.png";
			}
			try 
			{
				 status=makePlots.createRecTransferHoldOffChart(fileName, "08/01/06", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Transfer Hold Off chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Transfer Hold Off chart with code = "+status+" at "+now);
			}
			
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecTransferHoldOffvsStash.png";
			}
			try 
			{
				 // The last argument differs per output file (1, 2, 3). Keep each value paired
				 // with its file name when editing.
				 status=makePlots.createRecTransferHoldOffvsInputChart(fileName, "08/01/06", dateNow, 1);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Transfer Hold Off chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Transfer Hold Off chart with code = "+status+" at "+now);
			}
			
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecTransferHoldOffvsSetupTime.png";
			}
			try 
			{
				 status=makePlots.createRecTransferHoldOffvsInputChart(fileName, "08/01/06", dateNow, 2);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Transfer Hold Off chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Transfer Hold Off chart with code = "+status+" at "+now);
			}
			

			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecTransferHoldOffvsStack.png";
			}
			try 
			{
				 status=makePlots.createRecTransferHoldOffvsInputChart(fileName, "08/01/06", dateNow, 3);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Transfer Hold Off chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Transfer Hold Off chart with code = "+status+" at "+now);
			}
	
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecStorageEff.png";
			}
			try 
			{
				 status=makePlots.createRecStorageEffChart(fileName, "08/01/06", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Storage Eff chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Storage eff chart with code = "+status+" at "+now);
			}
	
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecStorageEffFY11.png";
			}
			try 
			{
				 // The FY11 storage-efficiency chart differs from the one above only in its start
				 // string.
				 status=makePlots.createRecStorageEffChart(fileName, "10/01/10", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Storage Eff FY11 chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Storage eff FY11 chart with code = "+status+" at "+now);
			}
	
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecStorageEffvsStashSize.png";
			}
			try 
			{
				 // The same convention as the hold-off charts: 1 and 2 must stay paired with their
				 // file names.
				 status=makePlots.createRecStorageEffvsInputChart(fileName, "08/01/06", dateNow, 1);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Storage Eff vs Stash Size chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Storage eff vs Stash Size chart with code = "+status+" at "+now);
			}
	
			for (i=0; i<2; i++)
			{
				 fileName[i] = filePath[i] + "RecStorageEffvsAccumulationTime.png";
			}
			try 
			{
				 status=makePlots.createRecStorageEffvsInputChart(fileName, "08/01/06", dateNow, 2);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Storage Eff vs Accumulation Time chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Storage eff vs Accumulation Time chart with code = "+status+" at "+now);
			}
			
	// RecMI coalescing eff vs Rec MI8 Long E plot
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "MiCoalEffvsRecMI8LongE.png";
			}
			try 
			{
				 status=makePlots.createRecMICoalEffvsrecMI8LongEChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created MiCoalEff vs Rec H Emit chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating MiCoalEff vs Rec H Emit chart with code = "+status+" at "+now);
			}
			
	// RecMI eff vs Rec Long E plot
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecMIEffvsRecLongE.png";
			}
			try 
			{
				 status=makePlots.createRecMIEffvsrecLongEChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecMiEff vs Rec Long E chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecMiEff vs Rec Long E chart with code = "+status+" at "+now);
			}				
			
    // Recycler Long E vs Recycler Stash
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecLongEvsRecStash.png";
			}
			try 
			{
				 status=makePlots.createRecLongEvsrecStashChart(fileName, "06/08/04", dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Rec Long E vs Rec Stash chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating Rec Long E vs Rec Stash chart with code = "+status+" at "+now);
			}
			
				for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecMiEffvsRecHEmit.png";
			}
			try 
			{
				 status=makePlots.createRecMiEffvsRHEmitChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecMiEff vs Rec H Emit chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecMiEff vs Rec H Emit chart with code = "+status+" at "+now);
			}

			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecMiEffvsRecVEmit.png";
			}
			try 
			{
				 status=makePlots.createRecMiEffvsRVEmitChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecMiEff vs Rec V Emit chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecMiEff vs Rec V Emit chart with code = "+status+" at "+now);
			}	
			
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecMiEffvsRecUnstashed.png";
			}
			try 
			{
				 status=makePlots.createRecMiEffvsRecUnstashedChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecMiEff vs Rec Unstashed chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecMiEff vs Rec Unstashed chart with code = "+status+" at "+now);
			}	
			
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecEffvsRecUnstashed.png";
			} 
			try 
			{
				 status=makePlots.createRecEffvsRecUnstashedChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecEff vs Rec Unstashed chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecEff vs Rec Unstashed chart with code = "+status+" at "+now);
			}	

			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecUnstashEffvsrecMI8LongE.png";
			} 
			try 
			{
				 status=makePlots.createRecUnstashEffvsrecMI8LongEChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecUnstashEff vs MI 8 Long E chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecUnstashEff vs MI 8 Long E chart with code = "+status+" at "+now);
			}	

			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecUnstashEffvsRecLongE.png";
			} 
			try 
			{
				 status=makePlots.createRecUnstashEffvsRecLongEChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created RecUnstashEff vs Rec Long E chart at "+now);
			}
			else
			{
				 System.out.println("Failure in creating RecUnstashEff vs Rec Long E chart with code = "+status+" at "+now);
			}			
			
// Recycling efficiencies.
			
		// Recycler Transfer Efficiency vs time.
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecyclerTransfervsTime.png";
			}
			try 
			{
				status = makePlots.createRecyclerTransferEfficiencyChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				status = -1;
			}
			now = new Date();
			if (status == gSUCCESS)
			{
				System.out.println("Successfully created Recycler Transfer vs Time chart at " + now);
			}
			else
			{
				System.out.println("Failure in creating Recycler Transfer vs Time chart with code = " + status + " at " + now);
			}
			
		// Recycler Unstashing Efficiency vs time.
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecyclerUnstashEffvsTime.png";
			}
			try 
			{
				status = makePlots.createRecUnstashingEfficiencyChart(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				status = -1;
			}
			now = new Date();
			if (status == gSUCCESS)
			{
				System.out.println("Successfully created Recycler Unstashing Efficiency vs Time chart at " + now);
			}
			else
			{
				System.out.println("Failure in creating Recycler Unstashing Efficiency vs Time chart with code = " + status + " at " + now);
			}	
			
		// Recycler summary tables
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecyclerSummaryTables";
			}
			try 
			{
				status = makePlots.createRecyclerSummaryTables(fileName, date3MonthsAgo, dateNow);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				status = -1;
			}
			
			// Recycler-run Pbar Efficiency vs time chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecyclerEfficiency.png";
			}
			try 
			{
				 status=makePlots.createRecyclerColliderEffChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Recycler Efficiency Chart at " + now);
			}
			else
			{
				 System.out.println("Failure in creating Recycler Efficiency Chart with code = " + status + " at "+now);
			}
			
	// Recycler-run Pbar Emittances chart
			for (i=0; i<2; i++)
			{
				fileName[i] = filePath[i] + "RecyclerEmittances.png";
			}
			try 
			{
				 status=makePlots.createRecyclerColliderEmittanceChart(fileName);
			}
			catch (Exception e)
			{
				 e.printStackTrace();
				 status=-1;
			}
			now = new Date();
			if (status==gSUCCESS)
			{
				 System.out.println("Successfully created Recycler Emittance Chart at " + now);
			}
			else
			{
				 System.out.println("Failure in creating Recycler Emittance Chart with code = " + status + " at " + now);
			}	
			
			now = new Date();
			if (status==gSUCCESS)
			{
				System.out.println("Successfully created Recycler Summary Tables at " + now);
			}
			else
			{
				System.out.println("Failure in creating Recycler Summary Tables with code = " + status + " at " + now);
			}					

			// Ends the JVM with status 0 even if some charts failed; failures appear only in the
			// log lines above. The exit also stops any non-daemon threads left running by the
			// chart code.
			System.exit(0);
	}

	 
	// Prints a tab-indented debug message when classBugs is set.
	static public void pt(String msg)
	{
		// Debug lines are indented with a tab so they stand apart from the status lines.
		if (classBugs)
		{
		    System.out.println("\t" + msg);
		}
		return;
	}

    
    // Reads the supertable and acc2rec data, fills the per-store arrays, optionally runs the
    // stacking fits, then fills the design arrays and the historical peak luminosity.
    public AEMPlots(Date fyStart, Date fyStop) {
        int status = 0;
        int nParseExceptions;
        new Utilities();
        Utilities.setInsideFireWall(false);
        status = gSUCCESS;
        // Only the supertable fetch sets status. An acc2rec fetch result does not stop the
        // analysis. With fetching off, the existing local files are used.
        if (fetchSupertable) {
            status = fetchSuperTableFile();
            fetchAcc2RecFile();
        }
        if (status == gSUCCESS) {
            try {
                af = IAnalysisFactory.create();
                String fileName = "supertable_local.aida";
                try {
                    masterTree = af.createTreeFactory().create(fileName, "xml");
                    // A whichTable outside 0..2 leaves tupleName null.
                    if (whichTable==0) {
                        tupleName = "supertable";
                    } else if (whichTable==1) {
                        tupleName = "supertableII";       
                    } else if (whichTable==2) {
                        tupleName = "supertableIV";
                    }
                    superTuple = (ITuple)masterTree.find(tupleName);
                } catch (Exception stex) {
                    System.out.println("Major problem with supertable file! all related plots will fail");
                    stex.printStackTrace();
                }
                try {
                    fileName = "acc2rec_local.aida";
                    acc2recTree = af.createTreeFactory().create(fileName, "xml");
                    String[] pathlist = acc2recTree.listObjectNames();
                    int il = pathlist.length;
                    for (int i=0;i<il;i++) {
                        System.out.println(pathlist[i]);
                    }
                    acc2recName = "acc2rec";
                    acc2recTuple = (ITuple)acc2recTree.find(acc2recName);
                } catch (Exception a2rex) {
                    System.out.println("Major problem with acc2rec file!  all related plots will fail!");
                    a2rex.printStackTrace();
                }
                // If either file failed to load, its tuple is null here. The resulting exception
                // reaches the outer catch, which skips all per-store analysis.
                String[] colNames = superTuple.columnNames();
                Class[] colTypes = superTuple.columnTypes();
                int numColumns=colNames.length;
                for (int i = 0; i < numColumns; i++) {
                    System.out.println(i + " " + colNames[i] + " " + colTypes[i].getName());
                }
                String[] a2rNames = acc2recTuple.columnNames();
                Class[] a2rTypes = acc2recTuple.columnTypes();
                int a2rColumns=a2rNames.length;
                for (int i = 0; i < a2rColumns; i++) {
                    System.out.println(i + " " + a2rNames[i] + " " + a2rTypes[i].getName());
                }
                //Find the column numbers that you need
                int 
                    colStoreNumber=-1, 
                    colDateStart=-1,
                    colTimeStart=-1,
                    colTimeHep=-1,
                    colStoreHours=-1,
                    colCDFIntLum=-1,
                    colD0IntLum=-1,
                    colAvePeakLum=-1,
                    colPbarEff=-1,
                    colProtonEff=-1,
                    colProtonBunch=-1,
                    colPbarBunch=-1,
                    colPbarBunchLength=-1,
                    colProtonBunchLength=-1,
                    colStartStack=-1,
                    colStartStash=-1,
                    colAmountUnstacked=-1,
                    colAmountUnstashed=-1,
                    colAccHEmit=-1,
                    colAccVEmit=-1,
                    colAccBLen=-1,
                    colPbarMIEff=-1,
                    colCDFLumLifetime=-1,
                    colProtLifetime=-1,
                    colPbarLifetime=-1,
                    colhowStoreEnded=-1,colRecHEmit=-1,colRecVEmit=-1,colRecMIEff=-1,colRecMICoalEff=-1,colUnstashEff=-1,colrecLongE=-1,colrecMI8LongE=-1,colRecEff=-1,colD0Loss=-1,colMItoTevpbars=-1,
                    colpbarLoad=-1;
                // Table 0 finds its columns by header name. Tables 1 and 2 use fixed positions, so
                // a column reorder in those files silently changes what every field reads.
                if (whichTable == 0) {
                    colStoreNumber = superTuple.findColumn("Store__Number");                    
                    colTimeStart = superTuple.findColumn("time_start_set_up");
                    colDateStart = superTuple.findColumn("Date_started_shot_set_up");
                    colTimeHep = superTuple.findColumn("time_HEP");
                    colStoreHours = superTuple.findColumn("store_length_(hours)");
                    colCDFIntLum = superTuple.findColumn("CDF_integrated_lum_for_this_store_nb-1");
                    colD0IntLum = superTuple.findColumn("D0_integrated_lum_for_this_store_nb-1");
                    colAvePeakLum = superTuple.findColumn("average_initial_luminosity");
                    colPbarEff = superTuple.findColumn("pbar_overall_Accumulator-&gt;HEP");
                    colProtonEff = superTuple.findColumn("proton_overall_Booster-&gt;HEP");
                    colProtonBunch = superTuple.findColumn("protons/bunch_at_Remove_Halo");
                    colPbarBunch = superTuple.findColumn("pbars/bunch_at_Remove_Halo__-_1E09");
                    colProtonBunchLength = superTuple.findColumn("Tev_proton_bunch_length_at_low_beta");
                    colPbarBunchLength = superTuple.findColumn("Tev_pbar_bunch_length_at_Remove_Halo");
                    colStartStack = superTuple.findColumn("start_stack");
                    colAmountUnstacked = superTuple.findColumn("amount_unstacked_-1E10");
                    colAccHEmit = superTuple.findColumn("pbar_H_Acc_core_emitt_pi-mm-mrad");
                    colAccVEmit = superTuple.findColumn("pbar_V_Acc_core_emitt__pi-mm-mrad");
                    // A value of -1 marks a column this layout lacks. The start stack and
                    // unstacked reads check for it and use 0 instead.
                    colAccBLen = -1;
                    colPbarMIEff = superTuple.findColumn("pbar_transfer_eff_Acc-&gt;MI");
                    colCDFLumLifetime = superTuple.findColumn("CDF_Luminosity_Lifetime");
                    colProtLifetime = superTuple.findColumn("proton_lifetime_1st_2_hours_into_store");
                    colPbarLifetime = superTuple.findColumn("pbar_lifetime_1st_2_hours_into_store");
                    colhowStoreEnded = superTuple.findColumn("how_store_ended");
                    colRecHEmit= -1;
                    colRecVEmit= -1;
                    colRecMIEff= -1;
                    colRecMICoalEff= -1;
                    colUnstashEff= -1;
                    colrecLongE= -1;
                    colrecMI8LongE= -1;
                    colRecEff= -1;
                    colD0Loss= -1;


                } else if (whichTable==1) {
                    colStoreNumber = 0;         
                    colTimeStart = 2;
                    colDateStart = 1;
                    colTimeHep = 5;
                    colStoreHours = 7;
                    colCDFIntLum = 18;
                    colD0IntLum = 19;
                    colAvePeakLum = 15;
                    colPbarEff = 187;
                    colProtonEff = 198;
                    colProtonBunch = 58;
                    colPbarBunch = 48;
                    colProtonBunchLength = 140;
                    colPbarBunchLength = 136;
                    colStartStack = 33;
                    colAmountUnstacked = 35;
                    colStartStash = 30;             
                    colAmountUnstashed = 32;
                    colAccHEmit = 62;
                    colAccVEmit = 79;
                    colAccBLen = 130;
                    colPbarMIEff = 151;
                    colCDFLumLifetime = 23;
                    colProtLifetime = 146;
                    colPbarLifetime = 147;
                    colhowStoreEnded = 8;   
                    colRecHEmit = 61;
                    colRecVEmit = 78;
                    colRecMIEff = 152;
                    colRecMICoalEff = 164;
                    colUnstashEff = 31;
                    colrecLongE = 128;
                    colrecMI8LongE = 219;
                    colRecEff = 188;
                    colD0Loss = 207;
                
                } else if (whichTable==2) {
                    //0 = Substore #
                    //3 = Date pbars loaded to Tevatron
                    //4 = Date HEP Started (res ends)
                    //6 = total HEP hours
                    //15 = peak int lum
                    //18 = CDF int lum
                    //19 = D0 int lum
                    //30 = amount stashed
                    //32 = amount unstashed
                    //41 = Mean pbar no-store intensity (1e9)
                    //55 = Mean proton no-store intensity (1e9)
                    colStoreNumber = 0;         
                    colDateStart = 1;
                    colpbarLoad = 3;
                    colTimeHep = 4;
                    colStoreHours = 6;
                    colCDFIntLum = 18;
                    colD0IntLum = 19;
                    colAvePeakLum = 15;
                    colPbarEff = 142;
                    colProtonEff = 151;
                    colProtonBunch = 55;
                    colPbarBunch = 41;
                    colProtonBunchLength = 119;
                    colPbarBunchLength = 115;
                    colStartStack = 189;
                    colAmountUnstacked = 190;
                    colStartStash = 30;             
                    colAmountUnstashed = 32;
                    colAccHEmit = 191;
                    colAccVEmit = 192;
                    colAccBLen = 193;
                    colPbarMIEff = 194;
                    colCDFLumLifetime = 23;
                    colProtLifetime = 125;
                    colPbarLifetime = 126;
                    colhowStoreEnded = 7;   
                    colRecHEmit = 60;
                    colRecVEmit = 67;
                    colRecMIEff = 130;
                    colRecMICoalEff = 134;
                    colUnstashEff = 31;
                    colrecLongE = 109;
                    colrecMI8LongE = 111;
                    colRecEff = 142;
                    colD0Loss = 163;
                    colMItoTevpbars = 33;
                }
                // These locals shadow the dFormat fields, which this constructor never assigns.
                SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy"); 
                SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                SimpleDateFormat dFormat3 = new SimpleDateFormat("HH:mm:ss");
                superTuple.start();
                nRows = superTuple.rows();
                storeStart = new Date[nRows];
                storeEnd = new Date[nRows];
                shotSetupStart = new Date[nRows];
                endReason = new String [nRows];
                storeHours = new double[nRows];
                storeAveLum = new double[nRows];
                storeCDFLum = new double[nRows];
                avePeakLum = new double[nRows];
                aveLumLifetime = new double[nRows];
                protLifetime = new double[nRows];
                pbarLifetime = new double[nRows];
                totStoreHours = new double[nRows];
                sumIntLum = new double[nRows];
                sumPeakLum = new double[nRows];
                sumStoreHours = new double[nRows];
                storeNumber =  new int[nRows];
                goodData = new int[nRows];
                pbarEff =  new double[nRows];
                protonEff = new double[nRows];
                pbarBunch = new double[nRows];
                protonBunch = new double[nRows];
                hourGlass = new double[nRows];
                effEmittance = new double[nRows];
                startStack = new double[nRows];
                endStack = new double[nRows];
                startPbars = new double[nRows];
                endPbars = new double[nRows];
                accHEmit = new double[nRows];
                accVEmit = new double[nRows];
                accBLen = new double[nRows];
                pbarMIEff = new double[nRows];
                sumPbarEff = new double[nRows];
                sumProtonEff = new double[nRows];
                sumStartPbars = new double[nRows];
                sumEndPbars = new double[nRows];
                rankedStores = new int[nRows];
                dataRow = new int[nRows];
                shotSetupTime = new double[nRows];
                sumShotSetupTime = new double[nRows];
                sumpbarBunch = new double[nRows];
                sumprotonBunch = new double[nRows];
                sumHourGlass = new double[nRows];
                sumEffEmittance = new double[nRows];
                stackParams = new StackingParameters[nRows];
                haveParams = new boolean[nRows];
                stackEffs = new stackingEfficiency [nRows];
                haveEffs = new boolean[nRows];
                recHEmit = new double[nRows];recVEmit=new double[nRows];recMICoalEff=new double[nRows];recMIEff=new double[nRows];
                startStash=new double[nRows];recUnstEff=new double[nRows];unStashed=new double[nRows];
                recMI8LongE=new double[nRows];recLongE=new double[nRows];recEff=new double[nRows];d0ploss=new double[nRows];
                mitotevpbars = new double[nRows];mitorrpbars = new double[nRows];rrStorageEff= new double[nRows];
                transferHoldOff = new double[nRows];
                pbarLoad=new Date[nRows];
                stackAtTransfer= new double[nRows];
                Date sDate,sTimeStart,sTimeHep;

                dFormat.parse("10/01/2004");
                nParseExceptions = 0;
                iRow = 0;
                // rowCount counts every tuple row, kept or not. dataRow maps each kept index back
                // to its tuple row.
                int rowCount=0;//not to use for arrays
                goodData[iRow] = 0;
                while (superTuple.next()) {
                    // iRow advances only when a row is kept, so a dropped row's slot is
                    // overwritten by the next tuple row. Indices 0..iRow-1 end up holding the kept
                    // stores in tuple order.
                    goodData[iRow]=0;
                    haveParams[iRow] = false;
                    haveEffs[iRow]= false;
                    // Defaults so that a row failing before its dates are parsed still holds Date
                    // objects.
                    storeStart[iRow] = new Date();
                    pbarLoad[iRow]=new Date();
                    try {
                        if (whichTable <=1) {
                            storeNumber[iRow] = superTuple.getInt(colStoreNumber);
                            sDate = dFormat.parse(superTuple.getString(colDateStart));
                            sTimeStart = dFormat3.parse(superTuple.getString(colTimeStart));
                            sTimeHep = dFormat3.parse(superTuple.getString(colTimeHep));
                            shotSetupStart[iRow] = dFormat2.parse(superTuple.getString(colDateStart)+" "+superTuple.getString(colTimeStart));               
                            // If the setup time of day is earlier than the HEP time, both fall on
                            // the setup date. Otherwise HEP is taken to fall on the next day.
                            if (sTimeStart.compareTo(sTimeHep)<0) {
                                //store day equal to shot setup day
                                storeStart[iRow] = dFormat2.parse(superTuple.getString(colDateStart)+" "+superTuple.getString(colTimeHep));
                                // Both times were parsed on the same epoch day, so the zone
                                // offsets cancel. Setup at 02:00 with HEP at 07:30 gives 5.5 h.
                                shotSetupTime[iRow] = (sTimeHep.getTime()-sTimeStart.getTime())/(3600.0*1000.0);
                            } else {
                                //store day now after shot setup day
                                long msDate = sDate.getTime();
                                msDate = msDate+24*3600*1000;
                                // The -6 h only cancels the zone offset when the JVM's default
                                // time zone is six hours behind UTC. sTimeHep was parsed as a time
                                // on 1 Jan 1970 in that zone, so at UTC-6 "07:00:00" gives
                                // 46,800,000 ms, and subtracting 21,600,000 leaves 25,200,000 ms,
                                // which is 7 h after midnight.
                                msDate = msDate+sTimeHep.getTime()-6*3600*1000;
                                storeStart[iRow] = new Date(msDate);
                                // Setup at 22:00 with HEP at 04:00 gives (4 - 22) + 24 = 6 h.
                                shotSetupTime[iRow] = (sTimeHep.getTime()-sTimeStart.getTime())/(3600.0*1000.0)+24;            
                            }
                        } else if (whichTable == 2) {
                            // Table 2 stores the store number as a real value, and it is truncated
                            // here.
                            storeNumber[iRow] = (int)superTuple.getDouble(colStoreNumber);
                            shotSetupStart[iRow] = dFormat2.parse(superTuple.getString(colDateStart));               
                            storeStart[iRow] = dFormat2.parse(superTuple.getString(colTimeHep));               
                            shotSetupTime[iRow] = (shotSetupStart[iRow].getTime()-storeStart[iRow].getTime())/(3600.0*1000.0);            
                            pbarLoad[iRow] = dFormat2.parse(superTuple.getString(colpbarLoad));
                        }

                        if (whichTable<=1) {
                            storeHours[iRow] = superTuple.getDouble(colStoreHours);
                        } else if (whichTable == 2) {
                            Double sHour=new Double(superTuple.getString(colStoreHours));
                            storeHours[iRow] = sHour.doubleValue();
                        }
                        // The length is held in ms as an int, which covers up to 2^31 ms, about
                        // 596.5 h. 20.5 h becomes 73,800,000 ms.
                        int sLength =(int)(storeHours[iRow]*3600.0*1000.0);
                        long msEnd = storeStart[iRow].getTime()+sLength;
                        storeEnd[iRow] = new Date(msEnd);
                        endReason[iRow] = superTuple.getString(colhowStoreEnded);
                        storeAveLum[iRow] = (superTuple.getDouble(colCDFIntLum)+superTuple.getDouble(colD0IntLum))/2.0;
                        storeCDFLum[iRow] = superTuple.getDouble(colCDFIntLum);
                        avePeakLum[iRow] = superTuple.getDouble(colAvePeakLum);
                        // Efficiencies are stored as fractions and kept as percent, so 0.85
                        // becomes 85.0.
                        pbarEff[iRow] = superTuple.getDouble(colPbarEff)*100.0;
                        protonEff[iRow] = superTuple.getDouble(colProtonEff)*100.0;
                        pbarBunch[iRow] = superTuple.getDouble(colPbarBunch);
                        protonBunch[iRow] = superTuple.getDouble(colProtonBunch);
                        //now if acc data exists
                        startStack[iRow] = 0.0;
                        // A missing or NaN start stack counts as 0 rather than dropping the row.
                        if ((colStartStack != -1) && !Double.isNaN(superTuple.getDouble(colStartStack))) {
                            startStack[iRow] = superTuple.getDouble(colStartStack);              
                        }
                        double unstacked = 0.0;
                        if (colAmountUnstacked != -1) {
                            unstacked = superTuple.getDouble(colAmountUnstacked);
                        }
                        if (Double.isNaN(unstacked)) {
                            unstacked = 0.0;
                        }
                        double unstashed = 0.0;
                        startPbars[iRow] = startStack[iRow];
                        startStash[iRow] = 0.0;
                        // Only tables 1 and 2 have stash columns. Table 0 keeps the stash at 0,
                        // and its startPbars equals the start stack.
                        if (whichTable>=1) {
                            if (!Double.isNaN(superTuple.getDouble(colStartStash))) {
                                startPbars[iRow] += superTuple.getDouble(colStartStash);
                                startStash[iRow] = superTuple.getDouble(colStartStash);
                            }
                            if (!Double.isNaN(superTuple.getDouble(colAmountUnstashed))) {
                                unstashed = superTuple.getDouble(colAmountUnstashed);
                            } else {
                                unstashed = 0.0;
                            }
                            accBLen[iRow] = 0.0;
                            // Bunch length is read only for table 1. Table 2 has the column mapped
                            // but keeps 0.
                            if (whichTable == 1) {
                                accBLen[iRow] = superTuple.getDouble(colAccBLen);
                            }
                        }
                        // For example, start stack 150, stash 50, unstacked 100 and unstashed 40
                        // give endStack 50, startPbars 200 and endPbars 60.
                        endStack[iRow] = startStack[iRow]-unstacked;
                        endPbars[iRow] = startPbars[iRow]-unstacked-unstashed;
                        unStashed[iRow] = unstashed;
                        if (whichTable==2) {
                            accHEmit[iRow] = 0.0;
                            accVEmit[iRow] = 0.0;
                            pbarMIEff[iRow] = 0.0;
                        } else {
                            accHEmit[iRow] = superTuple.getDouble(colAccHEmit);
                            accVEmit[iRow] = superTuple.getDouble(colAccVEmit);
                            pbarMIEff[iRow] = superTuple.getDouble(colPbarMIEff)*100.0;
                        }

                        aveLumLifetime[iRow] = superTuple.getDouble(colCDFLumLifetime);
                        protLifetime[iRow] = superTuple.getDouble(colProtLifetime);
                        pbarLifetime[iRow] = superTuple.getDouble(colPbarLifetime);
                        // Lifetimes above 1000 are stored as positive infinity instead of the raw
                        // value.
                        if (aveLumLifetime[iRow]>1000) {
                            aveLumLifetime[iRow] = Double.POSITIVE_INFINITY;
                        }
                        
                        recHEmit[iRow] = superTuple.getDouble(colRecHEmit);
                        recVEmit[iRow] = superTuple.getDouble(colRecVEmit);
                        recMIEff[iRow] = superTuple.getDouble(colRecMIEff)*100.0;
                        recMICoalEff[iRow] = superTuple.getDouble(colRecMICoalEff)*100.0;
                        recUnstEff[iRow] = superTuple.getDouble(colUnstashEff)*100.0;
                        recLongE[iRow]= superTuple.getDouble(colrecLongE);
                        recMI8LongE[iRow] = superTuple.getDouble(colrecMI8LongE);
                        recEff[iRow]= superTuple.getDouble(colRecEff)*100.0;
                        d0ploss[iRow] = superTuple.getDouble(colD0Loss);
                        if (whichTable==2) {
                            mitotevpbars[iRow] = superTuple.getDouble(colMItoTevpbars);
                        } else {
                            mitotevpbars[iRow] = 0;
                        }
                        // b_sta is 40 m for stores before 3558 and 35 m from 3558 on.
                        double b_sta = 40.0; //'best guess for early run beta* in m
                        if (storeNumber[iRow] >= 3558) {
                            b_sta = 35.0;
                        }
                        double pBLen = superTuple.getDouble(colProtonBunchLength);
                        double pbBLen = superTuple.getDouble(colPbarBunchLength);
                        // The factor falls as b_sta shrinks or the summed bunch lengths grow, and
                        // it approaches 0.92478 as the lengths go to 0. With b_sta 35 and a length
                        // sum of 2.0 it is about 0.80.
                        double hgFactor = -0.90794*Math.exp(-1*(0.034513600000000005*b_sta/(0.3*(pBLen+pbBLen))))+0.92478;
                        hourGlass[iRow]=hgFactor;
                        // effective emittance from the peak luminosity, bunch intensities and hourglass factor
                        double fgr = 0.4774652325733148;
                        double ppb = 36.0;
                        double factor19=5.3103e7;
                        double bf = 1113.0;
                        double thisPeak = avePeakLum[iRow];
                        // The emittance is inversely proportional to the peak lum and proportional
                        // to the product of bunch intensities and the hourglass factor. A zero
                        // peak gives infinity.
                        double tempEmitt = fgr / thisPeak * 980.0 / 0.931 * factor19 / bf * 100.0 / b_sta * (pbarBunch[iRow]*protonBunch[iRow]) * ppb / 1000000.0 * hgFactor;
                        effEmittance[iRow] = tempEmitt * 0.0001;
                        // rankedStores starts as the identity order before piksr2 is applied.
                        rankedStores[iRow] = iRow;                   
                        dataRow[iRow] = rowCount;
                        
                        // A row is dropped if its lum, hours or peak is NaN, if its store number
                        // is in this fixed list, or if it starts outside [fyStart, fyStop). A NaN
                        // in either experiment's lum makes storeAveLum NaN and drops the row.
                        if (Double.isNaN(storeAveLum[iRow]) || Double.isNaN(storeHours[iRow])||
                            Double.isNaN(avePeakLum[iRow]) || storeNumber[iRow] == 1169 || storeNumber[iRow]==929 || storeNumber[iRow]==1687 ||
                                storeNumber[iRow]==2234 || storeNumber[iRow]==1654 || storeNumber[iRow]==1359 || storeNumber[iRow]==1448 || storeNumber[iRow] == 1526 || storeNumber[iRow] == 1667 || storeNumber[iRow]== 1680
                             ||
                        (storeStart[iRow].compareTo(fyStart)<0)||(storeStart[iRow].compareTo(fyStop)>=0)
                           ) {/*do nothing, just skip this cycle*/
                        } else {
                            iRow = iRow+1;                        
                        }

                    } catch (Exception e) {
                        String eString = e.toString();
                
                        if (eString.contains("java.text.ParseException")) {
                            nParseExceptions= nParseExceptions+ 1;
                        } else {
                            e.printStackTrace();
                        }
                    }
                    rowCount=rowCount+1;                    
                 }
                System.out.println("Had "+nParseExceptions+" text parse exceptions in the supertable!");
                double intLum = 0.0;
                double sStoreHours = 0.0;
                double sAveLum = 0.0;
                double sPbarEff = 0.0;
                double sProtonEff = 0.0;
                double sSetupTime = 0.0;
                double sPbarBunch = 0.0;
                double sProtonBunch = 0.0;
                double sHourGlass = 0.0;
                double sEffEmit = 0.0;
                double  sStartPbars=0.0;
                double sEndPbars=0.0;
                for (int j=0;j<iRow;j++) {
                    if ((storeStart[j].compareTo(fyStart)>=0)&&(storeStart[j].compareTo(fyStop)<0)&&(!Double.isNaN(storeAveLum[j]))&&!Double.isNaN(storeHours[j])) {
                            sStoreHours = sStoreHours + storeHours[j];
                            intLum = intLum + storeAveLum[j];
                            sAveLum = sAveLum + avePeakLum[j];
                            sPbarEff = sPbarEff + pbarEff[j];
                            sProtonEff = sProtonEff+protonEff[j];
                            sSetupTime = sSetupTime+shotSetupTime[j];
                            sPbarBunch = sPbarBunch+pbarBunch[j];
                            sProtonBunch = sProtonBunch+protonBunch[j];
                            sHourGlass = sHourGlass + hourGlass[j];
                            sEffEmit = sEffEmit + effEmittance[j];
                            sStartPbars = sStartPbars+startPbars[j];
                            sEndPbars = sEndPbars + endPbars[j];
                            sumHourGlass[j] = sHourGlass;
                            sumPbarEff[j] = sPbarEff;
                            sumProtonEff[j] = sProtonEff;
                            sumpbarBunch[j] = sPbarBunch;
                            sumprotonBunch[j] = sProtonBunch;
                            sumPeakLum[j] = sAveLum;
                            // The integrated lum, store hours and setup time totals are written
                            // one slot ahead, so index j holds the total of stores before j and
                            // index 0 stays 0. Hours 10 and 12 give sumStoreHours 0, 10, 22. The
                            // other running sums at index j include store j itself.
                            sumIntLum[j+1] = intLum;
                            sumStoreHours[j+1] = sStoreHours;
                            sumShotSetupTime[j+1] = sSetupTime;
                            sumEffEmittance[j] = sEffEmit;
                            sumStartPbars[j] = sStartPbars;
                            sumEndPbars[j] = sEndPbars;
                            goodData[j] = 1;
                            //now run through acc2rec filling transfer stack sizes
                            mitorrpbars[j] = 0.0;
                            // These sentinels (-1, -10, -1) stay in place for stores up to 4909,
                            // which skip the acc2rec scan.
                            rrStorageEff[j]=-1;
                            transferHoldOff[j] = -10;
                            stackAtTransfer[j]=-1;
                            // The whole acc2rec tuple is rescanned for every qualifying store, so
                            // the cost grows with stores times acc2rec rows.
                            if (storeNumber[j]>4909) {
                                Date tDate;
                                acc2recTuple.start();
                                while (acc2recTuple.next()) {
                                    tDate = new Date();
                                    try {
                                        // If parsing fails, tDate keeps the current time. That is
                                        // later than every setup start, so the window test rejects
                                        // the row.
                                        tDate = dFormat2.parse(acc2recTuple.getString(3));
                                    } catch (Exception dx) {/*do nothing*/
                                    }
                                    // This window only matches when shotSetupStart[j+1] is earlier
                                    // than shotSetupStart[j], so the supertable rows must run
                                    // newest store first. It takes acc2rec rows that lie after the
                                    // previous store's setup and before this store's setup.
                                    if ((tDate.compareTo(shotSetupStart[j])<0) && (tDate.compareTo(shotSetupStart[j+1])>0)) {
                                        //current store
                                        if (!Double.isNaN(acc2recTuple.getDouble(27))) {
                                            mitorrpbars[j] += acc2recTuple.getDouble(27)/2.0;
                                        }
                                        // The flag is accepted as "1" or "1.0", so it matches
                                        // whether the column was written as an integer or a real
                                        // value.
                                        if (acc2recTuple.getString(2).equals("1") || acc2recTuple.getString(2).equals("1.0")) {
                                            // Hours from the previous store's pbar load to this
                                            // transfer. 5,400,000 ms gives 1.5 h.
                                            transferHoldOff[j] = (tDate.getTime()-pbarLoad[j+1].getTime())/3600000.0;
                                            stackAtTransfer[j] = acc2recTuple.getDouble(20);
                                        }
                                    }
                                }
                                // The result is a percentage of pbars sent to the Tevatron over
                                // those reaching the RR plus the change in endPbars between this
                                // store and the previous one. For example 100 / (80 + 60 - 20) *
                                // 100 = 83.3. A zero denominator gives infinity or NaN.
                                rrStorageEff[j] = mitotevpbars[j]/(mitorrpbars[j]+endPbars[j+1]-endPbars[j])*100.0;
                            }
                    }
                }
                // Only the first iRow peaks are copied. The rest stay 0 while both arrays go to
                // piksr2 with length iRow.
                double[] aPLum = new double[nRows];
                for (int j=0;j<iRow;j++) {aPLum[j] = avePeakLum[j];}
                piksr2(iRow,aPLum,rankedStores);
                if (doStackingFits) {
                    double 
                            dSRMax = 20.0,
                            dMT109 = 4.0,
                            dmInt = 330.0,
                            ddataCutFact = 30.0;
                    bestParams[0] = 0.0;bestParams[1] = 0.0;bestParams[2] = 0.000;bestParams[3] = 0.0;
                    bestParamsStore[0] = " ";bestParamsStore[1] = " ";bestParamsStore[2] = " ";bestParamsStore[3] = " ";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
                    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
                    fillStackParametersArray();
                    ITree stree=null;
                    if (testing) {
                        try {
                            // Opened writable with createNew true, so the fit histogram file is
                            // recreated on every run.
                            stree = af.createTreeFactory().create("stackingFits.aida", "xml",false,true);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                    StackingData sData = new StackingData();
                    sData.setArkiv(false);
                    System.out.println("saving hists for "+storeNumber[0]+" "+haveParams[0]);
                    sData.setMasterTree(stree);
                    sData.setSaveHists(true);
                    try {
                        // Each store's fit window runs from the next-older store's start (index
                        // +1) to its own start, which also relies on newest-first order.
                        String sDateStart = dateFormat.format(storeStart[1]);
                        String sDateStop = dateFormat.format(storeStart[0]);
                        stackParams[0] = sData.sFindStackingParameters(storeNumber[0],false,false,dSRMax,dMT109,dmInt,sDateStart,sDateStop," ",ddataCutFact);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failure in stack parameters for store "+storeNumber[0]);
                        stackParams[0] = new StackingParameters();
                    }
                    // The best value is tagged with the date of the window start. The best values
                    // start at 0, so only positive results are ever recorded.
                    if (stackParams[0].dzeroStackStackingRate > bestParams[0]) {bestParams[0] = stackParams[0].dzeroStackStackingRate;bestParamsStore[0] = dateFormat2.format(storeStart[1]);};
                    if (stackParams[0].daprdctnavg > bestParams[1]) {bestParams[1] = stackParams[0].daprdctnavg;bestParamsStore[1] = dateFormat2.format(storeStart[1]);};
                    if (stackParams[0].dmaxstacksize > bestParams[2]) {bestParams[2] = stackParams[0].dmaxstacksize;bestParamsStore[2] = dateFormat2.format(storeStart[1]);};
                    if (stackParams[0].dmtor109avg > bestParams[3]) {bestParams[3] = stackParams[0].dmtor109avg;bestParamsStore[3] = dateFormat2.format(storeStart[1]);};
                        
                    try {
                            dateFormat.format(storeStart[1]);
                            dateFormat.format(storeStart[0]);
                            stackEffs[0] = new stackingEfficiency(storeStart[1],storeStart[0]);
                            String line = storeNumber[0]+" "+df2.format(stackEffs[0].getAverageRate())+" "+df2.format(stackEffs[0].getCorrectedAverageRate())+" "+df2.format(stackEffs[0].getAverageProduction())+"\n";
                            System.out.print(line);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failure in stack parameters for store "+storeNumber[0]);
                        stackEffs[0] = new stackingEfficiency();
                    }
                    // Index 0 is always fitted. Later stores are fitted only if they lack params
                    // and are numbered above 1843, but the best-value checks below run for every
                    // index.
                    for (int l=1;l<iRow;l++) {
                        if (!haveParams[l]&&(storeNumber[l]>1843)) {
                            System.out.println("fitting store "+storeNumber[l]+" "+haveParams[l]);
                            sData = new StackingData();
                            sData.setArkiv(false);
                            if (testing) {
                                System.out.println("saving hists for "+storeNumber[l]+" "+haveParams[l]);
                                sData.setMasterTree(stree);
                                sData.setSaveHists(true);
                            }
                            try {
                                String sDateStart = dateFormat.format(storeStart[l+1]);
                                String sDateStop = dateFormat.format(storeStart[l]);
                                stackParams[l+0] = sData.sFindStackingParameters(storeNumber[l+0],false,false,dSRMax,dMT109,dmInt,sDateStart,sDateStop," ",ddataCutFact);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Failure in stack parameters for store "+storeNumber[l]);
                                stackParams[l] = new StackingParameters();
                            }
                        }
                        if (stackParams[l].dzeroStackStackingRate > bestParams[0]) {bestParams[0] = stackParams[l].dzeroStackStackingRate;bestParamsStore[0] = dateFormat2.format(storeStart[l+1]);};
                        if (stackParams[l].daprdctnavg > bestParams[1]) {bestParams[1] = stackParams[l].daprdctnavg;bestParamsStore[1] = dateFormat2.format(storeStart[l+1]);};
                        if (stackParams[l].dmaxstacksize > bestParams[2]) {bestParams[2] = stackParams[l].dmaxstacksize;bestParamsStore[2] = dateFormat2.format(storeStart[l+1]);};
                        if (stackParams[l].dmtor109avg > bestParams[3]) {bestParams[3] = stackParams[l].dmtor109avg;bestParamsStore[3] = dateFormat2.format(storeStart[l+1]);};
                        if (!haveEffs[l]&&(storeNumber[l]>1843)) {
                            try {
                                dateFormat.format(storeStart[l+1]);
                                dateFormat.format(storeStart[l+0]);
                                stackEffs[l+0] = new stackingEfficiency(storeStart[l+1],storeStart[l+0]);
                                String line = storeNumber[l+0]+" "+df2.format(stackEffs[l+0].getAverageRate())+" "+df2.format(stackEffs[l+0].getCorrectedAverageRate())+" "+df2.format(stackEffs[l+0].getAverageProduction())+"\n";
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Failure in stack parameters for store "+storeNumber[l]);
                                stackEffs[l] = new stackingEfficiency();
                            }
                        }

                    }
                    writeStackParameterArray();
                    StackingData oneDay = new StackingData();
                    oneDay.setMasterTree(stree);
                    oneDay.setSaveHists(true);
                    oneDay.setArkiv(false);
                    try {
                        Date now = new Date();
                        // In testing mode the end of the window is pinned to today at 07:00:00.
                        if (testing) {
                            String sdf2now = dateFormat2.format(now);
                            now = dateFormat.parse(sdf2now+" 07:00:00");
                        }
                        // The start is exactly 86,400,000 ms back, so on a daylight-saving change
                        // day it falls at 06:00 or 08:00 wall time.
                        Date yesterday = new Date(now.getTime()-24*3600*1000);
                        String startDate = dateFormat.format(yesterday);
                        String stopDate = dateFormat.format(now);
                        // Store number 0 is passed because this fit covers a time window, not a
                        // store.
                        todaysParams = oneDay.sFindStackingParameters(0,false,false,dSRMax,dMT109,dmInt,startDate,stopDate," ",ddataCutFact);
                        System.out.println("today  "+todaysParams.dzeroStackStackingRate +" "+todaysParams.dzeroStackingRateStackSize+" "+todaysParams.dmtor109avg+" "+todaysParams.daprdctnavg+" "+todaysParams.dmaxstacksize+" "+todaysParams.daverageStackingRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failure in today's stacking parameters");
                        todaysParams = new StackingParameters();
                    }

                    // stree exists only in testing mode, so it is committed only then.
                    if (testing) {stree.commit();}
                }
                // Opened writable without createNew, so an existing average file is reused. This
                // runs whether or not the fits ran.
                stackAveTree = af.createTreeFactory().create("stackingAve.aida","xml",false,false);
                stackAveTuple = null;
                stackAveAida sAve = new stackAveAida();
                try {
                    stackAveTuple = (ITuple)stackAveTree.find("stackAveData");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("no stacktuple?");
                    stackAveTuple = null;
                }
                // The tuple is updated only if it was found, but the tree is committed either way.
                if (stackAveTuple != null) {
                    stackAveTuple = sAve.updatestackAveTuple(stackAveTuple);
                }
                stackAveTree.commit();
                if (checkStackingRecord) {
                    StackingRecords sRecord = new StackingRecords(1800L);
                    bestHour = sRecord.getBestAmount();
                    bestTime = sRecord.getTimeBestAmount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Unable to get supertable data, no analysis done");
        }
        // The design arrays and historical peak lum are filled even when the supertable fetch
        // failed or the analysis above threw.
        fillDesignArrays05();
        fillDesignArrays06();
        fillDesignArrays07();
        fillDesignArrays08();
        fillDesignArrays09();
        fillDesignArrays10();
        fillDesignArrays11();
        fillHistoricalPeakLum();
    
    }


	// Builds the store, Tevatron and antiproton summary tables and writes them as HTML and tab-separated .xls files.
	public int createDataSummaryTables(String[] fileName, String fyStart, String fyStop) {
		pt("zy, begin createDAtaSummaryTables()");
		// Each row holds eight columns in header order: last store, best store, last 10 in the
		// window, best 10, window average, previous 50, design goal and base goal. A value of -1
		// marks an empty cell and prints as a dash.
		double[][] storeParamValues = new double[6][8];
		double[][] tevParamValues = new double[8][8];
		double[][] pbarParamValues = new double[8][8];
		// Goal slots 0-5 follow the six store rows, 6-13 the eight Tevatron rows and 14-21 the
		// eight antiproton rows. These match the offsets 6 and 14 used when the tables copy
		// columns 6 and 7.
		double[] fyDesign = new double[22];
		double[] fyBase = new double[22];
		java.util.Date dateStart = new java.util.Date();
		java.util.Date dateStop = new java.util.Date();
		java.util.Date fy04Start = new java.util.Date();
		java.util.Date fy05Start = new java.util.Date();
		java.util.Date fy06Start = new java.util.Date();
		try {
			// fyStart and fyStop must match dFormat. A parse failure returns -1 before any table
			// or file is touched.
			dateStart = dFormat.parse(fyStart);
			dateStop = dFormat.parse(fyStop);
			fy04Start = dFormat.parse("10/01/2003");
			fy05Start = dFormat.parse("10/01/2004");
			fy06Start = dFormat.parse("10/01/2005");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// These blocks run from the latest cutoff to the earliest, and each later one overwrites
		// the one before. So the earliest cutoff that dateStart precedes decides the goals, and
		// swapping their order would let a newer year's goals win. When dateStart is on or after
		// fy07Start, no block runs and every goal stays 0. fy07Start and dFormat must be set
		// before this is called, since Date.compareTo throws on a null argument.
		if (dateStart.compareTo(fy07Start) < 0) {
			// for stores
			fyDesign[0]=(double)199;  // event 0, luminosity, initial 
			fyDesign[1]=(double)6857; // event 1, luminosity, per store 
			fyDesign[2]=(double)32.2; // event 2, luminosity, weekly 
			fyDesign[3]=(double)22;    // event 3, store length 
			fyDesign[4]=(double)105;  // event 4, hours per week 
			fyDesign[5]=(double)2.6;  // event 5, shot setup time 
			fyBase[0]=(double)107;
			fyBase[1]=(double)3851; 
			fyBase[2]=(double)18.1; 
			fyBase[3]=(double)22; 
			fyBase[4]=(double)101; 
			fyBase[5]=(double)2.6; 
			// for Tevatron
			fyDesign[6]=(double)260; // event 0, protons per bunch 
			fyDesign[7]=(double)60; // event 1, pbars per bunch 
			fyDesign[8]=(double)-1; // event 2, protons efficiency to low beta
			fyDesign[9]=(double)80; // event 3, pbars efficiency to low beta 
			fyDesign[10]=(double)0.65; // event 4, hourglass factor 
			fyDesign[11]=(double)5;	// event 5, initial lumi lifetime, hours
			fyDesign[12]=(double)25; // event 6, ass. lumi lifetime, hours
			fyDesign[13]=(double)17;  // event 7, effective emittance
			fyBase[6]=(double)250;
			fyBase[7]=(double)38.3;
			fyBase[8]=(double)-1;
			fyBase[9]=(double)76;
			fyBase[10]=(double)0.65;
			fyBase[11]=(double)6.4;
			fyBase[12]=(double)25;
			fyBase[13]=(double)17;
			// for AntiProtons
			fyDesign[14]=(double)30.2; // event 0, zero stack stacking rate
			fyDesign[15]=(double)3.8; // event 1, normalized zero stack stacking rate
			fyDesign[16]=(double)21.7; // event 2, average stacking rate
			fyDesign[17]=(double)90;  // event 3, time line factor
			fyDesign[18]=(double)300;  // event 4, stack size at zero stacking rate
			fyDesign[19]=(double)8;
			fyDesign[20]=(double)0;
			fyDesign[21]=(double)0;
			fyBase[14]=(double)16;
			fyBase[15]=(double)2.5;
			fyBase[16]=(double)8.3;
			fyBase[17]=(double)75;  // event 3, time line factor
			fyBase[18]=(double)181.5;
			fyBase[19]=(double)6.5; 
			fyBase[20]=(double)0;
			fyBase[21]=(double)0;
		} 
		if (dateStart.compareTo(fy06Start) < 0) {
			// for stores
			fyDesign[0]=(double)96.1;
			fyDesign[1]=(double)3369;
			fyDesign[2]=(double)16.8; 
			fyDesign[3]=(double)20;
			fyDesign[4]=(double)100;
			fyDesign[5]=(double)2.6;
			fyBase[0]=(double)80.7;
			fyBase[1]=(double)3190; 
			fyBase[2]=(double)12.7; 
			fyBase[3]=(double)25; 
			fyBase[4]=(double)100; 
			fyBase[5]=(double)2.6; 
			// for Tevatron
			fyDesign[6]=(double)260; 
			fyDesign[7]=(double)42; 
			fyDesign[8]=(double)-1; // event 2, protons efficiency to low beta
			fyDesign[9]=(double)76; // event 3, pbars efficiency to low beta 
			fyDesign[10]=(double)0.65; // event 4, hourglass factor 
			fyDesign[11]=(double)6.4;	// event 5, initial lumi lifetime, hours
			fyDesign[12]=(double)25; // event 6, ass. lumi lifetime, hours
			fyDesign[13]=(double)18.5;  // event 7, effective emittance
			fyBase[6]=(double)260;
			fyBase[7]=(double)34;
			fyBase[8]=(double)-1;
			fyBase[9]=(double)74;
			fyBase[10]=(double)0.65;
			fyBase[11]=(double)6.4;
			fyBase[12]=(double)25;
			fyBase[13]=(double)17;
			// for AntiProtons
			fyDesign[14]=(double)24.5; // event 0, zero stack stacking rate
			fyDesign[15]=(double)3.1; // event 1, normalized zero stack stacking rate
			fyDesign[16]=(double)10.1; // event 2, average stacking rate
			fyDesign[17]=(double)75;  // event 3, time line factor
			fyDesign[18]=(double)300;  // event 4, stack size at zero stacking rate
			fyDesign[19]=(double)8;
			fyDesign[20]=(double)216;
			fyDesign[21]=(double)15;
			fyBase[14]=(double)14;
			fyBase[15]=(double)2.3;
			fyBase[16]=(double)6.6;
			fyBase[17]=(double)75;  // event 3, time line factor
			fyBase[18]=(double)300;
			fyBase[19]=(double)6.2;
			fyBase[20]=(double)181;
			fyBase[21]=(double)15;
		}
		if (dateStart.compareTo(fy05Start) < 0) {
			// for stores
			fyDesign[0]=(double)61.9;
			fyDesign[1]=(double)2000;
			fyDesign[2]=(double)11.3; 
			fyDesign[3]=(double)15;
			fyDesign[4]=(double)85;
			fyDesign[5]=(double)2.2;
			fyBase[0]=(double)43.3;
			fyBase[1]=(double)1300; 
			fyBase[2]=(double)7.4; 
			fyBase[3]=(double)15; 
			fyBase[4]=(double)84; 
			fyBase[5]=(double)2.2; 
			// for Tevatron
			fyDesign[6]=(double)260; 
			fyDesign[7]=(double)31; 
			fyDesign[8]=(double)-1; // event 2, protons efficiency to low beta
			fyDesign[9]=(double)80; // event 3, pbars efficiency to low beta 
			fyDesign[10]=(double)0.65; // event 4, hourglass factor 
			fyDesign[11]=(double)8.3;	// event 5, initial lumi lifetime, hours
			fyDesign[12]=(double)25; // event 6, ass. lumi lifetime, hours
			fyDesign[13]=(double)21;  // event 7, effective emittance
			fyBase[6]=(double)260;
			fyBase[7]=(double)25;
			fyBase[8]=(double)-1;
			fyBase[9]=(double)77;
			fyBase[10]=(double)0.65;
			fyBase[11]=(double)7.0;
			fyBase[12]=(double)25;
			fyBase[13]=(double)23;
			// for AntiProtons
			fyDesign[14]=(double)18; // event 0, zero stack stacking rate
			fyDesign[15]=(double)3.6; // event 1, normalized zero stack stacking rate
			fyDesign[16]=(double)9.3; // event 2, average stacking rate
			fyDesign[17]=(double)75;  // event 3, time line factor
			fyDesign[18]=(double)300;  // event 4, stack size at zero stacking rate
			fyDesign[19]=(double)5;
			fyDesign[20]=(double)155;
			fyDesign[21]=(double)15;
			fyBase[14]=(double)13.7;
			fyBase[15]=(double)2.7;
			fyBase[16]=(double)7.6;
			fyBase[17]=(double)75;  // event 3, time line factor
			fyBase[18]=(double)300;
			fyBase[19]=(double)5;
			fyBase[20]=(double)130;
			fyBase[21]=(double)15;
		}
		String[] storeTitles = new String[6];
		storeTitles[0] = "Initial Luminosity";
		storeTitles[1] = "Integrated Luminosity per store ";
		storeTitles[2] = "Luminosity per week ";
		storeTitles[3] = "Store Length ";
		storeTitles[4] = "Store Hours per week ";
		storeTitles[5] = "Shot setup time ";
		String[] storeUnits = new String[6];
		storeUnits[0] = "10^30/cm^2/sec";
		storeUnits[1] = "inverse nb";
		storeUnits[2] = "inverse pb";
		storeUnits[3] = "Hours";
		storeUnits[4] = "Hours";
		storeUnits[5] = "Hours";
		String[] tevTitles = new String[8];
		tevTitles[0] = "Protons per bunch ";
		tevTitles[1] = "Pbars per bunch ";
		tevTitles[2] = "Proton Efficiency to low \u00ac\u00df ";
		tevTitles[3] = "Pbar Efficiency to low \u00ac\u00df ";
		tevTitles[4] = "HourGlass factor ";
		tevTitles[5] = "Initial Luminosity lifetime ";
		tevTitles[6] = "Asymptotic Luminosity lifetime ";
		tevTitles[7] = "Effective Emittance ";
		String[] tevUnits = new String[8];
		tevUnits[0] = "1e9 ";
		tevUnits[1] = "1e9 ";
		tevUnits[2] = "% ";
		tevUnits[3] = "% ";
		tevUnits[4] = " ";
		tevUnits[5] = "Hours ";
		tevUnits[6] = "Hours ";
		tevUnits[7] = "\u00ac\u03c0 mm mr ";
		String[] pbarTitles = new String[8];
		pbarTitles[0] = "Zero Stack Stacking Rate ";
		pbarTitles[1] = "Normalized Zero Stack Stacking Rate ";
		pbarTitles[2] = "Average Stacking Rate ";
		pbarTitles[3] = "Stacking Time Line Factor ";
		pbarTitles[4] = "Stack Size at Zero Stacking Rate ";
		pbarTitles[5] = "Protons on Target ";
		pbarTitles[6] = "Initial Pbars ";
		pbarTitles[7] = "End Pbars ";
		String[] pbarUnits = new String[8];
		pbarUnits[0] = "1e10/hour ";
		pbarUnits[1] = "1e-2/hour ";
		pbarUnits[2] = "1e10/hour ";
		pbarUnits[3] = "% ";
		pbarUnits[4] = "1e10 ";
		pbarUnits[5] = "1e12 ";
		pbarUnits[6] = "1e10 ";
		pbarUnits[7] = "1e10 ";
		int wRow = 0;
		// Window sizes are 10 stores for the "last 10" column and 50 for the previous fiscal year.
		int iOff = 10;
		// start with the last store
		storeParamValues[wRow][0] = (double)avePeakLum[0];
		storeParamValues[wRow][1] =(double)avePeakLum[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			// The window is [dateStart, dateStop), with the start inclusive and the stop
			// exclusive. Stores are scanned newest first, so the first match is the latest store
			// in the window. Setting j to iRow ends the scan after that match.
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				// If either end of the window is flagged bad, the scan moves on to the next older
				// store. The window therefore slides back until both ends are good.
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumPeakLum[j] - sumPeakLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		double sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)avePeakLum[rankedStores[j]];
		}
		// The divisor is fixed at 10, so rankedStores must supply ten stores. For example, ten
		// values summing to 1500 give 150.
		storeParamValues[wRow][3] = sPeakLum/10.;
		gotLast = -1;
		gotFirst = -1;
		for (int j=0; j < iRow; j++) {
			// gotLast keeps the first match, the newest store that began before dateStop. gotFirst
			// keeps being overwritten and ends at the oldest store that began on or after
			// dateStart.
			if (gotLast == -1 && storeStart[j].compareTo(dateStop) < 0) {
				gotLast = j;
			}
			if (storeStart[j].compareTo(dateStart) >= 0) {
				gotFirst = j;
			}
		}
		// If no store began on or after dateStart, the window is taken to start at index 0.
		if (gotFirst == -1) {
			gotFirst = 0;
		}
		// Equal indices mean an empty window. The cell then gets -1 and prints as a dash, instead
		// of dividing by zero.
		if (gotFirst != gotLast) {
			// gotFirst-gotLast is the number of stores in the window. For example, gotLast=2 and
			// gotFirst=42 with sums 300 and 6300 give -(300-6300)/40 = 150.
			storeParamValues[wRow][4] = (double) -(sumPeakLum[gotLast] - sumPeakLum[gotFirst])/(gotFirst-gotLast);
		} else {
			storeParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			// The previous-year column averages 50 stores, counted back from the newest store that
			// began before dateStart.
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumPeakLum[j] - sumPeakLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		wRow++;
		storeParamValues[wRow][0] = (double)storeAveLum[0];  // inverse nb
		storeParamValues[wRow][1] =(double)storeAveLum[rankedStores[0]];
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumIntLum[j] - sumIntLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)storeAveLum[rankedStores[j]];
		}
		storeParamValues[wRow][3] = sPeakLum/10.;
		if (gotFirst != gotLast) {
			storeParamValues[wRow][4] = (double) -(sumIntLum[gotLast] - sumIntLum[gotFirst])/(gotFirst-gotLast);
		} else {
			storeParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumIntLum[j] - sumIntLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		wRow++;
		// Weekly luminosity and store hours per week have no single-store value, so their
		// last-store and best-store cells are set to -1. The hours row sits two rows below the
		// luminosity row.
		storeParamValues[wRow][0] = (double)-1.;  // inverse pb
		storeParamValues[wRow][1] =(double)-1.;
		storeParamValues[wRow+2][0] =(double)-1.;
		storeParamValues[wRow+2][1] =(double)-1.;
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					// Both differences are negative, so their ratio is luminosity per store hour.
					double lumperHour = (double) (sumIntLum[j] - sumIntLum[j+iOff]) / (sumStoreHours[j] - sumStoreHours[j+iOff]);
					// sumStoreHours, needed cumulative store hours; av = -(sum[0]-sum[50])/50
					long sEnd1 = storeEnd[j].getTime();
					long sEnd2 = storeStart[j+iOff-1].getTime();
					// 8.64e7 is the number of milliseconds in a day. The span runs from the start
					// of the oldest store in the window to the end of the newest.
					double days5stores = (double)(sEnd1 - sEnd2)/8.64e7;
					// Store hours are scaled to a week of calendar time. For example, 200 store
					// hours over 14 days give 200/14*7 = 100 hours per week.
					double storeHoursperWeek = (double) (-(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores)*7.;
					double lumperWeek = lumperHour*storeHoursperWeek;
					// Dividing by 1000 turns inverse nb, the per-store unit, into inverse pb, the
					// weekly unit. For example, 10 nb per hour at 100 hours per week is 1000 nb,
					// shown as 1.0.
					storeParamValues[wRow][2] = (double)lumperWeek/1000.;
					storeParamValues[wRow+2][2] =(double)storeHoursperWeek;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][3] = -1.;
		storeParamValues[wRow+2][3] = -1.;
		// These are the same weekly figures, taken over the whole window from gotLast to gotFirst.
		double lumperHour = (double) (sumIntLum[gotLast] - sumIntLum[gotFirst]) / (sumStoreHours[gotLast] - sumStoreHours[gotFirst]);
		long sEnd1 = storeEnd[gotLast].getTime();
		long sEnd2 = storeStart[gotFirst-1].getTime();
		double days5stores = (double)(sEnd1 - sEnd2)/8.64e7;
		double storeHoursperWeek = (double) (-(sumStoreHours[gotLast] - sumStoreHours[gotFirst])/days5stores)*7.;
		double lumperWeek = lumperHour*storeHoursperWeek;
		storeParamValues[wRow][4] = (double)lumperWeek/1000.;
		storeParamValues[wRow+2][4] =(double)storeHoursperWeek;
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					lumperHour = (double) (sumIntLum[j] - sumIntLum[j+iOff]) / (sumStoreHours[j] - sumStoreHours[j+iOff]);
					sEnd1 = storeEnd[j].getTime();
					sEnd2 = storeStart[j+iOff-1].getTime();
					days5stores = (double)(sEnd1 - sEnd2)/8.64e7;
					storeHoursperWeek = (double) (-(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores)*7.;
					lumperWeek = lumperHour*storeHoursperWeek;
					storeParamValues[wRow][5] = (double)lumperWeek/1000.;
					storeParamValues[wRow+2][5] = (double)storeHoursperWeek;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		storeParamValues[wRow+2][6] = fyDesign[wRow+2];
		storeParamValues[wRow+2][7] = fyBase[wRow+2];
		wRow++;
		// store length
		storeParamValues[wRow][0] = (double)storeHours[0];
		storeParamValues[wRow][1] =(double)storeHours[rankedStores[0]];
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumStoreHours[j] - sumStoreHours[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)storeHours[rankedStores[j]];
		}
		storeParamValues[wRow][3] = sPeakLum/10.;
		storeParamValues[wRow][4] = (double) -(sumStoreHours[gotLast] - sumStoreHours[gotFirst])/(gotFirst-gotLast);
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumStoreHours[j] - sumStoreHours[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		// shot setup time; the store hours per week row was filled above
		wRow += 2;
		storeParamValues[wRow][0] = (double)shotSetupTime[0];
		storeParamValues[wRow][1] =(double)shotSetupTime[rankedStores[0]];
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumShotSetupTime[j] - sumShotSetupTime[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)shotSetupTime[rankedStores[j]];
		}
		storeParamValues[wRow][3] = sPeakLum/10.;
		storeParamValues[wRow][4] = (double) -(sumShotSetupTime[gotLast] - sumShotSetupTime[gotFirst])/(gotFirst-gotLast);
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumShotSetupTime[j] - sumShotSetupTime[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		
		// Go ahead and start the next table for tev
		wRow = 0;
		int storeRowOffset = 6;  // tev rows follow the 6 store rows in fyDesign/fyBase
		iOff = 10;
		int iloop = 0;
		double sPB = 0.;
		// Column 0 is the newest store and column 1 the top-ranked store, as in the store table.
		tevParamValues[wRow][0] =(double) protonBunch[0];
		tevParamValues[wRow][1] =(double)protonBunch[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				// A NaN anywhere in the running total spoils the difference. The fallback below
				// then averages the individual non-NaN stores, and writes -1 when there are none.
				if (!Double.isNaN(sumprotonBunch[j]) && !Double.isNaN(sumprotonBunch[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumprotonBunch[j] - sumprotonBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(protonBunch[k])) {
							sPB += protonBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			// Here the best-10 average divides by the count of non-NaN values, not by 10.
			if (!Double.isNaN(protonBunch[rankedStores[j]])) {
				sPeakLum += (double)protonBunch[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumprotonBunch[gotLast]) && !Double.isNaN(sumprotonBunch[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumprotonBunch[gotLast] - sumprotonBunch[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(protonBunch[k])) {
					sPB += protonBunch[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumprotonBunch[j]) && !Double.isNaN(sumprotonBunch[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumprotonBunch[j] - sumprotonBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(protonBunch[k])) {
							sPB += protonBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		// Tevatron rows take their goals from index wRow+6.
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// Pbars per bunch
		iOff = 10;
		tevParamValues[wRow][0] =(double) pbarBunch[0];
		tevParamValues[wRow][1] =(double)pbarBunch[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumpbarBunch[j]) && !Double.isNaN(sumpbarBunch[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumpbarBunch[j] - sumpbarBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(pbarBunch[k])) {
							sPB += pbarBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(pbarBunch[rankedStores[j]])) {
				sPeakLum += (double)pbarBunch[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumpbarBunch[gotLast]) && !Double.isNaN(sumpbarBunch[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumpbarBunch[gotLast] - sumpbarBunch[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(pbarBunch[k])) {
					sPB += pbarBunch[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumpbarBunch[j]) && !Double.isNaN(sumpbarBunch[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumpbarBunch[j] - sumpbarBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(pbarBunch[k])) {
							sPB += pbarBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// proton efficiency
		iOff = 10;
		tevParamValues[wRow][0] =(double) protonEff[0];
		tevParamValues[wRow][1] =(double)protonEff[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumProtonEff[j]) && !Double.isNaN(sumProtonEff[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumProtonEff[j] - sumProtonEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(protonEff[k])) {
							sPB += protonEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(protonEff[rankedStores[j]])) {
				sPeakLum += (double)protonEff[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumProtonEff[gotLast]) && !Double.isNaN(sumProtonEff[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumProtonEff[gotLast] - sumProtonEff[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(protonEff[k])) {
					sPB += protonEff[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumProtonEff[j]) && !Double.isNaN(sumProtonEff[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumProtonEff[j] - sumProtonEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(protonEff[k])) {
							sPB += protonEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// pbar efficiency
		iOff = 10;
		tevParamValues[wRow][0] =(double) pbarEff[0];
		tevParamValues[wRow][1] =(double)pbarEff[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumPbarEff[j]) && !Double.isNaN(sumPbarEff[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumPbarEff[j] - sumPbarEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(pbarEff[k])) {
							sPB += pbarEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(pbarEff[rankedStores[j]])) {
				sPeakLum += (double)pbarEff[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumPbarEff[gotLast]) && !Double.isNaN(sumPbarEff[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumPbarEff[gotLast] - sumPbarEff[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(pbarEff[k])) {
					sPB += pbarEff[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumPbarEff[j]) && !Double.isNaN(sumPbarEff[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumPbarEff[j] - sumPbarEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(pbarEff[k])) {
							sPB += pbarEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// hourGlass Table
		iOff = 10;
		tevParamValues[wRow][0] =(double) hourGlass[0];
		tevParamValues[wRow][1] =(double)hourGlass[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumHourGlass[j]) && !Double.isNaN(sumHourGlass[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumHourGlass[j] - sumHourGlass[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(hourGlass[k])) {
							sPB += hourGlass[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(hourGlass[rankedStores[j]])) {
				sPeakLum += (double)hourGlass[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumHourGlass[gotLast]) && !Double.isNaN(sumHourGlass[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumHourGlass[gotLast] - sumHourGlass[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(hourGlass[k])) {
					sPB += hourGlass[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumHourGlass[j]) && !Double.isNaN(sumHourGlass[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumHourGlass[j] - sumHourGlass[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(hourGlass[k])) {
							sPB += hourGlass[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		// skip the two luminosity lifetime rows
		wRow++;
		wRow++;
		wRow++;
		// Effective Emittance Table
		iOff = 10;
		tevParamValues[wRow][0] =(double) effEmittance[0];
		tevParamValues[wRow][1] =(double)effEmittance[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumEffEmittance[j]) && !Double.isNaN(sumEffEmittance[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumEffEmittance[j] - sumEffEmittance[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(effEmittance[k])) {
							sPB += effEmittance[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(effEmittance[rankedStores[j]])) {
				sPeakLum += (double)effEmittance[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumEffEmittance[gotLast]) && !Double.isNaN(sumEffEmittance[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumEffEmittance[gotLast] - sumEffEmittance[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(effEmittance[k])) {
					sPB += effEmittance[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumEffEmittance[j]) && !Double.isNaN(sumEffEmittance[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumEffEmittance[j] - sumEffEmittance[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(effEmittance[k])) {
							sPB += effEmittance[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		// end TEV table for now
		
		// now we can calculate something about the pbars
		wRow = 0;
		storeRowOffset += 8; // given that we have 8 tev rows
		// zero stack stacking rate
		iOff = 10;
		iloop = 0;
		// stackParams is indexed by store like the other arrays, so index 0 is the newest store.
		pbarParamValues[wRow][0] =(double) stackParams[0].dzeroStackStackingRate;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dzeroStackStackingRate;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					// Antiproton values have no running totals. Each cell is a plain average over
					// the stores whose value is above 0, so zero or negative entries count as
					// missing. If no store qualifies, the cell gets -1.
					if (stackParams[k].dzeroStackStackingRate > 0.) {
						sPB += stackParams[k].dzeroStackStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dzeroStackStackingRate > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dzeroStackStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		// The window average covers indices from gotLast up to, but not including, gotFirst.
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dzeroStackStackingRate > 0.) {
				sPB += stackParams[k].dzeroStackStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		// This window covers stores j through j+49, counted back from the newest store before
		// dateStart. Every one of those indices must exist in stackParams.
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dzeroStackStackingRate > 0.) {
						sPB += stackParams[k].dzeroStackStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		// Antiproton rows take their goals from index wRow+14.
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// normalized zero stack stacking rate
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dzeroStackStackingRatePerProton;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dzeroStackStackingRatePerProton;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dzeroStackStackingRatePerProton > 0.) {
						sPB += stackParams[k].dzeroStackStackingRatePerProton;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dzeroStackStackingRatePerProton > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dzeroStackStackingRatePerProton;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dzeroStackStackingRatePerProton > 0.) {
				sPB += stackParams[k].dzeroStackStackingRatePerProton;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dzeroStackStackingRatePerProton > 0.) {
						sPB += stackParams[k].dzeroStackStackingRatePerProton;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// average stacking rate
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].daverageStackingRate;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].daverageStackingRate;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].daverageStackingRate > 0.) {
						sPB += stackParams[k].daverageStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].daverageStackingRate > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].daverageStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].daverageStackingRate > 0.) {
				sPB += stackParams[k].daverageStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].daverageStackingRate > 0.) {
						sPB += stackParams[k].daverageStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;// Stacking Time Line Factor 
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dtimeLineFactor;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dtimeLineFactor;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dtimeLineFactor > 0.) {
						sPB += stackParams[k].dtimeLineFactor;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dtimeLineFactor > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dtimeLineFactor;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dtimeLineFactor > 0.) {
				sPB += stackParams[k].dtimeLineFactor;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dtimeLineFactor > 0.) {
						sPB += stackParams[k].dtimeLineFactor;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;// Stack Size at Zero Stacking Rate
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dzeroStackingRateStackSize;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dzeroStackingRateStackSize;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dzeroStackingRateStackSize > 0.) {
						sPB += stackParams[k].dzeroStackingRateStackSize;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dzeroStackingRateStackSize > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dzeroStackingRateStackSize;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dzeroStackingRateStackSize > 0.) {
				sPB += stackParams[k].dzeroStackingRateStackSize;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dzeroStackingRateStackSize > 0.) {
						sPB += stackParams[k].dzeroStackingRateStackSize;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;// Protons on Target
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dmtor109avg;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dmtor109avg;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dmtor109avg > 0.) {
						sPB += stackParams[k].dmtor109avg;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dmtor109avg > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dmtor109avg;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dmtor109avg > 0.) {
				sPB += stackParams[k].dmtor109avg;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dmtor109avg > 0.) {
						sPB += stackParams[k].dmtor109avg;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++; // Initial Pbars
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) startPbars[0];  
		pbarParamValues[wRow][1] =(double)startPbars[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (!Double.isNaN(startPbars[k])) {
						sPB += startPbars[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(startPbars[rankedStores[j]])) {
				sPeakLum += (double)startPbars[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (!Double.isNaN(startPbars[k])) {
				sPB += startPbars[k];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (!Double.isNaN(startPbars[k])) {
						sPB += startPbars[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++; // end pbars
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) endStack[0];  
		pbarParamValues[wRow][1] =(double)endStack[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (!Double.isNaN(endStack[k])) {
						sPB += endStack[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(endStack[rankedStores[j]])) {
				sPeakLum += (double)endStack[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (!Double.isNaN(endStack[k])) {
				sPB += endStack[k];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (!Double.isNaN(endStack[k])) {
						sPB += endStack[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

		// done with all the tables, now we just need to write them out
		// write these to spreadsheet and to html
		try {
			// The first pattern keeps one decimal for most values. The second keeps two and is
			// used for the hourglass factor, whose values lie below 1 (for example 0.65).
			DecimalFormat df = new DecimalFormat("####.0;-####.0");
			DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
			// Ten columns: the parameter name, eight value columns and the unit.
			int nColumns = 10;
			String[] headerTitle = new String[nColumns];
			headerTitle[0] =" Parameter";
			headerTitle[1] =" Last Store";
			headerTitle[2] =" Best Store";
			headerTitle[3] =" Last 10 Stores (Ave)";
			headerTitle[4] =" Best 10 Stores (Ave)";
			headerTitle[5] =" FY Average";
			headerTitle[6] =" Previous FY (last 50)";
			headerTitle[7] =" FY End Goal (Design)";
			headerTitle[8] =" FY End Goal (Base)";
			headerTitle[9] =" &nbsp";
			String[] lineHeaderBegin = new String[nColumns];
			lineHeaderBegin[0] = "<td height=22 class=xl24 width=240>";
			lineHeaderBegin[1] = "<td class=xl24 width=100>";
			lineHeaderBegin[2] = "<td class=xl24 width=100>";
			lineHeaderBegin[3] = "<td class=xl24 width=100>";
			lineHeaderBegin[4] = "<td class=xl24 width=100>";
			lineHeaderBegin[5] = "<td class=xl24 width=100>";
			lineHeaderBegin[6] = "<td class=xl24 width=100>";
			lineHeaderBegin[7] = "<td class=xl24 width=100>";
			lineHeaderBegin[8] = "<td class=xl24 width=100>";
			lineHeaderBegin[9] = "<td class=xl24 width=100>";
			String[] lineTableBegin = new String[nColumns];
			lineTableBegin[0] = "<td height=22 class=xl24>";
			lineTableBegin[1] = "<td class=xl24>";
			lineTableBegin[2] = "<td class=xl24>";
			lineTableBegin[3] = "<td class=xl24>";
			lineTableBegin[4] = "<td class=xl24>";
			lineTableBegin[5] = "<td class=xl24>";
			lineTableBegin[6] = "<td class=xl24>";
			lineTableBegin[7] = "<td class=xl24>";
			lineTableBegin[8] = "<td class=xl24>";
			lineTableBegin[9] = "<td class=xl24>";
			String lineTableEnd = "</td> \n";
			String lineTableRow = "<tr height=22> \n";
			String linenotTR = "</tr> \n";
			// FileWriter truncates any existing file of the same name.
			for (int il = 0; il < fileName.length; il++) {
				File file = new File(fileName[il]+".html");
				FileWriter fos = new FileWriter(file);
				File fileXLS = new File(fileName[il]+".xls");
				FileWriter fosXLS = new FileWriter(fileXLS);
				writeHTMLHeader(fos);
				String titleIt = "<h1 align=center> <b> Store Parameters </b> </h1>"; 
				fos.write(titleIt, 0, titleIt.length());
				String tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
				fos.write(tableHeader, 0, tableHeader.length());
				fos.write(lineTableRow,0, lineTableRow.length());
				int i;
				for (i = 0;i<nColumns;i++) {
					String lines = lineHeaderBegin[i] + headerTitle[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
				}
				fos.write(linenotTR, 0, linenotTR.length());
				for (i = 0; i < 6; i++) {
					fos.write(lineTableRow,0, lineTableRow.length());
					String lines = lineTableBegin[0] + storeTitles[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					// Cells 1 to 8 show value columns 0 to 7, and the last cell holds the unit.
					for (int j=1;j<nColumns-1;j++) {
						lines = lineTableBegin[i];
						// An exact match with -1 is the empty-cell marker. A real value of exactly
						// -1, such as the proton efficiency goals, also prints as a dash.
						if (storeParamValues[i][j-1] != -1.) {
							lines = lines + df.format(storeParamValues[i][j-1]);
						} else {
							lines += " - ";
						}
						lines = lines + lineTableEnd;
						fos.write(lines, 0, lines.length());
					}
					lines = lineTableBegin[nColumns-1] + storeUnits[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					fos.write(linenotTR, 0, linenotTR.length());
				}
				String lines = "</table>";
				fos.write(lines, 0, lines.length());
				lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());
				
				titleIt = "<h1 align=center> <b> TEVATRON Parameters </b> </h1>"; 
				fos.write(titleIt, 0, titleIt.length());
				fos.write(tableHeader, 0, tableHeader.length());
				fos.write(lineTableRow,0, lineTableRow.length());
				for (i = 0;i<nColumns;i++) {
					lines = lineHeaderBegin[i] + headerTitle[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
				}
				fos.write(linenotTR, 0, linenotTR.length());
				for (i = 0; i < 8; i++) {
					fos.write(lineTableRow,0, lineTableRow.length());
					lines = lineTableBegin[0] + tevTitles[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					for (int j=1;j<nColumns-1;j++) {
						lines = lineTableBegin[i];
						if (tevParamValues[i][j-1] != -1.) {
							// Row 4 is the hourglass factor, which gets two decimals.
							if (i != 4) {
								lines += df.format(tevParamValues[i][j-1]);
							} else {
								lines += df2.format(tevParamValues[i][j-1]);
							}
						} else {
							lines += " - ";
						}
						lines = lines + lineTableEnd;
						fos.write(lines, 0, lines.length());
					}
					lines = lineTableBegin[nColumns-1] + tevUnits[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					fos.write(linenotTR, 0, linenotTR.length());
				}
				lines = "</table>";
				fos.write(lines, 0, lines.length());
				lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());
				
				// The antiproton values go only into the .xls file. The HTML page gets a notice in
				// their place.
				titleIt = "<h1 align=center> <b> AntiProton Parameters </b> </h1>"; 
				fos.write(titleIt, 0, titleIt.length());
				fos.write(tableHeader, 0, tableHeader.length());
				lines = "<h2 align=center> <b> Table undergoing revision, will be corrected soon </b> </h2>"; 
				fos.write(lines, 0, lines.length());
								
				lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());
				// This local variable shadows the static field now, which is left unchanged.
				java.util.Date now = new java.util.Date();
				titleIt = "<h1>File last written at: "+ now + "</h1>";
				fos.write(titleIt, 0, titleIt.length());
				String linesAtTheEnd = "</body> \n </html>";
				fos.write(linesAtTheEnd, 0, linesAtTheEnd.length());
				
				// write to Excel spreadsheet
				lines = "\t \t \t \t \t Store Parameters \n";
				fosXLS.write(lines, 0, lines.length());
				String xlsheader = "Parameter \t Last Store \t Best Store \t Last 10 Stores (Ave) \t Best 10 Stores (Ave) \t FY Average \t Previous FY \t FY End Goal (Design) \t FY End Goal (Base) \n ";
				fosXLS.write(xlsheader, 0, xlsheader.length());
				for (i = 0;i<6;i++) {
					lines = storeTitles[i]+" \t";
					// Unlike the HTML, all eight value columns are written here in order, with the
					// unit last.
					for (int j=0;j<8;j++) {
						if (storeParamValues[i][j] != -1.) { 
							lines = lines + df.format(storeParamValues[i][j])+" \t";
						} else {
							lines += " - \t";
						}
					}
					lines = lines + storeUnits[i]+"\n";
					fosXLS.write(lines, 0, lines.length());
				}
				lines = "\t \t \t \t \t Tevatron Parameters \n";
				fosXLS.write(lines, 0, lines.length());
				fosXLS.write(xlsheader, 0, xlsheader.length());
				for (i = 0;i<8;i++) {
					lines = tevTitles[i]+" \t";
					for (int j=0;j<8;j++) {
						if (tevParamValues[i][j] != -1.) { 
							if (i != 4) {
								lines = lines + df.format(tevParamValues[i][j])+" \t";
							} else {
								lines = lines + df2.format(tevParamValues[i][j])+" \t";
							}
						} else {
							lines += " - \t";
						}
					}
					lines = lines + tevUnits[i]+"\n";
					fosXLS.write(lines, 0, lines.length());
				}
				lines = "\t \t \t \t \t AntiProton Parameters \n";
				fosXLS.write(lines, 0, lines.length());
				fosXLS.write(xlsheader, 0, xlsheader.length());
				for (i = 0;i<8;i++) {
					lines = pbarTitles[i]+" \t";
					for (int j=0;j<8;j++) {
						if (pbarParamValues[i][j] != -1.) { 
							lines = lines + df.format(pbarParamValues[i][j])+" \t";
						} else {
							lines += " - \t";
						}
					}
					lines = lines + pbarUnits[i]+"\n";
					fosXLS.write(lines, 0, lines.length());
				}
				// Both writers are closed at the end of each name's pass, before the next pair is
				// opened.
				fos.flush();
				fos.close();
				fosXLS.flush();
				fosXLS.close();
			}
		} catch(Exception ex) {
			// Any failure while writing ends the loop and returns -1. Files completed for earlier
			// names stay written.
			ex.printStackTrace();return -1;
		}
		return 0;
	}



		/**
		 * Builds the antiproton stacking summary from the per-store arrays. For each entry of
		 * fileName it writes an HTML page with the last-24-hours stacking figures and a
		 * tab-separated .xls table of the summary values. fyStart and fyStop bound the store
		 * scans, and fyStart also selects the fiscal-year goal values. Returns 0 on success and -1
		 * on a parse or write failure.
		 */
		public int createPbarSummaryTables(String [] fileName, 
			String fyStart, String fyStop){
				
				// Rows follow the pbarTitles order. Columns 0 to 7 follow headerTitle[1] to
				// headerTitle[8]: index-0 store, rankedStores[0] store, window from the first
				// in-range store, best-ten average, gotLast to gotFirst average, previous-year
				// window, design goal and base goal.
				double [][] pbarParamValues = new double[8][8];
				double[] fyDesign = new double[22];
				double[] fyBase = new double[22];

				Date dateStart , dateStop;

				dateStart = new Date(); dateStop = new Date();
				
				Date fy04Start = new java.util.Date();
				Date fy05Start = new Date();
				Date fy06Start = new Date();
				try {
					dateStart = dFormat.parse(fyStart);
					dateStop = dFormat.parse(fyStop);
				    fy04Start = dFormat.parse("10/01/2003");
					fy05Start = dFormat.parse("10/01/2004");
					fy06Start = dFormat.parse("10/01/2005");

				}catch(Exception e){
					// A start or stop string that dFormat cannot parse ends the method with -1
					// before any file is touched.
					e.printStackTrace();
					return -1;
				}

				// These three year blocks are not an else-if chain. An earlier start date passes
				// every later test too, so each block overwrites the one before it and the oldest
				// matching year wins. A start of 06/01/2004 runs all three and keeps the values
				// set under fy05Start. A start on or after fy07Start runs none of them, and both
				// arrays stay all zero.
				if (dateStart.compareTo(AEMPlots.fy07Start)<0) {
					fyDesign[0] = 199.0;
					fyDesign[1] = 6857.0;
					fyDesign[2] = 32.2;
					fyDesign[3] = 22.0;
					fyDesign[4] = 105.0;
					fyDesign[5] = 2.6;
					fyBase[0] = 107.0;
					fyBase[1] = 3851.0;
					fyBase[2] = 18.1;
					fyBase[3] = 22.0;
					fyBase[4] = 101.0;
					fyBase[5] = 2.6;

//					Variable for Design
					fyDesign[6] = 260.0;
					fyDesign[7] = 60.0;
					fyDesign [8] = -1;
					fyDesign[9] = 80.0;
					fyDesign[10] = 0.65;
					fyDesign[11] = 5.0;
					fyDesign[12] = 25.0;
					fyDesign[13] = 17.0;
//					Variable for Base;
					fyBase[6] = 250.0;
					fyBase[7] = 38.3;
					fyBase[8] = -1.0;
					fyBase[9] = 76.0; 
					fyBase[10] = 0.65;
					fyBase[11] = 6.4;
					fyBase[12] = 25.0;
					fyBase[13] = 17.0;
					
					fyDesign[14] = 30.2;
					fyDesign[15] = 3.8;
					fyDesign[16] = 21.7;
					fyDesign[17] = 90.0;
					fyDesign[18] = 300.0;
					fyDesign[19] = 8.0;
					fyDesign[20] = 0.0;
					fyDesign[21] = 0.0;
					fyBase[14] = 16.0; 
					fyBase[15] = 2.5;
					fyBase[16] = 8.3;
					fyBase[17] = 75.0;
					fyBase[18] = 181.5;
					fyBase[19] = 6.5;
					fyBase[20] = 0.0;
					fyBase[21] = 0.0;
				}
				if (dateStart.compareTo(fy06Start)<0) {
					fyDesign[0] = 96.1;
					fyDesign[1] = 3369.0;
					fyDesign[2] = 16.8;
					fyDesign[3] = 20.0;
					fyDesign[4] = 100.0;
					fyDesign[5] = 2.6;
					fyBase[0] = 80.7;
					fyBase[1] = 3190.0;
					fyBase[2] = 12.7;
					fyBase[3] = 25.0;
					fyBase[4] = 100.0;
					fyBase[5] = 2.6;

//					Variable for Design
					fyDesign[6] = 260.0;
					fyDesign[7] = 42.0;
					fyDesign [8] = -1;
					fyDesign[9] = 76.0;
					fyDesign[10] = 0.65;
					fyDesign[11] = 6.4;
					fyDesign[12] = 25.0;
					fyDesign[13] = 18.5;
//					Variable for Base;
					fyBase[6] = 260.0;
					fyBase[7] = 34.0;
					fyBase[8] = -1.0;
					fyBase[9] = 74.0; 
					fyBase[10] = 0.65;
					fyBase[11] = 6.4;
					fyBase[12] = 25.0;
					fyBase[13] = 17;
					
					fyDesign[14] = 24.5;
					fyDesign[15] = 3.1;
					fyDesign[16] = 10.1;
					fyDesign[17] = 75.0;
					fyDesign[18] = 300.0;
					fyDesign[19] = 8.0;
					fyDesign[20] = 216.0;
					fyDesign[21] = 15;
					fyBase[14] = 14.0; 
					fyBase[15] = 2.3;
					fyBase[16] = 6.6;
					fyBase[17] = 75.0;
					fyBase[18] = 300.0;
					fyBase[19] = 6.2;
					fyBase[20] = 181.0;
					fyBase[21] = 15;
				}
				if (dateStart.compareTo(fy05Start)<0) {
					fyDesign[0] = 61.9;
					fyDesign[1] = 2000.0;
					fyDesign[2] = 11.3;
					fyDesign[3] = 15.0;
					fyDesign[4] = 85.0;
					fyDesign[5] = 2.2;
					fyBase[0] = 43.3;
					fyBase[1] = 1300.0;
					fyBase[2] = 7.4;
					fyBase[3] = 15.0;
					fyBase[4] = 84.0;
					fyBase[5] = 2.2;

//					Variable for Design
					fyDesign[6] = 260.0;
					fyDesign[7] = 31.0;
					fyDesign [8] = -1;
					fyDesign[9] = 80.0;
					fyDesign[10] = 0.65;
					fyDesign[11] = 8.3;
					fyDesign[12] = 25.0;
					fyDesign[13] = 21.0;
//					Variable for Base;
					fyBase[6] = 260.0;
					fyBase[7] = 25.0;
					fyBase[8] = -1.0;
					fyBase[9] = 77.0; 
					fyBase[10] = 0.65;
					fyBase[11] = 7.0;
					fyBase[12] = 25.0;
					fyBase[13] = 23.0;
					
					fyDesign[14] = 18.0;
					fyDesign[15] = 3.6;
					fyDesign[16] = 9.3;
					fyDesign[17] = 75.0;
					fyDesign[18] = 300.0;
					fyDesign[19] = 5.0;
					fyDesign[20] = 155.0;
					fyDesign[21] = 15;
					fyBase[14] = 13.7; 
					fyBase[15] = 2.7;
					fyBase[16] = 7.6;
					fyBase[17] = 75.0;
					fyBase[18] = 300.0;
					fyBase[19] = 5.0;
					fyBase[20] = 130.0;
					fyBase[21] = 15;
				}

				String [] storeTitles = new String[6];
				storeTitles[0] = "Initial Luminosity";
				storeTitles[1] = "Integrated Luminosity per store ";
				storeTitles[2] = "Luminosity per week ";
				storeTitles[3] = "Store Length ";
				storeTitles[4] = "Store Hours per week ";
				storeTitles[5] = "Shot setup time ";

				String [] storeUnits = new String[6];
				storeUnits[0] = "10^30/cm^2/sec";
				storeUnits[1] = "inverse nb" ;
				storeUnits[2] = "inverse pb";
				storeUnits[3] = "Hours" ;
				storeUnits[4] = "Hours";
				storeUnits[5] = "Hours";

				String [] tevTitles = new String[8];
				tevTitles[0] = "Protons per bunch ";
				tevTitles[1] = "Pbars per bunch ";
				tevTitles[2] ="Proton Efficiency to low \u00ac\u00df ";
				tevTitles[3] ="Pbar Efficiency to low \u00ac\u00df ";
				tevTitles[4] ="HourGlass factor ";
				tevTitles[5] ="Initial Luminosity lifetime ";
				tevTitles[6] ="Asymptotic Luminosity lifetime ";
				tevTitles[7] ="Effective Emittance ";

				String [] tevUnits = new String[8];
				tevUnits[0] = "1e9 ";
				tevUnits[1] = "1e9 ";
				tevUnits[2] = "% ";
				tevUnits[3] = "% ";
				tevUnits[4] = " " ;
				tevUnits[5] = "Hours ";
				tevUnits[6] = "Hours ";
				tevUnits[7] = "\u00ac\u03c0 mm mr ";

				String [] pbarTitles = new String[8];
				pbarTitles[0] = "Zero Stack Stacking Rate ";
				pbarTitles[1] = "Normalized Zero Stack Stacking Rate ";
				pbarTitles[2] = "Average Stacking Rate ";
				pbarTitles[3] = "Stacking Time Line Factor ";
				pbarTitles[4] = "Stack Size at Zero Stacking Rate ";
				pbarTitles[5] = "Protons on Target ";
				pbarTitles[6] = "Start Stack ";
				pbarTitles[7] = "End Stack ";

				String [] pbarUnits = new String[8];
				pbarUnits[0] = "1e10/hour ";
				pbarUnits[1] = "1e-2/hour ";
				pbarUnits[2] = "1e10/hour ";
				pbarUnits[3] = "% ";
				pbarUnits[4] = "1e10 ";
				pbarUnits[5] = "1e12 ";
				pbarUnits[6] = "1e10 ";
				pbarUnits[7] = "1e10 ";

				int wRow = 0;
				int iOff = 10;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Zero Stack Rate */
				 wRow = 0;
				// Row wRow takes its Design and Base goals from fyDesign and fyBase at index wRow
				// + 14. The eight pbar rows therefore read indices 14 to 21, and row 7 (End Stack)
				// reads index 21. Indices 0 to 13 are not read by this method.
				int storeRowOffset = 14;

				iOff = 10;
				int iloop = 0;
				
				double sPB , sPeakLum;
				sPB = 0.0 ;
				sPeakLum = 0.0;
 
				// Row 0's Last Store and Best Store reads are guarded. If they throw, those two
				// cells stay 0.0 and print as ".0", not as a dash. The later rows read the same
				// fields without a guard, so an exception there leaves the method before any file
				// is written.
				try {
					pbarParamValues[wRow][0] = stackParams[0].dzeroStackStackingRate;
					pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dzeroStackStackingRate;
				}catch(Exception ex) { }

				// Only the first store whose start falls in [dateStart, dateStop) is used, because
				// setting j to iRow ends the scan. Its window runs from j up to index 9, not j +
				// 9. A first match at index 10 or later leaves the window empty, and the cell
				// becomes -1.
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 )  &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							// Only positive values count toward an average, so zero or negative
							// entries are skipped rather than pulling it down. Values 4.0, 0.0 and
							// 6.0 give 10.0 over 2 entries, an average of 5.0.
							if (this.stackParams[k].dzeroStackStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							// -1.0 marks a cell with nothing to average, and the xls writer prints
							// it as " - ". A real average of exactly -1 would print the same way.
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				// This averages the entries named by the first ten values of rankedStores, so
				// rankedStores needs at least ten indices.
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dzeroStackStackingRate > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dzeroStackStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				// gotLast to gotFirst is a half-open index range. When gotFirst is not greater
				// than gotLast the loop does nothing, and the cell becomes -1.
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dzeroStackStackingRate > 0.0) { 
						sPB = sPB + this.stackParams[k].dzeroStackStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				// The Previous FY window covers 50 entries, starting at the first store that began
				// before dateStart. Every store array must reach index j + 49 from that store.
				iOff = 50;

				// One reset is enough here, because only one window is summed before the scan
				// exits.
				sPB = 0.0;

				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dzeroStackStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}
				
				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				// iOff goes back to 10 for the next row's recent and best-ten windows after being
				// 50 for the previous-year window. Each row relies on this order.
				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Zero Stack */				
				pbarParamValues[wRow][0] = stackParams[0].dzeroStackStackingRatePerProton;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dzeroStackStackingRatePerProton;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 )  &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dzeroStackStackingRatePerProton > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRatePerProton; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dzeroStackStackingRatePerProton > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dzeroStackStackingRatePerProton; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dzeroStackStackingRatePerProton > 0.0) { 
						sPB = sPB + this.stackParams[k].dzeroStackStackingRatePerProton; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dzeroStackStackingRatePerProton > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRatePerProton; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;


				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Average Stack Rate */ 

				pbarParamValues[wRow][0] = stackParams[0].daverageStackingRate;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].daverageStackingRate;

				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {

						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].daverageStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].daverageStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].daverageStackingRate > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].daverageStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].daverageStackingRate > 0.0) { 
						sPB = sPB + this.stackParams[k].daverageStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].daverageStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].daverageStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;


				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Stacking Time line*/ 
				pbarParamValues[wRow][0] = stackParams[0].dtimeLineFactor;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dtimeLineFactor;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dtimeLineFactor > 0.0) { 
								sPB = sPB + this.stackParams[k].dtimeLineFactor; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dtimeLineFactor > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dtimeLineFactor; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dtimeLineFactor > 0.0) { 
						sPB = sPB + this.stackParams[k].dtimeLineFactor; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dtimeLineFactor > 0.0) { 
								sPB = sPB + this.stackParams[k].dtimeLineFactor; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Stack Size for Zero Stack Rate */ 
				pbarParamValues[wRow][0] = stackParams[0].dzeroStackingRateStackSize;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dzeroStackingRateStackSize;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 )  &&
					    (storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dzeroStackingRateStackSize > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackingRateStackSize; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dzeroStackingRateStackSize > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dzeroStackingRateStackSize; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;

				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dzeroStackingRateStackSize > 0.0) { 
						sPB = sPB + this.stackParams[k].dzeroStackingRateStackSize; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dzeroStackingRateStackSize > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackingRateStackSize; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Protons on Target*/ 
				pbarParamValues[wRow][0] = stackParams[0].dmtor109avg;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dmtor109avg;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dmtor109avg > 0.0) { 
								sPB = sPB + this.stackParams[k].dmtor109avg; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dmtor109avg > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dmtor109avg; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dmtor109avg > 0.0) { 
						sPB = sPB + this.stackParams[k].dmtor109avg; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dmtor109avg > 0.0) { 
								sPB = sPB + this.stackParams[k].dmtor109avg; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Start Stack*/ 
				pbarParamValues[wRow][0] = startPbars[0];
				pbarParamValues[wRow][1] =startPbars[rankedStores[0]];			 

				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							// startPbars and endStack use NaN as their missing marker. Unlike the
							// stackParams rows, a zero or negative value here is counted.
							if (!Double.isNaN(startPbars[k])) {
								sPB = sPB + startPbars[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (!Double.isNaN(startPbars[rankedStores[j]])) { 
						sPeakLum = sPeakLum + startPbars[rankedStores[j]]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;

				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (!Double.isNaN(startPbars[k])) {
						sPB = sPB + startPbars[k]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (!Double.isNaN(startPbars[k])) { 
								sPB = sPB + startPbars[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for End Stack*/ 
				pbarParamValues[wRow][0] = endStack[0];
				pbarParamValues[wRow][1] = endStack[rankedStores[0]];			 
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (!Double.isNaN(endStack[k])) { 
								sPB = sPB + endStack[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (!Double.isNaN(endStack[rankedStores[j]])) {
						sPeakLum = sPeakLum + endStack[rankedStores[j]]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (!Double.isNaN(endStack[k])) {
						sPB = sPB + endStack[k]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (!Double.isNaN(endStack[k])) { 
								sPB = sPB + endStack[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				try {

					String lines;
					// The # patterns drop the leading zero, so df gives 12.34 as "12.3" and 0.46
					// as ".5", and df2 gives 0.5 as ".50". The part after ';' keeps the minus sign
					// on negatives.
					DecimalFormat df = new DecimalFormat("####.0;-####.0");
					DecimalFormat df2 = new DecimalFormat("####.00;-####.00");

					int nColumns = 10;
					String[] headerTitle = new String[nColumns];
					headerTitle[0] = " Parameter";
					headerTitle[1] = " Last Store";
					headerTitle[2] = " Best Store";
					headerTitle[3] = " Last 10 Stores (Ave)";
					headerTitle[4] = " Best 10 Stores (Ave)";
					headerTitle[5] = " FY Average";
					headerTitle[6] = " Previous FY";
					headerTitle[7] = " FY End Goal (Design)";
					headerTitle[8] = " FY End Goal (Base)";
					headerTitle[9]= " &nbsp";

					String[] lineHeaderBegin = new String[nColumns];
					lineHeaderBegin[0] = "<td height=22 class=xl24 width=240>";
					lineHeaderBegin[1] = "<td class=xl24 width=100>";
					lineHeaderBegin[2] = "<td class=xl24 width=100>";
					lineHeaderBegin[3] = "<td class=xl24 width=100>";
					lineHeaderBegin[4] = "<td class=xl24 width=100>";
					lineHeaderBegin[5] = "<td class=xl24 width=100>";
					lineHeaderBegin[6] = "<td class=xl24 width=100>";
					lineHeaderBegin[7] = "<td class=xl24 width=100>";
					lineHeaderBegin[8] = "<td class=xl24 width=100>";
					lineHeaderBegin[9] = "<td class=xl24 width=100>";
					

					String[] lineTableBegin = new String[nColumns];
					lineTableBegin[0] = "<td height=22 class=xl24>";
					lineTableBegin[1] = "<td class=xl24>";
					lineTableBegin[2] = "<td class=xl24>";
					lineTableBegin[3] = "<td class=xl24>";
					lineTableBegin[4] = "<td class=xl24>";
					lineTableBegin[5] = "<td class=xl24>";
					lineTableBegin[6] = "<td class=xl24>";
					lineTableBegin[7] = "<td class=xl24>";
					lineTableBegin[8] = "<td class=xl24>";
					lineTableBegin[9] = "<td class=xl24>";
					
					String lineTableEnd ="</td> \n";

					String lineTableRow = "<tr height=22> \n";
					
					String linenotTR = "</tr> \n";
					
					for(int il=0;il<fileName.length;il++){

						// Each base name yields name.html and name.xls. FileWriter replaces any
						// existing file of that name.
						File file = new File(fileName[il]+".html");
						FileWriter fos = new FileWriter(file);
						File fileXLS = new File(fileName[il]+".xls");
						FileWriter fosXLS = new FileWriter(fileXLS);

						writepbarHTMLHeader(fos);

						String titleIt = "<h1 align=center> <b> Stacking Parameters </b> </h1>";
						fos.write(titleIt,0,titleIt.length());

						String tableHeader = "<table border=1 " +
						" cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
						fos.write(tableHeader,0,tableHeader.length());
						lines = "<h2 align=center> <b> Table undergoing revision, will be corrected soon </b> </h2>";
						fos.write(lines,0,lines.length());

						lines = "<br> <hr> <br>";
						fos.write(lines,0,lines.length());


						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
						lines = "<h1 align=center> <b> Stacking in last 24 hours </b> </h1>";
						fos.write(lines,0,lines.length());
						lines = "<h1 align = center> <b> Most in a half hour:  " + df2.format(bestHour) +" mA  ";
						// bestTime prints in Date's default toString form, while bestStackTime
						// uses the dd-MMM-yy pattern.
						lines = lines + "at " + bestTime + " <br> Best Hour:  "+ df2.format(bestStackHour) + " mA on " +
							sdf.format(bestStackTime) + " </b> </h1> <br>";
						fos.write(lines,0,lines.length());
						lines = "<h2 align = center> <b> Average Production  " + df2.format(todaysParams.daprdctnavg)+
						" e-6/proton   Best:  " + df2.format(bestParams[1]) +
						" e-6/proton on " + bestParamsStore[1] +" </h2><br>"; 
						fos.write(lines,0,lines.length());
						lines = "<h2 align = center> <b> Average Protons on Target  " + df2.format(todaysParams.dmtor109avg)+
						" e12   Best:  " + df2.format(bestParams[3]) +
						" e12 on " + bestParamsStore[3] +"   </h2><br>"; 
						fos.write(lines,0,lines.length());
						lines = "<h2 align = center> <b> Largest Stack  " + df2.format(todaysParams.dmaxstacksize)+
						" mA   Best:  " + df2.format(bestParams[2]) +
						" mA on " + bestParamsStore[2] +" </h2><br>"; 
						fos.write(lines,0,lines.length());
					

						lines = "<br> <hr> <br>";
						fos.write(lines,0,lines.length());
						

						// This local hides the static field now, and the timestamp is taken again
						// for each file.
						Date now = new Date();
						titleIt = "<h1>File last written at: " + now + "</h1>";
						fos.write(titleIt,0,titleIt.length());
						String linesAtTheEnd = "</body> \n </html>";

						fos.write(linesAtTheEnd,0,linesAtTheEnd.length());
						

						//Append the same information to xls file

						lines = "\t \t \t \t \t" + " AntiProton Parameters \n";

						fosXLS.write(lines,0,lines.length());
					
						// These headings must stay in the same order as the pbarParamValues
						// columns written below. The trailing " \n " leaves a space at the start
						// of the first data row.
						String xlsheader = "Parameter" + " \t " + "Last Store" + " \t " + "Best Store" + " \t " 
						+"Last 10 Stores (Ave)" + " \t " + 
						"Best 10 Stores (Ave)" + " \t " + "FY Average" + " \t " + 
						"Previous FY" + " \t " + "FY End Goal (Design)" + " \t " 
						+ "FY End Goal (Base)" + " \n ";

						fosXLS.write(xlsheader,0,xlsheader.length());

						// There is one row per pbar parameter: the title, eight values, then the
						// unit, all tab-separated.
						for (int i=0; i<8; i++) {
							lines = pbarTitles[i] + " \t";
							for (int j=0; j<8; j++) {
								// Only the exact sentinel -1 becomes a dash. Any other value is
								// printed, including 0.0 from a cell that was never set.
								if (pbarParamValues[i][j] != -1) {
									lines = lines + df.format(pbarParamValues[i][j]) + " \t";
								} else {
									lines = lines + " - \t";
								}
							}
							lines = lines + pbarUnits[i] + "\n";
							fosXLS.write(lines,0,lines.length());
						}

						
						fos.flush();
						fos.close();
						fosXLS.flush();
						fosXLS.close();
				
					}
					// The method returns 0 only after every file pair is written. An empty
					// fileName array writes nothing and still returns 0.
					return 0;
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				// Any failure while writing returns -1. Pairs already written for earlier names
				// stay on disk.
				return -1;
			}


    /**
     *
     * Computes the Tevatron summary values and writes them out as an HTML
     * file and an XLS file for each given file name.
     * @param fileName base names of the output files
     * @param fyStart start date of the fiscal year (MM/dd/yyyy)
     * @param fyStop stop date of the fiscal year (MM/dd/yyyy)
     * @return 0 on success, -1 on error
     */



    public int createTevSummaryTables(String fileName[],String fyStart, String fyStop) {

	// Returns 0 or -1. On -1, files for earlier names may already be written, because every name
	// is handled inside one try.
	int error = 0;

	// Rows are 0 protons/bunch, 1 pbars/bunch, 2 proton efficiency, 3 pbar efficiency, 4
	// hourglass, 5 and 6 lifetimes, and 7 effective emittance. Columns follow headerTitle[1..8]:
	// last store, best store, last 10, best 10, FY average, previous FY, design goal, base goal.
	double[][] tevParamValues = new double[8][8];

	// The three goal blocks below run from newest to oldest, and each one overwrites the one
	// before. The oldest block whose start lies after dateStart therefore wins. For example, a
	// dateStart before fy05Start ends with the FY05 values. If dateStart is on or after fy07Start,
	// no block runs and every goal stays 0.0. Slots 0..5 are store goals. Slots 6..13 hold one
	// goal per tevParamValues row, so row r reads slot r + 6. Slots 14..21 are pbar goals. A goal
	// of -1.0 means no goal and prints as " - ".
	double[] fyDesign = new double[22];
	double[] fyBase = new double[22];

	Date dateStart = new Date();
	Date dateStop = new Date();
	Date fy04Start = new Date();
	Date fy05Start = new Date();
	Date fy06Start = new Date();

	// Read in the date limits
	try {
	    // A parse failure returns -1 before any value is computed or any file opened.
	    dateStart = dFormat.parse(fyStart);
	    dateStop = dFormat.parse(fyStop);
	    fy04Start = dFormat.parse("10/01/2003");
	    fy05Start = dFormat.parse("10/01/2004");
	    fy06Start = dFormat.parse("10/01/2005");
	} catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}

	/**
	 * The FY07 goals
	 */
	if(dateStart.compareTo(fy07Start) < 0) {

	// Store
	// Peak Luminosity
	fyDesign[0] = 199.0;
	fyDesign[1] = 6857.0;
	fyDesign[2] = 32.2;
	fyDesign[3] = 22.0;
	fyDesign[4] = 105.0;
	fyDesign[5] = 2.6;
	
	// Base Design
	fyBase[0] = 107.0;
	fyBase[1] = 3851.0;
	fyBase[2] = 18.1;
	fyBase[3] = 22.0;
	fyBase[4] = 101.0;
	fyBase[5] = 2.6;
	
	// Tevatron params (8) 

	fyDesign[6] = 260.0;
	fyDesign[7] = 60.0;
	// Slot 8 is row 2 (proton efficiency) plus 6, so that row's design goal prints as " - ".
	fyDesign[8] = -1.0;  /* No goal */
	fyDesign[9] = 80.0;
	fyDesign[10] = 0.65;
	fyDesign[11] = 5.0;
	fyDesign[12] = 25.0;
	fyDesign[13] = 17.0;
	
	// Base Design
	fyBase[6] = 250.0;
	fyBase[7] = 38.3;
	fyBase[8] = -1.0;  /* No goal */
	fyBase[9] = 76.0;
	fyBase[10] = 0.65;
	fyBase[11] = 6.4;
	fyBase[12] = 25.0;
	fyBase[13] = 17.0;
	
	// Pbar params (8)
	fyDesign[14] = 30.2;
	fyDesign[15] = 3.8;
	fyDesign[16] = 21.7;
	fyDesign[17] = 90.0;
	fyDesign[18] = 300.0;
	fyDesign[19] = 8.0;
	fyDesign[20] = 0.0;
	fyDesign[21] = 0.0;
	
	// Base
	   
	fyBase[14] = 16.0;
	fyBase[15] = 2.5;
	fyBase[16] = 8.3;
	fyBase[17] = 75.0;
	fyBase[18] = 181.5;
	fyBase[19] = 6.5;
	fyBase[20] = 0.0;
	fyBase[21] = 0.0;
	}
	
	/**
	 * Assign the FY06 values here
	 */
	if(dateStart.compareTo(fy06Start) < 0) {

	    // Store
	    // Peak Luminosity
	    fyDesign[0] = 96.1;
	    fyDesign[1] = 3369.0;
	    fyDesign[2] = 16.8;
	    fyDesign[3] = 20.0;
	    fyDesign[4] = 100.0;
	    fyDesign[5] = 2.6;

	    // Base Design
	    fyBase[0] = 80.7;
	    fyBase[1] = 3190.;
	    fyBase[2] = 12.7;
	    fyBase[3] = 25.0;
	    fyBase[4] = 100.0;
	    fyBase[5] = 2.6;

	    // Tevatron params (8) 

	    fyDesign[6] = 260.0;
	    fyDesign[7] = 42.0;
	    fyDesign[8] = -1.0;  /* No goal */
	    fyDesign[9] = 76.0;
	    fyDesign[10] = 0.65;
	    fyDesign[11] = 6.4;
	    fyDesign[12] = 25.0;
	    fyDesign[13] = 18.5;

	    // Base Design

	    fyBase[6] = 260.0;
	    fyBase[7] = 34.0;
	    fyBase[8] = -1.0;  /* No goal */
	    fyBase[9] = 74.0;
	    fyBase[10] = 0.65;
	    fyBase[11] = 6.4;
	    fyBase[12] = 25.0;
	    fyBase[13] = 17.0;


	    // Pbar params (8)
	    fyDesign[14] = 24.5;
	    fyDesign[15] = 3.1;
	    fyDesign[16] = 10.1;
	    fyDesign[17] = 75.0;
	    fyDesign[18] = 300.0;
	    fyDesign[19] = 8.0;
	    fyDesign[20] = 216.0;
	    fyDesign[21] = 15.0;

	    // Base

	    fyBase[14] = 14.0;
	    fyBase[15] = 2.3;
	    fyBase[16] = 6.6;
	    fyBase[17] = 75.0;
	    fyBase[18] = 300.0;
	    fyBase[19] = 6.2;
	    fyBase[20] = 181.0;
	    fyBase[21] = 15.0;
	}

	/**
	 * Assign the FY05 values here
	 */
	if(dateStart.compareTo(fy05Start) < 0) {

	    // Store
	    // Peak Luminosity
	    fyDesign[0] = 61.9;
	    fyDesign[1] = 2000.0;
	    fyDesign[2] = 11.3;
	    fyDesign[3] = 15.0;
	    fyDesign[4] = 85.0;
	    fyDesign[5] = 2.2;

	    // Base Design
	    fyBase[0] = 43.3;
	    fyBase[1] = 1300.0;
	    fyBase[2] = 7.4;
	    fyBase[3] = 15.0;
	    fyBase[4] = 84.0;
	    fyBase[5] = 2.2;

	    // Tevatron params (8) 

	    fyDesign[6] = 260.0;
	    fyDesign[7] = 31.0;
	    fyDesign[8] = -1.0;  /* No goal */
	    fyDesign[9] = 80.0;
	    fyDesign[10] = 0.65;
	    fyDesign[11] = 8.3;
	    fyDesign[12] = 25.0;
	    fyDesign[13] = 21.0;

	    // Base Design
	    fyBase[6] = 260.0;
	    fyBase[7] = 25.0;
	    fyBase[8] = -1.0;  /* No goal */
	    fyBase[9] = 77.0;
	    fyBase[10] = 0.65;
	    fyBase[11] = 7.0;
	    fyBase[12] = 25.0;
	    fyBase[13] = 23.0;


	    // Pbar params (8)
	    fyDesign[14] = 18.0;
	    fyDesign[15] = 3.6;
	    fyDesign[16] = 9.3;
	    fyDesign[17] = 75.0;
	    fyDesign[18] = 300.0;
	    fyDesign[19] = 5.0;
	    fyDesign[20] = 155.0;
	    fyDesign[21] = 15.0;

	    // Base

	    fyBase[14] = 13.7;
	    fyBase[15] = 2.7;
	    fyBase[16] = 7.6;
	    fyBase[17] = 75.0;
	    fyBase[18] = 300.0;
	    fyBase[19] = 5.0;
	    fyBase[20] = 130.0;
	    fyBase[21] = 15.0;

	}

	// Titles and units for the summary table


	String[] storeTitles = new String[6];
	storeTitles[0] = "Initial Luminosity";
	storeTitles[1] = "Integrated Luminosity per store ";
	storeTitles[2] = "Luminosity per week ";
	storeTitles[3] = "Store Length ";
	storeTitles[4] = "Store Hours per week ";
	storeTitles[5] = "Shot setup time ";

	String[] storeUnits = new String[6];
	storeUnits[0] = "10^30/cm^2/sec";
	storeUnits[1] = "inverse nb";
	storeUnits[2] = "inverse pb";
	storeUnits[3] = "Hours";
	storeUnits[4] = "Hours";
	storeUnits[5] = "Hours";

	String[] tevTitles = new String[8];
	tevTitles[0] = "Protons per bunch ";
	tevTitles[1] = "Pbars per bunch ";
	tevTitles[2] = "Proton Efficiency to low \u00ac\u00df ";
	tevTitles[3] = "Pbar Efficiency to low \u00ac\u00df ";
	tevTitles[4] = "HourGlass factor ";
	tevTitles[5] = "Initial Luminosity lifetime ";
	tevTitles[6] = "Asymptotic Luminosity lifetime ";
	tevTitles[7] = "Effective Emittance ";


	String[] tevUnits = new String[8];
	tevUnits[0] = "1e9 ";
	tevUnits[1] = "1e9 ";
	tevUnits[2] = "% ";
	tevUnits[3] = "% ";
	tevUnits[4] = " ";
	tevUnits[5] = "Hours ";
	tevUnits[6] = "Hours ";
	tevUnits[7] = "\u00ac\u03c0 mm mr ";

	String[] pbarTitles = new String[8];
	pbarTitles[0] = "Zero Stack Stacking Rate ";
	pbarTitles[1] = "Normalized Zero Stack Stacking Rate ";
	pbarTitles[2] = "Average Stacking Rate ";
	pbarTitles[3] = "Stacking Time Line Factor ";
	pbarTitles[4] = "Stack Size at Zero Stacking Rate ";
	pbarTitles[5] = "Protons on Target ";
	pbarTitles[6] = "Start Stack ";
	pbarTitles[7] = "End Stack ";

	String[] pbarUnits = new String[8];
	pbarUnits[0] = "1e10/hour ";
	pbarUnits[1] = "1e-2/hour ";
	pbarUnits[2] = "1e10/hour ";
	pbarUnits[3] = "% ";
	pbarUnits[4] = "1e10 ";
	pbarUnits[5] = "1e12 ";
	pbarUnits[6] = "1e10 ";
	pbarUnits[7] = "1e10 ";

	int wRow = 0;
	// iOff is the window length: 10 for the last-10 and best-10 values, 50 for the previous-FY
	// value. It is reset before each row because the previous-FY step leaves it at 50.
	int iOff = 10;

	/**
	 * Write out the average values into tevParamValues
	 */


	wRow = 0;
	// Offset from a tevParamValues row to its goal slot. Row 7 (emittance) reads slot 13.
	int storeRowOffset = 6;

	// Start with protons per bunch

	iOff = 10;
	
	int iloop = 0;
	double sPB = 0.0;
	double sPeakLum = 0.0;
	
	// Last store and best store
	try{
	    // Column 0 is row 0, the newest store; column 1 is the store at rankedStores[0]. Any
	    // exception here is caught and ignored, and both cells stay 0.0.
	    tevParamValues[wRow][0] = protonBunch[0];
	    tevParamValues[wRow][1] = protonBunch[rankedStores[0]];
	} catch (Exception ex) {
	}
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    // Picks the first row, counting up from index 0, whose start lies in [dateStart,
	    // dateStop). Setting j = iRow after it ends the search, so only that one window is used.
	    // If no row matches, the cell keeps 0.0. Reads reach index j + iOff, so the arrays must
	    // extend at least iOff entries past that row.
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop1:
		{
		    if( (!Double.isNaN(sumprotonBunch[j]) && 
			 !Double.isNaN(sumprotonBunch[j+iOff])) ) {
			// This is the window mean taken from the running sums. With iOff = 10, sum[j] = 100
			// and sum[j+10] = 250 give -(100 - 250)/10 = 15.0.
			tevParamValues[wRow][2] = -(sumprotonBunch[j]-sumprotonBunch[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are not NaN
			iloop = 0;
			sPB = 0.0;
			// Fallback that averages rows j..j+iOff-1 directly, counting only non-NaN values. If
			// every value is NaN, the result is -1.0, which prints as " - ".
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(protonBunch[k])) {
				sPB = sPB + protonBunch[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	// iOff is 10 here, so this averages the ten top-ranked stores, skipping NaN.
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(protonBunch[rankedStores[j]])) {
		sPeakLum = sPeakLum + protonBunch[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}


	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumprotonBunch[gotLast]) && 
			 !Double.isNaN(sumprotonBunch[gotFirst])) ) {
	    // The divisor is the window length: gotLast = 3 and gotFirst = 40 give 37 rows. If
	    // gotFirst equals gotLast, the result is 0.0/0, which is NaN.
	    tevParamValues[wRow][4] = -(sumprotonBunch[gotLast]-sumprotonBunch[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
   	    iloop = 0;
	    sPB = 0.0;
		// Fallback that averages rows gotLast..gotFirst-1 directly, skipping NaN.
		for(int k = gotLast; k<gotFirst; k++) {
		    if(!Double.isNaN(protonBunch[k])) {
			sPB = sPB + protonBunch[k];
			iloop++;
		    }
		}
		if(iloop>0) {
		    tevParamValues[wRow][4] = (sPB / iloop);
		} else {
		    tevParamValues[wRow][4] = -1.0;
		}
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    // Picks the first row, counting from index 0, that started before dateStart. The 50-row
	    // window runs from there toward higher indices, which the newest-first order makes older
	    // stores.
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		if( (!Double.isNaN(sumprotonBunch[j]) && 
			 !Double.isNaN(sumprotonBunch[j+iOff])) ) {
		     // The same window mean with iOff = 50: sum[j] = 0 and sum[j+50] = 400 give 8.0.
		     tevParamValues[wRow][5] = -(sumprotonBunch[j]-sumprotonBunch[j+iOff])/iOff;
		    j = iRow;
		} else {
		    iloop = 0;
		    sPB = 0.0;
		    for(int k=j;k<(j+iOff);k++) {
			if(!Double.isNaN(protonBunch[k])) {
			    sPB = sPB + protonBunch[k];
			    iloop++;
			}
		    }
		    if(iloop > 0) {
			tevParamValues[wRow][5] = (sPB / iloop);
		    } else {
			tevParamValues[wRow][5] = -1.0;
		    }
		    j = iRow;
		}
	    }
	}
	
	// Last number (Goal value)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	// pbars
	    
	wRow++;

	iOff = 10;
	// Unlike row 0, these reads are not inside a try, so an exception here leaves the method
	// instead of returning -1.
	tevParamValues[wRow][0] = pbarBunch[0];
	tevParamValues[wRow][1] = pbarBunch[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop2:
		{
		    if( (!Double.isNaN(sumpbarBunch[j]) && 
			 !Double.isNaN(sumpbarBunch[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumpbarBunch[j]-sumpbarBunch[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(pbarBunch[k])) {
				sPB = sPB + pbarBunch[k];
				iloop++;
			    }
			}

			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(pbarBunch[rankedStores[j]])) {
		sPeakLum = sPeakLum + pbarBunch[rankedStores[j]];
		iloop++;
	    }
	}

	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
  	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumpbarBunch[gotLast]) && 
			 !Double.isNaN(sumpbarBunch[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumpbarBunch[gotLast]-sumpbarBunch[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
   	    iloop = 0;
	    sPB = 0.0;
		for(int k = gotLast; k<gotFirst; k++) {
		    if(!Double.isNaN(pbarBunch[k])) {
			sPB = sPB + pbarBunch[k];
			iloop++;
		    }
		}
		if(iloop > 0) {
		    tevParamValues[wRow][4] = (sPB / iloop);
		} else {
 		    tevParamValues[wRow][4] = -1.0;
		}
	}

	
	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		Loop1:
		{
		    if( (!Double.isNaN(sumpbarBunch[j]) && 
			 !Double.isNaN(sumpbarBunch[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumpbarBunch[j]-sumpbarBunch[j+iOff])/iOff;
			j = iRow;
		    } else {
			iloop = 0;
			sPB = 0.0;
			for(int k=j;k<(j+iOff);k++) {
			    if(!Double.isNaN(pbarBunch[k])) {
				sPB = sPB + pbarBunch[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last number (Goal Value)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	// proton  efficiency

	wRow++;

	iOff = 10;

	// Same steps as row 0, for proton efficiency. Its goal comes from slot 8.
	tevParamValues[wRow][0] = protonEff[0];
	tevParamValues[wRow][1] = protonEff[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumProtonEff[j]) && 
			 !Double.isNaN(sumProtonEff[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumProtonEff[j]-sumProtonEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(protonEff[k])) {
				sPB = sPB + protonEff[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(protonEff[rankedStores[j]])) {
		sPeakLum = sPeakLum + protonEff[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumProtonEff[gotLast]) && 
			 !Double.isNaN(sumProtonEff[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumProtonEff[gotLast]-sumProtonEff[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
	    iloop = 0;
	    sPB = 0.0;
	    for(int k = gotLast; k<gotFirst; k++) {
		if(!Double.isNaN(protonEff[k])) {
		    sPB = sPB + protonEff[k];
		    iloop++;
		}
	    }
	    if( iloop > 0) {
		tevParamValues[wRow][4] = (sPB / iloop);
	    } else {
		tevParamValues[wRow][4] = -1.0;
	    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		Loop1:
		{
		    if( (!Double.isNaN(sumProtonEff[j]) && 
			 !Double.isNaN(sumProtonEff[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumProtonEff[j]-sumProtonEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are not NaN
			iloop = 0;
			sPB = 0.0;
			for(int k=j; k < j+iOff;k++) {
			    if(!Double.isNaN(protonEff[k])) {
				sPB = sPB + protonEff[k];
				iloop++;
			    }
			}
			if( iloop > 0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last Value (Goal Value)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	// pbar efficiency

	wRow++;
	iOff = 10;

	// Same steps for pbar efficiency, row 3. Its goal comes from slot 9.
	tevParamValues[wRow][0] = pbarEff[0];
	tevParamValues[wRow][1] = pbarEff[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumPbarEff[j]) && 
			 !Double.isNaN(sumPbarEff[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumPbarEff[j]-sumPbarEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(pbarEff[k])) {
				sPB = sPB + pbarEff[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(pbarEff[rankedStores[j]])) {
		sPeakLum = sPeakLum + pbarEff[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop > 0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumPbarEff[gotLast]) && 
			 !Double.isNaN(sumPbarEff[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumPbarEff[gotLast]-sumPbarEff[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
	    iloop = 0;
	    sPB = 0.0;
	    for(int k = gotLast; k<gotFirst; k++) {
	    if(!Double.isNaN(pbarEff[k])) {
		sPB = sPB + pbarEff[k];
		iloop++;
	    }
	    }
	    if(iloop > 0) {
		tevParamValues[wRow][4] = (sPB / iloop);
	    } else {
		tevParamValues[wRow][4] = -1.0;
	    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
	Loop1:
		{
		    if( (!Double.isNaN(sumPbarEff[j]) && 
			 !Double.isNaN(sumPbarEff[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumPbarEff[j]-sumPbarEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(pbarEff[k])) {
				sPB = sPB + pbarEff[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}


	// Last Value (Goal)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	
	// HourGlass Factor

	wRow++;
	iOff = 10;

	// Same steps for the hourglass factor, row 4. Its goal comes from slot 10, and the writers
	// print this row with two decimals.
	tevParamValues[wRow][0] = hourGlass[0];
	tevParamValues[wRow][1] = hourGlass[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumHourGlass[j]) && 
			 !Double.isNaN(sumHourGlass[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumHourGlass[j]-sumHourGlass[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(hourGlass[k])) {
				sPB = sPB + hourGlass[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(hourGlass[rankedStores[j]])) {
		sPeakLum = sPeakLum + hourGlass[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop > 0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumHourGlass[gotLast]) && 
			 !Double.isNaN(sumHourGlass[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumHourGlass[gotLast]-sumHourGlass[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
   iloop = 0;
   sPB = 0.0;
    for(int k = gotLast; k<gotFirst; k++) {
	if(!Double.isNaN(hourGlass[k])) {
	    sPB = sPB + hourGlass[k];
	    iloop++;
	}
    }
    if(iloop > 0) {
	tevParamValues[wRow][4] = (sPB / iloop);
    } else {
	tevParamValues[wRow][4] = -1.0;
    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
	Loop1:
		{
		    if( (!Double.isNaN(sumHourGlass[j]) && 
			 !Double.isNaN(sumHourGlass[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumHourGlass[j]-sumHourGlass[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN
			iloop = 0;
			sPB = 0.0;
			for(int k=j;k<j+iOff;k++) {
			    if(!Double.isNaN(hourGlass[k])) {
				sPB = sPB + hourGlass[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last Value (Goal)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	
	// Effective Emittance

	wRow = wRow + 3;
	// wRow moved from 4 to 7 just above, so emittance lands in row 7, matching tevTitles[7] and
	// goal slot 13. Rows 5 and 6 are not set in this method.
	iOff = 10;

	tevParamValues[wRow][0] = effEmittance[0];
	tevParamValues[wRow][1] = effEmittance[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumEffEmittance[j]) && 
			 !Double.isNaN(sumEffEmittance[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumEffEmittance[j]-sumEffEmittance[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(effEmittance[k])) {
				sPB = sPB + effEmittance[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(effEmittance[rankedStores[j]])) {
		sPeakLum = sPeakLum + effEmittance[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumEffEmittance[gotLast]) && 
			 !Double.isNaN(sumEffEmittance[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumEffEmittance[gotLast]-sumEffEmittance[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
	    iloop = 0;
	    sPB = 0.0;
	    for(int k = gotLast; k<gotFirst; k++) {
		if(!Double.isNaN(effEmittance[k])) {
		    sPB = sPB + effEmittance[k];
		    iloop++;
		}
	    }
	    if(iloop > 0) {
		tevParamValues[wRow][4] = (sPB / iloop);
	    } else {
		tevParamValues[wRow][4] = -1.0;
	    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		Loop1:
		{
		    if( (!Double.isNaN(sumEffEmittance[j]) && 
			 !Double.isNaN(sumEffEmittance[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumEffEmittance[j]-sumEffEmittance[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k=j; k<j+iOff; k++) {
			    if(!Double.isNaN(effEmittance[k])) {
				sPB = sPB + effEmittance[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last value (Goal)
	
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	/**
	 * Rank the stores by:
	 * integrated luminosity
	 * initial luminosity
	 * pbars per bunch
	 * 
	 */

	double[] sortArray = new double[nRows];
	// Both arrays start as row indices 0..iRow-1 and are passed to piksr2 with sortArray.
	// Afterwards their first 10 entries are read as the listed stores, so at least 10 rows are
	// needed.
	int[] rankedPbarStores = new int[nRows];
	int[] rankedIntLumStores = new int[nRows];
	
	// Nine columns per best-store table, matching headerBest.
	int nBestCol = 9;
	for(int j=0;j<iRow;j++) {
	    sortArray[j] = pbarBunch[j];
	    rankedPbarStores[j] = j;
	}

	piksr2(iRow,sortArray,rankedPbarStores);
	
	double[][] pbarStoresValues = new double[nBestCol][10];

	for(int ii=0;ii<10;ii++) {
	    pbarStoresValues[0][ii] = storeNumber[rankedPbarStores[ii]];
	    // A -1.0 here tells the writer to print this store's start date instead of a number. The
	    // check is on the value, so any other cell exactly equal to -1.0 would get a date too.
	    pbarStoresValues[1][ii] = -1.0; // Start date is written in its place
	    pbarStoresValues[2][ii] = avePeakLum[rankedPbarStores[ii]];
	    pbarStoresValues[3][ii] = storeAveLum[rankedPbarStores[ii]];
	    pbarStoresValues[4][ii] = pbarBunch[rankedPbarStores[ii]];
	    pbarStoresValues[5][ii] = protonBunch[rankedPbarStores[ii]];
	    pbarStoresValues[6][ii] = aveLumLifetime[rankedPbarStores[ii]];
	    pbarStoresValues[7][ii] = effEmittance[rankedPbarStores[ii]];
	    pbarStoresValues[8][ii] = storeHours[rankedPbarStores[ii]];  
	}

	// sortArray is refilled so that this ranking starts from the storeAveLum values.
	for(int j=0;j<iRow;j++) {
	    sortArray[j] = storeAveLum[j];
	    rankedIntLumStores[j] = j;
	}

	piksr2(iRow,sortArray,rankedIntLumStores);
	double[][] lumStoresValues = new double[nBestCol][10];

	for(int ii=0;ii<10;ii++) {
	    lumStoresValues[0][ii] = storeNumber[rankedIntLumStores[ii]];
	    lumStoresValues[1][ii] = -1.0; // Start date is written in its place
	    lumStoresValues[2][ii] = avePeakLum[rankedIntLumStores[ii]];
	    lumStoresValues[3][ii] = storeAveLum[rankedIntLumStores[ii]];
	    lumStoresValues[4][ii] = pbarBunch[rankedIntLumStores[ii]];
	    lumStoresValues[5][ii] = protonBunch[rankedIntLumStores[ii]];
	    lumStoresValues[6][ii] = aveLumLifetime[rankedIntLumStores[ii]];
	    lumStoresValues[7][ii] = effEmittance[rankedIntLumStores[ii]];
	    lumStoresValues[8][ii] = storeHours[rankedIntLumStores[ii]];    
	}

	// by peak instantaneous luminosity

	double[][] pLumStoresValues = new double[nBestCol][10];
	// Uses rankedStores as it stands; no sort is done for this table.
	for(int ii=0;ii<10;ii++) {
	    pLumStoresValues[0][ii] = storeNumber[rankedStores[ii]];
	    pLumStoresValues[1][ii] = -1.0; // Start date is written in its place
	    pLumStoresValues[2][ii] = avePeakLum[rankedStores[ii]];
	    pLumStoresValues[3][ii] = storeAveLum[rankedStores[ii]];
	    pLumStoresValues[4][ii] = pbarBunch[rankedStores[ii]];
	    pLumStoresValues[5][ii] = protonBunch[rankedStores[ii]];
	    pLumStoresValues[6][ii] = aveLumLifetime[rankedStores[ii]];
	    pLumStoresValues[7][ii] = effEmittance[rankedStores[ii]];
	    pLumStoresValues[8][ii] = storeHours[rankedStores[ii]];
	}
	
	// Write out the HTML information
	
	try {
	    // df gives one decimal and df2 gives two, used only for row 4. Neither requires an integer
	    // digit, so 0.82 prints as ".82" under df2, and 1234.56 prints as "1234.6" under df. df0
	    // prints the store number with no decimals.
	    DecimalFormat df = new DecimalFormat("####.0;-####.0");
	    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
	    DecimalFormat df0 = new DecimalFormat("#####;-#####");
	    // Start dates in the best-store tables use this pattern, independent of dFormat.
	    SimpleDateFormat yearFormat = new SimpleDateFormat("MM/dd/yyyy");

	    int nColumns = 10;
	    String[] headerTitle = new String[nColumns];
	    headerTitle[0] = new String(" Parameter");
	    headerTitle[1] = new String(" Last Store");
	    headerTitle[2] = new String(" Best Store");
	    headerTitle[3] = new String(" Last 10 Stores (Ave)");
	    headerTitle[4] = new String(" Best 10 Stores (Ave)");
	    headerTitle[5] = new String(" FY Average");
	    headerTitle[6] = new String(" Previous FY");
	    headerTitle[7] = new String(" FY End Goal (Design)");
	    headerTitle[8] = new String(" FY End Goal (Base)");
	    headerTitle[9] = new String(" &nbsp");


	    String[] headerBest = new String[nBestCol];
	    headerBest[0] = new String("Store #");
	    headerBest[1] = new String("Start Date");
	    headerBest[2] = new String("Initial L");
	    headerBest[3] = new String("Integrated L");
	    headerBest[4] = new String("Pbar/Bunch at low \u00ac\u00df");
	    headerBest[5] = new String("Proton/Bunch low \u00ac\u00df");
	    headerBest[6] = new String("Luminosity Lifetime");
	    headerBest[7] = new String("Effective Emittance");
	    headerBest[8] = new String("Store Duration");

	    String lineHeaderBegin[] = new String[nColumns];

	    lineHeaderBegin[0] = "<td height=22 class=xl24 width=240>";
	    lineHeaderBegin[1] = "<td class=xl24 width=100>";
	    lineHeaderBegin[2] = "<td class=xl24 width=100>";
	    lineHeaderBegin[3] = "<td class=xl24 width=100>";
	    lineHeaderBegin[4] = "<td class=xl24 width=100>";
	    lineHeaderBegin[5] = "<td class=xl24 width=100>";
	    lineHeaderBegin[6] = "<td class=xl24 width=100>";
	    lineHeaderBegin[7] = "<td class=xl24 width=100>";
	    lineHeaderBegin[8] = "<td class=xl24 width=100>";
	    lineHeaderBegin[9] = "<td class=xl24 width=100>";

	    String lineTableBegin[] = new String[nColumns];
	    lineTableBegin[0] = "<td height=22 class=xl24>";
	    lineTableBegin[1] = "<td class=xl24>";
	    lineTableBegin[2] = "<td class=xl24>";
	    lineTableBegin[3] = "<td class=xl24>";
	    lineTableBegin[4] = "<td class=xl24>";
	    lineTableBegin[5] = "<td class=xl24>";
	    lineTableBegin[6] = "<td class=xl24>";
	    lineTableBegin[7] = "<td class=xl24>";
	    lineTableBegin[8] = "<td class=xl24>";
	    lineTableBegin[9] = "<td class=xl24>";


	    String lineTableEnd = "</td> \n";
	    String lineTableRow = "<tr height=22> \n";
	    String linenotTR = "</tr> \n";
	    

	    // Write out the HTML file(s)

	    for(int il = 0; il < fileName.length; il++) {
		// Each base name gets an .html file and an .xls file. FileWriter replaces an existing file
		// and uses the platform default charset.
		File file = new File(fileName[il] + ".html");
		FileWriter fos = new FileWriter(file);
		File fileXLS = new File(fileName[il] + ".xls");
		// The .xls file is plain tab-separated text, one line per tevParamValues row.
		FileWriter fosXLS = new FileWriter(fileXLS);
		writetevHTMLHeader(fos);
		
		String titleIt = "<h1 align=center> <b> Tevatron Parameters </b> </h1>";
		fos.write(titleIt, 0, titleIt.length());
		
		String tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		int ii;
		for(ii=0;ii<nColumns;ii++) {
		    // Column 9 has a non-breaking space as its header; the units go in that column.
		    String lines = lineHeaderBegin[ii] + headerTitle[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		String lines;

		for(ii=0; ii < 8; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    
		    lines = lineTableBegin[0] + tevTitles[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		    
		    // j runs from 1 to 8 (nColumns - 2) and prints tevParamValues[ii][j-1]. Column 0 holds
		    // the title and column 9 the units.
		    for(int j=1;j<nColumns-1;j++) {
			lines = lineTableBegin[ii];
			// Exact comparison with the -1.0 sentinel. NaN never equals it, so NaN is passed to
			// the formatter.
			if( tevParamValues[ii][j-1] != -1.0) {
			    if(ii!=4) {
				lines = lines + df.format(tevParamValues[ii][j-1]);
			    } else {
				lines = lines + df2.format(tevParamValues[ii][j-1]);
			    }
			} else {
			    lines = lines + " - ";
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }

		    // units
		    lines = lineTableBegin[nColumns-1] + tevUnits[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());

		    fos.write(linenotTR, 0, linenotTR.length());
		}

		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		
		// Draw the 10 best stores as measured by instantaneous luminosity
		titleIt = "<h1 align=center> <b> 10 Best Stores:  Instantaneous Luminosity </b> </h1>";
	    	fos.write(titleIt, 0, titleIt.length());
		
		// begin table
		tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		for(ii=0;ii<nBestCol;ii++) {
		    lines = lineHeaderBegin[ii] + headerBest[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		for(ii=0; ii < 10; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    for(int j=0;j<nBestCol;j++) {
			lines = lineTableBegin[ii];
			// Only row 1 holds -1.0, so that cell shows the ranked store's start date. The store
			// number (j = 0) uses df0.
			if( pLumStoresValues[j][ii] != -1.0) {
			    if(j!=0) {
				lines = lines + df.format(pLumStoresValues[j][ii]);
			    } else {
				lines = lines + df0.format(pLumStoresValues[j][ii]);
			    }
			} else {
			    lines = lines + yearFormat.format(storeStart[rankedStores[ii]]);
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }
		    fos.write(linenotTR, 0, linenotTR.length());
		}

		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		
		// Draw the 10 best stores as measured by integrated luminosity
		titleIt = "<h1 align=center> <b> 10 Best Stores:  Integrated Luminosity </b> </h1>";
	    	fos.write(titleIt, 0, titleIt.length());
		
		// begin table
		tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		for(ii=0;ii<nBestCol;ii++) {
		    lines = lineHeaderBegin[ii] + headerBest[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		for(ii=0; ii < 10; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    for(int j=0;j<nBestCol;j++) {
			lines = lineTableBegin[ii];
			if( lumStoresValues[j][ii] != -1.0) {
			    if(j!=0) {
				lines = lines + df.format(lumStoresValues[j][ii]);
			    } else {
				lines = lines + df0.format(lumStoresValues[j][ii]);
			    }
			} else {
			    lines = lines + yearFormat.format(storeStart[rankedIntLumStores[ii]]);
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }
		    fos.write(linenotTR, 0, linenotTR.length());
		}

		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		// Draw out the 10 best for pbar/bunch values
		
		titleIt = "<h1 align=center> <b> 10 Best Stores:  Pbars/Bunch at Low \u00ac\u00df </b> </h1>";
	    	fos.write(titleIt, 0, titleIt.length());
		// begin table
		tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		for(ii=0;ii<nBestCol;ii++) {
		    lines = lineHeaderBegin[ii] + headerBest[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		for(ii=0; ii < 10; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    for(int j=0;j<nBestCol;j++) {
			lines = lineTableBegin[ii];
			if( pbarStoresValues[j][ii] != -1.0) {
			    if(j!=0) {
				lines = lines + df.format(pbarStoresValues[j][ii]);
			    } else {
				lines = lines + df0.format(pbarStoresValues[j][ii]);
			    }
			} else {
			    lines = lines + yearFormat.format(storeStart[rankedPbarStores[ii]]);
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }
		    fos.write(linenotTR, 0, linenotTR.length());
		}
		
		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		
		// Write out closing time
		Date now = new Date();
		// This is the local Date created just above, not the static field of the same name. Its
		// toString uses the default time zone.
		titleIt = "<h1>File last written at: " + now + "</h1>";
		fos.write(titleIt, 0, titleIt.length());

		String linesAtTheEnd = "</body> \n </html>";
		fos.write(linesAtTheEnd, 0, linesAtTheEnd.length());

		lines = "\t \t \t \t \t Tevatron Parameters \n";
 		fosXLS.write(lines, 0, lines.length());
		/**
		 * Write out the XLS file
		 */
		String xlsheader = "Parameter \t Last Store \t Best Store \t Last 10 Stores (Ave) \t Best 10 Stores (Ave) \t FY Average \t Previous FY \t FY End Goal (Design) \t FY End Goal (Base) \n ";
			    // Each row line below carries the title, eight values and the units. The units
			    // therefore land in a tenth column, which this header does not name.
			    fosXLS.write(xlsheader, 0, xlsheader.length());
		for(ii=0; ii < 8; ii++){
		    lines = tevTitles[ii] + " \t";
		    for(int j=0;j<8;j++) {
			if( tevParamValues[ii][j] != -1.0) {
			    if(ii!=4) {
				lines = lines + df.format(tevParamValues[ii][j]) + " \t";
			    } else {
				lines = lines + df2.format(tevParamValues[ii][j]) + " \t";
			    }
			} else {
			    lines = lines + " - \t";
			}
		    }
		    // units
		    lines = lines + tevUnits[ii] + "\n";
		    fosXLS.write(lines, 0, lines.length());
		}
		// Both writers are closed only after every write for this name has succeeded.
		fos.flush();
		fos.close();
		fosXLS.flush();
		fosXLS.close();
	    } // end of output file for loop

		
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Writing stops at the first name that fails. Files for earlier names are already
	    // complete.
	    error = -1;
	}
	// done

	return error;
    }


	/**
	 * Writes one HTML page per name, with ".html" appended, replacing any existing file. Returns
	 * 0, or -1 on a parse or write failure.
	 */
	public int createRecyclerSummaryTables( String[] fileName, String fyStart, String fyStop ) {
		// arrays for FY weeks
		double[] fyDesign = new double[22];
		double[] fyBase = new double[22];

		// loop vars
		int il;
		String linesAtTheEnd;

		// define date formatters
		Date dateStart = new Date();			// FY start
		Date dateStop = new Date();				// FY stop
		Date fy04Start = new Date();
		Date fy05Start = new Date();
		Date fy06Start = new Date();

		try {
			// Uses the shared static formatter. If either bound fails to parse, the method returns
			// -1 before any file is opened.
			dateStart = dFormat.parse(fyStart);
			dateStop = dFormat.parse(fyStop);
			fy04Start = dFormat.parse("10/01/2003");
			fy05Start = dFormat.parse("10/01/2004");
			fy06Start = dFormat.parse("10/01/2005");
		} catch ( Exception e ) { e.printStackTrace(); return -1; }


		try {
			// loop over all possible output files
			for (il = 0; il < fileName.length; il++) {

				// A failure on one file returns -1 at once; pages already written stay, and the
				// remaining names are skipped.
				File file = new File(fileName[il] + ".html");
				
				// open HTML file and write header
				FileWriter fos = new FileWriter(file);
				writerecHTMLHeader(fos);

				// put in white space 
				String lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());

				// Put timestamp as footnote
				Date now = new Date();
				String titleIt = "<h1>File last written at: " + now + "</h1>";
				fos.write(titleIt, 0, titleIt.length());

				// Do a final file write
				linesAtTheEnd = "</body> \n </html>";
				fos.write(linesAtTheEnd, 0, linesAtTheEnd.length());
				fos.flush();

				// close the file
				fos.close();
			}
		} catch ( Exception ex ) { ex.printStackTrace(); return -1; }

		return 0;
	}


	/**
	 * Plots the FY11 window (10/01/2010 to 10/01/2011). Returns 0 on success, or -1 if a fixed
	 * bound fails to parse or a file cannot be written.
	 */
	public int createFY11IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		// Two-digit years are resolved by SimpleDateFormat into a window around the time the
		// formatter is created, not around the fiscal year.
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2010");
			fyStop = dFormat.parse("10/01/2011");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY11, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 11 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		// Walks rows from iRow-1 down to 0, so each point's running total counts only rows with a
		// higher index. The curve rises with time only if higher indices hold earlier stores.
		for (j = iRow - 1; j > -1; j--) {
			// A store belongs to the year by its start time: the start bound is inclusive and the
			// stop bound is exclusive. It is then plotted at its end time.
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					// The series rejects a second point in the same second. The exception is only
					// printed, but the total has already grown, so later points and the title
					// still include that store.
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum11.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				// A date that fails to parse skips only this row; the loop continues.
				Date dDate = dFormat2.parse(this.designDate11[i]);
				Date now = new Date();
				// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so the product does not
				// overflow before widening. The cutoff moves with the clock because it is
				// recomputed for every row.
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum11[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum11[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		// Series order fixes the colours set below: index 0 ("Highest") is red and index 1
		// ("Lowest") is blue.
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		// The integer part has no forced digit, so 1234.5 prints as "1234.50" and 0.5 prints as
		// ".50".
		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		// The title shows the final running total, including any stores whose points were
		// rejected.
		String title = "FY11 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			// The same 600x400 chart is written to every name. The first failure returns -1; files
			// written before it stay, and later names are not written.
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}


	/**
	 * Same steps as the FY11 chart, over 10/01/2009 to 10/01/2010, using the FY10 arrays and
	 * colour.
	 */
	public int createFY10IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2009");
			fyStop = dFormat.parse("10/01/2010");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY10, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 10 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum10.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate10[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum10[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum10[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy10color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY10 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}


	/**
	 * Same steps as the FY11 chart, over 10/01/2008 to 10/01/2009, using the FY09 arrays and
	 * colour.
	 */
	public int createFY09IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2008");
			fyStop = dFormat.parse("10/01/2009");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY09, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 09 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum09.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate09[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum09[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum09[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy09color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY09 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}


	/**
	 * Same steps as the FY11 chart, over 10/01/2007 to 10/01/2008, using the FY08 arrays and
	 * colour.
	 */
	public int createFY08IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2007");
			fyStop = dFormat.parse("10/01/2008");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY08, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 08 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum08.length;
		TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate08[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum08[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum08[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy08color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY08 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}


	/**
	 * Same steps as the FY11 chart, over 10/01/2006 to 10/01/2007, using the FY07 arrays and
	 * colour. The legend labels are "Design" and "Base" instead of "Highest" and "Lowest".
	 */
	public int createFY07IntegratedLuminosityChart(String[] fileName) {

		// setup for loop and cumulative sum
		int j, i;
		double cdfIntLum;

		// define formatters and columns dates
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		SimpleDateFormat dFormat2 = new SimpleDateFormat(
		"MM/dd/yy");

		Date fyStop;
		Date fyStart;

		try {
			fyStart = dFormat.parse("10/01/2006");
			fyStop = dFormat.parse("10/01/2007");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// lumi for FY07, actual
		TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 07 Integrated Luminosity", Second.class); 
		cdfIntLum = 0.0;
		for (j = iRow - 1; j > -1; j--) {
			if (storeStart[j].compareTo(fyStart) >= 0
					&& storeStart[j].compareTo(fyStop) < 0) {

				// cumulate the store's luminosity
				cdfIntLum += storeAveLum[j] / 1000.0;
				try {
					seriesFYLum.add(new Second(storeEnd[j]), cdfIntLum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// design lumi, only up to one week from now
		int nDesign = this.baseIntWeekLum07.length;
		// Only the legend text differs here; red and blue still map to series 0 and 1.
		TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class); 
		TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class); 
		for (i = 0; i < nDesign; i++) {
			try {
				Date dDate = dFormat2.parse(this.designDate07[i]);
				Date now = new Date();
				Date oneWeekaway = new Date(now.getTime()+7*24*60*60*1000);
				if (dDate.compareTo(oneWeekaway) < 0){ 
					seriesDesignLum.add(new Second(dDate), this.desIntWeekLum07[i]); 
					seriesBaseLum.add(new Second(dDate), this.baseIntWeekLum07[i]); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
		TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
		desFYLum.addSeries(seriesBaseLum);
		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

		// chart
		XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator())); 
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()); 
		intLumPlot.getRenderer().setSeriesPaint(0, fy07color);
		rend2.setSeriesPaint(0, Color.red); 
		rend2.setSeriesPaint(1, Color.blue);

		// design lumi
		intLumPlot.setDataset(1,desFYLum); 
		intLumPlot.setRenderer(1,rend2); 

		DecimalFormat df2 = new DecimalFormat("####.00;-####.00"); 

		String title = "FY07 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)"; 
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot, true);

		// write out chart
		try {
			for ( i = 0; i < fileName.length; i++) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}


    /**
     * Charts the running integrated total for rows starting from Oct 1 2005 up to, but not
     * including, Oct 1 2006. Design and base reference lines are drawn up to one week ahead, and
     * the year's total goes in the title.
     */
    public int createFY06IntegratedLuminosityChart(String []fileName) {


        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            // These fixed strings always parse. The -1 return only covers the checked
            // ParseException.
            fyStart = dFormat.parse("10/01/2005");
            fyStop  = dFormat.parse("10/01/2006");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }


        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 06 Integrated Luminosity", Second.class );

        double cdfIntLum = 0.0;

        // storeStart, storeEnd and storeAveLum must each hold iRow entries, and storeStart entries
        // must be non-null. Either failure throws outside any catch and ends the call.
        for( int j=iRow-1; j>-1; j-- ) {
           // A row is assigned to the fiscal year by its start time, with the start date included
           // and the stop date excluded. It is plotted at its end time, so a row that starts
           // before the stop date counts even if it ends after it.
           if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
               // The running total grows in order of descending row index, so each point is that
               // row plus every higher-index row in the year. Rows of 1500 and 2500, taken in that
               // order, plot 1.5 then 4.0.
               cdfIntLum += storeAveLum[j]/1000;
               try {
                   // TimeSeries.add throws when a point already exists at the same second. The
                   // catch skips only that point; cdfIntLum has already counted it, so the title
                   // total includes it.
                   seriesFYLum.add( new Second( storeEnd[j] ),  cdfIntLum  );
               } catch(Exception e) {
                   e.printStackTrace();
               }
            }
        }

        // The base array's length sets how many reference rows are read. It must be set before
        // this call, because a null here is not caught. The date and design arrays need at least
        // this many entries, or the extra rows are skipped.
        int nDesign = baseIntWeekLum06.length;

        TimeSeries seriesDesignLum = new TimeSeries("Design",  Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);

        for( int i=0; i<nDesign; i++ ) {

            try{
                // Two-digit years are placed by SimpleDateFormat's default century window. A
                // failed parse, or an index past the end of any design array, throws inside the
                // try, so only that date is printed and skipped.
                Date dDate = dFormat2.parse( designDate06[i] );

                Date now = new Date();
                // 1000*60*60*24*7 is 604,800,000 ms, one week, which still fits in an int.
                // Reference points dated a week or more from now are left off.
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desIntWeekLum06[i] );
                    seriesBaseLum.add(new Second(dDate), baseIntWeekLum06[i]);
                }
            }catch( Exception e) {
                e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
        desFYLum.addSeries(seriesBaseLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Integrated Luminosity (1/pb)");


        // Dataset 0 holds the measured series drawn as markers. Dataset 1, attached below, holds
        // design and base drawn as lines.
        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES,
                                                                                new StandardXYToolTipGenerator());

        intLumPlot.getRenderer().setSeriesPaint( 0, Color.magenta );

         rend2.setSeriesPaint( 0, Color.red );
         // These indexes follow the order the series went into desFYLum: 0 is design and 1 is
         // base.
         rend2.setSeriesPaint( 1, Color.blue );

        intLumPlot.setDataset( 1, desFYLum );
        intLumPlot.setRenderer( 1, rend2);


        // Digits before the point are optional, so 1234.567 prints as "1234.57" and 0.5 prints as
        // ".50".
        DecimalFormat df2 = new DecimalFormat( "####.00;-####.00" );

        String title = "FY06 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)";

        JFreeChart chart = new JFreeChart( title, JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try{

            // Every name gets the same 600 by 400 PNG. The first failure returns -1 and leaves
            // later names unwritten, while files already written stay in place.
            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
                ex.printStackTrace();
                return -1;
        }

        // 0 means every file in fileName was written. An empty array also returns 0 and writes
        // nothing.
        return 0;

    }


    /**
     * Same layout as the FY06 chart over Oct 1 2004 to Oct 1 2005, but with a fixed title and no
     * total.
     */
    public int createFY05IntegratedLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2004");
            fyStop  = dFormat.parse("10/01/2005");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 05 Integrated Luminosity", Second.class );

        double cdfIntLum = 0.0;

        for( int j=iRow-1; j>-1; j-- ) {
           if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
               // As in the FY06 chart, the sum runs from the highest row index down. A point
               // skipped for a duplicate second is still counted in later points.
               cdfIntLum += storeAveLum[j]/1000;
               try {
                   seriesFYLum.add( new Second( storeEnd[j] ),  cdfIntLum  );
               } catch(Exception e) {
                   e.printStackTrace();
               }
            }
        }

        int nDesign = baseIntWeekLum.length;

        TimeSeries seriesDesignLum = new TimeSeries("Design",  Second.class);
        TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class  );
        TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
        TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

        for( int i=0; i<nDesign; i++ ) {

            try{
                Date dDate = dFormat2.parse( designDate[i] );

                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desIntWeekLum[i] );
                    seriesDesignInvestLum.add( new Second(dDate), desInvestIntWeekLum[i] );
                    seriesBaseLum.add(new Second(dDate), baseIntWeekLum[i]);
                    seriesBaseInvestLum.add(new Second(dDate), baseInvestIntWeekLum[i]);

                }
            }catch( Exception e) {
                e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
        desFYLum.addSeries(seriesBaseLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Integrated Luminosity (1/pb)");


        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES,
                                                                                new StandardXYToolTipGenerator());

         intLumPlot.getRenderer().setSeriesPaint( 0, Color.darkGray );
         rend2.setSeriesPaint( 0, Color.red );
         rend2.setSeriesPaint( 1, Color.blue );

        intLumPlot.setDataset( 1, desFYLum );
        intLumPlot.setRenderer( 1, rend2);

        JFreeChart chart = new JFreeChart("FY05 Integrated Luminosity (1/pb)", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);
        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }


    /**
     * Plots each row's avePeakLum at its end time for rows starting in the fiscal year from Oct 1
     * 2010. Each point stands alone with no running sum, so the row order does not change any
     * value.
     */
    public int createFY11PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2010");
            fyStop  = dFormat.parse("10/01/2011");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 11 Peak Luminosity", Second.class );

        // avePeakLum must hold at least iRow entries, just like the other store arrays.
        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    // A row whose end time falls in the same second as an earlier point is printed
                    // and skipped.
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum11.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate11[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum11[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum11[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        // The marker color of the measured series is the only visual difference between the
        // fiscal-year peak charts.
        intLumPlot.getRenderer().setSeriesPaint( 0, fy11color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        // The legend flag is true, so each series name appears under the plot.
        JFreeChart chart = new JFreeChart("FY11 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }


   /**
    * Plots each row's avePeakLum at its end time for rows starting from Oct 1 2009 up to, but not
    * including, Oct 1 2010.
    */
   public int createFY10PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2009");
            fyStop  = dFormat.parse("10/01/2010");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 10 Peak Luminosity", Second.class );

        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum10.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate10[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum09[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum09[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        intLumPlot.getRenderer().setSeriesPaint( 0, fy10color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        JFreeChart chart = new JFreeChart("FY10 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }


    /**
     * Plots each row's avePeakLum at its end time for rows starting from Oct 1 2008 up to, but not
     * including, Oct 1 2009.
     */
    public int createFY09PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2008");
            fyStop  = dFormat.parse("10/01/2009");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 09 Peak Luminosity", Second.class );

        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum09.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate08[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum09[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum09[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        intLumPlot.getRenderer().setSeriesPaint( 0, fy09color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        JFreeChart chart = new JFreeChart("FY09 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }


    /**
     * Plots each row's avePeakLum at its end time for rows starting from Oct 1 2007 up to, but not
     * including, Oct 1 2008.
     */
    public int createFY08PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2007");
            fyStop  = dFormat.parse("10/01/2008");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 08 Peak Luminosity", Second.class );

        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum08.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate08[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum08[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum08[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        intLumPlot.getRenderer().setSeriesPaint( 0, fy08color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        JFreeChart chart = new JFreeChart("FY08 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }

		    
    /**
     * This method creates the FY07 Peak Luminosity plot and writes it as a 600x400 PNG to each
     * of the given files.
     * @param fileName - the PNG files to write
     * @return int - returns zero on successful execution
     */  
    public int createFY07PeakLuminosityChart(String[] fileName) {

        // Date formats for the fiscal year bounds and the design dates
        SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
        // The two-digit "yy" year is placed within 80 years before and 20 after the time this
        // format is created.
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
        //Define the fiscal year boundaries.
        Date fyStart, fyStop;
        try {
            // Parsed in the default time zone, so both bounds are local midnight.
            fyStart = dFormat.parse("10/01/2006");
            fyStop  = dFormat.parse("10/01/2007");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 07 Peak Luminosity", Second.class);
        // Uses the static iRow, so storeStart, storeEnd and avePeakLum must each hold at least
        // iRow filled entries.
        for (int j= 0; j < iRow; j++) {
            // The fiscal year is half-open, start included and stop excluded. Rows are chosen by
            // store start but plotted at store end.
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
               try {
                    // Second truncates to whole seconds. A store ending in a second already in the
                    // series makes add throw, and that store is left out of the chart.
                    seriesFYLum.add(new Second(storeEnd[j]), avePeakLum[j]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
	    }

        // designDate07 and desPeakLum07 must be at least as long as basePeakLum07. A date that
        // fails to parse drops that index from both curves.
        int nDesign = basePeakLum07.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);

        // Only design points up to one week ahead are shown
        for ( int i = 0; i < nDesign; i++ ) {
            try {
                Date dDate = dFormat2.parse(designDate07[i]);
                Date now = new Date();
                // 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int, so the product
                // does not overflow before it widens to long. The cutoff follows the clock, so
                // each run shows a week more of the design curve.
                Date oneWeekaway = new Date(now.getTime() + (7 * 24 * 60 * 60 * 1000));
                // A design date exactly one week away is excluded.
                if (dDate.compareTo(oneWeekaway) < 0 ) {
                    seriesDesignLum.add(new Second(dDate), desPeakLum07[i]);
                    seriesBaseLum.add(new Second(dDate), basePeakLum07[i]);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
	    }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
        TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesBaseLum);

	    ValueAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");  

        // The renderer is left null here and set just below, so the measured points draw as shapes
        // only.
        XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer( 
                    StandardXYItemRenderer.SHAPES, 
                    new StandardXYToolTipGenerator() ) );

        XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
                new StandardXYToolTipGenerator() );

        // getRenderer() returns the dataset 0 renderer, so this must follow the setRenderer call
        // above.
        intLumPlot.getRenderer().setSeriesPaint(0, fy07color);
        rend2.setSeriesPaint(0, Color.red);
        // Series indexes follow the order of addition to desFYLum: Design is 0 and red, Base is 1
        // and blue.
        rend2.setSeriesPaint(1, Color.blue);
        	    
        // The design curves go in as dataset 1 with their own line renderer, sharing both axes
        // with the measured points.
        intLumPlot.setDataset(1, desFYLum);
        intLumPlot.setRenderer(1, rend2);
        	   
        JFreeChart chart = new JFreeChart( "FY07 Peak Luminosity",
                JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true );

        try {
        	for (int i= 0; i < fileName.length; i++) {
        		File file = new File(fileName[i]);
        		// A failure on any file returns -1 and skips the remaining files. Files already
        		// written stay on disk.
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        		fos.close();
        	}
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
        
    }


	// FY06 Peak Luminosity Plot
	public int createFY06PeakLuminosityChart(String[] fileName) {

	    // Date formats for the fiscal year bounds and the design dates
        SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
	    //Define the fiscal year boundaries.
	    Date fyStart, fyStop;
	    try {
	        fyStart = dFormat.parse("10/01/2005");
	        fyStop  = dFormat.parse("10/01/2006");
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	    TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 06 Peak Luminosity", Second.class);
	    for (int j= 0; j < iRow; j++) {
	        if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
	           try {
	                seriesFYLum.add(new Second(storeEnd[j]), avePeakLum[j]);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    // designDate06 and desPeakLum06 must be at least as long as basePeakLum06.
	    int nDesign = basePeakLum06.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);

	    for ( int i = 0; i < nDesign; i++ ) {
	        try {
	            Date dDate = dFormat2.parse(designDate06[i]);
	            // This local now hides the static field, which is never read or set here.
	            Date now = new Date();
	            Date oneWeekaway = new Date(now.getTime() + (7 * 24 * 60 * 60 * 1000));
	            if (dDate.compareTo(oneWeekaway) < 0 ) {
	                seriesDesignLum.add(new Second(dDate), desPeakLum06[i]);
	                seriesBaseLum.add(new Second(dDate), basePeakLum06[i]);
	            }
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	    }

	    TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
	    TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesBaseLum);

	    ValueAxis timeAxis = new DateAxis(" ");
	    NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");  

	    XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis, null );
	    intLumPlot.setRenderer( new StandardXYItemRenderer( 
	                StandardXYItemRenderer.SHAPES, 
	                new StandardXYToolTipGenerator() ) );

	    XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
	            new StandardXYToolTipGenerator() );

	    intLumPlot.getRenderer().setSeriesPaint(0, Color.magenta);
	    rend2.setSeriesPaint(0, Color.red);
	    rend2.setSeriesPaint(1, Color.blue);

	    intLumPlot.setDataset(1, desFYLum);
	    intLumPlot.setRenderer(1, rend2);

	    JFreeChart chart = new JFreeChart( "FY06 Peak Luminosity",
	            JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true );

	    try {
	        for (int i= 0; i < fileName.length; i++) {
	            File file = new File(fileName[i]);
	            FileOutputStream fos = new FileOutputStream(file);
	            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
	            fos.close();
	        }
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	        return -1;
	    }

	    return 0;
	    
	}


	// FY05 Peak Luminosity Plot
	public int createFY05PeakLuminosityChart(String[] fileName) {

	    // Date formats for the fiscal year bounds and the design dates
        SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
	    //Define the fiscal year boundaries.
	    Date fyStart, fyStop;
	    try {
	        fyStart = dFormat.parse("10/01/2004");
	        fyStop  = dFormat.parse("10/01/2005");
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	    TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 05 Peak Luminosity", Second.class);
	    for (int j= 0; j < iRow; j++) {
	        if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
	           try {
	                seriesFYLum.add(new Second(storeEnd[j]), avePeakLum[j]);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    // desPeakLum, desInvestPeakLum, baseInvestPeakLum and designDate must be at least as long
	    // as basePeakLum.
	    int nDesign = basePeakLum.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
	    TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

	    for ( int i = 0; i < nDesign; i++ ) {
	        try {
	            Date dDate = dFormat2.parse(designDate[i]);
	            Date now = new Date();
	            Date oneWeekaway = new Date(now.getTime() + (7 * 24 * 60 * 60 * 1000));
	            if (dDate.compareTo(oneWeekaway) < 0 ) {
	                // The investment series are filled but never added to a collection.
	                seriesDesignLum.add(new Second(dDate), desPeakLum[i]);
	                seriesDesignInvestLum.add(new Second(dDate), desInvestPeakLum[i]);
	                seriesBaseLum.add(new Second(dDate), basePeakLum[i]);
	                seriesBaseInvestLum.add(new Second(dDate), baseInvestPeakLum[i]);
	            }
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	    }

	    // Only the design and base curves are plotted
	    TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
	    TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesBaseLum);

	    ValueAxis timeAxis = new DateAxis(" ");
	    NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");  

	    XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis, null );
	    intLumPlot.setRenderer( new StandardXYItemRenderer( 
	                StandardXYItemRenderer.SHAPES, 
	                new StandardXYToolTipGenerator() ) );

	    XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
	            new StandardXYToolTipGenerator() );

	    intLumPlot.getRenderer().setSeriesPaint(0, Color.darkGray);
	    rend2.setSeriesPaint(0, Color.red);
	    rend2.setSeriesPaint(1, Color.blue);

	    intLumPlot.setDataset(1, desFYLum);
	    intLumPlot.setRenderer(1, rend2);

	    JFreeChart chart = new JFreeChart( "FY05 Peak Luminosity",
	            JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true );

	    try {
	        for (int i= 0; i < fileName.length; i++) {
	            File file = new File(fileName[i]);
	            FileOutputStream fos = new FileOutputStream(file);
	            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
	            fos.close();
	        }
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	        return -1;
	    }

	    return 0;
	}


	/**
     * This method creates the FY04 Integrated Luminosity plot from the CDF per-store integrated
     * luminosity, summed over the fiscal year, and writes it as a 600x400 PNG to each of the given files.
     * @param fileName - the PNG files to write
     * @return int - returns zero on successful execution
     */
	public int createFY04IntegratedLuminosityChart(String[] fileName) {
		// Column 1 holds the store start date as MM/dd/yyyy.
		int colDateStart = 1, colCDFIntLum;
		// Table 0 looks the column up by name; any other table uses the fixed index 18.
		if (whichTable == 0) {
			colCDFIntLum = superTuple.findColumn("CDF_integrated_lum_for_this_store_nb-1");
		}
		else {
			colCDFIntLum = 18;
		}
	    SimpleDateFormat dFormat  = new SimpleDateFormat("MM/dd/yyyy");
	    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
	    //Define the fiscal year boundaries.
	    Date fy04Start, fy04Stop;
	    try {
	        fy04Start = dFormat.parse("10/01/2003");
	        fy04Stop  = dFormat.parse("10/01/2004");
	    }
	    catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

	    TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 04 Integrated Luminosity", Second.class);

	    superTuple.start();
	    double  cdfIntLum = 0.0;
	    // Sized by nRows, not by the static iRow the peak charts use.
	    Date[] storeDate = new Date[nRows];
	    double[] storeAveLum = new double[nRows];

	    // This local count and the local storeAveLum hide the static iRow and the storeAveLum
	    // field, so this method neither reads nor changes the rows the peak charts use.
	    int iRow = 0;
	    // nRows must equal the tuple's row count. Extra rows overflow the arrays, and missing rows
	    // leave null dates that the summing loop below dereferences.
	    while (superTuple.next()) {
	        // A row whose date fails to parse keeps the current time instead of null, so the
	        // comparisons below still work.
	        storeDate[iRow]   = new Date();
	        try {
	        	storeDate[iRow] = dFormat.parse(superTuple.getString(colDateStart));
	        }
	        catch (Exception e) {
                e.printStackTrace();
            }
	        // The column is in inverse nanobarns and the axis is in inverse picobarns, so 2500
	        // nb^-1 plots as 2.5 pb^-1.
	        storeAveLum[iRow] = (superTuple.getDouble(colCDFIntLum)) / 1000.0;
	        iRow++;
	    }

	    // Rows are walked from the last to the first while summing up
	    for (int j= nRows - 1; j > -1; j--) {
	        if (storeDate[j].compareTo(fy04Start) >= 0 && storeDate[j].compareTo(fy04Stop) < 0) {
	            cdfIntLum += storeAveLum[j];
	            try {
	                seriesFYLum.add(new Second(storeDate[j]), cdfIntLum);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    String[] designDate = {"\t\t11/23/03" ,"\t\t\t11/30/03", "\t\t\t12/07/03", "\t\t\t12/14/03", "\t\t\t12/21/03",
	            "\t\t\t12/28/03", "\t\t\t01/04/04", "\t\t\t01/11/04", "\t\t\t01/18/04",
	            "\t\t\t01/25/04", "\t\t\t02/01/04", "\t\t\t02/08/04", "\t\t\t02/15/04",
	            "\t\t\t02/22/04", "\t\t\t02/29/04", "\t\t\t03/07/04", "\t\t\t03/14/04",
	            "\t\t\t03/21/04", "\t\t\t03/28/04", "\t\t\t04/04/04", "\t\t\t04/11/04",
	            "\t\t\t04/18/04", "\t\t\t04/25/04", "\t\t\t05/02/04", "\t\t\t05/09/04",
	            "\t\t\t05/16/04", "\t\t\t05/23/04", "\t\t\t05/30/04", "\t\t\t06/06/04",
	            "\t\t\t06/13/04", "\t\t\t06/20/04", "\t\t\t06/27/04", "\t\t\t07/04/04",
	            "\t\t\t07/11/04", "\t\t\t07/18/04", "\t\t\t07/25/04", "\t\t\t08/01/04",
	            "\t\t\t08/08/04", "\t\t\t08/15/04", "\t\t\t08/22/04"};

	    // desLum, desInvestLum, baseLum and baseInvestLum are read by the same index as designDate
	    // and must stay the same length as it.
	    double[] desLum = {  0.0,     2.9,      6.7,     11.2,     16.4,     22.1,   28.2,       34.9,   41.8,      49.2,   56.8,     64.7,   72.9,       81.3,   90.0,     98.9,  108.1,    117.4,  127.0,    136.8, 146.7,    156.9, 167.3,     177.9, 188.6,    199.6, 210.7,    222.1, 233.7,      245.4,  257.3,   269.5, 281.8,   294.3, 307.0,   319.9,      333.0,   346.3,  359.8,                         373.4};

	    double[] desInvestLum = {  0.0,     2.3,     5.3,      9.0,     13.1,     17.7,   22.7,       28.0,    33.7,      39.6,   45.8,     52.3,   58.9,       65.8,   72.8,     80.1,   87.6,     95.2,  103.0,    111.0, 119.2,    127.5, 136.0,     144.7, 153.5,    162.5, 171.7,    181.0, 190.5,      200.2,  210.0,   220,   230.2,   240.5, 251.0,   261.7,      272.5,   283.5,  294.6,                         305.9};

	    double[] baseLum = { 0.0,     2.8,      6.5,     10.8,     15.6,     20.8,   26.4,       32.3,    38.4,      44.8,   51.3,     58.0,   64.9,       71.9,   79.0,     86.2,   93.5,    100.9,  108.4,    116.0, 123.7,    131.4, 139.3,     147.2, 155.2,    163.3, 171.5,    179.7, 188.1,      196.5,  205.0,   213.5, 222.2,   230.9, 239.7,   248.6,      257.6,    266.6,  275.7,                         284.9};

	    double[] baseInvestLum = {  0.0,     2.3,      5.2,    8.6,     12.5,     16.7,   21.1,       25.9,    30.8,      35.9,   41.2,     46.5,   52.0,       57.7,   63.4,     69.2,   75.1,     81.0,  87.1,     93.2, 99.4,    105.6, 112.0,     118.4, 124.8,    131.4, 138.0,    144.6, 151.4,      158.2,   165.0,   172.0, 179.0,   186.0, 193.1,   200.3,      207.6,   214.9, 222.3,                          229.7};


	    // All four curves take their lengths from baseLum, so a shorter design array throws inside
	    // the try and stops being plotted past that point.
	    int nDesign = baseLum.length;
	    TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
	    TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class);
	    TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
	    TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

	    for ( int i = 0; i < nDesign; i++ ) {
	        try {
	            Date dDate = dFormat2.parse(designDate[i]);
	            // Design points are cut at the date of the tuple's last row, not at the current
	            // time as in the peak charts.
	            if (dDate.compareTo(storeDate[nRows - 1]) < 0 ) {
	                seriesDesignLum.add(new Second(dDate), desLum[i]);
	                seriesDesignInvestLum.add(new Second(dDate), desInvestLum[i]);
	                seriesBaseLum.add(new Second(dDate), baseLum[i]);
	                seriesBaseInvestLum.add(new Second(dDate), baseInvestLum[i]);
	            }
	        } catch ( Exception e ) {
	            e.printStackTrace();
	        }
	    }

	    TimeSeriesCollection dataFYLum = new TimeSeriesCollection( seriesFYLum );
	    TimeSeriesCollection desFYLum = new TimeSeriesCollection( seriesDesignLum );
	    desFYLum.addSeries(seriesDesignInvestLum);
	    desFYLum.addSeries(seriesBaseLum);
	    desFYLum.addSeries(seriesBaseInvestLum);

	    ValueAxis timeAxis = new DateAxis(" ");
	    NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)"); 

	    XYPlot intLumPlot = new XYPlot( dataFYLum, timeAxis, valueAxis,  null );
	    intLumPlot.setRenderer( new StandardXYItemRenderer( 
	                StandardXYItemRenderer.SHAPES, 
	                new StandardXYToolTipGenerator() ) );

	    XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
	            new StandardXYToolTipGenerator() );

	    intLumPlot.setDataset(1, desFYLum);
	    intLumPlot.setRenderer(1, rend2);

	    JFreeChart chart = new JFreeChart( "FY04 Integrated Luminosity (1/pb)",
	            JFreeChart.DEFAULT_TITLE_FONT, intLumPlot,  true );

	    try {
	        for (int i= 0; i < fileName.length; i++) {
	            File file = new File(fileName[i]);
	            FileOutputStream fos = new FileOutputStream(file);
	            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
	            fos.close();
	        }
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	        return -1;
	    }

	    return 0;
	}

     //base projection luminosity

  // This method produces a single chart of FY04 peak luminosity store-by-store,
  // together with the design and base projection curves.
  public int createFY04PeakLuminosityChart(String[] fileName) {
    int colDateStart = 1;
    int colAveInitLum;
    // column of data depends on whichTable
    if (whichTable == 0)  {
      colAveInitLum = superTuple.findColumn("average_initial_luminosity");
    }else{
      // Fixed column index for the other table layouts, so those tuples must keep this column
      // order.
      colAveInitLum = 12;
    }
    SimpleDateFormat dFormat = new SimpleDateFormat ("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat ("MM/dd/yy");

    Date fy04Start,fy04Stop;
    try{
      fy04Start = dFormat.parse("10/01/2003");
      fy04Stop = dFormat.parse("10/01/2004");
    }catch(Exception e){
      // Returns -1 on any failure and 0 once every file is written.
      e.printStackTrace();
      return -1;
    }

      TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 04 Peak Luminosity", Second.class);
      superTuple.start();
      double cdfIntLum = 0.0;

      //load the arrays for later use
      Date[] storeDate = new Date[nRows];
      // This local array shadows the field of the same name, so the field is left unchanged by
      // this method, while createFYIntegratedLuminosityChart reads the field.
      double[] storeAveLum = new double[nRows];
      int iRow=0;
      while(superTuple.next())  {
        // A row whose date fails to parse keeps the current time. That falls after fy04Stop, so
        // the row is filtered out.
        storeDate[iRow] = new Date();
        try {
          storeDate[iRow] = dFormat.parse(superTuple.getString(colDateStart));
        }catch (Exception e) {
          e.printStackTrace();
        }
        storeAveLum[iRow] = superTuple.getDouble(colAveInitLum);
        iRow++;
      }

      // Rows are walked from last to first. Duplicate stores in the same second make
      // TimeSeries.add throw, which is caught, so only the first one added is kept.
      for(int j=nRows-1; j>-1; j--)  {
        if(storeDate[j].compareTo(fy04Start) >= 0 &&
            storeDate[j].compareTo(fy04Stop) < 0 &&
            !Double.isNaN(storeAveLum[j]) )  {
          try {
            seriesFYLum.add(new Second(storeDate[j]),storeAveLum[j]);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // Leading tabs are skipped by the date parser. With the "yy" pattern, "03" resolves to 2003
      // because of the two-digit-year window.
      String[] designDate = {"\t\t11/23/03","\t\t\t11/30/03","\t\t\t12/07/03","\t\t\t12/14/03",
          "\t\t\t12/21/03","\t\t\t12/28/03","\t\t\t01/04/04","\t\t\t01/11/04",
          "\t\t\t01/18/04","\t\t\t01/25/04","\t\t\t02/01/04","\t\t\t02/08/04",
          "\t\t\t02/15/04","\t\t\t02/22/04","\t\t\t02/29/04","\t\t\t03/07/04",
          "\t\t\t03/14/04","\t\t\t03/21/04","\t\t\t03/28/04","\t\t\t04/04/04",
          "\t\t\t04/11/04","\t\t\t04/18/04","\t\t\t04/25/04","\t\t\t05/02/04",
          "\t\t\t05/09/04","\t\t\t05/16/04","\t\t\t05/23/04","\t\t\t05/30/04",
          "\t\t\t06/06/04","\t\t\t06/13/04","\t\t\t06/20/04","\t\t\t06/27/04",
          "\t\t\t07/04/04","\t\t\t07/11/04","\t\t\t07/18/04","\t\t\t07/25/04",
          "\t\t\t08/01/04","\t\t\t08/08/04","\t\t\t08/15/04","\t\t\t08/22/04"};
      double[] desLum = {17.3,17.3,22.4,26.7,30.3,33.4,36.1,38.4,
          40.5,42.3,44.0,45.5,46.9,48.3,49.5,50.7,
          51.9,53.0,54.0,55.1,56.1,57.2,58.2,59.2,
          60.2,61.2,62.2,63.2,64.2,65.1,66.1,67.1,
          68.1,69.0,70.0,71.0,72.0,72.9,73.9,74.9};
      double[] desInvestLum = {13.8,13.8,17.9,21.4,24.4,26.9,29.1,31.0,
          32.7,34.3,35.7,36.9,38.1,39.2,40.3,41.3,
          42.3,43.2,44.1,45.0,45.9,46.8,47.7,48.5,
          49.4,50.2,51.1,51.9,52.8,53.6,54.4,55.3,
          56.1,56.9,57.8,58.6,59.4,60.3,61.1,61.9};
      double[] baseLum = {17.3,17.3,22.1,25.9,29.1,31.6,33.7,35.5,36.9,
          38.2,39.2,40.1,40.9,41.7,42.3,42.9,
          43.5,44.0,44.5,45.0,45.5,45.9,46.4,46.8,
          47.2,47.7,48.1,48.5,48.9,49.3,49.7,50.2,
          50.6,51.0,51.4,51.8,52.2,52.6,53.0,53.4};
      double[] baseInvestLum = {13.8,13.8,17.7,20.8,23.3,25.4,27.0,
          28.5,29.6,30.6,31.5,32.2,32.9,33.5,
          34.0,34.5,35.0,35.4,35.9,36.3,36.6,37.0,
          37.4,37.8,38.1,38.5,38.8,39.2,39.5,39.9,
          40.2,40.6,40.9,41.2,41.6,41.9,42.3,42.6,
          43.0,43.3};

      // The count comes from baseLum. designDate and the other three value arrays must have at
      // least this many entries; all four hold 40.
      int nDesign = baseLum.length;
      TimeSeries seriesDesignLum = new TimeSeries("Design", Second.class);
      TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class);
      TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
      TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

      // only design points earlier than the last stored date are plotted
      for (int i=0;i < nDesign; i++) {
        Date dDate;
        try{
            dDate = dFormat2.parse(designDate[i]);
            // Compares against the date in the last tuple row, storeDate[nRows-1]. If nRows is
            // zero, this index throws and is caught per point, so no design points are plotted.
            if (dDate.compareTo(storeDate[nRows-1])<0)  {
              seriesDesignLum.add(new Second(dDate),desLum[i]);
              seriesDesignInvestLum.add(new Second(dDate),desInvestLum[i]);
              seriesBaseLum.add(new Second(dDate),baseLum[i]);
              seriesBaseInvestLum.add(new Second(dDate),baseInvestLum[i]);
            }
        }catch (Exception e) {
          e.printStackTrace();
        }
      }

    TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);
    TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
    desFYLum.addSeries(seriesDesignInvestLum);
    desFYLum.addSeries(seriesBaseLum);
    desFYLum.addSeries(seriesBaseInvestLum);

    ValueAxis timeAxis = new DateAxis(" ");  //remove x-axis label
    NumberAxis valueAxis = new NumberAxis("Peak Luminosity 1/microbarn/sec");

    // The renderer is left null here and set on the next line.
    XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
    // Renderer type 1 draws shapes only, so store points appear unconnected.
    intLumPlot.setRenderer(new StandardXYItemRenderer(1,new StandardXYToolTipGenerator()));

    //now adding in the additional XYplots for the design/base project curves
    XYItemRenderer rend2 = new StandardXYItemRenderer(2,new StandardXYToolTipGenerator());
    intLumPlot.setDataset(1,desFYLum);
    intLumPlot.setRenderer(1,rend2);

    JFreeChart chart = new JFreeChart("FY04 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
    try {
      // put out any/all charts requested
      for(int i=0;i<fileName.length;i++)  {
          File file = new File(fileName[i]);
          FileOutputStream fos = new FileOutputStream(file);
          ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  // This method produces a single chart with ALL fiscal years vs. integrated
  // luminosity.
  public int createFYIntegratedLuminosityChart(String[] fileName) {
    int colDateStart = 1;
    int colCDFIntLum;
    // column of data depends on whichTable
    if (whichTable == 0)  {
      // Tables 1 and 2 share the same fixed column index.
      colCDFIntLum = superTuple.findColumn("CDF_integrated_lum_for_this_store_nb-1");
    }else if (whichTable == 1) {
      colCDFIntLum = 18;
    }else if (whichTable == 2) {
      colCDFIntLum = 18;
    }

    SimpleDateFormat dFormat = new SimpleDateFormat ("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat ("MM/dd/yy");
    Date fy06Start,fy06Stop,fy05Start,fy05Stop,fy04Start,fy04Stop,fy03Start,fy03Stop,fy02Start,fy02Stop;
    try{
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop = dFormat.parse("10/01/2006");
      fy05Start = dFormat.parse("10/01/2004");
      fy05Stop = dFormat.parse("10/01/2005");
      fy04Start = dFormat.parse("10/01/2003");
      fy04Stop = dFormat.parse("10/01/2004");
      fy03Start = dFormat.parse("10/01/2002");
      fy03Stop = dFormat.parse("10/01/2003");
      fy02Start = dFormat.parse("10/01/2001");
      fy02Stop = dFormat.parse("10/01/2002");
    }catch(Exception e){
      // Any failure to set up the fiscal-year bounds aborts the whole chart with -1.
      e.printStackTrace();
      return -1;
    }

    XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
    XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
    XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
    XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
    XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
    XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
    XYSeries seriesFY05Lum = new XYSeries("Fiscal Year 05 ");
    XYSeries seriesFY04Lum = new XYSeries("Fiscal Year 04 ");
    XYSeries seriesFY03Lum = new XYSeries("Fiscal Year 03 ");
    XYSeries seriesFY02Lum = new XYSeries("Fiscal Year 02 ");

    superTuple.start();
    double cdfIntLum = 0.0;

    //load the arrays for later use
    Date[] storeDate = new Date[nRows];
    int iRow=0;
    while(superTuple.next())  {
      // A row whose date fails to parse keeps the epoch date, which lies outside every fiscal
      // window, so it is never plotted.
      storeDate[iRow] = new Date(0);
      try {
        storeDate[iRow] = dFormat.parse(superTuple.getString(colDateStart));
      }catch (Exception e) {
        e.printStackTrace();
      }
      iRow++;
    }


    //FY04, integrated luminosity
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy04Start) >= 0 &&
          storeDate[j].compareTo(fy04Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy04Start.getTime();
        // The 24. forces floating division. Example: 10/15/2003 minus 10/01/2003 is 1209600000 ms,
        // which is 14.0 days. In a zone with daylight saving, a span crossing a clock shift gives
        // a fraction such as 13.958.
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY04Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    // Reset so each fiscal year's curve starts at zero.
    cdfIntLum = 0.0;

    //now FY03, integrated luminosity
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy03Start) >= 0 &&
          storeDate[j].compareTo(fy03Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy03Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY03Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY02, integrated luminosity
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy02Start) >= 0 &&
          storeDate[j].compareTo(fy02Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy02Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY02Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY05, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy05Start) >= 0 &&
          storeDate[j].compareTo(fy05Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy05Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY05Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY06, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy06Start) >= 0 &&
          storeDate[j].compareTo(fy06Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy06Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY06Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY07, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      // fy07Start through fy11Stop start out null and must be set before this call, or compareTo
      // throws NullPointerException.
      if(storeDate[j].compareTo(fy07Start) >= 0 &&
          storeDate[j].compareTo(fy07Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy07Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY07Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY08, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy08Start) >= 0 &&
          storeDate[j].compareTo(fy08Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy08Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY08Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }
    cdfIntLum = 0.0;

    //now FY09, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy09Start) >= 0 &&
          storeDate[j].compareTo(fy09Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy09Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY09Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }

    cdfIntLum = 0.0;

    //now FY10, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy10Start) >= 0 &&
          storeDate[j].compareTo(fy10Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy10Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY10Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }

    cdfIntLum = 0.0;

    //now FY11, integrated luminosity...
    for(int j=nRows-1; j>-1; j--)  {
      if(storeDate[j].compareTo(fy11Start) >= 0 &&
          storeDate[j].compareTo(fy11Stop) < 0 &&
          !Double.isNaN(storeAveLum[j]) )  {
        cdfIntLum += storeAveLum[j];
        long dTime = storeDate[j].getTime()-fy11Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        try {
          seriesFY11Lum.add(nDays,cdfIntLum/1000.); // divide to get 1/pb
        } catch (Exception e) {
        }
      }
    }


    //for the design curve...
    int nDesign = desPeakLum09.length;
    // highest and lowest (uncertain components)
    double[] desLum = new double[nDesign];
    // highest design with pbar investment
    double[] desInvestLum = new double[nDesign];
    // lowest design projected
    double[] baseLum = new double[nDesign];
    // lowest design with pbar investment
    double[] baseInvestLum = new double[nDesign];

    desLum[0] = desIntWeekLum11[0];
    baseLum[0] = baseIntWeekLum11[0];

    for (int i=1;i < nDesign; i++) {
      desLum[i] = desIntWeekLum11[i];
      baseLum[i] = baseIntWeekLum11[i];
    }

    XYSeries seriesDesignLum = new XYSeries("Highest");
    XYSeries seriesDesignInvestLum = new XYSeries("Design w/ pbar Investment");
    XYSeries seriesBaseLum = new XYSeries("Lowest");
    XYSeries seriesBaseInvestLum = new XYSeries("Base w/ pbar Investment");

    for (int i=0;i < nDesign; i++) {
      Date dDate;
      try{
        dDate = dFormat2.parse(designDate11[i]);
        Date dPlot = new Date();
        // Design dates are measured from fy11Start, so they line up only with the FY11 series on
        // the shared day axis.
        long dTime = dDate.getTime()-fy11Start.getTime();
        double nDays = dTime/(1000*60*60*24.);
        //add data into xy series
        seriesDesignLum.add(nDays,desLum[i]);
        seriesBaseLum.add(nDays,baseLum[i]);
      }catch (Exception e) {
        e.printStackTrace();
      }
    }

    XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
    dataFYLum.addSeries(seriesFY10Lum);
    dataFYLum.addSeries(seriesFY09Lum);
    dataFYLum.addSeries(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);
    dataFYLum.addSeries(seriesFY05Lum);
    dataFYLum.addSeries(seriesFY04Lum);
    dataFYLum.addSeries(seriesFY03Lum);
    dataFYLum.addSeries(seriesFY02Lum);

    XYSeriesCollection desFYLum = new XYSeriesCollection(seriesDesignLum);
    desFYLum.addSeries(seriesBaseLum);

    ValueAxis timeAxis = new NumberAxis("Days since October 1 ");
    NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

    XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);

    intLumPlot.setRenderer(new StandardXYItemRenderer(1,new StandardXYToolTipGenerator()));

    //now adding in the additional XYplots for the design/base project curves
    //2nd renderer dedicated to the design/base curves
    XYItemRenderer rend2 = new StandardXYItemRenderer(2,new StandardXYToolTipGenerator());
    // Paint indices follow the addSeries order above: index 0 is FY11 and index 9 is FY02.
    // Reordering the series changes their colours.
    intLumPlot.getRenderer().setSeriesPaint(0,this.fy11color);
    intLumPlot.getRenderer().setSeriesPaint(1,this.fy10color);
    intLumPlot.getRenderer().setSeriesPaint(2,this.fy09color);
    intLumPlot.getRenderer().setSeriesPaint(3,this.fy08color);
    intLumPlot.getRenderer().setSeriesPaint(4,this.fy07color);
    intLumPlot.getRenderer().setSeriesPaint(5,Color.magenta);
    intLumPlot.getRenderer().setSeriesPaint(6,Color.darkGray);
    intLumPlot.getRenderer().setSeriesPaint(7,Color.red);
    intLumPlot.getRenderer().setSeriesPaint(8,Color.blue);
    intLumPlot.getRenderer().setSeriesPaint(9,Color.green);

    // Index 0 is the Highest series and index 1 is the Lowest, in the order they were added to
    // desFYLum.
    rend2.setSeriesPaint(0,Color.red);
    rend2.setSeriesPaint(1,Color.blue);

    intLumPlot.setDataset(1,desFYLum);  //desFYLum holds the highest and lowest design series
    intLumPlot.setRenderer(1,rend2);

    JFreeChart chart = new JFreeChart("Integrated Luminosity (1/pb)", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

    try {
      // put out any/all charts requested
      for(int i=0;i<fileName.length;i++)
      {
          File file = new File(fileName[i]);
          FileOutputStream fos = new FileOutputStream(file);
          ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


    /**
     * createWeekIntegratedLuminosityChart
     *
     * build the last week integrated luminosity chart
     *
     */
    public int createWeekIntegratedLuminosityChart(String fileName[]) {

        // create local integrated luminosity table and build it
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fFormat = new SimpleDateFormat("MM/dd/yy");
        Calendar now = Calendar.getInstance();
        // Today at 07:00 local time, built with the deprecated Date constructor. The year is
        // offset by 1900, and the month is 0-based in both Calendar and Date, so it passes through
        // unchanged.
        Date weekStop = new Date(now.get(Calendar.YEAR) - 1900,
        now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH),
        7, 0);
        // 604800000 ms is 7 days × 86400 s × 1000, so the window is the seven days ending today at
        // 07:00.
        Date weekStart = new Date(weekStop.getTime() - 604800000L);
        LocalIntegratedLuminosity lumTable;
        // When testing, the tables path is relative to the working directory. Otherwise it is
        // placed under outputPath.
        if (testing) {
            lumTable = new LocalIntegratedLuminosity("testing/tables/", "",
            weekStart, weekStop);
        }
        else {
            lumTable = new LocalIntegratedLuminosity(outputPath + "testing/tables/", "",
            weekStart, weekStop);
        }
        lumTable.buildLuminosity();
        JFreeChart chart = lumTable.getChart();

        // fix the y axis bounds
        XYPlot locPlot = (XYPlot)chart.getPlot();
        double locMax = locPlot.getDataRange(locPlot.getRangeAxis()
        ).getUpperBound();
        // This leaves 3.0 units of headroom above the highest plotted value so text placed near
        // the top stays inside the plot.
        locPlot.getRangeAxis().setUpperBound(locMax+3.0);

        // add text annotations
        double endLum = 2.0;
        // Only stores whose end falls in [weekStart, weekStop) are labelled, walking the rows from
        // last to first.
        for (int j = iRow-1; j > -1; j--) {
            if ((storeEnd[j].compareTo(weekStart) >= 0) &&
            (storeEnd[j].compareTo(weekStop) < 0)) {
                double fracPiece = 1.0;
                // adjust for store starting before weekStart
                if (storeStart[j].compareTo(weekStart) < 0) {
                    long storeLen = storeEnd[j].getTime() -
                    storeStart[j].getTime();
                    long inWeek = storeEnd[j].getTime() -
                    weekStart.getTime();
                    fracPiece = (double)inWeek/(double)storeLen;
                }
                // endLum starts at 2.0 and grows by each labelled store's share. Each end reason
                // is drawn 1.0 below its store-number label.
                endLum += (fracPiece*storeAveLum[j]/1000);
                XYAnnotation textNote = new XYTextAnnotation(endReason[j],
                storeEnd[j].getTime(), endLum - 1.0);
                locPlot.addAnnotation(textNote);
                String storeN = "Store " + storeNumber[j];
                textNote = new XYTextAnnotation(storeN,
                storeEnd[j].getTime(), endLum);
                locPlot.addAnnotation(textNote);
            }
        }
        try {
            // Every name gets the same 600x400 PNG. The first failure returns -1, and any files
            // written before it are left in place.
            for (int i = 0; i < fileName.length; i++) {
                // write chart
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * createWeekCDFIntegratedLuminosityChart
     *
     * This creates the CDF integrated luminosity chart for the
     * last week.
     *
     */
    public int createWeekCDFIntegratedLuminosityChart(String fileName[]) {
        // create CDF integrated luminosity table and build it
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fFormat = new SimpleDateFormat("MM/dd/yy");
        Calendar now = Calendar.getInstance();
        // This uses the same 07:00-today, seven-day window as the local chart.
        Date weekStop = new Date(now.get(Calendar.YEAR) - 1900,
        now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH),
        7, 0);
        Date weekStart = new Date(weekStop.getTime() - 604800000L);
        CDFIntegratedLuminosity lumTable;
        // When testing, the CDF tables path is relative. Otherwise it is placed under outputPath.
        if (testing) {
            lumTable = new CDFIntegratedLuminosity("testing/CDFtables/", "",
            weekStart, weekStop);
        }
        else {
            lumTable = new CDFIntegratedLuminosity(outputPath + "testing/CDFtables/", "",
            weekStart, weekStop);
        }
        lumTable.buildLuminosity();
        JFreeChart chart = lumTable.getChart();

        // fix the y axis bounds
        XYPlot locPlot = (XYPlot)chart.getPlot();
        double locMax = locPlot.getDataRange(locPlot.getRangeAxis()
        ).getUpperBound();
        // As in the local chart, this adds 3.0 of headroom for the annotations.
        locPlot.getRangeAxis().setUpperBound(locMax+3.0);

        // add text annotations
        double endLum = 2.0;
        for (int j = iRow-1; j > -1; j--) {
            if ((storeEnd[j].compareTo(weekStart) >= 0) &&
            (storeEnd[j].compareTo(weekStop) < 0)) {
                double fracPiece = 1.0;
                // adjust for store starting before weekStart
                if (storeStart[j].compareTo(weekStart) < 0) {
                    long storeLen = storeEnd[j].getTime() -
                    storeStart[j].getTime();
                    long inWeek = storeEnd[j].getTime() -
                    weekStart.getTime();
                    fracPiece = (double)inWeek/(double)storeLen;
                }
                endLum += (fracPiece*storeAveLum[j]/1000);
                XYAnnotation textNote = new XYTextAnnotation(endReason[j],
                storeEnd[j].getTime(), endLum - 1.0);
                locPlot.addAnnotation(textNote);
                String storeN = "Store " + storeNumber[j];
                textNote = new XYTextAnnotation(storeN,
                storeEnd[j].getTime(), endLum);
                locPlot.addAnnotation(textNote);
            }
        }
        try {
            // As in the local chart, the same PNG goes to every name and the method stops with -1
            // on the first failure.
            for (int i = 0; i < fileName.length; i++) {
                // write chart
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * createIntegratedLuminosityChart
     *
     * build the integrated luminosity chart
     *
     */
    public int createIntegratedLuminosityChart(String fileName[]) {

        // column numbers
        int colDateStart = 1;
        int colCDFIntLum = 0;

        // build CDFIntLum column name
        if (whichTable == 0) {
            superTuple.findColumn(
            "CDF_integrated_lum_for_this_store_nb-1");
        }
        else if (whichTable == 1) {
            colCDFIntLum = 18;
        }
        else if (whichTable == 2) {
            colCDFIntLum = 18;
        }

        // build formatters
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fFormat = new SimpleDateFormat("MM/dd/yy");
        Date fy06Start;
        Date fy06Stop;
        Date fy05Start;
        Date fy05Stop;
        Date fy04Start;
        Date fy04Stop;
        Date fy03Start;
        Date fy03Stop;
        Date fy02Start;
        Date fy02Stop;
        try {
            // Each fiscal year runs from Oct 1 of the prior year, inclusive, to Oct 1, exclusive.
            // A store that starts exactly at midnight on Oct 1 counts toward the later year.
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // time series
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",
        Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",
        Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",
        Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",
        Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",
        Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",
        Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",
        Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",
        Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",
        Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",
        Second.class);

        // get integrated luminosity series, skipping NaN values
        double cdfIntLum = 0.0;
        cdfIntLum = 0.0;
        // cdfIntLum is never reset between fiscal years, so each year's series starts from the
        // previous year's total and the title shows the grand total. The loops must therefore run
        // from FY02 up to FY11 in this order.
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy02Start) >= 0 &&
            storeStart[j].compareTo(fy02Stop) < 0) {
                // NaN rows are skipped so a single missing value does not turn the running total,
                // and every later point and the title, into NaN.
                if (!Double.isNaN(storeAveLum[j])) {
                    // The value is divided by 1000 before it is added, for example 2500 adds 2.5
                    // to the total.
                    cdfIntLum += (storeAveLum[j]/1000);
                    // TimeSeries.add throws when two stores start in the same second. The point is
                    // dropped, but its luminosity has already been added to cdfIntLum, so later
                    // points and the title still include it.
                    try {
                        seriesFY02Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy03Start) >= 0 &&
            storeStart[j].compareTo(fy03Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY03Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0 &&
            storeStart[j].compareTo(fy04Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY04Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0 &&
            storeStart[j].compareTo(fy05Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY05Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0 &&
            storeStart[j].compareTo(fy06Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY06Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            // fy07Start through fy11Stop start out null, and compareTo on a null Date throws. All
            // of them must be set before this method runs.
            if (storeStart[j].compareTo(fy07Start) >= 0 &&
            storeStart[j].compareTo(fy07Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY07Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0 &&
            storeStart[j].compareTo(fy08Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY08Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0 &&
            storeStart[j].compareTo(fy09Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY09Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0 &&
            storeStart[j].compareTo(fy10Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY10Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0 &&
            storeStart[j].compareTo(fy11Stop) < 0) {
                if (!Double.isNaN(storeAveLum[j])) {
                    cdfIntLum += (storeAveLum[j]/1000);
                    try {
                        seriesFY11Lum.add(new Second(storeStart[j]),
                        cdfIntLum);
                    }
                    catch (Exception e) {
                        // duplicate time value
                    }
                }
            }
        }
        // The collection constructor supplies series 0, FY11, and each addSeries appends the next
        // index.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        // build the chart
        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        // Renderer type 1 is StandardXYItemRenderer.SHAPES, so each store is drawn as a point with
        // no connecting line.
        intLumPlot.setRenderer(new StandardXYItemRenderer(
        1, new StandardXYToolTipGenerator()));
        // The paint indices follow the order series were added to dataFYLum: 0 is FY11 and 9 is
        // FY02. Adding or reordering a series means renumbering these calls.
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
        new Rectangle2D.Double(-3.0, -3.0, 2.0, 2.0);
        // Two decimals with no forced integer digit, so 1234.5 gives "1234.50" and 0.5 gives
        // ".50".
        DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
        String title = "Integrated Luminosity " + df2.format(cdfIntLum) +
        " (1/pb)";
        JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            for (int i = 0; i < fileName.length; i++) {
                // write chart
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

 
 /******************************************************************
 *
 * Create Peak Luminosity Chart by fiscal year
 *
 ******************************************************************/
  
public int createFYPeakLuminosityChart(String[] fileName) {
  // Draws each fiscal year's peaks on a shared axis of days since October 1, so the years overlay
  // one another.
  int colDateStart = 1;
  // Parses in the default time zone, so fiscal-year bounds fall at local midnight.
  SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
  SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
  Date fy06Start, fy06Stop, fy05Start, fy05Stop, fy04Start, fy04Stop,
    fy03Start, fy03Stop, fy02Start, fy02Stop;

  try {
    // Fiscal year N runs from October 1 of the prior calendar year up to, but not including, the
    // next October 1. For example, fy06 covers 10/01/2005 to 10/01/2006.
    fy06Start = dFormat.parse("10/01/2005");
    fy06Stop  = dFormat.parse("10/01/2006");
    fy05Start = dFormat.parse("10/01/2004");
    fy05Stop  = dFormat.parse("10/01/2005");
    fy04Start = dFormat.parse("10/01/2003");
    fy04Stop  = dFormat.parse("10/01/2004");
    fy03Start = dFormat.parse("10/01/2002");
    fy03Stop  = dFormat.parse("10/01/2003");
    fy02Start = dFormat.parse("10/01/2001");
    fy02Stop  = dFormat.parse("10/01/2002");
  } catch(Exception e) {
     e.printStackTrace();
     return -1;      
  }
    
  // Create series for peak luminosity for each fiscal year
  
  XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
  XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
  XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
  XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
  XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
  XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
  XYSeries seriesFY05Lum = new XYSeries("Fiscal Year 05 ");
  XYSeries seriesFY04Lum = new XYSeries("Fiscal Year 04 ");
  XYSeries seriesFY03Lum = new XYSeries("Fiscal Year 03 ");
  XYSeries seriesFY02Lum = new XYSeries("Fiscal Year 02 ");
  
  // Go through the dates of stores and find where they fall and fill array for that fiscal year
  for(int j=0; j < iRow; j++)
  {
    // The range is half-open, so a store starting exactly on October 1 belongs to the new fiscal
    // year. Rows with a NaN peak, or dated outside every listed year, are never plotted.
    if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy04Start.getTime(); 
      // Fractional days. A store starting October 2 at 12:00 gives 1.5. Bounds are local midnight,
      // so after a daylight-saving change the value is off by one hour (about 0.042 day).
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        // Any exception from add is ignored, so that point is dropped and the loop continues.
        seriesFY04Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
  
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy03Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY03Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }

  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy02Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY02Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }

  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy05Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY05Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
  
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy06Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY06Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
  
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy07Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY07Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
   
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy08Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY08Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }  
   
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy09Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY09Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
   
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy10Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY10Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }

  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy11Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY11Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
     
  // All three design arrays must hold at least nDesign entries. nDesign must also be at least 1,
  // since index 0 is read directly below.
  int nDesign = desPeakLum11.length;
  double[] desLum = new double[nDesign];
  double[] desInvestLum = new double[nDesign];
  double[] baseLum = new double[nDesign];
  double[] baseInvestLum = new double[nDesign];
  
  desLum[0]= desPeakLum11[0];
  baseLum[0] = basePeakLum11[0]; 
  for (int i=1; i<nDesign; i++) {
    desLum[i] =  desPeakLum11[i];
    baseLum[i] =  basePeakLum11[i]; 
  }

             
  XYSeries seriesDesignLum = new XYSeries("Highest");
  XYSeries seriesBaseLum   = new XYSeries("Lowest");
  for (int i = 0; i < nDesign; i++) {
    try {
      // A date that fails to parse is printed and skipped, and the loop continues with the next
      // entry. Design points are placed relative to fy11Start.
      Date dDate = dFormat2.parse(designDate11[i]);
      Date today = new Date();
      long dTime = dDate.getTime() - fy11Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      seriesDesignLum.add(nDays,desLum[i]);
      seriesBaseLum.add(nDays,baseLum[i]);
      
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
       
  // The order of addition sets each series' index. The setSeriesPaint calls below depend on it:
  // index 0 is FY11 and index 9 is FY02. Reordering here changes the colors.
  XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
  dataFYLum.addSeries(seriesFY10Lum);
  dataFYLum.addSeries(seriesFY09Lum);
  dataFYLum.addSeries(seriesFY08Lum);
  dataFYLum.addSeries(seriesFY07Lum);				
  dataFYLum.addSeries(seriesFY06Lum);				
  dataFYLum.addSeries(seriesFY05Lum);
  dataFYLum.addSeries(seriesFY04Lum);     
  dataFYLum.addSeries(seriesFY03Lum);
  dataFYLum.addSeries(seriesFY02Lum);	
      
  ValueAxis timeAxis   = new NumberAxis("Days since October 1 ");
  NumberAxis valueAxis = new NumberAxis("Peak Luminosity (1/microbarn/sec)");
  XYPlot intLumPlot    = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
  
  // SHAPES draws only markers, with no connecting lines.
  intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
  XYItemRenderer rend2  = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
  intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
  intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
  intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
  intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
  intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
  intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
  intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
  intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
  intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
  intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
  rend2.setSeriesPaint(0,Color.red);
  rend2.setSeriesPaint(1,Color.blue);
   
  // Exactly one decimal place. For example, 345.67 becomes "345.7" and 0.04 becomes ".0", with no
  // leading zero.
  DecimalFormat df2 = new DecimalFormat("####.0;-####.0");
  // rankedStores[0] must index the highest peak. avePeakLum[0] is labelled most recent, which
  // holds only if row 0 is the newest store.
  String title ="Peak Luminosity (1/microbarn/sec) Max: " + df2.format(avePeakLum[rankedStores[0]]) +
    " Most Recent:  " + df2.format(avePeakLum[0]);
  JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);
  try {
    // Every file receives the same 600x400 PNG. The first failure returns -1, and files later in
    // the list are not written.
    for (int i=0; i<fileName.length; i++) {
      File file = new File( fileName[i]);
      FileOutputStream fos = new FileOutputStream(file);
      ChartUtilities.writeChartAsPNG(fos,chart,600,400);
    }         
  } catch (Exception ex) {
    ex.printStackTrace();
    return -1;
  }   
  
  return 0;
}

  
  /*****************************************************************************************************************
  *
  * Creates peak luminosity chart over time for all fiscal years
  *
  ******************************************************************************************************************/
 
 public int createPeakLuminosityChart(String[] fileName) {
   SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
   SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
   Date fy06Start, fy06Stop, fy05Start, fy05Stop, fy04Start, fy04Stop,
     fy03Start, fy03Stop, fy02Start, fy02Stop;
   
   try {
     fy06Start = dFormat.parse("10/01/2005");
     fy06Stop  = dFormat.parse("10/01/2006");
     fy05Start = dFormat.parse("10/01/2004");
     fy05Stop  = dFormat.parse("10/01/2005");
     fy04Start = dFormat.parse("10/01/2003");
     fy04Stop  = dFormat.parse("10/01/2004");
     fy03Start = dFormat.parse("10/01/2002");
     fy03Stop  = dFormat.parse("10/01/2003");
     fy02Start = dFormat.parse("10/01/2001");
     fy02Stop  = dFormat.parse("10/01/2002");
   } catch(Exception e) {
      e.printStackTrace();
      return -1;      
   }
   
   // Create series for peak luminosity for each fiscal year
   
   TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",Second.class);
   TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",Second.class);
   TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",Second.class);
   TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",Second.class);
   TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",Second.class);
   TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",Second.class);
   TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",Second.class);
   TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",Second.class);
   TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",Second.class);
   TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",Second.class);
   
   // Go through the dates of stores and find where they fall and fill array for that fiscal year
   for(int j=iRow-1; j > -1; j--)
   {
     // Rows are kept when storeAveLum is a number, but the plotted value is avePeakLum, which is
     // not checked here.
     if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY02Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY03Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
 
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY04Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
 
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY05Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY06Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY07Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY08Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }  
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY09Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY10Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
         
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY11Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
     
   TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
   dataFYLum.addSeries(seriesFY10Lum);
   dataFYLum.addSeries(seriesFY09Lum);
   dataFYLum.addSeries(seriesFY08Lum);
   dataFYLum.addSeries(seriesFY07Lum);				
   dataFYLum.addSeries(seriesFY06Lum);				
   dataFYLum.addSeries(seriesFY05Lum);
   dataFYLum.addSeries(seriesFY04Lum);     
   dataFYLum.addSeries(seriesFY03Lum);
   dataFYLum.addSeries(seriesFY02Lum);	
       
   // The label is a single blank, so no axis title text is shown under the dates.
   DateAxis timeAxis = new DateAxis(" ");
   NumberAxis valueAxis = new NumberAxis("Peak Luminosity (1/microbarn/sec)");
   XYPlot intLumPlot    = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
   
   // Colors follow the same series-index order as the collection built above: index 0 is FY11 and
   // index 9 is FY02.
   intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
   intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
   intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
   intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
   intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
   intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
   intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
   intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
   intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
   intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
   intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
     
   DecimalFormat df2 = new DecimalFormat("####.0;-####.0");
   // The title depends on the same rules as the other chart: rankedStores[0] must index the
   // highest peak, and row 0 must be the newest store.
   String title ="Peak Luminosity (1/microbarn/sec)  Max: " + df2.format(avePeakLum[rankedStores[0]]) +
     " Most Recent:  " + df2.format(avePeakLum[0]);
   JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);
   try {
     for (int i=0; i<fileName.length; i++) {
       File file = new File( fileName[i]);
       FileOutputStream fos = new FileOutputStream(file);
       ChartUtilities.writeChartAsPNG(fos,chart,600,400);
     }         
   } catch (Exception ex) {
     ex.printStackTrace();
     return -1;
   }            
   return 0;  
 }


 
    /**
     * Historical peak luminosity on a log scale. Earlier runs come from the hist arrays and Run II
     * from the store arrays.
     */
    public int createHistoricalPeakLuminosityChart(String[] fileName) {

       Date r85Start, r85Stop;
       Date r87Start, r87Stop;
       Date r0Start, r0Stop;
       Date r1aStart, r1aStop;
       Date r1bStart, r1bStop;
       Date r2Start, r2Stop;
       SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
       SimpleDateFormat dFormat0= new SimpleDateFormat("MM/dd/yy");


       try {
           r85Start = dFormat.parse("10/01/1985");
           r85Stop =  dFormat.parse("10/01/1986");
           r87Start = dFormat.parse("10/01/1986");
           r87Stop  = dFormat.parse("10/01/1987");
           r0Start  = dFormat.parse("10/01/1987");
           r0Stop   = dFormat.parse("10/01/1989");
           r1aStart = dFormat.parse("10/01/1990");
           r1aStop  = dFormat.parse("10/01/1993");
           r1bStart = dFormat.parse("10/01/1993");
           r1bStop  = dFormat.parse("10/01/1997");
           r2Start = dFormat.parse("10/01/1999");
           r2Stop  = dFormat.parse("10/01/2012");
       } catch (Exception e) {
           e.printStackTrace();
           return -1;
       }

       TimeSeries seriesr85Lum = new TimeSeries("1985 Run ", Second.class);
       TimeSeries seriesr87Lum = new TimeSeries("1987 Run ", Second.class);
       TimeSeries seriesr0Lum = new TimeSeries("Run 0 ", Second.class);
       TimeSeries seriesr1aLum = new TimeSeries("Run 1a ", Second.class);
       TimeSeries seriesr1bLum = new TimeSeries("Run 1b ", Second.class);
       TimeSeries seriesr2Lum = new TimeSeries("Run II ", Second.class);

       // Fill store based on dates
       for (int j = iRow-1; j > -1; j--) { 
             // Rows whose average luminosity is NaN are skipped in every chart, even when the
             // plotted value comes from another array.
             if(!new Double(storeAveLum[j]).isNaN()){
                 // Run II takes every store row regardless of date. TimeSeries.add throws on a
                 // period already present, and Second drops milliseconds, so of two stores
                 // starting in the same second only the first added is kept. Because the loop runs
                 // downward, that is the higher index. The empty catch drops the rest silently.
                 // avePeakLum is scaled by 1.0e30 to 1/cm^2/sec, so 350 becomes 3.5e32, inside the
                 // axis range set below.
                 try {
                    //make a Second for this date
                    seriesr2Lum.add(new Second(storeStart[j]),(avePeakLum[j]*1.0e30));
                 } catch (Exception exSorted) {
                 }
             }
       } 
       int length = histDate.length;
       for (int i = 0; i < length; i++) {
            // A date that fails to parse prints a stack trace and only that entry is skipped; the
            // loop goes on. A second entry in the same second of one run also throws here and is
            // skipped the same way.
            try {
               Date entry =  dFormat.parse(histDate[i]);
               // Each run window is half-open, with start inclusive and stop exclusive, so an
               // entry dated on a shared boundary such as 10/01/1986 lands only in the later run.
               // Entries before 10/01/1985, between 10/01/1989 and 10/01/1990, or on or after
               // 10/01/1997 match no window and are not plotted.
               if (entry.compareTo(r85Start) >= 0 && entry.compareTo(r85Stop) < 0) {
                   seriesr85Lum.add(new Second(entry), histPeakLum[i]);
               }
               if (entry.compareTo(r87Start) >= 0 && entry.compareTo(r87Stop) < 0) {
                   seriesr87Lum.add(new Second(entry), histPeakLum[i]);
               }
               if (entry.compareTo(r0Start) >= 0 && entry.compareTo(r0Stop) < 0) {
                   seriesr0Lum.add(new Second(entry), histPeakLum[i]);
               } 
               if (entry.compareTo(r1aStart) >= 0 && entry.compareTo(r1aStop) < 0) {
                   seriesr1aLum.add(new Second(entry), histPeakLum[i]);
               }
               if (entry.compareTo(r1bStart) >= 0 && entry.compareTo(r1bStop) < 0) {
                   seriesr1bLum.add(new Second(entry), histPeakLum[i]);
               }

            } catch (Exception e) {
                e.printStackTrace(); 
            }
      }

      // Get data for plot
      TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesr85Lum);

      // Series index follows insertion order: 0 is the 1985 run and 5 is Run II, which is what the
      // setSeriesPaint indices below refer to.
      dataFYLum.addSeries(seriesr87Lum);
      dataFYLum.addSeries(seriesr0Lum);
      dataFYLum.addSeries(seriesr1aLum);
      dataFYLum.addSeries(seriesr1bLum);
      dataFYLum.addSeries(seriesr2Lum);

      // create the time axis and render
      DateAxis timeAxis = new DateAxis(" ");

      // create the value axis and render
      LogarithmicAxis valueAxis = new LogarithmicAxis("Peak Luminosity (1/cm^2/sec");
      // Fixed log range from 4e24 to 4e33. Peaks outside it are not shown, and zero or negative
      // values cannot be placed on a log axis.
      Range yAxisRange = new Range(4.0e24, 4.0e33);
      valueAxis.setRange(yAxisRange);
      valueAxis.setExpTickLabelsFlag(true);

      // create the plot
      XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
      intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
 
      intLumPlot.getRenderer().setSeriesPaint(0, fy11color); 
      intLumPlot.getRenderer().setSeriesPaint(1, fy10color); 
      intLumPlot.getRenderer().setSeriesPaint(2, fy09color); 
      intLumPlot.getRenderer().setSeriesPaint(3, java.awt.Color.red); 
      intLumPlot.getRenderer().setSeriesPaint(4, java.awt.Color.blue); 
      intLumPlot.getRenderer().setSeriesPaint(5, java.awt.Color.green); 
      intLumPlot.getRenderer().setSeriesPaint(6, java.awt.Color.darkGray); 
      intLumPlot.getRenderer().setSeriesPaint(7, java.awt.Color.red); 
      intLumPlot.getRenderer().setSeriesPaint(8, java.awt.Color.blue); 
      intLumPlot.getRenderer().setSeriesPaint(9, java.awt.Color.green); 

      //Format the number
      DecimalFormat dForm = new DecimalFormat("####.0;-####.0");

      // and finally, the chart
      String title = "Tevatron Collider Luminosity";
      JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
     // Write the chart as a PNG
      try {
           // The same chart is written to every name at 600 by 400 pixels. The first failing file
           // returns -1 and the names after it are not written, while files already written stay
           // on disk.
           for (int i=0;i<fileName.length;i++) {
               File file = new File(fileName[i]);
               FileOutputStream fos = new FileOutputStream(file);
               ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
               fos.close();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           return -1;
       }
       return 0;

    }


    /**
     * Zero Stack stacking rate per store, with one plotted series per fiscal year from FY03
     * through FY07.
     */
    public int createZSSRChart(String[] fileName) {

       Date fy02Start, fy02Stop;
       Date fy03Start, fy03Stop;
       Date fy04Start, fy04Stop;
       Date fy05Start, fy05Stop;
       Date fy06Start, fy06Stop;
       SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
       SimpleDateFormat dFormat0= new SimpleDateFormat("MM/dd/yy");


       try {
           fy06Start = dFormat.parse("10/01/2005");
           fy06Stop =  dFormat.parse("10/01/2006");
           fy05Start = dFormat.parse("10/01/2004");
           fy05Stop =  dFormat.parse("10/01/2005");
           fy04Start = dFormat.parse("10/01/2003");
           fy04Stop =  dFormat.parse("10/01/2004");
           // FY03 starts on 03/29/2003 instead of 10/01/2002, so earlier stores of that fiscal
           // year are left out.
           fy03Start = dFormat.parse("03/29/2003");
           fy03Stop  = dFormat.parse("10/01/2003");
           fy02Start  = dFormat.parse("10/01/2001");
           fy02Stop   = dFormat.parse("10/01/2002");
       } catch (Exception e) {
           e.printStackTrace();
           return -1;
       }

       TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
       TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
       TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
       TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
       TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
       TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

       // Fill store based on dates
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0) ) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                  // A null stackParams entry throws inside the try, and that row is dropped
                  // silently like a duplicate second.
                  seriesFY02Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                } catch (Exception exSorted) {
                }
             }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0) ) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                  seriesFY03Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                } catch (Exception exSorted) {
                }
              }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                   seriesFY04Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                } catch (Exception exSorted) {
                }
              }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY05Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY06Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

       for (int j = iRow-1; j > -1; j--) { 
           // fy07Start and fy07Stop are null until assigned. This comparison sits outside any try,
           // so a null bound throws NullPointerException out of the method instead of returning
           // -1.
           if ((storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY07Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

      // Get data for plot
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY07Lum); 
      // Index 0 is FY07 and index 4 is FY03, matching the setSeriesPaint calls below.
      dataFYLum.addSeries(seriesFY06Lum);
      dataFYLum.addSeries(seriesFY05Lum);
      dataFYLum.addSeries(seriesFY04Lum);
      dataFYLum.addSeries(seriesFY03Lum);

      // create the time axis and render
      DateAxis timeAxis = new DateAxis(" ");

      // create the value axis and render
      NumberAxis valueAxis = new NumberAxis("Zero Stack Stacking Rate (mA/hour)");
      // Fixed range of 6 to 24 mA/hour; rates outside it are not visible.
      valueAxis.setLowerBound(6.0);
      valueAxis.setUpperBound(24.0);

      // create the plot
      XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
      intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

      intLumPlot.getRenderer().setSeriesPaint(0, fy07color);
      intLumPlot.getRenderer().setSeriesPaint(1, java.awt.Color.magenta);
      intLumPlot.getRenderer().setSeriesPaint(2, java.awt.Color.darkGray);
      intLumPlot.getRenderer().setSeriesPaint(3, java.awt.Color.red); 
      intLumPlot.getRenderer().setSeriesPaint(4, java.awt.Color.blue);

      // and finally, the chart
      JFreeChart chart = new JFreeChart("Zero Stack Stacking Rate", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
     // Write the chart as a PNG
      try {
           for (int i=0;i<fileName.length;i++) {
               File file = new File(fileName[i]);
               FileOutputStream fos = new FileOutputStream(file);
               ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
               fos.close();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           return -1;
       }
       return 0;

    }


    /**
     * Average stacking rate per store, with one plotted series per fiscal year from FY04 through
     * FY11.
     */
    public int createAveStackingChart(String[] fileName) {


       Date fy02Start, fy02Stop;
       Date fy03Start, fy03Stop;
       Date fy04Start, fy04Stop;
       Date fy05Start, fy05Stop;
       Date fy06Start, fy06Stop;
       SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
       SimpleDateFormat dFormat0= new SimpleDateFormat("MM/dd/yy");

       try {
           fy06Start = dFormat.parse("10/01/2005");
           fy06Stop =  dFormat.parse("10/01/2006");
           fy05Start = dFormat.parse("10/01/2004");
           fy05Stop =  dFormat.parse("10/01/2005");
           // FY04 starts on 05/24/2004, so stores earlier in that fiscal year are left out.
           fy04Start = dFormat.parse("05/24/2004");
           fy04Stop =  dFormat.parse("10/01/2004");
           fy03Start = dFormat.parse("03/29/2003");
           fy03Stop  = dFormat.parse("10/01/2003");
           fy02Start  = dFormat.parse("10/01/2001");
           fy02Stop   = dFormat.parse("10/01/2002");
       } catch (Exception e) {
           e.printStackTrace();
           return -1;
       }
 
       TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ", Second.class);
       TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ", Second.class);
       TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ", Second.class);
       TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ", Second.class);
       TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
       TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
       TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
       TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
       TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
       TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

       // Fill store based on dates
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                   // A null stackEffs entry or an exception from getAverageRate drops that row
                   // silently, the same as a duplicate second.
                   seriesFY04Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                } catch (Exception exSorted) {
                }
              }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY05Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY06Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

       for (int j = iRow-1; j > -1; j--) {
           // The fy08 through fy11 bounds used by the loops from here on have the same rule: they
           // must be assigned before this method runs, or compareTo throws out of it.
           if ((storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY07Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY08Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY09Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY10Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY11Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

      // Get data for plot
     TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum); 
      // Index 0 is FY11, down to index 7 for FY04; the paints below follow that order.
      dataFYLum.addSeries(seriesFY10Lum);
      dataFYLum.addSeries(seriesFY09Lum);
      dataFYLum.addSeries(seriesFY08Lum);
      dataFYLum.addSeries(seriesFY07Lum);
      dataFYLum.addSeries(seriesFY06Lum);
      dataFYLum.addSeries(seriesFY05Lum);
      dataFYLum.addSeries(seriesFY04Lum);

      // create the time axis and render
      DateAxis timeAxis = new DateAxis(" ");

      // create the value axis and render
      NumberAxis valueAxis = new NumberAxis("Average Stacking Rate (mA/hour)");

      // create the plot
      XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
      intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
 
      intLumPlot.getRenderer().setSeriesPaint(0, fy11color); 
      intLumPlot.getRenderer().setSeriesPaint(1, fy10color); 
      intLumPlot.getRenderer().setSeriesPaint(2, fy09color); 
      intLumPlot.getRenderer().setSeriesPaint(3, fy08color); 
      intLumPlot.getRenderer().setSeriesPaint(4, fy07color); 
      intLumPlot.getRenderer().setSeriesPaint(5, java.awt.Color.magenta); 
      intLumPlot.getRenderer().setSeriesPaint(6, java.awt.Color.darkGray); 
      intLumPlot.getRenderer().setSeriesPaint(7, java.awt.Color.red); 

      // and finally, the chart
      JFreeChart chart = new JFreeChart("Average Stacking Rate", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
     // Write the chart as a PNG
      try {
           for (int i=0;i<fileName.length;i++) {
               File file = new File(fileName[i]);
               FileOutputStream fos = new FileOutputStream(file);
               ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
               fos.close();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           return -1;
       }
       return 0;

   }


    /**
     * Constructs a plot showing the corrected average stacking rate per
     * fiscal year and writes it as a PNG image to each of the given files.
     * 
     * @param fileName the files to write the chart to
     * @return 0 on success, -1 on failure
     */
    public int createCorrAveStackingChart(String[] fileName) {
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sFormat = new SimpleDateFormat("MM/dd/yy");
        try {
            // Bounds are local midnight in the default time zone. Each year is a half-open range
            // [start, stop), so a store starting exactly on 10/01 belongs to the later year.
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            // FY04 starts on 05/24/2004 here, not on 10/01/2003 as in createAvePoTChart, so FY04
            // stores before that date are left out of this chart.
            fy04Start = dFormat.parse("05/24/2004");
            fy04Stop = dFormat.parse("10/01/2004");
            // FY03 and FY02 bounds are parsed but unused in this method; FY03 starts on
            // 03/29/2003, not in October.
            fy03Start = dFormat.parse("03/29/2003");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        } catch (Exception e) {
            // A parse failure returns -1 before any series is built or any file is touched.
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",
                Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",
                Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",
                Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",
                Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",
                Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",
                Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",
                Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",
                Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",
                Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",
                Second.class);
        // A store is plotted only if its average luminosity is not NaN, even though the plotted
        // value is the corrected stacking rate. The loop direction does not affect the result,
        // because TimeSeries keeps its items ordered by period.
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0
                    && storeStart[j].compareTo(fy04Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                // Any exception skips just this store. This includes the SeriesException that
                // TimeSeries raises when two stores fall in the same second, so only the first one
                // visited in that second is kept.
                try {
                    seriesFY04Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0
                    && storeStart[j].compareTo(fy05Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY05Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0
                    && storeStart[j].compareTo(fy06Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY06Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy07Start) >= 0
                    && storeStart[j].compareTo(fy07Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY07Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0
                    && storeStart[j].compareTo(fy08Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY08Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0
                    && storeStart[j].compareTo(fy09Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY09Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0
                    && storeStart[j].compareTo(fy10Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY10Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0
                    && storeStart[j].compareTo(fy11Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY11Lum.add(new Second(storeStart[j]),
                            stackEffs[j].getCorrectedAverageRate());
                } catch (Exception e) {
                }
            }
        }
        // The order of addition sets the series index: 0 is FY11, 7 is FY04. The setSeriesPaint
        // calls below depend on this order. FY03 and FY02 are not added, so they never appear.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        // create the plot
        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis(
                "Corrected Average Stacking Rate (mA/hour)");
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        // Renderer type 1 draws shapes only, so each store is a separate marker with no connecting
        // line.
        intLumPlot.setRenderer(new StandardXYItemRenderer(
                1, new StandardXYToolTipGenerator()));
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        // FY06, FY05 and FY04 have no color field and use fixed AWT colors instead.
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        JFreeChart chart = new JFreeChart("Corrected Average Stacking Rate",
                JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
        try {
            // Each name gets its own 600x400 PNG. An empty array writes nothing and still returns
            // 0.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // The finally block closes the stream even when writing fails.
                    ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The first failing file stops the loop. Files before it are already written, and the
            // files after it are not.
            return -1;
        }
        return 0;
    }


    /**
     * Constructs a plot showing average protons on target per fiscal year and
     * writes it as a PNG image to each of the given files.
     * 
     * @param fileName the files to write the chart to
     * @return 0 on success, -1 on failure
     */
    public int createAvePoTChart(String[] fileName) {
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sFormat = new SimpleDateFormat("MM/dd/yy");
        try {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            // Here FY04 covers the full year from 10/01/2003, unlike in
            // createCorrAveStackingChart.
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("03/29/2003");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",
                Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",
                Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",
                Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",
                Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",
                Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",
                Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",
                Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",
                Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",
                Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",
                Second.class);
        // As in the other chart, the filter checks storeAveLum for NaN, not the plotted
        // dmtor109avg. A NaN in dmtor109avg is therefore still added.
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy02Start) >= 0
                    && storeStart[j].compareTo(fy02Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                // Swallowing exceptions drops stores that share a second with one already added. A
                // null stackParams[j] is also skipped this way.
                try {
                    seriesFY02Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy03Start) >= 0
                    && storeStart[j].compareTo(fy03Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY03Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0
                    && storeStart[j].compareTo(fy04Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY04Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0
                    && storeStart[j].compareTo(fy05Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY05Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0
                    && storeStart[j].compareTo(fy06Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY06Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy07Start) >= 0
                    && storeStart[j].compareTo(fy07Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY07Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0
                    && storeStart[j].compareTo(fy08Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY08Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0
                    && storeStart[j].compareTo(fy09Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY09Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0
                    && storeStart[j].compareTo(fy10Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY10Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0
                    && storeStart[j].compareTo(fy11Stop) < 0
                    && !Double.isNaN(storeAveLum[j])) {
                try {
                    seriesFY11Lum.add(new Second(storeStart[j]),
                            stackParams[j].dmtor109avg);
                } catch (Exception e) {
                }
            }
        }
        // Series index 0 is FY11 and index 8 is FY03. FY02 is filled above but never added, so it
        // is not drawn.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        // create the plot
        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Average Protons on Target (e12)");
        // Setting fixed bounds turns off auto-range, so values outside 0 to 10 are drawn out of
        // view instead of widening the axis.
        valueAxis.setLowerBound(0.0d);
        valueAxis.setUpperBound(10.0d);
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(
                1, new StandardXYToolTipGenerator()));
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        // Index 8 is FY03. This color only applies because this method adds a ninth series.
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        JFreeChart chart = new JFreeChart("Average Protons on Target",
                JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                java.io.File file = new java.io.File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    //
    // create a time plot of available Pbars by fiscal year
    //
    //
    public int createAvailablePbarsChart(String[] fileName) {
        // Parsed in the default time zone, so the fiscal-year bounds are local midnights.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
        Date fy02Start, fy02Stop;
        Date fy03Start, fy03Stop;
        Date fy05Start, fy05Stop, fy04Start, fy04Stop;
        Date fy06Start, fy06Stop;
        try {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");
        } catch (Exception e) { //Catches ParseException
            e.printStackTrace();
            return -1;
        }
        // Assign timeserie values

        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

        // Walks from the highest row down, so points are added in reverse row order.
        for (int j = iRow - 1; j > -1; j--) {
            // Each year is half-open, with start inclusive and stop exclusive, so a store starting
            // exactly at midnight on October 1 falls in the new year.
            if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        // TimeSeries keyed by Second rejects a second point in the same second.
                        // The exception is swallowed, and the later duplicate is dropped.
                        seriesFY02Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY03Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY04Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY05Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY06Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY07Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY08Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY09Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY10Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (int j = iRow - 1; j > -1; j--) {
            if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0) {
                if (!Double.isNaN(startPbars[j])) {
                    try {
                        seriesFY11Lum.add(new Second(storeStart[j]), startPbars[j]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        //
        //  find the maximum and the most recent available Pbars to display in the title

        double maxPbars = 0.0;
        // Taken without a NaN check. A NaN here is printed as DecimalFormat's NaN symbol, and an
        // empty array throws.
        double mostRecentPbars = startPbars[0];
        // maxPbars starts at 0.0, so if every value is NaN or negative the title shows .0
        for (int j = iRow - 1; j > -1; j--) {
            if (!Double.isNaN(startPbars[j])) {
                if (startPbars[j] > maxPbars) {
                    maxPbars = startPbars[j];
                }
            }
        }

        //
        //   Create the TimeSeriesCollection of the various Fiscal Year data
        final TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);


        // Insertion order fixes the series indices used by setSeriesPaint below: FY11 is 0 and
        // FY02 is 9. Reordering these calls recolours the years.
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        //
        // Create the time plot with dates and available Pbars
        //

        final DateAxis timeAxis = new DateAxis(" ");
        final NumberAxis valueAxis = new NumberAxis("Available Pbars (e10)");

        // The null renderer is replaced on the next line.
        final XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);

        // Shapes only. Points are not joined.
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        intLumPlot.getRenderer().setSeriesPaint(9, Color.green);

        // One decimal place: 123.456 prints as 123.5, and 0.0 prints as .0 because no integer
        // digit is required.
        final DecimalFormat df2 = new DecimalFormat("####.0;-####.0");
        String title = "Pbars available to the Collider  Max: " + df2.format(maxPbars) + " Most Recent:  " +
                df2.format(mostRecentPbars);

        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            // Writes the same 600x400 PNG to every name. The first failure returns -1, and files
            // after it are not written.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        // 0 on success, -1 if the bound parsing or any file write failed.
        return 0;

    }



    //
    // create a weekly integrated luminosity history plot over fiscal years
    //
    //
        public int createFYIntLuminosityPerWeekChart(String[] fileName) {
            SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
            Date dDate;
            Date fy02Start, fy02Stop;
            Date fy03Start, fy03Stop;
            Date fy05Start, fy05Stop, fy04Start, fy04Stop;
            Date fy06Start, fy06Stop;

            try {
                fy06Start = dFormat.parse("10/01/2005");
                fy06Stop = dFormat.parse("10/01/2006");
                fy05Start = dFormat.parse("10/01/2004");
                fy05Stop = dFormat.parse("10/01/2005");
                fy04Start = dFormat.parse("10/01/2003");
                fy04Stop = dFormat.parse("10/01/2004");
                fy03Start = dFormat.parse("10/01/2002");
                fy03Stop = dFormat.parse("10/01/2003");
                fy02Start = dFormat.parse("10/01/2001");
                fy02Stop = dFormat.parse("10/01/2002");
            } catch (Exception e) { //Catches ParseException
                e.printStackTrace();
                return -1;
            }
    // Assign timeserie values

            XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
            XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
            XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
            XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
            XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
            XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
            XYSeries seriesFY05Lum = new XYSeries("Fiscal Year 05 ");
            XYSeries seriesFY04Lum = new XYSeries("Fiscal Year 04 ");
            XYSeries seriesFY03Lum = new XYSeries("Fiscal Year 03 ");
            XYSeries seriesFY02Lum = new XYSeries("Fiscal Year 02 ");

            // Sized by nRows but filled up to iRow, so iRow must not exceed nRows.
            double[] lumperHour = new double[nRows];
            double[] lumperWeek = new double[nRows];
            double[] storeHoursperWeek = new double[nRows];

            double sEnd1, sEnd2, dTime, Fy11Days, days5stores;
            int iOff = 5;    // use the difference from 5 stores to remove spikes
            //
            // find the luminosity per hour between the stores.
            // use the 5 store difference to remove the spikes
            //
            for (int j = 0; j < iRow; j++) {
                // The lookahead reads rows up to iRow-1+iOff, so goodData, sumIntLum,
                // sumStoreHours, storeEnd and storeStart need at least iRow+5 entries. Equal
                // store-hour sums five rows apart divide by zero and give an infinite or NaN rate.
                // Rows failing this check keep 0.0 in lumperWeek and are still plotted below,
                // because that filter tests avePeakLum.
                if (goodData[j] == 1 && goodData[j + iOff] == 1) {
                    lumperHour[j] = (sumIntLum[j] - sumIntLum[j + iOff]) / (sumStoreHours[j] - sumStoreHours[j + iOff]);
                    //
                    //  Find the store hours per week by finding the difference in days between
                    //  store end and start iOff stores apart and finding the store hours for that interval
                    //
                    sEnd1 = storeEnd[j].getTime();
                    // The interval runs from the start of store j+iOff-1 to the end of store j,
                    // covering the five stores j..j+4 whose hours the difference spans.
                    sEnd2 = storeStart[j + iOff - 1].getTime();
                    // 86400000 ms per day. For example, 60 store hours over a 3.5-day span gives
                    // 60 / 3.5 * 7 = 120 hours per week. With 2000 per hour, lumperWeek is 2000 *
                    // 120 / 1000 = 240.
                    days5stores = (sEnd1 - sEnd2) / 86400000.;
                    storeHoursperWeek[j] = -(sumStoreHours[j] - sumStoreHours[j + iOff]) / (days5stores) * 7.;
                    lumperWeek[j] = lumperHour[j] * storeHoursperWeek[j] / 1000.;
                }
            }
            //
            //   add the weekly luminosity against days into each fiscal year
            //
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0) {
                    // Rows are selected by avePeakLum, not by whether lumperWeek was computed.
                    if (!Double.isNaN(avePeakLum[j])) {
                        // The x value is days since that year's October 1. A store starting at
                        // local midnight on 01/01/2004 gives 92. Where daylight saving applies,
                        // the hour shift adds a fraction of a day.
                        dTime = storeStart[j].getTime() - fy04Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY04Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy03Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY03Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy02Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY02Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy05Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY05Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy06Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY06Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy07Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY07Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy08Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY08Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy09Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY09Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy10Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY10Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            for (int j = 0; j < iRow; j++) {
                if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0) {
                    if (!Double.isNaN(avePeakLum[j])) {
                        dTime = storeStart[j].getTime() - fy11Start.getTime();
                        Fy11Days = dTime / 86400000.;
                        try {
                            seriesFY11Lum.add(Fy11Days, lumperWeek[j]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            //
            //
            //   FY11 design and base estimates on weekly basis
            //
            //  find the incremental value of design projections from the integrated sums
            int nDesign = desPeakLum11.length;
            double[] desLum = new double[nDesign];
            double[] desInvestLum = new double[nDesign];
            double[] baseLum = new double[nDesign];
            double[] baseInvestLum = new double[nDesign];

                         //
            //  find the difference for all week projections for incremental number (total-previous total)
            //
            desLum[0] = desIntWeekLum11[0];
            baseLum[0] = baseIntWeekLum11[0];
            for (int i = 1; i < nDesign; i++) {
                desLum[i] = desIntWeekLum11[i] - desIntWeekLum11[i - 1];
                baseLum[i] = baseIntWeekLum11[i] - baseIntWeekLum11[i - 1];
            }
            XYSeries seriesDesignLum = new XYSeries("Design");
            XYSeries seriesBaseLum = new XYSeries("Base");

            for (int i = 0; i < nDesign; i++) {
                try {
                    // "yy" resolves the century to within 80 years before and 20 years after the
                    // time the format object was created. A date that fails to parse prints a
                    // trace, and only that week is skipped.
                    dDate = dFormat2.parse(designDate11[i]);
                    Date today = new Date();
                    // Design dates are measured from the FY11 start so they overlay every year on
                    // the same days-since-October-1 axis.
                    dTime = dDate.getTime() - fy11Start.getTime();
                    Fy11Days = dTime / 86400000.;

                    seriesDesignLum.add(Fy11Days, desLum[i]);
                    seriesBaseLum.add(Fy11Days, baseLum[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //
            //   Create the XYSeriesCollection of the various Fiscal Year data and of the design and base data
            final XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
            // Same order as the paints below. FY11 is index 0 of dataset 0.
            dataFYLum.addSeries(seriesFY10Lum);
            dataFYLum.addSeries(seriesFY09Lum);
            dataFYLum.addSeries(seriesFY08Lum);
            dataFYLum.addSeries(seriesFY07Lum);
            dataFYLum.addSeries(seriesFY06Lum);
            dataFYLum.addSeries(seriesFY05Lum);
            dataFYLum.addSeries(seriesFY04Lum);
            dataFYLum.addSeries(seriesFY03Lum);
            dataFYLum.addSeries(seriesFY02Lum);

            final XYSeriesCollection desFYLum = new XYSeriesCollection(seriesDesignLum);
            desFYLum.addSeries(seriesBaseLum);

            //
            // Create the plot with days, weekly integrated luminosity and the design and base data
            //
            final ValueAxis timeAxis = new NumberAxis("Days since October 1 ");
            final NumberAxis valueAxis = new NumberAxis("Weekly Integrated Luminosity (1/pb)");

            final XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);

            intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
            // Lines only, for the design and base curves.
            XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

            intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
            intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
            intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
            intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
            intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
            intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
            intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
            intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
            intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
            intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
            rend2.setSeriesPaint(0, Color.red);
            rend2.setSeriesPaint(1, Color.blue);

            // Dataset 1 has its own renderer, so its series 0 and 1 are coloured by rend2 and not
            // by the fiscal-year paints of dataset 0.
            intLumPlot.setDataset(1, desFYLum);
            intLumPlot.setRenderer(1, rend2);

            final JFreeChart chart = new JFreeChart("Weekly Integrated Luminosity (1/pb)",
                    JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);


            try {

                for (int i = 0; i < fileName.length; i++) {
                    File file = new File(fileName[i]);
                    FileOutputStream fos = new FileOutputStream(file);
                    ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
            // 0 on success, -1 if the bound parsing or any file write failed. A bad design date
            // does not change the result.
            return 0;

        }


    /**
     * Returns 0 on success and -1 when date parsing or file writing fails.
     */
    public int createIntLuminosityInYearChart(String [] fileName) {

        // This local shadows the static dFormat, so this method works even when the static field
        // is unset.
        final SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yy");

        // Arrays are sized by nRows while loops run to iRow, so iRow must not exceed nRows.
        double [] lumLastYear = new double[nRows];

        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;


        try {
            // The dates are parsed in the default time zone, so each boundary is local midnight. A
            // parse failure makes the method return -1 before any chart is built.
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop  = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop  = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop  = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop  = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop  = dFormat.parse("10/01/2002");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // The trailing spaces in the names are part of the legend text. They also keep each key
        // distinct inside the collection.
        TimeSeries seriesFY11Lum   = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum   = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum   = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum   = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum   = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum   = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum   = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum   = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum   = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum   = new TimeSeries("Fiscal Year 02", Second.class);

        // For each store, sum the luminosity of the stores within the preceding 365 days
        for (int i = 0; i < iRow; i++) {

            long storeTime = storeStart[i].getTime();
            // The product is built in two steps because 60*60*24*365*1000 in int arithmetic would
            // overflow; 31,536,000 fits in an int, and multiplying the long by 1000 gives
            // 31,536,000,000 ms. A leap year is not counted.
            long yearAgo   = 60*60*24*365;
            yearAgo = yearAgo * 1000;
            long oneYearTime = storeTime - yearAgo;


            Date oneYearAgo = new Date (oneYearTime );

            lumLastYear[i] = 0.0;
            // Higher indices hold earlier stores. The loop scans toward older stores and stops at
            // the first store that began before the one-year mark. If no such store exists,
            // lumLastYear[i] stays 0.
            for (int j = i + 1;  j < iRow; j++) {
                if(storeStart[j].before(oneYearAgo)) {
                        // This is the difference of running sums, divided by 1000 to match the
                        // 1/pb axis. sumIntLum is read at j+1, which requires at least j+2
                        // entries.
                        lumLastYear[i] = (sumIntLum[j+1] - sumIntLum[i])/1000.;
                        // Setting j to iRow ends the scan after the first match.
                        j = iRow;
                }

            }

        }

        // Fill the 10 series with the data
        for (int j = iRow-1; j > -1; j--) {
            // Each fiscal year is the half-open range [Oct 1, next Oct 1). Stores with a NaN
            // average luminosity are left out. Iterating from iRow-1 down to 0 adds points oldest
            // first.
            if((storeStart[j].compareTo(fy02Start) >= 0) && (storeStart[j].compareTo(fy02Stop) < 0)
                     &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                // TimeSeries.add throws when a second store starts in the same second. The empty
                // catch drops that duplicate and keeps the first one added.
                seriesFY02Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy03Start) >= 0) && (storeStart[j].compareTo(fy03Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY03Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy04Start) >= 0) && (storeStart[j].compareTo(fy04Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY04Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy05Start) >= 0) && (storeStart[j].compareTo(fy05Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY05Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy06Start) >= 0) && (storeStart[j].compareTo(fy06Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY06Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            // fy07Start through fy11Stop are static and must be set before this call.
            // Date.compareTo with a null argument throws NullPointerException, and that exception
            // is not caught here.
            if((storeStart[j].compareTo(fy07Start) >= 0) && (storeStart[j].compareTo(fy07Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY07Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy08Start) >= 0) && (storeStart[j].compareTo(fy08Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY08Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy09Start) >= 0) && (storeStart[j].compareTo(fy09Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j]))) {
                try {
                seriesFY09Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy10Start) >= 0) && (storeStart[j].compareTo(fy10Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY10Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy11Start) >= 0) && (storeStart[j].compareTo(fy11Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY11Lum.add(new Second(storeStart[j]), lumLastYear[j]);
                }
                catch(Exception e0) {
                 }
            }
        }


        // Add the 10 series dataset  together with the plot to the chart
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        // Series index follows insertion order: FY11 is index 0 and FY02 is index 9.
        // setSeriesPaint below colors by index, so the two lists must stay in the same order.
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity in a Year(1/pb)");

        // The renderer is passed as null and set on the next line, so no default renderer is used.
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis,null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        intLumPlot.getRenderer().setSeriesPaint(9, Color.green);

        JFreeChart chart = new JFreeChart("Integrated Luminosity in Previous Year", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            // Every name receives the same 600x400 PNG. On any failure the method returns -1, and
            // files written before the failure remain on disk.
            for (int i = 0; i < fileName.length; i++) {
            File file = new File(fileName[i]);
            FileOutputStream fos = new FileOutputStream(file);
            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }



    /**
     * The weekly figure for each store averages five consecutive stores and projects them to seven
     * days. Returns 0 on success and -1 on failure.
     */
    public int createIntLuminosityPerWeekChart(String [] fileName) {

        final SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yy");

        Date fy02Start = null;
        Date fy02Stop = null;
        Date fy03Start = null;
        Date fy03Stop = null;
        Date fy04Start = null;
        Date fy04Stop = null;
        Date fy05Start = null;
        Date fy05Stop = null;
        Date fy06Start = null;
        Date fy06Stop = null;


        try {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop  = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop  = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop  = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop  = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop  = dFormat.parse("10/01/2002");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFY11Lum   = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum   = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum   = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum   = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum   = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum   = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum   = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum   = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum   = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum   = new TimeSeries("Fiscal Year 02", Second.class);

        double[] lumperHour = new double[nRows];
        double[] lumperWeek = new double[nRows];
        double[] storeHoursperWeek = new double[nRows];


        // Weekly rates averaged over the last 5 stores
        int iOff = 5;
        for (int j = 0;  j < iRow; j++) {

            // This reads five entries past j, so goodData, sumIntLum, sumStoreHours and storeStart
            // must hold at least iRow + 5 entries. A point is computed only when both ends of the
            // five-store window are flagged 1; otherwise it stays 0.
            if(goodData[j] == 1 && goodData[j+iOff] == 1) {

                // This is the luminosity per store hour over stores j..j+4. Both differences have
                // the same sign, so the ratio is positive. If the hours difference is zero, the
                // double division yields NaN or Infinity rather than throwing.
                lumperHour[j]  = (sumIntLum[j]   - sumIntLum[j+iOff])/(sumStoreHours[j] - sumStoreHours[j+iOff]);

                long sEnd1 = storeEnd[j].getTime();
                // The span runs from the start of store j+4 to the end of store j, so it covers
                // all five stores.
                long sEnd2 = storeStart[j+iOff-1].getTime();

                // Milliseconds are converted to days. For example, 302,400,000 ms gives 3.5 days.
                double days5stores = ((double) (sEnd1 - sEnd2))/86400000.;

                // The negation makes the hours positive only when the running sums grow with the
                // index. For example, 60 hours over 3.5 days gives 17.14 hours per day, and line
                // 345 turns that into 120 per week.
                storeHoursperWeek[j] =  -(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores;                 

                storeHoursperWeek[j] =  storeHoursperWeek[j]*7.;

                // The rate times the weekly hours gives luminosity per week. For example, 2.5 per
                // hour times 120 hours is 300, and dividing by 1000 gives 0.3 on the 1/pb axis.
                lumperWeek[j]  = lumperHour[j]*storeHoursperWeek[j]/1000.;
            }

        }

        // Fill the 10 series with the data
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy02Start) >= 0) && (storeStart[j].compareTo(fy02Stop) < 0)
                     &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY02Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy03Start) >= 0) && (storeStart[j].compareTo(fy03Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY03Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy04Start) >= 0) && (storeStart[j].compareTo(fy04Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY04Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy05Start) >= 0) && (storeStart[j].compareTo(fy05Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY05Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy06Start) >= 0) && (storeStart[j].compareTo(fy06Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY06Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy07Start) >= 0) && (storeStart[j].compareTo(fy07Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY07Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy08Start) >= 0) && (storeStart[j].compareTo(fy08Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY08Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy09Start) >= 0) && (storeStart[j].compareTo(fy09Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j]))) {
                try {
                seriesFY09Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy10Start) >= 0) && (storeStart[j].compareTo(fy10Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY10Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }
        for (int j = iRow-1; j > -1; j--) {
            if((storeStart[j].compareTo(fy11Start) >= 0) && (storeStart[j].compareTo(fy11Stop) < 0)
                    &&  !(Double.isNaN(storeAveLum[j])) ) {
                try {
                seriesFY11Lum.add(new Second(storeStart[j]), lumperWeek[j]);
                }
                catch(Exception e0) {
                 }
            }
        }


        // Add the 10 series dataset  together with the plot to the chart
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);
        dataFYLum.addSeries(seriesFY05Lum);
        dataFYLum.addSeries(seriesFY04Lum);
        dataFYLum.addSeries(seriesFY03Lum);
        dataFYLum.addSeries(seriesFY02Lum);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");

        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis,null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        intLumPlot.getRenderer().setSeriesPaint(9, Color.green);

        JFreeChart chart = new JFreeChart("5x Average Integrated Luminosity per Week", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            for (int i = 0; i < fileName.length; i++) {
            File file = new File(fileName[i]);
            FileOutputStream fos = new FileOutputStream(file);
            ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }



    /**
     * dStart and dStop must match the static dFormat pattern. Returns 0 on success and -1 on
     * failure.
     */
    public int createIntegratedLuminosityAndStoreHoursPerWeekChart(String [] fileName, String dStart, String dStop ) {

        TimeSeries seriesIntLum   = new TimeSeries("Integrated Luminosity (1/pb) per week", Second.class);
        TimeSeries seriesStoreHours   = new TimeSeries("Store Hours per week", Second.class);

        double[] lumperHour = new double[nRows];
        double[] lumperWeek = new double[nRows];
        double[] storeHoursperWeek = new double[nRows];

        Date dateStart = new Date();
        Date dateStop  = new Date();


        try {
            // This uses the static dFormat, not a local. If it is null, the resulting
            // NullPointerException is caught and the method returns -1.
            dateStart = dFormat.parse(dStart);
            dateStop  = dFormat.parse(dStop);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Weekly rates averaged over the last 5 stores, within the requested dates
        int iOff = 5;
        for (int j = 0;  j < iRow; j++) {

            // The requested window is [dStart, dStop). Stores outside it, or without valid data at
            // both ends, add no point.
            if((storeStart[j].compareTo(dateStart) >= 0) && (storeStart[j].compareTo(dateStop) < 0) ) {
                if(goodData[j] == 1 && goodData[j+iOff] == 1) {

                    lumperHour[j]  = (sumIntLum[j]   - sumIntLum[j+iOff])/(sumStoreHours[j] - sumStoreHours[j+iOff]);

                    long sEnd1 = storeEnd[j].getTime();
                    long sEnd2 = storeStart[j+iOff-1].getTime();

                    double days5stores = ((double) (sEnd1 - sEnd2))/86400000.;

                    storeHoursperWeek[j] =  -(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores;

                    storeHoursperWeek[j] =  storeHoursperWeek[j]*7.;

                    // Unlike the other weekly chart, lumperWeek is kept in the unscaled unit here.
                    // The division by 1000 happens only when the point is added.
                    lumperWeek[j]  = lumperHour[j]*storeHoursperWeek[j];

                    seriesIntLum.add(new Second(storeStart[j]), lumperWeek[j]/1000.);
                    seriesStoreHours.add(new Second(storeStart[j]), storeHoursperWeek[j]);
                }

            }

        }


        TimeSeriesCollection dataIntLum = new TimeSeriesCollection(seriesIntLum);

        TimeSeriesCollection dataStoreHours = new TimeSeriesCollection(seriesStoreHours);



        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb) per week");
        NumberAxis value2Axis = new NumberAxis("Store Hours per week");


        XYPlot intLumPlot = new XYPlot(dataIntLum, timeAxis, valueAxis,null);

        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator() );

        // The store hours dataset is index 1, drawn with its own renderer and mapped to the second
        // range axis. This keeps the hours from sharing a scale with luminosity.
        intLumPlot.setRangeAxis(1, value2Axis);
        intLumPlot.setDataset(1, dataStoreHours);
        intLumPlot.setRenderer(1, rend2);
        intLumPlot.mapDatasetToRangeAxis(1, 1);


        JFreeChart chart = new JFreeChart("Integrated Luminosity and Store Hours per week", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }


    /**
     * Plots two series: the ten-store sliding average of store hours per week, and a running
     * average from the last qualifying row, less fixed down days.
     */
    public int createFYAverageStoreHoursPerWeekChart(String[] fileName, String dStart, String dStop) {
        TimeSeries seriesAveStoreHours = new TimeSeries("10X Average Store Hours per week", Second.class);
        TimeSeries seriesFYAveStoreHours = new TimeSeries ("FY Average Store Hours per week", Second.class);
        double FYstoreHoursperWeek[] = new double[nRows]; 
        double storeHoursperWeek[] = new double[nRows]; 

        Date dateStart = new Date();
        Date dateStop = new Date();
        Date fy06downEnd = new Date();
        Date fy06end = new Date();
        Date fy07downEnd = new Date();
        Date fy07end = new Date();
        Date fy08downEnd = new Date();
        Date fy08end = new Date();
        Date fy09downEnd = new Date();
        Date fy09end = new Date();
        Date fy10downEnd = new Date();
        Date fy10end = new Date();
        int iOff, iOffFYBegin;
        try {
            // The literals below rely on the static dFormat using the MM/dd/yyyy pattern. Any
            // parse failure returns -1 before a chart is built.
            dateStart = dFormat.parse(dStart);
            dateStop = dFormat.parse(dStop);
            fy06downEnd = dFormat.parse("06/12/2006");
            fy06end = dFormat.parse("10/01/2006");
            fy07downEnd = dFormat.parse("08/06/2007");
            fy07end = dFormat.parse("10/01/2007");
            fy08downEnd = dFormat.parse("08/24/2007");
            fy08end = dFormat.parse("10/01/2007");
            fy09downEnd = dFormat.parse("09/10/2009");
            fy09end = dFormat.parse("10/01/2009");
            fy10downEnd = dFormat.parse("08/15/2010");
            fy10end = dFormat.parse("10/01/2010");
            
            iOff = 10;
            iOffFYBegin = 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        for (int j = 0; j < iRow; j++ ) {
            // A row qualifies only if storeStart is in the half-open window [dStart, dStop) and
            // both this row and the row iOff further on are flagged good. goodData, storeEnd,
            // storeStart and sumStoreHours must therefore reach index j + 10 for every qualifying
            // j.
            if (((storeStart[j].compareTo(dateStart) >= 0) && storeStart[j].compareTo(dateStop) < 0) == true
                     && goodData[j] == 1 && goodData[j+iOff] == 1) {
                long  sEnd1 = storeEnd[j].getTime();
                long  sEnd2 = storeStart[j+iOff-1].getTime();
                // This is the span in days from storeStart of row j+9 to storeEnd of row j,
                // covering ten stores. The next line takes sumStoreHours[j+10] minus
                // sumStoreHours[j]. For example, 400 store hours over a 35-day span gives 400 / 35
                // * 7 = 80 hours per week.
                double days5stores = (sEnd1 - sEnd2) / (24*3600*1000.0);
                storeHoursperWeek[j] = -(sumStoreHours[j] - sumStoreHours[j+iOff]) / days5stores * 7.0;
                seriesAveStoreHours.add(new Second(storeStart[j]), storeHoursperWeek[j]);
                // This ends as the last qualifying index, which the second loop uses as the fixed
                // starting row.
                iOffFYBegin = j;
            }
        }
        for (int j = 0; j < iRow; j++ ) {
            if (((storeStart[j].compareTo(dateStart) >= 0) && storeStart[j].compareTo(dateStop) < 0) == true
                    && goodData[j] == 1) {
                long  sEnd1 = storeEnd[j].getTime();
                long  sEnd2 = storeStart[iOffFYBegin].getTime();
                // The span runs from the fixed starting row up to this row. Each point is the
                // average of everything since that row, not a sliding window.
                double days5stores = (sEnd1 - sEnd2) / (24*3600*1000.0);
                // leave out the down days of each fiscal year
                if ((storeStart[j].compareTo(fy06downEnd) >= 0) && (storeStart[j].compareTo(fy06end) < 0) == true) {
                    days5stores -= 105;
                }
                if ((storeStart[j].compareTo(fy07downEnd) >= 0) && (storeStart[j].compareTo(fy07end) < 0) == true) {
                    days5stores -= 61;
                }
                if ((storeStart[j].compareTo(fy08downEnd) >= 0) && (storeStart[j].compareTo(fy08end) < 0) == true) {
                    days5stores -= 0;
                }
                if ((storeStart[j].compareTo(fy09downEnd) >= 0) && (storeStart[j].compareTo(fy09end) < 0) == true) {
                    days5stores -= 87;
                }
                if ((storeStart[j].compareTo(fy10downEnd) >= 0) && (storeStart[j].compareTo(fy10end) < 0) == true) {
                    days5stores -= 28;
                }
                FYstoreHoursperWeek[j] = -(sumStoreHours[j] - sumStoreHours[iOffFYBegin]) / days5stores * 7.0;
                seriesFYAveStoreHours.add(new Second(storeStart[j]), FYstoreHoursperWeek[j]);
            }
        }
        TimeSeriesCollection dataFYStoreHours = new TimeSeriesCollection(seriesFYAveStoreHours);
        dataFYStoreHours.addSeries(seriesAveStoreHours);
        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Store Hours per week");
        XYPlot storeHoursPlot = new XYPlot(dataFYStoreHours, timeAxis, valueAxis, null);
        storeHoursPlot.setRenderer(new StandardXYItemRenderer(1,
                new StandardXYToolTipGenerator()));

        // Rows outside the window, or not flagged good, keep 0.0. The title therefore falls back
        // to row 1 when row 0 was skipped, and nRows must be at least 2 for that fallback.
        DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
        String title = "FY Average Store Hours per week " + df2.format(FYstoreHoursperWeek[0]);
        if (0.0 == FYstoreHoursperWeek[0]) title = "FY Average Store Hours per week " + df2.format(FYstoreHoursperWeek[1]);
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, storeHoursPlot, true);
        try {
            // The same 600x400 PNG is written to every path. An empty array writes nothing and
            // still returns 0. A failure on one path returns -1, after earlier files were already
            // written.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
       } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Plots each store's pbar accumulation rate as lines, with ten-store averages as shapes, in
     * one series per fiscal year.
     */
    public int createAveragePbarAccumulationRateChart(String[] fileName, String dStart, String dStop) {
        // This local format shadows the static dFormat, so dStart and dStop must be MM/dd/yyyy.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat tFormat = new SimpleDateFormat("MM/dd/yy");
        Date fy06Start, fy06Stop;
        Date fy05Start, fy05Stop;
        Date fy04Start, fy04Stop;
        Date fy03Start, fy03Stop;
        Date fy02Start, fy02Stop;
        
        try {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");
            fy05Start = dFormat.parse("10/01/2004");
            fy05Stop = dFormat.parse("10/01/2005");
            fy04Start = dFormat.parse("10/01/2003");
            fy04Stop = dFormat.parse("10/01/2004");
            fy03Start = dFormat.parse("10/01/2002");
            fy03Stop = dFormat.parse("10/01/2003");
            fy02Start = dFormat.parse("10/01/2001");
            fy02Stop = dFormat.parse("10/01/2002");

       } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

        TimeSeries seriesFY11Ave = new TimeSeries("Fiscal Year 11 ", Second.class);
        TimeSeries seriesFY10Ave = new TimeSeries("Fiscal Year 10 ", Second.class);
        TimeSeries seriesFY09Ave = new TimeSeries("Fiscal Year 09 ", Second.class);
        TimeSeries seriesFY08Ave = new TimeSeries("Fiscal Year 08 ", Second.class);
        TimeSeries seriesFY07Ave = new TimeSeries("Fiscal Year 07 ", Second.class);
        TimeSeries seriesFY06Ave = new TimeSeries("Fiscal Year 06 ", Second.class);
        TimeSeries seriesFY05Ave = new TimeSeries("Fiscal Year 05 ", Second.class);
        TimeSeries seriesFY04Ave = new TimeSeries("Fiscal Year 04", Second.class);
        TimeSeries seriesFY03Ave = new TimeSeries("Fiscal Year 03", Second.class);
        TimeSeries seriesFY02Ave = new TimeSeries("Fiscal Year 02", Second.class);
        Date dateStart = new Date();
        Date dateStop = new Date();
        boolean include02 = false;
        boolean include03 = false;
        boolean include04 = false;
        boolean include05 = false;
        boolean include06 = false;
        boolean include07 = false;
        boolean include08 = false;
        boolean include09 = false;
        boolean include10 = false;
        boolean include11 = false;
      
        try {
            dateStart = dFormat.parse(dStart);
            dateStop = dFormat.parse(dStop);
            int iOff = 5;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // The loop stops one short of iRow because each row reads storeStart and endPbars of row
        // j+1.
        for (int j = 0; j < iRow-1; j++ ) {
            double aveRate = 0.0;
            double ave5xRate = 0.0;
            int sOff = 10;
            boolean includeit = false;
            if (((storeStart[j].compareTo(dateStart) >= 0) && storeStart[j].compareTo(dateStop) < 0) == true
                    ) {
                long  sSetup = shotSetupStart[j].getTime();
                long  sStore = storeStart[j+1].getTime();
                double dTime = (sSetup - sStore) / (3600*1000.0);
                // The rate runs from the end of the previous store (row j+1) to shot setup of row
                // j, in e10 per hour. For example, startPbars 200 and endPbars[j+1] 20, twelve
                // hours apart, give 15.
                aveRate = (startPbars[j] - endPbars[j+1]) / dTime;
                includeit = true;
                // This reaches ten rows further on. Near the end of the arrays the index fails:
                // the trace is printed and ave5xRate stays 0.0, while the single-store point is
                // still plotted.
                try {
                sStore = storeStart[j+sOff].getTime();
                double dTime2 = (sSetup - sStore) / (3600*1000.0);
                // This is the pbars gained over ten stores, divided by the hours from storeStart
                // of row j+10 to this row's shot setup.
                ave5xRate = (sumStartPbars[j+sOff] - sumStartPbars[j] - (sumEndPbars[j+1] - sumEndPbars[j+1+sOff])) / dTime2;
                } catch (Exception e) { e.printStackTrace(); } 
            }
            // Each fiscal year is the half-open range from 1 October to the next 1 October. The
            // FY02 to FY06 bounds are local; FY07 to FY11 come from the static fields. The empty
            // catch drops any point TimeSeries rejects, such as a second store starting in the
            // same second.
            if (((storeStart[j].compareTo(fy02Start) >= 0) && storeStart[j].compareTo(fy02Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY02Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY02Ave.add(new Second(storeStart[j]), ave5xRate);
                     include02 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy03Start) >= 0) && storeStart[j].compareTo(fy03Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY03Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY03Ave.add(new Second(storeStart[j]), ave5xRate);
                     include03 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy04Start) >= 0) && storeStart[j].compareTo(fy04Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY04Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY04Ave.add(new Second(storeStart[j]), ave5xRate);
                     include04 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy05Start) >= 0) && storeStart[j].compareTo(fy05Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY05Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY05Ave.add(new Second(storeStart[j]), ave5xRate);
                     include05 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy06Start) >= 0) && storeStart[j].compareTo(fy06Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY06Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY06Ave.add(new Second(storeStart[j]), ave5xRate);
                     include06 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy07Start) >= 0) && storeStart[j].compareTo(fy07Stop) < 0) == true
                    && includeit == true) {
                try {
                     seriesFY07Lum.add(new Second(storeStart[j]), aveRate);
                     seriesFY07Ave.add(new Second(storeStart[j]), ave5xRate);
                     include07 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy08Start) >= 0) && storeStart[j].compareTo(fy08Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY08Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY08Ave.add(new Second(storeStart[j]), ave5xRate);
                    include08 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy09Start) >= 0) && storeStart[j].compareTo(fy09Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY09Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY09Ave.add(new Second(storeStart[j]), ave5xRate);
                    include09 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy10Start) >= 0) && storeStart[j].compareTo(fy10Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY10Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY10Ave.add(new Second(storeStart[j]), ave5xRate);
                    include10 = true;
                } catch (Exception e) {
                }
            }
            if (((storeStart[j].compareTo(fy11Start) >= 0) && storeStart[j].compareTo(fy11Stop) < 0) == true
                    && includeit == true) {
                try {
                    seriesFY11Lum.add(new Second(storeStart[j]), aveRate);
                    seriesFY11Ave.add(new Second(storeStart[j]), ave5xRate);
                    include11 = true;
                } catch (Exception e) {
                }
            }
        }
        // FY11 is always series 0, even when it has no points. Older years follow newest first,
        // and only if they have points.
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
        if (include10 == true) dataFYLum.addSeries(seriesFY10Lum) ;
        if (include09 == true) dataFYLum.addSeries(seriesFY09Lum) ;
        if (include08 == true) dataFYLum.addSeries(seriesFY08Lum) ;
        if (include07 == true) dataFYLum.addSeries(seriesFY07Lum) ;
        if (include06 == true) dataFYLum.addSeries(seriesFY06Lum) ;
        if (include05 == true) dataFYLum.addSeries(seriesFY05Lum) ;
        if (include04 == true) dataFYLum.addSeries(seriesFY04Lum) ;
        if (include03 == true) dataFYLum.addSeries(seriesFY03Lum) ;
        if (include02 == true) dataFYLum.addSeries(seriesFY02Lum) ;
        TimeSeriesCollection dataFYAve = new TimeSeriesCollection(seriesFY11Ave);
        if (include10 == true) dataFYAve.addSeries(seriesFY10Ave) ;
        if (include09 == true) dataFYAve.addSeries(seriesFY09Ave) ;
        if (include08 == true) dataFYAve.addSeries(seriesFY08Ave) ;
        if (include07 == true) dataFYAve.addSeries(seriesFY07Ave) ;
        if (include06 == true) dataFYAve.addSeries(seriesFY06Ave) ;
        if (include05 == true) dataFYAve.addSeries(seriesFY05Ave) ;
        if (include04 == true) dataFYAve.addSeries(seriesFY04Ave) ;
        if (include03 == true) dataFYAve.addSeries(seriesFY03Ave) ;
        if (include02 == true) dataFYAve.addSeries(seriesFY02Ave) ;
        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Average Accumulation Rate (e10/hour)");
        XYPlot peakLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        peakLumPlot.setRenderer(new StandardXYItemRenderer(1,
                new StandardXYToolTipGenerator()));
        // Style 3 draws shapes and lines, while the primary renderer's style 1 draws lines only.
        XYItemRenderer rend2 = new StandardXYItemRenderer(3, new StandardXYToolTipGenerator());
        // The bottom of the axis is fixed at zero, so negative rates fall below the visible range.
        valueAxis.setLowerBound(0.0);
        // Paints are set by series position, not by year. FY11 is always series 0, but older years
        // are added only when they have points, so a missing year moves every older year up one
        // slot and onto that slot's colour. For example, with FY10 empty, FY09 becomes series 1
        // and is drawn in fy10color.
        peakLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        peakLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        peakLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        peakLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        peakLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        peakLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
        peakLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
        peakLumPlot.getRenderer().setSeriesPaint(7, Color.red);
        peakLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
        peakLumPlot.getRenderer().setSeriesPaint(9, Color.green);
        // When FY02 has points, series 0 (FY11) is hidden on the primary renderer. Its dataset 1
        // shapes stay visible.
        if (include02 == true) peakLumPlot.getRenderer(0).setSeriesVisible(Boolean.FALSE);

        // This uses the same slot-to-colour map as the primary renderer. dataFYAve is built with
        // the same include flags in the same order, so each year's shapes match the colour of its
        // line.
        rend2.setSeriesPaint(0, fy11color);
        rend2.setSeriesPaint(1, fy10color);
        rend2.setSeriesPaint(2, fy09color);
        rend2.setSeriesPaint(3, fy08color);
        rend2.setSeriesPaint(4, fy07color);
        rend2.setSeriesPaint(5, Color.magenta);
        rend2.setSeriesPaint(6, Color.darkGray);
        rend2.setSeriesPaint(7, Color.red);
        rend2.setSeriesPaint(8, Color.blue);
        rend2.setSeriesPaint(9, Color.green);
        // These series are hidden from the legend so each fiscal year is listed once, from the
        // primary dataset.
        rend2.setSeriesVisibleInLegend(0, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(1, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(2, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(3, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(4, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(5, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(6, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(7, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(8, Boolean.FALSE);
        rend2.setSeriesVisibleInLegend(9, Boolean.FALSE);

        peakLumPlot.setDataset(1, dataFYAve);
        peakLumPlot.setRenderer(1, rend2);
        JFreeChart chart = new JFreeChart("Average Pbar Accumulation Rate", JFreeChart.DEFAULT_TITLE_FONT, peakLumPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;            
       } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }        
    }


    /**
     * Plots a five-row average of peak luminosity and pbar efficiency for each store that starts
     * in [dStart, dStop) and has goodData set both at its row and five rows later. goodData needs
     * at least iRow + 5 entries, and iRow must not exceed nRows.
     */
    public int createPeakLuminosityPbarEffChart(String fileName[], String dStart, String dStop) {

        TimeSeries seriesPeakLum = new TimeSeries("Peak Luminosity", Second.class);
        TimeSeries seriesPbarEff = new TimeSeries("Pbar Efficiency to low \u00ac\u00df", Second.class);

        double[] peakLum = new double[nRows], pbarEfficiency = new double[nRows];
        int i, j, iOff;
        Date dateStart = new Date(), dateStop = new Date();

        try {
            // Both strings must match dFormat; a parse failure returns -1 before any file is
            // touched.
            dateStart = dFormat.parse(dStart);
            dateStop = dFormat.parse(dStop);

            // Window length shared by the goodData check and the divisor below.
            iOff = 5;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        for (j = 0; j < iRow; j++) {
            if (storeStart[j].compareTo(dateStart) >= 0
                    && storeStart[j].compareTo(dateStop) < 0
                    && goodData[j] == 1
                    && goodData[j + iOff] == 1) {

                // Difference of the sums five rows apart, divided by five. For example,
                // sumPeakLum[j] = 100 and sumPeakLum[j + 5] = 150 give 10; the leading minus makes
                // a rising sum positive.
                peakLum[j] = -(sumPeakLum[j] - sumPeakLum[j + iOff]) / iOff;
                pbarEfficiency[j] = -(sumPbarEff[j] - sumPbarEff[j + iOff]) / iOff;

                // TimeSeries throws on a second value for the same Second, and these adds sit
                // outside the try. Two stores starting within one second therefore end the call
                // with an exception rather than -1.
                seriesPeakLum.add(new Second(storeStart[j]), peakLum[j]);
                seriesPbarEff.add(new Second(storeStart[j]), pbarEfficiency[j]);
            }
        }

        // plot peak luminosity to the left axis
        TimeSeriesCollection dataPeakLum = new TimeSeriesCollection(seriesPeakLum);
        TimeSeriesCollection dataPbarEff = new TimeSeriesCollection(seriesPbarEff);

        ValueAxis timeAxis = new DateAxis("  ");
        NumberAxis valueAxis = new NumberAxis("Peak Luminosity");
        NumberAxis value2Axis = new NumberAxis("Pbar Efficiency (%)");

        XYPlot peakLumPlot = new XYPlot(dataPeakLum, timeAxis, valueAxis, null);
        XYItemRenderer rend1 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
        peakLumPlot.setRenderer(rend1);

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
        // Efficiency gets its own range axis because its scale differs from luminosity. Without
        // mapDatasetToRangeAxis it would be drawn against the luminosity axis.
        peakLumPlot.setRangeAxis(1, value2Axis);
        peakLumPlot.setDataset(1, dataPbarEff);
        peakLumPlot.setRenderer(1, rend2);
        peakLumPlot.mapDatasetToRangeAxis(1, 1);

        JFreeChart chart = new JFreeChart("Peak Luminosity and Pbar Efficiency", JFreeChart.DEFAULT_TITLE_FONT, peakLumPlot, true);

        try {
            // Every name receives the same 600x400 image. A failure on a later file returns -1
            // after earlier files were already written.
            for (i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);

                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }

 // end of createPeakLuminosityPbarEffChart function

    /**
     * Draws per-stage pbar efficiencies. Averages over ten good stores in two selections are drawn
     * as lines, and the four most recent good stores as points.
     */
    public int createPbarColliderEffChart(String[] fileName) {

        DefaultCategoryDataset pbar10Efficiency = new DefaultCategoryDataset();
        DefaultCategoryDataset pbarEfficiency = new DefaultCategoryDataset();

        String rowKeys[] = new String[6];

        rowKeys[0] = "Pbar Last 10";
        rowKeys[1] = "Pbar Best 10";

        int i, j, k, c, iLoop;

        iLoop = 0;

        // k counts only good stores while iLoop walks every entry, so the loop stops at the fourth
        // good one. Fewer than four good entries run iLoop past the end of goodData.
        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                rowKeys[k + 2] = "Pbar Store " + storeNumber[iLoop];
            } else {
                k--;
            }

            iLoop++;
        }

        String columnKeys[] = new String[7];

        columnKeys[0] = "MI Injection";
        columnKeys[1] = "MI Acceleration";
        columnKeys[2] = "Coalescing";
        columnKeys[3] = "TeV Injection";
        columnKeys[4] = "TeV Acceleration";
        columnKeys[5] = "Initiate Collisions";
        columnKeys[6] = "Unaccounted";

        int colPbarEff[] = new int[7];

        // Table 0 looks columns up by name; tables 1 and 2 use fixed positions that must follow
        // the tuple's column order. Any other value leaves every index at 0.
        if (whichTable == 0) {
            colPbarEff[0] = superTuple.findColumn("pbar_transfer_eff_Acc-&gt;MI");
            colPbarEff[1] = superTuple.findColumn("pbar_MI_acceleration_eff");
            colPbarEff[2] = superTuple.findColumn("pbar_MI_coalescing_eff");
            colPbarEff[3] = superTuple.findColumn("pbar_Tev_inj_eff");
            colPbarEff[4] = superTuple.findColumn("pbar_Tev_acceleration_eff");
            colPbarEff[5] = superTuple.findColumn("Tev__Remove_Halo_/_Flattop_eff");
            colPbarEff[6] = superTuple.findColumn("pbar_overall_Accumulator-&gt;HEP");
        } else if (whichTable == 1) {
            colPbarEff[0] = 151;
            colPbarEff[1] = 157;
            colPbarEff[2] = 163;
            colPbarEff[3] = 169;
            colPbarEff[4] = 172;
            colPbarEff[5] = 175;
            colPbarEff[6] = 187;
        } else if (whichTable == 2) {
            colPbarEff[0] = 130;
            colPbarEff[1] = 132;
            colPbarEff[2] = 134;
            colPbarEff[3] = 136;
            colPbarEff[4] = 137;
            colPbarEff[5] = 138;
            colPbarEff[6] = 142;
        }

        double pbEffs[][] = new double[6][7];
        double dataEff[] = new double[7];
        int numEff[] = new int[7];
        double testVal;

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        // Needs ten good entries. Only values in (0, 1] count toward a column's mean, and a column
        // with none stays 0. The means are recomputed after each store, so the last pass leaves
        // the mean over all ten.
        for (c = 0; c < 10; c++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[0][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[0][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        for (c = 0; c < 10; c++) {
            if (goodData[iLoop] == 1) {
                // Rows come through rankedStores, while the goodData test above uses the unranked
                // index iLoop.
                superTuple.setRow(dataRow[rankedStores[iLoop]]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[1][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[1][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        iLoop = 0;

        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    double testEff = superTuple.getDouble(colPbarEff[j]);
                    // Single-store values skip the (0, 1] filter; only NaN becomes 0.
                    if (!Double.isNaN(testEff)) {
                        pbEffs[k + 2][j] = testEff;
                    } else {
                        pbEffs[k + 2][j] = 0.0;
                    }
                }
            } else {
                k--;
            }

            iLoop++;
        }

        // Unaccounted is the overall efficiency divided by the product of the six stages, e.g.
        // 0.72 / 0.8 = 0.9. A zero stage makes the product zero, giving Infinity or NaN rather
        // than an exception.
        for (k = 0; k < 6; k++) {
            testVal = 1.0;

            for (j = 0; j < 6; j++) {
                testVal *= pbEffs[k][j];
            }

            pbEffs[k][6] = pbEffs[k][6] / testVal;
        }

        for (k = 0; k < 2; k++) {
            for (j = 0; j < 7; j++) {
                pbar10Efficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }

        }

        for (k = 2; k < 6; k++) {
            for (j = 0; j < 7; j++) {
                pbarEfficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }
        }

        CategoryAxis categoryAxis = new CategoryAxis(" ");
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Pbar Efficiency");
        // Values outside 0.5 to 1.0, including the zeros used for missing data, fall outside the
        // visible range.
        valueAxis.setLowerBound(0.5);
        valueAxis.setUpperBound(1.0);

        // The averages are drawn as lines without shapes; the single stores on dataset 1 as shapes
        // without lines.
        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot pbEffPlot = new CategoryPlot(pbar10Efficiency, categoryAxis, valueAxis, renderer);

        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);

        pbEffPlot.setDataset(1, pbarEfficiency);
        pbEffPlot.setRenderer(1, rend2);

        JFreeChart chart = new JFreeChart("Pbar Efficiency",
                JFreeChart.DEFAULT_TITLE_FONT,
                pbEffPlot,
                true);

        try {
            for (i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);

                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }

 // end of createPbarColliderEffChart function

    /**
     * Same layout and rules as createPbarColliderEffChart, reading the recycler columns instead.
     */
    public int createRecyclerColliderEffChart(String[] fileName) {

        DefaultCategoryDataset pbar10Efficiency = new DefaultCategoryDataset();
        DefaultCategoryDataset pbarEfficiency = new DefaultCategoryDataset();

        String rowKeys[] = new String[6];

        rowKeys[0] = "Recycler Last 10";
        rowKeys[1] = "Recycler Best 10";

        int i, j, k, c, iLoop;

        iLoop = 0;

        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                rowKeys[k + 2] = "Recycler Store " + storeNumber[iLoop];
            } else {
                k--;
            }

            iLoop++;
        }

        String columnKeys[] = new String[7];

        columnKeys[0] = "MI Injection";
        columnKeys[1] = "MI Acceleration";
        columnKeys[2] = "Coalescing";
        columnKeys[3] = "TeV Injection";
        columnKeys[4] = "TeV Acceleration";
        columnKeys[5] = "Initiate Collisions";
        columnKeys[6] = "Unaccounted";

        int colPbarEff[] = new int[7];

        // Table 0 gives no recycler columns here; every index is -1 and is passed to getDouble as
        // it is.
        if (whichTable == 0) {
            colPbarEff[0] = -1;
            colPbarEff[1] = -1;
            colPbarEff[2] = -1;
            colPbarEff[3] = -1;
            colPbarEff[4] = -1;
            colPbarEff[5] = -1;
            colPbarEff[6] = -1;
        } else if (whichTable == 1) {
            colPbarEff[0] = 152;
            colPbarEff[1] = 158;
            colPbarEff[2] = 164;
            colPbarEff[3] = 170;
            colPbarEff[4] = 173;
            colPbarEff[5] = 176;
            colPbarEff[6] = 188;
        } else if (whichTable == 2) {
            // Table 2 uses the same column positions as the pbar chart.
            colPbarEff[0] = 130;
            colPbarEff[1] = 132;
            colPbarEff[2] = 134;
            colPbarEff[3] = 136;
            colPbarEff[4] = 137;
            colPbarEff[5] = 138;
            colPbarEff[6] = 142;
        }

        double pbEffs[][] = new double[6][7];
        double dataEff[] = new double[7];
        int numEff[] = new int[7];
        double testVal;

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        for (c = 0; c < 10; c++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[0][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[0][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        for (i = 0; i < 7; i++) {
            dataEff[i] = 0;
            numEff[i] = 0;
        }

        iLoop = 0;

        for (c = 0; c < 10; c++) {
            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[rankedStores[iLoop]]);

                for (j = 0; j < 7; j++) {
                    testVal = superTuple.getDouble(colPbarEff[j]);

                    if (!Double.isNaN(testVal) && (testVal <= 1) && (testVal > 0)) {
                        dataEff[j] += testVal;
                        numEff[j]++;
                    }
                }

                for (j = 0; j < 7; j++) {
                    if (numEff[j] != 0) {
                        pbEffs[1][j] = dataEff[j] / numEff[j];
                    } else {
                        pbEffs[1][j] = 0;
                    }
                }
            } else {
                c--;
            }

            iLoop++;
        }

        iLoop = 0;

        for (k = 0; k < 4; k++) {

            if (goodData[iLoop] == 1) {
                superTuple.setRow(dataRow[iLoop]);

                for (j = 0; j < 7; j++) {
                    double testEff = superTuple.getDouble(colPbarEff[j]);
                    if (!Double.isNaN(testEff)) {
                        pbEffs[k + 2][j] = testEff;
                    } else {
                        pbEffs[k + 2][j] = 0.0;
                    }
                }
            } else {
                k--;
            }

            iLoop++;
        }

        for (k = 0; k < 6; k++) {
            testVal = 1.0;

            for (j = 0; j < 6; j++) {
                testVal *= pbEffs[k][j];
            }

            pbEffs[k][6] = pbEffs[k][6] / testVal;
        }

        for (k = 0; k < 2; k++) {
            for (j = 0; j < 7; j++) {
                pbar10Efficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }

        }

        for (k = 2; k < 6; k++) {
            for (j = 0; j < 7; j++) {
                pbarEfficiency.addValue(pbEffs[k][j], rowKeys[k], columnKeys[j]);
            }
        }

        CategoryAxis categoryAxis = new CategoryAxis(" ");
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Recycler Efficiency");
        valueAxis.setLowerBound(0.5);
        valueAxis.setUpperBound(1.0);

        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot pbEffPlot = new CategoryPlot(pbar10Efficiency, categoryAxis, valueAxis, renderer);

        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);

        pbEffPlot.setDataset(1, pbarEfficiency);
        pbEffPlot.setRenderer(1, rend2);

        JFreeChart chart = new JFreeChart("Recycler Pbar Efficiency",
                JFreeChart.DEFAULT_TITLE_FONT,
                pbEffPlot,
                true);

        try {
            for (i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);

                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }


  /**This subroutine produces a Emittance graph of the Average Pbar Data & the Best stores (best 10) and 
   * saves it as a .png file with each file name passed in
   *
   * @param fileName File names AND locations of where to put the generated .png file
   * @return integer 0-success, -1 failure
   */
  public int createPbarColliderEmittanceChart(String[] fileName) {
    DefaultCategoryDataset
      pbar10Emittance = new DefaultCategoryDataset(),
      pbarEmittance = new DefaultCategoryDataset();

    String
        rowKeys[] = new String[6],
        columnKeys[] = new String[6];

    int i,
        iLoop,
        iwhere,
        colPbarHEmit[] = new int[6],
        colPbarVEmit[] = new int[6];

    rowKeys[0] = "Pbar Last 10";
    rowKeys[1] = "Pbar Best 10";
    iLoop = 0;

    // iwhere counts accepted stores and iLoop scans every entry, so the loop stops only after four
    // entries with goodData 1. goodData must hold that many 1s, or iLoop runs past the end of the
    // array. storeNumber, goodData and dataRow share the same index.
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1)
        rowKeys[iwhere + 2] = "Pbar Store " + storeNumber[iLoop];
      else
        iwhere--;
      iLoop++;
    }

    columnKeys[0] = "Core";
    columnKeys[1] = "MI 8 GeV";
    columnKeys[2] = "MI 150 GeV";
    columnKeys[3] = "TeV 150 GeV";
    columnKeys[4] = "TeV 980 GeV";
    columnKeys[5] = "TeV Low \u00ac\u00df";

    // Table 0 looks columns up by name; table 1 uses fixed positions. These six pairs must stay in
    // the same order as columnKeys, since index j ties a value to its label.
    if (whichTable == 0) {
      colPbarHEmit[0] = superTuple.findColumn("pbar_H_Acc_core_emitt_pi-mm-mrad");
      colPbarHEmit[1] = superTuple.findColumn("pbar_H_MI_emitt_8_GeV_pi-mm-mrad");
      colPbarHEmit[2] = superTuple.findColumn("pbar_H_MI_emitt_150_GeV_pi-mm-mrad");
      colPbarHEmit[3] = superTuple.findColumn("pbar_H_emitt_Tev_150,_before_ramp_pi-mm-mrad");
      colPbarHEmit[4] = superTuple.findColumn("pbar_H_emitt_Tev_980,_Flattop_pi-mm-mrad");
      colPbarHEmit[5] = superTuple.findColumn("pbar_H_emitt_Tev_Remove_Halo_pi-mm-mrad");
      colPbarVEmit[0] = superTuple.findColumn("pbar_V_Acc_core_emitt__pi-mm-mrad");
      colPbarVEmit[1] = superTuple.findColumn("pbar_V_emitt_MI_8_GeV_pi-mm-mrad");
      colPbarVEmit[2] = superTuple.findColumn("pbar_V_MI_emitt_150_GeV_pi-mm-mrad");
      colPbarVEmit[3] = superTuple.findColumn("pbar_V_emitt_Tev_150,_before_ramp_pi-mm-mrad");
      colPbarVEmit[4] = superTuple.findColumn("pbar_V_emitt_Tev_980,_Flattop_pi-mm-mrad");
      colPbarVEmit[5] = superTuple.findColumn("pbar_V_emitt_Tev_Remove_Halo_pi-mm-mrad");
    }

    else if (whichTable == 1) {
      colPbarHEmit[0] = 62;
      colPbarHEmit[1] = 63;
      colPbarHEmit[2] = 66;
      colPbarHEmit[3] = 69;
      colPbarHEmit[4] = 72;
      colPbarHEmit[5] = 75;

      colPbarVEmit[0] = 79;
      colPbarVEmit[1] = 80;
      colPbarVEmit[2] = 83;
      colPbarVEmit[3] = 86;
      colPbarVEmit[4] = 89;
      colPbarVEmit[5] = 92;
    }

    else if (whichTable == 2) {
      // This table has no pbar columns, so the method gives up before any chart or file is made.
      return -1;
    }

    // Now do the graph
    double
        pbEmits[][] = new double[6][7],
        dataEmit[] = new double[7],
        testHVal,
        testVVal;


    int
        j,
        numEmit[] = new int[7];

    for (i = 0; i < 7; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup last 10 
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          // A store counts for a column only if both H and V are in (0, 50]. If either fails, the
          // whole pair is left out of the count. A column with no accepted pair plots as 0.0.
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              // The per-store value is the mean of the two planes; H=3, V=5 gives 4.
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        // The mean is recomputed after every accepted store, so after the tenth good store it
        // holds the mean of all ten. For example, H=2, V=4 gives 3; next H=4, V=6 gives 5; the
        // mean is (3+5)/2 = 4.
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[0][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[0][j] = 0.0;

        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // The sums and counts hold over from the last-10 pass, so they must be cleared before the
    // best-10 pass.
    for (i = 0; i < 6; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup Best 10
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        // rankedStores maps a position to an index into dataRow, so the best-10 rows come from the
        // ranked order, not the input order.
        superTuple.setRow(dataRow[rankedStores[iLoop]]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[1][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[1][j] = 0.0;

        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Setup last 4
    iLoop = 0;
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          // The single-store rows check only for NaN, not the (0, 50] range, so out-of-range
          // values are plotted as they are.
          if (!Double.isNaN(testHVal) && !Double.isNaN(testVVal)) {
            pbEmits[iwhere + 2][j] = (testHVal + testVVal) / 2;
          }
          else
            pbEmits[iwhere + 2][j] = 0.0;
        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Graph it
    for (i = 0; i < 2; i++)
      for (j = 0; j < 6; j++)
        pbar10Emittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
    for (i = 2; i < 6; i++)
      for (j = 0; j < 6; j++)
        pbarEmittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);

    CategoryAxis categoryAxis = new CategoryAxis(" ");
    // Rotates the category labels to vertical so the six long stage names fit under 600 pixels.
    categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

    ValueAxis valueAxis = new NumberAxis("Pbar Emittance (\u00ac\u03c0 mm mr)");

    LineAndShapeRenderer
      renderer = new LineAndShapeRenderer(true, false),
      rend2;

    // Dataset 0 (the two averages) is drawn with lines only. Dataset 1 (the four single stores) is
    // drawn with shapes only.
    CategoryPlot pbEffPlot = new CategoryPlot(pbar10Emittance, categoryAxis, valueAxis, renderer);
    rend2 = new LineAndShapeRenderer(false, true);
    pbEffPlot.setDataset(1, pbarEmittance);
    pbEffPlot.setRenderer(1, rend2);
    JFreeChart chart = new JFreeChart("Pbar Emittances", JFreeChart.DEFAULT_TITLE_FONT, pbEffPlot, true);

    try {
      // The same chart is written to every file as a 600x400 PNG. The first failure returns -1;
      // files written before it remain, and later ones are not tried.
      for (i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**This subroutine produces a Emittance graph of the Average Recycler Data & the Best stores (best 10) and 
   * saves it as a .png file with each file name passed in
   *
   * @param fileName File names AND locations of where to put the generated .png file
   * @return integer 0-success, -1 failure
   */
  public int createRecyclerColliderEmittanceChart(String[] fileName) {

    DefaultCategoryDataset
      pbar10Emittance = new DefaultCategoryDataset(),
      pbarEmittance = new DefaultCategoryDataset();

    String[] rowKeys = new String[6];
    String[] columnKeys = new String[6];

    int iLoop,
        iwhere,
        i,
        colPbarHEmit[] = new int[6],
        colPbarVEmit[] = new int[6];

    rowKeys[0] = "Recycler Last 10";
    rowKeys[1] = "Recylcer Best 10";

    iLoop = 0;
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1)
        rowKeys[iwhere + 2] = "Recycler Store " + storeNumber[iLoop];
      else
        iwhere--;
      iLoop++;
    }

    columnKeys[0] = "Recycler";
    columnKeys[1] = "MI 8 GeV";
    columnKeys[2] = "MI 150 GeV";
    columnKeys[3] = "TeV 150 GeV";
    columnKeys[4] = "TeV 980 GeV";
    columnKeys[5] = "TeV Low \u00ac\u00df";

    if (whichTable == 0) {
      colPbarHEmit[0] = -1;
      colPbarHEmit[1] = -1;
      colPbarHEmit[2] = -1;
      colPbarHEmit[3] = -1;
      colPbarHEmit[4] = -1;
      colPbarHEmit[5] = -1;

      colPbarVEmit[0] = -1;
      colPbarVEmit[1] = -1;
      colPbarVEmit[2] = -1;
      colPbarVEmit[3] = -1;
      colPbarVEmit[4] = -1;
      colPbarVEmit[5] = -1;
    }

    else if (whichTable == 1) {
      colPbarHEmit[0] = 61;
      colPbarHEmit[1] = 64;
      colPbarHEmit[2] = 67;
      colPbarHEmit[3] = 70;
      colPbarHEmit[4] = 73;
      colPbarHEmit[5] = 76;

      colPbarVEmit[0] = 78;
      colPbarVEmit[1] = 81;
      colPbarVEmit[2] = 84;
      colPbarVEmit[3] = 87;
      colPbarVEmit[4] = 90;
      colPbarVEmit[5] = 93;
    }

    else if (whichTable == 2) {
      colPbarHEmit[0] = 60;
      colPbarHEmit[1] = 62;
      colPbarHEmit[2] = 63;
      colPbarHEmit[3] = 64;
      colPbarHEmit[4] = 65;
      colPbarHEmit[5] = 66;

      colPbarVEmit[0] = 67;
      colPbarVEmit[1] = 69;
      colPbarVEmit[2] = 70;
      colPbarVEmit[3] = 71;
      colPbarVEmit[4] = 72;
      colPbarVEmit[5] = 73;
    }

    double
        pbEmits[][] = new double[6][7],
        dataEmit[] = new double[7],
        testHVal,
        testVVal;

    int
        j,
        numEmit[] = new int[7];

    for (i = 0; i < 7; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup last 10 
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[0][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[0][j] = 0.0;
        }

      }
      else
        iwhere--;
      iLoop++;
    }

    for (i = 0; i < 6; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup Best 10
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[rankedStores[iLoop]]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[1][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[1][j] = 0.0;
        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Setup last 4
    iLoop = 0;
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && !Double.isNaN(testVVal)) {
            pbEmits[iwhere + 2][j] = (testHVal + testVVal) / 2;
          }
          else
            pbEmits[iwhere + 2][j] = 0.0;
        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Graph it
    for (i = 0; i < 2; i++)
      for (j = 0; j < 6; j++)
        pbar10Emittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
    for (i = 2; i < 6; i++)
      for (j = 0; j < 6; j++)
        pbarEmittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);

    CategoryAxis categoryAxis = new CategoryAxis(" ");
    categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

    ValueAxis valueAxis = new NumberAxis("Recycler Pbar Emittance (\u00ac\u03c0 mm mr)");

    LineAndShapeRenderer
      renderer = new LineAndShapeRenderer(true, false),
      rend2;

    CategoryPlot pbEffPlot = new CategoryPlot(pbar10Emittance, categoryAxis, valueAxis, renderer);
    rend2 = new LineAndShapeRenderer(false, true);
    pbEffPlot.setDataset(1, pbarEmittance);
    pbEffPlot.setRenderer(1, rend2);
    JFreeChart chart = new JFreeChart("Recycler Pbar Emittances", JFreeChart.DEFAULT_TITLE_FONT, pbEffPlot, true);

    try {
      for (i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }


    /**
     * Plots stage emittances as the mean of the H and V values: averaged rows for the last 10 and
     * best 10 good stores, plus points for the first four good stores. Fewer good entries than a
     * loop needs runs past the end of goodData.
     */
    public int createProtonColliderEmittanceChart(String[] fileName)
    {
        DefaultCategoryDataset proton10Emittance = new DefaultCategoryDataset();
        DefaultCategoryDataset protonEmittance = new DefaultCategoryDataset();

        int iLoop;

        String[] rowKeys = new String[6];
        rowKeys[0] = "Proton Last 10";
        rowKeys[1] = "Proton Best 10";
        iLoop = 0;
        // stores without good data are skipped
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                rowKeys[iwhere + 2] = "Proton Store " + this.storeNumber[iLoop];
            } else
            {
                // Stepping iwhere back retries the same slot while iLoop moves on, so slots fill
                // only from good stores, in order.
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        String[] columnKeys = new String[6];
        // Slot 0 stays unset; every loop below uses stages 1 to 5 only.
        columnKeys[1] = "MI 8 GeV";
        columnKeys[2] = "MI 150 GeV";
        columnKeys[3] = "TeV 150 GeV";
        columnKeys[4] = "TeV 980 GeV";
        columnKeys[5] = "TeV Low \u00AC\u00DF";
        int[] colprotonHEmit = new int[6];
        int[] colprotonVEmit = new int[6];
        // column indices depend on the table layout
        if (whichTable == 0)
        {
            colprotonHEmit[1] = superTuple.findColumn("proton_H_emitt__MI_8_GeV_pi-mm-mrad");
            colprotonHEmit[2] = superTuple.findColumn("proton_H_emitt_MI_150_GeV_pi-mm-mrad");
            colprotonHEmit[3] = superTuple.findColumn("proton_H_emitt_Tev_150,_before_ramp_pi-mm-mrad");
            colprotonHEmit[4] = superTuple.findColumn("proton_H_emitt_Tev_980,_Flattop_pi-mm-mrad");
            colprotonHEmit[5] = superTuple.findColumn("proton_H_emitt_Tev_Remove_Halo_pi-mm-mrad");
            colprotonVEmit[1] = superTuple.findColumn("proton_V_emitt_MI_8_GeV_pi-mm-mrad");
            colprotonVEmit[2] = superTuple.findColumn("proton_V_emitt_MI_150_GeV_pi-mm-mrad");
            colprotonVEmit[3] = superTuple.findColumn("proton_V_emitt_Tev_150,_before_ramp_pi-mm-mrad");
            colprotonVEmit[4] = superTuple.findColumn("proton_V_emitt_Tev_980,_Flattop_pi-mm-mrad");
            colprotonVEmit[5] = superTuple.findColumn("proton_V_emitt_Tev_Remove_Halo_pi-mm-mrad");
        } else if (whichTable == 1)
        {
            colprotonHEmit[1] = 98;
            colprotonHEmit[2] = 99;
            colprotonHEmit[3] = 100;
            colprotonHEmit[4] = 101;
            colprotonHEmit[5] = 102;
            colprotonVEmit[1] = 103;
            colprotonVEmit[2] = 104;
            colprotonVEmit[3] = 105;
            colprotonVEmit[4] = 106;
            colprotonVEmit[5] = 107;
        } else if (whichTable == 2)
        {
            colprotonHEmit[1] = 75;
            colprotonHEmit[2] = 76;
            colprotonHEmit[3] = 77;
            colprotonHEmit[4] = 78;
            colprotonHEmit[5] = 79;
            colprotonVEmit[1] = 80;
            colprotonVEmit[2] = 81;
            colprotonVEmit[3] = 82;
            colprotonVEmit[4] = 83;
            colprotonVEmit[5] = 84;
        }
        double[][] pbEmits = new double[6][7];
        double dataEmit[] = new double[7];
        int numEmit[] = new int[7];

        for (int i = 0; i < 7; i++)
        {
            dataEmit[i] = 0d;
            numEmit[i] = 0;
        }
        double testHVal, testVVal;
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 1; j < 6; j++)
                {
                    testHVal = superTuple.getDouble(colprotonHEmit[j]);
                    testVVal = superTuple.getDouble(colprotonVEmit[j]);
                    // A pair is dropped if either plane is NaN, at or below 0, or above 50. For
                    // example, H=18 and V=22 add 20 to the stage sum.
                    if (!(Double.isNaN(testHVal) || (testHVal > 50d) || (testHVal <= 0d) || Double.isNaN(testVVal) || (testVVal > 50d) || (testVVal <= 0d)))
                    {
                        dataEmit[j] = dataEmit[j] + (((testHVal + testVVal) / 2d));
                        numEmit[j]++;
                    }
                }
                // Recomputed after every store, so the final value is the mean over all accepted
                // pairs from the ten stores. For example, accepted values of 20 and 24 give 22. A
                // stage with no accepted pair gets 0.
                for (int j = 1; j < 6; j++)
                {
                    if (numEmit[j] != 0)
                    {
                        pbEmits[0][j] = dataEmit[j] / numEmit[j];
                    } else
                    {
                        pbEmits[0][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        // Clears the sums so the best-10 row does not include last-10 values.
        for (int i = 0; i < 6; i++)
        {
            dataEmit[i] = 0d;
            numEmit[i] = 0;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[rankedStores[iLoop]]);
                for (int j = 1; j < 6; j++)
                {
                    testHVal = superTuple.getDouble(colprotonHEmit[j]);
                    testVVal = superTuple.getDouble(colprotonVEmit[j]);
                    if (!(Double.isNaN(testHVal) || (testHVal > 50d) || (testHVal <= 0d) || Double.isNaN(testVVal) || (testVVal > 50d) || (testVVal <= 0d)))
                    {
                        dataEmit[j] = dataEmit[j] + (((testHVal + testVVal) / 2d));
                        numEmit[j]++;
                    }
                }
                for (int j = 1; j < 6; j++)
                {
                    if (numEmit[j] != 0)
                    {
                        pbEmits[1][j] = dataEmit[j] / numEmit[j];
                    } else
                    {
                        pbEmits[1][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 1; j < 6; j++)
                {
                    testHVal = superTuple.getDouble(colprotonHEmit[j]);
                    testVVal = superTuple.getDouble(colprotonVEmit[j]);
                    // Single-store points skip the range filter; only NaN is replaced by 0.
                    if (!Double.isNaN(testHVal) && !Double.isNaN(testVVal))
                    {
                        pbEmits[iwhere + 2][j] = (testHVal + testVVal) / 2d;
                    } else
                    {
                        pbEmits[iwhere + 2][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int i = 0; i < 2; i++)
        {
            for (int j = 1; j < 6; j++)
            {
                // Dataset 0 holds the two averaged rows; renderer draws it as lines without
                // shapes.
                proton10Emittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        for (int i = 2; i < 6; i++)
        {
            for (int j = 1; j < 6; j++)
            {
                protonEmittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        CategoryAxis categoryAxis = new CategoryAxis(" ");
        // Rotates the stage labels vertically so long names fit.
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Proton Emittance (\u00AC\u03C0 mm mr)");

        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot pbEffPlot = new CategoryPlot(proton10Emittance, categoryAxis, valueAxis, renderer);
        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);
        // Dataset 1 holds the single stores, drawn as shapes without lines.
        pbEffPlot.setDataset(1, protonEmittance);
        pbEffPlot.setRenderer(1, rend2);
        JFreeChart chart = new JFreeChart("Proton Emittances", JFreeChart.DEFAULT_TITLE_FONT, pbEffPlot, true);


        try
        {
            for (int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Same layout as the emittance chart, but for six stage efficiencies, using columns 0 to 5.
     */
    public int createProtonColliderEffChart(String[] fileName)
    {
        DefaultCategoryDataset proton10Efficiency = new DefaultCategoryDataset();
        DefaultCategoryDataset protonEfficiency = new DefaultCategoryDataset();

        int iLoop;

        String[] rowKeys = new String[6];
        rowKeys[0] = "Proton Last 10";
        rowKeys[1] = "Proton Best 10";
        iLoop = 0;
        // stores without good data are skipped
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                rowKeys[iwhere + 2] = "Proton Store " + this.storeNumber[iLoop];
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        String[] columnKeys = new String[6];
        columnKeys[0] = "MI Injection";
        columnKeys[1] = "MI Acceleration";
        columnKeys[2] = "Coalescing";
        columnKeys[3] = "TeV Injection";
        columnKeys[4] = "TeV Acceleration";
        columnKeys[5] = "Unaccounted";
        int[] colProtonEff = new int[6];
        // column indices depend on the table layout
        if (whichTable == 0)
        {
            colProtonEff[0] = superTuple.findColumn("Booster_to_MI_eff");
            colProtonEff[1] = superTuple.findColumn("proton_MI_acceleration_eff");
            colProtonEff[2] = superTuple.findColumn("proton_MI_coalescing_eff");
            colProtonEff[3] = superTuple.findColumn("proton_Tev_inj_eff");
            colProtonEff[4] = superTuple.findColumn("proton_Tev_acceleration_eff");
            colProtonEff[5] = superTuple.findColumn("proton_overall_Booster-&gt;HEP");
        }
        // Separate ifs behave like an else-if chain here, since whichTable holds only one value.
        if (whichTable == 1)
        {
            colProtonEff[0] = 190;
            colProtonEff[1] = 191;
            colProtonEff[2] = 192;
            colProtonEff[3] = 194;
            colProtonEff[4] = 196;
            colProtonEff[5] = 198;
        }
        if (whichTable == 2)
        {
            colProtonEff[0] = 143;
            colProtonEff[1] = 144;
            colProtonEff[2] = 145;
            colProtonEff[3] = 147;
            colProtonEff[4] = 149;
            colProtonEff[5] = 151;
        }

        double[][] prEffs = new double[6][6];
        double dataEff[] = new double[6];
        int numEff[] = new int[6];

        for (int i = 0; i < 6; i++)
        {
            dataEff[i] = 0d;
            numEff[i] = 0;
        }
        double testVal;
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 0; j < 6; j++)
                {
                    testVal = superTuple.getDouble(colProtonEff[j]);
                    // NaN and values at or below 0 are left out of the mean. Values of 1 or more
                    // count as exactly 1. For example, 0.95, 1.02 and NaN give (0.95 + 1) / 2 =
                    // 0.975.
                    if (!(Double.isNaN(testVal) || (testVal <= 0d)))
                    {
                        if (testVal < 1)
                        {
                            dataEff[j] = dataEff[j] + (testVal);
                        } else
                        {
                            dataEff[j] = dataEff[j] + (1d);
                        }
                        numEff[j]++;
                    }
                }
                for (int j = 0; j < 6; j++)
                {
                    if (numEff[j] != 0)
                    {
                        prEffs[0][j] = dataEff[j] / numEff[j];
                    } else
                    {
                        prEffs[0][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int i = 0; i < 6; i++)
        {
            dataEff[i] = 0d;
            numEff[i] = 0;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 10; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[rankedStores[iLoop]]);
                for (int j = 0; j < 6; j++)
                {
                    testVal = superTuple.getDouble(colProtonEff[j]);
                    if (!(Double.isNaN(testVal) || (testVal <= 0d)))
                    {
                        if (testVal < 1)
                        {
                            dataEff[j] = dataEff[j] + (testVal);
                        } else
                        {
                            dataEff[j] = dataEff[j] + (1d);
                        }
                        numEff[j]++;
                    }
                }
                for (int j = 0; j < 6; j++)
                {
                    if (numEff[j] != 0)
                    {
                        prEffs[1][j] = dataEff[j] / numEff[j];
                    } else
                    {
                        prEffs[1][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 4; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                superTuple.setRow(this.dataRow[iLoop]);
                for (int j = 0; j < 6; j++)
                {
                    testVal = superTuple.getDouble(colProtonEff[j]);
                    // Single-store values are used unclamped; only NaN becomes 0.
                    if (!Double.isNaN(testVal))
                    {
                        prEffs[iwhere + 2][j] = testVal;
                    } else
                    {
                        prEffs[iwhere + 2][j] = 0d;
                    }
                }
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int iwhere = 0; iwhere < 6; iwhere++)
        {
            testVal = 1.0d;
            for (int j = 0; j < 6; j++)
            {
                testVal = testVal * prEffs[iwhere][j];
            }
            prEffs[iwhere][5] = prEffs[iwhere][5] / testVal;
        }
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                proton10Efficiency.addValue(prEffs[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        for (int i = 2; i < 6; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                protonEfficiency.addValue(prEffs[i][j], rowKeys[i], columnKeys[j]);
            }
        }
        CategoryAxis categoryAxis = new CategoryAxis(" ");
        categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        ValueAxis valueAxis = new NumberAxis("Proton Efficiency");
        // The axis range is fixed, so values outside 0.7 to 1.0 fall outside the plotted area.
        valueAxis.setLowerBound(0.7d);
        valueAxis.setUpperBound(1.0d);
        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        CategoryPlot prEffPlot = new CategoryPlot(proton10Efficiency, categoryAxis, valueAxis, renderer);
        LineAndShapeRenderer rend2 = new LineAndShapeRenderer(false, true);
        prEffPlot.setDataset(1, protonEfficiency);
        prEffPlot.setRenderer(1, rend2);
        JFreeChart chart = new JFreeChart("ProtonEfficiency", JFreeChart.DEFAULT_TITLE_FONT, prEffPlot, true);

        try
        {
            for (int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Dates use the MM/dd/yyyy format. If either date fails to parse, the method returns -1 before
     * any chart is built.
     */
    public int createLuminosityDensityChart(String[] fileName, String dStart, String dStop)
    {
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try
        {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Density");
        XYSeries series10Best = new XYSeries("10 Best Stores");
        XYSeries[] seriesN = new XYSeries[5];
        XYSeries seriesFit = new XYSeries("Model prediction");

        int iLoop;
        iLoop = 0;
        // Needs at least five good stores, found in order. Each slot is filled before the later
        // loop adds to it.
        for (int iwhere = 0; iwhere < 5; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                seriesN[iwhere] = new XYSeries("Store " + storeNumber[iLoop]);
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        for (int j = 0; j < iRow; j++)
        {
            // The window includes the start date and excludes the stop date.
            if (this.storeStart[j].compareTo(fyStart) >= 0 && this.storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1)
            {
                // Peak luminosity divided by protonBunch/250. For example, 200 / (500/250) = 100.
                // A protonBunch of 0 gives Infinity or NaN, and both are dropped below.
                double measLumPot = this.avePeakLum[j] / (this.protonBunch[j] / 250d);
                double stackSize = this.startPbars[j];
                if (!(Double.isNaN(stackSize) || Double.isNaN(measLumPot) || measLumPot >= 1000000d))
                {
                    seriesMeasLumPot.add(stackSize, measLumPot);
                }
            }
        }
        // Reads rankedStores[0..9] without checking goodData or the date window; rankedStores
        // needs at least ten entries.
        for (int j = 0; j < 10; j++)
        {
            double measLumPot = this.avePeakLum[rankedStores[j]] / (this.protonBunch[rankedStores[j]] / 250d);
            double stackSize = this.startPbars[rankedStores[j]];
            if (!(Double.isNaN(stackSize) || Double.isNaN(measLumPot) || measLumPot >= 1000000d))
            {
                series10Best.add(stackSize, measLumPot);
            }
        }
        // The model curve is sampled at x = 0, 5, ..., 495. For j = 100, pbarperBunch = 100 * 0.9
        // * 0.76 / 36 * 1e10 = 1.9e10.
        for (int j = 0; j < 500; j += 5)
        {
            double pi = 3.14159d;
            double protPerBunch = 2.5e11d;
            double pbarperBunch = ((j) * 0.9d * 0.76d / 36d) * 10.0e9d;
            double pbarEmit = 12.0d;
            double lumDensity = (2.0585507246376814e-18) * protPerBunch * pbarperBunch * (20d + pbarEmit) / (20d * pbarEmit) / 4d / pi / (2d);
            seriesFit.add(j, lumDensity);
        }
        iLoop = 0;
        for (int iwhere = 0; iwhere < 5; iwhere++)
        {
            if (this.goodData[iLoop] == 1)
            {
                double measLumPot = this.avePeakLum[iLoop] / (this.protonBunch[iLoop] / 250d);
                double stackSize = this.startPbars[iLoop];
                if (!Double.isNaN(stackSize) && !Double.isNaN(measLumPot))
                {
                }
                seriesN[iwhere].add(stackSize, measLumPot);
            } else
            {
                iwhere--;
            }
            iLoop = iLoop + 1;
        }
        // Series order here sets legend order and colour assignment: measured points, then best
        // 10, then the five single stores.
        XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesMeasLumPot);
        XYSeriesCollection fitLumPot = new XYSeriesCollection(seriesFit);
        dataLumPot.addSeries(series10Best);
        for (int i = 0; i < 5; i++)
        {
            dataLumPot.addSeries(seriesN[i]);
        }
        ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
        NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");
        // Passing a null renderer is fine because one is set on the next line; dataset 0 is drawn
        // as shapes only.
        XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));
        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                new StandardXYToolTipGenerator());

        // The model sits in dataset 1 so it can be drawn as a line apart from the measured points.
        lumPotPlot.setDataset(1, fitLumPot);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
        JFreeChart chart = new JFreeChart("Luminosity Density", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);


        try
        {
            for (int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }


    
    
    /*
     * Generates a PNG file that plots the luminosity density (average peak luminosity per proton bunch,
     * normalised to 250) against the available Pbars for each store within a date range, split into
     * Recycler only, Accumulator only and combined stores.
     *
     * @param  fileName
     *         String array holding the names of the PNG files to be created.
     * @param  dStart
     *         String in MM/DD/YYYY format for the start of the date range. Only stores since this date are plotted.
     * @param  dStop
     *         String in MM/DD/YYYY format for the end of the date range. Only stores before this date are plotted.
     *
     * @return  returns 0 for successful operation, -1 on failure
     *
     */
    public int createLuminosityDensityBySourceChart(String [] fileName, String dStart, String dStop) {
	
	// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over instead
	// of failing. Text it cannot parse throws, and the method returns -1 before any file is
	// written.
	SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
	Date fyStart, fyStop;
	try {
	    fyStart = dFormat.parse(dStart);
	    fyStop = dFormat.parse(dStop);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	
    XYSeries seriesRecycler = new XYSeries("Recycler Only");

    XYSeries seriesCombined = new XYSeries("Combined");
    
    XYSeries seriesAccumulator = new XYSeries("Accumulator Only");
	    
	for (int j = 0; j < iRow; j++) {
		// The range is half-open, from dStart up to but not including dStop. Both dates parse to
		// midnight, so stores that start on the dStop day are left out.
		if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
		    // Average peak luminosity is scaled to 250 proton units. For example, 100 over 200
		    // gives 100/(200/250) = 125. A zero protonBunch gives Infinity, and 0/0 gives NaN; the
		    // checks below drop both.
		    double measLumPot = avePeakLum[j]/(protonBunch[j]/250.);
		    double stackSize = startPbars[j];
		    
		    // The bound of 1000000 also rejects Infinity, because Infinity < 1000000 is false.
		    if(Double.isNaN(stackSize)==false && Double.isNaN(measLumPot)==false && measLumPot<1000000) {
		    	
		    	
		    	// A store counts as combined only when both startStack and startStash exceed 1.
		    	// Stores with a value of exactly 1, or with both below 1, land in none of the
		    	// three series.
		    	if(startStack[j]>1 && startStash[j]>1) {
		    		seriesCombined.add(stackSize, measLumPot);
		    	}
		    	if(startStack[j]<1 && startStash[j]>1) {
		    		seriesRecycler.add(stackSize, measLumPot);
		    	}
		    	if(startStack[j]>1 && startStash[j]<1) {
		    		seriesAccumulator.add(stackSize, measLumPot);
		    	}
		    }
		}
	}
	
    // The order series are added sets their index, and so their default colour and legend order:
    // Recycler, Accumulator, then Combined.
    XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesRecycler);
    
    
    dataLumPot.addSeries(seriesAccumulator);
   
    dataLumPot.addSeries(seriesCombined);


    ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
    NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

    XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
    lumPotPlot.setRenderer(rend);

    JFreeChart chart = new JFreeChart("Luminosity Density by Source", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
    
    
    try{
    	
    	
    	// The same chart is written to every name in turn. An empty array writes nothing and still
    	// returns 0. If one write fails, the method returns -1, but files written before it stay
    	// on disk.
    	for(int i=0; i<fileName.length; ++i) {
    		File file = new File(fileName[i]);
    		FileOutputStream fos = new FileOutputStream(file);
    		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
    	}
        return 0;
    } catch(Exception ex){
        ex.printStackTrace();
        return -1;
    }
			
}

    
    
    
    /**
     * Plots each usable store's measured luminosity potential against stack size within the date
     * range. It also plots the 10 ranked stores, the first five usable rows and the model curve
     * from LuminosityPotential. Returns 0 on success and -1 on failure.
     */
    public int createLuminosityPotentialChart(String [] fileName, String dStart, String dStop) {
	
	SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
	Date fyStart, fyStop;
	try {
	    fyStart = dFormat.parse(dStart);
	    fyStop = dFormat.parse(dStop);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	
	XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Potential");
	XYSeries series10Best = new XYSeries("10 Best Stores");
	XYSeries seriesN[] = new XYSeries[5];
	XYSeries seriesFit = new XYSeries("Model prediction");

	int iLoop = 0;
	// This picks the first five rows with goodData 1, in row order. Decrementing iwhere retries
	// the same slot, while iLoop always advances. There must be at least five such rows, or iLoop
	// runs past the end of goodData.
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
	    }
	    else {
		iwhere--;
	    }
	iLoop++;
	}
	
	// Measured values and stack sizes come from this object by dataRow[j], not from the field
	// arrays.
	LuminosityPotential lumPot = new LuminosityPotential(masterTree, tupleName, whichTable);
	for (int j = 0; j < iRow; j++) {
		if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
		    double measLumPot = lumPot.getMeasuredPotential(dataRow[j]);
		    double stackSize = lumPot.getStackSize(dataRow[j]);
		    // Only the x value is checked for NaN, so a NaN measured potential is still added.
		    if(Double.isNaN(stackSize)==false) {
		    	seriesMeasLumPot.add(stackSize, measLumPot);
		    }
		}
	}
	
	// rankedStores needs at least 10 entries. These points ignore the date range and goodData, so
	// they can fall outside the plotted range.
	for (int j = 0; j < 10; j++) {
	    double measLumPot = lumPot.getMeasuredPotential(dataRow[rankedStores[j]]);
	    double stackSize = lumPot.getStackSize(dataRow[rankedStores[j]]);
	    if(Double.isNaN(stackSize)==false) {
	    	series10Best.add(stackSize, measLumPot);
	    }
	}
	
	// Row 0 of the model array holds x values and row 1 holds y values, over the stack range 0 to
	// 300.
	double modelLumPot[][] = lumPot.getModelData(0.0,300.0);
	int npoints = modelLumPot[0].length;
	for (int j = 0; j < npoints; j++) {
	    seriesFit.add(modelLumPot[0][j], modelLumPot[1][j]);
	}
	
	iLoop = 0;
	// This must select exactly the same rows as the first five-row loop. Otherwise seriesN[iwhere]
	// could be null, or carry the wrong store number as its name.
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		double measPot = lumPot.getMeasuredPotential(dataRow[iLoop]);
		double stackSize = lumPot.getStackSize(dataRow[iLoop]);
		if(Double.isNaN(stackSize)==false) {
			seriesN[iwhere].add(stackSize, measPot);
        }
	    }
	    else {
		iwhere--;
	    }
	    iLoop++;
	}

	XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
	XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesFit);
	dataLumPot.addSeries(series10Best);
	for (int i = 0; i < 5; i++) {
		dataLumPot.addSeries(seriesN[i]);
	}

	ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
	NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

	XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
    lumPotPlot.setRenderer(rend);

	XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
	// The model goes in dataset 1 with a line renderer, so it draws as a curve while the measured
	// points in dataset 0 draw as shapes.
	lumPotPlot.setDataset(1, fitLumPot);
	lumPotPlot.setRenderer(1, rend2);

	JFreeChart chart = new JFreeChart("Luminosity Potential", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
	
	try{
		for(int i=0; i<fileName.length; ++i) {
    	File file = new File(fileName[i]);
    	FileOutputStream fos = new FileOutputStream(file);
    	ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
		}
        return 0;
    } catch(Exception ex){
        ex.printStackTrace();
        return -1;
    }
			
}

    
    
    /**
     * Same as createLuminosityPotentialChart, but uses MixedLuminosityPotential and keeps only
     * points whose measured potential is above 1.0. Returns 0 on success and -1 on failure.
     */
    public int createMixedLuminosityPotentialChart(String [] fileName, String dStart, String dStop) {
	
	SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
	Date fyStart, fyStop;
	try {
	    fyStart = dFormat.parse(dStart);
	    fyStop = dFormat.parse(dStop);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	
	XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Potential");
	XYSeries series10Best = new XYSeries("10 Best Stores");
	XYSeries seriesN[] = new XYSeries[5];
	XYSeries seriesFit = new XYSeries("Model prediction");

	int iLoop = 0;
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
	    }
	    else {
		iwhere--;
	    }
	iLoop++;
	}
	
	MixedLuminosityPotential lumPot = new MixedLuminosityPotential(masterTree, tupleName, whichTable);
	for (int j = 0; j < iRow; j++) {
		if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
		    double measLumPot = lumPot.getMeasuredPotential(dataRow[j]);
		    double stackSize = lumPot.getStackSize(dataRow[j]);
		    // A NaN measured potential fails the > 1.0 test, so it is dropped along with small
		    // values.
		    if(Double.isNaN(stackSize)==false && measLumPot > 1.0) {
		    	seriesMeasLumPot.add(stackSize, measLumPot);
		    }
		}
	}
	
	for (int j = 0; j < 10; j++) {
	    double measLumPot = lumPot.getMeasuredPotential(dataRow[rankedStores[j]]);
	    double stackSize = lumPot.getStackSize(dataRow[rankedStores[j]]);
	    if(Double.isNaN(stackSize)==false && measLumPot > 1.0) {
	    	series10Best.add(stackSize, measLumPot);
	    }
	}
	
	double modelLumPot[][] = lumPot.getModelData(0.0,300.0);
	int npoints = modelLumPot[0].length;
	for (int j = 0; j < npoints; j++) {
	    seriesFit.add(modelLumPot[0][j], modelLumPot[1][j]);
	}
	
	iLoop = 0;
	for (int iwhere = 0; iwhere < 5; iwhere++) {
	    if (goodData[iLoop] == 1) {
		double measPot = lumPot.getMeasuredPotential(dataRow[iLoop]);
		double stackSize = lumPot.getStackSize(dataRow[iLoop]);
		if(Double.isNaN(stackSize)==false && measPot > 1.0) {
			seriesN[iwhere].add(stackSize, measPot);
        }
	    }
	    else {
		iwhere--;
	    }
	    iLoop++;
	}

	XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
	XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesFit);
	dataLumPot.addSeries(series10Best);
	for (int i = 0; i < 5; i++) {
		dataLumPot.addSeries(seriesN[i]);
	}

	ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
	NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

	XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
    lumPotPlot.setRenderer(rend);

	XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
	lumPotPlot.setDataset(1, fitLumPot);
	lumPotPlot.setRenderer(1, rend2);

	JFreeChart chart = new JFreeChart("Combined Luminosity Potential", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
	
	try{
		for(int i=0; i<fileName.length; ++i) {
			File file = new File(fileName[i]);
			FileOutputStream fos = new FileOutputStream(file);
			ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
		}
        return 0;
    } catch(Exception ex){
        ex.printStackTrace();
        return -1;
    }
			
}

    
    /**
     * Plots measured average peak luminosity against the luminosity from LuminosityModel for each
     * usable store in the date range, with a y = x reference line. Returns 0 on success and -1 on
     * failure.
     */
    public int createLuminosityModelChart(String [] fileName, String dStart, String dStop) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart, fyStop;
		try {
		    fyStart = dFormat.parse(dStart);
		    fyStop = dFormat.parse(dStop);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return -1;
		}
		
		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity");
		XYSeries seriesN[] = new XYSeries[5];
		XYSeries seriesFit = new XYSeries("Perfect Agreement");
	
		int iLoop = 0;
		for (int iwhere = 0; iwhere < 5; iwhere++) {
		    if (goodData[iLoop] == 1) {
			seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
		    }
		    else {
			iwhere--;
		    }
		iLoop++;
		}
		
		LuminosityModel lumMod = new LuminosityModel(masterTree, tupleName, whichTable);
		for (int j = 0; j < iRow; j++) {
			if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
			    double measLum = avePeakLum[dataRow[j]];
			    double modelLum = lumMod.getModelLuminosity(dataRow[j]);
			    // Only the model value is checked for NaN. The measured luminosity is plotted as
			    // read.
			    if(Double.isNaN(modelLum)==false) {
			    	seriesMeasLumPot.add(modelLum, measLum);
			    }
			}
		}
		
			iLoop = 0;
			for (int iwhere = 0; iwhere < 5; iwhere++) {
			    if (goodData[iLoop] == 1) {
				double measLum = avePeakLum[dataRow[iLoop]];
			    double modelLum = lumMod.getModelLuminosity(dataRow[iLoop]);
				if(Double.isNaN(modelLum)==false) {
					seriesN[iwhere].add(modelLum, measLum);
		        }
			    }
			    else {
				iwhere--;
			    }
			    iLoop++;
			}

	    // These two points draw the y = x line from 0 to 150. A store on the line has measured
	    // luminosity equal to the model.
	    seriesFit.add(0.0,0.0);
	    seriesFit.add(150.0,150.0);
		
		XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
		XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesFit);
		for (int i = 0; i < 5; i++) {
			dataLumPot.addSeries(seriesN[i]);
		}

		ValueAxis xAxis = new NumberAxis("Model Luminosity 1/microbarn/sec ");
		NumberAxis valueAxis = new NumberAxis("Measured Luminosity 1/microbarn/sec");

		XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
	    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    lumPotPlot.setRenderer(rend);

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		lumPotPlot.setDataset(1, fitLumPot);
		lumPotPlot.setRenderer(1, rend2);

		JFreeChart chart = new JFreeChart("Luminosity Model", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
		
		try{
			for(int i=0; i<fileName.length; ++i) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
			}
	        return 0;
	    } catch(Exception ex){
	        ex.printStackTrace();
	        return -1;
	    }
				
	}

    /*
     * Generates a PNG file that plots the measured luminosity potential of Accumulator only stores
     * and of Accumulator & Recycler stores within a date range, together with the model prediction
     * for each. See LuminosityPotential.java and MixedLuminosityPotential.java for more detail.
     *
     * @param  fileName
     *         String array holding the names of the PNG files to be created.
     * @param  dStart
     *         String in MM/DD/YYYY format for the start of the date range. Only stores since this date are plotted.
     * @param  dStop
     *         String in MM/DD/YYYY format for the end of the date range. Only stores before this date are plotted.
     *
     * @return  returns 0 for successful operation, -1 on failure
     *
     */
    
    public int createCombinedLuminosityPotentialChart(String [] fileName, String dStart, String dStop) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart, fyStop;
		try {
		    fyStart = dFormat.parse(dStart);
		    fyStop = dFormat.parse(dStop);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return -1;
		}
		
		XYSeries seriesAccLumPot = new XYSeries("Accumulator Only Stores");
		XYSeries seriesBothLumPot = new XYSeries("Accumulator & Recycler Stores");
		XYSeries seriesAccFit = new XYSeries("Accumulator only prediction");
		XYSeries seriesBothFit = new XYSeries("Accumulator & Recycler prediction");

		// Each row is evaluated by both models. The Accumulator-only model supplies the stack size
		// for both series.
		MixedLuminosityPotential mlumPot = new MixedLuminosityPotential(masterTree, tupleName, whichTable);
		    
		LuminosityPotential lumPot = new LuminosityPotential(masterTree, tupleName, whichTable);
		
		for (int j = 0; j < iRow; j++) {
			if ( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
			    double measLumPot = lumPot.getMeasuredPotential(dataRow[j]);
			    double stackSize = lumPot.getStackSize(dataRow[j]);
			    double mixedLumPot = mlumPot.getMeasuredPotential(dataRow[j]);
			    mlumPot.getStackSize(dataRow[j]);
			    // A store counts as Accumulator-only when the mixed potential is below 1.0. A
			    // store with both potentials above 1.0 goes only into the combined series.
			    if(Double.isNaN(stackSize)==false && measLumPot > 1.0 && mixedLumPot < 1.0 ) {
			    	seriesAccLumPot.add(stackSize, measLumPot);
			    }

			    if(Double.isNaN(stackSize)==false && mixedLumPot > 1.0) {
				    seriesBothLumPot.add(stackSize, mixedLumPot);
				}
			}
		}
	
		double modelLumPot[][] = lumPot.getModelData(0.0,300.0);
		double modelBothLumPot[][] = mlumPot.getModelData(0.0,300.0);
		// The point count comes from the Accumulator-only model. The mixed model array must be at
		// least this long, or the loop overruns it.
		int npoints = modelLumPot[0].length;
		for (int j = 0; j < npoints; j++) {
		    seriesAccFit.add(modelLumPot[0][j], modelLumPot[1][j]);
		    seriesBothFit.add(modelBothLumPot[0][j], modelBothLumPot[1][j]);
		}
	   	XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesAccLumPot);
		XYSeriesCollection fitLumPot= new XYSeriesCollection(seriesAccFit);
		dataLumPot.addSeries(seriesBothLumPot);
		fitLumPot.addSeries(seriesBothFit);

		ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
		NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");

		XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
	    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    lumPotPlot.setRenderer(rend);

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		// Series 0 is the Accumulator-only prediction and series 1 the combined one, following the
		// order they are added to fitLumPot below.
		rend2.setSeriesPaint(0,Color.red);
		rend2.setSeriesPaint(1,Color.blue);
		lumPotPlot.setDataset(1, fitLumPot);
		lumPotPlot.setRenderer(1, rend2);

		JFreeChart chart = new JFreeChart("Combined Luminosity Potential", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
		
		try{
			for(int i=0; i<fileName.length; ++i) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
			}
	        return 0;
	    } catch(Exception ex){
	        ex.printStackTrace();
	        return -1;
	    }
				
	}

    
    /*
     *  Generates a PNG file that plots the measured average peak luminosity of each store
     *  versus the available Pbars at the start of the store, within a date range.
     *
     * @param  fileName
     *         String array holding the names of the PNG files to be created.
     * @param  dStart
     *         String in MM/DD/YYYY format for the start of the date range. Only stores since this date are plotted.
     * @param  dStop
     *         String in MM/DD/YYYY format for the end of the date range. Only stores before this date are plotted.
     *
     * @return  returns 0 for successful operation, -1 on failure
     *
     */
    
    public int createLuminosityvsPbarsChart(String [] fileName, String dStart, String dStop) {
		
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart, fyStop;
		try {
		    fyStart = dFormat.parse(dStart);
		    fyStop = dFormat.parse(dStop);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return -1;
		}
		
		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity");
		XYSeries series10Best = new XYSeries("10 Best Stores");
		XYSeries seriesN[] = new XYSeries[5];
	
		int iLoop = 0;
		for (int iwhere = 0; iwhere < 5; iwhere++) {
		    if (goodData[iLoop] == 1) {
			seriesN[iwhere] = new XYSeries("Store "+storeNumber[iLoop]);
		    }
		    else {
			iwhere--;
		    }
		iLoop++;
		}
		
		// Rows are read directly by index j here, and so are the ranked and first-five points
		// below, without going through dataRow.
		for (int j = 0; j < iRow; j++) {
			if( (storeStart[j].compareTo(fyStart) >= 0) && (storeStart[j].compareTo(fyStop) < 0) && (goodData[j] == 1)) {
				if(Double.isNaN(startPbars[j])==false) {
					seriesMeasLumPot.add(startPbars[j], avePeakLum[j]);
			    }
			}
		}
		
		// The ten ranked stores are drawn whatever their date or goodData value.
		for (int j = 0; j < 10; j++) {
			if(Double.isNaN(startPbars[rankedStores[j]])==false) {
				series10Best.add(startPbars[rankedStores[j]], avePeakLum[rankedStores[j]]);
		    }
		}
		
		iLoop = 0;
		for (int iwhere = 0; iwhere < 5; iwhere++) {
		    if (goodData[iLoop] == 1) {
				if(Double.isNaN(startPbars[iLoop])==false) {
					seriesN[iwhere].add(startPbars[iLoop], avePeakLum[iLoop]);
		        }
		    }
		    else {
			iwhere--;
		    }
		iLoop++;
		}
		
		XYSeriesCollection dataLumPot= new XYSeriesCollection(seriesMeasLumPot);
		dataLumPot.addSeries(series10Best);
		for (int i = 0; i < 5; i++) {
			dataLumPot.addSeries(seriesN[i]);
		}

		ValueAxis xAxis = new NumberAxis("Available Pbars (e10) ");
		NumberAxis valueAxis = new NumberAxis("Instantaneous Luminosity 1/microbarn/sec");

		XYPlot lumPotPlot = new XYPlot(dataLumPot, xAxis, valueAxis, null);
	    XYItemRenderer rend = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	    lumPotPlot.setRenderer(rend);
		
		JFreeChart chart = new JFreeChart("Luminosity vs Available Pbars", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
//Create and save PNG of plot using JFreeChart library
		try{
			for(int i=0; i<fileName.length; ++i) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
			}
	        return 0;
	    } catch(Exception ex){
	        ex.printStackTrace();
	        return -1;
	    }
				
	}


  /** This creates a chart with measured and predicted luminosity potential.
    * It also includes a chart plotting the ratio of measured and predicted potential.
    * @param fileName The filenames the chart is written to. 
    * @param dStart The start date (MM/dd/yyyy), only checked for its format. 
    * @param dStop The end date (MM/dd/yyyy), only checked for its format. 
    * @param numStore The number of data points. 
    * @return int status of call. 
    */
	public int createLuminosityPotentialvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		// The dates are parsed only to check their format and are then discarded. A parse failure
		// returns -1 before any file is written. SimpleDateFormat is lenient by default, so a
		// month of 13 rolls into the next year instead of failing.
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity Potential");
		XYSeries seriesFit = new XYSeries("Model prediction");
		XYSeries seriesRelative = new XYSeries("Relative Luminosity Potential");

		MixedLuminosityPotential mixlumPot = new MixedLuminosityPotential(masterTree,tupleName,whichTable);
		LuminosityPotential lumPot = new LuminosityPotential(masterTree,tupleName,whichTable);

    int iLoop = 0;
		// iwhere counts good entries plotted, while iLoop walks the arrays. A bad entry decrements
		// iwhere, so numStore is a count of good entries, not an array length. Example: goodData
		// {1,0,1,1} with numStore 3 visits indices 0 to 3 and plots 0, 2 and 3. At least numStore
		// entries must be 1, or iLoop runs past the arrays and throws.
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{
        // get measured and model data
				double measPot = lumPot.getMeasuredPotential(dataRow[iLoop]);
				double stackSize = lumPot.getStackSize(dataRow[iLoop]);
				double predPot = lumPot.getModelData(stackSize);
				double ratioPot = measPot/predPot;

				double mixedPot = mixlumPot.getMeasuredPotential(dataRow[iLoop]); 
				double[] mixStack = mixlumPot.getPbarSize(dataRow[iLoop]);
				double mixpredPot = mixlumPot.getModelData(mixStack);
				double ratioMix = mixedPot/mixpredPot;


				// The two conditions exclude each other on mixedPot, so each store adds at most
				// one point per series. The plain model is used when only measPot passes 1.0, and
				// the mixed model when mixedPot exceeds 1.0. A mixedPot of exactly 1.0 adds
				// nothing.
				if (!Double.isNaN(stackSize) && measPot > 1.0 && mixedPot < 1.0 )
				{
					// fill luminosity potential plot 
					seriesMeasLumPot.add(storeNumber[iLoop], measPot );
					seriesFit.add(storeNumber[iLoop], predPot);
					seriesRelative.add(storeNumber[iLoop], ratioPot);
				}
				if (!Double.isNaN(stackSize) && mixedPot > 1.0 ) 
				{
					 seriesMeasLumPot.add(storeNumber[iLoop], mixedPot);
				   seriesFit.add(storeNumber[iLoop], mixpredPot);
					 seriesRelative.add(storeNumber[iLoop], ratioMix);
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		// create data sets and axes 
		XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesMeasLumPot);
		// This holds the ratio series, which is drawn on the second axis.
		XYSeriesCollection fitLumPot = new XYSeriesCollection(seriesRelative);

		dataLumPot.addSeries(seriesFit);

		NumberAxis xAxis = new NumberAxis("Store Number");
		// This lets the range follow the store numbers instead of stretching down to zero.
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Luminosity Density 1/microbarn/sec");
		NumberAxis value2Axis = new NumberAxis("Measured/Predicted Potential");

		// Fixed bounds turn off auto-ranging on the ratio axis, so ratios outside 0.75 to 1.25
		// fall off the chart.
		value2Axis.setLowerBound(0.75);
		value2Axis.setUpperBound(1.25);

		// create main plot
	  XYPlot lumPotPlot = new XYPlot(dataLumPot,xAxis,valueAxis,null) ;
	 	lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		// create secondary axis
		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
		lumPotPlot.setRangeAxis(1,value2Axis);
		lumPotPlot.setDataset(1,fitLumPot);
		lumPotPlot.setRenderer(1,rend2);
		// Dataset 1 is drawn against range axis 1, so the ratio keeps its own scale instead of
		// sharing the left axis.
		lumPotPlot.mapDatasetToRangeAxis(1,1);

		// create chart
		JFreeChart chart = new JFreeChart("Luminosity Potential",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			// Every name gets the same 600x400 PNG. The finally closes each stream even when
			// writing fails. The first failure returns -1, leaving earlier files written and later
			// ones untouched. An empty array writes nothing and returns 0.
			for(int i=0;i<fileName.length;i++)
			{
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;

	}


  /** This creates a chart with measured and model luminosity.
    * It also includes a chart plotting the ratio of measured and model luminosity.
    * @param fileName The filenames the chart is written to. 
    * @param dStart The start date (MM/dd/yyyy), only checked for its format. 
    * @param dStop The end date (MM/dd/yyyy), only checked for its format. 
    * @param numStore The number of data points. 
    * @return int status of call. 
    */
	public int createLuminosityModelRatioChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesMeasLumPot = new XYSeries("Measured Luminosity ");
		XYSeries seriesFit = new XYSeries("Model Luminosity");
		XYSeries seriesRelative = new XYSeries("Relative Luminosity");

		LuminosityModel lumPot = new LuminosityModel(masterTree,tupleName,whichTable);

		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{
				
				double measPot = lumPot.getModelLuminosity(dataRow[iLoop]);
				// avePeakLum is indexed by tuple row through dataRow, while storeNumber and
				// goodData are indexed by the loop position iLoop.
				double ratioPot = avePeakLum[dataRow[iLoop]]/measPot;
				if (measPot > 1.0 )
				{

					seriesMeasLumPot.add(storeNumber[iLoop], avePeakLum[dataRow[iLoop]] );
					seriesFit.add(storeNumber[iLoop], measPot);
					seriesRelative.add(storeNumber[iLoop], ratioPot);
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		XYSeriesCollection dataLumPot = new XYSeriesCollection(seriesMeasLumPot);
		XYSeriesCollection fitLumPot = new XYSeriesCollection(seriesRelative);

		dataLumPot.addSeries(seriesFit);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Luminosity 1/microbarn/sec");
		NumberAxis value2Axis = new NumberAxis("Measured/Model Luminosity");

		value2Axis.setLowerBound(0.75);
		value2Axis.setUpperBound(1.25);

	  	XYPlot lumPotPlot = new XYPlot(dataLumPot,xAxis,valueAxis,null) ;
	 	lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());

		lumPotPlot.setRangeAxis(1,value2Axis);
		lumPotPlot.setDataset(1,fitLumPot);
		lumPotPlot.setRenderer(1,rend2);
		lumPotPlot.mapDatasetToRangeAxis(1,1);

		JFreeChart chart = new JFreeChart("Luminosity",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i < fileName.length; i++)
			{	
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;

	}


	/**
	 * Plots effective emittance and hourglass factor for each good store, each on its own range
	 * axis. Returns 0 on success, or -1 on bad date text or a write failure.
	 */
	public int createEffEmitHourGlassvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try 
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}           
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesEffEmit = new XYSeries("Calculated Effective Emittance");
		XYSeries seriesHourGlass = new XYSeries("HourGlass Factor");

		// fill both series from the good stores
		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{
				// effEmittance and hourGlass are indexed by loop position, not by tuple row.
				seriesEffEmit.add(storeNumber[iLoop], effEmittance[iLoop]);
				seriesHourGlass.add(storeNumber[iLoop], hourGlass[iLoop] );
			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		XYSeriesCollection dataEffEmit = new XYSeriesCollection(seriesEffEmit);
		XYSeriesCollection dataHourGlass = new XYSeriesCollection(seriesHourGlass);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Effective Emittance (\u00ac\u03c0 mm mr)" );
		NumberAxis value2Axis = new NumberAxis("Hour Glass Factor");

		XYPlot lumPotPlot = new XYPlot (dataEffEmit,xAxis,valueAxis,null) ;
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
		lumPotPlot.setRangeAxis(1,value2Axis);
		lumPotPlot.setDataset(1,dataHourGlass);
		lumPotPlot.setRenderer(1,rend2);
		lumPotPlot.mapDatasetToRangeAxis(1,1);

		JFreeChart chart = new JFreeChart("TeV Beam Parameters",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i< fileName.length; i++)
			{					
				File file = new File(fileName[i]); 
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}

		return 0;

	}


	/**
	 * Plots one minus each of the four proton efficiency columns for each good store. Returns -1
	 * for table 0, bad date text or a write failure, and 0 otherwise.
	 */
	public int createTevProtonInEffvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try 
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}           
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesTevInject = new XYSeries("Tev Injection");
		XYSeries seriesTevat150 = new XYSeries("Tev @ 150");
		XYSeries seriesTevAccel = new XYSeries("Tev Acceleration");
		XYSeries seriesTevSqueeze = new XYSeries("Tev Squeeze");

		int colInject = -1;
		int col150 = -1;
		int colAccel = -1;
		int colSqueeze = -1;

    // Table 0 has no inefficiency columns and fails at once. Tables 1 and 2 keep the same
    // quantities at different column positions. Any other value leaves every column at -1.
    if (whichTable == 0)
    {
      return -1;
    }
    else if (whichTable == 1)
    {
       colInject = 194;
       col150 = 195;
       colAccel = 196;
       colSqueeze = 197;
    }
    else if (whichTable == 2)
    {
       colInject = 147;
       col150 = 148;
       colAccel = 149;
       colSqueeze = 150;
    }


		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{

				// getDouble reads the current row, so the cursor must move before the four reads.
				superTuple.setRow(dataRow[iLoop]);

        try
        {
				  // Each column has its own try, so a failed read drops only that series' point
				  // for this store. The column holds an efficiency, so 0.97 is plotted as 0.03.
				  // NaN values are skipped.
				  double ineff = 1.0 - superTuple.getDouble(colInject);
          if (!Double.isNaN(ineff)) seriesTevInject.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(col150);
          if (!Double.isNaN(ineff)) seriesTevat150.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colAccel);
          if (!Double.isNaN(ineff)) seriesTevAccel.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colSqueeze);
          if (!Double.isNaN(ineff)) seriesTevSqueeze.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

		XYSeriesCollection dataInEff = new XYSeriesCollection(seriesTevInject);

		dataInEff.addSeries(seriesTevat150);
		dataInEff.addSeries(seriesTevAccel);
		dataInEff.addSeries(seriesTevSqueeze);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Tevatron Proton Ineffiencies");

		XYPlot lumPotPlot = new XYPlot (dataInEff,xAxis,valueAxis,null) ;
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		JFreeChart chart = new JFreeChart("TeV Beam Parameters",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i< fileName.length; i++)
			{					
				File file = new File(fileName[i]); 
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}


	/**
	 * Same as the proton chart but reads the pbar columns. Returns -1 for table 0, bad date text
	 * or a write failure, and 0 otherwise.
	 */
	public int createTevPbarInEffvsTimeChart(String[] fileName, String dStart, String dStop, int numStore)
	{

		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		try 
		{
			dFormat.parse(dStart);
			dFormat.parse(dStop);
		}           
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		XYSeries seriesTevInject = new XYSeries("Tev Injection");
		XYSeries seriesTevat150 = new XYSeries("Tev @ 150");
		XYSeries seriesTevAccel = new XYSeries("Tev Acceleration");
		XYSeries seriesTevSqueeze = new XYSeries("Tev Squeeze");

		int colInject = -1;
		int col150 = -1;
		int colAccel = -1;
		int colSqueeze = -1;

    if (whichTable == 0)
    {
      return -1;
    }
    else if (whichTable == 1)
    {
       // These column numbers are not in phase order, so keep each name paired with its own
       // number.
       colInject = 169;
       col150 = 178;
       colAccel = 172;
       colSqueeze = 184;
    }
    else if (whichTable == 2)
    {
       colInject = 136;
       col150 = 139;
       colAccel = 137;
       colSqueeze = 141;
    }


		int iLoop = 0;
		for (int iwhere = 0; iwhere<numStore; iwhere++)
		{

			if (goodData[iLoop] == 1)
			{

				superTuple.setRow(dataRow[iLoop]);

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colInject);
          if (!Double.isNaN(ineff)) seriesTevInject.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(col150);
          if (!Double.isNaN(ineff)) seriesTevat150.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colAccel);
          if (!Double.isNaN(ineff)) seriesTevAccel.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

        try
        {
				  double ineff = 1.0 - superTuple.getDouble(colSqueeze);
          if (!Double.isNaN(ineff)) seriesTevSqueeze.add(storeNumber[iLoop],ineff);
        }
        catch (Exception e)
				{
				}

			}
			else
			{
				iwhere--;
			}
			iLoop++;
		}

    XYSeriesCollection dataInEff = new XYSeriesCollection(seriesTevInject);

		dataInEff.addSeries(seriesTevat150);
		dataInEff.addSeries(seriesTevAccel);
		dataInEff.addSeries(seriesTevSqueeze);

		NumberAxis xAxis = new NumberAxis("Store Number");
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis valueAxis = new NumberAxis("Tevatron Pbar Ineffiencies");

		XYPlot lumPotPlot = new XYPlot (dataInEff,xAxis,valueAxis,null) ;
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

		JFreeChart chart = new JFreeChart("TeV Beam Parameters",JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot, true);

		try
		{
			for (int i = 0; i< fileName.length; i++)
			{					
				File file = new File(fileName[i]); 
				FileOutputStream fos = new FileOutputStream(file);	
				try
				{
					ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				}
				finally
				{
					fos.close();
				}
			}    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}


	/**
	 * Plots zero-stack and average stacking rates on one axis and the per-proton rate on a second,
	 * against store start time. There is no numStore: all iRow rows are scanned and filtered by
	 * date. Returns 0 on success or -1 on failure.
	 */
	public int createPbarStackRateChart(String[] fileName, String dStart, String dStop)
	{

    TimeSeries seriesZeroStack = new TimeSeries("Zero Stack Stack Rate",Second.class);
    TimeSeries seriesAveStack = new TimeSeries("Average Stack Rate",Second.class);
    TimeSeries seriesNormStack = new TimeSeries("Normalized Zero Stack Stack Rate",Second.class);

    Date dateStart = new Date();
    Date dateStop = new Date();
    int iOff = 5;
    try 
    {
      // This parses with the shared dFormat field rather than a local one. That field must be set
      // before this call, and its pattern decides which date text is accepted.
      dateStart = dFormat.parse(dStart);
      dateStop = dFormat.parse(dStop);
    }           
    catch(Exception e)
    {
      e.printStackTrace();
      return -1;
    }
    // Here storeStart, goodData and stackParams all share the row index j. The date window
    // includes dStart and excludes dStop.
    for (int j=0; j<iRow; j++) {
      if ((storeStart[j].compareTo(dateStart) >= 0) &&
          (storeStart[j].compareTo(dateStop) < 0) ) {
        // A row is plotted only when the entry five places later is also flagged good, so goodData
        // needs at least iRow + 5 entries.
        if (goodData[j] == 1 && goodData[j+iOff] == 1) {
          // TimeSeries throws if a second item is added for the same Second. That exception is not
          // caught here, so two stores starting in the same second abort the method.
          seriesZeroStack.add(new Second(storeStart[j]), stackParams[j].dzeroStackStackingRate);
          seriesAveStack.add(new Second(storeStart[j]), stackParams[j].daverageStackingRate);
          seriesNormStack.add(new Second(storeStart[j]),stackParams[j].dzeroStackStackingRatePerProton);
        }
      }
    }

    TimeSeriesCollection dataStackRate = new TimeSeriesCollection(seriesZeroStack);
	   dataStackRate.addSeries(seriesAveStack);
     TimeSeriesCollection dataSRperProton = new TimeSeriesCollection(seriesNormStack);

  	ValueAxis timeAxis = new DateAxis("  ");
  	NumberAxis valueAxis = new NumberAxis("Stacking Rate (mA/hour)");
  	NumberAxis value2Axis = new NumberAxis("Stacking Rate per proton");

	  XYPlot stackRatePlot = new XYPlot  (dataStackRate,timeAxis,valueAxis,null) ;
	  stackRatePlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator()));

    XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, new StandardXYToolTipGenerator());
	  stackRatePlot.setRangeAxis(1,value2Axis);
	  stackRatePlot.setDataset(1,dataSRperProton);
	  stackRatePlot.setRenderer(1,rend2);
  	stackRatePlot.mapDatasetToRangeAxis(1,1);

	  JFreeChart chart = new JFreeChart("Stacking Rate",JFreeChart.DEFAULT_TITLE_FONT,stackRatePlot, true);

    try
    {
      for (int i = 0; i < fileName.length; i++)
      {	 
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);    
        try
        {
          ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);   
        }
        finally
        {
          fos.close();
        }
      }    
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return -1;
    }


	  return 0;
  }


    public int createAccEmitvsSizeChart(String [] fileName, String dStart, String dStop){
   		// Dates parse to local midnight. SimpleDateFormat is lenient by default, so a month of 13
   		// rolls into the next year instead of failing.
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesHorEmittance = new XYSeries("Horizontal Emittance");
		XYSeries seriesVerEmittance = new XYSeries("Vertical Emittance");
		XYSeries seriesLongEmittance = new XYSeries("Bunch Length");
		XYSeries series10BestH= new XYSeries("10 Best Stores H");
		XYSeries series10BestV= new XYSeries("10 Best Stores V");
		XYSeries series10BestL= new XYSeries("10 Best Stores L");
		for(int j=0;j<iRow;j++){
			// The range is half-open: a store starting exactly at fyStart is kept, while one
			// starting on the stop date is dropped.
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						seriesHorEmittance.add(startStack[j],accHEmit[j]);
					} catch (Exception e) {}
					try {
						seriesVerEmittance.add(startStack[j],accVEmit[j]);
					} catch (Exception e) {}
					try {
						seriesLongEmittance.add(startStack[j],accBLen[j]);
					} catch (Exception e) {}
				}				
			}
		}
		// The best-store points ignore the date range and goodData. A missing or out-of-range
		// index throws, is caught, and that point is skipped.
		for(int j=0;j<10;j++){
			try {
				series10BestH.add(startStack[rankedStores[j]],accHEmit[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestV.add(startStack[rankedStores[j]],accVEmit[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestL.add(startStack[rankedStores[j]],accBLen[rankedStores[j]]);
			} catch (Exception e) {}
		}
		// Dataset 0 holds the transverse series on the left axis. Bunch length goes in dataset 1,
		// so its different units get their own scale.
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesHorEmittance);
		dataEmit.addSeries(seriesVerEmittance);
		dataEmit.addSeries(series10BestH);
		dataEmit.addSeries(series10BestV);

		XYSeriesCollection dataLEmit = new XYSeriesCollection(seriesLongEmittance);
		dataLEmit.addSeries(series10BestL);

        final ValueAxis xAxis = new NumberAxis("Stack Size (e10) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Emittance (\u00ac\u03c0 mm mr)");
        NumberAxis value2Axis = new NumberAxis("Bunch Length (nSec)");
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
        // These four calls belong together. Without mapDatasetToRangeAxis(1, 1), dataset 1 would
        // be drawn against the left emittance axis.
        lumPotPlot.setRangeAxis(1, value2Axis);
        lumPotPlot.setDataset(1, dataLEmit);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.mapDatasetToRangeAxis(1, 1);
        
        
        final JFreeChart chart = new JFreeChart("Accumulator Emittances",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	// The same chart goes to every name at 600x400. The first failure stops the loop and
        	// returns -1, leaving earlier files written and later ones untouched.
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }



    /**
     * Plots emittances and bunch length against store start time for good stores in [dStart,
     * dStop).
     */
    public int createAccEmitChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		TimeSeries seriesHorEmittance = new TimeSeries("Horizontal Emittance", Second.class);
		TimeSeries seriesVerEmittance = new TimeSeries("Vertical Emittance", Second.class);
		TimeSeries seriesLongEmittance = new TimeSeries("Bunch Length", Second.class);
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						// TimeSeries rejects a second value for the same Second. If two stores
						// start in the same second, the later one throws, is caught, and is left
						// out.
						seriesHorEmittance.add(new Second(storeStart[j]), accHEmit[j]);
					} catch (Exception e) {}
					try {
						seriesVerEmittance.add(new Second(storeStart[j]), accVEmit[j]);
					} catch (Exception e) {}
					try {
						seriesLongEmittance.add(new Second(storeStart[j]), accBLen[j]);
					} catch (Exception e) {}
				}				
			}
		}

		// Bunch length is kept in a separate collection so it can be mapped to the second range
		// axis below.
		TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesHorEmittance);
		dataEmit.addSeries(seriesVerEmittance);
		TimeSeriesCollection dataLEmit = new TimeSeriesCollection(seriesLongEmittance);
        final ValueAxis xAxis = new DateAxis(" ");
        final NumberAxis valueAxis =
        	new NumberAxis("Emittance (\u00ac\u03c0 mm mr) or Bunch Length (nSec)");
        NumberAxis value2Axis = new NumberAxis("Bunch Length (nSec)");
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
        lumPotPlot.setRangeAxis(1, value2Axis);
        lumPotPlot.setDataset(1, dataLEmit);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.mapDatasetToRangeAxis(1, 1);
        
        
        final JFreeChart chart = new JFreeChart("Accumulator Emittances",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Plots transfer efficiencies against mean transverse emittance, with the ten ranked stores as
     * extra series.
     */
    public int createPbarTransfervsEmitChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesPbarMIEff = new XYSeries("Acc to MI Efficiency");
		XYSeries seriesPbarLowBetaEff = new XYSeries("Acc to Low \u00ac\u00df Efficiency");
		XYSeries series10BestMI = new XYSeries("10 Best Stores Pbar to MI");
		XYSeries series10BestLowBeta = new XYSeries("10 Best Stores Pbar to Low \u00ac\u00df");
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					// This is the plain mean of the two planes, for example H 2.0 and V 3.0 give
					// 2.5.
					double aveEmit=0.5*(accHEmit[j]+accVEmit[j]);
					try {
						seriesPbarMIEff.add(aveEmit,pbarMIEff[j]);
					} catch (Exception e) {}
					try {
						seriesPbarLowBetaEff.add(aveEmit,pbarEff[j]);
					} catch (Exception e) {}
				}				
			}
		}
		for(int j=0;j<10;j++){
			double aveEmit=0.5*(accHEmit[rankedStores[j]]+accVEmit[rankedStores[j]]);
			try {
				series10BestMI.add(aveEmit,pbarMIEff[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestLowBeta.add(aveEmit,pbarEff[rankedStores[j]]);
			} catch (Exception e) {}
		}
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesPbarMIEff);
		dataEmit.addSeries(seriesPbarLowBetaEff);
		dataEmit.addSeries(series10BestMI);
		dataEmit.addSeries(series10BestLowBeta);

        final ValueAxis xAxis = new NumberAxis("Average Transverse Emittance (\u00ac\u03c0 mm mr) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Efficiency (%)");
        // The efficiency axis is fixed at 40 to 120 percent, so points outside that band are not
        // visible.
        valueAxis.setLowerBound(40.0);
        valueAxis.setUpperBound(120.0);
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        
        
        final JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Plots both transfer efficiencies against store start time.
     */
    public int createTransferEfficiencyChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		TimeSeries seriesPbarMI = new TimeSeries("Acc to MI Transfer Efficiency", Second.class);
		TimeSeries seriesPbarLowBeta = new TimeSeries("Acc to Low \u00ac\u00df Transfer Efficiency", Second.class);
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						seriesPbarMI.add(new Second(storeStart[j]), pbarMIEff[j]);
					} catch (Exception e) {}
					try {
						seriesPbarLowBeta.add(new Second(storeStart[j]), pbarEff[j]);
					} catch (Exception e) {}
				}				
			}
		}

		TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesPbarMI);
		dataEmit.addSeries(seriesPbarLowBeta);
        final ValueAxis xAxis = new DateAxis(" ");
        final NumberAxis valueAxis =
        	new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40.0);
        valueAxis.setUpperBound(120.0);
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        
        
        final JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Plots transfer efficiencies against starting stack size, with the ten ranked stores as extra
     * series.
     */
    public int createTransferEffvsSizeChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesPbartoMI = new XYSeries("Acc to MI Efficiency");
		XYSeries seriesPbartoLowBeta = new XYSeries("Acc to Low \u00ac\u00df Efficiency");
		XYSeries series10BestMI = new XYSeries("10 Best Stores to MI");
		XYSeries series10BestLowBeta = new XYSeries("10 Best Stores to Low \u00ac\u00df");
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				if(goodData[j]==1) {
					try {
						seriesPbartoMI.add(startStack[j],pbarMIEff[j]);
					} catch (Exception e) {}
					try {
						seriesPbartoLowBeta.add(startStack[j],pbarEff[j]);
					} catch (Exception e) {}
				}				
			}
		}
		for(int j=0;j<10;j++){
			try {
				series10BestMI.add(startStack[rankedStores[j]],pbarMIEff[rankedStores[j]]);
			} catch (Exception e) {}
			try {
				series10BestLowBeta.add(startStack[rankedStores[j]],pbarEff[rankedStores[j]]);
			} catch (Exception e) {}
		}
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesPbartoMI);
		dataEmit.addSeries(seriesPbartoLowBeta);
		dataEmit.addSeries(series10BestMI);
		dataEmit.addSeries(series10BestLowBeta);

        final ValueAxis xAxis = new NumberAxis("Stack Size (e10) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40.0);
        valueAxis.setUpperBound(120.0);
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        
        
        final JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Plots luminosity lifetime on the left axis and beam lifetimes on the right axis, all against
     * peak luminosity.
     */
    public int createLumLifetimevsInitLumChart(String [] fileName, String dStart, String dStop){
   		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fyStart;
		Date fyStop;
		try {
			fyStart = dFormat.parse(dStart);
			fyStop = dFormat.parse(dStop);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		XYSeries seriesLum = new XYSeries("Initial Lifetime ");
		XYSeries seriesProt = new XYSeries("Proton Lifetime ");
		XYSeries seriesPbar = new XYSeries("Pbar Lifetime ");
		for(int j=0;j<iRow;j++){
			if(storeStart[j].compareTo(fyStart)>=0 && storeStart[j].compareTo(fyStop)<0){
				// Each series applies the 10000 cutoff on its own value. One store can therefore
				// appear in one series and be missing from another.
				if(goodData[j]==1 && aveLumLifetime[j]<10000.0) {
					try {
						seriesLum.add(avePeakLum[j],aveLumLifetime[j]);
					} catch (Exception e) {}
				}
				if(goodData[j]==1 && protLifetime[j]<10000.0) {
					try {
						seriesProt.add(avePeakLum[j],protLifetime[j]);
					} catch (Exception e) {}
				}
				if(goodData[j]==1 && pbarLifetime[j]<10000.0) {
					try {
						seriesPbar.add(avePeakLum[j],pbarLifetime[j]);
					} catch (Exception e) {}
				}
			}
		}
		XYSeriesCollection dataEmit = new XYSeriesCollection(seriesLum);
		XYSeriesCollection dataBeam = new XYSeriesCollection(seriesProt);
		dataBeam.addSeries(seriesPbar);
        final ValueAxis xAxis = new NumberAxis("Initial Luminosity (1/microbarn/sec) ");
        final NumberAxis valueAxis =
        	new NumberAxis("Initial Luminosity Lifetime (hours)");
        NumberAxis value2Axis = new NumberAxis("Proton Pbar Beam Lifetime (hours)");
        final XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
        lumPotPlot.setRangeAxis(1, value2Axis);
        lumPotPlot.setDataset(1, dataBeam);
        lumPotPlot.setRenderer(1, rend2);
        lumPotPlot.mapDatasetToRangeAxis(1, 1);
        
        
        final JFreeChart chart = new JFreeChart("Lifetimes vs Initial Luminosity",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }



    /**
     * Draws the stack profile as mean and stddev points in blue, with the fit line in red. The
     * legend is off.
     */
    public int createPbarStackProfileChart(String [] fileName, StackingParameters sParams ){

    	StatisticalCategoryDataset meanData = createStatisticalCategoryDataset(sParams.profileData, sParams.profileBinSize);
    	StatisticalCategoryDataset fitData = createStatisticalCategoryDataset(sParams.dzeroStackStackingRate,sParams.dzeroStackingRateStackSize,sParams.profileData.length);
        CategoryAxis xAxis = new CategoryAxis("Accumulator Beam Current (mA)");
        xAxis.setLowerMargin(0.01);
        xAxis.setUpperMargin(0.01);
        xAxis.setCategoryMargin(0.01);
        ValueAxis yAxis = new NumberAxis("Stacking Rate (mA/hour)");
        CategoryItemRenderer renderer = new StatisticalPointRenderer();
        CategoryPlot plot = new CategoryPlot(meanData, xAxis, yAxis, renderer);
        // One row per series, so the loops below color every series of both renderers.
        final int numSeries = meanData.getRowCount();
        CategoryItemRenderer renderer2 = new LineAndShapeRenderer(true, false);
 
        for (int j = 0; j < numSeries; j++) {
            renderer.setSeriesPaint(j, Color.blue);
            renderer2.setSeriesPaint(j, Color.red);
        }
        plot.setDataset(1,fitData);
        plot.setRenderer(1,renderer2);
        // These patterns have no required integer digit, so 0.5 formats as ".50" without a leading
        // zero.
        DecimalFormat df2 = new DecimalFormat( "####.00;-####.00" );
        DecimalFormat df4 = new DecimalFormat( "####.0000;-####.0000" );

    	// Dataset 1 also maps to range axis 0, so this maximum covers both the profile and the
    	// fit. The axis is raised by 3 to leave room for the two notes at +2 and +1.
    	double locMax=plot.getDataRange(plot.getRangeAxis()).getUpperBound();
        plot.getRangeAxis().setUpperBound(locMax+3.0);
        
    	String zssrString = "     ZSSR = "+ df2.format(sParams.dzeroStackStackingRate);
        // Notes are anchored to category "5". That key exists only when the profile dataset built
        // a first column, which needs at least 10 bins.
        CategoryTextAnnotation textNote = new CategoryTextAnnotation(zssrString,Integer.toString(5),locMax+2.0);
        plot.addAnnotation(textNote);
    	
    	// For example, ZSSR 20 and stack size 100 give "-.2000".
    	String slopeString = "    Slope = "+ df4.format(-sParams.dzeroStackStackingRate/sParams.dzeroStackingRateStackSize);
        textNote = new CategoryTextAnnotation(slopeString,Integer.toString(5),locMax+1.0);
        plot.addAnnotation(textNote);
    	
        
        String hTitle="Stack Profile ";
        // An istore of zero or below is labeled as the last 24 hours.
        if (sParams.istore > 0)
        	hTitle+="for store "+sParams.istore;
        else hTitle+="for last 24 hours";
        JFreeChart chart = new JFreeChart(hTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        

        
        try {
        	for(int i=0;i<fileName.length;i++){
        		File file = new File(fileName[i]);
        		FileOutputStream fos = new FileOutputStream(file);
        		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Creates a dataset of the profile means and standard deviations,
     * ten bins per column.
     * 
     * @return The dataset.
     */
    private StatisticalCategoryDataset createStatisticalCategoryDataset(double [][] profileData, double binSize) {
    	DefaultStatisticalCategoryDataset result = new DefaultStatisticalCategoryDataset();
    	// Integer division: nBins/10 columns of ten rows each. With 105 bins, the last 5 are never
    	// read.
    	int nBins=profileData.length;
        try {
        	for(int i=0;i<nBins/10;i++){
        		// Precedence is (i*nBins)/10 + 5. For 100 bins this gives keys "5", "15" through
        		// "95", and index runs over 0 to 99.
        		String colKey=Integer.toString(i*nBins/10+5);
        		for(int j=0;j<10;j++){
        			int index=i*(nBins/10)+j;
        			double mean = profileData[index][0];
        			double stddev = profileData[index][1];
        			// The row key j makes ten series, one per bin position within a column.
        			result.add(mean,  stddev,  new Integer(j), colKey);
        		}
        	}
        }
        catch(Exception e){ e.printStackTrace(); }
        
        return result;
    }


  private StatisticalCategoryDataset createStatisticalCategoryDataset(double ZSSR, double maxStack, int nBins) {

    // create the dataset...
    DefaultStatisticalCategoryDataset result = new DefaultStatisticalCategoryDataset();
    // Straight line from ZSSR at zero stack down to zero at maxStack. With ZSSR 20 and maxStack
    // 200 the slope is 0.1.
    double slope = ZSSR / maxStack;

    // Integer division makes one column per full ten bins, so nBins 25 gives two columns.
    for (int i = 0; i < nBins / 10; i++) {
      String colKey = Integer.toString(i * 10 + 5);
      // The mean is taken at the start of each ten-bin block, while the key names its middle. For
      // i = 2 the key is "25" and the mean is 20 - 0.1 * 20 = 18 with the numbers above.
      double mean = ZSSR - slope * (i * 10 + 0);
      double stddev = 0.0;
      result.add(mean, stddev, new Integer(0), colKey);
    }

    return result;
  }


  /**
   * Draws the measured stack profile with error bars, and overlays the ZSSR line and both Minuit
   * line fits. minuitResults needs at least four entries: index 1 and 0 are intercept and slope
   * for pass one, and 3 and 2 are the same for pass two.
   */
  public int createPbarStackXYChart(String[] fileName, StackingParameters sParams) {

    String title = "Store " + sParams.istore;
    XYZSeries meanData = new XYZSeries(title);
    XYZSeries fitData = new XYZSeries("ZSSR Fit");
    XYZSeries minuitData = new XYZSeries("Minuit Fit");
    XYZSeries minuitData2 = new XYZSeries("Minuit Fit Pass 2");

    int nBins, i;
    double xx, yy, zz, binSize;
    nBins = sParams.profileData.length;
    binSize = sParams.profileBinSize;
    for (i = 0; i < nBins; i++) {
      // x is the bin centre. With binSize 2, bin 3 plots at 7.0.
      xx = (i + 0.5) * binSize;
      // Bins with a non-positive mean are skipped for all four series, so the fit lines are drawn
      // only over x values that have data.
      if (sParams.profileData[i][0] > 0.0) {
        yy = sParams.profileData[i][0];
        zz = sParams.profileData[i][1];
        meanData.add(xx, yy, zz);

        // The same line as the Slope annotation. With ZSSR 20 and stack size 200, x = 50 gives 20
        // - 0.1 * 50 = 15.
        yy = sParams.dzeroStackStackingRate
            - (sParams.dzeroStackStackingRate / sParams.dzeroStackingRateStackSize) * xx;
        zz = 0.0;
        fitData.add(xx, yy, zz);

        yy = sParams.minuitResults[1] + sParams.minuitResults[0] * xx;
        minuitData.add(xx, yy, zz);

        yy = sParams.minuitResults[3] + sParams.minuitResults[2] * xx;
        minuitData2.add(xx, yy, zz);
      }
    }

    XYZSeriesCollection xyData = new XYZSeriesCollection();
    XYZSeriesCollection xyData2 = new XYZSeriesCollection();

    xyData.addSeries(meanData);

    xyData2.addSeries(fitData);
    xyData2.addSeries(minuitData);
    xyData2.addSeries(minuitData2);

    ValueAxis xAxis = new NumberAxis("Accumulator Current (mA)");
    NumberAxis yAxis = new NumberAxis("Stack Rate (mA/hour)");
    XYPlot xPlot = new XYPlot(xyData, xAxis, yAxis, null);

    XYZLineShapeErrorRenderer errorRenderer = new XYZLineShapeErrorRenderer(false, true, true);
    XYZLineShapeErrorRenderer noerrorRenderer = new XYZLineShapeErrorRenderer(true, false, false);

    // Dataset 1 holds three series but only the first two get a paint here.
    errorRenderer.setSeriesPaint(0, Color.blue);
    noerrorRenderer.setSeriesPaint(0, Color.red);
    noerrorRenderer.setSeriesPaint(1, Color.green);

    xPlot.setRenderer(0, errorRenderer);
    xPlot.setDataset(1, xyData2);
    xPlot.setRenderer(1, noerrorRenderer);

    // The rectangle spans -3 to +1 about each point on both axes.
    Shape shape = new Rectangle2D.Double(-3, -3, 4.0, 4.0);
    errorRenderer.setShape(shape);
    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    DecimalFormat df4 = new DecimalFormat("####.0000;-####.0000");

    // add annotations
    xPlot.getRangeAxis().setUpperBound(25.0);

    String zssrString = "ZSSR = " + df2.format(sParams.dzeroStackStackingRate);
    // Text positions are in data coordinates, at x 15 and y 3 or 1, so they move with the axes
    // rather than the frame.
    XYAnnotation textNote = new XYTextAnnotation(zssrString, 15.0, 3.0);
    xPlot.addAnnotation(textNote);

    String slopeString = "Slope = "
        + df4.format(-sParams.dzeroStackStackingRate / sParams.dzeroStackingRateStackSize);
    textNote = new XYTextAnnotation(slopeString, 15.0, 1.0);
    xPlot.addAnnotation(textNote);

    String hTitle = "Stack Profile ";
    // A non-positive store number means the data covers the last 24 hours. The series name from
    // line 55 still shows the raw number.
    if (sParams.istore > 0)
      hTitle += "for store " + sParams.istore;
    else
      hTitle += "for last 24 hours";

    JFreeChart chart = new JFreeChart(hTitle, JFreeChart.DEFAULT_TITLE_FONT, xPlot, true);

    try {
      // Every name gets the same 600x400 image. The first failure returns -1: files before it are
      // already written and later ones are not attempted.
      for (i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Plots MI coalescing efficiency against horizontal emittance. The first series is every good
   * store in the date window; the second is the first ten good rows from index 0.
   */
  public int createMiCoalEffvsRHEmitChart(String[] fileName, String dStart, String dStop) {

    Date fyStart;
    Date fyStop;
    // A date that fails to parse returns -1 before any file is touched.
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY05 Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      // Half-open window: a row at exactly dStart is kept and one at dStop is dropped. A bare date
      // parses to the start of that day, so the stop day itself is excluded.
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        // Only rows with goodData equal to 1 are plotted.
        if (goodData[j] == 1) {
          try {
            // Rows with a NaN on either axis are left out. The empty catch means one failing point
            // does not stop the chart.
            if (!Double.isNaN(recHEmit[j]) && !Double.isNaN(recMICoalEff[j]))
              seriesMIEff.add(recHEmit[j], recMICoalEff[j]);
          } catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    // iwhere counts good rows, not rows read. Decrementing it on a bad row cancels the loop
    // increment, so the loop runs until ten rows with goodData 1 have been seen. A good row with
    // NaN values still counts toward the ten even though it adds no point.
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recHEmit[iLoop]) && !Double.isNaN(recMICoalEff[iLoop]))
            seriesMI10Eff.add(recHEmit[iLoop], recMICoalEff[iLoop]);
        } catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    // The window series is series 0 and the ten-row series is series 1, so a store can appear in
    // both.
    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Horizontal Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    // Fixed 40 to 120 range, so efficiencies outside it are off the chart.
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("MI Coalescing Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Same as the horizontal chart, with vertical emittance on x.
   */
  public int createMiCoalEffvsRVEmitChart(String[] fileName, String dStart, String dStop) {
    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY05 Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            if (!Double.isNaN(recVEmit[j]) && !Double.isNaN(recMICoalEff[j]))
              seriesMIEff.add(recVEmit[j], recMICoalEff[j]);
          } catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recVEmit[iLoop]) && !Double.isNaN(recMICoalEff[iLoop]))
            seriesMI10Eff.add(recVEmit[iLoop], recMICoalEff[iLoop]);
        } catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Vertical Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("MI Coalescing Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Transfer efficiency (recMIEff) against horizontal emittance, with the same window and ten-row
   * rules.
   */
  public int createRecMiEffvsRHEmitChart(String[] fileName, String dStart, String dStop) {

    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY05 Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            if (!Double.isNaN(recHEmit[j]) && !Double.isNaN(recMIEff[j]))
              seriesMIEff.add(recHEmit[j], recMIEff[j]);
          } // totalEff,horEmit
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recHEmit[iLoop]) && !Double.isNaN(recMIEff[iLoop]))
            seriesMI10Eff.add(recHEmit[iLoop], recMIEff[iLoop]);
        } // totalEff,horEmit
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Horizontal Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    JFreeChart chart = new JFreeChart("Transfer Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Transfer efficiency against vertical emittance, with the same window and ten-row rules.
   */
  public int createRecMiEffvsRVEmitChart(String[] fileName, String dStart, String dStop) {
    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            if (!Double.isNaN(recVEmit[j]) && !Double.isNaN(recMIEff[j]))
              seriesMIEff.add(recVEmit[j], recMIEff[j]);
          } // totalEff,verEmit
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recVEmit[iLoop]) && !Double.isNaN(recMIEff[iLoop]))
            seriesMI10Eff.add(recVEmit[iLoop], recMIEff[iLoop]);
        } // totalEff,verEmit
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Vertical Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("Transfer Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Transfer efficiency against amount unstashed.
   */
  public int createRecMiEffvsRecUnstashedChart(String[] fileName, String dStart, String dStop) {

    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            // Unlike the emittance charts, there is no NaN check here, so a NaN value goes
            // straight to the series.
            seriesMIEff.add(unStashed[j], recMIEff[j]);
          } // totalEff,unstashed
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          // Ten good rows are counted the same way as in the emittance charts.
          seriesMI10Eff.add(unStashed[iLoop], recMIEff[iLoop]);
        } // totalEff,unstashed
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Amount Unstashed (e10) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("Transfer Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * recEff against amount unstashed, with the same window and ten-row rules and no NaN check.
   */
  public int createRecEffvsRecUnstashedChart(String[] fileName, String dStart, String dStop) {
    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            seriesMIEff.add(unStashed[j], recEff[j]);
          } // recyCapEff,unstashed
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          seriesMI10Eff.add(unStashed[iLoop], recEff[iLoop]);
        } // recyCapEff,unstashed
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Pbars Unstashed (e10) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("Recycler - Low \u00ac\u00df Efficiency", JFreeChart.DEFAULT_TITLE_FONT,
        lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }


  /**
   * Scatter of recEff against recMIEff for one fiscal year, plus the first 10 good rows. The dates
   * must match MM/dd/yyyy.
   */
  public int createRecEffvsRecMICoalEffChart(String[] fileName,
      String dStart, String dStop) {
    Date fyStart, fyStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    // Rows in [fyStart, fyStop) with goodData == 1 go into the fiscal-year series. This filter
    // ignores row order.
    for (int j = 0; j < iRow; ++j) {
      if ((storeStart[j].compareTo(fyStart) >= 0) &&
          (storeStart[j].compareTo(fyStop)  <  0) &&
          ( goodData[j] == 1)) {
        try {
          seriesMIEff.add(recMIEff[j],recEff[j]);
        }
        catch (Exception e) {

        }
      }
    }

    // Collect the first 10 rows with good data
    int iLoop = 0;
    for (int iwhere = 0; iwhere < 10; ++iwhere) {
      if (goodData[iLoop] == 1) {
        try {
          seriesMI10Eff.add(recMIEff[iLoop],recEff[iLoop]);
        }
        catch (Exception e) {

        }
      }
      else {
        // A skipped row undoes this step's count, so only rows with goodData == 1 fill the 10
        // slots. For example, goodData 1,0,1,1,... takes rows 0,2,3 and onward. There must be at
        // least 10 good rows, or iLoop indexes past the end of goodData.
        --iwhere;
      }
      ++iLoop;
    }

    // The FY series is added first, so it is series 0. "Last 10 Stores" is series 1.
    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("MI Coalescing Efficiency (%) ");
    NumberAxis valueAxis = new NumberAxis("Recycler - Low \u00ac\u00df Efficiency (%)");
    // These bounds are fixed, so points outside 40 to 120 percent fall off the plot.
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit,xAxis,valueAxis,null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    JFreeChart chart = new JFreeChart("Recycler - Low \u00ac\u00df Efficiency",
        JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot,true);

    try {
      // The same chart is written separately to every name, at 600x400. An empty array writes
      // nothing and still returns 0. A failure partway returns -1 and leaves the earlier files
      // written.
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }


  /**
   * Time plot of transferHoldOff for FY06 through FY08, limited to [dStart, dStop). The dates must
   * match MM/dd/yy.
   */
  public int createRecTransferHoldOffChart(String[] fileName,
      String dStart, String dStop) {

    Date fy06Start, fy06Stop, pStart, pStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    // "yy" resolves a two-digit year within a century window around the current date. A four-digit
    // year is still read literally.
    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

    try {
      // The FY06 bounds are fixed here, while FY07 and later come from the static fields.
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop  = dFormat.parse("10/01/2006");
      pStart = dFormat2.parse(dStart);
      pStop  = dFormat2.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Initialize series 
    TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",Second.class);
    TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",Second.class);
    TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",Second.class);
    double cdfIntLum = 0.0;

    // Fill series
    cdfIntLum = 0.0;
    // Rows run from the highest index down to 0, and each one is kept only if storeStart lies in
    // the half-open window [pStart, pStop).
    for (int j = iRow-1; j > -1; --j) {
      if ((storeStart[j].compareTo(pStart) >= 0) &&
          (storeStart[j].compareTo(pStop)  <  0)) {
        if ((storeStart[j].compareTo(fy06Start) >= 0) &&
            (storeStart[j].compareTo(fy06Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j])) {
          try {
            // TimeSeries rejects a second value for the same Second by throwing, and the empty
            // catch drops it. Because rows are walked from the highest index down, the higher row
            // wins for that second.
            seriesFY06Lum.add(new Second(storeStart[j]),transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy07Start) >= 0) &&
            (storeStart[j].compareTo(fy07Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j])) {
          try {
            seriesFY07Lum.add(new Second(storeStart[j]),transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy08Start) >= 0) &&
            (storeStart[j].compareTo(fy08Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j])) {
          try {
            seriesFY08Lum.add(new Second(storeStart[j]),transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
      }
    }

    // Create collections
    TimeSeriesCollection dataFYLum = new
      TimeSeriesCollection(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);

    // Create axes
    DateAxis timeAxis = new DateAxis(" ");
    NumberAxis valueAxis = new NumberAxis("Transfer Hold Off (hours)");

    // Create plots and renderers
    XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
    intLumPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    // Paint indices follow the order the series were added: 0 is FY08, 1 is FY07 and 2 is FY06.
    // Reordering the addSeries calls changes which year gets which color.
    intLumPlot.getRenderer().setSeriesPaint(0,fy08color);
    intLumPlot.getRenderer().setSeriesPaint(1,fy07color);
    intLumPlot.getRenderer().setSeriesPaint(2,Color.magenta);

    Rectangle2D.Double downwardLinehape = 
      new Rectangle2D.Double (-3.0,-3.0,2.0,2.0);

    valueAxis.setLowerBound(0.0);
    valueAxis.setUpperBound(10.0);

    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    // The title always shows row 0, whatever the date window. "####.00" forces two decimals with
    // no leading zero, so 0.5 prints as ".50" and -1.234 as "-1.23".
    String title = "Transfer Hold Off Time " + df2.format(transferHoldOff[0]) + " hours";
    JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);

    try {
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }


  //xparam = 1, stash size
  //xparam = 2, shot setup time
  //xparam = 3, stack at transfer
  public int createRecTransferHoldOffvsInputChart(String[] fileName,
      String dStart, String dStop, int xparam) {

    Date fy06Start, fy06Stop, pStart, pStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

    try {
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop  = dFormat.parse("10/01/2006");
      pStart = dFormat2.parse(dStart);
      pStop  = dFormat2.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Initialize series 
    XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
    XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
    XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
    double cdfIntLum = 0.0;

    // Fill series
    cdfIntLum = 0.0;
    // Rows run upward and end before index iRow-1, so the row at iRow-1 is never plotted here.
    for (int j = 0; j < iRow - 1; ++j) {
      if ((storeStart[j].compareTo(pStart) >= 0) &&
          (storeStart[j].compareTo(pStop)  <  0)) {

        // For an xparam other than 1, 2 or 3, xval stays -1.0 and the axis keeps the stash-size
        // label.
        double xval = -1.0;
        if (xparam == 1) {
          // Stash size is startStash minus unStashed. For example, 30.0 - 8.0 gives 22.0.
          xval = startStash[j] - unStashed[j];
        }
        else if (xparam == 2) {
          // Shot setup time is plotted with its sign flipped, so -1.5 becomes 1.5.
          xval = -shotSetupTime[j];
        }
        else if (xparam == 3) {
          xval = stackAtTransfer[j];
        }

        // A row is dropped when either coordinate is NaN. Each fiscal-year test is separate, so
        // overlapping year ranges would place one row in several series.
        if ((storeStart[j].compareTo(fy06Start) >= 0) &&
            (storeStart[j].compareTo(fy06Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j]) &&
            !Double.isNaN(xval)) {
          try {
            seriesFY06Lum.add(xval,transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy07Start) >= 0) &&
            (storeStart[j].compareTo(fy07Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j]) &&
            !Double.isNaN(xval)) {
          try {
            seriesFY07Lum.add(xval,transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy08Start) >= 0) &&
            (storeStart[j].compareTo(fy08Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j]) &&
            !Double.isNaN(xval)) {
          try {
            seriesFY08Lum.add(xval,transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
      }
    }

    // Create collections
    XYSeriesCollection dataFYLum = new
      XYSeriesCollection(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);

    // Create axes
    NumberAxis timeAxis = new NumberAxis("Stash Size (e10) ");
    if (xparam == 2) {
      timeAxis = new NumberAxis("Shot Setup Time");
    }
    if (xparam == 3) {
      timeAxis = new NumberAxis("Stack Size (e10)");
    }
    NumberAxis valueAxis = new NumberAxis("Transfer Hold Off Time (hours)");

    // Create plots and renderers
    XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
    intLumPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    intLumPlot.getRenderer().setSeriesPaint(0,fy08color);
    intLumPlot.getRenderer().setSeriesPaint(1,fy07color);
    intLumPlot.getRenderer().setSeriesPaint(2,Color.magenta);

    Rectangle2D.Double downwardLinehape = 
      new Rectangle2D.Double (-3.0,-3.0,2.0,2.0);

    valueAxis.setLowerBound(0.0);
    valueAxis.setUpperBound(3.0);
    // Only xparam 1 and 2 cap the x axis, at 25 and 10. For xparam 3 the upper bound is left as
    // the axis sets it.
    if (xparam == 1) {
      timeAxis.setUpperBound(25.0);
    }
    if (xparam == 2) {
      timeAxis.setUpperBound(10.0);
    }

    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    String title = "Recycler Transfer Hold Off Time ";
    JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);

    try {
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }


  /**
   * Time plot of rrStorageEff for FY06 through FY11, limited to [dStart, dStop). The dates must
   * match MM/dd/yy.
   */
  public int createRecStorageEffChart(String[] fileName,
      String dStart, String dStop) {

    Date fy06Start, fy06Stop, pStart, pStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

    try {
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop  = dFormat.parse("10/01/2006");
      pStart = dFormat2.parse(dStart);
      pStop  = dFormat2.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Initialize series 
    TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",Second.class);
    TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",Second.class);
    TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",Second.class);
    TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",Second.class);
    TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",Second.class);
    TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",Second.class);
    double cdfIntLum = 0.0;

    // Fill series
    cdfIntLum = 0.0;
    // The same descending walk is used here, so for duplicate seconds the higher row is kept.
    for (int j = iRow-1; j > -1; --j) {
      if ((storeStart[j].compareTo(pStart) >= 0) &&
          (storeStart[j].compareTo(pStop)  <  0)) {
        if ((storeStart[j].compareTo(fy06Start) >= 0) &&
            (storeStart[j].compareTo(fy06Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY06Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy07Start) >= 0) &&
            (storeStart[j].compareTo(fy07Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY07Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy08Start) >= 0) &&
            (storeStart[j].compareTo(fy08Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY08Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy09Start) >= 0) &&
            (storeStart[j].compareTo(fy09Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY09Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy10Start) >= 0) &&
            (storeStart[j].compareTo(fy10Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY10Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy11Start) >= 0) &&
            (storeStart[j].compareTo(fy11Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY11Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
      }
    }

    // Create collections
    TimeSeriesCollection dataFYLum = new
      TimeSeriesCollection(seriesFY11Lum);
    dataFYLum.addSeries(seriesFY10Lum);
    dataFYLum.addSeries(seriesFY09Lum);
    dataFYLum.addSeries(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);

    // Create axes
    DateAxis timeAxis = new DateAxis(" ");
    NumberAxis valueAxis = new NumberAxis("Recycler Storage Efficiency (%)");

    // Create plots and renderers
    XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
    intLumPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    // Series 0 is FY11 and series 5 is FY06, following the order the series were added above.
    intLumPlot.getRenderer().setSeriesPaint(0,fy11color);
    intLumPlot.getRenderer().setSeriesPaint(1,fy10color);
    intLumPlot.getRenderer().setSeriesPaint(2,fy09color);
    intLumPlot.getRenderer().setSeriesPaint(3,fy08color);
    intLumPlot.getRenderer().setSeriesPaint(4,fy07color);
    intLumPlot.getRenderer().setSeriesPaint(5,Color.magenta);

    Rectangle2D.Double downwardLinehape = 
      new Rectangle2D.Double (-3.0,-3.0,2.0,2.0);

    // The lower bound sits below zero so negative efficiencies stay visible, down to -20 percent.
    valueAxis.setLowerBound(-20.0);
    valueAxis.setUpperBound(120.0);

    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    // The title shows row 0's value formatted to two decimals, for example 87.456 as "87.46".
    String title = "Recycler Storage Efficiency " + df2.format(rrStorageEff[0]) + " %";
    JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);

    try {
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }


    /**
     * Plots Recycler storage efficiency against stash size (xparam 1) or hours between shots
     * (xparam 2), split into one series per fiscal year. dStart and dStop take two-digit years.
     * Returns 0 when every file is written and -1 when parsing or writing fails.
     */
    public int createRecStorageEffvsInputChart(String[] fileName, String dStart, String dStop, int xparam)
    {
        // xparam   1==>Stash Size   2==>Hours between shots
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
        Date fy06Start, fy06Stop;
        Date pStart, pStop;
        try
        {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");

            // the following will allow us to select a period other than fy for the comparison
            pStart = dFormat2.parse(dStart);
            pStop = dFormat2.parse(dStop);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
        XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
        XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
        XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
        XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
        XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");

        double cdfIntLum = 0.;
        cdfIntLum = 0.;
        int j;
        // stops one short of iRow because the hours mode reads the next entry
        for(j=0; j<iRow-1; j++)
        {
            // The period includes its start date and excludes its stop date.
            if((storeStart[j].compareTo(pStart) >= 0) && (storeStart[j].compareTo(pStop) < 0))
            { 
                double xval = -1.; 
                // Hours mode subtracts entry j+1 from entry j and divides by 3,600,000 ms per
                // hour, so 7,200,000 ms gives 2.0. The gap is positive only when entry j+1 started
                // earlier than entry j. Any xparam other than 1 or 2 leaves xval at -1 and keeps
                // the stash-size axis label.
                if(xparam == 1)
                    xval = startStash[j]; // stash size
                else if(xparam == 2)
                    xval = (shotSetupStart[j].getTime() - shotSetupStart[j+1].getTime())/3600000.; // hours 
                if(storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        // Any exception from add is dropped and that point is simply left off the
                        // chart.
                        seriesFY06Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                // fy07Start through fy11Stop must be assigned before this method runs, because
                // Date.compareTo throws NullPointerException on a null argument. A store is added
                // to every fiscal-year series whose window contains it.
                if(storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY07Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY08Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY09Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0 
                      && !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY10Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY11Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
            }
        }
        // The order series are added sets their index, and the setSeriesPaint calls below rely on
        // it: 0 is FY11 through 5 is FY06. Empty series are still added and still get a legend
        // entry.
        XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);

        NumberAxis timeAxis = new NumberAxis("Stash Size (e10) ");
        if(xparam == 2)
            timeAxis = new NumberAxis("Hours between shots");

        NumberAxis valueAxis = new NumberAxis("Recycler Storage Efficiency (%)");
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        // These colors apply only to dataset 0, by series index as built above.
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);

        Rectangle2D.Double rectangle = new Rectangle2D.Double(-3, -3, 2, 2);
        // Fixed bounds: efficiencies outside -20 to 120 are not drawn, and in hours mode gaps over
        // 100 hours fall off the right edge.
        valueAxis.setLowerBound(-20.);
        valueAxis.setUpperBound(120.);
        if(xparam == 2)
            timeAxis.setUpperBound(100.);

        DecimalFormat format1 = new DecimalFormat("####.00;-####.00");

        String title = "Recycler Storage Efficiency ";

        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
        try
        {
            // Each named file gets the same 600 by 400 PNG. If one write fails, -1 is returned and
            // files written before it stay on disk.
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

 
    /**
     * Plots unstashing efficiency against MI-8 bucket emittance for good rows in the period, plus
     * a second series from the first ten good rows. Dates use "MM/dd/yyyy". A parse failure
     * returns -1 before any file is touched.
     */
    public int createRecUnstashEffvsrecMI8LongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the emittance values and unstashing efficiency 
        // for each store between dStart and dStop, plus the last 10 good stores.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart,fyStop;
 
        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[j]) && !Double.isNaN(recUnstEff[j]))
                        seriesMIEff.add(recMI8LongE[j], recUnstEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Takes the first ten rows from index 0 whose goodData is 1, ignoring dStart and dStop.
        // iwhere is stepped back on each rejected row, so only accepted rows count. A good row
        // with a NaN value still uses up one of the ten. At least ten such rows must exist, or
        // iLoop runs past the array end and the ArrayIndexOutOfBoundsException leaves the method,
        // since the try covers only the add. Rows that are also inside the date range are plotted
        // in both series.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[iLoop]) && !Double.isNaN(recUnstEff[iLoop]))
                        seriesMI10Eff.add(recMI8LongE[iLoop], recUnstEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        // The efficiency axis is fixed at 40 to 120, so points outside that range are not drawn.
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler Unstashing Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

 
    /**
     * Same layout as the MI-8 emittance chart, but with Recycler emittance at MI injection on the
     * x axis.
     */
    public int createRecUnstashEffvsRecLongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the unstashing efficiency vs recycler longitudinal 
        // emittance at injection into MI for each store between dStart and dStop.  
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart,fyStop;
 
        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[j]) && !Double.isNaN(recUnstEff[j]))
                        seriesMIEff.add(recLongE[j], recUnstEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Same first-ten-good-rows scan as above, with the same need for ten rows whose goodData
        // is 1.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[iLoop]) && !Double.isNaN(recUnstEff[iLoop]))
                        seriesMI10Eff.add(recLongE[iLoop], recUnstEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler Unstashing Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

 
    /**
     * Plots Recycler emittance against stash size. Rows with emittance of zero or below are left
     * out, and two fixed reference lines are drawn over the points.
     */
    public int createRecLongEvsrecStashChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the stash size vs. recycler longitudinal 
        // emittance for each store between dStart and dStop.  
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;

        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("Recycler Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[j]) && !Double.isNaN(startStash[j]) && recLongE[j] > 0.)
                        seriesMIEff.add(startStash[j], recLongE[j]);
                }
                catch(Exception e)
                {}
            }
        }

        int iLoop = 0;
        // Same first-ten-good-rows scan, with the extra recLongE > 0 filter. A row dropped by that
        // filter still counts toward the ten.
        for(int iwhere=0; iwhere<10; iwhere++)
        { 
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[iLoop]) && !Double.isNaN(startStash[iLoop]) && recLongE[iLoop] > 0.)
                        seriesMI10Eff.add(startStash[iLoop], recLongE[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        // create the reference lines
        XYSeries seriesPinkLine = new XYSeries("Pink Line");
        XYSeries seriesBlueLine = new XYSeries("Blue Line");
        // Each line rises vertically at stash 20, slopes up to stash 180, then stays flat to 400.
        // The values are fixed and do not depend on the data.
        seriesPinkLine.add(20., 0.);
        seriesPinkLine.add(20., 7.8);
        seriesPinkLine.add(180.,70.);
        seriesPinkLine.add(400.,70.);
        seriesBlueLine.add(20., 0.);
        seriesBlueLine.add(20., 5.8);
        seriesBlueLine.add(180.,54.);
        seriesBlueLine.add(400.,54.);

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);

        XYSeriesCollection dataLines = new XYSeriesCollection(seriesPinkLine);
        dataLines.addSeries(seriesBlueLine);

        ValueAxis xAxis = new NumberAxis("Recycler Stash Size (e10) ");
        NumberAxis valueAxis = new NumberAxis("Recycler Longitudinal Emittance (eV-sec)");
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        // second part of plot, reference lines
        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, 
                                                          new StandardXYToolTipGenerator());
        // The lines go in as dataset 1 with their own line renderer, so they keep lines-only
        // drawing while the store points keep shapes. Pink and blue follow the order series were
        // added to dataLines.
        lumPotPlot.setDataset(1, dataLines);
        lumPotPlot.setRenderer(1,rend2);
        rend2.setSeriesPaint(0,Color.pink);
        rend2.setSeriesPaint(1,Color.blue);
        rend2.setStroke(new BasicStroke(2));

        JFreeChart chart = new JFreeChart("Recycler Long Emittance vs Stash Size", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

 
    /**
     * Plots MI coalescing efficiency against MI-8 bucket emittance, with the same period and
     * first-ten-good-rows series as the unstashing charts.
     */
    public int createRecMICoalEffvsrecMI8LongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the emittance values and MI coalescing 
        // efficiency for each store between dStart and dStop.  
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;

        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[j]) && !Double.isNaN(recMICoalEff[j]))
                        seriesMIEff.add(recMI8LongE[j], recMICoalEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Same first-ten-good-rows scan, with the same need for ten rows whose goodData is 1.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[iLoop]) && !Double.isNaN(recMICoalEff[iLoop]))
                        seriesMI10Eff.add(recMI8LongE[iLoop], recMICoalEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler MI Coalescing Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

 
    /**
     * Plots Recycler-MI transfer efficiency against Recycler emittance, with the same period and
     * first-ten-good-rows series.
     */
    public int createRecMIEffvsrecLongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the emittance values and MI transfer efficiency for each store
        // that occurred from fyStart to fyStop.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;

        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[j]) && !Double.isNaN(recMIEff[j]))
                        seriesMIEff.add(recLongE[j], recMIEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Same first-ten-good-rows scan, with the same need for ten rows whose goodData is 1.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[iLoop]) && !Double.isNaN(recMIEff[iLoop]))
                        seriesMI10Eff.add(recLongE[iLoop], recMIEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler MI Transfer Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Returns 0 on success, or -1 if either date fails to parse as MM/dd/yyyy or any PNG write
     * fails.
     */
    public int createD0PLossvsRecMICoalEffChart(String fileName[], String dStart, String dStop) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("D0 Proton Loss Rate");


        for (int j = 0; j < iRow; j++) {
            // The window is [fyStart, fyStop) and only rows flagged 1 in goodData count.
            // storeStart, goodData and the value arrays must each hold at least iRow entries.
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1) {
                try {
                    seriesMIEff.add(recMICoalEff[j], d0ploss[j]);                    
                } catch (Exception e) {
                }
            }
        }
        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        ValueAxis xAxis = new NumberAxis("MI Coalescing Efficiency (%) ");
        NumberAxis valueAxis = new NumberAxis("D0 Proton Loss (Hz)");
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        JFreeChart chart = new JFreeChart("D0 Proton Losses",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            // The same 600x400 chart is written to every name in turn. The first failure returns
            // -1 and skips the names after it.
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }



    public int createRecyclerTransferEfficiencyChart(String fileName[], String dStart, String dStop) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesPbarMI = new TimeSeries("Rec to MI Transfer Efficiency", Second.class);
        TimeSeries seriesPbarLowBeta = new TimeSeries("Rec to Low \u00ac\u00df Transfer Efficiency", Second.class);


        for (int j = 0; j < iRow; j++) {
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1) {
                try 
                {
                    // TimeSeries rejects a second value for the same second by throwing. The
                    // exception is swallowed, so a duplicate store start keeps only its first
                    // point.
                    seriesPbarMI.add(new Second(storeStart[j]), recMIEff[j]);                    
                } 
                catch (Exception e) {}
                // A separate try lets a rejected point in one series leave the other series' point
                // in place.
                try 
                {
                    seriesPbarLowBeta.add(new Second(storeStart[j]), recEff[j]);                    
                } 
                catch (Exception e) {}
             }
        }
        TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesPbarMI);
        dataEmit.addSeries(seriesPbarLowBeta);
        ValueAxis xAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        // The value axis is fixed at 40 to 120 percent, so points outside that range are not
        // visible.
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Transfer Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    public int createRecUnstashingEfficiencyChart(String fileName[], String dStart, String dStop) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesPbarMI = new TimeSeries("Recycler Unstashing Efficiency", Second.class);



        for (int j = 0; j < iRow; j++) {
            if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 && goodData[j] == 1) {
                try {
                    seriesPbarMI.add(new Second(storeStart[j]), recUnstEff[j]);

                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesPbarMI);
        ValueAxis xAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));


        JFreeChart chart = new JFreeChart("Unstashing Efficiencies",
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    public int createAcc2RecEfficiencyChart(String fileName[], String title,
            int xcol, int ycol, String dStart, String dStop, boolean parcel) {


        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat accFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Random rannum = new Random();

        Date fyStart, fyStop, weekStart;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
            Calendar cStop = Calendar.getInstance();
            cStop.setTime(fyStop);
            // The deprecated Date constructor normalises out-of-range fields, so day-of-month
            // minus 7 rolls back across month and year boundaries. For example, a stop date of
            // 03/03 gives Feb 24 at midnight.
            weekStart = new Date(cStop.get(Calendar.YEAR) - 1900, cStop.get(Calendar.MONTH),
                    cStop.get(Calendar.DAY_OF_MONTH) - 7, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }


        XYZSeries seriesA2REff = new XYZSeries("Acc2Rec Data");
        XYZSeries seriesA2REffave = new XYZSeries("Acc2Rec Mean");
        XYZSeries seriesA2REffWeekave = new XYZSeries("Acc2Rec Last Week");
        IHistogramFactory hf = af.createHistogramFactory(acc2recTree);
        af.createPlotterFactory();
        // 1500 is the AIDA cloud's entry limit before it converts itself to a histogram.
        ICloud1D cl1D = hf.createCloud1D("cl1D", title, 1500, "");
        ICloud1D cl1Dw = hf.createCloud1D("cl1Dw", title, 1500, "");


        String[] colNames = acc2recTuple.columnNames();
        int currentRow = 0;
        acc2recTuple.start();
        while (acc2recTuple.next()) {
            currentRow = currentRow + 1;
            // A row whose date string fails to parse keeps this value, the current time, and is
            // filtered by that time.
            Date tDate = new Date();
            try {
                tDate = accFormat.parse(acc2recTuple.getString(3));
            } catch (Exception dx) {
            }
            // Both bounds are exclusive here, unlike the other charts, which include fyStart.
            if (tDate.compareTo(fyStop) < 0 && tDate.compareTo(fyStart) > 0) {
                String transNum = acc2recTuple.getString(2);
                double eff = 0.0;
                double xval = 0.0;
                // In parcel mode only the individual rows are plotted and "Average" rows are
                // skipped. Otherwise only "Average" rows are used, with eff taken as the
                // percentage ratio of columns 37 and 24.
                if (parcel) {
                    if (!transNum.contentEquals("Average")) {
                        eff = acc2recTuple.getDouble(ycol);
                        if (xcol == 0) {
                            xval = acc2recTuple.getInt(xcol);
                        } else if (xcol == 2) {
                            // A non-numeric string in this column throws NumberFormatException out
                            // of the method.
                            Double tdata = new Double(acc2recTuple.getString(xcol));
                            xval = tdata.doubleValue();
                        } else {
                            xval = acc2recTuple.getDouble(xcol);
                        }
                    }
                } else {
                    if (transNum.contentEquals("Average")) {
                        // A zero in column 24 with a zero in column 37 gives NaN, which the filter
                        // below drops.
                        eff = (100.0 * acc2recTuple.getDouble(37)) / acc2recTuple.getDouble(24);
                        if (xcol == 0) {
                            xval = acc2recTuple.getInt(xcol);
                        } else if (xcol == 2) {
                            // This looks ahead to count the rows between this "Average" row and
                            // the next one. For two rows in between, moreRows ends at 3 and xval
                            // at 2. The moreRows < totalRows bound stops the scan when no later
                            // "Average" row exists.
                            int moreRows = 0, totalRows = 0;
                            totalRows = acc2recTuple.rows();
                            acc2recTuple.next();

                            String transNum2 = acc2recTuple.getString(2);
                            while (!transNum2.contentEquals("Average") && moreRows < totalRows) 
                            {
                                moreRows = moreRows + 1;
                                transNum2 = acc2recTuple.getString(2);
                                acc2recTuple.next();                                
                            }                         
                            // The look-ahead moved the shared tuple cursor, and the outer while
                            // loop advances from the cursor, so it is repositioned here.
                            acc2recTuple.setRow(currentRow);
                            xval = (double) (moreRows - 1);
                            // The jitter spreads integer x values by an amount in (-0.125, 0.125]
                            // so coincident points stay visible.
                            xval += 0.25 * (0.5 - rannum.nextDouble());
                        } else {
                            xval = acc2recTuple.getDouble(xcol);
                        }
                    }
                }
                // Points are kept only when both values are numbers, eff exceeds 0.1 and xval is
                // below 1000. These same points feed the raw series and both clouds.
                if (!Double.isNaN(eff) && !Double.isNaN(xval) && eff > 0.1 && xval < 1000
                        ) {
                    cl1D.fill(xval, eff);
                    // The weekly cloud only receives rows dated after weekStart, the midnight
                    // seven days before fyStop.
                    if (tDate.compareTo(weekStart) > 0) {
                        cl1Dw.fill(xval, eff);
                    }
                    seriesA2REff.add(xval, eff, 0.0);
                }
            }
        }
        try {
            cl1D.convert(50, cl1D.lowerEdge(), cl1D.upperEdge());
        } catch (Exception clex) {
        }
        try {
            // The weekly cloud is binned on the full cloud's edges so both average series share
            // the same 50 bins. Exceptions from convert are swallowed, leaving that cloud
            // unconverted.
            cl1Dw.convert(50, cl1D.lowerEdge(), cl1D.upperEdge());
        } catch (Exception clwex) {
        }
        IHistogram1D h1d = cl1D.histogram();
        for (int i = 0; i < 50; i++) {
            // binError squared is the sum of squared weights in the bin, so the root is sqrt(sum
            // (w - mean)^2). Dividing by sqrt(n) gives the RMS spread. For weights 90 and 100:
            // n=2, mean=95, sum w^2=18100, and 18100 - 2*95*190 + 2*9025 = 50, so sqrt(50)/sqrt(2)
            // = 5. Empty bins give 0/0 = NaN and are skipped by the entries check.
            double binMean = h1d.binHeight(i) / h1d.binEntries(i);
            double binRMS = Math.sqrt(h1d.binError(i) * h1d.binError(i) - 2.0 * binMean * h1d.binHeight(i) +
                    h1d.binEntries(i) * binMean * binMean);
            binRMS = binRMS / Math.sqrt(h1d.binEntries(i));
            if (h1d.binEntries(i) > 0) {
                // The x position is the mean x of the entries in the bin, not the bin centre.
                seriesA2REffave.add(h1d.binMean(i), binMean, binRMS);
            }
        }
        IHistogram1D h1dw = cl1Dw.histogram();
        for (int i = 0; i < 50; i++) {
            double binMean = h1dw.binHeight(i) / h1dw.binEntries(i);
            double binRMS = Math.sqrt(h1dw.binError(i) * h1dw.binError(i) - 2.0 * binMean * h1dw.binHeight(i) +
                    h1dw.binEntries(i) * binMean * binMean);
            binRMS = binRMS / Math.sqrt(h1dw.binEntries(i));
            if (h1dw.binEntries(i) > 0) {
                seriesA2REffWeekave.add(h1dw.binMean(i), binMean, binRMS);
            }
        }

        XYZSeriesCollection dataEmit = new XYZSeriesCollection(seriesA2REff);
        XYZSeriesCollection dataAverage = new XYZSeriesCollection(seriesA2REffave);
        dataAverage.addSeries(seriesA2REffWeekave);
        // xcol and ycol index the tuple's column names, so they must be valid column indices.
        NumberAxis xAxis = new NumberAxis(colNames[xcol]);
        NumberAxis valueAxis = new NumberAxis(colNames[ycol]);
        if (ycol == 19) {
            valueAxis.setLowerBound(0);
            valueAxis.setUpperBound(120);
        }
        if (ycol == 6) {
            valueAxis.setLowerBound(0);
            valueAxis.setUpperBound(20);
        }
        if (xcol == 0) {
            xAxis.setAutoRangeIncludesZero(false);
        }
        // Dataset 0 holds the binned averages drawn with error bars: the mean in blue and the last
        // week in green. Dataset 1 holds the raw points drawn in red without error bars.
        XYPlot lumPotPlot = new XYPlot(dataAverage, xAxis, valueAxis, null);

        //XYZ renderer version
        XYZLineShapeErrorRenderer errorRenderer = new XYZLineShapeErrorRenderer(false, true, true);
        XYZLineShapeErrorRenderer noerrorRenderer = new XYZLineShapeErrorRenderer(false, true, false);
        errorRenderer.setSeriesPaint(0, Color.blue);
        errorRenderer.setSeriesPaint(1, Color.green);
        noerrorRenderer.setSeriesPaint(0, Color.red);
        lumPotPlot.setRenderer(0, errorRenderer);
        lumPotPlot.setDataset(1, dataEmit);
        lumPotPlot.setRenderer(1, noerrorRenderer);
        lumPotPlot.setSeriesRenderingOrder(SeriesRenderingOrder.REVERSE);


        JFreeChart chart = new JFreeChart(title,
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    public int createAcc2RecPbarsTransferredChart(String fileName[], String title,
            String dStart, String dStop) {


        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat accFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat saveFormat = new SimpleDateFormat("dd-MMM-yy");

        Date fyStart, fyStop;
        try {
            fyStart = dFormat.parse(dStart);
            fyStop = dFormat.parse(dStop);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesA2REff = new TimeSeries("Pbars Transferred Out Per Week", Second.class);
        TimeSeries seriesPbars = new TimeSeries("Pbars Stacked Per Week", Second.class);
        acc2recTuple.start();
        int totalRows = acc2recTuple.rows();
        double[] pbarsOut = new double[totalRows];
        Date[] timePbarsOut = new Date[totalRows];
        int currentRow = 0;
        while (acc2recTuple.next()) {
            currentRow = currentRow + 1;
            Date tDate = new Date();
            try {
                tDate = accFormat.parse(acc2recTuple.getString(3));
            } catch (Exception dx) {
            }
            // The arrays are indexed by row order, and sized from rows() before iteration starts.
            timePbarsOut[currentRow - 1] = tDate;
            String transNum = acc2recTuple.getString(2);
            if (transNum.contentEquals("Average")) {
                // Only "Average" rows carry a transferred count. Every other row is stored as 0.0
                // so the weekly sums ignore it.
                pbarsOut[currentRow - 1] = acc2recTuple.getDouble(24);
            } else {
                pbarsOut[currentRow - 1] = 0.0;
            }
        }
        stackAveTuple.start();
        int totalInRows = stackAveTuple.rows();
        double[] pbarsIn = new double[totalInRows];
        Date[] timePbarsIn = new Date[totalInRows];
        currentRow = 0;
        while (stackAveTuple.next()) {
            currentRow = currentRow + 1;
            Date tDate = new Date();
            try {
                // Dates in the stacking tuple use the dd-MMM-yy pattern, unlike the transfer
                // tuple.
                tDate = saveFormat.parse(stackAveTuple.getString(0));
            } catch (Exception dx) {
            }
            timePbarsIn[currentRow - 1] = tDate;
            pbarsIn[currentRow - 1] = stackAveTuple.getDouble(4);
        }

        //step one day at a time, summing the week that ends at each day
        Calendar lastStart = Calendar.getInstance();
        Date tStart = fyStart;
        while (fyStop.compareTo(tStart) > 0) {
            lastStart.setTime(tStart);
            // tStop is the day seven days before tStart, so each point sums the week ending at
            // tStart. For tStart Mar 10 the window runs from Mar 3 to Mar 10.
            Date tStop = new Date(lastStart.get(Calendar.YEAR) - 1900, lastStart.get(Calendar.MONTH),
                    lastStart.get(Calendar.DAY_OF_MONTH) - 7, 0, 0);
            double sumPbarsWeek = 0.0;
            for (int i = 0; i < totalRows; i++) {
                // The transferred-out window excludes both ends, while the stacked-in window below
                // includes tStop. Rows that are not "Average" rows were stored as 0.0 and add
                // nothing.
                if (timePbarsOut[i].compareTo(tStop) > 0 && timePbarsOut[i].compareTo(tStart) < 0) {
                    if (!Double.isNaN(pbarsOut[i])) {
                        sumPbarsWeek = sumPbarsWeek + pbarsOut[i];
                    }
                }
            }
            if (!Double.isNaN(sumPbarsWeek)) {
                seriesA2REff.add(new Second(tStart), sumPbarsWeek);
            }
            sumPbarsWeek = 0.0;
            for (int i = 0; i < totalInRows; i++) {
                if (timePbarsIn[i].compareTo(tStop) >= 0 && timePbarsIn[i].compareTo(tStart) < 0) {
                    if (!Double.isNaN(pbarsIn[i])) {
                        sumPbarsWeek = sumPbarsWeek + pbarsIn[i];
                    }
                }
            }
            if (!Double.isNaN(sumPbarsWeek)) {
                seriesPbars.add(new Second(tStart), sumPbarsWeek);
            }
            // This advances one day through Date's field normalisation. The loop ends once tStart
            // reaches fyStop.
            tStart = new Date(lastStart.get(Calendar.YEAR) - 1900, lastStart.get(Calendar.MONTH),
                    lastStart.get(Calendar.DAY_OF_MONTH) + 1, 0, 0);
        }

        TimeSeriesCollection dataEmit = new TimeSeriesCollection(seriesA2REff);
        dataEmit.addSeries(seriesPbars);
        ValueAxis xAxis = new DateAxis(" ");
        NumberAxis valueAxis = new NumberAxis("Pbars In/Out (e10)");
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);

        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));


        JFreeChart chart = new JFreeChart(title,
                JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try {
            for (int i = 0; i < fileName.length; i++) {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    // Insertion sort of the first n entries of arr into descending order (NaN counted as 0),
    // moving the entries of brr along with them.
    private void piksr2(int n, double arr[], int brr[]) {
        for (int j = 0; j < n; j++) {
            double a = arr[j];
            if (Double.isNaN(a)) {
                a = 0.0D;
            }
            int b = brr[j];
            int i;
            // The strict < leaves equal values in their original order, so the sort is stable.
            // Replaced NaNs are stored back as 0.
            for (i = j - 1; i > -1 && arr[i] < a; i--) {
                arr[i + 1] = arr[i];
                brr[i + 1] = brr[i];
            }
            arr[i + 1] = a;
            brr[i + 1] = b;
        }
    }


    /**
     * Copies htmlHeader.txt, resolved against the working directory, into fwriter one line at a
     * time. Returns gSUCCESS or -1.
     */
    private static int writeHTMLHeader(FileWriter fwriter) {

        try {
            File inFile = new File("htmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                // A chunk is written at each \n, \r or \0, and each chunk begins with the space
                // that inString is reset to. Characters after the last such terminator are not
                // written.
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }


    /**
     * Same as writeHTMLHeader, but reads tevhtmlHeader.txt.
     */
    private static int writetevHTMLHeader(FileWriter fwriter) {

        try {
            File inFile = new File("tevhtmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }


    /**
     * Same as writeHTMLHeader, but reads pbarhtmlHeader.txt.
     */
    private static int writepbarHTMLHeader(FileWriter fwriter) {
        try {
            File inFile = new File("pbarhtmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }


    /**
     * Same as writeHTMLHeader, but reads recyclerhtmlHeader.txt.
     */
    private static int writerecHTMLHeader(FileWriter fwriter) {
        try {
            File inFile = new File("recyclerhtmlHeader.txt");
            FileReader inReader = new FileReader(inFile);
            char inChar[] = new char[1];
            String inString = " ";
            String charString = " ";
            int nChar = 0;
            int c;
            while ((c = inReader.read(inChar)) != -1) {
                nChar++;
                charString = new String(inChar);
                inString = inString + charString;
                if (charString.equals("\n") || charString.equals("\0") 
                        || charString.equals("\r")) {
                    fwriter.write(inString, 0, inString.length());
                    inString = new String(" ");
                }
            }
            inReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return gSUCCESS;
    }


////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Fetch the supertable aida file and fill it appropriately in the local filesystem
 */
private int fetchSuperTableFile(){
	int			contentLength	= -1;
	String	aidaFileURL;
	aidaFileURL	= " ";

	// Pick the supertable file for the selected table version
	if (whichTable == 2) 
		aidaFileURL = "http://accel-data.example/javaapplications/xml_write/supertable_IV/supertableIV.aida";
	else if (whichTable == 1)
		aidaFileURL = "http://accel-data.example/javaapplications/xml_write/supertable_II/supertableII.aida";
	else aidaFileURL = "http://accel-data.example/javaapplications/xml_write/supertable/supertable.aida";

		try{                                        
			URL					url					= new URL(aidaFileURL);
			URLConnection		urlConnection		= url.openConnection();
	
				if (urlConnection instanceof HttpURLConnection){
	
					HttpURLConnection httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.connect();

				contentLength	= httpConnection.getContentLength();
				System.out.println("get aida length = " + contentLength);


				// A short file means it is stale; ask the exporter to regenerate it
				if(contentLength < 3072) {
				System.out.println("regenerate aida file");


					try {
					String	aidaProducerURL = "http://accel-data.example/SDAViewersServlets/st_aida_exporter_IV.jsp";
					URL urlProducer;

					urlProducer= new URL(aidaProducerURL);
					urlProducer.getContent();

					contentLength	= httpConnection.getContentLength();
					System.out.println("2.get new aida length = " + contentLength);

					} catch(Exception e)	{
						e.printStackTrace();
					}
				}
				InputStream	inputStream	= httpConnection.getInputStream();   
				int	ch;
				File	aidaTempFile	= new File("supertable_local.aida");
				FileOutputStream fos = new FileOutputStream(aidaTempFile);
		
				while((ch = inputStream.read()) != -1) {
					fos.write((char)ch);
				}
				inputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}	

	return gSUCCESS;
}



/**
 * Fetch the acc2rec.aida file and fill it appropriately in the local filesystem
 */
private int fetchAcc2RecFile(){
	String	aidaFileURL;
	aidaFileURL	= " ";

	aidaFileURL = "http://accel-data.example/javaapplications/xml_write/acc2rec/acc2rec.aida";


		try{                                        
			URL					url					= new URL(aidaFileURL);
			URLConnection		urlConnection		= url.openConnection();
	
				if (urlConnection instanceof HttpURLConnection){
	
					HttpURLConnection httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.connect();

				httpConnection.getResponseCode();



				InputStream	inputStream	= httpConnection.getInputStream();   
				int	ch;
				File	aidaTempFile	= new File("acc2rec_local.aida");
				FileOutputStream fos = new FileOutputStream(aidaTempFile);
		
				while((ch = inputStream.read()) != -1) {
					fos.write((char)ch);
				}
				inputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}	
	

	return gSUCCESS;
}



private int fillDesignArrays11(){

		        
				try{
				File	inFile	= new File("FY11_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate11 = new String[nWeeks];
			desPeakLum11 = new double[nWeeks];
			basePeakLum11 = new double[nWeeks];
			desIntWeekLum11 = new double[nWeeks];
			baseIntWeekLum11 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate11[i]=dates[i];
				desPeakLum11[i]=dPLum[i];
				basePeakLum11[i]=bPLum[i];
				desIntWeekLum11[i]=dIL;
				baseIntWeekLum11[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year 11 goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}




private int fillDesignArrays10(){

		        
				try{
				File	inFile	= new File("FY10_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate10 = new String[nWeeks];
			desPeakLum10 = new double[nWeeks];
			basePeakLum10 = new double[nWeeks];
			desIntWeekLum10 = new double[nWeeks];
			baseIntWeekLum10 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate10[i]=dates[i];
				desPeakLum10[i]=dPLum[i];
				basePeakLum10[i]=bPLum[i];
				desIntWeekLum10[i]=dIL;
				baseIntWeekLum10[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year 10 goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}




private int fillDesignArrays09(){

		        
				try{
				File	inFile	= new File("FY09_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate09 = new String[nWeeks];
			desPeakLum09 = new double[nWeeks];
			basePeakLum09 = new double[nWeeks];
			desIntWeekLum09 = new double[nWeeks];
			baseIntWeekLum09 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate09[i]=dates[i];
				desPeakLum09[i]=dPLum[i];
				basePeakLum09[i]=bPLum[i];
				desIntWeekLum09[i]=dIL;
				baseIntWeekLum09[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year 09 goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}




/**
 * Fill design goals array for 2008
 */
private int fillDesignArrays08(){

		        
				try{
				File	inFile	= new File("FY08_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate08 = new String[nWeeks];
			desPeakLum08 = new double[nWeeks];
			basePeakLum08 = new double[nWeeks];
			desIntWeekLum08 = new double[nWeeks];
			baseIntWeekLum08 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate08[i]=dates[i];
				desPeakLum08[i]=dPLum[i];
				basePeakLum08[i]=bPLum[i];
				desIntWeekLum08[i]=dIL;
				baseIntWeekLum08[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}


/**
 * Fill design goals array for 2007
 */
private int fillDesignArrays07(){

		        
				try{
				File	inFile	= new File("FY07_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate07 = new String[nWeeks];
			desPeakLum07 = new double[nWeeks];
			basePeakLum07 = new double[nWeeks];
			desIntWeekLum07 = new double[nWeeks];
			baseIntWeekLum07 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate07[i]=dates[i];
				desPeakLum07[i]=dPLum[i];
				basePeakLum07[i]=bPLum[i];
				desIntWeekLum07[i]=dIL;
				baseIntWeekLum07[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}


	private int fillDesignArrays06() {

		// fill the fiscal year 06 goal arrays from a tab delimited text file

		try {

			File inFile = new File("FY06_Goals.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			// The buffer starts with a space, which Double parsing ignores as leading whitespace.
			String inString = " ";
			String charString = " ";
			int nChar = 0, c;
			int initLineCounter = 0, lookingFor = 0;
			Double stringDouble = new Double(0);
			double dVal = 0;
			// There is room for 53 weeks. A longer file throws inside the try, and the 06 arrays
			// keep their previous contents.
			String[] dates = new String[53];
			double[] dILum = new double[53];
			double[] bILum = new double[53];
			double[] dPLum = new double[53];
			double[] bPLum = new double[53];
			boolean twoTabs = false;
			int nWeeks = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for 3 line breaks at the beginning
					// (junk lines in spreadsheet)

					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 3)
							lookingFor = 1;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for a string - should be a date
					if (charString.equals("\t")) {

						dates[nWeeks] = inString;
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// we're looking for a double, design weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						dILum[nWeeks] = dVal;
						lookingFor = 3;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, base weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bILum[nWeeks] = dVal;
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;

					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (design weekly peak)
					// but permitting us to skip over unused string counter field

					if (charString.equals("\t")) {

						if (twoTabs) {
							stringDouble = new Double(inString);
							dVal = stringDouble.doubleValue();
							dPLum[nWeeks] = dVal;
							lookingFor = 5;
							inString = new String(" ");
						} else {
							twoTabs = true;
							inString = new String(" ");
						}
					} else {
						inString = inString + charString;
					}
					break;
				case 5:
					// we're looking for a double, baseline weekly peak, ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bPLum[nWeeks] = dVal;
						lookingFor = 1;
						++nWeeks;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 6:
					// skip to the end of a line and count it
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nWeeks;
						inString = new String(" ");
					}
					break;
				}
			}

			designDate06 = new String[nWeeks];
			desPeakLum06 = new double[nWeeks];
			basePeakLum06 = new double[nWeeks];
			desIntWeekLum06 = new double[nWeeks];
			baseIntWeekLum06 = new double[nWeeks];

			double dIL = 0, bIL = 0;

			// The integrated arrays are running totals. For example, weekly values 10, 12 and 15
			// give 10, 22 and 37.
			for (int i = 0; i < nWeeks; i++) {
				dIL = dIL + dILum[i];
				bIL = bIL + bILum[i];
				designDate06[i] = dates[i];
				desPeakLum06[i] = dPLum[i];
				basePeakLum06[i] = bPLum[i];
				desIntWeekLum06[i] = dIL;
				baseIntWeekLum06[i] = bIL;
			}

		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}

		// gSUCCESS is returned even when the file could not be read or parsed.
		return gSUCCESS;

	}


	private int fillDesignArrays05() {

		// fill the fiscal year 05 goal arrays from a tab delimited text file
		try {

			File inFile = new File("FY05_Goals.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			String inString = " ";
			String charString = " ";
			int nChar = 0, c;
			int initLineCounter = 0, lookingFor = 0;
			Double stringDouble = new Double(0);
			double dVal = 0;
			// There is room for 52 weeks. A longer file throws and leaves the 05 arrays unchanged.
			String[] dates = new String[52];
			double[] dILum = new double[52];
			double[] bILum = new double[52];
			double[] dPLum = new double[52];
			double[] bPLum = new double[52];
			boolean twoTabs = false;
			int nWeeks = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for 3 line breaks at the beginning
					// (junk lines in spreadsheet)

					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 3)
							lookingFor = 1;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for a string - should be a date
					if (charString.equals("\t")) {

						dates[nWeeks] = inString;
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// we're looking for a double, design weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						dILum[nWeeks] = dVal;
						lookingFor = 3;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, base weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bILum[nWeeks] = dVal;
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;

					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (design weekly peak)
					// but permitting us to skip over unused string counter field

					if (charString.equals("\t")) {

						if (twoTabs) {
							stringDouble = new Double(inString);
							dVal = stringDouble.doubleValue();
							dPLum[nWeeks] = dVal;
							lookingFor = 5;
							inString = new String(" ");
						} else {
							twoTabs = true;
							inString = new String(" ");
						}
					} else {
						inString = inString + charString;
					}
					break;
				case 5:
					// we're looking for a double, baseline weekly peak, ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bPLum[nWeeks] = dVal;
						lookingFor = 1;
						++nWeeks;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 6:
					// skip to the end of a line and count it
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nWeeks;
						inString = new String(" ");
					}
					break;
				}
			}

			designDate = new String[nWeeks];
			desPeakLum = new double[nWeeks];
			desInvestPeakLum = new double[nWeeks];
			basePeakLum = new double[nWeeks];
			baseInvestPeakLum = new double[nWeeks];
			desIntWeekLum = new double[nWeeks];
			desInvestIntWeekLum = new double[nWeeks];
			baseIntWeekLum = new double[nWeeks];
			baseInvestIntWeekLum = new double[nWeeks];

			double dIL = 0, bIL = 0;

			// Each design and base series also gets an "Invest" copy at 0.8 of its value. For
			// example, a peak of 50 gives 40 and a running total of 37 gives 29.6.
			for (int i = 0; i < nWeeks; i++) {
				dIL = dIL + dILum[i];
				bIL = bIL + bILum[i];
				designDate[i] = dates[i];
				desPeakLum[i] = dPLum[i];
				basePeakLum[i] = bPLum[i];
				desIntWeekLum[i] = dIL;
				baseIntWeekLum[i] = bIL;
				desInvestPeakLum[i] = 0.8 * desPeakLum[i];
				baseInvestPeakLum[i] = 0.8 * basePeakLum[i];
				desInvestIntWeekLum[i] = 0.8 * desIntWeekLum[i];
				baseInvestIntWeekLum[i] = 0.8 * baseIntWeekLum[i];

			}

		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}

		// This returns gSUCCESS on every path, including after a caught exception.
		return gSUCCESS;

	}


	private int fillHistoricalPeakLum() {

		// fill the historical peak luminosity arrays from a tab delimited text file
		try {

			File inFile = new File("Collider_Peak_Lum.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			String charString = " ";
			String inString = " ";
			int nChar = 0, c;
			int initLineCounter = 0, lookingFor = 0;
			Double stringDouble = new Double(0);
			double dVal = 0;
			// There is room for 984 rows. More rows throw and leave histDate and histPeakLum
			// unchanged.
			String[] dates = new String[984];
			double[] histPeak = new double[984];
			boolean twoTabs = false;
			int nWeeks = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for 1 line break at the beginning
					// (junk line in spreadsheet)

					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 1)
							lookingFor = 1;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for a string - should be a date
					if (charString.equals("\t")) {

						dates[nWeeks] = inString;
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// we're looking for a double, historical peak, ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						histPeak[nWeeks] = dVal;
						lookingFor = 1;
						++nWeeks;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;

				case 6:
					// skip to the end of a line and count it
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nWeeks;
						inString = new String(" ");
					}
					break;
				}
			}

			histDate = new String[nWeeks];
			histPeakLum = new double[nWeeks];

			for (int i = 0; i < nWeeks; i++) {
				histDate[i] = dates[i];
				histPeakLum[i] = histPeak[i];
			}

		} catch (Exception e) {
			System.out.println("Unable to set historical peak arrays, check file");
			e.printStackTrace();
		}

		// gSUCCESS is returned even if reading failed.
		return gSUCCESS;

	}


	private int fillStackParametersArray() {

		// read store numbers with stacking parameters, then stacking efficiencies,
		// from space delimited text files

		try {

			File inFile = new File("stacking_fits.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			// The store number buffer starts empty because Integer parsing does not accept the
			// leading space the other fields carry. A space here makes that store -1.
			String inString = "";
			String charString = " ";
			int nChar = 0, c;
			// Parsing starts in state 1, so the first line of stacking_fits.txt is read as data
			// and there is no header to skip.
			int initLineCounter = 0, lookingFor = 1;
			Double stringDouble = new Double(0);
			Integer stringInt = new Integer(0);
			double dVal = 0;
			// nRows must be set before this runs, and storeNumber, stackParams and haveParams need
			// at least nRows entries. More than nRows data lines throws
			// ArrayIndexOutOfBoundsException, which the outer catch swallows.
			int[] storeN = new int[nRows];
			double[] rate = new double[nRows];
			double[] crate = new double[nRows];
			double[] size = new double[nRows];
			double[] rateperp = new double[nRows];
			double[] sizeperp = new double[nRows];
			double[] tor109 = new double[nRows];
			double[] prdctn = new double[nRows];
			double[] maxsize = new double[nRows];
			double[] timeline = new double[nRows];
			double[] averate = new double[nRows];
			boolean twoTabs = false;
			int nr = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for a separator at the beginning
					// (to skip the data header)

					if (charString.equals(" ") || charString.equals("\n") || charString.equals("\0")
							|| charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 1)
							lookingFor = 1;
						inString = new String("");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for an int - should be a store number
					if (charString.equals(" ")) {

						try {
							stringInt = new Integer(inString);
							storeN[nr] = stringInt.intValue();
						} catch (Exception iex) {
							// -1 marks a field that could not be parsed. The read goes on, so one
							// bad value does not drop the row.
							storeN[nr] = -1;
						}
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// looking for stackingRate
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							rate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rate[nr] = -1;
						}
						lookingFor = 3;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, stack size
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							size[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							size[nr] = -1;
						}
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;
					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (stacking rate per proton)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							rateperp[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rateperp[nr] = -1;
						}
						lookingFor = 5;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 5:
					// we're looking for a double (stack size per proton)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							sizeperp[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							sizeperp[nr] = -1;
						}
						lookingFor = 6;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 6:
					// we're looking for a double (mtor109 average)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							tor109[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							tor109[nr] = -1;
						}
						lookingFor = 7;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 7:
					// we're looking for a double (aprdctn average)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							prdctn[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							prdctn[nr] = -1;
						}
						lookingFor = 8;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 8:
					// we're looking for a double (max stack size)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							maxsize[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							maxsize[nr] = -1;
						}
						lookingFor = 9;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 9:
					// we're looking for a double (timeline factor)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							timeline[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							timeline[nr] = -1;
						}
						lookingFor = 10;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 10:
					// we're looking for a double (average stacking rate), ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						try {
							stringDouble = new Double(inString);
							averate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							averate[nr] = -1;
						}
						lookingFor = 1;
						inString = new String("");
						nr++;
					} else {
						inString = inString + charString;
					}
					break;

				case 11:
					// skip to the end of a line and count it, stopping after nRows rows
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nr;
						if (nr == nRows) {
							System.out
									.println("reached number of rows in supertable, store number is " + storeN[nr - 1]);
							lookingFor = 12;
						} else {
							lookingFor = 1;
							inString = new String("");
						}
					}
					break;
				}
			}

			int[] which1 = new int[nRows];
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nRows; j++) {
					// Only the first matching store counts, because setting j to nRows ends the
					// inner loop. A row whose store number is not found leaves which1[i] at 0 and
					// so writes into slot 0.
					if (storeN[i] == storeNumber[j]) {
						which1[i] = j;
						j = nRows;
					}
				}
			}
			// Rows never read keep store 0 and all-zero values, and they are still copied into
			// whichever slot they map to.
			for (int i = 0; i < nRows; i++) {
				stackParams[which1[i]] = new StackingParameters();
				stackParams[which1[i]].dzeroStackStackingRate = rate[i];
				stackParams[which1[i]].dzeroStackingRateStackSize = size[i];
				stackParams[which1[i]].dzeroStackStackingRatePerProton = rateperp[i];
				stackParams[which1[i]].dzeroStackingRateStackSizePerProton = sizeperp[i];
				stackParams[which1[i]].dmtor109avg = tor109[i];
				stackParams[which1[i]].daprdctnavg = prdctn[i];
				stackParams[which1[i]].dmaxstacksize = maxsize[i];
				stackParams[which1[i]].dtimeLineFactor = timeline[i];
				stackParams[which1[i]].daverageStackingRate = averate[i];
				// haveParams is set only for slots that received a row from stacking_fits.txt.
				haveParams[which1[i]] = true;
			}

			// These arrays are re-created for the second file. In this pass, rateperp holds the
			// average production column and rate holds the average rate.
			storeN = new int[nRows];
			rate = new double[nRows];
			crate = new double[nRows];
			rateperp = new double[nRows];
			// stacking_efficiency.txt has no header either, since parsing restarts in state 1. Its
			// columns are store number, average rate, corrected average rate and average
			// production.
			inFile = new File("stacking_efficiency.txt");
			FileReader in2Reader = new FileReader(inFile);
			nr = 0;
			lookingFor = 1;
			inString = new String("");

			// read all the lines from the file

			while ((c = in2Reader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for a separator at the beginning
					// (to skip the data header)

					if (charString.equals(" ") || charString.equals("\n") || charString.equals("\0")
							|| charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 1)
							lookingFor = 1;
						inString = new String("");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for an int - should be a store number
					if (charString.equals(" ")) {

						try {
							stringInt = new Integer(inString);
							storeN[nr] = stringInt.intValue();
						} catch (Exception iex) {
							storeN[nr] = -1;
						}
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// looking for the average rate
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							rate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rate[nr] = -1;
						}
						lookingFor = 3;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, corrected average rate
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							crate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							crate[nr] = -1;
						}
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;
					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (average production), ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						try {
							stringDouble = new Double(inString);
							rateperp[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rateperp[nr] = -1;
						}
						lookingFor = 1;
						inString = new String("");
						nr++;
					} else {
						inString = inString + charString;
					}
					break;
				}
			}

			// which1 is reused from the first file without being cleared, so only rows that find a
			// match get a new index here.
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nRows; j++) {
					if (storeN[i] == storeNumber[j]) {
						which1[i] = j;
						j = nRows;
					}
				}
			}
			// Each matched store gets a new stackingEfficiency and haveEffs is set to true. Slots
			// for stores missing from the file keep whatever they held before.
			for (int i = 0; i < nRows; i++) {
				stackEffs[which1[i]] = new stackingEfficiency();
				stackEffs[which1[i]].setAverageRate(rate[i]);
				stackEffs[which1[i]].setCorrectedAverageRate(crate[i]);
				stackEffs[which1[i]].setAverageProduction(rateperp[i]);
				haveEffs[which1[i]] = true;
			}

		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}

		// gSUCCESS is returned even if either file failed. The message printed in the catch block
		// is the same as the one for the goal files.
		return gSUCCESS;

	}


	private int writeStackParameterArray() {

		try {	
			File file = new File("stacking_fits.txt");  
			FileWriter fos = new FileWriter(file);
			String line = new String("");
			// Two decimals, no leading zero below one: 0.5 gives ".50", 123.456 gives "123.46",
			// -2.5 gives "-2.50".
			DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
			// storeNumber, stackParams and stackEffs must each hold at least iRow entries. Each
			// output file is rewritten from scratch on every call.
			for( int l=0; l<iRow; ++l ) {
				line = 	storeNumber[l+0]+" "
					+df2.format(stackParams[l+0].dzeroStackStackingRate)+" "
					+df2.format(stackParams[l+0].dzeroStackingRateStackSize)+" "
					+df2.format(stackParams[l+0].dzeroStackStackingRatePerProton)+" "
					+df2.format(stackParams[l+0].dzeroStackingRateStackSizePerProton)+" "
					+df2.format(stackParams[l+0].dmtor109avg)+" "
					+df2.format(stackParams[l+0].daprdctnavg)+" "
					+df2.format(stackParams[l+0].dmaxstacksize)+" "
					+df2.format(stackParams[l+0].dtimeLineFactor)+" "
					+df2.format(stackParams[l+0].daverageStackingRate)+"\n";
				fos.write(line,0,line.length());
			}
			fos.flush();
			fos.close();

			file = new File("stacking_profiles.html");  
			fos = new FileWriter(file);
			line = new String("");
			for( int l=0; l<iRow; ++l ) {
				line = "<a href=profiles/PbarStackProfileStore"+storeNumber[l+0]+".png>"+storeNumber[l+0]+"</a>"
					+storeStart[l]+" ZSSR = "+df2.format(stackParams[l+0].dzeroStackStackingRate)
					+" Stack Size at Zero Stacking Rate = "+df2.format(stackParams[l+0].dzeroStackingRateStackSize)
					+"<br>";
				fos.write(line,0,line.length());
			}
			fos.flush();
			fos.close();

			file = new File("stacking_efficiency.txt");  
			fos = new FileWriter(file);
			line = new String("");
			for( int l=0; l<iRow; ++l ) {
				line = storeNumber[l+0]+" "
					+df2.format(stackEffs[l+0].getAverageRate())+" "
					+df2.format(stackEffs[l+0].getCorrectedAverageRate())+" "
					+df2.format(stackEffs[l+0].getAverageProduction())+"\n";
				fos.write(line,0,line.length());
			}
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		// Failures in this AIDA block are printed but leave the result at gSUCCESS; only the
		// text-file block above returns -1.
		try {
		
			ITreeFactory tfact = af.createTreeFactory();
			// The last two arguments are readOnly and createNew, so with testing set the existing
			// store is opened rather than created anew.
			ITree stree = tfact.create("stackingFits.aida", "xml", false, !testing);
			ITupleFactory tf = af.createTupleFactory(stree);
			String colNames = "int storeNumber = 0, double ZSSR = 0., double ZSRSize = 0., double ZSSRperProton = 0., ";
			colNames += "ZSRSizeperProton = 0., double Tor109Avg = 0., double PrdctnAvg = 0., ";
			colNames += "double MaxStack = 0., double timeLineFactor = 0., double AveStackRate = 0., double ZSSRgt80 = 0., double ZSRSizegt80 = 0., string Date = abcd";
			ITuple tupleStack = tf.create("StackingFits","StackingFits",colNames,"");
			int colStore = tupleStack.findColumn("storeNumber");
			int colZSSR = tupleStack.findColumn("ZSSR");
			int colZSRSize = tupleStack.findColumn("ZSRSize");
			int colZSSR80 = tupleStack.findColumn("ZSSRgt80");
			int colZSRSize80 = tupleStack.findColumn("ZSRSizegt80");
			int colZSSRpp = tupleStack.findColumn("ZSSRperProton");
			int colZSRSizepp = tupleStack.findColumn("ZSRSizeperProton");
			int colTor109 = tupleStack.findColumn("Tor109Avg");
			int colPrdctn = tupleStack.findColumn("PrdctnAvg");
			int colMaxStack = tupleStack.findColumn("MaxStack");
			int coltimeLine = tupleStack.findColumn("timeLineFactor");
			int colAveSR = tupleStack.findColumn("AveStackRate");
			int colDate = tupleStack.findColumn("Date");
			for( int i=0; i<iRow; ++i ) {
				tupleStack.fill(colStore,storeNumber[i]);
				tupleStack.fill(colZSSR,stackParams[i].dzeroStackStackingRate);
				tupleStack.fill(colZSRSize,stackParams[i].dzeroStackingRateStackSize);
				tupleStack.fill(colZSSR80,stackParams[i].dzeroStackStackingRategt80);
				tupleStack.fill(colZSRSize80,stackParams[i].dzeroStackingRateStackSizegt80);
				tupleStack.fill(colZSSRpp,stackParams[i].dzeroStackStackingRatePerProton);
				tupleStack.fill(colZSRSizepp,stackParams[i].dzeroStackingRateStackSizePerProton);
				tupleStack.fill(colTor109,stackParams[i].dmtor109avg);
				tupleStack.fill(colPrdctn,stackParams[i].daprdctnavg);
				tupleStack.fill(colMaxStack,stackParams[i].dmaxstacksize);
				tupleStack.fill(coltimeLine,stackParams[i].dtimeLineFactor);
				tupleStack.fill(colAveSR,stackParams[i].daverageStackingRate);
				// Reads storeStart one past the loop index, so storeStart needs at least iRow+1
				// entries. Going past the end throws, which the catch below only prints; the rows
				// filled so far are never committed.
				tupleStack.fill(colDate, dFormat.format(storeStart[i+1]));	// save store start date of NEXT run
				tupleStack.addRow();
			}
			stree.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return gSUCCESS;
	}

//writeStackParameterArray()

	/**
	 * Appends today's best hour to besthours.txt, rereads the whole file into per-fiscal-year
	 * series, and writes the same chart to every name in fileName. Returns -1 if a date constant,
	 * the read or a PNG write fails; a failed append is only printed.
	 */
	private int updateBestStackingData(String[] fileName) {
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date fy06Start;
		Date fy06Stop;
		Date fy05Start;
		Date fy05Stop;
		Date fy04Start;
		Date fy04Stop;
		Date fy03Start;
		Date fy03Stop;
		Date fy02Start;
		Date fy02Stop;
		try {
			// Fiscal years run from October 1 to the next October 1, stop exclusive: "01-Oct-05"
			// lands in FY06, "30-Sep-06" is still FY06.
			fy06Start = dFormat.parse("10/01/2005");
			fy06Stop = dFormat.parse("10/01/2006");
			fy05Start = dFormat.parse("10/01/2004");
			fy05Stop = dFormat.parse("10/01/2005");
			fy04Start = dFormat.parse("10/01/2003");
			fy04Stop = dFormat.parse("10/01/2004");
			fy03Start = dFormat.parse("10/01/2002");
			fy03Stop = dFormat.parse("10/01/2003");
			fy02Start = dFormat.parse("10/01/2001");
			fy02Stop = dFormat.parse("10/01/2002");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
		DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
		
//		append today's best hour as a single line to the best hour file
		try {
			File bestHourFile = new File("besthours.txt");
			// Opened in append mode, so the file gains one line per call and the read below
			// includes it.
			FileWriter bestWriter = new FileWriter(bestHourFile,true);
			Date now = new Date();
			// The reader only uses the first two tab-separated fields, date then value; everything
			// after the second tab is skipped.
			String lineToAdd = sdf.format(now)+"\t"+df2.format(bestHour)+"\tmA\tat\t"+bestTime+"\n";
			bestWriter.write(lineToAdd);
			bestWriter.flush();
			bestWriter.close();
		} catch( Exception exc ) {
			exc.printStackTrace();
		}

//		one time series of best hours per fiscal year
		TimeSeries seriesFY05Data = new TimeSeries("FY05", Second.class);
		TimeSeries seriesFY06Data = new TimeSeries("FY06", Second.class);
		TimeSeries seriesFY07Data = new TimeSeries("FY07", Second.class);
		TimeSeries seriesFY08Data = new TimeSeries("FY08", Second.class);
		TimeSeries seriesFY09Data = new TimeSeries("FY09", Second.class);
		TimeSeries seriesFY10Data = new TimeSeries("FY10", Second.class);
		TimeSeries seriesFY11Data = new TimeSeries("FY11", Second.class);

		try {
			File inFile = new File("besthours.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			String inString = new String(" ");
			String charString = new String(" ");
			int c, nChar=0, initLineCounter=0;
			int lookingFor = 0;
			Double stringDouble = new Double(0.);
			double dVal = 0.;
			Date stackDate = new Date();
			// Starts below any recorded value so the first line always replaces it; an empty file
			// leaves -1000 and bestStackTime untouched.
			bestStackHour = -1000.;

			// State 0 collects the date, state 1 the value, state 2 skips to the end of the line.
			while ((c = inReader.read(inChar)) != -1) {
				++nChar;
				charString = new String(inChar);
				switch( lookingFor ) {
					case 0:
						if( !charString.equals("\t") ) {
							inString = inString + charString;
						} else {
							// A malformed date escapes to the outer catch, so one bad line makes
							// the whole method return -1 with no chart.
							stackDate = sdf.parse(inString);
							lookingFor = 1;
							inString = new String(" ");
						}
						break;
					case 1:
						if( !charString.equals("\t") ) {
							inString = inString + charString;
						} else {
							// The buffer starts with a space, which the Double string constructor
							// trims. A value that is not a number aborts the read like a bad date.
							stringDouble = new Double(inString);
							try {
							// Dates carry no time, so two lines for the same day share one Second
							// and addOrUpdate keeps only the later value.
							if(      stackDate.compareTo(fy05Start) >= 0 && stackDate.compareTo(fy05Stop) < 0 ) {
								seriesFY05Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy06Start) >= 0 && stackDate.compareTo(fy06Stop) < 0 ) {
								seriesFY06Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy07Start) >= 0 && stackDate.compareTo(fy07Stop) < 0 ) {
								seriesFY07Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy08Start) >= 0 && stackDate.compareTo(fy08Stop) < 0 ) {
								seriesFY08Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy09Start) >= 0 && stackDate.compareTo(fy09Stop) < 0 ) {
								seriesFY09Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy10Start) >= 0 && stackDate.compareTo(fy10Stop) < 0 ) {
								seriesFY10Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							} else if( stackDate.compareTo(fy11Start) >= 0 && stackDate.compareTo(fy11Stop) < 0 ) {
								seriesFY11Data.addOrUpdate(new Second(stackDate), stringDouble.doubleValue());
							}
							} catch (Exception nne) {
								nne.printStackTrace();
							}
							lookingFor = 2;
							inString = new String(" ");
							// Strictly greater, so among equal values the earliest line wins.
							if( stringDouble > bestStackHour ) {
								bestStackHour = stringDouble;
								bestStackTime = stackDate;
							}
						}
						break;
					case 2:
						if( charString.equals("\n") || charString.equals("\0") || charString.equals("\r") ) {
							inString = new String(" ");
							lookingFor = 0;
						} 
						break;
				} //switch on lookingFor
			} //while not end of file
			inReader.close();
		} catch (Exception e) {
			System.out.println("Unable to read best hours, check file");
			e.printStackTrace();
			return -1;
		}

//		setting up a JFreeChart as a standard xy plot
		TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Data);
		dataFYLum.addSeries(seriesFY10Data);
		dataFYLum.addSeries(seriesFY09Data);
		dataFYLum.addSeries(seriesFY08Data);
		dataFYLum.addSeries(seriesFY07Data);
		dataFYLum.addSeries(seriesFY06Data);
		dataFYLum.addSeries(seriesFY05Data);

		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Best Hour (mA)");
		XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis, null);
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));

		intLumPlot.getRenderer().setSeriesPaint( 0, fy11color);
		intLumPlot.getRenderer().setSeriesPaint( 1, fy10color);
		intLumPlot.getRenderer().setSeriesPaint( 2, fy09color);
		intLumPlot.getRenderer().setSeriesPaint( 3, fy08color);
		intLumPlot.getRenderer().setSeriesPaint( 4, fy07color);
		intLumPlot.getRenderer().setSeriesPaint( 5, Color.magenta);
		intLumPlot.getRenderer().setSeriesPaint( 6, Color.darkGray);


//		setting up a JFreeChart and writing the chart as a PNG
		JFreeChart chart = new JFreeChart("Best Stacking Hour", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
		try {
			// Every name gets the same 600x400 image; the first failure stops the remaining files.
			for( int i = 0; i<fileName.length; ++i ) {
				File file = new File(fileName[i]);
				FileOutputStream fos = new FileOutputStream(file);
				ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
				fos.close();
			}
		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
			return -1;
		}
		return gSUCCESS;
	}
}
