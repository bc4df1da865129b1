/*
 * Serves as the key for intensity readings. It records the kind of event (clock, periodic or
 * one-shot) with its parameters, plus the reading timestamp. Equality is approximate in time: it
 * uses a fixed window for clock and one-shot events and the repeat rate for periodic ones.
 * Ordering falls back to the date, so readings taken within the window of one another collapse
 * onto a single key in a sorted map.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;

import java.util.Date;

public class MIEFFSEvent implements Comparable<MIEFFSEvent> {
	private static final int EVENT_TYPE_CLOCK = 0;

	private static final int EVENT_TYPE_FREQUENCY = 1;

	private static final int EVENT_TYPE_ONCE = 2;

	private Integer clockNumber;

	private Long delay;

	private Date date;

	private Long frequency;

	private Integer type;

	private static final long serialVersionUID = 1L;

	public MIEFFSEvent(DataEvent event, Date date) {
		// Only clock, delta-time and once-immediate events are accepted; any other event throws
		// IllegalArgumentException.
		if (event instanceof ClockEvent) {
			this.clockNumber = ((ClockEvent) event).getClockEventNumber();
			this.delay = event.getDelay();
			this.date = date;
			type = EVENT_TYPE_CLOCK;
		} else if (event instanceof DeltaTimeEvent) {
			this.frequency = ((DeltaTimeEvent) event).getRepeatRate();
			this.date = date;
			type = EVENT_TYPE_FREQUENCY;
		} else if(event instanceof OnceImmediateEvent){
			this.date = date;
			type = EVENT_TYPE_ONCE;
		}else {
			throw new IllegalArgumentException("Event type not implemented.");
		}
	}

	/**
	 * These constructors all go through the private one, leaving the fields that do not apply to
	 * their kind null.
	 */
	public MIEFFSEvent(Date date) {
		this(null, null, null, date, EVENT_TYPE_ONCE);
	}

	public MIEFFSEvent(Integer clockNumber, Long delay, Date date) {
		this(clockNumber, delay, null, date, EVENT_TYPE_CLOCK);
	}

	public MIEFFSEvent(Long frequency, Date date) {
		this(null, null, frequency, date, EVENT_TYPE_FREQUENCY);
	}

	private MIEFFSEvent(Integer clockNumber, Long delay, Long frequency,
			Date date, int eventType) {
		this.clockNumber = clockNumber;
		this.delay = delay;
		this.frequency = frequency;
		this.date = date;
		this.type = eventType;
	}

	@Override
	public int compareTo(MIEFFSEvent o) {
		// A fuzzy match returns 0. Otherwise events are ordered by date alone, so keys of
		// different kinds with identical dates also compare as 0.
		if (equals(o)) {
			return 0;
		}

		return getDate().compareTo(o.getDate());
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MIEFFSEvent) {
			MIEFFSEvent compareTo = (MIEFFSEvent) object;

			if (getType().equals(compareTo.getType())) {
				if (getType() == EVENT_TYPE_CLOCK) {
					// For clock events, the dates must differ by less than 66 ms, and the delay
					// and clock number must be equal. For example, dates of 1000 and 1050 match,
					// while 1000 and 1066 do not.
					return ((Math.abs(getDate().getTime()
							- compareTo.getDate().getTime()) < 66)
							&& getDelay().equals(compareTo.getDelay()) && getClockNumber()
							.equals(compareTo.getClockNumber()));
				} else if (getType() == EVENT_TYPE_FREQUENCY) {
					// For periodic events, the window is the repeat rate itself, and the rates
					// must be equal. For example, with a rate of 1000, dates of 2000 and 2900
					// match.
					return ((Math.abs(getDate().getTime()
							- compareTo.getDate().getTime()) < getFrequency()) && getFrequency()
							.equals(compareTo.getFrequency()));
				}else if (getType() == EVENT_TYPE_ONCE) {
					return ((Math.abs(getDate().getTime()
							- compareTo.getDate().getTime()) < 66));				
				}
			}
		}

		// Objects that are not MIEFFSEvent instances, or that are of a different kind, are never
		// equal.
		return false;
	}

	protected Integer getType() {
		return type;
	}

	public Date getDate() {
		return date;
	}

	public Long getDelay() {
		return delay;
	}

	public Integer getClockNumber() {
		return clockNumber;
	}

	public Long getFrequency() {
		return frequency;
	}

	@Override
	public String toString() {
		// Clock numbers are printed in hexadecimal, and each form includes the date down to
		// milliseconds.
		if (getType() == EVENT_TYPE_CLOCK) {
			return String
					.format(
							"E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",
							getDate(), getClockNumber(), getDelay());
		} else if (getType() == EVENT_TYPE_FREQUENCY) {
			return String.format(
					"P,%2$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",
					getDate(), getFrequency());
		} else if(getType() == EVENT_TYPE_ONCE){
			return String.format(
					"Once (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",
					getDate());
		}

		return null;
	}
}
