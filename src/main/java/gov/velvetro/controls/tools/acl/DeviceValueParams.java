/*
 * Serializable holder for a device request string with raw, primary and event options, all unset
 * or false by default.
 */
package gov.velvetro.controls.tools.acl;

import java.io.Serializable;

class DeviceValueParams implements Serializable {
    private static final long serialVersionUID = 1L;
    String deviceRequest = null;
    boolean raw = false, primary = false;
	String event = null;
    DeviceValueParams() {
    }

    DeviceValueParams(String deviceRequest) {
        this.deviceRequest = deviceRequest;
    }
}
