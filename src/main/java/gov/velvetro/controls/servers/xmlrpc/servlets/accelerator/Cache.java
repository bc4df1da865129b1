/*
 * Caches the latest values of frequently requested accelerator devices, fed by one shared DaqJob,
 * so reading requests can be answered without a fresh acquisition. get() looks up an entry by
 * device name and property. It creates the entry on the first miss and promotes it after a hit
 * from a different session. The background thread's run() wakes every 10 seconds and evicts idle,
 * silent or stale entries. Whenever entries are evicted or waiting, it rebuilds and restarts the
 * job through restartJob(), which delivers data back through the entries' callback methods. All
 * access to the map from get, clear and run synchronizes on the map itself.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.accelerator;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.servers.xmlrpc.servlets.accelerator.ReadingJob.ReadingResults;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

class Cache extends Thread {

	/**
	 * An entry moves from HitWatch to AddToJob on a second counted hit, to Started when restartJob
	 * adds it to the job, and to Cached on its first data callback.
	 */
	enum CacheEntryState {
		HitWatch,
		AddToJob,
		Started,
		Cached
	};

	/**
	 * One cache entry. It acts as the DAQ callback target for its device, stores the last value,
	 * timestamp and error, and hands them to later ReadingResults.
	 */
	abstract class Data implements DaqDataCallback {
		CacheEntryState state = CacheEntryState.HitWatch;
		WhatDaq whatDaq = null;
		Date dataTime = null;
		int error = 0;
		int element = 0;
		long addedTime;
		long addedToJobTime;
		long lastHitTime = 0;
		String lastHitSessionId = "";
		/**
		 * Starts at 1 to count the request that created the entry, so the first counted hit makes
		 * it 2 and triggers promotion.
		 */
		long hitCount = 1;
		int tooStaleCount = 0;
		int errorCount = 0;
		/**
		 * Counts requests whose array indices fell outside the stored values and therefore got
		 * nothing delivered.
		 */
		int badRequestIndex = 0;

		public Data() {
			addedTime = System.currentTimeMillis();
			lastHitTime = addedTime;
		}

		abstract void deliverData(DeviceRequest request,ReadingResults results);

		/**
		 * Counts a hit only when the session id differs from the previous hit's, so repeated
		 * requests from one session neither promote the entry nor raise its count. Data is
		 * delivered only in the Cached state and only if it is under 3 seconds old or carries an
		 * error: data 2500 ms old is returned, while data 4000 ms old is withheld and counted in
		 * tooStaleCount. Returns whether the hit was counted.
		 */
		boolean handleCacheHit(String sid,DeviceRequest request,ReadingResults results) {
			boolean countHit = false;
			long now = System.currentTimeMillis();

			trace("Cache hit for "+request);
			if (!lastHitSessionId.equals(sid)) {
				lastHitSessionId = sid;
				hitCount++;
				countHit = true;
				lastHitTime = now;

				if ((state == CacheEntryState.HitWatch) && hitCount > 1) {
					state = CacheEntryState.AddToJob;
				}
			}
			if (state == CacheEntryState.Cached) {
				if (((now-dataTime.getTime()) < 3*1000) || (error != 0)) {
					trace("Returning cache hit data for request "+request);
					deliverData(request,results);
				} else {
					trace("Not returning stale cache data:  "+(now-dataTime.getTime())+"ms old");
					if (countHit) tooStaleCount++;
				}
			}

			return countHit;
		}

		/**
		 * Called from every data callback. It records the data and moves Started to Cached; in any
		 * other state it leaves the state unchanged.
		 */
		void update(WhatDaq w,int e,int err,Date d) {
			whatDaq = w;
			element = e;
			error = err;
			dataTime = d;
			if (state == CacheEntryState.Started) {
				state = CacheEntryState.Cached;
			}
		}
	}

	/**
	 * Entry for reading and setting properties. Scalar callbacks overwrite values[0], and array
	 * callbacks replace the whole array reference.
	 */
	abstract class ArrayData extends Data implements ReadingObjectCallback,ReadingCallback,ReadingArrayCallback,SettingCallback,SettingArrayCallback {
		double values[] = new double[1];
		Object readingObj = null;

		@Override public void reading(WhatDaq w,int  e,int err, Date d,CollectionContext cc, double v) {
			update(w,e,err,d);
			values[0] = v;
		}

		@Override public void readingObject(WhatDaq w,int  e,int err, Date d,CollectionContext cc, Object v) {
			update(w,e,err,d);
			readingObj = v;
		}

		@Override public void setting(WhatDaq w,int  e,int err, Date d,CollectionContext cc, double v) {
			update(w,e,err,d);
			values[0] = v;
		}

		@Override public void readings(WhatDaq w,int  e,int err, Date d,CollectionContext cc, double v[]) {
			update(w,e,err,d);
			values = v;
		}

		@Override public void settings(WhatDaq w,int  e,int err, Date d,CollectionContext cc, double v[]) {
			update(w,e,err,d);
			values = v;
		}

		abstract void deliverSingleData(ReadingResults results, double v);

		abstract void deliverArrayData(ReadingResults results, double[] vs);

		@Override
		public void deliverData(DeviceRequest request,ReadingResults results) {
			// A received object value takes precedence over the numeric values when delivering.
			if (readingObj == null) {
				int af = request.getFirstArrayIndex();
				int al = request.getLastArrayIndex();
				if (request.isArrayRequest()) {
					// Both first and last indices must lie inside the stored array. For a
					// 10-element array with indices 2 and 4 it checks, then copies getArraySize()
					// values starting at index 2.
					if ((af < values.length) && (al < values.length)) {
						int n = request.getArraySize();
						double v[] = new double[n];
						for (int i = 0; i < n; i++) v[i] = values[af+i];
						deliverArrayData(results,v);
					} else {
						badRequestIndex++;
					}
				} else {    // !isArrayRequest
					if (af < values.length) {
						deliverSingleData(results,values[af]);
					} else {
						badRequestIndex++;
					}
				}
			} else {
				results.readingObject(whatDaq,element,error,dataTime,null,readingObj);
			}
		}
	}

	class ReadingData extends ArrayData {
		ReadingData() {
			super();
		}

		@Override
		void deliverSingleData(ReadingResults results, double v) {
			results.reading(whatDaq,element,error,dataTime,null,v);
		}

		@Override
		void deliverArrayData(ReadingResults results, double[] vs) {
			results.readings(whatDaq,element,error,dataTime,null,vs);
		}
	}

	class SettingData extends ArrayData {
		SettingData() {
			super();
		}

		@Override
		void deliverSingleData(ReadingResults results, double v) {
			results.setting(whatDaq,element,error,dataTime,null,v);
		}

		@Override
		void deliverArrayData(ReadingResults results, double[] vs) {
			results.settings(whatDaq,element,error,dataTime,null,vs);
		}
	}

	/**
	 * Entry for status and alarm properties. Each callback stores its payload in value, and
	 * subclasses deliver it without regard to array indices.
	 */
	abstract class ObjectData extends Data implements DigitalStatusCallback, AnalogAlarmCallback, DigitalAlarmCallback {
		Object value;

		@Override
		public void digitalStatus(WhatDaq w,int  e,int err, Date d,CollectionContext cc, Object v) {
			update(w,e,err,d);
			value = v;
		}

		@Override
		public void analogAlarm(WhatDaq w,int  e,int err, Date d,CollectionContext cc, Object v) {
			update(w,e,err,d);
			value = v;
		}

		@Override
		public void digitalAlarm(WhatDaq w,int  e,int err, Date d,CollectionContext cc, Object v) {
			update(w,e,err,d);
			value = v;
		}
	}

	class DigitalStatusData extends ObjectData {
		DigitalStatusData() {
			super();
		}

		@Override
		public void deliverData(DeviceRequest request,ReadingResults results) {
			results.digitalStatus(whatDaq,element, error, dataTime, null, value);
		}
	}

	class AnalogAlarmData extends ObjectData {
		AnalogAlarmData() {
			super();
		}

		@Override
		public void deliverData(DeviceRequest request,ReadingResults results) {
			results.analogAlarm(whatDaq,element, error, dataTime, null, value);
		}
	}

	class DigitalAlarmData extends ObjectData {
		DigitalAlarmData() {
			super();
		}

		@Override
		public void deliverData(DeviceRequest request,ReadingResults results) {
			results.digitalAlarm(whatDaq,element, error, dataTime, null, value);
		}
	}

	/**
	 * Toggled by turnOn and turnOff; while false, get() neither reads nor adds entries.
	 */
	private boolean isOn = true;
	private boolean traceOn = false;
	private DaqUser daqUser = DaqUser.get("XMLRPC_Accelerator_Cache");
	private DaqJob daqJob = null;
	private int daqJobCount = 0;
	private long hitCount = 0;
	/**
	 * Keyed by the string from getCacheDeviceRequest. The same object is the lock for get, clear
	 * and the sweep in run.
	 */
	private TreeMap<String,Data> cache = new TreeMap<String,Data>();
	private long jobStopExceptions = 0;
	private Date jobStartTime = null;
	private long jobStartCount = 0;
	private Exception jobStartException = null;

	/**
	 * The sweeping thread starts as soon as the cache is constructed.
	 */
	public Cache() {
		this.start();
	}

	public boolean trace(boolean on) {
		traceOn = on;
		System.out.println("Cache tracing is "+(traceOn ? "On" : "Off"));
		return traceOn;
	}

	public void trace(String s) {
		if (traceOn) System.out.println(s);
	}

	public void turnOn() {
		isOn = true;
		System.out.println("Turning cache on");
	}

	public void turnOff() {
		isOn = false;
		System.out.println("Turning cache off");
	}

	public void clear() {
		synchronized(cache) {
			cache.clear();
			System.out.println("Clearing cache entries");
		}
	}

	/**
	 * Builds the key from only the device name and property, so requests for different array
	 * ranges of one device property share an entry.
	 */
	String getCacheDeviceRequest(DeviceRequest request) {
		return DeviceRequest.toString(request.getDeviceName(),request.getProperty(),false,true,0,0);
	}

	/**
	 * Returns null for any property without a case, and get() then adds nothing.
	 */
	Data getInstance(DeviceRequest request) {
		Data data = null;

		// Only these property indices are cached
		switch (request.getProperty()) {
		case 12: 				data = new ReadingData(); break;
		case 1: 				data = new AnalogAlarmData(); break;
		case 5: 				data = new DigitalAlarmData(); break;
		case 4: 				data = new DigitalStatusData(); break;
		case 13: 				data = new SettingData(); break;
		default: break;
		}

		return data;
	}

	/**
	 * On a miss the new entry starts in HitWatch and delivers nothing, so a first request is never
	 * answered from the cache. Exceptions are printed and otherwise ignored, leaving results as
	 * the caller passed them.
	 */
	public void get(String sessionId,DeviceRequest request,ReadingResults results) {
		if (isOn && (daqUser != null)) {
			try {
				String key = getCacheDeviceRequest(request);

				synchronized(cache) {
					Data data = cache.get(key);

					if (data != null) {
						if (data.handleCacheHit(sessionId,request,results)) hitCount++;
					} else {
						data = getInstance(request);

						if (data != null) {
							trace("Adding "+key+" to the cache");
							cache.put(key,data);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		// Keys are collected and removed after the loop because the entry set is being iterated.
		final Vector<String> removeVector = new Vector<String>();

		while (true) {
			try {
				Thread.sleep(10*1000);

				synchronized(cache) {
					Set<Map.Entry<String, Data>> set = cache.entrySet();
					// Counts entries that need a job change: every AddToJob entry plus every
					// eviction.
					int jh = 0;
					long now = System.currentTimeMillis();

					for (Map.Entry<String, Data> entry : set) {
						Data data = entry.getValue();

						switch (data.state) {
						case HitWatch:
							// An entry that never got a second session's hit within 2 minutes of
							// creation is dropped.
							if ((now-data.addedTime) > 2*60*1000) {
								trace("Removing "+entry.getKey()+" from the cache because of low hit count");
								removeVector.add(entry.getKey());
								jh++;
							}
							break;
						case AddToJob:
							jh++;
							break;
						case Started:
							// A job member that has received no data within 5 minutes of joining
							// the job is dropped.
							if ((now-data.addedToJobTime) > (5*60*1000)) {
								trace("Removing "+entry.getKey()+" from the cache because no data was ever received");
								removeVector.add(entry.getKey());
								jh++;
							}
							break;
						case Cached:
							if ((now-data.lastHitTime) > 5*60*1000) {
								trace("Removing "+entry.getKey()+" from the cache because it no longer seems to be getting hits");
								removeVector.add(entry.getKey());
								jh++;
							} else if ((now-data.dataTime.getTime()) > (2*60*1000) && (data.error != -3312)) {
								trace("Removing "+entry.getKey()+" from the cache because the data is no longer updating");
								removeVector.add(entry.getKey());
								jh++;
							}
							break;
						}
					}
					for (String key : removeVector) {
						cache.remove(key);
					}
					removeVector.removeAllElements();

					// The job is rebuilt only when membership changes, so an entry promoted to
					// AddToJob waits up to 10 seconds to start receiving data.
					if (jh > 0) restartJob();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callers must hold the cache lock, as run() does, because the entry states and the map are
	 * changed here. It stops any current job, moves AddToJob entries to Started, and builds a new
	 * job from all Started and Cached entries.
	 */
	void restartJob() {
		Set<Map.Entry<String, Data>> set = cache.entrySet();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		if (daqJob != null) {
			try {
				trace("Stopping current reading cache job");
				daqJob.stop();
			} catch (Exception e) {
				System.out.println("There was an exception stopping current reading cache job");
				System.out.println(e);
				jobStopExceptions++;
			}
		}

		trace("Cache size: "+cache.size());
		// With an empty map no job is started, and jobStartTime is cleared so show reports it as
		// not running.
		if (cache.size() > 0) {
			daqJobCount = 0;
			for (Map.Entry<String, Data> entry : set) {
				Data data = entry.getValue();
				if (data.state == CacheEntryState.AddToJob) {
					data.state = CacheEntryState.Started;
					data.addedToJobTime = System.currentTimeMillis();
				}
				if ((data.state == CacheEntryState.Started) || (data.state == CacheEntryState.Cached)) {
					// Each device is registered with its entry as the delegate, so the job's
					// callbacks land in that entry's update methods.
					item.addDevice(new DelegatingAcceleratorDevice(entry.getKey(),data));
					daqJobCount++;
				}
			}

			trace("Starting cache job: "+daqJobCount+" cache entries");
			daqJob = new DaqJob(new AcceleratorSource(),new DelegatingCallbackDisposition(),item,new DeltaTimeEvent(1000,true),daqUser,new DaqJobControl(null,null,null,true));

			try {
				jobStartTime = new Date();
				daqJob.start();
				jobStartCount++;
			} catch (Exception e) {
				System.out.println("There was a problem starting the cache job");
				System.out.println(e);
				jobStartException = e;
				daqJob = null;
				daqJobCount = 0;
			}
		} else {
			trace("No cache job needed");
			daqJob = null;
			jobStartTime = null;
		}
	}

	/**
	 * Writes the admin page body. Its ?on, ?off, ?clear and ?trace links are handled by the
	 * servlet's cache() action. The page lists one table row per entry in key order.
	 */
	public void show(ServletOutputStream out) throws IOException {
		Set<Map.Entry<String, Data>> set = cache.entrySet();
		out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/xmlrpc/xmlrpc.css\">");

		out.println("<span class=\"smaller\">");
		out.println("Cache&nbsp;is&nbsp;<b>"+(isOn ? "<a href=\"?off\">On</a>" : "<a href=\"?on\">Off</a>"));
		out.println("</b>&nbsp;");
		out.println("<b><a href=\"?clear\">(Clear)</a></b>&nbsp;&nbsp;&nbsp;");
		out.println("Total&nbsp;cache hits:&nbsp;<b>"+hitCount);
		out.println("</b>&nbsp;&nbsp;");
		out.println("Cache&nbsp;job:&nbsp;<b>"+(jobStartTime != null ? jobStartTime.toString()+" ("+daqJobCount+" devices)" : "(Not Running)"));
		out.println("</b>&nbsp;&nbsp;");
		out.println("Started&nbsp;count:&nbsp;<b>"+jobStartCount);
		out.println("</b>&nbsp;&nbsp;");
		out.println("Tracing&nbsp;is&nbsp;<b>"+(traceOn ? "<a href=\"?trace=off\">On</a>" : "<a href=\"?trace=on\">Off</a>"));
		out.println("</b></span>");
		out.println("<table cellspacing=\"1\" cellpadding=\"3\" width=\"100%\">");
		out.println("<tr class=\"header\"><th>Entry</th><th>Added</th><th>State</th><th class=\"number\">Hits</th><th>Last Hit</th><th>Job Add Timestamp</th><th>Data Timestamp</th><th class=\"number\">Data Stale</th></tr>");
		int count = 0;

		for (Map.Entry<String, Data> entry : set) {
			final String key = entry.getKey();
			final Data data = entry.getValue();

			// Row classes alternate even and odd by toggling count between 0 and 1.
			out.println("<tr class=\""+(count != 0 ? "odd" : "even")+"\">");
			out.println("<td class=\"data\">"+key+"</td>");
			out.println("<td class=\"data\">"+new Date(data.addedTime)+"</td>");
			out.println("<td class=\"data\">"+data.state+"</td>");
			out.println("<td class=\"number\">"+data.hitCount+"</td>");
			out.println("<td class=\"data\">"+((data.lastHitTime != 0) ? new Date(data.lastHitTime).toString() : "")+"</td>");
			out.println("<td class=\"data\">"+((data.addedToJobTime != 0) ? new Date(data.addedToJobTime).toString() : "")+"</td>");
			out.println("<td class=\"data\">"+((data.dataTime != null) ? data.dataTime.toString() : "")+"</td>");
			out.println("<td class=\"number\">"+data.tooStaleCount+"</td>");
			out.println("</tr>");
			count = (count != 0 ? 0 : 1);
		}
		out.println("</table>");
		out.println("<p>");
	}
}
