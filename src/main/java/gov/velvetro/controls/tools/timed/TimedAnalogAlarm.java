/*
 * Pairs an AnalogAlarmBlock with a time kept in TimedNaN and forwards every alarm getter to the
 * wrapped block, so it can be used wherever an AnalogAlarmBlock is expected. Equality and hashing
 * cover both the wrapped block and the time.
 */
package gov.velvetro.controls.tools.timed;

public class TimedAnalogAlarm extends TimedNaN implements AnalogAlarmBlock {

	private final AnalogAlarmBlock value;

	public TimedAnalogAlarm(AnalogAlarmBlock value) {
		// With no explicit time, the current wall-clock milliseconds are used.
		this(value, System.currentTimeMillis());
	}

	public TimedAnalogAlarm(AnalogAlarmBlock value, long time) {
		super(time);
		if (value == null)
			throw new NullPointerException();
		this.value = value;
	}

	/**
	 * Only the time is used; node and parts are ignored, and the new object shares the same
	 * wrapped block.
	 */
	public TimedAnalogAlarm derive(long time, String node, Short parts) {
		return new TimedAnalogAlarm(value, time);
	}

	public AnalogAlarmBlock analogAlarmValue() {
		return value;
	}

	public double getMinimum() {
		return value.getMinimum();
	}

	public double getMaximum() {
		return value.getMaximum();
	}

	public double getNominal() {
		return value.getNominal();
	}

	public double getTolerance() {
		return value.getTolerance();
	}

	public boolean isAlarmEnable() {
		return value.isAlarmEnable();
	}

	public boolean isAlarmStatus() {
		return value.isAlarmStatus();
	}

	public boolean isAbort() {
		return value.isAbort();
	}

	public boolean isAbortInhibit() {
		return value.isAbortInhibit();
	}

	public int getTriesNeeded() {
		return value.getTriesNeeded();
	}

	public int getTriesNow() {
		return value.getTriesNow();
	}

	public String stringValue() {
		return value.toString();
	}

	/**
	 * XORing the block's hash with both 32-bit halves of time lets times that differ only in their
	 * high bits still change the hash.
	 */
	public int hashCode() {
		return (int)(value.hashCode() ^ time ^ (time >>> 32));
	}

	/**
	 * Equal only when the wrapped blocks are equal and the times match exactly.
	 */
	public boolean equals(Object o) {
		return ((o instanceof TimedAnalogAlarm) && (((TimedAnalogAlarm)o).value.equals(value))
				&& (((TimedAnalogAlarm)o).time == time));
	}
}
