/*
 * Receives errors, restarts, connection changes and completion events forwarded by
 * MIBLMSDaqJobCallback.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.EventListener;

public interface MIBLMSDaqJobControlListener extends EventListener {
    /**
     * Gets the nonzero error code from a reading, setting, alarm or plot callback.
     */
    void handleDaqJobError(WhatDaq source, Integer status);
    void handleDaqJobRestarted();
    void handleDaqJobRestartFailed(Throwable error);
    void handleDaqJobConnectionLost();
    void handleDaqJobConnectionReestablished();
    void handleDaqJobCompleted();
}
