/*
 * One device array element for XML, with its array position as an index attribute and the
 * MITUNEDevice as element value.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEDevice;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class MITUNEXMLAdaptedArrayDevice {
	@XmlAttribute
	int index;
	
	@XmlValue
	MITUNEDevice value;
}
