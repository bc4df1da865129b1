/*
 * Makes the XML servlet server request the "shortXML" response format.
 */
package gov.velvetro.controls.db.xml;

import java.util.Properties;

public class ShortXMLServletServer extends XMLServletServer {
	public ShortXMLServletServer(String server, Properties properties) {
		super(server, "shortXML",  properties);
	}
}
