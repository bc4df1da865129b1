/*
 * Describes a timing event of one of three kinds, clock, repeating frequency or once-immediate,
 * together with the date it occurred, and gives such events a tolerant kind of equality. Instances
 * come either from a DataEvent, whose concrete class picks the kind, or from kind-specific
 * constructors that all share one private constructor. Equality matches events of the same kind
 * whose dates lie close together. Ordering falls back to date only when two events are not equal.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;

import java.util.Date;

public class MIBLMSEvent implements Comparable<MIBLMSEvent> {
	/**
	 * Kind codes held in type; equals and toString branch on them.
	 */
	private static final int EVENT_TYPE_CLOCK = 0;
	private static final int EVENT_TYPE_FREQUENCY = 1;
	private static final int EVENT_TYPE_ONCE = 2;

	private Integer clockNumber;
	private Long delay;
	private Date date;
	private Long frequency;
	private Integer type;

	private static final long serialVersionUID = 1L;

	/**
	 * Copies only the fields the event's class carries: clock number and delay for a ClockEvent,
	 * repeat rate for a DeltaTimeEvent, and nothing beyond the date for a OnceImmediateEvent. Any
	 * other class, and null, falls through to the IllegalArgumentException.
	 */
	public MIBLMSEvent(DataEvent event, Date date) {
		if (event instanceof ClockEvent) {
			this.clockNumber = ((ClockEvent) event).getClockEventNumber();
			this.delay = event.getDelay();
			this.date = date;
			this.type = EVENT_TYPE_CLOCK;
		} else if (event instanceof DeltaTimeEvent) {
			this.frequency = ((DeltaTimeEvent) event).getRepeatRate();
			this.date = date;
			this.type = EVENT_TYPE_FREQUENCY;

		} else if (event instanceof OnceImmediateEvent) {
			this.date = date;
			this.type = EVENT_TYPE_ONCE;

		} else
			throw new IllegalArgumentException();
	}

	/**
	 * Instantiates a new ONCE_IMMEDIATE event.
	 * 
	 * @param date
	 */
	public MIBLMSEvent(Date date) {
		this(null, null, null, date, EVENT_TYPE_ONCE);
	}

	/**
	 * Instantiates a new CLOCK event.
	 * 
	 * @param clockNumber
	 * @param delay
	 * @param date
	 */
	public MIBLMSEvent(Integer clockNumber, Long delay, Date date) {
		this(clockNumber, delay, null, date, EVENT_TYPE_CLOCK);
	}

	/**
	 * Instantiates a new FREQUENCY event.
	 * 
	 * @param frequency
	 * @param date
	 */
	public MIBLMSEvent(Long frequency, Date date) {
		this(null, null, frequency, date, EVENT_TYPE_FREQUENCY);
	}

	private MIBLMSEvent(Integer clockNumber, Long delay, Long frequency,
			Date date, int type) {
		this.clockNumber = clockNumber;
		this.delay = delay;
		this.frequency = frequency;
		this.date = date;
		this.type = type;
	}

	@Override
	public int compareTo(MIBLMSEvent that) {
		// Events that match under the tolerant equals compare as 0 even when their dates differ;
		// otherwise the earlier date sorts first.
		if (this.equals(that))
			return 0;
		else
			return this.getDate().compareTo(that.getDate());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MIBLMSEvent) {
			MIBLMSEvent event = (MIBLMSEvent) obj;
			if (this.getType().equals(event.getType())) {
				// Clock events match when their dates differ by under 66 ms and their delay and
				// clock number are equal, so dates of 1000 and 1050 ms with the same clock and
				// delay match. Frequency events use this event's own frequency as the date window,
				// so with frequency 500, dates of 1000 and 1400 match.
				if (this.getType().intValue() == EVENT_TYPE_CLOCK)
					return (Math.abs(this.getDate().getTime()
							- event.getDate().getTime()) < 66)
							&& this.getDelay().equals(event.getDelay())
							&& this.getClockNumber().equals(
									event.getClockNumber());
				else if (this.getType().intValue() == EVENT_TYPE_FREQUENCY)
					return (Math.abs(this.getDate().getTime()
							- event.getDate().getTime()) < this.getFrequency())
							&& this.getFrequency().equals(event.getFrequency());
				else if (this.getType().intValue() == EVENT_TYPE_ONCE)
					return (Math.abs(this.getDate().getTime()
							- event.getDate().getTime()) < 66);
			}
		}

		return false;
	}

	protected Integer getType() {
		return this.type;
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
		// Clock events print the clock number in hex and the delay in decimal, so clock 15 with
		// delay 0 gives "E,F,E,0" followed by the date to the millisecond in parentheses.
		if (this.getType().intValue() == EVENT_TYPE_CLOCK)
			return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",
					this.getDate(), this.getClockNumber(), this.getDelay());
		else if (this.getType().intValue() == EVENT_TYPE_FREQUENCY)
			return String.format("P,%2$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",
					this.getDate(), this.getFrequency());
		else if (this.getType().intValue() == EVENT_TYPE_ONCE)
			return String.format("Once (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",
					this.getDate());
		else
			return null;
	}
}
