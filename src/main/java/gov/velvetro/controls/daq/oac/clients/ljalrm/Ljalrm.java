/*
 * Watches the data loggers by pinging them and drives a per-logger alarm entry from the results.
 * The constructor registers for data-constructor callbacks, which seed each property-4 entry with
 * the all-clear payload. After a successful download, clientDownloadComplete builds a PingLogger
 * for each logger node, checks the property-5 entries against those loggers and records
 * complaints, then starts a 60-second DeltaTimeEvent. On each tick, update asks every PingLogger
 * to send a ping; replies and timeouts then count consecutive failures, and setBadStatus writes
 * the alarm or all-clear payload. Static counters and the last constructed instance back the
 * statistics and dump output.
 */
package gov.velvetro.controls.daq.oac.clients.ljalrm;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Open access client that pings the data loggers and reports a down
 * logger through its U: alarm block.
 */
public class Ljalrm extends OpenAccessClientStub implements DataConstructorObserver,
                                        DataEventObserver {
    /**
     * When true, debug traces go to stdout; setClassBugs toggles it.
     */
    private static boolean classBugs = false;
    
    /* Statistics for debugging */
    private static int numReportStatistics = 0;
    /**
     * Stays null until the first clearStatistics call, and reportStatistics prints it only after
     * that.
     */
    private static Date lastClearedStatistics = null;
    /**
     * Counts constructions; clearStatistics does not reset it.
     */
    private static int numStub = 0;
    private static int numDownloads = 0;
    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;
    private static int numPingUpdate = 0;
    private static int numPingInProgress = 0;
    private static int numPingLogger = 0;
    private static int numPingLoggerSendRequestError = 0;
    private static int lastPingLoggerSendRequestError = 0;
    private static int numPingRequestReply = 0;
    private static int numPingRequestTimeout = 0;
    private static int numPingRequestReplyBadStatus = 0;
    private static int numNoClientData = 0;
    
    /**
     * These payloads are static and shared by every PingLogger, and each construction replaces
     * them; both are four zero bytes except that alarmData[0] is 1.
     */
    private static byte[] okData = null;
    private static byte[] alarmData = null;
    private static final int dataLength = 4;
    /**
     * Holds the most recently constructed instance so that the static dumpPools can reach its
     * complaints, repository and logger list.
     */
    private static Ljalrm thisClient = null;

    /**
     * The single connection over which every PingLogger sends its request.
     */
    private AcnetConnection pingConnection;
    /**
     * Built once in the constructor and reused for every ping, so its content must not change
     * after construction.
     */
    private AcnetMessage pingMsg;
    private int pingMsgSize;
    /**
     * Stays null until a successful download completes; update matches the event by identity, so
     * only the newest timer triggers pings.
     */
    private DataEvent pingLoggersEvent = null;
    /**
     * Cleared and rebuilt on each successful download; update and dumpPools iterate it.
     */
    private LinkedList<PingLogger> loggersToPing = new LinkedList<PingLogger>();
    /**
     * Appended to on every download check and never cleared, so repeated downloads repeat the same
     * complaints; dumpPools prints it.
     */
    private StringBuffer complaints = new StringBuffer();
    

    public Ljalrm(OpenAccessClient client) {
        super(client);
        thisClient = this;

        numStub++; // stats

        // Registering here is what routes each entry through dataConstructor during a download.
        getClientRepository().addConstructorObserver(this);

        okData = new byte[dataLength];
        alarmData = new byte[dataLength];
        // Both payloads start at dataLength zero bytes; only the first byte of alarmData is then
        // set to 1.
        for (int i = 0; i < dataLength; i++) okData[i] = alarmData[i] = 0;
        alarmData[0] = 1;

        this.pingConnection = AcnetInterface.connect("LJPING");
        // create message to be used by LMBRJK
        pingMsgSize = 2;
        pingMsg = new AcnetMessage(pingMsgSize);
        // The message is pingMsgSize (2) bytes long and holds just this one short.
        pingMsg.putNextShort((short) 3);
    }

    public static Ljalrm getLjalrm() {
        // Each call builds a new instance, which also replaces thisClient and the shared payloads.
        return new Ljalrm(OpenAccessHost.getClient("LJALRM"));
    }

    public DataSource getClientDownloadSource() {
        return null; // no downloadservice
    }
    
    /**
     * Property-3 entries return before the counter, so they are never counted; property-4 entries
     * get okData, so every logger starts as healthy before any ping has run.
     */
    public void dataConstructor(OpenAccessClientData clientData, WhatDaq what) {
        if (what.getPropertyIndex() == 3) {
            return;
        }

        // Prints only for the first counted entry, and again after clearStatistics resets
        // numDownloads to 0.
        if (classBugs && numDownloads == 0) {
            System.out.println("Ljalrm, 1st dataConstructor() " + what);
        }

        if (what.getPropertyIndex() == 4) {
            clientData.setData(false, 0, 0, okData, new Date(), true);
        }

        numDownloads++;
    }

    public void clientDownloadComplete(boolean okay) {
        this.numDownloadComplete++;
        if (classBugs) {
            System.out.println("Ljalrm, clientDownloadComplete(), count "
                    + numDownloads);
        }
        // A failed download leaves the logger list and ping timer exactly as they were.
        if (!okay) return;

        try {
            // Used as a set of normalized logger names; each matching alarm block removes its
            // name, so whatever remains at the end has no block.
            HashMap<String, String> loggersNotReported = new HashMap<String, String>();
            // Build list of loggers for pinging
            loggersToPing.clear();
            Iterator loggerNodes = DataLoggerSource.loggerNodesByName();

            while (loggerNodes.hasNext()) {
                DataLoggerSource source = (DataLoggerSource) loggerNodes.next();
                // Normalizing lets source names line up with device names, e.g. " lj_main" becomes
                // "LJMAIN".
                String loggerName = noUnderScore(source.getName());

                // We will ping this logger
                loggersToPing.add(new PingLogger(source.getNode(), loggerName));
                loggersNotReported.put(loggerName,loggerName);
                if (classBugs) {
                    System.out.println("Ljalrm, DataLoggerSource, logger: " + loggerName);
                }
            }
            // Check that each alarm block belongs to a known logger
            Iterator ocdEntries = getClientRepository().getClientDataEntries();
            OpenAccessClientData ocd = null;
            
            while (ocdEntries.hasNext()) {
                ocd = (OpenAccessClientData) ocdEntries.next();
                // Property-5 entries are treated as alarm blocks; dropping the first two
                // characters turns "U:LJMAIN" into "LJMAIN" for the lookup.
                if (ocd.getDevice().getPropertyIndex() == 5) {
                    String devName = ocd.getDevice().getDeviceName().trim();
                    String loggerStr = devName.substring(2);
                    if (loggersNotReported.containsKey(loggerStr)) {
                        loggersNotReported.remove(loggerStr);
                        // A clear bit 0 in the block's first data byte is reported as bypassed.
                        if ((ocd.getData()[0] & 1) == 0) {
                            complaints.append(
                                    "\r\n" + loggerStr 
                                    + " is bypassed"
                                );
                        }
                        if (classBugs) {
                            System.out.println("Ljalrm, found " + loggerStr);
                        }
                    } else {
                        // Z:LJALRM is never reported as lacking a data logger source.
                        if (!devName.equals("Z:LJALRM")) {
                            complaints.append(
                                "\r\nNo DataLoggerSource for " +
                                loggerStr + ", consider deleting " + devName
                            );
                            if (classBugs) {
                                System.out.println("Ljalrm, did not find " + loggerStr);
                            }
                        }                        
                    }
                }
            }

            // Report remaining DataLoggerSources with no alarm block
            String loggerNotFound = null;
            
            // Every name still in the map had no matching property-5 entry.
            Iterator iloggerNotFound = loggersNotReported.values().iterator();
            while (iloggerNotFound.hasNext()) {
                loggerNotFound = (String)iloggerNotFound.next();
                complaints.append("\r\nNo alarm block for " +
                        loggerNotFound + ", consider adding U:" + loggerNotFound);
                if (classBugs) {
                    System.out.println("Ljalrm, no alarm block for " + loggerNotFound);
                }
            }
        } catch (Exception e) {
            // An exception ends the checks early, but the code still falls through to start the
            // ping timer with whatever loggersToPing held so far.
            complaints.append("\r\nLjalrm, alarm check exception: " + e);
        }
        
        // Fires every 60000 ms; a later successful download replaces this reference, so update
        // then reacts only to the new event.
        this.pingLoggersEvent = new DeltaTimeEvent(60000L);
        this.pingLoggersEvent.addObserver(this);
    }


    /**
     * An exception from one ping ends the loop for this tick, so the loggers after it are skipped
     * until the next tick.
     */
    public void update(DataEvent current, DataEvent events) {
        if (current == pingLoggersEvent) {
            try {
                PingLogger p = null;
                for (Iterator i = loggersToPing.iterator(); i.hasNext();) {
                    // Counted once per logger pinged, not once per tick.
                    this.numPingUpdate++;
                    p = (PingLogger)i.next(); p.ping();
                }
            } catch (Exception e) {
                System.out.println("Ljalrm, ping: " + e);
            }
        }
    }
    
    /**
     * Holds the ping state of one logger: pingRequest is non-null while a request is outstanding,
     * goingBad counts consecutive failures, and setsBad counts the alarms written.
     */
    private class PingLogger implements AcnetReply {
        private AcnetNodeInfo loggerInfo;
        private String loggerName;
        private AcnetConnection.AcnetSendRequest pingRequest;
        /**
         * Starts true and changes only in setBadStatus; it stops the down and back-online
         * announcements from repeating.
         */
        private boolean isAlive;
        private int goingBad;
        private int setsBad;
        private Date lastBad;

        public PingLogger(AcnetNodeInfo info, String loggerName) {
            this.loggerInfo = info;
            this.loggerName = loggerName;
            this.pingRequest = null;
            this.isAlive = true;
            this.goingBad = 0;
            this.setsBad = 0;
            this.lastBad = null;
        }

        public void ping() {
            // Only one outstanding request is allowed per logger; a tick that finds one pending
            // just counts it and waits.
            if (pingRequest != null) {
                ++numPingInProgress;
                return;
            }
            ++numPingLogger;
            // Sends the shared message to task LMBRJK on the logger's node, with this object as
            // the reply handler and a 30000 ms timeout.
            pingRequest = pingConnection.acnetSendRequest(
                    loggerInfo.getName(), "LMBRJK", pingMsg.getMessage(),
                    pingMsgSize, 0, false, this, true, false,
                    30000); // timeout
            // A failed transmit logs its status in hex and clears pingRequest, so the next tick
            // retries; it does not add to goingBad.
            if (!pingRequest.transmit()) {
                ++numPingLoggerSendRequestError;
                lastPingLoggerSendRequestError = pingRequest
                        .getSendRequestStatus();
                System.out.println("PingLogger: " + Integer.toHexString(
                        lastPingLoggerSendRequestError
                    ));
                pingRequest = null;
            }
        }

        public String toString() {
            return loggerName + " on " + loggerInfo
                    + ", isAlive: " + isAlive
                    + ", goingBad: " + goingBad
                    + ", setsBad: " + setsBad
                    + ", lastBad: " + lastBad
                ;
        }

        /**
         * isAlive changes even when no entry exists; the entry is looked up as "U:" plus the
         * logger name at property 4, e.g. "U:LJMAIN".
         */
        public void setBadStatus(boolean bad) {
            this.isAlive = !bad;
            OpenAccessClientData ocd = null;
            
            ocd = getClientRepository().getClientData("U:" + loggerName, 4);
            
            if (ocd == null) {
                System.out.println("Ljalrm, No clientData for " + loggerName
                        + " on " + loggerInfo.getName()
                    );
                numNoClientData++;
            } else {
                if (classBugs) {
                    System.out.println("Ljalrm, setStatusData " + loggerName + ", bad: " + bad);
                }
                Date current = new Date();

                if (bad) {                    
                    ocd.setData(false, 0, 0, alarmData, current, true);
                } else {
                    ocd.setData(false, 0, 0, okData, current, true);
                }
                // Counts only alarms actually written; all-clear writes are not counted.
                if (bad) setsBad++;
            }
        }

        // AcnetReply interface
        public boolean replyReceive(AcnetHeader header, byte[] msg, int length,
                long millis) {
            ++numPingRequestReply;
            // Clearing the request first lets the next tick send again, whatever the status.
            pingRequest = null;

            if (header.getStatus() != 0) {
                ++numPingRequestReplyBadStatus;
                // Only print this if class bugs, or repeated bad
                // status of three consecutive pings
                if (classBugs) {
                    System.out.println("Ljalrm, ping status, " + loggerName
                            + " on " + loggerInfo + ", "
                            + Integer.toHexString(header.getStatus() & 0xFFFF));
                }
                // Bad status and timeouts share this counter, e.g. timeout, bad, timeout gives 1,
                // 2, 3 and raises the alarm on the third.
                ++this.goingBad;
                // Once the logger is marked down, further failures only raise goingBad, so the
                // alarm is written once per outage.
                if (goingBad >= 3 && isAlive) {
                    System.out.println("Announcing logger " + loggerName
                            + " on " + loggerInfo + " down on bad status: "
                            + Integer.toHexString(header.getStatus() & 0xFFFF));
                    setBadStatus(true);
                }
            } else {
                // One good reply resets the count and, if the logger was down, restores okData.
                goingBad = 0;
                if (!isAlive) {
                    System.out.println("Announcing logger " + loggerName
                            + " on " + loggerInfo + " back on line "
                        );
                    setBadStatus(false);
                }
            }
            return true;
        }

        // AcnetReply interface
        public boolean replyTimeout(int timeoutCount, long millis,
                AcnetConnection.AcnetSendRequest request) {
            if (classBugs) {
                System.out.println("Ljalrm: Acnet reply timeout, number "
                        + timeoutCount + " from " + request);
            }
            ++numPingRequestTimeout;
            // A timeout frees the slot just as a reply does, so the next tick can ping again.
            pingRequest = null;
            if (classBugs) {
                System.out.println("Ljalrm, ping timeout: " + loggerName
                        + " on " + loggerInfo);
            }
            // Counts toward the same three-failure rule as bad status.
            ++goingBad;
            if (goingBad >= 3 && isAlive) {
                System.out.println("Announcing logger " + loggerName + " on "
                        + loggerInfo + " down on timeouts");
                setBadStatus(true);
            }
            return true;
        }

        // AcnetReply interface
        public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
            // Only the current outstanding request is valid; any other request is reported
            // invalid.
            if (pingRequest == request) return true;
            return false;
        }

        // AcnetReply interface
        public String requestDescription() {
            return "Ljalrm logger ping";
        }
    }

    /**
     * Removes underscores from a logger name and upper-cases it.
     * 
     * @param str
     *            logger name.
     * @return name with underscores removed, trimmed and upper-cased
     */
    public static String noUnderScore(String str) {
        // A name with no underscores skips the copy but is still trimmed and upper-cased.
        if (str.indexOf('_') == -1) { // dont bother
            return str.trim().toUpperCase();
        }
        StringBuffer sbuf = new StringBuffer();
        // Copies every character except underscores, e.g. "lj_a_b " becomes "LJAB".
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '_') {
                sbuf.append(str.charAt(i));
            }
        }
        return sbuf.toString().trim().toUpperCase();
    }

    public void clientActivation() {
        numActivation++;
    }

    public void clientTermination() {
        numTermination++;
    }

    public String clientStatistics() {
        return reportStatistics();
    }

    /**
     * Returns statistics only when debugHere is set, and null otherwise.
     */
    public String clientDumpPool(boolean printHeaders, boolean debugHere) {
        if (debugHere) {
            return this.clientStatistics();
        } else {
            return null;
        }
    }

    public static void setClassBugs(boolean flag) {
        classBugs = flag;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Of its flags, only entries, stats and updates change the output; the complaints come first
     * whenever an instance exists.
     */
    public static String dumpPools(boolean quit, boolean where,
            boolean whyMulti, boolean newImp, boolean entries, boolean stats,
            boolean status, boolean updates) {
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient Ljalrm[entries][details][stats]:");
        if (thisClient != null) {
            // Complaints from every download check since construction.
            sb.append("\r\n" + thisClient.complaints.toString());
        }
        if (stats) {
            sb.append("\r\n" + reportStatistics());
        }
        if (entries) {
            if (thisClient != null) {
                sb.append("\r\n"
                        + thisClient.getClientRepository().listEntries(true,
                                updates, updates, updates));
            }
        }
        // Each logger's state line comes from PingLogger.toString.
        if (entries || updates) {
            if (thisClient != null) {
                PingLogger p = null;
                for (Iterator i = thisClient.loggersToPing.iterator(); i
                        .hasNext();) {
                    p = (PingLogger)i.next();
                    sb.append("\r\n" + p.toString());
                }
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Increments its own counter before building the text, so numReportStatistics is always
     * printed; every other counter appears only when nonzero.
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("\r\nOpenAccessClientStub Ljalrm:");
        if (numStub != 0) {
            sbuf.append("\r\n\tnumStub: " + numStub);
        }
        if (numDownloads != 0) {
            sbuf.append("\r\n\tnumDownloads: " + numDownloads);
        }
        if (numDownloadComplete != 0) {
            sbuf.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        }
        if (numActivation != 0) {
            sbuf.append("\r\n\tnumActivation: " + numActivation);
        }
        if (numTermination != 0) {
            sbuf.append("\r\n\tnumTermination: " + numTermination);
        }
        if (numNoClientData != 0) {
            sbuf.append("\r\n\tnumNoClientData: " + numNoClientData);
        }
        if (numPingUpdate != 0) {
            sbuf.append("\r\n\tnumPingUpdate: " + numPingUpdate);
        }
        if (numPingInProgress != 0) {
            sbuf.append("\r\n\tnumPingInProgress: " + numPingInProgress);
        }
        if (numPingLogger != 0) {
            sbuf.append("\r\n\tnumPingLogger: " + numPingLogger);
        }
        if (numPingLoggerSendRequestError != 0) {
            sbuf.append("\r\n\tnumPingLoggerSendRequestError: "
                    + numPingLoggerSendRequestError);
        }
        // Holds the status from the most recent failed transmit, not a count.
        if (lastPingLoggerSendRequestError != 0) {
            sbuf.append("\r\n\tlastPingLoggerSendRequestError: "
                    + lastPingLoggerSendRequestError);
        }
        if (numPingRequestReply != 0) {
            sbuf.append("\r\n\tnumPingRequestReply: " + numPingRequestReply);
        }
        if (numPingRequestTimeout != 0) {
            sbuf.append("\r\n\tnumPingRequestTimeout: " + numPingRequestTimeout);
        }
        if (numPingRequestReplyBadStatus != 0) {
            sbuf.append("\r\n\tnumPingRequestReplyBadStatus: "
                    + numPingRequestReplyBadStatus);
        }
        if (numNoClientData != 0) {
            sbuf.append("\r\n\tnumNoClientData: " + numNoClientData);
        }
        // Printed only after clearStatistics has run at least once.
        if (lastClearedStatistics != null) {
            sbuf.append("\r\n\tlastClearedStatistics: "
                    + lastClearedStatistics);
        }
        if (numReportStatistics != 0) {
            sbuf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        return sbuf.toString();
    }

    /**
     * Records when the reset happened; numStub and numReportStatistics keep their values.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numDownloads = 0;
        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
        numNoClientData = 0;
        numPingUpdate = 0;
        numPingInProgress = 0;
        numPingLogger = 0;
        numPingLoggerSendRequestError = 0;
        lastPingLoggerSendRequestError = 0;
        numPingRequestReply = 0;
        numPingRequestTimeout = 0;
        numPingRequestReplyBadStatus = 0;
        numNoClientData = 0;
    }
}
