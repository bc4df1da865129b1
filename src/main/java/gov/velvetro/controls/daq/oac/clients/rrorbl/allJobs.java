package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * The top job of the RRORBL analysis: it collects the R:VDQ28 snapshots (SNAPVDQCollector), the
 * clock events they were triggered on (TriggerObserver) and the beam environment
 * (EnvDataCollector), and on each proceed analyses the oldest snapshot with model 1. A scan with
 * both extrema fitted gives the peak to peak phase (high minus low phase) and the frequency
 * pi/2 * sqrt(2 * (qLow - qHigh) / deltaPhase) of the VDQ oscillation. Each result is a line of
 * the summary file; every filePrescaleFactor-th scan is also written to its own file.
 */
public class allJobs
{
    private static final String vdqDevice = "R:VDQ28";

    private DaqUser theUser;
    /** Number of scans to analyse, -1 for no end. */
    private int maxScans;
    private String dirName;
    private String sumFileName;
    private FileWriter sumFile = null;
    private int filePrescaleFactor = 1;
    private boolean debugIsOn = false;

    private SNAPVDQCollector snapCollector = null;
    private TriggerObserver trigObs = null;
    private EnvDataCollector envCollector = null;

    private int numAnalyzed = 0;
    private int numResults = 0;
    private boolean newResults = false;
    private double peakToPeakPhase = 0.;
    private double frequencyPhase = 0.;
    private Date lastResultTime = null;

    private static final DecimalFormat nf = new DecimalFormat("#0.000");

    public allJobs(DaqUser aUser, int numScans, String dirN, String sumFileN)
    {
        theUser = aUser;
        maxScans = numScans;
        dirName = dirN;
        sumFileName = sumFileN;
        openSummaryFile();
    }

    public void setFilePrescaleFactor(int factor)
    {
        filePrescaleFactor = (factor < 1) ? 1 : factor;
    }

    /** Builds and starts the collectors; the snapshot collector waits two minutes for its watch dog. */
    public void startAlljobs()
    {
        envCollector = new EnvDataCollector(theUser);
        envCollector.setDebugOn(debugIsOn);
        envCollector.startJob();
        snapCollector = new SNAPVDQCollector(theUser, vdqDevice);
        snapCollector.setDebugOn(debugIsOn);
        snapCollector.setDirectoryName(dirName);
        trigObs = new TriggerObserver(theUser, snapCollector.getPreSetTrigger());
        trigObs.setdebugOn(debugIsOn);
        snapCollector.startJob();
    }

    /**
     * One step of the analysis: analyses the oldest snapshot, if there is one old enough, and
     * records its result. Does nothing when doAnalysis is false or the scans to take are done.
     */
    public void proceed(boolean doAnalysis)
    {
        if (!doAnalysis || snapCollector == null)
            return;
        if (maxScans >= 0 && numAnalyzed >= maxScans)
            return;
        // every filePrescaleFactor-th scan goes to its own file
        snapCollector.setFileSavingOn(((numAnalyzed + 1) % filePrescaleFactor) == 0);
        if (!snapCollector.analyzeOldestScan(trigObs))
            return;
        numAnalyzed++;
        SNAPVDQCollector.resultModel1 res = snapCollector.latestResult;
        if (res.lowFitValid && res.highFitValid)
        {
            double deltaPhase = Math.abs(res.highPhase - res.lowPhase);
            peakToPeakPhase = res.highPhase - res.lowPhase;
            frequencyPhase = 0.;
            if (deltaPhase > 0. && (res.quadCoefLowPhase - res.quadCoefHighPhase) > 0.)
                frequencyPhase = Math.PI / 2. * Math.sqrt((2. * (res.quadCoefLowPhase - res.quadCoefHighPhase)) / deltaPhase);
            lastResultTime = res.timeTaken;
            numResults++;
            newResults = true;
        }
        writeSummaryLine(res);
        snapCollector.scrapOldestScan();
    }

    /** True once after each new result. */
    public boolean gotNewResults()
    {
        boolean got = newResults;
        newResults = false;
        return got;
    }

    public double currentPeakToPeakPhase()
    {
        return peakToPeakPhase;
    }

    public double currentFrequencyPhase()
    {
        return frequencyPhase;
    }

    /** Closes the summary file and goes on in the new directory. */
    public void setupNewSaveDirectory(String dirN, String sumFileN)
    {
        closeSummaryFile();
        dirName = dirN;
        sumFileName = sumFileN;
        if (snapCollector != null)
            snapCollector.setDirectoryName(dirName);
        openSummaryFile();
    }

    private void openSummaryFile()
    {
        try
        {
            sumFile = new FileWriter(new File(dirName, sumFileName), true);
            sumFile.write(" tagNum \t trigNum \t LowT \t LowP \t LowQ \t highT \t highP \t highQ \t beam \t PPPhase \t Freq \n");
            sumFile.flush();
        }
        catch (Exception exc)
        {
            System.out.println(" Could not open summary file " + sumFileName + " in " + dirName + ", " + exc.toString());
            sumFile = null;
        }
    }

    private void writeSummaryLine(SNAPVDQCollector.resultModel1 res)
    {
        if (sumFile == null)
            return;
        String text = " " + res.tagNumber + " \t " + Integer.toHexString(res.triggerNum).toUpperCase();
        if (res.lowFitValid)
            text += " \t " + nf.format(res.timeAtLowPhase) + " \t " + nf.format(res.lowPhase) + " \t " + nf.format(1.e6 * res.quadCoefLowPhase);
        else
            text += " \t - \t - \t - ";
        if (res.highFitValid)
            text += " \t " + nf.format(res.timeAtHighPhase) + " \t " + nf.format(res.highPhase) + " \t " + nf.format(1.e6 * res.quadCoefHighPhase);
        else
            text += " \t - \t - \t - ";
        text += " \t " + (envCollector == null ? "-" : nf.format(envCollector.getBeam()));
        if (res.lowFitValid && res.highFitValid)
            text += " \t " + nf.format(peakToPeakPhase) + " \t " + nf.format(frequencyPhase);
        else
            text += " \t - \t - ";
        try
        {
            sumFile.write(text + " \n");
            sumFile.flush();
        }
        catch (Exception exc)
        {
            System.out.println(" Could not write to summary file, " + exc.toString());
        }
    }

    public void closeSummaryFile()
    {
        if (sumFile == null)
            return;
        try
        {
            sumFile.close();
        }
        catch (Exception exc)
        {
        }
        sumFile = null;
    }

    public void setDebugOn(boolean isOn)
    {
        debugIsOn = isOn;
        if (snapCollector != null)
            snapCollector.setDebugOn(isOn);
        if (trigObs != null)
            trigObs.setdebugOn(isOn);
        if (envCollector != null)
            envCollector.setDebugOn(isOn);
    }

    public String toString()
    {
        String s = " allJobs, scans analysed " + numAnalyzed + ", results " + numResults + "\n";
        s += " directory " + dirName + " summary " + sumFileName + "\n";
        s += " peak to peak phase " + peakToPeakPhase + " frequency " + frequencyPhase;
        if (lastResultTime != null)
            s += " at " + lastResultTime.toString();
        s += "\n";
        if (snapCollector != null)
            s += snapCollector.toString() + "\n";
        if (trigObs != null)
            s += trigObs.toString() + "\n";
        if (envCollector != null)
            s += envCollector.toString() + "\n";
        return s;
    }
}
