/*
 * Sends ACL requests to a remote service by writing them as a setting to a reply device through a
 * DaqClient. Each public method builds a request with one mode and the user ID, compresses it,
 * widens each byte to a double, and passes it to transmitSetting. transmitSetting creates a
 * Setting job, waits for its started callback, pauses, writes the data, and then waits for a
 * status keyed by the device string. The caller thread and the callback share a status map,
 * guarded by synchronizing on the map, while a one-shot timer sets the timeout flag that ends both
 * waits.
 */
package gov.velvetro.controls.tools.acl.connection;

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

public class AclSettings
{
	//====================================================================================================== statics
	
	// Reply status
	//
	public static final int ERROR_FATAL              = -9;
	/**
	 * Timeouts return -3. Device error replies return a value computed in dataChanged. Success
	 * returns 0.
	 */
	public static final int ERROR_SETTING_TIMEOUT    = -3;

	/**
	 * Milliseconds from schedule() until the timeout flag is set. The same deadline covers both
	 * waits in transmitSetting.
	 */
	public static final int SETTING_ACKNOWLEDGE_TIMEOUT = 3000;
	
	//========================================================================================================= vars

	private String       replyDevice;
	private int          settingStartup;
	private final DaqClient client;
	
	//================================================================================================== construct

	public AclSettings(DaqClient daqClient)
	{
		// Base device name. replyDevice(i) appends the index to it.
		replyDevice = System.getProperty("Acl.reply-device", "G:ACLD0");
		
		client = daqClient;
		try
		{
			// Pause in milliseconds between the started callback and the write. A non-numeric
			// property falls back to 500.
			settingStartup = Integer.parseInt(System.getProperty("Acl.setting-startup", "500"));
		}
		catch (Exception e)
		{
			settingStartup = 500;
		}
	}

	//=========================================================================================== public methods
	
	/*
	 * The four types of request
	 * 
	 */
	
	public int sendRequest(String user, int returnDeviceIndex, int settingIndex, String request) throws Exception
	{
		try
		{
			// The request object is a different AclRequest class from the one in this package.
			// Only the mode constants come from this package's class.
			gov.velvetro.controls.applications.synoptix.property.AclRequest aclRequest = new gov.velvetro.controls.applications.synoptix.property.AclRequest();
			
			aclRequest.mode = AclRequest.START;
			aclRequest.aclID = user;
			
			// parse reads the operation, code, lists and trailing fields from the request text.
			aclRequest.parse(request.trim());
			
			// The byte count becomes the length in the setting address, and the bytes become one
			// double each.
			return transmitSetting (replyDevice(returnDeviceIndex), settingIndex, aclRequest.compress().length, doubles(aclRequest.compress()));
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public int completeRequest(String user, int returnDeviceIndex, int settingIndex) throws Exception
	{
		try
		{
			gov.velvetro.controls.applications.synoptix.property.AclRequest aclRequest = new gov.velvetro.controls.applications.synoptix.property.AclRequest();
			
			// A completion carries only the mode and the user ID.
			aclRequest.mode = AclRequest.COMPLETED;
			aclRequest.aclID = user;

			return transmitSetting (replyDevice(returnDeviceIndex), settingIndex, aclRequest.compress().length, doubles(aclRequest.compress()));
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public int cancelRequest(String user, int returnDeviceIndex, int settingIndex) throws Exception
	{
		try
		{
			gov.velvetro.controls.applications.synoptix.property.AclRequest aclRequest = new gov.velvetro.controls.applications.synoptix.property.AclRequest();
			
			aclRequest.mode = AclRequest.CANCEL;
			aclRequest.aclID = user;

			return transmitSetting (replyDevice(returnDeviceIndex), settingIndex, aclRequest.compress().length, doubles(aclRequest.compress()));
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public int cancelAllRequests(String user) throws Exception
	{
		try
		{
			gov.velvetro.controls.applications.synoptix.property.AclRequest aclRequest = new gov.velvetro.controls.applications.synoptix.property.AclRequest();
			
			aclRequest.mode = AclRequest.CANCELALL;
			aclRequest.aclID = user;

			// Cancelling all requests always goes to reply device index 1 with setting index 0.
			return transmitSetting (replyDevice(1), 0, aclRequest.compress().length, doubles(aclRequest.compress()));
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	//========================================================================================= private methods
	
	private String replyDevice(int index)
	{
		// Plain concatenation: "G:ACLD0" with index 1 gives "G:ACLD01".
		return replyDevice + index;
	}
	
	private double[] doubles(byte[] b)
	{
		// Signed bytes keep their sign, so 0x92 becomes -110.0.
		double[] d = new double[b.length];
		for (int i = 0; i < b.length; i++)
			d[i] = (double)b[i];
		
		return d;
	}
	
	private int transmitSetting(String device, int replyDeviceIndex, int len, double[] ids)
	throws Exception
	{
		// Settings are enabled only when the client reports them disabled. The call passes a
		// duration of two minutes.
		if (!client.isSettingEnabled())
		{
			client.enableSetting(2L, TimeUnit.MINUTES);
		}

		try
		{
			// For example, "G:ACLD01.SETTING{0:40}" addresses 40 elements starting at element 0.
			// The same string is later used as the key for the reply status.
			String destinationDevice = device + "." + "SETTING{" + replyDeviceIndex + ":" + len + "}";

			HashMap<String, Integer> status = new HashMap<String, Integer>();
			Setting setting = new Setting(destinationDevice, status);
			
			setting.start();
			// The timer starts only after the job exists, so the 3000 ms deadline runs from here.
			setting.schedule();

			// We expect a started status first
			//
			boolean waiting = false;
			synchronized (status)
			{
				// The "STARTED" key is put by dataChanged when a callback arrives with a null or
				// "null" alias.
				waiting = !status.containsKey("STARTED");
			}
			// Polls every 10 ms. The loop ends on the started key, the timeout flag or a thread
			// interrupt.
			while (!Thread.interrupted() && waiting && !setting.isTimeout)
			{
				try { Thread.sleep(10); } catch (Exception e) {}
				synchronized (status)
				{
					waiting = !status.containsKey("STARTED");
				}
			}
			// On timeout the job is disposed before returning, since the caller never sees the
			// Setting object.
			if (setting.isTimeout)
			{
				setting.stop();
				return ERROR_SETTING_TIMEOUT;
			}
			
			// Pause a while for the device to initialise itself
			//
			if (settingStartup > 0)
				try { Thread.sleep(settingStartup); } catch (Exception e) {}

			try
			{
				// The write happens only after the startup pause. A failed write disposes the job
				// before rethrowing.
				setting.setData(destinationDevice, ids);
			}
			catch (Exception e)
			{
				setting.stop();
				throw e;
			}

			waiting = false;
			synchronized (status)
			{
				// The reply for the write arrives in dataChanged under the full device string.
				waiting = !status.containsKey(destinationDevice);
			}
			while (!Thread.interrupted() && waiting && !setting.isTimeout)
			{
				try {Thread.sleep(10); } catch (Exception e1) {}
				synchronized (status)
				{
					waiting = !status.containsKey(destinationDevice);
				}
			}
			
			// The job is disposed whether or not a reply arrived.
			setting.stop();
			
			// Otherwise the status is 0 for a data reply or the negative error code from
			// dataChanged.
			if (setting.isTimeout)
				return ERROR_SETTING_TIMEOUT;

			// Return the reply status
			//
			return status.get(destinationDevice);
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	//================================================================================================= SettingJob
	
	private class Setting implements DataCallback, Runnable
	{
		//====================================================================================================== vars
		
		protected boolean isTimeout = false;
		/**
		 * Reset by schedule().
		 */
		private long started = System.currentTimeMillis();
		private SettingJob settingJob;
		
		private final String dataRequest;
		private final HashMap<String, Integer> status;

		//============================================================================================== construction
		
		public Setting (String request, HashMap<String, Integer> status) throws Exception
		{
			dataRequest = request;
			this.status = status;
		}
		
		//============================================================================================== public methods
		
		public void start() throws Exception
		{
			try
			{
				// The job covers just the single setting address.
				settingJob = client.createSettingJob(new HashSet<String>(Arrays.asList(new String[] { dataRequest })));
				settingJob.addDataCallback(this);
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		//==================================================================================== interface DataCallback
		
		@Override
		public void dataChanged(String dataAlias, DAQData.Reply data)
		{
			// A callback without an alias is taken as the job starting and is recorded as
			// "STARTED".
			if ((dataAlias == null) || ("null".equals(dataAlias)))
			{
				synchronized (status)
				{
					status.put("STARTED", new Integer(-1));
				}
				return;
			}
			
			if (data instanceof DAQData.Reply.ErrorSample)
			{
				int facilityCode = ((DAQData.Reply.ErrorSample)data).facilityCode;
				int errorNumber  = ((DAQData.Reply.ErrorSample)data).errorNumber;

				synchronized (status)
				{
					// Combines both codes into one negative value. For example, facility 17 and
					// error 3 give -17 * 256 + 3 = -4349.
					status.put(dataAlias, new Integer(-facilityCode * 256 + errorNumber));
				}
			}
			else
			{
				synchronized (status)
				{
					status.put(dataAlias, new Integer(0));
				}
			}
		}
		
		//================================================================================================= methods
		
		public void setData(String device, double[] data) throws Exception
		{
			// The doubles are wrapped as a timed array and converted to a protocol reply before
			// they are written.
			DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDoubleArray(data));
			settingJob.setData(device, reply);
		}
		
		public void stop()
		{
			try
			{
				// Errors from dispose are ignored, so stop can be called on every exit path.
				settingJob.dispose();
			}
			catch (Exception e) {} 
		}
		
		//====================================================================================================== timer
		
		public void schedule()
		{
			started = System.currentTimeMillis();
			// Shutting down right after scheduling still lets the delayed task run once, and the
			// thread then ends without being reused.
			ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
			timer.schedule(this, SETTING_ACKNOWLEDGE_TIMEOUT, TimeUnit.MILLISECONDS);
			timer.shutdown();
		}
		
		@Override
		public void run()
		{
			// This only sets the flag. The polling loops in transmitSetting notice it within about
			// 10 ms.
			isTimeout = true;
		}
	}
}
