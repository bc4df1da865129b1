/*
 * Reads device values through DAQ jobs and returns them as MatrixData. The public methods take
 * strings of the form name or name[RxC] and size each read from the bracket. They resolve names to
 * device, property, item and offset through DaeUtilities and funnel into the private readDevices
 * that takes int arrays. That method builds a job on a ModelSource whose Callback writes each
 * delivery into a shared map. With comparator 0 it runs once, waits for completion and drops the
 * callback; with a positive comparator it keeps the job running, so later calls only wait for the
 * next full round of updates. stop ends the job and clears the callback, so the next read starts a
 * new job.
 */
package gov.velvetro.controls.applications.fsmx.builder.components.source;

import gov.velvetro.controls.applications.fsmx.emulator.DaeUtilities;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DaeReading
{
    private static final boolean IS_TEST_SOURCE = true;

    private final DaqUser user;

    /**
     * job and callback describe the current DAQ job; callback is non-null while a one-shot read is
     * in progress or a repeating job is kept, and later reads then reuse it.
     */
    private DaqJob job;

    private Callback callback;

    public DaeReading(DaqUser user)
    {
        this.user = user;
    }

    public void stop()
    {
        try
        {
            // Before any read, job is null; the resulting exception is ignored like any other stop
            // failure.
            job.stop();
        }
        catch (Exception ignored)
        {
        }
        // Clearing the callback makes the next read build a new job instead of waiting on this
        // one.
        callback = null;
    }

    public MatrixData readDevice(String device, int comparator) throws Exception
    {
        try
        {
            // The bracket gives the shape, e.g. "Z:DEV[2x3]" reads 6 values; only the text before
            // '[' is resolved.
            int[] dim = dim(device);
            int[] index = DaeUtilities.resolveDevice(device.indexOf("[") >= 0 ? device.substring(0, device.indexOf("[")).trim() : device.trim());

            int count = dim[0]*dim[1];

            Object[] reading = readDevice(index[0], index[1], index[2], index[3], count, comparator);

            double[] data = (double[]) reading[0];

            // The result is a single column of all returned values; the second entry of reading
            // holds the sizes, and the first of them is passed along.
            return MatrixData.buildMatrix(data.length, 1, data, ((int[]) reading[1])[0], null);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public List<MatrixData> readDevices(List<String> devices, int comparator) throws Exception
    {
        try
        {
            int size = devices.size();
            String[] names = new String[size];
            int[] properties = new int[size];
            int[] items = new int[size];
            int[] offsets = new int[size];
            int[] lengths = new int[size];

            // Lengths are computed for every device before the branch, because both read paths and
            // the split below use them.
            int index = 0;
            for (String device : devices)
            {
                int[] dim = dim(device);
                lengths[index] = dim[0] * dim[1];
                index++;
            }

            Object[] data;

            // An empty int array selects the int-array overload directly; since callback is set
            // there, that call only waits for the running job, and the other arrays are not read.
            if (comparator > 0 && callback != null)
            {
                // leave names alone do not resolve for persistent reading
                data = readDevices(new int[]{}, properties, items, offsets, lengths, comparator);
            }
            else
            {
                index = 0;
                for (String device : devices)
                {
                    int[] indices = DaeUtilities.resolveDevice(device.indexOf("[") >= 0 ? device.substring(0, device.indexOf("[")).trim() : device.trim());

                    // Each resolved index is turned into a name here and back into an index in the
                    // String[] overload before the job is built.
                    names[index] = DeviceNameIndex.deviceIndexToName(indices[0]);
                    properties[index] = indices[1];
                    items[index] = indices[2];
                    offsets[index] = indices[3];
                    index++;
                }

                data = readDevices(names, properties, items, offsets, lengths, comparator);
            }

            double[] readings = (double[]) data[0];
            int[] lots = (int[]) data[1];

            List<MatrixData> getData = new LinkedList<MatrixData>();

            index = 0;

            // Splits the flat result by the requested lengths, e.g. lengths {2, 3} and readings
            // a..e give [a, b] and [c, d, e]; lots[n] is the size reported for device n in map
            // order.
            for (int n = 0; n < size; n++)
            {
                double[] reading = new double[lengths[n]];
                for (int i = 0; i < reading.length; i++)
                {
                    reading[i] = readings[index];
                    index++;
                }

                getData.add(MatrixData.buildMatrix(reading.length, 1, reading, lots[n], null));
            }

            return getData;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private Object[] readDevice(int device, int property, int item, int offset, int length, long comparator) throws Exception
    {
        try
        {
            String[] names = new String[1];
            int[] devices = new int[1];
            int[] properties = new int[1];
            int[] items = new int[1];
            int[] offsets = new int[1];

            int[] lengths = new int[1];

            // Same path as the list read, with one-element arrays.
            names[0] = DeviceNameIndex.deviceIndexToName(devices[0] = device);
            properties[0] = property;
            items[0] = item;
            offsets[0] = offset;
            lengths[0] = length;

            return readDevices(names, properties, items, offsets, lengths, comparator);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private Object[] readDevices(String[] names, int[] properties, int[] items, int[] offsets, int[] lengths, long comparator) throws Exception
    {
        try
        {
            int[] devices = new int[names.length];
            for (int i = 0; i < devices.length; i++)
            {
                devices[i] = DeviceNameIndex.deviceNameToIndex(names[i]);
            }

            return readDevices(devices, properties, items, offsets, lengths, comparator);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Parses the RxC text between the brackets and defaults to {1, 1}. Without brackets or with
     * bad numbers the default stays. "[5]" sets rows to 5 before the missing second part throws,
     * giving {5, 1}. Only a lowercase x separates the two numbers.
     */
    private int[] dim(String device)
    {
        int[] dim = new int[]{1, 1};
        try
        {
            int[] indices = new int[]{device.indexOf("["), device.indexOf("]")};

            String expr = device.substring(indices[0]+1, indices[1]).trim();

            String[] xy = expr.split("x");

            dim[0] = Integer.parseInt(xy[0].trim());
            dim[1] = Integer.parseInt(xy[1].trim());
        }
        catch (Exception ignore)
        {
        }

        return dim;
    }

    private Object[] readDevices(int[] devices, int[] properties, int[] items, int[] offsets, int[] lengths, long comparator) throws Exception
    {
        try
        {
            // A running job already owns the map, so the arguments are ignored; the call polls
            // every 50 ms until each entry has been refreshed since the last completed round.
            if (callback != null)
            {
                while (!callback.isAllRead())
                {
                    // hang on job will read
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                return callback.getData();
            }

            Map<String, Object[]> readings = new LinkedHashMap<String, Object[]>();

            DaqJobControl control = new DaqJobControl(null, null, null, true);

            // the model source is used; the accelerator source is only constructed
            ModelSource source = new ModelSource("CTL031");
            new AcceleratorSource();

            callback = new Callback(readings);
            DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);

            // Zero reads once immediately; any other value builds a DeltaTimeEvent from it, and
            // the job is then kept running.
            DataEvent event = comparator == 0 ? new OnceImmediateEvent() : new DeltaTimeEvent(comparator);

            AcceleratorDevicesItem daq = new AcceleratorDevicesItem();

            for (int i = 0; i < devices.length; i++)
            {
                daq.addDevice(new AcceleratorDevice(devices[i], properties[i], offsets[i], items[i]));
                // Each entry starts as timestamp "0", size "0" and zeros of the requested length,
                // so isAllRead stays false until the callback has replaced it. Devices with the
                // same index, property and item share one entry.
                readings.put(Callback.key(devices[i], properties[i], items[i]), new Object[]{"0", "0", new double[lengths[i]]});
            }

            daq.setUseDefaultLength(true);

            job = new DaqJob(source, disposition, daq, event, user, control);

            job.start();

            if (comparator == 0)
            {
                try
                {
                    // Blocks until the one-shot job finishes, so the map holds the delivered
                    // values.
                    job.waitForCompletion();

                    int size = 0;
                    for (int value : lengths)
                    {
                        size += value;
                    }

                    double[] dat = new double[size];
                    int[] lens = new int[devices.length];

                    int index = 0;
                    int n = 0;

                    for (Object[] o : readings.values())
                    {
                        double[] ds = (double[]) o[2];
                        // Copies lengths[n] values from each entry in map insertion order, which
                        // follows the order in which the devices were added.
                        for (int i = 0; i < lengths[n]; i++)
                        {
                            dat[index] = ds[i];
                            index++;
                        }
                        // The size is the originalSize string from the callback, or "0" if nothing
                        // arrived for that entry.
                        lens[n] = Integer.parseInt((String) o[1]);
                        n++;
                    }

                    // Dropping the callback lets the next call build a fresh one-shot job.
                    callback = null;

                    return new Object[]{dat, lens};
                }
                catch (Exception e)
                {
                    throw e;
                }
            }
            else
            {
                // The repeating job keeps its callback, so the first call waits for a complete
                // round and later calls take the early branch above.
                while (!callback.isAllRead())
                {
                    // hang on job will read
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                return callback.getData();
            }
        }
        catch (Exception e)
        {
            // Only a one-shot read clears the callback on failure; a repeating job keeps its
            // callback.
            if (comparator == 0)
            {
                callback = null;
            }
            throw e;
        }
    }

    /**
     * Receives every reading, setting and status delivery type the job may produce, turns each
     * into a double array and stores it in the shared map.
     */
    public static class Callback implements ReadingCallback,
            ReadingArrayCallback,
            ReadingObjectCallback,
            SettingCallback,
            SettingArrayCallback,
            SettingObjectCallback,
            DigitalStatusCallback
    {
        /**
         * Shared with DaeReading and guarded by its own monitor; each value is {time string, size
         * string, double[] values}, keyed by key().
         */
        protected final Map<String, Object[]> readings;

        /**
         * Start of the current round; isAllRead compares every entry's timestamp against it.
         */
        private long started = System.currentTimeMillis();

        public Callback(Map<String, Object[]> readings)
        {
            this.readings = readings;
        }

        /**
         * For example, device 12, property 3, item 0 gives "12:3:0".
         */
        public static String key(int dev, int prop, int item)
        {
            return "" + dev + ":" + prop + ":" + item;
        }

        private String key(WhatDaq daq)
        {
            return key(daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset());
        }

        public void readingObject(WhatDaq daq, int status, int originalSize, Date timeStamp,
                                  CollectionContext context, Object x)
        {
            // Object values are parsed from their text as hexadecimal, e.g. "1F" gives 31.
            fillQueue(daq, new double[]{Integer.parseInt(x.toString(), 16)}, originalSize);
        }

        public void readings(WhatDaq daq, int status, int originalSize, Date timeStamp,
                             CollectionContext context, double[] x)
        {
            fillQueue(daq, x, originalSize);
        }

        public void reading(WhatDaq daq, int status, int originalSize, Date timeStamp,
                            CollectionContext context, double x)
        {
            fillQueue(daq, new double[]{x}, originalSize);
        }

        public void setting(WhatDaq daq, int status, int originalSize, Date timeStamp,
                            CollectionContext context, double x)
        {
            fillQueue(daq, new double[]{x}, originalSize);
        }

        public void settings(WhatDaq daq, int status, int originalSize, Date timeStamp,
                             CollectionContext context, double[] x)
        {
            fillQueue(daq, x, originalSize);
        }

        public void settingObject(WhatDaq daq, int status, int originalSize, Date timeStamp,
                                  CollectionContext context, Object x)
        {
            fillQueue(daq, new double[]{Integer.parseInt(x.toString(), 16)}, originalSize);
        }

        public void digitalStatus(WhatDaq daq, int status, int originalSize, Date timeStamp,
                                  CollectionContext context, Object x)
        {
            // Digital status is stored as the raw integer of the BasicStatus.
            fillQueue(daq, new double[]{((BasicStatus) x).getRawInt()}, originalSize);
        }

        private void fillQueue(WhatDaq daq, double[] x, int size)
        {
            try
            {
                synchronized (readings)
                {
                    // Each delivery replaces the whole entry and stamps it with the current time,
                    // which is what isAllRead checks.
                    readings.put(key(daq), new Object[]{"" + System.currentTimeMillis(), "" + size, x});
                }
            }
            catch (Exception ignored)
            {
            }
        }

        /**
         * Returns false while any entry is older than started; once all are newer, started moves
         * to now, so the next true needs another full round of deliveries.
         */
        public boolean isAllRead()
        {
            try
            {
                synchronized (readings)
                {
                    for (Object[] reading : readings.values())
                    {
                        if (Long.parseLong((String) reading[0]) < started)
                        {
                            return false;
                        }
                    }
                }
            }
            catch (Exception ignored)
            {
            }

            started = System.currentTimeMillis();
            return true;
        }

        /**
         * Unlike the one-shot path, this copies each entry's full array, whatever its length, in
         * map order; lens holds the reported sizes.
         */
        public Object[] getData()
        {
            Object[] returns = new Object[2];
            synchronized (readings)
            {
                int size = 0;
                for (Object[] o : readings.values())
                {
                    size += ((double[]) o[2]).length;
                }

                double[] data = new double[size];
                int[] lens = new int[readings.size()];
                int index = 0;
                int n = 0;

                for (Object[] o : readings.values())
                {
                    double[] ds = (double[]) o[2];
                    for (int i = 0; i < ds.length; i++)
                    {
                        data[index] = ds[i];
                        index++;
                    }

                    lens[n] = Integer.parseInt((String) o[1]);
                    n++;
                }

                returns[0] = data;
                returns[1] = lens;
            }

            return returns;
        }
    }
}
