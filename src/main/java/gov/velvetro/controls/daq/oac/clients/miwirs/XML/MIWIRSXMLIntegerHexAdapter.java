/*
 * Writes integers as upper-case hexadecimal strings and parses hexadecimal strings back, mapping
 * null and unparsable input to null.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs.XML;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MIWIRSXMLIntegerHexAdapter extends XmlAdapter<String, Integer>{
	
	public MIWIRSXMLIntegerHexAdapter() {
		
	}
	
	@Override
	public String marshal(Integer inthex) throws Exception {
		// Output has at least two digits, zero-padded: 10 gives "0A", 255 gives "FF", 4096 gives
		// "1000".
		return (inthex == null) ? null : String.format("%1$02X", inthex);
	}

	@Override
	public Integer unmarshal(String hexstring) {
		try {
			// parseInt accepts either case, so "0a" and "0A" both give 10. A null or non-hex
			// string throws NumberFormatException, which is caught below.
			return Integer.parseInt(hexstring, 16);
		} catch (NumberFormatException e) {
		}
		return null;
	}
}
