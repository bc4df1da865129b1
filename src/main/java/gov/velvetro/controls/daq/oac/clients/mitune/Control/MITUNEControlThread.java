/*
 * Supervises one setup's pair of worker threads, a data thread and a PID correction thread,
 * publishes what they report to ACNET devices, and acts on settings written to the control device.
 * The constructor observes the control device and calls start(), which acquires the data, average,
 * status and correction devices, marks them pending and builds a fresh status object. run()
 * launches the workers through startThreads(), then once per throttle period refreshes the
 * missing-event flags and publishes basic and extended status. The workers call the handle*
 * methods, which write into the shared status object or onto the devices; beforeUserSettingData
 * turns written settings into toggling, restarting or zeroing.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Control;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrection;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrectionTestThread;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrectionThread;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrectionThreadListener;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEAverageData;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEData;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataTestThread;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataThread;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataThreadListener;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.DataBase.MITUNEDataBase;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThreadListener;
import gov.velvetro.controls.daq.oac.clients.mitune.Mitune;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.DecoderException;

public class MITUNEControlThread extends MITUNEThread implements MITUNEDataThreadListener, MITUNEPIDCorrectionThreadListener, BeforeUserSettingObserver, AfterUserSettingObserver {

	/**
	 * Status code sent with null data by start(), so each device carries this code before any real
	 * data is pushed.
	 */
	private static final int OAFC_PEND = 305;
	
	protected Logger logger;
	
	public static final String STATUS_CONTROL_DEVICE_NAME_PREFIX = "I:MITUNE_S_";
	public static final String DATA_DEVICE_NAME_PREFIX = "I:MITUNE_D_";
	public static final String AVERAGE_DATA_DEVICE_NAME_PREFIX = "I:MITUNE_A_";
	public static final String CORRECTIONS_DEVICE_NAME_PREFIX = "I:MITUNE_C_";
	
	protected OpenAccessClientData averageOrbitsDevice;
	protected OpenAccessClientData correctionsDevice;
	protected ThreadPoolExecutor threadService;
	/**
	 * Only notified once, from the finally block of run(), when the supervisor loop ends.
	 */
	protected ArrayList<MITUNEThreadListener> listeners = new ArrayList<MITUNEThreadListener>();
	protected OpenAccessClientData orbitsDevice;
	protected MITUNEControlSetup setup;
	/**
	 * Shared by the monitor loop, worker callbacks and the setting observer; start() replaces it,
	 * so after a restart all later writes and comparisons use a new object.
	 */
	protected MITUNEControlStatus status;
	protected OpenAccessClientData extendedStatusDevice;
	protected OpenAccessClientData controlDevice;
	private OpenAccessClientData basicStatusDevice;
	private MITUNEPIDCorrectionThread correctionThread;
	private MITUNEDataThread dataThread;

	/**
	 * Names the logger after the setup id, then binds the control device and registers this object
	 * as its setting observer, so writes reach beforeUserSettingData; start() then acquires the
	 * other devices and builds the status.
	 */
	public MITUNEControlThread(String name, MITUNEControlSetup setup) throws IOException {
		super(name);
		this.setup = setup;
		logger = Logger.getLogger(String.format("%1$s_%2$d", MITUNEControlThread.class.getName(), this.setup.getId()));
		// %S upper-cases the prefix; the property index 3 here is the same index
		// beforeUserSettingData acts on.
		controlDevice = Mitune.getDevice(String.format("%1$S%2$d", STATUS_CONTROL_DEVICE_NAME_PREFIX, this.setup.getId()), 3);
		controlDevice.addObserver(this);
		start();
		logger.log(Level.INFO, String.format("%1$s orbit correction thread started.", getName()));
	}

	public void addListener(MITUNEThreadListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Needs correctionThread to exist, which only happens after startThreads() ran with the setup
	 * enabled; otherwise the first line throws and the caller's catch logs it.
	 */
	private void enableSettings(boolean enabled) {
		correctionThread.setIsSettingsEnabled(enabled);
		status.setIsSettingsEnabled(enabled);
		if (enabled) {
			logger.log(Level.INFO, "Orbit correction thread settings enabled.");
			status.addLoggerMessage(new Date(), "Settings enabled");
		} else {
			logger.log(Level.INFO, "Orbit correction thread settings disabled.");
			status.addLoggerMessage(new Date(), "Settings disabled");
		}
	}
	
	/**
	 * Copies the list into a new array, so callers cannot add or remove listeners through the
	 * result.
	 */
	public MITUNEThreadListener[] getListeners() {
		return listeners.toArray(new MITUNEThreadListener[listeners.size()]);
	}

	public MITUNEControlSetup getSetup() {
		return setup;
	}
	
	@Override
	protected long getThrottleTime() {
		// Period of the run() loop in milliseconds, hence how often status is published and
		// missing-event flags are recomputed.
		return 1000L;
	}

	@Override
	public void handleAggregateAverageData(MITUNEThread thread, MITUNEAverageData data) {
		try {
			// The aggregate average occupies offset 0, the slot that handleAverageData leaves free
			// by starting its entries at 10240.
			averageOrbitsDevice.setData(false, 0, 0, MITUNEData.serialize(data), new Date(), false);
			logger.log(Level.FINEST, String.format("Thread \"%1$s\" has aggregate average orbit data.", getName()));
		} catch(Exception error) {
			logger.log(Level.WARNING, "An exception occured trying to push aggregate average orbit data to ACNET.", error);
		}
	}

	@Override
	public void handleArmEvent(MITUNEThread thread, MITUNEEvent event) {
		status.setArmEvent(event);
	}

	@Override
	public void handleAverageData(MITUNEThread thread, MITUNEAverageData[] datas) {
		try {
			// Entry i goes to offset (i+1)*10240, e.g. indexes 0 and 1 land at 10240 and 20480; an
			// exception on one entry skips all later entries until the next call.
			for(int i = 0; i<datas.length; i++)
				averageOrbitsDevice.setData(false, 0, (i+1)*10240, MITUNEAverageData.serialize(datas[i]), new Date(), false);
			logger.log(Level.FINER, String.format("Thread \"%1$s\" has average data. Orbit count: %2$d.", getName(), datas.length));
		} catch(Exception error) {
			logger.log(Level.WARNING, "An exception occured trying to push average orbit data to ACNET.", error);
		}
	}

	@Override
	public void handleCorrectionEvent(MITUNEThread thread, MITUNEEvent event) {
		status.setCorrectionEvent(event);
	}

	@Override
	public void handleCorrections(MITUNEThread thread, MITUNEPIDCorrection[] corrections) {
		// The date is stamped before pushing, so it advances even when the device write fails.
		status.setCorrectionDate(new Date());
		try {
			// Corrections start at offset 0 with a 10240 stride: 0, 10240, 20480 and so on.
			for(int i = 0; i<corrections.length; i++)
				correctionsDevice.setData(false, 0, i*10240, MITUNEPIDCorrection.serialize(corrections[i]), new Date(), false);
			logger.log(Level.FINEST, String.format("Thread \"%1$s\" has orbit corrections data. Corrections count: %2$d.", getName(), corrections.length));
		} catch(Exception error) {
			logger.log(Level.WARNING, "An exception occured trying to push orbit corrections data to ACNET.", error);
		}
	}

	@Override
	public void handleData(MITUNEThread thread, MITUNEData data) {
		try {
			// The latest orbit takes offset 0; the array overload below starts at 10240, so the
			// two never overlap.
			orbitsDevice.setData(false, 0, 0, MITUNEData.serialize(data), new Date(), false);
			logger.log(Level.FINEST, String.format("Thread \"%1$s\" has last orbit data.", getName()));
		} catch(Exception error) {
			logger.log(Level.WARNING, "An exception occured trying to push last orbit data to ACNET.", error);
		}
	}

	@Override
	public void handleData(MITUNEThread thread, MITUNEData[] datas) {
		try {
			// Same layout as the average data: index i at (i+1)*10240.
			for(int i = 0; i<datas.length; i++)
				orbitsDevice.setData(false, 0, (i+1)*10240, MITUNEData.serialize(datas[i]), new Date(), false);
			logger.log(Level.FINER, String.format("Thread \"%1$s\" has orbit data. Orbit count: %2$d.", getName(), datas.length));
		} catch(Exception error) {
			logger.log(Level.WARNING, "An exception occured trying to push orbit data to ACNET.", error);
		}
	}

	@Override
	public void handleDisarmEvent(MITUNEThread thread, MITUNEEvent event) {
		status.setDisarmEvent(event);
	}

	@Override
	public void handleError(MITUNEThread thread, String message) {
		logger.log(Level.WARNING, String.format("Thread %1$s has an error: \"%2$s\".", thread.getName(), message));
		status.addLoggerMessage(new Date(), message);
	}

	@Override
	public void handleFailed(MITUNEThread thread, String message) {
		logger.log(Level.SEVERE, String.format("Thread %1$s has failed: \"%2$s\".", thread.getName(), message));
		status.addLoggerMessage(new Date(), message);
	}

	@Override
	public void handleFinished(MITUNEThread thread) {
		logger.log(Level.FINEST, String.format("Thread \"%1$s\" has finished.", thread.getName()));
	}
	
	@Override
	public void handleIsCorrectionDataPresent(MITUNEThread thread, boolean value) {
		status.setIsCorrectionDataPresent(value);
	}

	@Override
	public void handleIsCorrectionInError(MITUNEThread thread, boolean value) {
		status.setIsCorrectionInError(value);
	}

	@Override
	public void handleIsCorrectionPending(MITUNEThread thread, boolean value) {
		status.setIsCorrectionPending(value);
	}

	@Override
	public void handleIsCorrectionInTolerance(MITUNEThread thread, boolean value) {
		status.setIsCorrectionInTolerance(value);
	}

	@Override
	public void handleIsCorrectionRateExceeded(MITUNEThread thread, boolean value) {
		status.setIsCorrectionRateExceeded(value);
	}

	@Override
	public void handleIsDataInError(MITUNEThread thread, boolean value) {
		status.setIsDataInError(value);
	}

	@Override
	public void handleIsDataInTolerance(MITUNEThread thread, boolean value) {
		status.setIsDataInTolerance(value);
	}
	
	@Override
	public void handleSampleEvent(MITUNEThread thread, MITUNEEvent event) {
		status.setSampleEvent(event);
	}
	
	@Override
	public void handleStarted(MITUNEThread thread) {
		logger.log(Level.INFO, String.format("Thread \"%1$s\" has started.", getName()));
		// Unlike the other handlers, this message is logged with a null date.
		status.addLoggerMessage(null, String.format("Thread \"%1$s\" has started.", getName()));
	}

	@Override
	public void handleStatus(MITUNEThread thread, String message) {
		logger.log(Level.FINEST, String.format("Thread %1$s has a status: \"%2$s\".", thread.getName(), message));
		status.addLoggerMessage(new Date(), message);
	}

	@Override
	public void handleSuggestedCorrections(MITUNEThread thread, MITUNEPIDCorrection[] corrections) {
		// Writes to the same slots as handleCorrections, overwriting applied corrections, but
		// leaves the correction date untouched.
		try {
			for(int i = 0; i<corrections.length; i++)
				correctionsDevice.setData(false, 0, i*10240, MITUNEPIDCorrection.serialize(corrections[i]), new Date(), false);
			logger.log(Level.FINEST, String.format("Thread \"%1$s\" has orbit corrections data. Corrections count: %2$d.", getName(), corrections.length));
		} catch(Exception error) {
			logger.log(Level.WARNING, "An exception occured trying to push orbit corrections data to ACNET.", error);
		}
	}

	/**
	 * Reloads the setup from the database and calls start(), so devices and the status object are
	 * fresh before the restarting flag is set on the new status. It then stops the old workers,
	 * retrying on timeout, and starts new ones. Because each stop waits up to 10 seconds, a full
	 * failure can block the setting callback for about 90 seconds.
	 */
	private void restart() throws ClassNotFoundException, SQLException, IOException, DecoderException, InterruptedException, Device.NoDeviceException {
		logger.log(Level.INFO, "Restarting threads...");
		setup = MITUNEDataBase.getControlSetup(setup.getId());
		start();
		status.setIsRestarting(true);
		status.addLoggerMessage(new Date(), "Restarting threads...");
		// Counter runs from 2 to 10, giving nine stop attempts, each reported as "attempt i/10".
		for(int i = 2; i<=10; i++) {
			if(!stopThreads()) {
				status.addLoggerMessage(new Date(), String.format("Trying attempt %1$d/10 to stop all active threads...", i));
			} else {
				startThreads();
				logger.log(Level.INFO, "Threads restarted");
				status.addLoggerMessage(new Date(), "Threads restarted");
				// Clears the flag 5 seconds later from a separate thread, so the restarting bit
				// stays visible across several one-second status publications without blocking the
				// caller.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
							status.setIsRestarting(false);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				return;
			}
		}
		// Reached only when all nine stop attempts timed out; no new workers are started.
		logger.log(Level.WARNING, "Failed to restart threads!");
		status.addLoggerMessage(new Date(), "Failed to restart threads!");
		status.setIsRestarting(false);
	}

	/**
	 * Sets the zeroing flag, delegates to the correction thread, then clears the flag 5 seconds
	 * later on a background thread, as restart() does; an exception from zeroCorrections leaves
	 * the flag set.
	 */
	private void zeroCorrections() throws AcnetException, RemoteException {
		logger.log(Level.INFO, "Zeroing corrections...");
		status.setIsZeroingCorrection(true);
		status.addLoggerMessage(new Date(), "Zeroing corrections...");
		correctionThread.zeroCorrections();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					status.setIsZeroingCorrection(false);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void run() {
		// Runs the superclass behaviour first, before workers are started.
		super.run();
		try {
			// An exception here skips the loop and lands in the "failed to start" handler; the
			// finally block still stops workers and notifies listeners.
			startThreads();
			while(!Thread.currentThread().isInterrupted()) {
				Thread.sleep(getThrottleTime());
				Date date = new Date();
				try {
					// An event counts as missing when none has arrived or when its age in
					// milliseconds exceeds the maximum correction rate, e.g. a limit of 2000 with
					// the last event 2500 ms old sets the flag.
					status.setIsArmEventMissing(status.getArmEvent() != null ? ((date.getTime()-status.getArmEvent().getDate().getTime()) > setup.getMaximumCorrectionRate()) : true);
					status.setIsSampleEventMissing(status.getSampleEvent() != null ? ((date.getTime()-status.getSampleEvent().getDate().getTime()) > setup.getMaximumCorrectionRate()) : true);
					status.setIsDisarmEventMissing(status.getDisarmEvent() != null ? ((date.getTime()-status.getDisarmEvent().getDate().getTime()) > setup.getMaximumCorrectionRate()) : true);
					status.setIsCorrectionEventMissing(status.getCorrectionEvent() != null ? ((date.getTime()-status.getCorrectionEvent().getDate().getTime()) > setup.getMaximumCorrectionRate()) : true);
					// The basic status bytes are placed into a 4-byte buffer for the 4-length
					// device; the extended device gets the full serialized status.
					basicStatusDevice.setData(false, 0, 0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(status.getStatus()).array(), date, false);
					extendedStatusDevice.setData(false, 0, 0, MITUNEControlStatus.serialize(status), date, false);
				} catch(Exception error) {
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), error);
					// Any publishing failure ends the loop by interrupting the thread, which leads
					// to the finally block.
					Thread.currentThread().interrupt();
				}
			}
		} catch(InterruptedException error) {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), error);
		} catch(Exception error) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), error);
		} finally {	
			try {
				// Runs on every exit path, so workers are shut down whether the loop was
				// interrupted or never started.
				stopThreads();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			for(MITUNEThreadListener listener : listeners)
				listener.handleFinished(this);
		}
	}

	/**
	 * The control, extended status and basic status devices share one name and differ only in the
	 * length argument (3, 12 and 4).
	 */
	private void start() {
		orbitsDevice = Mitune.getDevice(String.format("%1$S%2$d", DATA_DEVICE_NAME_PREFIX, setup.getId()), 12);
		averageOrbitsDevice = Mitune.getDevice(String.format("%1$S%2$d", AVERAGE_DATA_DEVICE_NAME_PREFIX, setup.getId()), 12);
		extendedStatusDevice = Mitune.getDevice(String.format("%1$S%2$d", STATUS_CONTROL_DEVICE_NAME_PREFIX, setup.getId()), 12);
		basicStatusDevice = Mitune.getDevice(String.format("%1$S%2$d", STATUS_CONTROL_DEVICE_NAME_PREFIX, setup.getId()), 4);
		correctionsDevice = Mitune.getDevice(String.format("%1$S%2$d", CORRECTIONS_DEVICE_NAME_PREFIX, setup.getId()), 12);
		// The basic status device is not marked pending here; it receives real data on the first
		// loop pass.
		orbitsDevice.setData(false, OAFC_PEND, 0, null, new Date(), false);
		averageOrbitsDevice.setData(false, OAFC_PEND, 0, null, new Date(), false);
		extendedStatusDevice.setData(false, OAFC_PEND, 0, null, new Date(), false);
		correctionsDevice.setData(false, OAFC_PEND, 0, null, new Date(), false);
		// Starting status flags are copied from the setup; all other flags start at the status
		// object's defaults.
		status = new MITUNEControlStatus();
		status.setStartDate(new Date());
		status.setIsSettingsEnabled(setup.isSettingsEnabled());
		status.setIsEnabled(setup.isEnabled());
		status.setIsTest(setup.isTest());
	}

	/**
	 * Does nothing when the setup is disabled, leaving threadService and the worker fields as they
	 * were; a later stopThreads() then acts on the previous pool, if any.
	 */
	protected void startThreads() throws AcnetException, RemoteException, SQLException, Device.NoDeviceException {
		if(setup.isEnabled()) {
			// Two threads so the data and correction workers run concurrently.
			threadService = (ThreadPoolExecutor)Executors.newFixedThreadPool(2);
			if(!setup.isTest()) {
				// The control thread's name includes the current time in milliseconds, unlike the
				// other worker names.
				correctionThread = new MITUNEPIDCorrectionThread(String.format("%1$s Control %2$d", getName(), new Date().getTime()), setup);
				dataThread = new MITUNEDataThread(String.format("%1$s Data", getName()), setup);
 			} else {
				correctionThread = new MITUNEPIDCorrectionTestThread(String.format("%1$s Test Control", getName()), setup);
				dataThread = new MITUNEDataTestThread(String.format("%1$s Test Data", getName()), setup);
			}
			// Cross-wires the workers: each listens to the other as well as to this supervisor,
			// which is how data reaches the correction thread.
			correctionThread.addListener(this);
			correctionThread.addListener(dataThread);
			dataThread.addListener(this);
			dataThread.addListener(correctionThread);
			threadService.submit(dataThread);
			threadService.submit(correctionThread);
			// Stops new submissions while the two tasks keep running; stopThreads() later calls
			// shutdownNow to interrupt them.
			threadService.shutdown();
		}
	}
	
	/**
	 * Returns true when no pool exists or every worker ended within 10 seconds, false on timeout;
	 * a pool that already terminated returns true at once.
	 */
	protected boolean stopThreads() throws InterruptedException {
		if(threadService != null) {
			threadService.shutdownNow();
			if(!threadService.awaitTermination(10, TimeUnit.SECONDS)) {
				logger.log(Level.WARNING, String.format("Not all threads stopped in the alloted time of %1$d seconds!", 10));
				status.addLoggerMessage(new Date(), String.format("Not all threads stopped in the alloted time of %1$d seconds!", 10));
				return false;
			} else {
				logger.log(Level.INFO, "All threads successfully stopped");
				status.addLoggerMessage(new Date(), "All threads successfully stopped");
			}
		}
		return true;
	}

	@Override
	public int afterUserSettingData(OpenAccessClientData data, WhatDaq daq, int status, int userStatus, byte[] datas, Date date) {
		// No post-setting action is taken; always reports success.
		return 0;
	}

	/**
	 * Acts only on error-free writes to property index 3. The written bytes are decoded into a
	 * temporary status and compared with the current one. Settings toggle on any change, while
	 * restart and zeroing run only on a rising edge, e.g. restarting false then written true
	 * triggers restart(), but writing true again does nothing. Nonzero codes are logged and
	 * returned; exceptions are logged and 0 is returned.
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData data, WhatDaq daq, int errorCode, int userStatus, byte[] datas, Date date) {
		try {
			if(errorCode == 0) {
				System.out.println(BitSet.valueOf(datas).toString());
				if(daq.getPropertyIndex() == 3) {
					// Shadows the field, so the current state is reached as this.status.
					MITUNEControlStatus status = new MITUNEControlStatus();
					status.setStatus(datas);
					if(status.isSettingsEnabled() != this.status.isSettingsEnabled())
						enableSettings(status.isSettingsEnabled());
					// restart() replaces this.status, so the zeroing check below compares against
					// the freshly built status.
					if(status.isRestarting() && (status.isRestarting() != this.status.isRestarting()))
						restart();
					if(status.isZeroingCorrection() && (status.isZeroingCorrection() != this.status.isZeroingCorrection())) {
						zeroCorrections();
						return 0;
					}
				}
				return 0;
			} else {
				logger.log(Level.WARNING, AcnetError.errorCodeToNumericText(errorCode));
				return errorCode;
			}
		} catch(Exception error) {
			logger.log(Level.WARNING, "", error);
		}
		return 0;
	}

}
