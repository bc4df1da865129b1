package gov.velvetro.controls.daq.snap;

import java.io.Serializable;

/**
 * The plot class codes of a device, as its front end's FTPMAN task returns them: the fast time
 * plot (FTP) class code, the snapshot class code, and the status of the lookup.
 * <p>
 * Snapshot codes below 11 collect a fixed number of points with the old snapshot message layout
 * (typecode 3); codes from 11 up use the new layout (typecode 7) and may be clipped to fewer
 * points. Snapshot code 23 is the data acquisition engine's own snapshot, built from pool data at
 * the 15 Hz rate; it stands in where the front end cannot snapshot at the wanted rate. Open access
 * clients report FTP code 15 and snapshot code 14.
 */
public class ClassCode implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/** The engine's snapshot from pool data. */
	public static final int DAE_SNAPSHOT_CLASS_CODE = 23;
	/** First snapshot class code of the new protocol. */
	public static final int NEW_SNAPSHOT_PROTOCOL = 11;

	/** Open access client codes. */
	public static final int OAC_FTP_CLASS_CODE = 15;
	public static final int OAC_SNAPSHOT_CLASS_CODE = 14;

	/** Points the engine's pool snapshot holds. */
	public static final int DAE_SNAPSHOT_MAX_POINTS = 4096;
	/** The engine's pool snapshot samples at most on each 15 Hz cycle. */
	public static final int DAE_SNAPSHOT_MAX_RATE = 15;
	/** Points and rate of a front end snapshot. */
	public static final int SNAPSHOT_MAX_POINTS = 2048;
	public static final int SNAPSHOT_MAX_RATE = 1000;
	/** Continuous fast time plot rate, once per 15 Hz cycle unless the front end does better. */
	public static final int FTP_MIN_CONTINUOUS_RATE = 15;
	public static final int OAC_FTP_MAX_CONTINUOUS_RATE = 1000;

	private final int ftp;
	private final int snap;
	private final int error;

	/**
	 * @param ftp fast time plot class code
	 * @param snap snapshot class code
	 * @param error status of the class code lookup
	 */
	public ClassCode(int ftp, int snap, int error) {
		this.ftp = ftp;
		this.snap = snap;
		this.error = error;
	}

	public int getFTP() {
		return ftp;
	}

	public int getSnap() {
		return snap;
	}

	public int getError() {
		return error;
	}

	/** The engine collects this snapshot itself from pool readings. */
	public boolean snapFromPool() {
		return snap == DAE_SNAPSHOT_CLASS_CODE;
	}

	/** Old protocol snapshots always return their full number of points. */
	public boolean isFixedNumberPoints() {
		return snap < NEW_SNAPSHOT_PROTOCOL;
	}

	/** The number of points may be less than the maximum. */
	public boolean supportsClippedPoints() {
		return !isFixedNumberPoints();
	}

	/** The first point an old protocol snapshot returns is a header, not data. */
	public boolean skipPoint() {
		return isFixedNumberPoints();
	}

	/** Each snapshot point comes with its time stamp. */
	public boolean hasTimeStamps() {
		return snap >= NEW_SNAPSHOT_PROTOCOL;
	}

	/** The most snapshot points the class holds. */
	public int getMaxPoints() {
		if (snapFromPool())
			return DAE_SNAPSHOT_MAX_POINTS;
		return SNAPSHOT_MAX_POINTS;
	}

	/** The fastest snapshot sampling, in Hz. */
	public int maxSnapRate() {
		if (snapFromPool())
			return DAE_SNAPSHOT_MAX_RATE;
		return SNAPSHOT_MAX_RATE;
	}

	/** The fastest continuous fast time plot sampling, in Hz. */
	public int maxContinuousRate() {
		if (ftp == OAC_FTP_CLASS_CODE)
			return OAC_FTP_MAX_CONTINUOUS_RATE;
		return FTP_MIN_CONTINUOUS_RATE;
	}

	/** The new (96) FTP protocol: open access clients, and front end codes from 11 up. */
	public boolean supports96FTPProtocol(boolean isJava) {
		return isJava || ftp >= NEW_SNAPSHOT_PROTOCOL;
	}

	/** The new (96) snapshot protocol: open access clients, and front end codes from 11 up. */
	public boolean supports96SnapshotProtocol(boolean isJava) {
		return isJava || (snap >= NEW_SNAPSHOT_PROTOCOL && !snapFromPool());
	}

	/**
	 * Whether the front end itself does the plot of the given code (code 0 is no support, and the
	 * engine's snapshot code is the engine's).
	 */
	public static boolean isFrontEndImplementation(boolean isJava, int code, boolean isSnap) {
		if (code == 0)
			return false;
		if (isSnap && code == DAE_SNAPSHOT_CLASS_CODE)
			return false;
		return true;
	}

	/**
	 * For saved data collection at rateHz: the engine's pool snapshot where the rate is below
	 * 15 Hz or the front end cannot snapshot at 15 Hz, else this class code.
	 */
	public ClassCode sdaSubstituedSnapShotClassCode(int rateHz) {
		if (rateHz < DAE_SNAPSHOT_MAX_RATE || maxSnapRate() < DAE_SNAPSHOT_MAX_RATE)
			return new ClassCode(ftp, DAE_SNAPSHOT_CLASS_CODE, error);
		return this;
	}

	public String getFTPDescription() {
		if (ftp == 0)
			return "FTP class 0, no fast time plot";
		return "FTP class " + ftp + ", continuous to " + maxContinuousRate() + " Hz";
	}

	public String getSnapDescription() {
		if (snap == 0)
			return "snapshot class 0, no snapshot";
		return "snapshot class " + snap + (snapFromPool() ? " (engine)" : "") + ", " + getMaxPoints() + " points to "
				+ maxSnapRate() + " Hz" + (isFixedNumberPoints() ? ", fixed points" : "");
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ClassCode))
			return false;
		ClassCode other = (ClassCode) obj;
		return other.ftp == ftp && other.snap == snap && other.error == error;
	}

	public int hashCode() {
		return (ftp << 16) ^ (snap << 8) ^ error;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Cannot clone ClassCode " + e);
			return null;
		}
	}

	public String toString() {
		return "ClassCode ftp: " + ftp + ", snap: " + snap + ", error: " + error;
	}
}
