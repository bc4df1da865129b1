/*
 * Declares one method, getParent, which returns a Connector.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.Connector;

interface Multiplexed {

	Connector getParent();
	
}
