package gov.velvetro.controls.tools.RackMonitors;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class for launching a thread which acquires a rack monitor up time
 * device. This device holds the heartbeat of the rack monitor. When the up time
 * advances by more than the heartbeat interval between checks a status event
 * will be fired to notify listeners that the rack monitor is down.
 */
class RackMonitorHeartBeatThread implements Runnable, FermiDataListener {
	private Logger logger = Logger.getLogger(RackMonitorHeartBeatThread.class.getName());

	// Thread objects
	private ArrayList<RackMonitorHeartBeatListener> heartBeatListeners = new ArrayList<RackMonitorHeartBeatListener>();
	private String upTimeDeviceName;
	private Integer heartBeatInterval;

	// Class objects.
	private DaqJob readingJob;
	private Long upTime = 0L;
	private Long lastUpTime = 0L;
	private boolean isUp = true;
	private Date lastChangeDate = new Date();

	public RackMonitorHeartBeatThread(String rackMonitor, Integer heartBeatInterval) throws IOException {
		// Sets class fields.
		this.upTimeDeviceName = rackMonitor;
		this.heartBeatInterval = heartBeatInterval;

		// Creates a DaqJob to start reading the up time of the rack monitor.
		DaqUser viewDaqUser = (DaqUser) ApplicationManager.getDaqUser(true);
		DaqJobControl cntrParams = new DaqJobControl(null, null, null, true);
		AcceleratorSource devSrc = new AcceleratorSource();
		DeltaTimeEvent devEvt = new DeltaTimeEvent(heartBeatInterval.intValue());
		FermiDataDisposition disp = new FermiDataDisposition();

		// Set up the accelerator devices item.
		AcceleratorDevicesItem devicesSet = new AcceleratorDevicesItem();
		AcceleratorDevice dev = new AcceleratorDevice(rackMonitor);
		dev.addFermiDataListener(this);
		devicesSet.addDevice(dev);

		// Create the job.
		try {
			readingJob = new DaqJob(devSrc, disp, devicesSet, devEvt, viewDaqUser, cntrParams);

			// Start the job.
			readingJob.start();
			readingJob.waitForSetup();
		} catch (AcnetException e) {
			logger.log(Level.SEVERE, "AcnetException while starting reading job.", e);
		} catch (RemoteException e) {
			logger.log(Level.SEVERE, "RemoteException while starting reading job.", e);
		}
	}

	/**
	 * Adds a listener to the list of listeners.
	 * 
	 * @param listener
	 *            A listener to add to the list of listeners
	 */
	public void addHeartBeatListener(RackMonitorHeartBeatListener listener) {
		heartBeatListeners.add(listener);
	}

	/**
	 * Returns the name of the up time device.
	 * 
	 * @return The name of the up time device.
	 */
	public String getUpTimeDeviceName() {
		return upTimeDeviceName;
	}

	/**
	 * Handles the up time reading of this rack monitor.
	 */
	@Override
	public void receiveFermiData(Object daqJob, FermiData fd) {
		try {
			// Get the new up time and set the class field.
			upTime = new Double(((AnalogData) fd).getAnalog()).longValue();

			// Notify each listener of the new up time.
			for (RackMonitorHeartBeatListener listener : heartBeatListeners) {
				listener.handleRackMonitorHeartBeatEvent(new RackMonitorHeartBeatEvent(this, upTime, heartBeatInterval));
			}
		} catch (AcnetException e) {
			upTime = 0L;
			logger.log(Level.WARNING, "AcnetException occured while trying to get " + getUpTimeDeviceName()
					+ " reading.");
		}
	}

	/**
	 * Removes a listener from the list of listeners.
	 * 
	 * @param listener
	 *            A listener to remove from the list of listeners.
	 */
	public void removeHeartBeatListener(RackMonitorHeartBeatListener listener) {
		heartBeatListeners.remove(listener);
	}

	/**
	 * The rack monitor up time thread run method. This handles events if the up
	 * time has changed.
	 */
	@Override
	public void run() {
		Thread.currentThread().setName("Rack Monitor Heartbeat Thread");
		logger.info("Started.");

		try {
			// Loop through while the thread runs, checking for changes to the up
			// time device.
			do {
				try {
					// If the up time has advanced by more than the heartbeat
					// interval since the last check, the rack monitor is down.
					boolean changed = false;
					if (((upTime - lastUpTime) > heartBeatInterval) && isUp) {
						isUp = false;
						changed = true;
					} else if (((upTime - lastUpTime) <= heartBeatInterval) && (!isUp)) {
						isUp = true;
						changed = true;
					}

					// Set the reading as the last up time.
					lastUpTime = upTime;

					// Notify each listener of a status event.
					for (RackMonitorHeartBeatListener listener : heartBeatListeners) {
						if (changed && !isUp) {
							// Status 0: down.
							listener.handleRackMonitorStatusEvent(new RackMonitorStatusEvent(this, 0, lastChangeDate));
						} else if (changed && isUp) {
							// Status 1: up.
							listener.handleRackMonitorStatusEvent(new RackMonitorStatusEvent(this, 1, lastChangeDate));
						}
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception occured while determining if node is down or up.", e);
					Thread.currentThread().interrupt();
				}

				// Leave the thread to allow other stuff to get processed.
				Thread.sleep(heartBeatInterval);
			} while (!Thread.currentThread().isInterrupted());
			Thread.currentThread().interrupt();
		} catch (InterruptedException e) {
			// If the thread has been told to stop, stop the reading job.
			try {
				if (readingJob != null) {
					// Stop the job.
					readingJob.stop();
					logger.fine("Reading job stopped: " + !readingJob.stillExists() + ".");
				}
			} catch (AcnetException e1) {
				logger.log(Level.WARNING, "AcnetException while attempting to kill daq job.", e1);
			} catch (RemoteException e1) {
				logger.log(Level.WARNING, "RemoteException while attempting to kill daq job.", e1);
			}

			logger.info("Interrupted.");
		}
	}
}
