package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;

import java.io.Serializable;
import java.util.Date;

/**
 * Whether, and how often, a snapshot collects again after it completed: when enabled, after the
 * delay event (a DeltaTimeEvent's period) since the last collection, and no more than maxPerHour
 * times in any hour (0: no limit).
 * <p>
 * Reconstruction string: "rearm=true|false,dly=&lt;delay event&gt;,nmhr=&lt;maxPerHour&gt;", the
 * delay event as its event string or "null", e.g. "rearm=false,dly=null,nmhr=-1".
 */
public class ReArm implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private static final long HOUR_MILLIS = 3600000L;

	private boolean enabled;
	private DataEvent delayEvent = null;

	/** Most collections in an hour; 0 or less for no limit. */
	public int maxPerHour = -1;

	/** Times of the last maxPerHour collections, newest first; set up by the snapshot pool. */
	public Date[] recents = null;

	private transient boolean reArmReady = false;
	private Date recent = null;

	/**
	 * @param enabled true to collect again after each completed collection
	 */
	public ReArm(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Enabled rearm.
	 * @param delayEvent the least time between collections (a DeltaTimeEvent), or null
	 * @param maxPerHour most collections per hour, 0 or less for no limit
	 */
	public ReArm(DataEvent delayEvent, int maxPerHour) {
		this.enabled = true;
		this.delayEvent = delayEvent;
		this.maxPerHour = maxPerHour;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isReArmReady() {
		return reArmReady;
	}

	public void setReArmReady(boolean ready) {
		reArmReady = ready;
	}

	/** Records a collection at date. */
	public synchronized void setRecent(Date date) {
		recent = date;
		if (recents != null && recents.length > 0) {
			System.arraycopy(recents, 0, recents, 1, recents.length - 1);
			recents[0] = date;
		}
	}

	/**
	 * The earliest time of the next collection: the delay after the last one, and an hour after
	 * the oldest of the last maxPerHour; null when there is no limit yet.
	 */
	public synchronized Date getEarliestCollection() {
		long earliest = Long.MIN_VALUE;
		if (recent != null && delayEvent instanceof DeltaTimeEvent)
			earliest = recent.getTime() + ((DeltaTimeEvent) delayEvent).getRepeatRate();
		if (recents != null && maxPerHour > 0 && recents.length >= maxPerHour && recents[maxPerHour - 1] != null)
			earliest = Math.max(earliest, recents[maxPerHour - 1].getTime() + HOUR_MILLIS);
		return earliest == Long.MIN_VALUE ? null : new Date(earliest);
	}

	/**
	 * When the next collection may be, as of now: null when rearm is off, else the earliest
	 * collection, or now when nothing holds it back.
	 */
	public Date getReArmTime(Date now) {
		if (!enabled)
			return null;
		Date earliest = getEarliestCollection();
		return earliest == null ? now : earliest;
	}

	public String getReconstructionString() {
		return "rearm=" + enabled + ",dly=" + (delayEvent == null ? "null" : delayEvent.toString()) + ",nmhr=" + maxPerHour;
	}

	/** A ReArm from its reconstruction string, "rearm=..." (what follows it is ignored). */
	public static ReArm getReArm(String reconstruction) throws Exception {
		String s = reconstruction.trim();
		int start = s.indexOf("rearm=");
		if (start < 0)
			throw new IllegalArgumentException("no rearm= in " + reconstruction);
		s = s.substring(start + "rearm=".length());
		int end = s.indexOf(';');
		if (end >= 0)
			s = s.substring(0, end);
		int dly = s.indexOf(",dly=");
		int nmhr = s.lastIndexOf(",nmhr=");
		if (dly < 0 || nmhr < dly)
			return new ReArm(Boolean.parseBoolean(s.trim()));
		boolean enabled = Boolean.parseBoolean(s.substring(0, dly).trim());
		String event = s.substring(dly + ",dly=".length(), nmhr).trim();
		int perHour = Integer.parseInt(s.substring(nmhr + ",nmhr=".length()).trim());
		ReArm reArm = new ReArm(event.equals("null") ? null : DataEventFactory.stringToEvent(event), perHour);
		reArm.enabled = enabled;
		return reArm;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ReArm))
			return false;
		return ((ReArm) obj).getReconstructionString().equalsIgnoreCase(getReconstructionString());
	}

	public int hashCode() {
		return getReconstructionString().toUpperCase().hashCode();
	}

	public Object clone() {
		try {
			ReArm copy = (ReArm) super.clone();
			if (recents != null)
				copy.recents = recents.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			System.out.println("Cannot clone ReArm " + e);
			return null;
		}
	}

	public String toString() {
		return getReconstructionString();
	}
}
