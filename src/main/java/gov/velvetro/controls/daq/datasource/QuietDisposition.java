/*
 * Receives data-acquisition callbacks (plot data, scalar and array readings, reports, events,
 * errors) and mostly writes short text to the PrintWriter outBug. outBug starts on System.out, and
 * when toFile is set, schedulerBegin swaps it for a file that schedulerEnd closes again. plotData
 * can also write each point to a separate per-request file held in pw, and closes that file after
 * a line or call limit. reading and readings sort delivery delay into static buckets that every
 * instance shares. reportStatistics formats those buckets as text and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;

public class QuietDisposition extends MonitorChangeDisposition
    implements Serializable, 
               PlotCallback,
               GenericCallback,
               DataEventObserver,
               AcnetErrorCallback,
               SchedulerState,
               ReportCallback, 
               OutputDispositionInterface, 
               ObjectCallbackInterface,
               ReadingArrayCallback,
               SettingArrayCallback

{
  private static final long serialVersionUID = 1L;
  /**
   * Class-wide verbose switch; plotData takes the detailed output path when either this or the
   * per-instance bugs flag is true.
   */
  static private transient boolean classBugs = false;
  /**
   * Stays null until clearStatistics first runs; reportStatistics prints it only when it is
   * non-null.
   */
  static private Date lastClearedStatistics = null;
  static private transient int numPlotData = 0;
  static private transient int numPlotDataPoints = 0;
  static private transient int numReportStatistics = 0;
  /**
   * Delay histogram in milliseconds. reading fills all ten buckets, while readings fills only
   * seven of them, so counts from both callbacks land in the same shared buckets.
   */
  static private transient int numLess25Tardy = 0;
  static private transient int numLess50Tardy = 0;
  static private transient int numLess100Tardy = 0;
  static private transient int numLess150Tardy = 0;
  static private transient int numLess200Tardy = 0;
  static private transient int numLess250Tardy = 0;
  static private transient int numLess500Tardy = 0;
  static private transient int numLess1000Tardy = 0;
  static private transient int numLess2000Tardy = 0;
  static private transient int numMore2000Tardy = 0;
  /**
   * Sum of all delays and number of samples; reportStatistics divides them with integer division
   * to get the average.
   */
  static private transient long totalTardy = 0;
  static private transient long totalCount = 0;
  private static transient String emptyUnits = "....";

  private boolean bugs = false;
  private String testDescription = null;
  private boolean toFile = false;
  private boolean mailMonitorChange = false;
  /**
   * Per-request plot output file. It is opened on the first successful plotData while toFile is
   * true, and null means no file is open.
   */
  private transient PrintWriter pw = null;
  /**
   * Destination for every diagnostic line. schedulerBegin may replace it with a file and
   * schedulerEnd restores System.out.
   */
  private transient PrintWriter outBug =  new PrintWriter(System.out);
  /**
   * When true, each callback flushes outBug immediately. It is false while outBug writes to a
   * file, which is then flushed in schedulerEnd.
   */
  private transient boolean outFlush = true;
  private transient int ftpFlushCounter = 0;
  /**
   * Timestamp of the previous point written by the non-snap file branch, used for the printed
   * delta and for the repeated or backward flags. It only advances inside that branch.
   */
  private transient long lastFTPMicro = 0;
  private transient int ftpPrintCounter = 0;
  /**
   * After this many non-snap point lines across calls, pw is closed and toFile cleared, so no new
   * file is opened.
   */
  final static int FTP_PRINT_LIMIT = 1000;
  private transient int snapPrintCounter = 0;
  /**
   * Snap and data-logger files are closed on each failed or empty call; after ten such closes
   * toFile is cleared.
   */
  final static int SNAP_PRINT_LIMIT = 10;
  private boolean onlyErrors = false;
  private boolean labelReports = false;
  /**
   * Running totals kept across all instances; clearStatistics does not reset them.
   */
  static int totalPoints = 0;
  static int totalRMI = 0;
  /**
   * Time of the last verbose summary, used to allow one summary per 5000 ms for each instance.
   */
  private transient long lastSpeakMillis = 0;

/**
* Set up for test with specified description. The rmiEnabled flag enables RMI callbacks.
*
* @param testDescription test description string.
* @param rmiEnabled false disables RMI callbacks.
* @param toFile true to leave RMI callback output be sent to a file. false directs output to System.out.
* @param onlyErrors true allows only RMI messages with error status. Otherwise all RMI calls are displayed.
* @param monitorChange true enables monitor change handling.
* @param labelReports true - label each print with description for clarity.
*
*/
public QuietDisposition(String testDescription,
                        boolean rmiEnabled,
                        boolean toFile,
                        boolean onlyErrors,
                        boolean monitorChange,
                        boolean labelReports)
{
  // suppressRMI and monitorChange are inherited state; RMI suppression is the inverse of the
  // rmiEnabled argument.
  suppressRMI = !rmiEnabled;
  this.testDescription = testDescription;
  this.toFile = toFile;
  this.onlyErrors = onlyErrors;
  this.monitorChange = monitorChange;
  this.labelReports = labelReports;
  if(this.monitorChange) setMonitorChange(true);
}

/**
 * Leaves toFile, onlyErrors, monitorChange and labelReports at false, so output goes to System.out
 * and every call is shown.
 */
public QuietDisposition(String testDescription,
                        boolean rmiEnabled)
{
  suppressRMI = !rmiEnabled;
  this.testDescription = testDescription;
}

public DaqJobControl defaultJobControl()
{
  return new DaqJobControl(null, null, null, true);
}


/**
* Procedure called with a completed plotData request. The "tag" indicates the
* request and "when" indicates the date when the plot data was acquired.
* Status indicates (at least) the ACNET status of the request.
* @param request Object tag that uniquely identifies the request.
* @param when The date when the acquisition job took place (i.e. the request time).
* @param context This CollectionContext used in the request.
* @param status ACNET status.
* @param numPoints The number of valid data points.
* @param microTimes The acquisition time for each data point (microseconds since January 1, 1970)
* @param shortValues The status value for each point.
* @param values The acquired data point values.
*/
public void plotData(Object request,
                     Date when,
                     CollectionContext context,
                     int status,
                     int numPoints,
                     long[] microTimes,
                     short[] shortValues,
                     double[] values )
{
  boolean isSnap = false;
  boolean isDataLogger = false;
  boolean speak = false;
  boolean identicalMicros = false;
  boolean negativeMicros = false;
  Date now = new Date();

  // Counting happens before the onlyErrors filter, so successful calls that are later skipped
  // still appear in the statistics.
  numPlotData++;
  numPlotDataPoints += numPoints;

  if( onlyErrors && (status == 0) ) return;

  // Example: with lastSpeakMillis at 0, a call at t=6000 ms sets speak, a call at t=9000 does not,
  // and one at t=11500 does.
  if(now.getTime() - lastSpeakMillis > 5000)
    {
      lastSpeakMillis = now.getTime();
      speak = true;
    }

  if(request instanceof SnapRequest)isSnap = true;
  if(request instanceof DataLoggerPlotRequest)isDataLogger = true;

  totalRMI++;

  // The success path requires status 0 and at least one point, and it reads element 0 of each
  // array, so values and microTimes must hold numPoints entries.
  if( status == 0 && numPoints > 0)
    {
      totalPoints += numPoints;

      double minValue = values[0];
      double maxValue = values[0];
      long minTime = microTimes[0];
      long maxTime = microTimes[0];
      int minIndex = 0;
      int maxIndex = 0;

      // The file name is built from request.toString(); the numbers 25 and 30 are passed through
      // to Monitor.daePrintWriter unchanged.
      if(toFile && pw == null) //open pw
        {
          outBug.println("writing plot data to folder plots: " + request.toString());
          outBug.flush();
          pw = Monitor.daePrintWriter("plots", "PlotData_", request.toString(), 25, 30);
          pw.println("Opened file at: " + new Date());
          pw.flush();
        }

      for(int i = 0; i < numPoints; i++)
        {
          // Both flags compare against lastFTPMicro, which carries over from earlier calls on this
          // instance.
          if(microTimes[i] == lastFTPMicro)identicalMicros = true;
          if(microTimes[i] < lastFTPMicro)negativeMicros = true;

          if(pw != null)
            {
              if( isSnap || isDataLogger )
                {
                  // Snap and data-logger lines are CSV-like: quoted value, quoted microseconds,
                  // and the date from micros/1000 as milliseconds. Each line is flushed.
                  pw.println("\"" + values[i] + "\", \"" + microTimes[i] + "\", " + new Date(microTimes[i] / 1000));
                  pw.flush();
                }
              else
                {
                  Date pointDate = new Date(microTimes[i] / 1000);

                  // Other lines hold index, delta from the previous written point, date, micros,
                  // status and value. Example: previous 1000000 and current 1015000 give a delta
                  // of 15000.
                  pw.println(i + " " + (microTimes[i] - lastFTPMicro) +
                             " " + pointDate +
                             " " + microTimes[i] +
                             " " + shortValues[i] +
                             " " + values[i]);

                  lastFTPMicro = microTimes[i];

                  if(++ftpPrintCounter >= FTP_PRINT_LIMIT) //close file
                    {
                      pw.flush();
                      pw.close();
                      pw = null;
                      toFile = false;
                    }
                }
            }

          // Strict comparisons keep the earliest index when values tie; minIndex and maxIndex are
          // printed only in the verbose summary.
          if(values[i] < minValue)
            {
              minValue = values[i];
              minIndex = i;
            }

          if(values[i] > maxValue)
            {
              maxValue = values[i];
              maxIndex = i;
            }

          if(microTimes[i] < minTime)minTime = microTimes[i];
          if(microTimes[i] > maxTime)maxTime = microTimes[i];
        }

      // The detailed summary needs bugs enabled plus either a snap or data-logger request, or an
      // elapsed 5-second speak interval; otherwise nothing extra is printed when bugs is on.
      if((isDataLogger || isSnap || speak) && (classBugs || bugs))
        {
          outBug.println("\r\nplotData, error: " + Integer.toHexString(status) + ", points = " + numPoints +
                         ", 1stTS: " + microTimes[0] +
                         ", lstTs: " + microTimes[numPoints -1] +
                         " min/max TS = " + (new Date(minTime / 1000)) + "/" + (new Date(maxTime / 1000)) +
                         ", min/max values = " + minValue + "/" + maxValue +
                         " at [" + minIndex + "][" + maxIndex + "]" +
                         ", totalPoints = " + totalPoints + 
                         ", RMIcalls = " + totalRMI + 
                         ", request: " + request +
                         ", negativeMicros: " + negativeMicros +
                         ", identicalMicros: " + identicalMicros);
        }
      else
        {
          // In quiet mode each successful call prints only the request followed by a comma, with
          // no newline, whether or not it is a snap.
          if(!classBugs && !bugs)
            {
              if(isSnap)outBug.print(request + ", ");
              else      outBug.print(request + ", ");
            }
        }

      if(outFlush)outBug.flush();
    }
  else
    {
      // This branch is reached on a nonzero status or on zero points with status 0. Snap and
      // data-logger files are closed here, while other files are only flushed on every tenth such
      // call.
      if(pw != null)
        {
          if( isSnap || isDataLogger )
            {
              pw.flush();
              pw.close();
              pw = null;
              if(++snapPrintCounter >= SNAP_PRINT_LIMIT)toFile = false;
            }
          else
            {
              if(++ftpFlushCounter >= 10)
                {
                  pw.flush();
                  ftpFlushCounter = 0;
                }
            }
        }

      if(classBugs || bugs)
        {
          // The status is masked to its low 16 bits before hex formatting, so for example
          // 0xFFFF0012 prints as 12.
          outBug.println(this.toString() + " snap is " + isSnap + ", plotData, error: " + Integer.toHexString(status & 0xFFFF) + ", points = " + numPoints + ", RMIcalls = " + totalRMI + ", request " + request);
          outBug.println();
        }
      else
        {
          outBug.println("\r\nerr: " + Integer.toHexString(status & 0xFFFF) + " for " + request);
        }

      if(outFlush)outBug.flush();
    }
}

static public void setClassBugs(boolean classBugs) { QuietDisposition.classBugs = classBugs; }
static public boolean isClassBugs() { return classBugs; }

public void setBugs(boolean bugs) { this.bugs = bugs; }
public boolean isBugs() { return bugs; }

public String toString()
{
  return "QuietDisposition ";
}

public void setToFile() {toFile = true;}

public void ping()
{
}

public void reading(WhatDaq devList,
                    int status,
                    int timeStamp,
                    Date when,
                    CollectionContext context,
                    double reading)
{
  // delay is wall-clock time now minus the data's date. A future date gives a negative delay,
  // which falls into the lowest bucket.
  long delay = System.currentTimeMillis() - when.getTime();
  totalCount++;

  // First matching upper bound wins: a delay of 120 ms increments numLess150Tardy, and 2000 ms or
  // more goes to numMore2000Tardy.
  if(delay < 25)numLess25Tardy++;
  else{if(delay < 50)numLess50Tardy++;
  else{if(delay < 100)numLess100Tardy++;
  else{if(delay < 150)numLess150Tardy++;
  else{if(delay < 200)numLess200Tardy++;
  else{if(delay < 250)numLess250Tardy++;
  else{if(delay < 500)numLess500Tardy++;
  else{if(delay < 1000)numLess1000Tardy++;
  else{if(delay < 2000)numLess2000Tardy++;
  else numMore2000Tardy++;}}}}}}}}

  totalTardy += delay;
}

public void setting(WhatDaq devList,
                    int status,
                    int timeStamp,
                    Date when,
                    CollectionContext context,
                    double setting)
{
}

public void analogAlarm(WhatDaq devList,
                        int status,
                        int timeStamp,
                        Date when,
                        CollectionContext context,
                        Object alarm)
{
}

public void digitalAlarm(WhatDaq devList,
                         int status,
                         int timeStamp,
                         Date when,
                         CollectionContext context,
                         Object alarm)
{
}

public void digitalStatus(WhatDaq devList,
                          int status,
                          int timeStamp,
                          Date when,
                          CollectionContext context,
                          Object digitalStatusData)
{
}

public void settingComplete(WhatDaq devList,
                            int status,
                            int timeStamp,
                            Date when,
                            CollectionContext context)
{
}

public void readings(WhatDaq devList,
                     int status,
                     int timeStamp,
                     Date when,
                     CollectionContext context,
                     double rdgBuffer[])
{
  long delay = System.currentTimeMillis() - when.getTime();
  totalCount++;

  // Buckets here are coarser than in reading: a 30 ms delay counts in numLess50Tardy, and 120 ms
  // counts in numLess150Tardy.
  if(delay < 50)numLess50Tardy++;
  else{if(delay < 150)numLess150Tardy++;
  else{if(delay < 250)numLess250Tardy++;
  else{if(delay < 500)numLess500Tardy++;
  else{if(delay < 1000)numLess1000Tardy++;
  else{if(delay < 2000)numLess2000Tardy++;
  else numMore2000Tardy++;}}}}}

  totalTardy += delay;
}

public void settings(WhatDaq devList,
                     int status,
                     int timeStamp,
                     Date when,
                     CollectionContext context,
                     double setBuffer[])
{
}

public void update(DataEvent request, DataEvent update)
{
  Date time = update.getDate();
  // The delivery figure printed below is the current time minus this date in milliseconds.
  Date dateDelay = update.getDateDelay(request);

  outBug.println(testDescription + ", DataEventObserver, update "+ update + ", from request " + request + " at " + dateDelay +
                         ", , eventTime: " + time + ", " + dateDelay.getTime() + ", delivery: " + (System.currentTimeMillis() - dateDelay.getTime()));

  if(update instanceof StateEvent)
    {
      StateEvent stateEvent = (StateEvent)update;
      // Because of the earlier println, this text starts on its own line with a leading comma.
      outBug.println(", initialReading is " + stateEvent.initialReading());
    }

  if(outFlush)outBug.flush();
}

public void acnetError(Object initiaObject, int initialError)
{
  outBug.println(testDescription + ", DataEventObserver, initialError "+ initiaObject + ", error " + Integer.toHexString(initialError));
  if(outFlush)outBug.flush();
}

public void justErrors(boolean onlyErrors)
{
  this.onlyErrors = onlyErrors;
}

public void labelReports(boolean labelReports)
{
  this.labelReports = labelReports;
}

//
// implement SchedulerState
//
public void schedulerBegin(DataScheduler scheduler)
{
  // With toFile set, output is redirected to a file in the "bugs" folder named DAETOD_, the user
  // name and the description. outFlush is cleared even if creating the file throws and outBug
  // keeps its previous writer.
  if(toFile)
    {
      String prefix = "DAETOD_";
      String name = DataAcquisitionSupport.whoIs(scheduler.getUser()) + "_" +  testDescription;

      System.out.println(testDescription + " creating output file: " + prefix + name);

      try
        {
          outBug = Monitor.daePrintWriter("bugs", prefix, name, 5, 10);
        }
      catch(Exception exc)
        {
          System.out.println(testDescription + " file create " + exc);
        }

        outFlush = false;
    }
  else
    {
      // Without a file, outBug is recreated only if it is null, and per-call flushing is turned
      // back on.
      if(outBug == null) outBug = new PrintWriter(System.out);
      outFlush = true;
    }

  // flag monitor-change mailing on the VENUS and SATURN nodes
  if(isMonitorChange() && 
     ((DAEStatus.getLocalEngineNodeInfo().toString().trim().equals("VENUS")) ||
      (DAEStatus.getLocalEngineNodeInfo().toString().trim().equals("SATURN"))))
      {
        mailMonitorChange = true;
      }
}

public void schedulerCanceling(boolean forceError, int status )
{
  outBug.println(testDescription + ": Scheduler has canceled job, forceError is " + forceError + ", status is " + Integer.toHexString(status));
}

public void schedulerEnd(int status)
{
  // The parent handles the end first; then buffered output is flushed before a file writer may be
  // closed.
  super.schedulerEnd(status);

  outBug.flush();

  // Closes the file writer that schedulerBegin opened and goes back to System.out with per-call
  // flushing.
  if(toFile)
    {
      System.out.println(testDescription + " closed file, back to System.out");
      outBug.flush();
      outBug.close();
      outBug = new PrintWriter(System.out);
      outFlush = true;
    }
}

public void initialReport(String report, Date date)
{
  // The initial report header repeats the description eight times, while the other report kinds
  // print it once.
  if(labelReports) outBug.println(testDescription + testDescription + testDescription + testDescription + testDescription + testDescription + testDescription + testDescription + " initialReport, " + date);
  outBug.print(report);
  if(outFlush)outBug.flush();
}

public void updateReport(String report, Date date)
{
  if(labelReports) outBug.println(testDescription + " updateReport, " + date);
  outBug.print(report);
  if(outFlush)outBug.flush();
}

public void troubleReport(String trouble, Date date)
{
  if(labelReports) outBug.println(testDescription + " troubleReport, " + date);
  outBug.print(trouble);
  if(outFlush)outBug.flush();
}

public void finalReport(String report, Date date)
{
  if(labelReports) outBug.println(testDescription + " finalReport, " + date);
  outBug.print(report);
  if(outFlush)outBug.flush();
}

public void OutputTriggerResult(String origin, Object what, Date stamp)
{
  outBug.println(testDescription + "_OutputTriggerResult: String = '" + origin + "' : Object = '" + what + "' : Date = '" + stamp + "'");
  if(outFlush)outBug.flush();
}

public void objectCallback(Object result)
{
  outBug.println(testDescription + "_objectCallback: Object = '" + result + "'");
  if(outFlush)outBug.flush();
}

public static String reportStatistics()
{
  // The call count rises before formatting, so numReportStatistics is at least 1 and always
  // appears in the text.
  numReportStatistics++;

  StringBuffer buffer = new StringBuffer();

  buffer.append("\r\nQuietDisposition statistics:");
  // Zero-valued counters are left out of the text entirely.
  if(numPlotData != 0)buffer.append("\r\n\tnumPlotData: " + numPlotData);
  if(numPlotDataPoints != 0)buffer.append("\r\n\tnumPlotDataPoints: " + numPlotDataPoints);

  if(numLess25Tardy != 0)buffer.append("\r\n\tnumLess25Tardy: " + numLess25Tardy);
  if(numLess50Tardy != 0)buffer.append("\r\n\tnumLess50Tardy: " + numLess50Tardy);
  if(numLess100Tardy != 0)buffer.append("\r\n\tnumLess100Tardy: " + numLess100Tardy);
  if(numLess150Tardy != 0)buffer.append("\r\n\tnumLess150Tardy: " + numLess150Tardy);
  if(numLess200Tardy != 0)buffer.append("\r\n\tnumLess200Tardy: " + numLess200Tardy);
  if(numLess250Tardy != 0)buffer.append("\r\n\tnumLess250Tardy: " + numLess250Tardy);
  if(numLess500Tardy != 0)buffer.append("\r\n\tnumLess500Tardy: " + numLess500Tardy);
  if(numLess1000Tardy != 0)buffer.append("\r\n\tnumLess1000Tardy: " + numLess1000Tardy);
  if(numLess2000Tardy != 0)buffer.append("\r\n\tnumLess2000Tardy: " + numLess2000Tardy);
  if(numMore2000Tardy != 0)buffer.append("\r\n\tnumMore2000Tardy: " + numMore2000Tardy);

  // Integer average: a totalTardy of 1050 over a totalCount of 4 prints 262.
  if(totalCount != 0)buffer.append("\r\n\tavgTardy: " + totalTardy / totalCount);

  if(lastClearedStatistics != null)buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

  if(numReportStatistics != 0)buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

  buffer.append("\r\n");

  return buffer.toString();
}

public static void clearStatistics()
{
  // Resets the plot counters, the delay histogram and the average inputs, and records when this
  // happened; totalPoints, totalRMI and numReportStatistics keep their values.
  lastClearedStatistics = new Date();
  numPlotData = 0;
  numPlotDataPoints = 0;

  numLess25Tardy = 0;
  numLess50Tardy = 0;
  numLess100Tardy = 0;
  numLess150Tardy = 0;
  numLess200Tardy = 0;
  numLess250Tardy = 0;
  numLess500Tardy = 0;
  numLess1000Tardy = 0;
  numLess2000Tardy = 0;
  numMore2000Tardy = 0;

  totalTardy = 0;
  totalCount = 0;
}

}
