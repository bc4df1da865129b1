/*
 * Runs a periodic acquisition of one analog reading per device and keeps the latest value for
 * each. The constructor gives each device a listener that writes through receiveReading into the
 * shared reading array. It then starts the job and blocks until every device has reported at least
 * once. getReading hands out snapshots, and stopDaq ends acquisition. The array and counter are
 * guarded by this object's monitor, which is also what the constructor waits on.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.base.util.Property;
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

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrimJob {

	private final Logger logger;
	private final DaqJob daqJob;
	private boolean stopped = true;
	private int counter = 0;
	private final AnalogData[] reading;
	
	/**
	 * The four arrays are parallel, so entry i of each describes device i. The loop reads only as
	 * many entries as deviceNames has.
	 */
	public TrimJob(
			final ContextAttributes contextAttributes,
	          DeviceName[] deviceNames,
	          Property[] converters,
	          int[] eventNumbers,
	          int[] whenCodes
	) throws IOException {
		logger = contextAttributes.getLogger();
		logger.info("Starting Trim readings");
		reading = new AnalogData[deviceNames.length];
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for ( int i = 0; i < reading.length; ++i ) {
			AcceleratorDevice device = new AcceleratorDevice(deviceNames[i].toString(), converters[i].asInt(), eventNumbers[i], whenCodes[i]);
			// A final copy of i, so each listener writes its own slot.
			final int index = i;
			device.addFermiDataListener(
					new FermiDataListener() { 
						public void receiveFermiData(Object source, FermiData newFermiData) {
							receiveReading(index, (AnalogData) newFermiData);
						}
					}
			);
			item.addDevice(device);
		}
        daqJob = new DaqJob(new AcceleratorSource(), 
    					new FermiDataDisposition(true),
    					item, 
    					new DeltaTimeEvent(contextAttributes.getParameters().getTrimRate(), true),
    					DaqUser.get(),
    					new DaqJobControl(null, new JobTroubles(contextAttributes, "Trim", DaqUser.get().toString()), null, true)
    	);
		try {
			daqJob.start();
		} catch ( AcnetException e ) {
			// A start failure whose message begins with the unreachable text is only logged, and
			// the constructor still waits for data. Any other failure, including one with no
			// message, propagates.
			if ( e.getMessage() == null || !e.getMessage().startsWith("DAE unreachable") ) {
				throw(e);
			} else {
				logger.warning("Trims: (read, waiting) " + e.getMessage());
			}
		}
		stopped = false;
		// counter counts distinct devices that have delivered a reading. An interrupt stops the
		// job and ends the wait with an InterruptedIOException; there is no timeout.
		boolean complete;
		synchronized(this) {
			while (counter < reading.length) {
				try {
					wait();
				} catch (InterruptedException x) {
					// Restores the interrupt status that wait cleared, so callers still see it.
					Thread.currentThread().interrupt();
					break;
				}
			}
			complete = counter == reading.length;
		}
		if (!complete) {
			stopDaq();
			throw new InterruptedIOException("Interrupted waiting for trim readings");
		}
		logger.info("Trim readings started");
	}

	private synchronized void receiveReading(final int index, final AnalogData analogData) {
		final boolean first = reading[index] == null;
		reading[index] = analogData;
		// Later readings only replace the slot. Only a device's first reading advances counter, so
		// with three devices counter reaches 3 once all three have reported.
		if (!first || counter == reading.length ) {
			return;
		}
    	if ( ++counter == reading.length ) {
			notifyAll();
		}
	}
	
	public void stopDaq() {
		// A second call returns without touching the job.
		if (stopped) {
			return;
		}
		stopped = true;
		logger.info("Stopping Trim readings");
		try {
			daqJob.stop();
			logger.info("Trim readings stopped");
		} catch (IOException x) {
			logger.log(Level.SEVERE, "Error stopping trim job", x);
		}
	}
	
	/**
	 * The copy is taken under the lock, but the AnalogData objects themselves are shared.
	 */
	public synchronized AnalogData[] getReading() {
		return reading.clone();
	}
}
