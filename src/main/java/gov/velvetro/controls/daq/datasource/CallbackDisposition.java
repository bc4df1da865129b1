/*
 * Delivers collected device data to a client, either by passing each value straight to a local
 * GenericCallback when suppressRMI is set, or by packing values into GenericRMITransfer records
 * that a per-instance sender thread ships over RMI in batches. receiveData passes each item and
 * this object to the WhatDaq's genericQueueRMI. queueRMI builds records, creates the queue and its
 * thread on first use, and appends under the queue's lock. emptySendQueue, completionParameters
 * and the thread coordinate through the sendQueue flags. When work ends, sendQueueJobComplete is
 * set, the thread drains the queue, calls jobComplete once and sets sendQueueRMIComplete. Static
 * counters record queue use and transfer times across all instances.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.callback.GenericDAEObjects;
import gov.velvetro.controls.daq.callback.GenericEstablishCallback;
import gov.velvetro.controls.daq.callback.GenericRMITransfer;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.QueueRMI;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.UnmarshalException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

abstract public class CallbackDisposition extends DataSource implements
		Serializable, ReceiveData, GenericDAE, GenericDAEObjects, QueueRMI,
		SchedulerState {

	// Statistics counters, reported by reportStatistics; they are never reset.

	static transient int	numQueueLocal	= 0;
	/**
	 * numQueueRMI counts queueRMI calls that go to the send queue; numQueueLocal counts those
	 * delivered through localTransfer instead.
	 */
	static transient int	numQueueRMI		= 0;
	/**
	 * Counts batches actually passed to rmiTransfer; a batch taken off the queue after shutdown is
	 * dropped without being counted here.
	 */
	static transient int	numRMITransfer	= 0;

	/**
	 * Incremented at the start of reportStatistics, so the report always includes it.
	 */
	static transient int	numReportStatistics = 0;

	// RMI transfer durations, bucketed by milliseconds

	static transient int	numUnder10RMI	= 0;
	/**
	 * Each bucket includes its upper bound: 10 ms goes to numUnder10RMI, 75 ms to numUnder100RMI,
	 * 300 ms to numUnder300RMI, and anything above 3000 ms to numOver3000RMI.
	 */
	static transient int	numUnder50RMI	= 0;
	static transient int	numUnder100RMI	= 0;
	static transient int	numUnder300RMI	= 0;
	static transient int	numUnder1000RMI	= 0;
	static transient int	numUnder3000RMI	= 0;
	static transient int	numOver3000RMI	= 0;

	// send a transfer of this many values at a time

	public static final int	RMI_SEND_SIZE	= 100;
	/**
	 * Static switch for diagnostic printing in every instance; bugs below does the same per
	 * instance, though some output tests only classBugs.
	 */
	public static boolean	classBugs		= false;

	transient boolean		          bugs			= false;

	// keep track of how many times a callback failed to throttle
	// messages about those failures

	transient int	                  callbackFailCount		= 0;
	/**
	 * Time of the last printed failure; null until the first one, which guarantees the first
	 * failure is printed.
	 */
	transient Date	                lastCallbackFailDetails	= null;

	// linked list to queue up memory resident RMI object transfers

	transient LinkedList<GenericRMITransfer>	sendQueue				= null;

	// objects on the queue are sent to the client by a separate thread,
	// one we call RMIQueuedCallbackIncluding_<firstDeviceName> where
	// firstDeviceName is the name of the first device sent to the callback

	// sendQueueJobComplete lets the sendQueue thread know that it should wrap
	// up by calling jobComplete

	transient boolean	              sendQueueJobComplete	= false;
	/**
	 * Set by the sender thread after it has called jobComplete and left its loop; emptySendQueue
	 * waits on it.
	 */
	transient boolean	              sendQueueRMIComplete	= false;
	transient boolean	              usingSendQueue	    = false;
	/**
	 * Once true, queueRMI refuses new records, the sender thread drops batches, and emptySendQueue
	 * returns at once; the thread sets it under the queue lock when it finishes, and
	 * emptySendQueue also sets it after its wait.
	 */
	transient boolean	              sendQueueShutdown   = false;

	// this array is used by the queueRMI logic to see which values
	// have been queued up with a previous RMI transfer, and thus
	// can have the WhatDaq object sent only once

	private transient boolean      	sentWhatDaq[] = null;

	// if monitorChange is true, data for an item that already has
	// a generic id assigned is not queued again

	boolean	monitorChange;

	/**
	 * sourceId goes to DataSource unchanged; monitorChage sets the initial monitorChange.
	 */
	public CallbackDisposition(int sourceId, boolean monitorChage) {
		super(sourceId);
		this.monitorChange = monitorChage;
	}

	/**
	 * Prints details for each of the first nine failures, then at most once per 30 seconds, though
	 * the count keeps rising. For example, failure 15 arriving 10 s after the last print is
	 * silent, while one at 31 s is printed with its stack trace.
	 */
	public void informCallbackFailed(String callback, Exception e) {
		callbackFailCount++;

		if ((lastCallbackFailDetails == null)
				|| (callbackFailCount < 10)
				|| (System.currentTimeMillis() - lastCallbackFailDetails
						.getTime()) > 30000) {
			System.out.println("CallbackDisposition, " + callback
					+ ", failCount: " + callbackFailCount + ", " + e);
			lastCallbackFailDetails = new Date();
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the caller until queued records are sent and jobComplete has been issued.
	 */
	public void schedulerEnd(int schedulerId) {
		emptySendQueue();
	}

	public void receiveDataRepetitiveComplete() {
		if (classBugs || bugs) {
			System.out.println("CallbackDisposition " + this.toString()
					+ "receiveDataRepetitiveComplete");
		}
	}

	public void receiveDataComplete() {
		// With suppressRMI there is no sender thread, so jobComplete is called here directly;
		// otherwise emptySendQueue waits for the thread to issue it.
		if (suppressRMI) {
			try {
				if (classBugs) {
					System.out
							.println("CallbackDisposition, suppressRMI receiveDataComplete");
				}
				if (genericRMI != null) {
					genericRMI.jobComplete();
				}
			} catch (Exception e) {
				System.out
						.println("CallbackDisposition suppressRMI, jobComplete exception, genericRMI: "
								+ genericRMI + ", " + e);
				e.printStackTrace();
			}
		} else {
			emptySendQueue();
		}
	}

	/**
	 * Returns the larger of the local queue length and the remote side's queued count; if the
	 * remote call throws, the local count alone is returned. For example, 30 local and 120 remote
	 * gives 120.
	 */
	public int sendQueueSize() {
		int numQueued = 0;
		int size = 0;

		if (this.sendQueue != null) {
			numQueued = this.sendQueue.size();
		}

		try {
			if (this.genericRMI != null) {
				size = this.genericRMI.numRmiTransferQueued();
				if (size > numQueued) {
					numQueued = size;
				}
			}
		} catch (Exception e) {
		}

		return numQueued;
	}

	/**
	 * Waits for the sender thread to drain the queue and finish. If nothing was ever queued,
	 * sendQueue is null and the method returns without waiting.
	 */
	public void emptySendQueue() {
		// Makes repeat calls, such as schedulerEnd after receiveDataComplete, return at once.
		if (sendQueueShutdown == true) {
			return;
		}

		if (classBugs || bugs) {
			System.out.println("CallbackDisposition " + this.toString()
					+ "emptySendQueue-->begin");
		}

		// While records remain, it only polls every 30 ms; the finish signal is sent only after
		// the queue is seen empty.
		while ((sendQueue != null)
				&& ((sendQueue.size() > 0) || (sendQueueJobComplete == false))) {
			try {
				if (sendQueue.size() > 0) {
					Thread.sleep(30);
					continue;
				}

				// The sender thread will call jobComplete once it also sees this flag with an
				// empty queue.
				sendQueueJobComplete = true;

				// Polls in 30 ms steps until the sender thread has called jobComplete and exited
				// its loop.
				while (!sendQueueRMIComplete) {
					try {
						Thread.sleep(30);
					} catch (Exception e) {
					}
				}

				sendQueueShutdown = true;
			} catch (Exception e) {
			}
		}

		if (classBugs || bugs) {
			System.out.println("CallbackDisposition " + this.toString()
					+ "emptySendQueue-->finish");
		}
	}

	/**
	 * Either queues the data through the WhatDaq or skips it, and then always runs completionCheck
	 * for the id.
	 */
	public void receiveData(WhatDaq daq, // which DAQ item this data is for
			int id, // index into array of whatdaq's
			int error, // basic FE error
			int status,
			byte[] data, // array of raw device readings
			Date timeStamp,
			CollectionContext collectionContext,
			boolean responseSuppressed
	) {
		// With monitorChange on, an item whose generic id is no longer -1 was already sent and is
		// skipped unless responseSuppressed is true. For example, the first delivery sees -1 and
		// is queued, while the second sees 0 and is skipped.
		if (!responseSuppressed && monitorChange && (daq.getGenericId() != -1)) {
			if (classBugs || bugs) {
				System.out.println("CallbackDisposition could suppress "
						+ daq);
			}
		} else {
			daq.genericQueueRMI(this, id, error, status, data, timeStamp,
					collectionContext);

			// Marking the item with 0 is what lets the monitorChange test skip its later
			// deliveries.
			daq.setGenericId(0);

			if (classBugs || bugs) {
				System.out.println("CallbackDisposition " + this.toString()
						+ daq + " id: " + id + "," + daq.getReceiveDataId()
						+ " err: " + Integer.toHexString(error) + " "
						+ timeStamp);
			}
		}

		// Runs in both branches, so skipped data still reaches completionCheck.
		completionCheck(id);
	}

	public void setMonitorChange(boolean monitorChage) {
		this.monitorChange = monitorChage;
	}

	public boolean isMonitorChange() {
		return monitorChange;
	}

	public static void setClassBugs(boolean classBugs) {
		CallbackDisposition.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public void setBugs(boolean bugs) {
		this.bugs = bugs;
	}

	public boolean isBugs() {
		return bugs;
	}

	public String toString() {
		return "Callback ";
	}

	public void ping() {
	}

	/**
	 * With suppressRMI, the value goes to the local GenericCallback stored at index callbackId,
	 * which receives the other arguments without callbackId or the exception.
	 */
	public void reading(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext, double value,
			Exception e) {
		long tman = System.currentTimeMillis();

		if (suppressRMI) {
			((GenericCallback) genericNoRMICallbacks.elementAt(callbackId))
					.reading(daq, id, status, timeStamp, collectionContext,
							value);
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("reading " + daq + ", ", ex);
		}

		// Calls taking more than 1500 ms are logged with the current thread's name.
		if ((System.currentTimeMillis() - tman) > 1500) {
			System.out.println("CallbackDisposition, time: "
					+ (System.currentTimeMillis() - tman) + ", "
					+ System.currentTimeMillis() + ", " + daq + ", "
					+ Thread.currentThread().getName());
		}
	}

	public void setting(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext, double value,
			Exception e) {
		// Same local forwarding as reading, for a setting value.
		if (suppressRMI) {
			((GenericCallback) genericNoRMICallbacks.elementAt(callbackId))
					.setting(daq, id, status, timeStamp, collectionContext,
							value);
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("setting " + daq + ", ", ex);
		}
	}

	public void analogAlarm(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext,
			AnalogAlarmScaling analogAlarm, Exception e) {
		// Forwards the scaled analog alarm to the local callback under suppressRMI.
		if (suppressRMI) {
			((GenericCallback) genericNoRMICallbacks.elementAt(callbackId))
					.analogAlarm(daq, id, status, timeStamp, collectionContext,
							analogAlarm);
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("analogAlarm " + daq + ", ", ex);
		}
	}

	public void digitalAlarm(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext,
			DigitalAlarmScaling digitalAlarm, Exception e) {
		// Forwards the scaled digital alarm to the local callback under suppressRMI.
		if (suppressRMI) {
			((GenericCallback) genericNoRMICallbacks.elementAt(callbackId))
					.digitalAlarm(daq, id, status, timeStamp, collectionContext,
							digitalAlarm);
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("digitalAlarm " + daq + ", ", ex);
		}
	}

	public void digitalStatus(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext,
			BasicStatus digitalStatus, Exception e) {
		// Forwards the basic status to the local callback under suppressRMI.
		if (suppressRMI) {
			((GenericCallback) genericNoRMICallbacks.elementAt(callbackId))
					.digitalStatus(daq, id, status, timeStamp,
							collectionContext, digitalStatus);
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("digitalStatus " + daq + ", ", ex);
		}
	}

	/**
	 * Reports the outcome of a setting, either locally or through genericRMI.
	 */
	public void settingComplete(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext) {
		if (classBugs) {
			System.out
					.println("CallbackDisposition, settingComplete; device: "
							+ daq + ", suppressRMI: " + suppressRMI
							+ ", err: "
							+ Integer.toHexString(status & 0xffff));
		}

		if (suppressRMI) {
			((GenericCallback) genericNoRMICallbacks.elementAt(callbackId))
					.settingComplete(daq, id, status, timeStamp,
							collectionContext);
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

				// The remote side returns an id for the new callback object. It is stored on the
				// WhatDaq only for repetitive requests, so their later completions use the
				// id-based call below.
				int rmiObjectId1 = genericRMI.settingComplete(daq, callbackId,
						id, status, timeStamp, collectionContext);

				if (repetitive) {
					daq.setGenericId(rmiObjectId1);
				}
			} else {
				genericRMI.settingComplete(daq.getGenericId(), callbackId, id,
						status, timeStamp, collectionContext);
			}
		}
		catch (UnmarshalException re) {
			this.connectionLost();
		}
		catch (ConnectException ce) {
			this.connectionLost();
		}
		catch (ConnectIOException ce) {
			this.connectionLost();
		}
		catch (Exception ex) {
			informCallbackFailed("settingComplete " + daq + ", ", ex);
		}
	}

	public void readings(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext,
			double[] values, Exception e) {
		if (suppressRMI) {
			GenericCallback callback = (GenericCallback) genericNoRMICallbacks
					.elementAt(callbackId);
			// Expands the array into one call per element with consecutive ids; id 5 with three
			// values gives calls for ids 5, 6 and 7.
			for (int i = 0; i < values.length; i++) {
				callback.reading(daq, (id + i), status, timeStamp,
						collectionContext, values[i]);
			}
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("readings " + daq + ", ", ex);
		}
	}

	public void settings(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext,
			double[] values, Exception e) {
		if (suppressRMI) {
			GenericCallback callback = (GenericCallback) genericNoRMICallbacks
					.elementAt(callbackId);
			for (int i = 0; i < values.length; i++) {
				callback.setting(daq, (id + i), status, timeStamp,
						collectionContext, values[i]);
			}
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("settings " + daq + ", ", ex);
		}
	}

	public void readingObject(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext, Object object,
			Exception e) {
		long tman = System.currentTimeMillis();

		if (suppressRMI) {
			GenericCallback callback = (GenericCallback) genericNoRMICallbacks
					.elementAt(callbackId);
			// Callbacks that accept objects get the object itself; any other callback gets a plain
			// reading instead.
			if (callback instanceof ReadingObjectCallback) {
				((ReadingObjectCallback) callback).readingObject(daq, id,
						status, timeStamp, collectionContext, object);
			} else {
				// The fallback reading carries NaN as its value, and a zero status is replaced by
				// 1858 while any other status passes through.
				callback.reading(daq, id,
						(status == 0) ? 1858 : status,
						timeStamp, collectionContext, Double.NaN);
			}
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("reading " + daq + ", ", ex);
		}

		if ((System.currentTimeMillis() - tman) > 1500) {
			System.out.println("CallbackDisposition, time: "
					+ (System.currentTimeMillis() - tman) + ", "
					+ System.currentTimeMillis() + ", " + daq + ", "
					+ Thread.currentThread().getName());
		}

		System.out.println("Implement CallbackDisposition, readingObject");
	}

	public void settingObject(WhatDaq daq, int callbackId, int id, int status,
			Date timeStamp, CollectionContext collectionContext, Object object,
			Exception e) {
		if (suppressRMI) {
			GenericCallback callback = (GenericCallback) genericNoRMICallbacks
					.elementAt(callbackId);
			// A callback that cannot take setting objects receives the same NaN reading fallback,
			// with status 0 replaced by 1858.
			if (callback instanceof SettingObjectCallback) {
				((SettingObjectCallback) callback).settingObject(daq, id,
						status, timeStamp, collectionContext, object);
			} else {
				callback.reading(daq, id,
						(status == 0) ? 1858 : status,
						timeStamp, collectionContext, Double.NaN);
			}
			return;
		}

		try {
			if (daq.getGenericId() == -1) {

			}
		} catch (Exception ex) {
			informCallbackFailed("setting " + daq + ", ", ex);
		}
	}

	/**
	 * Resets per-job state. num sizes sentWhatDaq, so every id later given to queueRMI must lie in
	 * 0..num-1.
	 */
	public void completionParameters(DataScheduler schedular, int num,
			boolean repetitive) {

		super.completionParameters(schedular, num, repetitive);

		// reset which WhatDaq objects have already been sent

		sentWhatDaq = new boolean[num];
		Arrays.fill(sentWhatDaq, false);

		// With suppressRMI no queue is used, so both completion flags start true, and any wait on
		// them ends at once.
		if (suppressRMI) {
			usingSendQueue = false;
			sendQueueJobComplete = true;
			sendQueueRMIComplete = true;
			if (classBugs) {
				System.out
						.println("CallbackDisposition completionParameters, suppressRMI is true");
			}
		}
	}

	/**
	 * Builds one transfer record per value, then queues it for the sender thread or, under
	 * suppressRMI, hands it over at once through localTransfer.
	 */
	public void queueRMI(int property, WhatDaq daq, int id, // identifies
															 // which daq
															 // value this is
			int callbackIndex,
			int element,
			int status, Date date, CollectionContext cc, // collection
															// context
			GenericRMITransferValue value, Exception e) {
		if (classBugs) {
			System.out.println("CallbackDisposition, queueRMI, property: "
					+ property + ", device: " + daq + "\r\n\tid: " + id
					+ ", callbackIndex: " + callbackIndex + ", element: " + element + ", value: ");
		}

		if (classBugs && (value != null)) {

			System.out.println("value is " + value.getClass().getName()
					+ ", pdb: " + daq.getScaling());
		}

		if (classBugs) {
			Thread.dumpStack();
		}

		// The WhatDaq is attached only to the first record for each id in a job; later records for
		// that id carry null. For example, two values for id 3 give the daq once and then null.
		GenericRMITransfer transfer = new GenericRMITransfer(property,
				((sentWhatDaq != null) && sentWhatDaq[id]) ? null : daq, id, callbackIndex,
				element, status, date, cc, value, e);

		if (sentWhatDaq != null) {
			sentWhatDaq[id] = true;
		}

		if (suppressRMI == false) {
			numQueueRMI++;

			if (sendQueue == null) {
				// the first queued transfer creates the queue and starts
				// the thread that sends it to the client

				sendQueue = new LinkedList<GenericRMITransfer>();
				usingSendQueue = true;
				sendQueueJobComplete = false;
				sendQueueRMIComplete = false;
				sendQueueShutdown = false;

				// Final so the thread can use it. It names the thread and tags slow-transfer logs,
				// and comes from whichever item was queued first.
				final String firstDeviceName = daq.getDeviceName();

				// One thread per queue. It lives until the job is marked complete and the queue is
				// empty.
				new Thread(new Runnable() {
					public void run() {
						if (classBugs) {
							System.out
									.println("CallbackDisposition, allocated sendQueue");
						}

						Thread.currentThread().setName(
								"RMIQueuedCallbackIncluding_"
										+ firstDeviceName);

						int x = 0;
						int numQueued = RMI_SEND_SIZE;
						long tman = 0;
						GenericRMITransfer rmiObject[] = null;

						while (true) {
							// Takes up to RMI_SEND_SIZE records per pass under the same lock
							// queueRMI adds with. For example, 250 queued records go out as
							// batches of 100, 100 and 50.
							synchronized (sendQueue) {
								numQueued = sendQueue.size();
								if (numQueued > 0) {
									if (numQueued > RMI_SEND_SIZE)
										numQueued = RMI_SEND_SIZE;

									if (classBugs) {
										System.out
												.println("CallbackDisposition, prepare rmi transfer, num: "
														+ numQueued);
									}

									rmiObject = new GenericRMITransfer[numQueued];

									for (x = 0; x < numQueued; x++) {
										rmiObject[x] = sendQueue
												.removeFirst();
									}
								}
							}

							// rmiObject stays null when the queue was empty, so nothing is sent
							// this pass.
							if (rmiObject != null) {
								try {
									// A batch taken after shutdown is logged and dropped, not
									// sent.
									if (sendQueueShutdown) {
										System.out
												.println("CallbackDisposition, refusing RMI transfer after sendQueueShutdown, numQueued: "
														+ numQueued
														+ ", sendQueueJobComplete: "
														+ sendQueueJobComplete
														+ ", sendQueueRMIComplete: "
														+ sendQueueRMIComplete
														+ ", usingSendQueue: "
														+ usingSendQueue);
										System.out.println(rmiObject[0]
												.toString());
										Thread.dumpStack();
									} else {
										numRMITransfer++;

										tman = System.currentTimeMillis();
										genericRMI.rmiTransfer(rmiObject);
										tman = (System.currentTimeMillis() - tman);

										if (tman <= 10) {
											numUnder10RMI++;
										} else if (tman <= 50) {
											numUnder50RMI++;
										} else if (tman <= 100) {
											numUnder100RMI++;
										} else if (tman <= 300) {
											numUnder300RMI++;
										} else if (tman <= 1000) {
											numUnder1000RMI++;
										} else if (tman <= 3000) {
											numUnder3000RMI++;
										} else {
											numOver3000RMI++;
											System.out
													.println("CallbackDisposition, RMI time: "
															+ tman
															+ ", device: "
															+ firstDeviceName);
										}
									}
								} catch (UnmarshalException re) {
									connectionLost();
								} catch (NoSuchObjectException so) {
									connectionLost();
								} catch (ConnectException ce) {
									connectionLost();
								} catch (ConnectIOException ce) {
									connectionLost();
								} catch (Exception e) {
									if (classBugs) {
										System.out.println("genericRMI: "
												+ genericRMI);
										System.out.println("sendQueue size: "
												+ sendQueue.size());
										System.out.println("rmiObject[0]: "
												+ rmiObject[0]);
										System.out.println("genericRMI: "
												+ genericRMI);
									}

									informCallbackFailed("sendQueue, len: "
											+ rmiObject.length + ", ", e);
								}
							}

							boolean finish;
							synchronized (sendQueue) {
								// Deciding to finish and setting sendQueueShutdown under the queue
								// lock means a concurrent add either lands first and keeps the
								// loop running, or is refused.
								finish = sendQueueJobComplete && (sendQueue.size() == 0);
								if (finish) {
									sendQueueShutdown = true;
								}
							}
							if (finish) {
								try {
									// Reached once per thread, so jobComplete is issued once per
									// queue; its failure is logged and the thread still exits.
									int status = genericRMI.jobComplete();

									if (classBugs) {
										System.out
												.println("CallbackDisposition, setting sendQueueRMIComplete true, status: "
														+ status);
									}
								} catch (Exception e) {
									System.out
											.println("CallbackDisposition jobComplete exception "
													+ e);
									System.out.println("genericRMI: "
											+ genericRMI);
									e.printStackTrace();
								}

								break;
							}

							// Cleared so the next pass does not resend the same batch when the
							// queue is empty.
							rmiObject = null;

							// Sleeps 25 ms only when fewer than RMI_SEND_SIZE records remain. A
							// backlog is sent back to back, so with 150 left after a batch there
							// is no pause, and with 50 left there is one.
							if ((sendQueue).size() < RMI_SEND_SIZE) {
								try {
									Thread.sleep(25);
								} catch (Exception ex) {
									System.out.println(ex.toString());
									ex.printStackTrace();
								}
							}
						}

						// Releases emptySendQueue's wait; it is set only after jobComplete has
						// been attempted.
						sendQueueRMIComplete = true;
					}
				}).start();
			}

			// The queue already exists here, because the first call created it above, and adds
			// stop once shutdown is set.
			synchronized (sendQueue) {
				if (sendQueueShutdown == false) {
					(sendQueue).add(transfer);
				} else {
					System.out
							.println("CallbackDisposition, refusing sendQueue add after sendQueueShutdown");
				}
			}
		} else {
			// Local delivery sends each record immediately as a one-element array; genericRMI must
			// be a GenericEstablishCallback for this cast.
			numQueueLocal++;
			GenericRMITransfer sendToServer[] = new GenericRMITransfer[1];
			sendToServer[0] = transfer;
			((GenericEstablishCallback) genericRMI).localTransfer(sendToServer);
		}
	}

	/**
	 * Lists only nonzero counters, one per line; numReportStatistics is counted first, so it
	 * always appears with a value of at least 1.
	 */
	public static String reportStatistics() {

		numReportStatistics++;

		StringBuffer buffer = new StringBuffer();

		buffer.append("\r\nCallbackDisposition:");

		if (numQueueRMI != 0)
			buffer.append("\r\n\tnumQueueRMI: " + numQueueRMI);
		if (numQueueLocal != 0)
			buffer.append("\r\n\tnumQueueLocal: " + numQueueLocal);
		if (numRMITransfer != 0)
			buffer.append("\r\n\tnumRMITransfer: " + numRMITransfer);

		if (numUnder10RMI != 0)
			buffer.append("\r\n\tnumUnder10RMI: " + numUnder10RMI);
		if (numUnder50RMI != 0)
			buffer.append("\r\n\tnumUnder50RMI: " + numUnder50RMI);
		if (numUnder100RMI != 0)
			buffer.append("\r\n\tnumUnder100RMI: " + numUnder100RMI);
		if (numUnder300RMI != 0)
			buffer.append("\r\n\tnumUnder300RMI: " + numUnder300RMI);
		if (numUnder1000RMI != 0)
			buffer.append("\r\n\tnumUnder1000RMI: " + numUnder1000RMI);
		if (numUnder3000RMI != 0)
			buffer.append("\r\n\tnumUnder3000RMI: " + numUnder3000RMI);
		if (numOver3000RMI != 0)
			buffer.append("\r\n\tnumOver3000RMI: " + numOver3000RMI);

		if (numReportStatistics != 0)
			buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		buffer.append("\r\n");

		return buffer.toString();
	}

	private static final long	serialVersionUID	= 1L;

}
