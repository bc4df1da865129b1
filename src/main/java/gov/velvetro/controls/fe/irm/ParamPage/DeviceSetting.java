/*
 * Wraps one device setting: the constructor builds a DAQ job for a single device, starts it and
 * waits on waitForSetup. doSetting then pushes numeric values through the device, and stopJob ends
 * the job. A failure in the constructor is only printed, leaving the device or job unset.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;

public class DeviceSetting {

    AcceleratorDevice settingDevice;
    AcceleratorDevicesItem item;
    DaqJob settingJob = null;
    
    public DeviceSetting ( DaqUser daqUser, String name, int type, Object data) {

        
        DaqJobControl daqJobControl = new DaqJobControl(null, null, null, true);
        UserSettingSource pds = new UserSettingSource();
        AcceleratorDisposition pdd = new AcceleratorDisposition();
        item = new AcceleratorDevicesItem();
        
        // settingJob is a fresh field, so this block always runs in the constructor.
        if (settingJob == null) {
            try {
                // Type 13 expects data to be a Double, wrapped in a SettingHolder.
                if (type == 13) {
                    settingDevice = new AcceleratorDevice(name, 
                            type, 0, 0, 
                            new SettingHolder((Double) data));
                }
                // Type 1 expects data to be an AnalogAlarmScaling. Any other type leaves
                // settingDevice null when it is added to the item.
                if (type == 1) {
                    settingDevice = new AcceleratorDevice(name, type, 
                            20, 0, 
                            (AnalogAlarmScaling)data);
                }
                item.addDevice(settingDevice);
                settingJob = new DaqJob(pds, pdd, item, new KnobSettingEvent(), daqUser, null);
                ((AcceleratorDisposition)settingJob.getDisposition()).enableSettings(true);
                settingJob.start();
                settingJob.waitForSetup();
                
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    
    public void doSetting ( String textValue) { 
         
        // Empty text sends nothing; non-numeric text throws NumberFormatException in the try below
        // and is only printed.
        if (textValue.compareTo("") == 0 ) return;
        
        try {
            // The value is stored first, the device is marked ready, and only then does
            // processSettings on the item act on it.
            settingDevice.setting( new SettingHolder(new Double(textValue)) );
            settingDevice.settingReady(true);
            item.processSettings();   
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public String getDeviceName() {
        // Throws NullPointerException if the constructor never created the device.
        return settingDevice.getName();
    }
    
    public void stopJob () {
        
        // Stopping is skipped when job creation failed and left settingJob null.
        if (settingJob != null) {
            try {
                settingJob.stop ();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } 
    
}
