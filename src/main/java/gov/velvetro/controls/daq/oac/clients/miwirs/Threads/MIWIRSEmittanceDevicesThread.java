/*
 * Acquires readings from three wire display buffers and their three matching wire position
 * devices, turns each buffer reading into a background wire calculation, and combines finished
 * results into a dispersion and two emittances written to three output devices. The data job calls
 * handleDaqJobRawData, which caches position data and files an array of three futures per sample
 * event in a sorted map. run starts the job, then calls update about every 10 ms to drain entries
 * whose three calculations are done. One ReentrantLock guards the map and the position cache
 * across both paths.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.Threads;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSDaqJobListener;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSEmittanceDevicesThreadSetup;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSEvent;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWire;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWireFit;
import gov.velvetro.controls.daq.oac.clients.miwirs.Miwirs;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class MIWIRSEmittanceDevicesThread extends MIWIRSThread implements MIWIRSDaqJobListener {
	
	private static final Logger logger = Logger.getLogger(MIWIRSEmittanceDevicesThread.class.getName());
	
	private static final long serialVersionUID = 1L;
	
	private MIWIRSEmittanceDevicesThreadSetup setup;
	private DaqJob daqJob;
	private OpenAccessClientData dispersionReadingDevice;	
	private OpenAccessClientData horizontalEmittanceReadingDevice;
	private OpenAccessClientData verticalEmittanceReadingDevice;
	private byte[][] wirePositionDatas;
	/**
	 * Keyed by sample event; a TreeMap needs MIWIRSEvent to be comparable, and readings whose
	 * events compare equal share one three-slot array so the two horizontal wires and the vertical
	 * wire of one sample meet.
	 */
	private SortedMap<MIWIRSEvent, Future<MIWIRSWire>[]> eventDataMap;
	private ReentrantLock lock;
	private ThreadPoolExecutor threadService;
	
	@SuppressWarnings("unchecked")
	public MIWIRSEmittanceDevicesThread(String name, MIWIRSEmittanceDevicesThreadSetup setup) {
		super(name);
		this.eventDataMap = Collections.synchronizedSortedMap(new TreeMap<MIWIRSEvent, Future<MIWIRSWire>[]>());
		this.lock = new ReentrantLock();
		// Wire calculations run on this pool of 45 threads, off the data callback thread.
		this.threadService = (ThreadPoolExecutor)Executors.newFixedThreadPool(45);
		// One slot per wire; a slot must hold position data before a buffer reading for that wire
		// can start a calculation.
		this.wirePositionDatas = new byte[3][];
		this.setup = setup;
		// Output devices that update writes its three computed values into.
		dispersionReadingDevice = Miwirs.getDevice(this.setup.getDispersionDeviceName(), 12);
		horizontalEmittanceReadingDevice = Miwirs.getDevice(this.setup.getHorizontalEmittanceDeviceName(), 12);
		verticalEmittanceReadingDevice = Miwirs.getDevice(this.setup.getVerticalEmittanceDeviceName(), 12);
	}
	
	@Override
	public void handleDaqJobCompleted(DaqJob daqJob, int nManual) {
		logger.log(Level.FINE, "DaqJob completed.");
	}

	@Override
	public void handleDaqJobConnectionLost(DaqJob daqJob) {
		logger.log(Level.WARNING, "DaqJob connection lost!");
	}

	@Override
	public void handleDaqJobConnectionReestablished(DaqJob daqJob) {
		logger.log(Level.INFO, "DaqJob connection re-established.");
	}

	@Override
	public void handleDaqJobStatus(WhatDaq daq, int status) {
		logger.log(Level.INFO, String.format("Acnet status %1$S %2$S <%3$S>.", daq.getDeviceName(), AcceleratorObject.getPropertyName(daq.getPropertyIndex()), AcnetError.errorCodeToNumericText(status)));		
	}

	@Override
	public void handleDaqJobError(WhatDaq daq, int errorCode) {
		logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.", daq.getDeviceName(), AcceleratorObject.getPropertyName(daq.getPropertyIndex()), AcnetError.errorCodeToNumericText(errorCode)));		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleDaqJobRawData(WhatDaq daq, Date timeStamp, byte[] rawData, int rawDataSize) {
		// Shared with update, so update never scans the map or position cache while they are half
		// changed.
		lock.lock();
		try {
			// Items 0-2 are the wire display buffers, items 3-5 the matching wire positions
			if(rawDataSize > 2) {
				// The code uses rawDataSize as the device's position in the item built by
				// startDaqJob; for example 4 stores the second horizontal wire's position in slot
				// 1. A newer reading replaces the older one.
				wirePositionDatas[rawDataSize-3] = rawData;
			}
			else {
				Future<MIWIRSWire> wireFuture = null;
				// The key combines the configured clock event and delay with the delivery time, so
				// buffer readings delivered with the same time land in one entry.
				MIWIRSEvent event = new MIWIRSEvent(setup.getSampleEvent().getClockEventNumber(), setup.getSampleEvent().getDelay(), timeStamp);
				Future<MIWIRSWire>[] futures = eventDataMap.get(event);	
				if(futures == null) {
					// A new entry starts with three null slots.
					futures = (Future<MIWIRSWire>[])new Future<?>[3];
				}
				// With no cached position for this wire, wireFuture stays null, and a null slot
				// keeps update from processing the entry.
				if(wirePositionDatas[rawDataSize] != null) {
					switch(rawDataSize) {
						case 0:
							wireFuture = threadService.submit((Callable<MIWIRSWire>)(Callable<?>)new MIWIRSWireCalculationThread("MIWIRS H1 Wire Calculation Thread", setup.getHorizontal1WireConfiguration(), rawData, wirePositionDatas[0], true, false));
							break;
						case 1:
							wireFuture = threadService.submit((Callable<MIWIRSWire>)(Callable<?>)new MIWIRSWireCalculationThread("MIWIRS H2 Wire Calculation Thread", setup.getHorizontal2WireConfiguration(), rawData, wirePositionDatas[1], true, false));
							break;
						case 2:
							wireFuture = threadService.submit((Callable<MIWIRSWire>)(Callable<?>)new MIWIRSWireCalculationThread("MIWIRS V Wire Calculation Thread", setup.getVerticalWireConfiguration(), rawData, wirePositionDatas[2], false, true));
							break;
					}		
				}
				// A repeated reading for the same event and wire replaces the earlier future.
				futures[rawDataSize] = wireFuture;
				// Needed when the array was just created; for an existing array it stores the same
				// reference again.
				eventDataMap.put(event, futures);
				logger.log(Level.FINEST, String.format("%1$S" ,daq.getDeviceName()));
			}
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public void handleDaqJobRestarted(DaqJob daqJob) {
		logger.log(Level.INFO, "DaqJob restarted.");		
	}

	@Override
	public void handleDaqJobRestartFailed(Throwable cause) {
		logger.log(Level.SEVERE, "DaqJob failed to restart!", cause);		
	}

	@Override
	public void run() {
		super.run();
		try {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
			startDaqJob();
			// Gives the job a second to deliver data before polling begins.
			Thread.sleep(1000);
			while(!Thread.currentThread().isInterrupted()) {
				try {
					update(new Date());
				}
				catch(Exception e) {
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
					// Setting the flag makes the following sleep throw InterruptedException, which
					// ends the loop through the branch that cancels the job.
					Thread.currentThread().interrupt();
				}
				Thread.sleep(10);
			}
		}
		catch(InterruptedException e) {
			cancelDaqJob();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		}
		catch(Exception e) {
			// Exceptions from startDaqJob end up here, and no cancel is attempted.
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}
	
	/**
	 * Computes sqrt((sigmah²·betai1 − sigmahi²·betai) / (alphai²·betai1 − alphai1²·betai)). With
	 * update's constants the denominator is about 0.5406 − 539.41 = −538.87; sigmas 1 and 2 give a
	 * numerator of −139.27, a ratio of 0.2584 and a result of about 0.508. A negative ratio makes
	 * Math.sqrt return NaN.
	 */
	private Double calculateDispersion(double sigmah, double betai, double alphai, double sigmahi, double betai1, double alphai1) {
		return Math.sqrt( (  (Math.pow(sigmah, 2) * betai1) - (Math.pow(sigmahi, 2) * betai) ) / ( (Math.pow(alphai, 2) * betai1) - (Math.pow(alphai1, 2) * betai)) );
	}
	
	/**
	 * Returns mustar·(sigma² − dispersion²·alpha²)/beta. For example, with sigma 1, dispersion
	 * 0.508, alpha −0.1079, beta 46.425 and mustar 56.8417, this gives 56.8417·(1 − 0.0030)/46.425
	 * ≈ 1.221.
	 */
	private Double calculateEmittance(double mustar, double dispersion, double sigma, double beta, double alpha) {
		return mustar * (Math.pow(sigma, 2) - (Math.pow(dispersion, 2) * Math.pow(alpha, 2))) / beta;
	}

	/**
	 * A warning is logged both when the job still exists after stop and when stopping throws.
	 */
	protected void cancelDaqJob() {
		try {
			logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));
			daqJob.stop();
			if(!daqJob.stillExists()) {
				logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", name));
				return;
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", name), e);
		}
		logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", name));
	}
	
	/**
	 * The six devices are added in an order that handleDaqJobRawData relies on: display buffers
	 * first, then positions, each in H1, H2, V order. Reordering them sends data to the wrong wire
	 * slots.
	 */
	protected void startDaqJob() throws AcnetException, RemoteException {
		DaqUser daqJobUser = DaqUser.get("MIWIRS");
		AcceleratorSource source = new AcceleratorSource();
		MonitorChangeDisposition disposition = new MonitorChangeDisposition(false);
		DaqJobControl control = new DaqJobControl(this, this, null, true); 		
		RawDataItem item = new RawDataItem();
		item.setDispositionInterface(this);
		item.addDevice(new AcceleratorDevice(setup.getHorizontal1WireConfiguration().getWireDisplayBufferDeviceName(), 12, 432, 0));
		item.addDevice(new AcceleratorDevice(setup.getHorizontal2WireConfiguration().getWireDisplayBufferDeviceName(), 12, 432, 0));
		item.addDevice(new AcceleratorDevice(setup.getVerticalWireConfiguration().getWireDisplayBufferDeviceName(), 12, 432, 0));
		item.addDevice(new AcceleratorDevice(setup.getHorizontal1WireConfiguration().getWirePositionDeviceName(), 4, 2, 0));
		item.addDevice(new AcceleratorDevice(setup.getHorizontal2WireConfiguration().getWirePositionDeviceName(), 4, 2, 0));
		item.addDevice(new AcceleratorDevice(setup.getVerticalWireConfiguration().getWirePositionDeviceName(), 4, 2, 0));
		logger.log(Level.INFO, String.format("Thread \"%1$s\" starting daq job...", name));
		// The same sample event drives acquisition and supplies the clock event and delay used in
		// the map keys.
		daqJob = new DaqJob(source, disposition, item, setup.getSampleEvent(), daqJobUser, control);
		daqJob.setLocalJob();
		daqJob.start();
		daqJob.waitForSetup();
		logger.log(Level.INFO, String.format("Thread \"%1$s\" daq job started.", name));
	}	
	
	/**
	 * Walks the map in sorted event order. Entries with a missing or unfinished calculation are
	 * left for a later pass. A complete entry is published when all three best fits exist and is
	 * removed either way.
	 */
	protected void update(Date timeStamp) {
		double dispersion = 0;
		double Hemittance = 0;
		double Vemittance = 0;
		lock.lock();
		try {
			if(eventDataMap.size() > 0) {
				Iterator<Map.Entry<MIWIRSEvent, Future<MIWIRSWire>[]>> iter = eventDataMap.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<MIWIRSEvent, Future<MIWIRSWire>[]> mapEntry = iter.next();
					MIWIRSEvent event = mapEntry.getKey();
					Future<MIWIRSWire>[] futures = mapEntry.getValue();
					// True only when all three wires of the event have a submitted calculation.
					if(!ArrayUtils.contains(futures, null)) {
						Future<MIWIRSWire> hWireFuture1 = futures[0];
						Future<MIWIRSWire> hWireFuture2 = futures[1];
						Future<MIWIRSWire> vWireFuture = futures[2];
						if(hWireFuture1 != null && hWireFuture2 != null && vWireFuture != null && hWireFuture1.isDone() && hWireFuture2.isDone() && vWireFuture.isDone()) {
							MIWIRSWire hWire1;
							MIWIRSWire hWire2;
							MIWIRSWire vWire;
							try {
								// isDone was checked, so these calls return at once or throw.
								hWire1 = hWireFuture1.get();
								hWire2 = hWireFuture2.get();
								vWire = vWireFuture.get();
							}
							catch(ExecutionException e) {
								// A failed calculation drops its event so later events still publish.
								logger.log(Level.SEVERE, String.format("Wire calculation failed in thread \"%1$s\".", name), e);
								iter.remove();
								continue;
							}
							MIWIRSWireFit hWire1Fit = hWire1.getHorizontalPlane().getBestFit();
							MIWIRSWireFit hWire2Fit = hWire2.getHorizontalPlane().getBestFit();
							MIWIRSWireFit vWireFit = vWire.getVerticalPlane().getBestFit();
							if(hWire1Fit != null && hWire2Fit != null && vWireFit != null) {
								// The emittance calls below depend on this dispersion, so it has
								// to be computed first.
								dispersion = calculateDispersion(hWire1Fit.getSigma(), 46.424999, -0.1079, hWire2Fit.getSigma(), 46.432999, 3.4086599);
								Hemittance = calculateEmittance(56.8417, dispersion, hWire1Fit.getSigma(), 46.424999, -0.1079);
								Vemittance = calculateEmittance(56.8417, dispersion, vWireFit.getSigma(), 47.752998, -0.06478);
								byte[] bDispersion = new byte[4];
								// Each result is narrowed to a float and written as four bytes in
								// ByteBuffer's default big-endian order.
								ByteBuffer.wrap(bDispersion).putFloat((float)dispersion);
								byte[] bHemittance = new byte[4];
								ByteBuffer.wrap(bHemittance).putFloat((float)Hemittance);
								byte[] bVEmittance = new byte[4];
								ByteBuffer.wrap(bVEmittance).putFloat((float)Vemittance);
								// Values are stamped with the sample event's time, not the time of
								// this pass.
								dispersionReadingDevice.setData(false, 0, 0, bDispersion, event.getDate(), false);
								horizontalEmittanceReadingDevice.setData(false, 0, 0, bHemittance, event.getDate(), false);
								verticalEmittanceReadingDevice.setData(false, 0, 0, bVEmittance, event.getDate(), false);
								logger.log(Level.FINEST, String.format("Dispersion: %1$.3f, H Emit: %2$.3f, V Emit: %3$.3f", dispersion, Hemittance, Vemittance));
							}
							// Removing through the iterator keeps the iteration valid on the
							// underlying TreeMap.
							iter.remove();
						}					
					} 
				}
			}
		}catch(Exception e) {
			// Any other exception ends this pass. The entry being processed is not removed, so it
			// is tried again on the next call.
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update emittance device in thread \"%1$s\".", name), e);
		}
		finally {
			lock.unlock();
		}
	}
}
