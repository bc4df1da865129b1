/*
 * UDPConnector subclass whose constructors pass the host and optional port through; its connect()
 * calls the superclass connect with the single-byte array { 2 }.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.UDPConnector;

import java.io.IOException;

public class ProxyUDPConnector extends UDPConnector {

	public ProxyUDPConnector(String host) {
		super(host);
	}
	
	public ProxyUDPConnector(String host, int port) {
		super(host, port);
	}

    public void connect() throws IOException {
        super.connect(new byte[] { 2 });
    }

}
