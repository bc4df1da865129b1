/*
 * Turns the beam on or off by writing 2.0 or 1.0 to a setting device through a SettingJob. The
 * call blocks until the reply arrives or a 10-second wait ends. setOnOff registers a
 * ScanDeviceSettingCallback tied to a SettingCommunication that records the calling thread. It
 * then issues the set and sleeps. When a reply arrives for the matching request, the callback
 * stores the error status and interrupts the sleeping thread. An interrupted sleep means the reply
 * arrived, and the stored error then decides the result.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;

public class BeamOnOff {
		
	/**
	 * Hard-coded to false. When it is true, on and off only log a message and report success
	 * without touching the device.
	 */
	boolean testScan = false;
	Color darkGreen = PXIEWireScan.darkGreen;
	ApplicationMessageWindow messageWindow;
	
	double onValue = 2.0;
	double offValue = 1.0;
	
	String beamOnOffDevice;
	String beamOnOffDeviceSet;
	
	SettingJob settingJob;
	
	public BeamOnOff(SettingJob job, String b,  String bs )  {
		settingJob = job;
		beamOnOffDevice = b;
		beamOnOffDeviceSet = bs;
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}
	
	public boolean on() {
		if (testScan) {
			messageWindow.info("Beam On -- not yet implemented,", darkGreen);
			return true;
		}
		else
			messageWindow.info ("Turning Beam On", darkGreen);
		return setOnOff(onValue);
	}

	public boolean off() {
		if (testScan) {
			messageWindow.info("Beam Off -- not yet implemented", darkGreen);
			return true;
		}
		else
			messageWindow.info ("Turning Beam Off", darkGreen);
		return setOnOff(offValue);
	}
	
	/**
	 * Returns false if any dependency is null, if the set throws, if no reply arrives within 10
	 * seconds, or if the reply carries an error. Every return after the callback is added also
	 * removes it.
	 */
	private boolean setOnOff(double value) {
		
		if (settingJob == null || beamOnOffDevice ==  null || beamOnOffDeviceSet == null)
			return false;

        DAQData.Reply timedSetValue = TimedNumberFactory.toProto(new TimedDouble(value));
      
        // set communication is used to verify the set finishes
        SettingCommunication setComm =
       	 new SettingCommunication(beamOnOffDeviceSet, Thread.currentThread());
        ScanDeviceSettingCallback setCall =
       	 new ScanDeviceSettingCallback(setComm);
        // The callback is registered before setData so that the reply has a listener when it
        // arrives.
        settingJob.addDataCallback(setCall);
        boolean timedOut = true;

        // set the beam on-off device
        try {
			settingJob.setData(beamOnOffDeviceSet, timedSetValue );
   	 	} catch  (JobException e) {
   	 		messageWindow.severe(beamOnOffDevice + " JobException on set "  + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);  
   	 		messageWindow.severe("       " + e.toString(), Color.red);
   	 		settingJob.removeDataCallback(setCall);
   	 		return false;
        } 

        try {
			Thread.sleep(10000);    // give it time to finish
        } catch (InterruptedException e) {
        	// The interrupt from the callback ends the sleep early, and that is what marks the set
        	// as answered rather than timed out.
        	timedOut = false;		// the callback interrupted the wait
        	
        }
        
        if (timedOut) {
        	messageWindow.severe(beamOnOffDevice + " Setting Timeout " + setComm.error + "  " + setComm.settingComplete, Color.red);
      		settingJob.removeDataCallback(setCall);
        	return false;
        }

        else if (setComm.error != 0) {
        	messageWindow.severe(beamOnOffDevice + " Setting Error " + setComm.error + "  " + setComm.settingComplete, Color.red);
      		settingJob.removeDataCallback(setCall);
        	return false;
        } 
        
        else
        settingJob.removeDataCallback(setCall);
		return true;
	}
	   
	   /**
	    * To track completion of the setting from the callback
	    */
	  class SettingCommunication {
		public Thread thread = null;
    	public boolean settingComplete = false;
   		/**
   		 * Starts at -763 and keeps that value until a matching reply overwrites it, and reset
   		 * restores it.
   		 */
   		public int error = -763;
   		public String dataRequest = null;
   		   		
   		SettingCommunication(String drq, Thread thrd) {
   			this.dataRequest = drq;
   			this.thread = thrd;
   		}
   		
   		void reset() {
   			error = -763;
   			settingComplete = false;
   		}
	   }
	   
	   class ScanDeviceSettingCallback extends TimedNumberCallback {

		   SettingCommunication settingCommunication = null;
		   ApplicationMessageWindow messageWindow;
		   
		   ScanDeviceSettingCallback(SettingCommunication setCom) {
			   this.settingCommunication = setCom;
			   messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		   }
		   
		   void setSettingCommunication(SettingCommunication setCom) {
			   this.settingCommunication = setCom;
		   }
		   
		    /**
		     * Without a SettingCommunication, or when its request is null, the callback only logs
		     * errors and never signals completion. Otherwise, replies for other requests are
		     * ignored.
		     */
		    public void dataChanged(String dataRequest, TimedNumber data) {
		        
		        if (dataRequest == null)
			           return;
		        
		        if (settingCommunication == null) {
	        	   if( data instanceof TimedError ) {
	        		   TimedError error = (TimedError)data;
	        		   int code = error.getErrorNumber();
	        		   int facility = error.getFacilityCode();
	        		   messageWindow.severe("Error on Set"  + facility + " " + code, Color.red);
	        		   messageWindow.severe("       " + error.getMessage(), Color.red);
	        		}
	        	   return;
		        }
	        	        
		        else {
		           if (settingCommunication.dataRequest == null) {
		        	   if( data instanceof TimedError ) {
		        		   TimedError error = (TimedError)data;
		        		   int code = error.getErrorNumber();
		        		   int facility = error.getFacilityCode();
		        		   messageWindow.severe("Error on Set"  + facility + " " + code, Color.red); 
		             	   messageWindow.severe("       " + error.getMessage(), Color.red);
		        		}
		        	   return;
		           }
		           if (!settingCommunication.dataRequest.equals(dataRequest))
		        	   return;
		        }
		        // we have a match
		        int errorStatus = 0;
		        
		        if( data instanceof TimedError ) {
	                TimedError error = (TimedError)data;
	                int code = error.getErrorNumber();
	                int facility = error.getFacilityCode();
	                messageWindow.severe("Error on Set"  + facility + " " + code, Color.red); 
        			messageWindow.severe("       " + error.getMessage(), Color.red);
	        		// Converts the facility and error number pair into the single error code that
	        		// setOnOff checks.
	        		errorStatus = AcnetError.facilityErrorToErrorCode(facility,code);
	         	} 
		        
		        // The result is written under the shared object's lock before the interrupt, so
		        // the result is stored before the waiting thread is woken.
		        synchronized(settingCommunication) {
		        	settingCommunication.error = errorStatus;
		        	settingCommunication.settingComplete = true;
		        }

		        if (settingCommunication.thread != null)
		        	settingCommunication.thread.interrupt();	  
		    }
	   }
}
