/*
 * Reads device values once, waits for a clock event, and converts raw values to and from common
 * units using cached scaling objects. The readDevice overloads narrow down to readDevices, which
 * maps names to indices and calls retrieveOneShotData. That method runs one DaqJob whose
 * OneShotCallback writes into a flat data array and a per-request status array shared with the
 * caller, then blocks until the job completes. getEvent polls a MonitorEvent until its observer
 * fires. The three retrieve helpers share one static map of scaling objects, keyed by name and set
 * and filled on first use.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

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

public class OneShot
{
    /**
     * Writes to standard output; dbi forwards here, so debug and normal messages both go to the
     * console.
     */
    public static void pli(String msg)
    {
        System.out.println(msg);
    }
    
    public static void dbi(String msg)
    {
        pli(msg);
    }

    // Read selected paramters from selected devices
    public static Object[] readDevice(int device, int property) throws Exception
    {
        // Uses offset 0, length 0 and one value for the single device.
        try { return readDevice(device, property, 0, 0, 1); }
        catch(Exception j) { throw j; }
    }

    // Read selected paramters from selected devices
    public static Object[] readDevice(int device, int property, int begin, int length, int count) throws Exception
    {
        // Turns the index into a name, which readDevices later maps back to an index.
        try { return readDevice(DeviceNameIndex.deviceIndexToName(device), property, begin, length, count); }
        catch(Exception j) { throw j; }
    }

    // Read selected paramters from selected devices
    public static Object[] readDevice(String deviceName, int property, int begin, int length, int count) throws Exception
    {
        // Wraps the single request into one-element parallel arrays.
        try { return readDevices(new String[] {deviceName}, new int[]{property}, new int[]{begin}, new int[]{length}, new int[]{count}); }
        catch(Exception j) { throw j; }
    }

    // Read selected paramters from selected devices
    public static Object[] readDevices(String[] device, int[] property_array, int[] begin_array, int[] length_array, int[] count_array) throws Exception
    {
        try
        {
            // All five arrays are parallel, so element i of each describes request i; the length
            // of device fixes the number of requests.
            int[] devices = new int[device.length];
            for(int i=0 ; i<devices.length ; i++)
            {
                devices[i] = DeviceNameIndex.deviceNameToIndex(device[i]);
            }
            return retrieveOneShotData(devices, property_array, begin_array, length_array, count_array);
        }
        catch(Exception j) { throw j; }
    }

    /**
     * Returns {data, proplist}. data gives each request count_array[i] consecutive slots, in
     * request order, and proplist[i] holds the status reported for request i.
     */
    public static Object[] retrieveOneShotData(int[] devices, int[] property_array, int[] begin_array, int[] length_array, int[] count_array) throws Exception
    {
        int size = 0;
        // size is the sum of the counts; for counts {3,1,2} it is 6, with request 1 starting at
        // slot 3 and request 2 at slot 4.
        for(int i=0 ; i<count_array.length ; i++) { size += count_array[i]; }
        double[] data = new double[size];
        int[] proplist = new int[devices.length];
        try
        {
            DaqJobControl daqJobControl = new DaqJobControl(null, null, null, true);
            AcceleratorSource acceleratorSource = new AcceleratorSource();
            DaqJob dj;
            OneShotCallback cb = new OneShotCallback(devices, property_array, begin_array, count_array, data, proplist);
            DelegatingCallbackDisposition delegatingCallbackDisposition = new DelegatingCallbackDisposition(cb);
            OnceImmediateEvent eventFactory = new OnceImmediateEvent();
            AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
            for(int n=0 ; n<devices.length ; n++)
            {
                // Maps the caller's property code to the index sent with the request: 0 becomes
                // 12, 1 becomes 13 and anything else becomes 4. OneShotCallback applies the same
                // mapping to build its keys, so the two must stay in step.
                int prop = (
                    property_array[n]==0?12
                :	property_array[n]==1?13
                :					4
                );
                // The arguments go in the order device, mapped property, length and begin offset.
                AcceleratorDevice accdev = new AcceleratorDevice(devices[n], prop, length_array[n], begin_array[n]);
                devicesItem.addDevice(accdev);
            }
            devicesItem.setUseDefaultLength(true);
            dj = new DaqJob(
                    acceleratorSource
                    , delegatingCallbackDisposition
                    , devicesItem
                    , eventFactory
                    , (DaqUser)ApplicationManager.getDaqUser(true)
                    , daqJobControl
            );
            // waitForCompletion blocks until the job ends, so the callbacks have written data and
            // proplist before they are returned; slots no reply reaches stay 0.
            dj.start();
            dj.waitForCompletion();
        }
        catch(Exception j) { throw j; }
        return new Object[] {data ,proplist};
    }

    public static class OneShotCallback implements
    ReadingArrayCallback
    , ReadingCallback
    , SettingArrayCallback
    , SettingCallback
    , DigitalStatusCallback
    {
        /**
         * These fields refer to the caller's arrays, so every write here lands directly in the
         * result of retrieveOneShotData.
         */
        private transient int[] propertyCodes = null;
        private transient int[] counts = null;
        private transient double[] data = null;
        private transient int[] proplist = null;
        /**
         * Maps each request key to its position in the parallel arrays.
         */
        private transient HashMap map = new HashMap();

        public OneShotCallback(int[] devices, int[] property_array, int[] begin_array, int[] count_array, double[] data, int[] proplist)
        {
            this.propertyCodes = property_array;
            this.counts = count_array;
            this.data = data;
            this.proplist = proplist;
            for(int c=0 ; c<devices.length ; c++)
            {
                int prop = (
                        property_array[c]==0?12
                        :	property_array[c]==1?13
                                :					4
                );
                // Two requests with the same device, mapped property and offset produce the same
                // key, so the later position replaces the earlier one and the earlier request's
                // slots stay unfilled.
                this.map.put(key(devices[c], prop, begin_array[c]), new Integer(c));
            }
        }

        private String key(int deviceIndex, int propertyIndex, int begin)
        {
            // For example, device 1234 with mapped property 12 at offset 0 gives "1234:12:0";
            // key(WhatDaq) must build the same form from a reply.
            return ""+deviceIndex+":"+propertyIndex+":"+begin;
        }

        private String key(WhatDaq daq)
        {
            return key(daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset());
        }

        public void readings(WhatDaq daq, int seq, int status, Date time, CollectionContext ctx, double[] value)
        {
            try
            {
                // A reply whose key is not in the map unboxes null and throws; the catch below
                // prints it and the data stays unchanged.
                int d = ((Integer)this.map.get(key(daq))).intValue();
                int offset = 0;
                // The offset is the sum of the counts of all earlier requests, recomputed on every
                // reply.
                for(int i=0 ; i<d ; i++) offset += this.counts[i];
                for(int j=0 ; j<this.counts[d] ; j++)
                {
                    // Copies at most counts[d] values, fills the rest with 0 when the reply is
                    // shorter, and drops any values beyond counts[d].
                    this.data[offset+j] = (j<value.length ? value[j] : 0);
                }
                this.proplist[d] = status;
            }
            catch(Exception e) { pli("Readings " + daq + " : " + e); }
        }

        public void reading(WhatDaq daq, int seq, int status, Date time, CollectionContext ctx, double value)
        {
            try
            {
                int d = ((Integer)this.map.get(key(daq))).intValue();
                int offset = 0;
                for(int i=0 ; i<d ; i++) offset += this.counts[i];
                for(int j=0 ; j<this.counts[d] ; j++)
                {
                    // A scalar reply is repeated across all counts[d] slots of its request.
                    this.data[offset+j] = value;
                }
                this.proplist[d] = status;
            }
            catch(Exception e) { pli("Reading " + daq + " : " + e); }
        }

        public void settings(WhatDaq daq, int seq, int status, Date time, CollectionContext ctx, double[] value)
        {
            try
            {
                // Same slot layout and padding as readings, applied to array setting replies.
                int d = ((Integer)this.map.get(key(daq))).intValue();
                int offset = 0;
                for(int i=0 ; i<d ; i++) offset += this.counts[i];
                for(int j=0 ; j<this.counts[d] ; j++)
                {
                    this.data[offset+j] = (j<value.length ? value[j] : 0);
                }
                this.proplist[d] = status;
            }
            catch(Exception e) { pli("Settings " + daq + " : " + e); }
        }

        public void setting(WhatDaq daq, int seq, int status, Date time, CollectionContext ctx, double value)
        {
            try
            {
                // Like reading, a scalar setting fills every slot of its request.
                int d = ((Integer)this.map.get(key(daq))).intValue();
                int offset = 0;
                for(int i=0 ; i<d ; i++) offset += this.counts[i];
                for(int j=0 ; j<this.counts[d] ; j++)
                {
                    this.data[offset+j] = value;
                }
                this.proplist[d] = status;
            }
            catch(Exception e) { pli("Setting " + daq + " : " + e); }
        }

        public void digitalStatus(WhatDaq daq, int seq, int status, Date time, CollectionContext ctx, Object value)
        {
            try
            {
                double val = 0;
                int d = ((Integer)this.map.get(key(daq))).intValue();
                // Switches on the caller's unmapped code: -1 stores the raw status, 2 and 3 store
                // on or its inverse, 4 and 5 store positive or its inverse, and 6 stores remote.
                // Any other code leaves 0, and a value that is not a BasicStatus throws into the
                // catch.
                switch (this.propertyCodes[d])
                {
                case -1:
                    val = (double)((BasicStatus)value).getRawInt();
                    break;
                case 2:
                    val = (((BasicStatus)value).isOn() ? 1.0 : 0.0);
                    break;
                case 3:
                    val = (((BasicStatus)value).isOn() ? 0.0 : 1.0);
                    break;
                case 4:
                    val = (((BasicStatus)value).isPositive() ? 1.0 : 0.0);
                    break;
                case 5:
                    val = (((BasicStatus)value).isPositive() ? 0.0 : 1.0);
                    break;
                case 6:
                    val = (((BasicStatus)value).isRemote() ? 1.0 : 0.0);
                    break;
                }
                int offset = 0;
                for(int i=0 ; i<d ; i++) offset += this.counts[i];
                for(int j=0 ; j<this.counts[d] ; j++)
                {
                    this.data[offset+j] = val;
                }
                this.proplist[d] = status;
            }
            catch(Exception e) { pli("Status " + daq +  " : " + e); }
        }
    }

    // A MonitorEvent handles the processing when an event is fired.

    public static Object[] getEvent(int frame) throws Exception
    {
        int[] devices	= new int[1];
        int[] callbacks = new int[1];
        try
        {
            MonitorEvent monitorEvent = new MonitorEvent(frame);
            // Polls every 50 ms with no timeout, so the calling thread blocks until the clock
            // event arrives.
            while(!monitorEvent.isFired())
            {
                Thread.sleep(50);
            }
        }
        catch(Exception e) { throw e; }
        // Both arrays are returned as single zeros, since nothing in this method writes to them.
        return new Object[] {devices ,callbacks};
    }

    public static class MonitorEvent implements DataEventObserver
    {
        /**
         * Set by update and never cleared, so each MonitorEvent reports only its first firing.
         */
        protected boolean isFired = false;
        private EventDataItem edi = null;

        public MonitorEvent(int frame)
        {
            this.edi = new EventDataItem();
            // Registers this object as the observer of the clock event for the given frame, then
            // starts observing through a new AcceleratorSource.
            this.edi.add(new ClockEvent(frame), this);
            edi.startObserving(new AcceleratorSource(), 0);
        }

        public synchronized void update(DataEvent event, DataEvent event2)
        {
            this.isFired = true;
        }

        // test if an event is fired
        public boolean isFired()
        {
            // Observation stops on the first call that finds the flag set; each later call repeats
            // stopObserving.
            if(this.isFired) { this.edi.stopObserving(); }
            return this.isFired;
        }
    }

    /**
     * Cache of ReadSetScaling objects keyed "name : set", shared by the three retrieve methods and
     * created on first use.
     */
    private static HashMap deviceScaling = null;

    // Access cashed scaling functions applied to arrays of data
    public static double[] retrieveScaledData(int size, String[] dn, int[] set, double[] data) throws Exception
    {
        // data holds dn.length blocks of size values each, and block n is scaled with device n's
        // scaling. For size 2 and dn {"A",""}, slots 0 and 1 are scaled and slots 2 and 3 are
        // copied unchanged.
        String key = "";
        double[] sdata = new double[data.length];
        if(deviceScaling == null) deviceScaling = new HashMap();
        try
        {
            for(int n = 0, m=0 ; n<dn.length ; n++)
            {
                // An empty name or the text "null" marks a block to copy without scaling.
                boolean bit = !"".equals(dn[n]) && !"null".equals(dn[n]);
                key = "" + dn[n] + " : " + set[n];
                if(bit && !deviceScaling.containsKey(key))
                {
                    deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(dn[n]), set[n]));
                }
                ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(key);
                // m runs across all blocks, carrying on where the previous device stopped, so data
                // needs at least size times dn.length values.
                for(int i=0 ; i<size ; i++, m++)
                {
                    sdata[m] = bit ? scale(scaling, data[m]) : data[m];
                }
            }
        }
        catch(Exception e) { dbi("Retrieving Scaled Data " + key + e); throw e; }
        return sdata;
    }

    private static double scale(ReadSetScaling rss, double val) throws Exception
    {
        double qsd = 0;
        try
        {
            // Primary index 46 passes the double straight to pdpucu; every other index truncates
            // to int, calls scale and expects a Double back.
            switch(rss.getPrimaryIndex())
            {
            case 46:
                qsd = rss.pdpucu(val);
                break;
            default:
                qsd = ((Double)rss.scale((int)val)).doubleValue();
                break;
            }
        }
        catch(Exception e) { throw e; }
        return qsd;
    }

    // Access cashed un-scaling functions applied to arrays of data
    public static double[] retrieveUnScaledData(String[] dn, int[] set, double[] data, double[] odata) throws Exception
    {
        // Gives one value per name rather than blocks. If unscaling throws, the value falls back
        // to odata[n], and an empty name leaves 0.
        double[] sdata = new double[dn.length];
        if(deviceScaling == null) deviceScaling = new HashMap();
        try
        {
            for(int n = 0 ; n<dn.length ; n++)
            {
                boolean bit = !"".equals(dn[n]);
                String key = "" + dn[n] + " : " + set[n];
                if(bit && !deviceScaling.containsKey(key))
                {
                    deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(dn[n]), set[n]));
                }
                ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(key);
                try
                {
                    if(bit) sdata[n] = unscale(scaling, new Double(data[n]));
                }
                catch(Exception e1)
                {
                    if(bit) sdata[n] = odata[n];
                }
            }
        }
        catch(Exception e2) { dbi("Retrieving UnScaled Data " + e2); throw e2; }
        return sdata;
    }

    private static int unscale(ReadSetScaling rss, Object val) throws Exception
    {
        int qsd = 0;
        try
        {
            // Primary index 46 truncates the result of pdcupu to int; every other index passes the
            // boxed value to unscale.
            switch(rss.getPrimaryIndex())
            {
            case 46:
                qsd = (int)rss.pdcupu(((Double)val).doubleValue());
                break;
            default:
                qsd = rss.unscale(val);
                break;
            }
        }
        catch(Exception e) { throw e; }
        return qsd;
    }

    // Access Common Units from a cashed scaling function
    public static String retrieveCommonUnits(String dn, int set)
    {
        // Returned when the name is empty or "null", or when any lookup fails; errors are printed
        // through dbi rather than thrown.
        String units = "xxxx";
        if(deviceScaling == null) deviceScaling = new HashMap();
        try
        {
            boolean bit = !"".equals(dn) && !"null".equals(dn);
            String key = "" + dn + " : " + set;
            if(bit && !deviceScaling.containsKey(key))
            {
                deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(dn), set));
            }
            ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(key);
            units = (bit?scaling.getCommonUnits():units);
        }
        catch(Exception e) { dbi("Retrieving Common Units " + e); }
        return units;
    }
}
