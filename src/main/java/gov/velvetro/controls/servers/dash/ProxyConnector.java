/*
 * Connector type created by ConsoleProxy.createConnector, adding host and instance id getters.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.Connector;

interface ProxyConnector extends Connector {

	public static final int BASE_PORT = 50085;

	String getHost();
	
	int getInstanceId();

}
