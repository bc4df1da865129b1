package gov.velvetro.controls.applications.settingstester;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DmqSettings extends TimedNumberCallback{
    private final DaqClient daqClient;
    private final gov.velvetro.controls.service.dmq.SettingJob settingJob;
    /**
     * Starts with no permits, so each tryAcquire waits for a reply that arrived after the previous
     * permit was taken.
     */
    private final Semaphore replies = new Semaphore(0);

	public static void main(String args[]){
		try {
			DmqSettings dmqs = new DmqSettings("Z:CACHE");
			int ret = dmqs.setting("Z:CACHE", 99);
			System.out.println("Setting response: " + ret);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public DmqSettings(String property) throws Exception {

		Set<String> props = new HashSet<String>(Arrays.asList(property + "@I"));
		assert props != null;

		daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());

		settingJob = daqClient.createSettingJob(props);
		settingJob.addDataCallback(this);
		daqClient.enableSetting(1,TimeUnit.MINUTES);
	}

	/**
	 * Always returns 0 when it does not throw. It sets once the server's pending status tells that
	 * its side of the job is up, and waits for the answer (up to 30 s each); both paths then call
	 * stop, so the job and client are disposed afterwards.
	 */
	public int setting(String dev, double value) throws Exception {

		int ret = 0;
		try {
			// The boolean from tryAcquire is not checked, so after 30 s without a reply the set
			// still goes ahead.
			replies.tryAcquire(30, TimeUnit.SECONDS);
			setData(dev + "@I", value);
			replies.tryAcquire(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			stop();
			throw e;
		}
		stop();
		return ret;
	}

	/**
	 * Runs for every reply, including the one that answers the set itself, and each run frees one
	 * waiting tryAcquire.
	 */
	@Override
	public void dataChanged(String property, TimedNumber data) {
		System.out.println("\n\t>>> " + property + "\t" + data);
		replies.release();
	}

	/**
	 * There is no guard against a second call; each call disposes the job and the client again and
	 * ignores any exception.
	 */
	public void stop() {
		try {
			settingJob.dispose();
		} catch (Exception ignore) {}
		try {
			daqClient.dispose();
		} catch (Exception ignore) {}
		System.out.println("\nBye.");
	}

	public void setData(String device, double value) throws JobException  {
		TimedDouble d = new TimedDouble(value);
		DAQData.Reply r = TimedNumberFactory.toProto(d);
		settingJob.setData(device, r);
	}

	@SuppressWarnings("unused")
	private static class ShutdownHookImpl extends Thread {

		final DmqSettings instance;

		ShutdownHookImpl(DmqSettings instance) {
			super();
			assert instance != null;
			this.instance = instance;
		}

		@Override
		public void run() {
			instance.stop();
		}
	}

	private void pln(String s) {
		System.out.println(System.currentTimeMillis() % 10000 + " : " + s);
	}

}
