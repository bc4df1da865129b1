/*
 * Fetches one logged device for a store, case and set, and turns it into a BunchData that holds
 * one average per bunch. The case, store and set live in an AcceleratorState created on first use,
 * so the store, case, set and device must all be set before fetchData is called. fetchData
 * validates that state and derives a time window from the set boundaries or from explicit start
 * and end times. It then asks each logger in the dataloggers list in turn until one returns data
 * without error, builds the result object by reflection, and fills it from the values inherited
 * from D44Variable.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.IOException;
import java.util.Date;

public class DataLoggerDataFetcher extends D44Variable {

    /**
     * Copies store, case and set through setAcceleratorState, so an invalid store throws
     * IllegalArgumentException here.
     */
    public DataLoggerDataFetcher(AcceleratorState as) {
        setAcceleratorState(as);
    }

    public DataLoggerDataFetcher() {
    }

    public Case getCase() {
        checkAccState();
        return accState.getCase();
    }

    public void setCase(Case theCase) {
        checkAccState();
        accState.setCase(theCase);
    }

    /**
     * Lazily creates an AcceleratorStateBase so the getters and setters work on a fetcher built
     * with the no-argument constructor.
     */
    private void checkAccState() {
        if (accState == null) {
            accState = new AcceleratorStateBase();
        }
    }

    public int getSet() {
        checkAccState();
        return accState.getSet();
    }

    public void setSet(int theSet) {
        checkAccState();
        accState.setSet(theSet);
    }

    public Store getStore() {
        checkAccState();
        return accState.getStore();
    }

    /**
     * The validity check runs before the state is touched, so an invalid store leaves the state
     * unchanged.
     */
    public void setStore(Store theStore) {
        if (!theStore.isValid()) {
            throw new IllegalArgumentException("The store is invalid");
        }
        checkAccState();
        accState.setStore(theStore);
    }

    public String getDevice() {
        return theDevice;
    }

    public void setDevice(String theDevice) {
        this.theDevice = theDevice;
    }

    public BunchData fetchData() throws IOException {
        if (!validState()) {
            throw new IllegalArgumentException("Must define a device, a store, a case and a set to retrieve data from Datalogger, (" + accState.getClass().getName() + ") " + accState.toString());
        }

        BunchData retval = null;
        // short name for clarity...
        int theSet = accState.getSet();

        long beginTimeLong;
        if (startTime == null) {
            // Without an explicit start, the window opens at the time recorded for the set.
            beginTimeLong = setVariable.getDateInASet(theSet);
        } else {
            beginTimeLong = startTime.getTime();
        }

        long stopTimeLong;
        if (endTime == null) {
            // duration is in minutes, so the default of 2 gives 120000 ms.
            stopTimeLong = beginTimeLong + duration * 60 * 1000;
            // Only with the default duration and a later set present does the window instead run
            // to one minute before the next set begins. For example, set 3 of 5 ends 60000 ms
            // before the set-4 time.
            if (duration == DEFAULT_DURATION && theSet != 0 && theSet < setVariable.numSets()) {
                stopTimeLong = setVariable.getDateInASet(theSet + 1) - 60000;
            }
        } else {
            stopTimeLong = endTime.getTime();
        }
        // Reversed bounds are swapped rather than rejected.
        if (stopTimeLong < beginTimeLong) {
            long tt = beginTimeLong;
            beginTimeLong = stopTimeLong;
            stopTimeLong = tt;
        }
        // The computed window is written back to the fields, so a later fetchData call on this
        // object uses it as explicit start and end times.
        startTime = new Date(beginTimeLong);
        endTime = new Date(stopTimeLong);

        boolean success = false;
        dp.pln(3, "Set: " + theSet + ", Start, stop times: " + startTime + " -- " + endTime);
        // Loggers are tried in array order. An exception moves on to the next logger, empty or
        // error results clear success so the loop keeps going, and the first full success ends the
        // search.
        for (String dl : dataloggers) {
            try {
                dp.pln(3, "Trying to fetch " + theDevice + " from datalogger " + dl);
                success = fetchOnLineData(startTime, endTime, theDevice, dl);
            } catch (Exception e) {
                dp.pln(3, "Exception from datalogger '" + dl + "': " + e);
                continue;
            }
            if (isEmpty()) {
                dp.pln(1, "No Data For " + theDevice + " from datalogger '" + dl + "'");
                success = false;
            }
            if (hasError()) {
                dp.pln(1, "Error for " + theDevice + " from datalogger '" + dl + "'");
                success = false;
            }
            if (success) {
                break;
            }
            dp.pln(3, "Failed attempt to retrieve " + getDevice() + " from datalogger '" + dl + "'");

        }
        String numPoints = "Number of points used '(Bunch) num':";
        if (success) {
            // With no type chosen, EmittanceData is loaded by name.
            if (myBunchDataType == null) {
                // defaults to emittance data
                setBunchDataType("gov.velvetro.controls.applications.storephysics.EmittanceData");
            }
            // get a new instance of whatever the user requests...
            try {
                // Any failure here, including a class that is not a BunchData, is caught and
                // printed rather than thrown.
                Object o = myBunchDataType.newInstance();
                retval = (BunchData) o;
                if (!(o instanceof BunchData)) {
                    throw new IllegalArgumentException("The class " + o.getClass() + " does not implement BunchData");
                }
            } catch (Exception e) {
                System.out.println("Ugh.  Got an exception on the newInstance() ...");
                e.printStackTrace();
            }
            // Time to massage the data...
            double[][] vals = getAllValues();
            // With skipZero set, row 0 of the logged values is ignored and row jbb + 1 belongs to
            // bunch jbb; the reported count comes from the first row used.
            numberOfValues = vals[skipZero].length;

            // average each bunch over its valid, positive values only
            for (int jbb = 0; jbb < retval.length(); jbb++) {
                double sum = 0.0;
                int numValid = 0;
                for (int i = 0; i < vals[jbb + skipZero].length; i++) {
                    // Only values that are not NaN and are strictly positive count. A bunch with
                    // none gives 0.0 / 0, which is NaN, the same as NO_DATA. For example, 2.0,
                    // NaN, -1.0 and 4.0 average to 3.0 over two points.
                    if (!Double.isNaN(vals[jbb + skipZero][i]) && vals[jbb + skipZero][i] > 0) {
                        sum += vals[jbb + skipZero][i];
                        numValid++;
                    }
                }
                retval.setIndex(jbb, sum / numValid);
                numPoints = numPoints + ", (" + jbb + ") " + numValid;
            }
            retval.setDevice(getDevice());
            // The result carries a fresh state built from the current case, accelerator, store and
            // set, where the set may have been clamped by validState.
            retval.setAcceleratorState(new AcceleratorStateBase(getCase(), accState.getAccelerator(), getStore(), getSet()));
            dp.pln(3, "For device " + getDevice() + ", " + numPoints);
            return retval;
        } else {
            // Reached when every logger threw, returned nothing or reported an error.
            throw new IOException("No data received for device " + getDevice() + ", start='" + startTime + "' and stop='" + endTime + "', from ANY datalogger!?!");
        }
    }

    /**
     * Besides checking that device, store, case and a non-negative set exist and that the store is
     * valid and non-empty, this clamps the set into 1..numSets and writes it back. It then accepts
     * only if that set has a positive timestamp. For example, set 0 becomes 1, and set 9 with 5
     * sets becomes 5.
     */
    private boolean validState() {
        if (theDevice == null || accState == null || accState.getStore() == null || accState.getCase() == null || accState.getSet() < 0) {
            return false;
        } else if (!accState.getStore().isValid() || accState.getStore().isEmpty()) {
            return false;
        }
        getSetVariable();
        int setIndex = accState.getSet();
        if (setIndex > setVariable.numSets()) {
            setIndex = setVariable.numSets();
        }
        if (setIndex == 0) {
            setIndex = 1;
        }
        accState.setSet(setIndex);
        long a = setVariable.getDateInASet(setIndex);
        return a > 0L;
    }

    private void getSetVariable() {
        // Loaded once per fetcher from the setDevice variable; a later change of store or case
        // does not reload it.
        if (setVariable == null) {
            Variable stepOne = new Variable(accState.getCase(), setDevice);
            setVariable = accState.getStore().getValueOfVariable(stepOne);
        }
    }

    private void setBunchDataType(String name) {
        try {
            myBunchDataType = Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("Class " + name + " is not a valid class");
            e.printStackTrace();
        }

    }

    /**
     * Returns the number of values the Datalogger returned for the first bunch used.
     * This may be different than the number of independent variables that the
     * BunchData interface reflects.
     */
    public int getNumberOfReturnedValues() {
        return numberOfValues;
    }

    /**
     * true makes fetchData skip row 0 of the returned values when averaging.
     */
    public void setSkipZero(boolean s) {
        if (s) {
            skipZero = 1;
        } else {
            skipZero = 0;
        }
    }

    public boolean isSkipZero() {
        return skipZero == 1;
    }

    public void setAcceleratorState(AcceleratorState as) {
        setStore(as.getStore());
        setCase(as.getCase());
        setSet(as.getSet());
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int minutes) {
        this.duration = minutes;
    }

    /**
     * Sample run that fetches set-1 data for one store from a 36-entry device and prints the
     * per-bunch averages and the returned value count.
     */
    public static void main(String[] args) {
        Utilities.setInsideFireWall(false);
        DataLoggerDataFetcher df = new DataLoggerDataFetcher();
        df.setStore(new Store(5370));
        df.setCase(new Case("ColliderShot", "HEP"));
        df.setSet(1);
        df.setDevice("T:SLASH[1:36]");
        df.setSkipZero(true);
        df.setBunchDataType("gov.velvetro.controls.applications.storephysics.EmittanceData");
        try {
            BunchData data = df.fetchData();
            dp.pln(0, "Data returned is: '" + data + "'");
            dp.pln(0, "Saw " + df.getNumberOfReturnedValues() + " values from the datalogger");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static protected Debug dp = new Debug(0);
    protected AcceleratorState accState = null;
    private String theDevice;
    /**
     * The order in which fetchData queries the loggers.
     */
    protected String[] dataloggers = {"Inst3", "Inst2", "Inst1", "Backup", "Archive"};
    protected String setDevice = "C:SET";
    protected Variable setVariable = null;
    private Class myBunchDataType = null;
    /**
     * In minutes; also the only duration that enables the set-boundary end time.
     */
    private static final int DEFAULT_DURATION = 2;
    private int numberOfValues = 0;
    private int skipZero = 1;
    private Date startTime = null;
    private Date endTime = null;
    private int duration = DEFAULT_DURATION;

}
