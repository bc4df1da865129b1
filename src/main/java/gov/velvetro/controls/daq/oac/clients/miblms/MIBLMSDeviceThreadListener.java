/*
 * Package-private listener for restart requests naming a MIBLMSThread and a message.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import java.util.EventListener;

interface MIBLMSDeviceThreadListener extends EventListener {
    void handleThreadRestartRequest(MIBLMSThread source, String message);
}
