package gov.velvetro.controls.daq.oac.clients.mitune.XML;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

/**
 * Carries a list of JAXB objects under a root element of any name, so arrays can be marshalled
 * and read back; each item keeps its own element, resolved by the classes of the context.
 */
public class MITUNEXMLWrapper<T> {

	private List<T> items;

	public MITUNEXMLWrapper() {
		items = new ArrayList<T>();
	}

	public MITUNEXMLWrapper(List<T> items) {
		this.items = items;
	}

	@XmlAnyElement(lax = true)
	public List<T> getItems() {
		return items;
	}
}
