/*
 * Keeps the latest readings of six accelerator devices, two scalar and four per-bunch arrays,
 * together with a rolling history of them for averaging. init sizes the history, starts a periodic
 * acquisition job that delivers data to reading or readings, and blocks until every device has
 * reported once. Each callback stores a [WhatDaq, value] row in current and appends a clone of
 * that row to the circular cache through addCache. The getCurrent methods read current, and the
 * getAverage methods scan the cache by device name. The scalar and single-bunch getters call init
 * again when the job or the arrays are missing.
 */
package gov.velvetro.controls.daq.oac.clients.shotpr;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

/**
 * <p>Beam environment client data access</p>
 * 
 * <p>Title: BeamEnv.java</p>
 * <p>Description: It is designed to access current beam envionment information. </p>
 *
 */
public class BeamEnv implements ReadingArrayCallback, ReadingCallback
{
    /**
     * Uses a DaqUser for the default engine and the field default of a two-minute cache span, then
     * starts acquisition at once.
     */
    public BeamEnv() {
        daqUser = DaqUser.get("BeamEnv", DEFAULT_ENGINE);
        init();
    }
    public BeamEnv(int cacheSpanMinute) {
        daqUser = DaqUser.get("BeamEnv", DEFAULT_ENGINE);
        cacheSpan = cacheSpanMinute;
        init();
    }
    public BeamEnv(DaqUser aUser, int cacheSpanMinute) {
        daqUser = aUser;
        cacheSpan = cacheSpanMinute;
        init();
    }
    /**
     * With isInitLater true nothing is acquired until init is called, either directly or by a
     * getter that finds readingJob null.
     */
    public BeamEnv(DaqUser aUser, int cacheSpanMinute, boolean isInitLater) {
        daqUser = aUser;
        cacheSpan = cacheSpanMinute;
        if (isInitLater == false)
            init();
    }
    /**
     * Clearing readingJob makes the next checking getter restart acquisition through init. If stop
     * or clearReferences throws, the exception is printed and readingJob keeps its value.
     */
    public void stopJob() {
        if (readingJob == null) {
            return;
        }
        try {
            readingJob.stop();
            readingJob.clearReferences();
            readingJob = null;
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }
    /**
     * May be called explicitly to initialize this object a second time.
     * Waits until every device has delivered a first reading.
     */
    public void init() {
        // Sized as cacheSpan * 60 rows per unit, so the default span of 2 gives 2 * 60 * 6 = 720
        // slots. Calling init again discards all history.
        cache = new Object[cacheSpan * 60 * NUM_UNIT];
        cachePointer = 0;
        // One row per unit in inputDN order. Column 0 holds the WhatDaq of the last reading and
        // column 1 its value, a Double for units 0 and 1 and a double[] for units 2 to 5. A null
        // value marks a unit that has not reported yet.
        current = new Object[NUM_UNIT][2];
        AcceleratorDevicesItem inputItem = new AcceleratorDevicesItem();
        for (int i = 0; i < inputDN.length; i++){
            AcceleratorDevice nodeIn = new AcceleratorDevice(inputDN[i]);
            inputItem.addDevice(nodeIn);
        }
        // readingFrequency is read only here, so setReadingFrequency takes effect on the next
        // init.
        DataEvent inputEvent = new DeltaTimeEvent(this.readingFrequency);
        DataSource inputDS = new AcceleratorSource();
        // Routes the acquired data back to this object's reading and readings methods.
        DelegatingCallbackDisposition inputDisposition =
                new DelegatingCallbackDisposition(this); // ReadingArrayCallback
        DaqJobControl inputControl = new DaqJobControl();
        try {
            // Stops any earlier job so that a second init does not leave two jobs filling current
            // and the cache.
            if (readingJob != null)
                readingJob.stop();
            readingJob = new DaqJob(inputDS, inputDisposition, inputItem, inputEvent, 
                daqUser, inputControl);
            readingJob.start();
            // Polls every 100 ms until each unit has a value, and decrementing i rechecks the same
            // row. If a device never reports, init does not return. An interrupt ends the wait and
            // is printed.
            for (int i = 0; i < current.length; i++) {
                if (current[i][1] == null){
                    Thread.sleep(100);
                    i--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }    
    }

    /**
     * It is simpler way to access current beam intensity.
     * @return (double)
     */
    public double getCurrentBeam(){
        // Restarts acquisition when it was never started or was stopped by stopJob. Returns -1
        // while the intensity reading is still absent.
        if (current == null || readingJob == null) {
            init();
        }
        if (current[0][1] == null)
            return -1;
        else
            return ( (Double)current[0][1]).doubleValue();
    } 
    public double getCurrentEnergy() {
        if (current == null || readingJob == null) {
            init();
        }
        if (current[1][1] == null)
            return -1;
        else
            return ( (Double) current[1][1]).doubleValue();
    }
    /**
     * aBunch indexes the delivered unit 4 array directly, so it is zero-based and must lie within
     * that array.
     */
    public double getCurrentProtonBunchIntensity(int aBunch) {
        if (current == null || readingJob == null) {
            init();
        }
        if (current[4][1] == null)
            return -1;
        else {
            return ((double[])current[4][1])[aBunch];
        }
    }
    /**
     * This method accesses current proton bunch intesity.
     * @param gates boolean[]
     * @param startGate int zero base index
     * @param totalBunches number of gates to be averaged.
     * @return double
     */
    public double getCurrentProtonBunchIntensity(boolean[] gates, int startGate, int totalBunches){
        double sum = 0.0;
        int count = 0;
        // A null gates array yields 0 without reading any data. This method never calls init.
        if (gates == null)
            return sum;
        // Clips the window to the gates length. For example, 37 gates with startGate 30 and
        // totalBunches 10 give lastBunch 37, so bunches 30 to 36 are checked. If only 31 and 33
        // are on, the result is their mean. When no gate is on or no reading has arrived, the
        // result is 0 rather than -1.
        int lastBunch = Math.min(startGate + totalBunches, gates.length);
        for (int i = startGate; i < lastBunch; i++) {
            if (gates[i] && current[4][1] != null) {
               sum+=((double[])current[4][1])[i];
               count++;
            }
        }
        if (count > 0)
            sum/=count;
        return sum;
     }
    /**
     * Uses the same clipped-window average as the proton variant, taken over unit 5.
     */
    public double getCurrentPBarBunchIntensity(boolean[] gates, int startGate, int totalBunches){
        double sum = 0.0;
        int count = 0;
        if (gates == null)
            return sum;
        int lastBunch = Math.min(startGate + totalBunches, gates.length);
        for (int i = startGate; i < lastBunch; i++) {
            if (gates[i]) {
               sum+=((double[])current[5][1])[i];
               count++;
            }
        }
        if (count > 0)
            sum/=count;
        return sum;
    }
    public double getCurrentAntiprotonBunchIntensity(int aBunch){
        if (current == null || readingJob == null) {
            init();
        }
        if (current[5][1] == null)
            return -1;
        else {
            return ((double[])current[5][1])[aBunch];
        }
    }
    /**
     * It retrieves current bunch length calculated by proton SBD data.
     * @param aBunch
     * @return double - rms bunch length in meter. Please refer 
     *   <code>setStandardBunchEnergy</code> and 
     *   <code>convertLengthToDpop</code> to convert to dp/p.
     */
    public double getCurrentProtonBunchLength(int aBunch) {
        if (current == null || readingJob == null) {
            init();
        }
        if (current[2][1] == null)
            return -1;
        else {
            return ((double[])current[2][1])[aBunch];
        }
    }
    /**
     * It retrieves current bunch length calculated by antiproton SBD data.
     * @param aBunch
     * @return double - rms bunch length in meter. Please refer 
     *   <code>setStandardBunchEnergy</code> and 
     *   <code>convertLengthToDpop</code> to convert to dp/p.
     */
    public double getCurrentAntiprotonBunchLength(int aBunch) {
        if (current == null || readingJob == null) {
            init();
        }
        if (current[3][1] == null)
            return -1;
        else {
            return ((double[])current[3][1])[aBunch];
        }
    }

    /**
     * Average recent beam intensity. (Beam is analog device)
     * @return
     */
    public double getAverageBeam() {
        if (cache == null || readingJob == null) {
            init();
        }
        // Averages every cached beam value still in the ring. The window is therefore the last
        // cache.length rows of all units, not a fixed number of beam readings.
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
                // Each cache entry is a copy of a unit row from current: [0] holds the WhatDaq and
                // [1] the value. Entries are matched by device name, so other units' entries are
                // skipped.
                if((((WhatDaq)(((Object[])cache[i])[0])).getDeviceName().trim().equalsIgnoreCase(inputDN[0])) && ((Object[])cache[i])[1] != null) {
                    sum += ((Double)((Object[])cache[i])[1]).doubleValue();
                    count++;
                }
            }
        }
        if (count == 0)
            return -1;
        else
            return sum / count;
    }
    /**
     * Average recent proton intensity.
     * @param aBunch
     * @return
     */
    public double getAverageProtonBunchIntensity(int aBunch) {
        if (cache == null || readingJob == null) {
            init();
        }
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
                // Array units arrive under their names without the trailing [], so only the first
                // eight characters of the inputDN entry are compared. aBunch is a zero-based index
                // into each cached array.
                if((((WhatDaq)(((Object[])cache[i])[0])).getDeviceName().trim().equalsIgnoreCase(inputDN[4].substring(0, 8))) && ((Object[])cache[i])[1] != null) {
                    sum += ((double[])((Object[])cache[i])[1])[aBunch];
                    count++;
                }
            }
        }
        if (count == 0)
            return -1;
        else
            return sum / count;
    }

    /**
     * Average recent antiproton intensity.
     * @param aBunch - gate number 0 - 36.
     * @return
     */
    public double getAverageAntiprotonBunchIntensity(int aBunch) {
        if (cache == null || readingJob == null) {
            init();
        }
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
                if((((WhatDaq)(((Object[])cache[i])[0])).getDeviceName().trim().equalsIgnoreCase(inputDN[5].substring(0, 8))) && ((Object[])cache[i])[1] != null) {
                    sum += ((double[])((Object[])cache[i])[1])[aBunch];
                    count++;
                }
            }
        }
        if (count == 0)
            return -1;
        else
            return sum / count;
    }
    /**
     * The first bunch is ignored.
     * @param bunch boolean[]
     * @return
     */
    public double getAverageProtonBunchLength(boolean[] bunch) {
        // Reads only the latest unit 2 array, not the cache. Bunch index 0 is skipped, and with no
        // selected bunch the result is 0.
        double sum = 0.0;
        int count = 0;
        if (bunch == null)
            return sum;
        // Ignore first bunch.
        for (int i = 1; i < bunch.length; i++) {
            if (bunch[i]) {
                count++;
                sum += ((double[])current[2][1])[i];
            }
        }
        if (count > 0)
            sum/=count;
        return sum;
    }
    public double getAverageProtonBunchLength(int aBunch) {
        if (cache == null || readingJob == null) {
            init();
        }
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
                if((((WhatDaq)(((Object[])cache[i])[0])).getDeviceName().trim().equalsIgnoreCase(inputDN[2].substring(0, 8))) && ((Object[])cache[i])[1] != null) {
                    sum += ((double[])((Object[])cache[i])[1])[aBunch];
                    count++;
                }
            }
        }
        if (count == 0)
            return -1;
        else
            return sum / count;
    }
    public double getAveragePbarBunchlength(boolean[] bunch) {
        // Reads only the latest unit 3 array. Bunch index 0 is skipped, and 0 is returned when no
        // bunch is selected.
        double sum = 0.0;
        int count = 0;
        if (bunch == null)
            return sum;
        // Ignore first bunch.
        for (int i = 1; i < bunch.length; i++) {
            if (bunch[i]) {
                sum += ((double[])current[3][1])[i];
                count++;
            }
        }
        if (count > 0)
            sum/=count;
        return sum;
    }
    public double getAverageAntiprotonBunchLength(int aBunch) {
        if (cache == null || readingJob == null) {
            init();
        }
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
                if((((WhatDaq)(((Object[])cache[i])[0])).getDeviceName().trim().equalsIgnoreCase(inputDN[3].substring(0, 8))) && ((Object[])cache[i])[1] != null) {
                    sum += ((double[])((Object[])cache[i])[1])[aBunch];
                    count++;
                }
            }
        }
        if (count == 0)
            return -1;
        else
            return sum / count;
    }

    public static void pt(String s) {
        // classBugs is public, static and true by default, so one assignment turns logging on or
        // off for every instance.
        if (classBugs) {
            System.out.println(s);
        }
    }

    /**
     * Returns the dp/p corresponding to a bunch length in meter.
     * Returned value is fraction (percent -> multiply by 100).
     */
    public double convertLengthToDpop(double bunchRmsLength) {
        double zz = bunchRmsLength;
        // Evaluates a cubic in the rms length in Horner form and divides it by the standard energy
        // times 1000. For example, a length of 0.5 gives 0.5 * (83.293 + 0.5 * (-10.562 + 0.5 *
        // 0.8023)) = 39.106, which divided by 980000 is about 3.99e-5.
        double dpop = zz * (83.293 + zz * ( -10.562 + zz * 0.8023));
        dpop = dpop /
            (STANDARD_BUNCH_ENERGY_GEV * 1000.0);
        return dpop;
    }

    /** Callback for scalar device item.
     */
    @Override
    public void reading(WhatDaq fwhatDaq, int element, int status, Date date,
                        CollectionContext collectionContext, double value) {
        String dn = fwhatDaq.getDeviceName().trim();
        // A bad status is only logged and the value is still stored, unlike readings, which drops
        // failed array readings.
        if (status != 0) {
            pt("1.reading error = "+status+" dn="+dn);
        }
        if (dn.equalsIgnoreCase(inputDN[0])) {
            current[0][0] = fwhatDaq;
            current[0][1] = new Double(value);
            // The row is cloned so that later updates to current do not rewrite cached entries.
            // The clone is shallow, which is enough here because the Double itself is never
            // changed.
            addCache(current[0].clone());
        }
        else if (dn.equalsIgnoreCase(inputDN[1])) { // ERING
            current[1][0] = fwhatDaq;
            current[1][1] = new Double(value);
            addCache(current[1].clone());
        }
    }

    /** Callback for array of information.
     */
    @Override
    public void readings(WhatDaq fwhatDaq, int element, int status, Date date,
                        CollectionContext collectionContext, double[] value) {

        String dn = fwhatDaq.getDeviceName().trim();
        if (status != 0) {
            System.out.println("reading error 2.dn = ("+dn+") error="+status);
            return;
        }
        // Only units 2 to 5 are array devices, and the first whose name matches takes the reading.
        for (int i=2; i<6; i++) {
            // Compare without the trailing "[]" of the array device name.
            if (dn.equals(inputDN[i].substring(0, 8))) {
                current[i][0] = fwhatDaq;
                // The delivered array is stored as given. Because the clone is shallow, the cache
                // row and current share this array.
                current[i][1] = value;
                addCache(current[i].clone());
                break;
            }
        }
    }
    /**
     * Synchronized so that concurrent callbacks cannot claim the same slot. The pointer wraps to 0
     * at cache.length and overwrites the oldest row, so with 720 slots the 721st row replaces the
     * first.
     */
    private synchronized void addCache(Object obj) {
        cache[cachePointer] = obj;
        cachePointer++;
        if (cachePointer >= cache.length)
            cachePointer = 0;
    }
    /* It is quoted value in GeV.  Default is 980 GeV.
     */
    public void setStandardBunchEnergy(double energyGeV) {
        // The energy is static, so setting it on one instance changes convertLengthToDpop for all
        // instances.
        STANDARD_BUNCH_ENERGY_GEV = energyGeV;
    }
    public double getStandardBunchEnergy() {
        return STANDARD_BUNCH_ENERGY_GEV;
    }

    /*
     * Default = 1000.
     */
    public void setReadingFrequency(long millis) {
        readingFrequency = millis;
    }

    public long getReadingFrequency() {
        return readingFrequency;
    }

    /**
     * When this object is garbage collected, stop its job and clear
     * the job's references.
     */
     @Override
     public void finalize() throws Throwable {
         // Runs only if the garbage collector finalizes this object, and then ends acquisition
         // through stopJob.
         pt("BeamEnv finalize.....");
         stopJob();
     }

     /**
      * Bunch energy used to convert bunch length to dp/p.  In GeV.
      */
    private static double STANDARD_BUNCH_ENERGY_GEV = 980;

    /**
     * The order fixes each unit's row index in current that the getters use: 0 and 1 are scalars,
     * and 2 to 5 are per-bunch arrays. The trailing [] on array names is dropped by taking eight
     * characters wherever names are compared.
     */
    private static String [] inputDN = {
        "T:IBEAM","T:ERING","T:SBDPSS[]","T:SBDASS[]","T:SBDPIS[]","T:SBDAIS[]"
    };

    public static boolean classBugs = true;

    private DaqUser daqUser;
    /**
     * Read by init to size the cache, so changing it needs a new init to matter.
     */
    private int cacheSpan = 2; // minutes

    private static String DEFAULT_ENGINE = "daq-engine.example";

    private DaqJob readingJob = null;
    private long readingFrequency= 1000;

    private Object[] cache;
    private Object[][] current;

    private int cachePointer;

    /**
     * Must equal the length of inputDN, since current and the cache size are built from it.
     */
    private static final int NUM_UNIT = 6;
}
