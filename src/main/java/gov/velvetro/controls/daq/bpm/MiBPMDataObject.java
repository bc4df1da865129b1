/*
 * Holds one frame of MI BPM readings: scalar header fields, four coded fields held as enums, and
 * three per-detector arrays of status, position and intensity. Values come out through name-based
 * getters that normalize the name before comparing, or through a Map view whose key set is a
 * static set shared by every instance. get() tries the enum, int and double getters in turn, and
 * only then parses indexed keys such as "position[3]". Every Map method that would change or
 * enumerate values throws, and toString renders the whole frame as text.
 */
package gov.velvetro.controls.daq.bpm;

import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.tools.comparators.IgnoreCaseComparator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiBPMDataObject implements Serializable, ObjectRMIObject, Map<String, Object> {
	private static final long serialVersionUID = 1L;
	public static void pln(Object obj) { System.out.println(obj); }
	/**
	 * Implemented by all four enums below, so getNamedParameter can hand back both a display label
	 * and the coded integer in one object.
	 */
	public interface NamedInt {
		/** To return name, override toString */
		public String toString();
		/** To return enumerated integer value */
		public int intValue();
	}
	public static final String[] ParameterNames  = {
		"datatype",
		"triggertype",
		"datasource",
		"particle",
		"scaleddata",
		"version",
		"status",
		"seconds",
		"nanoseconds",
		"turnnumber",
		"numturns",
		"triggervalue",
		"calibrationid",
		"beamfrequency",
		"attenuation",
		"resetevent",
		"bpmstate",
		"framenumber",
		"numdetectors",
		"state",
		"timeincycle",
		"detectorstatus[0]",
		"detectorstatus[1]",
		"detectorstatus[2]",
		"detectorstatus[3]",
		"detectorstatus[4]",
		"detectorstatus[5]",
		"detectorstatus[6]",
		"detectorstatus[7]",
		"detectorstatus[8]",
		"detectorstatus[9]",
		"detectorstatus[10]",
		"detectorstatus[11]",
		"detectorstatus[12]",
		"detectorstatus[13]",
		"detectorstatus[14]",
		"detectorstatus[15]",
		"detectorstatus[16]",
		"detectorstatus[17]",
		"detectorstatus[18]",
		"detectorstatus[19]",
		"position[0]",
		"position[1]",
		"position[2]",
		"position[3]",
		"position[4]",
		"position[5]",
		"position[6]",
		"position[7]",
		"position[8]",
		"position[9]",
		"position[10]",
		"position[11]",
		"position[12]",
		"position[13]",
		"position[14]",
		"position[15]",
		"position[16]",
		"position[17]",
		"position[18]",
		"position[19]",
		"intensity[0]",
		"intensity[1]",
		"intensity[2]",
		"intensity[3]",
		"intensity[4]",
		"intensity[5]",
		"intensity[6]",
		"intensity[7]",
		"intensity[8]",
		"intensity[9]",
		"intensity[10]",
		"intensity[11]",
		"intensity[12]",
		"intensity[13]",
		"intensity[14]",
		"intensity[15]",
		"intensity[16]",
		"intensity[17]",
		"intensity[18]",
		"intensity[19]"
	};
	/**
	 * Caps every index check and every toString loop at 40, whatever numDetectors says; it also
	 * fixes how many indexed keys the static block builds for each array.
	 */
	public static final int MI_BPMS_PER_HOUSE    = 40;
	public final static Integer zero = new Integer(0);

	/**
	 * miDataSource maps codes 0 to 3 and returns ERR (-1) for any other code instead of throwing;
	 * for example, miDataSource(7) yields ERR, so the original code is lost.
	 */
	public enum MiDataSource implements NamedInt {
		BEAM(0, "Beam"),
		CALIBRATION(1, "Calibration System"),
		SOFT_DIAG(2, "Software Diagnostic"),
		HARD_DIAG(3, "Hardware Diagnostic"),
		ERR(-1, "ERROR!")
		;

		private int iVal;
		private String sVal;
		MiDataSource(int idx, String name) {
			iVal = idx;
			sVal = name;
		}
		static MiDataSource miDataSource(int idx) {
			switch(idx) {
			case 0: return BEAM;
			case 1: return CALIBRATION;
			case 2: return SOFT_DIAG;
			case 3: return HARD_DIAG;
			default: return ERR;
			}
		}
		// Over-ride this method to produce String
		@Override
		public String toString() { return sVal; }
		// Over-ride this method to produce int value
		@Override
		public int intValue() { return iVal; }

	}
	/**
	 * particle() throws a RuntimeException for any code other than 0 or 1, unlike the fallback
	 * used by MiDataSource and DataType.
	 */
	public enum Particle implements NamedInt {
		P(0, "Proton"),
		PBAR(1, "Pbar");

		private int iVal;
		private String sVal;
		Particle(int idx, String name) {
			iVal = idx;
			sVal = name;
		}
		static Particle particle(int idx) {
			switch(idx) {
			case 0: return P;
			case 1: return PBAR;
			default: throw new RuntimeException("Unknown Particle: " + idx);
			}
		}
		// Over-ride this method to produce String
		@Override
		public String toString() { return sVal; }
		// Over-ride this method to produce int value
		@Override
		public int intValue() { return iVal; }

	}
	/**
	 * triggerType() accepts codes 0 to 4 and throws a RuntimeException for anything else.
	 */
	public enum TriggerType implements NamedInt {
		PERIODIC(0, "Periodic"),
		TCLK(1, "TCLK"),
		MIBS(2, "MIBS"),
		RRBS(3, "RRBS"),
		BOOSTER_SYNC(4, "Booster synch");

		private int iVal;
		private String sVal;
		TriggerType(int idx, String name) {
			iVal = idx;
			sVal = name;
		}
		static TriggerType triggerType(int idx) {
			switch(idx) {
			case 0: return PERIODIC;
			case 1: return TCLK;
			case 2: return MIBS;
			case 3: return RRBS;
			case 4: return BOOSTER_SYNC;
			default: throw new RuntimeException("Unknown TriggerType: " + idx);
			}
		}
		// Over-ride this method to produce String
		@Override
		public String toString() { return sVal; }
		// Over-ride this method to produce int value
		@Override
		public int intValue() { return iVal; }

	}
	/**
	 * Code 2 has no constant, so dataType(2) falls to the default branch and returns ETC (-1),
	 * just like any other unknown code.
	 */
	public enum DataType implements NamedInt {
		FLASH(0, "Flash"),
		SNAPSHOT(1, "Snapshot"),
		PROFILE(3, "Profile"),
		TBT(4, "TBT"),
		ETC(-1, "etc ???");

		private int iVal;
		private String sVal;
		DataType(int idx, String name) {
			iVal = idx;
			sVal = name;
		}
		static DataType dataType(int idx) {
			switch(idx) {
			case 0: return FLASH;
			case 1: return SNAPSHOT;
			case 3: return PROFILE;
			case 4: return TBT;
			default: return ETC;
			}
		}
		// Over-ride this method to produce String
		@Override
		public String toString() { return sVal; }
		// Over-ride this method to produce int value
		@Override
		public int intValue() { return iVal; }

	}

	/**
	 * The name is trimmed, lowercased and stripped of all whitespace, so " Data Type " matches
	 * "datatype"; "particletype" is accepted as an alias. The field is returned as is, which is
	 * null until it has been assigned.
	 */
	public NamedInt getNamedParameter(String name) {
		name = name.trim().toLowerCase().replaceAll("\\s+", "");
		if (name.equals("datatype"))
			return dataType;
		if (name.equals("triggertype"))
			return triggerType;
		if (name.equals("datasource"))
			return dataSource;
		if (name.equals("particle") || name.equals("particletype"))
			return particleType;
		throw new RuntimeException(String.format("Do not know named int '%s'", name));
	}
	public int getParameter(String name) {
		name = name.trim().toLowerCase().replaceAll("\\s+", "");
		if (name.equals("scaleddata"))
			return scaledData;
		if (name.equals("version"))
			return version;
		if (name.equals("status"))
			return status;
		if (name.equals("seconds"))
			return seconds;
		if (name.equals("nanoseconds"))
			return nanoseconds;
		if (name.equals("turnnumber"))
			return turnNumber;
		if (name.equals("numturns"))
			return numTurns;
		if (name.equals("triggervalue"))
			return triggerValue;
		if (name.equals("calibrationid"))
			return calibrationId;
		if (name.equals("beamfrequency"))
			return beamFrequency;
		if (name.equals("attenuation"))
			return attenuation;
		// Substring match, so "resetevent" and "miresetevent" both return miResetEvent.
		if (name.indexOf("resetevent") >= 0)
			return miResetEvent;
		if (name.equals("bpmstate"))
			return bpmState;
		if (name.equals("framenumber"))
			return frameNumber;
		// "size" is an alias for the detector count.
		if (name.equals("numdetectors") || name.equals("size"))
			return numDetectors;
		if (name.indexOf("state") >= 0)
			return miState;
		throw new RuntimeException(String.format("Do not know int parameter '%s'", name));
	}
	/**
	 * Only timeincycle is a double; any other name throws, which sends get() on to its indexed-key
	 * parsing.
	 */
	public double getDoubleParameter(String name) {
		name = name.trim().toLowerCase().replaceAll("\\s+", "");
		if (name.equals("timeincycle"))
			return timeInCycle;
		throw new RuntimeException(String.format("Do not know double parameter '%s'", name));
	}
	/**
	 * The index must be below both numDetectors and 40, so a frame reporting 50 detectors still
	 * rejects index 40. The same check guards getPosition and getIntensity.
	 */
	public int getDetectorStatus(int i) {
		if (i >= numDetectors  ||  i >= MI_BPMS_PER_HOUSE) {
			throw new ArrayIndexOutOfBoundsException(
				String.format(
					"MI BPM Frame Data, detector status: requested index %d, numDetectors %d",
					i, numDetectors
				)
			);
		}
		return detectorStatus[i];
	}
	public float getPosition(int i) {
		if (i >= numDetectors  ||  i >= MI_BPMS_PER_HOUSE) {
			throw new ArrayIndexOutOfBoundsException(
				String.format(
					"MI BPM Frame Data, position: requested index %d, numDetectors %d",
					i, numDetectors
				)
			);
		}
		return position[i];
	}
	public float getIntensity(int i) {
		if (i >= numDetectors  ||  i >= MI_BPMS_PER_HOUSE) {
			throw new ArrayIndexOutOfBoundsException(
				String.format(
					"MI BPM Frame Data, intensities: requested index %d, numDetectors %d",
					i, numDetectors
				)
			);
		}
		return intensities[i];
	}
	/**
	 * Package-private, with no setters in this class; they hold Java defaults (0, 0.0, null) until
	 * assigned.
	 */
	int version;
	int status;
	int seconds;
	int nanoseconds;
	int turnNumber;
	int numTurns;
	double timeInCycle;
	DataType dataType;
	TriggerType triggerType;
	int triggerValue;
	MiDataSource dataSource;
	Particle particleType;
	int scaledData;
	int calibrationId;
	int beamFrequency;
	int attenuation;
	int miResetEvent;
	int miState;
	int bpmState;
	int frameNumber;
	/**
	 * Marks how many leading entries of the three parallel arrays are valid for this frame.
	 */
	int numDetectors;
	int[] detectorStatus;
	float[] position;
	float[] intensities;


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MI BPM Frame Data: \n");
		Formatter fmt = new Formatter(sb);
		// seconds * 1000L is computed in long, so large second counts do not overflow int. Whole
		// milliseconds from nanoseconds are added to the Date and the rest is printed as ns:
		// seconds=100, nanoseconds=2,500,000 gives a Date at 100002 ms and ns 500000.
		fmt.format(
			"Version: %d,\t\tStatus: %d, Date %s, ns %d, Turn Number %d, Number of Turns %d\n",
			version, status,
			new Date(seconds * 1000L + (nanoseconds / (1000*1000))).toString(),
			nanoseconds % (1000*1000),
			turnNumber, numTurns
		);
		// Calls toString on all four enum fields, so a frame with any of them still null makes
		// this method throw NullPointerException.
		fmt.format(
			"Data Type %s,\t\tTrigger Type %s,\t\tTrigger Value %d\n",
			dataType.toString(),
			triggerType.toString(),
			triggerValue
		);
		fmt.format(
			"Data Source %s,\t\tParticle %s,\t\tScaling Algorithm %s\n",
			dataSource.toString(), particleType.toString(), scaledData
		);
		fmt.format(
			"Calibration Id %d,\t\tBeam Frequency %d,\t\tAttenuation %d,\t\t" +
			"Reset event %d,\t\tMI State %d,\t\tBPM State %d\n",
			calibrationId, beamFrequency, attenuation, miResetEvent, miState, bpmState
		);
		fmt.format(
			"Frame Number %d,\t\tNum Detectors %d\n",
			frameNumber, numDetectors
		);
		fmt.format("Detector Status:\n\t");
		// The separator is empty before index 0, ",\n\t" before indices 10, 20 and 30, and ", "
		// otherwise, which prints ten values per line.
		for (int i = 0;  i < numDetectors  &&  i < MI_BPMS_PER_HOUSE;  i++) {
			fmt.format(
				"%s%d",
				(i == 0) ? ""
				: ((i % 10) == 0) ? ",\n\t"
				: ", ",
				detectorStatus[i]
			);
		}
		fmt.format("\nPosition:\n\t");
		for (int i = 0;  i < numDetectors  &&  i < MI_BPMS_PER_HOUSE;  i++) {
			// %g prints each float in general notation with six significant digits.
			fmt.format(
				"%s%g",
				(i == 0) ? ""
				: ((i % 10) == 0) ? ",\n\t"
				: ", ",
				position[i]
			);
		}
		fmt.format("\nIntensities:\n\t");
		for (int i = 0;  i < numDetectors  &&  i < MI_BPMS_PER_HOUSE;  i++) {
			fmt.format(
				"%s%g",
				(i == 0) ? ""
				: ((i % 10) == 0) ? ",\n\t"
				: ", ",
				intensities[i]
			);
		}
		return sb.toString();
	}


	/**
	 * Static and shared by every instance; ordering and membership are decided by
	 * IgnoreCaseComparator. It backs containsKey, get, keySet and size.
	 */
	private static SortedSet<String> keys;
	private static Pattern pattern;

	static {
		IgnoreCaseComparator icc = new gov.velvetro.controls.tools.comparators.IgnoreCaseComparator();
		MiBPMDataObject.keys = new TreeSet<String>(icc);

		MiBPMDataObject.keys.add("scaleddata");
		MiBPMDataObject.keys.add("version");
		MiBPMDataObject.keys.add("status");
		MiBPMDataObject.keys.add("seconds");
		MiBPMDataObject.keys.add("nanoseconds");
		MiBPMDataObject.keys.add("turnnumber");
		MiBPMDataObject.keys.add("numturns");
		MiBPMDataObject.keys.add("triggervalue");
		MiBPMDataObject.keys.add("calibrationid");
		MiBPMDataObject.keys.add("beamfrequency");
		MiBPMDataObject.keys.add("attenuation");
		MiBPMDataObject.keys.add("resetevent");
		MiBPMDataObject.keys.add("bpmstate");
		MiBPMDataObject.keys.add("framenumber");
		MiBPMDataObject.keys.add("numdetectors");
		MiBPMDataObject.keys.add("state");
		MiBPMDataObject.keys.add("timeincycle");

		// Adds 40 indices for each of the three arrays (120 keys) on top of the 17 scalar names.
		// Unlike ParameterNames, which stops at index 19, this runs to 39. The four enum names are
		// not added, so get() returns null for them.
		for (int idx = 0;  idx < MI_BPMS_PER_HOUSE;  ++idx) {
			MiBPMDataObject.keys.add("intensity[" + idx + "]");
			MiBPMDataObject.keys.add("position[" + idx + "]");
			MiBPMDataObject.keys.add("detectorstatus[" + idx + "]");
		}
		// Group 1 is everything before the first '[' and group 2 is the digits, with whitespace
		// allowed inside the brackets and at the end; for example, "position[ 12 ]" gives
		// "position" and "12".
		pattern = Pattern.compile("^([^\\[]+)\\s*\\[\\s*(\\d+)\\s*\\]\\s*$");
	}
	@Override
	public void clear() {
		throw new RuntimeException(
			"Not implemented for this read-only Map!\n" +
			"This Object implements the Map interface just for convenience!"
		);
	}

	@Override
	public boolean containsKey(Object key) {
		// Depends only on the static key set, so "position[39]" is reported present even when
		// numDetectors is 5.
		return MiBPMDataObject.keys.contains(key);
	}

	@Override
	public boolean containsValue(Object value) {
		throw new RuntimeException(
			"Not implemented for this read-only Map!\n" +
			"This Object implements the Map interface just for convenience!"
		);
	}
	@Override
	public Set<Map.Entry<String,Object>> entrySet() {
		throw new RuntimeException("Not yet implemented!");
	}
	@Override
	public Object get(Object okey) {
		// Any key outside the static set returns null before any getter runs.
		if (!keys.contains(okey)) {
			return null;
		}
		// Each getter throws for names it does not know, and get() catches that and tries the next
		// one. Example: "position[3]" fails the enum, int and double getters and then matches the
		// pattern. An index beyond numDetectors throws ArrayIndexOutOfBoundsException from inside
		// the last catch block, so that exception reaches the caller.
		try {
			return getNamedParameter(okey.toString());
		}
		catch(final Exception e) {
			try {
				return new Integer(getParameter(okey.toString()));
			}
			catch(final Exception e1) {
				try {
					return new Double(getDoubleParameter(okey.toString()));
				}
				catch(final Exception e2) {
					// The key is lowercased before matching so that group 1 can be compared with
					// the lowercase array names below.
					final Matcher matcher = pattern.matcher(okey.toString().toLowerCase());
					if (matcher.matches()) {
						final int idx = Integer.parseInt(matcher.group(2));
						final String name = matcher.group(1);
						if ("detectorstatus".equals(name)) {
							return new Integer(getDetectorStatus(idx));
						}
						else if ("position".equals(name)) {
							return new Float(getPosition(idx));
						}
						else if ("intensity".equals(name)) {
							return new Float(getIntensity(idx));
						}
					}
					// Reached when the key does not match the pattern, or when its base name is
					// not one of the three array names.
					throw new RuntimeException("Cannot make sense out of '" + okey + "'");
				}
			}
		}
	}
	@Override
	public boolean isEmpty() {
		// Always false, since the key set built in the static block is fixed and never empty.
		return false;
	}
	@Override
	public Set<String> keySet() {
		// Read-only view of the shared static set; it lists the same keys for every instance.
		return Collections.unmodifiableSortedSet(keys);
	}
	@Override
	public Object put(String key, Object value) {
		throw new RuntimeException(
			"Not implemented for this read-only Map!\n" +
			"This Object implements the Map interface just for convenience!"
		);
	}
	@Override
	public void putAll(Map<? extends String, ? extends Object> t) {
		throw new RuntimeException(
			"Not implemented for this read-only Map!\n" +
			"This Object implements the Map interface just for convenience!"
		);
	}
	@Override
	public Object remove(Object key) {
		throw new RuntimeException(
			"Not implemented for this read-only Map!\n" +
			"This Object implements the Map interface just for convenience!"
		);
	}
	@Override
	public int size() {
		// Counts the static keys, not the detectors present in this frame.
		return keys.size();
	}
	@Override
	public Collection<Object> values() {
		throw new RuntimeException(
			"Not implemented for this read-only Map!\n" +
			"This Object implements the Map interface just for convenience!"
		);
	}

}
