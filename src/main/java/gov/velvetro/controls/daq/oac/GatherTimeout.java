/*
 * Makes a reader wait until a set of open-access client items has been gathered or a time limit
 * has passed, then hands the items to a callback. The constructor marks every item pending, adds
 * itself to a shared static list of live gatherers, and observes both the first item and a
 * DeltaTimeEvent. Timeout, cancel and repetitive-complete all finish through receiveDataComplete,
 * which unregisters, releases the Signaler and drops the event, observer and signal references.
 * beforeReturningData blocks on that Signaler, then runs the callback unless the gatherer was
 * canceled.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.Signaler;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GatherTimeout implements BeforeReadObserver, DataEventObserver {

	private static boolean classBugs = false; // class scopped debugging

	/**
	 * Shared by every instance and only touched while holding its own lock; it holds gatherers
	 * that have not yet completed, which dumpPools lists.
	 */
	private static List<GatherTimeout> gatherers = new LinkedList<GatherTimeout>();

	// user visible statistics
	private static int numGatherTimeout = 0;
	private static int numReceiveDataComplete = 0;
	private static int numReceiveDataRepetitiveComplete = 0;
	private static int numCancel = 0;
	private static int numUpdate = 0;
	private static int numUpdateTmo = 0;
	private static int numBeforeBlock = 0;
	private static int numBlockComplete = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	// member data
	private List<OpenAccessClientData> objects;
	private DeltaTimeEvent event;
	private GatherTimeoutInterface callback;
	private OpenAccessClientData firstObserver;
	private Signaler signal;
	/**
	 * Set only when the gatherer's own timeout event fires, and passed to the callback so it can
	 * tell a timeout from a normal finish.
	 */
	private boolean timedOut = false;
	/**
	 * Set by cancel so that beforeReturningData skips the callback.
	 */
	private boolean canceled = false;

	/**
	 * items must not be empty, since items.get(0) throws on an empty list; tmo becomes the
	 * DeltaTimeEvent delay.
	 */
	public GatherTimeout(final List<OpenAccessClientData> items,
			final long tmo, final GatherTimeoutInterface call) {
		numGatherTimeout++;

		this.objects = items;
		this.event = new DeltaTimeEvent(tmo);
		this.callback = call;

		// add ourself to the gatherers
		synchronized (gatherers) {
			gatherers.add(this);
		}

		// prime them for data
		for (OpenAccessClientData item : items) {
			// Every item starts with status DAE_SYNCH_PENDING and no data before any observer is
			// attached.
			item.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0, null, new Date(), false);
		}

		// observe the first element in the list and the timeout event
		this.firstObserver = items.get(0);

		this.signal = new Signaler();

		// The Signaler is created before observers are attached, so a completion raised during
		// registration still finds a signal to release.
		this.firstObserver.addObserver(this);
		this.event.addObserver(this);

		if (GatherTimeout.classBugs) {
			System.out.println(this);
		}
	}

	public void receiveDataComplete() {
		numReceiveDataComplete++;

		// remove ourself from the gatherers
		synchronized (gatherers) {
			gatherers.remove(this);
		}

		// remove events and observers
		if (this.event != null) {
			this.event.deleteObserver(this);
		}
		if (this.firstObserver != null) {
			this.firstObserver.removeObserver(this);
		}

		// Each field is null-checked because completion can happen more than once, for example a
		// timeout followed by cancel; a second call finds the fields null and only counts and
		// removes again, which does nothing to the list.
		if (this.signal != null) {
			try {
				this.signal.signal();

			} catch (Exception e) {
				System.out.println(this.toString() + " signal() " + e);
			}
		}

		// Nulling these marks the gatherer done: toString shows "done", and a later
		// beforeReturningData finds no signal and does not block.
		this.event = null;
		this.firstObserver = null;
		this.signal = null;

	}

	public void receiveDataRepetitiveComplete() {
		numReceiveDataRepetitiveComplete++;
		receiveDataComplete();
	}

	@Override
	public void update(DataEvent dataEvent, DataEvent d) {

		++numUpdate;
		// Only this gatherer's own timeout event finishes it; any other update is counted in
		// numUpdate and leaves it waiting.
		if (dataEvent == this.event) {
			++numUpdateTmo;
			this.timedOut = true;
			receiveDataComplete();
		}
	}

	public void cancel() {
		numCancel++;
		this.canceled = true;
		receiveDataComplete();
	}

	/**
	 * @see gov.velvetro.controls.daq.oac.BeforeReadObserver#beforeReturningData(gov.velvetro.controls.daq.events.DataEvent,
	 *      gov.velvetro.controls.daq.oac.OpenAccessClientData,
	 *      gov.velvetro.controls.daq.items.WhatDaq, int, java.util.Date)
	 */
	@Override
	public int beforeReturningData(DataEvent dataEvent,
			OpenAccessClientData d, WhatDaq w, int i, Date date) {

		numBeforeBlock++;

		// The field is copied to a local because receiveDataComplete may null it on another thread
		// between the check and the wait.
		final Signaler s = this.signal;
		try {
			if (s != null) {
				s.waitForSignal();
			}

		} catch (Exception e) {
			System.out.println(this.toString() + " waitForSignal " + e);

		}
		numBlockComplete++;
		// Runs after the wait, so the callback sees the final state of the items; the return value
		// is the device error of the item passed in, not of the whole set.
		if (!this.canceled) {
			this.callback.gatherTimeoutComplete(this.objects, this.timedOut);
		}
		return d.getDeviceError();
	}

	public String toString() {

		final StringBuffer b = new StringBuffer();
		b.append("GatherTimeout, " + this.objects.size()
				+ " items, including: " + this.firstObserver);
		final DeltaTimeEvent e = this.event;
		b.append(", tmo: " + (e != null ? String.valueOf(e.getDelay()) : "done"));

		return b.toString();
	}

	/**
	 * Lists the active gatherers.
	 * 
	 * @param stats
	 *            also show the GatherTimeout stats
	 * @return String containing the information.
	 */
	public static String dumpPools(final boolean null_stubs,
			final boolean null_clients, final boolean counts,
			final boolean counts2, final boolean stats, final boolean cancels,
			final boolean patterns, final boolean complete) {
		StringBuffer b = new StringBuffer();

		b.append("GatherTimeout[stats]:");

		synchronized (gatherers) {
			Iterator i = gatherers.iterator();
			while (i.hasNext()) {
				b.append("\r\n" + "\t" + i.next());
			}
		}

		// With stats true the class statistics follow the list of live gatherers.
		if (stats) {
			b.append("\r\n" + reportStatistics());
		}
		b.append("\r\n");

		return b.toString();
	}

	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer s = new StringBuffer();
		s.append("\r\n" + "GatherTimeout:");
		if (numGatherTimeout != 0) {
			s.append("\r\n" + "\t" + "numGatherTimeout: " + numGatherTimeout);
		}
		if (numReceiveDataComplete != 0) {
			s.append("\r\n" + "\t" + "numReceiveDataComplete: "
					+ numReceiveDataComplete);
		}
		if (numReceiveDataRepetitiveComplete != 0) {
			s.append("\r\n" + "\t" + "numReceiveDataRepetitiveComplete: "
					+ numReceiveDataRepetitiveComplete);
		}
		if (numCancel != 0) {
			s.append("\r\n" + "\t" + "numCancel: " + numCancel);
		}
		if (numUpdate != 0) {
			s.append("\r\n" + "\t" + "numUpdate: " + numUpdate);
		}
		if (numUpdateTmo != 0) {
			s.append("\r\n" + "\t" + "numUpdateTmo: " + numUpdateTmo);
		}
		if (numBeforeBlock != 0) {
			s.append("\r\n" + "\t" + "numBeforeBlock: " + numBeforeBlock);
		}
		if (numBlockComplete != 0) {
			s.append("\r\n" + "\t" + "numBlockComplete: " + numBlockComplete);
		}
		if (lastClearedStatistics != null) {
			s.append("\r\n" + "\t" + "lastClearedStatistics: "
					+ lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			s.append("\r\n" + "\t" + "numReportStatistics: "
					+ numReportStatistics);
		}
		return s.toString();
	}

	public static void clearStatistics() {

		// numReportStatistics is not reset here, so it keeps counting across clears.
		lastClearedStatistics = new Date();

		numGatherTimeout = 0;
		numReceiveDataComplete = 0;
		numReceiveDataRepetitiveComplete = 0;
		numCancel = 0;
		numUpdate = 0;
		numUpdateTmo = 0;
		numBeforeBlock = 0;
		numBlockComplete = 0;

	}
}
