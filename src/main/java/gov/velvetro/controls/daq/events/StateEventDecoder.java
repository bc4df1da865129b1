/*
 * Decodes state multicast messages into StateEvent readings and hands each reading to interested
 * observers through a shared thread pool. Messages arrive either as UDP datagrams from the
 * multicast monitor through update, or as ACNET unsolicited messages through newAcnetUSM, and both
 * paths end in dispatchStateMessages. Observers register through addObserver in a static table
 * keyed by device index. The first registration lazily creates the monitor, the table and the
 * pool, which dispatch relies on. All registrations and counters are static, so every instance
 * shares them.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/** Decode the StateMultiCast Streams and dispatch readings to the appropriate observers */

public class StateEventDecoder extends AcnetReplier implements
		AcceleratorMulticastObserver {

	/**
	 * When true, debug traces are printed to standard output and error throughout the class.
	 */
	private static boolean classBugs = false;
	private static boolean multicastThroughAcnet = false;

	/**
	 * Observers that get every decoded event whatever its device index, with a null request and no
	 * delay; the list is created on first use.
	 */
	private static LinkedList<DataEventObserver> promiscuousObservers = null;

	private static long numEvents = 0;
	private static long numPortMessages = 0;
	private static long numAcnetMessages = 0;
	private static long numDecodeExceptions = 0;
	/**
	 * Last ACNET sequence number seen, used to spot gaps; zero means none has been seen since
	 * start or the last clearStatistics.
	 */
	private static int previousSequenceNumber = 0;
	private static String lastSequenceComplaint = null;
	private static int numLostMessages = 0;
	private static int numSequenceComplaint = 0;
	private static int numAcnetUSMException = 0;
	private static int numAddObserver = 0;
	private static int numAddObserverException = 0;
	private static int numDeleteObserver = 0;
	private static int numUpdateException = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Stays true until the monitor registration succeeds, so if monitor.addObserver throws, the
	 * next addObserver call creates the monitor, table and pool again.
	 */
	private static boolean firstObserver = true;

	private static AcceleratorMulticastMonitor monitor;
	/**
	 * Static because the constructor hands it to AcnetReplier; every decoder built after
	 * setMulticastThroughAcnet is bound to this connection.
	 */
	private static AcnetConnection acnetConnection = null;

	/** States table key is deviceIndex */
	private static Hashtable<Integer, Vector<ObserverRequestDelay>> statesTable;

	/**
	 * Runs every observer notification, with the request's delay, off the receiving thread.
	 */
	private static ThreadPool threadPool;

	StateEventDecoder() {
		super(acnetConnection);
	}

	/**
	 * Pairs one observer with the StateEvent it asked for; deleteObserver nulls both fields, and
	 * dispatch skips entries whose fields are null.
	 */
	private class ObserverRequestDelay {
		DataEventObserver observer;
		StateEvent request;

		ObserverRequestDelay(DataEventObserver o, StateEvent r) {
			observer = o;
			request = r;
		}
	}

	public static void setClassBugs(boolean deb) {
		classBugs = deb;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Called before the first addObserver, this makes that call also construct a decoder bound to
	 * the given connection.
	 */
	public static void setMulticastThroughAcnet(AcnetConnection acnetConn) {
		multicastThroughAcnet = true;
		acnetConnection = acnetConn;
	}

	/**
	 * Not synchronized and allows duplicates, so an observer added twice is notified twice per
	 * event.
	 */
	public static void addPromiscuousObserver(DataEventObserver o) {
		if (promiscuousObservers == null)
			promiscuousObservers = new LinkedList<DataEventObserver>();

		promiscuousObservers.add(o);
	}

	/**
	 * Inform StateMultiCastMonitor that there is now taking a new observer
	 * interested in some issuer's data events
	 * 
	 * @param DataEventObserver
	 *            The observer, must implement DataEventObserver and its
	 *            update(requestEvent, replyEvent) method
	 * @param StateEvent
	 *            The arguments describe an event for which the observer wants
	 *            to be notified
	 */
	synchronized void addObserver(DataEventObserver observer, StateEvent event) {

		// Null arguments are ignored and are not counted.
		if (observer == null || event == null)
			return;

		numAddObserver++;

		if (firstObserver) {
			monitor = new AcceleratorMulticastMonitor();
			statesTable = new Hashtable<Integer, Vector<ObserverRequestDelay>>(
					100);
			// Shared by all instances, and created once with the monitor.
			threadPool = new ThreadPool("State", 10, 100, 150, 5, false);
			try {
				monitor.addObserver(this, 5);
				firstObserver = false;

				// The new decoder is not kept; only its construction against acnetConnection
				// matters here.
				if (acnetConnection != null) // new request over ACNET?
					new StateEventDecoder();
			} catch (Exception e) {
				numAddObserverException++;
				System.out.println("StateEventDecoder.addObserver( "
						+ observer + ", " + event
						+ ") exception" + e);
			}
		}

		ObserverRequestDelay newOrd = new ObserverRequestDelay(observer, event);

		// Adding the same observer and event pair twice makes two entries and so two notifications
		// per matching event.
		Integer key = new Integer(event.deviceIndex());
		Vector<ObserverRequestDelay> vec = statesTable.get(key);

		if (vec == null) { /* no previous observer of this issuer? */
			vec = new Vector<ObserverRequestDelay>(100, 10);
			vec.addElement(newOrd);
			statesTable.put(key, vec);
		} else {
			vec.addElement(newOrd);
			if (classBugs)
				System.out.println(this + " Vector.size() " + vec.size());
		}

		if (classBugs)
			System.out.println("StateEventDecoder.addObserver( " + observer
					+ ", " + event + ")");
	}

	/**
	 * Delete a previously added observer for an issuerName data event request
	 * 
	 * @param DataEventObserver
	 *            The observer, must implement DataEventObserver and its
	 *            update(requestEvent, replyEvent) method
	 * @param StateEvent
	 *            The arguments describe an old event for which the observer is
	 *            no longer interested
	 */
	synchronized void deleteObserver(DataEventObserver observer,
			StateEvent event) {

		// Before any registration statesTable does not exist yet, so the method returns early.
		if (firstObserver || observer == null || event == null)
			return;

		numDeleteObserver++;

		Integer key = new Integer(event.deviceIndex());

		Vector<ObserverRequestDelay> v = statesTable.get(key);

		if (v == null)
			return;

		Iterator it = v.iterator();

		boolean searching = true;
		ObserverRequestDelay ord = null;

		while (searching && it.hasNext()) {
			if (searching) {
				ord = (ObserverRequestDelay) it.next();

				// Matches by identity on both the observer and the request, and stops at the first
				// match, so only one of several duplicate entries is removed.
				if (ord.observer == observer && ord.request == event) {
					searching = false;

					// Clearing the fields first makes a dispatch already holding this entry skip
					// it before the entry leaves the Vector.
					ord.observer = null;
					ord.request = null;

					if (classBugs)
						System.err.println("Found Observer \n\t" + observer
								+ "\n\twhich matches " + ord.observer
								+ "\n\tfor event " + event + "\n\twhich matches "
								+ ord.request);
				} else
					ord = null;
			}
		}

		if (ord != null) {
			// ObserverRequestDelay does not override equals, so this removes exactly the entry
			// found above.
			if (v.removeElement(ord)) {
				if (classBugs)
					System.err.println("Deleted StateEvent observer "
							+ ord.observer + " for event " + ord.request);
			} else if (classBugs)
				System.err.println("Remove StatEventObserver" + observer + ","
						+ event + " FAILED!... No such Vector element");

		} else if (classBugs)
			System.err.println("StateEventDecoder.removeObserver( " + observer
					+ ",  " + event + ") FAILED!... couldn't find observer");
	}

	/**
	 * Called-back when the StateMultiCast (stream, datagramPacket) is received
	 * from some accelerator source
	 * 
	 * @param DataInputStream
	 *            Stream set-up on data in multi-cast message
	 * @param DatagramPacket
	 *            Multi-cast Datagram
	 */
	public void update(DataInputStream ds, DatagramPacket dp) {
		// Counted before decoding, so datagrams that fail to decode are still included.
		numPortMessages++;

		try {
			MCStateMessage smc = new MCStateMessage(ds);

			// Messages with no reports are dropped silently here, while the ACNET path prints
			// them.
			if (smc.countReports != 0)
				dispatchStateMessages(smc);
		} catch (Exception e) {
			numUpdateException++;
			e.printStackTrace();
		}
	}

	/**
	 * Dispatch observer notification threads upon distribution of the supplied
	 * StateMessage.
	 * 
	 * @param StateMessage
	 *            A logical best-try to package mutliple status data per
	 *            multicast udp packet
	 */
	void dispatchStateMessages(MCStateMessage stmc) {
		// Used only in the debug trace.
		long timeNow = new Date().getTime();

		try {
			StateEvent[] events = stmc.events();
			numEvents += events.length;

			if (classBugs) {
				System.out.println(stmc + ", at: " + timeNow);

				for (int i = 0; i < events.length; i++)
					System.out.println(events[i]);
			}

			// For each event, promiscuous observers are queued first, then the observers
			// registered for that event's device index.
			for (int i = 0; i < events.length; i++) {
				/* notify promiscuous observers */
				if (promiscuousObservers != null) {
					int np = promiscuousObservers.size();

					for (int j = 0; j < np; j++) {
						// Promiscuous notifications get a null request and a delay of 0.
						DataEventThread thread = new DataEventThread(
								promiscuousObservers.get(j),
								null, events[i]);
						threadPool.processAssignment(thread, 0);
					}
				}

				Integer key = new Integer(events[i].deviceIndex());
				Vector<ObserverRequestDelay> vrds = statesTable.get(key);

				if (vrds != null) {
					// Vector's Enumeration is not fail-fast, so an add or delete during this loop
					// does not throw.
					Enumeration vre = vrds.elements();

					while (vre.hasMoreElements()) {
						Object vel = vre.nextElement();

						if (vel instanceof ObserverRequestDelay) {

							ObserverRequestDelay live = (ObserverRequestDelay) vel;
							// Work on a copy so a concurrent deleteObserver cannot null fields mid-dispatch.
							ObserverRequestDelay ord = new ObserverRequestDelay(
									live.observer, live.request);

							if (ord.observer == null || ord.request == null)
								continue;

							// The flag picks how the event state is compared with the requested
							// state. For example, with flag 9 and requested state 3, event states
							// 3 and 5 are dispatched and 2 is not. Flag 4 dispatches every event,
							// and any other flag value dispatches nothing.
							switch (ord.request.flag()) {
							case 1: // equal state
								if (ord.request.state() == events[i].state()) {
									DataEventThread thread = new DataEventThread(
											ord.observer, ord.request, events[i]);
									threadPool.processAssignment(thread,
											ord.request.getDelay());
								}
								break;

							case 2: // different state
								if (ord.request.state() != events[i].state()) {
									DataEventThread thread = new DataEventThread(
											ord.observer, ord.request, events[i]);
									threadPool.processAssignment(thread,
											ord.request.getDelay());
								}
								break;

							case 9: // greater or equal
								if (events[i].state() >= ord.request.state()) {
									DataEventThread thread = new DataEventThread(
											ord.observer, ord.request, events[i]);
									threadPool.processAssignment(thread,
											ord.request.getDelay());
								}
								break;

							case 8: // greater
								if (events[i].state() > ord.request.state()) {
									DataEventThread thread = new DataEventThread(
											ord.observer, ord.request, events[i]);
									threadPool.processAssignment(thread,
											ord.request.getDelay());
								}
								break;

							case 16: // less
								if (events[i].state() < ord.request.state()) {
									DataEventThread thread = new DataEventThread(
											ord.observer, ord.request, events[i]);
									threadPool.processAssignment(thread,
											ord.request.getDelay());
								}
								break;

							case 17: // less or equal
								if (events[i].state() <= ord.request.state()) {
									DataEventThread thread = new DataEventThread(
											ord.observer, ord.request, events[i]);
									threadPool.processAssignment(thread,
											ord.request.getDelay());
								}
								break;
							case 4: // every state change
								DataEventThread thread = new DataEventThread(
										ord.observer, ord.request, events[i]);
								threadPool.processAssignment(thread,
										ord.request.getDelay());
								break;
							}
						}
					}
				} else if (classBugs)
					System.out.println("StateEventDecoder:\n\tkey = "
							+ events[i] + " not found");
			}
		} catch (Exception e) {
			// Any exception abandons the rest of this message's events, and is counted here.
			numDecodeExceptions++;

			System.out.println("StateEventDecoder, update exception");
			e.printStackTrace();
		}
	}

	/**
	 * Only opRequests and opStats are acted on here; all the flags are passed on to the pool dump.
	 * Before any observer is registered it returns just the heading, with no statistics or pool
	 * dump.
	 */
	public static String dumpPools(boolean thrFull, boolean thrStats,
			boolean thrVerbose, boolean thrAssigned, boolean opRequests,
			boolean opStats, boolean selExtended, boolean evRequests) {
		StringBuffer sb = new StringBuffer();

		sb.append("StateEvent[entries][stats]:");

		try {
			if (statesTable == null)
				return (sb.toString());

			int i = 0;
			int totalReq = 0;

			Collection c = statesTable.values();
			int sz = c.size();

			if (sz != 0) {
				sb.append("\r\nStateEventDecoder number threads: "
						+ threadPool.numThreads());
				sb.append("\r\nStateEventDecoder number of observed events: "
						+ (sz));
			}

			Iterator it = c.iterator();

			Object e;

			while (it.hasNext()) {
				List l = (List) it.next();

				Iterator ir = l.iterator();

				e = null;

				while (ir.hasNext()) {
					ObserverRequestDelay ord = (ObserverRequestDelay) ir
							.next();
					// Counts every entry, including ones whose fields deleteObserver has cleared.
					totalReq++;

					if (opRequests)
						sb.append("\r\n\t" + ord.request.toTerseString()
								+ "  observer: " + ord.observer);
				}
			}

			if (totalReq != 0) {
				sb.append("\r\nStateEventDecoder number of observers: "
						+ totalReq);
			}
		} catch (Exception e) {

			sb.append("\r\n\tStateEventDecoder.dumpPools: " + e);
		}

		if (opStats)
			sb.append(reportStatistics());

		sb.append(threadPool.dumpThreadPool(thrFull, thrStats, thrVerbose,
				thrAssigned, opRequests, opStats, selExtended, evRequests));

		sb.append("\r\n");
		return (sb.toString());
	}

	public AcnetReplier newAcnetRequest(AcnetConnection c, AcnetHeader h,
			byte[] b, int off, boolean close_request) {
		// Every new ACNET request gets an immediate reply with a fixed status and no data, and a
		// fresh decoder is returned as its replier.
		c.sendReply(h, -4594, null, 0, 0, true);
		return (new StateEventDecoder());
	}

	public void newAcnetUSM(AcnetConnection c, AcnetHeader h, byte[] b, int off) {
		numAcnetMessages++;

		if (classBugs)
			System.out.println("StateEventDecoder, aHdr: " + h);

		AcnetMessage am = new AcnetMessage(b, off);

		try {
			short hdrver = am.getNextShort();
			// Masked so the 16-bit sequence number counts as unsigned, from 0 to 65535.
			int sequenceNumber = (am.getNextShort()) & 0xffff;

			if (classBugs)
				System.out.println("\tStateEventDecoder, hdrver: " + hdrver
						+ ", seqnum: " + sequenceNumber);

			// A gap is reported only when both numbers are past their start. For example, previous
			// 10 and current 13 add one complaint and 2 lost messages. A current value of 0 or 1,
			// as after the wrap from 65535, skips the check.
			if (sequenceNumber > 1 && previousSequenceNumber >= 1
					&& (sequenceNumber - previousSequenceNumber != 1)) {
				numSequenceComplaint++;
				numLostMessages += ((sequenceNumber - previousSequenceNumber) - 1);

				lastSequenceComplaint = "StateEventDecoder, sequenceNumber: "
						+ sequenceNumber + ", lastSequenceNumber: "
						+ previousSequenceNumber + ", numLost: "
						+ numLostMessages + ", at: " + new Date();

				System.out.println(lastSequenceComplaint);
			}

			// Stored on every message, so the next comparison always uses the most recent number.
			previousSequenceNumber = sequenceNumber;
			MCStateMessage smc = new MCStateMessage(am);

			// A message with no reports is printed with its header instead of dispatched.
			if (smc.countReports > 0) {
				dispatchStateMessages(smc);
			} else
				System.out.println("StateEventDecoder, bad msg: " + h + "\r\n"
						+ am.toString());
		} catch (Exception e) {
			numAcnetUSMException++;
			System.out.println("StateEventDecoder newAcnetUSM " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Requests need no cleanup, since decoding keeps no per-request state.
	 */
	public void cancelAcnetRequest(AcnetConnection c, AcnetHeader h) {

	}

	/**
	 * Only counters that are nonzero are listed, along with MCStateMessage's own statistics. The
	 * call is counted before the report is built, so it counts itself.
	 */
	public static String reportStatistics() {
		numReportStatistics++;

		StringBuffer sb = new StringBuffer();

		sb.append("\r\nStateEventDecoder statistics:");

		sb.append("\r\n\tMulticastThroughACNET: " + multicastThroughAcnet);

		if (numPortMessages != 0)
			sb.append("\r\n\tnumPortMessages: " + numPortMessages);

		if (numEvents != 0)
			sb.append("\r\n\tnumEvents: " + numEvents);

		if (numDecodeExceptions != 0)
			sb.append("\r\n\tnumDecodeExceptions: " + numDecodeExceptions);

		sb.append(MCStateMessage.reportStatistics());

		if (previousSequenceNumber != 0)
			sb.append("\r\n\tpreviousSequenceNumber: " + previousSequenceNumber);

		if (lastSequenceComplaint != null)
			sb.append("\r\n\tlastSequenceComplaint: " + lastSequenceComplaint);

		if (numLostMessages != 0)
			sb.append("\r\n\tnumSequenceComplaint: " + numLostMessages);

		if (numSequenceComplaint != 0)
			sb.append("\r\n\tnumSequenceComplaint: " + numSequenceComplaint);

		if (numAddObserver != 0)
			sb.append("\r\n\tnumAddObserver: " + numAddObserver);

		if (numAddObserverException != 0)
			sb.append("\r\n\tnumAddObserverException: "
					+ numAddObserverException);

		if (numDeleteObserver != 0)
			sb.append("\r\n\tnumDeleteObserver: " + numDeleteObserver);

		if (numUpdateException != 0)
			sb.append("\r\n\tnumUpdateException: " + numUpdateException);

		if (numAcnetUSMException != 0)
			sb.append("\r\n\tnumAcnetUSMException: " + numAcnetUSMException);

		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		sb.append("\r\n");

		return sb.toString();
	}

	public static void clearStatistics() {
		// numAcnetMessages and numReportStatistics are not reset. Clearing previousSequenceNumber
		// means the next ACNET message is not checked for a gap.
		lastClearedStatistics = new Date();
		numEvents = 0;
		numPortMessages = 0;
		numDecodeExceptions = 0;
		previousSequenceNumber = 0;
		lastSequenceComplaint = null;
		numLostMessages = 0;
		numSequenceComplaint = 0;
		numAcnetUSMException = 0;
		numAddObserver = 0;
		numAddObserverException = 0;
		numDeleteObserver = 0;
		numUpdateException = 0;
	}
}
