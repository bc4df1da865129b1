/*
 * Abstract base for report items that holds descriptive report flags, a monitor-change flag and a
 * delivery target. When suppressRMI is set, reports go to the local reportCallback; otherwise they
 * go to the reportRMI stub. The four report methods share one pattern. A null name is replaced by
 * a default before delivery. A connection exception counts the loss, tells the active scheduler
 * that reporting is complete and returns true. Any other exception is counted and logged, and the
 * method returns false. Subclasses supply reportBegin and observer handling.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.callback.ReportRMI;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.ReportScheduler;

import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.util.Date;

/**
 * A ReportItem is a special DataItem set up for reports. 
 */
public abstract class ReportItem extends DataItem implements Serializable {
  private static final long serialVersionUID = 1L;

	/**
	 * Static counters shared by all report items, incremented on each failed delivery; this class
	 * never reads them.
	 */
	private static int numRMIConnectionLost = 0;
	private static int numRMIOtherException = 0;

/**
 * When false, the item stays non-scheduled, which is the default.
 */
protected boolean doMonitorChange = false;
private boolean andVerbose = false;
private boolean andEntries = false;
private boolean andErrors = false;
private boolean andStats = false;
private boolean andEmpty = false;
private boolean andInitial = false;
private boolean andFinal = false;
private boolean andChange = false;
private boolean andAdditions = false;
private boolean andDeletes = false;
private boolean andTrouble = false;
private boolean andPeriodic = false;
/**
 * Used only while suppressRMI is false; if it is null, the resulting exception falls into the
 * generic catch and is counted as another exception.
 */
protected ReportRMI reportRMI = null;
/**
 * Used only while suppressRMI is true.
 */
protected ReportCallback reportCallback = null;
/**
 * Nothing here sets this back to false, so once delivery switches to the local callback it stays
 * there.
 */
private boolean suppressRMI = false;
/**
 * When null, a lost connection is still counted and returned, but no scheduler is told that
 * reporting is complete.
 */
protected transient ReportScheduler scheduler = null;	// Reference to active scheduler
protected transient boolean firstReport = true;

  /**
   * Fundamental constructor, used by subclasses.
   */
  public ReportItem(int id) {
    super(id);
  }
  
  /**
   * Set true to schedule as a MonitorChange, false leaves item non-scheduled, usual case.
   */
  public void setMonitorChange(boolean doMonitorChange) {
    this.doMonitorChange = doMonitorChange;
  }

  /**
   * Return true if scheduled as a MonitorChange, false indicates item is non-scheduled, usual case.
   */
  public boolean isMonitorChange() {
    return doMonitorChange;
  }

  /**
   * Set flags that may be used to further describe the report.
   */
public void setReportCharacteristics(
		boolean andVerbose,
		boolean andEntries,
		boolean andErrors,
		boolean andStats,
		boolean andEmpty,
		boolean andInitial,
		boolean andFinal,
		boolean andChange,
		boolean andAdditions,
		boolean andDeletes,
		boolean andTrouble,
		boolean andPeriodic) {

	// All twelve flags are replaced together; use the single setters below to change one.
	this.andVerbose = andVerbose;
	this.andEntries = andEntries;
	this.andErrors = andErrors;
	this.andStats = andStats;
	this.andEmpty = andEmpty;
	this.andInitial = andInitial;
	this.andFinal = andFinal;
	this.andChange = andChange;
	this.andAdditions = andAdditions;
	this.andDeletes = andDeletes;
	this.andTrouble = andTrouble;
	this.andPeriodic = andPeriodic;
}

  public boolean isVerbose() { return andVerbose; }
  public boolean isAndEntries() { return andEntries; }
  public boolean isAndErrors() { return andErrors; }
  public boolean isAndStats() { return andStats; }
  public boolean isAndEmpty() { return andEmpty; }
  public boolean isAndInitial() { return andInitial; }
  public boolean isAndFinal() { return andFinal; }
  public boolean isAndChange() { return andChange; }
  public boolean isAndAdditions() { return andAdditions; }
  public boolean isAndDeletes() { return andDeletes; }
  public boolean isAndTrouble() { return andTrouble; }
  public boolean isAndPeriodic() { return andPeriodic; }
  
  public void setVerbose(boolean b) { andVerbose = b; }
  public void setAndEntries(boolean b) { andEntries = b; }
  public void setAndErrors(boolean b) { andErrors = b; }
  public void setAndStats(boolean b) { andStats = b; }
  public void setAndEmpty(boolean b) { andEmpty = b; }
  public void setAndInitial(boolean b) { andInitial = b; }
  public void setAndFinal(boolean b) { andFinal = b; }
  public void setAndChange(boolean b) { andChange = b; }
  public void setAndAdditions(boolean b) { andAdditions = b; }
  public void setAndDeletes(boolean b) { andDeletes = b; }
  public void setAndTrouble(boolean b) { andTrouble = b; }
  public void setAndPeriodic(boolean b) { andPeriodic = b; }
  
public abstract void reportBegin(ReportScheduler reportScheduler);

public abstract boolean anyObservers();
public abstract void invalidObserver(String token);

public String toString()
{
	return "ReportItem, monitorChange is " + doMonitorChange;
}

public void setRMICallback(ReportRMI reportRMI)
{
	this.reportRMI = reportRMI;
}
public void suppressRMI(ReportCallback reportCallback)
{
	// Switches delivery from RMI to the given local callback for every later report.
	suppressRMI = true;
	this.reportCallback = reportCallback;
}
public void setSuppressRMICallback() {
	// Switches delivery to the local callback without replacing it, so reportCallback must already
	// be set.
	suppressRMI = true;
}
public boolean getSuppressRMICallback() {
	return suppressRMI;
}

/**
 * Return true when the connection to the report callback was lost.
 */
public boolean initialReport(String reportName, Date startDate)
{
	// A null name becomes "EmptyInitialReport" so the receiver never gets null.
	if (reportName == null)
		reportName = "EmptyInitialReport";
	
	boolean connectionLost = false;
	try {
		if (suppressRMI)
			reportCallback.initialReport(reportName, startDate);
		else
			reportRMI.initialReport(reportName, startDate);
	}
	catch (ConnectException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (ConnectIOException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (Exception e) {
		numRMIOtherException++;
		System.out.println("initial report callback failed " + e);
	}
	
	return connectionLost;
}
/**
 * Return true when the connection to the report callback was lost.
 */
public boolean updateReport(String reportName, Date reportDate)
{
	// Same delivery and failure handling as initialReport, with its own default name.
	if (reportName == null)
		reportName = "EmptyUpdateReport";
	
	boolean connectionLost = false;
	try {
		if (suppressRMI)
			reportCallback.updateReport(reportName, reportDate);
		else
			reportRMI.updateReport(reportName, reportDate);
	}
	catch (ConnectException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (ConnectIOException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (Exception e)
	{
		numRMIOtherException++;
		System.out.println("update report callback failed " + e);
	}
	
	return connectionLost;
}
/**
 * Return true when the connection to the report callback was lost.
 */
public boolean troubleReport(String reportName, Date reportDate)
{
	// Same delivery and failure handling as initialReport, with its own default name.
	if (reportName == null)
		reportName = "EmptyTroubleReport";
	
	boolean connectionLost = false;
	try {
		if (suppressRMI)
			reportCallback.troubleReport(reportName, reportDate);
		else
			reportRMI.troubleReport(reportName, reportDate);
	}
	catch (ConnectException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (ConnectIOException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (Exception e) {
		numRMIOtherException++;
		System.out.println("trouble report callback failed " + e);
	}
	
	return connectionLost;
}
/**
 * Return true when the connection to the report callback was lost.
 */
public boolean finalReport(String reportName, Date endDate)
{
	// Same delivery and failure handling as initialReport, with its own default name.
	if (reportName == null)
		reportName = "EmptyFinalReport";
	
	boolean connectionLost = false;
	try {
		if (suppressRMI)
			reportCallback.finalReport(reportName, endDate);
		else
			reportRMI.finalReport(reportName, endDate);
	}
	catch (ConnectException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (ConnectIOException ce) {
		numRMIConnectionLost++;
		System.out.println("ReportRMI connection lost");
		if (scheduler != null)
			scheduler.reportingComplete();
		connectionLost = true;
	}
	catch (Exception e) {
		numRMIOtherException++;
		System.out.println("final report callback failed " + e);
	}
	
	return connectionLost;
}

	/**
	 * These job hooks only delegate to DataItem.
	 */
	public void jobBegin(DaqJob daqJob) {
		super.jobBegin(daqJob);
	}
	
	public void jobEnd() {
		super.jobEnd();
	}
	
	/**
	 * Return true if a DaqJob is attached.
	 */
	public boolean isJobAttached() {
		return super.isJobAttached();
	}

	/**
	 * The scheduler hooks do nothing for reports.
	 */
	public void schedulerCanceling(boolean cancelling, int reason) {}
	public void schedulerBegin(DataScheduler dataScheduler) {}
	public void schedulerEnd(int completionCode) {}
}
