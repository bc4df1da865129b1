/*
 * Keeps a sliding window of the times at which the sample event fired and, each time the update
 * event fires, publishes the mean gap between those times to one reading device. startEventJobs
 * attaches this object to both events through callbacks, so handleEvent is the only entry point.
 * sample adds a timestamped entry, and update prunes entries older than timeInterval before
 * averaging them. Both methods take the same lock, which also guards iteration of the synchronized
 * set. The callbacks exist only while run is active, and an interrupt removes them.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class MIEFFSEventSpacingDevicesThread extends MIEFFSThread implements MIEFFSEventListener {
	private final static Logger logger = Logger.getLogger(MIEFFSEfficiencyDevicesThread.class.getName());
	private static final long serialVersionUID = 1L;
	private SortedSet<MIEFFSEvent> eventSet = Collections.synchronizedSortedSet(new TreeSet<>());
	private ReentrantLock lock = new ReentrantLock();
	private DataEvent updateEvent;
	private DataEvent sampleEvent;
	/**
	 * observedEvents and eventCallbacks are appended together in startEventJobs, so index i of one
	 * belongs with index i of the other; cancelEventJobs relies on that pairing.
	 */
	private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
	private ArrayList<MIEFFSEventCallback> eventCallbacks = new ArrayList<MIEFFSEventCallback>();
	private Long timeInterval;
	private String meanEventSpacingDeviceName;
	private OpenAccessClientData meanEventSpacingReadingDevice;

	public MIEFFSEventSpacingDevicesThread(String name, String meanEventSpacingDeviceName, 
			DataEvent updateEvent, DataEvent sampleEvent, Long timeInterval) {
		super(name);
		this.meanEventSpacingDeviceName = meanEventSpacingDeviceName;
		this.timeInterval = timeInterval;
		meanEventSpacingReadingDevice = Mieffs.getDevice(this.meanEventSpacingDeviceName, 12);
		this.updateEvent = updateEvent;
		this.sampleEvent = sampleEvent;
	}

	@Override
	public void handleEvent(DataEvent triggerEvent, DataEvent dataEvent) {
		// These are two separate checks rather than an else-if: if sampleEvent equals updateEvent,
		// the sample is stored first and is already in the window that the same update averages.
		if (triggerEvent.equals(sampleEvent)) {
			sample(dataEvent.getDate());
		}
		if (triggerEvent.equals(updateEvent)) {
			update(dataEvent.getDate());
		}
	}

	private void sample(Date date) {
		try {
			lock.lock();
			eventSet.add(new MIEFFSEvent(sampleEvent, date));
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void run() {
		super.run();
		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
		try {
			startEventJobs();
			Thread.sleep(1000);
			// The loop only counts heartbeats once a second; the real work happens in handleEvent,
			// reached through the callbacks.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					heartBeat++;
				} catch (Exception e) {
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
					Thread.currentThread().interrupt();
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			cancelEventJobs();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}
	
	protected void cancelEventJobs() {
		for (int i = 0; i < eventCallbacks.size(); i++)
			observedEvents.get(i).deleteObserver(eventCallbacks.get(i));
		observedEvents.clear();
		eventCallbacks.clear();
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
	}
	
	protected void startEventJobs() {
		// A null sampleEvent or an EmptyDataEvent is not observed, so that event never reaches
		// handleEvent.
		if (sampleEvent != null && !(sampleEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback callback = new MIEFFSEventCallback(sampleEvent);
			callback.addListener(this);
			sampleEvent.addObserver(callback);
			observedEvents.add(sampleEvent);
			eventCallbacks.add(callback);
		}
		if (updateEvent != null && !(updateEvent instanceof EmptyDataEvent)) {
			MIEFFSEventCallback callback = new MIEFFSEventCallback(updateEvent);
			callback.addListener(this);
			updateEvent.addObserver(callback);
			observedEvents.add(updateEvent);
			eventCallbacks.add(callback);
		}
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void update(Date date) {
		try {
			// The lock is held for the whole method, including the early return, so sample cannot
			// add to the set while it is iterated and pruned.
			lock.lock();
			// Until a full timeInterval has passed since the thread started, the window is
			// incomplete, so the device gets error OAFC_TOO_FEW_VALUES instead of a value.
			if (date.getTime() - getStartDate().getTime() >= timeInterval) {
				Double sum = 0.0;
				MIEFFSEvent lastEvent = null;
				if (eventSet.size() > 0) {
					Iterator<MIEFFSEvent> it = eventSet.iterator();
					while (it.hasNext()) {
						MIEFFSEvent event = it.next();
						// The test is strictly greater, so an event exactly timeInterval old is
						// kept: with 10000 ms and an update at 20000, an event at 10000 stays and
						// one at 9999 is removed through the iterator.
						if (date.getTime() - event.getDate().getTime() > timeInterval) {
							it.remove();
						} else {
							// The first kept event only sets lastEvent; each later kept event adds
							// its distance from the previous kept one.
							if (lastEvent != null) {
								sum = sum + (event.getDate().getTime() - lastEvent.getDate().getTime());
							}
							lastEvent = event;
						}
					}
					if (eventSet.size() < 2) {
						logger.log(Level.FINE, String.format("Fewer than two events have been detected in the time span."));
						meanEventSpacingReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
						return;
					}
					// Gaps are taken between neighbours in the set's sort order, so n kept events
					// give n-1 gaps: events at 1000, 3000 and 4000 ms give (2000 + 1000) / 2 =
					// 1500 ms. With fewer than two kept events there is no gap, so the device gets
					// the error above instead.
					Double meanSpacing = sum / (eventSet.size() - 1);

					// device data is stored little-endian
					byte[] bytes = new byte[4];
					// ByteBuffer writes big-endian by default, so the reverse puts the float's
					// four bytes into the device's order.
					ByteBuffer.wrap(bytes).putFloat(meanSpacing.floatValue());
					ArrayUtils.reverse(bytes);
					meanEventSpacingReadingDevice.setData(false, 0, 0, bytes, date, false);
					logger.log(Level.FINEST, String.format("%1$S %2$.6f", meanEventSpacingReadingDevice.getDevice().getDeviceName(), meanSpacing));
				} else {
					logger.log(Level.FINE, String.format("No events have been detected in the time span."));
					meanEventSpacingReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
				}
			} else {
				logger.log(Level.FINE, String.format("Not enough time has elapsed since start of thread to calculate an accurate sum and power."));
				meanEventSpacingReadingDevice.setDeviceError(AcnetErrors.OAFC_TOO_FEW_VALUES);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update sum and power devices in thread \"%1$s\".", name), e);
		} finally {
			lock.unlock();
		}
	}
}
