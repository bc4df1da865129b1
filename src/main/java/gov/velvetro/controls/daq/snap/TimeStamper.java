package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Time stamps of snapshot and fast time plot data, which the front ends give relative to the
 * clock: the super cycle reset (event 0x00) and the 5 second event 0x02. The first call of
 * getCurrentSuperCycle starts watching both events; a super cycle reset that arrives with an
 * occurrence count other than one is reported to the SuperCycleClockErrorObservers.
 */
public class TimeStamper implements DataEventObserver {

	/** Length of a 15 Hz cycle (one super cycle tick) in milliseconds. */
	public static final double MILLIS_PER_TICK = 1000.0 / 15.0;

	private static boolean classBugs = false;
	private static TimeStamper timeStamper = null;
	private static final List<SuperCycleClockErrorObserver> errorObservers = new LinkedList<SuperCycleClockErrorObserver>();

	private static volatile ClockEvent lastSuperCycle = null;
	private static volatile long lastBaseMillis02 = 0;
	private static int numSuperCycles = 0;
	private static int numSuperCycleErrors = 0;
	private static int numBaseTime02 = 0;
	private static Date lastSuperCycleError = null;

	private final ClockEvent superCycleEvent = new ClockEvent(ClockEvent.SUPER_CYCLE_RESET, true, 0L, true);
	private final ClockEvent baseEvent = new ClockEvent(0x02, true, 0L, true);

	private TimeStamper() {
		superCycleEvent.addObserver(this);
		baseEvent.addObserver(this);
	}

	/**
	 * Starts watching the clock on the first call, and returns the last super cycle reset seen (null
	 * before the first).
	 */
	public static synchronized ClockEvent getCurrentSuperCycle() {
		if (timeStamper == null)
			timeStamper = new TimeStamper();
		return lastSuperCycle;
	}

	public void update(DataEvent request, DataEvent reply) {
		if (!(reply instanceof ClockEvent))
			return;
		ClockEvent event = (ClockEvent) reply;
		if (event.getClockEventNumber() == ClockEvent.SUPER_CYCLE_RESET) {
			numSuperCycles++;
			lastSuperCycle = event;
			if (event.count() != 1) {
				numSuperCycleErrors++;
				lastSuperCycleError = new Date();
				int superCycle = (int) event.eventSum();
				SuperCycleClockErrorObserver[] observers;
				synchronized (errorObservers) {
					observers = errorObservers.toArray(new SuperCycleClockErrorObserver[errorObservers.size()]);
				}
				for (SuperCycleClockErrorObserver observer : observers) {
					try {
						observer.superCycleClockError(superCycle);
					} catch (Exception e) {
						System.out.println("TimeStamper, superCycleClockError: " + observer + ", " + e);
					}
				}
			}
		} else if (event.getClockEventNumber() == 0x02) {
			numBaseTime02++;
			lastBaseMillis02 = event.getDate().getTime();
		}
		if (classBugs)
			System.out.println("TimeStamper, " + event);
	}

	public static void addSupercycleClockErrorObserver(SuperCycleClockErrorObserver observer) {
		getCurrentSuperCycle();
		synchronized (errorObservers) {
			if (!errorObservers.contains(observer))
				errorObservers.add(observer);
		}
	}

	/**
	 * The time of the last 0x02 event in nanoseconds since the epoch, plus offsetNanos.
	 */
	public static long getBaseTime02(long offsetNanos) {
		long millis = lastBaseMillis02;
		if (millis == 0)
			millis = ClockEventDecoder.millisLastEvent(0x02);
		return millis * 1000000L + offsetNanos;
	}

	/**
	 * Seconds since the epoch of a time given in 15 Hz ticks after the last super cycle reset.
	 */
	public static long secsTicksInSuperCycle(short ticks) {
		long resetMillis;
		ClockEvent reset = lastSuperCycle;
		if (reset != null)
			resetMillis = reset.getDate().getTime();
		else
			resetMillis = ClockEventDecoder.millisLastEvent(ClockEvent.SUPER_CYCLE_RESET);
		return (resetMillis + (long) ((ticks & 0xffff) * MILLIS_PER_TICK)) / 1000L;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		TimeStamper.classBugs = classBugs;
	}

	public static String reportStatistics() {
		return "TimeStamper, super cycles: " + numSuperCycles + ", super cycle errors: " + numSuperCycleErrors
				+ ", last error: " + lastSuperCycleError + ", 0x02 events: " + numBaseTime02 + ", last super cycle: "
				+ lastSuperCycle + ", error observers: " + errorObservers.size();
	}
}
