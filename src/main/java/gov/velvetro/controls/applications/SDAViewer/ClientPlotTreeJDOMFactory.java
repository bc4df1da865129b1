/*
 * JDOM factory that builds snap and ftp elements, in any letter case, as PlotDeviceElement with a
 * lowercase name, and others as usual.
 */
package gov.velvetro.controls.applications.SDAViewer;

import org.jdom.Element;
import org.jdom.input.DefaultJDOMFactory;

public class ClientPlotTreeJDOMFactory extends DefaultJDOMFactory {
	@Override
	public Element element(String name) {
		if ("snap".equalsIgnoreCase(name))
			return new PlotDeviceElement("snap");
		else if ("ftp".equalsIgnoreCase(name))
			return new PlotDeviceElement("ftp");
		else
			return super.element(name);
	}
}
