/*
 * Holds fixed lookup data for the single Line750 node: a 43-entry device list, a key-to-device
 * table, and a pairing table that init leaves empty. The list repeats names, with L:HQ6Q10 three
 * times and L:QTM2E twice. That matters only to callers that count entries, since search stops at
 * the first match. Many keys share one device, for example I10 and J10 both give L:HQ6Q10. The
 * constructor runs init, and the getters return the fields themselves.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

public class L750Devices implements MonitorDevices {

	Hashtable<String, String> table = new Hashtable<>();
	Hashtable<String, String> viTable = new Hashtable<>();
	String [] nodeList = {"Line750"};
	
	String [] node0610 = {
			"L:HVT1",
			"L:QTM3C",
			"L:QTM2C",
			"L:IQTM1C",
			"L:HQ6Q10",
			"L:HQ7Q9",
			"L:HQ8",
			"L:HQ7Q9",
			"L:HQ6Q10",
			"L:HQ5",
			"L:HQTM4C",
			"L:HHVOLT",
			"L:IHVOLT",
			"L:HBENDS",
			"L:IQTM1D",
			"L:IQTM1U",
			"L:IQTM1C",
			"L:QTM2E",
			"L:QTM2E",
			"L:QTM2C",
			"L:QTM3C",
			"L:QTM3E",
			"L:QTM3E",
			"L:HQTM4C",
			"L:HQTM4U",
			"L:HQTM4D",
			"L:HQ5",
			"L:HQ6Q10",
			"L:HQ7Q9",
			"L:HHT3",
			"L:HVT3",
			"L:HVT4",
			"L:HHT2",
			"L:HVT2",
			"L:HVT1",
			"L:HHT2",
			"L:HHT3",
			"L:HHT4",
			"L:HBENDS",
			"L:HCHV",
			"L:HCHV",
			"L:ICHV",
			"L:ICHV"
		};
	
	String [][] nodeDevices = {
		node0610,
	};

	public L750Devices () {
		init();
	}
	
	/**
	 * Hashtable.put replaces the value of a key that is already present, so where a key appears
	 * twice below, the later line decides what a lookup returns.
	 */
	void init() {
	    table.put(new String("K3"),  new String("L:HVT1"));
	    table.put(new String("E28"), new String("L:QTM3C"));
	    table.put(new String("H28"), new String("L:QTM2C"));
	    table.put(new String("L28"), new String("L:IQTM1C"));
	    table.put(new String("H27"), new String("L:HQ6Q10"));
	    table.put(new String("I24"), new String("L:HQ7Q9"));
	    table.put(new String("I17"), new String("L:HQ8"));
	    table.put(new String("I12"), new String("L:HQ7Q9"));
	    table.put(new String("I10"), new String("L:HQ6Q10"));
	    table.put(new String("J10"), new String("L:HQ6Q10"));
	    table.put(new String("I6"),  new String("L:HQ5"));
	    table.put(new String("L1"),  new String("L:HQTM4C"));
	    table.put(new String("M2"),  new String("L:HHVOLT"));
	    table.put(new String("M31"),  new String("L:IHVOLT"));
	    table.put(new String("I30"),  new String("L:HBENDS"));
	    table.put(new String("K29"),  new String("L:IQTM1D"));
	    table.put(new String("L29"),  new String("L:IQTM1U"));
	    // L29 ends up mapped to L:IQTM1C, so no key is left that gives L:IQTM1U.
	    table.put(new String("L29"),  new String("L:IQTM1C"));
	    table.put(new String("G29"),  new String("L:QTM2E"));
	    table.put(new String("H29"),  new String("L:QTM2E"));
	    // H29 ends as L:QTM2C, while L:QTM2E is still reached from G29.
	    table.put(new String("H29"),  new String("L:QTM2C"));
	    table.put(new String("E29"),  new String("L:QTM3C"));
	    // E29 ends as L:QTM3E, while L:QTM3C keeps key E28.
	    table.put(new String("E29"),  new String("L:QTM3E"));
	    table.put(new String("D29"),  new String("L:QTM3E"));
	    table.put(new String("L2"),   new String("L:HQTM4C"));
	    // L2 ends as L:HQTM4U, while L:HQTM4C keeps key L1.
	    table.put(new String("L2"),   new String("L:HQTM4U"));
	    table.put(new String("L3"),   new String("L:HQTM4D"));
	    table.put(new String("J8"),   new String("L:HQ5"));
	    // I10 is put a second time with the same value, so the table does not change.
	    table.put(new String("I10"),   new String("L:HQ6Q10"));
	    table.put(new String("I11"),   new String("L:HQ7Q9"));
	    table.put(new String("K15"),  new String("L:HHT3"));
	    table.put(new String("K16"),  new String("L:HVT3"));
	    table.put(new String("K18"),  new String("L:HHT4"));
	    table.put(new String("K19"),  new String("L:HVT4"));
	    table.put(new String("I4"),  new String("L:HHT2"));
	    table.put(new String("I5"),  new String("L:HVT2"));
	    table.put(new String("L5"),  new String("L:HVT1"));
	    table.put(new String("K4"),  new String("L:HVT1"));
	    table.put(new String("J7"),  new String("L:HHT2"));
	    table.put(new String("I15"),  new String("L:HHT3"));
	    table.put(new String("I18"),  new String("L:HHT4"));
	    table.put(new String("I8"),  new String("L:HBENDS"));
	    table.put(new String("K5"),  new String("L:HCHV"));
	    table.put(new String("J4"),  new String("L:HCHV"));
	    table.put(new String("J29"),  new String("L:ICHV"));
	    table.put(new String("K31"),  new String("L:ICHV"));		
	}
	
	/**
	 * Returns 0 when the exact name appears anywhere in node 0's list, including a repeated name,
	 * and -1 otherwise; a null argument throws from compareTo.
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
	 * Nothing is ever put into this table, so callers get an empty, non-null map.
	 */
	public Hashtable<String, String> getVITable() {
		return viTable;
	}
	
	/**
	 * Returns null rather than an empty table, so callers must check before use.
	 */
	public Hashtable<String, String> getXYTable() {
		return null;
	}
}
