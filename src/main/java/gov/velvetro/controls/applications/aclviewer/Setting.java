/*
 * Applies one device setting and waits for its result. set resolves the device name to an index,
 * clears any earlier result for the same key, starts a DaqJob, then checks every 10 ms until
 * settingComplete has stored a value under that key, and returns that value. The map settingError
 * is the state that set and the callback share, and every access to it locks on the map itself.
 * The constructor asks for setting permission for the user before any set call.
 */
package gov.velvetro.controls.applications.aclviewer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;

public class Setting implements SettingCompleteCallback {
	
	private DaqUser Duser;
	private DaqJob  settingJob;
	/**
	 * Holds, for each key from generateUniqueKey, the correctedValue reported by the latest
	 * callback for that device, property and offset.
	 */
	protected HashMap<String,Integer> settingError = new HashMap<String, Integer>();

	public Setting(DaqUser Duser) {
		this.Duser=Duser;
		// unlockSettings catches and prints its own failures, so construction does not fail
		// because of them.
		unlockSettings(Duser);			
	}

	public int set(String device, int property, int offset, int length, Object 
								value) throws Exception {
		
		
		try {
		
			int i_device = DeviceNameIndex.deviceNameToIndex(device);
		
			// Generate a UniqueKey Id
			// requires : deviceIndex, propertyIndex, offset
		
			String myUniqueKey = generateUniqueKey(i_device, property, offset, length);
			
			boolean keepWaiting = true;
	       	
			HashMap<String,Integer> err;
	       	// Removing any earlier result first keeps set from returning a value left by a
	       	// previous setting of the same key.
	       	synchronized (err = settingError) {
	       		err.remove(myUniqueKey);
	       	}

			// Kick off a setting job and then wait!

			createSettingJob(i_device, property, offset, length, value);
			// Checked once straight away, in case the callback already ran during
			// createSettingJob.
			synchronized (err = settingError) {
				keepWaiting = !err.containsKey(myUniqueKey);
			}

			while (keepWaiting) {
			  	try {
					Thread.sleep(10);
			  	}
			  	catch(Exception e) {
			  		pln("SLEEP Interrupted");
			  	}
	       		synchronized (err = settingError) {
        	   		keepWaiting = !err.containsKey(myUniqueKey);
        	   	}
			}
       		HashMap<String,Integer> myLocalError;
       		synchronized (myLocalError = settingError) {
       			// The loop ends only once the key is present, so get finds the value that
       			// settingComplete stored.
       			return myLocalError.get(myUniqueKey).intValue();
       		}
		}
		catch (Exception x) {
			throw x;
		}
	}
	
	public void stop() {
		try {
			// Each createSettingJob call replaces settingJob, so this stops only the latest job.
			settingJob.stop();
		}
		catch(Exception x) {
		}
	}
	
	private void createSettingJob(int device,int property,int offset,
				       int length,Object value) throws Exception {
		try {
			System.out.println("Setting: "+device+" : "+length+" : "+value);
    		DaqJobControl control = new DaqJobControl(null, null, null, true);
    		UserSettingSource ds = new UserSettingSource(this);
    		AcceleratorDisposition ad = new AcceleratorDisposition();
    		KnobSettingEvent ke = new KnobSettingEvent();
    		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
    		gov.velvetro.controls.daq.items.Setting wd=getSettingObject(value);
    		adi.addDevice(new AcceleratorDevice(device,property,length,offset,wd));
    		// The UserSettingSource given to the job was built with this object, which implements
    		// SettingCompleteCallback.
    		settingJob = new DaqJob(ds, ad, adi, ke, Duser, control);
    		adi.setUseDefaultLength(false);
			settingJob.start();
		}
		catch (Exception x) {
			throw x;
		}
	}
	
// Return a type Setting (SettingHolder)
	private gov.velvetro.controls.daq.items.Setting getSettingObject(Object value) 
							throws Exception {
		try {
			// The cast needs a double[]; any other type throws ClassCastException, which set
			// passes on to its caller.
			return new SettingHolder((double[])value);
		}
		catch (Exception x) {
			throw x;
		}
	}

	private void unlockSettings(DaqUser duser) {
		try {
			SettingsState allow = duser.getWho().getCurrentSettingsState();
			pln("Are Settings Allowed : " + allow.isSettingsAllowed());
			// Asks for a new state with settings allowed; the state returned here is the one
			// checked next.
			allow = duser.getWho().modifySettingsState(new SettingsState(true, 15));;
			if (!allow.isSettingsAllowed()) {
				pln("After Unlock, Are Settings Allowed : " + allow.isSettingsAllowed());
			}
		}
		catch (Exception e) {
			pln("Unlocking Setting : " +  e);
			e.printStackTrace();
		}
	}	
    
	private String generateUniqueKey(WhatDaq deviceData) {
		return generateUniqueKey(deviceData.getDeviceIndex(), 
					deviceData.getPropertyIndex(),
					deviceData.getOffset(),
					deviceData.getLength());
	}
	
	private String generateUniqueKey(int deviceIndex, int prpIndex, int offset, int length) {
		// Example: device 12, property 3, offset 0 gives "12:3:0:0". The last field is always 0,
		// so set and the callback build the same key whatever length each one carries.
		return deviceIndex + ":" + prpIndex + ":" + offset + ":" + 0;		
	}

/// when knob callback is issued this routine will be called.
	@Override
	public void settingComplete(WhatDaq deviceData, int status, int correctedValue, 
	    			    Date theTime, CollectionContext cycleContext) {
		try {
			HashMap<String,Integer> err;
  	        	synchronized (err = settingError) {
				// Storing the value here is what ends the waiting loop in set for the matching
				// key.
				err.put(generateUniqueKey(deviceData), 
					new Integer(correctedValue));
       	   		}
		}
		catch (Exception x) {}
	}
	
	 private void pln(String s) {
	}

}
