/*
 * Starts a reading job for the names of the given DeviceReaders. A shared DataCallback routes each
 * update into the matching reader, so the caller's array holds the latest values. Callers can ask
 * whether the job has connected and whether any reader is stale. Stop, or the shutdown hook set by
 * main, releases the job; the hook also releases the client.
 */
package gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class DeviceReaderListJob {
	
	private final ReadingJob readingJob;
	private DataCallback dataCallback;
	// constructor will set list device names
	// start waiting for devices to be set on readingJob
	// get data and put it in my device objects array
	private DeviceReader[] deviceReaderArray;
	
	public DeviceReaderListJob(DeviceReader[] deviceReaderArray, DaqClient fnalDaqClient) throws Exception {
		this.deviceReaderArray = deviceReaderArray;
		
	    final String[] devices = new String[deviceReaderArray.length];
	    // setup names for devices with events
		for (int ii=0; ii<devices.length; ii++) {
			devices[ii] = deviceReaderArray[ii].getDeviceNameWithEvent();
		}
		// Duplicate names collapse into one request; the callback still hands each update only to
		// the first matching reader.
		HashSet<String> deviceHashSet = new HashSet<String>(Arrays.asList(devices));
		assert deviceHashSet != null;

		this.readingJob = fnalDaqClient.createReadingJob(deviceHashSet);
		
		// Gets the same array the caller passed, so updates show up in the caller's readers.
		dataCallback = new DataCallback(this.deviceReaderArray);
		readingJob.addDataCallback(dataCallback);
	}
	
	public DeviceReader[] getDeviceReaderArray() {
		return deviceReaderArray;
	}

	
	/**
	 * True if any reader has had no update after the given time, so one lagging device makes the
	 * whole list stale.
	 */
	public boolean staleData(Date timeStamp) {
		for (int ii=0; ii<deviceReaderArray.length; ii++) {
			if (timeStamp.getTime() >= deviceReaderArray[ii].getTimeStamp().getTime()) {
				return true;
			}
		}
		return false;
	}

	public boolean isConnected() {
		return dataCallback.isConnected();
	}

	/**
	 * Exceptions from dispose are swallowed, so stop can run from a shutdown hook without failing.
	 */
	public void stop() {
		try {
			readingJob.dispose();
		}
		catch (Exception e) {  /* ignored, no recourse */
		}
		return;
	}
	
	/**
	 * On JVM shutdown, disposes the job first, then the client it was made from.
	 */
	private static class ShutdownHookImpl extends Thread {
    	final DeviceReaderListJob instance;
    	final DaqClient daqClient;
	    ShutdownHookImpl(final DeviceReaderListJob instance, final DaqClient daqClient) {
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
	 * Reads one device with the event suffix "e,02". main returns right after the hook is
	 * registered; data arrives through the callback.
	 */
	public static void main(String[] args) throws Exception {
		final DeviceReader[] deviceReaderArray = new DeviceReader[1];
		deviceReaderArray[0] = new DeviceReader("Z:CACHE@e,02");
		
		final DaqClient fnalDaqClient = new DaqClient();
		fnalDaqClient.setCredentialHandler(new DefaultCredentialHandler());
		fnalDaqClient.enableSetting(2, TimeUnit.MINUTES);
		
		final DeviceReaderListJob readerListJob = new DeviceReaderListJob(deviceReaderArray, fnalDaqClient);
		Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(readerListJob, fnalDaqClient));
		
	}

}
