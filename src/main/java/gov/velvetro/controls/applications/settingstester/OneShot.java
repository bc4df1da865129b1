/*
 * Reads accelerator device values in one immediate acquisition and converts raw values to and from
 * engineering units. The readDevice overloads fill in defaults and funnel into readDevices, which
 * turns names into indexes for retrieveOneShotData. That method builds a DaqJob fired once by an
 * immediate event, blocks until it finishes, and collects results through OneShotCallback into one
 * flat data array plus a per-device status array. The scaling helpers share a static cache of
 * ReadSetScaling objects keyed by device name and property, filled on first use. getEvent blocks
 * the caller until a clock event is observed.
 */
package gov.velvetro.controls.applications.settingstester;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.HashMap;

public class OneShot {
    public static void pli(String str) {
        System.out.println(str);
        return;
    }

    /**
     * Forwards to pli, so debug messages also go to standard output.
     */
    public static void dbi(String str) {
        pli(str);
        return;
    }

    /**
     * Uses offset 0, modifier 0 and a single reading for the one device.
     */
    public static Object[] readDevice(String device, int propertyIndex) throws Exception {
        try {
            return readDevice(device, propertyIndex, 0, 0, 1);
        } catch (Exception e) {
            throw e;
        }
    }

    public static Object[] readDevice(int deviceIndex, int propertyIndex) throws Exception {
        try {
            return readDevice(deviceIndex, propertyIndex, 0, 0, 1);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The index is turned into a name here and back into an index in readDevices, so an index that
     * DeviceNameIndex cannot name fails at this step.
     */
    public static Object[] readDevice(int deviceIndex, int propertyIndex, int propertyOffset, int modifier, int readings) throws Exception {
        try {
            return readDevice(DeviceNameIndex.deviceIndexToName(deviceIndex), propertyIndex, propertyOffset, modifier, readings);
        } catch (Exception e) {
            throw e;
        }
    }

    public static Object[] readDevice(String device, int propertyIndex, int propertyOffset, int modifier, int readings) throws Exception {
        try {
            return readDevices(new String[]{device}, new int[]{propertyIndex}, new int[]{propertyOffset}, new int[]{modifier}, new int[]{readings});
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The arrays are read in parallel by position, and retrieveOneShotData walks them up to
     * device.length, so any shorter array throws an index error. Entries of propertyIndex are
     * passed on as kind codes: they choose which property is read and, for status reads, which
     * status bit is reported.
     */
    public static Object[] readDevices(String[] device, int[] propertyIndex, int[] propertyOffset, int[] modifier, int[] readings) throws Exception {
        try {

            int[] deviceIndex = new int[device.length];
            for (int i = 0; i < deviceIndex.length; i++) {
                deviceIndex[i] = DeviceNameIndex.deviceNameToIndex(device[i]);
            }

            return OneShot.retrieveOneShotData(deviceIndex, propertyIndex, propertyOffset, modifier, readings);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Each delivery is matched back to its request position k by a key built from device index,
     * property and offset. Position k's values land in the data slice that starts at the sum of
     * counts[0..k-1], and errors[k] gets the status code. The arrays belong to the caller, who
     * reads them once the job has completed.
     */
    public static class OneShotCallback implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback {

        private transient int[] kinds = null;
        private transient int[] counts = null;
        private transient double[] data = null;
        private transient int[] errors = null;
        /**
         * Maps "device:property:offset" to request position; two requests with the same key
         * collapse to the later position, so the earlier one's slice is never written.
         */
        private transient HashMap map = new HashMap();

        public OneShotCallback(int[] deviceIndex, int[] kinds, int[] offsets, int[] counts, double[] data, int[] errors) {
            this.kinds = kinds;
            this.counts = counts;
            this.data = data;
            this.errors = errors;
            for (int i = 0; i < deviceIndex.length; i++) {
                // kind 0 -> property 12, kind 1 -> property 13, anything else -> property 4
                int propertyIndex = (kinds[i] == 0) ? 12 : ((kinds[i] == 1) ? 13 : 4);
                map.put(key(deviceIndex[i], propertyIndex, offsets[i]), new Integer(i));
            }
            return;
        }

        private String key(int i, int j, int k) {
            return "" + i + ":" + j + ":" + k;
        }

        private String key(WhatDaq daq) {
            return key(daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset());
        }

        public void readings(WhatDaq daq, int svrity, int stat, Date time, CollectionContext context, double[] values) {
            try {
                // A delivery whose key is not in the map makes get return null, and unboxing then
                // throws NullPointerException; the catch below prints it and nothing is written.
                int k = ((Integer) map.get(key(daq))).intValue();
                int i = 0;
                // Start of slice k: with counts {2,3} and k = 1, i becomes 2 and the loop below
                // writes data[2] through data[4].
                for (int j = 0; j < k; j++) {
                    i += counts[j];
                }
                for (int j = 0; j < counts[k]; j++) {
                    // Values beyond counts[k] are dropped, and missing ones are padded with 0.0,
                    // so the slice always has exactly counts[k] entries.
                    data[i + j] = (j < values.length) ? values[j] : 0.0;
                }
                errors[k] = stat;

            } catch (Exception e) {
                pli("Readings " + daq + " : " + e);
            }
            return;
        }

        public void reading(WhatDaq daq, int svrity, int stat, Date time, CollectionContext context, double value) {
            try {
                int k = ((Integer) map.get(key(daq))).intValue();
                int i = 0;
                for (int j = 0; j < k; j++) {
                    i += counts[j];
                }
                for (int j = 0; j < counts[k]; j++) {
                    // A single value is repeated into every one of the counts[k] slots.
                    data[i + j] = value;
                }
                errors[k] = stat;

            } catch (Exception e) {
                pli("Reading " + daq + " : " + e);
            }
            return;
        }

        public void settings(WhatDaq daq, int svrity, int stat, Date time, CollectionContext context, double[] values) {

            try {
                int k = ((Integer) map.get(key(daq))).intValue();
                int i = 0;
                for (int j = 0; j < k; j++) {
                    i += counts[j];
                }
                for (int j = 0; j < counts[k]; j++) {
                    // Same slice placement and truncate-or-pad rule as readings.
                    data[i + j] = (j < values.length) ? values[j] : 0.0;
                }
                errors[k] = stat;

            } catch (Exception e) {
                pli("Settings " + daq + " : " + e);
            }
            return;
        }

        public void setting(WhatDaq daq, int svrity, int stat, Date time, CollectionContext context, double value) {

            try {
                int k = ((Integer) map.get(key(daq))).intValue();
                int i = 0;
                for (int j = 0; j < k; j++) {
                    i += counts[j];
                }
                for (int j = 0; j < counts[k]; j++) {
                    data[i + j] = value;
                }
                errors[k] = stat;

            } catch (Exception e) {
                pli("Setting " + daq + " : " + e);
            }
            return;
        }

        public void digitalStatus(WhatDaq daq, int svrity, int stat, Date time, CollectionContext context, Object status) {
            try {
                double value = 0.0;
                int k = ((Integer) map.get(key(daq))).intValue();
                // The kind picks what the status becomes: -1 gives the raw integer, 2 and 3 give
                // on and its inverse, 4 and 5 positive and its inverse, 6 remote. Any other kind
                // leaves 0.0. A status that is not a BasicStatus throws ClassCastException, which
                // the catch below reports.
                switch (kinds[k]) {
                    case -1:
                        value = ((BasicStatus) status).getRawInt();
                        break;
                    case 2:
                        value = ((BasicStatus) status).isOn() ? 1 : 0;
                        break;
                    case 3:
                        value = ((BasicStatus) status).isOn() ? 0 : 1;
                        break;
                    case 4:
                        value = ((BasicStatus) status).isPositive() ? 1 : 0;
                        break;
                    case 5:
                        value = ((BasicStatus) status).isPositive() ? 0 : 1;
                        break;
                    case 6:
                        value = ((BasicStatus) status).isRemote() ? 1 : 0;
                        break;
                }

                int i = 0;
                for (int j = 0; j < k; j++) {
                    i += counts[j];
                }
                for (int j = 0; j < counts[k]; j++) {
                    data[i + j] = value;
                }
                errors[k] = stat;

            } catch (Exception e) {
                pli("Status " + daq + " : " + e);
            }
            return;
        }
    }

    public static Object[] retrieveOneShotData(
            int[] deviceIndex,
            int[] propertyIndex,
            int[] propertyOffset,
            int[] modifier,
            int[] readings) throws Exception {

        // With readings {2,3}, totalReadings is 5, so data has room for both devices' slices end
        // to end.
        int totalReadings = 0;
        for (int i = 0; i < readings.length; i++) {
            totalReadings += readings[i];
        }
        double[] data = new double[totalReadings];

        int[] status = new int[deviceIndex.length];
        String[] statusString = {""};

        try {

            DaqJobControl jobControl = new DaqJobControl(null, null, null, true);

            OneShotCallback callback = new OneShotCallback(deviceIndex, propertyIndex, propertyOffset, readings, data, status);
            AcceleratorSource daqDataSource = new AcceleratorSource();
            // Routes every value the job delivers into the callback, which writes into data and
            // status.
            DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
            OnceImmediateEvent immediateEventTrigger = new OnceImmediateEvent();

            AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();
            for (int i = 0; i < deviceIndex.length; i++) {
                // Must match the kind-to-property rule in the OneShotCallback constructor, or
                // delivered keys will not be found in its map and the values are dropped.
                int oneShotProperty = (propertyIndex[i] == 0) ? 12 : ((propertyIndex[i] == 1) ? 13 : 4);
                dataItem.addDevice(
                        new AcceleratorDevice(
                                deviceIndex[i],
                                oneShotProperty,
                                modifier[i],
                                propertyOffset[i]
                        )
                );
            }
            // Whatever length the source delivers, the callback still truncates or pads each
            // device to its requested reading count.
            dataItem.setUseDefaultLength(true);

            DaqJob daqjob = new DaqJob(
                    daqDataSource,
                    disposition,
                    dataItem,
                    immediateEventTrigger,
                    (DaqUser) ApplicationManager.getDaqUser(true),
                    jobControl
            );

            // data and status are only complete after waitForCompletion returns, which is why the
            // method blocks before building the result.
            daqjob.start();
            daqjob.waitForCompletion();

        } catch (Exception e) {
            throw e;
        }

        // Element 0 is the flat data array, element 1 the per-device status codes, element 2 the
        // statusString array.
        return new Object[]{data, status, statusString};

    }

    /**
     * Returns only after the clock event for eventPeriod has been seen, checking the flag every 50
     * ms.
     */
    public static Object[] getEvent(int eventPeriod) throws Exception {
        int[] event = new int[1];
        int[] event_stamp = new int[1];
        try {
            MonitorEvent mon = new MonitorEvent(eventPeriod);
            while (!mon.isFired()) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw e;
        }
        return new Object[]{event, event_stamp};
    }

    /**
     * Observation starts in the constructor; update sets the flag from the event source, and
     * isFired stops observing once it sees the flag set.
     */
    public static class MonitorEvent implements DataEventObserver {

        protected boolean isFired = false;

        private EventDataItem eventDataItem = null;

        public MonitorEvent(int eventPeriod) {
            eventDataItem = new EventDataItem();
            eventDataItem.add(new ClockEvent(eventPeriod), this);
            eventDataItem.startObserving(new AcceleratorSource(), 0L);
            return;
        }

        /**
         * Synchronized because it is called by the event source, not the thread that polls
         * isFired.
         */
        public synchronized void update(DataEvent de, DataEvent px) {
            isFired = true;
            return;
        }

        public boolean isFired() {
            if (isFired) {
                // Stopping here ends delivery once the poller has seen the event.
                eventDataItem.stopObserving();
            }
            return isFired;
        }
    }

    /**
     * Cache of scaling objects keyed "name : property", created lazily by the three retrieve
     * methods and shared across all calls.
     */
    private static HashMap deviceScaling = null;

    /**
     * data holds readings consecutive values per device: with 2 devices and readings 3, device 0
     * uses indexes 0 to 2 and device 1 uses 3 to 5. If data is shorter than deviceName.length
     * times readings, the index error is logged and rethrown.
     */
    public static double[] retrieveScaledData(int readings, String[] deviceName, int[] propertyIndex, double[] data) throws Exception {

        String devid = "";
        double[] scaledData = new double[data.length];

        if (deviceScaling == null) {
            deviceScaling = new HashMap();
        }

        try {

            int k = 0;
            for (int j = 0; j < deviceName.length; j++) {
                // Empty names and the string "null" skip scaling, and their raw values are copied
                // unchanged.
                boolean doIt = !("".equals(deviceName[j]) || ("null".equals(deviceName[j])));
                devid = "" + deviceName[j] + " : " + propertyIndex[j];
                if (doIt && !deviceScaling.containsKey(devid)) {
                    deviceScaling.put(devid, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(deviceName[j]), propertyIndex[j]));
                }
                // For skipped names this is null, but it is never used because doIt is false.
                ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(devid);
                for (int h = 0; h < readings; h++) {
                    scaledData[k] = (doIt) ? OneShot.scale(scaling, data[k]) : data[k];
                    k++;
                }

            }
            return scaledData;

        } catch (Exception e) {
            // Logs the key being processed when the failure happened, then rethrows to the caller.
            dbi("Retrieving Scaled Data " + devid + e);
            throw e;
        }
    }

    private static double scale(ReadSetScaling scaling, double value) throws Exception {
        double result = 0.0;
        try {
            // Primary index 46 is scaled from a double through pdpucu; every other index goes
            // through scale with an int argument.
            switch (scaling.getPrimaryIndex()) {
                case 46:
                    result = scaling.pdpucu(value);
                    break;
                default:
                    // The raw value is truncated toward zero before scaling, so 3.7 is scaled as 3
                    // and -2.5 as -2, and the result must be a Double or the cast throws.
                    result = (double) (Double) scaling.scale((int) value);
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    /**
     * Produces one value per device, indexed by j, not per reading. Only empty names are skipped
     * and give 0.0; "null" is looked up like any other name.
     */
    public static double[] retrieveUnScaledData(String[] deviceName, int[] propertyIndex, double[] scaledData, double[] data) throws Exception {

        double[] unscaledData = new double[deviceName.length];

        if (deviceScaling == null) {
            deviceScaling = new HashMap();
        }

        try {

            for (int j = 0; j < deviceName.length; j++) {
                boolean doIt = !"".equals(deviceName[j]);
                String devid = "" + deviceName[j] + " : " + propertyIndex[j];
                if (doIt && !deviceScaling.containsKey(devid)) {
                    deviceScaling.put(devid, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(deviceName[j]), propertyIndex[j]));
                }
                ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(devid);
                try {
                    unscaledData[j] = doIt ? OneShot.unscale(scaling, new Double(scaledData[j])) : 0.0;
                } catch (Exception e) {
                    // If unscaling fails, the raw value data[j] is used instead, so one bad device
                    // does not stop the rest.
                    unscaledData[j] = doIt ? data[j] : 0.0;
                }

            }
            return unscaledData;

        } catch (Exception e) {
            dbi("Retrieving UnScaled Data " + e);
            throw e;
        }
    }

    private static int unscale(ReadSetScaling scaling, Object value) throws Exception {
        int result = 0;

        try {
            switch (scaling.getPrimaryIndex()) {
                case 46:
                    // The pdcupu result is truncated toward zero to fit the int return type.
                    result = (int) scaling.pdcupu(((Double) value).doubleValue());
                    break;
                default:
                    result = scaling.unscale(value);
                    break;
            }

        } catch (Exception e) {
            throw e;
        }
        return result;

    }

    /**
     * Returns "xxxx" for an empty or "null" name and whenever the lookup fails. Errors are only
     * logged, never thrown.
     */
    public static String retrieveCommonUnits(String deviceName, int propertyIndex) {
        String retval = "xxxx";
        if (deviceScaling == null) {
            deviceScaling = new HashMap();
        }
        try {
            boolean doIt = !("".equals(deviceName) || ("null".equals(deviceName)));
            String devid = "" + deviceName + " : " + propertyIndex;
            if (doIt && !deviceScaling.containsKey(devid)) {
                deviceScaling.put(devid, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(deviceName), propertyIndex));
            }
            ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(devid);
            retval = (doIt) ? scaling.getCommonUnits() : retval;
        } catch (Exception e) {
            dbi("Retrieving Common Units " + e);
        }
        return retval;
    }
}
