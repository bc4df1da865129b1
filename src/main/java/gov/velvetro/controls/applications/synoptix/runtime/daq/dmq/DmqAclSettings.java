/*
 * Sends ACL requests to a reply device by writing bytes as a setting and waiting for that device's
 * acknowledgement. Each public method builds an AclRequest with a mode and the caller's ID,
 * compresses it and passes the bytes, widened to doubles, to transmitSetting. That method opens a
 * setting job through a Setting, waits for the job-started reply, pauses for a configurable
 * startup delay, writes the data and then waits for the reply to that write. One 3000 ms timer,
 * armed before the first wait, bounds both waits. The result is 0 on success, a negative code
 * built from the error reply, or ERROR_SETTING_TIMEOUT.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.applications.synoptix.property.AclRequest;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DmqAclSettings
{
	public static final int SETTING_ACKNOWLEDGE_TIMEOUT = 3000;
	
	public static final int ERROR_FATAL = -9;
	public static final int ERROR_SETTING_TIMEOUT = -3;

	private String replyDevice = System.getProperty("Synoptic.acl.reply-device","G:ACLD0");
	private final DaqClient client;
	
	private int settingStartup;
	
	public DmqAclSettings(DaqClient client)
	{
		this.client  = client;
		try {
			// Startup delay in milliseconds, default 500; an unparsable property also gives 500,
			// and zero or a negative value skips the pause.
			settingStartup = Integer.parseInt(System.getProperty("Synoptic.acl.setting-startup", "500"));
		}
		catch(Exception e) {
			settingStartup = 500;
		}
	}


	public int sendRequest(String aclID, int ticket, int slot, String text)
	throws Exception
	{
		try
		{
			
			AclRequest req = new AclRequest();
			req.mode  = 1;
			req.aclID = aclID;
			// Only this mode parses caller text; the other modes send just the mode and the ID.
			req.parse(text.trim());
			// compress is called twice, once for the length and once for the data, so both calls
			// must yield the same bytes.
			return transmitSetting(
					replyDevice(ticket),
					slot,
					req.compress().length,
					doubles(req.compress())
			);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public int completeRequest(String aclID,int ticket,int slot)
	throws Exception
	{
		try
		{
			AclRequest req = new AclRequest();
			req.mode  = 2;
			req.aclID = aclID;
			return transmitSetting(
					replyDevice(ticket),
					slot,
					req.compress().length,
					doubles(req.compress())
			);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public int cancelRequest(String aclID,int ticket,int slot)
	throws Exception
	{
		try
		{
			AclRequest req = new AclRequest();
			req.mode  = 3;
			req.aclID = aclID;
			return transmitSetting(
					replyDevice(ticket),
					slot,
					req.compress().length,
					doubles(req.compress())
			);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public int cancelAllRequests(String aclID)
	throws Exception
	{
		try
		{
			AclRequest req = new AclRequest();
			req.mode  = 4;
			req.aclID = aclID;
			// Cancel-all always goes to reply device 1 at offset 0, whatever ticket or slot
			// earlier requests used.
			return transmitSetting(
					replyDevice(1),
					0,
					req.compress().length,
					doubles(req.compress())
			);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	private String replyDevice(int idx)
	{
		return replyDevice+idx;
	}

	private double[] doubles(byte[] bytes)
	{
		double[] data = new double[bytes.length];
		for(int i = 0;i < bytes.length;i++)
		{
			// Bytes are signed, so a byte of -56 becomes -56.0, not 200.0.
			data[i] = bytes[i];
		}
		return data;
	}
	
	private int transmitSetting(String devName,int offset,int length,double[] data)
	throws Exception
	{
		try
		{
			// For ticket 1, slot 0 and 37 bytes with the default property this is
			// G:ACLD01.SETTING{0:37}; the same string later keys the acknowledgement in the status
			// map.
			String req = devName+".SETTING{"+offset+":"+length+"}";
			final HashMap<String,Integer> hash = new HashMap<String,Integer>();
			Setting setting = new Setting(req,hash);

			setting.start();
			// Arms the timeout once the job exists; the flag it sets ends both waiting loops.
			setting.schedule();

			boolean isWait;
			synchronized(hash)
			{
				isWait = !hash.containsKey("STARTED");
			}

			// Polls every 10 ms; an interrupt also ends the wait early.
			while(!Thread.interrupted() && isWait && !setting.isTimeout)
			{
				try
				{
					Thread.sleep(10);
				}
				catch(Exception e)
				{
				}
                synchronized(hash)
                {
                    isWait = !hash.containsKey("STARTED");
                }
			}
			if(setting.isTimeout)
			{
				setting.stop();
				return ERROR_SETTING_TIMEOUT;
			}
			// The pause counts against the same 3000 ms timer, so a long delay leaves less time
			// for the acknowledgement.
			if(settingStartup > 0) {
				try {
					Thread.sleep(settingStartup);
				} catch (Exception e) {}
			}
			try
			{
				setting.setData(req,data);
			}
			catch(Exception e)
			{
				setting.stop();
				throw e;
			}
			synchronized(hash)
			{
				// The acknowledgement is recognised by a reply whose device name equals the
				// request string.
				isWait = !hash.containsKey(req);
			}
			while(!Thread.interrupted() && isWait && !setting.isTimeout)
			{
				try
				{
					Thread.sleep(10);
				}
				catch(Exception e)
				{
				}
        synchronized(hash)
        {
          isWait = !hash.containsKey(req);
        }
			}
			setting.stop();
			// 0 means success; an error reply gives minus 256 times the facility code plus the
			// error number.
			return setting.isTimeout ? ERROR_SETTING_TIMEOUT
			: hash.get(req);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	private class Setting implements DataCallback, Runnable
	{
		protected boolean isTimeout = false;
		private final String dataRequest;
		private long started = System.currentTimeMillis();
		private final HashMap<String,Integer> status;
		private SettingJob settingJob;
		
		public Setting(String req, HashMap<String,Integer> status)
		throws Exception
		{
			dataRequest = req;
			this.status = status;
		}

		public void start() throws Exception
		{
			try
			{
				settingJob = client.createSettingJob(new HashSet<String>(
						Arrays.asList(dataRequest)
					)
				);
				settingJob.addDataCallback(this);
			}
			catch(Exception e)
			{
				throw e;
			}
		}

		@Override
		public void dataChanged(String deviceName,DAQData.Reply data)
		{
			// A reply without a device name signals that the job has started
			if(deviceName == null || "null".equals(deviceName)) {
			  synchronized(status) {
			    status.put("STARTED", new Integer(-1));
			  }
			} else {
				if(data instanceof DAQData.Reply.ErrorSample) {
					// For facility 17 and error number -5 this stores -17*256 + -5 = -4357.
					final int facility = ((DAQData.Reply.ErrorSample)data).facilityCode;
					final int number   = ((DAQData.Reply.ErrorSample)data).errorNumber;
					synchronized(status) {
						status.put(
							deviceName,
							new Integer(
								-facility*256
								+
								+number
							)
						);
					}
				} else {
					synchronized(status) {
						status.put(
						   deviceName,
						   new Integer(0)
						);
					}
				}
			}
		}
		
		public void setData(String deviceName,double[] data)
		throws Exception
		{
			// The data goes out as one array sample converted to the reply format.
			DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDoubleArray(data));
			settingJob.setData(deviceName,reply);
		}

		public void stop()
		{
			try
			{
				settingJob.dispose();
			}
			catch(Exception e)
			{
			}
		}
			
		public void schedule()
		{
			started = System.currentTimeMillis();
			final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
			timer.schedule(
					this,
					SETTING_ACKNOWLEDGE_TIMEOUT,
					TimeUnit.MILLISECONDS
				);
			// The pending timeout check still runs after shutdown
			timer.shutdown();
		}
		
		
		@Override
		public void run()
		{
			// Set on the timer thread and read by the polling loops in transmitSetting; it is
			// never cleared, so a timed-out Setting stays timed out.
			isTimeout = true;
		}
	}
}
