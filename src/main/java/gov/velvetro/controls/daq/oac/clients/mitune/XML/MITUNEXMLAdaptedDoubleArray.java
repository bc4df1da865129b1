/*
 * XML form of a Double array as a list of "value" elements, each carrying its own index, appended
 * by addValue in call order.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MITUNEXMLAdaptedDoubleArray {
	@XmlElement(name="value")
	List<MITUNEXMLAdaptedArrayDouble> values = new ArrayList<MITUNEXMLAdaptedArrayDouble>();
	
	public void addValue(int index, Double value) {
		MITUNEXMLAdaptedArrayDouble adaptedValue = new MITUNEXMLAdaptedArrayDouble();
		adaptedValue.index = index;
		adaptedValue.value = value;
		values.add(adaptedValue);
	}
}
