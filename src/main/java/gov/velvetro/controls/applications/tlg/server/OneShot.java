/*
 * Performs one-time synchronous reads of accelerator devices, converts between raw and scaled
 * values, and waits for clock events. The readDevice overloads narrow to readDevices, which
 * resolves names to indices and calls retrieveOneShotData; that builds one DAQ job for all
 * requests, runs it once and waits, while a OneShotCallback writes each device's values and status
 * into arrays shared with the caller. The result is an Object[] of {double[] data, int[] stats},
 * with data holding every request's block back to back in request order. The three scaling methods
 * share one static cache of ReadSetScaling objects keyed by name and index.
 */
package gov.velvetro.controls.applications.tlg.server;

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

/**
 * This class allows simplified direct reads of devices.
 */

public class OneShot {

    public static void pli(String string) {
        System.out.println(string);
    }

    public static void dbi(String debug) {
        pli(debug);
    }

    /**
     * Reads one value of the device at offset 0 with features 0.
     */
    public static Object[] readDevice(int index, int kind) throws Exception {
        try {
            return readDevice(index, kind, 0, 0, 1);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The index is turned into a name here and back into an index in readDevices.
     */
    public static Object[] readDevice(int index, int kind, int offset, int features, int length) throws Exception {
        try {
            return readDevice(DeviceNameIndex.deviceIndexToName(index), kind, offset, features, length);
        } catch (Exception e) {
            throw e;
        }
    }

    public static Object[] readDevice(String name, int kind, int offset, int features, int length) throws Exception {
        try {
            return readDevices(new String[]{name}, new int[]{kind}, new int[]{offset}, new int[]{features}, new int[]{length});
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The five arrays are parallel, entry kk of each describing request kk, and all names are
     * resolved before the job is built.
     */
    public static Object[] readDevices(String[] names, int[] kinds, int[] offsets, int[] featuress, int[] lengths) throws Exception {
        try {
            int[] indices = new int[names.length];
            for (int kk = 0; kk < indices.length; kk++) {
                indices[kk] = DeviceNameIndex.deviceNameToIndex(names[kk]);
            }
            return retrieveOneShotData(indices, kinds, offsets, featuress, lengths);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * data gets the sum of all lengths and is split in request order: lengths {3, 1} give four
     * slots, request 0 filling 0 to 2 and request 1 filling 3. Both arrays start at zero, so a
     * request that never gets a callback reads as status 0 with zero data.
     */
    public static Object[] retrieveOneShotData(int[] indices, int[] kinds, int[] offsets, int[] featuress, int[] lengths) throws Exception {
        int len = 0;
        for (int kk = 0; kk < lengths.length; kk++) len += lengths[kk];

        final double[] data = new double[len];
        final int[] stats = new int[indices.length];

        try {
            DaqJobControl control = new DaqJobControl(null, null, null, true);
            AcceleratorSource daq = new AcceleratorSource();
            OneShotCallback callback = new OneShotCallback(indices, kinds, offsets, lengths, data, stats);
            DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(callback);
            OnceImmediateEvent oie = new OnceImmediateEvent();
            AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

            int pi = 0;
            // This kind-to-property mapping must match the one in OneShotCallback, since
            // deliveries are matched back to requests by index, property and offset.
            for (int kk = 0; kk < indices.length; kk++) {
                // kind 0 reads the reading property, 1 the setting property, anything else the status
                pi = (kinds[kk] == 0) ? 12 :
                    (kinds[kk] == 1) ? 13 : 4;

                devices.addDevice(new AcceleratorDevice(indices[kk], pi, featuress[kk], offsets[kk]));
            }

            devices.setUseDefaultLength(true);
            DaqJob job = new DaqJob(daq, disp, devices, oie, (DaqUser) ApplicationManager.getDaqUser(true), control);
            job.start();
            // The callback writes into data and stats in place, so they are returned once
            // waitForCompletion returns.
            job.waitForCompletion();
        } catch (Exception e) {
            throw e;
        }
        return new Object[]{data, stats};
    }

    /**
     * Receives the job's deliveries and routes each to its request's block, finding the request
     * through a key made from the delivered item's device index, property and offset.
     */
    public static class OneShotCallback implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback {
        private transient int[] kinds = null;
        private transient int[] lengths = null;
        private transient double[] data = null;
        private transient int[] stats = null;
        /**
         * Maps each key to its request's position; two requests with the same index, property and
         * offset share a key, so only the later one is filled and the earlier keeps zeros.
         */
        private transient HashMap map = new HashMap();

        public OneShotCallback(int[] indices, int[] kinds, int[] offsets, int[] lengths, double[] data, int[] stats) {
            this.kinds = kinds;
            this.lengths = lengths;
            this.data = data;
            this.stats = stats;
            int pi = 0;
            for (int kk = 0; kk < indices.length; kk++) {
                pi = (kinds[kk] == 0) ? 12 :
                    (kinds[kk] == 1) ? 13 : 4;

                map.put(key(indices[kk], pi, offsets[kk]), new Integer(kk));
            }
        }

        /**
         * Index 1234, property 12, offset 0 give "1234:12:0".
         */
        private String key(int index, int property, int offset) {
            return "" + index + ":" + property + ":" + offset;
        }

        private String key(WhatDaq r) {
            return key(r.getDeviceIndex(), r.getPropertyIndex(), r.getOffset());
        }

        /**
         * The block starts at the sum of earlier lengths; values shorter than the block are
         * zero-padded and longer ones cut. An unknown key makes the lookup null, and the resulting
         * exception is only printed.
         */
        public void readings(WhatDaq r, int cycleStamp, int status, Date timestamp, CollectionContext ctx, double[] values) {
            try {
                int index = ((Integer) map.get(key(r))).intValue();
                int pp = 0;
                for (int kk = 0; kk < index; kk++) pp += lengths[kk];

                for (int kk = 0; kk < lengths[index]; kk++) data[pp + kk] = (kk < values.length) ? values[kk] : 0;
                stats[index] = status;
            } catch (Exception e) {
                pli("Readings " + r + " : " + e);
            }
        }

        /**
         * A single value is repeated into every slot of the request's block.
         */
        public void reading(WhatDaq r, int cycleStamp, int status, Date timestamp, CollectionContext ctx, double value) {
            try {
                int index = ((Integer) map.get(key(r))).intValue();
                int pp = 0;
                for (int kk = 0; kk < index; kk++) pp += lengths[kk];

                for (int kk = 0; kk < lengths[index]; kk++) data[pp + kk] = value;
                stats[index] = status;
            } catch (Exception e) {
                pli("Reading " + r + " : " + e);
            }
        }

        /**
         * Handles setting arrays exactly as readings handles reading arrays.
         */
        public void settings(WhatDaq r, int cycleStamp, int status, Date timestamp, CollectionContext ctx, double[] values) {
            try {
                int index = ((Integer) map.get(key(r))).intValue();
                int pp = 0;
                for (int kk = 0; kk < index; kk++) pp += lengths[kk];

                for (int kk = 0; kk < lengths[index]; kk++) data[pp + kk] = (kk < values.length) ? values[kk] : 0;
                stats[index] = status;
            } catch (Exception e) {
                pli("Settings " + r + " : " + e);
            }
        }

        /**
         * Repeats the single setting value across the block, as reading does.
         */
        public void setting(WhatDaq r, int cycleStamp, int status, Date timestamp, CollectionContext ctx, double value) {
            try {
                int index = ((Integer) map.get(key(r))).intValue();
                int pp = 0;
                for (int kk = 0; kk < index; kk++) pp += lengths[kk];

                for (int kk = 0; kk < lengths[index]; kk++) data[pp + kk] = value;
                stats[index] = status;
            } catch (Exception e) {
                pli("Setting " + r + " : " + e);
            }
        }

        /**
         * Only kinds other than 0 and 1 ask for the status property, so the kind picks what is
         * stored: -1 the raw word, 2 and 3 on and not on, 4 and 5 positive and not positive, 6
         * remote, and any other kind 0. The chosen value fills the whole block.
         */
        public void digitalStatus(WhatDaq r, int cycleStamp, int status, Date timestamp, CollectionContext ctx, Object value) {
            try {
                double setValue = 0;
                int index = ((Integer) map.get(key(r))).intValue();
                switch (kinds[index]) {
                    case -1:
                        setValue = ((BasicStatus) value).getRawInt();
                        break;
                    case 2:
                        setValue = ((BasicStatus) value).isOn() ? 1 : 0;
                        break;
                    case 3:
                        setValue = ((BasicStatus) value).isOn() ? 0 : 1;
                        break;
                    case 4:
                        setValue = ((BasicStatus) value).isPositive() ? 1 : 0;
                        break;
                    case 5:
                        setValue = ((BasicStatus) value).isPositive() ? 0 : 1;
                        break;
                    case 6:
                        setValue = ((BasicStatus) value).isRemote() ? 1 : 0;
                        break;
                }
                int pp = 0;
                for (int kk = 0; kk < index; kk++) pp += lengths[kk];

                for (int kk = 0; kk < lengths[index]; kk++) data[pp + kk] = setValue;
                stats[index] = status;
            } catch (Exception e) {
                pli("Status " + r + " : " + e);
            }
        }

    }

    /**
     * Blocks the caller, polling every 50 ms, until the monitor for clkFreq has fired, or until
     * the sleep is interrupted and the exception is rethrown. The returned arrays hold one 0 each.
     */
    public static Object[] getEvent(int clkFreq) throws Exception {
        final int[] data = new int[1];
        final int[] stats = new int[1];

        try {
            MonitorEvent monitor = new MonitorEvent(clkFreq);
            while (!monitor.isFired()) Thread.sleep(50);

        } catch (Exception e) {
            throw e;
        }
        return new Object[]{data, stats};
    }

    /**
     * Starts observing in its constructor, so the event can fire before the first poll.
     */
    public static class MonitorEvent implements DataEventObserver {

        protected boolean isFired = false;
        private EventDataItem item = null;

        public MonitorEvent(int clkFreq) {
            item = new EventDataItem();
            item.add(new ClockEvent(clkFreq), this);
            item.startObserving(new AcceleratorSource(), 0L);
        }

        public synchronized void update(DataEvent event, DataEvent value) {
            isFired = true;
        }

        /**
         * Stops observing on the first call that sees the flag set.
         */
        public boolean isFired() {
            if (isFired) item.stopObserving();
            return isFired;
        }

    }

    /**
     * Created lazily by whichever scaling method runs first; keys are the name and index joined
     * with " : ", so "X" and 3 give "X : 3".
     */
    private static HashMap deviceScaling = null;

    /**
     * values holds len entries per name, block kk scaled with that name's scaling: with len 2 and
     * names {"A", ""}, values 0 and 1 are scaled through A and values 2 and 3 are copied. Entries
     * past names.length * len stay 0 in the result, and a values array shorter than that throws,
     * is logged with the last key and rethrown.
     */
    public static double[] retrieveScaledData(int len, String[] names, int[] indices, double[] values) throws Exception {
        String understand = "";
        double[] data = new double[values.length];
        if (deviceScaling == null) deviceScaling = new HashMap();

        try {
            boolean found = false;
            String key = "";
            ReadSetScaling device = null;
            int ii = 0;
            for (int kk = 0; kk < names.length; kk++) {
                // An empty name or the text "null" leaves its block unscaled and adds nothing to
                // the cache.
                found = (("".equals(names[kk])) || ("null".equals(names[kk]))) ? false : true;

                key = "" + names[kk] + " : " + indices[kk];
                understand = key;

                if ((found) && (!deviceScaling.containsKey(key))) deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(names[kk]), indices[kk]));

                device = (ReadSetScaling) deviceScaling.get(key);
                for (int jj = 0; jj < len; jj++) {
                    data[ii] = (found) ? scale(device, values[ii]) : values[ii];
                    ii++;
                }
            }
        } catch (Exception e) {
            dbi("Retrieving Scaled Data" + " " + understand + e);
            throw e;
        }
        return data;
    }

    /**
     * Primary index 46 goes through pdpucu on the double; any other truncates to int first, so 3.7
     * is scaled as 3, and expects a Double back from scale.
     */
    private static double scale(ReadSetScaling device, double data) throws Exception {
        double scaledData = 0;
        try {
            switch (device.getPrimaryIndex()) {
                case 46:
                    scaledData = device.pdpucu(data);
                    break;
                default:
                    scaledData = ((Double) device.scale((int) data)).doubleValue();
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
        return scaledData;
    }

    /**
     * Converts one value per name back to raw integers. Only an empty name is skipped, leaving 0,
     * so "null" is looked up like any other name. A failed conversion falls back to old[kk], but a
     * failed lookup of the name is logged and rethrown.
     */
    public static double[] retrieveUnScaledData(String[] names, int[] indices, double[] values, double[] old) throws Exception {
        double[] data = new double[names.length];
        if (deviceScaling == null) deviceScaling = new HashMap();

        try {
            String key = "";
            ReadSetScaling device = null;
            boolean found = false;

            for (int kk = 0; kk < names.length; kk++) {
                found = (("".equals(names[kk]))) ? false : true;
                key = "" + names[kk] + " : " + indices[kk];
                if ((found) && (!deviceScaling.containsKey(key))) deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(names[kk]), indices[kk]));

                device = (ReadSetScaling) deviceScaling.get(key);
                try {
                    if (found) data[kk] = unscale(device, new Double(values[kk]));
                } catch (Exception ignored) {
                    if (found) data[kk] = old[kk];
                }
            }
        } catch (Exception e) {
            dbi("Retrieving UnScaled Data" + " " + e);
            throw e;
        }
        return data;
    }

    /**
     * Index 46 uses pdcupu and truncates its double to int; any other index passes the Double to
     * unscale.
     */
    private static int unscale(ReadSetScaling device, Object data) throws Exception {
        int unscaleData = 0;
        try {
            switch (device.getPrimaryIndex()) {
                case 46:
                    unscaleData = (int) device.pdcupu(((Double) data).doubleValue());
                    break;
                default:
                    unscaleData = device.unscale(data);
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
        return unscaleData;
    }

    /**
     * Returns "xxxx" for an empty or "null" name or when anything throws, logging the exception
     * instead of passing it on.
     */
    public static String retrieveCommonUnits(String name, int index) {
        String units = "xxxx";
        if (deviceScaling == null) deviceScaling = new HashMap();

        try {
            boolean found = false;
            String key = "";

            found = (("".equals(name)) || ("null".equals(name))) ? false : true;

            key = "" + name + " : " + index;
            if ((found) && (!deviceScaling.containsKey(key))) deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(name), index));

            ReadSetScaling device = (ReadSetScaling) deviceScaling.get(key);
            units = (found) ? device.getCommonUnits() : units;

        } catch (Exception e) {
            dbi("Retrieving Common Units" + " " + e);
        }
        return units;
    }

}
