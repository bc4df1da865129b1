/*
 * Converts Double arrays to and from MITUNEXMLAdaptedDoubleArray, recording each element's
 * position so the order is rebuilt on read.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MITUNEXMLDoubleArrayAdapter extends XmlAdapter<MITUNEXMLAdaptedDoubleArray,Double[]>{
	@Override
	public MITUNEXMLAdaptedDoubleArray marshal(Double[] v) throws Exception {
		MITUNEXMLAdaptedDoubleArray results = new MITUNEXMLAdaptedDoubleArray();
		
		for (int i=0; i<v.length; i++) {
			results.addValue(i,v[i]);
		}
		
		return results;
	}
	
	@Override
	public Double[] unmarshal(MITUNEXMLAdaptedDoubleArray v) throws Exception {
		// Entries may come in any order, e.g. indexes 2, 0, 1 fill slots 2, 0, 1; a repeated index
		// leaves some slot null.
		Double[] results = new Double[v.values.size()];
		
		for (MITUNEXMLAdaptedArrayDouble value : v.values) {
			results[value.index] = value.value;
		}

		return results;
	}
}
