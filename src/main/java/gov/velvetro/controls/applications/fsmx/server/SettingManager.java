/*
 * Sends a device setting and blocks until the data-acquisition layer reports a completion status
 * for it. send resolves the device name into device, property, offset and length indices and hands
 * them to handleSettings. handleSettings clears any old status for that target and then starts a
 * new local DaqJob for it, or puts the new value into the job already made for it and reprocesses
 * it. settingComplete, called back with the result, stores the status under a key with length
 * zero. handleSettings polls that map every 10 ms and returns the stored status. Jobs are kept for
 * reuse and for stop.
 */
package gov.velvetro.controls.applications.fsmx.server;

import gov.velvetro.controls.applications.fsmx.emulator.DaeUtilities;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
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
import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SettingManager implements SettingCompleteCallback {

    /**
     * Every job started, in creation order, so stop can reach them. Jobs are never removed from
     * it.
     */
    private List<DaqJob>                    settingJobs = new LinkedList<DaqJob>();
    /**
     * Keyed by "device:property:offset:length". Each value holds the AcceleratorDevicesItem at
     * index 0 and its DaqJob at index 1. queueSetting reads index 0.
     */
    private HashMap<String, Object[]>       settingMap = new HashMap<String, Object[]>();
    /**
     * Status per target, keyed with length zero. It is written by settingComplete and polled by
     * handleSettings, and each access that synchronizes does so on the map itself.
     */
    protected HashMap<String, Integer>      settingError = new HashMap<String, Integer>();
    /**
     * Passed to every DaqJob. Its settings state is changed by unlockSettings before each new job.
     */
    private final DaqUser                   user;

    public SettingManager(final DaqUser user) {
        this.user = user;
    }

    public int send(final String resolvedDeviceName, final MatrixData value) throws Exception {
        try {
            // Parts 0 to 3 are used as device index, property index, data offset and data length.
            // The frequency passed on is 0, which handleSettings uses as the data type.
            int[]   daeParts = DaeUtilities.resolveDevice(resolvedDeviceName);
            return handleSettings(daeParts[0],daeParts[1], daeParts[2], daeParts[3], 0, value);
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Stops each job that still exists. An exception from one job is ignored so the remaining jobs
     * are still stopped.
     */
    public void stop() {
        for(DaqJob job : settingJobs) {
            try {
                if(job.stillExists())
                    job.stop();
            } catch(Exception e) {
            }
        }
    }

    private int handleSettings(int deviceIndex, int propertyIndex, int dataOffset, int dataLength, int freq, final MatrixData value) throws Exception {
        try {
            // With islocal true the call always waits for a status. With isPacked false,
            // getSettingObject returns an integer or double holder, not bytes.
            boolean islocal = true; // true if setting locally.
            boolean isPacked = false;
            int     dataType = freq;
            
            String  uniqueKey = generateUniqueKey(deviceIndex, propertyIndex, dataOffset, dataLength);
            // settingComplete sees the length the job resolved (0 becomes the property's own), so
            // the status is keyed without the length.
            String  statusKey = generateUniqueKey(deviceIndex, propertyIndex, dataOffset, 0);
        
            // Removing any old status first keeps the wait below from ending at once on a result
            // left by an earlier setting of the same target.
            synchronized(settingError) {
                settingError.remove(statusKey);
            }

            // The first setting for a key builds and starts a job. Later settings for the same key
            // reuse that job.
            if(!settingMap.containsKey(uniqueKey)) {
                 createSettingJob(isPacked, deviceIndex, propertyIndex, dataOffset, dataLength, dataType, value);
            } else {
                 queueSetting(isPacked, deviceIndex, propertyIndex, dataOffset, dataLength, dataType, value);
            }
                    
            boolean retval = true;
            int     errorCode = 0;
            // The status may already be present if the job finished before this check. In that
            // case the loop is skipped.
            synchronized(settingError) {
                retval = !settingError.containsKey(statusKey);
            }

            // wait until settingComplete reports a result for this key
            while (islocal && retval) {
                // There is no timeout: the loop ends when settingComplete stores a status for this
                // key, or on an interrupt, which is kept and thrown to the caller.
                try {
                    Thread.sleep(10);
                } catch (Exception ee) {
                    Thread.currentThread().interrupt();
                    throw ee;
                }

                synchronized(settingError) {
                    retval = !settingError.containsKey(statusKey);
                }
            }
       
            if(islocal) {
                // The loop only ends with the key present, so the lookup is not null and unboxes
                // safely. For example, a stored status of 0 is returned as 0.
                Integer   intObj = settingError.get(statusKey);
                errorCode = intObj;
            }
            return errorCode;
        } catch (Exception e) {
            throw e;
        }
    }

    private void createSettingJob(boolean isBlockSetting, int deviceIndex, int propertyIndex, int dataOffset, int dataLength, int dataType, final MatrixData value) throws Exception {
        try {
                 String uniqueKey = generateUniqueKey(deviceIndex, propertyIndex, dataOffset, dataLength);

                 DaqJobControl     daqJobControl = new DaqJobControl(null, null, null, true);
        
                 // Given this manager, whose settingComplete stores the statuses that
                 // handleSettings waits for.
                 UserSettingSource userSettingSource = new UserSettingSource(this);
                 
                 AcceleratorDisposition  acceleratorDisposition = new AcceleratorDisposition();
                 KnobSettingEvent        knobSettingEvent = new KnobSettingEvent();
                 AcceleratorDevicesItem  acceleratorDevicesItem = new AcceleratorDevicesItem();                 
                 
                 // The holder type depends on isBlockSetting and the property index.
                 Setting         settingHolder = getSettingObject(isBlockSetting, propertyIndex, dataLength, dataType, value);
                 
                 AcceleratorDevice   acceleratorDevice = new AcceleratorDevice(deviceIndex, propertyIndex, dataLength, dataOffset, settingHolder);
                 acceleratorDevicesItem.unscaleSettings(!isBlockSetting);
                 acceleratorDevicesItem.addDevice(acceleratorDevice);

                 DaqJob daqJob = new DaqJob(userSettingSource, acceleratorDisposition, acceleratorDevicesItem, knobSettingEvent, user, daqJobControl);
                 Object[]    settingValue = new Object[]{acceleratorDevicesItem, daqJob};
             
                 // Settings are unlocked for the user before the job is started.
                 unlockSettings(user);
                 
                 // Stored before the job starts, so another send for the same key queues onto this
                 // job instead of making a second one.
                 settingMap.put(uniqueKey, settingValue);
                 settingJobs.add(daqJob);

                 // The application name is this object's toString value.
                 userSettingSource.setApplicationName(toString());
                 acceleratorDisposition.enableSettings(true);
                 acceleratorDevicesItem.setUseDefaultLength(false);
                 daqJob.setLocalJob();
                 // Started only after the source, disposition and item are configured.
                 daqJob.start();
         } catch(Exception e) {
             throw e;
         }
    }

    private Setting getSettingObject(boolean isBlockSetting, int propertyIndex, int dataLength, int dataType, final MatrixData value) throws Exception {
        try {
            double[]    daqData = value.data();
            byte[]      byteArray = new byte[dataLength];
            boolean     trueOrder = false;
            // For a non-block setting, valid means exactly one value. It is only checked on the
            // block path.
            boolean     daqObjectValid = (daqData != null) && (isBlockSetting || daqData.length == 1);

            int     idx = 0;
            // Block path: each value is truncated to long and converted to bytes for the data
            // type. The bytes are then copied in reverse order, since trueOrder is false, so {1,
            // 2} is stored as {2, 1}.
            if(isBlockSetting && daqObjectValid)  {
                for(int idx0=0; idx0 < daqData.length; idx0++) {
                    if(idx < dataLength) {
                        long    longValue = (long)daqData[idx0];
                        try {
                            byte[]  byteValue = Conversions.convertToBytes(dataType, longValue);
                            for(int idx1=0; idx1 < byteValue.length; idx1++) {
                                byteArray[idx] = byteValue[(trueOrder) ? idx1 : (byteValue.length - idx1 - 1)];
                                idx++;
                            }
                        } catch(Exception e) {
                            throw e;
                        }
                    }
                }
            }
            // All three holders are built and one is returned. The integer holder truncates the
            // first value, so 3.7 becomes 3.
            Integer     intObject = new Integer((int)daqData[0]);
            SettingHolder   settingDoubleHolder = new SettingHolder(daqData);
            SettingHolder   settingIntegerHolder = new SettingHolder(intObject);
            SettingHolder   settingByteHolder = new SettingHolder(byteArray);

            // Block settings get the byte holder. Property index 13 gets the double array, and
            // every other property gets the integer.
            return (isBlockSetting) ? settingByteHolder : (propertyIndex == 13) ? settingDoubleHolder : settingIntegerHolder;
        } catch(Exception e) {
             throw e;
        }
    }

    private void unlockSettings(final DaqUser user) {
         try {
            // Logs the current state, then asks for SettingsState(true, 15). The state is logged
            // again only if settings are still not allowed. Any failure is logged rather than
            // thrown, so job creation goes on.
            boolean     currState = user.getWho().getCurrentSettingsState().isSettingsAllowed();
            pln("Are Settings Allowed : " + currState);
            SettingsState   retval = user.getWho().modifySettingsState(new SettingsState(true, 15));
            if(!retval.isSettingsAllowed()) {
                pln("After Unlock, Are Settings Allowed : " + retval.isSettingsAllowed());
            }
         } catch(Exception e) {
             pln("Unlocking Setting : " + e);
         }
    }

    private void queueSetting(boolean isBlockSetting, int deviceIndex, int propertyIndex, int dataOffset, int dataLength, int dataType, final MatrixData value) throws Exception{
        try {
            String  uniqueKey = generateUniqueKey(deviceIndex, propertyIndex, dataOffset, dataLength);
            // Index 0 of the stored pair is the item the job was created with.
            AcceleratorDevicesItem  daqAcceleratorDevicesItem = (AcceleratorDevicesItem)settingMap.get(uniqueKey)[0];

            Setting         settingHolder = getSettingObject(isBlockSetting, propertyIndex, dataLength, dataType, value);
            
            // Replaces the setting on each device whose own key equals this key. The device added
            // in createSettingJob was built from the same four values.
            for(Iterator it = daqAcceleratorDevicesItem.getDevices().iterator(); it.hasNext();) {
                AcceleratorDevice   acceleratorDevice = (AcceleratorDevice)it.next();
                String  deviceUniqueKey = generateUniqueKey(acceleratorDevice);
                if(uniqueKey.equals(deviceUniqueKey)){
                    acceleratorDevice.setting(settingHolder);
                }
            }
            // Applies the new value through the already running job instead of starting another.
            daqAcceleratorDevicesItem.processSettings();
        } catch(Exception e) {
             throw e;
        }
    }

    private String generateUniqueKey(final AcceleratorDevice adv) {
        return generateUniqueKey(adv.getDeviceIndex(), adv.getPropertyIndex(), adv.getDataOffset(), adv.getDataLength());
    }

    /**
     * Uses length 0 so the key matches the statusKey polled in handleSettings, whatever length the
     * job resolved.
     */
    private String generateUniqueKey(final WhatDaq what) {
        return generateUniqueKey(what.getDeviceIndex(), what.getPropertyIndex(), what.getOffset(), 0);
    }

    private String generateUniqueKey(final int deviceIndex, final int propertyIndex, final int offset, final int length) {
        // For example, device 1234, property 12, offset 0, length 2 gives "1234:12:0:2". Settings
        // that differ only in length therefore get separate jobs.
        return deviceIndex + ":" + propertyIndex + ":" + offset + ":" + length;
    }



    /******************************************************/
    /***** Implement the SettingCompleteCallback interface *****/
    /******************************************************/
    public void settingComplete(WhatDaq whatDaq, int taskId, int status, Date timestamp, CollectionContext context) {
        try {
            synchronized(settingError) {
                 // The status is stored boxed under the target's key. Any exception here is
                 // ignored.
                 settingError.put(generateUniqueKey(whatDaq), new Integer(status));
            }
        } catch(Exception e) {

        }
    }
    
    private void pln(String msg) {
        System.out.println(msg);
    }
}
