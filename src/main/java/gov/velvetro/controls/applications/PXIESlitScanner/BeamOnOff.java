package gov.velvetro.controls.applications.PXIESlitScanner;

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

/**
 * Simple utility class uses a settingJob to set the primary intensity device
 * a single Beam ON value and a single beamOff Value.
 */
public class BeamOnOff {

	boolean testScan = false;
	Color darkGreen = PXIESlitScanner.darkGreen;
	ApplicationMessageWindow messageWindow;
	double onValue = 2.0;
	double offValue = 1.0;
	SettingJob settingJob;
	String beamOnOffDevice;
	String beamOnOffDeviceSet;
	
	// -------------------------------------------------------------------------------
	// Constructor
	public BeamOnOff(SettingJob settingJob, String beamOnOffDevice, String beamOnOffDeviceSet) {
		this.settingJob = settingJob;
		this.beamOnOffDevice = beamOnOffDevice;
		this.beamOnOffDeviceSet = beamOnOffDeviceSet;
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}

	// -------------------------------------------------------------------------------
	// turn beam on and return true if successful
	public boolean on() {
		boolean onOffSuccessful = true;
		if (testScan) {
			messageWindow.info("Beam On -- not yet implemented,", darkGreen);
			onOffSuccessful = true;
		} 
		else {
			messageWindow.info("Turning Beam On", darkGreen);
			onOffSuccessful = setOnOff(onValue);
		}
		return onOffSuccessful;
	}
	
	// -------------------------------------------------------------------------------
	// turn beam off and return true if successful
	public boolean off() {
		boolean onOffSuccessful = true;
		if (testScan) {
			messageWindow.info("Beam Off -- not yet implemented", darkGreen);
			onOffSuccessful = true;
		} 
		else {
			messageWindow.info("Turning Beam Off", darkGreen);
			onOffSuccessful = setOnOff(offValue);
		}
		return onOffSuccessful;
	}
	
	// -------------------------------------------------------------------------------
	// set beam value and return true if successful
	private boolean setOnOff ( double value) {
		
		if (settingJob == null || beamOnOffDevice == null || beamOnOffDeviceSet == null)
			return false;

		boolean onOffSuccessful = true;
		
		// initialize communication device
		SettingCommunication settingCommunication = new SettingCommunication(beamOnOffDeviceSet, Thread.currentThread());
		
		// set ADD callback to receive values from the scanDevices		
		ScanDeviceSettingCallback scanDeviceSetting = new ScanDeviceSettingCallback(settingCommunication);
		settingJob.addDataCallback(scanDeviceSetting);
		
		// begin scan
		DAQData.Reply pp = TimedNumberFactory.toProto(new TimedDouble(value));

		boolean interruptedException = true;
		try {
			settingJob.setData(beamOnOffDeviceSet,pp);
			interruptedException = false;		// no exception
		} catch(JobException e) {
			interruptedException = false;
			messageWindow.severe(beamOnOffDevice + " JobException on set " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
			messageWindow.severe("       " + e.toString(), Color.red);
			settingJob.removeDataCallback(scanDeviceSetting);
		    return false;
		}
		try {
			Thread.sleep(10000);				// Command sent: wait for response (ten seconds)
		}
		catch (InterruptedException e) {
			interruptedException = true;	// Thread interrupted by the setting callback: response received
		}
		// sleep not interrupted: no response within ten seconds
		if (!interruptedException) {
			messageWindow.severe(beamOnOffDevice + " Setting Timeout " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
			settingJob.removeDataCallback(scanDeviceSetting);
		    return false;
		}
		else if ( settingCommunication.error != 0) {
			messageWindow.severe(beamOnOffDevice + " Setting Error " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
			settingJob.removeDataCallback(scanDeviceSetting);
			return false;
		}
		else {
			settingJob.removeDataCallback(scanDeviceSetting);
		    return true;
		}
	}
	
	// -------------------------------------------------------------------------------
	// scanDevice data setting communication device
	class SettingCommunication {
		public Thread thread = null;
		public boolean settingComplete = false;
		public int error = -763;
		public String dataRequest = null;
		
		SettingCommunication(String device, Thread t) {
			dataRequest = device;
			thread = t;
		}
		
		void reset () {
			// after use, reset to default
			settingComplete = false;
			error = -763;
		}
	}

	// -------------------------------------------------------------------------------
	// scanDevice setting callback
	class ScanDeviceSettingCallback extends TimedNumberCallback {
		SettingCommunication settingCommunication = null;
		ApplicationMessageWindow messageWindow;
		
		ScanDeviceSettingCallback (SettingCommunication settingCommunication) {
			this.settingCommunication = settingCommunication;
			messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		}


		void setSettingCommunication( SettingCommunication settingCommunication) {
			this.settingCommunication = settingCommunication;
		}
	
		@Override
		public void dataChanged ( String name, TimedNumber tn ) {
			
			// Ignore null data reply names
			if ( name == null )
				return;
			
			// settingCommunication has been set to null
			// setting has not been initiated
			if ( settingCommunication == null) {
				if (tn instanceof TimedError) {
					TimedError te = (TimedError) tn;
					int error = te.getErrorNumber();
					int facilityCode = te.getFacilityCode();
					messageWindow.severe("Error on Set" + facilityCode + " " + error, Color.red);
					messageWindow.severe("       " + te.getMessage(), Color.red);
				}
				return;  // ignore updates not in set
			}
			
			// settingCommunication has been "reset"
			// setting has not been initiated
			if( settingCommunication.dataRequest == null) {
				if (tn instanceof TimedError) {
					TimedError te = (TimedError) tn;
					int error = te.getErrorNumber();
					int facilityCode = te.getFacilityCode();
					messageWindow.severe("Error on Set" + facilityCode + " " + error, Color.red);
					messageWindow.severe("       " + te.getMessage(), Color.red);
				}
				return;  // ignore updates not in set
			}
			
			// check match
			if (!settingCommunication.dataRequest.equals(name))
				return;
			
			// If tn is a TimedError, the setting failed
			int error = 0;
			if ( tn instanceof TimedError) {
				TimedError te = (TimedError) tn;
				error = te.getErrorNumber();
				int facilityCode = te.getFacilityCode();
				messageWindow.severe("Error on Set" + facilityCode + " " + error, Color.red);
				messageWindow.severe("       " + te.getMessage(), Color.red);
				error = AcnetError.facilityErrorToErrorCode(facilityCode, error);  // store error(error code)
			 }
			
			synchronized (settingCommunication ) {
				settingCommunication.error = error;  // store error(0 if tn not TimedError - normal return)
				settingCommunication.settingComplete = true;
			}
			
			// notify
			if ( settingCommunication.thread != null)
				settingCommunication.thread.interrupt();
		}
	}
}
