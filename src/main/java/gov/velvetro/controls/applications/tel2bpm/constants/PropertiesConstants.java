/*
 * Defines property keys paired with default string values. Per-particle keys are formed by
 * prefixing a particle name, as BpmSignalTreater does with VOLTAGE_SCALE_KEY, TIME_SCALE_KEY and
 * DELAY_KEYS. Every four-element array is indexed by BPM number 0..3 and must stay in step with
 * its paired keys or defaults array.
 */
package gov.velvetro.controls.applications.tel2bpm.constants;

public class PropertiesConstants {
	
	
	public static final String PROTONS_KEY = "Protons";
	public static final String ANTIPROTONS_KEY = "Antiprotons";
	public static final String ELECTRONS_KEY = "Electrons";
	
	/**
	 * Each K0 and K1 key has its default a few lines below; all defaults are strings that readers
	 * must parse.
	 */
	public static final String PROTONS_K0_KEY = "ProtonsK0";
	public static final String PROTONS_K1_KEY = "ProtonsK1";
	
	public static final String ANTIPROTONS_K0_KEY = "AntiprotonsK0";
	public static final String ANTIPROTONS_K1_KEY = "AntiprotonsK1";
	
	public static final String ELECTRONS_K0_KEY = "ElectronsK0";
	public static final String ELECTRONS_K1_KEY = "ElectronsK1";
	
	public static final String PROTONS_K0 = "0";
	public static final String PROTONS_K1 = "-19.9";
	
	public static final String ANTIPROTONS_K0 = "0";
	public static final String ANTIPROTONS_K1 = "-19.9";
	
	public static final String ELECTRONS_K0 = "0";
	public static final String ELECTRONS_K1 = "-19.3";
	
	
	
	/**
	 * This index is the BPM number that switchToBPM and prepareScope use; adding a BPM means
	 * lengthening every four-element array here and in ACNETConastants together.
	 */
	public static final String[] BPM_NAMES = getBPMNames();
	private static String[] getBPMNames(){
		String[] props = {"Xgun", "Xcoll", "Ygun", "Ycoll"};
		return props;
	}
	
	
	public static final String[] DELAY_KEYS = getProtonDelayKeys();
	private static String[] getProtonDelayKeys(){
		String[] props = {"DelayBPM1", "DelayBPM2", "DelayBPM3", "DelayBPM4"};
		return props;
	}
	
	/**
	 * Default for DELAY_KEYS at the same index; calling getProtonDelays before its declaration
	 * works because the method only returns literals and reads no static field.
	 */
	public static final String[] DELAYS = getProtonDelays();
	
	public static final String TIME_SCALE_KEY = "TimeScale";
	/**
	 * Kept as text because prepareScope appends the stored property straight onto a scope command.
	 */
	public static final String TIME_SCALES = "2E-9";
	
	public static final String VOLTAGE_SCALE_KEY = "VoltageScale";
	public static final String VOLTAGE_SCALE = "5"; 
	private static String[] getProtonDelays(){
		String[] props = {"7.444E-6", "7.444E-6", "7.444E-6", "7.444E-6"};
		return props;
	}
	
	public static final String[] START_INDEX_KEYS = getStartIndexKeys();
	private static String[] getStartIndexKeys(){
		String[] props = {"StartIndexBPM1", "StartIndexBPM2", "StartIndexBPM3", "StartIndexBPM4"};
		return props;
	}
	
	/**
	 * Per-BPM defaults for START_INDEX_KEYS and, below, STOP_INDEX_KEYS: every BPM starts at "1"
	 * and stops at "500".
	 */
	public static final String[] START_INDEXES = getStartIndexes();
	private static String[] getStartIndexes(){
		String[] props = {"1", "1", "1", "1"};
		return props;
	}
	
	public static final String[] STOP_INDEX_KEYS = getStopIndexKeys();
	private static String[] getStopIndexKeys(){
		String[] props = {"StopIndexBPM1", "StopIndexBPM2", "StopIndexBPM3", "StopIndexBPM4"};
		return props;
	}
	
	public static final String[] STOP_INDEXES = getStopIndexes();
	private static String[] getStopIndexes(){
		String[] props = {"500", "500", "500", "500"};
		return props;
	}
	
	

	

	
}
