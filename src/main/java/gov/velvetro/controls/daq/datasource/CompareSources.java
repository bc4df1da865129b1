/*
 * Compares what two data sources return for the same set of devices and tells each original
 * requester only about differences or errors. setScheduler sizes the comparison table, and
 * insertUserRequest then fills one entry per requester, keyed by its receive data id.
 * processUserRequests runs one local job per source over copies of those devices and blocks until
 * both jobs finish. Replies from both jobs arrive through the inner CompareDisposition, which
 * pairs them under the comparisons lock and sends raw data, a scaled delta or an error back to the
 * requester. cancelUserRequest stops both jobs and flushes entries that are still unfinished.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.WhatDaqVectorItem;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class CompareSources extends DataSource implements Serializable, DaqPoolUserRequests {
	
	//class bugs flag
	private static transient boolean classBugs = false;
	
	//statistics
	private static transient int numCancelUserRequest = 0;
	private static transient int numCompareDisposition = 0;
	private static transient int numCompareSources = 0;
	private static transient int numInsertUserRequest = 0;
	private static transient int numProcessUserRequest = 0;
	private static transient int numReceiveData = 0;
	private static transient int numReceiveDataComplete = 0;
	private static transient int numReceiveDataRepetitiveComplete = 0;
	private static transient int numSchedulerCanceling = 0;
	private static transient int numSchedulerEnd = 0;
	private static transient int numSetScheduler = 0;
	private static transient int numReportStatistics = 0;
	/**
	 * Stays null until clearStatistics first runs, so reportStatistics leaves it out until then.
	 */
	private static transient Date lastClearedStatistics = null;
	
	
	/**
	 * Source 1 and source 2 are the two sides of every comparison. The first two flags choose
	 * which side's differing raw data is forwarded, and returnDelta asks for a scaled source 1
	 * minus source 2 value as well.
	 */
	public CompareSources(DataSource ds1, DataSource ds2, boolean returnSource1, boolean returnSource2, boolean returnDelta) {
		super(14);
		numCompareSources++;
		source1 = ds1;
		source2 = ds2;
		this.returnSource1 = returnSource1;
		this.returnSource2 = returnSource2;
		this.returnDelta = returnDelta;
		if (classBugs) {
			System.out.println("CompareSources, rs1: " + returnSource1 +
				", rs2: " + returnSource2 + ", rd: " + returnDelta);
		}
	}
	
	
	//entry for a comparison
	public class CompareElement {
		/**
		 * The requester's own WhatDaq; every answer for this entry goes to its ReceiveData under
		 * its receive data id.
		 */
		private WhatDaq device = null;
		/**
		 * Set when an error settles the entry; any later reply for it only triggers
		 * completionCheck.
		 */
		private boolean finished = false;
		/**
		 * True once the first of the two sources has replied, so the next reply for this entry is
		 * handled as the second half.
		 */
		private boolean halfDoneRaw = false;
		private boolean halfDoneScaled = false;
		/**
		 * Timestamp, context and raw bytes of the first reply, held until the second arrives;
		 * firstRawData stays null when that reply carried an error.
		 */
		private Date firstTimestamp = null;
		private CollectionContext firstContext = null;
		private byte[] firstRawData = null;
		/**
		 * 0 when source 1 replied first, 1 when source 2 did; decides which stored reply belongs
		 * to which source.
		 */
		private int firstIndex = 0;
		/**
		 * Return slot written by the reading, setting, readings and settings callbacks while
		 * generics scales one reply.
		 */
		private double scaledValue = 0.0;
		private int scaledError = 0;
		/**
		 * Error code of the first reply, or 0 if it had none.
		 */
		private int firstError = 0;
		
		public CompareElement(WhatDaq device) {
			this.device = device;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(device);
			sb.append(", finished:" + finished + ", halfRaw: " + halfDoneRaw);
			sb.append(", halfScaled: " + halfDoneScaled);
			sb.append("\r\n\t1stts: " + firstTimestamp + ", 1stcontext: " + firstContext);
			sb.append(", 1stindex: " + firstIndex + ", 1sterr: " + firstError);
			return sb.toString();
		}
	}
	/**
	 * Indexed by receive data id and allocated by setScheduler, so setScheduler must run before
	 * insertUserRequest or any reply. The array is also the lock that pairs replies and serializes
	 * cancellation.
	 */
	private transient CompareElement[] comparisons = null;
	private transient DataScheduler scheduler = null;
	/**
	 * Only ever set to true here, so it stays true across later setScheduler calls on the same
	 * instance.
	 */
	private transient boolean monitorChange = false;
	
	
	/**
	 * Keeps the scheduler that processUserRequests notifies when both jobs end, and allocates one
	 * empty slot per user. A later call discards every entry inserted before it.
	 */
	public void setScheduler(DataScheduler s, int numUsers) {
		++numSetScheduler;
		scheduler = s;
		if (s.getDisposition() instanceof CallbackDisposition) {
			if (((CallbackDisposition)s.getDisposition()).isMonitorChange()) monitorChange = true;
			if (classBugs) {
				System.out.println("CompareSources, setScheduler, monitorChange: " + monitorChange);
			}
		}
		countComparisons = numUsers;
		comparisons = new CompareElement[ numUsers ];
	}
	
	
	private int countComparisons = 0;
	private boolean returnSource1;
	private boolean returnSource2;
	private boolean returnDelta;
	
	
	/**
	 * Jobs for source 1 and source 2: processUserRequests creates them, and cancelUserRequest
	 * stops and clears them.
	 */
	private transient DaqJob job1 = null;
	private transient DaqJob job2 = null;
	
	
	public void insertUserRequest(WhatDaq whatDaq, int numberElements) { //use the receiveDataId of the whatDaq as the comparison index
		++numInsertUserRequest;
		
		if (classBugs) {
			System.out.println("CompareSources insertUserRequest, whatDaq: " + whatDaq);
		}
		
		CompareElement ce = new CompareElement(whatDaq);
		// The id must lie in 0 to numUsers-1, and a repeated id replaces the earlier entry. Any
		// slot left unfilled makes processUserRequests and cancelUserRequest throw on the null
		// entry.
		comparisons[ whatDaq.getReceiveDataId() ] = ce;
	}
	
	
	/**
	 * Stops both jobs and marks every requester's device for delete. When flush is set, it first
	 * sends the given error with no data to each entry that is neither finished nor already
	 * marked.
	 */
	public void cancelUserRequest(DataSchedulerInterface schedulerIn, boolean flush, int error) {
		++numCancelUserRequest;
		if (classBugs) {
			System.out.println("cancel: " + this);
		}
		
		// If job1.stop throws, job2.stop is skipped, but both references are still cleared below.
		try {
			if (job1 != null) job1.stop();
			if (job2 != null) job2.stop();
		}
		catch (Exception e) {
			System.out.println("CompareSources job.stop " + e);
		}
		
		job1 = null;
		job2 = null;
		
		Date timestamp = new Date();
		// Holding the comparisons lock keeps the flush from interleaving with a reply being paired
		// in receiveData.
		synchronized(comparisons) {
			for (int ii = 0; ii < countComparisons; ++ii) {
				CompareElement ce = comparisons[ ii ];
				if (flush && (!ce.finished) && (!ce.device.isMarkedForDelete()) ) {
					ce.device.getReceiveData().receiveData(
						ce.device, ce.device.getReceiveDataId(), error, 0, null, timestamp, null, true);
				}
				ce.device.setMarkedForDelete();
			}
		}
	}
	
	
	/**
	 * Builds one request per source covering every entry and runs both jobs concurrently, blocking
	 * until both complete. It then tells the scheduler its disposition is complete; the return
	 * value is always false.
	 */
	public synchronized boolean processUserRequests(boolean checkForNone) {
		
		++numProcessUserRequest;
		
		// Index 0 marks replies from source 1 and index 1 replies from source 2; receiveData uses
		// it to tell the two sides apart.
		CompareDisposition cd1 = new CompareDisposition(0);
		CompareDisposition cd2 = new CompareDisposition(1);
		OnceImmediateEvent ds1Event = new OnceImmediateEvent();
		OnceImmediateEvent ds2Event = new OnceImmediateEvent();
		
		Vector wdv1 = new Vector();
		Vector wdv2 = new Vector();
		
		
		WhatDaqVectorItem wdvi1 = null;
		WhatDaqVectorItem wdvi2 = null;
		
		WhatDaq whatDaq1 = null;
		WhatDaq whatDaq2 = null;
		WhatDaq whatDaq = null;
		
		
		// Copies are added in entry order, and receiveData looks entries up by the receive data id
		// the jobs report, so the lookup assumes that id equals this position.
		for (int ii = 0; ii < countComparisons; ++ii) {
			
			//copy WhatDaq
			CompareElement ce = comparisons[ ii ];
			whatDaq = ce.device;
			
			if (classBugs) {
				System.out.println("CompareSources, processUserRequests, whatDaq: " + whatDaq);
			}
			
			whatDaq1 = new WhatDaq(
				whatDaq.getDeviceIndex(),
				whatDaq.getPropertyIndex(),
				whatDaq.getDeviceName(),
				whatDaq.getTrunk(),
				whatDaq.getNode(),
				whatDaq.getError(),
				whatDaq.getLength(),
				whatDaq.getOffset(),
				whatDaq.getDefaultLength(),
				whatDaq.getMaxLength(),
				whatDaq.getProtection(),
				whatDaq.getSSDN(),
				whatDaq.getFTD(),
				whatDaq.getBroadcastPoolMasks(),
				0, null, null, whatDaq.getScaling() );
			wdv1.add(whatDaq1);
			
			
			whatDaq2 = new WhatDaq(
				whatDaq.getDeviceIndex(),
				whatDaq.getPropertyIndex(),
				whatDaq.getDeviceName(),
				whatDaq.getTrunk(),
				whatDaq.getNode(),
				whatDaq.getError(),
				whatDaq.getLength(),
				whatDaq.getOffset(),
				whatDaq.getDefaultLength(),
				whatDaq.getMaxLength(),
				whatDaq.getProtection(),
				whatDaq.getSSDN(),
				whatDaq.getFTD(),
				whatDaq.getBroadcastPoolMasks(),
				0, null, null, whatDaq.getScaling() );
			wdv2.add(whatDaq2);
			
			if (classBugs) {
				System.out.println("CompareSources, processUserRequests, devices1: " + wdv1 + ", devices2: " + wdv2);
			}
		}
		
		wdvi1 = new WhatDaqVectorItem(wdv1);
		wdvi2 = new WhatDaqVectorItem(wdv2);
		
		
		if (classBugs) {
			System.out.println("CompareSources, processUserRequests, wdvi1: " + wdvi1 + ", wdvi2: " + wdvi2);
		}
		
		// Any exception while building, starting or waiting is only printed, and
		// dispositionComplete is still called below.
		try {
			DaqJobControl jobcontrol1 = new DaqJobControl(null, null, null, false);
			job1 = new DaqJob(
				source1, cd1, wdvi1, ds1Event, SequencedScheduler.getSDAUser(), jobcontrol1);
			
			DaqJobControl jobcontrol2 = new DaqJobControl(null, null, null, false);
			job2 = new DaqJob(
				source2, cd2, wdvi2, ds2Event, SequencedScheduler.getSDAUser(), jobcontrol2);
			
			job1.setLocalJob();
			job2.setLocalJob();
			
			if (classBugs) {
				System.out.println(this + " start job1");
			}
			// Both jobs are started before either is waited on, so the two sources are read at the
			// same time.
			job1.start();
			if (classBugs) {
				System.out.println(this + " start job2");
			}
			job2.start();
			if (classBugs) {
				System.out.println(this + " wait job1");
			}
			job1.waitForCompletion();
			if (classBugs) {
				System.out.println(this + " wait job2");
			}
			job2.waitForCompletion();
		}
		catch (Exception startJobEx) {
			System.out.println("CompareSources, startJob: " + startJobEx);
		}
		
		if (classBugs) {
			System.out.println(this + " dispositionComplete()");
		}
		scheduler.dispositionComplete();
		
		return false;
	}
	
	
	/**
	 * Receives the replies of one side's job. As an inner class it shares the outer comparisons
	 * table and return flags, and it also takes the scaled results of generics through its reading
	 * callbacks.
	 */
	public class CompareDisposition extends DataSource implements ReceiveData, DaqJobStatusInterface, GenericDAE {
		
		private static final long serialVersionUID = 1L;
		
		private int index = 0;
		
		public CompareDisposition(int ii) {
			super(14);
			++numCompareDisposition;
			index = ii;
		}
		
		
		/**
		 * Pairs the two replies for an entry: the first is stored, and the second is compared with
		 * it. The requester hears only about differences or errors.
		 */
		public void receiveData(WhatDaq whatDaq, int receiveDataId, int getError, int dataOffset,
			byte[] data, Date timestamp, CollectionContext cc, boolean last) {
			
			++numReceiveData;
			// The entry is fetched before the lock is taken, using the receive data id the job
			// reports as the index.
			CompareElement ce = comparisons[ receiveDataId ];
			
			if (classBugs) {
				System.out.println("CompareSources, receiveData: " + whatDaq + ", entry: " + ce);
			}
			
			synchronized (comparisons) {
				if (ce.finished) {
					if (classBugs) {
						System.out.println(this + " " + ce +
							", id: " + receiveDataId  + ", index: " + index + " was finished");
					}
					completionCheck(receiveDataId);
					return;
				}
				
				// A reply that claims success but has no data is treated as error -190, so later
				// steps never copy from a null array.
				if ( (getError == 0) && (data == null) ) {
					if (classBugs) {
						System.out.println(this + " " + ce +
							", id: " + receiveDataId  + ", index: " + index + " error 0, data null");
					}
					getError = -190;
				}
				
				if (ce.halfDoneRaw == false) { //first of the two
					ce.halfDoneRaw = true;
					ce.firstIndex = index;
					if (getError != 0) { //there was an error, so remember it
						ce.firstError = getError;
						if (index == 0)  {//first one returns back error, so no point in waiting
							ce.finished = true;
							if (classBugs) {
								System.out.println(this + " " + ce +
									", id: " + receiveDataId  + ", index: " + index + " firstError");
							}
							ce.device.getReceiveData().receiveData(
								ce.device, ce.device.getReceiveDataId(), getError, 0, null, timestamp, cc, true);
							completionCheck(receiveDataId);
							return;
						}
					}
					
					// Reached when the first reply succeeded or was a failed source 2 reply; only
					// a successful reply has its bytes copied, starting at dataOffset and taking
					// the copy's length.
					ce.firstTimestamp = timestamp; //save the return information
					ce.firstContext = cc;
					if (getError == 0) {
						ce.firstRawData = new byte[ whatDaq.getLength() ];
						System.arraycopy(data, dataOffset, ce.firstRawData, 0, whatDaq.getLength());
					}
					if (classBugs) {
						System.out.println("CompareSources, 1st half");
					}
					completionCheck(receiveDataId);
					return;
				}
				
				
				//this is the second half
				
				if (ce.halfDoneRaw) {
					// Both replies succeeded, so the bytes are compared over the requester's
					// length. For example, with length 4 and a difference only at position 2, the
					// loop stops at 2 and the difference branch runs once; identical bytes send
					// nothing to the requester.
					if ( (getError == 0) && (ce.firstError == 0) ) {
						
						//compare the raw, check if they are already the same
						for (int ii = 0; ii < ce.device.getLength(); ++ii) {
							
							if (data[dataOffset + ii] != ce.firstRawData[ii]) { //found at least one difference
								
								if (classBugs) {
									System.out.println(
										this + " " + ce  +
										", id: " + receiveDataId  + ", index: " + index +
										" different, ii: " + ii + " " + Integer.toHexString(data[dataOffset + ii] & 0xFF) + "," + Integer.toHexString(ce.firstRawData[ii]));
								}
								
								//return the raw data of whichever sources were requested
								if ( returnSource1 && (index == 0) )
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), 0, dataOffset, data,  timestamp, cc, true);
								// When returnSource1 is set and each side replied once, exactly
								// one of this test and the one before it holds. The current reply
								// is sent if it came from index 0; otherwise the stored first
								// reply goes out with its own timestamp and context.
								if ( returnSource1 && (ce.firstIndex == 0) )
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), 0, 0, ce.firstRawData,
										ce.firstTimestamp, ce.firstContext, true);
								
								// Source 2 works the same way as source 1, so with both flags set
								// the requester receives two raw replies.
								if ( returnSource2 && (index == 1) )
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), 0, dataOffset, data,  timestamp, cc, true);
								if ( returnSource2 && (ce.firstIndex == 1) )
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), 0, 0, ce.firstRawData,
										ce.firstTimestamp, ce.firstContext, true);
								
								if (!returnDelta) { //not returning deltas
									completionCheck(receiveDataId);
									return;
								}
								
								//this point is only reached if deltas are requested
								
								if ( (whatDaq.getScaling() == null) ||
									(whatDaq.getLength() != whatDaq.getDefaultLength()) ||
									( (whatDaq.getPropertyIndex() != 12) && (whatDaq.getPropertyIndex() != 13) ) ) { //cannot compare
									
									if (classBugs) {
										System.out.println(this + " " + ce +
											", id: " + receiveDataId  + ", index: " + index +
											" different but cannot scale");
									}
									
									// A delta is computed only for a device that has scaling, is
									// read at its default length and uses property 12 or 13.
									// Otherwise error -702 is sent along with the first reply's
									// raw bytes.
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), -702, 0, ce.firstRawData,
										ce.firstTimestamp, ce.firstContext, true);
									completionCheck(receiveDataId);
									return;
								}
								
								//both first and second are scalable
								
								ce.device.generics(this, 0, 0, ce.firstRawData, ce.firstTimestamp, ce.firstContext); //get the value for the first result
								
								// generics reports back through reading or setting, which write
								// scaledValue and scaledError into this entry. Each result is
								// copied out before the next generics call overwrites it.
								int errorArray[] = new int[2];
								CollectionContext cca[] = new CollectionContext[2];
								double valueArray[] = new double[2];
								
								//put in the info for whichever came first
								int ii2 = (index == 0)?1:0;
								// The stored reply goes in the slot of the side other than index,
								// so slot 0 holds source 1 and slot 1 holds source 2 when each
								// side replied once.
								errorArray[ii2] = ce.scaledError;
								valueArray[ii2] = ce.scaledValue;
								cca[ii2] = ce.firstContext;
								
								//simulate the reading for this particular instance
								whatDaq.generics(this, getError, dataOffset, data, timestamp, cc);
								errorArray[index] = ce.scaledError;
								valueArray[index] = ce.scaledValue;
								cca[ index ] = cc;
								
								
								// A scaling error from source 1 takes priority over one from
								// source 2, and either is sent with no data.
								if (errorArray[0] != 0) {
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), errorArray[0], 0, null, timestamp, cca[0], true);
								}
								else if (errorArray[1] != 0) {
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), errorArray[1], 0, null, timestamp, cca[1], true);
								}
								else {
									// The delta is source 1 minus source 2. For example, 5.0 and
									// 3.5 give 1.5, which is turned back into raw bytes of the
									// default length.
									Double answer = new Double( valueArray[0] - valueArray[1] );
									byte returnRawData[] = new byte[ whatDaq.getDefaultLength() ];
									int unscaleError = 0;
									// If unscaleRaw throws, returnRawData keeps the zero-filled
									// buffer of default length, and that buffer is sent with error
									// -446.
									try {
										returnRawData = whatDaq.getScaling().unscaleRaw(answer, returnRawData.length);
									}
									catch (Exception e) {
										System.out.println("CompareSources unscale " + e);
										unscaleError = -446;
									}
									
									if (classBugs) {
										System.out.println(this + " " + ce +
											", id: " + receiveDataId  + ", index: " + index +
											" different, returning difference");
									}
									
									// Delta replies carry the second reply's timestamp and no
									// collection context.
									ce.device.getReceiveData().receiveData(
										ce.device, ce.device.getReceiveDataId(), unscaleError, 0, returnRawData, timestamp, null, true);
								}
								completionCheck(receiveDataId);
								return;
							} //end of one pair was different
						} //end of loop for all the raw data
						
						if (classBugs) {
							System.out.println("CompareSources, 2nd half same");
						}
						completionCheck(receiveDataId);
						return;
					} //getError and firstError should both be 0
					
					//at least one of the two came in with an error, so they are different no matter what
					ce.finished = true;
					if (classBugs) {
						System.out.println(this + " " + ce +
							", id: " + receiveDataId  + ", index: " + index + " in error: " + getError);
					}
					
					// Reached when either reply failed; the entry is closed, and the current
					// reply's error is reported in preference to the stored one.
					if (getError != 0) {
						ce.device.getReceiveData().receiveData(
							ce.device, ce.device.getReceiveDataId(), getError, 0, null, timestamp, cc, true);
					}
					else if (ce.firstError != 0) {
						ce.device.getReceiveData().receiveData(
							ce.device, ce.device.getReceiveDataId(), ce.firstError, 0, null, timestamp, ce.firstContext, true);
					}
					completionCheck(receiveDataId);
					return;
				}
			} //end of synchronized section
			
		}
		
		public String toString() {
			return "CompareDisposition, index " + index;
		}
		
		/**
		 * Job completion notices are only counted here.
		 */
		public void receiveDataComplete() {
			++numReceiveDataComplete;
		}
		public void receiveDataRepetitiveComplete() {
			++ numReceiveDataRepetitiveComplete;
		}
		/**
		 * Scaling callback from generics: stores the value and error in the entry at index, where
		 * receiveData reads them right after the call returns.
		 */
		public void reading(WhatDaq whatDaq, int index, int sequence, int error, Date timestamp, CollectionContext cc,
			double value, Exception e) {
			
			CompareElement ce = comparisons[index]; //use index for lookup
			ce.scaledValue = value;
			ce.scaledError = error;
			
			if (classBugs) {
				System.out.println("CompareSources, reading, entry: " + ce);
			}
		}
		/**
		 * Captures a setting-type scaling result exactly as reading does.
		 */
		public void setting(WhatDaq whatDaq, int index, int sequence, int error, Date timestamp, CollectionContext cc,
			double value, Exception e) {
			
			CompareElement ce = comparisons[index]; //use index for lookup
			ce.scaledValue = value;
			ce.scaledError = error;
			
			if (classBugs) {
				System.out.println("CompareSources, setting, entry: " + ce);
			}
		}
		/**
		 * Alarm and status results play no part in the delta and are dropped.
		 */
		public void analogAlarm(WhatDaq whatDaq, int index, int sequence, int error, Date timestamp, CollectionContext cc,
			AnalogAlarmScaling alarm, Exception e) {
			
			if (classBugs) {
			System.out.println("CompareSources, analogAlarm ignored");
			}
		}
		public void digitalAlarm(WhatDaq whatDaq, int index, int sequence, int error, Date timestamp, CollectionContext cc,
			DigitalAlarmScaling dstatus, Exception e) {
			
			if (classBugs) {
			System.out.println("CompareSources, digitalAlarm ignored");
			}
		}
		public void digitalStatus(WhatDaq whatDaq, int index, int sequence, int error, Date timestamp, CollectionContext cc,
			BasicStatus bstatus, Exception e) {
			
			if (classBugs) {
			System.out.println("CompareSources, status ignored");
			}
		}
		public void settingComplete(WhatDaq whatDaq, int id, int sequence, int error, Date timestamp, CollectionContext cc) {
			if (classBugs) {
			System.out.println("CompareSources, settingComplete ignored");
			}
		}
		/**
		 * Keeps only the first element of the array result, and prints its message on every call
		 * whether or not classBugs is set.
		 */
		public void readings(WhatDaq whatDaq, int index, int sequence, int error, Date timestamp, CollectionContext cc,
			double value[], Exception e) {
			
			CompareElement ce = comparisons[index]; //use index for lookup
			ce.scaledValue = value[0];
			ce.scaledError = error;
			
			System.out.println("CompareSources, readings need to be fixed");
		}
		public void settings(WhatDaq whatDaq, int id, int sequence, int error, Date timestamp, CollectionContext cc,
			double value[], Exception e) {
			
			CompareElement ce = comparisons[id]; //use id for lookup
			ce.scaledValue = value[0];
			ce.scaledError = error;
			
			System.out.println("CompareSources, settings need to be fixed");
		}
		/**
		 * Scheduler notices are only counted.
		 */
		public void schedulerCanceling(boolean abort, int count) {
			++ numSchedulerCanceling;
		}
		public void schedulerEnd(int count) {
			++ numSchedulerEnd;
		}
	}
	
	
	/**
	 * The two sides passed to the constructor; processUserRequests runs job1 on source1 and job2
	 * on source2.
	 */
	private DataSource source1 = null;
	private DataSource source2 = null;
	
	
	/**
	 * Names both sources but none of the comparison state.
	 */
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("CompareSources: ");
		sb.append(source1);
		sb.append(", ");
		sb.append(source2);
		return sb.toString();
	}

	
	/**
	 * Reports the static counters shared by all instances, listing only the nonzero ones, plus the
	 * last clear time once one exists.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb=new StringBuffer();
		sb.append("\r\nCompareSources statistics:");
		
		if (numCancelUserRequest != 0) sb.append("\r\n\tnumCancelUserRequest: " + numCancelUserRequest);
		if (numCompareDisposition != 0) sb.append("\r\n\tnumCompareDisposition: " + numCompareDisposition);
		if (numCompareSources != 0) sb.append("\r\n\tnumCompareSources: " + numCompareSources);
		if (numInsertUserRequest != 0) sb.append("\r\n\tnumInsertUserRequest: " + numInsertUserRequest);
		if (numProcessUserRequest != 0) sb.append("\r\n\tnumProcessUserRequest: " + numProcessUserRequest);
		if (numReceiveData != 0) sb.append("\r\n\tnumReceiveData: " + numReceiveData);
		if (numReceiveDataComplete != 0) sb.append("\r\n\tnumReceiveDataComplete: " + numReceiveDataComplete);
		if (numReceiveDataRepetitiveComplete != 0)
			sb.append("\r\n\tnumReceiveDataRepetitiveComplete: " + numReceiveDataRepetitiveComplete);
		if (numSchedulerCanceling != 0) sb.append("\r\n\tnumSchedulerCanceling: " + numSchedulerCanceling);
		if (numSchedulerEnd != 0) sb.append("\r\n\tnumSchedulerEnd: " + numSchedulerEnd);
		if (numSetScheduler != 0) sb.append("\r\n\tnumSetScheduler: " + numSetScheduler);
		if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		 if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
	
	
	/**
	 * Resets every counter except numReportStatistics, and records when the reset happened.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numCancelUserRequest = 0;
		numCompareDisposition = 0;
		numCompareSources = 0;
		numInsertUserRequest = 0;
		numProcessUserRequest = 0;
		numReceiveData = 0;
		numReceiveDataComplete = 0;
		numReceiveDataRepetitiveComplete = 0;
		numSchedulerCanceling = 0;
		numSchedulerEnd = 0;
		numSetScheduler = 0;
	}
	
	
	private static final long serialVersionUID = 1L;


	
	/**
	 * Turns console tracing of each step on or off for all instances at once, since the flag is
	 * static.
	 */
	public static void setClassBugs(boolean classBugs) {
		CompareSources.classBugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}

}
