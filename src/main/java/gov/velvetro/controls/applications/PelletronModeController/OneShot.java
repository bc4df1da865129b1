/*
 * Reads accelerator devices once, waits for a clock event, and converts values between raw and
 * common units. retrieveOneShotData builds one AcceleratorDevice per request, runs a DaqJob with a
 * OnceImmediateEvent, and hands the inner OneShotCallback the same data and error arrays it
 * returns, so the callback fills them during the job. retrieveEventData polls a MonitorEvent until
 * its observer has been updated. The three scaling methods share one lazily created cache of
 * ReadSetScaling objects keyed by device name and property index, so every later call for the same
 * pair reuses the same object.
 */
package gov.velvetro.controls.applications.PelletronModeController;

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
import gov.velvetro.controls.daq.datasource.DataSource;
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

import java.util.Date;
import java.util.HashMap;

/** Get Accelerator Data
 */
public class OneShot
{
    /**
     * Passed unchanged to every DaqJob started by retrieveOneShotData.
     */
    private DaqUser user = null;
    
    public OneShot(DaqUser user)
    {
        this.user = user;
    }

    /**
     * Both helpers print to standard output; dbi only forwards to pli.
     */
    public void pli(String s) { System.out.println(s); }
    public void dbi(String s) { pli(s); }

    /** Acquire One Shot Data
    */
    public Object[] retrieveOneShotData(int di, int pi)
        throws Exception
    {
        try
        {
            // Wraps a single device as a one-element request with offset 0, length 0 and one
            // value, so the returned data array has exactly one entry.
            int[] dis = { di };
            int[] pis = { pi };
            int[] off = { 0 };
            int[] len = { 0 };
            int[] num = { 1 };
        
            return retrieveOneShotData(dis, pis, off, len, num);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    public Object[] retrieveOneShotData(int[] dis, int[] pis, int[] off, int[] len, int[] num)
        throws Exception
    {
        // The total of num sets the data length. For example, num = {2, 3, 1} gives six slots:
        // device 0 owns 0..1, device 1 owns 2..4 and device 2 owns 5.
        int size = 0;
        for ( int ii = 0; ii < num.length; ii++ )
            size += num[ii];
            
        double[] data = new double[size]; // values of all devices, num[ii] per device
        int[] errs = new int[dis.length];    // device error array

        try
        {
            DaqJobControl jcl = new DaqJobControl(null, null, null, true);
            DataSource source = new AcceleratorSource();

            // The callback keeps references to data and errs, so values written during the job
            // show up in the arrays returned below.
            OneShotCallback callback = new OneShotCallback(dis, pis, off, num, data, errs);
   
            DelegatingCallbackDisposition disposition = 
                new DelegatingCallbackDisposition(callback);

            DataEvent event = new OnceImmediateEvent();

            AcceleratorDevicesItem item = new AcceleratorDevicesItem();

            // Selector 0 maps to property 12, selector 1 to 13, and every other selector to 4. The
            // callback constructor repeats this mapping to build its lookup keys, so the two must
            // stay identical or replies will not be found.
            for ( int ii = 0; ii < dis.length; ii++ )
            {
                // map the requested selector to the property index
                int pi = ( pis[ii] == 0 ? 12 :
                          ( pis[ii]== 1 ? 13 : 
                                          4 ) );
                // The constructor takes length before offset, which is the reverse of this
                // method's parameter order.
                AcceleratorDevice device = new AcceleratorDevice(dis[ii], pi, len[ii], off[ii]);
                item.addDevice(device);
            }
       
            item.setUseDefaultLength(true);
       
            DaqJob job = new DaqJob(source, disposition, item, event, user, jcl);

            // The data and errs arrays are read only after waitForCompletion returns.
            job.start();
            job.waitForCompletion();

        }
        catch ( Exception ex )
        {
            // The failure is logged and rethrown, so no partial result is returned.
            dbi("Retrieving OneShot Data : " + ex);
            throw ex;
        }

        // Element 0 is the double[] of values and element 1 is the int[] of per-device error
        // codes.
        Object[] ret = { data, errs };

        return ret;
    }

    /** Class to Store Data from Callbacks
     */
    public class OneShotCallback implements ReadingArrayCallback, 
                                            ReadingCallback, 
                                            SettingArrayCallback, 
                                            SettingCallback, 
                                            DigitalStatusCallback 
    {
        /**
         * pis keeps the caller's raw selectors rather than the mapped property indexes, because
         * digitalStatus switches on them.
         */
        private transient int[] pis = null;
        private transient int[] num = null;
        private transient double[] data = null;
        private transient int[] errors = null;

        /**
         * Maps a "device:property:offset" key to the request's position in dis. Duplicate requests
         * overwrite earlier entries, so only the last one receives replies.
         */
        private transient HashMap map = new HashMap();

        public OneShotCallback(int[] dis, int[] pis, int[] off, int[] num, double[] data, int[] errors)
        {
            this.pis = pis;
            this.num = num;
            this.data = data;
            this.errors = errors;

            for ( int ii = 0; ii < dis.length; ii++ )
            {
                int pi = ( pis[ii] == 0 ? 12 :
                          ( pis[ii]== 1 ? 13 : 
                                          4 ) );
                // The key has to be built from the same values given to AcceleratorDevice, since
                // each reply is matched by its device index, property index and offset.
                map.put(key(dis[ii], pi, off[ii]), new Integer(ii));
            }
        }
    
        private String key(int di, int pi, int off)
        { return "" + di + ":" + pi + ":" + off; }

        private String key(WhatDaq device)
        { return key(device.getDeviceIndex(), device.getPropertyIndex(), device.getOffset()); }

        public void readings(WhatDaq device, int element, int error, 
                                Date timestamp, CollectionContext context, double[] readings)
        {
            try
            {
                // An unknown key makes get return null, and unboxing it throws. The catch only
                // prints the error, so that device keeps 0.0 values and error 0.
                int idx = ((Integer)map.get(key(device))).intValue();
                int off = 0;
                // The start of this device's slice is the sum of num for all earlier devices. With
                // num = {2, 3, 1} and idx 2, off is 5.
                for ( int ii = 0; ii < idx; ii++ )
                    off += num[ii];

                // Missing readings are padded with 0.0 and extra readings are dropped, so exactly
                // num[idx] slots are written.
                for ( int ii = 0; ii < num[idx]; ii++ )
                    data[off+ii] = ( ii < readings.length ? readings[ii] : 0.0 );
                errors[idx] = error;
            }
            catch ( Exception ex )
            {
                pli("Readings " + device + " : " + ex);
            }
        }

        public void reading(WhatDaq device, int element, int error, 
                                Date timestamp, CollectionContext context, double reading)
        { 
            try
            {
                int idx = ((Integer)map.get(key(device))).intValue();
                int off = 0;
                for ( int ii = 0; ii < idx; ii++ )
                    off += num[ii];
                // A single scalar reading is copied into every one of the device's num[idx] slots.
                for ( int ii = 0; ii < num[idx]; ii++ )
                    data[off+ii] = reading;
                errors[idx] = error;
            }
            catch ( Exception ex )
            {
                pli("Reading " + device + " : " + ex);
            }
        }

        public void settings(WhatDaq device, int element, int error, 
                                Date timestamp, CollectionContext context, double[] settings)
        {
            try
            {
                int idx = ((Integer)map.get(key(device))).intValue();
                int off = 0;
                for ( int ii = 0; ii < idx; ii++ )
                    off += num[ii];
                // Padding and truncation work the same way as in readings.
                for ( int ii = 0; ii < num[idx]; ii++ )
                    data[off+ii] = ( ii < settings.length ? settings[ii] : 0.0 );
                errors[idx] = error;
            }
            catch ( Exception ex )
            {
                pli("Settings " + device + " : " + ex);
            }
        }

        public void setting(WhatDaq device, int element, int error, 
                                Date timestamp, CollectionContext context, double setting)
        {
            try
            {
                int idx = ((Integer)map.get(key(device))).intValue();
                int off = 0;
                for ( int ii = 0; ii < idx; ii++ )
                    off += num[ii];
                // A single setting is copied across the whole slice, as in reading.
                for ( int ii = 0; ii < num[idx]; ii++ )
                    data[off+ii] = setting;
                errors[idx] = error;
            }
            catch ( Exception ex )
            {
                pli("Setting " + device + " : " + ex);
            }
        }

        public void digitalStatus(WhatDaq device, int element, int error, 
                                    Date timestamp, CollectionContext context, Object status)
        {
            try
            {
                double reading = 0.0;
                int idx = ((Integer)map.get(key(device))).intValue();
                // The raw selector picks how the status becomes a number: -1 gives the raw status
                // integer, 2 and 3 give on and off as 1.0, 4 and 5 give positive and not positive,
                // and 6 gives remote. Any other selector leaves 0.0. Every selector except 0 and 1
                // was requested as property 4.
                switch ( pis[idx] )
                {
                    case -1 :
                        reading = (double) ((BasicStatus)status).getRawInt();
                        break;
                    case 2:
                        reading = ( ((BasicStatus)status).isOn() ? 1.0 : 0.0 );
                        break;
                    case 3:
                        reading = ( ((BasicStatus)status).isOn() ? 0.0 : 1.0 );
                        break;
                    case 4:
                        reading = ( ((BasicStatus)status).isPositive() ? 1.0 : 0.0 );
                        break;
                    case 5:
                        reading = ( ((BasicStatus)status).isPositive() ? 0.0 : 1.0 );
                        break;
                    case 6:
                        reading = ( ((BasicStatus)status).isRemote() ? 1.0 : 0.0 );
                        break;
                }
                int off = 0;
                for ( int ii = 0; ii < idx; ii++ )
                    off += num[ii];
                for ( int ii = 0; ii < num[idx]; ii++ )
                    data[off+ii] = reading;
                errors[idx] = error;
            }
            catch ( Exception ex )
            {
                pli("Status " + device + " : " + ex);
            }
        }
    }

    public Object[] retrieveEventData(int event)
        throws Exception
    {
        // Both arrays are returned still holding zeros; only the wait matters to the caller.
        int[] data = new int[1];
        int[] errs = new int[1];
        
        try
        {
            MonitorEvent monitor = new MonitorEvent(event);
            
            // The loop has no time limit, so the call returns only after the event has been seen.
            // The 50 ms sleep sets the polling interval.
            while ( !monitor.isFired() )
            {
                Thread.sleep(50);
            }
        }
        catch(Exception ex)
        {
            throw ex;
        }
        
        Object[] ret = { data, errs };
        
        return ret;
    }
    
    /**
     * Observes one clock event number. update sets the flag, and the first isFired call that sees
     * the flag stops the observation.
     */
    public class MonitorEvent implements DataEventObserver
    {
        protected boolean isFired = false;
        private EventDataItem item = null;
        
        public MonitorEvent(int event)
        {
            item = new EventDataItem();
            // The observer is registered before observing starts, so no update is missed between
            // the two calls.
            item.add(new ClockEvent(event), this);
            item.startObserving(new AcceleratorSource(), 0);
        }
        
        public synchronized void update(DataEvent request, DataEvent reply)
        {
            isFired = true;
        }
        
        public boolean isFired()
        {
            // Observation is stopped from the polling thread rather than inside update.
            if ( isFired )
                item.stopObserving();
            
            return isFired;
        }
    }

    /**
     * Shared cache keyed by "name : property"; it is created by whichever scaling method runs
     * first.
     */
    private HashMap deviceScaling = null;

    public double[] retrieveScaledData(int nData, String[] names, int[] pis, double[] data) 
        throws Exception
    {
        String name = "";
        double[] scaled = new double[data.length];

        if ( deviceScaling == null )
            deviceScaling = new HashMap();

        try
        {
            // ii walks the names, while nn walks the flat data array and advances nData times per
            // name. With two names and nData 3, name 0 scales data[0..2] and name 1 scales
            // data[3..5].
            for ( int ii = 0, nn = 0; ii < names.length; ii++ )
            {
                // Names that are empty or equal to the string "null" are copied through unscaled
                // and never added to the cache.
                boolean isValid = !"".equals(names[ii]) && !"null".equals(names[ii]);
                String key = "" + names[ii] + " : " + pis[ii];
                // Kept so the log message shows which device was being handled when an exception
                // interrupts the loop.
                name = key;
                if ( isValid && !deviceScaling.containsKey(key) )
                    deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(names[ii]), pis[ii]));
                
                ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(key);
                
                for ( int jj = 0; jj < nData; jj++, nn++ )
                    scaled[nn] = ( isValid ? scale(scaling, data[nn]) : data[nn] );
            }
        }
        catch ( Exception ex )
        {
            dbi("Retrieving Scaled Data " + name + ex);
            throw ex;
        }

        return scaled;
    }

    private double scale(ReadSetScaling scaling, double data)
        throws Exception
    {
        double common = 0.0;
        
        try
        {   
            // Primary index 46 converts the double directly with pdpucu. Every other index
            // truncates the value to an int before scale and unboxes the returned Double.
            switch ( scaling.getPrimaryIndex() )
            {
                case 46:
                    common = scaling.pdpucu(data);
                    break;
                default:
                    common = ((Double)scaling.scale((int)data)).doubleValue(); 
                    break;
            }
            return common;
        }
        catch ( Exception ex )
        {   
            throw ex;
        }
    }
                
    public double[] retrieveUnScaledData(String[] names, int[] pis,  double[] data, double[] def)
        throws Exception
    {
        // One value per name, with no nData grouping. Entries for invalid names stay 0.0.
        double[] unscaled = new double[names.length];

        if ( deviceScaling == null )
            deviceScaling = new HashMap();

        try
        {
            for ( int ii = 0; ii < names.length; ii++ )
            {
                // Only the empty string counts as missing here; unlike retrieveScaledData, the
                // string "null" is passed to the name lookup.
                boolean isValid = !"".equals(names[ii]);
                String key = "" + names[ii] + " : " + pis[ii];
                if ( isValid && !deviceScaling.containsKey(key) )
                    deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(names[ii]), pis[ii]));
        
                ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(key);
            
                try
                {
                    // A failure on one element falls back to def[ii] and does not stop the loop.
                    // Only failures outside this inner try, such as building the scaling object,
                    // are logged and rethrown.
                    if ( isValid )
                        unscaled[ii] = unscale(scaling, new Double(data[ii]));
                }
                catch ( Exception ex1 )
                {
                    if ( isValid )
                        unscaled[ii] = def[ii];
                }
            }
        }
        catch ( Exception ex )
        {
            dbi("Retrieving UnScaled Data " + ex);
            throw ex;
        }

        return unscaled;
    }

    private int unscale(ReadSetScaling scaling, Object data)
        throws Exception
    {
        int raw = 0;

        try
        {   
            switch ( scaling.getPrimaryIndex() )
            {
                case 46:
                    // The pdcupu result is cast to int, which truncates toward zero, for example
                    // 12.9 becomes 12.
                    raw = (int) scaling.pdcupu(((Double)data).doubleValue());
                    break;
                default:
                    raw = scaling.unscale(data); 
                    break;
            }
            return raw;
        }
        catch ( Exception ex )
        {   
            throw ex;
        }
    }

    public String retrieveCommonUnits(String name, int pi)
    {
        // The placeholder is returned for an empty or "null" name and after any exception, which
        // is logged rather than thrown.
        String units = "xxxx";

        if ( deviceScaling == null )
            deviceScaling = new HashMap();

        try
        {
            boolean isValid = !"".equals(name) && !"null".equals(name);
            String key = "" + name + " : " + pi;
            if ( isValid && !deviceScaling.containsKey(key) )
                deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(name), pi));
     
            ReadSetScaling scaling = (ReadSetScaling)deviceScaling.get(key);

            units = ( isValid ? scaling.getCommonUnits() : units );
        }
        catch ( Exception ex )
        {
            dbi("Retrieving Common Units " + ex);
        }
    
        return units;
    }
}
