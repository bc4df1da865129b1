/*
 * Implements an open-access client stub that counts host callbacks and re-arms a time event at the
 * top of each hour. Process-wide counters live in static fields, and reportStatistics formats them
 * as CRLF-and-tab lines. panicMail sends alert mail, allowing the first four calls through and
 * then at most one send per hour. The static reporting methods reach an instance through
 * thisClient, which the most recent constructor sets.
 */
package gov.velvetro.controls.daq.oac.clients.dstats;

import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Dstats example OpenAccessClient.
 */
public class Dstats extends OpenAccessClientStub implements DataEventObserver, AfterUserSettingObserver {

    /**
     * When true, afterUserSettingData echoes each setting to standard output; it is otherwise
     * changed only through the static accessors.
     */
    private static boolean classBugs = false;

    /**
     * numReportStatistics is incremented in reportStatistics() which returns a string with numReportStatistics as one of
     * the items. A bit perverse, but works.
     */
    private static int numReportStatistics = 0;

    /**
     * Time of the last clearStatistics call; it stays null, and is left out of reports, until the
     * first clear.
     */
    private static Date lastClearedStatistics = null;

    /**
     * Counts constructed Dstats instances; clearStatistics does not reset it.
     */
    private static int numStub = 0;

    /**
     * Incremented on each clientDownloadComplete callback, whatever its database flag.
     */
    private static int numDownloadComplete = 0;

    /**
     * numPanicMail counts every panicMail call, sent or not; numPanicMailSkip counts only calls
     * suppressed by the hourly limit.
     */
    private static int numPanicMail = 0, numPanicMailSkip = 0;
    /**
     * Text of the last mail actually sent, and text of the last skipped one with its time
     * appended.
     */
    private static String lastPanicMail = null, lastPanicMailSkip = null;
    /**
     * Time of the last mail actually sent; skipped calls do not move it, so the one-hour window
     * runs from the last real send.
     */
    private static Date lastPanicMailDate = null;

    /**
     * The most recently created Dstats, kept so the static reporting methods can find it.
     */
    private static Dstats thisClient = null;

    private OpenAccessClientLog clientLog = null;
    private DataEvent minuteWakeEvent = null;
    private AbsoluteTimeEvent onTheHourEvent = null;

    /**
     * Each construction replaces thisClient, bumps numStub, fetches the client log with terminal
     * echo off and registers for a time event at the next top of the hour.
     */
    public Dstats(OpenAccessClient client) {
        super(client);
        thisClient = this;
        numStub++;
        clientLog = getClientLogFile();
        clientLog.setTerminalEcho(false);
        // Schedule the first wake-up at the top of the next hour.
        Calendar clock = Calendar.getInstance();
        // Adding the hour before zeroing the smaller fields gives the next top of the hour, e.g.
        // 14:37:12.5 becomes 15:37:12.5 and then 15:00:00.000.
        clock.add(Calendar.HOUR_OF_DAY, 1);
        clock.set(Calendar.MINUTE, 0);
        clock.set(Calendar.SECOND, 0);
        clock.set(Calendar.MILLISECOND, 0);
        onTheHourEvent = new AbsoluteTimeEvent(clock.getTime(), 10000L);
        onTheHourEvent.addObserver(this);
    }

    /**
     * Looks up the host client registered as DSTATS and wraps it in a new Dstats, which also
     * becomes thisClient.
     */
    static public Dstats getDstats() {
        return new Dstats(OpenAccessHost.getClient("DSTATS"));
    }

    @Override
    public DataSource getClientDownloadSource() {
        // Returns null, so this client names no download source.
        return null;
    }

    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        numDownloadComplete++;
    }

    @Override
    public void update(DataEvent userEvent, DataEvent currentEvent) {
        // Matches by identity against the current field, then replaces onTheHourEvent with a fresh
        // event for the following hour, so the hourly chain continues only as long as each event
        // fires.
        if (userEvent == onTheHourEvent) {
            // Reschedule for the top of the next hour.
            Calendar clock = Calendar.getInstance();
            clock.add(Calendar.HOUR_OF_DAY, 1);
            clock.set(Calendar.MINUTE, 0);
            clock.set(Calendar.SECOND, 0);
            clock.set(Calendar.MILLISECOND, 0);
            onTheHourEvent = new AbsoluteTimeEvent(clock.getTime(), 10000L);
            onTheHourEvent.addObserver(this);

        } else if (userEvent == minuteWakeEvent) {

        }
    }

    @Override
    public void clientActivation() {
    }

    @Override
    public void clientTermination() {
    }

    /**
     * Returns the static report, so each call also raises numReportStatistics.
     */
    @Override
    public String clientStatistics() {
        return reportStatistics();
    }


    /**
     * Report on this client: optional statistics and repository entries.
     *
     * @param entries    set to true to list the client repository entries
     * @param stats      show statistics
     * @param details    list entries in full detail
     */
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats,
                                   boolean troubles, boolean details) {
        // Always starts with a usage banner; the stats section works with no instance, but the
        // entries and details sections need thisClient, which exists only after a Dstats has been
        // constructed.
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("OpenAccessClient Dstats[entries][details][stats][ping][clock][periodic][empty]:");
        returnBuffer.append("\r\n\tdatabaseEntries, default: 25, ping: 100, clock: 250, periodic: 500, empty: 1000");
        if (thisClient != null) {
        }
        if (stats) {
            returnBuffer.append("\r\n" + reportStatistics());
        }
        if (entries && thisClient != null) {
            // The details flag fills all three detail arguments of listEntries, so they turn on or
            // off together.
            returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        }
        if (details && thisClient != null) {
            returnBuffer.append("\r\nConnectionKeys:");
        }
        if (thisClient != null) {
        }
        returnBuffer.append("\r\n");
        return returnBuffer.toString();
    }

    /**
     * Dstats statistics.
     */
    public static String reportStatistics() {
        // Incremented before formatting, so the report counts itself: the first call shows
        // numReportStatistics: 1.
        numReportStatistics++;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nOpenAccessClientStub Dstats:");
        // A counter is printed only when non-zero and a date or text only when non-null, so a
        // fresh process with one Dstats reports just numStub: 1 and numReportStatistics: 1.
        if (numStub != 0) {
            returnBuffer.append("\r\n\tnumStub: " + numStub);
        }
        if (numDownloadComplete != 0) {
            returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        }
        if (numPanicMail != 0) {
            returnBuffer.append("\r\n\tnumPanicMail: " + numPanicMail);
        }
        if (lastPanicMail != null) {
            returnBuffer.append("\r\n\tlastPanicMail: " + lastPanicMail);
        }
        if (numPanicMailSkip != 0) {
            returnBuffer.append("\r\n\tnumPanicMailSkip: " + numPanicMailSkip);
        }
        if (lastPanicMailSkip != null) {
            returnBuffer.append("\r\n\tlastPanicMailSkip: " + lastPanicMailSkip);
        }
        if (lastPanicMailDate != null) {
            returnBuffer.append("\r\n\tlastPanicMailDate: " + lastPanicMailDate);
        }
        if (lastClearedStatistics != null) {
            returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if (numReportStatistics != 0) {
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        return returnBuffer.toString();
    }


    /**
     * Resets the download and panic-mail state and stamps the clear time; numStub and
     * numReportStatistics keep their values.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numDownloadComplete = 0;

        numPanicMail = 0;
        lastPanicMail = null;
        numPanicMailSkip = 0;
        lastPanicMailSkip = null;
        // Clearing the date together with numPanicMail keeps the throttle consistent: the date is
        // read only once the count reaches five again, which takes four fresh sends that each set
        // it.
        lastPanicMailDate = null;

    }

    @Override
    public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
        // The method always returns 0; this trace line is its only effect.
        if (classBugs) {
            System.out.println("Dstats after user setting: " + clientData);
        }
        return 0;
    }

    public void shutdown() {
        // Uses the clientLog fetched in the constructor.
        clientLog.finalReport("Dstats shutting down");
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    public void minuteWake() {

    }

    /**
     * Send a page to the someone in panic mode.
     *
     * @param toTerminal true to also push to terminal ouput/log
     * @param dumpStack  if true goes to stdErr
     */
    public static void panicMail(String message, boolean toTerminal, boolean appendComplaint, boolean dumpStack) {
        // Counted before the throttle check, so skipped calls are included and the first four
        // calls after a start or clear always send.
        numPanicMail++;
        if (toTerminal) {
            System.out.println("Dstats, " + message);
        }
        Date now = new Date();
        // After the first few mails, send at most one per hour.
        if (numPanicMail >= 5 && now.getTime() - lastPanicMailDate.getTime() <= 3600000L) {
            numPanicMailSkip++;
            lastPanicMailSkip = message + ", " + now;
        } else {
            lastPanicMail = message;
            lastPanicMailDate = now;
            if (dumpStack) {
                // The stack dump goes to standard error, and only when the mail is actually sent.
                Thread.dumpStack();
            }
            // The first argument is the trimmed local engine node description and the second is a
            // fixed alert address; the subject is fixed and the body is the message with CRLF
            // appended.
            TextMessage alertMail = new TextMessage(DAEStatus.getLocalEngineNodeInfo().toString().trim(), "alerts@dstats.example");
            alertMail.setSubject("Dstats");
            alertMail.setMessageText(message + "\r\n");
            alertMail.send();
        }
    }

    /**
     * Get a Dstats stack trace as string.
     */
    public static String panicStackTrace(Throwable exception) {
        // The PrintStream is created with autoflush, and toString decodes the buffered bytes with
        // the platform default charset.
        OutputStream byteStream = new ByteArrayOutputStream();
        exception.printStackTrace(new PrintStream(byteStream, true));
        return byteStream.toString();
    }

}
