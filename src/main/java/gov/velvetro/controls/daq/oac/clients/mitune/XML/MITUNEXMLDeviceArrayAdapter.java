/*
 * Converts MITUNEDevice arrays to and from MITUNEXMLAdaptedDeviceArray, tagging each element with
 * its position; marshal needs a non-null array.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEDevice;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLDeviceArrayAdapter extends XmlAdapter<MITUNEXMLAdaptedDeviceArray, MITUNEDevice[]> {
	@Override
	public MITUNEXMLAdaptedDeviceArray marshal(MITUNEDevice[] v) throws Exception {
		MITUNEXMLAdaptedDeviceArray results = new MITUNEXMLAdaptedDeviceArray();
		
		for (int i=0; i<v.length; i++) {
			results.addValue(i,v[i]);
		}
		
		return results;
	}

	@Override
	public MITUNEDevice[] unmarshal(MITUNEXMLAdaptedDeviceArray v) throws Exception {
		// Sized by entry count, each entry goes to its stored index: entries indexed 1, 0 rebuild
		// the same order, while an index at or past the count throws
		// ArrayIndexOutOfBoundsException.
		MITUNEDevice[] results = new MITUNEDevice[v.values.size()];
		
		for (MITUNEXMLAdaptedArrayDevice value : v.values) {
			results[value.index] = value.value;
		}
		
		return results;
	}
}
