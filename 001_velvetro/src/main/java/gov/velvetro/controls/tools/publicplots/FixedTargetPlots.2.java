package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.kerberos.protocol.Init;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Command-line driver. It builds one FixedTargetPlots for a range from a fixed start date up to
 * now, then asks it for each chart and table in turn. Each output is given two paths: one in the
 * current-day directory and one in a dated archive directory.
 */
public class FixedTargetPlots {
    /**
     * Time of the most recently finished chart; it is used only in the status lines.
     */
    private static Date now;
    /**
     * Defaults to false and is set only from the first argument.
     */
    private static boolean testing;
    /**
     * Default output root; a second command-line argument replaces it.
     */
    private static String outputPath   = "/Volumes/pbar.bd/internet/pbar/FixedTargetPlots/";

    /**
     * Chart methods return this on success. Any other value is logged as a failure, including the
     * -1 set for a thrown exception.
     */
    private static int gSUCCESS          = 0;
    
    /**
     * Shared MM/dd/yyyy formatter, created at the start of main before any parse. SimpleDateFormat
     * is not thread-safe, so this instance must stay on one thread.
     */
    private static SimpleDateFormat dFormat;

    /**
     * Passed unchanged to every chart method that takes a year argument.
     */
    private static int whichYear = 18;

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

}
