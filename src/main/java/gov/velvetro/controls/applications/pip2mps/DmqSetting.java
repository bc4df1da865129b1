/*
 * Sends values to one device property through a setting job and records the outcome. The instance
 * is its own data callback: dataChanged marks the job completed on any reply and, for an
 * ErrorSample with a negative error number, stores an error text in status. The setting methods
 * turn a double or a double array into a proto reply and push it, calling stop when the push
 * throws.
 */
package gov.velvetro.controls.applications.pip2mps;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DmqSetting implements DataCallback {
    private final DaqClient daqClient;
    private final SettingJob settingJob;
    private String name;
    /**
     * Set by dataChanged on the first reply of any kind and never reset.
     */
    private boolean isCompleted = false;
	private boolean isStopped = false;
	/**
	 * Stays "OK" unless a reply carries a negative error number.
	 */
	private String status = "OK";

	/**
	 * Builds its own client and enables setting for 10 minutes; name stays null here, so getName
	 * returns null.
	 */
	public DmqSetting(String property) throws Exception {

        Set<String> props = new HashSet<String>(Arrays.asList(property + ""));
        assert props != null;

        daqClient = new DaqClient();
        daqClient.setCredentialHandler(new DefaultCredentialHandler());

        settingJob = daqClient.createSettingJob(props);
        settingJob.addDataCallback(this);
        daqClient.enableSetting(10, TimeUnit.MINUTES);
    }

    /**
     * Uses the caller's client and does not call enableSetting on it.
     */
    public DmqSetting(DaqClient client, String property) throws Exception {

        daqClient = client;
		this.name = property;

        Set<String> props = new HashSet<String>(Arrays.asList(property + ""));

        settingJob = daqClient.createSettingJob(props);
        settingJob.addDataCallback(this);
    }

    /**
     * Returns "OK" whenever it returns normally; on failure the job is disposed through stop and
     * the exception is rethrown.
     */
    public String  setting(String device, double value) throws Exception {

		String ret = "OK";
		System.out.println("Attempting Seting to " + device + " : " + daqClient.isSettingEnabled() );

		try{
			setData(device + "", value);
		} 
		catch (Exception e) {
			ret = "ERROR: Setting Failed: " + e.getMessage();
			System.out.println("Setting to " + device + " Failed: " + e );
			stop();
			throw e;			
		}
		return ret;
	}

    public String setting(String device, double values[] ) throws Exception {

		String ret = "OK";

		try{
			setData(device + "", values);
		} 
		catch (Exception e) {
			ret = "ERROR: Setting " + device + " Failed: " + e.getMessage();
			stop();
			throw e;			
		}
		return ret;
	}

    @Override
    public void dataChanged(String property, DAQData.Reply data) {
        System.out.println("\n\t>>> " + property + "\t" + data);
		if ( data instanceof DAQData.Reply.ErrorSample){
			DAQData.Reply.ErrorSample errs = (DAQData.Reply.ErrorSample)data;
			// Only negative error numbers change status; zero and positive ones leave it as it
			// was.
			if ( errs.errorNumber < 0 ){
				status = "ERROR: " + name + " : " + errs.message;
			}			
		}
		isCompleted = true;
    }

	public String getName(){
		return name;
	}

	public boolean isCompleted(){
		return isCompleted;
	}
	public String getStatus(){
		return status;
	}


    /**
     * isStopped turns repeated calls into no-ops, so the setting methods and the shutdown hook can
     * both call it; only the job is disposed, the client stays open.
     */
    public void stop() {
		if ( isStopped ){
			return;
		}
		isStopped = true;
        try {
            settingJob.dispose();
        } catch (Exception ignore) {}
		System.out.println("\nBye.");
    }

    public void setData(String device, double value) throws JobException {
        TimedDouble d = new TimedDouble(value);
        DAQData.Reply r = TimedNumberFactory.toProto(d);
		System.out.println("Starting setting job");
        settingJob.setData(device, r);
		System.out.println("Ending setting job");
    }

    public void setData(String device, double values[] ) throws JobException {
        TimedDoubleArray darr = new TimedDoubleArray(values);
        DAQData.Reply r = TimedNumberFactory.toProto(darr);
        settingJob.setData(device, r);
    }

    @SuppressWarnings("unused")
    private static class ShutdownHookImpl extends Thread {

        final DmqSetting instance;

        ShutdownHookImpl(DmqSetting instance) {
            super();
            assert instance != null;
            this.instance = instance;
        }

        @Override
        public void run() {
            instance.stop();
        }
    }

    /**
     * Prefixes the text with the last four digits of the millisecond clock, for example 123456789
     * gives 6789.
     */
    private void pln(String s) {
        System.out.println(System.currentTimeMillis() % 10000 + " : " + s);
    }
}
