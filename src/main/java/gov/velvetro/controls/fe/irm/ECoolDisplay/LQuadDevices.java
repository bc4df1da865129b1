/*
 * Holds fixed lookup data for one node named node0600: 118 device names, L:QPS101 to L:QPS515, in
 * five numbered series, and a table that gives each of them exactly one short key. The constructor
 * fills the table through init, which also prints one line to standard output. The pairing table
 * stays empty, and getXYTable returns null. search reads node 0 only, and getNode and
 * getNodeDevices accept only index 0, so any other index throws.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

public class LQuadDevices implements MonitorDevices {

	Hashtable<String, String> table = new Hashtable<>();
	Hashtable<String, String> viTable = new Hashtable<>();	
		/**
		 * Ordered by series: 33 names in the 100s, 33 in the 200s, 20 in the 300s, 17 in the 400s
		 * and 15 in the 500s. search reads it only to test membership.
		 */
		String [] node0600 = {
			"L:QPS101",
			"L:QPS102",
			"L:QPS103",
			"L:QPS104",
			"L:QPS105",
			"L:QPS106",
			"L:QPS107",
			"L:QPS108",
			"L:QPS109",
			"L:QPS110",
			"L:QPS111",
			"L:QPS112",
			"L:QPS113",
			"L:QPS114",
			"L:QPS115",
			"L:QPS116",
			"L:QPS117",
			"L:QPS118",
			"L:QPS119",
			"L:QPS120",
			"L:QPS121",
			"L:QPS122",
			"L:QPS123",
			"L:QPS124",
			"L:QPS125",
			"L:QPS126",
			"L:QPS127",
			"L:QPS128",
			"L:QPS129",
			"L:QPS130",
			"L:QPS131",
			"L:QPS132",
			"L:QPS133",
			"L:QPS201",
			"L:QPS202",
			"L:QPS203",
			"L:QPS204",
			"L:QPS205",
			"L:QPS206",
			"L:QPS207",
			"L:QPS208",
			"L:QPS209",
			"L:QPS210",
			"L:QPS211",
			"L:QPS212",
			"L:QPS213",
			"L:QPS214",
			"L:QPS215",
			"L:QPS216",
			"L:QPS217",
			"L:QPS218",
			"L:QPS219",
			"L:QPS220",
			"L:QPS221",
			"L:QPS222",
			"L:QPS223",
			"L:QPS224",
			"L:QPS225",
			"L:QPS226",
			"L:QPS227",
			"L:QPS228",
			"L:QPS229",
			"L:QPS230",
			"L:QPS231",
			"L:QPS232",
			"L:QPS233",
			"L:QPS301",
			"L:QPS302",
			"L:QPS303",
			"L:QPS304",
			"L:QPS305",
			"L:QPS306",
			"L:QPS307",
			"L:QPS308",
			"L:QPS309",
			"L:QPS310",
			"L:QPS311",
			"L:QPS312",
			"L:QPS313",
			"L:QPS314",
			"L:QPS315",
			"L:QPS316",
			"L:QPS317",
			"L:QPS318",
			"L:QPS319",
			"L:QPS320",
			"L:QPS401",
			"L:QPS402",
			"L:QPS403",
			"L:QPS404",
			"L:QPS405",
			"L:QPS406",
			"L:QPS407",
			"L:QPS408",
			"L:QPS409",
			"L:QPS410",
			"L:QPS411",
			"L:QPS412",
			"L:QPS413",
			"L:QPS414",
			"L:QPS415",
			"L:QPS416",
			"L:QPS417",
			"L:QPS501",
			"L:QPS502",
			"L:QPS503",
			"L:QPS504",
			"L:QPS505",
			"L:QPS506",
			"L:QPS507",
			"L:QPS508",
			"L:QPS509",
			"L:QPS510",
			"L:QPS511",
			"L:QPS512",
			"L:QPS513",
			"L:QPS514",
			"L:QPS515",
		};
	/**
	 * Declared after node0600 so that its initializer can name that array; naming a field declared
	 * further down in an initializer would not compile.
	 */
	String [][] nodeDevices = 
	{ 
		node0600,
	};
	/**
	 * Read by getNode(0); entry i here names the list at nodeDevices[i].
	 */
	String [] nodeList = {"node0600"};
	
	public LQuadDevices () {
		init();
	}
	
	/**
	 * Each series goes to letters two apart, starting a new letter after a fixed count: the 100s
	 * use A1 to A19, then C1 to C14; the 200s use E and G the same way; the 300s use I1 to I19,
	 * then K1; the 400s use M and the 500s use O. No key repeats, so no put overwrites another.
	 */
	void init() {
		table.put(new String("A1"), new String("L:QPS101"));
		table.put(new String("A2"), new String("L:QPS102"));
		table.put(new String("A3"), new String("L:QPS103"));
		table.put(new String("A4"), new String("L:QPS104"));
		table.put(new String("A5"), new String("L:QPS105"));
		table.put(new String("A6"), new String("L:QPS106"));
		table.put(new String("A7"), new String("L:QPS107"));
		table.put(new String("A8"), new String("L:QPS108"));
		table.put(new String("A9"), new String("L:QPS109"));
		table.put(new String("A10"), new String("L:QPS110"));
		table.put(new String("A11"), new String("L:QPS111"));
		table.put(new String("A12"), new String("L:QPS112"));		
		table.put(new String("A13"), new String("L:QPS113"));
		table.put(new String("A14"), new String("L:QPS114"));
		table.put(new String("A15"), new String("L:QPS115"));
		table.put(new String("A16"), new String("L:QPS116"));
		table.put(new String("A17"), new String("L:QPS117"));
		table.put(new String("A18"), new String("L:QPS118"));
		table.put(new String("A19"), new String("L:QPS119"));
		// On the second letter the key number is the device number minus 119, for example C5 gives
		// L:QPS124 and C14 gives L:QPS133.
		table.put(new String("C1"), new String("L:QPS120"));
		table.put(new String("C2"), new String("L:QPS121"));
		table.put(new String("C3"), new String("L:QPS122"));
		table.put(new String("C4"), new String("L:QPS123"));
		table.put(new String("C5"), new String("L:QPS124"));
		table.put(new String("C6"), new String("L:QPS125"));
		table.put(new String("C7"), new String("L:QPS126"));
		table.put(new String("C8"), new String("L:QPS127"));
		table.put(new String("C9"), new String("L:QPS128"));
		table.put(new String("C10"), new String("L:QPS129"));
		table.put(new String("C11"), new String("L:QPS130"));
		table.put(new String("C12"), new String("L:QPS131"));
		table.put(new String("C13"), new String("L:QPS132"));
		table.put(new String("C14"), new String("L:QPS133"));				
		// The 200s repeat the 100s layout two letters on, so E7 gives L:QPS207.
		table.put(new String("E1"), new String("L:QPS201"));
		table.put(new String("E2"), new String("L:QPS202"));
		table.put(new String("E3"), new String("L:QPS203"));
		table.put(new String("E4"), new String("L:QPS204"));
		table.put(new String("E5"), new String("L:QPS205"));
		table.put(new String("E6"), new String("L:QPS206"));
		table.put(new String("E7"), new String("L:QPS207"));
		table.put(new String("E8"), new String("L:QPS208"));
		table.put(new String("E9"), new String("L:QPS209"));
		table.put(new String("E10"), new String("L:QPS210"));
		table.put(new String("E11"), new String("L:QPS211"));
		table.put(new String("E12"), new String("L:QPS212"));
		table.put(new String("E13"), new String("L:QPS213"));
		table.put(new String("E14"), new String("L:QPS214"));
		table.put(new String("E15"), new String("L:QPS215"));
		table.put(new String("E16"), new String("L:QPS216"));
		table.put(new String("E17"), new String("L:QPS217"));
		table.put(new String("E18"), new String("L:QPS218"));
		table.put(new String("E19"), new String("L:QPS219"));
		// Here the key number is the device number minus 219, for example G10 gives L:QPS229.
		table.put(new String("G1"), new String("L:QPS220"));
		table.put(new String("G2"), new String("L:QPS221"));
		table.put(new String("G3"), new String("L:QPS222"));
		table.put(new String("G4"), new String("L:QPS223"));
		table.put(new String("G5"), new String("L:QPS224"));
		table.put(new String("G6"), new String("L:QPS225"));
		table.put(new String("G7"), new String("L:QPS226"));
		table.put(new String("G8"), new String("L:QPS227"));
		table.put(new String("G9"), new String("L:QPS228"));
		table.put(new String("G10"), new String("L:QPS229"));
		table.put(new String("G11"), new String("L:QPS230"));
		table.put(new String("G12"), new String("L:QPS231"));
		table.put(new String("G13"), new String("L:QPS232"));
		table.put(new String("G14"), new String("L:QPS233"));

		// The 300s start the same way, with I1 to I19 giving L:QPS301 to L:QPS319.
		table.put(new String("I1"), new String("L:QPS301"));
		table.put(new String("I2"), new String("L:QPS302"));
		table.put(new String("I3"), new String("L:QPS303"));
		table.put(new String("I4"), new String("L:QPS304"));
		table.put(new String("I5"), new String("L:QPS305"));
		table.put(new String("I6"), new String("L:QPS306"));
		table.put(new String("I7"), new String("L:QPS307"));
		table.put(new String("I8"), new String("L:QPS308"));
		table.put(new String("I9"), new String("L:QPS309"));
		table.put(new String("I10"), new String("L:QPS310"));
		table.put(new String("I11"), new String("L:QPS311"));
		table.put(new String("I12"), new String("L:QPS312"));
		table.put(new String("I13"), new String("L:QPS313"));
		table.put(new String("I14"), new String("L:QPS314"));
		table.put(new String("I15"), new String("L:QPS315"));
		table.put(new String("I16"), new String("L:QPS316"));
		table.put(new String("I17"), new String("L:QPS317"));
		table.put(new String("I18"), new String("L:QPS318"));
		table.put(new String("I19"), new String("L:QPS319"));
		// K1 alone carries L:QPS320, the last of the 300s, so this series has no second run like C
		// or G.
		table.put(new String("K1"), new String("L:QPS320"));

		// The 400s fit on one letter: M1 to M17 give L:QPS401 to L:QPS417.
		table.put(new String("M1"), new String("L:QPS401"));
		table.put(new String("M2"), new String("L:QPS402"));
		table.put(new String("M3"), new String("L:QPS403"));
		table.put(new String("M4"), new String("L:QPS404"));
		table.put(new String("M5"), new String("L:QPS405"));
		table.put(new String("M6"), new String("L:QPS406"));
		table.put(new String("M7"), new String("L:QPS407"));
		table.put(new String("M8"), new String("L:QPS408"));
		table.put(new String("M9"), new String("L:QPS409"));
		table.put(new String("M10"), new String("L:QPS410"));
		table.put(new String("M11"), new String("L:QPS411"));
		table.put(new String("M12"), new String("L:QPS412"));
		table.put(new String("M13"), new String("L:QPS413"));
		table.put(new String("M14"), new String("L:QPS414"));
		table.put(new String("M15"), new String("L:QPS415"));
		table.put(new String("M16"), new String("L:QPS416"));
		table.put(new String("M17"), new String("L:QPS417"));

		// The 500s likewise fit on one letter: O1 to O15 give L:QPS501 to L:QPS515.
		table.put(new String("O1"), new String("L:QPS501"));
		table.put(new String("O2"), new String("L:QPS502"));
		table.put(new String("O3"), new String("L:QPS503"));
		table.put(new String("O4"), new String("L:QPS504"));
		table.put(new String("O5"), new String("L:QPS505"));
		table.put(new String("O6"), new String("L:QPS506"));
		table.put(new String("O7"), new String("L:QPS507"));
		table.put(new String("O8"), new String("L:QPS508"));
		table.put(new String("O9"), new String("L:QPS509"));
		table.put(new String("O10"), new String("L:QPS510"));
		table.put(new String("O11"), new String("L:QPS511"));
		table.put(new String("O12"), new String("L:QPS512"));
		table.put(new String("O13"), new String("L:QPS513"));
		table.put(new String("O14"), new String("L:QPS514"));
		table.put(new String("O15"), new String("L:QPS515"));
		
		// The key array is built only for the print below. Arrays keep Object's toString, so the
		// printed line is a type-and-hash string and shows no key text.
		Object[] os = table.keySet().toArray();
		System.out.println(os.toString());
	}
	
	/**
	 * Exact, case-sensitive scan of the 118 names; it returns 0 for a hit and -1 for a miss, such
	 * as L:QPS134, which falls outside every series. A null argument throws from compareTo.
	 */
	public int search(String objectSearched) {
		String newObject;
		
		for (int i = 0; i <nodeDevices[0].length; i++) {
			newObject = new String(nodeDevices[0][i]);
			if (newObject.compareTo(objectSearched) ==0)
			return 0;
		}
		return -1;
	}

	/**
	 * Returns the table itself, so a caller that adds or removes keys changes what every later
	 * lookup sees.
	 */
	public Hashtable<String, String> getTable() {
		return table;
	}

	public String getNode(int nodeNumber) {
		return nodeList[nodeNumber];
	}
	
	/**
	 * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public String [] getNodeDevices(int node){
		return nodeDevices[node];
	}
	
	public String [] getNodeList(){
		return nodeList;
	}

	/**
	 * Callers get null, not an empty table, and must check before use.
	 */
	public Hashtable<String, String> getXYTable() {
		return null;
	}
	
	/**
	 * init puts nothing here, so callers get an empty, non-null table.
	 */
	public Hashtable<String, String> getVITable() {
		return viTable;
	}
}
