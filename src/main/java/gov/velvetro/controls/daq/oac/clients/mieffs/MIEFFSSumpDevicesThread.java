/*
 * Measures how long a sump pump runs by sampling one device and counting samples whose magnitude
 * falls between two voltage limits. startDaqJob requests the sump device on a fixed sample event;
 * each reading inside the limits increments runtimeSum and records its timestamp in
 * runtimeRateQueue. On each update event, update publishes the count of timestamps within the last
 * rateTimePeriod and the running total as little-endian floats, then zeroes the total when
 * isResetTime allows. lock guards the total and queue between the reading and update callbacks,
 * and run mutes rate alarms for one period after startup.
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
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class MIEFFSSumpDevicesThread extends MIEFFSThread implements MIEFFSDaqJobControlListener, MIEFFSDaqJobReadingListener, MIEFFSEventListener
{
	/**
	 * Per-instance logger named from the class and the upper-cased sump device name, so each sump
	 * thread logs separately.
	 */
	private Logger logger;

	private static final long serialVersionUID = 1L;

	private DaqJob daqJob;
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Count of in-range samples since the last reset, one per qualifying reading.
	 */
	private Long runtimeSum = 0L;

	private String sumpDeviceName;
	private String sumpRuntimeDeviceName;
	private String sumpRuntimeRateDeviceName;
	private String sumpDischargeDeviceName;
	/**
	 * Together with the maximum this forms an inclusive lower and exclusive upper bound on the
	 * absolute reading.
	 */
	private Double sumpOnMinimumVoltage;
	private Double sumpOnMaximumVoltage;
	/**
	 * Reset schedule matched by isResetTime against the current local minute, hour and day of
	 * week; if any of the three is null, every update resets.
	 */
	private Integer[] resetMinutes;
	private Integer[] resetHours;
	private Integer[] resetDaysOfTheWeek;

	private OpenAccessClientData sumpRuntimeReadingDevice;
	private OpenAccessClientData sumpDischargeReadingDevice;

	/**
	 * The sample and update timing are fixed here and do not come from the constructor.
	 */
	private DataEvent sampleEvent = new DeltaTimeEvent(1000L);
	private DataEvent updateEvent = new DeltaTimeEvent(60000L);
	/**
	 * Kept so cancelEventJobs can remove the observer; stays null if startEventJobs registered
	 * none.
	 */
	private MIEFFSEventCallback updateEventCallback;
	private OpenAccessClientData sumpRuntimeRateReadingDevice;
	/**
	 * Window length in milliseconds, as Thread.sleep in run and the age test in pollRuntimeRate
	 * use it; the constructor always overwrites this default.
	 */
	private Long rateTimePeriod = 86400000L;
	private RuntimeRateQueue runtimeRateQueue = new RuntimeRateQueue();

	public MIEFFSSumpDevicesThread(String name, String sumpDeviceName, String sumpRuntimeDeviceName, String sumpRuntimeRateDeviceName, String sumpDischargeDeviceName, Double sumpOnMinimumVoltage, Double sumpOnMaximumVoltage, Long rateTimePeriod, Integer[] resetMinutes, Integer[] resetHours, Integer[] resetDaysOfTheWeek)
	{
		super(name);

		this.logger = Logger.getLogger(String.format("%1$s_%2$S", MIEFFSSumpDevicesThread.class.getName(), sumpDeviceName));

		this.sumpDeviceName = sumpDeviceName;
		this.sumpRuntimeRateDeviceName = sumpRuntimeRateDeviceName;
		this.sumpRuntimeDeviceName = sumpRuntimeDeviceName;
		this.sumpDischargeDeviceName = sumpDischargeDeviceName;
		this.sumpOnMinimumVoltage = sumpOnMinimumVoltage;
		this.sumpOnMaximumVoltage = sumpOnMaximumVoltage;
		this.rateTimePeriod = rateTimePeriod;
		this.resetMinutes = resetMinutes;
		this.resetHours = resetHours;
		this.resetDaysOfTheWeek = resetDaysOfTheWeek;

		// The three output handles are looked up once; update writes to all of them.
		this.sumpRuntimeReadingDevice = Mieffs.getDevice(this.sumpRuntimeDeviceName, 0x0C);
		this.sumpRuntimeRateReadingDevice = Mieffs.getDevice(this.sumpRuntimeRateDeviceName, 0x0C);
		this.sumpDischargeReadingDevice = Mieffs.getDevice(this.sumpDischargeDeviceName, 0x0C);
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
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.", daq.getDeviceName(), AcceleratorObject.getPropertyName(daq.getPropertyIndex()), AcnetError.errorCodeToNumericText(errorCode)));
	}

	@Override
	public void handleDaqJobReading(WhatDaq daq, Date timestamp, DataEvent event, Double value, String message, Integer c0, Integer c1)
	{
		try
		{
			this.lock.lock();

			// Only readings of the sump device count, matched without regard to case.
			if(this.sumpDeviceName.equalsIgnoreCase(daq.getDeviceName()))
			{
				// if above minimum level but below maximum...
				if(Math.abs(value) >= this.sumpOnMinimumVoltage && Math.abs(value) < this.sumpOnMaximumVoltage)
				{
					this.runtimeSum++;
					// Timestamps go into a TreeSet, so two counted readings with the same time
					// raise runtimeSum by two but add only one rate entry.
					this.runtimeRateQueue.addRuntime(timestamp);
				}

				logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", daq.getDeviceName(), value, message));
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("An exception occured while trying to handle daqJob data in thread \"%1$s\"!", name), e);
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
	public void handleEvent(DataEvent event, DataEvent timeDataEvent)
	{
		// Only the update event is handled, and the second argument's date becomes the publish
		// timestamp.
		if(event.equals(this.updateEvent))
		{
			this.update(timeDataEvent.getDate());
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
			// The total starts from zero once acquisition is running.
			this.reset();

			// The queue starts empty, so during the first rateTimePeriod the rate covers only
			// readings since startup; alarms on the rate device are ignored for that span.
			this.sumpRuntimeRateReadingDevice.setIgnoreAlarmCondition(true);
			logger.log(Level.FINEST, String.format("Ignoring sump runtime rate alarms for %1$.2f hours.", this.rateTimePeriod.longValue() / 3600000.0));
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// sleep for specified time interval...
						Thread.sleep(rateTimePeriod);
					}
					catch (InterruptedException e)
					{
						return;
					}
					finally
					{
						// Because this is in finally, alarms are re-enabled even when the sleep is
						// interrupted and the method returns early.
						sumpRuntimeRateReadingDevice.setIgnoreAlarmCondition(false);
						logger.log(Level.FINEST, "Monitoring sump runtime rate device alarms once again.");
					}
				}
			}).start();

			Thread.sleep(1000);

			// All counting happens in callbacks; this loop only bumps heartBeat each second, and
			// interruption is what leads to the teardown below.
			while(!Thread.currentThread().isInterrupted())
			{
				try
				{
					heartBeat++;
				}
				catch(Exception e)
				{
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
					Thread.currentThread().interrupt();
				}

				// wait a while...
				Thread.sleep(1000);
			}

		}
		catch(InterruptedException e)
		{
			this.cancelEventJobs();
			this.cancelDaqJob();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}

	protected void cancelDaqJob()
	{
		try
		{
			logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));
			this.daqJob.stop();

			// Only a job that no longer exists after stop counts as stopped; otherwise, or on an
			// exception, the warning is logged.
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
		// Only the update event has an observer here; the sample event belongs to the daq job and
		// stops with it.
		if(this.updateEventCallback != null) this.updateEvent.deleteObserver(this.updateEventCallback);
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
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

		// A single request for the sump device on sampleEvent, with this object receiving the
		// readings.
		MIEFFSDaqJobCallback sumpDeviceEventCallback = new MIEFFSDaqJobCallback(this.sumpDeviceName, this.sampleEvent, Integer.valueOf(0), Integer.valueOf(1));
		sumpDeviceEventCallback.addReadingListener(this);
		deviceItem.addDevice(new DelegatingAcceleratorDeviceOnEvent(this.sumpDeviceName, 12, 0, 0, this.sampleEvent, sumpDeviceEventCallback));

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
		if((this.updateEvent != null) && !(this.updateEvent instanceof EmptyDataEvent))
		{
			MIEFFSEventCallback eventCallback = new MIEFFSEventCallback(this.updateEvent);
			eventCallback.addListener(this);
			this.updateEvent.addObserver(eventCallback);
			this.updateEventCallback = eventCallback;
		}

		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void update(Date timestamp)
	{
		try
		{
			this.lock.lock();

			byte[] buffer = new byte[4];

			// pollRuntimeRate also drops timestamps older than the window, so each update both
			// prunes and counts the queue.
			ByteBuffer.wrap(buffer).putFloat(this.runtimeRateQueue.pollRuntimeRate().floatValue());
			// ByteBuffer writes the float big-endian; reversing the array makes the devices
			// receive little-endian bytes.
			ArrayUtils.reverse(buffer);
			this.sumpRuntimeRateReadingDevice.setData(false, 0, 0, buffer, timestamp, false);

			buffer = new byte[4];
			ByteBuffer.wrap(buffer).putFloat(this.runtimeSum.floatValue());
			ArrayUtils.reverse(buffer);
			this.sumpRuntimeReadingDevice.setData(false, 0, 0, buffer, timestamp, false);
			// The discharge device receives the same bytes as the runtime device, the current
			// runtimeSum.
			this.sumpDischargeReadingDevice.setData(false, 0, 0, buffer, timestamp, false);

			logger.log(Level.FINEST, String.format("%1$S %2$.6f", this.sumpRuntimeReadingDevice.getDevice().getDeviceName(),  this.runtimeSum.floatValue()));

			// The check comes after publishing, so the value written at the reset minute still
			// includes the final count, and zero first appears at the next update.
			if(this.isResetTime())
			{
				this.reset();
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update sump devices in thread \"%1$s\".", name), e);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	protected void reset()
	{
		this.runtimeSum = 0L;
	}

	/**
	 * Compares the current local time from Calendar against the schedule. DAY_OF_WEEK uses
	 * Calendar constants, Sunday 1 through Saturday 7, and setFirstDayOfWeek does not change them.
	 * For example, days {2}, hours {6} and minutes {0} match only during Monday 06:00. If any
	 * array is null the method returns true.
	 */
	protected boolean isResetTime()
	{
		if(this.resetMinutes != null  && this.resetHours != null && this.resetDaysOfTheWeek != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.MONDAY);

			for(Integer dayOfWeek : this.resetDaysOfTheWeek)
			{
				if(dayOfWeek.intValue() == calendar.get(Calendar.DAY_OF_WEEK))
				{
					for(Integer hour : this.resetHours)
					{
						if(hour.intValue() == calendar.get(Calendar.HOUR_OF_DAY))
						{
							for(Integer minute : this.resetMinutes)
							{
								if(minute.intValue() == calendar.get(Calendar.MINUTE))
								{
									return true;
								}
							}
						}
					}
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Holds the timestamps of counted readings in time order so entries older than rateTimePeriod
	 * can be pruned.
	 */
	private class RuntimeRateQueue
	{
		private TreeSet<Date> runtimeDates = new TreeSet<Date>();

		public RuntimeRateQueue()
		{
		}

		public void addRuntime(Date date)
		{
			this.runtimeDates.add(date);
		}

		/**
		 * Walks the entries newest to oldest and measures each age against the current wall clock,
		 * not the update timestamp; entries older than rateTimePeriod are removed and the rest
		 * counted. With a period of 86400000, entries aged 1000 and 90000000 ms give 1.0 and leave
		 * one entry.
		 */
		public Double pollRuntimeRate()
		{
			Double runtimeRate = 0.0;
			Date currentDate = new Date();

			// retrieve values that do not fall outside the time period and remove values out-of-date...
			Iterator<Date> iterator = this.runtimeDates.descendingIterator();
			while(iterator.hasNext())
			{
				if((currentDate.getTime() - iterator.next().getTime()) > rateTimePeriod)
				{
					iterator.remove();
				}
				else
				{
					runtimeRate++;
				}
			}

			return runtimeRate;
		}
	}
}
