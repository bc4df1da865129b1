/*
 * Maps numeric accelerator codes and particle booleans to their constant names, using one static
 * map that is filled lazily. Both getName and getParticleName fill the map before their first
 * lookup. Each then looks up the string form of its argument, so the key format in fillNameHash
 * must match the conversion in the getters. main prints each code beside its looked-up name as a
 * manual check of the table.
 */
package gov.velvetro.controls.applications.osdaphysics;

import java.util.HashMap;

//------------------------------------------------------------------------------
/**
*Container for canonical accelerator names
*/
public class Accelerator {
	
	/**
	 * A single map holds both accelerator codes and particle flags, keyed by their string forms,
	 * for example "30011" and "true". These keys cannot collide.
	 */
	private static HashMap<String,String> _nameHash = new HashMap<String,String>();
	/**
	 * The map is filled on the first getName or getParticleName call.
	 */
	private static boolean _hashBuilt = false;
	
	public final static int DEFAULT_ACCELERATOR = 0;
	/**
	 * NONE shares 0 with DEFAULT_ACCELERATOR, so getName(0) returns "DEFAULT_ACCELERATOR".
	 */
	public final static int NONE = 0;
	/**
	 * Codes run consecutively from 30001 to 30018. For example, getName(30011) builds the key
	 * "30011" and returns "TEVATRON".
	 */
	public final static int COCKCROFT_WALTON = 30001;
	public final static int LINAC = 30002;
	public final static int BOOSTER = 30003;
	public final static int DEBUNCHER = 30004;
	public final static int ACCUMULATOR = 30005;
	public final static int MAIN_INJECTOR = 30006;
	public final static int MAIN_INJECTOR_8GEV = 30007;
	public final static int MAIN_INJECTOR_150GEV_BC = 30008;
	public final static int MAIN_INJECTOR_150GEV_AC = 30009;
	public final static int MAIN_INJECTOR_150GEV_BT = 30010;
	public final static int TEVATRON = 30011;
	public final static int RECYCLER = 30012;
	public final static int TRANSFER_LINE = 30013; 
	public final static int TRANSFER_LINE_LINAC_TO_BOOSTER = 30014;
	public final static int TRANSFER_LINE_BOOSTER_TO_MI = 30015;
	public final static int TRANSFER_LINE_MI_TO_PBAR = 30016;
	public final static int TRANSFER_LINE_MI_TO_BOONE = 30017;
	public final static int TRANSFER_LINE_MI_TO_NUMI = 30018;
	
	/**
	 * Particle flags are plain booleans. For example, getParticleName(true) builds the key "true"
	 * and returns "PROTON".
	 */
	public final static boolean PROTON = true;
	public final static boolean PBAR = false;
	/**
	 * PBAR and ANTIPROTON are both false. getParticleName(false) returns "ANTIPROTON".
	 */
	public final static boolean ANTIPROTON = false;
	
	/**
	 * Keys here are literal numbers, not the constants above. Changing or adding a constant needs
	 * a matching entry here.
	 */
	private static void fillNameHash(){
		
	// Integer.toString(0) yields "0", the same key getName(0) builds, so the two sides always
	// agree on format.
	_nameHash.put(Integer.toString(0), new String("DEFAULT_ACCELERATOR"));
	_nameHash.put(Integer.toString(30001), new String("COCKCROFT_WALTON"));
	_nameHash.put(Integer.toString(30002), new String("LINAC"));
	_nameHash.put(Integer.toString(30003), new String("BOOSTER"));
	_nameHash.put(Integer.toString(30004), new String("DEBUNCHER"));
	_nameHash.put(Integer.toString(30005), new String("ACCUMULATOR"));
	_nameHash.put(Integer.toString(30006), new String("MAIN_INJECTOR"));
	_nameHash.put(Integer.toString(30007), new String("MAIN_INJECTOR_8GEV"));
	_nameHash.put(Integer.toString(30008), new String("MAIN_INJECTOR_150GEV_BC"));
	_nameHash.put(Integer.toString(30009), new String("MAIN_INJECTOR_150GEV_AC"));
	_nameHash.put(Integer.toString(30010), new String("MAIN_INJECTOR_150GEV_BT"));
	_nameHash.put(Integer.toString(30011), new String("TEVATRON"));
	_nameHash.put(Integer.toString(30012), new String("RECYCLER"));
	_nameHash.put(Integer.toString(30013), new String("TRANSFER_LINE"));
	_nameHash.put(Integer.toString(30014), new String("TRANSFER_LINE_LINAC_TO_BOOSTER"));
	_nameHash.put(Integer.toString(30015), new String("TRANSFER_LINE_BOOSTER_TO_MI"));
	_nameHash.put(Integer.toString(30016), new String("TRANSFER_LINE_MI_TO_PBAR"));
	_nameHash.put(Integer.toString(30017), new String("TRANSFER_LINE_MI_TO_BOONE"));
	_nameHash.put(Integer.toString(30018), new String("TRANSFER_LINE_MI_TO_NUMI"));
	// Boolean.toString yields "true" or "false", the form getParticleName builds for its lookup.
	_nameHash.put(Boolean.toString(true), new String("PROTON"));
	_nameHash.put(Boolean.toString(false), new String("ANTIPROTON"));
	
	// The flag is set only after every entry is in the map, so the getters keep calling
	// fillNameHash until this line has run once. Refilling would only overwrite entries with equal
	// values.
	_hashBuilt = true;
	}
	
	/**
	 * Returns null for a code that has no entry, for example 30019.
	 */
	public static String getName(int at){
		// Without this check, a first call would look up an empty map and return null for every
		// code.
		if(!_hashBuilt) fillNameHash();
		// The int is converted the same way the keys were stored. For example, 30002 becomes
		// "30002", which finds "LINAC".
		return _nameHash.get(Integer.toString(at));
	}

	public static String getParticleName(boolean isp){
		if(!_hashBuilt) fillNameHash();
		return _nameHash.get(Boolean.toString(isp));
	}

	/**
	 * Each line shows the expected name, the code, then the looked-up name, so a wrong or missing
	 * map entry shows as a mismatch or "null". Particle names are not printed here.
	 */
	public static void main(String[] args){
		System.out.println("DEFAULT_ACCELERATOR 0 = "+getName(0));
		System.out.println("COCKCROFT_WALTON 30001 = "+getName(30001));
		System.out.println("LINAC 30002 = "+getName(30002));
		System.out.println("BOOSTER 30003 = "+getName(30003));
		System.out.println("DEBUNCHER 30004 = "+getName(30004));
		System.out.println("ACCUMULATOR 30005 = "+getName(30005));
		System.out.println("MAIN_INJECTOR 30006 = "+getName(30006));
		System.out.println("MAIN_INJECTOR_8GEV 30007 = "+getName(30007));
		System.out.println("MAIN_INJECTOR_150GEV_BC 30008 = "+getName(30008));
		System.out.println("MAIN_INJECTOR_150GEV_AC 30009 = "+getName(30009));
		System.out.println("MAIN_INJECTOR_150GEV_BT 30010 = "+getName(30010));
		System.out.println("TEVATRON 30011 = "+getName(30011));
		System.out.println("RECYCLER 30012 = "+getName(30012));
		System.out.println("TRANSFER_LINE 30013 = "+getName(30013));
		System.out.println("TRANSFER_LINE_LINAC_TO_BOOSTER 30014 = "+getName(30014));
		System.out.println("TRANSFER_LINE_BOOSTER_TO_MI 30015 = "+getName(30015));
		System.out.println("TRANSFER_LINE_MI_TO_PBAR 30016 = "+getName(30016));
		System.out.println("TRANSFER_LINE_MI_TO_BOONE 30017 = "+getName(30017));
		System.out.println("TRANSFER_LINE_MI_TO_NUMI 30018 = "+getName(30018));
	}

}
