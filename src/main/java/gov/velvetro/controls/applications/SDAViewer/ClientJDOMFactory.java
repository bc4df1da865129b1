/*
 * JDOM factory that builds colval elements, in any letter case, as Colval objects and all other
 * elements as usual.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.webapps.SDA.Colval;

import org.jdom.Element;
import org.jdom.input.DefaultJDOMFactory;

public class ClientJDOMFactory extends DefaultJDOMFactory {
	@Override
	public Element element(String name) {
		if (!"colval".equalsIgnoreCase(name))
			return super.element(name);
		else
			return new Colval();
	}
}
