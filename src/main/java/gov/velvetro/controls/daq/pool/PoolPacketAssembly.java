package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/*******************************************************************************
 * Encapsulate what is needed to accept and assemble a big read into smaller
 * pieces for the pool. This class acts as a receive data interface for all of
 * the smaller packets.
 */

public class PoolPacketAssembly implements ReceiveData, AcnetErrors {

	/** some control/debugging switch *	*/
	private static boolean classBugs = false;
	
	/** some keep alive statistics *	*/
	private static Date lastClearedStatistics = null;
	private static int numInserts = 0;
	private static int numPackets = 0;
	private static int numCopyException = 0;
	private static int numReportStatistics = 0;
	/**
	 * the large request from the client; released once it is finished or
	 * cancelled.
	 */
	private WhatDaq bigWhatDaq;
	private int bigPacketMax; // used for indexing the next array slot that
								// data#packets are copied into.
	private boolean repetitive;
	private boolean offsetByKByte = false; /*
											 * advance the offset in kilobytes
											 * instead of bytes
											 */
	private boolean isGPIB = false; /*
									 * GPIB nodes keep the same offset for
									 * every smaller packet.
									 */

	private boolean[] completed; // marks whether a small chunk came back
	private int numReturns;
	private int numRemaining;

	// I copy the smaller packet data into bigData
	private byte[] bigData;

	// the pool packets that were split from the big packet and then
	// inserted into the pool
	private List<WhatDaq> poolPackets = new LinkedList<WhatDaq>();

	private boolean isSetting = false;

	/***************************************************************************
	 * Insert WhatDaq into the pool from users. The WhatDaq for the large read
	 * from the client is split into chunks of at most bigPacketMax bytes, each
	 * a smaller WhatDaq element. A single PoolPacketAssembly acts as the
	 * receiveData interface that appends all the smaller packets into a big
	 * packet, and the small packets are inserted into the pool.
	 */
	public static void insertUserRequest(WhatDaq bigWhatDaq, int receiveDataId, DaqPool daqPool, int bigPacketMax,
			boolean repetitive) {
		PoolPacketAssembly poolPacketAssembly = new PoolPacketAssembly();
		numInserts++;

		poolPacketAssembly.bigWhatDaq = bigWhatDaq;
		poolPacketAssembly.bigPacketMax = bigPacketMax;
		poolPacketAssembly.repetitive = repetitive;
		poolPacketAssembly.isSetting = bigWhatDaq.isSetting();

		int remain = bigWhatDaq.getLength();
		int offset = bigWhatDaq.getOffset();

		int numReads = 0;

		int length;

		AcnetNodeInfo acnetNodeInfo = bigWhatDaq.getNodeInfo();

		// Substring match, so any system type containing GPIB counts.
		if (acnetNodeInfo != null && acnetNodeInfo.getSystemType().indexOf("GPIB") != -1) {
			if (classBugs) {
				System.out.println("PoolPacketAssembly, GPIB");
			}
			poolPacketAssembly.isGPIB = true;
		}
		if (classBugs) {
			System.out.println("PoolPacketAssembly, inserting di " + bigWhatDaq.getDeviceIndex() + ", pi " + bigWhatDaq.getPropertyIndex() + ", length " + bigWhatDaq.getLength() + ", maxPacketLength " + bigPacketMax + ", repetitive: " + repetitive);
		}

		// bigPacketMax must be positive or this loop never ends. A length of zero or less creates
		// no packets, so nothing is inserted and the callback is never called.
		while (remain > 0) {
			numPackets++; //statistics
			
			if (remain <= bigPacketMax) {
				length = remain;
			} else {
				length = bigPacketMax;
			}

			// numReads is the chunk index, and this assembly is the receiver for every chunk.
			WhatDaq poolPacket = new WhatDaq(bigWhatDaq.getDeviceIndex(), bigWhatDaq.getPropertyIndex(), bigWhatDaq.getDeviceName(), bigWhatDaq.getTrunk(), bigWhatDaq.getNode(), bigWhatDaq.getError(), length, offset, bigWhatDaq.getDefaultLength(), bigWhatDaq.getMaxLength(), bigWhatDaq.getProtection(), bigWhatDaq.getSSDN(), bigWhatDaq.getFTD(), bigWhatDaq.getBroadcastPoolMasks(), numReads, poolPacketAssembly, bigWhatDaq.getScheduler(), null);

			if (poolPacketAssembly.isSetting) {
				poolPacket.setIsSetting(true);
				try {
					poolPacket.settingData(bigWhatDaq.getSetting(), offset, length);
				} catch (Exception ev) {
					System.out.println("Kim, for compile");
					bigWhatDaq.getReceiveData().receiveData(bigWhatDaq, bigWhatDaq.getReceiveDataId(), DAE_SETTING_INVALID, 0, null, new Date(), null, true);
					return;
				}
			}

			poolPacketAssembly.poolPackets.add(poolPacket);
			if (poolPacketAssembly.offsetByKByte) {
				offset += (length / 1024);
			} else if (!poolPacketAssembly.isGPIB) {
				offset += length;
			} // else GPIB, the offset stays the same

			numReads++;

			remain -= length;
		}

		poolPacketAssembly.numReturns = poolPacketAssembly.poolPackets.size();
		poolPacketAssembly.completed = new boolean[poolPacketAssembly.numReturns];
		for (int i = 0; i < poolPacketAssembly.numReturns; i++) {
			poolPacketAssembly.completed[i] = false;
		}

		poolPacketAssembly.numRemaining = poolPacketAssembly.numReturns;

		// completed and bigData must exist before any packet is inserted, because a reply can call
		// receiveData as soon as its packet is in the pool.
		poolPacketAssembly.bigData = new byte[bigWhatDaq.getLength()];

		for (int i = 0; i < poolPacketAssembly.poolPackets.size(); i++) {
			daqPool.insertUserRequest(poolPacketAssembly.poolPackets.get(i), receiveDataId);
		}
	} /* insertUserRequest */

	@Override
	public String toString() {
		return ("PoolPacketAssembly: " + bigWhatDaq + " ");
	}

	/***************************************************************************
	 * Called if an error or if some data comes back. The id of the reply
	 * selects where the data from the smaller packet is copied into the big
	 * packet and marks that chunk as completed. When all the chunks are
	 * accounted for, the callback of the big request is called with the
	 * assembled data. A non repetitive request is cancelled on the first error.
	 */

	@Override
	public void receiveData(WhatDaq whatDaq, int receiveDataId, int error, int offset, byte[] data, Date stamp, CollectionContext collectionContext, boolean lastReply) {
		if (bigWhatDaq == null) { // already finished or cancelled
			return;
		}
		// The client is gone, so the buffers are dropped and later replies return early.
		if (bigWhatDaq.isMarkedForDelete()) {
			// my caller went away, so ignore all this and delete
			bigWhatDaq = null;
			completed = null;
			bigData = null;
			return;
		}

		int copyLength = bigPacketMax;
		// Assumes the reply id is the chunk index, so each chunk lands at index times
		// bigPacketMax. With bigPacketMax 1000 and a length of 2500, id 2 gives copyOffset 2000.
		int copyOffset = receiveDataId * bigPacketMax;

		if (error != 0) { // an error from 1 of the pool packets
			bigWhatDaq.setError(error);
			// A repetitive request keeps the error and falls through, so the chunk is still copied
			// and counted. The error goes out with the next complete callback.
			if (!repetitive) {
				// CANCEL all others here.
				// because the common (all) data will be released on call back
				for (int i = 0; i < poolPackets.size(); i++) {
					WhatDaq forNow = poolPackets.get(i);
					forNow.setMarkedForDelete();
				}
				if (classBugs) {
					System.out.println(toString() + "cancelling on error " + Integer.toHexString(error) + ", " + whatDaq);
				}
				bigWhatDaq.getReceiveData().receiveData(bigWhatDaq, bigWhatDaq.getReceiveDataId(), bigWhatDaq.getError(), 0, null, // no
																																	// new
																																	// data
						stamp, collectionContext, true);
				// Clearing bigWhatDaq makes every later reply return at the first check.
				bigWhatDaq = null;
				return;
			}
		}

		// the last packet holds whatever remains of the big request
		if ((receiveDataId + 1) >= numReturns) { // last packet
			copyLength = bigWhatDaq.getLength() - copyOffset;
		}

		try {
			// Settings and null data leave bigData untouched, but the chunk still counts as
			// returned.
			if (data != null && !whatDaq.isSetting()) { // nothing to copy for
														// settings or missing
														// data
				System.arraycopy(data, offset, bigData, copyOffset, copyLength);
			}
		} catch (Exception ex) {
			numCopyException++;
			System.out.println("PoolPacketAssembly, " + "copy problem, " + "data.len: " + (data == null ? "null" : Integer.valueOf(data.length)) + ", " + "offset: " + offset + ", " + "copyOffset: " + copyOffset + ", " + "copyLength: " + copyLength + ", " + "this: " + this);
		}

		if (classBugs) {
			System.out.println(this + "copy length, offset: " + copyLength + "," + copyOffset + ", repetitive: " + repetitive + ", data.length: " + (data == null ? "null" : Integer.valueOf(data.length)));
		}
		if (classBugs && data == null) {
			Thread.dumpStack();
		}

		// A duplicate has already been copied over the earlier data above, but it does not
		// decrement numRemaining again.
		if (completed[receiveDataId]) {
			if (classBugs) {
				System.out.println(toString() + "duplicate returned id data copied: " + receiveDataId);
			}
		} else {
			completed[receiveDataId] = true;
			numRemaining--;
			if (numRemaining == 0) { /* all done so tell the caller */
				if (classBugs) {
					System.out.println(toString() + " completed without missing elements");
				}

				// Reset before the callback so the next cycle starts with every chunk outstanding.
				// The same bigData array is reused and overwritten.
				if (repetitive) {
					for (int i = 0; i < numReturns; i++) {
						completed[i] = false;
					}
					numRemaining = numReturns;
				} // repetitive

				bigWhatDaq.getReceiveData().receiveData(bigWhatDaq, bigWhatDaq.getReceiveDataId(), bigWhatDaq.getError(), 0, bigData, stamp, collectionContext, true);
				// Cleared after the callback so an error is reported for one cycle only.
				bigWhatDaq.setError(0);

			}
		}
	} /* receiveData */

	/**
	 * some debugging/control switches *
	 * 
	 * @param bugs
	 *            The bugs to set.
	 */
	public static void setClassBugs(boolean bugs) {
		PoolPacketAssembly.classBugs = bugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/* some keep alive statistics methods */

	static public String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nPoolPacketAssembly statistics:");
		// Zero counters are left out of the report.
		if (numInserts != 0) {
			sb.append("\r\n\tnumInserts: " + numInserts);
		}
		if (numPackets != 0) {
			sb.append("\r\n\tnumPackets: " + numPackets);
		}
		if (numCopyException != 0) {
			sb.append("\r\n\tnumCopyException: " + numCopyException);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");
		return sb.toString();
	} /* reportStatistics */

	static public void clearStatistics() {
		// numCopyException and numReportStatistics are not reset here.
		lastClearedStatistics = new Date();
		numInserts = 0;
		numPackets = 0;
	} /* clearStatistics */

} /* class PoolPacketAssembly */
