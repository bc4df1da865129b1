/*
 * Keeps rolling averages of loss readings and publishes them to per-device, array and sum outputs,
 * skipping samples while an abort is active or while a machine or BLMs state is marked excluded.
 * Event callbacks feed handleEvent, which records abort and reset times and, on an update event,
 * calls updateDevices. DaqJob readings feed handleDaqJobReading, which either switches the two
 * exclusion flags or stores the value in eventLossesMap. updateDevices drops map entries that are
 * too old, averages what remains per device, and writes the results. Setting changes reach
 * afterUserSettingData, which rebuilds the exclude lists; the constructor builds them once first,
 * and startDaqJob checks them to decide whether to add the state devices.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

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
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIBLMSLossAverageDevicesThread
		extends MIBLMSThread
		implements MIBLMSDaqJobReadingListener, MIBLMSEventListener,
				   MIBLMSDaqJobControlListener, AfterUserSettingObserver
{

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(MIBLMSLossAverageDevicesThread.class.getName());
	/**
	 * Window in milliseconds, compared with Date.getTime differences in updateDevices; used when
	 * the constructor gets a null interval or one below 66.
	 */
	private static final Long AVERAGE_TIME_INTERVAL_DEFAULT = 60000l;
	/**
	 * Used when the given minimum count is null or below 1.
	 */
	private static final Integer MINIMUM_SAMPLE_COUNT_DEFAULT = 3;
	/**
	 * Used when the given delay is null or negative; compared in milliseconds against reading
	 * dates.
	 */
	private static final Long MINIMUM_TIME_AFTER_ABORT_RESET_DEFAULT = 66l;
	private static final Long MINIMUM_TIME_AFTER_EXCLUDED_STATE_DEFAULT = 66l;
	private static final Boolean SAMPLE_WHILE_ABORTED_DEFAULT = false;

	/**
	 * The abort, abort reset and BLMs reset dates all start at construction time. The sampling
	 * gate needs blmsResetDate strictly later than abortDate, and both may fall in the same
	 * millisecond, so samples can be ignored until a BLMs reset event arrives, unless
	 * sampleWhileAborted is set.
	 */
	private Date abortDate = new Date();
	private DataEvent abortEvent;
	private Date abortResetDate = new Date();
	private DataEvent abortResetEvent;
	private Long averageTimeInterval;
	private Date blmsResetDate = new Date();
	private DataEvent blmsResetEvent;
	private String blmsStateDeviceName;
	private DataEvent blmsStateSampleEvent;
	private String blmsStatesDeviceName;
	private OpenAccessClientData blmsStatesReadingDevice;
	private OpenAccessClientData blmsStatesSettingDevice;
	private DaqJob daqJob;
	/**
	 * Holds one entry per sample event occurrence, keyed by event and date. Each array has a slot
	 * per loss device position. Every iteration happens inside synchronized(eventLossesMap), as
	 * synchronized map wrappers require.
	 */
	private SortedMap<MIBLMSEvent, Double[]> eventLossesMap =
			Collections.synchronizedSortedMap(new TreeMap<MIBLMSEvent, Double[]>());
	/**
	 * State numbers whose configured scaled value is zero or negative. The list object is also the
	 * monitor, for both its rebuild and its lookups.
	 */
	private List<Integer> excludeBlmsStates = Collections.synchronizedList(new ArrayList<Integer>());
	private Date excludedBlmsStateDate = new Date();
	private Date excludedMachineStateDate = new Date();
	private List<Integer> excludeMachineStates = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * These three flags are written by handleEvent and handleDaqJobReading and are read by the
	 * sampling gate in handleDaqJobReading.
	 */
	private Boolean isAborted = false;
	private Boolean isBlmsStateExcluding = false;
	private Boolean isMachineStateExcluding = false;
	private String[] lossAverageDeviceNames;
	private OpenAccessClientData[] lossAverageReadingDevices;
	private String lossAveragesArrayDeviceName;
	private OpenAccessClientData lossAveragesArrayReadingDevice;
	private OpenAccessClientData lossAveragesArraySettingDevice;
	private String lossAveragesSumDeviceName;
	private OpenAccessClientData lossAveragesSumReadingDevice;
	private String[] lossDeviceNames;
	private String machineStateDeviceName;
	private DataEvent machineStateSampleEvent;
	private String machineStatesDeviceName;
	private OpenAccessClientData machineStatesReadingDevice;
	private OpenAccessClientData machineStatesSettingDevice;
	private Integer minimumSampleCount;
	private Long minimumTimeAfterAbortResetToSample;
	private Long minimumTimeAfterExcludedStateToSample;
	private ArrayList<DataEvent> resetEvents;
	private ArrayList<DataEvent> sampleEvents;
	private Boolean sampleWhileAborted;
	private ArrayList<DataEvent> updateEvents;
	/**
	 * Parallel to eventCallbacks: index i pairs an observed event with its callback, so
	 * cancelEventJobs can detach each one.
	 */
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
	private ArrayList<MIBLMSEventCallback> eventCallbacks = new ArrayList<MIBLMSEventCallback>();

	public MIBLMSLossAverageDevicesThread(
			String threadName,
			String machineStateDeviceName,
			String machineStatesDeviceName,
			String blmsStateDeviceName,
			String blmsStatesDeviceName,
			String[] lossDeviceNames,
			String[] lossAverageDeviceNames,
			String lossAveragesArrayDeviceName,
			String lossAveragesSumDeviceName,
			DataEvent[] sampleEventArray,
			DataEvent[] updateEventArray,
			DataEvent[] resetEventArray,
			DataEvent abortEvent,
			DataEvent abortResetEvent,
			DataEvent blmsResetEvent,
			DataEvent machineStateSampleEvent,
			DataEvent blmsStateSampleEvent,
			Boolean sampleWhileAbortedValue,
			Long averageInterval,
			Long minimumAfterAbortReset,
			Long minimumAfterExcluded,
			Integer minimumCount)
	{
		super(threadName);

		this.machineStateDeviceName = machineStateDeviceName;
		this.machineStatesDeviceName = machineStatesDeviceName;
		this.blmsStateDeviceName = blmsStateDeviceName;
		this.blmsStatesDeviceName = blmsStatesDeviceName;
		this.lossDeviceNames = lossDeviceNames;
		this.lossAverageDeviceNames = lossAverageDeviceNames;
		this.lossAveragesArrayDeviceName = lossAveragesArrayDeviceName;
		this.lossAveragesSumDeviceName = lossAveragesSumDeviceName;
		// Null arrays become empty lists, so the contains() calls in handleEvent and the loops in
		// startEventJobs and startDaqJob need no null checks.
		this.sampleEvents = new ArrayList<DataEvent>(Arrays.asList(sampleEventArray != null ? sampleEventArray : new DataEvent[0]));
		this.updateEvents = new ArrayList<DataEvent>(Arrays.asList(updateEventArray != null ? updateEventArray : new DataEvent[0]));
		this.resetEvents = new ArrayList<DataEvent>(Arrays.asList(resetEventArray != null ? resetEventArray : new DataEvent[0]));
		this.abortEvent = abortEvent;
		this.abortResetEvent = abortResetEvent;
		this.blmsResetEvent = blmsResetEvent;
		this.machineStateSampleEvent = machineStateSampleEvent;
		this.blmsStateSampleEvent = blmsStateSampleEvent;
		this.sampleWhileAborted = sampleWhileAbortedValue != null ? sampleWhileAbortedValue.booleanValue() : SAMPLE_WHILE_ABORTED_DEFAULT;
		// For example, 50 gives the 60000 default, while 66 or more is kept as given.
		this.averageTimeInterval = averageInterval != null && averageInterval >= 66L ?
								   averageInterval.longValue() : AVERAGE_TIME_INTERVAL_DEFAULT;
		this.minimumTimeAfterAbortResetToSample = minimumAfterAbortReset != null && minimumAfterAbortReset >= 0 ?
												  minimumAfterAbortReset : MINIMUM_TIME_AFTER_ABORT_RESET_DEFAULT;
		this.minimumTimeAfterExcludedStateToSample = minimumAfterExcluded != null && minimumAfterExcluded >= 0 ?
													 minimumAfterExcluded : MINIMUM_TIME_AFTER_EXCLUDED_STATE_DEFAULT;
		this.minimumSampleCount = minimumCount != null && minimumCount >= 1 ?
								  minimumCount.intValue() : MINIMUM_SAMPLE_COUNT_DEFAULT;

		// Each states device name is fetched twice, with 12 for the object held as the reading
		// device and 13 for the one held as the setting device.
		lossAverageReadingDevices = Miblms.getDevices(this.lossAverageDeviceNames, 12);

		lossAveragesArrayReadingDevice =
				Miblms.getDevice(this.lossAveragesArrayDeviceName, 12);
		lossAveragesArraySettingDevice =
				Miblms.getDevice(this.lossAveragesArrayDeviceName, 13);

		lossAveragesSumReadingDevice =
				Miblms.getDevice(this.lossAveragesSumDeviceName, 12);

		machineStatesReadingDevice = Miblms.getDevice(this.machineStatesDeviceName, 12);
		machineStatesSettingDevice = Miblms.getDevice(this.machineStatesDeviceName, 13);
		// Registering this thread on both setting objects is what lets afterUserSettingData
		// rebuild the exclude lists when they change.
		machineStatesSettingDevice.setReflectSettings(false);
		machineStatesSettingDevice.addObserver(this);

		blmsStatesReadingDevice = Miblms.getDevice(this.blmsStatesDeviceName, 12);
		blmsStatesSettingDevice = Miblms.getDevice(this.blmsStatesDeviceName, 13);
		blmsStatesSettingDevice.setReflectSettings(false);
		blmsStatesSettingDevice.addObserver(this);

		// The lists are built before run, because startDaqJob adds a state device only when its
		// list is non-empty. A failure here is only logged, which leaves the lists empty.
		try
		{
			updateExcludeMachineStates();
			updateExcludeBlmsStates();
		}
		catch (AcnetException e)
		{
			logger.log(Level.SEVERE, "Unable to read scaled machine or blms states setting!", e);
		}

	}

	@Override
	public int afterUserSettingData(
			OpenAccessClientData data,
			WhatDaq daq,
			int count1,
			int count2,
			byte[] rawData,
			Date date)
	{
		try
		{
			// Identity comparison picks which of the two lists to rebuild; other data objects are
			// ignored. The result is always 0.
			if (data == machineStatesSettingDevice)
			{
				updateExcludeMachineStates();
			}
			else if (data == blmsStatesSettingDevice)
			{
				updateExcludeBlmsStates();
			}

		}
		catch (AcnetException e)
		{
			logger.log(Level.SEVERE, "Unable to read scaled machine or blms states setting!", e);
		}

		return 0;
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
	public void handleDaqJobError(
			WhatDaq daq,
			Integer errorCode)
	{
		// %S upper-cases the device name, property name and error text in the message.
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.",
												daq.getDeviceName(),
												AcceleratorObject.getPropertyName(daq.getPropertyIndex()),
												AcnetError.errorCodeToNumericText(errorCode)));
	}

	@Override
	public void handleDaqJobReading(
			WhatDaq daq,
			Date date,
			DataEvent event,
			Double value,
			String description,
			Integer sampleCount,
			Integer lossCount)
	{
		// The state devices are matched by name first, so their readings only move the exclusion
		// flags and never enter eventLossesMap.
		if (machineStateDeviceName != null && machineStateDeviceName.equalsIgnoreCase(daq.getDeviceName()))
		{
			synchronized (excludeMachineStates)
			{
				// Exclusion begins on the first excluded reading. It ends only on a non-excluded
				// reading at least the minimum delay after exclusion began. With the 66 ms default
				// and exclusion at t=1000, an included reading at t=1050 keeps excluding, while
				// one at t=1070 clears it.
				if (excludeMachineStates.contains(value.intValue()) && !this.isMachineStateExcluding)
				{
					this.isMachineStateExcluding = true;
					this.excludedMachineStateDate = date;
					logger.log(Level.FINE, String.format("Machine state %1$.0f, now excluding.", value));
				}
				else if (!excludeMachineStates.contains(value.intValue()) &&
						this.isMachineStateExcluding &&
						(date.getTime() - this.excludedMachineStateDate.getTime()) >= minimumTimeAfterExcludedStateToSample)
				{
					this.isMachineStateExcluding = false;
					logger.log(Level.FINE, String.format("Machine state now including."));
				}
			}
		}
		else if (blmsStateDeviceName != null && blmsStateDeviceName.equalsIgnoreCase(daq.getDeviceName()))
		{
			synchronized (excludeBlmsStates)
			{
				if (excludeBlmsStates.contains(value.intValue()) && !this.isBlmsStateExcluding)
				{
					this.isBlmsStateExcluding = true;
					this.excludedBlmsStateDate = date;
					logger.log(Level.FINE, String.format("Blms state %1$.0f, now excluding.", value));
				}
				else if (!excludeBlmsStates.contains(value.intValue()) &&
						this.isBlmsStateExcluding &&
						(date.getTime() - this.excludedBlmsStateDate.getTime()) >= minimumTimeAfterExcludedStateToSample)
				{
					this.isBlmsStateExcluding = false;
					logger.log(Level.FINE, String.format("Blms state now including."));
				}
			}
		}

		else if (((!this.isAborted &&
				(date.getTime() - this.abortResetDate.getTime()) >= this.minimumTimeAfterAbortResetToSample &&
				this.blmsResetDate.getTime() > this.abortDate.getTime()) ||
				this.sampleWhileAborted) &&
				!this.isMachineStateExcluding &&
				!this.isBlmsStateExcluding)
		{
			synchronized (eventLossesMap)
			{
				// Readings sharing an event and date go into the same array, one slot each.
				MIBLMSEvent lossEvent = new MIBLMSEvent(event, date);

				Double[] losses = this.eventLossesMap.get(lossEvent);
				if (losses == null)
				{
					// The first reading for an occurrence sizes the array by lossCount. Later
					// readings reuse that array.
					losses = new Double[lossCount.intValue()];
				}
				// updateDevices reads slot n for loss device n, so this slot must match the
				// device's position in lossDeviceNames.
				losses[sampleCount.intValue()] = value;
				this.eventLossesMap.put(lossEvent, losses);

				logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S",
													   daq.getDeviceName(),
													   value,
													   description));
			}
		}

		else
		{
			// Logs each gate term separately, to show why a sample was dropped.
			logger.log(Level.FINEST, String.format(
					"Ignored loss sample. Is Aborted: %1b Is Abort Reset In Time: %2$b Is BLMs Reset After Abort: %3$b Is Sample While Aborted: %4$b Is Machine State Excluding: %5$b Is BLMs State Excluding: %6$b.",
					this.isAborted,
					(date.getTime() - this.abortResetDate.getTime()) >= this.minimumTimeAfterAbortResetToSample,
					this.blmsResetDate.getTime() > this.abortDate.getTime(),
					this.sampleWhileAborted,
					this.isMachineStateExcluding,
					this.isBlmsStateExcluding));
		}
	}

	@Override
	public void handleDaqJobRestarted()
	{
		logger.log(Level.INFO, "DaqJob restarted.");
	}

	@Override
	public void handleDaqJobRestartFailed(Throwable throwable)
	{
		logger.log(Level.SEVERE, "DaqJob failed to restart!", throwable);
	}

	@Override
	public void handleEvent(
			DataEvent event,
			DataEvent requestEvent)
	{
		// Only the first matching branch runs, so an event listed as both sample and update event
		// never triggers updateDevices. Sample and reset events are only logged.
		if (this.sampleEvents.contains(event))
		{
			logger.log(Level.FINEST, "Sample event detected.");
		}
		else if (this.updateEvents.contains(event))
		{
			// The window and the abort dates use the request event's date, not the wall clock.
			this.updateDevices(requestEvent.getDate());
			logger.log(Level.FINEST, "Update event detected.");
		}
		else if (this.resetEvents.contains(event))
		{
			logger.log(Level.FINEST, "Reset event detected.");
		}
		else if (this.abortEvent != null && this.abortEvent.equals(event))
		{
			// While aborted, the gate drops samples until an abort reset and a later BLMs reset
			// arrive.
			this.isAborted = true;
			this.abortDate = requestEvent.getDate();
			logger.log(Level.FINEST, String.format("Abort event detected."));
		}
		else if (this.abortResetEvent != null && this.abortResetEvent.equals(event))
		{
			this.isAborted = false;
			this.abortResetDate = requestEvent.getDate();
			logger.log(Level.FINEST, String.format("Abort reset event detected."));
		}
		else if (this.blmsResetEvent != null && this.blmsResetEvent.equals(event))
		{
			this.blmsResetDate = requestEvent.getDate();
			logger.log(Level.FINEST, "BLMs reset event detected.");
		}
	}

	@Override
	public void run()
	{
		super.run();

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		try
		{
			// Event observers are attached before the DaqJob starts, so abort and reset events
			// that come while the job is set up are already recorded.
			startEventJobs();
			startDaqJob();

			Thread.sleep(1000);

			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					// The loop only counts a heartbeat once a second. All real work happens in the
					// callbacks.
					++heartBeat;
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
					Thread.currentThread().interrupt();
				}

				Thread.sleep(1000);
			}
		}

		catch (InterruptedException e)
		{
			// Only an interrupt during sleep reaches this cleanup, which detaches the observers
			// and stops the DaqJob.
			cancelEventJobs();
			cancelDaqJob();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		}
		catch (Exception e)
		{
			// Other exceptions, such as one from starting the jobs, are only logged, without
			// cancelling what was already started.
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}

	}

	private void updateExcludeBlmsStates()
			throws AcnetException
	{
		synchronized (excludeBlmsStates)
		{
			OpenAccessClientReadingSettingData _blmsStatesSettingDevice =
					(OpenAccessClientReadingSettingData) blmsStatesSettingDevice;
			OpenAccessClientReadingSettingData _blmsStatesReadingDevice =
					(OpenAccessClientReadingSettingData) blmsStatesReadingDevice;

			// The number of states is the array capacity in elements. For example, a max length of
			// 64 with a default length of 4 gives 16 states.
			int stateCount = _blmsStatesSettingDevice.getDevice().getMaxLength() /
							 _blmsStatesSettingDevice.getDevice().getDefaultLength();

			Double scaled;
			// Clearing first drops states that are no longer excluded. If a read throws partway,
			// the list keeps only the states checked so far.
			excludeBlmsStates.clear();
			for (int state = 0; state < stateCount; state++)
			{
				scaled = _blmsStatesSettingDevice.getScaled(state);
				// A scaled value of zero or below marks the state as excluded. Positive values
				// leave it included.
				if (_blmsStatesSettingDevice.getScaled(state) <= 0.0)
				{
					excludeBlmsStates.add(state);
				}

				// Copy the setting value to the states reading device
				_blmsStatesReadingDevice.putScaled(state, scaled.doubleValue());
			}

			logger.log(Level.INFO, "Exclude blms states updated: " +
								   Arrays.toString(excludeBlmsStates.toArray(new Integer[excludeBlmsStates.size()])));
		}
	}

	/**
	 * Works like updateExcludeBlmsStates, but rebuilds excludeMachineStates from the machine
	 * states objects and locks on that list.
	 */
	private void updateExcludeMachineStates()
			throws AcnetException
	{
		synchronized (excludeMachineStates)
		{
			OpenAccessClientReadingSettingData _machineStatesSettingDevice =
					(OpenAccessClientReadingSettingData) machineStatesSettingDevice;
			OpenAccessClientReadingSettingData _machineStatesReadingDevice =
					(OpenAccessClientReadingSettingData) machineStatesReadingDevice;

			int stateCount =
					_machineStatesSettingDevice.getDevice().getMaxLength() /
					_machineStatesSettingDevice.getDevice().getDefaultLength();

			Double scaled;
			excludeMachineStates.clear();
			for (int state = 0; state < stateCount; state++)
			{
				scaled = _machineStatesSettingDevice.getScaled(state);
				if (_machineStatesSettingDevice.getScaled(state) <= 0.0)
				{
					excludeMachineStates.add(state);
				}

				// Copy the setting value to the states reading device
				_machineStatesReadingDevice.putScaled(state, scaled.doubleValue());
			}

			logger.log(Level.INFO, "Exclude machine states updated: " +
								   Arrays.toString(excludeMachineStates.toArray(new Integer[excludeMachineStates.size()])));
		}
	}

	protected void cancelDaqJob()
	{
		try
		{
			logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));

			// stillExists() decides success. A job that is still present after stop() falls
			// through to the warning.
			daqJob.stop();

			if (!daqJob.stillExists())
			{
				logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", name));
				return;
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("An exception occured while trying to " +
												  "stop the \"%1$s\" thread daq job!", name), e);
		}

		logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", name));
	}

	protected void cancelEventJobs()
	{
		// Relies on startEventJobs always adding to both lists together, so index i pairs an event
		// with its callback.
		for (int i = 0; i < this.eventCallbacks.size(); i++)
			this.observedEvents.get(i).deleteObserver(this.eventCallbacks.get(i));
		this.observedEvents.clear();
		this.eventCallbacks.clear();
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
	}

	protected void startDaqJob()
			throws AcnetException, RemoteException
	{
		// All devices share one DaqUser, source and disposition inside a single DaqJob.
		DaqUser user = DaqUser.get("MIBLMS");

		AcceleratorSource source = new AcceleratorSource();

		DelegatingCallbackDisposition disposition =
				new DelegatingCallbackDisposition();

		//  Use a DelegatingAcceleratorDevicesItem to run multiple event jobs inside a single DaqJob
		DelegatingAcceleratorDevicesItem item =
				new DelegatingAcceleratorDevicesItem((DaqDataCallback) null);

		// Each device gets its own callback, carrying its name, its event and the position values
		// it is built with.
		MIBLMSDaqJobCallback daqJobCallback;

		//  Use a DaqJobControl to monitor daq job control events
		MIBLMSDaqJobCallback controlCallback = new MIBLMSDaqJobCallback();
		controlCallback.addControlListener(this);
		// The control callback reports connection, restart and error conditions to the
		// handleDaqJob methods of this thread.
		DaqJobControl control = new DaqJobControl(controlCallback, controlCallback, null, true);

		//  ADD DAQ DEVICES TO DAQ JOB

		//  Machine and blms states devices
		if (machineStateDeviceName != null && this.excludeMachineStates.size() > 0)
		{
			// A state device is added only if its list had entries at job start. Devices are only
			// added here, so states excluded later have no effect until the job is started again.
			daqJobCallback = new MIBLMSDaqJobCallback(
					machineStateDeviceName,
					this.machineStateSampleEvent,
					-1,
					1);
			daqJobCallback.addReadingListener(this);

			item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
					machineStateDeviceName,
					12,
					0,
					0,
					this.machineStateSampleEvent,
					daqJobCallback));
		}

		if (blmsStateDeviceName != null && this.excludeBlmsStates.size() > 0)
		{
			daqJobCallback = new MIBLMSDaqJobCallback(
					blmsStateDeviceName,
					this.blmsStateSampleEvent,
					-1,
					1);
			daqJobCallback.addReadingListener(this);

			item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
					blmsStateDeviceName,
					12,
					0,
					0,
					this.blmsStateSampleEvent,
					daqJobCallback));
		}

		//  Sample devices
		for (DataEvent event : this.sampleEvents)
		{
			// One item per sample event and loss device. For example, 2 sample events and 3 loss
			// devices add 6 items, each carrying its position n and the total 3.
			for (int n = 0; n < lossDeviceNames.length; n++)
			{
				daqJobCallback =
						new MIBLMSDaqJobCallback(lossDeviceNames[n], event, n, lossDeviceNames.length);

				daqJobCallback.addReadingListener(this);

				item.addDevice(new DelegatingAcceleratorDeviceOnEvent(
						lossDeviceNames[n],
						12,
						0,
						0,
						event,
						daqJobCallback));
			}
		}

		logger.log(Level.FINE, String.format("Thread \"%1$s\" starting daq job...", name));

		daqJob = new DaqJob(source, disposition, item,
							new EmptyDataEvent(), user, control);

		// waitForSetup blocks until setup ends, so run enters its loop only after the job is set
		// up.
		daqJob.setLocalJob();
		daqJob.start();
		daqJob.waitForSetup();

		logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job started.", name));
	}

	protected void startEventJobs()
	{
		MIBLMSEventCallback eventCallback;

		// Null and EmptyDataEvent entries are skipped, so they never notify handleEvent.
		for (DataEvent event : this.sampleEvents)
		{
			if (event != null && !(event instanceof EmptyDataEvent))
			{
				eventCallback = new MIBLMSEventCallback(event);
				eventCallback.addListener(this);
				event.addObserver(eventCallback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(eventCallback);
			}
		}

		for (DataEvent event : this.updateEvents)
		{
			if (event != null && !(event instanceof EmptyDataEvent))
			{
				eventCallback = new MIBLMSEventCallback(event);
				eventCallback.addListener(this);
				event.addObserver(eventCallback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(eventCallback);
			}
		}

		for (DataEvent event : this.resetEvents)
		{
			if (event != null && !(event instanceof EmptyDataEvent))
			{
				eventCallback = new MIBLMSEventCallback(event);
				eventCallback.addListener(this);
				event.addObserver(eventCallback);
				this.observedEvents.add(event);
				this.eventCallbacks.add(eventCallback);
			}
		}

		// The abort, abort reset and BLMs reset events each get one callback, under the same null
		// and EmptyDataEvent rule.
		if (this.abortEvent != null && !(this.abortEvent instanceof EmptyDataEvent))
		{
			eventCallback = new MIBLMSEventCallback(this.abortEvent);
			eventCallback.addListener(this);
			this.abortEvent.addObserver(eventCallback);
			this.observedEvents.add(this.abortEvent);
			this.eventCallbacks.add(eventCallback);
		}

		if (this.abortResetEvent != null && !(this.abortResetEvent instanceof EmptyDataEvent))
		{
			eventCallback = new MIBLMSEventCallback(this.abortResetEvent);
			eventCallback.addListener(this);
			this.abortResetEvent.addObserver(eventCallback);
			this.observedEvents.add(this.abortResetEvent);
			this.eventCallbacks.add(eventCallback);
		}

		if (this.blmsResetEvent != null && !(this.blmsResetEvent instanceof EmptyDataEvent))
		{
			eventCallback = new MIBLMSEventCallback(this.blmsResetEvent);
			eventCallback.addListener(this);
			this.blmsResetEvent.addObserver(eventCallback);
			this.observedEvents.add(this.blmsResetEvent);
			this.eventCallbacks.add(eventCallback);
		}

		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void updateDevices(
			Date requestEventDate)
	{
		try
		{
			synchronized (eventLossesMap)
			{
				Double sum;
				Double loss;
				Double deviceSum;
				Double deviceCount;

				// Remove losses that are outside the averageTimeInterval
				Iterator<MIBLMSEvent> itr = this.eventLossesMap.keySet().iterator();
				// Entries older than averageTimeInterval, measured from the update event's date,
				// are dropped. With 60000 ms and an update at t=100000, an entry from t=39999 is
				// removed, while one from t=40000 stays, since exactly 60000 is not greater.
				while (itr.hasNext())
				{
					MIBLMSEvent event = itr.next();
					if (requestEventDate.getTime() - event.getDate().getTime() > this.averageTimeInterval)
					{
						itr.remove();
					}
				}

				// Get loss averages for each device
				sum = 0.0;
				// Each device's average covers only the entries whose slot n is non-null. The sum
				// adds these averages, is multiplied by 1000, and is written raw after intValue
				// truncation.
				for (int n = 0; n < this.lossDeviceNames.length; n++)
				{
					deviceSum = 0.0;
					deviceCount = 0.0;

					for (Map.Entry<MIBLMSEvent, Double[]> entry : this.eventLossesMap.entrySet())
					{
						if (entry.getValue()[n] != null)
						{
							++deviceCount;
							deviceSum += entry.getValue()[n];
						}
					}

					// For example, with a minimum of 3, values 1.0, 2.0 and 3.0 average to 2.0. A
					// device with just two values is written as 0.0.
					if (deviceCount >= this.minimumSampleCount)
					{
						loss = deviceSum / deviceCount;

						// Negative averages are still written to the device and the array, but add
						// nothing to the sum.
						sum += Math.max(0, loss);

						((OpenAccessClientReadingSettingData) this.lossAverageReadingDevices[n]).putScaled(loss);

						// Update array readings
						((OpenAccessClientReadingSettingData) this.lossAveragesArrayReadingDevice).putScaled(n, loss);
						((OpenAccessClientReadingSettingData) this.lossAveragesArraySettingDevice).putRaw(n, this.lossAverageReadingDevices[n].getDevice().getDeviceIndex());

						logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S",
															   this.lossAverageReadingDevices[n].getDevice().getDeviceName(),
															   loss,
															   this.lossAverageReadingDevices[n].getDevice().getUnitsString("NA")));
					}

					else // Not enough samples
					{
						// Too few samples writes 0.0 to the device and to its array slot, so stale
						// averages are not left behind.
						loss = 0.0;

						sum += loss;

						((OpenAccessClientReadingSettingData) this.lossAverageReadingDevices[n]).putScaled(loss);

						// Update array readings
						((OpenAccessClientReadingSettingData) this.lossAveragesArrayReadingDevice).putScaled(n, loss);
						((OpenAccessClientReadingSettingData) this.lossAveragesArraySettingDevice).putRaw(n, this.lossAverageReadingDevices[n].getDevice().getDeviceIndex());

						logger.log(Level.FINEST, String.format("%1$S not enough samples. Setting to 0.0.",
															   this.lossAverageReadingDevices[n].getDevice().getDeviceName()));
					}
				}

				// Scale the sum before writing it as a raw value
				sum *= 1000.0;

				// Update sum readings
				((OpenAccessClientReadingSettingData) this.lossAveragesSumReadingDevice).putRaw(sum.intValue());

				// The logged sum is the double before truncation, so it may differ from the raw
				// integer just written, e.g. 2000.4 versus 2000.
				logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S",
													   this.lossAveragesSumReadingDevice.getDevice().getDeviceName(),
													   sum,
													   this.lossAveragesSumReadingDevice.getDevice().getUnitsString("NA")));
			}
		}
		catch (Exception e)
		{
			// Any exception stops the remaining writes for this update. Devices already written
			// keep their new values.
			logger.log(Level.SEVERE, String.format("Exception occured while trying to " +
												   "update loss average device in thread \"%1$s\".", name), e);
		}
	}

}
