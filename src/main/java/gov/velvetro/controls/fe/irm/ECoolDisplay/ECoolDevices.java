/*
 * Holds fixed device-name data for the display: a lookup from short codes to device names, two
 * name-to-name pairings, and named groups of device names. The instance initializer builds the
 * group list and three empty hashtables before the constructor body runs init(), which then fills
 * the tables, so every getter sees populated data once construction finishes. search scans the
 * groups in nodeList order and returns an index that getNode and getNodeDevices accept. The
 * getters hand out the stored tables and arrays themselves, so callers share and can change this
 * object's state.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

/**
 * Each instance builds its own tables from the literals in init; nothing is static, so two
 * instances share no data.
 */
public class ECoolDevices implements MonitorDevices  
	{
	/**
	 * By the time this body runs, the field initializers and the instance initializer have already
	 * created the three Hashtables. That is why init can call put without a null check; calling
	 * init from a field initializer placed above that block would meet null tables.
	 */
	public ECoolDevices() {
		init();
		}
	
	/**
	 * Only fills the tables, so calling it again on the same instance re-puts the same pairs and
	 * leaves the contents unchanged.
	 */
	void init()
        {
        // Keys of table are short codes made of letters and a number, such as "G16" or "AA29", and
        // each value is a device name.
        table.put(new String("O2"),new String("R:COLLIP"));
        table.put(new String("O3"),new String("R:COLLV"));
        table.put(new String("O4"),new String("R:COLFV"));
        table.put(new String("O5"),new String("R:BIASV"));
        table.put(new String("O6"),new String("R:GUNFV"));
        table.put(new String("O7"),new String("R:FILAMI"));
        table.put(new String("L2"),new String("R:SPD00I"));
        table.put(new String("L4"),new String("R:CXD00I"));
        table.put(new String("M8"),new String("R:SPAGNI"));
        table.put(new String("M9"),new String("R:CXA00I"));
        // Hashtable.put replaces the value of an existing key, so this second "M9" entry
        // overwrites "R:CXA00I" and get("M9") returns "R:SPA00I". The last put also wins for the
        // repeated keys J0, K4, I4, B7, G7, G9, G22, G25 and AA30.
        table.put(new String("M9"),new String("R:SPA00I"));
        // "L4" was already put with this same value, so this put leaves the entry unchanged.
        table.put(new String("L4"),new String("R:CXD00I"));
	
        table.put(new String("K4"),new String("R:CXD01I"));
        table.put(new String("J0"),new String("R:SPD01I"));
        table.put(new String("J0"),new String("R:SPD02I"));
        table.put(new String("J2"),new String("R:SPD03I"));
        table.put(new String("K4"),new String("R:CXD02I"));
        table.put(new String("J4"),new String("R:CXD03I"));
        table.put(new String("I4"),new String("R:CXD04I"));
        table.put(new String("J5"),new String("R:CXA04I"));
        table.put(new String("I5"),new String("R:CXA05I"));
        table.put(new String("I4"),new String("R:CXD05I"));
        table.put(new String("I1"),new String("R:SPD04I"));
	table.put(new String("H2"),new String("R:SPD05I"));
	table.put(new String("G0"),new String("R:SPD06I"));
	table.put(new String("F2"),new String("R:SPD07I"));
	table.put(new String("F0"),new String("R:CXD07I"));
    
	table.put(new String("H5"),new String("R:SPA06I"));
	table.put(new String("H4"),new String("R:CXD06I"));
	table.put(new String("D2"),new String("R:DYT6BI"));
	table.put(new String("D4"),new String("R:SDT06I"));
	table.put(new String("E4"),new String("R:DYT6AI"));
	table.put(new String("D5"),new String("R:CXA07I"));

	table.put(new String("B7"),new String("R:CXT05I"));
	table.put(new String("B7"),new String("R:SDT05I"));

	table.put(new String("H9"),new String("R:CXA06I"));
        table.put(new String("G7"),new String("R:RGA06I"));
	table.put(new String("G7"),new String("R:SYS1AI"));
	// "G7" is put three times, so only "R:DYS1AI" remains for it.
	table.put(new String("G7"),new String("R:DYS1AI"));
	table.put(new String("G8"),new String("R:SDS01I"));
        table.put(new String("G9"),new String("R:DYS1BI"));
	table.put(new String("G9"),new String("R:SDS02I"));
	table.put(new String("G10"),new String("R:CXS02I"));
	table.put(new String("G13"),new String("R:SDS03I"));
	table.put(new String("G14"),new String("R:CXS03I"));
	table.put(new String("G16"),new String("R:QNS03A"));
	table.put(new String("B14"),new String("R:SDT04I"));
 	table.put(new String("B13"),new String("R:CXT04I"));
	table.put(new String("B16"),new String("R:QNT03C"));
	table.put(new String("B18"),new String("R:QNT03A"));
	table.put(new String("G17"),new String("R:QNS03B"));
	table.put(new String("F18"),new String("R:QNS03C"));
	table.put(new String("B21"),new String("R:CXT03I"));
	table.put(new String("G22"),new String("R:SDS04I"));
	table.put(new String("G22"),new String("R:CXS04I"));
	table.put(new String("B25"),new String("R:CXT02I"));
        table.put(new String("B26"),new String("R:SDT02I"));
	table.put(new String("G25"),new String("R:SDS05I"));
        table.put(new String("G25"),new String("R:CXS05I"));
	
	table.put(new String("I27"),new String("R:SPC00I"));
        table.put(new String("J27"),new String("R:SPC10I"));
	table.put(new String("L27"),new String("R:SPC20I"));
        table.put(new String("N27"),new String("R:SPC30I"));
	table.put(new String("P27"),new String("R:SPC40I"));
	table.put(new String("R27"),new String("R:SPC50I"));
	table.put(new String("S27"),new String("R:SPC60I"));
	table.put(new String("U27"),new String("R:SPC70I"));
	table.put(new String("V27"),new String("R:SPC80I"));
	table.put(new String("X27"),new String("R:SPC90I"));
	table.put(new String("X26"),new String("R:SCQ01I"));
	table.put(new String("X25"),new String("R:SPC92I"));
	table.put(new String("Y27"),new String("R:SPQ01I"));
	table.put(new String("Z26"),new String("R:QNQ02I"));
	table.put(new String("C30"),new String("R:DXT1Bi"));
	table.put(new String("C31"),new String("R:CXT03I"));
	table.put(new String("E29"),new String("R:CXR06I"));
	table.put(new String("G29"),new String("R:CXB01I"));
	table.put(new String("I29"),new String("R:CXB02I"));
	table.put(new String("K31"),new String("R:CXR05I"));
	table.put(new String("K9"),new String("R:CXA01I"));
	table.put(new String("K10"),new String("R:SPA01I"));
	table.put(new String("J10"),new String("R:CXA02I"));
	table.put(new String("I10"),new String("R:SPA02I"));
	table.put(new String("I9"),new String("R:CXA03I"));
	table.put(new String("I8"),new String("R:SPA03I"));
	table.put(new String("H8"),new String("R:SPA04I"));
	table.put(new String("H7"),new String("R:SPA05I"));

	// Values need not be unique: "K31" and "K30" both give "R:CXR05I", as do "B14" and "B15" with
	// "R:SDT04I". A device name therefore cannot be mapped back to a single code.
	table.put(new String("K30"),new String("R:CXR05I"));
	table.put(new String("P30"),new String("R:CXR04I"));
	table.put(new String("U30"),new String("R:CXR03I"));
	table.put(new String("W31"),new String("R:CXR02I"));
	table.put(new String("X30"),new String("R:CXR01I"));

	table.put(new String("AA29"),new String("R:QNQ03I"));
	table.put(new String("AA30"),new String("R:DYQ3B"));
	table.put(new String("AA30"),new String("R:QNQ04I"));
        table.put(new String("Z31"),new String("R:CXQ04I"));
	table.put(new String("Z25"),new String("R:QNQ02I"));
        table.put(new String("Y26"),new String("R:CXQ01I"));
	table.put(new String("AA28"),new String("R:DYQ3AI"));
	table.put(new String("Y31"),new String("R:SDR01I"));

	table.put(new String("B22"),new String("R:SDT03I"));
	table.put(new String("G24"),new String("R:SDS06I"));

	table.put(new String("H25"),new String("R:SPB02I"));
	table.put(new String("Q31"),new String("R:SPR04I"));
	table.put(new String("U31"),new String("R:SPR03I"));
	table.put(new String("E30"),new String("R:SPR06I"));
	table.put(new String("B15"),new String("R:SDT04I"));

	viTable.put(new String("R:BIASI"),new String("R:BIASV"));
	viTable.put(new String("R:COLFI"),new String("R:COLFV"));
	viTable.put(new String("R:COLLI"),new String("R:COLLV"));
	viTable.put(new String("R:CXA01I"),new String("R:CXA01V"));
	viTable.put(new String("R:CXA02I"),new String("R:CXA02V"));
	viTable.put(new String("R:CXA03I"),new String("R:CXA03V"));
	viTable.put(new String("R:CXA04I"),new String("R:CXA04V"));
	viTable.put(new String("R:CXD01I"),new String("R:CXD01V"));
	viTable.put(new String("R:CXD02I"),new String("R:CXD02V"));
	viTable.put(new String("R:CXD03I"),new String("R:CXD03V"));
	viTable.put(new String("R:CXD04I"),new String("R:CXD04V"));
	viTable.put(new String("R:CXD05I"),new String("R:CXD05V"));
	viTable.put(new String("R:CYD02I"),new String("R:CYD02V"));
	viTable.put(new String("R:CYA03I"),new String("R:CYA03V"));
	viTable.put(new String("R:CYD03I"),new String("R:CYD03V"));
	viTable.put(new String("R:CYA04I"),new String("R:CYA04V"));
	viTable.put(new String("R:CYD04I"),new String("R:CYD04V"));
	viTable.put(new String("R:CYA01I"),new String("R:CYA01V"));
	viTable.put(new String("R:CYD01I"),new String("R:CYD01V"));
	viTable.put(new String("R:DYS01I"),new String("R:DYS01V"));
	viTable.put(new String("R:DYS02I"),new String("R:DYS02V"));
	viTable.put(new String("R:DXS03I"),new String("R:DXS03V"));
	viTable.put(new String("R:DXS04I"),new String("R:DXS04V"));
	viTable.put(new String("R:DYR01I"),new String("R:DYR01V"));
	viTable.put(new String("R:DYR02I"),new String("R:DYR02V"));
	viTable.put(new String("R:DXR03I"),new String("R:DXR03V"));
	viTable.put(new String("R:DXR04I"),new String("R:DXR04V"));
	viTable.put(new String("R:DYR05I"),new String("R:DYR05V"));
	viTable.put(new String("R:DYR06I"),new String("R:DYR06V"));
	viTable.put(new String("R:DTS01I"),new String("R:DTS01V"));
	viTable.put(new String("R:DTS02I"),new String("R:DTS02V"));
	viTable.put(new String("R:FILAMI"),new String("R:FILAMV"));
	viTable.put(new String("R:LENATI"),new String("R:LENATV"));
	viTable.put(new String("R:LENDTI"),new String("R:LENDTV"));
	viTable.put(new String("R:GUNFI"),new String("R:GUNFV"));
	viTable.put(new String("R:SDR01I"),new String("R:SDR01V"));
	viTable.put(new String("R:SDS01I"),new String("R:SDS01V"));
	viTable.put(new String("R:SDS02I"),new String("R:SDS02V"));
	viTable.put(new String("R:SDS03I"),new String("R:SDS03V"));
	viTable.put(new String("R:SDS04I"),new String("R:SDS04V"));
	viTable.put(new String("R:SPC0AI"),new String("R:SPC0AV"));
	viTable.put(new String("R:SPAGNI"),new String("R:SPAGNV"));
	viTable.put(new String("R:SPA01I"),new String("R:SPA01V"));
	viTable.put(new String("R:SPA02I"),new String("R:SPA02V"));
	viTable.put(new String("R:SPA03I"),new String("R:SPA03V"));
	viTable.put(new String("R:SPA04I"),new String("R:SPA04V"));
	viTable.put(new String("R:SPA05I"),new String("R:SPA05V"));
	viTable.put(new String("R:SPD00I"),new String("R:SPD00V"));
	viTable.put(new String("R:SPD01I"),new String("R:SPD01V"));
	viTable.put(new String("R:SPD02I"),new String("R:SPD02V"));
	viTable.put(new String("R:SPD03I"),new String("R:SPD03V"));
	viTable.put(new String("R:SPD04I"),new String("R:SPD04V"));
	viTable.put(new String("R:SPD05I"),new String("R:SPD05V"));
	viTable.put(new String("R:SPS05I"),new String("R:SPS05V"));
	viTable.put(new String("R:SPS06I"),new String("R:SPS06V"));
	viTable.put(new String("R:SPR01I"),new String("R:SPR01V"));
	viTable.put(new String("R:SPR02I"),new String("R:SPR02V"));
	viTable.put(new String("R:SPR03I"),new String("R:SPR03V"));
	viTable.put(new String("R:SPR04I"),new String("R:SPR04V"));
	viTable.put(new String("R:SPR05I"),new String("R:SPR05V"));
	viTable.put(new String("R:SPC0BI"),new String("R:SPC0BV"));

	// In xyTable every key begins "R:CX" and maps to the same name beginning "R:CY", e.g.
	// "R:CXR05I" gives "R:CYR05I".
	xyTable.put(new String("R:CXA00I"),new String("R:CYA00I"));
	xyTable.put(new String("R:CXA01I"),new String("R:CYA01I"));
	xyTable.put(new String("R:CXA02I"),new String("R:CYA02I"));
	xyTable.put(new String("R:CXA03I"),new String("R:CYA03I"));
	xyTable.put(new String("R:CXA04I"),new String("R:CYA04I"));
	xyTable.put(new String("R:CXA05I"),new String("R:CYA05I"));
	xyTable.put(new String("R:CXQ01I"),new String("R:CYQ01I"));
	xyTable.put(new String("R:CXQ04I"),new String("R:CYQ04I"));
	xyTable.put(new String("R:CXR00I"),new String("R:CYR00I"));
	xyTable.put(new String("R:CXR01I"),new String("R:CYR01I"));
	xyTable.put(new String("R:CXR02I"),new String("R:CYR02I"));
	xyTable.put(new String("R:CXR03I"),new String("R:CYR03I"));
	xyTable.put(new String("R:CXR04I"),new String("R:CYR04I"));
	xyTable.put(new String("R:CXR05I"),new String("R:CYR05I"));
	xyTable.put(new String("R:CXR06I"),new String("R:CYR06I"));
	xyTable.put(new String("R:CXR07I"),new String("R:CYR07I"));
	xyTable.put(new String("R:CXR08I"),new String("R:CYR08I"));
	xyTable.put(new String("R:CXRE1I"),new String("R:CYRE1I"));
	xyTable.put(new String("R:CXS01I"),new String("R:CYS01I"));
	xyTable.put(new String("R:CXS02I"),new String("R:CYS02I"));
	xyTable.put(new String("R:CXS03I"),new String("R:CYS03I"));
	xyTable.put(new String("R:CXS04I"),new String("R:CYS04I"));

   	} 

// search the nodenumber based on the device...
	
	public int search(String device) {
	
		// Rows are scanned in nodeDevices order and the first row holding the name wins.
		// "R:CXQ01I" is in both node058A and node058C, so it returns 0, while "R:CXQ04I" appears
		// only in node058C and returns 1.
		for(int i=0;i<nodeDevices.length;i++) {
			for(int j=0;j<nodeDevices[i].length;j++) {
			// compareTo returning 0 means an exact, case-sensitive match, so "r:cxq01i" matches
			// nothing. A null device makes String.compareTo throw NullPointerException.
			if(new String(nodeDevices[i][j]).compareTo(device)==0)
				return i;
				}
			}
		// Names found only in node0582, node058B or node058D also end here, since those arrays are
		// not rows of nodeDevices; "R:HV1NEG" gives -1.
		return -1; }
	
 	/**
 	 * Returns the stored Hashtable itself, so a caller's put or remove changes what later callers
 	 * of this object see.
 	 */
 	public Hashtable<String,String> getTable() {return table;}
	/**
	 * Valid numbers are 0 to 6, matching the rows of nodeDevices; 5 gives "ecool". Passing
	 * search's -1 result unchecked throws ArrayIndexOutOfBoundsException.
	 */
	public String getNode(int nodenumber) {return nodeList[nodenumber];}	 	
	/**
	 * Takes the same index as getNode and returns the row array itself, so writes into it change
	 * what search matches.
	 */
	public String []getNodeDevices(int node) {return nodeDevices[node];}
	/**
	 * Returns the array itself; replacing an element changes what getNode reports for that index.
	 */
	public String []getNodeList() {return nodeList;}
	/**
	 * Like getTable, hands out the live map, not a copy.
	 */
	public Hashtable<String,String>getVITable() {return viTable;}
	/**
	 * Like getTable, hands out the live map, not a copy.
	 */
	public Hashtable<String,String>getXYTable() {return xyTable;}

    /**
     * Not placed in nodeDevices, so search never returns a row for these names and no getNode
     * index reaches this group.
     */
    String []node0582		={"R:TRM11I","R:TRM11V","R:TRM12I","R:TRM12V","R:TRM21I","R:TRM21V","R:TRM22I","R:TRM22V","R:CRSOL1","R:CRSOL2","R:TSSOL3","R:TSSOL4","R:SOLTST"};
    /**
     * Row 0 of nodeDevices. "R:CYQ01I" occurs twice here, which does not change search, since it
     * returns at the first match.
     */
    String []node058A		={"R:CYC61I","R:CXC61I","R:CYC62I","R:CXC62I","R:CYC63I","R:CXC63I","R:CYC64I","R:CXC64I","R:CYC65I","R:CXC65I",
    			"R:CYC66I","R:CXC66I","R:CYC67I","R:CXC67I","R:CYC68I","R:CXC68I","R:CYC51I","R:CXC51I","R:CYC52I","R:CXC52I","R:CYC53I","R:CXC53I",
    			"R:CYC54I","R:CXC54I","R:CYC55I","R:CXC55I","R:CYC56I","R:CXC56I","R:CYC57I","R:CXC57I","R:CYC58I","R:CXC58I","R:CYS04I","R:CXS04I","R:CXR01I","R:CYR01I",
			"R:CYC80I","R:CXC80I","R:CYC89I","R:CXC89I","R:CYC70I","R:CXC70I","R:CYC79I","R:CXC79I","R:CYC60I","R:CXC60I","R:CYC69I","R:CXC69I","R:CYC50I","R:CXC50I","R:CYC59I","R:CXC59I",   		    			 "R:CYC40I","R:CXC40I","R:CYC49I","R:CXC49I","R:CYC30I","R:CXC30I","R:CYC39I","R:CXC39I","R:CYC20I","R:CXC20I","R:CYC29I","R:CXC29I",
 		    			 "R:CYC91I","R:CXC91I","R:CYC92I","R:CXC92I","R:CYC93I","R:CXC93I","R:CYC94I","R:CXC94I","R:CYC95I","R:CXC95I","R:CYC96I","R:CXC96I","R:CYC97I","R:CXC97I","R:CYC98I","R:CXC98I","R:CYC81I","R:CXC81I","R:CYC82I","R:CXC82I","R:CYC83I","R:CXC83I","R:CYC84I","R:CXC84I","R:CYC85I","R:CXC85I","R:CYC86I",
                             "R:CXC86I","R:CYC87I","R:CXC87I","R:CYC88I","R:CXC88I","R:CYC71I","R:CXC71I","R:CYC72I","R:CXC72I","R:CYC73I","R:CXC73I","R:CYC74I","R:CXC74I",
 		                     "R:CYC75I","R:CXC75I","R:CYC76I","R:CXC76I","R:CYC77I","R:CXC77I","R:CYC78I","R:CXC78I","R:CYC41I","R:CXC41I","R:CYC42I","R:CXC42I",
 		                     "R:CYC43I","R:CXC43I","R:CYC44I","R:CXC44I","R:CYC45I","R:CXC45I","R:CYC46I","R:CXC46I","R:CYC47I","R:CXC47I","R:CYC48I","R:CXC48I","R:CYQ01I","R:CYQ04I","R:CXB01I","R:CXB02I","R:CXQ01I","R:CYQ01I"};
    /**
     * Empty and not placed in nodeDevices, so it adds nothing to any lookup.
     */
    String []node058B		={
};
    /**
     * Row 1 of nodeDevices. It shares "R:CXQ01I" with node058A, and search gives that name to row
     * 0 because row 0 is scanned first.
     */
    String []node058C		={"R:CXC31I","R:CYC32I","R:CXC32I","R:CYC33I","R:CXC33I","R:CYC34I","R:CXC34I","R:CYC35I","R:CXC35I","R:CYC36I","R:CXC36I",
    "R:CYC37I","R:CXC37I","R:CYC38I","R:CXC38I","R:CYC21I","R:CXC21I","R:CYC22I","R:CXC22I","R:CYC23I","R:CXC23I","R:CYC24I","R:CXC24I","R:CYC25I","R:CXC25I","R:CYC26I",
                             "R:CXC26I","R:CYC27I","R:CXC27I","R:CYC28I","R:CXC28I","R:CYC11I","R:CXC11I","R:CYC12I","R:CXC12I","R:CYC13I","R:CXC13I","R:CYC14I","R:CXC14I",
         		     "R:CYC15I","R:CXC15I","R:CYC16I","R:CXC16I","R:CYC17I","R:CXC17I","R:CYC18I","R:CXC18I","R:CYC01I","R:CXC01I",
                             "R:CYC02I","R:CXC02I","R:CYC03I","R:CXC03I","R:CYC04I","R:CXC04I","R:CYC05I","R:CXC05I","R:CYC06I","R:CXC06I",
                             "R:CYC07I","R:CXC07I","R:CYC08I","R:CXC08I","R:CYC10I","R:CXC10I","R:CYC19I","R:CXC19I","R:CYC00I","R:CXC00I",
                             "R:CYC09I","R:CXC09I","R:CXS02I","R:CYS02I","R:CXS03I","R:CYS03I",
       		     "R:CXR02I","R:CYR02I","R:CXR03I","R:CYR03I","R:CXR04I","R:CYR04I","R:CXR05I","R:CYR05I","R:CXR06I","R:CYR06I","R:CXT02I","R:CXT03I","R:CXT04I","R:CXT05I",
		     "R:CXQ01I","R:CXQ04I"};
    /**
     * Like node0582, left out of nodeDevices, so search returns -1 for these names.
     */
    String []node058D		={"R:HV1NEG","R:TCC20","R:TCR10","R:TCR20","R:TCR30","R:HV2NEG","R:HV3NEG","R:HV4NEG","R:HV5POS","R:HV6POS",     			"R:HV7POS","R:HV8POS"};
    String []node058E		={"R:QSS3AI","R:QSS3BI","R:QSS3CI"};			
    String []node05E8		={"R:FBRST"};
    /**
     * Row 4 of nodeDevices; "R:SDS01I" and "R:QNQ02I" both resolve here.
     */
    String []node05E9		={"R:CYA05I","R:CXA05I","R:CXD05I","R:CYD05I","R:SDS01I","R:SDS01V","R:SDS04I","R:SDS04V","R:IBEAM","R:QNQ02I"};   
    /**
     * Row 5, reported by getNode as "ecool".
     */
    String []ecool		={"R:SCC00","R:SCC20","R:SCC40","R:SCC80","R:SCC90",
 				"R:CYA01I","R:CYA01V","R:CXA01I","R:CXA01V","R:CYD01I","R:CYD01V","R:CXD01I","R:CXD01V","R:SPA01I","R:SPA01V","R:SPD01I","R:SPD01V",
			       "R:SPD00I","R:SPD00V","R:CYD00I","R:CXD00I","R:SPA00I","R:SPA00V","R:CYA00I","R:CXA00I",
				"R:CYA02I","R:CXA02I","R:CXA02V","R:CYD02I","R:CYD02V","R:CXD02I",                       "R:CXD02V","R:SPA02I","R:SPA02V","R:SPD02I",
                               "R:SPD02V","R:CYA03I","R:CYA03V","R:CXA03I","R:CXA03V","R:CYD03I","R:CYD03V","R:CXD03I","R:CXD03V","R:SPA03I",
				"R:SPA03V","R:SPD03I","R:SPD03V","R:CYA04I","R:CYA04V","R:CXA04I","R:CXA04V","R:CYD04I","R:CYD04V","R:CXD04I",
				"R:CXD04V","R:SPA04I","R:SPA04V","R:SPD04I","R:SPD04V",
				"R:BIASI","R:BIASV","R:COLLI","R:COLLV","R:FILAMV","R:FILAMI","R:TSA02T","R:SPAGNI","R:SPAGNV"};      
    /**
     * Row 6, the last row scanned, reported as "rrcool"; "R:SPA05I" resolves here.
     */
    String []rrcool		={"R:SPC20I","R:SPC00I","R:SPC10I","R:SPC30I","R:SPC40I","R:SPC50I","R:SPC60I","R:SPC70I",
    				"R:SPC80I","R:SPC0AI","R:SPC0AV","R:SPA05V","R:SPA05I","R:SPR03V","R:SPR03I","R:SPD05I",
    				"R:SPD05V","R:SDS02I","R:SDS02V","R:SPR04I","R:SPR04V","R:SPR05I","R:SPR05V","R:SDS03I",
    				"R:SDS03V","R:SPC0BI","R:SPC0BV","R:SDR01I","R:SDR01V"};				


   String [][]nodeDevices;	// assigned in the instance initializer below, after the node arrays
   String [] nodeList;	// names of the entries in nodeDevices, same order
   /**
    * Short code to device name, filled by init.
    */
   Hashtable<String,String> table;
   Hashtable<String,String> viTable;
   /**
    * "R:CX" name to the matching "R:CY" name, filled by init.
    */
   Hashtable<String,String> xyTable;

   { nodeDevices=new String [][] {node058A, node058C, node058E, node05E8, node05E9, ecool, rrcool};
   // Must stay position-aligned with nodeDevices. search's index is read back through getNode, so
   // adding or reordering a group in only one of the two arrays makes getNode name the wrong
   // group.
   nodeList=new String [] {"node058A", "node058C", "node058E", "node05E8", "node05E9", "ecool", "rrcool"};
   // Created here, before the constructor body, so the tables exist empty when init starts its
   // puts.
   table= new Hashtable<String,String>();
   viTable= new Hashtable<String,String>();
   xyTable= new Hashtable<String,String>();
   }
   }
