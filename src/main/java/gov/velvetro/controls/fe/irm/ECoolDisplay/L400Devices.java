/*
 * Holds fixed lookup data for the single Line400 node: eighteen device names, a table from short
 * keys to those names, and a pairing table. Several keys can lead to one device: K4, I4 and J2 all
 * give B:MV1, and L:SPEC has four keys. The five names that no key gives are exactly the five
 * pairing values, so a caller reaches them only through getVITable. init runs in the constructor,
 * and the getters return the fields themselves.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

public class L400Devices implements MonitorDevices {

	Hashtable<String, String> table = new Hashtable<>();
	Hashtable<String, String> viTable = new Hashtable<>();
	String [] nodeList = {"Line400"};
	
	String [] node061E = {
		"B:MV0",
		"B:MH1",
		"B:HTQ4",
		"B:VTQ4",
		"B:Q4",
		"B:MV1",
		"B:Q3",
		"B:HTQ3",
		"B:VTQ3",
		"B:QD3",
		"L:HT4001",
		"L:VT4001",
		"B:QD4",
		"L:HT4002",
		"L:VT4002",
		"L:SPEC",
		"L:SPECUR",
		"B:LAM",
	};

	String [][] nodeDevices = {
		node061E,
	};
	
	public L400Devices() {
		init();
	}
	
	void init()
	{
	    // Keys are unique across all the puts below, so none overwrites another, while values
	    // repeat freely.
	    table.put(new String("I28"),  new String("B:MV0"));
	    table.put(new String("H23"),  new String("B:MH1"));
	    table.put(new String("H14"),  new String("B:HTQ4"));
	    table.put(new String("J12"),  new String("B:Q4"));
	    table.put(new String("K4"),   new String("B:MV1"));
	    table.put(new String("I4"),   new String("B:MV1"));
	    table.put(new String("J2"),   new String("B:MV1"));
	    table.put(new String("H12"),  new String("B:Q4"));
	    table.put(new String("J14"),  new String("B:HTQ4"));
	    table.put(new String("F22"),  new String("B:MH1"));
	    table.put(new String("F28"),  new String("B:MV0"));
	    table.put(new String("E32"),  new String("B:Q3"));
	    table.put(new String("G32"),  new String("B:Q3"));
	    table.put(new String("G34"),  new String("B:HTQ3"));
	    table.put(new String("E33"),  new String("B:HTQ3"));
	    table.put(new String("E30"),  new String("B:QD3"));
	    table.put(new String("C29"),  new String("B:QD3"));
	    table.put(new String("C27"), new String("L:HT4001"));
	    table.put(new String("E28"), new String("L:HT4001"));
	    table.put(new String("E26"),  new String("B:QD4"));
	    table.put(new String("C25"),  new String("B:QD4"));
	    table.put(new String("E21"), new String("L:HT4002"));
	    table.put(new String("C21"), new String("L:HT4002"));
	    table.put(new String("E15"), new String("L:SPEC"));
	    table.put(new String("E12"), new String("L:SPEC"));
	    table.put(new String("C11"), new String("L:SPEC"));
	    table.put(new String("F8"), new String("L:SPEC"));
	    table.put(new String("G39"),  new String("B:LAM"));
	    table.put(new String("E39"),  new String("B:LAM"));
		
	    // Each key here is itself a value in table, so a table lookup followed by a lookup here
	    // reaches its partner, for example E33 gives B:HTQ3, which gives B:VTQ3.
	    viTable.put(new String("B:HTQ3"),   new String("B:VTQ3"));
	    viTable.put(new String("B:HTQ4"),   new String("B:VTQ4"));
	    viTable.put(new String("L:HT4001"), new String("L:VT4001"));
	    viTable.put(new String("L:HT4002"), new String("L:VT4002"));
	    viTable.put(new String("L:SPEC"),   new String("L:SPECUR"));
	}
	
	/**
	 * Linear scan of the one node's list with an exact, case-sensitive match; returns node index 0
	 * for a hit and -1 otherwise, and a null argument throws from compareTo.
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

	public Hashtable<String, String> getVITable() {
		return viTable;
	}
	
	/**
	 * Callers get null, not an empty table, so they must check before use.
	 */
	public Hashtable<String, String> getXYTable() {
		return null;
	}

}
