/*
 * Holds fixed lookup data for one node of nine device names: a key-to-device table, a one-entry
 * pairing table and the node's device list. The constructor fills both tables through init, so
 * each getter sees filled data once construction ends. The getters return the fields themselves,
 * so any change a caller makes shows up in later calls.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

public class HminusDevices implements MonitorDevices {

	Hashtable<String, String> table = new Hashtable<>();
	Hashtable<String, String> viTable = new Hashtable<>();
	String [] nodeList = {"Hminus"};

	String [] node0610 = {
		"L:HHVOLT",
		"L:HARCI",
		"L:HARCV",
		"L:HMAGI",
		"L:HBTEMP",
		"L:HCTEMP",
		"L:HSTEMP",
		"L:HEXTV",
		"L:HPRES",
	};
	
	String [][] nodeDevices = {
		node0610,
	};

	public HminusDevices () {
		init();
	}
	
	void init() {
		table.put(new String("B2"),  new String("L:HHVOLT"));
		table.put(new String("B9"),  new String("L:HARCI"));
		table.put(new String("B13"),  new String("L:HBTEMP"));
		table.put(new String("B16"),  new String("L:HCTEMP"));
		table.put(new String("B17"),  new String("L:HSTEMP"));
		table.put(new String("B18"),  new String("L:HEXTV"));
		table.put(new String("B5"),  new String("L:HPRES"));
		table.put(new String("C20"),  new String("L:HMAGI"));

		// L:HARCV has no key in table, so this pairing is the only lookup that leads to it, by way
		// of L:HARCI, which B9 gives.
		viTable.put(new String("L:HARCI"),  new String("L:HARCV"));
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
	 * Returns the node index 0 when the exact, case-sensitive name is in the list, else -1; a null
	 * argument makes compareTo throw.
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
