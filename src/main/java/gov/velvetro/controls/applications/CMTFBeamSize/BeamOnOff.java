/*
 * Switches the beam by writing one of two fixed values to a setting device through a shared
 * SettingJob. When testScan is set, on and off only log and report success. Otherwise setOnOff
 * registers a callback tied to a SettingCommunication record, sends the setting, and sleeps until
 * the callback interrupts it or ten seconds pass. It then reads the record the callback filled in,
 * and it removes the callback on every exit after registering it.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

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

public class BeamOnOff
{
SettingJob settingJob;
String beamOnOffDevice; 
String beamOnOffDeviceSet;
boolean testScan = false;
Color darkGreen = CMTFBeamSize.darkGreen;
ApplicationMessageWindow messageWindow;
double onValue = 2.;
double offValue = 1.;


public BeamOnOff(SettingJob settingJob, String beamOnOffDevice, String beamOnOffDeviceSet) {
	this.settingJob = settingJob;
	this.beamOnOffDevice = beamOnOffDevice;
	this.beamOnOffDeviceSet = beamOnOffDeviceSet;
	messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
}

public boolean on() {
	if(testScan) {
		messageWindow.info("Beam On -- not yet implemented,", darkGreen);
		return true;
	}
	messageWindow.info("Turning Beam On", darkGreen);
	return setOnOff(onValue);
}

public boolean off() {
	if(testScan) {
		messageWindow.info("Beam Off -- not yet implemented", darkGreen);
		return true;
	}
	messageWindow.info("Turning Beam Off", darkGreen);
	return setOnOff(offValue);

}

private boolean setOnOff(double value) {
	// A missing job or device name returns false before any callback is registered, so there is
	// nothing to remove.
	if((settingJob == null) || (beamOnOffDevice == null) || (beamOnOffDeviceSet == null)) {
		return false;
	}
	
	TimedDouble timedN = new TimedDouble(value);
	DAQData.Reply reply = TimedNumberFactory.toProto(timedN);
	// The record holds the set-device name, which the callback compares with each reply's
	// dataRequest. It also holds the current thread, so the callback can wake this call.
	SettingCommunication settingCommunication = new SettingCommunication(beamOnOffDeviceSet, Thread.currentThread());
	ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);
	// Registering before setData means a reply that arrives before setData returns still reaches
	// the callback.
	settingJob.addDataCallback(scanDeviceSettingCallback);
	try {
		settingJob.setData(beamOnOffDeviceSet, reply);
	}
	catch (JobException e) {
		messageWindow.severe(beamOnOffDevice + " JobException on set " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
		messageWindow.severe("       " + e.toString(), Color.red);
		settingJob.removeDataCallback(scanDeviceSettingCallback);
		return false;
	}
	// the callback interrupts this thread when the setting completes
	boolean breakout = true;
	try {Thread.sleep(10000);}	
	catch(InterruptedException ee)
		{breakout = false;	}
	if(breakout) {
		messageWindow.severe(beamOnOffDevice + " Setting Timeout " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
		settingJob.removeDataCallback(scanDeviceSettingCallback);
		return false;
	}
	else if(settingCommunication.error != 0) {
		messageWindow.severe(beamOnOffDevice + " Setting Error " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
		settingJob.removeDataCallback(scanDeviceSettingCallback);
		return false;
	}
	// remove data callback
	settingJob.removeDataCallback(scanDeviceSettingCallback);
	return true;
}

/**
 * This record is shared by the waiting thread and the callback. error stays at -763 and
 * settingComplete stays false until the callback writes them, and reset restores both.
 */
class SettingCommunication {
	public Thread thread = null;
	public boolean settingComplete = false;
	public int error = -763;
	public String dataRequest = null;
	
	SettingCommunication(String dataRequest, Thread thread) {
		this.dataRequest = dataRequest;
		this.thread = thread;
	}
	void reset()
		{
		error = -763;
		settingComplete = false;
		}
}

class ScanDeviceSettingCallback extends TimedNumberCallback {
	SettingCommunication settingCommunication = null;
	ApplicationMessageWindow messageWindow;
	
	ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
		this.settingCommunication = settingCommunication;
		this.messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}

	void setSettingCommunication(SettingCommunication settingCommunication) {
		this.settingCommunication = settingCommunication;
	}

	@Override
	public void dataChanged(String dataRequest, TimedNumber timedNumber) {
		if(dataRequest == null) {
			return;
		}
		if(settingCommunication == null) {
			if(timedNumber instanceof TimedError) {
				TimedError timedError = (TimedError) timedNumber;
				int errorNumber = timedError.getErrorNumber();
				int facilityCode = timedError.getFacilityCode();
				messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
				messageWindow.severe("       " + timedError.getMessage(), Color.red);
			}
			return;
		}
			
		if(settingCommunication.dataRequest == null) {
			if(timedNumber instanceof TimedError) {
				TimedError timedError = (TimedError) timedNumber;
				int errorNumber = timedError.getErrorNumber();
				int facilityCode = timedError.getFacilityCode();
				messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
				messageWindow.severe("       " + timedError.getMessage(), Color.red);
			}
			return;
		}
		if(!settingCommunication.dataRequest.equals(dataRequest)) {
			return;
		}
		int errorNumber = 0;
		int facilityCode = 0;
		if(timedNumber instanceof TimedError) {
			TimedError timedError = (TimedError) timedNumber;
			errorNumber = timedError.getErrorNumber();
			facilityCode = timedError.getFacilityCode();
			messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
			messageWindow.severe("       " + timedError.getMessage(), Color.red);
			// The facility and error numbers are folded into one code before storage, so error
			// ends up 0 only for a non-error reply.
			errorNumber = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
		}
		// Both fields are written together under the record's lock before the interrupt below
		// wakes the waiting thread.
		synchronized(settingCommunication) {
			settingCommunication.error = errorNumber; 
			settingCommunication.settingComplete = true;
		}
		if(settingCommunication.thread != null) { 
			settingCommunication.thread.interrupt();
		}
	}
}
}
