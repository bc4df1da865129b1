/*
 * Pairs one device's SettingJob with the DIODMQSettingCallback it reports to. DIODMQ caches these
 * per device, sends values through setData, and reads replies from the callback.
 */
package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Arrays;
import java.util.HashSet;

class DIODMQSettingJob
{
	private SettingJob job;
	private DIODMQSettingCallback settingCallback;

	/**
	 * Creates the setting job for a one-element device set and registers a fresh callback on it
	 * straight away.
	 */
	DIODMQSettingJob(DaqClient client, String deviceName)
	{
	    String reqDevices[] = new String[1];
	    reqDevices[0] = deviceName;
		job = client.createSettingJob(new HashSet<String>(Arrays.asList(reqDevices)));
		settingCallback = new DIODMQSettingCallback();
        job.addDataCallback(settingCallback);
	}
	
	public SettingJob getSettingJob()
	{
		return job;
	}
	
	public DataCallback getDataCallback()
	{
		return settingCallback;
	}
	
	public void setData(String deviceName, DAQData.Reply reply) throws JobException
	{
		job.setData(deviceName, reply);
	}
}
