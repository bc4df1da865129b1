/*
 * Holds fixed lookup data for one node of nine device names: a key-to-device table, a one-entry
 * pairing table and the node's device list. The constructor runs init, so the tables are full
 * before any getter is called. The getters hand out the fields themselves rather than copies, so
 * caller changes persist.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

public class IminusDevices implements MonitorDevices {

	Hashtable<String, String> table = new Hashtable<>();
	Hashtable<String, String> viTable = new Hashtable<>();
	String [] nodeList = {"Iminus"};

	String [] node0610 = {
		"L:IHVOLT",
		"L:IARCI",
		"L:IARCV",
		"L:IMAGI",
		"L:IBTEMP",
		"L:ICTEMP",
		"L:ISTEMP",
		"L:IEXTV",
		"L:IPRES",
	};
	
	String [][] nodeDevices = {
		node0610,
	};

	public IminusDevices () {
		init();
	}
	
	void init() {
		table.put(new String("B2"),  new String("L:IHVOLT"));
		table.put(new String("B9"),  new String("L:IARCI"));
		table.put(new String("B13"), new String("L:IBTEMP"));
		table.put(new String("B16"), new String("L:ICTEMP"));
		table.put(new String("B17"), new String("L:ISTEMP"));
		table.put(new String("B18"), new String("L:IEXTV"));
		table.put(new String("B5"),  new String("L:IPRES"));
		table.put(new String("C20"), new String("L:IMAGI"));
		
		// L:IARCV is the only listed device without a key in table, so it is reached only through
		// this pairing from L:IARCI, the device for key B9.
		viTable.put(new String("L:IARCI"), new String("L:IARCV"));
	}

	public Hashtable<String, String> getTable() {
		return table;
	}

	public String getNode(int nodeNumber) {
		return nodeList[nodeNumber];
	}
	
	public String [] getNodeDevices(int node){
		return nodeDevices[node];
	}
	
	public String [] getNodeList(){
		return nodeList;
	}

	/**
	 * Scans node 0's list for an exact match and returns 0 on a hit, -1 on a miss; a null argument
	 * throws from compareTo.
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

	public Hashtable<String, String> getVITable() {
		return viTable;
	}
	
	public Hashtable<String, String> getXYTable() {
		return null;
	}
}
