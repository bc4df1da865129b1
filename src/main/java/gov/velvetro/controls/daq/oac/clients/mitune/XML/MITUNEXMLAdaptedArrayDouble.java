/*
 * One Double array element for XML: position in an index attribute, number as element text.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class MITUNEXMLAdaptedArrayDouble {
	@XmlAttribute
	int index;
	
	@XmlValue
	Double value;
}
