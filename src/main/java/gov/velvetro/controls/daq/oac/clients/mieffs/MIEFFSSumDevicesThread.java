/*
 * Keeps a running total of one input device's readings and publishes it to an output device,
 * driven by control events. startEventJobs subscribes this object to the arm, reset and update
 * events. startDaqJob reads the input device on each sample event, and handleDaqJobReading adds
 * each reading to sum only while armed. Arm events enable summing, reset events disarm, zero the
 * total and publish zero, and update events publish the current total while armed. The sum, its
 * timestamp and the armed flag are shared between acquisition and event callbacks, and lock guards
 * them in the reading, reset and update paths.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIEFFSSumDevicesThread extends MIEFFSThread implements MIEFFSDaqJobControlListener, MIEFFSDaqJobReadingListener, MIEFFSEventListener
{
	private static final Logger logger = Logger.getLogger(MIEFFSSumDevicesThread.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only by startDaqJob; if cancelDaqJob runs before that, the resulting exception is
	 * caught there and the failure warning is logged.
	 */
	private DaqJob daqJob;
	/**
	 * Output device handle looked up once in the constructor; reset and update write the sum to it
	 * as a 4-byte float.
	 */
	private OpenAccessClientData sumReadingDevice;
	private String sumInputDeviceName;
	protected String sumOutputDeviceName;

	// control event lists...
	private ArrayList<DataEvent> armEvents;
	private ArrayList<DataEvent> resetEvents;
	/**
	 * Each sample event gets its own reading request for the input device in startDaqJob, so
	 * firings of any of them add to the same sum.
	 */
	private ArrayList<DataEvent> sampleEvents;
	private ArrayList<DataEvent> updateEvents;

	// observers registered by startEventJobs, kept so cancelEventJobs can remove them...
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
	/**
	 * Parallel to observedEvents: index i holds the callback registered on observedEvents entry i,
	 * which is how cancelEventJobs pairs them for removal.
	 */
	private ArrayList<MIEFFSEventCallback> eventCallbacks = new ArrayList<MIEFFSEventCallback>();

	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Running total of input readings taken while armed; only reset zeroes it.
	 */
	private Double sum = 0.0;
	/**
	 * Time of the newest summed reading, used by update as the published timestamp; reset does not
	 * change it.
	 */
	private Date sumDate = new Date();
	/**
	 * Gate for handleDaqJobReading and update; it starts false, so nothing is summed or published
	 * before the first arm event.
	 */
	private Boolean isArmed = false;

	/**
	 * A null event array becomes an empty list, so handleEvent and the start loops never see a
	 * null list; null entries inside an array are kept, and startEventJobs skips them.
	 */
	public MIEFFSSumDevicesThread(String name, String sumOutputDeviceName, String sumInputDeviceName, DataEvent[] armEvents, DataEvent[] resetEvents, DataEvent[] updateEvents, DataEvent[] sampleEvents)
	{
		super(name);
		this.sumInputDeviceName = sumInputDeviceName;
		this.sumOutputDeviceName = sumOutputDeviceName;
		this.sumReadingDevice = Mieffs.getDevice(this.sumOutputDeviceName, 0x0C);
		this.armEvents = new ArrayList<DataEvent>(Arrays.asList(armEvents != null ? armEvents : new DataEvent[0]));
		this.sampleEvents = new ArrayList<DataEvent>(Arrays.asList(sampleEvents != null ? sampleEvents : new DataEvent[0]));
		this.updateEvents = new ArrayList<DataEvent>(Arrays.asList(updateEvents != null ? updateEvents : new DataEvent[0]));
		this.resetEvents = new ArrayList<DataEvent>(Arrays.asList(resetEvents != null ? resetEvents : new DataEvent[0]));
	}

	@Override
	public void handleDaqJobCompleted()
	{
		logger.log(Level.FINE, "DaqJob completed.");
	}

	@Override
	public void handleDaqJobConnectionLost()
	{
		logger.log(Level.WARNING, "DaqJob connection lost!");
	}

	@Override
	public void handleDaqJobConnectionReestablished()
	{
		logger.log(Level.INFO, "DaqJob connection re-established.");
	}

	@Override
	public void handleDaqJobError(WhatDaq daq, Integer errorCode)
	{
		// Only logs the device, property name and numeric error text; the sum is untouched, so a
		// failed sample adds nothing.
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.", daq.getDeviceName(), AcceleratorObject.getPropertyName(daq.getPropertyIndex()), AcnetError.errorCodeToNumericText(errorCode)));
	}

	@Override
	public void handleDaqJobReading(WhatDaq daq, Date timestamp, DataEvent event, Double value, String message, Integer c0, Integer c1)
	{
		this.lock.lock();

		try
		{
			// Readings that arrive before the first arm event or after a reset are dropped, not
			// buffered for later.
			if(this.isArmed)
			{
				// add sum device reading...
				this.sum += value;
				this.sumDate = timestamp;

				logger.log(Level.FINEST, String.format("Sum reading: %1$.3f", value));
			}
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public void handleDaqJobRestarted()
	{
		logger.log(Level.INFO, "DaqJob restarted.");
	}

	@Override
	public void handleDaqJobRestartFailed(Throwable e)
	{
		logger.log(Level.SEVERE, "DaqJob failed to restart!", e);
	}

	@Override
	public void handleEvent(DataEvent dataEvent, DataEvent event)
	{
		// The three checks are independent and run in arm, reset, update order, so an event listed
		// in several lists triggers each action; an event in both armEvents and resetEvents arms
		// and then resets, leaving the thread disarmed with sum 0. The date passed on comes from
		// the second argument.
		if((this.armEvents.contains(dataEvent)))
		{
			this.arm(event.getDate());
			logger.log(Level.FINEST, String.format("Arm event detected."));
		}

		if(this.resetEvents.contains(dataEvent))
		{
			this.reset(event.getDate());
			logger.log(Level.FINEST, String.format("Reset event detected."));
		}

		if(this.updateEvents.contains(dataEvent))
		{
			this.update(event.getDate());
			logger.log(Level.FINEST, String.format("Update event detected."));
		}
	}

	@Override
	public void run()
	{
		super.run();

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		try
		{
			this.startEventJobs();
			this.startDaqJob();

			// give some time for initializing stuff...
			Thread.sleep(1000);

			// All summing happens in callbacks on other threads; this loop only advances heartBeat
			// once a second until the thread is interrupted.
			while(!Thread.currentThread().isInterrupted())
			{
				try
				{
					heartBeat++;
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
					Thread.currentThread().interrupt();
				}

				// wait a while...
				Thread.sleep(1000);
			}

		}
		catch (InterruptedException e)
		{
			// Subscriptions and the daq job are torn down only on interruption; the generic
			// handler below only logs.
			this.cancelEventJobs();
			this.cancelDaqJob();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);

		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}

	protected void cancelDaqJob()
	{
		try
		{
			logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));
			// Success is judged by stillExists after stop: only a job that no longer exists
			// returns early, while a surviving job or an exception falls through to the warning.
			this.daqJob.stop();

			if (!this.daqJob.stillExists())
			{
				logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", name));
				return;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", name), e);
		}

		logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", name));


	}

	protected void cancelEventJobs()
	{
		// Walks the two parallel lists by index, then clears both so a later startEventJobs starts
		// from empty.
		for(int i = 0; i < this.eventCallbacks.size(); i++)
		{
			this.observedEvents.get(i).deleteObserver(this.eventCallbacks.get(i));
		}
		this.observedEvents.clear();
		this.eventCallbacks.clear();
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
	}

	protected void reset(Date timestamp)
	{
		// reset the reading counter...

		this.lock.lock();
		try
		{
			// stop this job from counting...
			this.isArmed = false;

			// reset sum reading value...
			this.sum = 0.0;

			// Zero is encoded as a 4-byte float in ByteBuffer's default big-endian order and
			// published with the reset event's time, not sumDate.
			byte[] buffer = new byte[4];
			ByteBuffer.wrap(buffer).putFloat(this.sum.floatValue());
			this.sumReadingDevice.setData(false, 0, 0, buffer, timestamp, false);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("Exception occured while trying to reset in thread \"%1$s\".", name), e);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	protected void arm(Date timestamp)
    {
		// start summing events...
		this.isArmed = true;
    }

	protected void startDaqJob() throws AcnetException, RemoteException
	{
		DaqUser user = DaqUser.get("MIEFFS");
		AcceleratorSource source = new AcceleratorSource();
		DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition();
		DelegatingAcceleratorDevicesItem deviceItem = new DelegatingAcceleratorDevicesItem((DaqDataCallback) null);

		// daq job control...
		MIEFFSDaqJobCallback daqJobCallback = new MIEFFSDaqJobCallback();
		daqJobCallback.addControlListener(this);

		DaqJobControl daqJobControl = new DaqJobControl(daqJobCallback, daqJobCallback, null, true);

		// add sum accelerator devices for monitoring...
		for(DataEvent event : this.sampleEvents)
		{
			// Every request targets the same input device with this object as reading listener;
			// with an empty sampleEvents list the job has no devices and the sum never grows.
			MIEFFSDaqJobCallback sumDeviceEventCallback = new MIEFFSDaqJobCallback(this.sumInputDeviceName, event, Integer.valueOf(0), Integer.valueOf(1));
			sumDeviceEventCallback.addReadingListener(this);
			deviceItem.addDevice(new DelegatingAcceleratorDeviceOnEvent(this.sumInputDeviceName, 12, 0, 0, event, sumDeviceEventCallback));
		}

		// now create and start daq job...
		logger.log(Level.FINE, String.format("Thread \"%1$s\" starting daq job...", name));
		this.daqJob = new DaqJob(source, disposition, deviceItem, new EmptyDataEvent(), user, daqJobControl);
		this.daqJob.setLocalJob();

		// wait for daq job to finish setup, if any...
		this.daqJob.start();
		this.daqJob.waitForSetup();

		logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job started.", name));
	}

	protected void startEventJobs()
	{
		// create callbacks for the update events...
		for(DataEvent event : this.updateEvents)
		{
			// Null and EmptyDataEvent entries are skipped, and each event and its callback are
			// appended together so the two lists stay index-aligned; the reset and arm loops below
			// follow the same rule.
			if((event != null) && !(event instanceof EmptyDataEvent))
			{
				MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(event);
				eventCallback.addListener(this);
				event.addObserver(eventCallback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(eventCallback);
			}
		}

		// create callbacks for the reset events...
		for(DataEvent event : this.resetEvents)
		{
			if((event != null) && !(event instanceof EmptyDataEvent))
			{
				MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(event);
				eventCallback.addListener(this);
				event.addObserver(eventCallback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(eventCallback);
			}
		}

		// create callbacks for the arm events...
		for(DataEvent event : this.armEvents)
		{
			if((event != null) && !(event instanceof EmptyDataEvent))
			{
				MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(event);
				eventCallback.addListener(this);
				event.addObserver(eventCallback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(eventCallback);
			}
		}

		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void update(Date timestamp)
	{
		this.lock.lock();
		try
		{
			// While disarmed nothing is written, so the output keeps its last value, which is zero
			// after a successful reset.
			if(this.isArmed)
			{
				byte[] buffer = new byte[4];
				ByteBuffer.wrap(buffer).putFloat(this.sum.floatValue());
				// Uses sumDate, so before any new reading after a reset it still carries the last
				// pre-reset reading's time, or the construction time if none.
				this.sumReadingDevice.setData(false, 0, 0, buffer, this.sumDate, false);
				logger.log(Level.FINE, String.format("Sum reading: %1$.3f", this.sum));
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update sum device in thread \"%1$s\".", name), e);
		}
		finally
		{
			this.lock.unlock();
		}
	}

}
