/*
 * Maps table index 0, 1 or 2 to the letter F, G or H and back.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.ArrayUtils;

public class MITUNEXMLRampCardTableAdapter extends XmlAdapter<String,Integer>{
	private String[] tableNames = {"F","G","H"};
	
	@Override
	public String marshal(Integer a) throws Exception {
		if (a == null) {
			return null;
		}
		
		return tableNames[a];
	}

	@Override
	public Integer unmarshal(String a) {
		if (a == null) {
			return null;
		}
		
		// Uppercasing first makes "g" give 1; an unknown letter gives -1 rather than null.
		return ArrayUtils.indexOf(tableNames,a.toUpperCase());
	}
	
}
