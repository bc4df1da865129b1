package gov.velvetro.controls.daq.items.fermidata;

/**
 * wrapper class to combine a double or ScaledData[] into a single object to
 * be sent by callback
 */
public class ScaledDataHolder implements ScaledData {
	private static final long serialVersionUID = 1L;
	
	// store data in one of these 2 fields
	private Double scaledDataIfDouble = null;
	/**
	 * Each constructor sets one of these two fields, and the other stays null.
	 */
	private ScaledData[] scaledDataIfScaledDataArray = null;
	
	/**
	 * retrieve data as a Double or ScaledData[]
	 */
	public Object getScaledData() {
		if (scaledDataIfDouble != null) return scaledDataIfDouble;
		
		// copy into an Object[] and unwrap nested holders
		Object[] ret = new Object[scaledDataIfScaledDataArray.length];
		for (int i=0;i<ret.length;i++) {
			ret[i]=scaledDataIfScaledDataArray[i];
			// Unwraps recursively: {holder(1.0), holder([holder(2.0)])} comes back as {1.0,
			// {2.0}}.
			if (ret[i] instanceof ScaledDataHolder) ret[i]=((ScaledDataHolder)ret[i]).getScaledData();
		}
		return ret;
	}
	

	/**
	 * store scaled data as a Double
	 * 
	 * @param data
	 */
	public ScaledDataHolder(Double data) {
		scaledDataIfDouble = data;
	}
	
	/**
	 * store scaled data as an array
	 * 
	 * @param data
	 */
	public ScaledDataHolder(ScaledData[] data) {
		scaledDataIfScaledDataArray = data;
	}
}
