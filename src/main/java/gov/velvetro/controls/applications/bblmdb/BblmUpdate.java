/*
 * Reads logged beam-current, charge and radiation or loss-monitor readings over a time window and
 * splits the window into stable-beam periods and beam-off periods. For each stable period it
 * writes background-subtracted per-device averages into the chip or BLM data tables. main parses
 * flags, takes start times from stored last-update times, then runs the chip, BLM, survey-sum and
 * fit stages in that order. The pipeline getPeriods, then get_charge, then record_device_data
 * shares mutable Period objects through raw ArrayLists. All database writes are gated by the
 * static updateSybase flag; otherwise each query is only printed.
 */
package gov.velvetro.controls.applications.bblmdb;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.dio.MatlabLogger;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Update the Booster blm database.
 */
public class BblmUpdate implements DbServer.Constants {
    
    /**
     * Count of entries searched in RAD_MAP and RAD_NAMES, which both hold 51 entries; the search
     * loop in get_chip stops at this bound.
     */
    private static final int NUMBER_RADS = 51;
    /**
     * Parallel to RAD_MAP: the device name at index k is the logger name for the chip name at
     * RAD_MAP[k]. For example, "S01" at index 1 maps to "G:RD0239".
     */
    private String[] RAD_NAMES =
        { "G:RD0238", "G:RD0239", "G:RD0240", "G:RD0241", "G:RD0242", "G:RD0243", "G:RD0244", "G:RD0245",
        "G:RD0246", "G:RD0247", "G:RD0248", "G:RD0249", "G:RD0192", "G:RD0193", "G:RD0194", "G:RD0195",
        "G:RD0196", "G:RD0197", "G:RD0198", "G:RD0199", "G:RD0200", "G:RD0201", "G:RD0202", "G:RD0203",
        "G:RD0209", "G:RD0210", "G:RD0211", "G:RD0212", "G:RD0213", "G:RD0214", "G:RD0215", "G:RD0216",
        "G:RD0217", "G:RD0218", "G:RD0224", "G:RD0225", "G:RD0226", "G:RD0227", "G:RD0228", "G:RD0229",
        "G:RD0230", "G:RD0231", "G:RD0232", "G:RD0233", "G:RD0234", "G:RD0235", "G:RD0236", "G:RD0237",
        "G:RD0208", "G:RD0250", "G:RD0251" };

    /**
     * Chip names as stored in booster_chip_names; get_chip matches each stored name here by exact
     * string equality to find its index in RAD_NAMES.
     */
    private String[] RAD_MAP =
        { "L01", "S01", "L02", "S02", "L03", "S03", "L04", "S04", "L05", "S05", "L06", "S06", "L07", "S07",
        "L08", "S08", "L09", "S09", "L10", "S10", "L11", "S11", "L12", "S12", "L13", "S13", "L14", "S14",
        "L15", "S15", "L16", "S16", "L17", "S17", "L18", "S18", "L19", "S19", "L20", "S20", "L21", "S21",
        "L22", "S22", "L23", "S23", "L24", "S24", "13X", "BWT", "MI8" };
    /**
     * Size of the fixed per-device arrays in get_chip, get_sum and fit_blm; get_blm_names stops
     * reading names once it reaches this count.
     */
    private static final int MAX_DEV = 60;

    /**
     * Decay constants per day, used as exponents with times measured in days in get_sum and
     * fit_blm. The short constant gives a half-life of 16.6356/9.242 ≈ 1.8 hours via
     * get_short_time.
     */
    private double LamdaS = 9.242;
    /**
     * Medium constant: 0.69315/0.1216053 ≈ 5.7 days half-life.
     */
    private double LamdaM = 0.1216053;
    /**
     * Long constant: 0.69315/0.00228762 ≈ 303 days half-life.
     */
    private double LamdaL = 0.00228762;

    /**
     * Stage switches set by main's command-line parsing; each one enables one of the chip, BLM,
     * survey-sum and fit stages.
     */
    private static boolean updateChip = false, updateBlm = false, updateSum = false, updateFits = false;

    /**
     * The sum stage only selects survey jobs whose job_id is at least this value.
     */
    private static int firstSurveyJob = 89;
    /**
     * The sum stage ends the program after handling the first job whose id is at or above this
     * value.
     */
    private static int lastSurveyJob = 110;
    // number of days to update
    private static long daysToUpdate = 30;

    // use last update logger time
    private static boolean useLastStart = true;
    /**
     * Used only when useLastStart is false; it must match dateFormat's "dd-MMM-yyyy HH:mm:ss"
     * pattern to parse.
     */
    private static final String startTest = "20-Feb-2015 00:00:00";

    // update sybase database
    private static boolean updateSybase = false;

    private static final String sybaseUser = "JA60ED58EB";

    // logger debug flag
    private static final boolean classBugs = false;

    /**
     * Printed on -help or on any unrecognized argument, after which the program exits.
     */
    private static final String helpMessage =
        "Usage: \n" + "-updateChip\n" + "-updateBlm\n" + "-updateSum\n" + "-updateFits\n" + "-updateSybase\n"
        + "-daysToUpdate n";

    /**
     * Shared by all the logger queries and diagnostics; it formats and parses in the default time
     * zone.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    /**
     * Keeps only the calendar day. main appends "+00:00:00" and reparses the result with
     * formatRead to get local midnight.
     */
    private static DateFormat formatDay = new SimpleDateFormat("MM/dd/yyyy");
    private static DateFormat formatRead = new SimpleDateFormat("MM/dd/yyyy+HH:mm:ss");

    /**
     * Main program
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) {
        ApplicationManager.init(new String[] { "" });

        // With no arguments, every stage flag stays false, so only the start and end times are
        // computed and printed before exit.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // This is a separate first pass, so -help anywhere on the line wins before any
                // other flag is applied. Matching is by prefix, so "-helpme" also triggers it.
                if (args[i].startsWith("-help")) {
                    System.out.println(helpMessage);
                    System.exit(0);
                }
            }

            // Prefix matching applies here too: "-updateChipX" sets updateChip. Any argument that
            // matches no prefix prints the help text and exits without running a stage.
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("-updateChip"))
                    updateChip = true;
                else if (args[i].startsWith("-updateBlm"))
                    updateBlm = true;
                else if (args[i].startsWith("-updateSum"))
                    updateSum = true;
                else if (args[i].startsWith("-updateFits"))
                    updateFits = true;
                else if (args[i].startsWith("-updateSybase"))
                    updateSybase = true;
                else if (args[i].startsWith("-daysToUpdate")) {
                    // Consumes the following argument as the day count and skips it with i++. A
                    // value of zero or less selects the end-at-midnight branch below.
                    daysToUpdate = Integer.parseInt(args[i + 1]);
                    i++;
                } else {
                    System.out.println(helpMessage);
                    System.exit(0);
                }
            }
        }

        // All four values are milliseconds since the Java epoch. Index 1 marks the start of a
        // range and index 2 its end.
        long chipTime1 = 0, chipTime2 = 0, blmTime1 = 0, blmTime2 = 0;
        BblmUpdate bupdate = new BblmUpdate();

        // Compute start and end time for update.
        try {
            // The stored last column is in seconds. Each query's first row gives the start of its
            // stage.
            if (useLastStart) {
                // set start times from database
                CachedResultSet rs =
                    DbServer.getDbServer("adbs").executeQuery("SELECT last from opsdb.booster_chip_times");
                // Only the first row is read; the table is expected to hold a single row.
                rs.next();
                // Multiplying by the long 1000L makes the product long, so a seconds value such as
                // 1,400,000,000 becomes 1.4e12 ms without int overflow.
                chipTime1 = rs.getInt(1) * 1000L; // seconds to milliseconds
                System.out.println("Last chipmunk update: " + dateFormat.format(new Date(chipTime1)));

                // The BLM stage keeps its own start time, separate from the chip stage.
                rs = DbServer.getDbServer("adbs").executeQuery("SELECT last from opsdb.booster_blm_times");
                rs.next();
                blmTime1 = rs.getInt(1) * 1000L; // seconds to milliseconds
                System.out.println("Last BLM update: " + new Date(blmTime1));
            } else {
                // set start times from constant for testing.
                try {
                    // With an externally given start time, writes are turned off, so the stored
                    // last-update times and data tables are not changed and queries are only
                    // printed.
                    if (updateSybase) {
                        System.out.println("Disabling Sybase update for externally input start time");
                        updateSybase = false;
                    }
                    Date date = dateFormat.parse(startTest);
                    // Both stages start from the same instant in this branch.
                    chipTime1 = blmTime1 = date.getTime();
                } catch (Exception e) {
                    // On a parse failure both start times stay 0, the Java epoch.
                    System.out.println("Error parsing proposed chipmunk start time " + startTest + ": "
                        + e.getMessage());
                }
            }

            // compute stop time from days
            if (daysToUpdate > 0) {
                // A fixed-length window, e.g. 30 days adds 30 × 86,400,000 = 2,592,000,000 ms.
                // daysToUpdate is long, so the product stays long.
                chipTime2 = chipTime1 + daysToUpdate * 24 * 3600 * 1000L;
                blmTime2 = blmTime1 + daysToUpdate * 24 * 3600 * 1000L;
            } else {
                // compute stop time from midnight today.
                String dstring = formatDay.format(new Date()) + "+00:00:00";
                try {
                    Date nd = formatRead.parse(dstring);
                    // daysToUpdate is zero or negative here: 0 ends at today's midnight, and -2
                    // ends at midnight two days earlier.
                    long tt = nd.getTime() + daysToUpdate * 24 * 60 * 60 * 1000L;

                    chipTime2 = blmTime2 = tt;

                    // Only this branch checks the range; an enabled stage whose start is after its
                    // end stops the program.
                    if (updateChip && chipTime1 > chipTime2) {
                        System.out.println("End time < Start time for chip update, exit");
                        System.exit(0);
                    }
                    if (updateBlm && blmTime1 > blmTime2) {
                        System.out.println("End time < Start time for blm update, exit");
                        System.exit(0);
                    }
                } catch (ParseException pe) {
                    System.out.println("Fatal error computing end date; " + pe.getMessage());
                    System.exit(0);
                }
            }
        } catch (SQLException e) {
            // Failing to read the last-update times ends main here, before any stage runs.
            System.out.println("Error obtaining last update times from database " + e.getMessage());
            return;
        }

        // Update chipmunk data.
        String msg = updateChip ? "Update" : "Don't update";
        System.out.println(msg + " chipmunk data from " + new Date(chipTime1) + " to " + new Date(chipTime2));

        // Elapsed time is measured even when the stage is skipped, and is reported in whole
        // seconds (truncated).
        long time0 = System.currentTimeMillis();
        if (updateChip) {
            bupdate.get_chip(chipTime1, chipTime2);
        }
        long dt1 = (System.currentTimeMillis() - time0) / 1000L;
        System.out.println("Chipmunk update took " + dt1 + " seconds");

        // Update BLM data
        msg = updateBlm ? "Update" : "Don't update";
        System.out.println(msg + " blm data from " + new Date(blmTime1) + " to " + new Date(blmTime2));

        // Same timing pattern for the BLM stage.
        long time1 = System.currentTimeMillis();
        if (updateBlm) {
            bupdate.get_blm(blmTime1, blmTime2);
        }
        long dt2 = (System.currentTimeMillis() - time1) / 1000L;
        System.out.println("BLM update took " + dt2 + " seconds");

        // Formats only the day of a survey job, so its separately stored start-of-day time can be
        // appended.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

        // Update the beam loss sums for each RAD survey
        if (updateSum) {
            // Walks survey jobs in the order the query returns them. Each job after the first gets
            // sums over the interval from the previous job's time to its own.
            try {
                // find jobs start times
                CachedResultSet rs =
                    DbServer.getDbServer("adbs").executeQuery(
                    "select date,start,job_id,fermi.toClink(date) from survdb.rad_survey_jobs where job_id>"
                    + "=" + firstSurveyJob);
                // Zero means no previous job yet. The first job only sets this value and gets no
                // sums.
                long lastTime = 0;

                while (rs.next()) {
                    // Column 1 supplies the day and column 2 the time of day as text.
                    Date date = rs.getTimestamp(1);
                    String stime = rs.getString(2).trim();
                    // A time without a colon gets one before its last two characters, e.g. "930"
                    // becomes "9:30" and "1415" becomes "14:15".
                    if (stime.indexOf(":") < 0) { // if missing separator, add "HH:MM"
                        int ls = stime.length();
                        stime = stime.substring(0, ls - 2) + ":" + stime.substring(ls - 2, ls);
                    }
                    // Appending ":00" adds seconds, so the string fits dateFormat, e.g.
                    // "05-Mar-2015 9:30:00".
                    String dstring = formatter.format(date) + " " + stime + ":00";
                    long time = 0;
                    try {
                        // If parsing fails, time stays 0 for this job.
                        time = dateFormat.parse(dstring).getTime();
                    } catch (ParseException pe) {
                        System.out.println("Error parsing date: " + dstring + " " + pe.getMessage());
                    }
                    // Holds clink seconds despite the name; it is only printed.
                    int javaTime = timeToClink(time);
                    int jobId = rs.getInt(3);

                    System.out.println("");
                    System.out.println("job: " + jobId + " full date: " + new Date(time) + " clinks "
                        + javaTime);

                    if (lastTime != 0) {
                        System.out.println("Update sums from " + new Date(lastTime) + " to " + new Date(time));
                        // Shows the interval already stored for this job, converted from clink
                        // seconds back to Java time, for comparison with the new one.
                        CachedResultSet rs2 =
                            DbServer.getDbServer("adbs").executeQuery(
                            "select start,stop from opsdb.booster_blm_sums where job_id=" + jobId);
                        if(rs2.size() > 0) {
                            rs2.next();
                            long t1 = clinkToTime(rs2.getInt(1));
                            long t2 = clinkToTime(rs2.getInt(2));
                            System.out.println("       Database: " + new Date(t1) + " to " + new Date(t2));
                        }

                        if (updateSum) {
                            // The interval ending at this job is stored under this job's id.
                            bupdate.get_sum(lastTime, time, jobId);
                        }

                        // Exits the whole program, so when this triggers, the fit stage below is
                        // not reached.
                        if (jobId >= lastSurveyJob) {
                            System.out.println("Exiting program...");
                            System.exit(0);
                        }
                    }

                    // Becomes the start of the next job's interval.
                    lastTime = time;
                }
            } catch (SQLException e) {
                System.out.println("SQL Exception in set_times: " + e.getMessage());
            }
        }

        // Fits use whatever rows booster_blm_sums holds, including any just written by the sum
        // stage.
        if (updateFits)
            bupdate.fit_blm(); // compute fits for BLM summaries

        // Explicit exit once every selected stage has run.
        System.exit(0);
    }

    /**
     * Update the chipmunk database.
     * 
     * @param time1 starting time of update
     * @param time2 ending time of update
     */
    public void get_chip(long time1, long time2) {
        // devName holds table names; radName holds the matching logger device names found through
        // RAD_MAP.
        String[] devName = new String[MAX_DEV];
        String[] radName = new String[MAX_DEV];
        // Becomes the millisecond time written, in seconds, to booster_chip_times.last.
        long chipUpdateTime = 0;
        double[] bkgData = new double[MAX_DEV];
        double[] snapData = new double[MAX_DEV];
        // Logger node used for every chip-stage logger query.
        String node = "Backup";

        // read device names from the database
        int icount = 0;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select name from opsdb.booster_chip_names");
            // Names are stored in row order, and that order pairs them with the bkgnd values read
            // below.
            while (rs.next()) {
                devName[icount++] = rs.getString(1);
            }
        } catch (SQLException e) {
            System.out.println("Error fetching chip_names from database: " + e.getMessage());
        }
        // Stops when the table returned one name or none.
        if (icount <= 1) {
            System.out.println("No chipmunk device names in database!");
            return;
        }

        // read background readings from database
        icount = MAX_DEV;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select bkgnd from opsdb.booster_chip_names");
            icount = rs.size();
            int index = 0;
            while (rs.next()) {
                bkgData[index++] = rs.getDouble(1);
            }
        } catch (SQLException e) {
            System.out.println("Error reading chip background from database: " + e.getMessage());
            return;
        }
        if (icount == 0) {
            System.out.println("No chipmunk background data!");
            return;
        }

        // Finds each stored name's index in RAD_MAP by linear search. Names not found keep a null
        // radName and are reported.
        for (int i = 0; i < icount; i++) {
            int k = 0;
            while (k < NUMBER_RADS && !devName[i].equals(RAD_MAP[k])) {
                k++;
            }
            if (k >= NUMBER_RADS) {
                System.out.println("Unrecognized appdb chipmunk name: " + devName[i]);
                continue;
            }

            radName[i] = RAD_NAMES[k];
        }

        ArrayList stablePer = new ArrayList();
        ArrayList offPeriods = new ArrayList();

        // get periods with stable beam current
        getPeriods('0', time1, time2, stablePer, offPeriods);
        System.out.println("Number of stable periods: " + stablePer.size());

        // Without stable periods nothing is recorded, and chipUpdateTime stays 0 unless an off
        // period sets it below.
        if (stablePer.size() > 0) {
            // Fills avgEvt and rescales avgHr on each stable period in place before they are
            // recorded.
            get_charge('0', stablePer, offPeriods);
            chipUpdateTime =
                record_device_data(node, "opsdb.booster_chip_data", time1, time2, stablePer, offPeriods,
                icount, radName, bkgData, snapData);
        }
        System.out.println("Number of off periods: " + offPeriods.size());

        // Receives the average logger reading of each device over the last off period.
        double[] tdata = null;
        if (offPeriods.size() > 0) {
            // get background values from last off period
            Period off = (Period) offPeriods.get(offPeriods.size() - 1);

            // Only an off period ending after the window start triggers a new background read.
            if (off.getEnd() > time1)
                tdata = get_bkgnd_data(node, off, icount, radName);

            // Stores each device's new background. "%.3f" rounds the value to three decimals, and
            // "%.3s" keeps at most the first three characters of the name. The printed "return"
            // value is what record_device_data put in snapData.
            for (int i = 0; i < icount; i++) {
                String query =
                    String.format("update opsdb.booster_chip_names set bkgnd=%.3f where name='%.3s'",
                    (float) tdata[i], devName[i]);
                String msg = updateSybase ? " is " : " would be ";
                System.out.println("Update query" + msg + query + " return: " + snapData[i]);
                try {
                    if (updateSybase)
                        DbServer.getDbServer("adbs").executeUpdate(query);
                } catch (SQLException e) {
                    System.out.println("Error updating booster_chip_names with background " + e.getMessage());
                }
            }

            // Lets the last off period's end move the stored last-update time forward when it is
            // later than the last recorded stable period.
            if (off.getEnd() > chipUpdateTime)
                chipUpdateTime = off.getEnd();
        }

        // Converts milliseconds to whole seconds for the table. The write needs both updateSybase
        // and useLastStart.
        if (chipUpdateTime > 0) {
            // set latest chipmunk update in database
            String query = "update opsdb.booster_chip_times set last=" + (chipUpdateTime / 1000L);
            String msg = updateSybase ? " is " : " would be ";
            System.out.println("Set chip_times last: " + new Date(chipUpdateTime) + " Update query" + msg
                + query);
            try {
                if (updateSybase && useLastStart)
                    DbServer.getDbServer("adbs").executeUpdate(query);
            } catch (SQLException e) {
                System.out.println("Error updating chip_times last: " + e.getMessage());
            }
        }

    }

    /**
     * Compute stable and off periods for beam-loss monitor.
     * 
     * @param event fast extraction event number
     * @param timeMin start of search range
     * @param timeMax end of search range
     * @param stablePeriods stable periods found
     * @param offPeriods off periods found
     */

    private void getPeriods(char event, long timeMin, long timeMax, ArrayList stablePeriods,
        ArrayList offPeriods) {
        String errorNoData = "No data found in this time range";
        String msgStable = "Stable periods found: ";
        String msgNoStable = "No stable periods found.";
        String msgOff = "Beam-off periods found: ";
        String msg = "Locating stable periods for event 1x";
        String deviceName = "B:BLCHGx";
        String node = "Backup";

        // Substitutes the event character, so '4' gives the device "B:BLCHG4" and the message
        // "...event 14".
        msg = msg.replace('x', event);
        deviceName = deviceName.replace('x', event);
        System.out.println(msg);

        // One logger object per call; classBugs sets its debug flag.
        MatlabLogger mdata = new MatlabLogger();
        mdata.setClassBugs(classBugs);
        try {
            // If the fetch fails, the error is printed and both lists stay empty.
            mdata.getLoggerData(deviceName, node, dateFormat.format(new Date(timeMin)), dateFormat
                .format(new Date(timeMax)));
        } catch (Exception e1) {
            System.out.println(e1.getMessage());
            return;
        }
        // Times are Java milliseconds; column 0 holds the beam current at each time.
        long[] times = mdata.getJavaTimes();
        int dataCount = times.length;
        System.out.println("Number of points returned: " + dataCount);
        if (times.length > 0)
            System.out.println("Last point: " + new Date(times[dataCount - 1]));

        double[] beamCurrent = mdata.getValuesColumn(0);

        if (dataCount == 0) {
            System.out.println(errorNoData);
            return; // abort if no data
        }

        // An off period starts two minutes after the last beam-on sample and must last at least
        // fifteen minutes. A stable period must last more than an hour.
        final long TWO_MIN = 2 * 60 * 1000L;
        final long ONE_HOUR = 60 * 60 * 1000L;
        final long FIFTEEN_MIN = 15 * 60 * 1000L;
        // For example, if the last beam-on sample is at 10:00 and beam-off samples run until
        // 10:30, the saved off period is 10:02 to 10:30, which is 28 minutes.
        long offStart = times[0] + TWO_MIN;
        long offEnd = offStart;
        long stableStart = times[0];
        long stableEnd = stableStart;

        // Running mean of the current in the present stable region. With currentCount 0, the first
        // in-band sample gives (0 + b)/1 = b.
        double totalCurrent = beamCurrent[0];
        double currentCount = 0;

        for (int i = 0; i < dataCount; i++) {
            // A sample is in band when it lies strictly between 0.95 × mean and mean / 0.95, e.g.
            // 9.5 to about 10.53 for a mean of 10. A zero current with a zero mean fails both
            // strict tests, so it is never stable.
            if (0.95 * beamCurrent[i] < totalCurrent && 0.95 * totalCurrent < beamCurrent[i]) {
                // within 5% of stable value
                totalCurrent =
                    (currentCount * totalCurrent + beamCurrent[i]) / (currentCount + 1);
                // The region's end moves to each in-band sample; its start stays at the sample
                // that opened it.
                currentCount += 1;
                stableEnd = times[i];
            } else { // unstable current; save previous stable region if big enough
                // Only a closed region longer than an hour with a mean above 0.001 is kept. Its
                // mean current goes into avgHr, and avgEvt starts at 0.
                if (stableEnd - stableStart > ONE_HOUR) {
                    Period per = new Period(stableStart, stableEnd, 0, totalCurrent);
                    if (totalCurrent > 0.001) {
                        stablePeriods.add(per);
                    }
                }
                // The out-of-band sample becomes the baseline and start of a new region with count
                // 1.
                stableStart = times[i];
                stableEnd = stableStart;
                totalCurrent = beamCurrent[i];
                currentCount = 1.0;
            }
            // Below 0.001 counts as beam off. offEnd follows the latest off sample, while offStart
            // stays two minutes after the last on sample.
            if (beamCurrent[i] < 0.001) { // keep track of beam off periods
                offEnd = times[i];
            } else { // beam is on
                // The first beam-on sample after an off stretch closes it; the stretch is saved
                // only if it reached fifteen minutes.
                if (offEnd - offStart >= FIFTEEN_MIN) { // off period long enough to save?
                    // if beam was off but is now on then save previous off region
                    Period per = new Period(offStart, offEnd, 0, 0);
                    offPeriods.add(per);
                }
                offStart = times[i] + TWO_MIN;
                offEnd = offStart;
            }
        }

        // Saves an off stretch still open when the data ends, so beam off at the end of the window
        // is not lost.
        if (offEnd - offStart >= FIFTEEN_MIN) { // off period long enough to save?
            Period per = new Period(offStart, offEnd, 0, 0);
            offPeriods.add(per);
        }
        System.out.println(msgOff + offPeriods.size());

        System.out.println(msgStable + stablePeriods.size());
        if (stablePeriods.size() == 0) {
            System.out.println(msgNoStable);
            return;
        }


    }


    /**
     * Compute charge per event and hr (or 36 hr).
     * 
     * @param event fast extraction event number
     * @param stablePeriods stable periods found; avgEvt field will be filled by this method
     * @param offPeriods off periods found
     */
    void get_charge(char event, ArrayList stablePeriods, ArrayList offPeriods) {
        String msgbad = "Periods with bad charge/event data: ";
        String msggood = "Periods with good charge/event data: ";
        String chargeName = "B:BLEV1x";
        String node = "Backup";
        int nbad = 0;

        int nperiods = stablePeriods.size();
        if (nperiods <= 0)
            return;

        // For example, '5' gives the charge device "B:BLEV15".
        chargeName = chargeName.replace('x', event);

        MatlabLogger mdata = new MatlabLogger();
        try {
            // Periods come from getPeriods in time order, so one fetch covers them all.
            long timeMin = ((Period) stablePeriods.get(0)).getStart();
            // The extra five minutes let a sample at or after the last period's end arrive, and
            // such a sample is what finalizes that period in the loop below.
            long timeMax = ((Period) stablePeriods.get(nperiods - 1)).getEnd() + 5 * 60 * 1000L;

            mdata.getLoggerData(chargeName, node, dateFormat.format(new Date(timeMin)), dateFormat
                .format(new Date(timeMax)));

            long[] times = mdata.getJavaTimes();
            int dataCount = 0;
            // With no times, dataCount stays 0 and no period is finalized.
            if (times != null)
                dataCount = times.length;
            else
                System.out.println("No logger data for device " + chargeName + " from node " + node);

            double[] charge = mdata.getValuesColumn(0);

            // Walks samples and periods together. avgEvt serves as a running charge sum until the
            // period is finalized.
            int currentPeriod = 0;
            Period per = (Period) stablePeriods.get(currentPeriod);
            per.setAvgEvt(0);
            int pointsInRegion = 0;

            for (int ipoint = 0; ipoint < dataCount; ipoint++) {
                // The first sample at or after the current period's end finalizes that period
                // before the sample is tested against the next one.
                if (currentPeriod < stablePeriods.size() && times[ipoint] >= per.getEnd()) { // new period
                    // avgEvt first becomes the mean charge per sample. Then avgHr is scaled by
                    // 1e15, and avgEvt becomes avgHr / (36 × mean). For example, a mean current of
                    // 2.0 gives avgHr 2e15, and a mean charge of 5 gives avgEvt = 2e15/180 ≈
                    // 1.11e13.
                    if (per.getAvgEvt() > 0) { // is data valid?
                        double TO12HR = 1.0e15;
                        double DIVFACTOR = 36.0;
                        per.setAvgEvt(per.getAvgEvt() / pointsInRegion);
                        per.setAvgHr(TO12HR * per.getAvgHr());
                        per.setAvgEvt(per.getAvgHr() / (DIVFACTOR * per.getAvgEvt()));
                    } else {
                        System.out.println("No Charge Data! Device: " + chargeName + " Period-1: "
                            + currentPeriod);
                        nbad++;
                    }
                    // Reset for the next period. per is advanced only while periods remain, so
                    // later samples fail the range check below.
                    pointsInRegion = 0;
                    currentPeriod++; // start new period
                    if (currentPeriod < stablePeriods.size())
                        per = (Period) stablePeriods.get(currentPeriod);
                }
                // Adds samples in the half-open interval [start, end) to the current period's sum.
                if (currentPeriod < stablePeriods.size() && times[ipoint] >= per.getStart()
                    && times[ipoint] < per.getEnd()) { // point within period range
                    per.setAvgEvt(per.getAvgEvt() + charge[ipoint]);
                    pointsInRegion++;
                }
            }
        } catch (Exception e) {
            System.out.println("Exception fetching " + chargeName + ": " + e);
            e.printStackTrace();
        }

        System.out.println(msgbad + nbad);
        // Counts every period not marked bad as good, including any never finalized because no
        // sample closed it.
        int ngood = stablePeriods.size() - nbad;
        System.out.println(msggood + ngood);

        for (Iterator iterator = stablePeriods.iterator(); iterator.hasNext();) {
            Period per = (Period) iterator.next();
            // Period length in hours, e.g. 7,200,000 ms gives 2.0.
            double plen = (per.getEnd() - per.getStart()) / 1000.0 / 3600.0;
            System.out.println("Period start : " + new Date(per.getStart()) + " " + per.getStart()
                + " end: " + per.getEnd() + " length: " + plen + " avgevt: " + per.getAvgEvt());
        }

        for (Iterator iterator = offPeriods.iterator(); iterator.hasNext();) {
            Period per = (Period) iterator.next();
            double plen = (per.getEnd() - per.getStart()) / 1000.0 / 3600.0;
            System.out.println("Off Period start : " + new Date(per.getStart()) + " " + per.getEnd()
                + " length: " + plen + " avgevt: " + per.getAvgEvt());
        }

    }

    /**
     * Write device data to database.
     * 
     * @param node logger node
     * @param tableName database table name
     * @param time1 overall query start time
     * @param time2 overall query end time
     * @param stablePeriods stable (extraction on) periods
     * @param offPeriods background (extraction off) periods
     * @param icount number of devices in each period
     * @param devName array of all device names
     * @param bkgData background readings
     * @param snapData filled with the most recent background readings
     * @return time of the last recorded period, or 0 if none was recorded
     */
    private long record_device_data(String node, String tableName, long time1, long time2,
        ArrayList stablePeriods, ArrayList offPeriods, int icount, String[] devName,
        double[] bkgData, double[] snapData) {
        // dData holds background-subtracted values for one period. devBkg holds the background
        // chosen for it.
        long chipUpdateTime = 0;
        double[] dData = new double[icount];
        double[] devBkg = new double[icount];
        // rawNumbers[period][device] is a device's mean reading in a stable period; it stays 0
        // when the period had no samples.
        double[][] rawNumbers = new double[stablePeriods.size()][];
        for (int i = 0; i < stablePeriods.size(); i++)
            rawNumbers[i] = new double[icount];

        // allocate array to store background readings from last good period
        double[][] lastBkg;
        // lastBkg[offPeriod][device] is a device's mean reading in an off period. It exists only
        // when off periods exist.
        if (offPeriods.size() > 0) {
            lastBkg = new double[offPeriods.size()][];
            for (int i = 0; i < offPeriods.size(); i++)
                lastBkg[i] = new double[icount];
        } else {
            lastBkg = null;
        }


        // Both values equal time1 after the device loop, and they seed the nearest-background
        // distance below.
        long startLastData = -1, endLastData = -1;
        MatlabLogger datap = new MatlabLogger();

        // One logger fetch per device covers the whole window; the per-period means come from a
        // single walk over its samples.
        for (int loop = 0; loop < icount; loop++) {
            long timeStart = time1, timeEnd = time2;
            startLastData = timeStart;
            endLastData = startLastData;
            try {
                datap.getLoggerData(devName[loop], node, dateFormat.format(new Date(timeStart)),
                    dateFormat.format(new Date(timeEnd)));
                long[] times = datap.getJavaTimes();
                int dataCount = times.length;
                double[] beamChange = datap.getValuesColumn(0);

                // counters for stable regions
                int ipn = 0, natsum = 0;
                // Callers pass at least one stable period, so index 0 exists.
                Period per = (Period) stablePeriods.get(ipn);
                // counters for background regions
                int kpn = 0, nbkgsum = 0;
                Period kper = null;
                if (offPeriods.size() > 0)
                    kper = (Period) offPeriods.get(kpn);

                double rawData = 0, bkgRawData = 0;
                for (int i = 0; i < dataCount; i++) {
                    // At end of period, store value and reset counters
                    if (per != null && times[i] > per.getEnd()) {
                        if (natsum > 0) { // is there valid data?
                            rawNumbers[ipn][loop] = rawData / natsum;
                        }
                        rawData = 0;
                        natsum = 0;
                        ipn++;
                        if (ipn < stablePeriods.size()) {
                            per = (Period) stablePeriods.get(ipn);
                        } else {
                            per = null;
                        }
                    }
                    if (per != null && times[i] >= per.getStart() && times[i] < per.getEnd()) {
                        rawData += beamChange[i];
                        natsum++;
                    }

                    // The same close-then-accumulate walk over the off periods, with its own index
                    // kpn.
                    if (offPeriods.size() > 0 && kpn < offPeriods.size()) {
                        if (times[i] > kper.getEnd()) {
                            if (nbkgsum > 0) { // is there valid data?
                                lastBkg[kpn][loop] = bkgRawData / nbkgsum;
                            }
                            kpn++;
                            if (kpn < offPeriods.size())
                                kper = (Period) offPeriods.get(kpn);
                            nbkgsum = 0;
                            bkgRawData = 0;
                        }
                        if (times[i] >= kper.getStart() && times[i] < kper.getEnd()) {
                            bkgRawData += beamChange[i];
                            nbkgsum++;

                        }
                    }

                }

            } catch (Exception e) {
                // If fetching or walking a device fails, its value is zeroed in every stable
                // period.
                System.out.println("Exception:: " + e.getMessage());
                e.printStackTrace();
                for (int ii = 0; ii < stablePeriods.size(); ii++)
                    rawNumbers[ii][loop] = 0;
            }
        }

        String query = "";
        // Writes one row per stable period whose protons per pulse exceed 1e12; the others are
        // only reported.
        for (int ii = 0; ii < stablePeriods.size(); ii++) { // fill nonzero entries of dataArray
            final double BIGNUM = 1e12;
            final double TOPROTONS = 1e13;
            final double TOBFLD = 1e17;
            Period r = (Period) stablePeriods.get(ii);
            if (r.getAvgEvt() > BIGNUM) {
                long t1 = r.getStart(), t2 = r.getEnd();

                // find closest background region
                int kj = -1;
                // Picks the off period nearest the stable period [t1, t2]. The distance is t1 −
                // offEnd for an off period ending before t1, and offStart − t2 otherwise. If none
                // beats the initial distance from time1, the last off period is kept.
                if (offPeriods.size() > 0) {
                    kj = offPeriods.size() - 1;
                    long idt;
                    if (startLastData < t1) {
                        idt = t1 - endLastData;
                    } else {
                        idt = startLastData - t2;
                    }
                    // The test uses strict <, so in a tie the earlier off period wins. For
                    // example, with a stable period of 12:00–14:00, off periods ending at 11:00
                    // and starting at 15:00 are both one hour away, and the first is kept.
                    for (int i = 0; i < offPeriods.size(); i++) {
                        long rt1 = ((Period) offPeriods.get(i)).getEnd();
                        long jdt;
                        if (rt1 < t1) {
                            jdt = t1 - ((Period) offPeriods.get(i)).getEnd();
                        } else {
                            jdt = ((Period) offPeriods.get(i)).getStart() - t2;
                        }
                        if (jdt < idt) {
                            idt = jdt;
                            kj = i;
                        }
                    }

                    // use background data from closest off period
                    for (int j = 0; j < icount; j++) {
                        devBkg[j] = lastBkg[kj][j];
                    }
                } else {
                    // With no off periods, the caller's default backgrounds are used;
                    // get_blm_event passes zeros, so nothing is subtracted.
                    for (int j = 0; j < icount; j++) { // use default value
                        devBkg[j] = bkgData[j];
                    }
                }
                for (int j = 0; j < icount; j++) {
                    // Negative differences are clamped to 0, so each stored value is at least
                    // zero.
                    dData[j] = rawNumbers[ii][j] - devBkg[j];
                    if (dData[j] < 0)
                        dData[j] = 0;

                    // snapData gets the last off period's background, or the default. In the BLM
                    // call, bkgData and snapData are the same array.
                    if (offPeriods.size() > 0) {
                        // use most recent background reading and time
                        if (offPeriods.size() > 0)
                            snapData[j] = lastBkg[offPeriods.size() - 1][j];
                    } else {
                        snapData[j] = bkgData[j];
                    }
                }

                Period per = (Period) stablePeriods.get(ii);
                // record time in seconds
                chipUpdateTime = per.getStart() / 1000L;
                // Duration in hours, e.g. a two-hour period gives 2.0.
                double duration = (per.getEnd() - per.getStart()) / 1000.0 / 3600.0; // hours

                // For example, avgEvt 1.11e13 stores 1.11 and avgHr 2e15 stores 0.02.
                double scaledProtons = per.getAvgEvt() / TOPROTONS;

                double bfield = per.getAvgHr() / TOBFLD;

                // primary query
                query = "INSERT INTO " + tableName + " VALUES(";
                StringBuffer pquery =
                    new StringBuffer(query).append(chipUpdateTime + ",").append(duration + ",").append(
                        scaledProtons + ",").append(bfield + ",");
                for (int j = 0; j < icount; j++) {
                    pquery = pquery.append(dData[j]);
                    if (j < icount - 1)
                        pquery = pquery.append(",");
                }
                pquery = pquery.append(")");
                String msg;
                boolean write = true;
                // A row for the chip table is skipped when a stored row at the same time already
                // matches; otherwise the query and the stored row are printed.
                if (tableName.equals("opsdb.booster_chip_data")) {
                    if (check_chip_record(chipUpdateTime, duration, scaledProtons, bfield, dData, icount)) {
                        System.out.println("For time: " + chipUpdateTime + " " + new Date(chipUpdateTime * 1000L) + " chip records match");
                        write = false;
                    } else {   
                        msg = updateSybase ? " is " : " would be ";
                        System.out.println("Insert query" + msg + pquery.toString());
                        print_chip_record(chipUpdateTime);
                    }
                }
                if (tableName.equals("opsdb.booster_blm_data")) {
                    if (check_blm_record(chipUpdateTime, duration, scaledProtons, bfield, dData, icount)) {
                        System.out.println("For time: " + chipUpdateTime + " blm records match");
                        write = false;
                    } else {
                        // don't write data if more than half the points are below detection
                        // threshold (zero)
                        double gtHalf = 0;
                        for (int i = 0; i < dData.length; i++)
                            if (dData[i] < 0.001)
                                gtHalf += 1;
                        if (gtHalf > dData.length / 2.0) {
                            System.out.println("Too many zeros, don't write record " + gtHalf
                                + " length: " + dData.length);
                            write = false;
                        } else {
                            msg = updateSybase ? " is " : " would be ";
                            System.out.println("Insert query" + msg + pquery.toString());
                            print_blm_record(chipUpdateTime);
                        }
                    }
                }
                // The insert runs only when writes are enabled and no skip rule applied.
                try {
                    if (updateSybase && write)
                        DbServer.getDbServer("adbs").executeUpdate(pquery.toString());
                    // After the attempt, the return value becomes the period end in milliseconds,
                    // whether or not the row was written.
                    chipUpdateTime = ((Period) stablePeriods.get(ii)).getEnd();
                } catch (SQLException e) {
                    System.out.println("Error adding data record: " + e.getMessage());
                    System.out.println(pquery);
                }
            }
            else
                System.out.println("proton/pulse < 1e12 in period starting "
                    + new Date(((Period) stablePeriods.get(ii)).getStart()) + " ppp: "
                    + ((Period) stablePeriods.get(ii)).getAvgEvt());
        }

        // returns time of last entry
        return chipUpdateTime;
    }

    /**
     * Averages each device's readings over one off period. A device with no samples keeps 0.
     */
    private double[] get_bkgnd_data(String node, Period period, int icount, String[] radName) {
        long timeStart = period.getStart();
        long timeEnd = period.getEnd();

        System.out.println("Getting new beam-off data");

        MatlabLogger datap = new MatlabLogger();
        double dataValue;
        double[] bkgData = new double[icount];
        // Reuses one logger object across devices.
        for (int loop = 0; loop < icount; loop++) {
            try {
                datap.getLoggerData(radName[loop], node, dateFormat.format(new Date(timeStart)),
                    dateFormat.format(new Date(timeEnd)));
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            double[] dataArray = datap.getValuesColumn(0);
            int dataCount = dataArray.length;
            if (dataCount > 0) {
                dataValue = 0;
                for (int j = 0; j < dataCount; j++)
                    dataValue += dataArray[j];
                // Mean of all samples returned for this device.
                dataValue /= (double) dataCount;
                bkgData[loop] = dataValue;
            }
        }

        return bkgData;

    }

    /**
     * Prints the first eight columns of the first row stored at this time, or nothing when no row
     * exists.
     */
    private void print_chip_record(long clkSecs) {
        // The table keys rows by int seconds, so the long is narrowed.
        int js = (int) clkSecs;
        String query = null;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select * from opsdb.booster_chip_data where time="
                + js);

            if (rs.size() <= 0)
                return;
            rs.next();
            int a1 = rs.getInt(1);
            float a2 = rs.getFloat(2);
            float a3 = rs.getFloat(3);
            float a4 = rs.getFloat(4);
            float a5 = rs.getFloat(5);
            float a6 = rs.getFloat(6);
            float a7 = rs.getFloat(7);
            float a8 = rs.getFloat(8);
            System.out.println("Actual chip data: " + a1 + "," + a2 + "," + a3 + "," + a4 + "," + a5 + ","
                + a6 + "," + a7 + "," + a8);

        } catch (SQLException e) {
            System.out.println("Error printing chip_data " + e.getMessage());
        }
    }

    /**
     * Returns true when any stored row at this time matches the values to be written.
     */
    private boolean check_chip_record(long clkSecs, double a2, double a3, double a4, double[] a5, int icount) {
        int js = (int) clkSecs;
        String query = null;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select * from opsdb.booster_chip_data where time="
                + js);

            if (rs.size() <= 0)
                return false;
            
            // The scalar columns count as a mismatch only when (stored − computed)/stored exceeds
            // 1e-3.
            while(rs.next()) {
                boolean check = true;
                float r2 = rs.getFloat(2);
                if((r2 - a2)/r2 > 1.0e-3)
                    check = false;
                float r3 = rs.getFloat(3);
                if((r3 - a3)/r3 > 1.0e-3)
                    check = false;
                float r4 = rs.getFloat(4);
                if((r4 - a4)/r4 > 1.0e-3)
                    check = false;
                
                // Device columns start at column 5. Only stored values above zero are compared,
                // with a 1% relative tolerance.
                int ierr = 0;
                for(int k = 0; k < icount; k++) {
                    float r5 = rs.getFloat(5+k);
                    if(r5 > 0.0 && Math.abs((r5 - a5[k])/r5) > 1.0e-2) {
                        // Prints at most five mismatching devices per row, for ierr values 0 to 4.
                        if(ierr++ < 5)
                            System.out.println("  " + k + " database: " + r5 + " to write: " + a5[k]);
                        check = false;
                    }
                }
                if(check)
                    return true;
            }
            return false;

        } catch (SQLException e) {
            System.out.println("Error checking chip_data " + e.getMessage());
            return false;
        }
    }

    /**
     * Update the BLM data for all extraction events.
     * 
     * @param start query start time
     * @param stop query end time
     */
    public void get_blm(long start, long stop) {
        
        // read BLM device names from the database
        String devName[] = get_blm_names();
        // Covers the null return from get_blm_names, which happens when there are fewer than two
        // names or the read fails.
        if(devName == null || devName.length == 0) {
            System.out.println("No BLM devices found");
            return;
        }
        
        // Runs the extraction events '4', '5', '9' and 'D' in turn and keeps the latest time
        // returned. Each one's periods and data are independent.
        long chipUpdateTime = get_blm_event('4', start, stop, devName);
        
        long update5 = get_blm_event('5', start, stop, devName);
        if(update5 > chipUpdateTime)
            chipUpdateTime = update5;
        
        long update9 = get_blm_event('9', start, stop, devName);
        if(update9 > chipUpdateTime)
            chipUpdateTime = update9;

        long updateD = get_blm_event('D', start, stop, devName);
        if(updateD > chipUpdateTime)
            chipUpdateTime = updateD;

        try {
            // A time of 0 means no event recorded anything, so the stored last time is left alone.
            if(chipUpdateTime > 0) {
                // set latest BLM update in database
                String msg = updateSybase ? " is " : " would be ";
                System.out.println("Update blm_times last query" + msg + new Date(chipUpdateTime) +
                        " " + chipUpdateTime);
                // Stores seconds, e.g. 1.4e12 ms becomes 1.4e9.
                if(updateSybase && useLastStart) {
                    DbServer.getDbServer("adbs").executeUpdate(
                            "update opsdb.booster_blm_times set last=" + (chipUpdateTime/1000));
                }
            }
        } catch(SQLException e) {
            System.out.println("Error updating latest BLM time: " + e.getMessage());
        }
    } 

    /**
     * Get BLM device names from database.
     * 
     * @return array of device names
     */
    private String[] get_blm_names() {
        // Reads at most MAX_DEV names and prefixes each with "B:BL". get_blm_event and get_sum
        // then append an event character, so a name X becomes "B:BLX" and then "B:BLX4".
        String dName[] = new String[MAX_DEV];
        String dNames[];
        int icount = 0;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select name from opsdb.booster_blm_names");
            while (rs.next()) {
                dName[icount++] = rs.getString(1);               
                if (icount == MAX_DEV) break;
            }
        } catch (SQLException e) {
            System.out.println("Error fetching BLM names from database: " + e.getMessage());
            return null;
        }
        // One name or none is treated as no devices.
        if (icount <= 1) {
            System.out.println("No BLM device names!");
            return null;
        }
        
        dNames = new String[icount];
        for(int i = 0; i < icount; i++)
            dNames[i] = "B:BL" + dName[i];
        return dNames;
    }

    /**
     * Compute beam-loss rates for one type of extraction;
     * called by get_blm().
     * 
     * @param event fast extraction event type
     * @param start query start time
     * @param stop query end time
     * @param devName array of device names
     * @return time of the last recorded period, or 0 if there are no stable periods
     */
    private long get_blm_event(char event, long start, long stop, String[] devName) {        
        ArrayList stablePeriods = new ArrayList();
        ArrayList offPeriods = new ArrayList();
        
        // Stable and off periods come from this event's own current device, e.g. "B:BLCHG9" for
        // '9'.
        getPeriods(event, start, stop, stablePeriods, offPeriods);

        // With no stable periods there is nothing to record, and 0 leaves get_blm's maximum
        // unaffected.
        if(stablePeriods.size() < 1) { 
            return 0;
        }
        
        // Finalizes avgEvt and avgHr, which record_device_data checks against 1e12 and scales into
        // the row.
        get_charge(event, stablePeriods, offPeriods);
        
        // offPeriods is empty in blm case
        offPeriods = new ArrayList();
        
        /// fill array of device names with event appended
        String[] devList = new String[devName.length];
        for(int k = 0; k < devList.length; k++)
            devList[k] = devName[k] + event;
        
        // Passed as both the default background and snapData, so it is all zeros when
        // record_device_data starts.
        double[] rbd = new double[devList.length];
        for(int k = 0; k < rbd.length; k++)
            rbd[k] = 0;

        // Reads from node "BLM2" and writes to the BLM data table. The result is the last recorded
        // period end in ms, or 0.
        return record_device_data("BLM2", "opsdb.booster_blm_data", start, stop, stablePeriods,
                offPeriods, devList.length, devList, rbd, rbd);
        
    }

    /**
     * Compute sums of beam rates for different time constants.
     * 
     * @param start start time of the sums
     * @param stop end time of the sums
     * @param id job number
     */
    public void get_sum(long start, long stop, int id) {
        // Per-device decay-weighted sums for the long, medium and short constants. Devices with 30
        // or fewer samples keep 0.
        double[] dtL = new double[MAX_DEV];
        double[] dtM = new double[MAX_DEV];
        double[] dtS = new double[MAX_DEV];
        double  offData = 0;
        
        System.out.println("Get BLM summary start: " + new Date(start) + " stop: " + new Date(stop) +
                " job: " + id);
        
        // read BLM device names from the database
        String devName[] = get_blm_names();
        // A reversed range or no devices stops before anything is deleted or inserted.
        if(devName == null || devName.length == 0 || start > stop) {
            System.out.println("get_sum: No devices or bad time range");
            return;
        }
        System.out.println("Number of BLM devices: " + devName.length);
        
        /// fill array of device names with 0 appended
        String[] devList = new String[devName.length];
        // Appends '0', the event that getPeriods also uses below.
        for(int k = 0; k < devList.length; k++)
            devList[k] = devName[k] + "0";

        
        ArrayList stablePeriods = new ArrayList();
        ArrayList offPeriods = new ArrayList();
        
        // get stable and beam-off periods in time range
        getPeriods('0', start, stop, stablePeriods, offPeriods);
        
        // read dose rates from blm device for each period
        MatlabLogger mdata = new MatlabLogger();
        for(int i = 0; i < devList.length; i++) {
            try {
                // A fetch failure is only printed, and the values below come from whatever the
                // logger object then holds.
                mdata.getLoggerData(devList[i], "BLM2", dateFormat.format(new Date(start)),
                        dateFormat.format(new Date(stop)));
            } catch (Exception e1) {
                System.out.println(e1.getMessage());
            }
            
            long[] times = mdata.getJavaTimes();
            int dataCount = times.length;
            double[] beamChange = mdata.getValuesColumn(0);
            // 100 marks "too few points": the correction printed below becomes 1/100 and the sums
            // stay 0.
            double minutes = 100;
            
            dtL[i] = 0;
            dtM[i] = 0;
            dtS[i] = 0;
            if(dataCount > 30) { // don't add long-lived component if too few points
                // Average sample spacing in minutes, e.g. one day with 1440 samples gives 1.0.
                minutes = (stop-start)/1000.0/(float)(60*dataCount);
                offData = 0;
                int nbkg = 0;
                int lk = 0;
                Period per = null;
                if(offPeriods.size() > 0)
                    per = (Period)offPeriods.get(lk);
                    
                // Starts at index 1, so the first sample enters neither the background mean nor
                // the sums. The off-period index advances past ended periods but never past the
                // last one.
                for(int j = 1; j < dataCount; j++) {
                    if(per != null && times[j] >= per.getEnd() && lk < offPeriods.size() - 1) {
                        lk++;
                        per = (Period)offPeriods.get(lk);
                    }
                    // Bounds here are inclusive at both ends.
                    if(per != null && times[j] >= per.getStart() && times[j] <= per.getEnd()) {
                        offData += beamChange[j];
                        nbkg++;
                    }
                }
                // Without samples in any off period the background stays 0.
                if(nbkg > 0)
                    offData /= nbkg;
                dtL[i] = 0;
                dtM[i] = 0;
                dtS[i] = 0;
                for(int j = 1; j < dataCount; j++) {
                    // Days before stop, zero or negative, so each term is damped by exp(λ·tdiff).
                    // For example, a reading three days before stop with LamdaM has weight
                    // exp(−0.365) ≈ 0.694.
                    double tdiff = (times[j]-stop)/1000.0/(24.0*60.0*60.0);
                    dtL[i] += (beamChange[j]-offData)*Math.exp(tdiff*LamdaL);
                    dtM[i] += (beamChange[j]-offData)*Math.exp(tdiff*LamdaM);
                    dtS[i] += (beamChange[j]-offData)*Math.exp(tdiff*LamdaS);
                }
                // Multiplying by spacing/1440 converts minutes to days, so a sum over samples
                // becomes an integral over days.
                final double DIV_MIN = 24.0*60.0;
                dtL[i] *= (minutes/DIV_MIN);
                dtM[i] *= (minutes/DIV_MIN);
                dtS[i] *= (minutes/DIV_MIN);
                // Sums below 0.1 are zeroed.
                double CUTOFF = 0.1;
                if(dtL[i] < CUTOFF)
                    dtL[i] = 0;
                if(dtM[i] < CUTOFF)
                    dtM[i] = 0;
                if(dtS[i] < CUTOFF)
                    dtS[i] = 0;
            }
            // A spacing over 1.02 minutes prints the factor 1/minutes, e.g. a two-minute spacing
            // prints 0.50.
            if(minutes > 1.02) {
                String str = String.format("%s correction: %9.2f",
                        devList[i], 1.0/minutes);
                 System.out.println(str);
            } else {
                String str = String.format("%s sums %6.2f %6.2f %6.2f %6.2f",
                        devList[i], offData, dtL[i], dtM[i], dtS[i]);
            }
        }
        
        // delete old sum rows from database
        try {
            // Existing rows for this job are removed first, so re-running a job replaces its three
            // rows.
            if(updateSybase) {
                System.out.println("delete opsdb.booster_blm_sums where job_id=" + id);                
                DbServer.getDbServer("adbs").executeUpdate(
                        "delete from opsdb.booster_blm_sums where job_id=" + id);
            }
        } catch(SQLException e3) {
            System.out.println("Error deleting blm_sums with job id " + id);
        }
        
        // insert new sum rows into database
        
        String query = "INSERT INTO opsdb.booster_blm_sums VALUES(";
        int js = timeToClink(start);
        int je = timeToClink(stop);
        query += js + ",";
        query += je + ",";
        query += id + ",";
        query += LamdaL + ",";
        for(int i = 0; i < devList.length; i++) {
            query += dtL[i];
            if(i < devList.length-1)
                query += ",";
        }
        query += ")";
        String msg = updateSybase ? " is " : " would be ";
        System.out.println("Low insert query " + msg + query);
        try {
            if(updateSybase) {
                DbServer.getDbServer("adbs").executeUpdate(query);
            }
        } catch(SQLException e3) {
            System.out.println("Error inserting blm_sum long with job id " + id);
        }
        
        query = "INSERT INTO opsdb.booster_blm_sums VALUES(";
        query += js + ",";
        query += je + ",";
        query += id + ",";
        query += LamdaM + ",";
        for(int i = 0; i < devList.length; i++) {
            query += dtM[i];
            if(i < devList.length-1)
                query += ",";
        }
        query += ")";
        System.out.println("Med insert query" + msg + query);
        try {
            if(updateSybase) {
                DbServer.getDbServer("adbs").executeUpdate(query);
            }
        } catch(SQLException e3) {
            System.out.println("Error inserting blm_sum medium with job id " + id);
        }
        
        query = "INSERT INTO opsdb.booster_blm_sums VALUES(";
        query += js + ",";
        query += je + ",";
        query += id + ",";
        query += LamdaS + ",";
        for(int i = 0; i < devList.length; i++) {
            query += dtS[i];
            if(i < devList.length-1)
                query += ",";
        }
        query += ")";
        System.out.println("Insert query short" + msg + query);
        try {
            if(updateSybase) {
                DbServer.getDbServer("adbs").executeUpdate(query);
            }
        } catch(SQLException e3) {
            System.out.println("Error inserting blm_sum short with job id " + id);
        }
        
        // check that correct sums have been added to database
        if(check_blm_sum_record(js, je, id, LamdaL, dtL, devList.length))
            System.out.println("Long BLM sum records match: " + js);
        if(check_blm_sum_record(js, je, id, LamdaM, dtM, devList.length))
            System.out.println("Medium BLM sum records match: " + js);
        if(check_blm_sum_record(js, je, id, LamdaS, dtS, devList.length))
            System.out.println("Short BLM sum records match: " + js);
        print_blm_sum_record(js);
    }

    /**
     * Generate BLM fits.
     */
    public void fit_blm() {        
        // At most 150 jobs and MAX_DEV devices are read. Jobs come from booster_blm_sums in start
        // order.
        final int NUMBER_JOBS = 150;
        final int NUMBER_DEVICES = MAX_DEV;
        
        String[] devName = new String[NUMBER_DEVICES];
        int[] nameId = new int[NUMBER_DEVICES];
        int[] jobId = new int[NUMBER_JOBS];
        double[] time = new double[NUMBER_JOBS];
        // a2 and a1 are the 4×4 normal-equation matrix and right-hand side for the parameters a0,
        // xl, xm and xs. db is one job's four model terms, and ds holds the three decay constants.
        double[][] a2 = new double[4][4];
        double[] a1 = new double[4];
        double[] d2 = new double[3];
        double[] db = new double[4];
        double[] ds = new double[3];
        double[][] a22 = new double[4][4];
        double[] a12 = new double[4];
        
        ds[0] = LamdaL;
        ds[1] = LamdaM;
        ds[2] = LamdaS;
        
        String query = null;        
        CachedResultSet rs;
        
        // read job ids from table
        
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(
                "select distinct start,stop,job_id from opsdb.booster_blm_sums order by start");
        } catch (SQLException e) {
            System.out.println("Exception fetching blm_sum data " + e.getMessage());
            e.printStackTrace();
            return;
        }
        
        int jp = 0;
        while(rs.next() && jp != NUMBER_JOBS) {
            jobId[jp] = rs.getInt(3);
            // The stop column is in clink seconds; dividing by 86,400 gives days.
            time[jp] = rs.getInt(2)/86400.0;
            jp++;
        }
        // evaluate all times in days since start of first period
        double tstart = time[0];
        for(int j = 0; j < jp; j++)
          time[j] -= tstart;
        
        System.out.println("Fit data points: " + jp);
        
        // read device ids for device names table
        try {
            rs = DbServer.getDbServer("adbs").executeQuery("select name_id from opsdb.booster_blm_fits order by name");
        } catch (SQLException e) {
            System.out.println("Error fetching name_id from booster_blm_fits");
        }
        
        int icount = 0;
        try {
            // Fit locations and their survey name ids, ordered by name.
            rs = DbServer.getDbServer("adbs").executeQuery("select name,name_id from opsdb.booster_blm_fits order by name");
        } catch (SQLException e) {
            System.out.println("Error fetching names from booster_blm_fits: " + e.getMessage());
            return;
        }
        while (rs.next() && icount != NUMBER_DEVICES) {             
            devName[icount] = rs.getString(1);
            nameId[icount] = rs.getInt(2);
            icount++;
        }

        System.out.println("Number of fit locations: " + icount);
        
        String msg;
        // Builds and solves a separate weighted least-squares fit for each location.
        for(int loop = 0; loop < icount; loop++) { // loop over data to be fit

            // Clears the normal equations and the running model terms for this location.
            for(int i = 0; i < 4; i++) { // zero arrays
                db[i] = 0;
                a1[i] = 0;
                for(int j = 0; j < 4; j++) {
                    a2[i][j] = 0;
                }
            }
            
            double oldDate = 0;
            int pn = 0;
            double chin = 0;
            for(int i = 0; i < jp; i++) { // sum over all jobs
                if(jobId[i] != 0) { // job with non-zero id
                    // compute accumulated absolute time

                    // read sums from blm_sums for this name and job id
                    query = "select DEV" + devName[loop] + " from opsdb.booster_blm_sums where job_id=" + jobId[i];
                    try {
                        rs = DbServer.getDbServer("adbs").executeQuery(query);
                    } catch (SQLException e) {
                        System.out.println("Error fetching from booster_blm_sums: " + e.getMessage());
                        return;
                    }
                    rs.next();
                    d2[0] = rs.getDouble(1);
                    rs.next();
                    d2[1] = rs.getDouble(1);
                    rs.next();
                    d2[2] = rs.getDouble(1);

                    // db[0] is pure decay of a term present at day 0. db[1..3] carry forward: each
                    // is the previous value decayed over the gap since the last job plus the new
                    // sum. For example, a previous value of 10, a 5-day gap and LamdaM give 10 ×
                    // 0.544 ≈ 5.44 before the new sum is added.
                    db[0] = Math.exp(-ds[0]*time[i]);
                    for(int j = 0; j < 3; j++) {
                        db[j+1] *= Math.exp(-ds[j]*(time[i]-oldDate));
                        db[j+1] += d2[j];
                    }
                    // The decay gap for the next job is measured from this one.
                    oldDate = time[i];
                    

                    // read measured value from rad survey table
                    query = "select one_foot from survdb.rad_survey_data where job_id=" + jobId[i] +
                        " and name_id=" + nameId[loop];
                    try {
                        rs = DbServer.getDbServer("adbs").executeQuery(query);
                    } catch (SQLException e) {
                        System.out.println("Error fetching one_foot from rad_survey_data: " + e.getMessage());
                    }
                    // Jobs without a survey value still advance the model terms but add nothing to
                    // the fit. Missing rows are reported only for jobs below 87.
                    if(rs.size() <= 0) {
                        if(jobId[i] < 87)
                          System.out.println("No rad_survey_data for job: " + jobId[i] + " name: " +
                                    devName[loop]);
                    } else {
                        if(rs.size() > 0) { // this name and job id was found
                            rs.next();
                            double c = rs.getDouble(1);
                            pn++;
                            double std = 10;
                            // Weight is 1/a with a = max(1, (c/10)²). For example, c = 50 gives a
                            // = 25, and any c of 10 or less gives a = 1.
                            double a = c*c/(std*std);
                            if(a < 1) a = 1;
                            // The weighted sum of squared measurements, the first term of the
                            // chi-square computed after solving.
                            chin += c*c/a;
                            for(int j = 0; j < 4; j++) {
                                a1[j] += (c*db[j]/a);
                                for(int k = 0; k < 4; k++) {
                                    a2[j][k] += (db[j]*db[k]/a);
                                }
                            }
                            
                        }
                    }
                }
            }
            

            
            // Saves the normal equations before elimination overwrites them, for the chi-square
            // below.
            for(int k = 0; k < 4; k++) { // copy working arrays
            	a12[k] = a1[k];
                for(int j = 0; j < 4; j++) {
                	a22[k][j] = a2[k][j];
                }
            }
            
            // upper triangularize
            if(a2[0][0] > 0) {
                // Eliminates column 0 from rows 1–3. Each row is then sign-flipped so its column-1
                // coefficient is not negative.
                for(int j = 1; j < 4; j++) {
                    double tt = a2[j][0]/a2[0][0];
                    a1[j] -= a1[0]*tt;
                    a2[j][0] = 0;
                    for(int k = 1; k < 4; k++) {
                        a2[j][k] -= a2[0][k]*tt;
                    }
                    if(a2[j][1] < 0) {
                        a1[j] = -a1[j];
                        for(int k = 1; k < 4; k++) {
                            a2[j][k] = -a2[j][k];
                        }
                    }
                }
                
                // pivot over next to largest term
                for(int j = 2; j < 4; j++) {
                    if(a2[j][1] > a2[1][1]) {
                        double tt = a1[1];
                        a1[1] = a1[j];
                        a1[j] = tt;
                        for(int k = 1; k < 4; k++) {
                            tt = a2[1][k];
                            a2[1][k] = a2[j][k];
                            a2[j][k] = tt;
                        }
                    }
                }
                
                // A zero pivot is replaced by the constraint LamdaM·xl − LamdaL·xm = 0, which
                // means xl/LamdaL = xm/LamdaM, so the elimination can continue.
                if(a2[1][1] == 0) {
                    a1[1] = 0;
                    a2[1][1] = LamdaM;
                    a2[1][2] = -LamdaL;
                    a2[1][3] = 0;
                }
                
                // Eliminates column 1 from rows 2 and 3, with the same sign rule for column 2.
                for(int j = 2; j < 4; j++) {
                    double tt = a2[j][1]/a2[1][1];
                    a1[j] -= a1[1]*tt;
                    a2[j][1] = 0;
                    for(int k = 2; k < 4; k++) {
                        a2[j][k] -= a2[1][k]*tt;
                    }
                    if(a2[j][2] < 0) {
                        a1[j] = -a1[j];
                        for(int k = 2; k < 4; k++) {
                            a2[j][k] = -a2[j][k];
                        }
                    }
                }
                
                 // Swaps rows 2 and 3 when row 3 holds the larger column-2 coefficient.
                 if(a2[3][2] > a2[2][2]) {
                 	double tt = a1[2];
                 	a1[2] = a1[3];
                 	a1[3] = tt;
                    for(int k = 2; k < 4; k++) {
                     	 tt = a2[2][k];
                     	 a2[2][k] = a2[3][k];
                     	 a2[3][k] = tt;
                    }
                 }

                // Same fallback for a zero column-2 pivot: LamdaS·xm − LamdaM·xs = 0.
                if(a2[2][2] == 0) {
                    a1[2] = 0;
                    a2[2][2] = LamdaS;
                    a2[2][3] = -LamdaM;
                }
                // Leaves a2 upper-triangular for the back substitution below.
                if(a2[2][2] > 0) {
                    double tt = a2[3][2]/a2[2][2];
                    a1[3] -= a1[2]*tt;
                    a2[3][2] = 0;
                    a2[3][3] -= a2[2][3]*tt;
                }

                // Makes the last diagonal non-negative so its sign test below works.
                if(a2[3][3] < 0) {
                    a1[3] = -a1[3];
                    a2[3][3] = -a2[3][3];
                }
            }
            
            // Read old values of fit parameters from database
            double A0old = 0;
            double XLold = 0;
            double XMold = 0;
            double XSold = 0;
            double MAold = 0;
            double CHINold = 0;
            try {
                query = "select A0,XL,XM,XS,MaxA,ChiN from opsdb.booster_blm_fits where name= " +
                	Util.pQLQuote(devName[loop]);

                rs = DbServer.getDbServer("adbs").executeQuery(query);
                rs.next();
                A0old = rs.getDouble(1);
                XLold = rs.getDouble(2);
                XMold = rs.getDouble(3);
                XSold = rs.getDouble(4);
                MAold = rs.getDouble(5);
                CHINold = rs.getDouble(6);
            } catch (SQLException e) {
                System.out.println("Error fetching database values for " + devName[loop] + ": " +
                        e.getMessage());
            }
            
            // update beam-free settings in the database        
            double arn = 0;        
            // Back substitution from the last row. A parameter that comes out zero or negative is
            // set to 0, and only the quoted query2 is executed.
            if(a2[3][3] > 0 && a1[3] > 0)
                arn = a1[3]/a2[3][3];
            double xs = arn;
            query = "update opsdb.booster_blm_fits set XS=" + (String.format("%.2e",arn)) +
            	" where name='" + devName[loop] + "'";
            String query2 = "update opsdb.booster_blm_fits set XS=" + (String.format("%.2e",arn)) +
        	" where name= " + Util.pQLQuote(devName[loop]);
            msg = updateSybase ? " is " : " would be ";
            System.out.println("Update query" + msg + query + " db value: " + XSold);
            System.out.println("Update query" + msg + query2 + " db value: " + XSold);
            try {
                if(updateSybase)
                    DbServer.getDbServer("adbs").executeUpdate(query2);
            } catch(SQLException e) {
                System.out.println("Error updating blm_fits XS " + e.getMessage());
            }            
            
            // Takes xs's contribution out of rows 0–2 before solving for xm.
            for(int j = 0; j < 3; j++) {
                a1[j] -= arn*a2[j][3];
            }

            arn = 0;
            if(a2[2][2] > 0 && a1[2] > 0)
                arn = a1[2]/a2[2][2];
            double xm = arn;
            query = "update opsdb.booster_blm_fits set XM=" + (String.format("%.2e",arn)) +
            	" where name='" + devName[loop] + "'";
            query2 = "update opsdb.booster_blm_fits set XM=" + (String.format("%.2e",arn)) +
        	" where name= " + Util.pQLQuote(devName[loop]);
            msg = updateSybase ? " is " : " would be ";
            System.out.println("Update query" + msg + query + " db value: " + XMold);
            System.out.println("Update query" + msg + query2 + " db value: " + XMold);
            try {
                if(updateSybase)
                    DbServer.getDbServer("adbs").executeUpdate(query2);
            } catch(SQLException e) {
                System.out.println("Error updating blm_fits XM " + e.getMessage());
            }

            // Takes xm's contribution out of rows 0 and 1 before solving for xl.
            for(int j = 0; j < 2; j++) {
                a1[j] -= arn*a2[j][2];
            }
            
            arn = 0;
            if(a2[1][1] > 0 && a1[1] > 0)
                arn = a1[1]/a2[1][1];
            double xl = arn;
            query = "update opsdb.booster_blm_fits set XL=" + (String.format("%.2e",arn)) +
            	" where name='" + devName[loop] + "'";
            query2 = "update opsdb.booster_blm_fits set XL=" + (String.format("%.2e",arn)) +
        	" where name= " + Util.pQLQuote(devName[loop]);
            msg = updateSybase ? " is " : " would be ";
            System.out.println("Update query" + msg + query + " db value: " + XLold);
            try {
                if(updateSybase)
                    DbServer.getDbServer("adbs").executeUpdate(query2);
            } catch(SQLException e) {
                System.out.println("Error updating blm_fits XL " + e.getMessage());
            }
            
            // Row 0 is then solved for a0, which is the only parameter not clamped at zero.
            a1[0] -= arn*a2[0][1];

            arn = 0;
            if(a2[0][0] > 0)
                arn = a1[0]/a2[0][0];                        
            double a0 = arn;
            query = "update opsdb.booster_blm_fits set A0=" + (String.format("%.2e",arn)) +
            	" where name='" + devName[loop] + "'";
            query2 = "update opsdb.booster_blm_fits set A0=" + (String.format("%.2e",arn)) +
        	" where name= " + Util.pQLQuote(devName[loop]);
            msg = updateSybase ? " is " : " would be ";
            System.out.println("Update query" + msg + query + " db value: " + A0old);
            try {
                if(updateSybase)
                    DbServer.getDbServer("adbs").executeUpdate(query2);
            } catch(SQLException e) {
                System.out.println("Error updating blm_fits A0 " + e.getMessage());
            }
            // chi-square of the fit from the saved normal equations
            chin = chin - 2.0*(a0*a12[0] + xl*a12[1] + xm*a12[2] + xs*a12[3])
                + (a0*a0*a22[0][0] + xl*xl*a22[1][1] + xm*xm*a22[2][2] + xs*xs*a22[3][3])
                + 2.0*(a0*xl*a22[0][1] + a0*xm*a22[0][2] + a0*xs*a22[0][3])
                + 2.0*(xm*xs*a22[2][3] + xl*xm*a22[1][2] + xl*xs*a22[1][3]);
            // The chi-square above is Σw·c² − 2·pᵀb + pᵀAp over the saved copies; with more than
            // one point it is divided by pn − 1.
            if(pn > 1) chin /= (pn-1);
            
            query = "update opsdb.booster_blm_fits set ChiN=" + (String.format("%.2e",chin)) +
            " where name='" + devName[loop] + "'";
            query2 = "update opsdb.booster_blm_fits set ChiN=" + (String.format("%.2e",chin)) +
            " where name= " + Util.pQLQuote(devName[loop]);
            msg = updateSybase ? " is " : " would be ";
            System.out.println("Update query" + msg + query + " db value: " + CHINold);
            try {
                if(updateSybase)
                    DbServer.getDbServer("adbs").executeUpdate(query2);
            } catch(SQLException e) {
                System.out.println("Error updating blm_fits ChiN " + e.getMessage());
            }
            // Only fits with chi-square per point above 2.0 are printed.
            if(chin > 2.0) {
                String msg1 = String.format("%s chi-square/N = %.2f", devName[loop],
                        chin);
                String msg2 = String.format("%s chi-square/N = %.2f", devName[loop],
                        chin);
                System.out.println(msg1);
            }                        

            // determine maximum allowed rate from fit and trip level
            query = "select trip from opsdb.booster_blm_names where name='" + devName[loop] + "'";
            query2 = "select trip from opsdb.booster_blm_names where name= " + Util.pQLQuote(devName[loop]);
            try {
                    rs = DbServer.getDbServer("adbs").executeQuery(query2);
            } catch (SQLException e) {
                System.out.println("Error fetching trip from booster_blm_names: " + e.getMessage());
            }
            rs.next();
            // The allowed maximum is the trip level × (xl/LamdaL + xm/LamdaM), e.g. trip 2, xl
            // 0.01 and xm 0.1 give 2 × (4.37 + 0.82) ≈ 10.4.
            double ma = rs.getDouble(1)*(xl/ds[0] + xm/ds[1]);
            query = "update opsdb.booster_blm_fits set MaxA=" + (String.format("%.2e",ma)) +
            	" where name='" + devName[loop] + "'";
            query2 = "update opsdb.booster_blm_fits set MaxA=" + (String.format("%.2e",ma)) +
        	" where name= " + Util.pQLQuote(devName[loop]);
            msg = updateSybase ? " is " : " would be ";
            System.out.println("Update query" + msg + query + " db value: " + MAold);
            try {
                if(updateSybase)
                	DbServer.getDbServer("adbs").executeUpdate(query2);
            } catch(SQLException e) {
                System.out.println("Error updating blm_fits MaxA " + e.getMessage());
            }

        }
        System.out.println("Fits complete");
    }

    /**
     * Print the records in the blm data table at the given time to System.out.
     * 
     * @param clkSecs time of the record to fetch
     */
    private void print_blm_record(long clkSecs) {
        // Prints the first eight columns of every row stored at this time.
        int js = (int) clkSecs;
        String query = null;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select * from opsdb.booster_blm_data where time="
                + js);

            if (rs.size() <= 0)
                return;
            while(rs.next()) {
                int a1 = rs.getInt(1);
                float a2 = rs.getFloat(2);
                float a3 = rs.getFloat(3);
                float a4 = rs.getFloat(4);
                float a5 = rs.getFloat(5);
                float a6 = rs.getFloat(6);
                float a7 = rs.getFloat(7);
                float a8 = rs.getFloat(8);
                System.out.println("Actual blm data: " + a1 + "," + a2 + "," + a3 + "," + a4 + "," + a5 + ","
                        + a6 + "," + a7 + "," + a8);
            }
        } catch (SQLException e) {
            System.out.println("Error printing blm_data " + e.getMessage());
        }
    }

    /**
     * Check the records in the blm data table at the given time.
     * 
     * @param clkSecs time of the record to be checked
     * @param a2 value to be checked
     * @param a3 value to be checked
     * @param a4 value to be checked
     * @param a5 array of values to be checked
     * @param icount number of device values
     * @return true if written record matches database record, false otherwise
     */
    private boolean check_blm_record(long clkSecs, double a2, double a3, double a4, double[] a5, int icount) {
        int js = (int) clkSecs;
        String query = null;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery("select * from opsdb.booster_blm_data where time="
                + js);

            if (rs.size() <= 0)
                return false;
            
            // Returns true when any row matches. The scalar columns use the same one-sided 1e-3
            // test as the chip check.
            while(rs.next()) {
                boolean check = true;
                float r2 = rs.getFloat(2);
                if((r2 - a2)/r2 > 1.0e-3)
                    check = false;
                float r3 = rs.getFloat(3);
                if((r3 - a3)/r3 > 1.0e-3)
                    check = false;
                float r4 = rs.getFloat(4);
                if((r4 - a4)/r4 > 1.0e-3)
                    check = false;
                
                // Every device column is compared two-sided within 1e-3. A stored zero matches
                // only a computed zero, since 0/0 is NaN and NaN > 1e-3 is false, while x/0 is
                // infinite.
                for(int k = 0; k < icount; k++) {
                    float r5 = rs.getFloat(5+k);
                    if(Math.abs((r5 - a5[k])/r5) > 1.0e-3) {
                        check = false;
                    }
                }
                if(check)
                    return true;
            }
            return false;

        } catch (SQLException e) {
            System.out.println("Error printing blm_data " + e.getMessage());
            return false;
        }
    }

    /**
     * Print the summary records associated with the given start time.
     * 
     * @param js clink time of the start time
     */
    private void print_blm_sum_record(long js) {
        // Prints the first eight columns of each sum row with this start: start, stop, job id,
        // decay constant and the first four devices.
        int je = (int) js;
        String query = null;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery(
                        "select * from opsdb.booster_blm_sums where start=" + je);

            if (rs.size() <= 0)
                return;
            while(rs.next()) {
                int a1 = rs.getInt(1);
                int a2 = rs.getInt(2);
                int a3 = rs.getInt(3);
                float a4 = rs.getFloat(4);
                float a5 = rs.getFloat(5);
                float a6 = rs.getFloat(6);
                float a7 = rs.getFloat(7);
                float a8 = rs.getFloat(8);
                System.out.println("Actual blm sum data: " + a1 + "," + a2 + "," + a3 + "," + a4 + "," + a5 + ","
                        + a6 + "," + a7 + "," + a8);
            }
        } catch (SQLException e) {
            System.out.println("Error printing blm_data " + e.getMessage());
        }
    }

    /**
     * Check the summary records for the given job against the computed sums.
     * 
     * @param js clink time of the start time
     * @param je clink time of the end time
     * @param id job id
     * @param hl decay constant of the record
     * @param sums computed sums
     * @param icount number of device values
     * @return true if a matching record is found
     */
    private boolean check_blm_sum_record(long js, long je, double id, double hl, double[] sums, int icount) {
        // id is a double, so the query text carries it as e.g. "89.0".
        int js1 = (int) js;
        int je1 = (int) je;
        String query = null;
        try {
            CachedResultSet rs =
                DbServer.getDbServer("adbs").executeQuery(
                        "select * from opsdb.booster_blm_sums where job_id=" + id);

            if (rs.size() <= 0)
                return false;
            
            int ifound = 0;
            while(rs.next()) {
                float r4 = rs.getFloat(4);
                // A row is taken as this constant's row when (stored − hl)/stored < 1e-2. Its
                // start and stop must then equal exactly.
                if((r4 - hl)/r4 < 1.0e-2) {
                    boolean check = true;
                    int r1 = rs.getInt(1);
                    int r2 = rs.getInt(2);
                    if(r1 != js1 || r2 != je1)
                        check = false;
                    
                    for(int k = 0; k < icount; k++) {
                        float r5 = rs.getFloat(5+k);
                        // Device sums count as a mismatch only when (stored − computed)/stored
                        // exceeds 1e-3.
                        if((r5 - sums[k])/r5 > 1.0e-3) {
                            check = false;
                        }
                    }
                    if(check)
                        return true;
                }
            }
            return false;

        } catch (SQLException e) {
            System.out.println("Error checking blm_sum_data " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * set the flag to write to the Sybase database.
     * 
     * @param update yes/no
     */
    public void setUpdateSybase(boolean update) {
        // updateSybase is static, so the change applies to every instance and to main's later
        // stages.
        updateSybase = update;
        System.out.println("Set update Sybase to: " + updateSybase);
    }
    
    /**
     * Get the long half life.
     * 
     * @return half life (days)
     */
    public double get_long_time() {
        // 0.69315 ≈ ln 2, so the default LamdaL gives about 303 days.
        return 0.69315/LamdaL;
    }

    /**
     * Set the long half life.
     * 
     * @param time half life (days)
     */
    public void set_long_time(double time) {
        // For example, 303 days gives 0.69315/303 ≈ 0.00229 per day.
        LamdaL = 0.69315/time;
        System.out.println("Set long half life: " + time + " LamdaL: " + LamdaL);
    }

    /**
     * Get the medium half life.
     * 
     * @return half life (days)
     */
    public double get_medium_time() {
        // The default LamdaM gives about 5.7 days.
        return 0.69315/LamdaM;
    }
    
    /**
     * Set the medium half life.
     * 
     * @param time half life (days)
     */
    public void set_medium_time(double time) {
        // For example, 5.7 days gives ≈ 0.1216 per day.
        LamdaM = 0.69315/time;
        System.out.println("Set medium half life: " + time + " LamdaM: " + LamdaM);
    }
    

    /**
     * Get the short half life.
     * 
     * @return half life (hours)
     */
    public double get_short_time() {
        // 16.6356 = 24 × 0.69315, so the per-day constant converts to a half-life in hours: 9.242
        // gives about 1.8 hours.
        return (16.6356/LamdaS);
    }

    /**
     * Set the short half life.
     * 
     * @param time half life (hours)
     */
    public void set_short_time(double time) {
        // For example, 1.8 hours gives 16.6356/1.8 ≈ 9.242 per day, matching the default.
        LamdaS = (16.6356/time);
        System.out.println("Set short half life: " + time + " LamdaS: " + LamdaS);
    }

    /**
     * Convert time in milliseconds to Clinks Time.
     * @param javaTime time in milliseconds since the Unix epoch.
     * @return clinks seconds
     */
    public static int timeToClink(long javaTime) {
      // Cleared, then set to local midnight at the start of 1972 in the default time zone, the
      // zero point of the clink scale.
      Calendar clinkCal = Calendar.getInstance();
      clinkCal.clear();
      clinkCal.set(1972, Calendar.JANUARY, 1);

      // Whole seconds since that zero point, truncated toward zero.
      long clink = (javaTime - clinkCal.getTimeInMillis())/1000;
      
      // compensate for daylight saving time
      if(TimeZone.getDefault().inDaylightTime(new Date(javaTime)))
          clink += 60*60;

      // Narrowed to int, the type stored in the sums table and the data tables' time column.
      return (int)clink;
    }

    /**
     * Convert Clink time to Java time.
     * @param clinkTime time in seconds since 1972 epoch.
     * @return java milliseconds
     */
    public static long clinkToTime(int clinkTime) {
      // Same zero point as timeToClink, so the two conversions undo each other.
      Calendar clinkCal = Calendar.getInstance();
      clinkCal.clear();
      clinkCal.set(1972, Calendar.JANUARY, 1);

      // The daylight test uses the time before the hour is removed, the same instant timeToClink
      // tested when it added the hour.
      long javaTime = (long)clinkTime*1000 + clinkCal.getTimeInMillis();
      // compensate for daylight saving time
      if(TimeZone.getDefault().inDaylightTime(new Date(javaTime)))
          javaTime -= 60*60*1000;

      return javaTime;
    }

    /**
     * Utility class to hold beam on/hr information.
     */
    class Period {
        /**
         * Start and end are Java milliseconds. getPeriods sets them, and the fields below are
         * rewritten in place by get_charge.
         */
        private long start;
        private long end;
        /**
         * Starts at 0, serves as a running charge sum in get_charge, then holds scaled protons per
         * event, which record_device_data compares with 1e12.
         */
        private double avgEvt;
        /**
         * Holds the period's mean beam current from getPeriods until get_charge scales it by 1e15;
         * record_device_data divides it by 1e17 when writing.
         */
        private double avgHr;

        /**
         * Construct a new Period object.
         */
        protected Period(long start, long end, double avgEvt, double avgHr) {
            this.start = start;
            this.end = end;
            this.avgEvt = avgEvt;
            this.avgHr = avgHr;
        }

        protected long getStart() {
            return start;
        }

        protected long getEnd() {
            return end;
        }

        protected double getAvgEvt() {
            return avgEvt;
        }

        protected double getAvgHr() {
            return avgHr;
        }
        
        protected void setAvgEvt(double avg) {
            avgEvt = avg;
        }
        protected void setAvgHr(double avg) {
            avgHr = avg;
        }

    }

}
