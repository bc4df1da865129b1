/*
 * Turns beam on or off by writing a fixed value to a setting device through a SettingJob, then
 * blocks the calling thread until a reply arrives or 10 seconds pass. on() and off() post a
 * message to the shared message window and hand their value to setOnOff. setOnOff registers a
 * ScanDeviceSettingCallback tied to a SettingCommunication that holds the calling thread, sends
 * the setting and sleeps. The callback matches the reply by request name, records its error code
 * and completion flag, and interrupts the sleeping thread, which setOnOff reads as the setting
 * having finished. With testScan set, on() and off() only post a message and return true.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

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
	 * When true, on() and off() never reach the device and always report success.
	 */
	boolean testScan = false;;
    
    Color darkGreen = PXIECavityPhase.darkGreen;

    ApplicationMessageWindow messageWindow;
    
    /**
     * Values sent by setOnOff: onValue from on(), offValue from off().
     */
    double onValue = 2.0;
    double offValue = 1.0;
    
    SettingJob settingJob;
    /**
     * beamOnOffDevice only labels error messages; beamOnOffDeviceSet is the request name the
     * setting goes to and that a reply must match.
     */
    String beamOnOffDevice;
    String beamOnOffDeviceSet;

	
	
	/*
	 * Class Methods
	 */
	
	public BeamOnOff(SettingJob settingJob, 
								String beamOnOffDevice, 
								String beamOnOffDeviceSet) {
		this.settingJob         = settingJob;
		this.beamOnOffDevice    = beamOnOffDevice;
		this.beamOnOffDeviceSet = beamOnOffDeviceSet;
		messageWindow           = ApplicationMessageWindow.getApplicationMessageWindow();
	}
	
	
	/**
	 * Returns setOnOff's result, so false means a null collaborator, a job exception, a timeout or
	 * a device error.
	 */
	public boolean on() {
		if( testScan ) {
			messageWindow.info("Beam On -- not yet implemented," , darkGreen);
		} 
		else {
			messageWindow.info("Turning Beam On", darkGreen);
			return setOnOff(onValue);
		}
		return true;
	}
	
	public boolean off() {
		if( testScan ) {
			messageWindow.info("Beam Off -- not yet implemented",  darkGreen);
		} 
		else {
			messageWindow.info("Turning Beam Off",  darkGreen);
			return setOnOff(offValue);
		}
		return true;
	}
	
	private boolean setOnOff(double value) {
		// Any null collaborator makes the setting impossible, so it fails before a callback is
		// registered.
		if( settingJob == null || beamOnOffDevice == null || beamOnOffDeviceSet == null )
			return false;
		
		// Converts the value to the protobuf reply form that setData takes.
		DAQData.Reply proto = TimedNumberFactory.toProto(new TimedDouble(value));
		// Captures the current thread so the callback can interrupt this thread's sleep below.
		SettingCommunication communication = new SettingCommunication(beamOnOffDeviceSet, Thread.currentThread());
		ScanDeviceSettingCallback callback = new ScanDeviceSettingCallback(communication);
		// Registered before setData so that a fast reply still reaches the callback.
		settingJob.addDataCallback(callback);
		// Stays true only if the sleep runs its full length without an interrupt.
		boolean sleepComplete = true;
		try {
		    settingJob.setData(beamOnOffDeviceSet, proto);
		} 
		catch (JobException e) {
			messageWindow.severe(beamOnOffDevice + " JobException on set " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
			messageWindow.severe("       " + e.toString(), Color.red);
			// The callback is removed on every exit path, so later settings on the same job do not
			// reach it.
			settingJob.removeDataCallback(callback);
			return false;
        }
		
        // The setting callback interrupts this thread when the setting completes
        try {
            // If the interrupt lands before the sleep starts, Java keeps the interrupt flag set
            // and sleep throws at once, so an early reply still ends the wait.
            Thread.sleep(10000);
        } 
        catch (java.lang.InterruptedException e) {
        	sleepComplete = false;
        }
        
        // A full 10-second sleep counts as a timeout; the error and completion fields are printed
        // to show how far the setting got.
        if( sleepComplete ) {
			messageWindow.severe(beamOnOffDevice + " Setting Timeout "
							+ communication.error + "  " + communication.settingComplete, Color.red);
			settingJob.removeDataCallback(callback);
        	return false;
        }
        
        
        // error is 0 only after a non-error reply; an interrupt from anywhere else leaves the
        // initial nonzero value, which also fails here.
        if( communication.error != 0 ) {
			messageWindow.severe(beamOnOffDevice + " Setting Error "
					+ communication.error + "  " + communication.settingComplete, Color.red);
			settingJob.removeDataCallback(callback);
        	return false;
        }
        
        settingJob.removeDataCallback(callback);
        return true;
	}
	
	
	
	/*
	 * Internal Classes
	 */
	
    class SettingCommunication {
        /**
         * Shared by setOnOff and the callback: thread is the waiter to wake, and error and
         * settingComplete hold their initial values until a matching reply arrives.
         */
        public Thread thread                 = null;
        public boolean settingComplete       = false;
        public int error                     = -763;
        public String dataRequest            = null;

        SettingCommunication(String dataRequest, Thread thread) {
         	this.dataRequest = dataRequest;
        	this.thread      = thread;
        }
        
        /**
         * Restores the initial error and completion flag so the object can track another setting.
         */
        void reset() {
        	error             = -763;
        	settingComplete   = false;
        }
      }
	/**
	 * Listens to data events from the setting job and updates its communication only for an event
	 * whose request name equals dataRequest.
	 */
	class ScanDeviceSettingCallback extends TimedNumberCallback {

		SettingCommunication settingCommunication = null;
		
		ApplicationMessageWindow  messageWindow;
		
		ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
			this.settingCommunication = settingCommunication;
			messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		}
		
		/**
		 * Passing null here makes dataChanged only log error replies.
		 */
		void setSettingCommunication(SettingCommunication settingCommunication) {
			this.settingCommunication = settingCommunication;
		}

		@Override
		public void dataChanged(String requestName, TimedNumber data) {
			if( requestName == null )
				return;
			// With no communication or request name there is nothing to match, so an error reply
			// is only logged.
			if( settingCommunication == null ) {
				if (data instanceof gov.velvetro.controls.tools.timed.TimedError) {
					TimedError te = (TimedError) data;
					int errorNumber = te.getErrorNumber();
					int facilityCode = te.getFacilityCode();
					messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
					messageWindow.severe("       " + te.getMessage(), Color.red);
				}
				return;
			}
			if (settingCommunication.dataRequest == null) {
				if (data instanceof gov.velvetro.controls.tools.timed.TimedError) {
					TimedError te = (TimedError) data;
					int errorNumber = te.getErrorNumber();
					int facilityCode = te.getFacilityCode();
					messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
					messageWindow.severe("       " + te.getMessage(), Color.red);
				}
				return;
			}

			// Replies for other requests on the same job are ignored.
			if (!settingCommunication.dataRequest.equals(requestName)) {
				return;
			}

			// Stays 0 for a non-error reply, which setOnOff treats as success.
			int errorNumber = 0;
			if (data instanceof gov.velvetro.controls.tools.timed.TimedError) {
				TimedError te = (TimedError) data;
				int facilityCode = te.getFacilityCode();
				errorNumber = te.getErrorNumber();
				messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
				messageWindow.severe("       " + te.getMessage(), Color.red);
				// Folds the facility and error numbers into the single code that setOnOff tests
				// against 0.
				errorNumber = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
			}
			// Both fields are written before the interrupt below, so the woken thread reads this
			// reply's result.
			synchronized (settingCommunication) {
				settingCommunication.error = errorNumber;
				settingCommunication.settingComplete = true;
			}

			// With no thread, the result is only recorded.
			if (settingCommunication.thread != null)
				settingCommunication.thread.interrupt();
		}
	}
	
}
