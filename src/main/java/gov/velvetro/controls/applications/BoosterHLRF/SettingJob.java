/*
 * Sends device settings through DAQ jobs and blocks the caller until each one reports completion.
 * transmitSettings first marks every requested key as pending in emptyQueue. For a
 * device/property/offset key not seen before it starts a new DaqJob; for a known key it swaps the
 * new setting into that key's existing item. Completions arrive through settingComplete and
 * fillQueue, which set the key's flag and store its error code; the caller polls areSettingsMade
 * and then reads the errors back in request order. The job map persists across calls until
 * stopSettingJobs discards it.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SettingJob implements SettingCompleteCallback
    {
    /**
     * Per-batch pending flags keyed by di : pi : offset : 0; emptyQueue resets them and fillQueue
     * sets them to true.
     */
    private HashMap     settingsMade    = null;
    /**
     * Completion error per key, 0 until a callback stores the real code.
     */
    private HashMap     settingsErrors  = null;
    private Vector      settingJobs     = null;
    /**
     * Maps each key to {AcceleratorDevicesItem, DaqJob} so later settings for that key reuse the
     * running job; null until the first transmit and again after stopSettingJobs.
     */
    private HashMap     settingMap      = null;

    /**
     * Shared flag values; containsValue compares with equals, so any Boolean of the same value
     * would match.
     */
    private Boolean     isTrue          = new Boolean(true);
    private Boolean     isFalse         = new Boolean(false);
    
    protected boolean           isCancelled             = false;

    public int control(int di, int pi) throws Exception
        {
        try {
        // pi picks the raw value sent to property 3: 0 sends 1, 1 sends 2, 2 sends 0; a pi outside
        // 0..4 throws ArrayIndexOutOfBoundsException.
        int[] raws = {1, 2, 0, 3, 4};
        return transmitSettings(di, 3, new Integer(raws[pi]));
        } catch(Exception ex) { throw ex; }
        }

    public int transmitSettings(int di, int pi, Object object) throws Exception
        {
        try {
        // Wraps one setting with offset 0 and length 0, and returns its single error code.
        int[] dis       = {di};
        int[] pis       = {pi};
        int[] offs      = {0};
        int[] lens      = {0};
        Object[] objects = {object};
        return transmitSettings(dis, pis, offs, lens, objects)[0];
        } catch(Exception ex) { throw ex; }
        }

    public int[] transmitSettings(int[] dis, int[] pis, int[] offs, int[] lens, Object[] objects)
        throws Exception
        {
        try
            {
            // Must run before any job is created or queued, so even a fast completion finds its
            // flag already reset for this batch.
            emptyQueue(dis, pis, offs); 

            if (settingJobs == null)
                initializeSettingJobs();
    
            // A key seen in an earlier call, or earlier in this array, reuses its job, so two
            // entries with the same key share one flag and one error slot.
            for(int ii = 0; ii < dis.length; ++ii)
                if (isNewJob(dis[ii], pis[ii], offs[ii]))
                    createSettingJob(dis[ii], pis[ii], offs[ii], lens[ii], objects[ii]);
                else
                    queueSetting(dis[ii], pis[ii], offs[ii], lens[ii], objects[ii]);

            // Polls every 50 ms with no time limit; apart from completion, only isCancelled or an
            // interrupt ends the wait. An interrupt is logged, restored on the thread and rethrown.
            // An empty request returns at once, since no flag would ever be set.
            if (dis.length == 0)
                return new int[0];
            while (!isCancelled && !areSettingsMade())
                {
                try { Thread.sleep(50); }
                catch(InterruptedException ex)
                    {
                    dbi("SLEEP Interrupted");
                    Thread.currentThread().interrupt();
                    throw ex;
                    }
                }

            // After a cancel, keys that never got a callback still report 0.
            int[] errors = getSettingsErrors(dis, pis, offs);

            return errors;
            }
        catch(Exception ex)
            {
            pli("Sending Settings : " + ex);
            ex.printStackTrace();
            throw ex;
            }
        }

    /**
     * Clearing first drops flags and errors left over from earlier batches, so areSettingsMade
     * sees only the keys put here afterwards.
     */
    public synchronized void emptyQueue(int[] dis, int[] pis, int[] offs)
        {
        Integer error    = new Integer(0);
        int deviceIndex  = 0;
        int propertyInd  = 0;
        int offset       = 0;

        if (settingsMade == null)   settingsMade    = new HashMap();
        if (settingsErrors == null) settingsErrors  = new HashMap();

        settingsMade.clear();
        settingsErrors.clear();

        for(int index = 0; index < dis.length; ++index)
            {
            deviceIndex = dis[index];
            propertyInd = pis[index];
            offset      = offs[index];
            // Length is fixed at 0 in the key, matching the keys built by fillQueue and
            // getSettingsErrors.
            String key = generateUniqueKey(deviceIndex, propertyInd, offset, 0);
            settingsMade.put(key, isFalse); settingsErrors.put(key, error);
            }
        }
    
    private void initializeSettingJobs() throws Exception
        {
        try
            {
            settingJobs = new Vector(); 
            settingMap  = new HashMap();
            } 
        catch(Exception ex) 
            { 
            throw ex; 
            }
        }

    private boolean isNewJob(int di, int pi, int off)
        {
        return settingMap.get(generateUniqueKey(di, pi, off, 0)) == null;
        }
    
    private void createSettingJob(int di, int pi, int off, int len, Object object) 
        throws Exception
        {
        try
            {
            String  key         = generateUniqueKey(di, pi, off, 0);
            DaqJobControl jcl   = new DaqJobControl(null, null, null, true);
            // The setting source receives this callback object, which is how completions reach
            // settingComplete.
            DataSource source   = new UserSettingSource(this); 
            AcceleratorDisposition disposition = new AcceleratorDisposition();
            DataEvent   event   = new KnobSettingEvent();
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            Setting setting     = getSettingObject(di, pi, off, len, object);
            AcceleratorDevice   device = 
                new AcceleratorDevice(di, pi, len, off, setting);
            item.unscaleSettings(true);
            item.addDevice(device);
            DaqJob job = new DaqJob(source, disposition, item, event, 
                                    (DaqUser)ApplicationManager.getDaqUser(), jcl);

            Object[] objects = {item, job};

            // Stored before start, so a later request for the same key finds this job through
            // isNewJob.
            settingMap.put(key, objects); 
            settingJobs.add(job);
            
            job.start();
            } catch(Exception ex) { throw ex; }
        }
    
    private void queueSetting(int di, int pi, int off, int len, Object setting)
        throws Exception
        {
        try
            {
            String key = generateUniqueKey(di, pi, off, 0);
            Object[]    objects = (Object[])settingMap.get(key);
            AcceleratorDevicesItem item    = (AcceleratorDevicesItem)objects[0];
            DaqJob      job     = (DaqJob)objects[1];

            // Only a device whose di : pi : data offset key matches the request gets the new
            // setting.
            Iterator iterator = item.getDevices().iterator();
            Setting set = getSettingObject(di, pi, off, len, setting);
            while (iterator.hasNext())
                {
                AcceleratorDevice device = (AcceleratorDevice)iterator.next();
                if (key.equals(generateUniqueKey(device)))
                    device.setting(set);
                }
        
            item.processSettings(); 
            } 
        catch(Exception ex) 
            { 
            pli("queueSetting : " + ex);
            throw ex; 
            }
        }

    private Setting getSettingObject(int di, int pi, int off, int len, Object setting) 
        throws Exception
        {
        try
            {
            Setting set = null;

            boolean isDouble  = setting instanceof Double;
            boolean isInteger = setting instanceof Integer;
            boolean isDoubles = setting instanceof double[];

            // Double and Integer become single-value holders; any other object is cast to
            // double[], so a value of another type throws ClassCastException.
            set = isDouble  ? new SettingHolder(((Double) setting).doubleValue())
                : isInteger ? new SettingHolder(((Integer)setting).intValue())
                            : new SettingHolder((double[])setting);

            return set;
            } 
        catch(Exception ex) 
            { 
            throw ex; 
            }
        }
    
    public void stopSettingJobs()
        {
        try
            {
            // Stops every job and drops both collections, so the next transmit starts new jobs;
            // exceptions raised while stopping are ignored.
            if (settingJobs == null) return;

            for(Iterator iterator = settingJobs.iterator(); iterator.hasNext(); )
                ((DaqJob)iterator.next()).stop();
            
            settingJobs = null; settingMap = null;
            }
        catch(Exception ex) {}
        }
    
    /**
     * Called when a setting has completed.
     */
    public void settingComplete(WhatDaq device, int element, int error, Date timestamp, 
                                CollectionContext context)
        {
    	fillQueue(device, error);
        }
    
    private synchronized void fillQueue(WhatDaq device, int error)
        {
        // A callback without a device is ignored; otherwise the key is set even if it was not part
        // of the current batch.
        if (device == null) return;

        String key = generateUniqueKey(device.getDeviceIndex(), device.getPropertyIndex(),
                                       device.getOffset(), 0);
        settingsMade.put(key, isTrue); settingsErrors.put(key, new Integer(error));
        }

    public synchronized boolean areSettingsMade()
        {
        // Synchronized with fillQueue so the poll never reads the maps mid-update; true only when
        // no key is still false and at least one key is true.
        return !settingsMade.containsValue(isFalse) && settingsMade.containsValue(isTrue);
        }
    
    private synchronized int[] getSettingsErrors(int[] dis, int[] pis, int[] offs)
        {
        int[] errors = new int[dis.length];
        int index = 0;
        for(index = 0; index < dis.length; ++index)
            {
            String key = generateUniqueKey(dis[index], pis[index], offs[index], 0);
            // emptyQueue put every requested key, so this lookup finds an entry; duplicate keys in
            // one request get the same error.
            errors[index] = ((Integer)settingsErrors.get(key)).intValue();
            }
        return errors;
        }
    
    private void pli(String s)
        {
        System.out.println(s);
        }
    
    private void dbi(String s)
        {
        pli(s);
        }
    
    private String generateUniqueKey(int di, int pi, int off, int len)
        {
        // Produces strings such as 12 : 3 : 0 : 0 for di 12, pi 3, offset 0 and length 0.
        return di + " : " + pi + " : " + off + " : " + len;
        }

    private String generateUniqueKey(WhatDaq device)
        {
        return generateUniqueKey(device.getDeviceIndex(), 
                                 device.getPropertyIndex(),
                                 device.getOffset(), device.getLength());
        }

    private String generateUniqueKey(AcceleratorDevice device)
        {
        // Uses the data offset and length 0, so the key matches the ones built from request
        // arguments.
        return generateUniqueKey(device.getDeviceIndex(), 
                                 device.getPropertyIndex(),
                                 device.getDataOffset(), 0);
        }
    }
