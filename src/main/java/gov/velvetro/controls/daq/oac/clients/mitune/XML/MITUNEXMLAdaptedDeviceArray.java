/*
 * XML form of a MITUNEDevice array as a list of "device" elements, each carrying its own index,
 * filled by addValue in call order.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEDevice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MITUNEXMLAdaptedDeviceArray {
	@XmlElement(name="device")
	List<MITUNEXMLAdaptedArrayDevice> values = new ArrayList<MITUNEXMLAdaptedArrayDevice>();
	
	/**
	 * Appends without checking for a repeated index; the adapter's unmarshal keeps the last entry
	 * for an index.
	 */
	public void addValue(int index, MITUNEDevice value) {
		MITUNEXMLAdaptedArrayDevice adaptedValue = new MITUNEXMLAdaptedArrayDevice();
		adaptedValue.index = index;
		adaptedValue.value = value;
		values.add(adaptedValue);
	}
}
