/*
 * Pulls a variable's logged data from a logger node through D44Variable, one time window at a
 * time, and appends it as semicolon-separated text to a "filling" file in a per-device directory.
 * When the next cycle would push that file past the size limit, closeFilling renames it with its
 * end time and a .txt suffix, records it in FileRepository.lis, zips it with a generated csh
 * script and opens a new filling file. The constructor builds the directories and scans existing
 * files, so it either resumes a filling file (optionally back-filling missed windows) or starts a
 * new file after the latest end time found. saveD44DataOnce is then called in a loop until it
 * returns false, and a "stopNow" file under the top directory ends the loop. startTime, endTime,
 * fNameCurr and filePathCurrent are shared state that several methods rewrite, so the order of
 * calls matters.
 */
package gov.velvetro.controls.applications.osdaarchive;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Date;

public class D44VarArkvWriter extends D44VariableArkv {

    /**
     * Adds the character count of each successful write and goes back to zero when a new file is
     * opened.
     */
    private int numKBytesSoFar = 0;
    /**
     * Size limit in KB that closeFilling compares against the current file length divided by 1000.
     */
    private int numKBytesMax = 10000;
    /**
     * In seconds, the length of a fetch window and also how long to wait past endTime before
     * fetching again.
     */
    private int agingTime = 2400;
    private int numFilesSoFar = 0;
    private String filePathTop = null;
    private String fNameCurr = null;
    private String filePathCurrent = null;
    private String filePathCurrentDir = null;
    private String theLoggerNode = null;
    private long startTime = 0;
    private long endTime = 0;
    private int numSecWaitIfNoAction = 40;
    /**
     * Expected KB per window; it starts as an estimate and is replaced by the size of the last
     * actual write.
     */
    private int numKBytesPerCycle = 0;
    private int maxNumDecimal = 2;
    private boolean isReady = false;
    /**
     * Open only while writeD44Current appends one window, and closed and set to null afterwards.
     */
    private FileWriter fOut = null;
    private int numD44Errors = 0;
    private int maxNumD44Errors = 1000000;
    /**
     * End time of the last file rolled by closeFilling; gap recovery reads it to seed the start
     * time.
     */
    private long lastTimeMaxLastFile = 0;

    /**
     * Starts the archive at once: directory setup, the scan of existing files and opening or
     * resuming a file all run in constructIt.
     */
    public D44VarArkvWriter(String ACNETDevice, double frequency, String loggerNode, String path, boolean recoverGap) {
	super(ACNETDevice, frequency);
	constructIt(ACNETDevice, frequency, loggerNode, path, recoverGap);
    }

    /**
     * constructIt runs before these setters, so the KB-per-cycle estimate it prints uses the
     * default of 2 decimals.
     */
    public D44VarArkvWriter(String ACNETDevice, double frequency, String loggerNode, String path, boolean recoverGap,
	    int numDecimals, int fileSizeMaxKb) {
	super(ACNETDevice, frequency);
	constructIt(ACNETDevice, frequency, loggerNode, path, recoverGap);
	setNumKBytesMaxPerFiles(fileSizeMaxKb);
	setMaxNumDecimal(numDecimals);
    }

    /**
     * Returns false to stop the caller's loop when the writer is not ready (after sleeping), a
     * stop file exists, the current file is missing or a write fails; otherwise it returns true,
     * even if it only waited.
     */
    public boolean saveD44DataOnce() {
	if (!isReady) {
	    try {
		Thread.sleep(1000 * numSecWaitIfNoAction);
	    } catch (InterruptedException eTh) {
	    }
	    return false;
	}
	if (!keepGoing())
	    return false;

	File fTop = new File(filePathTop);
	String filePathCurrent = filePathCurrentDir + File.separator + fNameCurr;
	File ff = new File(filePathCurrent);
	if (!ff.exists()) {
	    return false;
	}

	// A window is fetched only once agingTime has passed since the last endTime; with the default
	// 2400 s that is 40 minutes.
	long tmpEndTime = endTime + agingTime * 1000;
	Date dNow = new Date();
	long tNow = dNow.getTime();
	if (tmpEndTime > tNow) {
	    try {
		Thread.sleep(1000 * numSecWaitIfNoAction);
	    } catch (InterruptedException eTh) {
	    }
	    return true;
	}
	// When endTime is 0 (fresh empty directory) startTime keeps the constructor's value of now
	// minus 1.5 aging times, otherwise the new window starts one second after the previous one.
	if (endTime != 0) {
	    startTime = endTime + 1000;
	}

	// The window ends half an aging time before now; for 2400 s that is 1,200,000 ms, i.e. 20
	// minutes back.
	endTime = tNow - agingTime * 500;

	System.out.println(" Current Free memory before write = " + Runtime.getRuntime().freeMemory() + " Total memory = "
		+ Runtime.getRuntime().totalMemory());
	if (!writeD44Current())
	    return false;
	// Rolls the file only if it is too full to take another cycle; the boolean result is not
	// needed here.
	closeFilling(false);
	return true;
    }

    public boolean keepGoing() {
	File fTop = new File(filePathTop);
	// An empty marker file named stopNow in the top directory is enough to stop the writer.
	File ffStop = new File(filePathTop + File.separator + "stopNow");

	if (ffStop.exists()) {
	    System.out.println(" D44VarArkvWriter: keepGoing returning false, StopNow File detected at "
		    + new Date().toString());
	    return false;
	}
	return true;
    }

    public void setNumKBytesMaxPerFiles(int maxKb) {
	numKBytesMax = maxKb;
    }

    public void setAgingTime(int delayInSec) {
	agingTime = delayInSec;
    }

    public void setWaitIfNoAction(int delayInSec) {
	numSecWaitIfNoAction = delayInSec;
    }

    public void setMaxNumDecimal(int nMax) {
	maxNumDecimal = nMax;
    }

    public void setMaxNumD44Errors(int nMax) {
	maxNumD44Errors = nMax;
    }

    public int getNumKBytesMaxPerFiles() {
	return numKBytesMax;
    }

    public int getAgingTime() {
	return agingTime;
    }

    public int getNumKBytesSoFar() {
	return numKBytesSoFar;
    }

    public int getNumFilesSoFar() {
	return numFilesSoFar;
    }

    public String getTheLoggerNode() {
	return theLoggerNode;
    }

    public int getDelayWaitIfNoAction() {
	return numSecWaitIfNoAction;
    }

    public int getMaxNumDecimal() {
	return maxNumDecimal;
    }

    public int getMaxNumD44Errors() {
	return maxNumD44Errors;
    }

    public boolean areYouReady() {
	return isReady;
    }

    public String getCurrentFileNameAbsolute() {
	File fTop = new File(filePathTop);
	return filePathCurrentDir + File.separator + fNameCurr;
    }

    public String getCurrentFileName() {
	return fNameCurr;
    }

    /**
     * Expects fName to contain ".txt"; the zip archive is named after the part before it, and zip
     * adds its own extension.
     */
    public boolean zipAFile(String fDir, String fName) {

	// On Windows no zip is made but true is still returned, so callers carry on as if it
	// succeeded.
	if (System.getProperty("os.name").startsWith("Window")) {
	    System.out.println(" Zipping file ... Not Implemented here");
	    return true;
	}
	int iExt = fName.indexOf(".txt");
	String filePathNoExtend = fName.substring(0, iExt);

	File ffCmds = null;
	try {
	    // The commands go into a temporary csh script that is made executable, run, and deleted
	    // after it finishes.
	    ffCmds = File.createTempFile("D44ArkvMkZip", ".csh");
	} catch (IOException eOut) {
	    System.out.println(" Problem while creating tmp file  " + eOut.getMessage());
	    return false;
	}

	FileWriter ffrOut = null;
	try {
	    ffrOut = new FileWriter(ffCmds);
	} catch (IOException eOut) {
	    System.out.println(" Problem while opening tmp file  " + eOut.getMessage());
	    return false;
	}
	String text = "#!/bin/csh \n";
	text += "cd " + fDir + "\n";
	text += "ls -l " + fName + " \n ";
	text += "/usr/bin/zip " + filePathNoExtend + " " + fName + "\n";
	text += "ls -l \n ";
	System.out.println(text);

	try {
	    ffrOut.write(text);
	} catch (IOException eOut) {
	    System.out.println(" Problem while Writing cmd file " + eOut.getMessage());
	    return false;
	}
	try {
	    ffrOut.close();
	} catch (IOException eOut) {
	    System.out.println(" Problem while closing tmp file  " + eOut.getMessage());
	    return false;
	}

	String fCmdRealFile = ffCmds.getName();
	System.out.println(" Real name = " + fCmdRealFile);
	String fCmdCan = "";
	try {
	    fCmdCan = ffCmds.getCanonicalPath();
	} catch (IOException eOut) {
	    System.out.println(" Problem getting Canonical Path  " + eOut.getMessage());
	    return false;
	}

	System.out.println(" Path.. " + fCmdCan);

	try {
	    // The chmod process is not waited for; the script is then run explicitly through /bin/csh.
	    Runtime.getRuntime().exec("/bin/chmod +x " + fCmdCan);
	} catch (IOException ioew) {
	    System.out.println(" IOException while setting file executable " + ioew.toString());
	    return false;
	}

	String finalCmd = "/bin/csh " + fCmdCan;
	System.out.println("Final Cmd " + finalCmd);
	Process myProcess = null;
	try {
	    myProcess = Runtime.getRuntime().exec(finalCmd);
	    InputStream is = myProcess.getInputStream();
	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    String str;
	    // The script's standard output is echoed line by line until it ends, and only then is the
	    // process waited for.
	    while ((str = br.readLine()) != null) {
		System.out.println(str);
	    }
	    try {
		myProcess.waitFor();
	    } catch (InterruptedException ex) {
		System.out.println("Process was interrupted");
	    }

	} catch (IOException ioe) {
	    System.out.println(" IOException while zipping " + ioe.toString());
	    return false;
	}

	ffCmds.delete();
	return true;
    }

    /**
     * Sets the current directory to path/classification/subdir, then picks the starting state from
     * what the directory already holds.
     */
    private void constructIt(String ACNETDevice, double frequency, String loggerNode, String path, boolean recoverGap) {
	filePathTop = path;
	theLoggerNode = loggerNode;
	Date ddNowInit = new Date();
	System.out.println("  ");
	System.out.println("-----------------------------------------------------------");
	System.out.println(" Starting D44VarArkvWriter At " + ddNowInit.toString());
	System.out.println(" Argments : \n ACNETDevice = " + ACNETDevice);
	System.out.println(" Requested Frequency =" + frequency);
	System.out.println(" Logger Node = " + theLoggerNode);
	System.out.println(" Path for the top Level Directory " + filePathTop);
	if (recoverGap)
	    System.out.println(" Attempting to recover Gaps after failure ");

	D44DevClassification dCl = new D44DevClassification();
	dCl.createAllDirectories(path);
	String dType = dCl.assignClassification(ACNETDevice);
	File fTop = new File(path);
	filePathCurrentDir = path + File.separator + dType + File.separator + getSubDir(ACNETName);
	File fDevCurr = new File(filePathCurrentDir);
	if (!fDevCurr.exists()) {
	    if (!fDevCurr.mkdir()) {
		System.out.println("D44VarArkvWriter: Error, Can not create the directory " + filePathCurrentDir);
	    }
	}

	// One column pair per variable index in firstVarIndex..lastVarIndex, or a single series when
	// firstVarIndex is -1.
	int nV = 1;
	if (firstVarIndex != -1)
	    nV = lastVarIndex - firstVarIndex + 1;

	// Estimate: agingTime times frequency times variables times (14 + decimals) characters per
	// value, in KB; e.g. 2400 * 1 * 36 * 16 / 1000 = 1382.
	numKBytesPerCycle = (int) (agingTime * frequency * nV * (14 + maxNumDecimal) / 1000.);
	System.out.println(" Expected number of KBytes per Cycle " + numKBytesPerCycle);
	String[] listOfF = fDevCurr.list();
	endTime = 0;
	Date dNow = new Date();
	// Default start is 1.5 aging times before now; for 2400 s that is one hour back.
	startTime = dNow.getTime() - (long) (agingTime * 1000 * 1.5);
	// An empty or unreadable directory starts a fresh filling file with endTime left at 0.
	if (listOfF == null || listOfF.length == 0) {
	    if (!openNewFile())
		return;
	    System.out.println(" D44VarArkvWriter: Normal End of Instantation, First File in Directory");
	    System.out.println(" Current Start time = " + startTime + " = " + new Date(startTime).toString());
	    isReady = true;
	    return;
	} else {

	    // Counts every entry, including the repository listing, as a file already made.
	    numFilesSoFar = listOfF.length;

	    long lastTimeMax = 0;
	    int is = 0;
	    for (is = 0; is < listOfF.length; is++) {
		// The repository listing and temporary files are skipped; only a filling file or a
		// completed archive file is used.
		if (listOfF[is].startsWith("FileRep") || listOfF[is].endsWith("tmping")) {
		} else if (listOfF[is].endsWith("filling")) {
		    fNameCurr = listOfF[is];
		    lastTimeMaxLastFile = 0;
		    System.out.println(" Filling file detected .. " + fNameCurr);

		    filePathCurrent = filePathCurrentDir + File.separator + listOfF[is];
		    // The writer is marked ready first because writeD44Current does nothing while isReady
		    // is false.
		    if (recoverGap) {
			isReady = true;
			boolean secRetuFill = saveD44RecoverGaps();
			// A false result, which includes a filling file with no last recorded time, deletes
			// that file and starts a new one.
			if (!secRetuFill) {
			    File ffil = new File(filePathCurrent);
			    ffil.delete();
			    endTime = 0;
			    if (!openNewFile()) {
				System.out
					.println(" D44VarArkvWriter: Error at restart, after deleting empty or corrupted filling file");
				System.out.println(" Unable to create a new file.. ");
				isReady = false;
				return;
			    }
			    System.out
				    .println(" D44VarArkvWriter: O.K., after deleting empty or corrupted filling file");
			} else {
			    lastTimeMax = lastTimeMaxLastFile;
			    System.out.println(" D44VarArkvWriter: O.K., after filling Gaps successfully...");
			    // Rolls the recovered file if it is already large enough; a true result only means
			    // a roll happened.
			    if (closeFilling(false))
				System.out.println(" Unexpected closing of the filling file...  ");
			    if (endTime != 0)
				System.out.println(
					" Current End time ofter Gap Recovery = " + endTime + " = " + (new Date(endTime)).toString());
			    return;
			}
		    } else {
			System.out.println(
				" D44VarArkvWriter: Filling file closed with no addition, No recovery of time Gaps was done ");
			endTime = startTime - 5000;
		    }
		    // Restarts after the newest of the last archived end time and now minus 1.5 aging
		    // times, so a recent archive is not fetched again.
		    long tmpStartTime = dNow.getTime() - (long) (agingTime * 1000 * 1.5);
		    if (lastTimeMax > tmpStartTime)
			startTime = lastTimeMax;
		    else
			startTime = tmpStartTime;
		    System.out.println(" Current Start time = " + startTime + " = " + (new Date(startTime)).toString());
		    // Puts endTime one second after startTime, so the first saveD44DataOnce waits only
		    // until endTime plus one aging time has passed.
		    endTime = startTime + 1000;
		    if (endTime != 0)
			System.out.println(" Current End time = " + endTime + " = " + (new Date(endTime)).toString());
		    isReady = true;
		    return;
		} else {
		    // Completed names carry their end time; a name that does not follow the S_ or V_
		    // pattern makes parseLong throw.
		    long eeTime = getEndTimeFromFileName(listOfF[is]);
		    if (eeTime > lastTimeMax)
			lastTimeMax = eeTime;
		}
	    }
	    // ---------------- We searched all filles with no filling file
	    // found...
	    long tmpStartTime = dNow.getTime() - (long) (agingTime * 1000 * 1.5);
	    if (lastTimeMax > tmpStartTime)
		startTime = lastTimeMax;
	    else
		startTime = tmpStartTime;

	    endTime = startTime + 1000;

	    if (!openNewFile()) {
		System.out
			.println(" D44VarArkvWriter: Error start, after looping on all files and not finding filling file");
		System.out.println(" Unable to create a new file.. ");
		isReady = false;
		return;
	    }
	    System.out.println(" D44VarArkvWriter: Normal End of Instantation");
	    System.out.println(" Current Start time = " + startTime + " = " + (new Date(startTime)).toString());
	    if (endTime != 0)
		System.out.println(" Current End time = " + endTime + " = " + (new Date(endTime)).toString());
	    isReady = true;
	    return;
	}
    }

    /**
     * Keeps the text before the first blank, e.g. "AB CD" gives "AB"; with no blank or a leading
     * blank the whole name is returned.
     */
    private String getSubDir(String name) {
	int iblank = name.indexOf(" ");
	if (iblank < 1)
	    return name;
	return name.substring(0, iblank);
    }

    private void cleanupAfterIOGoof() {
	if (!isReady)
	    return;
	System.out.println(" Attempting to recover after IO problem. Do nothin for now");
    }

    private boolean zipIt() {

	if (System.getProperty("os.name").startsWith("Window")) {
	    System.out.println(" Zipping file ... Not Implemented here");
	    return true;
	}
	// Called while fNameCurr still holds the just-closed name, before openNewFile replaces it.
	return zipAFile(filePathCurrentDir + File.separator, fNameCurr + ".txt");
    }

    /**
     * Back-fills from the last time recorded in the filling file up to now, in whole aging-time
     * windows; it returns false only when no time was recorded or a write fails.
     */
    private boolean saveD44RecoverGaps() {
	System.out.println(" Attempting to recover Data since last time data was accumulated ");
	System.out.println(" ... from file  " + filePathCurrent);
	D44VarArkvReader dReader = new D44VarArkvReader(filePathTop);
	long lastTimeW = dReader.getLastRecordedTime(filePathCurrent);
	System.out.println(" Last Time recorded = " + (new Date(lastTimeW)).toString());
	if (lastTimeW == 0)
	    return false;
	long tNow = (new Date()).getTime();
	// Whole windows missed, e.g. a five-hour gap with aging 2400 s gives 18,000,000 / 2,400,000 =
	// 7 windows.
	int numSeq = (int) ((tNow - lastTimeW) / (1000 * agingTime));
	endTime = lastTimeW;
	startTime = lastTimeW + 1000;

	System.out.println(" Number of Sequence = " + numSeq);
	if (numSeq < 1)
	    return true;
	// At most 100 windows in the first phase; for 2400 s the printed span is 4000 minutes.
	if (numSeq > 100) {
	    // Limit the first phase to 100 sequences
	    lastTimeW = 100000 * agingTime - tNow;
	    numSeq = 100;
	    System.out
		    .println(" Unreasonable data recovery. Take on the last " + 100 * agingTime / 60 + " minutes");
	}
	// First phase: each window is written and then checked for rolling, so a long recovery can
	// span several files.
	for (int is = 0; is < numSeq; is++) {
	    endTime = startTime + agingTime * 1000;
	    if (!writeD44Current())
		return false;
	    closeFilling(false);
	    startTime = endTime + 1000;
	}

	// --------------------------------------------------------------------------
	// .... Second Phase
	tNow = (new Date()).getTime();
	// Second phase covers windows that came due while the first phase ran, without rolling the
	// file between them.
	numSeq = (int) ((tNow - startTime) / (1000 * agingTime));

	System.out.println(" Second Phase, Number of Sequence = " + numSeq);
	if (numSeq < 1)
	    return true;
	for (int is = 0; is < numSeq; is++) {
	    endTime = startTime + agingTime * 1000;
	    if (!writeD44Current())
		return false;
	    startTime = endTime + 1000;
	}
	return true;
    }

    /**
     * Returns true when the file was rolled (even if the repository listing failed) and false when
     * it is kept open or the listing write fails.
     */
    private boolean closeFilling(boolean forced) {
	File ff = new File(filePathCurrent);
	if (forced) {
	    D44VarArkvReader dReader = new D44VarArkvReader(filePathTop);
	    // A forced close takes its end time from the last time recorded in the file itself.
	    endTime = dReader.getLastRecordedTime(filePathCurrent);
	}
	// Rolls when size plus the next expected cycle passes the limit, e.g. 9000 + 1382 > 10000 KB.
	if (forced || ((ff.length() / 1000 + numKBytesPerCycle) > numKBytesMax)) {
	    int i1 = fNameCurr.indexOf("filling");
	    String fPref = fNameCurr.substring(0, i1);
	    // "S_1000_filling" becomes "S_1000_<endTime>", and the file on disk gets a .txt suffix.
	    fNameCurr = fPref + endTime;
	    lastTimeMaxLastFile = endTime;
	    String fn2 = filePathCurrentDir + File.separator + fNameCurr + ".txt";
	    filePathCurrent = fn2;
	    File fn2f = new File(fn2);
	    ff.renameTo(fn2f);

	    String fnRep = filePathCurrentDir + File.separator + "FileRepository.lis";
	    File fRep = new File(fnRep);
	    FileWriter fOutRep = null;
	    if (!fRep.exists()) {
		try {
		    fRep.createNewFile();
		} catch (Exception e1) {
		    System.out.println(
			    "D44VarArkvWriter: closeFilling, Can not create FileReposiroy listing path = " + fnRep);
		    cleanupAfterIOGoof();
		    return true;
		}
	    }

	    try {
		fOutRep = new FileWriter(fnRep, true);
	    } catch (Exception exc) {
		System.out.println("D44VarArkvWriter: closeFilling, Can not open FileReposiroy listing path = " + fnRep);
		cleanupAfterIOGoof();
		return true;
	    }
	    try {
		fOutRep.write(
			filePathCurrentDir + File.separator + fNameCurr + " -at- " + (new Date()).toString() + "\n");
	    } catch (IOException eOut) {
		System.out.println(" Problem while Writing FileRepository " + eOut.getMessage());
		cleanupAfterIOGoof();
		return false;
	    }
	    try {
		fOutRep.close();
	    } catch (IOException ieoc) {
	    }
	    zipIt();
	    // The new file is named from startTime, so the caller must have advanced startTime first.
	    openNewFile();
	    return true;
	}
	// File not full yet, keep filling it
	return false;
    }

    /**
     * Names are S_<startTime>_filling for a single series or V_<first>_<last>_<startTime>_filling
     * for an index range.
     */
    private boolean openNewFile() {
	if (firstVarIndex == -1)
	    fNameCurr = "S_";
	else
	    fNameCurr = "V_" + firstVarIndex + "_" + lastVarIndex + "_";
	fNameCurr = fNameCurr + startTime + "_" + "filling";
	File fTop = new File(filePathTop);
	filePathCurrent = filePathCurrentDir + File.separator + fNameCurr;
	File ff = new File(filePathCurrent);

	try {
	    ff.createNewFile();
	} catch (Exception e1) {
	    System.out.println("D44VarArkvWriter: Can not create new file, path = " + filePathCurrentDir
		    + File.separator + fNameCurr);
	    cleanupAfterIOGoof();
	    return false;
	}
	System.out.println("Opening New file " + filePathCurrentDir + File.separator + fNameCurr);
	System.out.println(" At " + (new Date()).toString());
	numFilesSoFar++;
	numKBytesSoFar = 0;
	System.out.println(" Current number of files " + numFilesSoFar);
	return true;
    }

    /**
     * Fetch failures return true after a long sleep so the loop keeps going; only not being ready
     * or a file error returns false.
     */
    private boolean writeD44Current() {

	if (!isReady) {
	    System.out.println(" D44VarArkvWriter: writeD44current : This archiver is not ready.. do nothing.. ");
	    return false;
	}

	Date start = new Date(startTime);
	Date stop = new Date(endTime);

	System.out.println(" Requesting " + D44VarName + " to D44 from " + start.toString() + " to " + stop.toString()
		+ "\n" + ".. From node ... " + theLoggerNode);
	System.out.println(" at .. " + (new Date()).toString());

	// Runs a collection before the fetch builds its result.
	Runtime.getRuntime().gc();

	D44Variable tmpVar = new D44Variable();

	try {
	    tmpVar.fetchOnLineData(start, stop, D44VarName, theLoggerNode);
	} catch (Exception eAll) {
	    System.out.println(" Hard Failure at getting data.. ");
	    System.out.println(" Exception is " + eAll.getMessage());
	    numD44Errors++;
	    // Once maxNumD44Errors failures have occurred the writer is disabled, and saveD44DataOnce
	    // then returns false.
	    if (numD44Errors >= maxNumD44Errors) {
		System.out.println(" Too many D44 Failure... Disable this writer here... ");
		isReady = false;
	    }
	    try {
		Thread.sleep(1000 * numSecWaitIfNoAction * 5);
	    } catch (InterruptedException eTh) {
	    }
	    return true;
	}
	if (tmpVar.hasError()) {
	    System.out.println(" Error is " + getError().getACNetError());
	    numD44Errors++;
	    // Shares its counter with hard failures; reaching the limit here ends the whole process
	    // with status 2.
	    if (numD44Errors >= maxNumD44Errors) {
		System.out.println(" Too many D44 Failure... HARD EXIT here... ");
		System.exit(2);
	    }
	    try {
		Thread.sleep(1000 * numSecWaitIfNoAction * 5);
	    } catch (InterruptedException eTh) {
	    }
	    return true;
	}
	if (tmpVar.isEmpty()) {
	    System.out.println(" No Data found for this time range.. ");
	    return true;
	}
	try {
	    fOut = new FileWriter(filePathCurrent, true);
	} catch (Exception exc) {
	    cleanupAfterIOGoof();
	    return false;
	}
	// --- Now Loop on the data; times are written relative to the file start time
	NumberFormat nf = NumberFormat.getNumberInstance();
	nf.setMaximumFractionDigits(maxNumDecimal);
	// Name times are in milliseconds while sample times are used in seconds, so each row stores
	// seconds since the file start.
	long startTimeFile = getStartTimeFromFileName(fNameCurr) / 1000;
	String text;
	int numWritten = 0;
	if (firstVarIndex == -1) {
	    for (int it = 0; it < tmpVar.getNumberOfValues(); it++) {
		int tw = (int) (tmpVar.getTime(it) - startTimeFile);
		text = " " + tw + ";" + nf.format(tmpVar.getOneValue(it)) + "\n";
		numWritten += text.length();
		if (!AddTextToFile(text))
		    return false;
		// endTime follows the last written sample, converted to milliseconds, so the next window
		// starts right after it.
		endTime = tmpVar.getTime(it) * 1000;

	    }
	} else {
	    // Rows run to the longest series; shorter series are padded with "0;0", e.g. "
	    // 5;1.2;5;3.4;0;0".
	    int nTMax = 0;
	    for (int ik = firstVarIndex; ik < lastVarIndex + 1; ik++) {
		if (tmpVar.getNumberOfValues(ik) > nTMax)
		    nTMax = tmpVar.getNumberOfValues(ik);
	    }
	    for (int it = 0; it < nTMax; it++) {
		text = " ";
		for (int ik = firstVarIndex; ik < lastVarIndex + 1; ik++) {
		    if (it < tmpVar.getNumberOfValues(ik)) {
			int tw = (int) (tmpVar.getTime(ik, it) - startTimeFile);
			text += tw + ";" + nf.format(tmpVar.getOneValue(ik, it));
			endTime = tmpVar.getTime(ik, it) * 1000;
		    } else
			text += "0;0";
		    if (ik != lastVarIndex)
			text += ";";
		    else
			text = text + "\n";
		}
		numWritten += text.length();
		if (!AddTextToFile(text))
		    return false;
	    }
	}
	tmpVar = null;
	try {
	    fOut.close();
	} catch (IOException ieoc) {
	}
	fOut = null;
	// The measured size of this write replaces the estimate that closeFilling uses to decide on
	// rolling.
	numKBytesPerCycle = numWritten / 1000;
	numKBytesSoFar += numWritten;
	System.out.println(" Saved " + numWritten + " bytes At " + (new Date()).toString());

	File fAtLast = new File(filePathCurrent);
	if (fAtLast.exists()) {
	    System.out.println(" Current File Size = " + fAtLast.length());
	    Runtime.getRuntime().gc();
	} else {
	    System.out.println(" We lost the file ! Help ! ");
	    return false;
	}
	return true;
    }

    /**
     * "S_1000_filling" gives 1000; for V names the text after the third underscore is read, e.g.
     * "V_1_36_1000_filling" gives 1000.
     */
    private long getStartTimeFromFileName(String fName) {
	String subTime;
	int i2;
	if (fName.startsWith("S")) {
	    int i1 = 2;
	    i2 = fName.indexOf('_', i1);
	    subTime = fName.substring(i1, i2);
	} else {
	    int i1 = 0;
	    for (int k = 0; k < 3; k++) {
		i2 = fName.indexOf("_", i1);
		i1 = i2 + 1;
	    }
	    i2 = fName.indexOf('_', i1);
	    subTime = fName.substring(i1, i2);
	}
	return Long.parseLong(subTime);
    }

    /**
     * Reads up to the dot, e.g. "S_1000_2000.txt" or "V_1_36_1000_2000.txt" gives 2000; filling
     * files count as 0.
     */
    private long getEndTimeFromFileName(String fName) {
	if (fName.endsWith("filling"))
	    return 0;
	String subTime;
	int i1, i2;
	if (fName.startsWith("S")) {
	    i1 = fName.indexOf("_", 3) + 1;
	    i2 = fName.indexOf('.', i1);
	    subTime = fName.substring(i1, i2);
	} else {
	    i1 = 0;
	    for (int k = 0; k < 4; k++) {
		i2 = fName.indexOf("_", i1);
		i1 = i2 + 1;
	    }
	    i2 = fName.indexOf('.', i1);
	    subTime = fName.substring(i1, i2);
	}
	return Long.parseLong(subTime);
    }

    /**
     * Needs fOut to have been opened by writeD44Current.
     */
    private boolean AddTextToFile(String text) {
	try {
	    fOut.write(text);
	} catch (IOException eOut) {
	    System.out.println(" Problem while Writing file " + eOut.getMessage());
	    cleanupAfterIOGoof();
	    return false;
	}
	return true;
    }

    /**
     * Runs one writer with recovery on and a 20000 KB limit, repeating until saveD44DataOnce
     * returns false.
     */
    public static void main(String args[]) {

	System.out.println("OS name here " + System.getProperty("os.name"));
	// CDF logger node
	D44VarArkvWriter d44V2 = new D44VarArkvWriter("C:FBIPNG[1:36]", 1, "CDF", "C:\\SDA\\D44Arkv1-t2", true);
	d44V2.setNumKBytesMaxPerFiles(20000);
	boolean forever = true;
	while (forever) {
	    if (!d44V2.saveD44DataOnce())
		break;
	}
	System.out.println(" End - End");
    }
}
