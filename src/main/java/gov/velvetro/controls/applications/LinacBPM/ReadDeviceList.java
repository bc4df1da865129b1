/*
 * Reads a set of device requests through a shared DaqClient, hands every reply to registered
 * listeners, and writes values back through setting jobs. All instances share one static client.
 * The first constructor to run while objCount is zero creates it, and finalize disposes of it; the
 * instance list and the count are also static. Each instance's reading-job callback turns a reply
 * into a TimedNumber and passes it to its listeners while holding the listener lock. Writes go
 * through set(), which queues a Holder per target in a static list that one worker thread sends
 * about 5.1 seconds later; enableSettings switches setting on in the client for a limited time.
 */
package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedArray;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;
import gov.velvetro.controls.tools.timed.TimedShortArray;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ReadDeviceList {
	/**
	 * Lock for creating the shared client and registering a reading job, so two constructors
	 * cannot both see a zero count and build two clients.
	 */
	private static Object syncObj = new Object();
    private static final TimedNumberFactory converter = new TimedNumberFactory();
    // When set, arrays are written one element at a time instead of as a whole
    private static boolean ARRAY_WRITE_BUG_WORKAROUND = false;
	private static final NumberFormat form = NumberFormat.getIntegerInstance();
	/**
	 * Tracks the number of registered instances; a value of zero tells the next constructor to
	 * build a fresh client.
	 */
	private static AtomicInteger objCount = new AtomicInteger(0);
	static {
		form.setMaximumFractionDigits(4);
	}
	private static DaqClient daqClient;
	public boolean debug = false;
	private List<TimedNumberCallback> listeners = new ArrayList<TimedNumberCallback>();
	/**
	 * Every instance ever constructed; finalize drains it, stopping each one.
	 */
	private static final List<ReadDeviceList> objectsOfMe = new ArrayList<ReadDeviceList>();
    private ReadingJob readingJob;
    protected Map<String, DeviceTimedNumber> values = new HashMap<String, DeviceTimedNumber>();
    private SettingJob settingJob = null;
    private String myName;
    private boolean firstTime = true;
    private SettingJob localSettingJob;
    /**
     * Index the cached localSettingJob was built for; the starting value of -1 makes the first
     * call with any index from zero upward build a job.
     */
    private int lastIndexValue = -1;
	
	public ReadDeviceList(Set<String> devices) throws Exception {		
		assert (devices != null && devices.size() > 0);
		// The instance joins the static list before the lock is taken, and objCount is later
		// copied from this list's size.
		objectsOfMe.add(this);
		
		pln("Starting DAQ for " + toShortLines(devices.toArray()));
		
		synchronized (syncObj) {
			// Only the first instance, or the first one after finalize has reset the count,
			// creates the client; later instances reuse it.
			if (objCount.get() == 0) {
				daqClient = new DaqClient();
				daqClient.setCredentialHandler(new DefaultCredentialHandler());
			}			
			readingJob = daqClient.createReadingJob(devices);

			readingJob.addDataCallback(new DataCallback() {

				public void dataChanged(String device, DAQData.Reply data) {
					TimedNumber fc = converter.toTimedNumber(data);
					if (debug && device != null && device.contains("D33BP")) {
						pln("Callback: '" + device + "', " + fc);
					}
					
					try {
						// Holding the listener lock during dispatch makes addListener and
						// removeListener wait until a reply has reached every listener.
						synchronized (listeners) {
							Iterator<TimedNumberCallback> thisSet = ReadDeviceList.this.listeners.iterator();
							while (thisSet.hasNext()) {
								TimedNumberCallback fcb = thisSet.next();
								fcb.dataChanged(device, fc);
							}
						}
					} catch (Exception e) {
						System.err.println(e.getLocalizedMessage() + " for device '" + device + "'");
					}
				}
			});
			objCount.set(objectsOfMe.size());
			
			// The first element in the set's iteration order serves as this instance's name in the
			// stop message.
			myName = devices.iterator().next();
		}
	}
	
	public SettingJob getSettingJob(int index) {
		if (lastIndexValue != index) {
			Set<String> devices = new TreeSet<String>();
			
			for (String device : readingJob.getDataRequest()) {
				if (device.contains(":")) {
					continue;
				} else if (device.contains("]")) {
					if (device.contains("[" + index + "]"))
						devices.add(device.substring(0, device.indexOf(']') + 1));
				} else if (device.contains(".RAW")) {
					devices.add(device.substring(0, device.indexOf('.') + 4));
				} else {
					devices.add(device);
				}
			}
			pln("Getting setting job for data request of " + devices.size() + " devices:\n" + toShortLines(devices.toArray()));
			
			localSettingJob = daqClient.createSettingJob(devices);
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
				// ignore
			}
		}
		
		lastIndexValue = index;
		return localSettingJob;
	}
	
	/**
	 * Builds the job once per instance, using the same filter as the indexed form but keeping
	 * every bracketed name. The settling sleep therefore happens at most once.
	 */
	public SettingJob getSettingJob() {
		if (settingJob == null) {
			Set<String> devices = new TreeSet<String>();
			
			for (String device : readingJob.getDataRequest()) {
				if (device.contains(":")) {
					continue;
				} else if (device.contains("]")) {
					devices.add(device.substring(0, device.indexOf(']') + 1));
				} else if (device.contains(".RAW")) {
					devices.add(device.substring(0, device.indexOf('.') + 4));
				} else {
					devices.add(device);
				}
			}
			pln("Getting setting job for data request of " + devices.size() + " devices:\n" + toShortLines(devices.toArray()));
			
			settingJob = daqClient.createSettingJob(devices);
			
			// Wait 5 seconds to let the setting job 'settle':
			if (firstTime ) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					// ignore
				}
			}
			firstTime = false;
		}
		
		return settingJob;
	}
	
	/**
	 * Adds a line break and tab after every 21st element instead of a comma, and keeps the
	 * trailing separator, so {a, b} prints as "[a, b, ]" and an empty array as "[]".
	 */
	private static String toShortLines(Object[] array) {
		String s = "[";
		int i = 0;
		for (Object o : array) {
			i++;
			s += o.toString();
			if (i > 20) {
				i = 0;
				s += "\n\t";
			} else {
				s += ", ";
			}
		}
		s += "]";
		return s;
	}
	
	/**
	 * Clearing and then nulling the listener list makes stop the last call on this instance,
	 * because later add or remove calls lock on that list.
	 */
	public void stop() {
		try {
			readingJob.dispose();
			if (debug)
				pln("Have disposed of DAQ for " + myName + ", " + objCount.decrementAndGet() + " remain open.");
		} catch (Exception e) {
			// ignore
		}
		
		synchronized (listeners) {
			listeners.clear();
		}
		listeners = null;
	}

	@Override
	public void finalize() throws java.lang.Throwable {
		if (debug)
			pln("Unbelievably, ReadDeviceList.finalized() has been called. there are " + objCount.get() + " objects left");
		synchronized (objectsOfMe) {			
			while (objectsOfMe.size() > 0)
				objectsOfMe.remove(0).stop();
			daqClient.dispose();
			objCount.set(0);
		}
		super.finalize();
	}

	/**
	 * Null and duplicate callbacks are ignored, so each listener receives a given reply once.
	 */
	public void addListener(TimedNumberCallback cb) { 
		synchronized (listeners) {
			if (cb == null || listeners.contains(cb)) {
				return;
			}
			listeners.add (cb);
		}
	}
	 
	public void removeListener(TimedNumberCallback cb) {
		synchronized (listeners) {
			if (cb == null || !listeners.contains(cb))
				return;
			listeners.remove(cb);
		}
	}
	
	public static void enableSettings() {
		enableSettings(1, TimeUnit.MINUTES);
	}
	
	/**
	 * If setting is already enabled, this only logs and returns, so it does not extend the current
	 * window. It relies on daqClient having been set by a constructor or setDaqClient.
	 */
	public static void enableSettings(int time, TimeUnit unit) {
		if (daqClient.isSettingEnabled()) {
			System.err.println(ReadDeviceList.class.getSimpleName() + ": Possibly redundant request to enable settings.");
			return;
		}
		daqClient.enableSetting(time, unit);
	}
	
	/**
	 * Pairs a target name with its job and value until the worker thread sends them.
	 */
	private static class Holder {
		public String device;
		public SettingJob sj;
		public TimedNumber setting;
		
		public Holder(String d, SettingJob sj, TimedNumber value) {
			device = d;
			this.sj = sj;
			setting = value;
		}
	}
	
	public void set(String device, TimedNumber setting, DataCallback cb) throws JobException {
		String message = "Settings:\n";
		
		// In this path each array element gets its own job and queue entry. Only short arrays are
		// handled; any other array type throws at its first element, and an empty array queues
		// nothing.
		if (ARRAY_WRITE_BUG_WORKAROUND && setting instanceof TimedArray) {
			Iterator<?> iterator = ((TimedArray)setting).iterator();
			for (int i = 0; i < ((TimedArray)setting).getArraySize(); i++) {
				Set<String> devices = LinacBPMDevices.getDAQStrings(new String[]{device + "[" + i + "]"}, "");
						
				SettingJob sj = daqClient.createSettingJob(devices);

				if (cb != null) sj.addDataCallback(cb);

				if (setting instanceof TimedShortArray) {
					short index = ((Short)iterator.next()).shortValue();
					synchronized (settingFuture) {
						settingFuture.add(new Holder(device + "[" + i + "]", sj, new TimedShort(index)));
					}
					message += device + "[" + i + "] : 0x" + Integer.toHexString(index) + "\n";
				} else {
					System.err.println("Need to implement code for setting of type " + setting.getClass().getCanonicalName());
					throw new RuntimeException("Need to implement code for setting of type " + setting.getClass().getCanonicalName());
				}
			}

		} else {

			String dev = device;
			// An array sent to a name without brackets is addressed as a full range, e.g. eight
			// elements turn "X" into "X[0:7]".
			if (setting instanceof TimedArray && !device.contains("["))
				dev += "[0:" + (((TimedArray)setting).getArraySize() - 1) + "]";
			Set<String> devices = LinacBPMDevices.getDAQStrings(new String[]{dev}, "");

			SettingJob sj = daqClient.createSettingJob(devices);

			// add the callback if it's non-null:
			if (cb != null) sj.addDataCallback(cb);
						
			synchronized (settingFuture) {
				settingFuture.add(new Holder(dev, sj, setting));
			}
		}
		
		// Queued settings are sent together by one delayed worker thread
		synchronized (settingFuture) {
		// Checking and starting under the queue lock lets concurrent calls start at most one
		// worker. The worker clears execute under the same lock, so a call made after a flush
		// starts a new thread.
		if (execute == null) {
			execute = new Thread("TriggerSettingTask") {

				@Override
				public void run() {
					String msg = "Made settings to ";
					try {
						sleep(5100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (settingFuture) {
						try {
							// An exception from one setData skips the rest of the batch. The queue
							// is still cleared afterwards, so those skipped settings are dropped,
							// not retried.
							for (Holder h : settingFuture) {
								DAQData.Reply v = TimedNumberFactory.toProto(h.setting);
								h.sj.setData(h.device, v);
								msg += h.device + " (" + h.setting + "),\n\t";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						settingFuture.clear();
						
	    				execute = null;
					}
					
					pln(msg);
				}
			};
			execute.start();
		}
		}
	}
	
	private static Thread execute = null;
	/**
	 * Shared by all instances, so one flush sends settings queued by any of them.
	 */
	private static List<Holder> settingFuture = new ArrayList<Holder>();
	
	public static DaqClient getDaqClient() {
		return daqClient;
	}
	
	/**
	 * Replaces the client for all instances at once.
	 */
	public static void setDaqClient(DaqClient daqClient) {
		ReadDeviceList.daqClient = daqClient;
	}
	
	/**
	 * Returns a shallow copy made under the map's lock; the DeviceTimedNumber objects themselves
	 * are still shared with this instance.
	 */
	Map<String, DeviceTimedNumber> getValues() {
		synchronized (values) {
			Map<String, DeviceTimedNumber> ret = new HashMap<String, DeviceTimedNumber>();
			for (String s : values.keySet())
				ret.put(s, values.get(s));
			return ret;
		}
	}
	
	/**
	 * Opens a reader on one request and prints every update it receives.
	 */
	public static void main(String[] args) {
		Set<String> deviceSet = new TreeSet<String>();
		deviceSet.add("L:BP2ORG[]@P,5S");
		try {
			ReadDeviceList rdl = new ReadDeviceList(deviceSet);
			rdl.addListener(new TimedNumberCallback() {
				public void dataChanged(String device, TimedNumber fc) {
					pln("Got it: " + device + " : " + fc);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every message is prefixed with the class name, as in "ReadDeviceList: text".
	 */
	protected static void pln(String cs) {
		System.out.println(ReadDeviceList.class.getSimpleName() + ": " + cs);
	}
}
