/*
 * Accumulates per-front-end statistics for one-shot data acquisition packets and renders them as a
 * text report. Each packet gets a PoolStatisticsTransaction. add() is called once per device to
 * grow the packet's device count and byte size. start() records the send and its buckets, back()
 * records each device's reply status and stops the clock, and end() folds the elapsed time into
 * the ok or timeout totals. The inner transaction writes straight into the outer object's fields,
 * so every transaction from one PoolStatistics shares its counters. clear() resets them, and
 * getReport() reads them, returning null until a packet has been started.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Logger;

/** Class to keep track of OneShotDaqPool statistics 
 */


public class PoolStatistics {
	private static final Logger logger = Logger.getLogger(PoolStatistics.class.getName());
	
	/**
	 * Last bucket index: any value above the largest bound in a bucket table falls into index 5,
	 * together with the values under that bound.
	 */
	private static final int MAX_PACKET_COUNT_INDEX = 5,
								MAX_PACKET_SIZE_INDEX = 5,
								MAX_PACKET_TIME_INDEX = 5;
	/**
	 * Bucket upper bounds shared by all instances: bucket i holds values that are at most bound i
	 * and above bound i-1.
	 */
	private static final int NUM_BUCKETS = 6;
	private static int [] countsBuckets = new int[NUM_BUCKETS];
	private static int [] sizesBuckets = new int[NUM_BUCKETS];
	private static int [] timesBuckets = new int[NUM_BUCKETS];
	
	/**
	 * feName prefixes every report line and is the key used to look up the FrontEndStatus after
	 * repeated timeouts.
	 */
	private String feName = null, feInfo = null;
	/**
	 * Chooses between the SETDAT and RETDAT labels, and between setting and reading, in the
	 * report.
	 */
	private boolean isSetting = false;
	static {
		// The bounds must stay ascending, because each bucket lookup returns the first index whose
		// bound is at least the value; for example, a count of 150 lands in index 3 (at most 200).
		countsBuckets[0] = 1;
		countsBuckets[1] = 10;
		countsBuckets[2] = 100;
		countsBuckets[3] = 200;
		countsBuckets[4] = 300;
		countsBuckets[5] = 400;
		
		sizesBuckets[0] = 100;
		sizesBuckets[1] = 1000;
		sizesBuckets[2] = 2000;
		sizesBuckets[3] = 4000;
		sizesBuckets[4] = 8000;
		sizesBuckets[5] = 16000;
		
		timesBuckets[0] = 50;
		timesBuckets[1] = 100;
		timesBuckets[2] = 500;
		timesBuckets[3] = 1000;
		timesBuckets[4] = 5000;
		timesBuckets[5] = 25000;
	}

	// constructor
	public PoolStatistics(String feName, int feTrunkNode, String feInfo, boolean isSetting) {
		this.feName = feName;
		this.feTrunkNode = feTrunkNode;
		this.feInfo = feInfo;
		this.isSetting = isSetting;
			
		// clearTime stays null until the first transaction is created.
		clear();
	}
	
	/**
	 * One transaction per packet; it is an inner instance, so it updates this object's counters.
	 */
	public PoolStatisticsTransaction getTransaction() {
		return new PoolStatisticsTransaction();
	}
	
	/**
	 * Start of the reporting window, set lazily by the first transaction after clear(); the
	 * elapsed seconds in the report are measured from it.
	 */
	private Date clearTime = null;
	private int feTrunkNode = 0;
	private int totalDevicesSought = 0;
	private long totalLengthSought = 0;
	
// send information...
	private int numPacketsSent;
	/**
	 * Indexed by countBucket of the devices in a packet and by sizeBucket of the requested bytes;
	 * both are incremented in start(), before any reply arrives.
	 */
	private int[] packetCounts = new int[NUM_BUCKETS];
	private int[] packetReplySizes = new int[NUM_BUCKETS];
	
// total bytes received
	private long totalBytesReceived;
	
// receive results - totals
	private int   numPacketsReceivedOk;
	private int   numPacketsTmo;
	private int   numDevicesTmo;
	private int   numDevicesOk;
	private int   numDevicesOtherError;
	
// receive results - times
	private long   responseOkTotal;
	private long   responseTmoTotal;
	
// receive results - breakdown by request count and timeout report
	private int[] packetResponseCountByCount 	= new int[NUM_BUCKETS];
	private int[] packetResponseCountBySize 	= new int[NUM_BUCKETS];
	private int[] packetResponseCountByTime 	= new int[NUM_BUCKETS];
	private long[] packetResponseTotalByCount   = new long[NUM_BUCKETS];
	private long[] packetResponseTotalBySize	= new long[NUM_BUCKETS];
	private long[] packetResponseTotalByTime	= new long[NUM_BUCKETS];
	private long	longestResponseOk			= 0;
	private long	longestTmo				= 0;
	private int		longestOkPacketNumber	= 0;
	/**
	 * Holds the send sequence numbers of the first NUM_BUCKETS timed-out packets only.
	 */
	private int[]	tmoPacketNumber			= new int[NUM_BUCKETS];
	private String	longestDeviceOk			= null;
	private String longestDeviceErr			= null;
	private String firstTmoDevice			= null;
	/**
	 * Starts at Long.MAX_VALUE so the first ok device reply replaces it; the report shows that
	 * value until one arrives.
	 */
	private long fastestDeviceResponseOk	= Long.MAX_VALUE;
	private long longestDeviceResponseOk	= 0;
	private long longestDeviceResponseErr   = 0;
	private int  slowDeviceInError			= 0;
	/**
	 * Parallel retry slots: each slot holds one distinct error status, the first device retried
	 * with it, and how many retries it saw.
	 */
	private String [] retry1stDevice 		= new String[NUM_BUCKETS];
	private int [] retryErrors   			= new int[NUM_BUCKETS];
	private int [] retryCounts 				= new int[NUM_BUCKETS];
	private int [] tmoCountByCount = new int[NUM_BUCKETS];
	private int [] tmoCountBySize = new int[NUM_BUCKETS];
	/**
	 * Reset by any packet that ends without a timeout; at 10 the front end is marked down.
	 */
	private int numConsecutiveTimeouts = 0;
	
// clear method
	public void clear() {
		// numConsecutiveTimeouts and slowDeviceInError are left as they are.
		clearTime = null;
		totalDevicesSought = 0;
		totalLengthSought = 0;
		numPacketsSent = 0;
		numPacketsReceivedOk = 0;
		numPacketsTmo = 0;
		numDevicesTmo = 0;
		numDevicesOk = 0;
		numDevicesOtherError = 0;
		responseOkTotal = 0;
		responseTmoTotal = 0;
		longestResponseOk  = 0;
		longestDeviceResponseOk = 0;
		longestDeviceResponseErr = 0;
		fastestDeviceResponseOk = Long.MAX_VALUE;
		longestOkPacketNumber = 0;
		longestTmo = 0;
		totalBytesReceived = 0;
		
		for (int c = 0; c < NUM_BUCKETS; ++c) {
			packetCounts[c] =  0;
			packetReplySizes[c] = 0;
			packetResponseCountByCount[c] = 0;
			packetResponseCountBySize[c] = 0;
			packetResponseCountByTime[c] = 0;
			packetResponseTotalByCount[c] = 0;
			packetResponseTotalBySize[c] = 0;
			packetResponseTotalByTime[c] = 0;
			tmoCountByCount[c] = 0;
			tmoCountBySize[c] = 0;
			tmoPacketNumber[c] = 0;
			retry1stDevice[c] = null;
			retryErrors[c] = 0;
			retryCounts[c] = 0;
		}
		
		longestDeviceOk = null;
		longestDeviceErr = null;
		firstTmoDevice = null;
	}
	
	public void report(FrontEndStatus fes) {
		// Writes the report to a Monitor writer named for the front end, with the current date as
		// a suffix, and closes it afterwards.
		PrintWriter pw = Monitor.daePrintWriter("poolStats", fes.name(), "_" + new Date(), 2, 30);
		report(pw, true);
		pw.close();
	}

	public int speed() {
		// Average ok response per packet in ms, or 0 when none came back; for example, a total of
		// 900 ms over 3 packets gives 300.
		return numPacketsReceivedOk != 0? (int) responseOkTotal / numPacketsReceivedOk : 0;
	}
	
	public int longestOneShotOk() {
		return (int) longestResponseOk;
	}
	
	public void report(PrintWriter pw, boolean detailed) {
		if (pw == null) {
			System.out.println("PoolStatistics, printWriter is null");
			return;
		}
		
		// A null report means no packet has been sent, so nothing is written.
		String str = getReport(detailed);
		if (str == null) {
			return;
		}
		pw.println(str);
		pw.println("\r\n");
		
	}
	
	
	public String getReport(boolean detailed) {
		// Nothing is reported before the first start().
		if (numPacketsSent == 0) {
			return null;
		}
		StringBuffer pw = new StringBuffer();
		
		Date now = new Date();
		pw.append(feName + " deviceProperties = " +  totalDevicesSought + ", totalLength = " + totalLengthSought + ", from: " + clearTime);
		pw.append("\r\n" + feName + " numAcnetPackets: sent = " + numPacketsSent + ", receivedOk = " + numPacketsReceivedOk + ", timeouts = " + numPacketsTmo + ", totalBytes = " + totalBytesReceived);
		pw.append("\r\n" + feName + " numDeviceProperties: ok = " + numDevicesOk + ", timeouts = " + numDevicesTmo + ", other errors = " + numDevicesOtherError); 
		pw.append("\r\n" + feName + " responseTimes: longest ok = " + longestResponseOk + " ms, packet number " + longestOkPacketNumber + ", longest timeout = " + longestTmo + " ms");
		pw.append("\r\n" + feName + " responseTimes: fastest ok = " + fastestDeviceResponseOk + " ms");
		
		// The detailed lines follow only after at least one device has replied ok.
		if (numPacketsSent == 0 || numDevicesOk == 0) {
			return pw.toString();
		}

		else {
			if (longestDeviceOk != null) {
				pw.append("\r\n" + feName + " slowest ok device property at " + longestDeviceResponseOk + " ms, " + longestDeviceOk);
			}
			if (longestDeviceErr != null) {
				pw.append("\r\n" + feName + " slowest err device property at " + longestDeviceResponseErr + " ms, "  + longestDeviceErr + " " + Integer.toHexString(slowDeviceInError));
			}
			if (firstTmoDevice != null) {
				pw.append("\r\n" + feName + " first timeout device property " + firstTmoDevice);
			}
			
			if (numPacketsTmo > 0) {
				pw.append("\r\n" + feName + " average " + 
							(isSetting? "SETDAT" : "RETDAT") + " timeout = " + responseTmoTotal / numPacketsTmo);
			}
			for (int c = 0; c < NUM_BUCKETS; ++c) {
				// Skips buckets with no sends or no ok replies, so the average never divides by
				// zero; packets are counted per send, but the average is taken over ok replies.
				if (packetCounts[c] == 0 || packetResponseCountByCount[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName  + " " + packetCounts[c] + " ACNET packets with <= " + 
							countsBuckets[c] + " devices, avg = " + 
							packetResponseTotalByCount[c] / packetResponseCountByCount[c] + " ms");
			}
			for (int c = 0; c < NUM_BUCKETS; ++c) {
				if (packetReplySizes[c] == 0 || packetResponseCountBySize[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName + " " + packetReplySizes[c] + " ACNET packets of size <= " + 
							sizesBuckets[c] + " bytes, avg = " + 
							packetResponseTotalBySize[c] / packetResponseCountBySize[c] + " ms");
			}
			for (int c = 0; c < NUM_BUCKETS; ++c) {			
				if (packetResponseCountByTime[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName + " " + packetResponseCountByTime[c] + " ACNET packets with elapsed time <= " + 
							timesBuckets[c] + " ms, avg = " + 
							packetResponseTotalByTime[c] / packetResponseCountByTime[c] + " ms");
			}
			for (int c = 0; c < NUM_BUCKETS; ++c) {
				if (retryErrors[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName + " retryCount = " + 
							retryCounts[c] + " on error: " + Integer.toHexString(retryErrors[c]) 
							+ " including " + retry1stDevice[c]);
			}
			
			for (int c = 0; c < NUM_BUCKETS; ++c) {
				if (tmoCountByCount[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName + " " + tmoCountByCount[c] + " RETDAT timeouts of count <= " + 
							countsBuckets[c] + " properties");
			}
			
			for (int c = 0; c < NUM_BUCKETS; ++c) {
				if (tmoCountBySize[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName + " " + tmoCountBySize[c] + " RETDAT timeouts of size <= " + 
							sizesBuckets[c] + " bytes");
			}
			
			for (int c = 0; c < NUM_BUCKETS; ++c) {
				if (tmoPacketNumber[c] == 0) {
					continue;
				}
				pw.append("\r\n" + feName + " RETDAT timeout packet number = " + tmoPacketNumber[c]);
			}
			
			int numDevices = numDevicesOk + numDevicesOtherError;
			// Converts the ms total into a per-second rate; for example, 50 devices over 2000 ms
			// gives 50*1000/2000 = 25 properties/sec. Timed-out devices are not counted.
			if (responseOkTotal != 0) {			
				pw.append("\r\n" + feName + " average " +  (isSetting? "setting " : "reading ") + "bandwidth: " + 
							(numDevices * 1000) / responseOkTotal + " properties/sec");
			
				pw.append("\r\n" + feName + " average data bandwidth: " + 
					(totalBytesReceived * 1000) / responseOkTotal + " bytes/sec");
				if (numPacketsReceivedOk != 0) {
					pw.append("\r\n" + feName + " average " + (isSetting? "SETDAT" : "RETDAT") + " response: ok = " + 
					responseOkTotal / numPacketsReceivedOk + " ms " +
					feInfo );
				}
			}
			
			// clearTime is non-null here, because numPacketsSent > 0 means start() has run, and
			// start() sets it.
			int secondsElapsed = (int) ((now.getTime() - clearTime.getTime()) / 1000);
			pw.append("\r\n" + feName + " elapsed time (secs): " + secondsElapsed + ", now: " + now);
			
		}
		return pw.toString();
	}
	
	
	/** Inner class to record the components of one ACNET packet transaction
	 */
	public class PoolStatisticsTransaction {
		/**
		 * count and size grow through add(); start() buckets the packet by their values at that
		 * moment.
		 */
		private int count = 0;
		private int size = 0;
		private Date start = null;
		private Date stop = null;
		private boolean tmo = false;
		private WhatDaq dev = null;
		private int error = 0;

		
	// constructor
		public PoolStatisticsTransaction() {
			// The first transaction after clear() opens the reporting window.
			if (clearTime == null) {
				clearTime = new Date();
			}
		}
		
		
		public void start() {
			// A second start() on the same transaction is only logged: it still counts as another
			// send and overwrites the start time.
			if (start != null) {
				System.out.println("PoolStatistics, double start for "+ feName);
			}
			
			start = new Date();
			if (clearTime == null) {
				clearTime = start;
			}
			++numPacketsSent;
			++packetCounts[countBucket(this.count)];
			++packetReplySizes[sizeBucket(this.size)];
			totalDevicesSought += this.count;
			totalLengthSought += this.size;
		}
		
		public void stop() {
			// The first stop wins, and back() calls stop(), so the first device reply fixes the
			// response time.
			if (stop == null) {
				stop = new Date();
			}
		}
	
// returns false if the transaction was never started
		public boolean end(int status) {
			// Records nothing if the transaction was never started.
			if (start == null) {
				System.out.println("PoolStatistics, start is null for " + feName + ", status 0x" + Integer.toHexString(status & 0xffff));
				return false;
			}
			if (stop == null) {
				// With no reply at all, the elapsed time runs from the start until now.
				stop = new Date(); // for TMO
				System.out.println("PoolStatistics, no stop on end for " + feName + ", status 0x" + Integer.toHexString(status & 0xffff));
				System.out.println("PoolStatistics devices sought = " + totalDevicesSought + ", length sought = " + totalLengthSought + " for " + feName);
			}
			
			long elapsed = stop.getTime() - start.getTime();
			// A reply within the same millisecond is recorded as 10 ms.
			if (elapsed == 0) {
				elapsed = 10; // don't want no reply with length 0
			}
			// tmo is set only by back() receiving the timeout status, so a packet ended without
			// any back() call counts as ok.
			if (!tmo) {
				numConsecutiveTimeouts = 0;
				++numPacketsReceivedOk;
				responseOkTotal += elapsed;
				if (elapsed > longestResponseOk) {
					longestResponseOk = elapsed;
					// The packet number is the send count at the moment end() runs.
					longestOkPacketNumber = numPacketsSent;
				}
				++packetResponseCountByCount[countBucket(this.count)];
				++packetResponseCountBySize[sizeBucket(this.size)];
				++packetResponseCountByTime[timeBucket((int)elapsed)];
				packetResponseTotalByCount[countBucket(this.count)] += elapsed;
				packetResponseTotalBySize[sizeBucket(this.size)] += elapsed;
				packetResponseTotalByTime[timeBucket((int)elapsed)] += elapsed;				
				// The device-level extremes use the last device passed to back(), together with
				// its error.
				if (dev != null) {
					if (error == 0) {
						// The <= comparison lets a tie replace the earlier device with the later
						// one.
						if (longestDeviceResponseOk <= elapsed) {
							longestDeviceResponseOk = elapsed;
							longestDeviceOk = dev.toString();
						}
						if (fastestDeviceResponseOk >= elapsed) {
							fastestDeviceResponseOk = elapsed;
						}
					}
					else {
						if (error != 0) {
							if (longestDeviceResponseErr < elapsed) {
								longestDeviceResponseErr = elapsed;
								longestDeviceErr = dev.toString();
								slowDeviceInError = error;
							}
						}
					}
				}
			}
			else {
				if (dev != null) {
					if (firstTmoDevice == null) {
						firstTmoDevice = dev.toString();
					}
				}
				
				// The tenth consecutive timeout, and every one after it until an ok packet,
				// announces the front end down if it is pinged, then marks it not alive.
				if (++numConsecutiveTimeouts >= 10) {
				// pingAnnounceAndNotAlive for 10 consecutive timeouts
					FrontEndStatus ies = FrontEndStatus.get(feName);
					if (ies != null) {
						if (ies.isPinged()) {
							ies.announcingDown();
						}
						ies.setNotAlive();
					}
				}
				
				// numPacketsTmo, read before it is incremented, serves as the slot index, so only
				// the first NUM_BUCKETS timeouts are stored.
				if (numPacketsTmo < NUM_BUCKETS) {
					tmoPacketNumber[numPacketsTmo] = numPacketsSent;
				}
				++numPacketsTmo;
				responseTmoTotal += elapsed;
				if (elapsed > longestTmo) {
					longestTmo = elapsed;
				}
				
				++tmoCountByCount[countBucket(this.count)];
				++tmoCountBySize[sizeBucket(this.size)];	
			}
			// Only dev is cleared; count, size, start, stop and tmo keep their values.
			dev = null;
			return true;
		}
		
		public void add(WhatDaq device) {
			// Call this for each device before start(), since start() buckets the packet by count
			// and size.
			++count;
			size += device.getLength();
		}
		
		public void back(WhatDaq device, int error) {
			if (stop == null) {
				stop();
			}
			this.dev = device;
			this.error = error;
			
			// -12543 is the timeout status; one timed-out device marks the whole packet as a
			// timeout.
			if (error == -12543 /* tmo */) {
				++numDevicesTmo;
				tmo = true;
			}
			else if (error != 0) {
				++numDevicesOtherError;
				// An error reply counts as 2 bytes; an ok reply counts as its data length plus 2.
				totalBytesReceived += 2; // just the error code
			}
			else {
				++numDevicesOk;
				totalBytesReceived += device.getLength() + 2;
			}
			
			if (count == 1) {
				this.dev = device;
			}
		}
		
		public void retry(WhatDaq dev, int status) {
			// Finds the slot holding this status, claiming the first empty slot on the way. For
			// example, with slots [A, B, 0, ...] and status C, slot 2 gets C and dev with count 1.
			// When all six slots hold other statuses, the retry is not counted.
			for (int i = 0; i < NUM_BUCKETS; ++i) {
				if (retryErrors[i] == 0) {
					retryErrors[i] = status;
					retry1stDevice[i] = dev.toString();
				}
				if (retryErrors[i] == status) {
					++retryCounts[i];
					break;
				}
			}
		}
		
		/**
		 * Returns the first bucket whose bound is at least count; for example, 0 or 1 gives 0, 11
		 * gives 2, and 500 gives 5.
		 */
		public int countBucket(int count) {
			for (int i=0; i<NUM_BUCKETS; ++i) {
				if (count <= countsBuckets[i]) {
					return i;
				}
			}
			return MAX_PACKET_COUNT_INDEX;
		}
		
		/**
		 * For example, 1500 bytes gives index 2 (at most 2000), and 20000 gives 5.
		 */
		public int sizeBucket(int size) {
			for (int i=0; i<NUM_BUCKETS; ++i) {
				if (size <= sizesBuckets[i]) {
					return i;
				}
			}
			return MAX_PACKET_SIZE_INDEX;
		}
		
		/**
		 * For example, 600 ms gives index 3 (at most 1000), and 30000 ms gives 5.
		 */
		public int timeBucket(int time) {
			for (int i=0; i<NUM_BUCKETS; ++i) {
				if (time <= timesBuckets[i]) {
					return i;
				}
			}
			return MAX_PACKET_TIME_INDEX;
		}
	}
}
