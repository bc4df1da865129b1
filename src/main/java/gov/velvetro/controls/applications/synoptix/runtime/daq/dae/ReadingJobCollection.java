/*
 * Turns a set of reading channels into DaqJobs, one per distinct sampling event, with each
 * device's replies converted and pushed to its channel. Channels asking for descriptive properties
 * skip the jobs and go to the device lookup service instead. A running flag makes start and stop
 * idempotent, and both are synchronized. Jobs are created first and started only once every device
 * has been built.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.synoptix.runtime.daq.DeviceLookupService;
import gov.velvetro.controls.applications.synoptix.runtime.daq.ReadingChannel;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.drf2.DataCallback;
import gov.velvetro.controls.daq.drf2.DataCallbackFactory;
import gov.velvetro.controls.daq.drf2.DeviceFactory;
import gov.velvetro.controls.daq.drf2.EventFactory;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;
import gov.velvetro.controls.tools.drf2.PeriodicEvent;
import gov.velvetro.controls.tools.drf2.Property;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Manages a homogeneous set of reading jobs.
 **/
class ReadingJobCollection extends AcnetJobCollection {
	private static final Logger log = Logger.getLogger(ReadingJobCollection.class.getName());

	private final DeviceLookupService deviceLookup;
	private final Set<ReadingChannel> channels;
	/**
	 * Filled by start with channels whose property cannot be read in bulk, then passed to the
	 * lookup service.
	 */
	private final Set<ReadingChannel> lookups = new HashSet<ReadingChannel>();
	/**
	 * Shared by all ReadingCallback instances to convert replies into timed numbers.
	 */
	private final TimedNumberFactory tifac = new TimedNumberFactory();
	private final DaqUser daqUser;
	/**
	 * Set only after the jobs and lookups succeed, so stop does nothing after a failed or empty
	 * start.
	 */
	private boolean running;

	
	ReadingJobCollection(DaqUser daqUser, DeviceLookupService deviceLookup, Set<ReadingChannel> channels) {
		assert daqUser != null;
		assert deviceLookup != null;
		assert channels != null;
		
		this.daqUser = daqUser;
		this.deviceLookup = deviceLookup;
		this.channels = channels;
	}
	
	/**
	 * Starts the jobs
	 **/
	@Override
	public synchronized void start() throws Exception {
		if(this.running) {
			log.fine("Already running");
			return;
		}
		
		//-- collect AcceleratorDevices according to the sampling event.
		Map<Event, List<AcceleratorDevice>> jmap = new HashMap<Event, List<AcceleratorDevice>>();
		
		for(ReadingChannel c: this.channels) {
			DiscreteRequest r = c.getDrf2Request();
			final Property prop = r.getProperty();
			// The four listed properties go to the lookup service; every other property joins a
			// job.
			if(prop == Property.DESCRIPTION || prop == Property.INDEX || prop == Property.LONG_NAME || prop == Property.ALARM_LIST_NAME) {
				//-- cannot be done in bulk way. Will do individually
				this.lookups.add(c);
				
			} else {
				final Event sampEv = r.getEvent();
				
				// Channels whose events are equal share one job; for example, two channels on
				// event A and one on event B give two jobs.
				List<AcceleratorDevice> thisJob = jmap.get(sampEv);
				if(thisJob == null) {
					thisJob = new LinkedList<AcceleratorDevice>();
					jmap.put(sampEv, thisJob);
				}
				// An IllegalArgumentException from createDevice leaves start before any job is
				// created or started.
				thisJob.add(createDevice(c, r));
			}
		}
		
		//-- create, but do not start, jobs.
		for(Map.Entry<Event, List<AcceleratorDevice>> me: jmap.entrySet()) {
			this.jobs.add(createJob(me.getValue(), me.getKey()));
		}
		
		// Returns with running still false, so a later stop does nothing.
		if(this.jobs.isEmpty() && this.lookups.isEmpty()) {
			log.fine("No reading channels");
			return;
		}
		
		//-- start jobs.
		try {
			// startJobs can throw partway through; the catch below then stops every job and
			// empties the set.
			int cnt = startJobs();
			log.info(cnt + " DAQ reading job(s) started");
			
			//-- lookup device info via the lookup service
			doDeviceLookup();
			
			this.running = true;
		} catch(Exception x) {
			//-- in case of error, clean EVERYTHING
			stopJobs();
			// Clearing the set keeps a retried start from starting these jobs again.
			this.jobs.clear();
			//--
			throw x;
		}
	}
	
	@Override
	public synchronized void stop() {
		if(!this.running) {
			return;
		}
		
		// The count covers all jobs, including those whose stop failed.
		int cnt = stopJobs();
		log.info(cnt + " DAQ reading job(s) stopped");
		
		//-- dispose
		this.jobs.clear();
		//--
		this.running = false;
	}

	/**
	 * Does nothing when no channel needs a lookup.
	 */
	private void doDeviceLookup() {
		final int cnt = this.lookups.size();
		if(cnt > 0) {
			this.deviceLookup.lookup(this.lookups);	
			log.info("Looked up " + cnt + " device(s).");
		}
	}
	
	/**
	 * (Pre-) creates a device based on reading channel and its DRF request.
	 * DO NOT START it.
	 **/
	private AcceleratorDevice createDevice(ReadingChannel channel, DiscreteRequest drf) throws IllegalArgumentException {
		// The channel's callback is wrapped for this request before the device is built, so
		// replies reach that channel.
		final DataCallback dcb = DataCallbackFactory.createDataCallback(drf, new ReadingCallback(channel));
		//---
		return DeviceFactory.createReadingDevice(drf, dcb);
	}
	
	/**
	 * Creates an ACNET source.
	 **/
	private DataSource createSource() {
		return new AcceleratorSource();
	}
	
	/**
	 * Creates a disposition that optionally reports only changed values.
	 **/
	private DataSource createDisposition(boolean onlyChanges) {
		return new MonitorChangeDisposition(onlyChanges);
	}
	
	private DataItem createItem(Collection<AcceleratorDevice> devices) {
		final AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		//---
		for(AcceleratorDevice d: devices) {
			item.addDevice(d);
		}
		//---
		return item;
	}
	
	/**
	 * Creates a Job Event from the UI request,
	 * according to supported DRF2 events.
	 **/
	private DataEvent createEvent(Event evt) throws IllegalArgumentException {
		return EventFactory.createEvent(evt);
	}
	
	/**
	 * Tells which update mode (onchange or not) is appropriate for
	 * given reading request event.
	 * @see comments at createDisposition().
	 **/
	private boolean needsOnlyChanges(Event evt) {
		// Only a periodic event whose inContinuous returns false asks for changes only; every
		// other event receives all values.
		if(evt instanceof PeriodicEvent) {
			PeriodicEvent pe = (PeriodicEvent )evt;
			return !pe.inContinuous();
		} else {
			return false;
		}
	}

	private DaqJob createJob(Collection<AcceleratorDevice> devices, Event evt) throws JobException {
		
		// Passes a null job control.
		return new DaqJob(
					createSource(), 
					createDisposition(needsOnlyChanges(evt)), 
					createItem(devices), 
					createEvent(evt), 
					this.daqUser, 
					null);
	}
	
	 
	private class ReadingCallback implements DataCallback {
		private final ReadingChannel channel;
			
		ReadingCallback(ReadingChannel channel) {
			this.channel = channel;
		}
			
		@Override
		public void dataChanged(DAQData.Reply reply) {
			// Each reply is converted with the shared factory and passed straight to this
			// callback's channel.
			this.channel.newData(tifac.toTimedNumber(reply));
		}
	}

}
