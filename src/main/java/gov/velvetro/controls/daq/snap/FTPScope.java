package gov.velvetro.controls.daq.snap;

import java.io.Serializable;

/**
 * How a fast time plot samples: a rate in Hz for a duration in seconds (Double.MAX_VALUE: until
 * canceled), optionally grouped on a clock event (group event code 254: none), again on each
 * occurrence when eachEvent is set.
 * <p>
 * Reconstruction string, as the fast time plot specification event carries it:
 * "rate=15.0,dur=10.0", with ",evt=&lt;hex&gt;,each=true|false" when there is a clock event.
 */
public class FTPScope implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/** No group event (code 254). */
	public static final byte NO_EVENT = (byte) -2;
	/** Duration of a plot that runs until canceled. */
	public static final double INDEFINITE = Double.MAX_VALUE;

	private double rate;
	private double duration;
	private byte event = NO_EVENT;
	private boolean eachEvent = false;

	/**
	 * Continuous sampling until canceled.
	 * @param rate samples per second
	 */
	public FTPScope(double rate) {
		this(rate, NO_EVENT, false, INDEFINITE);
	}

	/**
	 * @param rate samples per second
	 * @param event clock event the points are grouped on, or NO_EVENT
	 * @param eachEvent start again on each occurrence of the event
	 * @param duration seconds, INDEFINITE until canceled
	 */
	public FTPScope(double rate, byte event, boolean eachEvent, double duration) {
		this.rate = rate;
		this.event = event;
		this.eachEvent = eachEvent;
		this.duration = duration;
	}

	public double getRate() {
		return rate;
	}

	public double getDuration() {
		return duration;
	}

	public byte getEvent() {
		return event;
	}

	/** The group event as an unsigned code, 254 for none. */
	public int getGroupEventCode() {
		return event & 0xff;
	}

	/** Points the duration holds at the rate; 0 when the plot runs until canceled. */
	public int getNumberPoints() {
		if (duration == INDEFINITE)
			return 0;
		return (int) (rate * duration);
	}

	public String getReconstructionString() {
		String s = "rate=" + rate + ",dur=" + duration;
		if (event != NO_EVENT)
			s += ",evt=" + Integer.toHexString(event & 0xff) + ",each=" + eachEvent;
		return s;
	}

	/** The scope of a fast time plot specification string, or null where it says "null". */
	public static FTPScope getFTPScope(String specification) {
		String s = SnapScope.part(specification, 0);
		if (s.equals("null"))
			return null;
		double rate = 0.0;
		double duration = 0.0;
		byte event = NO_EVENT;
		boolean each = false;
		for (String field : s.split(",")) {
			int eq = field.indexOf('=');
			if (eq < 0)
				continue;
			String key = field.substring(0, eq).trim();
			String value = field.substring(eq + 1).trim();
			if (key.equals("rate"))
				rate = Double.parseDouble(value);
			else if (key.equals("dur"))
				duration = Double.parseDouble(value);
			else if (key.equals("evt"))
				event = (byte) Integer.parseInt(value, 16);
			else if (key.equals("each"))
				each = Boolean.parseBoolean(value);
		}
		return new FTPScope(rate, event, each, duration);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FTPScope))
			return false;
		return ((FTPScope) obj).getReconstructionString().equals(getReconstructionString());
	}

	public int hashCode() {
		return getReconstructionString().hashCode();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Cannot clone FTPScope " + e);
			return null;
		}
	}

	public String toString() {
		return getReconstructionString();
	}
}
