/*
 * Maps plane index 0, 1 or 2 to Horizontal, Vertical or Both and back; reading ignores case, so
 * "vertical" gives 1, and unknown or null text gives null.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLTransversePlaneAdapter extends XmlAdapter<String,Integer>{
	private String[] transversePlaneNames = {"Horizontal","Vertical","Both"};
	
	@Override
	public String marshal(Integer a) throws Exception {
		if (a == null) {
			return null;
		}
		
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return transversePlaneNames[a];
	}

	@Override
	public Integer unmarshal(String a) {
		for (int i=0; i<transversePlaneNames.length; i++) {
			if (transversePlaneNames[i].equalsIgnoreCase(a)) {
				return i;
			}
		}
		
		return null;
	}
	
}
