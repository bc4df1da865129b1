/*
 * Answers a fast-time-plot request read from an ACNET message. It parses the header and one entry
 * per device, resolves each device through the open-access client host, stub and repository, and
 * replies at once with a per-device status list; after that it sends collected plot points each
 * time a return event fires. Devices whose sample rate is at or below
 * FAST_FTP_COLLECTION_THRESHOLD get one point each time the shared sample event for their rate
 * calls update, while faster ones are filled in one multi-point sweep just before each reply.
 * Specs with the same rate share one event slot in ftpEvents, so that array must exist before any
 * spec is built. The reply copies every device's buffered bytes and then resets each buffer, under
 * a lock on ftpSpecs that also guards point collection.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.util.Date;

/**
 * Each instance serves one request: its constructor sends the first reply and starts collection,
 * and cancelDataCollection or stopCollecting ends it. update is the only entry point through which
 * events drive collection and replies.
 */
public class FtpCollector implements DataEventObserver {
	/**
	 * When set through setClassBugs, enables extra console tracing in every instance.
	 */
	private static boolean					classBugs			= false;
	/**
	 * These statistics counters are static, so they sum over every collector. reportStatistics
	 * prints the non-zero ones, and clearStatistics zeroes all of them except numReportStatistics
	 * and numFTP.
	 */
	private static int						numReportStatistics = 0;							  
	private static Date						lastClearedStatistics = null;
	private static int						numRequests			= 0;
	private static int						numReplies			= 0;
	private static int						numFTP				= 0;
	private static int						numDevices			= 0;
	private static int						numPoints			= 0;
	private static int						numOacAcnetRequests = 0;
	/**
	 * Updated by ftpTimestamp: the Clipped pair counts offsets above the limit and keeps the last
	 * one, and the New pair does the same for negative offsets.
	 */
	private static int						numSince02Clipped	= 0;
	private static int						lastSince02Clipped	= 0;
	private static int						numSince02New		= 0;
	private static int						lastSince02New		= 0;
	private static int						numCancels			= 0;
	private static int						numNoClient			= 0;
	private static int						numNoService		= 0;
	private static int						numNoStub			= 0;
	private static int						numNoRepository		= 0;
	private static int						numNoData			= 0;
	private static int						numNoReplyUSM		= 0;
	private static int						numNoReplyCancel	= 0;

	/**
	 * Rates above this value are not sampled by their own event; they are gathered in one
	 * multi-point sweep when the return event fires.
	 */
	public static final int					FAST_FTP_COLLECTION_THRESHOLD = 60;
	
	/**
	 * The request header, message and connection are kept so that update can send each later reply
	 * to the same requester.
	 */
	private AcnetMessage					msg;
	private AcnetHeader						acnetHeader;
	private AcnetConnection					ftpman;

	/**
	 * One spec per requested device, in request order; the same index selects the device's stub in
	 * stubs.
	 */
	private FtpPlotCollectionSpecification	ftpSpecs[]			= null;
	/**
	 * Distinct sample rates, with one slot per device, filled from the front by
	 * getFtpEventCollectionSpecification; unused slots stay null.
	 */
	private FtpEventCollectionSpecification ftpEvents[]			= null;
	/**
	 * Fires when buffered points should be sent back; it is created only after the first reply.
	 */
	private DataEvent						returnPointsEvent	= null;
	private OpenAccessClientStub			stubs[]				= null;

	public FtpCollector(AcnetHeader acnetHeader, AcnetMessage msg, AcnetConnection ftpman,
			int typeCode) {

		this.ftpman = ftpman;
		this.acnetHeader = acnetHeader;
		this.msg = msg;
		// Counted before the type check, so rejected requests are included.
		numRequests++;
		int i;
		int deviceIndexRequest;
		int offsetRequest = 0;
		ClassCode code;
		int last_clientId = -1;
		OpenAccessClientDataRepository clientRepository = null;
		OpenAccessClientData data = null;

		// Only types 2 and 6 are served; anything else is answered with FTP_INVTYP and leaves the
		// spec arrays null.
		if ((typeCode != 6) && (typeCode != 2)) {
			System.out.println("FtpCollector, unrecognized typecode " + typeCode + " from "
					+ this.acnetHeader);
			ftpman.sendReply(this.acnetHeader, AcnetErrors.FTP_INVTYP, null, 0, 0, true);
			return;
		}
		
		numFTP++;
		boolean extended = false;
		if (typeCode == 6) {
			extended = true;
		}

		if (classBugs) {
			System.out.println("FtpmanScheduler, handling typecode 6");
		}
		msg.getNextInt(); // ftp id, not used
		int numDevices = msg.getNextShort();
		// Example: a count word of 0x0103 gives 3 devices in a type-2 request and 259 in a type-6
		// request.
		if (!extended) {
			numDevices &= 0xFF; // only the low byte is used for non-extended requests
		}
		// Only an extended count can be negative here, because the mask keeps the non-extended
		// count between 0 and 255.
		if (numDevices < 0) {
			System.out.println("FtpCollector, invalid device count " + numDevices + " from "
					+ this.acnetHeader);
			// FTP_INVTYP also answers a bad count.
			ftpman.sendReply(this.acnetHeader, AcnetErrors.FTP_INVTYP, null, 0, 0, true);
			return;
		}
		short collectionInterval = msg.getNextShort(); // units of Chad ticks
		// (1/15Hz)
		short bufferSize = msg.getNextShort(); // memory available (in bytes)
		msg.getNextShort(); // timestamp start
		msg.getNextShort(); // timestamp end
		msg.getNextShort(); // timeout steering
		// The first reply holds a spare word, the id word and one status word per device, so 3
		// devices need 10 bytes.
		int replySize = 4 + 2 * numDevices;

		// Extended requests carry extra header fields, which are read only to advance the message
		// position.
		if (extended) {
			msg.getNextShort(); // start point enabled
			msg.getNextShort(); // reference type
			byte daqTimestamp[] = new byte[10];
			msg.getNextBytes(daqTimestamp, daqTimestamp.length);
		}

		AcnetMessage replyMsg = new AcnetMessage(replySize);
		// Adds to the static running total; the local count shadows the field name.
		this.numDevices += numDevices;

		boolean pseudoNodeOac = false;
		ftpSpecs = new FtpPlotCollectionSpecification[numDevices];
		// ftpEvents must exist before any spec is built, because each spec constructor claims its
		// rate slot from it.
		ftpEvents = new FtpEventCollectionSpecification[numDevices];
		stubs = new OpenAccessClientStub[numDevices];
		DaqPoolObserverInterface observers[];
		int samplingPeriod, error;
		code = null;
		int deviceNumber, deviceSet;
		int clientId = 0;

		// For a pseudo-node request, one client id taken from the header applies to every device;
		// otherwise each device's id comes from the first byte of its name.
		if (Gets32Scheduler.isPseudoNodeOac(acnetHeader)) {
			pseudoNodeOac = true;
			clientId = OpenAccessHost.getServiceId(acnetHeader);
			numOacAcnetRequests++;
		}

		// The reading order per device must match the wire layout: index, then offset when
		// extended, then the 8-byte name, then the sample period, then the reference event when
		// extended.
		for (i = 0; i < numDevices; i++) {
			stubs[i] = null;
			deviceIndexRequest = msg.getNextInt();
			if (extended) {
				offsetRequest = msg.getNextInt();
			}
			byte deviceName[] = new byte[8];
			msg.getNextBytes(deviceName, deviceName.length);
			samplingPeriod = msg.getNextShort();
			// Periods below 100 are raised to 100 here and again in the spec constructor, and a
			// stack dump is printed each time.
			if (samplingPeriod < 100) {
				System.out.println(
						"FtpCollector, samplingPeriod is < 100, setting to 100 or 1000 Hz"
								+ acnetHeader);
				samplingPeriod = 100; //default to 1000Hz
				Thread.dumpStack();
			}			
			if (extended) {
				msg.getNextInt(); // reference event
			}

			// The low 24 bits select the device and the top byte the set; for example, 0x01000123
			// gives device 0x123 in set 1. The shift is arithmetic, so a top byte of 0x80 or more
			// yields a negative set.
			deviceNumber = deviceIndexRequest & 0x00FFFFFF;
			deviceSet = deviceIndexRequest >> 24;

			error = 0;

			if (!pseudoNodeOac) { // not a USM request
				clientId = deviceName[0] & 0xFF;
			}
			
			// Consecutive devices with the same client reuse the previous stub and repository.
			// last_clientId starts at -1, so for any non-negative id the first device does a full
			// lookup.
			if (clientId == last_clientId) {
				stubs[i] = stubs[i - 1];
			} else {
				// Cleared first, so that a failed step below leaves it null and the device is
				// marked unavailable.
				clientRepository = null;
				last_clientId = clientId;
				OpenAccessClient client = OpenAccessHost.getClient(last_clientId);

				if (client == null) {
					numNoClient++;
				} else {				
					OpenAccessClientService serv = OpenAccessClientService
							.getOpenAccessClientService(client);
					if (serv == null) {
						numNoService++;
					} else {					
						stubs[i] = serv.getClientStub();
						if (stubs[i] == null) {
							numNoStub++;
						} else {						
							clientRepository = stubs[i].getClientRepository();
						}
					}
				}
			}

			// A missing client, service, stub or repository all end here with the same
			// DAE_OAC_UNAVAIL status; the counters above tell them apart.
			if (clientRepository == null) {
				error = AcnetErrors.DAE_OAC_UNAVAIL;
				numNoRepository++;
			} else {						
				data = clientRepository.getClientData(deviceNumber, deviceSet);
				if (data == null) {
					error = AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
					numNoData++;
				} else {
					// Both class codes come from the stub and are combined into the ClassCode
					// whose maximum continuous rate later caps the sample rate.
					int fastClassCode = stubs[i].getClientFastTimePlotClassCode(data);
					int snapshotClassCode = stubs[i].getClientSnapShotPlotClassCode(data);
					code = new ClassCode(fastClassCode, snapshotClassCode, 0);
				}
			}
			
			FtpPlotCollectionSpecification spec = new FtpPlotCollectionSpecification(data, offsetRequest,
					error, code, samplingPeriod);
			// prepareBuffer does nothing for specs with an error, which leaves their buffer null
			// and their point limit at 0.
			spec.prepareBuffer(collectionInterval, numDevices, bufferSize);			
			// Pool observers are told of the collection only for resolved devices. An exception
			// from any observer stops notifying the rest for that device and is only printed.
			if (error == 0 && stubs[i] != null) {
				observers = stubs[i].getFrontEndStatus().getPoolObservers();
				if (observers != null) {
					try {
						for (int j = 0; j < observers.length; j++) {
							observers[j].ftpInitiate(spec, data,
									offsetRequest, code, samplingPeriod);
						}
					} catch (Exception e) {
						System.out.println("FtpCollector, ftpInitiate");
						e.printStackTrace();
					}
				}
			}	
			
			ftpSpecs[i] = spec;
		}

		replyMsg.putNextShort((short) 0); // spare
		replyMsg.putNextShort((short) 1); // ftp ID

		// Status words follow the request's device order, so the requester can match them by
		// position.
		for (i = 0; i < numDevices; i++) {
			replyMsg.putNextShort((short) ftpSpecs[i].error);
		}

		numReplies++;
		// Sent before collection starts, so the status list always comes before any data reply.
		this.ftpman.sendReply(this.acnetHeader, 0, replyMsg.getMessage(), replySize, 0, false);
		// Example: an interval of 15 ticks gives a delta of 1005.
		returnPointsEvent = new DeltaTimeEvent(67 * collectionInterval, false);

		if (classBugs) {
			System.out.println(this + ", maxMsgSize: " + bufferSize);
		}
		// Registers with the slow sample events and the return event; from here on, update drives
		// the collector.
		startCollecting();
	}

	// ================================================================================
	// Inner Classes Definitions
	// ================================================================================
	public class FtpPlotCollectionSpecification {
		/**
		 * Per-device collection state: the point buffer, the number of points since the last
		 * reply, and the status reported for the device.
		 */
		private OpenAccessClientData clientData;
		private int dataLength = 0;
		private int dataOffset;
		private int error;
		private ClassCode classCode;
		private int samplePeriod;
		private int rate = 0;
		private DataEvent event = null;
		private int maxPoints = 0;
		private int maxPointsPerDevice = 0;
		private int points = 0;
		private AcnetMessage plotData = null;
		private int collectionError; // non-zero if there was a later DPC
										// problem

		public FtpPlotCollectionSpecification(OpenAccessClientData data,
				int dataOffset, int error, ClassCode classCode, int samplePeriod) {
			this.clientData = data;
			this.dataOffset = dataOffset;
			this.error = error;
			// Starts from the device's own error when data exists, and otherwise from the request
			// status.
			collectionError = (this.clientData != null) ? this.clientData.getDeviceError() : error;
			this.classCode = classCode;
			this.samplePeriod = samplePeriod;
			if (this.samplePeriod < 100) {
				System.out.println(
						"FtpCollector, samplePeriod < 100, setting to 100 or 1000 Hz");
				this.samplePeriod = 100; //default to 1000Hz
				Thread.dumpStack();
			}
			// Example: a period of 2001 gives 100000/2000 = 50, and the floor of 100 gives
			// 100000/99 = 1010 before the class cap.
			rate = 100000/(this.samplePeriod-1);
			// Without a class code, the computed rate is kept as it is.
			int classMaxRate = (classCode != null) ? classCode.maxContinuousRate() : rate;
			if (rate > classMaxRate) {
				rate = classMaxRate;
			}
			// Only good devices claim an event slot. Specs that share a rate get the same event
			// object, which collectPoint compares by identity.
			if (error == 0) {
				event = getFtpEventCollectionSpecification(rate).sampleEvent;
			}
			if (clientData != null) {
				// Bytes per point come from the device's default length; the value stays 0 when
				// there is no data.
				dataLength = clientData.getDevice().getDefaultLength();
			}
		}

		public void prepareBuffer(int collectionInterval, int numDevices,
				int bufferSize) {
			if (error != 0) {
				return;
			}
			// Reserves the reply header bytes (4 plus 3 per device) and allows 2 bytes plus the
			// data length per point. Example: bufferSize 4000, 2 devices and length 2 give 7980/4
			// = 1995 points, or 997 per device.
			maxPoints = (2 * (bufferSize - (4 + 3 * numDevices))) / (2 + dataLength);
			if (maxPoints < 0) {
				maxPoints = 0;
			}
			// Called only from the constructor loop, where numDevices is at least 1.
			maxPointsPerDevice = maxPoints / numDevices;
			plotData = new AcnetMessage(maxPoints * (2 + dataLength));
			if (classBugs) {
				System.out.println("FtpmanScheduler, prepareBuffer, size: "
						+ plotData.getMessageSize());
			}
		}

		public void resetCollection() {
			// Called after each reply copies the buffer, so the next reply starts empty; the put
			// index also serves as the byte count that update sends.
			points = 0;
			plotData.setPutIndex(0);
		}

		public OpenAccessClientData getClientData() {
			return clientData;
		}

		public int getSamplePeriod() {
			return(samplePeriod);
		}
		
		public int getRate() {
			return rate;
		}

		public void collectPoint(DataEvent time, int timestamp, boolean multi) {
			// A full buffer drops further points until the next reset. This also makes specs with
			// an error return at once, since their limit stays 0.
			if (points >= maxPointsPerDevice) {
				return;
			}

			if (multi) { // fast collection: gather all buffered points at once
				if (classBugs) {
					System.out.print(",");
				}
				// lock the client data while copying the buffered points
				// so data collection isn't disturbed.
				synchronized (clientData) {
					// pushPlotDataMulti appends points up to the per-device limit, starting from
					// the current count, and reports how many it added through pointsAdded, which
					// is read while the lock is still held.
					collectionError = clientData.pushPlotDataMulti(time, plotData,
							timestamp, dataOffset, dataLength,
							maxPointsPerDevice, points, samplePeriod, 
							classCode.maxContinuousRate());
					if (collectionError == 0) {
						points += clientData.pointsAdded;
						numPoints += clientData.pointsAdded;
					}
					if (classBugs) {
						System.out.println(
								"FtpmanScheduler, collected: " + points
										+ " because rate is " + classCode.maxContinuousRate()
										+ " Idx " + plotData.getPutIndex());
					}
				}
			} else {
				// Slow collection records a point only when the event that fired is this spec's
				// own sample event.
				if (event != time) {
					return;
				}
				// A non-zero status leaves the count unchanged and becomes the status sent in the
				// next reply.
				collectionError = clientData.pushPlotData(time, plotData,
						timestamp, dataOffset, dataLength);
				if (collectionError == 0) {
					points += 1;
					numPoints += 1;
				}
			}
		}

		public String toString() {
			// Debug dump of the spec, with the error shown as 16-bit hex.
			StringBuffer sb = new StringBuffer();

			sb.append("FtpPlotCollectionSpecification, clientData: " + clientData + ", length: "
					+ dataLength + ", offset: " + dataOffset);

			sb.append(", error: " + Integer.toHexString(error & 0xFFFF) + ", classCode: "
					+ classCode);
			sb.append("\n\tsamplePeriod: " + samplePeriod + ", rate: " + rate + ", event: "
					+ event.toTerseString());

			sb.append(", maxPoints: " + maxPoints + ", points: " + points);

			return sb.toString();
		}
	}

	public class FtpEventCollectionSpecification {
		/**
		 * One entry per distinct rate; its event is shared by every spec with that rate.
		 */
		private DataEvent sampleEvent;
		private int	rate;

		public FtpEventCollectionSpecification(int rate) {
			this.rate = rate;
			// Example: rate 50 gives a delta of 20.
			sampleEvent = new DeltaTimeEvent(1000/this.rate, true);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();

			sb.append("FtpEventCollectionSpecification, sampleEvent: "
					+ sampleEvent.toTerseString() + ", rate: " + rate);

			return sb.toString();
		}
	}

	// ================================================================================
	public FtpEventCollectionSpecification getFtpEventCollectionSpecification(
			int rate) {
		// Scans the slots in order and returns the first one with the same rate, or claims the
		// first empty one; it returns null only when every slot holds another rate. During
		// construction, each device claims at most one slot, so a slot is always found there.
		int numEvents = 0;
		if (ftpEvents != null) {
			numEvents = ftpEvents.length;
		}

		for (int i = 0; i < numEvents; i++) {
			if (ftpEvents[i] == null) {
				ftpEvents[i] = new FtpEventCollectionSpecification(rate);
				return ftpEvents[i];
			} else if (ftpEvents[i].rate == rate) {
				return ftpEvents[i];
			}
		}
		return null;
	}

	// ================================================================================
	public void startCollecting() {
		// Fast rates are skipped, so their sample events never call update; their points are
		// gathered only when returnPointsEvent fires.
		int numEvents = 0;
		if (ftpEvents != null) {
			numEvents = ftpEvents.length;
		}

		for (int i = 0; i < numEvents; i++) {
			if (ftpEvents[i] != null) {
				// fast collections are gathered at reply time instead
				if (ftpEvents[i].rate<=FAST_FTP_COLLECTION_THRESHOLD) {
					ftpEvents[i].sampleEvent.addObserver(this);
				}
			}
		}

		returnPointsEvent.addObserver(this);
	}

	// ================================================================================
	public void stopCollecting() {
		// Removes this collector from every sample event and from the return event, and calls
		// ftpCancel on the pool observers of each resolved device. stubs is indexed with the
		// ftpEvents count, and both arrays have one entry per device.
		int numEvents = 0;
		if (ftpEvents != null) {
			numEvents = ftpEvents.length;
		}

		for (int i = 0; i < numEvents; i++) {
			if (ftpEvents[i] != null) {
				ftpEvents[i].sampleEvent.deleteObserver(this);
			}
			if (stubs[i] != null) {
				DaqPoolObserverInterface observers[] = stubs[i].getFrontEndStatus()
						.getPoolObservers();
				if (observers != null) {
					try {
						for (int j = 0; j < observers.length; j++) {
							observers[j].ftpCancel(ftpSpecs[i]);
						}
					} catch (Exception e) {
						System.out.println("FtpCollector, ftpCancel");
						e.printStackTrace();
					}
				}
			}
		}

		// Null when the constructor returned early, in which case there is nothing to remove.
		if (returnPointsEvent != null) {
			returnPointsEvent.deleteObserver(this);
		}
	}

	// ================================================================================
	public void update(DataEvent event, DataEvent events) { // events are due
		// The reply header is four 16-bit words, so the size starts at 8.
		int messageStatus = 0, replySize = 8;
		AcnetMessage returnMsg = null;
		int i, numEvents = 0;

		// The return event builds and sends a reply; any other event is offered to the specs as a
		// sample event.
		if (event == returnPointsEvent) {
			if (ftpEvents != null) {
				numEvents = ftpEvents.length;
			}		
			
			boolean firstBatch = false;
			// A single fast rate among the slots triggers the multi-point sweep for every spec.
			for (i = 0; i < numEvents; i++) {
				if (ftpEvents[i] != null) {
					if (ftpEvents[i].rate > FAST_FTP_COLLECTION_THRESHOLD) {
						firstBatch = true;
					}
				} else if (classBugs) {
					System.out.println("Odd null ftpEvents occurrence. "+ this + " count =" + i);
				}
			}		

			if (firstBatch) { // fast collections are gathered in one sweep here
				synchronized (ftpSpecs) {
					for (i = 0; i < ftpSpecs.length; i++) {						
						// The sweep passes timestamp 0, and pushPlotDataMulti receives the event
						// itself.
						ftpSpecs[i].collectPoint(event, 0, true);
					}
				}
			}
			
			synchronized (ftpSpecs) {			
				// The first pass sizes the reply at 6 descriptor bytes per device plus its
				// buffered bytes, and idx ends at the offset where the first device's data starts.
				// Example: two devices holding 40 and 20 bytes give a size of 80, with data at
				// offsets 20 and 60.
				int dataSize[] = new int[ftpSpecs.length];
				int idx = replySize;
				for (i = 0; i < ftpSpecs.length; i++) {
					idx += 6;
					replySize += 6;
					dataSize[i] = (ftpSpecs[i].plotData != null) ? ftpSpecs[i].plotData.getPutIndex() : 0;
					replySize += dataSize[i];
					// Each point takes 2 bytes plus the data length, so an odd data length can
					// make the size odd; that case is only logged here.
					if (replySize%2 != 0) {
						System.out.println("FtpCollector, replySize: " + replySize
						+ ", ii: " + i + ", size: " + dataSize[i]
						+ ", " + ftpSpecs[i]);
					}
				}

				returnMsg = new AcnetMessage(replySize);
				returnMsg.putNextShort((short) 0); // spare
				returnMsg.putNextShort((short) 2);
				returnMsg.putNextShort((short) 0); // ccs status, not used
				returnMsg.putNextShort((short) 0); // number frames, not used
				for (i = 0; i < ftpSpecs.length; i++) {
					// Each device's descriptor holds its status, the byte offset of its data from
					// the start of the message, and its point count.
					returnMsg.putNextShort((short) ftpSpecs[i].collectionError);
					returnMsg.putNextShort(((short) idx));
					returnMsg.putNextShort((short) ftpSpecs[i].points);
					idx += dataSize[i];
				}
	
				// Data blocks follow in the same order as the descriptors. Each buffer is reset
				// right after it is copied, inside the same lock, so the reset drops no point
				// collected in between.
				for (i = 0; i < ftpSpecs.length; i++) {
					if (ftpSpecs[i].plotData != null) {
						returnMsg.putNextBytes(ftpSpecs[i].plotData.getMessage(),
								dataSize[i]);
						ftpSpecs[i].resetCollection();
					}
				}
			}

			numReplies++;

			// An odd-sized reply is also reported through Monitor mail, but it is still sent.
			if (replySize%2 != 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("FtpCollector, odd msg size: " + replySize + ", " + this);
				Monitor.alertEngineMail("FtpCollector, odd sized message", sb.toString());
			}
			
			// A failed send is only printed, and collection goes on.
			if ((messageStatus = ftpman.sendReply(acnetHeader, 0, returnMsg.getMessage(),
					replySize, 0, false)) != 0) {
				System.out
						.println("FtpmanScheduler.sendReply error: "
								+ Integer.toHexString(messageStatus & 0xFFFF) + " " + acnetHeader);
			}
		} else {
			synchronized (ftpSpecs) {
				// Every spec sees the event, and collectPoint keeps it only for specs whose sample
				// event it is. The timestamp comes from the date of the second argument.
				for (i = 0; i < ftpSpecs.length; i++) {	
					ftpSpecs[i].collectPoint(event,
							ftpTimestamp(events.getDate()), false);
				}
			}
		}
	}

	// ================================================================================
	public boolean cancelDataCollection(boolean cancelAll, int clientId) {
		// Both arguments are ignored: any cancel stops this collector and reports success.
		numCancels++;
		stopCollecting();
		return true;
	}

	// ================================================================================
	public String toString() {
		// Lists each spec together with the event slot at the same index.
		StringBuffer sb = new StringBuffer();
		sb.append("FtpmanScheduler ");
		if (ftpSpecs != null) {
			for (int i = 0; i < ftpSpecs.length; i++) {
				sb.append("\n" + ftpSpecs[i]);
				sb.append("\n" + ftpEvents[i]);
			}
			sb.append("\n\treturnEvent: " + returnPointsEvent);
		}
		return sb.toString();
	}

	// ================================================================================
	public static void setClassBugs(boolean classBugs) {
		FtpCollector.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	// ================================================================================
	public static String reportStatistics() {
		// Counts its own calls, then lists only the counters that are non-zero, one per line, with
		// CRLF line endings.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nFtpmanScheduler:");

		if (numRequests != 0) {
			sb.append("\r\n\tnumRequests: " + numRequests);
		}
		if (numReplies != 0) {
			sb.append("\r\n\tnumReplies: " + numReplies);
		}
		if (numDevices != 0) {
			sb.append("\r\n\tnumDevices: " + numDevices);
		}
		if (numPoints != 0) {
			sb.append("\r\n\tnumPoints: " + numPoints);
		}
		if (numSince02Clipped != 0) {
			sb.append("\r\n\tnumSince02Clipped: " + numSince02Clipped);
		}
		if (lastSince02Clipped != 0) {
			sb.append("\r\n\tlastSince02Clipped: " + lastSince02Clipped);
		}
		if (numSince02New != 0) {
			sb.append("\r\n\tnumSince02New: " + numSince02New);
		}
		if (lastSince02New != 0) {
			sb.append("\r\n\tlastSince02New: " + lastSince02New);
		}
		if (numCancels != 0) {
			sb.append("\r\n\tnumCancels: " + numCancels);
		}
		if (numNoClient != 0) {
			sb.append("\r\n\tnumNoClient: " + numNoClient);
		}
		if (numNoService != 0) {
			sb.append("\r\n\tnumNoService: " + numNoService);
		}
		if (numNoStub != 0) {
			sb.append("\r\n\tnumNoStub: " + numNoStub);
		}
		if (numNoRepository != 0) {
			sb.append("\r\n\tnumNoRepository: " + numNoRepository);
		}
		if (numNoData != 0) {
			sb.append("\r\n\tnumNoData: " + numNoData);
		}
		if (numNoReplyUSM != 0) {
			sb.append("\r\n\tnumNoReplyUSM: " + numNoReplyUSM);
		}
		if (numNoReplyCancel != 0) {
			sb.append("\r\n\tnumNoReplyCancel: " + numNoReplyCancel);
		}
		if (numOacAcnetRequests != 0) {
			sb.append("\r\n\tnumOacAcnetRequests: " + numOacAcnetRequests);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");
		return sb.toString();
	}

	// ================================================================================
	public static void clearStatistics() {
		// Records when the counters were last zeroed; numReportStatistics and numFTP are left as
		// they are.
		lastClearedStatistics = new Date();

		numRequests = 0;
		numReplies = 0;
		numDevices = 0;
		numPoints = 0;
		numSince02Clipped = 0;
		lastSince02Clipped = 0;
		numSince02New = 0;
		lastSince02New = 0;
		numCancels = 0;
		numNoClient = 0;
		numNoService = 0;
		numNoStub = 0;
		numNoRepository = 0;
		numNoData = 0;
		numNoReplyUSM = 0;
		numNoReplyCancel = 0;
		numOacAcnetRequests = 0;
	}

	// ================================================================================
	public static int ftpTimestamp(Date d) {
		// Converts the date to epoch milliseconds and delegates.
		return ftpTimestamp(d.getTime());
	}

	// ================================================================================
	// Timestamp in units of 0.1 ms since the last 0x02 clock event.
	public static int ftpTimestamp(long millis) {
		// Milliseconds since the last clock event 2 seen by ClockEventDecoder, scaled to tenths;
		// for example, 1234 ms gives 12340.
		int timestamp = (int) (millis - ClockEventDecoder.millisLastEvent(2)) * 10;
		// Offsets over 50000 (5 seconds) and negative offsets both become 0. Each case is counted,
		// and its last raw value is kept.
		if (timestamp > 50000) {
			numSince02Clipped++;
			lastSince02Clipped = timestamp;
			timestamp = 0;
		} else if (timestamp < 0) {
			numSince02New++;
			lastSince02New = timestamp;
			timestamp = 0;
		}
		return timestamp;
	}
}
