/*
 * Sends settings to a list of devices through a setting job. setData takes the value stored in a
 * DeviceReader and can wait until the job reports a newer reading for that device. A DataCallback
 * on the job fills the readers and tracks the connection, and staleData on the reader shows when
 * the set has been confirmed. main sets up the client, registers a shutdown hook that disposes job
 * and client, then turns a control off and on with two set values.
 */
package gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedBasicControl;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class DeviceSetterListJob {
	
	private final SettingJob settingJob;
	private DataCallback dataCallback;
	// constructor will set list device names
	// start waiting for devices to be set on settingJob
	// get data and put it in my device objects array
	private DeviceReader[] deviceReaderArray;
	
	public DeviceSetterListJob(DeviceReader[] deviceReaderArray, DaqClient fnalDaqClient) throws Exception {
		this.deviceReaderArray = deviceReaderArray;
		
	    final String[] devices = new String[deviceReaderArray.length];
	    // setup names for devices with events
		for (int ii=0; ii<devices.length; ii++) {
			devices[ii] = deviceReaderArray[ii].getDeviceNameWithEvent();
		}
		HashSet<String> deviceHashSet = new HashSet<String>(Arrays.asList(devices));
		assert deviceHashSet != null;

		// The callback on this job feeds readbacks into the same readers that hold the values to
		// send.
		this.settingJob = fnalDaqClient.createSettingJob(deviceHashSet);
		
		dataCallback = new DataCallback(this.deviceReaderArray);
		settingJob.addDataCallback(dataCallback);
	}
	
	public DeviceReader[] getDeviceReaderArray() {
		return deviceReaderArray;
	}

	
	public boolean isConnected() {
		return dataCallback.isConnected();
	}

	public void stop() {
		try {
			settingJob.dispose();
		}
		catch (Exception e) {  /* ignored, no recourse */
		}
		return;
	}
	
	/**
	 * Converts the reader's value to a reply, waits up to about 10 seconds (ten 1-second sleeps)
	 * for a connection, then sends it. With wait set, it polls every 100 ms until the reader's
	 * time stamp passes the one taken before the set. It throws JobException after 101 polls,
	 * about 10 seconds, or when no connection came.
	 */
	public void setData(DeviceReader deviceReader, boolean wait) throws JobException {
		DAQData.Reply reply = TimedNumberFactory.toProto(deviceReader.getDevicedata());
		
		int ii = 0;
		while (!isConnected()) {
			DeviceSetterListJob.snooze(1000);
			if (++ii == 10) {
				break;
			}
		}
		if (isConnected()) {
			// Taken before sending, so any update stamped later counts as the confirmation.
			Date timeBeforeSet = new Date(deviceReader.getTimeStamp().getTime());
			settingJob.setData(deviceReader.getDeviceNameWithEvent(), reply);
			
			int nWaits = 0;
			if (wait) {
				// staleData stays true until addData stores a newer time stamp for this device.
				while (deviceReader.staleData(timeBeforeSet)) {
					DeviceSetterListJob.snooze(100);
					if (++nWaits > 100) {
						throw new JobException(-1, -1, "Waited to long for setting");
					}
				}
			}
		} else {
			throw new JobException(-1, -1, "Too many tries to connect");
		}
	}
	
	private static class ShutdownHookImpl extends Thread {
    	final DeviceSetterListJob instance;
    	final DaqClient daqClient;
	    ShutdownHookImpl(final DeviceSetterListJob instance, final DaqClient daqClient) {
	    	super();
	        assert instance != null;
	        this.instance = instance;
	        this.daqClient = daqClient;
	    }

	    @Override
		public void run() {
	    	instance.stop();
	    	try {
	    		daqClient.dispose();
	    	}
	    	catch (Exception e) {
	    		/* ignored, no recourse */
	    	}
	    	return;
	    }
	}
	
	/**
	 * An interrupt is printed and swallowed: the sleep ends early and the interrupt flag is not
	 * restored.
	 */
	static void snooze(final int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the control Off and the setting to 2.0, pauses 5 seconds, then sets On and 6.0. Each
	 * set waits for its readback before the next one starts.
	 */
	public static void main(String[] args) throws Exception {
		final DeviceReader[] deviceReaderArray = new DeviceReader[2];
		deviceReaderArray[0] = new DeviceReader("Z:CACHE.CONTROL");
		deviceReaderArray[1] = new DeviceReader("Z:CACHE.SETTING");
		
		final DaqClient fnalDaqClient = new DaqClient();
		fnalDaqClient.setCredentialHandler(new DefaultCredentialHandler());
		// Enables settings for 10 minutes, which covers the waits in this sequence.
		fnalDaqClient.enableSetting(10, TimeUnit.MINUTES);
		
		final DeviceSetterListJob setterListJob = new DeviceSetterListJob(deviceReaderArray, fnalDaqClient);
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(setterListJob, fnalDaqClient));
		
		deviceReaderArray[0].setDevicedata(new TimedBasicControl(DAQData.BasicControl.Off));
		setterListJob.setData(deviceReaderArray[0], true);
		deviceReaderArray[1].setDevicedata(new TimedDouble(2.0));
		setterListJob.setData(deviceReaderArray[1], true);
		DeviceSetterListJob.snooze(5000);
		deviceReaderArray[0].setDevicedata(new TimedBasicControl(DAQData.BasicControl.On));
		setterListJob.setData(deviceReaderArray[0], true);
		deviceReaderArray[1].setDevicedata(new TimedDouble(6.0));
		setterListJob.setData(deviceReaderArray[1], true);
		
	}

}
