package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * How a snapshot samples: a rate in Hz and a duration in seconds, or up to four clock events, or
 * an external source; and how many points it keeps (clipNumberPoints), else rate times duration.
 * <p>
 * Reconstruction string, as the snapshot specification event carries it:
 * "rate=20,dur=10.0,npts=200,pref=none,smpl=p"; smpl is p (periodic at the rate),
 * c:&lt;hex event&gt;:... (on clock events) or x&lt;modifier&gt; (on the external source). The
 * specification event string is "f,type=snp,&lt;scope&gt;;&lt;trigger&gt;;&lt;rearm&gt;", and the
 * static get methods take each part back from it.
 */
public class SnapScope implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public static final int NUM_SAMPLE_EVENTS = 4;
	public static final byte NULL_EVENT = (byte) 0xff;

	private int rate;
	private double duration;
	private int numberPoints = 0;
	private byte[] samplingEvents = new byte[NUM_SAMPLE_EVENTS];
	private boolean sampleOnClockEvent;
	private boolean sampleOnExternalSource;
	private int sampleTriggerModifier;
	private String preference = "none";

	/**
	 * Periodic sampling.
	 * @param rate samples per second
	 */
	public SnapScope(int rate) {
		this(rate, 0.0, null, false, false, 0);
	}

	/**
	 * Sampling at the class code's rate for a duration.
	 * @param duration seconds
	 */
	public SnapScope(double duration) {
		this(0, duration, null, false, false, 0);
	}

	/**
	 * @param rate samples per second
	 * @param duration seconds
	 * @param samplingEvents up to four clock events to sample on, or null
	 * @param sampleOnClockEvent sample on the clock events rather than at the rate
	 * @param sampleOnExternalSource sample on the front end's external source
	 * @param sampleTriggerModifier modifier of the external source (two bits)
	 */
	public SnapScope(int rate, double duration, byte[] samplingEvents, boolean sampleOnClockEvent,
			boolean sampleOnExternalSource, int sampleTriggerModifier) {
		this.rate = rate;
		this.duration = duration;
		for (int i = 0; i < NUM_SAMPLE_EVENTS; i++)
			this.samplingEvents[i] = (samplingEvents != null && i < samplingEvents.length) ? samplingEvents[i] : NULL_EVENT;
		this.sampleOnClockEvent = sampleOnClockEvent;
		this.sampleOnExternalSource = sampleOnExternalSource;
		this.sampleTriggerModifier = sampleTriggerModifier & 0x3;
	}

	public int getRate() {
		return rate;
	}

	public double getDuration() {
		return duration;
	}

	/** Keep at most numberPoints points (0 or less: rate times duration). */
	public void clipNumberPoints(int numberPoints) {
		this.numberPoints = numberPoints < 0 ? 0 : numberPoints;
	}

	/** The points wanted: the clipped number, else rate times duration (0 when neither is known). */
	public int getNumberPoints() {
		if (numberPoints > 0)
			return numberPoints;
		return (int) (rate * duration);
	}

	/** The points wanted, no more than maxPoints; maxPoints when nothing smaller is asked. */
	public int getNumberPoints(int maxPoints) {
		int points = getNumberPoints();
		if (points <= 0 || points > maxPoints)
			return maxPoints;
		return points;
	}

	public byte[] getSamplingEvents() {
		return samplingEvents;
	}

	public boolean isSampleOnClockEvent() {
		return sampleOnClockEvent;
	}

	public boolean isSampleOnExternalSource() {
		return sampleOnExternalSource;
	}

	public int getSampleTriggerModifier() {
		return sampleTriggerModifier;
	}

	/**
	 * The events on which the engine reads the device to build the snapshot itself: the sampling
	 * clock events, or a period for the lower of this rate and maxRate; null when there is none.
	 */
	public List<DataEvent> snapCollectionEvents(int maxRate, int maxPoints) {
		List<DataEvent> events = new LinkedList<DataEvent>();
		if (sampleOnClockEvent) {
			for (int i = 0; i < NUM_SAMPLE_EVENTS; i++)
				if (samplingEvents[i] != NULL_EVENT)
					events.add(new ClockEvent(samplingEvents[i] & 0xff, true, 0L, true));
		} else if (!sampleOnExternalSource) {
			int r = rate;
			if (r <= 0 && duration > 0)
				r = (int) (maxPoints / duration);
			if (r > maxRate)
				r = maxRate;
			if (r > 0)
				events.add(new DeltaTimeEvent(1000L / r, true));
		}
		return events.isEmpty() ? null : events;
	}

	/** The event that ends a collection: the duration after it starts. */
	public DataEvent durationEvent() {
		long millis = (long) (duration * 1000.0);
		if (millis <= 0 && rate > 0)
			millis = getNumberPoints() * 1000L / rate;
		if (millis <= 0)
			millis = 1000L;
		return new DeltaTimeEvent(millis, false);
	}

	private String samplingString() {
		if (sampleOnExternalSource)
			return "x" + sampleTriggerModifier;
		if (sampleOnClockEvent) {
			StringBuffer sb = new StringBuffer("c");
			for (int i = 0; i < NUM_SAMPLE_EVENTS; i++)
				if (samplingEvents[i] != NULL_EVENT)
					sb.append(':').append(Integer.toHexString(samplingEvents[i] & 0xff));
			return sb.toString();
		}
		return "p";
	}

	public String getReconstructionString() {
		return "rate=" + rate + ",dur=" + duration + ",npts=" + numberPoints + ",pref=" + preference + ",smpl="
				+ samplingString();
	}

	/** The part of a specification string ("f,type=...,a;b;c") at index (0 scope, 1 trigger, 2 rearm). */
	static String part(String specification, int index) {
		String s = specification.trim();
		int type = s.indexOf("type=");
		if (type >= 0) {
			int comma = s.indexOf(',', type);
			s = comma < 0 ? "" : s.substring(comma + 1);
		}
		String[] parts = s.split(";", -1);
		if (index >= parts.length)
			throw new IllegalArgumentException("no part " + index + " in " + specification);
		return parts[index].trim();
	}

	/** The snapshot scope of a specification string, or null where it says "null". */
	public static SnapScope getSnapScope(String specification) {
		String s = part(specification, 0);
		if (s.equals("null"))
			return null;
		int rate = 0;
		double duration = 0.0;
		int points = 0;
		String preference = "none";
		String sampling = "p";
		for (String field : s.split(",")) {
			int eq = field.indexOf('=');
			if (eq < 0)
				continue;
			String key = field.substring(0, eq).trim();
			String value = field.substring(eq + 1).trim();
			if (key.equals("rate"))
				rate = (int) Double.parseDouble(value);
			else if (key.equals("dur"))
				duration = Double.parseDouble(value);
			else if (key.equals("npts"))
				points = Integer.parseInt(value);
			else if (key.equals("pref"))
				preference = value;
			else if (key.equals("smpl"))
				sampling = value;
		}
		byte[] events = null;
		boolean onClock = false;
		boolean onExternal = false;
		int modifier = 0;
		if (sampling.startsWith("c")) {
			onClock = true;
			String[] hex = sampling.split(":");
			events = new byte[hex.length - 1];
			for (int i = 1; i < hex.length; i++)
				events[i - 1] = (byte) Integer.parseInt(hex[i], 16);
		} else if (sampling.startsWith("x")) {
			onExternal = true;
			modifier = sampling.length() > 1 ? Integer.parseInt(sampling.substring(1)) : 0;
		}
		SnapScope scope = new SnapScope(rate, duration, events, onClock, onExternal, modifier);
		scope.clipNumberPoints(points);
		scope.preference = preference;
		return scope;
	}

	/** The trigger of a specification string, or null where it says "null". */
	public static Trigger getTrigger(String specification) throws Exception {
		String s = part(specification, 1);
		if (s.equals("null"))
			return null;
		if (s.startsWith("trig=s,"))
			return StateTransitionTrigger.getStateTransitionTrigger(s);
		return new ClockTrigger(s);
	}

	/** The rearm of a specification string, or null where it says "null". */
	public static ReArm getReArm(String specification) throws Exception {
		String s = part(specification, 2);
		if (s.equals("null"))
			return null;
		return ReArm.getReArm(s);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SnapScope))
			return false;
		return ((SnapScope) obj).getReconstructionString().equals(getReconstructionString());
	}

	public int hashCode() {
		return getReconstructionString().hashCode();
	}

	public Object clone() {
		try {
			SnapScope copy = (SnapScope) super.clone();
			copy.samplingEvents = samplingEvents.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			System.out.println("Cannot clone SnapScope " + e);
			return null;
		}
	}

	public String toString() {
		return getReconstructionString();
	}
}
