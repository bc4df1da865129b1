/*
 * Contract for a link to one remote peer: connect, disconnect, query state, send typed payloads,
 * register a listener.
 */
package gov.velvetro.controls.applications.dash.net;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Connector {

	void connect() throws IOException;

	void disconnect(String reason);

	void disconnect();

	boolean isConnected();

	void sendData(byte type, byte[] data);

	void sendData(byte type, ByteBuffer data);

	void setDataReceiver(DataListener receiver);

}


// vim: ts=4
