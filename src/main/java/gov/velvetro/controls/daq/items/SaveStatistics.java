/*
 * Collects per-node counters during a save and writes them out as HTML report pages. Callers
 * register one SaveDataItemStatistics per node through addStatsItem; that record is the
 * ReceiveData sink for the node's replies and also sits in a shared synchronized map keyed by its
 * description. Error, performance and bypass events update that map and two bypass lists. While
 * plot statistics are wanted, ftpSnap queries plot class codes for a node's device list and keeps
 * the result per node. bigSaveReport writes a summary page that links to side pages, two of which
 * are written by bigSaveBypassedDevicesReport and bigSavePlotReport under matching file names.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.errors.ErrorEntry;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.PlotClassCode;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * SaveStatistics is used to hold and report the statistics a summary of the
 * save/restore facility. This class can only report a big save, right now.
 *
 */
public class SaveStatistics implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Process-wide switch for the diagnostic console output in addStatsItem,
     * incrementFrontEndError and setFrontEndPerformance; it is set through setClassBugs and shared
     * by every instance.
     */
    private static transient boolean classBugs = false;
    /**
     * Stamped once in the constructor, so it marks when this statistics object was created rather
     * than when any later call was made.
     */
    private final Date saveStartTime;
    private Date saveStopTime;
    /**
     * Gates incrementFrontEndError and all three report methods. setBigSave can change it after
     * construction, but the plot-statistics switch keeps the value given to the constructor.
     */
    private boolean bigSave;
    /**
     * Keyed by item description, which is the node name used by incrementFrontEndError and
     * setFrontEndPerformance. Entries are inserted by the SaveDataItemStatistics constructor
     * itself, and each single get or put goes through the synchronized wrapper.
     */
    private Map<String, SaveDataItemStatistics> saveDataItemStats;
    /**
     * Each entry reads "device, bypassed text, service name" as built in addBypassedDevice;
     * transient fields such as this one are not written when the object is serialized.
     */
    private transient java.util.List<String> shortTermBypassedDevices = Collections.synchronizedList(new LinkedList<String>());
    private transient java.util.List<String> longTermBypassedDevices = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Starts equal to bigSave and is turned off for good once bigSavePlotReport has written its
     * page, which stops ftpSnap from collecting any more.
     */
    private transient boolean wantFTPSnapshotStats = false;
    /**
     * Maps node name to plot class code results. The sorted map gives the protocol page its
     * alphabetical node order, and the field is set to null after that page is written.
     */
    private transient SortedMap<String, PlotClassCodeStatistics> classCodeStatistics;

    /**
     * Wraps both maps in synchronized views and copies bigSave into the plot-statistics switch, so
     * a later setBigSave neither enables nor disables ftpSnap collection.
     */
    public SaveStatistics(boolean bigSave) {
        super();
        classCodeStatistics = Collections.synchronizedSortedMap(new TreeMap<String, PlotClassCodeStatistics>());
        this.bigSave = bigSave;
        wantFTPSnapshotStats = bigSave;
        saveDataItemStats = Collections.synchronizedMap(new HashMap<String, SaveDataItemStatistics>());
        saveStartTime = new Date();
    }

    /**
     * Returns a new per-node record whose constructor has already put it into saveDataItemStats
     * under itemDescription. A second call with the same description replaces the earlier record
     * in the map, while the caller may still hold the old one.
     */
    public SaveDataItemStatistics addStatsItem(String itemDescription) {
        if (classBugs) {
            System.out.println("SaveStatistics, addStatsItem: " + itemDescription);

        }
        return new SaveDataItemStatistics(itemDescription);

    }

    /**
     * Counts one failed reply against the node that served whatDaq, found by its client host name.
     * Outside a big save nothing is counted.
     */
    public void incrementFrontEndError(WhatDaq whatDaq) {
        if (!bigSave) {
            return;
        }

        String nodeName = FrontEndServices.getClientHostName(whatDaq);
        SaveDataItemStatistics entry = saveDataItemStats.get(nodeName);
        if (classBugs) {

            System.out.println("SaveStatistics, incrementFrontEndError: " + whatDaq + ", " + entry);
        }
        if (entry != null) {
            entry.numInError++;
        } else {
            // An unknown host is always reported on the console; with classBugs on, every
            // registered record is also dumped so the names can be compared.
            System.out.println("SaveStatistics, cannot find stats for " + nodeName + ", whatDaq: " + whatDaq);
            if (classBugs) {
                System.out.println("SaveStatistics, itemStats");
                for (SaveDataItemStatistics itemStats : saveDataItemStats.values()) {
                    System.out.println(itemStats);
                }
            }
        }

    }

    /**
     * Records a per-packet time for a known node and quietly ignores unknown names. Unlike
     * incrementFrontEndError it does not check bigSave, and bigSaveReport overwrites this value
     * when FrontEndStatus has data for the node.
     */
    public void setFrontEndPerformance(String nodeName, int milliSecondsPerPacket) {
        SaveDataItemStatistics entry = saveDataItemStats.get(nodeName);
        if (classBugs) {

            System.out.println("SaveStatistics, setFrontEndPerformance: " + nodeName + ", " + entry);
        }
        if (entry != null) {
            entry.milliSecondsPerPacket = milliSecondsPerPacket;
        }

    }

    /**
     * Bypassed entries are kept whether or not this is a big save; only the report method checks
     * bigSave. The longTerm flag picks which list, and so which side page, gets the line.
     */
    public void addBypassedDevice(String bypassedDevice, WhatDaq whatDaq, boolean longTerm) {
        if (longTerm) {
            longTermBypassedDevices.add(whatDaq.getDeviceName() + ", " + bypassedDevice + ", " + FrontEndServices.getServiceName(whatDaq));
        } else {
            shortTermBypassedDevices.add(whatDaq.getDeviceName() + ", " + bypassedDevice + ", " + FrontEndServices.getServiceName(whatDaq));

        }

    }

    public boolean isBigSave() {
        return bigSave;
    }

    public Date getStartTime() {
        return saveStartTime;
    }

    public Date getStopTime() {
        return saveStopTime;
    }

    public void setBigSave(boolean bigSave) {
        this.bigSave = bigSave;
    }

    /**
     * Builds the class code statistics for one node at once, inside the PlotClassCodeStatistics
     * constructor, so the call lasts as long as the class code queries for the whole device list.
     * A later call for the same node replaces the earlier result.
     */
    public void ftpSnap(String nodeName, java.util.List daqList) {

        if (wantFTPSnapshotStats) {
            classCodeStatistics.put(nodeName, new PlotClassCodeStatistics(nodeName, daqList));
        }

    }

    @Override
    public String toString() {
        return "Save statistics, bigSave is " + bigSave;

    }

    /**
     * Writes one line per record to pw, then builds a timestamped summary page plus the
     * non-operational front-end page and the data logger page. The bypassed and protocol pages it
     * links to are written separately, by the methods that use the same file name prefixes and
     * group number.
     */
    public void bigSaveReport(PrintWriter pw, java.util.List errorReport, int saveSetGroup) {
        if (!bigSave) {
            return;
        }
        // Totals across all records; the time-like sums become per-node averages below, while the
        // counts and bytes stay sums.
        int numInError = 0;
        int itemAverageMS = 0;
        int longestOneShotMS = 0;
        int numProKept = 0;
        int deadDogTotal = 0;
        int neverSaveTotal = 0;
        int excludeSaveTotal = 0;
        int cleanupSaveTotal = 0;
        int zDeviceTotal = 0;
        int tooBigTotal = 0;
        int numK = 0;
        int sqlTimeK = 0;
        int initTimeK = 0;

        int k = 0;
        int itemNodeResponseTime[] = new int[saveDataItemStats.size()];
        int longestOneShotTime[] = new int[saveDataItemStats.size()];

        // Copying into a TreeMap orders the rows by item description, and the same copy is walked
        // again for the table so both passes see the same records.
        TreeMap<String, SaveDataItemStatistics> sortedItems = new TreeMap<String, SaveDataItemStatistics>(saveDataItemStats);

        for (SaveDataItemStatistics itemStats : sortedItems.values()) {
            pw.println(itemStats);
            // Live FrontEndStatus figures, when present, replace the stored per-packet and longest
            // one-shot times before they are summed, so the table shows them rather than values
            // from setFrontEndPerformance.
            FrontEndStatus frontEndStatus = FrontEndStatus.get(itemStats.itemDescription);
            if (frontEndStatus != null) {
                itemStats.milliSecondsPerPacket = frontEndStatus.oneShotSpeed();
                itemStats.longestMillis = frontEndStatus.longestOneShotOk();
            }
            itemNodeResponseTime[k] = itemStats.milliSecondsPerPacket;
            longestOneShotTime[k] = itemStats.longestMillis;
            k++;
            numInError += itemStats.numInError;
            itemAverageMS += itemStats.milliSecondsPerPacket;
            longestOneShotMS += itemStats.longestMillis;
            numProKept += itemStats.numProKept;
            numK += itemStats.numBytes;
            deadDogTotal += itemStats.deadDogReject;
            neverSaveTotal += itemStats.neverSaveReject;
            excludeSaveTotal += itemStats.excludeSaveReject;
            cleanupSaveTotal += itemStats.cleanupSaveReject;
            zDeviceTotal += itemStats.zDeviceReject;
            tooBigTotal += itemStats.tooBigReject;
            sqlTimeK += itemStats.sqlTime;
            initTimeK += itemStats.initTime;

        }
        // Averages divide by the number of records, including records whose values are zero; for
        // example, three nodes at 10, 20 and 60 ms per packet give 30. With no records the sums
        // stay zero and no division is done.
        if (k > 0) {
            itemAverageMS = itemAverageMS / k;
            longestOneShotMS = longestOneShotMS / k;
            sqlTimeK = sqlTimeK / k;
            initTimeK = initTimeK / k;
        }
        // The file name carries the group and the current date text, so each call makes a new
        // summary file, while the side pages below reuse one name per group.
        PrintWriter bigsavePW = Monitor.daePrintWriter("saveRestore", "BigSaveSummary_", Integer.toString(saveSetGroup) + "_" + new java.util.Date().toString() + ".html", 20, 30);
        bigsavePW.println("<html>");
        bigsavePW.println("<head>");
        bigsavePW.println("<pre>");
        // The link passes the save-set group number to the error servlet so it lists that group's
        // errors.
        bigsavePW.print("<a HREF=\"" + ErrorEntry.getServletURL() + "?type=set&set=1&group=" + saveSetGroup + "\">ViewErrors</a>");
        bigsavePW.println("</pre>");

        // Links to the bypassed-device pages appear only when the matching list has entries, since
        // bigSaveBypassedDevicesReport writes no page for an empty list.
        if (shortTermBypassedDevices.size() != 0) {
            bigsavePW.println("<pre>");
            bigsavePW.print("<a HREF=\"BigSaveShortTermBypassedDevices_" + saveSetGroup + ".html\">ViewShortTermBypassedDevices</a>");
            bigsavePW.println("</pre>");
        }
        if (longTermBypassedDevices.size() != 0) {
            bigsavePW.println("<pre>");
            bigsavePW.print("<a HREF=\"BigSaveBypassedDevices_" + saveSetGroup + ".html\">ViewBypassedDevices</a>");
            bigsavePW.println("</pre>");
        }

        // These two links are always written. The protocol page exists only if bigSavePlotReport
        // ran for this group, and the non-operational page is written just below.
        bigsavePW.println("<pre>");
        bigsavePW.print("<a HREF=\"DataAcquisitionProtocols_" + saveSetGroup + ".html\">ViewProtocolCoverage</a>");
        bigsavePW.println("</pre>");
        bigsavePW.println("<pre>");
        bigsavePW.print("<a HREF=\"NonOperationalFrontEnds_" + saveSetGroup + ".html\">ViewNonOperationalFrontEnds</a>");
        bigsavePW.println("</pre>");

        PrintWriter nonOpPW = Monitor.daePrintWriter("saveRestore", "NonOperationalFrontEnds_", Integer.toString(saveSetGroup) + ".html", 20, 30);
        nonOpPW.println("Test front-end nodes are not saved during a big save and are typically not alarmed when failing to respond to engine pings."); //NOI18N
        nonOpPW.println("The following non-operational front-ends are marked as test:\r\n");
        nonOpPW.println("<pre>"); //NOI18N
        // Only front-ends that report themselves as not operational are listed, with one line each
        // of name, description, location and maintainer.
        for (AcnetNodeInfo node : AcnetNodeInfo.getFrontEnds(true, false, true)) {
            if (node.isOperational()) {
                continue;
            }
            nonOpPW.println(node.getName() + ", " + node.getDescription() + ", " + node.getLocation() + //NOI18N
                    ", " + node.getMaintainer()); //NOI18N
        }

        nonOpPW.println("</pre>");
        nonOpPW.close();



        bigsavePW.println("<pre>");
        bigsavePW.print("<a HREF=\"DataLoggerAssignments_" + saveSetGroup + ".html\">ViewDataLoggerAssignments</a>");
        bigsavePW.println("</pre>");
        PrintWriter logPW = Monitor.daePrintWriter("saveRestore", "DataLoggerAssignments_", Integer.toString(saveSetGroup) + ".html", 20, 30);
        logPW.println("<pre>"); //NOI18N
        // Logger lines are gathered first and then sorted, so the page lists them alphabetically
        // by node name and then logger name.
        LinkedList<String> list2 = new LinkedList<String>();
        for (Iterator iter2 = DataLoggerSource.loggerNodesByName(); iter2.hasNext();) {
            DataLoggerSource logger = (DataLoggerSource) iter2.next();
            list2.add(new String(logger.getNodeName() + ", " + logger.getName()));
        }
        Collections.sort(list2);
        for (String dataLoggerLine : list2) {
            logPW.println(dataLoggerLine);
        }
        logPW.println("</pre>");
        logPW.close();
        // Title, stylesheet and the closing head tag come after the link blocks, so those links
        // are written ahead of them in the page.
        bigsavePW.println("<title>BigSaveSummary</title>");
        bigsavePW.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"http://web.example/controls/stylesheets/acneterrors.css\">");
        bigsavePW.println("</head>");
        bigsavePW.println("<body>");
        bigsavePW.println("<p>");
        bigsavePW.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        bigsavePW.print("<tr>");
        bigsavePW.print("<td width=\"33%\" class=\"title\">BigSaveSummary</td>");
        bigsavePW.print("<td width=\"33%\">&nbsp;</td>");
        bigsavePW.print("</tr>");
        bigsavePW.println("</table>");
        bigsavePW.println("</p>");
        bigsavePW.println("<p><hr />");
        bigsavePW.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"1\" border=\"0\" cols=\"13\">");
        bigsavePW.print("<tr class=\"header\">");
        bigsavePW.print("<th>Node</th>");
        bigsavePW.print("<th class=\"right\">InError</th>");
        bigsavePW.print("<th class=\"right\">Collect</th>");
        bigsavePW.print("<th class=\"right\">mSec/pkt</th>");
        bigsavePW.print("<th class=\"right\">slowest</th>");
        bigsavePW.print("<th class=\"right\">kBytes</th>");
        bigsavePW.print("<th class=\"right\">DeadDog</th>");
        bigsavePW.print("<th class=\"right\">Never</th>");
        bigsavePW.print("<th class=\"right\">Exclude</th>");
        bigsavePW.print("<th class=\"right\">Cleanup</th>");
        bigsavePW.print("<th class=\"right\">Z:dev</th>");
        bigsavePW.print("<th class=\"right\">TooBig</th>");
        bigsavePW.print("<th class=\"right\">InitTime</th>");
        bigsavePW.println("</tr>");
        // k is reused as the row counter for the odd/even stripes. The totals row is written with
        // k at 0, so it takes the even class and the first node row takes the odd one.
        k = 0;

        bigsavePW.print("<tr class=" + ((k & 1) > 0 ? "\"odd\"" : "\"even\"") + ">");
        bigsavePW.print("<td><B>" + "Totals/Averages" + "</B></td>");
        // A nonzero error total is shown in red, matching the per-node cells below.
        if (numInError == 0) {
            bigsavePW.print("<td class=\"number\">" + numInError + "</td>");
        } else {
            bigsavePW.print("<td class=\"number\"><span style='color:red'>" + numInError + "</span></td>");
        }
        bigsavePW.print("<td class=\"number\">" + numProKept + "</td>");
        bigsavePW.print("<td class=\"number\">" + itemAverageMS + "</td>");
        bigsavePW.print("<td class=\"number\">" + longestOneShotMS + "</td>");
        // Bytes are shown in thousands with integer division; for example, 45678 bytes shows as
        // 45.
        bigsavePW.print("<td class=\"number\">" + numK / 1000 + "</td>");
        bigsavePW.print("<td class=\"number\">" + deadDogTotal + "</td>");
        bigsavePW.print("<td class=\"number\">" + neverSaveTotal + "</td>");
        bigsavePW.print("<td class=\"number\">" + excludeSaveTotal + "</td>");
        bigsavePW.print("<td class=\"number\">" + cleanupSaveTotal + "</td>");
        bigsavePW.print("<td class=\"number\">" + zDeviceTotal + "</td>");
        bigsavePW.print("<td class=\"number\">" + tooBigTotal + "</td>");
        // The last column adds the averaged SQL time to the averaged init time.
        bigsavePW.print("<td class=\"number\">" + (initTimeK + sqlTimeK) + "</td>");
        bigsavePW.println("</tr>");

        for (Iterator iter2 = sortedItems.values().iterator(); iter2.hasNext();) {
            SaveDataItemStatistics itemStats = (SaveDataItemStatistics) iter2.next();

            // Nodes whose error, kept and reject counts in this test are all zero get no row,
            // though their values still count in the totals row above.
            if (itemStats.numInError == 0 && itemStats.numProKept == 0 && itemStats.deadDogReject == 0 && itemStats.neverSaveReject == 0 && itemStats.excludeSaveReject == 0 && itemStats.zDeviceReject == 0 && itemStats.tooBigReject == 0) {
                continue;
            }
            k++;
            bigsavePW.print("<tr class=" + ((k & 1) > 0 ? "\"odd\"" : "\"even\"") + ">");
            // The node cell links down to the anchor written in the error section, and it also
            // names itself with a trailing "back" so that section's back link can return here.
            bigsavePW.print("<td><a HREF=\"#" + itemStats.itemDescription + "\" NAME=\"" + itemStats.itemDescription + "back\">" + itemStats.itemDescription + "</a></td>");
            if (itemStats.numInError == 0) {
                bigsavePW.print("<td class=\"number\">" + itemStats.numInError + "</td>");
            } else {
                bigsavePW.print("<td class=\"number\"><span style='color:red'>" + itemStats.numInError + "</span></td>");
            }
            bigsavePW.print("<td class=\"number\">" + itemStats.numProKept + "</td>");
            // Per-packet and longest one-shot times of 100 ms or more are shown in red.
            if (itemStats.milliSecondsPerPacket < 100) {
                bigsavePW.print("<td class=\"number\">" + itemStats.milliSecondsPerPacket + "</td>");
            } else {
                bigsavePW.print("<td class=\"number\"><span style='color:red'>" + itemStats.milliSecondsPerPacket + "</span></td>");
            }
            if (itemStats.longestMillis < 100) {
                bigsavePW.print("<td class=\"number\">" + itemStats.longestMillis + "</td>");
            } else {
                bigsavePW.print("<td class=\"number\"><span style='color:red'>" + itemStats.longestMillis + "</span></td>");
            }
            // Per-node kilobytes are computed as numBytes / 1000 + 1; for example, 2500 bytes
            // shows 3 and 0 bytes shows 1, whereas the totals row does not add one.
            bigsavePW.print("<td class=\"number\">" + (itemStats.numBytes / 1000 + 1) + "</td>");
            bigsavePW.print("<td class=\"number\">" + itemStats.deadDogReject + "</td>");
            bigsavePW.print("<td class=\"number\">" + itemStats.neverSaveReject + "</td>");
            bigsavePW.print("<td class=\"number\">" + itemStats.excludeSaveReject + "</td>");
            bigsavePW.print("<td class=\"number\">" + itemStats.cleanupSaveReject + "</td>");
            bigsavePW.print("<td class=\"number\">" + itemStats.zDeviceReject + "</td>");
            bigsavePW.print("<td class=\"number\">" + itemStats.tooBigReject + "</td>");
            bigsavePW.print("<td class=\"number\">" + (itemStats.sqlTime + itemStats.initTime) + "</td>");
            bigsavePW.println("</tr>");
        }

        bigsavePW.println("<tr colspan=\"12\"><td height=\"12\"></tr>");
        bigsavePW.print("<tr class=\"total\">");
        bigsavePW.print("<td colspan=\"11\">&nbsp</td>");
        bigsavePW.println("</tr>");
        bigsavePW.println("</table>");
        bigsavePW.println("</p>");
        bigsavePW.println("<hr /><p>");
        bigsavePW.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
        bigsavePW.print("<tr>");
        bigsavePW.print("<td width=\"33%\" class=\"title\">BigSaveSummary</td>");
        bigsavePW.println("<td width=\"33%\" >&nbsp;</td>");
        bigsavePW.print("</tr>");
        bigsavePW.println("</table>");

        // Each errorReport entry is treated as a String whose text up to the first space is the
        // node key. That key becomes the anchor name and the lookup key for FrontEndStatus and
        // saveDataItemStats.
        if (errorReport != null) {
            bigsavePW.println("<p class=MsoNormal><pre>");
            String shortError = null;
            String msg;
            // The for-update prints the closing anchor tag, so it runs after every entry,
            // including an entry skipped by the continue below.
            for (Iterator iter2 = errorReport.iterator(); iter2.hasNext(); bigsavePW.println("</a>")) {
                msg = (String) iter2.next();
                shortError = msg.substring(0, msg.indexOf(" "));
                bigsavePW.print("<a HREF=\"#" + shortError + "back\">back</a>");
                bigsavePW.println("<a NAME=\"" + shortError + "\">");
                // Any exception from the status lookup or its toString leaves that line out, and
                // the message is still printed.
                try {
                    FrontEndStatus frontEndPerformance = FrontEndStatus.get(shortError);
                    bigsavePW.println(frontEndPerformance.toString());
                } catch (Exception exception) {
                }
                bigsavePW.println(msg);
                SaveDataItemStatistics saveDataItemStats = this.saveDataItemStats.get(shortError);
                // Without a record, only the message is printed and the miss is logged to the
                // console.
                if (saveDataItemStats == null) {
                    System.out.println("cannot find stats: " + shortError);
                    continue;
                }
                // Each reject list is printed under its heading only when it has entries.
                notSavedReport(bigsavePW, "NotSaved: DeadDog", saveDataItemStats.deadDogList);
                notSavedReport(bigsavePW, "NotSaved: NeverSave", saveDataItemStats.neverSaveList);
                notSavedReport(bigsavePW, "NotSaved: ExcludeProperty", saveDataItemStats.excludeSaveList);
                notSavedReport(bigsavePW, "NotSaved: DatabaseCleanup", saveDataItemStats.cleanupSaveList);
                notSavedReport(bigsavePW, "NotSaved: Z: device", saveDataItemStats.zDeviceList);
                notSavedReport(bigsavePW, "NotSaved: Property too big", saveDataItemStats.tooBigList);
                notSavedReport(bigsavePW, "NotSaved: Alarm property never or excluded", saveDataItemStats.alarmNeverOrExcluded);
            }

            bigsavePW.println("</pre></p>");
        }
        bigsavePW.println("</body>");
        bigsavePW.println("</html>");
        bigsavePW.close();

    }

    /**
     * Appends a tab-indented heading, then the entries right-aligned in 19-character fields, five
     * per line, and prints it all with one println. A null or empty list prints nothing.
     */
    private void notSavedReport(PrintWriter bigsavePW, String str, java.util.List<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        java.util.Iterator iter3 = list.iterator();
        int k = 0;
        // The builder starts with the heading, a line break and two tabs, so the first entry lines
        // up with the later rows.
        StringBuilder notSavedReportLine = new StringBuilder((new StringBuilder()).append("\t").append(str).append("\r\n\t\t").toString());
        Formatter formatter = new Formatter(notSavedReportLine);
        String errorFormat = "%19s ";
        // five entries per line
        for (; iter3.hasNext(); k++) {
            formatter.format(errorFormat, iter3.next());
            // After the fifth entry a new indented line starts, and k is set to -1 so the loop's
            // k++ brings it back to 0; for example, seven entries leave k at 2.
            if (k + 1 >= 5) {
                formatter.format("\r\n\t\t", new Object[0]);
                k = -1;
            }
        }

        // A partly filled last line gets its own line break; when the count is a multiple of five,
        // the break from the loop is already there.
        if (k != 0) {
            formatter.format("\r\n", new Object[0]);
        }
        bigsavePW.println(notSavedReportLine.toString());
    }

    /**
     * Writes the count to the given writer and, if there are any entries, lays out the sorted
     * entries of the chosen list in four columns on the page that bigSaveReport links to. Any
     * exception is printed to the console rather than thrown.
     */
    public void bigSaveBypassedDevicesReport(PrintWriter bigsaveDevicesPW, int saveSetGroup, boolean longTerm) {
        if (!bigSave) {
            return;
        }
        try {
            String blanks = "&nbsp;";


            java.util.LinkedList a[];
            java.util.List workingList;
            if (longTerm) {
                workingList = longTermBypassedDevices;
            } else {
                workingList = shortTermBypassedDevices;
            }
            // The count line goes to the caller's writer even when it is zero; in that case the
            // method then stops with no HTML page.
            int numBypassed = workingList.size();
            bigsaveDevicesPW.println("There were " + numBypassed + " bypassed device/properties, longTerm: " + longTerm);
            if (numBypassed == 0) {
                return;
            }
            // Sorts the stored list in place, so the columns read alphabetically top to bottom and
            // then left to right.
            Collections.sort(workingList);
            a = new LinkedList[4];
            int i;
            for (i = 0; i < 4; i++) {
                a[i] = new LinkedList();
            }

            // split the sorted list into four nearly equal columns
            int sh0 = (numBypassed + 3) / 4;
            // For example, 10 entries give 13/4 = 3, 12/4 = 3 and 11/4 = 2, and the last column
            // takes the remaining 2. The first column is never shorter than the others.
            int sh1 = (numBypassed + 2) / 4;
            int sh2 = (numBypassed + 1) / 4;

            i = 0;

            // Entries are dealt out in order, filling column 0 first, so each column holds a
            // contiguous run of the sorted list.
            for (java.util.Iterator iter = workingList.iterator(); iter.hasNext();) {
                String str = (String) iter.next();
                if (i < sh0) {
                    a[0].add(str);
                } else if (i < sh0 + sh1) {
                    a[1].add(str);
                } else if (i < sh0 + sh1 + sh2) {
                    a[2].add(str);
                } else {
                    a[3].add(str);
                }
                i++;
            }
            String desc = null;
            // The file prefix must match the link written by bigSaveReport for the same longTerm
            // choice.
            if (longTerm) {
                desc = "BigSaveBypassedDevices_";
            } else {
                desc = "BigSaveShortTermBypassedDevices_";
            }
            PrintWriter pw = Monitor.daePrintWriter("saveRestore", desc, Integer.toString(saveSetGroup) + ".html", 20, 30);
            pw.println("<html>");
            pw.println("<head>");
            pw.println("<title>BigSaveBypassedDevices, total: " + numBypassed + "</title>");
            pw.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"http://web.example/controls/stylesheets/acneterrors.css\">");
            pw.println("</head>");
            pw.println("<body>");
            pw.println("<p>");
            pw.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
            pw.print("<tr>");
            pw.print("<td width=\"33%\" class=\"title\">BigSaveBypassedDevices, total: " + numBypassed + "</td>");
            pw.print("<td width=\"33%\">&nbsp;</td>");
            pw.print("</tr>");
            pw.println("</table>");
            pw.println("</p>");
            pw.println("<p><hr />");
            pw.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"1\" border=\"0\" cols=\"4\">");
            pw.print("<tr class=\"header\">");
            pw.print("<th>Bypassed:</th>");
            pw.print("<th>Bypassed:</th>");
            pw.print("<th>Bypassed:</th>");
            pw.print("<th>Bypassed:</th>");
            pw.println("</tr>");
            int rowCnt = 0;
            pw.print("<tr class=" + ((rowCnt & 1) > 0 ? "\"odd\"" : "\"even\"") + ">");

            // Rows are driven by the first column, which is the longest, and shorter columns are
            // padded with a non-breaking space; the for-update closes each row.
            for (java.util.Iterator iter0 = a[0].iterator(), iter1 = a[1].iterator(), iter2 = a[2].iterator(), iter3 = a[3].iterator(); iter0.hasNext(); pw.println("</tr>")) {
                rowCnt++;
                pw.print("<tr class=" + ((rowCnt & 1) > 0 ? "\"odd\"" : "\"even\"") + ">");
                pw.print("<td class=\"left\">" + (String) iter0.next() + "</td>");
                if (iter1.hasNext()) {
                    pw.print("<td class=\"left\">" + (String) iter1.next() + "</td>");
                } else {
                    pw.print("<td class=\"left\">" + blanks + "</td>");
                }
                if (iter2.hasNext()) {
                    pw.print("<td class=\"left\">" + (String) iter2.next() + "</td>");
                } else {
                    pw.print("<td class=\"left\">" + blanks + "</td>");
                }
                if (iter3.hasNext()) {
                    pw.print("<td class=\"left\">" + (String) iter3.next() + "</td>");
                } else {
                    pw.print("<td class=\"left\">" + blanks + "</td>");
                }
            }

            pw.println("</body>");
            pw.println("</html>");
            pw.close();
        } catch (Exception exception) {
            System.out.println("SaveStatistics, bypassed report " + exception);
            exception.printStackTrace();
        }


    }

    /**
     * Writes the protocol coverage page linked from the summary: one row per node from
     * classCodeStatistics, overall percentages, then each node's detailed entries. Afterwards it
     * drops the statistics, so it produces output at most once per object.
     */
    public void bigSavePlotReport(PrintWriter ignore, int saveSetGroup) {

        if (!bigSave) {
            return;
        }
        // Either a non-big save or an already written report ends the call before any file is
        // opened.
        if (!wantFTPSnapshotStats) {
            return;
        }
        if (classCodeStatistics == null) {
            return;
        }
        try {

            PrintWriter plotReportfilePW = Monitor.daePrintWriter("saveRestore", "DataAcquisitionProtocols_", Integer.toString(saveSetGroup) + ".html", 20, 30);
            plotReportfilePW.println("<html>");
            plotReportfilePW.println("<head>");
            plotReportfilePW.println("<title>DataAcquisitionProtocols</title>");
            plotReportfilePW.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"http://web.example/controls/stylesheets/acneterrors.css\">");
            plotReportfilePW.println("</head>");
            plotReportfilePW.println("<body>");
            plotReportfilePW.println("<p>");
            plotReportfilePW.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
            plotReportfilePW.print("<tr>");
            plotReportfilePW.print("<td width=\"33%\" class=\"title\">DataAcquisitionProtocols</td>");
            plotReportfilePW.print("<td width=\"33%\">&nbsp;</td>");
            plotReportfilePW.print("</tr>");
            plotReportfilePW.println("</table>");
            plotReportfilePW.println("</p>");
            plotReportfilePW.println("<p><hr />");
            plotReportfilePW.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"1\" border=\"0\" cols=\"15\">");
            plotReportfilePW.print("<tr class=\"header\">");
            plotReportfilePW.print("<th>Node</th>");
            plotReportfilePW.print("<th>Alarms</th>");
            plotReportfilePW.print("<th>Clock</th>");
            plotReportfilePW.print("<th>BigMsg</th>");
            plotReportfilePW.print("<th>Gets32</th>");
            plotReportfilePW.print("<th>'96FTP</th>");
            plotReportfilePW.print("<th>'96Snap</th>");
            plotReportfilePW.print("<th class=\"right\">FTP%</th>");
            plotReportfilePW.print("<th class=\"right\">Snap%</th>");
            plotReportfilePW.print("<th class=\"right\">FTPYes</th>");
            plotReportfilePW.print("<th class=\"right\">FTPNo</th>");
            plotReportfilePW.print("<th class=\"right\">SnapYes</th>");
            plotReportfilePW.print("<th class=\"right\">SnapNo</th>");
            plotReportfilePW.print("<th class=\"right\">Errors</th>");
            plotReportfilePW.print("<th class=\"right\">Keeper</th>");
            plotReportfilePW.println("</tr>");


            int rowCnt = 0;
            plotReportfilePW.print("<tr class=" + ((rowCnt & 1) > 0 ? "\"odd\"" : "\"even\"") + ">");

            int totalFTPEstimatedSupportYes = 0;
            int totalFTPEstimatedSupportNo = 0;
            int totalSnapEstimatedSupportYes = 0;
            int totalSnapEstimatedSupportNo = 0;
            int alarmSupportYesTotal = 0;
            int alarmSupportNoTotal = 0;
            int clockOkYesTotal = 0;
            int clockOkNoTotal = 0;
            for (java.util.Iterator iter = classCodeStatistics.values().iterator(); iter.hasNext();) {
                PlotClassCodeStatistics classCodeStats = (PlotClassCodeStatistics) iter.next();
                int ftpYes = 0;
                int ftpNo = 0;
                int snapYes = 0;
                int snapNo = 0;
                int errors = 0;

                // Per-node capabilities come from FrontEndStatus for the node name; BigMsg support
                // is looked up in AcnetNodeTables by the status's trunk and node numbers.
                FrontEndStatus frontEndPerformance = FrontEndStatus.get(classCodeStats.nodeName);
                boolean doesBigMes = false;
                if (AcnetNodeTables.doesBigMes((short) frontEndPerformance.trunk(), (short) frontEndPerformance.node())) {
                    doesBigMes = true;
                }
                boolean gets32 = false;
                if (frontEndPerformance.doesGetsSets32()) {
                    gets32 = true;
                }
                java.util.Iterator iter1 = classCodeStats.codes.values().iterator();
                // Uses the same Java pseudo-node test as the PlotClassCodeStatistics constructor
                // and passes it to ClassCode, so class codes are judged for the right kind of
                // front-end.
                boolean isJava = frontEndPerformance.getServiceAcnetNodeInfo().isPseudoNode() && frontEndPerformance.getServiceAcnetNodeInfo().isJava();

                while (iter1.hasNext()) {
                    PlotClassCodeStatistics.PlotClassCodeStatisticsEntry classCodeStatsEntry = (PlotClassCodeStatistics.PlotClassCodeStatisticsEntry) iter1.next();
                    // FTP and snapshot entries each count toward their own yes or no total,
                    // according to whether ClassCode says the front-end implements that code.
                    if (classCodeStatsEntry.isFtp) {
                        if (ClassCode.isFrontEndImplementation(isJava, classCodeStatsEntry.code, false)) {
                            ftpYes += classCodeStatsEntry.count;
                        } else {
                            ftpNo += classCodeStatsEntry.count;
                        }
                        continue;
                    }
                    if (classCodeStatsEntry.isSnap) {
                        if (ClassCode.isFrontEndImplementation(isJava, classCodeStatsEntry.code, true)) {
                            snapYes += classCodeStatsEntry.count;
                        } else {
                            snapNo += classCodeStatsEntry.count;
                        }
                        continue;
                    }
                    // An error entry counts as unsupported for both protocols and also adds to the
                    // Errors column.
                    if (classCodeStatsEntry.isError) {
                        errors += classCodeStatsEntry.count;
                        ftpNo += classCodeStatsEntry.count;
                        snapNo += classCodeStatsEntry.count;
                    }
                }

                // Percentages use integer division and stay 0 when there is nothing to count; for
                // example, 30 yes and 10 no give 75.
                int ftpPercent = 0;
                if (ftpYes + ftpNo > 0) {
                    ftpPercent = (ftpYes * 100) / (ftpYes + ftpNo);
                }
                int snapPercent = 0;
                if (snapYes + snapNo > 0) {
                    snapPercent = (snapYes * 100) / (snapYes + snapNo);
                }


                rowCnt++;
                plotReportfilePW.print("<tr class=" + ((rowCnt & 1) > 0 ? "\"odd\"" : "\"even\"") + ">");
                plotReportfilePW.print("<td><a HREF=\"#" + classCodeStats.nodeName + "\" NAME=\"" + classCodeStats.nodeName + "back\">" + classCodeStats.nodeName + "</a></td>");
                if (frontEndPerformance.isAlarmer()) {
                    plotReportfilePW.print("<td class=\"left\">Yes</td>");
                } else {
                    plotReportfilePW.print("<td class=\"left\"><span style='color:red'>No</span></td>");
                }
                if (frontEndPerformance.isClockOk()) {
                    plotReportfilePW.print("<td class=\"left\">Yes</td>");
                } else {
                    plotReportfilePW.print("<td class=\"left\"><span style='color:red'>No</span></td>");
                }
                if (doesBigMes) {
                    plotReportfilePW.print("<td class=\"left\">Yes</td>");
                } else {
                    plotReportfilePW.print("<td class=\"left\"><span style='color:red'>No</span></td>");
                }
                if (gets32) {
                    plotReportfilePW.print("<td class=\"left\">Yes</td>");
                } else {
                    plotReportfilePW.print("<td class=\"left\"><span style='color:red'>No</span></td>");
                }
                // These columns come from flags set while the entries were built. A flag is true
                // if any FTP or snapshot class code of the node reported support for that
                // protocol.
                if (!classCodeStats.supports96FTPProtocol) {
                    plotReportfilePW.print("<td class=\"left\"><span style='color:red'>No</td>");
                } else {
                    plotReportfilePW.print("<td class=\"left\">Yes</td>");
                }
                if (!classCodeStats.supports96SnapshotProtocol) {
                    plotReportfilePW.print("<td class=\"left\"><span style='color:red'>No</td>");
                } else {
                    plotReportfilePW.print("<td class=\"left\">Yes</td>");
                }

                // A node with no supported readings is shown in red, whatever its no count.
                if (ftpYes == 0) {
                    plotReportfilePW.print("<td class=\"number\"><span style='color:red'>" + Integer.toString(ftpPercent) + "</td>");
                } else {
                    plotReportfilePW.print("<td class=\"number\">" + Integer.toString(ftpPercent) + "</td>");
                }
                if (snapYes == 0) {
                    plotReportfilePW.print("<td class=\"number\"><span style='color:red'>" + Integer.toString(snapPercent) + "</td>");
                } else {
                    plotReportfilePW.print("<td class=\"number\">" + Integer.toString(snapPercent) + "</td>");
                }
                plotReportfilePW.print("<td class=\"number\">" + Integer.toString(ftpYes) + "</td>");
                plotReportfilePW.print("<td class=\"number\">" + Integer.toString(ftpNo) + "</td>");
                plotReportfilePW.print("<td class=\"number\">" + Integer.toString(snapYes) + "</td>");
                plotReportfilePW.print("<td class=\"number\">" + Integer.toString(snapNo) + "</td>");
                if (errors == 0) {
                    plotReportfilePW.print("<td class=\"number\">" + Integer.toString(0) + "</td>");
                } else {
                    plotReportfilePW.print("<td class=\"number\"><span style='color:red'>" + Integer.toString(errors) + "</td>");
                }
                // When the maintainer text contains the character with code 40, only the text
                // before it is kept, minus one more character just ahead of it.
                String maintainer = frontEndPerformance.getServiceAcnetNodeInfo().getMaintainer();
                if (maintainer.indexOf(40) != -1) {
                    maintainer = maintainer.substring(0, maintainer.indexOf(40) - 1);
                }
                plotReportfilePW.print("<td nowrap class=\"number\">" + maintainer + "</td>");
                plotReportfilePW.println("</tr>");

                // Alarm and clock tallies count nodes, while the FTP and snapshot totals below sum
                // readings.
                if (frontEndPerformance.isAlarmer()) {
                    alarmSupportYesTotal++;
                } else {
                    alarmSupportNoTotal++;
                }
                if (frontEndPerformance.isClockOk()) {
                    clockOkYesTotal++;
                } else {
                    clockOkNoTotal++;
                }

                totalFTPEstimatedSupportYes += ftpYes;
                totalFTPEstimatedSupportNo += ftpNo;
                totalSnapEstimatedSupportYes += snapYes;
                totalSnapEstimatedSupportNo += snapNo;


            }

            plotReportfilePW.println("<tr colspan=\"15\"><td height=\"15\"></tr>");
            plotReportfilePW.println("</tr>");
            plotReportfilePW.println("</table>");
            plotReportfilePW.println("<p class=MsoNormal><pre>");
            // Overall lines are printed only when their denominators are nonzero; for example, 8
            // alarming nodes and 2 others print 80%.
            if (alarmSupportYesTotal + alarmSupportNoTotal > 0) {
                plotReportfilePW.println("Front-ends supporting alarms: " + Integer.toString((alarmSupportYesTotal * 100) / (alarmSupportYesTotal + alarmSupportNoTotal)) + "%.");
            }
            if (clockOkYesTotal + clockOkNoTotal > 0) {
                plotReportfilePW.println("Front-ends supporting clock: " + Integer.toString((clockOkYesTotal * 100) / (clockOkYesTotal + clockOkNoTotal)) + "%.");
            }

            if (totalFTPEstimatedSupportYes + totalFTPEstimatedSupportNo > 0) {
                plotReportfilePW.println("Accelerator readings supported by fast time plot protocol: " + Integer.toString((totalFTPEstimatedSupportYes * 100) / (totalFTPEstimatedSupportYes + totalFTPEstimatedSupportNo)) + "%.");
            }

            if (totalSnapEstimatedSupportYes + totalSnapEstimatedSupportNo > 0) {
                plotReportfilePW.println("Accelerator readings supported by snapshot plot protocol: " + Integer.toString((totalSnapEstimatedSupportYes * 100) / (totalSnapEstimatedSupportYes + totalSnapEstimatedSupportNo)) + "%.");
            }
            plotReportfilePW.println(" ");


            // Detail blocks carry the anchors targeted by the row links above, each with a back
            // link to its row.
            for (java.util.Iterator iter = classCodeStatistics.values().iterator(); iter.hasNext();) {
                PlotClassCodeStatistics classCodeStats = (PlotClassCodeStatistics) iter.next();

                plotReportfilePW.print("<a HREF=\"#" + classCodeStats.nodeName + "back\">back</a>");
                plotReportfilePW.println("<a NAME=\"" + classCodeStats.nodeName + "\">");
                plotReportfilePW.println(classCodeStats.report());
            }
            // Clearing and nulling the map and turning off the switch make this report one-shot:
            // later ftpSnap calls store nothing, and a second call here returns early.
            classCodeStatistics.clear();
            classCodeStatistics = null;
            wantFTPSnapshotStats = false;
            plotReportfilePW.println("</pre></p>");

            plotReportfilePW.println("</body>");
            plotReportfilePW.println("</html>");
            plotReportfilePW.close();

        } catch (Exception exception) {
            System.out.println("SaveStatistics, plot report " + exception);
            exception.printStackTrace();
        }


    }

    /**
     * Per-node counters for one save. As a ReceiveData it is handed replies directly, and the
     * report code reads its package-visible fields and reject lists.
     */
    class SaveDataItemStatistics
            implements ReceiveData, Serializable {

        private static final long serialVersionUID = -7772167854547723620L;
        String itemDescription;
        long sqlTime;
        long initTime;
        Date initCompleteTime;
        int numProKept;
        int deadDogReject;
        int neverSaveReject;
        int excludeSaveReject;
        int cleanupSaveReject;
        int zDeviceReject;
        int tooBigReject;
        boolean nonOperationalReject;
        int numInError;
        int numProReturned;
        /**
         * Per-packet and longest times in milliseconds; they may be replaced from FrontEndStatus
         * when the summary is built.
         */
        int milliSecondsPerPacket = 0;
        int longestMillis = 0;
        int numBytes = 0;
        /**
         * Device lists behind each reject count, printed by notSavedReport in the error section of
         * the summary.
         */
        LinkedList<String> deadDogList = new LinkedList<String>();
        LinkedList<String> neverSaveList = new LinkedList<String>();
        LinkedList<String> excludeSaveList = new LinkedList<String>();
        LinkedList<String> cleanupSaveList = new LinkedList<String>();
        LinkedList<String> zDeviceList = new LinkedList<String>();
        LinkedList<String> tooBigList = new LinkedList<String>();
        LinkedList<String> alarmNeverOrExcluded = new LinkedList<String>();

        /**
         * Registers this record in the enclosing object's map under the given description, so the
         * record is findable as soon as it is constructed.
         */
        public SaveDataItemStatistics(String itemDescription) {

            this.itemDescription = new String(itemDescription);
            saveDataItemStats.put(itemDescription, this);


        }

        public String toString() {
            return itemDescription + " NumProKept: " + numProKept + " DeadDog: " + deadDogReject + " NeverSave: " + neverSaveReject + " ExcludeSave: " + excludeSaveReject + " Cleanup:" + cleanupSaveReject + " Zdevice: " + zDeviceReject + " TooBig: " + tooBigReject + " NonOperReject: " + nonOperationalReject + " SQLTime: " + sqlTime + " InitTime " + initTime;

        }

        /**
         * Counts a reply with nonzero status as an error and every reply as returned. Once
         * returned replies reach numProKept the completion line is printed, and it is printed
         * again for each reply after that.
         */
        public void receiveData(WhatDaq whatDaq, int tag, int status, int sizeInBytes, byte data[], Date when, CollectionContext replyContext, boolean lastTime) {

            if (status != 0) {
                numInError++;
            }
            if (++numProReturned >= numProKept) {
                System.out.println("Save piece " + itemDescription + " completed.  " + numProKept + " gathered, " + numInError + " in error.");
            }
        }
    }

    /**
     * Holds, for one node, how many of its devices fall under each plot class code result,
     * gathered in the constructor by querying class codes in batches. It also records whether any
     * code showed 96 FTP or snapshot protocol support.
     */
    class PlotClassCodeStatistics {

        /**
         * One distinct result for a node, which is an FTP code, a snapshot code or an error, with
         * its count and up to three example device names.
         */
        class PlotClassCodeStatisticsEntry {
            boolean isSnap;
            boolean isFtp;
            boolean isError;
            int code;
            int count;
            String examples[];
            String description;

            /**
             * In every call made here exactly one of isFtp, isSnap and isError is true, and that
             * flag picks the description source. For FTP and snapshot codes it also sets the
             * enclosing node's protocol flag when ClassCode reports support.
             */
            public PlotClassCodeStatisticsEntry(boolean isJava, WhatDaq whatDaq, ClassCode classCode, boolean isFtp, boolean isSnap, boolean isError, int codeOrError) {
                description = null;
                count = 1;
                examples = new String[3];
                this.isSnap = isSnap;
                this.isFtp = isFtp;
                this.isError = isError;
                code = codeOrError;
                examples[0] = new String(whatDaq.getDeviceName());
                if (this.isError) {
                    // Error text comes from the node's error cache; an exception while reading it
                    // leaves description null, which report then prints as the word null.
                    AcnetError acnetError = errorCache.put(codeOrError);
                    try {
                        description = acnetError.getText();
                    } catch (Exception exception) {
                    }
                } else if (this.isFtp) {
                    description = classCode.getFTPDescription();
                    if (classCode.supports96FTPProtocol(isJava)) {
                        supports96FTPProtocol = true;
                    }
                } else if (this.isSnap) {
                    description = classCode.getSnapDescription();
                    if (classCode.supports96SnapshotProtocol(isJava)) {
                        supports96SnapshotProtocol = true;
                    }
                }
            }

            /**
             * Raises the count and stores the device name in the first empty example slot. Slot 0
             * is filled in the constructor, so this fills slots 1 and 2 and afterwards only
             * counts.
             */
            public void incrementCount(WhatDaq whatDaq, ClassCode classCode) {
                count++;
                for (int i = 0; i < 3; i++) {
                    if (examples[i] == null) {
                        examples[i] = new String(whatDaq.getDeviceName());
                        return;
                    }
                }

            }

            /**
             * Formats the kind, code, description, count and examples. Error codes are masked to
             * 16 bits and shown in hex, so -2 becomes 0xfffe; other codes are shown in decimal.
             */
            public String report() {
                StringBuffer stringBuffer = new StringBuffer();
                if (isFtp) {
                    stringBuffer.append("Ftp");
                } else if (isSnap) {
                    stringBuffer.append("Snap");
                } else if (isError) {
                    stringBuffer.append("Error");
                }
                stringBuffer.append(" code: ");
                if (isError) {
                    stringBuffer.append("0x" + Integer.toHexString(code & 0xffff) + ", " + description);
                } else {
                    stringBuffer.append(Integer.toString(code) + ", " + description);
                }
                stringBuffer.append(", count: " + count + ", examples: " + examples[0]);
                if (examples[1] != null) {
                    stringBuffer.append(", " + examples[1]);
                }
                if (examples[2] != null) {
                    stringBuffer.append(", " + examples[2]);
                }
                return stringBuffer.toString();
            }
        }

        /**
         * Keyed by "Error:n", "FTP:n" or "Snap:n", so each distinct result gets one entry per
         * node.
         */
        HashMap<String, PlotClassCodeStatisticsEntry> codes;
        AcnetError.AcnetErrorCache errorCache;
        /**
         * Passed unchanged to PlotClassCode.getPlotClassCode; nothing here sets it to anything but
         * false.
         */
        boolean ping;
        String nodeName;
        boolean supports96FTPProtocol;
        boolean supports96SnapshotProtocol;
        boolean missingNeededAlarmSupport;
        long elapsedMillis;

        /**
         * Walks the device list once, checking alarm support and batching the devices with
         * property index 12. It then queries class codes per batch and tallies the results;
         * elapsedMillis records how long all of that took.
         */
        public PlotClassCodeStatistics(String nodeName, java.util.List daqList) {

            codes = new HashMap<String, PlotClassCodeStatisticsEntry>();
            errorCache = new AcnetError.AcnetErrorCache();
            ping = false;
            supports96FTPProtocol = false;
            supports96SnapshotProtocol = false;
            missingNeededAlarmSupport = false;
            elapsedMillis = 0L;
            this.nodeName = new String(nodeName);
            FrontEndStatus frontEndPerformance = FrontEndStatus.get(nodeName);

            boolean isAlarmer = frontEndPerformance.isAlarmer();
            // The node is treated as Java only when its service node is both a pseudo node and a
            // Java node.
            boolean isJavaPseudoService = frontEndPerformance.getServiceAcnetNodeInfo().isPseudoNode() & FrontEndStatus.get(nodeName).getServiceAcnetNodeInfo().isJava();


            Date startTime = new Date();
            boolean loopTime = true;

            List currentBatch = null;

            java.util.Iterator daqIter = daqList.iterator();

            // analog status devices are queried in batches of up to 50
            int statusSize = 50;
            // Each pass fills one batch from where the shared iterator stopped, and a pass that
            // adds nothing leaves loopTime false and ends the loop. For example, 120 matching
            // devices give batches of 50, 50 and 20, followed by one empty pass.
            while (loopTime) {
                loopTime = false;
                currentBatch = new LinkedList();
                int batchIndex = 0;
                int statsRequestSize = statusSize;
                while (daqIter.hasNext()) {
                    WhatDaq whatDaq = (WhatDaq) daqIter.next();
                    // A non-alarming node that has devices with property index 1 or 5 is flagged
                    // and logged, but only once.
                    if (!isAlarmer && !missingNeededAlarmSupport && (whatDaq.getPropertyIndex() == 1 || whatDaq.getPropertyIndex() == 5)) {
                        missingNeededAlarmSupport = true;
                        System.out.println("SaveStatistics, missing needed alarm support: " + this.nodeName);
                    }
                    if (whatDaq.getPropertyIndex() != 12) {
                        continue;
                    }
                    currentBatch.add(whatDaq);
                    loopTime = true;
                    batchIndex++;
                    // When the batch reaches its size the inner loop breaks. statusSize is set to
                    // the count taken, which equals the size just used, so every full batch has
                    // the same size.
                    if (--statsRequestSize > 0) {
                        continue;
                    }
                    statusSize = batchIndex;
                    break;
                }
                if (batchIndex > 0) {
                    String errorOrCode;
                    int errorOrCodeEntryIndex = 0;

                    // The i-th class code result is paired with the i-th device of the batch
                    // through errorOrCodeEntryIndex, so results must come back in batch order.
                    java.util.Iterator classCodeIter = PlotClassCode.getPlotClassCode(currentBatch, ping).iterator();
                    Thread.yield();
                    while (classCodeIter.hasNext()) {
                        ClassCode plotClassCode = (ClassCode) classCodeIter.next();
                        WhatDaq whatDaq = (WhatDaq) currentBatch.get(errorOrCodeEntryIndex);
                        PlotClassCodeStatisticsEntry plotClassCodeStatsEntry = null;
                        // A nonzero error files the device under that error only; otherwise the
                        // device is counted under both its FTP code and its snapshot code.
                        if (plotClassCode.getError() != 0) {
                            errorOrCode = "Error:" + plotClassCode.getError();
                            plotClassCodeStatsEntry = codes.get(errorOrCode);
                            if (plotClassCodeStatsEntry != null) {
                                plotClassCodeStatsEntry.incrementCount(whatDaq, plotClassCode);
                            } else {
                                codes.put(errorOrCode, new PlotClassCodeStatisticsEntry(isJavaPseudoService, whatDaq, plotClassCode, false, false, true, plotClassCode.getError()));
                            }
                        } else {
                            errorOrCode = "FTP:" + plotClassCode.getFTP();
                            plotClassCodeStatsEntry = codes.get(errorOrCode);
                            if (plotClassCodeStatsEntry != null) {
                                plotClassCodeStatsEntry.incrementCount(whatDaq, plotClassCode);
                            } else {
                                codes.put(errorOrCode, new PlotClassCodeStatisticsEntry(isJavaPseudoService, whatDaq, plotClassCode, true, false, false, plotClassCode.getFTP()));
                            }
                            errorOrCode = "Snap:" + plotClassCode.getSnap();
                            plotClassCodeStatsEntry = codes.get(errorOrCode);
                            if (plotClassCodeStatsEntry != null) {
                                plotClassCodeStatsEntry.incrementCount(whatDaq, plotClassCode);
                            } else {
                                codes.put(errorOrCode, new PlotClassCodeStatisticsEntry(isJavaPseudoService, whatDaq, plotClassCode, false, true, false, plotClassCode.getSnap()));
                            }
                        }
                        errorOrCodeEntryIndex++;

                    }

                }
            }
            elapsedMillis = (new Date()).getTime() - startTime.getTime();
        }

        /**
         * Starts with the node name and elapsed time, then adds one tab-indented line per entry;
         * the for-update appends each entry after it is fetched. Entries follow HashMap iteration,
         * which has no set order.
         */
        public String report() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(nodeName + ", in " + elapsedMillis + " milliSeconds");
            PlotClassCodeStatisticsEntry classCodeEntry = null;
            for (java.util.Iterator iter = codes.values().iterator(); iter.hasNext(); stringBuffer.append("\r\n\t" + classCodeEntry.report())) {
                classCodeEntry = (PlotClassCodeStatisticsEntry) iter.next();
            }

            return stringBuffer.toString();
        }
    }

    /**
     * The switch is shared by all instances and takes effect at the next call that checks it.
     */
    public static void setClassBugs(boolean classBugs) {
        SaveStatistics.classBugs = classBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

}
