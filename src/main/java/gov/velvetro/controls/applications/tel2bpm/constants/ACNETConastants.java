/*
 * Defines twelve ACNET key strings, one per particle type, gun or collector, and X or Y, and
 * groups them into a four-element array for each of the three particle types.
 */
package gov.velvetro.controls.applications.tel2bpm.constants;

public class ACNETConastants {
	public static final String PROTONS_GUN_X_ACNET_SET_KEY = "T_TL2GPX";
	public static final String PROTONS_GUN_Y_ACNET_SET_KEY = "T_TL2GPY";
	
	public static final String PROTONS_COLLECTOR_X_ACNET_SET_KEY = "T_TL2CPX";
	public static final String PROTONS_COLLECTOR_Y_ACNET_SET_KEY = "T_TL2CPY";
	

	public static final String ANTIPROTONS_GUN_X_ACNET_SET_KEY = "T_TL2GAX";
	public static final String ANTIPROTONS_GUN_Y_ACNET_SET_KEY = "T_TL2GAY";
	
	public static final String ANTIPROTONS_COLLECTOR_X_ACNET_SET_KEY = "T_TL2CAX";
	public static final String ANTIPROTONS_COLLECTOR_Y_ACNET_SET_KEY = "T_TL2CAY";
	

	public static final String ELECTRONS_GUN_X_ACNET_SET_KEY = "T_TL2GEX";
	public static final String ELECTRONS_GUN_Y_ACNET_SET_KEY = "T_TL2GEY";
	
	public static final String ELECTRONS_COLLECTOR_X_ACNET_SET_KEY = "T_TL2CEX";
	public static final String ELECTRONS_COLLECTOR_Y_ACNET_SET_KEY = "T_TL2CEY";
	
	
	/**
	 * Each array runs gun X, collector X, gun Y, collector Y, the same order as
	 * PropertiesConstants.BPM_NAMES, so index i in both refers to the same BPM.
	 */
	public static final String[] PROTONS_ACNET_SET_KEYS = getProtonsKeys();
	private static String[] getProtonsKeys(){
		String[] props = {PROTONS_GUN_X_ACNET_SET_KEY, PROTONS_COLLECTOR_X_ACNET_SET_KEY, PROTONS_GUN_Y_ACNET_SET_KEY, PROTONS_COLLECTOR_Y_ACNET_SET_KEY};
		return props;
	}
	
	
	public static final String[] ANTIPROTONS_ACNET_SET_KEYS = getAntiprotonsKeys();
	private static String[] getAntiprotonsKeys(){
		String[] props = {ANTIPROTONS_GUN_X_ACNET_SET_KEY, ANTIPROTONS_COLLECTOR_X_ACNET_SET_KEY, ANTIPROTONS_GUN_Y_ACNET_SET_KEY, ANTIPROTONS_COLLECTOR_Y_ACNET_SET_KEY};
		return props;
	}
	
	public static final String[] ELECTRONS_ACNET_SET_KEYS = getElectronsKeys();
	private static String[] getElectronsKeys(){
		String[] props = {ELECTRONS_GUN_X_ACNET_SET_KEY, ELECTRONS_COLLECTOR_X_ACNET_SET_KEY, ELECTRONS_GUN_Y_ACNET_SET_KEY, ELECTRONS_COLLECTOR_Y_ACNET_SET_KEY};
		return props;
	}
	
	
	
	/**
	 * A boxed Double; compare it with equals or after unboxing, since == on two Double objects
	 * compares references.
	 */
	public static final Double NAN_VALUE = 1000.;
	
}
