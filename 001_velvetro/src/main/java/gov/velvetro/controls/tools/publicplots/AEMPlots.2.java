package gov.velvetro.controls.tools.publicplots;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AEMPlots
{
	/**
	 * Timestamp for the log lines, refreshed after every chart attempt.
	 */
	static private  Date now;
	/**
	 * The return code that the chart methods use for success. Every other value is logged as a
	 * failure.
	 */
	static private  int gSUCCESS=0;
	
	/**
	 * The default is testing mode, so a run without arguments never writes under outputPath.
	 */
	static private  boolean testing = true;
	static private	boolean doStackingFits = false;
	static private	boolean fetchSupertable = true;
	static private	boolean checkStackingRecord = true;
	/**
	 * Public, so it can be changed from outside the class. It gates all output from pt.
	 */
	public  static boolean classBugs = true;
	
	/**
	 * Must end with a separator, because subdirectory names are appended directly.
	 */
	static private  String outputPath = "/export/engines/files/pplot/";
	/**
	 * Read by the stack profile chart for the last store, at index 0 only.
	 */
	static private  StackingParameters[] stackParams;
	static private  StackingParameters todaysParams;
	/**
	 * Assigned at the start of main, before any date is parsed or formatted. A SimpleDateFormat
	 * instance is not thread-safe, so this shared static suits single-threaded use only.
	 */
	static private  SimpleDateFormat dFormat;
	
	/**
	 * Chosen from the fifth command-line argument.
	 */
	static private  int whichTable;
	
	// Tevatron fiscal year start:stop dates.
	static private Date fy07Start = null;
	/**
	 * Assigned in main from fixed MM/dd/yyyy strings.
	 */
	static private Date fy07Stop  = null;
	static private Date fy08Start = null;
	static private Date fy08Stop  = null;
	static private Date fy09Start = null;
	static private Date fy09Stop  = null;
	static private Date fy10Start = null;
	static private Date fy10Stop  = null;
	static private Date fy11Start = null;
	static private Date fy11Stop  = null;
	
	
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
	
	// End of class AEMPlots
	
}// end class definition
