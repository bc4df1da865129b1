package gov.velvetro.controls.applications.display400mevlinebpm.constants;

/**
 * Shared static instances; each array is built and sorted once, when this class loads.
 */
public class LineElementArrays {
    // Magnets and multiwires
    public static DipoleArray    dipoleArray = new DipoleArray();
    public static MultiwireArray multiwireArray = new MultiwireArray();    
    public static TrimArray      trimArray = new TrimArray();
    public static QuadArray      quadArray = new QuadArray();

    // BPMs
    public static HorzBPMArray       horzBPMArray = new HorzBPMArray();
    public static VertBPMArray       vertBPMArray = new VertBPMArray();
    public static IntensityBPMArray  intensityBPMArray = new IntensityBPMArray();

    // BLMs
    public static BLMArray       blmArrayIRM1 = new BLMArrayIRM1();
    public static BLMArray       blmArrayIRM2 = new BLMArrayIRM2();
    public static BLMArray       blmArrayMADC = new BLMArrayMADC();
    public static BLMArray       blmArraySum10 = new BLMArraySum10();
    public static BLMArray       blmArraySum14 = new BLMArraySum14();
    public static BLMArray       blmArraySum1D = new BLMArraySum1D();

    /**
     * Must stay parallel to blmArrays: the type at index i names the array at index i.
     */
    private static String        blmDAQTypes[] = {
    		"IRM 1 (RMQ2S)",
    		"IRM 2 (IRMQ2)",
    		"MADC",
    		"Sum 10",
    		"Sum 14",
    		"Sum 1D"
    	};
    private static BLMArray      blmArrays[] = {
    		blmArrayIRM1,
    		blmArrayIRM2,
    		blmArrayMADC,
    		blmArraySum10,
    		blmArraySum14,
    		blmArraySum1D
    	};
    /**
     * The default type is "Sum 10", which selects the array at index 3.
     */
    private static String        blmDAQType = blmDAQTypes[3];

    // Booster efficiency
    public static BoosterEffArray boosterEffArray = new BoosterEffArray();

    /**
     * getblmDAQTypes - return list of monitor methods
     */
    public static String[] getblmDAQTypes() { return blmDAQTypes; }

    /**
     * getblmDAQType - return current blm daq type in use
     */
    public static String getblmDAQType() { return blmDAQType; }

    /**
     * getblmDAQType - return BLM daq type based passed blm name
     */
    public static String getblmDAQType(String blmName) {
    	// search all arrays of blms for blm name that was passed
    	for(int i = 0; i < blmArrays.length; i++) {
    		// A name present in several arrays reports the first type in this order. A null
    		// blmName throws NullPointerException.
    		BLMArray blmArray = blmArrays[i];
    		for(int j = 0; j < blmArray.size(); j++) {
    			LineElement le = blmArray.get(j);
    			String nameBLMArray = le.getName();
    			if(blmName.equals(nameBLMArray)) return blmDAQTypes[i];
    		}
    	}
    	// we are here also if blm name was not found
    	return null;  // return null
    }

    /**
     * setblmDAQType - set current blm daq type in use
     */
    public static void setblmDAQType(String type) { blmDAQType = type; }

    /**
     * getBLMArray - return current blm array in use
     */
    public static BLMArray getBLMArray() {
    	// setblmDAQType stores any string, so a type that matches nothing lands on the IRM 1
    	// array.
    	return getBLMArray(blmDAQType);
    }

    /**
     * getBLMArray - return blm array for named daq type
     */
    public static BLMArray getBLMArray(String daqType) {
    	// An unknown daqType falls back to index 0, the IRM 1 array; a null daqType throws
    	// NullPointerException.
    	int indx = 0;
    	for(int i = 0; i < blmDAQTypes.length; i++) {
    		if(daqType.equals(blmDAQTypes[i])) { indx = i; break; }
    	}
    	return blmArrays[indx];
    }
}
