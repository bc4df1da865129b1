/*
 * Turns a set of setting channels into data-acquisition jobs and routes each new value from a
 * channel into the device its request names. start builds one setting device and one DataSetter
 * per channel, installs a SettingHandler as that channel's listener, and gathers every device into
 * a single setting job. Setters that also accept data callbacks get a device on a second, reading
 * job that delivers to them. When a listener receives a value it loads it into its setter and asks
 * the shared job item, held in jobItem, to process settings. start and stop are synchronized and
 * guarded by running, so repeated calls are ignored.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.syndi.runtime.daq.SettingListener;
import gov.velvetro.controls.applications.synoptix.runtime.daq.SettingChannel;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.drf2.DataSetter;
import gov.velvetro.controls.daq.drf2.DeviceFactory;
import gov.velvetro.controls.daq.drf2.SetterFactory;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SettingJobCollection extends AcnetJobCollection
{
    private final static Logger log = 
        Logger.getLogger(SettingJobCollection.class.getName());
	private final DaqUser daqUser;
	private final Set<SettingChannel> channels;
	/**
	 * Set only after the jobs have started; an empty or failed start leaves it false, so stop does
	 * nothing and start may be called again.
	 */
	private boolean running;
    /**
     * Item of the setting job, shared by every SettingHandler; volatile because handlers read it
     * outside the synchronized start and stop. Null before start and after stop.
     */
    private volatile AcceleratorDevicesItem jobItem;

    SettingJobCollection(DaqUser daqUser, Set<SettingChannel> channels)
    {
        assert daqUser != null;
        assert channels != null;
        
        this.daqUser = daqUser;
        this.channels = channels;
    }

    @Override
    public synchronized void start() throws Exception
    {
        if(running)
        {
        	log.fine("Already running");
        	return;
        }
        
        final List<AcceleratorDevice> devices = new LinkedList<AcceleratorDevice>();
		final List<AcceleratorDevice> readingDevices = new LinkedList<AcceleratorDevice>();

        for(SettingChannel sc : channels)
        {
			final DiscreteRequest drf2Request = sc.getDrf2Request();
			final AcceleratorDevice device = createSettingDevice(drf2Request);

			devices.add(device);

			final DataSetter setter = SetterFactory.createSetter(
                drf2Request, 
                device
            );
			
			// Setters that also implement the data callback are fed by a separate reading device
			// whose callback is the setter itself.
			if(setter instanceof DaqDataCallback)
			{
				readingDevices.add(createReadingDevice(
						drf2Request, 
						(DaqDataCallback)setter
						)
				);
			}
			
			final SettingHandler listener = new SettingHandler(setter);
			
			sc.setSettingListener(listener);
        }

        // With no channels no job is created and running stays false.
        if(devices.isEmpty())
        {
					log.fine("No setting channels");
        	return;
        }

        // All channels share one setting job and one item, so every handler drives the same item.
        final DaqJob job = createSettingJob(devices);
		jobs.add(job);
		jobItem = (AcceleratorDevicesItem)job.getItem();
		
		if(!readingDevices.isEmpty()) {
			DaqJob readingJob = createReadingJob(readingDevices);
			jobs.add(readingJob);
		}

		try
		{
			int count = startJobs();
			final String msg = "DAQ setting job started";
			log.info(count + " " + msg);
			running = true;
		}
		catch(Exception e)
		{
			// Stops whatever did start and drops every job, so a retried start builds a fresh list
			// instead of adding duplicates.
			stopJobs();
			jobs.clear();
			throw e;
		}
	}

	@Override
	public synchronized void stop()
	{
		// Does nothing unless start completed, which also covers the empty-channel case where no
		// jobs exist.
		if(!running) return;
		
		final int count = stopJobs();
		final String msg = "DAQ setting job stopped";
		log.info(count + " " + msg);

		// A handler still delivering a value after this point fails on the null item, and the
		// failure is only logged as a warning.
		jobItem = null;
		
		
		jobs.clear();
		
		// Detaching listeners ends the routing of channel values into setters.
		for(SettingChannel sc : channels)
		{
			sc.setSettingListener(null);
		}
		running = false;
	}

	/**
	 * Builds a plain reading device for the same request, with its data delivered to the given
	 * callback.
	 */
	private AcceleratorDevice createReadingDevice(
			DiscreteRequest drf2Request, 
			DaqDataCallback cb) {
		return DeviceFactory.createDevice(
				drf2Request, 
				cb, 
				false, 
				false);
	}

	private AcceleratorDevice createSettingDevice(
			final DiscreteRequest drf2Request) {
		return DeviceFactory.createSettingDevice(drf2Request);
	}

	private DataSource createSettingSource() {
		return new UserSettingSource();
	}


	private DataSource createSettingDisposition() {
		return new AcceleratorDisposition();
	}

	private DataItem createSettingItem(final Collection<AcceleratorDevice> devices) {
		final AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        for(AcceleratorDevice d : devices)
        	adi.addDevice(d);
        return adi;
	}
	
	private DataEvent createSettingEvent() {	
		return new KnobSettingEvent();
	}

	/**
	 * The item built here is the one start stores in jobItem for the handlers.
	 */
	private DaqJob createSettingJob(final Collection<AcceleratorDevice> devices)
	throws JobException {
		return new DaqJob(
				createSettingSource(),
                createSettingDisposition(),
                createSettingItem(devices),
                createSettingEvent(),
                daqUser,null
		);
	}

	private DataSource createReadingSource() {
		return new AcceleratorSource();
	}

	private DataSource createReadingDisposition() {
		return new MonitorChangeDisposition(true);
	}

	private DataItem createReadingItem(final Collection<AcceleratorDevice> devices) {
		final AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        for(AcceleratorDevice d : devices)
        	adi.addDevice(d);
        return adi;
	}
	
	private DataEvent createReadingEvent() throws IllegalArgumentException
	{	
		return new DefaultDataEvent();
	}

	
	/**
	 * Built from the same kinds of parts as the setting job, but with a reading source, a
	 * change-monitor disposition and a default event.
	 */
	private DaqJob createReadingJob(final Collection<AcceleratorDevice> devices)
	throws JobException {
		return new DaqJob(
				createReadingSource(),
                createReadingDisposition(),
                createReadingItem(devices),
                createReadingEvent(),
                daqUser,null
		);
	}

    /**
     * Keeps the latest valid reading in the shared reference and sets it to null after a non-zero
     * status, so an error replaces any earlier value.
     */
    private class ReadingCallback implements AnalogAlarmCallback
    {
        private final AtomicReference<Object> valueCache;
        
        ReadingCallback(AtomicReference<Object> valueCache)
        {
            this.valueCache = valueCache;
        }
        
        @Override
        public void analogAlarm(WhatDaq what,
                                int index,
                                int arg,
                                Date timeStamp,
                                CollectionContext ctx,
                                Object data
        ) {
            // A zero status means the reading is valid
            if(arg == 0) valueCache.set(data);
            else valueCache.set(null);
        }
    }
    
    /**
     * Listener for one channel: each value goes to that channel's setter only, but processing runs
     * on the item shared by all channels.
     */
    private class SettingHandler implements SettingListener {
    	
    	final DataSetter setter;
    	
    	SettingHandler(final DataSetter setter) {
    		this.setter = setter;
    	}
    	
		@Override
		public void newData(final TimedNumber data) {
			try {

				final DAQData.Reply ddata = TimedNumberFactory.toProto(data);

				setter.setData(ddata);
				
				// The ready flag is raised just for this one processSettings call and lowered in
				// finally, so a setter is not left marked ready if processing throws.
				if(!setter.settingReady()) {
					setter.settingReady(true);
				}

				try {
					jobItem.processSettings();
				} finally {
					setter.settingReady(false);
				}
			} catch (Exception e) {
				log.log(Level.WARNING,"Cannot set data",e);
			}
		}    	
    }
}
