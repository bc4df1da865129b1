/*
 * Logs reports: each report is written to a log file, with a line naming its kind and timestamp,
 * then passed to an optional second ReportCallback and, when echo is on, printed to standard
 * output. The constructor opens the writer through Monitor.daePrintWriter with a date suffix, and
 * reOpen swaps in a new one. Each one-argument overload stamps the report with the current time.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.PrintWriter;
import java.util.Date;

/** 
 * This is an implementing class for ReportCalback that formats all incoming
 * messages to a log file.  Optionally these messages can be echoed to the
 * terminal.  Optionally within the same process, these ReportCallback
 * methods can be directed to a different ReportCallback class for processing.
 *
 */
public class OpenAccessClientLog implements ReportCallback {

    /**
     * A null path falls back to "oac" and a null name to the client's service name; if the file
     * cannot be opened, rpt stays null and reports skip the file but are still forwarded and
     * echoed.
     */
    public OpenAccessClientLog(
            OpenAccessClient client,
            String logPath,
            String optionalName,
            ReportCallback reportTo,
            boolean echo) { // Constructor
        super();
        this.client = client;
        logLocation = logPath;
        if (logPath == null)
            logLocation = "oac";
        if (optionalName == null)
            optionalName = client.getServiceClientName();
        logName = optionalName;
        reportAfterLogging = reportTo;
        terminalEcho = echo;
        rpt = Monitor.daePrintWriter(logLocation, logName,
                "_" + new Date().toString(), 5, 60);
        // The open failure is passed to reportTo as a trouble report, since this log has no file
        // to write it to.
        if (rpt == null) {
            String msg = "OpenAccessClientLog, cannot open " + logName
                + " in directory " + logPath;
            System.out.println(msg);
            if (reportTo != null)
                reportTo.troubleReport(msg, new Date());
        } else {
            rpt.println("Log file opened: " + new Date());
            rpt.flush();
        }
    }

    public void initialReport(String str) {
        initialReport(str, new Date());
    }

    @Override
    public void initialReport(String str, Date ts) { // From ReportCallback
        // Flushing after each report keeps the file current with no close call; the forward
        // happens after the file write and before the echo.
        if (rpt != null) {
            rpt.println("InitialReport at " + ts);
            rpt.println(str);
            rpt.flush();
        }
        if (reportAfterLogging != null)
            reportAfterLogging.initialReport(str, ts);
        if (terminalEcho) {
            System.out.println("InitialReport at " + ts);
            System.out.println(str);
        }
    }

    public void updateReport(String str) {
        updateReport(str, new Date());
    }

    @Override
    public void updateReport(String str, Date ts) { // From ReportCallback
        if (rpt != null) {
            rpt.println("UpdateReport at " + ts);
            rpt.println(str);
            rpt.flush();
        }
        if (reportAfterLogging != null)
            reportAfterLogging.updateReport(str, ts);
        if (terminalEcho) {
            System.out.println("UpdateReport at " + ts);
            System.out.println(str);
        }
    }

    public void troubleReport(String str) {
        troubleReport(str, new Date());
    }

    @Override
    public void troubleReport(String str, Date ts) { // From ReportCallback
        if (rpt != null) {
            rpt.println("TroubleReport at " + ts);
            rpt.println(str);
            rpt.flush();
        }
        if (reportAfterLogging != null)
            reportAfterLogging.troubleReport(str, ts);
        if (terminalEcho) {
            System.out.println("TroubleReport at " + ts);
            System.out.println(str);
        }
    }

    public void finalReport(String str) {
        finalReport(str, new Date());
    }

    @Override
    public void finalReport(String str, Date ts) { // From ReportCallback
        if (rpt != null) {
            rpt.println("FinalReport at " + ts);
            rpt.println(str);
            rpt.flush();
        }
        if (reportAfterLogging != null)
            reportAfterLogging.finalReport(str, ts);
        if (terminalEcho) {
            System.out.println("FinalReport at " + ts);
            System.out.println(str);
        }
    }

    public void setTerminalEcho(boolean echo) { // Turn on/off terminal echo
        terminalEcho = echo;
    }

    /**
     * Builds the new file name with a fresh date suffix; rpt is replaced only when the open
     * succeeds, so a failure keeps logging to the old writer.
     */
    public void reOpen() { // Open a new instance of this log file
        PrintWriter rptTmp = Monitor.daePrintWriter(logLocation, logName,
                "_" + new Date().toString(), 5, 60);
        if (rptTmp == null)
            System.out.println("OpenAccessClientLog, cannot reopen " + logName);
        else {
            rpt = rptTmp;
            rpt.println("Log file reopened: " + new Date());
            rpt.flush();
        }
    }

    @Override
    public String toString() {
        return "OACLog " + client.toString();
    }

// Per instance

    private OpenAccessClient client;
    private boolean terminalEcho;
    private ReportCallback reportAfterLogging;
    private PrintWriter rpt;
    private String logLocation;
    private String logName;

}
