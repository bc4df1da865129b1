/*
 * Sets one value on one device. The constructor opens its own DaqClient with default credentials,
 * creates a setting job for the name with "@I", registers itself for callbacks and enables setting
 * for one minute. setting sends the value once and then disposes the job and client whether the
 * send succeeds or fails, so each instance serves a single call.
 */
package gov.velvetro.controls.applications.astamps.registers;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class DmqSetting extends TimedNumberCallback {
	private final DaqClient daqClient;
	private final SettingJob		settingJob;

	public DmqSetting(String pvname) throws Exception
	{
		HashSet<String> names = new HashSet<String>(Arrays.asList(pvname + "@I"));
		assert names != null;

        daqClient = new DaqClient();
        daqClient.setCredentialHandler(new DefaultCredentialHandler());
		settingJob	= daqClient.createSettingJob(names);
        settingJob.addDataCallback(this);
        daqClient.enableSetting(1, TimeUnit.MINUTES);
    }

	public int setting(String pvname, double value) throws Exception
	{
		int ret = 0;
		try
		{
			setData(pvname + "@I", value);
		}
		catch (Exception ex)
		{
			stop();
			throw ex;
		}
		stop();
		return ret;
	}

	/**
	 * DataCallback implementation
	 */
	@Override
	public void dataChanged(final String name, final TimedNumber data) {
		System.out.println("\n\t" + ">>> " + name + "\t" + data);
	}
  
	/**
	 * Disposes the job before the client and ignores failures from either, so repeated calls do
	 * not throw.
	 */
	public void stop() {
    try {
      settingJob.dispose();
    } catch (Exception ex) {}
    try {
      daqClient.dispose();
    } catch (Exception ex) {}
    System.out.println("\nBye." );
  }

	public void setData(String pvname, double value) throws JobException
	{
      // Wraps the value as a TimedDouble and converts it to the protocol reply form the job sends.
      DAQData.Reply pb = TimedNumberFactory.toProto(new TimedDouble(value));
      settingJob.setData(pvname, pb);
    }

  	/**
  	 * Thread that calls stop on the given instance when run.
  	 */
  	private static class ShutdownHookImpl extends Thread {
  		final DmqSetting instance;

  		ShutdownHookImpl(final DmqSetting instance) {
  			super();
  			assert instance != null;
  			this.instance = instance;
  		}
  		public void run() {	instance.stop(); }
  	}
  
  private void pln(String s) {
    // The prefix is milliseconds modulo 10000; a clock of 123456789 prints as 6789.
    System.out.println(System.currentTimeMillis() % 10000 + " : " + s);
  }
}
