/*
 * Callbacks a connector makes for each typed incoming payload and each connection state change.
 */
package gov.velvetro.controls.applications.dash.net;

import java.nio.ByteBuffer;

public interface DataListener {

	void receiveData(byte type, ByteBuffer data);

	void statusChanged(boolean connected, String reason);

}


// vim: ts=4
