/*
 * Sends device settings through the DAQ job layer and blocks until each one reports completion.
 * transmitSettings resets the per-batch tables, starts one DaqJob per device/property/offset key
 * (or reuses the job this instance already holds for that key), then polls until settingComplete
 * has marked every key done. Status codes arrive through the SettingCompleteCallback, so the
 * tables shared with the waiting thread are touched only in synchronized methods. stopSettingJobs
 * stops every started job and drops the job table, so a later call builds new jobs.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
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

public class SettingJob implements SettingCompleteCallback {

    // GLOBALS ///////////////////////////////////////////////////////////////////

    private HashMap settingsMade = null;

    /**
     * Per batch key, the status code from the completion callback; 0 until one arrives.
     */
    private HashMap settingsErrors = null;

    /**
     * Every DaqJob started by this instance, kept so stopSettingJobs can stop them; null before
     * the first batch and after stopping.
     */
    private Vector settingJobs = null;

    /**
     * Maps a key to a two-element array {AcceleratorDevicesItem, DaqJob}, so a new value can be
     * sent through the job already running for that key.
     */
    private HashMap settingMap = null;

    /**
     * Shared Boolean values stored in settingsMade; containsValue compares with equals, so any
     * true or false Boolean would match them.
     */
    private Boolean isTrue = new Boolean(true);

    private Boolean isFalse = new Boolean(false);

    // INTERFACE /////////////////////////////////////////////////////////////////

    public int control(int deviceIndex, int setting) throws Exception {

        try {

            // control codes selected by the setting index
            int[] SETTINGS = { 1, 2, 0, 3, 4 };

            // Example: setting 2 selects SETTINGS[2] = 0, which is sent as an Integer on property
            // index 3; a setting outside 0..4 throws ArrayIndexOutOfBoundsException.
            return transmitSettings(deviceIndex, 3,
                                    new Integer(SETTINGS[setting]));
            
        } catch (Exception e) {
            throw e;
        }
    }

    public int transmitSettings(int deviceIndex, int propertyIndex,
                                Object setting) throws Exception {

        try {

            // Wraps the single value as a one-entry batch with offset 0 and length 0, and returns
            // that entry's status.
            return transmitSettings(new int[] { deviceIndex },
                                    new int[] { propertyIndex },
                                    new int[] { 0 },
                                    new int[] { 0 },
                                    new Object[] { setting })[0];
            
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * All arrays must be at least deviceIndex.length long. Returns one status per entry in input
     * order, after polling every 50 ms until every entry completes or isCancelled is set. An
     * interrupt ends the wait with InterruptedException.
     */
    public int[] transmitSettings(int[] deviceIndex, int[] propertyIndex,
                                  int[] dataOffset, int[] dataLength,
                                  Object[] setting) throws Exception {


        try {

            /// EMPTY CURRENT QUEUE ///////////////////////////////////////////////////
            
            emptyQueue(deviceIndex, propertyIndex, dataOffset);
            
            /// SEND SETTINGS /////////////////////////////////////////////////////////

            if (settingJobs == null) initializeSettingJobs();

            // Each key is built from device, property and offset, with length left out. An entry
            // whose key already has a job is sent by updating that job instead of starting
            // another.
            for (int i = 0; i < deviceIndex.length; i++) {
                if (isNewJob(deviceIndex[i], propertyIndex[i], dataOffset[i]))
                    createSettingJob(deviceIndex[i], propertyIndex[i],
                                     dataOffset[i], dataLength[i], setting[i]);
                else
                    queueSetting(deviceIndex[i], propertyIndex[i],
                                 dataOffset[i], dataLength[i], setting[i]);
            }

            /// WAIT FOR SETTINGS /////////////////////////////////////////////////////

            while ((!isCancelled) && (!areSettingsMade()))
                try { Thread.sleep(50); } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing, so callers further up still
                    // see it; the outer catch logs the exception and rethrows it.
                    dbi("SLEEP Interrupted"); Thread.currentThread().interrupt(); throw e; }

            /// RETURN SETTING ERRORS /////////////////////////////////////////////////
            
            return getSettingsErrors(deviceIndex, propertyIndex, dataOffset);

        } catch (Exception e) {
            // Rethrows after logging, so callers such as Settings still get the exception and can
            // stop the jobs.
            pli("Sending Settings : " + e);
            throw e;
        }
    }

    /**
     * Must run before any job starts. It clears the results of an earlier batch and marks each key
     * of this batch as pending, so areSettingsMade waits until each of these keys is reported.
     * Duplicate keys in one batch collapse into a single entry.
     */
    public synchronized void emptyQueue(int[] deviceIndex, int[] propertyIndex, int[] dataOffset) {

        Integer zero = new Integer(0);

        ///////////////////////////////////////////////////////////////////////////

        if (settingsMade == null)
            settingsMade = new HashMap();

        if (settingsErrors == null)
            settingsErrors = new HashMap();

        settingsMade.clear();
        
        settingsErrors.clear();
        
        ///////////////////////////////////////////////////////////////////////////
        
        for (int i = 0; i < deviceIndex.length; i++) {
            
            // Example: device 42, property 13, offset 0 gives the key "42 : 13 : 0 : 0".
            String key = generateUniqueKey(deviceIndex[i], propertyIndex[i],
                                           dataOffset[i], 0);

            settingsMade.put(key, isFalse);

            settingsErrors.put(key, zero);
            
        }
    }

    private void initializeSettingJobs() throws Exception {
        
        try {
            
            settingJobs = new Vector();
            
            settingMap = new HashMap();

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * True when no job has been created for this key since initializeSettingJobs ran; settingMap
     * must already exist.
     */
    private boolean isNewJob(int deviceIndex, int propertyIndex, int dataOffset) {

        String key = generateUniqueKey(deviceIndex, propertyIndex, dataOffset, 0);

        return (settingMap.get(key) == null);
    }

    /**
     * Builds a DaqJob whose devices item unscales settings and holds the single device with its
     * value. The item and the job are stored together under the key so queueSetting can find both.
     */
    private void createSettingJob(int deviceIndex, int propertyIndex,
                                  int dataOffset, int dataLength,
                                  Object setting) throws Exception {

        try {

            String key = generateUniqueKey(deviceIndex, propertyIndex,
                                           dataOffset, 0);

            DaqJobControl control =
                new DaqJobControl(null, null, null, true);

            // Registers this object as the callback, which is how fillQueue learns each setting's
            // status.
            UserSettingSource source =
                new UserSettingSource((SettingCompleteCallback)this);

            AcceleratorDisposition disposition =
                new AcceleratorDisposition();
            
            KnobSettingEvent event = new KnobSettingEvent();

            AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

            Setting set = getSettingObject(setting);

            AcceleratorDevice device =
                new AcceleratorDevice(deviceIndex, propertyIndex, dataLength,
                                      dataOffset, set);

            devices.unscaleSettings(true);
            
            devices.addDevice(device);

            DaqJob job = new DaqJob(source, disposition, devices, event,
                                    (DaqUser)ApplicationManager.getDaqUser(),
                                    control);

            Object[] settingTransmit = { devices, job };

            // Stored before start, so a later entry with the same key, in this batch or a later
            // one, goes through queueSetting.
            settingMap.put(key, settingTransmit);

            settingJobs.add(job);

            job.start();
            
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reuses the job for this key. It replaces the value on each device in the item whose
     * device/property/offset key matches, then processSettings sends again. The key must already
     * be in settingMap, as isNewJob has checked.
     */
    private void queueSetting(int deviceIndex, int propertyIndex,
                              int dataOffset, int dataLength,
                              Object setting) throws Exception {

        try {

            String key = generateUniqueKey(deviceIndex, propertyIndex,
                                           dataOffset, 0);

            Object[] settingTransmit = (Object[])settingMap.get(key);

            AcceleratorDevicesItem devices =
                (AcceleratorDevicesItem)settingTransmit[0];

            DaqJob job = (DaqJob)settingTransmit[1];

            Iterator iterator = devices.getDevices().iterator();

            Setting set = getSettingObject(setting);

            while (iterator.hasNext()) {

                AcceleratorDevice device = (AcceleratorDevice)iterator.next();

                if (key.equals(generateUniqueKey(device)))
                    device.setting(set);
            }

            devices.processSettings();
            
        } catch (Exception e) {
            pli("queueSetting : " + e);
            throw e;
        }
    }

    /**
     * Wraps the value in a SettingHolder. Double and Integer are wrapped directly, int[] and
     * short[] are widened element by element to double[], and anything else is cast to double[].
     * Example: short[]{3, -1} becomes {3.0, -1.0}; a String throws ClassCastException.
     */
    private Setting getSettingObject(Object setting) throws Exception {

        Setting set = null;

        try {

            boolean isInt = (setting instanceof int[]);
            boolean isSho = (setting instanceof short[]);

            if (isInt) {
                int[] input = (int[])setting;
                double[] outs = new double[input.length];
                for (int i = 0; i < outs.length; i++) outs[i] = (double)input[i];
                setting = outs;
            } else if (isSho) {
                short[] input = (short[])setting;
                double[] outs = new double[input.length];
                for (int i = 0; i < outs.length; i++) outs[i] = (double)input[i];
                setting = outs;
            }
            
            set = (setting instanceof Double)  ? new SettingHolder((Double)setting)  :
                  (setting instanceof Integer) ? new SettingHolder((Integer)setting) :
            new SettingHolder((double[])setting);

            return set;
            
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stops every started job and drops both job tables, so the next transmitSettings builds fresh
     * jobs; exceptions while stopping are discarded.
     */
    public void stopSettingJobs() {

        try {

            if (settingJobs == null) return;

            for (Iterator i = settingJobs.iterator(); i.hasNext();) {
                ((DaqJob)i.next()).stop();
            }

            settingJobs = null;
            settingMap = null;
            
        } catch (Exception e) { }
    }

    /**
     * Called by the job layer when a setting finishes; hands the result to the synchronized
     * fillQueue.
     */
    @Override
    public void settingComplete(WhatDaq whatdaq,
                                int daqId, int statusCode,
                                Date timestamp, CollectionContext context) {

        fillQueue(whatdaq, statusCode);
    }

    /**
     * Marks the key built from the WhatDaq's device, property and offset as done and stores its
     * status. The length is left out so the key matches those from emptyQueue. A null WhatDaq is
     * ignored.
     */
    private synchronized void fillQueue(WhatDaq whatdaq, int statusCode) {

        if (whatdaq == null) return;

        String key = generateUniqueKey(whatdaq.getDeviceIndex(),
                                       whatdaq.getPropertyIndex(),
                                       whatdaq.getOffset(), 0);

        settingsMade.put(key, isTrue);

        settingsErrors.put(key, new Integer(statusCode));
    }

    /**
     * True only when no key is pending and at least one has completed. With an empty batch it
     * stays false, so the wait ends only through isCancelled or an interrupt.
     */
    public synchronized boolean areSettingsMade() {

        return !settingsMade.containsValue(isFalse) && settingsMade.containsValue(isTrue);
    }

    /**
     * Returns statuses in the caller's order, and entries sharing a key get the same status. Each
     * key was put by emptyQueue at the start of the batch.
     */
    private synchronized int[] getSettingsErrors(int[] deviceIndex, int[] propertyIndex,
                                    int[] dataOffset) {

        int[] errors = new int[deviceIndex.length];

        for (int i = 0; i < deviceIndex.length; i++) {

            String key = generateUniqueKey(deviceIndex[i],
                                           propertyIndex[i],
                                           dataOffset[i], 0);
                
            errors[i] = ((Integer)settingsErrors.get(key)).intValue();
        }

        return errors;
    }

    // PRIVATE METHODS ///////////////////////////////////////////////////////////

    private void pli(String s) { System.out.println(s); }

    private void dbi(String s) { pli(s); }

    /**
     * Joins the four numbers with " : "; callers pass 0 for the length, so entries that differ
     * only in length share a key.
     */
    private String generateUniqueKey(int deviceIndex, int propertyIndex,
                                     int dataOffset, int dataLength) {

        return (deviceIndex + " : " + propertyIndex + " : " +
                dataOffset + " : " + dataLength);
    }

    private String generateUniqueKey(WhatDaq whatdaq) {

        return generateUniqueKey(whatdaq.getDeviceIndex(), whatdaq.getPropertyIndex(),
                                 whatdaq.getOffset(), whatdaq.getLength());
    }

    private String generateUniqueKey(AcceleratorDevice device) {

        return generateUniqueKey(device.getDeviceIndex(), device.getPropertyIndex(), 
                                 device.getDataOffset(), 0);
    }

    // UTILS /////////////////////////////////////////////////////////////////////

    protected boolean isCancelled = false;
}
