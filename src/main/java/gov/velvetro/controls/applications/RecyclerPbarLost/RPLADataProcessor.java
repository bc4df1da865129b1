/*
 * Works out an average lifetime, in hours, for one stored shot from logged beam data. getLifetime
 * first reads two stored cells through checkStore and returns the stored result when it is usable.
 * Otherwise it runs four steps in order: findStashCycleDate picks t0 and t1 from C:LBSEQ and
 * C:FBIANG and loads 1 Hz R:BEAM, findTransfers marks the steps in that data, doLinearFit fits
 * lines on each side of every step, and calculateTransfers sums the losses into the lifetime and a
 * summary table. The steps share state through fields and through the values of the latest
 * fetchOnLineData call, read with getNumberOfValues, getOneValue and getRelativeTime. Every fetch
 * replaces those values, so the call order matters.
 */
package gov.velvetro.controls.applications.RecyclerPbarLost;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osdaphysics.LinearFit;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

/**
 * RPLADataProcessor: gather data from ACNET and do RPLA calculations
 */
public class RPLADataProcessor extends D44Variable {

    /**
     * Bounds of the two-day window searched by findStashCycleDate; stop is its end and start is
     * derived from it.
     */
    private Date start;
    private Date stop;
    /**
     * Stash bounds picked from the C:FBIANG pulses; doLinearFit, calculateTransfers, getT0 and
     * getT1 all need them set.
     */
    private Date t0RtSecond;
    private Date t1RtSecond;

    public RPLADataProcessor() {
    }

    /**
     * Only presets stop, which findStashCycleDate uses when it is given null.
     */
    public RPLADataProcessor(Date st1) {
        this();
        stop = st1;
    }

    /**
     * The shot number is kept for getLifetime, which hands it to checkStore.
     */
    public RPLADataProcessor(String aStore) {
        this();
        currentShot = aStore;
        pt("init RPLADataProcess store=" + aStore);
    }

    /**
     * Returns the stored or freshly computed lifetime in hours, or -1.0 on any failure, including
     * exceptions, which are swallowed.
     */
    public double getLifetime() {
        pt("RPLADataProcess.getLifetime()");
        try {
            String[] info = checkStore(currentShot);
            // Recomputes only when the computed cell is unusable and the stop cell looks like a
            // date. Unusable means null, empty, "0", starting with "-1", or holding cased letters
            // (upper and lower case differ). The stop cell must be non-blank, not "0" and free of
            // cased letters.
            if ((info[1] == null || "".equals(info[1]) || "0".equals(info[1]) || (!info[1].toUpperCase().equals(info[1].toLowerCase()))
                    || info[1].startsWith("-1")) && (info[0] != null && !info[0].trim().equals("")
                    && !info[0].equals("0")
                    && info[0].toUpperCase().equals(info[0].toLowerCase()))) {
                // The stop cell is parsed as the end of the search window; this local shadows the
                // start field.
                Date start = sdf.parse(info[0]);  // stop date of the store
                boolean result = findStashCycleDate(start);
                if (result) {
                    findTransfers();
                    result = doLinearFit(true);
                    if (result) {
                        // Runs only after a successful fit, because it reads dataTableTree entry 0
                        // and the t0/t1 fields.
                        calculateTransfers();
                        return averageLifeTime;
                    } else {
                        return -1.0;
                    }
                } else {
                    return -1.0;
                }
            } else {
                // Reached when the computed cell is usable or the stop cell is unusable.
                if (info[1] == null || !info[1].toUpperCase().equals(info[1].toLowerCase())) {
                    return -1.0;
                }
                // "0" yields 0.0; an empty or non-numeric cell throws NumberFormatException and
                // ends at the catch with -1.0.
                return Double.parseDouble(info[1]);
            }
        } catch (Exception ex) {
        }
        return -1.0;
    }

    /**
     * Sets the window end used by a later findStashCycleDate(null).
     */
    public void setProcessDates(Date st1) {
        stop = st1;
    }

    /**
     * Returns {stop cell from column 4, computed cell from column 213}; either stays "" when its
     * row is absent.
     */
    public String[] checkStore(String aStore) {
        String[] info = new String[2];
        info[1] = "";  // key is col=213
        info[0] = "";      // key is col=4    

        // the shot number is put into the query as is, so only digits are accepted
        if (aStore == null || !aStore.matches("\\d+")) {
            return info;
        }
        // Both columns come from one query. If several rows share a column, the last one read
        // wins.
        String sql = "select * from " + SUPERTABLE + " where shot=" + aStore + " and (column=4 or column=213)";
        try {
            CachedResultSet rs = DbServer.ADBS.executeQuery(sql);
            int column = 0;
            while (rs.next()) {
                column = rs.getInt("column");
                if (column == 4) { // get stop here
                    info[0] = rs.getString("cell");
                } else if (column == 213) {  // get calculated data
                    info[1] = rs.getString("cell");
                }
            }
        } catch (Exception ex) {
        }
        return info;
    }

    /**
     * findStashCycleDate: find the status 8 transitions in C:LBSEQ, then t0 and
     * t1 from the C:FBIANG pulses after them, and load R:BEAM between t0 and t1.
     *
     * @return true or false
     *
     */
    public boolean findStashCycleDate(Date st1) {
        if (st1 != null) {
            stop = st1;
        }
        // Reset so that every early failure below returns false.
        isDoneLogger = false;
        // 2 days = 172,800,000 ms, which still fits in int arithmetic.
        start = new Date(stop.getTime() - 2 * 24 * 60 * 60 * 1000); // to get earlier 2 days data
        pt("start=" + sdf.format(start));
        pt("stop=" + sdf.format(stop));
        // get ch status data
        try {
            // 20 days = 1,728,000,000 ms, also inside int range. Windows that start further back
            // than that are read from "Backup", newer ones from "CDF".
            if ((System.currentTimeMillis() - start.getTime()) > (20 * 24 * 3600 * 1000)) {
                pt("use backup to get c:LBSEQ");
                fetchOnLineData(start, stop, "C:LBSEQ", "Backup"); // process more than 20 days
            } else {
                pt("use cdf to get c:LBSEQ");
                fetchOnLineData(start, stop, "C:LBSEQ", "CDF");
            }
            int num = this.getNumberOfValues();
            pt("c:lbseq num=" + num);
            int stashKey = 0;  // get statusTree
            statusTree = new TreeMap<Integer, double[]>();
            // Seeding with the first value means index 0 can never count as a rising edge.
            double preValue = getOneValue(0);
            for (int i = 0; i < num; i++) {
                double value = getOneValue(i);
                // find status 8
                if (Math.abs(value - 1) < 0.01 && preValue < value) {
                    double time = this.getRelativeTime(0, i);
                    statusTree.put(++stashKey, new double[]{time, value});
                }
                preValue = value;
            }
            // At least two edges are needed to bound the pulse search.
            if (statusTree.size() < 2) {
                pt("fail find status 8 : " + statusTree.size());
                return this.isDoneLogger;  // false default
            }
            // process C:FBIANG data
            if ((System.currentTimeMillis() - start.getTime()) > (20 * 24 * 3600 * 1000)) {
                pt("use backup to get c:fbiang");
                fetchOnLineData(start, stop, "C:FBIANG", "Backup");
            } else {
                pt("use inst2 to get c:fbiang");
                fetchOnLineData(start, stop, "C:FBIANG", "Inst2");
            }
            pt("get c:fbiang num " + getNumberOfValues());
            num = this.getNumberOfValues();
            stashKey = 0;  // get t0 and t1 from beam pulse
            t0RtSecond = null;
            t1RtSecond = null;
            double rt0 = -1, rt1 = -1;
            double stashTime = statusTree.get(++stashKey)[0];
            for (int i = 0; i < num; i++) {
                double time = this.getRelativeTime(0, i);
                // Each edge admits one C:FBIANG sample, the first at or after it, because
                // stashTime moves to the next edge after every admitted sample; samples between
                // edges are skipped.
                if (time >= stashTime) {
                    double value = getOneValue(i);
                    // A pulse counts only when this sample and the previous one both exceed 100.
                    if (value > 100 && getOneValue(i - 1) > 100) {
                        // The first two pulses fill rt0 and rt1. A later pulse more than 600 s
                        // after rt1 shifts the pair forward. Pulses at 1000, 5000, 5300 and 9000
                        // end as rt0=5000 and rt1=9000; 5300 is ignored.
                        if (rt0 == -1) {
                            rt0 = time;
                        } else if (rt1 == -1) {
                            rt1 = time;
                        } else if (time - rt1 > 600) { // find another gap greater than 10 min.
                            rt0 = rt1;
                            rt1 = time;
                        }
                    }
                    // Stops after the sample admitted for the last edge.
                    if (stashKey >= statusTree.size()) {
                        pt("no more stash 8to9 point, break; rt0=" + rt0 + " rt1=" + rt1);
                        break;
                    }
                    stashTime = statusTree.get(++stashKey)[0];
                }
            }
            if (rt0 != -1 && rt1 != -1) {
                // Relative times are taken as seconds after start; the long cast drops fractions
                // of a second.
                t0RtSecond = new Date(start.getTime() + (long) rt0 * 1000);
                t1RtSecond = new Date(start.getTime() + (long) rt1 * 1000);
                pt("get t0=" + t0RtSecond);
                pt("get t1=" + t1RtSecond);
                // Leaves the 1 Hz R:BEAM values loaded for findTransfers and the 1 Hz fit. Its
                // return value is not checked.
                getR_BEAM1Hz(t0RtSecond, t1RtSecond);
                return true;
            } else {
                pt("fail to find t0 and t1: rt0=" + rt0 + "  rt1=" + rt1);
                return this.isDoneLogger;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.isDoneLogger;
    }

    /**
     * getR_BEAMData10Hz: get 10 Hz R:BEAM logger data between t0 and t1 in
     * steps of at most 2 hours, averaging values at the same relative time.
     * This is for the 10Hz linear fit process.
     *
     * @param t0 as start of data gathering
     * @param t1 as end time of data gathering
     * @return data in treemap for the 10Hz linear fit  latter process
     */
    public TreeMap<Integer, double[]> getR_BEAMData10Hz(Date t0, Date t1) {
        pt("\r\n\r\n try to get 10 hz data");
        try {
            long nowMil = System.currentTimeMillis();
            // 6 days = 518,400,000 ms in int arithmetic; older spans get null, which
            // do10HzLinearFit turns into false.
            if (nowMil - t0.getTime() > (6 * 24 * 3600 * 1000)) {
                pt("No data!!!!  earlier than 6 days, t0=" + sdf.format(t0RtSecond));
                return null;
            }
            int count = 0;
            int index = 0;  // index to data treemap

            long timeOffset = 0l;  // seconds
            double t0t1Seconds = (t1.getTime() - t0.getTime()) / 1000.0;
            Date newT0 = new Date(t0.getTime());
            // Chunks are at most 2 hours long (7,200,000 ms) and are clipped to t1.
            Date newT1 = new Date(newT0.getTime() + 2 * 60 * 60 * 1000); // 2 hours
            if (newT1.after(t1)) {
                newT1 = t1;
            }
            TreeMap<Integer, double[]> data = new TreeMap<Integer, double[]>();
            pt("INIT newT0=" + newT0);

            // Stops once the chunks cover all but the last 10 s of the t0..t1 span, or once a chunk
            // that already reaches t1 no longer reaches a full second past its start.
            while (t0t1Seconds > timeOffset + 10) {
                // Each call replaces the loaded values, so the 1 Hz data from findStashCycleDate
                // is gone afterwards, apart from the loggerData copy.
                fetchOnLineData(newT0, newT1, "R:BEAM", "Rcycl2");
                int num = this.getNumberOfValues();
                count = 0;
                double preTime = getRelativeTime(0, 0);
                double time;
                double value = 0;
                // Consecutive samples with equal relative time are averaged. Each time the time
                // changes, a mean is stored, shifted by timeOffset so the keys run in time from
                // t0.
                for (int i = 0; i < num; i++) {
                    time = getRelativeTime(0, i);
                    if (time == preTime) {
                        value += getOneValue(i);
                        count++;
                    } else {  // time to data
                        // count still holds the size of the group that has just ended.
                        value /= count;
                        data.put(index, new double[]{time + timeOffset, value});
                        // index runs on across chunks, so the result has keys 0..size-1 with no
                        // gaps, which do10HzLinearFit relies on.
                        index++;
                        value = getOneValue(i);
                        preTime = time;
                        count = 1;
                    }
                }

                // The chunk's last relative time moves the next chunk start. E.g. a full 2-hour
                // chunk adds about 7200. A chunk ending under a second after its start lies before
                // a logger gap of over 2 hours: the next chunk keeps its start and ends 2 hours
                // later.
                double lastTime = getRelativeTime(0, num - 1); // seconds
                if (lastTime < 1 && !newT1.before(t1)) {
                    break;
                }
                timeOffset += lastTime;

                newT0 = new Date(t0.getTime() + timeOffset * 1000);
                newT1 = new Date((lastTime < 1 ? newT1 : newT0).getTime() + 2 * 60 * 60 * 1000); // 2 hours
                if (newT1.after(t1)) {
                    newT1 = t1;
                }
                pt("get newt0=" + newT0);
                pt("time offset =" + timeOffset + "get t1=" + t1);
                pt("done step 1, get R:BEAM data at 10 hz num=" + this.getNumberOfValues() + " data.size=" + data.size());
            }
            try {
                System.gc();
            } catch (Exception ee) {
                ee.getStackTrace();
            }
            // Marks the logger data as loaded for doLinearFit, even if every chunk was empty.
            isDoneLogger = true;
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * getR_BEAM: get 1 Hz R:BEAM logger data between t0 and t1 into
     * this.loggerData. This is for the 1Hz linear fit process.
     * @param t0 as start of data gathering
     * @param t1 as end time of data gathering       
     * @return true or false as success of process or not
     */
    public boolean getR_BEAM1Hz(Date t0, Date t1) {
        // Overwrites the stash bounds, so calling this directly also sets t0 and t1 for the later
        // steps.
        t0RtSecond = t0;
        t1RtSecond = t1;
        try {
            // Same 20-day rule as findStashCycleDate: "Backup" for old data, "Inst2" otherwise.
            if ((System.currentTimeMillis() - t0RtSecond.getTime()) > (20 * 24 * 3600 * 1000)) {
                fetchOnLineData(t0RtSecond, t1RtSecond, "R:BEAM", "Backup");
            } else {
                fetchOnLineData(t0RtSecond, t1RtSecond, "R:BEAM", "Inst2");
            }
            // Set before the copy, so an exception while copying still leaves it true.
            isDoneLogger = true;
            int num = this.getNumberOfValues();
            pt("done step 1, get R:BEAM data at 1 hz " + num);
            // Keeps a {relative time, value} copy that outlives later fetches; getLoggerData
            // returns it.
            loggerData = new double[num][2];
            for (int i = 0; i < num; i++) {
                loggerData[i][0] = this.getRelativeTime(0, i);
                loggerData[i][1] = this.getOneValue(i);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * findTransfers: find the transfers in the fetched logger data
     */
    public void findTransfers() {
        // Reads whatever fetch is loaded. In the normal order that is the 1 Hz R:BEAM from
        // findStashCycleDate.
        try {
            int num = getNumberOfValues();
            transferTree = new TreeMap<Integer, double[]>();
            int count = 0;        // init the first item
            double prValue = this.getOneValue(0);
            double time = this.getRelativeTime(0, 0);
            double preTime = time;
            // Entry 0 is the first sample, with left = right = its value, so every later step has
            // a predecessor.
            transferTree.put(count, new double[]{time, prValue, prValue});
            pt("find transfer \t" + count + " \t" + time + " \t left=" + 0 + " right=" + prValue);
            count++;
            // find transfers
            for (int i = 1; i < num; i++) {
                double value = this.getOneValue(i);
                double dif = value - prValue;
                // Zero samples are skipped entirely and do not become the comparison value.
                if (value == 0) {
                    pt("get " + i + " value 0");
                } else {
                    // A step counts when it exceeds 0.4 and comes more than 10 s after the last
                    // recorded one. For example, 5.0 up to t=100 then 6.0 at t=101 gives {101,
                    // 5.0, 6.0}.
                    if (dif > 0.4 || dif < -0.4) {  // transfer value changes
                        time = this.getRelativeTime(0, i);
                        if (time - preTime > 10) {
                            transferTree.put(count, new double[]{time, prValue, value});
                            preTime = time;
                            pt("find transfer \t" + count + " \t" + time + " \t left=" + prValue + " \t right=" + value);
                            count++;
                        }
                    }
                    // Updated even when a step is rejected for being too close, so the next
                    // comparison is against this value.
                    prValue = value;
                }
            }// for

            // for last two values
            prValue = this.getOneValue(num - 2);
            double value = this.getOneValue(num - 1);
            time = this.getRelativeTime(0, num - 1);
            transferTree.put(count, new double[]{time, prValue, value});
            pt("find transfer \t" + count + " \t" + time + " \t left=" + prValue + " \t right=" + value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Never changed in the shown code, so pt prints every message.
     */
    static private boolean classBugs = true; // control print 
    public static void pt(String msg) {
        if (classBugs) {
            System.out.println(msg);
        }
    }

    // treeTable to store status transfer information
    private TreeMap<Integer, double[]> statusTree;
    /**
     * Keys from 0, each {time, value before, value after} of a step.
     */
    private TreeMap<Integer, double[]> transferTree;
    /**
     * Per transfer, {left times, left values, right times, right values}, each an Object[] of
     * Double.
     */
    private TreeMap<Integer, Object[]> linearTree;
    /**
     * Per transfer, {time, Nleft, Nright, Nright - Nleft}; built by the fit and read by
     * calculateTransfers.
     */
    private TreeMap<Integer, double[]> dataTableTree;

    private double averageLifeTime = 0.0;
    /**
     * doLinearFit refuses to run until one of the R:BEAM loaders has set this.
     */
    public boolean isDoneLogger = false;
    double[][] loggerData = null;

    /**
     * do10HzLinearFit : do the linear fit for 10 hz data, for the latter process.
     * Collect values left and right of each transfer, then do linear fit.
     * @param beamData  data for doing linear fit
     * @return true or false     
     */
    public boolean do10HzLinearFit(TreeMap<Integer, double[]> beamData) {
        // Needs transferTree with at least two entries (get(1) below) and a gap-free beamData;
        // null or too small input ends in the catch with false.
        pt("\r\n begin do 10 hz linear fit ...");
        try {
            int num = beamData.size();
            double time =0, preTime = 0;
            int count = 0;
            double transTime = transferTree.get(count)[0];
            double nextTime = transferTree.get(count + 1)[0];
            // Left points come from up to 60 s before a transfer and right points from up to 60 s
            // after. The left start is clipped to the previous transfer and the right end to the
            // next. Transfers at 100 and 130 give windows [40,100) and (100,130], then [100,130)
            // and (130,190].
            double minTime = transTime - 60;
            double maxTime = transTime + 60;
            if (minTime < preTime) {
                minTime = preTime;
            }
            if (maxTime > nextTime) {
                maxTime = nextTime;
            }
            
            linearTree = new TreeMap<Integer, Object[]>();
            TreeMap<Double, Double> tempLeft = new TreeMap<Double, Double>();   // temp record left part
            TreeMap<Double, Double> tempRight = new TreeMap<Double, Double>();  // temp record right part
            double preValue = beamData.get(0)[1];

            for (int i = 0; i < num; i++) {         // i is the time point
                time = beamData.get(i)[0];
                double value = beamData.get(i)[1];
                double nextValue;
                if (i + 1 < num) {
                    nextValue = beamData.get(i + 1)[1];
                } else {
                    nextValue = value;
                }

                // A sample is kept only when it is within 0.4 of both neighbours, which drops the
                // samples on the step itself.
                if (time >= minTime && time < transTime
                        && Math.abs(value - preValue) < 0.4 && Math.abs(value - nextValue) < 0.4) {  // < t  
                    tempLeft.put(time, value);
                } else if (time > transTime && time <= maxTime
                        && Math.abs(value - preValue) < 0.4 && Math.abs(value - nextValue) < 0.4) { // > t
                    tempRight.put(time, value);
                } else if (time > maxTime) { // it's time to do linear fit

                    // put linear fit parameters here
                    Object[] xltime = tempLeft.keySet().toArray();
                    Object[] ylvalue = tempLeft.values().toArray();
                    Object[] xrtime = tempRight.keySet().toArray();
                    Object[] yrvalue = tempRight.values().toArray();

                    tempLeft = new TreeMap<Double, Double>();   // reset temp
                    tempRight = new TreeMap<Double, Double>();

                    // After the first transfer, fewer than 10 left points means the previous
                    // transfer's right points are used as this one's left points.
                    if (count != 0 && xltime.length < 10) {  // too few left points, reuse the previous right part
                        pt("\r\n\r\n find few left: i=" + i + " count=" + count + " xltime.leng=" + xltime.length);
                        xltime = (Object[]) linearTree.get(count - 1)[2];
                        ylvalue = (Object[]) linearTree.get(count - 1)[3];
                    }

                    linearTree.put(count++, new Object[]{xltime, ylvalue, xrtime, yrvalue});
                    if (count >= transferTree.size()) {
                        break;
                    }
                    preTime = transTime;
                    transTime = transferTree.get(count)[0];
                    minTime = transTime - 60;
                    maxTime = transTime + 60;
                    if (minTime < preTime) {
                        minTime = preTime;
                    }
                    // The last transfer has no successor, so its right window keeps the full 60 s.
                    if (count + 1 < transferTree.size()) {
                        nextTime = transferTree.get(count + 1)[0];
                        if (maxTime > nextTime) {
                            maxTime = nextTime;
                        }
                    }
                }
                preValue = value;
            }
            double Nleft = 0;
            Nin_total = 0;
            Nout_total = 0;
            dataTableTree = new TreeMap<Integer, double[]>();
            try {
                System.gc();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            for (int i = 0; i < linearTree.size(); i++) {
                Object[] dd = linearTree.get(i);
                if (dd != null) {
                    double[] xleft = convertDoubleArray(dd[0]);
                    double[] yleft = convertDoubleArray(dd[1]);
                    double[] xright = convertDoubleArray(dd[2]);
                    double[] yright = convertDoubleArray(dd[3]);
                    transTime = transferTree.get(i)[0];

                    LinearFit linearLeft = new LinearFit(yleft, xleft, 1.0d);
                    double y0 = linearLeft.getInt0();
                    double slope = linearLeft.getSlope();
                    // Nleft stays 0 for entry 0, so its difference below stays 0.
                    if (i != 0) {
                        Nleft = y0 + (transTime - 3) * slope;
                    }

                    LinearFit linearRight = new LinearFit(yright, xright, 1.0d);
                    y0 = linearRight.getInt0();
                    slope = linearRight.getSlope();
                    double Nright = y0 + (transTime + 3) * slope;

                    double[] vv = new double[4];
                    vv[0] = transTime;
                    vv[1] = Nleft;
                    vv[2] = Nright;
                    // A zero on either side leaves the difference at 0.
                    if (vv[1] != 0 && vv[2] != 0) {
                        vv[3] = Nright - Nleft;
                    }
                    dataTableTree.put(i, vv);
                    // Positive differences add to Nin_total. Negative ones add their size to
                    // Nout_total, so -2.5 adds 2.5.
                    if (vv[3] > 0) { // parcels in
                        Nin_total += vv[3];
                    } else {
                        Nout_total -= vv[3];
                    }
                    pt(i + "\t" + "time=" + transTime + "\t\t Nleft=" + Nleft + "\t\t Nright=" + Nright
                            + " \t\tin/out=" + vv[3] + "\t\tNin_total=" + Nin_total + "\t\tNout_total=" + Nout_total);
                }
            }
            pt("end 10 hz linear fit");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean doLinearFit(boolean isUseing10hz) {
        try {
            // Needs t0, t1 and loaded logger data, which in practice means findStashCycleDate or
            // getR_BEAM1Hz has already run.
            if (!isDoneLogger || t0RtSecond == null || t1RtSecond == null) {
                return false;
            }

            // The 10 Hz path runs only when it is asked for and t0 is under 6 days old. If it
            // fails, false is returned with no fall back to 1 Hz.
            if (isUseing10hz && (System.currentTimeMillis() - t0RtSecond.getTime()) < (6 * 24 * 3600 * 1000)) {
                pt("\r\n\r\n-------------------- do 10 hz");
                TreeMap<Integer, double[]> data = getR_BEAMData10Hz(t0RtSecond, t1RtSecond);
                return do10HzLinearFit(data);
            }

            // 1 hz data now

            int num = this.getNumberOfValues();

            int count = 0;
            double preTime = 0,
                    time;
            double transTime = transferTree.get(count)[0];
            double nextTime = transferTree.get(count + 1)[0];
            double minTime = transTime - 60;
            double maxTime = transTime + 60;
            if (minTime < preTime) {
                minTime = preTime;
            }
            if (maxTime > nextTime) {
                maxTime = nextTime;
            }

            linearTree = new TreeMap<Integer, Object[]>();
            TreeMap<Double, Double> tempLeft = new TreeMap<Double, Double>();   // temp record left part
            TreeMap<Double, Double> tempRight = new TreeMap<Double, Double>();  // temp record right part

            double preValue = getOneValue(0);
            for (int i = 0; i < num; i++) {         // i is the time point
                time = this.getRelativeTime(0, i);
                double value = getOneValue(i);
                double nextValue;
                if (i + 1 < num) {
                    nextValue = getOneValue(i + 1);
                } else {
                    nextValue = value;
                }

                if (time >= minTime && time < transTime
                        && Math.abs(value - preValue) < 0.4 && Math.abs(value - nextValue) < 0.4) {  // < t  
                    tempLeft.put(time, value);
                } else if (time >= transTime && time <= maxTime
                        && Math.abs(value - preValue) < 0.4 && Math.abs(value - nextValue) < 0.4) { // > t
                    tempRight.put(time, value);
                } else if (time > maxTime) { // it's time to do linear fit

                    // put linear fit parameters here
                    Object[] xltime = tempLeft.keySet().toArray();
                    Object[] ylvalue = tempLeft.values().toArray();
                    Object[] xrtime = tempRight.keySet().toArray();
                    Object[] yrvalue = tempRight.values().toArray();

                    tempLeft = new TreeMap<Double, Double>();   // reset temp
                    tempRight = new TreeMap<Double, Double>();

                    if (count != 0 && xltime.length < 10) {  // too few left points, reuse the previous right part
                        pt("\r\n\r\n find few left: i=" + i + " count=" + count + " xltime.leng=" + xltime.length);
                        xltime = (Object[]) linearTree.get(count - 1)[2];
                        ylvalue = (Object[]) linearTree.get(count - 1)[3];
                    }
                    linearTree.put(count++, new Object[]{xltime, ylvalue, xrtime, yrvalue});
                    if (count >= transferTree.size()) {
                        break;
                    }
                    preTime = transTime;
                    transTime = transferTree.get(count)[0];
                    minTime = transTime - 60;
                    maxTime = transTime + 60;
                    if (minTime < preTime) {
                        minTime = preTime;
                    }
                    if (count + 1 < transferTree.size()) {
                        nextTime = transferTree.get(count + 1)[0];
                        if (maxTime > nextTime) {
                            maxTime = nextTime;
                        }
                    }
                }
                preValue = value;
            }

            double Nleft = 0;
            Nin_total = 0;
            Nout_total = 0;
            dataTableTree = new TreeMap<Integer, double[]>();
            pt("\r\n\r\n 1 hz linearTree size = " + linearTree.size());
            for (int i = 0; i < linearTree.size(); i++) {
                Object[] dd = linearTree.get(i);
                if (dd != null) {
                    double[] xleft = convertDoubleArray(dd[0]);
                    double[] yleft = convertDoubleArray(dd[1]);
                    double[] xright = convertDoubleArray(dd[2]);
                    double[] yright = convertDoubleArray(dd[3]);
                    transTime = transferTree.get(i)[0];

                    LinearFit linearLeft = new LinearFit(yleft, xleft, 1.0d);
                    double y0 = linearLeft.getInt0();
                    double slope = linearLeft.getSlope();
                    if (i != 0) {
                        Nleft = y0 + (transTime - 3) * slope;
                    }

                    LinearFit linearRight = new LinearFit(yright, xright, 1.0d);
                    y0 = linearRight.getInt0();
                    slope = linearRight.getSlope();
                    double Nright = y0 + (transTime + 3) * slope;

                    double[] vv = new double[4];
                    vv[0] = transTime;
                    vv[1] = Nleft;
                    vv[2] = Nright;
                    if (vv[1] != 0 && vv[2] != 0) {
                        vv[3] = Nright - Nleft;
                    }
                    dataTableTree.put(i, vv);
                    if (vv[3] > 0) { // parcels in
                        Nin_total += vv[3];
                    } else {
                        Nout_total -= vv[3];
                    }
                    pt(i + "\t" + "time=" + transTime + "\t\tNleft=" + Nleft + "\t\tNright=" + Nright
                            + " \t\tin/out=" + vv[3] + "\t\tNin_total=" + Nin_total + "\t\tNout_total=" + Nout_total);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Null until a linear fit has run.
     */
    public TreeMap<Integer, double[]> getLinearfitData() { // the dataTableTree
        return dataTableTree;
    }

    /**
     * Totals kept between calculateTransfers and the table; Nin_total and Nout_total are filled by
     * the fit.
     */
    private double Nin_total, Nout_total, dNtotal, dNbtw_parcels, dNbtw_transfers, dNout, Nmax;
    private double Tstash;

    Object[][] calculatedData;
    /**
     * Up to two decimals, with trailing zeros dropped: 1234.567 becomes "1234.57" and 3.10 becomes
     * "3.1".
     */
    DecimalFormat decimalFormat = new DecimalFormat("######.##");

    public Object[][] getCalculatedData() {
        return calculatedData;
    }

    /**
     * Needs dataTableTree with entry 0 and both stash bounds; there is no try, so failures
     * propagate to the caller.
     */
    public void calculateTransfers() {
        double Nright = dataTableTree.get(0)[2];
        double Nright_1 = Nright;
        double Nleft = dataTableTree.get(0)[1];

        dNtotal = 0.0;
        dNout = 0.0;
        dNbtw_transfers = 0.0;
        dNbtw_parcels = 0.0;
        double priTransTime = dataTableTree.get(0)[0];
        double transTime;
        Nmax = Nright;
        double sigT = 0;
        double sigN = 0;

        pt("generate table 2, f - ");
        // Walks consecutive transfers and compares each Nleft with the previous transfer's Nright.
        for (int i = 1; i < dataTableTree.size(); i++) {
            Nleft = dataTableTree.get(i)[1];
            Nright = dataTableTree.get(i)[2];
            transTime = dataTableTree.get(i)[0];
            if (Nright > Nmax) {
                Nmax = Nright;
            }
            pt(i + " Nleft=" + Nleft + " \t Nright-1 = " + Nright_1);
            // A drop between transfers is a loss. sigN adds the mean of the two counts times the
            // time since the previous transfer. Nright 50 at 1000 s followed by Nleft 48 at 4600 s
            // adds 2 to dNtotal and 49*3600 = 176,400 to sigN.
            if (Nleft < Nright_1) {  // there is losses
                dNtotal += Nright_1 - Nleft;
                sigT = transTime - priTransTime;
                sigN +=  (Nleft + Nright_1) /2* sigT ; 
            }
            if (Nright > Nleft) { // parcels in
                // 300 s is the 5-minute split used in the table labels.
                if (transTime - priTransTime < 300) {
                    dNbtw_parcels += Nright_1 - Nleft;
                } else {
                    dNbtw_transfers += Nright_1 - Nleft;
                }
            } else { // parcels out
                if (transTime - priTransTime < 300) {
                    dNout += Nright_1 - Nleft;
                }
            }

            Nright_1 = Nright;
            priTransTime = transTime;
        }

        // calculate the averagelifetime
        averageLifeTime = sigN / dNtotal / (3600);   // hours
 
        pt("\t\t get dNtotal = " + dNtotal + " \t sigN=" + sigN + " \t sigT=" + sigT + " \t lifetime=" + averageLifeTime);
        // Stash length in hours from the t0/t1 fields.
        Tstash = (t1RtSecond.getTime() - t0RtSecond.getTime()) / 1000.0 / (3600); // hours
        pt("Tstatsh=" + Tstash);

        // Only rows 0 to 8 are filled; rows 9 to 19 stay null.
        calculatedData = new Object[20][2];
        calculatedData[0][0] = "Maximum number of Pbar(Nmax)";
        calculatedData[0][1] = decimalFormat.format(Nmax);
        calculatedData[1][0] = "Sum all losses(dNtotal)";
        calculatedData[1][1] = decimalFormat.format(dNtotal);
        calculatedData[2][0] = "Sum losses for less than 5 min transition(dNbtw_parcels)";
        calculatedData[2][1] = decimalFormat.format(dNbtw_parcels);
        calculatedData[3][0] = "sum all OUT transition(dNout)";
        calculatedData[3][1] = decimalFormat.format(dNout);
        calculatedData[4][0] = "Stash Duration(Tstash)";
        calculatedData[4][1] = decimalFormat.format(Tstash);
        calculatedData[5][0] = "Average life time";
        calculatedData[5][1] = decimalFormat.format(averageLifeTime);
        calculatedData[6][0] = "Sum all transfer IN(Nin_total)";
        calculatedData[6][1] = decimalFormat.format(Nin_total);
        calculatedData[7][0] = "Sum all transfer OUT(Nout_total)";
        calculatedData[7][1] = decimalFormat.format(Nout_total);
        calculatedData[8][0] = "Sum losses for long transition(dNbtw_transfers)";
        calculatedData[8][1] = decimalFormat.format(dNbtw_transfers);


    }   // calculateTranfers

    /**
     * internal support method
     * Convert Object[] to double array, cast Object to double
     * @param data an Object[] of Double values
     * @return double[] narray.
     */
    public double[] convertDoubleArray(Object data) {

        // Expects an Object[] of Double values; null or empty gives an empty array.
        if (data == null || ((Object[]) data).length == 0) {
            return new double[0];
        }
        Object[] dd = (Object[]) data;
        double[] newData = new double[dd.length];
        for (int i = 0; i < dd.length; i++) {
            newData[i] = (Double) dd[i];
        }
        return newData;
    }

    /**
     * An empty array gives 0.0/0, which is NaN.
     */
    public double getAverage(double[] data) {
        double total = 0.0;
        for (double d : data) {
            total += d;
        }
        return total / data.length;
    }

    /**
     * The 1 Hz copy from getR_BEAM1Hz, or null before it has run.
     */
    public double[][] getLoggerData() {
        return loggerData;
    }

    public static void main(String[] argv) {
        pt("dataProcessor main() start...");
        Date start;

        try {
            // argv[0] is parsed as the window end with sdf's pattern, but only when at least two
            // arguments are given.
            if (argv != null && argv.length >= 2) {
                start = sdf.parse(argv[0]);
            } else {
                start = sdf.parse("10/19/2009 16:00:00");
            }
            RPLADataProcessor dataProcessor = new RPLADataProcessor();
            dataProcessor.setDebug(true);
            dataProcessor.setOffline(false);
            // Runs the same steps in the same order as getLifetime, without the stored-cell check.
            dataProcessor.findStashCycleDate(start);
            dataProcessor.findTransfers(); // 1hz
            dataProcessor.doLinearFit(true);
            dataProcessor.calculateTransfers();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Returns "" until t0 has been found, otherwise t0 in sdf's pattern.
     */
    public String getT0() {
        String ss = "";
        try {
            if (t0RtSecond == null) {
                return ss;
            }
            ss = sdf.format(t0RtSecond);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ss;
    }

    /**
     * Returns "" until t1 has been found, otherwise t1 in sdf's pattern.
     */
    public String getT1() {
        String ss = "";
        try {
            if (t1RtSecond == null) {
                return ss;
            }
            ss = sdf.format(t1RtSecond);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ss;
    }

    /**
     * One instance, shared by every object and by main, for both parsing and formatting:
     * month/day/year with 24-hour time.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Table queried by checkStore.
     */
    public static String SUPERTABLE = "appdb.rpla_owner.new_sda_supertable_IV";
    /**
     * The empty default fails checkStore's digits-only check, so getLifetime then gets two empty
     * cells.
     */
    private String currentShot = "";
}
