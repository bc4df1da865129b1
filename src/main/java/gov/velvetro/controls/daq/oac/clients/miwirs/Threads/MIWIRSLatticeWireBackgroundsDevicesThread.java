/*
 * Acquires position and display-buffer data for twelve named wires, turns each wire's pair of
 * buffers into a MIWIRSWire, and publishes the successful offline background fits as one
 * MIWIRSLatticeWireBackgrounds on the Z:8GLATBG devices. run switches the control device on, waits
 * ten seconds, then blocks in startDaqJob while the job calls RawDataUpdate for each device. Those
 * callbacks pair the buffers per wire slot and store fits into the shared wireBackgrounds under
 * the lock. run then stamps the newest fit date, publishes through update and switches the control
 * device off. Separately, the setting observers vet user settings before they apply and republish
 * and log them afterwards.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.Threads;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSLatticeWireBackgrounds;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWire;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWireConfiguration;
import gov.velvetro.controls.daq.oac.clients.miwirs.MIWIRSWireFit;
import gov.velvetro.controls.daq.oac.clients.miwirs.Miwirs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIWIRSLatticeWireBackgroundsDevicesThread extends MIWIRSThread implements BeforeUserSettingObserver, AfterUserSettingObserver, RawDataDispositionInterface {
	private static final Logger logger = Logger.getLogger(MIWIRSLatticeWireBackgroundsDevicesThread.class.getName());
	
	// serialVersionUID
	private static final long serialVersionUID = 1L;
	
	// Concurrent
	private ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Receives the serialized background set in update; a setting of this device is the only one
	 * the two observer methods accept, all others are cancelled.
	 */
	private OpenAccessClientData latticeSettingDevice;
	/**
	 * Receives only the published set's date, as whole seconds in a four-byte little-endian int
	 * (see update).
	 */
	private OpenAccessClientData latticeReadingDevice;
	
	/**
	 * Null until the first accepted user setting, when dataLog starts the logging job that owns
	 * it.
	 */
	private ClientLoggingItem dataLoggingItem;

	private DaqJob dataLoggerJob;

	/**
	 * Rebuilt by each startDaqJob call.
	 */
	private DaqJob daqJob;
	/**
	 * The set being accumulated: RawDataUpdate fills its per-plane entries under the lock and run
	 * publishes it after the job completes; the constructor fixes both planes to six wires and one
	 * event.
	 */
	private MIWIRSLatticeWireBackgrounds wireBackgrounds = new MIWIRSLatticeWireBackgrounds();
	/**
	 * Per slot, the configuration found by startDaqJob, or null for a wire without one;
	 * RawDataUpdate deserializes each slot's buffers with its entry.
	 */
	private MIWIRSWireConfiguration [] wireConfigurations;
	// Wire slot for each added device pair, in the order the pairs were added.
	private int [] deviceWireIndices;
	/**
	 * Order fixes indices: wire k in horizontal-then-vertical order owns slot k, and RawDataUpdate
	 * maps its position and display buffer devices to indices 2k and 2k+1.
	 */
	private String [] horizontalWireNames = {
		"MW810", "MW814", "MW826", "MW830", "MW836", "MW840"
	};

	/**
	 * Vertical wire k owns slot 6 + k, after all the horizontal slots.
	 */
	private String [] verticalWireNames = {
		"MW811", "MW813", "MW825", "MW827", "MW829", "MW839"
	};
	
	// Raw wire position data
	private byte[][] wirePositionDatas;

	// Raw wire data
	private byte[][] wireDatas;
	/**
	 * Passed as the acquisition job's data event in startDaqJob.
	 */
	private DataEvent event = new OnceImmediateEvent();
	private OpenAccessClientData latticeControlDevice;
	/**
	 * Supplies the on and off values that run writes to the control device around the acquisition.
	 */
	private BasicControlScaling latticeControlDeviceScaling;
	
	public MIWIRSLatticeWireBackgroundsDevicesThread(String name) throws AcnetException {
		super(name);
		
		// All three per-slot arrays hold one entry per wire, twelve in total, so a single slot
		// number indexes each of them alike.
		wirePositionDatas = new byte[horizontalWireNames.length + verticalWireNames.length][];
		wireDatas = new byte[horizontalWireNames.length + verticalWireNames.length][];
		wireConfigurations = new MIWIRSWireConfiguration[horizontalWireNames.length + verticalWireNames.length];
		
		wireBackgrounds.setEventAverageCount((short) 1);
		
		wireBackgrounds.getHorizontalPlane().setEventCount((short) 1);
		wireBackgrounds.getHorizontalPlane().setWireCount((short) horizontalWireNames.length);

		wireBackgrounds.getVerticalPlane().setEventCount((short) 1);
		wireBackgrounds.getVerticalPlane().setWireCount((short) verticalWireNames.length);
		
		latticeControlDeviceScaling = new BasicControlScaling("Z:8GLATBG", 3);
		
		latticeReadingDevice = Miwirs.getDevice("Z:8GLATBG", 12);
		latticeControlDevice = Miwirs.getDevice("Z:8GLATBG", 4);
		latticeSettingDevice = Miwirs.getDevice("Z:8GLATBG", 13);
	}

	/**
	 * Only element 0 of the setting device is accepted. It is republished and logged, returning 0
	 * on success, ACNET_INVARG when deserialization gives null, and ACNET_CANCELLED for other devices or any
	 * exception.
	 */
	@Override
	public int afterUserSettingData(OpenAccessClientData commonDeviceObject, WhatDaq whatDaq, int dataIndex, int dataType, byte[] bytes, Date date) {
		MIWIRSLatticeWireBackgrounds newLatticeWireBackgroundsReflectedDevice;
		
		logger.log(Level.FINE, "User performed device setting...");
		
		//
		// Check to see if this is the device we are looking for
		//
		if (commonDeviceObject.equals(latticeSettingDevice) && dataIndex == 0) {
			logger.log(Level.FINE, "Setting is lattice wire backgrounds device...");

			try {
				// Convert the bytes to the reflected devices object
				newLatticeWireBackgroundsReflectedDevice = MIWIRSLatticeWireBackgrounds.deserialize(bytes);
				if (null != newLatticeWireBackgroundsReflectedDevice) {
					// update republishes the new set on the reading and setting devices before its
					// floats go to the logger; an exception in either step is caught below and
					// cancels the setting.
					update(newLatticeWireBackgroundsReflectedDevice, date);
					dataLog(bytes, date);
				} else {
					logger.log(Level.FINE, "Lattice wire backgrounds is null!");
					return AcnetErrors.ACNET_INVARG;
				}
			
				return 0;
			} catch (Exception e) {
				logger.log(Level.WARNING, "An Exception occured while attempting to set lattice wire backgrounds reflected devices.", e);
				
				return AcnetErrors.ACNET_CANCELLED;
			}
		} else {
			return AcnetErrors.ACNET_CANCELLED;
		}
	}


	/**
	 * Queues each four-byte big-endian float of the raw setting under its own indexed name, then
	 * flushes; e.g. twelve bytes give entries [0], [1] and [2]. A length that is not a multiple of
	 * four makes the last getFloat throw, which afterUserSettingData reports as ACNET_CANCELLED.
	 */
	private void dataLog(byte[] bytes, Date now) throws AcnetException, RemoteException {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		
		// Logging starts lazily on the first call; later calls reuse the same item.
		if (dataLoggingItem == null) {
			startDataLogging();
		}
		
		for (int i = 0, j = 0; j < bytes.length; j += Float.BYTES, i++) {
			dataLoggingItem.queue(String.format("Z_8GLATBG[%1$d]", i), now, byteBuffer.getFloat(j));
		}

		dataLoggingItem.flush();
	}

	/**
	 * Vets a user setting before it applies: any element of the setting device is accepted with 0
	 * if the bytes deserialize to a non-null set, else ACNET_INVARG; other devices and exceptions
	 * give ACNET_CANCELLED. Nothing is published here.
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData commonDeviceObject, WhatDaq whatDaq, int dataIndex, int dataType, byte[] bytes, Date date) {
		MIWIRSLatticeWireBackgrounds newLatticeWireBackgroundsReflectedDevice;
		
		logger.log(Level.FINE, "User attempting device setting...");
		
		//
		// Check to see if this is the device we are looking for
		//
		if (commonDeviceObject.equals(latticeSettingDevice)) {
			logger.log(Level.FINE, "Setting is lattice device...");

			try {
				// Convert the bytes to the reflected devices object
				newLatticeWireBackgroundsReflectedDevice = MIWIRSLatticeWireBackgrounds.deserialize(bytes);
				if (null != newLatticeWireBackgroundsReflectedDevice) {
					logger.log(Level.FINEST, newLatticeWireBackgroundsReflectedDevice.toString());
				} else {
					logger.log(Level.FINE, "Lattice is null!");
					return AcnetErrors.ACNET_INVARG;
				}

				return 0;
			} catch (Exception e) {
				logger.log(Level.WARNING, "An Exception occured while attempting to set lattice device.", e);
				
				return AcnetErrors.ACNET_CANCELLED;
			}
		} else {
			return AcnetErrors.ACNET_CANCELLED;
		}
	}

	/**
	 * Runs one acquisition cycle. An exception at any step is logged and skips all remaining
	 * steps, including the write that switches the control device off.
	 */
	@Override
	public void run() {
		super.run();
		
		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
		
		try {
			// The scaled on value goes out as a two-byte little-endian short, the same encoding as
			// the off write at the end; acquisition starts ten seconds after this write.
			latticeControlDevice.setData(false, 0, 0, (ByteBuffer.allocate(Short.BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort((short) latticeControlDeviceScaling.getOn())).array(), new Date(), false);
			
			Thread.currentThread().sleep(10 * 1000l);
			
			// Blocks until the job completes, so the RawDataUpdate callbacks have filled
			// wireBackgrounds before the set is stamped and published.
			startDaqJob();
			
			logger.log(Level.INFO, "Data acquisition complete. Updating devices...");
			
			// Update the wire background date with the most recent date and push the update.
			Date mostRecentWireBackgroundDate = wireBackgrounds.getMostRecentWireBackgroundDate();
			wireBackgrounds.setDate(mostRecentWireBackgroundDate);
			
			update(wireBackgrounds, new Date());
			
			logger.log(Level.INFO, "Devices Updated.");
			
			latticeControlDevice.setData(false, 0, 0, (ByteBuffer.allocate(Short.BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort((short) latticeControlDeviceScaling.getOff())).array(), new Date(), false);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
		}
	}

	/**
	 * Builds and starts a client logging job around a new ClientLoggingItem with the "Stats"
	 * disposition and the default user; any failure is only logged.
	 */
	private void startDataLogging() {
		try {
	    	ClientLoggingSource clientLoggingSource = new ClientLoggingSource();
	    	ClientLoggingDisposition clientLoggingDisposition = new ClientLoggingDisposition("Stats");
		   
			dataLoggingItem = new ClientLoggingItem(false, null);

	    	DefaultDataEvent defaultDataEvent = new DefaultDataEvent();
			
	    	dataLoggerJob = new DaqJob(clientLoggingSource, clientLoggingDisposition, dataLoggingItem, defaultDataEvent, DaqUser.get(), new DaqJobControl(null, null, null, true));
			
	    	dataLoggerJob.start();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "An Exception occured while initializing datalogging.", e);
		}
	}

	private void stopDataLogging() throws AcnetException, RemoteException {
		dataLoggerJob.stop();
	}

	private void stopDaqJob() throws AcnetException, RemoteException {
		daqJob.stop();
	}
	
	/**
	 * Registers this object as the raw-data disposition, adds a position and display-buffer device
	 * pair for each wire that has a configuration, then blocks until the job is set up and
	 * completes.
	 */
	private void startDaqJob() throws AcnetException, RemoteException {
		DaqUser user = DaqUser.get("MIWIRS");
	    AcceleratorSource src = new AcceleratorSource();
	    MonitorChangeDisposition dis = new MonitorChangeDisposition(false);
	    DaqJobControl ctrl = new DaqJobControl(null, null, null, true);
		RawDataItem item = new RawDataItem();
		
		item.setDispositionInterface(this);
		
		// Entry p holds the slot of the p-th added pair. E.g. if MW814 has no configuration, MW810
		// is pair 0 and MW826 is pair 1, so deviceWireIndices[1] = 2.
		deviceWireIndices = new int[wireConfigurations.length];
		int deviceCount = 0;
		
		for (int i = 0; i < horizontalWireNames.length; i++) {
			wireConfigurations[i] = Miwirs.getWireConfiguration(horizontalWireNames[i]);
			
			if (wireConfigurations[i] != null) {
				// Position is added before the display buffer in every pair, so the even job index
				// is position and the odd one the buffer, as RawDataUpdate assumes.
				AcceleratorDevice positionData = new AcceleratorDevice(wireConfigurations[i].getWirePositionDeviceName(), 4, 2, 0);
				AcceleratorDevice wireData = new AcceleratorDevice(wireConfigurations[i].getWireDisplayBufferDeviceName(), 12, 432, 0);
				
				item.addDevice(positionData);
				item.addDevice(wireData);
				deviceWireIndices[deviceCount++] = i;
			} else {
				// The wire is left out of the job; its slot keeps a null configuration and
				// receives no data in this job.
				logger.log(Level.WARNING, String.format("Missing wire configuration for wire: %1$S.", horizontalWireNames[i]));
			}
		}

		for (int i = 0; i < verticalWireNames.length; i++) {
			wireConfigurations[i + horizontalWireNames.length] = Miwirs.getWireConfiguration(verticalWireNames[i]);
			
			if (wireConfigurations[i + horizontalWireNames.length] != null) {
				AcceleratorDevice positionData = new AcceleratorDevice(wireConfigurations[i + horizontalWireNames.length].getWirePositionDeviceName(), 4, 2, 0);
				AcceleratorDevice wireData = new AcceleratorDevice(wireConfigurations[i + horizontalWireNames.length].getWireDisplayBufferDeviceName(), 12, 432, 0);

				item.addDevice(positionData);
				item.addDevice(wireData);
				deviceWireIndices[deviceCount++] = i + horizontalWireNames.length;
			} else {
				logger.log(Level.WARNING, String.format("Missing wire configuration for wire: %1$S.", verticalWireNames[i]));
			}
		}

		logger.log(Level.INFO, "Data acquistion started.");
		
		// The job is built only after every device has been added to the item; waitForSetup and
		// waitForCompletion then hold this thread until the job has finished.
		daqJob = new DaqJob(src, dis, item, event, user, ctrl);
		daqJob.setLocalJob();
        daqJob.start();
		daqJob.waitForSetup();
        daqJob.waitForCompletion();
	}
	
	/**
	 * Publishes a set: the reading device gets the set's own date as Unix seconds, byte-reversed
	 * into the big-endian buffer so it lands little-endian (0x01020304 is sent as 04 03 02 01),
	 * and the setting device gets the full serialized set, both stamped with the given date. A
	 * null set publishes nothing.
	 */
	private void update(MIWIRSLatticeWireBackgrounds data, Date date) throws AcnetException, UnsupportedEncodingException {
		if (null != data) {
			// Update lattice wire backgrounds
			latticeReadingDevice.setData(false, 0, 0, ByteBuffer.allocate(Integer.BYTES).putInt(Integer.reverseBytes((int) (data.getDate().getTime() / 1000))).array(), date, false);
			latticeSettingDevice.setData(false, 0, 0, MIWIRSLatticeWireBackgrounds.serialize(data), date, false);
		}
	}

	/**
	 * Called by the job for each device reading. Job index d is remapped to slot
	 * deviceWireIndices[d/2], keeping d's parity: with MW814 missing, job index 3 is pair 1, slot
	 * 2, local index 5, the MW826 display buffer. Raw bytes are kept per slot and never cleared,
	 * so once a slot holds both buffers, each later reading of either reprocesses that wire with
	 * the other's latest bytes.
	 */
	@Override
	public void RawDataUpdate(WhatDaq whatDaq, int deviceIndex, int status, int cycle, byte[] bytes, Date timestamp, CollectionContext context, boolean lastUpdate) {
		MIWIRSWire wireData;
		MIWIRSWireFit wireFit;
		
		//
		// Make sure we have a successful read
		//
		if (status!= 0) {
			System.out.println(AcnetError.getText(status));
			return;
		}

		// Map the job's device index to the wire slot's device index.
		deviceIndex = 2 * deviceWireIndices[deviceIndex / 2] + deviceIndex % 2;

		//
		// Save the wire data
		//
		if (deviceIndex % 2 == 0) {
			// Save the position data
			wirePositionDatas[deviceIndex / 2] = bytes;
		} else {
			// Save the wire data
			wireDatas[deviceIndex / 2] = bytes;
		}

		//
		// If we have both set of data, lets process
		//
		if (wireDatas[deviceIndex / 2] != null && wirePositionDatas[deviceIndex / 2] != null) {
			// The lock serializes changes to the shared wireBackgrounds arrays across callbacks;
			// an exception is printed and the finally releases the lock.
			try {
				// This local shadows the wireBackgrounds field, which the code reaches through
				// this.
				MIWIRSLatticeWireBackgrounds.WireBackground [] wireBackgrounds;
				int backgroundsIndex;
				
				// Lock
				lock.lock();

				//
				// Deserialize the data
				//
				wireData = MIWIRSWire.deserialize(wireConfigurations[deviceIndex / 2], wireDatas[deviceIndex / 2], wirePositionDatas[deviceIndex / 2]);

				//
				// Grab the correct planes background 
				//
				if (deviceIndex < horizontalWireNames.length * 2) {
					// Local indices 0 to 11 belong to the six horizontal wires; the fit is taken
					// from the matching plane of the deserialized wire.
					wireBackgrounds = this.wireBackgrounds.getHorizontalPlane().getWireBackgrounds();
					wireFit = wireData.getHorizontalPlane().getOfflineBackgroundFit();
					backgroundsIndex = deviceIndex / 2;
				} else {
					wireBackgrounds = this.wireBackgrounds.getVerticalPlane().getWireBackgrounds();
					wireFit = wireData.getVerticalPlane().getOfflineBackgroundFit();
					// Vertical slots subtract the twelve horizontal device indices first; e.g.
					// local index 15 gives (15 - 12) / 2 = 1, which is MW813.
					backgroundsIndex = (deviceIndex - horizontalWireNames.length * 2) / 2;
				}
				
				//
				// Save the background data
				//
				if (null != wireData && MIWIRSWireFit.FIT_STATUS_SUCCESS == wireFit.getStatus()) {
					// Only fits with FIT_STATUS_SUCCESS are stored. Others keep the previous entry.
					// Each stored entry is a fresh WireBackground.
					wireBackgrounds[backgroundsIndex] = this.wireBackgrounds.new WireBackground();
					// The entry's date is the timestamp of the reading that completed the pair,
					// not of the other buffer.
					wireBackgrounds[backgroundsIndex].setDate(timestamp);
					// Fit values are narrowed to float for storage.
					wireBackgrounds[backgroundsIndex].setPeak((float)wireFit.getPeak());
				    wireBackgrounds[backgroundsIndex].setMean((float)wireFit.getMean());
				    wireBackgrounds[backgroundsIndex].setSigma((float)wireFit.getSigma());
				    wireBackgrounds[backgroundsIndex].setOffset((float)wireFit.getOffset());

					if (deviceIndex < horizontalWireNames.length * 2) {
						wireBackgrounds[backgroundsIndex].setName(horizontalWireNames[backgroundsIndex]);
							
						this.wireBackgrounds.getHorizontalPlane().setWireBackgrounds(wireBackgrounds);
					} else {
						wireBackgrounds[backgroundsIndex].setName(verticalWireNames[backgroundsIndex]);

						this.wireBackgrounds.getVerticalPlane().setWireBackgrounds(wireBackgrounds);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Unlock
				lock.unlock();
			}
		}
	}
}
