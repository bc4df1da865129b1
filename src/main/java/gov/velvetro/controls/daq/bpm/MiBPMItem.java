package gov.velvetro.controls.daq.bpm;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * This class represents an ObjectItem for MI BPMs.
 * <p>
 * After creating an instance of this class, the user calls its
 * {@link #processRequest} method, to set up a DAQ job that
 * periodically calls back to interested parties.
 * <p>
 * Registration for callback is performed with the methods
 * {@link #addCallback} and {@link #removeCallback}.
 * Registered callbacks get a call to
 * {@link MiBPMCallback#update(MiBPMDataObject)}.
 * <p>
 * This class runs a single data acquisition job, fetching data from all devices.
 * So you might think of it as "ganging" the devices
 * together into a single ObjectItem.
 */
public class MiBPMItem extends ObjectItem implements Serializable, ObjectCallbackInterface, DbServer.Constants, DaqJobCompletion {
	private static final long serialVersionUID = 1L;

	@Override
	public void jobCompleted(DaqJob job, int daqJobError) {
		// The scheduler is told only when its own reading job finishes. Any other job, or a
		// missing scheduler, shuts down the callback executor.
		if (job == this.engineReadingJob  &&  (this.objectScheduler != null))
			this.objectScheduler.dispositionComplete();
		else if (qe != null) {
			qe.shutdown();
			qe = null;
		}
	}

	/**
	 * Callbacks registered with this item.
	 */
	private transient List<MiBPMCallback> bcs = new CopyOnWriteArrayList<MiBPMCallback>();

	/**
	 * Not used yet.
	 */
	private transient List<MiBPMCallback> corteges;

	/**
	 * Device names served by this item.
	 */
	private String[] devNames;

	/**
	 * Offsets of the data when read from an array device.
	 */
	private int[] offsets;

	/**
	 * How many elements from the source array device.
	 */
	private int[] lengths;

	/**
	 * Raw data from this item.
	 */
	private byte[] rawReading = null;

	/**
	 * User for creating DAQ job.
	 */
	transient DaqUser user;

	/**
	 * The {@link WhatDaq} object for this item.
	 */
	transient WhatDaq whatDaq;

	/**
	 * Needed by inherited class, {@link ObjectItem}.
	 * Always returns {@code true}.
	 */
	@Override
	public boolean cancelRequest(boolean mayInterrupt, int id) {
		return true;
	}

	/**
	 * Construct an {@link MiBPMItem} object, given a device list.
	 * <p>
	 * Recover device names, array lengths and offsets
	 * from the configuration info.
	 * @param optionsAssocArray List of Object arrays: name at 0, length at 6, offset at 7
	 * @throws AcnetException
	 */
	@SuppressWarnings("unchecked")
	public MiBPMItem (List optionsAssocArray) throws AcnetException {
		super(3);

		// Each list element must be an Object[] with a String at 0 and Integers at 6 and 7;
		// anything else throws ClassCastException.
		this.devNames = new String[optionsAssocArray.size()];
		this.lengths = new int[optionsAssocArray.size()];
		this.offsets = new int[optionsAssocArray.size()];

		for (int i = 0; i < optionsAssocArray.size(); i++) {
			Object[] devArr = (Object[] )optionsAssocArray.get(i);
			this.devNames[i] = (String )devArr[0];
			this.lengths[i] = ((Integer )devArr[6]).intValue();
			this.offsets[i] = ((Integer )devArr[7]).intValue();
		}

		checkNameIsMiBPM();
	}

	/**
	 * Normalize device names to upper case and drop duplicate
	 * name, length and offset combinations.
	 */
	public void checkNameIsMiBPM() throws AcnetException {
		// Entries collapse on the composite "NAME,length,offset" key. Afterwards order follows
		// HashSet iteration, not input order.
		Set<String> goodNames = new HashSet<String>();
		for (int i = 0; i < devNames.length; i++) {
			// E.g. " abc " with length 8 and offset 0 becomes "ABC,8,0". Names must hold no comma,
			// since the key is split on ','.
			String name = devNames[i].trim().toUpperCase() + "," + lengths[i] + "," + offsets[i];
			if (!goodNames.contains(name)) {
				goodNames.add(name);
			}
		}
		this.devNames = new String[goodNames.size()];
		this.lengths = new int[goodNames.size()];
		this.offsets = new int[goodNames.size()];
		int i = 0;
		for (Iterator<String> iter = goodNames.iterator();  iter.hasNext();  ) {
			String name = iter.next();
			iter.remove();
			String[] fields = name.split(",");
			this.devNames[i] = fields[0];
			this.lengths[i] = Integer.parseInt(fields[1]);
			this.offsets[i] = Integer.parseInt(fields[2]);
			++i;
		}
	}

	/**
	 * Add a callback object to this item.
	 * It will be called with {@link MiBPMCallback#update(MiBPMDataObject)}.
	 * @param c A new callback for this item
	 */
	public void addCallback(MiBPMCallback c) {
		bcs.add(c);
	}
	/**
	 * Remove a callback from this item.
	 * @param c The callback to be removed
	 */
	public void removeCallback(MiBPMCallback c) {
		bcs.remove(c);
	}

	/** Job for DaqEngine to read and fetch MiBPM data */
	transient DaqJob engineReadingJob = null;
	/** Client callback receiving the scaled data */
	transient ObjectRMI clientCallback = null;

	transient ObjectScheduler objectScheduler = null;
	transient Exception engineReadingException = null;

	/**
	 * Method to create AcceleratorDevicesItem from the device names,
	 * lengths and offsets of this item.
	 * @return AcceleratorDevicesItem for the DAQ job
	 */
	private AcceleratorDevicesItem createADI() {
		AcceleratorDevicesItem acceleratorDevicesItem = new AcceleratorDevicesItem();
		for (int i = 0; i < devNames.length; i++)
		acceleratorDevicesItem.addDevice(new AcceleratorDevice(devNames[i], 12, lengths[i], offsets[i]));
		return acceleratorDevicesItem;
	}


	/**
	 * Construct and start the DAQ job for this item.
	 */
	@Override
	public void processRequest(ObjectScheduler objectScheduler, ObjectRMI clientCallback) {
		// Any earlier job is stopped before the new one starts, so one item drives at most one
		// reading job.
		this.objectScheduler = objectScheduler;
		this.clientCallback = clientCallback;
		engineReadingException = null;
		try {
			if (engineReadingJob != null)
				engineReadingJob.stop();
			// This item is passed as a DaqJobCompletion; jobCompleted tells engineReadingJob apart
			// from other jobs.
			DaqJobControl djc = new DaqJobControl(this, null, null, false);
			this.engineReadingJob = new DaqJob(
				objectScheduler.getSource(),
				new MiBPMReadFetchDisposition(),
				createADI(),
				objectScheduler.getEvent(),
				DaqWho.getEngineDaqUser("BPM"),
				djc
			);
			this.engineReadingJob.setLocalJob();
			this.engineReadingJob.start();
		}
		catch (Exception e) {
			// On a failed start the exception is kept and the client is still called with the
			// scheduler's item, so it is not left waiting. Errors from that call are dropped.
			engineReadingException = e;
			System.out.println(this.toString() + "processRequest, jobStart: " + e);
			e.printStackTrace();
			try {
				this.clientCallback.objectCallbackRMI(objectScheduler.getItem());
			}
			catch (Exception e1) {
			}
			// The scheduler is advanced too, as no job will complete.
			if (objectScheduler != null)
				objectScheduler.dispositionComplete();
		}
	}

	private class MiBPMReadFetchDisposition extends MonitorChangeDisposition implements ReceiveData {
		private static final long serialVersionUID = 1101010101010L;
		public MiBPMReadFetchDisposition() {
			super(false);
		}
		/**
		 * Copy out the raw data, scale it and send it to the client.
		 * @param whatDaq Item done
		 * @param rawNodeId Data type id
		 * @param requestState Status
		 * @param offset Offset of data
		 * @param bytes Data array
		 * @param timeStamp Time stamp
		 * @param collectionContext Cycle, etc.
		 * @param repetitiveContinuing Set till the end
		 */
		@Override
		public void receiveData(WhatDaq whatDaq, int rawNodeId,
										int requestState, int offset, byte[] bytes, Date timeStamp,
										CollectionContext collectionContext, boolean repetitiveContinuing) {
			// A non-zero state is only logged; the data is still copied and forwarded.
			if (requestState != 0)
				System.out.println("MiBPMReadFetchDisposition, error = 0x" + Integer.toHexString(requestState));

			if (clientCallback != null) {
				try {
					// Only this device's slice, whatDaq.getLength() bytes from offset, is passed
					// to the scaler.
					byte[] localReadingForClient = new byte[whatDaq.getLength()];
					System.arraycopy(bytes, offset, localReadingForClient, 0, localReadingForClient.length);
					clientCallback.objectCallbackRMI(
							MiBpmScaler.getInstance().scale(localReadingForClient)
					);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs even when the client call failed, so completion tracking still advances.
			super.completionCheck(rawNodeId);
		}
		@Override
		public void receiveDataComplete() {
			MiBPMItem.this.objectScheduler.dispositionComplete();
		}
		@Override
		public void receiveDataRepetitiveComplete() {
			MiBPMItem.this.objectScheduler.dispositionRepetitiveComplete();
		}
	}

	private transient ExecutorService qe = null;

	/**
	 * Periodic callback method; forwards the data to all registered callbacks.
	 * @param obj The data item
	 */
	@Override
	public void objectCallback(final Object obj) {
		// Created on first use. One worker thread runs callbacks in submission order, off the
		// caller's thread.
		if (qe == null)
			qe = Executors.newSingleThreadScheduledExecutor();
		try {
			qe.submit(
					new Runnable() {
					@Override
					public void run() {
						// One callback throwing does not stop delivery to the rest.
						for (Iterator<MiBPMCallback> iterator = MiBPMItem.this.bcs.iterator();  iterator.hasNext();  ) {
							try {
								// obj must be a MiBPMDataObject. A ClassCastException is caught
								// and printed for each callback.
								iterator.next().update((MiBPMDataObject )obj);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
