/*
 * Keeps the settings and runtime state of a monitoring display. setupMapping turns a map of
 * display components into a per-key parameter table (mapList) that says where each component's
 * values sit in a flat readings array, along with its limits and its history settings. On each
 * cycle, log copies every key's values into two ring buffers: one keeps every sample, the other
 * keeps a sample only when some value changed by a relative threshold. The update methods recolour
 * the matching components. getNewData and getLogData read the buffers back for plotting, while
 * other helpers fetch persisted records through FsmDataBaseHandler and archived series through
 * DataLogger. setupMapping must run first, because it builds keyList, the mapList rows and the
 * buffers that the key-based methods index.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class Setup 
{    
    /**
     * Equals the number of entries in each parameter row that setupMapping stores in mapList,
     * which runs from index 0 to index 13.
     */
    public static int N_IDX   = 14;
    /**
     * Row index of the logger name, taken from the component's trimmed logger text.
     */
    public static int LOG_IDX = 12;
    /**
     * Row index of the second token of the component's device string.
     */
    public static int PRP_IDX = 13;

    public int     mode    = 0;
    /**
     * When 0, update shows reading text for keys without a channel, and isFirstInError never
     * reports a match; a positive value enables first-error detection.
     */
    public int     source  = 0;
    /**
     * Default capacity of each key's all-samples ring buffer, used when row field 8 is empty.
     */
    public int   nHistory  = 3600;
    public int histFilter  = 0;
    /**
     * Chooses which buffer getLogData and getNewData read (the filtered one when true) and whether
     * filter reorders rows and adds step points.
     */
    public boolean showFiltered = false;
    /**
     * Default capacity of the filtered ring buffer, used when row field 9 is empty.
     */
    public int    nFilter  = 3600;
    /**
     * Default relative-change threshold for the filtered buffer, used when row field 10 is empty;
     * 0.25 means a value must move by at least 25% to be stored.
     */
    public double filter   = .25;
    public String fsmName  = "ECOOL crash recovery MI31 Operational";
    /**
     * Record id passed to FsmDataBaseHandler.getPersistent by getViewData.
     */
    public int     fsmId   = 81;
    public String regName  = "ECOOL Energy Regulation";
    /**
     * When non-empty, getLoggerName returns this for every key instead of the key's own logger
     * name.
     */
    public String  logger  = "";
    /**
     * Record id passed to FsmDataBaseHandler.getPersistent by getRegulateHistory.
     */
    public int      regId  = 89;
    public boolean  launchFsm  = false;
    public int  displayRate  = 1000;
    /**
     * Interval in milliseconds; filter treats a gap longer than twice this value as a break that
     * needs a step point.
     */
    public int  histRate     = 1000;
    public int  plotRate     = 5000;
    /**
     * Fraction of each limit's magnitude by which isInWarning pulls the band inward.
     */
    public double threshold  = .1;
    public int tab           = 1;
    public int nPlots        = 1;
    public boolean isEditMode = false;
    /**
     * When true, getRange widens the plot range so that it includes the key's limits.
     */
    public boolean addLimits  = false;
    public boolean isMerged   = false;
    public double[] range     = new double[] {0., 0.};

    /**
     * Fetches persisted slots 0 and 1 for fsmId, adjusts each record's key with update(double[]),
     * and sorts 64 records of 32 values each in descending key order. If a fetch throws, the
     * exception is swallowed and the untouched slots stay as empty arrays.
     */
    public double[][] getViewData()
    {
        double[][] data = new double[2][0];
        try
        {
            // Both fetches happen before either sort, so a failure in the second fetch leaves both
            // results empty.
            double[][] found = new double[][]{FsmDataBaseHandler.getPersistent(fsmId, 0),
                                FsmDataBaseHandler.getPersistent(fsmId, 1)};

            data[0] = sort(false, 64, 32, update(found[0]));
            data[1] = sort(false, 64, 32, update(found[1]));
        }
        catch(Exception ex) { }
        return data;
    }

    /**
     * Fetches slot 0 of record regId and sorts 1024 records of 5 values each in ascending key
     * order; any failure returns an empty array.
     */
    public double[] getRegulateHistory()
    {
        double[] data = new double[0];
        try
        {
            double[] found = FsmDataBaseHandler.getPersistent(regId, 0);
            data = sort(true, 1024, 5, found);
        }
        catch(Exception ex) { }
        return data;
    }

    /**
     * Adjusts the key (offset 1) of each 32-value record in place. Records whose two-digit field
     * at the 10^6 position is less than or equal to the current calendar month get 100 * 10^6
     * added, so they sort above the rest.
     */
    private double[] update(double[] data)
    {
        Date date = new Date();
        SimpleDateFormat mthF = new SimpleDateFormat("MM");
        int curr_month = Integer.parseInt(mthF.format(date));
        // The divisor is 1,000,000; (value / div) % 100 picks out the two decimal digits just
        // above the lowest six.
        int div = (int) Math.pow(10., 6.);
        for(int ii = 0; ii < data.length/32; ii++)
        {
            int jj = 32*ii + 1;
            // Example: key 5031200 gives 5031200 / 1000000 = 5, and 5 % 100 = 5; with the current
            // month 7, 5 <= 7 holds, so the key becomes 105031200.
            int data_month = ((((int) data[jj]) / div) % 100);
            data[jj] = data[jj] + (data_month <= (curr_month) ? 100*div : 0.);
        }
        return data;
    }

    /**
     * In-place exchange sort over nRows fixed-size records, comparing the key at offset 1 of each
     * record. inc picks ascending order, otherwise descending. A record whose key is 0 is never
     * compared, so it keeps its slot.
     */
    private double[] sort(boolean inc, int nRows, int nCols, double[] data)
    {
        int nData = nRows;
        for(int ii = 0; ii < nData - 1; ii++)
        {
            for(int jj = ii + 1; jj < nData; jj++)
            {
                // Each record is taken as the nCols values starting at nCols*row + 1, so the array
                // needs at least nRows*nCols + 1 entries, or an index exception reaches the
                // caller.
                int i1 = nCols*ii + 1;
                int j1 = nCols*jj + 1;
                // Example, descending: keys 3 at row 0 and 7 at row 1; since 3 < 7 the two whole
                // blocks are swapped, and row 0 now leads with 7.
                if(data[i1] != 0. && data[j1] != 0. && 
                ((inc && data[i1] > data[j1]) || (!inc && data[i1] < data[j1])))
                {
                    // A fresh temporary block holds row ii while row jj is copied over it, so no
                    // values are lost in the swap.
                    double[] temp = new double[nCols];
                    for(int kk = 0; kk < nCols; kk++)temp[kk] = data[i1+kk];
                    for(int kk = 0; kk < nCols; kk++)data[i1+kk] = data[j1+kk];
                    for(int kk = 0; kk < nCols; kk++)data[j1+kk] = temp[kk];
                }
            }
        }
        return data;
    }

    /**
     * Builds the menu labels: "Fsm Display", then one "Fsm Crash at" label for each non-empty
     * record in data[0] (or the placeholder "Last Fsm Crash"), then the same for the exits in
     * data[1]. An exception keeps the labels added before it.
     */
    public String[] getViews(double[][] data)
    {
        Vector found = new Vector();
        found.add("Fsm Display");
        try
        {
            if(data[0].length > 0)
            {
                // The view count covers only records with a non-zero key; these are taken from the
                // front of the sorted array.
                int nViews = getNviews(data[0]);
                for(int ii = 0; ii < nViews; ii++)
                {
                    int jj = 32*ii + 1;
                    // The label time is the record's integer key at offset 1, formatted by
                    // FsmConditions.date.
                    found.add("Fsm Crash at " + FsmConditions.date((int) data[0][jj]));
                }
            }
            else found.add("Last Fsm Crash");
            if(data[1].length > 0)
            {
                int nViews = getNviews(data[1]);
                for(int ii = 0; ii < nViews; ii++)
                {
                    int jj = 32*ii + 1;
                    found.add("Fsm Exit at " + FsmConditions.date((int) data[1][jj]));
                }
            }
            else found.add("Last Fsm Exit");
        }
        catch(Exception ex) {  }
        String[] views = new String[found.size()];
        for(int ii = 0; ii < views.length; ii++)views[ii] = (String) found.get(ii);
        return views;
    }

    /**
     * Counts the records with a non-zero key among the first 64 records of 32 values each. A null
     * or empty array gives 0; a shorter non-empty array throws an index exception.
     */
    public int getNviews(double[] data)
    {
        int nViews = 0;
        for(int ii = 0; data != null && data.length != 0 && ii < 64; ii++)
        if(data[32*ii + 1] != 0.)nViews++;
        return nViews;
    }

    /**
     * Uses a one-month window ending now, for the configured fsmName.
     */
    public String[][] getTimes()
    {
        return getTimes(fsmName, 1L, System.currentTimeMillis() );
    }

    /**
     * Collects the start, update and end times of log entries that match name within nMths 30-day
     * months before end. The result has three rows (started, updated, ended) with one column per
     * match. A failure returns whatever was collected before it.
     */
    public String[][] getTimes(String name, long nMths, long end)
    {
        long tim, mth;
        Vector dat = new Vector();
        try
        {
            tim = end;
            // Example: nMths 1 gives 30*24*3600*1000 = 2,592,000,000 ms; the cast to long before
            // the multiplications keeps larger month counts from overflowing int.
            mth = nMths*(long) 30*24*3600*1000;
            FsmDataBaseHandler.LogClass[] log = 
            FsmDataBaseHandler.getLog(tim - mth, tim);  
            int num = 0;
            // Walks the log from its last entry backwards and stops after 256 matches.
            for(int ii = log.length - 1; num < 256 && ii >= 0; ii--)
            {    
                // An entry matches only when its id is not -1, its trimmed name equals name
                // ignoring case, and its identity contains "FSMDEV".
                boolean fnd = log[ii].getId() != -1 &&
                              log[ii].getName().trim().equalsIgnoreCase(name) &&
                              log[ii].getIdentity().indexOf("FSMDEV") >= 0;
                if(fnd)
                {
                    String[] dates= new String[]{"", "", ""};
                    dates[0] = GenericPanel.date(0, new Date(log[ii].getStarted()) );
                    dates[1] = GenericPanel.date(0, new Date(log[ii].getUpdated()) );
                    // An end time of -1 marks an entry that has not ended.
                    dates[2] = log[ii].getEnded() == -1L ? "In Progress" : 
                               GenericPanel.date(0, new Date(log[ii].getEnded()) );
                    dat.add(dates);
                    num++;
                }
            }    
        }
        catch(Exception ex) { }
        // Swaps the per-entry triples into three parallel rows, so that times[k][i] is field k of
        // match i.
        String[][] times = new String[3][dat.size()];
        for(int ii = 0; ii < dat.size(); ii++)
        {
            String[] dates = (String[]) dat.get(ii);
            times[0][ii] = dates[0];
            times[1][ii] = dates[1];
            times[2][ii] = dates[2];
        }
        return times;
    }

    /**
     * Returns the device name (row field 2) of the first key, in sorted order, whose channel field
     * equals channel - 256, or "" when none matches. For example, channel 260 matches channel
     * field 4.
     */
    public String inError(int channel)
    {
        String name = "";
        boolean fnd = false;
        String[] keys = getKeyList();
        for(int ii = 0; !fnd && ii < keys.length; ii++)
        {
            String parm[] = (String[]) mapList.get(keys[ii]);
            // An empty channel field never matches; a field that is not an integer throws out of
            // this method, because nothing here catches the exception.
            fnd = ("".equals(parm[3])) ? false : Integer.parseInt(parm[3]) == channel - 256;
            name = fnd ? parm[2] : name;
        }
        return name;
    }

    /**
     * Returns the last dot-separated segment of the nn-th sorted key.
     */
    public String getLabel(int nn)
    {
        return getId(getKeyList()[nn]);
    }

    /**
     * Linear search of the sorted key list; returns the position of key, or -1 when it is absent.
     * That position is the index nn used by the other methods.
     */
    public int getIndex(String key)
    {
        int index = -1;
        boolean found = false;
        String[] keys = getKeyList();
        for(int ii = 0; !found && ii < keys.length; ii++)
        {
            found = key.equals(keys[ii]);
            index = found ? ii : index;
        }
        return index;
    }

    /**
     * Appends one sample for every key, taken from a readings array, to both of the key's ring
     * buffers. Each stored row is [time, values...], with time in milliseconds. An exception stops
     * the whole pass, so keys after the failing one get no sample in this cycle.
     */
    public void log(double[] values)
    {
        try
        {
            String[] keys = getKeyList();
            String key, prm[];
            // One timestamp is shared by all keys of a pass, so rows from the same call line up in
            // time.
            double time = (double) System.currentTimeMillis();
            for(int ii = 0; ii < keys.length; ii++)
            {
                key = keys[ii];
                prm = (String[]) mapList.get(key);
                double dat[] = getData(key, values);
                // Locking on the history map matches getLogData and getNewData, so readers never
                // see a half-advanced buffer.
                synchronized(history)
                {
                    // The capacity comes from row field 8, or nHistory when that field is empty;
                    // the write cursor is kept as a decimal string in histCnts.
                    int nHist = "".equals(prm[8])  ? nHistory : (int)  Double.parseDouble(prm[8] );
                    int hsCnt = Integer.parseInt((String) histCnts.get(key));
                    Vector saved = ((Vector[]) history.get(key))[0];
                    double[] data = new double[dat.length + 1];
                    data[0] = time;
                    for(int jj = 0; jj < dat.length; jj++)data[jj + 1] = dat[jj];
                    // The buffer grows until it is full, then overwrites the slot at the cursor.
                    // Example, capacity 3: appends leave the cursor at 1, 2, 0, so the fourth
                    // sample replaces slot 0.
                    if(saved.size() < nHist)saved.add(data);
                    else if(hsCnt < saved.size())saved.set(hsCnt, data);
                    else hsCnt = nHist;
                    // If the capacity has shrunk since the last pass, the extra rows are dropped.
                    if(saved.size() > nHist)saved.setSize(nHist);
                    // Math.max keeps the modulo from dividing by zero when the capacity is 0.
                    hsCnt = (hsCnt + 1)%Math.max(nHist, 1);
                    histCnts.remove(key);
                    histCnts.put(key, "" + hsCnt);
                }
                synchronized(history)
                {
                    int nFilt = "".equals(prm[9])  ? nFilter : (int) Double.parseDouble(prm[9] );
                    int flCnt = Integer.parseInt((String) filtCnts.get(key));
                    double filt = "".equals(prm[10]) ? filter : Double.parseDouble(prm[10] );
                    Vector saved = ((Vector[]) history.get(key))[1];
                    double[] data = new double[dat.length + 1];
                    // The most recently stored filtered row is the slot just before the cursor,
                    // wrapping to nFilt - 1 when the cursor is 0.
                    int lst = flCnt == 0 ? nFilt - 1 : flCnt - 1;
                    // Before the buffer has filled, cursor 0 points past its size, so last is null
                    // only while the buffer is still empty.
                    double[] last = (saved != null && saved.size() != 0 && lst < saved.size()) ? 
                              (double[]) saved.elementAt(lst) : null;
                    // With no previous row, the first sample is always stored.
                    boolean isUpd = last == null;
                    double nm, dn;
                    data[0] = time;
                    for(int jj = 0; jj < dat.length; jj++)data[jj + 1] = dat[jj];
                    for(int jj = 0; last != null && jj < dat.length; jj++)
                    {
                        nm = data[jj+1] - last[jj + 1];
                        // Divides the change by the old value, or by the new value when the old
                        // one is 0, or by 1 when there is no change (the ratio is then 0).
                        dn = nm == 0. ? 1. : (last[jj + 1] == 0. ? data[jj + 1] : last[jj + 1]);
                        // Example: old 10, new 12.5, threshold 0.25 gives 2.5/10 = 0.25 >= 0.25,
                        // so the row is stored; a change in any single value is enough.
                        isUpd = isUpd || Math.abs(nm/dn) >= filt;
                    }
                    if(isUpd)
                    {
                        if(saved.size() < nFilt)saved.add(data);
                        else if(flCnt < saved.size())saved.set(flCnt, data);
                        else flCnt = nFilt;
                    }
                    if(saved.size() > nFilt)saved.setSize(nFilt);
                    // The filtered write cursor advances only when a row was stored, so the
                    // previous-row lookup above stays correct.
                    if(isUpd)
                    {
                        flCnt = (flCnt + 1)%Math.max(nFilt, 1);
                        filtCnts.remove(key);
                        filtCnts.put(key, "" + flCnt);
                    }
                }
            }
        }
        catch(Exception ex) 
        { 
            ex.printStackTrace();
        }
    }

    /**
     * Copies the selected buffer's rows, in slot order, under the history lock and passes them to
     * filter. The copy shares the row arrays with the buffer. A failure gives an empty array.
     */
    public double[][] getLogData(int nn)
    {
        double[][] data = new double[0][];
        try
        {
            synchronized(history)
            {
                String  key   = getKeyList()[nn];
                // The nn-th sorted key picks the buffer; showFiltered picks element 1 (filtered)
                // or element 0 (all samples).
                Vector saved = ((Vector[]) history.get(key))[showFiltered ? 1 : 0];
                int size = saved.size();
                data = new double[size][];
                for(int ii = 0; ii < size; ii++)data[ii] = (double[]) saved.get(ii);
            }
        }
        catch(Exception ex) {  }
        return filter(data);
    }

    /**
     * With showFiltered off, returns data unchanged, in buffer slot order. With it on, the method
     * sorts the rows by time, adds step points and adds a final point at the current time, so a
     * plot holds each value level until the next change.
     */
    private double[][] filter(double[][] data)
    {
        // Sorting is needed because after a wrap the ring buffer's slot order is not time order.
        for(int ii = 0; showFiltered && ii < data.length - 1; ii++)
        {
            for(int jj = ii + 1; jj < data.length; jj++)
            {
                // Rows are exchanged by reference, so the arrays held in the history buffer keep
                // their contents and order.
                if(data[jj][0] < data[ii][0])
                {
                    double[] temp = data[ii];
                    data[ii] = data[jj];
                    data[jj] = temp;
                }
            }
        }
        Vector filtered = new Vector();
        for(int ii = 0; showFiltered && ii < data.length; ii++)
        {
            // Example: with histRate 1000 and rows at t=0 and t=10000, the gap of 10000 exceeds
            // 2000, so a copy of the t=0 values stamped 8000 is inserted.
            if(ii > 0 && (data[ii][0] - data[ii-1][0]) > 2*histRate)
            {
                // The step point is a new array, so rows held in the history buffer are not
                // changed.
                double[] interm = new double[data[ii-1].length];
                for(int kk = 0; kk < interm.length; kk++) interm[kk] = data[ii-1][kk];
                interm[0] = data[ii][0] - 2*histRate;
                filtered.add(interm);
            }

            filtered.add(data[ii]);
        }
        // Repeats the last row's values stamped with the current time, extending the trace to the
        // present.
        if(showFiltered && filtered.size() >= 1)
        {
            int idx = filtered.size() - 1;
            double[] found = (double[]) filtered.get(idx);
            double[] interm = new double[found.length];
            interm[0] = (double) System.currentTimeMillis();
            for(int kk = 1; kk < interm.length; kk++) interm[kk] = found[kk];
            filtered.add(interm);
        }
        double[][] filt = new double[filtered.size()][];
        for(int ii = 0; showFiltered && ii < filt.length; ii++)filt[ii]=(double[]) filtered.get(ii);
        return showFiltered ? filt : data;
    }

    /**
     * Read cursors for each display, keyed by the display index as a string. They are separate
     * from histCnts and filtCnts, which are write cursors keyed by component key.
     */
    private HashMap histCounts = new HashMap();
    private HashMap filtCounts = new HashMap();
    /**
     * Drops the read cursors of the selected display indices, so the next getNewData for each of
     * them returns the whole buffer again.
     */
    public void clear(boolean[] sel)
    {
        for(int ii = 0; ii < sel.length; ii++)
        if(sel[ii])histCounts.remove("" + ii);
        for(int ii = 0; ii < sel.length; ii++)
        if(sel[ii])filtCounts.remove("" + ii);
    }

    /**
     * Returns only the rows written since display nn last read its selected buffer, then moves
     * that display's read cursor to the current write cursor. On the first read, or after clear,
     * the display gets the full getLogData result instead. Incremental rows are raw buffer rows
     * and do not pass through filter.
     */
    public double[][] getNewData(int nn)
    {
        double[][] data = new double[0][];
        String key = getKeyList()[nn];
        String[] prm  = (String[])  mapList.get(key);
        try
        {
            int nHist = "".equals(prm[8])  ? nHistory : (int)  Double.parseDouble(prm[8] );
            int hsCnt = histCnts.containsKey(key) ? 
                        Integer.parseInt((String) histCnts.get(key)) : 0;
            int nFilt = "".equals(prm[9])  ? nFilter  : (int)  Double.parseDouble(prm[9] );
            int flCnt = filtCnts.containsKey(key) ? 
                        Integer.parseInt((String) filtCnts.get(key)) : 0;
            // A read cursor exists, so only the span from it to the write cursor is copied.
            if(showFiltered && filtCounts.containsKey("" + nn))
            {
                synchronized(history)
                {
                    int start = Integer.parseInt((String) filtCounts.get("" + nn));
                    // Example: nFilt 10, read cursor 8, write cursor 2 gives end 12, so slots 8,
                    // 9, 0, 1 are returned; equal cursors give no rows.
                    int end   = start <= flCnt ? flCnt : flCnt + nFilt;
                    Vector saved = ((Vector[]) history.get(key))[showFiltered ? 1 : 0];
                    data = new double[end - start][];
                    for(int ii = 0; ii < data.length; ii++)
                    data[ii] = (double[]) saved.get((start + ii)%nFilt);
                    // Storing the write cursor here makes the next call start just after the rows
                    // returned now.
                    filtCounts.put("" + nn, "" + flCnt);
                }
            }
            else if(showFiltered)
            {
                data = getLogData(nn);
                filtCounts.put("" + nn, "" + flCnt);
            }
            else if(histCounts.containsKey("" + nn))
            {
                synchronized(history)
                {
                    int start = Integer.parseInt((String) histCounts.get("" + nn));
                    // Same wrap-around rule as above, using the all-samples capacity and write
                    // cursor.
                    int end   = start <= hsCnt ? hsCnt : hsCnt + nHist;
                    Vector saved = ((Vector[]) history.get(key))[showFiltered ? 1 : 0];
                    data = new double[end - start][];
                    for(int ii = 0; ii < data.length; ii++)
                    data[ii] = (double[]) saved.get((start + ii)%nHist);
                    histCounts.put("" + nn, "" + hsCnt);
                }
            }
            else
            {
                data = getLogData(nn);
                histCounts.put("" + nn, "" + hsCnt);
            }
        }
        catch(Exception ex) {  }
        return data;
    }

    /**
     * Computes a plot range from the first value column (index 1) of data. When addLimits is set,
     * the range is widened to the key's own limits (fields 5 and 6) or, for a channel key, to the
     * channel limits at 2*chan and 2*chan + 1. The result is padded by 10% of the span on each
     * side.
     */
    public double[] getRange(int nn, double[][] data, double[] limits)
    {
        String[] parm = (String[]) mapList.get(getKeyList()[nn]);
        // A key counts as a channel only when field 3 holds a non-negative integer; an own limit
        // is preferred over the channel limit for each side.
        boolean isCH = !"".equals(parm[3]) && Integer.parseInt(parm[3]) >= 0;
        boolean isLL = !"".equals(parm[5]);
        boolean isLH = !"".equals(parm[6]);
        int chan = isCH ? Integer.parseInt(parm[3]) : 0;
        double[] lim = new double[] {isLL ? Double.parseDouble(parm[5]) : 0.,
                                     isLH ? Double.parseDouble(parm[6]) : 0.};
        double mn = 0., mx = 0.;
        for(int ii = 0; ii < data.length; ii++)
        {
            // Empty data leaves min and max at 0, so without limits the range is {0, 0}.
            mn = ii == 0 ? data[ii][1] : Math.min(mn, data[ii][1]);
            mx = ii == 0 ? data[ii][1] : Math.max(mx, data[ii][1]);
        }
        double min = addLimits && (isCH || isLL) ? Math.min(isLL ? lim[0] : limits[2*chan + 0], mn) : mn;
        double max = addLimits && (isCH || isLH) ? Math.max(isLH ? lim[1] : limits[2*chan + 1], mx) : mx;
        double tol = .1;
        double dif = max - min;
        // Example: values from 2 to 8 with no limits give dif 6 and range {2 - 0.6, 8 + 0.6} =
        // {1.4, 8.6}.
        double[] range = new double[] {min - dif*tol, max + dif*tol};
        return range;
    }

    public int getNentries()
    {
        return mapList.size();
    }

    /**
     * Returns the keyList field itself, in the sorted order that defines every index nn.
     */
    public String[] getKeyList()
    {
        return keyList;
    }
    
    /**
     * Returns the keys, in sorted order, that begin with id + "."; deeper descendants such as
     * "a.b.c" for id "a" are included too.
     */
    public String[] getKeyList(String id) 
    {
        Vector found = new Vector();
        for(int ii = 0; ii < keyList.length; ii++) 
        {
            if(keyList[ii].startsWith(id + ".")) found.add(keyList[ii]);
        }
        String[] keys = new String[found.size()];
        for(int ii = 0; ii < keys.length; ii++)keys[ii] = (String) found.get(ii);
        return keys;
    }

    /**
     * Sorted keys of mapList; empty until setupKeyList runs.
     */
    public String[] keyList = new String[0];
    /**
     * Sorts the mapList keys as strings; Arrays.asList writes through to keys, so sorting the list
     * sorts the array.
     */
    public void setupKeyList()
    {
        Object[] list = mapList.keySet().toArray();
        String[] keys = new String[list.length];
        for(int ii = 0; ii < list.length; ii++)keys[ii] = (String) list[ii];
        List lists = Arrays.asList(keys);
        Collections.sort(lists);
        for(int ii = 0; ii < keys.length; ii++)keys[ii] = (String) lists.get(ii);
        keyList  = keys;
    }

    /**
     * Returns row field 2, the first token of each component's device string, in key order.
     */
    public String[] getDeviceList()
    {
        String[] keys = getKeyList();
        String[] devs = new String[keys.length];
        for(int ii = 0; ii < devs.length; ii++)
        devs[ii] = ((String[]) mapList.get(keys[ii]))[2];
        return devs;
    }
    
    /**
     * Returns row field LOG_IDX for each key, in key order.
     */
    public String[] getLoggerList()
    {
        String[] keys = getKeyList();
        String[] logs = new String[keys.length];
        for(int ii = 0; ii < logs.length; ii++)
        logs[ii] = ((String[]) mapList.get(keys[ii]))[LOG_IDX];
        return logs;
    }
    
    /**
     * Returns row field PRP_IDX for each key, in key order.
     */
    public String[] getPropertyList()
    {
        String[] keys = getKeyList();
        String[] pis = new String[keys.length];
        for(int ii = 0; ii < pis.length; ii++)
        pis[ii] = ((String[]) mapList.get(keys[ii]))[PRP_IDX];
        return pis;
    }

    /**
     * True only when field 3 holds a non-negative integer; a non-integer field throws.
     */
    public boolean isChannel(int nn)
    {
        String key = getKeyList()[nn];
        String chn = ((String[]) mapList.get(key))[3];
        return ("".equals(chn) || Integer.parseInt(chn) < 0) ? false : true;
    }

    /**
     * True only when both the low limit (field 5) and the high limit (field 6) are present.
     */
    public boolean isLimit(int nn)
    {
        String key = getKeyList()[nn];
        String low = ((String[]) mapList.get(key))[5];
        String hgh = ((String[]) mapList.get(key))[6];
        return ("".equals(low) || "".equals(hgh)) ? false : true;
    }

    /**
     * An empty or negative channel field gives 0, so keys without a channel index the first limit
     * pair.
     */
    public int getChannel(int nn)
    {
        String key = getKeyList()[nn];
        String chn = ((String[]) mapList.get(key))[3];
        return "".equals(chn) ? 0 : Math.max(Integer.parseInt(chn), 0);
    }

    /**
     * Returns row field 4 as an integer, or 0 when it is empty.
     */
    public int getType(int nn)
    {
        String key = getKeyList()[nn];
        String chn = ((String[]) mapList.get(key))[4];
        return "".equals(chn) ? 0 : Integer.parseInt(chn);
    }

    /**
     * Rebuilds mapList from compMap and returns the list of device groups it found.
     */
    public Vector setupMapping()
    {
        return setupMapping("", compMap, mapList);
    }

    /**
     * Rebuilds the parameter table in two passes. The first pass groups components whose device
     * strings resolve to the same first three numbers. The second pass turns each key's temporary
     * group index into a 14-field string row whose field 0 is the group's offset into the readings
     * array. The returned Vector holds one parsed device array per group, in the order groups were
     * first seen.
     */
    public Vector setupMapping(String ident, HashMap map, HashMap list)
    {
        Vector devices = new Vector();
        // Clearing first means components whose device no longer resolves drop out of the table.
        list.clear();
        try
        {
            Iterator iter = map.values().iterator();
            HashMap indices = new HashMap();
            int nn = 0;
            while(iter.hasNext())
            {
                ComponentBase base = (ComponentBase) iter.next();
                int[] add1;
                double[] device = parse(0, base.device);
                // A device whose first token does not resolve keeps the default -1 and is left out
                // of the table and the key list.
                if(device[0] != -1.)
                { 
                    String key = (int) device[0] + ":" +
                                 (int) device[1] + ":" +
                                 (int) device[2];
                    // A component that repeats an existing group shares that group's index; the
                    // group keeps the larger value of fields 3 and 4 from all its members.
                    if(indices.containsKey(key))
                    {
                        int idx = ((int[]) indices.get(key))[0];
                        double[] add1d = (double[]) devices.get(idx);
                        int[] add2 = new int[] {idx};
                        add1d[3]   = Math.max(add1d[3], device[3]);
                        add1d[4]   = Math.max(add1d[4], device[4]);
                        devices.setElementAt(add1d, idx);
                        mapList.put(base.id, add2);
                    }
                    else
                    {
                        add1 = new int[] {nn};
                        indices.put(key, add1);
                        mapList.put(base.id, add1);
                        devices.add(device);
                        nn++;
                    }
                }
            }
            // Sorting the keys here fixes the key order that the second pass and every index nn
            // depend on.
            setupKeyList();//to build keyList
            String[] keys = getKeyList();
            for(int ii = 0; ii < keys.length; ii++)
            {
                ComponentBase base = (ComponentBase) map.get(keys[ii]);
                String[] dev = parse(base.device);
                String[] des = parse(base.descriptor);
                String[] lim = parse(base.limits);
                String   log =       base.logger.trim();
                // At this point mapList still maps each key to its int[] group index from the
                // first pass.
                int idx = ((int[]) mapList.get(keys[ii]))[0];
                int cnt = 0;
                // The offset is the sum of the value counts (field 4) of all earlier groups.
                // Example: groups with counts 3 and 2 give offsets 0 and 3.
                for(int jj = 0; jj < idx; jj++)
                {
                    cnt = cnt + (int) ((double[]) devices.get(jj))[4];
                }
                // Layout of the 14 fields: 0 offset, 1 count, 2 device name, 3 channel, 4 type, 5
                // low limit, 6 high limit, 7 selector, 8 history size, 9 filtered size, 10 filter
                // threshold, 11 mask, 12 logger, 13 second device token.
                String[] add = new String[]{"" + cnt,                                //0
                                            "" + (int) ((double[]) devices.get(idx))[4], //1
                                            dev[0], des[0], des[1], lim[0],            //2->5
                                            lim[1], dev[5], des[2], des[3],            //6->9
                                            des[4], lim[2], log, dev[1]/*P.I. name*/}; //10->13
                Vector[] vec = new Vector[] {new Vector(), new Vector()};
                mapList.remove(keys[ii]);
                mapList.put(keys[ii], add);
                // Buffers and write cursors are created only for keys not seen before, so calling
                // this again keeps existing history.
                if(!history.containsKey(keys[ii]))histCnts.put(keys[ii], "0");
                if(!history.containsKey(keys[ii]))filtCnts.put(keys[ii], "0");
                if(!history.containsKey(keys[ii]))history.put(keys[ii], vec);
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return devices;
    }

    /**
     * Parses up to seven space-separated tokens into numbers over fixed defaults: slot 0 starts at
     * -1 (0 when type is 2), the count in slot 4 at 1, and slot 5 at -1. A missing or unparsable
     * token keeps its default without any error.
     */
    private double[] parse(int type, String line)
    {
        double []  parse = new double[] {type == 2 ? 0. : -1., 0., 0., 0., 1., -1., 0.};
        String[] found = parse(line);
        for(int ii = 0; ii < found.length; ii++)
        {
            try
            {
                // For type 0, token 0 is resolved through DeviceNameIndex.deviceNameToIndex and
                // token 1 through status; every other token is read as a double.
                parse[ii] = type == 0 && ii == 0 ? DeviceNameIndex.deviceNameToIndex(found[ii]) : 
                            type == 0 && ii == 1 ? status(found[ii]) : Double.parseDouble(found[ii]);
            }
            catch(Exception ex) {  }
        }
        return parse;
    }

    /**
     * Splits a line on spaces into exactly seven trimmed strings, with "" for the tokens that are
     * absent.
     */
    private String[] parse(String line)
    {
        String[] parse = new String[] {"", "", "", "", "", "", ""};
        StringTokenizer nzer = new StringTokenizer(line, " ");
        // A line with more than seven tokens throws an index exception, and that exception reaches
        // the caller.
        for(int ii = 0; nzer.hasMoreTokens(); ii++)parse[ii] = nzer.nextToken().trim();
        return parse;
    }

    /**
     * Maps the words Reading, Setting and Status, ignoring case, to 0, 1 and -1; any other word
     * gives 0.
     */
    private double status(String value)
    {
        double status = 0.;
        String[]   stat = new String[] {"Reading", "Setting", "Status"};
        for(int ii = 0; ii < stat.length; ii++)
        {
            status = value.equalsIgnoreCase(stat[ii]) ? ii : status;
        }
        return status == 2. ? -1. : status;
    }

    /**
     * Takes a key's values out of the flat readings array, starting at its offset. With a selector
     * (field 7) it returns one value at offset + selector; otherwise it returns count values. A
     * non-zero mask (field 11) ANDs each value after truncating it to int. Any failure prints a
     * trace and returns {0}.
     */
    public double[] getData(String id, double[] data)
    {
        double[] found = new double[] {0.};
        try
        {
            String[]  param = (String[]) mapList.get(id);
            int sel = "".equals(param[7].trim())  ? -1 : (int) Double.parseDouble(param[7].trim());
            int msk = "".equals(param[11].trim()) ?  0 : (int) Double.parseDouble(param[11].trim());
            // Example: offset 10 and selector 2 read index 12; with mask 4 a reading of 6 gives 6
            // & 4 = 4.
            int idx = (int) Double.parseDouble(param[0].trim()) + Math.max(sel, 0);
            int num = sel == -1 ? (int) Double.parseDouble(param[1].trim()) : 1;
            found = new double[num];
            for(int ii = 0; ii < num; ii++)
            {
                found[ii] = msk == 0 ? data[idx + ii] : msk & (int) data[idx + ii];
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return found;
    }

    /**
     * Returns the key's whole group slice (offset, count), ignoring the selector and the mask; any
     * failure returns {0}.
     */
    public double[] getDatum(String id, double[] data)
    {
        double[] found = new double[] {0.};
        try
        {
            String[]  param = (String[]) mapList.get(id);
            int idx = (int) Double.parseDouble(param[0].trim());
            int num = (int) Double.parseDouble(param[1].trim());
            found = new double[num];
            for(int ii = 0; ii < num; ii++)
            {
                found[ii] = data[idx + ii];
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return found;
    }

    /**
     * Recolours or relabels every component under id from one cycle of readings, channel limits
     * and raw limits.
     */
    public void update(String id, double[] readings, double[] limits, double[] raw)
    {
        String[] keys = getKeyList(id);

        for(int ii = 0; ii < keys.length; ii++)
        {
            String key = keys[ii];
            ComponentBase base = (ComponentBase) compMap.get(key);
            double[] data = getData(key, readings);
            int nn = getIndex(key);
            double[] lim  = getLimits(nn, limits);
            int chan = getChannel(nn);
            // Keys without a channel show their reading text only when source is 0; otherwise they
            // get an empty text.
            boolean isSH = isChannel(nn) || source == 0;
            // The order of checks sets the priority: reading display first, then white for
            // wide-open limits, red for the first channel in error, magenta for errors, yellow for
            // warnings, and green otherwise.
            if(base.showReading)update(key, isSH ? "Text:" + data(data) : "Text: ");
            else if(isWideOpen(nn, chan, raw)) update(key, "Text BackGround:white");
            else if(isFirstInError(chan, readings)) update(key, "Text BackGround:red");
            else if(isInError(chan, data, lim)) update(key, "Text BackGround:magenta");
            else if(isInWarning(chan, data, lim)) update(key, "Text BackGround:yellow");
            else update(key, "Text BackGround:green");
        }
    }

    /**
     * A channel key gets the whole channel-limit array, to be indexed by its channel. Any other
     * key gets its own two-element {low, high} array, which getChannel's 0 then indexes at 0 and
     * 1; an empty limit field becomes 0.
     */
    public double[] getLimits(int nn, double[] chanLimits)
    {
        String key = getKeyList()[nn];
        String[] prm = (String[]) mapList.get(key);
        double[] limits = new double[] {"".equals(prm[5]) ? 0. : Double.parseDouble(prm[5]),
                                        "".equals(prm[6]) ? 0. : Double.parseDouble(prm[6])};
        return isChannel(nn) ? chanLimits : limits;
    }

    /**
     * Passes a display command to the component with that key; unknown keys are ignored, and any
     * failure is printed.
     */
    public void update(String key, String text)
    {
        try
        {
            if(!compMap.containsKey(key))return;
            ((ComponentBase) compMap.get(key)).update(text);
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Joins the values with a trailing space after each, for example "1.0 2.5 ".
     */
    private String data(double[] data)
    {
        String text = "";
        for(int ii = 0; ii < data.length; ii++) text += (data[ii] + " ");
        return text;
    }

    /**
     * The last element of readings holds a channel index offset by 256; this returns true only
     * when source is positive and chan equals that index minus 256. For example, 259 matches
     * channel 3.
     */
    public boolean isFirstInError(int chan, double[] readings)
    {
        int last = readings.length - 1;
        int idx  = (int) readings[last];
        boolean first = source > 0 && chan != -1 && idx > 0 && chan == idx - 256;
        return first;
    }

    /**
     * True when a channel key's limit pair is exactly -32768 and 32767.
     */
    public boolean isWideOpen(int nn, int channel, double[] limits)
    {
        return isChannel(nn) && channel >= 0 && 
               limits[2*channel + 0] == (double) -32768 &&
               limits[2*channel + 1] == (double)  32767;
    }

    /**
     * Pulls each limit inward by threshold times its own magnitude and flags any value at or
     * beyond the narrowed band. Example: limits -10 and 20 with threshold 0.1 give -9 and 18, so
     * 18.5 warns.
     */
    public boolean isInWarning(int channel, double[] values, double[] limits)
    {
        int nn = Math.max(channel, 0);
        double low  = limits[2*nn + 0] + Math.abs(limits[2*nn + 0]*threshold);
        double high = limits[2*nn + 1] - Math.abs(limits[2*nn + 1]*threshold);
        boolean isWarned = false;
        // When the narrowed band is empty or inverted, as when both limits are 0, no warning is
        // reported.
        for(int ii = 0; !isWarned && low < high && ii < values.length; ii++)
        {
            isWarned = isWarned || values[ii] <= low;
            isWarned = isWarned || values[ii] >= high;
        }
        return isWarned;
    }
    
    /**
     * Flags any value at or beyond the limits themselves; equal limits, such as two empty fields
     * read as 0, never report an error.
     */
    public boolean isInError(int channel, double[] values, double[] limits)
    {
        int nn = Math.max(channel, 0);
        double low  = limits[2*nn + 0];
        double high = limits[2*nn + 1];
        boolean isWarned = false;
        for(int ii = 0; !isWarned && low < high && ii < values.length; ii++)
        {
            isWarned = isWarned || values[ii] <= low;
            isWarned = isWarned || values[ii] >= high;
        }
        return isWarned;    
    }

    /**
     * Returns the components whose id starts with id + "", excluding those that
     * TextParser.isNested reports for this id.
     */
    public ComponentBase[] getWidgits(String id)
    {
        Vector fnd = new Vector();
        Iterator iter = compMap.values().iterator();
        while(iter.hasNext())
        {
            ComponentBase base = (ComponentBase) iter.next();
            if(base.id.startsWith(id + ".") && !TextParser.isNested(compMap, id, base.id))fnd.add(base);
        }
        ComponentBase[] bases = new ComponentBase[fnd.size()];
        for(int ii = 0; ii < bases.length; ii++) bases[ii] = (ComponentBase) fnd.get(ii);
        return bases;
    }

    /**
     * Returns the last dot-separated segment, for example "panel.row.name" gives "name"; text with
     * no tokens is returned unchanged.
     */
    public static String getId(String text)
    {
        StringTokenizer nzer = new StringTokenizer(text, ".");
        String id = text;
        for(int ii = 0; nzer.hasMoreTokens(); ii++)
        {
            id = nzer.nextToken().trim();
        }
        return id;
    }

    /**
     * Key to Vector[2] {all samples, filtered samples}; readers and writers synchronize on this
     * map.
     */
    protected HashMap history = new HashMap();
    /**
     * Key to its 14-field String row once setupMapping finishes; during setupMapping a key briefly
     * maps to an int[] group index.
     */
    public HashMap mapList = new HashMap();
    public HashMap compMap = new HashMap();
    /**
     * Filtered-buffer write cursor for each key, stored as a decimal string.
     */
    public HashMap filtCnts = new HashMap();
    /**
     * All-samples write cursor for each key, stored as a decimal string.
     */
    public HashMap histCnts = new HashMap();
    /**
     * Device label to a Vector of records returned by DataLogger, filled by setupDataLogger.
     */
    private HashMap loggerData = new HashMap();
    public void clearLoggerData()
    {
        loggerData.clear();
    }
    
    /**
     * Groups the selected indices by logger name and makes one DataLogger request per logger for
     * its device and property pairs. It merges the returned records into loggerData under each
     * record's first element. status is filled in by DataLogger and returned.
     */
    public String[] setupDataLogger(boolean[] sel, long start, long end)
    {
        // Requests stop early once status[1] parses to -1 after a request.
        String[] status = new String[]{"0", "0", ""};
        boolean isOk = true;
        loggerData.clear();
        HashMap loggers = new HashMap();
        for(int ii = 0; ii < sel.length; ii++)
        {
            String   logName = getLoggerName(ii);
            String[] add = new String[]{getDeviceList()[ii],
                                        getPropertyList()[ii]};
            if(sel[ii] && loggers.containsKey(logName))
            {
                Vector vector = (Vector) loggers.get(logName);
                vector.add(add);
            }
            else if(sel[ii])
            {
                Vector vector = new Vector();
                vector.add(add);
                loggers.put(logName, vector);
            }
        }
        Iterator iter = loggers.keySet().iterator();
        while(isOk && iter.hasNext())
        {
            String key = (String) iter.next();
            Vector  deviceList = (Vector) loggers.get(key);
            String[] devices   = new String[deviceList.size()];
            String[] pis       = new String[deviceList.size()];
            for(int ii = 0; ii < devices.length; ii++)
            devices[ii] = ((String[]) deviceList.get(ii))[0];
            for(int ii = 0; ii < pis.length; ii++)
            pis[ii] = ((String[]) deviceList.get(ii))[1];
            // Each request uses the same start and end times, built from the given millisecond
            // values.
            Vector data = DataLogger.getLoggedData(status, key,
                                                   devices,
                                                   pis,
                                                   new Date(start),
                                                   new Date(end));
            for(int ii = 0; ii < data.size(); ii++)
            {
                Object[] found  = (Object[]) data.get(ii);
                String   device = (String)   found[0];
                Vector   add    = loggerData.containsKey(device)?
                                    (Vector) loggerData.get(device) : new Vector();
                add.add(found);
                loggerData.remove(device);
                loggerData.put(device, add);
            }
            isOk = Integer.parseInt(status[1]) != -1;
            
        }
        return status;
    }
    
    /**
     * Returns the global logger override when it is set, otherwise the key's own logger field.
     */
    public String getLoggerName(int nn)
    {
        String log = getLoggerList()[nn];
        String name = "".equals(logger) ? log : logger;
        return name;
    }
    
    /**
     * Flattens the archived records of display nn into {time, value} pairs. The first pass counts
     * the points so the array can be sized exactly; records with null times add nothing.
     */
    public double[][] getLoggerData(int nn)
    {
        // Records are found only under this prefixed device label, so the record's first element
        // must carry the same text.
        String device = "DataLoggerPlotRequest: " + getDeviceList()[nn];
        Vector data = (Vector) loggerData.get(device);
        int size = data == null ? 0 : data.size();
        int nPoints = 0;
        for(int ii = 0; ii < size; ii++)
        {
            Object[] entry = (Object[]) data.get(ii);
            nPoints += entry[1] == null ? 0 : ((long[]) entry[1]).length;
        }
        double found[][] = new double[nPoints][2];
        int kk = 0;
        for(int ii = 0; ii < size; ii++)
        {
            Object[] entry = (Object[]) data.get(ii);
            long[]   micro = (long[]) entry[1];
            double[] values= (double[]) entry[2];
            int jj = 0;
            while(micro != null && jj < micro.length)
            {
                // Integer division by 1000 truncates; for example, 1500999 becomes 1500.
                found[kk][0] = (double) (micro[jj]/1000L);
                found[kk][1] = values[jj];
                jj++;
                kk++;
            }
        }
        return found;
    }
}
