/*
 * Keeps one display's configuration and its data: a table of 14-column parameter rows, one per
 * widget, built from ComponentBase widgets or from a device list. It uses those rows to cut each
 * widget's slice out of a flat readings array, to colour widgets against limits and to keep two
 * ring-buffer histories per row. setupMapping must run first: it gives each distinct device a
 * block offset in the readings vector, fills mapList, rebuilds keyList and creates history buffers
 * and counters for new keys. After that, log() appends each polling cycle under a lock on history,
 * while getLogData and getNewData read the histories back, the latter incrementally through
 * per-view read marks. Separate helpers read FSM persistent data and run logs through
 * FsmDataBaseHandler, and fetch archived points through DataLogger into loggerData.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DrawingSetup
{
    /**
     * Number of columns in each mapList row; every setupMapping variant builds rows of exactly
     * this length.
     */
    public static int N_IDX = 14;
    /**
     * Column of a mapList row that holds the logger name, read by getLoggerList.
     */
    public static int LOG_IDX = 12;
    /**
     * Column of a mapList row that holds the second device token (the status word), read by
     * getPropertyList and sent as the property to DataLogger.
     */
    public static int PRP_IDX = 13;
    public int mode = 0;
    /**
     * A value of 0 makes update() show reading text for every entry and disables isFirstInError; a
     * positive value enables the first-in-error check.
     */
    public int source = 0;
    /**
     * Default capacity of an entry's full history ring, used when column 8 of its row is empty.
     */
    public int nHistory = 3600;
    public int histFilter = 0;
    /**
     * Selects which history getLogData and getNewData read: false for the full ring, true for the
     * change-filtered ring, which is then time-sorted and gap-filled by filter().
     */
    public boolean showFiltered = false;
    /**
     * Default capacity of the filtered history ring, used when column 9 of its row is empty.
     */
    public int nFilter = 3600;
    /**
     * Default relative-change threshold for the filtered history, used when column 10 is empty;
     * 0.25 stores a sample only when some value moved by at least 25%.
     */
    public double filter = 0.25;
    /**
     * Run-log name that getTimes() matches, trimmed and case-insensitively.
     */
    public String fsmName = "ECOOL crash recovery MI31 Operational";
    /**
     * Persistent-record id read by getViewData (slots 0 and 1).
     */
    public int fsmId = 81;
    public String regName = "ECOOL Energy Regulation";
    /**
     * When non-empty, overrides every entry's own logger name in getLoggerName.
     */
    public String logger = "";
    /**
     * Persistent-record id read by getRegulateHistory.
     */
    public int regId = 89;
    public boolean launchFsm = false;
    public int displayRate = 1000;
    /**
     * Sample period in ms assumed by filter(); gaps longer than twice this value get a step point
     * inserted.
     */
    public int histRate = 1000;
    public int plotRate = 5000;
    /**
     * Fraction of each limit's magnitude by which isInWarning pulls the limits inward to form the
     * warning band.
     */
    public double threshold = 0.1;
    public int tab = 1;
    public int nPlots = 1;
    public boolean isEditMode = false;
    /**
     * When true, getRange widens the plotted range to include the entry's limits.
     */
    public boolean addLimits = false;
    public boolean isMerged = false;
    public boolean isVisible = false;
    public double[] range = {0., 0.};
    /**
     * Per key, a two-element Vector array: [0] the full history ring, [1] the filtered ring; each
     * element is a double[] of {time ms, values...}. All ring reads and writes synchronize on this
     * map.
     */
    protected HashMap history = new HashMap();
    /**
     * Between the two passes of setupMapping a value is briefly an int[] holding the device slot
     * index; afterwards every value is the 14-element String row described here.
     */
    public HashMap mapList = new HashMap(); /* array of 14 elements for every item[channel].
    * 0 - offset from begin
    * 1 - length
    * 2 - device name
    * 3 - channel
    * 4 - type
    * 5 - lower
    * 6 - upper
    * 7 - selected
    * 8 - history size
    * 9 - filtered history size
    *10 - filter
    *11 - mask
    *12 - logger
    *13 - property
    */
    public HashMap compMap = new HashMap();
    /**
     * Per key, the decimal string of the next write slot in the filtered ring; it advances only
     * when a sample is actually stored.
     */
    public HashMap filtCnts = new HashMap(); //array of pairs with offset and number replacements
    /**
     * Per key, the decimal string of the next write slot in the full ring, which also marks the
     * oldest sample once the ring is full.
     */
    public HashMap histCnts = new HashMap();
    /**
     * Keys "0".."n-1" made by setupKeyList; position in this array is the nn index used by most
     * accessors.
     */
    public String[] keyList = new String[0];

    /**
     * Returns the two persistent arrays of fsmId, each as 64 rows of 32 values sorted descending
     * by the first value of the row. Any exception leaves the affected array empty, so a failure
     * on the second read still returns the first.
     */
    public double[][] getViewData()
    {
        double[][] data = new double[2][0];
        try
        {
            // The month adjustment by update() must happen before sorting, because the sort key is
            // the adjusted value.
            double[][] found =
            {FsmDataBaseHandler.getPersistent(fsmId, 0),
             FsmDataBaseHandler.getPersistent(fsmId, 1)};
            //now sort in descending order
            data[0] = sort(false, 64, 32, update(found[0]));
            data[1] = sort(false, 64, 32, update(found[1]));
        }
        catch (Exception ex)
        {
        }
        return data;
    }

    /**
     * Returns the regId persistent array sorted as 1024 rows of 5 values, ascending on each row's
     * first value; on any exception (including an array shorter than 5121 values) it returns an
     * empty array.
     */
    public double[] getRegulateHistory()
    {
        double[] data = new double[0];
        try
        {
            double[] found = FsmDataBaseHandler.getPersistent(regId, 0);
            //now sort in ascending order
            data = sort(true, 1024, 5, found);
        }
        catch (Exception ex)
        {
        }
        return data;
    }

    /**
     * Treats element 32*ii+1 of each 32-value row as a number whose digits above the millions
     * place, mod 100, form a month. Rows whose month is not later than the current month get
     * 100,000,000 added, modifying the array in place. Example with the current month 7: 5,123,456
     * gives month 5, becomes 105,123,456, and outranks a row holding month 9 in the descending
     * sort.
     */
    private double[] update(double[] data)
    {
        Date date = new Date();
        SimpleDateFormat mthF = new SimpleDateFormat("MM");
        int curr_month = Integer.parseInt(mthF.format(date));
        int div = (int)Math.pow(10., 6.);
        for (int ii = 0; ii < data.length / 32; ii++)
        {
            int jj = 32 * ii + 1;
            // The cast applies to data[jj] before the division, so this is integer division of the
            // truncated value.
            int data_month = (int)data[jj] / div % 100;
            data[jj] += (data_month <= curr_month) ? 100 * div : 0.;
        }
        return data;
    }

    /**
     * In-place exchange sort of nRows fixed-width rows, where row ii spans indexes nCols*ii+1
     * through nCols*ii+nCols, so index 0 is never touched. The array must hold at least
     * nRows*nCols+1 values or an index exception reaches the caller.
     */
    private double[] sort(boolean inc, int nRows, int nCols, double[] data)
    {
        int nData = nRows;
        for (int ii = 0; ii < nData - 1; ii++)
        {
            for (int jj = ii + 1; jj < nData; jj++)
            {
                int i1 = nCols * ii + 1;
                int j1 = nCols * jj + 1;
                // Rows whose key is 0 are treated as empty and are never swapped, so they keep
                // their positions while the non-zero rows around them are ordered.
                if (data[i1] != 0. && data[j1] != 0.)
                {
                    if (inc ? data[i1] > data[j1] : data[i1] < data[j1])
                    {
                        // Swaps the whole row, not just the key, so each row's companion values
                        // move with it.
                        double[] temp = new double[nCols];
                        for (int kk = 0; kk < nCols; kk++)
                        {
                            temp[kk] = data[i1 + kk];
                        }
                        for (int kk = 0; kk < nCols; kk++)
                        {
                            data[i1 + kk] = data[j1 + kk];
                        }
                        for (int kk = 0; kk < nCols; kk++)
                        {
                            data[j1 + kk] = temp[kk];
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Always returns the single view name "Fsm Display"; the argument does not affect the result.
     */
    public String[] getViews(double[][] data)
    {
        Vector found = new Vector();
        found.add("Fsm Display");
        String[] views = new String[found.size()];
        for (int ii = 0; ii < views.length; ii++)
        {
            views[ii] = (String)found.get(ii);
        }
        return views;
    }

    /**
     * Counts the 64 rows of 32 values whose first element (index 32*ii+1) is non-zero; null or
     * empty input gives 0.
     */
    public int getNviews(double[] data)
    {
        int nViews = 0;
        for (int ii = 0; data != null && data.length != 0 && ii < 64; ii++)
        {
            if (data[32 * ii + 1] != 0.)
            {
                nViews++;
            }
        }
        return nViews;
    }

    /**
     * Uses a one-month window ending now for the configured fsmName.
     */
    public String[][] getTimes()
    {
        return getTimes(fsmName, 1, System.currentTimeMillis());
    }

    /**
     * Collects up to 256 matching run-log entries, scanning the log array from its last element
     * backwards, and returns them transposed: row 0 started, row 1 updated, row 2 ended times. An
     * entry matches when its id is not -1, its trimmed name equals name ignoring case, and its
     * identity contains "FSMDEV". Any exception returns the entries gathered so far.
     */
    public String[][] getTimes(String name, long nMths, long end)
    {
        Vector dat = new Vector();
        try
        {
            long tim = end;
            // nMths is a long, so the product is computed in long arithmetic; one month gives
            // 2,592,000,000 ms, which would overflow an int.
            long mth = nMths * 30 * 24 * 3600 * 1000;
            FsmDataBaseHandler.LogClass[] log = FsmDataBaseHandler.getLog(tim -
                mth, tim);
            int num = 0;
            for (int ii = log.length - 1; num < 256 && ii >= 0; ii--)
            {
                boolean fnd = (log[ii].getId() != -1) &&
                    log[ii].getName().trim().equalsIgnoreCase(name) &&
                    (log[ii].getIdentity().indexOf("FSMDEV") >= 0);
                if (fnd)
                {
                    String[] dates =
                        {
                        "", "", ""};
                    dates[0] = GenericPanel.date(0, new Date(log[ii].getStarted()));
                    dates[1] = GenericPanel.date(0, new Date(log[ii].getUpdated()));
                    // An ended value of -1 marks a run that has not finished.
                    dates[2] = (log[ii].getEnded() == -1) ? "In Progress" :
                        GenericPanel.date(0, new Date(log[ii].getEnded()));
                    dat.add(dates);
                    num++;
                }
            }
        }
        catch (Exception ex)
        {
        }
        String[][] times = new String[3][dat.size()];
        for (int ii = 0; ii < dat.size(); ii++)
        {
            String[] dates = (String[])dat.get(ii);
            times[0][ii] = dates[0];
            times[1][ii] = dates[1];
            times[2][ii] = dates[2];
        }
        return times;
    }

    /**
     * Returns the device name (column 2) of the first entry whose channel column equals channel -
     * 256, or "" if none does. A non-empty, non-integer channel column throws
     * NumberFormatException out of this method.
     */
    public String inError(int channel)
    {
        String name = "";
        boolean fnd = false;
        String[] keys = getKeyList();
        for (int ii = 0; !fnd && ii < keys.length; ii++)
        {
            String[] parm = (String[])mapList.get(keys[ii]);
            fnd = !"".equals(parm[3]) && (Integer.parseInt(parm[3]) == channel - 256);
            name = fnd ? parm[2] : name;
        }
        return name;
    }

    public String getLabel(int device, int datum)
    {
        // With datum -1 the label is the entry's device name; otherwise the station index is
        // device minus the product of the lengths of the two Setup arrays.
        return (datum == -1) ? getLabel(device) :
            Setup.SS_NAMES[datum] + "<" + Setup.STATIONS[(device -
                                                          Setup.AN_NAMES.
                                                          length *
                                                          Setup.
                                                          STATIONS.
                                                          length)] +
            ">";
    }

    public String getLabel(int nn)
    {
        return getDeviceList()[nn];
    }

    /**
     * Linear search of keyList; returns -1 when the key is absent.
     */
    public int getIndex(String key)
    {
        int index = -1;
        boolean found = false;
        String[] keys = getKeyList();
        for (int ii = 0; !found && ii < keys.length; ii++)
        {
            found = key.equals(keys[ii]);
            index = found ? ii : index;
        }
        return index;
    }

    /**
     * Appends one sample per entry to both histories, stamped with the current time in ms,
     * skipping entries whose errors[ii] is non-zero. errors must be at least as long as keyList.
     * An exception stops the loop, so later entries miss this cycle.
     */
    public void log(double[] rValues, int[] errors)
    {
        try
        {
            String[] keys = getKeyList();
            double time = System.currentTimeMillis();
            for (int ii = 0; ii < keys.length; ii++)
            {
                String key = keys[ii];
                String[] prm = (String[])mapList.get(key);
                double[] dat = getData(key, rValues);
                if (errors[ii] == 0)
                {
                    synchronized (history)
                    {
                        //write to full history
                        int nHist = "".equals(prm[8]) ? nHistory :
                            (int)Double.parseDouble(prm[8]);
                        // Throws, and so ends the cycle, if the key has no counter; setupMapping
                        // creates counters for every key.
                        int hsCnt = Integer.parseInt( (String)histCnts.get(key));
                        Vector saved = ( (Vector[])history.get(key))[0];
                        double[] data = new double[dat.length + 1];
                        data[0] = time;
                        for (int jj = 0; jj < dat.length; jj++)
                        {
                            data[jj + 1] = dat[jj];
                        }
                        // Grows the ring until it holds nHist samples, then overwrites slot hsCnt.
                        // With nHist 3, the writes go to slots 0,1,2 with the counter moving
                        // 1,2,0, and then overwrite 0,1,2, so the counter always points at the
                        // oldest sample.
                        if (saved.size() < nHist)
                        {
                            saved.add(data);
                        }
                        else if (hsCnt < saved.size())
                        {
                            saved.set(hsCnt, data);
                        }
                        else
                        {
                            // Reached only when the counter lies beyond the stored size, as after
                            // a capacity change; the sample is dropped and the counter becomes
                            // (nHist+1) mod nHist.
                            hsCnt = nHist;
                        }
                        // Shrinks the ring when its capacity column was lowered since the ring was
                        // filled.
                        if (saved.size() > nHist)
                        {
                            saved.setSize(nHist);
                        }
                        // Math.max guards against division by zero when the capacity is 0.
                        hsCnt = (hsCnt + 1) % Math.max(nHist, 1);
                        histCnts.remove(key);
                        histCnts.put(key, "" + hsCnt);
                    }
                }
                if (errors[ii] == 0)
                {
                    synchronized (history)
                    {
                        //write to filtered history
                        int nFilt = "".equals(prm[9]) ? nFilter :
                            (int)Double.parseDouble(prm[9]);
                        int flCnt = Integer.parseInt( (String)filtCnts.get(key));
                        double filt = (
                            "".equals(prm[10])
                            ? filter
                            : Double.parseDouble(prm[10]));
                        Vector saved = ( (Vector[])history.get(key))[1];
                        double[] data = new double[dat.length + 1];
                        // Index of the most recently stored filtered sample, wrapping from slot 0
                        // to slot nFilt-1.
                        int lst = (flCnt == 0) ?
                            nFilt - 1 : flCnt - 1;
                        // No previous sample exists while the ring is still filling past that
                        // slot, so the first samples are always stored.
                        double[] last = (saved == null || saved.size() == 0 ||
                                         lst >= saved.size()) ?
                            null : (double[])saved.elementAt(lst) ;
                        boolean isUpd = last == null;

                        data[0] = time;
                        for (int jj = 0; jj < dat.length; jj++)
                        {
                            data[jj + 1] = dat[jj];
                        }
                        // A sample is stored if any value's relative change reaches filt. The
                        // divisor is the previous value, or the new value when the previous one is
                        // 0, or 1 when nothing changed. Example: 2.0 to 2.6 gives 0.3, stored at
                        // 0.25; 0 to 0.1 gives 1, stored; 0 to 0 gives 0.
                        for (int jj = 0; last != null && jj < dat.length; jj++)
                        {
                            double nm = data[jj + 1] - last[jj + 1];
                            double dn = (nm == 0.) ? 1. : (last[jj + 1] == 0.) ?
                                data[jj + 1] : last[jj + 1];
                            isUpd = isUpd || (Math.abs(nm / dn) >= filt);
                        }
                        if (isUpd)
                        {
                            if (saved.size() < nFilt)
                            {
                                saved.add(data);
                            }
                            else if (flCnt < saved.size())
                            {
                                saved.set(flCnt, data);
                            }
                            else
                            {
                                flCnt = nFilt;
                            }
                        }
                        if (saved.size() > nFilt)
                        {
                            saved.setSize(nFilt);
                        }
                        // The filtered counter advances only on a stored sample, so getNewData
                        // sees only genuinely new points.
                        if (isUpd)
                        {
                            flCnt = (flCnt + 1) % Math.max(nFilt, 1);
                            filtCnts.remove(key);
                            filtCnts.put(key, "" + flCnt);
                        }
                    }
                }
            }
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Copies references to the selected ring's rows under the history lock (the row arrays
     * themselves are shared, not copied), then post-processes them with filter(). The rows come in
     * storage order, which for a wrapped ring is not time order. Any exception yields an empty
     * result.
     */
    public double[][] getLogData(int nn)
    {
        double[][] data = new double[0][];
        try
        {
            synchronized (history)
            {
                String key = getKeyList()[nn];
                Vector saved = ( (Vector[])history.get(key))
                    [showFiltered ? 1 : 0];
                int size = saved.size();
                data = new double[size][];
                for (int ii = 0; ii < size; ii++)
                {
                    data[ii] = (double[])saved.get(ii);
                }
            }
        }
        catch (Exception ex)
        {
        }
        return filter(data);
    }

    /**
     * Does nothing when showFiltered is false. Otherwise it sorts rows by time and turns the
     * sparse filtered samples into a step trace.
     */
    private double[][] filter(double[][] data)
    { //sort if filter
        for (int ii = 0; showFiltered && ii < data.length - 1; ii++)
        {
            for (int jj = ii + 1; jj < data.length; jj++)
            {
                if (data[jj][0] < data[ii][0])
                {
                    double[] temp = data[ii];
                    data[ii] = data[jj];
                    data[jj] = temp;
                }
            }
        }
        //expand if filter
        Vector filtered = new Vector();
        for (int ii = 0; showFiltered && ii < data.length; ii++)
        {
            if (ii > 0)
            {
                // For a gap longer than 2*histRate, inserts a copy of the earlier row stamped
                // 2*histRate before the later one, so the value is held flat until just before it
                // changed. Example with histRate 1000: samples at 0 and 10000 ms get an extra
                // point at 8000 ms.
                if (data[ii][0] - data[ii - 1][0] > 2 * histRate)
                {
                    double[] interm = new double[data[ii - 1].length];
                    for (int kk = 0; kk < interm.length; kk++)
                    {
                        interm[kk] = data[ii - 1][kk];
                    }
                    interm[0] = data[ii][0] - 2 * histRate;
                    filtered.add(interm);
                }
            }
            filtered.add(data[ii]);
        }
        // Appends a copy of the last row stamped with the current time, extending the trace to the
        // present.
        if (showFiltered && filtered.size() >= 1)
        {
            int idx = filtered.size() - 1;
            double[] found = (double[])filtered.get(idx);
            double[] interm = new double[found.length];
            interm[0] = System.currentTimeMillis();
            for (int kk = 1; kk < interm.length; kk++)
            {
                interm[kk] = found[kk];
            }
            filtered.add(interm);
        }
        double[][] filt = new double[filtered.size()][];
        for (int ii = 0; showFiltered && ii < filt.length; ii++)
        {
            filt[ii] = (double[])filtered.get(ii);
        }
        return showFiltered ? filt : data;
    }

    /**
     * Per-view read marks for getNewData, keyed by the view index nn as a string: the write
     * counter that view had reached at its last read.
     */
    private HashMap histCounts = new HashMap();
    private HashMap filtCounts = new HashMap();

    /**
     * Removes the read marks of the selected view indexes, so their next getNewData call returns
     * the whole history again.
     */
    public void clear(boolean[] sel)
    {
        for (int ii = 0; ii < sel.length; ii++)
        {
            if (sel[ii])
            {
                histCounts.remove("" + ii);
            }
        }
        for (int ii = 0; ii < sel.length; ii++)
        {
            if (sel[ii])
            {
                filtCounts.remove("" + ii);
            }
        }
    }

    /**
     * Returns only the samples written since the previous call for view nn. Without a mark it
     * returns the full getLogData result and records the current counter. Filtered incremental
     * reads skip filter()'s sorting and gap filling. Any exception returns an empty array.
     */
    public double[][] getNewData(int nn)
    {
        double[][] data = new double[0][];
        String key = getKeyList()[nn];
        String[] prm = (String[])mapList.get(key);
        try
        {
            int nHist = "".equals(prm[8]) ? nHistory :
                (int)Double.parseDouble(prm[8]);
            int hsCnt = histCnts.containsKey(key) ?
                Integer.parseInt( (String)histCnts.get(key)) : 0;
            int nFilt = "".equals(prm[9]) ? nFilter :
                (int)Double.parseDouble(prm[9]);
            int flCnt = filtCnts.containsKey(key) ?
                Integer.parseInt( (String)filtCnts.get(key)) : 0;
            if (showFiltered && filtCounts.containsKey("" + nn))
            {
                synchronized (history)
                {
                    int start = Integer.parseInt( (String)filtCounts.get("" + nn));
                    // Unwraps the ring: with nFilt 100, mark 95 and counter 3, end is 103 and the
                    // rows come from slots 95..99 then 0..2. An equal mark and counter give no
                    // rows; if more than a full ring was written in between, only the count modulo
                    // the capacity is returned.
                    int end = (start <= flCnt) ? flCnt : flCnt + nFilt;
                    Vector saved = ( (Vector[])history.get(key))
                        [showFiltered ? 1 : 0];
                    data = new double[end - start][];
                    for (int ii = 0; ii < data.length; ii++)
                    {
                        data[ii] =
                            (double[])saved.get( (start + ii) % nFilt);
                    }
                    filtCounts.put("" + nn, "" + flCnt);
                }
            }
            else if (showFiltered)
            {
                data = getLogData(nn);
                filtCounts.put("" + nn, "" + flCnt);
            }
            else if (histCounts.containsKey("" + nn))
            {
                synchronized (history)
                {
                    int start = Integer.parseInt( (String)histCounts.get("" + nn));
                    // Same unwrapping for the full history, using nHist as the modulus.
                    int end = (start <= hsCnt) ? hsCnt : hsCnt + nHist;
                    Vector saved = ( (Vector[])history.get(key))
                        [showFiltered ? 1 : 0];
                    data = new double[end - start][];
                    for (int ii = 0; ii < data.length; ii++)
                    {
                        data[ii] =
                            (double[])saved.get( (start + ii) % nHist);
                    }
                    histCounts.put("" + nn, "" + hsCnt);
                }
            }
            else
            {
                data = getLogData(nn);
                histCounts.put("" + nn, "" + hsCnt);
            }
        }
        catch (Exception ex)
        {
        }
        return data;
    }

    /**
     * Computes the min and max of the first value (column 1) over all rows. When addLimits is set,
     * it folds in the entry's own limit, or else the channel's pair from limits, then pads each
     * side by 10% of the span. Example: values 2..8 with no limits give {1.4, 8.6}; empty data
     * gives {0,0}.
     */
    public double[] getRange(int nn, double[][] data, double[] limits)
    {
        String[] parm = (String[])mapList.get(getKeyList()[nn]);
        boolean isCH = !"".equals(parm[3]) && (Integer.parseInt(parm[3]) >= 0);
        boolean isLL = !"".equals(parm[5]);
        boolean isLH = !"".equals(parm[6]);
        int chan = isCH ? Integer.parseInt(parm[3]) : 0;
        double[] lim =
        {
            isLL ? Double.parseDouble(parm[5]) : 0., isLH ?
            Double.parseDouble(parm[6]) : 0.};
        double mn = 0, mx = 0;
        for (int ii = 0; ii < data.length; ii++)
        {
            mn = ii == 0 ? data[ii][1] : Math.min(mn, data[ii][1]);
            mx = ii == 0 ? data[ii][1] : Math.max(mx, data[ii][1]);
        }
        // An own low limit in column 5 takes precedence over the channel limit at limits[2*chan].
        double min = (addLimits && (isCH || isLL)) ?
            Math.min( (isLL ? lim[0] : limits[2 * chan + 0]), mn) : mn;
        double max = (addLimits && (isCH || isLH)) ?
            Math.max( (isLH ? lim[1] : limits[2 * chan + 1]), mx) : mx;
        double tol = .1;
        double dif = max - min;
        double[] range =
        {
            min - dif * tol, max + dif * tol};
        return range;
    }

    public int getNentries()
    {
        return mapList.size();
    }

    public String[] getKeyList()
    {
        return keyList;
    }

    /**
     * Returns the keys that begin with id followed by a dot, so id "2" matches "2.5" but not
     * "25.1".
     */
    public String[] getKeyList(String id)
    {
        Vector found = new Vector();
        for (int ii = 0; ii < keyList.length; ii++)
        {
            if (keyList[ii].startsWith(id + "."))
            {
                found.add(keyList[ii]);
            }
        }
        String[] keys = new String[found.size()];
        for (int ii = 0; ii < keys.length; ii++)
        {
            keys[ii] = (String)found.get(ii);
        }
        return keys;
    }

    /**
     * Generates keys "0".."n-1" from the size of mapList, not from its actual keys; lookups
     * through keyList find rows only when mapList is keyed by the same decimal strings.
     */
    public void setupKeyList()
    {
        Object[] list = mapList.keySet().toArray();
        String[] keys = new String[list.length];
        for (int ii = 0; ii < list.length; ii++)
        {
            keys[ii] = "" + ii;
        }
        keyList = keys;
    }

    public String[] getDeviceList()
    {
        String[] keys = getKeyList();
        String[] devs = new String[keys.length];
        for (int ii = 0; ii < devs.length; ii++)
        {
            devs[ii] = ( (String[])mapList.get(keys[ii]))[2];
        }
        return devs;
    }

    public String[] getLoggerList()
    {
        String[] keys = getKeyList();
        String[] logs = new String[keys.length];
        for (int ii = 0; ii < logs.length; ii++)
        {
            logs[ii] = ( (String[])mapList.get(keys[ii]))[LOG_IDX];
        }
        return logs;
    }

    public String[] getPropertyList()
    {
        String[] keys = getKeyList();
        String[] pis = new String[keys.length];
        for (int ii = 0; ii < pis.length; ii++)
        {
            pis[ii] = ( (String[])mapList.get(keys[ii]))[PRP_IDX];
        }
        return pis;
    }

    /**
     * An entry is a channel when column 3 holds an integer of 0 or more; an empty column means no
     * channel.
     */
    public boolean isChannel(int nn)
    {
        String key = getKeyList()[nn];
        String chn = ( (String[])mapList.get(key))[3];

        return "".equals(chn) ? false : Integer.parseInt(chn) >= 0;
    }

    /**
     * True only when both the low and high limit columns are non-empty.
     */
    public boolean isLimit(int nn)
    {
        String key = getKeyList()[nn];
        String low = ( (String[])mapList.get(key))[5];
        String hgh = ( (String[])mapList.get(key))[6];
        return !"".equals(low) && !"".equals(hgh);
    }

    /**
     * Empty or negative channel values map to 0, so non-channel entries index the first limit
     * pair.
     */
    public int getChannel(int nn)
    {
        String key = getKeyList()[nn];
        String chn = ( (String[])mapList.get(key))[3];
        return "".equals(chn) ? 0 : Math.max(Integer.parseInt(chn), 0);
    }

    public int getType(int nn)
    {
        String key = getKeyList()[nn];
        String chn = ( (String[])mapList.get(key))[4];
        return "".equals(chn) ? 0 : (Integer.parseInt(chn));
    }

    public Vector setupMapping1()
    {
        return setupMapping("", compMap, mapList);
    }

    /**
     * Builds rows for several setups at once, sharing device slots across them: the same device
     * (name index, status, third field) gets one slot whose width is the largest width requested
     * anywhere. Pass one records each widget's slot index, and pass two rewrites each record as a
     * full row. Existing histories survive remapping, because buffers and counters are added only
     * for keys that have no history. Any exception aborts the rest and returns the devices
     * collected so far.
     */
    public static Vector setupMapping(DrawingSetup[] setup)
    {
        Vector devices = new Vector();
        try
        {
            HashMap indices = new HashMap();
            int nn = 0;
            for (int mm = 0; mm < setup.length; mm++)
            {
                HashMap map = setup[mm].compMap;
                HashMap list = setup[mm].mapList;
                Iterator iter = map.values().iterator();
                list.clear();
                while (iter.hasNext())
                {
                    ComponentBase base = (ComponentBase)iter.next();
                    // Yields {device index, status code, field 2, field 3, width, ...}; a name
                    // that cannot be resolved leaves index -1 and the widget gets no row.
                    double[] device = parse(0, base.device);
                    if (device[0] != -1.)
                    {
                        String key = ( (int)device[0]) + ":" + ( (int)device[1]) +
                            ":" + ( (int)device[2]);
                        if (indices.containsKey(key))
                        {
                            int idx = ( (int[])indices.get(key))[0];
                            double[] add1 = (double[])devices.get(idx);
                            int[] add2 =
                            {
                                idx};
                            // Duplicate devices keep the larger values of fields 3 and 4, so the
                            // shared block is wide enough for every widget reading it.
                            add1[3] = Math.max(add1[3], device[3]);
                            add1[4] = Math.max(add1[4], device[4]);
                            devices.setElementAt(add1, idx);
                            list.put(base.id, add2);
                        }
                        else
                        {
                            int[] add1 =
                            {
                                nn};
                            indices.put(key, add1);
                            list.put(base.id, add1);
                            devices.add(device);
                            nn++;
                        }
                    }
                }
            }
            for (int mm = 0; mm < setup.length; mm++)
            {
                HashMap map = setup[mm].compMap;
                HashMap list = setup[mm].mapList;
                setup[mm].setupKeyList();
                String[] keys = setup[mm].getKeyList();
                for (int ii = 0; ii < keys.length; ii++)
                {
                    ComponentBase base = (ComponentBase)map.get(keys[ii]);
                    String[] dev = parse(base.device);
                    String[] des = parse(base.descriptor);
                    String[] lim = parse(base.limits);
                    String log = (base.logger).trim();
                    int idx = ( (int[])list.get(keys[ii]))[0];
                    // The block offset is the sum of the widths of all earlier slots: widths 4, 1,
                    // 3 give offsets 0, 4, 5.
                    int cnt = 0;
                    for (int jj = 0; jj < idx; jj++)
                    {
                        cnt += (int) ( (double[])devices.get(jj))[4];
                    }
                    // Column order: offset, width, device name, channel, type, low limit, high
                    // limit, selection, history size, filtered history size, filter, mask, logger,
                    // status token.
                    String[] add =
                    {
                        "" + cnt,
                            "" + (int) ( (double[])devices.get(idx))[4],
                            dev[0], des[0], des[1], lim[0], lim[1], dev[5], des[
                            2], des[3], des[4], lim[2], log, dev[1]}; //12, 13
                    Vector[] vec =
                    {
                        new Vector(), new Vector()};
                    list.remove(keys[ii]);
                    list.put(keys[ii], add);
                    if (!setup[mm].history.containsKey(keys[ii]))
                    {
                        setup[mm].histCnts.put(keys[ii], "0");
                    }
                    if (!setup[mm].history.containsKey(keys[ii]))
                    {
                        setup[mm].filtCnts.put(keys[ii], "0");
                    }
                    if (!setup[mm].history.containsKey(keys[ii]))
                    {
                        setup[mm].history.put(keys[ii], vec);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return devices;
    }

    /**
     * Single-setup form of the mapping above with the same two passes and row layout. It always
     * fills this object's mapList, and the returned Vector lists one double[] per distinct device
     * slot in slot order.
     */
    public Vector setupMapping(String ident, HashMap map, HashMap list)
    {
        Vector devices = new Vector();
        list.clear();
        try
        {
            Iterator iter = map.values().iterator();
            HashMap indices = new HashMap();
            int nn = 0;
            while (iter.hasNext())
            {
                ComponentBase base = (ComponentBase)iter.next();
                double[] device = parse(0, base.device);
                if (device[0] != -1.)
                {
                    String key = ( (int)device[0]) + ":" + ( (int)device[1]) +
                        ":" + ( (int)device[2]);
                    if (indices.containsKey(key))
                    {
                        int idx = ( (int[])indices.get(key))[0];
                        double[] add1 = (double[])devices.get(idx);
                        int[] add2 =
                        {
                            idx};
                        add1[3] = Math.max(add1[3], device[3]);
                        add1[4] = Math.max(add1[4], device[4]);
                        devices.setElementAt(add1, idx);
                        mapList.put(base.id, add2);
                    }
                    else
                    {
                        int[] add1 =
                        {
                            nn};
                        indices.put(key, add1);
                        mapList.put(base.id, add1);
                        devices.add(device);
                        nn++;
                    }
                }
            }
            setupKeyList();
            String[] keys = getKeyList();
            for (int ii = 0; ii < keys.length; ii++)
            {
                ComponentBase base = (ComponentBase)map.get(keys[ii]);
                String[] dev = parse(base.device);
                String[] des = parse(base.descriptor);
                String[] lim = parse(base.limits);
                String log = (base.logger).trim();
                int idx = ( (int[])mapList.get(keys[ii]))[0];
                int cnt = 0;
                for (int jj = 0; jj < idx; jj++)
                {
                    cnt += (int) ( (double[])devices.get(jj))[4];
                }
                String[] add =
                {
                    "" + cnt, "" + (int) ( (double[])devices.get(idx))
                    [4], dev[0], des[0], des[1], lim[0], lim[1], dev[5], des[2],
                    des[3], des[4], lim[2], log, dev[1]};
                Vector[] vec =
                {
                    new Vector(), new Vector()};
                mapList.remove(keys[ii]);
                mapList.put(keys[ii], add);
                if (!history.containsKey(keys[ii]))
                {
                    histCnts.put(keys[ii], "0");
                }
                if (!history.containsKey(keys[ii]))
                {
                    filtCnts.put(keys[ii], "0");
                }
                if (!history.containsKey(keys[ii]))
                {
                    history.put(keys[ii], vec);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return devices;
    }

    /**
     * Builds rows from a Vector of String[] device descriptions, where element 0 is the name, 1
     * the property and 4 the width.
     */
    public void setupMapping(Vector data)
    {
        setupMapping("", mapList, data);
    }

    public void setupMapping(String ident, HashMap list, Vector data)
    {
        list.clear();
        int ii = 0;
        try
        {
            for (; ii < data.size(); ii++)
            {
                // Stores the raw arrays under "0".."n-1" first, so setupKeyList sees the right
                // count before they are replaced by full rows.
                list.put("" + ii, data.get(ii));
            }
            setupKeyList();
            String[] keys = getKeyList();
            for (int kk = 0; kk < keys.length; kk++)
            {
                String[] devs = (String[])list.get(keys[kk]);
                int idx = kk;
                // Each offset is the running sum of earlier widths; a non-numeric width throws and
                // aborts the rest of the mapping.
                int cnt = 0;
                for (int jj = 0; jj < idx; jj++)
                {
                    cnt += Integer.parseInt( ( (String[])data.get(jj))[
                        4]);
                }
                // Only offset, width, name and property are filled; all other columns are empty,
                // so those entries use the default history sizes and filter, have no channel, and
                // have limits and mask of 0.
                String[] add =
                {
                    "" + cnt, ( (String[])data.get(kk))[4], devs[0],
                    "", "", "", "", "", "", "", "", "", "", devs[1]};
                Vector[] vec =
                {
                    new Vector(), new Vector()};
                list.remove(keys[kk]);
                list.put(keys[kk], add);
                if (!history.containsKey(keys[kk]))
                {
                    histCnts.put(keys[kk], "0");
                }
                if (!history.containsKey(keys[kk]))
                {
                    filtCnts.put(keys[kk], "0");
                }
                if (!history.containsKey(keys[kk]))
                {
                    history.put(keys[kk], vec);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Converts up to seven space-separated tokens to numbers, keeping the default for each missing
     * or unparsable one (width 1, selection -1). Type 0 resolves token 0 as a device name and
     * token 1 as a status word; type 2 defaults the first value to 0 instead of -1.
     */
    private static double[] parse(int type, String line)
    {
        double[] parse =
        {
            (type == 2) ? 0. : -1., 0., 0., 0., 1., -1., 0.};
        String[] found = parse(line);
        for (int ii = 0; ii < found.length; ii++)
        {
            try
            {
                parse[ii] = (type == 0 && ii == 0) ? DeviceNameIndex.
                    deviceNameToIndex(found[ii]) : (type == 0 && ii == 1) ?
                    status(found[ii]) : Double.parseDouble(found[ii]);
            }
            catch (Exception ex)
            {
                ;
            }
        }
        return parse;
    }

    /**
     * Splits on spaces into a seven-slot array padded with "", so absent fields read as empty
     * strings. An eighth token throws an index exception out of this method.
     */
    private static String[] parse(String line)
    {
        String[] parse =
        {
            "", "", "", "", "", "", ""};
        StringTokenizer nzer = new StringTokenizer(line, " ");
        int ii = 0;
        while (nzer.hasMoreTokens())
        {
            parse[ii] = nzer.nextToken().trim();
            ii++;
        }
        return parse;
    }

    /**
     * Maps "Reading" to 0, "Setting" to 1 and "Status" to -1, ignoring case; any other word gives
     * 0.
     */
    private static double status(String value)
    {
        double status = 0.;
        String[] stat =
        {
            "Reading", "Setting", "Status"};
        for (int ii = 0; ii < stat.length; ii++)
        {
            status = value.equalsIgnoreCase(stat[ii]) ? ii : status;
        }
        return (status == 2.) ? -1. : status;
    }

    /**
     * Extracts an entry's values from a flat readings array. With an empty selection column it
     * returns the whole block data[offset .. offset+width-1]; otherwise it returns the single
     * value at offset+selection. A non-zero mask replaces each value with its truncated integer
     * ANDed with the mask, e.g. 7.0 with mask 4 gives 4. Errors print and return {0}.
     */
    public double[] getData(String id, double[] data)
    {
        double[] found =
        {
            0.};
        try
        {
            String[] param = (String[])mapList.get(id);
            int sel = "".equals(param[7].trim()) ? -1 :
                (int)Double.parseDouble(param[7].trim());
            int msk = "".equals(param[11].trim()) ? 0 :
                (int)Double.parseDouble(param[11].trim());
            int idx = (int)Double.parseDouble(param[0].trim()) +
                Math.max(sel, 0);
            int num = (sel == -1) ?
                (int)Double.parseDouble(param[1].trim()) : 1;
            found = new double[num];
            for (int ii = 0; ii < num; ii++)
            {
                found[ii] = (msk == 0) ? data[idx + ii] : msk &
                    (int)data[idx + ii];
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return found;
    }

    /**
     * Like getData but always returns the entire block, ignoring selection and mask.
     */
    public double[] getDatum(String id, double[] data)
    {
        double[] found =
        {
            0.};
        try
        {
            String[] param = (String[])mapList.get(id);
            int idx = (int)Double.parseDouble(param[0].trim());
            int num = (int)Double.parseDouble(param[1].trim());
            found = new double[num];
            for (int ii = 0; ii < num; ii++)
            {
                found[ii] = data[idx + ii];
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return found;
    }

    /**
     * Refreshes every widget whose key starts with id. A widget with showReading gets its reading
     * text; otherwise it gets a background colour. Checks run in priority order: white for
     * wide-open raw limits, red for the first channel in error, magenta for channels and red for
     * others outside limits, yellow inside the warning band, and green.
     */
    public void update(String id, double[] readings, double[] limits, double[] raw)
    {
        String[] keys = getKeyList(id);
        for (int ii = 0; ii < keys.length; ii++)
        {
            String key = keys[ii];
            ComponentBase base = (ComponentBase)compMap.get(key);
            double[] data = getData(key, readings);
            double[] lim = getLimits(ii, limits);
            int chan = getChannel(ii);
            String err = isChannel(ii) ? "magenta" : "red";
            // Text is shown for channel entries always, and for other entries only when source is
            // 0.
            boolean isSH = isChannel(ii) || (source == 0);
            if (base.showReading)
            {
                update(key, isSH ? "Text:" + data(data) : "Text: ");
            }
            else
            {
                if (isWideOpen(ii, chan, raw))
                {
                    update(key, "Text BackGround:white");
                }
                else if (isFirstInError(chan, readings))
                {
                    update(key, "Text BackGround:red");
                }
                else if (isInError(chan, data, lim))
                {
                    update(key, "Text BackGround:" + err);
                }
                else if (isInWarning(chan, data, lim))
                {
                    update(key, "Text BackGround:yellow");
                }
                else
                {
                    update(key, "Text BackGround:green");
                }
            }
        }
    }

    /**
     * Channel entries get the whole channel-limit array, indexed by 2*channel by the checks;
     * others get their own {low, high} from columns 5 and 6, indexed at 0 because getChannel
     * returns 0 for them.
     */
    public double[] getLimits(int nn, double[] chanLimits)
    {
        String key = getKeyList()[nn];
        String[] prm = (String[])mapList.get(key);
        double[] limits =
            {
            "".equals(prm[5]) ? 0. : Double.parseDouble(prm[5]),
            "".equals(prm[6]) ? 0. : Double.parseDouble(prm[6])};
        return isChannel(nn) ? chanLimits : limits;
    }

    public void update(String key, String[] values)
    {;
    }

    /**
     * Sends a display command string to the widget; keys without a widget are ignored.
     */
    public void update(String key, String text)
    {
        try
        {
            if (!compMap.containsKey(key))
            {
                return;
            }
            ( (ComponentBase)compMap.get(key)).update(text);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Joins values with a space after each, including the last.
     */
    private String data(double[] data)
    {
        String text = "";
        for (int ii = 0; ii < data.length; ii++)
        {
            text += data[ii] + " ";
        }
        return text;
    }

    /**
     * The last element of readings carries an index offset by 256; e.g. 261 marks channel 5 as the
     * first in error. The check applies only when source > 0, the index is positive and the
     * channel is not -1.
     */
    public boolean isFirstInError(int chan, double[] readings)
    {
        int last = readings.length - 1;
        int idx = (int)readings[last];
        boolean first = (source > 0) && (chan != -1) && (idx > 0) &&
            (chan == (idx - 256));
        return first;
    }

    /**
     * A channel counts as wide open when its raw limit pair spans the full signed 16-bit range,
     * -32768 to 32767.
     */
    public boolean isWideOpen(int nn, int channel, double[] limits)
    {
        return ( (limits != null) && isChannel(nn) && (channel >= 0) &&
                (limits[2 * channel + 0] == -Short.MAX_VALUE - 1) &&
                (limits[2 * channel + 1] == Short.MAX_VALUE));
    }

    /**
     * Narrows each limit inward by threshold times its magnitude and flags any value at or beyond
     * the narrowed limits. Example: limits -10 and 10 with threshold 0.1 become -9 and 9, so 9.5
     * warns. If narrowing leaves low not below high, nothing warns.
     */
    public boolean isInWarning(int channel, double[] values, double[] limits)
    {
        if (limits == null)
        {
            return false;
        }
        int nn = Math.max(channel, 0);
        double low = (limits[2 * nn + 0]) + Math.abs(limits[2 * nn + 0] * threshold);
        double high = (limits[2 * nn + 1]) - Math.abs(limits[2 * nn + 1] * threshold);
        boolean isWarned = false;
        int ii = 0;
        while (!isWarned && low < high && ii < values.length)
        {
            isWarned = (values[ii] <= low) || (values[ii] >= high);
            ii++;
        }
        return isWarned;
    }

    /**
     * Flags any value at or beyond a limit. Equal limits, such as 0 and 0 from empty columns,
     * disable the check.
     */
    public boolean isInError(int channel, double[] values, double[] limits)
    {
        if (limits == null)
        {
            return false;
        }
        int nn = Math.max(channel, 0);
        double low = (limits[2 * nn + 0]);
        double high = (limits[2 * nn + 1]);
        boolean isWarned = false;
        int ii = 0;
        while (!isWarned && low < high && ii < values.length)
        {
            isWarned = (values[ii] <= low) || (values[ii] >= high);
            ii++;
        }
        return isWarned;
    }

    /**
     * Order follows the HashMap's iteration, which is unspecified.
     */
    public ComponentBase[] getWidgits()
    {
        Vector fnd = new Vector();
        Iterator iter = compMap.values().iterator();
        while (iter.hasNext())
        {
            ComponentBase base = (ComponentBase)iter.next();
            fnd.add(base);
        }
        ComponentBase[] bases = new ComponentBase[fnd.size()];
        for (int ii = 0; ii < bases.length; ii++)
        {
            bases[ii] = (ComponentBase)fnd.get(ii);
        }
        return bases;
    }

    /**
     * Returns the last dot-separated token, e.g. "2.17" gives "17"; text without dots comes back
     * trimmed, and an empty string is returned unchanged.
     */
    public static String getId(String text)
    {
        StringTokenizer nzer = new StringTokenizer(text, ".");
        String id = text;
        while (nzer.hasMoreTokens())
        {
            id = nzer.nextToken().trim();
        }
        return id;
    }

    /**
     * Returns the first dot-separated token minus 1, e.g. "2.17" gives 1; a non-numeric or empty
     * prefix gives 0, the same as "1".
     */
    public static int getView(String text)
    {
        int view = 0;
        try
        {
            view = Integer.parseInt(new StringTokenizer(text, ".").nextToken().trim()) -
                1;
        }
        catch (Exception ex)
        {
        }
        return view;
    }

    private HashMap loggerData =
        new HashMap(); // key is device, vector of Object[] {device, micro[], values[]}
    public void clearLoggerData()
    {
        loggerData.clear();
    }

    /**
     * Groups the selected entries by logger name and issues one DataLogger request per logger,
     * with parallel device and property arrays. Results are appended per device into loggerData.
     * Requests stop after one reports -1 in status[1], but data that request returned is still
     * merged. Returns the status of the last request, or {"0","0",""} when nothing is selected;
     * sel must not be longer than keyList.
     */
    public String[] setupDataLogger(boolean[] sel, long start, long end)
    {
        String[] status =
        {
            "0", "0", ""};
        loggerData.clear();
        HashMap loggers = new HashMap(); //key logger name; vector of String[] {device, pi}

        for (int ii = 0; ii < sel.length; ii++)
        {
            String logName = getLoggerName(ii);
            String[] add = new String[]
                           {getDeviceList()[ii], getPropertyList()[ii]} ;
            if (sel[ii] && loggers.containsKey(logName))
            {
                Vector vector = (Vector)loggers.get(logName);
                vector.add(add);
            }
            else if (sel[ii])
            {
                Vector vector = new Vector();
                vector.add(add);
                loggers.put(logName, vector);
            }
        }



        Iterator iter = loggers.keySet().iterator();
        boolean isOk = true;
        // Loggers are visited in HashMap order, so which requests run before a failure is not
        // fixed.
        while (isOk && iter.hasNext())
        {
            String key = (String)iter.next();
            Vector deviceList = (Vector)loggers.get(key);
            String[] devices = new String[deviceList.size()];
            String[] pis = new String[deviceList.size()];
            for (int ii = 0; ii < devices.length; ii++)
            {
                devices[ii] = ((String[])deviceList.get(ii))[0];
            }
            for (int ii = 0; ii < pis.length; ii++)
            {
                pis[ii] = ((String[])deviceList.get(ii))[1];
            }

            Vector data = DataLogger.getLoggedData(status, key, devices, pis,
                                                   new Date(start), new Date(end));

            isOk = Integer.parseInt(status[1]) != -1; //-1 error

            for (int ii = 0; ii < data.size(); ii++)
            {
                Object[] found = (Object[])data.get(ii);
                String device = (String)found[0];
                Vector add = loggerData.containsKey(device) ?
                    (Vector)loggerData.get(device) : new Vector(); //long[], double[]
                add.add(found);
                loggerData.remove(device);
                loggerData.put(device, add);
            }
        }

        return status;
    }

    /**
     * The global logger field, when non-empty, replaces the entry's own logger.
     */
    public String getLoggerName(int nn)
    {
        String log = getLoggerList()[nn];
        String name = "".equals(logger) ? log : logger;
        return name;
    }

    /**
     * Flattens every stored chunk for the entry's device into {time ms, value} rows, skipping
     * chunks with no timestamps. Lookups use the key "DataLoggerPlotRequest: " plus the device
     * name, so only results stored under that form are found; otherwise the result is empty.
     */
    public double[][] getLoggerData(int nn)
    {
        String device = "DataLoggerPlotRequest: "+getDeviceList()[nn];
        Vector data = (Vector)loggerData.get(device);
        int size = data == null ? 0 : data.size();
        int nPoints = 0;
        for (int ii = 0; ii < size; ii++)
        {
            Object[] entry = (Object[])data.get(ii);
            nPoints += (entry[1] == null) ? 0 : ((long[])entry[1]).length;
        }
        double[][] found = new double[nPoints][2];
        int kk = 0;
        for (int ii = 0; ii < size; ii++)
        {
            Object[] entry = (Object[])data.get(ii);
            long[] micro = (long[])entry[1];
            double[] values = (double[])entry[2];
            for (int jj = 0; micro != null && jj < micro.length; jj++, kk++)
            {
                // Integer division truncates microseconds to whole milliseconds: 1,234,567 gives
                // 1234.
                found[kk][0] = micro[jj] / 1000; //ms
                found[kk][1] = values[jj];
            }
        }
        return found; //0, ms; 1, values
    }
}
