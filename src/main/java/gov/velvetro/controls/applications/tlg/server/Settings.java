/*
 * Sends device settings by name through a new SettingJob for each call. Each method checks the DAE
 * lock, turns names into device indices with DeviceNameIndex, passes them to the job, and stops
 * the job whether the transmit returned or threw. The codes -2 (locked) and -1 (unknown name) come
 * from this class; other values come from the job. The batch form reports both cases as null.
 */
package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.applications.TimeLineGenerator.SettingJob;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.framework.ApplicationManager;

public class Settings {
	public static int control(String inDeviceName, int inValue) throws Exception{
		if (!isSettingUnlocked())
			return -2;
		SettingJob theJob = new SettingJob();
		try{
			int theDeviceIndex = DeviceNameIndex.deviceNameToIndex(inDeviceName);
			// An unknown name returns -1 before any control value is sent.
			if (theDeviceIndex == -1)
				return theDeviceIndex;
			else{
				int theReturnedValue =theJob.control(theDeviceIndex, inValue);
				theJob.stopSettingJobs();
				return theReturnedValue;
			}
		}catch(Exception e){
			theJob.stopSettingJobs();
			throw e;
		}
	}
	public static int setting(String inDeviceName, Object inValue) throws Exception{
		if(!isSettingUnlocked())
			return -2;
		SettingJob theJob = new SettingJob();
		try{
			int theDeviceIndex = DeviceNameIndex.deviceNameToIndex(inDeviceName);
			if (theDeviceIndex == -1)
				return theDeviceIndex;
			else{
				// The single-device form always transmits with model value 13; the batch form
				// below maps its model values instead.
				int theReturnedValue = theJob.transmitSettings(theDeviceIndex, 13, inValue);
				theJob.stopSettingJobs();
				return theReturnedValue;
			}
		}catch(Exception e){
			theJob.stopSettingJobs();
			throw e;
		}
	}

	public static int[] setting(String[] inDeviceNames, int[] inModelIndex, int[] inGroup, int[]inSelector, Object[] inData) throws Exception{
		if(!isSettingUnlocked())
			return null;
		SettingJob theJob = new SettingJob();
		try{
			int theDataSize = inDeviceNames.length;
			int[] theDeviceIndex = new int[theDataSize];
			for(int i =0; i < theDeviceIndex.length; i++){
				theDeviceIndex[i] = DeviceNameIndex.deviceNameToIndex(inDeviceNames[i]);
				// Rewrites the caller's model array in place: 0 becomes 13 and any other value
				// becomes 3, so {0, 5} turns into {13, 3}.
				inModelIndex[i] = inModelIndex[i]==0?13:3;
				// One unknown name makes the whole batch return null before anything is
				// transmitted.
				if(theDeviceIndex[i]== -1)
					return null;
			}
			int[] theRetVal= theJob.transmitSettings(theDeviceIndex, inModelIndex, inGroup, inSelector, inData);
			theJob.stopSettingJobs();
			return theRetVal;
		}catch(Exception e){
			theJob.stopSettingJobs();
			throw e;
		}
	}
	/**
	 * Wraps one device in the batch form. inDeviceIndex is passed as the model value, so 0 selects
	 * 13 and anything else selects 3. Returns -1 when the batch gives null.
	 */
	public static int setting(String inDeviceName, int inDeviceIndex, int outGroup, int outSelector, Object outData) throws Exception{
		int theErrorCode = -1;
		try{
			// The batch form returns null while settings are locked or for an unknown name.
			int[] theErrorCodes = setting(new String[]{inDeviceName}, new int[]{inDeviceIndex}, new int[]{outGroup}, new int[]{outSelector}, new Object[]{outData});
			if (theErrorCodes != null) theErrorCode = theErrorCodes[0];
		}catch(Exception e){
			throw e;
		}
		return theErrorCode;
	}
	public static boolean isSettingUnlocked(){
		return ApplicationManager.getDaeSupport().isUnlocked();
	}
		/**
		 * Requests an unlock with argument 0 and reports any exception as false instead of passing
		 * it on.
		 */
		public static boolean unlockSettings(){
			try{
				ApplicationManager.getDaeSupport().unlockSettings(0);
			}catch(Exception e){
					return false;
			}
			return true;
		}
	

}
