/*
 * Reads one device entry of the report from a jdom Element's attributes: owner, case, name, a set
 * or set range, min and max bounds, and an array index or index range. The set attribute is read
 * in one of three forms. "3:7" gives startSet 3 and lastSet 7. "last" puts Integer.MAX_VALUE in
 * all three set fields. A single number such as "5" puts 5 in all three. The arrayIndex attribute
 * is read the same way, with "all" in place of "last".
 */
package gov.velvetro.controls.applications.storechecker;

import org.jdom.Element;

/**
 * A simple wrapper class.
 */
public class Device {

	String owner;
	String theCase;
	/**
	 * Stays 1 when the set attribute is a range such as "3:7". Only the single-number and "last"
	 * forms overwrite it.
	 */
	int set = 1;
	/**
	 * A value of -1 in both index fields means no arrayIndex attribute was read.
	 */
	int startIndex = -1;
	int lastIndex = -1;
	
	int startSet = 1;
	int lastSet = 1;
	
	
	boolean doAll = false;
	String name;
	/**
	 * These defaults are kept when min or max is absent or does not parse as a double.
	 */
	double min = -999;
	double max = +999;

	/**
	 * Constructor.
	 * 
	 * @param device
	 *            The jdom Element corresponding to a device to be included in
	 *            the report.
	 */
	public Device(Element device) {
		// build the Device instance with the jdom Element
		owner = device.getAttributeValue("owner");
		theCase = device.getAttributeValue("case");
		name = device.getAttributeValue("name");
		if (device.getAttributeValue("set") != null) {
			String setString = device.getAttributeValue("set");
			// The check indexOf > 0 needs at least one character before the colon to count as a
			// range.
			if (setString.indexOf(":") > 0){
				try{
					String tmp = setString.substring(0, setString.indexOf(":"));
					startSet= Integer.parseInt(tmp);	
					tmp = setString.substring(setString.indexOf(":")+1);
					lastSet= Integer.parseInt(tmp);	
				}catch(Exception ex){
					System.out.println("Could not read set range for "+theCase+":"+name+". Setting it to 1.");
					// A failed range resets all three set fields to 1, even if the start bound had
					// already parsed.
					set=1;
					startSet = 1;
					lastSet = 1;
				}
			}else if (device.getAttributeValue("set").equals("last")) {
				set = Integer.MAX_VALUE;
				startSet = set;
				lastSet = set;
			}else{
				set = Integer.parseInt(device
						.getAttributeValue("set"));
				startSet = set;
				lastSet = set;
			}
		}
		if (device.getAttributeValue("min") != null) {
			try {
				min = Double
						.parseDouble(device.getAttributeValue("min"));
			} catch (Exception ex) {
				System.out.println("error at min: "+set+" "+owner + " " + theCase + " " + name );
			}
		}
		if (device.getAttributeValue("max") != null) {
			try {
				max = Double
						.parseDouble(device.getAttributeValue("max"));
			} catch (Exception ex) {
				System.out.println("error at: "+set+ " " + owner + " " + theCase + " " + name);
			}
		}
		String indexStr = device.getAttributeValue("arrayIndex");
		if (indexStr != null) {
			if (indexStr.indexOf(":")>0){
				try{
					String tmp = indexStr.substring(0,indexStr.indexOf(":"));
					startIndex = Integer.parseInt(tmp);
					tmp = indexStr.substring(indexStr.indexOf(":")+1);
					lastIndex = Integer.parseInt(tmp);
					
				}catch(Exception ex){
					System.out.println("Could not read array index range for "+theCase+":"+name+". Setting it to 0.");
				}
			}else if (indexStr.equals("all")) {
				// The word "all" sets doAll and leaves a 0..0 index range.
				doAll = true;
				startIndex = 0;
				lastIndex = 0;
			} else {
				startIndex = Integer.parseInt(indexStr);
				lastIndex = Integer.parseInt(indexStr);
			}
		}

	}
}
